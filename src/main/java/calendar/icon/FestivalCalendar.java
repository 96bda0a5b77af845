package calendar.icon;

import android.content.Context;
import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The festival names the calendar icon shows instead of the weekday in Chinese locales: lunar
 * festivals (through the platform's Chinese calendar), fixed solar festivals, and the days that
 * move (Qingming, Mother's Day, Father's Day). Months are 1 to 12; null means no festival.
 * Taiwan and Hong Kong get the traditional script.
 */
public final class FestivalCalendar {
    private static volatile FestivalCalendar sInstance;

    private static final int[][] LUNAR_DAYS = {{1, 1}, {1, 15}, {5, 5}, {7, 7}, {8, 15}, {9, 9}, {12, 8}};
    private static final String[] LUNAR_NAMES = {"春节", "元宵节", "端午节", "七夕", "中秋节", "重阳节", "腊八节"};
    private static final String[] LUNAR_NAMES_TRADITIONAL = {"春節", "元宵節", "端午節", "七夕", "中秋節", "重陽節", "臘八節"};

    private static final int[][] SOLAR_DAYS = {{1, 1}, {2, 14}, {3, 8}, {3, 12}, {5, 1}, {5, 4}, {6, 1}, {7, 1}, {8, 1}, {9, 10}, {10, 1}, {12, 25}};
    private static final String[] SOLAR_NAMES = {"元旦", "情人节", "妇女节", "植树节", "劳动节", "青年节", "儿童节", "建党节", "建军节", "教师节", "国庆节", "圣诞节"};
    private static final String[] SOLAR_NAMES_TRADITIONAL = {"元旦", "情人節", "婦女節", "植樹節", "勞動節", "青年節", "兒童節", "建黨節", "建軍節", "教師節", "國慶節", "聖誕節"};

    private final Context context;

    private FestivalCalendar(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FestivalCalendar getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FestivalCalendar.class) {
                if (sInstance == null) {
                    sInstance = new FestivalCalendar(context);
                }
            }
        }
        return sInstance;
    }

    private boolean traditional() {
        String country = context.getResources().getConfiguration().locale.getCountry();
        return "TW".equals(country) || "HK".equals(country);
    }

    /** The lunar festival of the day, New Year's Eve (last day of the twelfth month) included. */
    public String getLunarHoliday(int year, int month, int day) {
        ChineseCalendar lunar = new ChineseCalendar();
        lunar.setTimeInMillis(new GregorianCalendar(year, month - 1, day).getTimeInMillis());
        if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
            return null;
        }
        int lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
        int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (lunarMonth == 12 && lunarDay == lunar.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)) {
            return "除夕";
        }
        int index = indexOf(LUNAR_DAYS, lunarMonth, lunarDay);
        return index < 0 ? null : (traditional() ? LUNAR_NAMES_TRADITIONAL : LUNAR_NAMES)[index];
    }

    public String getSolarHoliday(int year, int month, int day) {
        int index = indexOf(SOLAR_DAYS, month, day);
        return index < 0 ? null : (traditional() ? SOLAR_NAMES_TRADITIONAL : SOLAR_NAMES)[index];
    }

    /** Qingming (the solar term, 4 or 5 April), Mother's Day (2nd Sunday of May), Father's Day (3rd Sunday of June). */
    public String getSpecialDay(int year, int month, int day) {
        if (month == 4 && day == qingmingDay(year)) {
            return "清明";
        }
        if (month == 5 && day == nthSunday(year, 5, 2)) {
            return traditional() ? "母親節" : "母亲节";
        }
        if (month == 6 && day == nthSunday(year, 6, 3)) {
            return traditional() ? "父親節" : "父亲节";
        }
        return null;
    }

    private static int indexOf(int[][] days, int month, int day) {
        for (int i = 0; i < days.length; i++) {
            if (days[i][0] == month && days[i][1] == day) {
                return i;
            }
        }
        return -1;
    }

    /** The April day of the Qingming solar term (the usual formula for the years 1901 to 2099). */
    private static int qingmingDay(int year) {
        int y = year % 100;
        double c = year >= 2001 ? 4.81 : 5.59;
        return (int) (y * 0.2422 + c) - (year >= 2001 ? y / 4 : (y - 1) / 4);
    }

    private static int nthSunday(int year, int month, int n) {
        Calendar calendar = new GregorianCalendar(year, month - 1, 1);
        int first = calendar.get(Calendar.DAY_OF_WEEK);
        int firstSunday = 1 + (Calendar.SUNDAY - first + 7) % 7;
        return firstSunday + (n - 1) * 7;
    }
}
