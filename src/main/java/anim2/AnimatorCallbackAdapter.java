package anim2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.evmerel.launcher2.Launcher;

import log2.Logger;

/**
 * Animator listener that delivers onFinished at most once per start, either on animation end
 * or through a main-thread timeout scaled by the animator duration scale.
 */
public abstract class AnimatorCallbackAdapter extends AnimatorListenerAdapter
        implements ValueAnimator.AnimatorUpdateListener {

    public Handler handler;
    public boolean notifyLauncher = false;
    public String callerName;
    public Animator currentAnimator;
    public boolean ended = false;
    public Runnable timeoutTask;

    public AnimatorCallbackAdapter() {
        this("caller-null");
    }

    public AnimatorCallbackAdapter(String caller) {
        currentAnimator = new ValueAnimator();
        // Ensures onFinished still fires for the latest animator if onAnimationEnd never arrives.
        timeoutTask = this::finishCurrent;
        // With the default caller name, the call stack is logged instead, so log lines show who
        // created the listener.
        if ("caller-null".equals(caller)) {
            String fullStack = Debug.getCallers(3);
            if (null != fullStack) {
                caller = fullStack;
            }
        }
        // Always bound to the main looper, so the timeout runs on the main thread whatever thread
        // constructed this.
        handler = new Handler(Looper.getMainLooper());
        callerName = caller;
    }

    public void onCallerSet(String caller) {

    }

    private void finishCurrent() {
        finish(currentAnimator);
    }

    /**
     * Duration used for the timeout when an AnimatorSet reports a negative total duration.
     *
     * @return fallback duration
     */
    public long getFallbackDuration() {
        // Used only for an AnimatorSet whose total duration is negative. With -1 and a start delay
        // of 100, the timeout base is 99 ms.
        return getDuration();
    }

    /**
     * Same as getFallbackDuration; listeners that know their set's length override this one.
     */
    public long getDuration() {
        return -1L;
    }

    public final void finish(Animator anim) {
        // End and timeout both call this; only the first delivers onFinished for each start.
        if (ended) {
            Logger.warn("LauncherAnimatorListener", " animation has end");
            return;
        }
        ended = true;
        // The end arrived first, so the pending timeout is dropped.
        handler.removeCallbacks(timeoutTask);
        onFinished(anim);
        onFinished(callerName);
        onLauncherAnimationEnd(anim);
        onEnd(anim);
        onEnded(anim);
        onAnimEnd(anim);
        onAnimationEnded(anim);
        onAnimationFinished(anim);
        onAnimationFinish(anim);
        onAnimationComplete(anim);
        onAnimatorEnd(anim);
    }

    public void onCancelled(Animator animation) {

    }

    /**
     * Called once per start, on animation end or on timeout.
     */
    public void onFinished(Animator animation) {

    }

    public void onRepeat(Animator animation) {

    }

    public void onStarted(Animator animation) {

    }

    public void onProgress(ValueAnimator animation) {

    }

    /*
     * The hooks below are the names the launcher's listeners override. Each group is called at
     * the same point as its first member: start (onStarted), finish (onFinished), progress
     * (onProgress) and cancel (onCancelled).
     */

    public void onFinished(String caller) {

    }

    public void onLauncherAnimationStart(Animator animation) {

    }

    public void onStart(Animator animation) {

    }

    public void onAnimStart(Animator animation) {

    }

    public void onAnimationStarted(Animator animation) {

    }

    public void onAnimatorStart(Animator animation) {

    }

    public void onAnimatorEnd(Animator animation) {

    }

    public void onLauncherAnimationEnd(Animator animation) {

    }

    public void onEnd(Animator animation) {

    }

    public void onEnded(Animator animation) {

    }

    public void onAnimEnd(Animator animation) {

    }

    public void onAnimationEnded(Animator animation) {

    }

    public void onAnimationFinished(Animator animation) {

    }

    public void onAnimationFinish(Animator animation) {

    }

    public void onAnimationComplete(Animator animation) {

    }

    public void onLauncherAnimationUpdate(ValueAnimator animation) {

    }

    public void onUpdate(ValueAnimator animation) {

    }

    public void onAnimUpdate(ValueAnimator animation) {

    }

    public void onAnimationUpdated(ValueAnimator animation) {

    }

    public void onValueUpdate(ValueAnimator animation) {

    }

    public void onAnimatorUpdate(ValueAnimator animation) {

    }

    public void onLauncherAnimationCancel(Animator animation) {

    }

    public void onCancel(Animator animation) {

    }

    public void onAnimCancel(Animator animation) {

    }

    public void onAnimationCanceled(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancellation does not finish the listener here; finishing waits for the end callback or
        // the timeout.
        onCancelled(animation);
        onLauncherAnimationCancel(animation);
        onCancel(animation);
        onAnimCancel(animation);
        onAnimationCanceled(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Logger.debug("LauncherAnimatorListener", "onAnimationEnd mCallerName:" + callerName);
        finish(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        onRepeat(animation);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        long duration = animation.getTotalDuration();
        Logger.debug("LauncherAnimatorListener", "onAnimationStart: duration = " + duration +
                ",old duration:" + animation.getDuration() + ",callerName:" + callerName);
        if (animation instanceof AnimatorSet) {
            if (duration < 0) {
                duration = getFallbackDuration();
            }
            duration += animation.getStartDelay();
        }
        float animScale = ValueAnimator.getDurationScale();
        if (notifyLauncher) {
            // The touch lock uses the plain duration, not the total duration, scaled by the
            // animator scale.
            Launcher.getInstance().getDragLayer().setTouchLocked(true, (int) (animation.getDuration() * animScale), "onAnimationStart");
        }
        onStarted(animation);
        onLauncherAnimationStart(animation);
        onStart(animation);
        onAnimStart(animation);
        onAnimationStarted(animation);
        onAnimatorStart(animation);
        // Reset after onStarted. From here, one finish is allowed for this start and the timeout
        // targets this animator.
        ended = false;
        currentAnimator = animation;
        // Timeout that finishes the animation if onAnimationEnd never arrives. The last frame
        // lands up to a frame or two past the scaled duration, so the margin of 50 ms, which
        // frames do not scale, lets that frame and its end come first.
        if (duration < 0 && !(animation instanceof AnimatorSet)) {
            // An indefinitely repeating animator has no end to time out on.
            return;
        }
        if (animScale == 0) {
            handler.postDelayed(timeoutTask, 15);
        } else {
            handler.postDelayed(timeoutTask, (int) (duration * animScale) + 50);
        }

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Updates that arrive after a timeout-driven finish are not passed to onProgress.
        if (ended) {
            Logger.debug("LauncherAnimatorListener", "onAnimationUpdate skip-update as animation ended"
                    + " mCallerName:" + callerName +
                    ",percent:" + animation.getAnimatedFraction());
            return;
        }
        onProgress(animation);
        onLauncherAnimationUpdate(animation);
        onUpdate(animation);
        onAnimUpdate(animation);
        onAnimationUpdated(animation);
        onValueUpdate(animation);
        onAnimatorUpdate(animation);
    }

}
