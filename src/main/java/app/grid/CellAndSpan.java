package app.grid;

/**
 * A cell position with its span, as the folder and morph code passes it around. startX/startY
 * are the cell, endX/endY the span (as in CellLayout2); spanX and spanY are the span under the
 * names the folder code writes, and the kind follows them.
 */
public class CellAndSpan extends CellLayout2 {
    public int spanX;
    public int spanY;

    public CellAndSpan() {
        // The default is a 1x1 cell at 0,0.
        this(0, 0, 1, 1);
    }

    public CellAndSpan(int cellX, int cellY, int spanX, int spanY) {
        super(cellX, cellY, spanX, spanY);
        this.spanX = spanX;
        this.spanY = spanY;
    }

    /** Spans of 1x1 give 3, 2x1 give 4, 1x2 give 5 and 2x2 give 6. */
    @Override
    public int getKind() {
        // This reads the public span fields, so changing spanX or spanY after construction changes
        // the kind. Other spans also map to these numbers, e.g. 3x1 gives 5, the same as 1x2.
        return spanX + spanY * 2;
    }

    public int getSizeType() {
        return getKind();
    }

    public int getSpanX() {
        return spanX;
    }

    public int getSpanY() {
        return spanY;
    }

    @Override
    public String toString() {
        return "CellAndSpan[" + startX + ", " + startY + ", " + spanX + "x" + spanY + "]";
    }
}
