/*
 * Keeps the running animators of each View in a static map so that all animators on a view can be
 * cancelled together. addAnimator appends the animator to the view's list and attaches a listener
 * that removes it when it ends or is cancelled. clearAllAnimators drops the view's entry and then
 * cancels every animator the entry held.
 */
package com.android.quickstep.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.android.launcher3.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AnimationHandler {
    private static final String TAG = "AnimationHandler";

    /**
     * Each view maps to the animators added for it. An entry is removed when its list becomes
     * empty in onAnimationEnd, or when clearAllAnimators runs for that view.
     */
    private static HashMap<View, ArrayList<Animator>> mViewAnimators = new HashMap<>();

    public static void addAnimator(View view, Animator animator) {
        LogUtils.i(TAG, "addAnimator: view=" + view + " animator=" + animator);
        ArrayList<Animator> animators = mViewAnimators.get(view);
        if (animators == null) {
            animators = new ArrayList<>();
            mViewAnimators.put(view, animators);
        }
        animators.add(animator);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ArrayList<Animator> animators = mViewAnimators.get(view);
                if (animators != null) {
                    animators.remove(animation);
                    // Only the end callback removes an emptied list. The cancel callback removes
                    // only the animator, so an empty list can stay in the map until an end event
                    // or a clear.
                    if (animators.isEmpty()) {
                        mViewAnimators.remove(view);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ArrayList<Animator> animators = mViewAnimators.get(view);
                if (animators != null) {
                    animators.remove(animation);
                }
            }
        });
    }

    public static void clearAllAnimators(View view) {
        ArrayList<Animator> animators = mViewAnimators.get(view);
        LogUtils.i(TAG, "clearAllAnimators: view=" + view);
        // The entry is removed before any cancel, so the listeners fired by cancel find no list
        // for this view and leave the copy below untouched.
        mViewAnimators.remove(view);
        if (animators != null && !animators.isEmpty()) {
            animators = new ArrayList<>(animators);
            LogUtils.i(TAG, "clearAllAnimators: animators=" + animators);
            if (animators.isEmpty()) {
                return;
            }
            LogUtils.i(TAG, "clearAllAnimators: animators=" + animators.size());
            for (Animator animator : animators) {
                animator.cancel();
            }
        }
    }
}
