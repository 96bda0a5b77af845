package anim;

import android.graphics.RectF;

import com.android.quickstep.Constants;
import com.android.quickstep.utils.RectFSpringAnim;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Follows the progress of app-close window animations, so an app opened again while its close
 * animation still runs can tell how many frames that animation has left.
 */
public final class CloseAnimTracker {
    private static final CloseAnimTracker INSTANCE = new CloseAnimTracker();

    /**
     * Progress values already seen, per tracked animation; the last two give the step of a frame.
     */
    private final WeakHashMap<RectFSpringAnim, float[]> lastProgress = new WeakHashMap<>();

    private CloseAnimTracker() {
    }

    /**
     * Tracking serves the quick re-open of a closing app, so it is on only where that is
     * supported.
     */
    public static boolean isEnabled() {
        return Constants.SUPPORT_QUICK_OPEN_APP;
    }

    public static CloseAnimTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Starts following a close animation; each frame's progress is recorded.
     */
    public void track(RectFSpringAnim anim) {
        if (anim == null) {
            return;
        }
        synchronized (lastProgress) {
            // -1 marks a value not yet seen; tracking the same animation again resets its history.
            lastProgress.put(anim, new float[]{-1f, -1f});
        }
        anim.addOnUpdateListener(new RectFSpringAnim.OnUpdateListener() {
            @Override
            public void onUpdate(float progress, RectF currentRect, float currentRadius, float alpha) {
                // The lock keeps the pair consistent with what getRemainingFrames reads.
                synchronized (lastProgress) {
                    float[] seen = lastProgress.get(anim);
                    if (seen != null) {
                        // Shifts the pair: seen[0] becomes the previous frame, seen[1] the latest.
                        seen[0] = seen[1];
                        seen[1] = progress;
                    }
                }
            }
        });
    }

    /**
     * The progress values the animation is still expected to pass, one per frame, estimated from
     * the step between its last two frames. Empty when the animation is not running, not tracked
     * or has not moved yet.
     */
    public ArrayList<Float> getRemainingFrames(RectFSpringAnim anim) {
        ArrayList<Float> frames = new ArrayList<>();
        if (anim == null || !anim.isRunning()) {
            return frames;
        }
        float previous;
        float current;
        synchronized (lastProgress) {
            float[] seen = lastProgress.get(anim);
            if (seen == null) {
                return frames;
            }
            previous = seen[0];
            current = seen[1];
        }
        float step = current - previous;
        // Fewer than two frames seen, where previous is still -1, or no forward step gives an
        // empty list.
        if (previous < 0f || step <= 0f) {
            return frames;
        }
        // Example: previous 0.2 and current 0.3 give a step of 0.1 and frames 0.4 to 0.9, then 1;
        // float rounding can add or drop one value near 1.
        for (float p = current + step; p < 1f; p += step) {
            frames.add(p);
        }
        // 1 always ends the list, even when current plus one step already passes 1.
        frames.add(1f);
        return frames;
    }
}
