/*
 * Tracks one managed-profile user for the launcher and reacts to managed-profile broadcasts.
 * register subscribes the shared singleton to four profile actions. onReceive refreshes the
 * profile repository on a background executor, then posts follow-up work to the Launcher's
 * handler: a loader restart for added or removed profiles, or notifyProfileAvailableChanged for
 * available or unavailable ones. updateCtsUser rescans the repository and stores the result in the
 * volatile ctsUser field, which the getters and notifyProfileAvailableChanged read. The repository
 * refresh always runs before the posted step, so that step sees the new profile list.
 */
package com.evmerel.launcher2.cts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;

import app.clone.CloneAppManager;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.changed.ChangedManager;
import app.launcher.compat.LauncherAppsCompat2;
import app.util3.TraceHelper;
import app.uninstall2.AppExecutors;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import compat.reflection.UserUtils;

import launcher.message.LauncherMessage;

import log2.Logger;

import sysutil.SystemPropertiesUtils;

import profile.UserProfileRepository;

import java.util.List;

public final class CtsUserManager extends BroadcastReceiver {
    /**
     * getInstance uses double-checked locking, which relies on this field being volatile so that
     * no thread sees a partly built object.
     */
    public static volatile CtsUserManager instance;
    /**
     * Only updateCtsUser writes this, and other threads read it without locking; null means no
     * profile matched the last scan.
     */
    public volatile UserHandleCompat ctsUser;
    /**
     * Taken from the application singleton at construction, so it outlives any Activity and serves
     * every repository and manager lookup here.
     */
    public Context context = LauncherApplication.getInstance();

    private CtsUserManager() {
    }

    public static CtsUserManager getInstance() {
        if (instance == null) {
            synchronized (CtsUserManager.class) {
                if (instance == null) {
                    instance = new CtsUserManager();
                }
            }
        }
        return instance;
    }

    public UserHandleCompat getCtsUser() {
        return this.ctsUser;
    }

    /** Whether a managed (CTS/work) profile user has been found (updateCtsUser). */
    public boolean isCtsUser() {
        return this.ctsUser != null;
    }

    public final void notifyProfileAvailableChanged() {
        Logger.d("Launcher.CtsUserManager", "notifyProfileAvailableChanged");
        // Rescans first so that ctsUser, used for both the activity query and the add call,
        // reflects the profile whose state just changed.
        updateCtsUser("ProfileChanged");
        List<LauncherActivityInfo> list = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance()).getActivityList((String) null, this.ctsUser);
        // An empty list adds nothing to the changed-data manager.
        if (list.size() > 0) {
            ChangedManager.getInstance(this.context).getChangedDataManager().addActivitiesForUser(list, this.ctsUser);
        }
    }

    public boolean isAdbEnabled() {
        return ((String) SystemPropertiesUtils.get("persist.vivo.cts.adb.enable", "no")).equals("yes");
    }

    public final void postMenuRefresh() {
        // The message is built every time but sent only when a Launcher instance exists; otherwise
        // the menu refresh is dropped.
        LauncherMessage launcherMessage = new LauncherMessage(20, LauncherMessage.Target.MENU);
        if (Launcher.getInstance() != null) {
            ResponsibilityChainManager.getInstance().sendRequest(launcherMessage);
        }
    }

    public void register(Context context2) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MANAGED_PROFILE_ADDED");
        intentFilter.addAction("android.intent.action.MANAGED_PROFILE_REMOVED");
        intentFilter.addAction("android.intent.action.MANAGED_PROFILE_AVAILABLE");
        intentFilter.addAction("android.intent.action.MANAGED_PROFILE_UNAVAILABLE");
        context2.registerReceiver(this, intentFilter, 2);
    }

    public void updateCtsUser(String caller) {
        TraceHelper.instance.beginTraceWithResult("updateCtsUser_" + caller);
        UserHandleCompat found = null;
        // Each profile other than the calling user's own and the clone user qualifies while
        // isCtsUserAllowed is true, and the last match wins. For example, scanning users 0, 10 and
        // 11, where 0 is the own user and 11 the clone, yields 10. If isCtsUserAllowed is false,
        // found stays null.
        for (UserHandleCompat user : UserProfileRepository.getInstance(this.context).getUserProfiles()) {
            Logger.d("Launcher.CtsUserManager", "updateCtsUser user:  " + user.getUserHandle());
            if (!user.getUserHandle().equals(UserHandleCompat.getMyUser().getUserHandle()) && !user.equals(CloneAppManager.getInstance().getCloneUserHandle()) && UserUtils.isCtsUserAllowed()) {
                found = user;
            }
        }
        // The field is assigned once after the loop, so readers never see an intermediate
        // candidate.
        this.ctsUser = found;
        Logger.d("Launcher.CtsUserManager", "updateCtsUser mCtsUser:" + this.ctsUser + ",caller:" + caller);
        // Closes the trace opened at the top, whose name carries the caller, for example
        // updateCtsUser_ProfileChanged.
        TraceHelper.instance.endTraceInstance();
    }

    @Override
    public void onReceive(Context context2, Intent intent) {
        Logger.d("Launcher.CtsUserManager", "...CtsUserManager onReceive intent: " + intent);
        String str = intent.getAction();
        // A broadcast without an action matches no case, so it is logged and ignored.
        if (str == null) {
            Logger.w("Launcher.CtsUserManager", "action is null so,return.");
            return;
        }
        switch (str) {
            case "android.intent.action.MANAGED_PROFILE_REMOVED":
                postMenuRefresh();
                // a removed profile also reloads like an added one
            case "android.intent.action.MANAGED_PROFILE_ADDED":
                // refreshProfiles runs off the main thread, and the loader start is posted to the
                // Launcher handler only after it finishes. The whole follow-up is skipped when
                // there is no Launcher or handler.
                AppExecutors.execute(new Runnable() {
                    public void run() {
                        UserProfileRepository.getInstance(LauncherApplication.getInstance()).refreshProfiles();
                        if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                            Launcher.getInstance().getHandler().post(new Runnable() {
                                public void run() {
                                    LauncherLoadManager.getInstance(CtsUserManager.this.context).startLoader(false, false, false, false, false, true);
                                }
                            });
                        }
                    }
                });
                break;
            case "android.intent.action.MANAGED_PROFILE_UNAVAILABLE":
            case "android.intent.action.MANAGED_PROFILE_AVAILABLE":
                // Same background refresh as above, but only the availability update is posted.
                // That update runs on the handler thread, so ctsUser is rescanned there.
                AppExecutors.execute(new Runnable() {
                    public void run() {
                        UserProfileRepository.getInstance(LauncherApplication.getInstance()).refreshProfiles();
                        if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                            Launcher.getInstance().getHandler().post(new Runnable() {
                                public void run() {
                                    CtsUserManager.this.notifyProfileAvailableChanged();
                                }
                            });
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
