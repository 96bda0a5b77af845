/*
 * Applies a finished preview bitmap to its two views on the thread that runs it, taking the
 * immediate swap or the cross-fade as the originating PreviewTask's instant flag asks.
 */
package com.evmerel.launcher2.ui.menu;

import android.graphics.Bitmap;

public class BitmapApplyTask implements Runnable {
    public final PreviewTask task;
    public final Bitmap bitmap;
    public BitmapApplyTask(PreviewTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (task.instant) {
            task.holder.showPreviewInstant(task.imageView,task.secondaryView, bitmap);
        } else {
            task.holder.crossfadePreview(task.imageView,task.secondaryView, bitmap);
        }
    }
}
