package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.launcher3.util.LogUtils;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

/**
 * A remote animation runner that builds its animation on the given handler's thread (the main
 * thread by default) and tells the system when it is done, through {@link AnimationResult}.
 */
public abstract class LauncherAnimationRunner implements RemoteAnimationRunnerCompat {

    private static final String TAG = "LauncherAnimationRunner";

    private final Handler mHandler;
    private final boolean mStartAtFrontOfQueue;
    /**
     * Read and written only on the handler's thread, by the posted start and cancel, so it needs
     * no lock. It holds the result of the latest start.
     */
    private AnimationResult mAnimationResult;

    /**
     * @param startAtFrontOfQueue whether the animation is built ahead of the handler's other
     *                            pending work
     */
    public LauncherAnimationRunner(Handler handler, boolean startAtFrontOfQueue) {
        mHandler = handler;
        mStartAtFrontOfQueue = startAtFrontOfQueue;
    }

    public LauncherAnimationRunner(boolean startAtFrontOfQueue) {
        // With no handler given, the animation is built on the main thread.
        this(new Handler(Looper.getMainLooper()), startAtFrontOfQueue);
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onAnimationStart(int transit, RemoteAnimationTargetCompat[] appTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets,
            RemoteAnimationTargetCompat[] nonAppTargets, Runnable runnable) {
        Runnable r = () -> {
            // A newer start finishes the previous result first, so the system's callback for that
            // earlier transition still runs.
            finishExistingAnimation();
            mAnimationResult = new AnimationResult(runnable);
            onCreateAnimation(transit, appTargets, wallpaperTargets, nonAppTargets,
                    mAnimationResult);
        };
        if (mStartAtFrontOfQueue) {
            // Jumps ahead of messages already queued, so building the animation does not wait
            // behind them.
            mHandler.postAtFrontOfQueue(r);
        } else {
            mHandler.post(r);
        }
    }

    private void finishExistingAnimation() {
        if (mAnimationResult != null) {
            mAnimationResult.finish();
            mAnimationResult = null;
        }
    }

    /**
     * Called by the system when the animation was cancelled before it started.
     */
    @Override
    public void onAnimationCancelled() {
        // Posted on the same handler as a start, so it runs after a start already queued and
        // finishes that result. When there is no result, nothing happens.
        mHandler.post(this::finishExistingAnimation);
    }

    /**
     * Builds the animation; the result must be finished, or given an animation that finishes it
     * when it ends.
     */
    public abstract void onCreateAnimation(int transit,
            RemoteAnimationTargetCompat[] appTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets,
            RemoteAnimationTargetCompat[] nonAppTargets,
            AnimationResult result);

    /**
     * Holds the system's finish callback for one remote animation and the animation that
     * plays it.
     */
    public static final class AnimationResult {

        private final Runnable mFinishRunnable;

        private AnimatorSet mAnimator;
        private boolean mFinished = false;
        private boolean mInitialized = false;

        /**
         * Only the runner makes results, one per start.
         */
        private AnimationResult(Runnable finishRunnable) {
            mFinishRunnable = finishRunnable;
        }

        /**
         * Tells the system that the animation is done; later calls do nothing.
         */
        public void finish() {
            // The system's callback runs at most once, whether it is reached from the animation's
            // end, a cancel or a newer start.
            if (!mFinished) {
                mFinishRunnable.run();
                // Set after the callback runs, so if the callback throws, a later call runs it
                // again.
                mFinished = true;
            }
        }

        /**
         * Starts the animation (at once when it has no child animators) and finishes the result
         * when it ends.
         */
        public void setAnimation(AnimatorSet animation, Context context) {
            // Each result takes one animation. A second call throws, even when the first call
            // passed null.
            if (mInitialized) {
                throw new IllegalStateException("Animation already initialized");
            }
            mInitialized = true;
            mAnimator = animation;
            // Null means there is nothing to play, so the system is told at once.
            if (mAnimator == null) {
                finish();
            } else if (mFinished) {
                // The animation was cancelled before it was set: jump it to its end.
                LogUtils.d(TAG, "setAnimation, already finished, ending the animation");
                mAnimator.start();
                mAnimator.end();
            } else {
                // Added before start(), so even an animation that ends during start() finishes the
                // result.
                mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish();
                    }
                });
                mAnimator.start();
                // Let the animation start its first frame from now, not from when it was built.
                mAnimator.setCurrentPlayTime(0);
            }
        }

        @Override
        public String toString() {
            return "AnimationResult{finished=" + mFinished + ", initialized=" + mInitialized + "}";
        }
    }
}
