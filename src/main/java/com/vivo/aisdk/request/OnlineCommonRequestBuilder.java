/*
 * Builds OnlineCommonRequest instances, passing the builder's collected settings to the request's
 * constructor.
 */
package com.vivo.aisdk.request;

import com.vivo.aisdk.base.request.ApiRequestBuilder;

public class OnlineCommonRequestBuilder extends ApiRequestBuilder<OnlineCommonRequestBuilder, OnlineCommonRequest> {
    @Override
    public OnlineCommonRequest doBuildRequest() {
        return new OnlineCommonRequest(this);
    }
}
