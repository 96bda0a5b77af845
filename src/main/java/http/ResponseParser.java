/*
 * Converts a server JSON response into the result type delivered to the callback.
 */
package http;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * 对服务端的结果进行解析
 */
public interface ResponseParser<T> {
    T parse(@NonNull JSONObject response);
}
