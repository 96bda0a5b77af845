/*
 * Starts the full-screen activity of an activity-view item in that item's own package. Builder
 * reads the package, provider and widget id from a LauncherActivityViewInfo, setOptions adds a
 * Bundle, and build copies all of it into a WindowExpander. open turns these into an explicit
 * intent and hands it to startActivityWithAnim.
 */
package com.evmerel.launcher2.bubblet;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.launcher.util.LightThread;

import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;

import log2.Logger;

public final class WindowExpander {
    public Context context;
    public ComponentName component;
    public ComponentName provider;
    public int widgetId;
    public Bundle options;

    /**
     * Copies the builder's fields once; later changes to the builder do not reach this object.
     */
    public WindowExpander(Builder builder) {
        this.context = builder.context;
        this.component = builder.component;
        this.provider = builder.provider;
        this.widgetId = builder.widgetId;
        this.options = builder.options;
    }

    public void open() {
        Logger.debug("WindowExpander", "open " + component + "; " + widgetId + "; " + provider);
        // Both names stay null when the builder got no view info or its getComponent2() was null,
        // so open then does nothing.
        if (null == component || null == provider) {
            return;
        }
        Intent intent = new Intent();
        intent.setPackage(component.getPackageName());
        intent.setComponent(component);
        // The options bundle goes in first, so the named extras below replace any bundle entries
        // with the same key.
        intent.putExtras(options);
        intent.putExtra("widgetId", widgetId);
        // The request code is this object's identity hash, so it differs between expander
        // instances.
        intent.putExtra("requestCode", this.hashCode());
        intent.putExtra("provider", provider);
        intent.putExtra("fromLauncher", true);
        Context finalContext = context;
        startActivityWithAnim(finalContext, intent);
    }

    /**
     * A custom animation with resources 0,0 and launch display 0 are used. The activity is started
     * once, posted on LightThread, and the start catches and logs exceptions.
     */
    public final void startActivityWithAnim(@NonNull Context context, @NonNull Intent intent) {
        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, 0, 0);
        options.setLaunchDisplayId(0);
        LightThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    context.startActivity(intent, options.toBundle());
                    Logger.debug("WindowExpander", "startActivity:" + intent);
                } catch (Exception e) {
                    Logger.errorWithThrowable("WindowExpander", "startActivity error, ", e);
                }
            }
        });
    }


    public static class Builder {
        public Context context;
        public ComponentName component;
        public ComponentName provider;
        public int widgetId;
        public Bundle options;

        public Builder(@NonNull Context context, @NonNull LauncherActivityViewInfo viewInfo) {
            this.context = context;
            if (viewInfo != null && viewInfo.getComponent2() != null) {
                String packageName = viewInfo.getPackageName3();
                // The target activity class is fixed, and only the package comes from the item.
                this.component = new ComponentName(packageName, "com.evmerel.widget.common.FullScreenActivity");
                this.provider = viewInfo.getProviderComponent();
                this.widgetId = viewInfo.getAppWidgetId();
            }
        }

        /**
         * Returns the builder so calls can chain into build().
         */
        public Builder setOptions(Bundle val) {
            this.options = val;
            return this;
        }

        public WindowExpander build() {
            return new WindowExpander(this);
        }
    }

}
