/*
 * Keeps a process-wide list of component names for tasks shown in freeform windows. The
 * singleton's constructor queues init on a background executor, and init replaces the list with
 * the windows reported by LauncherUtilities. After that, addFreeform and removeFreeform resolve a
 * task id against the current root tasks and add or drop its component. containsPackage answers
 * queries by package name. Until init has run, the list is the empty one created with the object,
 * and entries added before then are not carried into the list init assigns.
 */
package launcher.transition;

import android.app.ActivityTaskManager;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.os.Bundle;

import app.uninstall2.AppExecutors;

import com.android.systemui.shared.system.ReflectionsForCompat;

import app.util3.LauncherUtilities;

import log2.Logger;

import java.util.ArrayList;
import java.util.List;

public class FreeformStateManager {

    public static volatile FreeformStateManager instance;
    public List<ComponentName> mFreeformList = new ArrayList();

    public FreeformStateManager() {
        AppExecutors.execute(() -> init());
    }

    public static FreeformStateManager getInstance() {
        // Double-checked locking on the volatile field means only one instance is created, and
        // only one background init is queued, even when threads race.
        if (instance == null) {
            synchronized (FreeformStateManager.class) {
                if (instance == null) {
                    instance = new FreeformStateManager();
                }
            }
        }
        return instance;
    }

    public static boolean isSameComponent(ComponentName freeformCompo, ComponentName topCompo) {
        return topCompo.equals(freeformCompo);
    }

    /**
     * 加入到悬浮窗列表
     */
    public void addFreeform(int taskviewTaskId) {
        ComponentName freeformCompo = getTaskComponent(taskviewTaskId);
        // Tasks no longer among the root tasks are skipped, and so are components already listed,
        // so this path adds no duplicates.
        if (freeformCompo == null || mFreeformList.contains(freeformCompo)) {
            return;
        }
        mFreeformList.add(freeformCompo);
        Logger.d("VivoFreeformStateManager", "addVivoFreeformList add componentName = " + freeformCompo);
    }

    /**
     * 根据 taskId,获取 TaskInfo 对应的ComponentName
     *
     * @param taskviewTaskId task id
     * @return componentName
     */
    public ComponentName getTaskComponent(int taskviewTaskId) {
        ComponentName result = null;
        List<Object> mRecentsTasks = ReflectionsForCompat.getAllRootTaskInfos(
                ActivityTaskManager.getService()
        );
        if (mRecentsTasks == null) {
            return null;
        }
        // There is no break after a match, so if two entries shared a task id the later one would
        // win. The feature flag picks baseActivity over topActivity. With no match the result
        // stays null.
        for (int index = 0, size = mRecentsTasks.size(); index < size; index++) {
            TaskInfo info = (TaskInfo) mRecentsTasks.get(index);
            if (info != null) {
                if (taskviewTaskId == info.taskId) {
                    result = LauncherUtilities.isFeatureFlagK()?info.baseActivity:info.topActivity;
                }
            }
        }
        return result;
    }

    public List<ComponentName> queryFreeformList() {
        List<Bundle> freeformWinList = LauncherUtilities.getFreeformWindows();
        List<ComponentName> componentList = new ArrayList<>();
        if (freeformWinList == null || freeformWinList.isEmpty()) {
            return componentList;
        }

        for (Bundle bundle: freeformWinList) {
            if (bundle == null) {
                continue;
            }
            final Object object = bundle.get("vivo_freeform_task_info");
            // A bundle is skipped if it is null, holds no TaskInfo under the key, or gives a null
            // component. The returned list is never null but may be empty.
            if (object != null && object instanceof TaskInfo) {
                TaskInfo taskInfo = (TaskInfo) object;
                ComponentName componentName = LauncherUtilities.isFeatureFlagK() ? taskInfo.baseActivity : taskInfo.topActivity;
                if (componentName != null) {
                    componentList.add(componentName);
                }
            }
        }
        return componentList;
    }

    public void init() {
        mFreeformList = queryFreeformList();
        Logger.d("VivoFreeformStateManager", "init mFreeformList = " + mFreeformList.toString());
    }

    /**
     * 是否包含该包名
     * @param pkgName 应用包名
     * @return true or false
     */
    public boolean containsPackage(String pkgName) {
        for (int index = 0; index < mFreeformList.size(); index++) {
            ComponentName freeformCompo = mFreeformList.get(index);
            // A null package name matches nothing, so the method then returns false.
            if (freeformCompo == null || pkgName == null) {
                continue;
            }
            // 找到包名
            if (pkgName.equals(freeformCompo.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从悬浮窗列表中移除
     */
    public void removeFreeform(int taskviewTaskId) {
        ComponentName freeformCompo = getTaskComponent(taskviewTaskId);
        if (freeformCompo == null || mFreeformList.size() <= 0) {
            return;
        }
        // removeIf drops every entry equal to the resolved component and reports whether any were
        // removed, so the log line runs only on a real removal.
        if (mFreeformList.removeIf(tmpCompo -> isSameComponent(freeformCompo, tmpCompo))) {
            Logger.d("VivoFreeformStateManager", "removeVivoFreeformList remove componentName = " + freeformCompo);
        }
    }
}
