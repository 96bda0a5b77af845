/*
 * Validates a JSON HTTP response and hands it to a subclass. convert reads the body as a string,
 * parses it, rejects server error codes, then calls doConvert with the parsed object. Subclasses
 * only supply doConvert and receive an object whose retcode is not 10000 and whose "code" is 0 or
 * absent.
 */
package com.vivo.aisdk.http.convert;

import android.text.TextUtils;

import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.support.LogUtils;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析类
 */
public abstract class BaseConverter<T> implements IConverter<T> {

    @Override
    public T convert(Response response) throws IOException {
        if (response == null || response.body() == null) {
            LogUtils.i("server response is null!");
            throw new ServerErrorException("server response null!!!");
        }

        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            LogUtils.i("Http server error! plz check server!");
            throw new ServerErrorException("something wrong happened in server.");
        }

        // string() consumes the body, so the response cannot be read again after this.
        String responseString = responseBody.string();
        LogUtils.d("onResponse : " + responseString);

        try {
            JSONObject object = new JSONObject(responseString);

            // optInt returns 0 when the key is missing or not numeric, so a response without
            // retcode or code is not treated as an error.
            int retcode = object.optInt("retcode");
            LogUtils.d("retcode = " + retcode);
            if (retcode == 10000){
                LogUtils.i("Http server error! plz check server!");
                throw new ServerErrorException("something wrong happened in server.");
            }

            int errorCode = object.optInt("code");
            String logId = object.optString("logId");
            if (!TextUtils.isEmpty(logId)) {
                LogUtils.i("logId = " + logId + ", server response code = " + errorCode);
            } else {
                LogUtils.i("server response code = " + errorCode);
            }

            String requestId = object.optString("requestId");
            if (!TextUtils.isEmpty(requestId)) {
                LogUtils.i("requestId = " + requestId + ", server response code = " + errorCode);
            }

            // 20000 is checked before the general nonzero test so that it raises
            // IllegalUseException, which points at the caller's parameters, instead of a server
            // error.
            if (errorCode == 20000) {
                throw new IllegalUseException("Plz check the input params " + responseString);
            }

            if (errorCode != 0) {
                LogUtils.i("Http onResponse code != 0, check server! " + responseString);
                throw new ServerErrorException("something wrong happened in server.");
            }

            return doConvert(object);
        } catch (JSONException e) {
            LogUtils.i("json parse error! plz check response data and parse rule");
            e.printStackTrace();
            throw new ServerErrorException("something wrong in json data, plz check the server");
        }
    }

    /**
     * 解析json数据
     *
     * @param jsonObject json数据
     * @return 实例化的T
     */
    protected abstract T doConvert(JSONObject jsonObject);

}
