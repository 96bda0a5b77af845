package com.evmerel.cloud.sdk.listener;

/**
 * listener for single task.
 */
public interface OnTaskListener {
    /**
     * task start to run.
     */
    void onStart();

    void onProgress(int progress);

    /**
     * Called once the task finishes; progress callbacks are not expected after this.
     */
    void onSuccess();

    void onFailure(int errorCode);
}
