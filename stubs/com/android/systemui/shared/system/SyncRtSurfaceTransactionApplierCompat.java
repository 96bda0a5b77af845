/*
 * Stand-in for com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat from the
 * platform's recents library (served by no registry). It applies surface changes (alpha, matrix,
 * crop, layer, corner radius) either in step with the next frame that the target view's window
 * draws, merged into that frame's transaction through ViewRootImpl, or at once.
 */
package com.android.systemui.shared.system;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewRootImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SyncRtSurfaceTransactionApplierCompat {

    private final SurfaceControl mBarrierSurfaceControl;
    private final ViewRootImpl mTargetViewRootImpl;
    private final View mTargetView;
    private final Handler mApplyHandler = new Handler(Looper.getMainLooper());

    private int mSequenceNumber = 0;
    private int mPendingSequenceNumber = 0;
    private final ArrayList<Runnable> mAfterApplyCallbacks = new ArrayList<>();

    /** Params gathered by {@link #scheduleApplyForMultiCall} until the next frame applies them. */
    private final LinkedHashMap<SurfaceControl, SurfaceParams> mMultiCallParams =
            new LinkedHashMap<>();
    private boolean mMultiCallScheduled;

    /**
     * @param targetView the view whose window's frames the changes are synced with; null
     *                   applies every change at once
     */
    public SyncRtSurfaceTransactionApplierCompat(View targetView) {
        mTargetView = targetView;
        mTargetViewRootImpl = targetView != null ? targetView.getViewRootImpl() : null;
        mBarrierSurfaceControl = mTargetViewRootImpl != null
                ? mTargetViewRootImpl.getSurfaceControl() : null;
    }

    /**
     * The surface of the target view's window, or null without one.
     */
    public SurfaceControl getSurfaceControl() {
        return mBarrierSurfaceControl;
    }

    /**
     * Applies the params in the same frame as the target view's next draw.
     */
    public void scheduleApply(final SurfaceParams... params) {
        // Unlike the library, which drops the params when the target view has no view root, this
        // stub applies them at once. Any after-apply callbacks waiting on them still run.
        if (mTargetViewRootImpl == null || mTargetView == null
                || !mTargetView.isAttachedToWindow()) {
            applyNow(params);
            return;
        }
        mPendingSequenceNumber++;
        final int toApplySeqNo = mPendingSequenceNumber;
        mTargetViewRootImpl.registerRtFrameCallback(frame -> {
            if (mBarrierSurfaceControl == null || !mBarrierSurfaceControl.isValid()) {
                mApplyHandler.post(() -> onApplied(toApplySeqNo));
                return;
            }
            SurfaceControl.Transaction t = new SurfaceControl.Transaction();
            float[] tmp = new float[9];
            for (int i = params.length - 1; i >= 0; i--) {
                applyParams(t, params[i], tmp);
            }
            mTargetViewRootImpl.mergeWithNextTransaction(t, frame);
            mApplyHandler.post(() -> onApplied(toApplySeqNo));
        });
        // Make sure a frame is drawn, so the callback runs.
        mTargetView.invalidate();
    }

    /**
     * Applies the params of the launch icon's windows in step with the launcher's next frame,
     * so the icon and the window it covers change together.
     */
    public void scheduleApplyForIconWindow(final SurfaceParams... params) {
        scheduleApply(params);
    }

    /**
     * Applies the params at once, in a transaction of their own.
     */
    public void scheduleApplyNotSyncWithLauncher(final SurfaceParams... params) {
        applyNow(params);
    }

    /**
     * Gathers params from several calls within one frame (the last params of a surface win) and
     * applies them together with the next frame.
     */
    public void scheduleApplyForMultiCall(final SurfaceParams... params) {
        for (SurfaceParams p : params) {
            mMultiCallParams.put(p.surface.mSurfaceControl, p);
        }
        if (mMultiCallScheduled) {
            return;
        }
        mMultiCallScheduled = true;
        mApplyHandler.post(() -> {
            mMultiCallScheduled = false;
            SurfaceParams[] all = mMultiCallParams.values().toArray(new SurfaceParams[0]);
            mMultiCallParams.clear();
            scheduleApply(all);
        });
    }

    private void applyNow(SurfaceParams... params) {
        mPendingSequenceNumber++;
        SurfaceControl.Transaction t = new SurfaceControl.Transaction();
        float[] tmp = new float[9];
        for (int i = params.length - 1; i >= 0; i--) {
            applyParams(t, params[i], tmp);
        }
        t.apply();
        onApplied(mPendingSequenceNumber);
    }

    private void onApplied(int seqNo) {
        mSequenceNumber = seqNo;
        if (mSequenceNumber == mPendingSequenceNumber && !mAfterApplyCallbacks.isEmpty()) {
            ArrayList<Runnable> callbacks = new ArrayList<>(mAfterApplyCallbacks);
            mAfterApplyCallbacks.clear();
            for (Runnable r : callbacks) {
                r.run();
            }
        }
    }

    /**
     * Runs the callback once every change scheduled so far is applied (at once when none is
     * pending).
     */
    public void addAfterApplyCallback(final Runnable afterApplyCallback) {
        if (mSequenceNumber == mPendingSequenceNumber) {
            afterApplyCallback.run();
        } else {
            mAfterApplyCallbacks.add(afterApplyCallback);
        }
    }

    public static void applyParams(TransactionCompat t, SurfaceParams params) {
        applyParams(t.mTransaction, params, t.mTmpValues);
    }

    public static void applyParams(SurfaceControl.Transaction t, SurfaceParams params,
            float[] tmpFloat9) {
        SurfaceControl sc = params.surface.mSurfaceControl;
        if (sc == null || !sc.isValid()) {
            return;
        }
        if (params.matrix != null) {
            t.setMatrix(sc, params.matrix, tmpFloat9);
        }
        if (params.windowCrop != null) {
            t.setWindowCrop(sc, params.windowCrop);
        }
        t.setAlpha(sc, params.alpha);
        if (params.needSetLayer) {
            t.setLayer(sc, params.layer);
        }
        if (params.cornerRadius >= 0) {
            t.setCornerRadius(sc, params.cornerRadius);
        }
        if (params.alpha > 0) {
            t.show(sc);
        }
    }

    /**
     * The state one surface is to be put in.
     */
    public static class SurfaceParams {
        public final SurfaceControlCompat surface;
        public final float alpha;
        public final Matrix matrix;
        public final Rect windowCrop;
        public final int layer;
        /** Negative: the corner radius is left as it is. */
        public final float cornerRadius;
        /**
         * Progress of the app-to-recents animation, for the device's compositor effects; the
         * framework here has none to pass it to.
         */
        public final float appToRecentsAnimProgress;
        /** Whether the layer is set too; otherwise the surface keeps its place. */
        public boolean needSetLayer;

        public SurfaceParams(SurfaceControlCompat surface, float alpha, Matrix matrix,
                Rect windowCrop, int layer, float cornerRadius) {
            this(surface, alpha, matrix, windowCrop, layer, cornerRadius, 0f);
            needSetLayer = true;
        }

        /**
         * Params that leave the layer alone unless {@link #needSetLayer} is set.
         */
        public SurfaceParams(SurfaceControlCompat surface, float alpha, Matrix matrix,
                Rect windowCrop, int layer, float cornerRadius, float appToRecentsAnimProgress) {
            this.surface = surface;
            this.alpha = alpha;
            this.matrix = matrix == null ? null : new Matrix(matrix);
            this.windowCrop = windowCrop == null ? null : new Rect(windowCrop);
            this.layer = layer;
            this.cornerRadius = cornerRadius;
            this.appToRecentsAnimProgress = appToRecentsAnimProgress;
        }
    }
}
