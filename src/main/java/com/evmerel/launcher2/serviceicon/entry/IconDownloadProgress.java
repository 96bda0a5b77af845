package com.evmerel.launcher2.serviceicon.entry;

/**
 * Counts of one package's icon downloads: expected, succeeded and failed, plus its test mode.
 */
public class IconDownloadProgress {

    public int expectedCount;
    public int successCount;
    public int failCount;
    public boolean testMode;


    public IconDownloadProgress(int expectedCount, int successCount, int failCount, boolean testMode) {
        this.expectedCount = expectedCount;
        this.successCount = successCount;
        this.failCount = failCount;
        this.testMode = testMode;
    }


}
