/*
 * Draws launcher icons through a platform icon-redraw manager that is loaded by class name at
 * runtime. createIconBitmap and createDoubleAppBitmap use a six-argument overload when the OS4
 * icon style is active, passing a code derived from the icon size setting, and a five-argument
 * overload otherwise. The manager class, its getInstance method, the manager instance and each
 * bitmap method are looked up on demand and kept in public static fields, so later calls reuse
 * them. A failed lookup leaves its field null, and the lookup is tried again on the next call. Any
 * failure in the bitmap methods is logged and yields a null bitmap.
 */
package compat.reflection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.lang.reflect.Method;

import app.style.IconStyleImageUtil;
import log2.Logger;
import app.theme.ThemeUtils;

/**
 * 调用IconRedrawManger重绘图标
 */
public class IconRedrawReflection {
    /**
     * These cache fields are filled lazily by the getters below, and each stays null until its own
     * lookup succeeds; none of them is guarded by a lock.
     */
    public static Class<?> iconRedrawManagerClass;
    public static Method getInstanceMethod;
    /**
     * Holds the manager returned for the Context of the first successful call; contexts passed by
     * later calls are not used to build a new one.
     */
    public static Object iconRedrawManager;
    public static Method sCreateIconBitmap6Params;
    public static Method sCreateIconBitmap5Params;
    public static Method sCreateDoubleAppBitmap6Params;
    public static Method sCreateDoubleAppBitmap5Params;

    /**
     * createIconBitmap
     * @param context context
     * @param packageName packageName
     * @param className className
     * @param drawable drawable
     * @param isCloud boolean
     * @return Bitmap
     */
    public static Bitmap createIconBitmap(Context context, String packageName, String className,
                                          Drawable drawable, boolean isCloud) {
        Bitmap bitmap = null;
        // The six-argument path is taken only when the UX style table reports the OS4 icon style.
        boolean isDialingFloat = LauncherEnvironmentManager.getInstance().getUXStyleTableManager().isOs4IconStyle();
        if (isDialingFloat) {
            try {
                Object iconRedrawManager = getIconRedrawManager(context);
                Method iconBitmapMethod6 = getIconBitmapMethod6();
                // Setting 2 passes 0 as the last argument and then reshapes the result with
                // createRectangleBitmap; any other setting, for example 1, passes 1 and keeps the
                // bitmap as drawn.
                int iconSizeSetting = ThemeUtils.getIconSizeSetting();
                if (iconSizeSetting == 2) {
                    // If the method lookup failed, invoke on a null Method throws
                    // NullPointerException, and so does a null manager as receiver; the catch
                    // turns either case into a null bitmap.
                    bitmap = (Bitmap) iconBitmapMethod6.invoke(iconRedrawManager, context, drawable,
                            packageName, className, isCloud, 0);
                    // createRectangleBitmap is skipped for a null result, so the method returns
                    // null and doesn't fail.
                    if (bitmap != null) {
                        bitmap = IconStyleImageUtil.getInstance().createRectangleBitmap(bitmap);
                    }
                } else {
                    bitmap = (Bitmap) iconBitmapMethod6.invoke(iconRedrawManager, context, drawable,
                            packageName, className, isCloud, 1);
                }
            } catch (Exception e) {
                Logger.debugWithThrowable("IconRedrawReflection", "createIconBitmap", e);
            }
        } else {
            // Five-argument path: no code derived from the size setting and no rectangle step.
            Logger.debug("IconRedrawReflection", "try not 4.0 method");
            try {
                Object iconRedrawManager = getIconRedrawManager(context);
                Method iconBitmapMethod5 = getIconBitmapMethod5();
                bitmap = (Bitmap) iconBitmapMethod5.invoke(iconRedrawManager, context, drawable,
                        packageName, className, isCloud);
            } catch (Exception e) {
                Logger.debugWithThrowable("IconRedrawReflection", "createIconBitmap", e);
            }
        }
        return bitmap;
    }

    /**
     * createDoubleAppBitmap
     * @param context context
     * @param drawable drawable
     * @param packageName packageName
     * @param className className
     * @param isCloud boolean
     * @return Bitmap
     */
    public static final Bitmap createDoubleAppBitmap(Context context, Drawable drawable,
                                                     String packageName, String className, boolean isCloud) {
        Bitmap bitmap = null;
        // Mirrors createIconBitmap step for step, with the same size-setting codes and rectangle
        // step; only the fetched overloads differ, and they are named createDoubleAppBitmap.
        boolean isDialingFloat = LauncherEnvironmentManager.getInstance().getUXStyleTableManager().isOs4IconStyle();
        if (isDialingFloat) {
            try {
                Object iconRedrawManager = getIconRedrawManager(context);
                Method iconBitmapMethod6 = getDoubleAppBitmapMethod6();
                int iconSizeSetting = ThemeUtils.getIconSizeSetting();
                if (iconSizeSetting == 2) {
                    bitmap = (Bitmap) iconBitmapMethod6.invoke(iconRedrawManager, context, drawable,
                            packageName, className, isCloud, 0);
                    if (bitmap != null) {
                        bitmap = IconStyleImageUtil.getInstance().createRectangleBitmap(bitmap);
                    }
                } else {
                    bitmap = (Bitmap) iconBitmapMethod6.invoke(iconRedrawManager, context, drawable,
                            packageName, className, isCloud, 1);
                }
            } catch (Exception e) {
                Logger.debugWithThrowable("IconRedrawReflection", "createIconBitmap", e);
            }
        } else {
            Logger.debug("IconRedrawReflection", "try not 4.0 method");
            try {
                Object iconRedrawManager = getIconRedrawManager(context);
                Method iconBitmapMethod5 = getDoubleAppBitmapMethod5();
                bitmap = (Bitmap) iconBitmapMethod5.invoke(iconRedrawManager, context, drawable,
                        packageName, className, isCloud);
            } catch (Exception e) {
                Logger.debugWithThrowable("IconRedrawReflection", "createIconBitmap", e);
            }
        }
        return bitmap;
    }

    /**
     * getCreateDoubleAppBitmap6Params
     * @return Method
     */
    public static Method getDoubleAppBitmapMethod6() {
        // The lookup runs only while the cache is null; getMethod finds only public methods,
        // matched on the exact types Context, Drawable, String, String, boolean, int.
        if (sCreateDoubleAppBitmap6Params == null) {
            try {
                Class<?> iconRedrawManagerClass = getIconRedrawManagerClass();
                if (iconRedrawManagerClass != null) {
                    sCreateDoubleAppBitmap6Params =
                            iconRedrawManagerClass.getMethod("createDoubleAppBitmap", Context.class,
                                    Drawable.class, String.class, String.class, boolean.class, int.class);
                }
            } catch (Exception e) {
                Logger.errorWithThrowable("IconRedrawReflection", "getCreateDoubleAppBitmap6Params", e);
            }
        }
        return sCreateDoubleAppBitmap6Params;
    }

    /**
     * getCreateDoubleAppBitmap5Params
     * @return Method
     */
    public static Method getDoubleAppBitmapMethod5() {
        // The five-argument overload is cached apart from the six-argument one, so either can
        // resolve without the other.
        if (sCreateDoubleAppBitmap5Params == null) {
            try {
                Class<?> iconRedrawManagerClass = getIconRedrawManagerClass();
                if (iconRedrawManagerClass != null) {
                    sCreateDoubleAppBitmap5Params =
                            iconRedrawManagerClass.getMethod("createDoubleAppBitmap", Context.class,
                                    Drawable.class, String.class, String.class, boolean.class);
                }
            } catch (Exception e) {
                Logger.errorWithThrowable("IconRedrawReflection", "sCreateDoubleAppBitmap5Params", e);
            }
        }
        return sCreateDoubleAppBitmap5Params;
    }

    /**
     * getCreateIconBitmap5Params
     * @return Method
     */
    public static Method getIconBitmapMethod5() {
        // Same lazy pattern as above, for the createIconBitmap overload without the trailing int.
        if (sCreateIconBitmap5Params == null) {
            try {
                Class<?> iconRedrawManagerClass = getIconRedrawManagerClass();
                if (iconRedrawManagerClass != null) {
                    sCreateIconBitmap5Params = iconRedrawManagerClass.getMethod("createIconBitmap", Context.class,
                                    Drawable.class, String.class, String.class, boolean.class);
                }
            } catch (Exception e) {
                Logger.errorWithThrowable("IconRedrawReflection", "getCreateIconBitmap6Params", e);
            }
        }
        return sCreateIconBitmap5Params;
    }

    /**
     * getCreateIconBitmap6Params
     * @return Method
     */
    public static Method getIconBitmapMethod6() {
        if (sCreateIconBitmap6Params == null) {
            try {
                Class<?> iconRedrawManagerClass = getIconRedrawManagerClass();
                if (iconRedrawManagerClass != null) {
                    sCreateIconBitmap6Params = iconRedrawManagerClass.getMethod("createIconBitmap", Context.class,
                                    Drawable.class, String.class, String.class, boolean.class, int.class);
                }
            } catch (Exception e) {
                Logger.errorWithThrowable("IconRedrawReflection", "getCreateIconBitmap6Params", e);
            }
        }
        return sCreateIconBitmap6Params;
    }

    /**
     * getGetInstance
     * @return Method
     */
    public static Method getInstanceMethod() {
        // getDeclaredMethod finds getInstance(Context) only if it is declared directly on the
        // manager class, not if it is inherited.
        if (getInstanceMethod == null) {
            try {
                Class<?> iconRedrawManagerClass = getIconRedrawManagerClass();
                if (iconRedrawManagerClass != null) {
                    getInstanceMethod = iconRedrawManagerClass.getDeclaredMethod("getInstance", Context.class);
                }
            } catch (Exception e) {
                Logger.errorWithThrowable("IconRedrawReflection", "getGetInstance", e);
            }
        }
        return getInstanceMethod;
    }

    /**
     * getIconRedrawManagerClass
     * @return Class<?>
     */
    public static Class<?> getIconRedrawManagerClass() {
        // Class.forName is tried on every call until it succeeds, so a missing class costs a
        // failed lookup and an error log each time.
        if (iconRedrawManagerClass == null) {
            try {
                iconRedrawManagerClass = Class.forName("com.vivo.content.IconRedrawManger");
            } catch (Exception e) {
                Logger.errorWithThrowable("IconRedrawReflection", "getIconRedrawManagerClass", e);
            }
        }
        return iconRedrawManagerClass;
    }

    /**
     * getIconRedrawManager
     * @param context context
     * @return Object
     */
    public static Object getIconRedrawManager(Context context) {
        // getInstance is invoked as a static method with a null receiver; if it returns null the
        // cache stays empty and the next call tries again.
        if (iconRedrawManager == null) {
            try {
                Method getInstance = getInstanceMethod();
                if (getInstance != null) {
                    iconRedrawManager = getInstance.invoke(null, context);
                }
            } catch (Exception e) {
                Logger.errorWithThrowable("IconRedrawReflection", "getIconRedrawManagerObject", e);
            }
        }
        return iconRedrawManager;
    }
}
