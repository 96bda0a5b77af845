package com.evmerel.launcher2.locateapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evmerel.launcher2.LauncherApplication;

/**
 * Full-screen overlay window that draws a located item's bitmap at the item's window position and
 * plays a scale highlight on it. A run is reset, begin, (enableSpecial), show, commit; the end
 * runnable given to show runs when the highlight ends, and hide takes the overlay away.
 */
public class AppLocatePopupWindow extends PopupWindow {
    private static final long SCALE_UP_DURATION = 300L;
    private static final long SCALE_DOWN_DURATION = 300L;
    private static final float HIGHLIGHT_SCALE = 1.2f;

    public FrameLayout rootView;
    public ImageView overlayView;
    public AnimatorSet scaleAnim;
    public boolean special = false;

    public AppLocatePopupWindow() {
        // Full screen, so the margins in a layout's params act as window coordinates.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Ends a running highlight, closes the window and drops the overlay of an earlier run. */
    public void reset() {
        if (scaleAnim != null) {
            scaleAnim.cancel();
            // Nulled so that commit after reset starts nothing.
            scaleAnim = null;
        }
        if (isShowing()) {
            dismiss();
        }
        if (rootView != null) {
            // The content view is kept and reused across runs; only the previous overlay is taken
            // out.
            rootView.removeAllViews();
        }
        overlayView = null;
        // Cleared so that a later item on a normal screen is clipped again.
        special = false;
    }

    /** Makes the window's content view for a new run. */
    public void begin() {
        // The content view is created once and reused by later runs.
        if (rootView == null) {
            rootView = new FrameLayout(LauncherApplication.getInstance());
            setContentView(rootView);
        }
        rootView.removeAllViews();
    }

    /** The item sits on the special screen (-4): the overlay may cover the whole screen. */
    public void enableSpecial() {
        special = true;
    }

    /**
     * Adds the item's bitmap at layoutParams (window coordinates in the margins), shows the window
     * over anchor and prepares the highlight; endRunnable runs when the highlight ends.
     */
    public void show(View anchor, Bitmap bitmap, FrameLayout.LayoutParams layoutParams, boolean isWidget,
            final Runnable endRunnable, boolean specialScreen) {
        // Lets show work even when begin was not called.
        if (rootView == null) {
            begin();
        }
        // Once set, by enableSpecial or specialScreen, special stays on until reset.
        special = special || specialScreen;
        // With clipping off, the window may extend past the screen's edges, so the overlay can
        // cover all of it.
        setClippingEnabled(!special);
        overlayView = new ImageView(rootView.getContext());
        // Widget bitmaps stretch to fill their box; icons keep their aspect ratio.
        overlayView.setScaleType(isWidget ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
        overlayView.setImageBitmap(bitmap);
        rootView.addView(overlayView, layoutParams);
        // showAtLocation needs an anchor attached to a window; if the window is already showing,
        // the new overlay joins the existing content.
        if (anchor != null && anchor.getWindowToken() != null && !isShowing()) {
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        }

        // Set on the outer set, this curve applies to every child animation, on the way up and on
        // the way down.
        PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
        AnimatorSet up = new AnimatorSet();
        up.playTogether(ObjectAnimator.ofFloat(overlayView, View.SCALE_X, 1f, HIGHLIGHT_SCALE),
                ObjectAnimator.ofFloat(overlayView, View.SCALE_Y, 1f, HIGHLIGHT_SCALE));
        up.setDuration(SCALE_UP_DURATION);
        AnimatorSet down = new AnimatorSet();
        down.playTogether(ObjectAnimator.ofFloat(overlayView, View.SCALE_X, HIGHLIGHT_SCALE, 1f),
                ObjectAnimator.ofFloat(overlayView, View.SCALE_Y, HIGHLIGHT_SCALE, 1f));
        // A full highlight is 600 ms: 1.0 to 1.2 in 300 ms, then back in 300 ms.
        down.setDuration(SCALE_DOWN_DURATION);
        scaleAnim = new AnimatorSet();
        scaleAnim.setInterpolator(interpolator);
        scaleAnim.playSequentially(up, down);
        scaleAnim.addListener(new AnimatorListenerAdapter() {
            // cancel() also fires onAnimationEnd, so this flag keeps the end runnable from running
            // after reset or hide.
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && endRunnable != null) {
                    endRunnable.run();
                }
            }
        });
    }

    /** Starts the highlight prepared by show. */
    public void commit() {
        if (scaleAnim != null) {
            // Does nothing before show; show has to build the set first.
            scaleAnim.start();
        }
    }

    /** Takes the overlay away; a running highlight is cancelled without its end runnable. */
    public void hide() {
        if (scaleAnim != null) {
            // Only stops the highlight; the overlay views stay in place until reset or begin.
            scaleAnim.cancel();
        }
        if (isShowing()) {
            dismiss();
        }
    }
}
