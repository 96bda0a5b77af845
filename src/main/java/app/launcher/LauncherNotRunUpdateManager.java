/*
 * Writes an icon's notification count straight to the launcher's content provider while no
 * Launcher instance exists; when one is running, the call returns without writing. Rows are
 * matched by flattened component name, user profile serial number, and an item type of 30 or 31
 * chosen by isThirdParty. The update goes through ItemDatabaseManager with the object's identity
 * hash as its id.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import profile.UserProfileRepository;
import log2.Logger;

import java.util.HashMap;

/**
 * 该类用于在桌面未运行时更新图标的红点数
 */
public final class LauncherNotRunUpdateManager {
    private static final String TAG = "Launcher.LauncherNotRunUpdateManager";
    public static volatile LauncherNotRunUpdateManager instance;
    public Context context;
    public ItemDatabaseManager updater;

    public LauncherNotRunUpdateManager(Context context) {
        // Only the context from the first getInstance call is kept; later calls ignore their
        // argument.
        this.context = context.getApplicationContext();
        // ItemDatabaseManager gets the identity hash rather than hashCode(), which is fixed at 0
        // below.
        updater = new ItemDatabaseManager(this.context, identityHash());
    }

    public static LauncherNotRunUpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LauncherNotRunUpdateManager.class) {
                if (instance == null) {
                    instance = new LauncherNotRunUpdateManager(context);
                }
            }
        }
        return instance;
    }

    /** 对象本身的哈希值，hashCode() 被重写为固定值 */
    public final int identityHash() {
        return super.hashCode();
    }

    /**
     * 若桌面没跑，更新对应的红点数
     *
     * @param componentName 图标的组件名
     * @param notificationNum 红点数
     * @param isThirdParty 是否为三方红点
     */
    public void updateNotificationNum(Context context, ComponentName componentName, UserHandleCompat user, int notificationNum, boolean isThirdParty) {
        Launcher l = Launcher.getInstance();
        if (l != null) {
            Logger.w(TAG, "updateNotificationNumWhenLauncherNotRun but launcher is run so return.");
            return;
        }
        if (componentName == null || user == null) {
            Logger.w(TAG, "updateNotificationNumWhenLauncherNotRun but componentName or user is null so return.");
            return;
        }
        HashMap<String, String> whereCondition = new HashMap<>();
        whereCondition.put("intent", componentName.flattenToString());

        // The profile serial number comes from the context passed to this call, not the stored
        // one, and is stored as a string like the other conditions.
        String userString = String.valueOf(UserProfileRepository.getInstance(context).getSerialNumber(user));
        whereCondition.put("profileId", userString);

        int itemType;
        if (isThirdParty) {
            itemType = 31;
        } else {
            itemType = 30;
        }
        whereCondition.put("itemType", String.valueOf(itemType));

        ContentValues values = new ContentValues();
        values.put("notificationNum", notificationNum);

        Uri uri = LauncherEnvironmentManager.getInstance().getContentUri();
        // The same identity hash given to ItemDatabaseManager at construction is passed again with
        // each update.
        updater.updateItemInDatabaseWhenLauncherNotRun(uri, values, whereCondition, identityHash(), "updateNotificationNumWhenLauncherNotRun");
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
