/*
 * Turns an HTTP response into a GZIPResponseWrapper. A status other than 200 throws
 * HttpResponseException. A body whose Content-Encoding contains "gzip" is read fully, inflated
 * into memory and wrapped in a GZIPHttpEntity. Any other body passes through untouched with the
 * gzip flag false.
 */
package jp.elbeza.minime.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;

/**
 * This is a {@link ResponseHandler} that will download and unzip its content if
 * gzip content encoding is specified in the response.  Otherwise the content
 * is returned as is.
 */
final class GZIPResponseHandler implements ResponseHandler<GZIPResponseWrapper> {

    @Override
    public GZIPResponseWrapper handleResponse(HttpResponse response)
            throws HttpResponseException, IOException {

        GZIPResponseWrapper rt = null;
        StatusLine statusLine = response.getStatusLine();
        byte[] data = null;

        // Only exactly 200 passes, so codes such as 204 or 206 also throw.
        if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
            throw new HttpResponseException(statusLine.getStatusCode(),
                    statusLine.getReasonPhrase());
        }

        if(isGZIPHttpResponse(response)) {
            GZIPInputStream gstream = null;
            ByteArrayOutputStream baos = null;

            try {
                gstream = new GZIPInputStream(response.getEntity().getContent());
                baos = new ByteArrayOutputStream();

                // Reads in chunks of up to 1024 bytes until read returns -1. Each write copies
                // only readedByte bytes, because a read may return fewer than the buffer holds.
                byte[] buffer = new byte[1024];
                int readedByte = 0;
                while((readedByte = gstream.read(buffer)) != -1) {
                    baos.write(buffer, 0, readedByte);
                }

                data = baos.toByteArray();

            }finally {
                if(gstream != null){
                    try {
                        gstream.close();
                    }catch (Exception e){

                    }
                }

                if(baos != null) {
                    try {
                        baos.close();
                    }catch (Exception e) {

                    }
                }
            }

            // The inflated bytes and the original entity form a new entity, which the wrapper's
            // constructor installs on the response.
            rt = new GZIPResponseWrapper(response, new GZIPHttpEntity(response.getEntity(), data), true);
        } else {
            rt = new GZIPResponseWrapper(response, response.getEntity(), false);
        }

        return rt;

    }

    /**
     * The check is a substring match, so any encoding value containing "gzip" counts. A missing
     * Content-Encoding header gives false.
     */
    public static boolean isGZIPHttpResponse(HttpResponse response) {
        boolean rt = false;

        Header contentEncoding = response.getEntity().getContentEncoding();

        if(contentEncoding != null) {
            String chkString = contentEncoding.getValue();

            if(chkString != null && chkString.contains("gzip")) {
                rt = true;
            }
        }
        return rt;
    }

}
