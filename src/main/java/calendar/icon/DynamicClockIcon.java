/*
 * Builds an animated clock launcher icon by loading dial, hour, minute and center layer images
 * from theme files and painting the hands onto a copy of the dial at angles taken from the current
 * time. One shared instance holds the decoded layers and reusable drawing helpers (clockPaint,
 * drawFilter, clockRect). Per-state explore layers live in dialStructMap, and per-state hand
 * offsets live in the static morphAttrMap. createIcon and createExploreDynamicIcon load layers;
 * createClockBitmap, createExploreClock and the update methods paint hands. ThemeXmlHandler,
 * driven by parseThemeXml, turns the clock on and supplies offsets; the main entry points return
 * early until then.
 */
package calendar.icon;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.launcher3.util.Executors;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.IconStyleInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.deform.DeformIconStyleManager;
import app.grid.CellLayout2;
import app.launcher.layout.LayoutMetrics;
import app.launcher.settings.ScreenScaler;
import app.nightmode.NightModeHelper;
import app.theme.ThemeUtils;
import sysutil.SystemPropertiesUtils;
import icon.IconProcessUtil;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherUtilities;
import log2.Logger;

/**
 * Its state mixes three kinds of data: layer images decoded from theme files, hand offsets read
 * from the theme XML, and lazily created drawing helpers that every hand painter reuses.
 */
public final class DynamicClockIcon extends DynamicIconBase {

    private static final String TAG = "Launcher.DynamicClockIcon";
    // 时钟指针的绘制样式
    private static final int STYLE_BITMAP = 1;
    private static final int STYLE_DRAWABLE = 2;
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile DynamicClockIcon sInstance = null;
    /**
     * Base dial for the normal icon. createIcon decodes it, rescales it and may replace it with a
     * redrawn copy. createClockBitmap copies it before painting hands, so this bitmap itself stays
     * free of hands.
     */
    private Bitmap dialBitmap;
    /**
     * Layer decoded from clock_dial_center.png. In bitmap style it is drawn as the second hand; in
     * drawable style createIcon wraps it into secondDrawable and then clears this field.
     */
    Bitmap centerBitmap;
    Bitmap hourBitmap;
    Bitmap minuteBitmap;
    /**
     * Drawable-style hands built by createIcon from the decoded bitmaps; secondDrawable is
     * assigned only when a center layer exists and the theme allows seconds.
     */
    Drawable hourDrawable, minuteDrawable, secondDrawable;
    /**
     * Scratch rectangle overwritten for every hand drawn, so it carries nothing between draws;
     * createIcon or createExploreDynamicIcon allocates it, and the painters that use it expect one
     * of them to have run first.
     */
    private Rect clockRect;
    private Paint clockPaint;
    /**
     * Anti-alias plus bitmap-filter flags set on each canvas before hands are rotated, so rotated
     * images are smoothed rather than jagged.
     */
    private DrawFilter drawFilter;
    /**
     * When true, updateExploreClockLayout paints only the hour and minute hands and leaves out the
     * second hand.
     */
    private boolean gestureMode;
    // 探索模式下的各个图层的缓存
    HashMap<Integer, ClockDialStruct> dialStructMap = new HashMap<>();
    // 所有icon的探索模式都使用一组attr
    static HashMap<Integer, ClockExploreAttr> morphAttrMap = new HashMap<>();
    /**
     * Copied from the mixFolder argument on each updateExploreClock call; while true, explore
     * painting scales by LayoutMetrics.scaleFor(0) and updateExploreClockLayout reads its offsets
     * from dimension resources.
     */
    private boolean exploreMode;
    /**
     * Assigned only from the theme XML's enableClock value in ThemeXmlHandler.endDocument; until
     * then creation returns null and the update methods draw nothing.
     */
    private boolean dynamicEnabled = false;
    /**
     * Starts false on overseas builds and true otherwise, then is overwritten by the theme XML's
     * enableSecond value, which is true when that tag is absent.
     */
    private boolean secondEnabledByTheme = true;
    // 时分搭配xml参数
    private int hourLeftOffset = 0;
    private int hourTopOffset = 0;
    private int minuteLeftOffset = 0;
    private int minuteTopOffset = 0;
    // 秒钟搭配xml参数
    private int secondLeftOffset = 0;
    private int secondTopOffset = 0;
    private int defaultMorphState = 3;
    // 当前时钟的样式，默认为STYLE_DRAWABLE
    private int clockStyle = STYLE_DRAWABLE;
    // 是否支持时钟图标秒针功能
    private boolean supportDynamicSecond = false;
    /**
     * Gate for explore hand and second drawing; setNeedRefresh can clear it, and a delayed
     * runnable sets it back.
     */
    private boolean needRefresh = true;

    /**
     * Reads second-hand support from the environment, then registers explore states 3 to 6 with
     * their default offsets. dynamicEnabled stays false here, so the icon paints nothing until a
     * theme XML has been parsed.
     */
    public DynamicClockIcon(ComponentName cn) {
        componentName = cn;
        supportDynamicSecond = LauncherEnvironmentManager.getInstance()
                .getDynamicClockConfig().isDynamicSecondSupported();
        // 海外版本不启用秒针
        secondEnabledByTheme = !LauncherEnvironmentManager.getInstance().isOversea();
        initMorphStructs();
        Logger.d(TAG, "support dynamic second " + supportDynamicSecond
                + ";is dynamic clock Second enabled by theme " + secondEnabledByTheme);
    }

    /**
     * Creates the singleton under a class lock with a second null check inside. The ComponentName
     * matters only on the first call; later calls return that first instance whatever they pass.
     */
    public static DynamicClockIcon getInstance(ComponentName cn) {
        if (sInstance == null) {
            synchronized (DynamicClockIcon.class) {
                if (sInstance == null) {
                    sInstance = new DynamicClockIcon(cn);
                }
            }
        }
        return sInstance;
    }

    /**
     * Run by refreshRunnable 800 ms after setNeedRefresh(false) to switch refreshing back on.
     */
    private void resetRefresh() {
        Logger.d(TAG, "mResetRefresh true");
        needRefresh = true;
    }

    /**
     * Create 时钟 bitmap.
     *
     * @param useOriginalDrawable if true, the bitmap size is same as the mDialBitmap size, or using
     *                            parameter targetBound
     * @param targetBound         the target bound is the clock icon bound
     * @return the clock icon bitmap
     */
    public Bitmap createClockBitmap(boolean useOriginalDrawable, Rect targetBound) {
        // Relies on drawFilter, clockRect and the hand sources that createIcon prepares. It copies
        // or scales the dial, gets a mutable target, computes hand angles from the current time,
        // and lets the style-specific painter draw around the bitmap center.
        Canvas drawCanvas = new Canvas();

        NightModeHelper.disableNightMode(drawCanvas);
        drawCanvas.setDrawFilter(drawFilter);

        // This check comes after the canvas setup; a disabled clock yields null, so callers keep
        // their static icon.
        if (!dynamicEnabled) {
            return null;
        }

        Bitmap dialBitmap = this.dialBitmap;
        if (dialBitmap == null) {
            dialBitmap = null;
        }

        // A recycled dial cannot be read, so both a null and a recycled dial fall through to the
        // null result.
        if (null != dialBitmap && !dialBitmap.isRecycled()) {
            Bitmap newDialBitmap = null;
            // With useOriginalDrawable the copy keeps the dial's own size. Otherwise targetBound
            // must be non-null and supplies the size, for example a 192x192 dial scaled to a
            // 144x144 bound.
            if (useOriginalDrawable) {
                newDialBitmap = Bitmap.createBitmap(dialBitmap);
            } else {
                newDialBitmap = Bitmap.createScaledBitmap(dialBitmap, targetBound.width(),
                        targetBound.height(), true);
            }

            Bitmap retainedResult = null;
            // A Canvas can draw only into a mutable bitmap, so an immutable result is copied to
            // ARGB_8888, and that copy becomes both the drawing target and the returned bitmap.
            if (newDialBitmap.isMutable()) {
                drawCanvas.setBitmap(newDialBitmap);
                retainedResult = null;
            } else {
                retainedResult = newDialBitmap.copy(Bitmap.Config.ARGB_8888, true);
                drawCanvas.setBitmap(retainedResult);
            }

            if (clockPaint != null) {
                clockPaint.setAlpha(255);
            }

            // Integer division happens before the float conversion, so an odd width such as 101
            // puts the center at 50, not 50.5.
            float centerx = newDialBitmap.getWidth() / 2;
            float centery = newDialBitmap.getHeight() / 2;

            final Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR);
            final int minute = now.get(Calendar.MINUTE);

            // Calendar.HOUR runs from 0 to 11. At 3:30 the hour hand turns 180 + 90 + 15 = 285
            // degrees and the minute hand 180 + 180 = 360. The 180 base adds a half turn to each
            // hand image before the time angle is applied.
            final float hourRotation = 180.0f + 30.0f * hour + 30.0f * minute / 60;
            final float minuteRotation = 180.0f + 6.0f * minute;
            float scale = LayoutMetrics.scaleFor(ThemeUtils.getIconRadiusSetting());

            // Layout type 4 cuts the radius-based hand scale to 70 percent, so 1.0 becomes 0.7.
            if (LayoutMetrics.currentLayoutType() == 4) {
                scale *= 0.7f;
            }
            boolean updateResult = false;
            // Either painter returns false when its hand sources are missing, and this method then
            // returns null.
            if (clockStyle == STYLE_BITMAP) {
                updateResult = updateClockWithBitmap(drawCanvas, centerx, centery, scale, scale,
                        hourRotation, minuteRotation);
            } else {
                updateResult = updateClockWithDrawable(drawCanvas, centerx, centery, scale,
                        scale, hourRotation, minuteRotation);
            }
            // The copy is returned when the dial was immutable, because the hands were painted
            // onto that copy.
            if (updateResult) {
                if (retainedResult != null) {
                    return retainedResult;
                }
                return newDialBitmap;
            }
        }
        return null;
    }

    /**
     * Explore counterpart of createClockBitmap. It paints the hour and minute drawables cached in
     * exploreClockStruct onto a copy of that struct's dial, placed with the per-state offsets in
     * clockExploreXmlAttr. It returns null when the clock is disabled, the dial is missing or
     * recycled, or the clock uses bitmap style.
     */
    public Bitmap createExploreClock(boolean pendingRecycle, ClockDialStruct exploreClockStruct,
            ClockExploreAttr clockExploreXmlAttr, Rect targetBound) {
        if (!dynamicEnabled) {
            Logger.d(TAG, "createExploreClockWithHourAndMinute"
                    + " mIsDynamicClockEnabled false, so return null");
            return null;
        }

        Canvas drawCanvas = new Canvas();

        NightModeHelper.disableNightMode(drawCanvas);
        drawCanvas.setDrawFilter(drawFilter);

        Bitmap exploreDialBitmap = ClockDialStruct.getDialBitmap(exploreClockStruct);
        Logger.d(TAG, "createExploreClockWithHourAndMinute dialBitmap " + exploreDialBitmap);
        if (null == exploreDialBitmap || exploreDialBitmap.isRecycled()) {
            Logger.d(TAG, "createExploreClockWithHourAndMinute dialBitmap is null,"
                    + " so return null");
            return null;
        }

        // Painting a copy keeps the cached dial free of hands, so the cached dial can be reused
        // when the minute changes.
        Bitmap dialBitmap = Bitmap.createBitmap(exploreDialBitmap);

        Bitmap retainedResult = null;
        if (dialBitmap.isMutable()) {
            drawCanvas.setBitmap(dialBitmap);
            retainedResult = null;
        } else {
            retainedResult = dialBitmap.copy(Bitmap.Config.ARGB_8888, true);
            drawCanvas.setBitmap(retainedResult);
        }

        if (clockPaint != null) {
            clockPaint.setAlpha(255);
        }

        float centerx = dialBitmap.getWidth() / 2;
        float centery = dialBitmap.getHeight() / 2;

        final Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR);
        final int minute = now.get(Calendar.MINUTE);

        final float hourRotation = 180.0f + 30.0f * hour + 30.0f * minute / 60;
        // Unlike the normal icon, the minute hand has no 180-degree base here. At 12:15 the minute
        // hand turns 90 degrees, while the hour hand turns 180 + 7.5 = 187.5.
        final float minuteRotation = 0.0f + 6.0f * minute;
        float scale = LayoutMetrics.scaleFor(ThemeUtils.getIconRadiusSetting());

        if (LayoutMetrics.currentLayoutType() == 4) {
            scale *= 0.7f;
        }
        boolean updateResult = false;
        if (clockStyle == STYLE_BITMAP) {
            // 位图样式不支持探索态的时分绘制
            updateResult = false;
        } else {
            updateResult = updateExploreClockWithDrawable(
                    ClockDialStruct.getHourDrawable(exploreClockStruct),
                    ClockDialStruct.getMinuteDrawable(exploreClockStruct), clockExploreXmlAttr,
                    drawCanvas, centerx, centery, scale, scale, hourRotation, minuteRotation);
        }
        Logger.d(TAG, "result " + updateResult);
        if (updateResult) {
            if (retainedResult != null) {
                return retainedResult;
            }
            return dialBitmap;
        }
        return null;
    }

    /**
     * Create dynamic icon.
     *
     * @param context the context
     * @return the Bitmap of dynamic icon
     */
    @Override
    public Bitmap createIcon(Context context, boolean isExploreIcon, int exploreModeState,
            int hostStyle) {
        // Explore requests with a valid state go to createExploreDynamicIcon. Otherwise the normal
        // icon is built: resolve density-specific paths, decode the four layers with a
        // package-root fallback, and shrink the hands on small screens. It then either paints an
        // overseas bitmap directly, or wraps the layers into drawables, rescales them to icon size
        // and calls createClockBitmap. It returns null when disabled or when hour, minute or dial
        // cannot be loaded.
        Logger.d(TAG,
                "createDynamicIcon " + isExploreIcon + ";morphState " + exploreModeState);
        // Integer.MIN_VALUE marks the absence of an explore state, so such requests take the
        // normal path below even when isExploreIcon is true.
        if (isExploreIcon && exploreModeState != Integer.MIN_VALUE) {
            // 原生浏览态动态图标单独走一个逻辑
            return createExploreDynamicIcon(context, exploreModeState, hostStyle);
        }
        Logger.d(TAG, "createDynamicIcon isDynamicClockEnabled " + dynamicEnabled);
        if (!dynamicEnabled) {
            return null;
        }

        Bitmap dialBitmap_memory = null;
        Logger.d(TAG, "createDynamicIcon...");
        // Every layer path below is this base path, then the package name, then either a density
        // folder or nothing.
        String dynamicIconPath = getBasePath();

        // 基准宽度，默认用当前icon的宽度
        float base_width = context.getResources().getDimensionPixelSize(2131165502);
        // When the persist.sys.theme property names this theme and its resource decodes, that
        // image's width replaces the dimension-based base width used for rescaling later.
        if ("THEME_NBA".equals((String) SystemPropertiesUtils.get("persist.sys.theme", "unknown"))) {
            Bitmap tempIcon = BitmapUtils.decodeResourceTraced(context.getResources(),
                    2131231794, "THEME_NBA");
            if (null != tempIcon) {
                base_width = tempIcon.getWidth();
            }
        }
        // Only exact densities of 1.5, 2, 3 and 4 map to the hdpi to xxxhdpi folders; any other
        // density leaves defulatDirPath null.
        float density = context.getResources().getDisplayMetrics().density;
        // 根据图标的密度不同来设定应该取对应的目录下寻找原生动态图标。
        String defulatDirPath = null;
        if (1.5F == density) {
            defulatDirPath = "res/drawable-sw360dp-hdpi/";
        } else if (2.0F == density) {
            defulatDirPath = "res/drawable-sw360dp-xhdpi/";
        } else if (3.0F == density) {
            defulatDirPath = "res/drawable-sw360dp-xxhdpi/";
        } else if (4.0F == density) {
            defulatDirPath = "res/drawable-sw360dp-xxxhdpi/";
        }

        // Chooses between clock_dial.png and its update variant using the badge status map.
        String dialFileName = getDialFileName();

        String dialPath = dynamicIconPath + componentName.getPackageName() + "/" + defulatDirPath
                + dialFileName;
        String minutePath = dynamicIconPath + componentName.getPackageName() + "/" + defulatDirPath
                + "clock_minute.png";
        String hourPath = dynamicIconPath + componentName.getPackageName() + "/" + defulatDirPath
                + "clock_hour.png";
        String secondPath = dynamicIconPath + componentName.getPackageName() + "/" + defulatDirPath
                + "clock_dial_center.png";

        // The first attempt uses the density folder. A null result sends the lookup to the package
        // root, and that result is passed through ScreenScaler.scaleBitmap.
        this.dialBitmap = BitmapUtils.decodeFileScaled(dialPath,
                "createDynamicIcon_1");
        boolean mIsRedrawDialBitmap = false;
        if (null == this.dialBitmap) {
            // 已经走到这表明分辨率对应的的目录下未找到时钟盘
            Logger.d(TAG, "mDialBitmap is null. dialPath: " + dialPath);
            // 尝试在包目录下直接查找
            String tempDialPath = dynamicIconPath + componentName.getPackageName() + "/"
                    + dialFileName;
            this.dialBitmap = BitmapUtils.decodeFileScaled(tempDialPath,
                    "createDynamicIcon_2");
            this.dialBitmap = ScreenScaler.getInstance().scaleBitmap(this.dialBitmap);
            Logger.d(TAG,
                    "mDialBitmap is null " + (this.dialBitmap == null) + ";dialPath: "
                            + tempDialPath);
        }

        // 先找分辨率对应目录里面有的
        this.hourBitmap = BitmapUtils.decodeFileScaled(hourPath,
                "createDynamicIcon_3");
        // The hour and minute hands follow the same two-step lookup as the dial, and each is
        // scaled by ScreenScaler when taken from the package root.
        if (null == this.hourBitmap) {
            // 尝试在包目录下直接查找
            String tempHourPath = dynamicIconPath + componentName.getPackageName() + "/"
                    + "clock_hour.png";
            this.hourBitmap = BitmapUtils.decodeFileScaled(tempHourPath,
                    "createDynamicIcon_4");
            this.hourBitmap = ScreenScaler.getInstance().scaleBitmap(this.hourBitmap);
            Logger.d(TAG,
                    "mHourBitmap is null " + (this.hourBitmap == null) + ";hourPath: "
                            + tempHourPath);
        }

        this.minuteBitmap = BitmapUtils.decodeFileScaled(minutePath,
                "createDynamicIcon_5");
        if (null == this.minuteBitmap) {
            // 尝试在包目录下直接查找
            String tempMinutePath = dynamicIconPath + componentName.getPackageName() + "/"
                    + "clock_minute.png";
            this.minuteBitmap = BitmapUtils.decodeFileScaled(tempMinutePath,
                    "createDynamicIcon_6");
            this.minuteBitmap = ScreenScaler.getInstance().scaleBitmap(this.minuteBitmap);
            Logger.d(TAG,
                    "mMinuteBitmap is null " + (this.minuteBitmap == null) + ";minutePath: "
                            + tempMinutePath);
        }

        this.centerBitmap = BitmapUtils.decodeFileScaled(secondPath,
                "createDynamicIcon_7");
        // The center layer uses the same fallback but skips ScreenScaler, and a missing center
        // layer is allowed.
        if (null == this.centerBitmap) {
            String tempSecondPath = dynamicIconPath + componentName.getPackageName() + "/"
                    + "clock_dial_center.png";
            this.centerBitmap = BitmapUtils.decodeFileScaled(tempSecondPath,
                    "createDynamicIcon_8");
            Logger.d(TAG,
                    "mSecondBitmap is null " + (this.centerBitmap == null) + ";secondPath "
                            + tempSecondPath);
        }
        // 时针、分针或表盘有一个为空，不支持动态图标，直接返回
        if (this.hourBitmap == null || this.hourBitmap.isRecycled()
                || this.minuteBitmap == null || this.minuteBitmap.isRecycled() || (null == dialBitmap
                || dialBitmap.isRecycled())) {
            // Hour, minute and dial are all required; without any one of them no dynamic icon is
            // built, and the caller shows the static icon.
            Logger.d(TAG,
                    "createDynamicIcon can not create dynamic icon, so display default icon +mHourBitmap "
                            + this.hourBitmap + " mMinuteBitmap " + this.minuteBitmap
                            + " mDialBitmap " + this.dialBitmap);
            return null;
        }

        // A fixed scale below 1 shrinks the hour hand, the minute hand and a non-empty center
        // layer uniformly; for example, 0.9 turns a 20x120 hand into 18x108. Scales of 1 or more
        // leave the layers as decoded.
        float scale = ScreenScaler.getInstance().getFixedScale(false);
        if ((scale - 1) < 0) {
            this.hourBitmap = scaleBitmap(this.hourBitmap, scale);
            this.minuteBitmap = scaleBitmap(this.minuteBitmap, scale);
            if (null != this.centerBitmap && !this.centerBitmap.isRecycled()
                    && this.centerBitmap.getWidth() > 0 && this.centerBitmap.getHeight() > 0) {

                this.centerBitmap = scaleBitmap(this.centerBitmap, scale);
            }

        }

        // Overseas builds skip the drawable pipeline. The hands are painted straight onto a fresh
        // ARGB_8888 bitmap the size of the dial, with no second hand and no later rescaling.
        if (LauncherEnvironmentManager.getInstance().isOversea()) {
            Logger.d(TAG, "createDynamicIcon  oversea");
            Canvas canvas = new Canvas();
            NightModeHelper.disableNightMode(canvas);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            final Calendar now = Calendar.getInstance();
            final int hour = now.get(Calendar.HOUR);
            final int minute = now.get(Calendar.MINUTE);
            final int second = now.get(Calendar.SECOND);
            int msecond = now.get(Calendar.MILLISECOND) / 50;

            final float hourRotation = 180.0f + 30.0f * hour + 30.0f * minute / 60;
            final float minuteRotation = 180.0f + 6.0f * minute;
            try {
                // A new blank bitmap the size of the dial receives the dial and both hands, so the
                // decoded dial itself is left untouched.
                dialBitmap_memory = Bitmap.createBitmap(dialBitmap.getWidth(),
                        dialBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(dialBitmap_memory);
                canvas.drawBitmap(dialBitmap_memory, 0, 0, paint);
                Rect rect = new Rect();
                // 计算表盘的轮廓矩形
                IconProcessUtil.computeOutlineRect(dialBitmap, rect);
                // 表盘的中心点坐标
                int[] center = new int[2];
                // Hands are placed relative to the dial center, computed as integer halves of the
                // dial size.
                center[0] = dialBitmap.getWidth() / 2;
                center[1] = dialBitmap.getHeight() / 2;
                // 重绘底盘
                canvas.drawBitmap(dialBitmap, 0, 0, paint);
                // Each hand rotates inside its own save/restore about a point that is shifted
                // right by its left offset plus half its width, on the center row. It is then
                // drawn with its top-left at the center plus the XML offsets; the minute hand goes
                // first, so the hour hand lands on top.
                canvas.save();
                // 绘制分针.以分针中点为圆心旋转
                canvas.rotate(minuteRotation,
                        center[0] + minuteLeftOffset + minuteBitmap.getWidth() * 1.0f / 2, center[1]);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(minuteBitmap, center[0] + minuteLeftOffset,
                        center[1] + minuteTopOffset, paint);
                canvas.restore();
                // 绘制时针.以时针中点为圆心旋转
                canvas.save();
                canvas.rotate(hourRotation,
                        center[0] + hourLeftOffset + hourBitmap.getWidth() * 1.0f / 2, center[1]);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(hourBitmap, center[0] + hourLeftOffset,
                        center[1] + hourTopOffset, paint);
                canvas.restore();
                return dialBitmap_memory;
            } catch (Exception e) {
                Logger.e(TAG, "error", e);
                return null;
            }
        }

        // The shared helpers are created once here and reused by later painting, including the
        // updates that run outside createIcon.
        if (null == drawFilter) {
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        if (null == clockRect) {
            clockRect = new Rect();
        }
        if (null == clockPaint) {
            clockPaint = new Paint();
            clockPaint.setAntiAlias(true);
        }
        Resources res = LauncherApplication.getInstance().getResources();

        // In drawable style the hand bitmaps are wrapped and the bitmap fields cleared, so only
        // the drawables carry the hands afterwards. In bitmap style the drawables are cleared
        // instead.
        if (clockStyle == STYLE_DRAWABLE) {
            this.hourDrawable = new CopyableBitmapDrawable(res, this.hourBitmap);
            this.minuteDrawable = new CopyableBitmapDrawable(res, this.minuteBitmap);
            if (null != centerBitmap && secondEnabledByTheme) {
                this.secondDrawable = new CopyableBitmapDrawable(res, this.centerBitmap);
            }
            this.hourBitmap = null;
            this.minuteBitmap = null;
            this.centerBitmap = null;
        } else {
            this.hourDrawable = null;
            this.minuteDrawable = null;
            this.secondDrawable = null;
        }
        LauncherEnvironmentManager launcherEnvironmentManager = LauncherEnvironmentManager
                .getInstance();
        Bitmap redrawDialBitmap = null;
        // The first ThemeUtils check fits the dial to icon size. Otherwise, when the clock config
        // supports dynamic icons, the dial gets the default redraw and is marked as redrawn.
        if (ThemeUtils.hasMonsterDynamicIcons() && this.dialBitmap != null) {
            redrawDialBitmap = IconProcessUtil.toIconSizeBitmap(context,
                    new CopyableBitmapDrawable(res, this.dialBitmap));
        } else if (launcherEnvironmentManager.getDynamicClockConfig().isDynamicIconSupported()
                && this.dialBitmap != null) {
            redrawDialBitmap = IconProcessUtil.redrawDefaultIcon(context,
                    new CopyableBitmapDrawable(res, this.dialBitmap));
            mIsRedrawDialBitmap = true;
        }
        // 原生矩形风格且尚未重绘时，重绘一次底盘
        boolean originOSThemeRectStyle = ThemeUtils.isOriginOsStyleOne();
        Logger.d(TAG, "hasDrawIcon " + mIsRedrawDialBitmap + ";isOriginOSThemeRectangleStyle "
                + originOSThemeRectStyle);

        // Rectangle-style themes get one default redraw when neither branch above produced one;
        // explore icons skip it.
        if (!mIsRedrawDialBitmap && this.dialBitmap != null && originOSThemeRectStyle) {
            if (!isExploreIcon) {
                redrawDialBitmap = IconProcessUtil.redrawDefaultIcon(context,
                        new CopyableBitmapDrawable(res, this.dialBitmap));
            }
        }
        Bitmap createClockBitmap = null;
        // In explore mode the raw dial is returned without hands, and a redrawn dial, if there is
        // one, replaces the field for later draws.
        if (isExploreMode) {
            createClockBitmap = dialBitmap;
            if (redrawDialBitmap != null) {
                this.dialBitmap = redrawDialBitmap;
            }
        } else {
            // Width and height targets come from the same dimension, and both ratios divide by
            // base_width; a target of 150 over a base of 180 shrinks a 180x180 dial to 150x150.
            float tempbase_width = context.getResources().getDimensionPixelSize(2131169472);
            float tempbase_height = context.getResources().getDimensionPixelSize(2131169472);
            // 只对表盘、分针和秒针做缩放
            if (null != this.dialBitmap) {
                // Only layers still held as bitmaps are rescaled. In drawable style the minute and
                // center fields were cleared above, so just the dial changes.
                this.dialBitmap = Bitmap.createScaledBitmap(this.dialBitmap,
                        (int) (dialBitmap.getWidth() * (tempbase_width / base_width)),
                        (int) (dialBitmap.getHeight() * (tempbase_height / base_width)), true);
            }
            if (null != this.minuteBitmap) {
                this.minuteBitmap = Bitmap.createScaledBitmap(this.minuteBitmap,
                        (int) (minuteBitmap.getWidth() * (tempbase_width / base_width)),
                        (int) (minuteBitmap.getHeight() * (tempbase_height / base_width)), true);

            }
            if (null != this.centerBitmap) {
                this.centerBitmap = Bitmap.createScaledBitmap(this.centerBitmap,
                        (int) (centerBitmap.getWidth() * (tempbase_width / base_width)),
                        (int) (centerBitmap.getHeight() * (tempbase_height / base_width)), true);
            }
            // Hands are painted onto a copy of the rescaled dial at its own size. Afterwards the
            // field switches to the redrawn dial, so later createClockBitmap calls start from that
            // one.
            createClockBitmap = createClockBitmap(true, null);
            if (redrawDialBitmap != null) {
                this.dialBitmap = redrawDialBitmap;
            }
        }
        return createClockBitmap;
    }

    /**
     * Builds the explore icon for a state and host style. Layers come from clockIconFactory when
     * the ThemeUtils theme check passes for host styles 5 and 6, and from files with
     * state-specific suffixes otherwise. The dial and drawables are cached in the state's
     * dialStructMap entry; only states 3 to 6 have one, so any other state returns null.
     */
    public final Bitmap createExploreDynamicIcon(Context context, int exploreModeState, int hostStyle) {
        Logger.d(TAG, "createExploreDynamic isDynamicClockEnabled " + dynamicEnabled);
        if (!dynamicEnabled) {
            return null;
        }

        // Unlike in createIcon, an invalid state here is logged as an error and yields null.
        if (exploreModeState == Integer.MIN_VALUE) {
            Logger.e(TAG, "createExploreDynamic currentMorphState is invalid, so return null");
            return null;
        }
        // An alarm changes only the dial's suffix; the hand and center suffixes are requested with
        // the alarm flag false.
        boolean hasAlarm = this.isAlarmSet();
        Logger.d(TAG,
                "createExploreDynamic,  morphState " + exploreModeState + ";alarm " + hasAlarm);
        // Two roots are used: the morph prefix for this state and host style, and the exquisite
        // prefix, which serves as the last fallback.
        String basePath = getMorphPrefix(exploreModeState, hostStyle);
        String baseMaskPath = getExquisitePrefix(exploreModeState, hostStyle);
        Logger.d(TAG, "createExploreDynamic " + basePath);

        float density = context.getResources().getDisplayMetrics().density;
        // 根据图标的密度不同来设定应该取对应的目录下寻找原生动态图标。
        String defulatDirPath = null;
        if (1.5F == density) {
            defulatDirPath = "res/drawable-sw360dp-hdpi/";
        } else if (2.0F == density) {
            defulatDirPath = "res/drawable-sw360dp-xhdpi/";
        } else if (3.0F == density) {
            defulatDirPath = "res/drawable-sw360dp-xxhdpi/";
        } else if (4.0F == density) {
            defulatDirPath = "res/drawable-sw360dp-xxxhdpi/";
        }

        Bitmap dialBitmap;
        Bitmap hourBitmap;
        Bitmap minuteBitmap;
        Bitmap centerBitmap;
        // 添加通用时钟的支持
        if (ThemeUtils.isOriginOsTheme() && (hostStyle == 5 || hostStyle == 6)) {
            // The offset pair for this state and host style is passed to the factory as its two
            // coordinate arguments for every layer. Colour calculation is off, and colour boost
            // follows wide colour gamut support.
            int[] coordinate = getClockOffsets(exploreModeState, hostStyle);
            boolean needColorBoost = LauncherEnvironmentManager.getInstance()
                    .isWideColorGamutSupported();
            boolean calculateColor = false;
            dialBitmap = clockIconFactory.createClockIconBitmap(LauncherApplication.getInstance(),
                    componentName.getPackageName(), componentName.getClassName(), false,
                    coordinate[0], coordinate[1], "clock_dial", hostStyle,
                    calculateColor, needColorBoost);
            hourBitmap = clockIconFactory.createClockIconBitmap(LauncherApplication.getInstance(),
                    componentName.getPackageName(), componentName.getClassName(), false,
                    coordinate[0], coordinate[1], "clock_hour", hostStyle,
                    calculateColor, needColorBoost);
            minuteBitmap = clockIconFactory.createClockIconBitmap(LauncherApplication.getInstance(),
                    componentName.getPackageName(), componentName.getClassName(), false,
                    coordinate[0], coordinate[1], "clock_minute", hostStyle,
                    calculateColor, needColorBoost);
            centerBitmap = clockIconFactory.createClockIconBitmap(LauncherApplication.getInstance(),
                    componentName.getPackageName(), componentName.getClassName(), false,
                    coordinate[0], coordinate[1], "clock_dial_center", hostStyle,
                    calculateColor, needColorBoost);
            // On screens for which ScreenScaler.isScreen1260 is true, each generated layer goes
            // through BitmapUtils.scaleIfNeeded.
            if (ScreenScaler.getInstance().isScreen1260()) {
                dialBitmap = BitmapUtils.scaleIfNeeded(dialBitmap);
                hourBitmap = BitmapUtils.scaleIfNeeded(hourBitmap);
                minuteBitmap = BitmapUtils.scaleIfNeeded(minuteBitmap);
                centerBitmap = BitmapUtils.scaleIfNeeded(centerBitmap);
            }
        } else {
            // Each layer tries the density folder with suffix, then the package root with suffix,
            // then the exquisite-prefix root; each step runs only when the previous decode
            // returned null.
            String dialSuffix = getSuffix(exploreModeState, hasAlarm, true, hostStyle);
            String hmSuffix = getSuffix(exploreModeState, false, false, hostStyle);
            String dialPath = basePath + componentName.getPackageName() + "/" + defulatDirPath
                    + "clock_dial" + dialSuffix;
            String minutePath = basePath + componentName.getPackageName() + "/" + defulatDirPath
                    + "clock_minute" + hmSuffix;
            String hourPath = basePath + componentName.getPackageName() + "/" + defulatDirPath
                    + "clock_hour" + hmSuffix;
            String secondPath = basePath + componentName.getPackageName() + "/" + defulatDirPath
                    + "clock_dial_center" + hmSuffix;

            dialBitmap = BitmapUtils.decodeFileScaled(dialPath, "createDynamicIcon_9");
            if (null == dialBitmap) {
                // 兼容目前的动效包目录:
                dialSuffix = getSuffix(exploreModeState, hasAlarm, true, hostStyle);
                dialPath = basePath + componentName.getPackageName() + "/" + "clock_dial"
                        + dialSuffix;
                dialBitmap = BitmapUtils.decodeFileScaled(dialPath, "createDynamicIcon_10");

                if (null == dialBitmap) {
                    dialPath = baseMaskPath + componentName.getPackageName() + "/" + "clock_dial"
                            + dialSuffix;
                    Logger.d(TAG,
                            "getExquisiteMorphIconNameSuffix. mDialBitmap is null. dialPath: "
                                    + dialPath);
                    dialBitmap = BitmapUtils.decodeFileScaled(dialPath, "createDynamicIcon_20");
                }
            }

            // 先找分辨率对应目录里面有的
            hourBitmap = BitmapUtils.decodeFileScaled(hourPath, "createDynamicIcon_11");
            if (null == hourBitmap) {
                // 尝试在包目录下直接查找
                hmSuffix = getSuffix(exploreModeState, false, false, hostStyle);
                hourPath = basePath + componentName.getPackageName() + "/" + "clock_hour"
                        + hmSuffix;
                hourBitmap = BitmapUtils.decodeFileScaled(hourPath, "createDynamicIcon_12");

                if (null == hourBitmap) {
                    hourPath = baseMaskPath + componentName.getPackageName() + "/" + "clock_hour"
                            + hmSuffix;
                    Logger.d(TAG,
                            "getExquisiteMorphIconNameSuffix. hourBitmap is null. hourPath: "
                                    + hourPath);
                    hourBitmap = BitmapUtils.decodeFileScaled(hourPath, "createDynamicIcon_13");
                }
            }

            minuteBitmap = BitmapUtils.decodeFileScaled(minutePath, "createDynamicIcon_14");
            if (null == minuteBitmap) {
                // 尝试在包目录下直接查找
                hmSuffix = getSuffix(exploreModeState, false, false, hostStyle);
                minutePath = basePath + componentName.getPackageName() + "/" + "clock_minute"
                        + hmSuffix;
                minuteBitmap = BitmapUtils.decodeFileScaled(minutePath, "createDynamicIcon_15");

                if (null == minuteBitmap) {
                    minutePath = baseMaskPath + componentName.getPackageName() + "/"
                            + "clock_minute" + hmSuffix;
                    Logger.d(TAG,
                            "getExquisiteMorphIconNameSuffix. minuteBitmap is null. minutePath: "
                                    + minutePath);
                    minuteBitmap = BitmapUtils.decodeFileScaled(minutePath, "createDynamicIcon_16");
                }
            }

            centerBitmap = BitmapUtils.decodeFileScaled(secondPath, "createDynamicIcon_17");
            if (null == centerBitmap) {
                hmSuffix = getSuffix(exploreModeState, false, false, hostStyle);
                secondPath = basePath + componentName.getPackageName() + "/"
                        + "clock_dial_center" + hmSuffix;
                centerBitmap = BitmapUtils.decodeFileScaled(secondPath, "createDynamicIcon_18");

                if (null == centerBitmap) {
                    secondPath = baseMaskPath + componentName.getPackageName() + "/"
                            + "clock_dial_center" + hmSuffix;
                    Logger.d(TAG,
                            "getExquisiteMorphIconNameSuffix. secondBitmap is null. secondPath: "
                                    + secondPath);
                    centerBitmap = BitmapUtils.decodeFileScaled(secondPath, "createDynamicIcon_19");
                }
            }
        }

        // The center layer is optional, but a missing hour hand, minute hand or dial aborts below.
        Logger.d(TAG, "createExploreDynamic secondBitmap " + centerBitmap
                + ";hourBitmap " + hourBitmap
                + ";minuteBitmap " + minuteBitmap);
        // 时针、分针或表盘有一个为空，不支持动态图标，直接返回
        if (hourBitmap == null || minuteBitmap == null || null == dialBitmap) {
            Logger.w(TAG, "createExploreDynamic can not create dynamic icon, "
                    + "so display default icon");
            return null;
        }

        // Created here too, because this path can run before createIcon has ever allocated the
        // helpers.
        if (null == drawFilter) {
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        if (null == clockRect) {
            clockRect = new Rect();
        }
        if (null == clockPaint) {
            clockPaint = new Paint();
            clockPaint.setAntiAlias(true);
        }

        Resources res = LauncherApplication.getInstance().getResources();

        CopyableBitmapDrawable hourDrawable;
        CopyableBitmapDrawable minuteDrawable;
        CopyableBitmapDrawable secondDrawable;
        // These drawables are local and reach drawing code only through the cached struct below.
        // In bitmap style the struct caches null hands, so createExploreClock returns null for it.
        if (clockStyle == STYLE_DRAWABLE) {
            hourDrawable = new CopyableBitmapDrawable(res, hourBitmap);
            minuteDrawable = new CopyableBitmapDrawable(res, minuteBitmap);
            secondDrawable = null != centerBitmap && secondEnabledByTheme
                    ? new CopyableBitmapDrawable(res, centerBitmap) : null;
        } else {
            minuteDrawable = null;
            secondDrawable = null;
            hourDrawable = null;
        }

        // clockAttr is the shared static offset set for this state, which ThemeXmlHandler may have
        // overwritten.
        ClockDialStruct clockStruct = dialStructMap.get(exploreModeState);
        ClockExploreAttr clockAttr = morphAttrMap
                .get(exploreModeState);
        // Caching replaces this state's previous dial and drawables.
        if (null != clockStruct && null != clockAttr) {
            ClockDialStruct.setDialBitmap(clockStruct, dialBitmap);
            ClockDialStruct.setHourDrawable(clockStruct, hourDrawable);
            ClockDialStruct.setMinuteDrawable(clockStruct, minuteDrawable);
            ClockDialStruct.setSecondDrawable(clockStruct,
                    secondDrawable);
            Logger.d(TAG, "exploreDialBitmap " + dialBitmap + ";morphState "
                    + exploreModeState + "; " + dialBitmap.getHeight() + "; "
                    + dialBitmap.getWidth() + "; " + isExploreMode);
            // In explore mode the cached raw dial is returned, and hands are painted later per
            // frame through updateExploreClockLayout.
            if (isExploreMode) {
                return ClockDialStruct.getDialBitmap(clockStruct);
            }
            // Otherwise the cached layers are combined once into a static bitmap showing the
            // current time.
            return createExploreClock(true, clockStruct, clockAttr, null);
        }
        Logger.d(TAG, "exploreClockStruct is null or clockExploreXmlAttr is null");
        return null;
    }

    /**
     * Scales uniformly with a filtered Matrix, so 0.9 turns 40x100 into 36x90. A null or recycled
     * input returns null.
     */
    public final Bitmap scaleBitmap(Bitmap mHourBitmap2, float scale) {

        if (null == mHourBitmap2 || mHourBitmap2.isRecycled()) {
            return null;
        }
        int outWidth = mHourBitmap2.getWidth();
        int outHeight = mHourBitmap2.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap
                .createBitmap(mHourBitmap2, 0, 0, outWidth, outHeight, matrix, true);
    }

    /**
     * Returns clock_dial.png unless the badge map is non-empty, the ThemeUtils theme check passes,
     * and the clock's icon-status entry is present and non-zero; in that case the update variant
     * is used. A missing entry keeps the default.
     */
    public final String getDialFileName() {
        String ret = "clock_dial.png";
        HashMap<String, Integer> badgeMap = LauncherEnvironmentManager.getInstance()
                .getBadgeStatusMap();
        if (null != badgeMap && !badgeMap.isEmpty()) {
            if (ThemeUtils.isOriginOsTheme()) {
                Integer iconStatus = badgeMap.get("com.android.BBKClock.icon.status");
                if (null == iconStatus) {
                    return ret;
                }
                if (iconStatus == 0) {
                    ret = "clock_dial.png";
                } else {
                    ret = "clock_dial_update.png";
                }
            }
        }
        return ret;
    }

    /**
     * Registers an empty layer cache and default offsets for each explore state from 3 to 6.
     * morphAttrMap is static, so every new instance replaces the shared offsets, including any
     * that a theme XML wrote earlier.
     */
    public final void initMorphStructs() {
        dialStructMap.put(3, new ClockDialStruct());
        dialStructMap.put(4, new ClockDialStruct());
        dialStructMap.put(5, new ClockDialStruct());
        dialStructMap.put(6, new ClockDialStruct());

        ClockExploreAttr litlClockAttr = new ClockExploreAttr();
        ClockExploreAttr.setHourLeftOffset(litlClockAttr, -3);
        ClockExploreAttr.setHourTopOffset(litlClockAttr, -24);
        ClockExploreAttr.setMinuteLeftOffset(litlClockAttr, -48);
        ClockExploreAttr.setMinuteTopOffset(litlClockAttr, -71);
        ClockExploreAttr.setSecondLeftOffset(litlClockAttr, -3);
        ClockExploreAttr.setSecondTopOffset(litlClockAttr, -80);
        morphAttrMap.put(3, litlClockAttr);

        ClockExploreAttr normalClockAttr = new ClockExploreAttr();
        ClockExploreAttr.setHourLeftOffset(normalClockAttr, -3);
        ClockExploreAttr.setHourTopOffset(normalClockAttr, -24);
        ClockExploreAttr.setMinuteLeftOffset(normalClockAttr, -48);
        ClockExploreAttr.setMinuteTopOffset(normalClockAttr, -70);
        ClockExploreAttr.setSecondLeftOffset(normalClockAttr, -3);
        ClockExploreAttr.setSecondTopOffset(normalClockAttr, -79);
        morphAttrMap.put(4, normalClockAttr);

        ClockExploreAttr normalClockAttr64dpi = new ClockExploreAttr();
        ClockExploreAttr.setHourLeftOffset(normalClockAttr64dpi, -3);
        ClockExploreAttr.setHourTopOffset(normalClockAttr64dpi, -24);
        ClockExploreAttr.setMinuteLeftOffset(normalClockAttr64dpi, -48);
        ClockExploreAttr.setMinuteTopOffset(normalClockAttr64dpi, -70);
        ClockExploreAttr.setSecondLeftOffset(normalClockAttr64dpi, -3);
        ClockExploreAttr.setSecondTopOffset(normalClockAttr64dpi, -79);
        morphAttrMap.put(5, normalClockAttr64dpi);

        // State 6, which updateExploreClockWithSecond sizes as a 2x2 span, uses much larger hand
        // offsets, for example a minute left offset of -108 against -48.
        ClockExploreAttr bigClockAttr = new ClockExploreAttr();
        ClockExploreAttr.setHourLeftOffset(bigClockAttr, -9);
        ClockExploreAttr.setHourTopOffset(bigClockAttr, -54);
        ClockExploreAttr.setMinuteLeftOffset(bigClockAttr, -108);
        ClockExploreAttr.setMinuteTopOffset(bigClockAttr, -157);
        ClockExploreAttr.setSecondLeftOffset(bigClockAttr, -3);
        ClockExploreAttr.setSecondTopOffset(bigClockAttr, -175);
        morphAttrMap.put(6, bigClockAttr);
    }

    public boolean isDynamicEnabled() {
        return dynamicEnabled;
    }

    /**
     * True only when the clock is enabled, seconds are both supported and allowed, and the
     * second-hand layer for the current style is loaded.
     */
    public boolean hasDynamicIcon() {
        if (dynamicEnabled && supportDynamicSecond && secondEnabledByTheme) {
            if (clockStyle == STYLE_BITMAP) {
                return centerBitmap != null;
            } else if (clockStyle == STYLE_DRAWABLE) {
                return secondDrawable != null;
            }
        }
        return false;
    }

    /**
     * The same test for one explore state: an unknown state or bitmap style gives false; otherwise
     * the state's cached second drawable must exist.
     */
    public boolean hasExploreIcon(int moprhState) {

        ClockDialStruct exploreClockStruct = dialStructMap.get(moprhState);
        if (exploreClockStruct == null) {
            return false;
        }

        if (dynamicEnabled && supportDynamicSecond && secondEnabledByTheme) {
            if (clockStyle == STYLE_BITMAP) {
                return false;
            } else if (clockStyle == STYLE_DRAWABLE) {
                return ClockDialStruct.getSecondDrawable(exploreClockStruct) != null;
            }
        }
        return false;
    }

    public void setGestureMode(boolean gestureMode) {
        this.gestureMode = gestureMode;
    }

    /**
     * Kept in a field so that removeCallbacks can cancel the exact instance that was posted.
     */
    private Runnable refreshRunnable = () -> DynamicClockIcon.this.resetRefresh();

    /**
     * Only a real change has an effect. Switching off posts refreshRunnable on the main thread to
     * switch back on after 800 ms, and switching on cancels that post. Repeated false calls do
     * nothing, so they do not extend the delay.
     */
    public void setNeedRefresh(boolean isNeedRefresh) {
        if (this.needRefresh != isNeedRefresh) {
            Logger.d(TAG, "setIsNeedRefresh " + isNeedRefresh);
            this.needRefresh = isNeedRefresh;
            // 关闭刷新后，延迟在主线程恢复刷新
            if (!this.needRefresh) {
                Executors.MAIN_EXECUTOR.getHandler().postDelayed(refreshRunnable, 800);
            } else {
                Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(refreshRunnable);
            }
        }
    }

    /**
     * Appends or swaps a ",[c1]H:M" time suffix in the icon's accessibility text, using 24-hour
     * time without zero padding, so 9:05 gives ",[c1]9:5". A null icon or empty description is
     * left alone.
     */
    public void updateContentDescription(ItemIcon icon) {
        if (icon != null && !TextUtils.isEmpty(icon.getContentDescription())) {
            String contentDescription = icon.getContentDescription().toString();
            final Calendar now = Calendar.getInstance();
            int hh = now.get(Calendar.HOUR_OF_DAY);
            int mm = now.get(Calendar.MINUTE);
            String newHMString = ",[c1]" + hh + ":" + mm;
            String[] separated = contentDescription.split(",");

            // Everything after the first comma is replaced, so "Clock,[c1]14:29" becomes
            // "Clock,[c1]14:30". A description without a comma, such as "Clock", gets the suffix
            // appended unless it already contains it.
            if (separated.length > 1 && !separated[1].equals(newHMString)) { // 说明已经有其他文字说明，直接替换第二个顶位
                icon.setContentDescription(separated[0] + newHMString);
            } else if (!contentDescription.contains(newHMString)) { // 后面添加了时间
                icon.setContentDescription(contentDescription + newHMString);
            }
        }
    }

    /**
     * Draws bitmapDrawable into bound on a new bitmap of the drawable's intrinsic size, then adds
     * hands near its center. Folder icons go through the explore painters and other icons through
     * drawClockHourMinute. An empty, missing or recycled drawable returns null.
     */
    public Bitmap createIconWithClock(BitmapDrawable bitmapDrawable, Rect bound, boolean mixFolder,
            int exploreModeState, float previewScale, ItemInfo2 itemInfo, long container,
            int translationY) {

        if (null == bitmapDrawable || bitmapDrawable.getIntrinsicWidth() <= 0
                || bitmapDrawable.getIntrinsicHeight() <= 0 || null == bitmapDrawable.getBitmap()
                || bitmapDrawable.getBitmap().isRecycled()) {
            return null;
        }

        Bitmap retBitmap = Bitmap.createBitmap(bitmapDrawable.getIntrinsicWidth(),
                bitmapDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas icon_can = new Canvas(retBitmap);

        NightModeHelper.disableNightMode(icon_can);

        icon_can.save();
        bitmapDrawable.setAlpha(255);
        bitmapDrawable.setBounds(bound.left, bound.top, bound.right, bound.bottom);
        bitmapDrawable.draw(icon_can);
        icon_can.restore();

        icon_can.save();
        if (mixFolder) {
            // For AllAppIcon the center shifts by the mask padding. With a 200x200 bitmap and a
            // padding of 10, x = 100 + 5 = 105 and y = 100 + 10 + 5 = 115.
            if (null != itemInfo && itemInfo.getItemIcon() != null
                    && itemInfo.getItemIcon() instanceof AllAppIcon) {
                // 如果是全部应用的图标，则使用该方法
                int offsetX_Template = (int) (retBitmap.getWidth() * 0.5f + (itemInfo.getItemIcon()
                        .getAllAppIconMaskPadding() >> 1));
                int offsetY_Template = (int) (retBitmap.getHeight() * 0.5f)
                        + itemInfo.getItemIcon().getAllAppIconMaskPadding() + (
                        itemInfo.getItemIcon().getAllAppIconMaskPadding() >> 1);

                updateExploreClock(bitmapDrawable, icon_can, offsetX_Template, offsetY_Template,
                        255, null, previewScale, exploreModeState, true, container, false, null,
                        false);
            } else {
                // Other folder icons use the bitmap center, with y reduced by translationY.
                drawExploreClockSimple(bitmapDrawable, icon_can,
                        (int) (retBitmap.getWidth() * 0.5f),
                        (int) (retBitmap.getHeight() * 0.5f) - translationY, 255, null,
                        previewScale, exploreModeState, container);
            }
        } else {
            drawClockHourMinute(bitmapDrawable, icon_can, (int) (retBitmap.getWidth() * 0.5f),
                    (int) (retBitmap.getHeight() * 0.5f), 255, null, previewScale, container);
        }
        icon_can.restore();

        return retBitmap;
    }

    /**
     * Convenience form of createClockBitmap: not in replace state, no style info, no simple mode,
     * not a preloader.
     */
    public Bitmap createIconBitmap(final BitmapDrawable bitmapDrawable, boolean mixFolder,
            int exploreModeState, long container, ItemInfo2 info) {
        return createClockBitmap(bitmapDrawable, mixFolder, exploreModeState, container, false, null,
                false, false, info, false);
    }

    /**
     * Stretches bitmapDrawable over a bitmap of its own intrinsic size, then adds hands at the
     * center. For folder icons the mask scale comes from the icon view when preloading, else from
     * the item icon when it has a cell span, and is 1 otherwise. turnOnSimple shifts the center's
     * y by the deform translate unless preloading.
     */
    public Bitmap createClockBitmap(BitmapDrawable bitmapDrawable, boolean mixFolder,
            int exploreModeState, long container, boolean isReplaceState,
            IconStyleInfo styleInfo, boolean isSelfDesign, boolean turnOnSimple, ItemInfo2 info,
            boolean isPreloader) {
        if (null == bitmapDrawable || bitmapDrawable.getIntrinsicWidth() <= 0
                || bitmapDrawable.getIntrinsicHeight() <= 0 || null == bitmapDrawable.getBitmap()
                || bitmapDrawable.getBitmap().isRecycled()) {
            return null;
        }

        Bitmap retBitmap = Bitmap.createBitmap(bitmapDrawable.getIntrinsicWidth(),
                bitmapDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas icon_can = new Canvas(retBitmap);

        NightModeHelper.disableNightMode(icon_can);

        icon_can.save();
        bitmapDrawable.setAlpha(255);
        bitmapDrawable.setBounds(0, 0, retBitmap.getWidth(), retBitmap.getHeight());
        bitmapDrawable.draw(icon_can);
        icon_can.restore();
        int dynamicMaskPadCompensate = 0;
        icon_can.save();
        int curlayoutType = LayoutMetrics.currentLayoutType();
        int currentRadius = ThemeUtils.getIconRadiusSetting();
        if (mixFolder) {
            // The deform translate depends on the current layout type and icon radius setting.
            if (turnOnSimple) {
                int deformTranslate = DeformIconStyleManager.getInstance()
                        .getDeformTranslateX(curlayoutType, currentRadius);
                if (!isPreloader) {
                    dynamicMaskPadCompensate = deformTranslate;
                }
            }
            float exploreIconMaskScale = 1.0f;
            if (null != info) {
                if (null != info.getIconView() && isPreloader) {
                    exploreIconMaskScale = info.getIconView().getRealToMaskScale();
                } else if (info.getItemIcon() != null
                        && info.getItemIcon().getCellAndSpan() != null) {
                    exploreIconMaskScale = info.getItemIcon().getRealToMaskScale();
                }
            }
            if (null != info && info.getItemIcon() != null
                    && info.getItemIcon() instanceof AllAppIcon) {
                int offsetX_Template = (int) (retBitmap.getWidth() / 2 + (
                        info.getItemIcon().getAllAppIconMaskPadding()
                                >> 1));
                int offsetY_Template = (int) (retBitmap.getHeight() / 2
                        + info.getItemIcon().getAllAppIconMaskPadding() + (
                        info.getItemIcon().getAllAppIconMaskPadding() >> 1));
                updateExploreClock(bitmapDrawable, icon_can, offsetX_Template, offsetY_Template,
                        255, null, exploreIconMaskScale, exploreModeState, true, container,
                        isReplaceState, styleInfo, isSelfDesign);
            } else {
                // Folder icons other than AllAppIcon use the bitmap center plus the deform
                // compensation, with mixFolder passed as false.
                updateExploreClock(bitmapDrawable, icon_can, retBitmap.getWidth() / 2,
                        retBitmap.getHeight() / 2 + dynamicMaskPadCompensate, 255, null,
                        exploreIconMaskScale, exploreModeState, false, container, isReplaceState,
                        styleInfo, isSelfDesign);
            }
        } else {
            // Non-folder icons use a scale of 1 and the plain center.
            drawClockHourMinute(bitmapDrawable, icon_can, retBitmap.getWidth() / 2,
                    retBitmap.getHeight() / 2, 255, null, 1.0f, container);
        }
        icon_can.restore();

        return retBitmap;
    }

    /*
     * 根据当前的可放置的icon的区域,将bitmapDrawable的时钟绘制到整个绘制区域内
     */
    public void drawClockHourMinute(BitmapDrawable bitmapDrawable, Canvas iconCanvas, float offsetx,
            float offsety, int alpha, int[] timeArray, float previewScale, long container) {
        // In explore mode no dial is rebuilt; the hands and the second hand are painted straight
        // onto iconCanvas.
        if (isExploreMode) {
            updateOriginThemeClock(iconCanvas, offsetx, offsety, alpha, previewScale, container);
            return;
        }

        final Calendar now = Calendar.getInstance();
        final int hour = now.get(Calendar.HOUR);
        final int minute = now.get(Calendar.MINUTE);
        boolean needUpdate = true;
        // timeArray is a caller-held {hour, minute} cache updated in place, so the dial with hands
        // is rebuilt only when the minute changes. With a null array it is rebuilt on every call.
        if (null != timeArray) {
            if (timeArray[0] != hour || timeArray[1] != minute) {
                timeArray[0] = hour;
                timeArray[1] = minute;
            } else {
                needUpdate = false;
            }
        }

        if (needUpdate) {
            Rect outerBound = bitmapDrawable.getBounds();
            // The dial is scaled to the drawable's current bounds and swapped into the drawable;
            // this method itself paints only the second hand onto iconCanvas.
            Bitmap bitmap = createClockBitmap(false, outerBound);
            if (bitmap == null) {
                Logger.d(TAG, "createClockWithHourAndMinute return null");
                return;
            }
            bitmapDrawable.setBounds(outerBound);
            bitmapDrawable.setBitmap(bitmap);
        }

        // The second hand is painted on every call, even when the minute has not changed.
        updateClockWithSecond(iconCanvas, offsetx, offsety, alpha, previewScale);
    }

    /*
     * 使用bitmap绘制时钟的时针和分针
     */
    public final boolean updateClockWithBitmap(Canvas iconCan, float offsetx, float offsety, float scaleX,
            float scaleY, float hour_rotation, float min_rotation) {
        // Both hand bitmaps exist only in bitmap style; in drawable style createIcon clears them,
        // and this method returns false.
        if (null == hourBitmap || null == minuteBitmap) {
            Logger.d(TAG, "updateClockWithBitmap "
                    + "can not create dynamic icon, so display default icon");
            return false;
        }

        if (null == clockPaint) {
            clockPaint = new Paint();
            clockPaint.setAntiAlias(true);
        }

        clockPaint.setAlpha(255);

        // 计算时针位置
        int hourWidth = (int) (hourBitmap.getWidth() * scaleX);
        // Each hand is scaled and rotated about the middle of its scaled width on the center row;
        // a 10-pixel hand at scale 0.8 is 8 wide, so it pivots 4 pixels right of its left edge.
        int hourHeight = (int) (hourBitmap.getHeight() * scaleY);
        iconCan.save();
        iconCan.setDrawFilter(drawFilter);
        float hourOffsetX = hourLeftOffset * scaleX + offsetx;
        iconCan.rotate(hour_rotation, hourWidth * 0.5f + hourOffsetX, offsety);
        clockRect.left = (int) hourOffsetX;
        clockRect.top = (int) (hourTopOffset * scaleY + offsety);
        clockRect.right = hourWidth + clockRect.left;
        clockRect.bottom = clockRect.top + hourHeight;
        iconCan.drawBitmap(hourBitmap, null, clockRect, clockPaint);

        iconCan.restore();

        // 计算分针位置，左边界沿用时针的左边界
        int minuteWidth = (int) (minuteBitmap.getWidth() * scaleX);
        int minuteHeight = (int) (minuteBitmap.getHeight() * scaleY);

        iconCan.save();
        iconCan.setDrawFilter(drawFilter);
        iconCan.rotate(min_rotation,
                offsetx + minuteLeftOffset * scaleX + minuteWidth * 0.5f,
                offsety);

        clockRect.left = (int) hourOffsetX;
        clockRect.top = (int) (offsety + minuteTopOffset * scaleY);
        clockRect.right = clockRect.left + minuteWidth;
        clockRect.bottom = clockRect.top + minuteHeight;
        iconCan.drawBitmap(minuteBitmap, null, clockRect, clockPaint);
        iconCan.restore();
        return true;
    }

    /*
     * 绘制圆角风格动态图标的时钟，使用drawable绘制
     */
    public final boolean updateClockWithDrawable(Canvas iconCan, float offsetx, float offsety,
            float scaleX, float scaleY, float hour_rotation, float min_rotation) {
        // Unlike the bitmap painter, both hands rotate about the center point itself, and their
        // sizes are divided by the window scale; a 20x60 hand at scale 0.9 with a window scale of
        // 1.2 is drawn at 15x45.
        if (null == hourDrawable || null == minuteDrawable) {
            Logger.d(TAG, "updateClockWithDrawable "
                    + "can not create dynamic icon, so display default icon");
            return false;
        }

        float windowScale = ScreenScaler.getInstance().getScale();
        int minuteWidth = minuteDrawable.getIntrinsicWidth();
        int minuteHeight = minuteDrawable.getIntrinsicHeight();
        // 重新绘制、计算分针位置
        float minuteOffsetX = minuteLeftOffset * scaleX + offsetx;
        iconCan.save();
        iconCan.setDrawFilter(drawFilter);
        // The minute hand goes first so that the hour hand is painted over it.
        iconCan.rotate(min_rotation, offsetx, offsety);
        clockRect.left = (int) minuteOffsetX;
        clockRect.top = (int) (minuteTopOffset * scaleY + offsety);
        clockRect.right = clockRect.left + (int) (minuteWidth * scaleX / windowScale);
        clockRect.bottom = clockRect.top + (int) (minuteHeight * scaleY / windowScale);
        minuteDrawable.setBounds(clockRect);
        minuteDrawable.draw(iconCan);

        iconCan.restore();

        int hourWidth = hourDrawable.getIntrinsicWidth();
        int hourHeight = hourDrawable.getIntrinsicHeight();
        float hourOffsetX = hourLeftOffset * scaleX + offsetx;

        iconCan.save();
        iconCan.setDrawFilter(drawFilter);
        iconCan.rotate(hour_rotation, offsetx, offsety);
        int hourWidthVar = (int) (hourWidth * scaleX / windowScale);
        int hourHeightVar = (int) (hourHeight * scaleY / windowScale);
        clockRect.left = (int) hourOffsetX;
        clockRect.top = (int) (offsety + hourTopOffset * scaleY);
        clockRect.right = clockRect.left + hourWidthVar;
        clockRect.bottom = clockRect.top + hourHeightVar;

        hourDrawable.setBounds(clockRect);
        hourDrawable.draw(iconCan);
        iconCan.restore();

        return true;
    }

    /**
     * Paints the hour and minute drawables for the current time directly onto canvas at the given
     * alpha, centered on offsetX and offsetY. The scale is the radius-based layout scale, reduced
     * to 70 percent for layout type 4 and multiplied by the caller's scale; sizes are divided by
     * the window scale.
     */
    public final boolean updateClockWithHW(Canvas canvas, float offsetX, float offsetY, int alpha,
            float scale) {
        if (!dynamicEnabled) {
            Logger.d(TAG, "createExploreClockWithHourAndMinute mIsDynamicClockEnabled false, "
                    + "so return null");
            return false;
        }

        if (null == hourDrawable || null == minuteDrawable) {
            Logger.w(TAG, "updateClockWithHW "
                    + "can not create dynamic icon, so display default icon");
            return false;
        }
        float windowScale = ScreenScaler.getInstance().getScale();
        float scaleX = LayoutMetrics.scaleFor(ThemeUtils.getIconRadiusSetting());
        if (LayoutMetrics.currentLayoutType() == 4) {
            scaleX = scaleX * 0.7f;
        }
        // For example, a layout scale of 1.0 with type 4 gives 0.7, and a caller scale of 0.5
        // brings it to 0.35.
        scaleX *= scale;

        minuteDrawable.setAlpha(alpha);
        hourDrawable.setAlpha(alpha);
        final Calendar now = Calendar.getInstance();
        final int hour = now.get(Calendar.HOUR);
        final int minute = now.get(Calendar.MINUTE);
        // 非零点且为2代主题时，不缩放时针和分针，并微调位置
        boolean isStyleTwo = false;
        // This condition holds at every time except hour 0 with minute 0. Theme style 2 then drops
        // all scaling and shifts the hands by whole pixels.
        if (hour != 0 || hour % 12 != 0 || minute != 0) {
            if (ThemeUtils.getCurrentThemeStyle() == 2) {
                isStyleTwo = true;
            }
            if (isStyleTwo) {
                windowScale = 1.0f;
                scaleX = 1.0f;
            }
        }
        // The hour angle matches createClockBitmap; 10:15 gives 300 + 7.5 + 180 = 487.5 degrees,
        // which is one full turn past 127.5.
        final float hourRotation = hour * 30.0f + minute / 60.0f * 30.0f + 180.0f;
        final float minuteRotation = minute * 6.0f + 180.0f;

        // For example, a 24-pixel-wide image at scale 0.9 with a window scale of 1.2 is drawn 18
        // pixels wide.
        int minuteWidth = (int) (minuteDrawable.getIntrinsicWidth() * scaleX / windowScale);
        int minuteHeight = (int) (minuteDrawable.getIntrinsicHeight() * scaleX / windowScale);
        // 重新绘制、计算分针位置
        float adistance = isStyleTwo ? offsetX + (minuteLeftOffset + 1) * scaleX
                : minuteLeftOffset * scaleX + offsetX;
        canvas.save();
        canvas.setDrawFilter(drawFilter);
        canvas.rotate(minuteRotation, offsetX, offsetY);
        clockRect.left = (int) adistance;
        clockRect.top = (int) (minuteTopOffset * scaleX + offsetY);
        // Under style 2 both hands move one unit right, the minute top moves three units up and
        // the hour top two units up.
        if (isStyleTwo) {
            clockRect.top = (int) ((minuteTopOffset - 3) * scaleX + offsetY);
        }
        clockRect.right = clockRect.left + minuteWidth;
        clockRect.bottom = clockRect.top + minuteHeight;

        minuteDrawable.setBounds(clockRect);
        minuteDrawable.draw(canvas);

        canvas.restore();

        int hourWidth = (int) (hourDrawable.getIntrinsicWidth() * scaleX / windowScale);
        int hourHeight = (int) (hourDrawable.getIntrinsicHeight() * scaleX / windowScale);
        adistance = isStyleTwo ? offsetX + (hourLeftOffset + 1) * scaleX
                : hourLeftOffset * scaleX + offsetX;

        canvas.save();
        canvas.setDrawFilter(drawFilter);
        canvas.rotate(hourRotation, offsetX, offsetY);
        clockRect.left = (int) adistance;
        clockRect.top = (int) (hourTopOffset * scaleX + offsetY);
        if (isStyleTwo) {
            clockRect.top = (int) (offsetY + (hourTopOffset - 2) * scaleX);
        }
        clockRect.right = clockRect.left + hourWidth;
        clockRect.bottom = clockRect.top + hourHeight;

        hourDrawable.setBounds(clockRect);
        hourDrawable.draw(canvas);
        canvas.restore();

        return true;

    }

    /**
     * Paints the second hand for the current second. It needs the clock enabled, second support
     * and the theme's permission; the bitmap or drawable style decides how the hand is sized.
     */
    public void updateClockWithSecond(Canvas iconCan, float offsetx, float offsety, int alpha,
            float previewScale) {
        if (!dynamicEnabled) {
            Logger.d(TAG, "updateClockWithSecond isDynamicClockEnabled false");
            return;
        }

        if (!supportDynamicSecond) {
            Logger.d(TAG, "updateClockWithSecond SupportDynamicSecond false");
            return;
        }
        if (!secondEnabledByTheme) {
            Logger.d(TAG, "updateClockWithSecond isDynamicClockSecondEnabledByTheme false");
            return;
        }
        final Calendar now = Calendar.getInstance();
        final int second = now.get(Calendar.SECOND);
        // At 45 seconds the hand turns 45 * 6 + 180 = 450 degrees, which is one full turn past 90.
        float secondRotation = second * 6.0f + 180.0f;
        if (clockStyle == STYLE_BITMAP) {
            if (null != centerBitmap) {
                float capacity = LayoutMetrics.scaleFor(ThemeUtils.getIconRadiusSetting());
                float fix_scale = (LayoutMetrics.currentLayoutType() == 4 ? capacity * 0.7f
                        : capacity) * 1.0f;
                if (fix_scale <= 0) {
                    fix_scale = 1.0f;
                }

                // In bitmap style only the height is scaled; the width stays the image width, and
                // the pivot sits at its middle.
                int second_width = (int) (centerBitmap.getWidth() * 1.0f);
                int second_height = (int) (centerBitmap.getHeight() * fix_scale);
                iconCan.save();
                iconCan.setDrawFilter(drawFilter);
                // 计算得出秒针绘制的中心点.
                offsetx = offsetx + secondLeftOffset * 1.0f;
                iconCan.rotate(secondRotation, second_width * 0.5f + offsetx, offsety);

                clockRect.left = (int) offsetx;
                clockRect.top = (int) (offsety + secondTopOffset * fix_scale);
                clockRect.right = clockRect.left + second_width;
                clockRect.bottom = clockRect.top + second_height;
                if (clockPaint != null) {
                    clockPaint.setAlpha(alpha);
                }
                iconCan.drawBitmap(centerBitmap, null, clockRect, clockPaint);
                iconCan.restore();
            }
        } else if (secondDrawable != null) {
            // The layout scale is reduced to 70 percent for layout type 4, as for the hour and
            // minute hands.
            float layout_scale = LayoutMetrics.scaleFor(ThemeUtils.getIconRadiusSetting());
            if (LayoutMetrics.currentLayoutType() == 4) {
                layout_scale *= 0.7f;
            }
            float fix_scale = layout_scale * 1.0f;
            if (fix_scale <= 0) {
                fix_scale = 1.0f;
            }
            secondDrawable.setAlpha(alpha);

            float current_windows_scale = ScreenScaler.getInstance().getScale();
            int bitmap_second_width = secondDrawable.getIntrinsicWidth();
            int bitmap_second_height = secondDrawable.getIntrinsicHeight();
            // Second images under 20 pixels tall keep their width when the window scale is 0.9 or
            // more; otherwise the width is divided by the window scale, so 12 / 1.2 = 10.
            if (bitmap_second_height < 20 && current_windows_scale >= 0.9f) {
                current_windows_scale = 1.0f;
            }
            int second_width = (int) (bitmap_second_width * 1.0f
                    / current_windows_scale);
            // With a positive layout scale the two factors cancel, so the height stays the
            // intrinsic height.
            int second_height = (int) (bitmap_second_height * fix_scale / layout_scale);

            float secondOffsetX = secondLeftOffset * 1.0f + offsetx;

            iconCan.save();
            iconCan.setDrawFilter(drawFilter);
            // The pivot is the center point itself, while the rectangle starts at the second-hand
            // left offset.
            iconCan.rotate(secondRotation, offsetx, offsety);

            clockRect.left = (int) secondOffsetX;
            // The top offset is scaled by both the layout scale and the window scale. With offsety
            // 100 and -80 * 0.7 * 1.2 = -67.2, the top is 32.8, truncated to 32.
            clockRect.top = (int) (offsety + secondTopOffset * fix_scale * current_windows_scale);
            clockRect.right = clockRect.left + second_width;
            clockRect.bottom = clockRect.top + second_height;

            secondDrawable.setBounds(clockRect);
            secondDrawable.draw(iconCan);
            iconCan.restore();

        }
    }

    /**
     * Explore drawing with mixFolder, replace state and asymmetry all false and no style info.
     */
    public void drawExploreClockSimple(BitmapDrawable bitmapDrawable, Canvas iconCanvas,
            float offsetX, float offsetY, int alpha, int[] timeArray, float previewScale,
            int morphState, long container) {
        updateExploreClock(bitmapDrawable, iconCanvas, offsetX, offsetY, alpha, timeArray,
                previewScale, morphState, false, container, false, null, false);
    }

    /**
     * Entry point for explore-style faces. It records mixFolder as exploreMode, then either paints
     * per-frame hands onto iconCanvas when isExploreMode is set, or rebuilds the composed dial
     * when the minute changes and adds the second hand. Invalid or uncached states return without
     * drawing.
     */
    public void updateExploreClock(BitmapDrawable bitmapDrawable, Canvas iconCanvas, float offsetX,
            float offsetY, int alpha, int[] timeArray, float previewScale, int moprhState,
            boolean mixFolder, long container, boolean replaceState, IconStyleInfo styleInfo,
            boolean isASymmetric) {
        this.exploreMode = mixFolder;
        if (moprhState == Integer.MIN_VALUE) {
            Logger.d(TAG, "updateExploreClock, currentMorphState is invalid, so return");
            return;
        }

        // clockAttr may be null for a state without offsets; only the struct is checked here.
        ClockDialStruct clockStruct = dialStructMap.get(moprhState);
        ClockExploreAttr clockAttr = morphAttrMap.get(moprhState);
        if (null == clockStruct) {
            Logger.d(TAG, "updateExploreClock, exploreClockStruct is null, so return");
            return;
        }

        // isExploreMode, which is separate from the exploreMode field set above, sends drawing to
        // the per-frame layout painter without rebuilding any dial bitmap.
        if (isExploreMode) {
            updateExploreClockLayout(iconCanvas, clockStruct, clockAttr, offsetX, offsetY, alpha,
                    previewScale, moprhState, container, replaceState, styleInfo, isASymmetric);
            return;
        }

        final Calendar now = Calendar.getInstance();
        final int hour = now.get(Calendar.HOUR);
        final int minute = now.get(Calendar.MINUTE);
        boolean needUpdate = true;
        if (null != timeArray) {
            if (timeArray[0] != hour || timeArray[1] != minute) {
                timeArray[0] = hour;
                timeArray[1] = minute;
            } else {
                needUpdate = false;
            }
        }

        if (needUpdate) {
            Rect outerBound = bitmapDrawable.getBounds();
            Logger.d(TAG,
                    "updateExploreClock " + outerBound + "; " + bitmapDrawable.getIntrinsicWidth()
                            + "; " + bitmapDrawable.getIntrinsicHeight());
            Bitmap bitmap = createExploreClock(false, clockStruct, clockAttr, outerBound);
            if (bitmap == null) {
                Logger.d(TAG, "createExploreClockWithHourAndMinute return null");
                return;
            }
            Logger.d(TAG,
                    "updateExploreClock " + outerBound + "; " + bitmap.getWidth() + "; "
                            + bitmap.getHeight());
            // Without a time cache the new bitmap is drawn at once; with one, the drawable is only
            // updated, and the caller draws it.
            if (timeArray == null) {
                iconCanvas.save();
                bitmapDrawable.setBounds(outerBound);
                bitmapDrawable.setBitmap(bitmap);
                bitmapDrawable.draw(iconCanvas);
                iconCanvas.restore();
            } else {
                bitmapDrawable.setBounds(outerBound);
                bitmapDrawable.setBitmap(bitmap);
            }
        }

        // The second hand is painted on every call, with mixFolder false.
        updateExploreClockWithSecond(ClockDialStruct.getSecondDrawable(clockStruct), clockAttr,
                iconCanvas, offsetX, offsetY, alpha, previewScale, false, moprhState, null, false,
                container);
    }

    /*
     * 绘制原生风格图标的时钟，使用drawable绘制。
     */
    public final boolean updateExploreClockWithDrawable(BitmapDrawable hourDrawable,
            BitmapDrawable minuteDrawable, ClockExploreAttr clockExploreXmlAttr, Canvas canvas,
            float offsetX, float offsetY, float scaleX, float scaleY, float hourRotation,
            float minuteRotation) {
        // Offsets come from clockExploreXmlAttr rather than the instance fields, and both hands
        // rotate about the center point.
        if (null == hourDrawable || null == minuteDrawable) {
            Logger.d(TAG, "updateExploreClockWithDrawable "
                    + "can not create dynamic icon, so display default icon");
            return false;
        }

        Logger.d(TAG,
                "clockExploreXmlAttr " + ClockExploreAttr
                        .getHourLeftOffset(clockExploreXmlAttr)
                        + "; " + ClockExploreAttr.getHourTopOffset(clockExploreXmlAttr) + "; "
                        + ClockExploreAttr.getMinuteLeftOffset(clockExploreXmlAttr) + "; "
                        + ClockExploreAttr.getMinuteTopOffset(clockExploreXmlAttr));

        // Sizes are divided by the window scale, as in updateClockWithDrawable.
        float currentWindowsScale = ScreenScaler.getInstance().getScale();
        int minuteWidth = minuteDrawable.getIntrinsicWidth();
        int minuteHeight = minuteDrawable.getIntrinsicHeight();
        float minuteCenterOffsetXWithAttr = ClockExploreAttr.getMinuteLeftOffset(
                clockExploreXmlAttr) * scaleX;
        float minuteNewOffsetX = minuteCenterOffsetXWithAttr + offsetX;

        canvas.save();
        canvas.setDrawFilter(drawFilter);
        canvas.rotate(minuteRotation, offsetX, offsetY);
        clockRect.left = (int) (minuteNewOffsetX);
        clockRect.top = (int) (ClockExploreAttr.getMinuteTopOffset(clockExploreXmlAttr)
                * scaleY + offsetY);
        clockRect.right = clockRect.left + (int) (minuteWidth * scaleX / currentWindowsScale);
        clockRect.bottom = clockRect.top + (int) (minuteHeight * scaleY / currentWindowsScale);
        minuteDrawable.setBounds(clockRect);
        minuteDrawable.draw(canvas);
        canvas.restore();

        int hour_width = hourDrawable.getIntrinsicWidth();
        int hour_height = hourDrawable.getIntrinsicHeight();
        float hourCenterOffsetXWithAttr = ClockExploreAttr.getHourLeftOffset(clockExploreXmlAttr)
                * scaleX;
        float hourNewOffsetX = hourCenterOffsetXWithAttr + offsetX;
        canvas.save();
        canvas.setDrawFilter(drawFilter);
        canvas.rotate(hourRotation, offsetX, offsetY);
        clockRect.left = (int) (hourNewOffsetX);
        clockRect.top = (int) (offsetY + ClockExploreAttr.getHourTopOffset(clockExploreXmlAttr)
                * scaleY);
        clockRect.right = clockRect.left + (int) (hour_width * scaleX / currentWindowsScale);
        clockRect.bottom = clockRect.top + (int) (hour_height * scaleY / currentWindowsScale);
        hourDrawable.setBounds(clockRect);
        hourDrawable.draw(canvas);
        canvas.restore();

        return true;
    }

    /**
     * Per-frame explore painter for the hour and minute hands. It computes one overall scale from
     * the preview scale for the state's span, the caller's previewScale and the explore scale,
     * then places each hand with the state's offsets plus small pixel adjustments. It returns
     * false when disabled, when paused by needRefresh, or when a drawable is missing.
     */
    public boolean updateExploreClockWithHM(ClockDialStruct exploreClockStruct,
            ClockExploreAttr clockExploreXmlAttr, Canvas canvas, float offsetX, float offsetY,
            int alpha, float previewScale, int moprhState, long container,
            boolean isUpdateSimple, boolean replaceState, IconStyleInfo styleInfo,
            boolean isASymmetric) {
        if (!dynamicEnabled) {
            Logger.d(TAG, "createExploreClockWithHourAndMinute"
                    + " mIsDynamicClockEnabled false, so return null");
            return false;
        }
        // While refreshing is paused, the hands are not drawn on this canvas at all.
        if (!needRefresh) {
            Logger.d(TAG, "Gesture Process Hour Minute is NoRefensh");
            return false;
        }
        BitmapDrawable hourDrawable_explore = ClockDialStruct.getHourDrawable(exploreClockStruct);
        BitmapDrawable minuteDrawable_explore = ClockDialStruct
                .getMinuteDrawable(exploreClockStruct);

        if (null == hourDrawable_explore || null == minuteDrawable_explore) {
            Logger.d(TAG, "updateExploreClockWithDrawable "
                    + "can not create dynamic icon, so display default icon");
            return false;
        }
        final Calendar now = Calendar.getInstance();
        final int hour = now.get(Calendar.HOUR);
        final int minute = now.get(Calendar.MINUTE);
        boolean needScaleOne = false;
        boolean needScaleTwo = false;
        // For state 3, at any time other than hour 0 with minute 0, theme styles 1 and 2 select
        // the adjustments applied below.
        if (moprhState == 3 && (hour != 0 || hour % 12 != 0 || minute != 0)) {
            int currentThemeStyle = ThemeUtils.getCurrentThemeStyle();
            needScaleOne = currentThemeStyle == 1;
            needScaleTwo = currentThemeStyle == 2;
        }

        final float hourRotation = hour * 30.0f + minute / 60.0f * 30.0f + 180.0f;
        // As in createExploreClock, the minute hand has no 180-degree base.
        final float minuteRotation = minute * 6.0f + 0.0f;
        float iconSizeScale = 1.0f;
        // 探索态时使用默认圆角的缩放
        float exploreScale = exploreMode ? LayoutMetrics.scaleFor(0) : 1.0f;
        // The state's spans from CellLayout2 feed LauncherUtilities.getPreviewScale together with
        // container, explore mode and replace state.
        int orginalCellX = CellLayout2.getSpanX(moprhState);
        int orginalCellY = CellLayout2.getSpanY(moprhState);
        Logger.d(TAG, "folderPreviewScale:" + previewScale);
        float newPreviewScale = LauncherUtilities
                .getPreviewScale(container, exploreMode, replaceState, orginalCellX,
                        orginalCellY, styleInfo, isASymmetric);
        // For example, a preview scale of 0.8 times previewScale 1 times an explore scale of 0.9
        // gives 0.72, which is applied to both sizes and offsets.
        float folderPreviewScale = newPreviewScale * previewScale;
        float iconScale = exploreScale * iconSizeScale;
        // 全局缩放：预览缩放乘以探索态缩放
        float fix_scale = folderPreviewScale * iconScale;
        Logger.d(TAG,
                "updateExploreClockWithHM clockExploreXmlAttr:"
                        + ClockExploreAttr
                        .getHourLeftOffset(clockExploreXmlAttr) + "; " +
                        ClockExploreAttr.getHourTopOffset(clockExploreXmlAttr) + "; " +
                        ClockExploreAttr.getMinuteLeftOffset(clockExploreXmlAttr) + "; "
                        + ClockExploreAttr
                        .getMinuteTopOffset(clockExploreXmlAttr)
                        + " iconSizeScale "
                        + iconSizeScale + " scale " + iconScale);

        minuteDrawable_explore.setAlpha(alpha);
        hourDrawable_explore.setAlpha(alpha);
        int minuteWidth = minuteDrawable_explore.getIntrinsicWidth();
        int minuteHeight = minuteDrawable_explore.getIntrinsicHeight();
        // 重新绘制、计算分针位置
        int minuteWhiteWidth = Math.round(minuteWidth * fix_scale / 1.0f);
        // Sizes are rounded rather than truncated, so a 25-pixel hand at 0.72 becomes 18.
        int minuteWhiteHeight = Math.round(minuteHeight * fix_scale / 1.0f);
        // 此处引入一个像素的偏差
        float minuteCenterOffsetX = (ClockExploreAttr
                .getMinuteLeftOffset(clockExploreXmlAttr) - 1.0f) * fix_scale;
        // The left offsets get a small adjustment that scales with the hand: by default -1 for the
        // minute hand and +1 for the hour hand; +2 and -2 for state 3 or theme style 1; none for
        // state 6 or theme style 2. With a minute offset of -48 and scale 0.5, the default gives
        // -49 * 0.5 = -24.5.
        if (moprhState == 3) {
            minuteCenterOffsetX = (ClockExploreAttr
                    .getMinuteLeftOffset(clockExploreXmlAttr) + 2.0f) * fix_scale;
        }
        if (moprhState == 6) {
            minuteCenterOffsetX = ClockExploreAttr
                    .getMinuteLeftOffset(clockExploreXmlAttr) * fix_scale;
        }
        if (needScaleOne) {
            minuteCenterOffsetX = (ClockExploreAttr
                    .getMinuteLeftOffset(clockExploreXmlAttr) + 2.0f) * fix_scale;
        } else if (needScaleTwo) {
            minuteCenterOffsetX = ClockExploreAttr
                    .getMinuteLeftOffset(clockExploreXmlAttr) * fix_scale;

        }
        float minuteCenterOffsetY = ClockExploreAttr.getMinuteTopOffset(
                clockExploreXmlAttr) * fix_scale;
        float minuteNewOffsetX = offsetX + minuteCenterOffsetX;
        float minuteNewOffsetY = offsetY + minuteCenterOffsetY;

        canvas.save();
        canvas.setDrawFilter(drawFilter);
        // Both hands rotate about the center point, so the offsets set where each image sits
        // relative to that pivot.
        canvas.rotate(minuteRotation, offsetX, offsetY);
        clockRect.left = Math.round(minuteNewOffsetX);
        clockRect.top = Math.round(minuteNewOffsetY);
        clockRect.right = clockRect.left + minuteWhiteWidth;
        clockRect.bottom = clockRect.top + minuteWhiteHeight;
        minuteDrawable_explore.setBounds(clockRect);
        minuteDrawable_explore.draw(canvas);
        canvas.restore();

        // 计算时针位置
        int hourWidth = hourDrawable_explore.getIntrinsicWidth();
        int hourHeight = hourDrawable_explore.getIntrinsicHeight();

        int hourWhiteWidth = Math.round(hourWidth * fix_scale / 1.0f);
        int hourWhiteHeight = Math.round(hourHeight * fix_scale / 1.0f);
        float hourCenterOffsetX = (ClockExploreAttr
                .getHourLeftOffset(clockExploreXmlAttr) + 1.0f) * fix_scale;

        if (moprhState == 3) {
            hourCenterOffsetX = (ClockExploreAttr
                    .getHourLeftOffset(clockExploreXmlAttr) - 2.0f) * fix_scale;
        }
        if (moprhState == 6) {
            hourCenterOffsetX = ClockExploreAttr
                    .getHourLeftOffset(clockExploreXmlAttr) * fix_scale;
        }
        if (needScaleOne) {
            hourCenterOffsetX = (ClockExploreAttr
                    .getHourLeftOffset(clockExploreXmlAttr) - 2.0f) * fix_scale;
        } else if (needScaleTwo) {
            hourCenterOffsetX = ClockExploreAttr
                    .getHourLeftOffset(clockExploreXmlAttr) * fix_scale;
        }
        float hourCenterOffsetY = ClockExploreAttr
                .getHourTopOffset(clockExploreXmlAttr) * fix_scale;
        float hour_newOffsetx = offsetX + hourCenterOffsetX;
        float hour_newOffsety = offsetY + hourCenterOffsetY;
        canvas.save();
        canvas.setDrawFilter(drawFilter);
        canvas.rotate(hourRotation, offsetX, offsetY);
        clockRect.left = Math.round(hour_newOffsetx);
        clockRect.top = Math.round(hour_newOffsety);

        clockRect.right = clockRect.left + hourWhiteWidth;
        clockRect.bottom = clockRect.top + hourWhiteHeight;
        hourDrawable_explore.setBounds(clockRect);
        hourDrawable_explore.draw(canvas);
        canvas.restore();

        return true;
    }

    /**
     * The preview asks the base getIcon for the explore icon in state 3.
     */
    @Override
    public Bitmap createPreviewIcon(Context context, int hostStyle) {
        return getIcon(context, true, 3, hostStyle);
    }

    /**
     * Explore counterpart of updateClockWithSecond, which is additionally paused by needRefresh.
     * In drawable style it sizes the hand from the state's span, the caller's previewScale and the
     * explore scale, and it draws into a new Rect rather than the shared clockRect.
     */
    public void updateExploreClockWithSecond(BitmapDrawable secondBitmapDrawable,
            ClockExploreAttr clockExploreXmlAttr, Canvas iconCan, float offsetx, float offsety,
            int alpha, float previewScale, boolean mixFolder, int moprhState,
            IconStyleInfo styleInfo,
            boolean isASymmetric, long container) {
        if (!dynamicEnabled) {
            Logger.d(TAG, "updateExploreClockWithSecond isDynamicClockEnabled false");
            return;
        }
        if (!supportDynamicSecond) {
            Logger.d(TAG, "updateExploreClockWithSecond SupportDynamicSecond false");
            return;
        }
        if (!secondEnabledByTheme) {
            Logger.d(TAG, "updateExploreClockWithSecond isDynamicClockSecondEnabledByTheme false");
            return;
        }
        if (!needRefresh) {
            Logger.d(TAG, "Gesture Process Second is NoRefensh");
            return;
        }
        final Calendar now = Calendar.getInstance();
        final int second = now.get(Calendar.SECOND);
        // There is no 180-degree base here; at 15 seconds the hand turns 90 degrees.
        float secondRotation = second * 6.0f;
        float widthScale = 1.0f;
        if (clockStyle == STYLE_BITMAP) {
            if (null != centerBitmap) {
                int radius = ThemeUtils.getIconRadiusSetting();
                float capacity;
                // Bitmap style scales the height by LayoutMetrics.scaleFor(0) in explore mode, and
                // by the radius scale otherwise, reduced to 90 percent for layout type 4.
                if (exploreMode) {
                    capacity = LayoutMetrics.scaleFor(0);
                } else {
                    capacity = LayoutMetrics.scaleFor(radius);
                    if (LayoutMetrics.currentLayoutType() == 4) {
                        capacity *= 0.9f;
                    }
                }
                float fix_scale = capacity * 1.0f;
                if (fix_scale <= 0) {
                    fix_scale = 1.0f;
                }

                int second_width = (int) (centerBitmap.getWidth() * 1.0f);
                int second_height = (int) (centerBitmap.getHeight() * fix_scale);
                iconCan.save();
                iconCan.setDrawFilter(drawFilter);
                // 计算得出秒针绘制的中心点.
                offsetx = offsetx + ClockExploreAttr.getSecondLeftOffset(clockExploreXmlAttr) * 1.0f;
                iconCan.rotate(secondRotation, second_width * 0.5f + offsetx, offsety);

                Logger.d(TAG, "secondRotation ");
                clockRect.left = (int) offsetx;
                clockRect.top = (int) (offsety + secondTopOffset * fix_scale);
                clockRect.right = clockRect.left + second_width;
                clockRect.bottom = clockRect.top + second_height;

                if (clockPaint != null) {
                    clockPaint.setAlpha(alpha);
                }
                iconCan.drawBitmap(centerBitmap, null, clockRect, clockPaint);
                iconCan.restore();
            }
        } else if (null != secondBitmapDrawable) {
            ThemeUtils.getIconRadiusSetting();
            float exploreScale;
            // The explore scale applies only while exploreMode is set; otherwise it is 1.
            if (exploreMode) {
                exploreScale = LayoutMetrics.scaleFor(0);
            } else {
                exploreScale = 1.0f;
            }
            int orginalCellX;
            int orginalCellY;
            // 全局尺寸的控制参数
            switch (moprhState) {
                // States map to cell spans: 3 is 1x1, 4 is 2x1, 5 is 1x2 and 6 is 2x2; any other
                // value falls back to 1x1.
                case 3:
                    orginalCellX = 1;
                    orginalCellY = 1;
                    break;
                case 4:
                    orginalCellX = 2;
                    orginalCellY = 1;
                    break;
                case 5:
                    orginalCellX = 1;
                    orginalCellY = 2;
                    break;
                case 6:
                    orginalCellX = 2;
                    orginalCellY = 2;
                    break;
                default:
                    orginalCellX = 1;
                    orginalCellY = 1;
                    break;
            }
            // The preview scale for that span is multiplied by the caller's previewScale;
            // mixFolder is passed as the replace-state argument.
            float offsetSize = LauncherUtilities
                    .getPreviewScale(container, exploreMode, mixFolder, orginalCellX,
                            orginalCellY, styleInfo, isASymmetric) * previewScale * 1.0f;
            // The width uses the preview size only. The height also carries the explore scale,
            // which is divided out again when second_height is computed.
            float xscale = offsetSize * 1.0f;
            float yscale = exploreScale * 1.0f * offsetSize;
            if (xscale <= 0) {
                xscale = 1.0f;
            }
            if (yscale <= 0) {
                yscale = 1.0f;
            }
            secondBitmapDrawable.setAlpha(alpha);
            float currentWindowsScale = ScreenScaler.getInstance().getScale();
            int bitmap_second_width = secondBitmapDrawable.getIntrinsicWidth();
            int bitmap_second_height = secondBitmapDrawable.getIntrinsicHeight();
            // widthScale stays 1 only for images under 20 pixels tall on window scales of at least
            // 0.9; otherwise it equals the window scale.
            if (bitmap_second_height >= 20 || !(currentWindowsScale >= 0.9f)) {
                widthScale = currentWindowsScale;
            }
            // For example, a 12-pixel-wide image with xscale 0.8 and widthScale 1.2 is drawn 8
            // wide.
            int second_width = Math.round(bitmap_second_width * xscale / widthScale);
            int second_height = Math.round(bitmap_second_height * yscale / exploreScale);
            float secondCenterOffsetX = ClockExploreAttr
                    .getSecondLeftOffset(clockExploreXmlAttr) * xscale;
            float secondNewOffsetX = secondCenterOffsetX + offsetx;
            // The top offset is multiplied by widthScale as well, so thin images keep their top
            // offset without window scaling.
            float secondNewOffsetY = ClockExploreAttr.getSecondTopOffset(clockExploreXmlAttr)
                    * yscale * widthScale + offsety;

            iconCan.save();
            iconCan.setDrawFilter(drawFilter);
            iconCan.rotate(secondRotation, offsetx, offsety);
            Rect objectClockRect = new Rect();
            objectClockRect.left = Math.round(secondNewOffsetX);
            objectClockRect.top = Math.round(secondNewOffsetY);
            objectClockRect.right = objectClockRect.left + second_width;
            objectClockRect.bottom = objectClockRect.top + second_height;

            secondBitmapDrawable.setBounds(objectClockRect);
            secondBitmapDrawable.draw(iconCan);
            iconCan.restore();
        }
    }

    /**
     * Chooses where the explore hands go, then paints them. In explore mode the x/y pair comes
     * from dimension resources picked by theme style and screen. For container -101 outside
     * replace state, y shifts by the negated deform translate. Replace state outside container
     * -101 uses the positive deform translate, or none for asymmetric layouts, in place of the y
     * offset.
     */
    public void updateExploreClockLayout(Canvas iconCanvas, ClockDialStruct exploreClockStruct,
            ClockExploreAttr clockExploreXmlAttr, float offsetX, float offsetY, int alpha,
            float previewScale, int moprhState, long container, boolean replaceState,
            IconStyleInfo styleInfo, boolean isASymmetric) {
        if (!dynamicEnabled) {
            Logger.d(TAG, "createExploreClockWithHourAndMinute"
                    + " mIsDynamicClockEnabled false, so return null");
            return;
        }
        int xOffset;
        int yOffset;
        // Theme styles other than 3, 4 and 6 use one resource pair; those three styles use
        // another, which depends on resolution-mode support and the 1440 screen check.
        if (exploreMode) {
            if (ThemeUtils.getCurrentThemeStyle() != 3
                    && ThemeUtils.getCurrentThemeStyle() != 4
                    && ThemeUtils.getCurrentThemeStyle() != 6) {
                xOffset = LauncherApplication.getInstance().getResources()
                        .getDimensionPixelOffset(2131165280);
                yOffset = LauncherApplication.getInstance().getResources()
                        .getDimensionPixelOffset(2131165281);
            } else if (LauncherEnvironmentManager.getInstance().isResolutionModeSupported()
                    && ScreenScaler.getInstance().isScreen1440()) {
                xOffset = LauncherApplication.getInstance().getResources()
                        .getDimensionPixelOffset(2131168668);
                yOffset = LauncherApplication.getInstance().getResources()
                        .getDimensionPixelOffset(2131168670);
            } else {
                xOffset = LauncherApplication.getInstance().getResources()
                        .getDimensionPixelOffset(2131168667);
                yOffset = LauncherApplication.getInstance().getResources()
                        .getDimensionPixelOffset(2131168669);
            }
        } else if (container == -101 && !replaceState) {
            yOffset = -DeformIconStyleManager.getInstance()
                    .getDeformTranslateX(LayoutMetrics.currentLayoutType(),
                            ThemeUtils.getIconRadiusSetting());
            xOffset = 0;
        } else {
            xOffset = 0;
            yOffset = 0;
        }
        int translateY = 0;
        if (replaceState && container != -101) {
            if (!isASymmetric) {
                translateY = DeformIconStyleManager.getInstance()
                        .getDeformTranslateX(LayoutMetrics.currentLayoutType(),
                                ThemeUtils.getIconRadiusSetting());
            }
        } else {
            translateY = yOffset;
        }

        // Both shifts move the pivot, so hands and second hand rotate about the shifted center.
        offsetY += translateY;
        offsetX += xOffset;
        // During a gesture only the hour and minute hands are painted; the second hand is left
        // out.
        if (gestureMode) {
            updateExploreClockWithHM(exploreClockStruct, clockExploreXmlAttr, iconCanvas, offsetX,
                    offsetY, alpha, previewScale, moprhState, container, true, replaceState,
                    styleInfo, isASymmetric);
        } else {
            updateExploreClockWithHM(exploreClockStruct, clockExploreXmlAttr, iconCanvas, offsetX,
                    offsetY, alpha, previewScale, moprhState, container, false, replaceState,
                    styleInfo, isASymmetric);
            updateExploreClockWithSecond(ClockDialStruct.getSecondDrawable(exploreClockStruct),
                    clockExploreXmlAttr, iconCanvas, offsetX, offsetY, alpha, previewScale,
                    replaceState, moprhState, styleInfo, isASymmetric, container);

        }
    }

    /**
     * Painter for the non-explore dial. It shifts y by the deform translate when the deform style
     * is zero and the container is not -101, then paints the second hand first and the hour and
     * minute hands over it.
     */
    public void updateOriginThemeClock(Canvas iconCanvas, float offsetX, float offsetY,
            int alpha, float previewScale, long container) {
        if (!dynamicEnabled) {
            Logger.d(TAG, "updateOriginThemeClock"
                    + " mIsDynamicClockEnabled false, so return null");
            return;
        }
        if (DeformIconStyleManager.getInstance().isDeformStyleZero() && container != -101) {
            int layoutType = LayoutMetrics.currentLayoutType();
            int currentRadius = ThemeUtils.getIconRadiusSetting();
            offsetY += DeformIconStyleManager.getInstance()
                    .getDeformTranslateX(layoutType, currentRadius);
        }
        updateClockWithSecond(iconCanvas, offsetX, offsetY, alpha, previewScale);
        updateClockWithHW(iconCanvas, offsetX, offsetY, alpha, previewScale);
    }

    /**
     * Re-reads only whether the environment supports a second hand; dynamicEnabled and the theme
     * flags are not touched.
     */
    public void refreshDynamicEnabled() {
        supportDynamicSecond = LauncherEnvironmentManager.getInstance()
                .getDynamicClockConfig().isDynamicSecondSupported();
    }

    /**
     * Parses the theme's dynamic-icon XML with a SAX ThemeXmlHandler, which applies its results in
     * endDocument. Any exception is logged and swallowed, leaving earlier settings in place.
     */
    @Override
    public void parseThemeXml(File xml, boolean isOrignOSTheme, int exploremodeState, boolean isExploreTheme) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(xml);
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser parser = parserFactory.newSAXParser();
            parser.parse(inputStream, new ThemeXmlHandler(isOrignOSTheme, exploremodeState, isExploreTheme));
        } catch (Exception e) {
            Logger.d(TAG, "parser dynamic icon manifest failed!", e);
        } finally {
            // The stream is closed whether or not parsing succeeded.
            LauncherUtilities.closeQuietly(inputStream);
        }
    }

    /**
     * SAX handler that collects the enable flags and six offsets from leaf elements and, at the
     * end of the document, writes them either to the instance offset fields or to the shared
     * explore offsets for one state.
     */
    public class ThemeXmlHandler extends DefaultHandler {

        private boolean isOriginTheme;
        private int morphState;
        private boolean isExploreTheme;

        /**
         * Name of the element whose text is being read; it is null between elements, so whitespace
         * there falls into the unknown-tag branch.
         */
        private String currentTag;
        private String text = "";
        /**
         * Both flags default to true, so a file without these tags enables the clock and the
         * second hand.
         */
        private boolean enableClock = true;
        private boolean enableSecond = true;
        /**
         * Offsets default to 0 when their tag is absent.
         */
        private int hourLeftOffset = 0;

        private int hourTopOffset = 0;
        private int minuteLeftOffset = 0;
        private int minuteTopOffset = 0;

        private int centerLeftOffset = 0;
        private int centerTopOffset = 0;

        public ThemeXmlHandler(boolean isOriginTheme, int morphState, boolean isExploreTheme) {
            this.isOriginTheme = isOriginTheme;
            this.morphState = morphState;
            this.isExploreTheme = isExploreTheme;
        }

        @Override
        public void characters(char[] ch, int start, int length)  {
            // SAX may hand one element's text over in several pieces; they are joined.
            text = text + new String(ch, start, length);
            // The whole accumulated text is parsed again on every chunk, so the last chunk decides
            // the value; chunks "1" then "2" yield 1 and then 12. Boolean.parseBoolean gives false
            // for anything other than "true" in any case.
            String tempString = text;
            Logger.d(TAG, "tempString:" + currentTag);
            try {
                if ("enableClock".equals(currentTag)) {
                    enableClock = Boolean.parseBoolean(tempString);
                } else if ("enableSecond".equals(currentTag)) {
                    enableSecond = Boolean.parseBoolean(tempString);
                } else if ("hourtopoffset".equals(currentTag)) {
                    // Numbers are multiplied by xmlScale and truncated toward zero, so -25 at a
                    // scale of 1.5 gives -37.
                    hourTopOffset = (int) (Integer.parseInt(tempString) * xmlScale);
                } else if ("hourleftoffset".equals(currentTag)) {
                    hourLeftOffset = (int) (Integer.parseInt(tempString) * xmlScale);
                } else if ("minleftoffset".equals(currentTag)) {
                    minuteLeftOffset = (int) (Integer.parseInt(tempString) * xmlScale);
                } else if ("mintopoffset".equals(currentTag)) {
                    minuteTopOffset = (int) (Integer.parseInt(tempString) * xmlScale);
                } else if ("centerleftoffset".equals(currentTag)) {
                    centerLeftOffset = (int) (Integer.parseInt(tempString) * xmlScale);
                } else if ("centertopoffset".equals(currentTag)) {
                    centerTopOffset = (int) (Integer.parseInt(tempString) * xmlScale);
                } else {
                    if (Logger.isLoggable) {
                        Logger.v(TAG, "unknow tag " + currentTag + " is found when read theme");
                    }
                }
            } catch (NumberFormatException nfe) {
                // Non-numeric text is logged, and the previous value of that offset is kept.
                Logger.e(TAG, nfe.getMessage());
            }
        }

        @Override
        public void endDocument() throws SAXException {
            // These two flags are applied whether or not isOriginTheme is set.
            dynamicEnabled = enableClock;
            secondEnabledByTheme = enableSecond;
            // When isOriginTheme is false, the instance offsets used by the normal painters are
            // set.
            if (!isOriginTheme) {
                DynamicClockIcon.this.hourLeftOffset = hourLeftOffset;
                DynamicClockIcon.this.hourTopOffset = hourTopOffset;
                DynamicClockIcon.this.minuteLeftOffset = minuteLeftOffset;
                DynamicClockIcon.this.minuteTopOffset = minuteTopOffset;
                DynamicClockIcon.this.secondLeftOffset = centerLeftOffset;
                DynamicClockIcon.this.secondTopOffset = centerTopOffset;
                float scale = ScreenScaler.getInstance().getFixedScale(true);
                // A fixed scale above 1 divides every offset with truncation, so -24 at 1.5
                // becomes -16.
                if (scale - 1 > 0) {
                    DynamicClockIcon.this.hourLeftOffset =
                            (int) (DynamicClockIcon.this.hourLeftOffset / scale);
                    DynamicClockIcon.this.hourTopOffset =
                            (int) (DynamicClockIcon.this.hourTopOffset / scale);
                    DynamicClockIcon.this.minuteLeftOffset =
                            (int) (DynamicClockIcon.this.minuteLeftOffset / scale);
                    DynamicClockIcon.this.minuteTopOffset =
                            (int) (DynamicClockIcon.this.minuteTopOffset / scale);
                    DynamicClockIcon.this.secondLeftOffset =
                            (int) (DynamicClockIcon.this.secondLeftOffset / scale);
                    DynamicClockIcon.this.secondTopOffset =
                            (int) (DynamicClockIcon.this.secondTopOffset / scale);
                }
            } else {
                // When isOriginTheme is true, the shared static offsets for one state are updated
                // unless this is an explore theme or the state is invalid; the new values then
                // apply to every instance.
                if (morphState != Integer.MIN_VALUE && (!isExploreTheme)) {
                    ClockExploreAttr clockAttr = morphAttrMap.get(morphState);
                    ClockExploreAttr.setHourLeftOffset(clockAttr, hourLeftOffset);
                    ClockExploreAttr.setHourTopOffset(clockAttr, hourTopOffset);
                    ClockExploreAttr.setMinuteLeftOffset(clockAttr, minuteLeftOffset);
                    ClockExploreAttr.setMinuteTopOffset(clockAttr, minuteTopOffset);
                    ClockExploreAttr.setSecondLeftOffset(clockAttr, centerLeftOffset);
                    ClockExploreAttr.setSecondTopOffset(clockAttr, centerTopOffset);
                }
            }
        }

        /**
         * Clearing the tag keeps text that follows the element from being parsed into it.
         */
        @Override
        public void endElement(String uri, String localName, String name) {
            currentTag = null;
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) {
            // Uses localName when the parser supplies one, otherwise the qualified name, and
            // starts a fresh text buffer for the new element.
            currentTag = TextUtils.isEmpty(localName) ? name : localName;
            text = "";
        }
    }

    /**
     * Per-state offsets for explore hands, in pixels from the dial center to each hand's top-left
     * corner before rotation. They are read through static getters; the setters are private, so
     * only code in this file changes them, and each setter returns the value it set.
     */
    public static class ClockExploreAttr {

        /**
         * These defaults stay in effect only for instances that initMorphStructs does not
         * configure.
         */
        private int hourLeftOffset = -3;
        private int hourTopOffset = -9;
        private int minuteLeftOffset = -2;
        private int minuteTopOffset = -9;
        private int secondLeftOffset = -2;
        private int secondTopOffset = -2;

        public static int getHourLeftOffset(ClockExploreAttr clockExploreAttr) {
            return clockExploreAttr.hourLeftOffset;
        }

        private static int setHourLeftOffset(
                ClockExploreAttr clockExploreAttr, int hourLeftOffset) {
            clockExploreAttr.hourLeftOffset = hourLeftOffset;
            return hourLeftOffset;
        }

        public static int getHourTopOffset(ClockExploreAttr clockExploreAttr) {
            return clockExploreAttr.hourTopOffset;
        }

        private static int setHourTopOffset(ClockExploreAttr clockExploreAttr,
                int hourTopOffset) {
            clockExploreAttr.hourTopOffset = hourTopOffset;
            return hourTopOffset;
        }

        public static int getMinuteLeftOffset(
                ClockExploreAttr clockExploreAttr) {
            return clockExploreAttr.minuteLeftOffset;
        }

        private static int setMinuteLeftOffset(
                ClockExploreAttr clockExploreAttr, int minuteLeftOffset) {
            clockExploreAttr.minuteLeftOffset = minuteLeftOffset;
            return minuteLeftOffset;
        }

        public static int getMinuteTopOffset(ClockExploreAttr clockExploreAttr) {
            return clockExploreAttr.minuteTopOffset;
        }

        private static int setMinuteTopOffset(
                ClockExploreAttr clockExploreAttr, int minuteTopOffset) {
            clockExploreAttr.minuteTopOffset = minuteTopOffset;
            return minuteTopOffset;
        }

        public static int getSecondLeftOffset(
                ClockExploreAttr clockExploreAttr) {
            return clockExploreAttr.secondLeftOffset;
        }

        private static int setSecondLeftOffset(
                ClockExploreAttr clockExploreAttr, int secondLeftOffset) {
            clockExploreAttr.secondLeftOffset = secondLeftOffset;
            return secondLeftOffset;
        }

        public static int getSecondTopOffset(ClockExploreAttr clockExploreAttr) {
            return clockExploreAttr.secondTopOffset;
        }

        private static int setSecondTopOffset(
                ClockExploreAttr clockExploreAttr, int secondTopOffset) {
            clockExploreAttr.secondTopOffset = secondTopOffset;
            return secondTopOffset;
        }

        @Override
        public String toString() {
            return "mHourLeftOffset " + hourLeftOffset + ";mHourTopOffset "
                    + hourTopOffset + ";mMinuteLeftOffset " + minuteLeftOffset
                    + ";mMinuteTopOffset " + minuteTopOffset
                    + ";mSecondTopOffset " + secondLeftOffset
                    + ";mSecondTopOffset " + secondTopOffset;
        }
    }

    /**
     * Cache of one explore state's layers: the dial bitmap plus the hour, minute and second
     * drawables. createExploreDynamicIcon fills it, and the explore painters read it.
     */
    public static class ClockDialStruct {

        private Bitmap dialBitmap;
        private BitmapDrawable hourDrawable;
        private BitmapDrawable minuteDrawable;
        private BitmapDrawable secondDrawable;

        public static Bitmap getDialBitmap(ClockDialStruct clockDialStruct) {
            return clockDialStruct.dialBitmap;
        }

        private static Bitmap setDialBitmap(ClockDialStruct clockDialStruct,
                Bitmap dialBitmap) {
            clockDialStruct.dialBitmap = dialBitmap;
            return dialBitmap;
        }

        public static BitmapDrawable getHourDrawable(ClockDialStruct clockDialStruct) {
            return clockDialStruct.hourDrawable;
        }

        private static BitmapDrawable setHourDrawable(
                ClockDialStruct clockDialStruct, BitmapDrawable hourDrawable) {
            clockDialStruct.hourDrawable = hourDrawable;
            return hourDrawable;
        }

        public static BitmapDrawable getMinuteDrawable(
                ClockDialStruct clockDialStruct) {
            return clockDialStruct.minuteDrawable;
        }

        private static BitmapDrawable setMinuteDrawable(
                ClockDialStruct clockDialStruct, BitmapDrawable minuteDrawable) {
            clockDialStruct.minuteDrawable = minuteDrawable;
            return minuteDrawable;
        }

        public static BitmapDrawable getSecondDrawable(ClockDialStruct clockDialStruct) {
            return clockDialStruct.secondDrawable;
        }

        private static BitmapDrawable setSecondDrawable(
                ClockDialStruct clockDialStruct, BitmapDrawable secondDrawable) {
            clockDialStruct.secondDrawable = secondDrawable;
            return secondDrawable;
        }

        /**
         * Recycles the dial unless it is already recycled, and drops the drawables without
         * recycling their bitmaps.
         */
        public void recycle() {
            if (null != dialBitmap && !dialBitmap.isRecycled()) {
                dialBitmap.recycle();
                dialBitmap = null;
            }
            hourDrawable = null;
            minuteDrawable = null;
            secondDrawable = null;
        }
    }

    /**
     * Frees the cached layers of each explore state; the normal icon's dial and drawables and the
     * shared offsets are kept.
     */
    @Override
    public void release() {
        if (null != dialStructMap) {
            for (Map.Entry<Integer, ClockDialStruct> entry : dialStructMap.entrySet()) {
                ClockDialStruct clockDialStruct = entry.getValue();
                if (null != clockDialStruct) {
                    clockDialStruct.recycle();
                }
            }
        }
        Logger.d(TAG, "release");
    }
}
