package com.sp.sdk;

import android.os.Bundle;

/**
 * Reports an app's scene (major and minor scene, entering or leaving) to the super-power service.
 */
public abstract class SpSceneEventManager {

    public abstract void doReportAppScene(int uid, int pid, String pkg, int major, int minor, boolean enter,
            Bundle extra);
}
