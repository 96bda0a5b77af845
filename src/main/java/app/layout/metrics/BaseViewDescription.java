package app.layout.metrics;

import android.content.Context;

/**
 * Common part of the view descriptions: a block of the home screen with its size along the
 * layout axis and the offset that places it (the margin towards the screen edge). The
 * descriptions write the size under the name that fits them: size (dock), height (overflow
 * titles) or titleMode (hotseat); getHeight reads whichever was set.
 */
public class BaseViewDescription {
    public int size;
    public int height;
    public int width;
    public int titleMode;
    public int offset;
    /** Extra offset added to offset in some layouts (hotseat). */
    public int extraOffset;
    /** Size correction of the block (folder, search bar). */
    public int correction;
    public int iconSpacing;
    public int gapX;
    public int gapY;
    public float contentOffsetX;
    public float contentOffsetY;
    /** Preview sizes of the folder preview description. */
    public int presenter;
    public int iconDrawable;

    /** Reads the description's sizes from the resources of the given context. */
    public void initParam(Context context) {
        // initParam only calls reload, so overriding reload covers both.
        reload(context);
    }

    /** Recomputes the sizes; descriptions without their own values keep zeros. */
    public void reload(Context context) {
    }

    public int getHeight() {
        // height wins, then size, then titleMode. Zero means unset, so a real 0 falls through:
        // height 0, size 0 and titleMode 48 give 48.
        if (height != 0) {
            return height;
        }
        return size != 0 ? size : titleMode;
    }

    public int getWidth() {
        return width;
    }

    public int getSize() {
        return getHeight();
    }

    public int getHotseatSize() {
        return getHeight();
    }

    public int getOffset() {
        return offset;
    }

    /**
     * All margin and padding getters return the same offset. None of them adds extraOffset.
     */
    public int getBottomMargin() {
        return offset;
    }

    public int getTopMargin() {
        return offset;
    }

    public int getRightMargin() {
        return offset;
    }

    public int getPaddingBottom() {
        return offset;
    }
}
