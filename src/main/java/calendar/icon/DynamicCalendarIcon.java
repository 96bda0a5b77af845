/*
 * Renders the launcher's calendar icon as a bitmap: a background image from theme or icon folders,
 * a weekday or holiday line, and the day of the month drawn on top. There are two render paths.
 * createExploreIcon lays text out from per-morph-state CalendarTheme entries in the shared static
 * sThemes map, while the rest of createIcon uses instance fields filled from XML. parseThemeXml
 * feeds those fields through one of two SAX handlers. IconSizeHandler writes into the icon as it
 * reads, while CalendarManifestHandler stages values and copies them in endDocument, either onto
 * the instance or onto one sThemes entry. updateContentDescription reads lastDescription, which
 * drawHolidayText sets while an icon is drawn, so the description reflects the most recent
 * holiday-mode draw.
 */
package calendar.icon;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.icu.text.SimpleDateFormat;
import android.text.TextUtils;
import android.text.format.Time;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import icon.IconProcessUtil;
import log2.Logger;
import app.nightmode.NightModeHelper;
import app.launcher.settings.ScreenScaler;
import app.theme.ThemeUtils;
import app.util3.BitmapUtils;
import app.util3.CalendarIconHelper;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherUtilities;
import app.util3.TypefaceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class DynamicCalendarIcon extends DynamicIconBase{
	/**
	 * Created lazily by getInstance. The field is volatile so that, under double-checked locking,
	 * a thread that sees a non-null reference also sees a fully constructed object.
	 */
	public static volatile DynamicCalendarIcon instance;
	public static String sharpTag="Launcher.DynamicCalendarIcon_sharp";
	/**
	 * When true, createIcon returns null for non-test requests, and createExploreIcon returns null
	 * unless the morph icon is active. The XML tag "calendar" sets it in both handlers.
	 */
	public boolean mCalendarEnabled=true;
	public boolean mCalendarWeek=true;
	/**
	 * Text sizes and offsets start as design values multiplied by the shared sScale factor. Both
	 * handlers replace them with XML values scaled the same way.
	 */
	public int mWeektextsize=(int) (18.0F*sScale);
	/**
	 * Colours are ARGB ints whose top byte is alpha, so a leading 0xFF means fully opaque.
	 */
	public int mWeektextcolor=0xFFFFFFFF;
	public int mWeekleftoffset=0;
	public int mWeektopoffset=0;
	public boolean mCalendarDate=true;
	public int mDatetextsize=(int) (45.0F*sScale);
	public int mFontsWeight = (int)(45.0F*sScale);
	public  int mThemeResVersion = 0;
	public int mDatetextcolor=0xFF3E3E3E;
	public int mDateleftoffset=0;
	public int mDatetopoffset=0;
	public String mCalendarBgPath=null;
	/**
	 * When true, createIcon first tries a per-day image named after the day of the month. Only
	 * CalendarManifestHandler sets it, from the "dateimage" tag.
	 */
	public boolean mDateImage;
	public int mDefaultFontsWeight=60;
    /**
     * Holds the text last drawn by drawHolidayText (a holiday name or the weekday), which
     * updateContentDescription appends to the accessibility text. drawWeekdayText leaves it
     * unchanged.
     */
    public  String lastDescription;
	public int defaultState;

	/**
	 * Keyed by morph state 3, 4, 5 and 6 and shared by every instance. Each run of initThemes
	 * replaces all four entries, discarding any values a theme manifest wrote into them.
	 */
	public static Map<Integer, CalendarTheme> sThemes = new HashMap<Integer, CalendarTheme>();
	public String cachedPath=null;

	/**
	 * defaultState is fixed at 3, the same state key that createDefaultIcon and getIconForSize
	 * request. initThemes rebuilds the shared sThemes entries on every construction.
	 */
	public DynamicCalendarIcon(ComponentName cn) {
	    defaultState = 3;
		componentName=cn;
		initThemes();
	}
	public static DynamicCalendarIcon getInstance() {
		// double check instance
		if(instance==null){
			// The outer check skips locking once the instance exists. The inner check under the
			// class lock stops two threads that both saw null from building two icons.
			synchronized (DynamicCalendarIcon.class) {
				if(instance==null){
					instance=new DynamicCalendarIcon(CALENDAR_COMPONENT);
				}
			}
		}
		return instance;
	}

	/**
	 * Shrinks the paint's text size one pixel at a time until str fits maxWidth or the size
	 * reaches mindpSize, which acts as a pixel floor. Example: size 20, floor 18, text still too
	 * wide gives 19, then 18, and the loop then stops even if the text still overflows. A starting
	 * size at or below the floor is left unchanged. The paint is changed in place, so later draws
	 * keep the reduced size.
	 */
	public final void fitTextSize(Paint paint, int maxWidth, String str, int mindpSize) {
		int minPxSize = mindpSize;
		float size = paint.getTextSize();
		while (paint.measureText(str) > maxWidth && size > minPxSize) {
			paint.setTextSize(--size);
		}
	}

	/**
	 * Goes through createIcon with isTestIcon true and state 3, so it always reaches
	 * createExploreIcon, with the current theme style as the dynamic type.
	 */
	public Bitmap createDefaultIcon(Context context) {
	    return createIcon(context, true, 3, ThemeUtils.getCurrentThemeStyle());
	}
	
	
	/**
	 * Builds the icon for a given morph state in three steps. It decodes a background (or asks
	 * clockIconFactory for one) and copies it onto a fresh ARGB bitmap. It then draws the weekday
	 * or holiday line and the day number, with positions, sizes and colours from
	 * sThemes.get(currentMorphState). Returns null when the calendar flag blocks it, when the
	 * state is Integer.MIN_VALUE, or when no background bitmap could be obtained.
	 */
	public Bitmap createExploreIcon(Context context, int currentMorphState, int currentDynamicType) {
        if (mCalendarEnabled && !CalendarIconHelper.isMorphIconActive()) {
            Logger.error("Launcher.DynamicCalendarIcon", "createExploreDynamicIcon mCalendar is true, return null" + mCalendarEnabled);
            return null;
        }
        Bitmap icon = null;
        Canvas mIconCanvas = new Canvas();
        if (currentMorphState == Integer.MIN_VALUE) {
            Logger.error("Launcher.DynamicCalendarIcon", "createExploreDynamic currentMorphState is invalid, so return null");
            return null;
        }
        // The agenda flag feeds only the background file names chosen below.
        boolean mCollapsedGroup = isAgenda();
        Logger.debug("Launcher.DynamicCalendarIcon", "createExploreDynamic currentMorphState " + currentMorphState +
                ";agenda " + mCollapsedGroup + " BitmapUtils.getThirdThemeCalenderMorphIcon() " + CalendarIconHelper.isMorphIconActive());
        // Morph-icon mode reads from the theme icon path, plus the style folder, plus the dynamic
        // type number. Otherwise getMorphPrefix supplies the base. getExquisitePrefix gives the
        // last-resort base that loadCalendarBackground uses.
        String dynamicIconPath = CalendarIconHelper.isMorphIconActive() ? CalendarIconHelper.getThemeIconPath()
                + ThemeUtils.getStyleNamePath() + currentDynamicType + "/icons/dynamic_icon/" : getMorphPrefix(currentMorphState, currentDynamicType);
        String exploreDefaultIconPath = getExquisitePrefix(currentMorphState, currentDynamicType);
        Resources res = context.getResources();
        float du = res.getDisplayMetrics().density;
        Bitmap b = null;
        // The file background is used for any dynamic type other than 5 or 6. For types 5 and 6 it
        // is used only on a non-OriginOs theme whose version is known or whose morph icon is
        // inactive. Otherwise clockIconFactory draws the base at the two sizes that
        // getClockOffsets returns.
        if ((!ThemeUtils.isOriginOsTheme() && (ThemeUtils.isKnownThemeVersion() || !CalendarIconHelper.isMorphIconActive())) ||
                (currentDynamicType != 5 && currentDynamicType != 6)) {
            StringBuilder calendarBgPath = new StringBuilder();
            appendBackgroundPath(dynamicIconPath, du, calendarBgPath, getExploreBgName(currentMorphState, mCollapsedGroup, currentDynamicType));
            b = CalendarIconHelper.isMorphIconActive() ? CalendarIconHelper.decodeIconBitmap(calendarBgPath.toString(), "createExploreCalendarIcon_0") :
                        BitmapUtils.decodeFileScaled(calendarBgPath.toString(), "createExploreCalendarIcon_1");
            // If the density-folder file gives no bitmap, loadCalendarBackground tries the folder
            // without res/ and then the default path.
            if (b == null) {
                b = loadCalendarBackground(calendarBgPath, currentMorphState, mCollapsedGroup, exploreDefaultIconPath,
                        du, currentDynamicType, dynamicIconPath);
            }
        } else {
            int[] clockSize = getClockOffsets(currentMorphState, currentDynamicType);
            b = clockIconFactory.createIconBitmap(LauncherApplication.getInstance(),
                    componentName.getPackageName(), componentName.getClassName(), false,
                    clockSize[0], clockSize[1], true, 0xFFFFFFFF, currentDynamicType, false, LauncherEnvironmentManager.getInstance().isWideColorGamutSupported());
            if (ScreenScaler.getInstance().isScreen1260()) {
                b = BitmapUtils.scaleIfNeeded(b);
            }
        }
        if (b != null) {
            NightModeHelper.disableNightMode(mIconCanvas);
            // The output matches the background's pixel size, and the background drawable is
            // stretched to fill it exactly.
            icon = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
            mIconCanvas.setBitmap(icon);
            CopyableBitmapDrawable fg = new CopyableBitmapDrawable(res, b);
            fg.setBounds(0, 0, icon.getWidth(), icon.getHeight());
            Logger.debug("Launcher.DynamicCalendarIcon", "createExploreDynamicIcon icon " + icon.getWidth() + "; " + icon.getHeight());
            fg.draw(mIconCanvas);
            Paint mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setAntiAlias(true);
            // The day number is plain decimal text with no padding, e.g. "7" on the seventh.
            String dayofmonth = "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            Logger.debugAndRecord("Launcher.DynamicCalendarIcon", "createExploreDynamicIcon date =" + dayofmonth, true);
            int weekheight = (int) res.getDimension(R.dimen.cc_explore_desktop_weektextviewheight);
            int dateheight = (int) res.getDimension(R.dimen.cc_explore_desktop_datetextviewheight);
            Logger.debug("Launcher.DynamicCalendarIcon", "createExploreDynamicIcon Config:" + res.getConfiguration().toString() + ", weekHeight:" + weekheight
                    + ", dateHeight" + dateheight + ", mWeektextsize :" + mWeektextsize + ", mDatetextsize" + mDatetextsize + ";mCalendarweek " + mCalendarWeek + ";mCalendardate " + mCalendarDate);
            // The CalendarTheme getters dereference their argument. A morph state with no sThemes
            // entry (anything other than 3, 4, 5 or 6 after initThemes) therefore throws
            // NullPointerException at the getFontsWeight call below.
            CalendarTheme calendarTheme = sThemes.get(currentMorphState);
            float textAlignX = 0.0F;
            float textAlignY = 0.0F;
            Logger.debug("Launcher.DynamicCalendarIcon", "createExploreDynamicIcon mThemeResVersion:" + mThemeResVersion + ",mFontsWeight:"
                    + CalendarTheme.getFontsWeight(calendarTheme) + "; " + currentMorphState);
            Typeface typeface = TypefaceHelper.getVariationTypeface(CalendarTheme.getFontsWeight(calendarTheme), Typeface.NORMAL);
            if (null == typeface) {
                Logger.debug("Launcher.DynamicCalendarIcon", "createExploreDynamicIcon typeface is null, so return default typeface");
                typeface = Typeface.DEFAULT;
            }
            mTextPaint.setTypeface(typeface);
            if (mCalendarWeek) {
                mIconCanvas.save();
                String currentWeek = "" + getWeekDayName(context);
                // Field roles follow the CalendarTheme field notes: mDateTextX holds the weekday
                // text size, mTextX its x, and mWeekTextY its baseline y. With Align.CENTER the x
                // is the centre of the text.
                mTextPaint.setTextSize(CalendarTheme.getDateTextX(calendarTheme));
                // The weekday colour is the theme's week colour for an unknown theme version with
                // the morph icon off. Dynamic types 5 and 6 use the shared style colour, and
                // everything else uses a fixed resource colour.
                if (!ThemeUtils.isKnownThemeVersion() && !CalendarIconHelper.isMorphIconActive()) {
                    mTextPaint.setColor(CalendarTheme.getWeekTextColor(calendarTheme));
                } else if (currentDynamicType != 5 && currentDynamicType != 6) {
                    mTextPaint.setColor(LauncherApplication.getInstance().getColor(R.color.os11_common_60black));
                } else {
                    mTextPaint.setColor(sStyleTextColor);
                }
                Rect targetRect = new Rect();
                // targetRect only holds the measured bounds. The draw position comes from the
                // theme values below.
                mTextPaint.getTextBounds(currentWeek, 0, currentWeek.length(), targetRect);
                textAlignX = CalendarTheme.getTextX(calendarTheme);
                textAlignY = CalendarTheme.getWeekTextY(calendarTheme);
                Logger.debug("Launcher.DynamicCalendarIcon", "textX " + textAlignX + "; textY " + textAlignY
                        + "; " + currentWeek + "; current " + currentMorphState + "; " + CalendarTheme.getDateTextX(calendarTheme) + "; "
                        + CalendarTheme.getTextX(calendarTheme));
                // drawDateText may replace the weekday with a holiday name or a localized name,
                // and in holiday mode it updates lastDescription. save and restore bracket only
                // the canvas state, so paint changes carry on into the date step.
                drawDateText(context, res, mIconCanvas, textAlignX, textAlignY, mTextPaint, currentWeek);
                mIconCanvas.restore();
            }
            // Resolved every time but applied only in the known-version or morph-icon branch
            // below. The other branch keeps the weight-based typeface chosen for the weekday.
            Typeface typefaceDate = TypefaceHelper.getVariationTypeface(60, Typeface.NORMAL);
            if (null == typefaceDate) {
                Logger.debug("Launcher.DynamicCalendarIcon", "createExploreDynamicIcon typeface is null, so return default typeface");
                typefaceDate = Typeface.DEFAULT;
            }
            if (mCalendarDate) {
                mIconCanvas.save();
                // The date uses mDateTextY as its size, mDateTextSize as its x and mWeekTextY2 as
                // its baseline y. For state 3 with sScale 1, that is 96 px text centred at x 119
                // with baseline 176.
                mTextPaint.setTextSize(CalendarTheme.getDateTextY(calendarTheme));
                if (!ThemeUtils.isKnownThemeVersion() && !CalendarIconHelper.isMorphIconActive()) {
                    mTextPaint.setColor(CalendarTheme.getDateTextColor(calendarTheme));
                } else {
                    mTextPaint.setTypeface(typefaceDate);
                    if (currentDynamicType != 5 && currentDynamicType != 6) {
                        mTextPaint.setColor(CalendarTheme.getDateTextColor(calendarTheme));
                    } else {
                        mTextPaint.setColor(sStyleTextColor);
                    }
                }
                textAlignX = CalendarTheme.getDateTextSize(calendarTheme);
                textAlignY = CalendarTheme.getWeekTextY2(calendarTheme);
                Logger.debug("Launcher.DynamicCalendarIcon", "textX " + textAlignX + "; textY " + textAlignY
                        + "; " + dayofmonth + "; current " + currentMorphState + "; " + CalendarTheme.getWeekTextY2(calendarTheme)
                        + "; " + CalendarTheme.getDateTextSize(calendarTheme));
                mIconCanvas.drawText(dayofmonth, textAlignX, textAlignY, mTextPaint);
                mIconCanvas.restore();
            }
            // Detaching the bitmap lets the canvas be dropped without keeping a hold on the
            // returned icon.
            mIconCanvas.setBitmap(null);
            return icon;
        } else {
            Logger.error("Launcher.DynamicCalendarIcon", "createExploreDynamicIcon icon is null, so return null");
            return null;
        }
    }

    /**
     * Appends base, package, "/res/", a density folder and the file name to the caller's builder.
     * The density must match exactly: 1.5, 2, 3 or 4 pick the sw360dp hdpi to xxxhdpi folders. Any
     * other value, e.g. 2.625, appends neither folder nor file name, so the path ends at "res/".
     */
    public final void appendBackgroundPath(String dynamicIconPath, float du, StringBuilder calendarBgPath, String backgroundFileName) {
        calendarBgPath.append(dynamicIconPath);
        calendarBgPath.append(componentName.getPackageName());
        calendarBgPath.append("/");
        calendarBgPath.append("res/");
        if (du == 1.5f) {
            calendarBgPath.append("drawable-sw360dp-hdpi/");
            calendarBgPath.append(backgroundFileName);
        } else if (du == 2.0f) {
            calendarBgPath.append("drawable-sw360dp-xhdpi/");
            calendarBgPath.append(backgroundFileName);
        } else if (du == 3.0f) {
            calendarBgPath.append("drawable-sw360dp-xxhdpi/");
            calendarBgPath.append(backgroundFileName);
        } else if (du == 4f) {
            calendarBgPath.append("drawable-sw360dp-xxxhdpi/");
            calendarBgPath.append(backgroundFileName);
        }
        Logger.debug("Launcher.DynamicCalendarIcon", "createExploreDynamicIcon, calendarBgPath: " + calendarBgPath);
    }

	/**
	 * Picks the background file name from the environment's icon status map. The
	 * "com.evmerel.calendar.icon.status" entry is read only on an OriginOs theme with a non-empty
	 * map. A missing entry or 0 gives calendar_bg.png, and any other value, such as 1, gives
	 * calendar_bg_update.png. Every other case returns calendar_bg.png.
	 */
	public String getBackgroundFileName() {
		HashMap<String, Integer> target = LauncherEnvironmentManager.getInstance().getIconStatusMap();
		if (target != null && !target.isEmpty() && ThemeUtils.isOriginOsTheme()) {
			Integer urlStatus = target.get("com.evmerel.calendar.icon.status");
			if (urlStatus == null) {
				return "calendar_bg.png";
			}
			return urlStatus == 0 ? "calendar_bg.png" : "calendar_bg_update.png";
		}
		return "calendar_bg.png";
	}

	/**
	 * Makes the second and third tries for the explore background after the density-folder file
	 * failed. It tries base, package, "/", name (with no res folder), then the same under
	 * exploreDefaultIconPath. Reassigning calendarBgPath only swaps the local reference, so the
	 * caller's builder keeps its old text. The method may return null.
	 */
	public final Bitmap loadCalendarBackground(StringBuilder calendarBgPath, int currentMorphState, boolean mCollapsedGroup, String exploreDefaultIconPath, float du, int currentDynamicType,
				String dynamicIconPath) {
        Bitmap b;
        StringBuilder clockBgPath = new StringBuilder();
        String backgroundFileName = getBgName(currentMorphState, mCollapsedGroup, currentDynamicType);
        clockBgPath.append(dynamicIconPath);
        clockBgPath.append(componentName.getPackageName());
        clockBgPath.append("/");
        clockBgPath.append(backgroundFileName);
        b = CalendarIconHelper.isMorphIconActive() ? CalendarIconHelper.decodeIconBitmap(clockBgPath.toString(), "createExploreCalendarIcon_2") :
                       BitmapUtils.decodeFileScaled(clockBgPath.toString(), "createExploreCalendarIcon_3");
        if (b == null) {
            calendarBgPath = new StringBuilder();
            calendarBgPath.append(exploreDefaultIconPath);
            calendarBgPath.append(componentName.getPackageName());
            calendarBgPath.append("/");
            calendarBgPath.append(backgroundFileName);
            Logger.debug("Launcher.DynamicCalendarIcon", "getDynamicZeroBitmapBg, backgroundBitmap is null. reload form " + " calendarBgPath: " + calendarBgPath);
            b = CalendarIconHelper.isMorphIconActive() ? CalendarIconHelper.decodeIconBitmap(calendarBgPath.toString(), "createExploreCalendarIcon_4") :
                           BitmapUtils.decodeFileScaled(calendarBgPath.toString(), "createExploreCalendarIcon_5");
        }
        // As a last resort it calls createFallbackIcon. This happens only for a known,
        // non-OriginOs theme with a morph state other than MIN_VALUE and 3.
        if (b == null && ThemeUtils.isKnownThemeVersion() && !ThemeUtils.isOriginOsTheme()
                && currentMorphState != Integer.MIN_VALUE
                && currentMorphState != 3) {
            b = createFallbackIcon(dynamicIconPath, backgroundFileName, currentDynamicType, currentMorphState);
        }
        return b;
    }

	/**
	 * Both name builders return "calendar_bg" plus getSuffix with its third argument true. The
	 * suffix depends on the morph state, the agenda flag and the dynamic type.
	 */
	public String getExploreBgName(int currentMorphState, boolean mCollapsedGroup, int currentDynamicType) {
        return "calendar_bg" + getSuffix(currentMorphState, mCollapsedGroup, true, currentDynamicType);
    }

    public String getBgName(int currentMorphState, boolean mCollapsedGroup, int currentDynamicType) {
        return "calendar_bg" + getSuffix(currentMorphState, mCollapsedGroup, true, currentDynamicType);
    }
	
	/**
	 * Returns today's holiday name, or null. Lookups run only for Chinese settings: a default
	 * locale exactly equal to Locale.SIMPLIFIED_CHINESE, or a configuration country of TW or HK.
	 * The order is lunar holiday, then solar holiday, then special day, and the first non-null
	 * result wins. Calendar.MONTH is zero-based, so for March it gives 2 and 3 is passed.
	 */
	public final String getHolidayName(Context context) {
		Resources res = context.getResources();
		Calendar mCalendar = Calendar.getInstance();
		String country = res.getConfiguration().locale.getCountry();
		boolean isChinaLanguage = false;
		String holiday = null;
		Locale defaultLocale = Locale.getDefault();
		if ((Locale.SIMPLIFIED_CHINESE.equals(defaultLocale) || country.equals("TW") || country.equals("HK"))) {
			isChinaLanguage = true;
		}

		if (isChinaLanguage) {
			FestivalCalendar dayActions = FestivalCalendar.getInstance(context);
			holiday = dayActions.getLunarHoliday(mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH));
			if (holiday == null) {
				holiday = dayActions.getSolarHoliday(mCalendar.get(Calendar.YEAR),
						mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH));
			}
			if (holiday == null) {
				holiday = dayActions.getSpecialDay(mCalendar.get(Calendar.YEAR),
						mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar
								.DAY_OF_MONTH));
			}
		}
        if (Logger.isLoggable) {
            Logger.debug("Launcher.DynamicCalendarIcon", "isChinaLanguage: " + isChinaLanguage + ", holiday: " + holiday);
        }
		return holiday;
	}
	
	/**
	 * Test requests with a real state go to createExploreIcon. Otherwise the icon is drawn only
	 * when mCalendarEnabled is false, and it uses the XML-driven instance fields rather than
	 * sThemes.
	 */
	@Override
	public Bitmap createIcon(Context context, boolean isTestIcon, int currentMorphState, int currentDynamicType) {
	    if (isTestIcon && currentMorphState != Integer.MIN_VALUE) {
	        return createExploreIcon(context, currentMorphState, currentDynamicType);
        }
		if (mCalendarEnabled) {
			Logger.error("Launcher.DynamicCalendarIcon","mCalendar is true, return null"+mCalendarEnabled);
			return null;
		}
		String dynamicIconPath = getBasePath();
		String dayofmonth = "" + Calendar.getInstance().get(
				Calendar.DAY_OF_MONTH);
        Logger.debugAndRecord("Launcher.DynamicCalendarIcon", "createDynamicIcon date =" + dayofmonth, true);
		Bitmap b = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// size rounds the dimension to whole pixels while mDefaultIconSize truncates it, so the
		// two can differ by one. For example, 104.6 gives size 105 and mDefaultIconSize 104.
		int size = context.getResources().getDimensionPixelSize(R.dimen.icon_clip_size_104px);
		Resources res = context.getResources();
		int mDefaultIconSize = (int) res.getDimension(R.dimen.icon_clip_size_104px);
		Paint mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setAntiAlias(true);
		
		int weekheight = (int) res.getDimension(R.dimen.cc_explore_desktop_weektextviewheight);
		int dateheight = (int) res.getDimension(R.dimen.cc_explore_desktop_datetextviewheight);
		// maxWidth is passed to fitTextSize as its floor, so the weekday text is not shrunk below
		// that many pixels.
		int maxWidth = (int) res.getDimension(R.dimen.os_maxWidth);
		Logger.debug("Launcher.DynamicCalendarIcon", "Config:" + res.getConfiguration().toString() + ", weekHeight:" + weekheight + ", dateHeight" + dateheight + ", mWeektextsize :" + mWeektextsize + ", mDatetextsize" + mDatetextsize);
		String  currentWeek=""+getWeekDayName(context);
		mTextPaint.setTextSize(mWeektextsize);
		mTextPaint.setColor(mWeektextcolor);
		// The weekday is centred horizontally on the icon, shifted by mWeekleftoffset. Its
		// baseline is the week row height resource plus mWeektopoffset.
		float textX =mWeekleftoffset+(mDefaultIconSize)*0.5f;
		float textY=weekheight+mWeektopoffset;
		// In per-day image mode it loads base, package, "/", day, ".png", e.g. ".../7.png" on the
		// seventh. The image is stretched to size x size, and only the weekday line is drawn on
		// top, since the number is part of the image. If that file gives no bitmap, the normal
		// background path below runs.
		if (mDateImage) {
            String date = dynamicIconPath + componentName.getPackageName() + "/" + dayofmonth;
            Bitmap dyn = BitmapUtils.decodeFileScaled(date + ".png", "createCalendarIcon_1");
            if (dyn != null) {
                CopyableBitmapDrawable fg = new CopyableBitmapDrawable(context.getResources(), dyn);
                Bitmap icon = null;
                icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas mIconCanvas = new Canvas(icon);
                Rect oldBounds = new Rect();
                oldBounds.set(fg.getBounds());
                // The bounds are set for this draw and then restored, so the drawable is left as
                // it was.
                fg.setBounds(0, 0, size, size);
                fg.draw(mIconCanvas);
                fg.setBounds(oldBounds);
                Rect oBounds = new Rect();
                IconProcessUtil.computeOutlineRect(dyn, oBounds);
                if (mCalendarWeek) {
                    // The weekday is shrunk to fit 90% of the image's outline width. An outline
                    // 100 px wide gives a 90 px limit.
                    fitTextSize(mTextPaint, (int) (oBounds.width() * 0.9), currentWeek, maxWidth);
                    drawDateText(context, res, mIconCanvas, textX, textY, mTextPaint, currentWeek);
                }
                return icon;
            }
        }
		b = Bitmap.createBitmap(mDefaultIconSize,
				mDefaultIconSize, Bitmap.Config.ARGB_8888);
		Canvas mIconCanvas = new Canvas();
        NightModeHelper.disableNightMode(mIconCanvas);
		Rect oBounds = new Rect();
		mIconCanvas.setBitmap(b);
        float du = res.getDisplayMetrics().density;
        // The background is tried in the density folder under res/, then directly under the
        // package folder. If both fail, the method returns null.
        String backgroundFileName = getBackgroundFileName();
        String calendarBgPath = createBgPath(dynamicIconPath, backgroundFileName, du);
        Logger.debug("Launcher.DynamicCalendarIcon", "createDynamicIcon, calendarBgPath: " + calendarBgPath);
        Bitmap dyn = BitmapUtils.decodeFileScaled(calendarBgPath.toString(), "createCalendarIcon_2");
        if (dyn == null) {
            calendarBgPath = dynamicIconPath + componentName.getPackageName() + "/" + backgroundFileName;
            Logger.debug("Launcher.DynamicCalendarIcon", "createDynamicIcon, b is null. calendarBgPath: " + calendarBgPath);
            dyn = BitmapUtils.decodeFileScaled(calendarBgPath.toString(), "createCalendarIcon_3");
        }
        if (dyn != null) {
            // The background is scaled to size and centred on the mDefaultIconSize canvas. Integer
            // division truncates toward zero, so in the 105/104 case the offset is (104-105)/2 = 0
            // and the extra pixel runs past the right and bottom edges.
            dyn = Bitmap.createScaledBitmap(dyn, size, size, true);
            CopyableBitmapDrawable fg = new CopyableBitmapDrawable(res, dyn);
            int left = (mDefaultIconSize - size) / 2;
            int top = (mDefaultIconSize - size) / 2;
            int right = size + left;
            int bottom = size + top;
            Rect oldBounds = new Rect();
            oldBounds.set(fg.getBounds());
            fg.setBounds(left, top, right, bottom);
            fg.draw(mIconCanvas);
            fg.setBounds(oldBounds);
            // oBounds is taken from the canvas bitmap b after the background is drawn. The weekday
            // fit and the date placement below are both measured against it.
            IconProcessUtil.computeOutlineRect(b, oBounds);
            Logger.debug("Launcher.DynamicCalendarIcon", "mThemeResVersion:" + mThemeResVersion + ",mFontsWeight:" + mFontsWeight);
            Typeface typeface = LauncherUtilities.getTypeface(LauncherApplication.getInstance(), mFontsWeight);
            if (null == typeface) {
                Logger.debug("Launcher.DynamicCalendarIcon", "typeface is null, so return default typeface");
                typeface = Typeface.DEFAULT;
            }
            mTextPaint.setTypeface(typeface);
            // A fixed scale above 1 shrinks the date text, e.g. 45 / 1.25 = 36 px. A scale below 1
            // raises the weekday by 20 px and, only when the weekday is hidden, lowers the date by
            // 20 px. At exactly 1 neither applies.
            float scale = ScreenScaler.getInstance().getFixedScale(true);
            float datetextsize = mDatetextsize;
            float fixedAddHeight = 0.0F;
            if (scale - 1.0f > 0.0F) {
                datetextsize = mDatetextsize / scale;
            } else if (scale - 1.0f < 0.0F) {
                fixedAddHeight = 20.0F;
            }
            if (mCalendarWeek) {
                fitTextSize(mTextPaint, (int) (oBounds.width() * 0.9), currentWeek, maxWidth);
                drawDateText(context, res, mIconCanvas, textX, textY - fixedAddHeight, mTextPaint, currentWeek);
            }
            mTextPaint.setTextSize(datetextsize);
            mTextPaint.setColor(mDatetextcolor);
            Rect bounds = new Rect();
            // bounds is measured with the earlier typeface before the reset. Only its height is
            // used, to set the baseline inside ib.
            mTextPaint.getTextBounds(dayofmonth, 0, dayofmonth.length(), bounds);
            Bitmap ib = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas date_c = new Canvas();
            NightModeHelper.disableNightMode(date_c);
            date_c.setBitmap(ib);
            // reset clears the week typeface, size and colour, and returns alignment to LEFT, so
            // the number starts at textX inside the scratch bitmap. Its final position comes from
            // the outline, not from textX.
            mTextPaint.reset();
            Typeface typefaceDynamicDate = LauncherUtilities.getTypeface(LauncherApplication.getInstance(), 770);
            if (null == typefaceDynamicDate) {
                Logger.debug("Launcher.DynamicCalendarIcon", "typeface is null, so return default typeface");
                typefaceDynamicDate = Typeface.DEFAULT;
            }
            mTextPaint.setTypeface(typefaceDynamicDate);
            mTextPaint.setTextSize(datetextsize);
            mTextPaint.setColor(mDatetextcolor);
            mTextPaint.setAntiAlias(true);
            date_c.drawText(dayofmonth, textX , bounds.height() + 30, mTextPaint);
            // computeOutlineRect replaces bounds with a rectangle taken from ib. The placement
            // below therefore uses the drawn number rather than the font metrics.
            IconProcessUtil.computeOutlineRect(ib, bounds);
            float totalTop = dateheight + mDatetopoffset;
            float paddingDimension = LauncherUtilities.getOsPaddingDimension(context, dayofmonth);
            // dx lines up the number's centre with the background outline's centre, then shifts
            // left by the padding LauncherUtilities gives for this day string. Example: oBounds
            // spanning 0 to 100 and number bounds spanning 40 to 70 give 50 - 55 = -5, minus the
            // padding.
            float dx = oBounds.left + oBounds.width() / 2 - (bounds.left + bounds.width() / 2) - paddingDimension;
            float dy = oBounds.top + oBounds.height() / 2 - (bounds.top + bounds.height() / 2) + fixedAddHeight;
            // With the weekday shown, dy first lines up the number's top with the outline's top,
            // and totalTop is the date row height plus its offset. Without the weekday, dy keeps
            // the centred value and totalTop is mDatetopoffset plus 40% of size. Example with the
            // weekday: oBounds.top 10, bounds.top 40, height 30 and totalTop 60 give -30 + 60 - 30
            // = 0.
            if (mCalendarWeek) {
                dy = oBounds.top - bounds.top;
            } else {
                totalTop = mDatetopoffset + size * 0.4f;
            }
            dy = dy + totalTop - bounds.height();
            mTextPaint.reset();
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // The number bitmap is always built, but it is drawn only when mCalendarDate is true.
            if (mCalendarDate) {
                mIconCanvas.drawBitmap(ib, dx, dy, mTextPaint);
            }
            // The canvas is detached before ib is recycled. Its pixels have already been drawn
            // onto b, which is returned.
            mIconCanvas.setBitmap(null);
            ib.recycle();
            return b;
        } else {
            Logger.error("Launcher.DynamicCalendarIcon", "return null");
            return null;
        }
	}

    /**
     * String form of appendBackgroundPath, with the same exact-density folders. Any other density
     * leaves the result ending at "res/".
     */
    private String createBgPath(String dynamicIconPath, String backgroundFileName, float du) {
        String calendarBgPath = dynamicIconPath + componentName.getPackageName() + "/" + "res/";
        if (du == 1.5f) {
            calendarBgPath = calendarBgPath + "drawable-sw360dp-hdpi/" + backgroundFileName;
        } else if (du == 2.0f) {
            calendarBgPath = calendarBgPath + "drawable-sw360dp-xhdpi/" + backgroundFileName;
        } else if (du == 3.0f) {
            calendarBgPath = calendarBgPath + "drawable-sw360dp-xxhdpi/" + backgroundFileName;
        } else if (du == 4f) {
            calendarBgPath = calendarBgPath + "drawable-sw360dp-xxxhdpi/" + backgroundFileName;
        }
        return calendarBgPath;
    }

    /**
     * Time.weekDay runs from 0 for Sunday to 6 for Saturday, and the modulo keeps that range.
     * Languages other than "zh" use the day_* strings. "zh", or a null from getWeekDayString,
     * falls back to the cc_days_of_week_array entry, which needs at least seven items.
     */
    public final String getWeekDayName(Context context) {
        Time time = new Time();
        time.set(System.currentTimeMillis());
        String[] weeknames = context.getResources().getStringArray(R.array.cc_days_of_week_array);
        String language = context.getResources().getConfiguration().locale.getLanguage();
        String defaultWeekName = null;
        int day = time.weekDay % 7;
        if (!"zh".equals(language)) {
            defaultWeekName = getWeekDayString(context, day);
        }
        if (defaultWeekName != null) {
            return defaultWeekName;
        }
        return weeknames[day];
    }

    /**
     * Maps 0 to Sunday through 6 to Saturday. Any other value returns null.
     */
    public final String getWeekDayString(Context context, int day) {
        switch (day) {
            case 0:
                return context.getResources().getString(R.string.day_sun);
            case 1:
                return context.getResources().getString(R.string.day_mon);
            case 2:
                return context.getResources().getString(R.string.day_tue);
            case 3:
                return context.getResources().getString(R.string.day_wed);
            case 4:
                return context.getResources().getString(R.string.day_thu);
            case 5:
                return context.getResources().getString(R.string.day_fri);
            case 6:
                return context.getResources().getString(R.string.day_sat);
            default:
                return null;
        }
    }

    /**
     * The ICU pattern "EEEE" gives the full weekday name in the default FORMAT locale. Only
     * drawWeekdayText uses it, for "zh".
     */
    public final String getLocalizedWeekDay(Context context) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.getDefault(Locale.Category.FORMAT));
        return simpleDateFormat.format(calendar.getTime());
    }

	/**
	 * Fills sThemes keys 3 to 6, multiplying each value by sScale and truncating. Setter names
	 * differ from their roles: setTextX is the weekday x, setWeekTextY the weekday y, setDateTextX
	 * the weekday size, setDateTextSize the date x, setWeekTextY2 the date y, and setDateTextY the
	 * date size. Example for key 3 with sScale 1.5: the weekday sits at x 180, y 124, with size
	 * 54.
	 */
	public final void initThemes() {
		CalendarTheme current = new CalendarTheme();
		CalendarTheme.setTextX(current, (int) (DynamicIconBase.sScale*120));
		CalendarTheme.setWeekTextY(current, (int) (DynamicIconBase.sScale*83));
		CalendarTheme.setDateTextX(current, (int) (DynamicIconBase.sScale*36));
		CalendarTheme.setWeekTextColor(current, Color.parseColor("#FFF55353"));
		CalendarTheme.setDateTextSize(current, (int) (DynamicIconBase.sScale*119));
		CalendarTheme.setWeekTextY2(current, (int) (DynamicIconBase.sScale*176));
		CalendarTheme.setDateTextY(current, (int) (DynamicIconBase.sScale*96));
		CalendarTheme.setDateTextColor(current, Color.parseColor("#000000"));
		CalendarTheme.setFontsWeight(current, 45);
		sThemes.put(3, current);

		        // Key 4 doubles key 3's x positions (240 instead of 120 for the weekday, 240
		        // instead of 119 for the date). It keeps the same y values and sizes.
		        CalendarTheme current1 = new CalendarTheme();
			CalendarTheme.setTextX(current1, (int) (DynamicIconBase.sScale*240));
			CalendarTheme.setWeekTextY(current1, (int) (DynamicIconBase.sScale*83));
			CalendarTheme.setDateTextX(current1, (int) (DynamicIconBase.sScale*36));
			CalendarTheme.setWeekTextColor(current1, Color.parseColor("#FFF55353"));
			CalendarTheme.setDateTextSize(current1, (int) (DynamicIconBase.sScale*240));
			CalendarTheme.setWeekTextY2(current1, (int) (DynamicIconBase.sScale*176));
			CalendarTheme.setDateTextY(current1, (int) (DynamicIconBase.sScale*96));
			CalendarTheme.setDateTextColor(current1, Color.parseColor("#000000"));
			CalendarTheme.setFontsWeight(current1, 45);
			sThemes.put(4, current1);
			
		// Key 5 keeps key 3's x values and sizes but moves both lines down, to weekday y 197 and
		// date y 296 before scaling.
		CalendarTheme current3 = new CalendarTheme();
		CalendarTheme.setTextX(current3, (int) (DynamicIconBase.sScale*120));
		CalendarTheme.setWeekTextY(current3, (int) (DynamicIconBase.sScale*197));
		CalendarTheme.setDateTextX(current3, (int) (DynamicIconBase.sScale*36));
		CalendarTheme.setWeekTextColor(current3, Color.parseColor("#FFF55353"));
		CalendarTheme.setDateTextSize(current3, (int) (DynamicIconBase.sScale*119));
		CalendarTheme.setWeekTextY2(current3, (int) (DynamicIconBase.sScale*296));
		CalendarTheme.setDateTextY(current3, (int) (DynamicIconBase.sScale*96));
		CalendarTheme.setDateTextColor(current3, Color.parseColor("#000000"));
		CalendarTheme.setFontsWeight(current3, 45);
		sThemes.put(5, current3);
		
		// Key 6 uses the wider x values with its own rows and larger text: date size 158, weekday
		// size 66, and font weight 50.
		CalendarTheme current4 = new CalendarTheme();
		CalendarTheme.setTextX(current4, (int) (DynamicIconBase.sScale*240));
		CalendarTheme.setWeekTextY(current4, (int) (DynamicIconBase.sScale*185));
		CalendarTheme.setDateTextX(current4, (int) (DynamicIconBase.sScale*66));
		CalendarTheme.setWeekTextColor(current4, Color.parseColor("#FFF55353"));
		CalendarTheme.setDateTextSize(current4, (int) (DynamicIconBase.sScale*239));
		CalendarTheme.setWeekTextY2(current4, (int) (DynamicIconBase.sScale*339));
		CalendarTheme.setDateTextY(current4, (int) (DynamicIconBase.sScale*158));
		CalendarTheme.setDateTextColor(current4, Color.parseColor("#000000"));
		CalendarTheme.setFontsWeight(current4, 50);
		sThemes.put(6, current4);
	}

	@Override
	public Bitmap getIcon(Context context) {
		// When the base class yields nothing and the default theme has launcher/iconsize.xml, that
		// file is parsed into the instance fields through IconSizeHandler. The icon is then
		// rebuilt through createDefaultIcon. Without the file, null is returned.
		Bitmap b = super.getIcon(context);
		if (b == null) {
			File configFile = new File(
					ThemeUtils.getDefaultThemePath() + "launcher/iconsize.xml");
			if (configFile.exists()) {
				Logger.debugWithCallers("Launcher.DynamicCalendarIcon","getIcon config:"+configFile);
				parseThemeXml(configFile, false, Integer.MIN_VALUE, false);
				return createDefaultIcon(context);
			}
		}
		return b;
	}

	@Override
	public Bitmap getIconForSize(Context context, int iconSize) {
		// Asks createScaledIcon for state 3 with the test flag set, the same state that
		// createDefaultIcon uses.
		return createScaledIcon(context, true, 3, iconSize);
	}

	/**
	 * Handler for the default theme's iconsize.xml. It writes each value straight into the
	 * enclosing icon's fields as text arrives. Its month* and calendarmonth tags fill the same
	 * date fields that the manifest handler fills from its date* tags.
	 */
	public class IconSizeHandler extends DefaultHandler {
		public String mCurrentTag;
		public String mText = "";

		@Override
		public void startElement(String uri, String localName, String tag,
				Attributes attrs) throws SAXException {
			// localName is empty when the parser is not namespace-aware, so the qualified tag name
			// is used instead. mText is cleared so text does not carry over from one element to
			// the next.
			mCurrentTag= TextUtils.isEmpty(localName) ? tag : localName;
			mText = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// SAX may hand one element's text over in several pieces; they are joined.
			mText = mText + new String(ch, start, length);
			String ss = mText;
			// Each call parses the whole joined text again and overwrites the field, so the last
			// piece leaves the complete value.
			if ("calendar".equals(mCurrentTag)) {
				mCalendarEnabled=Boolean.parseBoolean(ss);
			}else if ("calendartweek".equals(mCurrentTag)) {
				mCalendarWeek=Boolean.parseBoolean(ss);
			}else if("weektextsize".equals(mCurrentTag)){
				// Unlike CalendarManifestHandler, this handler catches no NumberFormatException. A
				// bad number aborts the parse, and parseThemeXml logs the failure. Fields set
				// before the bad tag keep their new values, because this handler writes straight
				// into the icon.
				mWeektextsize=(int) (Integer.parseInt(ss)*sScale);
			}else if("weektextcolor".equals(mCurrentTag)){
				// The week colour is stored exactly as given, with no alpha forced: 16777215 stays
				// 0x00FFFFFF.
				mWeektextcolor=Integer.parseInt(ss);
			}else if("weekleftoffset".equals(mCurrentTag)){
				mWeekleftoffset=(int) (Integer.parseInt(ss)*sScale);
			}else if("weektopoffset".equals(mCurrentTag)){
				mWeektopoffset=(int) (Integer.parseInt(ss)*sScale);
			}else if("calendarmonth".equals(mCurrentTag)){
				mCalendarDate=Boolean.parseBoolean(ss);
			}else if("monthtextsize".equals(mCurrentTag)){
				mDatetextsize=(int) (Integer.parseInt(ss)*sScale);
			}else if("monthtextcolor".equals(mCurrentTag)){
				// 0 selects the default date colour. Any other value has its alpha byte set, so
				// 4079166 (0x3E3E3E) becomes 0xFF3E3E3E.
				mDatetextcolor=Integer.parseInt(ss);
				if(mDatetextcolor==0){
					mDatetextcolor=0xff3e3e3e;
				}else {
					mDatetextcolor=0xff000000|mDatetextcolor;
				}
			}else if("monthleftoffset".equals(mCurrentTag)){
				mDateleftoffset=(int) (Integer.parseInt(ss)*sScale);
			}else if("monthtopoffset".equals(mCurrentTag)){
				mDatetopoffset=(int) (Integer.parseInt(ss)*sScale);
			}else {
                // This branch is also reached for whitespace between elements, because endElement
                // clears the tag and characters then sees null.
                if(Logger.isLoggable) {
                    Logger.debugDisabled("Launcher.DynamicCalendarIcon","unknow tag "+mCurrentTag+" is found when read theme");
                }
			}
		}

		@Override
		public void endElement(String uri, String localName, String tag)
				throws SAXException {
			// Clearing the tag stops text after the closing tag from being applied to the last
			// element's field.
			mCurrentTag = null;
		}
	}

	/**
	 * Builds a suffix of ", ", the formatted month and day, and lastDescription. If the
	 * description already has a part after its first comma that differs from the suffix,
	 * everything after the first part is replaced. Otherwise the suffix is appended only when the
	 * title does not already contain it. A null icon or an empty description is ignored.
	 */
	public void updateContentDescription(ItemIcon itemIcon) {
		if (null == itemIcon || TextUtils.isEmpty(itemIcon.getContentDescription())) {
			return;
		}
		String title = itemIcon.getContentDescription().toString();
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so one is added before formatting.
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		String contentDate = itemIcon.getResources().getString(
				R.string.cc_calendar_content_label_format, month, date);
		String dayOfCalendar = ", " + contentDate;
		dayOfCalendar += lastDescription;
		String[] divText = title.split(",");
		if (divText.length > 1 && !divText[1].equals(dayOfCalendar)) {
			itemIcon.setContentDescription(divText[0] + dayOfCalendar);
		} else if (!title.contains(dayOfCalendar)) {
			itemIcon.setContentDescription(title + dayOfCalendar);
		}
	}

	/**
	 * Chooses the source for the weekday row. Weekday-only mode draws a weekday name; otherwise a
	 * holiday name, when there is one, takes precedence.
	 */
	public final void drawDateText(Context context, Resources res, Canvas mIconCanvas,
			float textX, float textY, Paint mTextPaint, String currentWeek) {
		if (LauncherEnvironmentManager.getInstance().isWeekdayOnlyMode()) {
			drawWeekdayText(context, res, mIconCanvas, textX, textY, mTextPaint, currentWeek);
		} else {
			drawHolidayText(context, res, mIconCanvas, textX, textY, mTextPaint, currentWeek);
		}
	}

	public final void drawHolidayText(
			Context context, Resources res, Canvas mIconCanvas,
			float textX, float textY, Paint mTextPaint, String currentWeek) {
		String holidayName = null;
		// An IndexOutOfBoundsException from the holiday lookups is logged and treated as no
		// holiday, so the weekday is drawn instead.
		try {
			holidayName = getHolidayName(context);
		} catch (IndexOutOfBoundsException e) {
			Logger.debug("Launcher.DynamicCalendarIcon",e.toString());
		}
		if (holidayName != null) {
			mIconCanvas.drawText(holidayName, textX, textY, mTextPaint);
			lastDescription = holidayName;
		} else {
			mIconCanvas.drawText(currentWeek, textX, textY, mTextPaint);
			lastDescription = currentWeek;
		}
	}

	public final void drawWeekdayText(
			Context context, Resources res, Canvas mIconCanvas,
			float textX, float textY, Paint mTextPaint, String currentWeek) {
		String language = res.getConfiguration().locale.getLanguage();
		// For Chinese, the ICU full weekday name replaces currentWeek. lastDescription is not
		// touched in this mode.
		if (language.equals("zh")) {
			mIconCanvas.drawText(getLocalizedWeekDay(context), textX, textY, mTextPaint);
		} else {
			mIconCanvas.drawText(currentWeek, textX, textY, mTextPaint);
		}
	}

	/**
	 * Chooses the handler by comparing the file's absolute path with the default theme's
	 * launcher/iconsize.xml. Any exception from opening or parsing is logged and not rethrown. The
	 * stream is closed in finally on every path.
	 */
	@Override
	public void parseThemeXml(File xml, boolean isTheme, int themeStyle, boolean isInstall) {
	    FileInputStream fis = null;
	    try {
	        fis = new FileInputStream(xml);
	        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
	        SAXParser saxParser = saxParserFactory.newSAXParser();
	        if (xml.getAbsolutePath().equals(ThemeUtils.getDefaultThemePath() + "launcher/iconsize.xml")) {
	            IconSizeHandler handler = new IconSizeHandler();
	            // mCalendarBgPath is set to the default theme's calendar_bg.png before parsing
	            // starts, so it stays set even if the parse then fails.
	            mCalendarBgPath = ThemeUtils.getDefaultThemePath() + "launcher/calendar_bg.png";
	            saxParser.parse(fis, handler);
	        } else {
	            // isTheme, themeStyle and isInstall matter only in the manifest handler's
	            // endDocument.
	            saxParser.parse(fis, new CalendarManifestHandler(isTheme, themeStyle, isInstall));
	        }
	    } catch (Exception e) {
	        Logger.debugWithThrowable("Launcher.DynamicCalendarIcon", "parser dynamic icon manifest failed!", e);
	    } finally {
	        LauncherUtilities.closeQuietly(fis);
	    }
	}

	/**
	 * Holds nothing to free, so the override is empty.
	 */
	@Override
	public void release() {
	}

	/**
	 * Layout values for one morph state, read and written through static accessors that take the
	 * instance. The field names do not match their roles, so go by the trailing notes.
	 */
	public static class CalendarTheme {
		public int mTextX; //the x of week name
		public int mWeekTextY;  //the y of week name
		public int mDateTextX;  //the size of week name
		public int mWeekTextColor;  //the color of week name
		public int mDateTextSize;  //the x of date
		public int mWeekTextY2;  //the y of date
		public int mDateTextY;  //the size of date
		public int mDateTextColor;  //the color of date
		public int mFontsWeight;

		/**
		 * Defaults scaled by sScale with font weight 45. initThemes overwrites them for keys 3 to
		 * 6.
		 */
		public CalendarTheme() {
			mTextX=(int) (DynamicIconBase.sScale*36);
			mWeekTextY=(int) (DynamicIconBase.sScale*53);
			mDateTextX=(int) (DynamicIconBase.sScale*35);
			mWeekTextColor=Color.parseColor("#FFF55353");
			mDateTextSize=(int) (DynamicIconBase.sScale*93);
			mWeekTextY2=(int) (DynamicIconBase.sScale*53);
			mDateTextY=(int) (DynamicIconBase.sScale*100);
			mDateTextColor=Color.parseColor("#333231");
			mFontsWeight=45;
		}

		public static int getTextX(CalendarTheme obj) {
			return obj.mTextX;
		}

		/**
		 * Each setter returns the value it stores.
		 */
		public static int setTextX(CalendarTheme obj, int value) {
			obj.mTextX = value;
			return value;
		}

		public static int getWeekTextY(CalendarTheme obj) {
			return obj.mWeekTextY;
		}

		public static int setWeekTextY(CalendarTheme obj, int value) {
			obj.mWeekTextY = value;
			return value;
		}

		public static int getDateTextX(CalendarTheme obj) {
			return obj.mDateTextX;
		}

		public static int setDateTextX(CalendarTheme obj, int value) {
			obj.mDateTextX = value;
			return value;
		}

		public static int getWeekTextColor(CalendarTheme obj) {
			return obj.mWeekTextColor;
		}

		public static int setWeekTextColor(CalendarTheme obj, int value) {
			obj.mWeekTextColor = value;
			return value;
		}

		public static int getDateTextSize(CalendarTheme obj) {
			return obj.mDateTextSize;
		}

		public static int setDateTextSize(CalendarTheme obj, int value) {
			obj.mDateTextSize = value;
			return value;
		}

		public static int getWeekTextY2(CalendarTheme obj) {
			return obj.mWeekTextY2;
		}

		public static int setWeekTextY2(CalendarTheme obj, int value) {
			obj.mWeekTextY2 = value;
			return value;
		}

		public static int getDateTextY(CalendarTheme obj) {
			return obj.mDateTextY;
		}

		public static int setDateTextY(CalendarTheme obj, int value) {
			obj.mDateTextY = value;
			return value;
		}

		public static int getDateTextColor(CalendarTheme obj) {
			return obj.mDateTextColor;
		}

		public static int setDateTextColor(CalendarTheme obj, int value) {
			obj.mDateTextColor = value;
			return value;
		}

		public static int getFontsWeight(CalendarTheme obj) {
			return obj.mFontsWeight;
		}

		public static int setFontsWeight(CalendarTheme obj, int value) {
			obj.mFontsWeight = value;
			return value;
		}
	}

	/**
	 * Handler for a calendar icon manifest. Values collect in its own fields, which start at the
	 * same defaults as the icon's, and reach the icon only in endDocument. A tag absent from the
	 * file therefore gives the icon the handler's default, not the icon's current value.
	 */
	public class CalendarManifestHandler extends DefaultHandler {
	    public String mCurrentTag;
	    public String mText = "";
        /**
         * Stays null unless a non-empty background element appears. In the non-theme case that
         * null is then copied to the icon.
         */
        public String mCalendarBgPath;
        public boolean mIsTheme = false;
        public boolean mIsInstall = false;
        public int mThemeStyle = Integer.MIN_VALUE;
        public boolean mCalendarEnabled = true;
	    public boolean mDateImage;
        public boolean mCalendarWeek = true;
        public int mWeektextsize = (int) (18.0F * sScale);
        public int mWeektextcolor = 0xFFFFFFFF;
        public int mWeekleftoffset = 0;
        public int mWeektopoffset = 0;
        public boolean mCalendarDate = true;
        public int mDatetextsize = (int) (45.0F * sScale);
        public int mFontsWeight = (int) (45.0F * sScale);
	    public int mThemeResVersion = 0;
        public int mDatetextcolor = 0xFF3E3E3E;
        public int mDateleftoffset = 0;
        public int mDatetopoffset = 0;

        public CalendarManifestHandler (boolean isTheme, int themeStyle, boolean isInstall) {
            mIsTheme =  isTheme;
            mThemeStyle = themeStyle;
            mIsInstall = isInstall;
        }

        @Override
	    public void startElement(String uri, String localName, String tag,
                                 Attributes attrs) throws SAXException {
            mCurrentTag= TextUtils.isEmpty(localName) ? tag : localName;
            mText = "";
	    }

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// SAX may split one element's text into several characters() calls. The pieces are
			// joined, so a split value is read whole.
			mText = mText + new String(ch, start, length);
			String ss = mText;
            // A value that is not an integer is logged and skipped. The field keeps its earlier
            // value and parsing continues.
            try {
                if ("calendar".equals(mCurrentTag)) {
                    mCalendarEnabled = Boolean.parseBoolean(ss);
                } else if ("dateimage".equals(mCurrentTag)) {
                    mDateImage = Boolean.parseBoolean(ss);
                } else if ("calendartweek".equals(mCurrentTag)) {
                    mCalendarWeek = Boolean.parseBoolean(ss);
                } else if ("weektextsize".equals(mCurrentTag)) {
                    mWeektextsize = (int) (Integer.parseInt(ss) * sScale);
                } else if ("weektextcolor".equals(mCurrentTag)) {
                    // 0 maps to 0xFFFFFFFF. Any other value has its alpha byte set, so 16711680
                    // becomes 0xFFFF0000.
                    mWeektextcolor = Integer.parseInt(ss);
                    if (mWeektextcolor == 0) {
                        mWeektextcolor = 0xFFFFFFFF;
                    } else {
                        mWeektextcolor = 0xff000000 | mWeektextcolor;
                    }
                } else if ("weekleftoffset".equals(mCurrentTag)) {
                    mWeekleftoffset = (int) (Integer.parseInt(ss) * sScale);
                } else if ("weektopoffset".equals(mCurrentTag)) {
                    // Top offsets are scaled twice, by sScale and then by ScreenScaler's scale,
                    // and the compound assignment truncates back to int. For example, 10 with
                    // sScale 1.5 gives 15, and with a scale of 1.2 that becomes 18.
                    mWeektopoffset = (int) (Integer.parseInt(ss) * sScale);
                    mWeektopoffset *= ScreenScaler.getInstance().getScale();
                } else if ("calendardate".equals(mCurrentTag)) {
                    mCalendarDate = Boolean.parseBoolean(ss);
                } else if ("datetextsize".equals(mCurrentTag)) {
                    mDatetextsize = (int) (Integer.parseInt(ss) * sScale);
                } else if ("datetextcolor".equals(mCurrentTag)) {
                    mDatetextcolor = Integer.parseInt(ss);
                    // 0 maps to 0xFF000000 here, not to the icon's 0xFF3E3E3E default.
                    if (mDatetextcolor == 0) {
                        mDatetextcolor = 0xff000000;
                    } else {
                        mDatetextcolor = 0xff000000 | mDatetextcolor;
                    }
                } else if ("dateleftoffset".equals(mCurrentTag)) {
                    mDateleftoffset = (int) (Integer.parseInt(ss) * sScale);
                } else if ("datetopoffset".equals(mCurrentTag)) {
                    mDatetopoffset = (int) (Integer.parseInt(ss) * sScale);
                    mDatetopoffset *= ScreenScaler.getInstance().getScale();
                } else if ("background".equals(mCurrentTag)) {
                    if (!ss.isEmpty()) {
                        // The relative file name is resolved under the base path and the package
                        // folder, so "bg.png" becomes base, package, "/bg.png".
                        mCalendarBgPath = getBasePath() + DynamicCalendarIcon.this.componentName.getPackageName() + "/" + ss;
                    }
                } else if ("fontsweight".equals(mCurrentTag)) {
                    // The font weight is stored as given, without the sScale factor used in the
                    // field's initial value.
                    mFontsWeight = Integer.parseInt(ss);
                } else if("version".equals(mCurrentTag)) {
                    mThemeResVersion =  Integer.parseInt(ss);
                } else {
                    if (Logger.isLoggable) {
                        Logger.debugDisabled("Launcher.DynamicCalendarIcon", "unknow tag " + mCurrentTag + " is found when read theme");
                    }
                }
            } catch (NumberFormatException e) {
                Logger.error("Launcher.DynamicCalendarIcon", e.getMessage());
            }
		}

        @Override
        public void endDocument() throws SAXException {
            // Fields are staged on the handler and copied to the icon only once the whole document
            // has been read. A file that fails part way leaves the icon's previous values in
            // place, because parse errors skip endDocument. These five flags are copied for both
            // themes and non-themes, while sizes, colours, offsets and background only apply when
            // the manifest is not a theme.
            DynamicCalendarIcon.this.mCalendarEnabled = mCalendarEnabled;
            DynamicCalendarIcon.this.mCalendarWeek = mCalendarWeek;
            DynamicCalendarIcon.this.mDateImage = mDateImage;
            DynamicCalendarIcon.this.mThemeResVersion = mThemeResVersion;
            DynamicCalendarIcon.this.mCalendarDate = mCalendarDate;
            if (!mIsTheme) {
                DynamicCalendarIcon.this.mWeektextsize = mWeektextsize;
                DynamicCalendarIcon.this.mWeektextcolor = mWeektextcolor;
                DynamicCalendarIcon.this.mWeekleftoffset = mWeekleftoffset;
                DynamicCalendarIcon.this.mWeektopoffset = mWeektopoffset;
                DynamicCalendarIcon.this.mDatetextsize = mDatetextsize;
                DynamicCalendarIcon.this.mDatetextcolor = mDatetextcolor;
                DynamicCalendarIcon.this.mDateleftoffset = mDateleftoffset;
                DynamicCalendarIcon.this.mDatetopoffset = mDatetopoffset;
                DynamicCalendarIcon.this.mCalendarBgPath = mCalendarBgPath;
                DynamicCalendarIcon.this.mFontsWeight = mFontsWeight;
            } else {
                // A theme manifest updates an sThemes entry only for a real style and outside
                // install. The lookup needs an entry for mThemeStyle (3 to 6), or the setters
                // throw NullPointerException. This branch copies no colours into the theme.
                if (mThemeStyle == Integer.MIN_VALUE || mIsInstall) {
                    return;
                }
                CalendarTheme current = (CalendarTheme) DynamicCalendarIcon.getThemes().get(mThemeStyle);
                // Uses the same role mapping as initThemes. Week left offset goes to weekday x and
                // week top offset to weekday y. Week text size goes to weekday size, date left
                // offset to date x, date top offset to date y, and date text size to date size.
                CalendarTheme.setTextX(current, mWeekleftoffset);
                CalendarTheme.setWeekTextY(current, mWeektopoffset);
                CalendarTheme.setDateTextX(current, mWeektextsize);
                CalendarTheme.setDateTextSize(current, mDateleftoffset);
                CalendarTheme.setWeekTextY2(current, mDatetopoffset);
                CalendarTheme.setDateTextY(current, mDatetextsize);
                CalendarTheme.setFontsWeight(current, mFontsWeight);
            }
        }

        @Override
		public void endElement(String uri, String localName, String tag)
				throws SAXException {
			mCurrentTag = null;
		}
	}

	/**
	 * Returns the live static map, so any write through it changes what every icon reads.
	 */
	public static Map getThemes() {
		return sThemes;
	}
}
