package com.vivo.vcode.interf.exception;

import androidx.annotation.Keep;

/**
 * 异常收集入口：库内捕获到的异常交给实现方记录，稍后作为事件上报
 */
@Keep
public interface IExceptionHandler {

    /**
     * Records a caught throwable.
     *
     * @param thread      the thread it was thrown on
     * @param throwable   the throwable
     * @param immediately true to write the record to disk at once, false to let it be batched
     */
    void handle(Thread thread, Throwable throwable, boolean immediately);
}
