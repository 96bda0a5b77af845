package launcher.crashhook;

/**
 * Installs a crash handler in front of the process's uncaught-exception handlers and removes it
 * again, restoring the handlers it found.
 */
public interface CrashHook {

    void hook();

    /**
     * Restores the uncaught-exception handlers that were in place before hook.
     */
    void unhook();

    boolean isHooked();
}
