/*
 * Static pass-throughs that convert between a UserHandle and its integer user id.
 */
package com.android.quickstep.compat;

import android.os.UserHandle;

public class UserHandleCompat {
    public static int getIdentifier(UserHandle handle) {
        return handle.getIdentifier();
    }

    public static UserHandle of(int userId) {
        return UserHandle.of(userId);
    }
}
