/*
 * Keeps one process-wide cache of the latest location and its reverse-geocoded address and city.
 * init starts a HandlerThread whose looper serves this class's own handler for address lookups,
 * the passive-provider listener and LocateTask's handler. New fixes enter through updateLocation,
 * which stamps the time used by needLocate and may queue an asynchronous city lookup.
 * getLatestLocationInfo lazily inits, starts passive listening and falls back to last-known
 * network then GPS fixes, while getAddress and getCity geocode synchronously when nothing is
 * cached. release stops listening and quits the thread, so a later init builds a new one.
 */
package com.vivo.aisdk.locate;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationHolder implements Handler.Callback {
    private static final String TAG = "LocationHolder";
    /**
     * Created lazily by the double-checked locking in getInstance.
     */
    private static LocationHolder sInstance;
    private Location mLocation;
    private Address mAddress;
    /**
     * True while a geocode is queued or running; needGetCity returns false while it is set, so
     * updates cannot queue a second lookup.
     */
    private boolean isGeo;
    private LocationListener mPassiveListener = null;
    private LocationManager mLocationManager;
    /**
     * Starts at 0, so needLocate is true until the first updateLocation.
     */
    private long mLastLocateTime;
    private long mLastGetAddressTime;
    /**
     * Static flag that makes init run once until release clears it.
     */
    private static AtomicBoolean mHasInit = new AtomicBoolean(false);
    private String mCity;
    private Handler mHandler;
    private HandlerThread mLocateThread;

    private static final int MIN_DISTANCE = 50000; //小距离不需要更新
    private static final long LOCATE_INTERNAL = 3 * 60 * 1000; //上次定位后3分钟内不再重新定位
    private static final long ONE_DAY = 24 * 60 * 60 * 1000; //minTime
    private static final long GET_CITY_INTERNAL = 30 * 60 * 1000; //两次获取城市信息的间隔
    private static final int MSG_GET_ADDRESS = 1;

    private LocationHolder() {
    }

    public static LocationHolder getInstance() {
        if (sInstance == null) {
            synchronized (LocationHolder.class) {
                if (sInstance == null) {
                    sInstance = new LocationHolder();
                }
            }
        }
        return sInstance;
    }

    /**
     * isGeo is set before posting, and only handleMessage clears it after the lookup.
     */
    private void maybeGetCity() {
        // 定期更新城市信息
        if (needGetCity()) {
            isGeo = true;
            mHandler.sendEmptyMessage(MSG_GET_ADDRESS);
        }
    }

    private boolean needGetCity() {
        // Only a successful lookup moves mLastGetAddressTime. Example: success at minute 0, update
        // at minute 10 gives 10 < 30, so false; at minute 31 it gives true. At start the stamp is
        // 0, so the first update queues a lookup.
        return !isGeo && (System.currentTimeMillis() - mLastGetAddressTime) >= GET_CITY_INTERNAL;
    }

    /**
     * Synchronized with a null check so only one passive listener is registered; its callbacks run
     * on the locate thread's looper.
     */
    private synchronized void startPassiveListen() {
        if (mPassiveListener == null) {
            mPassiveListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    updateLocation(location);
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
            mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                    ONE_DAY, MIN_DISTANCE, mPassiveListener, mLocateThread.getLooper());
        }
    }

    /**
     * A cached address is returned without refresh. Otherwise the geocode runs on the caller's
     * thread, and a null result leaves mAddress null so the next call tries again.
     */
    public Address getAddress() {
        if (mAddress != null) return mAddress;
        Location location = getLatestLocationInfo();
        if (location != null) {
            isGeo = true;
            mAddress = GeoUtils.toAddr(location.getLatitude(), location.getLongitude());
            if (mAddress != null) {
                GeoUtils.logAddress(mAddress);
                mCity = mAddress.getLocality();
                mLastGetAddressTime = System.currentTimeMillis();
            }
            isGeo = false;
        }
        return mAddress;
    }

    /**
     * Unlike getAddress, this checks permission and the switch first. A cached city stays in use
     * until a later lookup replaces it.
     */
    public String getCity() {
        if (!(Utils.checkLocationPermission(FbeCompat.getGlobalContext()) &&
                SdkGlobalHolder.getInstance().isLocationEnable())) {
            return null;
        }
        if (mCity != null) return mCity;
        Location location = getLatestLocationInfo();
        if (location != null) {
            isGeo = true;
            mAddress = GeoUtils.toAddr(location.getLatitude(), location.getLongitude());
            if (mAddress != null) {
                GeoUtils.logAddress(mAddress);
                mCity = mAddress.getLocality();
                mLastGetAddressTime = System.currentTimeMillis();
            }
            isGeo = false;
        }
        return mCity;
    }

    public Location getLatestLocationInfo() {
        LogUtils.d(TAG, "getLatestLocInfo");
        if (Utils.checkLocationPermission(FbeCompat.getGlobalContext()) &&
                SdkGlobalHolder.getInstance().isLocationEnable()) {
            // Lazy init ensures the manager and looper exist before the passive listener is
            // registered.
            if (!mHasInit.get()) init();
            if (mPassiveListener == null) startPassiveListen();
            // The location service is asked only when nothing is cached, network first and GPS
            // second. Without permission or the switch, the cached value is returned as is.
            if (mLocation == null) {
                LogUtils.d(TAG, "last info is null");
                mLocation = mLocationManager.
                        getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (mLocation == null) {
                    mLocation = mLocationManager.
                            getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        }
        return mLocation;
    }

    public HandlerThread getLocateThread() {
        return mLocateThread;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_GET_ADDRESS:
                LogUtils.d(TAG, "start getCity");
                // Runs on the locate thread and geocodes the mLocation that updateLocation set
                // before posting this message.
                mAddress = GeoUtils.toAddr(mLocation.getLatitude(),
                        mLocation.getLongitude());
                if (mAddress != null) {
                    GeoUtils.logAddress(mAddress);
                    mCity = mAddress.getLocality();
                    mLastGetAddressTime = System.currentTimeMillis();
                }
                isGeo = false;
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    public void init() {
        if (!mHasInit.get()) {
            LogUtils.i(TAG, "start init");
            // The thread must be started before getLooper is used to build the handler.
            mLocateThread = new HandlerThread("AISdk-LocateThread");
            mLocateThread.start();
            mLocationManager = (LocationManager) FbeCompat.getGlobalContext().
                    getSystemService(Context.LOCATION_SERVICE);
            mHandler = new Handler(mLocateThread.getLooper(), this);
            mHasInit.set(true);
        } else {
            LogUtils.i(TAG, "has init, not init again");
        }
    }

    /**
     * Example: last fix at 12:00:00, call at 12:02:00 gives 120000 ms < 180000 ms, so false and
     * the cached fix is reused.
     */
    public synchronized boolean needLocate() {
        return System.currentTimeMillis() - mLastLocateTime >= LOCATE_INTERNAL;
    }

    /**
     * The cached location, address and city are kept, so they are still returned after a later
     * init.
     */
    public void release() {
        if (mHasInit.get()) {
            LogUtils.i(TAG, "start release");
            if (mPassiveListener != null) {
                mLocationManager.removeUpdates(mPassiveListener);
                mPassiveListener = null;
            }
            mLocationManager = null;
            if (mLocateThread != null) {
                mLocateThread.quit();
                mLocateThread = null;
            }
            mHasInit.set(false);
        } else {
            LogUtils.i(TAG, "no init, not need release");
        }
    }

    /**
     * May be called from the locate thread by either listener; synchronized with needLocate so the
     * time stamp is read consistently.
     */
    public synchronized void updateLocation(Location location) {
        LogUtils.d(TAG, "update loc ");
        mLocation = location;
        mLastLocateTime = System.currentTimeMillis();
        maybeGetCity();
    }
}
