package com.evmerel.launcher2;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.appwidget.AppWidgetHost;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.UserManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.QuickstepAppTransitionManagerImpl;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.gesture.otheractivity.MultiWindowGestureUiHelper;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.VivoDynamicBlurView;
import com.evmerel.launcher2.changed.dynamicicon.DynamicIconUpdateManager;
import com.evmerel.launcher2.changed.shakechanged.ShakeChangedManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.iconprocess.FancyDrawableManager;
import com.evmerel.launcher2.keyguardstatechanged.animation.KeyguardStateChangedReceiver;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.AllAppGuideLottieAnimationView;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.LoadingDialogFragment;
import com.evmerel.launcher2.ui.PagedView;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.menu.MenuTabHost;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.shakeanddeletebar.BottomDropTargetBar;
import com.evmerel.launcher2.ui.smallwindow.CancelOpenTargetBar;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetManager;
import com.evmerel.launcher2.ui.widget.WidgetCommonDialog;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import app.launcher.accessibility.TalkBackManager;
import launcher.appflag.AppActivateFlagManager;
import app.launcher.changed.ChangedManager;
import contract.FolderInterface;
import controller.LauncherController;
import launcher.doubleclick.DoubleClickScreenOffHelper;
import executor.LauncherExecutors;
import app.upslide.GestureHelper;
import globalsearch.GlobalSearchManager;
import guide.GuideHelper;
import app.loading.FirstLoadingPopWindow;
import app.locate.AppLocateManager;
import log2.LoadTimer;
import log2.Logger;
import monitor.ActivityStateMonitor;
import app.launcher.style.PelsaLiaManager;
import multiwindow.MultiWindowServiceManager;
import pl.droidsonroids.gif.c_2;
import sysutil.SystemServices;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import app.util3.TraceHelper;

public class Launcher extends BaseDraggingActivity {

    public static volatile Launcher instance;

    public AllAppGuideLottieAnimationView allAppGuideView;

    /// 首次开机加载弹窗
    public FirstLoadingPopWindow animController;

    public boolean startupDone;

    public FrameLayout decorView;

    public DragLayer dragLayer;
    public Workspace workspace;
    public QuickstepAppTransitionManagerImpl appTransitionManager;
    public BottomDropTargetBar bottomDropTargetBar;
    public ConfigChangeCallback2 dismissCallback;
    public CancelOpenTargetBar cancelOpenTargetBar;
    public Hotseat hotseat;
    public SliderIndicator sliderIndicator;
    public int mode;
    public LauncherController launcherController;
    public MenuTabHost menuTabHost;
    public DoubleClickScreenOffHelper homeTracker;
    public ImageView blurBackgroundView;
    public RecentsView recentsView;
    public boolean isTransitioning;
    public TextView emptyText;
    public LinearLayout bottomBar;
    public ImageView imageView;
    public VivoDynamicBlurView dynamicBlurView;
    public boolean attachedFlag = false;
    public boolean hasPendingSwitch = false;

    /// 当前桌面状态
    public LauncherState currentState;

    public boolean resumePending = false;

    /// 标记是否已执行过初始化（setContentView）
    public boolean initialized = false;

    public boolean isRestoring = false;
    public volatile boolean finishedFlag = false;
    public boolean leavingLauncher;
    public boolean interactionLocked;

    // Activity生命周期回调
    public CopyOnWriteArrayList<ActivityLifecycleListener> activityCallbacks;

    public AppLocateManager appLocateManager;
    public c_2 gifView;
    public volatile boolean ready;
    public GuideHelper dragController;
    public WeakReference<LoadingDialogFragment> loadingDialogRef;
    public WeakReference<WidgetCommonDialog> widgetDialogRef;
    public boolean guideShowing;
    public boolean needReset;
    public int mOrientation;
    public KeyguardStateChangedReceiver keyguardReceiver;
    public float baseDragScale;
    public boolean draggingFromFolder;
    public boolean inSmartGroupMode;
    public final Handler mainHandler;
    public GestureHelper upSlideProxy;
    public boolean isBindingUpSlideProxy;
    public ServiceConnection launcherServiceConnection;
    public BroadcastReceiver launcherReceiver;

    public static class LauncherBinderDeathListener implements IBinder.DeathRecipient{
        @Override
        public void binderDied() {
            if(Logger.isLoggable){
                Logger.d("Launcher.Activity","binderDied");
            }
            // Binder death is reported on a binder thread, so the reset and rebind are posted to
            // the main handler. The instance is checked again inside the runnable because it may
            // be gone by the time it runs.
            if(getInstance()!=null && getMainHandler(getInstance())!=null){
                getMainHandler(getInstance()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(getInstance()!=null) {
                            // The stale proxy is cleared before rebinding so the bind call starts
                            // from an unbound state.
                            setBinderProxy(getInstance(), null);
                            getInstance().bindUpSlideProxyService();
                        }

                    }
                });
            }
        }
    }

    public void setDragLayerScale(float progress) {
        Logger.d("Launcher.Activity", "setDragLayerScale progress =" + progress);
        // Progress outside [0, 1] is ignored entirely, so the drag layer keeps its last scale
        // rather than being extrapolated.
        if (progress >= 0f && progress <= 1f) {
            // Linear map from progress to scale: 0 gives baseDragScale, 1 gives 0.9. With
            // baseDragScale 1.0 and progress 0.5 the scale is 1.0 - 0.1 * 0.5 = 0.95.
            float scale = baseDragScale - (baseDragScale - 0.9f) * progress;
            Logger.d("Launcher.Activity", "setDragLayerScale scale =" + scale);
            // A non-positive scale is skipped, which can happen when baseDragScale is at or below
            // zero.
            if (scale > 0f && dragLayer != null) {
                dragLayer.setScaleY(scale);
                dragLayer.setScaleX(scale);
            }
        }
    }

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
        MENU_SETTING,//设置界面
    }

    public ImageView getIconView() {
        return blurBackgroundView;
    }

    /**
     * 获取当前的分页容器View：打开的文件夹中为文件夹分页，否则为Workspace。
     * @return 当前的分页容器View。
     */
    public PagedView getCurrentPagedView() {
        PagedView result = null;
        final FolderInterface folder = getCustomLayoutContainer2();
        // A folder's pager is used only in USER_FOLDER state. If the open container is neither
        // Folder nor OriginFolder, the result is null, not the workspace.
        if (getState() == LauncherState.USER_FOLDER
                && folder != null) {
            if (folder instanceof Folder) {
                result = ((Folder) folder).getFolderPagedView();
            }
            if (folder instanceof OriginFolder) {
                result = ((OriginFolder) folder).getFolderPagedView();
            }
        } else {
            result = getWorkspace();
        }
        return result;
    }

    @Override
    public void startHome(boolean central) {
        goHome(central, null);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Logger.d("Launcher.Activity", "startActivityForResult: requestCode = " + requestCode);
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (java.lang.IllegalArgumentException ex) {
            Toast.makeText(this, com.android.launcher3.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            if(Logger.isLoggable) {
                Logger.e("Launcher.Activity", "Launcher has IllegalArgumentException in startActivityForResult "
                        + " requestCode:" + requestCode + " intent=" + intent, ex);
            }
        }catch (IllegalStateException ex){
            // This failure is only logged; the user gets no toast here.
            if(Logger.isLoggable){
                Logger.e("Launcher.Activity","Can't change activity type once set , requestCode:"+requestCode+" intent=" + intent, ex);
            }
        }catch (ActivityNotFoundException ex){
            Logger.w("Launcher.Activity", "startActivityForResult ActivityNotFoundException");
            // Both flags default to false when unset, which falls through to the generic message.
            boolean isEasyShareTransferring = SpProxy.isEasyShareTransferring(false);
            boolean isNewPhone = SpProxy.isNewPhone(false);
            boolean userKeyUnlocked = getSystemService(UserManager.class).isUserUnlocked();
            if (Logger.isLoggable) {
                Logger.w("Launcher.Activity", "Launcher has IllegalArgumentException in startActivityForResult "
                        + " userKeyUnlocked:" + userKeyUnlocked);
            }
            // 用户尚未解锁时，提示无法跳转
            if (!userKeyUnlocked) {
                Toast.makeText(this, R.string.activity_app_locked_not_found, Toast.LENGTH_SHORT).show();
            } else if (isEasyShareTransferring && isNewPhone) {
                Toast.makeText(this, R.string.activity_easyshare_new_phone_not_found, Toast.LENGTH_SHORT).show();
            } else if (isEasyShareTransferring && !isNewPhone) {
                Toast.makeText(this, R.string.activity_easyshare_old_phone_not_found, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, com.android.launcher3.R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
            if(Logger.isLoggable) {
                Logger.e("Launcher.Activity", "Unable to launch. intent=" + intent, ex);
            }
        }
    }

    @SuppressLint("NewApi")
    public void hideSoftInput() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null && decorView != null) {
            // Hide the soft input
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    /**
     * @return 返回当前是否正处于拖拽状态。
     */
    public boolean isInDragState() {
        return currentState == LauncherState.DRAG
                || currentState == LauncherState.USER_FOLDER_DRAG
                || currentState == LauncherState.MENU_DRAG
                || currentState == LauncherState.MENU_FOLDER_DRAG
                || currentState == LauncherState.ALL_APPS_DRAG
                || currentState == LauncherState.MENU_ALL_APPS_DRAG;
    }

    /**
     * 是否正处于拖拽状态。
     * <p>
     * 该方法支持传入状态对象进行判断。
     *
     * @param currentState 桌面状态。
     * @return true 处于拖拽状态。
     */
    public boolean isDragState(final LauncherState currentState) {
        return currentState == LauncherState.DRAG
                || currentState == LauncherState.USER_FOLDER_DRAG
                || currentState == LauncherState.MENU_DRAG
                || currentState == LauncherState.MENU_FOLDER_DRAG
                || currentState == LauncherState.ALL_APPS_DRAG
                || currentState == LauncherState.MENU_ALL_APPS_DRAG;
    }

    public boolean isDragging2(){
        return currentState == LauncherState.DRAG;
    }

    public boolean isRestoring() {
        return isRestoring;
    }

    public boolean isWorkspaceLoading() {
        return finishedFlag;
    }

    public boolean isReady() {
        return ready;
    }

    public void setTransitioning(boolean transitioning) {
        this.isTransitioning = transitioning;
    }

    /**
     * 初始化Launcher。
     */
    public final void initLauncher() {
        TraceHelper.instance.beginTraceWithResult("Launcher_init");
        // Runs at most once per activity, and only after the static instance is set. Later calls
        // only open and close the outer trace.
        if (!initialized && instance != null) {
            initialized = true;

            final long startTime = LoadTimer.logStart("Launcher onCreate setContentView");

            // The mask icon scale is computed on the executor so it does not delay setContentView
            // on the main thread.
            LauncherExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    LauncherUtilities.computeMaskIconScale("LauncherInit");
                }
            });

            TraceHelper.instance.beginTraceWithResult("setContentView");

            setContentView(com.android.launcher3.R.layout.launcher);

            TraceHelper.instance.endTraceInstance();

            LoadTimer.logEnd("Launcher onCreate setContentView", startTime);

            TraceHelper.instance.beginTraceWithResult(" initViewAndPresenters");

            // Views are looked up only after setContentView has inflated the layout.
            initViews();

            TraceHelper.instance.endTraceInstance();

            TraceHelper.instance.beginTraceWithResult("Launcher_init_userUnlocked_initHG");
            boolean isUserUnlocked = SystemServices.isUserUnlocked();
            Logger.d("Launcher.Activity", "init isUserUnlocked:" + isUserUnlocked);
            // Global search is set up only when the user is unlocked; otherwise it is left
            // uninitialized here.
            if (isUserUnlocked) {
                initMirafenGlobalSearch();
            }

            // 注册Activity生命周期监听
            addActivityLifecycleListener(FancyDrawableManager.getInstance());
            addActivityLifecycleListener(VCodeDataReport.getInstance(LauncherApplication.getInstance()));
            addActivityLifecycleListener(AppActivateFlagManager.getInstance());
            addActivityLifecycleListener(MultiWindowServiceManager.getInstance(LauncherApplication.getInstance()));
            addActivityLifecycleListener(ShakeChangedManager.getInstance());
            addActivityLifecycleListener(DynamicIconUpdateManager.getInstance());
            addActivityLifecycleListener(ChangedManager.getInstance(LauncherApplication.getInstance()).getChangedDataManager());
            addActivityLifecycleListener(ActivityStateMonitor.getInstance());
            addActivityLifecycleListener(MultiWindowGestureUiHelper.getInstance(LauncherApplication.getInstance()));

            homeTracker = new DoubleClickScreenOffHelper();

            keyguardReceiver = new KeyguardStateChangedReceiver();
            keyguardReceiver.register(LauncherApplication.getInstance());

            initModules();

            // TaskStackMonitor is registered after initModules, unlike the listeners above, so it
            // is added after the modules are set up.
            addActivityLifecycleListener(TaskStackMonitor.getInstance());

            TraceHelper.instance.endTraceInstance();

            // Loading starts only after views, listeners and modules exist.
            startLoadingOnCreate();

            onPostInit();
        }
        TraceHelper.instance.endTraceInstance();
    }

    /**
     * 初始化开机动画
     */
    public final void initFirstLoading() {
        TraceHelper.instance.beginTraceWithResult("initFirstLoading");
        boolean tmpHomeIsFirstLoading = false;
        try {
            // The setup-wizard flag is read once and then cleared on the intent, so a later re-run
            // of this method on the same intent does not show the first-boot window again.
            tmpHomeIsFirstLoading = getIntent().getBooleanExtra("intent_from_setupwizard",false);
            if(tmpHomeIsFirstLoading){
                getIntent().putExtra("intent_from_setupwizard", false);
            }

            OverviewComponentObserver cOverviewComponentObserver = OverviewComponentObserver.get(LauncherApplication.getInstance());
            Intent homeIntent = cOverviewComponentObserver.getMyHomeIntent();
            Intent overviewIntent = cOverviewComponentObserver.getOverviewIntent();
            // The home and overview intents cached by OverviewComponentObserver also have the flag
            // cleared, so later home or overview launches are not treated as first boot.
            if(null != homeIntent){
                Logger.d("Launcher.Activity","homeIntent:isFirstLoading:" + homeIntent.getBooleanExtra("intent_from_setupwizard",false));
                homeIntent.putExtra("intent_from_setupwizard", false);
            }
            if(null != overviewIntent){
                Logger.d("Launcher.Activity","overviewIntent:isFirstLoading:" + overviewIntent.getBooleanExtra("intent_from_setupwizard",false));
                overviewIntent.putExtra("intent_from_setupwizard", false);
            }

        }catch (Exception e){
            Logger.error("Launcher.Activity","onCreate:initFirstLoading exception:"+e);
        }

        LauncherEnvironmentManager.getInstance().setFirstLoading(tmpHomeIsFirstLoading);
        // The window is created lazily and reused if it already exists; it is shown only when the
        // flag was true.
        if ((animController == null) && tmpHomeIsFirstLoading) {
            animController = new FirstLoadingPopWindow();

        }
        /// 初次开机时，在 Launcher 初始化时即显示加载弹窗
        if (tmpHomeIsFirstLoading) {
            animController.show(this, getRootView());
        }

        Logger.d("Launcher.Activity", "onCreate:isFirstLoading:" + tmpHomeIsFirstLoading);
        TraceHelper.instance.endTraceInstance();
    }

    public int getPendingPageIndex(){
        return mOrientation;
    }

    public void replaceDisposable(ConfigChangeCallback2 disposable) {

        // The previous callback is disposed before it is replaced, so at most one is live; passing
        // null just disposes the current one.
        ConfigChangeCallback2 disposable1 = dismissCallback;

        if (disposable1 != null) {
            disposable1.dispose();
        }
        dismissCallback = disposable;
    }

    public interface ConfigChangeCallback2 {
        void dispose();
    }

    /// 添加TipDialog并显示
    public void initTipDialog() {
        // A guide that is still showing is dismissed before a new helper replaces the reference.
        // The old helper stays in the lifecycle listener list.
        if (dragController != null && dragController.isShown()) {
            dragController.dismissGuide();
        }
        dragController = new GuideHelper(this);
        addActivityLifecycleListener(dragController);
        dragController.setListener(new GuideHelper.GuideListener() {
            @Override
            public void onGuideDismissed() {
            }

            @Override
            public void onGuideShown(int guideType) {
                // Guide types 1 and 2 announce their TalkBack text and report the same event key
                // with page_type set to the type; other types do nothing.
                switch (guideType) {
                    case 2:
                        TalkBackManager.getInstance().sendAnnouncement(
                                Launcher.this.getString(R.string.talk_back_guide_prompt_two_title)
                                        + Launcher.this.getString(R.string.talk_back_guide_prompt_two_details));
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithKey("016|001|02|097", false,
                                "page_type", 2);
                        break;
                    case 1:
                        TalkBackManager.getInstance().sendAnnouncement(
                                Launcher.this.getString(R.string.talk_back_guide_prompt_one_title)
                                        + Launcher.this.getString(R.string.talk_back_guide_prompt_one_details));
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithKey("016|001|02|097", false,
                                "page_type", 1);
                        break;
                }
            }
        });
        dragController.inflateGuide(R.layout.guide_view);
    }

    public void hideAllAppGuideForIndicatorTip() {
        if (allAppGuideView != null && sliderIndicator != null) {
            Logger.d("Launcher.Activity", "AllAppGuideAnimation hideAllAppGuideForIndicatorTip");
            setIndicatorVisibilityAndAlpha(false);
        }
    }

    public final void setIndicatorVisibilityAndAlpha(final boolean isShown) {
        if (sliderIndicator == null || allAppGuideView == null) {
            Logger.d("Launcher.Activity", "setIndicatorVisibilityAndAlpha indicator == null so return");
            return;
        }
        // The guide animation and the slider indicator are mutually exclusive. Showing one hides
        // the other, with alpha and visibility set together.
        if (isShown) {
            allAppGuideView.setAlpha(1f);
            allAppGuideView.setVisibility(View.VISIBLE);
            sliderIndicator.setShow(false);
            sliderIndicator.setVisibility(View.GONE);
            sliderIndicator.setAlpha(0f);
        } else {
            sliderIndicator.setShow(true);
            sliderIndicator.setVisibility(View.VISIBLE);
            sliderIndicator.setAlpha(1f);
            allAppGuideView.setAlpha(0f);
            allAppGuideView.setVisibility(View.GONE);
        }
    }

    @Override
    public void reapplyUi() {
    }

    public void incrementLaunchCount() {
        int count = SpProxy.getAllAppGuideCount();
        // The stored count stops increasing after it reaches 11, since 10 is the last value that
        // is incremented.
        if (count <= 10) {
            SpProxy.setAllAppGuideCount(++count);
        }
    }

    public AppWidgetHost getAppWidgetHost(){
        if(LauncherApplication.getInstance().getAppWidgetManager() != null) {
            return LauncherApplication.getInstance().getAppWidgetManager().getAppWidgetHost();
        }else{
            return null;
        }
    }

    public LauncherAppWidgetManager getLauncherAppWidgetManager(){
        return LauncherApplication.getInstance().getAppWidgetManager();
    }

    /**
     * Unbind the upSlide proxy service
     */
    public void unbindUpSlideProxyService() {
        Logger.i("Launcher.Activity", "handleUnBindUpSlideProxyService, proxy:" + (upSlideProxy == null) );
        // On this project type, unbinding is skipped entirely and the proxy fields are left as
        // they are.
        if (LauncherUtilities.isFirstRom13Project()) {
            return;
        }

        // unbind the upSlide proxy service
        if(upSlideProxy !=null) {
            try {
                // The proxy fields are cleared only if unbindService succeeds; on an exception
                // they keep their old values.
                unbindService(launcherServiceConnection);
                upSlideProxy = null;
                isBindingUpSlideProxy = false;
            } catch (Exception e) {
                Logger.warnWithThrowable("Launcher.Activity", "unbindService error", e);
            }
        }
    }

    public AllAppGuideLottieAnimationView getAllAppGuideView() {
        return allAppGuideView;
    }

    public void setIsLeavingLauncher(boolean isLeavingLauncher){
        leavingLauncher = isLeavingLauncher;
        Logger.d("Launcher.Activity", "setIsLeavingLauncher: isLeavingLauncher = " + leavingLauncher);
        // Only a transition into "leaving" closes a showing mood cube; setting false just records
        // the flag.
        if(leavingLauncher && PelsaLiaManager.getInstance().isPelsaLiaShowing()){
            if (Looper.getMainLooper() == Looper.myLooper()) {
                PelsaLiaManager.getInstance().closePelsaLiaInternal("Launcher.Activity-setIsLeavingLauncher-1",true);
            }else{
                Handler handler = this.mainHandler;
                if(handler!=null){
                    handler.post(() -> closePelsaLia());
                }

            }
        }
    }

    public AppLocateManager getLaunchHelper() {
        return appLocateManager;
    }

    public void setInteractionLocked(boolean isInteractionLocked){
        interactionLocked = isInteractionLocked;
    }

    public void setStartupDone(boolean done) {
        startupDone = done;
    }

    public final void adaptLayout() {
        FirstLoadingPopWindow loadingWindow = animController;
        // While the first-boot window is showing, the content views are made visible but the drag
        // layer is kept fully transparent behind the window.
        if (loadingWindow != null && loadingWindow.isShowing() && dragLayer != null) {
            LauncherUtilities.setViewsVisible("dismissLoadingDialog", workspace, hotseat, sliderIndicator);
            // 首次开机加载弹窗显示中，DragLayer 保持透明
            if (dragLayer.getAlpha() > 0f) {
                dragLayer.setAlpha(0f);
                Logger.d("Launcher.Activity", "adaptLayout firstLoadingPopWindow is showing! so set DragLayer alpha 0f");
            }
            dragLayer.setVisibility(View.VISIBLE);
        } else {
            LauncherUtilities.setViewsVisible("dismissLoadingDialog", dragLayer, workspace, hotseat, sliderIndicator);
        }
    }

    public BottomDropTargetBar getBottomDropTargetBar() {
        return bottomDropTargetBar;
    }

    public final void checkAllAppGuide() {
        long startTime = SpProxy.getAllAppGuideStartTime();
        int count = SpProxy.getAllAppGuideCount();
        // A start time of 0 means none has been recorded, so the guide is always initialized.
        if (startTime == 0L) {
            initAllAppGuide();
        } else {
            long elapsed = System.currentTimeMillis() - startTime;
            // 一天之内且尚未展示过时才初始化
            if (count <= 0 && elapsed <= 86400000L) {
                initAllAppGuide();
            }
        }
    }

    public boolean isWorkspaceState() {
        return currentState == LauncherState.WORKSPACE;
    }

    public final void setupWindowAnimations() {
        if (getWindow() == null) {
            return;
        }
        // This custom window animation style is applied only when system window animations are
        // disabled; otherwise the window keeps its default.
        if (!LauncherEnvironmentManager.getInstance().isSystemWindowAnimationEnabled()) {
            getWindow().setWindowAnimations(2131952970);
        }
    }

    @Nullable
    public final LoadingDialogFragment getLoadingDialog() {
        // The dialog is held weakly, so this returns null both when no dialog was set and when it
        // has been collected.
        WeakReference<LoadingDialogFragment> dialogRef = loadingDialogRef;
        if (dialogRef == null) {
            return null;
        }
        return dialogRef.get();
    }

    public void setInSmartGroupMode(boolean inMode) {
        inSmartGroupMode = inMode;
    }

    public CancelOpenTargetBar getCancelOpenTargetBar() {
        return cancelOpenTargetBar;
    }

    public void initFolderBlurView() {
        // Only the first call creates the blur view; later calls log and keep the existing
        // instance.
        if (dynamicBlurView != null) {
            Logger.d("Launcher.Activity", "initFolderBlurView error mFolderBlurView is already init");
            return;
        }
        dynamicBlurView = new VivoDynamicBlurView(this);
    }

    public final void initMirafenGlobalSearch() {
        Logger.d("Launcher.Activity", "initMirafenGlobalSearch");
        addActivityLifecycleListener(GlobalSearchManager.getInstance());
        GlobalSearchManager.getInstance().init();
    }

    @Override
    public ActivityOptions getActivityLaunchOptions(View view, boolean useThumbnail, boolean launchFlag) {
        ActivityOptions options = appTransitionManager.getActivityLaunchOptions(view, useThumbnail, launchFlag);
        // When the transition manager gives no options, a fallback animation is built from the
        // view.
        if (options == null) {
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            Drawable icon;
            int left;
            int top;
            // 图标视图以图标区域作为动画起点
            if (view instanceof ItemIcon && (icon = ((ItemIcon) view).getIcon()) != null) {
                Rect bounds = icon.getBounds();
                left = (width - bounds.width()) / 2;
                top = view.getPaddingTop();
                width = bounds.width();
                height = bounds.height();
            } else {
                left = 0;
                top = 0;
            }
            if (useThumbnail) {
                // The thumbnail animation is looked up by reflection. If the lookup or call fails,
                // the code falls back to the same clip reveal used when no thumbnail is wanted.
                try {
                    Class<?> optionsClass = Class.forName("android.app.ActivityOptions");
                    Object optionsInstance = optionsClass.getDeclaredConstructor().newInstance();
                    Class[] paramTypes = new Class[5];
                    paramTypes[0] = View.class;
                    Class<Integer> intType = int.class;
                    paramTypes[1] = intType;
                    paramTypes[2] = intType;
                    paramTypes[3] = intType;
                    paramTypes[4] = intType;
                    options = (ActivityOptions) optionsClass.getMethod("makeThumbnailFromLauncherAnimation", paramTypes)
                            .invoke(optionsInstance, view, left, top, width, height);
                } catch (Exception e) {
                    Logger.e("Launcher.Activity", "getActivityLaunchOptions exception:", e);
                    options = ActivityOptions.makeClipRevealAnimation(view, left, top, width, height);
                }
            } else {
                options = ActivityOptions.makeClipRevealAnimation(view, left, top, width, height);
            }
        }
        return options;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        try {
            // Exceptions while restoring state are logged and swallowed, so a bad saved bundle
            // does not crash the launcher.
            super.onRestoreInstanceState(savedInstanceState, persistentState);
        } catch (Exception e) {
            LogUtils.e("Launcher.Activity", "onRestoreInstanceState exception 2, ", e);
        }
    }

    /**
     * Activity生命周期监听的回调接口。
     */
    public interface ActivityLifecycleListener {
        /**
         * Activity 开始。
         */
        void onActivityStarted();

        /**
         * Activity 停止。
         */
        void onActivityStopped();

        /**
         * Activity 恢复。
         */
        void onActivityResumed();

        /**
         * Activity 暂停。
         */
        void onActivityPaused();

        /**
         * Activity 销毁。
         */
        void onActivityDestroy();

        /**
         * Activity 被添加到窗口。
         */
        void onActivityAttachedToWindow();

        /**
         * Activity 从窗口被移除。
         */
        void onActivityDetachedFromWindow();
    }

    public interface ConfigChangeCallback {
        void onConfigApplied();
    }

}
