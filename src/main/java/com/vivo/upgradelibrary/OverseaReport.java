package com.vivo.upgradelibrary;

/**
 * Whether the app lets the upgrade library send its statistics reports on overseas devices; off
 * until the app turns it on through VivoUpgradeClient.setSupportReportOverSea.
 */
public final class OverseaReport {
    /**
     * Volatile so a change made on one thread is seen by other threads without locking.
     */
    private static volatile boolean sReportOverSea = false;

    private OverseaReport() {
    }

    public static void setReportOverSea(boolean enable) {
        sReportOverSea = enable;
    }

    public static boolean isReportOverSea() {
        return sReportOverSea;
    }
}
