package com.evmerel.launcher2.settings.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import app.icon.IconItem;

import com.airbnb.lottie.LottieCompositionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 22: the unlock animation screen lists the animations, and applying one stores it for the unlock animation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnlockAnimSettingsTest {
    static void collect(View v, List<AnimItem> out) {
        if (v instanceof AnimItem) {
            out.add((AnimItem) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void applyingAnAnimationStoresIt() throws Exception {
        // The preview animations are the app's assets, which the build does not package yet: empty ones stand in.
        for (String name : new String[]{"none", "flyOut", "flyIn", "flyInByLayer", "flyOutByLayer"}) {
            LottieCompositionFactory.fromJsonStringSync("{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":1,\"w\":10,\"h\":10,\"layers\":[]}",
                    "asset_enterDesktop_" + name + ".json");
        }
        UnlockAnimSettings activity = Robolectric.buildActivity(UnlockAnimSettings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<AnimItem> items = new ArrayList<>();
        collect(activity.viewPager, items);
        assertTrue(items.size() > 1);

        AnimItem other = null;
        for (AnimItem item : items) {
            if (((IconItem) item.getTag()).getPosition() != activity.appliedType) {
                other = item;
            }
        }
        int type = ((IconItem) other.getTag()).getPosition();
        activity.onClick(other);
        activity.applyButton.performClick();
        for (int i = 0; i < 50 && Settings.System.getInt(activity.getContentResolver(), "unlock_enter_launcher_animation", -1) != type; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(type, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), "unlock_enter_launcher_animation", -1));
    }
}
