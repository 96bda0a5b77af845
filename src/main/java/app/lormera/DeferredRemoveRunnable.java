/*
 * Records the PackageAddedTask's package and user with NewAppTracker, but only if the
 * unlock-animation helper reports the launcher as not in the foreground when this runs.
 */
package app.lormera;

import app.locate.NewAppTracker;

import com.evmerel.launcher2.keyguardstatechanged.service.UnLockAnimService;

public class DeferredRemoveRunnable implements Runnable {
    public final PackageAddedTask packageAddedTask;

    public DeferredRemoveRunnable(PackageAddedTask packageAddedTask) {
        this.packageAddedTask = packageAddedTask;
    }

    @Override
    public void run() {
        if (!UnLockAnimService.UnlockAnimHelper.isLauncherForeground()) {
            NewAppTracker.getInstance().addNewApp(packageAddedTask.packageName, packageAddedTask.user);
        }
    }
}
