package com.evmerel.launcher2.changed.wallpaperchanged;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.evmerel.launcher2.SystemBroadcasts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 10, wallpaper-adaptive colours: the application registers LauncherWallpaperManager; a new wallpaper
 * or theme marks the wallpaper changed, which the colour refresh reads. (The delayed recolouring of the
 * bars and titles runs on the home screen's handler, not tested here.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherWallpaperManagerTest {
    @Test
    public void wallpaperAndThemeChangesMarkTheWallpaperChanged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherWallpaperManager manager = SystemBroadcasts.awaitRegistered(LauncherWallpaperManager.class);
        manager.wallpaperChangedFlag = false;

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        SystemBroadcasts.drain();
        assertTrue(manager.wallpaperChangedFlag);

        manager.wallpaperChangedFlag = false;
        app.sendBroadcast(new Intent("intent.action.theme.changed"));
        SystemBroadcasts.drain();
        assertTrue(manager.wallpaperChangedFlag);
    }
}
