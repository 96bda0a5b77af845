/*
 * Result and stop callbacks for a task; DownloadTask overrides both.
 */
package com.vivo.upgradelibrary.common.download;

public interface TaskStateListener {
    void onStateChanged(DownloadState state);

    void onStop();
}
