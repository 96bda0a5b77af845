package com.evmerel.launcher2.changed.wallpaperchanged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.SystemBroadcasts;
import com.evmerel.launcher2.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.launcher.util.HeavyWorker;

/**
 * Wallpaper-adaptive colours: the application registers LauncherWallpaperManager; a new wallpaper
 * or theme marks the wallpaper changed, which the colour refresh reads; with the home screen running, the refresh
 * (a second after the broadcast, on its handler) analyses the wallpaper set through WallpaperManager on the heavy
 * worker, and the status bar and background take their whiteness from it. (The native image library is the host's
 * stand-in, which answers as failed, so the title style, histograms and dock gray take the code's fallbacks; the
 * host has no navigation bar.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherWallpaperManagerTest {
    @Test
    public void wallpaperAndThemeChangesMarkTheWallpaperChangedAndSetTheBarColours() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertTrue(Wait.forLoadEnd(launcher));
        LauncherWallpaperManager manager = SystemBroadcasts.awaitRegistered(LauncherWallpaperManager.class);
        manager.wallpaperChangedFlag = false;

        setWallpaper(manager, 0xFFFFFFFF);
        assertTrue(manager.wallpaperChangedFlag);
        assertEquals(1, manager.getStatusBarStyleType());
        assertTrue(manager.isWhiteBackgroundState());

        setWallpaper(manager, 0xFF101010);
        assertEquals(2, manager.getStatusBarStyleType());
        assertFalse(manager.isWhiteBackgroundState());

        manager.wallpaperChangedFlag = false;
        app.sendBroadcast(new Intent("intent.action.theme.changed"));
        SystemBroadcasts.drain();
        assertTrue(manager.wallpaperChangedFlag);
    }

    /**
     * Sets a screen-sized wallpaper of one colour as the system does, lets the refresh's second pass and waits for
     * the heavy worker to run it (which fails if that worker has died).
     */
    private static void setWallpaper(LauncherWallpaperManager manager, int color) throws Exception {
        Bitmap wallpaper = Bitmap.createBitmap(manager.screenWidth, manager.screenHeight, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(color);
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(wallpaper);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        SystemBroadcasts.drain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        SystemBroadcasts.drain(HeavyWorker.getHandler());
    }
}
