package com.evmerel.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.drag.DragController;
import app.workspace.table.TableManager;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.ui.folder.FolderIcon;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A long-pressed home-screen icon is dragged onto another icon: a folder takes both apps, on screen and in the database. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class DragIconToFolderTest {
    static View find(View v, Class<?> type, String label) {
        return find(v, type, label, null);
    }

    /** The first view of the type (with the label, when one is given) other than the one excepted. */
    static View find(View v, Class<?> type, String label, View except) {
        if (v != except && type.isInstance(v) && (label == null || label.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type, label, except);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static float[] centre(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        return new float[] {xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 3f};
    }

    @Test
    public void droppingAnIconOnAnotherMakesAFolderOfBoth() throws Exception {
        Start.installApps();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true).get();
        Start.settle();
        launcher.getWindow().getDecorView().invalidate(); // the first drawn frame lets the loader finish
        Start.settle();
        View dragLayer = launcher.findViewById(R.id.drag_layer); // the touches the drag layer gets from the window
        View workspace = launcher.findViewById(R.id.workspace);
        // the default workspace's own folder, which the drop must not be confused with
        View tools = find(workspace, FolderIcon.class, null);
        float[] from = centre(find(workspace, TextView.class, "Settings"));
        float[] to = centre(find(workspace, TextView.class, "Gallery"));

        long t = SystemClock.uptimeMillis();
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // long press
        assertTrue("the long press starts a drag", DragController.getInstance().isDragging());
        for (int i = 1; i <= 10; i++) {
            dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + 50 * i, MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, to[0], to[1], 0));
        Start.settle();

        FolderIcon folderIcon = (FolderIcon) find(workspace, FolderIcon.class, null, tools);
        FolderInfo folder = folderIcon.getFolder().getFolderInfo();
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < folder.getContents().size(); i++) {
            titles.add(String.valueOf(folder.getContents().get(i).getTitle()));
        }
        assertEquals(Set.of("Settings", "Gallery"), titles);
        assertEquals(null, find(workspace, TextView.class, "Settings"));

        Uri table = Uri.parse("content://com.evmerel.launcher2.settings/" + TableManager.getWorkspaceTable().getTableName());
        Set<String> stored = new HashSet<>();
        try (Cursor c = launcher.getContentResolver().query(table, new String[] {"title"}, "container=?",
                new String[] {String.valueOf(folder.getItemId())}, null)) {
            while (c.moveToNext()) {
                stored.add(c.getString(0));
            }
        }
        assertEquals(Set.of("Settings", "Gallery"), stored);
    }
}
