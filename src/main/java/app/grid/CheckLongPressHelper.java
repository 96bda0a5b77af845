/*
 * Posts a delayed check on a view that turns a held press into a long-press action and records
 * whether that action was handled. A caller posts the check when a press starts and cancels it
 * when the press ends, and isLongPressPerformed then reports the result. The helper and its inner
 * Runnable share the view, the listener and the performed flag.
 */
package app.grid;

import android.view.View;
import android.view.ViewConfiguration;

import app.launcher.style.PelsaLiaManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import log2.Logger;

public class CheckLongPressHelper {
    public View.OnLongClickListener mListener;
    /**
     * Requested delay in milliseconds, 400 unless setLongPressTimeout changes it.
     */
    public int mLongPressTimeout = 400;
    public boolean mHasPerformedLongPress;
    public CheckForLongPress mPendingCheckForLongPress;
    public View mView;

    public CheckLongPressHelper(View view) {
        this.mView = view;
    }

    public CheckLongPressHelper(View view, View.OnLongClickListener listener) {
        this.mView = view;
        this.mListener = listener;
    }

    public void setLongPressTimeout(int longPressTimeout) {
        this.mLongPressTimeout = longPressTimeout;
    }

    /**
     * Also nulls the Runnable, so the next post creates a new one.
     */
    public void cancelLongPress() {
        this.mHasPerformedLongPress = false;
        if (this.mPendingCheckForLongPress != null) {
            this.mView.removeCallbacks(this.mPendingCheckForLongPress);
            this.mPendingCheckForLongPress = null;
        }
    }

    public boolean isLongPressPerformed() {
        return this.mHasPerformedLongPress;
    }

    /**
     * The one Runnable is removed before it is posted again, so a repeated press restarts the wait
     * instead of queuing a second check. If the system timeout were 500, a request of 400 would
     * wait 500 and a request of 80 would wait exactly 80.
     */
    public void postCheckForLongPress() {
        this.mHasPerformedLongPress = false;
        if (this.mPendingCheckForLongPress == null) {
            this.mPendingCheckForLongPress = new CheckForLongPress();
        }
        this.mView.removeCallbacks(this.mPendingCheckForLongPress);
        // Timeouts above 100 ms are never shorter than the system long-press timeout.
        this.mView.postDelayed(this.mPendingCheckForLongPress, this.mLongPressTimeout > 100 ? Math.max(this.mLongPressTimeout, ViewConfiguration.getLongPressTimeout()) : this.mLongPressTimeout);
    }

    public class CheckForLongPress implements Runnable {
        @Override
        public void run() {
            boolean hasWindowFocus = CheckLongPressHelper.this.mView.hasWindowFocus();
            boolean isActivity = CheckLongPressHelper.this.mView instanceof LauncherActivityViewContainer;
            Logger.d("CheckLongPressHelper", " CheckLongPress run :hasWindowFocus:" + hasWindowFocus + ":mHasPerformedLongPress:" + CheckLongPressHelper.this.mHasPerformedLongPress + ":mView.getVisibility():" + CheckLongPressHelper.this.mView.getVisibility() + ":mView.getParent():" + CheckLongPressHelper.this.mView.getParent());
            // A LauncherActivityViewContainer counts as focused whatever hasWindowFocus returned.
            if (isActivity) {
                hasWindowFocus = true;
            }
            Launcher launcher = Launcher.getInstance();
            // In the drawer's more-widget mode, a widget host view or item icon swallows the
            // press: it is marked performed and unpressed, and neither the listener nor
            // performLongClick runs.
            if (launcher != null && launcher.getDrawerContainer() != null && launcher.getDrawerContainer().isMoreWidgetMode() && ((CheckLongPressHelper.this.mView instanceof LauncherAppWidgetHostView) || (CheckLongPressHelper.this.mView instanceof ItemIcon))) {
                Logger.d("CheckLongPressHelper", "more widget longPress return");
                CheckLongPressHelper.this.mView.setPressed(false);
                CheckLongPressHelper.this.mHasPerformedLongPress = true;
            } else if (CheckLongPressHelper.this.mView.getParent() != null && hasWindowFocus && !CheckLongPressHelper.this.mHasPerformedLongPress) {
                boolean show = PelsaLiaManager.getInstance().isPelsaLiaShowing();
                boolean handled;
                if (show) {
                    handled = true;
                } else if (CheckLongPressHelper.this.mListener != null) {
                    handled = CheckLongPressHelper.this.mListener.onLongClick(CheckLongPressHelper.this.mView);
                } else {
                    handled = CheckLongPressHelper.this.mView.performLongClick();
                }
                Logger.d("CheckLongPressHelper", " CheckLongPress run :show:" + show + ":mListener != null:" + (CheckLongPressHelper.this.mListener != null) + ":handled:" + handled);
                // An unhandled press leaves the flag false, so isLongPressPerformed reports false.
                if (handled) {
                    CheckLongPressHelper.this.mView.setPressed(false);
                    CheckLongPressHelper.this.mHasPerformedLongPress = true;
                }
            }
        }
    }
}
