/*
 * Converts an OkHttp response into the raw body bytes. It throws ServerErrorException for a null
 * response, a null body, or any status other than 200.
 */
package com.vivo.aisdk.http.convert;

import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.support.LogUtils;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 返回服务器响应的byte数组
 */
public class BaseBytesConverter implements IConverter<byte[]> {

    @Override
    public byte[] convert(Response response) throws IOException {
        if (response == null || response.body() == null) {
            LogUtils.i("server response is null!");
            throw new ServerErrorException("server response null!!!");
        }

        int serverCode = response.code();
        LogUtils.i("server response is " + serverCode);
        // Only exactly 200 passes; other success codes, such as 204, are also treated as errors.
        if (serverCode != 200) {
            // 如果server返回错误error_code,则抛出异常
            throw new ServerErrorException("something wrong happened in server.");
        }

        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            LogUtils.i("Http server error! plz check server!");
            throw new ServerErrorException("something wrong happened in server.");
        }
        // Reads the whole body into memory, which consumes it, so it cannot be read again.
        return responseBody.bytes();
    }
}
