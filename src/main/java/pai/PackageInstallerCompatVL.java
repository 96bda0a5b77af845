/*
 * Tracks package-install sessions reported by the platform PackageInstaller and reacts to those
 * created during device setup or restore. The constructor registers one SessionCallback on the
 * HeavyWorker handler, so every callback runs on that handler's thread. Each callback that reads a
 * session passes it through filterVerified, which keeps only sessions with an installer package
 * and an app package name, and caches per installer whether its ApplicationInfo resolved.
 * sessionPackages links onCreated, which records an id's package, to onFinished, which reads and
 * removes it. onCreated may hand a package to the ChangedManager data manager, and
 * onBadgingChanged refreshes grayscale icons of type-35 items on the launcher's main handler.
 */
package pai;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.launcher.changed.ChangedManager;
import app.collection.VersionedSparseArray;
import app.launcher.compat.LauncherAppsCompat2;
import icon.IconProcessUtil;
import app.iconcache.IconCache;
import log2.Logger;
import app.launcher.LauncherModel;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.SpProxy;
import app.launcher.util.HeavyWorker;
import app.workspace2.DefaultWorkspaceManager;

/**
 * <p>PackageInstaller implementation.</p>
 * <p>
 * 监听运营应用
 */
public class PackageInstallerCompatVL extends PackageInstallerCompat {

    /**
     * The context.
     */
    public final Context context;
    /**
     * The package installer.
     */
    public final PackageInstaller packageInstaller;
    /**
     * The session callback handler.
     */
    public final Handler callbackHandler;
    /**
     * The icon cache.
     */
    public final IconCache iconCache;
    /**
     * Maps sessionId -> packageName;
     */
    public final SparseArray<String> sessionPackages = new SparseArray<>();
    /**
     * Cache of whether an installer package is allowed.
     */
    public final HashMap<String, Boolean> installerAllowedCache = new HashMap<>();

    /**
     * The callback for receiving session updates.
     */
    public final PackageInstaller.SessionCallback sessionCallback =
            new PackageInstaller.SessionCallback() {
                // Runs for each new session and returns early unless every gate passes, in this
                // order: the session is verified, its package is not among PaiManager's pai app
                // infos, post layout support is on, the install reason is setup or restore,
                // SpProxy does not report the pai apps as loaded, and the item cache holds no
                // type-35 item for that package.
                @Override
                public void onCreated(final int sessionId) {
                    // Besides filtering, this call records sessionId to package in
                    // sessionPackages, which onFinished later needs to report a result; null means
                    // filterVerified rejected the session.
                    final PackageInstaller.SessionInfo sessionInfo = pushSessionDisplayToLauncher(sessionId);
                    Logger.debug("PackageInstallerCompatVL", "onCreated sessionId: " + sessionId + ", sessionInfo: " + sessionInfo);
                    if (sessionInfo == null) {//运营的应用安装会有sessionInfo
                        Logger.debug("PackageInstallerCompatVL", "sessionInfo is null! ");
                        return;
                    } else {
                        Logger.debug("PackageInstallerCompatVL", "onCreated session package:" + sessionInfo.getAppPackageName()
                                + ", getInstallReason:" + sessionInfo.getInstallReason());
                    }

                    Logger.debug("PackageInstallerCompatVL", "onCreated getPaiAppsLoaded: "
                            + PaiManager.getInstance().getPaiAppsLoaded());

                    // 如果是pai apk引起的session onCreated, 放行, 不进入该流程
                    List<AppInfo> mPaiAppInfos = PaiManager.getInstance().getPaiAppInfos();
                    // Matching is by exact package name against getPackageName3(); a hit means
                    // this session is left alone entirely.
                    for (AppInfo appInfo : mPaiAppInfos) {
                        // 匹配用户安装app包名
                        if (appInfo != null && appInfo.getPackageName3()
                                .equals(sessionInfo.getAppPackageName())) {
                            Logger.debug("PackageInstallerCompatVL", "not triggered by pai notification");
                            return;
                        }
                    }

                    // 不支持后置运营应用布局时不处理
                    if (!PaiManager.getInstance().isPostPaiLayoutSupport()) {
                        return;
                    }

                    // 只对设备设置/恢复时的安装插入运营应用
                    if (sessionInfo.getInstallReason() != PackageManager.INSTALL_REASON_DEVICE_SETUP
                            && sessionInfo.getInstallReason() != PackageManager.INSTALL_REASON_DEVICE_RESTORE
                            || "android.autoinstalls.config.vivo.devices".equals(sessionInfo.getAppPackageName())) {
                        // Because && binds tighter than ||, the session is skipped when its reason
                        // is neither device setup nor restore, or whenever its package equals the
                        // autoinstall config package in the condition, whatever its reason.
                        return;
                    }
                    boolean mPaiAppsLoadOnLowerVersion = SpProxy.isLoadPaiApps(false);
                    Logger.debug("PackageInstallerCompatVL", "paiAppsLoadOnLowerVersion:" + mPaiAppsLoadOnLowerVersion);
                    // Once SpProxy reports the pai apps as loaded, later sessions stop here.
                    if (mPaiAppsLoadOnLowerVersion) {
                        return;
                    }
                    // grant add pai apps once
                    SpProxy.setLoadPaiAppsFlag(2);
                    // 标记运营应用加载状态为2
                    PaiManager.getInstance().setPaiAppsLoaded(2);
                    // 判断原系统layout内是否有app存在运营应用, 存在则不加载到桌面
                    VersionedSparseArray<ItemInfo2> appInfos = LauncherModel.getInstance(context).getItemCache();
                    // Both load flags have already been set to 2 above, so they stay set even if
                    // this scan returns. The scan walks the model's item cache by index and stops
                    // at the first AppInfo of type 35 whose package matches the session.
                    for (int i = 0; i < appInfos.size(); i++) {
                        if (appInfos.valueAt(i) instanceof AppInfo) {
                            AppInfo appInfo = (AppInfo) appInfos.valueAt(i);
                            // Entries that are not usable AppInfos or have no package name are
                            // skipped, not treated as a match.
                            if (appInfo == null || appInfo.getPackageName3() == null) {
                                continue;
                            }
                            // 35: 运营应用类型
                            if (appInfo.getPackageName3().equals(sessionInfo.getAppPackageName())
                                    && appInfo.getType() == 35) {
                                Logger.error("PackageInstallerCompatVL", "pai app exist");
                                return;
                            }
                        }
                    }
                    DefaultWorkspaceManager folderModel = LauncherEnvironmentManager.getInstance().getFolderModel();
                    // loadPaiItemsFromVgc is called only while getPaiFavorites() is empty, so a
                    // non-empty list is reused for every later session.
                    if (folderModel.getPaiFavorites().size() <= 0) {//保证只请求一次
                        folderModel.loadPaiItemsFromVgc();
                    }

                    ChangedManager.getInstance(context)
                            .getChangedDataManager().addPaiPackage(sessionInfo.getAppPackageName());


                }

                // Reads and then removes the package recorded by pushSessionDisplayToLauncher; a
                // session never recorded yields null and dispatches nothing. Success maps to
                // status 0 and failure to 2, with progress 0.
                @Override
                public void onFinished(final int sessionId, final boolean success) {
                    final String packageName = sessionPackages.get(sessionId);
                    Logger.debug("PackageInstallerCompatVL", "session onFinished:" + packageName);
                    // Removing the entry here keeps sessionPackages from growing with finished
                    // sessions.
                    sessionPackages.remove(sessionId);
                    if (packageName != null) {
                        dispatchSessionEvent(SessionEvent.ofStatus(success ? 0 : 2, packageName));
                    }
                }

                // The float argument is not used; progress comes from re-reading the session, and
                // SessionEvent turns a progress of 0.42 into 42 with status 1.
                @Override
                public void onProgressChanged(final int sessionId, final float progress) {
                    final PackageInstaller.SessionInfo sessionInfo = filterVerified(packageInstaller.getSessionInfo(sessionId));
                    Logger.debug("PackageInstallerCompatVL", "onProgressChanged session:" + sessionInfo);
                    if (sessionInfo != null && sessionInfo.getAppPackageName() != null) {
                        dispatchSessionEvent(SessionEvent.fromSessionInfo(sessionInfo));
                    }
                }

                @Override
                public void onActiveChanged(final int sessionId, final boolean active) {
                    Logger.debug("PackageInstallerCompatVL", "onActiveChanged sessionId:" + sessionId + ", active:" + active);
                }

                // When a verified setup or restore session gains an icon, the icon goes into the
                // icon cache under its package, and the item refresh is posted to the launcher's
                // main handler because it changes item icons.
                @Override
                public void onBadgingChanged(int sessionId) {
                    Logger.debug("PackageInstallerCompatVL", "onBadgingChanged sessionId:" + sessionId);
                    // 获取session信息
                    final PackageInstaller.SessionInfo sessionInfo = filterVerified(packageInstaller.getSessionInfo(sessionId));
                    if (sessionInfo == null) {
                        Logger.warn("PackageInstallerCompatVL", "not found sessioninfo:" + sessionId);
                        return;
                    }
                    Logger.debug("PackageInstallerCompatVL", "onBadgingChanged session package:" + sessionInfo.getAppPackageName()
                            + ", getInstallReason:" + sessionInfo.getInstallReason() + ", getAppIcon():" + sessionInfo.getAppIcon());
                    // 处理设备设置/恢复时安装的运营应用
                    if (sessionInfo.getAppIcon() != null && (sessionInfo.getInstallReason() == PackageManager.INSTALL_REASON_DEVICE_SETUP
                            || sessionInfo.getInstallReason() == PackageManager.INSTALL_REASON_DEVICE_RESTORE)) {
                        // The cache entry is written before the launcher checks, so it is stored
                        // even when the refresh below is dropped.
                        iconCache.putIconToMemoryCache(sessionInfo.getAppPackageName(), sessionInfo.getAppIcon());
                        try {
                            if (Launcher.getInstance() == null || Launcher.getInstance().getHandler() == null) {
                                Logger.error("PackageInstallerCompatVL", "launcher is null or main handler is null");
                                return;
                            }
                            // The Runnable captures sessionInfo but reads the item cache when it
                            // runs, not when it is posted.
                            Launcher.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    VersionedSparseArray<ItemInfo2> mAppCacheItemInfoList = LauncherModel.getInstance(context).getItemCache();
                                    for (int i = 0; i < mAppCacheItemInfoList.size(); i++) {
                                        if (mAppCacheItemInfoList.valueAt(i) instanceof AppInfo) {
                                            AppInfo appInfo = (AppInfo) mAppCacheItemInfoList.valueAt(i);
                                            // 过滤包名不同的应用
                                            if (appInfo != null && sessionInfo.getAppPackageName()
                                                    .equals(appInfo.getPackageName3())) {
                                                // 桌面,文件夹都要更新
                                                if (appInfo.getType() == 35) { //更新灰度图标
                                                    // 更新其他ItemInfo2
                                                    appInfo.setIconFromBitmap(context,
                                                            sessionInfo.getAppPackageName(), iconCache);
                                                    // setIconFromBitmap above sets the info's icon from
                                                    // the cache entry just written, while the visible
                                                    // item icon gets the session icon converted to
                                                    // grayscale and passed through redrawDefaultIcon.
                                                    ItemIcon appItemIcon = appInfo.getItemIcon();
                                                    if (appItemIcon != null && sessionInfo.getAppIcon() != null) {
                                                        Bitmap itemGrayBm = BitmapUtils.toGrayBitmap(sessionInfo.getAppIcon());  //更新灰度图
                                                        appItemIcon.updateIcon(new CopyableBitmapDrawable(context.getResources(), IconProcessUtil.redrawDefaultIcon(context, new CopyableBitmapDrawable(context.getResources(), itemGrayBm))), null);
                                                    }
                                                    // 更新文件夹(特别是小图标需要刷新)
                                                    if (appInfo.getOrderIndex() >= 0) {
                                                        // A non-negative order index is used as a folder id;
                                                        // that folder's preview is refreshed so its small
                                                        // icons show the new image. Example: order index 7
                                                        // refreshes the FolderIcon of folder 7.
                                                        ItemInfo2 folderInfo = LauncherModel.getInstance(context).findFolderById(appInfo.getOrderIndex());
                                                        if (folderInfo != null && folderInfo.getItemIcon() instanceof FolderIcon) {
                                                            FolderIcon folderIcon = (FolderIcon) folderInfo.getItemIcon();
                                                            folderIcon.refreshPreview();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Only exceptions from the checks and the post are caught here;
                            // anything thrown inside the Runnable happens later on the main
                            // thread, outside this try.
                            Logger.errorWithThrowable("PackageInstallerCompatVL", "exception:", e);
                        }
                    }
                }

                /**
                 * Records the package name of a verified session and returns its info.
                 *
                 * @param sessionId The session id.
                 * @return The info with filtered.
                 */
                @Nullable
                public final PackageInstaller.SessionInfo pushSessionDisplayToLauncher(final int sessionId) {
                    final PackageInstaller.SessionInfo sessionInfo = filterVerified(packageInstaller.getSessionInfo(sessionId));
                    Logger.debug("PackageInstallerCompatVL", "pushSessionDisplayToLauncher session:" + sessionInfo);
                    if (sessionInfo != null && sessionInfo.getAppPackageName() != null) {
                        // Only verified sessions with a package are recorded, so onFinished
                        // dispatches only for those.
                        sessionPackages.put(sessionId, sessionInfo.getAppPackageName());
                        Logger.debug("PackageInstallerCompatVL", "put session: " + sessionId + ", pkg: " + sessionInfo.getAppPackageName());
                        return sessionInfo;
                    }
                    return null;
                }
            };

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public PackageInstallerCompatVL(@NonNull final Context context) {
        // The application context is kept because this object is stored as the static singleton in
        // PackageInstallerCompat.
        this.context = context.getApplicationContext();
        this.packageInstaller = context.getPackageManager().getPackageInstaller();
        iconCache = IconCache.getInstance();
        callbackHandler = HeavyWorker.getHandler();
        // Callbacks can arrive as soon as this call returns, delivered on the HeavyWorker handler.
        packageInstaller.registerSessionCallback(sessionCallback, callbackHandler);
        Logger.debug("PackageInstallerCompatVL", "register SessionCallback");
    }

    @Override
    public List<PackageInstaller.SessionInfo> getAllVerifiedSessions() {
        // The platform list is copied into an ArrayList so the iterator can remove rejected
        // sessions. Example: three sessions, one without an installer package, returns two.
        final List<PackageInstaller.SessionInfo> sessions =
                new ArrayList<>(packageInstaller.getAllSessions());
        final Iterator<PackageInstaller.SessionInfo> it = sessions.iterator();
        while (it.hasNext()) {
            final PackageInstaller.SessionInfo info = it.next();
            // 保证系统获取的session信息必须要有installerPackageName和appPackageName
            if (filterVerified(info) == null) {
                it.remove();
            }
            // The package is logged for every session, including one just removed.
            if (Logger.isLoggable) {
                Logger.debug("PackageInstallerCompatVL", "getAllVerifiedSessions session package:" + info.getAppPackageName());
            }
        }
        Logger.debug("PackageInstallerCompatVL", "getAllVerifiedSessions size:" + sessions.size());
        return sessions;
    }

    /**
     * 分发session事件, 这里目前是个空实现
     *
     * @param event The event.
     */
    public void dispatchSessionEvent(@NonNull final SessionEvent event) {
    }


    /**
     * 保证系统获取的session信息必须要有installerPackageName和appPackageName
     *
     * @param sessionInfo The info.
     * @return The info with filtered.
     */
    @Nullable
    public final PackageInstaller.SessionInfo filterVerified(
            @Nullable final PackageInstaller.SessionInfo sessionInfo) {
        // Null input, a null installer package or an empty app package name yield null before any
        // lookup.
        if (sessionInfo == null || sessionInfo.getInstallerPackageName() == null
                || TextUtils.isEmpty(sessionInfo.getAppPackageName())) {
            return null;
        }
        final String installerPackageName = sessionInfo.getInstallerPackageName();

        // Holding the map's lock across the check and the put means each installer package is
        // looked up at most once per instance.
        synchronized (installerAllowedCache) {
            if (!installerAllowedCache.containsKey(installerPackageName)) {  //没有缓存, 主动获取

                boolean installerAllowed = false;
                // An installer counts as allowed when getApplicationInfo2 returns non-null for the
                // current user.
                final ApplicationInfo installer = LauncherAppsCompat2.getInstance(context)
                        .getApplicationInfo2(installerPackageName, 1,
                                UserHandleCompat.getMyUser());
                if (installer != null) {
                    installerAllowed = true;
                }
                // While Logger.isLoggable is true every installer is cached as allowed, and no
                // code here removes entries, so a cached value holds for the life of the instance.
                installerAllowedCache.put(installerPackageName,
                        Logger.isLoggable || installerAllowed);
            }
        }
        // The key was inserted above if missing, so get does not return null here; a cached false
        // rejects the session.
        return installerAllowedCache.get(installerPackageName).booleanValue() ? sessionInfo : null;
    }
}
