/*
 * Overrides the application-info lookup for newer platform levels by calling LauncherApps'
 * getApplicationInfo through reflection for the given user. It returns the result only when the
 * package is both installed and enabled, and null otherwise.
 */
package app.launcher.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.os.Build;
import android.os.UserHandle;

import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import log2.Logger;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.O)
class LauncherAppsCompatO extends LauncherAppsCompatVL {

    LauncherAppsCompatO(Context context) {
        super(context);
    }

    @Override
    public ApplicationInfo getApplicationInfo2(String packageName, int flags, UserHandleCompat user) {
        try {
            // LauncherApps#getApplicationInfo is called through reflection
            Method method = LauncherApps.class.getDeclaredMethod(
                    "getApplicationInfo", String.class, int.class, UserHandle.class);
            // The method is looked up again on each call, and any reflection or invocation
            // failure, including a missing method, lands in the catch and yields null.
            Object app = method.invoke(launcherApps, packageName, flags, user.getUserHandle());
            if (app instanceof ApplicationInfo) {
                ApplicationInfo info = (ApplicationInfo) app;
                // Both checks must pass, so for example an installed but disabled app returns
                // null.
                if ((info.flags & ApplicationInfo.FLAG_INSTALLED) != 0 && info.enabled) {
                    return info;
                }
            }
            return null;
        } catch (Exception e) {
            Logger.w("LauncherAppsCompatO", "getApplicationInfo Error calling new API", e);
        }
        return null;
    }

}
