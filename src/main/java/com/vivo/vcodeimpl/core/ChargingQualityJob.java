/*
 * Reports a quality event for its scene, but only while the device is charging. When the scheduler
 * fires onJobScheduled, it reads the sticky battery broadcast through the tracker's context and
 * decides charging from the battery status and plug type. If charging, it passes the scene to
 * QualityManager, or "unknown" when no scene was given; otherwise it only logs the skip.
 */
package com.vivo.vcodeimpl.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.SmartScheduler;

import app.quality.QualityManager;

@RequiresApi(21)
public class ChargingQualityJob implements SmartScheduler.JobCallback {

    private static final String TAG = RuleUtil.genTag(ChargingQualityJob.class);
    /**
     * Scene label given at construction; null is accepted and reported as "unknown".
     */
    private final String scene;

    public ChargingQualityJob(String scene) {
        this.scene = scene;
    }

    @Override
    public boolean onJobStop(Job job) {
        return false;
    }

    @Override
    public void onJobScheduled(Context context, Job job) {
        LogUtil.i(TAG, "on QualityJobScheduled ");
        final boolean isCharging = isCharging(TrackerConfigImpl.getInstance().getContext());
        if (isCharging) {
            QualityManager.getInstance().onQualityEvent(scene == null ? "unknown" : scene);
        } else {
            LogUtil.i(TAG, "skip the QualityJobScheduled , not charging");
        }
    }

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last battery
     * intent without leaving a registration behind. A FULL status counts as charging only when
     * plugged into AC or USB, so a full battery on any other power source returns false. A missing
     * status or plug extra falls back to -1 and also gives false.
     */
    private boolean isCharging(Context context) {
        boolean result = false;
        Intent batteryStatus = null;
        // Above API 33 the export flag is passed along with the filter.
        if (Build.VERSION.SDK_INT > 33) {
            batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                    Context.RECEIVER_EXPORTED);
        } else {
            batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        if (batteryStatus != null) {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                result = true;
            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                final int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                boolean isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC;
                boolean isUsb = plugged == BatteryManager.BATTERY_PLUGGED_USB;
                result = isPlugged || isUsb;
            }
        }
        return result;
    }
}
