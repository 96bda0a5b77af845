/*
 * Runnable that hands a captured thumbnail to the processor's overview interface for the task it
 * is handling. It reads the interface and the task id when it runs, and does nothing if the
 * interface, the data or its thumbnail is null.
 */
package com.android.quickstep.vivo.gesture;

import com.android.systemui.shared.recents.model.ThumbnailData;

class ThumbnailCapturedNotifier implements Runnable {
    final VivoRemoteAnimationGestureProcessor processor;
    final ThumbnailData thumbnail;

    ThumbnailCapturedNotifier(VivoRemoteAnimationGestureProcessor processor, ThumbnailData thumbnailData) {
        this.processor = processor;
        this.thumbnail = thumbnailData;
    }

    @Override
    public void run() {
        if (this.processor.mOverviewInterface != null && this.thumbnail != null && this.thumbnail.thumbnail != null) {
            this.processor.mOverviewInterface.onTaskThumbnailCaptured(this.processor.mHandleTaskId, this.thumbnail);
        }
    }
}
