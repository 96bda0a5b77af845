package com.vivo.vcode.impl.upgrade;

import app.quality.QualityManager;

/**
 * Hands an upgrade outcome to the quality report, which counts it for the current module.
 */
final class StatusNotifier {

    private StatusNotifier() {
    }

    static void notify(int status) {
        // Every status handed in, success (0) included, goes to onUpgradeFailed.
        QualityManager.getInstance().onUpgradeFailed(status);
    }
}
