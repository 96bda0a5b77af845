/*
 * Takes and converts screenshots through hidden screenshot APIs whose home class depends on the
 * platform version: android.window.ScreenCapture on Android 14 and later, SurfaceControl before
 * that. Callers invoke a static capture method by name, then pass the returned
 * ScreenshotHardwareBuffer object to toBitmap. toBitmap pulls the object's hardware buffer and
 * color space by reflection and wraps them into a hardware Bitmap.
 */
package compat.reflection;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.view.SurfaceControl;

import com.android.launcher3.util.LogUtils;

import java.lang.reflect.Method;

import app.util3.LauncherUtilities;
import log2.Logger;

/**
 * ScreenshotHardwareBufferReflection
 */
public class ScreenshotHardwareBufferReflection {

    /**
     * Both class names are fixed once, when the class is initialized, from the version check.
     */
    public static final String screenCaptureClassName = LauncherUtilities.FeatureSupport.isAndroid14OrLater()
            ? "android.window.ScreenCapture" : "android.view.SurfaceControl";

    public static final String screenshotHardwareBufferClassName =
            LauncherUtilities.FeatureSupport.isAndroid14OrLater()
            ? "android.window.ScreenCapture$ScreenshotHardwareBuffer" :
                    "android.view.SurfaceControl$ScreenshotHardwareBuffer";

    /**
     * invokeDeclaredStaticMethod
     * @param className 类名
     * @param methodName 方法名
     * @param param 参数
     * @return Object
     */
    public static Object invokeDeclaredStaticMethod(String className, String methodName, Object... param) {
        try {
            Class<?> surfaceControlClass = Class.forName(className);
            // The lookup always uses the (SurfaceControl, Rect, float) signature whatever
            // methodName is, so param must hold those three values in that order; a method of any
            // other shape fails and returns null.
            final Method captureMethod = surfaceControlClass.getDeclaredMethod(
                    methodName, SurfaceControl.class, Rect.class, float.class);
            captureMethod.setAccessible(true);
            return captureMethod.invoke(null, param);
        } catch (Exception e) {
            LogUtils.e("ScreenshotHardwareBufferReflection", "invokeDeclaredStaticMethod", e);
        }

        return null;
    }

    /**
     * invokeStaticMethod
     * @param className 类名
     * @param methodName 方法名
     * @param param 参数
     * @return Object
     */
    public static Object invokeStaticMethod(String className, String methodName, Object... param) {
        // Delegates unchanged; it resolves the method the same declared-method way, with
        // setAccessible.
        return invokeDeclaredStaticMethod(className, methodName, param);
    }

    /**
     * toBitmap
     * @param screenshotHardwareBuffer screenshotHardwareBuffer
     * @return Bitmap
     */
    public static Bitmap toBitmap(Object screenshotHardwareBuffer) {
        // Neither getter result is checked before wrapping; both return null on failure, and both
        // are logged first. The argument must be an instance of the ScreenshotHardwareBuffer class
        // chosen for this version.
        HardwareBuffer hardwareBufferForSHB = getHardwareBuffer(screenshotHardwareBuffer);
        ColorSpace colorSpaceForSHB = getColorSpace(screenshotHardwareBuffer);
        LogUtils.d("ScreenshotHardwareBufferReflection", "hardwareBufferForSHB: "
                + hardwareBufferForSHB + ",  colorSpace: " + colorSpaceForSHB);
        return Bitmap.wrapHardwareBuffer(hardwareBufferForSHB, colorSpaceForSHB);
    }

    /**
     * getGraphicBuffer
     * @param screenshotHardwareBuffer screenshotHardwareBuffer
     * @return HardwareBuffer
     */
    public static HardwareBuffer getHardwareBuffer(Object screenshotHardwareBuffer) {
        try {
            Class<?> shbClass = Class.forName(screenshotHardwareBufferClassName);
            // Any reflection failure, including an argument of another class, is logged as a
            // warning and returns null.
            Method getHardwareBuffer = shbClass.getDeclaredMethod("getHardwareBuffer");
            return (HardwareBuffer) getHardwareBuffer.invoke(screenshotHardwareBuffer);
        } catch (Exception e) {
            Logger.warn("ScreenshotHardwareBufferReflection", "getGraphicBufferForSHB exception, " + e);
        }
        return null;
    }

    /**
     * getColorSpace
     * @param screenshotHardwareBuffer screenshotHardwareBuffer
     * @return ColorSpace
     */
    public static ColorSpace getColorSpace(Object screenshotHardwareBuffer) {
        try {
            Class<?> shbClass = Class.forName(screenshotHardwareBufferClassName);
            Method colorSpace = shbClass.getDeclaredMethod("getColorSpace");
            return (ColorSpace) colorSpace.invoke(screenshotHardwareBuffer);
        } catch (Exception e) {
            Logger.warn("ScreenshotHardwareBufferReflection", "getColorSpace exception, " + e);
        }
        return null;
    }
}
