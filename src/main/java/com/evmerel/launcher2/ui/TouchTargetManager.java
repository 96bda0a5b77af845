/*
 * A lazily created singleton that remembers which area a touch belongs to. updateTarget asks the
 * drag controller whether it intercepts the event and records DRAGLAYER if so, WORKSPACE
 * otherwise. isTarget then compares against that stored value.
 */
package com.evmerel.launcher2.ui;

import android.view.MotionEvent;

import app.drag.DragController;

public final class TouchTargetManager {

    public static volatile TouchTargetManager instance = null;

    public enum TouchTarget {
        NONE, DRAGLAYER, WORKSPACE, HOTSEAT, FOLDERLAYER, ALLAPPS
    }

    public TouchTarget target = TouchTarget.NONE;

    public boolean pending = false;

    public DragController dragHelper = DragController.getInstance();

    /**
     * Double-checked locking on the volatile field yields a single instance even when several
     * threads call this first.
     */
    public static TouchTargetManager getInstance() {
        if (instance == null) {
            synchronized (TouchTargetManager.class) {
                if (instance == null) {
                    instance = new TouchTargetManager();
                }
            }
        }
        return instance;
    }

    public void updateTarget(MotionEvent ev) {
        // Events the drag controller intercepts belong to the drag layer
        if (dragHelper.onInterceptTouchEvent(ev)) {
            target = TouchTarget.DRAGLAYER;
        } else {
            target = TouchTarget.WORKSPACE;
        }
    }

    public boolean isTarget(MotionEvent event, TouchTarget target) {
        return this.target == target;
    }

}
