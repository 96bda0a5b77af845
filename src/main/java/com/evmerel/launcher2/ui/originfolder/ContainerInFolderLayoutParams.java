/*
 * Turns an item's mapped position into a pixel rect. computeLayout decides between a full grid
 * cell and a slot in the preview block at the bottom-right cell, storing column, row, x, y and,
 * outside a morph, width and height. ContainerForIconInFolder calls it from measureChild, may
 * shift the result with offsetByRect, and reads x and y in onLayout.
 */
package com.evmerel.launcher2.ui.originfolder;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ContainerInFolderLayoutParams extends ViewGroup.MarginLayoutParams {
    public int position;
    public int column;
    public int row;
    public int x, y;
    public boolean isBigIcon;
    public boolean isInPreview;
    public ContainerInFolderLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public void offsetByRect(Rect rect) {
        x += rect.left;
        y += rect.top;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Width and height start as MATCH_PARENT until computeLayout replaces them outside a morph.
     */
    public ContainerInFolderLayoutParams(int gap, boolean isBigIcon, boolean isInPreview) {
        super(MATCH_PARENT, MATCH_PARENT);
        this.position = gap;
        this.isBigIcon = isBigIcon;
        this.isInPreview = isInPreview;
    }

    public void computeLayout(int columns, int rows, int cellWidth, int cellHeight, int widthGap
            , int heightGap, int paddingTop, int paddingLeft, boolean morphAnimRunning
            , OriginFolderPreview originFolderPreview, boolean smallIconLayout) {
        // In a 2 by 2 grid outside the small-icon layout, positions 0 to 2 take full cells,
        // position 3 takes one only when it is in the preview range, and positions from 4 go to
        // the preview block; in the small-icon layout, positions 0 to 3 take full cells.
        boolean singlePreviewIcon;
        int maxBigItemsNumber = columns * rows;
        if (smallIconLayout) {
            singlePreviewIcon = position < maxBigItemsNumber;
        } else {
            singlePreviewIcon = position >= maxBigItemsNumber - 1 ?
                    (position == maxBigItemsNumber - 1 && isInPreview) : true;
        }
        if (isBigIcon || singlePreviewIcon) {
            // During a morph only the position is recomputed; the size stays as it was.
            if (!morphAnimRunning) {
                this.width = cellWidth;
                this.height = cellHeight;
            }
            this.column = position % columns;
            this.row = position / columns;
            this.x = (cellWidth + widthGap) * column + paddingLeft;
            this.y = (cellHeight + heightGap) * row + paddingTop;
        } else {
            ContainerForPreviewInFolder containerForPreviewInFolder = originFolderPreview.getContainerForPreviewInFolder();

            if (!morphAnimRunning) {
                this.width = containerForPreviewInFolder.cellWidth;
                this.height = containerForPreviewInFolder.cellHeight;
            }
            int left = (columns - 1) * (cellWidth + widthGap) + paddingLeft;
            int top = (rows - 1) * (cellHeight + heightGap) + paddingTop;
            // The bottom-right cell holds the preview block, so slots start at position
            // maxBigItemsNumber minus 1; in a 2 by 2 grid, position 4 lands in slot 1.
            // originFolderPreview must be non-null on this path.
            Point np = containerForPreviewInFolder.computeChildPosition(position + 1 - maxBigItemsNumber);
            this.x = left + np.x;
            this.y = top + np.y;
        }
    }
}
