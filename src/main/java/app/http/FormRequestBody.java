/*
 * Turns a string map into a URL-encoded form body for OkHttp. contentLength and writeTo both call
 * writeOrCountBytes, so the counted length and the written bytes come from the same loop over the
 * map.
 */
package app.http;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import log2.Logger;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;

public class FormRequestBody
    extends RequestBody {

    public final MediaType contentType = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

    public final Map<String, String> params;

    public FormRequestBody(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Returns "" for null or empty input and when encoding throws, so a null map value is sent as
     * an empty value; a space becomes "+", so "a b" gives "a+b".
     */
    public String encode(String source) {

        if (TextUtils.isEmpty(source)) {
            return "";
        }

        try {
            return URLEncoder.encode(source, "UTF-8");
        } catch (Exception e) {
            Logger.errorWithThrowable("ParamBody", "", e);
        }

        return "";
    }

    @Override
    public long contentLength()
        throws IOException {
        return writeOrCountBytes(null, true);
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink)
        throws IOException {

        writeOrCountBytes(sink, false);

    }

    /**
     * When counting, the pairs go to a scratch Buffer that is measured, cleared and its size
     * returned; otherwise they go straight into the sink's buffer and 0 is returned.
     */
    public final long writeOrCountBytes(BufferedSink sink, boolean countBytes) {
        long byteCount = 0L;
        Buffer buffer;
        if (countBytes || sink == null) {
            buffer = new Buffer();
        } else {
            buffer = sink.buffer();
        }

        int i = 0;
        for (String key : params.keySet()) {
            if (i > 0) {
                buffer = buffer.writeByte('&');
            }
            buffer.writeUtf8(encode(key));
            buffer.writeByte('=');
            buffer.writeUtf8(encode(params.get(key)));
            i++;
        }
        // This runs after the loop, so every body ends with "&", even for an empty map: {a=1}
        // gives "a=1&", which is 4 bytes.
        buffer.writeByte('&');

        if (countBytes) {
            byteCount = buffer.size();
            buffer.clear();
        }

        return byteCount;
    }
}
