package com.evmerel.launcher2;

/**
 * Attribute arrays of the paged-view indicators, in the index order their views read them.
 * Attributes are resolved by name from the app's resource table (see Attrs); a missing one
 * resolves to 0 and the view reads its default.
 */
public final class AttrResources {

    private AttrResources() {
    }

    /** Arrays for the indicator views drawn beside the linear paged views. */
    public static final class LinearPagedViewStyleable {

        private LinearPagedViewStyleable() {
        }

        /** 0 indicator color, 1 corner radius. */
        public static final int[] FoldScreenIndicator = Attrs.resolve("foldIndicatorColor", "foldIndicatorRadius");
    }
}
