/*
 * Delivers one location to a caller's listener, either straight from the shared LocationHolder
 * cache or after a fresh network fix. startLocate checks the permission and the SDK location
 * switch, sets up the holder and a handler on the holder's locate thread, then reuses the cached
 * fix if needLocate says one was taken recently, or posts MSG_LOCATE. That message registers a
 * one-shot network listener and schedules MSG_TIMEOUT. Whichever of the fix, the timeout or the
 * unavailable path comes first notifies, and later ones are dropped.
 */
package com.vivo.aisdk.locate;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocateTask {
    private static final String TAG = "LocateTask";
    private Handler mHandler;
    private LocationHolder mLocationHolder;
    private ILocateListener mListener;
    /**
     * Set on the first notification and never reset, so each LocateTask instance calls its
     * listener at most once, even if startLocate is called again.
     */
    private AtomicBoolean mHasNotified = new AtomicBoolean(false);
    /**
     * Static, so it is shared by all instances and reassigned by each initLocateTask call.
     */
    private static LocationManager mLocationManager;
    private static final int MSG_LOCATE = 1;
    private static final int MSG_TIMEOUT = 2;
    /**
     * If no fix arrives within 200 ms, the timeout delivers whatever the holder already has, which
     * may be null.
     */
    private static final long LOCATE_TIMEOUT = 200; //ms
    private static final long MIN_DISTANCE = 50000; //小距离不需要更新
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    public interface ILocateListener {
        void onLocate(Location loc);
    }

    private void initLocateTask() {
        mLocationManager = (LocationManager) FbeCompat.getGlobalContext()
                .getSystemService(Context.LOCATION_SERVICE);
        mLocationHolder = LocationHolder.getInstance();
        // init is guarded by the holder's flag, so repeated tasks reuse the same locate thread
        // instead of starting new ones.
        mLocationHolder.init();
        mHandler = new Handler(LocationHolder.getInstance().
                getLocateThread().getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOCATE:
                        LogUtils.d(TAG, "startLocate.");
                        // Checked again because permission or the switch may have changed between
                        // startLocate and this message running on the locate thread.
                        if (Utils.checkLocationPermission(FbeCompat.getGlobalContext()) &&
                                SdkGlobalHolder.getInstance().isLocationEnable()) {
                            mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT,
                                    LOCATE_TIMEOUT);
                            // Drops any earlier registration of this listener so only one request
                            // is active.
                            mLocationManager.removeUpdates(mLocationListener);
                            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                    ONE_DAY, MIN_DISTANCE, mLocationListener);
                        } else {
                            onNotify(null);
                        }
                        break;
                    case MSG_TIMEOUT:
                        LogUtils.i(TAG, "locate timeout!");
                        onNotify(mLocationHolder.getLatestLocationInfo());
                        mLocationManager.removeUpdates(mLocationListener);
                        break;
                }
            }
        };
    }

    private void onNotify(Location loc) {
        // getAndSet lets only the first of the racing paths (fix, timeout, unavailable) reach the
        // listener.
        if (mListener != null && !mHasNotified.getAndSet(true)) {
            mListener.onLocate(loc);
        }
    }

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LogUtils.d(TAG, "onChanged");
            // Cancels the pending timeout so it does not run after a real fix has been delivered.
            mHandler.removeMessages(MSG_TIMEOUT);
            // Updating the holder also stamps its locate time, so needLocate returns false for the
            // next three minutes.
            mLocationHolder.updateLocation(location);
            mLocationManager.removeUpdates(mLocationListener);
            onNotify(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };


    public void startLocate(ILocateListener listener) {
        if (listener == null) return;
        mListener = listener;
        if (!SdkGlobalHolder.getInstance().isLocationEnable()
                || !Utils.checkLocationPermission(FbeCompat.getGlobalContext())) {
            LogUtils.i(TAG, "is not Available");
            // The unavailable case calls back synchronously, on the caller's thread, with null.
            onNotify(null);
            return;
        }
        initLocateTask();
        if (mLocationHolder.needLocate()) {
            LogUtils.d(TAG, "need re-locate send locate msg");
            mHandler.sendEmptyMessage(MSG_LOCATE);
        } else {
            LogUtils.d(TAG, "has locate not long ago, not locate again");
            // The reuse path also calls back synchronously on the caller's thread, with no request
            // to the location service.
            onNotify(mLocationHolder.getLatestLocationInfo());
        }
    }

}
