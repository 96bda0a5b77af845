package filter;

import android.content.Context;
import android.text.TextUtils;

import com.evmerel.appstore.openinterface.DownloadPackageData;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.launcher.LauncherModel;
import app.remote.SolnoVexModel;
import log2.Logger;

/**
 * Keeps the apps the app store is downloading. Each one has a placeholder AppInfo on the home
 * screen (component "DownloadPackage" under its package) until it is installed or the download is
 * dropped; the store's events update it through the task handler.
 */
public class AppFilterManager {
    private static final String TAG = "AppFilterManager";
    /** Class name of a download placeholder's component. */
    public static final String DOWNLOAD_CLASS = "DownloadPackage";

    /**
     * volatile is needed for the double-checked creation in getInstance.
     */
    private static volatile AppFilterManager sInstance;

    private final Context context;
    private final ArrayList<AppInfo> downloadApps = new ArrayList<>();
    private final TaskHandler taskHandler = new TaskHandler();
    private final ModelRegistry modelRegistry = new ModelRegistry();

    private AppFilterManager(Context context) {
        // The application context is kept when one exists, so the singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first call's context is used; the contexts of later calls are ignored.
     */
    public static AppFilterManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppFilterManager.class) {
                if (sInstance == null) {
                    sInstance = new AppFilterManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Holds the favourites (SolnoVex) model the launcher registers when it builds the favourites
     * layout, until the launcher drops it.
     */
    public ModelRegistry getModelRegistry() {
        return modelRegistry;
    }

    /**
     * The registry while a favourites model is registered, else null.
     */
    public ModelRegistry getModel() {
        // Callers can null-check this result instead of checking the model.
        return modelRegistry.getModel() != null ? modelRegistry : null;
    }

    public static class ModelRegistry {
        private SolnoVexModel model;

        /**
         * register and setModel both just replace the model. After null is passed, getModel on the
         * manager returns null.
         */
        public synchronized void register(SolnoVexModel model) {
            this.model = model;
        }

        public synchronized void setModel(SolnoVexModel model) {
            this.model = model;
        }

        public synchronized SolnoVexModel getModel() {
            return model;
        }
    }

    /**
     * The live list; the loader clears and refills it when it rebuilds the model.
     */
    public ArrayList<AppInfo> getDownloadApps() {
        // The list is returned without a copy. The methods here lock on the list itself, so other
        // code that touches it should take the same lock.
        return downloadApps;
    }

    public boolean hasDownloadingApp() {
        synchronized (downloadApps) {
            return !downloadApps.isEmpty();
        }
    }

    /**
     * @return the placeholder of packageName, or null when it is not downloading
     */
    public AppInfo getDownloadApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        synchronized (downloadApps) {
            // The first placeholder with a matching package is returned, and null entries are
            // skipped.
            for (AppInfo app : downloadApps) {
                if (app != null && packageName.equals(app.getPackageName())) {
                    return app;
                }
            }
        }
        return null;
    }

    public void addDownloadApp(AppInfo app) {
        if (app == null) {
            return;
        }
        synchronized (downloadApps) {
            // A second add of an equal AppInfo is ignored, so each placeholder appears only once.
            if (!downloadApps.contains(app)) {
                downloadApps.add(app);
            }
        }
    }

    public void removeDownloadApp(AppInfo app) {
        synchronized (downloadApps) {
            // Removing an entry that is not in the list does nothing.
            downloadApps.remove(app);
        }
    }

    /**
     * @return true while packageName is downloading, so its install replaces a placeholder and
     * is not a new app
     */
    public boolean isFiltered(String packageName) {
        return getDownloadApp(packageName) != null;
    }

    /**
     * The user removed a download placeholder; it is no longer tracked.
     */
    public void filterItem(ItemInfo2 item) {
        if (item == null) {
            return;
        }
        // The match is by package name, not by the item itself, so any item of a downloading
        // package clears that package's entry.
        AppInfo app = getDownloadApp(item.getPackageName());
        if (app != null) {
            removeDownloadApp(app);
        }
    }

    /**
     * The downloaded app was installed and took over its placeholder; the download entry of its
     * package is dropped.
     */
    public void updateItem(ItemInfo2 item) {
        // Has the same effect as filterItem: the package's download entry is dropped.
        filterItem(item);
    }

    /**
     * findAppInfo, getAppInfo and getInfo all return the same placeholder lookup by package name.
     */
    public AppInfo findAppInfo(String packageName) {
        return getDownloadApp(packageName);
    }

    public AppInfo getAppInfo(String packageName) {
        return getDownloadApp(packageName);
    }

    public ItemInfo2 getInfo(String packageName) {
        return getDownloadApp(packageName);
    }

    public void addAppInfo(AppInfo app) {
        addDownloadApp(app);
    }

    public void removeAppInfo(AppInfo app) {
        removeDownloadApp(app);
    }

    /**
     * @return true when the home screen already shows a placeholder for packageName
     */
    public boolean isPackageInModel(String packageName) {
        // This looks in the launcher model, not the download list, so it can disagree with
        // isFiltered.
        return LauncherModel.getInstance(context).findAppItemWithClass(packageName,
                Collections.singletonList(DOWNLOAD_CLASS)) != null;
    }

    /**
     * Events without a package name are dropped.
     */
    public boolean isValidData(DownloadPackageData data) {
        // Null data or an empty package name is logged and rejected.
        if (data == null || TextUtils.isEmpty(data.mPackageName)) {
            Logger.error(TAG, "invalid download data: " + data);
            return false;
        }
        return true;
    }

    public TaskHandler getTaskHandler() {
        return taskHandler;
    }

    /**
     * Last state the store reported for each package.
     */
    public static class TaskHandler {
        public static final int STATE_DOWNLOADING = 1;
        public static final int STATE_INSTALLING = 2;
        public static final int STATE_FAILED = 3;

        /**
         * Both maps are keyed by package name, and each package keeps only its latest event.
         */
        private final HashMap<String, Integer> states = new HashMap<>();
        private final HashMap<String, DownloadPackageData> lastData = new HashMap<>();

        public synchronized void onPackageCreate(DownloadPackageData data) {
            record(data, STATE_DOWNLOADING);
        }

        public synchronized void onPackageUpdate(DownloadPackageData data) {
            record(data, STATE_DOWNLOADING);
        }

        /**
         * An icon update refreshes the stored data but keeps the state already recorded.
         */
        public synchronized void onPackageIconUpdate(DownloadPackageData data) {
            lastData.put(data.mPackageName, data);
        }

        public synchronized void onPackageStartInstall(DownloadPackageData data) {
            record(data, STATE_INSTALLING);
        }

        public synchronized void onPackageInstallFail(DownloadPackageData data) {
            record(data, STATE_FAILED);
        }

        /**
         * Both the state and the data are dropped, so the package has no entry until the store
         * reports it again.
         */
        public synchronized void onPackageDelete(DownloadPackageData data) {
            states.remove(data.mPackageName);
            lastData.remove(data.mPackageName);
            Logger.debug(TAG, "onPackageDelete " + data.mPackageName);
        }

        private void record(DownloadPackageData data, int state) {
            states.put(data.mPackageName, state);
            lastData.put(data.mPackageName, data);
            Logger.debug(TAG, "package " + data.mPackageName + " state " + state);
        }
    }
}
