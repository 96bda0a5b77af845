/*
 * Groups attribute identifiers into arrays for Android's obtainStyledAttributes and names each
 * position in them. A TypedArray built from one of these arrays is indexed by position, so each
 * Array_attr constant is the index of attr within Array; for example VBadge_vbadgeRadius is 8
 * because VBadge[8] is R$attr.vbadgeRadius. An array and its index constants must change together,
 * since inserting an attribute shifts every later index, and an index is valid only for its own
 * array.
 */
package com.torviria.widget.vbadgedrawable;

public final class R$styleable {
    /**
     * Fifteen badge attributes in rising id order, from vbadgeBackgroundColor at 0 to
     * vbadgeWithTextRadius at 14; vbadgeStyle is not among them, so it has no VBadge_ index.
     */
    public static final int[] VBadge = new int[]{
        R$attr.vbadgeBackgroundColor,
        R$attr.vbadgeGravity,
        R$attr.vbadgeHorizontalOffset,
        R$attr.vbadgeHorizontalOffsetWithText,
        R$attr.vbadgeInset,
        R$attr.vbadgeMaxCharacterCount,
        R$attr.vbadgeNumber,
        R$attr.vbadgeOuterAnchorView,
        R$attr.vbadgeRadius,
        R$attr.vbadgeTextColor,
        R$attr.vbadgeTextInset,
        R$attr.vbadgeVerticalOffset,
        R$attr.vbadgeVerticalOffsetWithText,
        R$attr.vbadgeWidePadding,
        R$attr.vbadgeWithTextRadius    };

    public static final int VBadge_vbadgeBackgroundColor = 0;

    public static final int VBadge_vbadgeGravity = 1;

    public static final int VBadge_vbadgeHorizontalOffset = 2;

    public static final int VBadge_vbadgeHorizontalOffsetWithText = 3;

    public static final int VBadge_vbadgeInset = 4;

    public static final int VBadge_vbadgeMaxCharacterCount = 5;

    public static final int VBadge_vbadgeNumber = 6;

    public static final int VBadge_vbadgeOuterAnchorView = 7;

    public static final int VBadge_vbadgeRadius = 8;

    public static final int VBadge_vbadgeTextColor = 9;

    public static final int VBadge_vbadgeTextInset = 10;

    public static final int VBadge_vbadgeVerticalOffset = 11;

    public static final int VBadge_vbadgeVerticalOffsetWithText = 12;

    public static final int VBadge_vbadgeWidePadding = 13;

    public static final int VBadge_vbadgeWithTextRadius = 14;

    /**
     * Platform text attributes in a fixed order, with textSize at 0 and textFontWeight at 13,
     * matching the index constants that follow.
     */
    public static final int[] VBadgeTextAppearance = new int[]{
        android.R.attr.textSize,
        android.R.attr.typeface,
        android.R.attr.textStyle,
        android.R.attr.textColor,
        android.R.attr.textColorHint,
        android.R.attr.textColorLink,
        android.R.attr.shadowColor,
        android.R.attr.shadowDx,
        android.R.attr.shadowDy,
        android.R.attr.shadowRadius,
        android.R.attr.textAllCaps,
        android.R.attr.fontFamily,
        android.R.attr.letterSpacing,
        android.R.attr.textFontWeight    };

    /**
     * These index constants are declared alphabetically rather than by index, so their declaration
     * order says nothing about array position.
     */
    public static final int VBadgeTextAppearance_android_fontFamily = 11;

    public static final int VBadgeTextAppearance_android_letterSpacing = 12;

    public static final int VBadgeTextAppearance_android_shadowColor = 6;

    public static final int VBadgeTextAppearance_android_shadowDx = 7;

    public static final int VBadgeTextAppearance_android_shadowDy = 8;

    public static final int VBadgeTextAppearance_android_shadowRadius = 9;

    public static final int VBadgeTextAppearance_android_textAllCaps = 10;

    public static final int VBadgeTextAppearance_android_textColor = 3;

    public static final int VBadgeTextAppearance_android_textColorHint = 4;

    public static final int VBadgeTextAppearance_android_textColorLink = 5;

    /**
     * A one-element array holding only android.R.attr.textColor, declared among the
     * VBadgeTextAppearance indices; its textColor index is 0 while the same attribute sits at 3 in
     * VBadgeTextAppearance, so the two index constants are not interchangeable.
     */
    public static final int[] VBadgeTextAppearanceAttr = new int[]{
        android.R.attr.textColor    };

    public static final int VBadgeTextAppearanceAttr_android_textColor = 0;

    public static final int VBadgeTextAppearance_android_textFontWeight = 13;

    public static final int VBadgeTextAppearance_android_textSize = 0;

    public static final int VBadgeTextAppearance_android_textStyle = 2;

    public static final int VBadgeTextAppearance_android_typeface = 1;

    public static final int[] VMaterialShape = new int[]{
        R$attr.vshapeAppearance,
        R$attr.vshapeAppearanceOverlay    };

    public static final int VMaterialShape_vshapeAppearance = 0;

    public static final int VMaterialShape_vshapeAppearanceOverlay = 1;

    /**
     * Five corner family attributes at 0 to 4, then five corner size attributes at 5 to 9, both in
     * the order all, bottom left, bottom right, top left, top right; a corner's size index is its
     * family index plus 5, so top left is family 3 and size 8.
     */
    public static final int[] VShapeAppearance = new int[]{
        R$attr.vcornerFamily,
        R$attr.vcornerFamilyBottomLeft,
        R$attr.vcornerFamilyBottomRight,
        R$attr.vcornerFamilyTopLeft,
        R$attr.vcornerFamilyTopRight,
        R$attr.vcornerSize,
        R$attr.vcornerSizeBottomLeft,
        R$attr.vcornerSizeBottomRight,
        R$attr.vcornerSizeTopLeft,
        R$attr.vcornerSizeTopRight    };

    public static final int VShapeAppearance_vcornerFamily = 0;

    public static final int VShapeAppearance_vcornerFamilyBottomLeft = 1;

    public static final int VShapeAppearance_vcornerFamilyBottomRight = 2;

    public static final int VShapeAppearance_vcornerFamilyTopLeft = 3;

    public static final int VShapeAppearance_vcornerFamilyTopRight = 4;

    public static final int VShapeAppearance_vcornerSize = 5;

    public static final int VShapeAppearance_vcornerSizeBottomLeft = 6;

    public static final int VShapeAppearance_vcornerSizeBottomRight = 7;

    public static final int VShapeAppearance_vcornerSizeTopLeft = 8;

    public static final int VShapeAppearance_vcornerSizeTopRight = 9;

    /**
     * Mixes a platform attribute at index 0 with this package's two enforcement attributes at 1
     * and 2.
     */
    public static final int[] VThemeEnforcement = new int[]{
        android.R.attr.textAppearance,
        R$attr.venforceMaterialTheme,
        R$attr.venforceTextAppearance    };

    public static final int VThemeEnforcement_android_textAppearance = 0;

    public static final int VThemeEnforcement_venforceMaterialTheme = 1;

    public static final int VThemeEnforcement_venforceTextAppearance = 2;

    /**
     * Private constructor, since the class only holds arrays and indices.
     */
    private R$styleable() {

    }
}
