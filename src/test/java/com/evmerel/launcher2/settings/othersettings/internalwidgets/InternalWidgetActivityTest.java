package com.evmerel.launcher2.settings.othersettings.internalwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.evmerel.launcher2.data.info.PackageFileInfo;
import com.evmerel.launcher2.settings.LauncherSettingsTest;
import com.evmerel.launcher2.settings.LauncherWidgetPreference;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

/** The widget settings open the built-in widget list, which ends its loading and lists found widgets with their state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InternalWidgetActivityTest {
    @Test
    public void widgetSettingsOpenTheBuiltInWidgetList() throws Exception {
        PreferenceFragmentCompat widgets = LauncherSettingsTest.open(LauncherWidgetPreference.class);
        widgets.findPreference("pref_internal_widget_list_entry_point").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent started = shadowOf(widgets.requireActivity()).getNextStartedActivity();
        assertEquals("com.evmerel.launcher2.action.INTERNAL_WIDGET_ACTIVITY", started.getAction());

        InternalWidgetActivity list = Robolectric.buildActivity(InternalWidgetActivity.class, started).setup().get();
        for (int i = 0; i < 50 && list.progressBar.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(View.GONE, list.progressBar.getVisibility());

        PackageInfo calendar = new PackageInfo();
        calendar.packageName = "com.vivo.widget.calendar";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(calendar);
        ArrayList<PackageFileInfo> found = new ArrayList<>();
        found.add(new PackageFileInfo("/system/app/VivoCalendarWidget.apk", "com.vivo.widget.calendar", calendar));
        found.add(new PackageFileInfo("/system/app/VivoGalleryWidget.apk", "com.vivo.widget.gallery", new PackageInfo()));
        found.add(new PackageFileInfo("/system/app/Other.apk", "com.example.other", new PackageInfo()));
        list.fragment.addWidgets(found);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.fragment.preferenceScreen.getPreferenceCount());
        assertTrue(((SingleWidgetPreference) list.fragment.preferenceScreen.getPreference(0)).installed);
        assertFalse(((SingleWidgetPreference) list.fragment.preferenceScreen.getPreference(1)).installed);
    }
}
