/*
 * A folder page grid built on CellLayout that adds its own click and long-click handling. A click
 * on the page, in the right launcher state, sends a back press to the second custom layout
 * container. A long click goes through launcher state checks in a fixed order and enters menu mode
 * only when every check passes. The touch overrides only hand on to CellLayout.
 */
package com.evmerel.launcher2.ui.originfolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;

import log2.Logger;

public class OriginFolderCellLayout extends CellLayout {
    public OriginFolderCellLayout(Context context) {
        this(context, null);
    }

    public OriginFolderCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OriginFolderCellLayout(Context context, AttributeSet attrs, int i) {
        this(context, attrs, i, 0);
    }

    /**
     * Every other constructor chains here with zero style values, and this one passes true as the
     * extra CellLayout argument.
     */
    public OriginFolderCellLayout(Context context, AttributeSet attrs, int i, int i2) {
        super(context, attrs, i, i2, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Returns the cell height that CellLayout keeps, so the distance between two items equals one
     * cellHeight, and the same holds for the width below.
     */
    public float getCenterHeightBetweenTwoItem() {
        return this.cellHeight;
    }

    public float getCenterWidthBetweenTwoItem() {
        return this.cellWidth;
    }

    @Override
    public void onClick(View view) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            // All four conditions must hold: a presenter with cell layout type 5, the launcher in
            // USER_FOLDER or MENU_FOLDER state, and a second custom layout container present.
            // Otherwise the click does nothing.
            if (getPresenter() != null && getPresenter().getCellLayoutType() == 5 && (launcher.getState() == Launcher.LauncherState.USER_FOLDER || launcher.getState() == Launcher.LauncherState.MENU_FOLDER) && Launcher.getInstance().getCustomLayoutContainer2() != null) {
                Launcher.getInstance().getCustomLayoutContainer2().onBackPressed3();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return super.onInterceptTouchEvent(motionEvent);
    }

    /**
     * Each guard that fails logs and returns false, so the long click is left unconsumed. True is
     * returned only on the branch that enters menu mode.
     */
    @Override
    public boolean onLongClick(View view) {
        Logger.d("Launcher.OriginFolderCellLayout", "onLongClick..." + view);
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.d("Launcher.OriginFolderCellLayout", "onLongClick is launcher null return");
            return false;
        } else if (launcher.isLayoutSwitching()) {
            Logger.d("Launcher.OriginFolderCellLayout", "onLongClick is LayoutSwitchState return");
            return false;
        } else if (launcher.isMenuSettingState()) {
            Logger.d("Launcher.OriginFolderCellLayout", "onLongClick is isMenuSettingState return");
            return false;
        } else if (launcher.isInMultiWindow()) {
            Logger.d("Launcher.OriginFolderCellLayout", "onLongClick is InMultiWindow return");
            return false;
        } else if (launcher.isMenuHandState()) {
            return false;
        } else {
            if (launcher.getCustomLayoutContainer() != null && launcher.getCustomLayoutContainer().getIntercept()) {
                Logger.d("Launcher.OriginFolderCellLayout", "onLongClick CustomLayoutContainer InterceptTouchEvent return");
                return false;
            } else if (launcher.getCustomLayoutContainer2() == null || launcher.getCustomLayoutContainer2().getFolderInfo() == null || !launcher.getCustomLayoutContainer2().getFolderInfo().isExpanded()) {
                launcher.enterMenuMode();
                // The state change is reported right after menu mode is entered, with enter_type
                // set to 2.
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportStateChangeWithValue("00007|097", "enter_type", 2);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }
}
