package com.evmerel.launcher2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;

import log2.Logger;

/**
 * The animation above the hotseat that shows the swipe up to all apps, played a few times until the
 * user has learnt it.
 */
public class AllAppGuideLottieAnimationView extends LottieAnimationView {
    private static final String TAG = "Launcher.AllAppGuideAnimation";

    /**
     * The guide's animation in the assets.
     */
    public static final String GUIDE_ANIMATION = "all_app_guide_lottie.json";

    public AllAppGuideLottieAnimationView(Context context) {
        this(context, null);
    }

    public AllAppGuideLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllAppGuideLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Plays the guide from its start.
     */
    public void startGuideAnimation() {
        Logger.debug(TAG, "startGuideAnimation");
        // The asset is parsed only on the first play; later plays reuse the loaded composition.
        if (getComposition() == null) {
            setAnimation(GUIDE_ANIMATION);
        }
        // Rewinds first, so a call after a finished or half-played run starts again from frame
        // one.
        setProgress(0f);
        playAnimation();
    }

    /**
     * Stops the guide and puts it back on its first frame.
     */
    public void resetGuideAnim() {
        cancelAnimation();
        setProgress(0f);
    }

    /**
     * Keeps the guide clear of the navigation bar at the bottom of the screen.
     */
    public void applyBottomMargin() {
        if (!(getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // The navigation bar height is looked up by its platform resource name; an id of 0 means
        // it is absent and the margin becomes 0.
        int navigationBarId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int bottom = navigationBarId > 0 ? getResources().getDimensionPixelSize(navigationBarId) : 0;
        // setLayoutParams requests a new layout, so it is only called when the margin really
        // changes.
        if (lp.bottomMargin != bottom) {
            lp.bottomMargin = bottom;
            setLayoutParams(lp);
        }
    }

    /**
     * Stops the animation and drops every listener, so none fires after the view is gone.
     */
    public void release() {
        cancelAnimation();
        removeAllAnimatorListeners();
        removeAllUpdateListeners();
    }
}
