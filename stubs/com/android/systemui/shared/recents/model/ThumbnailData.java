/*
 * Stand-in for com.android.systemui.shared.recents.model.ThumbnailData from the platform's
 * recents library (served by no registry), with the device maker's bar-appearance and blurred
 * thumbnail additions: a task's snapshot as a bitmap and the facts needed to draw it.
 */
package com.android.systemui.shared.recents.model;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.window.TaskSnapshot;

public class ThumbnailData {

    public Bitmap thumbnail;
    /** The thumbnail blurred, for tasks whose content is hidden in recents; null otherwise. */
    public Bitmap blurredThumbnail;
    public int orientation;
    public int rotation;
    public Rect insets;
    public boolean reducedResolution;
    public boolean isRealSnapshot;
    public boolean isTranslucent;
    public int windowingMode;
    /** The status and navigation bar appearance flags the app had. */
    public int mVivoBarAppearance;
    public float scale;
    public long snapshotId;

    public ThumbnailData() {
        thumbnail = null;
        orientation = 0;
        rotation = 0;
        insets = new Rect();
        reducedResolution = false;
        scale = 1f;
        isRealSnapshot = true;
        isTranslucent = false;
        windowingMode = 0;
        mVivoBarAppearance = 0;
        snapshotId = 0;
    }

    public ThumbnailData(TaskSnapshot snapshot) {
        HardwareBuffer buffer = snapshot.getHardwareBuffer();
        thumbnail = buffer == null ? null
                : Bitmap.wrapHardwareBuffer(buffer, snapshot.getColorSpace());
        insets = new Rect(snapshot.getContentInsets());
        orientation = snapshot.getOrientation();
        rotation = snapshot.getRotation();
        reducedResolution = snapshot.isLowResolution();
        // The snapshot holds the task scaled down by this much.
        scale = thumbnail != null && snapshot.getTaskSize().x > 0
                ? (float) thumbnail.getWidth() / snapshot.getTaskSize().x : 1f;
        isRealSnapshot = snapshot.isRealSnapshot();
        isTranslucent = snapshot.isTranslucent();
        windowingMode = snapshot.getWindowingMode();
        mVivoBarAppearance = snapshot.getAppearance();
        snapshotId = snapshot.getId();
    }
}
