/*
 * Joins LauncherListener and InfoItemView into one type, with no members of its own.
 */
package app.launcher.contract;

import com.evmerel.launcher2.LauncherListener;

import app.drag.InfoItemView;

public interface LauncherInfoListener extends LauncherListener, InfoItemView {
}
