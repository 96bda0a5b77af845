/*
 * Builds and updates a dimmed placeholder for a widget: an icon with an optional title and
 * subtitle, inflated from a layout. The constructor inflates the layout, finds the child views,
 * sets their typeface and hides the texts so only the icon shows. initIconAndTitle then picks a
 * vertical or horizontal arrangement, sets the dimmed icon and the texts, and marks the instance
 * initialized. updateIcon later swaps only the icon. Both methods do nothing when inflation
 * returned null or no Launcher instance exists, since they take resources from it.
 */
package com.evmerel.launcher2.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;

import icon.IconProcessUtil;

import log2.Logger;

import app.util3.TypefaceHelper;

public class WidgetDark {
    /**
     * Adds no behaviour of its own: both draw overrides only call the superclass.
     */
    public static class WidgetDarkConstraintLayout extends ConstraintLayout {

        public WidgetDarkConstraintLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public WidgetDarkConstraintLayout(
                Context context,
                AttributeSet attrs,
                int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

    }

    public ConstraintLayout rootLayout;

    public ImageView iconView;

    public TextView titleView;

    public TextView subtitleView;

    public LinearLayout contentLayout;

    public LinearLayout container;

    /**
     * Whether the title and subtitle are visible; recomputed on every initIconAndTitle call.
     */
    public boolean showTitle  = false;

    /**
     * Set only by initIconAndTitle, even when its bitmap is null; read through isInitialized.
     */
    public boolean initialized  = false;

    /**
     * Stays 0 until initIconAndTitle sets it to 1 or 2.
     */
    public int layoutMode;


    public WidgetDark(Context ctx, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // With attachToRoot false, parent only supplies layout params; the caller gets the root
        // from getView and adds it itself.
        rootLayout = (ConstraintLayout) inflater.inflate(R.layout.widget_dark, parent, false);
        if (rootLayout != null) {
            container = (LinearLayout) rootLayout.findViewById(R.id.container);
            contentLayout = (LinearLayout) rootLayout.findViewById(R.id.content_layout);
            iconView = (ImageView) rootLayout.findViewById(R.id.widget_dark_icon);
            titleView = (TextView) rootLayout.findViewById(R.id.widget_dark_title);
            subtitleView = (TextView) rootLayout.findViewById(R.id.widget_dark_subtitle);

            titleView.setTypeface(TypefaceHelper.getTypeface(65, 0));
            subtitleView.setTypeface(TypefaceHelper.getTypeface(65, 0));

            // Texts start hidden, so a placeholder that was never initialized shows only the icon.
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    public View getView() {
        return rootLayout;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * iconSize and spacing act as flags. A non-empty name shows the texts unless iconSize is 1,
     * and when the texts are shown, spacing 1 selects the horizontal mode. Example: name "Clock",
     * iconSize 2, spacing 1 gives showTitle true and layoutMode 1. The same call with iconSize 1
     * gives no texts and layoutMode 2.
     */
    public void initIconAndTitle(Bitmap iconBmp, String name, int iconSize, int spacing, float iconSizeRatio){
        if (rootLayout == null) {
            return;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        Resources res = launcher.getResources();
        // Marked before any view change, so it is true even if the bitmap is null and the icon
        // keeps its old image.
        initialized = true;
        showTitle = false;
        layoutMode = 2;//横向竖向,1为横向，2为竖向
        if (!TextUtils.isEmpty(name)) {
            showTitle = true;
            if (iconSize == 1) {
                showTitle = false;
            } else {
                if (spacing == 1) {
                    //横向
                    layoutMode = 1;
                }
            }
        }
        // Horizontal: the texts sit beside the icon, left-aligned, with a dp_7 start margin. Each
        // branch zeroes the other mode's margins, so a view switched between modes keeps no stale
        // offset.
        if (layoutMode == 1) {
            container.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            titleParams.topMargin = 0;
            titleParams.leftMargin = titleView.getResources().getDimensionPixelSize(R.dimen.dp_7);
            LinearLayout.LayoutParams subTitleParams = (LinearLayout.LayoutParams) subtitleView.getLayoutParams();
            subtitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            subTitleParams.topMargin = 0;
            subTitleParams.leftMargin = titleView.getResources().getDimensionPixelSize(R.dimen.dp_7);
        } else {
            //竖向
            container.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            titleView.setGravity(Gravity.CENTER);
            titleParams.leftMargin = 0;
            titleParams.topMargin = titleView.getResources().getDimensionPixelSize(R.dimen.dp_7);
            LinearLayout.LayoutParams subTitleParams = (LinearLayout.LayoutParams) subtitleView.getLayoutParams();
            subtitleView.setGravity(Gravity.CENTER);
            subTitleParams.topMargin = 0;
            subTitleParams.leftMargin = 0;
        }
        // A null bitmap leaves the current image in place. Otherwise the icon is shown through
        // IconProcessUtil.dimBitmap, as in updateIcon.
        if (iconBmp != null) {
            Bitmap darkBitmap = IconProcessUtil.dimBitmap(res, iconBmp);
            iconView.setImageBitmap(darkBitmap);
        }
        if (showTitle) {
            titleView.setText(name + " ");
            titleView.setVisibility(View.VISIBLE);
            // The subtitle format string gets an empty string as its argument, and both texts get
            // a trailing space.
            String countFormat = String.format(res.getString(R.string.dynamic_widget_subtitle), "");
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(countFormat + " ");
        } else {
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
        }
        rootLayout.invalidate();
        Logger.d("WidgetDark", "initIconAndTitle showTitle " + showTitle + "; title " + name + ";bitmap is null  " + (iconBmp == null));
    }

    /**
     * Replaces only the icon, keeping the layout and texts from the last initIconAndTitle. It uses
     * the same null guards and dimming.
     */
    public void updateIcon(Bitmap iconBmp, float iconSizeRatio) {
        if (rootLayout == null) {
            return;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        Resources res = launcher.getResources();
        if (iconBmp != null) {
            Bitmap darkBitmap = IconProcessUtil.dimBitmap(res, iconBmp);
            iconView.setImageBitmap(darkBitmap);
        }
    }
}
