/*
 * Runs spring animations that move a task rectangle into place (attach) or sideways to the window
 * edge (detach), and passes each frame's rectangle and the side flag to one shared update
 * listener. Each animation is held in a field that is cleared when it ends or is cancelled, and
 * isAttaching and isDetaching read those fields. startDetach takes over from a live attach by
 * starting at that attach's current rectangle. updateTargetRect changes the target only for an
 * attach in flight.
 */
package com.android.quickstep.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.RectF;

import com.android.quickstep.recents.mics.ReferenceCountedTrigger;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.views.RecentsView;

public class TaskAttachAnimation {
    private static final String TAG = "TaskAttachAnimation";

    /**
     * Sets the detach direction and is passed with every update: true slides toward x = 0, false
     * toward the window's right edge.
     */
    private boolean mLeftTasks;
    private RectFSpringAnim mAttachAnim;
    private RectFSpringAnim mDetachAnim;
    private AttachAnimationUpdateListener mUpdateListener;
    private RecentsView mRecentsView;

    public TaskAttachAnimation(RecentsView recentsView, boolean leftTasks) {
        mRecentsView = recentsView;
        mLeftTasks = leftTasks;
    }

    public void cancelAttachAnimation() {
        if (mAttachAnim != null) {
            mAttachAnim.removeAllOnUpdateListeners();
            mAttachAnim.cancel();
            mAttachAnim = null;
        }
    }

    public void cancelDetachAnimation() {
        if (mDetachAnim != null) {
            mDetachAnim.removeAllOnUpdateListeners();
            mDetachAnim.cancel();
            mDetachAnim = null;
        }
    }


    /**
     * True from startAttach until the end callback or cancelAttachAnimation clears the field;
     * unlike isDetaching it does not also check isRunning.
     */
    public boolean isAttaching() {
        return mAttachAnim != null;
    }

    public boolean isDetaching() {
        return mDetachAnim != null && mDetachAnim.isRunning();
    }

    public void setUpdateListener(AttachAnimationUpdateListener updateListener) {
        mUpdateListener = updateListener;
    }

    public void startAttach(boolean highRefreshRate, RectF onWindowRect, RectF computedTaskSize) {
        mAttachAnim = new RectFSpringAnim(onWindowRect, computedTaskSize);
        // Without a high refresh rate every spring gets 20000 rather than 3000 as its second
        // value, and minimum visible change thresholds are set; with one, only the height-clip
        // spring uses 6000.
        if (!highRefreshRate) {
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, 1.0f, 20000.0f);
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, 1.0f, 20000.0f);
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, 1.0f, 20000.0f);
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS, 1.0f, 20000.0f);
            mAttachAnim.setSpringMinimumVisibleChange(
                    10.0f,
                    10.0f,
                    10.0f,
                    0.08f,
                    1.0f,
                    0.05f);
        } else {
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, 1.0f, 3000.0f);
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, 1.0f, 3000.0f);
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, 1.0f, 3000.0f);
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS, 1.0f, 6000.0f);
        }
        mAttachAnim.addOnUpdateListener((radius, rect, scale, alpha) -> {
            if (mUpdateListener != null) {
                mUpdateListener.onUpdate(rect, mLeftTasks);
            }
        });
        mAttachAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once this is cleared, a later startDetach starts from the view's current task
                // bounds.
                mAttachAnim = null;
            }
        });
        mAttachAnim.start();
    }

    public void startDetach(ReferenceCountedTrigger postAnimTrigger) {
        RectF startRect = new RectF();
        RectF detachRect;
        // Listeners come off first so the cancelled attach stops driving mUpdateListener; its
        // current rectangle then becomes the detach start.
        if (mAttachAnim != null) {
            mAttachAnim.removeAllOnUpdateListeners();
            mAttachAnim.cancel();
            detachRect = mAttachAnim.getCurrentRect();
        } else {
            detachRect = mRecentsView.getCurrentTaskBounds();
        }
        startRect.set(detachRect);

        RectF endRect = new RectF(startRect);
        // Only x moves: with mLeftTasks and left 100, deltaX is -100, so the end rect's left edge
        // is 0; otherwise, with window width 1080 and right 900, deltaX is 180, so the right edge
        // is 1080.
        float deltaX = mLeftTasks ? -startRect.left : mRecentsView.getWindowWidth() - startRect.right;
        endRect.offset(deltaX, 0);
        mDetachAnim = new RectFSpringAnim(startRect, endRect);
        mDetachAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, 1.0f, 3000.0f);
        mDetachAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, 1.0f, 3000.0f);
        mDetachAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, 1.0f, 3000.0f);
        mDetachAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS, 1.0f, 6000.0f);
        mDetachAnim.addOnUpdateListener((radius, rect, scale, alpha) -> {
            if (mUpdateListener != null) {
                mUpdateListener.onUpdate(rect, mLeftTasks);
            }
        });
        mDetachAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is cleared before the trigger is decremented, so isDetaching already
                // reads false when the decrement runs; each startDetach decrements once.
                mDetachAnim = null;
                postAnimTrigger.decrement();
            }
        });
        mDetachAnim.start();
    }

    /**
     * Has no effect when no attach is running, including during a detach.
     */
    public void updateTargetRect(RectF targetRect) {
        if (mAttachAnim != null) {
            mAttachAnim.updateTargetRect(targetRect);
        }
    }

    public interface AttachAnimationUpdateListener {

        void onUpdate(RectF rect, boolean leftTasks);
    }

}
