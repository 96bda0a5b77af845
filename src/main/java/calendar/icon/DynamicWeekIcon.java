package calendar.icon;

import android.content.ComponentName;
import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.text.TextUtils;

import com.evmerel.launcher2.ui.icon.ItemIcon;

import java.util.Calendar;
import java.util.Locale;

/**
 * The third live icon beside the clock and the calendar: the weather app's icon, which a dynamic
 * theme redraws for the current day. For TalkBack it appends the day of the week to the icon's
 * title, the way DynamicCalendarIcon appends the date and DynamicClockIcon the time.
 */
public class DynamicWeekIcon {
    public static final ComponentName WEEK_COMPONENT = DynamicIconBase.WEATHER_COMPONENT;

    private static volatile DynamicWeekIcon instance;

    public Context context;

    public DynamicWeekIcon(Context context) {
        // The application context keeps this process-wide instance from holding an activity; a
        // context without one is kept as given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static DynamicWeekIcon getInstance(Context context) {
        if (instance == null) {
            synchronized (DynamicWeekIcon.class) {
                if (instance == null) {
                    instance = new DynamicWeekIcon(context);
                }
            }
        }
        return instance;
    }

    /** The full name of today's weekday in the format locale, e.g. "Saturday". */
    public String getWeekDay() {
        // A new formatter on each call, so a change of the format locale shows in the next
        // description.
        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault(Locale.Category.FORMAT));
        return format.format(Calendar.getInstance().getTime());
    }

    /**
     * Keeps the title and replaces the text after its first comma with today's weekday; a
     * description without a comma gets the weekday appended once.
     */
    public void updateContentDescription(ItemIcon itemIcon) {
        if (itemIcon == null || TextUtils.isEmpty(itemIcon.getContentDescription())) {
            return;
        }
        String title = itemIcon.getContentDescription().toString();
        String weekDay = ", " + getWeekDay();
        String[] divText = title.split(",");
        // Only the part after the first comma is compared, trimmed: "Weather, Friday" read on a
        // Saturday becomes "Weather, Saturday", and anything after a second comma is dropped.
        if (divText.length > 1 && !(", " + divText[1].trim()).equals(weekDay)) {
            itemIcon.setContentDescription(divText[0] + weekDay);
        } else if (!title.contains(weekDay)) {
            itemIcon.setContentDescription(title + weekDay);
        }
    }
}
