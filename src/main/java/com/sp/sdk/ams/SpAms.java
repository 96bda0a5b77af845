/*
 * Forwards AMS requests from the client to the super process's AMS binder, fetched from
 * SpServiceBinderMgr afresh on every call. Methods never throw. With no binder they log and return
 * false or null, and any exception from the remote call is logged and turned into the same
 * default. Observer registrations the service accepts are recorded in SpObserverReRegisterMgr, and
 * confirmed unregistrations remove the record. The reRegister methods register again without
 * adding a second record.
 */
package com.sp.sdk.ams;

import android.os.Bundle;

import com.sp.sdk.SpObserverReRegisterMgr;
import com.sp.sdk.SpServiceBinderMgr;
import com.sp.sdk.SuperSdk;
import com.sp.sdk.log.SdkLog;
import com.sp.sdk.observer.ISpActivityObserver;
import com.sp.sdk.observer.ISpMiscObserver;

public class SpAms implements ISpAms {
    /**
     * Shared by the register and reRegister paths. isReRegister true skips the bookkeeping, so
     * repeating a registration adds no duplicate record.
     */
    private boolean doRegisterActivityObserver(boolean isReRegister, String packageName,
        ISpActivityObserver observer) {
        ISpAms amsService = SpServiceBinderMgr.getInstance().getAms();
        boolean ret = false;
        if (amsService == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return ret;
        }
        try {
            ret = amsService.registerActivityObserver(packageName, observer);
            // Only an accepted registration is recorded; a false result or an exception from the
            // service leaves the record untouched.
            if (!isReRegister && ret) {
                SpObserverReRegisterMgr.getInstance().register(packageName, observer, null);
            }
        } catch (Exception e) {
            SdkLog.e("registerActivityObserver failed!", e);
        }
        return ret;
    }

    /**
     * Same flow as doRegisterActivityObserver but for misc observers. Both observer kinds go into
     * the same re-register record, each with a null third argument.
     */
    private boolean doRregisterMiscObserver(boolean isReRegister, String packageName,
        ISpMiscObserver observer) {
        ISpAms amsService = SpServiceBinderMgr.getInstance().getAms();
        boolean ret = false;
        if (amsService == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return ret;
        }
        try {
            ret = amsService.registerMiscObserver(packageName, observer);
            if (!isReRegister && ret) {
                SpObserverReRegisterMgr.getInstance().register(packageName, observer, null);
            }
        } catch (Exception e) {
            SdkLog.e("doRregisterMiscObserver failed!", e);
        }
        return ret;
    }

    /**
     * Holder class whose static INSTANCE is created when getInstance first touches it, giving one
     * shared SpAms per process.
     */
    public static class Instance {
        private static final SpAms INSTANCE = new SpAms();

        private Instance() {}
    }

    public static SpAms getInstance() {
        return Instance.INSTANCE;
    }

    @Override
    public Bundle getBundle(String key) {
        ISpAms amsService = SpServiceBinderMgr.getInstance().getAms();
        // Null is returned when the service is missing, when the call fails, and when the service
        // itself returns null, so callers cannot tell these cases apart.
        Bundle getReuslt = null;
        if (amsService == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return getReuslt;
        }
        try {
            getReuslt = amsService.getBundle(key);
        } catch (Exception e) {
            SdkLog.e("getBundle failed!", e);
        }
        return getReuslt;
    }

    @Override
    public boolean isMonkeyTesting() {
        ISpAms amsService = SpServiceBinderMgr.getInstance().getAms();
        boolean ret = false;
        if (amsService == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return ret;
        }
        try {
            // A missing service or a failed call both read as false.
            ret = amsService.isMonkeyTesting();
        } catch (Exception e) {
            SdkLog.e("isMonkeyTesting failed!", e);
        }
        return ret;
    }

    public boolean reRegisterActivityObserver(String packageName, ISpActivityObserver observer) {
        return doRegisterActivityObserver(true, packageName, observer);
    }

    public boolean reRegisterMiscObserver(String packageName, ISpMiscObserver observer) {
        return doRregisterMiscObserver(true, packageName, observer);
    }

    /**
     * Uses the module package name saved by SuperSdk's common init step. Before init that name is
     * null and is passed on unchanged.
     */
    public boolean registerActivityObserver(ISpActivityObserver observer) {
        return doRegisterActivityObserver(false, SuperSdk.getInstance().getModulePackageName(), observer);
    }

    @Override
    public boolean registerActivityObserver(String packageName, ISpActivityObserver observer) {
        return doRegisterActivityObserver(false, packageName, observer);
    }

    public boolean registerMiscObserver(ISpMiscObserver observer) {
        return doRregisterMiscObserver(false, SuperSdk.getInstance().getModulePackageName(), observer);
    }

    @Override
    public boolean registerMiscObserver(String packageName, ISpMiscObserver observer) {
        return doRregisterMiscObserver(false, packageName, observer);
    }

    @Override
    public boolean setBundle(String key, Bundle setBundle) {
        ISpAms amsService = SpServiceBinderMgr.getInstance().getAms();
        boolean ret = false;
        if (amsService == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return ret;
        }
        try {
            ret = amsService.setBundle(key, setBundle);
        } catch (Exception e) {
            SdkLog.e("setBundle failed!", e);
        }
        return ret;
    }

    @Override
    public void setGameSecen(String packageName, String scene, int state, int flags, int extra) {
        // No return value, so a missing service or failed call is visible only in the log.
        ISpAms amsService = SpServiceBinderMgr.getInstance().getAms();
        if (amsService == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return;
        }
        try {
            amsService.setGameSecen(packageName, scene, state, flags, extra);
        } catch (Exception e) {
            SdkLog.e("setGameSecen failed!", e);
        }
    }

    @Override
    public boolean unregisterActivityObserver(ISpActivityObserver observer) {
        ISpAms amsService = SpServiceBinderMgr.getInstance().getAms();
        boolean ret = false;
        if (amsService == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return ret;
        }
        try {
            ret = amsService.unregisterActivityObserver(observer);
            // The record is dropped only when the service confirms removal. A failed unregister
            // keeps the observer in the re-register record.
            if (ret) {
                SpObserverReRegisterMgr.getInstance().unregister(observer);
            }
        } catch (Exception e) {
            SdkLog.e("registerActivityObserver failed!", e);
        }
        return ret;
    }

    @Override
    public boolean unregisterMiscObserver(ISpMiscObserver observer) {
        ISpAms amsService = SpServiceBinderMgr.getInstance().getAms();
        boolean ret = false;

        if (amsService == null) {
            SdkLog.e("Cannot not get Super Process Service");
            return ret;
        }
        try {
            ret = amsService.unregisterMiscObserver(observer);
            if (ret) {
                SpObserverReRegisterMgr.getInstance().unregister(observer);
            }
        } catch (Exception e) {
            SdkLog.e("unregisterMiscObserver failed!", e);
        }
        return ret;
    }

    private SpAms() {}
}
