/*
 * Holds one memory checker, one item-count reporter and one icon diagnoser, all created in the
 * constructor and kept in public fields. The start methods only trigger them, while
 * reportDiagnoseData later reads the icon diagnoser's status record and turns it into FFPM collect
 * events. Up to four events go out: subtype "10015_1" with index 1 for the app list and index 2
 * for the hidden list, and subtype "10015_2" with index 1 for missing user activities and index 2
 * for missing system activities.
 */
package app.check;

import android.text.TextUtils;

import java.util.HashMap;

import launcher.diagnose.IconDiagnoseChecker;
import launcher.diagnose.LauncherCountReporter;
import launcher.diagnose.MemoryChecker;
import launcher.ffpm.FFPMCollectManager;
import launcher.ffpm.FFPMCollectUtils;
import app.diagnose.IconDiagnoseInfo;
import log2.Logger;

/**
 * a.内存检测 b.应用数量检测；c.图标数据检测；
 */
public class DataCheckManager {
    public MemoryChecker memoryChecker;
    public LauncherCountReporter itemChecker;
    public IconDiagnoseChecker iconDiagnoser;

    public DataCheckManager() {
        memoryChecker = new MemoryChecker();
        itemChecker = new LauncherCountReporter();
        iconDiagnoser = new IconDiagnoseChecker();
    }

    /**
     * 上报诊断项数据
     */
    public void reportDiagnoseData() {
        Logger.debug("Launcher.DataCheckManager",
                "DiagnoseData: " + iconDiagnoser.getStatusRecord().toString());
        reportIconData();
    }

    /**
     * 是否有检测项异常
     */
    public boolean hasIconIssue() {
        return iconDiagnoser.getIssueFound();
    }

    /**
     * 启动内存与应用数量检测
     */
    public void startMemoryAndItemCheck() {
        Logger.debug("Launcher.DataCheckManager", "start memory and item check");
        // run() is called directly on each checker, one after the other.
        memoryChecker.run();
        itemChecker.run();
    }

    /**
     * 启动图标诊断
     */
    public void startIconDiagnose() {
        Logger.debug("Launcher.DataCheckManager", "start icon diagnose");
        iconDiagnoser.startCheck();
    }

    /**
     * 上报格式化的图标诊断数据
     */
    public final void reportIconData() {

        // The status record must be an IconDiagnoseInfo, or the cast throws ClassCastException;
        // the report reflects whatever the record holds at the time of the call.
        IconDiagnoseInfo iconDiagnoseInfo = (IconDiagnoseInfo) iconDiagnoser.getStatusRecord();
        if (iconDiagnoseInfo.isMoreApp()) {
            // more桌面应用
            String appListString = FFPMCollectUtils
                    .formatMoreApps(iconDiagnoseInfo.getItems());
            // An empty formatted list skips the event; key 1 of the map carries the list string.
            if (!TextUtils.isEmpty(appListString)) {
                HashMap<Integer, String> paramsMap = new HashMap<Integer, String>();
                paramsMap.put(1, appListString);
                FFPMCollectManager.getInstance().collectBySubType(
                        "10015_1", 1,
                        paramsMap);
            }

            // more隐藏应用
            String hiddenAppListString = FFPMCollectUtils
                    .formatMoreApps(iconDiagnoseInfo.getHiddenItems());
            if (!TextUtils.isEmpty(hiddenAppListString)) {
                HashMap<Integer, String> paramsMap = new HashMap<Integer, String>();
                paramsMap.put(1, hiddenAppListString);
                FFPMCollectManager.getInstance().collectBySubType(
                        "10015_1", 2,
                        paramsMap);
            }
        }

        // Missing-app lists are sent only when the record flags missing apps, and each one is
        // skipped when its formatted string is empty.
        if (iconDiagnoseInfo.isMissApp()) {
            // 消失的用户应用
            String appListString = FFPMCollectUtils
                    .formatMissApps(iconDiagnoseInfo.getActivityInfos());
            if (!TextUtils.isEmpty(appListString)) {
                HashMap<Integer, String> paramsMap = new HashMap<Integer, String>();
                paramsMap.put(1, appListString);
                FFPMCollectManager
                        .getInstance()
                        .collectBySubType(
                                "10015_2",
                                1, paramsMap);
            }

            // 消失的系统应用
            String systemAppListString = FFPMCollectUtils
                    .formatMissApps(iconDiagnoseInfo.getSysActivityInfos());
            if (!TextUtils.isEmpty(systemAppListString)) {
                HashMap<Integer, String> paramsMap = new HashMap<Integer, String>();
                paramsMap.put(1, systemAppListString);
                FFPMCollectManager
                        .getInstance()
                        .collectBySubType(
                                "10015_2",
                                2, paramsMap);
            }
        }
    }
}
