package com.vivo.analytics.aop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a traced page: whether the pierce parameters of the pages before it stop here instead of
 * passing on to its trace events.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InterceptPierce {
    /**
     * Defaults to true, so the bare annotation stops the parameters. Use false to let them pass on
     * again.
     */
    boolean value() default true;
}
