package com.evmerel.launcher2.ui.layoutswitch;

import android.content.SharedPreferences;

import com.evmerel.launcher2.LauncherApplication;

import app.launcher.layout.LayoutSwitchManager;
import app.util3.LauncherUtilities;

/**
 * Layout choice made in the layout preview. The grid work itself is done by LayoutSwitchManager;
 * this adds the backup entry, which is the saved default layout the user can go back to.
 */
public class LayoutSwitchController {
    /**
     * Eager singleton shared by every caller. The two flags are read and written through
     * synchronized accessors so all threads see the latest value.
     */
    private static final LayoutSwitchController INSTANCE = new LayoutSwitchController();

    /** The preview shows the backup entry and no grid was picked since. */
    private boolean backupMode;
    /** The last pick went back to the backup layout. */
    private boolean backupRestored;

    private LayoutSwitchController() {
    }

    public static LayoutSwitchController getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isBackupMode() {
        return backupMode;
    }

    public synchronized void setBackupMode(boolean backupMode) {
        this.backupMode = backupMode;
    }

    public synchronized boolean isBackupRestored() {
        return backupRestored;
    }

    public synchronized void setBackupRestored(boolean restored) {
        this.backupRestored = restored;
    }

    /** A backup exists once a default layout has been saved. */
    public boolean hasBackupLayout() {
        // Only the key's presence counts. The stored value is not read here.
        SharedPreferences prefs = LauncherUtilities.prefs(LauncherApplication.getInstance());
        return prefs.contains(LauncherUtilities.KEY_DEFAULT_LAYOUT);
    }

    /** Whether the current desktop fits a countX by countY grid. */
    public boolean isLayoutAvailable(int countX, int countY) {
        return LayoutSwitchManager.getInstance().canFitGrid(countX, countY);
    }

    /**
     * Chooses and saves a countX by countY grid. Choosing any grid other than the backup clears
     * the restored flag.
     */
    public void applyLayout(int countX, int countY, boolean backup) {
        // This only passes the count to the manager. commitLayout applies it to the desktop.
        LayoutSwitchManager.getInstance().setCurrentCount(countX, countY);
        // A backup pick leaves the restored flag as the caller last set it. Any other pick clears
        // it.
        if (!backup) {
            setBackupRestored(false);
        }
    }

    /** Applies the chosen grid to the desktop. */
    public void commitLayout() {
        // The same call LayoutSwitchHelper.performSwitch makes.
        LayoutSwitchManager.getInstance().onClickApply();
    }
}
