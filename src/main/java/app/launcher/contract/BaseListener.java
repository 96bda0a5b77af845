/*
 * Marker type that adds no members to LauncherListener.
 */
package app.launcher.contract;

import com.evmerel.launcher2.LauncherListener;

public interface BaseListener extends LauncherListener {
}
