/*
 * Task hooks: QueryRequestHandler calls attach with its chain before sending the query.
 */
package com.vivo.upgradelibrary.common.intercept.check;

import com.vivo.upgradelibrary.common.chain.Chain;

/**
 * Interceptor Task
 */
public interface ChainTask<T> {
    void attach(Chain mChain);
    void start();
    void stop();
}
