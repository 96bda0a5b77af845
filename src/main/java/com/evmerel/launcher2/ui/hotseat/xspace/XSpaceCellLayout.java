/*
 * Configures a grid layout as a single cell with no gaps, sizing that cell from the launcher
 * environment manager and multiplying both sides by the screen scaler's fixed scale on tablets.
 * Each constructor runs the superclass setup and then attaches a cell-layout presenter bound to
 * the application instance and this view.
 */
package com.evmerel.launcher2.ui.hotseat.xspace;

import android.content.Context;
import android.util.AttributeSet;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.ExploreCellLayout;

import app.launcher.settings.ScreenScaler;
import presenter.CellLayoutPresenter;

public class XSpaceCellLayout extends ExploreCellLayout {
    public XSpaceCellLayout(Context context) {
        super(context);
        initPresenter();
    }

    public XSpaceCellLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPresenter();
    }

    public XSpaceCellLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initPresenter();
    }

    /**
     * Called last in every constructor, so the presenter is created only once the superclass
     * constructor has returned.
     */
    public final void initPresenter() {
        setPresenter(new CellLayoutPresenter(LauncherApplication.getInstance(), this));
    }

    @Override
    public void setCellParams() {
        LauncherEnvironmentManager launcherEnvironmentManager = LauncherEnvironmentManager.getInstance();
        this.cellWidth = launcherEnvironmentManager.getCellGapHeight();
        this.cellHeight = launcherEnvironmentManager.getCellGapWidth();
        // Scale the single cell by the fixed screen scale when it applies
        if (ScreenScaler.getInstance().isTablet()) {
            float fixedScale = ScreenScaler.getInstance().getFixedScale(true);
            // The int cast truncates: a 100-pixel side with a scale of 1.33 becomes 133.
            this.cellWidth = (int) (this.cellWidth * fixedScale);
            this.cellHeight = (int) (this.cellHeight * fixedScale);
        }
        // With no spacing and a 1x1 count, the grid holds exactly one cell of the size computed
        // above.
        setGaps(0, 0);
        setCellCounts(1, 1);
    }
}
