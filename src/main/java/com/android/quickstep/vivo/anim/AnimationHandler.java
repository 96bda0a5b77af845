/*
 * Tracks running animators per view in a static map so that all of a view's animators can be
 * cancelled at once. addAnimator records an animator and attaches a listener that takes it out
 * again when it finishes, and clearAllAnimators drops the view's entry and cancels every animator
 * recorded for it.
 */
package com.android.quickstep.vivo.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.android.launcher3.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AnimationHandler {
    private static final String TAG = "AnimationHandler";

    /**
     * Static map keyed by View. An entry is removed by clearAllAnimators or once the view's last
     * animator ends.
     */
    private static HashMap<View, ArrayList<Animator>> mViewAnimators = new HashMap<View, ArrayList<Animator>>();

    /**
     * A view's list is created with its first animator; adding the same animator twice stores it
     * twice and attaches two listeners.
     */
    public static void addAnimator(View view, Animator animator) {
        //将动画记录添加到集合中
        LogUtils.i(TAG, "addAnimator: view=" + view + " animator=" + animator);
        ArrayList<Animator> animators = mViewAnimators.get(view);
        if (animators == null) {
            animators = new ArrayList<Animator>();
            mViewAnimators.put(view, animators);
        }
        animators.add(animator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //从集合中移除动画记录
                ArrayList<Animator> animators = mViewAnimators.get(view);
                if (animators != null) {
                    animators.remove(animation);
                    // Dropping the emptied list keeps the map from holding the view once nothing
                    // is running on it.
                    if (animators.isEmpty()) {
                        mViewAnimators.remove(view);
                    }
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                //从集合中移除动画记录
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
        // The entry is removed before cancelling, so the listeners fired by cancel() find no list
        // and leave the map alone, and looping over a copy keeps the loop separate from the stored
        // list.
        mViewAnimators.remove(view);
        if(null != animators && !animators.isEmpty()) {
            ArrayList<Animator> copied = new ArrayList<Animator>(animators);
            LogUtils.i(TAG, "clearAllAnimators: animators=" + copied);
            if(copied.isEmpty()) return;
            LogUtils.i(TAG, "clearAllAnimators: animators=" + copied.size());
            for (Animator animator : copied) {
                animator.cancel();
            }
        }
    }
}
