/*
 * Process-wide coordinator for update queries, and the ChainTask listener that chains report to.
 * startQuery refuses to run before the config registry is initialized, ends with code 1 for an
 * empty package and with code 5 while the previously attached chain is still running, and
 * otherwise marks the registry not ready and starts the chain. attach cancels the previous chain
 * and records the new one; stop clears it when a chain's run ends. A concurrent map caches update
 * info by package name.
 */
package com.vivo.upgradelibrary.common.chain.app;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.chain.Chain;
import com.vivo.upgradelibrary.common.intercept.check.ChainTask;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ConfigRegistry;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppRequestManager implements ChainTask<AppUpdateInfo> {
    private static final class SingletonHolder {
        /**
         * The holder class is initialised on first access of getInstance, which creates the single
         * instance once under the JVM's class-initialisation locking.
         */
        private static AppRequestManager sManager = new AppRequestManager();
    }

    /**
     * Get the singleton instance.
     *
     * @return the global manager instance
     */
    public static AppRequestManager getInstance() {
        return SingletonHolder.sManager;
    }

    private Map<String, AppUpdateInfo> appInfoCache;
    private AtomicBoolean queryInProgress;
    /**
     * Read into a local before each check so that a concurrent stop setting it to null cannot
     * change it between the null test and the call.
     */
    private Chain currentChain;

    private AppRequestManager() {
        appInfoCache = new ConcurrentHashMap<>();
        queryInProgress = new AtomicBoolean(false);
    }

    public final Map<String, AppUpdateInfo> getAppInfoCache() {
        return appInfoCache;
    }

    public final void cacheAppInfo(String pkg, AppUpdateInfo info) {
        appInfoCache.put(pkg, info);
    }

    public final void startQuery(String pkg, Chain chain) {
        if (!ConfigRegistry.getInstance().isInitialized()) {
            LogUtils.info("AppRequestManager", "doQueryProgress , not query before init");
            return;
        }
        Chain mPreChain = currentChain;
        if (TextUtils.isEmpty(pkg)) {
            // An empty package ends here with code 1 and flag 4; the chain is never started.
            chain.dispatch(1, null, 4);
            return;
        }

        queryInProgress.compareAndSet(false, true);

        // Only the running state of the previously attached chain matters; a chain that has
        // finished or been cancelled does not block a new query.
        if (mPreChain != null && mPreChain.isRunning()) {
            // 本次查询需要废弃
            LogUtils.info("AppRequestManager", "user query was execute ， new quest abort");
            // Code 5 with flag 4 is used to report that the new query was dropped in favour of the
            // one already running.
            chain.dispatch(5, null, 4);
            queryInProgress.compareAndSet(true, false);
            return;
        }

        ConfigRegistry.getInstance().markNotReady();
        chain.execute();
    }

    /**
     * 刷新拦截状态
     *
     * @param chain current chain
     */
    @Override
    public final void attach(Chain chain) {
        Chain mPreChain = currentChain;
        if (mPreChain != null) {
            LogUtils.debug("AppRequestManager", "current task cancel " + mPreChain.getThreadId());
            // cancel only clears the running flag; the old chain's handler loop stops before its
            // next handler.
            mPreChain.cancel();
        }
        currentChain = chain;
        queryInProgress.compareAndSet(true, false);
        LogUtils.debug("AppRequestManager", "new Query start " + chain.getThreadId());
    }

    @Override
    public final void start() {
        // 查询链失败，重置查询标识
        queryInProgress.compareAndSet(true, false);
        LogUtils.debug("AppRequestManager", "onQueryChainFail " + Thread.currentThread().getId());
    }

    @Override
    public final void stop() {
        LogUtils.debug("AppRequestManager", "onQueryEnd " + Thread.currentThread().getId());
        // Chain.run calls this on the worker thread after runChain returns, which lets the next
        // startQuery proceed.
        currentChain = null;
    }

    public final boolean isQueryRunning() {
        Chain chain = currentChain;
        return chain != null && chain.isRunning();
    }
}
