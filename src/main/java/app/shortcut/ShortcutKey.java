/*
 * Builds keys that identify a pinned shortcut by package, shortcut id and user, reusing
 * ComponentUserKey with the shortcut id stored as the component's class name.
 */
package app.shortcut;

import android.content.ComponentName;
import android.content.Intent;
import android.os.UserHandle;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import app.clone.CloneAppManager;
import app.util3.ComponentUserKey;

import compat.reflection.UserUtils;

import log2.Logger;

public class ShortcutKey extends ComponentUserKey {
    public ShortcutKey(String packageName, UserHandleCompat user, String className) {
        super(new ComponentName(packageName, className), user);
    }

    /**
     * The package comes from intent.getPackage and the class name from the "shortcut_id" extra.
     */
    public static ShortcutKey fromIntent(Intent intent, UserHandle user) {
        String className = intent.getStringExtra("shortcut_id");
        return new ShortcutKey(intent.getPackage(), UserHandleCompat.fromUserHandle(user), className);
    }

    /**
     * Returns null unless the item has an intent carrying both a non-empty shortcut id and a
     * package.
     */
    public static ShortcutKey fromItem(ShortcutItemInfo shortcutItemInfo) {
        if (shortcutItemInfo == null || shortcutItemInfo.getIntent() == null || TextUtils.isEmpty(shortcutItemInfo.getIntent().getStringExtra("shortcut_id")) || shortcutItemInfo.getIntent().getPackage() == null) {
            return null;
        }
        // Items of any type other than 41 are keyed under the user stored on the item itself.
        if (shortcutItemInfo.getType() != 41) {
            return fromIntent(shortcutItemInfo.getIntent(), shortcutItemInfo.getAttribute().getUser().getUserHandle());
        }
        int userId = CloneAppManager.getInstance().getCloneUserId(LauncherApplication.getInstance());
        // For type 41 the clone user is used. If the clone id equals the current user, that is
        // logged as an error and the item's own user is used instead.
        if (userId != UserUtils.getCurrentUserId()) {
            return fromIntent(shortcutItemInfo.getIntent(), UserUtils.toUserHandle(userId));
        }
        Logger.error("ShortcutKey", "getDoubleAppUserId error: userId is " + userId);
        return fromIntent(shortcutItemInfo.getIntent(), shortcutItemInfo.getAttribute().getUser().getUserHandle());
    }

    /**
     * Returns the shortcut id that fromIntent stored as the class name.
     */
    public String getClassName() {
        return this.componentName.getClassName();
    }
}
