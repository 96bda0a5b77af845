/*
 * Client side of the system-state observer API, which forwards register, unregister and query
 * calls to the system service. A successful first-time registration is also recorded with
 * SpObserverReRegisterMgr, and a successful unregistration removes that record. The static
 * reRegister path reuses the same registration code but skips recording, so registrations being
 * restored are not added twice. Each call returns false or 0 when the service is missing or
 * throws.
 */
package com.sp.sdk.scene;

import com.sp.sdk.SpObserverReRegisterMgr;
import com.sp.sdk.SpServiceBinderMgr;
import com.sp.sdk.SpSystemStateManager;
import com.sp.sdk.log.SdkLog;
import com.sp.sdk.scene.observer.ISpSystemStateObserver;

import java.util.List;

public class SpSystemStateManagerImpl extends SpSystemStateManager {

    public SpSystemStateManagerImpl() {}

    @Override
    public boolean doRegisterObserver(String pkg, ISpSystemStateObserver observer,
                                         List<SystemStateRecord> records) {
        // Normal registrations pass reData=false, so they are remembered for later
        // re-registration.
        return doRegisterObserver(false, pkg, observer, records);
    }

    @Override
    public boolean doUnregisterObserver(ISpSystemStateObserver observer,
                                           List<SystemStateRecord> records) {
        ISpSystemStateManager service = SpServiceBinderMgr.getInstance().getSystemStateManager();
        if (null == service) {
            SdkLog.e("Cannot not get Super Process Service");
            return false;
        }

        try {
            boolean ret = service.unregisterSystemStateObserver(observer, records);
            // The local bookkeeping is cleared only after the service confirms removal, so a
            // failed unregister keeps the observer eligible for re-registration.
            if (ret) {
                SpObserverReRegisterMgr.getInstance().unregister(observer, records);
            }
            return ret;
        } catch (Exception e) {
            SdkLog.e("unregisterProcessObserver failed!", e);
        }
        return false;
    }

    public static boolean reRegisterSystemStateObserver(String pkg, ISpSystemStateObserver observer,
                                                      List<SystemStateRecord> records) {
        // Called when registrations are being restored; reData=true keeps this call from adding a
        // duplicate entry to the re-register manager.
        return doRegisterObserver(true, pkg, observer, records);
    }

    /**
     * reData marks a replayed registration. Only a non-replayed call that the service accepts is
     * stored for replay.
     */
    public static boolean doRegisterObserver(boolean reData, String pkg,
                                              ISpSystemStateObserver observer,
                                              List<SystemStateRecord> records) {
        ISpSystemStateManager service = SpServiceBinderMgr.getInstance().getSystemStateManager();
        if (null == service) {
            SdkLog.e("Cannot not get Super Process Service");
            return false;
        }

        try {
            // records must be non-null here; a null list throws inside the try and the method
            // returns false.
            SdkLog.i("doRegisterSceneEventObserver:" + pkg + ", observer" + (observer == null ? null : observer.toString()) + records.toString());
            boolean ret = service.registerSystemStateObserver(pkg, observer, records);
            // Example: a first registration that the service accepts (reData=false, ret=true) is
            // stored. A replay (reData=true) or a rejected call (ret=false) is not.
            if (!reData && ret) {
                SpObserverReRegisterMgr.getInstance().register(pkg, observer, records);
            }
            return ret;
        } catch (Exception e) {
            SdkLog.e("registerProcessObserver failed!", e);
        }
        return false;
    }

    @Override
    public int doGetSystemState(String pkg, int sceneId) {
        ISpSystemStateManager service = SpServiceBinderMgr.getInstance().getSystemStateManager();
        if (null == service) {
            SdkLog.e("Cannot not get Super Process Service");
            // 0 is returned both when the service is unavailable and when the call fails, so
            // callers cannot tell these apart from a real state of 0.
            return 0;
        }

        try {
            return service.getSystemState(pkg, sceneId);
        } catch (Exception e) {
            SdkLog.e("unregisterProcessObserver failed!", e);
        }
        return 0;
    }
}
