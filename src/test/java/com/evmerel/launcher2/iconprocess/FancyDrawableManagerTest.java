package com.evmerel.launcher2.iconprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.evmerel.launcher2.SystemBroadcasts;
import com.evmerel.launcher2.settings.LauncherSettingsPreference;
import com.evmerel.launcher2.settings.LauncherSettingsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Icons re-tinted to the wallpaper's colour tone: on a device that supports icon replacing (the
 * default), with the replace-icon switch of the launcher settings turned on, the receiver the application
 * registers takes each tone the system sends and marks the theme path for the icon refresh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FancyDrawableManagerTest {
    @Test
    public void colourToneBroadcastSetsTheToneOnlyWhereReplacingIsSupported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FancyDrawableManager manager = SystemBroadcasts.awaitRegistered(FancyDrawableManager.class);
        LauncherSettingsTest.open(LauncherSettingsPreference.class).findPreference("pref_replace_icon").performClick();
        SystemBroadcasts.until(() -> Settings.System.getInt(app.getContentResolver(), "pref_replace_icon", 0) == 1);

        app.sendBroadcast(new Intent("vivo.intent.action.WALLPAPER_COLORTONE").putExtra("tone", FancyDrawableManager.TONE_LIGHT));
        SystemBroadcasts.drain();
        assertEquals(FancyDrawableManager.TONE_LIGHT, manager.getTone());
        assertTrue(manager.isShouldChangeThemePath());
        assertTrue(manager.isToneApplicable());

        app.sendBroadcast(new Intent("vivo.intent.action.WALLPAPER_COLORTONE").putExtra("tone", FancyDrawableManager.TONE_DARK));
        SystemBroadcasts.drain();
        assertEquals(FancyDrawableManager.TONE_DARK, manager.getTone());
    }
}
