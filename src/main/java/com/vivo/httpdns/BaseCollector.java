package com.vivo.httpdns;

import android.content.Context;

/**
 * Receives the resolver's lookup events (as JSON) for reporting.
 */
public abstract class BaseCollector {

    /**
     * Called with the hosting app's context before events are delivered.
     */
    public abstract void init(Context context);

    /**
     * The global settings (privacy consent) changed.
     */
    public abstract void onConfigChanged();

    /**
     * The data is one lookup event encoded as JSON.
     */
    public abstract void onEvent(String data);
}
