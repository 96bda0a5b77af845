package com.vivo.vcodecommon.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network the SDK reports over. Types: 1 Wi-Fi, 0 mobile, -1 none. updateNetWorkType reads
 * the system's state into the cached values that the context-free getters return.
 */
public final class NetworkUtils {
    public static final int TYPE_NONE = -1;
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;

    private static volatile int sNetWorkType = TYPE_NONE;
    private static volatile int sNetWorkSubType = -1;

    private NetworkUtils() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static int getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    public static void updateNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        sNetWorkType = getNetWorkType(context);
        sNetWorkSubType = info == null ? -1 : info.getSubtype();
    }

    public static int getNetWorkType() {
        return sNetWorkType;
    }

    public static int getNetWorkSubType() {
        return sNetWorkSubType;
    }

    public static boolean isAvailable() {
        return sNetWorkType != TYPE_NONE;
    }

    public static boolean isWifi() {
        return sNetWorkType == TYPE_WIFI;
    }

    public static boolean isWifi(Context context) {
        return getNetWorkType(context) == TYPE_WIFI;
    }

    /** The system's name of the connected network type, "NONE" when there is none. */
    public static String getConnectionTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }
}
