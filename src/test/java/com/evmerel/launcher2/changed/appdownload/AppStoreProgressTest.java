package com.evmerel.launcher2.changed.appdownload;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.appstore.openinterface.DownloadPackageData;

import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.DragIconToFolderTest;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherStartTest;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Start;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.launcher.changed.ChangedManager;
import appupdate.AppUpdateTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app store reports packages it updates (broadcast) and downloads (service, app store only); a tap on an
 * icon does what its state says.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStoreProgressTest {
    private static void sendStatus(String pkg, int status) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.vivo.intent.action.UPDATING_PACKAGES_STATUS")
                .putExtra("updating_pkg", pkg).putExtra("updating_status", status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theUpdatingBroadcastMarksThePackageUntilItIsDone() throws Exception {
        Start.installApps();
        Launcher launcher = DragIconToFolderTest.startHome();
        sendStatus("com.android.browser", 1);
        assertTrue(AppUpdateTracker.getInstance().isUpdating("com.android.browser"));
        // a tap on the updating icon says so and opens nothing; once done, a tap opens the app
        View hotseat = launcher.findViewById(R.id.hotseat);
        assertNull(LauncherStartTest.tap(launcher, hotseat, "Browser"));
        assertEquals("Browser" + launcher.getString(R.string.launcher_application_updating_toast),
                ShadowToast.getTextOfLatestToast());
        sendStatus("com.android.browser", 0);
        assertFalse(AppUpdateTracker.getInstance().isUpdating("com.android.browser"));
        assertEquals("com.android.browser", LauncherStartTest.tap(launcher, hotseat, "Browser"));
    }

    /** A download report over the service's binder, as the app store sends it (call 0 creates, 2 updates). */
    private static boolean report(IBinder service, int call, DownloadPackageData download) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.evmerel.appstore.openinterface.ILauncherService");
            data.writeInt(download == null ? 0 : 1);
            if (download != null) {
                download.writeToParcel(data, 0);
            }
            return service.transact(IBinder.FIRST_CALL_TRANSACTION + call, data, reply, 0);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    private static DownloadPackageData download(String packageName, String title, int progress) {
        DownloadPackageData download = new DownloadPackageData();
        download.mPackageName = packageName;
        download.mTitle = title;
        download.mStatus = 1;
        download.mProgress = progress;
        return download;
    }

    /** The progress the icon titled so shows on a cell of a page, or -1 when there is none. */
    private static int progress(View v, String title) {
        if (v instanceof ItemIcon && title.contentEquals(((ItemIcon) v).getText())
                && ((ItemIcon) v).getPresenter().getInfo().getCellX() >= 0) {
            return ((ItemIcon) v).iconState;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            int found = progress(((ViewGroup) v).getChildAt(i), title);
            if (found != -1) {
                return found;
            }
        }
        return -1;
    }

    @Test
    public void onlyTheAppStoreReachesTheDownloadServiceAndItsDownloadsShowWithProgress() throws Exception {
        Callers.installLauncherApp(new ComponentName("com.android.settings", "com.android.settings.Settings"), 10202);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        IBinder service = Robolectric.buildService(DownloadPackageService.class).create().get().onBind(new Intent());
        Callers.install("com.evmerel.appstore", 10200);
        Callers.install("com.example.other", 10201);
        Callers.callFrom(10201);
        assertFalse(report(service, 0, null));
        Callers.callFrom(10200);
        assertTrue(report(service, 0, null));

        View home = launcher.findViewById(R.id.workspace);
        // the home screen takes the store's reports once its first load is bound
        Wait.until(() -> !ChangedManager.getInstance(launcher).isDisabled());
        assertTrue(report(service, 0, download("com.example.game", "Game", 0))
                && report(service, 0, download("com.example.chess", "Chess", 0)));
        assertTrue(report(service, 2, download("com.example.game", "Game", 30))
                && report(service, 2, download("com.example.chess", "Chess", 60)));
        Wait.until(() -> progress(home, "Game") == 30 && progress(home, "Chess") == 60);
        assertEquals(30, progress(home, "Game"));
        assertEquals(60, progress(home, "Chess"));
    }
}
