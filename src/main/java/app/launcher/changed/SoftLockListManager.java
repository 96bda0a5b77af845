/*
 * Keeps the set of package names that the settings provider marks as soft locked, and reloads it
 * whenever that provider reports a change. loadLockedApps queries the rows with locked=1 on the
 * RequestChangedExecutor thread and swaps in a new set under lock; onChange and initData both call
 * it. unregisterObserver stops notifications and swaps in an empty set. Readers get the set
 * through getLockedPackages without locking.
 */
package app.launcher.changed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.evmerel.launcher2.LauncherApplication;

import java.util.HashSet;

import log2.Logger;

/**
 * 软加锁应用列表管理类
 *
 */

public final class SoftLockListManager extends ContentObserver {
    private static volatile SoftLockListManager instance;
    private final Object lock = new Object();
    private static final Uri softLockUri = Uri.parse("content://com.vivo.settings.secretprovider/software_lock_app_list");
    /**
     * volatile, so a set swapped in on the executor thread is seen by readers on other threads.
     */
    private volatile HashSet<String> lockedPackages;
    private Context context;
    public SoftLockListManager(Context context, Handler handler) {
        super(handler);
        this.lockedPackages = new HashSet<>();
        this.context = context.getApplicationContext();
    }

    /**
     * 获取实例
     *
     * @return 返回软加锁列表管理实例
     */
    public static SoftLockListManager getInstance() {
        if (instance == null) {
            synchronized (SoftLockListManager.class) {
                if (instance == null) {
                    // new Handler() binds to the looper of the thread that first calls
                    // getInstance, and onChange is delivered on that thread.
                    instance = new SoftLockListManager(LauncherApplication.getInstance(), new Handler());
                }
            }
        }
        return instance;
    }
    /**
     * Returns the current set, not a copy. A reload or clear replaces it with a new set instead of
     * changing it, so readers see a complete snapshot.
     */
    public HashSet<String> getLockedPackages() {
        return lockedPackages;
    }

    public void initData() {
        Logger.debug("SoftLockListManager", "initData,mContext= " + context);
        if (context != null) {
            loadLockedApps(context);
        }
    }

    /**
     * 读取软加锁列表
     * @param context 用于查询的Context
     */
    public void loadLockedApps(final Context context) {
        // The query runs off the calling thread. Each call posts its own reload, and the lock
        // makes reloads and clearing take turns.
        RequestChangedExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    HashSet<String> newLockedPackages = new HashSet<>();
                    Cursor c = null;
                    try {
                        // Asks only for the packagename column of rows where locked equals 1.
                        c = context.getContentResolver().query(softLockUri, new String[]{"packagename"}, "locked=?", new String[]{"1"}, null);
                        if (null != c) {
                            while (c.moveToNext()) {
                                newLockedPackages.add(c.getString(c.getColumnIndex("packagename")));
                            }
                        }
                        // Assigned only after every row is read, so a failed query or read keeps
                        // the previous set, while a null cursor yields an empty set.
                        lockedPackages = newLockedPackages;
                    } catch (Exception ex) {
                        Logger.errorWithThrowable("SoftLockListManager", "get cursor is ", ex);
                    } finally {
                        if (null != c) {
                            try {
                                // Close failures are logged, not thrown, so the log line below
                                // still runs.
                                c.close();
                            } catch (Exception ex) {
                                Logger.errorWithThrowable("SoftLockListManager", "cursor close is ", ex);
                            }
                        }
                    }
                    Logger.info2("SoftLockListManager", "mlockedAppList = " + lockedPackages);
                }
            }
        });
    }

    public void registerObserver() {
        try {
            // Registers the singleton without descendant URIs, so only changes to this exact URI
            // call onChange; a failure is logged and leaves no observer registered.
            context.getContentResolver().registerContentObserver(softLockUri, false, instance);
        }catch (Exception ex){
            Logger.errorWithThrowable("SoftLockListManager","registerContentObserver exception:",ex);
        }
    }

    /**
     * 注销并清空数据
     */
    public void unregisterObserver() {
        Logger.debug("SoftLockListManager", "unregister and clear data.");
        context.getContentResolver().unregisterContentObserver(instance);
        synchronized (lock) {
            // A fresh empty set replaces the old one, so anyone still holding the old set keeps
            // its contents.
            lockedPackages = new HashSet<>();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        Logger.debug("SoftLockListManager", "onChange selfChange= " + selfChange);
        super.onChange(selfChange);
        // Every change notification triggers a full reload.
        if (context != null) {
            loadLockedApps(context);
        }
    }
}
