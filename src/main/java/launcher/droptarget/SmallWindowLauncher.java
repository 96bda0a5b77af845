/*
 * Asks an external service to open a component in a small window. The request is an explicit
 * service intent with a fixed action and package, and its extras carry the source package, the
 * component, the mirror type and the icon position. The return value reports only whether
 * startService threw.
 */
package launcher.droptarget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import log2.Logger;

public class SmallWindowLauncher {
    public static boolean startSmartMultiWindow(Context context, ComponentName componentName, int x, int y, int mirrorType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("source_package_name", "com.evmerel.launcher2");
        bundle.putParcelable("component_name", componentName);
        bundle.putInt("mirror_type", mirrorType);
        bundle.putInt("icon_position_x", x);
        bundle.putInt("icon_position_y", y);
        intent.putExtras(bundle);
        intent.setAction("com.vivo.smartmultiwindow.manager_smartmultiwindow_state");
        intent.setPackage("com.vivo.smartmultiwindow");

        // Any exception from startService, such as a SecurityException or a refused background
        // start, is logged and turned into false. True means only that the request was handed off,
        // not that a window opened.
        try {
            context.startService(intent);
            return true;
        } catch (Exception e) {
            Logger.debug("SmallWindowUtil", "Start SmartMultiWindow Service error :" + e);
            return false;
        }
    }
}
