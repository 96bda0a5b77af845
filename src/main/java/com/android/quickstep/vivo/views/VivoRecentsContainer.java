/*
 * Stacks three overlays over the recent-task list, a blur view, a clear-all button and an
 * empty-list message, and shows or dismisses each by a type code. show makes the container visible
 * first; each dismiss ends by checking whether all three are gone and, if so, hides the container
 * too, including after animated dismissals through their end callbacks. Blur visibility also
 * drives the launcher's navigation bar color. When dynamic blur is supported, radius animators are
 * built here and the current one is kept as the blur view's tag so a new one can cancel it. Two
 * keyed animator slots let callers swap animators, cancelling the running one.
 */
package com.android.quickstep.vivo.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.Constants;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;

public class VivoRecentsContainer extends FrameLayout {

    private static final String TAG = "VivoRecentsContainer";

    public static final int VIEW_TYPE_BLUR_VIEW = 1;
    public static final int VIEW_TYPE_CLEAR_ALL_BUTTON = 2;
    public static final int VIEW_TYPE_EMPTY_RECENTS_TEXT = 3;
    public static final int ANIM_TYPE_START_HOME = 100;

    private IVivoBlurView mBlurView;
    private VivoClearAllButton mClearAllButton;
    private TextView mEmptyRecentsText;

    /**
     * Slot per view type (see setAnimator); mRecentsAnimators below is a separate slot map keyed
     * by animation type.
     */
    private SparseArray<Animator> mAnimators = new SparseArray<>(3);
    private SparseArray<Animator> mRecentsAnimators = new SparseArray<>();

    public VivoRecentsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The flag picks the blur implementation once; the blur-animator methods return null for
        // the static one.
        mBlurView = Constants.SUPPORT_DYNAMIC_BLUR
                ? new VivoDynamicBlurView(context) : new VivoStaticBlurView(context);
        mBlurView.setVisibility(GONE);
        mBlurView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Inserted at index 0 so it draws beneath the other overlays; it starts GONE.
        addView((View) mBlurView, 0);
    }

    /**
     * Hides the container only when all three overlays are GONE; one still visible keeps it shown.
     */
    private void maybeGone() {
        if (mBlurView.getVisibility() == GONE
                && mClearAllButton.getVisibility() == GONE
                && mEmptyRecentsText.getVisibility() == GONE) {
            setVisibility(GONE);
        }
    }

    /**
     * Showing needs the launcher's window; restoring needs only the launcher. With no launcher,
     * neither branch runs.
     */
    private void setNavigationBarColor(boolean isShow) {
        Launcher launcher = Launcher.getLauncher();
        Window window = null;
        if (launcher != null) {
            window = launcher.getWindow();
        }
        LogUtils.d(TAG, "setNavigationBarColor, isShow=" + isShow + ", launcher=" + launcher
                + ", window=" + window);
        if (isShow && window != null) {
            window.addFlags(Integer.MIN_VALUE);
            LauncherWallpaperManager.getInstance().applyNavigationBarColor(window, -16777216);
        } else if (!isShow && launcher != null) {
            LauncherWallpaperManager.getInstance();
            LauncherWallpaperManager.restoreNavigationBarColor(launcher, "onResume");
        }
    }

    /**
     * The running blur animator is stored as the blur view's tag; this cancels it so two animators
     * never drive the radius at once.
     */
    public void cancelDynamicBlurAnimator() {
        Object tag = ((VivoDynamicBlurView) mBlurView).getTag();
        if (tag instanceof ValueAnimator) {
            ((ValueAnimator) tag).cancel();
        }
    }

    /**
     * Each frame sets the radius and toggles the blur view: exactly 0 dismisses it, any other
     * value shows it, so an animator ending at 0 hides the view on its last frame.
     */
    public ValueAnimator createBlurAnimator(long durationMs, float startRadius, float endRadius,
            Interpolator interpolator) {
        if (mBlurView instanceof VivoDynamicBlurView) {
            ValueAnimator animator = ValueAnimator.ofFloat(startRadius, endRadius);
            animator.setDuration(durationMs);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (Float.compare(0.0f, value) == 0) {
                        dismiss(VIEW_TYPE_BLUR_VIEW, false);
                    } else {
                        show(VIEW_TYPE_BLUR_VIEW, false);
                    }
                    ((VivoDynamicBlurView) mBlurView).setVivoBlurRadius(value);
                }
            });
            // The previous tagged animator is cancelled before the new one replaces it as the tag.
            cancelDynamicBlurAnimator();
            ((VivoDynamicBlurView) mBlurView).setTag(animator);
            return animator;
        }
        return null;
    }

    public ValueAnimator createDynamicBlurDismissingAnimator(long durationMs) {
        if (mBlurView instanceof VivoDynamicBlurView) {
            // Uses two fifths of the given time, with integer division first: 500 ms gives 200 ms,
            // 7 ms gives 2 ms.
            long duration = durationMs / 5L * 2L;
            ValueAnimator animator = createBlurAnimator(
                    duration, ((VivoDynamicBlurView) mBlurView).getVivoBlurRadius(),
                    0.0f, Interpolators.BACK_BLUR);
            cancelDynamicBlurAnimator();
            ((VivoDynamicBlurView) mBlurView).setTag(animator);
            return animator;
        }
        return null;
    }

    public ValueAnimator createDynamicBlurShowingAnimator(long durationMs) {
        if (mBlurView instanceof VivoDynamicBlurView) {
            // Animates the radius from 0 up to 0.5 over the full duration.
            float blurMaxRadius = 0.5f;
            ValueAnimator animator = createBlurAnimator(durationMs, 0.0f, blurMaxRadius,
                    new PathInterpolator(0.2f, 0.3f, 0.0f, 1.0f));
            cancelDynamicBlurAnimator();
            ((VivoDynamicBlurView) mBlurView).setTag(animator);
            return animator;
        }
        return null;
    }

    public void dismiss(int viewType, boolean animated) {
        if (viewType == VIEW_TYPE_BLUR_VIEW) {
            // Clearing the blur slot cancels any started animator registered for it before the
            // blur view is dismissed.
            setAnimator(viewType, null);
            setNavigationBarColor(false);
            mBlurView.dismiss(animated, new Runnable() {
                @Override
                public void run() {
                    maybeGone();
                }
            });
        } else if (viewType == VIEW_TYPE_CLEAR_ALL_BUTTON) {
            mClearAllButton.dismiss(animated, new Runnable() {
                @Override
                public void run() {
                    maybeGone();
                }
            });
        } else if (viewType == VIEW_TYPE_EMPTY_RECENTS_TEXT) {
            // Animated, the text fades over 200 ms and only then goes GONE and rechecks the
            // container; unanimated, it hides at once.
            if (animated) {
                mEmptyRecentsText.animate().alpha(0).setDuration(200)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                mEmptyRecentsText.setVisibility(GONE);
                                maybeGone();
                            }
                        }).start();
            } else {
                mEmptyRecentsText.setAlpha(0);
                mEmptyRecentsText.setVisibility(GONE);
            }
        }
        // This call covers immediate dismissals; animated ones recheck again from their end
        // callbacks.
        maybeGone();
    }

    public VivoDynamicBlurView getBlurView() {
        if (mBlurView instanceof VivoDynamicBlurView) {
            return (VivoDynamicBlurView) mBlurView;
        }
        return null;
    }

    /**
     * Reports false when there is no blur view.
     */
    public boolean isBlurViewHidden() {
        return mBlurView != null ? mBlurView.isHidden() : false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Replacing the animator in a slot cancels the old one if it has started; passing null just
     * empties the slot.
     */
    public void setAnimator(int viewType, Animator animator) {
        Animator old = mAnimators.get(viewType);
        LogUtils.d(TAG, "setAnimator - viewType: " + viewType
                + ", newAnimator: " + animator + ", oldAnimator: " + old);
        if (old != null && old.isStarted()) {
            old.cancel();
        }
        mAnimators.put(viewType, animator);
    }

    public void setOnClearAllButtonClickListener(View.OnClickListener listener) {
        mClearAllButton.setOnClickListener(listener);
    }

    public void setRecentsAnimator(int animType, Animator animator) {
        Animator old = mRecentsAnimators.get(animType);
        LogUtils.d(TAG, "setRecentsAnimator - animType: " + animType
                + ", newAnimator: " + animator + ", oldAnimator: " + old);
        if (old != null && old.isStarted()) {
            old.cancel();
        }
        mRecentsAnimators.put(animType, animator);
    }

    /**
     * The container is made visible first, because maybeGone may have hidden it after earlier
     * dismissals.
     */
    public void show(int viewType, boolean animated) {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        if (viewType == VIEW_TYPE_BLUR_VIEW) {
            setNavigationBarColor(true);
            mBlurView.show(animated);
        } else if (viewType == VIEW_TYPE_CLEAR_ALL_BUTTON) {
            mClearAllButton.show(animated);
        } else if (viewType == VIEW_TYPE_EMPTY_RECENTS_TEXT) {
            mEmptyRecentsText.setVisibility(VISIBLE);
            // Animated, the text restarts from alpha 0 and fades to 1 over 200 ms; otherwise it is
            // fully opaque at once.
            if (animated) {
                mEmptyRecentsText.setAlpha(0);
                mEmptyRecentsText.animate().alpha(1.0f).setDuration(200).start();
            } else {
                mEmptyRecentsText.setAlpha(1.0f);
            }
        }
    }
}
