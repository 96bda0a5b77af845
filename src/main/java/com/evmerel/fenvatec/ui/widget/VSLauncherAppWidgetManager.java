/*
 * Adds app widgets to the launcher and serves the widget host the rest of the launcher uses. It
 * holds one widget host built from the environment's host id, listens for a widget-add broadcast,
 * and sends configuration-activity results into the desktop workspace or a dragging folder's paged
 * view. Results that come while a widget is still pending wait in a static list until
 * flushPendingAdds replays them. Every add path finds its destination through the shared
 * targetInfo, which setTargetInfo supplies and handlePendingAdd clears. init creates the host and
 * registers the receiver, and destroy undoes both. It also maps widgets to screen rectangles and,
 * off the main thread, broadcasts black or white colour choices taken from the wallpaper behind
 * each allowed widget.
 */
package com.evmerel.fenvatec.ui.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.Toast;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.wallpaperchanged.ColorStyleHelper;
import com.evmerel.fenvatec.changed.wallpaperchanged.VSLauncherWallpaperManager;
import com.evmerel.fenvatec.data.AppDataManager;
import com.evmerel.fenvatec.data.info.AllWidgetInfo;
import com.evmerel.fenvatec.data.list.DataList;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.environment.filter.WidgetFilter;
import com.evmerel.fenvatec.environment.provider.settings.SettingsProvider;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;
import com.evmerel.fenvatec.ui.FenvaTecWorkspace;
import com.evmerel.fenvatec.ui.dragndrop.DragView;
import com.evmerel.fenvatec.ui.folder.VSFolder;
import com.evmerel.fenvatec.ui.helper.DragLayerUtils;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.log.LogUtils2;
import com.evmerel.fenvatec.util.system.InputMethodUtils;
import com.evmerel.fenvatec.util.thread.BackgroundExecutor2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Registered as a receiver for its own widget-add action by init, so one instance is both the host
 * owner and the broadcast target; destroy must run to unregister it.
 */
public class VSLauncherAppWidgetManager extends BroadcastReceiver {

    /**
     * Null until startListening2 succeeds; finishWidgetAdd, handlePendingAdd, onActivityResult,
     * configureWidget and deleteAppWidgetId return early or do nothing while it is null.
     */
    private VSLauncherAppWidgetHost appWidgetHost;
    /**
     * Static, so results queued by one instance are replayed by whichever instance calls
     * flushPendingAdds.
     */
    private static ArrayList<PendingWidgetAdd> pendingAdds = new ArrayList<PendingWidgetAdd>();
    /**
     * Destination of the widget being added; getTargetWorkspace reads its container, and
     * handlePendingAdd sets it to null, so a new add flow needs setTargetInfo first or every path
     * returning on a null workspace stops early.
     */
    private AllWidgetInfo targetInfo = new AllWidgetInfo();
    /**
     * Keeps init from creating a second host and registering the receiver twice; destroy resets it
     * so init can run again.
     */
    private boolean initialized = false;

    /**
     * With needInit false the caller must call init before the host exists.
     */
    public VSLauncherAppWidgetManager(boolean needInit) {
        if (needInit) {
            init();
        }
    }

    /**
     * one widget has added ,on conf result .
     */
    private void finishWidgetAdd(int result, int newWidgetId) {
        // Completes a configured add: with RESULT_OK the widget id is added at targetInfo's
        // position, with RESULT_CANCELED the id is given back to the host; any other code does
        // neither, but the drag animation still ends.
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null || appWidgetHost == null) {
            return;
        }
        FenvaTecWorkspace workspace = getTargetWorkspace();
        FenvaTecDragLayer dragLayer = launcher.getDragLayer();
        if (workspace == null || dragLayer == null) {
            return;
        }
        if (result == Activity.RESULT_OK) {
            workspace.addWidgetToScreen(InputMethodUtils.getDefaultContainer(),
                    newWidgetId, targetInfo, true);
        } else if (result == Activity.RESULT_CANCELED) {
            // Add mode is turned off only when the launcher is in its workspace state.
            if (launcher.isWorkspaceState2()) {
                workspace.setWidgetAddMode(false);
            }
            // Frees the id allocated for the cancelled widget so the host does not keep it bound.
            appWidgetHost.deleteAppWidgetId(newWidgetId);
        }
        // Runs for every result that gets past the null checks, so the drag feedback never stays
        // on screen.
        dragLayer.endDragAnimation((DragView) null, (ValueAnimator) null);
    }

    /**
     * start one widget config .
     */
    public static void startWidgetConfigure(AppWidgetProviderInfo info, int newWidgetId) {
        // Static helper that launches the provider's configure activity for an already allocated
        // id; it does nothing when the launcher singleton is gone.
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return;
        }
        try {
            LogUtils2.info("VSLauncherAppWidgetManager",
                    "startActivityViewConfigureActivitySafely " + info + "; " + newWidgetId);
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, newWidgetId);
            intent.setComponent(info.configure);
            // Result code 2003 goes back through the launcher's activity result path;
            // onActivityResult here consumes only 2001 and 2002 and returns false for 2003.
            launcher.startActivityForResult(intent, 2003);
        } catch (ActivityNotFoundException e) {
            // A missing activity shows a toast; any other exception is only logged, so the id
            // stays allocated either way.
            Toast.makeText(launcher, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtils2.info("VSLauncherAppWidgetManager", e.getMessage(), e);
        }
    }

    private void startListening2(String msg) {
        // Builds a fresh host each call from the host id the environment manager reports,
        // replacing the field.
        int hostId = FenvaTecLauncherEnvironmentManager.getInstance().getWidgetHostId();
        LogUtils2.info("VSLauncherAppWidgetManager", "startWidgetListening, msg = " + msg
                + ", widgetHostId: " + hostId);
        appWidgetHost = new VSLauncherAppWidgetHost(hostId);
        // An exception here reaches init's catch block, which leaves initialized false.
        appWidgetHost.startListening();
    }

    /**
     * Adds the widget described by a pending result to the target workspace.
     */
    private boolean handlePendingAdd(PendingWidgetAdd pendingAdd) {
        // Replays one stored result: 2002 goes through addWidgetToScreen and 2001 through
        // placeWidgetOnScreen, both with the widget id from the result intent (-1 when the extra
        // is absent) and targetInfo's position; it returns true only for these two codes.
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null || appWidgetHost == null) {
            return false;
        }
        FenvaTecWorkspace workspace = getTargetWorkspace();
        if (workspace == null) {
            return false;
        }
        boolean added = false;
        switch (pendingAdd.requestCode) {
            case 2002:
                int appWidgetId = pendingAdd.data.getIntExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                workspace.addWidgetToScreen(InputMethodUtils.getDefaultContainer(),
                        appWidgetId, targetInfo, true);
                added = true;
                break;
            case 2001:
                appWidgetId = pendingAdd.data.getIntExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                workspace.placeWidgetOnScreen(InputMethodUtils.getDefaultContainer(),
                        appWidgetId, targetInfo, true);
                added = true;
                break;
            default:
                break;
        }
        // Cleared even for an unknown request code, so the next add must set its target again.
        targetInfo = null;
        return added;
    }

    /**
     * Only senders holding WRITE_SECURE_SETTINGS can deliver the add action; RECEIVER_EXPORTED
     * lets such senders outside this app reach it. A failed registration is logged and init goes
     * on.
     */
    private void registerAddReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("vivo.intent.action.WIDGET_ADD");
            context.registerReceiver(this, intentFilter, android.Manifest.permission.WRITE_SECURE_SETTINGS, null,
                    Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            LogUtils2.warn("VSLauncherAppWidgetManager", "register exception.");
        }
    }

    /**
     * stop Listening widget.
     */
    private void stopListening(String msg) {
        LogUtils2.info("VSLauncherAppWidgetManager", "stopWidgetListening,msg = " + msg);
        // Exceptions are caught so destroy still resets its flag after a failed stop.
        try {
            if (appWidgetHost != null) {
                appWidgetHost.stopListening();
            } else {
                LogUtils2.warn("VSLauncherAppWidgetManager",
                        "try to stopListening but mAppWidgetHost == null");
            }
        } catch (Exception e) {
            LogUtils2.error("VSLauncherAppWidgetManager",
                    "stopWidgetListening error ", e);
        }
    }

    private void unregisterAddReceiver(Context context) {
        try {
            // Unregistering a receiver that is not registered throws; the exception is caught, so
            // destroy can run even after a failed registration.
            context.unregisterReceiver(this);
        } catch (Exception e) {
            LogUtils2.warn("VSLauncherAppWidgetManager", "unregister exception.");
        }
    }

    /**
     * get target workspace.
     */
    private FenvaTecWorkspace getTargetWorkspace() {
        // Gives the launcher workspace for the desktop container, and for any other container the
        // open folder's paged view, but only while that folder is dragging and its id equals the
        // container. For example, container 12 with an open dragging folder whose id is 12 gives
        // its paged view, and a folder with id 7 gives null.
        FenvaTecWorkspace workspace = null;
        if (targetInfo == null) {
            return null;
        }
        long container = targetInfo.getContainer();
        // -100 is the desktop container
        if (container == -100L) {
            // The launcher singleton is not null-checked here; every caller in this class checks
            // it before calling.
            workspace = FenvaTecLauncher.getInstance().getWorkspace();
        } else {
            VSFolder folder = FenvaTecLauncher.getInstance().getOpenFolder();
            if (folder != null && folder.isDragInProgress()) {
                if (folder.getFolderInfo() != null
                        && folder.getFolderInfo().getId() == container) {
                    workspace = folder.getFolderPagedView();
                }
            }
        }
        return workspace;
    }

    /**
     * Safe to call repeatedly once it has succeeded; the receiver is registered with the
     * application context even when listening failed.
     */
    public void init() {
        LogUtils2.debug("VSLauncherAppWidgetManager", "init...mHasInit = "
                + initialized);
        if (initialized) {
            return;
        }
        try {
            startListening2("LauncherAppwidgetManager init");
            initialized = true;
        } catch (Exception e) {
            initialized = false;
            LogUtils2.error("VSLauncherAppWidgetManager",
                    "init...startWidgetListening failed,excepiton = ", e);
        }
        registerAddReceiver(LauncherApplication.getInstance());
    }

    /**
     * Config widget by id .
     */
    public void configureWidget(int widgetId) {
        // Opens the widget's configure activity with request code 2002 and no options, so its
        // result lands in onActivityResult's 2002 branch; nothing happens without a host.
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return;
        }
        if (appWidgetHost != null) {
            try {
                appWidgetHost.startAppWidgetConfigureActivityForResult(
                        launcher, widgetId, 0, 2002,
                        null);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(launcher, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Unregisters through the context given, so it has to reach the registration made with the
     * application context in init.
     */
    public void destroy(Context context) {
        LogUtils2.info("VSLauncherAppWidgetManager", "LauncherappwidgetManager destroySelf...");
        unregisterAddReceiver(context);
        stopListening("LauncherAppWidgetManager destroySelf");
        initialized = false;
    }

    /**
     * Puts a widget on the desktop, leaving the menu state first and scrolling to the first page
     * when isFirstPageActive reports true.
     */
    public void addItem(AllWidgetInfo item) {
        if ((FenvaTecLauncher.getInstance() == null)
                || (FenvaTecLauncher.getInstance().getWorkspace() == null)) {
            LogUtils2.info("VSLauncherAppWidgetManager",
                    "launcher or workSpace is null so return");
            return;
        }
        FenvaTecWorkspace workspace = FenvaTecLauncher.getInstance().getWorkspace();
        if (FenvaTecLauncher.getInstance().isMenuState()) {
            if (workspace.isFirstPageActive()) {
                workspace.scrollToFirstPage();
            }
            FenvaTecLauncher.getInstance().setState(FenvaTecLauncher.LauncherState2.WORKSPACE, null);
        }
        // When the item does not fit, one new screen is tried, but only while the screen count is
        // below the maximum; at the maximum the item is dropped without notice.
        boolean canPlace = workspace.getPresenter().canPlaceItem(item, false);
        if (canPlace) {
            workspace.getPresenter().placeItem(item, false);
        } else {
            FenvaTecLauncherEnvironmentManager envManager = FenvaTecLauncherEnvironmentManager.getInstance();
            // The boolean is true only for non-negative containers, so the desktop container -100
            // asks for the other limit.
            int workspaceMaxCount = envManager.getMaxPageCount(item.getContainer() >= 0);
            boolean mHasCustomAboveScreen = workspace.isFirstPageActive();
            int screenCount = workspace.getChildCount();
            if (screenCount < workspaceMaxCount) {
                ContentResolver contentResolver = FenvaTecLauncher.getInstance().getContentResolver();
                // The new screen id comes from the settings provider under the key "value".
                Bundle bundle = SettingsProvider.call(contentResolver, "generate_new_screen_id");
                long id = bundle.getLong("value");
                // Insert position: with 5 screens and the first page active the new screen goes at
                // index 4, otherwise at index 5.
                workspace.addScreen(id, mHasCustomAboveScreen ? screenCount - 1 : screenCount);
                canPlace = workspace.getPresenter().canPlaceItem(item, false);
                if (canPlace) {
                    workspace.getPresenter().placeItem(item, false);
                    VSCellLayout newCl = workspace.getCellLayoutOfScreen(id);
                    // The new cell layout's presenter is bound to the launcher only when the retry
                    // places the item.
                    newCl.getPresenter().getPresenterDelegate().bindLauncher(FenvaTecLauncher.getInstance());
                }
            }
        }
    }

    /**
     * Registers a host view with the widget host.
     */
    public void bindHostView(VSLauncherAppWidgetHostView view) {
        // Needs init to have created the host; there is no null check here.
        appWidgetHost.registerHostView(view);
    }

    /**
     * handle activity returned result.
     */
    public boolean onActivityResult(FenvaTecLauncher launcher, int requestCode,
                                    int resultCode, Intent data) {
        // Returns true when the result belongs to a widget add (request 2001 or 2002) and false
        // otherwise, including when no host or target workspace is available.
        if (launcher == null || appWidgetHost == null) {
            return false;
        }
        FenvaTecWorkspace workspace = getTargetWorkspace();
        FenvaTecDragLayer dragLayer = launcher.getDragLayer();
        if (workspace == null || dragLayer == null) {
            return false;
        }
        // The pending id is read before clearPendingWidgetState, and isWidgetPending is read after
        // it, so the waiting decision reflects the cleared state.
        int appWidgetId = workspace.getPendingAddWidgetId();
        workspace.clearPendingWidgetState();
        boolean waitForLauncherResume = workspace.isWidgetPending();
        // Filled only for RESULT_OK; for other results it keeps request code 0 and null data.
        PendingWidgetAdd pendingAdd = new PendingWidgetAdd();
        if (resultCode == Activity.RESULT_OK) {
            pendingAdd.requestCode = requestCode;
            pendingAdd.data = data;
            // targetInfo cannot be null here because getTargetWorkspace returned a workspace,
            // which it does only for a non-null targetInfo.
            pendingAdd.container = targetInfo.getContainer();
            pendingAdd.screen = targetInfo.getScreen();
            pendingAdd.cellX = targetInfo.getCellX();
            pendingAdd.cellY = targetInfo.getCellY();
        }
        // Request 2001 is consumed whatever the result, but only RESULT_OK queues or applies the
        // add.
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                if (waitForLauncherResume) {
                    VSLauncherAppWidgetManager.pendingAdds.add(pendingAdd);
                } else {
                    handlePendingAdd(pendingAdd);
                }
            }
            return true;
        }
        boolean isWidgetDrop = requestCode == 2002;
        if (isWidgetDrop) {
            // An id in the result intent overrides the workspace's pending id when it is zero or
            // more: pending 5 with extra 9 gives 9, no data gives 5.
            int id = data == null ? -1 : data.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            if (id >= 0) {
                appWidgetId = id;
            }
            if (appWidgetId >= 0 && resultCode != Activity.RESULT_CANCELED) {
                // While a widget is pending the result is stored for flushPendingAdds instead of
                // being applied now.
                if (waitForLauncherResume) {
                    VSLauncherAppWidgetManager.pendingAdds.add(pendingAdd);
                } else {
                    finishWidgetAdd(resultCode, appWidgetId);
                }
            } else {
                if (LogUtils2.debugEnabled) {
                    LogUtils2.warning("VSLauncherAppWidgetManager",
                            "Error: appWidgetId (EXTRA_APPWIDGET_ID) was not returned from "
                                    + "the \\" + "widget configuration activity.");
                }
                // A cancel or missing id runs the cancel branch of finishWidgetAdd, which releases
                // the id and leaves add mode.
                finishWidgetAdd(Activity.RESULT_CANCELED, appWidgetId);
            }
            // Ends the drag animation for every 2002 result, queued ones included.
            dragLayer.endDragAnimation((DragView) null, (ValueAnimator) null);
            return true;
        }
        // Other request codes are left for the caller to handle.
        return false;
    }

    /**
     * Decides whether widgets may resume. The checks run in order: not admin-locked gives true; no
     * launcher or workspace gives false; motion 0 gives true; stopped or scrolling gives false;
     * paused gives false unless motion is 1; last comes the keyguard test.
     */
    public boolean isWidgetResumeAllowed(boolean adminLocked, int motion) {
        if (!adminLocked) {
            return true;
        }
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return false;
        }
        FenvaTecWorkspace workspace = launcher.getWorkspace();
        if (launcher == null || workspace == null) {
            return false;
        }
        if (motion == 0) {
            return true;
        }
        if (launcher.isStopped() || workspace.isScrolling()) {
            return false;
        }
        if (launcher.isPaused() && motion != 1) {
            return false;
        }
        // motion 4 is a window resume, which is refused while the keyguard is locked
        if (motion != 4 || !InputMethodUtils.getKeyguardManager().isKeyguardLocked()) {
            return true;
        }
        if (LogUtils2.debugEnabled) {
            LogUtils2.debug("VSLauncherAppWidgetManager",
                    "motion_window_resume, keyGuard locked, disallow");
        }
        return false;
    }

    public void flushPendingAdds() {
        // Entries are replayed in the order they were queued, and the list is emptied afterwards
        // whether or not each add succeeded.
        for (int i = 0; i < pendingAdds.size(); i++) {
            handlePendingAdd(pendingAdds.get(i));
        }
        pendingAdds.clear();
    }

    public void deleteAppWidgetId(int widgetId) {
        // No-op before init has created a host.
        if (appWidgetHost != null) {
            appWidgetHost.deleteAppWidgetId(widgetId);
        }
    }

    public void setTargetInfo(AllWidgetInfo targetInfo) {
        // Must be set before an add flow starts, since getTargetWorkspace and the result handlers
        // read it.
        this.targetInfo = targetInfo;
    }

    public AppWidgetHost getAppWidgetHost() {
        // Null until init has succeeded.
        return appWidgetHost;
    }

    /**
     * Computes the widget's rect relative to the wallpaper.
     */
    public Rect computeWidgetRect(AllWidgetInfo widgetInfo) {
        // Never returns null: an empty rect when there is no launcher or workspace, the full
        // screen when the widget's screen has no cell layout, otherwise the cell span moved by the
        // page's X offset and the layout's top, then clamped to the screen size.
        Rect rect = new Rect();
        if (FenvaTecLauncher.getInstance() == null
                || FenvaTecLauncher.getInstance().getWorkspace() == null) {
            return rect;
        }
        FenvaTecWorkspace workspace = FenvaTecLauncher.getInstance().getWorkspace();
        FenvaTecLauncherEnvironmentManager envirManager = FenvaTecLauncherEnvironmentManager.getInstance();
        int width = envirManager.getScreenWidth();
        int height = envirManager.getScreenHeight();
        long screenId = widgetInfo.getScreen();
        int pageIndex = workspace.getPageIndexOfScreen(screenId);
        VSCellLayout cl = workspace.getCellLayoutOfScreen(screenId);
        if (cl == null) {
            rect.set(0,0,width, height);
            LogUtils2.info("Launcher.RecolorWidget", "cl==null,return rect = " + rect);
            return rect;
        }
        DragLayerUtils.cellToRect(cl, widgetInfo.getCellX(), widgetInfo.getCellY(),
                widgetInfo.getSpanX(), widgetInfo.getSpanY(), rect);
        LogUtils2.info("Launcher.RecolorWidget",
                "cl.cellToRect,now rect = " + rect);
        int clRelativeOffsetX = workspace.getPageOffsetX(pageIndex);
        int clRelativeOffsetY = cl.getTop();
        rect.offset(clRelativeOffsetX, clRelativeOffsetY);
        LogUtils2.info("Launcher.RecolorWidget",
                "now,rect is relative to workspace = " + rect + ";clRelativeOffsetX=" + clRelativeOffsetX + ";clRelativeOffsetY=" + clRelativeOffsetY);
        // clamp the rect to the screen bounds
        if (!(rect.left < 0 && rect.right <= 0)) {
            // Left is clamped only when the rect straddles 0: (-20, 100, 300, 400) becomes (0,
            // 100, 300, 400), while (-500, 100, -10, 400), wholly off to the left, keeps its
            // negative left.
            if (rect.left < 0 && rect.right > 0) {
                rect.left = 0;
            }
        }
        // Right and bottom are capped at the environment's screen width and height, and top at 0.
        if (rect.right > width) {
            rect.right = width;
        }
        if (rect.top < 0) {
            rect.top = 0;
        }

        if (rect.bottom > height) {
            rect.bottom = height;
        }
        LogUtils2.info("Launcher.RecolorWidget",
                "final ,rect is relative to wallpaper = " + rect);
        return rect;
    }

    public void recolorAppWidgets() {
        LogUtils2.info("Launcher.RecolorWidget", "recolor app widget");
        // Returns at once; the scan and broadcasts run on the background executor, reading
        // launcher data from that thread.
        BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                long starttime = System.currentTimeMillis();
                LogUtils2.info("Launcher.RecolorWidget", "recolorAppWidget...start...");
                if (FenvaTecLauncher.getInstance() == null) {
                    LogUtils2.warn("Launcher.RecolorWidget",
                            "recolor app widget return.");
                    return;
                }
                WidgetFilter widgetFilter =
                        FenvaTecLauncherEnvironmentManager.getInstance().getWidgetFilter();

                AppDataManager appDataManager = AppDataManager.getInstance(FenvaTecLauncher.getInstance());
                DataList appWidgets = appDataManager.getAllWidgets();
                LogUtils2.info("Launcher.RecolorWidget",
                        "appWidgets size: " + appWidgets.size());
                String wallpaperColorStyle;
                VSLauncherWallpaperManager wallpaperManager = VSLauncherWallpaperManager.getInstance();
                Rect screenRect = wallpaperManager.getScreenRect();
                boolean isScreenWhite = wallpaperManager.isRectWhiteStyle(screenRect);
                HashMap<String, String> colorChangeToMap = new HashMap<String, String>();
                HashMap<String, String> colorChangeSupportShadowToMap = new HashMap<String, String>();
                ArrayList<ComponentName> colorChangeWidgetList = new ArrayList<ComponentName>();
                // Inverted from the whole-screen style: a white wallpaper gives "black" text,
                // anything else "white".
                String colorWhole = isScreenWhite ? "black" : "white";
                HashSet<String> allowedWidgetSet = widgetFilter.getAllowedComponents();
                for (int i = 0; i < appWidgets.size(); i++) {
                    AllWidgetInfo info = (AllWidgetInfo) appWidgets.get(i);
                    if (info == null || info.getComponent() == null) {
                        continue;
                    }
                    // A widget is recoloured only when its flattened component string is in the
                    // filter's allowed set.
                    boolean containAppWidget = allowedWidgetSet.contains(info.getComponent().flattenToString());
                    LogUtils2.info("Launcher.RecolorWidget",
                            "cn: " + info.getComponent());
                    LogUtils2.info("Launcher.RecolorWidget",
                            "containAppWidget: " + containAppWidget);
                    if (containAppWidget) {
                        //get coordinate
                        Rect rect = computeWidgetRect(info);
                        String colorChangeTo;
                        if (rect != null) {
                            wallpaperColorStyle = wallpaperManager.getColorStyleOfRect(rect);
                            // The shadow value joins the whole-screen colour with the widget
                            // area's shadow flag, while colorChangeTo uses the widget area's own
                            // style. On a white screen a widget over a dark, shadowed area gets
                            // "black_have_shadow" in one map and "white" in the other.
                            String colorChangeToSupportShadow = colorWhole + (ColorStyleHelper.hasShadow(wallpaperColorStyle) ? "_have_shadow" : "_no_shadow");
                            colorChangeSupportShadowToMap.put(info.getKey(), colorChangeToSupportShadow);
                            colorChangeTo = ColorStyleHelper.isBlackStyle(wallpaperColorStyle) ? "black" : "white";
                            colorChangeToMap.put(info.getKey(), colorChangeTo);
                            // Avoids duplicate broadcasts when several instances of one provider
                            // are on the desktop; both maps stay keyed per widget.
                            if (!colorChangeWidgetList.contains(info.getComponent())) {
                                colorChangeWidgetList.add(info.getComponent());
                            }
                            LogUtils2.debug("Launcher.RecolorDebug","ComponentName:" + info.getComponent() + ";id:" + info.getKey() + ";wallpaperColorStyle: " + wallpaperColorStyle + ";colorChangeToSupportShadow:" + colorChangeToSupportShadow + ";colorChangeTo = " + colorChangeTo);
                        } else {
                            colorChangeTo = "white";
                        }
                        LogUtils2.info("Launcher.RecolorWidget",
                                "containAppWidget: " + colorChangeTo);
                    }
                }
                // send broadcast to recolor
                Intent sendIntent = new Intent("com.widget.color.changed");
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra("colors", colorChangeToMap);
                sendIntent.putExtra("color_whole", colorWhole);
                sendIntent.putExtra("is_recolor_support_shadow", true);
                sendIntent.putExtra("colors_support_shadow", colorChangeSupportShadowToMap);
                if(DeviceUtils2.isSupportRecolorBroadcast())
                {
                    if(LogUtils2.debugEnabled)
                    {
                        LogUtils2.info("Launcher.RecolorWidget",
                                "mColorChangeToMap is " + colorChangeToMap + ",colorChangeWidgetList is " + colorChangeWidgetList);
                    }
                    for (ComponentName componentName : colorChangeWidgetList) {
                        // One intent object is reused, so each targeted broadcast carries the full
                        // maps for all widgets, not just that component's entries.
                        sendIntent.setComponent(componentName);
                        LauncherApplication.getInstance().sendBroadcast(sendIntent);
                    }
                }
                else{
                    // Without targeted delivery a single broadcast with no component set goes out.
                    LauncherApplication.getInstance().sendBroadcast(sendIntent);
                }
                LogUtils2.info("Launcher.RecolorWidget",
                        "recolorAppWidget...end...spendtime = " + (System.currentTimeMillis() - starttime));
            }
        });
    }

    /**
     * Handles the widget add broadcast and adds the requested widget to the desktop.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only the widget-add action is handled; any other action is ignored.
        LogUtils2.info("VSLauncherAppWidgetManager", "onReceive is called.");
        String action = intent.getAction();
        if ("vivo.intent.action.WIDGET_ADD".equals(action)) {
            try {
                String pn = intent.getStringExtra("packageName");
                String cn = intent.getStringExtra("className");
                LogUtils2.info("VSLauncherAppWidgetManager",
                        "onReceive packageName = " + pn + ", className = " + cn);
                String widgetPn = intent
                        .getStringExtra("widgetPackageName");
                String widgetCn = intent
                        .getStringExtra("widgetClassName");
                LogUtils2.info("VSLauncherAppWidgetManager",
                        "onReceive widgetPackageName = " + widgetPn + ", widgetClassName = " + widgetCn);
                // Only empty strings are rejected here; a missing extra is null, which makes the
                // ComponentName constructor throw, and the catch block below logs it.
                if ("".equals(pn) || "".equals(cn) || "".equals(widgetPn) || "".equals(widgetCn)) {
                    if (LogUtils2.debugEnabled) {
                        LogUtils2.info("VSLauncherAppWidgetManager", " the argument of ACTION_WIDGET_ADD intent is illegal !");
                    }
                    return;
                }
                // get packageName and componentName
                ComponentName mComponentName = new ComponentName(pn, cn);
                ComponentName mWidgetComponentName = new ComponentName(widgetPn, widgetCn);
                // The requesting component and the widget provider class are checked separately,
                // and either one failing ends the request.
                if (!AppConstants.isWidgetAllowedForLauncher(mComponentName)) {
                    if (LogUtils2.debugEnabled) {
                        LogUtils2.info("VSLauncherAppWidgetManager", pn + " can not add widget to launcher !");
                    }
                    return;
                }

                if (!AppConstants.isWidgetProviderAllowed(widgetCn)) {
                    LogUtils2.info("VSLauncherAppWidgetManager", widgetCn + " can not add widget to launcher ");
                    return;
                }
                // The provider must match exactly one installed entry: zero matches (not
                // installed) or several both end the request without adding anything.
                List<AppWidgetProviderInfo> widgets = new ArrayList<AppWidgetProviderInfo>();
                AppWidgetManager manager = AppWidgetManager.getInstance(context.getApplicationContext());
                List<AppWidgetProviderInfo> providers = manager.getInstalledProviders();
                for (AppWidgetProviderInfo info : providers) {
                    if (info.provider.equals(mWidgetComponentName)) {
                        if (!widgets.contains(info)) {
                            widgets.add(info);
                        }
                    }
                }
                if (widgets.size() != 1) {
                    return;
                }
                AppWidgetProviderInfo appWidgetProviderInfo = widgets.get(0);
                if (appWidgetProviderInfo == null) {
                    return;
                }
                // The provider info is turned into an AllWidgetInfo and passed to addItem, which
                // may create a new screen to fit it.
                WidgetItemInfo widgetItemInfo = new WidgetItemInfo(appWidgetProviderInfo, null, null);
                AllWidgetInfo widgetInfo = new AllWidgetInfo();
                widgetInfo.setComponent(widgetItemInfo.getComponent());
                widgetInfo.setKey(widgetItemInfo.getKey());
                widgetInfo.fillFromItem(widgetInfo, widgetItemInfo);
                addItem(widgetInfo);
            } catch (Exception e) {
                LogUtils2.error("VSLauncherAppWidgetManager", "onReceive exception. e = ", e);
            }
        }
    }

    /**
     * One stored configuration result: the request code and result intent, plus the target
     * position copied from targetInfo when the result arrived.
     */
    private static class PendingWidgetAdd {
        int requestCode;
        Intent data;
        long container;
        long screen;
        int cellX;
        int cellY;
    }
}
