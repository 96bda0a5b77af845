/*
 * Implements a bottom menu panel for the launcher that slides up to show four function entries and
 * slides down, fading out, when closed. openMenuContainer and closeMenuContainer first cancel any
 * running container animation and make sure the view has a measured height. They then animate
 * translationY between that height and zero. While an animation runs, the overlay controller is
 * locked and the launcher is marked pending. Clicks on the entries lead to the app drawer, the
 * workspace, a settings activity or an external interaction activity. Tab switches run paired
 * alpha and slide animators over the entries. Drag, item and view calls are forwarded to an
 * injected MenuContract.Presenter. initViews must run after inflation and before any open, close
 * or click.
 */
package com.evmerel.fenvatec.ui.menu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.anim.AnimationState;
import com.evmerel.fenvatec.changed.state.ChangeStateManager;
import com.evmerel.fenvatec.data.change.event.DataChangeEvent;
import com.evmerel.fenvatec.data.change.event.ItemEvent;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.edit.EditModeManager;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.overlay.OverlayController;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.speech.SpeechAnnouncer;
import com.evmerel.fenvatec.ui.FenvaTecWorkspace;
import com.evmerel.fenvatec.ui.allapps.VSDrawerContainerView;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.ui.config.ConfigParams;
import com.evmerel.fenvatec.ui.contract.BaseView;
import com.evmerel.fenvatec.ui.contract.MenuContract;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.hotseat.HotseatPresenter;
import com.evmerel.fenvatec.util.LogUtils2;
import com.evmerel.fenvatec.window.FloatWindowController;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the entry rows, its own touch listener, the tab host's
 * direction listener, and a MenuContract.Presenter that mostly delegates to the injected
 * presenter.
 */
public class VSMenuRootContainer extends RelativeLayout implements View.OnClickListener,
        View.OnTouchListener, MenuContract.Presenter, BaseView, VSLinearPagedView.DirectionViewListener{
    /**
     * Kept only to look up the string that is announced each time the menu opens.
     */
    private Context context;

    //Tab管理
    private VSMenuTabHost tabHost;
    /**
     * Holds the four entry units. Its visibility is switched by showTabLayout and by the end of
     * the tab slide animation.
     */
    private LinearLayout functionLayout;
    //功能入口清单
    private VSFunctionUnitView addLibraryUnit; // 添加库
    private VSFunctionUnitView personaliseUnit; // 个性化装扮
    private VSFunctionUnitView interactionUnit; // 上滑交互
    private VSFunctionUnitView desktopSettingUnit; // 桌面设置

    /**
     * Set to true only when the add-library entry opens the drawer. It is cleared at the start of
     * every openMenuContainer call and by clearPendingOpen.
     */
    public boolean isPendingOpen;//等待打开状态
    private MenuContract.Presenter presenter;

    /**
     * Created lazily on the first animated open and reused afterwards. Its start value is the
     * measured height read at creation time.
     */
    private ObjectAnimator translationAnimator;
    private ValueAnimator directionArrowAnimator;//滑动方向箭头动画器
    /**
     * The tab animators are reused across switches. Each run strips the previous listeners before
     * starting again.
     */
    private ValueAnimator tabSlideAnimator;//tab切换Slide动画器
    private ValueAnimator containerAnimator; //父容器动画
    private ValueAnimator tabAlphaAnimator;//tab切换透明度动画器

    /**
     * Each PathInterpolator takes the two control points (x1, y1, x2, y2) of a cubic Bezier curve
     * from (0,0) to (1,1). For example, 33f / 100f gives x1 = 0.33 and 67f / 100f gives x2 = 0.67.
     */
    private final PathInterpolator standardInterpolator = new PathInterpolator(33f / 100f, 0f, 67f / 100f, 1f);
    private final PathInterpolator emphasizedInterpolator = new PathInterpolator(25f / 100f, 37f / 100f, 2f / 10f, 1f);
    private final PathInterpolator exitInterpolator = new PathInterpolator(4f / 10f, 2f / 10f, 2f / 10f, 1f);
    private final PathInterpolator fadeOutInterpolator = new PathInterpolator(4f / 10f, 2f / 10f, 2f / 10f, 1f);
    private final PathInterpolator enterInterpolator = new PathInterpolator(25f / 100f, 37f / 100f, 2f / 10f, 1f);
    private final PathInterpolator moveInterpolator = new PathInterpolator(25f / 100f, 37f / 100f, 2f / 10f, 1f);
    private final PathInterpolator slideInInterpolator = new PathInterpolator(33f / 100f, 0f, 67f / 100f, 1f);

    /**
     * Opening and closing share the same curve, 0.25, 0.1, 0.25, 1.
     */
    private final PathInterpolator openInterpolator = new PathInterpolator(25f / 100f, 10f / 100f, 25f / 100f, 1f);
    private final PathInterpolator closeInterpolator = new PathInterpolator(25f / 100f, 10f / 100f, 25f / 100f, 1f);

    /**
     * Holds the elapsedRealtime milliseconds of the last click that isClickAllowed accepted. It
     * starts at 0, so the first click is measured against the time since boot.
     */
    private long lastClickTime = 0;
    /**
     * These public flags are written by onClick. No method in this class reads them.
     */
    public boolean isTabSelected = false;

    public boolean isTabLocked = false;

    public boolean isTabSwitching = false;

    private boolean isPendingState = false;//等待状态

    /**
     * Read by openMenuContainer together with isDesktopSettingClock, and reset to false at the end
     * of every open.
     */
    private boolean isNeedRecoverPreState = false;//下次打开时是否需要恢复上一次的tab状态
    /**
     * Reset to false at the start of every onClick, and set to true only when the desktop-setting
     * entry is clicked.
     */
    private boolean isDesktopSettingClock = false;//是否点击桌面设置项

    public VSMenuRootContainer(Context context) {
        this(context, null);
    }

    public VSMenuRootContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSMenuRootContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passes 0 as defStyleRes, so only the theme attribute in defStyleAttr can supply default
        // styling.
        super(context, attrs, defStyleAttr, 0);
        this.context = context;
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        // Must run after the children are inflated. If any lookup returns null, the listener setup
        // below fails with a NullPointerException.
        tabHost = (VSMenuTabHost) findViewById(android.R.id.tabhost);
        functionLayout = (LinearLayout) findViewById(R.id.ll_function_layout);
        addLibraryUnit = (VSFunctionUnitView) findViewById(R.id.unit_add_library);
        personaliseUnit = (VSFunctionUnitView) findViewById(R.id.unit_launcher_personalise);
        interactionUnit = (VSFunctionUnitView) findViewById(R.id.unit_upslide_interaction);
        desktopSettingUnit = (VSFunctionUnitView) findViewById(R.id.unit_desktop_setting);

        // Clears the bottom margin of all four units before the first layout pass.
        resetUnitMargins();

        //初始化点击监听
        addLibraryUnit.getRelativeFunction().setOnClickListener(this);
        // These listeners are attached to each unit's inner RelativeLayout rather than to the unit
        // itself. That is why onClick checks for RelativeLayout and compares against
        // getRelativeFunction().
        personaliseUnit.getRelativeFunction().setOnClickListener(this);
        interactionUnit.getRelativeFunction().setOnClickListener(this);
        desktopSettingUnit.getRelativeFunction().setOnClickListener(this);

        tabHost.setDirectionViewListener(this);
        // The touch listener consumes every touch, so touches on empty parts of the panel do not
        // reach the views beneath it.
        setOnTouchListener(this);
    }

    /**
     * 打开菜单容器。
     *
     * @param animated 是否启动动画。如果为true，则启动动画；如果为false，则直接显示菜单容器。
     */
    public void openMenu(boolean animated) {
        // Passes false for the second argument, so showTabLayout only makes the entries visible
        // and leaves the tab host as it is.
        openMenuContainer(animated, false);
    }

    /**
     * 打开菜单容器。
     * 该方法在显示菜单容器的同时，还会处理相关的状态改变和动画执行。
     *
     * @param animated 是否启动打开菜单容器的动画。
     * @param anim     是否收起tab页。
     */
    public void openMenuContainer(boolean animated, boolean anim) {
        LogUtils2.Logger.d("MenuRootContainer", "openMenuContainer animated =" + animated + "closeTab =" + anim);
        // Any pending open requested by the drawer entry is dropped as soon as the menu opens.
        isPendingOpen = false;

        // On Android, cancel() also calls onAnimationEnd. A running close therefore still hides
        // the view and unlocks the overlay before this open shows the view again.
        cancelAnimations();

        // The animated open starts from getMeasuredHeight(). An unmeasured view would start at 0
        // and not move at all.
        if (getMeasuredHeight() <= 0) {
            measureContainerIfNeeded(this);
        }

        LogUtils2.Logger.d("MenuRootContainer", "currentTabTag " + tabHost.getCurrentTabTag() + ";isNeedRecoverPreState " + isNeedRecoverPreState + ";has isDesktopSettingClock "+isDesktopSettingClock);
        // Reopens the scroll-effect tab only when three conditions all hold: it was the current
        // tab, recovery was requested, and the last click was on desktop settings. Otherwise the
        // plain entry layout is shown.
        if (tabHost.getCurrentTabTag().equals("scrool_effect") && isNeedRecoverPreState && isDesktopSettingClock) {
            openScrollEffectTab(true);
        }else{
            showTabLayout(anim);
        }

        if (animated == true) {
            // The lock is released in onAnimationEnd, which also runs when the animation is
            // cancelled.
            OverlayController.getInstance().lock(400);
            if (translationAnimator == null) {
                // Slides from fully below the panel to its resting place. For example, a measured
                // height of 1200 starts translationY at 1200 and ends at 0.
                translationAnimator = ObjectAnimator.ofFloat((Object) this, "translationY", new float[]{this.getMeasuredHeight(), 0});
                translationAnimator.setInterpolator(openInterpolator);
                translationAnimator.setDuration(350);
                translationAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (FenvaTecLauncher.getInstance() != null) {
                            FenvaTecLauncher.getInstance().setPendingState(true);
                        }
                        // Visibility and alpha are restored here because a previous close left the
                        // view GONE, and its fade may have been cut short.
                        setVisibility(View.VISIBLE);
                        setAlpha(1f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Snaps to exactly 0 so the panel rests in place whatever the last
                        // animated frame was.
                        setTranslationY(0);
                        if (FenvaTecLauncher.getInstance() != null) {
                            FenvaTecLauncher.getInstance().setPendingState(false);
                        }
                        OverlayController.getInstance().unlock();
                        LogUtils2.Logger.d("MenuRootContainer", "openMenuContainer onAnimationEnd translationY: " + getTranslationY());
                    }

                    // Nothing is done here, because the onAnimationEnd that follows a cancel
                    // already clears the pending state and unlocks the overlay.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        LogUtils2.Logger.d("MenuRootContainer", "openMenuContainer onAnimationCancel");
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }

            if (FenvaTecLauncher.getInstance() != null) {
                FenvaTecLauncher.getInstance().setOverlayShown();
            }
            translationAnimator.start();
        } else {
            // The immediate path sets the final state directly, without locking the overlay or
            // changing the launcher's pending state.
            setAlpha(1f);
            setTranslationY(0);
            setVisibility(View.VISIBLE);
        }

        // The recovery request is consumed by one open, whether or not it was used.
        isNeedRecoverPreState = false;
        // Announced on both the animated and the immediate path.
        SpeechAnnouncer.getInstance().announce(context.getString(R.string.speech_enter_edit_status));
    }

    /**
     * Passes false for the second argument, so the entries are not reset and the workspace is not
     * notified.
     */
    public void closeMenu(boolean animated) {
        closeMenuContainer(animated, false);
    }

    /**
     * 关闭菜单容器，根据参数执行动画效果。
     *
     * @param animated 是否执行动画。如果为true，则执行菜单关闭的动画；如果为false，则直接关闭菜单容器。
     * @param close    为true时收起tab页，并在关闭后通知工作区。
     */
    public void closeMenuContainer(boolean animated, boolean close) {
        // Cancelling a running open fires its end listener, which sets translationY to 0. The
        // close then starts from the resting position.
        cancelAnimations();

        // Read after the cancel, so the close starts from whatever position the cancelled
        // animation left behind.
        float translationY = getTranslationY();
        int menuHeight = getMeasuredHeight();
        if (menuHeight <= 0) {
            measureContainerIfNeeded(this);
            menuHeight = getMeasuredHeight();
        }

        // Resets all entries and hides the tab host before the panel moves out.
        if (close) {
            showTabLayout(true);
        }

        if (animated) {
            // Animates from the current position down to the panel's height, so the panel ends
            // fully below its resting place.
            animateContainer(translationY, menuHeight, close);
        } else {
            // The workspace presenter is told about the close only when close is true and the
            // launcher, workspace and presenter all exist.
            setTranslationY(menuHeight);
            if (close) {
                FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                if (launcher != null && launcher.getWorkspace() != null && launcher.getWorkspace().getPresenter() != null) {
                    FenvaTecWorkspace workspace = launcher.getWorkspace();
                    workspace.getPresenter().onMenuClosed();
                    workspace.getPresenter().updateMenuState(false);
                }
            }
            setVisibility(View.GONE);
        }
    }

    /**
     * 启动容器关闭动画
     * 容器在动画过程中淡出并移动到结束位置
     *
     * @param startY 动画的起始Y轴位置
     * @param endY 动画的结束Y轴位置
     * @param closeTab 是否关闭标签，true表示关闭标签，false表示不关闭
     */
    private void animateContainer(float startY, float endY, boolean closeTab) {
        // The old listeners are removed before cancel(). Otherwise the previous run's end callback
        // would hide the view and unlock the overlay a second time.
        if (containerAnimator == null) {
            containerAnimator = ValueAnimator.ofFloat(0f, 1f);
        } else {
            containerAnimator.removeAllUpdateListeners();
            containerAnimator.removeAllListeners();
            containerAnimator.setInterpolator(null);
            containerAnimator.setDuration(0);
            if (containerAnimator.isRunning()) {
                containerAnimator.cancel();
            }
        }

        // Runs 350 ms, the same length as the open animation.
        containerAnimator.setDuration(350);
        // Kept visible during the fade. onAnimationEnd hides it afterwards.
        setVisibility(View.VISIBLE);

        // 记录初始alpha和偏移量
        final float startAlpha = getAlpha();
        // Example: startY 0 and endY 1200 give an offset of 1200. With startAlpha 1 and an
        // interpolated progress of 0.5, a frame sets alpha to 0.5 and translationY to 600.
        final float translationOffset = endY - startY;

        setAlpha(startAlpha);
        setTranslationY(startY);

        // 添加动画更新监听
        containerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float progress = animator.getAnimatedFraction();
                // The progress is passed through closeInterpolator here, so the curve applies on
                // every frame.
                float interpolatedProgress = closeInterpolator.getInterpolation(progress);

                // 设置alpha和Y轴平移
                setAlpha(startAlpha - startAlpha * interpolatedProgress);
                setTranslationY(startY + translationOffset * interpolatedProgress);
            }
        });

        containerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The lock and pending state set here are released in onAnimationEnd.
                OverlayController.getInstance().lock(400);
                FenvaTecLauncher.getInstance().setPendingState(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (FenvaTecLauncher.getInstance() != null) {
                    FenvaTecLauncher.getInstance().setPendingState(false);
                }
                // Hidden first, then alpha is reset to 1 so the next open starts opaque even
                // though this fade ended at 0.
                setVisibility(View.GONE);
                setAlpha(1f);
                OverlayController.getInstance().unlock();
                LogUtils2.Logger.d("MenuRootContainer", "startCloseContainerAnimation onAnimationEnd translationY: " + getTranslationY());
                // The workspace is notified only when the tab layout was collapsed and the
                // launcher is no longer in menu state.
                if (closeTab && FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getWorkspace() != null && !FenvaTecLauncher.getInstance().isMenuState()) {
                    FenvaTecLauncher.getInstance().getWorkspace().getPresenter().onMenuClosed();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        containerAnimator.start();
    }



    /**
     * 重置单元视图的底部边距
     * 该方法将LinearLayout中单元视图的底部边距重置为0
     *
     * @param unitView 需要重置底部边距的单元视图
     */
    private void resetUnitMargin(VSFunctionUnitView unitView) {
        // 检查传入的单元视图是否为null，如果是，则不进行任何操作直接返回
        if (unitView == null) {
            // The cast below assumes the unit sits directly in a LinearLayout. Other layout params
            // would throw a ClassCastException.
            return;
        }
        // 获取单元视图的布局参数，并将其强制转换为LinearLayout.LayoutParams类型
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) unitView.getLayoutParams();
        // 将底部边距设置为0
        lp.bottomMargin = 0;
        // 应用新的布局参数到单元视图
        unitView.setLayoutParams(lp);
    }

    /**
     * 设置单元视图的透明度和Y轴位移
     * 根据标签名称选择性地设置特定单元视图的属性
     * 如果标签不是"widget"，则设置addLibraryUnit的透明度和位移
     * 如果标签不是"launcher_personalise"，则设置personaliseUnit的透明度和位移
     * 如果标签不是"upslide_interaction"，则设置interactionUnit的透明度和位移
     * desktopSettingUnit总是被设置
     *
     * @param label 标签名称，用于确定哪些单元视图需要设置属性
     * @param Alpha 透明度，范围为0.0到1.0
     * @param translationY Y轴位移的距离
     */

    private void setUnitsAlphaAndTranslation(String label, float Alpha, float translationY) {
        // The unit that belongs to the label is left as it is while the others move. For example,
        // "widget" changes three units and skips addLibraryUnit. An empty label, or
        // "scrool_effect", changes all four.
        if (!"widget".equals(label)) {
            addLibraryUnit.setAlpha(Alpha);
            addLibraryUnit.setTranslationY(translationY);
        }
        if (!"launcher_personalise".equals(label)) {
            personaliseUnit.setAlpha(Alpha);
            personaliseUnit.setTranslationY(translationY);
        }
        if (!"upslide_interaction".equals(label)) {
            interactionUnit.setAlpha(Alpha);
            interactionUnit.setTranslationY(translationY);
        }
        desktopSettingUnit.setAlpha(Alpha);
        desktopSettingUnit.setTranslationY(translationY);
    }

    /**
     * 启动TAB切换的透明度过渡画面
     *
     * @param label 当前切换的标签名称，用于确定目标视图
     * @param isIn 动画方向，true表示进入，false表示退出
     */
    private void animateTabAlpha(String label, boolean isIn) {
        // 根据标签名称确定目标视图
        final View targetView = ("widget".equals(label) || "scrool_effect".equals(label)) ? addLibraryUnit : personaliseUnit;
        // "widget" and "scrool_effect" fade addLibraryUnit. Any other label, including
        // "launcher_personalise" and "upslide_interaction", fades personaliseUnit.
        final PathInterpolator interpolator;
        if (tabAlphaAnimator == null) {
            tabAlphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        } else {
            tabAlphaAnimator.removeAllUpdateListeners();
            tabAlphaAnimator.removeAllListeners();
            tabAlphaAnimator.setInterpolator(null);
            tabAlphaAnimator.setDuration(0);
            if (tabAlphaAnimator.isRunning()) {
                tabAlphaAnimator.cancel();
            }
        }
        // 根据动画方向设置动画时长
        final long durationMillis = isIn ? 300 : 83;
        // Fading in takes 300 ms and fading out takes 83 ms.
        tabAlphaAnimator.setDuration(durationMillis);

        // 初始化透明度
        targetView.setAlpha(isIn ? 0f : 1f);
        // 根据进入或退出动画选择合适的插值器
        interpolator = isIn ? emphasizedInterpolator : standardInterpolator;

        tabAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 计算动画进度并插值
                float progress = animation.getAnimatedFraction();
                // Example: with an interpolated progress of 0.25, an incoming view gets alpha 0.25
                // and an outgoing one gets 0.75.
                float interpolatedProgress = interpolator.getInterpolation(progress);
                // 根据动画方向设置透明度
                targetView.setAlpha(isIn ? 1f * interpolatedProgress : 1f - 1f * interpolatedProgress);
            }
        });

        tabAlphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Forces the exact final alpha, because the last frame's interpolated value may fall
            // short of 0 or 1.
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束时确保最终透明度正确设置
                targetView.setAlpha(isIn ? 1f : 0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        tabAlphaAnimator.start();
    }

    /**
     * 测量容器（如果需要的话）
     * 该方法用于确保容器在需要时被测量，以便正确计算其尺寸和位置
     * 如果容器的高度小于等于0，表示容器尚未被测量，将触发测量过程
     *
     * @param container 待测量的视图容器
     */
    private void measureContainerIfNeeded(View container) {
        if (container == null) {
            return;
        }

        // Measures the whole drag layer at its current measured size, which also gives this
        // container a height. The container is made visible for the pass because GONE children are
        // skipped during measuring. If the drag layer itself has no measured size, the container
        // stays at 0.
        if (container.getMeasuredHeight() <= 0) {
            int originalVisibility = container.getVisibility();
            container.setVisibility(View.VISIBLE);
            // forceLayout marks the container dirty, so the measure pass below remeasures it
            // instead of reusing cached sizes.
            container.forceLayout();

            int specWidth = MeasureSpec.makeMeasureSpec(FenvaTecLauncher.getInstance().getDragLayer().getMeasuredWidth(), MeasureSpec.EXACTLY);
            int specHeight = MeasureSpec.makeMeasureSpec(FenvaTecLauncher.getInstance().getDragLayer().getMeasuredHeight(), MeasureSpec.EXACTLY);

            FenvaTecLauncher.getInstance().getDragLayer().measure(specWidth, specHeight);
            container.setVisibility(originalVisibility);
        }
    }

    /**
     * 启动TAB切换的slide 过渡画面
     *
     * @param label 当前切换的标签名称，用于确定目标视图
     * @param isIn 动画方向，true表示进入，false表示退出
     */
    private void animateTabSlide(String label, boolean isIn) {
        // 根据动画方向设置动画时长
        final long durationMillis;
        // Listeners are stripped before cancel() so that the previous run's end callback cannot
        // reset the units or the layout visibility.
        if (tabSlideAnimator == null) {
            tabSlideAnimator = ValueAnimator.ofFloat(0f, 1f);
        } else {
            tabSlideAnimator.removeAllUpdateListeners();
            tabSlideAnimator.removeAllListeners();
            tabSlideAnimator.setInterpolator(null);
            tabSlideAnimator.setDuration(0);
            if (tabSlideAnimator.isRunning()) {
                tabSlideAnimator.cancel();
            }
        }

        // Sliding in takes 500 ms and sliding out takes 300 ms.
        durationMillis = isIn ? 500 : 300;
        tabSlideAnimator.setDuration(durationMillis);

        functionLayout.setVisibility("scrool_effect" == label ? View.GONE : View.VISIBLE);

        // Alpha and translation use separate curves. Going in, both curves have the same control
        // points. Going out, exitInterpolator and fadeOutInterpolator also match.
        final PathInterpolator interpolator = isIn ? enterInterpolator : exitInterpolator;
        final PathInterpolator moveInterpolator2 = isIn ? moveInterpolator : fadeOutInterpolator;
        // 根据动画方向设置初始透明度
        final float c = isIn ? 0f : 0.5f;
        // 移动距离为该值的四分之一
        final float moveValue = (1 * FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight()) / 4f;

        // Sets the start state before the first frame: alpha 0 and translation moveValue when
        // going in, alpha 0.5 and translation 0 when going out. With a screen height of 2400,
        // moveValue is 600.
        setUnitsAlphaAndTranslation(label, c, isIn ? moveValue : 0f);

        LogUtils2.Logger.e("MenuRootContainer", "moveValue=" + moveValue);

        tabSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取动画进度并插值
                float progress = animation.getAnimatedFraction();
                float interpolatedProgress = interpolator.getInterpolation(progress);
                // Going in, alpha rises from 0 to 1. Going out, it drops from c = 0.5 to 0. For
                // example, a progress of 0.5 gives alpha 0.25 when going out.
                interpolatedProgress = isIn ? interpolatedProgress : (c - c * interpolatedProgress);

                float moveProgress = moveInterpolator2.getInterpolation(progress);
                // Going in, the units rise from moveValue to 0. Going out, they sink from 0 to
                // moveValue. For example, with moveValue 600 and a progress of 0.5, the
                // translation is 300 in both directions.
                moveProgress = isIn ? (moveValue - moveValue * moveProgress) : (moveValue * moveProgress);

                // 根据动画方向设置透明度和位移
                setUnitsAlphaAndTranslation(label, interpolatedProgress, moveProgress);
            }
        });

        tabSlideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束时，确保透明度设置为最终值
                setUnitsAlphaAndTranslation(label, isIn ? 1f : 0f, isIn ? 0f : moveValue);

                functionLayout.setVisibility("scrool_effect" == label ? View.GONE : (isIn ? View.VISIBLE : View.GONE));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        tabSlideAnimator.start();
    }

    /**
     * 显示功能入口布局
     * @param anim 为true时隐藏tabHost并复位各功能入口
     */
    public void showTabLayout(boolean anim) {
        // Passing false only shows the entries. Passing true also hides the tab host and restores
        // every unit to full alpha at rest.
        functionLayout.setVisibility(View.VISIBLE);
        if (anim) {
            tabHost.setVisibility(View.GONE);
            setUnitsAlphaAndTranslation("", 1, 0);
        }
    }

    /**
     * 重置所有功能入口的底部边距
     */
    private void resetUnitMargins() {
        resetUnitMargin(addLibraryUnit);
        resetUnitMargin(personaliseUnit);
        resetUnitMargin(interactionUnit);
        resetUnitMargin(desktopSettingUnit);
    }

    /**
     * 左侧方向回调，动画进行中时仅记录日志。
     *
     * @param index 表示箭头视图的索引。
     */
    @Override
    public void dealLeftView(int index) {
        //如果目标动画正在运行，或者已经开始，则不在进行任务的操作
        if ((directionArrowAnimator != null && directionArrowAnimator.isStarted()) || (tabSlideAnimator != null && tabSlideAnimator.isRunning())) {
            String msg = directionArrowAnimator != null && directionArrowAnimator.isStarted() ? "DirectionArrowAnimator isStarted" : "OtherEntranceAnimator isRunning";
            LogUtils2.Logger.e("MenuRootContainer", "dealLeftView " + msg + " return");
            return;
        }
    }

    /**
     * 右侧方向回调，动画进行中时仅记录日志。
     *
     * @param index 表示箭头视图的索引。
     */
    @Override
    public void dealRightView(int index) {
        //如果目标动画正在运行，或者已经开始，则不在进行任务的操作
        if ((directionArrowAnimator != null && directionArrowAnimator.isStarted()) || (tabSlideAnimator != null && tabSlideAnimator.isRunning())) {
            String msg = directionArrowAnimator != null && directionArrowAnimator.isStarted() ? "DirectionArrowAnimator isStarted" : "OtherEntranceAnimator isRunning";
            LogUtils2.Logger.e("MenuRootContainer", "dealRightView " + msg + " return");
            return;
        }
    }

    /**
     * 切入指定的tab
     *
     * @param tab 需要切入的指定tag
     */
    public void switchTab(String tab) {
        // Slides the entries out first, then switches the tab host to the new tab.
        animateTabAlpha(tab, false);
        animateTabSlide(tab, false);

        tabHost.setCurrentTab(tab);
        switch (tab) {
            case "widget":
                break;
            case "launcher_personalise":
                break;
            case "upslide_interaction":
                break;
            default:
                break;
        }

    }

    /**
     * 退出当前的tab
     */
    public void exitCurrentTab() {
        String curLabel = tabHost.getCurrentTabTag();

        //如果目标动画正在运行，则不再进行任何操作
        if (tabSlideAnimator != null && tabSlideAnimator.isRunning() || tabAlphaAnimator != null && tabAlphaAnimator.isRunning()) {
            return;
        }

        // 退出当前tab并执行进入动画
        tabHost.onTabExit(curLabel);
        boolean isIn = true;
        animateTabAlpha(curLabel, isIn);
        animateTabSlide(curLabel, isIn);
    }

    /**
     * 打开滑动特效tab
     *
     * @param animate 传给showTabLayout的标志
     */
    public void openScrollEffectTab(boolean animate) {
        showTabLayout(animate);
        // Goes through the launcher's registered menu container, then updates the hotseat
        // presenter's state if a hotseat exists.
        FenvaTecLauncher.getInstance().getMenuRootContainer().switchTab("scrool_effect");
        if (FenvaTecLauncher.getInstance().getHotseat() != null) {
            ((HotseatPresenter) FenvaTecLauncher.getInstance().getHotseat().getPresenter()).updateState(true, true);
        }
    }

    /**
     * 切换到桌面。
     * 该方法会切换到工作区状态，并更新编辑模式
     */
    public void switchToWorkspace() {

// 检查VirtualSystemLauncher实例是否存在，如果不存在则不执行后续操作
        if (FenvaTecLauncher.getInstance() == null) {
            return;
        }

        // Sets the launcher to workspace state first, then leaves edit mode and shows its views
        // again.
        FenvaTecLauncher.getInstance().setState(FenvaTecLauncher.LauncherState2.WORKSPACE, null);
        EditModeManager.getInstance().exitEditMode();
        EditModeManager.getInstance().setViewsVisible(true);

    }

    /**
     * 是否处于等待打开状态
     */
    public boolean isPendingOpen() {
        return isPendingOpen;
    }

    /**
     * 清除等待状态
     */
    public void clearPendingOpen() {
        isPendingOpen = false;
    }

    @Override
    public boolean acceptDragItem(DragItem dragItem) {
        // Returns false when no presenter is set.
        return presenter != null && presenter.acceptDragItem(dragItem);
    }

    @Override
    public void handleDragObject(DragObject dragObject, boolean b) {
        if (presenter != null) {
            presenter.handleDragObject(dragObject, b);
        }
    }

    @Override
    public void completeDragObject(DragObject dragObject, boolean b) {
        this.presenter.completeDragObject(dragObject, b);

    }

    @Override
    public void updateDragObject(DragObject dragObject) {
        if (this.presenter != null) {
            this.presenter.updateDragObject(dragObject);
        }

    }

    /**
     * 返回presenter提供的Item信息
     *
     * @return ItemInfo
     */
    @Override
    public ItemInfo getInfo() {
        if (this.presenter != null) {
            return this.presenter.getInfo();
        }

        return null;
    }

    @Override
    public View getItemView() {
        if (this.presenter != null) {
            return this.presenter.getItemView();
        }

        return null;
    }

    @Override
    public void prepareDragObject(DragObject dragObject) {
        if (this.presenter != null) {
            this.presenter.prepareDragObject(dragObject);
        }

    }

    /**
     * 功能入口点击处理
     *
     * @param item 被点击的视图
     */
    @Override
    public void onClick(View item) {
        // Each branch compares the clicked view to a unit's inner layout. The branches are
        // independent checks, and at most one of them can match a given view.
        isDesktopSettingClock = false;
        if (item instanceof RelativeLayout) {
            if (item == desktopSettingUnit.getRelativeFunction()) {
                jumpToSetting();

                isTabSelected = false;
                isTabSwitching = false;

                isDesktopSettingClock = true;
            }

            if (item == addLibraryUnit.getRelativeFunction()) {
                FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
                if (launcher != null) {
                    isTabSelected = false;
                    isTabSwitching = false;
                    VSDrawerContainerView drawerContainer = launcher.getDrawerContainer();
                    if (drawerContainer != null) {
                        // Marks a pending open so that the next openMenuContainer can clear it.
                        isPendingOpen = true;
                        final boolean isDrawerLayoutStyle = FenvaTecLauncherEnvironmentManager.getInstance().isDrawerStyle();
                        LogUtils2.Logger.d("MenuRootContainer", "current launcher style is drawer layout style = " + isDrawerLayoutStyle);
                        // Drawer type 1 is used in drawer style and 2 otherwise. Selection starts
                        // at index 0.
                        drawerContainer.setDrawerType(isDrawerLayoutStyle ? 1 : 2);
                        drawerContainer.setSelected(0);
                        drawerContainer.open(true, null);
                        if (launcher.getShakeDropTargetBar() != null) {
                            launcher.getShakeDropTargetBar().reset();
                        }
                    }
                }
                // Reported with tab_name 2. The personalise entry reports 3 and the settings entry
                // reports 4.
                VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportKeyValueEvent("009|003|01|097", true, "tab_name", 2);
            }

            if (item == personaliseUnit.getRelativeFunction()) {
                // The personalise entry only returns to the workspace and leaves edit mode. It
                // starts no activity.
                switchToWorkspace();

                isTabSelected = true;
                isTabSwitching = false;

                VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportKeyValueEvent("009|003|01|097", true, "tab_name", 3);
            }

            if (item == interactionUnit.getRelativeFunction()) {
                jumpToInteraction();

                isTabSelected = true;
                isTabSwitching = false;
            }
        }
    }


    /**
     * 实现了View.OnTouchListener接口的onTouch方法，消费所有触摸事件。
     *
     * @param v     输入的视图，即触摸事件发生的视图。
     * @param event 手势事件。
     * @return 返回true表示事件已被消费，不应传递到上层视图。
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every event, which keeps touches from passing through the panel.
        return true;
    }

    /**
     * 跳转到设置页面
     * 此方法尝试启动Intent来跳转到设置页面
     * 如果启动失败，会记录错误信息
     */
    private void jumpToSetting() {
        // 检查当前是否允许点击事件，如果不允许则直接返回
        if (!isClickAllowed()) {
            return;
        }
        final FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null) {
            // In multi-window mode, the float window is prepared and exited before the settings
            // activity starts.
            if (launcher.isMultiWindowMode()) {
                FloatWindowController.getInstance(LauncherApplication.getInstance()).prepare();
                FloatWindowController.getInstance(LauncherApplication.getInstance()).exit();
            }

            final Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK starts the settings activity in a task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.evmerel.launcher2.action.LAUNCHER_SETTINGS_ACTIVITY");
            try {
                //标记开始跳转到设置
                AnimationState.getInstance().mark("startsettings");
                launcher.startActivity(intent);
            } catch (Exception e) {
                // A failed launch is only logged, and the menu state is left unchanged.
                LogUtils2.Logger.e("MenuRootContainer", "jumpToSetting", e);
            }
        }
        // Reported whenever the debounce passes, even if the launcher is missing or the launch
        // failed.
        VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportKeyValueEvent("009|003|01|097", true, "tab_name", 4);
    }

    /**
     * 跳转到交互页面
     * <p>此方法通过显式Intent启动交互应用
     */
    private void jumpToInteraction() {
        if (!isClickAllowed()) {
            return;
        }

        final FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null) {
            // The launcher returns to the workspace before the interaction activity starts, so it
            // is already there when the user comes back.
            launcher.setState(FenvaTecLauncher.LauncherState2.WORKSPACE, null);
            final Intent intent = new Intent();
            // An explicit component name targets one specific external activity. If that activity
            // is not installed, startActivity throws and the catch below logs the error.
            intent.setComponent(new ComponentName("com.vivo.upslide", "com.vivo.interaction.minscreen.activity.InteractionActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                launcher.startActivity(intent);
            } catch (Exception e) {
                LogUtils2.Logger.e("MenuRootContainer", "jumpToInteraction: ", e);
            }
        }

    }

    /**
     * 判断点击是否被允许
     * <br> 此方法用于控制点击事件的频率，防止在短时间内多次点击
     *
     * @return 如果点击被允许则返回true，否则返回false
     */
    private boolean isClickAllowed() {
        // 获取当前时间的毫秒数
        long currentTime = SystemClock.elapsedRealtime();
        // 判断当前时间与上次点击时间的差值是否小于800毫秒
        if (currentTime - lastClickTime < 800) {
            return false;
        }
        // Only accepted clicks update the timestamp.
        lastClickTime = currentTime;
        return true;
    }

    /**
     * 取消所有动画
     */
    private void cancelAnimations() {
        // Cancels only the open and close animators. A tab alpha or slide animation that is
        // running is left to finish.
        clearAnimation();
        if (translationAnimator != null && translationAnimator.isRunning()) {
            translationAnimator.cancel();
        }
        if (containerAnimator != null && containerAnimator.isRunning()) {
            containerAnimator.cancel();
        }
    }

    @Override
    public void handleView(View view) {
        if (presenter != null) {
            presenter.handleView(view);
        }

    }

    @Override
    public void handleDragItem(DragItem dragItem) {
        if (presenter != null) {
            presenter.handleDragItem(dragItem);
        }

    }

    public void setPresenter(MenuContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public MenuContract.Presenter getPresenter() {
        return presenter;
    }

    public void setNeedRecoverPreState(boolean b) {
        isNeedRecoverPreState = b;
    }

    /**
     * 根据导航状态的变化调整布局和内边距。
     * <br> 此方法会调整布局的底部边距、高度和内边距
     */
    public void adaptNavigationChange() {
        //刷新信息
        ConfigManager configManager = ConfigManager.getInstance();
        // Refreshed before reading, so the values reflect the current navigation and window state.
        configManager.refresh();
        ConfigParams configParams = configManager.getConfigParams();
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        int contentH = configParams.getContentHeight();
        int paddingBottom = configParams.getTabPaddingBottom();

        // In multi-window mode, the height is reduced by the state manager's offset and the bottom
        // padding is dropped. For example, a content height of 1800 with an offset of 300 gives
        // 1500.
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isMultiWindowMode()) {
            contentH -= ChangeStateManager.getInstance().getHeightOffset();
            paddingBottom = 0;
        }

        int dis = configParams.getBottomMargin();
        lp.bottomMargin = dis;
        lp.height = contentH;
        LogUtils2.Logger.d("MenuRootContainer", "adapterNavigationChange lp.bottomMargin =" + lp.bottomMargin + ",height =" + contentH + ",tabPadBottom =" + paddingBottom);
        // setLayoutParams requests a new layout with the new height and bottom margin.
        setLayoutParams(lp);
        setPadding(0, 0, 0, paddingBottom);
    }

    @Override
    public void setPresenter(Object presenter) {
        // Throws a ClassCastException if the object is not a MenuContract.Presenter.
        setPresenter((MenuContract.Presenter)presenter);
    }

    public void setNeedDesktopSettingClock(boolean b) {
        this.isDesktopSettingClock = b;
    }

    /**
     * 是否点击过桌面设置项
     * @return 是否点击过桌面设置项
     */
    public boolean getNeedDesktopSettingClock() {
        return isDesktopSettingClock;
    }

    public VSMenuTabHost getTabHost() {
        // Looks the tab host up lazily, so this getter works even if initViews has not run yet.
        if(tabHost == null)
            tabHost = (VSMenuTabHost) findViewById(android.R.id.tabhost);
        return tabHost;
    }

    @Override
    public void onTabStateChanged(FenvaTecLauncher.LauncherState2 newState, FenvaTecLauncher.LauncherState2 oldState) {
    }

    @Override
    public void onDataChanged(DataChangeEvent dataChangeEvent) {
    }

    @Override
    public void onItemEvent(ItemEvent itemEvent) {
    }

    @Override
    public void handleItems(ArrayList<ItemInfo> arrayList) {
        // The list is passed on only when a presenter is set.
        if (presenter != null) {
            presenter.handleItems(arrayList);
        }
    }
}
