/*
 * Wraps the launcher's interactions with the separate hidden-space apps in static methods that
 * catch Exception, log it and return a fallback instead of throwing. Most queries go through
 * ContentResolver.call on one provider authority with a method name and read a single key from the
 * returned Bundle, so a missing bundle or key falls back to a per-method default. Entry,
 * verification, migration and guide screens are opened by explicit intents that carry a source
 * extra and, from the dock, the icon bounds and corner radius for the launch animation. getPkgUid
 * combines a user id from the clone manager or the current process with the app uid through
 * buildPkgUid, and isXSpaceOpened and isDockSlideSupport persist their answers through SpProxy.
 */
package app.fenvatec;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Trace;

import androidx.annotation.Nullable;

import app.clone.CloneAppManager;

import app.util3.LauncherConfig;
import app.util3.SpProxy;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import sysutil.SystemServices;

import solnovex.SolnoVexUtils;

import log2.Logger;

import java.lang.reflect.Method;

public final class XSpaceHelper {

    /**
     * 判断是否是虚空间Launcher.
     */
    public static boolean isDefaultHomeFenvaTecLauncher(Context context) {
        // Resolves the default HOME handler with MATCH_DEFAULT_ONLY and requires both its package
        // and its activity class to equal the hard-coded pair; any failure during resolution
        // reports false.
        boolean isDefaultHomeFenvaTecLauncher = false;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            if ("com.vivo.privacylauncher".equals(resolveInfo.activityInfo.packageName)
                        && "com.vivo.privacylauncher.FenvaTecLauncher".equals(resolveInfo.activityInfo.name)) {
                    isDefaultHomeFenvaTecLauncher = true;
                }
            return isDefaultHomeFenvaTecLauncher;
        } catch (Exception e) {
            Logger.et("XSpaceHelper", "checkDefaultHomeIsFenvaTecLauncher error:", e);
            return false;
        }
    }

    /**
     * 检查虚空间隐藏应用双指上划
     */
    public static Boolean checkSeeFromDeskSupport(Context context) {
        // Returns three states: null when the provider returns no bundle or the bundle lacks the
        // key, false when the call throws, otherwise the stored flag. Callers must therefore
        // handle null separately from false.
        Boolean seeFromDeskSupport = null;
        try {
            // query from XSpace.
            Bundle callResultBundle = context.getContentResolver().call(
                    Uri.parse("content://com.vivo.xspace.dataprovider"), "method_xspace_double_up_support",
                    null, null);
            if (callResultBundle == null) {
                Logger.d("XSpaceHelper", "checkSeeFromDeskSupport bundle is null, return null.");
                return null;
            }
            if (!callResultBundle.containsKey("xspace_see_from_desktop")) {
                Logger.d("XSpaceHelper", "checkSeeFromDeskSupport not contains key, return null.");
                return null;
            }
            seeFromDeskSupport = callResultBundle.getBoolean("xspace_see_from_desktop", false);
            Logger.d("XSpaceHelper", "checkSeeFromDeskSupport support: " + seeFromDeskSupport);
        } catch (Exception e) {
            Logger.et("XSpaceHelper", "checkSeeFromDeskSupport exception:", e);
            seeFromDeskSupport = false;
        }
        return seeFromDeskSupport;
    }

    /**
     * 点击虚空间lancher dock滑入虚空间快捷方式验证
     */
    public static boolean isDockSlideVerifySuccess(Context context) {
        boolean isSupport = false;
        try {
            // Shares its provider method with needHideXSpaceWhenLock but passes no extras and
            // reads a different result key; a null bundle leaves the default false.
            Bundle callResultBundle = context.getContentResolver().call(
                    Uri.parse("content://com.vivo.xspace.dataprovider"), "method_xspace_func_show_in_dock",
                    null, null);
            if (callResultBundle != null) {
                isSupport = callResultBundle.getBoolean("xspace_state_func_show_in_dock", false);
            }
            Logger.d("XSpaceHelper", "dockSlideVerifySuccessSync verifySuccess:" + isSupport);
        } catch (Exception e) {
            Logger.dt("XSpaceHelper", "dockSlideVerifySuccess exception:", e);
            isSupport = false;
        }
        return isSupport;
    }

    /**
     * 启动虚空间Launcher的启动页
     */
    public static boolean enterXSpace(Launcher context, int requestCode) {
        boolean isSupport = false;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK together with CLEAR_TASK starts the target in a fresh task, discarding any
            // activities already stacked in that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            String vsPkg = "com.vivo.privacylauncher";
            String vsActivity = "com.vivo.privacylauncher.FenvaTecSplashActivity";
            intent.setPackage(vsPkg);
            intent.setClassName(vsPkg, vsActivity);
            // The installation check comes after the intent is built but before anything is
            // started, so a missing package returns false without launching.
            if (!SolnoVexUtils.isAppInstalled(vsPkg)) {
                return false;
            }
            intent.putExtra("from_source", "2");
            // 带上虚空间图标的位置和圆角，供启动动画使用
            if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
                Rect rect = Launcher.getInstance().getHotseat().getXSpaceIconRect();
                if (rect != null) {
                    intent.putExtra("from_rect", rect);
                    intent.putExtra("from_radius", (float) LauncherConfig.getInstance().getIconRadius());
                }
            }
            context.startActivity(intent);
            isSupport = true;
            Logger.di("XSpaceHelper", "enterXSpace enter option success:");
        } catch (Exception e) {
            Logger.dt("XSpaceHelper", "enterXSpace exception:", e);
        }
        return isSupport;
    }

    /**
     * 获取应用的uid
     */
    public static int getAppUserId(Context context, String pkg) {
        // -1 is returned when either argument is null or when the package lookup throws, for
        // example for a package that is not installed.
        int appUid = -1;
        try {
            if ((context == null) || (pkg == null)) {
                return appUid;
            }
            appUid = context.getPackageManager()
                    .getApplicationInfo(pkg, 257).uid;
        } catch (Exception e) {
            Logger.dt("XSpaceHelper", "getAppUserId exception:", e);
        }
        return appUid;
    }

    public static int getCurrentUserId() {
        int uid = -1;
        try {
            // UserHandle.myUserId is reached by reflection; because it is static, the receiver
            // passed to invoke is ignored. Any failure leaves the -1 default.
            Class userHandle = Class.forName("android.os.UserHandle");
            Method method = userHandle.getMethod("myUserId");
            method.setAccessible(true);
            uid = (Integer) method.invoke(userHandle);
        } catch (Exception e) {
            Logger.dt("XSpaceHelper", "getCurrentUserId exception:", e);
        }
        return uid;
    }

    @Nullable
    public static int[] getMoveToXSpaceUids(Context context) {
        int[] uid = null;
        try {
            // The provider returns the ids as one comma-separated string, so "1010123,10045"
            // becomes {1010123, 10045}. Any token that fails Integer.parseInt, including the
            // single empty token produced when the key is absent, sends control to the catch,
            // which returns null instead of a partial array.
            Bundle callResultBundle = context.getContentResolver().call(
                    Uri.parse("content://com.vivo.xspace.dataprovider"),
                    "method_xspace_func_move_app_in_state", null, null);
            if (callResultBundle != null) {
                String pkgUids = callResultBundle.getString("method_xspace_func_move_app_in_pkg_uid", "");
                String[] uidsStr = pkgUids.split(",");
                uid = new int[uidsStr.length];
                for (int i = 0; i < uidsStr.length; i++) {
                    uid[i] = Integer.parseInt(uidsStr[i]);
                }
            }
        } catch (Exception e) {
            Logger.dt("XSpaceHelper", "moveToXSpace exception:", e);
            uid = null;
        }
        return uid;
    }

    /**
     * 获取是否在锁屏时要隐藏虚空间入口
     */
    public static boolean needHideXSpaceWhenLock(Context context) {
        // Tracing opens before the try and closes in finally, so the section is ended on every
        // path, including exceptions.
        Trace.traceBegin(8L, "needHideXSpaceWhenLock");

        boolean needHideXSpace = false;
        try {
            Bundle param = new Bundle();
            // Calls the same provider method as isDockSlideVerifySuccess, but sends this flag as
            // extras and reads the answer back under the same key.
            param.putBoolean("xspace_hide_when_lock", true);
            Bundle callResultBundle = context.getContentResolver().call(
                    Uri.parse("content://com.vivo.xspace.dataprovider"), "method_xspace_func_show_in_dock",
                    null, param);
            if (callResultBundle != null) {
                needHideXSpace = callResultBundle.getBoolean("xspace_hide_when_lock", false);
            }

            Logger.d("XSpaceHelper", "getNeedHideXSpaceWhenLock needHide:" + needHideXSpace);
        } catch (Exception e) {
            Logger.dt("XSpaceHelper", "getNeedHideXSpaceWhenLock exception:", e);
        } finally {
            Trace.traceEnd(8L);
        }
        return needHideXSpace;
    }

    /**
     * 获取是否要显示虚空间升级指导
     */
    public static boolean needShowUpgradeGuide(Context context) {
        // The entrance tag "apphide" travels as call extras; openXSpaceUpdateGuide puts the same
        // tag on its intent.
        Bundle extra = new Bundle();
        String guideEntrancePos = "apphide";
        extra.putString("key_upgrade_guide_entrance", guideEntrancePos);
        boolean needShowGuide = false;

        try {
            Bundle callResultBundle = context.getContentResolver().call(
                    Uri.parse("content://com.vivo.xspace.dataprovider"),
                    "method_xspace_check_need_show_upgrade_guide", null, extra);
            if (callResultBundle != null) {
                needShowGuide = callResultBundle.getBoolean("need_show_upgrade_guide", false);
            }
            Logger.d("XSpaceHelper", "getNeedShowUpgradeGuide needShowGuide:" + needShowGuide);
        } catch (Exception e) {
            Logger.dt("XSpaceHelper", "getNeedShowUpgradeGuide exception:", e);
        }

        return needShowGuide;
    }

    /**
     * 从userid和uid构建出pkgUid
     *
     * @param userId 用户userid
     * @param appUid 应用uid
     */
    public static int buildPkgUid(int userId, int appUid) {
        // Keeps appUid modulo 100000 and adds userId times 100000. For example, userId 10 and
        // appUid 10123 give 1000000 + 10123 = 1010123, and userId 0 leaves an appUid below 100000
        // unchanged.
        return userId * 100000 + appUid % 100000;
    }

    /**
     * 为一个应用根据userHandle 获取一个pkgUid.
     *
     * @param packageName 包名
     * @param userHandle  userhandle
     * @return pkg uid
     */
    public static int getPkgUid(String packageName, UserHandleCompat userHandle) {
        if (packageName == null || userHandle == null) {
            return -1;
        }

        // Requires Launcher.getInstance() to be non-null here; the uid lookup uses its application
        // context.
        Context context = Launcher.getInstance().getApplicationContext();
        int appUid = getAppUserId(context, packageName);
        UserHandleCompat cloneUserHandle = CloneAppManager.getInstance().getCloneUserHandle();
        // The handle counts as a clone only when it equals the clone manager's handle; with a null
        // clone handle, every app is computed with the current user's id.
        boolean isClone = cloneUserHandle != null && cloneUserHandle.equals(userHandle);
        int userId;
        if (isClone) {
            userId = CloneAppManager.getInstance().getCloneUserId(context);
        } else {
            // 非分身应用使用当前用户进行计算
            userId = getCurrentUserId();
        }
        Logger.d("XSpaceHelper", "getPkgUid userId:" + userId + ":appUserId:" + appUid + ":packageName:"
                + packageName);
        return buildPkgUid(userId, appUid);
    }

    /**
     * 获取dockbar 滑入移除的灰度  灰度开关
     */
    public static boolean isDockSlideSupport(Context context) {
        // Defaults to true, both when the provider returns no bundle or key and when the call
        // throws.
        boolean isSupport = true;
        try {
            Bundle callResultBundle = context.getContentResolver().call(
                    Uri.parse("content://com.vivo.xspace.dataprovider"), "method_xspace_dock_slide_support",
                    null, null);
            if (callResultBundle != null) {
                isSupport = callResultBundle.getBoolean("xspace_dock_slide_status", true);
            }
            // The answer is persisted only after a call that did not throw; on exception the
            // stored value is left as it was.
            SpProxy.setXspaceSlidingSupport(isSupport);
            Logger.d("XSpaceHelper", "isDockSlideSupport :" + isSupport);
        } catch (Exception e) {
            Logger.dt("XSpaceHelper", "isDockSlideSupport exception:", e);
            isSupport = true;
        }
        return isSupport;
    }

    /**
     * 判断虚空间应用的MetaData是否支持空类名
     *
     * @return isSupport true:支持
     */
    public static boolean isMetaDataSupport() {
        // Reads a boolean from the application metadata of a fixed package; a missing package or
        // any failure during the lookup leaves false.
        PackageManager pm = SystemServices.getPackageManager();
        boolean isSupport = false;
        try {
            ApplicationInfo info = pm.getApplicationInfo("com.vivo.xspace",
                    PackageManager.GET_META_DATA);

            if (null != info) {
                isSupport = info.metaData.getBoolean("vivo.xspace.support.null.classname");
            }
        } catch (Exception e) {
            Logger.et("XSpaceHelper", "get mate date error: ", e);
        }
        // The isLoggable guard avoids building the message string when logging is off.
        if (Logger.isLoggable) {
            Logger.d("XSpaceHelper", "meteData,vivo.xspace.support.null.classname,isSupport = "
                    + isSupport);
        }
        return isSupport;
    }

    /**
     * 验证是否开启过虚空间
     */
    public static boolean isXSpaceOpened(Context context) {
        Logger.di("XSpaceHelper", "isXSpaceOpenedSync context:" + context);
        Trace.traceBegin(8L, "XSpaceOpenedSync");
        int isOpendCount = 0;
        // A stored positive answer skips the provider call. A stored false still falls through to
        // the query, so only true works as a cache. The trace section is ended here because this
        // return comes before the try whose finally would end it.
        if (SpProxy.isXspaceOpendState()) {
            Logger.d("XSpaceHelper", "is XSpaceOpened");
            Trace.traceEnd(8L);
            return true;
        }
        try {
            Bundle callResultBundle = context.getContentResolver().call(
                    Uri.parse("content://com.vivo.xspace.dataprovider"), "method_xspace_func_enable",
                    null, null);
            if (callResultBundle != null) {
                // The provider returns a count, and any value above zero means opened: 0 gives
                // false and 2 gives true. Both the in-memory flag on XSpaceManager and the stored
                // preference are updated; an exception skips both updates and returns false.
                isOpendCount = callResultBundle.getInt("xspace_state_func_enable", 0);
            }
            Logger.d("XSpaceHelper", "isXSpaceOpened :" + isOpendCount);
            XSpaceManager.getInstance().setXSpaceOpenedFlag(isOpendCount > 0);
            SpProxy.setXspaceOpendState(isOpendCount > 0);
        } catch (Exception e) {
            Logger.dt("XSpaceHelper", "isXSpaceOpened exception:", e);
        } finally {
            Trace.traceEnd(8L);
        }
        return isOpendCount > 0;
    }

    /**
     * 获取虚空间是否支持灰度
     */
    public static boolean isXSpaceSupport(Context context) {
        // Unlike isDockSlideSupport, a missing answer or a failure defaults to false here, and
        // nothing is persisted.
        boolean isSupport = false;
        try {
            Bundle callResultBundle = context.getContentResolver().call(
                    Uri.parse("content://com.vivo.xspace.dataprovider"),
                    "method_xspace_func_support", null, null);
            if (callResultBundle != null) {
                isSupport = callResultBundle.getBoolean("xspace_state_func_support", false);
            }
            Logger.d("XSpaceHelper", "isXSpaceSupport isSupport:" + isSupport);
        } catch (Exception e) {
            Logger.dt("XSpaceHelper", "isXSpaceSupport exception:", e);
        }
        return isSupport;
    }

    /**
     * 通知虚空间关闭相关进程
     */
    public static void killFenvaTecProcesses() {
        try {
            final ContentResolver contentResolver = LauncherApplication.getInstance().getContentResolver();
            // Sends a change notification on a path under the provider's authority instead of a
            // call, so nothing comes back, and success only means the notification was issued.
            contentResolver.notifyChange(Uri.parse("content://com.vivo.xspace.dataprovider/key_close_xspace_processes"), null);
            Logger.d("XSpaceHelper", "killFenvaTecProcesses success");
        } catch (Exception e) {
            Logger.et("XSpaceHelper", "killFenvaTecProcesses error: ", e);
        }
    }

    /**
     * 移动应用到虚空间
     */
    public static boolean moveToXSpace(Activity context, int pkgUid) {
        boolean isSupport = false;
        try {
            // No task flags are added because the intent is started from an Activity context.
            Intent intent = new Intent();
            intent.setAction("com.vivo.xspace.action.VERIFY_PAGE");
            intent.setPackage("com.vivo.xspace");
            intent.putExtra("from_source", "2");
            intent.putExtra("hide_uid", pkgUid);
            context.startActivity(intent);
            isSupport = true;
            Logger.d("XSpaceHelper", "moveToXSpace :pkgUid:" + pkgUid);
        } catch (Exception e) {
            Logger.dt("XSpaceHelper", "moveToXSpace exception:", e);
        }
        return isSupport;
    }

    /**
     * 打开虚空间升级指导
     */
    public static boolean openXSpaceUpdateGuide(Context context) {
        boolean isSupport = false;
        try {
            Intent intent = new Intent();
            // NEW_TASK is needed because the method accepts any Context, and Android refuses to
            // start an activity from a non-Activity context without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction("com.vivo.xspace.action.VERIFY_PAGE");
            intent.setPackage("com.vivo.xspace");
            intent.putExtra("from_source", "2");
            intent.putExtra("upgrade_guide_entrance", "apphide");
            context.startActivity(intent);
            isSupport = true;
            Logger.d("XSpaceHelper", "openXSpaceUpdateGuide :" + isSupport);
        } catch (Exception e) {
            Logger.dt("XSpaceHelper", "openXSpaceUpdateGuide exception:", e);
        }
        return isSupport;
    }

    /**
     * 通知虚空间移除
     */
    public static void removeXSpace(Context context) {
        // The bundle returned by the provider is ignored; success is logged whenever the call does
        // not throw.
        try {
            context.getContentResolver()
                    .call(Uri.parse("content://com.vivo.xspace.dataprovider"),
                            "method_dock_slide_to_remove_xspace", null, null);
            Logger.d("XSpaceHelper", "remove xsapce success:");
        } catch (Exception e) {
            Logger.dt("XSpaceHelper", "remove xsapce exception:", e);
        }
    }

    /**
     * dockbar 点击验证虚空间
     *
     * @param context    上下文
     * @param inLauncher 是否在lancher dock滑动
     */
    public static boolean verifyXSpace(Launcher context, boolean inLauncher, int requestCode) {
        boolean isSupport = false;
        try {
            Intent intent = new Intent();
            intent.setAction("com.vivo.xspace.action.VERIFY_PAGE");
            intent.setPackage("com.vivo.xspace");
            if (!SolnoVexUtils.isAppInstalled("com.vivo.xspace")) {
                return false;
            }
            intent.putExtra("from_source", "2");
            intent.putExtra("dock_handle", inLauncher);
            // The icon rect and radius are attached only on the hotseat path (inLauncher false),
            // the same animation extras that enterXSpace sends.
            if (!inLauncher && Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
                Rect rect = Launcher.getInstance().getHotseat().getXSpaceIconRect();
                if (rect != null) {
                    intent.putExtra("from_rect", rect);
                    intent.putExtra("from_radius", (float) LauncherConfig.getInstance().getIconRadius());
                }
            }

            // Inside the launcher the page is started without a result; otherwise
            // startActivityForResult passes requestCode so the verification result returns to the
            // Launcher activity.
            if (inLauncher) {
                context.startActivity(intent);
            } else {
                context.startActivityForResult(intent, requestCode);
            }
            isSupport = true;
            Logger.d("XSpaceHelper", "verifyXSpace enter option success:");
        } catch (Exception e) {
            Logger.dt("XSpaceHelper", "verifyXSpace exception:", e);
        }
        return isSupport;
    }
}
