/*
 * Implements the cloud SDK's backup, restore and record-query entry points as a process-wide
 * singleton. Each request is checked in a fixed order: another task running gives code 7, cloud
 * unsupported gives 8, and a bad restore mode gives 9. Any of these failures goes straight back to
 * the caller's listener. An accepted backup or restore sets currentTaskType, registers its
 * listener with the dispatcher and hands work to one background thread, where ServiceConnector
 * only logs that the service cannot be reached. The task type returns to idle only when onSuccess
 * or onFailure arrives; both also forward to the registered listeners and unbind the service
 * connection.
 */
package com.evmerel.cloud.sdk.task;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.evmerel.cloud.sdk.BBKCloudSDK;
import com.evmerel.cloud.sdk.IBBKClientInterface;
import com.evmerel.cloud.sdk.listener.OnGetBackUpRecordCallback;
import com.evmerel.cloud.sdk.listener.OnTaskListener;
import com.evmerel.cloud.sdk.listener.SingleTaskListener;
import com.evmerel.cloud.sdk.listener.TaskListenerDispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vivo.util.VLog;

public class CloudSdkImpl extends BBKCloudSDK {

    private static CloudSdkImpl instance;

    /**
     * One worker thread, so queued requests run one after another in the order they were
     * submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    // -1 when idle, 1 while backing up, 2 while restoring
    private volatile int currentTaskType = -1;

    /**
     * Holds the listeners added by backUpData and restoreData and fans the onStart, onProgress,
     * onSuccess and onFailure callbacks out to them.
     */
    private TaskListenerDispatcher listenerRegistry = new TaskListenerDispatcher();

    private ServiceConnector serviceConnector;

    private CloudSdkImpl() {
        serviceConnector = new ServiceConnector();
    }

    @Override
    public boolean isTaskRunning() {
        return currentTaskType != -1;
    }

    @Override
    public void restoreData(OnTaskListener listener, int mode) {
        VLog.i("BBKCloudSDK", "restoreData  mCurrentTaskType:" + currentTaskType);
        // The checks run in this order, so a busy SDK reports 7 even when the cloud is also
        // unsupported or the mode is invalid.
        if (isTaskRunning()) {
            VLog.d("BBKCloudSDK", "task is running");
            listener.onFailure(7);
            return;
        }
        if (!isBBKCloudSupport()) {
            VLog.d("BBKCloudSDK", "bbkcloud is not support");
            listener.onFailure(8);
            return;
        }

        if (!isValidRestoreMode(mode)) {
            VLog.d("BBKCloudSDK", "invalid restore mode");
            listener.onFailure(9);
            return;
        }
        // Marked busy before the work is queued, so a second backup or restore arriving now is
        // refused with 7; the value goes back to -1 only in onSuccess or onFailure.
        currentTaskType = 2;
        SingleTaskListener info = new SingleTaskListener(2, listener);
        listenerRegistry.addListener(info);
        executor.execute(new Runnable() {

            @Override
            public void run() {
                serviceConnector.onServiceUnavailableForCode(mode);
            }
        });
    }

    /**
     * Lazily creates the one shared instance; it is synchronized so two threads calling it first
     * at the same time get the same object.
     */
    public static synchronized CloudSdkImpl getInstance2() {
        if (instance == null) {
            instance = new CloudSdkImpl();
        }

        return instance;
    }

    private boolean isValidRestoreMode(int mode) {
        // Only modes 1, 2 and 3 pass; for example, 0 or 4 returns false and restoreData reports 9.
        if (mode == 1 || mode == 2
                || mode == 3) {
            return true;
        }

        return false;
    }
    
    @Override
    public void backUpData(OnTaskListener listener) {
        VLog.i("BBKCloudSDK", "backUpData  mCurrentTaskType:" + currentTaskType);
        if (isTaskRunning()) {
            VLog.d("BBKCloudSDK", "task is running");
            listener.onFailure(7);
            return;
        }
        if (!isBBKCloudSupport()) {
            VLog.d("BBKCloudSDK", "bbkcloud is not support");
            listener.onFailure(8);
            return;
        }

        currentTaskType = 1;
        SingleTaskListener info = new SingleTaskListener(1, listener);
        listenerRegistry.addListener(info);
        VLog.d("BBKCloudSDK", "add task suc! type: " + currentTaskType);
        executor.execute(new Runnable() {

            @Override
            public void run() {
                serviceConnector.onServiceUnavailable();
            }
        });
    }

    @Override
    public void getAllBackUpRecords(final OnGetBackUpRecordCallback callback2) {

        // Unlike backup and restore, this query neither sets a task type nor registers a listener,
        // so its error codes go only to callback2.
        if (isTaskRunning()) {
            VLog.d("BBKCloudSDK", "task is running");
            callback2.onFail(7);
            return;
        }
        if (!isBBKCloudSupport()) {
            VLog.d("BBKCloudSDK", "bbkcloud is not support");
            callback2.onFail(8);
            return;
        }

        executor.execute(new Runnable() {

            @Override
            public void run() {
                serviceConnector.onServiceUnavailableForCallback(callback2);
            }
        });

    }
    

    @Override
    public void onSuccess(final int backUpIndex) {
        VLog.d("BBKCloudSDK", "onSuccess");
        // Listeners are notified before the state returns to idle, so isTaskRunning is still true
        // inside their callbacks.
        listenerRegistry.onSuccess(backUpIndex);
        currentTaskType = -1;
        serviceConnector.unbindService2();
    }

    @Override
    public void onStart(final int what) {
        listenerRegistry.onStart(what);
    }

    @Override
    public void onProgress(int currentProgress, int totalProgress) {
        listenerRegistry.onProgress(currentProgress, totalProgress);

    }

    @Override
    public void onFailure(int what, int errorCode, String message) {
        VLog.d("BBKCloudSDK", "onFailure: " + errorCode + " , msg: " + message);
        listenerRegistry.onFailure(what, errorCode, message);
        currentTaskType = -1;
        serviceConnector.unbindService2();
    }

    /**
     * Inner class, so it can reach the SDK's mContext to unbind.
     */
    public class ServiceConnector {
        
        private IBBKClientInterface clientInterface;
        
        private ServiceConnection connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                VLog.d("BBKCloudSDK", "onServiceConnected");
                // Wraps the binder in the remote interface proxy; the reference is cleared again
                // when the service disconnects.
                clientInterface = IBBKClientInterface.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                VLog.d("BBKCloudSDK", "onServiceDisconnected");
                clientInterface = null;
                unbindService2();
            }
        };

        private ServiceConnector() {
        }

        public void unbindService2() {
            try {
                // Android throws IllegalArgumentException when the connection is not currently
                // bound, for example on a second call or before any bind; the catch turns that
                // into a debug log.
                mContext.unbindService(connection);
                VLog.d("BBKCloudSDK", "Unbind BBKCloud Service");
            } catch (Exception e) {
                VLog.d("BBKCloudSDK", "unbindService error", e);
            }
        }

        // Connecting to the service is not allowed; these only log
        public void onServiceUnavailable() {
            VLog.d("BBKCloudSDK", "BBKCloud Service can not allow to connect!");
        }

        public void onServiceUnavailableForCode(int mode) {
            VLog.d("BBKCloudSDK", "BBKCloud Service can not allow to connect!");
        }

        public void onServiceUnavailableForMode(String mode) {
            VLog.d("BBKCloudSDK", "BBKCloud Service can not allow to connect!");
        }
        
        public void onServiceUnavailableForCallback(
                OnGetBackUpRecordCallback callback2) {
            VLog.d("BBKCloudSDK", "BBKCloud Service can not allow to connect!");
            
        }
        
    }

    @Override
    public void restoreData(OnTaskListener listener, String mode) {
        VLog.i("BBKCloudSDK", "restoreData  mCurrentTaskType:" + currentTaskType);
        if (isTaskRunning()) {
            VLog.d("BBKCloudSDK", "task is running");
            listener.onFailure(7);
            return;
        }
        if (!isBBKCloudSupport()) {
            VLog.d("BBKCloudSDK", "bbkcloud is not support");
            listener.onFailure(8);
            return;
        }

        // Any non-empty string passes here; TextUtils.isEmpty rejects null and "" with code 9.
        if (TextUtils.isEmpty(mode)) {
            VLog.d("BBKCloudSDK", "invalid restore mode");
            listener.onFailure(9);
            return;
        }
        currentTaskType = 2;
        SingleTaskListener info = new SingleTaskListener(2, listener);
        listenerRegistry.addListener(info);
        executor.execute(new Runnable() {

            @Override
            public void run() {
                serviceConnector.onServiceUnavailableForMode(mode);
            }
        });
    }

}
