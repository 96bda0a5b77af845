package com.vivo.analytics.aop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a page (activity, fragment, dialog or view class) whose appearances are traced and
 * reported with the delayed events.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TraceDelay {
    /**
     * The page id the trace events carry.
     */
    String value();
}
