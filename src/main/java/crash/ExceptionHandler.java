/*
 * Receives safe-mode, black-screen and uncaught-exception or ANR events.
 */
package crash;

public interface ExceptionHandler {
    void enterSafeMode();

    void onBlackScreen(Throwable throwable);

    void onUncaughtException(Thread t, Throwable throwable, boolean isAnr);
}
