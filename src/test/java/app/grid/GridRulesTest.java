package app.grid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cell grid's rules: marking spans, vacant regions, the grid's edge, and the cell kinds of the span sizes. */
@RunWith(RobolectricTestRunner.class) // the grid logs through log2.Logger, which reads android.os.Build
public class GridRulesTest {
    /**
     * Each test waits on Wait.forStartUp before the next one begins.
     */
    @org.junit.After
    public void letStartUpFinish() throws InterruptedException {
        com.evmerel.launcher2.Wait.forStartUp();
    }


    @Test
    public void markCellsMarksExactlyTheSpanAndStopsAtTheEdge() {
        GridOccupancy grid = new GridOccupancy(4, 6);
        grid.markCells(1, 1, 2, 2, true);
        assertTrue(grid.isOccupied(1, 1) && grid.isOccupied(2, 1) && grid.isOccupied(1, 2) && grid.isOccupied(2, 2));
        assertFalse(grid.isOccupied(0, 1) || grid.isOccupied(3, 1) || grid.isOccupied(1, 0) || grid.isOccupied(1, 3));
        // Marking 2 × 2 at (1, 1) takes four of the 4 × 6 = 24 cells, leaving 20 vacant.
        assertEquals(20, grid.countVacantCells());
        // Only (3, 5) of this span lies inside the grid, so just one more cell is taken, leaving
        // 19.
        grid.markCells(3, 5, 2, 2, true);
        assertEquals(19, grid.countVacantCells());
        // A span starting at x = -1 leaves (0, 0) unmarked, even though that cell lies inside the
        // span.
        grid.markCells(-1, 0, 2, 2, true);
        assertFalse(grid.isOccupied(0, 0));
        grid.markCells(1, 1, 2, 2, false);
        // Clearing the first span frees its four cells while (3, 5) stays marked, giving 23.
        assertEquals(23, grid.countVacantCells());
    }

    @Test
    public void aRegionIsVacantOnlyInsideTheGridAndClearOfMarkedCells() {
        GridOccupancy grid = new GridOccupancy(4, 6);
        grid.markCell(2, 3, true);
        assertFalse(grid.isRegionVacant(1, 2, 2, 2));
        assertTrue(grid.isRegionVacant(0, 2, 2, 2));
        assertTrue(grid.isRegionVacant(2, 4, 2, 2));
        // A region crossing the right or bottom edge, or starting off the grid, is never vacant,
        // and a cell outside the grid reads as occupied.
        assertFalse(grid.isRegionVacant(3, 0, 2, 1));
        assertFalse(grid.isRegionVacant(0, 5, 1, 2));
        assertFalse(grid.isRegionVacant(-1, 0, 1, 1));
        assertTrue(grid.isOccupied(4, 0));
        assertTrue(grid.isOccupied(0, -1));
    }

    @Test
    public void theKindOfACellFollowsItsSpansAndGivesThemBack() {
        // Each row is spanX, spanY, kind.
        int[][] spansAndKind = {{1, 1, 3}, {2, 1, 4}, {1, 2, 5}, {2, 2, 6}};
        for (int[] s : spansAndKind) {
            CellLayout2 cell = new CellLayout2(0, 0, s[0], s[1]);
            assertEquals(s[2], cell.getKind());
            assertEquals("spanX of kind " + s[2], s[0], CellLayout2.getSpanX(s[2]));
            assertEquals("spanY of kind " + s[2], s[1], CellLayout2.getSpanY(s[2]));
        }
    }
}
