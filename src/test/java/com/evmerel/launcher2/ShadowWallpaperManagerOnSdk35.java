package com.evmerel.launcher2;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names a class of a later SDK and cannot load on SDK 35; in its
 * place this one lets the framework's WallpaperManager run against the host's wallpaper service.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManagerOnSdk35 {
}
