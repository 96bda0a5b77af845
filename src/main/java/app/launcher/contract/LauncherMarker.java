/*
 * Marker over LauncherListener; ScreenStateListener uses it as its presenter type.
 */
package app.launcher.contract;

import com.evmerel.launcher2.LauncherListener;

public interface LauncherMarker extends LauncherListener {
}
