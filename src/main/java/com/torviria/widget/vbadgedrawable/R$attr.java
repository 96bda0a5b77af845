/*
 * Holds the integer identifiers of this package's own style attributes, one public static final
 * int per attribute. R$styleable builds its attribute arrays from these constants, so each
 * constant links an attribute name to the position used to read it back from a TypedArray. Values
 * rise with declaration order, and the VBadge array lists its members in that same rising order.
 */
package com.torviria.widget.vbadgedrawable;

public final class R$attr {
    /**
     * Private so the class stays a holder of constants and is never instantiated.
     */
    private R$attr() {

    }

    /**
     * The vbadge attributes up to vbadgeWithTextRadius feed R$styleable.VBadge, except
     * vbadgeStyle, which no array in R$styleable lists.
     */
    public static final int vbadgeBackgroundColor = 2130970102;

    public static final int vbadgeGravity = 2130970103;

    public static final int vbadgeHorizontalOffset = 2130970104;

    public static final int vbadgeHorizontalOffsetWithText = 2130970105;

    public static final int vbadgeInset = 2130970106;

    public static final int vbadgeMaxCharacterCount = 2130970107;

    public static final int vbadgeNumber = 2130970108;

    public static final int vbadgeOuterAnchorView = 2130970109;

    public static final int vbadgeRadius = 2130970110;

    public static final int vbadgeStyle = 2130970111;

    public static final int vbadgeTextColor = 2130970112;

    public static final int vbadgeTextInset = 2130970113;

    public static final int vbadgeVerticalOffset = 2130970114;

    public static final int vbadgeVerticalOffsetWithText = 2130970115;

    public static final int vbadgeWidePadding = 2130970116;

    public static final int vbadgeWithTextRadius = 2130970117;

    public static final int vcolorPrimaryVariant = 2130970122;

    public static final int vcolorSurface = 2130970123;

    public static final int vcolorSurfaceInverse = 2130970124;

    public static final int vcolorSurfaceVariant = 2130970125;

    /**
     * The ten corner family and corner size attributes make up R$styleable.VShapeAppearance in
     * this declaration order.
     */
    public static final int vcornerFamily = 2130970126;

    public static final int vcornerFamilyBottomLeft = 2130970127;

    public static final int vcornerFamilyBottomRight = 2130970128;

    public static final int vcornerFamilyTopLeft = 2130970129;

    public static final int vcornerFamilyTopRight = 2130970130;

    public static final int vcornerSize = 2130970131;

    public static final int vcornerSizeBottomLeft = 2130970132;

    public static final int vcornerSizeBottomRight = 2130970133;

    public static final int vcornerSizeTopLeft = 2130970134;

    public static final int vcornerSizeTopRight = 2130970135;

    public static final int velevationOverlayAccentColor = 2130970139;

    public static final int velevationOverlayColor = 2130970140;

    public static final int velevationOverlayEnabled = 2130970141;

    public static final int venableEdgeToEdge = 2130970142;

    /**
     * venforceMaterialTheme and venforceTextAppearance follow android.R.attr.textAppearance in
     * R$styleable.VThemeEnforcement.
     */
    public static final int venforceMaterialTheme = 2130970143;

    public static final int venforceTextAppearance = 2130970144;

    public static final int vminTouchTargetSize = 2130970156;

    /**
     * These two attributes form R$styleable.VMaterialShape, at indices 0 and 1.
     */
    public static final int vshapeAppearance = 2130970158;

    public static final int vshapeAppearanceOverlay = 2130970159;

}
