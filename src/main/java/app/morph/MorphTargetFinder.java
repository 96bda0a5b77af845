/*
 * Finds the cell position and span that a morphing icon or folder frame should snap to. The
 * collect methods compute the current item's rect from MorphController's shared cellAndSpan. They
 * then try neighbouring origins with spans of one or two cells, keep every layout whose rect
 * intersects the current one, and sort the kept layouts by ascending area. findMorphTarget returns
 * the first, and so smallest, candidate that contains the frame and that the frame nearly fills.
 * Collecting appends to the list, so clear is needed between rounds to avoid stale or duplicate
 * candidates.
 */
package app.morph;

import android.graphics.Rect;

import app.grid.CellLayout2;
import app.grid.RegionPointUtil;

import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MorphTargetFinder {
    public static volatile MorphTargetFinder instance;
    public List<MorphCandidate> candidates = new ArrayList<>();
    /**
     * Scratch rect for the current item's bounds, overwritten by each collect call.
     */
    public Rect bounds = new Rect();

    public MorphTargetFinder() {

    }

    public static MorphTargetFinder getInstance() {
        if (instance == null) {
            synchronized (MorphTargetFinder.class) {
                if (instance == null) {
                    instance = new MorphTargetFinder();
                }
            }
        }

        return instance;
    }

    public CellLayout2 findMorphTarget(Rect frame) {

        // Example: a 100x100 candidate has area 10000 and a threshold of 8000. A contained 95x90
        // frame (8550) matches, while an 80x90 frame (7200) does not. The cast truncates
        // fractional thresholds.
        int frameArea = frame.width() * frame.height();

        for (int i = 0; i < candidates.size(); i++) {
            final MorphCandidate item = candidates.get(i);

            if (item.getBounds().contains(frame) && frameArea > (int) ((float) item.getArea() * 0.8f)) {
                return item.getCellAndSpan();
            }
        }

        // null when no candidate qualifies, including when nothing was collected.
        return null;
    }

    public void clear() {
        candidates.clear();
    }

    public final void pruneCandidates() {
        // Candidates are currently kept as collected
        for (int i = 0; i < candidates.size(); ++i) {
        }
    }

    public void collectIconCandidates(CellLayout cellLayout, MorphItemIcon icon) {
        CellLayout2 cellAndSpan = MorphController.getInstance().getCellAndSpan();
        RegionPointUtil.getMorphItemRectByCell(cellLayout, cellAndSpan, icon, bounds);

        // x takes only startX-1 and startX, y likewise, and both spans run from 1 to 2, so 16
        // layouts are tested per call. For example, from (3,2) the origins are (2,1), (2,2), (3,1)
        // and (3,2).
        for (int x = cellAndSpan.startX - 1; x < cellAndSpan.startX + 1; ++x) {
            for (int y = cellAndSpan.startY - 1; y < cellAndSpan.startY + 1; ++y) {
                for (int i = 1; i < 3; ++i) {
                    for (int j = 1; j < 3; ++j) {
                        CellLayout2 cellInfo = new CellLayout2(x, y, i, j);
                        Rect cellBounds = new Rect();
                        RegionPointUtil.getMorphItemRectByCell(cellLayout, cellInfo, icon, cellBounds);

                        // A layout is kept only if its rect overlaps the item's current rect;
                        // touching edges alone do not count.
                        if (Rect.intersects(bounds, cellBounds)) {
                            final MorphCandidate item = new MorphCandidate(cellInfo, cellBounds);
                            candidates.add(item);
                        }
                    }
                }
            }
        }

        // Sorting by area is what makes findMorphTarget prefer the smallest containing layout.
        Collections.sort(candidates);

        pruneCandidates();
    }

    public void collectFolderCandidates(CellLayout cellLayout, OriginFolderIcon icon) {
        CellLayout2 cellAndSpan = MorphController.getInstance().getCellAndSpan();
        RegionPointUtil.getOriginFolderRectByCell(cellLayout, cellAndSpan, icon, bounds);

        // The same 16 layouts as the icon case, with rects measured by the folder variant of
        // RegionPointUtil.
        for (int x = cellAndSpan.startX - 1; x < cellAndSpan.startX + 1; ++x) {
            for (int y = cellAndSpan.startY - 1; y < cellAndSpan.startY + 1; ++y) {
                for (int i = 1; i < 3; ++i) {
                    for (int j = 1; j < 3; ++j) {
                        CellLayout2 cellInfo = new CellLayout2(x, y, i, j);
                        Rect cellBounds = new Rect();
                        RegionPointUtil.getOriginFolderRectByCell(cellLayout, cellInfo, icon, cellBounds);

                        if (Rect.intersects(bounds, cellBounds)) {
                            final MorphCandidate item = new MorphCandidate(cellInfo, cellBounds);
                            candidates.add(item);
                        }
                    }
                }
            }
        }

        Collections.sort(candidates);

        pruneCandidates();
    }

    public static class MorphCandidate implements Comparable<MorphCandidate> {
        public Rect bounds;
        public CellLayout2 cellAndSpan;

        public MorphCandidate(CellLayout2 cellInfo, Rect cellBounds) {
            cellAndSpan = cellInfo;
            bounds = cellBounds;
        }

        @Override
        public int compareTo(MorphCandidate another) {
            // Subtraction orders candidates by ascending pixel area; equal areas compare as 0, so
            // the stable sort keeps their collection order.
            return getArea() - another.getArea();
        }

        public int getArea() {
            return bounds.width() * bounds.height();
        }

        public CellLayout2 getCellAndSpan() {
            return cellAndSpan;
        }

        public Rect getBounds() {
            return bounds;
        }
    }
}
