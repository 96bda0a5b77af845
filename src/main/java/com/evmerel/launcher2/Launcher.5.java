package com.evmerel.launcher2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Debug;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.quickstep.views.RecentsView;
import com.evmerel.launcher2.bubblet.ActivityViewContainerPresenter;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.bubblet.VirtualDisplayManager;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.WidgetInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import com.evmerel.launcher2.keyguardstatechanged.animation.KeyguardStateChangedReceiver;
import com.evmerel.launcher2.solnovex.favouriteapps.FavoriteTotalLayout;
import com.evmerel.launcher2.ui.AllAppGuideLottieAnimationView;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.GlobalWidgets;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.menu.MenuTabHost;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.ui.shakeanddeletebar.ShakeDropTargetBar;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import anim.AnimationHelper;
import anim.AnimatorCallbackAdapter;
import appfilter.AppFilterManager;
import app.iconcache.IconCache;
import app.launcher.base.ResponsibilityChainManager;
import app.collection.VersionedList;
import app.drag.DragController;
import app.uninstall2.AppExecutors;
import app.remote.SolnoVexModel;
import feature.FeatureController;
import app.upslide.GestureHelper;
import iconstyle.IconStyleChangeTask;
import app.loading.FirstLoadingPopWindow;
import log2.Logger;
import pl.droidsonroids.gif.c_2;
import lorvovio.LorvoVioWindow;
import anim.UnLockAnimManager;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.util3.TraceHelper;
import workspace.WorkspacePresenter;

/**
 * Main file of Launcher.
 */
public class Launcher extends BaseDraggingActivity {
    private static final String TAG = "Launcher.Activity";

    public Workspace mWorkspace;
    public boolean dragEnabled = false;

    public KeyguardStateChangedReceiver mKeyguardStateChangedReceiver;
    public WorkspacePresenter mRecentsModel;
    public MenuTabHost mMenuContainer;

    // 当前的状态
    public LauncherState currentState = LauncherState.WORKSPACE;
    public LauncherState previousState = currentState;
    public RecentsView recentsView;

    public LorvoVioWindow mLorvoVioWindow;
    public DragLayer mDragLayer;
    public FrameLayout mDecorView;
    public DrawerContainerView mDrawerContainer;
    public Hotseat mHotseat;
    // 指示器
    public SliderIndicator mSliderIndicator;
    public OverFlowContainerIconView mOverflowIcon;
    public MenuRootContainer mMenuRootContainer;

    public final Handler mMainHandler;
    public volatile boolean isPausedState = true;
    public boolean mFirstResume = false;
    public int containerCount = 0;
    // 存储待处理的Runnable的列表
    public List<Runnable> pendingRunnables;

    public boolean mRecentsShown;
    public boolean configChangeFlag;
    public boolean mStateLocked = false;
    public boolean mAllAppsGuideShown;
    public boolean mHasWindowFocus;
    public int mLastOrientation;
    public boolean mThemeChanged;
    public boolean shouldDelayReset;
    public ImageView mIconPreviewImage;
    public ImageView mBlurImage;
    public c_2 mGifDrawable;
    public ShakeDropTargetBar mShakeDropTargetBar;
    public boolean mWorkspaceLoaded;
    // 正在显示的dialog
    public ArrayList<DialogInterface> mShowingDialogs;
    public AllAppGuideLottieAnimationView mAllAppGuideView;
    public Configuration configuration;
    public FeatureController mFeatureController;

    public FavoriteTotalLayout mFavoriteLayout;
    public SolnoVexModel mFavoriteModel;
    public GestureHelper mUpSlideProxy;

    public BroadcastReceiver broadcastReceiver;
    public ConfigChangeCallback mConfigChangeCallback;

    public FirstLoadingPopWindow mAnimController;
    public ConfigChangeListener mConfigListener;
    public CopyOnWriteArrayList<ActivityLifecycleListener> mActivityCallbacks;

    public enum LauncherState {
        WORKSPACE,
        MENU,
        DRAG,
        USER_FOLDER,
        USER_FOLDER_DRAG,
        LAYOUT_SWITCH,
        ALL_APPS,
        MENU_FOLDER,
        MENU_DRAG,
        MENU_FOLDER_DRAG,
        ALL_APPS_DRAG,
        GLOBAL_SEARCH,
        MENU_HAND,
        MENU_ALL_APPS,
        MENU_ALL_APPS_DRAG,
        MENU_SETTING
    }

    /**
     * Removes widget views which are added to the CellLayout and Folder.
     */
    public void removeAllWidgets() {
        if (mWorkspace == null) {
            return;
        }

        // Views are collected first and detached only after the loop, because removing children
        // while iterating by index over getChildCount would skip the entry after each removed one.
        HashMap<View, ShortcutAndWidgetContainer> removeLaterMap = new HashMap<>();
        // 移除所有页面上的widget
        int count = mWorkspace.getChildCount();
        int folderCount = 0;

        for (int i = 0; i < count; i++) {
            CellLayout layout = (CellLayout) mWorkspace.getChildAt(i);
            if (layout == null) {
                continue;
            }
            ShortcutAndWidgetContainer lp = layout.getShortcutAndWidgetContainer();

            if (lp == null) {
                continue;
            }

            // 转移CellLayout中的widget到removeLaterMap
            // 转移FolderIcon中的widget到removeLaterMap
            for (int j = 0; j < lp.getChildCount(); j++) {
                View v = lp.getChildAt(j);
                if (v instanceof LauncherAppWidgetHostView) {
                    LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) v;
                    // Workspace widgets are keyed to their parent container so they can be
                    // detached from it later; the tag is cleared at once so the view no longer
                    // points at its item info.
                    removeLaterMap.put(hostView, lp);
                    hostView.setTag(null);
                } else if (v instanceof LauncherActivityViewContainer) {
                    removeLaterMap.put((LauncherActivityViewContainer) v, lp);
                }

                if (v instanceof FolderIcon) {
                    FolderIcon icon = (FolderIcon) v;
                    if (icon.getFolder() != null && icon.getFolder().getFolderInfo() != null) {
                        FolderInfo folderInfo = icon.getFolder().getFolderInfo();
                        if (folderInfo != null) {
                            folderCount++;
                            VersionedList<ItemInfo> items = folderInfo.getContents();
                            // continue here skips only the rest of this child, and the folder is
                            // still counted in folderCount before the skip.
                            if (items == null || items.isEmpty()) {
                                continue;
                            }
                            int itemCount = items.size();
                            for (int k = 0; k < itemCount; k++) {
                                ItemInfo item = items.get(k);
                                if (item instanceof WidgetInfo) {
                                    LauncherAppWidgetHostView hostView = ((WidgetInfo) item).getHostView();
                                    if (hostView != null) {
                                        // Widgets inside folders map to a null container, so the
                                        // second pass clears their content but never calls
                                        // removeView on them.
                                        removeLaterMap.put(hostView, null);
                                    }
                                } else if (item instanceof LauncherActivityViewInfo
                                        && item.getItemPresenter() instanceof ActivityViewContainerPresenter) {
                                    // The type check is on getItemPresenter() but the cast is on
                                    // getItemView(); both must return the same presenter object,
                                    // or this cast throws ClassCastException.
                                    ActivityViewContainerPresenter launcherActivityViewInfoView = (ActivityViewContainerPresenter) item.getItemView();
                                    LauncherActivityViewContainer hostView = launcherActivityViewInfoView.getContainer();
                                    if (hostView != null) {
                                        removeLaterMap.put(hostView, null);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        Logger.debug(TAG, "removeAllWidgets: " + removeLaterMap.size() + ", in fold size " + folderCount);
        // A HashMap keeps each view once, so a view reached from both a page and a folder is
        // cleared only once; iteration order is unspecified, so no step may rely on page order.
        for (Map.Entry<View, ShortcutAndWidgetContainer> entry : removeLaterMap.entrySet()) {
            View v = entry.getKey();
            ShortcutAndWidgetContainer lp = entry.getValue();
            if (v != null) {
                if (v instanceof LauncherAppWidgetHostView) {
                    LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) v;
                    LauncherAppWidgetView launcherAppWidgetView = hostView.getLauncherAppWidgetView();
                    if (launcherAppWidgetView != null) {
                        launcherAppWidgetView.removeAllViews();
                    }
                    hostView.removeAllViews();
                } else if (v instanceof LauncherActivityViewContainer) {
                    LauncherActivityViewContainer container = (LauncherActivityViewContainer) v;
                    container.removeAllViews();
                }
            }
            if (lp != null) {
                lp.removeView(v);
            }
        }
        removeLaterMap.clear();

    }

    /**
     * interface for lifeCycle
     */
    public interface ActivityLifecycleListener {

        void onActivityResumed();

        void onActivityPaused();

        void onActivityDestroy();

        void onActivityStarted();

        void onActivityStopped();

        void onActivityAttachedToWindow();

        void onActivityDetachedFromWindow();
    }

    public final void handleScrollEffect() {
        if (getInstance() == null) {
            Logger.warn(TAG, "specialOperToScrollEffect launcher == null");
            return;
        }

        LauncherState state = currentState;
        if (state == LauncherState.ALL_APPS) {
            if (mDrawerContainer != null && mDrawerContainer.getVisibility() == View
                    .VISIBLE && mDrawerContainer.getAlpha() > 0) {
                mDrawerContainer.setDrawerVisible(false, true, false);
            }
        } else if (state == LauncherState.USER_FOLDER) {
            setState(LauncherState.WORKSPACE, null);
        }
        // MENU_SETTING is always entered last; leaving all apps or a user folder first makes sure
        // the settings menu opens from the workspace and not on top of those views.
        setState(LauncherState.MENU_SETTING, null);

    }

    public void destroyFunctionModule(String caller) {
        TraceHelper.INSTANCE.beginTraceWithResult("destroyFunctionModule");
        Logger.debug(TAG, "destroyFunctionModule caller : " + caller);
        // The steps below run in sequence and each only releases or unregisters something. Icons
        // are released only when called from onDestroy, so other callers keep the icon bitmaps for
        // reuse.
        ResponsibilityChainManager.getInstance().clear();
        UnLockAnimManager.getInstance().clearCurrentAnim();
        AnimationHelper.release();
        DragController.getInstance().clearState();
        // 释放桌面的图标
        if ("onDestroy".equals(caller)) {
            IconManager.getInstance().releaseIcons();
        }
        TraceHelper.INSTANCE.beginTraceWithResult("LauncherEnvironmentManager.getInstance().onDestroy()");
        LauncherEnvironmentManager.getInstance().onDestroy();
        TraceHelper.INSTANCE.endTraceInstance();
        if (mActivityCallbacks != null) {
            mActivityCallbacks.clear();
        }
        TraceHelper.INSTANCE.beginTraceWithResult("unregisterNetworkConnect");
        // 反注册网络监听器
        NetworkStateListener.getInstance().unregisterNetworkConnect();
        TraceHelper.INSTANCE.endTraceInstance();
        TraceHelper.INSTANCE.beginTraceWithResult(" mAppWidgetHostManager.destroySelf");
        TraceHelper.INSTANCE.endTraceInstance();
        TraceHelper.INSTANCE.beginTraceWithResult("mKeyguardStateChangedReceiver.unRegisterReceiver");
        if (mKeyguardStateChangedReceiver != null) {
            mKeyguardStateChangedReceiver.unRegisterReceiver(LauncherApplication.getInstance());
        }
        TraceHelper.INSTANCE.endTraceInstance();

        // The icon cache is wiped only when the environment reports that recovery or an icon cache
        // reset is needed; otherwise cached icons outlive the activity.
        if (LauncherEnvironmentManager.getInstance().needsRecovery() || LauncherEnvironmentManager.getInstance().needsIconCacheReset()) {
            // 清空缓存
            IconCache.getInstance().clearCache();
        }
        TraceHelper.INSTANCE.beginTraceWithResult("unregisterReceiver");
        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered
        // or was already removed; the error is caught so teardown carries on to the steps that
        // follow.
        try {
            // 反注册广播
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Logger.errorWithCallers(TAG, "destroyFunctionModule");
        }
        IconStyleChangeTask.clearIconCache();
        TraceHelper.INSTANCE.endTraceInstance();
        TraceHelper.INSTANCE.beginTraceWithResult("LauncherVirtualDisplayManager.getInstance().onDestroy");
        VirtualDisplayManager.getInstance().onDestroy(this);
        TraceHelper.INSTANCE.endTraceInstance();
        // This second end closes the outer "destroyFunctionModule" trace begun at the top, so the
        // begin and end calls stay balanced.
        TraceHelper.INSTANCE.endTraceInstance();
    }

    public OverFlowContainerIconView getOverflowIcon() {
        return mOverflowIcon;
    }

    /**
     * This returns isPausedState as it is, so "ready" is true while the activity is paused; the
     * field starts out true.
     */
    public boolean isReady() {
        return isPausedState;
    }

    // 通过mShowingDialogs来管理当前dialog
    public void removeShowingDialog(DialogInterface dlg) {
        if (Logger.isLoggable) {
            Logger.debug("Launcher.Activity", "removeShowingDlg: " + dlg);
        }
        mShowingDialogs.remove(dlg);
    }

    public final void startAllAppGuideAndIndicatorAnimation(String tag) {
        if (mAllAppGuideView == null || mSliderIndicator == null) {
            return;
        }
        Logger.debug("Launcher.Activity", "AllAppGuideAnimation startAllAppGuideAndIndicatorAnimation:" + tag);
        mSliderIndicator.setShow(true);
        mSliderIndicator.setAlpha(0);
        mSliderIndicator.setVisibility(View.VISIBLE);

        mAllAppGuideView.setAlpha(1.0f);
        mAllAppGuideView.setVisibility(View.VISIBLE);
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(mSliderIndicator,
                "alpha", 0f, 1f);
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(mAllAppGuideView,
                "alpha", 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        // The guide fades out first, then the indicator fades in; each phase runs for 200 ms,
        // about 400 ms in all.
        animatorSet.play(hideAnimator).before(showAnimator);
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorCallbackAdapter("allappsGuide-hide") {
            @Override
            public void onAnimationFinished(Animator animation) {
                forwardRestoreState(Launcher.this, false);
            }
        });
        animatorSet.start();
    }

    /**
     * Disables window stop on the view root through reflection.
     */
    public final void disableWindowStop() {
        // The decor view's parent is the ViewRootImpl. A hidden framework method is called through
        // reflection, and if that method is absent the failure is only logged.
        ViewParent viewParentVal = getWindow().getDecorView().getParent();
        try {
            Class<?> aClass = Class.forName("android.view.ViewRootImpl");
            Method method = aClass.getDeclaredMethod("setDisableWindowStop", boolean.class);
            method.setAccessible(true);
            method.invoke(viewParentVal, true);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            Logger.debugWithThrowable(TAG, "disableWindowStop Exception",e);
        }
    }

    public ImageView getLoadingImage() {
        return mIconPreviewImage;
    }

    public boolean isLayoutSwitching() {
        return currentState == LauncherState.LAYOUT_SWITCH;
    }

    public final void releaseFavoriteLayout() {
        if (mFavoriteLayout != null) {
            mFavoriteLayout.setModel(null);
            mFavoriteLayout = null;
        }
        if (AppFilterManager.getInstance(getApplicationContext()).getModel() != null) {
            AppFilterManager.getInstance(getApplicationContext()).getModel().setModel(null);
        }
        mFavoriteModel = null;
    }

    public final void startAllAppGuideAnimation() {
        if (mAllAppGuideView == null || mSliderIndicator == null) {
            return;
        }
        if (LauncherEnvironmentManager.getInstance().isGuideBlocked()) {
            setIndicatorVisibilityAndAlpha(false);
            return;
        }
        if (!LauncherEnvironmentManager.getInstance().isSlideWidgetSwitchOn()) {
            Logger.warnAlways(TAG, "startAllAppGuideAnimation isSlideWidgetSwitchOn false");
            setIndicatorVisibilityAndAlpha(false);
            return;
        }
        Logger.debug(TAG, "AllAppGuideAnimation startAllAppGuideAnimation");
        setIndicatorVisibilityAndAlpha(true);
        mAllAppGuideView.setAnimation("all_app_guide_lottie.json");
        mAllAppGuideView.g(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                forwardLoadingMessage(Launcher.this, "onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                forwardLoadingMessage(Launcher.this, "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Logger.debug(TAG, "allAppGuideView repeat");
            }
        });
        // A stored time of 0 means the guide has never played: it then repeats twice (three plays
        // in all) and the current time is saved so later calls play it once.
        if (SpProxy.getAllAppFirstTime() == 0) {
            mAllAppGuideView.setRepeatCount(2);
            mAllAppGuideView.u();
            SpProxy.setAllAppFirstTime(System.currentTimeMillis());
        } else {
            mAllAppGuideView.setRepeatCount(0);
            mAllAppGuideView.u();
        }
    }

    public void dismissPopup() {
        if (mLorvoVioWindow != null && mLorvoVioWindow.isShowing()) {
            mLorvoVioWindow.dismiss();
            mLorvoVioWindow = null;
        }
    }

    @Override
    public FrameLayout getRootView() {
        return mDecorView;
    }

    public boolean isRecentsShown() {
        return mRecentsShown;
    }

    public void closeGlobalWidgets() {
        if (GlobalWidgets.getInstance() != null) {
            GlobalWidgets.getInstance().startShowOrHide(false, false);
            GlobalWidgets.getInstance().finish();
        }
        if (currentState == LauncherState.MENU) {
            setState(LauncherState.WORKSPACE, null);
        }
    }

    public void runPostInit() {
        UnLockAnimManager.getInstance().setReady(true);
        UnLockAnimManager.getInstance().startCurrentAnim();
        UnLockAnimManager.getInstance().doUnLockAnim();
        AppExecutors.execute(() -> {
            syncFlyInLayerAnimation();
        });
    }


    @Override
    public void attachBaseContext(Context base) {

        Resources resources = base.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // uiMode is cleared on the shared resources configuration before any branch, so it is
        // reset even when no new context is created.
        config.uiMode = 0;
        Logger.debug(TAG, "attachBaseContext: currentDensityDp: " + config.densityDpi + " widthPixels: " + displayMetrics
                .widthPixels + " heightPixels: " + displayMetrics.heightPixels + " deviceDefault: " + DisplayMetrics
                .DENSITY_DEVICE_STABLE);

        if (DisplayMetrics.DENSITY_DEVICE_STABLE == 440) {
            int denstyDpi = 480;
            config.densityDpi = denstyDpi;
            base = base.createConfigurationContext(config);
        } else {
            // Only when the user has changed the display size does the current density differ from
            // the stable one; the density is then pinned by the short screen edge so the launcher
            // layout keeps one scale per panel size.
            if (displayMetrics.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
                // 选择合适的densityDpi
                if (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) == 1440) {
                    int denstyDpi = 640;
                    config.densityDpi = denstyDpi;
                } else if (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) == 1080) {
                    int denstyDpi = 480;
                    config.densityDpi = denstyDpi;
                } else if (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) == 1260) {
                    int denstyDpi = 560;
                    config.densityDpi = denstyDpi;
                } else {
                    config.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
                }
                // screenWidthDp has to be recomputed for the new density, or resources would be
                // chosen against the old width. Example: 1080 px wide at 480 dpi gives a density
                // of 3.0, so 1080 / 3.0 = 360 dp.
                float originalDensity = config.densityDpi / 160f;
                // This guard only matters if DENSITY_DEVICE_STABLE is 0 in the fallback branch;
                // the fixed values always give a nonzero density.
                if (originalDensity != 0) {
                    config.screenWidthDp = (int) (displayMetrics.widthPixels / originalDensity);
                }
                Logger.debug(TAG, "originalDensity:" + originalDensity + " ,screenWidthDp:" + config.screenWidthDp);
                Logger.debug(TAG, "attachBaseContext: result: " + config.densityDpi);
                base = base.createConfigurationContext(config);
            }
        }
        super.attachBaseContext(base);
    }

    public void dismissLoadingDialog() {
        if (!LauncherEnvironmentManager.getInstance().isLoadingDialogEnabled()) {
            reallyDismissLoadingDialog(false, "dismissLoadingDialog");
        } else {
            getInstance().dismissLoadingView(false);
            // With a 0 ms delay the alpha reset still waits until the current message finishes, so
            // it runs after dismissLoadingView has updated the views.
            boolean result = mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Launcher.sliderIndicatorOf(Launcher.this).setAlpha(0F);
                    Launcher.hotseatOf(Launcher.this).setAlpha(0F);
                }
            }, 0);
            Logger.debug(TAG, "dismissLoadingDialog runnable result = " + result);
        }
        if (LauncherApplication.debugFlag) {
            if (mWorkspace != null) {
                mWorkspace.setVisibility(View.VISIBLE);
            }
            if (mHotseat != null) {
                mHotseat.setVisibility(View.VISIBLE);
            }
            if (mSliderIndicator != null) {
                mSliderIndicator.setVisibility(View.VISIBLE);
            }
        }
        Logger.debug(TAG, "dismissLoadingDialog TYPE_NOTIFY_FINISH send broadcast");
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                // The broadcast is limited to this package with setPackage, and it is sent off the
                // main thread.
                Intent intent = new Intent("com.vivo.layout_loading_finish");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });
    }

    public ShakeDropTargetBar getShakeDropTargetBar() {
        return mShakeDropTargetBar;
    }

    // menu all apps drag
    public boolean isMenuAllAppsDrag() {
        return currentState == LauncherState.MENU_ALL_APPS_DRAG;
    }

    // reset workspace alpha and scale to 100%
    public final void resetWorkspaceScale() {
        // No null checks are made, so this may only be called once the workspace, indicator and
        // hotseat views exist.
        mWorkspace.setAlpha(1);
        mSliderIndicator.setAlpha(1);
        mHotseat.setAlpha(1);

        mWorkspace.setScaleX(1);
        mWorkspace.setScaleY(1);
        mHotseat.setScaleX(1);
        mHotseat.setScaleY(1);
    }

    public void startRecentsHome(boolean isBurst, Runnable run) {
        Logger.debug(TAG, "Overview start home.");
        if (recentsView == null) {
            return;
        }
        recentsView.startHome(isBurst, run);
    }

    /**
     * 关闭首次Loading对话框.
     */
    public void dismissFirstLoadingDialog() {
        Logger.debug(TAG, "firstLoadingDialogFragment dismiss loading dialog");
        mAnimController.animateDismiss();
        LauncherEnvironmentManager.getInstance().setLoadingShown(false);
        // The 600 ms delay lets animateDismiss play before the holder is dismissed and the status
        // bar is restored.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getDataHolder(Launcher.this) != null)
                    getDataHolder(Launcher.this).dismiss();
                updateStatusBar(getWindow(), true);
            }
        }, 600);
    }

    public boolean getShouldDelayReset() {
        Logger.debug(TAG, "getShouldDelayReset shouldDelayReset:" + shouldDelayReset + " " + Debug.getCallers(2));
        return shouldDelayReset;
    }

    /**
     * 状态是否在menu->allapps
     */
    public boolean isMenuAllApps() {
        return currentState == LauncherState.MENU_ALL_APPS || currentState == LauncherState.MENU_ALL_APPS_DRAG;
    }

    public void resumeAllAppGuideAnimation() {
        if (mAllAppGuideView == null) {
            return;
        }
        // Nothing is done if the guide is already animating or already visible, so the animation
        // never restarts partway through.
        if (mAllAppGuideView.p()) {
            return;
        }
        if (mAllAppGuideView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!LauncherEnvironmentManager.getInstance().isAppGuideEnabled()) {
            return;
        }
        LauncherEnvironmentManager.getInstance().setGuideStarted(false);
        Logger.debug(TAG, "AllAppGuideAnimation resumeAllAppGuideAnimation");
        setIndicatorVisibilityAndAlpha(true);
        mAllAppGuideView.x();
    }

    public final void startLoadingOnCreate() {
        Logger.debug(TAG, "OnCreate init startLoading");
        TraceHelper.INSTANCE.beginTraceWithResult("OnCreate_startLoading");
        if (mSliderIndicator != null && mSliderIndicator.getVisibility() == View.VISIBLE) {
            mSliderIndicator.setVisibility(View.GONE);
        }
        if (mHotseat != null && mHotseat.getVisibility() == View.VISIBLE) {
            mHotseat.setVisibility(View.GONE);
        }

        LauncherLoadManager.getInstance(this).startLoading(false, false,
                false, false, false);
        TraceHelper.INSTANCE.endTraceInstance();
    }

    public DeviceProfile createDeviceProfile() {
        InvariantDeviceProfile idp = InvariantDeviceProfile.INSTANCE.get(this);
        // The profile is copied so that changes made for this activity do not reach the shared
        // InvariantDeviceProfile instance.
        DeviceProfile result = idp.getDeviceProfile(this).copy(this);
        return result;
    }

    /**
     * dismiss dialog
     *
     * @return true: success false: 无弹窗
     */
    public boolean dismissShowingDialogs() {
        boolean ret = false;
        // A dialog's cancel listener may call removeShowingDialog while this loop is running; a
        // plain ArrayList would then throw ConcurrentModificationException. The method returns
        // true if at least one non-null dialog was found, even if cancelling it threw.
        for (DialogInterface dlg : mShowingDialogs) {
            if (dlg != null) {
                try {
                    dlg.cancel();
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "dismissShowingDialog e:", e);
                }
                ret = true;
            }
        }
        mShowingDialogs.clear();
        LauncherUtilities.dismissAllowNetworkDialog();
        return ret;
    }

    public SliderIndicator getSliderIndicator() {
        return mSliderIndicator;
    }

    /**
     * 是否处于菜单相关的状态
     */
    public boolean isMenuState() {
        return currentState == LauncherState.MENU || currentState == LauncherState.MENU_FOLDER || currentState == LauncherState
            .MENU_HAND || currentState == LauncherState.MENU_DRAG ||
            currentState == LauncherState.MENU_FOLDER_DRAG
            || currentState == LauncherState.MENU_ALL_APPS || currentState == LauncherState.MENU_ALL_APPS_DRAG;
    }

    /**
     * 执行并清空待处理的回调
     */
    public void runConfigChangeCallbacks() {
        Logger.info(TAG, "mOnConfigChangeCallbacks size:" + pendingRunnables.size());
        // A snapshot is taken so that callbacks which add new runnables do not break the
        // iteration. clear() runs afterwards, so runnables added during the loop are dropped
        // without being run.
        ArrayList<Runnable> runnables = new ArrayList<Runnable>();
        runnables.addAll(pendingRunnables);
        for (Runnable run : runnables) {
            run.run();
        }
        pendingRunnables.clear();
    }

    public void stopAllAppGuideAnimation() {
        if (mAllAppGuideView == null) {
            return;
        }
        // Stopping is needed only if the view is shown or still animating.
        if (mAllAppGuideView.getVisibility() == View.VISIBLE || mAllAppGuideView.p()) {
            Logger.debug(TAG, "AllAppGuideAnimation stopAllAppGuideAnimation");
            mAllAppGuideView.i();
        }
    }
}
