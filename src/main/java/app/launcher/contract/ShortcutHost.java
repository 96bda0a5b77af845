/*
 * ScreenDrawer under another name, with no members of its own.
 */
package app.launcher.contract;

public interface ShortcutHost extends ScreenDrawer {
}
