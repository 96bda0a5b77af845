/*
 * Launcher-side helpers that hold one animation-scene refresh-rate request in sHandle and replace
 * it when a new fps is asked for. setFpsMode releases any held handle before it acquires the next.
 * setFps90ModeByWindow and setDefaultFpsMode work as a pair through sHadSetFps90Mode, so the
 * default call releases only after a 90 request was attempted. A separate window-based path sets
 * the window's preferred display mode instead of calling the service.
 */
package com.android.quickstep.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.VivoUpdateMonitor;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;

public class RefreshRateUtils {

    private static final int FPS_COM_EPSILON = 3;
    private static int sPreferredDisplayModeId = -1;
    private static long sHandle;
    private static boolean sHadSetFps90Mode = false;

    private static Display getDefaultDisplay(Context context) {
        return context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
    }

    /**
     * Returns the first mode within 3 Hz of fps. Failing that, it returns the mode with the
     * smallest rate above fps, or null. Example: with modes 60 and 120 and fps 75, 60 is neither
     * close nor higher, so 120 wins with a delta of 45.
     */
    public static Display.Mode getModeByFps(Display.Mode[] modes, float fps) {
        if (modes == null) return null;
        Display.Mode target = null;
        float delta = Integer.MAX_VALUE;
        for (Display.Mode current : modes) {
            if (Math.abs(fps - current.getRefreshRate()) <= FPS_COM_EPSILON) {
                target = current;
                break;
            } else {
                if (current.getRefreshRate() > fps) {
                    float refreshRateDelta = current.getRefreshRate() - fps;
                    if (refreshRateDelta < delta) {
                        target = current;
                        delta = refreshRateDelta;
                    }
                }
            }
        }
        return target;
    }

    /**
     * Returns -1 when the display is missing or no mode is near or above 60.
     */
    private static int getPeferredDisplayModeId(Context context) {
        Display display = getDefaultDisplay(context);
        int ret = -1;
        Display.Mode current ;
        if (display != null && (current = getModeByFps(display.getSupportedModes(), 60)) != null) {
            ret = current.getModeId();
        }
        return ret;
    }


    /**
     * Resetting sHandle to -1 makes a repeated call do nothing.
     */
    public static void release(){
        if(sHandle > 0) {
            LogUtils.d("RefreshRateUtils", "release - handle=" + sHandle);
            RefreshRateRequester.release(sHandle);
            sHandle = -1;
        }
    }

    /** 恢复fps为默认fps */
    public static void setDefaultFpsMode() {
        if (Launcher.getInstance() == null) {
            return;
        }
        /** 如果没有主动设置过90，则不主动release */
        if (!sHadSetFps90Mode) {
            return;
        }
        // Cleared before release so that the next setFps90ModeByWindow call can request again.
        sHadSetFps90Mode = false;
        release();
    }

    public static void setFps60Mode(Window window, boolean animate){
        if(window != null){
            // Looked up once and cached; a -1 result is looked up again on later calls.
            if(sPreferredDisplayModeId == -1){
                sPreferredDisplayModeId = getPeferredDisplayModeId(window.getContext());
            }
            if(sPreferredDisplayModeId != -1) {
                WindowManager.LayoutParams windowAttributes = window.getAttributes();
                // When animate is false, a fixed mode id is set instead of the 60 Hz mode.
                windowAttributes.preferredDisplayModeId = animate ? sPreferredDisplayModeId : 2;
                LogUtils.d("RefreshRateUtils", "preferredDisplayModeId" + windowAttributes.preferredDisplayModeId);
                window.setAttributes(windowAttributes);
            }
        }
    }

    public static void setFps60Mode(boolean animate) {
        setFps60Mode(animate, true);
    }

    public static void setFps60Mode(boolean animate, boolean ignoreBrightness){
        setFpsMode(60, animate, ignoreBrightness);
    }

    public static void setFps90Mode(boolean animate, boolean ignoreBrightness) {
        setFpsMode(90, animate, ignoreBrightness);
    }

    /**
     * 通过参数获取fps是否有修改成功，如果修改成功，则在返回主页时，需要根据情况调用：
     * {@link #setDefaultFpsMode()} 恢复默认的fps值
     */
    public static void setFps90ModeByWindow() {
        if (Launcher.getInstance() == null) {
            return;
        }
        /** 如果已经修改过90，不再主动修改一次 */
        if (sHadSetFps90Mode) {
            return;
        }
        // Set even when no request follows (screen rate 90 or lower), so further calls return
        // early until setDefaultFpsMode clears the flag.
        sHadSetFps90Mode = true;
        int screenRefreshRate = VivoUpdateMonitor.getInstance(LauncherApplication.getInstance()).getScreenRefreshRate();
        /** 屏幕刷新率大于90时，请求90fps */
        if (screenRefreshRate > 90) {
            setFpsMode(90, true, true);
        }
    }

    public static void setFpsMode(int fps, boolean animate, boolean ignoreBrightness){
        // 确保每次只会有一个请求生效
        if(sHandle > 0) {
            RefreshRateRequester.release(sHandle);
            sHandle = -1;
            LogUtils.d("RefreshRateUtils", "setFpsMode release");
        }
        // With animate false the call only releases, and no request is left active.
        if(!animate){
            return;
        }
        int flags = 0;
        if(ignoreBrightness) {
            flags |= RefreshRateRequester.FLAG_IGNORE_BRIGHTNESS;
        }
        // A failed acquire stores -1, which the sHandle > 0 checks then skip.
        sHandle = RefreshRateRequester.acquire(RefreshRateRequester.ANIMATION_SCENE,
                "recent open app:com.evmerel.launcher2, reqFps: " + fps, 0, 0, fps, 0, 0,
                flags, 1,
                RefreshRateRequester.STATE_NONE, android.os.Process.myPid(), 0, 0, 0);
        LogUtils.d("RefreshRateUtils", "setFpsMode acquire - handle=" + sHandle);
    }

}
