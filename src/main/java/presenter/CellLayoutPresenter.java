/*
 * Adds grid checks for a morph item icon or folder icon being moved. They test whether a touch
 * hits the icon's morph button, whether a target region fits once the icon's own cells are freed,
 * and how to shift a target cell aside. The placement helpers unmark the icon's span in the shared
 * occupancy grid so it does not block itself, and restore it only when placement fails.
 */
package presenter;

import app.launcher.contract.CellGridView;
import app.workspace.CellPresenter;
import app.grid.CellLayout2;
import app.grid.Region2;
import app.morph.MorphController;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import log2.Logger;

public class CellLayoutPresenter extends CellPresenter {
    /**
     * Replaced with a fresh Rect on each isEventInButtonArea call that gets past its null check,
     * so this initial instance is used only until then.
     */
    public Rect tempRect = new Rect();

    public CellLayoutPresenter(Context context, CellGridView grid) {
        super(context, grid);
    }

    public boolean hasFreeNeighbor(CellLayout2 cell) {
        // When endX times endY exceeds 1 (for example 2 and 1), the method returns true without
        // probing. Otherwise the four direct neighbors are tested in turn.
        if (cell.endY * cell.endX > 1) {
            return true;
        }
        // The order is left, right, above, below, stopping at the first free cell.
        if (isAreaFree(cell.startX - 1, cell.startY, 1, 1)) {
            return true;
        }
        if (isAreaFree(cell.startX + 1, cell.startY, 1, 1)) {
            return true;
        }
        if (isAreaFree(cell.startX, cell.startY - 1, 1, 1)) {
            return true;
        }
        if (isAreaFree(cell.startX, cell.startY + 1, 1, 1)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean findNearestArea(int[] touchPixelXY, int spanY, int[] result, int minSpanX, int minSpanY) {
        return super.findNearestArea(touchPixelXY, spanY, result, minSpanX, minSpanY);
    }

    public boolean isEventInButtonArea(MotionEvent motionEvent) {
        MorphItemIcon morphItemIcon = MorphController.getInstance().getMorphItemIcon();
        OriginFolderIcon originFolderIcon = MorphController.getInstance().getOriginFolderIcon();
        String str = "Launcher.CellLayoutPresenter";
        StringBuilder stringBuilder = new StringBuilder();
        String str2 = "checkEventInBtnArea morphItemIcon:";
        stringBuilder.append(str2);
        if (morphItemIcon != null) {
            str2 = morphItemIcon.getTitle();
        } else {
            str2 = "nu-ll";
        }
        stringBuilder.append(str2);
        stringBuilder.append(", originFolderIcon:");
        if (originFolderIcon != null) {
            str2 = originFolderIcon.getTitle();
        } else {
            str2 = "nu-ll";
        }
        stringBuilder.append(str2);
        String str3 = stringBuilder.toString();
        Logger.debug(str, str3);
        // With neither icon present there is no button to hit.
        if (morphItemIcon == null && originFolderIcon == null) {
            return false;
        }
        int[] iArr = new int[2];
        Rect rect;
        // The morph item icon takes precedence when both icons exist.
        if (morphItemIcon != null) {
            morphItemIcon.getLocationOnScreen(iArr);
            // The copy means the offset below changes only this local rect.
            rect = new Rect(morphItemIcon.getMorphBtnRect());
            tempRect = rect;
        } else if (originFolderIcon != null) {
            originFolderIcon.getLocationOnScreen(iArr);
            rect = new Rect(originFolderIcon.getMorphBtnRect());
            tempRect = rect;
        }
        // Offsetting by the icon's on-screen position puts the rect in screen coordinates, the
        // same space as getRawX and getRawY.
        tempRect.offset(iArr[0], iArr[1]);

        rect = tempRect;
        if (rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
            Logger.debug(str, "checkEventInBtnArea morphItemIcon tempRect.contains");
            return true;
        }
        return false;
    }

    public boolean tryPlaceMorphItemIcon(MorphItemIcon morphItemIcon, CellLayout2 targetRegin) {
        CellLayout2 morphItemIconDraggingCell = morphItemIcon.getCellAndSpan();
        // Frees the icon's current cells so they do not block the test. On success they stay
        // unmarked; on failure they are marked again.
        occupancy.markSpan(morphItemIconDraggingCell, false);
        if (isPlaceable(targetRegin)) {
            return true;
        } else {
            occupancy.markSpan(morphItemIconDraggingCell, true);
            return false;
        }
    }

    /**
     * Same as tryPlaceMorphItemIcon, but for a folder icon.
     */
    public boolean tryPlaceOriginFolderIcon(OriginFolderIcon morphItemIcon, CellLayout2 targetRegin) {
        CellLayout2 originFolder = morphItemIcon.getCellAndSpan();
        occupancy.markSpan(originFolder, false);
        if (isPlaceable(targetRegin)) {
            return true;
        } else {
            occupancy.markSpan(originFolder, true);
            return false;
        }
    }

    public int relocateCell(CellLayout2 targetCell) {
        // Frees the target's own cells so they do not block its shifted candidates.
        occupancy.markSpan(targetCell, false);

        Region2 morphCell = MorphController.getInstance().getCellAndSpan();
        // Only a target whose startX and startY are both at least the morph cell's tries
        // directions 0 to 4. Any other target moves with direction 2 without a free-area check.
        if (targetCell.startX >= morphCell.startX && targetCell.startY >= morphCell.startY) {
            for (int direction = 0; direction < 5; ++direction) {
                Region2 testCell = targetCell.adjustFor(direction);
                // A candidate is skipped when its endX and endY both equal the target's, or when
                // its area is not free. The first remaining candidate is copied into the target,
                // marked, and its direction returned.
                if ((testCell.endX == targetCell.endX && testCell.endY == targetCell.endY)
                        || !isAreaFree(testCell.startX, testCell.startY, testCell.endX, testCell.endY))
                    continue;
                targetCell.copyFrom(testCell);
                occupancy.markSpan(targetCell, true);
                return direction;
            }
            // No direction fit, so the target's original cells are marked again and -1 signals
            // failure.
            occupancy.markSpan(targetCell, true);
            return -1;
        }

        // This branch marks occupancy at the new position, like the loop above.
        Region2 targetPosition = targetCell.adjustFor(2);
        targetCell.copyFrom(targetPosition);
        occupancy.markSpan(targetCell, true);
        return 2;
    }
}
