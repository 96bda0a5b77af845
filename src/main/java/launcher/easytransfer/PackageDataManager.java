/*
 * Supports backing up the data of launcher widget provider apps. It finds installed widget
 * packages that declare a package_service_name meta-data entry, binds to those services over AIDL,
 * and keeps one TranslateDataBean per service component in the shared dataBeans map.
 * bindPackageServices, or the single rebind method, must run first so that beans carry a binder.
 * After that, collectDataSizes asks each service for its data size and adds the APK file length
 * into widgetInfos, and backupPackageData asks each service to package its data and stores the
 * returned stream on the bean for getPackageInputStream. Waits use CountDownLatch, a Timer reports
 * progress every two seconds, and unbindPackageServices releases connections and streams and
 * empties the map.
 */
package launcher.easytransfer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import app.transfer.ILauncherTranslateData;
import app.transfer.IPackageProgress;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.WidgetItemInfo;
import com.evmerel.launcher2.sdk.easytransfer.bean.TranslateApkBean;
import com.evmerel.launcher2.sdk.easytransfer.bean.TranslateDataBean;
import com.evmerel.launcher2.sdk.easytransfer.bean.TranslateDataSizeInfo;
import com.evmerel.launcher2.sdk.easytransfer.bean.TranslateFileInfo;
import com.evmerel.launcher2.sdk.easytransfer.bean.WidgetInfo;
import com.evmerel.launcher2.ui.menu.WidgetMenuModel;
import com.vivo.easytransfer.chunk.ProgressCallBack;

import log2.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

public final class PackageDataManager {
    /**
     * Counts the beans finished in the current backup or size pass. The timer tasks compare it
     * with the pass total, and each pass sets it to that total at the end. resetProgress replaces
     * it with a fresh counter.
     */
    public volatile AtomicInteger progressCount = new AtomicInteger(0);
    public static volatile PackageDataManager sInstance;
    public final Context mContext;
    public int backupStage = 0;
    /**
     * Holds the per-package sizes built by collectDataSizes, which getDataSizeInfo then sums.
     */
    public List<WidgetInfo> widgetInfos = new ArrayList<>();
    /**
     * Only its size is read here. backupPackageData uses it as the progress total and falls back
     * to the bean count when it is empty.
     */
    public List<WidgetInfo> selectedWidgets = new ArrayList<>();
    /**
     * Keyed by the service component, meaning the widget package plus its package_service_name
     * class. It is a concurrent map because connection callbacks and rebinds put entries while
     * forEach loops run over it, and its iteration tolerates such changes without throwing.
     */
    public Map<ComponentName, TranslateDataBean> dataBeans =
            new ConcurrentHashMap<>();
    public List<TranslateFileInfo> mFileInfos = new ArrayList<TranslateFileInfo>();
    public int counter = 0;
    /**
     * Latch that the binding methods wait on. onServiceConnected counts down whichever latch is
     * current when the connection arrives, so each bind round creates a new one before binding.
     */
    public CountDownLatch serviceLatch;
    /**
     * Filled by loadApkList. It stays null until that runs, and getApkSourceDir checks for this.
     */
    public List<TranslateApkBean> apkList;
    /**
     * Tied to the main looper in the constructor. packageWidgetData posts its progress timeout
     * task here.
     */
    public Handler handler;
    /**
     * Schedules the two-second progress reports. Both passes cancel it when they end, and a
     * cancelled Timer rejects new tasks, so resetProgress must run before the next pass.
     */
    public Timer timer = new Timer();

    /**
     * Uses the application-wide context for binding, package lookups and content resolution, and
     * creates the main-thread handler used for progress timeouts.
     */
    public PackageDataManager() {
        mContext = LauncherApplication.getInstance();
        Logger.d("BackupRestoreDataChunk","PackageDataManager mContext package " + mContext.getPackageName());
        handler = new Handler(mContext.getMainLooper());
    }

    /**
     * Lazily creates the single instance on first call. Every caller gets the same object, so all
     * the state fields above are shared across bind, size and backup steps.
     */
    public static synchronized PackageDataManager getInstance() {
        if (sInstance == null) {
            synchronized (PackageManager.class) {
                if (sInstance == null) {
                    sInstance = new PackageDataManager();
                }
            }
        }
        return sInstance;
    }

    public void addWidgetInfo(WidgetInfo widgetInfo) {
        widgetInfos.add(widgetInfo);
    }

    public void clearWidgetInfos() {
        widgetInfos.clear();
    }

    public List<WidgetInfo> getWidgetInfos() {
        return widgetInfos;
    }

    /**
     * Stores the stage exactly as given. Values other than 0 and 1 are logged first but are still
     * stored.
     */
    public void setBackupStage(int backupStage) {
        if (backupStage == 1 || backupStage == 0) {
            this.backupStage = backupStage;
        } else {
            Logger.d("BackupRestoreDataChunk", "setBackupStage error");
            this.backupStage = backupStage;
        }
    }

    public int getBackupStage() {
        return backupStage;
    }

    public Map<ComponentName, TranslateDataBean> getDataBeans() {
        return dataBeans;
    }


    /**
     * Receives the binder for one bind request. On connect it wraps the binder as
     * ILauncherTranslateData and attaches it to the mapped bean for that component, creating and
     * inserting a bean if none exists. It then counts down the current serviceLatch so that a
     * waiting bind method can continue.
     */
    public class PackageServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.d("BackupRestoreDataChunk", "onServiceConnected this " + this);
            ILauncherTranslateData iTranslateData = ILauncherTranslateData.Stub.asInterface(iBinder);
            TranslateDataBean translateDataBean;
            // A rebind puts a fresh bean here before binding. Reusing the mapped bean puts the
            // binder on the same object that the rebind method returns.
            if (dataBeans.containsKey(componentName)) {
                translateDataBean = dataBeans.get(componentName);
            } else {
                translateDataBean = new TranslateDataBean();
                dataBeans.put(componentName, translateDataBean);
            }
            translateDataBean.setPackagename(componentName);
            translateDataBean.setTranslateDataService(iTranslateData);
            // Null when bindPackageServices found no new services and created no latch.
            if (serviceLatch != null) {
                serviceLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.d("BackupRestoreDataChunk", "Launcher_ComponentApkBackupRestoreDataChunk onServiceDisconnected name " + componentName);
        }


    }

    /**
     * Returns the stream that reportUri stored in packageWidgetData. It returns null when the
     * component has no bean, or when no package step has stored a stream for it yet.
     */
    public InputStream getPackageInputStream(ComponentName componentName) {
        Logger.d("BackupRestoreDataChunk", "getPackageInputStreamByComponentName if " + (getDataBeans() != null && getDataBeans().get(componentName) != null) + " ComponentName " + componentName);
        if (getDataBeans() != null && getDataBeans().get(componentName) != null) {
            return getDataBeans().get(componentName).getFileInputStream();
        }
        return null;
    }

    /**
     * Adds to the current list. resetFileInfos swaps in a new empty list, so entries added before
     * a reset remain only in the old list.
     */
    public void addFileInfo(TranslateFileInfo fileInfo) {
        if (mFileInfos != null){
            mFileInfos.add(fileInfo) ;
        }
    }

    public List<TranslateFileInfo> getFileInfos() {
        return mFileInfos;
    }

    /**
     * Discovers widget provider services, binds every mapped component, then blocks until the new
     * ones connect or fail to bind. Connection callbacks are delivered on the main thread, so this
     * wait has to run on another thread.
     */
    public void bindPackageServices() {
        Logger.d("BackupRestoreDataChunk", "Launcher_ComponentApkBackupRestoreDataChunk bindPackageService " + dataBeans);
        int bindCount = 0;
        List<ComponentName> componentNames = getWidgetComponentNames();
        // Has one entry per installed widget provider, so one package can appear several times.
        int size = componentNames.size();
        for (int i = 0; i < size; i++) {
            ComponentName widgetComponentName = componentNames.get(i);
            String packageName = widgetComponentName.getPackageName();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Skips a package with no meta-data or no package_service_name entry. A package that
            // cannot be found leaves applicationInfo null and is skipped too.
            if (applicationInfo != null && applicationInfo.metaData != null) {
                String serviceName = applicationInfo.metaData.getString("package_service_name");
                if (serviceName != null) {
                    Logger.d("BackupRestoreDataChunk", "bindPackageService mPackageDataServiceMap " + dataBeans
                            + " packageName " + packageName + " is contain " + dataBeans.containsKey(new ComponentName(packageName, serviceName)));
                }
                // Only components not yet in the map are added and counted. For example, two
                // widgets from one package naming service S give the same key: the first adds a
                // bean and raises bindCount to 1, and the second is skipped.
                if (serviceName != null && !dataBeans.containsKey(new ComponentName(packageName, serviceName))) {
                    Logger.d("BackupRestoreDataChunk", "bind com.vivo.myapplication.translatedata packageName " + packageName + " className " + serviceName);
                    ComponentName componentName = new ComponentName(packageName, serviceName);
                    TranslateDataBean translateDataBean = new TranslateDataBean();
                    translateDataBean.setRetryCount(PackageDataManager.RETRY_COUNT);
                    dataBeans.put(componentName, translateDataBean);
                    bindCount++;
                }
            }
        }
        if (bindCount != 0) {
            serviceLatch = new CountDownLatch(bindCount);
        }

        // Binds every entry in the map, including entries kept from an earlier round. Each entry
        // gets its own connection object, stored on the bean for later unbinding. A refused
        // bindService counts the latch down at once so that the wait is not left short.
        dataBeans.forEach(new BiConsumer<ComponentName, TranslateDataBean>() {
            @Override
            public void accept(ComponentName componentName, TranslateDataBean translateDataBean) {
                Intent intent = new Intent();
                intent.setPackage(componentName.getPackageName());
                intent.setComponent(componentName);
                PackageServiceConnection packageServiceConnection = new PackageServiceConnection();
                if (!mContext.bindService(intent, packageServiceConnection, Context.BIND_AUTO_CREATE) && serviceLatch != null) {
                    serviceLatch.countDown();
                }
                translateDataBean.setServiceConnection(packageServiceConnection);
                // Resets the bean's retry allowance to RETRY_COUNT on every bind.
                translateDataBean.setRetryCount(PackageDataManager.RETRY_COUNT);
            }
        });
        try {
            if (serviceLatch != null) {
                // await has no timeout. A service that binds but never connects leaves this call
                // waiting forever.
                serviceLatch.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重绑服务一次
     */
    public TranslateDataBean bindPackageServiceByComponentName(ComponentName componentName) {
        // A fresh one-count latch, so the wait below ends on this connection's callback.
        serviceLatch = new CountDownLatch(1);
        Intent intent = new Intent();
        intent.setPackage(componentName.getPackageName());
        intent.setComponent(componentName);
        PackageServiceConnection packageServiceConnection = new PackageServiceConnection();
        // A new bean replaces any mapped one for this component. onServiceConnected finds it in
        // the map and fills in the binder, so the returned bean carries the new service.
        TranslateDataBean translateDataBean = new TranslateDataBean();
        translateDataBean.setServiceConnection(packageServiceConnection);
        dataBeans.put(componentName, translateDataBean);
        boolean isBindSuccess = mContext.bindService(intent, packageServiceConnection, Context.BIND_AUTO_CREATE);
        Logger.d("BackupRestoreDataChunk", "Launcher_ComponentApkBackupRestoreDataChunk bindPackageServiceByComponentName isBindSuccess " + isBindSuccess);
        if (isBindSuccess) {
            try {
                if (serviceLatch != null) {
                    serviceLatch.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return translateDataBean;
        } else {
            // When bindService returns false, the bean is dropped and null is returned. Callers
            // then pass null on: packageWidgetData returns early for a null bean, and
            // collectDataSizes skips the package.
            dataBeans.remove(componentName);
            return null;
        }
    }

    /**
     * 解绑服务
     */
    public void unbindPackageServices() {
        // Unbinds every stored connection, closes any stream left by packageWidgetData, then
        // empties the map so that the next bindPackageServices starts from nothing. Unbind errors,
        // such as a connection that is no longer registered, are caught so the loop continues.
        Logger.d("BackupRestoreDataChunk", "unBindPackageService " + (dataBeans != null && dataBeans.size() > 0));
        if (dataBeans != null && dataBeans.size() > 0) {
            dataBeans.forEach(new BiConsumer<ComponentName, TranslateDataBean>() {
                @Override
                public void accept(ComponentName componentName, TranslateDataBean translateDataBean) {
                    if (translateDataBean != null && translateDataBean.getServiceConnection() != null) {
                        try {
                            mContext.unbindService(translateDataBean.getServiceConnection());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (translateDataBean != null && translateDataBean.getFileInputStream() != null) {
                        try {
                            Logger.d("BackupRestoreDataChunk", "unBindPackageService close");
                            translateDataBean.getFileInputStream().close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        translateDataBean.setFileInputStream(null);
                    }
                }
            });
            dataBeans.clear();
        }
    }

    /**
     * The value written to each bean's retry count when it is created or bound.
     */
    private static final int RETRY_COUNT = 5;
    /**
     * Milliseconds that the timeout task is delayed after each reportProgress call.
     */
    private static final int PROGRESS_TIMEOUT = 5000;

    /**
     * Blocks until the remote side calls reportUri once or its process dies. If the service stays
     * alive and never reports a URI, this call does not return. The callback parameter is not used.
     */
    public void packageWidgetData(TranslateDataBean translateDataBean, ProgressCallBack callback) throws Exception {
        // A bean that never connected has no binder and is skipped the same way.
        if (translateDataBean == null || translateDataBean.getPackageName() == null || translateDataBean.getTranslateDataService() == null) {
            return;
        }
        Logger.d("BackupRestoreDataChunk", "packageWidgetData");
        ComponentName componentName = translateDataBean.getPackageName();
        // Released exactly once in the normal case, either by reportUri or by binderDied.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        ProgressTimeoutTask progressTimeoutTask = new ProgressTimeoutTask(componentName);
        // Registering is itself a remote call and can throw RemoteException. The exception reaches
        // backupPackageData, which rebinds and retries once.
        translateDataBean.getTranslateDataService().registerCallback(new IPackageProgress.Stub() {
            @Override
            public void reportUri(Uri uri) throws RemoteException {
                Logger.d("BackupRestoreDataChunk", "finishPackage " + uri);
                // A URI report ends the step, so the pending timeout task is removed.
                handler.removeCallbacks(progressTimeoutTask);
                InputStream fileInputStream = null;
                try {
                    // Opens the package file through the content resolver. On
                    // FileNotFoundException no stream is stored, but the latch is still counted
                    // down below so the waiting thread is released.
                    fileInputStream = mContext.getContentResolver().openInputStream(uri);
                    Logger.d("BackupRestoreDataChunk", "PackageDataManager finishPackage mContext package " + mContext.getPackageName());
                    TranslateDataBean translateDataBean;
                    // Looks the bean up again by component because a rebind may have replaced the
                    // object that was passed in.
                    if (dataBeans.containsKey(componentName)) {
                        translateDataBean = dataBeans.get(componentName);
                    } else {
                        translateDataBean = new TranslateDataBean();
                        dataBeans.put(componentName, translateDataBean);
                    }
                    if (translateDataBean != null) {
                        translateDataBean.setUri(uri);
                        translateDataBean.setFileInputStream(fileInputStream);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                countDownLatch.countDown();
            }

            @Override
            public void reportProgress(int progress) throws RemoteException {
                Logger.d("BackupRestoreDataChunk", "packageProgress progress " + progress + " service ");
                // Each progress report pushes the timeout back by PROGRESS_TIMEOUT. Reports every
                // 2 seconds keep it from ever running, and a 6-second gap lets it fire.
                handler.removeCallbacks(progressTimeoutTask);
                handler.postDelayed(progressTimeoutTask, PROGRESS_TIMEOUT);
            }
        });
        IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                // Stops listening after the service process dies and releases the latch, so a
                // wait in progress ends.
                translateDataBean.getTranslateDataService().asBinder().unlinkToDeath(this, 0);
                Logger.d("BackupRestoreDataChunk", "binderDied");
                countDownLatch.countDown();
            }
        };
        // Linked after registering the callback, so a service that dies before sending a URI still
        // releases the latch.
        translateDataBean.getTranslateDataService().asBinder().linkToDeath(deathRecipient, 0);
        Logger.d("BackupRestoreDataChunk", "packageWidgetData end");
        try {
            // Blocks the calling thread. reportUri arrives on a binder thread, so it can count
            // down while this thread waits.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runnable posted on the main handler with a PROGRESS_TIMEOUT delay while a package step
     * reports progress. It carries the component that the step belongs to.
     */
    public class ProgressTimeoutTask implements Runnable {
        public ComponentName componentName;

        public ProgressTimeoutTask(ComponentName componentName) {
            this.componentName = componentName;
        }

        @Override
        public void run() {
        }
    }

    /**
     * Sums the sizes in widgetInfos, so the result reflects the last collectDataSizes pass. For
     * example, entries of 500 and 1500 bytes give 2000. Null entries are skipped, and an empty or
     * null list gives 0.
     */
    public TranslateDataSizeInfo getDataSizeInfo() {
        List<WidgetInfo> widgetInfos = PackageDataManager.getInstance().getWidgetInfos();
        long totalSize = 0;
        if (widgetInfos != null && widgetInfos.size() > 0) {
            int size = widgetInfos.size();
            for (int i = 0; i < size; i++) {
                WidgetInfo widgetInfo = widgetInfos.get(i);
                if (widgetInfo != null) {
                    totalSize += widgetInfo.getSize();
                }
            }
        }
        TranslateDataSizeInfo dataSizeInfo = new TranslateDataSizeInfo();
        dataSizeInfo.setData_total_size(totalSize);
        Logger.d("BackupRestoreDataChunk", "getInfo return " + dataSizeInfo);
        return dataSizeInfo;
    }

    /**
     * Returns the keys of the installed-widget map. A package that provides several widget
     * providers therefore appears once per provider, not once per package.
     */
    public final List<ComponentName> getWidgetComponentNames() {
        List<ComponentName> componentNames = new ArrayList<>();
        Map<ComponentName, WidgetItemInfo> installedWidgetsList = WidgetMenuModel.getInstance().loadInstalledWidgets(mContext);
        installedWidgetsList.forEach(new BiConsumer<ComponentName, WidgetItemInfo>() {
            @Override
            public void accept(ComponentName componentName, WidgetItemInfo widgetItemInfo) {
                componentNames.add(componentName);
            }
        });
        Logger.d("BackupRestoreDataChunk", "getWidgetsPackageName componentNames size " + componentNames.size());
        return componentNames;
    }

    public List<TranslateApkBean> getApkList() {
        return apkList;
    }


    /**
     * Builds apkList from installed widget providers whose package declares package_service_name,
     * storing the APK path together with the package and service component. It calls onStart(0),
     * then onProgressSize(i, size) before each provider, and never calls onFinish.
     */
    public void loadApkList(Context context, ProgressCallBack callback) {
        List<ComponentName> componentNames = getWidgetComponentNames();
        int size = componentNames.size();
        callback.onStart(0);
        // Replaced on every call, so a new load discards the previous list.
        apkList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            callback.onProgressSize(i, size);
            ComponentName widgetComponentName = componentNames.get(i);
            String packageName = widgetComponentName.getPackageName();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (applicationInfo != null && applicationInfo.metaData != null) {
                String serviceName = applicationInfo.metaData.getString("package_service_name");
                if (serviceName != null) {
                    String sourceDir = applicationInfo.sourceDir;
                    Logger.d("ComponentApkBackupRestoreDataChunk", "sourceDir " + sourceDir);
                    TranslateApkBean translateApkBean = new TranslateApkBean();
                    translateApkBean.setSourceDir(sourceDir);
                    // Several widgets from one package produce several beans with the same
                    // component. getApkSourceDir returns the first of them.
                    translateApkBean.setComponentName(new ComponentName(packageName, serviceName));
                    apkList.add(translateApkBean);
                }
            }
        }
    }

    /**
     * Searches apkList linearly and returns the first matching path. It returns null if the list
     * has not been loaded or is empty, or if the component is null or not listed.
     */
    public String getApkSourceDir(ComponentName componentName) {
        if (apkList == null || apkList.size() == 0 || componentName == null) {
            return null;
        }
        int size = apkList.size();
        for (int i = 0; i < size; i++) {
            TranslateApkBean apkBean = apkList.get(i);
            if (apkBean != null && componentName.equals(apkBean.getComponentName())) {
                return apkBean.getSourceDir();
            }
        }
        return null;
    }

    /**
     * Call this before each backup or size pass, since both passes cancel the timer when they
     * finish.
     */
    public void resetProgress() {
        progressCount = new AtomicInteger(0);
        timer = new Timer();
    }

    public void resetFileInfos() {
        mFileInfos = new ArrayList<TranslateFileInfo>();
    }

    /**
     * Runs the package step for each mapped bean in turn on the calling thread, waiting on each
     * before starting the next. For example, 3 beans and no selected widgets give a total of 3,
     * and the timer reports (3, done) every two seconds until the counter reaches 3.
     */
    public void backupPackageData(ProgressCallBack callback) {
        int size = selectedWidgets.size();
        if (size == 0) {
            size = getInstance().getDataBeans().size();
        }
        Logger.d("BackupRestoreDataChunk", "onBackup size " + size);
        int total = size;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (progressCount.get() != total) {
                    Logger.d("BackupRestoreDataChunk", "onBackup  package data " + progressCount);
                    callback.onProgressCount(total, progressCount.get());
                }
            }
        }, 0, 2000);
        //遍历备份
        PackageDataManager.getInstance().getDataBeans().forEach(new BiConsumer<ComponentName, TranslateDataBean>() {
            @Override
            public void accept(ComponentName componentName, TranslateDataBean translateDataBean) {
                Logger.d("BackupRestoreDataChunk", "onBackup size " + selectedWidgets.size());
                try {
                    PackageDataManager.getInstance().packageWidgetData(translateDataBean, callback);
                } catch (Exception e) {
                    // On failure the service is bound again and the step is retried once. A failed
                    // retry is only logged, and the bean still counts as done.
                    e.printStackTrace();
                    TranslateDataBean tanslateDataBean = PackageDataManager.getInstance().bindPackageServiceByComponentName(componentName);
                    try {
                        PackageDataManager.getInstance().packageWidgetData(tanslateDataBean, callback);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Logger.d("BackupRestoreDataChunk", "onBackup size " + PackageDataManager.getInstance().getDataBeans().size() + " end ");
                progressCount.incrementAndGet();
            }
        });
        // Forces the counter to the total so that a pending timer run sends no further report,
        // then stops the timer before reporting the finish.
        progressCount.set(size);
        timer.cancel();
        callback.onFinish(0);
    }

    /**
     * Asks each bound service for its data size, adds its APK size, and records one WidgetInfo per
     * bean in widgetInfos, which it clears first. Beans without a binder are skipped, but they
     * still count toward the total, so the counter can stay below the total until the final set.
     */
    public void collectDataSizes(ProgressCallBack callback) {

        int total = getInstance().getDataBeans().size();
        Logger.d("BackupRestoreDataChunk", "onBackup size " + total);
        getInstance().clearWidgetInfos();
        // Reports (total, done) every two seconds, starting immediately, while the two values
        // differ.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (progressCount.get() != total) {
                    Logger.d("BackupRestoreDataChunk", "onBackup  package data " + progressCount);
                    callback.onProgressCount(total, progressCount.get());
                }
            }
        }, 0, 2000);
        //遍历备份
        getInstance().getDataBeans().forEach(new BiConsumer<ComponentName, TranslateDataBean>() {
            @Override
            public void accept(ComponentName componentName, TranslateDataBean translateDataBean) {
                if (translateDataBean == null || translateDataBean.getTranslateDataService() == null) {
                    Logger.d("BackupRestoreDataChunk", "onBackupDataSize null componentName " + componentName);
                    return;
                }
                Logger.d("BackupRestoreDataChunk", "onBackup size " + getInstance().getDataBeans().size());
                long packageSize = 0;
                try {
                    // A remote call on the binder stored at bind time. It throws if the service
                    // process has gone away.
                    packageSize = translateDataBean.getTranslateDataService().getDataSize();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The rebind replaces the bean in the map and returns null if binding fails.
                    // A null result skips the package like a bean without a binder.
                    translateDataBean = getInstance().bindPackageServiceByComponentName(componentName);
                    if (translateDataBean == null) {
                        return;
                    }
                    try {
                        packageSize = translateDataBean.getTranslateDataService().getDataSize();
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }
                // Matches by the package and service component, so loadApkList must have run for
                // the APK size to be included; otherwise only the reported size counts. For
                // example, 2048 bytes reported plus a 10000-byte APK records 12048.
                String apkSourceDir = PackageDataManager.getInstance().getApkSourceDir(translateDataBean.getPackageName());
                Logger.d("BackupRestoreDataChunk", "onBackup package size " + packageSize + " package " + translateDataBean.getPackageName() + " apkSourceDir " + apkSourceDir);
                if (apkSourceDir != null) {
                    File file = new File(apkSourceDir);
                    if (file.exists()) {
                        packageSize += file.length();
                        Logger.d("BackupRestoreDataChunk", "onBackup apkSourceDir size " + file.length());
                    }
                }
                // Records the entry by package name only, without the service class.
                getInstance().addWidgetInfo(new WidgetInfo(translateDataBean.getPackageName().getPackageName(), packageSize));
                Logger.d("BackupRestoreDataChunk", "onBackup size " + getInstance().getDataBeans().size() + " end ");
                progressCount.incrementAndGet();
            }
        });
        progressCount.set(total);
        timer.cancel();
        callback.onFinish(0);
    }

}
