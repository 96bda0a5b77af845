/*
 * Holds the data for one widget provider entry. It extends the framework widget info with a
 * description, icon, category, load time, span count and its own resize mode. The constructors
 * fill both these added fields and the inherited provider, label and size fields, and the icon is
 * set later through setIcon.
 */
package com.evmerel.fenvatec.data.info;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.graphics.Bitmap;

public final class VSLauncherAppWidgetProviderInfo extends AppWidgetProviderInfo {
    private String description;
    private Bitmap icon;
    private String category;
    private long loadTime;
    private int spanCount;
    /**
     * This private field hides the inherited public resizeMode, so the constructor sets this one
     * and leaves the framework field untouched.
     */
    private int resizeMode;

    public VSLauncherAppWidgetProviderInfo(ComponentName component, String label, int resizeMode, int spanCount, long loadTime, String description, int minWidth, int minHeight, String category) {
        this(component, label, resizeMode, spanCount, description, minWidth, minHeight, category);
        this.loadTime = loadTime;
    }

    /**
     * Every default set first except icon and loadTime is replaced from the parameters below. A
     * null description or category therefore stays null, and loadTime stays -1 unless the other
     * constructor overwrites it.
     */
    public VSLauncherAppWidgetProviderInfo(ComponentName component, String label, int resizeMode, int spanCount, String description, int minWidth, int minHeight, String category) {
        this.icon = null;
        this.spanCount = 3;
        this.loadTime = -1;
        this.resizeMode = 0;
        this.description = "";
        this.category = "";
        this.provider = component;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.label = label;
        this.resizeMode = resizeMode;
        this.description = description;
        this.spanCount = spanCount;
        this.category = category;
        // The minimum resize size equals the minimum size, so the widget cannot be shrunk below
        // its starting size.
        this.minResizeWidth = minWidth;
        this.minResizeHeight = minHeight;
    }

    public String getLabel() {
        return this.label;
    }

    public void setIcon(Bitmap bitmap) {
        this.icon = bitmap;
    }

    public String getDescription() {
        return this.description;
    }

    public ComponentName getProvider() {
        return this.provider;
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    public int getSpanCount() {
        return this.spanCount;
    }

    public long getLoadTime() {
        return this.loadTime;
    }

    @Override
    public String toString() {
        return "AppWidgetProviderInfo(" + this.provider + ")";
    }
}
