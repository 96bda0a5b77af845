package com.evmerel.launcher2.changed.wallpaperchanged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;

import com.evmerel.launcher2.SystemBroadcasts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 10, wallpaper-adaptive colours: the application registers LauncherWallpaperManager; a new wallpaper
 * or theme marks the wallpaper changed, which the colour refresh reads, and the status bar takes its whiteness
 * from the wallpaper set through WallpaperManager. (The title style, histograms and dock gray come from the
 * native image library, which the JVM cannot load; the host has no navigation bar; the delayed recolouring of
 * the bars and titles runs on the home screen's handler, not tested here.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherWallpaperManagerTest {
    @Test
    public void wallpaperAndThemeChangesMarkTheWallpaperChangedAndSetTheBarColours() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherWallpaperManager manager = SystemBroadcasts.awaitRegistered(LauncherWallpaperManager.class);
        manager.wallpaperChangedFlag = false;

        setWallpaper(manager, 0xFFFFFFFF);
        SystemBroadcasts.drain();
        assertTrue(manager.wallpaperChangedFlag);
        assertEquals(1, manager.getStatusBarStyleType());

        setWallpaper(manager, 0xFF101010);
        SystemBroadcasts.drain();
        assertEquals(2, manager.getStatusBarStyleType());

        manager.wallpaperChangedFlag = false;
        app.sendBroadcast(new Intent("intent.action.theme.changed"));
        SystemBroadcasts.drain();
        assertTrue(manager.wallpaperChangedFlag);
    }

    /** Sets a screen-sized wallpaper of one colour as the system does, then works out the status bar's whiteness. */
    private static void setWallpaper(LauncherWallpaperManager manager, int color) throws Exception {
        Bitmap wallpaper = Bitmap.createBitmap(manager.screenWidth, manager.screenHeight, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(color);
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(wallpaper);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        manager.updateStatusBarStyle(manager.getWallpaperBitmap());
    }
}
