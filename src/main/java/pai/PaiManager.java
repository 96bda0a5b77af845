/*
 * Holds process-wide state for pai apps and builds launcher items from their configuration. The
 * constructor reads two boolean switches from VgcSdkManager once; the session callback in
 * PackageInstallerCompatVL consults isPostPaiLayoutSupport and writes the loaded state through
 * setPaiAppsLoaded. createAppInfo turns an install session into a type-35 AppInfo placed like the
 * matching favorite from the folder model, and createItemInfo builds a FolderInfo from a
 * configured item, resolving "@string/" titles. Fields are plain and read or written without
 * locking.
 */
package pai;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.res.Resources;
import android.util.Pair;

import androidx.collection.LongSparseArray;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.vgc.VgcSdkManager;

import java.util.ArrayList;

import app.iconcache.IconCache;
import log2.Logger;
import app.launcher.LauncherModel;
import app.workspace2.ItemInfo2;

public final class PaiManager {

    /** Instance of this class. */
    public static PaiManager sInstance;
    public final ArrayList<ItemInfo2> paiConfigs = new ArrayList<>();
    /**
     * Starts at 0; the session callback writes 2 once its earlier checks pass.
     */
    public int paiAppsLoaded = 0;
    /** 运营应用信息加载完成标记 **/
    public boolean paiAppsReady = false;
    /**
     * 是否支持后置运营应用布局
     */
    public boolean isPostPaiLayoutSupport = false;

    /**
     * 后置布局是否位于新屏幕中
     */
    public boolean isPaiLayoutInNewScreen = false;
    public final ArrayList<Integer> pendingIds = new ArrayList<>();
    public ArrayList<AppInfo> paiAppInfos = new ArrayList<>();
    /**缓存pai 应用包信息**/
    public ArrayList<Long> paiIds = new ArrayList<>();
    public LongSparseArray<String> paiPackageNames = new LongSparseArray<>(); //id:包名
    public LongSparseArray<Long> paiIdMap = new LongSparseArray<>();   //原id:现id
    public LongSparseArray<String> paiTitles = new LongSparseArray<>();//id:title
    public IconCache iconCache;

    /**
     * Both switches fall back to false when no value exists for the key, and are read only here,
     * so a later change is not seen by this instance.
     */
    public PaiManager() {
        iconCache = IconCache.getInstance();
        isPostPaiLayoutSupport = VgcSdkManager.getInstance().getBool(
                "launcher_post_pai_layout_support", false);
        isPaiLayoutInNewScreen = VgcSdkManager.getInstance().getBool(
                "launcher_pai_layout_new_screen", false);
        Logger.debug("PaiManager", "mIsPostPaiLayoutSupport:" + isPostPaiLayoutSupport + ", mIsPaiLayoutInNewScreen:" + isPaiLayoutInNewScreen);
    }


    /**
     * Returns an instance of this model.
     *
     * @return the instance of this class
     */
    public static PaiManager getInstance() {
        // Creation happens under the class lock with a second null check, so concurrent first
        // calls build one instance.
        if (sInstance == null) {
            synchronized (PaiManager.class) {
                if (sInstance == null) {
                    sInstance = new PaiManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 根据apk包包名创建对应的AppInfo数据
     *
     * @param sessionInfo  session包信息
     * @return AppInfo对象
     */
    public AppInfo createAppInfo(PackageInstaller.SessionInfo sessionInfo) {
        // A null session gives a null AppInfo before the model is touched.
        if (sessionInfo == null) {
            Logger.debug("PaiManager", "getAppInfo, return null..");
            return null;
        }

        // No info is created when the model already holds an app of this package.
        if (LauncherModel.getInstance(LauncherApplication.getInstance()).hasAppByPackage(sessionInfo.getAppPackageName())) {
            return null;
        }

        // An empty favorites list means the loop never runs and null is returned.
        final ArrayList<ItemInfo2> paiFavoriteProvider = LauncherEnvironmentManager.getInstance().getFolderModel()
                .getPaiFavorites();
        AppInfo appInfo = new AppInfo(false, false);
        Logger.debug("PaiManager", "getAppInfo, paiFavoriteProvider size:" + paiFavoriteProvider.size()+", "+paiFavoriteProvider);

        // Only the first favorite whose package equals the session's package and whose type label
        // is "favorite" is used; entries with the same package but another label are skipped.
        for (ItemInfo2 itemInfo : paiFavoriteProvider) {
            // 配置信息是否与安装包信息一致
            // 图标和title使用安装包信息
            if (sessionInfo.getAppPackageName() != null && sessionInfo.getAppPackageName().equals(itemInfo.getPackageName())
                    && "favorite".equals(itemInfo.getTypeLabel())) {
                // The launch intent targets the favorite's package and class, not anything taken
                // from the session.
                Intent intent = new Intent(Intent.ACTION_MAIN, null)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(new ComponentName(itemInfo.getPackageName(), itemInfo.getClassName()))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                appInfo.getAttribute().setIntent(intent);
                // The favorite's container, screen, cell and span are copied field by field.
                appInfo.setContainer(itemInfo.getContainer());
                appInfo.setScreenId(itemInfo.getScreen());
                // 在mItemInfo中x, y对应appinfo中cellX,cellY
                appInfo.setCellX(itemInfo.getX());
                appInfo.setCellY(itemInfo.getY());
                appInfo.setSpanX(itemInfo.getSpanX());
                appInfo.setSpanY(itemInfo.getSpanY());
                // 35: 运营应用类型
                appInfo.setItemType(35);
                appInfo.getAttribute().setTitle(sessionInfo.getAppLabel());
                // The session icon is put into the icon cache before setIconFromBitmap, which is
                // given the same package and cache; a null icon is still put and only logged
                // afterwards.
                iconCache.putIconToMemoryCache(sessionInfo.getAppPackageName(), sessionInfo.getAppIcon());
                appInfo.setIconFromBitmap(LauncherApplication.getInstance(),
                        sessionInfo.getAppPackageName(), iconCache);
                if (sessionInfo.getAppIcon() == null) {
                    Logger.errorWithCallers("PaiManager", sessionInfo.getAppPackageName() + " 's sessionInfo get icon failed!");
                }
                return appInfo;
            }
        }
        Logger.debug("PaiManager", "return null..");
        return null;
    }

    /**
     * 运营应用加载的状态
     */
    public int getPaiAppsLoaded() {
        Logger.debug("PaiManager", "getPaiAppsLoaded:" + paiAppsLoaded);
        return paiAppsLoaded;
    }

    /**
     * 获取运营应用信息
     *
     * @return 返回运营应用信息
     */
    public ArrayList<AppInfo> getPaiAppInfos() {
        return paiAppInfos;
    }

    /**
     * 根据itemInfo,创建对应的folderInfo数据
     * @param itemInfo 配置组表信息
     * @return folderInfo对象
     */
    public FolderInfo createItemInfo(ItemInfo2 itemInfo) {
        FolderInfo folderInfo = new FolderInfo();

        //查看系统中包含PLAY_AUTO_INSTALL广播接收者的包信息
        Pair<String, Resources> customizationApkInfo = PaiUtils.findSystemReceiverResources(
                "android.autoinstalls.config.action.PLAY_AUTO_INSTALL",
                LauncherApplication.getInstance().getPackageManager());
        // The receiver lookup runs on every call, even when the title needs no resolving.
        Logger.debug("PaiManager", "customizationApkInfo:" + customizationApkInfo);

        if (itemInfo != null) {
            //判断itemInfo是否是使用本地资源
            String title = itemInfo.getTitle();
            CharSequence titleStr = LauncherApplication.getInstance().getResources().getString(
                    R.string.default_folder_name);
            // Example: "@string/pai_book" gives name "pai_book", since substring(8) drops the
            // eight-character prefix.
            if (null != title && title.startsWith("@string/")) {//本地资源
                String name = itemInfo.getTitle().substring(8);
                //如果有运营配置应用，则取其本地化内容，失败时取launcher自带本地化内容进行展示。
                if (null != customizationApkInfo) {
                    // getIdentifier returns 0 for an unknown name and getString(0) throws
                    // NotFoundException, which falls through to the launcher's own resources; if
                    // that fails too, titleStr keeps the default folder name. With no config app
                    // found at all, the default folder name is used without trying the launcher's
                    // resources.
                    try {
                        int identifier = customizationApkInfo.second.getIdentifier(name, "string",
                                customizationApkInfo.first);
                        title = customizationApkInfo.second.getString(identifier);
                        Logger.debug("PaiManager", "find folder name in pai config app:" + title);
                        titleStr = title;
                    } catch (Resources.NotFoundException ex) {
                        try {
                            int identifier = LauncherApplication.getInstance().getResources().getIdentifier(
                                    name, "string",
                                    LauncherApplication.getInstance().getPackageName());
                            titleStr = LauncherApplication.getInstance().getResources().getString(identifier);
                            Logger.debug("PaiManager", "titleStr:" + titleStr);
                        } catch (Resources.NotFoundException exception) {
                            Logger.debug("PaiManager", exception.toString());
                        }
                    }
                }
                // Any "@string/" title ends as a resolved string or the default folder name; other
                // titles, including null, pass unchanged.
                title = (String) titleStr;
            }

            // 从folder表中获取
            folderInfo.initId(itemInfo.getFolderId());
            folderInfo.setItemType(itemInfo.getItemType());
            folderInfo.setTitle2(title);
            folderInfo.setContainer(itemInfo.getContainer());
            folderInfo.setScreenId(itemInfo.getScreen());
            // 在mItemInfo中x, y对应appinfo中cellX,cellY
            folderInfo.setCellX(itemInfo.getX());
            folderInfo.setCellY(itemInfo.getY());
            folderInfo.setSpanX(itemInfo.getSpanX());
            folderInfo.setSpanY(itemInfo.getSpanY());
            folderInfo.setItemType(itemInfo.getItemType());

            return folderInfo;
        }
        // A null item yields a null FolderInfo.
        return null;
    }

    public boolean isPaiLayoutInNewScreen() {
        return isPaiLayoutInNewScreen;
    }

    public boolean isPostPaiLayoutSupport() {
        return isPostPaiLayoutSupport;
    }

    public void setPaiAppsLoaded(int value) {
        Logger.debug("PaiManager", "setPaiAppsLoaded:" + value);
        paiAppsLoaded = value;
    }
}
