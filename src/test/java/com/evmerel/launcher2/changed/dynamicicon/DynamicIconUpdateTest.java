package com.evmerel.launcher2.changed.dynamicicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.evmerel.launcher2.SystemBroadcasts;

import calendar.icon.DynamicCalendarIcon;
import calendar.icon.DynamicClockIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * Live calendar/clock/weather icons: the application registers DynamicIconUpdateManager for the
 * system's time broadcasts; a minute tick makes it take today's date for the calendar icon. (Redrawing the
 * icons themselves needs the bound home screen, which does not bind icons yet.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicIconUpdateTest {
    @Test
    public void timeTickTakesTodayForTheCalendarIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemBroadcasts.awaitRegistered(DynamicIconUpdateManager.class);
        DynamicIconUpdateManager.currentDate = 0;
        DynamicIconUpdateManager.currentMonth = 0;
        DynamicIconUpdateManager.currentYear = 0;
        DynamicIconUpdateManager.currentWeek = 0;

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        SystemBroadcasts.drain();

        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.DATE), DynamicIconUpdateManager.currentDate);
        assertEquals(today.get(Calendar.MONTH) + 1, DynamicIconUpdateManager.currentMonth);
        assertEquals(today.get(Calendar.YEAR), DynamicIconUpdateManager.currentYear);
        assertEquals(today.get(Calendar.DAY_OF_WEEK), DynamicIconUpdateManager.currentWeek);
    }

    /** A theme's icon manifests turn the live clock and the calendar's week line off. */
    @Test
    public void themeManifestsTurnTheClockAndTheWeekLineOff() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File clockXml = new File(dir, "clock_manifest.xml");
        Files.write(clockXml.toPath(), "<clock><enableClock>false</enableClock></clock>".getBytes(StandardCharsets.UTF_8));
        DynamicClockIcon clock = new DynamicClockIcon(new ComponentName("com.android.BBKClock", "com.android.BBKClock.Timer"));
        clock.parseThemeXml(clockXml, false, 0, false);
        assertFalse(clock.isDynamicEnabled());

        File calendarXml = new File(dir, "calendar_manifest.xml");
        Files.write(calendarXml.toPath(), "<calendar_icon><calendartweek>false</calendartweek></calendar_icon>".getBytes(StandardCharsets.UTF_8));
        DynamicCalendarIcon calendar = new DynamicCalendarIcon(new ComponentName("com.android.calendar", "com.android.calendar.AllInOneActivity"));
        calendar.parseThemeXml(calendarXml, false, 0, false);
        assertFalse(calendar.mCalendarWeek);
    }
}
