package launcher.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import app.launcher.util.HeavyWorker;
import app.util3.SpProxy;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.SystemBroadcasts;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.settings.LauncherSettingsPreference;
import com.evmerel.launcher2.settings.LauncherSettingsTest;
import com.evmerel.launcher2.upgradeopen.UpgradeReceiver;
import com.vivo.upgradelibrary.upmode.appdialog.TransparentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Self-upgrade: the upgrade alarms' broadcasts re-arm their alarms, a check finds no upgrade
 * without the upgrade server, the launcher asks to be home again after a user upgrade replaced it,
 * and the installer activity opens the downloaded apk.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfUpgradeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Requests (TLS handshakes) the upgrade server, a listener on this machine, got; one server per process. */
    private static final AtomicInteger requests = new AtomicInteger();
    private static ServerSocket server;

    /** The upgrade library's host setting names that server, for its checks and reports. */
    @Before
    public void upgradeServerIsHere() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread listener = new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept()) {
                        if (socket.getInputStream().read() == 0x16) {
                            requests.incrementAndGet();
                        }
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            listener.setDaemon(true);
            listener.start();
        }
        String host = "127.0.0.1:" + server.getLocalPort();
        app.getSharedPreferences("com.vivo.upgradelibrary_domain", 0).edit()
                .putString("appupgrade_checkupgrade_key", host).putString("appupgrade_report_key", host).commit();
    }

    /** The alarm set to broadcast this action; fails when there is none. */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + action);
    }

    @Test
    public void upgradeBroadcastsAlarmsAndInstallerWork() throws Exception {
        SystemBroadcasts.awaitRegistered(AutoUpgradeManager.UpgradeReceiver.class);
        SystemBroadcasts.drain(HeavyWorker.getHandler());

        // A failed download retries on alarms; the first retry arms the second.
        app.sendBroadcast(new Intent("com.evmerel.updater.selfupgrade_download_check").putExtra("checkTimes", 1));
        SystemBroadcasts.drain();
        ShadowAlarmManager.ScheduledAlarm retry = alarmFor("com.evmerel.updater.selfupgrade_download_check");
        assertEquals(AlarmManager.ELAPSED_REALTIME, retry.getType());
        assertEquals(2, shadowOf(retry.operation).getSavedIntent().getIntExtra("checkTimes", 0));

        // The random check re-arms itself 3 to 3.5 hours on; without the upgrade server no upgrade is found.
        long before = System.currentTimeMillis();
        app.sendBroadcast(new Intent("com.evmerel.launcher2.random.check"));
        SystemBroadcasts.drain(HeavyWorker.getHandler(), HeavyWorker.getHandler());
        ShadowAlarmManager.ScheduledAlarm next = alarmFor("com.evmerel.launcher2.random.check");
        assertEquals(AlarmManager.RTC, next.getType());
        assertTrue(next.getTriggerAtMs() >= before + 3 * 3600_000L);
        assertNull(SelfUpgradeUtils.getSelfUpgradeInfo(app));

        // Replaced by an upgrade the user started while another app is home: asks to draw the prompt.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.home";
        other.activityInfo.name = "com.example.home.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_DEFAULT).addCategory(Intent.CATEGORY_HOME), other);
        SpProxy.setSelfUpgradeLastIsByUser(true);
        // Robolectric's manifest filters drop <data android:scheme>, so the system's match is made by component here.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()))
                .setClass(app, UpgradeReceiver.class));
        SystemBroadcasts.drain();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());

        // The installer activity hands the downloaded apk to the package installer and goes away.
        File apk = File.createTempFile("upgrade", ".apk");
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class,
                new Intent(app, TransparentActivity.class).putExtra("upgrade_apk_path", apk.getPath())).create().get();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(activity.isFinishing());
        apk.delete();
    }

    @Test
    public void theSettingsUpgradeCheckSendsItsRequest() throws Exception {
        // A set-up device whose user lets the launcher use the network, with the home screen running.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.getWindow().getDecorView().invalidate(); // the first drawn frame lets the loader finish
        Wait.until(() -> LauncherEnvironmentManager.getInstance().isNetworkAllowed());

        // "Check for updates" in the launcher settings: the upgrade client sends its check to that server and,
        // as the server answers no handshake, the user is told the check failed.
        int before = requests.get();
        LauncherSettingsTest.open(LauncherSettingsPreference.class).findPreference("pref_key_upgrade").performClick();
        assertNotNull(UpgradeSdkManager.getInstance().vivoUpgradeDialog);
        String failed = app.getString(2131887018);
        Wait.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertTrue(requests.get() > before);
    }

    /** The settings screen's WLAN auto-upgrade switch is the value a phone-to-phone backup takes along. */
    @Test
    public void aBackupTakesTheWlanAutoUpgradeSwitchAlong() {
        SpProxy.setSelfUpgradeConfig(0);
        assertEquals(0, SpProxy.getSelfUpgradeWlanAuto(1));
    }
}
