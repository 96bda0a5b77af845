/*
 * Decides whether to show a popup container after a drag. If either the data-ready flag or the
 * drag-animation flag is set, a container is attached and it is not being dragged, it calls
 * reorderAndShow(0). Both flags are cleared after every run, so each run needs the flags set
 * again.
 */
package com.evmerel.launcher2.ui;

import com.evmerel.launcher2.popup.PopupContainerWithArrow;

import log2.Logger;

public class PopupAnimRunnable implements Runnable {

    public boolean dataFinished = false;
    public boolean dragAnimFinished = false;
    public PopupContainerWithArrow popupContainer = null;

    public boolean isDragAnimFinished() {
        return dragAnimFinished;
    }

    public boolean isDataFinished() {
        return dataFinished;
    }

    public final void reset() {
        dataFinished = false;
        dragAnimFinished = false;
    }

    public void setDragAnimFinished(boolean dragAnimFinished) {
        this.dragAnimFinished = dragAnimFinished;
    }

    public void setDataFinished(boolean dataFinished) {
        this.dataFinished = dataFinished;
    }

    public void setPopupContainer(PopupContainerWithArrow popupContainer) {
        this.popupContainer = popupContainer;
    }

    @Override
    public void run() {
        Logger.dWithCallers("Launcher.PopAnimRunnable", "PopAnimRunnable finishdata is " +
                dataFinished + ", dragview anim finish:" + dragAnimFinished);
        // Either flag alone is enough; it does not wait for both the data and the drag animation.
        if ((dataFinished == true || dragAnimFinished == true) && popupContainer != null) {
            if (!popupContainer.isDragging()) {
                popupContainer.reorderAndShow(0);
            }
        }
        // Clears both flags whether or not the popup was shown.
        reset();
    }
}
