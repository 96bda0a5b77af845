/*
 * Pairs an app-widget provider with an enabled flag. The flag is false unless it is passed to the
 * two-argument constructor or set later, and the provider can be set only through that constructor
 * or the public field.
 */
package com.evmerel.launcher2.data.info;

import android.appwidget.AppWidgetProviderInfo;

public class WidgetProviderHolder {
    public AppWidgetProviderInfo providerInfo;
    public boolean enabled = false;

    /**
     * get providerInfo
     *
     * @return AppWidgetProviderInfo
     */
    public AppWidgetProviderInfo getProviderInfo() {
        return providerInfo;
    }

    /**
     * get whether enabled
     *
     * @return boolean
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * set enabled
     *
     * @param enabled enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public WidgetProviderHolder() {
    }

    public WidgetProviderHolder(AppWidgetProviderInfo providerInfo, boolean enabled) {
        this.providerInfo = providerInfo;
        this.enabled = enabled;
    }
}
