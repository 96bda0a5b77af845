/*
 * Hosts an embedded activity view in a floating panel over the launcher's drag layer, scaled in
 * from and out toward an anchor point near a desktop icon. A caller sets the icon location,
 * attaches the activity view for a component, and opens the panel collapsed at scale 0. When the
 * view reports ready it starts the stored intent. The grow animation plays when a task is created
 * or a matching visibility notification arrives. Closing runs either directly or after a
 * shrink-and-fade, then completeClose removes the activity view and detaches the panel; isOpen,
 * the pivots and currentAnimator are shared by these paths.
 */
package com.evmerel.fenvatec.bubblet;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.view.WindowInsets;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.provider.VSBubbleProvider;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;
import com.evmerel.fenvatec.ui.animation.listener.AnimationCallback;
import com.evmerel.fenvatec.ui.blur.BlurHelper;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.util.TouchEventUtils;
import com.evmerel.fenvatec.util.log.LogUtils2;
import com.vivo.blur.VivoBlurView;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗
 */
public class VSFloatWindowLayout extends FrameLayout implements View.OnApplyWindowInsetsListener, VSActivityView.Callback {
    /**
     * 插值器
     */
    public static final Interpolator linearInterpolator = new LinearInterpolator();
    /**
     * 过滤部分拉起app时，不需要关闭悬浮窗
     */
    private static List<ComponentName> excludedComponents = new ArrayList<>();

    static {
        // A removed task whose real activity equals a listed component is ignored by
        // onTaskRemovalStarted, so the window stays open even when its package matches the
        // target's.
        excludedComponents.add(new ComponentName("com.android.camera","com.android.camera.packet.CameraToolEditActivity"));
    }

    /**
     * activityView最终加载就绪
     */
    private boolean activityViewReady = false;
    /**
     * 悬浮窗是否已打开
     */
    private boolean isOpen = false;
    /**
     * 悬浮窗是否在图标的上方
     */
    private boolean isAboveOfIcon = true;
    /**
     * 悬浮窗是否在图标的左边
     */
    private boolean isLeftOfIcon = true;
    /**
     * 悬浮窗的开启和关闭动画用到的缩放锚点X位置
     */
    private int pivotX = -1;
    /**
     * 悬浮窗的开启和关闭动画用到的缩放锚点Y位置
     */
    private int pivotY = -1;
    /**
     * 要启动的app的activityView
     */
    private VSActivityView activityView;
    /**
     * 当前正在拉起的app的launchIntent
     */
    private Intent launchIntent;
    /**
     * 当前正在拉起的app的componentName
     */
    private ComponentName targetComponent;
    /**
     * 要启动的app的activityView宽度
     */
    private int activityWidth;
    /**
     * 要启动的app的activityView高度
     */
    private int activityHeight;
    /**
     * 原始桌面图标
     */
    private VSItemIcon originalIcon;
    /**
     * 打开和关闭悬浮窗的动画
     */
    private Animator currentAnimator;
    /**
     * 打开缩放插值器
     */
    private Interpolator scaleInterpolator = new PathInterpolator(0.3f, 0.977f, 0.32f, 1.0f);
    /**
     * 打开透明度插值器
     */
    private Interpolator openAlphaInterpolator = linearInterpolator;
    /**
     * 关闭缩放插值器
     */
    private Interpolator closeScaleInterpolator = linearInterpolator;
    /**
     * 关闭透明度插值器
     */
    private Interpolator closeAlphaInterpolator = linearInterpolator;
    /**
     * 图标上方的activityView模糊背景
     */
    private VivoBlurView blurView;
    /**
     * Construction context, kept for creating the activity view in attachActivityView.
     */
    private Context context;

    public VSFloatWindowLayout(Context context) {
        this(context, null);
    }

    public VSFloatWindowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSFloatWindowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The shorter constructors all delegate here. Builds the blur background as the first child,
     * hidden until initBlurView shows it, and only logs a failure reading the corner radius, so
     * construction still completes. setClickable(true) makes the panel consume touches, and the
     * insets listener routes to onApplyWindowInsets below.
     */
    public VSFloatWindowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        blurView = new VivoBlurView(context);
        blurView.setBlurType(3);
        // Added before any activity view, so attachActivityView's bringChildToFront keeps the
        // activity view above it.
        addView(blurView);
        blurView.setBlurRadius(0.5f);
        blurView.setVisibility(GONE);
        try {
            BlurHelper.setCornerRadius(blurView, context.getResources().getDimensionPixelSize(R.dimen.activityview_rectangle_radius), 0.0f);
        } catch (Exception e) {
            LogUtils2.log("FloatWindowLayout", e.getMessage(), e);
        }
        setClickable(true);
        setOnApplyWindowInsetsListener(this::onApplyWindowInsets);
    }

    /**
     * 设置当前需要拉起的app的intent
     *
     * @param targetComponent app的componentName
     */
    private void setLaunchIntent(ComponentName targetComponent) {
        // The intent is only stored here; onActivityViewReady starts it inside the activity view
        // once that view is ready, with new-task and launch-adjacent flags.
        Intent intent = new Intent();
        intent.setComponent(targetComponent);
        intent.setAction("vivo.intent.component.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        launchIntent = intent;
    }

    /**
     * 关闭流程结束后，清理资源
     */
    private void completeClose() {
        // The embedded view is released and removed first, then the panel leaves the drag layer
        // and is hidden, and the icon is made clickable again.
        LogUtils2.log("FloatWindowLayout", "completeClose");
        removeActivityView();
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null) {
            FenvaTecDragLayer dragLayer = launcher.getDragLayer();
            if (dragLayer != null) {
                dragLayer.removeView(VSFloatWindowLayout.this);
            }
        }
        setVisibility(GONE);
        Trace.traceBegin(8L, "hide camera blur");
        Trace.traceEnd(8L);
        if (blurView != null) {
            blurView.setVisibility(GONE);
        }
        if (originalIcon != null) {
            if (originalIcon.getPresenter() != null) {
                originalIcon.getPresenter().setAllowClickEvent(true);
            }
            originalIcon.setPressed(false);
            originalIcon.setClickable(true);
        }
        // Clearing the target makes notifyOpenActivityView and onTaskRemovalStarted ignore later
        // events for the closed app.
        targetComponent = null;
    }

    /**
     * 加载打开悬浮窗的动画
     */
    private void playOpenAnimation() {
        // Falls back to an anchor on the edge nearest the icon when setLocationOfIcon gave none:
        // above the icon anchors at the bottom (height), left of it anchors at x 0. For example, a
        // 600x800 panel above and right of the icon gets pivot (600, 800).
        if (pivotY == -1 || pivotX == -1) {
            LogUtils2.log("FloatWindowLayout", "pivot not init");
            pivotY = isAboveOfIcon ? VSFloatWindowLayout.this.getHeight() : 0;
            pivotX = isLeftOfIcon ? 0 : VSFloatWindowLayout.this.getWidth();
        }
        setPivotX(pivotX);
        setPivotY(pivotY);
        setScaleX(0.0f);
        setScaleY(0.0f);
        // Stops the previous animator before this one takes over currentAnimator, so two animators
        // don't write scale together.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        AnimatorSet scaleSet = new AnimatorSet();
        // Scale runs from 0.1 to 1 over 350 ms on the path interpolator. The listener writes it to
        // both axes, so the 0 set above becomes 0.1 on the first frame.
        final ValueAnimator scaleAnim = ObjectAnimator.ofFloat(0.1f, 1);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                LogUtils2.log("FloatWindowLayout", "current scale x " + VSFloatWindowLayout.this.getScaleX() + "; scale y " + VSFloatWindowLayout.this.getScaleY());
                VSFloatWindowLayout.this.setScaleX(scale);
                VSFloatWindowLayout.this.setScaleY(scale);
            }
        });
        scaleAnim.setDuration(350L);
        scaleAnim.setInterpolator(scaleInterpolator);
        final ValueAnimator alphaAnim = ObjectAnimator.ofFloat(0, 1);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                VSFloatWindowLayout.this.setAlpha(alpha);
            }
        });
        alphaAnim.setDuration(350L);
        alphaAnim.setInterpolator(openAlphaInterpolator);
        scaleSet.addListener(new AnimationCallback() {
            @Override
            public void onLauncherAnimationStart(Animator animation) {
                super.onLauncherAnimationStart(animation);
                LogUtils2.log("FloatWindowLayout", "open:onLauncherAnimationStart");
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                // The end pins scale and alpha at exactly 1 and clears currentAnimator, and only
                // then shows the activity view, so the embedded content appears after the panel
                // has fully grown.
                super.onLauncherAnimationEnd(animation);
                LogUtils2.log("FloatWindowLayout", "open:onLauncherAnimationEnd");
                VSFloatWindowLayout.this.setScaleX(1f);
                VSFloatWindowLayout.this.setScaleY(1f);
                VSFloatWindowLayout.this.setAlpha(1f);
                currentAnimator = null;
                if (activityView != null) {
                    activityView.show();
                }
            }
        });
        currentAnimator = scaleSet;
        scaleSet.setDuration(350L);
        scaleSet.play(scaleAnim);
        scaleSet.start();
    }

    /**
     * 移除要启动的app的activityView
     */
    public void removeActivityView() {
        // release runs only when the view had reported ready. Resetting the flag means the next
        // attached view must report ready again before its intent starts.
        if (activityView == null) {
            return;
        }
        LogUtils2.log("FloatWindowLayout", "removeActivityView");
        if (activityViewReady) {
            activityView.release();
        }
        removeView(activityView);
        activityView = null;
        activityViewReady = false;
    }

    @Override
    public void onTaskMovedToFront(int taskId) {
        LogUtils2.log("FloatWindowLayout", "onTaskMovedToFront taskId " + taskId);
    }

    @Override
    public void onTaskCreated(int taskId, ComponentName componentName) {
        LogUtils2.log("FloatWindowLayout", "onTaskCreated taskId " + taskId + ";componentName " + componentName);
        // postAtFrontOfQueue runs this ahead of other queued messages on the launcher handler. The
        // open animation plays here only while BubbleController reports no bubble open.
        FenvaTecLauncher.getInstance().getHandler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (!BubbleController.getInstance().isBubbleOpen()) {
                    LogUtils2.log("FloatWindowLayout", "open activityView in old scheme");
                    playOpenAnimation();
                }
            }
        });
    }

    @Override
    public void onTaskRemovalStarted(ActivityManager.RunningTaskInfo taskInfo) {
        LogUtils2.log("FloatWindowLayout", "onTaskRemovalStarted taskInfo " + taskInfo);
        // Returns early unless the window is open, the launcher exists, a target is set and the
        // task reports a real activity. Otherwise any removed task from the target's package,
        // whichever of its activities, closes the window without animation.
        if (!isOpen || FenvaTecLauncher.getInstance() == null || targetComponent == null || taskInfo.realActivity == null) {
            return;
        }
        for (ComponentName excludedComponent : excludedComponents) {
            if (excludedComponent.equals(taskInfo.realActivity)) {
                LogUtils2.log("FloatWindowLayout", "not need close");
                return;
            }
        }
        if (targetComponent.getPackageName().equals(taskInfo.realActivity.getPackageName())) {
            // The close runs later on the launcher handler rather than inside this callback.
            FenvaTecLauncher.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    close(false);
                }
            });
        }
    }

    /**
     * 用于动态绑定要启动的activityView
     *
     * @param targetComponent app的componentName
     * @param activityWidth   宽度
     * @param activityHeight  高度
     */
    public void attachActivityView(ComponentName targetComponent, int activityWidth, int activityHeight) {
        // Stores the intent, target and size. It then creates one activity view sized
        // activityWidth x activityHeight with zero margins, or reuses the existing view and only
        // resets its margins, so a reused view keeps the size in its current layout params.
        setLaunchIntent(targetComponent);
        this.targetComponent = targetComponent;
        this.activityWidth = activityWidth;
        this.activityHeight = activityHeight;
        if (activityView == null) {
            activityView = new VSActivityView(context, null, 0, true);
            // This panel becomes the callback, so readiness, task and visibility events from the
            // view arrive at the methods below.
            activityView.setCallback(this);
            LayoutParams layoutParams = new LayoutParams(activityWidth, activityHeight);
            layoutParams.topMargin = 0;
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd(0);
            layoutParams.bottomMargin = 0;
            addView(activityView, layoutParams);
        } else {
            LayoutParams layoutParams = (LayoutParams) activityView.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd(0);
            layoutParams.bottomMargin = 0;
            activityView.setLayoutParams(layoutParams);
        }
        activityView.setVisibility(VISIBLE);
        // Moves the activity view above the blur child added in the constructor.
        bringChildToFront(activityView);
    }

    /**
     * 激活播放的消息
     *
     * @param componentName 要激活的app的componentName
     * @param isVisibility  是否可见
     */
    public void notifyOpenActivityView(ComponentName componentName, boolean isVisibility) {
        LogUtils2.log("FloatWindowLayout", "notifyOpenActivityView componentName " + componentName + "; isVisibility " + isVisibility + ";targetComponent " + targetComponent);
        // Plays the open animation only for a visible notification naming the current target;
        // other components, or a null target, are ignored.
        if (isVisibility && targetComponent != null && targetComponent.equals(componentName)) {
            playOpenAnimation();
        }
    }

    @Override
    public void onActivityViewReady(final VSActivityView vv) {
        LogUtils2.log("FloatWindowLayout", "onActivityViewReady " + vv + "; currentThread " + Thread.currentThread().getName());
        // Marks the view ready so removeActivityView will release it, then starts the stored
        // launch intent in it. A failure to start is only logged.
        if (!activityViewReady) {
            activityViewReady = true;
        }
        if (launchIntent != null && activityView != null) {
            Intent intent = launchIntent;
            if (intent != null) {
                try {
                    activityView.startActivity(intent);
                } catch (Exception e) {
                    LogUtils2.log("FloatWindowLayout", "startActivity error: ", e);
                }
            }
        }
    }

    /**
     * 关闭悬浮窗
     *
     * @param animate 是否需要关闭动画
     */
    public void close(final boolean animate) {
        LogUtils2.log("FloatWindowLayout", "close " + animate + "; is open " + isOpen);
        // Calls after the first are ignored until open sets isOpen again.
        if (!isOpen) {
            return;
        }
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // isOpen drops before the animation, so close calls during the 150 ms shrink return early.
        isOpen = false;
        if (animate) {
            AnimatorSet set = new AnimatorSet();
            // Scale and alpha both run from 1 to 0 over 150 ms and are played together by the set
            // below.
            final ValueAnimator scaleAnim = ObjectAnimator.ofFloat(1.0f, 0.0f);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (float) animation.getAnimatedValue();
                    VSFloatWindowLayout.this.setScaleX(scale);
                    VSFloatWindowLayout.this.setScaleY(scale);
                }
            });
            scaleAnim.setDuration(150L);
            scaleAnim.setInterpolator(closeScaleInterpolator);

            final ValueAnimator alphaAnim = ObjectAnimator.ofFloat(1.0f, 0.0f);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) alphaAnim.getAnimatedValue();
                    VSFloatWindowLayout.this.setAlpha(alpha);
                }
            });
            alphaAnim.setDuration(150L);
            alphaAnim.setInterpolator(closeAlphaInterpolator);
            set.addListener(new AnimationCallback() {
                @Override
                public void onLauncherAnimationStart(Animator animation) {
                    super.onLauncherAnimationStart(animation);
                    LogUtils2.log("FloatWindowLayout", "close:onLauncherAnimationStart");
                    // The start resets scale to 1 before shrinking and reports the target
                    // component to VSBubbleProvider with the value 1.
                    VSFloatWindowLayout.this.setScaleY(1.0f);
                    VSFloatWindowLayout.this.setScaleX(1.0f);
                    VSBubbleProvider.notifyClientOperator(targetComponent, 1);
                }

                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    super.onLauncherAnimationEnd(animation);
                    LogUtils2.log("FloatWindowLayout", "close:onLauncherAnimationEnd");
                    // The end leaves the panel fully collapsed and transparent before
                    // completeClose detaches it; currentAnimator is cleared last.
                    VSFloatWindowLayout.this.setScaleX(0.0f);
                    VSFloatWindowLayout.this.setScaleY(0.0f);
                    VSFloatWindowLayout.this.setAlpha(0.0f);
                    completeClose();
                    currentAnimator = null;
                }
            });
            currentAnimator = set;
            set.setDuration(150L);
            set.play(scaleAnim).with(alphaAnim);
            set.start();
        } else {
            // Without animation the panel is torn down at once, and no provider notification is
            // sent.
            completeClose();
        }
    }

    /**
     * 设置桌面图标的位置信息
     *
     * @param isAboveOfIcon 是否在图标的上方
     * @param isLeftOfIcon  是否在图标的左边
     * @param pivotX        缩放锚点X距离
     * @param pivotY        缩放锚点Y距离
     */
    public void setLocationOfIcon(boolean isAboveOfIcon, boolean isLeftOfIcon, int pivotX, int pivotY) {
        // open and playOpenAnimation use these values as given. A -1 for either pivot makes both
        // fall back to the edge-based anchor.
        LogUtils2.log("FloatWindowLayout", "setLocationOfIcon:  isAboveOfIcon " + isAboveOfIcon + ";isLeftOfIcon " + isLeftOfIcon + "; pivotX " + pivotX + ";pivotY " + pivotY);
        this.isAboveOfIcon = isAboveOfIcon;
        this.isLeftOfIcon = isLeftOfIcon;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    public boolean onControllerInterceptTouchEvent(MotionEvent event) {
        LogUtils2.log("FloatWindowLayout", "onControllerInterceptTouchEvent");
        // Only a down event outside this panel while it is visible is consumed: it starts an
        // animated close and returns true. Any other event returns false so it continues on.
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getDragLayer() != null && this.getVisibility() == VISIBLE) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN && !FenvaTecLauncher.getInstance().getDragLayer().isEventInsideView(this, event)) {
                close(true);
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化blurview模糊背景
     */
    public void initBlurView() {
        LogUtils2.log("FloatWindowLayout", "initBlurView ; already open " + isOpen);
        Trace.traceBegin(8L, "show camera blur");
        Trace.traceEnd(8L);
        // Blur is shown only when the launcher environment allows it, and hidden otherwise; with
        // no blur view nothing changes.
        if (FenvaTecLauncherEnvironmentManager.getInstance().getEnvironment().isBlurAllowed()) {
            if (blurView == null) {
                return;
            }
            blurView.setVisibility(VISIBLE);
        } else if (blurView == null) {
            return;
        } else {
            blurView.setVisibility(GONE);
        }
    }

    @Override
    public void onTaskRunning(int taskId) {
        LogUtils2.log("FloatWindowLayout", "onTaskRunning " + taskId);
    }

    @Override
    public void onActivityViewDestroyed(final VSActivityView vv) {
        LogUtils2.log("FloatWindowLayout", "onActivityViewDestroyed " + vv);
    }

    /**
     * 打开悬浮窗
     *
     * @param animate 是否需要打开动画
     */
    public void open(final boolean animate) {
        LogUtils2.log("FloatWindowLayout", "open " + animate + "; already open " + isOpen);

        // Marks the panel open and shows it collapsed at scale 0 with alpha 1. The grow animation
        // is started later by onTaskCreated or notifyOpenActivityView.
        isOpen = true;
        bringToFront();
        setVisibility(VISIBLE);

        // Same fallback as in playOpenAnimation; once set here, playOpenAnimation reuses these
        // pivots.
        if (pivotY == -1 || pivotX == -1) {
            LogUtils2.log("FloatWindowLayout", "pivot not init");
            pivotY = isAboveOfIcon ? VSFloatWindowLayout.this.getHeight() : 0;
            pivotX = isLeftOfIcon ? 0 : VSFloatWindowLayout.this.getWidth();
        }
        setPivotX(pivotX);
        setPivotY(pivotY);
        setScaleX(0.0f);
        setScaleY(0.0f);
        setAlpha(1.0f);

        initBlurView();

        // Restores the icon's click handling and pressed state, the same way completeClose does on
        // teardown.
        if (originalIcon != null) {
            if (originalIcon.getPresenter() != null) {
                originalIcon.getPresenter().setAllowClickEvent(true);
            }
            originalIcon.setPressed(false);
            originalIcon.setClickable(true);
        }
    }

    @Override
    public void onActivityViewVisibleChanged(int visibility) {
        LogUtils2.log("FloatWindowLayout", "onActivityViewVisibleChanged " + visibility + ";isOpen " + isOpen);
        // Any visibility other than VISIBLE closes the window without animation, posted to the
        // launcher handler; close ignores it if the window is already closed.
        if (visibility != VISIBLE) {
            FenvaTecLauncher.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    close(false);
                }
            });
        }
    }

    /**
     * During an animated close this is already false while visibility is still VISIBLE.
     */
    public boolean isOpenAndVisible() {
        return isOpen && getVisibility() == VISIBLE;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Logs after normal dispatch and returns its result unchanged.
        final boolean handled = super.dispatchTouchEvent(event);
        LogUtils2.log("FloatWindowLayout", "dispatchTouchEvent " + event);
        return handled;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        LogUtils2.log("FloatWindowLayout", "view " + v + "; insets " + insets);
        // Delegates to the view's own insets handling, so this listener only adds logging.
        return v.onApplyWindowInsets(insets);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (activityView != null) {
            // Resets the forwarded insets to zero on each detach, such as when completeClose
            // removes the panel from the drag layer.
            activityView.setForwardedInsets(Insets.of(0, 0, 0, 0));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final boolean handled = super.onInterceptTouchEvent(ev);
        LogUtils2.log("FloatWindowLayout", "onInterceptTouchEvent " + ev);
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Needs an attached activity view, since its virtual display id is read here. Touches
        // reaching the panel are forwarded to that display and always reported handled.
        super.onTouchEvent(event);
        LogUtils2.log("FloatWindowLayout", "onTouchEvent " + event);
        TouchEventUtils.getInstance().dispatchEvent(event, activityView.getVirtualDisplayId());
        return true;
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(true);
    }

    /**
     * open and completeClose re-enable the icon stored here.
     */
    public void setOriginalIcon(VSItemIcon v) {
        originalIcon = v;
    }
}
