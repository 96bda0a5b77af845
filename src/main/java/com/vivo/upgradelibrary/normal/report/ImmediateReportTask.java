/*
 * Carries one report's arguments and is handed straight to the executor by
 * ReportImpl.reportImmediate. On run it repeats the enabled and empty-origin checks and marks the
 * owner initialized. It then builds the full parameter map and sends it with a single POST on the
 * executor thread, so the caller never blocks on the network.
 */
package com.vivo.upgradelibrary.normal.report;

import android.text.TextUtils;

import java.util.Map;

final class ImmediateReportTask implements Runnable {
    final ReportImpl owner;
    final String origin;
    final String packageName;
    final String targetVerCode;
    final String level;
    final String install;
    final String originLevel;
    /**
     * Either null or the caller's own map. The report fields are written into it when the
     * parameters are built.
     */
    final Map extras;

    public ImmediateReportTask(ReportImpl ownerIn, String originIn, String packageNameIn, String verCodeIn, String levelIn, String installIn, String originLevelIn, Map extrasIn) {
        this.owner = ownerIn;
        this.origin = originIn;
        this.packageName = packageNameIn;
        this.targetVerCode = verCodeIn;
        this.level = levelIn;
        this.install = installIn;
        this.originLevel = originLevelIn;
        this.extras = extrasIn;
    }

    @Override
    public final void run() {
        // The flag is checked again at run time because the executor may start the task after
        // updateEnabled has switched reporting off.
        if (!this.owner.enabled) {
            return;
        }
        if (TextUtils.isEmpty(this.origin)) {
            return;
        }
        if (!this.owner.initialized) {
            ReportImpl.markInitialized(this.owner);
        }
        ReportImpl.sendRequest(ReportImpl.buildParams(this.owner, this.packageName, this.origin, this.targetVerCode, this.level, this.install, this.originLevel, this.extras));
    }
}
