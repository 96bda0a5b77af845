package animutil;

import log2.Logger;

/**
 * Log calls of the property animation framework; every line goes out under one tag prefix so the
 * animation traces can be filtered together.
 */
public class AnimLog {
    private static final String PREFIX = "VAnim_";

    /**
     * log and info go out at debug level, like debug. Only error uses another level. Tag "Spring"
     * is logged as "VAnim_Spring".
     */
    public static void log(String tag, String msg) {
        Logger.debug(PREFIX + tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.debug(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger.debug(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger.error(PREFIX + tag, msg);
    }
}
