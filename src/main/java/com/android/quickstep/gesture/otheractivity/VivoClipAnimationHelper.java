/*
 * Positions, scales, crops and fades the surfaces of remote animation targets during a gesture
 * transition. updateSource records the source bounds, insets and home bounds that applyTransform,
 * calculateWindowCrop and applyScale read, and until it runs those bounds are empty.
 * applyTransform builds one set of surface params per target by mapping the source bounds onto the
 * params' current rect. It then hands them to a sync applier, or applies them in one transaction
 * when there is no applier. applyAlpha and applyScale run their transaction at once on the anim
 * looper, and otherwise post it to the UI boost executor.
 */
package com.android.quickstep.gesture.otheractivity;

import android.app.WindowConfiguration;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Trace;
import android.view.VivoAsyncAnimBoost;

import androidx.annotation.Nullable;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.utils.RemoteAnimationProvider;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.utils.TaskCornerRadius;
import com.android.systemui.animation.RemoteTransitionAdapter;
import com.android.systemui.shared.system.QuickStepContract;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.TransactionCompat;

import launcher.transition.LauncherTransitionController;

/**
 * Utility class to help setup animation params.
 */
public class VivoClipAnimationHelper {

    private final static String TAG = "VivoClipAnimationHelper";

    /**
     * Bounds of the source window, moved to the target's position, so they are in screen
     * coordinates; applyTransform maps this rect onto currentRect.
     */
    private final RectF mSourceStackBounds = new RectF();
    private final RectF mSourceInsets = new RectF();
    /**
     * Fallback pivot for applyScale when a target's window bounds are null or empty.
     */
    private final RectF mHomeStackBounds = new RectF();
    /**
     * Passed to RemoteAnimationProvider.getLayer; the constructor sets it to 0 when swipeToHome is
     * true and 1 otherwise.
     */
    private int mBoostModeTargetLayers = -1;

    /**
     * Reset for each target in applyTransform and handed to that target's SurfaceParams.
     */
    private final Matrix mTmpMatrix = new Matrix();
    /**
     * Filled by applyScale and read by its runnable when that runs, which may be after applyScale
     * returns.
     */
    private final Matrix mTmpMatrix2 = new Matrix();
    private final Matrix mTmpMatrix3 = new Matrix();
    /**
     * Shared by calculateWindowCrop and applyTransform as the crop rect, so its value changes with
     * each target.
     */
    private final Rect mTmpRect = new Rect();
    private final RectF mTmpRectF = new RectF();
    private Context mContext;

    private final float mWindowCornerRadius;
    private final float mTaskCornerRadius;
    private final boolean mSupportsRoundedCornersOnWindows;

    public VivoClipAnimationHelper(Context context, boolean swipeToHome) {
        mContext = context;
        mWindowCornerRadius = QuickStepContract.getWindowCornerRadius(context.getResources());
        mSupportsRoundedCornersOnWindows = QuickStepContract.supportsRoundedCornersOnWindows(context.getResources());
        mTaskCornerRadius = TaskCornerRadius.get(context, 1);
        mBoostModeTargetLayers = swipeToHome ? 0 : 1;
    }

    /**
     * With an applier the params are scheduled on it; without one they are all applied together in
     * a new transaction marked for early wakeup.
     */
    private void applySurfaceParams(@Nullable SyncRtSurfaceTransactionApplierCompat applier,
            SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] params) {
        if (applier != null) {
            applier.scheduleApply(params);
        } else {
            TransactionCompat t = new TransactionCompat();
            for (SyncRtSurfaceTransactionApplierCompat.SurfaceParams param : params) {
                SyncRtSurfaceTransactionApplierCompat.applyParams(t, param);
            }
            t.setEarlyWakeup();
            t.apply();
        }
    }

    /**
     * @return the surface crop to apply to the target app surface
     */
    private Rect calculateWindowCrop(TransformParams mTransformParams, boolean updateCurrent) {
        Rect mSourceWindowClipRect = mTmpRect;
        RectF insets = mTransformParams.insets;
        // Insets given: the crop is the source bounds shrunk by them, e.g. bounds 0,0,1080,2340
        // with a top inset of 80 give a crop of 0,80,1080,2340.
        if (insets != null) {
            mSourceWindowClipRect.left = (int) (mSourceStackBounds.left + insets.left);
            mSourceWindowClipRect.top = (int) (mSourceStackBounds.top + insets.top);
            mSourceWindowClipRect.right = (int) (mSourceStackBounds.right - insets.right);
            mSourceWindowClipRect.bottom = (int) (mSourceStackBounds.bottom - insets.bottom);
        } else if (updateCurrent) {
            // The crop is the full source size placed at the origin, and currentRect is also
            // rewritten below.
            mSourceWindowClipRect.top = 0;
            mSourceWindowClipRect.left = 0;
            mSourceWindowClipRect.right = (int) (0 + mSourceStackBounds.width());
            mSourceWindowClipRect.bottom = (int) (mSourceWindowClipRect.top + mSourceStackBounds.height());
            final RectF rect = mTransformParams.currentRect;
            // 垂直向上和水平翻转
            if (VivoDisplayHelper.get(mContext).isPortarit()) {
                // Keeps the top and width and sets the height so currentRect has the source's
                // aspect ratio: a 1080x2340 source and a rect width of 540 give a height of
                // 2340/1080*540 = 1170. This writes into the caller's currentRect.
                rect.bottom = rect.top + mSourceStackBounds.height()/mSourceStackBounds.width() * rect.width();
            } else {
                // Landscape: keeps the left and height and sets the width from the source's
                // width-to-height ratio instead.
                rect.right = rect.left + mSourceStackBounds.width()/mSourceStackBounds.height() * rect.height();
            }
        } else {
            // Without insets or updateCurrent the crop is the source bounds where they lie, with
            // each edge cast to int, which drops fractions.
            mSourceWindowClipRect.left = (int) mSourceStackBounds.left;
            mSourceWindowClipRect.top = (int) mSourceStackBounds.top;
            mSourceWindowClipRect.right = (int) mSourceStackBounds.right;
            mSourceWindowClipRect.bottom = (int) mSourceStackBounds.bottom;
        }

        return mSourceWindowClipRect;
    }

    private void updateHomeBounds(RectF RectF) {
        mHomeStackBounds.set(RectF);
    }

    private void updateSourceStack(RemoteAnimationTargetCompat target) {
        // Takes the target's container size but moves it to the target's position, so the bounds
        // keep their size and sit in screen coordinates.
        mSourceInsets.set(target.contentInsets);
        mSourceStackBounds.set(target.sourceContainerBounds);
        mSourceStackBounds.offsetTo(target.position.x, target.position.y);
        LogUtils.i(TAG, "updateSourceStack: mSourceInsets=" + mSourceInsets
                + ", mSourceStackBounds=" + mSourceStackBounds);
    }

    public void applyAlpha(RemoteAnimationTargetCompat target, float alpha) {
        // Null target: nothing is applied.
        if (target == null) {
            return;
        }

        Runnable applyAlphaAction = () -> {
            // Only alphas that isFadeTarget picks out are traced, with the alpha in the section
            // name.
            boolean trace = LauncherTransitionController.isFadeTarget(target, alpha);
            if (trace) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "VCApplyAlpha_" + alpha);
            }

            // The release check and the apply both happen while the transition lock and the
            // surface control lock are held, in that order; a leash with no surface control is
            // skipped.
            if (target.leash.getSurfaceControl() != null) {
                synchronized (RemoteTransitionAdapter.getLock()) {
                    synchronized (target.leash.getSurfaceControl()) {
                        if (!target.leash.isReleased()) {
                            TransactionCompat t = new TransactionCompat();
                            t.setAlpha(target.leash, alpha);
                            t.show(target.leash);
                            t.setEarlyWakeup();
                            t.apply();
                        }
                    }
                }
            }

            if (trace) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        };

        // Runs inline on the anim looper, else posts to UI_BOOST_EXECUTOR, so the call may return
        // before the alpha is applied.
        if (Looper.myLooper() == VivoAsyncAnimBoost.getInstance().getAnimLooper()) {
            applyAlphaAction.run();
        } else {
            Executors.UI_BOOST_EXECUTOR.execute(applyAlphaAction);
        }
    }

    /**
     * Builds a scale-then-translate matrix and queues it with the alpha on the given applier,
     * passing a null crop and zeros for the last two values.
     */
    public void applyRect(RemoteAnimationTargetCompat target, float sx, float sy, float dx, float dy,
    float alpha, SyncRtSurfaceTransactionApplierCompat syncTransactionApplier) {
        // A null target, leash or applier is logged and nothing is applied.
        if (target == null || target.leash == null || syncTransactionApplier == null) {
            LogUtils.i(TAG, "applyRect: target == null: " + (target == null)
                    + ", syncTransactionApplier == null: " + (syncTransactionApplier == null));
            return;
        }
        if (target.leash.getSurfaceControl() != null) {
            synchronized (target.leash.getSurfaceControl()) {
                if (target.leash.isReleased()) {
                    return;
                }

                TransactionCompat t = new TransactionCompat();
                mTmpMatrix3.reset();
                mTmpMatrix3.setScale(sx, sy);
                // postTranslate keeps the scale set on the line above, so the matrix passed on
                // holds the scale followed by the translation.
                mTmpMatrix3.postTranslate(dx, dy);
                // Layer chosen from the target and the swipe direction set in the constructor.
                int layer = RemoteAnimationProvider.getLayer(target, mBoostModeTargetLayers);
                syncTransactionApplier.scheduleApplyForMultiCall(new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(target.leash,
                        alpha, mTmpMatrix3, null, layer, 0, 0));
            }
        }
    }

    /**
     * Scales the leash about the centre of the window bounds, e.g. bounds 0,0,1080,2340 and scale
     * 0.9 pivot on 540,1170, moving the corner at 0,0 to 54,117.
     */
    public void applyScale(RemoteAnimationTargetCompat target, float scale) {
        if (target == null) {
            return;
        }
        mTmpMatrix2.reset();
        final Rect clipRect = target.windowConfiguration.getBounds();

        // Null or empty window bounds fall back to the home bounds' centre as the pivot.
        if (clipRect != null && !clipRect.isEmpty()) {
            mTmpMatrix2.setScale(scale, scale, clipRect.centerX(), clipRect.centerY());
        } else {
            mTmpMatrix2.setScale(scale, scale, mHomeStackBounds.centerX(), mHomeStackBounds.centerY());
        }
        // Uses the same locking and the same looper or executor dispatch as applyAlpha.
        Runnable applyScaleAction = () -> {
            if (target.leash.getSurfaceControl() != null) {
                synchronized (RemoteTransitionAdapter.getLock()) {
                    synchronized (target.leash.getSurfaceControl()) {
                        if (!target.leash.isReleased()) {
                            TransactionCompat t = new TransactionCompat();
                            t.setMatrix(target.leash, mTmpMatrix2);
                            t.show(target.leash);
                            t.setEarlyWakeup();
                            t.apply();
                        }
                    }
                }
            }
        };

        if (Looper.myLooper() == VivoAsyncAnimBoost.getInstance().getAnimLooper()) {
            applyScaleAction.run();
        } else {
            Executors.UI_BOOST_EXECUTOR.execute(applyScaleAction);
        }
    }

    /**
     * Updates the params applied to {@param target} using the given {@param transformParams}
     */
    public void applyTransform(RemoteAnimationTargetSet targetSet, TransformParams transformParams,
                               boolean fadeWindowToLayer) {
        // Same as the four-argument form with useBWh false, so calculateWindowCrop never takes its
        // currentRect path from here.
        applyTransform(targetSet, transformParams, fadeWindowToLayer, false);
    }

    public void applyTransform(RemoteAnimationTargetSet targetSet, TransformParams transformParams,
                               boolean fadeWindowToLayer, boolean useBWh) {
        // The current rect's width as a fraction of the source width: 1 at full size, 0.5 at half
        // size.
        float progress = transformParams.currentRect.width() / mSourceStackBounds.width();
        SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] params
                = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[targetSet.unfilteredApps.length];
        for (int i = 0; i < targetSet.unfilteredApps.length; i++) {
            final RemoteAnimationTargetCompat target = targetSet.unfilteredApps[i];
            float cornerRadius;
            float alpha;
            Rect crop;
            // Reset to identity for each target so one target's matrix doesn't carry over to the
            // next.
            mTmpMatrix.setTranslate(0, 0);

            int layer = RemoteAnimationProvider.getLayer(target, mBoostModeTargetLayers);
            // Targets in the set's target mode get the animated crop, alpha and transform; the
            // others keep their full bounds as the crop, full alpha and no corners.
            if (target.mode == targetSet.targetMode) {
                crop = calculateWindowCrop(transformParams, useBWh);
                // If the crop is wider or taller than the target's own bounds, the target's full
                // bounds at the origin are used instead.
                if (crop.width() > target.sourceContainerBounds.width() || crop.height() > target.sourceContainerBounds.height()) {
                    crop = mTmpRect;
                    crop.set(target.sourceContainerBounds);
                    crop.offsetTo(0, 0);
                }
                alpha = transformParams.targetAlpha;
                if (target.activityType != WindowConfiguration.ACTIVITY_TYPE_HOME) {
                    // Maps the source bounds onto currentRect, then shifts back by the target
                    // position times (1 - progress): a position x of 100 at progress 0.5 moves 50
                    // left, and at progress 1 there is no shift.
                    mTmpMatrix.setRectToRect(mSourceStackBounds, transformParams.currentRect, Matrix.ScaleToFit.FILL);
                    mTmpMatrix.postTranslate(-target.position.x * (1 - progress), -target.position.y * (1 - progress));
                    // Rounded only when windows support rounded corners and the params' radius is
                    // positive; the default of -1 gives 0.
                    cornerRadius = mSupportsRoundedCornersOnWindows
                            ? transformParams.cornerRadius > 0
                            ? transformParams.cornerRadius
                            : 0
                            : 0;
                } else {
                    // Home targets keep the identity matrix and square corners.
                    cornerRadius = 0;
                }
            } else {
                if (fadeWindowToLayer) {
                    // Non-target-mode windows are moved to their position only when
                    // fadeWindowToLayer is set; otherwise they stay at identity.
                    mTmpMatrix.setTranslate(target.position.x, target.position.y);
                }
                crop = mTmpRect;
                crop.set(target.sourceContainerBounds);
                crop.offsetTo(0, 0);
                alpha = 1f;
                cornerRadius = 0;
            }
            params[i] = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams(
                    target.leash, alpha, mTmpMatrix, crop, layer, cornerRadius
                    , transformParams.appToRecentsAnimProgress);
            // Params for a remote animation set are also marked to set their layer.
            if (targetSet.isRemoteAnimation()) params[i].needSetLayer = true;
        }

        applySurfaceParams(transformParams.syncTransactionApplier, params);
    }

    public RectF getRawSourceStackBounds() {
        return new RectF(mSourceStackBounds);
    }

    /**
     * Copy of the source bounds after DoubleGestureManager's touch-rotation transform;
     * getRawSourceStackBounds returns them untransformed.
     */
    public RectF getSourceStackBounds() {
        return new RectF(DoubleGestureManager.getInstance().transformBoundsForTouchRotation(mSourceStackBounds));
    }

    /**
     * With a target the source bounds and insets come from it; without one the given rect is the
     * source and the insets are zero. In both cases the given rect becomes the home bounds.
     */
    public void updateSource(RectF RectF, RemoteAnimationTargetCompat target) {
        if (target != null) {
            updateSourceStack(target);
        } else {
            LogUtils.i(TAG, "updateSource: target is null.");
            mSourceInsets.set(0, 0, 0, 0);
            mSourceStackBounds.set(RectF);
        }
        updateHomeBounds(RectF);
        LogUtils.i(TAG, "updateSource: mSourceInsets=" + mSourceInsets
                + ", mSourceStackBounds=" + mSourceStackBounds
                + ", mHomeStackBounds=" + mHomeStackBounds);
    }

    /**
     * Various parameters used to update the target surfaces.
     */
    public static class TransformParams {
        /**
         * Rect the source bounds are mapped onto; applyTransform reads it without a null check, so
         * it must be set first, and calculateWindowCrop may resize it.
         */
        RectF currentRect = null;
        /**
         * When non-null, calculateWindowCrop shrinks the source bounds by these.
         */
        RectF insets = null;
        RectF realInsets;
        float targetAlpha = 0f;
        SyncRtSurfaceTransactionApplierCompat syncTransactionApplier;
        /**
         * Zero or negative values give square corners in applyTransform.
         */
        float cornerRadius = -1;

        /**
         * Passed as the last value of each SurfaceParams built by applyTransform.
         */
        float appToRecentsAnimProgress = 0f;

        public SyncRtSurfaceTransactionApplierCompat getSyncTransactionApplier() {
            return syncTransactionApplier;
        }

        public TransformParams setAppToRecentsAnimProgress(float appToRecentsAnimProgress) {
            this.appToRecentsAnimProgress = appToRecentsAnimProgress;
            return this;
        }

        public TransformParams setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public TransformParams setCurrentRect(RectF currentRect) {
            this.currentRect = currentRect;
            return this;
        }

        public TransformParams setInsets(RectF insets) {
            this.insets = insets;
            return this;
        }

        public TransformParams setRealInsets(RectF realInsets) {
            this.realInsets = realInsets;
            return this;
        }

        public TransformParams setSyncTransactionApplier(SyncRtSurfaceTransactionApplierCompat builder) {
            this.syncTransactionApplier = builder;
            return this;
        }

        public TransformParams setTargetAlpha(float alpha) {
            this.targetAlpha = alpha;
            return this;
        }
    }

}
