/*
 * Exposes the launcher's night-mode flag and applies night-mode values to objects through
 * reflection. Both isNightMode and isNightModeForContext return the launcher-wide flag from
 * LauncherEnvironmentManager. disableNightMode and resetNightMode both apply mode 0 through
 * applyNightMode, which looks up a public setNightMode(int) on the object's class.
 * applyViewNightMode instead reaches the method declared on View itself.
 */
package app.nightmode;

import android.content.Context;
import android.view.View;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;

import java.lang.reflect.Method;

public class NightModeHelper {
    private static final String TAG = "NightModeHelper";

    public static boolean isNightMode() {
        return isLauncherNightMode();
    }


    /**
     * Returns the same launcher-wide flag as isNightMode, whatever context is passed.
     */
    public static boolean isNightModeForContext(Context context) {
        return isLauncherNightMode();
    }


    /**
     * 是否是启动器开启夜间模式的状态
     * @return true为开启夜间模式,false为关闭夜间模式
     */
    public static boolean isLauncherNightMode() {
        return LauncherEnvironmentManager.getInstance().isNightModeUsed();
    }

    /**
     * 以模式0应用NightMode
     * @param object 需反射NightMode的对象
     * @param <T> View、PopupWindow等前向兼容使用
     */
    public static <T> void disableNightMode(T object) {
        applyNightMode(object, 0);
    }

    /**
     * 应用相应的NightMode模式
     * @param object 需反射NightMode的对象
     * @param mode NightMode模式
     * @param <T> View、PopupWindow等前向兼容使用
     */
    public static <T> void applyNightMode(T object, int mode) {
        try {
            // getMethod finds only public methods, inherited ones included. An object without the
            // method logs a debug line and is left unchanged. Any other failure, including a null
            // object or an exception thrown by the method, is swallowed without logging.
            Method method = object.getClass().getMethod("setNightMode", int.class);
            method.invoke(object, mode);
        } catch (NoSuchMethodException e) {
            Logger.debug(TAG, "No such method exception.");
        } catch (Exception ignore) {
        }
    }

    /**
     * 通过全局唯一静态方法给任意view设置夜间模式
     *
     * @param object 需反射NightMode的对象
     * @param mode   NightMode模式
     */
    public static void applyViewNightMode(View object, int mode) {
        try {
            // getDeclaredMethod together with setAccessible reaches setNightMode on View even if
            // it is not public. Any failure is logged with its throwable, and the view is left as
            // it was.
            Class clz1 = Class.forName("android.view.View");
            Method setNightMode = clz1.getDeclaredMethod("setNightMode", int.class);
            setNightMode.setAccessible(true);
            setNightMode.invoke(object, mode);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "e = ", e);
        }
    }

    /**
     * 以模式0应用NightMode
     * @param object 需反射NightMode的对象
     * @param <T> View、PopupWindow等前向兼容使用
     */
    public static <T> void resetNightMode(T object) {
        applyNightMode(object, 0);
    }

}
