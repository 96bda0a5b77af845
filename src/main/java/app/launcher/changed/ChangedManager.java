/*
 * Owns one AppChangedHandleQueue and the receivers and observers that feed launcher change events,
 * and switches the queue on and off. The constructor creates the queue and, on the loader thread,
 * registers handlers for app, wallpaper, download and shortcut changes.
 * initAndRegisterChangedRequest builds the AppChangedManager on the heavy worker thread and
 * registers the settings, badge, soft lock, wallpaper, dynamic icon and interaction listeners;
 * releaseChangedHandler unregisters them and stops the queue. disableChangedHandler and
 * enableChangedHandler pause and resume the queue and record the outcome in disabled. The delayed
 * paths post message 6 to the launcher's handler, and enabling removes it.
 */
package app.launcher.changed;

import android.app.WallpaperManager;
import android.content.Context;

import app.launcher.appchange.LauncherAppChangedHandler;
import app.badge.NotificationBadgeSwitchManager;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.appclone.CloneAppNotificationBadgeManager;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeManager;
import com.evmerel.launcher2.changed.swichchanged.InteractSwichManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.settings.SettingsChangedManager;
import com.evmerel.launcher2.xspace.UnBindXspaceServiceReceiver;
import app.launcher.config.NavBarManager;
import launcher.download.DownloadAppChangedHandler;
import log2.Logger;
import app.notificationbadge.NotificationBadgeChangedHandler;
import app.lormera.AppChangedManager;
import app.shortcut2.ShortcutChangeHandler;
import app.util3.TraceHelper;
import app.launcher.util.HeavyWorker;
import wallpaper.WallpaperChangeHandler;
import app.launcher.DataWorkerThread;

/**
 * 变化管理类
 *
 */
public final class ChangedManager {
    /**
     * Application context, so the singleton does not hold on to whichever component first called
     * getInstance.
     */
    private Context context;
    /**
     * Null until the task posted by initAndRegisterChangedRequest has run.
     */
    private AppChangedManager changeCache;
    private AppChangedHandleQueue queue;

    private static volatile ChangedManager instance;

    /**
     * Created on the loader thread with the other handlers but never added to the queue; null
     * until initChangedHandle runs.
     */
    private NotificationBadgeChangedHandler modelChangeManager = null;

    /**
     * Starts true and becomes false only when enableChangedHandler actually enables the queue,
     * even though the queue itself starts enabled.
     */
    private boolean disabled = true;

    public ChangedManager(Context context) {
        this.context = context.getApplicationContext();
        this.queue = new AppChangedHandleQueue(this.context);
        // Handler registration runs on the loader thread. Requests sent before it finishes stay
        // pending, and a later drain hands them to a matching handler.
        DataWorkerThread.getInstance().runOnLoaderThread(new Runnable() {
            @Override
            public void run() {
                initChangedHandle();
            }
        });
    }

    /**
     * 获取实例
     *
     * @param context Context
     * @return 返回单例实例
     */
    public static ChangedManager getInstance(Context context) {
        // Double-checked locking on the volatile instance; only the first call's context is used.
        if (instance == null) {
            synchronized (ChangedManager.class) {
                if (instance == null) {
                    instance = new ChangedManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 停止Model变化处理，delay大于0时延时发送恢复消息
     */
    public void disableChangedHandler(long delay, String reason) {
        // The launcher may not exist yet, so every use of its handler is guarded.
        final Launcher launcher = Launcher.getInstance();
        Logger.info2(TAG, "disableChangedHandler duration: " + delay + ", caller : " + reason + ",launcher:" + launcher);
        if (launcher != null && launcher.getHandler() != null) {
            // Cancels an earlier delayed message 6, so only the newest delay counts.
            launcher.getHandler().removeMessages(6);
        }
        if (queue != null) {
            queue.disableChangedQueue();
        }
        disabled = true;
        //如果delay大于0，则发一条消息延时复位队列
        if (delay > 0 && launcher != null && launcher.getHandler() != null) {
            // Posted 5 ms later than asked: a delay of 1000 sends message 6 after 1005 ms. With a
            // delay of 0 or less nothing is posted, and the queue stays off until another call
            // enables it.
            launcher.getHandler().sendEmptyMessageDelayed(6, delay + 5);
        }

    }

    /**
     * 停止Application中ChangedHandler
     */
    public void disableChangedHandlerInApplication() {
        // Unlike disableChangedHandler, this posts no delayed message and leaves any pending
        // message 6 in place.
        DataWorkerThread.getInstance().runOnLoaderThread(new Runnable() {
            @Override
            public void run() {
                Logger.info2(TAG, "disableChangedHandlerInApplication");
                queue.disableChangedQueue();
                disabled = true;
            }
        });
    }

    private static final String TAG = "Launcher.ChangedManager";

    /**
     * 恢复Model变化处理
     */
    public void enableChangedHandler(String reason) {
        Logger.info2(TAG, "enableChangedHandler caller : " + reason);
        // While the launcher is loading, the queue and disabled are left as they are, yet any
        // pending message 6 is still removed below.
        if (LauncherEnvironmentManager.getInstance().isLoading()) {
            Logger.info2(TAG, "enableChangedHandler,but launcher is loading");
        }else{
            //正式恢复queue的执行
            queue.enableChangedQueue();
            disabled = false;
        }
        final Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getHandler() != null) {
            launcher.getHandler().removeMessages(6);
        }
    }

    /**
     * 恢复Model变化处理(延迟恢复)
     */
    public void enableChangedHandlerDelay(long deLay) {
        // Does not remove an earlier message 6, so two calls can leave two messages pending.
        Logger.debug(TAG, "enableChangedHandlerDelay delay : " + deLay);
        final Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getHandler() != null) {
            launcher.getHandler().sendEmptyMessageDelayed(6, deLay);
        }
    }

    /**
     * 获取Handler变化管理类
     *
     * @return 缓存变化管理类
     */
    public AppChangedManager getChangedDataManager() {
        return changeCache;
    }

    public NotificationBadgeChangedHandler getModelChangeManager() {
        return modelChangeManager;
    }

    /**
     * 对该请求进行入队列处理
     *
     * @param request 请求
     */
    public void handleChangedRequest(final AppChangedHandleQueue.ChangedRequest request) {
        // The queue drops null requests and keeps the others pending until a handler of matching
        // type exists.
        queue.handleChangedRequest(request);
    }

    /**
     * 初始化并开始处理变化请求
     */
    public void initAndRegisterChangedRequest() {
        // Registration runs on the heavy worker thread, so callers return before the receivers
        // exist; changeCache is assigned inside this task.
        HeavyWorker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                TraceHelper.INSTANCE.begin("initAndRegisterChangedRequest_p1");
                changeCache = new AppChangedManager(context);
                SettingsChangedManager.getInstance().register();
                UnBindXspaceServiceReceiver.register(context);

                CloneAppNotificationBadgeManager.register(context);
                NotificationBadgeManager.registerReceiver(context);
                NotificationBadgeSwitchManager.getInstance().registerObservers();
                TraceHelper.INSTANCE.end();
                TraceHelper.INSTANCE.begin("initAndRegisterChangedRequest_p2");
                //初始化软加锁的管理类
                SoftLockListManager.getInstance().registerObserver();
                //初始化壁纸改变的回调
                LauncherWallpaperManager.getInstance().registerWallpaperReceiver(context);
                LauncherWallpaperManager.getInstance().loadWallpaperInfo(false, WallpaperManager.getInstance(LauncherApplication.getInstance()));
                DynamicIconUpdateManager.getInstance().registerReceiver(context);
                //注册交互开关监听
                InteractSwichManager.register(context);
                TraceHelper.INSTANCE.end();
            }
        });
    }

    /**
     * Only the four handlers passed to addChangedHandler receive queue requests;
     * NotificationBadgeChangedHandler is kept in modelChangeManager instead.
     */
    private void initChangedHandle() {
        TraceHelper.INSTANCE.begin("initChangedHandle");
        LauncherAppChangedHandler launcherAppHandler = new LauncherAppChangedHandler(context);
        queue.addChangedHandler(launcherAppHandler);
        WallpaperChangeHandler wallpaperChangeHandler = new WallpaperChangeHandler(context);
        queue.addChangedHandler(wallpaperChangeHandler);
        DownloadAppChangedHandler launcherDownloadAppChangedHandler = new DownloadAppChangedHandler(context);
        queue.addChangedHandler(launcherDownloadAppChangedHandler);
        //当前调用支线程
        modelChangeManager = new NotificationBadgeChangedHandler(context);
        ShortcutChangeHandler shortcutChangeHandler = new ShortcutChangeHandler(context);
        queue.addChangedHandler(shortcutChangeHandler);
        NavBarManager.getInstance().init();
        TraceHelper.INSTANCE.end();
    }

    /**
     * 释放掉ChangedHandler的注册
     */
    public void releaseChangedHandler() {
        // changeCache may still be null if the registration task has not run.
        if (changeCache != null) {
            changeCache.unregisterCallback();
        }
        SettingsChangedManager.getInstance().unregister();
        UnBindXspaceServiceReceiver.unregister(context);
        //注销分身应用通知角标的监听
        CloneAppNotificationBadgeManager.unregister(context);
        //注销通知角标的监听
        NotificationBadgeManager.unregisterReceiver(context);
        NotificationBadgeSwitchManager.getInstance().unregisterAndClear();
        //注销软加锁管理类监听的监听
        SoftLockListManager.getInstance().unregisterObserver();
        //注销交互开关注册监听
        InteractSwichManager.unregister(context);
        DynamicIconUpdateManager.getInstance().unregisterReceiver(context);
        LauncherWallpaperManager.getInstance().unregisterWallpaperReceiver(context);
        // Stopping disables the queue without discarding pending requests, and leaves disabled
        // unchanged.
        queue.stopQueue();
    }

    /**
     * 判断ChangedHandler变化消息队列是否关闭
     *
     * @return true-ChangedHandler变化消息队列关闭； false-ChangedHandler变化消息队列开启
     */
    public boolean isDisabled() {
        return disabled;
    }
}
