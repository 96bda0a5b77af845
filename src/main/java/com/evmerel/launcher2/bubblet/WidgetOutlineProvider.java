/*
 * Supplies a rounded-rectangle outline for a widget view. In rect mode the outline is the full
 * width-by-height box; otherwise it is the content rect that WidgetRectHelper derives from the
 * clip settings. Both modes use the same corner radius. Providers come either from the
 * eight-argument constructor or from OutlineBuilder, whose build() copies its fields across
 * through static accessors.
 */
package com.evmerel.launcher2.bubblet;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.widget.WidgetRectHelper;
import log2.Logger;

public class WidgetOutlineProvider extends ViewOutlineProvider {
    public int width;
    public int height;
    public int clipSize;
    public float radius;
    public boolean clipOutline;
    public boolean clipEnabled;
    public boolean clipToBounds = false;
    public boolean useRect = false;

    /**
     * The builder sets only width, height, radius, clipToBounds and useRect. A built provider
     * therefore keeps clipSize 0 and clipEnabled and clipOutline false.
     */
    public static class OutlineBuilder {
        public int clipSize;
        public int height;
        public int width;
        public float radius;
        public boolean clipOutline;
        public boolean clipEnabled;
        public boolean clipToBounds = false;
        public boolean useRect = false;

        public OutlineBuilder(int width, int height, float radius) {
            this.width = width;
            this.height = height;
            this.radius = radius;
        }

        public OutlineBuilder setClipToBounds(boolean clipToBounds) {
            this.clipToBounds = clipToBounds;
            return this;
        }

        public OutlineBuilder setUseRect(boolean useRect) {
            this.useRect = useRect;
            return this;
        }

        public WidgetOutlineProvider build() {
            return new WidgetOutlineProvider(this);
        }

        /**
         * These static accessors take the builder explicitly; the builder constructor of the outer
         * class reads every field through them.
         */
        public static int getWidth(OutlineBuilder builder) {
            return builder.width;
        }

        public static int getHeight(OutlineBuilder builder) {
            return builder.height;
        }

        public static float getRadius(OutlineBuilder builder) {
            return builder.radius;
        }

        public static boolean isClipToBounds(OutlineBuilder builder) {
            return builder.clipToBounds;
        }

        public static boolean isUseRect(OutlineBuilder builder) {
            return builder.useRect;
        }

        public static int getClipSize(OutlineBuilder builder) {
            return builder.clipSize;
        }

        public static boolean isClipEnabled(OutlineBuilder builder) {
            return builder.clipEnabled;
        }

        public static boolean isClipOutline(OutlineBuilder builder) {
            return builder.clipOutline;
        }
    }

    /**
     * useRect is forced to false here, so providers made this way always take the WidgetRectHelper
     * path in getOutline.
     */
    public WidgetOutlineProvider(int mWidgetWidth, int mWidgetHeight, int mClipSize, float mRadius, boolean mClipEnabled, boolean mClipOutline, int mClipSize1, boolean clipToBounds) {
        this.useRect = false;
        width = mWidgetWidth;
        height = mWidgetHeight;
        clipSize = mClipSize;
        radius = mRadius;
        clipEnabled = mClipEnabled;
        clipOutline = mClipOutline;
        this.clipToBounds = clipToBounds;
    }

    /**
     * Builds a new Rect anchored at the view's origin on each call. For example, width 200 and
     * height 100 give Rect(0, 0, 200, 100).
     */
    public final Rect getRect() {
        return new Rect(0, 0, width, height);
    }

    @Override
    public void getOutline(View view, Outline outline) {
        Logger.debug("TextureViewOutlineProvider", "getOutline mClipSize:" + clipSize + ", mWidth:" + width + ", mHeight:" + height + ", mRadius:" + radius + "; " + clipToBounds);
        // In rect mode neither the view's position nor the clip settings are consulted.
        if (useRect) {
            outline.setRoundRect(getRect(), radius);
            return;
        }

        Rect startRect = new Rect();
        view.getGlobalVisibleRect(startRect);
        // The radius rounds whatever rect the helper returns for these six inputs.
        outline.setRoundRect(WidgetRectHelper.getContentRect(clipEnabled, clipOutline, clipSize, width, height, clipToBounds), radius);
    }

    /**
     * The explicit false assignments come first; the builder values read below replace them.
     */
    public WidgetOutlineProvider(OutlineBuilder builder) {
        this.clipToBounds = false;
        this.useRect = false;
        width = OutlineBuilder.getWidth(builder);
        height = OutlineBuilder.getHeight(builder);
        radius = OutlineBuilder.getRadius(builder);
        clipToBounds = OutlineBuilder.isClipToBounds(builder);
        useRect = OutlineBuilder.isUseRect(builder);
        clipSize = OutlineBuilder.getClipSize(builder);
        clipEnabled = OutlineBuilder.isClipEnabled(builder);
        clipOutline = OutlineBuilder.isClipOutline(builder);
    }
}
