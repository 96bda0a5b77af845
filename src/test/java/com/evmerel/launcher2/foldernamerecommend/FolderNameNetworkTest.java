package com.evmerel.launcher2.foldernamerecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import app.launcher.util.HeavyWorker;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import foldername.FolderNameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 5: the network and data-usage state that decides whether folder names are asked of the server. */
@RunWith(RobolectricTestRunner.class)
public class FolderNameNetworkTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void dataUsageExcessIsStoredAndStopsServerQueries() throws Exception {
        // The phone manager sends it holding the permission the application's receiver asks for.
        CountDownLatch registered = new CountDownLatch(1);
        HeavyWorker.post2(registered::countDown); // the application registers the receiver on this worker
        assertTrue(registered.await(10, TimeUnit.SECONDS));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.iqoo.secure.permission.DATA_USAGE_EXCESS_WARNING");
        app.sendBroadcast(new Intent("com.iqoo.secure.action.DATA_USAGE_EXCESS")
                .putExtra("cur_usage", 2048L).putExtra("threshold", 1024L).putExtra("type", 1));
        SharedPreferences prefs = app.getSharedPreferences("flow_warning_date", Context.MODE_PRIVATE);
        for (int i = 0; i < 100 && !prefs.contains("cur_usage"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(2048L, prefs.getLong("cur_usage", -1));
        assertEquals(1024L, prefs.getLong("threshold", -1));
        assertTrue(FlowWarningManager.getInstance().isDataUsageExceeded());
    }

    @Test
    public void connectivityChangeBeforeTheHomeScreenIsReadyIsHeldAndReadLive() {
        NetworkStateListener listener = NetworkStateListener.getInstance();
        listener.registerReceiver(); // as FolderNameManager.init does from the home screen's initModules
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(listener.isWifiConnected());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listener.mNetworkChangePending);
        assertTrue(listener.isWifiConnected());
    }

    @Test
    public void withConsentANetworkChangeIsTakenAndTheFolderNameQueryIsSent() throws Exception {
        // A set-up device whose user lets the launcher use the network: the consent the launcher works out.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.getWindow().getDecorView().invalidate(); // the first drawn frame lets the loader finish
        Wait.until(() -> LauncherEnvironmentManager.getInstance().isNetworkAllowed());
        assertTrue(LauncherEnvironmentManager.getInstance().isNetworkAllowed());

        NetworkStateListener listener = NetworkStateListener.getInstance();
        listener.onStartInstall("com.example.notes"); // offline: the new app waits for the network
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> listener.getNetworkType() == NetworkStateListener.NetworkType.NETWORK_WIFI);
        assertEquals(NetworkStateListener.NetworkType.NETWORK_WIFI, listener.getNetworkType());

        // The queued app's classification is asked of the server (the reachability ping decides when a change alone
        // sends it; this host has none), as the drawer asks: the request is built for it and, the server out of
        // reach here, the app stays queued for the next try.
        NetworkStateListener.AppQueueItem queued = listener.getQueue().get(0);
        FolderNameManager.getInstance().queryItemClassification(4);
        Wait.until(() -> queued.getCount() > 0);
        assertTrue(queued.getCount() > 0);
        assertTrue(listener.getQueue().contains(queued));
    }
}
