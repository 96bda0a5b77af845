package com.evmerel.launcher2.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.os.Bundle;
import android.os.Looper;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.changed.shortcutchanged.ConfirmActivity;
import com.evmerel.launcher2.ui.allapps.AllWidgetRecyclerAdapterOS2;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Job 11: an app asks the running home screen to add its widget and hears the result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddWidgetTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private static final ComponentName CLOCK = new ComponentName("com.vivo.timerwidget", "com.vivo.timerwidget.timewidget.TimeWidgetProvider");

    @Test
    public void aSecondSingleWidgetIsRefusedWithAReplyToTheAskingApp() throws Exception {
        AppWidgetProviderInfo provider = installSingleWidgetProvider(CLOCK);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).addBoundWidget(1, provider); // the clock is on the desktop already
        Robolectric.buildActivity(Launcher.class).setup();
        settle();

        BlockingQueue<Intent> replies = new ArrayBlockingQueue<>(1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { replies.add(intent); }
        }, new IntentFilter("com.evmerel.launcher2.intent.action.ADD_WIDGET_RESULT"), Context.RECEIVER_EXPORTED);
        Intent request = new Intent().putExtra("packageName", "com.vivo.timerwidget").putExtra("className", "com.vivo.timerwidget.Main")
                .putExtra("widgetPackageName", CLOCK.getPackageName()).putExtra("widgetClassName", CLOCK.getClassName())
                .putExtra("uuid", "req-1");
        Activity activity = Robolectric.buildActivity(VivoAddWidgetActivity.class, request).setup().get();
        Intent reply = null;
        for (int i = 0; i < 100 && reply == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            reply = replies.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(reply);
        assertEquals("req-1", reply.getStringExtra("uuid"));
        assertEquals(1, reply.getIntExtra("resultCode", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void globalWidgetDrawerOpensWithItsWidgetList() {
        GlobalWidgets drawer = Robolectric.buildActivity(GlobalWidgets.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(drawer, GlobalWidgets.getInstance());
        assertFalse(drawer.isFinishing());
        assertTrue(drawer.widgetContainerView.getRecyclerView().getAdapter() instanceof AllWidgetRecyclerAdapterOS2);
    }

    @Test
    public void pinnedWidgetRequestOfAWidgetHostAppIsAccepted() throws Exception {
        ComponentName clock = new ComponentName("com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderSuperXWidget");
        AppWidgetProviderInfo info = installSingleWidgetProvider(clock);
        Robolectric.buildActivity(Launcher.class).setup();
        settle();
        BlockingQueue<Bundle> accepted = new ArrayBlockingQueue<>(1);
        IPinItemRequest.Stub request = new IPinItemRequest.Stub() { // the system's side of the pin request
            @Override public boolean isValid() { return true; }
            @Override public boolean accept(Bundle options) { return accepted.offer(options); }
            @Override public ShortcutInfo getShortcutInfo() { return null; }
            @Override public AppWidgetProviderInfo getAppWidgetProviderInfo() { return info; }
            @Override public Bundle getExtras() { return null; }
        };
        Activity activity = Robolectric.buildActivity(ConfirmActivity.class, new Intent(LauncherApps.ACTION_CONFIRM_PIN_APPWIDGET)
                .putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, new LauncherApps.PinItemRequest(request, 2))).setup().get();
        Bundle options = accepted.poll(5, TimeUnit.SECONDS);
        assertEquals(clock, options.getParcelable("provider"));
        assertEquals("launcher", options.getString("from"));
        assertTrue(activity.isFinishing());
    }

    /** Installs a widget provider that allows one instance ("vivo.widget.single"). */
    static AppWidgetProviderInfo installSingleWidgetProvider(ComponentName cn) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = cn.getPackageName();
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = cn.getPackageName();
        pkg.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ActivityInfo receiver = new ActivityInfo();
        receiver.name = cn.getClassName();
        receiver.packageName = cn.getPackageName();
        receiver.applicationInfo = pkg.applicationInfo;
        receiver.metaData = new Bundle();
        receiver.metaData.putBoolean("vivo.widget.single", true);
        pkg.receivers = new ActivityInfo[]{receiver};
        shadowOf(app.getPackageManager()).installPackage(pkg);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = cn;
        info.providerInfo = receiver;
        info.minWidth = 200;
        info.minHeight = 100;
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        return info;
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
