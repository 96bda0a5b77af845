package com.evmerel.launcher2.foldernamerecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import app.collection.VersionedSparseArray;
import app.launcher.LauncherModel;
import app.launcher.util.HeavyWorker;
import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.httpdns.util.FbeUtil;
import foldername.FolderNameManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The network and data-usage state that decides whether folder names are asked of the server. */
@RunWith(RobolectricTestRunner.class)
public class FolderNameNetworkTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A network change also starts the upgrade library's check: its host setting names this machine, where nothing answers. */
    @Before
    public void upgradeServerIsHere() {
        app.getSharedPreferences("com.vivo.upgradelibrary_domain", Context.MODE_PRIVATE).edit()
                .putString("appupgrade_checkupgrade_key", "127.0.0.1:9").putString("appupgrade_report_key", "127.0.0.1:9").commit();
    }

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
        // The servers, played by a listener on this machine: the HTTP-DNS server that the resolver's setting names
        // answers the app store's host with the listener's own address, where the app store's handshakes are counted.
        InetAddress here = InetAddress.getByName("127.0.0." + (2 + new Random().nextInt(250)));
        ServerSocket server = new ServerSocket(443, 50, here);
        AtomicInteger queries = new AtomicInteger();
        Thread accepting = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    byte[] got = new byte[4096];
                    String text = new String(got, 0, Math.max(0, socket.getInputStream().read(got)), StandardCharsets.ISO_8859_1);
                    String ips = "{\"host\":\"appstore.example\",\"ips\":[\"" + here.getHostAddress() + "\"],\"ttl\":300}";
                    if (text.startsWith("GET ")) {
                        socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + ips.length() + "\r\n\r\n" + ips).getBytes());
                    } else if (got[0] == 0x16) { // a TLS handshake: the app store's query
                        queries.incrementAndGet();
                    }
                } catch (IOException e) {
                    return;
                }
            }
        });
        accepting.setDaemon(true);
        accepting.start();
        FbeUtil.getStorageContext(app).getSharedPreferences("config-httpdns", Context.MODE_PRIVATE).edit()
                .putString("server_url", "http://" + here.getHostAddress() + ":443/d").commit();

        // Two apps the folder names do not know, placed on the home screen of a set-up device whose user lets the
        // launcher use the network (the consent the launcher works out); offline, they wait for the network.
        Callers.installLauncherApp(new ComponentName("com.example.notes", "com.example.notes.Main"), 10101);
        Callers.installLauncherApp(new ComponentName("com.example.maps", "com.example.maps.Main"), 10102);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.getWindow().getDecorView().invalidate(); // the first drawn frame lets the loader finish
        Wait.until(() -> LauncherEnvironmentManager.getInstance().isNetworkAllowed());
        assertTrue(LauncherEnvironmentManager.getInstance().isNetworkAllowed());
        NetworkStateListener listener = NetworkStateListener.getInstance();
        Wait.until(() -> listener.getQueue().size() == 2);
        assertEquals(2, listener.getQueue().size());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> listener.getNetworkType() == NetworkStateListener.NetworkType.NETWORK_WIFI);
        assertEquals(NetworkStateListener.NetworkType.NETWORK_WIFI, listener.getNetworkType());

        // The queued apps' classification is asked of the server (the reachability ping decides when a change alone
        // sends it; this host has none), as the drawer asks: the query reaches the server.
        FolderNameManager.getInstance().queryItemClassification(4);
        Wait.until(() -> queries.get() > 0);
        assertTrue(queries.get() > 0);

        // The network worker lives on and takes the next change.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> listener.getNetworkType() == NetworkStateListener.NetworkType.NETWORK_MOBILE);
        assertEquals(NetworkStateListener.NetworkType.NETWORK_MOBILE, listener.getNetworkType());
        server.close();
    }

    /** A connect-time answer for a batch whose first app already has its own class still classifies the others. */
    @Test
    public void theRestOfABatchIsClassifiedPastAnAppThatHasItsClass() throws Exception {
        Callers.installLauncherApp(new ComponentName("com.example.notes", "com.example.notes.Main"), 10101);
        Callers.installLauncherApp(new ComponentName("com.example.maps", "com.example.maps.Main"), 10102);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.getWindow().getDecorView().invalidate(); // the first drawn frame lets the loader finish
        Wait.until(() -> shortcut("com.example.notes") != null && shortcut("com.example.maps") != null);
        NetworkStateListener listener = NetworkStateListener.getInstance();
        NetworkStateListener.QueryTask connect = listener.new QueryTask(2, new ArrayList<>());
        ArrayList<NetworkStateListener.AppQueueItem> notes = new ArrayList<>();
        notes.add(listener.new AppQueueItem("com.example.notes"));
        HashMap<String, String> news = new HashMap<>();
        news.put("com.example.notes", "NEWS");
        connect.updateClassifications(notes, news, true); // notes gets its class
        ArrayList<NetworkStateListener.AppQueueItem> batch = new ArrayList<>(notes);
        batch.add(listener.new AppQueueItem("com.example.maps"));
        HashMap<String, String> travel = new HashMap<>();
        travel.put("com.example.maps", "TRAVEL");
        connect.updateClassifications(batch, travel, true);
        Wait.until(() -> "TRAVEL".equals(shortcut("com.example.maps").getAttributeName()));
        assertEquals("TRAVEL", shortcut("com.example.maps").getAttributeName());
    }

    private ItemInfo2 shortcut(String packageName) {
        VersionedSparseArray<ItemInfo2> items = LauncherModel.getInstance(app).getItemCache();
        for (int i = 0; i < items.size(); i++) {
            ItemInfo2 item = items.valueAt(i);
            if ((item instanceof ShortcutItemInfo || item instanceof AppInfo) && packageName.equals(item.getPackageName3())) {
                return item;
            }
        }
        return null;
    }
}
