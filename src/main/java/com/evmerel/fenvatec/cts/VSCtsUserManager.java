/*
 * Reacts to managed-profile broadcasts once registerActions has been called; the constructor only
 * captures the application context. A removed profile produces an ArrangeEvent that is dispatched
 * through DataManager while a launcher instance exists. When a profile becomes available or
 * unavailable, findSecondaryUser picks the other profile, its launchable activities are fetched
 * through LauncherAppsCompat2, and any that are found go to the AppChangeDispatcher handler.
 * isAdbEnabled only reads a system property and is separate from this broadcast path.
 */
package com.evmerel.fenvatec.cts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.AppChangeDispatcher;
import com.evmerel.fenvatec.changed.appclone.AppCloneIconHelper;
import com.evmerel.fenvatec.data.handler.event.ArrangeEvent;
import com.evmerel.fenvatec.data.handler.DataManager;
import com.evmerel.fenvatec.environment.compat.apps.LauncherAppsCompat2;
import com.evmerel.fenvatec.environment.compat.usercompat.VSUserHandleCompat;
import com.evmerel.fenvatec.environment.compat.usercompat.UserManagerCompat;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.prop.SystemPropertyUtil;
import com.evmerel.fenvatec.util.system.UserIdUtil;

import java.util.List;

/**
 * 监听工作资料（managed profile）变化的广播接收器
 */
public class VSCtsUserManager extends BroadcastReceiver {
    private static VSCtsUserManager instance = null;
    private Context appContext;

    private VSCtsUserManager() {
        appContext = LauncherApplication.getAppContext();
    }

    /**
     * Double-checked lazy creation. Unlike the receiver classes that register in their
     * constructor, this one needs a separate registerActions call before it receives anything.
     */
    public static VSCtsUserManager getInstance() {
        if (null == instance) {
            synchronized (VSCtsUserManager.class) {
                if (null == instance) {
                    instance = new VSCtsUserManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers this singleton for the four managed-profile actions, although onReceive has no
     * case for ACTION_MANAGED_PROFILE_ADDED.
     */
    public void registerActions(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MANAGED_PROFILE_ADDED);
        intentFilter.addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED);
        intentFilter.addAction(Intent.ACTION_MANAGED_PROFILE_AVAILABLE);
        intentFilter.addAction(Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE);
        context.registerReceiver(this, intentFilter);
    }

    /**
     * Returns the first profile, in the order getUserProfiles gives them, whose handle differs
     * from the current user and which is not the clone user from AppCloneIconHelper, but only
     * while the current user id is 0. Otherwise it returns null. Example: profiles [current,
     * clone, work] with current user 0 yield work, and the same profiles with current user 10
     * yield null.
     */
    public VSUserHandleCompat findSecondaryUser() {
        UserManagerCompat userManager = UserManagerCompat.getInstance(appContext);
        for (VSUserHandleCompat vsUser : userManager.getUserProfiles()) {
            Logger.info("Launcher.CtsUserManager", "user:  " + vsUser.getUserHandle());
            if (!vsUser.getUserHandle().equals(VSUserHandleCompat.createCurrent().getUserHandle())) {
                // 检查应用分身情况
                if (!vsUser.equals(AppCloneIconHelper.getInstance().getCloneUserHandle())) {
                    // 检查当前用户
                    if (UserIdUtil.getCurrentUserId() == 0) {
                        return vsUser;
                    }
                }
            }
        }
        return null;
    }

    public void notifyProfileChanged() {
        Logger.info("Launcher.CtsUserManager", "notifyProfileAvailableChanged");
        // vsUser is null when no profile qualifies, and that null is passed unchanged to
        // getActivityList and handleProfileApps.
        VSUserHandleCompat vsUser = findSecondaryUser();
        List<LauncherActivityInfo> infos =
                LauncherAppsCompat2.getInstance(LauncherApplication.getAppContext()).getActivityList(null, vsUser);
        // An empty activity list skips the handler, so nothing is dispatched when the profile
        // exposes no activities.
        if (infos.size() > 0) {
            AppChangeDispatcher.getInstance(appContext).getHandler().handleProfileApps(infos, vsUser);
        }
    }

    public void reportMenuEvent() {
        // The event is built with code 20 and the MENU source.
        ArrangeEvent event = new ArrangeEvent(20, ArrangeEvent.EventSource.MENU);
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        // The event is dispatched only when a launcher instance exists. The launcher reference is
        // not otherwise used here.
        if (launcher != null) {
            DataManager.getInstance().dispatchEvent(event);
        }
    }

    /**
     * adb是否开启
     */
    public boolean isAdbEnabled() {
        // When the property is unset, the default "no" is returned, so the result is true only for
        // the exact value "yes".
        String result = (String) SystemPropertyUtil.get("persist.vivo.cts.adb.enable", "no");
        return result.equals("yes");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("Launcher.CtsUserManager", "...CtsUserManager onReceive intent: " + intent);
        String action = intent.getAction();
        if (action == null) {
            Logger.warn("Launcher.CtsUserManager", "action is null so,return.");
            return;
        }
        // AVAILABLE and UNAVAILABLE share one handler. Every other action, including profile
        // added, reaches the empty default.
        switch (action) {
            case Intent.ACTION_MANAGED_PROFILE_REMOVED:
                reportMenuEvent();
                break;
            case Intent.ACTION_MANAGED_PROFILE_AVAILABLE:
            case Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE:
                notifyProfileChanged();
            default:
        }
    }

}
