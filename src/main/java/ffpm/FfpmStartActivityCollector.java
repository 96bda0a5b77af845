/*
 * Detects launches that did not open the app the user tapped. A tap stores the item and a
 * timestamp in static fields. When the system later reports which package and class it started,
 * sendStartActivityFailFFPM compares them on a background executor and, on a mismatch within 300
 * ms of the tap, reports subtype "10015_4" through FFPMCollectManager. A report happens only if
 * setClickedItemInfo ran before sendStartActivityFailFFPM, and each send clears the stored tap.
 */
package ffpm;

import android.content.ComponentName;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.evmerel.launcher2.data.info.ItemInfo2;

import app.uninstall2.AppExecutors;
import app.util3.LauncherUtilities;
import ffpm.event.FfpmEventBuilder;
import launcher.ffpm.FFPMCollectManager;
import launcher.ffpm.FFPMCollectUtils;
import log2.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FfpmStartActivityCollector implements Collector {
    /**
     * Taps on items from these packages are never stored, so launches from them are never
     * compared.
     */
    public static final List<String> whiteListPackages = Arrays.asList(
            "com.vivo.demovideo.store",
            "com.webtool.browser"
    );

    public String eventCode = "10015_4";

    /**
     * Written by setClickedItemInfo, then read and cleared by sendStartActivityFailFFPM; null
     * means no pending tap.
     */
    public static ItemInfo2 clickedItemInfo = null;
    /**
     * Measured with SystemClock.elapsedRealtime, so wall-clock changes do not affect it; it is
     * updated only when a tap is actually stored.
     */
    public static long clickedTimeMillis = 0;

    public FfpmStartActivityCollector() {

    }

    public static boolean isPackageInWhiteList(String packageName) {
        if (whiteListPackages.contains(packageName)) {
            Logger.debug("Launcher.StartActivityFailFFPMCollector", "checkPackageInWhiteList packageName:" + packageName);
            return true;
        }
        return false;
    }

    public static void setClickedItemInfo(ItemInfo2 info) {
        // Cleared first so that a null item, a null component or a listed package all leave no
        // pending tap.
        clickedItemInfo = null;
        if (info != null) {
            ComponentName componentName = info.getComponent2();
            if (componentName != null) {
                if (!isPackageInWhiteList(componentName.getPackageName())) {
                    clickedItemInfo = info;
                }
            } else {
                Logger.debug("Launcher.StartActivityFailFFPMCollector", "setClickedItemInfo clickLauncherItemInfo componentName is null.");
            }
        }

        // The timestamp stays unchanged when nothing is stored; the send path skips a null item,
        // so an old value is not used for a report.
        if (clickedItemInfo != null) {
            clickedTimeMillis = SystemClock.elapsedRealtime();
        }
    }

    public static void sendStartActivityFailFFPM(final Pair<String[], Boolean> systemReturnInfo) {
        // Both values are captured on the calling thread before the executor runs, so clearing
        // clickedItemInfo afterwards does not affect this report.
        final ItemInfo2 clickLauncherItemInfo = clickedItemInfo;
        final long clickedStartActivityTimeDifference = SystemClock.elapsedRealtime() - clickedTimeMillis;
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // Only logs when there is no tap, no system info, or the launch came 300 ms or
                // more after the tap; for example, a tap at 10000 ms and a call at 10250 ms gives
                // 250 and goes on, while a call at 10300 ms gives 300 and only logs.
                if (clickLauncherItemInfo == null || systemReturnInfo == null || clickedStartActivityTimeDifference >= 300) {
                    if (systemReturnInfo != null) {
                        Logger.debug("Launcher.StartActivityFailFFPMCollector", "sendStartActivityFailFFPM clickLauncherItemInfo:" + clickLauncherItemInfo
                            + ", systemReturnAppPackageName:" + systemReturnInfo.first[0] + ", systemReturnAppClassName:" + systemReturnInfo.first[1]
                            + ", systemReturnAppCloneApp:" + systemReturnInfo.second
                            + ", clickedStartActivityTimeDifference:" + clickedStartActivityTimeDifference);
                    } else {
                        Logger.debug("Launcher.StartActivityFailFFPMCollector", "sendStartActivityFailFFPM clickLauncherItemInfo:" + clickLauncherItemInfo
                            + ", systemReturnAppInfo is null."
                            + ", clickedStartActivityTimeDifference:" + clickedStartActivityTimeDifference);
                    }
                } else {
                    ComponentName clickLauncherItemComponent = clickLauncherItemInfo.getComponent2();
                    if (clickLauncherItemComponent != null) {
                        boolean isAppInSmallWindow = LauncherUtilities.isAppInSmallWindow(clickLauncherItemComponent.getPackageName());
                        boolean isGroupFolder = clickLauncherItemInfo.isShortcutFolder();
                        // systemReturnInfo.first must hold the package name at index 0 and the
                        // class name at index 1.
                        boolean isSameApp = TextUtils.equals(systemReturnInfo.first[0], clickLauncherItemComponent.getPackageName());
                        boolean isDifferentCloneApp = false;
                        // A null clone flag from the system counts as matching; otherwise the
                        // Boolean is unboxed and compared with the item's isAppGroup.
                        if (systemReturnInfo.second != null && systemReturnInfo.second != clickLauncherItemInfo.isAppGroup()) {
                            isDifferentCloneApp = true;
                        }
                        // Apps in a small window and shortcut folders are never reported;
                        // otherwise a different package, or the same package with a different
                        // clone flag, is reported.
                        if (isAppInSmallWindow || isGroupFolder || (isSameApp && !isDifferentCloneApp)) {
                            Logger.debugDisabled("Launcher.StartActivityFailFFPMCollector", "sendStartActivityFailFFPM clickLauncherItemInfo:" + clickLauncherItemInfo
                                + ", systemReturnAppPackageName:" + systemReturnInfo.first[0] + ", systemReturnAppClassName:" + systemReturnInfo.first[1]
                                + ", systemReturnAppCloneApp:" + systemReturnInfo.second
                                + ", clickedStartActivityTimeDifference:" + clickedStartActivityTimeDifference
                                + ", isAppCurrentSmallWindow:" + isAppInSmallWindow);
                        } else {
                            // Key 1 holds the item as JSON, key 2 the system's package, class and
                            // clone flag, and key 3 the elapsed milliseconds.
                            Map<Integer, String> extras = new HashMap<Integer, String>();
                            String clickLauncherItemInfoStr = FFPMCollectUtils.toJson(clickLauncherItemInfo);
                            extras.put(1, clickLauncherItemInfoStr);
                            String systemReturnAppInfoStr = "system_return_app_package_name:"
                                + systemReturnInfo.first[0]
                                + ", system_return_app_class_name:" + systemReturnInfo.first[1]
                                + ", system_return_app_clone:" + systemReturnInfo.second;
                            extras.put(2, systemReturnAppInfoStr);
                            String startActivityTimeDifference = "clickedStartActivityTimeDifference:" + clickedStartActivityTimeDifference;
                            extras.put(3, startActivityTimeDifference);
                            Logger.debug("Launcher.StartActivityFailFFPMCollector", "sendStartActivityFailFFPM clickLauncherItemInfoStr:" + clickLauncherItemInfoStr
                                + ", systemReturnAppInfoStr:" + systemReturnAppInfoStr
                                + ", clickedStartActivityTimeDifference:" + clickedStartActivityTimeDifference);
                            FFPMCollectManager.getInstance().collectBySubType("10015_4", 5, extras);
                        }
                    } else {
                        Logger.debug("Launcher.StartActivityFailFFPMCollector", "sendStartActivityFailFFPM clickLauncherItemInfo componentName is null.");
                    }
                }
            }
        });

        // 无论是否可以上报成功，都需要清空当前点击事项
        clickedItemInfo = null;
    }

    @Override
    public FfpmEventBuilder buildRecord() {
        FfpmEventBuilder record = new FfpmEventBuilder(10015,
                FFPMCollectManager.appVersion, 2,
                1);
        record.setSubType(eventCode);
        return record;
    }

    @Override
    public String getEventCode() {
        return eventCode;
    }
}
