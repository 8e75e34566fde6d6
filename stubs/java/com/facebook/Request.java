// Stand-in for the Facebook SDK 3.x Request: answers the Graph paths the game asks for from the local user and its friend list.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private static int photoCount;

    private final Session session;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted(response.getError() == null ? (GraphUser) response.getGraphObject() : null, response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                List<GraphUser> users = null;
                if (response.getError() == null) {
                    users = new ArrayList<GraphUser>();
                    JSONArray data = (JSONArray) response.getGraphObject().getProperty("data");
                    for (int i = 0; i < data.length(); i++) {
                        users.add(new Response.JsonGraphObject(data.optJSONObject(i)));
                    }
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putParcelable("picture", image);
        return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
    }

    public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
        newMeRequest(session, callback).executeAsync();
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, as the SDK does after its network call. */
    public void executeAsync() {
        // Unlike the SDK, which runs the request on a background task and returns that task, this
        // stub builds the response at once on the calling thread and returns nothing; only the
        // callback waits for the main looper.
        final Response response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    /**
     * The SDK sends the request to the Graph API; here the answer is made locally, and any path
     * other than the handled ones gives a GraphMethodException error.
     */
    private Response execute() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError(190, 467, "OAuthException", "Invalid access token"));
        }
        try {
            String me = session.getUserName();
            if (graphPath.equals("me")) {
                JSONObject user = user(me);
                user.put("username", LocalUser.userNameOf(me));
                user.put("email", LocalUser.userNameOf(me) + "@example.com");
                return new Response(new Response.JsonGraphObject(user), null);
            }
            JSONArray data = new JSONArray();
            if (graphPath.equals("me/friends") || graphPath.equals("me/invitable_friends")) {
                for (String friend : LocalUser.FRIENDS) {
                    JSONObject user = user(friend);
                    user.put("picture", new JSONObject().put("data", new JSONObject().put("url", "")));
                    data.put(user);
                }
            } else if (graphPath.equals("me/permissions")) {
                for (String permission : session.getPermissions()) {
                    data.put(new JSONObject().put("permission", permission).put("status", "granted"));
                }
            } else if (graphPath.equals("me/photos")) {
                if (!session.getPermissions().contains("publish_actions")) {
                    return new Response(null, new FacebookRequestError(200, 0, "OAuthException", "(#200) Permissions error"));
                }
                // No photo is uploaded: the id joins the user's id and a count shared by all
                // requests.
                JSONObject photo = new JSONObject().put("id", LocalUser.idOf(me) + "_" + (++photoCount));
                return new Response(new Response.JsonGraphObject(photo), null);
            } else {
                return new Response(null, new FacebookRequestError(100, 0, "GraphMethodException", "Unsupported request: " + graphPath));
            }
            return new Response(new Response.JsonGraphObject(new JSONObject().put("data", data)), null);
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
    }

    private static JSONObject user(String name) throws JSONException {
        return new JSONObject().put("id", LocalUser.idOf(name)).put("name", name);
    }
}
