/*
 * Result of a download attempt, carrying a code, a category and a message; only the code can
 * change after construction.
 */
package com.vivo.upgradelibrary.common.download;

public class DownloadState {
    private int code;
    private int category;
    private String message;

    public DownloadState(int code, int category, String message) {
        this.code = code;
        this.category = category;
        this.message = message;
    }

    public final int getCode() {
        return code;
    }

    /**
     * Overwrites the code with 22, which DownloadFailedRunnable checks to skip resetting the
     * package's ConfigRegistry entry.
     */
    public final void markAsCancelled() {
        this.code = 22;
    }

    public final String getMessage() {
        return message;
    }

    public final int getCategory() {
        return category;
    }

    @Override
    public String toString() {
        // The category is left out of the text.
        return "DownloadState{code=" + code + ", msg='" + message + "'}";
    }
}
