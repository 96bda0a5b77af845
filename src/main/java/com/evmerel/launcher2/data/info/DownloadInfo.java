package com.evmerel.launcher2.data.info;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Download state of an app the app store is installing, attached to its launcher item: status
 * and progress as the app store reports them, the icon and the icon URL.
 */
public class DownloadInfo {
    private int status;
    private int progress;
    private String iconUrl;
    private Bitmap icon;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /** Takes a new status and progress reported by the app store; progress stays within 0..100. */
    public void updateState(Context context, int status, int progress) {
        this.status = status;
        this.progress = Math.max(0, Math.min(100, progress));
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
