/*
 * Adapts task events that carry a task id to an OnTaskListener for one task. Events for any other
 * id are ignored, and matching ones go through a MainThreadTaskListener so the listener runs on
 * the main thread. On failure the error message is dropped and only the code is passed on.
 */
package com.evmerel.cloud.sdk.listener;

public class SingleTaskListener implements BBKCloudOperations {
    private int mTaskId;
    private OnTaskListener mCallBack;

    public SingleTaskListener(int id, OnTaskListener listener) {
        mTaskId = id;
        // A null listener leaves mCallBack null, so every event is then ignored.
        if (listener != null) {
            mCallBack = new MainThreadTaskListener(listener);
        }
    }

    @Override
    public void onStart(int id) {
        if (id != mTaskId) {
            return;
        }
        if (mCallBack != null) {
            mCallBack.onStart();
        }
    }

    @Override
    public void onSuccess(int id) {
        if (id != mTaskId) {
            return;
        }

        if (mCallBack != null) {
            mCallBack.onSuccess();
        }
    }

    @Override
    public void onProgress(int id, int progress) {
        if (id != mTaskId) {
            return;
        }
        if (mCallBack != null) {
            mCallBack.onProgress(progress);
        }
    }

    @Override
    public void onFailure(int id, int errorCode, String errorMsg) {
        if (id != mTaskId) {
            return;
        }
        if (mCallBack != null) {
            mCallBack.onFailure(errorCode);
        }
    }

    public int getTaskId() {
        return mTaskId;
    }
}
