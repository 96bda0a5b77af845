/*
 * Holds fixed component names for the camera and dialer and fixed sets of stk package and activity
 * names, with lookups that tell whether a package, or a package with an activity class, belongs to
 * those sets. The sets are filled once in the static block and only read afterwards.
 */
package app.launcher2;

import android.content.ComponentName;
import android.text.TextUtils;

import java.util.HashSet;

public class LauncherComponents {
    // component of camera/dialer
    public static ComponentName cameraComponent = new  ComponentName("com.android.camera","com.android.camera.packet.CameraPacketActivity");
    public static ComponentName dialerComponent = new  ComponentName("com.android.contacts","com.android.dialer.TwelveKeyDialer");

    // the sim card launcher activities
    public static final HashSet<String> stkPackages = new HashSet<String>();
    public static final HashSet<String> stkActivities = new HashSet<String>();
    static {
        stkPackages.add("com.android.stk");

        stkActivities.add("com.android.stk.StkLauncherActivityOther1");
        stkActivities.add("com.android.stk.StkLauncherActivityOther2");
    }

    public static boolean isStkPackage(String packageName){

        // A null or empty package name returns false before the set lookup.
        if (TextUtils.isEmpty(packageName)){
            return false;
        }

        return stkPackages.contains(packageName);
    }

    /**
     * An activity matches only if its package passes isStkPackage first; for example,
     * "com.android.stk" with "com.android.stk.StkLauncherActivityOther1" gives true, while the
     * same class under any other package gives false.
     */
    public static boolean isStkActivity(String packageName, String classNames){
        if (!isStkPackage(packageName))
            return false;

        if (TextUtils.isEmpty(classNames)){
            return false;
        }

        return stkActivities.contains(classNames);
    }
}
