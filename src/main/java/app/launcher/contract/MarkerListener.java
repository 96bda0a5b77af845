/*
 * Marker over LauncherListener with no members of its own.
 */
package app.launcher.contract;

import com.evmerel.launcher2.LauncherListener;

public interface MarkerListener extends LauncherListener {
}
