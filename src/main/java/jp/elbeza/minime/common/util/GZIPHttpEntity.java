/*
 * Wraps a received HTTP entity so that its headers and other properties still come from the
 * original through HttpEntityWrapper, while its body comes from an already unzipped byte array.
 */
package jp.elbeza.minime.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * The entity of a gzip reply, serving the already unzipped data.
 */
final class GZIPHttpEntity extends HttpEntityWrapper {

    private final byte[] data;

    public GZIPHttpEntity(HttpEntity original, byte[] data) {
        super(original);
        this.data = data;
    }

    @Override
    public InputStream getContent() throws IOException {
        // Each call makes a new stream over the same array, so every read starts at byte 0.
        return new ByteArrayInputStream(data);
    }

    @Override
    public long getContentLength() {
        // Reports the array's size instead of the wrapped entity's length.
        return data.length;
    }
}
