/*
 * Runs playback for one animator as a FrameClock callback and notifies the per-property updaters
 * it holds. startAnimation registers with the clock and tells each updater it started. Each frame
 * calls animator.update and then applyFrame, which ends the updaters and unregisters once the
 * state is idle, ended or canceled. The state field is moved by PropertyAnimator as well: to
 * paused when values are added, and to ended when all values finish.
 */
package animation;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import frame.FrameClock;
import app.animation2.PropertyUpdater;
import animutil.AnimConfig;

public class AnimationController<T> implements FrameClock.FrameCallback {
    /**
     * Stays null until the first addUpdater call, and isEmpty treats null as empty.
     */
    public List<PropertyUpdater> propertyUpdaters;
    public PropertyAnimator animator;
    public T target;
    static final int ANIMATION_IDLE = 0;
    static final int ANIMATION_CANCELED = 4;
    static final int ANIMATION_PAUSED = 1;
    static final int ANIMATION_ENDED = 3;
    static final int ANIMATION_PLAYING = 2;
    public long startTime = 0L;
    public int state = 0;

    public AnimationController(T target, PropertyAnimator animator) {
        this.target = target;
        this.animator = animator;
    }

    public boolean isInactive() {
        return this.isIdle() || this.isCanceled();
    }

    public final void applyFrame() {
        // Updaters are ended when the animator has stopped (idle, ended or canceled) or when its
        // tag check passes; updaters whose isEnded is already true are skipped.
        if (this.isActive() || this.animator.isTagMatched()) {
            if (!this.isEmpty()) {
                Iterator iterator = this.propertyUpdaters.iterator();

                while(iterator.hasNext()) {
                    PropertyUpdater controller = (PropertyUpdater)iterator.next();
                    if (!controller.isEnded()) {
                        controller.setState(ANIMATION_IDLE);
                        controller.notifyEnd();
                        if (this.animator.clearListenersOnEnd) {
                            controller.getListeners().setUpdateListener(null);
                            controller.getListeners().setEndListener(null);
                        }
                    }
                }
            }
        }

        // Only a stopped controller unregisters, so a tag match alone ends the updaters but keeps
        // doFrame coming. The state then becomes canceled, so an ended animation reads as canceled
        // afterwards.
        if (this.isActive()) {
            this.setState(ANIMATION_CANCELED);
            this.animator.onAnimationEnd();
            FrameClock.getInstance().removeCallback(this);
        }

    }

    /**
     * Unlike applyFrame, this stops unconditionally: the state becomes canceled, the animator is
     * told and the callback is removed, and then each updater not yet ended is reset to idle and
     * notified.
     */
    public void endAnimation() {
        this.setState(ANIMATION_CANCELED);
        this.animator.onAnimationEnd();
        FrameClock.getInstance().removeCallback(this);
        if (!this.isEmpty()) {
            Iterator iterator = this.propertyUpdaters.iterator();

            while(iterator.hasNext()) {
                PropertyUpdater controller = (PropertyUpdater)iterator.next();
                if (!controller.isEnded()) {
                    controller.setState(ANIMATION_IDLE);
                    controller.notifyEnd();
                    if (this.animator.clearListenersOnEnd) {
                        controller.getListeners().setUpdateListener(null);
                        controller.getListeners().setEndListener(null);
                    }
                }
            }
        }

    }

    public long getStartTime() {
        return this.startTime;
    }

    @Override
    public void doAnimationFrame(long frameTime) {
        this.doFrame(frameTime);
    }

    public boolean isEnded() {
        return this.state == ANIMATION_ENDED;
    }

    /**
     * True for ended, canceled and idle, meaning whenever the controller is neither playing nor
     * paused.
     */
    public boolean isActive() {
        return this.isEnded() || this.isCanceled() || this.isIdle();
    }

    public boolean isIdle() {
        return this.state == ANIMATION_IDLE;
    }

    public boolean isEmpty() {
        return this.propertyUpdaters == null || this.propertyUpdaters.size() <= 0;
    }

    public boolean isCanceled() {
        return this.state == ANIMATION_CANCELED;
    }

    public boolean isPlaying() {
        return this.state == ANIMATION_PLAYING;
    }

    public void markEnded() {
        this.setState(ANIMATION_ENDED);
    }

    public void reset() {
        this.setState(ANIMATION_IDLE);
    }

    public void addUpdater(PropertyUpdater updater) {
        if (this.propertyUpdaters == null) {
            this.propertyUpdaters = new ArrayList();
        }

        this.propertyUpdaters.add(updater);
    }

    public void markPaused() {
        this.setState(ANIMATION_PAUSED);
    }

    public void setState(int v) {
        // values outside 0..100 are ignored
        if (v >= 0 && v <= 100) {
            this.state = v;
        }
    }

    public void startAnimation() {
        // The three checks pass only for states other than 0, 2, 3 and 4, which in practice means
        // paused. A fresh controller is idle (0), PropertyAnimator.addPropertyValue moves it to
        // paused (1), and only then does a start take effect; calling it while playing does
        // nothing.
        if (!this.isPlaying() && !this.isInactive() && !this.isActive()) {
            AnimConfig.init();
            this.setState(ANIMATION_PLAYING);
            // The start time is shared with the animator so that getDynamicDuration measures
            // elapsed time from it.
            this.startTime = SystemClock.uptimeMillis();
            animator.startTime = startTime;
            FrameClock.getInstance().addCallback(this);
            if (!this.isEmpty()) {
                Iterator iterator = this.propertyUpdaters.iterator();

                while(iterator.hasNext()) {
                    PropertyUpdater controller = (PropertyUpdater)iterator.next();
                    controller.setState(2);
                    controller.notifyStart();
                }
            }

        }
    }

    public void cancelAnimation() {
        // endAnimation has already sent end notices and reset unfinished updaters. This loop then
        // sends a cancel notice to those whose isEnded is still false and drops their cancel
        // listener.
        this.endAnimation();
        this.setState(ANIMATION_CANCELED);
        if (!this.isEmpty()) {
            Iterator iterator = this.propertyUpdaters.iterator();

            while(iterator.hasNext()) {
                PropertyUpdater controller = (PropertyUpdater)iterator.next();
                if (!controller.isEnded()) {
                    controller.setState(ANIMATION_IDLE);
                    controller.notifyCancel();
                    controller.getListeners().setCancelListener(null);
                }
            }
        }

    }

    public void doFrame(long currentTime) {
        // The animator advances first and may mark the state ended in checkCompletion, so the
        // applyFrame in the same frame sees that and stops.
        this.animator.update(currentTime);
        this.applyFrame();
    }
}
