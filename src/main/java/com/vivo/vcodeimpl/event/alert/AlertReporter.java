package com.vivo.vcodeimpl.event.alert;

import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;

/**
 * Handles a module's quality alert, such as traffic over its daily threshold; the reason is in
 * QualityInfo.getAlertReason().
 */
public interface AlertReporter {
    /**
     * moduleId names the module whose quality info raised the alert.
     */
    void report(QualityInfo qualityInfo, String moduleId);
}
