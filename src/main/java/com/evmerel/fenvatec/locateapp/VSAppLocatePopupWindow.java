/*
 * Shows a full-screen, unclipped popup over the launcher's drag layer that plays an icon scale
 * animation together with a background colour animation and, optionally, an animation on the
 * launcher content. A caller first configures it through initScaleIconAnim and, if wanted,
 * initOverflowAnim, then calls show. show starts the animator set after 100 ms, and a scale-end
 * listener runs the caller's end runnable and queues a dismiss. A 1150 ms timeout dismisses the
 * window if it is still showing and restores the launcher content scale. The shared fields
 * stopped, skipFade and overflowAnimator steer the alpha updates, the dismiss delay and the
 * cleanup.
 */
package com.evmerel.fenvatec.locateapp;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.overlay.OverlayController;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.log.Logger;

import java.lang.reflect.Method;

/**
 * Full-screen, unclipped popup that animates an icon over the launcher and then dismisses itself.
 * Every handler lookup goes through FenvaTecLauncher.getInstance() and does nothing when the
 * launcher or its handler is null.
 */
public class VSAppLocatePopupWindow extends PopupWindow {
    private static final String TAG = "AppLocatePopupWindow";

    private ImageView iconView;
    private View contentView;
    private View targetView;
    private Animator scaleAnimator;
    private ValueAnimator alphaAnimator;
    /**
     * Set from the isWidget argument of initScaleIconAnim; while true, alpha updates leave the
     * target view visible. The show timeout resets it to false.
     */
    private boolean skipFade;
    private AnimatorListenerAdapter scaleListener;
    private AnimatorListenerAdapter alternateListener;
    /**
     * End callback of the latest initScaleIconAnim call, read by whichever scale listener is
     * attached when the animation ends.
     */
    private Runnable endRunnable;
    private Animator colorAnimator;
    /**
     * Set by onStop and cleared by onStart; while true, the delayed start in show skips the
     * animation and alpha updates do not hide the target view.
     */
    private boolean stopped;
    /**
     * Non-null only between initOverflowAnim and resetOverflowAnim; while set it joins the
     * animator set and makes scheduleDismiss wait 17 ms instead of 0.
     */
    private Animator overflowAnimator;
    /**
     * Holds only an alpha channel over black, as built by setColor.
     */
    private int color;
    private Context context;

    /**
     * 插值器
     */
    PathInterpolator interpolator = new PathInterpolator(0.2f, 0f, 0.1f, 1f);

    /**
     * The content view must be inflated before initAnimators runs, because the scale animator
     * targets iconView. The context is the launcher instance, so the window must be created while
     * the launcher exists.
     */
    public VSAppLocatePopupWindow() {
        this.iconView = null;
        this.targetView = null;
        this.scaleAnimator = null;
        this.alphaAnimator = null;
        this.scaleListener = null;
        this.alternateListener = null;
        this.colorAnimator = null;
        this.stopped = false;
        this.overflowAnimator = null;

        context = FenvaTecLauncher.getInstance();
        initContentView();
        initAnimators();
    }

    /**
     * 更新窗口layoutParams
     */
    private void updateWindowLp(View anchor) {
        // A null result means the reflective lookup failed, so the cutout mode cannot be applied
        // and the window keeps its current parameters.
        WindowManager.LayoutParams lp = getWindowLp();
        if (lp == null) {
            Logger.d(TAG, "update window lp ex happened! return.");
            return;
        }

        lp.layoutInDisplayCutoutMode = 1;// LayoutParams#LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

        // The two-argument update of PopupWindow is found by reflection and applies the modified
        // parameters; any failure is only logged.
        try {
            Class<?> classType = Class.forName("android.widget.PopupWindow");
            Method method = classType.getDeclaredMethod("update", new Class[]{View.class, WindowManager.LayoutParams.class});
            method.invoke(this, anchor, lp);
        } catch (Exception e) {
            Logger.d(TAG, "updateWindowLp, exception!", e);
        }
    }

    private void initContentView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.locate_popup_window, null);
        iconView = (ImageView) contentView.findViewById(R.id.popup_icon);
        setContentView(contentView);
        this.setClippingEnabled(false); // 设置他能够允许越过屏幕界限

        // Match-parent size with clipping off lets the window cover the whole screen, including
        // the area beyond the normal bounds.
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
    }

    private void initAnimators() {
        // On this first call colorAnimator is still null, so startColorAnim loads the colour
        // animator instead of cancelling.
        startColorAnim();
        scaleAnimator = AnimatorInflater.loadAnimator(context, R.animator.app_locate_scale_anim);
        scaleAnimator.setInterpolator(interpolator);
        scaleAnimator.setTarget(iconView);
        alphaAnimator = new ValueAnimator();
        alphaAnimator.setFloatValues(0f, 1f);
        // This short animator only calls updateAlpha on each frame, which swaps visibility from
        // the target view to the floating icon right after the scale animation starts.
        alphaAnimator.setDuration(17);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (Float) animation.getAnimatedValue();
                updateAlpha(v);
            }
        });
    }

    /**
     * Reads the popup's decor view layout parameters through reflection and returns null when the
     * method cannot be found or invoked.
     */
    private WindowManager.LayoutParams getWindowLp() {
        WindowManager.LayoutParams params = null;
        try {
            Class<?> classType = Class.forName("android.widget.PopupWindow");
            Method getWindowLayoutParams = classType.getDeclaredMethod("getDecorViewLayoutParams");
            params = (WindowManager.LayoutParams) getWindowLayoutParams.invoke(this);
        } catch (Exception e) {
            Logger.d(TAG, "getWindowLp exception: ", e);
            return params;
        }
        return params;
    }

    private void scheduleDismiss() {
        // With an overflow animation the dismiss is posted 17 ms later; otherwise it is posted
        // with no delay.
        boolean isOverFlow = overflowAnimator != null;
        Logger.d(TAG, "dismissPopWnd isOverFlow:" + isOverFlow);
        if (FenvaTecLauncher.getInstance() == null || FenvaTecLauncher.getInstance().getHandler() == null) {
            return;
        }
        // Removing any queued dismiss first keeps at most one dismissRunnable in the handler
        // queue.
        cancelPendingDismiss();
        FenvaTecLauncher.getInstance().getHandler().postDelayed(dismissRunnable, isOverFlow ? 17 : 0);
    }


    /**
     * A single shared instance, so hasCallbacks and removeCallbacks can find the queued dismiss.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "do dismiss pop window");
            dismiss();
        }
    };

    private boolean hasPendingDismiss() {
        if (FenvaTecLauncher.getInstance() == null || FenvaTecLauncher.getInstance().getHandler() == null) {
            return false;
        }
        return FenvaTecLauncher.getInstance().getHandler().hasCallbacks(dismissRunnable);
    }

    private void cancelPendingDismiss() {
        if (FenvaTecLauncher.getInstance() == null || FenvaTecLauncher.getInstance().getHandler() == null) {
            return;
        }
        if (FenvaTecLauncher.getInstance().getHandler().hasCallbacks(dismissRunnable)) {
            Logger.d(TAG, "removeUnStartedDismiss remove unStarted animation");
            FenvaTecLauncher.getInstance().getHandler().removeCallbacks(dismissRunnable);
        }
    }

    private View getLauncherContent() {
        if (FenvaTecLauncher.getInstance() == null) {
            return null;
        }
        // The content view comes from the launcher's overflow view, which is the target that
        // initOverflowAnim animates.
        return FenvaTecLauncher.getInstance().getOverflowView().getContent();
    }

    private void resetOverflowAnim() {
        // Puts the launcher content back to scale 1 after the overflow animation and clears the
        // field, so later dismisses are posted without delay.
        View content = getLauncherContent();
        if (content != null) {
            content.setScaleX(1f);
            content.setScaleY(1f);
        }
        overflowAnimator = null;
    }

    public void startColorAnim() {
        // A second call only cancels the existing animator and keeps it for reuse; it never loads
        // a new one.
        if (colorAnimator != null) {
            Logger.d(TAG, "PopupAnimator cancel");
            colorAnimator.cancel();
        } else {
            colorAnimator = AnimatorInflater.loadAnimator(context, R.animator.popup_window_color_gradient);
            // The animator targets this window, so property names in the animator resource resolve
            // against this class's setters and getters.
            colorAnimator.setTarget(this);
            Logger.d(TAG, "PopupAnimator start");
        }
    }


    public void updateAlpha(float alpha) {
        // The animated value is not used; every update hides the target view unless the window is
        // stopped or skipFade is set, and makes the icon fully opaque.
        if (targetView != null && !stopped && !skipFade) {
            targetView.setAlpha(0f);
        }

        if (iconView != null) {
            iconView.setAlpha(1f);
        }
    }


    public void initScaleIconAnim(View view, Bitmap icon, FrameLayout.LayoutParams layoutParam,
                                  boolean isOverFlow, final Runnable endRun, boolean isWidget) {
        // A scale animation still running from an earlier call is cancelled before the new icon,
        // target and callback replace the old ones.
        if (scaleAnimator != null) {
            Logger.d(TAG, "initScaleIconAnim scaleAnimator cancel");
            scaleAnimator.cancel();
        }
        this.skipFade = isWidget;
        endRunnable = endRun;
        targetView = view;
        iconView.setImageBitmap(icon);
        iconView.setLayoutParams(layoutParam);
        // The icon stays hidden until the alpha animator's first update, which follows the delayed
        // start in show.
        iconView.setAlpha(0f);

        if (!isOverFlow) {
            if (scaleListener == null) {
                // This listener is created once and runs the endRun of the latest call, which is
                // kept in endRunnable.
                scaleListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Clearing listeners here stops this listener from running on later ends;
                        // the next initScaleIconAnim attaches it again.
                        scaleAnimator.removeAllListeners();
                        Logger.d(TAG, "mScaleAnimatorListener onAnimationEnd");
                        if (endRunnable != null) {
                            endRunnable.run();
                        }
                        scheduleDismiss();
                    }
                };
            }
            // The end values are stored above even when no animator exists; this early return only
            // skips attaching the listener.
            if (scaleAnimator == null) {
                return;
            }
            scaleAnimator.removeAllListeners();
            scaleAnimator.addListener(scaleListener);
        } else {
            // The overflow case uses its own lazily created listener, which does the same work as
            // scaleListener without the log line.
            if (alternateListener == null) {
                alternateListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        scaleAnimator.removeAllListeners();
                        if (endRunnable != null) {
                            endRunnable.run();
                        }
                        scheduleDismiss();
                    }
                };
            }
            if (scaleAnimator == null) {
                return;
            }
            scaleAnimator.removeAllListeners();
            scaleAnimator.addListener(alternateListener);
        }
    }

    public void show() {
        if (FenvaTecLauncher.getInstance() == null) {
            return;
        }
        FenvaTecDragLayer dragLayer = FenvaTecLauncher.getInstance().getDragLayer();
        // The launcher overlay is told about the popup before the window is shown on the drag
        // layer at the top-left origin.
        OverlayController.getInstance().notifyPopupShow(100);
        showAtLocation(dragLayer, Gravity.TOP, 0, 0);

        // Short-edge cutout mode is applied only on displays that report a cutout, after the
        // window exists, because the parameters are read from the shown popup.
        if (DeviceUtils2.hasDisplayCutout()) {
            updateWindowLp(dragLayer);
        }

        if (FenvaTecLauncher.getInstance().getHandler() != null) {
            FenvaTecLauncher.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "show animator start");
                    // Skipped if onStop ran during the 100 ms delay or an animator is missing, so
                    // the window is then left to the dismiss from onStop or to the timeout.
                    if (scaleAnimator == null || colorAnimator == null || stopped) {
                        return;
                    }
                    AnimatorSet animateSet = new AnimatorSet();
                    // With initOverflowAnim called beforehand, the launcher content scales in step
                    // with the icon and the colour change.
                    if (overflowAnimator != null) {
                        animateSet.play(scaleAnimator).with(colorAnimator).with(overflowAnimator);
                    } else {
                        animateSet.play(scaleAnimator).with(colorAnimator);
                    }
                    animateSet.start();
                    alphaAnimator.start();
                }
            }, 100);
            // Fallback at 1150 ms, which dismisses the window even if the scale end never arrives.
            FenvaTecLauncher.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "dismiss caused by animator timeout hasUnStartedDismiss:" + hasPendingDismiss());
                    // The dismiss is run only if the window is still showing when the timeout
                    // fires, whether or not one is queued. This keeps the window from being
                    // dismissed twice after it was already dismissed normally.
                    if (isShowing()) {
                        cancelPendingDismiss();
                        dismissRunnable.run();
                    }
                    // The overflow scale is restored here instead of at animation end, so the
                    // content is reset to scale 1 even when the animation did not finish.
                    if (overflowAnimator != null) {
                        resetOverflowAnim();
                    }
                    skipFade = false;
                }
            }, 1150);
        }

    }

    public void onStop() {
        // Marking stopped before dismissing keeps a pending delayed start from running the
        // animation afterwards.
        stopped = true;
        Logger.d(TAG, "onStop");
        scheduleDismiss();
    }

    public void onStart() {
        stopped = false;
    }

    public void initOverflowAnim() {
        View overFlow = getLauncherContent();
        Logger.d(TAG, "initOverFlowAnim overFlow:" + overFlow);
        if (overFlow == null) {
            return;
        }
        // The previous overflow animator is cancelled and replaced by a freshly loaded one from
        // the same resource as the icon scale, with the same interpolator.
        if (overflowAnimator != null) {
            Logger.d(TAG, "initOverFlowAnim cancel last anim");
            overflowAnimator.cancel();
        }
        overFlow.clearAnimation();
        overflowAnimator = AnimatorInflater.loadAnimator(context, R.animator.app_locate_scale_anim);
        overflowAnimator.setInterpolator(interpolator);
        overflowAnimator.setTarget(overFlow);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        // Only the low 8 bits of the argument survive, shifted into the alpha channel; for example
        // 0x80 becomes 0x80000000, half-transparent black, and 0x1FF becomes 0xFF000000 because
        // bits above 32 are dropped.
        this.color = color << 24 & 0xFF000000;
        if (contentView != null) {
            contentView.setBackgroundColor(this.color);
        }
    }
}
