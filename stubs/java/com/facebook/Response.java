// Stand-in for the Facebook SDK 3.x Response: the Graph answer (a JSON object) or its error.
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Response {

    /** A Graph object (and user) over a JSON object; lists come back as org.json JSONArray. */
    static class JsonGraphObject implements GraphUser {
        private final JSONObject json;

        JsonGraphObject(JSONObject json) {
            this.json = json;
        }

        @Override
        public Object getProperty(String name) {
            return json.opt(name);
        }

        @Override
        public String getId() {
            return json.optString("id", null);
        }

        @Override
        public String getName() {
            return json.optString("name", null);
        }

        @Override
        public String getUsername() {
            return json.optString("username", null);
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }

    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + graphObject + ", error: " + error + "}";
    }
}
