/*
 * Forwards callbacks from the overlay service to launcher-side objects: the launcher's custom
 * layout container, the wallpaper manager, the widget package manager, the suggestion update
 * controller and the transition controller. Most methods look up Launcher.getInstance() and its
 * container on every call and skip the work, sometimes with a log line, when either is null. Some
 * calls come in pairs and share state held elsewhere. onStartScrollFromMirafen pauses suggestion
 * updates and onEndScrollFromMirafen restarts them. registerRemoteAnimations and
 * unregisterRemoteAnimations use the same config gate and tag. The list getters build a new
 * ArrayList on each call.
 */
package app.launcher.bind;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Trace;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.widgetdownload.WidgetPackageManager;

import app.suggest.widget.SugUiUpdateController;
import app.widget2.WidgetLoadRequest;
import app.util3.LauncherSpecialConstants;
import launcher.transition.LauncherTransitionController;
import log2.Logger;
import overlay.OverlayHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * 从launcher回调客户端的接口实现类.
 */
public class LauncherClientCallbacksAdapter implements LauncherClientCallbacks {

    /**
     * When the launcher or its container is not available, this reports the overlay as visible
     * (true). Otherwise the container answers.
     */
    @Override
    public boolean isOverlayVisible() {
        if (Launcher.getInstance() == null || Launcher.getInstance().getCustomLayoutContainer() == null) {
            return true;
        }
        return Launcher.getInstance().getCustomLayoutContainer().isOverlayVisible();
    }

    /**
     * Progress goes to the container with false as the second argument. If the container is
     * missing, the value is only logged and dropped, and it is not replayed later.
     */
    @Override
    public void onOverlayScrolled(float progress) {
        if (Launcher.getInstance() == null || Launcher.getInstance().getCustomLayoutContainer() == null) {
            Logger.debug("Launcher.LauncherClientCallbacksAdapter", "onOverlayScrollChanged container is null, progress:" + progress);
            return;
        }
        Launcher.getInstance().getCustomLayoutContainer().onOverlayScrollChanged(progress, false);
    }

    /**
     * Returns early while OverlayHandle's flag is set, so the container gets no state changes
     * then. Only a disconnect (connected == false) reaches the container, and the suspended value
     * never changes what happens.
     */
    @Override
    public void onServiceStateChanged(boolean connected, boolean suspended) {
        if (OverlayHandle.isOverlayFlagSet()) {
            Logger.debug("Launcher.LauncherClientCallbacksAdapter", "current is goolge overlay, so return");
            return;
        }
        if (!connected && Launcher.getInstance() != null && Launcher.getInstance().getCustomLayoutContainer() != null) {
            Logger.debug("Launcher.LauncherClientCallbacksAdapter", "onServiceStateChanged");
            Launcher.getInstance().getCustomLayoutContainer().onServiceStateDisconnected();
        }
    }

    @Override
    public void onSnapToMirafen(int screenId) {
        if (Launcher.getInstance() != null && Launcher.getInstance().getCustomLayoutContainer() != null) {
            // screenId is only logged, since snapToMiraFen always snaps to the overlay page.
            Logger.debug("Launcher.LauncherClientCallbacksAdapter", "onSnapMirafen screenId:" + screenId);
            Launcher.getInstance().getCustomLayoutContainer().snapToMiraFen();
        }
    }

    @Override
    public void onEndScrollFromMirafen() {
        Logger.debug("Launcher.LauncherClientCallbacksAdapter", "endScrollFromMirafen");
        if (Launcher.getInstance() != null && Launcher.getInstance().getCustomLayoutContainer() != null) {
            Launcher.getInstance().getCustomLayoutContainer().endScrollFromMirafen();
        }

        // Runs even when the launcher is missing, so updates paused in onStartScrollFromMirafen
        // are always restarted.
        SugUiUpdateController.getInstance().restartUpdateContent("mirafen_back_to_launcher_end");
    }

    /**
     * The left and right bounds go to the container unchanged. When the container is missing, the
     * change is logged and lost.
     */
    @Override
    public void onMirafenContentWidthChanged(int left, int right) {
        Logger.debug("Launcher.LauncherClientCallbacksAdapter", "mirafenContentWidth");
        if (Launcher.getInstance() == null || Launcher.getInstance().getCustomLayoutContainer() == null) {
            Logger.debug("Launcher.LauncherClientCallbacksAdapter", "mirafenContentWidth is fail.");
        } else {
            Launcher.getInstance().getCustomLayoutContainer().setMirafenContentWidth(left, right);
        }
    }

    /**
     * Does nothing without a launcher instance, because the wallpaper manager needs it as the
     * target.
     */
    @Override
    public void changeStatusBarColor(int color) {
        Logger.debug("Launcher.LauncherClientCallbacksAdapter", "changeStatusBarColor from mirafen is color : " + color);
        if (Launcher.getInstance() != null) {
            // Keeps the current status-bar white style; only the color comes from mirafen.
            LauncherWallpaperManager.getInstance().changeStatusBarColor(Launcher.getInstance(), color,
                    LauncherWallpaperManager.getInstance().isStatusBarWhiteStyle(), "changeStatusBarColorHibard");
        }
    }

    /**
     * Copies the constant set into a new list on every call, so callers can change the result
     * without touching the set. The order follows the set's iteration order.
     */
    @Override
    public List<String> getCustomViewWidgetPkgList() {
        Logger.debug("Launcher.LauncherClientCallbacksAdapter", "getLauncherCustomViewWidgetPkgList");
        return new ArrayList<>(LauncherSpecialConstants.widgetPackageSet);
    }

    /**
     * The multi-window state is only logged. The color goes to the wallpaper manager unchanged.
     */
    @Override
    public void changeNavigationBarColor(int color) {
        if (Launcher.getInstance() != null) {
            Logger.debug("Launcher.LauncherClientCallbacksAdapter", "changeNavigationBarColor from mirafen is multiWindowMode : " + Launcher
                    .getInstance().isInMultiWindowMode());
            LauncherWallpaperManager.getInstance().changeNavigationBarColorForHibord(Launcher.getInstance(), color, "changeNavigationBarColorService");
        }
    }

    @Override
    public void unregisterRemoteAnimations() {
        Logger.info2("Launcher.LauncherClientCallbacksAdapter", "unRegisterRemoteAnimations from mirafen");
        // Acts only when remote animations are enabled in the config. The "mirafen" tag pairs this
        // call with registerRemoteAnimations.
        if (LauncherEnvironmentManager.getInstance().getConfig().isRemoteAnimationEnabled()) {
            LauncherTransitionController.getInstance().unregisterRemoteAnimations("mirafen");
        }
    }

    /**
     * Pauses suggestion UI updates under its own tag. onEndScrollFromMirafen restarts them under a
     * different tag.
     */
    @Override
    public void onStartScrollFromMirafen() {
        Logger.debug("Launcher.LauncherClientCallbacksAdapter", "startScrollFromMirafen");
        SugUiUpdateController.getInstance().pauseUpdateContent("mirafen_back_to_launcher_start");
    }

    /**
     * Takes one of two paths. Before the launcher exists or has been resumed, it only records a
     * request state (visible false, enabled true) with WidgetPackageManager and fetches nothing.
     * After that, it fetches all plugin package names right away, tagged "downloadAllWidgets".
     */
    @Override
    public void downloadAllWidgets() {
        Logger.debug("Launcher.LauncherClientCallbacksAdapter", "downloadAllWidgets");
        if (null == Launcher.getInstance() || !Launcher.getInstance().hasBeenResumed()) {
            WidgetLoadRequest mWidgetLoadRequest = new WidgetLoadRequest();
            mWidgetLoadRequest.visible = false;
            mWidgetLoadRequest.enabled = true;
            WidgetPackageManager.getInstance().setLauncherState(mWidgetLoadRequest);
        } else {
            WidgetPackageManager.getInstance().fetchAllPluginPackageNames("downloadAllWidgets", false);
        }
    }

    @Override
    public void onBundleReceived(Bundle extras) {
    }

    /**
     * Parses each flattened "package/class" string into a ComponentName, in array order, into a
     * fresh list on each call.
     */
    @Override
    public List<ComponentName> getCustomViewComponents() {
        List<ComponentName> list = new ArrayList<>();
        for (String flatName : LauncherSpecialConstants.flattenedDailyWidgets) {
            list.add(ComponentName.unflattenFromString(flatName));
        }

        return list;
    }

    /**
     * Passes the overlay's data-ready signal to the container. It has no effect if the launcher or
     * container is missing.
     */
    @Override
    public void onMirafenDataPrepared() {
        Logger.info2("Launcher.LauncherClientCallbacksAdapter", "mirafenDataPrepared");
        if (Launcher.getInstance() != null && Launcher.getInstance().getCustomLayoutContainer() != null) {
            Launcher.getInstance().getCustomLayoutContainer().onMirafenPrepared();
        }
    }

    @Override
    public void onSwitchOverlay() {
        Logger.info2("Launcher.LauncherClientCallbacksAdapter", "switchOverlay from mirafen");
    }

    /**
     * param is only logged. The container's endScrollFromLauncher takes no arguments.
     */
    @Override
    public void onEndScrollFromLauncher(int param) {
        Logger.debug("Launcher.LauncherClientCallbacksAdapter", "endScrollFromLauncher flag:" + param);
        if (Launcher.getInstance() != null && Launcher.getInstance().getCustomLayoutContainer() != null) {
            Launcher.getInstance().getCustomLayoutContainer().endScrollFromLauncher();
        }
    }

    @Override
    public void registerRemoteAnimations() {
        Logger.info2("Launcher.LauncherClientCallbacksAdapter", "registerRemoteAnimations from mirafen");
        // Same config gate and "mirafen" tag as unregisterRemoteAnimations.
        if (LauncherEnvironmentManager.getInstance().getConfig().isRemoteAnimationEnabled()) {
            LauncherTransitionController.getInstance().registerRemoteAnims("mirafen");
        }
    }

    /**
     * Scroll callbacks are traced only while the system trace is recording.
     */
    @Override
    public boolean isScrollTraceDisabled() {
        return !Trace.isEnabled();
    }

    /**
     * Only logs; the launcher keeps its own page state.
     */
    @Override
    public void onPageStateChanged(int state) {
        Logger.debug("Launcher.LauncherClientCallbacksAdapter", "pageStateChanged from mirafen state:" + state);
    }

    /**
     * Checks the overlay's widget plugins again, as downloadAllWidgets does once the launcher has
     * been resumed.
     */
    @Override
    public void refreshWidgets() {
        Logger.debug("Launcher.LauncherClientCallbacksAdapter", "refreshWidgets");
        // Unlike downloadAllWidgets, this records nothing when the launcher is absent or not yet
        // resumed, so a refresh asked for that early is dropped.
        if (Launcher.getInstance() != null && Launcher.getInstance().hasBeenResumed()) {
            WidgetPackageManager.getInstance().fetchAllPluginPackageNames("refreshWidgets", false);
        }
    }

    /**
     * Only logs; closing the overlay is driven by the launcher's own scroll.
     */
    @Override
    public void onDismiss() {
        Logger.info2("Launcher.LauncherClientCallbacksAdapter", "dismiss from mirafen");
    }

    /**
     * Same parsing as getCustomViewComponents, but from the alternate flattened list.
     */
    @Override
    public List<ComponentName> getDefaultWidgetComponents() {
        List<ComponentName> list = new ArrayList<>();
        for (String flatName : LauncherSpecialConstants.flattenedDailyWidgetsAlt) {
            list.add(ComponentName.unflattenFromString(flatName));
        }
        return list;
    }
}
