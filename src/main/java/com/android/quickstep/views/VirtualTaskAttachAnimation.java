/*
 * Drives the spring animations that move a virtual recents task rectangle onto and off one side of
 * the screen. startAttach springs a rect from a start position to a middle position, and
 * updateTargetRect can retarget it while it runs. startDetach springs from wherever the attach
 * currently is, or from the view's current task bounds, to the window edge on this instance's
 * side. Both animations send every frame to one shared AttachAnimationUpdateListener together with
 * the side flag. Each animation field is cleared when its animation ends or is cancelled through
 * the cancel methods.
 */
package com.android.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.RectF;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.mics.ReferenceCountedTrigger;
import com.android.quickstep.utils.RectFSpringAnim;

public class VirtualTaskAttachAnimation {
    private static final String TAG = "TaskAttachAnimation";
    /**
     * Non-null from startAttach until the attach ends or is cancelled; isAttaching tests only this
     * reference, not whether the spring is running.
     */
    private RectFSpringAnim mAttachAnim;
    /**
     * Set by startDetach and cleared on end or cancel; isDetaching also requires the animation to
     * be running.
     */
    private RectFSpringAnim mDetachAnim;
    private AttachAnimationUpdateListener mUpdateListener;
    private VirtualRecentsView mVirtualRecentsView;
    /**
     * True for the left-side group: detach slides the rect to x = 0, otherwise to the window's
     * right edge; the flag is also passed to every listener update.
     */
    private boolean mLeftTasks;

    public VirtualTaskAttachAnimation(VirtualRecentsView recentsView, boolean left) {
        mVirtualRecentsView = recentsView;
        mLeftTasks = left;
    }

    /**
     * Listeners are removed before cancel so no frame reaches the update listener after
     * cancellation; nulling the field makes isAttaching false at once.
     */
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

    public boolean isAttaching() {
        return mAttachAnim != null;
    }

    /**
     * Unlike isAttaching, an animation that is held but not running counts as not detaching.
     */
    public boolean isDetaching() {
        return mDetachAnim != null && mDetachAnim.isRunning();
    }

    public void setUpdateListener(AttachAnimationUpdateListener updateListener) {
        mUpdateListener = updateListener;
    }

    /**
     * Overwrites mAttachAnim with a new animation without cancelling a previous one here;
     * cancelAttachAnimation is the way to stop an earlier attach first.
     */
    public void startAttach(boolean animate, RectF taskBeg, RectF taskMid) {
        mAttachAnim = new RectFSpringAnim(taskBeg, taskMid);
        // With animate false all four springs use a very high stiffness (20000) so the rect
        // reaches its target almost at once, and minimum visible change thresholds are passed in
        // as well.
        if (!animate) {
            final float attachDampingRatio = 1.0F;
            final float attachStiffness = 20000.0F;
            final float sizeThreshold = 10.0F;
            final float clipThreshold = 0.08F;
            final float alphaThreshold = 0.05F;
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, attachDampingRatio, attachStiffness);
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, attachDampingRatio, attachStiffness);
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, attachDampingRatio, attachStiffness);
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS, attachDampingRatio, attachStiffness);
            mAttachAnim.setSpringMinimumVisibleChange(sizeThreshold, sizeThreshold, sizeThreshold, clipThreshold, 1.0F, alphaThreshold);
        } else {
            // Animated path: both centre springs use stiffness 3000, width 3000 and height/clip
            // progress 6000 (the values held in sizeThreshold and clipThreshold serve as stiffness
            // here), all with damping ratio 1, which does not overshoot.
            final float attachDampingRatio = 1.0F;
            final float attachStiffness = 3000.0F;
            final float sizeThreshold = 3000.0F;
            final float clipThreshold = 6000.0F;
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, attachDampingRatio, attachStiffness);
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, attachDampingRatio, attachStiffness);
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, attachDampingRatio, sizeThreshold);
            mAttachAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS, attachDampingRatio, clipThreshold);
        }
        // The listener field is read on each frame, so setUpdateListener takes effect
        // mid-animation and a null listener simply skips updates.
        mAttachAnim.addOnUpdateListener((progress, rect, progressX, progressY) -> {
            if (mUpdateListener != null) {
                mUpdateListener.onUpdate(rect, mLeftTasks);
            }
        });
        mAttachAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                LogUtils.d(TAG, "onAnimationStart - left: ");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.d(TAG, "onAnimationEnd - left: " + mLeftTasks);
                // Clearing the field makes isAttaching false and makes a later startDetach start
                // from the view's task bounds.
                mAttachAnim = null;
            }
        });
        mAttachAnim.start();
    }

    /**
     * Detach starts from the attach animation's current rect when one is held, so it continues
     * from that spot without a jump; otherwise it starts from the view's current task bounds.
     */
    public void startDetach(ReferenceCountedTrigger postAnimTrigger) {
        RectF taskBeg = new RectF();
        if (mAttachAnim != null) {
            mAttachAnim.removeAllOnUpdateListeners();
            mAttachAnim.cancel();
            taskBeg.set(mAttachAnim.getCurrentRect());
        } else {
            taskBeg.set(mVirtualRecentsView.getCurrentTaskBounds());
        }
        // Only a horizontal offset is applied, so size and vertical position are kept. Example:
        // left side with left 100, right 500 gives 0..400; right side with window width 1080 and
        // rect 500..900 shifts by 180 to 680..1080.
        RectF taskEnd = new RectF(taskBeg);
        if (mLeftTasks) {
            taskEnd.offset(-taskBeg.left, 0.0F);
        } else {
            taskEnd.offset(mVirtualRecentsView.getWindowWidth() - taskBeg.right, 0.0F);
        }
        final float detachDampingRatio = 1.0F;
        final float detachStiffness = 3000.0F;
        final float sizeThreshold = 3000.0F;
        final float clipThreshold = 6000.0F;
        mDetachAnim = new RectFSpringAnim(taskBeg, taskEnd);
        mDetachAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_X, detachDampingRatio, detachStiffness);
        mDetachAnim.setSpringParams(RectFSpringAnim.RECT_CENTER_Y, detachDampingRatio, detachStiffness);
        mDetachAnim.setSpringParams(RectFSpringAnim.RECT_WIDTH, detachDampingRatio, sizeThreshold);
        mDetachAnim.setSpringParams(RectFSpringAnim.RECT_HEIGHT_CLIP_PROGRESS, detachDampingRatio, clipThreshold);
        mDetachAnim.addOnUpdateListener((progress, rect, progressX, progressY) -> {
            if (mUpdateListener != null) {
                mUpdateListener.onUpdate(rect, mLeftTasks);
            }
        });
        mDetachAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDetachAnim = null;
                // The trigger is decremented only from this end callback, so whatever it waits for
                // runs after the detach finishes.
                postAnimTrigger.decrement();
            }
        });
        mDetachAnim.start();
    }

    /**
     * Moves the running attach animation's target; with no attach animation held the new rect is
     * dropped.
     */
    public void updateTargetRect(final RectF rectMid) {
        if (mAttachAnim != null) {
            mAttachAnim.updateTargetRect(rectMid);
        }
    }

    /**
     * Receives every frame of both animations; left is the side flag given to the constructor.
     */
    public interface AttachAnimationUpdateListener {
        void onUpdate(RectF rect, boolean left);
    }
}
