package com.evmerel.launcher2.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import app.launcher.util.LightThread;
import app.util3.SpProxy;
import com.evmerel.launcher2.SystemBroadcasts;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

/**
 * Store demo reset: on a demo device the reset broadcast stores the demo layout config, clears the
 * launcher's preferences, asks for the default desktop and restarts the process; elsewhere it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoResetReceiverTest {
    @Test
    public void demoResetStoresTheConfigAndRestartsOnlyOnDemoDevices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest gives the receiver no action, so the reset is addressed to it by component.
        Intent reset = new Intent().setClass(app, DemoResetReceiver.class).putExtra("demo_launcher_config", "demo_store_a");
        Settings.System.putInt(app.getContentResolver(), "default_desktop_type", 3);
        // Clears kill records left by earlier tests, so wasKilled reflects only these broadcasts.
        ShadowProcess.clearKilledProcesses();

        app.sendBroadcast(reset);
        // The receiver does its work on LightThread. Draining that handler makes the work finish
        // before the checks run.
        SystemBroadcasts.drain(LightThread.handler);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Without DemoMode the reset stores no config.
        assertEquals("", SpProxy.getDemoLauncherConfig());

        // The same intent is sent again, now on a device marked as demo.
        LauncherEnvironmentManager.getInstance().store("DemoMode", true);
        app.sendBroadcast(reset);
        SystemBroadcasts.drain(LightThread.handler);
        assertEquals("demo_store_a", SpProxy.getDemoLauncherConfig());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "default_desktop_type", -1));
        assertTrue(LauncherEnvironmentManager.getInstance().flag("DemoResetting", false));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
