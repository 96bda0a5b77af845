package compat;

import compat.reflection.ActivityReflection;

/**
 * Debug entry points read while the application attaches; the process name tells the main
 * launcher process from its side processes.
 */
public class DebugHook {

    /**
     * @return the name of the process this code runs in, or "" when it cannot be read
     */
    public static String getCurrentProcessName() {
        return ActivityReflection.getCurrentProcessName();
    }
}
