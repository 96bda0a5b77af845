package com.evmerel.launcher2.settings.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import app.icon.IconItem;

import com.airbnb.lottie.LottieCompositionFactory;
import com.evmerel.launcher2.DragIconToFolderTest;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.settings.LauncherSettingsObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The unlock animation screen lists the animations, and applying one stores it for the unlock animation. */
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

        List<AnimItem> others = new ArrayList<>();
        for (AnimItem item : items) {
            if (((IconItem) item.getTag()).getPosition() != activity.appliedType && item.getGlobalVisibleRect(new Rect())) {
                others.add(item);
            }
        }
        // Taps through the window: two choices, each at its top where the apply button lay, then apply at its centre.
        View window = activity.getWindow().getDecorView();
        int type = ((IconItem) others.get(1).getTag()).getPosition();
        for (AnimItem choice : others.subList(0, 2)) {
            int[] xy = new int[2];
            choice.getLocationInWindow(xy);
            DragIconToFolderTest.touch(window, new float[] {xy[0] + choice.getWidth() / 2f, xy[1] + activity.applyButton.getHeight() / 2f}, 100);
        }
        int[] xy = new int[2];
        activity.applyButton.getLocationInWindow(xy);
        DragIconToFolderTest.touch(window, new float[] {xy[0] + activity.applyButton.getWidth() / 2f, xy[1] + activity.applyButton.getHeight() / 2f}, 100);
        Wait.until(() -> Settings.System.getInt(activity.getContentResolver(), "unlock_enter_launcher_animation", -1) == type);
        assertEquals(type, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), "unlock_enter_launcher_animation", -1));
    }

    @Test
    public void withAnotherDefaultHomeTheTypeReadInTheBackgroundIsShownAsApplied() throws Exception {
        Wait.forStartUp();
        for (String name : new String[]{"none", "flyOut", "flyIn", "flyInByLayer", "flyOutByLayer"}) {
            LottieCompositionFactory.fromJsonStringSync("{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":1,\"w\":10,\"h\":10,\"layers\":[]}",
                    "asset_enterDesktop_" + name + ".json");
        }
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "unlock_enter_launcher_animation", 2);
        Wait.until(() -> LauncherSettingsObserver.getInstance().getUnlockAnimType() == 2);
        ResolveInfo otherHome = new ResolveInfo(); // another launcher is the default home
        otherHome.activityInfo = new ActivityInfo();
        otherHome.activityInfo.packageName = "com.other.home";
        otherHome.activityInfo.name = "com.other.home.Home";
        otherHome.isDefault = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_DEFAULT).addCategory(Intent.CATEGORY_HOME), otherHome);
        ActivityController<UnlockAnimSettings> controller = Robolectric.buildActivity(UnlockAnimSettings.class).create();
        UnlockAnimSettings activity = controller.get();
        Wait.until(() -> activity.currentType == 0); // the screen's own read (0 before ROM 12) lands before the first frame
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        List<AnimItem> items = new ArrayList<>();
        collect(activity.viewPager, items);
        assertTrue(items.size() > 1);
        for (AnimItem item : items) {
            assertEquals(((IconItem) item.getTag()).getPosition() == activity.appliedType, item.checked);
        }
    }
}
