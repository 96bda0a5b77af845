/*
 * Declares the calls the gesture code makes into a surface animation service: cancelling a
 * RectFSpringAnim or feeding it offsets, hiding the floating icon view through a transaction
 * applier, two status queries, and starting a break animation that reports through a listener and
 * a Runnable.
 */
package com.android.quickstep.gesture;

import android.graphics.RectF;

import com.android.quickstep.gesture.otheractivity.VivoGestureAnimationController;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;

public interface ISfAnimaInterface {

    void cancelSfAnima(RectFSpringAnim t);

    void hideFloatingIconView(SyncRtSurfaceTransactionApplierCompat applier, String reason);

    boolean isSfAppToHomeAnimRunning();

    boolean isSfSwitchOpen();

    void sendOffset(RectFSpringAnim mRectFSpringAnim, float offset);

    void startBreakAnimForSFAnim(RectFSpringAnim mRectFSpringAnim, VivoGestureAnimationController animationController, RectF targetRect, float velocityPxPerS, VivoGestureAnimationController.GestureAnimationListener animationListener, Runnable runnable);
}
