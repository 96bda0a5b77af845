/*
 * Bottom menu panel of the launcher: it holds the function units (widgets or drawer,
 * personalisation, interaction, settings) and a tab host, and opens and closes itself by sliding
 * along its Y axis. initViews binds the child views and click listeners, so it must run before any
 * click, tab switch or animation, because those methods dereference the bound views without
 * checks. Unit clicks go through onClick, which dispatches to the drawer, settings,
 * personalisation or interaction paths; three of those share one 800 ms debounce timestamp.
 * showMenu/hideMenu and their variants drive a reused translation animator or close animator, and
 * switchTab fades units out before selecting a tab. LauncherSurface drag and item callbacks are
 * forwarded to the presenter attached through setPresenter.
 */
package com.evmerel.launcher2.ui.menu;

import app.launcher.contract.LauncherSurface;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.drag.DragObject;
import app.drag.InfoItemView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.settings.LauncherSettingsPreference;
import com.evmerel.launcher2.settings.LauncherSimpleSettingsPreference;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;

import launcher.transition.LauncherTransitionController;

import log2.Logger;

import app.nightmode.NightModeHelper;

import app.perf.PerformanceManager;

import app.suggest.widget.SugUiUpdateController;

import app.launcher.config.NavBarManager;

import app.launcher.style.PelsaLiaManager;

import app.launcher.MultiPickManager;

import app.layout.metrics.BaseViewDescription;
import app.layout.metrics.DragDescription;
import app.layout.metrics.ViewDescriptionManager;

import app.uninstall2.PresenterView;

import multiwindow.MultiWindowServiceManager;

import app.util3.LauncherUtilities;

import java.util.ArrayList;

/**
 * Acts as both the view and the LauncherSurface the drag system talks to; most surface calls are
 * passed straight on to mPresenter.
 */
public class MenuRootContainer extends RelativeLayout implements PresenterView,
        View.OnClickListener, LinearPagedView.DirectionViewListener,
        View.OnTouchListener, LauncherSurface {
    private static final String TAG = "MenuRootContainer";
    /**
     * Curve for the closing fade of the single entrance unit in animateEntranceUnit.
     */
    public final PathInterpolator mEaseInInterpolator = new PathInterpolator(0.33f, 0, 0.67f, 1f);
    // 渐进式入场且平滑减速
    public final PathInterpolator mEaseOutInterpolator = new PathInterpolator(0.25f, 0.37f, 0.2f, 1f);
    /**
     * In animateOtherEntrance this curve drives alpha when closing, and the next one drives
     * translation when closing.
     */
    public final PathInterpolator mOpenEntranceInterpolator = new PathInterpolator(0.4f, 0.2f, 0.2f, 1f);
    public final PathInterpolator mCloseEntranceInterpolator = new PathInterpolator(0.4f, 0.2f, 0.2f, 1f);
    // 打开其他入场的默认曲线
    public final PathInterpolator mOpenOtherInterpolator =new PathInterpolator(0.25f, 0.37f, 0.2f, 1f);
    /**
     * In animateOtherEntrance this curve drives translation when opening, and
     * mOpenOtherInterpolator drives alpha when opening.
     */
    public final PathInterpolator mCloseOtherInterpolator =new PathInterpolator(0.25f, 0.37f, 0.2f, 1f);
    // 打开整体面板的默认曲线
    public final PathInterpolator mOpenContainerInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    // 收起整体面板的默认曲线
    public final PathInterpolator mCloseContainerInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    /**
     * Unit tags matched in setUnitsAlphaAndTranslation; the unit whose tag equals the passed name
     * is left untouched while the others move.
     */
    private String TYPE_WIDGET = "widget";
    private String TYPE_PERSONALIZED = "launcher_personalise";
    private String TYPE_UPSLIDE = "upslide_interaction";

    /**
     * May be null; every forwarding method except onDragFinished checks it and falls back to a
     * no-op, null or false.
     */
    public LauncherSurface mPresenter;
    public MenuTabHost mTabHost;
    public LinearLayout mFunctionLeftLayout;
    public FunctionUnitView mWidgetUnitView;
    public FunctionUnitView mPersonaliseUnitView;
    public FunctionUnitView mUpslideUnitView;
    public FunctionUnitView mSettingUnitView;

    public LinearLayout mFunctionRightLayout;
    public SimpleFunctionUnitView mSettingSimpleUnitView;
    public SimpleFunctionUnitView mDrawerSimpleUnitView;
    public ValueAnimator mOtherEntranceAnimator;
    public ValueAnimator mEntranceAnimator;
    public ObjectAnimator mTranslationAnimator;
    public ValueAnimator mCloseAnimator;
    public ValueAnimator mDirectionArrowAnimator;
    public Context mContext;
    /**
     * Read once in initViews from simple mode. True shows the right layout and hides the left one;
     * false does the reverse.
     */
    public boolean layoutSwapped;
    /**
     * Cleared at the end of every openMenuContainerAnimated call; otherwise only logged here.
     */
    public boolean isNeedRecoverPreState = false;
    /**
     * elapsedRealtime of the last click that canClickNow accepted; shared by the widget, settings
     * and interaction paths.
     */
    public long mLastClickTime = 0;

    /**
     * Reset to false by every click that passes the state check in onClick, then set true after
     * the settings unit is tapped.
     */
    public boolean isDesktopSettingClock = false;

    /**
     * Set when a widget or drawer click finds a drawer container; cleared by each menu open and by
     * resetDrawerOpened.
     */
    public boolean mDrawerOpened;
    /**
     * an app was picked up from the menu and the menu is hidden for the drag
     */
    public boolean mIsAppPicked = false;
    /**
     * the menu is in the settings tab
     */
    public boolean mIsInSetting = false;

    /** True while a finger is down on an icon shown over the menu. */
    public boolean touching = false;

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    public boolean isTouching() {
        return touching;
    }

    public void setIsNeedRecoverPreState(boolean value) {
        isNeedRecoverPreState = value;
    }

    public void setIsDesktopSettingClock(boolean value) {
        isDesktopSettingClock = value;
    }
    public boolean getNeedDesktopSettingClock(){
        return isDesktopSettingClock;
    }

    /**
     * True after the personalise or interaction unit is tapped, false after settings or widget;
     * isUnitCanceled is cleared in all four cases.
     */
    public boolean isUnitClicked = false;
    public boolean isMenuClosing = false;
    public boolean isUnitCanceled = false;
    public boolean hasPendingAnimation = false;

    /**
     * LinearLayoutFunction is set by the constructor and by resetToLinearLayoutFunction; MenuHost
     * is set only when switchTab receives "scrool_effect".
     */
    public enum FunctionMode {
        LinearLayoutFunction, MenuHost
    }

    public FunctionMode mode;

    /**
     * Looks the tab host up lazily, so it works even before initViews has cached it.
     */
    public MenuTabHost getTabHost() {
        if (mTabHost == null) {
            mTabHost = findViewById(android.R.id.tabhost);
        }
        return mTabHost;
    }

    public MenuRootContainer(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * Passes 0 as the default style resource, so only the attributes and defStyleAttr style the
     * view.
     */
    public MenuRootContainer(Context context, AttributeSet attr, int res) {
        super(context, attr, res, 0);
        mContext = context;
        mode = FunctionMode.LinearLayoutFunction;
    }

    @Override
    public LauncherSurface getPresenter() {
        return mPresenter;
    }

    /**
     * Casts blindly; an argument that is not a LauncherSurface throws ClassCastException.
     */
    @Override
    public void setPresenter(Object o) {
        setPresenter((LauncherSurface) o);
    }

    public void setPresenter(LauncherSurface p) {
        mPresenter = p;
    }

    /**
     * Must run after inflation. It looks up the children by resource id, and every later method
     * relies on these fields.
     */
    public void initViews() {
        layoutSwapped = LauncherEnvironmentManager.getInstance().isSimpleMode();
        mTabHost = findViewById(android.R.id.tabhost);
        mFunctionLeftLayout = findViewById(2131362507);
        mWidgetUnitView = findViewById(2131363139);

        mPersonaliseUnitView = findViewById(2131363141);
        mUpslideUnitView = findViewById(2131363142);
        mSettingUnitView = findViewById(2131363140);

        mFunctionRightLayout = findViewById(2131362896);
        mSettingSimpleUnitView = findViewById(2131362904);
        mDrawerSimpleUnitView = findViewById(2131362903);

        // Clears margins before listeners are attached. clearBottomMargin casts to
        // LinearLayout.LayoutParams, so the four units must live inside LinearLayouts.
        clearUnitBottomMargins();

        mWidgetUnitView.setOnClickListener(this);
        mPersonaliseUnitView.setOnClickListener(this);
        mUpslideUnitView.setOnClickListener(this);
        mSettingUnitView.setOnClickListener(this);

        mSettingSimpleUnitView.setOnClickListener(this);
        mDrawerSimpleUnitView.setOnClickListener(this);

        // Every unit, simple or full, routes to onClick, which tells them apart by identity.
        mTabHost.setDirectionViewListener(this);
        this.setOnTouchListener(this);

        // Runs after the lookups because it applies the background to mFunctionLeftLayout or the
        // simple units, skipping any that are null.
        refreshBackgroundColor();
        // The widget unit title depends on drawer layout style: one string resource when it is on,
        // another when it is off.
        String widgethint = LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle()
                ?getContext().getString(2131886203)
                :getContext().getString(2131887892);
        mWidgetUnitView.setTitle(widgethint);
    }


    /**
     * Accepts at most one click per 800 ms. Example: if the last accepted click was at 10,000 ms,
     * a call at 10,500 returns false and leaves the stamp alone; a call at 10,900 returns true and
     * stores 10,900. Rejected calls never move the window forward.
     */
    public final boolean canClickNow() {
        long currentTime = SystemClock.elapsedRealtime();

        if ((currentTime - mLastClickTime) < 800) {
            return false;
        }
        mLastClickTime = currentTime;
        return true;
    }

    @Override
    public void onClick(View v) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && (launcher.getState() == Launcher.LauncherState.MENU_ALL_APPS)) {
            Logger.d(TAG, "onClick State is MENU_ALL_APPS,so return. ");
            return;
        }
        isDesktopSettingClock = false;

        if (v instanceof FunctionUnitView || v instanceof SimpleFunctionUnitView) {
            // These flags are set after jumpToSetting returns, whether or not its debounce let the
            // settings activity start.
            if (v == mSettingUnitView || v == mSettingSimpleUnitView) {
                jumpToSetting();
                isUnitClicked = false;
                isUnitCanceled = false;
                isDesktopSettingClock = true;
            }
            // The widget unit and the simple drawer unit share this path. The debounce runs first,
            // so a rejected click sends no report.
            if (v == mWidgetUnitView||v == mDrawerSimpleUnitView) {
                // 如果点击的是小部件时的处理
                if(!canClickNow()) {
                    return;
                }
                if (launcher != null) {
                    // A second tap while a folder animation runs in MENU_FOLDER is ignored, so the
                    // drawer does not open over the moving folder.
                    if (launcher.getState() == Launcher.LauncherState.MENU_FOLDER
                            && launcher.getCustomLayoutContainer2() != null
                            && launcher.getCustomLayoutContainer2().isFolderAnimRunning()) {
                        Logger.d(TAG, "onClick mUnitAddLibrary folder anim is running");
                        return;
                    }
                    isUnitClicked = false;
                    isUnitCanceled = false;
                    DrawerContainerView dwContainerView = launcher.getDrawerContainer();
                    if (dwContainerView != null) {
                        mDrawerOpened = true;
                        boolean drawerLayoutStyle = LauncherEnvironmentManager.getInstance().isDrawerLayoutStyle();
                        Logger.d(TAG, "onClick mUnitAddLibrary drawerLayoutStyle:" + drawerLayoutStyle);
                        // Passes type 1 when drawer layout style is on and 2 otherwise. The source
                        // code 4 and selection 0 are set before updateDrawer so the refresh sees
                        // them.
                        dwContainerView.setDrawerType(drawerLayoutStyle ? 1 : 2);
                        dwContainerView.setFrom(4);

                        dwContainerView.setSelected(0);
                        dwContainerView.updateDrawer(true, null);

                        // Simple mode opens the drawer without wallpaper blur; other modes turn
                        // blur on.
                        if (LauncherWallpaperManager.getInstance() != null) {
                            if (LauncherEnvironmentManager.getInstance().isSimpleMode()) {
                                LauncherWallpaperManager.getInstance().setWallpaperBlur(launcher, false, "menuOpenDrawer");
                            } else {
                                LauncherWallpaperManager.getInstance().setWallpaperBlur(launcher, true, "menuOpenDrawer");
                            }
                        }
                        // In drawer layout style the drawer stays on its top level and a page
                        // switch is reported; otherwise it enters its detail view.
                        if(drawerLayoutStyle){
                            dwContainerView.setEnterDetail(false);
                            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportPageSwitch();
                        }else {
                            dwContainerView.setEnterDetail(true);
                        }
                    }

                }
                // Sent even when the launcher instance is null, as long as the debounce passed.
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithKey(
                        "009|003|01|097", true,
                        "tab_name",
                        5);
            }
            if (v == mPersonaliseUnitView) { // mood cube
                jumpToPelsaLia();
                isUnitClicked = true;
                isUnitCanceled = false;
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithKey(
                        "009|003|01|097", true,
                        "tab_name",
                        6);
            }
            if (v == mUpslideUnitView) { // upslide
                jumpToInteraction();
                isUnitClicked = true;
                isUnitCanceled = false;
            }
        }
    }

    /**
     * Covers only the four full units; the simple units in the right layout keep their margins.
     */
    public final void clearUnitBottomMargins() {
        clearBottomMargin(mWidgetUnitView);
        clearBottomMargin(mPersonaliseUnitView);
        clearBottomMargin(mUpslideUnitView);
        clearBottomMargin(mSettingUnitView);
    }

    /**
     * Skips a null view. setLayoutParams is called again so the zeroed margin triggers a relayout.
     */
    public final void clearBottomMargin(FunctionUnitView view) {
        if (view == null) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = 0;
        view.setLayoutParams(params);
    }

    /**
     * Debounced like the widget path. A debounced call returns before the report, so no event is
     * sent for it.
     */
    public final void jumpToSetting() {
        if(!canClickNow()) {
            return;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            // Split screen is dismissed first so settings opens full screen. The service binding
            // is requested just before the dismiss call.
            if (launcher.isInSplitScreenMode()) {
                MultiWindowServiceManager.getInstance(LauncherApplication.getInstance()).bindServices();
                MultiWindowServiceManager.getInstance(LauncherApplication.getInstance()).dismissSplitScreen();
            }
            Intent intent = null;
            // Simple mode starts the simple settings activity; other modes start the full settings
            // activity.
            if (LauncherEnvironmentManager.getInstance().isSimpleMode()) {
                intent = new Intent(launcher, LauncherSimpleSettingsPreference.class);
            } else {
                intent = new Intent(launcher, LauncherSettingsPreference.class);
            }
            // NEW_TASK with CLEAR_TASK starts settings in a fresh task and drops any earlier
            // settings stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Remote launch animations are unregistered before the start. Any exception from
            // either call is logged, and the report below is still sent.
            try {
                LauncherTransitionController.getInstance().
                        unregisterRemoteAnimations("startsettings");
                launcher.startActivity(intent);
            } catch (Exception error) {
                Logger.e(TAG, "jumpToSetting", error);
            }
        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithKey(
                "009|003|01|097", true,
                "tab_name",
                4);
    }

    /**
     * Has no debounce. If the package named in the check is installed, the launcher returns to
     * WORKSPACE before the entrance opens and is marked as leaving; if not, the APK at the system
     * path is installed and a reinstall event is reported.
     */
    public void jumpToPelsaLia() {
        boolean isPelsaLiaInstalled = LauncherUtilities.isAppInstalled(mContext,
                "com.vivo.pelsalia");
        Logger.d(TAG, "jumpToLauncher pelsaLiaExist:" + isPelsaLiaInstalled);
        if (isPelsaLiaInstalled) {
            if (Launcher.getInstance() != null) {
                Launcher.getInstance().changeState(Launcher.LauncherState.WORKSPACE, null);
                PelsaLiaManager.getInstance().openPelsaLiaEntrance(2);
                PelsaLiaManager.getInstance().setLeavingLauncher(true);
            }
        } else {
            String url = "/system/custom/app/PelsaLia/PelsaLia.apk";
            LauncherUtilities.installApk(getContext(), url);
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).
                    reportPelsaLiaReinstallEvent("1");
        }
    }

    /**
     * Debounced. The launcher switches to WORKSPACE before the explicit activity starts, so
     * returning lands on the home screen; start failures are logged and the report is still sent.
     */
    public final void jumpToInteraction() {
        if (!canClickNow()) {
            return;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            launcher.changeState(Launcher.LauncherState.WORKSPACE, null);
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.vivo.upslide",
                    "com.vivo.interaction.minscreen.activity.InteractionActivity");
            intent.setComponent(componentName);
            // NEW_TASK is needed for the start because the target runs in another application's
            // task.
            intent.putExtra("come_from", "0_2");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                launcher.startActivity(intent);
            } catch (Exception error) {
                Logger.e(TAG, "jumpToInteraction: ", error);
            }

        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithKey(
                "009|003|01|097", true,
                "tab_name",
                7);
    }

    /**
     * LauncherSurface drag callbacks are passed to the presenter; with no presenter they do
     * nothing.
     */
    @Override
    public void onDragStart(DragObject dragObject) {
        if (mPresenter != null) {
            mPresenter.onDragStart(dragObject);
        }
    }

    @Override
    public void onDragBegin(DragObject dragObject, boolean outside) {
        if (mPresenter != null) {
            mPresenter.onDragBegin(dragObject, outside);
        }
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        if (mPresenter != null) {
            mPresenter.onDragEnd(dragObject);
        }
    }

    @Override
    public void onItemAdded(InfoItemView infoItemView) {
        if (mPresenter != null) {
            mPresenter.onItemAdded(infoItemView);
        }
    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean success) {
        mPresenter.onDragFinished(dragObject, success);
    }

    @Override
    public void onAttachView(View view) {
        if (mPresenter != null) {
            mPresenter.onAttachView(view);
        }
    }

    /**
     * With no presenter this surface reports no item and no item view.
     */
    @Override
    public ItemInfo2 getInfo() {
        if (mPresenter != null) {
            return mPresenter.getInfo();
        }
        return null;
    }

    @Override
    public View getItemView() {
        if (mPresenter != null) {
            return mPresenter.getItemView();
        }
        return null;
    }

    /**
     * With no presenter every item is refused.
     */
    @Override
    public boolean accept(InfoItemView infoItemView) {
        if (mPresenter != null) {
            return mPresenter.accept(infoItemView);
        }
        return false;
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> changedInfos) {
        if (mPresenter != null) {
            mPresenter.onItemsChanged(changedInfos);
        }
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState state) {
        if (mPresenter != null) {
            mPresenter.onLauncherStateChanged(oldState, state);
        }
    }

    /**
     * Starts both fade-out animations (isOpen false) before selecting the tab, so the units fade
     * while the tab content comes up.
     */
    public void switchTab(String tag) {
        if ("scrool_effect".equals(tag)) {
            mode = FunctionMode.MenuHost;
        }
        animateEntranceUnit(tag, false);
        animateOtherEntrance(tag, false);
        mTabHost.selectTab(tag);
    }

    /**
     * Picks the widget unit for the widget tag or "scrool_effect" and the personalise unit for any
     * other name. A single animator is reused: its old listeners are removed before cancel, so the
     * earlier end callback does not snap the previous unit to its final alpha.
     */
    public final void animateEntranceUnit(String unitName, boolean isOpen) {
        FunctionUnitView unitView;
        if (TYPE_WIDGET.equals(unitName)) {
            unitView = mWidgetUnitView;
        } else if ("scrool_effect".equals(unitName)) {
            unitView = mWidgetUnitView;
        } else {
            unitView = mPersonaliseUnitView;
        }

        if(mEntranceAnimator == null) {
            mEntranceAnimator = ValueAnimator.ofFloat(0f, 1f);

        }else {
            mEntranceAnimator.removeAllUpdateListeners();
            mEntranceAnimator.removeAllListeners();
            mEntranceAnimator.setInterpolator(null);
            mEntranceAnimator.setDuration(0L);

            if (mEntranceAnimator.isRunning()) {
                mEntranceAnimator.cancel();
            }
        }

        // Opening fades over 300 ms and closing over 83 ms.
        long  mDuration = isOpen ? 300L : 83L;// 打开和收起的动效时长
        mEntranceAnimator.setDuration(mDuration);
        // The starting alpha is set before start so the first frame does not jump.
        if(isOpen) {
            unitView.setAlpha(0.0f);
        }else {
            unitView.setAlpha(1.0f);
        }


        PathInterpolator mInterpolator = isOpen ? mEaseOutInterpolator : mEaseInInterpolator;
        View finalUnitView = unitView;
        mEntranceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();
                // Opening sets alpha to the curve value; closing sets 1 minus it. Because the
                // curve maps fraction 1 to 1, closing ends at 0 and opening ends at 1.
                float floatValue = mInterpolator.getInterpolation(progress)*1f;
                finalUnitView.setAlpha(isOpen ? floatValue:1.0f - floatValue);
            }
        });

        mEntranceAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.d(TAG, "mCurrentEntranceAnimator");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the exact final alpha in case the last update frame fell short of it.
                finalUnitView.setAlpha(isOpen ? 1.0f:0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        mEntranceAnimator.start();
    }


    /**
     * Moves every unit except the one matching unitName, using the same
     * remove-listeners-then-cancel reuse as animateEntranceUnit. Opening runs 500 ms and closing
     * 300 ms.
     */
    public final void animateOtherEntrance(String unitName, boolean isOpen) {
        if (mOtherEntranceAnimator == null) {
            mOtherEntranceAnimator = ValueAnimator.ofFloat(0f, 1f);
        } else {
            mOtherEntranceAnimator.removeAllUpdateListeners();
            mOtherEntranceAnimator.removeAllListeners();
            mOtherEntranceAnimator.setInterpolator(null);
            mOtherEntranceAnimator.setDuration(0L);

            if (mOtherEntranceAnimator.isRunning()) {
                mOtherEntranceAnimator.cancel();
            }
        }

        long  mDuration = isOpen ? 500L : 300L;// 打开和收起的动效时长
        mOtherEntranceAnimator.setDuration(mDuration);
        // For "scrool_effect" both function layouts are hidden at once; any other name makes the
        // active layout visible for the animation.
        if("scrool_effect" == unitName) {
            mFunctionLeftLayout.setVisibility(GONE);
            mFunctionRightLayout.setVisibility(GONE);
        }else {
            setLayoutFunctionVisible(true);
        }

        // Closing starts at half alpha rather than full, so the other units dim immediately and
        // fade from 0.5 to 0.
        float startAlpha = isOpen ? 0f : 0.5f; // starting alpha
        float endAlpha = isOpen ? 1f : 0f; // ending alpha

        // Only opening starts displaced. With a 1080 px screen width, moveValue is 270, so opening
        // starts the units 270 px down and closing starts them at 0.
        final int scrollef = isOpen? 1:0;  // 改变位置是从右到左，还是从左到右
        float moveValue = 1f * LauncherEnvironmentManager.getInstance().getScreenWidth()/4;
        setUnitsAlphaAndTranslation(unitName, startAlpha, scrollef*moveValue);
        Logger.i(TAG,"moveValue="+moveValue);

        PathInterpolator mAlphaInterpolator = isOpen ? mOpenOtherInterpolator : mOpenEntranceInterpolator;
        PathInterpolator mTranslationInterpolator = isOpen ? mCloseOtherInterpolator : mCloseEntranceInterpolator;
        mOtherEntranceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();
                float floatValue = mAlphaInterpolator.getInterpolation(progress)*1f;
                // Opening alpha follows the curve from 0 to 1; closing alpha is 0.5 minus half the
                // curve value, e.g. a curve value of 0.4 gives 0.3.
                float alpha = isOpen ? floatValue:startAlpha - floatValue*startAlpha;
                float floatValuemove = mTranslationInterpolator.getInterpolation(progress);
                // Opening translation goes from moveValue to 0; closing goes from 0 to moveValue.
                // With moveValue 270 and a curve value of 0.5, closing puts the units at 135 px.
                float translation = isOpen ? moveValue - floatValuemove*moveValue:floatValuemove*moveValue;
                setUnitsAlphaAndTranslation(unitName,alpha,translation);
            }
        });
        mOtherEntranceAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.i(TAG, "mOtherEntranceAnimator");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the end state: opening leaves alpha 1 and translation 0; closing leaves
                // alpha 0 and translation moveValue.
                float alpha = isOpen ? endAlpha : 0;
                float translation =  !isOpen ? moveValue:0;
                setUnitsAlphaAndTranslation(unitName, alpha, translation);

                // Outside "scrool_effect", visibility follows isOpen, so a closing pass ends with
                // both layouts GONE.
                if("scrool_effect" == unitName) {
                    mFunctionLeftLayout.setVisibility(GONE);
                    mFunctionRightLayout.setVisibility(GONE);
                }else {
                    setLayoutFunctionVisible(isOpen);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        mOtherEntranceAnimator.start();
    }

    /**
     * The settings unit is always changed. A name matching none of the three tags, such as the
     * empty string or "scrool_effect", changes all four units.
     */
    public final void setUnitsAlphaAndTranslation(String unitName, float alpha, float translation) {
        if(!TYPE_WIDGET.equals(unitName)){
            mWidgetUnitView.setAlpha(alpha);
            mWidgetUnitView.setTranslationY(translation);
        }
        if(!TYPE_PERSONALIZED.equals(unitName)){
            mPersonaliseUnitView.setAlpha(alpha);
            mPersonaliseUnitView.setTranslationY(translation);
        }
        if(!TYPE_UPSLIDE.equals(unitName)){
            mUpslideUnitView.setAlpha(alpha);
            mUpslideUnitView.setTranslationY(translation);
        }
        mSettingUnitView.setAlpha(alpha);
        mSettingUnitView.setTranslationY(translation);
    }

    @Override
    public void setLeftEdgeAlpha(int leftPage) {
        if (mDirectionArrowAnimator != null && mDirectionArrowAnimator.isStarted()) {
            Logger.i(TAG, "dealLeftView DirectionArrowAnimator isStarted return");
            return;
        }
        if (mOtherEntranceAnimator != null && mOtherEntranceAnimator.isRunning()) {
            Logger.i(TAG, "dealLeftView OtherEntranceAnimator isRunning return");
            return;
        }
    }

    @Override
    public void setRightEdgeAlpha(int rightPage) {
        if (mDirectionArrowAnimator != null && mDirectionArrowAnimator.isStarted()) {
            Logger.i(TAG, "dealRightView DirectionArrowAnimator isStarted return");
            return;
        }
        if (mOtherEntranceAnimator != null && mOtherEntranceAnimator.isRunning()) {
            Logger.i(TAG, "dealRightView OtherEntranceAnimator isRunning return");
            return;
        }
    }

    /**
     * Cancels only view animations and the container translation and close animators, so open and
     * close do not fight over translationY; the entrance animators are not touched.
     */
    public final void cancelRunningAnimators() {
        clearAnimation();
        if (mTranslationAnimator != null && mTranslationAnimator.isRunning()) {
            mTranslationAnimator.cancel();
        }
        if (mCloseAnimator != null && mCloseAnimator.isRunning()) {
            mCloseAnimator.cancel();
        }
    }

    /**
     * Opens without resetting the tab layout, because openMenuContainer passes false as the second
     * flag.
     */
    public void showMenu(boolean hasAnimation) {
        openMenuContainer(hasAnimation);
    }

    /**
     * Closes without resetting the tab layout, because closeMenu passes false as the second flag.
     */
    public void hideMenu(boolean hasAnimation) {
        closeMenu(hasAnimation);
    }

    public void openMenu(boolean hasAnimation, boolean animate) {
        openMenuContainerAnimated(hasAnimation, animate);
    }

    public void closeMenu(boolean hasAnimation, boolean animate) {
        closeMenuContainer(hasAnimation, animate);
    }

    public void openMenuContainer( boolean hasAnimation) {

        openMenuContainerAnimated(hasAnimation, false);
    }

    /**
     * The second flag is passed to resetToLinearLayoutFunction, which hides the tab host and
     * restores the units. The container is measured first when its height is still 0, so the slide
     * starts from its real height.
     */
    public void openMenuContainerAnimated( boolean hasAnimation, boolean animate) {
        Logger.d(TAG, "openMenuContainer animated:" + hasAnimation + ",closeTab:" + animate);
        mDrawerOpened = false;
        cancelRunningAnimators();
        if (getMeasuredHeight() <= 0) {
            measureViewIfNeeded(this);
        }
        Logger.d(TAG, "currentTabTag " + mTabHost.getCurrentTabTag() + ";isNeedRecoverPreState " + isNeedRecoverPreState
                + ";has isDesktopSettingClock "+isDesktopSettingClock);
        resetToLinearLayoutFunction(animate);

        if (hasAnimation) {
            // The performance boost is released in onAnimationEnd, which the framework also calls
            // after a cancel.
            PerformanceManager.getInstance().requirePerfWithSf(400, true, "MenuRootOP");
            // The translation animator is built once. Its start value is the measured height at
            // that moment and is reused by later opens.
            if (mTranslationAnimator == null) {
                mTranslationAnimator = ObjectAnimator.ofFloat(this, "translationY",
                        getMeasuredHeight(), 0);
                mTranslationAnimator.setInterpolator(mOpenContainerInterpolator);
                mTranslationAnimator.setDuration(350);
                mTranslationAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (Launcher.getInstance() != null) {
                            Launcher.getInstance().setMenuAnimating(true);
                        }
                        setVisibility(View.VISIBLE);
                        setAlpha(1f);

                        // Suggestion updates pause for the duration of the slide and restart in
                        // onAnimationEnd.
                        SugUiUpdateController.getInstance().pauseUpdateContent("enter_menu_start");
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setTranslationY(0);
                        if (Launcher.getInstance() != null) {
                            Launcher.getInstance().setMenuAnimating(false);
                        }
                        PerformanceManager.getInstance().release();
                        Logger.d(TAG, "openMenuContainer onAnimationEnd translationY: "
                                + getTranslationY());

                        SugUiUpdateController.getInstance().restartUpdateContent("enter_menu_end");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        Logger.d(TAG, "openMenuContainer onAnimationCancel");
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            mTranslationAnimator.start();
        } else {
            // Without animation the menu is placed and shown at once.
            setAlpha(1f);
            setTranslationY(0);
            setVisibility(View.VISIBLE);
        }
        // Cleared on both the animated and the instant path.
        isNeedRecoverPreState = false;
    }

    public void closeMenu( boolean hasAnimation) {
        closeMenuContainer(hasAnimation, false);
    }

    /**
     * The current translationY is read before anything else, so a menu that is only partly open
     * closes from where it is. The height falls back to a forced measure when it is still 0.
     */
    public void closeMenuContainer( boolean hasAnimation, boolean animate) {
        cancelRunningAnimators();
        float startTranslationY = getTranslationY();
        int height = getMeasuredHeight();
        if (height <= 0) {
            measureViewIfNeeded(this);
            height = getMeasuredHeight();
        }

        if (animate) {
            resetToLinearLayoutFunction(true);
        }

        if (hasAnimation) {
            startCloseAnimation(startTranslationY, height, animate);
        } else {
            // Without animation the menu is moved a full height down and hidden. When the second
            // flag is set, the workspace title is shown again and editing is turned off.
            setTranslationY(height);
            if (animate) {
                Launcher launcher = Launcher.getInstance();
                if (launcher != null && launcher.getWorkspace() != null
                        && launcher.getWorkspace().getPresenter() != null) {
                    Workspace workspace = launcher.getWorkspace();
                    workspace.getPresenter().showTitle("onMenuClosed", true);
                    workspace.getPresenter().setEditing(false);
                }
            }
            setVisibility(View.GONE);
        }
    }

    /**
     * Visible shows one of the two layouts and leaves the other INVISIBLE, keeping its space; not
     * visible makes both GONE.
     */
    private void setLayoutFunctionVisible(boolean visible) {
        if (visible) {
            if (layoutSwapped) {
                mFunctionLeftLayout.setVisibility(INVISIBLE);
                mFunctionRightLayout.setVisibility(VISIBLE);
            } else {
                mFunctionLeftLayout.setVisibility(VISIBLE);
                mFunctionRightLayout.setVisibility(INVISIBLE);
            }
        } else {
            mFunctionLeftLayout.setVisibility(GONE);
            mFunctionRightLayout.setVisibility(GONE);
        }
    }

    /**
     * Always returns to LinearLayoutFunction mode and shows the active function layout. Only with
     * animate does it hide the tab host and put all four units back at alpha 1 and translation 0.
     */
    public void resetToLinearLayoutFunction( boolean animate) {
        mode = FunctionMode.LinearLayoutFunction;
        setLayoutFunctionVisible(true);
        if (animate) {
            // recover from tab to linear layout
            mTabHost.setVisibility(View.GONE);
            setUnitsAlphaAndTranslation("", 1f, 0f);
        }
    }

    // Start the close translation animation
    public final void startCloseAnimation(float start, float end, boolean closeTab) {
        // Reuses one animator. Listeners are removed before cancel so a stale end callback cannot
        // hide the view or show the title a second time.
        if (mCloseAnimator == null) {
            mCloseAnimator = ValueAnimator.ofFloat(0f, 1f);
        } else {
            // 此处是原有动画停止与属性重置
            mCloseAnimator.removeAllUpdateListeners();
            mCloseAnimator.removeAllListeners();
            mCloseAnimator.setInterpolator(null);
            mCloseAnimator.setDuration(0L);

            if (mCloseAnimator.isRunning()) {
                mCloseAnimator.cancel();
            }
        }

        // Total duration 350 ms.
        long  mDuration = 75 + 83 + 108 + 84;// 总时长
        mCloseAnimator.setDuration(mDuration);
        setVisibility(View.VISIBLE);
        // Alpha goes from its current value to 0 while translation moves from start to end.
        // Example: start 0, end 1200 and a curve value of 0.5 give translationY 600 and half the
        // starting alpha.
        final float distance = end - start;
        final float startAlpha = getAlpha();
        setAlpha(startAlpha);
        setTranslationY(start);
        mCloseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();
                float floatValue = mCloseContainerInterpolator.getInterpolation(progress);
                setAlpha(startAlpha - floatValue * startAlpha);
                setTranslationY(start + floatValue * distance);
            }
        });
        mCloseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // A performance boost, the menu-animating flag and a suggestion pause are taken at
                // start and undone in onAnimationEnd, which also runs after a cancel.
                PerformanceManager.getInstance().requirePerfWithSf(400, true, "MenuRootCL");
                Launcher.getInstance().setMenuAnimating(true);
                SugUiUpdateController.getInstance().pauseUpdateContent("exit_menu_start");
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().setMenuAnimating(false);
                }

                // After hiding, alpha is restored to 1 so the next show does not start
                // transparent.
                setVisibility(View.GONE);
                setAlpha(1);
                PerformanceManager.getInstance().release();
                Logger.d(TAG, "startCloseContainerAnimation onAnimationEnd translationY: "
                        + getTranslationY());

                // The workspace title is shown only when the close was requested with the tab flag
                // and the launcher is not in a transition.
                if (closeTab) {
                    Launcher launcher = Launcher.getInstance();
                    if (launcher != null && launcher.getWorkspace() != null && !Launcher.getInstance().isTransitioning()) {
                        Workspace workspace = launcher.getWorkspace();
                        workspace.getPresenter().showTitle("onMenuClosed", true);
                    }
                }

                SugUiUpdateController.getInstance().restartUpdateContent("exit_menu_end");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mCloseAnimator.start();
    }

    /**
     * Measures the whole drag layer at exactly its own measured size so this view gets a height.
     * The view is made VISIBLE for the pass because GONE children are skipped by measure, then its
     * visibility is restored. Requires a live Launcher with a drag layer.
     */
    public final void measureViewIfNeeded(View view) {
        if (view != null && view.getMeasuredHeight() <= 0) {
            // Make sure view is at least VISIBLE so that measure is well defined.
            int originalVisibility = view.getVisibility();
            view.setVisibility(VISIBLE);
            view.forceLayout();
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    Launcher.getInstance().getDragLayer().getMeasuredWidth(),
                    MeasureSpec.EXACTLY);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    Launcher.getInstance().getDragLayer().getMeasuredHeight(),
                    MeasureSpec.EXACTLY);
            Launcher.getInstance().getDragLayer().measure(
                    widthMeasureSpec, heightMeasureSpec);
            view.setVisibility(originalVisibility);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && ev.getAction() == MotionEvent.ACTION_UP) {
            if (launcher.getState() == Launcher.LauncherState.MENU
                    || (launcher.getState() == Launcher.LauncherState.MENU_ALL_APPS
                    && MultiPickManager.getInstance().copyItems().size() == 0)) {
                launcher.onBackPressed();
            }
        }
        return true;
    }

    public void refreshBackgroundColor() {
        // Day mode uses one colour for both fill and border at alpha 0.16. In night mode a gray
        // value of 191 to 255 gives alpha 0.3; other values fall into tiers: above 140 (including
        // above 255) 0.35, 71 to 140 0.45, 70 or less 0.5. Example: gray 200 gives 0.3, gray 100
        // gives 0.45.
        int grayValue = LauncherWallpaperManager.getInstance().getTitleParam().grayValue;
        int backgroundColor, mBorderColor;
        float mBorderAlpha ;
        if (!NightModeHelper.isNightMode()) {
            backgroundColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100537);
            mBorderColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100537);
            mBorderAlpha = 0.16f;
        } else if (grayValue <= 190 || grayValue > 255) {
            if (grayValue > 140) {
                backgroundColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100530);
                mBorderColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100533);
                mBorderAlpha = 0.35f;
            } else if (grayValue > 70) {
                backgroundColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100532);
                mBorderColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100534);
                mBorderAlpha = 0.45f;
            } else {
                backgroundColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100535);
                mBorderColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100536);
                mBorderAlpha = 0.50f;
            }
        } else {
            backgroundColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100532);
            mBorderColor = ContextCompat.getColor(LauncherApplication.getInstance(), 2131100535);
            mBorderAlpha = 0.3f;
        }
        // Despite its name, this flag comes from simple mode. It picks the drawable and decides
        // which views receive it.
        boolean drawerLayoutStyle = LauncherEnvironmentManager.getInstance().isSimpleMode();
        Drawable drawable = LauncherApplication.getInstance().getResources()
                .getDrawable(drawerLayoutStyle
                        ?2131232216: 2131232215, null);
        // Colours apply only when the resource is a GradientDrawable; any other drawable type
        // leaves the backgrounds unchanged.
        if (drawable instanceof GradientDrawable) {
            GradientDrawable invokedrawable = (GradientDrawable) drawable;
            invokedrawable.setColor(backgroundColor);
            invokedrawable.setStroke(getContext().getResources().getDimensionPixelSize(2131167454), mBorderColor);
            // Alpha is truncated to an int, e.g. 0.16 × 255 = 40.8 becomes 40.
            invokedrawable.setAlpha((int) (mBorderAlpha* 255));

            // In simple mode the same drawable instance is set on both simple units; otherwise it
            // goes on the left function layout.
            if (drawerLayoutStyle) {
                // 刷新你的 View 背景
                if(mDrawerSimpleUnitView!=null){
                    mDrawerSimpleUnitView.setBackground(invokedrawable);
                }
                if(mSettingSimpleUnitView!=null){
                    mSettingSimpleUnitView.setBackground(invokedrawable);
                }
            } else {
                if(mFunctionLeftLayout!=null){
                    mFunctionLeftLayout.setBackground(invokedrawable);
                }
            }
        }
    }

    /**
     * Returning false when the launcher asks to ignore hover keeps hover events from reaching any
     * child.
     */
    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        Launcher launcher = Launcher.getInstance();

        if(launcher!=null&&launcher.shouldIgnoreHover()) {
            return false;
        }
        return super.dispatchHoverEvent(event);
    }

    /**
     * Refreshes the layout descriptions, sizes the widget container from the widget description,
     * then sizes this container from the folder description.
     */
    public void onNavigationChanged() {
        ViewDescriptionManager mgr = ViewDescriptionManager.getInstance();
        mgr.refreshAll();
        mgr.getShortcut();
        BaseViewDescription widget = mgr.getWidget();

        if (Launcher.getInstance() != null&& Launcher.getInstance().getWidgetContainer()!=null){
            Launcher launcher = Launcher.getInstance();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) launcher.getWidgetContainer().getLayoutParams();
            layoutParams.height = widget.getHeight();
            launcher.getWidgetContainer().setLayoutParams(layoutParams);
        }

        DragDescription fold = mgr.getFolder();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
         // 调整从底下升起的整体布局高度
         int height = fold.getHeight();
         int tabPadBottom = fold.getDragOffset();

        // In split screen the navigation bar height is taken off and the bottom padding is
        // dropped. Example: folder height 1500 and nav height 120 give 1380 with padding 0.
        if (Launcher.getInstance() != null && Launcher.getInstance().isInSplitScreenMode()) {
            int distance = NavBarManager.getInstance().getNavHeight();
            height -= distance;
            tabPadBottom = 0;
        }
        lp.bottomMargin = fold.getBottomMargin();
        lp.height = height;
        Logger.d(TAG, "adapterNavigationChange lp.bottomMargin ="
                + lp.bottomMargin + ",height ="
                + lp.height + ",tabPadBottom ="
                + tabPadBottom);
        setLayoutParams(lp);
        setPadding(0, 0, 0, tabPadBottom);

    }

    /**
     * Lets callers clear the drawer flag without reopening the menu.
     */
    public void resetDrawerOpened() {
        mDrawerOpened = false;
    }

    public boolean isDrawerOpened() {
        return mDrawerOpened;
    }

}
