package com.vivo.analytics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Report rules of one module, read from ConfigStore under "com.vivo.analytics.log.<module>.":
 * "wifiOnly" ("true" limits reports to Wi-Fi), "forbid" ("true" stops them), "black" (comma-
 * separated event ids never reported) and "type.<eventId>" (the event type to report an id as).
 * The static switches gate the SDK's own logging.
 */
public class LogConfig {
    public static volatile boolean debugEnabled = false;
    public static volatile boolean traceEnabled = false;
    private static final String PREFIX = "com.vivo.analytics.log.";

    private final String prefix;
    private final boolean wifiOnly;
    private final boolean forbid;
    private final Set<String> blackEventIds;

    /**
     * Settings are read once here; later changes in ConfigStore are not seen by this instance.
     * Module "net" reads "com.vivo.analytics.log.net.wifiOnly".
     */
    LogConfig(String module) {
        prefix = PREFIX + module + ".";
        ConfigStore store = ConfigStore.getInstance();
        // Only the exact lowercase "true" counts; "TRUE" or "1" leaves the flag off.
        wifiOnly = "true".equals(store.getString(prefix + "wifiOnly", "false"));
        forbid = "true".equals(store.getString(prefix + "forbid", "false"));
        String black = store.getString(prefix + "black", "");
        blackEventIds = TextUtils.isEmpty(black)
                ? new HashSet<>() : new HashSet<>(Arrays.asList(black.split(",")));
    }

    /**
     * Limited when only Wi-Fi is allowed and the device is not on Wi-Fi.
     */
    public boolean isNetworkLimited(Context context) {
        if (!wifiOnly) {
            return false;
        }
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            // No active network gives null caps, which counts as limited.
            return caps == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } catch (Exception e) {
            // A failed lookup counts as limited, so reports wait rather than use a non-Wi-Fi
            // network.
            return true;
        }
    }

    public int getEventType(String eventId, int defaultType) {
        // Read from ConfigStore on each call, unlike the flags fixed in the constructor.
        String type = ConfigStore.getInstance().getString(prefix + "type." + eventId, null);
        if (TextUtils.isEmpty(type)) {
            return defaultType;
        }
        try {
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return defaultType;
        }
    }

    public boolean isForbid() {
        return forbid;
    }

    public boolean isBlackEventId(String eventId) {
        // A null id is never blacklisted.
        return eventId != null && blackEventIds.contains(eventId);
    }
}
