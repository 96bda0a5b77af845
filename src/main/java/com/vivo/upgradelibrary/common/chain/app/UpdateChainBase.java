/*
 * Runs the chain's handlers in order against one AppUpdateInfo created by ModuleBridge. If no info
 * can be created or no handlers were added, it reports failure through queryListener.start and
 * returns. A handler returning false stops the chain and reports the same failure. The loop also
 * ends quietly once running is cleared, either by cancel or by a dispatch that has already posted
 * a result. prepare is left to subclasses.
 */
package com.vivo.upgradelibrary.common.chain.app;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.chain.Chain;
import com.vivo.upgradelibrary.common.intercept.check.ChainHandler;
import com.vivo.upgradelibrary.common.intercept.check.ChainTask;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.manager.PackageInfoManager;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public abstract class UpdateChainBase extends Chain<AppUpdateInfo> {
    protected boolean enabled;
    protected boolean manualCheck;

    public UpdateChainBase(String pkg, ChainTask<AppUpdateInfo> listener, boolean isManualCheck) {
        super(pkg, listener);
        enabled = false;
        this.manualCheck = isManualCheck;
    }

    /**
     * 链式调用，依次执行各个处理器
     */
    @Override
    public final void runChain() {
        AppUpdateInfo info = ModuleBridge.getInstance().createUpdateInfo();
        if (info == null || handlers.size() == 0) {
            if (queryListener != null) {
                queryListener.start();
            }
            return;
        } else {
            // An empty package name given to the constructor falls back to the package name from
            // PackageInfoManager.
            info.setPkgName(TextUtils.isEmpty(pkgName) ? PackageInfoManager.getInstance().getPackageName() : pkgName);
        }
        for (ChainHandler<AppUpdateInfo> handler : handlers) {
            // Checked before each handler, so a cancel or a delivered dispatch takes effect at the
            // next handler boundary and no later handler runs.
            if (!isRunning()) {
                // 结束所有拦截任务
                break;
            }
            // 当前拦截器不放行,后续拦截器皆不执行
            if (!handler.handle(info, this)) {
                if (queryListener != null) {
                    queryListener.start();
                }
                break;
            }
        }
    }
}
