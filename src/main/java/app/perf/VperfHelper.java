/*
 * Wraps a platform performance manager that is reached only through reflection, offering acquire
 * and release of a perf lock with several dispatch paths. The constructor resolves the class, the
 * instance and three methods, and every later call does nothing when the pieces it needs are null.
 * On products whose model contains PD2056, the Safe variants post the work to LightThread instead
 * of running it on the current thread. The async acquire falls back to the Safe path, while the
 * NoFallback variant falls back to a direct call.
 */
package app.perf;

import android.os.Debug;

import com.android.launcher3.util.LogUtils;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import log2.Logger;
import app.launcher.util.LightThread;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class VperfHelper {
    public Constructor<?> perfManagerConstructor = null;
    public Object perfManager = null;
    public Method perfLockAcquireMethod;
    public Method perfLockAcquireAsyncMethod;
    public Method perfLockReleaseMethod;
    // Products that route perf lock calls through LightThread
    public boolean isSpecialProduct = false;

    public VperfHelper() {
        Logger.debug("BoostFrameworkVivo", "new VperfHelper() ");
        String productModel = LauncherEnvironmentManager.getInstance().getDeviceInfo().getProductModel();
        if (productModel != null && productModel.contains("PD2056")) {
            this.isSpecialProduct = true;
        }
        Logger.debug("BoostFrameworkVivo", "VperfHelper is speical product : " + this.isSpecialProduct);
        // Steps run in order, so a failure keeps whatever was set before it: if only the release
        // lookup fails, acquire still works and release silently does nothing.
        try {
            Class<?> cls = Class.forName("com.vivo.framework.vperf.VivoPerfManager");
            Constructor<?> constructor = cls.getConstructor(new Class[0]);
            this.perfManagerConstructor = constructor;
            this.perfManager = constructor.newInstance(new Object[0]);
            this.perfLockAcquireMethod = cls.getMethod("perfLockAcquire", new Class[]{Integer.TYPE, int[].class});
            this.perfLockAcquireAsyncMethod = cls.getMethod("perfLockAcquireAsync", new Class[]{Integer.TYPE, int[].class});
            this.perfLockReleaseMethod = cls.getMethod("perfLockRelease", new Class[0]);
        } catch (Exception e) {
            Logger.debugWithThrowable("BoostFrameworkVivo", "new VperfHelper() failed! :", e);
        }
    }

    public final void acquirePerfLock(int i, int... perfParams) {
        // Invocation errors are logged and swallowed, so callers cannot tell whether the lock was
        // taken.
        if (!(this.perfManager == null || this.perfLockAcquireMethod == null)) {
            try {
                this.perfLockAcquireMethod.invoke(this.perfManager, new Object[]{Integer.valueOf(i), perfParams});
            } catch (Exception e) {
                Logger.errorWithThrowable("BoostFrameworkVivo", "perfLockAcquire method invoke failed!", e);
            }
        }
    }

    public final void releasePerfLock() {
        if (!(this.perfManager == null || this.perfLockReleaseMethod == null)) {
            try {
                this.perfLockReleaseMethod.invoke(this.perfManager, new Object[0]);
            } catch (Exception e) {
                Logger.errorWithThrowable("BoostFrameworkVivo", "perfLockRelease method invoke failed!", e);
            }
        }
    }

    public void perfLockAcquireSafe(int i, int... perfParams) {
        // Posting defers the acquire, so on these products it may run after the caller has moved
        // on.
        if (this.isSpecialProduct) {
            LightThread.getInstance().post(new Runnable() {
                public void run() {
                    VperfHelper.this.acquirePerfLock(i, perfParams);
                }
            });
        } else {
            acquirePerfLock(i, perfParams);
        }
    }

    public void perfLockAcquireAsync(int i, int... perfParams) {
        // With no manager nothing happens, not even the fallback.
        if (this.perfManager != null) {
            Method method = this.perfLockAcquireAsyncMethod;
            // A missing async method routes to perfLockAcquireSafe, which still follows the
            // LightThread rule.
            if (method == null) {
                Logger.debug("BoostFrameworkVivo", "perfLockAcquireAsyncMethod null");
                perfLockAcquireSafe(i, perfParams);
                return;
            }
            try {
                method.invoke(this.perfManager, new Object[]{Integer.valueOf(i), perfParams});
                // Logs the thread name and five caller frames after each async invoke that does
                // not throw.
                LogUtils.d("BoostFrameworkVivo", "perfLockAcquireAsync " + Thread.currentThread().getName() + "\n" + Debug.getCallers(5));
            } catch (Exception e) {
                Logger.errorWithThrowable("BoostFrameworkVivo", "perfLockAcquireAsyncMethod method invoke failed!", e);
                perfLockAcquireSafe(i, perfParams);
            }
        }
    }

    public void perfLockAcquireAsyncNoFallback(int i, int... perfParams) {
        if (this.perfManager != null) {
            Method method = this.perfLockAcquireAsyncMethod;
            if (method == null) {
                Logger.debug("BoostFrameworkVivo", "perfLockAcquireAsyncMethod null");
                // Here both fallbacks call acquirePerfLock on the current thread, bypassing
                // LightThread even on special products.
                perfLockAcquireDirect(i, perfParams);
                return;
            }
            try {
                method.invoke(this.perfManager, new Object[]{Integer.valueOf(i), perfParams});
            } catch (Exception e) {
                Logger.errorWithThrowable("BoostFrameworkVivo", "perfLockAcquireAsyncMethod method invoke failed!", e);
                perfLockAcquireDirect(i, perfParams);
            }
        }
    }

    /**
     * Behaves the same as acquirePerfLock and serves as its public entry point.
     */
    public void perfLockAcquireDirect(int i, int... perfParams) {
        acquirePerfLock(i, perfParams);
    }

    public void releasePerfLockSafe() {
        if (this.isSpecialProduct) {
            LightThread.getInstance().post(new Runnable() {
                public void run() {
                    VperfHelper.this.releasePerfLock();
                }
            });
        } else {
            releasePerfLock();
        }
        // The caller trace is logged on every release, including when the release was only posted
        // or the manager is missing.
        LogUtils.d("BoostFrameworkVivo", "perfLockRelease \n" + Debug.getCallers(5));
    }
}
