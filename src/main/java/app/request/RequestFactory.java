/*
 * Lazily created singleton that assembles request DTOs, status results and response wrappers from
 * plain arguments.
 */
package app.request;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.vivo.assistant.baseapp.entity.RequestDTO;
import com.vivo.assistant.vcorewdsdk.entity.ResponseData;

public class RequestFactory {
    public volatile static RequestFactory instance;

    /**
     * Uses double-checked locking. The volatile field lets other threads see a fully constructed
     * instance, and the inner null check stops two threads that both saw null from creating two
     * instances.
     */
    public static RequestFactory getInstance2()
    {
        if (instance == null)
        {
            synchronized (RequestFactory.class)
            {
                if (instance == null)
                {
                    instance = new RequestFactory();
                }
            }
        }
        return instance;
    }

    @Nullable
    public <T> RequestDTO<T> buildRequest(String action, String pkgName, T data)
    {
        // Returns null when either action or pkgName is null or empty, so callers must check the
        // result. data may be null.
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(pkgName))
            return null;
        return new RequestDTO.RequestBuilder<T>().withAction(action).withRequestPkg(pkgName).withData(data).build();
    }

    public StatusResult buildStatusResult(int code, String message, Object data)
    {
        StatusResult result = new StatusResult();
        result.setCode(code);
        result.setData(data);
        // A null message is replaced with an empty string, so results built here never carry a
        // null message. data is stored as given.
        result.setMessage(message == null ? "" : message);
        return result;
    }

    public ResponseWrapper buildResponseResult(ResponseData responseData, String pkgName)
    {
        ResponseWrapper responseWrapper = new ResponseWrapper();
        responseWrapper.setResponse(responseData);
        // Only the caller id is set. callerName stays null unless a caller sets it separately.
        responseWrapper.setCallerId(pkgName);
        return responseWrapper;
    }
}
