/*
 * Shows a settings row that uses its own layout and, on each bind, stores its title, progress bar,
 * icon, badge and container views in public fields, sizes them, and shows the badge when the
 * widget model reports a nonzero count. The fields stay null until the first bind, so
 * setProgressVisible and refreshRedDot leave the views alone before then. After a rebind, the
 * fields point at the newest holder's views.
 */
package com.evmerel.launcher2.settings.othersettings.launcherwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.torviria.widget.components.progress.VProgressBar;

import app.util3.LauncherUtilities;
import log2.Logger;
import widget2.WidgetsModel;

public class LauncherWidgetUpgradePreference extends Preference {
    public TextView titleView;
    public VProgressBar progressBar;
    public ImageView iconView;
    public TextView redDotView;
    public RelativeLayout container;
    private static final String TAG = "LauncherWidgetUpgradePreference";

    public LauncherWidgetUpgradePreference(@NonNull Context context,
                                           @Nullable AttributeSet attrs, int defStyleAttr,
                                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Each constructor sets the same layout, so the ids looked up in onBindViewHolder must
        // exist in it.
        setLayoutResource(R.layout.launcher_widget_preference);
    }

    public LauncherWidgetUpgradePreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.launcher_widget_preference);
    }

    public LauncherWidgetUpgradePreference(@NonNull Context context) {
        super(context);
        setLayoutResource(R.layout.launcher_widget_preference);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View itemView = holder.itemView;
        itemView.setBackground(null);
        titleView = (TextView) itemView.findViewById(R.id.title);
        progressBar = (VProgressBar) itemView.findViewById(R.id.vprogressbar_6_0);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        redDotView = (TextView) itemView.findViewById(R.id.red_dot);
        container = (RelativeLayout) itemView.findViewById(R.id.container);
        iconView.setImageResource(LauncherUtilities.FeatureSupport.isAndroid14OrLater()
                ? R.drawable.ic_update_compact : R.drawable.ic_upgrade_compact);
        // Dividing before multiplying truncates first: a width of 1081 gives 1081 / 4 = 270, then
        // 270 * 3 = 810.
        titleView.setMaxWidth(LauncherEnvironmentManager.getInstance()
                .getScreenWidth() / 4 * 3);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) container.getLayoutParams();
        // When this check fails, the container keeps the margins from its layout and the same
        // params are set back unchanged.
        if (LauncherUtilities.isRom11OrLater()) {
            layoutParams.rightMargin = layoutParams.leftMargin = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.all_widget_18dp);
        }
        container.setLayoutParams(layoutParams);
        // This runs after the fields are assigned, so the badge matches the count at bind time.
        refreshRedDot();
    }

    public void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            // The progress bar and the icon always get opposite visibility, and GONE takes the
            // hidden one out of the layout.
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (iconView != null) {
            iconView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    public void refreshRedDot() {
        int widgetListSize = WidgetsModel.getInstance().getLauncherWidgetCount();
        // The count is read and logged even when the badge view is not bound yet.
        Logger.d(TAG, "setRedDotVisible widgetListSize=" + widgetListSize);
        if (redDotView == null) {
            return;
        }
        // Any nonzero count shows the badge, including a negative one.
        if (widgetListSize != 0) {
            redDotView.setVisibility(View.VISIBLE);
        } else {
            redDotView.setVisibility(View.GONE);
        }
    }
}
