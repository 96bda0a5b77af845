/*
 * Runnable whose run simply calls VivoUpgradeClient.reportUpgradeSuccess.
 */
package com.vivo.upgrade.library;

final class UpgradeReportTask implements Runnable {
    public UpgradeReportTask() {
    }

    @Override
    public final void run() {
        VivoUpgradeClient.reportUpgradeSuccess();
    }
}
