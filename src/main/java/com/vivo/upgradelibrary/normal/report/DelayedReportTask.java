/*
 * Carries one report's arguments until the shared executor runs it; ReportImpl.reportDelayed
 * schedules it 30 seconds after posting. When it runs, it checks the owner's state again, marks
 * the owner initialized and then builds the parameter map. The map is sent in one blocking HTTP
 * POST on the executor thread.
 */
package com.vivo.upgradelibrary.normal.report;

import android.text.TextUtils;

import java.util.Map;

final class DelayedReportTask implements Runnable {
    final ReportImpl owner;
    final String origin;
    final String packageName;
    final String targetVerCode;
    final String level;
    final String install;
    final String originLevel;
    /**
     * May be null. fillParams then makes a new map; otherwise it adds the report fields to this
     * same map.
     */
    final Map extras;

    public DelayedReportTask(ReportImpl ownerIn, String originIn, String packageNameIn, String verCodeIn, String levelIn, String installIn, String originLevelIn, Map extrasIn) {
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
        // enabled is read again here because updateEnabled may have switched reporting off during
        // the 30-second wait; in that case the queued report is dropped.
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
