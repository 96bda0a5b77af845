/*
 * Tracks one touch pointer through a stream of MotionEvents and the launcher views under it.
 * initPointInfo records the down position, time and hotseat hit, callers then read and update the
 * movement fields through the getters and setters, and resetAll returns the pointer to the
 * released state (pointerId -1). Coordinates are read by looking up the stored pointerId in each
 * event, so methods fall back to 0, null or a fixed boolean when the event no longer holds that
 * pointer. Hit tests compare event coordinates with window locations of a DragLayer's Workspace,
 * Hotseat and SliderIndicator children, or of a Folder's pages, to drive press, cancel and
 * open-on-up handling. The inner StepRestriction caps how far each move step may advance and
 * lowers that cap as moves continue.
 */
package com.evmerel.launcher2.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import app.drag.DragController;
import log2.Logger;

import java.util.Arrays;

/**
 * 管理当前活动指针的状态实体对象
 * 封装单个指针（按压点）的完整状态和行为，包括：
 * 触摸位置坐标切换；
 * 按压视图的状态管理；
 * 手势类型判定；
 * 分页步长计算与限制；
 * 视图事件分发与状态重置。
 */
public class ActivePointer {

    /**
     * The value -1 means no pointer is tracked; isPointerReleased and getDownMotionX/Y test for
     * it, and resetAll restores it.
     */
    public int pointerId = -1;

    public float mDownMotionX;
    public float mDownMotionY;
    public float anchorX;

    public float mCurrentMotionX;
    public float mCurrentMotionY;
    
    /**
     * Starts at -1 after resetOnDown and resetAll; this class only stores and returns it.
     */
    public int pageSlot = -1;

    public long downTime;
    public float prevMotionY;
    public float prevMotionX;
    public float lastX;
    public float rawX;
    public float accumX;
    public float accumY;
    public float firstDownX;

    /**
     * Set by updatePressedView from a hit test; cancelPressedView clears its visual state by view
     * type before resetAll drops it.
     */
    public View mPressedView = null;
    /**
     * Stays -1 until updateGestureResult sets 0 (down or no vertical move), 1 (up), 2 (right) or 3
     * (left).
     */
    public int gestureResult = -1;

    public int pageIndex;
    public int lastPageIndex;
    public int stepCount;

    public boolean touchInHotseat;
    /**
     * Each pointer owns its own step limits, so two fingers never share paging progress.
     */
    public StepRestriction stepRestriction;

    /**
     * The step limits are derived from the screen width of this context once, at construction.
     */
    public ActivePointer(Context context, Launcher appContext) {
        stepRestriction = new StepRestriction(context);
    }

    public StepRestriction getStepRestriction() {
        return stepRestriction;
    }

    public float getAccumY() {
        return this.accumY;
    }

    public boolean isPointerReleased() {
        return this.pointerId == -1;
    }

    /**
     * Negative ids and ids absent from the event leave every field untouched. Otherwise the down,
     * previous and first-down positions all start at the same point, the accumulators go to zero,
     * the hotseat hit is recorded, and resetOnDown restarts paging and step state.
     */
    public void initPointInfo(MotionEvent ev, int pointerId ) {
        if (pointerId < 0) {
            return;
        }
        int pointerIndex = ev.findPointerIndex(pointerId);
        if (pointerIndex == -1) {
            if (Logger.isLoggable) {
                Logger.warn("Launcher.ActivePointer", "initPointInfo pointerIndex == -1 -- so return.");
            }
            return;
        }
        float x = ev.getX(pointerIndex);
        float y = ev.getY(pointerIndex);
        mDownMotionX = x;
        mDownMotionY = y;
        downTime = ev.getEventTime();
        prevMotionX = x;
        prevMotionY = y;
        accumX = 0;
        accumY = 0;
        firstDownX = mDownMotionX;
        this.pointerId = pointerId;
        //判定是否在hotseat触摸
        touchInHotseat = checkHotseatTouch(mDownMotionX, mDownMotionY);

        resetOnDown(x, y);
    }

    public boolean isTouchInHotseat() {
        return touchInHotseat;
    }

    /**
     * Returns false for any target that is not a Folder. Returns true when the pointer is missing
     * from the event, or when it lies inside any CellLayout page of the folder, with inclusive
     * edges: for a page at window x 40 with width 600, x 640 is inside and x 641 is not.
     */
    public boolean isPointInFolderCells(View target, MotionEvent event){
        if (target instanceof Folder) {
            int pointerIndex = event.findPointerIndex(pointerId);
            if (pointerIndex == -1) {
                if (Logger.isLoggable) {
                    Logger.warn("Launcher.ActivePointer","getPointZone pointerIndex == -1.");
                }
                return true;
            }
            float x = event.getX(pointerIndex);
            float y = event.getY(pointerIndex);
            int[] location = new int[2];
            ViewGroup container = ((Folder) target).getFolderPagedView();
            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View screenPage = container.getChildAt(i);
                if (screenPage instanceof CellLayout) {
                    CellLayout cellLayout = (CellLayout) screenPage;
                    cellLayout.getLocationInWindow(location);
                    float screenX = location[0];
                    float screenY = location[1];
                    if (x >= screenX && x <= screenX + cellLayout.getWidth()
                            && y >= screenY && y <= screenY + cellLayout.getHeight()) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Uses exact float equality, so any sub-pixel horizontal move counts as moved; if the pointer
     * is gone the current X reads 0, and the result is true only when the down X was 0.
     */
    public boolean hasNotMovedX(MotionEvent ev) {
        return Float.compare(Math.abs(getCurrentMotionX(ev) - mDownMotionX), 0.0f) == 0;
    }

    /**
     * Only the vertical band is tested, with strict bounds: a hotseat at window y 1800 with
     * measured height 200 gives true for y 1850 and false for y 1800 or 2000. Returns false when
     * there is no Launcher instance or no hotseat.
     */
    public final boolean checkHotseatTouch(float x, float y) {// 检查是否触摸在Hotseat区域
        if(Launcher.getInstance() != null){
            View hotseat = Launcher.getInstance().getHotseat();
            if (hotseat != null) {
                int[] outLocation = new int[2];
                hotseat.getLocationInWindow(outLocation);
                Logger.d("Launcher.ActivePointer","handleTouchEvent action up target:outLocation:" + Arrays.toString(outLocation) + ":hotseat.getMeasuredHeight():" + hotseat.getMeasuredHeight());
                return y > outLocation[1] && y < outLocation[1] + hotseat.getMeasuredHeight();
            }
            Logger.d("Launcher.ActivePointer","handleTouchEvent action up target:hotseat != null");
        }
        return false;
    }

    /**
     * Clears the same paging and step state as resetOnDown but keeps all position fields.
     */
    public void resetStepRestriction() {
        pageIndex = -1;
        lastPageIndex = -1;
        stepCount = 0;
        stepRestriction.reset();
    }

    /**
     * Anchor, raw and last X all restart at the down x, so later distances measure from the touch
     * point.
     */
    public final void resetOnDown(float x, float y) {
        pageSlot = -1;
        anchorX = x;
        rawX = x;
        lastX = x;
        pageIndex = -1;
        lastPageIndex = -1;
        stepCount = 0;
        stepRestriction.reset();
    }

    /**
     * The item opens only when the view under the pointer at up is the same object as the
     * gesture's target, the workspace is not page-moving and no drag is running. Only an ItemIcon
     * gets performOpen, and the matched view is then unpressed; otherwise only the gesture target
     * is unpressed. If this pointer is missing from the event, or there is no Launcher instance,
     * the method returns before changing any press state.
     */
    public void openViewOnUp(View target, MotionEvent ev, View targetGestureEvent) {
        int pointerIndex = ev.findPointerIndex(this.pointerId);
        if (pointerIndex == -1) {
            if (Logger.isLoggable) {
                Logger.warn("Launcher.ActivePointer","openView pointerIndex == -1.");
            }
            return;
        }

        View targetBefore = findTargetAtEvent(target, ev);

        if (com.evmerel.launcher2.Launcher.getInstance() == null) {
            return;
        }
        Logger.d("Launcher.ActivePointer","openView...");
        if (targetBefore != null && targetGestureEvent != null && targetBefore == targetGestureEvent
                && com.evmerel.launcher2.Launcher.getInstance() != null
                && !com.evmerel.launcher2.Launcher.getInstance().getWorkspace().isPageMoving()
                && !DragController.getInstance().isDragging()) {
            if (targetBefore instanceof ItemIcon) {
                ItemIcon icon = ((ItemIcon) targetBefore);
                icon.performOpen();
            }
            setViewPressed(targetBefore, false);
            return;
        }
        setViewPressed(targetGestureEvent, false);
    }

    /**
     * Re-bases the down X to the current position so later deltas measure from here; it becomes 0
     * if the pointer is missing.
     */
    public void captureDownMotionX(MotionEvent ev) {
        mDownMotionX = getCurrentMotionX(ev);
    }

    /**
     * Logs the icon title when there is one, then acts only on ACTION_POINTER_DOWN while this
     * pointer is still in the event: the last down icon is marked up and unpressed so that two
     * icons are never pressed at once.
     */
    public void resetLastDownViewState(MotionEvent ev, View lastDownView) {
        String log = "resetLastDownViewState: more than 2 finger press, resetting last view";
        if (lastDownView instanceof ItemIcon) {
            CharSequence title = ((ItemIcon) lastDownView).getTitle();
            if (!TextUtils.isEmpty(title)) {
                log += " = " + title;
            }
        }
        Logger.d("Launcher.ActivePointer", log);
        // Masking removes the pointer-index bits, so a second finger's down matches
        // ACTION_POINTER_DOWN whichever index it has.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        int pointerIndex = ev.findPointerIndex(this.pointerId);
        if (pointerIndex == -1) {
            if (Logger.isLoggable) {
                Logger.warn("Launcher.ActivePointer","resetLastDownViewState pointerIndex == -1.");
            }
            return;
        }
        if (action != MotionEvent.ACTION_POINTER_DOWN) {
            return;
        }
        if (lastDownView instanceof ItemIcon) {
            ((ItemIcon) lastDownView).setIsUpState(true);
        }
        setViewPressed(lastDownView, false);

    }

    public void setLastX(float lastX) {
        this.lastX = lastX;
    }

    public void setDownMotionX(float x) {
        mDownMotionX = x;
    }

    public View getPressedView() {
        return this.mPressedView;
    }

    public void updatePressedView(View target, MotionEvent ev) {
        this.mPressedView = findTargetAtEvent(target, ev);
    }

    public void setAnchorX(float lastX) {
        this.anchorX = lastX;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setLastPageIndex(int pageIndex) {
        this.lastPageIndex = pageIndex;
    }

    public void setFirstDownX(float firstDownX) {
        this.firstDownX = firstDownX;
    }

    public void setRawX(float rawX) {
        this.rawX = rawX;
    }

    public void setPageIndex(int sentPageIndex) {
        this.pageIndex = sentPageIndex;
    }

    public void setDownMotionY(float y) {
        mDownMotionY = y;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }

    public void setPrevMotionX(float x) {
        this.prevMotionX = x;
    }

    public void setAccumX(float x) {
        this.accumX = x;
    }

    /**
     * Each view type has its own cancel path, and views of other types are left as they are.
     */
    public void cancelPressedView() {
        View v = this.mPressedView;
        if (v instanceof CellLayout) {
            ((CellLayout)v).cancelPressState();
        } else if (v instanceof ItemIcon ) {
            ((ItemIcon)v).refreshGrid();
            ((ItemIcon)v).setIsUpState(true);
            ((ItemIcon)v).setIconPressed(false);
        } else if (v instanceof LauncherAppWidgetHostView) {
            ((LauncherAppWidgetHostView)v).cancelLongPress();
        }
    }

    public void setPrevMotionY(float y) {
        prevMotionY = y;
    }

    /**
     * Ties go to the vertical branch. From down (100,100): current (60,130) gives xDiff -40 and
     * yDiff 30, so the move is horizontal and the result is 3; current (130,130) has equal
     * magnitudes, so it counts as vertical, and yDiff 30 is not negative, which gives 0.
     */
    public void updateGestureResult(MotionEvent event) {
        float yDiff = getCurrentMotionY(event) - this.mDownMotionY;
        float xDiff = getCurrentMotionX(event) - this.mDownMotionX;
        boolean horiz = Math.abs(xDiff) > Math.abs(yDiff);
        if (horiz) {
            if (xDiff < 0.0f) {
                this.gestureResult = 3;
            } else {
                this.gestureResult = 2;
            }
        } else if (yDiff < 0.0f) {
            this.gestureResult = 1;
        } else {
            this.gestureResult = 0;
        }
    }

    public void setPageSlot(int pageSlot) {
        this.pageSlot = pageSlot;
    }

    /**
     * When the pointer is missing the current X reads 0, so this returns the absolute down X.
     */
    public float getAbsDeltaX(MotionEvent event) {
        float x = getCurrentMotionX(event);
        return Math.abs(x - this.mDownMotionX);
    }

    public void setAccumY(float accumY) {
        this.accumY = accumY;
    }

    public float getAbsDeltaY(MotionEvent event) {
        float y = getCurrentMotionY(event);
        return Math.abs((y - this.mDownMotionY));
    }

    /**
     * Only an ItemIcon is affected; click permission and the pressed look follow the same flag.
     */
    public void setViewPressed(View v, boolean pressed) {
        if (v != null && v instanceof ItemIcon) {
            ItemIcon icon = ((ItemIcon) v);
            Logger.d("Launcher.ActivePointer","setViewPressed isPressed="
                    + pressed );
            icon.setAllowClickEvent(pressed);
            icon.setIconPressed(pressed);
        }
    }

    public int getPointerId() {
        return pointerId;
    }

    /**
     * On a secondary finger down, the pressed state moves from the last down view to the view
     * under this pointer; if both are the same icon it is unpressed, then pressed again.
     */
    public void setViewStateOnPointerDown(View target, MotionEvent ev, View lastDownView) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        int pointerIndex = ev.findPointerIndex(this.pointerId);
        if (pointerIndex == -1) {
            if (Logger.isLoggable) {
                Logger.warn("Launcher.ActivePointer","setViewStateOnPointerDown pointerIndex == -1.");
            }
            return;
        }
        if(action != MotionEvent.ACTION_POINTER_DOWN){
            return;
        }
        View currentDownView = findTargetAtEvent(target, ev);
        setViewPressed(lastDownView, false);
        setViewPressed(currentDownView, true);
    }

    public float getLastX() {
        return lastX;
    }

    /**
     * cancelPressedView must run before mPressedView is nulled, or it would find no view to
     * cancel. Down positions and accumulators are not cleared here; getDownMotionX/Y zero the down
     * values when they are next read after release.
     */
    public void resetAll() {
        pointerId = -1;
        pageSlot = -1;
        anchorX = 0.0f;
        rawX = 0.0f;
        lastX = 0.0f;
        pageIndex = -1;
        lastPageIndex = -1;
        stepCount = 0;
        stepRestriction.reset();
        gestureResult = -1;
        cancelPressedView();
        mPressedView = null;
        touchInHotseat = false;
        prevMotionY = 0.0f;
    }

    /**
     * Also caches the value in mCurrentMotionX. A missing pointer yields 0, so deltas built on it
     * come out as the negated down X.
     */
    public float getCurrentMotionX(MotionEvent ev) {
        int pointerIndex = ev.findPointerIndex(pointerId);
        if (pointerIndex == -1) {
            if (Logger.isLoggable) {
                Logger.warn("Launcher.ActivePointer","getCurrentMotionX pointerIndex == -1.");
            }
            this.mCurrentMotionX = 0.0f;
        } else {
            this.mCurrentMotionX = ev.getX(pointerIndex);
        }
        return mCurrentMotionX;
    }

    public float getCurrentMotionY(MotionEvent ev) {
        int pointerIndex = ev.findPointerIndex(pointerId);
        if (pointerIndex == -1) {
            if (Logger.isLoggable) {
                Logger.warn("Launcher.ActivePointer","getCurrentMotionY pointerIndex == -1.");
            }
            this.mCurrentMotionY = 0.0f;
        } else {
            this.mCurrentMotionY = ev.getY(pointerIndex);
        }
        return mCurrentMotionY;
    }

    public float getDeltaX(MotionEvent event) {
        float currentMotionX = getCurrentMotionX(event);
        return currentMotionX - this.mDownMotionX;
    }

    /**
     * After release this overwrites the stored down X with 0 as a side effect of reading it.
     */
    public float getDownMotionX(){
        if (this.pointerId == -1) {
            this.mDownMotionX = 0;
        }
        return this.mDownMotionX;
    }

    /**
     * Same release rule as getDownMotionX, applied to Y.
     */
    public float getDownMotionY(){
        if (this.pointerId == -1) {
            this.mDownMotionY = 0;
        }
        return this.mDownMotionY;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public int getStepCount() {
        return stepCount;
    }

    public int getGestureResult() {
        return gestureResult;
    }

    public int getLastPageIndex() {
        return lastPageIndex;
    }

    public float getFirstDownX() {
        return firstDownX;
    }

    public float getRawX() {
        return rawX;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public long getDownTime() {
        return downTime;
    }

    public float getPrevMotionX() {
        return prevMotionX;
    }

    public float getAccumX() {
        return accumX;
    }

    public float getPrevMotionY() {
        return prevMotionY;
    }

    public int getPageSlot() {
        return pageSlot;
    }

    @Override
    public String toString() {
        return "ActivePointer{"
                + "mGestureResult="
                + gestureResult
                + ",mDownMotionX="
                + mDownMotionX
                + ",mDownMotionY="
                + mDownMotionY
                + '}';
    }

    /**
     * DragLayer children are scanned from last to first, and the first container that holds the
     * point decides the result, even when that result is null: a point on an empty workspace cell
     * returns null without checking the other children. SliderIndicator counts only while shown
     * and returns itself. For a Folder, its pages are tried first, then its indicator. Any other
     * target gives null.
     */
    public View findTargetView(View target, float x, float y) {
        int[] location = new int[2];

        if (target instanceof DragLayer) {
            ViewGroup layerGroup = (DragLayer) target;
            int childCount = layerGroup.getChildCount();
            for (int i = childCount - 1; i >= 0; i--) {
                View child = layerGroup.getChildAt(i);
                if (child instanceof Workspace) {
                    Workspace workspace = (Workspace) child;
                    int pageCount = workspace.getChildCount();
                    for (int j = 0; j < pageCount; j++) {
                        View screenPage = workspace.getChildAt(j);
                        if (screenPage instanceof CellLayout) {
                            screenPage.getLocationInWindow(location);
                            float screenX = location[0];
                            float screenY = location[1];
                            if (x >= screenX && x <= screenX + screenPage.getWidth()
                                    && y >= screenY && y <= screenY + screenPage.getHeight()) {
                                View targetView = workspace.getViewAtPoint(x, y);
                                return targetView;
                            }
                        }
                    }
                } else if (child instanceof Hotseat) {
                    Hotseat hotseat = (Hotseat) child;
                    hotseat.getLocationInWindow(location);
                    float screenX = location[0];
                    float screenY = location[1];
                    if (x >= screenX && x <= screenX + hotseat.getWidth()
                            && y >= screenY && y <= screenY + hotseat.getHeight()) {
                        View targetView = hotseat.getChildAtPoint(x, y);
                        return targetView;
                    }
                } else if (child instanceof SliderIndicator && child.isShown()) {
                    SliderIndicator indicator = (SliderIndicator) child;
                    indicator.getLocationInWindow(location);
                    float screenX = location[0];
                    float screenY = location[1];
                    if (x >= screenX && x <= screenX + indicator.getWidth()
                            && y >= screenY && y <= screenY + indicator.getHeight()) {
                        return indicator;
                    }
                }
            }
        } else if (target instanceof Folder) {
            Folder folder = (Folder) target;
            ViewGroup container = folder.getFolderPagedView();
            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View screenPage = container.getChildAt(i);
                if (screenPage instanceof CellLayout) {
                    CellLayout cellLayout = (CellLayout) screenPage;
                    cellLayout.getLocationInWindow(location);
                    float screenX = location[0];
                    float screenY = location[1];
                    if (x >= screenX && x <= screenX + cellLayout.getWidth()
                            && y >= screenY && y <= screenY + cellLayout.getHeight()) {
                        View targetView = cellLayout.getChildInRange(x, y);
                        return targetView;
                    }
                }
            }
            View indictor = folder.getIndicator();
            indictor.getLocationInWindow(location);
            float screenX = location[0];
            float screenY = location[1];
            if (x >= screenX && x <= screenX + indictor.getWidth()
                    && y >= screenY && y <= screenY + indictor.getHeight()) {
                return indictor;
            }
        }

        return null;
    }

    /**
     * Returns null when this pointer is missing from the event; otherwise it hit-tests at the
     * pointer's event coordinates.
     */
    public View findTargetAtEvent(View searchRoot, MotionEvent event) {
        int pointerIndex = event.findPointerIndex(pointerId);
        if (pointerIndex == -1) {
            if (Logger.isLoggable) {
                Logger.warn("Launcher.ActivePointer", "getPointZone pointerIndex == -1.");
            }
            return null;
        }
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);
        return findTargetView(searchRoot, x, y);
    }

    /**
     * Three levels, indexed by localRestrictionHigerSizeFactor from 0 to 2, pick the high, middle
     * or low cap from mLocalStepRestriction. Within a level, each sub-level step in
     * localRestrictionMiddleSizeFactor lowers the cap by localRestrictionLowerSizeFactor. reset
     * returns to level 0 with no accumulated slop.
     */
    public class StepRestriction {

        public final int maxRestriction;
        public final int mStepRestrictionLow;
        public final int mStepRestrictionHigh;
        public final int mStepRestrictionMiddle;
        public final int localRestrictionMultSize;
        public final int localRestrictionLowerSizeFactor;
        public final int[] mLocalStepRestriction;
        /**
         * Holds the caller's time value from the last level advance; consumeDelta compares it with
         * the current time.
         */
        public int lastEventTpye;
        public int localRestrictionHigerSizeFactor;
        public int localRestrictionMiddleSizeFactor;
        /**
         * Sums the steps granted within the current level; it is cleared whenever the level
         * advances.
         */
        public int mDiffTouchSlop;

        /**
         * Integer division throughout; for width 1080: max 154, low 49, high 108, middle 78,
         * localRestrictionMultSize (154-108)/3 = 15, and localRestrictionLowerSizeFactor
         * (108-49)/8 = 7.
         */
        public StepRestriction(Context context) {
            int screenWidth;
            if (context == null) {
                screenWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
            }else {
                screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            }

            this.maxRestriction = screenWidth / 7;
            this.mStepRestrictionLow = screenWidth / 22;
            this.mStepRestrictionHigh = screenWidth / 10;

            this.localRestrictionMultSize = (maxRestriction - mStepRestrictionHigh) / 3;
            this.mStepRestrictionMiddle = (mStepRestrictionHigh + mStepRestrictionLow) / 2;
            this.localRestrictionLowerSizeFactor = (mStepRestrictionHigh - mStepRestrictionLow) / 8;

            this.mLocalStepRestriction = new int[] {
                    mStepRestrictionHigh,
                    mStepRestrictionMiddle,
                    mStepRestrictionLow
            };
        }

        public void reset() {
            this.lastEventTpye = 0;
            this.localRestrictionHigerSizeFactor = 0;
            this.localRestrictionMiddleSizeFactor = 0;
            this.mDiffTouchSlop = 0;
        }

        /**
         * The level index stops at 2, the last array slot; once there, a call changes nothing, not
         * even the stored time.
         */
        public void advanceLevel(int time) {
            if (localRestrictionHigerSizeFactor < 2) {
                this.localRestrictionHigerSizeFactor += 1;
                this.lastEventTpye = time;
                this.localRestrictionMiddleSizeFactor = 0;
                this.mDiffTouchSlop = 0;
            }
        }

        /**
         * Returns the granted step and updates level state. The cap is the level cap minus the
         * sub-level reduction, limited to 70% of dH; at level 0 it may instead rise to min(40% of
         * dH, maxRestriction minus 15 per sub-level) when that is larger. With width 1080, dH 300,
         * level 0 and sub-level 0: current 108, heightLimit 210, so the cap is max(min(120, 154),
         * 108) = 120, and pixelDelta 200 gives step 120.
         */
        public int consumeDelta(int pixelDelta, int dH, int time) {
            int current = this.mLocalStepRestriction[this.localRestrictionHigerSizeFactor]
                    - this.localRestrictionMiddleSizeFactor * this.localRestrictionLowerSizeFactor;
            int heightLimit = dH * 7 / 10;

            int step = Math.min(pixelDelta, localRestrictionHigerSizeFactor == 0
                    ? Math.max(Math.min(dH * 4 / 10,
                            this.maxRestriction - this.localRestrictionMultSize * this.localRestrictionMiddleSizeFactor),
                            Math.min(current, heightLimit))
                    : Math.min(current, heightLimit));
            this.mDiffTouchSlop += step;
            if (this.localRestrictionHigerSizeFactor < 3) {
                // A gap of more than 7 time units since the last advance moves to the next level
                // at once and skips the sub-level update for this call.
                if (time - this.lastEventTpye > 7) {
                    advanceLevel(time);
                    return step;
                }
                int levelStep = this.mLocalStepRestriction[this.localRestrictionHigerSizeFactor];
                // In the example, pixelDelta 200 exceeds current 108, so the sub-level rises to 1
                // and the next level-0 cap becomes 108 - 7 = 101.
                if (pixelDelta > current
                        || this.mDiffTouchSlop > levelStep * (this.localRestrictionMiddleSizeFactor + 1)) {
                    int localRestrictionMiddleSizeFactor = this.localRestrictionMiddleSizeFactor + 1;
                    this.localRestrictionMiddleSizeFactor = localRestrictionMiddleSizeFactor;
                    // A fourth sub-level increment promotes to the next level, which resets the
                    // sub-level to 0. At level 2 the sub-level is clamped to 2, so the smallest
                    // cap is low minus two reductions: 49 - 14 = 35 for width 1080.
                    if (localRestrictionMiddleSizeFactor >= 4) {
                        advanceLevel(time);
                    }
                    if (this.localRestrictionHigerSizeFactor == 2 && this.localRestrictionMiddleSizeFactor > 2) {
                        this.localRestrictionMiddleSizeFactor = 2;
                    }
                }
            }
            return step;
        }

        /**
         * Uses the same cap formula as consumeDelta but changes no state, so callers can test a
         * step before committing it.
         */
        public int previewStep(int pixelDelta, int dH) {
            int current = this.mLocalStepRestriction[this.localRestrictionHigerSizeFactor]
                - this.localRestrictionMiddleSizeFactor * this.localRestrictionLowerSizeFactor;
            int heightLimit = dH * 7 / 10;
            return Math.min(pixelDelta, localRestrictionHigerSizeFactor == 0
              ? Math.max(Math.min(dH * 4 / 10,
                  maxRestriction - localRestrictionMultSize * localRestrictionMiddleSizeFactor),
                  Math.min(current, heightLimit))
              : Math.min(current, heightLimit));
        }

        @Override
        public String toString() {
            return "StepRestriction: mStepRestrictionLow=" + mStepRestrictionLow
					+ " mStepRestrictionHigh=" + mStepRestrictionHigh;
        }
    }
}
