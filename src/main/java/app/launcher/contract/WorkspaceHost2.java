/*
 * Joins WorkspaceView with PageLayoutBase and adds no members.
 */
package app.launcher.contract;

import app.uninstall2.PresenterView;

public interface WorkspaceHost2 extends WorkspaceView, PageLayoutBase, PresenterView<LauncherCallbacks> {
}
