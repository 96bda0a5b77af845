package com.vivo.analytics.identifier;

import android.content.Context;

/**
 * A source of the device's advertising and vendor ids. Each getter gives "" when the id is not
 * available.
 */
public interface Identifier {

    /**
     * Call before the getters; they cannot give ids before it.
     */
    void init(Context context);

    /**
     * Whether this source can give ids on this device.
     */
    boolean isSupported();

    String getAAID();

    String getOAID();

    String getUDID();

    String getVAID();
}
