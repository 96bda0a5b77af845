/*
 * Relates widget providers that come in day and night variants, keyed by flattened "package/class"
 * component strings. getProviderComponent builds the key, toNightProvider and toDayProvider look
 * it up in either direction, and pairNightWidgets uses them to pull night variants out of a list
 * and match each to its day widget; countUnpairedWidgets counts what is left after that removal.
 */
package app.grid;

import android.appwidget.AppWidgetProviderInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WidgetCountUtils {

    /**
     * Public and static, so every lookup reads the same table; values are scanned as well as keys,
     * so reverse lookups need a full pass.
     */
    public static Map<String, String> dayToNightMap = new HashMap<String, String>();

    static {
        // 区分小部件昼夜模式列表
        // key:昼间模式，value:夜间模式
        dayToNightMap.put(
                "com.vivo.musicwidgetmix/com.vivo.musicwidgetmix.widget.MusicDoubleWidgetWidgetProvider",
                "com.vivo.musicwidgetmix/com.vivo.musicwidgetmix.widget.DarkMusicDoubleWidgetWidgetProvider");
        dayToNightMap.put(
                "com.vivo.musicwidgetmix/com.vivo.musicwidgetmix.widget.MusicTripleWidgetWidgetProvider",
                "com.vivo.musicwidgetmix/com.vivo.musicwidgetmix.widget.DarkMusicTripleWidgetWidgetProvider");
        dayToNightMap.put(
                "com.vivo.widget.calendar/com.vivo.widget.calendar.newagendawidget.SimpleAgendaWidgetProvider",
                "com.vivo.widget.calendar/com.vivo.widget.calendar.newagendawidget" +
                ".SimpleAgendaWidgetProviderNight");
        dayToNightMap.put(
                "com.vivo.widget.calendar/com.vivo.widget.calendar.agenda.AgendaWidgetProvider",
                "com.vivo.widget.calendar/com.vivo.widget.calendar.agenda.AgendaWidgetProviderNight");
        dayToNightMap.put(
                "com.vivo.widget.calendar/com.vivo.widget.calendar.newmonthwidget.EventAppWidgetProvider",
                "com.vivo.widget.calendar/com.vivo.widget.calendar.newmonthwidget" +
                ".EventAppWidgetProviderNight");
        dayToNightMap.put(
                "com.vivo.widget.calendar/com.vivo.widget.calendar.CalendarAppWidgetProvider",
                "com.vivo.widget.calendar/com.vivo.widget.calendar" +
                ".CalendarAppWidgetProviderNight");
        dayToNightMap.put(
                "com.vivo.countdownwidget/com.vivo.countdownwidget.countdownwidget" +
                ".CountdownWidgetProvider",
                "com.vivo.countdownwidget/com.vivo.countdownwidget.countdownwidget" +
                ".CountdownWidgetProviderNight");
        dayToNightMap.put(
                "com.android.bbksoundrecorder/com.vivo.recorderwidget.RecordControlWidget",
                "com.android.bbksoundrecorder/com.vivo.recorderwidget.RecordControlWidgetBlack");
        // In this and the next entry the day provider carries the Light suffix and the night one
        // has none, so variants cannot be recognised by name; only this table decides.
        dayToNightMap.put(
                "com.vivo.widget.timemanager/com.vivo.widget.timemanager.widget" +
                ".TimeManagerWidgetProviderLight",
                "com.vivo.widget.timemanager/com.vivo.widget.timemanager.widget" +
                ".TimeManagerWidgetProvider");
        dayToNightMap.put(
                "com.vivo.widget.cleanspeed/com.vivo.cleanwidget.receiver" +
                ".CleanWidgetLightProvider",
                "com.vivo.widget.cleanspeed/com.vivo.cleanwidget.receiver.CleanWidgetProvider");
        dayToNightMap.put(
                "com.vivo.devicepower/com.vivo.devicepower.widget.WhiteDevicePowerWidget",
                "com.vivo.devicepower/com.vivo.devicepower.widget.DarkDevicePowerWidget");
        dayToNightMap.put(
                "com.vivo.widget.iot/com.vivo.widget.iot.remoteControl.IotControlWidgetProvider",
                "com.vivo.widget.iot/com.vivo.widget.iot.remoteControl" +
                ".IotControlDarkWidgetProvider");
        dayToNightMap.put(
                "com.vivo.widgetweather/com.vivo.widgetweather.pm25Widget.Pm25WidgetProvider",
                "com.vivo.widgetweather/com.vivo.widgetweather.pm25WidgetBlack" +
                ".Pm25WidgetBlackProvider");
        dayToNightMap.put(
                "com.vivo.widgetweather/com.vivo.widgetweather.uvWidget.UvWidgetProvider",
                "com.vivo.widgetweather/com.vivo.widgetweather.uvWidgetBlack" +
                ".UvWidgetBlackProvider");
    }

    /**
     * ComponentName.toShortString wraps "package/class" in braces, so stripping the first and last
     * characters yields the map key, e.g. "{p/p.W}" becomes "p/p.W"; any other shape yields an
     * empty string.
     */
    public static String getProviderComponent(AppWidgetProviderInfo appWidgetProviderInfo) {
        // flatten component
        String component = appWidgetProviderInfo.provider.toShortString();
        if (!TextUtils.isEmpty(component)) {
            if (component.startsWith("{") && component.endsWith("}")) {
                return component.substring(1, component.length() - 1);
            }
        }
        return "";
    }

    /**
     * Linear scan for an exact key match; an empty result means the widget has no night variant.
     */
    public static String toNightProvider(AppWidgetProviderInfo appWidgetProviderInfo) {
        String component = getProviderComponent(appWidgetProviderInfo);
        for (Map.Entry<String, String> entry : dayToNightMap.entrySet()) {
            if (entry.getKey().equals(component)) {
                return entry.getValue();
            }
        }
        return "";
    }

    /**
     * Reverse scan over values; if a component appeared as several values, the key returned would
     * be the first in HashMap iteration order.
     */
    public static String toDayProvider(AppWidgetProviderInfo appWidgetProviderInfo) {
        String component = getProviderComponent(appWidgetProviderInfo);
        for (Map.Entry<String, String> entry : dayToNightMap.entrySet()) {
            if (entry.getValue().equals(component)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * Works on a copy because pairNightWidgets removes night variants from its argument. Example:
     * [day A, night A, B] leaves [day A, B], so the count is 2.
     */
    public static int countUnpairedWidgets(List<AppWidgetProviderInfo> widgets) {
        List<AppWidgetProviderInfo> remainingDayWidgets = new ArrayList<>(widgets);
        pairNightWidgets(remainingDayWidgets);
        return remainingDayWidgets.size();
    }

    public static boolean hasNightVariant(AppWidgetProviderInfo widget) {
        String nightProvider = toNightProvider(widget);
        return !TextUtils.isEmpty(nightProvider);
    }

    public static boolean isNightVariant(AppWidgetProviderInfo widget) {
        String dayProvider = toDayProvider(widget);
        return !TextUtils.isEmpty(dayProvider);
    }

    /**
     * Null on either side gives false; otherwise the flattened components are compared as strings.
     */
    public static boolean isSameProvider(AppWidgetProviderInfo widget1,
            AppWidgetProviderInfo widget2) {
        if (widget1 == null || widget2 == null) {
            return false;
        }
        return getProviderComponent(widget1).equals(getProviderComponent(widget2));
    }

    /**
     * Mutates its argument: night variants are removed from it, leaving the non-night widgets as
     * the pairing candidates.
     */
    public static Map<AppWidgetProviderInfo, AppWidgetProviderInfo> pairNightWidgets(
            List<AppWidgetProviderInfo> widgets) {
        // 提取所有夜间模式小部件
        Iterator<AppWidgetProviderInfo> iterator = widgets.iterator();
        List<AppWidgetProviderInfo> nightWidgets = new ArrayList<>();
        while (iterator.hasNext()) {
            AppWidgetProviderInfo widget = iterator.next();
            if (isNightVariant(widget)) {
                nightWidgets.add(widget);
                iterator.remove();
            }
        }

        // 配对
        Map<AppWidgetProviderInfo, AppWidgetProviderInfo> pairMap = new HashMap<>();
        // Every remaining widget with the matching day component becomes a key mapped to this
        // night widget; a night widget with no day partner in the list does not appear in the map.
        for (AppWidgetProviderInfo nightWidget : nightWidgets) {
            String dayProvider = toDayProvider(nightWidget); // 匹配到它的日间模式小部件
            for (AppWidgetProviderInfo widget : widgets) {
                if (dayProvider.equals(getProviderComponent(widget))) {
                    pairMap.put(widget, nightWidget);
                }
            }
        }
        // Only pairs found are returned; the caller's list now holds just the non-night widgets.
        return pairMap;
    }
}
