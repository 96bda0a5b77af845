/*
 * Keeps the current desktop index, the previous index, the layout type and the desktop count in
 * static fields shared by all callers. Values are persisted through SpProxy, and some are mirrored
 * into Settings.Global and Settings.System. The singleton constructor loads the count, index and
 * type and, except on first load, writes the desktop type key on a background executor.
 * switchDesktop re-reads the type for the current index, marks binding finished, cancels any
 * pending load runnable and posts message 5 to the front of the launcher handler queue. It then
 * notifies the environment and clears the recents icon cache. Index 0 reads its type through
 * getNameDesktopStyle; any other index uses getNameDesktopStyle2.
 */
package app.deform;

import app.launcher.debug.LoadTimeRecord;
import app.launcher.DataWorkerThread;
import app.uninstall2.AppExecutors;
import app.util3.SpProxy;
import app.util3.TraceHelper;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Message;
import android.provider.Settings;
import android.view.animation.PathInterpolator;

import com.android.quickstep.recents.model.RecentsModel;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;

/**
 * 双/单页面状态管理者
 */
public final class DoubleDesktopManager {
    private static final String TAG = "DoubleDesktopManager";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    public static volatile DoubleDesktopManager instance = null;
    public Context context;
    public static int desktopCount = 1;//判断为双栏还是单栏
    @SuppressLint("NewApi")
    public static final PathInterpolator easeInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public static int currentDesktopIndex = 0; //当前桌面页码
    /**
     * Holds the index that was current before the last setDeskTopSelected or
     * setEasyTransferDesktop call.
     */
    public static int oldDesktopIndex = 0; //上一个桌面页码
    /**
     * -1 until the constructor loads the stored type.
     */
    public static int currentDesktopType = -1;

    public DoubleDesktopManager() {
        this.context = LauncherApplication.getInstance();
        boolean isFirstLoad = LauncherEnvironmentManager.getInstance().isFirstLoad();
        desktopCount = SpProxy.getDesktopCount();
        currentDesktopIndex = SpProxy.getDesktopIndex(0);
        if (currentDesktopIndex == 0) {
            currentDesktopType = SpProxy.getNameDesktopStyle(0);
        } else {
            currentDesktopType = SpProxy.getNameDesktopStyle2(1);
        }
        // On first load the settings keys are not written here. Otherwise the write runs off the
        // calling thread.
        if (!isFirstLoad) {
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    ContentResolver resolver = LauncherApplication.getInstance().getContentResolver();
                    Settings.Global.putInt(resolver, "current_desktop_type", 1);
                    Settings.System.putInt(resolver, "current_desktop_type", 1);
                }
            });
        }
        Logger.d(TAG, "getInstance mCurrentDesktopIndex : " + currentDesktopIndex + ", " +
                "mCurrentDesktopType = " + currentDesktopType + ",firstLoad:" + isFirstLoad);
    }

    /**
     * Double-checked locking: the unsynchronized read serves the common path, and the second check
     * inside the lock stops two threads from each building an instance.
     */
    public static DoubleDesktopManager getInstance() {
        if (instance == null) {
            synchronized (DoubleDesktopManager.class) {
                if (instance == null) {
                    instance = new DoubleDesktopManager();
                }
            }
        }
        return instance;
    }

    /**
     * 双页切换
     *
     * @param isDesktopSwitch 是否为手动双页切换/如修改设置等外部切换
     * @param source          外部切换来源
     **/
    public void switchDesktop(int desktopType, boolean isDesktopSwitch, String source) {
        // Load timing is recorded only when the process was not restarted.
        if (!LoadTimeRecord.isProcessRestart()) {
            LoadTimeRecord.start(System.currentTimeMillis(), 2);
        }
        TraceHelper.instance.beginTraceWithResult("desktopSwitch_" + isDesktopSwitch); // 开启Trace

        Logger.d(TAG, "desktopSwitch start scene:" + desktopType + ",isDesktopSwitch:" + isDesktopSwitch);
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            // Only indexes below 2 are persisted. The same rule applies in setEasyTransferDesktop
            // and setDesktopIndex.
            if (currentDesktopIndex < 2) {
                SpProxy.setDesktopIndex(currentDesktopIndex); // 保存单双页配置值
            }
            if (currentDesktopIndex == 0) {
                currentDesktopType = SpProxy.getNameDesktopStyle(0);
            } else {
                currentDesktopType = SpProxy.getNameDesktopStyle2(1);
            }
            setDesktopType(currentDesktopType);
            Logger.d(TAG, "desktopSwitch to " + currentDesktopIndex + ",mCurrentDesktopType:" + currentDesktopType);
            // 标记已初始化完成
            LauncherLoadManager.getInstance(LauncherApplication.getInstance()).setBindFinished(true);
            // A pending load runnable is cancelled on the data worker thread and then cleared, so
            // it cannot run after the switch.
            if (LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getPendingRunnable() != null) {
                DataWorkerThread.getInstance().cancelCallback(LauncherLoadManager.getInstance(LauncherApplication.getInstance()).getPendingRunnable());
                LauncherLoadManager.getInstance(LauncherApplication.getInstance()).setPendingRunnable(null);
            }

            // Message 5 carries the requested type in arg1. Sending it to the front of the queue
            // makes it the next message the handler processes.
            Message message = Message.obtain();
            message.what = 5;
            message.arg1 = desktopType;
            launcher.getHandler().sendMessageAtFrontOfQueue(message);
            LauncherEnvironmentManager.getInstance().onDesktopSwitch(isDesktopSwitch, source);
            RecentsModel.INSTANCE.get(context).clearIconCache(); // 切换情况下清除缓存
        }
        // The trace is closed even when no launcher exists.
        TraceHelper.instance.endTraceInstance(); // 结束Trace
    }

    /**
     * 输出当前页码
     **/
    public int getCurrentDesktopIndex() {
        return currentDesktopIndex;
    }

    /**
     * 输出当前布局类型
     **/
    public int getCurrentDesktopType() {
        return currentDesktopType;
    }

    /**
     * 输出当前桌面页数
     **/
    public int getDesktopCount() {
        return desktopCount;
    }

    public void setDesktopType(int desktopType) {
        currentDesktopType = 1;
        Logger.d(TAG, "setCurrentDesktopType type = " + currentDesktopType);
        ContentResolver resolver = LauncherApplication.getInstance().getContentResolver();
        Settings.Global.putInt(resolver, "current_desktop_type", currentDesktopType);
        Settings.System.putInt(resolver, "current_desktop_type", currentDesktopType);
    }

    /**
     * 更新当前页码
     **/
    public void setDeskTopSelected(int desktopIndex) {
        Logger.d(TAG, "setDeskTopSelected mCurrentDesktopIndex " + currentDesktopIndex +
                ";mOldDesktopIndex " + oldDesktopIndex + ";index " + desktopIndex);
        // Updates only the in-memory index and the settings key. Unlike setEasyTransferDesktop, it
        // neither persists the index through SpProxy nor reloads the type.
        oldDesktopIndex = currentDesktopIndex;
        currentDesktopIndex = desktopIndex;
        ContentResolver resolver = LauncherApplication.getInstance().getContentResolver();
        Settings.Global.putInt(resolver, "current_deform_type", currentDesktopIndex);
        Settings.System.putInt(resolver, "current_deform_type", currentDesktopIndex);
    }

    /**
     * 更新桌面页数
     **/
    public void setDesktopCount(int desktopCount) {
        Logger.d(TAG, "setDesktopCount: " + desktopCount);
        // Updates the shared static count and its persisted copy together.
        DoubleDesktopManager.desktopCount = desktopCount;
        SpProxy.setDesktopCount(desktopCount);
    }

    /**
     * 拖拽时更新布局类型
     **/
    public void setEasyTransferDesktop(int desktopIndex) {
        Logger.d(TAG, "setEasyTrancferDeskTopSelected mCurrentDesktopIndex " + currentDesktopIndex +
                ";index " + desktopIndex);
        oldDesktopIndex = currentDesktopIndex;
        // Same index-to-type lookup as switchDesktop, applied during a drag transfer.
        currentDesktopIndex = desktopIndex;
        if (currentDesktopIndex < 2) {
            SpProxy.setDesktopIndex(currentDesktopIndex);
        }
        if (currentDesktopIndex == 0) {
            currentDesktopType = SpProxy.getNameDesktopStyle(0);
        } else {
            currentDesktopType = SpProxy.getNameDesktopStyle2(1);
        }
        Logger.d(TAG, "setDeskTopSelected mCurrentDesktopIndex : " + currentDesktopIndex + "mCurrentDesktopType : " + currentDesktopType);
        setDesktopType(currentDesktopType);
    }

    /**
     * 保存当前页码
     **/
    public void setDesktopIndex(int column) {
        // Values of 2 or more are ignored entirely. -1 is replaced by the environment's default
        // index before saving, so passing -1 both persists and selects that default.
        if (column < 2) {
            if (column == -1) {
                column = LauncherEnvironmentManager.getInstance().getDefaultDesktopIndex();
            }
            SpProxy.setDesktopIndex(column);
            currentDesktopIndex = column;
        }
    }
}
