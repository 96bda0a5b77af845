package app.util;

import android.os.Build;
import android.util.Log;

import vivo.util.VLog;

/**
 * 日志实现具体的类
 */
public final class Logger {

    /**
     * 是否是eng版本
     */
    public static final boolean isEng = Build.TYPE.equals("eng");

    /**
     * 是否开启日志输出
     */
    public static final boolean isLogCtrl = ((String) SystemPropertyUtil.get("persist.sys.log.ctrl", "no")).equals("yes");

    /**
     * 日志开关
     */
    public static boolean enabled = (isEng || isLogCtrl || VLog.isLoggable("Launcher", Log.DEBUG));

    /**
     * Debug级别日志
     *
     * @param tag     日志显示的Tag
     * @param message 消息体
     */
    public static void debug(String tag, String message) {
        // Debug output is gated by enabled, which is computed once at class load but can be
        // reassigned.
        if (enabled) {
            VLog.d(tag, message + "");
        }
    }

    /**
     * Error级别日志
     *
     * @param tag     日志显示的Tag
     * @param message 消息体
     */
    public static void error(String tag, String message) {
        // Error output is always written, whatever the value of enabled.
        VLog.e(tag, message + "");
    }

}
