/*
 * Builds and sends diagnostic events under event id 10015 through FfpmEventBuilder, each carrying
 * a sub-type, a reason string and numbered data slots. Most report methods start from createEvent,
 * which stamps the sub-type, appVersion as info key and a fixed info value, and then set a reason
 * and data before sending. A second path goes through the collectors list, which is filled when
 * the lazily created singleton is constructed. collectData, collectWithVersion and
 * collectBySubType pick a collector by list position or by sub-type and copy a map of slot numbers
 * to text into its event. The static initializer reads the global search package's version once,
 * at class load.
 */
package launcher.ffpm;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.AllAppSuggestionInfo;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import app.clone.CloneAppManager;
import app.uninstall2.AppExecutors;
import app.util3.LauncherUtilities;
import ffpm.event.FfpmEventBuilder;
import sysutil.SystemServices;
import log2.Logger;

import java.util.ArrayList;
import java.util.Map;

import ffpm.Collector;
import ffpm.FfpmSpec1;
import ffpm.FfpmSpec15;
import ffpm.FfpmSpec2;
import ffpm.FfpmSpec22;
import ffpm.FfpmSpec27;
import ffpm.FfpmSpec32;
import ffpm.FfpmSpec8;
import ffpm.FfpmStartActivityCollector;
import ffpm.NightReporter;

public final class FFPMCollectManager {
    /**
     * Static and mutable: it is passed as the version to every builder and is also the info key
     * that createEvent and collectWithVersion set.
     */
    public static String appVersion = "14.1.0.240";
    public static String globalSearchVersion;
    /**
     * Position in this list is the index that collectData and collectWithVersion take, so the
     * order set in initCollectors is part of their contract.
     */
    public ArrayList<Collector> collectors;
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    public static volatile FFPMCollectManager sInstance;

    static {
        // If the package is not installed, the lookup throws and the version falls back to a fixed
        // placeholder.
        try {
            globalSearchVersion = SystemServices.getPackageManager()
                    .getPackageInfo("com.vivo.globalsearch", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("FFPMCollectManager", "can not find version in package manager for sGlobalSearchPackageVersion");
            globalSearchVersion = "0.0.0.0";
        }
    }

    public FFPMCollectManager() {
        initCollectors();
    }

    /**
     * Static, so it works without the singleton, but it builds its event directly rather than
     * through createEvent and sets no info key or value. An empty caller or message drops the
     * event silently. The reason is "10015_45" followed directly by reason, so a reason of "_2"
     * gives "10015_45_2".
     */
    public static void reportCallerMessage(String caller, String msgJson, String reason) {
        if (TextUtils.isEmpty(caller) || TextUtils.isEmpty(msgJson)) {
            return;
        }
        FfpmEventBuilder event = new FfpmEventBuilder(10015, appVersion, 1, 1);
        event.setSubType("10015_45");
        event.setReason("10015_45" + reason);
        event.setData(1, caller);
        event.setData(2, msgJson);
        event.send();
        Logger.info("FFPMCollectManager", "caller:" + caller + " msgJson:" + msgJson);
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each building an instance, and with it a separate collector list.
     */
    public static FFPMCollectManager getInstance() {
        if (sInstance == null) {
            synchronized (FFPMCollectManager.class) {
                if (sInstance == null) {
                    sInstance = new FFPMCollectManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null suggestion is still reported, with the literal text "null" in slot 1.
     */
    public void reportAppSuggestion(AllAppSuggestionInfo allappSuggestionInfo, int avilableScreenCount, int selectAppPos, int selectAppChage) {
        FfpmEventBuilder event = createEvent("10015_40");
        event.setReason("10015_40_4");
        event.setData(1, allappSuggestionInfo == null ? "null" : allappSuggestionInfo.toString());
        event.setData(2, String.valueOf(avilableScreenCount));
        event.setData(3, String.valueOf(selectAppPos));
        event.setData(4, String.valueOf(selectAppChage));
        event.send();
    }

    public void reportException(String cause, Exception e, String msg) {
        FfpmEventBuilder event = createEvent("10015_40");
        event.setReason("10015_40_3");
        event.setData(1, cause);
        event.setData(2, e.toString());
        event.setData(3, msg);
        event.send();
    }

    public void reportPair(String rect, String cellLayout) {
        FfpmEventBuilder event = createEvent("10015_40");
        event.setReason("10015_40_2");
        event.setData(1, rect);
        event.setData(2, cellLayout);
        event.send();
    }

    /**
     * index becomes the reason suffix, so index 3 gives "10015_44_3".
     */
    public void reportWithIndex(String infoA, String infoB, int index) {
        FfpmEventBuilder event = createEvent("10015_44");
        event.setReason("10015_44_" + index);
        event.setData(1, infoA);
        event.setData(2, infoB);
        event.send();
    }

    /**
     * pos is zero-based and the reason uses pos + 1, so pos 0 gives "10015_36_1". For code 5 and
     * msg "x", slot 1 holds "code: 5:x".
     */
    public void reportCode(int pos, int code, String msg) {
        FfpmEventBuilder event = createEvent("10015_36");
        event.setReason("10015_36_" + (pos + 1));
        event.setData(1, "code: " + code + ":" + msg);

        event.send();
    }

    /**
     * type and msg are joined with no separator, so type 2 with msg "abc" gives "type: 2abc".
     */
    public void reportType(int type, String msg) {
        FfpmEventBuilder event = createEvent("10015_37");
        event.setReason("10015_37_1");
        event.setData(1, "type: " + type + msg);

        event.send();
    }

    public void reportIndexed(String reason, int type) {
        FfpmEventBuilder event = createEvent("10015_41");
        event.setReason("10015_41_" + type);
        event.setData(1, reason);

        event.send();
    }

    /**
     * An out-of-range idx is only logged. The reason is replaced only for a positive index; for
     * zero or less, whatever the collector's own createEvent set is kept.
     */
    public final void collectData(int idx, int index, Map<Integer, String> msgMap) {
        if (idx < 0 || idx >= collectors.size()) {
            Logger.d("FFPMCollectManager", "ffpm index is out of bound, return !");
            return;
        }

        Collector collector = collectors.get(idx);

        // Any exception while building or sending is logged and swallowed, so callers never see
        // the failure.
        try {
            FfpmEventBuilder event = collector.createEvent();
            if (index > 0) {
                event.setReason(collector.getSubType() + "_" + index);
            }

            if (msgMap != null && !msgMap.isEmpty()) {
                // Only keys 1 through 20 with non-empty text are copied. For example, {0:"a",
                // 3:"b", 4:"", 21:"c"} sets slot 3 only.
                for (Integer num : msgMap.keySet()) {
                    if (num > 0 && num <= 20 && !TextUtils.isEmpty(msgMap.get(num))) {
                        event.setData(num, msgMap.get(num));
                    }
                }
            }
            event.send();
        } catch (Exception e) {
            Logger.errorWithThrowable("FFPMCollectManager", "collectData error", e);
        }
    }

    /**
     * A linear search in which the first collector with an equal sub-type wins, so with duplicate
     * sub-types only the earliest in the list is reached. An unknown sub-type is only logged.
     */
    public void collectBySubType(String subType, int index, Map<Integer, String> msgMap) {
        if (collectors == null) {
            Logger.d("FFPMCollectManager", "mFFPMCollectorList do not init ");
            return;
        }
        if (TextUtils.isEmpty(subType)) {
            Logger.d("FFPMCollectManager", "subType is null");
            return;
        }

        for (int i = 0; i < collectors.size(); i++) {
            if (subType.equals(collectors.get(i).getSubType())) {
                collectData(i, index, msgMap);
                return;
            }
        }
        Logger.d("FFPMCollectManager", "not found subType:" + subType);
    }

    /**
     * Same flow as collectData, but it also stamps appVersion and the fixed info value onto the
     * collector's event. There is no try/catch here, so exceptions from the collector or builder
     * reach the caller.
     */
    public void collectWithVersion(int idx, int index, Map<Integer, String> msgMap) {
        if (idx < 0 || idx >= collectors.size()) {
            Logger.d("FFPMCollectManager", "ffpm index is out of bound, return !");
            return;
        }

        Collector collector = collectors.get(idx);
        FfpmEventBuilder event = collector.createEvent();
        event.setInfoKey(appVersion);
        event.setInfoValue(141000240);
        if (index > 0) {
            event.setReason(collector.getSubType() + "_" + index);
        }

        if (msgMap != null && !msgMap.isEmpty()) {
            for (Integer num : msgMap.keySet()) {
                if (num > 0 && num <= 20 && !TextUtils.isEmpty(msgMap.get(num))) {
                    event.setData(num, msgMap.get(num));
                }
            }
        }
        event.send();
    }

    /**
     * shortcutInfo must be non-null, since toString is called on it directly.
     */
    public void reportShortcutInfo(AppInfo shortcutInfo) {
        FfpmEventBuilder event = createEvent("10015_24");
        event.setReason("10015_24_1");
        event.setData(1, shortcutInfo.toString());

        event.send();
    }

    public void reportLauncherNull() {
        // The event is built and sent on AppExecutors rather than on the calling thread.
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                FfpmEventBuilder event = createEvent("10015_19");
                event.setReason("10015_19_1");
                event.setData(1, "Launcher is null");
                event.send();
            }
        });
    }

    public void reportSearchEvent(String searchContent, String searchType) {
        FfpmEventBuilder event = createEvent("1001542");
        // searchType is appended to the reason, so "web" gives "1001542_web".
        event.setReason("1001542_" + searchType);
        event.setData(1, searchContent);
        event.setData(2, searchType);
        event.send();
    }

    public void reportUserEvent(int type, String info1, String info2, CharSequence label,
                                UserHandleCompat user) {
        FfpmEventBuilder event = createEvent("10015_30");
        event.setReason("10015_30_" + type);
        event.setData(1, info1);
        event.setData(2, info2);

        // Slots 3 and 4 are filled only when a label is present and a user is given.
        if (!TextUtils.isEmpty(label)) {
            event.setData(3, label.toString());
        }
        if (user != null) {
            event.setData(4, user.toString());
        }
        event.send();
    }

    /**
     * The reason suffix 1 to 4 records which view type matched, tested in this order. A view of
     * none of these types gets only slot 1, and no reason from this method. In each branch, slot 3
     * is set only when getInfo returns non-null.
     */
    public void reportViewClick(ScreenInfo workSpaceScreen, View view2) {
        FfpmEventBuilder event = createEvent("10015_23");
        if (workSpaceScreen != null) {
            event.setData(1, workSpaceScreen.toString());
        }
        if (view2 instanceof LauncherAppWidgetHostView) {
            event.setData(2, view2.getClass().toString());
            LauncherAppWidgetHostView appWidgetHostView = (LauncherAppWidgetHostView) view2;
            if (appWidgetHostView.getInfo() != null) {
                event.setData(3, appWidgetHostView.getInfo().toString());
            }

            event.setReason("10015_23_1");
        } else if (view2 instanceof LauncherActivityViewContainer) {
            event.setData(2, view2.getClass().toString());
            LauncherActivityViewContainer launcherActivityViewContainer = (LauncherActivityViewContainer) view2;
            if (launcherActivityViewContainer.getInfo() != null) {
                event.setData(3, launcherActivityViewContainer.getInfo().toString());
            }

            event.setReason("10015_23_2");
        } else if (view2 instanceof ItemIcon) {
            event.setData(2, view2.getClass().toString());
            ItemIcon itemicon = (ItemIcon) view2;
            if (itemicon.getInfo() != null) {
                event.setData(3, itemicon.getInfo().toString());
                // For item icons, slots 4 and 5 also carry the info's type and description.
                event.setData(4, String.valueOf(itemicon.getInfo().getType()));
                event.setData(5, itemicon.getInfo().getDescription());
            }

            event.setReason("10015_23_3");
        } else if (view2 instanceof OriginFolderIcon) {
            event.setData(2, view2.getClass().toString());
            OriginFolderIcon originFolderIcon = (OriginFolderIcon) view2;
            if (originFolderIcon.getInfo() != null) {
                event.setData(3, originFolderIcon.getInfo().toString());
            }

            event.setReason("10015_23_4");
        }
        event.send();
    }

    public void reportSwitch(boolean isOpen, int index) {
        // Delegates with both child info strings null.
        reportSwitchDetail(isOpen, null, null, index);
    }

    public void reportSwitchDetail(boolean isOpen, String childInfo1, String childInfo2, int index) {
        FfpmEventBuilder event = createEvent("10015_38");
        event.setReason("10015_38_" + index);
        event.setData(1, String.valueOf(isOpen));
        event.setData(2, childInfo1);
        event.setData(3, childInfo2);

        event.send();
    }

    /**
     * Shared entry point for every report method here except reportCallerMessage and the
     * collector-based paths, which build their events elsewhere.
     */
    public final FfpmEventBuilder createEvent(String subType) {
        FfpmEventBuilder event = new FfpmEventBuilder(10015, appVersion, 3, 1);
        event.setSubType(subType);
        event.setInfoKey(appVersion);
        event.setInfoValue(141000240);
        return event;
    }

    /**
     * Nine collectors are added, so valid indices run from 0 to 8. Inserting or removing one
     * shifts every later index that callers of collectData and collectWithVersion rely on. Calling
     * this again replaces the whole list.
     */
    public final void initCollectors() {
        collectors = new ArrayList<>();
        collectors.add(new FfpmSpec1());
        collectors.add(new FfpmSpec2());
        collectors.add(new FfpmStartActivityCollector());
        collectors.add(new FfpmSpec8());
        // index 4: the global search collector, which GlobalSearchOverlayClient reaches through
        // collectWithVersion(4, ...)
        collectors.add(new FfpmSpec27());
        collectors.add(new FfpmSpec15());
        collectors.add(new FfpmSpec22());
        collectors.add(new FfpmSpec32());
        collectors.add(new NightReporter());
    }

    /**
     * Does nothing unless isSeriesS is true. The detail method repeats the check, so both entry
     * points are guarded.
     */
    public void reportIconClickFailure(String errorMsg, String scenes) {
        if (!LauncherUtilities.isSeriesS()) {
            return;
        }
        reportIconClickFailureDetail(errorMsg, scenes, "", "", null);
    }

    public void reportIconClickFailureDetail(String errorMsg, String scenes, String targetPackageName, String shortcutId, ItemInfo2 info) {
        if (!LauncherUtilities.isSeriesS()) {
            return;
        }

        // Clone status is looked up only when a clone user exists and info is non-null; otherwise
        // it stays false.
        boolean isCloneUser = false;
        if (CloneAppManager.getInstance().hasCloneUser(LauncherApplication.getInstance()) && info != null) {
            isCloneUser = CloneAppManager.getInstance().isCloneUser(LauncherApplication.getInstance(), info.getUserHandle());
        }

        FfpmEventBuilder event = createEvent("10015_46");
        event.setReason("10015_46_1");
        event.setData(1, "icon_click_failure_msg:" + errorMsg);
        event.setData(2, "icon_click_failure_scenes:" + scenes);
        event.setData(3, "con_package:" + targetPackageName);
        event.setData(4, "shortcut_id:" + shortcutId);
        event.setData(5, "con_type:" + VCodeDataReport.getConType(info));
        event.setData(6, "is_clone:" + isCloneUser);
        event.send();
    }

    /**
     * Same sub-type and reason as reportIconClickFailureDetail, but the caller supplies the clone
     * flag and slot 5 is left unset.
     */
    public void reportIconClickFailureClone(String errorMsg, String scenes, String targetPackageName, String shortcutId, boolean cloneUser) {
        if (!LauncherUtilities.isSeriesS()) {
            return;
        }
        FfpmEventBuilder event = createEvent("10015_46");
        event.setReason("10015_46_1");
        event.setData(1, "icon_click_failure_msg:" + errorMsg);
        event.setData(2, "icon_click_failure_scenes:" + scenes);
        event.setData(3, "con_package:" + targetPackageName);
        event.setData(4, "shortcut_id:" + shortcutId);
        event.setData(6, "is_clone:" + cloneUser);
        event.send();
    }

    public void reportEvent17(String msg1, String msg2, String msg3, String msg4) {
        // All four messages must be non-empty; if any one is empty, the whole event is dropped.
        if (TextUtils.isEmpty(msg1) || TextUtils.isEmpty(msg2) || TextUtils.isEmpty(msg3) || TextUtils.isEmpty(msg4)) {
            return;
        }
        FfpmEventBuilder event = createEvent("10015_17");
        event.setReason("10015_17_4");
        event.setData(1, msg1);
        event.setData(2, msg2);
        event.setData(3, msg3);
        event.setData(4, msg4);
        event.send();
    }

    // The names other callers report under.

    public void reportShortcut(int type, String info1, String info2, CharSequence label, UserHandleCompat user) {
        // Thin alias for reportUserEvent.
        reportUserEvent(type, info1, info2, label, user);
    }

    public void recordAppItem(AppInfo shortcutInfo) {
        reportShortcutInfo(shortcutInfo);
    }

    public void report(String subType, int index, Map<Integer, String> msgMap) {
        collectBySubType(subType, index, msgMap);
    }

    public void collectError(String errorMsg, String scenes) {
        // collectError and collectException both route here, so they share the series guard and
        // the reason "10015_46_1".
        reportIconClickFailure(errorMsg, scenes);
    }

    public void collectException(String errorMsg, String scenes) {
        reportIconClickFailure(errorMsg, scenes);
    }
}
