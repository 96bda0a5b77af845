package com.evmerel.launcher2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import static org.robolectric.Shadows.shadowOf;

/** Other apps as a device has them: installed under their own uid, and calling in from that uid. */
public final class Callers {
    private Callers() {
    }

    /** Installs the package under the given uid, as the package manager of a device lists it. */
    public static void install(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Maps the uid back to this package, so a lookup of the packages for a uid, such as the
        // calling one, names it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, packageName);
    }

    /** Installs an app with a launcher activity, listed by the package manager and by LauncherApps as on a device. */
    public static void installLauncherApp(android.content.ComponentName activity, int uid) {
        // Installs first, since the lines below read the installed package's info and use its
        // ApplicationInfo.
        install(activity.getPackageName(), uid);
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        android.content.pm.ActivityInfo info = pm.addActivityIfNotPresent(activity);
        // The activity shares the installed package's ApplicationInfo, so it carries the uid given
        // above.
        info.applicationInfo = pm.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // Exported, so another app, as a launcher is, may start it.
        info.exported = true;
        android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
        filter.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, filter);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.content.pm.LauncherApps.class))
                .addActivity(android.os.Process.myUserHandle(), Start.launcherActivity(info));
    }

    /** The next binder calls come from the app installed under this uid. */
    public static void callFrom(int uid) {
        // Binder.getCallingUid() reports this uid from here on, until it is set again.
        ShadowBinder.setCallingUid(uid);
    }
}
