/*
 * Reads and tracks the system theme icon colors through reflection on a framework theme icon
 * manager class that is looked up by name. Three static fields hold the back, fore and main colors
 * and form the shared state: the listener set up by registerIconColorListener overwrites them on
 * each change, and the getters read them. queryIconColors asks the manager directly and returns a
 * fresh array, while registerIconColorListener returns whatever the fields hold at that moment.
 * The five caught reflective exceptions are logged and swallowed, so callers get zero or -1
 * entries instead of an exception.
 */
package themeicon;

import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import vivo.app.themeicon.IIconColorChangeCallback;
import vivo.util.VLog;

public class IconColorProvider {
    /**
     * Each color stays at -1 until the listener reports a value.
     */
    public static int backColor = -1;
    public static int foreColor = -1;
    public static int mainColor = -1;

    public static int getBackColor() {
        return backColor;
    }

    /**
     * Returns the value just stored, which lets a caller use the assignment as an expression.
     */
    public static int setBackColor(int backColor) {
        IconColorProvider.backColor = backColor;
        return backColor;
    }

    public static int getForeColor() {
        return foreColor;
    }

    public static int setForeColor(int foreColor) {
        IconColorProvider.foreColor = foreColor;
        return foreColor;
    }

    public static int getMainColor() {
        return mainColor;
    }

    public static int setMainColor(int mainColor) {
        IconColorProvider.mainColor = mainColor;
        return mainColor;
    }


    public static int[] queryIconColors() {
        // The array stays all zero if the lookup fails before any color is read. A failure partway
        // through leaves the earlier entries set, for example back, 0, 0 when the fore color
        // getter is missing.
        int[] colors = new int[3];
        try {

            Class aClazz = Class.forName("com.vivo.framework.themeicon.ThemeIconManager");
            Constructor[] cs = aClazz.getDeclaredConstructors();
            // Makes every declared constructor accessible, including private ones, before the loop
            // checks them.
            AccessibleObject.setAccessible(cs, true);

            for (Constructor c : cs) {
                // After the call above each constructor reports itself accessible, so the first
                // one in declaration order is used.
                if (c.isAccessible()) {
                    Object res = c.newInstance();
                    // Each cast unboxes the reflective result, so the target getters must return
                    // int or Integer.
                    colors[0] =  (int) aClazz.getMethod("getIconBackColor").invoke(res);
                    colors[1] =  (int)aClazz.getMethod("getIconForeColor").invoke(res);
                    colors[2] =  (int)aClazz.getMethod("getIconMainColor").invoke(res);
                    boolean  mIconIsBackColorBright =  (boolean)aClazz.getMethod("getIconIsBackColorBright").invoke(res);
                    boolean  mIconIsMonoStyle =  (boolean)aClazz.getMethod("getIconIsMonoStyle").invoke(res);
                    // Stops after the first constructor that produced an instance and yielded
                    // colors.
                    break;
                }
            }

        } catch (ClassNotFoundException e1) {
            VLog.e("SvgThemeIconManager_aar", "ClassNotFoundException " + e1);
        } catch (IllegalAccessException e2) {
            VLog.e("SvgThemeIconManager_aar", "IllegalAccessException " + e2);
        } catch (InstantiationException e3) {
            VLog.e("SvgThemeIconManager_aar", "InstantiationException "+ e3);
        } catch (NoSuchMethodException e4) {
            VLog.e("SvgThemeIconManager_aar", "NoSuchMethodException "+ e4);
        } catch (InvocationTargetException e5) {
            VLog.e("SvgThemeIconManager_aar", "InvocationTargetException "+ e5);
        }
        return colors;
    }

    public static int[] registerIconColorListener() {
        int[] colors = new int[3];
        try {
            Class clz = Class.forName("com.vivo.framework.themeicon.ThemeIconManager");
            // Class.newInstance needs a reachable no-argument constructor, and unlike
            // queryIconColors no accessibility change is made first.
            Object localObject = clz.newInstance();
            // Finds the registration method by its exact callback parameter type.
            Method m = clz.getMethod("registerIconColorChangeListener", IIconColorChangeCallback.class);
            m.setAccessible(true);
            // The manager keeps this anonymous callback, and each color change it delivers
            // overwrites all three static fields.
            m.invoke(localObject, new IconColorCallback() {
                @Override
                public void onIconColorChanged(int type, int backColor, int foreColor, int mainColor, boolean isBackColorBright, boolean isMonoStyle) throws RemoteException {
                    IconColorProvider.setBackColor(backColor);
                    IconColorProvider.setForeColor(foreColor);
                    IconColorProvider.setMainColor(mainColor);

                    Log.d("jdoe", "aaa===1 mBackColor " + IconColorProvider.getBackColor()
                            + ", foreColor = " + IconColorProvider.getForeColor()
                            + ", mainColor = "+ IconColorProvider.getMainColor());
                }
            });
        } catch (ClassNotFoundException e1) {
            VLog.e("SvgThemeIconManager_aar", "ClassNotFoundException " + e1);
        } catch (IllegalAccessException e2) {
            VLog.e("SvgThemeIconManager_aar", "IllegalAccessException " + e2);
        } catch (InstantiationException e3) {
            VLog.e("SvgThemeIconManager_aar", "InstantiationException " + e3);
        } catch (NoSuchMethodException e4) {
            VLog.e("SvgThemeIconManager_aar", "NoSuchMethodException " + e4);
        } catch (InvocationTargetException e5) {
            VLog.e("SvgThemeIconManager_aar", "InvocationTargetException " + e5);
        }

        // These reads happen right after registration, so each entry is -1 unless a callback has
        // already arrived; later colors come through the getters.
        colors[0] =  backColor;
        colors[1] =  foreColor;
        colors[2] =  mainColor;
        return colors;
    }

    public static void unregisterIconColorListener() {
        try {
            Class clz = Class.forName("com.vivo.framework.themeicon.ThemeIconManager");
            // Creates a new manager instance on each call, as registration does.
            Object localObject = clz.newInstance();
            Method m = clz.getMethod("unregisterIconColorChangeListener", IIconColorChangeCallback.class);
            m.setAccessible(true);
            m.invoke(localObject, new IconColorCallback() {
                @Override
                public void onIconColorChanged(int type, int backColor, int foreColor, int mainColor, boolean isBackColorBright, boolean isMonoStyle) throws RemoteException {
                }
            });
        } catch (ClassNotFoundException e1) {
            VLog.e("SvgThemeIconManager_aar", "ClassNotFoundException " + e1);
        } catch (IllegalAccessException e2) {
            VLog.e("SvgThemeIconManager_aar", "IllegalAccessException " + e2);
        } catch (InstantiationException e3) {
            VLog.e("SvgThemeIconManager_aar", "InstantiationException " + e3);
        } catch (NoSuchMethodException e4) {
            VLog.e("SvgThemeIconManager_aar", "NoSuchMethodException " + e4);
        } catch (InvocationTargetException e5) {
            VLog.e("SvgThemeIconManager_aar", "InvocationTargetException " + e5);
        }
    }
}
