package com.evmerel.launcher2.sdk.ffpmcollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import app.crash.widget.CustomWidgetCrashHelper;
import app.icon.download.IconServiceManager;
import com.evmerel.launcher2.DragIconToFolderTest;
import com.evmerel.launcher2.LauncherInnerDebugActivity;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.SystemBroadcasts;
import com.evmerel.launcher2.detectcrash.DetectApplication;
import com.evmerel.launcher2.sdk.ffpmcollect.runtimecheck.RuntimeCheckManager;
import launcher.crashhook.CrashHookThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Self-check and crash safety, driven as the system and the user drive them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfCheckTest {
    @Test
    public void testSwitchTimeTickDebugScreenAndWidgetCrashes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The FFPM test switch broadcast turns the test flag on and says so.
        app.sendBroadcast(new Intent("vivo.intent.action.ffpm.test.enable"));
        SystemBroadcasts.drain();
        assertTrue(FFPMTestManager.testEnabled);
        assertEquals(app.getString(R.string.ffpm_test_tips_des_enable), ShadowToast.getTextOfLatestToast());

        // Each minute's tick, with service icons on, schedules the icon download check.
        SystemBroadcasts.awaitRegistered(RuntimeCheckManager.class);
        IconServiceManager.getInstance(app).switchOn = true;
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        SystemBroadcasts.drain();
        assertTrue(RuntimeCheckManager.getInstance().iconDownloading);

        // The widget debug screen stores the widget mode and custom-view switch the user taps.
        LauncherInnerDebugActivity debug = Robolectric.buildActivity(LauncherInnerDebugActivity.class).setup().get();
        View window = debug.getWindow().getDecorView();
        for (View control : new View[] {debug.modeTwoRadio, debug.enabledRadio, debug.saveButton}) {
            DragIconToFolderTest.touch(window, DragIconToFolderTest.centre(control), 50);
        }
        assertTrue(debug.modeTwoRadio.isChecked());
        assertTrue(debug.enabledRadio.isChecked());
        assertEquals(2, Settings.Global.getInt(app.getContentResolver(), "launcher.debug.widgetmode", -1));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "launcher.debug.all_widget_allow_custom_view", -1));

        // A crash in a third-party widget's code is kept from ending the process and its widget recorded;
        // the launcher's own crash still goes to the platform's handler (a recorder stands in for it here).
        AppWidgetProviderInfo widget = new AppWidgetProviderInfo();
        widget.provider = new ComponentName("com.example.weather", "com.example.weather.WeatherWidget");
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(widget);
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(clock);
        List<Throwable> platform = new ArrayList<>();
        Thread.UncaughtExceptionHandler saved = CrashHookThread.sOriginalExceptionHandler;
        CrashHookThread.sOriginalExceptionHandler = (t, e) -> platform.add(e);
        try {
            RuntimeException widgetCrash = new IllegalStateException("widget");
            widgetCrash.setStackTrace(new StackTraceElement[] {
                    new StackTraceElement("com.example.weather.WeatherWidget", "onDraw", "WeatherWidget.java", 10)});
            crashOnWorker(widgetCrash);
            assertEquals("com.example.weather", CustomWidgetCrashHelper.sCustomWidgetPackageName);
            assertTrue(platform.isEmpty());
            // a widget's call that came through a dynamic proxy, whose class Android names without a package
            RuntimeException proxied = new IllegalStateException("widget");
            proxied.setStackTrace(new StackTraceElement[] {
                    new StackTraceElement("$Proxy7", "onClick", null, -1),
                    new StackTraceElement("com.example.clock.ClockWidget", "onClick", "ClockWidget.java", 20)});
            crashOnWorker(proxied);
            assertEquals("com.example.clock", CustomWidgetCrashHelper.sCustomWidgetPackageName);
            assertTrue(platform.isEmpty());

            RuntimeException ownCrash = new IllegalStateException("launcher");
            crashOnWorker(ownCrash);
            assertEquals(1, platform.size());
            assertSame(ownCrash, platform.get(0));
        } finally {
            CrashHookThread.sOriginalExceptionHandler = saved;
        }
    }

    /** Throws on a worker thread, so the process's default handler meets it as on a device. */
    private static void crashOnWorker(RuntimeException crash) throws InterruptedException {
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        worker.join();
    }

    @Test
    @Config(application = DetectApplication.class)
    public void detectApplicationHooksCrashesAndTakesTheirEvents() {
        assertTrue(app.crash.CrashHandler.installed);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() != null);
        assertSame(RuntimeEnvironment.getApplication(), app.crash.CrashHandler.config.handler);
    }
}
