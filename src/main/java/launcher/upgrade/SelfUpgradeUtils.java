/*
 * Drives a self-upgrade cycle through an upgrade client library. The helpers decide when a check,
 * a download or an install may run, start it, and schedule broadcast alarms to try again later.
 * The persisted state is a single SelfUpgradeInfo record stored as JSON through SpProxy. The
 * methods that change it load it with getSelfUpgradeInfo, modify fields, and write it back with
 * saveSelfUpgradeInfo. setApkStatus counts download attempts; checkDownloadCondition reads that
 * count to block downloads after ten attempts unless the last one is more than a week old. Every
 * alarm uses request code 100 with a different action, so each action has at most one pending
 * alarm, and cancelAlarm rebuilds the same PendingIntent to cancel it.
 */
package launcher.upgrade;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.upgradeopen.SelfUpgradeInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vivo.upgrade.library.VivoUpgradeClient;
import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.data.AppUpgradeInfo;

import java.lang.reflect.Method;
import java.util.Calendar;

import app.util3.SpProxy;
import log2.Logger;
import sysutil.SystemServices;

public class SelfUpgradeUtils {
    /**
     * Statuses 3, 6, 7 and 8 call for a retry; every other value, including 0, does not.
     */
    public static boolean isRetryStatus(int i) {
        return i == 6 || i == 7 || i == 3 || i == 8;
    }

    public static long millisUntil2am() {
        Calendar instance = Calendar.getInstance();
        // Field 11 is Calendar.HOUR_OF_DAY. Only the hour changes, so the current minutes and
        // seconds stay in the target time.
        instance.set(11, 2);
        long timeInMillis = instance.getTimeInMillis() - System.currentTimeMillis();
        // A negative gap means 2 a.m. has already passed today, so one day is added. For example,
        // at 14:20 the target 02:20 is 12 h in the past, and -43,200,000 + 86,400,000 gives 12 h;
        // at 01:20 the result is 1 h.
        return timeInMillis < 0 ? (timeInMillis + 86400000) : timeInMillis;
    }

    public static void setRetryAlarm(Context context, String action, int times) {
        Logger.info2("Launcher.SelfUpgradeUtils", "Alarm times: " + times);
        int retryTimeMills;
        long retryTime;
        // The attempt number picks the delay: 2 gives 10 min, 3 gives 30 min, and any other value
        // gives 5 min. For example, times 3 gives 30 * 60 * 1000 = 1,800,000 ms.
        if (times == 2) {
            retryTimeMills = 10; // 600 s, 10 minutes
        } else if (times == 3) {
            retryTimeMills = 30; // 1800 s, 30 minutes
        } else {
            retryTimeMills = 5; // 300 s, 5 minutes
        }

        retryTime = retryTimeMills * 60 * 1000L;

        AlarmManager alarmManager = SystemServices.getAlarmManager();
        Intent intent = new Intent(action);
        // The attempt number travels with the broadcast under "checkTimes", the same string held
        // by SelfUpgradeConstants.value. Extras do not affect PendingIntent matching, so cancel
        // still finds an earlier alarm.
        intent.putExtra("checkTimes", times);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                100, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(alarmIntent);
        // ELAPSED_REALTIME counts time since boot, so wall-clock changes do not move the retry,
        // and the alarm does not wake the device.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                + retryTime, alarmIntent);
    }

    public static void setNightSilentInstallAlarm(Context context) {
        long triggerTime;
        // Between 02:00 and 04:59 the install check is retried in 30 minutes; otherwise it waits
        // until the next 2 a.m. at the current minute.
        if (isNightTime()) {
            triggerTime = 30 * 60 * 1000L; // 30 minutes later;
        } else {
            triggerTime = millisUntil2am();
        }
        triggerTime += System.currentTimeMillis();
        String action = "com.evmerel.updater.selfupgrade_install_check";
        Intent intent = new Intent(action);
        PendingIntent intentPI = PendingIntent.getBroadcast(context, 100, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = SystemServices.getAlarmManager();
        am.cancel(intentPI);
        // RTC uses wall-clock time, which is why the current time was added to the delay above.
        am.set(AlarmManager.RTC, triggerTime, intentPI);
        Logger.debug("Launcher.SelfUpgradeUtils", "setNightSlientInstallAlarm,triggerTime = "
                + triggerTime);
    }

    public static void saveInfoAndSetStatus(Context context,
            AppUpgradeInfo appInfo, int status) {
        saveNewUpgradeInfo(context, appInfo);
        // A status of zero or less leaves the status exactly as saveNewUpgradeInfo stored it.
        if (status > 0) {
            setApkStatus(context, status);
        }
    }

    public static boolean shouldSelfCheck(Context context) {
        long lastSelfCheckTime = SpProxy.getLastSelfCheckTime(0L);
        long now = System.currentTimeMillis();
        Logger.debug("Launcher.SelfUpgradeUtils", "lastSelfCheckTime: " + lastSelfCheckTime
                + ", currentTime: " + now);
        // More than 24 h must have passed since the last check; abs means a clock moved back by
        // more than a day also passes. With no stored time, the default 0 makes the gap huge. The
        // check must also fall outside the blocked minutes of cannotRequestInBackground. This
        // method only reads the last check time and never updates it.
        return Math.abs(now - lastSelfCheckTime) > 24 * 60 * 60 * 1000L && !cannotRequestInBackground();
    }

    public static boolean checkInstallCondition(Context context) {
        boolean isSdcardMounted = CommonUtils.checkSdcardMounted(context);
        // Any positive free size counts as enough; the APK size is not compared.
        boolean isStorageEnough = CommonUtils.getSdcardAvailableSize() > 0;
        boolean isScreenOff = CommonUtils.isScreenOff(context);
        boolean isLauncherOnTop = CommonUtils.isActivityTop(Launcher.class);
        Logger.info2("Launcher.SelfUpgradeUtils", "checkInstallCondition "
                + " -> isSdcardMounted:" + isSdcardMounted + ", isScreenOff: " + isScreenOff
                + ", isStorageEnough:" + isStorageEnough + ",isLauncherTop:" + isLauncherOnTop);
        // All four must hold, so a silent install happens only with the screen off and the
        // Launcher activity on top.
        return isSdcardMounted && isStorageEnough && isScreenOff && isLauncherOnTop;
    }

    public static boolean isLowPowerMode(Context context) {
        if (context == null) {
            return false;
        }
        // Outside the "vos" OS the "power_save_type" system setting decides: only the value 2
        // counts as low power, a missing setting defaults to 1 and gives false, and a read error
        // also gives false.
        if (!isVosSystem()) {
            try {
                return Settings.System.getInt(context.getContentResolver(), "power_save_type", 1) == 2;
            } catch (Exception e) {
                Logger.errorWithThrowable("Launcher.SelfUpgradeUtils", "checkLowPowerMode : ", e);
                return false;
            }
        }
        PowerManager powerManager = SystemServices.getPowerManager();
        if (powerManager != null) {
            // On the "vos" OS the platform power-save flag is used instead.
            return powerManager.isPowerSaveMode();
        }
        return false;
    }

    public static boolean isNetConditionSatisfied(Context context, int netType) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // Only an active network in the CONNECTED state can pass; no active network gives
            // false.
            if (activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                int type = activeNetworkInfo.getType();
                // 1: wifi only, 2: mobile only, 3: any connected network
                if (netType == 1) {
                    return type == ConnectivityManager.TYPE_WIFI;
                }
                if (netType == 2) {
                    return type == ConnectivityManager.TYPE_MOBILE;
                }
                // netType 3 accepts any connected network type, and any netType other than 1, 2 or
                // 3 gives false.
                return netType == 3;
            }
        } catch (Exception e) {
        }
        // Exceptions, such as a missing connectivity service, are swallowed and also reach this
        // false.
        return false;
    }

    public static boolean checkDownloadCondition(Context context, int netType, boolean isResume, boolean is4G) {
        long freeSpace = CommonUtils.getSdcardAvailableSize();
        boolean isStroageEnough = freeSpace > 0;
        // With is4G set, only free storage is checked; the network, mount and battery tests and
        // the stored record are all skipped.
        if (is4G) {
            return isStroageEnough;
        } else {
            boolean isNetSatisfied = isNetConditionSatisfied(context, netType);
            boolean isSdcardMounted = CommonUtils.checkSdcardMounted(context);
            boolean isConformToBatteryRule = CommonUtils.isBatterySufficient(context, 30);
            boolean isScreenOff = CommonUtils.isScreenOff(context);
            Logger.info2("Launcher.SelfUpgradeUtils", "checkDownloadCondition -> isNetSatisfied: "
                    + isNetSatisfied + " ,isSdcardMounted: " + isSdcardMounted + " ,isStroageEnough: "
                    + isStroageEnough + " ,isConformToBatteryRule: " + isConformToBatteryRule
                    + " ,isScreenOff: " + isScreenOff + " ,isResumeDownload: " + isResume);

            // All four device conditions must hold before the stored record is consulted.
            if (isNetSatisfied && isSdcardMounted && isStroageEnough && isConformToBatteryRule) {
                SelfUpgradeInfo preInfo = getSelfUpgradeInfo(context);
                long currentTime = System.currentTimeMillis();
                if (preInfo != null) {
                    int status = preInfo.getApkStatus();
                    int dltimes = preInfo.getDlTimes();
                    long lastDlTime = preInfo.getLastDlTime();
                    // Ten or more attempts block the download unless the last attempt is over
                    // seven days old, in which case the counters are reset and the download
                    // allowed. The status must also be 100, 201 or 202. For example, dlTimes 10
                    // with the last attempt 8 days ago passes and dlTimes drops to 0, while 3 days
                    // ago it fails.
                    boolean isAlarmCloseLogicNoShellCallOnExceedWeek = dltimes >= 10;
                    boolean isAlarmCloseIntervalSevenDays = currentTime - lastDlTime > 7 * 24 * 60 * 60 * 1000L;
                    Logger.info2("Launcher.SelfUpgradeUtils", "status: " + status + " , dlTimes: "
                            + dltimes + ", lastDlTime: " + lastDlTime);
                    if ((!isAlarmCloseLogicNoShellCallOnExceedWeek || isAlarmCloseIntervalSevenDays)
                            && (status == 100
                                    || status == 202 || status == 201)) {
                        if (isAlarmCloseIntervalSevenDays) {
                            resetDownloadRecord(context);
                        }
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // Without a stored record, no download is allowed.
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    public static void saveNewUpgradeInfo(Context context, AppUpgradeInfo appInfo) {
        SelfUpgradeInfo preInfo = getSelfUpgradeInfo(context);
        // When the version code differs from the stored one, the new record carries over none of
        // the previous status, attempt or notification fields.
        SelfUpgradeInfo nextInfo = new SelfUpgradeInfo(appInfo.getLevel(),
                appInfo.getNewVerCode(), appInfo.getNewVerName(), appInfo.getApkSize());

        // keep the download and notify records when the version is unchanged
        if (preInfo != null && preInfo.getNewVerCode() == nextInfo.getNewVerCode()) {
            nextInfo.setDlTimes(preInfo.getDlTimes());
            nextInfo.setApkStatus(preInfo.getApkStatus());
            nextInfo.setLastDlTime(preInfo.getLastDlTime());
            nextInfo.setNotifyCount(preInfo.getNotifyCount());
            nextInfo.setLastNotifyTime(preInfo.getLastNotifyTime());
        }

        saveSelfUpgradeInfo(context, nextInfo);
        Logger.info2("Launcher.SelfUpgradeUtils", "Self upgrade info: " + nextInfo.toString());
    }

    public static SelfUpgradeInfo getSelfUpgradeInfo(Context context) {
        // The empty default means nothing has been saved yet; unparsable JSON is logged and, like
        // the empty case, gives null.
        String json = SpProxy.getSelfUpgradeInfoJson("");
        Logger.debug("Launcher.SelfUpgradeUtils", "getApkInfo,info = " + json);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, SelfUpgradeInfo.class);
            } catch (Exception e) {
                Logger.warnWithThrowable("Launcher.SelfUpgradeUtils", "getApkInfo,exception msg = ", e);
                return null;
            }
        }
        return null;
    }

    public static void saveSelfUpgradeInfo(Context context, SelfUpgradeInfo info) {
        if (info == null) {
            return;
        }
        try {
            GsonBuilder builder = new GsonBuilder();
            // serializeNulls keeps null fields in the stored JSON, and disableHtmlEscaping writes
            // characters such as < and = literally instead of as escapes.
            builder.serializeNulls();
            builder.disableHtmlEscaping();
            SpProxy.setSelfUpgradeInfoJson(builder.create().toJson(info, SelfUpgradeInfo.class));
        } catch (Exception e) {
            Logger.errorWithThrowable("Launcher.SelfUpgradeUtils", "save SelfUpgradeInfo", e);
        }
    }

    public static boolean isVosSystem() {
        try {
            // The OS name comes from a system class looked up by name. Where that class or method
            // is absent, the exception is logged at info level and false is returned.
            Class<?> clazz = Class.forName("android.os.FtBuild");
            Method method = clazz.getMethod("getOsName");
            return ("vos".equals(method.invoke(null)));
        } catch (Exception e) {
            Logger.infoWithThrowable("Launcher.SelfUpgradeUtils", "isVos() ", e);
        }
        return false;
    }

    public static void updateLevel(Context context, AppUpgradeInfo appInfo) {
        SelfUpgradeInfo preInfo = getSelfUpgradeInfo(context);
        // Writes only when both records exist and the level actually changed.
        if (preInfo != null && appInfo != null && preInfo.getLevel() != appInfo.getLevel()) {
            preInfo.setLevel(appInfo.getLevel());
            saveSelfUpgradeInfo(context, preInfo);
        }
    }

    public static void setApkStatus(Context context, int status) {
        SelfUpgradeInfo preInfo = getSelfUpgradeInfo(context);
        // A missing record or an unchanged status returns without writing, so repeated calls with
        // the same status never increase the attempt count.
        if (preInfo == null || status == preInfo.getApkStatus()) {
            return;
        }
        int preStatus = preInfo.getApkStatus();
        Logger.debug("Launcher.SelfUpgradeUtils", "preInfo: " + preInfo.toString());
        // count a new download attempt when a download starts
        if (status == 201
                && (preStatus == 100 || preStatus == 202)) {
            // Only a move to 201 from 100 or 202 counts as an attempt. For example, 100 to 201
            // makes dlTimes 1 and stamps lastDlTime, and a later 201 to 202 to 201 makes it 2.
            preInfo.setDlTimes(preInfo.getDlTimes() + 1);
            preInfo.setLastDlTime(System.currentTimeMillis());
        }
        preInfo.setApkStatus(status);
        saveSelfUpgradeInfo(context, preInfo);
    }

    public static void updateInfoAfterNotify(Context context) {
        SelfUpgradeInfo preInfo = getSelfUpgradeInfo(context);
        if (preInfo == null) {
            Logger.warn("Launcher.SelfUpgradeUtils", "updateSelfUpgradeAppInfoBeacuseNotify,but preInfo ==null");
            return;
        }

        // Each notification raises the count by one and stamps the time; the status and download
        // fields are left unchanged.
        int count = preInfo.getNotifyCount();
        count++;
        preInfo.setNotifyCount(count);
        long lastNotifyTime = System.currentTimeMillis();
        preInfo.setLastNotifyTime(lastNotifyTime);
        Logger.debug("Launcher.SelfUpgradeUtils",
                "updateSelfUpgradeAppInfoBeacuseNotify, preInfo.getNewVername() = "
                + preInfo.getNewVername() + ";preInfo.getNewVerCode() = " + preInfo.getNewVerCode()
                + "count = " + count + ";lastNotifyTime = " + lastNotifyTime);
        saveSelfUpgradeInfo(context, preInfo);
    }

    public static void resetDownloadRecord(Context context) {
        SelfUpgradeInfo preInfo = getSelfUpgradeInfo(context);
        if (preInfo != null) {
            // Zeroing both fields lets checkDownloadCondition allow downloads again. With no
            // record, preInfo is null and saveSelfUpgradeInfo simply returns.
            preInfo.setLastDlTime(0);
            preInfo.setDlTimes(0);
        }
        saveSelfUpgradeInfo(context, preInfo);
    }

    public static boolean isNightTime() {
        int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // True from 02:00 through 04:59 local time.
        return nowHour >= 2 && nowHour < 5;
    }

    public static void cancelAlarm(Context context, String action) {
        // The intent must use the same action and request code 100 as the scheduling methods;
        // otherwise the PendingIntent would not match and the alarm would stay.
        PendingIntent alarmIntentPI = PendingIntent.getBroadcast(context, 100,
                new Intent(action), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        SystemServices.getAlarmManager().cancel(alarmIntentPI);
    }

    public static boolean cannotRequestInBackground() {
        // Background requests are refused in the first ten minutes of these hours: 00:00–00:09,
        // 04:00–04:09, 05:00–05:09, 06:00–06:09 and 07:00–07:09. For example, 05:07 is blocked and
        // 05:10 is not.
        final int[] cannotRequestTimeRange = new int[]{0, 4, 5, 6, 7};

        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);
        boolean isCannotCheckInBgTimerRange = false;
        for (int tmp : cannotRequestTimeRange) {
            if (nowHour == tmp && nowMinute < 10) {
                isCannotCheckInBgTimerRange = true;
                break;
            }
        }
        Logger.debug("Launcher.SelfUpgradeUtils", "cannotRequestInBackground nowHour: "
                + nowHour + ", nowMinute: " + nowMinute + ", cannotRequest:"
                + isCannotCheckInBgTimerRange);
        return isCannotCheckInBgTimerRange;
    }

    public static void cancelAllAlarms(Context context) {
        // Clears the stored self-upgrade state and then cancels both the download retry alarm and
        // the install check alarm.
        SpProxy.resetSelfUpgrade();
        cancelAlarm(context, "com.evmerel.updater.selfupgrade_download_check");
        cancelAlarm(context, "com.evmerel.updater.selfupgrade_install_check");
    }

    public static void tryDownload(
            Context context, AppUpgradeInfo appInfo, OnDownloadListener downloadListener) {
        // With no info, level 1 is used; it is not a force level, so the download requires Wi-Fi.
        int netType = getDownloadNetType(appInfo == null ? 1 : appInfo.getLevel());
        boolean satisfyRequirement = isNetConditionSatisfied(context, netType);
        Logger.info2("Launcher.SelfUpgradeUtils", "isNetConditionSatisfied: " + satisfyRequirement);

        if (satisfyRequirement) {
            downloadApk(context, netType, downloadListener, false);
        } else {
            // If the network does not fit, any download running in the client is cancelled rather
            // than left going.
            VivoUpgradeClient.cancelDownload();
        }
    }

    public static int getDownloadNetType(int level) {
        // Levels 3 and 8 allow any connected network (3); every other level requires Wi-Fi (1).
        return isForceLevel(level) ? 3 : 1;
    }

    public static boolean isForceLevel(final int level) {
        return level == 3
                || level == 8;
    }

    public static void resumeDownload(Context context, int netType,
                               OnDownloadListener onDownloadListener, boolean isResume) {
        doDownload(context, netType, onDownloadListener, isResume,
                false, SelfUpgradeConstants.DOWNLOAD_RESUME_SELF_UPGRADE_APK_APP);
    }

    public static void downloadApk(Context context, int netType,
                            OnDownloadListener onDownloadListener, boolean isResume) {
        doDownload(context, netType, onDownloadListener, isResume,
                false, SelfUpgradeConstants.DOWNLOAD_SELF_UPGRADE_APK_APP);
    }

    public static void doDownload(Context context, int netType,
                            OnDownloadListener onDownloadListener, boolean isResume, boolean is4G, int opt) {
        // The resume option skips every condition check, always starts the download with true
        // passed to the client, and marks status 201.
        if (opt == SelfUpgradeConstants.DOWNLOAD_RESUME_SELF_UPGRADE_APK_APP) {
            cancelAlarm(context, "com.evmerel.updater.selfupgrade_download_check");
            Logger.info2("Launcher.SelfUpgradeUtils", "start download or resume download now " + opt);
            VivoUpgradeClient.downloadApk(onDownloadListener, true);
            setApkStatus(context, 201);
        } else {
            // Otherwise the download starts only when checkDownloadCondition passes. If it fails,
            // a 5-minute retry alarm (times 1) is set, but only when isResume is true.
            if (checkDownloadCondition(context, netType, is4G, false)) {
                cancelAlarm(context, "com.evmerel.updater.selfupgrade_download_check");
                Logger.info2("Launcher.SelfUpgradeUtils", "start download or resume download now " + opt);
                VivoUpgradeClient.downloadApk(onDownloadListener, false);
                // Setting 201 after the start records a download attempt when the previous status
                // was 100 or 202.
                setApkStatus(context, 201);
            } else {
                if (isResume) {
                    setRetryAlarm(context, "com.evmerel.updater.selfupgrade_download_check", 1);
                }
            }
        }
    }

    public static void installSelfUpgrade(Context context, OnInstallListener installListener,
                                              int opt, boolean needSetAlarm) {
        installSelf(context, opt, installListener, needSetAlarm);
    }

    public static void installSelf(Context context, int opt,
                                    OnInstallListener installListener, boolean needSetAlarm) {
        // A silent install needs both night hours and checkInstallCondition; otherwise the install
        // check is rescheduled when needSetAlarm is set. The by-user option installs at once
        // without any conditions, and any other opt value does nothing.
        if (opt == SelfUpgradeConstants.INSTALL_SELF_UPGRADE_APK_APP) {
            if (isNightTime() && checkInstallCondition(context)) {
                Logger.info2("Launcher.SelfUpgradeUtils", "installSelf now,"
                        + "INSTALL_SILENT_DEFAULT...");
                cancelAlarm(context, "com.evmerel.updater.selfupgrade_install_check");
                SpProxy.setSilentInstallFlag(1);
                VivoUpgradeClient.installSilent(installListener);
                // Both install paths end by storing status 301, after cancelling the pending
                // install check alarm.
                setApkStatus(context, 301);
            } else {
                if (needSetAlarm) {
                    setNightSilentInstallAlarm(context);
                }
            }
        } else if (opt == SelfUpgradeConstants.INSTALL_BY_USER_SELF_UPGRADE_APK_APP) {
            Logger.info2("Launcher.SelfUpgradeUtils", "installSelf now,INSTALL_BY_USER");
            cancelAlarm(context, "com.evmerel.updater.selfupgrade_install_check");
            VivoUpgradeClient.installApk(installListener);
            setApkStatus(context, 301);
        }
    }

    /**
     * Option codes read by doDownload and installSelf: 105 is the checked download, 106 the
     * unconditional one, 101 the silent install and 102 the by-user install.
     */
    public static class SelfUpgradeConstants {

        /**
         * install self upgrade apk by default silent.
         */
        public static final int INSTALL_SELF_UPGRADE_APK_APP = 101;
        /**
         * install self upgrade apk by user.
         */
        public static final int INSTALL_BY_USER_SELF_UPGRADE_APK_APP = 102;
        /**
         * download or resume download self upgrade apk.
         */
        public static final int DOWNLOAD_RESUME_SELF_UPGRADE_APK_APP = 106;
        /**
         * download self upgrade apk.
         */
        public static final int DOWNLOAD_SELF_UPGRADE_APK_APP = 105;

        /**
         * Holds the same extra key that setRetryAlarm writes; unlike the option codes, it is a
         * non-final static field.
         */
        public static String value = "checkTimes";
    }
}
