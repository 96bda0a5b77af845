package com.evmerel.cloud.sdk.listener;

/**
 * listener for all tasks.
 */
public interface BBKCloudOperations {
    /**
     * task start to run.
     */
    void onStart(int id);

    /**
     * Task-wide listener; every event carries the task id so one sink can serve many tasks.
     */
    void onProgress(int id, int progress);

    void onSuccess(int id);

    void onFailure(int id, int errorCode, String errorMsg);
}
