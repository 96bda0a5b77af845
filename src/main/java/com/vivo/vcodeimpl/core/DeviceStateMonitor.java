/*
 * Tracks screen-on, charging and battery-level state and pushes changes to registered listeners.
 * The constructor seeds screenOn and charging from PowerManager and the sticky battery intent,
 * then registers one receiver for power, screen and battery broadcasts. Each broadcast is routed
 * through a handle method into an update or notify step. Screen and charging listeners fire only
 * when the value flips, while battery-level listeners fire on every battery broadcast. release()
 * unregisters the receiver from the same tracker context the constructor used.
 */
package com.vivo.vcodeimpl.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.CallSuper;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceStateMonitor {

    /**
     * Last known screen state, seeded in the constructor and then kept by SCREEN_ON and SCREEN_OFF
     * broadcasts.
     */
    public boolean screenOn;

    /**
     * Last known charging state, seeded by queryCharging and then set by POWER_CONNECTED and
     * POWER_DISCONNECTED.
     */
    public boolean charging;

    /**
     * Battery percentage; stays 0 until the first ACTION_BATTERY_CHANGED reaches the receiver.
     */
    public int batteryLevel;

    /**
     * Copy-on-write, so a listener may add or remove listeners while a notify loop is iterating
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public DeviceStateMonitor() {
        screenOn = queryScreenOn(TrackerConfigImpl.getInstance().getContext());
        charging = queryCharging(TrackerConfigImpl.getInstance().getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // ACTION_BATTERY_CHANGED is sticky, so the current battery intent reaches the receiver
        // soon after registration and fills batteryLevel.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        if (Build.VERSION.SDK_INT > 33) {
            TrackerConfigImpl.getInstance().getContext().registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            TrackerConfigImpl.getInstance().getContext().registerReceiver(screenReceiver, filter);
        }
    }

    /**
     * Although written after the constructor, this field initializer runs before the constructor
     * body, so registerReceiver is never handed null.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                handleChargingChanged(true);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                handleChargingChanged(false);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                handleScreenChanged(false);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                handleScreenChanged(true);
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Scales the raw level to percent: level 45 with scale 50 gives 45 * 100 / 50 =
                // 90, and missing extras give 0 * 100 / 100 = 0.
                batteryLevel = level * 100 / scale;
                handleBatteryLevel(batteryLevel);
            }
        }
    };

    @CallSuper
    public void release() {
        TrackerConfigImpl.getInstance().getContext().unregisterReceiver(screenReceiver);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public interface Listener {

        void onScreenStateChanged(boolean screenOn);

        void onChargingChanged(boolean charging);

        void onBatteryLevelChanged(int level);
    }

    /**
     * A CHARGING status gives true. FULL gives true only on AC or USB power. Any other status, or
     * a null intent, gives false.
     */
    private boolean queryCharging(Context context) {
        Intent batteryStatus = null;
        if (Build.VERSION.SDK_INT > 33) {
            batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                    Context.RECEIVER_EXPORTED);
        } else {
            batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        boolean result = false;
        if (batteryStatus != null) {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                return true;
            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                final int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                boolean isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC;
                boolean isUsb = plugged == BatteryManager.BATTERY_PLUGGED_USB;
                result = isPlugged || isUsb;
            }
        }
        return result;
    }

    private void notifyBatteryLevel(int level) {
        for (Listener listener : listeners) {
            listener.onBatteryLevelChanged(level);
        }
    }

    private boolean queryScreenOn(Context context) {
        if (context == null) {
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return false;
        }
        return powerManager.isInteractive();
    }

    private void handleChargingChanged(boolean charging) {
        updateCharging(charging);
    }

    private void handleScreenChanged(boolean screenOn) {
        updateScreenOn(screenOn);
    }

    private void handleBatteryLevel(int level) {
        notifyBatteryLevel(level);
    }

    private void updateCharging(boolean charging) {
        // Broadcasts that repeat the current value are dropped here, so listeners see only real
        // transitions.
        if (this.charging == charging) {
            return;
        }
        this.charging = charging;
        for (Listener listener : listeners) {
            listener.onChargingChanged(this.charging);
        }
    }

    private void updateScreenOn(boolean screenOn) {
        if (this.screenOn == screenOn) {
            return;
        }
        this.screenOn = screenOn;
        for (Listener listener : listeners) {
            listener.onScreenStateChanged(this.screenOn);
        }
    }
}
