/*
 * Callback through which a request receives the service's ApiResponse.
 */
package com.vivo.aisdk.scenesys.request;

import com.vivo.aisdk.scenesys.model.ApiResponse;

/**
 * 接口请求结果回调
 */
public interface ApiResponseListener {
    void onResponse(ApiResponse response);
}
