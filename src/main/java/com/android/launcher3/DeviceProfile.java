package com.android.launcher3;

import android.content.Context;

/**
 * The launcher's layout figures for one screen size and orientation.
 */
public class DeviceProfile {

    public final InvariantDeviceProfile inv;

    public final boolean isLandscape;
    public boolean isMultiWindowMode;

    public final int widthPx;
    public final int heightPx;

    public DeviceProfile(Context context, InvariantDeviceProfile inv, int width, int height,
            boolean isMultiWindowMode) {
        this.inv = inv;
        this.isMultiWindowMode = isMultiWindowMode;
        widthPx = width;
        heightPx = height;
        // A square screen counts as portrait.
        isLandscape = width > height;
    }

    /**
     * A profile with the same figures, for one activity to own and change.
     */
    public DeviceProfile copy(Context context) {
        // The copy is a new object, so changing isMultiWindowMode on it leaves this profile as it
        // was.
        return new DeviceProfile(context, inv, widthPx, heightPx, isMultiWindowMode);
    }
}
