/*
 * Renders one widget preview off the main thread and hands the result back to the view. run asks
 * the holder for a badged bitmap sized by fitToSpan and sizeMode. It then posts a BitmapApplyTask
 * to the image view, so the view update runs on that view's UI thread.
 */
package com.evmerel.launcher2.ui.menu;

import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class PreviewTask implements Runnable {
    public final WidgetPreviewHolder holder;
    public final boolean instant;
    public final AppWidgetProviderInfo info;
    public final boolean fitToSpan;
    public final int sizeMode;
    public final ImageView imageView;
    public final ImageView secondaryView;
    public PreviewTask(WidgetPreviewHolder widgetPreviewHolder, AppWidgetProviderInfo info, boolean fitToSpan,
                       int sizeMode, ImageView imageView, boolean instant, ImageView secondaryView) {
        this.holder = widgetPreviewHolder;
        this.info = info;
        this.fitToSpan = fitToSpan;
        this.sizeMode = sizeMode;
        this.imageView = imageView;
        this.instant = instant;
        this.secondaryView = secondaryView;
    }

    @Override
    public void run() {
        Bitmap bitmap = holder.getPreviewBitmap(info, fitToSpan, sizeMode);
        // With no target view the rendered bitmap is dropped. secondaryView is only used later by
        // BitmapApplyTask, which passes both views to the holder.
        if (null != imageView) {
            imageView.post(new BitmapApplyTask(this, bitmap));
        }
    }
}
