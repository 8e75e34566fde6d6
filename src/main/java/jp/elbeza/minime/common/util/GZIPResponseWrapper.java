/*
 * Holds an HTTP response together with the entity to read from it and whether that entity holds an
 * inflated gzip body.
 */
package jp.elbeza.minime.common.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

final class GZIPResponseWrapper {
    private HttpEntity data;
    private HttpResponse httpResponse;
    private boolean gzip;

    public GZIPResponseWrapper(HttpResponse httpResponse, HttpEntity data,
            boolean gzip) {
        this.data = data;
        this.httpResponse = httpResponse;
        this.gzip = gzip;

        // Only in the gzip case does the constructor replace the response's entity with data, so
        // afterward the response and getData return the same entity.
        if(gzip) {
            this.httpResponse.setEntity(data);
        }
    }

    public HttpEntity getData() {
        return data;
    }
    /**
     * Setters change only this holder; setData does not update the response's entity.
     */
    public void setData(HttpEntity data) {
        this.data = data;
    }
    public HttpResponse getHttpResponse() {
        return httpResponse;
    }
    public void setHttpResponse(HttpResponse httpResponse) {
        this.httpResponse = httpResponse;
    }
    public boolean isGzip() {
        return gzip;
    }
    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

}
