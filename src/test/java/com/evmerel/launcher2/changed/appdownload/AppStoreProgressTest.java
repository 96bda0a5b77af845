package com.evmerel.launcher2.changed.appdownload;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.evmerel.launcher2.Callers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appupdate.AppUpdateTracker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the app store reports packages it updates (broadcast) and downloads (service, app store only). */
@RunWith(RobolectricTestRunner.class)
public class AppStoreProgressTest {
    private static void sendStatus(String pkg, int status) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.vivo.intent.action.UPDATING_PACKAGES_STATUS")
                .putExtra("updating_pkg", pkg).putExtra("updating_status", status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theUpdatingBroadcastMarksThePackageUntilItIsDone() {
        sendStatus("com.android.browser", 1);
        assertTrue(AppUpdateTracker.getInstance().isUpdating("com.android.browser"));
        sendStatus("com.android.browser", 0);
        assertFalse(AppUpdateTracker.getInstance().isUpdating("com.android.browser"));
    }

    /** A download report over the service's binder, as the app store sends it (here without data). */
    private static boolean reportDownload(IBinder service) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.evmerel.appstore.openinterface.ILauncherService");
            data.writeInt(0);
            return service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Test
    public void onlyTheAppStoreReachesTheDownloadService() throws Exception {
        IBinder service = Robolectric.buildService(DownloadPackageService.class).create().get().onBind(new Intent());
        Callers.install("com.evmerel.appstore", 10200);
        Callers.install("com.example.other", 10201);
        Callers.callFrom(10201);
        assertFalse(reportDownload(service));
        Callers.callFrom(10200);
        assertTrue(reportDownload(service));
    }
}
