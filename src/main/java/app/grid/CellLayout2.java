/*
 * Holds a grid item's cell position in startX and startY and its column and row spans in endX and
 * endY. The span pair is encoded as a single kind number. adjustFor returns a resized and possibly
 * shifted copy, and some of its branches read positions from MorphController's current
 * cell-and-span.
 */
package app.grid;

import app.morph.MorphController;

public class CellLayout2 extends Region2 {

    public CellLayout2(int startX, int startY, int endX, int endY) {
        super(startX, startY, endX, endY);
    }

    /**
     * Column span of a kind: 4 and 6 span two columns, and every other value, including unknown
     * ones, spans one.
     */
    public static int getSpanX(int i) {
        return i != 3 && (i == 4 || i != 5 && i == 6) ? 2 : 1;
    }

    /**
     * Row span of a kind: 5 and 6 span two rows, and all other values span one.
     */
    public static int getSpanY(int i) {
        return i != 3 && i != 4 && (i == 5 || i == 6) ? 2 : 1;
    }

    /**
     * Works on a copy and leaves this cell unchanged. The argument picks the change, and unlisted
     * values return an unchanged copy. For example, a 1x1 cell at (2, 3) with argument 3 becomes a
     * 2x1 at (1, 3), growing to the left.
     */
    public CellLayout2 adjustFor(int startX_) {
        CellLayout2 cellLayout = new CellLayout2(startX, startY, endX, endY);
        switch (getKind()) {
            case 3:
                switch (startX_) {
                    case 0:
                        cellLayout.endX = 2;
                        cellLayout.endY = 1;
                        return cellLayout;
                    case 1:
                        cellLayout.endX = 1;
                        cellLayout.endY = 2;
                        return cellLayout;
                    case 3:
                        cellLayout.endX = 2;
                        cellLayout.endY = 1;
                        cellLayout.startX = this.startX - 1;
                        return cellLayout;
                    case 4:
                        cellLayout.endX = 1;
                        cellLayout.endY = 2;
                        cellLayout.startY = this.startY - 1;
                        return cellLayout;
                    default:
                        return cellLayout;
                }
            case 4:
                cellLayout.endX = 1;
                cellLayout.endY = 2;
                if (startX_ == 4) {
                    cellLayout.startY = this.startY - 1;
                }
                // Argument 2 shrinks the cell to 1x1 and takes startX from MorphController, which
                // must have a current cell-and-span.
                if (startX_ == 2) {
                    cellLayout.endY = 1;
                    cellLayout.startX = MorphController.getInstance().getCellAndSpan().startX;
                }
                return cellLayout;
            case 5:
                cellLayout.endX = 2;
                cellLayout.endY = 2;
                if (startX_ == 2) {
                    cellLayout.endY = 1;
                    cellLayout.endX = 1;
                    cellLayout.startY = MorphController.getInstance().getCellAndSpan().startY;
                }
                return cellLayout;
            case 6:
                cellLayout.endX = 1;
                cellLayout.endY = 1;
                if (startX_ == 2) {
                    cellLayout.startY = MorphController.getInstance().getCellAndSpan().startY;
                    cellLayout.startX = MorphController.getInstance().getCellAndSpan().startX;
                }
                return cellLayout;
            default:
                return cellLayout;
        }
    }

    public int getKind() {
        // endX + 2 * endY maps spans 1x1 to 3, 2x1 to 4, 1x2 to 5 and 2x2 to 6, the inverse of
        // getSpanX and getSpanY. Spans outside 1 to 2 give other numbers, which adjustFor returns
        // unchanged.
        return this.endX + this.endY * 2;
    }

    /**
     * The callers name the kind (3 for 1x1, 4 for 2x1, 5 for 1x2, 6 for 2x2) as the span type,
     * size index, cell type, morph state or item type of the cell.
     */
    public int getSpanType() {
        return getKind();
    }

    public int getSizeIndex() {
        return getKind();
    }

    public int getCellType() {
        return getKind();
    }

    public int getCellIndex() {
        return getKind();
    }

    public int getType() {
        return getKind();
    }

    public int getItemType() {
        return getKind();
    }

    public int getMorphState() {
        return getKind();
    }

    public int getMorphType() {
        return getKind();
    }

    public int getCellX() {
        return startX;
    }

    public int getCellY() {
        return startY;
    }

    /** A 1x1 cell shows its icons at the fixed icon size. */
    public boolean isFixedIcon() {
        return getKind() == 3;
    }

    public CellLayout2() {

    }

}
