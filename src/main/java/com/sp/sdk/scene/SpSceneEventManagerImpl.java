/*
 * Sends one app scene event (enter or exit of a major/minor scene, with optional extras) to the
 * system service, packed into a parcelable record. Failures are logged rather than thrown.
 */
package com.sp.sdk.scene;

import android.os.Bundle;

import com.sp.sdk.SpSceneEventManager;
import com.sp.sdk.SpServiceBinderMgr;
import com.sp.sdk.log.SdkLog;

public class SpSceneEventManagerImpl extends SpSceneEventManager {

    public SpSceneEventManagerImpl() {}

    @Override
    public void doReportAppScene(int uid, int pid, String pkg, int major, int minor, boolean enter,
                                    Bundle extra) {
        ISpSceneEventManager service = SpServiceBinderMgr.getInstance().getSceneEventManager();
        // When the service binder cannot be obtained, the event is dropped and nothing is retried.
        if (null == service) {
            SdkLog.e("Cannot not get Super Process Service");
            return;
        }

        try {
              // Any exception from the remote call is caught below, so callers never learn whether
              // the report arrived.
              service.reportAppScene(new SpSceneEventRecord(uid, pid, pkg, major, minor, enter, extra));
        } catch (Exception e) {
            SdkLog.e("registerProcessObserver failed!", e);
        }
    }

}
