package app.workspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.AllAppsRecyclerView;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.hotseat.xspace.XSpaceCellLayout;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import app.drag.DragController;
import app.drag.DragObject;
import app.drag.InfoItemView;
import app.grid.GridOccupancy;
import app.grid.Region2;
import app.launcher.contract.CellGridView;
import app.launcher.contract.ScreenLayoutOps;
import anim2.InterruptibleAnimator;
import launcher.message.ThemeStyle;
import log2.Logger;
import java.util.ArrayList;
import java.util.List;

import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

public class CellPresenter implements ScreenLayoutOps {
  private static final String LOG_TAG = "Launcher.CellLayoutPresenter";

  /**
   * Duration in milliseconds for moving views while cells are marked.
   */
  private static final int MARK_CELLS_DURATION = 150;
  /**
   * Length of an (x, y) cell pair array.
   */
  private static final int APP_INFO_DIVISION = 2;

  public CellGridView cellLayout;
  public int dropCellX;

  public float[] highlightAlphas;

  public Rect[] highlightRects;
  /**
   * Indexed [x][y].
   */
  public boolean[][] reservedCells;
  public InterruptibleAnimator[] dropVisualizers;
  public boolean hasHighlight = false;

  public GridOccupancy occupancy;
  public GridOccupancy occupied;

  public Context mContext;

  /**
   * Indexed [x][y]; set and cleared by moveCell.
   */
  public boolean[][] blockedCells;

  public boolean itemPlacementDirty;

  public boolean animating;
  public List<ValueAnimator> runningAnimators;
  public Paint highlightPaint;

  public ImageView dragIcon;
  public AnimationDrawable animationDrawable;

  public boolean isAnimating = false;

  public boolean animateOnLayout;
  public ShortcutAndWidgetContainer cellGrid;
  /**
   * 初始化拖动时替换的参数.
   *
   * @param dropX 拖动释放的x坐标
   * @param dropY 拖动释放的y坐标
   */
  public final void initSwapParam(int dropX, int dropY) {
    Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness, "initSwapParam:");
    // Without a drag object or drag info there is nothing to place, so the method leaves the
    // item's cell values unchanged.
    if (DragObject.getInstance() == null || DragObject.getInstance().getDragInfo() == null) {
      Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
              "initSwapParam: DragObject or DragInfo is null, return false");
      return;
    }
    ItemInfo2 dragInfo = DragObject.getInstance().getDragInfo();
    if (dragInfo.getScreenId() == this.getScreenId()) {
      Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
              "initSwapParam: in same screen swap");
      dragInfo.setCellSpanX(dragInfo.getAttributeType());
      dragInfo.setCellWidth(dragInfo.getPriority());

    } else {
      Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
              "initSwapParam: in overscreen swap");
      int[] cellXY = new int[APP_INFO_DIVISION];
      int[] existXY = new int[APP_INFO_DIVISION];
      // The item's own span is passed as both the minimum and the wanted size, so the area found
      // always fits it exactly.
      int[] result = findNearestArea(dropX, dropY,
              dragInfo.getSpanX(), dragInfo.getSpanY(),
              dragInfo.getSpanX(), dragInfo.getSpanY(),
              true, cellXY, existXY);
      Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
              "initSwapParam: in overscreen swap: result[0]=" + result[0] + ", result[1]=" + result[1]);
      dragInfo.setCellSpanX(result[0]);
      dragInfo.setCellWidth(result[1]);
    }
  }

  @Override
  public void executeAutoCover(int[] targetCell, GridOccupancy savedOccupied) {
    Logger.debug(LOG_TAG, "executeAutoCover---targetCell(" + targetCell[0] + "," + targetCell[1] + ")");
    if (occupied == null) {
      Logger.error(LOG_TAG, "executeAutoFill mOccupied is null, return.");
      return;
    }
    //当前各个view的位置信息
    ArrangeState currentState = new ArrangeState();
    snapshotCellPositions(currentState, false);
    if (Logger.isLoggable) {
      currentState.dumpPositions();
    }
    // The search works on a copy of the live occupancy, so every move below is tentative until the
    // arrangement is applied and committed at the end.
    GridOccupancy autoCoverOccupancy = new GridOccupancy(cellLayout.getCellCountX(), cellLayout.getCellCountY());
    occupied.copyTo(autoCoverOccupancy);
    if (savedOccupied != null) {
      savedOccupied.printOccupancy("savedOccupancy");
    }
    autoCoverOccupancy.printOccupancy("autoCoverOccupancy");
    int targetX = targetCell[0];
    int targetY = targetCell[1];
    // A target in the last column has nothing after it in its row, so only the following rows are
    // scanned. Otherwise the rest of the target row is scanned first, then the following rows.
    if (targetX == cellLayout.getCellCountX() - 1) {
      for (int j = targetY + 1; j < cellLayout.getCellCountY(); j++) {
        for (int k = 0; k < cellLayout.getCellCountX(); k++) {
          //先尝试向前补位
          if (autoCoverOccupancy.isOccupied(k, j)) {
            int[]result = new int[APP_INFO_DIVISION];
            if (canCoverCell(targetCell, new int[]{k, j}, result, autoCoverOccupancy, savedOccupied)) {
              View child = cellLayout.getViewAt(k, j);
              Region2 r = null;
              if (child != null && child instanceof ItemIcon) {
                r = currentState.positions.get(child);
                // Only single-cell items move (endX and endY both 1). Larger items, and views
                // missing from the snapshot, stay where they are.
                if (r == null || (r.endX != 1 || r.endY != 1)) {
                  Logger.warn(LOG_TAG, "1. CellAndSpan is null!");
                  continue;
                }
                Logger.debug(LOG_TAG, "executeAutoCover " + " title="
                  + ((ItemIcon) child).getPresenter().getInfo().getTitle()
                  + ", c.cellXY=(" + r.startX + "," + r.startY + ") ----> result=(" + result[0] + "," + result[1] + ")");
              } else {
                continue;
              }
              // The copy is updated before the next candidate is checked, so later canCoverCell
              // calls see the new cell taken and the old one free. Scanning in row-major order
              // moves items forward in reading order.
              autoCoverOccupancy.markCell(result[0], result[1], true);
              autoCoverOccupancy.markCell(r.startX, r.startY, false);
              r.startX = result[0];
              r.startY = result[1];
            }
          }
        }
      }
    } else {
      for (int i = targetX + 1; i < cellLayout.getCellCountX(); i++) {
        //先尝试向前补位
        if (autoCoverOccupancy.isOccupied(i, targetY)) {
          int[]result = new int[APP_INFO_DIVISION];
          boolean canCover = canCoverCell(targetCell, new int[]{i, targetY},
            result, autoCoverOccupancy, savedOccupied);
          Logger.debug(LOG_TAG, "executeAutoCover re:" + canCover);
          if (canCover) {
            View child = cellLayout.getViewAt(i, targetY);
            Region2 r = null;
            if (child != null && child instanceof ItemIcon) {
              r = currentState.positions.get(child);
              if (r == null || (r.endX != 1 || r.endY != 1)) {
                Logger.warn(LOG_TAG, "2. CellAndSpan is null!");
                continue;
              }
              Logger.debug(LOG_TAG, "executeAutoCover " + " title="
                + ((ItemIcon) child).getPresenter().getInfo().getTitle()
                + ", c.cellXY=(" + r.startX + "," + r.startY + ") ----> result=(" + result[0] + "," + result[1] + ")");
            } else {
              continue;
            }

            autoCoverOccupancy.markCell(result[0], result[1], true);
            autoCoverOccupancy.markCell(r.startX, r.startY, false);
            r.startX = result[0];
            r.startY = result[1];
          }
        }
      }

      for (int j = targetY + 1; j < cellLayout.getCellCountY(); j++) {
        for (int k = 0; k < cellLayout.getCellCountX(); k++) {
          //先尝试向前补位
          if (autoCoverOccupancy.isOccupied(k, j)) {
            int[]result = new int[APP_INFO_DIVISION];
            if (canCoverCell(targetCell, new int[]{k, j}, result, autoCoverOccupancy, savedOccupied)) {
              View child = cellLayout.getViewAt(k, j);
              Region2 r = null;
              // From the following rows, folder icons move as well as app icons. In the two loops
              // above, only app icons move.
              if (child instanceof ItemIcon || child instanceof OriginFolderIcon) {
                r = currentState.positions.get(child);
                if (r == null || (r.endX != 1 || r.endY != 1)) {
                  Logger.warn(LOG_TAG, "3. CellAndSpan is null!");
                  continue;
                }
                if (child instanceof ItemIcon) {
                  Logger.debug(LOG_TAG, "executeAutoCover " + " title="
                    + ((ItemIcon) child).getPresenter().getInfo().getTitle()
                    + ", c.cellXY=(" + r.startX + "," + r.startY + ") ----> result=(" + result[0] + "," + result[1] + ")");
                } else if (child instanceof OriginFolderIcon) {
                  Logger.debug(LOG_TAG, "executeAutoCover " + " title="
                    + ((OriginFolderIcon) child).getPresenter().getInfo().getTitle()
                    + ", c.cellXY=(" + r.startX + "," + r.startY + ") ----> result=(" + result[0] + "," + result[1] + ")");
                }
              } else {
                continue;
              }

              autoCoverOccupancy.markCell(result[0], result[1], true);
              autoCoverOccupancy.markCell(r.startX, r.startY, false);
              r.startX = result[0];
              r.startY = result[1];
            }
          }
        }
      }
    }

    Logger.debug(LOG_TAG, "executeAutoCover after findFirstAvailableVacantCell");
    if (Logger.isLoggable) {
      currentState.dumpPositions();
    }
    //进行动画
    animateItemsToArrangement(currentState, 150);
    applyArrangement(currentState, null);
    commitTempPlacement();
    cellGrid.requestLayout();
  }

  /**
   * 是否存在Tips应用图标
   */
  public boolean hasTipsIcon() {
    final int childCount = cellGrid.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View view = cellGrid.getChildAt(i);
      if (view instanceof ItemIcon) {
        final ItemIcon childView = (ItemIcon) view;
        // Only app icons are checked, against a fixed package name.
        if (childView.getComponentName() != null
          && "com.vivo.Tips".equals(childView.getComponentName().getPackageName())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The entry is inserted before the first entry it precedes, which keeps the list ordered. An
   * entry with the same start cell is not added again.
   */
  public final void insertCellSorted(ArrayList<Region2> cellList, Region2 inCell) {
    for (int i = 0; i < cellList.size(); i++) {
      Region2 r = cellList.get(i);
      int res = compareCells(inCell.startX, inCell.startY, r.startX, r.startY);
      if (res == -1) {
        //插入左border
        cellList.add(i, inCell);
        break;
      } else if (res == 0) {
        //已经有了
        break;
      }
    }
  }

  /**
   * 根据拖拽来源所在的布局，更新当前布局的占位显示.
   */
  @Override
  public void updateDragTarget(final DragObject drag) {
    // Layouts of type 1 and extra-space layouts never show a drag placeholder.
    if (getCellLayoutType() == 1
            || cellLayout instanceof XSpaceCellLayout) {
      return;
    }
    CellLayout cell = (CellLayout) cellLayout;
    InfoItemView drapInfo = drag.getCurrentDragItem();
    CellLayout dropTarget = null;
    Workspace dragParent = null;
    // The dragged view sits in a container whose parent is the cell layout the drag started from.
    if (drapInfo != null && drag.getCurrentDragItem().getItemView() != null) {
      View view = (View) drag.getCurrentDragItem().getItemView().getParent();
      if (view instanceof AllAppsRecyclerView) {
        updateLayoutVisibility(cell);
        return;
      } else if (null != view) {
        View parentLayout = (View) view.getParent();
        if (parentLayout instanceof CellLayout) {
          dropTarget = (CellLayout) parentLayout;
          if (dropTarget.getParent() instanceof Workspace) {
            dragParent = (Workspace) dropTarget.getParent();
          }
        }
      }
    } else {
      return;
    }

    if (dropTarget == null) {
      return;
    }
    Launcher.LauncherState state = getDragState();
    // In menu states, only the source layout fades its placeholder. All others are left untouched.
    if (state != null && isMenuState(state)) {
      if (cell == dropTarget) {
        cell.fadeOutPlaceholder(true);
      }
      return;
    }
    Workspace parent = null;
    if (cell.getParent() instanceof Workspace) {
      parent = (Workspace) cell.getParent();
    }
    int sourType = dropTarget.getCellLayoutType();
    int dropType = cell.getCellLayoutType();
    // Placeholder rules by source type. For 1, a type-0 target shows it only on the workspace's
    // current screen. For 0 and 5, a target of the same type shows it only on the source. For 2, a
    // target shows it only when both share the same workspace.
    switch (sourType) {
      case 1:
        if (dropType == 0) {
          if (parent == null) {
            return;
          }

          cell.showPlaceholder(parent.getCurrentScreen() == cell);
        }
        break;

      case 0:
        if (dropType == 0) {
          cell.showPlaceholder(dropTarget == cell);
        }
        break;

      case 2:
        if (parent == dragParent) {
          cell.showPlaceholder(dropTarget == cell);
        }
        break;
      case 5:
        if (dropType == 5) {
          cell.showPlaceholder(dropTarget == cell);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void animateToTargetPositions() {
    onPresenterDetached();
    if (itemPlacementDirty) {
      final int count = cellGrid.getChildCount();
      for (int j = 0; j < count; j++) {
        View child = cellGrid.getChildAt(j);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        // Only views whose temporary cell drifted from their committed cell are moved back, using
        // a 150 ms layout.
        if (lp.getTmpCellX() != lp.getCellX() || lp.getTmpCellY() != lp.getCellY()) {
          lp.setTmpCellX(lp.getCellX());
          lp.setTmpCellY(lp.getCellY());
          cellLayout.layoutView(child, lp.getCellX(), lp.getCellY(), 150, 0, false, false);
        }
      }
      setItemPlacementDirty(false);
    }
  }

  @Override
  public void moveCell(final int x, final int y, final int width, final int height, boolean move) {
    // A negative origin would index outside blockedCells, so nothing is marked.
    if (x < 0 || y < 0) {
      Logger.error(LOG_TAG, "clearCellTempMark, error cellXY: " + x + "," + y);
      return;
    }
    // A span is clipped to the grid, so a width or height that runs past the edge only marks the
    // cells inside it.
    for (int i = x; (i < x + width) && (i < occupied.cellCountX); i++) {
      for (int j = y; (j < y + height) && (j < occupied.cellCountY); j++) {
        blockedCells[i][j] = move;
      }
    }
  }

  /**
   * 是否有阻塞式child
   */
  public boolean hasBlockingChild() {
    final int count = cellGrid.getChildCount();
    for (int j = 0; j < count; j++) {
      final View view = cellGrid.getChildAt(j);
      if (view instanceof LauncherAppWidgetHostView) {
        return true;
      }
      if (view instanceof LauncherActivityViewContainer) {
        return true;
      }
      // Any app icon that has both a presenter and info counts as blocking, as do widgets and
      // activity containers. An empty layout gives false.
      if (view instanceof ItemIcon) {
        final ItemIcon childView = (ItemIcon) view;
        if (childView.getPresenter() == null) {
          continue;
        }
        ItemInfo2 info = childView.getPresenter().getInfo();
        if (info == null) {
          continue;
        }
        if (info instanceof ComponentGroupInfo) {
          ((ComponentGroupInfo) info).getChildLimit();
        }
        return true;
      }
    }
    return false;
  }

  public void animateItemsToArrangement(final ArrangeState state, int duration) {
    // Clearing only forgets the earlier animators; it does not cancel them.
    if (null != runningAnimators) {
      if (runningAnimators.size() > 0) {
        runningAnimators.clear();
      }
    }
    int childCount = cellGrid.getChildCount();

    for (int i = 0; i < childCount; i++) {
      final View child = cellGrid.getChildAt(i);

      Region2 c = state.positions.get(child);
      final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
      if (c != null) {
        final int oldX = lp.getX();
        final int oldY = lp.getY();

        // We use the temporary coordinates to get the new x,y without modifying the object
        lp.setUseTmpCoords(true);
        lp.isLockedToGrid = true;
        lp.setTmpCellX(c.startX);
        lp.setTmpCellY(c.startY);
        cellGrid.setup(lp);
        // While unlocked from the grid, the view is placed by the lp x and y that the animator
        // writes.
        lp.isLockedToGrid = false;
        lp.setUseTmpCoords(false);

        // Laying out with temporary cells gives the target pixel position. The old x and y are
        // then restored so the view does not jump before the animation.
        final int newX = lp.getX();
        final int newY = lp.getY();
        lp.setX(oldX);
        lp.setY(oldY);
        // Exit early if we're not actually moving the view
        if (oldX == newX && oldY == newY) {
          // A view that does not move is locked back to the grid at once, and no animator is
          // created.
          lp.isLockedToGrid = true;
          continue;
        }

        // Layout type 2 jumps straight to the target unless animating is set. Every other type
        // animates.
        if (animating || getCellLayoutType() != 2) {
          ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
          va.setDuration(duration);

          va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
              float a = (Float) animation.getAnimatedValue();
              // Linear interpolation, for example a=0.5 with oldX=100 and newX=300 gives x=200.
              lp.setX((int) (a * newX + (1 - a) * oldX));
              lp.setY((int) (a * newY + (1 - a) * oldY));
              child.requestLayout();
            }

          });
          va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              lp.isLockedToGrid = true;
              child.requestLayout();
              Logger.debug(LOG_TAG, "animateItemsToArrangeSolution end");
            }
          });
          va.start();
          if (runningAnimators != null) {
            runningAnimators.add(va);
          }
        } else {
          lp.setX(newX);
          lp.setY(newY);
          lp.isLockedToGrid = true;
          child.requestLayout();
        }
      }
    }
  }

  @Override
  public void swapCells(int x, int y) {
    if (cellLayout.getCellLayoutType() == 1) {
      // Both grids are replaced by new, empty x by y grids. Any earlier marks are dropped.
      occupied = new GridOccupancy(x, y);
      occupancy = new GridOccupancy(x, y);
    }

  }

  public final boolean isDragState(Launcher.LauncherState state) {
    // MENU_DRAG and MENU_FOLDER_DRAG count as drag states and also as menu states.
    return state == Launcher.LauncherState.DRAG || state == Launcher.LauncherState.USER_FOLDER_DRAG
            || state == Launcher.LauncherState.MENU_DRAG
            || state == Launcher.LauncherState.MENU_FOLDER_DRAG
            || state == Launcher.LauncherState.ALL_APPS_DRAG;
  }

  @Override
  public void drawLayout(Canvas canvas) {
    if (canvas == null) {
      return;
    }
    if (cellLayout instanceof HotseatCellLayout) {
      return;
    }
    // Nothing is drawn during pre-drag. Highlights appear only once the launcher is in drag state
    // and the controller reports a drag.
    if (DragController.getInstance().isPreDrag2()) {
      return;
    }
    Launcher launcher = Launcher.getInstance();
    if (launcher != null && launcher.isInDragState() && DragController.getInstance().isDragging()) {
      Paint paint = highlightPaint;
      final float radius = LauncherUtilities.getDefaultTitleHeight();
      // highlightRects, highlightAlphas and dropVisualizers are parallel arrays read at the same
      // index.
      for (int i = 0; i < highlightRects.length; i++) {
        float value = highlightAlphas[i];
        float MIN_ALPHA = 0.01f;
        if (value > MIN_ALPHA) {
          Rect rect = highlightRects[i];
          if (dropVisualizers[i].isInterrupted() && rect != null) {
            // Rounds the alpha, for example 127.6 becomes 128.
            paint.setAlpha((int) (value + 0.5f));
            canvas.drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, radius, radius, paint);
          }
        }
      }
    }
  }

  public final boolean isMenuState(Launcher.LauncherState state) {
    return state == Launcher.LauncherState.MENU || state == Launcher.LauncherState.MENU_FOLDER
            || state == Launcher.LauncherState.MENU_HAND
            || state == Launcher.LauncherState.MENU_DRAG
            || state == Launcher.LauncherState.MENU_FOLDER_DRAG
            || state == Launcher.LauncherState.MENU_ALL_APPS
            || state == Launcher.LauncherState.MENU_SETTING
            || state == Launcher.LauncherState.MENU_ALL_APPS_DRAG;
  }

  public final void animateItemsToSolution(ArrangeState state, List<View> ignoreView, boolean markCells) {
    if (occupancy == null) {
      Logger.error(LOG_TAG, "animateItemsToSolution occupied is null.");
      return;
    }
    // Occupancy is rebuilt from scratch, so ignored views and views without a position end up
    // unmarked.
    occupancy.clear();
    int childCount = cellGrid.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = cellGrid.getChildAt(i);
      if (ignoreView != null && ignoreView.contains(child)) {
        continue;
      }
      Region2 c = state.positions.get(child);
      if (c != null) {
        if (child instanceof ItemIcon) {
          ItemIcon itemIcon = (ItemIcon) child;
          Logger.debug(LOG_TAG, "animateItemsToSolution:ItemIcon c:" + c + ":" + itemIcon.getTitle());
        } else if (child instanceof OriginFolderIcon) {
          OriginFolderIcon originFolderIcon = (OriginFolderIcon) child;
          Logger.debug(LOG_TAG, "animateItemsToSolution:OriginFolderIcon c:" + c + ":" + originFolderIcon.getTitle());
        }
        cellLayout.layoutView(child, c.startX, c.startY,
          MARK_CELLS_DURATION, 0, false, false);
        occupancy.markArea(c.startX, c.startY, c.endX, c.endY, true);
      }
    }
    // With markCells, the drag region held in the state is also reserved. Without it, the rebuilt
    // grid is pushed to the layout, except during pre-drag.
    if (markCells) {
      occupancy.markArea(state.startX, state.startY, state.endX, state.endY, true);
    } else {
      if (!DragObject.getInstance().isInPreDrag()) {
        cellLayout.setOccupied(occupancy.occupied);
      }
    }
  }

  @Override
  public void updateItemViews(ThemeStyle inflater) {
    // Children are taken from the layout itself, not from the item container used elsewhere in
    // this class.
    int childCount = cellLayout.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View view = cellLayout.getChildAt(i);
      if (view instanceof ItemIcon) {
        ((ItemIcon) view).getPresenter().updateThemeStyle(inflater);
      } else if (view instanceof ShortcutAndWidgetContainer) {
        ((ShortcutAndWidgetContainer) view).applyPresenterInfo(inflater);
      } else {
        Logger.error(LOG_TAG, "no support view: " + view);
      }
    }
  }

  public final void snapshotCellPositions(ArrangeState state, boolean forDrag) {
    int childCount = cellGrid.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = cellGrid.getChildAt(i);
      CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
      // A drag snapshot reads the temporary cells of the move in progress. Otherwise it reads the
      // committed cells.
      if (forDrag) {
        state.putPosition(child, new Region2(lp.getTmpCellX(), lp.getTmpCellY(),
          lp.getSpanX(), lp.getSpanY()));
      } else {
        state.putPosition(child, new Region2(lp.getCellX(), lp.getCellY(),
          lp.getSpanX(), lp.getSpanY()));
      }
    }
  }

  public final boolean isWorkspaceState(Launcher.LauncherState state) {
    return state == Launcher.LauncherState.WORKSPACE || state == Launcher.LauncherState.USER_FOLDER || state == Launcher.LauncherState.ALL_APPS;
  }

  /**
   * 累加被标记且被占用的格子中只占一个cell的子view的数量.
   *
   * @param itemViews 生成位置快照时传入的view列表
   * @return 数量
   */
  @Override
  public int countViews(List<View> itemViews) {
    for (int i = 0; i < occupied.cellCountY; i++) {
      for (int j = 0; j < occupied.cellCountX; j++) {
        // reservedCells and occupied are both indexed [x][y]; the outer loop walks rows.
        if (reservedCells[j][i] && occupied.isOccupied(j, i)) {
          ArrangeState arrangeState = new ArrangeState();
          fillArrangeState(arrangeState, true, itemViews);
          View child = findViewAt(j, i, arrangeState);
          Region2 regionSpan = arrangeState.positions.get(child);
          //只计算占一个cell的view
          if (regionSpan != null && regionSpan.endX == 1 && regionSpan.endY == 1) {
            // The count is added to the dropCellX field, which is not reset here, so the result
            // includes whatever it held before the call.
            dropCellX++;
          }
        }
      }
    }
    return dropCellX;
  }
}
