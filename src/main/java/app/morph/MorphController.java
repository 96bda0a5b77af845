/*
 * Holds the one launcher item currently showing a morph button, either a MorphItemIcon or an
 * OriginFolderIcon, along with the cell position and span it started from. startIconMorph and
 * startFolderMorph each clear the other kind of target. They also copy the new target's cell and
 * span into cellAndSpan, which MorphTargetFinder reads when collecting candidates. Hit-testing,
 * isMorphing and endMorph check the icon field before the folder field. endMorph hides the button,
 * detaches the presenter from DragController and notifies the workspace preview, while clear only
 * drops the references.
 */
package app.morph;

import android.graphics.Rect;
import android.view.MotionEvent;

import app.drag.DragController;
import app.grid.CellLayout2;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import log2.Logger;

public final class MorphController {

    public static MorphController instance;

    public MorphItemIcon morphItemIcon;
    public OriginFolderIcon originFolderIcon;
    /**
     * A single shared instance that each start overwrites with copyFrom, so callers holding it see
     * later updates.
     */
    public CellLayout2 cellAndSpan = new CellLayout2();
    public Rect clickRect;

    public MorphController() {

    }

    public static MorphController getInstance() {
        if (instance == null) {
            synchronized (DragController.class) {
                if (instance == null) {
                    instance = new MorphController();
                }
            }
        }

        return instance;
    }

    public boolean isTouchInMorphButton(MotionEvent ev) {
        int[] dragLayerXY = new int[2];
        if (morphItemIcon != null) {
            Launcher.getInstance().getDragLayer().getLocationInDragLayer(morphItemIcon, dragLayerXY);

            // The button rect is relative to the icon, so it is shifted by the icon's position in
            // the drag layer. For example, a rect (10,10,50,50) on an icon at (200,300) becomes
            // (210,310,250,350), and a touch at (220,320) hits. Event coordinates are compared as
            // given, so they are expected in drag-layer space.
            clickRect = new Rect(morphItemIcon.getMorphBtnClickRectWithShrinkOffset());
            clickRect.offset(dragLayerXY[0], dragLayerXY[1]);
            return clickRect.contains((int) ev.getX(), (int) ev.getY());
        } else if (originFolderIcon != null) {
            Launcher.getInstance().getDragLayer().getLocationInDragLayer(originFolderIcon, dragLayerXY);

            clickRect = new Rect(originFolderIcon.getMorphBtnClickRectWithShrinkOffset());
            clickRect.offset(dragLayerXY[0], dragLayerXY[1]);
            return clickRect.contains((int) ev.getX(), (int) ev.getY());
        }
        return false;
    }

    public void endMorph() {
        if (morphItemIcon != null) {
            morphItemIcon.hideMorphBtn(true, "endMorph");
            morphItemIcon.getPresenter().onEndMorph();
            DragController.getInstance().removeDragListener(morphItemIcon.getPresenter());
            morphItemIcon = null;
        } else if (originFolderIcon != null) {
            originFolderIcon.hideMorphBtn(true, "endMorph");
            originFolderIcon.clearPreviewBitmaps();
            DragController.getInstance().removeDragListener(originFolderIcon.getPresenter());
            originFolderIcon = null;
        }
        // Runs even when no target was set, so every call notifies the preview.
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspacePreview() != null) {
            Launcher.getInstance().getWorkspacePreview().onMorphEnd("hide MorphBtn");
        }
    }

    public MorphItemIcon getMorphItemIcon() {
        return morphItemIcon;
    }

    public OriginFolderIcon getOriginFolderIcon() {
        return originFolderIcon;
    }

    public CellLayout2 getCellAndSpan() {
        return cellAndSpan;
    }

    public boolean isMorphing() {
        if (morphItemIcon != null) {
            // Reports whether the button is currently shown, not merely whether a target is held.
            Logger.d("Launcher.MorphController", "isMorphing title:" + morphItemIcon.getTitle() + "  " + morphItemIcon.isMorphBtnShow());

            return morphItemIcon.isMorphBtnShow();
        } else if (originFolderIcon != null) {
            Logger.d("Launcher.MorphController", "isMorphing title:" + originFolderIcon.getTitle() + "  " + originFolderIcon.isMorphBtnShow());

            return originFolderIcon.isMorphBtnShow();
        }
        return false;
    }

    /**
     * Unlike endMorph, this leaves buttons visible and presenters attached to DragController.
     */
    public void clear() {
        morphItemIcon = null;
        originFolderIcon = null;
    }

    public void startIconMorph(MorphItemIcon itemIcon) {
        originFolderIcon = null;

        // itemIcon is dereferenced without a check here, so it must be non-null.
        cellAndSpan.copyFrom(itemIcon.getCellAndSpan());

        // The previous icon, even if it is the one passed in, has its button hidden and its drag
        // listener removed before it is replaced.
        if (morphItemIcon != null) {
            morphItemIcon.hideMorphBtn(false, "onMorphStart");
            DragController.getInstance().removeDragListener(morphItemIcon.getPresenter());
        }

        morphItemIcon = itemIcon;
    }

    public void startFolderMorph(OriginFolderIcon folderIcon) {
        morphItemIcon = null;

        // A null folderIcon is allowed: cellAndSpan keeps its old value and only the previous
        // folder is cleared. A non-null one has its own button hidden and its listener removed at
        // the start.
        if (folderIcon != null) {
            cellAndSpan.copyFrom(folderIcon.getCellAndSpan());
            folderIcon.hideMorphBtn(false, "onMorphStart");
            DragController.getInstance().removeDragListener(folderIcon.getPresenter());
        }
        if (originFolderIcon != null) {
            originFolderIcon.hideMorphBtn(false, "onMorphStart");
            DragController.getInstance().removeDragListener(originFolderIcon.getPresenter());
        }
        originFolderIcon = folderIcon;
    }
}
