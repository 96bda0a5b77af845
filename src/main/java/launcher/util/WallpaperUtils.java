/*
 * Checks whether the current live wallpaper is a OneShot service, or has a service that declares a
 * delayed-send meta-data key, and stores the result in a static flag. checkOneShotWallpaper
 * computes the flag and getUseOneShotWallpaper only returns it, so the flag reflects the wallpaper
 * seen at the last check. Any failure during the check leaves the flag false.
 */
package launcher.util;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import sysutil.SystemServices;
import log2.Logger;

/**
 * 壁纸工具类
 */
public class WallpaperUtils {
    /**
     * 日志tag
     */
    private static final String TAG = "WallpaperUtils";
    /**
     * Shared by all callers; false until checkOneShotWallpaper sets it.
     */
    public static boolean useOneShotWallpaper = false;

    /**
     * 是否为某些动态壁纸设置了延迟发送消息
     * @param context     Context
     * @param packageName 动态壁纸所在包名
     * @param wallpaperComponent 动态壁纸服务类名
     * @return true 表示壁纸服务的 meta-data 中声明了延迟发送消息；否则返回 false
     */
    public static boolean isDelaySendMsgEnabled(Context context, String packageName, String wallpaperComponent) {
        try {
            PackageManager pm = SystemServices.getPackageManager();
            ComponentName cn = new ComponentName(packageName, wallpaperComponent);
            // GET_META_DATA is needed for metaData to be filled; an unknown component or a service
            // with no meta-data bundle throws here or below and ends in the catch, giving false.
            ServiceInfo si = pm.getServiceInfo(cn, PackageManager.GET_META_DATA);
            // Only the presence of the key matters, not its value.
            if (si != null && si.metaData.containsKey("enable_delay_send_msg_in_realtime_blur")) {
                Logger.debug(TAG, "[isEnableDelaySendMsg] Current Wallpaper: " + wallpaperComponent);
                return true;
            }
        } catch (Exception e) {
            Logger.debug(TAG, "isEnableDelaySendMsg err : " + e);
        }
        return false;
    }

    public static boolean getUseOneShotWallpaper() {
        return useOneShotWallpaper;
    }

    public static void checkOneShotWallpaper(Context context) {  //记录当前壁纸是否为 OneShot 壁纸或声明了延迟发送消息
        try {
            // A static image wallpaper has no WallpaperInfo, so the next line throws and the catch
            // sets the flag to false.
            WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
            String wallpaper = wallpaperInfo.getServiceName();
            // A plain substring test on the service name; a match skips the meta-data lookup.
            if (wallpaper.contains(".wallpaper.OneShot")) {
                Logger.debug(TAG, "[isUseOneShotWallpaper] Current Wallpaper: " + wallpaper);
                useOneShotWallpaper = true;
            } else {
                useOneShotWallpaper = isDelaySendMsgEnabled(context, wallpaperInfo.getPackageName(), wallpaperInfo.getComponent().getClassName());
            }
        } catch (Exception e) {
            Logger.debug(TAG, "isUseOneShotWallpaper err : " + e);
            useOneShotWallpaper = false;
        }
    }
}
