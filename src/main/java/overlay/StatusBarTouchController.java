/*
 * Watches launcher touches and takes over a single-finger drag that goes down past the touch slop
 * and further down than sideways, forwarding it to SystemUI as a status bar pull-down. The
 * intercept step records each pointer's down position. Once a drag qualifies, the move is
 * rewritten as a down, sent through SystemUiProxy, and the window flag is set.
 * onControllerTouchEvent forwards only up and cancel, sending a cancel as an up, then clears the
 * flag. onStatusBarTouch forwards one event in slider modes 1 and 2 while touchHandled is set,
 * then clears it.
 */
package overlay;

import android.graphics.PointF;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import app.suggest.widget.SugUiUpdateController;
import com.android.launcher3.util.TouchController;
import com.android.quickstep.SystemUiProxy;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import log2.Logger;

public class StatusBarTouchController implements TouchController {
    // Window flag set while a status bar pull-down is forwarded to SystemUI
    public static final int systemUiFlag;
    /**
     * Sampled from SystemUiProxy on each first-finger down, and cleared when a move strays
     * sideways past the slop.
     */
    public boolean systemUiActive;
    /**
     * Set from outside through setTouchHandled; onStatusBarTouch forwards an event only while it
     * is true and then resets it.
     */
    public boolean touchHandled = false;
    public final Launcher launcher;
    /**
     * Down positions keyed by pointer id; filled on down and pointer-down, and emptied when an up
     * or cancel is dispatched to SystemUI.
     */
    public final SparseArray<PointF> pointerDownPositions;
    /**
     * Scaled touch slop in pixels; a drag must exceed it to count.
     */
    public final float touchSlop;

    static {
        systemUiFlag = 536870912;
    }

    public boolean isTouchHandled() {
        return this.touchHandled;
    }

    public void setTouchHandled(boolean touchHandled) {
        this.touchHandled = touchHandled;
    }

    public StatusBarTouchController(Launcher launcher) {
        this.launcher = launcher;
        this.pointerDownPositions = new SparseArray<>();
        this.touchSlop = ViewConfiguration.get(launcher).getScaledTouchSlop();
    }

    public final boolean isSystemUiActive(MotionEvent motionEvent) {
        return SystemUiProxy.INSTANCE.get(this.launcher).isActive();
    }

    public final void setWindowFlag(boolean z) {
        Window window = this.launcher.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Only this one bit changes and the window's other flags stay as they were; the attributes
        // must be written back for the change to apply.
        if (z) {
            attributes.flags |= systemUiFlag;
        } else {
            attributes.flags &= ~systemUiFlag;
        }
        window.setAttributes(attributes);
    }

    @Override // com.android.launcher3.util.TouchController
    public boolean onControllerInterceptTouchEvent(MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        int actionIndex = motionEvent.getActionIndex();
        int pointerId = motionEvent.getPointerId(actionIndex);
        // Action codes are MotionEvent constants: 0 is down, 5 pointer down, 2 move, 1 up and 3
        // cancel.
        if (actionMasked == 0) {
            this.systemUiActive = isSystemUiActive(motionEvent);
            this.pointerDownPositions.put(pointerId, new PointF(motionEvent.getX(), motionEvent.getY()));
        } else if (motionEvent.getActionMasked() == 5) {
            this.pointerDownPositions.put(pointerId, new PointF(motionEvent.getX(actionIndex), motionEvent.getY(actionIndex)));
        }
        // On a move the action index is 0, so the pointer at index 0 is the one compared with its
        // down position.
        if (actionMasked == 2) {
            if (this.pointerDownPositions.get(pointerId) != null) {
                float y = motionEvent.getY(actionIndex) - this.pointerDownPositions.get(pointerId).y;
                float x = motionEvent.getX(actionIndex) - this.pointerDownPositions.get(pointerId).x;
                // Example with a slop of 8: dy 20 and dx 5 with one finger takes over; dy 20 and
                // dx 25 does not, and since 25 exceeds 8, systemUiActive is cleared.
                if (y <= this.touchSlop || y <= Math.abs(x) || motionEvent.getPointerCount() != 1) {
                    if (Math.abs(x) > this.touchSlop) {
                        this.systemUiActive = false;
                    }
                } else {
                    // The move is rewritten as a down before forwarding, so the forwarded stream
                    // starts with a down.
                    motionEvent.setAction(0);
                    dispatchStatusBarEvent(motionEvent);
                    setWindowFlag(true);
                    return true;
                }
            } else {
                Logger.debug("Launcher.StatusBarController", "get pid is null.");
            }
        }
        return false;
    }

    @Override // com.android.launcher3.util.TouchController
    public boolean onControllerTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Every other action is consumed without being forwarded, since this always returns true.
        if (action == 1 || action == 3) {
            if (action == 3) {
                motionEvent.setAction(1);
            }
            dispatchStatusBarEvent(motionEvent);
            // Cleared again here so the flag is removed even when the proxy was inactive and
            // dispatch returned early.
            setWindowFlag(false);
        }
        return true;
    }

    public void dispatchStatusBarEvent(MotionEvent motionEvent) {
        Logger.debug("Launcher.StatusBarController", "dispatchTouchEvent mSystemUiProxy.onStatusBarMotionEvent(ev) ev = " + motionEvent.getAction());
        // While the proxy is inactive, nothing is forwarded and the window flag is left as it was.
        if (SystemUiProxy.INSTANCE.get(this.launcher).isActive()) {
            if (motionEvent.getAction() == 0) {
                setWindowFlag(true);
            }
            SystemUiProxy.INSTANCE.get(this.launcher).onStatusBarMotionEvent(motionEvent);
            // An up or cancel ends the pull-down: the flag is cleared, stored positions are
            // dropped and suggestion content restarts. In slider mode 1 or 2, a usage event with
            // type 2 or 3 is also reported.
            if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
                setWindowFlag(false);
                this.pointerDownPositions.clear();
                SugUiUpdateController.getInstance().restartUpdateContent("open_systemui_end");
                if (LauncherEnvironmentManager.getInstance().getSliderDownModeValue() == 1) {
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithKey("018|001|40|097", false, "type", 2);
                    return;
                } else if (LauncherEnvironmentManager.getInstance().getSliderDownModeValue() == 2) {
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithKey("018|001|40|097", false, "type", 3);
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        Logger.debug("Launcher.StatusBarController", "dispatchTouchEvent mSystemUiProxy is still null !");
    }

    public void onStatusBarTouch(MotionEvent motionEvent) {
        // Only slider modes 1 and 2 forward here; in any other mode touchHandled stays set.
        if (Launcher.getInstance() != null && (LauncherEnvironmentManager.getInstance().getSliderDownModeValue() == 1 || LauncherEnvironmentManager.getInstance().getSliderDownModeValue() == 2)) {
            if (isTouchHandled()) {
                dispatchStatusBarEvent(motionEvent);
                setTouchHandled(false);
            }
        }
    }
}
