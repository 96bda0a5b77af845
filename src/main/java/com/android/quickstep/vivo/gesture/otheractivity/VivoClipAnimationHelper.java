/*
 * Drives the window-surface side of a gesture animation by placing each remote-animation app leash
 * on screen. updateSource records the source window bounds, or the home bounds when there is no
 * target. applyTransform then maps those bounds onto the caller's current rectangle, cropping and
 * scaling each leash and handing the SurfaceParams to a sync applier or an immediate transaction.
 * applyAlpha and applyScale post single-property transactions to UI_BOOST_EXECUTOR, locking on the
 * leash's SurfaceControl and skipping released leashes. Scratch matrices and rects are shared
 * across calls, so a returned crop or bounds rect stays valid only until the next call.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Trace;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.utils.RemoteAnimationProvider;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.utils.TaskCornerRadius;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.doublegesture.DoubleGestureManager;
import com.android.systemui.shared.system.QuickStepContract;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat.SurfaceParams;
import com.android.systemui.shared.system.TransactionCompat;
import com.evmerel.launcher2.performance.TaskScheduler;

/**
 * a clip animation helper class to offer parameters and calculate animation
 */
public class VivoClipAnimationHelper {
    private static final String TAG = "VivoClipAnimationHelper";

    /**
     * Source window bounds in screen coordinates, set by updateSource; applyTransform divides by
     * its width and height, so it must be set before any transform.
     */
    private final RectF mSourceStackBounds = new RectF();
    private final RectF mSourceInsets = new RectF();
    private final float mWindowCornerRadius;
    private final boolean mSupportsRoundedCornersOnWindows;
    private final float mTaskCornerRadius;
    private final RectF mHomeStackBounds = new RectF();
    private Context mContext;
    /**
     * Always overwritten by the constructor: 0 for a start-app helper, otherwise 1; passed to
     * RemoteAnimationProvider.getLayer to choose each leash's layer.
     */
    private int mBoostModeTargetLayers = -1;

    /**
     * Reused for every app in the applyTransform loop; each iteration resets it with setTranslate
     * before building that app's SurfaceParams.
     */
    private final Matrix mTmpMatrix = new Matrix();
    /**
     * Filled on the calling thread in applyScale and read later on the executor thread when the
     * posted transaction runs.
     */
    private final Matrix mTmpMatrix2 = new Matrix();
    private final Matrix mTmpMatrix3 = new Matrix();
    /**
     * Returned by calculateWindowCrop and also reused as the insets rect for non-target apps, so
     * each loop iteration overwrites it.
     */
    private final Rect mTmpRect = new Rect();
    private final RectF mTmpRectF = new RectF();

    /**
     * isStartApp selects the boost layer mode; corner radii are read once from resources here.
     */
    public VivoClipAnimationHelper(Context context, boolean isStartApp) {
        mContext = context;
        Resources res = context.getResources();
        mWindowCornerRadius = QuickStepContract.getWindowCornerRadius(res);
        mSupportsRoundedCornersOnWindows = QuickStepContract.supportsRoundedCornersOnWindows(res);
        mTaskCornerRadius = TaskCornerRadius.get(context);
        mBoostModeTargetLayers = isStartApp ? 0 : 1;
    }

    /**
     * With an applier the params are scheduled in sync with rendering; without one they are
     * batched into a single transaction and applied at once.
     */
    private void applySurfaceParams(SyncRtSurfaceTransactionApplierCompat syncTransactionApplier,
            SurfaceParams... params) {
        if (syncTransactionApplier != null) {
            syncTransactionApplier.scheduleApply(params);
        } else {
            final TransactionCompat t = new TransactionCompat();
            for (SurfaceParams param : params) {
                SyncRtSurfaceTransactionApplierCompat.applyParams(t, param);
            }
            t.setEarlyWakeup();
            t.apply();
        }
    }

    /**
     * Starts from currentRect and stretches one edge so the rect is at least as elongated as the
     * source window; the result is mTmpRectF, overwritten by the next call.
     */
    private RectF calculateWindowBounds(TransformParams params, boolean isFromRecents) {
        RectF bounds = mTmpRectF;
        bounds.set(params.currentRect);
        if (VivoDisplayHelper.get(mContext).isPortarit()) {
            if (mTmpRectF.height() > mTmpRectF.width()) {
                // Portrait, tall rect: current 100x150 (ratio 1.5) against source 1080x2340 (about
                // 2.167) is flatter, so bottom becomes top + 2.167 * 100, about 216.7.
                if (mTmpRectF.height() / mTmpRectF.width() < (mSourceStackBounds.height() / mSourceStackBounds.width())) {
                    bounds.bottom = bounds.top + (mSourceStackBounds.height() / mSourceStackBounds.width()) * params.currentRect.width();
                }
            } else {
                // Portrait, wide rect: current 200x100 gives 2 > 1080/2340 (about 0.46), so the
                // bottom is pushed to top + 2.167 * 200, about 433.3.
                if (mTmpRectF.width() / mTmpRectF.height() > (mSourceStackBounds.width() / mSourceStackBounds.height())) {
                    bounds.bottom = bounds.top + (mSourceStackBounds.height() / mSourceStackBounds.width()) * params.currentRect.width();
                }
            }
        } else {
            // Outside portrait the right edge is extended instead, using the source
            // width-to-height ratio times the current height.
            if (mTmpRectF.height() > mTmpRectF.width()) {
                if (mTmpRectF.height() / mTmpRectF.width() > (mSourceStackBounds.height() / mSourceStackBounds.width())) {
                    bounds.right = bounds.left + (mSourceStackBounds.width() / mSourceStackBounds.height()) * params.currentRect.height();
                }
            } else {
                if (mTmpRectF.width() / mTmpRectF.height() < (mSourceStackBounds.width() / mSourceStackBounds.height())) {
                    bounds.right = bounds.left + (mSourceStackBounds.width() / mSourceStackBounds.height()) * params.currentRect.height();
                }
            }
        }
        return bounds;
    }

    /**
     * Builds a crop at the window origin with the same aspect ratio as currentRect, keeping the
     * full source width in portrait or full source height otherwise; e.g. source width 1080 and
     * current 100x150 give a 1080x1620 crop. The int casts truncate.
     */
    private Rect calculateWindowCrop(TransformParams params) {
        final Rect crop = mTmpRect;
        crop.top = 0;
        crop.left = 0;
        RectF currentRect = params.currentRect;
        if (VivoDisplayHelper.get(mContext).isPortarit()) {
            crop.right = (int) (crop.left + mSourceStackBounds.width());
            crop.bottom = (int) (crop.top + (currentRect.height() / currentRect.width()) * mSourceStackBounds.width());
        } else {
            crop.right = (int) (crop.left + (currentRect.width() / currentRect.height()) * mSourceStackBounds.height());
            crop.bottom = (int) (crop.top + mSourceStackBounds.height());
        }
        return crop;
    }

    private void updateHomeBounds(RectF homeStackBounds) {
        mHomeStackBounds.set(homeStackBounds);
    }

    private void updateSourceStack(RemoteAnimationTargetCompat target) {
        mSourceInsets.set(target.contentInsets);
        mSourceStackBounds.set(target.sourceContainerBounds);
        // Moves the container bounds to the target's position so the source bounds are in screen
        // space.
        mSourceStackBounds.offsetTo(target.position.x, target.position.y);
        LogUtils.i(TAG, "updateSourceStack: mSourceInsets=" + mSourceInsets
                + ", mSourceStackBounds=" + mSourceStackBounds);
    }

    /**
     * apply alpha
     */
    public void applyAlpha(RemoteAnimationTargetCompat target, float alpha) {
        // The work runs later on the executor; the lock plus the isReleased check stops a
        // transaction on a released leash, and every return path ends any trace that was begun.
        if (target == null) {
            return;
        }
        Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean traceAlpha = TaskScheduler.shouldTraceAlpha(target, alpha);
                if (traceAlpha) {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "VCApplyAlpha_" + alpha);
                }
                if (target.leash.getSurfaceControl() != null) {
                    synchronized (target.leash.getSurfaceControl()) {
                        if (target.leash.isReleased()) {
                            if (traceAlpha) {
                                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                            }
                            return;
                        }
                        final TransactionCompat t = new TransactionCompat();
                        t.setAlpha(target.leash, alpha);
                        t.show(target.leash);
                        t.setEarlyWakeup();
                        t.apply();
                    }
                }
                if (traceAlpha) {
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }
            }
        });
    }

    /**
     * Schedules a scale-and-translate matrix on the applier. The scale is applied first, then the
     * translation by cropX and cropY. The locally built transaction t is never
     * applied.
     */
    public void applyRect(RemoteAnimationTargetCompat target, float scaleW, float scaleH, float cropX,
                          float cropY, float alpha, SyncRtSurfaceTransactionApplierCompat syncTransactionApplier) {
        // There is no immediate-transaction fallback here, so a missing applier drops the frame
        // after logging.
        if (target == null || target.leash == null || syncTransactionApplier == null) {
            LogUtils.i(TAG, "applyRect: target == null: " + (target == null) + ", syncTransactionApplier == null: " + (syncTransactionApplier == null));
            return;
        }
        if (target.leash.getSurfaceControl() != null) {
            synchronized (target.leash.getSurfaceControl()) {
                if (target.leash.isReleased()) {
                    return;
                }
                final TransactionCompat t = new TransactionCompat();
                mTmpMatrix3.reset();
                mTmpMatrix3.setScale(scaleW, scaleH);
                mTmpMatrix3.postTranslate(cropX, cropY);
                int layer = RemoteAnimationProvider.getLayer(target, mBoostModeTargetLayers);
                // Crop is null and corner radius 0, so only alpha, matrix and layer change.
                syncTransactionApplier.scheduleApplyForMultiCall(new SurfaceParams(target.leash, alpha, mTmpMatrix3, null, layer, 0, 0));
            }
        }
    }

    /**
     * Pivots the scale on the target's window-bounds centre, e.g. scale 0.5 about (540, 1170)
     * halves the window around its middle; empty bounds fall back to the home bounds centre.
     */
    public void applyScale(RemoteAnimationTargetCompat target, float scale) {
        if (target == null) {
            return;
        }
        mTmpMatrix2.reset();
        Rect targetBounds = target.windowConfiguration.getBounds();
        if (targetBounds != null && !targetBounds.isEmpty()) {
            mTmpMatrix2.setScale(scale, scale, targetBounds.centerX(), targetBounds.centerY());
        } else {
            mTmpMatrix2.setScale(scale, scale, mHomeStackBounds.centerX(), mHomeStackBounds.centerY());
        }

        Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (target.leash.getSurfaceControl() != null) {
                    synchronized (target.leash.getSurfaceControl()) {
                        if (target.leash.isReleased()) {
                            return;
                        }

                        final TransactionCompat t = new TransactionCompat();
                        t.setMatrix(target.leash, mTmpMatrix2);
                        t.show(target.leash);
                        t.setEarlyWakeup();
                        t.apply();
                    }
                }
            }
        });
    }

    public void applyTransform(RemoteAnimationTargetSet targetSet, TransformParams params,
                               boolean fillWindow) {
        // Same transform with targetIsRecents false.
        applyTransform(targetSet, params, fillWindow, false);
    }

    public void applyTransform(RemoteAnimationTargetSet targetSet, TransformParams params,
                               boolean fillWindow, boolean targetIsRecents) {
        // Fraction of the source width the current rect covers, e.g. 540 / 1080 = 0.5; a
        // zero-width source makes it infinite or NaN.
        final float clipPercent = params.currentRect.width() / mSourceStackBounds.width();

        SurfaceParams[] params2 = new SurfaceParams[targetSet.unfilteredApps.length];

        for (int i = 0; i < targetSet.unfilteredApps.length; i++) {
            final RemoteAnimationTargetCompat app = targetSet.unfilteredApps[i];

            // On Q and earlier every leash starts translated to its app position; on later
            // versions it starts untranslated.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                mTmpMatrix.setTranslate(app.position.x, app.position.y);
            } else {
                mTmpMatrix.setTranslate(0, 0);
            }

            final Rect insets;
            final Rect sourceWindowBounds = app.sourceContainerBounds;
            float alpha = 1;
            int layer = RemoteAnimationProvider.getLayer(app, mBoostModeTargetLayers);
            float cornerRadius = 0;
            // Apps in the target mode get the aspect-matched crop and the caller's alpha; home
            // activities keep only the base translation.
            if (app.mode == targetSet.targetMode) {
                insets = calculateWindowCrop(params);
                if (insets.width() > sourceWindowBounds.width() || insets.height() > sourceWindowBounds.height()) {
                    // The crop is larger than the window: fall back to the whole window.
                    insets.set(sourceWindowBounds);
                    insets.offsetTo(0, 0);
                }
                alpha = params.targetAlpha;
                if (app.activityType != ACTIVITY_TYPE_HOME) {
                    // Corners are rounded only when the device supports it and the caller set a
                    // positive radius; the default -1 leaves 0.
                    if (mSupportsRoundedCornersOnWindows && (params.cornerRadius > 0)) {
                        cornerRadius = params.cornerRadius;
                    }

                    // FILL maps the source bounds exactly onto the stretched window bounds,
                    // scaling both axes.
                    mTmpMatrix.setRectToRect(mSourceStackBounds, calculateWindowBounds(params, targetIsRecents), ScaleToFit.FILL);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        // Example with position (0, 100) and clipPercent 0.5: Q and earlier shift
                        // by (0, 50); later versions shift by (0, -50).
                        mTmpMatrix.postTranslate(app.position.x * clipPercent, app.position.y * clipPercent);
                    } else {
                        mTmpMatrix.postTranslate(-app.position.x * (1 - clipPercent), -app.position.y * (1 - clipPercent));
                    }
                }
            } else {
                // Non-target apps are shown uncropped; fillWindow reapplies the position
                // translation, which on Q and earlier is already the base.
                if (fillWindow) {
                    mTmpMatrix.setTranslate(app.position.x, app.position.y);
                }
                insets = mTmpRect;
                insets.set(sourceWindowBounds);
                insets.offsetTo(0, 0);
            }

            params2[i] = new SurfaceParams(app.leash, alpha, mTmpMatrix, insets, layer, cornerRadius, params.appToRecentsAnimProgress);

            // Remote animations need the layer written explicitly with each frame.
            if (targetSet.isRemoteAnimation()) {
                params2[i].needSetLayer = true;
            }
        }
        applySurfaceParams(params.syncTransactionApplier, params2);
    }

    public RectF getSourceStackBounds() {
        DoubleGestureManager gestureManager = DoubleGestureManager.getInstance();
        // Returns a new RectF, so callers may change it without touching mSourceStackBounds.
        RectF transformBounds = gestureManager.transformBoundsForTouchRotation(mSourceStackBounds);
        return new RectF(transformBounds);
    }

    /**
     * With a null target the source falls back to the home bounds with zero insets; the home
     * bounds are recorded in both cases.
     */
    public void updateSource(RectF homeStackBounds, RemoteAnimationTargetCompat target) {
        if (target != null) {
            updateSourceStack(target);
        } else {
            LogUtils.i(TAG, "updateSource: target is null.");
            mSourceInsets.set(0, 0, 0, 0);
            mSourceStackBounds.set(homeStackBounds);
        }
        updateHomeBounds(homeStackBounds);
        LogUtils.i(TAG, "updateSource: mSourceInsets=" +mSourceInsets
                + ", mSourceStackBounds=" + mSourceStackBounds
                + ", mHomeStackBounds=" + mHomeStackBounds);
    }

    /**
     * Per-frame inputs for applyTransform, set through chaining setters; currentRect must be set
     * because its width and height are read unguarded.
     */
    public static class TransformParams {
        RectF currentRect = null;
        float targetAlpha = 0;
        SyncRtSurfaceTransactionApplierCompat syncTransactionApplier;
        /**
         * -1 means no radius; applyTransform only uses values above 0.
         */
        float cornerRadius = -1;
        float appToRecentsAnimProgress = 0.0f;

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

        public TransformParams setSyncTransactionApplier(
                SyncRtSurfaceTransactionApplierCompat syncTransactionApplier) {
            this.syncTransactionApplier = syncTransactionApplier;
            return this;
        }

        public TransformParams setTargetAlpha(float targetAlpha) {
            this.targetAlpha = targetAlpha;
            return this;
        }
    }

}
