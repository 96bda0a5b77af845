/*
 * Holds one selectable color choice: its primary, secondary and accent colors, the theme style, a
 * fifteen-entry palette, and the index and source values derived from where the color came from.
 * The constructor builds the three-color preview (MaterialThreeColorModel) from the palette, and
 * MaterialColorView draws that preview. The selection flag is set from outside and read when the
 * view is rebuilt.
 */
package com.evmerel.launcher2.settings.commonelements.colorstyle;

import java.util.Arrays;

import format.ColorFormatter;

public class MaterialColorModel {
    public static final String COLOR_GOOGLE_WALLPAPER = "google_color_wallpaper";
    public static final int COLOR_INDEX_DEFAULE = -1;
    public static final int COLOR_INDEX_FOR_GOOGLE = 1;
    public static final String COLOR_OS_BASIC = "os_color_basic";
    public static final String COLOR_OS_GOOGLE = "os_color_google";
    public static final int MATERIAL_YOU_FIRST = 5;
    public static final int MATERIAL_YOU_SECOND = 2;
    private boolean mIsSelect;
    private int mSecondaryColor;
    private int mPrimaryColor;
    private int mSystemPalette;
    private int mColorIndex;
    private String mThemeStyle;
    private String mColorSource;
    private int mColorBoth;
    private String mColorFrom;
    private int mIndexForVcode;
    private int[] mFifteenColor;
    private boolean mIsBlackColor = false;
    private MaterialThreeColorModel mThreeColorModel;
    private int mAccentColor;

    /**
     * str is the origin and is matched with == against COLOR_OS_BASIC and COLOR_OS_GOOGLE, so only
     * those constant instances select the first two branches; any other value takes the last
     * branch. i3 is stored both as accent color and as system palette.
     */
    public MaterialColorModel(String str, int i, int i2, int i3, int i4, String str2, int[] iArr) {
        mIsSelect = false;
        mColorFrom = str;
        mPrimaryColor = i;
        mSecondaryColor = i2;
        mAccentColor = i3;
        mSystemPalette = i3;
        mThemeStyle = str2;
        if (mColorFrom == COLOR_OS_BASIC) {
            // Only basic presets test the primary color for black. For other origins mIsBlackColor
            // stays false, and this flag decides the palette mapping in MaterialThreeColorModel.
            mIsBlackColor = SVGSystemDrawable.isBlackColor(mPrimaryColor);
            // Basic presets ignore i4: the index, the vcode index and color-both all become -1.
            mColorIndex = COLOR_INDEX_DEFAULE;
            mIndexForVcode = COLOR_INDEX_DEFAULE;
            mColorSource = ResourceConstants.COLOR_SOURCE_PRESET;
            mColorBoth = COLOR_INDEX_DEFAULE;
        } else if (mColorFrom == COLOR_OS_GOOGLE) {
            mColorIndex = i4;
            mIndexForVcode = i4;
            mColorSource = ResourceConstants.COLOR_SOURCE_PRESET;
            mColorBoth = COLOR_INDEX_DEFAULE;
        } else {
            mColorIndex = i4;
            // The last branch scales the index by four, so i4 = 3 gives mIndexForVcode 12. It also
            // reports source home_wallpaper with color-both 0.
            mIndexForVcode = mColorIndex * 4;
            mColorSource = ResourceConstants.COLOR_SOURCE_HOME;
            mColorBoth = 0;
        }
        mIsSelect = false;
        // The array is kept as given and getFifteenColors returns it as is. Later changes to it
        // show here, but they do not update the three-color model already derived from it.
        mFifteenColor = iArr;
        mThreeColorModel = new MaterialThreeColorModel(mColorFrom, iArr, mIsBlackColor);
    }

    public int getAccentColor() {
        return mAccentColor;
    }

    public int getColorBoth() {
        return mColorBoth;
    }

    public String getColorFrom() {
        return mColorFrom;
    }

    public int getColorIndex() {
        return mColorIndex;
    }

    public String getColorSource() {
        return mColorSource;
    }

    public int[] getFifteenColors() {
        return mFifteenColor;
    }

    public int getIndexForVcode() {
        return mIndexForVcode;
    }

    public int getPrimaryColor() {
        return mPrimaryColor;
    }

    public int getSecondaryColor() {
        return mSecondaryColor;
    }

    public int getSystemPalette() {
        return mSystemPalette;
    }

    public String getThemeStyle() {
        return mThemeStyle;
    }

    public MaterialThreeColorModel getThreeColorModel() {
        return mThreeColorModel;
    }

    public boolean isSelect() {
        return mIsSelect;
    }

    /**
     * Replaces the value the constructor derived.
     */
    public void setIndexForVcode(int i) {
        mIndexForVcode = i;
    }

    public void setSelect(boolean z) {
        mIsSelect = z;
    }

    @Override
    public String toString() {
        return "MaterialColorModel{mPrimaryColor=" + ColorFormatter.format(mPrimaryColor) + ", mSecondaryColor=" + ColorFormatter.format(mSecondaryColor) + ", mAccentColor=" + ColorFormatter.format(mAccentColor) + ", mSystemPalette=" + ColorFormatter.format(mSystemPalette) + ", mColorIndex=" + mColorIndex + ", mThemeStyle='" + mThemeStyle + '\'' + ", mColorSource='" + mColorSource + '\'' + ", mColorBoth=" + mColorBoth + ", mIsSelect=" + mIsSelect + ", mColorFrom='" + mColorFrom + '\'' + ", mIndexForVcode=" + mIndexForVcode + ", mFifteenColor=" + Arrays.toString(mFifteenColor) + ", mIsBlackColor=" + mIsBlackColor + ", mThreeColorModel=" + mThreeColorModel + '}';
    }
}
