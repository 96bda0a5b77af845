package com.vivo.httpdns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.vivo.httpdns.privacy.HttpDnsDispatcher;

/**
 * Names the network the device is on, so cached answers are kept apart per network.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * "wifi", "mobile", "ethernet", "other", or "none" when there is no network or no context.
     */
    public static String getNetworkName() {
        Context context = HttpDnsDispatcher.getInstance().getContext();
        if (context == null) {
            return "none";
        }
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps == null) {
                return "none";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "mobile";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ethernet";
            }
            return "other";
        } catch (Exception e) {
            return "none";
        }
    }
}
