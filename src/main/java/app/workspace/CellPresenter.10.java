package app.workspace;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import app.drag.DragObject;
import app.grid.GridOccupancy;
import app.grid.Region2;
import app.launcher.contract.CellGridView;
import app.launcher.contract.ScreenLayoutOps;
import app.util3.LauncherSpecialConstants;
import anim2.InterruptibleAnimator;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ScreenInfo2;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import log2.Logger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class CellPresenter implements ScreenLayoutOps {
    private static final String TAG = "Launcher.CellLayoutPresenter";
    public Context context;
    public CellGridView cellLayout;
    public ShortcutAndWidgetContainer cellGrid;
    public ScreenInfo2 dragInfo;

    public boolean isAnimating = false;
    public InterruptibleAnimator[] dropVisualizers;
    public int activeAnimatorCount;

    public int[] dragOffset;

    public ImageView dragIcon;
    public AnimationDrawable animationDrawable;

    public boolean hasHighlight = false;
    public int[] cellLocation = new int[2];

    public GridOccupancy occupancy;
    public GridOccupancy occupied;

    public final int[] cellBuffer;

    public int[] invalidPosition = new int[2];

    public ArrayList<View> dragViews = new ArrayList<View>();
    public Rect tempRect = new Rect();
    public final Stack<Rect> rectPool = new Stack<>();

    public boolean animating;
    public boolean animateOnLayout;

    public ShortcutAndWidgetContainer getContainer() {
        return cellGrid;
    }

    @Override
    public void onDragExit(DragObject object) {
        Logger.debug(TAG, "onDragExit...");
        cellBuffer[1] = -1;
        cellBuffer[0] = -1;

        dropVisualizers[activeAnimatorCount].animateBackward();
        activeAnimatorCount = (activeAnimatorCount + 1) % dropVisualizers.length;

        if (cellLayout instanceof HotseatCellLayout) {
            ((HotseatCellLayout) cellLayout).handleDragExit(object);
            commitTempPlacement();
        } else {
            animateToTargetPositions();
        }

        ((CellLayout) cellLayout).setIsDragOverlapping(false);
    }

    /**
     * Shifts the given views by the offset between the drag info's cell and the new region
     * of the dragged view and checks that they fit there.
     * @param operationList views to shift; views of the solution overlapping them are added
     * @param initialRect new region of the dragged view
     * @param block the dragged view, never added to the list
     * @param solution arrangement that holds the positions
     * @return whether the shifted views fit
     */
    public final boolean attemptSwapToView(ArrayList<View> operationList, Rect initialRect, View block,
                             ArrangeState solution) {
        Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "attemptSwapToView:");

        if (operationList.size() == 0) {
            Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "attemptSwapToView: views.size is 0");
            return true;
        }

        occupied.copyTo(occupancy);

        Rect boundingRect = new Rect();
        solution.getBoundingRectForViews(operationList, boundingRect);

        // Grow the group until no further view of the solution overlaps its bounds.
        boolean flag = true;
        Rect currentRect = new Rect();
        while (flag) {
            flag = false;
            for (View tempView : solution.views) {
                // Ensure that we don't try to add ourselves or a previously-added view
                if (operationList.contains(tempView) || tempView == block) {
                    continue;
                }

                Region2 area = solution.positions.get(tempView);
                if (area == null) {
                    continue;
                }

                currentRect.set(area.startX, area.startY, area.startX + area.endX, area.startY +
                        area.endY);

                if (boundingRect.contains(currentRect) || Rect.intersects(boundingRect,
                        currentRect)) {
                    operationList.add(tempView);
                    Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "attemptSwapToView: " +
                            "boundingRect addView:" + (tempView instanceof ItemIcon
                            ? ((ItemIcon) tempView).getTitle() : getViewLabel(tempView)));
                    // adjust the flag after each change.
                    flag = true;
                    boundingRect.union(currentRect);
                }
            }
        }

        for (View tempView : operationList) {
            Region2 area = solution.positions.get(tempView);
            if (area != null) {
                occupancy.markCells(area.startX, area.startY, area.endX, area.endY, false);
            }
        }

        occupancy.markCells(initialRect.left, initialRect.top, initialRect.width(), initialRect.height(),
                true);

        int[] dragCell = new int[2];
        if (DragObject.getInstance() == null || DragObject.getInstance().getDragInfo() == null) {
            Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "attemptSwapToView: DragObject or " +
                    "DragInfo is null");
            return false;
        }
        dragCell[0] = DragObject.getInstance().getDragInfo().getCellWidth();
        dragCell[1] = DragObject.getInstance().getDragInfo().getCellHeight();
        boolean swapPossible = false;
        if (dragCell[0] >= 0 && dragCell[1] >= 0) {
            int differenceX = dragCell[0] - initialRect.left;
            int differenceY = dragCell[1] - initialRect.top;

            boolean originalCellOccupied = false;
            for (View dragView : operationList) {
                Region2 area = solution.positions.get(dragView);
                if (area == null) {
                    continue;
                }

                area.startX += differenceX;
                area.startY += differenceY;

                if (!occupancy.isRegionVacant(area.startX, area.startY, area.endX, area.endY)) {
                    Logger.debug(TAG, "attemptSwapToView: originalCellOccupied, break");
                    originalCellOccupied = true;
                    break;
                }
            }
            swapPossible = !originalCellOccupied;
        }

        for (View dragView : operationList) {
            Region2 area = solution.positions.get(dragView);

            if (area == null) {
                continue;
            }

            // check for overlap using the rearranged Rect
            boolean vacant = occupancy.isRegionVacant(area.startX, area.startY, area.endX, area.endY);
            Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "attemptSwapToView:" +
                    " region cellandspan is vacant:" + vacant + ":" + area.toString());
            if (!vacant) {
                return false;
            }
            occupancy.markCells(area.startX, area.startY, area.endX, area.endY, true);
        }

        return swapPossible;
    }

    /**
     * Compares two cells by their index in row-major order.
     *
     * @return 1, 0 or -1 when the first cell comes after, at or before the second
     */
    public final int compareCells(int startX, int startY, int endX, int endY) {
        int startIndex = startY * cellLayout.getCellCountX() + startX;
        int endIndex = endY * cellLayout.getCellCountX() + endX;

        if (startIndex > endIndex) {
            return 1;
        } else if (startIndex == endIndex) {
            return 0;
        } else {
            return -1;
        }
    }

    public final void collectOverlappingViews(int left, int top, int width, int height,
                            List<View> refresh, Rect rect) {
        if (rect != null) {
            rect.set(left, top, left + width, top + height);
        }

        dragViews.clear();

        Rect rectViews = new Rect(left, top, left + width, top + height);
        Rect tempRect = new Rect();
        ShortcutAndWidgetContainer parent = cellGrid;

        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (refresh != null && refresh.contains(child)) {
                continue;
            }

            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child
                    .getLayoutParams();

            tempRect.set(lp.getCellX(), lp.getCellY(), lp.getCellX()
                    + lp.getCellHSpan(), lp.getCellY() + lp.getCellVSpan());

            if (Rect.intersects(rectViews, tempRect)) {
                dragViews.add(child);

                if (rect != null) {
                    rect.union(tempRect);
                }
            }
        }
    }


    @Override
    public void clearAll() {
        syncItemsToLayout(true);

        if (Launcher.getInstance() != null && isMenuState(Launcher.getInstance().getState())) {
            ((CellLayout) cellLayout).forcePlaceholderUpdate();
        }
    }

    public void onPresenterDetached() {
    }

    public final String getViewLabel(View view) {
        String label;
        if (view instanceof AppWidgetHostView) {
            AppWidgetHostView hostView = (AppWidgetHostView) view;
            AppWidgetProviderInfo providerInfo = hostView.getAppWidgetInfo();
            label = providerInfo != null ? providerInfo.label : "id:" + hostView.getAppWidgetId();
        } else {
            label = "nu-ll";
        }
        return label;
    }

    /**
     * Tracks the edges of a group of views within an arrangement.
     * Directions are bit flags 1, 2, 4 and 8; 15 marks all edges as pending.
     */
    public class EdgeTracker {
        // 注意数组的角标是坐标，值是单元格位置，如果为-1，表示不存在于此类别的边缘
        public int[] rightEdges;
        public int[] leftEdges;
        public int[] bottomEdges;
        public int[] topEdges;
        public boolean edgesValid;
        public int pendingEdges;
        public ArrayList<View> views;
        public ArrangeState solution;
        public Rect boundingRect = new Rect();
        public CellOrderComparator sorter = new CellOrderComparator();

        /**
         * @param views    views to track; shifting changes their positions in the solution
         * @param solution arrangement that holds the positions
         */
        public EdgeTracker(ArrayList<View> views, ArrangeState solution) {
            this.views = (ArrayList<View>) views.clone();
            this.solution = solution;

            rightEdges = new int[cellLayout.getCellCountY()];
            leftEdges = new int[cellLayout.getCellCountY()];
            bottomEdges = new int[cellLayout.getCellCountX()];
            topEdges = new int[cellLayout.getCellCountX()];

            resetEdges();
        }

        public void addView2(View view) {
            views.add(view);
            resetEdges();
        }

        public void computeEdges(int param) {
            int count = views.size();
            for (int i = 0; i < count; i++) {
                View child = views.get(i);
                Region2 cs = solution.positions.get(child);
                if (cs == null) {
                    Logger.error(TAG, "computeEdge, cs is null");
                    return;
                }
                if (param == 1) {
                    int otherCoordinate = cs.startX;
                    for (int ci = cs.startY; ci < (cs.startY + cs.endY); ci++) {
                        if (ci >= rightEdges.length) {
                            break;
                        }

                        if (otherCoordinate < rightEdges[ci] || rightEdges[ci] < 0) {
                            rightEdges[ci] = otherCoordinate;
                        }
                    }
                } else if (param == 2) {
                    int otherCoordinate = cs.startY;
                    for (int ci = cs.startX; ci < (cs.startX + cs.endX); ci++) {
                        if (ci >= bottomEdges.length) {
                            break;
                        }

                        if (otherCoordinate < bottomEdges[ci] || bottomEdges[ci] < 0) {
                            bottomEdges[ci] = otherCoordinate;
                        }
                    }
                } else if (param == 4) {
                    int otherCoordinate = (cs.startX + cs.endX);
                    for (int ci = cs.startY; ci < (cs.startY + cs.endY); ci++) {
                        if (ci >= leftEdges.length) {
                            break;
                        }

                        if (otherCoordinate > leftEdges[ci]) {
                            leftEdges[ci] = otherCoordinate;
                        }
                    }
                } else if (param == 8) {
                    int otherCoordinate = cs.startY + cs.endY;
                    for (int ci = cs.startX; ci < (cs.startX + cs.endX); ci++) {
                        if (ci >= topEdges.length) {
                            break;
                        }

                        if (otherCoordinate > topEdges[ci]) {
                            topEdges[ci] = otherCoordinate;
                        }
                    }
                }
            }
        }

        public Rect getBoundingRect() {
            if (edgesValid) {
                solution.getBoundingRectForViews(views, boundingRect);
            }

            return boundingRect;
        }

        public boolean isViewInBoundingRect(View op, View block,
                                                   int param) {
            Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "isViewInBoundingRect: ");
            Region2 currentPosCAS = solution.positions.get(op);
            Region2 dragPosCAS = solution.positions.get(block);
            if (currentPosCAS == null || dragPosCAS == null) {
                return false;
            }

            Rect P = new Rect();
            Rect S = new Rect();

            P.left = currentPosCAS.startX;
            P.right = currentPosCAS.startX + currentPosCAS.endX;
            P.top = currentPosCAS.startY;
            P.bottom = currentPosCAS.startY + currentPosCAS.endY;

            S.left = boundingRect.left;
            S.right = boundingRect.right;
            S.top = boundingRect.top;
            S.bottom = boundingRect.bottom;

            if (param == 1 || param == 4) {
                S.top = dragPosCAS.startY;
                S.bottom = dragPosCAS.startY + dragPosCAS.endY;
            } else {
                S.left = dragPosCAS.startX;
                S.right = dragPosCAS.startX + dragPosCAS.endX;
            }

            if (S.contains(P) || Rect.intersects(P, S)) {
                return true;
            }

            return false;
        }

        public boolean isViewInPushPath(View op, View block,
                                               int param) {
            Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "isViewInPushPath: ");
            Region2 cs = solution.positions.get(op);
            Region2 currentPosCAS = solution.positions.get(block);

            if (cs == null) {
                Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "isViewInPushPath: cs is null");
                return false;
            }

            if (currentPosCAS == null) {
                Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "isViewInPushPath: currentPosCAS is null");
                return false;
            }

            if (DragObject.getInstance() == null || DragObject.getInstance().getDragInfo() == null) {
                Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "isViewTouchingEdge: DragObject or " +
                        "DragInfo is null");
                return false;
            }

            ItemInfo2 dragInfo = DragObject.getInstance().getDragInfo();
            Rect P = new Rect();
            Rect T = new Rect();

            P.left = cs.startX;
            P.right = cs.startX + cs.endX;
            P.top = cs.startY;
            P.bottom = cs.startY + cs.endY;

            switch (param) {
                case 1:
                    T.left = dragInfo.getAttributeType();
                    T.right = currentPosCAS.startX + currentPosCAS.endX;
                    T.top = currentPosCAS.startY;
                    T.bottom = currentPosCAS.startY + dragInfo.getSpanY();
                    for (int i = T.top; i < T.bottom; i++) {
                        if (rightEdges[i] >= 0) {
                            T.left = Math.min(T.left, rightEdges[i]);
                        }
                    }
                    break;
                case 4:
                    T.left = currentPosCAS.startX;
                    T.right = dragInfo.getAttributeType() + dragInfo.getSpanX();
                    T.top = currentPosCAS.startY;
                    T.bottom = currentPosCAS.startY + dragInfo.getSpanY();
                    for (int i = T.top; i < T.bottom; i++) {
                        if (leftEdges[i] < cellLayout.getCellCountX()) {
                            T.right = Math.max(T.right, leftEdges[i]);
                        }
                    }
                    break;
                case 2:
                    T.left = currentPosCAS.startX;
                    T.right = currentPosCAS.startX + dragInfo.getSpanX();
                    T.top = dragInfo.getPriority();
                    T.bottom = currentPosCAS.startY + currentPosCAS.endY;

                    for (int i = T.left; i < T.right; i++) {
                        if (bottomEdges[i] >= 0) {
                            T.top = Math.min(T.top, bottomEdges[i]);
                        }
                    }
                    break;
                case 8:
                    T.left = currentPosCAS.startX;
                    T.right = currentPosCAS.startX + dragInfo.getSpanX();
                    T.top = currentPosCAS.startY;
                    T.bottom = dragInfo.getPriority() + dragInfo.getSpanY();

                    for (int i = T.left; i < T.right; i++) {
                        if (topEdges[i] < cellLayout.getCellCountY()) {
                            T.bottom = Math.max(T.bottom, topEdges[i]);
                        }
                    }

                    break;
            }

            if (T.contains(P) || Rect.intersects(P, T)) {
                return true;
            }

            return false;
        }

        public boolean isViewTouchingEdge(View view, int param) {
            Region2 cs = solution.positions.get(view);

            if ((pendingEdges & param) == param) {
                computeEdges(param);
                pendingEdges &= ~param;
            }

            if (cs == null) {
                Logger.error(TAG, "isViewTouchingEdge, cs is null");
                return false;
            }

            if (param == 1) {
                for (int i = cs.startY; i < (cs.startY + cs.endY); i++) {
                    if (rightEdges[i] == (cs.startX + cs.endX)) {
                        return true;
                    }
                }
            } else if (param == 2) {
                for (int i = cs.startX; i < (cs.startX + cs.endX); i++) {
                    if (bottomEdges[i] == (cs.startY + cs.endY)) {
                        return true;
                    }
                }
            } else if (param == 4) {
                for (int i = cs.startY; i < (cs.startY + cs.endY); i++) {
                    if (leftEdges[i] == cs.startX) {
                        return true;
                    }
                }
            } else if (param == 8) {
                for (int i = cs.startX; i < (cs.startX + cs.endX); i++) {
                    if (topEdges[i] == cs.startY) {
                        return true;
                    }
                }
            }

            return false;
        }

        public boolean isViewTouchingEdgeOrPath(View view,
                                                       View dragView, int param) {
            Region2 cs = solution.positions.get(view);

            if ((pendingEdges & param) == param) {
                computeEdges(param);
                pendingEdges &= ~param;
            }

            if (cs == null) {
                Logger.error(TAG, "isViewTouchingEdge: cs is null");
                return false;
            }

            if (param == 1) {
                for (int ci = cs.startY; ci < (cs.startY + cs.endY); ci++) {
                    if (ci >= rightEdges.length) {
                        break;
                    }

                    if (rightEdges[ci] == (cs.startX + cs.endX)) {
                        return true;
                    }
                }
            } else if (param == 2) {
                for (int ci = cs.startX; ci < (cs.startX + cs.endX); ci++) {
                    if (ci >= bottomEdges.length) {
                        break;
                    }

                    if (bottomEdges[ci] == (cs.startY + cs.endY)) {
                        return true;
                    }
                }
            } else if (param == 4) {
                for (int ci = cs.startY; ci < (cs.startY + cs.endY); ci++) {
                    if (ci >= leftEdges.length) {
                        break;
                    }

                    if (leftEdges[ci] == cs.startX) {
                        return true;
                    }
                }
            } else if (param == 8) {
                for (int ci = cs.startX; ci < (cs.startX + cs.endX); ci++) {
                    if (ci >= topEdges.length) {
                        break;
                    }

                    if (topEdges[ci] == cs.startY) {
                        return true;
                    }
                }
            }

            return !DragObject.getInstance().multiDrag && isViewInPushPath(view, dragView, param);
        }

        /**
         * Recomputes the bounding rectangle of the tracked views.
         *
         * @return whether the bounding rectangle stayed the same
         */
        public boolean refreshBoundingRect() {
            Rect bR = new Rect();

            bR.left = boundingRect.left;
            bR.right = boundingRect.right;
            bR.top = boundingRect.top;
            bR.bottom = boundingRect.bottom;

            solution.getBoundingRectForViews(views, boundingRect);

            boolean flag = boundingRect.equals(bR);
            Logger.debugTagged(TAG, LauncherSpecialConstants.LOG_PREFIX, "refreshBoundingRect: flag=" + flag);
            return flag;
        }

        /**
         * Reset the internal state of the edge tracker back to the state when it
         * was first constructed.
         */
        public void resetEdges() {
            for (int c = 0; c < cellLayout.getCellCountX(); c++) {
                bottomEdges[c] = -1;
                topEdges[c] = -1;
            }
            for (int row = 0; row < cellLayout.getCellCountY(); row++) {
                rightEdges[row] = -1;
                leftEdges[row] = -1;
            }
            pendingEdges = 15;
            edgesValid = true;
        }

        /**
         * Shift the stored coordinates of each view in the tracker in the given
         * direction by delta
         *
         * @param direction the direction to shift
         * @param delta     the amount to shift
         */
        public void shiftViews(int direction, int delta) {
            for (View view : views) {
                Region2 cs = solution.positions.get(view);

                if (cs == null) {
                    continue;
                }

                if (direction == 1) {
                    cs.startX -= delta;
                } else if (direction == 4) {
                    cs.startX += delta;
                } else if (direction == 2) {
                    cs.startY -= delta;
                } else {
                    cs.startY += delta;
                }
            }

            resetEdges();
        }

        /**
         * Sort the current views based on the sort mode
         *
         * @param mode direction to sort for
         */
        public void sortViews(int mode) {
            sorter.sortMode = mode;
            Collections.sort(views, sorter);
        }

        public void sortSolutionViews(int mode) {
            sorter.sortMode = mode;
            Collections.sort(solution.views, sorter);
        }

        /**
         * Orders views by their position in the arrangement for the given direction.
         */
        public class CellOrderComparator implements Comparator<View> {
            public int sortMode = 0;

            @Override
            public int compare(View start, View end) {
                Region2 startRegion;
                Region2 otherRegion;
                startRegion = solution.positions.get(start);
                otherRegion = solution.positions.get(end);
                if (startRegion == null || otherRegion == null) {
                    return 0;
                }

                switch (sortMode) {
                    case 1:
                        // We want to sort in such a way that items at the right always come first
                        return otherRegion.startX + otherRegion.endX - (startRegion.startX +
                                startRegion.endX);
                    case 2:
                        // We want to sort in such a way that items at the bottom always come first
                        return otherRegion.startY + otherRegion.endY - (startRegion.startY +
                                startRegion.endY);
                    case 8:
                        return startRegion.startY - otherRegion.startY;
                    case 4:
                        return startRegion.startX - otherRegion.startX;
                    default:
                        return startRegion.startY - otherRegion.startY;
                }
            }
        }
    }

    /**
     * Holds the positions of views for one arrangement, together with a saved copy.
     */
    public static class ArrangeState extends Region2 {
        public HashMap<View, Region2> positions = new HashMap<View, Region2>();
        public HashMap<View, Region2> solutionPositions = new HashMap<View, Region2>();
        public ArrayList<View> views = new ArrayList<View>();
        public boolean solved = false;

        public void addPosition(View view, Region2 cs) {
            positions.put(view, cs);
            solutionPositions.put(view, new Region2());
            views.add(view);
        }

        public int getArea() {
            return endY * endX;
        }

        public void dumpPositions() {
            Iterator<Map.Entry<View, Region2>> iterator = positions.entrySet().iterator();

            Logger.debug(TAG, "start to dump solution position");
            while (iterator.hasNext()) {
                Map.Entry<View, Region2> entry = iterator.next();
                if (entry.getKey() instanceof ItemIcon) {
                    ItemIcon itemIcon = (ItemIcon) entry.getKey();
                    Logger.debug(TAG, "dump solution position, title: " + (null != itemIcon ? itemIcon.getTitle() : "nu-ll") + ",cellAndSpan:" + entry.getValue());
                } else {
                    Logger.debug(TAG, "dump solution position, cs: " + entry.getKey() + ",title:" + entry.getValue());
                }
            }
        }

        public void getBoundingRectForViews(ArrayList<View> views2, Rect rect) {
            Logger.debug(TAG, "getBoundingRectForViews: ");
            boolean first = true;
            for (View output : views2) {
                Region2 output2 = positions.get(output);
                if (output2 != null) {
                    if (first) {
                        rect.set(output2.startX, output2.startY, output2.startX + output2.endX,
                                output2.startY + output2.endY);
                        first = false;
                    } else {
                        rect.union(output2.startX, output2.startY, output2.startX + output2.endX,
                                output2.startY + output2.endY);
                    }
                }
            }
        }

        /**
         * Copies the saved solution back into the current positions.
         */
        public void applySolution() {
            for (View view : solutionPositions.keySet()) {
                positions.get(view).copyFrom(solutionPositions.get(view));
            }
        }

        public void saveSolution() {
            for (View view : positions.keySet()) {
                solutionPositions.get(view).copyFrom(positions.get(view));
            }
        }

        @Override
        public String toString() {
            dumpPositions();
            return super.toString();
        }
    }
}
