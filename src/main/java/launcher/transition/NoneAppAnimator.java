/*
 * Builds short alpha-only animators for remote app windows. The opening animator fades
 * non-launcher targets from 0 to 1, then finishes the recents animation through the given
 * controller. The closing animator fades mode 1 targets from 1 to 0 while holding the others at
 * full alpha, then unpauses the transition controller and handles a pending tips intent. Both
 * scale their 150 ms duration by LauncherTransitionController.getDisplayScale, reuse one
 * TransactionCompat per animator and prepare targets once, on the first frame that runs. The
 * constructor builds the interpolators from the curve arrays, so a changed curve only takes effect
 * after another initInterpolators call.
 */
package launcher.transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Trace;
import android.view.IRecentsAnimationController;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.android.quickstep.VivoRecentsManager;
import com.android.quickstep.utils.LauncherMultiValueUpdateListener;
import com.android.quickstep.utils.MultiValueUpdateListener;
import com.android.quickstep.utils.RemoteAnimationProvider;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.TransactionCompat;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;

import log2.Logger;

import app.util3.DraverioHelper;

import anim2.AnimatorCallbackAdapter;

public class NoneAppAnimator {

    private static final String TAG = "NoneAppTransitionAnimation";

    public PathInterpolator openInterpolator;
    public PathInterpolator closeInterpolator;

    /**
     * Cubic Bézier control points x1, y1, x2, y2, which initInterpolators passes to
     * PathInterpolator.
     */
    public float[] openCurve = new float[]{0.33f, 0, 0.67f, 1.f};
    /**
     * Milliseconds before the display scale is applied.
     */
    public int openDuration = 150;
    public float[] closeCurve = new float[]{0.28f, 0.9f, 0.25f, 1.f};
    public int closeDuration = 150;

    public NoneAppAnimator() {
        initInterpolators(false);
    }

    @SuppressLint("NewApi")
    public ValueAnimator getOpeningWindowAnimator(ImageView backgroundImage, View backgroundView, RemoteAnimationTargetCompat[] targets,
                                                  Rect dragedLayerBounds, IRecentsAnimationController controller) {
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0f, 1f);
        alphaAnim.setDuration((int) (openDuration * LauncherTransitionController.getDisplayScale()));
        alphaAnim.setInterpolator(openInterpolator);
        alphaAnim.addUpdateListener(new MultiValueUpdateListener() {
            FloatProp alphaProp = new FloatProp(0, 1f, 0,
                    getOpenDuration(NoneAppAnimator.this) * LauncherTransitionController.getDisplayScale(), openInterpolator);
            TransactionCompat transaction = new TransactionCompat();
            // Makes prepareTargetsForFirstFrame run once per animator; frames skipped for a
            // missing launcher do not use it up, so preparation waits for the first frame that
            // gets past the null check.
            boolean firstFrame = true;

            @SuppressLint("NewApi")
            @Override
            public void onUpdate(float percent, ValueAnimator animation) {
                // Without a launcher or drag layer, the whole frame is skipped and target alpha
                // stays unchanged.
                if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null) {
                    Logger.debug(TAG, "getOpeningWindowAnimators draglayer null");
                    return;
                }
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "none open window" + " percent:" + percent + ", alpha:" + alphaProp.value);

                // The preparation mode is derived from the targets, while the closing path always
                // passes 1.
                int mode = LauncherTransitionController.getNonLauncherTargetMode(targets);
                if (firstFrame){
                    RemoteAnimationProvider.prepareTargetsForFirstFrame(targets,transaction,mode);
                    firstFrame = false;
                }
                for (RemoteAnimationTargetCompat app : targets) {
                    // Launcher targets keep their alpha; only app windows fade in.
                    if (!LauncherTransitionController.isLauncherTarget(app)) {
                        transaction.setAlpha(app.leash, alphaProp.value);
                    }
                }
                // The reused transaction is applied every frame, so each alpha change reaches the
                // surfaces on that frame.
                transaction.setEarlyWakeup();
                transaction.apply();
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        });
        alphaAnim.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationFinished(Animator animation) {
                super.onAnimationFinished(animation);
                // Without a recents controller, nothing is finished here.
                if (controller != null) {
                    Logger.debug(TAG, "open app none anim finish");
                    VivoRecentsManager.INSTANCE.get(LauncherApplication.getInstance()).finish(false, false, controller);
                }
            }
        });
        return alphaAnim;
    }

    @SuppressLint("NewApi")
    public Animator getClosingWindowAnimator(ImageView backgroundImage,
                                             RemoteAnimationTargetCompat[] targets, Rect dragLayerBound) {
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0f, 1f);
        alphaAnim.setDuration((int) (closeDuration * LauncherTransitionController.getDisplayScale()));
        alphaAnim.setInterpolator(closeInterpolator);
        alphaAnim.addUpdateListener(new LauncherMultiValueUpdateListener() {
            FloatProp alphaProp = new FloatProp(1, 0, 0,
                    getCloseDuration(NoneAppAnimator.this) * LauncherTransitionController.getDisplayScale(), closeInterpolator);
            TransactionCompat transaction = new TransactionCompat();
            boolean firstFrame = true;

            @SuppressLint("NewApi")
            @Override
            public void onUpdate(float percent, ValueAnimator animation) {
                if (Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null) {
                    Logger.warn(TAG, "getClosingWindowAnimators draglayer null");
                    return;
                }

                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "none close window" + " percent:" + percent + ", alpha:" + alphaProp.value);
                if (firstFrame){
                    RemoteAnimationProvider.prepareTargetsForFirstFrame(targets,transaction,1);
                    firstFrame = false;
                }
                for (RemoteAnimationTargetCompat app : targets) {
                    // Only mode 1 targets fade out; any other mode is set back to full alpha on
                    // every frame and logged.
                    if (app.mode == 1) {
                        transaction.setAlpha(app.leash, alphaProp.value);
                    } else {
                        Logger.debug(TAG, " close app none anim setAlpha 1.0f  app.mode = " + app.mode);
                        transaction.setAlpha(app.leash, 1f);
                    }
                }
                transaction.setEarlyWakeup();
                transaction.apply();
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        });

        alphaAnim.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationFinished(Animator animation) {
                super.onAnimationFinished(animation);
                // Resumes the transition controller once the close fade ends, then delivers the
                // pending tips intent only if the launcher, its launch helper and the intent all
                // exist.
                LauncherTransitionController.getInstance().setPaused(false);
                Launcher launcherActivity= Launcher.getInstance();
                if (launcherActivity!=null&&launcherActivity.getLaunchHelper()!=null&&launcherActivity.getPendingIntent()!=null) {
                    launcherActivity.getLaunchHelper().handleTipsIntent(launcherActivity.getPendingIntent(), launcherActivity.getCustomLayoutContainer2());
                }
                // If DraverioHelper reports it has started, reportBackToMirafen is called with
                // false.
                if (DraverioHelper.isStarted()) {
                    DraverioHelper.reportBackToMirafen(false);
                }
            }
        });

        return alphaAnim;
    }

    /**
     * Rebuilds both interpolators from the current curve arrays; animators created earlier keep
     * the instances they already hold.
     */
    @SuppressLint({"NewApi", "DuplicateCheck"})
    public void initInterpolators(boolean refreshControlPointValues) {
        openInterpolator = new PathInterpolator(openCurve[0], openCurve[1], openCurve[2], openCurve[3]);
        closeInterpolator = new PathInterpolator(closeCurve[0], closeCurve[1],
                closeCurve[2], closeCurve[3]);
    }

    public static int getOpenDuration(NoneAppAnimator noneAppAnimator) {
        return noneAppAnimator.openDuration;
    }

    public static int getCloseDuration(NoneAppAnimator noneAppAnimator) {
        return noneAppAnimator.closeDuration;
    }

}
