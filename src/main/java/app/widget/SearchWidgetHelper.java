/*
 * Relays hot-word events to search widgets placed on the current workspace screen.
 * notifyHotWordsBlocked stores the scene and sends a command to each matching widget.
 * notifyHotWordsShowed later reuses the stored scene, sends a follow-up command and resets the
 * scene to -1, so a show without an earlier block does nothing. Only host views whose provider
 * package equals PURESEARCH_PACKAGE and that expose a widget view are addressed.
 */
package app.widget;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import log2.Logger;

public class SearchWidgetHelper {
    private static final String TAG = "SearchWidgetHelper";
    private static final String PURESEARCH_PACKAGE = "com.vivo.puresearch";

    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully built
     * instance.
     */
    public static volatile SearchWidgetHelper instance = null;
    /**
     * -1 means no blocked event is pending. Any other value is consumed by the next
     * notifyHotWordsShowed.
     */
    public int scene = -1; //等待事件

    /**
     * Returns an empty string when the item info, provider info or provider is missing, so such
     * views never match the package. hostView itself must be non-null.
     */
    public static String getWidgetPackage(LauncherAppWidgetHostView hostView) {
        if (hostView.getInfo() != null && hostView.getInfo().getProviderInfo() != null
                && hostView.getInfo().getProviderInfo().provider != null) {
            return hostView.getInfo().getProviderInfo().provider.getPackageName();
        }
        return "";
    }

    public static SearchWidgetHelper getInstance() {
        if (instance == null) {
            synchronized (SearchWidgetHelper.class) {
                if (instance == null) {
                    instance = new SearchWidgetHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 通知搜索小部件被阻断
     * @param scene 阻断场景
     */
    public void notifyHotWordsBlocked(int scene) {
        Logger.debug(TAG, "notifyWidgetWithHotWordsBlocked scene : " + scene);
        // The scene is stored before any lookup, so it is kept for notifyHotWordsShowed even when
        // no launcher or widget is found.
        this.scene = scene;
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getWorkspace() != null && launcher.getWorkspace().getCurrentScreen() != null) {
            ViewGroup container = launcher.getWorkspace().getCurrentScreen().getShortcutAndWidgetContainer();
            if (container != null && container.getChildCount() > 0) {
                // Only children of the current screen are visited, so search widgets on other
                // screens receive nothing.
                for (int i = 0; i < container.getChildCount(); i++) {
                    View view = container.getChildAt(i);
                    if (view instanceof LauncherAppWidgetHostView) {
                        LauncherAppWidgetHostView launcherAppWidgetHostView = (LauncherAppWidgetHostView) view;
                        if (PURESEARCH_PACKAGE.equals(getWidgetPackage(launcherAppWidgetHostView)) && launcherAppWidgetHostView.getLauncherAppWidgetView() != null) {
                            Bundle extras = new Bundle();
                            extras.putInt("user_action", scene);
                            int cmd;
                            // Scene 7 sends command 10, and every other scene sends command 11.
                            // Each carries the scene as user_action.
                            if (scene == 7) {
                                cmd = 10;
                            } else {
                                cmd = 11;
                            }
                            launcherAppWidgetHostView.getLauncherAppWidgetView().sendCommand(cmd, extras);
                        }
                    }
                }
            }
        }
    }

    /**
     * 搜索小部件通知热词结果
     */
    public void notifyHotWordsShowed() {
        // Returns without touching scene, which is already -1.
        if (scene == -1) {
            Logger.debug(TAG, "notifyWidgetWithHotWordsShowed : other scene return");
            return;
        } else {
            Logger.debug(TAG, "notifyWidgetWithHotWordsShowed scene : " + scene);
        }

        // Works on a local copy so the remap below does not change the stored scene before it is
        // reset. A block with scene 7 is followed here by command 10 with user_action 8; a block
        // with scene 3 is followed by command 10 with user_action 3.
        int curScene = scene;
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getWorkspace() != null && launcher.getWorkspace().getCurrentScreen() != null) {
            ViewGroup container = launcher.getWorkspace().getCurrentScreen().getShortcutAndWidgetContainer();
            if (container != null && container.getChildCount() > 0) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    View view = container.getChildAt(i);
                    if (view instanceof LauncherAppWidgetHostView) {
                        LauncherAppWidgetHostView launcherAppWidgetHostView = (LauncherAppWidgetHostView) view;
                        if (PURESEARCH_PACKAGE.equals(getWidgetPackage(launcherAppWidgetHostView)) && launcherAppWidgetHostView.getLauncherAppWidgetView() != null) {
                            if (curScene == 7) {
                                curScene = 8;
                            }
                            Bundle extras = new Bundle();
                            extras.putInt("user_action", curScene);
                            launcherAppWidgetHostView.getLauncherAppWidgetView().sendCommand(10, extras);
                        }
                    }
                }
            }
        }

        // Reset even when no widget was found, so a repeated call returns at the first check.
        scene = -1;
    }
}
