package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.WidgetInfo2;

import java.util.ArrayList;
import java.util.List;

import app.nightmode.NightModeHelper;
import log2.Logger;

/**
 * Last row of the widget list: "more widgets". A tap opens the drawer's more-widgets detail page
 * listing the widgets that did not get a row of their own.
 */
public class MoreWidgetItemView extends TextView implements View.OnClickListener {
    private static final String TAG = "MoreWidgetItemView";

    /**
     * Filled only by setMoreWidget. The list object never changes, only its contents.
     */
    public final List<WidgetInfo2> moreWidgets = new ArrayList<>();

    public MoreWidgetItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreWidgetItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setText(R.string.more_widget_text);
        setClickable(true);
        setOnClickListener(this);
        updateTheme();
    }

    public void setMoreWidget(List<WidgetInfo2> widgets) {
        // Clearing first means a null or empty list leaves the row hidden.
        moreWidgets.clear();
        if (widgets != null) {
            moreWidgets.addAll(widgets);
        }
        // The row is only there while some widget is left for the more page.
        setVisibility(moreWidgets.isEmpty() ? GONE : VISIBLE);
    }

    public void updateTextColor() {
        setTextColor(getResources().getColor(NightModeHelper.isNightMode()
                ? R.color.dark_black_text_color : R.color.container_text_color, null));
    }

    public void updateTheme() {
        updateTextColor();
        setContentDescription(getText());
    }

    @Override
    public void onClick(View v) {
        Launcher launcher = Launcher.getInstance();
        // Before the launcher or its drawer exists, a tap does nothing.
        if (launcher == null || launcher.getDrawerContainer() == null) {
            return;
        }
        DrawerContainerView drawerContainerView = launcher.getDrawerContainer();
        Logger.d(TAG, "open more widgets, count " + moreWidgets.size());
        // The detail page is opened first, and the adapter is then set on its widget detail view.
        drawerContainerView.openWidgetDetail(false, true);
        AllWidgetContainerView widgetContainerView = drawerContainerView.getWidgetContainerView();
        if (widgetContainerView != null && widgetContainerView.getWidgetDetail() != null) {
            // The adapter gets a copy, so a later setMoreWidget does not change the list the open
            // page shows.
            widgetContainerView.getWidgetDetail().setRecyclerViewAdapter(
                    new MoreWidgetDetailAdapter(getContext(), new ArrayList<>(moreWidgets)));
        }
    }
}
