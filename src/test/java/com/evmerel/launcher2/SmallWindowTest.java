package com.evmerel.launcher2;

import static com.evmerel.launcher2.DragIconToFolderTest.centre;
import static com.evmerel.launcher2.DragIconToFolderTest.longPressDrag;
import static com.evmerel.launcher2.DragIconToFolderTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.util3.SpProxy;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The small window: an app dragged from the drawer onto the small-window target opens in the multi-window app,
 * one outside that app's list does not. A class of its own: the launcher's environment is a process singleton, so
 * the drawer style and the multi-window app it meets at start must be the first it sees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class SmallWindowTest {
    /** The multi-window app's list of the apps that open in a small window, as the launcher reads it. */
    public static class SmallWindowApps extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor apps = new MatrixCursor(new String[] {"package", "is_support_freeform"});
            apps.addRow(new Object[] {"com.android.gallery3d", 1});
            return apps;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void draggingADrawerAppOntoTheSmallWindowTargetOpensItInASmallWindow() throws Exception {
        Start.installApps();
        Robolectric.setupContentProvider(SmallWindowApps.class, "com.vivo.smartmultiwindow");
        SpProxy.setLauncherStyle(1); // drawer style, as the style settings store it
        Launcher launcher = startHome();
        View dragLayer = launcher.findViewById(R.id.drag_layer);
        for (String label : new String[] {"Settings", "Gallery"}) { // Settings is not on the multi-window app's list
            long t = SystemClock.uptimeMillis(); // an upward swipe opens the drawer
            dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1755, 0));
            for (int i = 1; i <= 10; i++) {
                dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 540, 1755 - 80 * i, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 540, 955, 0));
            Start.settle();
            View app = AllAppsDrawerTest.findApp(launcher.findViewById(R.id.launcher_drawer_container), label);
            longPressDrag(dragLayer, centre(app), centre(launcher.findViewById(R.id.open_bar_container)));
        }
        List<Object> opened = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> "com.vivo.smartmultiwindow.manager_smartmultiwindow_state".equals(i.getAction())
                        && "com.vivo.smartmultiwindow".equals(i.getPackage()))
                .map(i -> i.getParcelableExtra("component_name")).collect(Collectors.toList());
        assertEquals(List.of(new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity")), opened);
    }
}
