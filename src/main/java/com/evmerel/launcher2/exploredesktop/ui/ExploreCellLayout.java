/*
 * A grid layout that tells touches on an icon's morph (resize) button apart from touches
 * elsewhere. dispatchTouchEvent records down, move and up coordinates before passing each event
 * on. A down in the presenter's button area arms gestureHelper and sets isMorphBtnLongClick, and
 * onLongClick then either starts a morph through morphResizeView or, for ordinary presses, enters
 * menu mode or begins a folder drag. While morphResizeView reports dragging, interception, touch
 * handling and dispatch all keep the gesture here and turn moves into resizing. Flags set in
 * onLongClick are cleared on up or cancel in onTouchEvent.
 */
package com.evmerel.launcher2.exploredesktop.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphAnimView;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphResizeView;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import app.launcher.accessibility.TalkBackManager;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.MultiPickManager;
import launcher.message.LauncherMessage;
import app.launcher.style.PelsaLiaManager;
import presenter.CellLayoutPresenter;
import app.grid.CheckLongPressHelper;
import app.morph.MorphController;
import app.fenvatec.XSpaceManager;
import log2.Logger;

/**探索桌面的主界面
 */
public class ExploreCellLayout extends CellLayout {

    private static final String TAG = "Launcher.ExploreCellLayout";

    /**
     * Local coordinates of the current gesture. dispatchTouchEvent writes them before the event
     * reaches onTouchEvent or a long-press callback, so those methods read the current gesture's
     * values.
     */
    public float downX;
    public float downY;
    public float upX;
    public float upY;
    public float moveX;
    public float moveY;
    /**
     * Second long-press checker, armed in dispatchTouchEvent for downs inside the button area. The
     * inherited longPressHelper is posted from onTouchEvent for downs elsewhere.
     */
    public CheckLongPressHelper gestureHelper;
    public MorphResizeView morphResizeView;//拖动图标

    /**
     * True from a button-area down until the next up or cancel. While it is set, onLongClick skips
     * the menu and folder handling.
     */
    public boolean isMorphBtnLongClick;
    /**
     * Set when onLongClick handles a non-button press; reset on up or cancel in onTouchEvent.
     */
    public boolean longClickTriggered = false;

    /**
     * 是否可在按钮区域触发长按检测
     */
    public boolean gestureEnabled = true;

    /**
     * 是否处于文件夹拖动的逻辑中
     */
    public boolean folderDragActive = false;

    public int defaultSlop = 10;

    @Override
    public CellLayoutPresenter getPresenter() {
        return (CellLayoutPresenter) presenter;
    }

    public ExploreCellLayout(Context context) {
        this(context, null);
    }

    public ExploreCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExploreCellLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ExploreCellLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes, false);
        // The 35 set below is this checker's own timeout, kept apart from the inherited long-press
        // helper.
        gestureHelper = new CheckLongPressHelper(this, this);
        gestureHelper.setLongPressTimeout(35);
        morphResizeView = new MorphResizeView(context);
    }

    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "onClick..." + v);
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        // Presenter type 2 layouts: a tap closes an open user or menu folder through
        // onBackPressed3, then returns without any of the handling below, even when no folder is
        // open.
        if (getPresenter() != null && getPresenter().getCellLayoutType() == 2) {
            if (launcher.getState() == Launcher.LauncherState.USER_FOLDER || launcher.getState() == Launcher.LauncherState.MENU_FOLDER) {
                if (Launcher.getInstance().getCustomLayoutContainer2() != null) {
                    Launcher.getInstance().getCustomLayoutContainer2().onBackPressed3();
                }
            }
            return;
        }
        // In menu state with the morph button hidden, a tap only re-shows the button and does not
        // leave menu mode.
        if (launcher.getDragLayer() != null && launcher.getDragLayer().getIsMorphBtnHide() && launcher.isMenuState()) {
            Logger.debug(TAG, "hide morphBtn");
            launcher.getDragLayer().setIsMorphBtnHide(false);// 显示
            return;
        }
        // && binds tighter than ||, so MENU always qualifies, while MENU_ALL_APPS qualifies only
        // when MultiPickManager holds zero picked items.
        if (launcher.getState() == Launcher.LauncherState.MENU
                || launcher.getState() == Launcher.LauncherState.MENU_ALL_APPS && MultiPickManager.getInstance().copyItems().size() == 0) {
            // With TalkBack on, a visible drawer with alpha above 0 is closed and the state is
            // switched straight to WORKSPACE; otherwise the normal back handling runs.
            if (TalkBackManager.getInstance().isEnabled()) {
                if (launcher.getDrawerContainer() != null && launcher.getDrawerContainer().getVisibility() == VISIBLE
                        && launcher.getDrawerContainer().getAlpha() > 0) {
                    launcher.getDrawerContainer().closeDrawer(false, false);
                }
                launcher.switchState(Launcher.LauncherState.WORKSPACE, null);
            } else {
                launcher.onBackPressed();
            }
        }
    }

    @Override
    public boolean addViewToCell(View child, int index, LayoutParams params, boolean markCells) {

    	// Morph animation views are handed to super with markCells false and index -1, so they are
    	// not marked as taking grid cells.
    	if (child instanceof MorphAnimView) {
        	markCells = false;
            index = -1;
        }
        return super.addViewToCell(child, index, params, markCells);
    }

    /**
     * 长按view,并且不拖动
     *
     * @param v
     * @return
     */
    @Override
    public boolean onLongClick(View v) {
        Logger.debug(TAG, "onLongClick..." + v);
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.debug(TAG, "onLongClick is launcher null return");
            return false;
        }

        // Each guard below refuses the long press by returning false, which leaves the event
        // unconsumed.
        if (launcher.isLayoutSwitching()) {
            Logger.debug(TAG, "onLongClick is LayoutSwitchState return");
            return false;
        }

        if (launcher.isMenuSettingState()) {
            Logger.debug(TAG, "onLongClick is isMenuSettingState return");
            return false;
        }

        if (launcher.isInMultiWindow()) {
            Logger.debug(TAG, "onLongClick is InMultiWindow return");
            return false;
        }

        if (launcher.getCustomLayoutContainer() != null && launcher.getCustomLayoutContainer().getIntercept()) {
            Logger.debug(TAG, "onLongClick CustomLayoutContainer InterceptTouchEvent return");
            return false;

        }
        if ((morphResizeView != null && morphResizeView.isMorphDragging())) {
            Logger.debug(TAG, "onLongClick isInMorphResizeState return");
            return false;
        }

        if (launcher.getCustomLayoutContainer2() != null
                && launcher.getCustomLayoutContainer2().getFolderInfo() != null
                && launcher.getCustomLayoutContainer2().getFolderInfo().isHiddenGroup()
                && launcher.isUserFolderOpen()) {
            Logger.debug(TAG, "onLongClick isHideAppsFolder return");
            return false;
        }

        MorphItemIcon morphItemIcon = null;
        OriginFolderIcon originFolderIcon = null;
        morphItemIcon = MorphController.getInstance().getMorphItemIcon();
        originFolderIcon = MorphController.getInstance().getOriginFolderIcon();
        // The item icon wins when its morph button is shown; the folder icon is checked only
        // otherwise. If the item's button is shown but canRoundSpaceMorph fails, the folder icon
        // is not tried, and control falls through to the code below.
        if (morphItemIcon != null && morphItemIcon.isMorphBtnShow()) {
            if (morphItemIcon.getPresenter().canRoundSpaceMorph(morphItemIcon.getCellAndSpan())) {
                // Shows the overlay and makes the drag layer's gesture detector intercept before
                // creating the morph. It then returns true, so menu mode is not entered.
                launcher.setOverlayShown(true);
                if (Launcher.getInstance().getDragLayer() != null && Launcher.getInstance().getDragLayer().getGestureDetector() != null)
                    Launcher.getInstance().getDragLayer().getGestureDetector().setInterceptTouchEvent(true);
                if (morphResizeView != null) {
                    morphResizeView.createMorph(this);//创建形变
                }
                Logger.debug(TAG, "onLongClick isMorphBtnShow return");
                return true;
            }
        } else if (originFolderIcon != null && originFolderIcon.isMorphBtnShow()) {
            if (originFolderIcon.getPresenter().canRoundSpaceMorph(originFolderIcon.getCellAndSpan())) {
                launcher.setOverlayShown(true);
                if (Launcher.getInstance().getDragLayer() != null && Launcher.getInstance().getDragLayer().getGestureDetector() != null)
                    Launcher.getInstance().getDragLayer().getGestureDetector().setInterceptTouchEvent(true);
                if (morphResizeView != null) {
                    morphResizeView.createMorph(this);//创建形变
                }
                Logger.debug(TAG, "onLongClick originFolderIcon isMorphBtnShow return");
                return true;
            }
        }
        Logger.debug(TAG, "onLongClick isMorphBtnLongClick:" + isMorphBtnLongClick
                        + ",cellType:" + ((getPresenter() != null) ? getPresenter().getCellLayoutType() : "-1")
                        + ",isPelsaLiaShow:" + PelsaLiaManager.getInstance().isPelsaLiaShowing());
        // When isMorphBtnLongClick is true and no morph started, the method still returns true but
        // does nothing.
        if (!isMorphBtnLongClick) {
            longClickTriggered = true;
            if (getPresenter() != null && getPresenter().getCellLayoutType() == 2) {
                if (launcher.getState() == Launcher.LauncherState.USER_FOLDER) {
                    // downX/downY come from dispatchTouchEvent. A press inside the open folder
                    // sends message 55 and sets folderDragActive, and onTouchEvent sends the
                    // matching 56 on up or cancel.
                    if (launcher.getCustomLayoutContainer2() != null
                            && launcher.getCustomLayoutContainer2() instanceof Folder
                            && ((Folder) launcher.getCustomLayoutContainer2()).isTouchInside((int) downX, (int) downY)) {
                        LauncherMessage launcherMessage = new LauncherMessage(55, LauncherMessage.Target.FOLDER);
                        ResponsibilityChainManager.getInstance().sendRequest(launcherMessage);
                        folderDragActive = true;
                        return true;
                    }
                    // A press on a hotseat layout while XSpace is open does not enter menu mode.
                    if (!((v instanceof HotseatCellLayout) && (XSpaceManager.getInstance().isXSpaceOpened()))) {
                        launcher.enterMenuMode();
                        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportStateChangeWithValue("00007|097","enter_type",2);
                    }
                }
                // Type 2 layouts return here, whatever the state, so the PelsaLia handling below
                // applies only to other layout types.
                return true;
            }
            //长按一级页的处理，
            if (PelsaLiaManager.getInstance().isPelsaLiaShowing()) {
                //如果是心情立方体开启状态，则不能进入删除模式
                PelsaLiaManager.getInstance().closePelsaLia("Launcher.ExploreCellLayout-onLongClick");
            } else if (!((v instanceof HotseatCellLayout) && (XSpaceManager.getInstance().isXSpaceOpened()))) {
                // On the first-level page, an open PelsaLia view is closed instead of entering
                // menu mode; a hotseat press with XSpace open does neither.
                launcher.enterMenuMode();
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportStateChangeWithValue("00007|097","enter_type",2);
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (Launcher.getInstance() != null) {
            // While a morph is being dragged, every event is intercepted so child icons never see
            // the gesture.
            if ((morphResizeView != null && morphResizeView.isMorphDragging())) {
                return true;
            }

        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return false;
        }
        ViewConfiguration mVc = ViewConfiguration.get(getContext());
        int touchSlop = mVc.getScaledTouchSlop();
        // During a morph drag, a move resizes only once it passes the slop from the down point.
        // For example, with slop 24, down at (100,100) and a move to (110,130), dy is 30 > 24, so
        // handleEventChange runs. Up or cancel hides the overlay and plays the up animation. Every
        // event is consumed without reaching super.
        if ((morphResizeView != null && morphResizeView.isMorphDragging())) {
            if (action == MotionEvent.ACTION_MOVE) {
                if (morphResizeView != null) {
                    if (Math.abs(downX - ev.getX()) > touchSlop
                            || Math.abs(downY - ev.getY()) > touchSlop) {
                        morphResizeView.handleEventChange(ev);//点击在按钮区域,通过move改变大小
                    }
                }
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                Launcher.getInstance().setOverlayShown(false);
                if (morphResizeView != null) {
                    morphResizeView.startUpAnim();
                }
            }

            return true;
        }
        //判断按下点是不是在morph按钮区域
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !getPresenter().isEventInButtonArea(ev)) {
            // A down outside the button area disables long-click and posts the inherited
            // long-press check, unless the morph button of the icon held by MorphController is
            // currently shown. With neither icon present, the press is on empty space and the
            // check is posted.
            MorphItemIcon morphItemIcon = null;
            OriginFolderIcon originFolderIcon = null;
            morphItemIcon = MorphController.getInstance().getMorphItemIcon();
            originFolderIcon = MorphController.getInstance().getOriginFolderIcon();
            if (morphItemIcon != null) {
                if (!morphItemIcon.isMorphBtnShow()) {
                    setLongClickable(false);//点击不在链接按钮区域，不能触发长按事件,需要重置
                    longPressHelper.postCheckForLongPress();
                }
            } else if (originFolderIcon != null) {
                if (!originFolderIcon.isMorphBtnShow()) {
                    setLongClickable(false);//点击不在链接按钮区域，不能触发长按事件,需要重置
                    longPressHelper.postCheckForLongPress();
                }
            } else {
                setLongClickable(false);//点击的是空白区域
                longPressHelper.postCheckForLongPress();
            }
        }
        // Ends the gesture: cancels the pending long press, finishes a visible resize view and
        // clears longClickTriggered. If a folder drag was started in onLongClick, it also sends
        // message 56 to close it.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            longPressHelper.cancelLongPress();
            if (morphResizeView != null && morphResizeView.isMorphResizeViewShow()) {
                morphResizeView.startUpAnim();
            }
            if (longClickTriggered) {
                longClickTriggered = false;
            }
            if (folderDragActive) {
                LauncherMessage launcherMessage = new LauncherMessage(56, LauncherMessage.Target.FOLDER);
                ResponsibilityChainManager.getInstance().sendRequest(launcherMessage);
                folderDragActive = false;
            }
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (Launcher.getInstance() != null) {
            // During a morph drag, the parent is asked not to intercept on every event; the action
            // 1 check gates only the log line.
            if ((morphResizeView != null && morphResizeView.isMorphDragging())) {
                //morph编辑状态下，不让父容器拦截事件
                if (1 == event.getAction()) {
                    Logger.debug(TAG, "inMorphResizeState  requestDisallowInterceptTouchEvent true");
                }
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        ViewConfiguration mVc = ViewConfiguration.get(getContext());
        int touchSlop = mVc.getScaledTouchSlop();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Recorded before super dispatch so onTouchEvent and onLongClick see this
                // gesture's down point; the overlay is also reset here.
                downX = event.getX();
                downY = event.getY();
                Logger.debug(TAG, "dispatchTouchEvent ACTION_DOWN ,mDownX:" + downX + " ,mDownY:" + downY);
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().setOverlayShown(false);
                }
                // Only a button-area down with gestureEnabled arms gestureHelper and marks the
                // press as a morph-button press.
                if (getPresenter().isEventInButtonArea(event) && gestureEnabled) {
                    gestureHelper.postCheckForLongPress();
                    isMorphBtnLongClick = true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                if (Launcher.getInstance() != null) {
                    morphResizeView.isMorphDragging();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                upX = event.getX();
                upY = event.getY();
                Logger.debug(TAG, "dispatchTouchEvent ACTION_UP or ACTION_CANCEL, action:" + event.getAction() + " ,mUpX:" + upX + " ,mUpY:" + upY);
                // Cleared and cancelled before super dispatch, so onTouchEvent already sees the
                // press as finished.
                isMorphBtnLongClick = false;
                gestureHelper.cancelLongPress();
                if (morphResizeView != null) {
                    // When a morph is dragging and the resize view is not busy, a tap (up within
                    // slop of the down on both axes) plays the click animation and removes the
                    // morph view. For example, down (200,300) and up (205,298) with slop 24 gives
                    // 5 and 2, both under 24. The overlay is hidden whether or not it was a tap.
                    if (!morphResizeView.isEventActive() && Launcher.getInstance() != null) {
                        if ((morphResizeView != null && morphResizeView.isMorphDragging())) {
                            Logger.debug(TAG, "mDownX: " + downX + ", mDownY: " + downY + ", mUpX: " + upX + ", mUpY: " + upY);
                            if (Math.abs(downX - upX) < touchSlop && Math.abs(downY - upY) < touchSlop) {
                                morphResizeView.playClickUpAnim();
                                morphResizeView.removeMorphView(false, false, false);
                            }
                            Launcher.getInstance().setOverlayShown(false);
                        }
                    }
                }
                break;
        }

        boolean rel = super.dispatchTouchEvent(event);
        return rel;
    }

    public MorphResizeView getMorphResizeView() {
        return morphResizeView;
    }
}
