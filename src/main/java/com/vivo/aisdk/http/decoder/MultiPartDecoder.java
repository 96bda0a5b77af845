package com.vivo.aisdk.http.decoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Decodes a multipart response body into its fields: field name to String for plain parts, to
 * byte[] for parts that carry a file name. The stream is closed afterwards.
 */
public final class MultiPartDecoder {

    private MultiPartDecoder() {
    }

    /**
     * IOException from reading, or from a malformed body, reaches the caller.
     */
    public static Map<String, Object> decode(InputStream stream, byte[] boundary) throws IOException {
        return MultipartResponseUtil.extractResponse(stream, boundary);
    }
}
