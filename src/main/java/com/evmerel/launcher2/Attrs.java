package com.evmerel.launcher2;

import android.content.Context;

/**
 * Attribute arrays handed to obtainStyledAttributes by the deformer panel views. Each array lists
 * its attributes in the index order its view reads them. Arrays with a declare-styleable in the
 * resources come from R; the others are resolved by attribute name from the app's resource table,
 * and an attribute the table lacks resolves to 0, so the view reads its default for that index.
 */
public final class Attrs {

    private Attrs() {
    }

    /** Resolves the given attribute names, in order, to ids of the app's resource table. */
    static int[] resolve(String... names) {
        int[] ids = new int[names.length];
        Context context = LauncherApplication.getInstance();
        if (context == null) {
            return ids;
        }
        String pkg = context.getPackageName();
        for (int i = 0; i < names.length; i++) {
            ids[i] = context.getResources().getIdentifier(names[i], "attr", pkg);
        }
        return ids;
    }

    /** The styleable arrays, one per view. */
    public static final class Styleable {

        private Styleable() {
        }

        /** 0 gravity, 1 arrow height, 2 arrow width, 3 background color, 4 content background. */
        public static final int[] BbkHelpTips = R.styleable.BbkHelpTips;

        /**
         * 0 track drawable, 1 tick drawable, 2 tick count, 3 tick top padding, 4 label top
         * padding, 5 label color, 6 label text size.
         */
        public static final int[] SignSeekBar = resolve("signTrackDrawable", "signTickDrawable", "signTickCount",
                "signTickPaddingTop", "signLabelPaddingTop", "signLabelColor", "signLabelTextSize");

        /**
         * 0 left text, 1 segment count, 2 right text, 3 text color, 4 text baseline, 5 left text
         * x, 6 text spacing, 7 text size.
         */
        public static final int[] DeformButton = resolve("deformLeftText", "deformSegmentCount", "deformRightText",
                "deformTextColor", "deformTextY", "deformLeftTextX", "deformTextSpacing", "deformTextSize");

        /** 0 icon spacing, 1 icon padding, 2 icon margin. */
        public static final int[] DesktopItem = resolve("deskIconSpacing", "deskIconPadding", "deskIconMargin");

        /**
         * 0 bottom drawable height, 1 bottom drawable width, 2 bottom drawable, 3 top drawable,
         * 4 top drawable width, 5 top drawable height.
         */
        public static final int[] DoubleDeskRadioButton = resolve("deskBottomDrawableHeight", "deskBottomDrawableWidth",
                "deskDrawableBottom", "deskDrawableTop", "deskTopDrawableWidth", "deskTopDrawableHeight");
    }
}
