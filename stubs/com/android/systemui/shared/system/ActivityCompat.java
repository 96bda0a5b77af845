/*
 * Stand-in for com.android.systemui.shared.system.ActivityCompat from the platform's recents
 * library (served by no registry): an activity holder that registers remote animations for it.
 */
package com.android.systemui.shared.system;

import android.app.Activity;
import android.util.Log;

public class ActivityCompat {

    private static final String TAG = "ActivityCompat";

    private Activity mWrapped;

    public ActivityCompat(Activity activity) {
        mWrapped = activity;
    }

    public Activity getWrapped() {
        return mWrapped;
    }

    public void setWrapped(Activity activity) {
        mWrapped = activity;
    }

    /**
     * Registers the activity's remote animations; false when there is no activity or the system
     * refused them.
     */
    public boolean registerRemoteAnimations(RemoteAnimationDefinitionCompat definition) {
        if (mWrapped == null) {
            return false;
        }
        try {
            mWrapped.registerRemoteAnimations(definition.getWrapped());
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "registerRemoteAnimations failed", e);
            return false;
        }
    }

    public void unregisterRemoteAnimations() {
        if (mWrapped != null) {
            mWrapped.unregisterRemoteAnimations();
        }
    }

    /**
     * Lets go of the activity, which is being destroyed.
     */
    public void onDestroy() {
        mWrapped = null;
    }
}
