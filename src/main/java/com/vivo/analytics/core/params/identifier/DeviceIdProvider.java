package com.vivo.analytics.core.params.identifier;

import android.content.Context;

/**
 * A source of the device ids the tracker sends. Each getter gives "" when the id is not
 * available.
 */
interface DeviceIdProvider {

    /**
     * @return whether the ids will be delivered (possibly later)
     */
    boolean init(Context context);

    /**
     * Separate from init's result, which only says the ids will come, maybe later.
     */
    boolean isSupported();

    String getAAID();

    String getGUID();

    String getOAID();

    String getUDID();

    String getVAID();
}
