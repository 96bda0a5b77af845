/*
 * Stand-in for com.android.systemui.shared.system.TransactionCompat from the platform's recents
 * library (served by no registry): a SurfaceControl.Transaction taking the library's surface
 * holders.
 */
package com.android.systemui.shared.system;

import android.graphics.Matrix;
import android.view.SurfaceControl;

public class TransactionCompat {

    final SurfaceControl.Transaction mTransaction;

    final float[] mTmpValues = new float[9];

    public TransactionCompat() {
        mTransaction = new SurfaceControl.Transaction();
    }

    public void apply() {
        mTransaction.apply();
    }

    public TransactionCompat show(SurfaceControlCompat surfaceControl) {
        mTransaction.show(surfaceControl.mSurfaceControl);
        return this;
    }

    public TransactionCompat setAlpha(SurfaceControlCompat surfaceControl, float alpha) {
        mTransaction.setAlpha(surfaceControl.mSurfaceControl, alpha);
        return this;
    }

    public TransactionCompat setLayer(SurfaceControlCompat surfaceControl, int z) {
        mTransaction.setLayer(surfaceControl.mSurfaceControl, z);
        return this;
    }

    public TransactionCompat setMatrix(SurfaceControlCompat surfaceControl, Matrix matrix) {
        mTransaction.setMatrix(surfaceControl.mSurfaceControl, matrix, mTmpValues);
        return this;
    }

    /**
     * Asks the compositor to wake up early for this transaction (the early-wakeup mode is
     * started and ended within it).
     */
    public TransactionCompat setEarlyWakeup() {
        mTransaction.setEarlyWakeupStart();
        mTransaction.setEarlyWakeupEnd();
        return this;
    }
}
