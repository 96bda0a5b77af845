/*
 * Reads a hidden night-mode level from a Configuration and clamps it into the range 0 to 99.
 */
package compat.reflection;

import android.content.res.Configuration;

import java.lang.reflect.Method;

import log2.Logger;

/**
 * Configuration 反射
 */
public class ConfigurationReflection {
    /**
     * getNightModeLevel
     * @param configuration Configuration
     * @return int
     */
    public static int getNightModeLevel(Configuration configuration) {
        // -1 marks failure; the clamp below turns it into 0.
        int level = -1;
        try {
            Method method = configuration.getClass().getDeclaredMethod("getNightModeLevel");
            // A null result would throw when it is unboxed to int, and is then handled as a
            // failure.
            level = (Integer) method.invoke(configuration);
        } catch (Exception e) {
            Logger.errorWithThrowable("ConfigrationReflection", "getNightModeLevel", e);
        }
        // Clamp to 0..99: for example -1 becomes 0, 150 becomes 99 and 42 stays 42.
        level = level < 0 ? 0 : level;
        return level > 99 ? 99 : level;
    }
}
