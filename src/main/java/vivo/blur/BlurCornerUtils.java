/*
 * Sets two corner-radius values on the two blur view types by calling their setCornerRadius(float,
 * float) through reflection. A null view is a no-op, and a failed lookup or call is only logged at
 * debug level.
 */
package vivo.blur;

import com.vivo.blur.VivoBlurView;
import com.vivo.blur.VivoNativeBlurView;

import log2.Logger;

import java.lang.reflect.InvocationTargetException;

public class BlurCornerUtils {
    private static final String TAG = "VivoBlurUtils";

    public static void setBlurCornerRadius(VivoBlurView VivoBlurView, float f, float f2) {
        if (VivoBlurView != null) {
            try {
                // getDeclaredMethod finds only methods declared by that class itself, not
                // inherited ones. Without setAccessible, a non-public method fails with
                // IllegalAccessException, which lands in the catch.
                VivoBlurView.class.getDeclaredMethod("setCornerRadius", new Class[]{Float.TYPE, Float.TYPE}).invoke(VivoBlurView, new Object[]{Float.valueOf(f), Float.valueOf(f2)});
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Logger.debugWithThrowable(TAG, e.getMessage(), e);
            }
        }
    }

    public static void setNativeBlurCornerRadius(VivoNativeBlurView vivoNativeBlurView, float f, float f2) {
        if (vivoNativeBlurView != null) {
            try {
                VivoNativeBlurView.class.getDeclaredMethod("setCornerRadius", new Class[]{Float.TYPE, Float.TYPE}).invoke(vivoNativeBlurView, new Object[]{Float.valueOf(f), Float.valueOf(f2)});
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Logger.debugWithThrowable(TAG, e.getMessage(), e);
            }
        }
    }
}
