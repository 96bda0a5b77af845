/*
 * Picks three colors (bottom, middle and top) out of a fifteen-entry palette for the color
 * preview, and chooses which of them marks selection in day or night mode. Which palette entries
 * it picks depends on the color's origin and on whether its primary color is black.
 */
package com.evmerel.launcher2.settings.commonelements.colorstyle;

import format.ColorFormatter;

public class MaterialThreeColorModel {
    public static final int PRIMARY_COLOR = 2;
    private int mColorBottom;
    private int mColorMiddle;
    private int mColorTop;
    private boolean mIsBlackColor;

    public MaterialThreeColorModel(String str, int[] iArr, boolean z) {
        mIsBlackColor = z;
        // An array that is null or not exactly 15 long leaves all three colors at 0. With an array
        // built by SVGSystemDrawable.getFifteenColors, entry 1 is accent 6, entry 2 is accent 5,
        // entry 4 is accent 1 and entry 12 is neutral 2.
        if (iArr != null && iArr.length == 15) {
            // Origins are matched by reference against the MaterialColorModel constants. Google
            // and wallpaper colors use entries 1, 2 and 12, black colors use 2, 4 and 1, and all
            // others use 1, 2 and 4.
            if (str == MaterialColorModel.COLOR_OS_GOOGLE || str == MaterialColorModel.COLOR_GOOGLE_WALLPAPER) {
                mColorBottom = iArr[1];
                mColorMiddle = iArr[2];
                mColorTop = iArr[12];
            } else if (mIsBlackColor) {
                mColorBottom = iArr[2];
                mColorMiddle = iArr[4];
                mColorTop = iArr[1];
            } else {
                mColorBottom = iArr[1];
                mColorMiddle = iArr[2];
                mColorTop = iArr[4];
            }
        }
    }

    public MaterialThreeColorModel(MaterialColorModel materialColorModel, int[] iArr, boolean z) {
        mIsBlackColor = z;
        if (iArr != null && iArr.length == 15) {
            if (materialColorModel != null) {
                if (materialColorModel.getColorFrom() == MaterialColorModel.COLOR_OS_GOOGLE || materialColorModel.getColorFrom() == MaterialColorModel.COLOR_GOOGLE_WALLPAPER) {
                    mColorBottom = iArr[1];
                    mColorMiddle = iArr[2];
                    mColorTop = iArr[12];
                } else if (mIsBlackColor) {
                    mColorBottom = iArr[2];
                    mColorMiddle = iArr[4];
                    mColorTop = iArr[1];
                } else {
                    mColorBottom = iArr[1];
                    mColorMiddle = iArr[2];
                    mColorTop = iArr[4];
                }
            } else {
                // A null model falls back to the default 1, 2, 4 mapping, whatever the black flag
                // says.
                mColorBottom = iArr[1];
                mColorMiddle = iArr[2];
                mColorTop = iArr[4];
            }
        }
    }

    public int getColorBottom() {
        return mColorBottom;
    }

    public int getColorMiddle() {
        return mColorMiddle;
    }

    public int getColorTop() {
        return mColorTop;
    }

    /**
     * z is night mode. Black colors mark selection with top at night and bottom by day; other
     * colors use bottom at night and middle by day.
     */
    public int getSelectedColor(boolean z) {
        if (mIsBlackColor) {
            if (z) {
                return mColorTop;
            }
            return mColorBottom;
        } else if (z) {
            return mColorBottom;
        } else {
            return mColorMiddle;
        }
    }

    @Override
    public String toString() {
        return "MaterialThreeColorModel{, mColorBottom=" + ColorFormatter.format(mColorBottom) + ", mColorMiddle=" + ColorFormatter.format(mColorMiddle) + ", mColorTop=" + ColorFormatter.format(mColorTop) + ", mIsBlackColor=" + mIsBlackColor + '}';
    }
}
