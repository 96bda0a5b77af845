package com.vivo.vcodeimpl.event.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Renders a throwable for an exception record.
 */
public final class ExceptionInfoUtil {

    private ExceptionInfoUtil() {
    }

    /**
     * The full trace as printStackTrace writes it, causes and suppressed throwables included;
     * "" for null.
     */
    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        // The PrintWriter has no auto-flush, so it is flushed before the buffer is read.
        printWriter.flush();
        return writer.toString();
    }

    /**
     * The class name of the innermost cause, which names what actually went wrong; "" for null.
     */
    public static String getExceptionName(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        // For A caused by B caused by C this yields C's class name. The walk also stops at a
        // self-cause or after 32 steps, naming the cause reached there.
        Throwable root = throwable;
        // the depth bound guards against cause cycles
        for (int depth = 0; root.getCause() != null && root.getCause() != root && depth < 32; depth++) {
            root = root.getCause();
        }
        return root.getClass().getName();
    }
}
