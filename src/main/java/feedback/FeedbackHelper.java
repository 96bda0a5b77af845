package feedback;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.evmerel.launcher2.LauncherApplication;

/**
 * Haptic feedback of the home screen: a long press on an empty spot and the start of a drag each
 * give one short click.
 */
public class FeedbackHelper {
    private static final FeedbackHelper INSTANCE = new FeedbackHelper();

    /**
     * Looked up on the first feedback and cached until release.
     */
    private Vibrator vibrator;

    public static FeedbackHelper getInstance() {
        return INSTANCE;
    }

    public void onLongPress() {
        // A long press uses the heavier predefined click; a drag start uses the plain one.
        vibrate(VibrationEffect.EFFECT_HEAVY_CLICK);
    }

    public void performDragFeedback() {
        vibrate(VibrationEffect.EFFECT_CLICK);
    }

    /**
     * Stops a running vibration and drops the vibrator; the next feedback looks it up again.
     */
    public void release() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    private void vibrate(int effect) {
        Vibrator v = getVibrator();
        // With no vibrator service, no application instance yet, or no vibration hardware, the
        // feedback is skipped without error.
        if (v == null || !v.hasVibrator()) {
            return;
        }
        v.vibrate(VibrationEffect.createPredefined(effect));
    }

    private Vibrator getVibrator() {
        if (vibrator == null) {
            Context context = LauncherApplication.getInstance();
            // While the application instance is unset the field stays null, so the lookup is tried
            // again on the next call.
            if (context != null) {
                vibrator = context.getSystemService(Vibrator.class);
            }
        }
        return vibrator;
    }
}
