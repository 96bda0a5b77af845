/*
 * Binder stub for ILauncherService. onTransact admits only callers whose uid maps to the app-store
 * package. Each callback then wraps its DownloadPackageData in the matching task and posts it to
 * RequestChangedExecutor rather than doing the work inside the binder call. The tasks reach the
 * service's shared state through the owner field.
 */
package com.evmerel.launcher2.changed.appdownload;

import android.os.Parcel;
import android.os.RemoteException;

import com.evmerel.appstore.openinterface.DownloadPackageData;

import app.launcher.changed.RequestChangedExecutor;
import com.android.launcher3.util.LogUtils;
import sysutil.SystemServices;

public class LauncherServiceStub extends com.evmerel.appstore.openinterface.ILauncherService.Stub {
    private static final String TAG = "DownloadPackageService";

    /**
     * Back-reference that every task uses to reach the filter manager, the titles and the helper
     * methods.
     */
    public final DownloadPackageService service;

    public LauncherServiceStub(DownloadPackageService thisService) {
        service = thisService;
    }

    @Override
    public void onDownloadPackageCreate(DownloadPackageData data) throws RemoteException {
        // Only the data is passed on. Checks such as a null package or a hidden app happen later,
        // inside the task's run.
        PackageCreateTask task = new PackageCreateTask(this, data);
        RequestChangedExecutor.getInstance().post(task);
    }


    @Override
    public void onPackageIconUpdate(DownloadPackageData data) throws RemoteException {
        PackageIconUpdateTask task = new PackageIconUpdateTask(this, data);
        RequestChangedExecutor.getInstance().post(task);
    }

    @Override
    public void onDownloadPackageUpdate(DownloadPackageData data) throws RemoteException {
        PackageUpdateTask task = new PackageUpdateTask(this, data);
        RequestChangedExecutor.getInstance().post(task);
    }

    @Override
    public void onDownloadPackageDelete(DownloadPackageData data) throws RemoteException {
        PackageDeleteTask task = new PackageDeleteTask(this, data);
        RequestChangedExecutor.getInstance().post(task);
    }

    @Override
    public void onPackageStartInstall(DownloadPackageData data) throws RemoteException {
        PackageStartInstallTask task = new PackageStartInstallTask(this, data);
        RequestChangedExecutor.getInstance().post(task);
    }

    @Override
    public void onPackageInstallFail(DownloadPackageData data) throws RemoteException {
        PackageInstallFailTask task = new PackageInstallFailTask(this, data);
        RequestChangedExecutor.getInstance().post(task);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The uid of the process making this transaction. getCallingUid reflects the caller only
        // while a binder call is being handled.
        int uid = getCallingUid();
        boolean illeage = true;
        String[] packages = SystemServices.getPackageManager().getPackagesForUid(uid);
        // A null result or a uid with no packages is refused, the same as any unknown caller.
        if (packages == null || packages.length <= 0) {
            illeage = false;
        } else {
            illeage = false;
            for (String packageName : packages) {
                // Only a caller whose uid includes the package "com.evmerel.appstore" is let through;
                // anyone else gets false and nothing is dispatched.
                if ("com.evmerel.appstore".equals(packageName)) {
                    illeage = true;
                    break;
                }
            }
        }
        if (!illeage) {
            LogUtils.e(TAG, "illegal uid: " + uid);
            return false;
        }
        // A caller that passes the check has its transaction handed to the generated stub, which
        // dispatches it to the callback methods above.
        return super.onTransact(code, data, reply, flags);
    }
}
