package com.android.quickstep.recents;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Surface;

import com.android.launcher3.util.LogUtils;

/**
 * An activity that shows nothing. RecentsLandscapeHelper starts it behind the current app as a
 * home activity while recents opens over an app, so that the display keeps the rotation that was
 * asked for, and finishes it when recents ends.
 */
public class RecentsNoDisplayActivity extends Activity {
    private static final String TAG = "RecentsNoDisplayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra no orientation is requested, and the activity keeps what the system
        // gives it.
        if (getIntent().hasExtra("rotation")) {
            int rotation = getIntent().getIntExtra("rotation", Surface.ROTATION_0);
            LogUtils.d(TAG, "onCreate - rotation: " + rotation);
            setRequestedOrientation(toOrientation(rotation));
        }
    }

    /**
     * Maps a display rotation to a requested orientation; for example, ROTATION_90 gives
     * LANDSCAPE. ROTATION_0 and any unknown value give PORTRAIT.
     */
    private static int toOrientation(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_180:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_270:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }
}
