/*
 * Answers questions about Android users for the launcher, mostly by calling hidden UserHandle,
 * UserManager and ActivityManager members through reflection. Most reflective failures become
 * fixed fallbacks (0, -10000, null, true or the launcher's own id) instead of exceptions. The
 * own-user text, main user id, main-user flag and owner flag are kept in public static fields once
 * computed. The main user handle is kept only when the lookup returned non-null. A
 * headless-system-user check decides whether the main user or user 0 counts as the owner. Many
 * public methods are aliases that forward to one reflective helper.
 */
package compat.reflection;

import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.util3.LauncherUtilities;
import log2.Logger;
import sysutil.SystemServices;

/**
 * 用户操作涉及反射的地方
 *
 */
public class UserUtils {

    /**
     * Own user id as decimal text, filled by getUserId on first use; empty means not computed yet,
     * so resetting it to empty forces a new lookup.
     */
    public static String userIdText = "";

    /**
     * Main user id from getMainUserId; null until the first call, then kept even when it fell back
     * to 0.
     */
    public static Integer cachedUserId = null;
    /**
     * Reflective handle to UserManager.getMainUser, looked up once and reused; it stays set even
     * when invoking it fails.
     */
    public static Method getMainUserMethod;
    /**
     * Result of isMainUser; null means not asked yet, and a failed query stores true.
     */
    public static Boolean cachedIsMainUser = null;
    public static Boolean cachedIsOwner = null;
    public static Method isMainUserMethod;
    /**
     * Set only when getMainUser returned a non-null handle, so a null result is looked up again on
     * the next call.
     */
    public static UserHandle mainUserHandle;


    /**
     * 获取用户Id
     * @return 用户id
     */
    public static int getUserId() {
        // First call only: the id comes through UserHandleCompat and getIdentifier, so a
        // reflective failure there is stored as "0".
        if (TextUtils.isEmpty(userIdText)) {
            userIdText = String.valueOf(getIdentifier(UserHandleCompat.getMyUser().getUserHandle()));
        }

        int userId = 0;
        try {
            // The text normally comes from String.valueOf(int) and parses back; the field is
            // public, so other text makes parsing fail and 0 is returned.
            userId = Integer.parseInt(userIdText);
        } catch (NumberFormatException e) {
            //不做处理
        }

        return userId;
    }

    /**
     * 获取用户Id
     * @param userHandle userHandle
     * @return 用户id
     */
    public static int getIdentifier(UserHandle userHandle) {
        int userId;
        try {
            final Class clazzUserHandle = Class.forName("android.os.UserHandle");
            final Method getIdentifier = clazzUserHandle.getMethod("getIdentifier");
            // Looked up on every call, nothing cached; a null handle makes invoke throw
            // NullPointerException, which is caught and gives 0.
            userId = (int) getIdentifier.invoke(userHandle);
        } catch (Exception e) {
            userId = 0;
            Logger.errorWithThrowable("UserHandlerReflection", "getIdentifier", e);
        } catch (Throwable throwable) {
            userId = 0;
        }

        return userId;
    }

    /**
     * Returns the cached handle, else asks UserManager.getMainUser through reflection; returns
     * null when the method is absent or the call fails.
     */
    public static UserHandle getMainUserHandle() {
        if (mainUserHandle != null) {
            return mainUserHandle;
        }

        try {
            final Class<?> mClass = Class.forName("android.os.UserManager");
            if (getMainUserMethod == null) {
                getMainUserMethod = mClass.getDeclaredMethod("getMainUser");
            }
            // SystemServices.getUserManager supplies the receiver; if it is null, invoke throws
            // and the catch leaves the handle null.
            mainUserHandle = (UserHandle) getMainUserMethod.invoke(SystemServices.getUserManager());
            Logger.debug("UserHandlerReflection", "getMainUser  mainUserHandle " + mainUserHandle);
        } catch (Exception e) {
            Logger.error("UserHandlerReflection", "getMainUser: " + e);
        }
        return mainUserHandle;
    }

    /**
     * Headless mode needs both the property check and UserManager to agree; then the main user's
     * id is used, else 0. Example: headless with main user 10 caches 10; if getMainUserHandle
     * returns null, getIdentifier(null) fails and 0 is cached.
     */
    public static int getMainUserId() {
        if (cachedUserId != null) {
            return cachedUserId;
        }

        //headless模式下取主用户id，否则为系统用户0
        if (LauncherUtilities.SystemPropsSupport.isSupportHeadlessSystemUserMode()
                && UserManager.isHeadlessSystemUserMode()) {
            cachedUserId = getIdentifier(getMainUserHandle());
        } else {
            cachedUserId = 0;
        }

        return cachedUserId;
    }

    /**
     * Reads the static UserHandle.USER_NULL field; the class passed as receiver is ignored. Any
     * failure returns -10000, and nothing is cached.
     */
    public static int getUserNull() {
        int userHandle;
        try {
            final Class clazzUserHandle = Class.forName("android.os.UserHandle");
            final Field userNull = clazzUserHandle.getDeclaredField("USER_NULL");
            userNull.setAccessible(true);
            userHandle = (int) userNull.get(clazzUserHandle);
        } catch (Exception e) {
            userHandle = -10000;
            Logger.errorWithThrowable("UserHandlerReflection", "getUserNull", e);
        } catch (Throwable throwable) {
            userHandle = -10000;
        }
        return userHandle;
    }

    /**
     * A failed query is cached as true, so every later call also answers true without retrying.
     */
    public static boolean isMainUser() {
        if (cachedIsMainUser != null) {
            return cachedIsMainUser;
        }

        try {
            final Class<?> mClass = Class.forName("android.os.UserManager");
            if (isMainUserMethod == null) {
                isMainUserMethod = mClass.getDeclaredMethod("isMainUser");
            }
            cachedIsMainUser = (boolean) isMainUserMethod.invoke(SystemServices.getUserManager());
            Logger.debug("UserHandlerReflection", "isMainUser " + cachedIsMainUser);
        } catch (Exception ex) {
            cachedIsMainUser = true;
            Logger.error("UserHandlerReflection", "isMainUser: " + ex);
        }
        return cachedIsMainUser;
    }


    /**
     * 是否为当前主用户，针对多用户环境筛选
     * @return 是否为当前应用使用者
     */
    public static boolean isOwnerUser() {
        if (cachedIsOwner != null) {
            return cachedIsOwner;
        }

        // Same headless test as getMainUserId: in headless mode ownership means being the main
        // user, otherwise being user 0.
        if (LauncherUtilities.SystemPropsSupport.isSupportHeadlessSystemUserMode()
                && UserManager.isHeadlessSystemUserMode()) {
            cachedIsOwner = isMainUser();
        } else {
            int userId = UserUtils.getMyUserId();
            // Example: running as user 10 outside headless mode caches false; if myUserId fails,
            // getMyUserId returns 0 and true is cached.
            cachedIsOwner = userId == 0;
        }

        return cachedIsOwner;
    }


    /**
     * Calls the static UserHandle.myUserId with an ignored receiver; any failure returns 0, which
     * is indistinguishable from user 0.
     */
    public static int getMyUserId() {
        int userHandle;
        try {
            final Class clazzUserHandle = Class.forName("android.os.UserHandle");
            final Method myUserId = clazzUserHandle.getMethod("myUserId");
            userHandle = (int) (myUserId.invoke(clazzUserHandle));
        } catch (Exception e) {
            userHandle = 0;
            Logger.errorWithThrowable("UserHandlerReflection", "myUserId", e);
        } catch (Throwable throwable) {
            userHandle = 0;
        }
        return userHandle;
    }

    /**
     * Builds a handle with the static UserHandle.of(int), looked up on every call; returns null on
     * failure, and so do its aliases.
     */
    public static UserHandle userHandleOf(int uid) {
        UserHandle userHandle = null;
        try {
            Class<?> mClass = Class.forName("android.os.UserHandle");
            Method userOf = mClass.getMethod("of", int.class);

            userHandle = (UserHandle) (userOf.invoke(null, uid));
        } catch (Exception e) {
            Logger.errorWithThrowable("UserHandlerReflection", "of", e);
        } catch (Throwable throwable) {
        }
        return userHandle;
    }

    /* The names the other callers use. */

    /** The id that stands for no user (UserHandle.USER_NULL). */
    public static int getInvalidUserId() {
        return getUserNull();
    }

    /**
     * Alias of getMyUserId, as is getCurrentUserId; both give the launcher's own user, not the
     * foreground user.
     */
    public static int myUserId() {
        return getMyUserId();
    }

    /** The user the launcher runs as. */
    public static int getCurrentUserId() {
        return getMyUserId();
    }

    /** The user in the foreground (ActivityManager.getCurrentUser); the launcher's own on failure. */
    public static int getCurrentUser() {
        try {
            final Class<?> clazz = Class.forName("android.app.ActivityManager");
            final Method getCurrentUser = clazz.getMethod("getCurrentUser");
            // Static method, so the null receiver is fine; on failure the launcher's own id is
            // returned, which makes supportsStartFromRecents answer true.
            return (int) getCurrentUser.invoke(null);
        } catch (Exception e) {
            Logger.errorWithThrowable("UserHandlerReflection", "getCurrentUser", e);
            return getMyUserId();
        }
    }

    /**
     * Forwards to getIdentifier (0 on failure); the next three methods all forward to userHandleOf
     * (null on failure).
     */
    public static int getUserId(UserHandle userHandle) {
        return getIdentifier(userHandle);
    }

    public static UserHandle getUserHandle(int userId) {
        return userHandleOf(userId);
    }

    public static UserHandle getUserHandleById(int userId) {
        return userHandleOf(userId);
    }

    public static UserHandle toUserHandle(int userId) {
        return userHandleOf(userId);
    }

    /** The key of a user in stored records: its id as text. */
    public static String getUserKey(UserHandle userHandle) {
        return String.valueOf(getIdentifier(userHandle));
    }

    /** The user's serial number, the profile id stored in the launcher's tables; -1 when unknown. */
    public static long getSerialNumber(UserHandle userHandle) {
        UserManager userManager = SystemServices.getUserManager();
        // A null UserManager gives -1; exceptions from getSerialNumberForUser reach the caller.
        return userManager != null ? userManager.getSerialNumberForUser(userHandle) : -1L;
    }

    /**
     * The profile id every stored item belongs to when the system user runs headless: the main
     * user's serial number; 0 (no fixed profile) otherwise.
     */
    public static int getFixedProfileId() {
        if (LauncherUtilities.SystemPropsSupport.isSupportHeadlessSystemUserMode()
                && UserManager.isHeadlessSystemUserMode()) {
            UserHandle mainUser = getMainUserHandle();
            // The long serial is narrowed to int; no main user handle gives 0, while a null
            // UserManager yields -1 here.
            return mainUser != null ? (int) getSerialNumber(mainUser) : 0;
        }
        return 0;
    }

    public static boolean isSystemUser() {
        UserManager userManager = SystemServices.getUserManager();
        return userManager != null && userManager.isSystemUser();
    }

    /** Whether the device runs several users (clone apps and other profiles). */
    public static boolean isMultiUserSupported() {
        return UserManager.supportsMultipleUsers();
    }

    /**
     * This and the next two methods forward to isMultiUserSupported, so all four answer
     * UserManager.supportsMultipleUsers.
     */
    public static boolean isMultiUserEnabled() {
        return isMultiUserSupported();
    }

    /** Whether the items of another user (not the launcher's, not the clone user) are taken in. */
    public static boolean isUserSupported() {
        return isMultiUserSupported();
    }

    public static boolean isCtsUserAllowed() {
        return isMultiUserSupported();
    }

    /** A task can be brought back from recents only for the user in the foreground. */
    public static boolean supportsStartFromRecents() {
        // Example: own id 0 with foreground user 10 gives false; if the foreground lookup fails,
        // the own id is compared with itself and the answer is true.
        return getMyUserId() == getCurrentUser();
    }
}
