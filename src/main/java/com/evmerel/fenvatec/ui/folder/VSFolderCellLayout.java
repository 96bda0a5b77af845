/*
 * A folder page grid that reloads its padding from the shared layout config and reports the
 * distance between the centres of adjacent items. onLongClick returns true and does not call the
 * base implementation, so long clicks on folder pages stop here.
 */
package com.evmerel.fenvatec.ui.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.ui.config.LayoutConfig;

public class VSFolderCellLayout extends VSCellLayout {

    public VSFolderCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSFolderCellLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public VSFolderCellLayout(Context context, AttributeSet attrs,
                              int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    /**
     * 两个相邻Item中心点的高度
     */
    public float getCenterHeightBetweenTwoItem() {
        // Adjacent centres are exactly one cell apart, so this is the cell height; for example,
        // cells 120 px tall put centres 120 px apart vertically.
        return cellHeight;
    }

    /**
     * 两个相邻Item中心点的距离
     */
    public float getCenterWidthBetweenTwoItem() {
        return cellWidth;
    }


    @Override
    public void applyPaddingAndBackground() {
        ConfigManager config = ConfigManager.getInstance();
        // The config is refreshed before it is read, so the padding uses current values. The
        // bottom padding stays as it is, and requestLayout re-measures the page with the new side
        // and top padding.
        config.refresh();
        LayoutConfig layoutConfig = config.getLayoutConfig();
        setPadding(layoutConfig.getSidePadding(), layoutConfig.getTopPadding(),
                layoutConfig.getSidePadding(), getPaddingBottom());
        requestLayout();
    }
}
