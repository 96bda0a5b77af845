/*
 * Keeps the launcher's two-way Binder link with an external up-slide service and turns that
 * service's requests into launcher UI changes. A lazily created singleton starts and binds the
 * service through bindRunnable. On connection it registers mLauncherCallback so the service can
 * call back. Outgoing calls from lifecycle hooks and gesture-bar methods go through upSlideService
 * and are skipped while it is null. Incoming callbacks run on Binder threads, so several of them
 * post their view work to the launcher's handler, or run it directly when already on the main
 * thread. Icon hiding and showing share hideItemInfo, and getTaskRect stores the iconRect that
 * animateDragLayerFromIcon later uses as its scale pivot.
 */
package launcher.upslide;

import app.launcher.contract.LauncherPanel;
import app.servicecard.ServiceItemInfo;
import app.grid.CellLayout2;
import app.workspace.AppWidgetPresenter;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.theme.ThemeUtils;
import app.iconcache.IconCache;
import app.badge.NotificationBadgeSwitchManager;
import calendar.icon.DynamicIconBase;
import icon.IconProcessUtil;
import iconstyle.VivoAnimationUtils;
import launcher.transition.LauncherTransitionController;
import log2.Logger;
import ffpm.ExceptionReporter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.BackHomeAnimationHelper;
import com.android.quickstep.GestureBarStateManager;
import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doubleswipe.DoubleSwipeHelper;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.DefaultHotseatInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.ShortcutServiceIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SuggestIcon;
import com.evmerel.launcher2.oblalin.view.NewSuggestIcon;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.vivo.upslide.recents.aidl.ILauncherServiceForRecents;
import com.vivo.upslide.recents.aidl.IUpSlideServiceForLauncher;

import java.util.List;

/**
 * Plays two roles. As a Launcher.ActivityLifecycleListener it forwards pause, resume, start and
 * stop to the service. As the connector's UpSlideConnectionProvider it supplies the bind intent,
 * the connection and the bind runnable that recentsController uses to connect.
 */
public class UpSlideServiceManager implements
        Launcher.ActivityLifecycleListener, UpSlideServiceConnector.UpSlideConnectionProvider {

    private static final String TAG = "Launcher.UpSlideService";
    public final long animDuration = 150L;
    /**
     * Item whose icon was last hidden by hideAppIconForItem; showAppIconDirectly reads it to
     * restore that same icon. Null means nothing is pending restore. It is cleared on activity
     * destroy, and by clearSuggestHideItem only for suggest-style icons.
     */
    public ItemInfo2 hideItemInfo = null;
    /**
     * Duration in milliseconds that the service passed in the last animateTaskMove call. It stays
     * 0 until the first such call and is exposed through getRecentsDuration.
     */
    public long recentsDuration = 0;
    /**
     * Remote proxy, set in onServiceConnected and reset to null on disconnect. Each outgoing call
     * below checks it for null first and does nothing, or returns null, while the service is not
     * connected.
     */
    public IUpSlideServiceForLauncher upSlideService;

    /**
     * Connector built in the constructor with this object as its provider. The ServiceConnection
     * callbacks forward binding-died, null-binding and connected events to it, and
     * bindUpSlideService hands it the bind outcome.
     */
    public UpSlideServiceConnector recentsController;
    public int state = 0;

    /**
     * Result of the last bindService call, or false when the connector asked to simulate a bind
     * failure.
     */
    public boolean bound;

    public Context context;
    /**
     * Angle used for horizontal swipe handling. It starts at 20 and is replaced by the service's
     * getSlideProgress value on connection, falling back to 20 when that value is 0 or the call
     * fails.
     */
    public float horizontalSwipeAngle = 20;

    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed manager.
     */
    public static volatile UpSlideServiceManager instance;


    /**
     * Wall-clock time in milliseconds of the last report made by recordDailyReport. -1 means no
     * report has been made yet, so the first call always reports.
     */
    public long lastRetryTime = -1;
    /**
     * Same as lastRetryTime, but for recordHourlyReport, which runs when a launcher event finds
     * the service disconnected.
     */
    public long lastConnectTime = -1;

    /**
     * Java runs all field initializers, including bindRunnable, serviceConnection and
     * mLauncherCallback, before this body. The connector built here therefore already receives a
     * provider whose runnable and connection are set.
     */
    public UpSlideServiceManager() {
        context = LauncherApplication.getInstance();
        recentsController = new UpSlideServiceConnector(context, this);
    }

    /**
     * Static wrapper used by the posted runnable in scaleByUpSlide; it only delegates to
     * isStateChanging on the given manager.
     */
    public static boolean isStateChangedAnim(UpSlideServiceManager manager) {
        return manager.isStateChanging();
    }


    /**
     * Delegates to isFolderShowing, so it is true while the folder container is not GONE, whether
     * or not anything is animating.
     */
    public static boolean isFolderAnimating(UpSlideServiceManager manager) {
        return manager.isFolderShowing();
    }

    /**
     * Creates the single manager lazily with double-checked locking. The unsynchronized check
     * keeps later calls lock-free. The second check inside the lock stops two threads that both
     * saw null from creating two instances.
     */
    public static UpSlideServiceManager getInstance() {
        if (instance == null) {
            synchronized (UpSlideServiceManager.class) {
                if (instance == null) {
                    instance = new UpSlideServiceManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onActivityAttachedToWindow() {

    }

    /**
     * Drops the pending hidden item; after this, showAppIconDirectly can only fall back to the
     * clicked widget view.
     */
    @Override
    public void onActivityDestroy() {
        hideItemInfo = null;
    }

    /**
     * Each lifecycle hook forwards to a notify method that calls the service: pause maps to
     * onRecentsShown, resume to onAnimationEnd, start to onOverviewShown and stop to
     * onRecentsHidden.
     */
    @Override
    public void onActivityPaused() {
        notifyLauncherPaused();
    }

    @Override
    public void onActivityResumed() {
        notifyLauncherResumed();
    }

    @Override
    public void onActivityStarted() {
        notifyLauncherStarted();
    }

    @Override
    public void onActivityStopped() {
        notifyLauncherStopped();
    }

    @Override
    public void onActivityDetachedFromWindow() {

    }

    /**
     * Returns the same bindRunnable instance on every call; the connector obtains it through
     * getConnectionRunnable.
     */
    public Runnable getBindRunnable() {
        return bindRunnable;
    }

    @Override
    public Runnable getConnectionRunnable() {
        return getBindRunnable();
    }

    /**
     * Each call builds a new explicit intent through createBindIntent.
     */
    @Override
    public Intent getServiceIntent() {
        return createBindIntent();
    }

    /**
     * Connection object handed to bindService. The framework delivers these callbacks on the
     * application's main thread.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onBindingDied(ComponentName name) {
            // Binding-died and null-binding events carry no proxy, so they are passed straight to
            // the connector.
            recentsController.onBindingDied(name);
        }

        @Override
        public void onNullBinding(ComponentName name) {
            recentsController.onNullBinding(name);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface returns null for a null binder and otherwise wraps it in a proxy, so the
            // null check below covers a service that handed back nothing.
            upSlideService = IUpSlideServiceForLauncher.Stub.asInterface(binder);
            Logger.info2(TAG, "onServiceConnected mUpSlideService = " + upSlideService);
            if (upSlideService != null) {
                // The connector is informed before any remote call that could throw, so it learns
                // of the connection even if the calls below fail with RemoteException.
                recentsController.onServiceConnected(upSlideService);
                try {
                    // Registering mLauncherCallback lets the service call back into the launcher.
                    // The state push and privacy-list recovery share this try block, so a
                    // RemoteException here skips them but not the swipe-angle read below.
                    upSlideService.registerLauncherService(mLauncherCallback);
                    Launcher launcher = Launcher.getInstance();
                    // The ordinal depends on the declaration order of LauncherState, so reordering
                    // that enum changes the value the service receives.
                    if (launcher != null && launcher.getState() != null) {
                        Logger.debug(TAG, "onServiceConnected, state=" + launcher.getState().ordinal());
                        // Sends the current state ordinal so the service starts in step with the
                        // launcher. Later changes travel over the same remote method through
                        // onLauncherStateChanged.
                        upSlideService.onTaskRemoved(launcher.getState().ordinal());
                    } else {
                        Logger.warn(TAG, "onServiceConnected, launcher or state is null.");
                    }
                    WhiteListHelper.getInstance(context).recoverPrivacyListFromUpSlideIfNeeded();
                } catch (RemoteException e) {
                    Logger.infoWithThrowable(TAG, "onServiceConnected RemoteException = ", e);
                }
                // Separate try block, so the swipe angle is still set, to the fallback value, when
                // the registration block above failed.
                try {
                    horizontalSwipeAngle = upSlideService.getSlideProgress();
                    Logger.info2(TAG, "onServiceConnected: horizontalSwipeAngle=" + horizontalSwipeAngle);
                    // A value of exactly 0 counts as unset: if getSlideProgress returns 0.0, the
                    // angle becomes 20. Any other value, such as 35.0, is kept as returned.
                    if (Float.compare(0, horizontalSwipeAngle) == 0) {
                        horizontalSwipeAngle = 20;
                        Logger.info2(TAG, "onServiceConnected: changed =" + horizontalSwipeAngle);
                    }
                } catch (RemoteException e) {
                    horizontalSwipeAngle = 20;
                    Logger.infoWithThrowable(TAG, "onServiceConnected RemoteException = ", e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (Logger.isLoggable) {
                Logger.debug(TAG, "disconnect loading dialog service.");
            }
            // Clearing the proxy turns every outgoing method into a no-op until the next
            // connection.
            upSlideService = null;
            // Requests scale 1 through scaleByUpSlide so that a partial scale set by the service
            // can be undone. The posted runnable still applies its usual state checks, so in some
            // states nothing changes.
            scaleByUpSlide(1f);

        }
    };

    @Override
    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    public long getRecentsDuration() {
        return recentsDuration;
    }

    /**
     * Builds an explicit intent that names a fixed package and service class plus a binding
     * action, so it can reach only that component. bindUpSlideService uses it for both
     * startService and bindService.
     */
    public Intent createBindIntent() {
        Intent intent = new Intent();
        ComponentName componentName =
                new ComponentName("com.vivo.upslide", "com.vivo.upslide.UpSlideService");
        intent.setComponent(componentName);
        intent.setAction("vivo.intent.action.LAUNCHER_REQUEST_BINDING");
        return intent;
    }

    /**
     * Hides the launcher view standing for the app the service is animating, and remembers
     * itemInfo in hideItemInfo for the later show. The view comes from the service item's suggest
     * icon or from the item's icon. When neither exists, a clicked widget or activity container is
     * used. isCloneApp is only logged.
     */
    public void hideAppIconForItem(ItemInfo2 itemInfo, boolean isCloneApp) {
        Logger.debug(TAG, "UpSlide-hideAppIcon, isCloneApp: " + isCloneApp + " itemInfo:" + itemInfo);
        // Without a launcher there is no handler to post to and no view to hide, so hideItemInfo
        // is not updated either.
        if (Launcher.getInstance() == null) {
            return;
        }
        // The thread is checked up front because this can be reached from a Binder thread through
        // preloadTask.
        boolean isMainThread = LauncherUtilities.isMainThread();
        View workspaceView = null;
        if (itemInfo instanceof ServiceItemInfo) {
            workspaceView = ((ServiceItemInfo) itemInfo).getSuggestIcon();
        } else if (itemInfo != null) {
            workspaceView = itemInfo.getItemIcon();
        }

        // A null itemInfo also lands here, so a clicked widget can still be hidden when no item
        // was found.
        if (workspaceView == null) {
            View clickWidgetView = VivoAnimationUtils.getInstance().getClickWidgetView();
            // Only these two view types are taken from the click cache; any other clicked view is
            // ignored and workspaceView stays null.
            boolean isAppWidgetClick = clickWidgetView instanceof LauncherAppWidgetHostView || clickWidgetView instanceof LauncherActivityViewContainer;
            if (isAppWidgetClick) {
                workspaceView = clickWidgetView;
            }
        }

        Logger.debug(TAG, "hideAppIcon:" + itemInfo + "\n, mCurrentHideItemInfo: " + hideItemInfo + "\n, workspaceView: " + workspaceView);
        // Recorded even when itemInfo or the view is null, replacing any earlier pending item.
        hideItemInfo = itemInfo;
        // Copied to an effectively final local because the lambda cannot capture workspaceView,
        // which is reassigned above.
        View finalWorkspaceView = workspaceView;
        Runnable runnable =
                () -> {
                    hideAppIconView(finalWorkspaceView, itemInfo);
                };
        // On the main thread the hide runs synchronously, before this method returns.
        if (isMainThread) {
            runnable.run();
        } else {
            // skip main thread UI message queue,because message will be post at front of queue.
            Launcher.getInstance().getHandler().postAtFrontOfQueue(runnable);
        }
    }


    /**
     * Hides according to view type, checked in this order. Widget hosts, activity containers and
     * NewSuggestIcon views get view alpha 0. A FolderInfo with origin folders supported has its
     * contents hidden and its icon disabled. Any other non-null view has its icon drawable alpha
     * cleared and is disabled. A null view changes nothing unless the folder branch applies.
     */
    public static void hideAppIconView(View workspaceView, ItemInfo2 itemInfo) {
        if (workspaceView instanceof LauncherAppWidgetHostView) {
            Logger.debug(TAG, "UpSlide-hideAppIcon LauncherAppWidgetHostView setAlpha=0");
            workspaceView.setAlpha(0);
        } else if (workspaceView instanceof LauncherActivityViewContainer) {
            Logger.debug(TAG, "UpSlide-hideAppIcon LauncherActivityViewContainer setAlpha=0");
            workspaceView.setAlpha(0);
        } else if (workspaceView instanceof NewSuggestIcon){
            Logger.debug(TAG, "UpSlide-hideAppIcon NewSuggestIcon setAlpha=0");
            workspaceView.setAlpha(0);
        } else if (itemInfo instanceof FolderInfo && LauncherEnvironmentManager.getInstance().isOriginFolderSupported()) {
            if (((FolderInfo) itemInfo).getOriginFolderIcon2() != null) {
                ((FolderInfo) itemInfo).getOriginFolderIcon2().setContainerForIconInFolderAlpha(0f);
                ((FolderInfo) itemInfo).getOriginFolderIcon2().setEnabled2(false);
                Logger.debug(TAG, "UpSlide-hideAppIcon OriginFolderIcon setAlpha=0");
            }
        } else if (workspaceView != null) {
            // Only the icon drawable's alpha is cleared, not the view alpha, so the rest of the
            // view keeps its own alpha.
            if (itemInfo != null && itemInfo.getItemIcon() != null) {
                itemInfo.getItemIcon().setItemIconDrawableAlpha(0);
                Logger.debug(TAG, "UpSlide-hideAppIcon setItemIconDrawableAlpha 0 and hideNotificationBadge");
                itemInfo.getItemIcon().setEnabled2(false);
            }


            // An item with a non-negative orderIndex whose icon view is an OriginFolderClickIcon
            // also has that icon hidden, but only when canOpenFolder is true.
            if (itemInfo != null && LauncherEnvironmentManager.getInstance().isOriginFolderSupported() && itemInfo.getOrderIndex() >= 0
                    && itemInfo.getIconView() instanceof OriginFolderClickIcon) {
                if (((OriginFolderClickIcon) itemInfo.getIconView()).canOpenFolder()) {
                    itemInfo.getIconView().setItemIconDrawableAlpha(0);
                    itemInfo.getIconView().setEnabled2(false);
                    Logger.debug(TAG, "UpSlide-hideAppIcon OriginFolderClickIcon setItemIconDrawableAlpha 0 and hideNotificationBadge");
                }
            }
        }
    }

    /**
     * Tells the service that the launcher returned home; a RemoteException is logged and otherwise
     * ignored.
     */
    public void inactivateGestureBar() {
        LogUtils.d(TAG, "inactiviteGestureBar");
        if (upSlideService != null) {
            try {
                upSlideService.onHomeReturned();
            } catch (RemoteException e) {
                LogUtils.e(TAG, "inactiviteGestureBar error, e = ", e);
            }
        }
    }

    /**
     * Assumes Launcher.getInstance() is non-null. The container is cast to View, so the
     * LauncherPanel returned here must be a View. Returns true while the container is visible or
     * invisible, and false when it is GONE or absent.
     */
    public final boolean isFolderShowing() {
        LauncherPanel folderContainer = Launcher.getInstance().getCustomLayoutContainer2();
        return folderContainer != null && ((View) folderContainer).getVisibility() != View.GONE;
    }

    /**
     * Treats a page scale other than 1 as a state change in progress: a page at scaleX 0.9 gives
     * true, one at 1.0 gives false. A missing workspace gives false.
     */
    public final boolean isStateChanging() {
        Workspace workspace = Launcher.getInstance().getWorkspace();
        if (workspace == null) {
            return false;
        }
        // Reads the child at getNextPage() and assumes it is a CellLayout.
        CellLayout viewAt = (CellLayout) workspace.getChildAt(workspace.getNextPage());
        return viewAt != null && viewAt.getScaleX() != 1f;
    }

    /**
     * Icon bounds in drag-layer coordinates from the last successful getTaskRect.
     * animateDragLayerFromIcon uses its center as the scale pivot. The old value is kept when a
     * later lookup returns null.
     */
    public Rect iconRect;
    /**
     * True once showAppIconDirectly has set a fresh dynamic icon bitmap. While true, later show
     * calls skip fetching it again, until setBitmapSet(false) is called.
     */
    public boolean bitmapSet = false;

    /**
     * Binder stub the service calls into after registerLauncherService. Its methods run on Binder
     * threads, so several of them post view changes to the launcher's handler.
     */
    public ILauncherServiceForRecents.Stub mLauncherCallback =
            new ILauncherServiceForRecents.Stub() {
                // Only logs its arguments; no launcher state changes.
                @Override
                public void startTransition(float alpha, float iconScale, long durationMillis)
                        throws RemoteException {
                    Logger.info2(TAG, "onRecentsToHome, fromAlpha=" + alpha
                            + ", fromScale=" + iconScale + ", duration=" + durationMillis);
                }

                // Stores the duration, then on the main thread closes any open user folder and
                // switches to WORKSPACE state before running the drag-layer animation chosen by
                // type.
                @Override
                public void animateTaskMove(int type, float alpha,
                                            float iconScale, long durationMillis) {
                    Logger.info2(TAG, "onRecentsToHomeWithType, animationType:" + type + ", fromAlpha="
                                    + alpha + ", fromScale=" + iconScale + ", duration="
                                    + durationMillis);
                    Logger.debug(TAG, "dur ---- " + durationMillis);
                    // Written on the Binder thread before posting, so getRecentsDuration reflects
                    // it even before the animation runs.
                    recentsDuration = durationMillis;
                    if (Launcher.getInstance() != null) {
                        Launcher.getInstance().getHandler().post(() -> {
                            Launcher launcher = Launcher.getInstance();
                            // The launcher may be gone by the time the post runs, so it is fetched
                            // again here instead of captured.
                            if (launcher == null || launcher.getDragLayer() == null) {
                                Logger.debug(TAG, "onRecentsToHomeWithType, mLauncher=" + (Launcher.getInstance() !=
                                        null) + ", dragLayer=" + (Launcher.getInstance() != null
                                        && Launcher.getInstance().getDragLayer() != null));
                                return;
                            }
                            // The open-in-folder flag is reset before any folder handling, whether
                            // or not a folder is open.
                            LauncherTransitionController.getInstance().setIsOpenAppInFolder(false);
                            if (Launcher.getInstance().isUserFolderOpen()) {
                                Logger.info2(TAG, "onRecentsToHome isFolderShowing");
                                //当前是FolderState则关闭当前的Folder，切换为WORKSPACE
                                if (Launcher.getInstance().getCustomLayoutContainer2() != null
                                        && Launcher.getInstance().getCustomLayoutContainer2().isOpen()) {
                                    Logger.debug(TAG, "onRecentsToHome isFolderShowing close");
                                    Launcher.getInstance().getCustomLayoutContainer2().close(false);
                                }
                                // changeState runs whenever isUserFolderOpen is true, even when
                                // the container was null or already closed.
                                Launcher.getInstance().changeState(Launcher.LauncherState.WORKSPACE, null);
                            }

                            // Runs whether or not a folder was open; the type and state checks
                            // inside decide whether anything animates.
                            runRecentsAnimation(type, alpha, iconScale,
                                    durationMillis);
                        });
                    }
                }

                // Returns a bitmap of the launcher icon for the given app. It returns null when
                // there is no launcher, the workspace is translated, the package is empty, no item
                // matches, or a non-folder item has orderIndex 0 or more. Every exit path calls
                // resetUpSlideCache first.
                @Override
                public Bitmap getTaskBitmap(String packageName, String activityName,
                                            boolean isCloneApp) throws RemoteException {
                    Logger.info2(TAG, "getAppIcon packageName:" + packageName
                            + ", activityName:" + activityName + ", isCloneApp:" + isCloneApp);
                    if (Launcher.getInstance() == null) {
                        resetUpSlideCache();
                        return null;
                    }
                    boolean isWorkspaceTranslated = Launcher.getInstance().isWorkspaceTranslated();
                    if (isWorkspaceTranslated || TextUtils.isEmpty(packageName)) {
                        resetUpSlideCache();
                        return null;
                    }

                    // Looks the item up by package, activity, clone flag and the default item id.
                    ItemInfo2 itemInfo = VivoAnimationUtils.getInstance()
                            .getReturnAppInfoWithId(packageName, activityName, isCloneApp,
                                    IconControllerUtils.getDefaultItemId());
                    Bitmap bitmap = null;
                    Logger.debug(TAG, "getAppIcon:" + itemInfo);
                    if (itemInfo == null) {
                        resetUpSlideCache();
                        return null;
                    }
                    // Folders are handled before the orderIndex check, so a folder is never
                    // rejected for its index. The cast assumes a FolderInfo's item icon is a
                    // FolderIcon. mutate() keeps any state change made while drawing into the
                    // bitmap from affecting other users of the drawable.
                    if (itemInfo instanceof FolderInfo) {
                        Drawable icon = ((FolderIcon) itemInfo.getItemIcon()).getFolderIconDrawable();
                        if (icon != null) {
                            bitmap = IconProcessUtil.drawableToBitmap(icon.mutate());
                        }
                    } else {
                        // Only non-folder items reach this rejection; a non-negative index ends
                        // the lookup with null.
                        if (itemInfo.getOrderIndex() >= 0) {
                            resetUpSlideCache();
                            return null;
                        }

                        // Only apps and shortcuts produce an icon here; any other item type leaves
                        // bitmap null and reaches the common exit.
                        if (itemInfo instanceof ShortcutItemInfo || itemInfo instanceof AppInfo) {
                            if (!DynamicIconBase.isDynamicComponent(itemInfo.getComponent2())) {
                                // The cached bitmap is only a fallback. When an icon view exists,
                                // its top compound drawable (index 1 in left, top, right, bottom
                                // order) replaces it, so the result matches what is drawn on
                                // screen.
                                bitmap = itemInfo.getBitmap2();
                                TextView iconView = itemInfo.getItemIcon();
                                if (iconView != null) {
                                    bitmap = IconProcessUtil.drawableToBitmap(
                                            iconView.getCompoundDrawables()[1]);
                                }
                            } else if (itemInfo.getItemIcon() != null) {
                                // Dynamic icons render their current bitmap instead of the cached
                                // one; if that gives null, the package's default icon is returned.
                                // A dynamic item without an icon view skips both and returns null
                                // at the common exit.
                                DynamicIconBase icon = DynamicIconBase.forComponent(itemInfo.getComponent2(),
                                        LauncherApplication.getInstance());
                                if (icon != null) {
                                    bitmap = icon.getBitmap(LauncherApplication.getInstance());
                                    if (bitmap != null) {
                                        resetUpSlideCache();
                                        return bitmap;
                                    }
                                }
                                bitmap = IconCache.getInstance().getDefaultIconForPackage(packageName);
                                resetUpSlideCache();
                                return bitmap;
                            }
                        }
                    }
                    resetUpSlideCache();
                    Logger.debug(TAG, "getAppIcon:" + bitmap);
                    return bitmap;
                }

                // Called ahead of a transition. Resolves the item through IconControllerUtils and
                // hides its icon through the singleton, which also records it as hideItemInfo.
                @Override
                public void preloadTask(String packageName,
                                        String activityName, boolean isCloneApp) {
                    ItemInfo2 itemInfo = IconControllerUtils.getRemoteAnimItemInfo(packageName,
                            activityName, isCloneApp, false, IconControllerUtils.getDefaultItemId());
                    getInstance().hideAppIconForItem(itemInfo, isCloneApp);
                }

                // Restores the icon hidden for the given app, choosing the view in this order: an
                // allowed clicked widget host, an allowed activity container, a clicked
                // OriginFolderClickIcon, then the item's own icon. Unlike hideAppIconForItem,
                // calls from other threads are posted to the back of the queue, and nothing
                // happens when there is no launcher.
                @Override
                public void startTask(String packageName,
                                      String activityName, boolean isCloneApp)
                        throws RemoteException {
                    Logger.debug(TAG, "UpSlide-showAppIcon, packageName: " + packageName
                            + ", activityName: " + activityName + ", isCloneApp: " + isCloneApp);
                    ItemInfo2 itemInfo =
                            VivoAnimationUtils.getInstance()
                                    .getReturnAppInfoWithId(packageName,
                                            activityName, isCloneApp,
                                            IconControllerUtils.getDefaultItemId());
                    Logger.debug(TAG, "showAppIcon:" + itemInfo);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            View widgetView = VivoAnimationUtils.getInstance().getClickWidgetView();
                            LauncherAppWidgetHostView launcherAppWidgetHostView = null;
                            LauncherActivityViewContainer launcherActivityView = null;
                            // The clicked widget counts only when isComponentAllowed accepts the
                            // item's component, which is passed as null when no item was found.
                            if(VivoAnimationUtils.getInstance().isComponentAllowed(itemInfo != null ? itemInfo.getComponent2() : null)){
                                if (widgetView instanceof LauncherAppWidgetHostView) {
                                    launcherAppWidgetHostView = (LauncherAppWidgetHostView) widgetView;
                                } else if (widgetView instanceof LauncherActivityViewContainer) {
                                    launcherActivityView = (LauncherActivityViewContainer) widgetView;
                                }
                            }

                            View clickView = IconControllerUtils.getClickView();

                            // A clicked OriginFolderClickIcon takes precedence over the item's own
                            // icon, even when the item was found.
                            View workspaceView = launcherAppWidgetHostView != null ? launcherAppWidgetHostView :
                                    launcherActivityView != null ? launcherActivityView :
                                    clickView instanceof OriginFolderClickIcon ? clickView :
                                    itemInfo != null ? itemInfo.getItemIcon() :
                                    null;

                            if (workspaceView instanceof LauncherAppWidgetHostView) {
                                Logger.debug(TAG, "UpSlide-showAppIcon LauncherAppWidgetHostView setAlpha=1");
                                workspaceView.setAlpha(1);
                            } else if (workspaceView instanceof LauncherActivityViewContainer) {
                                Logger.debug(TAG, "UpSlide-showAppIcon LauncherActivityViewContainer setAlpha=1");
                                workspaceView.setAlpha(1);
                            } else if (workspaceView instanceof OriginFolderClickIcon && itemInfo != null) {
                                ((OriginFolderClickIcon) workspaceView).setItemIconDrawableAlpha(255);
                                ((OriginFolderClickIcon) workspaceView).showNotificationBadge2(itemInfo.getAttribute().getNotificationNum(), false);
                                Logger.debug(TAG, "UpSlide-showAppIcon OriginFolderClickIcon setItemIconDrawableAlpha 255 and showNotificationBadge");
                            } else if (workspaceView != null) {
                                // Restores both the drawable alpha to 255, fully opaque, and the
                                // view alpha to 1, covering either way the icon may have been
                                // faded.
                                if (itemInfo != null && itemInfo.getItemIcon() != null) {
                                    Logger.debug(TAG, "UpSlide-showAppIcon setItemIconDrawableAlpha 255");
                                    itemInfo.getItemIcon().setItemIconDrawableAlpha(255);
                                    itemInfo.getItemIcon().setAlpha(1f);

                                } else if (itemInfo instanceof FolderInfo && LauncherEnvironmentManager.getInstance().isOriginFolderSupported()) {
                                    // Only the folder contents' alpha is restored here, to 1.
                                    if (((FolderInfo) itemInfo).getOriginFolderIcon2() != null) {
                                        ((FolderInfo) itemInfo).getOriginFolderIcon2().setContainerForIconInFolderAlpha(1f);
                                        Logger.debug(TAG, "UpSlide-showAppIcon OriginFolderIcon setAlpha=1");
                                    }
                                } else if (itemInfo instanceof AppInfo
                                        && ((AppInfo) itemInfo).hasNotificationPermission()
                                        && itemInfo.getAttribute().getNotificationNum() > 0
                                        && NotificationBadgeSwitchManager.isAllBadgeShown()
                                        && itemInfo.getItemIcon() != null) {
                                    Logger.debug(TAG, "UpSlide-showAppIcon showNotificationBadge");
                                    itemInfo.getItemIcon().showNotificationBadge2(itemInfo.getAttribute().getNotificationNum(), false);
                                }
                            }
                        }
                    };
                    // On the main thread the restore runs at once; otherwise it is posted
                    // normally, after anything already queued.
                    if (LauncherUtilities.isMainThread()) {
                        runnable.run();
                    } else {
                        if (Launcher.getInstance() != null) {
                            Launcher.getInstance().getHandler().post(runnable);
                        }
                    }

                }

                // Sets the drag layer's alpha on the main thread. Calls made while there is no
                // launcher, or while the workspace is translated, are dropped.
                @Override
                public void setSwipeProgress(float alpha) throws
                        RemoteException {
                    Logger.info2(TAG, "alphaLauncher, alpha = " + alpha);
                    if (Launcher.getInstance() == null) {
                        return;
                    }

                    if (Launcher.getInstance().isWorkspaceTranslated()) {
                        return;
                    }

                    if (Launcher.getInstance() != null) {
                        // Each call posts its own runnable, and the handler runs them in order, so
                        // a burst of progress values is applied in the order received.
                        Launcher.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (Launcher.getInstance() != null
                                        && Launcher.getInstance().getDragLayer() != null) {
                                    DragLayer dragLayer = Launcher.getInstance().getDragLayer();
                                    // With the feature on and an app-open animation running, only
                                    // a log line is written; the alpha is applied either way.
                                    if (LauncherEnvironmentManager.getInstance().getFeatureConfig().isFeatureOn()
                                            && LauncherTransitionController.getInstance().isOpenAnimRunning()) {
                                        Logger.debug(TAG, ":alphaLauncher cancel AppOpenAnimation");
                                    }
                                    dragLayer.setAlpha(alpha);
                                }
                            }
                        });
                    }
                }

                // Registers the launcher's remote animations with the transition controller,
                // tagging the call with a reason string.
                @Override
                public void resetState() throws RemoteException {
                    Logger.info2(TAG, "hideRecents");
                    LauncherTransitionController.getInstance().registerRemoteAnimations("hideRecents");
                }

                // Allows recents on top again and unregisters the remote animations. Skipped
                // entirely when there is no launcher, unlike resetState, which registers
                // regardless.
                @Override
                public void finishTransition() throws RemoteException {
                    Logger.info2(TAG, "showRecents");
                    if (Launcher.getInstance() != null) {
                        VivoAnimationUtils.getInstance().setRecentsTopAllowed(true);
                        LauncherTransitionController.getInstance().unregisterRemoteAnimations("showRecents");
                    }
                }

                // Forwards the scale to scaleByUpSlide, which posts it to the main thread and
                // applies its own state checks.
                @Override
                public void setAnimationProgress(float scale) throws RemoteException {
                    Logger.info2(TAG, "scaleLauncher = " + scale);
                    scaleByUpSlide(scale);
                }

                // Answers from the local up-slide setting in LauncherEnvironmentManager, not from
                // any recents view state.
                @Override
                public boolean isRecentsVisible() throws RemoteException {
                    return LauncherEnvironmentManager.getInstance().isUpSlideEnabled();
                }

                // Answered by SpProxy.isExhaleQuadeTix, not from any animator in this class.
                @Override
                public boolean isAnimating() throws RemoteException {
                    return SpProxy.isExhaleQuadeTix();
                }

                // Forwarded to DoubleSwipeHelper only when the double-gesture option is enabled;
                // otherwise ignored.
                @Override
                public void setInteractive(boolean showing) throws RemoteException{
                    if (DoubleGestureFeatureOption.ENABLED) {
                        LogUtils.d(TAG, "DG.notifyGestureBarThickState, showing=" + showing);
                        DoubleSwipeHelper.getInstance(context).notifyGestureBarThickState(showing);
                    }
                }

                // Passes the slice index and visibility flag straight to GestureBarStateManager.
                @Override
                public void setTaskFocus(int slice, boolean visible) throws RemoteException {
                    LogUtils.i(TAG, "notifyGestureBarSliceVisibility, "
                            + " slice = " + slice + " showing = " + visible);
                    GestureBarStateManager.INSTANCE.get(context)
                            .onIndicatorStateChanged(slice, visible);
                }

                // Sets the gesture bar visibility and tags this class as the caller.
                @Override
                public void setRecentsTouchable(boolean touchable) throws RemoteException {
                    LogUtils.i(TAG, "notifyGestureBarWindowVisibility, showing = " + touchable);
                    GestureBarStateManager.INSTANCE.get(context).setGestureBarVisiable(touchable, "UpSlideServiceManager");
                }

                // Hands the package list to DoubleSwipeHelper unchanged; null or empty lists are
                // not filtered here.
                @Override
                public void setTaskOrder(List<String> topFourPackages) throws RemoteException {
                    LogUtils.d(TAG, "[double_swipe]onDoubleSwipeAppListChanged, appList=" + topFourPackages);
                    DoubleSwipeHelper.getInstance(context).onDoubleSwipeAppListChanged(topFourPackages);
                }

                // Maps the flag to the gesture bar's game-indicator setting.
                @Override
                public void setTaskListVisible(boolean visiable) throws RemoteException {
                    LogUtils.i(TAG, "notifyGestureBarShrink, shrink = " + visiable);
                    GestureBarStateManager.INSTANCE.get(context).setGameIndicator(visiable);
                }

                // Reports whether the transition controller has an app-open animation running.
                @Override
                public boolean isOverviewShown() throws RemoteException {
                    return LauncherTransitionController.getInstance().isOpenAnimRunning();
                }

                // Computes the on-screen bounds of the app's icon in drag-layer coordinates,
                // stores them in iconRect and returns them. Returns null when there is no
                // launcher, no package, no matching item, a non-folder item with orderIndex 0 or
                // more, an unsupported item type, or an icon without a top drawable. In translated
                // or all-apps state it posts a drawer close and returns null.
                @Override
                public Rect getTaskRect( String packageName,
                                  String activityName, boolean isCloneApp) throws RemoteException {
                    Logger.info2(TAG, "getAppIconBounds packageName:" + packageName +
                            ", activityName:" + activityName + ", isCloneApp:" + isCloneApp);

                    if (Launcher.getInstance() == null || TextUtils.isEmpty(packageName)) {
                        return null;
                    }
                    if (!Launcher.getInstance().isWorkspaceTranslated()
                            && !Launcher.getInstance().isAllAppsState()) {
                        Rect rect = new Rect();
                        Workspace workspace = Launcher.getInstance().getWorkspace();
                        // A running folder animation is cancelled before the icon's position is
                        // measured.
                        if (workspace.isAboutFolderAnimationRunning()) {
                            workspace.cancelAnimators();
                        }

                        ItemInfo2 itemInfo =
                                VivoAnimationUtils.getInstance()
                                        .getReturnAppInfoWithId(packageName,
                                                activityName, isCloneApp,
                                                IconControllerUtils.getDefaultItemId());
                        if (itemInfo == null) {
                            return null;
                        }

                        ItemIcon workspaceView;
                        // Folders use the folder's own icon and skip the orderIndex rejection, as
                        // in getTaskBitmap.
                        if (itemInfo instanceof FolderInfo) {
                            workspaceView = ((FolderInfo) itemInfo).getFolder()
                                    .getFolderIcon();
                        } else if (itemInfo.getOrderIndex() >= 0) {
                            return null;
                        } else if ((itemInfo instanceof AppInfo) || (itemInfo instanceof ShortcutItemInfo)) {
                            workspaceView = itemInfo.getItemIcon();
                        } else {
                            workspaceView = null;
                        }

                        if (workspaceView == null) {
                            return null;
                        }
                        // Index 1 is the top compound drawable; its intrinsic size sets the rect's
                        // width and height.
                        Drawable icon = workspaceView.getCompoundDrawables()[1];
                        if (icon == null) {
                            return null;
                        }

                        View dragView = workspaceView;
                        Launcher.getInstance()
                                .getDragLayer().getViewRectInLayer(dragView, rect);
                        // The view rect is narrowed to the drawable. For example, a view at left
                        // 100, top 200 with drawable padding-left 12, padding-top 8 and a 96 by 96
                        // icon gives left 112, top 208, right 208 and bottom 304.
                        int left = rect.left + workspaceView.getIconToDrawablePaddingLeft();
                        int top = rect.top + workspaceView.getPaddingTop();
                        rect.left = left;
                        rect.top = top;
                        rect.right = rect.left + icon.getIntrinsicWidth();
                        rect.bottom = rect.top + icon.getIntrinsicHeight();

                        // Stored for animateDragLayerFromIcon, which later pivots around the
                        // rect's center: 160 by 256 in the example above.
                        iconRect = rect;
                        Logger.debug(TAG, "getAppIconBounds rect:" + rect);
                        return rect;
                    } else {
                        // The drawer close is posted because this runs on a Binder thread. The
                        // method returns null at once, without waiting for the close.
                        DrawerContainerView drawerContainer = Launcher.getInstance().getDrawerContainer();
                        if (drawerContainer != null) {
                            Launcher.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (drawerContainer != null) {
                                        drawerContainer.closeDrawer(false, true, false);
                                    }
                                }
                            });
                        }
                        return null;
                    }
                }
            };

    /**
     * Clears the cached clicked app view and widget view, but only when the feature is on and
     * animation is not being skipped; otherwise the cache is left as it is.
     */
    public final void resetUpSlideCache() {
        if (LauncherEnvironmentManager.getInstance().getFeatureConfig().isFeatureOn()) {
            if (!VivoAnimationUtils.getInstance().isSkipAnimation()) {
                VivoAnimationUtils.getInstance().setClickedAppView(null);
                VivoAnimationUtils.getInstance().setClickWidgetView(null);
            }
        }
    }

    /**
     * Pushes the gesture bar's interactive flag to the service. The service's setInteractive
     * callback into mLauncherCallback travels the other way.
     */
    public void setGestureActive(boolean showing) {
        LogUtils.d(TAG, "setGestureActive, gestureActive = " + showing);
        if (upSlideService != null) {
            try {
                upSlideService.setInteractive(showing);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "setGestureActive error, e = ", e);
            }
        }
    }

    /**
     * Lets callers clear the flag so that the next showAppIconDirectly fetches a fresh dynamic
     * icon bitmap.
     */
    public void setBitmapSet(boolean isSet) {
        bitmapSet = isSet;
    }

    /**
     * Restores the icon recorded in hideItemInfo; packageName, activityName and isCloneApp are
     * only logged. isAlphaAnima chooses an animated fade-in over an immediate alpha reset wherever
     * the view type offers one. The view is resolved as in hideAppIconForItem, with an extra
     * fallback to the view of an AppWidgetPresenter.
     */
    public void showAppIconDirectly(
            String packageName, String activityName, boolean isCloneApp, boolean isAlphaAnima) {
        Logger.debug(TAG, "UpSlide-showAppIconDirectly, packageName: " + packageName
                + ", activityName: " + activityName + ", isCloneApp: " + isCloneApp + ", isAlphaAnima: " + isAlphaAnima);
        View workspaceView = null;
        if (hideItemInfo instanceof ServiceItemInfo) {
            workspaceView = ((ServiceItemInfo) hideItemInfo).getSuggestIcon();
        } else if (hideItemInfo != null) {
            workspaceView = hideItemInfo.getItemIcon();
            if (workspaceView == null) {
                if (hideItemInfo.getItemView() instanceof AppWidgetPresenter) {
                    workspaceView = ((AppWidgetPresenter) hideItemInfo.getItemView()).getItemView();
                }
            }
        }
        // An origin-folder item skips the clicked-widget fallback, so the folder branch below
        // handles it rather than a clicked widget view.
        if (workspaceView == null && !(hideItemInfo instanceof FolderInfo && LauncherEnvironmentManager.getInstance().isOriginFolderSupported())) {
            View clickWidgetView = VivoAnimationUtils.getInstance().getClickWidgetView();
            if (clickWidgetView instanceof LauncherAppWidgetHostView
                    || clickWidgetView instanceof LauncherActivityViewContainer) {
                workspaceView = clickWidgetView;
            }
        }

        Logger.debug(TAG, "showAppIconDirectly workspaceView:" + workspaceView);
        // Widgets can fade in through startAlphaShowAnimation or snap to alpha 1.
        if (workspaceView instanceof LauncherAppWidgetHostView) {
            Logger.debug(TAG, "UpSlide-showAppIconDirectly LauncherAppWidgetHostView setAlpha=1");
            if (isAlphaAnima) {
                ((LauncherAppWidgetHostView) workspaceView).startAlphaShowAnimation();
            } else {
                workspaceView.setAlpha(1);
            }
            // Runs in addition to the alpha change whenever the environment has animations
            // disabled, whatever isAlphaAnima is.
            if (LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                ((LauncherAppWidgetHostView) workspaceView).updateAfterShow();
            }
        } else if (workspaceView instanceof LauncherActivityViewContainer) {
            Logger.debug(TAG, "UpSlide-showAppIconDirectly LauncherActivityViewContainer setAlpha=1");
            workspaceView.setAlpha(1);
        } else if (workspaceView instanceof NewSuggestIcon) {
            Logger.debug(TAG, "UpSlide-showAppIconDirectly NewSuggestIcon setAlpha=1");
            if (isAlphaAnima) {
                ((NewSuggestIcon) workspaceView).startAlphaAnimation();
            } else {
                workspaceView.setAlpha(1);
            }
        } else if (hideItemInfo instanceof FolderInfo && LauncherEnvironmentManager.getInstance().isOriginFolderSupported()) {
            // Both variants restore the contents' alpha and the badge from the item's notification
            // count. The animated one also sets the folder icon's own view alpha to 1, which the
            // other leaves as it is.
            if (((FolderInfo) hideItemInfo).getOriginFolderIcon2() != null) {
                if (isAlphaAnima) {
                    ((FolderInfo) hideItemInfo).getOriginFolderIcon2().setAlpha(1.0f);
                    ((FolderInfo) hideItemInfo).getOriginFolderIcon2().setContainerForIconInFolderAlpha(1f);
                    ((FolderInfo) hideItemInfo).getOriginFolderIcon2().showNotificationBadge(hideItemInfo.getAttribute().getNotificationNum(), false);
                } else {
                    ((FolderInfo) hideItemInfo).getOriginFolderIcon2().setContainerForIconInFolderAlpha(1f);
                    ((FolderInfo) hideItemInfo).getOriginFolderIcon2().showNotificationBadge(hideItemInfo.getAttribute().getNotificationNum(), false);
                }
                Logger.debug(TAG, "UpSlide-showAppIconDirectly OriginFolderIcon setAlpha=1");
            }
        } else if (workspaceView != null) {
            // 动态图标只在尚未设置过图片时重新取图
            if (hideItemInfo != null && DynamicIconBase.isDynamicComponent(hideItemInfo.getComponent2()) && !bitmapSet) {
                // The bitmap is chosen by where the item sits. When no bitmap results, the current
                // icon stays and bitmapSet remains false, so the next call tries again.
                DynamicIconBase dynamicIcon = DynamicIconBase.forComponent(hideItemInfo.getComponent2(),
                        LauncherApplication.getInstance());
                Bitmap bitmap = null;
                if (dynamicIcon != null) {
                    // Items with orderIndex -100, or 0 and above, use the bitmap for their cell
                    // kind, read from a MorphItemIcon's cell. Other icon view types leave bitmap
                    // null.
                    if (hideItemInfo.getOrderIndex() == -100L
                            || hideItemInfo.getOrderIndex() >= 0) {
                        // 按图标所在单元格的规格取图
                        if (this.hideItemInfo != null){
                            ItemIcon itemIconView = this.hideItemInfo.getItemIcon();
                            if (itemIconView instanceof MorphItemIcon){
                                CellLayout2 cellLayout2 = ((MorphItemIcon) itemIconView).getCellAndSpan();
                                bitmap =  cellLayout2 != null ? dynamicIcon.getBitmapForCell(cellLayout2.getKind(), LauncherApplication.getInstance()) : null;
                            }
                        } else {
                            Logger.debug(TAG, "showAppIconDirectly: currentHideItemInfo is null");
                        }

                    } else if (hideItemInfo.getOrderIndex() == -101L
                            && ("com.android.BBKClock".equals(hideItemInfo.getPackageName3())
                            || "com.evmerel.calendar".equals(hideItemInfo.getPackageName3())
                            || "com.vivo.weather".equals(hideItemInfo.getPackageName3()))) {
                        // For the listed packages at orderIndex -101, the size is the current
                        // theme style remapped for the environment; a DefaultHotseatInfo overrides
                        // it with 2.
                        int remapSize = ThemeUtils.getCurrentThemeStyle();
                        int iconRemapSize = ThemeUtils.remapIconStyleForEnv(remapSize);
                        if (hideItemInfo instanceof DefaultHotseatInfo) {
                            iconRemapSize = 2;
                        }
                        bitmap = dynamicIcon.getBitmapForSize(LauncherApplication.getInstance(), iconRemapSize);
                    } else {
                        bitmap = dynamicIcon.getBitmap(LauncherApplication.getInstance());
                    }
                }
                // Sets the bitmap directly on hideItemInfo's item icon, so that icon must exist
                // whenever a bitmap was produced.
                if (bitmap != null) {
                    hideItemInfo.getItemIcon().setIcon(bitmap, null);
                    bitmapSet = true;
                }
            }

            Logger.debug(TAG, "showAppIconDirectly:" + hideItemInfo);
            // Animated fade-in or immediate reset depending on isAlphaAnima; folder icons also
            // have their badge redrawn from the item's content.
            if (hideItemInfo != null && hideItemInfo.getItemIcon() != null) {
                Logger.debug(TAG, "UpSlide-showAppIconDirectly setItemIconDrawableAlpha 255");
                if (isAlphaAnima) {
                    hideItemInfo.getItemIcon().animateIconAlphaIn();
                } else {
                    hideItemInfo.getItemIcon().resetAlpha();
                }

                if (hideItemInfo.getItemIcon() instanceof FolderIcon) {
                    ((FolderIcon) hideItemInfo.getItemIcon()).showNotificationBadgeByInfoContent(false);
                }

            }
            // Uses the same non-negative orderIndex rule as hideAppIconView, but here any non-null
            // icon view is restored, without the OriginFolderClickIcon or canOpenFolder checks.
            if (hideItemInfo != null && LauncherEnvironmentManager.getInstance().isOriginFolderSupported() && hideItemInfo.getOrderIndex() >= 0
                    && hideItemInfo.getIconView() != null) {
                if (isAlphaAnima) {
                    hideItemInfo.getIconView().animateIconAlphaIn();
                } else {
                    hideItemInfo.getIconView().resetAlpha();
                }
                Logger.debug(TAG, "UpSlide-showAppIconDirectly OriginFolderClickIcon setItemIconDrawableAlpha 1 and showNotificationBadge");
            }
            // Badges are restored only for apps with notification permission, a positive count,
            // and all badges switched on globally.
            if (hideItemInfo instanceof AppInfo
                    && ((AppInfo) hideItemInfo).hasNotificationPermission()
                    && hideItemInfo.getAttribute().getNotificationNum() > 0
                    && NotificationBadgeSwitchManager.isAllBadgeShown()) {
                if (hideItemInfo.getItemIcon() != null) {
                    Logger.debug(TAG, "UpSlide-showAppIconDirectly showNotificationBadge");
                    hideItemInfo.getItemIcon().showNotificationBadge2(hideItemInfo.getAttribute().getNotificationNum(), false);
                }
                if (LauncherEnvironmentManager.getInstance().isOriginFolderSupported()
                        && hideItemInfo.getOrderIndex() >= 0
                        && hideItemInfo.getIconView() instanceof OriginFolderClickIcon) {
                    // Under the no-animation strategy the method ends here, leaving the click
                    // icon's badge unset. This is the last step, so nothing else is skipped.
                    if (BackHomeAnimationHelper.getInstance(context).isNoAnimationStrategy()) {
                        return;
                    }
                    if (((OriginFolderClickIcon) hideItemInfo.getIconView()).canOpenFolder()) {
                        hideItemInfo.getIconView().showNotificationBadge2(hideItemInfo.getAttribute().getNotificationNum(), false);
                        Logger.debug(TAG, "UpSlide-showAppIconDirectly OriginFolderClickIcon showNotificationBadge");
                    }
                }
            }
        }
    }

    /**
     * Method reference created once per manager, so getBindRunnable and getConnectionRunnable
     * always return the same object.
     */
    public Runnable bindRunnable = this::bindUpSlideService;

    /**
     * Starts the service, then binds to it. With flags 0, bindService does not create the service
     * by itself, so the startService call before it is what brings the service up; the binding
     * then attaches to it.
     */
    public void bindUpSlideService() {
        Intent intent = createBindIntent();
        context.startService(intent);
        // The connector can force the failure path; then bindService is not called and bound is
        // false.
        if (!recentsController.shouldSimulateBindFailure()) {
            bound = context.bindService(intent, getServiceConnection(), 0);
        } else {
            bound = false;
        }
        // Called with the outcome either way, so the connector sees both successful and failed
        // binds.
        recentsController.checkToRetryConnection(bound);
    }


    public IUpSlideServiceForLauncher getUpSlideService() {
        return upSlideService;
    }

    /**
     * Applies a scale to the drag layer, or to the open folder container, on the main thread. 1
     * means unscaled, and the scale is taken about the view's current pivot. Nothing is posted
     * when there is no launcher or handler.
     */
    @Deprecated
    public final void scaleByUpSlide(float scale) {
        if (Launcher.getInstance() == null || Launcher.getInstance().getHandler() == null) {
            return;
        }

        Launcher.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Checked again because the launcher can go away between posting and running.
                if (Launcher.getInstance() == null) {
                    return;
                }
                boolean isWorkspaceTranslated = Launcher.getInstance().isWorkspaceTranslated();
                boolean isAllApp = Launcher.getInstance().isAllAppsState();
                // On a translated workspace or in all apps, any earlier scale is reset to 1 and
                // the requested value is dropped.
                if (isWorkspaceTranslated || isAllApp) {
                    Logger.debug(TAG, " current is on mirafen or all app, so return");
                    if (Launcher.getInstance().getDragLayer() != null) {
                        Launcher.getInstance().getDragLayer().setScaleX(1f);
                        Launcher.getInstance().getDragLayer().setScaleY(1f);
                    }
                    return;
                }
                // While an app-open animation runs with the feature on, a request for exactly 1 is
                // ignored; other values continue to the checks below.
                if (LauncherEnvironmentManager.getInstance().getFeatureConfig().isFeatureOn()
                        && LauncherTransitionController.getInstance().isOpenAnimRunning()) {
                    if (scale == 1f) {
                        return;
                    } else {
                        Logger.debug(TAG, ":doScaleByUpSlide cancel AppOpenAnimation");
                    }
                }

                // Both checks read live view state at run time, not at post time.
                boolean isStateChangedAnim =
                        UpSlideServiceManager.isStateChangedAnim(UpSlideServiceManager.this);
                boolean isFolderAnim =
                        UpSlideServiceManager.isFolderAnimating(UpSlideServiceManager.this);
                Logger.debug(TAG,
                        "doScaleByUpSlide isStateChangedAnim : "
                                + isStateChangedAnim + ", isFolderAnim = " + isFolderAnim + ", "
                                + Launcher.getInstance().getState() + ",scale= " + scale);
                // The drag layer is scaled only in WORKSPACE state, with no page scaled by a state
                // change and no folder container showing. For example, 0.92 arriving while the
                // next page sits at scale 0.9 is dropped.
                if (Launcher.getInstance().getDragLayer() != null
                        && Launcher.getInstance().getState() == Launcher.LauncherState.WORKSPACE
                        && (!isStateChangedAnim && !isFolderAnim)) {
                    Launcher.getInstance().getDragLayer().setScaleX(scale);
                    Launcher.getInstance().getDragLayer().setScaleY(scale);
                }
                // In USER_FOLDER state the folder container is scaled instead. Only one of the two
                // branches can apply, because each needs a different state.
                if (Launcher.getInstance().getState() == Launcher.LauncherState.USER_FOLDER
                        && Launcher.getInstance().getCustomLayoutContainer2() != null) {
                    ((View) Launcher.getInstance().getCustomLayoutContainer2()).setScaleX(scale);
                    ((View) Launcher.getInstance().getCustomLayoutContainer2()).setScaleY(scale);
                }
            }
        });
    }

    /**
     * Forgets the pending hidden item only when its icon is a suggest or shortcut-service icon;
     * other items stay recorded for showAppIconDirectly.
     */
    public void clearSuggestHideItem() {
        if (this.hideItemInfo != null) {
            ItemIcon iconView = this.hideItemInfo.getItemIcon();
            if (iconView instanceof SuggestIcon
                    || (iconView instanceof ShortcutServiceIcon)) {
                this.hideItemInfo = null;
            }
        }
    }

    /**
     * Unlike the other outgoing calls, a missing service is logged here as a warning.
     */
    public void alphaGestureBar(float alpha) {
        try {
            if (upSlideService != null) {
                upSlideService.alphaGestureBar(alpha);
            } else {
                Logger.warn(TAG, "alphaGestureBar, mUpSlideService is null!");
            }
        } catch (RemoteException e) {
            Logger.debug(TAG, "Failed to set gesture bar alpha.");
        }
    }


    /**
     * Notifies the service that a slide started; inactivateGestureBar sends the matching
     * return-home notice.
     */
    public void activeGestureBar() {
        LogUtils.d(TAG, "activiteGestureBar");
        if (upSlideService != null) {
            try {
                upSlideService.onSlideStart();
            } catch (RemoteException e) {
                LogUtils.e(TAG, "activiteGestureBar error, e = ", e);
            }
        }
    }

    /**
     * Forwards the enabled flag as the gesture bar's visibility.
     */
    public void onDrawerLayoutStyleChanged(boolean enabled) {
        Logger.debug(TAG, "onDrawerLayoutStyle state changed");
        if (upSlideService != null) {
            try {
                upSlideService.setGestureBarVisible(enabled);
            } catch (RemoteException e) {
                Logger.infoWithThrowable(TAG, "onDrawerLayoutStyle RemoteException = ", e);
            }
        }
    }

    /**
     * Called from onActivityPaused. Errors are only logged, with no throttled report, unlike stop
     * and state changes.
     */
    public void notifyLauncherPaused() {
        Logger.debug(TAG, "Launcher pause Begin, mUpSlideService=" + upSlideService);
        if (upSlideService != null) {
            try {
                upSlideService.onRecentsShown();
            } catch (RemoteException e) {
                Logger.infoWithThrowable(TAG, "onLauncherPause RemoteException = ", e);
            }
        }

        Logger.debug(TAG, "Launcher pause End");
    }

    /**
     * Reports at most once per hour. It fires when no report has been made yet, or when 3,600,000
     * ms have passed since lastRetryTime. Example: after a report at 10,000,000 ms, a call at
     * 13,000,000 is skipped, and one at 13,600,000 reports and moves the mark.
     */
    public final void recordDailyReport() {
        long currentTimes = System.currentTimeMillis();
        if (lastRetryTime == -1 || lastRetryTime + 3600 * 1000 <= currentTimes) {
            ExceptionReporter.reportEvent9First();
            lastRetryTime = currentTimes;
        }
    }

    /**
     * Same hourly throttle as recordDailyReport but with its own timestamp, so failure reports and
     * disconnected reports do not suppress each other.
     */
    public final void recordHourlyReport() {
        long currentTimes = System.currentTimeMillis();
        if (lastConnectTime == -1 || lastConnectTime + 3600 * 1000 <= currentTimes) {
            ExceptionReporter.reportEvent9Second();
            lastConnectTime = currentTimes;
        }
    }

    /**
     * Dispatches to one animation by type. 1 pivots around the icon; 2, 3 and 4 use other curves.
     * A type of 0 or any other value, a translated workspace, or all-apps state does nothing.
     * Assumes a non-null launcher, which animateTaskMove checks before calling.
     */
    public final void runRecentsAnimation(int type, float alpha, float iconScale, long durationMillis) {
        if (Launcher.getInstance().isWorkspaceTranslated() || Launcher.getInstance().isAllAppsState() || type == 0) {
            return;
        }
        if (type == 1) {
            //have icon
            animateDragLayerFromIcon(alpha, iconScale, durationMillis);
        } else if (type == 2) {
            animateDragLayerMedium(alpha, iconScale, durationMillis);
        } else if (type == 3) {
            //comfort
            animateDragLayerComfort(alpha, iconScale, durationMillis);
        } else if (type == 4) {
            //exit recents
            animateDragLayerExitRecents(alpha, iconScale, durationMillis);
        }
    }

    /**
     * Fades the drag layer from fromAlpha to 1 and scales it from scale to 1, both over
     * durationMillis, about a pivot at the returned app's icon.
     */
    public final void animateDragLayerFromIcon(float fromAlpha, float scale, long durationMillis) {

        float fitInSourceRectX = 0;
        float fitInSourceRectY = 0;
        // The pivot is the center of iconRect from getTaskRect; without one it stays at 0,0, the
        // drag layer's top-left corner. Example: left 112 and width 96 give pivot x 160.
        if (iconRect != null) {
            Logger.debug(TAG, "iconRect left:" + iconRect.left
                    + ", top:" + iconRect.top + ", right:" + iconRect.right + ", bottom:" +
                    iconRect.bottom + ", width:" + iconRect.width() + ", height:" + iconRect.height());
            float width = iconRect.width();
            float height = iconRect.height();
            fitInSourceRectX = iconRect.left + (0.50f * width);
            fitInSourceRectY = iconRect.top + (height * 0.50f);
        }
        // Control points 0,0 and 1,1 make the alpha curve linear, while the scale curve eases out.
        PathInterpolator BACK_HOME_OPEN_INTERPOLATOR = new PathInterpolator(0.0f, 0.0f, 1.0f, 1.0f);
        PathInterpolator STATE_HIDE_SCALE_INTERPOLATOR = new PathInterpolator(0.3f, 0.3f, 0.3f, 1.0f);

        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        // The pivot is set before the animators start and stays set afterwards, so later scale
        // animations and scaleByUpSlide use it too.
        Launcher.getInstance().getDragLayer().setPivotX(fitInSourceRectX);
        Launcher.getInstance().getDragLayer().setPivotY(fitInSourceRectY);

        ObjectAnimator appTranslationAndScaleAlphaX = ObjectAnimator.ofFloat(dragLayer,
                "alpha", fromAlpha, 1);
        appTranslationAndScaleAlphaX.setDuration(durationMillis);
        appTranslationAndScaleAlphaX.setInterpolator(BACK_HOME_OPEN_INTERPOLATOR);

        ObjectAnimator appTranslationAndScaleX = ObjectAnimator.ofFloat(dragLayer,
                "scaleX", scale, 1);
        appTranslationAndScaleX.setDuration(durationMillis);
        appTranslationAndScaleX.setInterpolator(STATE_HIDE_SCALE_INTERPOLATOR);
        ObjectAnimator appTranslationAndScaleY = ObjectAnimator.ofFloat(dragLayer,
                "scaleY", scale, 1);
        appTranslationAndScaleY.setDuration(durationMillis);
        appTranslationAndScaleY.setInterpolator(STATE_HIDE_SCALE_INTERPOLATOR);

        AnimatorSet appTranslationAndScale = new AnimatorSet();
        // When the workspace is translated, the set has no children, so start() runs an empty set
        // and the layer keeps its current alpha and scale.
        if (!Launcher.getInstance().isWorkspaceTranslated()) {
            appTranslationAndScale.playTogether(appTranslationAndScaleAlphaX, appTranslationAndScaleX, appTranslationAndScaleY);
        }
        appTranslationAndScale.start();
    }

    /**
     * Same alpha and scale ranges as the icon variant, but about whatever pivot the drag layer
     * already has.
     */
    public final void animateDragLayerMedium(float fromAlpha, float scale, long durationMillis) {

        PathInterpolator BACK_HOME_OPEN_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.2f, 1.0f);

        DragLayer dragLayer = Launcher.getInstance().getDragLayer();

        ObjectAnimator appTranslationAndScaleAlpha = ObjectAnimator.ofFloat(dragLayer,
                "alpha", fromAlpha, 1);
        appTranslationAndScaleAlpha.setDuration(durationMillis);

        ObjectAnimator appTranslationAndScaleX = ObjectAnimator.ofFloat(dragLayer,
                "scaleX", scale, 1);
        appTranslationAndScaleX.setDuration(durationMillis);
        ObjectAnimator appTranslationAndScaleY = ObjectAnimator.ofFloat(dragLayer,
                "scaleY", scale, 1);
        appTranslationAndScaleY.setDuration(durationMillis);

        AnimatorSet appTranslationAndScale = new AnimatorSet();
        // An interpolator set on the AnimatorSet is applied to each child animator, so all three
        // share this curve.
        appTranslationAndScale.setInterpolator(BACK_HOME_OPEN_INTERPOLATOR);
        appTranslationAndScale.playTogether(appTranslationAndScaleAlpha, appTranslationAndScaleX, appTranslationAndScaleY);
        appTranslationAndScale.start();
        Logger.debug(TAG, "startDragLayerAnimationMedium");
    }

    /**
     * Scale runs for durationMillis, but alpha has its own fixed duration and curve.
     */
    public final void animateDragLayerComfort(float fromAlpha, float scale, long durationMillis) {
        PathInterpolator BACK_HOME_OPEN_INTERPOLATOR_ALPHA = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
        PathInterpolator BACK_HOME_OPEN_INTERPOLATOR_SCALE = new PathInterpolator(0.4f, 0.1f, 0.0f, 1.0f);

        DragLayer dragLayer = Launcher.getInstance().getDragLayer();

        ObjectAnimator appTranslationAndScaleAlpha = ObjectAnimator.ofFloat(dragLayer,
                "alpha", fromAlpha, 1);
        // Alpha always runs 250 ms, so with a 400 ms duration the layer is fully opaque by 250 ms
        // while it is still scaling.
        appTranslationAndScaleAlpha.setDuration(250);
        appTranslationAndScaleAlpha.setInterpolator(BACK_HOME_OPEN_INTERPOLATOR_ALPHA);

        ObjectAnimator appTranslationAndScaleX = ObjectAnimator.ofFloat(dragLayer,
                "scaleX", scale, 1);
        appTranslationAndScaleX.setDuration(durationMillis);
        appTranslationAndScaleX.setInterpolator(BACK_HOME_OPEN_INTERPOLATOR_SCALE);
        ObjectAnimator appTranslationAndScaleY = ObjectAnimator.ofFloat(dragLayer,
                "scaleY", scale, 1);
        appTranslationAndScaleY.setDuration(durationMillis);
        appTranslationAndScaleY.setInterpolator(BACK_HOME_OPEN_INTERPOLATOR_SCALE);
        AnimatorSet appTranslationAndScale = new AnimatorSet();
        appTranslationAndScale.playTogether(appTranslationAndScaleAlpha, appTranslationAndScaleX, appTranslationAndScaleY);
        appTranslationAndScale.start();
        Logger.debug(TAG, "startDragLayerAnimationComfort");
    }

    /**
     * Alpha and scale both use durationMillis, each with its own interpolator; the pivot is left
     * unchanged.
     */
    public final void animateDragLayerExitRecents(float fromAlpha, float scale, long durationMillis) {

        PathInterpolator BACK_HOME_OPEN_INTERPOLATOR = new PathInterpolator(0.4f, 0.1f, 0.0f, 1.0f);
        PathInterpolator BACK_HOME_OPEN_INTERPOLATOR_ALPHA = new PathInterpolator(0.4f, 0.4f, 0.2f, 1.0f);

        DragLayer dragLayer = Launcher.getInstance().getDragLayer();

        ObjectAnimator appTranslationAndScaleAlpha = ObjectAnimator.ofFloat(dragLayer,
                "alpha", fromAlpha, 1);
        appTranslationAndScaleAlpha.setDuration(durationMillis);
        appTranslationAndScaleAlpha.setInterpolator(BACK_HOME_OPEN_INTERPOLATOR_ALPHA);

        ObjectAnimator appTranslationAndScaleX = ObjectAnimator.ofFloat(dragLayer,
                "scaleX", scale, 1);
        appTranslationAndScaleX.setDuration(durationMillis);
        appTranslationAndScaleX.setInterpolator(BACK_HOME_OPEN_INTERPOLATOR);
        ObjectAnimator appTranslationAndScaleY = ObjectAnimator.ofFloat(dragLayer,
                "scaleY", scale, 1);
        appTranslationAndScaleY.setDuration(durationMillis);
        appTranslationAndScaleY.setInterpolator(BACK_HOME_OPEN_INTERPOLATOR);

        AnimatorSet appTranslationAndScale = new AnimatorSet();
        appTranslationAndScale.playTogether(appTranslationAndScaleAlpha, appTranslationAndScaleX, appTranslationAndScaleY);
        appTranslationAndScale.start();
        Logger.debug(TAG, "startDragLayerAnimationExitRecents");
    }

    /**
     * Passes the touch event and position value to the service; a RemoteException is logged and
     * the event is not retried.
     */
    public void dispatchMotionEvent(MotionEvent event, int positon) {
        LogUtils.d(TAG, "onMotionEvent = " + event.toString()+ " position = "+ positon);
        if (upSlideService != null) {
            try {
                upSlideService.onMotionEvent(event, positon);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "onMotionEvent error, e = ", e);
            }
        }
    }


    /**
     * Called from onActivityStarted; failures are only logged.
     */
    public void notifyLauncherStarted() {
        Logger.debug(TAG, "Launcher start, mUpSlideService=" + upSlideService);
        if (upSlideService != null) {
            try {
                upSlideService.onOverviewShown();
            } catch (RemoteException e) {
                Logger.infoWithThrowable(TAG, "onLauncherStart RemoteException = ", e);
            }
        }
    }


    /**
     * Pushes a launcher state value to the service over the same remote method used on connection.
     * A failed call triggers the throttled recordDailyReport, and a missing service triggers the
     * throttled recordHourlyReport.
     */
    public void onLauncherStateChanged(int state) {
        Logger.debug(TAG, "Launcher state changed, mUpSlideService=" + upSlideService);
        if (upSlideService != null) {
            try {
                upSlideService.onTaskRemoved(state);
            } catch (RemoteException e) {
                Logger.infoWithThrowable(TAG, "onLauncherResume RemoteException = ", e);
                recordDailyReport();
            }
        } else {
            recordHourlyReport();
        }
    }


    /**
     * Called from onActivityStopped, with the same failure and disconnected reporting as
     * onLauncherStateChanged.
     */
    public void notifyLauncherStopped() {
        Logger.debug(TAG, "Launcher stop, mUpSlideService=" + upSlideService);
        if (upSlideService != null) {
            try {
                upSlideService.onRecentsHidden();
            } catch (RemoteException e) {
                Logger.infoWithThrowable(TAG, "onLauncherStop RemoteException = ", e);
                recordDailyReport();
            }
        } else {
            recordHourlyReport();
        }
    }

    /**
     * Forwards the visibility flag as the service's slide-enabled setting.
     */
    public void notifyRecentsVisibilityChanged(boolean visibility) {
        Logger.debug(TAG, "onRecentsVisibilityChanged - visible: " + visibility);
        if (upSlideService != null) {
            try {
                upSlideService.setSlideEnabled(visibility);
            } catch (RemoteException e) {
                Logger.infoWithThrowable(TAG, "onRecentsVisibilityChanged RemoteException = ", e);
            }
        }
    }


    /**
     * Called from onActivityResumed; failures are only logged.
     */
    public void notifyLauncherResumed() {
        Logger.debug(TAG, "Launcher resume, mUpSlideService=" + upSlideService);
        if (upSlideService != null) {
            try {
                upSlideService.onAnimationEnd();
            } catch (RemoteException e) {
                Logger.infoWithThrowable(TAG, "onLauncherResume RemoteException = ", e);
            }
        }
    }

    /**
     * modeState is logged in binary form, so 5 logs as 101, and is passed unchanged to the
     * service.
     */
    public void setSideGestureBarEnabled(int modeState) {
        LogUtils.d("DG." + TAG, String.format("setSideGestureBarEnabled >>> states=%s",
                Integer.toBinaryString(modeState)));
        if (upSlideService != null) {
            try {
                upSlideService.onTaskSelected(modeState);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "setSideGestureBarEnabled error: ", e);
            }
        }
    }

    /**
     * General request channel. Sends a flag and optional extras and returns the service's Bundle,
     * or null when disconnected or when the call fails, so callers must handle null.
     */
    public Bundle callbackToUpSlide(int flag, @Nullable Bundle extras) {
        LogUtils.d(TAG, String.format("callbackToUpSlide >>> reason=%s, params=%s",
                flag, extras));
        if (upSlideService != null) {
            try {
                return upSlideService.sendExtras(flag, extras);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "callbackToUpSlide error: ", e);
                return null;
            }
        }
        return null;
    }


    /**
     * Sends the activity name and the starting slice to the service.
     */
    public void triggerGestureBarAnimation(String activityName, int fromSlice) {
        LogUtils.d(TAG, "triggleGestureBarAnimation, key = "+ activityName+
                ", position = " + fromSlice);
        if (upSlideService != null) {
            try {
                upSlideService.onPackageChanged(activityName, fromSlice);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "onMotionEvent error, e = ", e);
            }
        }
    }

    // The names the application and the white-list helper use.

    public void bindService() {
        // Alias for bindUpSlideService.
        bindUpSlideService();
    }

    /**
     * Alias returning the same proxy as getUpSlideService; null while disconnected.
     */
    public IUpSlideServiceForLauncher getService() {
        return getUpSlideService();
    }
}
