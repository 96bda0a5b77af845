package launcher.upslide;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.android.launcher3.util.LogUtils;

import app.util3.SystemPropertyUtils;

/**
 * 处理上滑服务连接的异常情况, 包括
 * - 绑定后超时未连接，重试连接
 * - 绑定失效或空绑定，重试连接
 * - 服务连接成功后，监听binder死亡，自动重连
 */
public class UpSlideServiceConnector {

    private static final String TAG = "ServiceConnectionExceptionHandler";

    public static final boolean DEBUG = LogUtils.sDebug;
    public static final boolean TEST_BOUND_UPSLIDE = "yes".equals(SystemPropertyUtils.get("test_launcher_bound_upslide", ""));
    /**
     * Handler for tracking reconnects and timeouts
     */
    public final Handler handler;

    public Intent serviceIntent;
    public Runnable connectionRunnable;
    public ServiceConnection serviceConnection;
    /**
     * Number of failed bind attempts, used for the exponential back-off of the reconnection logic.
     * Reset to zero once the service is connected.
     */
    public int retryAttempts;
    public Context context;
    public IInterface serviceInterface;
    public boolean isBound;


    public UpSlideServiceConnector(@NonNull Context context, @NonNull UpSlideConnectionProvider provider) {
        this.context = context;
        this.connectionRunnable = provider.getConnectionRunnable();
        this.serviceConnection = provider.getServiceConnection();
        this.serviceIntent = provider.getServiceIntent();
        if (connectionRunnable == null || connectionRunnable == null || serviceIntent == null) {
            throw new IllegalArgumentException(
                    TAG + ", wrong serviceInfo, some info is null, please check!!!");
        }
        // Timeouts, retries and reconnects all run on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * A runnable which is used to utilize the handler to timeout if a bind call happens but does
     * not actually connect.
     */
    public final Runnable bindTimeoutRunnable = this::onBindTimeout;

    /**
     * Listener for the service dying, which will automatically reset it and establish a connection
     * again.
     */
    public final IBinder.DeathRecipient deathRecipient = this::onBinderDied;


    private void onBindTimeout() {
        LogUtils.w(TAG, "Binder supposed established connection but actual connection to "
                + "service timed out, trying again");
        scheduleRetry();
    }

    public void checkToRetryConnection(boolean rebind) {
        LogUtils.d(TAG, "checkToRetryConnection, bound=" + rebind);
        // Any pending retry is dropped first. A successful bind waits 5 s for onServiceConnected
        // to cancel the timeout, and a failed bind goes straight to the back-off.
        handler.removeCallbacks(connectionRunnable);
        this.isBound = rebind;
        if (rebind) {
            handler.postDelayed(bindTimeoutRunnable, 5000);
        } else {
            scheduleRetry();
        }
    }

    public final void onBinderDied() {
        LogUtils.d(TAG, "cleanupAfterDeath >>> mServiceInterface=" + this.serviceInterface
                + ", mConnectionRunnable=" + this.connectionRunnable);
        // Unbinding and unlinking first resets isBound and serviceInterface, so the immediate
        // reconnect starts clean and skips the back-off delay.
        disconnect();
        if (connectionRunnable != null) {
            connectionRunnable.run();
        }
    }

    public final void disconnect() {
        LogUtils.d(TAG, "disconnectFromUpSlideService bound:" + isBound);
        // Unbinding is only attempted while bound. An exception is logged and isBound is still
        // cleared, so a later disconnect does not unbind twice.
        if (isBound) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                LogUtils.w(TAG, "disconnectFromUpSlideService, unbindService exception, ", e);
            }
            isBound = false;
        }
        if (serviceInterface != null) {
            // The death link is removed before the reference is dropped; a failure here is logged
            // and the reference is cleared anyway.
            try {
                serviceInterface.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                LogUtils.w(TAG, "disconnectFromUpSlideService, unlinkToDeath exception, ",
                        e);
            }
            serviceInterface = null;

        }
    }

    /**
     * for test
     */
    public boolean shouldSimulateBindFailure() {
        boolean testBindServiceFail = DEBUG && TEST_BOUND_UPSLIDE;
        if (testBindServiceFail) {
            // Test mode simulates failures only while DEBUG is set and the property reads "yes".
            // After 7 attempts it lets the bind go through.
            if (retryAttempts >= 7) {
                LogUtils.w(TAG, "!!!!In test mode, test end, to bond!!!! attempts =" + retryAttempts);
                return false;
            } else {
                LogUtils.w(TAG, "!!!!In test mode, to test bound fail!!!! attempts =" + retryAttempts);
            }
        }
        return testBindServiceFail;
    }

    /**
     * Handles a dead binding by scheduling a reconnect.
     */
    public void onBindingDied(ComponentName name) {
        LogUtils.w(TAG, "Binding died of '" + name + "', try reconnecting");
        scheduleRetry();
    }

    /**
     * Handles a null binding by scheduling a reconnect.
     */
    public void onNullBinding(ComponentName name) {
        LogUtils.w(TAG, "Null binding of '" + name + "', try reconnecting");
        scheduleRetry();
    }

    /**
     * Stores the connected service interface and watches its binder for death.
     */
    public void onServiceConnected(@NonNull IInterface serviceInterface) {
        LogUtils.d(TAG, "onServiceConnected >>> serviceInterface = " + serviceInterface);
        // Resetting here makes the next failure start again at the 1 s delay.
        retryAttempts = 0;
        handler.removeCallbacks(bindTimeoutRunnable);
        this.serviceInterface = serviceInterface;
        linkBinderDeath();
    }

    /**
     * Schedules a retry of the bind call with exponential back-off, unless one is already pending.
     */
    public final void scheduleRetry() {
        // At most one retry is pending. Extra failure reports while one waits neither stack nor
        // advance the back-off.
        if (handler.hasCallbacks(connectionRunnable)) {
            return;
        }
        // Delay is 1000 ms times 2 to the power of retryAttempts, capped at 10 minutes: attempts
        // 0, 1, 2 wait 1 s, 2 s, 4 s. From attempt 10 on (1000 × 1024 = 1,024,000 ms) the cap of
        // 600,000 ms applies. Very large exponents give float infinity, which the cap still
        // clamps.
        long retryMillis = (long) Math.min(
                java.lang.Math.scalb(1000.0f, retryAttempts),
                600000.0f /* 10 minutes */);
        handler.postDelayed(connectionRunnable, retryMillis);
        retryAttempts++;
        LogUtils.w(TAG, "Failed to connect on attempt " + retryAttempts
                + " will try again in " + retryMillis + "ms");
    }

    /* Links the death recipient to the service binder; on failure disconnects and retries. */
    public final void linkBinderDeath() {
        try {
            // Requires serviceInterface to be set. A RemoteException here means the binder is
            // already gone, so the connection is torn down and retried with back-off.
            serviceInterface.asBinder().linkToDeath(deathRecipient, 0);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "setupBinderDeath >>> RemoteException ", e);
            disconnect();
            scheduleRetry();
        }
    }

    public interface UpSlideConnectionProvider {
        Intent getServiceIntent();

        Runnable getConnectionRunnable();

        ServiceConnection getServiceConnection();
    }

}
