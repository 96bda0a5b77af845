package com.vivo.analytics.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The identifier used where the vendor id SDK is not: a random GUID made once and kept in the
 * app's preferences. The vendor ids are not available from it.
 */
public class GuidIdentifier implements Identifier {
    private static final String FILE_NAME = "vivo_analytics_identifier";
    private static final String KEY_GUID = "guid";
    private volatile String guid = "";

    @Override
    public void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A null default marks an absent GUID; an empty stored string would be kept and leave
        // isSupported false.
        String stored = prefs.getString(KEY_GUID, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            // apply writes in the background; the GUID in memory is used at once.
            prefs.edit().putString(KEY_GUID, stored).apply();
        }
        // Set last, so isSupported stays false until the GUID exists.
        guid = stored;
    }

    /**
     * Supported once init has made or read the GUID.
     */
    @Override
    public boolean isSupported() {
        return !guid.isEmpty();
    }

    public String getGuid() {
        return guid;
    }

    @Override
    public String getAAID() {
        // This source has no vendor ids; every vendor getter gives "".
        return "";
    }

    @Override
    public String getOAID() {
        return "";
    }

    @Override
    public String getUDID() {
        return "";
    }

    @Override
    public String getVAID() {
        return "";
    }
}
