package com.evmerel.launcher2.settings.animation;

import android.provider.Settings;
import android.view.View;

import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app open/close animation screen opens on the animation in use; tapping another one stores it in the
 * system setting, and the launcher's settings observer, which the app transitions read, takes it up.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExitappAnimSettingsTest {
    @Test
    public void tappingAnAnimationStoresItForTheTransitions() throws Exception {
        LaunchExitappAnimSettings activity = Robolectric.buildActivity(LaunchExitappAnimSettings.class).setup().get();
        int current = activity.currentType;
        assertEquals(LauncherSettingsObserver.getInstance().getEnterExitAppAnimType(), current);
        View other = null;
        for (int i = 0; i < activity.itemsLayout.getChildCount(); i++) {
            View item = activity.itemsLayout.getChildAt(i);
            assertEquals(item.getTag().equals(current), item.isSelected());
            if (!item.getTag().equals(current)) {
                other = item;
            }
        }
        int chosen = (Integer) other.getTag();

        other.performClick();
        assertTrue(other.isSelected());
        Wait.until(() -> LauncherSettingsObserver.getInstance().getEnterExitAppAnimType() == chosen);
        assertEquals(chosen, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "enter_exit_app_animation", -1));
        assertEquals(chosen, LauncherSettingsObserver.getInstance().getEnterExitAppAnimType());
    }
}
