/*
 * Queries the device type and ROM version by reflection on platform classes that may be absent,
 * and sets night mode on a canvas or view through non-public setNightMode methods. Each lookup
 * runs on every call, with nothing cached. Reflection failures are printed and replaced by a
 * fallback: false for device-type checks, a ROM version of 11.0 for version checks, and no change
 * for night mode.
 */
package device;

import android.graphics.Canvas;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceCompat {
    public static boolean isFoldable() {
        try{
            // Calling equals on the literal makes a null device type return false instead of
            // throwing.
            return "foldable".equals(getDeviceType());
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    public static boolean isTablet(){
        try{
            return "tablet".equals(getDeviceType());
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isRomAtLeast13() {
        return isRomVersionAtLeast(13.0f);
    }
    public static boolean isRomAtLeast12() {
        return isRomVersionAtLeast(12.0f);
    }

    public static boolean isRomAtLeast11() {
        return isRomVersionAtLeast(11.0f);
    }

    public static boolean isRomAtLeast4_5() {
        return isRomVersionAtLeast(4.5f);
    }

    /**
     * If the reported version is 12.5, isRomAtLeast12 returns true and isRomAtLeast13 returns
     * false.
     */
    public static boolean isRomVersionAtLeast(float romVersion){
        // This fallback applies when reflection fails, so isRomAtLeast11 and isRomAtLeast4_5 then
        // return true and isRomAtLeast12 returns false.
        float toVerifyVersion = 11.0f;
        try {
            Class<?> FtBuild = Class.forName("android.os.FtBuild");
            Method method = FtBuild.getMethod("getRomVersion");
            toVerifyVersion = (Float)method.invoke(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return toVerifyVersion >= romVersion;
    }

    /**
     * Exceptions propagate here, and both callers turn them into false.
     */
    private static String getDeviceType() throws Exception{
        Class<?> FtDeviceInfo = Class.forName("android.util.FtDeviceInfo");
        Method method = FtDeviceInfo.getMethod("getDeviceType");
        method.setAccessible(true);
        return (String) method.invoke(null);
    }

    public static void setCanvasNightMode(Canvas canvas, int i) {
        try {
            Class<?> cls = Class.forName("android.graphics.BaseCanvas");
            // getDeclaredMethod also finds non-public methods, and setAccessible lets the call go
            // through on the given canvas.
            Method declaredMethod = cls.getDeclaredMethod("setNightMode", new Class[]{Integer.TYPE});
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(canvas, new Object[]{Integer.valueOf(i)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置View的夜间模式
     */
    public static void setViewNightMode(View view, int i) {
        try {
            Class<?> cls = Class.forName("android.view.View");
            Method declaredMethod = cls.getDeclaredMethod("setNightMode", new Class[]{Integer.TYPE});
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(view, new Object[]{Integer.valueOf(i)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
