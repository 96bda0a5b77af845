/*
 * Base type for anything that receives a Response from a data bus call. Default() returns one
 * shared no-op subscriber, created on its first call and reused after that.
 */
package com.vivo.vipc.databus.interfaces;

import com.vivo.vipc.databus.request.Response;

/**
 * 数据返回接口
 */

public abstract class Subscriber {

    private static Subscriber sDefault;

    /**
     * 空接口
     */
    public static Subscriber Default() {
        if (sDefault != null) return sDefault;

        return sDefault = new Subscriber() {
            @Override
            public void onResponse(Response response) {
            }
        };
    }

    /**
     * 数据返回接口
     */
    public abstract void onResponse(Response response);
}
