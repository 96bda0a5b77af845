package com.evmerel.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmerel.launcher2.ui.icon.AllAppIcon;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** In the drawer style an upward swipe on the home screen opens the all-apps drawer, which lists the installed apps. */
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

    @Test
    public void swipeUpOpensTheDrawerWithTheInstalledApps() throws Exception {
        Start.installApps();
        // the desktop in drawer style, as the environment keeps it from an earlier style switch
        RuntimeEnvironment.getApplication().getSharedPreferences("launcher_environment", 0).edit()
                .putBoolean("DrawerLayout", true).putBoolean("DrawerLayoutStyle", true)
                .putBoolean("LoadDefaultEnvironment", true).commit();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true).get();
        Start.settle();
        launcher.getWindow().getDecorView().invalidate(); // the first drawn frame lets the loader finish
        Start.settle();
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
        // Calculator sits in a folder on the home screen; the drawer lists it like any installed app
        assertNotNull(findApp(drawer, "Calculator"));
        assertNotNull(findApp(drawer, "Browser"));
        // the grid lays out every row on the screen, down to the last app
        assertNotNull(findApp(drawer, "Settings"));
    }
}
