/*
 * Launcher event callback: layout and theme-style hooks default to no-ops, while every implementer
 * must handle state changes.
 */
package com.evmerel.launcher2;

import launcher.message.LayoutEvent;
import launcher.message.ThemeStyle;

public interface LauncherListener {

    default void onLayoutEvent(LayoutEvent event) {
    }

    default void onThemeStyleChanged(ThemeStyle themeStyle) {
    }

    void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState state);
}
