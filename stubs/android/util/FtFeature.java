/*
 * Stand-in for android.util.FtFeature, the device maker's feature switches in its framework
 * (not in Android's SDK and served by no registry). A feature is supported when the package
 * manager lists it as a system feature or the device sets its property; attributes are read from
 * system properties, with the caller's default when missing.
 */
package android.util;

import android.app.ActivityThread;
import android.app.Application;
import android.os.SystemProperties;

public class FtFeature {

    private static final String FEATURE_PROPERTY_PREFIX = "persist.vivo.feature.";

    public static boolean isFeatureSupport(String feature) {
        Application app = ActivityThread.currentApplication();
        if (app != null && app.getBaseContext() != null
                && app.getPackageManager().hasSystemFeature(feature)) {
            return true;
        }
        return SystemProperties.getBoolean(FEATURE_PROPERTY_PREFIX + feature, false);
    }

    public static String getFeatureAttribute(String feature, String attribute, String defaultValue) {
        return SystemProperties.get(FEATURE_PROPERTY_PREFIX + feature + "." + attribute,
                defaultValue);
    }
}
