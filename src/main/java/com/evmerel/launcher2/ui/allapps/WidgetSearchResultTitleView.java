/*
 * Header row above widget search results. bindTitle shows one of two strings depending on the
 * group's source, and its color follows transparent, night or day style. onFinishInflate must find
 * the title first; without a launcher it stays null.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.WidgetGroupInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.nightmode.NightModeHelper;
import app.util3.TypefaceHelper;

public class WidgetSearchResultTitleView extends RelativeLayout {
    private TextView titleView;

    public WidgetSearchResultTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetSearchResultTitleView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Transparent style and night mode share one color, day uses another; nothing happens while
     * the title is null.
     */
    public void updateTextColor() {
        if (LauncherEnvironmentManager.getInstance().isTransparentStyle()) {
            if (titleView != null) {
                titleView.setTextColor(getResources().getColor(
                        2131099696));
            }
        } else if (NightModeHelper.isNightMode()) {
            if (titleView != null) {
                titleView.setTextColor(getResources().getColor(
                        2131099696));
            }
        } else {
            if (titleView != null) {
                titleView.setTextColor(getResources().getColor(
                        2131099695));
            }
        }
    }

    public void bindTitle(WidgetGroupInfo widgetGroupInfo) {
        // Source 0 selects one string and any other value the other; the title view must already
        // be found, as there is no null check here.
        if (widgetGroupInfo.getSource() == 0) {
            titleView.setText(getResources().getText(2131887891));
        } else {
            titleView.setText(getResources().getText(2131887892));
        }
        updateTextColor();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        // The title is found and given a helper typeface only when a launcher instance exists.
        titleView = (TextView) findViewById(R.id.title);
        titleView.setTypeface(TypefaceHelper.getTypeface(65, 0));
        updateTextColor();
    }
}
