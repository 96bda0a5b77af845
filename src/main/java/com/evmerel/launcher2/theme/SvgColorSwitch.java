package com.evmerel.launcher2.theme;

import log2.Logger;

/**
 * Tells whether vector icons can be recoloured path by path (ChangeSVGColor). That needs the
 * framework's hidden VectorDrawable path setters; where they are missing the icons keep their own
 * colours. The answer is looked up once and cached.
 */
public final class SvgColorSwitch {
    private static final String TAG = "Launcher.SvgColorSwitch";

    /** null until the first check. */
    private static volatile Boolean sEnabled;

    private SvgColorSwitch() {
    }

    public static boolean isEnabled() {
        // Threads racing on the first call may both probe; each writes the same answer.
        Boolean enabled = sEnabled;
        if (enabled == null) {
            boolean found;
            try {
                Class<?> fullPath = Class.forName("android.graphics.drawable.VectorDrawable$VFullPath");
                // Only the presence of the setters is checked here; nothing is called.
                fullPath.getDeclaredMethod("setFillColor", int.class);
                fullPath.getDeclaredMethod("setStrokeColor", int.class);
                found = true;
            } catch (ClassNotFoundException | NoSuchMethodException | LinkageError e) {
                Logger.w(TAG, "vector path colours cannot be changed: " + e);
                found = false;
            }
            enabled = found;
            sEnabled = enabled;
        }
        return enabled;
    }
}
