/*
 * Holds the download state of an app: package, original and status titles, icon bitmap or URL,
 * progress and a numeric status. copy transfers every field from another instance through the
 * setters. setDownloadTitle(Context, int, int) turns a status code into a localized label.
 */
package com.evmerel.launcher2.data.info;

import android.content.Context;
import android.graphics.Bitmap;

import com.evmerel.launcher2.R;

public class DownloadMessage {
    private Bitmap mDownloadAppBitmap;
    private String mPackageName = null;
    private String mOriginalTitle = null;
    @Deprecated
    private int mVersion;
    private int mProgressAmount = 0;
    private String mDownloadTitle = null;
    private String mIconUrl = null;
    private int mStatus = 0;

    /**
     * A null source leaves this object unchanged. The bitmap reference is shared with the source,
     * not duplicated.
     */
    public void copy(DownloadMessage downloadMessage) {
        if (downloadMessage == null) {
            return;
        }
        setProgress(downloadMessage.getProgress());
        setOrginalTitle(downloadMessage.getOrginalTitle());
        setDownloadAppBitmap(downloadMessage.getDownloadAppBitmap());
        setIconUrl(downloadMessage.getIconUrl());
        setDownloadTitle(downloadMessage.getDownloadTitle());
        setVersion(downloadMessage.getVersion());
        setPackageName(downloadMessage.getPackageName());
        setStatus(downloadMessage.getStatus());
    }

    public Bitmap getDownloadAppBitmap() {
        return this.mDownloadAppBitmap;
    }

    public String getDownloadTitle() {
        return this.mDownloadTitle;
    }

    public String getIconUrl() {
        return this.mIconUrl;
    }

    public String getOrginalTitle() {
        return this.mOriginalTitle;
    }

    public String getPackageName() {
        String str = this.mPackageName;
        // Never returns null; a package that was never set reads as an empty string.
        return str == null ? "" : str;
    }

    public int getProgress() {
        return this.mProgressAmount;
    }

    public int getStatus() {
        return this.mStatus;
    }

    public int getVersion() {
        return this.mVersion;
    }

    public void setDownloadAppBitmap(Bitmap bitmap) {
        this.mDownloadAppBitmap = bitmap;
    }

    /**
     * Picks a label resource from the status code. Statuses 8 and 9 share one label. Example:
     * status 2 sets the installing label, while status 3 matches no branch and returns early.
     */
    public void setDownloadTitle(Context context, int status, int progress) {
        String string;
        if (status == 1) {
            string = context.getResources().getString(R.string.status_downloading);
        } else if (status == 7) {
            string = context.getResources().getString(R.string.status_waitting);
        } else if (status == 7 && progress > 0) {
            string = context.getResources().getString(R.string.status_purse);
        } else if (status == 2) {
            string = context.getResources().getString(R.string.status_installing);
        } else if (status == 5) {
            string = context.getResources().getString(R.string.status_installed_failed);
        } else if (status == 6) {
            string = context.getResources().getString(R.string.status_downloading_failded);
        } else if (status == 9 || status == 8) {
            string = context.getResources().getString(R.string.status_purse);
        } else if (status != 10) {
            // Unlisted statuses return here, so the previous download title stays.
            return;
        } else {
            string = context.getResources().getString(R.string.status_waiting_for_install);
        }
        this.mDownloadTitle = string;
    }

    public void setDownloadTitle(String str) {
        this.mDownloadTitle = str;
    }

    public void setIconUrl(String str) {
        this.mIconUrl = str;
    }

    public void setOrginalTitle(String str) {
        this.mOriginalTitle = str;
    }

    public void setPackageName(String str) {
        this.mPackageName = str;
    }

    public void setProgress(int i) {
        this.mProgressAmount = i;
    }

    public void setStatus(int i) {
        this.mStatus = i;
    }

    public void setVersion(int i) {
        this.mVersion = i;
    }
}
