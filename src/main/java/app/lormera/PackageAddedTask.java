/*
 * Handles one newly added package for a given user when run. A package added for a clone user goes
 * through clone setup, hide-list checks and CloneAppChangedManager. For any other user it gathers
 * the package's launcher activities into a LauncherAppRequest, updates the hide list, new-app
 * tracking and some environment state, and passes the request to ChangedManager. Either way it
 * then reports the package state through the manager and asks the launcher, if present, to refresh
 * its drawer. Early returns in the clone path skip that final step.
 */
package app.lormera;

import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.appclone.CloneAppNotificationBadgeManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import app.clone.CloneAppChangedManager;
import app.clone.CloneAppManager;
import filter.AppFilterManager;
import app.launcher.changed.ChangedManager;
import app.launcher.compat.LauncherAppsCompat2;
import app.locate.NewAppTracker;
import app.uninstall2.AppExecutors;
import app.util3.BitmapUtils;
import app.util3.SpecialAiIconUtils;
import anim.UnLockAnimManager;
import dispatch.ReportParam;
import icon.IconProcessUtil;
import log2.Logger;

import java.util.Collections;
import java.util.List;

public class PackageAddedTask implements Runnable {
    private static final String TAG = "Launcher.LauncherAppChangedManager";

    public final String packageName;
    public final UserHandleCompat user;
    public final AppChangedManager manager;

    public PackageAddedTask(final AppChangedManager manager, final UserHandleCompat user,
                     final String packageName) {
        this.manager = manager;
        this.user = user;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        boolean isCloneApp = CloneAppManager.getInstance().isCloneUser(AppChangedManager.getContext(manager), user);
        Logger.d(TAG, "onPackageAdded isCloneApp : " + isCloneApp);

        if (isCloneApp) {
            // The query service and badge registration are set up lazily here, only when missing
            // and only if the application instance exists.
            if (LauncherApplication.getInstance() != null) {
                if (!CloneAppManager.getInstance().isServiceBound()) {
                    CloneAppManager.getInstance().bindQueryService(LauncherApplication.getInstance());
                }
                if (!CloneAppNotificationBadgeManager.isRegistered()) {
                    CloneAppNotificationBadgeManager.register(LauncherApplication.getInstance());
                }
            }
            // These two packages are dropped for clone users before any hide-list work, and the
            // return also skips dispatchPackageState and the drawer refresh.
            if ("com.android.chrome".equals(packageName)
                    || "com.android.settings".equals(packageName)) {
                Logger.d(TAG, "ignore clone app." + packageName);
                return;
            }
            // The two hide-list checks run in order: a match on the first only removes the package
            // from that list and goes on to the clone handling, while a match on the second
            // reloads hidden apps, reports the event and returns early.
            if (HideAppsManager.getInstance().isHideApp(packageName, 31,
                    "onPackageAdded")) {
                HideAppsManager.getInstance().removeHideAppWhenPackageAdd(packageName, 31);
            } else if (HideAppsManager.getInstance().isHideApp(packageName, 30,
                    "onPackageAdded")) {
                HideAppsManager.getInstance().loadHideAppsAndCreateFolder();
                if (Logger.DEBUG) {
                    Logger.d(TAG, "ACTION_PACKAGE_ADDED App is hide. Stop it.");
                }

                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportAddDesktopSwitch(packageName, user != null ? user.toString() : "", "2");
                return;
            }
            CloneAppChangedManager.getInstance().onPackageAdded(packageName, user);
        } else {
            if (SpecialAiIconUtils.copilotComponent.equals(packageName)) {
                SpecialAiIconUtils.refreshAiWidgetExist();
            }
            List<LauncherActivityInfo> launcherActivities = LauncherAppsCompat2.getInstance(AppChangedManager.getContext(manager))
                    .getActivityList(packageName, user);
            LauncherAppRequest addRequest = new LauncherAppRequest(1);
            addRequest.setPackageName(packageName);
            addRequest.setUser(user);
            String classNames = "";
            // An empty or null activity list is reported here, and a null list is then treated as
            // an empty one by the code below.
            if (launcherActivities == null || launcherActivities.isEmpty()) {
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportAddDesktopSwitch(packageName, user != null ? user.toString() : "", "3");
            }
            if (launcherActivities == null) {
                launcherActivities = Collections.emptyList();
            }

            // Every activity is added to the request, even one without a component name; only
            // those with a component name get the icon check, and a bitmap that fails
            // IconProcessUtil.isBitmapValid is reported with its package and class name.
            for (final LauncherActivityInfo ai : launcherActivities) {
                addRequest.addActivity(ai);
                if (ai.getComponentName() != null) {
                    Bitmap bitmap = BitmapUtils.drawableToBitmap(ai.getIcon(0));
                    if (!IconProcessUtil.isBitmapValid(bitmap)) {
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|35|1|3437", ReportParam.of("exception_icon_package_name", ai.getComponentName().getPackageName()), ReportParam.of("exception_icon_class_name", ai.getComponentName().getClassName()));
                    }
                    classNames = classNames + ai.getComponentName().getClassName();
                }
            }
            // A package on the hide list is sent with the hidden flag and taken off the list;
            // otherwise it is tracked as new only if it has activities and is not filtered.
            if (HideAppsManager.getInstance().isHideApp(packageName, 30,
                    "onPackageAdded")) {
                addRequest.setHidden(true);
                HideAppsManager.getInstance().removeHideAppWhenPackageAdd(packageName, 30);
            } else if (!launcherActivities.isEmpty()
                    && !AppFilterManager.getInstance(AppChangedManager.getContext(manager)).isFiltered(packageName)) {
                // With the keyguard unlocked the app is recorded as new; while locked, an app not
                // yet recorded as new gets a DeferredRemoveRunnable on AppExecutors instead.
                if (!UnLockAnimManager.getInstance().isKeyguardLocked()) {
                    NewAppTracker.getInstance().addNewApp(packageName, user);
                } else if (!NewAppTracker.getInstance().isNewlyAdded(packageName, user)) {
                    AppExecutors.execute(new DeferredRemoveRunnable(this));
                }
            }

            Logger.d(TAG, "onPackageAdded handle request .");
            // Specific packages also refresh related environment state before the request is
            // handed on.
            if ("com.vivo.assistant".equals(packageName)) {
                LauncherEnvironmentManager.getInstance().updateAssistantState();
            }
            if ("com.vivo.aiengine".equals(packageName)) {
                LauncherEnvironmentManager.getInstance().updateAiEngineState();
            }
            if ("com.vivo.mirafen".equals(packageName)) {
                LauncherEnvironmentManager.getInstance().updateMirafenState();
                LauncherEnvironmentManager.getInstance().updateMirafenConfig();
            }

            // The request is handed over even when it has no activities or is marked hidden.
            ChangedManager.getInstance(AppChangedManager.getContext(manager)).handleChangedRequest(addRequest);
        }
        // Reached by both branches unless one of the early returns above was taken.
        manager.dispatchPackageState(packageName, user, true);
        Launcher launcher = Launcher.getInstance();
        // The launcher instance may not exist yet, in which case the drawer refresh is skipped.
        if (null != launcher) {
            launcher.notifyDrawerUiUpdate(0);
        }
    }
}
