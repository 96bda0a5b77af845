package presenter;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

/**
 * Span helpers for items leaving a folder: the cells an item will take once it is placed on the
 * workspace grid again.
 */
public final class ItemSpanUtils {

    private ItemSpanUtils() {
    }

    /**
     * The span of one item, worked out from its stored span and its minimum span against the
     * workspace grid.
     */
    public static final class SpanInfo {
        private final ItemInfo2 item;
        private int spanX;
        private int spanY;

        /**
         * Only the stored span; call calculate to apply the minimum span or the grid limit.
         */
        public SpanInfo(ItemInfo2 item) {
            this.item = item;
            if (item != null) {
                spanX = item.getSpanX();
                spanY = item.getSpanY();
            }
        }

        /**
         * Computes the span again.
         *
         * @param useMinSpan   take the item's minimum span instead of its stored span
         * @param clampToGrid  limit the span to the workspace's cell counts
         * @return this, for chaining
         */
        public SpanInfo calculate(boolean useMinSpan, boolean clampToGrid) {
            // A null item gives 0 × 0, which isValid rejects.
            if (item == null) {
                spanX = 0;
                spanY = 0;
                return this;
            }
            // Taken from the item again on every call, so calculate(false, ...) after
            // calculate(true, ...) brings back the stored span. Both minimum spans must be above
            // 0; one alone is ignored.
            spanX = item.getSpanX();
            spanY = item.getSpanY();
            // A minimum span of 0 means the item never set one; the stored span stands then.
            if (useMinSpan && item.getMinSpanX() > 0 && item.getMinSpanY() > 0) {
                spanX = item.getMinSpanX();
                spanY = item.getMinSpanY();
            }
            if (clampToGrid) {
                LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
                int countX = env.getCellCountX();
                int countY = env.getCellCountY();
                // A count of 0 or below leaves the span unclamped. A 5 × 2 span on a 4-column grid
                // becomes 4 × 2.
                if (countX > 0) {
                    // Only lowers the span; a stored span of 0 stays 0 and stays invalid.
                    spanX = Math.min(spanX, countX);
                }
                if (countY > 0) {
                    spanY = Math.min(spanY, countY);
                }
            }
            return this;
        }

        /** A span is usable when it covers at least one cell each way. */
        public boolean isValid() {
            return spanX > 0 && spanY > 0;
        }

        public int getSpanX() {
            return spanX;
        }

        public int getSpanY() {
            return spanY;
        }
    }
}
