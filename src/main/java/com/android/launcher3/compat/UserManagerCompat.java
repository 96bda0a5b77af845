package com.android.launcher3.compat;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.List;

/**
 * The system's user manager, for the profiles of the current user.
 */
public class UserManagerCompat {

    private static final Object sInstanceLock = new Object();
    private static UserManagerCompat sInstance;

    public static UserManagerCompat getInstance(Context context) {
        // Made under the lock so concurrent first calls share one instance.
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                // The application context, so no activity is kept alive by the instance.
                sInstance = new UserManagerCompat(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    private final UserManager mUserManager;

    private UserManagerCompat(Context context) {
        mUserManager = context.getSystemService(UserManager.class);
    }

    /**
     * The current user and its managed profiles.
     */
    public List<UserHandle> getUserProfiles() {
        return mUserManager.getUserProfiles();
    }
}
