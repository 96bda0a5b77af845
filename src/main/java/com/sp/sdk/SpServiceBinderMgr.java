/*
 * Lazily looks up the "sps_rms" binder through ServiceManagerDelegate, wraps it with
 * SpServiceStub.asInterface and caches it in mRemote. Every getter returns that single object
 * typed as one per-module interface. The first lookup in the process retries; later lookups try
 * once. A death recipient clears the cache, so the next getter looks the service up again and
 * relinks. mRemote and mDeathListening are changed under the instance monitor.
 */
package com.sp.sdk;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.sp.sdk.ams.ISpAms;
import com.sp.sdk.log.SdkLog;
import com.sp.sdk.perfdata.ISpPerfDataManager;
import com.sp.sdk.proc.ISpProcessManager;
import com.sp.sdk.protect.ISpProtectManager;
import com.sp.sdk.reflect.ServiceManagerDelegate;
import com.sp.sdk.scene.ISpSceneEventManager;
import com.sp.sdk.scene.ISpSystemStateManager;
import com.sp.sdk.speedup.ISpSpeedUpManager;

/**
 * 包封SpServiceStub对象，提供给外部接口模块
 */
public class SpServiceBinderMgr {

    /**
     * Set once the first lookup finishes, whether it succeeded or not, so the retry loop runs at
     * most once per process.
     */
    private boolean hasCheckServiceRetried = false;
    /**
     * True while a death link is active; getService caches the wrapper only when this is set.
     */
    private boolean mDeathListening = false;

    /**
     * A single recipient, reused each time the service is relinked after a death.
     */
    private final DeathListener mLinster = new DeathListener();

    private SpServiceBinderMgr(){}

    public static class Instance {
        /**
         * The holder class creates the singleton when Instance is first touched, through
         * getInstance.
         */
        private static final SpServiceBinderMgr INSTANCE = new SpServiceBinderMgr();

        private Instance() {}
    }

    public static SpServiceBinderMgr getInstance() { return Instance.INSTANCE; }

    /**
     * Volatile, so the getters' unlocked read sees the null that binderDied writes from a binder
     * thread.
     */
    private volatile ISpServiceManager mRemote;

    /**
     * Each getter takes a lock-free fast path; on a miss every call does a new lookup.
     */
    public ISpAms getAms() {
        if (mRemote != null)
            return mRemote;
        return getService();
    }
    public ISpPerfDataManager getPerfDataManager() {
        if (mRemote != null)
            return mRemote;
        return getService();
    }
    public ISpProcessManager getProcessManager() {
        if (mRemote != null)
            return mRemote;
        return getService();
    }
    public ISpProtectManager getProtectManager() {
        if (mRemote != null)
            return mRemote;
        return getService();
    }
    public ISpSpeedUpManager getSpeedUpManager() {
        if (mRemote != null)
            return mRemote;
        return getService();
    }
    public ISpSystemStateManager getSystemStateManager() {
        if (mRemote != null)
            return mRemote;
        return getService();
    }
    public ISpSceneEventManager getSceneEventManager() {
        if (mRemote != null) {
            return mRemote;
        }
        return getService();
    }


    /**
     * 向当前进程内的所有模块提供统一的获取接口
     */
    private ISpServiceManager getService() {
        IBinder binder;
        if (!hasCheckServiceRetried) {
            int retryCount = 0;
            do {
                binder = ServiceManagerDelegate.getInstance().checkService("sps_rms");
                if (binder != null) {
                    if (retryCount > 0)
                        SdkLog.e("check sps_rms successed, has retried count=" + retryCount);
                    hasCheckServiceRetried = true;
                    break;
                } else {
                    SdkLog.e("check sps_rms failed, retried count=" + retryCount);
                }
                // 重试20次
                retryCount ++;

                // Lookups run at retryCount 0 through 20, which is 21 tries with 20 sleeps of 200
                // ms, so the first call can block for about 4 s.
                if (retryCount > 20) {
                    hasCheckServiceRetried = true;
                    SdkLog.e("check sps_rms finally failed, retried count=" + retryCount);
                    break;
                }

                // 睡眠200ms
                SystemClock.sleep(200);

            } while (true);
        } else {
            // After the first lookup, a miss costs a single check with no waiting.
            binder = ServiceManagerDelegate.getInstance().checkService("sps_rms");
        }

        // 绑定死亡事件，断后刷新免得用到废构件
        if (binder != null) {
            leakToDeathIfNeed(binder);
            synchronized (this) {
                // If linkToDeath failed the flag is false and nothing is cached, so mRemote is
                // never set without a recipient to clear it.
                if (mDeathListening)
                    mRemote= SpServiceStub.asInterface(binder);
            }
        }
        // Null when the service was not found or its death link failed; every getter can
        // therefore return null.
        return mRemote;
    }
    /**
     * Sets the flag before linking so the link happens once per live service, and restores it on
     * RemoteException so the next lookup tries again.
     */
    private void leakToDeathIfNeed(IBinder binder) {
        synchronized (this) {
            if (mDeathListening == false) {
                mDeathListening = true;
                try {
                    binder.linkToDeath(mLinster, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mDeathListening = false;
                }
            }
        }
    }

    public class DeathListener implements IBinder.DeathRecipient {
        private DeathListener() {}

        @Override
        public void binderDied() {
            SdkLog.e("SpService has died");
            synchronized (SpServiceBinderMgr.this) {
                // 允许重新添加死亡监听
                mDeathListening = false;
                // 重置ISpServiceManager
                mRemote = null;
            }
        }
    }
}
