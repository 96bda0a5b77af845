package compat.reflection;

import android.os.UserHandle;

import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

/**
 * The user that owns the launcher's items when the system user runs headless: the main user
 * (UserManager.getMainUser), as the launcher's user type.
 */
public class CloneUserHelper {

    /** The main user, or null when the platform gives none. */
    public static UserHandleCompat getCurrentUser() {
        UserHandle mainUser = UserUtils.getMainUserHandle();
        // A null main user stays null; there is no fallback to another user.
        return mainUser != null ? UserHandleCompat.fromUserHandle(mainUser) : null;
    }
}
