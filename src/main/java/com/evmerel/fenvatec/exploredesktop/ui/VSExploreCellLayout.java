/*
 * Cell layout for the explore desktop that adds item long-press detection and an overlay resize
 * gesture on top of VSCellLayout. dispatchTouchEvent sees every event first: it arms a second
 * LongPressHelper with a 200 ms timeout when a DOWN lands on an item, and it disarms that helper
 * on release. While the launcher's overlay flag is set, onInterceptTouchEvent takes the stream
 * from the children. onTouchEvent then sends moves to the VSMorphResizeView and, on release,
 * clears the flag and starts that view's animation. Taps reach onClick, which switches or leaves
 * menu states, while long clicks are never consumed.
 */
package com.evmerel.fenvatec.exploredesktop.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.AppDataManager2;
import com.evmerel.fenvatec.exploredesktop.ui.icon.VSMorphAnimView;
import com.evmerel.fenvatec.exploredesktop.ui.icon.VSMorphItemIcon;
import com.evmerel.fenvatec.exploredesktop.ui.icon.VSMorphResizeView;
import com.evmerel.fenvatec.exploredesktop.ui.manager.ExploreDesktopManager;
import com.evmerel.fenvatec.exploredesktop.ui.presenter.ExploreCellPresenter;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.longpress.LongPressHelper;
import com.evmerel.fenvatec.util.log.Logger;

public class VSExploreCellLayout extends VSCellLayout {
    /**
     * A second long-press checker, with this view as both host and listener; dispatchTouchEvent
     * arms it for presses on an item, while onTouchEvent arms the inherited longPressHelper for
     * presses off items.
     */
    private LongPressHelper longPressHelper2;
    private boolean dragPending = false;
    /**
     * Must be true for a DOWN on an item to arm longPressHelper2.
     */
    private boolean longPressEnabled = true;
    private VSMorphResizeView morphResizeView;
    /**
     * True from an armed DOWN until the following UP or CANCEL.
     */
    private boolean pressArmed;

    public VSExploreCellLayout(Context context) {
        this(context, null);
    }

    public VSExploreCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSExploreCellLayout(Context context, AttributeSet attrs, int type) {
        this(context, attrs, type, 0);
    }

    public VSExploreCellLayout(Context context, AttributeSet attrs, int type, int countXY) {
        super(context, attrs, type, countXY);
        longPressHelper2 = new LongPressHelper(this, this);
        longPressHelper2.setLongPressTimeout(200);
        // Created once here; the touch handlers send it moves and releases while the launcher's
        // overlay flag is set.
        morphResizeView = new VSMorphResizeView(context);
    }

    @Override
    public boolean addViewToLayout(View child, int index, LayoutParams params, boolean markCells) {
        LayoutParams lp = params;
        // Morph animation views are always added with index -1 and without marking cells, whatever
        // the caller asked for; every other child keeps the caller's index and markCells.
        if (child instanceof VSMorphAnimView) {
            markCells = false;
            // 变形动画添加到最后面
            index = -1;
        }
        return super.addViewToLayout(child, index, lp, markCells);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.debug("Launcher.FenvaTecExploreCellLayout", "dispatchTouchEvent" + ev.getAction());

        FenvaTecLauncher fenvaTecLauncher = FenvaTecLauncher.getInstance();
        if (null != fenvaTecLauncher) {
            if (fenvaTecLauncher.isOverlayShown()) {
                if (MotionEvent.ACTION_UP == ev.getAction()) {
                    Logger.debug("Launcher.FenvaTecExploreCellLayout",
                            "inMorphResizeState  requestDisallowInterceptTouchEvent true");
                }
                // This runs before the switch below, so even a DOWN that starts while the flag is
                // set asks ancestors not to intercept the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every DOWN clears the overlay flag before super.dispatchTouchEvent runs, so
                // onInterceptTouchEvent does not take that DOWN.
                if (FenvaTecLauncher.getInstance() != null) {
                    FenvaTecLauncher.getInstance().setOverlayShown(false);
                }
                // Arms only when the presenter reports that the press landed on an item and long
                // presses are enabled.
                if (getPresenter().isTouchOnItem(ev) && longPressEnabled) {
                    longPressHelper2.postCheckForLongPress();
                    pressArmed = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (FenvaTecLauncher.getInstance() != null) {
                    FenvaTecLauncher.getInstance().isOverlayShown();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pressArmed = false;
                longPressHelper2.cancelLongPress();
                // This runs before super.dispatchTouchEvent. If the overlay is shown and the
                // resize view is not mid-drag, the view is removed and the flag is cleared here,
                // so the release branch in onTouchEvent is reached only for a release during a
                // drag.
                if (morphResizeView != null && !morphResizeView.isDragging()) {
                    if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isOverlayShown()) {
                        morphResizeView.removeView2(false, false);
                        FenvaTecLauncher.getInstance().setOverlayShown(false);
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public ExploreCellPresenter getPresenter() {
        // Casts the inherited presenter, which must be an ExploreCellPresenter or this throws
        // ClassCastException.
        return (ExploreCellPresenter) presenter;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("Launcher.FenvaTecExploreCellLayout", "onClick..." + v);
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return;
        }
        // Taps are ignored when the presenter's cell layout type is 2.
        if (getPresenter() != null && getPresenter().getCellLayoutType() == 2) {
            return;
        }
        // A pending menu switch wins while the launcher is in any menu state, and the tap then
        // does nothing else.
        if (ExploreDesktopManager.getInstance().isMenuSwitchPending()
                && FenvaTecLauncher.getInstance().isAnyMenuState()) {
            ExploreDesktopManager.getInstance().switchMenu();
            return;
        }
        // Because && binds tighter than ||, any tap backs out of MENU, but it backs out of
        // MENU_ALL_APPS only when AppDataManager2 holds no items.
        if (launcher.getState() == FenvaTecLauncher.LauncherState2.MENU
                || launcher.getState() == FenvaTecLauncher.LauncherState2.MENU_ALL_APPS
                && AppDataManager2.getInstance().getItems().size() == 0) {
            launcher.onBackPressed();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the overlay flag is set, every event is taken from the children and delivered to
        // onTouchEvent here.
        if (FenvaTecLauncher.getInstance() != null
                && FenvaTecLauncher.getInstance().isOverlayShown()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onLongClick(View v) {
        Logger.debug("Launcher.FenvaTecExploreCellLayout", "onLongClick..." + v);
        Logger.debug("Launcher.FenvaTecExploreCellLayout", "onLongClick is IS_ENABLE_MENU_SETTING=false");
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        // Without a launcher instance nothing is consumed.
        if (launcher == null) {
            return false;
        }

        // In overlay mode every event is consumed: moves reposition the resize view, and a release
        // clears the flag and starts the resize view's animation.
        if (launcher.isOverlayShown()) {
            if ((action == MotionEvent.ACTION_MOVE) && (morphResizeView != null)) {
                morphResizeView.updatePosition(ev);
            }
            if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
                FenvaTecLauncher.getInstance().setOverlayShown(false);
                morphResizeView.startAnimation();
            }

            return true;
        }
        // A DOWN off any item arms the inherited longPressHelper, unless the explore manager's
        // current morph icon is a special item type; long-clickable is switched off first.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !getPresenter().isTouchOnItem(ev)) {
            VSMorphItemIcon view = ExploreDesktopManager.getInstance().getMorphItemIcon();
            if (view == null || !view.isSpecialItemType()) {
                setLongClickable(false);
                longPressHelper.postCheckForLongPress();
            }
        }
        // Every release or cancel disarms that check and resets dragPending.
        if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
            longPressHelper.cancelLongPress();
            if (dragPending) {
                dragPending = false;
            }
        }

        return super.onTouchEvent(ev);
    }
}
