package com.vivo.httpdns.interceptor;

import com.vivo.httpdns.config.Config;
import com.vivo.httpdns.http.BaseDnsRequest;

/**
 * One step of a lookup. A step hands its result to the chain, which tells the step that asked
 * for it.
 */
public interface Interceptor<T> {

    void onSucceeded(T result);

    /**
     * The lookup a chain runs for.
     */
    interface Call {
        BaseDnsRequest getRequest();

        Config getConfig();
    }

    interface Chain<T> {
        Call getListener();

        void interceptorSucceeded(Interceptor<T> interceptor, T result);
    }
}
