package folder;

import android.graphics.Point;

/**
 * Layout of the icons inside an origin folder icon: a grid of big cells (columns x rows) and,
 * in the last big cell, a 2x2 preview of small icons for the items that do not fit.
 * DeformIconStyleManager builds one per layout, size, morph state, title and shape; the shorter
 * side is always passed first and setOrientation(1) turns the values back when it was swapped.
 */
public class OriginFolderParams {
    /**
     * The preview is always 2x2, whatever the size of the big grid, so it holds at most four small
     * icons.
     */
    private static final int PREVIEW_COLUMNS = 2;
    private static final int PREVIEW_ROWS = 2;

    // constructor values
    public int contentWidth;
    public int contentHeight;
    public int gridColumns;
    public int gridRows;
    public int startPaddingX;
    public int startPaddingY;
    public int gapX;
    public int gapY;
    public boolean singleCell;
    public float scaleRatio;
    public int badgeMargin;
    public int orientation;

    // folder icon grid; width and height are the size of a big icon, altWidth and altHeight of a
    // small one
    public int width;
    public int height;
    public int altWidth;
    public int altHeight;
    public int columns;
    public int rows;
    public int cellWidth;
    public int cellHeight;
    public int widthGap;
    public int heightGap;
    public int paddingLeft;
    public int paddingTop;
    public int bigIconMaxNumber;
    public int smallIconMaxNumber;
    public boolean smallIconLayout;
    /** The whole folder icon grid (paddings, cells and gaps). */
    public int realWidth;
    public int realHeight;
    public int horizontalGap;
    public int verticalGap;
    /** Size of a small (preview) icon against a big one. */
    public float previewIconScale;
    public int lastRank;
    public int primaryPreviewCount;
    public int secondaryPreviewCount;

    // preview (small icons in the last big cell)
    public int containerSize;
    public int previewWidth;
    public int previewHeight;
    public int previewCellWidth;
    public int previewCellHeight;
    public int previewPaddingLeft;
    public int previewPaddingTop;
    public int previewWidthGap;
    public int previewHeightGap;
    public boolean previewHidden;

    // names the open/close animation reads
    public int mPreviewWidth;
    public int mPreviewHeight;
    public int mBigIconWidth;
    public int mBigIconHeight;
    public int mSmallIconWidth;
    public int mSmallIconHeight;
    public int mFolderIconWidthGap;
    public int mFolderIconHeightGap;
    public int mStartX;
    public int mStartY;

    // names the morph animation reads
    public int largeWidth;
    public int largeHeight;
    public int smallWidth;
    public int smallHeight;

    public OriginFolderParams(int contentWidth, int contentHeight, int columns, int rows, int startPaddingX,
                              int startPaddingY, int gapX, int gapY, boolean singleCell, float scaleRatio,
                              int badgeMargin) {
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.gridColumns = columns;
        this.gridRows = rows;
        this.startPaddingX = startPaddingX;
        this.startPaddingY = startPaddingY;
        this.gapX = gapX;
        this.gapY = gapY;
        this.singleCell = singleCell;
        this.scaleRatio = scaleRatio;
        this.badgeMargin = badgeMargin;
    }

    /**
     * Derives the cell sizes of the big grid and of the 2x2 preview from the content size,
     * paddings and gaps.
     */
    public void calculate() {
        columns = gridColumns;
        rows = gridRows;
        paddingLeft = startPaddingX;
        paddingTop = startPaddingY;
        widthGap = gapX;
        heightGap = gapY;
        // columns and rows must be at least 1, or the division throws ArithmeticException. Integer
        // division drops the remainder: content 200, padding 10, gap 8 and 3 columns give (200 -
        // 20 - 16) / 3 = 54.
        cellWidth = (contentWidth - paddingLeft * 2 - widthGap * (columns - 1)) / columns;
        cellHeight = (contentHeight - paddingTop * 2 - heightGap * (rows - 1)) / rows;
        width = cellWidth;
        height = cellHeight;

        // A single-cell folder shows its icons small in every cell and has no preview card.
        smallIconLayout = singleCell;
        previewHidden = singleCell;
        bigIconMaxNumber = columns * rows;
        smallIconMaxNumber = PREVIEW_COLUMNS * PREVIEW_ROWS;
        // lastRank and getPreviewPosition both name the last big cell, which is 8 in a 3x3 grid.
        lastRank = bigIconMaxNumber - 1;
        primaryPreviewCount = bigIconMaxNumber;
        secondaryPreviewCount = smallIconMaxNumber;

        // The preview is the cell scaled down. With scaleRatio 0.9, round(54 * 0.9) = 49.
        containerSize = cellWidth;
        previewWidth = Math.round(cellWidth * scaleRatio);
        previewHeight = Math.round(cellHeight * scaleRatio);
        // The preview's gaps and paddings are half the big gaps. Gap 8 gives 4, so a small cell is
        // (49 - 8 - 4) / 2 = 18.
        previewWidthGap = widthGap / 2;
        previewHeightGap = heightGap / 2;
        previewPaddingLeft = previewWidthGap;
        previewPaddingTop = previewHeightGap;
        previewCellWidth = (previewWidth - previewPaddingLeft * 2 - previewWidthGap * (PREVIEW_COLUMNS - 1)) / PREVIEW_COLUMNS;
        previewCellHeight = (previewHeight - previewPaddingTop * 2 - previewHeightGap * (PREVIEW_ROWS - 1)) / PREVIEW_ROWS;
        // Must run last, after every field it copies has been computed.
        syncNames();
    }

    private void syncNames() {
        altWidth = previewCellWidth;
        altHeight = previewCellHeight;
        // the whole grid: the content size on the real axes
        mPreviewWidth = paddingLeft * 2 + cellWidth * columns + widthGap * (columns - 1);
        mPreviewHeight = paddingTop * 2 + cellHeight * rows + heightGap * (rows - 1);
        realWidth = mPreviewWidth;
        realHeight = mPreviewHeight;
        horizontalGap = widthGap;
        verticalGap = heightGap;
        // The check keeps a zero cell width from dividing by zero; otherwise the scale is 18 / 54
        // = 0.33.
        previewIconScale = cellWidth == 0 ? 0f : (float) previewCellWidth / cellWidth;
        mBigIconWidth = cellWidth;
        mBigIconHeight = cellHeight;
        mSmallIconWidth = previewCellWidth;
        mSmallIconHeight = previewCellHeight;
        mFolderIconWidthGap = widthGap;
        mFolderIconHeightGap = heightGap;
        mStartX = paddingLeft;
        mStartY = paddingTop;
        largeWidth = cellWidth;
        largeHeight = cellHeight;
        smallWidth = previewCellWidth;
        smallHeight = previewCellHeight;
    }

    /**
     * Orientation 1 means width and height were exchanged when this was built: every horizontal
     * value is exchanged with its vertical one so callers read them on the real axes.
     */
    public void setOrientation(int orientation) {
        // Only a change of value swaps. Setting the same orientation twice does nothing, and
        // setting the other value swaps everything back.
        if (this.orientation != orientation) {
            int t;
            t = width; width = height; height = t;
            t = columns; columns = rows; rows = t;
            t = cellWidth; cellWidth = cellHeight; cellHeight = t;
            t = widthGap; widthGap = heightGap; heightGap = t;
            t = paddingLeft; paddingLeft = paddingTop; paddingTop = t;
            t = previewWidth; previewWidth = previewHeight; previewHeight = t;
            t = previewCellWidth; previewCellWidth = previewCellHeight; previewCellHeight = t;
            t = previewWidthGap; previewWidthGap = previewHeightGap; previewHeightGap = t;
            t = previewPaddingLeft; previewPaddingLeft = previewPaddingTop; previewPaddingTop = t;
            // Reset and resynced because both were derived from the values before the swap.
            containerSize = cellWidth;
            syncNames();
        }
        this.orientation = orientation;
    }

    /** Slot index of the big cell that holds the preview: the last one. */
    public int getPreviewPosition() {
        return bigIconMaxNumber - 1;
    }

    /** Number of items the folder icon shows: the big cells, plus the preview's small cells. */
    public int getVisibleCount() {
        // A single-cell layout counts only its big cells, 9 for 3x3. Otherwise the last cell
        // becomes four small ones: 9 - 1 + 4 = 12.
        if (smallIconLayout) {
            return bigIconMaxNumber;
        }
        return bigIconMaxNumber - 1 + smallIconMaxNumber;
    }

    public boolean isVisibleIndex(int index) {
        return index < getVisibleCount();
    }

    public boolean isItemVisible(int index) {
        return isVisibleIndex(index);
    }

    /** Items past the visible ones stack on the last visible slot. */
    public int getIndexOffset(int index) {
        // With 12 visible slots, index 15 maps to slot 11.
        return Math.min(index, getVisibleCount() - 1);
    }

    /** The preview shows only in the big layout when the items overflow the big cells. */
    public boolean isPreviewVisible(int itemCount) {
        // In a 3x3 grid, ten items need the preview. Nine items fit, because the last cell then
        // holds the ninth item itself.
        return !smallIconLayout && itemCount > bigIconMaxNumber;
    }

    /**
     * 0 for an item in a big cell, 1 for one in the preview. The last big cell holds an item
     * itself only when that item is the folder's last one.
     */
    public int getIconType(int rank, boolean isLast) {
        if (smallIconLayout || rank < bigIconMaxNumber - 1) {
            return 0;
        }
        // In a 3x3 grid, rank 8 stays big only when it is the last item; otherwise ranks 8 to 11
        // go into the preview.
        if (rank == bigIconMaxNumber - 1 && isLast) {
            return 0;
        }
        return 1;
    }

    public int computeIconType(int rank, boolean isLast) {
        return getIconType(rank, isLast);
    }

    public int getItemSizeType(int rank, boolean isLast) {
        return getIconType(rank, isLast);
    }

    /** Top left of a big cell, relative to the folder icon content. */
    public Point getCellPosition(int index) {
        // Cells are filled row by row. Index 4 with 3 columns is column 1, row 1, so x = 1 * (54 +
        // 8) + 10 = 72.
        int x = index % columns * (cellWidth + widthGap) + paddingLeft;
        int y = index / columns * (cellHeight + heightGap) + paddingTop;
        return new Point(x, y);
    }

    /** Top left of the big cell that holds the preview card. */
    public Point getBackgroundPosition() {
        return getCellPosition(getPreviewPosition());
    }

    /** Top left of a small cell of the preview, relative to the preview's big cell. */
    public Point getPreviewCellPosition(int position) {
        // Centres the preview inside its big cell. (54 - 49) / 2 = 2 is added to both x and y.
        int margin = (containerSize - previewWidth) / 2;
        int x = position % PREVIEW_COLUMNS * (previewCellWidth + previewWidthGap) + previewPaddingLeft + margin;
        int y = position / PREVIEW_COLUMNS * (previewCellHeight + previewHeightGap) + previewPaddingTop + margin;
        return new Point(x, y);
    }

    /** Position of the item of this rank: its big cell, or its small cell inside the preview. */
    public Point getIconPosition(int rank, boolean isLast) {
        if (getIconType(rank, isLast) == 0) {
            return getCellPosition(Math.min(rank, bigIconMaxNumber - 1));
        }
        // Ranks beyond the four small cells stack on the last one. In a 3x3 grid, rank 10 is small
        // cell 2 and rank 14 is held at 3.
        int small = Math.min(rank - (bigIconMaxNumber - 1), smallIconMaxNumber - 1);
        Point point = getBackgroundPosition();
        Point inPreview = getPreviewCellPosition(small);
        // getBackgroundPosition returns a new Point, so offsetting it changes nothing shared.
        point.offset(inPreview.x, inPreview.y);
        return point;
    }

    public Point getItemPosition(int rank, boolean isLast) {
        return getIconPosition(rank, isLast);
    }

    /** Position of a slot in the big grid, or of a slot of the preview when isPreview. */
    public Point computePoint(int position, boolean isPreview) {
        if (isPreview) {
            return getPreviewCellPosition(position);
        }
        return getCellPosition(position);
    }

    /** Offset of the preview's badge from the folder content: the badge margin downwards. */
    public Point getOffset() {
        return new Point(0, badgeMargin);
    }

    @Override
    public String toString() {
        return "OriginFolderParams{width=" + width + ", height=" + height + ", columns=" + columns
                + ", rows=" + rows + ", cellWidth=" + cellWidth + ", cellHeight=" + cellHeight
                + ", widthGap=" + widthGap + ", heightGap=" + heightGap + ", paddingLeft=" + paddingLeft
                + ", paddingTop=" + paddingTop + ", previewCellWidth=" + previewCellWidth
                + ", previewCellHeight=" + previewCellHeight + ", singleCell=" + singleCell
                + ", scaleRatio=" + scaleRatio + ", badgeMargin=" + badgeMargin
                + ", orientation=" + orientation + "}";
    }
}
