/*
 * Manages a downloadable widget package that stands in for the launcher's built-in match widget.
 * It decides from network state, stored switch and uninstall flags, and user confirmation whether
 * to fetch the package through WidgetDownloadManager. It then installs the APK through a
 * PackageInstaller session and reports download events to registered WidgetDownloadListener
 * objects. When a host app is removed or its version is too low, it removes the matching workspace
 * widget items and silently uninstalls the widget package. The single instance is both the
 * BroadcastReceiver for the install and uninstall result broadcasts and the network listener whose
 * onChange feeds the fields that the download paths read.
 */
package com.evmerel.launcher2.servicewidget;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.DataProvider;
import com.evmerel.launcher2.data.collection.ItemCollection;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherWidgetItem;
import com.evmerel.launcher2.data.task.TaskScheduler;
import com.evmerel.launcher2.data.task.item.ContainerType;
import com.evmerel.launcher2.data.task.item.DeleteTask;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import com.evmerel.launcher2.hideapps.HideAppsManager;
import com.evmerel.launcher2.util.WidgetInfoHelper;
import com.evmerel.launcher2.util.PreferenceHelper;
import com.evmerel.launcher2.util.CommonUtils;
import log2.Logger;
import com.evmerel.launcher2.util.async.AsyncExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 服务卡片下载后的静默安装与卸载管理类
 */
public class WidgetPackageManager extends BroadcastReceiver implements NetworkStateListener.NetworkChangeListener {


    /**
     * Callbacks fired from downloadSinaWidget and its download callback. The type argument echoes
     * the trigger value the caller passed in, except for cancel and off events, which pass fixed
     * values 0 and 2.
     */
    public interface WidgetDownloadListener {

        /**
         * 下载成功回调
         *
         * @param type 当前安装触发源
         */
        void onDownloadSuccess(final int type);

        /**
         * 下载进度回调
         *
         * @param type 当前安装触发源
         */
        void onDownloadProgress(final int type);

        /**
         * 下载停止回调（失败、取消或关闭）
         *
         * @param type 当前安装触发源
         */
        void onDownloadStopped(final int type);
    }

    private static final String TAG = "servicewidget.WidgetPackageManager";

    // 桌面自带的小部件组件
    public static final ComponentName LAUNCHER_WIDGET_PROVIDER = new ComponentName("com.evmerel.launcher2",
            "com.evmerel.launcher2.ui.widget.provider.MatchWidgetProvider");

    /**
     * 新浪小部件信息
     */
    public static final ComponentName SINA_WIDGET_PROVIDER = new ComponentName("com.sina.news.vivo.widget",
            "com.sina.news.vivo.widget.modules.appwidget.receiver.MatchWidgetProvider");

    /**
     * 静默安装,开始安装广播action
     */
    private static final String INSTALL_SILENT_ACTION = "com.vivo.widget.install";

    /**
     * 静默卸载,开始卸载广播action
     */
    private static final String UNINSTALL_SILENT_ACTION = "com.vivo.widget.uninstall";

    // 非法状态
    private int uninstallStatus = -1;

    // 非法状态
    private int widgetStatus = -1;

    // 普通APP寄生宿主对应的包名
    private HashMap<String, String> hostToWidgetPackage = new HashMap<>();
    // 通过注册监听来保存下载进度的回调
    private List<WidgetDownloadListener> downloadListeners = new ArrayList<>();

    // 网络状态
    private NetworkStateListener.NetworkState networkState = NetworkStateListener.NetworkState.NETWORK_NONE;
    // 网络是否可用
    private boolean networkAvailable = false;

    /**
     * Application context taken when the instance is built; it is used for preferences, package
     * checks, pending intents and toasts, while the dialogs are built on the Launcher or on the
     * context the caller supplies.
     */
    private Context context = LauncherApplication.getAppContext();

    // 单例对象
    private static volatile WidgetPackageManager sInstance;

    /**
     * 单例方法,供外部使用
     *
     * @return 返回该类对象
     */
    public static WidgetPackageManager getInstance() {
        // Double-checked locking: the volatile field makes the instance created inside the
        // synchronized block visible, fully built, to other threads that read it without the lock.
        if (sInstance == null) {
            synchronized (WidgetPackageManager.class) {
                if (sInstance == null) {
                    sInstance = new WidgetPackageManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Holds a single host-to-widget mapping; keys are host packages and values are widget
     * packages, and isWidgetPackageName, checkWidgetPackage and removeWidgetByHostApp all iterate
     * this map.
     */
    private WidgetPackageManager() {
        hostToWidgetPackage.clear();
        // 新浪和对应小部件包名的映射
        hostToWidgetPackage.put("com.sina.news", "com.sina.news.vivo.widget");
    }

    /**
     * Must run before any silent install or uninstall is started, because the results come back
     * only as broadcasts to this receiver.
     */
    public void init() {
        Logger.debug(TAG, "init");
        registerInstallReceivers(context);
    }

    /**
     * 清空监听并取消注册广播
     */
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        // Listeners are dropped before unregistering, and unregisterInstallReceivers nulls
        // sInstance, so the next getInstance builds a fresh object with no listeners and no
        // network availability until onChange is called again.
        downloadListeners.clear();
        unregisterInstallReceivers(context);
    }

    /**
     * 是否是小部件包名
     *
     * @param pkgName 需要判定的包名
     * @return 是小部件包名时返回true
     */
    public boolean isWidgetPackageName(String pkgName) {
        // Only map values are compared, so the mapped widget package returns true while the host
        // key itself returns false; a null pkgName throws here unless the map is empty.
        for (Map.Entry<String, String> entry : hostToWidgetPackage.entrySet()) {
            if (pkgName.equals(entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取桌面小部件的组件
     *
     * @return ComponentName widget的组件
     */
    public ComponentName getMatchWidgetComponent() {
        return LAUNCHER_WIDGET_PROVIDER;
    }

    /**
     * 桌面小部件对应的新浪小部件组件，其他组件返回null
     */
    public ComponentName getReplacementComponent(ComponentName provider) {
        // ComponentName.equals compares both package and class, so only the exact built-in
        // provider maps to SINA_WIDGET_PROVIDER and every other provider gets null.
        if (LAUNCHER_WIDGET_PROVIDER.equals(provider)) {
            return SINA_WIDGET_PROVIDER;
        }
        return null;
    }

    /**
     * 新浪小部件已安装时，用其信息替换桌面小部件
     */
    public LauncherWidgetItem checkWidgetInstalledAndReplace(LauncherWidgetItem item) {
        // Replacement needs both conditions: the item is the built-in provider, and the widget
        // package is installed; if the provider info lookup returns null, the original item is
        // still returned unchanged.
        if (item != null && LAUNCHER_WIDGET_PROVIDER.equals(item.getComponent())
                && CommonUtils.isPackageInstalled(context, SINA_WIDGET_PROVIDER.getPackageName())) {
            Logger.debug(TAG, "checkWidgetInstalledAndReplace, widget installed, so replace");
            AppWidgetProviderInfo info = WidgetInfoHelper.getProviderInfo(SINA_WIDGET_PROVIDER);
            if (info != null) {
                // The new item keeps the user of the original item, so the replacement stays under
                // the same profile.
                return new LauncherWidgetItem(info, item.getUser());
            }
        }
        return item;
    }

    /**
     * 检查寄生应用版本，版本过低时卸载对应的小部件
     *
     * @param caller 调用者
     */
    public void checkWidgetPackage(String caller) {
        Logger.debug(TAG, "checkWidgetPackage caller:" + caller);
        for (Map.Entry<String, String> entry : hostToWidgetPackage.entrySet()) {
            // The hidden-apps key is the host package followed by "30"; a hidden host is skipped
            // entirely, so its widget package is never uninstalled by this check.
            if (HideAppsManager.getInstance().getHiddenApps().containsKey(entry.getKey() + "30")) {
                Logger.debug(TAG, "sina news has been hided!");
            } else if (CommonUtils.getVersionCode(context, entry.getKey()) < 830) {
                uninstallPackageSilent(entry.getValue());
            }
        }
    }

    /**
     * 删除挂靠应用的时候，同时删除对应的小部件信息（widgetitem）
     *
     * @param packageName 删除此包名对应的挂靠的小部件
     */
    public void removeWidgetByHostApp(String packageName) {
        Logger.debug(TAG, "removeWidgetByHostApp " + packageName);
        // When the removed package is the widget package itself, status 1 is stored; automatic
        // downloads (haveConfirm false) then stop in downloadSinaWidget, while a user-confirmed
        // download still ignores the flag.
        if (hostToWidgetPackage.containsValue(packageName)) {
            saveUninstallStatus(packageName, 1);
        }
        // 删除寄生应用对应的小部件
        if (hostToWidgetPackage.containsKey(packageName)) {
            final String widgetPkg = hostToWidgetPackage.get(packageName);
            if (!TextUtils.isEmpty(widgetPkg)) {
                // Workspace items are queued for deletion on the calling thread before the
                // uninstall is posted, so widget views are removed before their provider package
                // disappears.
                deleteWidgetsOfPackage(widgetPkg);
                AsyncExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The hidden check runs on the AsyncExecutor thread when the task
                        // executes, not when it is posted.
                        if (HideAppsManager.getInstance().getHiddenApps().containsKey(packageName + "30")) {
                            Logger.debug(TAG, packageName + "is in hideAppsList!");
                        } else {
                            // 挂靠应用卸载了，删除对应的小部件
                            uninstallPackageSilent(widgetPkg);
                        }
                    }
                });
            }
        }
    }

    /**
     * 删除制定包名小部件的widgetItem
     *
     * @param apkPkgName 寄生应用包名
     */
    public void deleteWidgetsOfPackage(String apkPkgName) {
        // An empty package name would match nothing useful, so the method returns before scanning.
        if (TextUtils.isEmpty(apkPkgName)) {
            Logger.debug(TAG, "apkPkgName is empty!");
            return;
        }
        // The widget collection comes from a DataProvider obtained with the Launcher, so nothing
        // is deleted while no Launcher exists.
        if (Launcher.getLauncher() == null) {
            Logger.debug(TAG, "Launcher is null!");
            return;
        }
        ItemCollection<LauncherWidgetItem> launcherWidgetItems =
                DataProvider.getInstance(Launcher.getLauncher()).getWidgetItems();
        ArrayList<ItemInfo2> widgetItems = new ArrayList<>();
        LauncherWidgetItem widgetItem;
        // 寻找缓存中已经存在的对应包名的小部件信息
        for (int i = 0; i < launcherWidgetItems.size(); i++) {
            widgetItem = launcherWidgetItems.get(i);
            // Any item using the built-in launcher provider is also collected, whatever apkPkgName
            // is, so each call removes every match widget along with items of the given package.
            if (apkPkgName.equals(widgetItem.getPackageName())
                    || LAUNCHER_WIDGET_PROVIDER.equals(widgetItem.getComponent())) {
                widgetItems.add(widgetItem);
            }
        }
        // 删除对应包名的小部件信息
        int size = widgetItems.size();
        Logger.debug(TAG, "deleteWidgetBeforeUninstallApk delete count " + size);
        if (size > 0) {
            // All matched items go into one DeleteTask without animation; the task is only
            // submitted here and runs later through TaskScheduler.
            DeleteTask task = new DeleteTask(23, ContainerType.Kind.WORKSPACE);
            task.setItems(widgetItems);
            task.setAnimate(false);
            task.setCaller("deleteWidgetBeforeUninstallApk");
            TaskScheduler.getInstance().submit(task);
        }
    }

    /**
     * 网络可用、为wifi且允许自动下载时，自动下载新浪小部件
     */
    public void downloadSinaWidgetOnWifi(final int type) {
        // networkAvailable starts false and only onChange sets it, so nothing downloads before the
        // first network callback.
        if (!networkAvailable) {
            return;
        }

        // wifi环境且允许自动下载
        if (networkState == NetworkStateListener.NetworkState.NETWORK_WIFI
                && LauncherEnvironmentManager.getInstance().isWidgetAutoDownloadEnabled()) {
            Logger.debug(TAG, "pluginDownloadSina");
            // Passes haveConfirm false, so a stored user-uninstall flag of 1 blocks this automatic
            // download.
            downloadSinaWidget(false, type);
        }
    }

    /**
     * 根据网络状况处理安装流程
     */
    public void checkNetStateForInstall(Context context, ComponentName provider, final int type) {
        // Only the built-in launcher provider is handled; null inputs or any other provider are
        // logged and ignored.
        if (context == null || null == provider || !LAUNCHER_WIDGET_PROVIDER.equals(provider)) {
            Logger.debug(TAG, "checkNetStateForInstall not in whitelist, " + provider);
            return;
        }

        Logger.debug(TAG, "checkNetStateForInstall " + provider);
        // 小部件开关关闭不提示安装
        if (getInstance().getWidgetStatus(SINA_WIDGET_PROVIDER.getPackageName())
                == WidgetDownloadManager.STATUS_OFF) {
            showOffDialog();
            return;
        }
        // Branches on the cached network fields: no network shows a toast, mobile asks for
        // confirmation first, and wifi downloads at once with haveConfirm true; any other state
        // does nothing.
        if (!networkAvailable) {
            Logger.debug(TAG, "checkNetStateForInstall, network unavailable");
            Toast.makeText(this.context, R.string.no_internet_connect,
                    Toast.LENGTH_SHORT).show();
        } else if (networkState == NetworkStateListener.NetworkState.NETWORK_MOBILE) {
            Logger.debug(TAG, "checkNetStateForInstall, mobile available");
            showMobileNetWarnDialog(context, type);
        } else if (networkState == NetworkStateListener.NetworkState.NETWORK_WIFI) {
            Logger.debug(TAG, "checkNetStateForInstall, wifi available");
            downloadSinaWidget(true, type);
        }
    }

    /**
     * Thin wrapper that pulls the component from the item and applies the same checks as
     * checkNetStateForInstall.
     */
    public void checkNetStateForInstallInfo(Context context, LauncherWidgetItem info, final int type) {
        if (info == null) {
            Logger.error(TAG, "checkNetStateForInstall info is null!");
            return;
        }
        final ComponentName provider = info.getComponent();
        checkNetStateForInstall(context, provider, type);
    }

    @Override
    public void onChange(NetworkStateListener.NetworkState networkState, boolean available) {
        Logger.debug(TAG, "onChange state = " + networkState.name() + ", available = " + available);
        // The only writer of networkAvailable and networkState, which the download and install
        // paths read later.
        networkAvailable = available;
        this.networkState = networkState;
    }

    /**
     * 允许外部注册下载进度的监听
     */
    public void addDownloadListener(WidgetDownloadListener listener) {
        // Plain list with no duplicate check, so a listener added twice is called twice per event;
        // the download callbacks iterate this same list.
        downloadListeners.add(listener);
    }

    /**
     * 移除下载进度的监听
     */
    public void removeDownloadListener(WidgetDownloadListener listener) {
        downloadListeners.remove(listener);
    }

    /**
     * 获取卸载状态
     *
     * @return 卸载状态，未保存时为0
     */
    public int getUninstallStatus(String packageName) {
        // Once saveUninstallStatus has run, the cached field is returned without reading
        // preferences. Before that, the value comes from the key packageName + "_uninstall" and
        // defaults to 0.
        int status = uninstallStatus;
        if (status == -1) {
            status = PreferenceHelper.getPreferences(context).getInt(packageName + "_uninstall", 0);
        }
        return status;
    }

    /**
     * 服务卡片-目前是指系统级服务卡片：如新浪出的服务卡片等
     *
     * @return 该服务卡片的开关状态
     */
    public int getWidgetStatus(String packageName) {
        // Same caching as getUninstallStatus: the field set by saveWidgetStatus wins; otherwise
        // the key packageName + "_status" is read, defaulting to
        // WidgetDownloadManager.STATUS_DEFAULT.
        int status = widgetStatus;
        if (status == -1) {
            status = PreferenceHelper.getPreferences(context).getInt(packageName + "_status",
                    WidgetDownloadManager.STATUS_DEFAULT);
        }
        return status;
    }

    /**
     * 安装过程卸载包和安装包的状态变化回调
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Receives the results of committed install sessions and uninstall requests; the method
        // only logs and changes no state.
        if (intent == null) {
            Logger.error(TAG, "intent == null,return!");
            return;
        }

        final String action = intent.getAction();
        if (action == null) {
            Logger.error(TAG, "action null");
            return;
        }

        Logger.debug(TAG, "action " + action);

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Logger.error(TAG, "bundle null");
            return;
        }

        // Logs every extra key so the installer's result extras can be inspected.
        Set<String> set = bundle.keySet();
        for (String key : set) {
            Logger.debug(TAG, "item = " + key);

        }

        int sessionId = -1;
        // The session id is read only for the install action, so uninstall results log -1.
        if (action.equals(INSTALL_SILENT_ACTION)) {
            sessionId = bundle.getInt(PackageInstaller.EXTRA_SESSION_ID);
        }

        Logger.debug(TAG, "status:" + bundle.getInt(PackageInstaller.EXTRA_STATUS)
                + ",sessionID:" + sessionId
                + ",pacakageName:" + bundle.getString(PackageInstaller.EXTRA_PACKAGE_NAME)
                + ",statusMessage:" + bundle.getString(PackageInstaller.EXTRA_STATUS_MESSAGE));
    }

    /**
     * 注册广播
     */
    private void registerInstallReceivers(Context context) {
        // Registers sInstance rather than this, creating it if it was nulled, so the receiver
        // object is always the one getInstance returns.
        if (sInstance == null) {
            sInstance = new WidgetPackageManager();
        }
        try {
            // The same receiver is registered twice, once per action, each with its own filter; an
            // exception from either is logged and registration stops there.
            IntentFilter filter = new IntentFilter();
            filter.addAction(INSTALL_SILENT_ACTION);
            context.registerReceiver(sInstance, filter);

            filter = new IntentFilter();
            filter.addAction(UNINSTALL_SILENT_ACTION);
            context.registerReceiver(sInstance, filter);
        } catch (Exception e) {
            Logger.error(TAG, "registerReceiver e : " + e);
        }
        Logger.debug(TAG, "registerReceiver");
    }

    /**
     * 取消注册广播
     */
    private void unregisterInstallReceivers(Context context) {
        // 先前没注册,直接返回
        if (sInstance == null) {
            // Nothing registered since the last unregister, so there is nothing to remove.
            return;
        }

        try {
            // One unregister call removes every filter registered for this receiver; the
            // IllegalArgumentException thrown when it was not registered is caught and only logged
            // in debug builds.
            context.unregisterReceiver(sInstance);
        } catch (IllegalArgumentException e) {
            if (Logger.DEBUG) {
                Logger.error(TAG, "unRegisterReceiver ", e);
            }
        }

        Logger.debug(TAG, "unRegisterReceiver");
        sInstance = null;
    }

    /**
     * 创建安装会话，失败时返回-1
     */
    private int createSession(PackageInstaller installer, PackageInstaller.SessionParams params) {
        // -1 is the failure sentinel that installDownloadedApk checks before copying.
        int sessionId = -1;
        try {
            sessionId = installer.createSession(params);
        } catch (IOException e) {
            Logger.debug(TAG, "createSession:" + e.getMessage());
        }
        Logger.debug(TAG, "sessionId:" + sessionId);
        return sessionId;
    }

    /**
     * 把安装文件写入安装会话
     */
    private boolean copyInstallFile(PackageInstaller installer, int sessionId, String filePath) {
        // Streams the APK into the session; the method returns true only after every byte is
        // written and synced.
        OutputStream out = null;
        InputStream in = null;
        PackageInstaller.Session session = null;
        boolean success = false;
        try {
            File file = new File(filePath);
            //打开Session
            session = installer.openSession(sessionId);
            //把需要安装的文件流写入Session
            out = session.openWrite("base.apk", 0, file.length());
            in = new FileInputStream(file);
            int c;
            // Copies in 64 KiB chunks until read returns -1; c holds the byte count of each chunk,
            // so a short final chunk is written exactly.
            byte[] buffer = new byte[65536];
            while ((c = in.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }
            // fsync makes the written bytes durable in the session before close; success is set
            // only after it returns.
            session.fsync(out);
            success = true;
        } catch (IOException e) {
            Logger.debug(TAG, "copyInstallFile:" + e.getMessage());
        } finally {
            // Streams and session are closed whether or not the copy succeeded; a close error is
            // only logged and does not change the result.
            try {
                if (out != null) out.close();
                if (in != null) in.close();
                if (session != null) session.close();
            } catch (IOException e) {
                Logger.debug(TAG, "close:" + e.getMessage());
            }
        }
        Logger.debug(TAG, "copyInstallFile success:" + success);
        return success;
    }

    /**
     * 提交安装请求
     */
    private void commitInstallSession(PackageInstaller installer, int sessionId) {
        try {
            // Reopens the session by id; the result is delivered by broadcast with
            // INSTALL_SILENT_ACTION to this package, which reaches onReceive.
            PackageInstaller.Session session = installer.openSession(sessionId);
            Intent intent = new Intent(INSTALL_SILENT_ACTION).setPackage("com.evmerel.launcher2");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every install
            // and refreshes its extras each time.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            session.commit(pendingIntent.getIntentSender());

            Logger.debug(TAG, "installPackageSilent");
        } catch (IOException e) {
            Logger.info(TAG, "installPackageInternal:" + e.getMessage());
        }
    }

    /**
     * 静默卸载
     */
    public void uninstallPackageSilent(String uninstallPkgName) {
        // Absent packages are skipped, so no uninstall request or result broadcast is produced.
        boolean pkgExist = CommonUtils.isPackageInstalled(context, uninstallPkgName);
        if (!pkgExist) {
            Logger.error(TAG, uninstallPkgName + "is not exist!");
            return;
        }
        // setPackage limits the result broadcast to this launcher package, where the registered
        // receiver handles UNINSTALL_SILENT_ACTION.
        final Intent intent = new Intent(WidgetPackageManager.UNINSTALL_SILENT_ACTION)
                .setPackage("com.evmerel.launcher2");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PackageInstaller mPackageInstaller = context.getPackageManager().getPackageInstaller();
        // The call is asynchronous; the outcome arrives later through the intent sender, not as a
        // return value.
        mPackageInstaller.uninstall(uninstallPkgName, pendingIntent.getIntentSender());
        Logger.debug(TAG, "uninstallPackageSilent:" + uninstallPkgName);
    }

    /**
     * 下载服务卡片, 实际核心实现
     *
     * @param haveConfirm 是否已由用户确认下载
     */
    public void downloadSinaWidget(boolean haveConfirm, final int type) {
        // The guards run in order: device support, already installed, user uninstall flag (skipped
        // when haveConfirm is true), switch off, then an active download. Any failed guard returns
        // without notifying listeners.
        if (!CommonUtils.isSinaWidgetSupported()) {
            Logger.debug(TAG, "not support sina widget!");
            return;
        }
        boolean exist = CommonUtils.isPackageInstalled(context, SINA_WIDGET_PROVIDER.getPackageName());
        if (exist) {
            Logger.debug(TAG, "Sina widget is exist!");
            return;
        }
        // 已被用户卸载
        if (!haveConfirm && getUninstallStatus(SINA_WIDGET_PROVIDER.getPackageName()) == 1) {
            Logger.debug(TAG, "Sina widget is uninstalled by user!");
            return;
        }

        if (getInstance().getWidgetStatus(SINA_WIDGET_PROVIDER.getPackageName()) == WidgetDownloadManager.STATUS_OFF) {
            Logger.debug(TAG, "Sina widget is off!");
            return;
        }

        // 正在下载中则不重复下载
        if (WidgetDownloadManager.getInstance().getDownloadTasks().get(SINA_WIDGET_PROVIDER.getPackageName()) != null) {
            Logger.debug(TAG, "It is downloading!");
            return;
        }

        // Listeners hear a progress event before the download is requested, so the UI can show a
        // pending state at once.
        for (WidgetDownloadListener listener : downloadListeners) {
            listener.onDownloadProgress(type);
        }

        // The target directory and file name must join to the exact path that onDownloadSuccess
        // hands to installDownloadedApk.
        WidgetDownloadManager.getInstance().download("https://downloads.example/dl/widget?from=com.evmerel.launcher2",
                "/data/bbkcore/download/widget/widgets1.0/",
                "widget.apk", new WidgetDownloadCallback<String>() {

                    @Override
                    public void onDownloadSuccess() {
                        Logger.verbose(TAG, "onDownloadSuccess");
                        // Installation starts before listeners are told of success; only session
                        // creation runs here, and the file copy and commit run later on
                        // AsyncExecutor.
                        installDownloadedApk("/data/bbkcore/download/widget/widgets1.0/widget.apk");
                        //notify
                        for (WidgetDownloadListener listener : downloadListeners) {
                            listener.onDownloadSuccess(type);
                        }
                    }

                    @Override
                    public void onDownloadProgress(int progress) {
                        Logger.verbose(TAG, "onDownProgress:" + progress);
                        //notify
                        for (WidgetDownloadListener listener : downloadListeners) {
                            listener.onDownloadProgress(type);
                        }
                    }

                    @Override
                    public void onDownloadFailed() {
                        Logger.verbose(TAG, "onDownloadFailed");
                        //notify
                        for (WidgetDownloadListener listener : downloadListeners) {
                            listener.onDownloadStopped(type);
                        }
                    }

                    @Override
                    public void onDownloadStart() {
                        Logger.verbose(TAG, "onDownloadStart");
                        //notify
                        for (WidgetDownloadListener listener : downloadListeners) {
                            listener.onDownloadProgress(type);
                        }
                    }

                    @Override
                    public void onCanceled() {
                        Logger.verbose(TAG, "onCanceled");
                        //notify
                        for (WidgetDownloadListener listener : downloadListeners) {
                            // Cancel reports the fixed value 0 instead of the caller's type.
                            listener.onDownloadStopped(0);
                        }
                    }

                    @Override
                    public void onDownloadOff() {
                        Logger.verbose(TAG, "onDownloadOff");
                        //notify
                        for (WidgetDownloadListener listener : downloadListeners) {
                            // A switched-off download reports the fixed value 2 instead of the
                            // caller's type.
                            listener.onDownloadStopped(2);
                        }
                    }
                });
    }

    /**
     * 静默安装调用入口
     */
    public void installDownloadedApk(final String path) {
        // The session is created on the calling thread; the copy and commit run on AsyncExecutor,
        // and the commit happens only if the copy succeeded. If session creation fails, nothing
        // further happens and no listener is told.
        final PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        int sessionId = createSession(installer, new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        if (sessionId != -1) {
            AsyncExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    boolean copySuccess = copyInstallFile(installer, sessionId, path);
                    if (copySuccess) {
                        commitInstallSession(installer, sessionId);
                    }
                }
            });
        }
    }

    /**
     * 保存卡片的开关状态
     *
     * @param packageName 包名
     * @param status      开关状态
     */
    public void saveWidgetStatus(String packageName, int status) {
        Logger.debug(TAG, "setWidgetStatus packageName:" + packageName + ", status:" + status);
        // The field is set first so later getWidgetStatus calls return it at once; apply persists
        // the preference in the background.
        widgetStatus = status;
        SharedPreferences.Editor editor = PreferenceHelper.getPreferences(context).edit();
        editor.putInt(packageName + "_status", status);
        editor.apply();
    }

    /**
     * 保留新浪卸载状态
     *
     * @param packageName 卸载的包名
     * @param status      卸载状态 0默认，1卸载
     */
    public void saveUninstallStatus(String packageName, int status) {
        Logger.debug(TAG, "updateUninstallWidgetStatus packageName:" + packageName + ", status:" + status);
        // Status 1 marks a user-initiated uninstall that downloadSinaWidget checks for unconfirmed
        // downloads; the field caches it for getUninstallStatus.
        uninstallStatus = status;
        SharedPreferences.Editor editor = PreferenceHelper.getPreferences(context).edit();
        editor.putInt(packageName + "_uninstall", status);
        editor.apply();
    }

    /**
     * 小部件开关关闭时弹出提示
     */
    public void showOffDialog() {
        Logger.info(TAG, "showOffDialog");
        // The dialog is built on the Launcher activity, so without one it is skipped; only the
        // strings come from the application context.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.error(TAG, "showOffDialog context = null!");
            return;
        }

        Resources res = context.getResources();
        // The off message is formatted with the widget's display name as its argument.
        String replacedText = res.getString(R.string.widget_download_off,
                res.getString(R.string.sina_widget));
        AlertDialog dialog = new AlertDialog.Builder(launcher).setCancelable(true)
                .setTitle(R.string.dlg_enable_appstore_title).setMessage(replacedText)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button only logs; AlertDialog dismisses itself after a
                        // button click.
                        Logger.debug(TAG, "onClick: Sina widget is off");
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 处理移动网络时的dialog
    private void showMobileNetWarnDialog(Context context, final int type) {
        // Cancel just dismisses; the positive button calls downloadSinaWidget with haveConfirm
        // true, so the uninstall flag no longer blocks it, while the other guards still apply.
        final DialogInterface.OnClickListener cancleClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        final DialogInterface.OnClickListener defaultClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadSinaWidget(true, type);
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true)
                .setTitle(R.string.mobile_net_warn)
                .setMessage(R.string.mobile_network_download)
                .setNegativeButton(R.string.dlg_cancle, cancleClick)
                .setPositiveButton(R.string.check_btn_continue_install, defaultClickListener)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
