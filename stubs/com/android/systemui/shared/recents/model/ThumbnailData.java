/*
 * Stand-in for com.android.systemui.shared.recents.model.ThumbnailData from the platform's
 * recents library (served by no registry), with the device maker's bar-appearance and blurred
 * thumbnail additions: a task's snapshot as a bitmap and the facts needed to draw it.
 */
package com.android.systemui.shared.recents.model;

import android.graphics.Bitmap;
import android.hardware.HardwareBuffer;
import android.window.TaskSnapshot;

public class ThumbnailData {

    public Bitmap thumbnail;
    /** The thumbnail blurred, for tasks whose content is hidden in recents; null otherwise. */
    public Bitmap blurredThumbnail;
    public int orientation;
    /** The status and navigation bar appearance flags the app had. */
    public int mVivoBarAppearance;

    public ThumbnailData() {
        thumbnail = null;
        orientation = 0;
        mVivoBarAppearance = 0;
    }

    /**
     * Unlike the library's constructor, insets, scale and windowing mode are not copied here.
     */
    public ThumbnailData(TaskSnapshot snapshot) {
        HardwareBuffer buffer = snapshot.getHardwareBuffer();
        thumbnail = buffer == null ? null
                : Bitmap.wrapHardwareBuffer(buffer, snapshot.getColorSpace());
        orientation = snapshot.getOrientation();
        mVivoBarAppearance = snapshot.getAppearance();
    }
}
