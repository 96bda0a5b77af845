package com.evmerel.launcher2.changed.shakechanged;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import log2.Logger;

/**
 * Shake to arrange: while the launcher is in its edit menu, shaking the phone packs the icons of
 * the current page together (CellPresenter.arrangeItems). The launcher starts listening when it
 * enters the menu and stops when it leaves it or is paused; the shake is read from the
 * accelerometer.
 */
public class ShakeChangedManager implements SensorEventListener, Launcher.ActivityLifecycleListener {
    private static final String TAG = "Launcher.ShakeChangedManager";
    /** Acceleration beyond gravity, in m/s², that counts as a shake. */
    private static final float SHAKE_THRESHOLD = 13f;
    /** Shakes closer together than this are one shake. */
    private static final long SHAKE_INTERVAL_MS = 1000L;

    private static volatile ShakeChangedManager sInstance;

    private Context context;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private boolean listening;
    private boolean wantListening;
    private long lastShakeTime;

    public static ShakeChangedManager getInstance() {
        if (sInstance == null) {
            synchronized (ShakeChangedManager.class) {
                if (sInstance == null) {
                    sInstance = new ShakeChangedManager();
                }
            }
        }
        return sInstance;
    }

    /** Takes the application context and finds the accelerometer. */
    public void register(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        Logger.d(TAG, "register accelerometer:" + accelerometer);
    }

    /** Shake to arrange works when the device has an accelerometer. */
    public boolean isShakeEnabled() {
        return accelerometer != null;
    }

    public void startListening() {
        wantListening = true;
        if (listening || !isShakeEnabled()) {
            return;
        }
        listening = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void stopListening() {
        wantListening = false;
        pause();
    }

    private void pause() {
        if (listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        if (acceleration < SHAKE_THRESHOLD || now - lastShakeTime < SHAKE_INTERVAL_MS) {
            return;
        }
        lastShakeTime = now;
        onShake();
    }

    /** Arranges the icons of the page shown in the menu. */
    private void onShake() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || !launcher.isMenuState()) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null || workspace.getCurrentScreen() == null) {
            return;
        }
        CellLayout cellLayout = workspace.getScreenLayout(workspace.getCurrentScreen().getScreenId());
        if (cellLayout != null && cellLayout.getPresenter() != null) {
            Logger.d(TAG, "shake, arrange current page");
            cellLayout.getPresenter().arrangeItems(true);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Logger.d(TAG, "accuracy " + accuracy);
    }

    @Override
    public void onActivityResumed() {
        if (wantListening) {
            startListening();
        }
    }

    @Override
    public void onActivityPaused() {
        pause();
    }

    @Override
    public void onActivityStopped() {
        pause();
    }

    @Override
    public void onActivityDestroy() {
        stopListening();
    }

    @Override
    public void onActivityStarted() {
        Logger.d(TAG, "launcher started, listening:" + wantListening);
    }

    @Override
    public void onActivityAttachedToWindow() {
        Logger.d(TAG, "launcher attached");
    }

    @Override
    public void onActivityDetachedFromWindow() {
        pause();
    }
}
