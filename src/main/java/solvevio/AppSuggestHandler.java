/*
 * Turns an app-suggestion JSON response into a ResponseWrapper and passes it to the callback
 * registered under service 10.
 */
package solvevio;

import com.vivo.assistant.vcorewdsdk.entity.ResponseData;

import app.request.RequestFactory;
import app.request.ResponseWrapper;
import app.util.JsonUtil;
import cache.EventCallback;
import vipc.VipcManager;

public class AppSuggestHandler implements ResponseHandler {

    @Override
    public void handle(Object data, Object id, Object name) {
        // Both the JSON data and the response id must be strings, otherwise nothing is delivered.
        if (data instanceof String && id instanceof String) {
            ResponseData responseData = JsonUtil.fromJson((String) data, ResponseData.class);
            ResponseWrapper response = RequestFactory.getInstance2().buildResponseResult(responseData, String.valueOf(id));
            if (name instanceof String) {
                response.setCallerName(String.valueOf(name));
            }
            EventCallback callback = VipcManager.getInstance().getService(10);

            // With no service 10 callback registered, the result is dropped.
            if (callback != null) {
                callback.onResult(response);
            }
        }
    }
}
