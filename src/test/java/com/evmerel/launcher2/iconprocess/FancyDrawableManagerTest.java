package com.evmerel.launcher2.iconprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.evmerel.launcher2.SystemBroadcasts;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 9, icons re-tinted to the wallpaper's colour tone: on a device that supports icon replacing (the
 * default), the receiver the application registers takes the tone the system sends and marks the theme
 * path for the icon refresh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FancyDrawableManagerTest {
    @Test
    public void colourToneBroadcastSetsTheToneOnlyWhereReplacingIsSupported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FancyDrawableManager manager = SystemBroadcasts.awaitRegistered(FancyDrawableManager.class);
        LauncherEnvironmentManager.getInstance().store("SettingsEnable", true);

        app.sendBroadcast(new Intent("vivo.intent.action.WALLPAPER_COLORTONE").putExtra("tone", FancyDrawableManager.TONE_LIGHT));
        SystemBroadcasts.drain();

        assertEquals(FancyDrawableManager.TONE_LIGHT, manager.getTone());
        assertTrue(manager.isShouldChangeThemePath());
        assertTrue(manager.isToneApplicable());
    }
}
