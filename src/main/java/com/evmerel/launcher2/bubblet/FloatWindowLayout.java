/*
 * Hosts another app's activity inside a floating bubble window drawn over the launcher, with an
 * optional blur layer behind it. attachActivityView builds the launch intent and an
 * ActivityViewWrapper, and onViewReady starts the intent once the wrapper is ready. The open scale
 * animation runs from onTaskCreated in the old scheme, or from notifyOpenActivityView when the
 * expected component is visible. open and close toggle the shared isOpen flag. Task callbacks,
 * touches outside the view and close all end in completeClose, which releases the wrapper,
 * detaches from the drag layer and makes the original icon clickable again.
 */
package com.evmerel.launcher2.bubblet;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.android.quickstep.doubleswipe.DoubleSwipeHelper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.provider.BubbleProvider;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.vivo.blur.VivoBlurView;

import java.util.ArrayList;
import java.util.List;

import anim2.AnimatorCallbackAdapter;
import vivo.blur.BlurCornerUtils;
import log2.Logger;

public class FloatWindowLayout extends FrameLayout implements View.OnApplyWindowInsetsListener, ActivityViewWrapper.ActivityViewCallback {
    private static final String TAG = "FloatWindowLayout";
    /**
     * Activities whose task-info updates never close the window, even when they share the hosted
     * component's package.
     */
    private static final List<ComponentName> ignoredComponents = new ArrayList<>();
    private static final Interpolator linearInterpolator = new LinearInterpolator();

    static {
        ignoredComponents.add(new ComponentName("com.android.camera", "com.android.camera.packet.CameraToolEditActivity"));
    }

    private Context context;
    private ActivityViewWrapper activityView;
    private ComponentName component;
    private Intent intent;
    private int width;
    private int height;
    /**
     * Set by onViewReady and cleared by removeActivityView; release2 is only called on a wrapper
     * that reached this state.
     */
    private boolean activityViewReady = false;
    /**
     * Set only by open and cleared only by close; close, isShowing and onTaskInfoChanged all check
     * it.
     */
    private boolean isOpen = false;
    private VivoBlurView blurView;

    private ItemIcon originalIcon;

    public FloatWindowLayout(Context context) {
        this(context, null);
    }

    public FloatWindowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWindowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FloatWindowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        // addBlurToLayout's initializer has already run when this body executes, so it is false
        // here and the blur view is not attached yet; initBlurView adds it later at index 0.
        blurView = new VivoBlurView(context);
        blurView.setBlurType(3);
        if (addBlurToLayout) {
            addView(blurView);
        }
        blurView.setBlurRadius(0.5f);
        blurView.setVisibility(GONE);
        try {
            BlurCornerUtils.setBlurCornerRadius(blurView, context.getResources().getDimensionPixelSize(R.dimen.blub_to_dock_dis), 0);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        setClickable(true);
        setOnApplyWindowInsetsListener(FloatWindowLayout.this::onApplyWindowInsets);
    }

    @Override
    public void onTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo) {
        // Closes without animation when a task whose real activity is in the hosted component's
        // package changes while the window is open, unless that activity is in ignoredComponents.
        Logger.d(TAG, "onTaskRemovalStarted taskInfo " + taskInfo);
        //判断是否是最顶部
        if (isOpen && Launcher.getInstance() != null) {
            // After completeClose clears component, later task updates return here and do nothing.
            if (component == null || taskInfo.realActivity == null) {
                return;
            }
            for (ComponentName ignoredComponent : ignoredComponents) {
                if (ignoredComponent.equals(taskInfo.realActivity)) {
                    Logger.d(TAG, "not need close");
                    return;
                }
            }

            if (component.getPackageName().equals(taskInfo.realActivity.getPackageName())) {
                // The close is posted to the launcher's handler rather than run inside this
                // callback.
                Launcher.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        close(false);
                    }
                });
            }
        }
    }

    @Override
    public void onTaskRunning(int taskId) {
        Logger.d(TAG, "onTaskRunning " + taskId);

    }

    @Override
    public void onTaskDestroyed(int taskId) {
        Logger.d(TAG, "onTaskMovedToFront taskId " + taskId);
    }


    @Override
    public void onViewReady(ActivityViewWrapper.ActivityViewDelegate view) {
        Logger.d(TAG, "onActivityViewReady " + view + "; currentThread " + Thread.currentThread().getName());
        // Marks the wrapper ready so removeActivityView knows to release it, then launches the
        // intent built by attachActivityView.
        if (!activityViewReady) {
            activityViewReady = true;
        }
        if (intent != null && activityView != null && intent != null) {
            try {
                activityView.startActivity(intent);
            } catch (Exception e) {
                Logger.e(TAG, "startActivity error: ", e);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops the parent from intercepting on DOWN and allows it again on UP or CANCEL, so a
        // gesture that starts in the window stays with it until it ends.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                requestDisallowIntercept(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                requestDisallowIntercept(false);
                break;
        }
        boolean result = super.dispatchTouchEvent(ev);
        Logger.d(TAG, "dispatchTouchEvent " + ev);
        return result;
    }

    @Override
    public void onViewDestroyed(ActivityViewWrapper.ActivityViewDelegate view) {
        Logger.d(TAG, "onActivityViewDestroyed " + view);
    }

    @Override
    public void onTaskRemoved(int taskId) {
        // A task id of 0 is ignored; any other removed task closes the window without animation,
        // posted to the launcher's handler.
        Logger.d(TAG, "onActivityViewVisibleChanged " + taskId + ";isOpen " + isOpen);
        if (taskId != 0) {
            Launcher.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    close(false);
                }
            });
        }
    }

    /**
     * Must be called before the wrapper reports ready, because onViewReady uses the intent set
     * here. A new wrapper is sized to width x height; a reused wrapper only has its margins reset,
     * so it keeps its first size.
     */
    public void attachActivityView(ComponentName componentName, int width, int height) {
        createLaunchIntent(componentName);
        component = componentName;
        this.width = width;
        this.height = height;
        if (activityView == null) {
            activityView = new ActivityViewWrapper(context, null, 0, true);
            activityView.setCallback2(this);
            LayoutParams lp = new LayoutParams(width, height);
            lp.topMargin = 0;
            lp.setMarginStart(0);
            lp.setMarginEnd(0);
            lp.bottomMargin = 0;
            addView(activityView.getView(), lp);
        } else {
            LayoutParams lp = (LayoutParams) activityView.getView().getLayoutParams();
            lp.topMargin = 0;
            lp.setMarginStart(0);
            lp.setMarginEnd(0);
            lp.bottomMargin = 0;
            activityView.getView().setLayoutParams(lp);
        }
        activityView.getView().setVisibility(VISIBLE);
        // Brought to the front so it draws above the blur view added at index 0.
        activityView.setComponent2(componentName);
        bringChildToFront(activityView.getView());
    }

    private void createLaunchIntent(ComponentName componentName) {
        // NEW_TASK and LAUNCH_ADJACENT are both added to the intent that onViewReady starts in the
        // wrapper.
        Intent launchIntent = new Intent();
        launchIntent.setComponent(componentName);
        launchIntent.setAction("vivo.intent.component.LAUNCHER");
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        intent = launchIntent;
    }

    /**
     * The running open or close animation; each new one cancels it first so two never drive scale
     * and alpha at the same time.
     */
    private Animator currentAnimator;
    private boolean isAboveOfIcon = true;
    private boolean isLeftOfIcon = true;
    /**
     * A value of -1 means no pivot was given; open and playOpenAnimation then pick a corner of the
     * view.
     */
    private int pivotX = -1;
    private int pivotY = -1;

    /**
     * Does nothing unless open. isOpen is cleared before any animation starts, so repeated calls
     * during the 150 ms close animation return early. Without animation it closes at once.
     */
    public void close(boolean needAnim) {
        Logger.d(TAG, "close " + needAnim + "; is open " + isOpen);
        if (!isOpen) {
            return;
        }
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        isOpen = false;
        if (needAnim) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Scale and alpha both go from 1 to 0 together over 150 ms. The end listener then
            // forces both to 0 and finishes the close.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0.0f);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currValue = (float) animation.getAnimatedValue();

                    setScaleX(currValue);
                    setScaleY(currValue);
                }
            });
            valueAnimator.setDuration(150);
            valueAnimator.setInterpolator(closeScaleInterpolator);

            ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(1.0f, 0f);
            valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currValue = (float) valueAnimator2.getAnimatedValue();
                    setAlpha(currValue);
                }
            });
            valueAnimator2.setDuration(150);
            valueAnimator2.setInterpolator(closeAlphaInterpolator);

            animatorSet.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    super.onLauncherAnimationEnd(animation);
                    Logger.d(TAG, "close:onLauncherAnimationEnd");
                    setScaleX(0);
                    setScaleY(0);
                    setAlpha(0);
                    completeClose();
                    currentAnimator = null;
                    // activityView is already null here because completeClose ran
                    // removeActivityView, so open is not called.
                    if (activityView != null) {
                        activityView.open();
                    }

                }

                @Override
                public void onLauncherAnimationStart(Animator animation) {
                    super.onLauncherAnimationStart(animation);
                    Logger.d(TAG, "close:onLauncherAnimationStart");
                    setScaleY(1);
                    setScaleX(1);
                    BubbleProvider.notifyClientOperator(component, 1);
                }
            });
            currentAnimator = animatorSet;
            animatorSet.setDuration(150);
            animatorSet.play(valueAnimator).with(valueAnimator2);
            animatorSet.start();
        } else {
            completeClose();
        }
    }

    /**
     * Order matters: the wrapper is released before the view leaves the drag layer, and component
     * is cleared last, after which task callbacks no longer match.
     */
    private void completeClose() {
        Logger.d(TAG, "completeClose");
        removeActivityView();
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            ViewGroup allSpaceParentView = launcher.getDragLayer();
            if (allSpaceParentView != null) {
                allSpaceParentView.removeView(this);
            }
        }
        setVisibility(GONE);
        Trace.traceBegin(8L, "hide camera blur");
        Trace.traceEnd(8L);
        if (blurView != null) {
            blurView.setVisibility(GONE);
        }
        // Gives the icon that opened the bubble back its click handling and clears its pressed
        // state.
        if (originalIcon != null) {
            if (originalIcon.getPresenter() != null) {
                originalIcon.getPresenter().setAllowClickEvent(true);
            }
            originalIcon.setPressed(false);
            originalIcon.setClickable(true);
        }
        component = null;
    }


    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Logger.d(TAG, "view " + v + "; insets " + insets);
        // Returns the view's default insets handling, so this listener only logs.
        return v.onApplyWindowInsets(insets);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //重置ActivityView可见区域
        if (activityView != null) {
            // Zero forwarded insets reset the hosted activity's visible area whenever this layout
            // leaves the window.
            activityView.setForwardedInsets2(Insets.of(0, 0, 0, 0));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = super.onInterceptTouchEvent(event);
        Logger.d(TAG, "onInterceptTouchEvent " + event);
        return result;
    }

    @Override
    public void onTaskCreated(int taskId, ComponentName componentName) {
        Logger.d(TAG, "onTaskCreated taskId " + taskId + ";componentName " + componentName);
        // Posted at the front of the queue so it runs before other pending launcher messages.
        Launcher.getInstance().getHandler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                //兼容老方案，老方案在此处执行打开动画
                if (!BubbleManager.getInstance().isNewScheme()) {
                    Logger.d(TAG, "open activityView in old scheme");
                    playOpenAnimation();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        Logger.d(TAG, "onTouchEvent " + event);
        return result;
    }

    void requestDisallowIntercept(boolean intercept) {
        if (getParent() instanceof View) {
            View parentView = (View) getParent();
            if (parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).requestDisallowInterceptTouchEvent(intercept);
            }
        }
    }

    /**
     * An ease-out curve used for the open scale. The close animation uses linear curves.
     */
    private Interpolator openScaleInterpolator = new PathInterpolator(0.3f, 0.977f, 0.32f, 1);
    private Interpolator openAlphaInterpolator = linearInterpolator;
    private Interpolator closeScaleInterpolator = linearInterpolator;
    private Interpolator closeAlphaInterpolator = linearInterpolator;

    private void playOpenAnimation() {
        //保护
        if (pivotY == -1 || pivotX == -1) {
            Logger.d(TAG, "pivot not init");
            pivotY = isAboveOfIcon ? FloatWindowLayout.this.getHeight() : 0;
            pivotX = isLeftOfIcon ? 0 : FloatWindowLayout.this.getWidth();
        }
        FloatWindowLayout.this.setPivotX(pivotX);
        FloatWindowLayout.this.setPivotY(pivotY);
        setScaleX(0f);
        setScaleY(0f);

        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        AnimatorSet animatorSet = new AnimatorSet();

        // Only this scale animator is played, from 0.1 to 1. The set's 200 ms duration applies to
        // it.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.1f, 1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currValue = (float) animation.getAnimatedValue();

                setScaleX(currValue);
                setScaleY(currValue);
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(openScaleInterpolator);

        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0.0f, 1f);
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currValue = (float) animation.getAnimatedValue();
                setAlpha(currValue);
            }
        });
        valueAnimator2.setDuration(350);
        valueAnimator2.setInterpolator(openAlphaInterpolator);

        animatorSet.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                super.onLauncherAnimationEnd(animation);
                Logger.d(TAG, "open:onLauncherAnimationEnd");
                // Forces fully opened values in case the animation ends early or is cancelled.
                setScaleX(1f);
                setScaleY(1f);
                setAlpha(1f);
                currentAnimator = null;
            }

            @Override
            public void onLauncherAnimationStart(Animator animation) {
                super.onLauncherAnimationStart(animation);
                Logger.d(TAG, "open:onLauncherAnimationStart");
            }
        });
        currentAnimator = animatorSet;
        animatorSet.setDuration(200);
        animatorSet.play(valueAnimator);
        animatorSet.start();
    }

    /**
     * Read by the constructor before this initializer's value can change, so the blur view is
     * never attached at construction.
     */
    private boolean addBlurToLayout = false;

    public void initBlurView() {
        Logger.d(TAG, "initBlurView ; already open " + isOpen);
        Trace.traceBegin(8L, "show camera blur");
        Trace.traceEnd(8L);
        // The camera package never shows blur. Otherwise blur follows the feature flag, and the
        // view is attached behind all children on first use.
        if (component != null && "com.android.camera".equals(component.getPackageName())) {
            if (blurView != null) {
                blurView.setVisibility(GONE);
            }
            return;
        }
        if (LauncherEnvironmentManager.getInstance().getFeatureConfig().isBlurEnabled()) {
            if (blurView != null) {
                if (blurView.getParent() == null) {
                    addView(blurView, 0);
                }
                blurView.setVisibility(VISIBLE);
            }
        } else {
            if (blurView != null) {
                blurView.setVisibility(GONE);
            }
        }
    }

    public boolean isShowing() {
        // True only between open and close, and only while the view is visible.
        return isOpen && getVisibility() == VISIBLE;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Any argument is ignored, so the layout always stays clickable and consumes taps that
        // fall on it.
        super.setClickable(true);
    }

    public void setOriginalIcon(ItemIcon itemIcon) {
        originalIcon = itemIcon;
    }


    /**
     * 通知打开ActivityView
     */
    public void notifyOpenActivityView(ComponentName componentName, boolean isVisibility) {
        Logger.d(TAG, "notifyOpenActivityView componentName " + componentName + "; isVisibility " + isVisibility + ";targetComponent " + component);

        // Plays the open animation only when the reported component is visible and is the one this
        // window hosts. Otherwise, under one-slice gesture navigation, the bubble manager is told
        // the open was skipped.
        if (isVisibility && component != null && component.equals(componentName)) {
            playOpenAnimation();
        } else {
            if (DoubleSwipeHelper.getInstance(LauncherApplication.getInstance()).isUsingOneSliceGestureNav()) {
                BubbleManager.getInstance().notifyOpenSkipped(true);
            }
        }
    }


    public boolean interceptControllerTouch(MotionEvent ev) {
        Logger.d(TAG, "onControllerInterceptTouchEvent");
        // A DOWN outside this view while it is visible closes it with animation and returns true,
        // so the caller consumes the touch.
        if (Launcher.getInstance() != null
                && Launcher.getInstance().getDragLayer() != null
                && getVisibility() == VISIBLE && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!Launcher.getInstance().getDragLayer().isEventOverView(FloatWindowLayout.this, ev)) {
                close(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Prepares the window at scale 0 and full alpha, already visible and in front. It grows only
     * when playOpenAnimation runs later. The original icon is made clickable again straight away.
     */
    public void open(boolean isFromOpenIcon) {
        Logger.d(TAG, "open " + isFromOpenIcon + "; already open " + isOpen);
        isOpen = true;
        bringToFront();
        setVisibility(VISIBLE);
        //保护
        if (pivotY == -1 || pivotX == -1) {
            Logger.d(TAG, "pivot not init");
            pivotY = isAboveOfIcon ? FloatWindowLayout.this.getHeight() : 0;
            pivotX = isLeftOfIcon ? 0 : FloatWindowLayout.this.getWidth();
        }
        FloatWindowLayout.this.setPivotX(pivotX);
        FloatWindowLayout.this.setPivotY(pivotY);
        setScaleX(0f);
        setScaleY(0f);
        setAlpha(1f);
        initBlurView();
        if (originalIcon != null) {
            if (originalIcon.getPresenter() != null) {
                originalIcon.getPresenter().setAllowClickEvent(true);
            }
            originalIcon.setPressed(false);
            originalIcon.setClickable(true);
        }
    }

    public void removeActivityView() {
        if (activityView == null) {
            return;
        }
        Logger.d(TAG, "removeActivityView");
        // A wrapper that never reported ready is removed without release2. The flag is reset so
        // the next wrapper must report ready on its own.
        if (activityViewReady) {
            activityView.release2();
        }
        removeView(activityView.getView());
        activityView = null;
        activityViewReady = false;
    }

    /**
     * The width and height arguments are stored as the pivot point in this view's pixels. Passing
     * -1 for either makes open use the corner fallback.
     */
    public void setLocationOfIcon(boolean isAboveOfIcon, boolean isLeftOfIcon, int width, int height) {
        Logger.d(TAG, "setLocationOfIcon:  isAboveOfIcon " + isAboveOfIcon + ";isLeftOfIcon " + isLeftOfIcon + "; pivotX " + width + ";pivotY " + height);
        this.isAboveOfIcon = isAboveOfIcon;
        this.isLeftOfIcon = isLeftOfIcon;
        this.pivotX = width;
        this.pivotY = height;
    }
}
