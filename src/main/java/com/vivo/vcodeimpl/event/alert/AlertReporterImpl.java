package com.vivo.vcodeimpl.event.alert;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;

/**
 * Answers a traffic alert by fusing the module for the rest of the day: reasons 0 (mobile total)
 * and 1 (wifi total) stop all its reporting, reasons 2 (mobile file) and 3 (wifi file) stop its
 * file uploads. Other reasons are only logged.
 */
public class AlertReporterImpl implements AlertReporter {
    private static final String TAG = RuleUtil.genTag(AlertReporterImpl.class);

    @Override
    public void report(QualityInfo qualityInfo, String moduleId) {
        // Null info or an illegal module id is dropped without a log line.
        if (qualityInfo == null || !RuleUtil.isLegalModuleId(moduleId)) {
            return;
        }
        int reason = qualityInfo.getAlertReason();
        LogUtil.w(TAG, "alert " + reason + " for " + moduleId + ", mobile=" + qualityInfo.getDataUsed()
                + ", wifi=" + qualityInfo.getWifiUsed());
        switch (reason) {
            case 0:
            case 1:
                // Reasons 0 and 1 fuse all of the module's reporting, while 2 and 3 fuse only its
                // file uploads.
                FuseManager.getInstance().startFusing(moduleId);
                break;
            case 2:
            case 3:
                FuseManager.getInstance().startFileFusing(moduleId);
                break;
            // Other reasons are logged above but fuse nothing.
            default:
                break;
        }
    }
}
