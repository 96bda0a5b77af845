package com.evmerel.launcher2.ui.deformer;

import android.view.animation.PathInterpolator;

import app.deform.DoubleDesktopManager;
import app.util3.SpProxy;

/**
 * What the deformer's double desktop panel knows of the desktop switch: which desktop is current
 * (kept by DoubleDesktopManager and stored as the desktop index), the switch state (see
 * {@link #getState()}) and how many times a style was chosen.
 */
public final class DesktopSwitchState {
    private static final String PREFS = "com.evmerel.launcher2.prefs";
    private static final String KEY_STATE = "desktop_switch_state";
    private static final String KEY_COUNT = "desktop_switch_count";

    /**
     * volatile so that getInstance's double check sees a fully built instance.
     */
    private static volatile DesktopSwitchState instance;

    /** Switch animation curve, the same as the desktop manager's. */
    public static final PathInterpolator switchInterpolator = DoubleDesktopManager.easeInterpolator;
    /** Whether the last tap on a desktop item changed the current desktop. */
    public static boolean changedState = false;
    /** Whether a desktop item was tapped since the panel opened. */
    public static boolean clickState = false;

    private DesktopSwitchState() {
    }

    public static DesktopSwitchState getInstance() {
        if (instance == null) {
            synchronized (DesktopSwitchState.class) {
                if (instance == null) {
                    instance = new DesktopSwitchState();
                }
            }
        }
        return instance;
    }

    public int getCurrentDesktop() {
        // The call only makes sure the manager exists. The index is read from its static field.
        DoubleDesktopManager.getInstance();
        return DoubleDesktopManager.currentDesktopIndex;
    }

    /** Makes {@code index} the current desktop and stores it. */
    public void setCurrentDesktop(int index) {
        // Read before setDeskTopSelected, so changedState compares against the old desktop.
        int current = getCurrentDesktop();
        // Both flags are static, so they are shared by every caller.
        changedState = current != index;
        clickState = true;
        DoubleDesktopManager.getInstance().setDeskTopSelected(index);
        // Stored after the manager has switched, so the stored index matches the manager.
        SpProxy.setDesktopIndex(index);
    }

    /**
     * 1 once a desktop style was chosen in the bottom panel, 2 while both desktops are set up; until
     * something is stored it is 2 with two desktops and 0 otherwise.
     */
    public int getState() {
        // The default is recomputed on each read, so until a state is stored it follows the
        // desktop count: 2 desktops give 2, 1 desktop gives 0.
        return SpProxy.getPrefInt(PREFS, KEY_STATE, SpProxy.getDesktopCount() > 1 ? 2 : 0);
    }

    public void setSwitchState(int state) {
        SpProxy.putPrefValue(PREFS, KEY_STATE, state);
    }

    public int getSwitchCount() {
        return SpProxy.getPrefInt(PREFS, KEY_COUNT, 0);
    }

    public void setSwitchCount(int count) {
        SpProxy.putPrefValue(PREFS, KEY_COUNT, count);
    }

    /** For logs: current and previous desktop, state and count. */
    public String describeDesktop() {
        // Reads the manager's static fields directly.
        return "current=" + getCurrentDesktop() + ", old=" + DoubleDesktopManager.oldDesktopIndex
                + ", state=" + getState() + ", count=" + getSwitchCount();
    }
}
