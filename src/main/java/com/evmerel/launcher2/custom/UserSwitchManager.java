/*
 * Singleton wrapping a user-switch observer. registerObserver adds the observer to the system
 * activity manager, and unregisterObserver removes it. When a user switch starts, the bubble
 * manager is disabled on a background executor. Switch completion is only logged. Failures in
 * either call are caught and logged, never rethrown.
 */
package com.evmerel.launcher2.custom;

import android.app.ActivityManager;
import android.app.SynchronousUserSwitchObserver;
import android.app.UserSwitchObserver;

import tracker2.BackgroundExecutor;
import com.evmerel.launcher2.bubblet.BubbleManager;
import log2.Logger;

public class UserSwitchManager {

    private static UserSwitchManager mInstance = null;
    private static final String TAG = "Launcher.UserSwitchManager";

    public static UserSwitchManager getInstance() {
        // The null check sits inside the lock, so every call takes the class lock.
        synchronized (UserSwitchManager.class) {
            if (mInstance == null) {
                mInstance = new UserSwitchManager();
            }
        }
        return mInstance;
    }

    /**
     * onUserSwitching posts its work and returns at once, so disabling bubbles does not run on the
     * observer's callback thread.
     */
    private final UserSwitchObserver mUserSwitchObserver = new SynchronousUserSwitchObserver() {
        @Override
        public void onUserSwitching(int newUserId) {
            Logger.info(TAG," user switching user id = " + newUserId);
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    BubbleManager.getInstance().setEnabled(false);
                }
            });

        }

        @Override
        public void onUserSwitchComplete(int newUserId) {
            Logger.info(TAG," user switch completed user id = " + newUserId);
        }
    };

    public void registerObserver() {
        try {
            // TAG is passed as the observer's name.
            ActivityManager.getService().registerUserSwitchObserver(mUserSwitchObserver, TAG);
        }catch (Exception e) {
            Logger.warn(TAG,"Unable to register user switch observer");
        }
    }

    public void unregisterObserver() {
        try {
            ActivityManager.getService().unregisterUserSwitchObserver(mUserSwitchObserver);
            Logger.error(TAG,"unregister Freeform User Switch Observer.");
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG,"unregister Freeform User Switch Observer failed ! e : ", e);
        }
    }
}
