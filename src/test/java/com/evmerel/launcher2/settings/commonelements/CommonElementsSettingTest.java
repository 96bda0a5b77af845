package com.evmerel.launcher2.settings.commonelements;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evmerel.launcher2.DragIconToFolderTest;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.settings.LauncherSettingsTest;
import com.evmerel.launcher2.settings.commonelements.colorstyle.MaterialColorModel;
import com.vivo.framework.themeicon.ThemeIconManager;

import app.launcher.style.PelsaLiaManager;
import app.theme.ThemeUtils;
import app.wallpaper.WallpaperColorAbsorbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The common-elements screen opens from its action, its colour swatches take a finger's tap and set the system
 * colours, and it stores whether it follows the theme.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonElementsSettingTest {
    @Test
    public void showsThePanelTakesTapsOnTheSwatchesAndStoresTheFollowThemeSwitch() throws Exception {
        Intent intent = new Intent("com.evmerel.launcher2.action.COMMON_ELEMENTS_SETTINGS_ACTIVITY").setPackage("com.evmerel.launcher2");
        assertEquals(CommonElementsSetting.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        int theme = ThemeUtils.sOriginOsTheme;
        ThemeUtils.sOriginOsTheme = 1; // the phone's own theme: the panel shows the colour swatches' pager
        PreferenceFragmentCompat fragment = LauncherSettingsTest.open(CommonElementsSetting.class);
        CommonElementsPreference panel = fragment.findPreference("pre_key_common_elements_panel");
        View decor = fragment.requireActivity().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks(); // the start's last step: the fragment's refresh, 50 ms on, rebinds the panel

        // Swatches 2 and 3 of the basic colours, tapped on the page shown, set the system colour mode and its colours;
        // the panel is then redrawn with the tapped swatch marked.
        int[] swatches = {R.id.imageButton2, R.id.imageButton3};
        int[] marks = {R.id.text_container2, R.id.text_container3};
        for (int i = 0; i < 2; i++) {
            MaterialColorModel model = PelsaLiaManager.getInstance().getOsColorModels().get(panel.viewPager.getCurrentItem() * 4 + i + 1);
            DragIconToFolderTest.touch(decor, DragIconToFolderTest.centre(shownPage(panel.viewPager).findViewById(swatches[i])), 50);
            int mark = marks[i];
            Wait.until(() -> ThemeIconManager.getInstance().getSystemPrimaryColor() == model.getPrimaryColor()
                    && shownPage(panel.viewPager).findViewById(mark).getVisibility() == View.VISIBLE);
            assertEquals(2, WallpaperColorAbsorbManager.getSystemColorMode());
            assertEquals(model.getPrimaryColor(), ThemeIconManager.getInstance().getSystemPrimaryColor());
            assertEquals(View.VISIBLE, shownPage(panel.viewPager).findViewById(mark).getVisibility());
        }

        CheckBoxPreference followTheme = fragment.findPreference("pref_common_elements_follow_theme");
        boolean was = followTheme.isChecked();
        // Its row lies below the panel: the list is scrolled to it and the row tapped.
        RecyclerView list = fragment.getListView();
        int at = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(followTheme);
        list.scrollToPosition(at);
        shadowOf(Looper.getMainLooper()).idle();
        DragIconToFolderTest.touch(decor, DragIconToFolderTest.centre(list.getLayoutManager().findViewByPosition(at)), 50);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals(was ? 0 : 1, Settings.System.getInt(resolver, "pelsalia_common_elements_follow_theme", -1));
        ThemeUtils.sOriginOsTheme = theme;
    }

    @Test
    public void theWallpaperAndBasicTabsTakeAFingersTap() throws Exception {
        int theme = ThemeUtils.sOriginOsTheme;
        ThemeUtils.sOriginOsTheme = 1; // the phone's own theme: the panel shows the two tabs above the swatches
        PreferenceFragmentCompat fragment = LauncherSettingsTest.open(CommonElementsSetting.class);
        CommonElementsPreference panel = fragment.findPreference("pre_key_common_elements_panel");
        View decor = fragment.requireActivity().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        DragIconToFolderTest.touch(decor, DragIconToFolderTest.centre(decor.findViewById(R.id.wallpaper_text)), 50);
        assertEquals(1, panel.currentTipType);
        DragIconToFolderTest.touch(decor, DragIconToFolderTest.centre(decor.findViewById(R.id.default_text)), 50);
        assertEquals(0, panel.currentTipType);
        ThemeUtils.sOriginOsTheme = theme;
    }

    /** The pager's page on screen. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }
}
