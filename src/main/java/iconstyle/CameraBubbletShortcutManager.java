/*
 * Decides whether the camera Bubblet shortcut component gets disabled. isBubbletExist queries a
 * launcher table for an entry with the component's flattened name and item type 30, and answers
 * true whenever its checks do not apply or the query fails. executeBubbletDisable disables the
 * component through the package manager under the same guard. isExecuteBubbletDisable chains the
 * two, records the result for the owner user and sets an upgrade marker. getBubbletIcon separately
 * resolves an item's icon, mapping the Bubblet components to their target activities.
 */
package iconstyle;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.workspace.table.DbTable;
import app.workspace.table.TableManager;
import compat.reflection.UserUtils;
import icon.IconProcessUtil;
import log2.Logger;
import sysutil.SystemServices;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

/**
 * 相机快捷方式处理：检查快捷方式数据是否存在，不存在时禁用相机快捷方式组件。
 */

public class CameraBubbletShortcutManager {
    private static final String TAG = "Launcher.CameraBubbletShortcutManager";

    /**
     * 判断相机快捷方式数据是否已经存在
     *
     * @param mBubbletCn          快捷方式组件
     * @param bubbletItemType     类型
     * @param launcherItemsTable  桌面表格
     * @return 数据存在或无法判断时返回 true
     */
    public static boolean isBubbletExist(ComponentName mBubbletCn, int bubbletItemType, DbTable launcherItemsTable) {
        boolean isBubbletExist = true;
        // The query runs only for the camera packet activity with type 30, a Bubblet state of -1,
        // and isFirstRom14Project false. Any other input returns true, which callers read as
        // nothing to disable.
        if (!LauncherSpecialConstants.cameraPacketActivity.equals(mBubbletCn)
                || bubbletItemType != 30
                || LauncherEnvironmentManager.getInstance().getCameraBubbletState() != -1
                || LauncherUtilities.isFirstRom14Project()) {
            Logger.i(TAG, "checkBubbletExistInTable. camera bubblet return default true. ");
            return isBubbletExist;
        }

        ContentResolver contentResolver = LauncherApplication.getInstance().getContentResolver();
        String selection = "intent=? AND itemType=?";
        String[] selectionArgs = {mBubbletCn.flattenToString(), String.valueOf(bubbletItemType)};
        Cursor cursor = null;
        try {
            // Matches rows whose intent column equals the flattened component name and whose
            // itemType is the given type, and a null cursor counts as no rows.
            cursor = contentResolver.query(launcherItemsTable.getUri(), null, selection, selectionArgs,
                    null, null);
            isBubbletExist = (cursor != null && cursor.getCount() > 0);
            if (isBubbletExist) {
                Logger.i(TAG, "checkBubbletExistInTable. camera bubblet is exist. ");
            } else {
                Logger.i(TAG, "checkBubbletExistInTable. camera bubblet is not exist. ");
            }
        } catch (Exception e) {
            Logger.e(TAG, "checkBubbletExistInTable", e);
            // A failed query falls back to true, so an error never leads to the component being
            // disabled.
            isBubbletExist = true;
        } finally {
            LauncherUtilities.closeQuietly(cursor);
        }
        return isBubbletExist;
    }

    public static void executeBubbletDisable(ComponentName mBubbletCn, int bubbletItemType) {
        // This is the same guard as in isBubbletExist, so the component can only be disabled in
        // the case that method actually queried.
        if (!LauncherSpecialConstants.cameraPacketActivity.equals(mBubbletCn)
                || bubbletItemType != 30
                || LauncherEnvironmentManager.getInstance().getCameraBubbletState() != -1
                || LauncherUtilities.isFirstRom14Project()) {
            return;
        }

        try {
            SystemServices.getPackageManager2().setComponentEnabledSetting(LauncherSpecialConstants.cameraPacketActivity,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            Logger.i(TAG, "executeBubbletDisable. camera bubblet is disable. ");
        } catch (Exception e) {
            Logger.e(TAG, "executeBubbletDisable. camera bubblet disable failed.", e);
        }
    }

    public static Bitmap getBubbletIcon(ItemInfo2 itemInfo) {
        Bitmap bubbletIcon = null;

        LauncherAppsCompat2 launcherAppsInstance = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
        ComponentName cameraCmp = null;
        if (itemInfo != null) {
            // Both camera packet components map to the camera activity, the simple settings
            // component maps to the settings activity, and any other component is used as is. The
            // icon comes from the mapped activity, resolved for the item's user and redrawn
            // through IconProcessUtil. Null is returned when the item, the compat instance or the
            // resolved activity is missing.
            if (LauncherSpecialConstants.cameraPacketActivity.equals(itemInfo.getComponent2())
                    || LauncherSpecialConstants.cameraPacketShortcutActivity.equals(itemInfo.getComponent2())) {
                cameraCmp = LauncherSpecialConstants.cameraActivity;
            } else if (LauncherSpecialConstants.simpleSettingsActivity.equals(itemInfo.getComponent2())) {
                cameraCmp = LauncherSpecialConstants.settingsActivity;
            } else {
                cameraCmp = itemInfo.getComponent2();
            }
            if (launcherAppsInstance != null && cameraCmp != null) {
                Intent settingsIntent = AppInfo.createLaunchIntent(cameraCmp);
                LauncherActivityWrapper launcherActivityInfoCompat = launcherAppsInstance
                        .resolveActivity(settingsIntent, itemInfo.getAttribute().getUserHandle());
                if (launcherActivityInfoCompat != null) {
                    Drawable cameraIcon = launcherActivityInfoCompat.getIcon(0);
                    if (itemInfo.getComponent2() != null) {
                        bubbletIcon = IconProcessUtil.redrawIcon(LauncherApplication.getInstance(),
                                cameraCmp.getPackageName(), cameraCmp.getClassName(), cameraIcon);
                    }
                }
            }
        }
        return bubbletIcon;
    }

    public static boolean isExecuteBubbletDisable() {
        boolean isBubbletExist = isBubbletExist(LauncherSpecialConstants.cameraPacketActivity,
                30, TableManager.getDrawerTable());
        Logger.i(TAG, "isExecuteBubbletDisable. isBubbletExist " + isBubbletExist);
        // 不是多用户,和主用户下没有包这样的情况!
        if (!isBubbletExist && (UserUtils.isOwnerUser() || !LauncherUtilities.isExistCameraPackageForMainUser())) {
            executeBubbletDisable(LauncherSpecialConstants.cameraPacketActivity, 30);
        }
        // 第一个用户
        if (UserUtils.isOwnerUser()) {
            LauncherUtilities.setExistCameraPackage(isBubbletExist);
        }
        // The upgrade marker is set to 1 on every call, whatever the result.
        LauncherUtilities.setExecuteUpgradeRom14(1);
        return isBubbletExist;
    }
}
