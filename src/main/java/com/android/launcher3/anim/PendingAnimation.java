package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * An animation built now and played later (often driven by a gesture through
 * {@link #createPlaybackController()}); whoever plays it calls {@link #finish} once it is over,
 * and the end listeners learn whether it succeeded.
 */
public class PendingAnimation {

    private final ArrayList<Consumer<EndState>> mEndListeners = new ArrayList<>();

    private final AnimatorSet mAnim;
    private final long mDuration;

    public PendingAnimation(long duration) {
        mDuration = duration;
        mAnim = new AnimatorSet();
    }

    /**
     * Adds an animator to be played together with the others.
     */
    public void add(Animator a) {
        // Played with no before or after ordering, so every animator added starts together with
        // the set.
        mAnim.play(a);
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * Tells the end listeners that the animation is over.
     *
     * @param isSuccess whether it ran to its end
     * @param logAction how it ended, passed on to the listeners
     */
    public void finish(boolean isSuccess, int logAction) {
        // Each listener gets its own EndState because the fields are public and mutable, so one
        // listener changing them cannot affect the next.
        for (Consumer<EndState> listeners : mEndListeners) {
            listeners.accept(new EndState(isSuccess, logAction));
        }
        // Listeners run at most once. A second finish reaches nobody unless listeners were added
        // again in between.
        mEndListeners.clear();
    }

    public void addEndListener(Consumer<EndState> listener) {
        mEndListeners.add(listener);
    }

    /**
     * A controller that plays (or scrubs) the whole set over its duration.
     */
    public AnimatorPlaybackController createPlaybackController() {
        return AnimatorPlaybackController.wrap(mAnim, mDuration);
    }

    public static class EndState {
        public boolean isSuccess;
        public int logAction;

        public EndState(boolean isSuccess, int logAction) {
            this.isSuccess = isSuccess;
            this.logAction = logAction;
        }
    }
}
