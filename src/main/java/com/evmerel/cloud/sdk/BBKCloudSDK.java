package com.evmerel.cloud.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evmerel.cloud.sdk.listener.OnGetBackUpRecordCallback;
import com.evmerel.cloud.sdk.listener.OnTaskListener;
import com.evmerel.cloud.sdk.task.CloudSdkImpl;
import com.evmerel.cloud.sdk.util.SignatureChecker;

/**
 * The cloud SDK's entry: a module asks the cloud app to back up or restore its data, and the
 * cloud app's job events (start, progress, success, failure) are dispatched to the module's
 * listeners. Only the cloud app, checked by package and signature, may call a module's service.
 */
public abstract class BBKCloudSDK {
    /** The cloud app that runs the jobs and calls the module's BBKCloudService. */
    public static final String BBKCLOUD_PACKAGE = "com.evmerel.cloud";

    /**
     * Null until a subclass sets it; isBBKCloudSupport then reports false.
     */
    protected Context mContext;

    public static BBKCloudSDK getInstance() {
        return CloudSdkImpl.getInstance2();
    }

    public abstract boolean isTaskRunning();

    public abstract void backUpData(OnTaskListener listener);

    public abstract void restoreData(OnTaskListener listener, int mode);

    public abstract void restoreData(OnTaskListener listener, String mode);

    public abstract void getAllBackUpRecords(OnGetBackUpRecordCallback callback);

    public abstract void onStart(int jobId);

    public abstract void onProgress(int jobId, int progress);

    public abstract void onSuccess(int jobId);

    public abstract void onFailure(int jobId, int errorCode, String message);

    /** Whether the cloud app is installed, so that jobs can be handed to it. */
    public boolean isBBKCloudSupport() {
        if (mContext == null) {
            return false;
        }
        try {
            // Flag 0 asks only whether the package exists. Only NameNotFoundException is caught,
            // and it means the app is not installed.
            mContext.getPackageManager().getPackageInfo(BBKCLOUD_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A name match alone says nothing about who is calling; isBBKCloudSignature checks the
     * certificate.
     */
    public boolean isBBKCloudPkg(String packageName) {
        return BBKCLOUD_PACKAGE.equals(packageName);
    }

    public boolean isBBKCloudSignature(String packageName, Context context) {
        return SignatureChecker.isValidSignature(packageName, context);
    }

    /**
     * The dispatch methods call the abstract handlers directly on the calling thread, so the
     * implementation decides any thread switching.
     */
    public void dispatchStart(int jobId) {
        onStart(jobId);
    }

    public void dispatchProgress(int jobId, int progress) {
        onProgress(jobId, progress);
    }

    public void dispatchSuccess(int jobId) {
        onSuccess(jobId);
    }

    public void dispatchFailure(int jobId, int errorCode, String message) {
        onFailure(jobId, errorCode, message);
    }
}
