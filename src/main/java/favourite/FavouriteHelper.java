/*
 * Decides whether the favourite feature and live folders apply, using environment flags, the
 * device model and product code, folder ids, and three runtime switches. These switches come from
 * settings, an installed app's version and a manager. All three methods are static and keep no
 * state, so each call re-reads the current values.
 */
package favourite;

import android.os.Build;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;

import device.DeviceUtils;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import log2.Logger;

import solnovex.SolnoVexManager;

public class FavouriteHelper {
    private static final String TAG = "Launcher.FavouriteHelper";

    /**
     * 是否支持收藏功能
     *
     * @return true 支持功能 false 不支持
     */
    public static boolean isSupportFavourite() {
        // Either environment flag alone turns the feature off before the model is looked at.
        if (LauncherEnvironmentManager.getInstance().isFavouriteDisabled()) {
            return false;
        }

        if (LauncherEnvironmentManager.getInstance().isFavouriteHidden()) {
            return false;
        }

        String model = DeviceUtils.getModel();
        // A null model counts as supported, since isNex is then false.
        boolean isNex = model != null && model.contains("NEX");
        Logger.debug(TAG, "supportFavourite is NEX:" + isNex);

        return !isNex;
    }

    /**
     * 是否是实时文件夹
     *
     * @return true 是文件夹 false 不是文件夹
     */
    public static boolean isSolnoVex(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return false;
        }

        // On this one product code with Android release "9", the folder id alone decides, so id 1
        // counts as live there even when titled as the shop folder.
        if ("PD1813C".equals(DeviceUtils.getProductCode()) && "9".equals(Build.VERSION.RELEASE)) {
            return folderInfo.getId() == 1L;
        }

        // On other devices, id 1 titled with the shop folder string is excluded, and any other
        // folder is live only if its id is in specialIds.
        if (folderInfo.getId() == 1L
                && LauncherApplication.getInstance().getResources().getString(R.string.folder_name_shop)
                .equals(folderInfo.getTitle())) {
            Logger.debug(TAG, "not real live folder, return false");
            return false;
        }

        return LauncherSpecialConstants.specialIds.contains(folderInfo.getId());
    }

    /**
     * 实时文件夹功能是否开放
     *
     * @return true 开放此功能 false 不开放
     */
    public static boolean isSolnoVexActive() {
        int appVersionCode = LauncherUtilities.getAppVersionCode(LauncherApplication.getInstance(), LauncherSpecialConstants.appStorePackage);
        boolean isActive = LauncherSettingsObserver.getInstance().isAppstoreActive();
        boolean serverSwitch = SolnoVexManager.getInstance().isEnabled();
        Logger.debug(TAG, "isSolnoVexActive appVersionCode:" + appVersionCode + ",isActive:" + isActive + ",serverSwitch:" + serverSwitch);
        // All three must hold; for example an app store version code of 3399 returns false even
        // with both switches on.
        return serverSwitch && appVersionCode >= 3400 && isActive;
    }
}
