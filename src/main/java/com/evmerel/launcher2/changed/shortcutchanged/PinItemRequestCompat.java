package com.evmerel.launcher2.changed.shortcutchanged;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Wraps the system's pin request (LauncherApps.PinItemRequest) that an app sends to pin a
 * shortcut (type 1) or an app widget (type 2) to the home screen.
 */
public class PinItemRequestCompat {
    public final LauncherApps.PinItemRequest request;

    public PinItemRequestCompat(Parcelable request) {
        this.request = (LauncherApps.PinItemRequest) request;
    }

    public int getRequestType() {
        return request.getRequestType();
    }

    public ShortcutInfo getShortcutInfo() {
        return request.getShortcutInfo();
    }

    public AppWidgetProviderInfo getAppWidgetInfo(Context context) {
        return request.getAppWidgetProviderInfo(context);
    }

    public boolean accept(Bundle options) {
        return request.accept(options);
    }

    /**
     * The request the confirm activity was started with, or null when the intent carries none.
     */
    public static PinItemRequestCompat fromIntent(Intent intent) {
        Parcelable extra = intent.getParcelableExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST);
        return extra == null ? null : new PinItemRequestCompat(extra);
    }
}
