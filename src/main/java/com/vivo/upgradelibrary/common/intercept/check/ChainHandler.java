package com.vivo.upgradelibrary.common.intercept.check;

import com.vivo.upgradelibrary.common.chain.Chain;

/**
 * 拦截器链条中的单个拦截处理
 */
public interface ChainHandler<T> {

    /**
     * 处理当前拦截
     */
    boolean handle(T data, Chain<T> chain);
}
