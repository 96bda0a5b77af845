/*
 * Lets launcher processes make each other stand down. sendKillBroadcast sends this process's
 * package and context class name to one fixed package, and register listens for that same action
 * behind a permission. onReceive compares the sender's package with the running Launcher's
 * package. If they differ, it unregisters the receiver, then on the data worker thread it may
 * switch off simple style and force-stops its own package. register and unregister act on
 * sInstance rather than this, so getInstance must run before register for anything to be
 * registered.
 */
package com.evmerel.launcher2.scene;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;

import compat.reflection.ActivityManagerReflection;

import app.launcher.DataWorkerThread;

import simplemode.SimpleControllerManager;

import sysutil.SystemServices;

/**
 * 接收其他桌面发出的结束广播，并结束当前桌面进程
 */
public final class SceneHomeManager extends BroadcastReceiver {
    /**
     * volatile is needed for the double-checked locking in getInstance: without it another thread
     * could see a non-null reference to an object that is not fully constructed.
     */
    public static volatile SceneHomeManager sInstance = null;

    private SceneHomeManager() {

    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static SceneHomeManager getInstance() {
        if (null == sInstance) {
            synchronized (SceneHomeManager.class) {
                if (null == sInstance) {
                    sInstance = new SceneHomeManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only broadcasts from holders of the custom permission are delivered, and RECEIVER_EXPORTED
     * lets other apps reach it. If sInstance is still null, nothing is registered and nothing is
     * logged. Any registration exception is logged and swallowed.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evmerel.launcher.action.KILL_EXCESS_LAUNCHER");
        if (null != sInstance) {
            try {
                context.registerReceiver(sInstance, filter, "com.evmerel.launcher.permission.KILL_EXCESS_LAUNCHER",
                        null, Context.RECEIVER_EXPORTED);
            } catch (Exception e) {
                Logger.warn("SceneHomeManager", "register exception.");
            }
        }
    }

    /**
     * A null context sends nothing. The extras carry the sender's package and the runtime class of
     * the given context, which the receiver compares against its own. setPackage limits delivery
     * to one package.
     */
    public void sendKillBroadcast(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("com.evmerel.launcher.action.KILL_EXCESS_LAUNCHER");
        intent.putExtra("com.evmerel.launcher.CURRENT_LAUNCHER_PACKAGE", context.getPackageName());
        intent.putExtra("com.evmerel.launcher.CURRENT_LAUNCHER_CLASS", context.getClass().getName());
        intent.setPackage("com.evmerel.scene.launcher.theme");
        context.sendBroadcast(intent);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * only logged, so repeated calls are harmless.
     */
    public void unregister(Context context) {
        if (null != sInstance) {
            try {
                context.unregisterReceiver(sInstance);
                Logger.debugAndRecord("SceneHomeManager", "unregistReceiver successed.", true);
            } catch (IllegalArgumentException e) {
                Logger.warn("SceneHomeManager", "unregistReceiver failed.");
            }
        } else {
            Logger.debugAndRecord("SceneHomeManager", "unregistReceiver failed because sInstance is null", true);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.evmerel.launcher.action.KILL_EXCESS_LAUNCHER".equals(intent.getAction())) {
            Logger.debug("SceneHomeManager", "recever kill broadcast.");
            final String killerPackage = intent.getStringExtra("com.evmerel.launcher.CURRENT_LAUNCHER_PACKAGE");
            String killerClass = intent.getStringExtra("com.evmerel.launcher.CURRENT_LAUNCHER_CLASS");
            Launcher activityInstance = Launcher.getInstance();
            // With no Launcher activity the broadcast is ignored and the receiver stays
            // registered.
            if (activityInstance == null) {
                return;
            }
            String selfPackage = Launcher.getInstance().getPackageName();
            String selfClass = Launcher.getInstance().getClass().getName();
            if (Logger.isLoggable) {
                Logger.debug("LauncherKiller", "StopSelfReceiver, killer info: package is " + killerPackage
                        + "; class is " + killerClass);
                Logger.debug("LauncherKiller", "StopSelfReceiver, self info: package is " + selfPackage
                        + "; class is " + selfClass);
            }
            // Acts only when the sender named a package and that package is not this one. For
            // example, self "a.b" with sender "a.b" does nothing, while sender "c.d" triggers the
            // stop. A missing package extra is also ignored.
            if (killerPackage != null && !selfPackage.equals(killerPackage)) {
                try {
                    // The receiver is unregistered before the stop is queued, so later kill
                    // broadcasts cannot queue more stop tasks.
                    unregister(LauncherApplication.getInstance());
                } catch (Exception e) {
                    Logger.warn("SceneHomeManager", "onReceive unregister exception.");
                }
                final ActivityManager am = SystemServices.getActivityManager();
                // The style change and force-stop run on the data worker thread, not on the
                // broadcast's main thread.
                DataWorkerThread.getInstance().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The activity may be gone by the time the task runs, so it is
                                // checked again here.
                                if (null == Launcher.getInstance()) {
                                    return;
                                }
                                // Only when simple style is active and the sender is that specific
                                // simple-launcher package is simple style turned off and applied
                                // before the stop.
                                if (LauncherEnvironmentManager.getInstance().isSimpleStyle()
                                        && killerPackage.equals("com.vivo.simplelauncher")) {
                                    Logger.debug("SceneHomeManager", "onReceive force change simpleStyle");
                                    SimpleControllerManager.getInstance().setSimpleStyle(false, false, false);
                                    SimpleControllerManager.getInstance().applyStyle();
                                }
                                String packageName = Launcher.getInstance().getPackageName();
                                Logger.debug("SceneHomeManager", "onReceive force stop package : " + packageName);
                                // Force-stops the package this launcher itself runs in, which ends
                                // this process.
                                ActivityManagerReflection.forceStopPackage(am, packageName);
                            }
                        }
                );

            }
        }
    }
}
