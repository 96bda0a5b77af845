/*
 * Splits a multipart body into a map keyed by field name. A part with no file name is stored as a
 * UTF-8 string, and a part with one is stored as raw bytes. The input stream is closed on every
 * exit.
 */
package com.vivo.aisdk.http.decoder;

import com.vivo.aisdk.support.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MultipartResponseUtil {
    public static Map<String, Object> extractResponse(InputStream inputStream, byte[] boundary) throws IOException {
        Map<String, Object> map = new HashMap<>();

        MultipartStream multipartStream = new MultipartStream(inputStream, boundary);
        try {
            // If no first part is reported, the loop never runs and an empty map is returned.
            boolean nextPart = multipartStream.skipPreamble();
            while (nextPart) {
                FileItemHeaders headers = HeaderParser.getParsedHeaders(multipartStream.readHeaders());
                String fileName = HeaderParser.getFileName(headers);
                String fieldName = HeaderParser.getFieldName(headers);
                ByteArrayOutputStream temp = new ByteArrayOutputStream();
                multipartStream.readBodyData(temp);
                // The body is read before this check so the stream moves past unnamed parts, which
                // are then dropped. A repeated field name replaces the earlier value.
                if (fieldName != null) {
                    if (fileName == null) {
                        // A form field
                        String textValue = new String(temp.toByteArray(), "UTF-8");
                        map.put(fieldName, textValue);
                    } else {
                        map.put(fieldName, temp.toByteArray());
                        // An uploaded file
                    }
                }
                nextPart = multipartStream.readBoundary();
            }
        } finally {

            // Closing in finally releases the stream even when parsing throws; a failed close is
            // only logged.
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.e("MultipartResponseUtil extractResponse error:  " + e);
                }
            }
        }
        return map;
    }
}
