/*
 * Turns app icons into bitmaps shaped by the current launcher theme. The constructor records the
 * theme directory, style mode and requested corner radius, then calls init(). init() reads the
 * theme's launcher/icon_mask.png, launcher/icon_bg_one.png and launcher/iconsize.xml and fills up
 * to three IconTemplate slots, each with a mask, background, border and outline paths, all sized
 * to mIconSize. Each public createIconBitmap variant first calls needReInit() and re-runs
 * clearInit() and init() under the static SLOCK. It then either masks the source icon against a
 * template or just scales it. Style modes 5 and 6 instead build layered drawables from a resource
 * package, found by composed resource names, and tint them with three colors from
 * IconColorProvider. Most state (mStyleMode, mThemePtah, colors, templates) lives in instance
 * fields shared by all these paths.
 */
package com.example.iconredrawmanager;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.FtBuild;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import themeicon.IconColorProvider;
import app.launcher2.BitmapResourceDrawable;
import app.launcher2.LauncherComponents;
import app.nightmode.NightModeHelper;
import helper.ScreenSizeChecker;
import app.theme.XmlFileReadHandler;
import vivo.util.VLog;

/**
 * SLOCK is static, so re-initialisation and the locked render methods are serialized across every
 * instance of this class, not just within one.
 */
public class IconRedrawManager {
    public static final String DOWNLOAD_SIMPLE_RES_APK_PATH = "/data/bbkcore/download/simpleResApk/SimpleIconThemeRes.apk";
    public static final String THEME_SYSTEM_PATH = "/system/etc/theme/";
    /**
     * restoreBitmap treats a pixel whose alpha is above this value as the first solid pixel of a
     * row; fainter anti-aliased edge pixels are skipped.
     */
    private static final int ALPHA_REF = 200;
    /**
     * The style-mode constants are compared as plain numbers elsewhere: isSimpleStyleIconMode
     * accepts 5 and 6, isAlienMode accepts 3, 4, 6 and 8, and getPathOfExquisite maps 7 to 1 and 8
     * to 3.
     */
    public static final int ICON_STYLE_EXQUISITE_AND_RECTANGLE = 1;
    public static final int ICON_STYLE_EXQUISITE_AND_SHAPE = 3;
    public static final int ICON_STYLE_CLASSIC_AND_SHAPE = 8;
    public static final int ICON_STYLE_MINIMALISM_AND_RECTANGLE = 5;
    public static final int ICON_STYLE_MINIMALISM_AND_SHAPE = 6;
    public static final int ICON_STYLE_SIMPLE_AND_RECTANGLE = 2;
    public static final int ICON_STYLE_SIMPLE_AND_SHAPE = 4;
    public static final int ICON_STYLE_CLASSIC_AND_RECTANGLE = 7;
    public static final String EXPLORE_THEME_ICON_STYLE = "theme_icons_style_explore";
    private static final int MASK_TYPE_UNKNOWN = -1;
    private static final int MASK_TYPE_0 = 0;
    private static final int MASK_TYPE_1 = 1;
    private static final int MASK_TYPE_2 = 2;
    private static final int SALPHATHRESHOLD = 100;
    /**
     * createNormalIconBitmap enlarges the icon's visible area by this factor over the template
     * background rect. Example: background rect 120 px, visible logo 100 px, gives a scale of 120
     * * 1.045 / 100 = 1.254.
     */
    private static float SICONZOOMFACTOR = 1.045F;
    /**
     * A sentinel radius. getVariableIconRadius returns it without clamping, and
     * getIconTemplatesIndex uses it as the signal to choose a template per package instead of slot
     * 0.
     */
    private static int IQOO_ALIEN_RADIUS_STATUS = -10;
    private static final String TAG = "IconRedrawManager_aar";
    private static final String SimpleStyleApkName = "com.vivo.simpleiconthemeres";
    private static final String defaultIcontonePath = "icons/";
    /**
     * These device properties are read once, when the class loads, so a property change at runtime
     * is not seen until the process restarts.
     */
    private static final String DEVICETYPE = SystemProperties.get("ro.vivo.device.type", "phone");
    private static final boolean OVERSEA = SystemProperties.get("ro.vivo.product.overseas", "no").equals("yes");
    private static final boolean IS_TABLET_DEVICE = "tablet".equalsIgnoreCase(DEVICETYPE);
    private static final boolean DEBUG = false;
    private static final Object SLOCK = new Object();
    /**
     * Static and overwritten by every constructor call. It is read by isSmallestWidth392Dp when
     * init() picks the big-icon size.
     */
    public static String mTelModel = null;
    public static List<String> DYNAMIC_ICON;
    private final int mDefaultIconRadius;
    /**
     * Starts from an integer resource in init(). readThemeAppIconInfo can replace it from the
     * theme's "defaultvariableiconradius" value, and createIconPath falls back to it when asked
     * for a radius of 0 or less.
     */
    private int mDefaultVariableIconRadius;
    /**
     * Set only from the theme's "supporticonraduischange" attribute (or the product override in
     * readThemeAppIconInfo). It selects the drawn-path branch in init() and createIconBorder.
     */
    private boolean mThemeSupportIconRaduisChange;
    private int mRoundIconRadius;
    /**
     * A value of -1 means the value has not been measured yet. getVariableIconRadius then derives
     * both bounds from the theme mask through getMinAndMaxRadius.
     */
    private int mVariableIconMinRadius;
    private int mVariableIconMaxRadius;
    /**
     * Always set as mVariableIconMaxRadius * 60 / 45; for example 45 gives 60. createIconPath uses
     * it as the upper bound of the radius actually drawn.
     */
    private int mVariableIconMaxRadius2;
    /**
     * Radius used for template slot 1 by initOtherIconTemplate. Defaults to 30 until the theme's
     * "secoundtvariableiconradius" value replaces it.
     */
    private int mSecondVariableIconRadius;
    private int sMonsteruiVersion;
    private String mVariableiconradiusthemenum;
    private float mMonsterBorderWidth;
    private int mIconLeftOffset;
    private int mIconTopOffset;
    private int mIconWidth;
    private int mIconHeight;
    private int mIconMaskWidth;
    private int mIconMaskHeight;
    private int mIconContentWidth;
    private int mIconContentHeight;
    private int mIconBgWidth;
    private int mIconBgHeight;
    private int mIconTextureWidth;
    private int mIconTextureHeight;
    /**
     * When true, isNeedRedraw reports that every icon must be redrawn, whatever is in the dynamic
     * list or the theme folder.
     */
    private boolean mIconsNeedRedraw;
    private float mDensity;
    private Drawable mIconBgDrawable;
    private int mIconWithBgWidth;
    private int mIconWithBgHeight;
    private float mIconBorderWidth;
    private int mIconSize;
    /**
     * init() allocates all three slots. Outside alien mode, only slot 0 gets its bitmaps; slots 1
     * and 2 are filled only by initOtherIconTemplate.
     */
    private IconTemplate[] mIconTemplates;
    private int mVariableIconRadius;
    /**
     * Chooses between the template-masking redraw path and createThirdThemeIcon in redrawIcon. It
     * is true for standard-shape themes, or when mask and background share the same outline rect
     * and both radii are under a third of its sides.
     */
    private boolean mVivoStyleTheme;
    private boolean mOpenTheme = false;
    private boolean mStandardShape;
    private boolean mIsBigIcon;
    /**
     * Resolved theme directory ending in "/". getThemePtah recomputes it before most renders
     * because it depends on mStyleMode.
     */
    private String mThemePtah;
    private String mOriginThemePath;
    private Bitmap mIconMonsterBorderBitmap;
    private String mProductName;
    private Context mContext;
    private int mScreenWidth;
    private int mBackColor;
    private int mForeColor;
    private int mMainColor;
    /**
     * A single array reused and returned by getIconWidthAndHeight. Callers must read both entries
     * before the next call overwrites them.
     */
    private int[] mWidthAndHeight;
    private Drawable mBackgroundDrawable;
    private Resources mDefaultResTheme;
    private Resources mDownloadApkResTheme;
    /**
     * Last-modified time of the downloaded resource package when its Resources were built.
     * getResTheme rebuilds them when the file's time differs, and resets this to -1 when the file
     * is gone.
     */
    private long mDownloadApkModifiedTime;
    private float mRealIconRadius;
    /**
     * Set by createIconPath. When the variable radius grows past half the content width the
     * outline turns circular, and mRealIconRadius then holds the blended radius that
     * getRealIconRadius reports.
     */
    private boolean mWillBeCircle;
    private int mStyleMode;
    private int mLayer;
    /**
     * Built with Arrays.asList, so its size is fixed. These packages get status-dependent icons
     * from dynamic_icon folders or resource names that include the status.
     */
    private List<String> mBehaviorIconList;
    /**
     * A growable list of activity class names that have their own icon files named after the
     * component. addIconActivity appends to it.
     */
    private List<String> mActivityIconList;
    private final String mLauncherPath;
    /**
     * Passed to NightModeHelper on every canvas used here, so each drawing step applies the same
     * night-mode setting.
     */
    private final int NIGHT_MODE_NEVER;

    public boolean isSupportIconRaduisChange() {
        return this.mThemeSupportIconRaduisChange;
    }

    /**
     * Picks the SystemProperties getter by the type of the default: Boolean uses getBoolean,
     * Integer uses getInt, and String or null use get. For any other type, or any reflection
     * failure, def is returned unchanged. A blank key returns def without a lookup. The static
     * method is invoked with the Class object as receiver, which reflection ignores for static
     * methods.
     */
    public static <E> E getProperties(String key, E def) {
        if (isNullString(key)) {
            return def;
        }
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod;
            if (def instanceof Boolean) {
                getMethod = systemProperties.getMethod("getBoolean", String.class, boolean.class);
            } else if (def instanceof Integer) {
                getMethod = systemProperties.getMethod("getInt", String.class, int.class);
            } else if (def instanceof String || def == null) {
                getMethod = systemProperties.getMethod("get", String.class, String.class);
            } else {
                getMethod = null;
            }
            if (getMethod != null) {
                def = (E) getMethod.invoke(systemProperties, key, def);
            }
        } catch (Exception e) {
            // keep the default value
        }
        return def;
    }

    /**
     * Maps the layer index to the resource-name prefix used by createSimpleStyleIconInTheme. Any
     * index outside 0..2 yields null.
     */
    private String getLayerName(int layer) {
        switch (layer) {
            case 0:
                return "sc";
            case 1:
                return "mc";
            case 2:
                return "bg";
            default:
                return null;
        }
    }

    /**
     * mStyleMode must be set before the re-init check, because init() and getThemePtah build paths
     * from it. Only modes 5 and 6 produce a bitmap; every other mode returns null.
     */
    private Bitmap createSimpleStyleClock(Context context, String packageName, String componentName, boolean useContent,
                                      int spanX, int spanY, String timeType, int styleMode, boolean singleName, boolean isWideColorGamutSupport) {
        this.mStyleMode = styleMode;
        synchronized(SLOCK) {
            if (this.needReInit(context)) {
                this.clearInit();
                this.init();
            }
        }

        this.mThemePtah = this.getThemePtah();
        if (this.isSimpleStyleIconMode(this.mStyleMode)) {
            // Colors are queried again on every call, in the order background, foreground, main.
            // This assumes the provider returns at least three entries.
            int[] colors = IconColorProvider.queryIconColors();
            this.mBackColor = colors[0];
            this.mForeColor = colors[1];
            this.mMainColor = colors[2];
            // Resource sources are loaded lazily. initSimpleStyleIcon runs here only when neither
            // the downloaded package nor the installed package is available yet.
            if (this.getResTheme() == null) {
                this.initSimpleStyleIcon();
            }

            Log.d("IconRedrawManager_aar", "createSimpleStyleClock init backColor = " + Integer.toHexString(this.mBackColor) + ", foreColor = " + Integer.toHexString(this.mForeColor) + ", mainColor = " + Integer.toHexString(this.mMainColor));
            Bitmap bitmap = this.createSimpleStyleClockIconInTheme(packageName, componentName, spanX, spanY, timeType, singleName, isWideColorGamutSupport);
            if (bitmap == null) {
                return null;
            } else {
                return bitmap;
            }
        } else {
            return null;
        }
    }

    private Bitmap createSimpleStyleIconInTheme(Context context, String packageName, String componentName, int spanX, int spanY, boolean useContent, int widgetStyle, boolean singleName, boolean isWideColorGamutSupport) {
        Drawable groundDrawable = null;
        Drawable foregroundDrawable = null;
        Drawable backDrawable = null;
        // The per-package status from Settings (key "<package>.icon.status", default 0) becomes
        // the type segment of the resource name for packages in the dynamic list.
        int contentStyle = Settings.System.getInt(this.mContext.getContentResolver(), packageName + ".icon.status", 0);
        String iconName = this.getIconName(singleName, spanX, spanY);

        // layer 0 is "sc", layer 1 is "mc", layer 2 is "bg"
        for(int i = 0; i < 3; ++i) {
            // With singleName set and a span other than 1x1, each layer name gets the "_single"
            // suffix, for example "bg_single".
            String pngName = this.getLayerName(i) + iconName;
            Drawable iconDrawable = this.getDrawableFromResApk(packageName, componentName, pngName, spanX, spanY, contentStyle, useContent, widgetStyle);
            if (i == 0) {
                groundDrawable = iconDrawable;
            } else if (i == 1) {
                foregroundDrawable = iconDrawable;
            } else if (i == 2) {
                backDrawable = iconDrawable;
            }
        }

        // Stored so createAlienIconBitmap can paint this tinted background instead of the template
        // background while a simple style is active.
        this.mBackgroundDrawable = backDrawable;
        Log.d("IconRedrawManager_aar", "createSimpleStyleIconInTheme backColor = " + Integer.toHexString(this.mBackColor) + ", foreColor = " + Integer.toHexString(this.mForeColor) + ", mainColor = " + Integer.toHexString(this.mMainColor) + " packageName " + packageName + " spanX " + spanX + " spanY " + spanY + " iconName " + iconName);
        Drawable[] clockDrawable;
        // Mode 6 stacks whichever layers exist, bottom to top as background, foreground, main,
        // tinting them with mBackColor, mForeColor and mMainColor. mLayer records how many were
        // stacked. With no layer at all, no bitmap is made.
        switch(this.mStyleMode) {
            case ICON_STYLE_MINIMALISM_AND_SHAPE:
                if (backDrawable != null) {
                    if (foregroundDrawable != null) {
                        if (groundDrawable != null) {
                            this.mLayer = 3;
                            clockDrawable = new Drawable[]{backDrawable, foregroundDrawable, groundDrawable};
                            backDrawable.setTint(this.mBackColor);
                            clockDrawable[1].setTint(this.mForeColor);
                            clockDrawable[2].setTint(this.mMainColor);
                        } else {
                            this.mLayer = 2;
                            clockDrawable = new Drawable[]{backDrawable, foregroundDrawable};
                            backDrawable.setTint(this.mBackColor);
                            clockDrawable[1].setTint(this.mForeColor);
                        }
                    } else if (groundDrawable != null) {
                        this.mLayer = 2;
                        clockDrawable = new Drawable[]{backDrawable, groundDrawable};
                        backDrawable.setTint(this.mBackColor);
                        clockDrawable[1].setTint(this.mMainColor);
                    } else {
                        this.mLayer = 1;
                        clockDrawable = new Drawable[]{backDrawable};
                        backDrawable.setTint(this.mBackColor);
                    }
                } else if (foregroundDrawable != null) {
                    if (groundDrawable != null) {
                        this.mLayer = 2;
                        clockDrawable = new Drawable[]{foregroundDrawable, groundDrawable};
                        foregroundDrawable.setTint(this.mForeColor);
                        clockDrawable[1].setTint(this.mMainColor);
                    } else {
                        this.mLayer = 1;
                        clockDrawable = new Drawable[]{foregroundDrawable};
                        foregroundDrawable.setTint(this.mForeColor);
                    }
                } else {
                    if (groundDrawable == null) {
                        return null;
                    }

                    this.mLayer = 1;
                    clockDrawable = new Drawable[]{groundDrawable};
                    groundDrawable.setTint(this.mMainColor);
                }
                break;
            case ICON_STYLE_MINIMALISM_AND_RECTANGLE:
                // Mode 5 needs at least one of the foreground or main layers, and always puts a
                // background at index 0.
                if (foregroundDrawable == null && groundDrawable == null) {
                    return null;
                }

                if (backDrawable == null) {
                    backDrawable = this.mBackgroundDrawable;
                    if (backDrawable == null) {
                        return null;
                    }
                }

                if (groundDrawable == null) {
                    this.mLayer = 2;
                    // Index 0 is left empty here and filled with the background after the branch,
                    // so all three cases share that final step.
                    clockDrawable = new Drawable[2];
                    clockDrawable[1] = foregroundDrawable;
                    foregroundDrawable.setTint(this.mForeColor);
                } else if (foregroundDrawable == null) {
                    this.mLayer = 2;
                    clockDrawable = new Drawable[2];
                    clockDrawable[1] = groundDrawable;
                    groundDrawable.setTint(this.mMainColor);
                } else {
                    this.mLayer = 3;
                    clockDrawable = new Drawable[3];
                    clockDrawable[1] = foregroundDrawable;
                    clockDrawable[2] = groundDrawable;
                    foregroundDrawable.setTint(this.mForeColor);
                    clockDrawable[2].setTint(this.mMainColor);
                }

                clockDrawable[0] = backDrawable;
                backDrawable.setTint(this.mBackColor);
                break;
            default:
                return null;
        }

        Drawable result = new LayerDrawable(clockDrawable);
        // The returned array is the shared mWidthAndHeight, so it is read straight away. The
        // bitmap is cell size times span: for 2x1 on a normal screen that is simple_app_icon_size
        // * 2 wide by mIconSize tall.
        int[] widthAndHeight = this.getIconWidthAndHeight(spanX, spanY);
        Bitmap widgetSource = this.drawableToBitmap(result, widthAndHeight[0] * spanX, spanY * widthAndHeight[1], isWideColorGamutSupport);
        Log.d("IconRedrawManager_aar", "createSimpleStyleIconInTheme backColor = " + Integer.toHexString(this.mBackColor) + ", foreColor = " + Integer.toHexString(this.mForeColor) + ", mainColor = " + Integer.toHexString(this.mMainColor) + ", bitmap = " + widgetSource + ", result = " + result + ", widthAndHeight[0] = " + widthAndHeight[0] + ", widthAndHeight[1] = " + widthAndHeight[1] + ", mScreenWidth = " + this.mScreenWidth);
        return widgetSource;
    }

    private String getIconName(boolean singleName, int spanX, int spanY) {
        return (!singleName || spanX == 1 && spanY == 1) ? "" : "_single";
    }

    private Bitmap createSimpleStyleClockIconInTheme(String packageName, String componentName, int spanX, int spanY, String timeType, boolean singleName, boolean isWideColorGamutSupport) {
        // The same Settings status key as the layered icons. It becomes the final number in the
        // clock resource name.
        int clockStatus = Settings.System.getInt(this.mContext.getContentResolver(), packageName + ".icon.status", 0);
        Drawable clockDrawable = this.getClockDrawableFromResApk(packageName, componentName, spanX, spanY, clockStatus, timeType, singleName);
        Log.d("IconRedrawManager_aar", "createSimpleStyleClockIconInTheme backColor = " + Integer.toHexString(this.mBackColor) + ", foreColor = " + Integer.toHexString(this.mForeColor) + ", mainColor = " + Integer.toHexString(this.mMainColor) + " packageName " + packageName + " spanX " + spanX + " spanY " + spanY + " isWideColorGamutSupport = " + isWideColorGamutSupport);
        if (clockDrawable == null) {
            Log.d("IconRedrawManager_aar", "createSimpleStyleClockIconInTheme. clockDrawable  " + clockDrawable + " packageName " + packageName);
            return null;
        } else {
            int color;
            // The tint depends on the clock part: "clock_dial" gets the background color,
            // "clock_hour" and "clock_dial_center" get the foreground color, "clock_minute" gets
            // the main color, and any other part is tinted with 0.
            if ("clock_dial".equals(timeType)) {
                color = this.mBackColor;
            } else if (!"clock_hour".equals(timeType) && !"clock_dial_center".equals(timeType)) {
                if (!"clock_minute".equals(timeType)) {
                    color = 0;
                } else {
                    color = this.mMainColor;
                    // Hour and minute hands keep a 2x2 canvas only at 2x2. Any other span is drawn
                    // at single-cell size, so a clock_hour part at 2x1 comes out as a 1x1 bitmap.
                    if (spanX == 2 && spanY == 2) {
                        Log.d("IconRedrawManager_aar", "createSimpleStyleClockIconInTheme clock_minute. spanX  " + spanX + " spanY " + spanY + " packageName " + packageName);
                    } else {
                        spanX = 1;
                        spanY = 1;
                    }
                }
            } else {
                color = this.mForeColor;
                if (spanX == 2 && spanY == 2) {
                    Log.d("IconRedrawManager_aar", "createSimpleStyleClockIconInTheme clock_hour. spanX  " + spanX + " spanY " + spanY + " packageName " + packageName);
                } else {
                    spanX = 1;
                    spanY = 1;
                }
            }

            clockDrawable.setTint(color);
            int[] widthAndHeight = this.getIconWidthAndHeight(spanX, spanY);
            Bitmap bitmap = this.drawableToBitmap(clockDrawable, spanX * widthAndHeight[0], spanY * widthAndHeight[1], isWideColorGamutSupport);
            Log.d("IconRedrawManager_aar", "createSimpleStyleClockIconInTheme backColor = " + Integer.toHexString(this.mBackColor) + ", foreColor = " + Integer.toHexString(this.mForeColor) + ", mainColor = " + Integer.toHexString(this.mMainColor) + ", color = " + color + ", bitmap = " + bitmap + ", clockDrawable = " + clockDrawable + ", widthAndHeight[0] = " + widthAndHeight[0] + ", widthAndHeight[1] = " + widthAndHeight[1] + ", mScreenWidth = " + this.mScreenWidth);
            return bitmap;
        }
    }

    /**
     * Builds a resource name and looks it up in the simple-icon resource package. Dots in the
     * package become underscores and the name is lower-cased. Example: package "a.b", mode 6,
     * "clock_hour", 1x1, status 0, no suffix gives "a_b_b_s6_clock_hour_1x1_0". Returns null when
     * no package is given, no resources are available, or the name is not found.
     */
    private Drawable getClockDrawableFromResApk(String packageName, String componentName, int spanX, int spanY, int clockStatus, String timeType, boolean singleName) {
        StringBuilder result;
        Drawable drawable = null;
        if (packageName == null) {
            return null;
        }
        // For the dialer activity the component class name replaces the package, so its resources
        // are keyed by the activity rather than by the package.
        if (LauncherComponents.dialerComponent.getClassName().equals(componentName)) {
            packageName = componentName;
        }

        String flagName = packageName.replace(".", "_");
        flagName = flagName.toLowerCase();
        String iconName = this.getIconName(singleName, spanX, spanY);
        // Only single-cell clocks use the current style number in the name; larger spans always
        // use style 5.
        if (spanX == 1 && spanY == 1) {
            result = new StringBuilder(flagName);
            result.append("_b_s");
            result.append(this.mStyleMode);
            result.append("_");
            result.append(timeType);
            result.append("_");
            result.append(spanX);
            result.append("x");
            result.append(spanY);
            result.append("_");
            result.append(clockStatus);
            result.append(iconName);
            flagName = result.toString();
        } else {
            result = new StringBuilder(flagName);
            result.append("_b_s");
            result.append(5);
            result.append("_");
            result.append(timeType);
            result.append("_");
            result.append(spanX);
            result.append("x");
            result.append(spanY);
            result.append("_");
            result.append(clockStatus);
            result.append(iconName);
            flagName = result.toString();
        }

        String temp = flagName;
        Resources resTheme = this.getResTheme();
        if (resTheme != null) {
            // getIdentifier returns 0 for an unknown name, which leaves the result null without
            // throwing.
            int resId = resTheme.getIdentifier(flagName, "drawable", "com.vivo.simpleiconthemeres");
            if (resId > 0) {
                try {
                    drawable = resTheme.getDrawable(resId);
                } catch (Resources.NotFoundException e) {
                    Log.e("IconRedrawManager_aar", "getClockDrawableFromResApk e = " + e);
                }
            }
        }

        Log.d("IconRedrawManager_aar", "getClockDrawableFromResApk packageName = " + packageName + ", spanX = " + spanX + " spanY = " + spanY + " drawable = " + drawable + " temp " + temp);
        return drawable;
    }

    /**
     * Looks up a background drawable named "<package>_b_s<mode>_<x>x<y>_bg", for example
     * "a_b_b_s5_2x2_bg" for package "a.b" at 2x2 in mode 5. Returns null when there are no
     * resources or the name is absent.
     */
    private Drawable getMiniMalismDrawable(String packageName, int spanX, int spanY) {
        String flagName = null;
        Resources resTheme = this.getResTheme();
        Drawable drawable = null;
        if (resTheme != null) {
            int resId = 0;
            flagName = packageName.replace(".", "_");
            flagName = flagName.toLowerCase();
            StringBuilder result = new StringBuilder(flagName);
            result.append("_b_s");
            result.append(this.mStyleMode);
            result.append("_");
            result.append(spanX);
            result.append("x");
            result.append(spanY);
            result.append("_");
            result.append("bg");
            flagName = result.toString();
            resId = resTheme.getIdentifier(flagName, "drawable", "com.vivo.simpleiconthemeres");
            if (resId > 0) {
                try {
                    drawable = resTheme.getDrawable(resId);
                } catch (Resources.NotFoundException e) {
                    Log.e("IconRedrawManager_aar", "initSimpleStyleIcon e = " + e);
                }
            }

            Log.d("IconRedrawManager_aar", "initSimpleStyleIcon。resId " + resId + " resTheme " + resTheme + " temp " + flagName + " drawable " + drawable);
        }

        return drawable;
    }

    /**
     * Loads both resource sources: the downloaded package file through createDownloadApkResource,
     * and the installed simple-icon package through a package context. A missing installed package
     * is only logged, which leaves mDefaultResTheme unchanged.
     */
    private void initSimpleStyleIcon() {
        this.mDownloadApkResTheme = this.createDownloadApkResource();
        Context simpleStyleContext = null;

        try {
            simpleStyleContext = this.mContext.createPackageContext("com.vivo.simpleiconthemeres", 2);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (simpleStyleContext == null) {
            Log.d("IconRedrawManager_aar", "initSimpleStyleIcon. Fail to get context");
        } else {
            AssetManager am = simpleStyleContext.getAssets();
            if (am == null) {
                Log.d("IconRedrawManager_aar", "initSimpleStyleIcon. Failed to open asset manager");
            } else {
                // Resources built directly from the package's AssetManager with no display metrics
                // or configuration; it is used only for drawable lookups by name.
                this.mDefaultResTheme = new Resources(am, null, null);
            }
        }
    }

    /**
     * Registers for color updates and takes the first three colors as background, foreground and
     * main. Any failure is logged and the current colors are kept.
     */
    private void registerIconColorObserver() {
        try {
            int[] colors = IconColorProvider.registerIconColorListener();
            this.mBackColor = colors[0];
            this.mForeColor = colors[1];
            this.mMainColor = colors[2];
        } catch (Exception e) {
            Log.e("IconRedrawManager_aar", "registerIconColorObserver e = " + e);
        }

    }

    private void unregisterIconColorObserver() {
        IconColorProvider.unregisterIconColorListener();
    }

    /**
     * Returns the per-cell size for a span. A 2x2 span uses the simple icon size on both axes. A
     * 2x1 span uses it for width only, and 1x2 for height only. Any other span is a square of
     * mIconSize. Large screens use their own dimension resources throughout. Without a context
     * every span gets an mIconSize square.
     */
    private int[] getIconWidthAndHeight(int spanX, int spanY) {
        if (this.mContext != null) {
            Resources res = this.mContext.getResources();
            if (spanX == 2 && spanY == 2) {
                if (ScreenSizeChecker.isLargeScreen(this.mScreenWidth)) {
                    this.mWidthAndHeight[0] = (int)res.getDimension(R.dimen.simple_app_icon_size_2800_1260);
                    this.mWidthAndHeight[1] = (int)res.getDimension(R.dimen.simple_app_icon_size_2800_1260);
                } else {
                    this.mWidthAndHeight[0] = (int)res.getDimension(R.dimen.simple_app_icon_size);
                    this.mWidthAndHeight[1] = (int)res.getDimension(R.dimen.simple_app_icon_size);
                }
            } else if (spanX == 2 && spanY == 1) {
                if (ScreenSizeChecker.isLargeScreen(this.mScreenWidth)) {
                    this.mWidthAndHeight[0] = (int)res.getDimension(R.dimen.simple_app_icon_size_2800_1260);
                    this.mWidthAndHeight[1] = (int)res.getDimension(R.dimen.simple_app_icon_size_default_square);
                } else {
                    this.mWidthAndHeight[0] = (int)res.getDimension(R.dimen.simple_app_icon_size);
                    this.mWidthAndHeight[1] = this.mIconSize;
                }
            } else if (spanX == 1 && spanY == 2) {
                if (ScreenSizeChecker.isLargeScreen(this.mScreenWidth)) {
                    this.mWidthAndHeight[0] = (int)res.getDimension(R.dimen.simple_app_icon_size_default_square);
                    this.mWidthAndHeight[1] = (int)res.getDimension(R.dimen.simple_app_icon_size_2800_1260);
                } else {
                    this.mWidthAndHeight[0] = this.mIconSize;
                    this.mWidthAndHeight[1] = (int)res.getDimension(R.dimen.simple_app_icon_size);
                }
            } else if (ScreenSizeChecker.isLargeScreen(this.mScreenWidth)) {
                this.mWidthAndHeight[0] = (int)res.getDimension(R.dimen.simple_app_icon_size_default_square);
                this.mWidthAndHeight[1] = (int)res.getDimension(R.dimen.simple_app_icon_size_default_square);
            } else {
                this.mWidthAndHeight[1] = this.mWidthAndHeight[0] = this.mIconSize;
            }
        } else {
            this.mWidthAndHeight[1] = this.mWidthAndHeight[0] = this.mIconSize;
        }

        return this.mWidthAndHeight;
    }

    /**
     * Same setup as createSimpleStyleClock: the style is set first, init is redone if density
     * changed, colors are re-queried and resources are loaded lazily. Only modes 5 and 6 produce a
     * bitmap.
     */
    public Bitmap createSimpleStyleIcon(Context context, String packageName, String className, boolean isNoThemeApp, int spanX, int spanY, boolean useContent, int widgetStyle, int styleMode, boolean singleName, boolean isWideColorGamutSupport) {
        this.mStyleMode = styleMode;
        synchronized(SLOCK) {
            if (this.needReInit(context)) {
                this.clearInit();
                this.init();
            }
        }

        this.mThemePtah = this.getThemePtah();
        if (this.isSimpleStyleIconMode(this.mStyleMode)) {
            int[] colors = IconColorProvider.queryIconColors();
            this.mBackColor = colors[0];
            this.mForeColor = colors[1];
            this.mMainColor = colors[2];
            if (this.getResTheme() == null) {
                this.initSimpleStyleIcon();
            }

            Log.d("IconRedrawManager_aar", "init backColor = " + Integer.toHexString(this.mBackColor) + ", foreColor = " + Integer.toHexString(this.mForeColor) + ", mainColor = " + Integer.toHexString(this.mMainColor));
            Bitmap bitmap = this.createSimpleStyleIconInTheme(context, packageName, className, spanX, spanY, useContent, widgetStyle, singleName, isWideColorGamutSupport);
            if (bitmap == null) {
                return null;
            } else {
                return bitmap;
            }
        } else {
            return null;
        }
    }

    /**
     * An ARGB int is negative exactly when its top bit is set, that is when alpha is at least 128.
     * For example 0x80000000 counts as active and 0x7FFFFFFF does not.
     */
    private boolean isActivePix(int pixel) {
        return pixel < 0;
    }

    private boolean isSimpleStyleIconMode(int styleMode) {
        return styleMode == 5 || styleMode == 6;
    }

    /**
     * Reads the user radius from Settings under "variable_icons_raduis", with the theme number
     * appended unless it is null or the literal "null". It then clamps the value to the measured
     * range. Example: min 10 and max 60 turn 70 into 60 and 5 into 10. The sentinel value is
     * returned unchanged. mRoundIconRadius defaults to the max when the theme gave none.
     */
    private int getVariableIconRadius(Context context) {
        String variableiconradius = "variable_icons_raduis";
        if (this.mVariableiconradiusthemenum != null && !"null".equals(this.mVariableiconradiusthemenum)) {
            variableiconradius = "variable_icons_raduis" + this.mVariableiconradiusthemenum;
        }

        if (this.mVariableIconMinRadius == -1 || this.mVariableIconMaxRadius == -1) {
            this.getMinAndMaxRadius(context);
        }

        if (this.mRoundIconRadius == 0) {
            this.mRoundIconRadius = this.mVariableIconMaxRadius;
        }

        int iconRadius = Settings.System.getInt(context.getContentResolver(), variableiconradius, this.mDefaultVariableIconRadius);
        if (iconRadius == IQOO_ALIEN_RADIUS_STATUS) {
            return iconRadius;
        } else if (iconRadius < this.mVariableIconMinRadius) {
            iconRadius = this.mVariableIconMinRadius;
            return iconRadius;
        } else {
            if (iconRadius > this.mVariableIconMaxRadius) {
                iconRadius = this.mVariableIconMaxRadius;
            }

            return iconRadius;
        }
    }

    /**
     * Measures the radius range from the theme mask scaled to mIconSize. The minimum is the
     * detected corner radius (isDebug true skips the size limit). The maximum is half the opaque
     * width plus one. Example: an opaque width of 100 gives a max of 51 and a second max of 51 *
     * 60 / 45 = 68.
     */
    private void getMinAndMaxRadius(Context context) {
        String maskName = this.mThemePtah + "launcher/icon_mask.png";
        Bitmap mask = BitmapFactory.decodeFile(maskName);
        mask = Bitmap.createScaledBitmap(mask, this.mIconSize, this.mIconSize, true);
        Rect rect = new Rect();
        this.mVariableIconMinRadius = this.computeBitmapRadius(mask, rect, true, new OutlineCorners());
        this.mVariableIconMaxRadius = rect.width() / 2 + 1;
        this.mVariableIconMaxRadius2 = this.mVariableIconMaxRadius * 60 / 45;
        VLog.d("IconRedrawManager_aar", "mVariableIconMinRadius = " + this.mVariableIconMinRadius + " mVariableIconMaxRadius = " + this.mVariableIconMaxRadius + " mVariableIconMaxRadius2 = " + this.mVariableIconMaxRadius2);
        mask.recycle();
    }

    /**
     * Treats null, empty and whitespace-only strings alike as blank.
     */
    public static boolean isNullString(String data) {
        if (data != null && data.length() != 0) {
            return data.trim().isEmpty();
        } else {
            return true;
        }
    }

    /**
     * Estimates the corner radius of the opaque shape. The outline rect and edge points go into
     * rect and oc. Returns -1 when the shape is not a near-square rounded rectangle, and
     * createThirdAppBitmap relies on that. Example: a 100x100 outline whose topmost point is
     * (20,0) and leftmost point is (0,20) gives a radius of 20. Because 20 is below 100 / 2.7 =
     * 37, 20 is returned.
     */
    private int computeBitmapRadius(Bitmap single, Rect rect, boolean isDebug, OutlineCorners oc) {
        int[] pixels = new int[single.getWidth() * single.getHeight()];
        single.getPixels(pixels, 0, single.getWidth(), 0, 0, single.getWidth(), single.getHeight());
        double[] diagonals = new double[2];
        computeOutlineRect(single, rect, oc);
        this.computeDiagonals(diagonals, rect, pixels, single);
        int horizontalDiff;
        int verticalDiff;
        int maxRadius;
        // equal diagonals mean a symmetric outline, so the top/left outline points give the corner radius
        if (Math.abs(diagonals[0] - diagonals[1]) < 10.0) {
            horizontalDiff = Math.abs(oc.topPointX - oc.leftPointX);
            verticalDiff = Math.abs(oc.topPointY - oc.leftPointY);
            maxRadius = Math.max(horizontalDiff, verticalDiff);
        } else {
            // For uneven diagonals the radius is the widest corner gap found by comfirmRadius.
            // Both diffs are set to -1, so the symmetry test below (|diff| < 11) passes by design.
            maxRadius = this.comfirmRadius(single, pixels, oc);
            horizontalDiff = -1;
            verticalDiff = -1;
        }

        float longSide;
        int shortSide;
        if (rect.width() > rect.height()) {
            longSide = (float)rect.width() * 1.0F;
            shortSide = rect.height();
        } else {
            longSide = (float)rect.height() * 1.0F;
            shortSide = rect.width();
        }

        // Only near-square outlines (long side under 1.1 times the short side), or square-cornered
        // ones under 1.5, with similar horizontal and vertical corner gaps, are accepted. The
        // radius must also be under side / 2.7, or match iconRoundAndBgRound, unless isDebug
        // waives both.
        float maskRatio = longSide / shortSide;
        if ((maskRatio < 1.1F || maxRadius == 0 && maskRatio < 1.5F) && Math.abs(horizontalDiff - verticalDiff) < 11) {
            double radius = maxRadius;
            if (radius < rect.width() / 2.7 && radius < rect.height() / 2.7
                    || this.iconRoundAndBgRound(rect.width(), rect.height(), maxRadius) || isDebug) {
                return maxRadius;
            }
        }

        return -1;
    }

    /**
     * Needs oc already filled by computeOutlineRect. It adds four more edge points: the rightmost
     * opaque pixel of the top row, the lowest of the left column, the lowest of the right column
     * and the rightmost of the bottom row. It returns the largest horizontal or vertical gap
     * between the two points that bound each of the four corners.
     */
    private int comfirmRadius(Bitmap single, int[] pixels, OutlineCorners oc) {
        int w = single.getWidth();
        int h = single.getHeight();
        int difTop = 1;
        int difLeft = 1;
        int difBottom = 1;
        int difRight = 1;

        for(int y = 0; y < h; ++y) {
            if (difTop == 0) {
                break;
            }

            for(int x = w - 1; x >= 0; --x) {
                int alpha = Color.alpha(pixels[w * y + x]);
                if (alpha > 100 && difTop != 0) {
                    difTop = 0;
                    oc.diagonalTopX = x;
                    oc.diagonalTopY = y;
                    break;
                }

                if (difTop == 0) {
                    break;
                }
            }
        }

        int x;
        for(x = 0; x < w && difLeft != 0; ++x) {
            for(int y = h - 1; y >= 0; --y) {
                int alpha = Color.alpha(pixels[w * y + x]);
                if (alpha > 100 && difLeft != 0) {
                    difLeft = 0;
                    oc.diagonalLeftX = x;
                    oc.diagonalLeftY = y;
                    break;
                }

                if (difLeft == 0) {
                    break;
                }
            }
        }

        int y;
        for(x = w - 1; x >= 0; --x) {
            if (difBottom == 0) {
                break;
            }

            for(y = h - 1; y >= 0; --y) {
                int alpha = Color.alpha(pixels[w * y + x]);
                if (alpha > 100 && difBottom != 0) {
                    difBottom = 0;
                    oc.diagonalBottomX = x;
                    oc.diagonalBottomY = y;
                    break;
                }

                if (difBottom == 0) {
                    break;
                }
            }
        }

        for(y = h - 1; y >= 0; --y) {
            if (difRight == 0) {
                break;
            }

            for(x = w - 1; x >= 0; --x) {
                int alpha = Color.alpha(pixels[w * y + x]);
                if (alpha > 100 && difRight != 0) {
                    difRight = 0;
                    oc.diagonalRightX = x;
                    oc.diagonalRightY = y;
                    break;
                }

                if (difRight == 0) {
                    break;
                }
            }
        }

        // Top-left corner: gap between the topmost point and the leftmost point. The following
        // pairs give the top-right, bottom-left and bottom-right corners in turn, and the running
        // maximum is kept.
        int difTopLeft = Math.abs(oc.topPointX - oc.leftPointX);
        int mLeftTopToBottom = Math.abs(oc.topPointY - oc.leftPointY);
        difTopLeft = Math.max(difTopLeft, mLeftTopToBottom);
        mLeftTopToBottom = Math.abs(oc.diagonalTopX - oc.rightPointX);
        int mRightTopToBottom = Math.abs(oc.diagonalTopY - oc.rightPointY);
        mLeftTopToBottom = Math.max(mLeftTopToBottom, mRightTopToBottom);
        difTopLeft = Math.max(mLeftTopToBottom, difTopLeft);
        mLeftTopToBottom = Math.abs(oc.diagonalLeftX - oc.bottomPointX);
        mRightTopToBottom = Math.abs(oc.diagonalLeftY - oc.bottomPointY);
        mLeftTopToBottom = Math.max(mLeftTopToBottom, mRightTopToBottom);
        difTopLeft = Math.max(mLeftTopToBottom, difTopLeft);
        mLeftTopToBottom = Math.abs(oc.diagonalBottomX - oc.diagonalRightX);
        mRightTopToBottom = Math.abs(oc.diagonalBottomY - oc.diagonalRightY);
        mLeftTopToBottom = Math.max(mLeftTopToBottom, mRightTopToBottom);
        difTopLeft = Math.max(mLeftTopToBottom, difTopLeft);
        return difTopLeft;
    }

    /**
     * Measures the two diagonals of the opaque shape. From each corner of rect it walks inward at
     * 45 degrees to the first pixel with alpha above 100. A walk that finds nothing leaves its
     * point at (0,0). Equal lengths suggest that all four corners are rounded alike.
     */
    private void computeDiagonals(double[] outDiagonals, Rect rect, int[] pixels, Bitmap single) {
        int mLeft = rect.left;
        int mRight = rect.right;
        int mTop = rect.top;
        int mBottom = rect.bottom;
        int[] mLeftTopPoint = new int[2];
        int[] mRightTopPoint = new int[2];
        int[] mRightBottomPoint = new int[2];
        int[] mLeftBottomPoint = new int[2];
        int w = single.getWidth();
        int h = single.getHeight();

        // walk each diagonal of the outline rect until the first opaque pixel
        int y = mTop;
        for(int x = mLeft; x < mRight && y < mBottom; ++x, ++y) {
            if ((pixels[w * y + x] >> 24 & 255) > 100) {
                mLeftTopPoint[0] = x;
                mLeftTopPoint[1] = y;
                break;
            }
        }

        int rightX = mRight - 1;
        int bottomY = mBottom - 1;
        y = bottomY;
        for(int x = rightX; x >= mLeft && y >= mTop; --x, --y) {
            if ((pixels[w * y + x] >> 24 & 255) > 100) {
                mRightBottomPoint[0] = x;
                mRightBottomPoint[1] = y;
                break;
            }
        }

        y = mTop;
        for(int x = rightX; x >= mLeft && y < mBottom; --x, ++y) {
            if ((pixels[w * y + x] >> 24 & 255) > 100) {
                mRightTopPoint[0] = x;
                mRightTopPoint[1] = y;
                break;
            }
        }

        y = bottomY;
        for(int x = mLeft; x < mRight && y >= mTop; ++x, --y) {
            if ((pixels[w * y + x] >> 24 & 255) > 100) {
                mLeftBottomPoint[0] = x;
                mLeftBottomPoint[1] = y;
                break;
            }
        }

        double diagonalTopleftBottomright = Math.sqrt((double)((mRightBottomPoint[0] - mLeftTopPoint[0]) * (mRightBottomPoint[0] - mLeftTopPoint[0]) + (mRightBottomPoint[1] - mLeftTopPoint[1]) * (mRightBottomPoint[1] - mLeftTopPoint[1])));
        double diagonalTopRightBottomLeft = Math.sqrt((double)((mLeftBottomPoint[0] - mRightTopPoint[0]) * (mLeftBottomPoint[0] - mRightTopPoint[0]) + (mLeftBottomPoint[1] - mRightTopPoint[1]) * (mLeftBottomPoint[1] - mRightTopPoint[1])));
        outDiagonals[0] = diagonalTopleftBottomright;
        outDiagonals[1] = diagonalTopRightBottomLeft;
    }

    /**
     * Finds the opaque bounding box by scanning for pixels with alpha above 100 from the top,
     * left, right and bottom. It records the first hit of each scan in oc. The right and bottom
     * values are the indices of the last opaque column and row, not exclusive bounds. A fully
     * transparent bitmap yields (0, 0, w, h) and leaves oc's points untouched.
     */
    public static void computeOutlineRect(Bitmap single, Rect rect, OutlineCorners oc) {
        int[] pixels = new int[single.getWidth() * single.getHeight()];
        single.getPixels(pixels, 0, single.getWidth(), 0, 0, single.getWidth(), single.getHeight());
        int w = single.getWidth();
        int h = single.getHeight();
        boolean findColor = true;

        int topSide = 0;
        boolean difTop = true;
        for(int y = 0; y < h && difTop; ++y) {
            for(int x = 0; x < w && difTop; ++x) {
                if (Color.alpha(pixels[w * y + x]) > 100) {
                    oc.topPointX = x;
                    oc.topPointY = y;
                    difTop = false;
                    topSide = y;
                }
            }
        }

        int leftSide = 0;
        boolean difLeft = true;
        for(int x = 0; x < w && difLeft; ++x) {
            for(int y = 0; y < h && difLeft; ++y) {
                if (Color.alpha(pixels[w * y + x]) > 100) {
                    oc.leftPointX = x;
                    oc.leftPointY = y;
                    difLeft = false;
                    leftSide = x;
                }
            }
        }

        int lastColumn = w - 1;
        int rightSide = w;
        boolean difRight = true;
        for(int x = lastColumn; x >= 0 && difRight; --x) {
            for(int y = 0; y < h && difRight; ++y) {
                if (Color.alpha(pixels[w * y + x]) > 100) {
                    oc.rightPointX = x;
                    oc.rightPointY = y;
                    difRight = false;
                    rightSide = x;
                }
            }
        }

        int bottomSide = h;
        boolean difBottom = true;
        for(int y = h - 1; y >= 0 && difBottom; --y) {
            for(int x = 0; x <= lastColumn && difBottom; ++x) {
                if (Color.alpha(pixels[w * y + x]) > 100) {
                    oc.bottomPointX = x;
                    oc.bottomPointY = y;
                    difBottom = false;
                    bottomSide = y;
                }
            }
        }

        // sample a color slightly inside the first opaque pixel of the middle row
        for(int x = 0; x < w && findColor; ++x) {
            // Example for h = 100: the scan runs along row 50, and the sample is taken 3 pixels
            // right and 3 rows down of the first opaque pixel when that point is inside the
            // bitmap. getMonsterModeIcon later uses it as the border color.
            int index = w * h / 2 + x;
            if (Color.alpha(pixels[index]) > 100) {
                int colorX = x + 3;
                int colorY;
                if (colorX < w && (colorY = h / 2 + 3) < h) {
                    oc.sampleColor = pixels[colorY * w + colorX];
                } else {
                    oc.sampleColor = pixels[index];
                }
                findColor = false;
            }
        }

        rect.set(leftSide, topSide, rightSide, bottomSide);
    }

    /**
     * Fills the template outline into a square whose side is the theme mask file's width, read
     * with a bounds-only decode. Simple style modes then tint the result with mBackColor. Mask,
     * background and border are all drawn at this unscaled size.
     */
    private Bitmap createIconBg(IconTemplate iconTemplate) {
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.rgb(255, 255, 255));
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);
        bgPaint.setMaskFilter(new BlurMaskFilter(1.0F, BlurMaskFilter.Blur.SOLID));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.mThemePtah + "launcher/icon_mask.png", opts);
        int mIconMaskWidth = opts.outWidth;
        Bitmap iconRoundBg = Bitmap.createBitmap(mIconMaskWidth, mIconMaskWidth, Bitmap.Config.ARGB_8888);
        Canvas bgCanvas = new Canvas();
        NightModeHelper.applyNightMode(bgCanvas, NIGHT_MODE_NEVER);
        bgCanvas.setBitmap(iconRoundBg);
        bgCanvas.save();
        // Outlines from createVariableRadiusPath are centered on the origin, so the canvas moves
        // to the middle first. The round template in radius-change mode already uses absolute
        // coordinates from addCircle, so no shift is applied.
        if (iconTemplate.radius != this.mRoundIconRadius || !this.isAlienThemeAndRaduisChange()) {
            bgCanvas.translate((float)(mIconMaskWidth / 2), (float)(mIconMaskWidth / 2));
        }

        bgCanvas.drawPath(iconTemplate.outlinePath, bgPaint);
        bgCanvas.restore();
        if (this.mStyleMode == 5 || this.mStyleMode == 6) {
            iconRoundBg = this.setBackgroundColorForBitmap(iconRoundBg);
        }

        return iconRoundBg;
    }

    /**
     * Tints through a drawable and redraws it with drawableToBitmap(..., false). That may enlarge
     * the result to at least mIconWidth x mIconHeight.
     */
    private Bitmap setBackgroundColorForBitmap(Bitmap bitmap) {
        Drawable drawable = new BitmapResourceDrawable(this.mContext.getResources(), bitmap);
        drawable.setTint(this.mBackColor);
        Log.d("IconRedrawManager_aar", "setBackgroundColorForBitmap mBackColor = " + Integer.toHexString(this.mBackColor));
        return this.drawableToBitmap(drawable, false);
    }

    /**
     * A package (or, from isNeedRedraw, a class name) has a theme icon when
     * "<theme>icons/<name>.png" exists, or when the style 1 or 3 file exists for modes 7 and 8.
     * The email package also accepts the platform email icon file. This check always uses the
     * plain "icons/" folder, not getThemeIconPath.
     */
    public boolean isThemePackageIcon(String packageName) {
        if (packageName == null) {
            return false;
        } else {

            String themePackageIcon = this.mThemePtah + "icons/" + packageName + ".png";
            if ((new File(themePackageIcon)).exists()) {
                return true;
            } else {
                themePackageIcon = this.getPathOfExquisite(packageName);
                if (!TextUtils.isEmpty(themePackageIcon) && (new File(themePackageIcon)).exists()) {
                    return true;
                } else {
                    if (packageName.equals("com.vivo.email")) {
                        themePackageIcon = this.mThemePtah + "icons/com.android.email.png";
                        if ((new File(themePackageIcon)).exists()) {
                            return true;
                        }
                    }

                    return false;
                }
            }
        }
    }

    /**
     * SRC_IN keeps the source's alpha and replaces every visible pixel with the given color, so
     * only the border's shape survives.
     */
    private static Bitmap tintBitmap(Bitmap bitmap, int color) {
        if (bitmap == null) {
            VLog.w("IconRedrawManager_aar", "icon_border is null. exist?");
            return null;
        } else {
            Bitmap bmpOut = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvasOut = new Canvas(bmpOut);
            Paint paintOut = new Paint();
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            paintOut.setColorFilter(filter);
            canvasOut.drawBitmap(bitmap, 0.0F, 0.0F, paintOut);
            return bmpOut;
        }
    }

    /**
     * Radius-change themes stroke the computed outline 1.5 px wide and scale it to mIconSize.
     * Other themes decode launcher/icon_border.png, recolor it and scale it. That result is null
     * when the file is missing, and addIconBorder then draws nothing.
     */
    private Bitmap createIconBorder(IconTemplate iconTemplate) {
        Paint bordPaint = new Paint();
        bordPaint.setColor(-1184275);
        bordPaint.setStyle(Paint.Style.STROKE);
        bordPaint.setStrokeWidth(1.5F);
        bordPaint.setAntiAlias(true);
        bordPaint.setMaskFilter(new BlurMaskFilter(1.0F, BlurMaskFilter.Blur.SOLID));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.mThemePtah + "launcher/icon_mask.png", opts);
        int mIconMaskWidth = opts.outWidth;
        Bitmap bitmapBord = Bitmap.createBitmap(mIconMaskWidth, mIconMaskWidth, Bitmap.Config.ARGB_8888);
        Canvas bordCanvas = new Canvas();
        NightModeHelper.applyNightMode(bordCanvas, NIGHT_MODE_NEVER);
        bordCanvas.setBitmap(bitmapBord);
        if (this.isSupportIconRaduisChange()) {
            bordCanvas.save();
            if (iconTemplate.radius != this.mRoundIconRadius || !this.isAlienThemeAndRaduisChange()) {
                bordCanvas.translate((float)(mIconMaskWidth / 2), (float)(mIconMaskWidth / 2));
            }

            bordCanvas.drawPath(iconTemplate.outlinePath, bordPaint);
            bordCanvas.restore();
            Bitmap newIconBorder = bitmapBord;
            Bitmap oldIconBorder = newIconBorder;
            if (newIconBorder != null) {
                oldIconBorder = Bitmap.createScaledBitmap(newIconBorder, this.mIconSize, this.mIconSize, true);
            }

            return oldIconBorder;
        }
        Bitmap oldIconBorder = BitmapFactory.decodeFile(this.mThemePtah + "launcher/icon_border.png");
        oldIconBorder = tintBitmap(oldIconBorder, -4539718);
        if (oldIconBorder != null) {
            oldIconBorder = Bitmap.createScaledBitmap(oldIconBorder, this.mIconSize, this.mIconSize, true);
        }

        return oldIconBorder;

    }

    /**
     * Fills the outline into a bitmap at the theme mask's size. The caller scales it: init()
     * scales slot 0, and initOtherIconTemplate scales slots 1 and 2.
     */
    private Bitmap createIconMask(IconTemplate iconTemplate) {
        Paint maskPaint = new Paint();
        maskPaint.setColor(-16777216);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);
        maskPaint.setMaskFilter(new BlurMaskFilter(1.0F, BlurMaskFilter.Blur.SOLID));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.mThemePtah + "launcher/icon_mask.png", opts);
        int mIconMaskWidth = opts.outWidth;
        Bitmap bitmapMask = Bitmap.createBitmap(mIconMaskWidth, mIconMaskWidth, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas();
        NightModeHelper.applyNightMode(maskCanvas, NIGHT_MODE_NEVER);
        maskCanvas.setBitmap(bitmapMask);
        maskCanvas.save();
        if (iconTemplate.radius != this.mRoundIconRadius || !this.isAlienThemeAndRaduisChange()) {
            maskCanvas.translate((float)(mIconMaskWidth / 2), (float)(mIconMaskWidth / 2));
        }

        maskCanvas.drawPath(iconTemplate.outlinePath, maskPaint);
        maskCanvas.restore();
        return bitmapMask;
    }

    /**
     * Only standard-shape themes qualify. The circle radius must lie between 80% and 100% of half
     * the width, exceed 80% of half the height, and the current variable radius must exceed 80% of
     * the max. Example w = h = 100 with radius 45: 45 > 40 and 45 < 50, so the result depends only
     * on the variable radius.
     */
    private boolean iconRoundAndBgRound(int w, int h, int circleRadius) {
        if (w != 0 && h != 0) {
            if (!this.mStandardShape) {
                return false;
            } else {
                double iconRadius = (double)circleRadius;
                double bgRadius = (double)w * 0.5;
                if (iconRadius > bgRadius * 0.8 && iconRadius > (double)h * 0.5 * 0.8 && iconRadius < bgRadius && (double)this.mVariableIconRadius > (double)this.mVariableIconMaxRadius * 0.8) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Makes a square the bitmap's width on each side, draws slot 0's mask stretched into it, then
     * draws the bitmap with SRC_IN so only the mask shape shows. The source height is ignored.
     * init() must have populated slot 0.
     */
    public Bitmap getCurrentRadiusBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            Bitmap desBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(desBitmap);
            Paint paint = new Paint(1);
            paint.setColor(-16777216);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setMaskFilter(new BlurMaskFilter(1.0F, BlurMaskFilter.Blur.SOLID));
            Bitmap bitmapMask = this.mIconTemplates[0].mask;
            if (bitmapMask != null) {
                Rect oldRect = new Rect(0, 0, width, width);
                canvas.drawBitmap(bitmapMask, (Rect)null, oldRect, paint);
            }

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Rect desRect = new Rect(0, 0, width, width);
            canvas.drawBitmap(bitmap, (Rect)null, desRect, paint);
            return desBitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Open themes are honoured only on overseas builds, even when description.xml marks them open.
     */
    private boolean isOpenTheme() {
        return this.mOpenTheme && OVERSEA;
    }

    private void init() {
        this.mThemePtah = this.getThemePtah();
        String maskName = this.mThemePtah + "launcher/icon_mask.png";
        String iconBgName = this.mThemePtah + "launcher/icon_bg_one.png";
        // Fresh templates are made on every init, so bitmaps and paths from the previous theme or
        // density are dropped.
        this.mIconTemplates[0] = new IconTemplate();
        this.mIconTemplates[1] = new IconTemplate();
        this.mIconTemplates[2] = new IconTemplate();
        Resources res = this.mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        this.mDensity = dm.density;
        this.mDefaultVariableIconRadius = res.getInteger(R.integer.variable_icon_radius_default);
        // Must run before the branch below. It sets the radius-change flag, mStandardShape, the
        // radius bounds and the icon-size values that the template choice depends on.
        this.readThemeAppIconInfo();

        this.mOpenTheme = this.isOpenThemeStyle();
        Bitmap iconBgBitmap;
        if (this.mIsBigIcon) {
            if (this.isSmallestWidth392Dp()) {
                this.mIconSize = (int)res.getDimension(R.dimen.scene_app_icon_size_big_density);
            } else {
                this.mIconSize = (int)res.getDimension(R.dimen.scene_app_icon_size_big);
            }
        } else {
            try {
                // First tries a platform dimension resource by name, using a tablet variant on
                // tablets. When the id is 0 or the lookup throws, it uses this module's own
                // icon-size dimension.
                int id = res.getIdentifier(IS_TABLET_DEVICE ? "scene_app_icon_size_pad" : "scene_app_icon_size", "dimen", "vivo");
                if (id > 0) {
                    this.mIconSize = (int)res.getDimension(id);
                } else {
                    this.mIconSize = (int)res.getDimension(R.dimen.scene_app_icon_size);
                }
            } catch (Resources.NotFoundException e) {
                this.mIconSize = (int)res.getDimension(R.dimen.scene_app_icon_size);
                e.printStackTrace();
            }
        }

        // There are three ways to build the template. Radius-change themes outside alien mode draw
        // slot 0 from the variable radius, with the outline enlarged by 2 px. Alien mode draws all
        // three slots. Other themes decode the mask and background files directly.
        if (this.isSupportIconRaduisChange()) {
            this.mIconBorderWidth = res.getDimension(R.dimen.vivo_icons_border_width);
            if (!this.isAlienMode()) {
                this.mIconTemplates[0].radius = this.mVariableIconRadius;
                this.createIconPath(this.mIconTemplates[0], this.mIconTemplates[0].outlinePath, this.mVariableIconRadius, 2);
                if (this.isMonsterTheme()) {
                    this.createIconPath(this.mIconTemplates[0], this.mIconTemplates[0].monsterPath, this.mVariableIconRadius, -2);
                }
                this.mIconTemplates[0].mask = this.createIconMask(this.mIconTemplates[0]);
                iconBgBitmap = this.createIconBg(this.mIconTemplates[0]);
                this.mIconTemplates[0].border = this.createIconBorder(this.mIconTemplates[0]);
            } else {
                this.initOtherIconTemplate();
                iconBgBitmap = this.mIconTemplates[0].background;
            }
        } else {
            this.mIconTemplates[0].mask = BitmapFactory.decodeFile(maskName);
            iconBgBitmap = BitmapFactory.decodeFile(iconBgName);
            if (this.mStandardShape) {
                this.mIconTemplates[0].border = this.createIconBorder(this.mIconTemplates[0]);
            }
        }

        // With no mask or background, init stops part way. initFailed() then reports true, and
        // createIconBitmap falls back to plain scaling.
        if (iconBgBitmap == null || this.mIconTemplates[0].mask == null) {
            VLog.w("IconRedrawManager_aar", "icon_bg_one or icon_mask is null. exist?");
            return;
        }
        int maskWidth = this.mIconTemplates[0].mask.getWidth();
        float density = this.mDensity;
        VLog.d("IconRedrawManager_aar", "maskDensity = " + density + " maskWidth = " + maskWidth + " iconSize =" + this.mIconSize);
        // the theme mask width tells which density the theme was drawn for
        if (this.mIconSize != maskWidth) {
            switch(maskWidth) {
                case 136:
                    density = 2.0F;
                    break;
                case 198:
                case 204:
                    density = 3.0F;
                    break;
                case 250:
                    density = 4.0F;
                    break;
                default:
                    break;
            }
        }

        // Icon-size values from iconsize.xml are scaled by density times icon size over mask
        // width. Example: mask width 136 gives density 2. With mIconSize 180, fFactor is 1.3235,
        // bgFactor is 2.647, and a width of 60 becomes 158.
        float fFactor = (float)this.mIconSize * 1.0F / (float)maskWidth;
        if (this.mIconWithBgWidth != -1 && this.mIconWithBgHeight != -1) {
            float bgFactor = density * fFactor;
            this.mIconWithBgWidth = (int)((float)this.mIconWithBgWidth * bgFactor);
            this.mIconWithBgHeight = (int)((float)this.mIconWithBgHeight * bgFactor);
            this.mIconTopOffset = (int)((float)this.mIconTopOffset * bgFactor);
            this.mIconLeftOffset = (int)((float)this.mIconLeftOffset * bgFactor);
        } else {
            // With no usable size in the theme, the icon area inside the background comes from a
            // dimension resource, and the offsets keep their current values.
            this.mIconWithBgWidth = this.mIconWithBgHeight = (int)res.getDimension(R.dimen.app_icon_size_has_bg);
        }

        this.mIconTemplates[0].mask = Bitmap.createScaledBitmap(this.mIconTemplates[0].mask, this.mIconSize, this.mIconSize, true);
        iconBgBitmap = Bitmap.createScaledBitmap(iconBgBitmap, this.mIconSize, this.mIconSize, true);
        this.mIconMaskWidth = this.mIconTemplates[0].mask.getWidth();
        this.mIconMaskHeight = this.mIconTemplates[0].mask.getHeight();
        int[] iconPixels = new int[this.mIconMaskWidth * this.mIconMaskHeight];
        this.mIconTemplates[0].mask.getPixels(iconPixels, 0, this.mIconMaskWidth, 0, 0, this.mIconMaskWidth, this.mIconMaskHeight);
        // count the transparent padding on the left of the mask's middle row
        int rowStart = this.mIconMaskHeight / 2 * this.mIconMaskWidth;
        int index = rowStart;
        int padding = 0;

        while(index < rowStart + this.mIconMaskWidth && iconPixels[index] == 0) {
            ++padding;
            ++index;
        }

        padding *= 2;
        this.mIconContentWidth = this.mIconMaskWidth - padding;
        this.mIconContentHeight = this.mIconMaskHeight - padding;
        // The background goes through drawableToBitmap, whose size clamp uses the current
        // mIconWidth. The result's size then becomes mIconWidth, mIconBgWidth and the texture
        // size.
        this.mIconBgDrawable = new BitmapResourceDrawable(this.mContext.getResources(), iconBgBitmap);
        this.mIconTemplates[0].background = this.drawableToBitmap(this.mIconBgDrawable, false);
        this.mIconBgWidth = this.mIconWidth = this.mIconTemplates[0].background.getWidth();
        this.mIconBgHeight = this.mIconHeight = this.mIconTemplates[0].background.getHeight();
        this.mIconTextureWidth = this.mIconTextureHeight = this.mIconWidth;
        VLog.d("IconRedrawManager_aar", "iconSize : " + this.mIconSize + "  mIconWidth : " + this.mIconWidth + "  mIconHeight:" + this.mIconHeight);
        OutlineCorners oc = new OutlineCorners();
        // Both radii are measured with isDebug true, so any near-square outline reports its
        // radius. The checks below then decide whether the template path can be used.
        this.mIconTemplates[0].maskRadius = this.computeBitmapRadius(this.mIconTemplates[0].mask, this.mIconTemplates[0].maskRect, true, oc);
        this.mIconTemplates[0].backgroundRadius = this.computeBitmapRadius(this.mIconTemplates[0].background, this.mIconTemplates[0].backgroundRect, true, oc);
        if (this.mStandardShape) {
            this.mVivoStyleTheme = true;
        } else {
            if (this.mIconTemplates[0].mask != null && this.mIconTemplates[0].maskRadius >= 0 && this.mIconTemplates[0].maskRadius < this.mIconTemplates[0].maskRect.height() / 3 && this.mIconTemplates[0].maskRadius < this.mIconTemplates[0].maskRect.width() / 3 && this.mIconTemplates[0].backgroundRadius >= 0 && this.mIconTemplates[0].backgroundRadius < this.mIconTemplates[0].backgroundRect.width() / 3 && this.mIconTemplates[0].backgroundRadius < this.mIconTemplates[0].backgroundRect.height() / 3 && this.mIconTemplates[0].maskRect.left == this.mIconTemplates[0].backgroundRect.left && this.mIconTemplates[0].maskRect.right == this.mIconTemplates[0].backgroundRect.right && this.mIconTemplates[0].maskRect.top == this.mIconTemplates[0].backgroundRect.top && this.mIconTemplates[0].maskRect.bottom == this.mIconTemplates[0].backgroundRect.bottom) {
                this.mVivoStyleTheme = true;
            } else {
                this.mVivoStyleTheme = false;
            }
        }

        // Simple style modes load their resource packages during init so the first render can find
        // drawables.
        if (this.isSimpleStyleIconMode(this.mStyleMode)) {
            this.initSimpleStyleIcon();
        }

        int firstMaskWidth = 0;
        if (this.mIconTemplates[0].mask != null) {
            firstMaskWidth = this.mIconTemplates[0].mask.getWidth();
        }

        int secondMaskWidth = 0;
        if (this.mIconTemplates[1].mask != null) {
            secondMaskWidth = this.mIconTemplates[1].mask.getWidth();
        }

        int iconMask = 0;
        if (this.mIconTemplates[2].mask != null) {
            iconMask = this.mIconTemplates[2].mask.getWidth();
        }

        VLog.d("IconRedrawManager_aar", "the mVivoStyleTheme " + this.mVivoStyleTheme + "   mIconTemplates[0]: maskBitmapWidth " + firstMaskWidth + " the mask rect = " + this.mIconTemplates[0].maskRect + " sMaskRadius = " + this.mIconTemplates[0].maskRadius + " the bg rect = " + this.mIconTemplates[0].backgroundRect + " sIconBgRadius = " + this.mIconTemplates[0].backgroundRadius + " mIconTemplates[1]: maskBitmapWidth " + secondMaskWidth + " mIconTemplates[2]: maskBitmapWidth " + iconMask + " mVariableIconRadius=" + this.mVariableIconRadius + " mStyleMode " + this.mStyleMode);
    }

    /**
     * Resets the values that readThemeAppIconInfo only sets when an attribute is present, so a
     * previous theme's settings cannot carry over into the next init.
     */
    private void clearInit() {
        this.mIconLeftOffset = 0;
        this.mIconTopOffset = 0;
        this.mStandardShape = false;
        this.mThemeSupportIconRaduisChange = false;
        this.mIconsNeedRedraw = false;
        this.mVariableiconradiusthemenum = null;
        this.mRoundIconRadius = 0;
        this.mVariableIconMinRadius = -1;
        this.mVariableIconMaxRadius = -1;
        this.mSecondVariableIconRadius = 30;
        this.mMonsterBorderWidth = 5.0F;
        this.mIconHeight = -1;
        this.mIconWidth = -1;
        this.mWillBeCircle = false;
        this.mRealIconRadius = 0.0F;
        this.mDefaultResTheme = null;
        this.mDownloadApkResTheme = null;
        this.mBackgroundDrawable = null;
    }

    /**
     * Re-initialisation happens only when the display density differs from the value recorded by
     * the last init, or when the configuration is null. A changed theme file alone does not
     * trigger it.
     */
    private boolean needReInit(Context context) {
        Configuration config = context.getResources().getConfiguration();
        boolean samoeConfig = config == null;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        boolean isDensitySame = dm.density == this.mDensity;
        return !isDensitySame ? true : samoeConfig;
    }

    /**
     * Chooses the icon subfolder. In the power-save mode checked by isMonster it tries
     * "icons/monster/". Otherwise it tries "icons/<colortone>/" when the colortone property is not
     * "null". If the chosen folder is missing it falls back to "icons/". Example: colortone "blue"
     * with that folder present gives "icons/blue/".
     */
    public static String getThemeIconPath(String themePath) {
        String strPath = null;
        if (isMonster()) {
            strPath = "icons/monster/";
        }

        File file = new File(themePath + strPath);
        if (!file.exists()) {
            String colorTone = SystemProperties.get("persist.sys.theme.colortone", "null");
            if (!"null".equals(colorTone)) {
                strPath = "icons/" + colorTone + "/";
            }

            file = new File(themePath + strPath);
            if (!file.exists()) {
                strPath = "icons/";
            }

            return strPath;
        } else {
            return strPath;
        }
    }

    /**
     * Modes 7 and 8 borrow icons from styles 1 and 3 under the system theme directory; for mode 7
     * the path is "/system/etc/theme/style/1/icons/<package>.png". Every other mode returns an
     * empty string, which callers treat as "no path".
     */
    private String getPathOfExquisite(String packageName) {
        String exquisiteThemePath = "";
        int themeStyle = this.mStyleMode;
        if (this.mStyleMode == 7) {
            themeStyle = 1;
        } else if (this.mStyleMode == 8) {
            themeStyle = 3;
        }

        if (themeStyle == this.mStyleMode) {
            return exquisiteThemePath;
        } else {
            StringBuilder builder = new StringBuilder("/system/etc/theme/");
            builder.append("style/");
            builder.append(themeStyle);
            builder.append("/");
            builder.append("icons/");
            builder.append(packageName);
            builder.append(".png");
            exquisiteThemePath = builder.toString();
            return exquisiteThemePath;
        }
    }

    /**
     * Reads the power-save setting through the current application's content resolver and compares
     * it with 5.
     */
    private static boolean isMonster() {
        return Settings.System.getInt(ActivityThread.currentApplication().getContentResolver(), "power_save_type", 0) == 5;
    }

    /**
     * Parses description.xml and reads its "open" value with Boolean.parseBoolean, which is false
     * for null or any text other than "true" in any case. A missing file or any parse error also
     * gives false.
     */
    public boolean isOpenThemeStyle() {
        String fileName = this.mThemePtah + "description.xml";
        File file = new File(fileName);
        if (!file.exists()) {
            return false;
        } else {
            boolean result = false;

            try {
                FileInputStream inputStream = new FileInputStream(file);
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XmlFileReadHandler handler = new XmlFileReadHandler();
                parser.parse(inputStream, handler);
                HashMap<String, String> attr = handler.getConfigValues();
                String isOpen = (String)attr.get("open");
                result = Boolean.parseBoolean(isOpen);
            } catch (Exception e) {
            }

            return result;
        }
    }

    /**
     * iconsize.xml comes in two forms. With exactly three entries, only width and height are read
     * and the offsets are zeroed. Otherwise each optional key overrides its field when present. A
     * non-square size is discarded (-1) in both forms. A parse or number error resets size and
     * offsets, but keeps flags already set earlier in the same parse.
     */
    private void readThemeAppIconInfo() {
        String infoFileName = this.mThemePtah + "launcher/iconsize.xml";
        File file = new File(infoFileName);
        this.mIconWithBgWidth = this.mIconWithBgHeight = -1;
        if (!file.exists()) {
            return;
        }

        try {
            FileInputStream inputStream = new FileInputStream(file);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XmlFileReadHandler handler = new XmlFileReadHandler();
            parser.parse(inputStream, handler);
            HashMap<String, String> attr = handler.getConfigValues();
            if (attr.size() == 3) {
                this.mIconWithBgWidth = Integer.parseInt((String)attr.get("width"));
                this.mIconWithBgHeight = Integer.parseInt((String)attr.get("height"));
                this.mIconLeftOffset = this.mIconTopOffset = 0;
                if (this.mIconWithBgWidth != this.mIconWithBgHeight) {
                    this.mIconWithBgWidth = this.mIconWithBgHeight = -1;
                }
            } else {
                String strWidth = (String)attr.get("width");
                String strHeight = (String)attr.get("height");
                // The "leftoffset" value goes to mIconLeftOffset and "topoffset" to
                // mIconTopOffset, whatever the local variable names suggest.
                String strTop = (String)attr.get("leftoffset");
                String strLeft = (String)attr.get("topoffset");
                String strIsStandard = (String)attr.get("shape");
                if (strWidth != null) {
                    this.mIconWithBgWidth = Integer.parseInt(strWidth);
                }

                if (strHeight != null) {
                    this.mIconWithBgHeight = Integer.parseInt(strHeight);
                }

                if (strTop != null) {
                    this.mIconLeftOffset = Integer.parseInt(strTop);
                }

                if (strLeft != null) {
                    this.mIconTopOffset = Integer.parseInt(strLeft);
                }

                if (strIsStandard != null) {
                    this.mStandardShape = "1".equals(strIsStandard);
                }

                if (this.mIconWithBgWidth != this.mIconWithBgHeight) {
                    this.mIconWithBgWidth = this.mIconWithBgHeight = -1;
                }

                String strThemeSupportIconRaduisChange = (String)attr.get("supporticonraduischange");
                if (strThemeSupportIconRaduisChange != null) {
                    this.mThemeSupportIconRaduisChange = "1".equals(strThemeSupportIconRaduisChange);
                }

                String strIconsNeedRedraw = (String)attr.get("iconsneedredraw");
                if (strIconsNeedRedraw != null) {
                    this.mIconsNeedRedraw = "1".equals(strIconsNeedRedraw);
                }

                String strDefaultVariableIconRadius = (String)attr.get("defaultvariableiconradius");
                if (strDefaultVariableIconRadius != null) {
                    this.mDefaultVariableIconRadius = Integer.parseInt(strDefaultVariableIconRadius);
                }

                String strVariableiconradiusthemenum = (String)attr.get("variableiconradiusthemenum");
                if (strVariableiconradiusthemenum != null) {
                    this.mVariableiconradiusthemenum = strVariableiconradiusthemenum;
                }

                String strRoundIconRadius = (String)attr.get("roundiconradius");
                if (strRoundIconRadius != null) {
                    this.mRoundIconRadius = Integer.parseInt(strRoundIconRadius);
                }

                String strVariableIconMinRadius = (String)attr.get("variableiconminradius");
                if (strVariableIconMinRadius != null) {
                    this.mVariableIconMinRadius = Integer.parseInt(strVariableIconMinRadius);
                }

                String strVariableIconMaxRadius = (String)attr.get("variableiconmaxradius");
                if (strVariableIconMaxRadius != null) {
                    this.mVariableIconMaxRadius = Integer.parseInt(strVariableIconMaxRadius);
                    this.mVariableIconMaxRadius2 = this.mVariableIconMaxRadius * 60 / 45;
                }

                String strUIVersion = (String)attr.get("monsteruiversion");
                if (strUIVersion != null) {
                    this.sMonsteruiVersion = Integer.parseInt(strUIVersion);
                } else {
                    // A theme in the longer form that gives no version is treated as version 1,
                    // which isMonsterTheme checks together with the product list.
                    this.sMonsteruiVersion = 1;
                }

                String strSecondVariableiconradius = (String)attr.get("secoundtvariableiconradius");
                if (strSecondVariableiconradius != null) {
                    this.mSecondVariableIconRadius = Integer.parseInt(strSecondVariableiconradius);
                }

                String strMonsterbordwidth = (String)attr.get("monsterborderwidth");
                if (strMonsterbordwidth != null) {
                    this.mMonsterBorderWidth = Float.parseFloat(strMonsterbordwidth);
                }

                VLog.d("IconRedrawManager_aar", "mVariableiconradiusthemenum:" + this.mVariableiconradiusthemenum + " mRoundIconRadius:" + this.mRoundIconRadius + " mVariableIconMinRadius:" + this.mVariableIconMinRadius + " mVariableIconMaxRadius:" + this.mVariableIconMaxRadius + " mVariableIconMaxRadius2:" + this.mVariableIconMaxRadius2 + " secoundtvariableiconradius:" + this.mSecondVariableIconRadius + " monsteruiversion:" + this.sMonsteruiVersion + " monsterborderwidth:" + this.mMonsterBorderWidth + " mStandardShape:" + this.mStandardShape);
                String productName = FtBuild.getProductName();
                // On two hard-coded product names, a standard-shape theme that states neither flag
                // is treated as supporting radius change and needing redraw.
                if (("PD1821".equals(productName) || "PD1821F_EX".equals(productName)) && this.mStandardShape && !attr.containsKey("supporticonraduischange") && !attr.containsKey("iconsneedredraw")) {
                    this.mThemeSupportIconRaduisChange = true;
                    this.mIconsNeedRedraw = true;
                }
            }
        } catch (Exception e) {
            this.mIconWithBgWidth = -1;
            this.mIconWithBgHeight = -1;
            this.mIconLeftOffset = 0;
            this.mIconTopOffset = 0;
        }

    }

    /**
     * Prefers "<origin>style/<mode>/" when that folder has launcher/icon_mask.png, otherwise uses
     * the origin path. Example: origin "/system/etc/theme/" with mode 6 gives
     * "/system/etc/theme/style/6/".
     */
    private String getThemePtah() {
        String result = this.mOriginThemePath;
        result = this.mOriginThemePath + "style/" + this.mStyleMode + "/";
        String path = result + "launcher/icon_mask.png";
        if ((new File(path)).exists()) {
            return result;
        } else {
            path = this.mOriginThemePath + "launcher/icon_mask.png";
            return (new File(path)).exists() ? this.mOriginThemePath : this.mOriginThemePath;
        }
    }

    /**
     * Picks the status-specific file "<theme><icons folder>dynamic_icon/<package>/<status>.png".
     * Big-icon mode always uses "icons/". Example: status 2 loads
     * ".../dynamic_icon/<package>/2.png". The result is null when the file is absent.
     */
    private Bitmap getActionIcon(String packageName, Context context) {
        int result = Settings.System.getInt(context.getContentResolver(), packageName + ".icon.status", 0);
        String filePath = "";
        if (this.mIsBigIcon) {
            filePath = this.mThemePtah + "icons/dynamic_icon/" + packageName + "/" + result + ".png";
        } else {
            filePath = this.mThemePtah + getThemeIconPath(this.mThemePtah) + "dynamic_icon/" + packageName + "/" + result + ".png";
        }

        File file = new File(filePath);
        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(filePath);
        }

        return bitmap;
    }

    private Bitmap getDialerActionIcon(String packageName, Context context) {
        // The status is always read from the dialer package's Settings key, while the folder is
        // named after the packageName argument, which the caller sets to the dialer activity name.
        int result = Settings.System.getInt(context.getContentResolver(), "com.android.dialer" + ".icon.status", 0);
        String filePath = "";
        if (this.mIsBigIcon) {
            filePath = this.mThemePtah + "icons/dynamic_icon/" + packageName + "/" + result + ".png";
        } else {
            filePath = this.mThemePtah + getThemeIconPath(this.mThemePtah) + "dynamic_icon/" + packageName + "/" + result + ".png";
        }

        File file = new File(filePath);
        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(filePath);
        }

        return bitmap;
    }

    /**
     * Returns false for null or a duplicate, otherwise the result of adding the name.
     */
    public boolean addIconActivity(String componentName) {
        if (componentName == null) {
            return false;
        } else if (this.mActivityIconList.contains(componentName)) {
            return false;
        } else {
            return this.mActivityIconList.add(componentName);
        }
    }

    /**
     * The checks run in order: a theme-wide redraw flag, membership in the dynamic list, then a
     * theme icon for the package (no redraw). Otherwise the icon is redrawn unless the class name
     * has a theme icon.
     */
    public boolean isNeedRedraw(String packageName, String className) {
        if (this.mIconsNeedRedraw) {
            return true;
        } else if (this.mBehaviorIconList.contains(packageName)) {
            return true;
        } else if (this.isThemePackageIcon(packageName)) {
            return false;
        } else {
            return !this.isThemePackageIcon(className);
        }
    }

    /**
     * Uses the status-specific icon when one exists, otherwise the given drawable. The result is
     * re-masked only for radius-change themes that need redraw outside alien mode.
     */
    private Bitmap createDynamicIcon(Drawable drawable, String packageName, boolean isSelector) {
        Bitmap behaviorBitmap = this.getActionIcon(packageName, this.mContext);
        if (behaviorBitmap == null) {
            behaviorBitmap = this.drawableToBitmap(drawable, false);
        }

        return this.isSupportIconRaduisChange() && this.mIconsNeedRedraw && !this.isAlienMode() ? this.createVivoStyleThemeIcon(new BitmapResourceDrawable(this.mContext.getResources(), behaviorBitmap), packageName, "", isSelector, false) : behaviorBitmap;
    }

    private boolean isVivoStyleTheme() {
        return this.mVivoStyleTheme;
    }

    /**
     * The main rendering entry. Icons that need no redraw, or any icon when init failed, are drawn
     * at mIconSize (isSelector true forces that size) and scaled. They get a border only when
     * selected on a standard-shape theme that is neither radius-change-only nor open.
     */
    public Bitmap createIconBitmap(Context context, Drawable drawable, String packageName, String className, boolean isSelector) {
        synchronized(SLOCK) {
            if (this.needReInit(context)) {
                this.clearInit();
                this.init();
            }
        }

        if (drawable == null) {
            VLog.d("IconRedrawManager_aar", "srcIconDrawable == null!!!  packageName:" + packageName);
            return null;
        } else if (this.isNeedRedraw(packageName, className) && !this.initFailed()) {
            return this.redrawIcon(drawable, packageName, className, isSelector);
        } else {
            Bitmap result = this.drawableToBitmap(drawable, true);
            result = Bitmap.createScaledBitmap(result, this.mIconSize, this.mIconSize, true);
            return isSelector && this.mStandardShape && !this.isAlienThemeAndRaduisChange() && !this.isOpenTheme() ? this.addIconBorder(result, this.mIconTemplates[0]) : result;
        }
    }

    /**
     * Scans from the bottom-right pixel backwards for the first pixel with alpha of at least 128,
     * and returns the larger of its coordinates. Example: the last solid pixel at (150,160) gives
     * 160. A bitmap with no such pixel gives 0.
     */
    private int getDoubleFlagOffset(Bitmap icon) {
        int w = icon.getWidth();
        int h = icon.getHeight();
        int y = 0;
        int[] pixels = new int[w * h];
        icon.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] doubleFlagOffset = new int[2];
        boolean find = true;

        for(y = h - 1; y >= 0 && find; --y) {
            for(int x = w - 1; x >= 0 && find; --x) {
                boolean active = this.isActivePix(pixels[w * y + x]);
                if (active) {
                    doubleFlagOffset[0] = x;
                    doubleFlagOffset[1] = y;
                    find = false;
                }
            }
        }

        return Math.max(doubleFlagOffset[0], doubleFlagOffset[1]);
    }

    /**
     * Overlays a clone badge. The badge comes from the theme's clone_flag_normal.png or a bundled
     * drawable, and is scaled so its solid extent matches the icon's. Example: icon extent 160 and
     * badge extent 80 give a scale of 2. A badge with extent 0 is left unscaled.
     */
    public Bitmap createDoubleAppBitmap(Context context, Drawable iconDrawable, String packageName, String componentName, boolean useContent) {
        Bitmap bg = this.createIconBitmap(context, iconDrawable, packageName, componentName, useContent);
        int resId = R.drawable.vigour_corner_clone_theme_global;
        Bitmap defaultDoubleFlag = BitmapFactory.decodeFile(this.mThemePtah + "launcher/clone_flag_normal.png");
        if (defaultDoubleFlag == null) {
            defaultDoubleFlag = BitmapFactory.decodeResource(context.getResources(), resId);
        }

        int bgFlagOffsetX0 = this.getDoubleFlagOffset(bg);
        int doubleFlagOffsetX0 = this.getDoubleFlagOffset(defaultDoubleFlag);
        float scaleFactor = 1.0F;
        if (doubleFlagOffsetX0 != 0) {
            scaleFactor = (float)bgFlagOffsetX0 / (float)doubleFlagOffsetX0;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        defaultDoubleFlag = Bitmap.createBitmap(defaultDoubleFlag, 0, 0, defaultDoubleFlag.getWidth(), defaultDoubleFlag.getHeight(), matrix, true);
        float rightOffset = 0.0F;
        float topOffset = 0.0F;
        int template = 0;
        if (this.isAlienMode()) {
            template = this.getIconTemplatesIndex(packageName);
        }

        // In alien mode the badge shifts slightly depending on the template's radius: there is one
        // offset for the max radius, another for any non-default radius, and none for the default.
        if (this.isAlienMode() && this.mIconTemplates[template] != null && this.mIconTemplates[template].mask != null) {
            if (this.mIconTemplates[template].radius == this.mVariableIconMaxRadius) {
                rightOffset = -1.5F;
                topOffset = 3.0F;
            } else if (this.mIconTemplates[template].radius != this.mDefaultVariableIconRadius) {
                rightOffset = 1.5F;
                topOffset = 0.0F;
            }
        }

        Bitmap mBitmap = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        NightModeHelper.applyNightMode(canvas, NIGHT_MODE_NEVER);
        Paint paint = new Paint();
        canvas.drawBitmap(bg, 0.0F, 0.0F, paint);
        canvas.drawBitmap(defaultDoubleFlag, rightOffset, topOffset, paint);
        // Only non-theme icons on radius-change themes outside alien mode are re-clipped to the
        // template mask. All others return the badged bitmap as is.
        if (this.isAlienMode() || this.isThemePackageIcon(packageName) || !this.isSupportIconRaduisChange() || this.mIconTemplates[template] == null || this.mIconTemplates[template].mask == null) {
            return mBitmap;
        }

        Bitmap foreground = mBitmap;
        Bitmap background = Bitmap.createBitmap(this.mIconTemplates[template].mask.getWidth(), this.mIconTemplates[template].mask.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(background);
        canvas.drawBitmap(this.mIconTemplates[template].mask, 0.0F, 0.0F, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(foreground, 0.0F, 0.0F, paint);
        return background;
    }

    /**
     * Sets the style, context and requested radius before anything else, because the re-init check
     * and the theme path depend on them. Dynamic icons are tried first. Then the theme file for
     * the package or component is used, and finally the installed app icon, which throws
     * NameNotFoundException for an unknown package. Null or empty packages give null.
     */
    public Bitmap createIconBitmap(Context context, String packageName, String componentName, boolean isSelector, int variableIconRadius, int style) throws PackageManager.NameNotFoundException {
        this.mStyleMode = style;
        if (packageName != null && !packageName.isEmpty()) {
            synchronized(SLOCK) {
                if (this.needReInit(context)) {
                    this.clearInit();
                    this.init();
                }
            }

            this.mContext = context;
            this.mVariableIconRadius = variableIconRadius;
            this.mThemePtah = this.getThemePtah();
            if (this.mBehaviorIconList.contains(packageName) || this.mBehaviorIconList.contains(componentName)) {
                String activityName = LauncherComponents.dialerComponent.getClassName();
                String pakageName = LauncherComponents.dialerComponent.getPackageName();
                Bitmap actionIcon;
                // The dialer activity uses its own status icon only when it is registered in the
                // activity list, and from then on the component name serves as the package key.
                if (activityName.equals(componentName) && pakageName.equals(packageName) && this.mActivityIconList != null && this.mActivityIconList.contains(activityName)) {
                    actionIcon = this.getDialerActionIcon(componentName, this.mContext);
                    packageName = componentName;
                } else {
                    actionIcon = this.getActionIcon(packageName, this.mContext);
                }

                // Status icons are re-masked only on radius-change themes that need redraw, then
                // scaled to mIconSize and returned without going through the general path.
                if (actionIcon != null && this.isSupportIconRaduisChange() && this.mIconsNeedRedraw) {
                    actionIcon = this.createVivoStyleThemeIcon(new BitmapResourceDrawable(this.mContext.getResources(), actionIcon), packageName, "", isSelector, true);
                }

                if (actionIcon != null) {
                    actionIcon = Bitmap.createScaledBitmap(actionIcon, this.mIconSize, this.mIconSize, true);
                    return actionIcon;
                }
            }

            String iPackageName = packageName;
            // Registered activities and STK activities use icon files named after the component
            // instead of the package.
            if (componentName != null && !componentName.isEmpty() && (this.mActivityIconList.contains(componentName) || LauncherComponents.isStkActivity(packageName, componentName))) {
                iPackageName = componentName;
            }

            String filePath = this.mThemePtah + getThemeIconPath(this.mThemePtah) + iPackageName + ".png";
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap == null) {
                filePath = getPathOfExquisite(iPackageName);
                if (!TextUtils.isEmpty(filePath) && (new File(filePath)).exists()) {
                    bitmap = BitmapFactory.decodeFile(filePath);
                }
            }

            Drawable iconDrawable = new BitmapResourceDrawable(this.mContext.getResources(), bitmap);
            if (bitmap == null) {
                iconDrawable = this.mContext.getPackageManager().getApplicationIcon(packageName);
            }

            return this.createIconBitmap(this.mContext, iconDrawable, packageName, componentName, isSelector);
        } else {
            return null;
        }
    }

    /**
     * Rendering order: a dynamic status icon, then open-theme fitting, then template masking or
     * createThirdThemeIcon, chosen by the flag init() computes.
     */
    private Bitmap redrawIcon(Drawable iconDrawable, String packageName, String componentName, boolean isSelector) {
        if (this.mBehaviorIconList.contains(packageName)) {
            Bitmap behaviorBitmap = this.createDynamicIcon(iconDrawable, packageName, isSelector);
            if (behaviorBitmap != null) {
                return behaviorBitmap;
            }
        }

        if (this.isOpenTheme()) {
            return this.createOpenIconBitmap(iconDrawable, this.mContext);
        } else {
            return this.isVivoStyleTheme() ? this.createVivoStyleThemeIcon(iconDrawable, packageName, componentName, isSelector, false) : this.createThirdThemeIcon(iconDrawable, isSelector);
        }
    }

    /**
     * True for the four "shape" style modes (3, 4, 6, 8), which use per-package templates and the
     * drawn alien templates.
     */
    public boolean isAlienMode() {
        boolean alienMode = this.mStyleMode == 6 || this.mStyleMode == 4 || this.mStyleMode == 3 || this.mStyleMode == 8;
        VLog.d("IconRedrawManager_aar", "sMonsteruiVersion:" + this.sMonsteruiVersion + " alienMode:" + alienMode + " mVariableIconRadius " + this.mVariableIconRadius);
        return alienMode;
    }

    /**
     * Init is treated as failed when slot 0 lacks either its background or its mask, which happens
     * when init() returned early.
     */
    public boolean initFailed() {
        if (this.mIconTemplates[0].background != null && this.mIconTemplates[0].mask != null) {
            return false;
        } else {
            VLog.d("IconRedrawManager_aar", "initFailed!!!");
            return true;
        }
    }

    /**
     * Fits the icon's visible part into the template content size and centers it in a
     * texture-sized bitmap with no mask. Example: content 156 and a 192x192 source showing 160x150
     * give widthRatio 0.975 and a 187x187 drawing, offset (180 - 187) / 2 = -3 in a 180 texture.
     */
    public Bitmap createOpenIconBitmap(Drawable iconDrawable, Context context) {
        synchronized(SLOCK) {
            Rect bounds = new Rect();
            int templateContentWidth = this.mIconContentWidth;
            int templateContentHeight = this.mIconContentHeight;
            if (iconDrawable instanceof PaintDrawable) {
                PaintDrawable paintDrawable = (PaintDrawable)iconDrawable;
                paintDrawable.setIntrinsicWidth(templateContentWidth);
                paintDrawable.setIntrinsicHeight(templateContentHeight);
            } else if (iconDrawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable)iconDrawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap.getDensity() == 0) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }

            int srcWidth = iconDrawable.getIntrinsicWidth();
            int srcHeight = iconDrawable.getIntrinsicHeight();
            Bitmap srcBitmap = this.drawableToBitmap(iconDrawable, false);
            int rightPos = this.getFactIconSize(srcBitmap, 1001);
            int leftPos = this.getFactIconSize(srcBitmap, 1002);
            int bottomPos = this.getFactIconSize(srcBitmap, 1003);
            int topPos = this.getFactIconSize(srcBitmap, 1004);
            int factWidth = Math.abs(rightPos - leftPos);
            int factHeight = Math.abs(bottomPos - topPos);
            int width = this.mIconWidth;
            int height = this.mIconHeight;
            // A source more than 1.5 times the icon area is sized as the icon for the ratio math,
            // so very large intrinsic sizes are not carried over.
            if (width > 0 && height > 0 && (double)(srcWidth * srcHeight) > (double)(width * height) * 1.5) {
                srcWidth = width;
                srcHeight = height;
            }

            if (factWidth > 0 && factHeight > 0) {
                float srcRatio = (float)srcWidth / (float)srcHeight;
                float widthRatio = (float)this.mIconContentWidth / (float)factWidth;
                float heightRatio = (float)this.mIconContentHeight / (float)factHeight;
                if (factWidth > factHeight) {
                    templateContentWidth = (int)((float)srcWidth * widthRatio);
                    templateContentHeight = (int)((float)templateContentWidth / srcRatio);
                } else {
                    templateContentHeight = (int)((float)srcHeight * heightRatio);
                    templateContentWidth = (int)((float)templateContentHeight * srcRatio);
                }
            }

            if (this.mIconTextureWidth <= 0 || this.mIconTextureHeight <= 0) {
                this.mIconTextureWidth = this.mIconMaskWidth;
                this.mIconTextureHeight = this.mIconMaskHeight;
            }

            Bitmap templateBitmap = Bitmap.createBitmap(this.mIconTextureWidth, this.mIconTextureHeight, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas();
            mCanvas.setBitmap(templateBitmap);
            NightModeHelper.applyNightMode(mCanvas, NIGHT_MODE_NEVER);
            int offsetX = (this.mIconTextureWidth - templateContentWidth) / 2;
            int offsetY = (this.mIconTextureHeight - templateContentHeight) / 2;
            // The drawable's bounds are saved and restored, so a shared drawable keeps its
            // original layout after drawing here.
            bounds.set(iconDrawable.getBounds());
            iconDrawable.setBounds(offsetX, offsetY, offsetX + templateContentWidth, offsetY + templateContentHeight);
            iconDrawable.draw(mCanvas);
            iconDrawable.setBounds(bounds);
            mCanvas.setBitmap((Bitmap)null);
            return Bitmap.createBitmap(templateBitmap, 0, 0, this.mIconTextureWidth, this.mIconTextureHeight);
        }
    }

    /**
     * Orientation 1001 gives the last column holding a pixel with alpha of at least 128, 1002 the
     * first such column, 1003 the last such row and 1004 the first. Each outer loop keeps running
     * after a hit, so the final hit wins. Example: solid columns 20..159 give 159 and 20. With no
     * solid pixel the result is 0.
     */
    private int getFactIconSize(Bitmap originBtm, int orientation) {
        int factSize = 0;
        int w = originBtm.getWidth();
        int h = originBtm.getHeight();
        int[] pixels = new int[w * h];
        originBtm.getPixels(pixels, 0, w, 0, 0, w, h);
        if (orientation == 1001) {
            for(int i = 0; i < w; ++i) {
                for(int j = 0; j < h; ++j) {
                    if (this.isActivePix(pixels[w * j + i])) {
                        factSize = i;
                        break;
                    }
                }
            }
        } else if (orientation == 1002) {
            for(int i = w - 1; i >= 0; --i) {
                for(int j = 0; j < h; ++j) {
                    if (this.isActivePix(pixels[w * j + i])) {
                        factSize = i;
                        break;
                    }
                }
            }
        } else if (orientation == 1003) {
            for(int i = 0; i < h; ++i) {
                for(int j = 0; j < w; ++j) {
                    boolean enable;
                    try {
                        enable = this.isActivePix(pixels[i * w + j]);
                    } catch (Exception e) {
                        return factSize;
                    }
                    if (enable) {
                        factSize = i;
                        break;
                    }
                }
            }
        } else if (orientation == 1004) {
            for(int i = h - 1; i >= 0; --i) {
                for(int j = 0; j < w; ++j) {
                    boolean enable;
                    try {
                        enable = this.isActivePix(pixels[i * w + j]);
                    } catch (Exception e) {
                        return factSize;
                    }
                    if (enable) {
                        factSize = i;
                        break;
                    }
                }
            }
        }

        return factSize;
    }

    /**
     * Reports the blended radius when the last outline became circular, otherwise slot 0's
     * measured mask radius, or 0 before the templates exist.
     */
    public float getRealIconRadius() {
        if (this.mWillBeCircle) {
            return this.mRealIconRadius;
        } else {
            IconTemplate defaultIconTemplate = this.mIconTemplates[0];
            if (defaultIconTemplate == null) {
                return 0.0F;
            } else {
                return (float)defaultIconTemplate.maskRadius;
            }
        }
    }

    /**
     * True for themes that support radius change but do not redraw every icon. In that mode, round
     * templates are drawn as absolute-coordinate circles and borders are suppressed on plain
     * icons.
     */
    private boolean isAlienThemeAndRaduisChange() {
        return this.isSupportIconRaduisChange() && !this.mIconsNeedRedraw;
    }

    /**
     * Only the sentinel radius chooses a template per package; any other radius uses slot 0.
     */
    private int getIconTemplatesIndex(String packageName) {
        int index = 0;
        if (this.mVariableIconRadius == IQOO_ALIEN_RADIUS_STATUS) {
            index = this.getMaskTypeByDictionary(packageName);
        }

        VLog.d("IconRedrawManager_aar", "packageName:" + packageName + " index:" + index);
        return index;
    }

    /**
     * Returns MASK_TYPE_1 for any non-null package name and MASK_TYPE_UNKNOWN for null.
     */
    private int getMaskTypeByDictionary(String packageName) {
        int maskType;
        if (packageName != null) {
            int length = packageName.length();
            maskType = MASK_TYPE_1;
            packageName.charAt(length - 1);
        } else {
            maskType = MASK_TYPE_UNKNOWN;
        }

        return maskType;
    }

    /**
     * Builds the three alien templates. Slot 0 uses the minimum radius, slot 1 the second radius
     * with the outline enlarged by 2 px, and slot 2 the round radius. The monster paths are shrunk
     * by 4 or 2 px. Slot 0's bitmaps stay at the theme size for init() to scale, while slots 1 and
     * 2 are scaled here. Each background shares its mask's radius and Rect object.
     */
    private void initOtherIconTemplate() {
        OutlineCorners oc = new OutlineCorners();
        this.createIconPath(this.mIconTemplates[0], this.mIconTemplates[0].outlinePath, this.mVariableIconMinRadius, 0);
        this.createIconPath(this.mIconTemplates[0], this.mIconTemplates[0].monsterPath, this.mVariableIconMinRadius, -4);
        // The radius is assigned before the mask, background and border are drawn, because those
        // methods compare it with mRoundIconRadius to decide whether to move the canvas to the
        // center.
        this.mIconTemplates[0].radius = this.mVariableIconMinRadius;
        this.mIconTemplates[0].mask = this.createIconMask(this.mIconTemplates[0]);
        this.mIconTemplates[0].background = this.createIconBg(this.mIconTemplates[0]);
        this.mIconTemplates[0].border = this.createIconBorder(this.mIconTemplates[0]);
        this.mIconTemplates[0].maskRadius = this.computeBitmapRadius(this.mIconTemplates[0].mask, this.mIconTemplates[0].maskRect, true, oc);
        this.mIconTemplates[0].backgroundRadius = this.mIconTemplates[0].maskRadius;
        this.mIconTemplates[0].backgroundRect = this.mIconTemplates[0].maskRect;
        this.createIconPath(this.mIconTemplates[1], this.mIconTemplates[1].outlinePath, this.mSecondVariableIconRadius, 2);
        this.createIconPath(this.mIconTemplates[1], this.mIconTemplates[1].monsterPath, this.mSecondVariableIconRadius, -2);
        this.mIconTemplates[1].radius = this.mSecondVariableIconRadius;
        this.mIconTemplates[1].mask = this.createIconMask(this.mIconTemplates[1]);
        this.mIconTemplates[1].mask = Bitmap.createScaledBitmap(this.mIconTemplates[1].mask, this.mIconSize, this.mIconSize, true);
        this.mIconTemplates[1].background = this.createIconBg(this.mIconTemplates[1]);
        this.mIconTemplates[1].background = Bitmap.createScaledBitmap(this.mIconTemplates[1].background, this.mIconSize, this.mIconSize, true);
        this.mIconTemplates[1].border = this.createIconBorder(this.mIconTemplates[1]);
        this.mIconTemplates[1].maskRadius = this.computeBitmapRadius(this.mIconTemplates[1].mask, this.mIconTemplates[1].maskRect, true, oc);
        this.mIconTemplates[1].backgroundRadius = this.mIconTemplates[1].maskRadius;
        this.mIconTemplates[1].backgroundRect = this.mIconTemplates[1].maskRect;
        this.createIconPath(this.mIconTemplates[2], this.mIconTemplates[2].outlinePath, this.mRoundIconRadius, 0);
        this.createIconPath(this.mIconTemplates[2], this.mIconTemplates[2].monsterPath, this.mRoundIconRadius, -4);
        this.mIconTemplates[2].radius = this.mRoundIconRadius;
        this.mIconTemplates[2].mask = this.createIconMask(this.mIconTemplates[2]);
        this.mIconTemplates[2].mask = Bitmap.createScaledBitmap(this.mIconTemplates[2].mask, this.mIconSize, this.mIconSize, true);
        this.mIconTemplates[2].background = this.createIconBg(this.mIconTemplates[2]);
        this.mIconTemplates[2].background = Bitmap.createScaledBitmap(this.mIconTemplates[2].background, this.mIconSize, this.mIconSize, true);
        this.mIconTemplates[2].border = this.createIconBorder(this.mIconTemplates[2]);
        this.mIconTemplates[2].maskRadius = this.computeBitmapRadius(this.mIconTemplates[2].mask, this.mIconTemplates[2].maskRect, true, oc);
        this.mIconTemplates[2].backgroundRadius = this.mIconTemplates[2].maskRadius;
        this.mIconTemplates[2].backgroundRect = this.mIconTemplates[2].maskRect;
    }

    /**
     * True when the model string contains any of four hard-coded model identifiers. init() uses it
     * to choose the denser big-icon size.
     */
    public boolean isSmallestWidth392Dp() {
        return mTelModel != null && (mTelModel.contains("PD1924") || mTelModel.contains("PD1923") || mTelModel.contains("PD1950") || mTelModel.contains("PD2069"));
    }

    /**
     * Scales by the given ratio; for example 0.65 on a 180 px icon gives 117 px. The source is
     * recycled whenever a new bitmap is returned, so callers must not use it afterwards.
     */
    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        } else {
            int newWidth = origin.getWidth();
            int newHeight = origin.getHeight();
            Matrix matrix = new Matrix();
            matrix.preScale(ratio, ratio);
            Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, newWidth, newHeight, matrix, true);
            if (newBM.equals(origin)) {
                return newBM;
            } else {
                origin.recycle();
                return newBM;
            }
        }
    }

    /**
     * Writes a JPEG at quality 100 into a folder under the EXTERNAL_STORAGE environment path,
     * replacing any file of the same name. Returns false on any exception.
     */
    public static boolean saveBitmap(Bitmap bitmap, String dirName, String fileName) {
        try {
            String dirPath = System.getenv("EXTERNAL_STORAGE") + "/" + dirName + "/";
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dirPath + fileName);
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds an outline in path. The background file's size is the reference. A radius of 0 or
     * less falls back to the default radius, then to 10. The radius is rescaled into the drawing
     * range: with max 45 and second max 60, a radius of 30 becomes 40.
     */
    private void createIconPath(IconTemplate iconTemplate, Path path, int iconRadius, int correctionSize) {
        Bitmap maskTemplate = BitmapFactory.decodeFile(this.mThemePtah + "launcher/icon_bg_one.png");
        int maskTemplateWidth = maskTemplate.getWidth();
        int maskTemplateHeight = maskTemplate.getHeight();
        int realRadius = iconRadius;
        if (realRadius <= 0) {
            realRadius = this.mDefaultVariableIconRadius;
            if (realRadius <= 0) {
                realRadius = 10;
            }
        }

        int factRadius = this.mVariableIconMaxRadius2 * realRadius / this.mVariableIconMaxRadius;
        // In radius-change-only themes the round or maximum radius becomes a circle in absolute
        // coordinates, enlarged by half the correction. The template's radius is set to the round
        // value, which later drawing code uses to skip centering.
        if ((realRadius == this.mRoundIconRadius || realRadius == this.mVariableIconMaxRadius) && this.isAlienThemeAndRaduisChange()) {
            VLog.d("IconRedrawManager_aar", "addCircle variableIconRadius:" + realRadius);
            iconTemplate.radius = this.mRoundIconRadius;
            path.reset();
            path.addCircle((float)(maskTemplateWidth / 2), (float)(maskTemplateHeight / 2), (float)(this.mRoundIconRadius + correctionSize / 2), Path.Direction.CW);
        } else {
            RectF maskRect = new RectF();
            if (maskTemplate.isRecycled() || maskTemplateWidth <= 0 || maskTemplateHeight <= 0) {
                VLog.e("IconRedrawManager_aar", "createRoundBitmap parameter has problem!");
            }

            if (factRadius > this.mVariableIconMaxRadius2) {
                factRadius = this.mVariableIconMaxRadius2;
            }

            this.calculateModelBitmapOutlineRect(maskTemplate, maskTemplateWidth, maskTemplateHeight, maskRect);
            if (maskRect.left < 0.0F) {
                VLog.e("IconRedrawManager_aar", "fill content padding fail!");
            }

            // Content size is the smaller side minus both transparent margins, plus the
            // correction. Margins of -1, meaning measurement failed, enlarge it slightly instead.
            int contentSize = Math.min(maskTemplateWidth - (int)(maskRect.left + maskRect.right), maskTemplateHeight - (int)(maskRect.top + maskRect.bottom)) + correctionSize;
            int halfWidth = contentSize >> 1;
            if (halfWidth <= 0) {
                VLog.e("IconRedrawManager_aar", "icon'content size is too small!");
            }

            boolean willBeCircle = true;
            float changeRatio = 0.0F;
            // A radius above half the content width makes the shape circular. Example: half 65,
            // radius 70, second max 80 give changeRatio 5 / 15 = 0.333 and radius 65. After both
            // values drop by 1 (64), the real radius is 64 + (64 - 80) * 0.667 = 53.3.
            if (factRadius > halfWidth) {
                changeRatio = (float)(factRadius - halfWidth) / (float)(this.mVariableIconMaxRadius2 - halfWidth);
                factRadius = halfWidth;
            } else {
                willBeCircle = false;
            }

            factRadius -= 1;
            halfWidth -= 1;
            this.mWillBeCircle = willBeCircle;
            if (willBeCircle) {
                this.mRealIconRadius = (float)factRadius + (float)(factRadius - this.mVariableIconMaxRadius2) * (1.0F - changeRatio);
            }

            this.createVariableRadiusPath(factRadius, halfWidth, willBeCircle, changeRatio, path);
        }
    }

    // Builds a rounded square centered at the origin; each corner follows x^3 + y^3 = r^3,
    // and when the shape grows into a circle the corner is blended toward a circle by changePercent.
    private void createVariableRadiusPath(int iconRadius, int halfWidth, boolean isBigIcon, float changePercent, Path path) {
        if (path == null) {
            path = new Path();
        }

        path.reset();
        // Square-ish branch. Starting at (0, half), it runs a straight edge to the corner start
        // and traces one corner. The other three corners reuse the same points rotated by 90
        // degrees, stored in arrays and replayed. Example: radius 20 and half 64 give 21 points,
        // from (44,64) to (64,44).
        if (!isBigIcon) {
            float half = (float)halfWidth;
            path.moveTo(0.0F, half);
            int cornerStart = halfWidth - iconRadius;
            float start = (float)cornerStart;
            path.lineTo(start, half);
            // Room for iconRadius + 1 points, matching the loop from halfWidth - iconRadius to
            // halfWidth inclusive.
            int size = (iconRadius + 1) * 2;
            float[] lx1_y1 = new float[size];
            float[] lx2_y2 = new float[size];
            float[] rx1_y1 = new float[size];
            int arrayIndex = 0;

            for(int r2 = cornerStart; r2 <= halfWidth; ++r2) {
                float curve = (float)Math.pow(Math.pow(iconRadius, 3.0) - Math.pow(r2 - cornerStart, 3.0), 0.33333334F) + start;
                lx1_y1[arrayIndex] = curve;
                lx1_y1[arrayIndex + 1] = (float)(-r2);
                lx2_y2[arrayIndex] = (float)(-r2);
                lx2_y2[arrayIndex + 1] = -curve;
                rx1_y1[arrayIndex] = -curve;
                rx1_y1[arrayIndex + 1] = (float)r2;
                arrayIndex += 2;
                path.lineTo((float)r2, curve);
            }

            float negativeStart = -start;
            path.lineTo(half, negativeStart);
            arrayIndex = 0;

            for(int r2 = cornerStart; r2 <= halfWidth; ++r2) {
                path.lineTo(lx1_y1[arrayIndex], lx1_y1[arrayIndex + 1]);
                arrayIndex += 2;
            }

            float negativeHalf = (float)(-halfWidth);
            path.lineTo(negativeStart, negativeHalf);
            arrayIndex = 0;

            for(int r2 = cornerStart; r2 <= halfWidth; ++r2) {
                path.lineTo(lx2_y2[arrayIndex], lx2_y2[arrayIndex + 1]);
                arrayIndex += 2;
            }

            path.lineTo(negativeHalf, start);
            arrayIndex = 0;

            for(int r2 = cornerStart; r2 <= halfWidth; ++r2) {
                path.lineTo(rx1_y1[arrayIndex], rx1_y1[arrayIndex + 1]);
                arrayIndex += 2;
            }

            path.close();
        } else {
            // Circular branch. It starts at the middle of one side with no straight edges, and
            // loops over halfWidth + 1 points, which matches the arrays because createIconPath
            // passes equal radius and half width here.
            path.moveTo(0.0F, (float)halfWidth);
            int size = (iconRadius + 1) * 2;
            float[] lx1_y1 = new float[size];
            float[] lx2_y2 = new float[size];
            float[] rx1_y1 = new float[size];
            int arrayIndex = 0;

            for(int r2 = 0; r2 <= halfWidth; ++r2) {
                double radius = iconRadius;
                double radiusCube = Math.pow(radius, 3.0);
                double offset = r2;
                float cubeCurve = (float)Math.pow(radiusCube - Math.pow(offset, 3.0), 0.33333334F);
                // Blends the cubic corner toward a true circle: changePercent 0 keeps the x^3 +
                // y^3 curve and 1 gives the circle sqrt(r^2 - x^2).
                float curve = cubeCurve + ((float)Math.pow(Math.pow(radius, 2.0) - Math.pow(offset, 2.0), 0.5F) - cubeCurve) * changePercent;
                lx1_y1[arrayIndex] = curve;
                lx1_y1[arrayIndex + 1] = (float)(-r2);
                lx2_y2[arrayIndex] = (float)(-r2);
                lx2_y2[arrayIndex + 1] = -curve;
                rx1_y1[arrayIndex] = -curve;
                rx1_y1[arrayIndex + 1] = (float)r2;
                arrayIndex += 2;
                path.lineTo((float)r2, curve);
            }

            arrayIndex = 0;

            for(int r2 = 0; r2 <= halfWidth; ++r2) {
                path.lineTo(lx1_y1[arrayIndex], lx1_y1[arrayIndex + 1]);
                arrayIndex += 2;
            }

            arrayIndex = 0;

            for(int r2 = 0; r2 <= halfWidth; ++r2) {
                path.lineTo(lx2_y2[arrayIndex], lx2_y2[arrayIndex + 1]);
                arrayIndex += 2;
            }

            arrayIndex = 0;

            for(int r2 = 0; r2 <= halfWidth; ++r2) {
                path.lineTo(rx1_y1[arrayIndex], rx1_y1[arrayIndex + 1]);
                arrayIndex += 2;
            }

            path.close();
        }
    }

    // Measures the transparent margins along the middle row and middle column.
    private void calculateModelBitmapOutlineRect(Bitmap singleBitmap, int w, int h, RectF intrinsicRect) {
        // Results are margin widths in pixels, not coordinates. All four become -1 when the bitmap
        // is invalid or any margin reaches half its dimension. Example: a 180 px wide bitmap with
        // 12 clear pixels each side gives left 12 and right 12.
        intrinsicRect.set(-1.0F, -1.0F, -1.0F, -1.0F);
        if (singleBitmap != null && !singleBitmap.isRecycled() && w > 0 && h > 0) {
            int halfW = w >> 1;
            if (halfW == 0) {
                return;
            }

            int halfH = h >> 1;
            if (halfH == 0) {
                return;
            }

            int total = w * h;
            int[] pixels = new int[total];
            singleBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            int symbol = halfH * w;
            int bottomOffset = 0;

            int leftOffset = 0;
            for(int index = symbol; index < total && pixels[index] == 0; ++index) {
                ++leftOffset;
            }

            if (leftOffset >= halfW) {
                intrinsicRect.set(-1.0F, -1.0F, -1.0F, -1.0F);
                VLog.e("IconRedrawManager_aar", "icon horizontal content size is too small");
                return;
            }

            intrinsicRect.left = (float)leftOffset;
            int rightOffset = 0;

            for(int index = w - 1 + symbol; index >= symbol && pixels[index] == 0; --index) {
                ++rightOffset;
            }

            if (rightOffset >= halfW) {
                intrinsicRect.set(-1.0F, -1.0F, -1.0F, -1.0F);
                VLog.e("IconRedrawManager_aar", "icon horizontal content size is too small");
                return;
            }

            intrinsicRect.right = (float)rightOffset;
            int topOffset = 0;

            for(int y = 0; y < h && pixels[y * w + halfW] == 0; ++y) {
                ++topOffset;
            }

            if (topOffset >= halfH) {
                intrinsicRect.set(-1.0F, -1.0F, -1.0F, -1.0F);
                VLog.e("IconRedrawManager_aar", "icon vertical content size is too small");
                return;
            }

            intrinsicRect.top = (float)topOffset;

            for(int y = h - 1; y >= 0 && pixels[y * w + halfW] == 0; --y) {
                ++bottomOffset;
            }

            if (bottomOffset >= halfH) {
                intrinsicRect.set(-1.0F, -1.0F, -1.0F, -1.0F);
                VLog.e("IconRedrawManager_aar", "icon vertical content size is too small");
                return;
            }

            intrinsicRect.bottom = (float)bottomOffset;
        }
    }

    /**
     * Redraws an icon through a template slot: slot 0, or the per-package slot in alien mode.
     * Theme-provided icons are simply clipped to the mask. Others go through the rounded or alien
     * path based on the measured radius. Power-save mode adds a border colored from the sampled
     * pixel, while selected standard-shape icons get the template border.
     */
    private Bitmap createVivoStyleThemeIcon(Drawable iconDrawable, String packageName, String className, boolean isSelector, boolean bothNormal) {
        synchronized(SLOCK) {
            OutlineCorners oc = new OutlineCorners();
            // bothNormal uses the overload that enlarges to at least the icon size. The other
            // overload keeps the intrinsic size unless it is invalid or more than nine times the
            // icon area.
            Bitmap srcBitmap = bothNormal ? this.drawableToBitmap(iconDrawable, false) : this.drawableToBitmap(iconDrawable);
            Rect outRect = new Rect();
            int maxRadius = this.computeBitmapRadius(srcBitmap, outRect, false, oc);
            int srcRadiusSize = this.isAlienMode() ? this.getIconTemplatesIndex(packageName) : 0;
            Bitmap result;
            if (!this.isThemePackageIcon(packageName) && !this.isThemePackageIcon(className)) {
                result = this.createThirdAppBitmap(iconDrawable, packageName, isSelector, maxRadius, srcBitmap, outRect, this.mIconTemplates[srcRadiusSize]);
            } else {
                result = this.createThemePackageIconsBitmap(srcBitmap, this.mIconTemplates[srcRadiusSize]);
            }

            if (this.isMonsterModeIcon()) {
                result = this.getMonsterModeIcon(result, this.mIconTemplates[srcRadiusSize], oc.sampleColor);
            } else if (isSelector && this.mStandardShape) {
                result = this.addIconBorder(result, this.mIconTemplates[srcRadiusSize]);
            }

            return result;
        }
    }

    /**
     * For icons that are not rounded squares, the icon is drawn at 85% of the mask's content ratio
     * (mask rect 150 in a 180 mask gives 0.708). It is then cut by the mask aligned to the icon's
     * visible center, and centered again on the background rect over the background.
     */
    private Bitmap createAlienIconBitmap(Drawable drawable, boolean isSelector, Rect backRect, IconTemplate iconTemplate) {
        OutlineCorners oc = new OutlineCorners();
        Canvas mCanvas = new Canvas();
        NightModeHelper.applyNightMode(mCanvas, NIGHT_MODE_NEVER);
        int savecount = mCanvas.save();
        Paint iconPaint = new Paint(1);
        int[] logoCenter = new int[2];
        int[] srcCenter = new int[2];
        int[] dstCenter = new int[2];
        float scaleFactor = 1.0F;
        Bitmap logoBitmap = null;
        if (iconTemplate.mask == null) {
            VLog.d("IconRedrawManager_aar", "createAlienIconBitmap iconTemplate maskBitmap is null");
            return null;
        } else {
            scaleFactor = (float)iconTemplate.maskRect.width() * 1.0F / (float)iconTemplate.mask.getWidth() * 0.85F;
            logoBitmap = Bitmap.createBitmap((int)((float)iconTemplate.background.getWidth() * scaleFactor), (int)((float)iconTemplate.background.getHeight() * scaleFactor), Bitmap.Config.ARGB_8888);
            mCanvas.setBitmap(logoBitmap);
            drawable.setBounds(0, 0, (int)((float)iconTemplate.mask.getWidth() * scaleFactor), (int)((float)iconTemplate.mask.getHeight() * scaleFactor));
            drawable.draw(mCanvas);
            computeOutlineRect(logoBitmap, backRect, oc);
            logoCenter[0] = backRect.left + backRect.width() / 2;
            logoCenter[1] = backRect.top + backRect.height() / 2;
            srcCenter[0] = iconTemplate.maskRect.left + iconTemplate.maskRect.width() / 2;
            srcCenter[1] = iconTemplate.maskRect.top + iconTemplate.maskRect.height() / 2;
            int logoOffsetX = logoCenter[0] - srcCenter[0];
            int logoOffsetY = logoCenter[1] - srcCenter[1];
            Bitmap mIconMaskResultBitmap = Bitmap.createBitmap(iconTemplate.mask.getWidth(), iconTemplate.mask.getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas.restoreToCount(savecount);
            mCanvas.setBitmap(mIconMaskResultBitmap);
            mCanvas.drawBitmap(logoBitmap, 0.0F, 0.0F, iconPaint);
            iconPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            mCanvas.drawBitmap(iconTemplate.mask, (float)logoOffsetX, (float)logoOffsetY, iconPaint);
            computeOutlineRect(mIconMaskResultBitmap, backRect, oc);
            logoCenter[0] = backRect.left + backRect.width() / 2;
            logoCenter[1] = backRect.top + backRect.height() / 2;
            dstCenter[0] = iconTemplate.backgroundRect.left + iconTemplate.backgroundRect.width() / 2;
            dstCenter[1] = iconTemplate.backgroundRect.top + iconTemplate.backgroundRect.height() / 2;
            int bgOffsetX = dstCenter[0] - logoCenter[0];
            int bgOffsetY = dstCenter[1] - logoCenter[1];
            Bitmap mIconResultBitmap = Bitmap.createBitmap(iconTemplate.background.getWidth(), iconTemplate.background.getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas.restoreToCount(savecount);
            mCanvas.setBitmap(mIconResultBitmap);
            iconPaint.reset();
            iconPaint.setAntiAlias(true);
            iconPaint.setFilterBitmap(true);
            // Simple styles paint the tinted layer background saved by
            // createSimpleStyleIconInTheme instead of the template background.
            if (this.isSimpleStyleIconMode(this.mStyleMode) && this.mBackgroundDrawable != null) {
                this.mBackgroundDrawable.setTint(this.mBackColor);
                mCanvas.drawBitmap(this.drawableToBitmap(this.mBackgroundDrawable, false), 0.0F, 0.0F, iconPaint);
            } else {
                mCanvas.drawBitmap(iconTemplate.background, 0.0F, 0.0F, iconPaint);
            }

            mCanvas.drawBitmap(mIconMaskResultBitmap, (float)bgOffsetX, (float)bgOffsetY, iconPaint);
            return mIconResultBitmap;
        }
    }

    /**
     * Scales the icon so its visible rect fills the background rect times SICONZOOMFACTOR. It
     * aligns the visible center with the mask rect's center and keeps only the mask area (DST_IN).
     * oldLogoRect is overwritten with the scaled outline. A null mask gives null.
     */
    private Bitmap createNormalIconBitmap(Drawable serviceIconDrawable, Bitmap drawLogoBitmap, boolean isSelector, int iconRadius, Rect oldLogoRect, IconTemplate iconTemplate) {
        OutlineCorners oc = new OutlineCorners();
        Canvas mCanvas = new Canvas();
        NightModeHelper.applyNightMode(mCanvas, NIGHT_MODE_NEVER);
        int savecount = mCanvas.save();
        Paint iconPaint = new Paint(1);
        int[] logoCenter = new int[2];
        int[] srcCenter = new int[2];
        float scaleX = (float)iconTemplate.backgroundRect.width() * SICONZOOMFACTOR / (float)oldLogoRect.width();
        float scaleY = (float)iconTemplate.backgroundRect.height() * SICONZOOMFACTOR / (float)oldLogoRect.height();
        Drawable priorityDrawable = serviceIconDrawable;
        Bitmap priorityDrawBitmap = drawLogoBitmap;
        // the scaled icon corner would stick out of the background corner, so fill its corners first
        if ((float)iconRadius * scaleX > (float)iconTemplate.backgroundRadius || (float)iconRadius * scaleY > (float)iconTemplate.backgroundRadius) {
            // Example: radius 20 at scale 1.254 gives 25, which exceeds a background radius of 22,
            // so edge colors are spread into the corners before masking and no transparent corners
            // show.
            priorityDrawBitmap = this.restoreBitmap(drawLogoBitmap);
            priorityDrawable = new BitmapResourceDrawable(this.mContext.getResources(), priorityDrawBitmap);
        }

        int priorityDrawWidth = (int)((float)priorityDrawBitmap.getWidth() * scaleX);
        int priorityDrawHeight = (int)((float)priorityDrawBitmap.getHeight() * scaleY);
        int mBgBitmapWidth = 0;
        int mBgBitmapHeight = 0;
        // A scale that rounds the size to zero or less falls back to an mIconSize square, so
        // Bitmap.createBitmap never gets a zero size.
        if (priorityDrawWidth > 0 && priorityDrawHeight > 0) {
            mBgBitmapWidth = priorityDrawWidth;
            mBgBitmapHeight = priorityDrawHeight;
        } else {
            VLog.w("IconRedrawManager_aar", "createNormalIconBitmap iconBitmap error : get bitmap width and height error! mIconSize:" + this.mIconSize + ", scaleX = " + scaleX + " scaleY = " + scaleY);
            mBgBitmapWidth = this.mIconSize;
            mBgBitmapHeight = this.mIconSize;
        }

        Bitmap mBgBitmap = Bitmap.createBitmap(mBgBitmapWidth, mBgBitmapHeight, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(mBgBitmap);
        priorityDrawable.setBounds(0, 0, (int)((float)priorityDrawBitmap.getWidth() * scaleX), (int)((float)priorityDrawBitmap.getHeight() * scaleY));
        priorityDrawable.draw(mCanvas);
        computeOutlineRect(mBgBitmap, oldLogoRect, oc);
        logoCenter[0] = oldLogoRect.left + oldLogoRect.width() / 2;
        logoCenter[1] = oldLogoRect.top + oldLogoRect.height() / 2;
        srcCenter[0] = iconTemplate.maskRect.left + iconTemplate.maskRect.width() / 2;
        srcCenter[1] = iconTemplate.maskRect.top + iconTemplate.maskRect.height() / 2;
        int bgOffsetX = srcCenter[0] - logoCenter[0];
        int bgOffsetY = srcCenter[1] - logoCenter[1];
        if (iconTemplate.mask == null) {
            return null;
        } else {
            int mIconMaskWidth = iconTemplate.mask.getWidth();
            int mIconMaskHeight = iconTemplate.mask.getHeight();
            if (mIconMaskWidth <= 0 || mIconMaskHeight <= 0) {
                VLog.w("IconRedrawManager_aar", "createNormalIconBitmap iconTemplate mMaskBitmap error : get bitmap width and height error! mIconSize:" + this.mIconSize);
                mIconMaskWidth = this.mIconSize;
                mIconMaskHeight = this.mIconSize;
            }

            Bitmap mMaskResultBitmap = Bitmap.createBitmap(mIconMaskWidth, mIconMaskHeight, Bitmap.Config.ARGB_8888);
            mCanvas.restoreToCount(savecount);
            mCanvas.setBitmap(mMaskResultBitmap);
            mCanvas.drawBitmap(mBgBitmap, (float)bgOffsetX, (float)bgOffsetY, iconPaint);
            iconPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            mCanvas.drawBitmap(iconTemplate.mask, 0.0F, 0.0F, iconPaint);
            return mMaskResultBitmap;
        }
    }

    // Extends the edge color of each row outward so the corners are filled.
    private Bitmap restoreBitmap(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        for(int y = 0; y < height; ++y) {
            int x = 0;
            // In each row's left half, finds the first pixel with alpha above ALPHA_REF, steps 3
            // pixels inward past the anti-aliased edge, and copies that color to every pixel
            // before it. Example: first solid at x = 10 copies the color at x = 13 into columns
            // 0..12. Rows with no solid pixel in that half are unchanged.
            while (x < width / 2) {
                int rowStart = width * y;
                if (Color.alpha(pixels[rowStart + x]) <= ALPHA_REF) {
                    ++x;
                    continue;
                }

                int innerX = x + 3;
                if (innerX < width) {
                    x = innerX;
                }

                int edgeColor = pixels[rowStart + x];
                for(int fillX = 0; fillX < x; ++fillX) {
                    pixels[rowStart + fillX] = edgeColor;
                }
                break;
            }
        }

        for(int y = 0; y < height; ++y) {
            int fillX = width - 1;
            int x = fillX;
            // Mirror of the left pass: scans from the right edge to the middle, steps 3 pixels
            // inward, and fills every column to the right of that point.
            while (x >= width / 2) {
                int rowStart = width * y;
                if (Color.alpha(pixels[rowStart + x]) <= ALPHA_REF) {
                    --x;
                    continue;
                }

                int innerX = x - 3;
                if (innerX > 0) {
                    x = innerX;
                }

                int edgeColor = pixels[rowStart + x];
                for(; fillX > x; --fillX) {
                    pixels[rowStart + fillX] = edgeColor;
                }
                break;
            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * A radius of -1 from computeBitmapRadius means the icon is not a rounded square, so it is
     * framed by the alien path; otherwise it is rescaled and clipped.
     */
    private Bitmap createThirdAppBitmap(Drawable iconDrawable, String packageName, boolean isSelector, int iconRadius, Bitmap iconBitmap, Rect oldRect, IconTemplate iconTemplate) {
        if (iconRadius == -1) {
            return this.createAlienIconBitmap(iconDrawable, isSelector, oldRect, iconTemplate);
        } else {
            return this.createNormalIconBitmap(iconDrawable, iconBitmap, isSelector, iconRadius, oldRect, iconTemplate);
        }
    }

    /**
     * For themes that do not use template masking: places the icon in the content area, clips it
     * with the scaled mask, draws it over the background drawable in a texture-sized bitmap and
     * adds the cover drawable on top. The content area is the scaled mask rect, or the
     * iconsize.xml box plus offsets when the scaled mask is larger in both directions.
     */
    private Bitmap createThirdThemeIcon(Drawable iconDrawable, boolean isSelector) {
        synchronized(SLOCK) {
            Bitmap srcBitmap = this.drawableToBitmap(iconDrawable, false);
            Rect outRect = new Rect();
            int maxRadius = this.computeBitmapRadius(srcBitmap, outRect, false, new OutlineCorners());
            Rect oldBounds = new Rect();
            Bitmap contentBitmap = Bitmap.createBitmap(this.mIconBgWidth, this.mIconBgHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            NightModeHelper.applyNightMode(canvas, NIGHT_MODE_NEVER);
            canvas.setBitmap(contentBitmap);
            float scaleX = (float)this.mIconBgWidth * 1.0F / (float)this.mIconTemplates[0].mask.getWidth();
            float scaleY = (float)this.mIconBgWidth * 1.0F / (float)this.mIconTemplates[0].mask.getHeight();
            Rect contentRect = new Rect();
            Rect maskRect = this.mIconTemplates[0].maskRect;
            contentRect.set((int)(maskRect.left * scaleX), (int)(maskRect.top * scaleY), (int)(maskRect.right * scaleX), (int)(maskRect.bottom * scaleY));
            if (this.mIconTemplates[0].maskRect.width() * scaleX > this.mIconWithBgWidth) {
                float scaledMaskHeight = this.mIconTemplates[0].maskRect.height() * scaleY;
                if (scaledMaskHeight > this.mIconWithBgHeight) {
                    int contentLeft = (this.mIconBgWidth - this.mIconWithBgWidth) / 2 + this.mIconLeftOffset;
                    int contentTop = (this.mIconBgHeight - this.mIconWithBgHeight) / 2 + this.mIconTopOffset;
                    contentRect.set(contentLeft, contentTop, this.mIconWithBgWidth + contentLeft, this.mIconWithBgHeight + contentTop);
                }
            }

            float zoomFactor;
            // Rounded-square icons are enlarged by 10% and others shrunk to 85%. The min branch
            // fits both axes. Example: content 150 and a 120x100 outline give min(165 / 100, 165 /
            // 120) = 1.375.
            if (maxRadius != -1) {
                zoomFactor = 1.1F;
            } else {
                zoomFactor = 0.85F;
            }

            float scale;
            if (zoomFactor == 1.05) {
                scale = Math.max(contentRect.height() * zoomFactor / outRect.height(), contentRect.width() * zoomFactor / outRect.width());
            } else {
                scale = Math.min(contentRect.height() * zoomFactor / outRect.height(), contentRect.width() * zoomFactor / outRect.width());
            }

            // Positions the drawable so the center of its visible outline, after scaling, falls on
            // the center of the content rect.
            float drawLeft = contentRect.width() / 2 + contentRect.left - (outRect.width() / 2 + outRect.left) * scale;
            float drawTop = contentRect.height() / 2 + contentRect.top - (outRect.height() / 2 + outRect.top) * scale;
            int srcWidth = srcBitmap.getWidth();
            int srcHeight = srcBitmap.getHeight();
            oldBounds.set(iconDrawable.getBounds());
            iconDrawable.setBounds((int)drawLeft, (int)drawTop, (int)Math.ceil(drawLeft + srcWidth * scale), (int)Math.ceil(drawTop + scale * srcHeight));
            iconDrawable.draw(canvas);
            iconDrawable.setBounds(oldBounds);
            Matrix matrix = new Matrix();
            Paint paint = new Paint(1);
            matrix.postScale(scaleX, scaleY);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(this.mIconTemplates[0].mask, matrix, paint);
            Bitmap textureBitmap = Bitmap.createBitmap(this.mIconTextureWidth, this.mIconTextureHeight, Bitmap.Config.ARGB_8888);
            Canvas textureCanvas = new Canvas();
            NightModeHelper.applyNightMode(textureCanvas, NIGHT_MODE_NEVER);
            textureCanvas.setBitmap(textureBitmap);
            // Centers the background in the texture; when texture and background are the same
            // size, as after init(), both offsets are 0.
            int offsetX = (this.mIconTextureWidth - this.mIconBgWidth) / 2;
            int offsetY = (this.mIconTextureHeight - this.mIconBgHeight) / 2;
            oldBounds.set(this.mIconBgDrawable.getBounds());
            this.mIconBgDrawable.setBounds(offsetX, offsetY, this.mIconBgWidth + offsetX, this.mIconBgHeight + offsetY);
            this.mIconBgDrawable.draw(textureCanvas);
            this.mIconBgDrawable.setBounds(oldBounds);
            textureCanvas.drawBitmap(contentBitmap, (float)offsetX, (float)offsetY, null);
            Drawable coverDrawable = this.mContext.getResources().getDrawable(R.drawable.vigour_icon_cover);
            coverDrawable.setBounds(offsetX, offsetY, this.mIconBgWidth + offsetX, this.mIconBgHeight + offsetY);
            coverDrawable.draw(textureCanvas);
            textureCanvas.setBitmap(null);
            canvas.setBitmap(null);
            contentBitmap.recycle();
            return textureBitmap;
        }
    }

    private boolean isMonsterModeIcon() {
        if (!this.isMonsterTheme()) {
            return false;
        } else {
            return isMonster();
        }
    }

    /**
     * Version 2 or later is enough by itself. Version 1 also needs one of four hard-coded product
     * names and a radius-change-only theme.
     */
    private boolean isMonsterTheme() {
        return ("PD1824".equals(this.mProductName) || "PD1916".equals(this.mProductName) || "PD1922".equals(this.mProductName) || "PD1936".equals(this.mProductName)) && this.isAlienThemeAndRaduisChange() && this.sMonsteruiVersion == 1 || this.sMonsteruiVersion >= 2;
    }

    /**
     * Version 1 delegates to getMonsterModeIconVersionOne with slot 0, ignoring the template
     * passed in. Otherwise it builds a ring from the template's monster path: a translucent fill
     * (alpha 51), a stroke in the sampled color and a gradient highlight. The icon is then shrunk
     * to 65% on top. Near-white samples (all channels above 247) are darkened to #f7f7f7 so the
     * ring stays visible.
     */
    private Bitmap getMonsterModeIcon(Bitmap source, IconTemplate iconTemplate, int oc) {
        if (this.sMonsteruiVersion == 1) {
            return this.getMonsterModeIconVersionOne(source, this.mIconTemplates[0]);
        } else {
            if (Color.red(oc) > 247 && Color.green(oc) > 247 && Color.blue(oc) > 247) {
                oc = Color.parseColor("#f7f7f7");
                VLog.d("IconRedrawManager_aar", "intColor:" + oc);
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(this.mThemePtah + "launcher/icon_mask.png", opts);
            int w = opts.outWidth;
            // Offset is half of 35% of the icon size, which centers the 65% icon. Example: size
            // 180 gives offset 31 and a 117 px foreground, leaving 31 to 32 px on each side.
            int strokeWidth = (int)((double)this.mIconSize * 0.35D);
            int offset = strokeWidth / 2;
            Canvas canvas = new Canvas();
            NightModeHelper.applyNightMode(canvas, NIGHT_MODE_NEVER);
            Paint outerPaint = new Paint();
            outerPaint.setAntiAlias(true);
            Bitmap tmpForeground = this.scaleBitmap(source, 0.65F);
            this.mIconMonsterBorderBitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(this.mIconMonsterBorderBitmap);
            canvas.save();
            if (iconTemplate.radius != this.mRoundIconRadius) {
                VLog.d("IconRedrawManager_aar", "getMonsterModeIcon iconTemplate.radius != mRoundIconRadius canvas.translate(w / 2, h / 2)");
                canvas.translate((float)(w / 2), (float)(w / 2));
            }

            outerPaint.setMaskFilter(new BlurMaskFilter(1.0F, BlurMaskFilter.Blur.SOLID));
            outerPaint.setARGB(51, Color.red(oc), Color.green(oc), Color.blue(oc));
            outerPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(iconTemplate.monsterPath, outerPaint);
            outerPaint.reset();
            outerPaint.setMaskFilter(new BlurMaskFilter(1.0F, BlurMaskFilter.Blur.SOLID));
            outerPaint.setAntiAlias(true);
            outerPaint.setStyle(Paint.Style.STROKE);
            outerPaint.setStrokeWidth(this.mMonsterBorderWidth);
            outerPaint.setColor(oc);
            canvas.drawPath(iconTemplate.monsterPath, outerPaint);
            outerPaint.reset();
            outerPaint.setMaskFilter(new BlurMaskFilter(1.0F, BlurMaskFilter.Blur.SOLID));
            outerPaint.setAntiAlias(true);
            // The gradient endpoints are fixed pixel positions, shifted by half the width when the
            // path is centered on the origin, so the highlight covers the same area in both
            // coordinate systems.
            if (iconTemplate.radius != this.mRoundIconRadius) {
                outerPaint.setShader(new LinearGradient((float)(35 - w / 2), (float)(35 - w / 2), (float)(163 - w / 2), (float)(163 - w / 2), -1711276033, 16777215, Shader.TileMode.CLAMP));
            } else {
                outerPaint.setShader(new LinearGradient(28.0F, 28.0F, 170.0F, 170.0F, -1711276033, 16777215, Shader.TileMode.CLAMP));
            }

            outerPaint.setStyle(Paint.Style.STROKE);
            outerPaint.setStrokeWidth(this.mMonsterBorderWidth);
            canvas.drawPath(iconTemplate.monsterPath, outerPaint);
            canvas.restore();
            this.mIconMonsterBorderBitmap = Bitmap.createScaledBitmap(this.mIconMonsterBorderBitmap, this.mIconSize, this.mIconSize, true);
            Bitmap mMonsterResultBitmap = Bitmap.createBitmap(this.mIconSize, this.mIconSize, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(mMonsterResultBitmap);
            canvas.drawBitmap(this.mIconMonsterBorderBitmap, 0.0F, 0.0F, outerPaint);
            canvas.translate((float)offset, (float)offset);
            canvas.drawBitmap(tmpForeground, 0.0F, 0.0F, outerPaint);
            return mMonsterResultBitmap;
        }
    }

    /**
     * Uses the theme's monster_icon_border.png at the default radius. At the maximum radius it
     * draws a circle stroke, and otherwise the template outline. The icon is shrunk to 91% and
     * offset by half of a stroke 9% of the mask width, plus 1: a width of 180 gives a stroke of 16
     * and an offset of 9. A missing border file returns the shrunk icon alone.
     */
    private Bitmap getMonsterModeIconVersionOne(Bitmap source, IconTemplate iconTemplate) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.mThemePtah + "launcher/icon_mask.png", opts);
        int w = opts.outWidth;
        int strokeWidth = (int)((double)w * 0.09D);
        int offset = strokeWidth / 2 + 1;
        Canvas canvas = new Canvas();
        NightModeHelper.applyNightMode(canvas, NIGHT_MODE_NEVER);
        Paint outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        outerPaint.setMaskFilter(new BlurMaskFilter(1.0F, BlurMaskFilter.Blur.SOLID));
        Bitmap tmpForeground = this.scaleBitmap(source, 0.91F);
        if (this.mVariableIconRadius == this.mDefaultVariableIconRadius) {
            this.mIconMonsterBorderBitmap = BitmapFactory.decodeFile(this.mThemePtah + "launcher/monster_icon_border.png");
        } else {
            this.mIconMonsterBorderBitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(this.mIconMonsterBorderBitmap);
            if (this.mVariableIconRadius == this.mVariableIconMaxRadius) {
                Path outerPath = new Path();
                outerPath.addCircle((float)(w / 2), (float)(w / 2), (float)this.mRoundIconRadius, Path.Direction.CW);
                outerPaint.setShader(new LinearGradient(28.0F, 28.0F, 170.0F, 170.0F, -921103, -4868683, Shader.TileMode.CLAMP));
                outerPaint.setStyle(Paint.Style.STROKE);
                outerPaint.setStrokeWidth(2.0F);
                outerPaint.setAntiAlias(true);
                canvas.drawPath(outerPath, outerPaint);
            } else {
                canvas.translate((float)(w / 2), (float)(w / 2));
                outerPaint.setShader(new LinearGradient((float)(35 - w / 2), (float)(35 - w / 2), (float)(163 - w / 2), (float)(163 - w / 2), -921103, -4868683, Shader.TileMode.CLAMP));
                outerPaint.setStyle(Paint.Style.STROKE);
                outerPaint.setStrokeWidth(2.0F);
                outerPaint.setAntiAlias(true);
                canvas.drawPath(iconTemplate.outlinePath, outerPaint);
            }
        }

        if (this.mIconMonsterBorderBitmap != null) {
            Bitmap mMonsterResultBitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(mMonsterResultBitmap);
            canvas.drawBitmap(this.mIconMonsterBorderBitmap, 0.0F, 0.0F, outerPaint);
            canvas.translate((float)offset, (float)offset);
            canvas.drawBitmap(tmpForeground, 0.0F, 0.0F, outerPaint);
            return mMonsterResultBitmap;
        } else {
            return tmpForeground;
        }
    }

    /**
     * Scales the theme icon to the mask's size, draws the mask and then the icon with SRC_IN, so
     * the icon keeps only the mask's shape.
     */
    private Bitmap createThemePackageIconsBitmap(Bitmap iconBitmap, IconTemplate iconTemplate) {
        Bitmap drawIconBitmap = Bitmap.createScaledBitmap(iconBitmap, iconTemplate.mask.getWidth(), iconTemplate.mask.getHeight(), true);
        Bitmap mIconResultBitmap = Bitmap.createBitmap(drawIconBitmap.getWidth(), drawIconBitmap.getHeight(), drawIconBitmap.getConfig());
        Canvas mCanvas = new Canvas(mIconResultBitmap);
        Paint iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setMaskFilter(new BlurMaskFilter(1.0F, BlurMaskFilter.Blur.SOLID));
        mCanvas.setBitmap(mIconResultBitmap);
        NightModeHelper.applyNightMode(mCanvas, NIGHT_MODE_NEVER);
        mCanvas.drawBitmap(iconTemplate.mask, 0.0F, 0.0F, iconPaint);
        iconPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mCanvas.drawBitmap(drawIconBitmap, 0.0F, 0.0F, iconPaint);
        return mIconResultBitmap;
    }

    /**
     * Draws the template border over the icon in place and returns the same bitmap, so the icon
     * must be mutable. With no border bitmap the icon is returned unchanged.
     */
    private Bitmap addIconBorder(Bitmap icon, IconTemplate iconTemplate) {
        Canvas mBorderCanvas = new Canvas();
        NightModeHelper.applyNightMode(mBorderCanvas, NIGHT_MODE_NEVER);
        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        mBorderCanvas.setBitmap(icon);
        borderPaint.setColor(-1184275);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.5F);
        borderPaint.setAntiAlias(true);
        if (iconTemplate.border != null) {
            mBorderCanvas.drawBitmap(iconTemplate.border, 0.0F, 0.0F, borderPaint);
        }

        return icon;
    }

    /**
     * Builds Resources for the downloaded package by adding its path to a new AssetManager through
     * reflection, and records the file time that getResTheme compares later. Returns null when the
     * file is missing or any step throws.
     */
    public Resources createDownloadApkResource() {
        try {
            File downloadApkPath = new File("/data/bbkcore/download/simpleResApk/SimpleIconThemeRes.apk");
            boolean isEx = downloadApkPath.exists();
            Resources resources;
            if (isEx) {
                this.mDownloadApkModifiedTime = downloadApkPath.lastModified();
                AssetManager newAssetManager = AssetManager.class.newInstance();
                Method mAssetMethod = AssetManager.class.getMethod("addAssetPath", String.class);
                int addAssetPathResult = (Integer)mAssetMethod.invoke(newAssetManager, "/data/bbkcore/download/simpleResApk/SimpleIconThemeRes.apk");
                resources = new Resources(newAssetManager, null, null);
            } else {
                resources = null;
            }

            VLog.d("IconRedrawManager_aar", "createSimpleResApkResource onlinePath  isEx = " + isEx);
            return resources;
        } catch (Exception e) {
            VLog.d("IconRedrawManager_aar", "createSimpleResApkResource error, " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Prefers the downloaded package and rebuilds its Resources when the file's modification time
     * changes. Once the file is gone the cache is cleared and the installed package's resources
     * are returned, which may still be null before initSimpleStyleIcon.
     */
    private Resources getResTheme() {
        File downloadApkPath = new File("/data/bbkcore/download/simpleResApk/SimpleIconThemeRes.apk");
        if (downloadApkPath.exists()) {
            long downloadApkModifiedTime = downloadApkPath.lastModified();
            if (this.mDownloadApkResTheme == null || downloadApkModifiedTime != this.mDownloadApkModifiedTime) {
                this.mDownloadApkResTheme = this.createDownloadApkResource();
                VLog.d("IconRedrawManager_aar", "getResTheme, download path apk resource has updated");
            }

            return this.mDownloadApkResTheme;
        } else {
            this.mDownloadApkModifiedTime = -1L;
            this.mDownloadApkResTheme = null;
            return this.mDefaultResTheme;
        }
    }

    /**
     * Builds the resource name for one layer and looks it up. The dialer activity and STK
     * activities are keyed by component name. Example: "com.android.mms", which is in the dynamic
     * list, at status 1 as a 1x1 background in mode 6 gives "com_android_mms_b_s6_1x1_1_bg".
     */
    private Drawable getDrawableFromResApk(String packageName, String componentName, String layerName, int spanX, int spanY, int type, boolean useContent, int widgetStyle) {
        Drawable drawable = null;
        if (packageName != null && layerName != null) {
            String flagName = null;
            String temp = null;
            if (!LauncherComponents.dialerComponent.getClassName().equals(componentName) && !LauncherComponents.isStkActivity(packageName, componentName)) {
                String mClassName = LauncherComponents.dialerComponent.getClassName();
                if (LauncherComponents.dialerComponent.getPackageName().contains(packageName) && mClassName.equals(componentName)) {
                    if (this.mActivityIconList != null && this.mActivityIconList.contains(mClassName)) {
                        packageName = componentName;
                    }
                }
            } else {
                packageName = componentName;
            }

            flagName = packageName.replace(".", "_");
            flagName = flagName.toLowerCase();
            StringBuilder result;
            // Keeps mStyleMode in step with isAlienMode while a simple style is active: 6 for the
            // alien form, 5 otherwise. This field is shared with every later call.
            if (this.mStyleMode == 5 || this.mStyleMode == 6) {
                if (this.isAlienMode()) {
                    this.mStyleMode = 6;
                } else {
                    this.mStyleMode = 5;
                }
            }

            // Weather icons insert a state name taken from a string array, indexed by widgetStyle,
            // after the package part. A widgetStyle of -1 skips this branch.
            if (widgetStyle != -1 && "com.vivo.weather".equals(packageName)) {
                String[] temps = this.mContext.getResources().getStringArray(R.array.dynamic_weather_icon);
                if (spanX == 1 && spanY == 1) {
                    result = new StringBuilder(flagName);
                    result.append("_");
                    result.append(temps[widgetStyle]);
                    result.append("_b_s");
                    result.append(this.mStyleMode);
                    result.append("_");
                    result.append(spanX);
                    result.append("x");
                    result.append(spanY);
                    result.append("_");
                    result.append(layerName);
                    flagName = result.toString();
                } else {
                    result = new StringBuilder(flagName);
                    result.append("_");
                    result.append(temps[widgetStyle]);
                    result.append("_b_s");
                    result.append(5);
                    result.append("_");
                    result.append(spanX);
                    result.append("x");
                    result.append(spanY);
                    result.append("_");
                    result.append(layerName);
                    flagName = result.toString();
                }
            } else if (this.mBehaviorIconList.contains(packageName)) {
                // For the calendar package in the dynamic list, the 1x1 "sc" layer always uses
                // style 5, while its other layers use the current style. All dynamic-list names
                // carry the status before the layer.
                if (spanX == 1 && spanY == 1 && "com.evmerel.calendar".equals(packageName)) {
                    if ("sc".equals(layerName)) {
                        result = new StringBuilder(flagName);
                        result.append("_b_s");
                        result.append(5);
                        result.append("_");
                        result.append(spanX);
                        result.append("x");
                        result.append(spanY);
                        result.append("_");
                        result.append(type);
                        result.append("_");
                        result.append(layerName);
                        flagName = result.toString();
                    } else {
                        result = new StringBuilder(flagName);
                        result.append("_b_s");
                        result.append(this.mStyleMode);
                        result.append("_");
                        result.append(spanX);
                        result.append("x");
                        result.append(spanY);
                        result.append("_");
                        result.append(type);
                        result.append("_");
                        result.append(layerName);
                        flagName = result.toString();
                    }
                } else if (spanX == 1 && spanY == 1) {
                    result = new StringBuilder(flagName);
                    result.append("_b_s");
                    result.append(this.mStyleMode);
                    result.append("_");
                    result.append(spanX);
                    result.append("x");
                    result.append(spanY);
                    result.append("_");
                    result.append(type);
                    result.append("_");
                    result.append(layerName);
                    flagName = result.toString();
                } else {
                    result = new StringBuilder(flagName);
                    result.append("_b_s");
                    result.append(5);
                    result.append("_");
                    result.append(spanX);
                    result.append("x");
                    result.append(spanY);
                    result.append("_");
                    result.append(type);
                    result.append("_");
                    result.append(layerName);
                    flagName = result.toString();
                }
            } else if (spanX == 1 && spanY == 1) {
                result = new StringBuilder(flagName);
                result.append("_b_s");
                result.append(this.mStyleMode);
                result.append("_");
                result.append(spanX);
                result.append("x");
                result.append(spanY);
                result.append("_");
                result.append(layerName);
                flagName = result.toString();
            } else {
                result = new StringBuilder(flagName);
                result.append("_b_s");
                result.append(5);
                result.append("_");
                result.append(spanX);
                result.append("x");
                result.append(spanY);
                result.append("_");
                result.append(layerName);
                flagName = result.toString();
            }

            temp = flagName;
            Resources resTheme = this.getResTheme();
            if (resTheme != null) {
                int resId = resTheme.getIdentifier(flagName, "drawable", "com.vivo.simpleiconthemeres");
                if (resId > 0) {
                    try {
                        drawable = resTheme.getDrawable(resId);
                    } catch (Resources.NotFoundException e) {
                        Log.e("IconRedrawManager_aar", "getDrawableFromResApk e = " + e);
                    }
                }
            }

            Log.d("IconRedrawManager_aar", "getDrawableFromResApk packageName = " + packageName + ", layerName = " + layerName + ", spanX = " + spanX + " spanY = " + spanY + " drawable = " + drawable + " temp " + temp);
        }

        return drawable;
    }

    /**
     * Sets defaults before calling init() at the end, which needs them all. An empty or null path
     * falls back to the system theme directory, and a style below 1 becomes 3. The screen width
     * comes from the display's real metrics and is read only when a context is given.
     */
    public IconRedrawManager(Context context, String path, int variableIconRadius, int styleMode, boolean isBigIcon) {
        this.mDefaultIconRadius = 10;
        this.mVariableIconMinRadius = -1;
        this.mVariableIconMaxRadius = -1;
        this.mSecondVariableIconRadius = 30;
        this.mMonsterBorderWidth = 5.0F;
        this.mIconTemplates = new IconTemplate[3];
        this.mWidthAndHeight = new int[2];
        this.mProductName = SystemProperties.get("ro.product.model.bbk", "unknown");
        this.mStyleMode = -1;
        this.mBackColor = -15000805;
        this.mForeColor = -10027264;
        this.mMainColor = -1;
        this.mDefaultResTheme = null;
        this.mDownloadApkResTheme = null;
        this.mDownloadApkModifiedTime = -1L;
        this.mLayer = 0;
        this.mBackgroundDrawable = null;
        this.mBehaviorIconList = Arrays.asList("com.android.BBKClock", "com.android.dialer", "com.android.dialer.TwelveKeyDialer", "com.vivo.weather", "com.android.filemanager", "com.android.mms", "com.evmerel.calendar", "com.android.notes", "com.vivo.gallery", "com.vivo.vivoconsole");
        this.mActivityIconList = new ArrayList<>(Arrays.asList("com.android.camera.packet.CameraPacketActivity", "com.evmerel.launcher2.DeformerActivity", "com.vivo.interaction.minscreen.activity.InteractionActivity", "com.android.dialer.TwelveKeyDialer"));
        this.mThemePtah = null;
        this.mOriginThemePath = null;
        this.mIsBigIcon = false;
        this.mLauncherPath = "launcher/";
        this.NIGHT_MODE_NEVER = 0;
        this.mWillBeCircle = false;
        this.mRealIconRadius = 0.0F;
        String filePath = "/system/etc/theme/";
        if (path != null && !path.isEmpty()) {
            filePath = path;
        }

        int style = 3;
        if (styleMode >= 1) {
            style = styleMode;
        }

        this.mContext = context;
        this.mOriginThemePath = filePath;
        this.mStyleMode = style;
        this.mVariableIconRadius = variableIconRadius;
        this.mIsBigIcon = isBigIcon;
        mTelModel = getProperties("ro.product.model.bbk", "unknown");
        if (this.mContext != null) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            this.mScreenWidth = dm.widthPixels;
        }

        this.init();
    }

    /**
     * Uses the intrinsic size. A size of 0 or less becomes the icon size, as does an area over
     * nine times the icon area. Example: 600x600 against a 180x180 icon gives 360000 > 291600, so
     * 180x180 is used.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            VLog.w("IconRedrawManager_aar", "drawableToBitmap error : get drawable width and height error!");
            w = this.mIconSize;
            h = this.mIconSize;
        }

        if (this.mIconWidth > 0 && this.mIconHeight > 0 && w * h > this.mIconWidth * this.mIconHeight * 9) {
            VLog.w("IconRedrawManager_aar", "drawableToBitmap error : get drawable width:" + w + ", height:" + h + ", mIconWidth:" + this.mIconWidth + ", mIconHeight:" + this.mIconHeight);
            w = this.mIconWidth;
            h = this.mIconHeight;
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        NightModeHelper.applyNightMode(canvas, NIGHT_MODE_NEVER);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Draws at exactly w by h. For wide-gamut output the bitmap is created in sRGB and then
     * labelled Display P3 with setColorSpace, which changes how the existing pixel values are read
     * without converting them.
     */
    public Bitmap drawableToBitmap(Drawable drawable, int w, int h, boolean isWideColorGamutSupport) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = null;
        if (isWideColorGamutSupport) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888, true, ColorSpace.get(ColorSpace.Named.SRGB));
        } else {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        NightModeHelper.applyNightMode(canvas, NIGHT_MODE_NEVER);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        if (isWideColorGamutSupport) {
            bitmap.setColorSpace(ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
        }

        return bitmap;
    }

    /**
     * isSelector forces the icon size. An area over 1.5 times the icon area becomes the icon's
     * dimensions, and each side is then raised to at least the icon's. Example: 100x100 becomes
     * 180x180, and 150x300 (45000 < 48600) becomes 180x300.
     */
    public Bitmap drawableToBitmap(Drawable drawable, boolean isSelector) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0 || isSelector) {
            VLog.w("IconRedrawManager_aar", "drawableToBitmap error : get drawable width and height error! or themePackageIcon");
            w = this.mIconSize;
            h = this.mIconSize;
        }

        if (this.mIconWidth > 0 && this.mIconHeight > 0) {
            if ((double)(w * h) > (double)(this.mIconWidth * this.mIconHeight) * 1.5D) {
                h = this.mIconHeight;
                w = this.mIconWidth;
            }

            if (w < this.mIconWidth) {
                w = this.mIconWidth;
            }

            if (h < this.mIconHeight) {
                h = this.mIconHeight;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        NightModeHelper.applyNightMode(canvas, NIGHT_MODE_NEVER);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns the list itself, not a copy. Built with Arrays.asList, it rejects adds and removes.
     */
    public List getDynamicIconList() {
        return this.mBehaviorIconList;
    }

    /**
     * Forwards useContent into createSimpleStyleIcon's isNoThemeApp parameter and widgetShape into
     * its useContent parameter.
     */
    public Bitmap createIconBitmap(Context context, String packageName, String componentName, boolean useContent, int widgetSpanX, int widgetSpanY, boolean widgetShape, int widgetStyle, int styleMode, boolean singleName, boolean isWideColorGamutSupport) {
        return this.createSimpleStyleIcon(context, packageName, componentName, useContent, widgetSpanX, widgetSpanY, widgetShape, widgetStyle, styleMode, singleName, isWideColorGamutSupport);
    }

    /**
     * The clock id becomes the timeType that selects the clock part's resource name and tint.
     */
    public Bitmap createClockIconBitmap(Context context, String packageName, String componentName, boolean useContent, int spanX, int spanY, String clockId, int styleMode, boolean singleName, boolean isWideColorGamutSupport) {
        return this.createSimpleStyleClock(context, packageName, componentName, useContent, spanX, spanY, clockId, styleMode, singleName, isWideColorGamutSupport);
    }

    static {
        // A separate static list of three packages, filled once when the class loads; it is not
        // linked to mBehaviorIconList.
        DYNAMIC_ICON = new ArrayList<>();
        DYNAMIC_ICON.add("com.android.BBKClock");
        DYNAMIC_ICON.add("com.vivo.weather");
        DYNAMIC_ICON.add("com.evmerel.calendar");
    }

    /**
     * One shape's render assets: the mask and background at icon size, an optional border, and the
     * radius that decides whether its paths use absolute or origin-centered coordinates. The rects
     * and radii come from computeBitmapRadius, and the paths from createIconPath.
     */
    public static class IconTemplate {
        public Bitmap mask;
        public Bitmap background;
        public Bitmap border;
        public int radius;
        public int maskRadius;
        public int backgroundRadius;
        public Rect maskRect = new Rect();
        public Rect backgroundRect = new Rect();
        public Path outlinePath = new Path();
        public Path monsterPath = new Path();
    }

    /**
     * Filled in two stages: computeOutlineRect sets the extreme points and sampleColor, then
     * comfirmRadius adds the corner points it needs. One instance can be reused across bitmaps, so
     * later calls overwrite earlier values.
     */
    public static class OutlineCorners {
        public int topPointX;
        public int topPointY;
        public int leftPointX;
        public int leftPointY;
        public int rightPointX;
        public int rightPointY;
        public int bottomPointX;
        public int bottomPointY;
        public int diagonalTopX;
        public int diagonalTopY;
        public int diagonalLeftX;
        public int diagonalLeftY;
        public int diagonalBottomX;
        public int diagonalBottomY;
        public int diagonalRightX;
        public int diagonalRightY;
        public int sampleColor;
    }
}
