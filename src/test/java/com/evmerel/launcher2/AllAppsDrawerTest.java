package com.evmerel.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import anim2.AnimatorCallbackAdapter;

import app.util3.SpProxy;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.settings.LauncherSettingsTest;
import com.evmerel.launcher2.settings.LauncherStylePreference;
import com.evmerel.launcher2.settings.StylePreference;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.allapps.RegularAllAppsList;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.vivo.aisdk.scenesys.model.base.AppUsageBean;

import dialog.VDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The drawer style chosen in the style settings turns the home screen into the drawer style, where an upward swipe
 * opens the all-apps drawer, which lists the installed apps by title; a tap on an app's picture starts the app, and a
 * title typed in the search field lists the apps that match; each pick in the sort menu reorders the list
 * and holds after a restart; the classic style chosen again brings the classic home screen back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AllAppsDrawerTest {
    static View findApp(View v, String label) {
        if (v instanceof AllAppIcon && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findApp(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts the home screen and lets its first load finish. */
    static ActivityController<Launcher> start() throws Exception {
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true);
        Start.settle();
        home.get().getWindow().getDecorView().invalidate(); // the first drawn frame lets the loader finish
        // the home screen is used once the start's load has ended: startLoader refuses a style switch while a load
        // runs ("kill self"), and the running load then binds only part of the page
        assertTrue("the start's load ends", Wait.forLoadEnd(home.get()));
        Start.settle();
        return home;
    }

    /** Swipes up on the home screen, as the window hands the finger's moves to the drag layer, and finds the drawer open. */
    static void openDrawer(Launcher launcher) throws Exception {
        View drawer = launcher.findViewById(R.id.launcher_drawer_container);
        assertEquals(View.INVISIBLE, drawer.getVisibility());

        View dragLayer = launcher.findViewById(R.id.drag_layer); // the touches the drag layer gets from the window
        float x = dragLayer.getWidth() / 2f;
        float y = dragLayer.getHeight() * 0.75f;
        long t = SystemClock.uptimeMillis();
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y - 80 * i, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 800, 0));
        Start.settle();

        assertEquals(Launcher.LauncherState.ALL_APPS, launcher.getState());
        assertEquals(View.VISIBLE, drawer.getVisibility());
    }

    /** The titles of the apps the drawer lists, in its order. */
    static List<String> titles(AllAppsContainerView apps) {
        List<String> titles = new ArrayList<>();
        for (RegularAllAppsList.AdapterItem item : apps.presenter.getAdapterItems()) {
            if (item.appInfo != null) {
                titles.add(item.appInfo.getAttribute().getTitle().toString());
            }
        }
        return titles;
    }

    /** The titles of the apps the drawer lists in groups, group by group. */
    static List<String> groupedTitles(AllAppsContainerView apps) {
        List<String> titles = new ArrayList<>();
        for (RegularAllAppsList.AppGroup group : apps.presenter.getClassifiedItems()) {
            for (RegularAllAppsList.AdapterItem item : group.getApps()) {
                titles.add(item.appInfo.getAttribute().getTitle().toString());
            }
        }
        return titles;
    }

    /** Taps the sort button through the window, which opens the sort menu, and then the menu's row at position. */
    static void pickSort(View sortButton, AllAppsContainerView apps, int position) throws Exception {
        DragIconToFolderTest.touch(sortButton.getRootView(), DragIconToFolderTest.centre(sortButton), 100);
        assertTrue("the sort button opens the sort menu", apps.sortPopupWindow.isShowing());
        apps.sortPopupWindow.performItemClick(position);
        Start.settle();
    }

    /**
     * Picks the style in the style settings, as a user's taps do: Cancel in the confirm dialog leaves the style in
     * use selected, the style tapped again asks again, and the switch confirmed; waits for the reload.
     */
    static void pickStyle(int style) throws Exception {
        PreferenceFragmentCompat screen = LauncherSettingsTest.open(LauncherStylePreference.class);
        Start.settle();
        View settings = screen.requireActivity().getWindow().getDecorView();
        String label = screen.getString(style == 1 ? R.string.launcher_style_drawer : R.string.launcher_style_classic);
        DragIconToFolderTest.touch(settings, DragIconToFolderTest.centre(DragIconToFolderTest.find(settings, TextView.class, label)), 50);
        VDialog ask = (VDialog) ShadowDialog.getLatestDialog();
        DragIconToFolderTest.touch(ask.getWindow().getDecorView(),
                DragIconToFolderTest.centre(ask.getButton(DialogInterface.BUTTON_NEGATIVE)), 50);
        assertEquals(1 - style, ((StylePreference) screen.findPreference("pref_key_launcher_style")).getStyleSelection());
        DragIconToFolderTest.touch(settings, DragIconToFolderTest.centre(DragIconToFolderTest.find(settings, TextView.class, label)), 50);
        VDialog confirm = (VDialog) ShadowDialog.getLatestDialog();
        assertNotSame(ask, confirm);
        DragIconToFolderTest.touch(confirm.getWindow().getDecorView(),
                DragIconToFolderTest.centre(confirm.getButton(DialogInterface.BUTTON_POSITIVE)), 50);
        assertTrue("the confirm starts the style's reload", LauncherEnvironmentManager.getInstance().isLoading());
        assertTrue("the style's reload ends", Wait.forLoadEnd(Launcher.getInstance()));
        assertEquals(style, LauncherEnvironmentManager.getInstance().getCurrentLauncherStyle());
        Start.settle();
    }

    /** Taps the app's picture in the drawer near its right edge, as the window delivers a tap; the package it starts. */
    static String tapPicture(Launcher launcher, String label) throws Exception {
        TextView icon = (TextView) findApp(launcher.getDrawerContainer(), label);
        int size = icon.getCompoundDrawables()[1].getBounds().width(); // drawn centred at the view's top
        int[] xy = new int[2];
        icon.getLocationInWindow(xy);
        DragIconToFolderTest.touch(launcher.getWindow().getDecorView(), new float[] {
                xy[0] + icon.getScaleX() * (icon.getWidth() + size * 0.9f) / 2, xy[1] + icon.getScaleY() * size / 2}, 50);
        Wait.until(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        return started == null ? null : started.getComponent().getPackageName();
    }

    /** Types the text into the focused field, as the keyboard delivers it through the window; the n apps listed then. */
    static List<String> type(View decor, AllAppsContainerView apps, String text, int n) throws Exception {
        decor.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        Wait.until(() -> titles(apps).size() == n);
        return titles(apps);
    }

    /** The titles of the icons on the home screen's pages and hotseat, one entry for each icon, in title order. */
    static List<String> homeIcons(Launcher launcher) {
        List<String> titles = new ArrayList<>();
        collect(launcher.getWorkspace(), titles);
        collect(launcher.findViewById(R.id.hotseat), titles);
        Collections.sort(titles);
        return titles;
    }

    static void collect(View v, List<String> titles) {
        if (v instanceof ItemIcon && ((ItemIcon) v).getInfo() != null) {
            titles.add(String.valueOf(((ItemIcon) v).getInfo().getTitle()));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), titles);
        }
    }

    @Test
    public void theDrawersCloseAnimationListenerGetsItsLastFrame() throws InterruptedException {
        Wait.forStartUp(); // the application's start-up work ends before the test does
        // the drawer's 320 ms close animation: its listener sees the last frame, the drawer fully closed
        float[] last = {-1};
        ValueAnimator close = ValueAnimator.ofFloat(0f, 1f).setDuration(320L);
        AnimatorCallbackAdapter listener = new AnimatorCallbackAdapter() {
            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                last[0] = (float) animation.getAnimatedValue();
            }
        };
        close.addUpdateListener(listener);
        close.addListener(listener);
        close.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, last[0], 0f);
    }

    @Test
    public void swipeUpOpensTheDrawerWithTheInstalledApps() throws Exception {
        Start.installApps();
        // a device's memory (the sort button hides below 4 GB) and the AI engine's launch counts as its last answer left them
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        List<AppUsageBean> counts = new ArrayList<>();
        counts.add(new AppUsageBean("com.android.notes", 9));
        counts.add(new AppUsageBean("com.android.calculator2", 5));
        counts.add(new AppUsageBean("com.android.email", 3));
        SpProxy.setAppsUsageData(counts);

        ActivityController<Launcher> home = start();
        Launcher launcher = home.get();
        List<String> classic = homeIcons(launcher);
        // the drawer style picked and confirmed in the style settings: the home screen shows the drawer style's
        // page and hotseat, each icon once, and a swipe up opens the drawer with the installed apps
        pickStyle(1);
        assertEquals(List.of("Browser", "Calendar", "Camera", "ComponentInfo{com.vivo.deformer/com.vivo.deformer.DeformerActivity}",
                "Gallery", "Messages", "Phone", "Settings", "Tools"), homeIcons(launcher)); // the deformer's item is titled by its component
        openDrawer(launcher);
        View drawer = launcher.findViewById(R.id.launcher_drawer_container);
        // Calculator sits in a folder on the home screen; the drawer lists it like any installed app
        assertNotNull(findApp(drawer, "Calculator"));
        assertNotNull(findApp(drawer, "Browser"));
        // the grid lays out every row on the screen, down to the last app
        assertNotNull(findApp(drawer, "Settings"));

        AllAppsContainerView apps = launcher.getDrawerContainer().getAppContainerView();
        List<String> all = List.of("Browser", "Calculator", "Calendar", "Camera", "Email", "Files", "Gallery", "Messages",
                "Notes", "Phone", "Settings");
        assertEquals(all, titles(apps));

        // a tap on an app's picture, near its right edge, starts the app; a tap on another app starts that one
        while (shadowOf(launcher).getNextStartedActivity() != null) { } // the home screen started by the style's reload
        assertEquals("com.android.calculator2", tapPicture(launcher, "Calculator"));
        assertEquals("com.android.browser", tapPicture(launcher, "Browser"));
        // a tap on the search field focuses it; a title typed there lists the apps that match, an unknown name none
        View decor = launcher.getWindow().getDecorView();
        View input = drawer.findViewById(R.id.search_input);
        DragIconToFolderTest.touch(decor, DragIconToFolderTest.centre(input), 50);
        assertTrue(input.isFocused());
        assertEquals(Set.of("Calculator", "Calendar"), Set.copyOf(type(decor, apps, "cal", 2)));
        assertEquals(List.of(), type(decor, apps, "zz", 0));
        DragIconToFolderTest.touch(decor, DragIconToFolderTest.centre(drawer.findViewById(R.id.allapps_search_cancel)), 50);
        Start.settle();
        assertEquals(all, titles(apps));

        // each pick in the sort menu reorders the list: 1 by launch count, 2 in groups
        View sort = drawer.findViewById(R.id.sort_change);
        pickSort(sort, apps, 1);
        assertEquals(List.of("Notes", "Calculator", "Email", "Browser", "Calendar", "Camera", "Files", "Gallery",
                "Messages", "Phone", "Settings"), titles(apps));
        List<String> grouped = List.of("Calculator", "Browser", "Email", "Calendar", "Gallery", "Notes", "Camera", "Files",
                "Messages", "Phone", "Settings");
        pickSort(sort, apps, 2);
        assertEquals(View.VISIBLE, apps.getClassificationLl().getVisibility());
        assertEquals(grouped, groupedTitles(apps));
        DragIconToFolderTest.touch(sort.getRootView(), DragIconToFolderTest.centre(sort), 100); // the sort menu opened again
        assertEquals(2, launcher.getDrawerContainer().sortAdapter.getSortStatus()); // marks the pick
        apps.sortPopupWindow.performItemClick(2);
        Start.settle();
        // the group of six shows its second row: its last app takes a long press through the window
        View last = findApp(apps.getClassificationLl(), "Settings");
        assertNotNull(last);
        DragIconToFolderTest.longPressDrag(launcher.getWindow().getDecorView(), DragIconToFolderTest.centre(last),
                DragIconToFolderTest.centre(last));

        // and the pick holds after a restart
        home.pause().stop().destroy();
        home = start();
        launcher = home.get();
        openDrawer(launcher);
        apps = launcher.getDrawerContainer().getAppContainerView();
        assertEquals(View.VISIBLE, apps.getClassificationLl().getVisibility());
        assertEquals(grouped, groupedTitles(apps));

        // back to the classic style: the classic page and hotseat, each icon once
        pickStyle(0);
        assertEquals(classic, homeIcons(launcher));
    }
}
