package calendar.icon;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.example.iconredrawmanager.IconRedrawManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.theme.ThemeUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherSpecialConstants;
import log2.Logger;

/**
 * The base of the live icons (calendar and clock) whose picture the launcher draws itself from
 * the theme's dynamic_icon folder. It knows which components have a live icon, hands out the one
 * renderer of each, finds the theme files of a morph (explore) state and icon style, and turns the
 * renderer's createIcon into the bitmaps and drawables the icon views ask for.
 * DynamicIconUpdateManager redraws them on time, date and weather changes.
 *
 * Morph states: 3 is the 1x1 icon, 4 the wide 2x1, 5 the tall 1x2 and 6 the 2x2 square;
 * Integer.MIN_VALUE means no morph state (the plain icon).
 */
public abstract class DynamicIconBase {
    private static final String TAG = "Launcher.DynamicIconBase";

    public static final ComponentName CLOCK_COMPONENT = LauncherSpecialConstants.CLOCK_TIMER;
    public static final ComponentName CALENDAR_COMPONENT = LauncherSpecialConstants.CALENDAR_ACTIVITY;
    public static final ComponentName WEATHER_COMPONENT = LauncherSpecialConstants.WEATHER_ACTIVITY;

    /* The names the callers give the same components. */
    public static final ComponentName clockComponent = CLOCK_COMPONENT;
    /**
     * Every alias is one of the three components above. Changing one of those changes all the
     * names that point to it.
     */
    public static final ComponentName DEFAULT_COMPONENT = CLOCK_COMPONENT;
    public static final ComponentName TYPE_E_COMPONENT = CLOCK_COMPONENT;
    public static final ComponentName COMPONENT_NAME = CLOCK_COMPONENT;
    public static final ComponentName sContext = CLOCK_COMPONENT;
    public static final ComponentName appContext = CLOCK_COMPONENT;
    public static final ComponentName calendarComponent = CALENDAR_COMPONENT;
    public static final ComponentName SYSTEM_COMPONENT = CALENDAR_COMPONENT;
    /**
     * These two names are the weather component. getInstance gives null for it, since only clock
     * and calendar have renderers.
     */
    public static final ComponentName TYPE_D_COMPONENT = WEATHER_COMPONENT;
    public static final ComponentName DYNAMIC_ICON_COMPONENT = WEATHER_COMPONENT;
    /**
     * The clock's package, not the calendar's or weather's.
     */
    public static final String PACKAGE_NAME = CLOCK_COMPONENT.getPackageName();

    /** Theme sizes are given for a 3.0-density (xxhdpi) screen; this scales them to the device. */
    public static float sScale = Resources.getSystem().getDisplayMetrics().density / 3.0f;
    /** The scale of the offsets read from a theme manifest. */
    public static float xmlScale = sScale;
    /** The text colour of the calendar on the redrawn styles (5 and 6). */
    public static int sStyleTextColor = Color.WHITE;

    /** Off when the theme asks for static icons only (set from the theme's dynamic-icon flag). */
    private static boolean sDynamicIconEnabled = true;
    /** The renderers handed out, by component, so that a reset can release them. */
    private static final Map<ComponentName, DynamicIconBase> sInstances = new HashMap<>();

    /** The component whose icon this renders. */
    public ComponentName componentName;
    /** Whether the icon being built is a morph (explore) icon. */
    public boolean isExploreMode = false;
    /** Redraws theme layers (dial, hands, backgrounds) at a given span for styles 5 and 6. */
    public IconRedrawManager clockIconFactory;

    public DynamicIconBase() {
        // The redraw engine takes the theme root and icon style current when this renderer is
        // built.
        clockIconFactory = new IconRedrawManager(LauncherApplication.getInstance(), ThemeUtils.getRootThemeDir(), 10,
                ThemeUtils.getCurrentThemeStyle(), true);
    }

    /**
     * Draws the icon. isExploreIcon with a morph state draws the morph layout of that state in the
     * given icon style; otherwise the plain icon from the parsed theme manifest. Null when the
     * theme draws no live icon.
     */
    public abstract Bitmap createIcon(Context context, boolean isExploreIcon, int exploreModeState, int hostStyle);

    /** Reads the theme's manifest of this icon (flags, sizes, offsets). */
    public abstract void parseThemeXml(File xml, boolean isTheme, int exploreModeState, boolean isExploreTheme);

    /** Frees the cached layers. */
    public abstract void release();

    // ---------------------------------------------------------------- components

    public static boolean isDynamicComponent(ComponentName componentName) {
        // Weather is left out: its data drives live icons, but it has no renderer of its own.
        return CLOCK_COMPONENT.equals(componentName) || CALENDAR_COMPONENT.equals(componentName);
    }

    public static boolean isDynamicIcon(ComponentName componentName) {
        return isDynamicComponent(componentName);
    }

    public static boolean isDynamicIcon(String packageName) {
        return isDynamicPackage(packageName);
    }

    public static boolean isDynamicIconComponent(ComponentName componentName) {
        return isDynamicComponent(componentName);
    }

    /** Whether the package's data drives a live icon (clock, calendar, weather). */
    public static boolean isDynamicPackage(String packageName) {
        // Wider than isDynamicComponent because it also counts the weather package, whose data
        // changes the live icons.
        return CLOCK_COMPONENT.getPackageName().equals(packageName)
                || CALENDAR_COMPONENT.getPackageName().equals(packageName)
                || WEATHER_COMPONENT.getPackageName().equals(packageName);
    }

    public static boolean isClockPackage(ComponentName componentName) {
        // Null-safe, and it matches any component in the clock's package, not just the timer
        // activity.
        return componentName != null && CLOCK_COMPONENT.getPackageName().equals(componentName.getPackageName());
    }

    /** The renderer of the component's live icon, or null when it has none. */
    public static DynamicIconBase getInstance(ComponentName componentName, Context context) {
        // The context is not read. Components without a renderer return null and are not recorded.
        DynamicIconBase icon = null;
        if (CLOCK_COMPONENT.equals(componentName)) {
            icon = DynamicClockIcon.getInstance(componentName);
        } else if (CALENDAR_COMPONENT.equals(componentName)) {
            icon = DynamicCalendarIcon.getInstance();
        }
        if (icon != null) {
            // The map keeps the last renderer handed out per component, so reset can release each
            // one. The lock keeps hand-outs from interleaving with reset.
            synchronized (sInstances) {
                sInstances.put(componentName, icon);
            }
        }
        return icon;
    }

    public static DynamicIconBase createFor(ComponentName componentName, Context context) {
        return getInstance(componentName, context);
    }

    public static DynamicIconBase create(ComponentName componentName, Context context) {
        return getInstance(componentName, context);
    }

    public static DynamicIconBase createDynamicIcon(ComponentName componentName, Context context) {
        return getInstance(componentName, context);
    }

    public static DynamicIconBase getDynamicIcon(ComponentName componentName, Context context) {
        return getInstance(componentName, context);
    }

    public static DynamicIconBase forComponent(ComponentName componentName, Context context) {
        return getInstance(componentName, context);
    }

    public static void setDynamicIconEnabled(boolean enabled) {
        Logger.d(TAG, "setDynamicIconEnabled " + enabled);
        // Only the plain getIcon(Context) checks this flag. The morph and sized paths draw
        // regardless of it.
        sDynamicIconEnabled = enabled;
    }

    /** Releases the layers of every renderer handed out (the workspace is being rebuilt). */
    public static void reset() {
        synchronized (sInstances) {
            for (DynamicIconBase icon : sInstances.values()) {
                // Each renderer is released before the map is emptied. Renderers handed out after
                // this are recorded again by getInstance.
                icon.release();
            }
            sInstances.clear();
        }
    }

    // ---------------------------------------------------------------- theme files

    /** The dynamic_icon folder of the current theme; a package's files lie under <package>/. */
    public static String getBasePath() {
        // Ends in a slash; callers append the package name and "/" and a file name straight after
        // it.
        return ThemeUtils.getCurrentThemePath() + "icons/dynamic_icon/";
    }

    /** The dynamic_icon folder of the theme of an icon style, where the morph-state files lie. */
    public String getMorphPrefix(int exploreModeState, int hostStyle) {
        return ThemeUtils.themePathForIconStyle(hostStyle) + "icons/dynamic_icon/";
    }

    /** The system's own theme of the style: the fallback when the current theme lacks a file. */
    public String getExquisitePrefix(int exploreModeState, int hostStyle) {
        // The style number is joined right after the style path with no separator; for example,
        // style 2 gives "<style path>2/icons/dynamic_icon/".
        return "/system/etc/theme/" + ThemeUtils.getStyleNamePath() + hostStyle + "/icons/dynamic_icon/";
    }

    /** The span (cells across, cells down) of a morph state. */
    public int[] getClockOffsets(int exploreModeState, int hostStyle) {
        // State 3, Integer.MIN_VALUE and any unknown state all fall to 1x1.
        switch (exploreModeState) {
            case 4:
                return new int[]{2, 1};
            case 5:
                return new int[]{1, 2};
            case 6:
                return new int[]{2, 2};
            default:
                return new int[]{1, 1};
        }
    }

    /**
     * The file suffix of a layer: the span of a morph state other than 1x1, then "_update" for
     * the background of the variant state (alarm set, agenda present), then ".png".
     */
    public String getSuffix(int exploreModeState, boolean variant, boolean isBackground, int hostStyle) {
        StringBuilder suffix = new StringBuilder();
        // Examples: state 4 for a variant background gives "_2x1_update.png"; state 3 or no state
        // for a plain layer gives ".png".
        if (exploreModeState != Integer.MIN_VALUE && exploreModeState != 3) {
            int[] span = getClockOffsets(exploreModeState, hostStyle);
            suffix.append('_').append(span[0]).append('x').append(span[1]);
        }
        if (variant && isBackground) {
            suffix.append("_update");
        }
        return suffix.append(".png").toString();
    }

    /**
     * A background for a morph state the theme has no file for: the redraw engine draws the
     * package's background at the state's span.
     */
    public Bitmap createFallbackIcon(String dynamicIconPath, String backgroundFileName, int hostStyle, int exploreModeState) {
        // The path and file name are only logged; the engine draws from the package and class name
        // at the state's span.
        int[] span = getClockOffsets(exploreModeState, hostStyle);
        Logger.d(TAG, "createFallbackIcon " + dynamicIconPath + componentName.getPackageName() + "/" + backgroundFileName
                + " span " + span[0] + "x" + span[1]);
        return clockIconFactory.createIconBitmap(LauncherApplication.getInstance(), componentName.getPackageName(),
                componentName.getClassName(), false, span[0], span[1], true, 0xFFFFFFFF, hostStyle, false, false);
    }

    // ---------------------------------------------------------------- state the icons show

    /** Whether an alarm is set: the clock shows its alarm dial. */
    public boolean isAlarmSet() {
        AlarmManager alarmManager = (AlarmManager) LauncherApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // Only alarms registered as alarm clocks are counted; getNextAlarmClock returns null when
        // none is set.
        return alarmManager != null && alarmManager.getNextAlarmClock() != null;
    }

    /** Whether the app flags a status (the calendar: an agenda for today) through "<package>.icon.status". */
    public boolean isAgenda() {
        // A missing setting reads as 0, which means no status.
        return Settings.System.getInt(LauncherApplication.getInstance().getContentResolver(),
                componentName.getPackageName() + ".icon.status", 0) != 0;
    }

    // ---------------------------------------------------------------- bitmaps

    /** The plain icon from the current theme's manifest, or null when the theme draws none. */
    public Bitmap getIcon(Context context) {
        // The order matters: first the flag, then the manifest's existence, then parsing before
        // drawing, since the plain icon is drawn from the parsed manifest.
        if (!sDynamicIconEnabled) {
            return null;
        }
        File manifest = new File(getBasePath() + componentName.getPackageName() + "/manifest.xml");
        if (!manifest.exists()) {
            return null;
        }
        // Parsed as the plain icon: no morph state and not an explore theme.
        parseThemeXml(manifest, ThemeUtils.isOriginOsTheme(), Integer.MIN_VALUE, false);
        return getIcon(context, false, Integer.MIN_VALUE, ThemeUtils.getCurrentThemeStyle());
    }

    public Bitmap getIcon(Context context, boolean isExploreIcon, int exploreModeState, int hostStyle) {
        // Set before createIcon so the renderer sees it. It is true only when an explore icon is
        // asked for with a real morph state.
        isExploreMode = isExploreIcon && exploreModeState != Integer.MIN_VALUE;
        return createIcon(context, isExploreIcon, exploreModeState, hostStyle);
    }

    /** The icon of a morph state drawn square at iconSize pixels. */
    public Bitmap createScaledIcon(Context context, boolean isExploreIcon, int exploreModeState, int iconSize) {
        Bitmap icon = getIcon(context, isExploreIcon, exploreModeState, ThemeUtils.getCurrentThemeStyle());
        // Null, or a bitmap already at the size, is returned as is. Otherwise both sides are
        // scaled to iconSize, so a 2x1 or 1x2 icon does not keep its proportions.
        if (icon == null || (icon.getWidth() == iconSize && icon.getHeight() == iconSize)) {
            return icon;
        }
        return Bitmap.createScaledBitmap(icon, iconSize, iconSize, true);
    }

    public Bitmap getIconForSize(Context context, int iconSize) {
        // 3 is the 1x1 morph state.
        return createScaledIcon(context, true, 3, iconSize);
    }

    /** The 1x1 morph icon of a style, for the style previews. */
    public Bitmap createPreviewIcon(Context context, int hostStyle) {
        return getIcon(context, true, 3, hostStyle);
    }

    public Bitmap getIconBitmap(Context context) {
        return getIcon(context);
    }

    public Bitmap getDynamicBitmap(Context context) {
        return getIcon(context);
    }

    public Bitmap getBitmap(Context context) {
        return getIcon(context);
    }

    public Bitmap createBitmap(Context context) {
        return getIcon(context);
    }

    public Bitmap getBitmapForSize(Context context, int iconSize) {
        return getIconForSize(context, iconSize);
    }

    /** The morph icon for the kind (morph state) of the cell an icon stands in. */
    public Bitmap getBitmapForCell(int cellKind, Context context) {
        // The cell kind is used directly as the morph state, so it must be one of the values 3 to
        // 6.
        return getIcon(context, true, cellKind, ThemeUtils.getCurrentThemeStyle());
    }

    public Bitmap getIconBitmap(int exploreModeState, Context context, int hostStyle) {
        return getIcon(context, true, exploreModeState, hostStyle);
    }

    public Bitmap getIconBitmapForStyle(Context context, int hostStyle) {
        return getIcon(context, true, 3, hostStyle);
    }

    public Drawable getIconBitmapForItem(int exploreModeState, Context context, int hostStyle, ItemInfo2 info) {
        return getDynamicDrawableSized(exploreModeState, context, hostStyle, info);
    }

    /** The morph icon of a state in the current style, as a drawable; null when none is drawn. */
    public Drawable getDynamicDrawable(int exploreModeState, Context context, ItemInfo2 info) {
        return getDynamicDrawableSized(exploreModeState, context, ThemeUtils.getCurrentThemeStyle(), info);
    }

    public Drawable getDynamicDrawableSized(int exploreModeState, Context context, int hostStyle, ItemInfo2 info) {
        Bitmap icon = getIcon(context, true, exploreModeState, hostStyle);
        // Null when the renderer drew nothing. Each call wraps the bitmap in a new drawable.
        return icon != null ? new CopyableBitmapDrawable(context.getResources(), icon) : null;
    }
}
