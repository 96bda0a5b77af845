/*
 * Decodes a multipart HTTP response. It takes the boundary from the Content-Type header, uses
 * MultiPartDecoder to split the body stream into a map of named parts, requires the "code" part to
 * equal "0", then lets a subclass build the result from the map. Failures are logged and raised as
 * exceptions, but a missing boundary or an empty decoded map yields null instead.
 */
package com.vivo.aisdk.http.convert;

import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.http.decoder.ContentTypeHelper;
import com.vivo.aisdk.http.decoder.MultiPartDecoder;
import com.vivo.aisdk.support.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public abstract class  MultiPartConverter<T> implements IConverter<T> {
    private static final String KEY_CODE = "code";

    public T convert(Response response) throws IOException {
        LogUtils.i("response convert ");
        if (response == null || response.body() == null) {
            LogUtils.i("server response is null!");
            throw new ServerErrorException("server response null!!!");
        }

        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            LogUtils.i("Http server error! plz check server!");
            throw new ServerErrorException("something wrong happened in server.");
        }
        InputStream stream;
        // Stays null when there is no boundary or the decoded map is null or empty, and that null
        // is returned without error.
        T result = null;
        try {
            stream = response.body().byteStream();
            // A missing Content-Type header, or one without a boundary, is expected to give null
            // here, which skips decoding.
            String boundary = ContentTypeHelper.getBoundary(response.headers().get("Content-Type"));

            if (boundary != null) {
                Map<String, Object> data = MultiPartDecoder.decode(stream,
                        boundary.getBytes());
                if (data != null && data.size() != 0) {
                    Object codeObj = data.get(KEY_CODE);
                    if (codeObj == null) {
                        throw new ServerErrorException("Http server error! code is null!");
                    }
                    // The code must be a String. Any other type throws ClassCastException, which
                    // the last catch turns into a ServerErrorException.
                    String code = (String) codeObj;
                    // This is an exact string match, so a value such as "00" or " 0" is still
                    // treated as an error.
                    if (!"0".equals(code)) {
                        LogUtils.i("Http server error! code == " + code);
                        throw new ServerErrorException("Http server error! code not equals 0");
                    }
                    //parse data
                    result = doConvert(data);
                }
            }
        } catch (AISdkInnerException | ServerErrorException | IOException e) {
            LogUtils.e("MultiPart Convert error! " + e.getMessage());
            throw e;
        } catch (JSONException e) {
            LogUtils.e("MultiPart Convert error! " + e.getMessage());
            throw new ServerErrorException("json parse error");
        } catch (Exception e) {
            LogUtils.e("MultiPart Convert error! " + e.getMessage());
            throw new ServerErrorException("multipart convert error");
        }
        return result;
    }

    /**
     * Receives only a non-empty map whose "code" part is the string "0".
     */
    protected abstract T doConvert(Map<String, Object> data) throws JSONException;
}
