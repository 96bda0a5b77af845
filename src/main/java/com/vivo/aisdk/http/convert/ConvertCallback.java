/*
 * Converts an OkHttp Response into a typed result with the supplied converter and reports the
 * outcome to an AISdkCallback: onSuccess with the converted value, or onError with a code and
 * message chosen by the exception type.
 */
package com.vivo.aisdk.http.convert;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.support.LogUtils;

import java.io.IOException;

import okhttp3.Response;

public class ConvertCallback<T> {
    private final IConverter<T> mConverter;
    private final AISdkCallback mCallback;

    public ConvertCallback(IConverter<T> converter, AISdkCallback callback) {
        // Both collaborators are checked here, so a missing one fails at construction instead of
        // when a response is parsed.
        if (converter == null || callback == null) {
            throw new IllegalUseException("converter and callback should not be null!");
        }
        mConverter = converter;
        mCallback = callback;
    }

    public AISdkCallback getCallback() {
        return mCallback;
    }

    public final void parseNetworkResponse(Response response) {
        // Catch clauses are tried top to bottom, so a more specific exception type must stay above
        // any broader one it extends.
        try {
            T convertResponse = mConverter.convert(response);
            mCallback.onSuccess(convertResponse);
        } catch (IOException ioException) {
            LogUtils.e("Sever error " + ioException);
            mCallback.onError(12100, "parseResponse IOException, msg = " + ioException.getMessage());
        } catch (ServerErrorException serverException) {
            LogUtils.e("Sever error:" + serverException.toString());
            // The server's own code and message reach the caller unchanged.
            mCallback.onError(serverException.getCode(), serverException.getMessage());
        } catch (IllegalUseException illegalException) {
            LogUtils.e(illegalException.getMessage());
            mCallback.onError(12100, illegalException.getMessage());
        } catch (AISdkInnerException exception) {
            LogUtils.e("AI sdk error " + exception);
            mCallback.onError(11000, exception.getMessage());
        } catch (Exception e) {
            LogUtils.e("AI sdk un-excepted error " + e);
            mCallback.onError(10000, "unExcepted error," + e.getMessage());
        }
    }

}
