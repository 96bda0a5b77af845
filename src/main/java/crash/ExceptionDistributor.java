/*
 * Forwards safe-mode, black-screen and uncaught-exception events to one ExceptionHandler, set
 * through setHandler or the public field. Each forwarding method copies the field to a local. If
 * it is null, the method logs an error and returns. Any Throwable the handler throws is caught and
 * logged, so none escapes to the caller.
 */
package crash;

import log2.Logger;

public class ExceptionDistributor {
    public ExceptionHandler handler;

    public final void enterSafeMode() {
        // Reading the field once means the null check and the call use the same handler, even if
        // setHandler runs in between.
        ExceptionHandler exceptionHandler = handler;
        if (exceptionHandler == null) {
            Logger.error("DetectCrash_ExceptionDistributer",
                    "enterSafeMode, mIExceptionHandler is null");
            return;
        }
        try {
            exceptionHandler.enterSafeMode();
        } catch (Throwable t) {
            Logger.errorWithThrowable("DetectCrash_ExceptionDistributer", "", t);
        }
    }

    public final void mayBeBlackScreen(Throwable t) {
        ExceptionHandler exceptionHandler = handler;
        if (exceptionHandler == null) {
            Logger.error("DetectCrash_ExceptionDistributer",
                    "mayBeBlackScreen, mIExceptionHandler is null");
            return;
        }
        try {
            exceptionHandler.onBlackScreen(t);
        } catch (Throwable throwable) {
            Logger.errorWithThrowable("DetectCrash_ExceptionDistributer", "", throwable);
        }
    }

    public void setHandler(ExceptionHandler handler) {
        this.handler = handler;
    }

    /**
     * isAnr is passed through unchanged; the distributor does not inspect it.
     */
    public final void onUncaughtException(Thread t, Throwable throwable, boolean isAnr) {
        ExceptionHandler exceptionHandler = handler;
        if (exceptionHandler == null) {
            Logger.error("DetectCrash_ExceptionDistributer",
                    "uncaughtExceptionHappened, mIExceptionHandler is null");
            return;
        }
        try {
            exceptionHandler.onUncaughtException(t, throwable, isAnr);
        } catch (Throwable throwable1) {
            Logger.errorWithThrowable("DetectCrash_ExceptionDistributer", "", throwable1);
        }
    }
}
