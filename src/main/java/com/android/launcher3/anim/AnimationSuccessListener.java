package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener that tells apart an animation that ran to its end from one that was cancelled:
 * {@link #onAnimationSuccess} is called only for the first.
 */
public class AnimationSuccessListener extends AnimatorListenerAdapter {

    /**
     * Never reset here. A listener reused after a cancel skips its next success unless
     * onAnimationStart clears the flag, as the playback controller's dispatcher does.
     */
    protected boolean mCancelled = false;

    @Override
    public void onAnimationCancel(Animator animation) {
        mCancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A cancelled animator still reports its end after the cancel, so the flag is checked at
        // the end.
        if (!mCancelled) {
            onAnimationSuccess(animation);
        }
    }

    /**
     * Called when the animation ran to its end without being cancelled. Subclasses override it;
     * the base does nothing, so that overrides may call super.
     */
    public void onAnimationSuccess(Animator animator) {
    }
}
