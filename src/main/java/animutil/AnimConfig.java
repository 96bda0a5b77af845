package animutil;

import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.PointFEvaluator;
import android.animation.RectEvaluator;
import android.animation.TypeEvaluator;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Shared settings of the property animation framework: the evaluator for each value type and the
 * shortest delay or duration it still schedules.
 */
public class AnimConfig {
    /** Delays below this many milliseconds are treated as none. */
    public static final long MIN_DURATION = 1L;

    private static final FloatEvaluator FLOAT_EVALUATOR = new FloatEvaluator();
    private static final IntEvaluator INT_EVALUATOR = new IntEvaluator();
    /**
     * Volatile and written last, so a thread that sees it true also sees the evaluators built
     * before it.
     */
    private static volatile boolean sInitialized = false;
    private static TypeEvaluator sArgbEvaluator;
    private static TypeEvaluator sPointEvaluator;
    private static TypeEvaluator sRectEvaluator;

    /**
     * Builds the evaluators that are not shared constants; called before an animation starts,
     * only the first call does the work.
     */
    public static void init() {
        // Once built, this path skips the lock. The second check under the lock keeps two first
        // callers from both building.
        if (sInitialized) {
            return;
        }
        synchronized (AnimConfig.class) {
            if (!sInitialized) {
                sArgbEvaluator = ArgbEvaluator.getInstance();
                sPointEvaluator = new PointFEvaluator();
                sRectEvaluator = new RectEvaluator();
                sInitialized = true;
            }
        }
    }

    /**
     * @return the evaluator for the runtime type of value, or null for a type the framework
     * cannot interpolate
     */
    public static TypeEvaluator getEvaluator(Object value) {
        init();
        // Double is read as Float: FloatEvaluator takes any Number and returns a Float.
        if (value instanceof Float || value instanceof Double) {
            return FLOAT_EVALUATOR;
        }
        if (value instanceof Integer) {
            // IntEvaluator truncates: going from 0 to 10, fraction 0.55 gives 5.
            return INT_EVALUATOR;
        }
        if (value instanceof PointF) {
            return sPointEvaluator;
        }
        if (value instanceof Rect) {
            return sRectEvaluator;
        }
        // Also reached for a null value.
        return null;
    }

    public static TypeEvaluator evaluatorFor(Object value) {
        return getEvaluator(value);
    }

    /**
     * Integer values are animated in whole steps.
     */
    public static boolean isIntegerOnly(Object value) {
        return value instanceof Integer || value instanceof Long || value instanceof Short;
    }
}
