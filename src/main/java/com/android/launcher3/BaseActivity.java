package com.android.launcher3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.ArrayList;

/**
 * Base of the launcher's activities: holds the activity's device profile, tracks its lifecycle
 * state and passes multi-window changes on to listeners.
 */
public abstract class BaseActivity extends Activity {

    /**
     * A bit in mActivityFlags; it is the only bit used here.
     */
    private static final int ACTIVITY_STATE_RESUMED = 1 << 1;

    private final ArrayList<MultiWindowModeChangedListener> mMultiWindowModeChangedListeners =
            new ArrayList<>();

    protected DeviceProfile mDeviceProfile;

    private int mActivityFlags;

    public DeviceProfile getDeviceProfile() {
        return mDeviceProfile;
    }

    /**
     * Called once {@link #mDeviceProfile} has been set up for this activity.
     */
    protected void onDeviceProfileInitiated() {
        // Requires mDeviceProfile to be set; a null profile throws here.
        mDeviceProfile.isMultiWindowMode = isInMultiWindowMode();
    }

    @Override
    protected void onResume() {
        // Set before super, so anything run from super.onResume already sees the activity as
        // resumed.
        mActivityFlags |= ACTIVITY_STATE_RESUMED;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared before super, so anything run from super.onPause sees it as not resumed.
        mActivityFlags &= ~ACTIVITY_STATE_RESUMED;
        super.onPause();
    }

    /**
     * Whether the activity is resumed now.
     */
    public boolean hasBeenResumed() {
        return (mActivityFlags & ACTIVITY_STATE_RESUMED) != 0;
    }

    /**
     * Whether the activity is in the foreground by its own lifecycle alone (resumed), whatever
     * subclasses count as resumed.
     */
    public boolean isSimpleForeground() {
        // Reads the flag directly, so a subclass override of hasBeenResumed does not change it.
        return (mActivityFlags & ACTIVITY_STATE_RESUMED) != 0;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // The profile may not be set yet; listeners are told either way.
        if (mDeviceProfile != null) {
            mDeviceProfile.isMultiWindowMode = isInMultiWindowMode;
        }
        // Walks from the end, so a listener can remove itself during the call without others being
        // skipped.
        for (int i = mMultiWindowModeChangedListeners.size() - 1; i >= 0; i--) {
            mMultiWindowModeChangedListeners.get(i).onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    public void addMultiWindowModeChangedListener(MultiWindowModeChangedListener listener) {
        // Duplicates are allowed: a listener added twice is called twice and needs two removes.
        mMultiWindowModeChangedListeners.add(listener);
    }

    public void removeMultiWindowModeChangedListener(MultiWindowModeChangedListener listener) {
        mMultiWindowModeChangedListeners.remove(listener);
    }

    /**
     * The activity that the context is, or wraps.
     */
    public static <T extends BaseActivity> T fromContext(Context context) {
        if (context instanceof BaseActivity) {
            // The cast is unchecked; a wrong T fails at the caller's assignment, not here.
            return (T) context;
        } else if (context instanceof ContextWrapper) {
            return fromContext(((ContextWrapper) context).getBaseContext());
        } else {
            // For example, the application context: its base context neither is nor wraps an
            // activity.
            throw new IllegalArgumentException("Cannot find BaseActivity in parent tree");
        }
    }

    public interface MultiWindowModeChangedListener {
        void onMultiWindowModeChanged(boolean isInMultiWindowMode);
    }
}
