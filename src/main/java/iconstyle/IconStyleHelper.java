package iconstyle;

/**
 * The icon size setting, read once and kept; reset before the loader reads the system apps so that
 * their icons follow the current setting.
 */
public class IconStyleHelper {
    /**
     * Volatile so a reset on one thread is seen by the next reader; -1 means "not read yet".
     */
    private static volatile int sIconSize = -1;

    public static void reset() {
        sIconSize = -1;
    }

    public static int getIconSize() {
        // After reset the next call reads the setting again.
        if (sIconSize < 0) {
            sIconSize = IconStyleUtil.readIconSize();
        }
        return sIconSize;
    }
}
