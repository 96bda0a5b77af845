package com.evmerel.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.drag.DragController;
import app.workspace.table.TableManager;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A long-pressed home-screen icon is dragged onto another icon, which makes a folder of both apps, or onto a folder,
 * which takes it; on screen and in the database. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class DragIconToFolderTest {
    public static View find(View v, Class<?> type, String label) {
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

    public static float[] centre(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        return new float[] {xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 3f};
    }

    /** Starts the home screen and waits until its first load is bound. */
    public static Launcher startHome() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true).get();
        Start.settle();
        launcher.getWindow().getDecorView().invalidate(); // the first drawn frame lets the loader finish
        assertTrue("the start's load ends", Wait.forLoadEnd(launcher));
        return launcher;
    }

    /** A touch held for the given time at a point, as the window hands it to the drag layer. */
    public static void touch(View dragLayer, float[] at, long millis) {
        long t = SystemClock.uptimeMillis();
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A long press that starts a drag, a quick move onto the point given and the release there. */
    public static void longPressDrag(View dragLayer, float[] from, float[] to) {
        long t = SystemClock.uptimeMillis();
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the long press starts a drag", DragController.getInstance().isDragging());
        for (int i = 1; i <= 3; i++) {
            dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + 50 * i, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, to[0], to[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the home screen and drags the labelled icon by a long press onto the view given. */
    static Launcher dragOnto(String label, String targetLabel, Class<?> targetType) throws Exception {
        Start.installApps();
        Launcher launcher = startHome();
        View dragLayer = launcher.findViewById(R.id.drag_layer); // the touches the drag layer gets from the window
        View workspace = launcher.findViewById(R.id.workspace);
        float[] from = centre(find(workspace, TextView.class, label));
        float[] to = centre(find(workspace, targetType, targetLabel));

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
        Wait.until(() -> find(workspace, TextView.class, label) == null); // the dragged icon leaves the page
        return launcher;
    }

    /** The titles of the folder's apps. */
    static Set<String> titles(FolderInfo folder) {
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < folder.getContents().size(); i++) {
            titles.add(String.valueOf(folder.getContents().get(i).getTitle()));
        }
        return titles;
    }

    /** The titles of the folder's apps in the database. */
    static Set<String> stored(Launcher launcher, FolderInfo folder) {
        Uri table = Uri.parse("content://com.evmerel.launcher2.settings/" + TableManager.getWorkspaceTable().getTableName());
        Set<String> stored = new HashSet<>();
        try (Cursor c = launcher.getContentResolver().query(table, new String[] {"title"}, "container=?",
                new String[] {String.valueOf(folder.getItemId())}, null)) {
            while (c.moveToNext()) {
                stored.add(c.getString(0));
            }
        }
        return stored;
    }

    /** The labelled icons under v. */
    static int count(View v, String label) {
        int n = v instanceof TextView && label.contentEquals(((TextView) v).getText()) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += count(((ViewGroup) v).getChildAt(i), label);
        }
        return n;
    }

    /** Where a finger pressed at centre(icon) goes to carry the icon dx px right of the centre of the page's cell x,y. */
    public static float[] toCell(CellLayout page, View icon, int x, int y, int dx) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) icon.getLayoutParams();
        int[] from = new int[2];
        int[] to = new int[2];
        page.cellToPoint(lp.cellX, lp.cellY, from);
        page.cellToPoint(x, y, to);
        float[] at = centre(icon);
        return new float[] {at[0] + to[0] - from[0] + dx, at[1] + to[1] - from[1]};
    }

    /** An app installed now, as the platform tells the home screen, gets its icon on the page and its row. */
    static void assertInstalledAppShows(Launcher launcher, String pkg, String label) throws Exception {
        Start.installApps(new String[] {pkg, pkg + ".Main", label});
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LauncherApps.class)).notifyPackageAdded(pkg);
        View workspace = launcher.findViewById(R.id.workspace);
        Uri table = Uri.parse("content://com.evmerel.launcher2.settings/" + TableManager.getWorkspaceTable().getTableName());
        Wait.until(() -> find(workspace, TextView.class, label) != null);
        assertTrue(label + " gets its icon", find(workspace, TextView.class, label) != null);
        try (Cursor c = launcher.getContentResolver().query(table, new String[] {"title"}, "title=?", new String[] {label}, null)) {
            assertEquals(label + " gets its row", 1, c.getCount());
        }
    }

    @Test
    public void aDraggedIconLandsOnceInTheCellUnderItAndAShortPressLeavesIt() throws Exception {
        Start.installApps();
        Launcher launcher = startHome();
        View dragLayer = launcher.findViewById(R.id.drag_layer);
        View workspace = launcher.findViewById(R.id.workspace);
        CellLayout page = launcher.getWorkspace().getCurrentScreen();
        // to an empty cell, then to another with the finger 40 px right of its centre
        for (int[] cell : new int[][] {{1, 2, 0}, {2, 3, 40}}) {
            View gallery = find(workspace, TextView.class, "Gallery");
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) gallery.getLayoutParams();
            int[] old = {lp.cellX, lp.cellY};
            longPressDrag(dragLayer, centre(gallery), toCell(page, gallery, cell[0], cell[1], cell[2]));
            assertEquals("Gallery shows once", 1, count(workspace, "Gallery"));
            lp = (CellLayout.LayoutParams) find(workspace, TextView.class, "Gallery").getLayoutParams();
            assertEquals(cell[0] + "," + cell[1], lp.cellX + "," + lp.cellY);
            assertFalse("its old cell is free", page.occupancy.isOccupied(old[0], old[1]));
        }
        assertInstalledAppShows(launcher, "com.example.maps", "Maps");

        // a press that moves a few pixels and is released leaves it where it was
        View gallery = find(workspace, TextView.class, "Gallery");
        float[] at = centre(gallery);
        longPressDrag(dragLayer, at, new float[] {at[0] + 11, at[1]});
        assertEquals(1, count(workspace, "Gallery"));
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) find(workspace, TextView.class, "Gallery").getLayoutParams();
        assertEquals("2,3", lp.cellX + "," + lp.cellY);
        assertTrue(page.occupancy.isOccupied(2, 3));
    }

    @Test
    public void droppingAnIconOnAnotherMakesAFolderOfBoth() throws Exception {
        Launcher launcher = dragOnto("Settings", "Gallery", TextView.class);
        View workspace = launcher.findViewById(R.id.workspace);
        // the default workspace's own folder, which the drop must not be confused with
        View tools = find(workspace, FolderIcon.class, "Tools");
        FolderIcon folderIcon = (FolderIcon) find(workspace, FolderIcon.class, null, tools);
        FolderInfo folder = folderIcon.getFolder().getFolderInfo();
        assertEquals(Set.of("Settings", "Gallery"), titles(folder));
        assertEquals(null, find(workspace, TextView.class, "Settings"));
        Wait.until(() -> stored(launcher, folder).size() == 2);
        assertEquals(Set.of("Settings", "Gallery"), stored(launcher, folder));
        assertInstalledAppShows(launcher, "com.example.maps", "Maps");
    }

    @Test
    public void aFolderLeftWithOneAppGivesWayToThatApp() throws Exception {
        Launcher launcher = dragOnto("Settings", "Gallery", TextView.class);
        View workspace = launcher.findViewById(R.id.workspace);
        View tools = find(workspace, FolderIcon.class, "Tools");
        // Gallery, in the new folder with Settings, uninstalled as the platform tells the home screen
        shadowOf(launcher.getPackageManager()).removePackage("com.android.gallery3d");
        shadowOf(launcher.getSystemService(LauncherApps.class)).notifyPackageRemoved("com.android.gallery3d");
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.gallery3d")));
        Wait.until(() -> find(workspace, TextView.class, "Settings") != null && find(workspace, FolderIcon.class, null, tools) == null);
        assertEquals("the folder's icon leaves the page", null, find(workspace, FolderIcon.class, null, tools));
        View settings = find(workspace, TextView.class, "Settings");
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) settings.getLayoutParams();
        assertTrue("Settings takes its cell", ((CellLayout) settings.getParent().getParent()).occupancy.isOccupied(lp.cellX, lp.cellY));
    }

    @Test
    public void droppingAnIconOnAFolderAddsItToTheFolder() throws Exception {
        Launcher launcher = dragOnto("Calendar", "Tools", FolderIcon.class);
        View workspace = launcher.findViewById(R.id.workspace);
        FolderInfo folder = ((FolderIcon) find(workspace, FolderIcon.class, "Tools")).getFolder().getFolderInfo();
        Set<String> apps = Set.of("Calculator", "Files", "Notes", "Calendar");
        assertEquals(apps, titles(folder));
        assertEquals(null, find(workspace, TextView.class, "Calendar"));
        Wait.until(() -> apps.equals(stored(launcher, folder)));
        assertEquals(apps, stored(launcher, folder));
    }

    @Test
    public void aTenthAppDroppedOnTheFolderGetsACellOnASecondPage() throws Exception {
        Start.installApps();
        Launcher launcher = startHome();
        View window = launcher.getWindow().getDecorView();
        FolderIcon tools = (FolderIcon) find(window, FolderIcon.class, "Tools");
        ViewGroup dock = launcher.getHotseat().getContent().getShortcutAndWidgetContainer();
        View[] apps = {find(window, TextView.class, "Settings"), find(window, TextView.class, "Gallery"),
                find(window, TextView.class, "Email"), dock.getChildAt(1), dock.getChildAt(2), dock.getChildAt(3)};
        for (View app : apps) { // six more apps fill the folder's 3x3 page, as a drop on it adds them
            tools.addItemToFolder(((ItemIcon) app).getInfo(), false, true, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View calendar = find(window, TextView.class, "Calendar");
        ItemInfo2 info = ((ItemIcon) calendar).getInfo();
        longPressDrag(launcher.findViewById(R.id.drag_layer), centre(calendar), centre(tools));
        Wait.until(() -> titles(tools.getFolder().getFolderInfo()).contains("Calendar"));
        FolderPagedView pages = tools.getFolder().getFolderPagedView();
        assertEquals("a second page is made", 2, pages.getChildCount());
        assertEquals("Calendar is placed on it", pages.getCellLayout(1).getScreenId(), info.getScreenId());
    }

    @Test
    public void anAppMovedInsideTheOpenFolderStaysInIt() throws Exception {
        Start.installApps();
        Launcher launcher = startHome();
        View dragLayer = launcher.findViewById(R.id.drag_layer);
        FolderIcon tools = (FolderIcon) find(launcher.findViewById(R.id.workspace), FolderIcon.class, "Tools");
        touch(dragLayer, centre(tools), 100); // a tap opens the folder
        View files = find(tools.getFolder(), TextView.class, "Files");
        Wait.until(() -> files.isShown() && files.getWidth() > 0);
        longPressDrag(dragLayer, centre(files), toCell((CellLayout) files.getParent().getParent(), files, 0, 2, 0));
        Uri table = Uri.parse("content://com.evmerel.launcher2.settings/" + TableManager.getWorkspaceTable().getTableName());
        try (Cursor c = launcher.getContentResolver().query(table, new String[] {"container", "cellX", "cellY"}, "title=?",
                new String[] {"Files"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(tools.getFolder().getFolderInfo().getItemId() + " 0,2", c.getLong(0) + " " + c.getInt(1) + "," + c.getInt(2));
        }
        for (int action = 0; action <= 1; action++) { // the back key, down and up through the window, closes it
            launcher.getWindow().getDecorView().dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        Wait.until(() -> !tools.getFolder().isOpen());
        assertFalse(tools.getFolder().isOpen());
        touch(dragLayer, centre(tools), 100); // a tap on the folder opens it again
        View moved = find(tools.getFolder(), TextView.class, "Files");
        Wait.until(() -> moved != null && moved.isShown());
        assertTrue("Files shows in the folder again", moved != null && moved.isShown()
                && ((CellLayout.LayoutParams) moved.getLayoutParams()).cellY == 2);
    }

    @Test
    public void tappingTheDefaultFolderOpensIt() throws Exception {
        Start.installApps();
        Launcher launcher = startHome();
        FolderIcon tools = (FolderIcon) find(launcher.findViewById(R.id.workspace), FolderIcon.class, "Tools");
        float[] at = centre(tools);
        long t = SystemClock.uptimeMillis();
        View dragLayer = launcher.findViewById(R.id.drag_layer);
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0], at[1], 0));
        Wait.until(() -> launcher.getState() == Launcher.LauncherState.USER_FOLDER);
        assertEquals(Launcher.LauncherState.USER_FOLDER, launcher.getState());
        // its drag-out tips show only during a drag
        assertEquals(View.GONE, tools.getFolder().mLeftDragOutView.getVisibility());

        // a tap on an app in the open folder starts it; one tap above and one below its content (on no app) each
        // close it
        View calculator = find(tools.getFolder(), TextView.class, "Calculator");
        Wait.until(() -> calculator.isShown() && calculator.getWidth() > 0);
        assertEquals("com.android.calculator2", LauncherStartTest.tap(launcher, tools.getFolder(), "Calculator"));
        for (float[] outside : new float[][] {{540, 60}, {100, 2150}}) {
            if (launcher.getState() != Launcher.LauncherState.USER_FOLDER) {
                touch(dragLayer, centre(tools), 100);
                Wait.until(() -> launcher.getState() == Launcher.LauncherState.USER_FOLDER && calculator.isShown());
            }
            assertEquals(Launcher.LauncherState.USER_FOLDER, launcher.getState());
            touch(launcher.getWindow().getDecorView(), outside, 100);
            Wait.until(() -> launcher.getState() == Launcher.LauncherState.WORKSPACE && !tools.getFolder().isShown());
            assertEquals("a tap at " + outside[0] + "," + outside[1], Launcher.LauncherState.WORKSPACE, launcher.getState());
            assertFalse(tools.getFolder().isShown());
        }
        touch(dragLayer, centre(tools), 100); // opened again for the drag out
        Wait.until(() -> launcher.getState() == Launcher.LauncherState.USER_FOLDER);

        // an app long-pressed in the open folder and dragged out onto an empty page cell leaves the folder and
        // shows once on the page
        FolderInfo folder = tools.getFolder().getFolderInfo();
        View workspace = launcher.findViewById(R.id.workspace);
        CellLayout page = ((Workspace) workspace).getCurrentScreen();
        int[] xy = new int[2];
        int[] cell = new int[2];
        page.getLocationInWindow(xy);
        page.cellToPoint(3, 4, cell); // an empty cell of the 4x6 page
        float[] to = {xy[0] + cell[0] + page.getCellWidth() / 2f, xy[1] + cell[1] + page.getCellHeight() / 2f};
        View inFolder = find(tools.getFolder(), TextView.class, "Notes");
        Wait.until(() -> inFolder.isShown() && inFolder.getWidth() > 0); // the folder opens on the drag layer
        float[] from = centre(inFolder);
        t = SystemClock.uptimeMillis();
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the long press starts a drag", DragController.getInstance().isDragging());
        float[] out = {from[0], tools.getFolder().getFolderRect().top / 2f}; // above the open folder's panel
        for (int i = 1; i <= 20; i++) { // out of the folder, which closes, then onto the page's cell
            float[] p = i <= 10 ? out : to;
            dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + 50 * i, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, to[0], to[1], 0));
        Wait.until(() -> !titles(folder).contains("Notes") && stored(launcher, folder).equals(titles(folder)));
        assertEquals(Set.of("Calculator", "Files"), stored(launcher, folder));
        assertEquals(Set.of("Calculator", "Files"), titles(folder));
        assertEquals(null, find(tools.getFolder(), TextView.class, "Notes"));
        View notes = find(workspace, TextView.class, "Notes");
        assertTrue(notes != null && find(workspace, TextView.class, "Notes", notes) == null);
    }

    @Test
    public void aPageAppDraggedOntoTheDockMovesThere() throws Exception {
        Start.installApps(java.util.Arrays.stream(Start.APPS).filter(a -> !a[2].matches("Camera|Browser")).toArray(String[][]::new));
        Launcher launcher = startHome(); // the dock holds Phone and Messages
        View workspace = launcher.findViewById(R.id.workspace);
        CellLayout dock = launcher.getHotseat().getContent();
        int[] xy = new int[2];
        dock.getLocationInWindow(xy);
        // through the window onto the dock's free place right of Messages
        longPressDrag(launcher.getWindow().getDecorView(), centre(find(workspace, TextView.class, "Settings")),
                new float[] {xy[0] + dock.getWidth() - 20, xy[1] + dock.getHeight() / 2f});
        View inDock = dock.getViewAt(2, 0);
        assertEquals("Settings", String.valueOf(((ItemIcon) inDock).getInfo().getTitle()));
        assertEquals(3, dock.getShortcutAndWidgetContainer().getChildCount());
        assertEquals(null, find(workspace, TextView.class, "Settings"));
        assertFalse(launcher.getWorkspace().getCurrentScreen().occupancy.isOccupied(0, 0));
        Uri table = Uri.parse("content://com.evmerel.launcher2.settings/" + TableManager.getWorkspaceTable().getTableName());
        try (Cursor c = launcher.getContentResolver().query(table, new String[] {"container", "cellX"}, "title=?",
                new String[] {"Settings"}, null)) {
            assertTrue(c.moveToFirst() && c.getCount() == 1);
            assertEquals("-101,2", c.getLong(0) + "," + c.getInt(1));
        }
    }

    @Test
    public void theEditMenuFolderIsRenamedByTapsOnItsTitleDoneAndCancel() throws Exception {
        Start.installApps();
        Launcher launcher = startHome();
        View window = launcher.getWindow().getDecorView();
        CellLayout page = launcher.getWorkspace().getCurrentScreen();
        int[] xy = new int[2];
        int[] cell = new int[2];
        page.getLocationInWindow(xy);
        page.cellToPoint(3, 4, cell); // an empty cell: a long press there opens the edit menu
        touch(window, new float[] {xy[0] + cell[0] + page.getCellWidth() / 2f, xy[1] + cell[1] + page.getCellHeight() / 2f}, 1000);
        Wait.until(() -> launcher.getState() == Launcher.LauncherState.MENU);
        FolderIcon tools = (FolderIcon) find(launcher.findViewById(R.id.workspace), FolderIcon.class, "Tools");
        touch(window, centre(tools), 100);
        Folder folder = tools.getFolder();
        Wait.until(() -> launcher.getState() == Launcher.LauncherState.MENU_FOLDER && folder.mTitleEditText.isShown());
        assertEquals(Launcher.LauncherState.MENU_FOLDER, launcher.getState());
        EditText field = folder.mTitleEditText;

        touch(window, centre(field), 50);
        assertTrue("a tap on the title field focuses it", field.isFocused());
        assertEquals("and leaves its text", "Tools", field.getText().toString());
        touch(window, centre(find(folder, TextView.class, "Calculator")), 50);
        assertEquals("a tap on an app leaves the field", "Tools", field.getText().toString());
        touch(window, centre(field), 50);
        touch(window, centre(folder.mEditCancelView), 50);
        assertEquals("a tap on Cancel clears the field", "", field.getText().toString());
        assertTrue(field.isFocused());
        for (int key : new int[] {KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_K}) {
            for (int action = 0; action <= 1; action++) {
                window.dispatchKeyEvent(new KeyEvent(0, 0, action, key, 0, key == KeyEvent.KEYCODE_W ? KeyEvent.META_SHIFT_ON : 0));
            }
        }
        assertEquals("Work", field.getText().toString());
        // Done is the field's edit button (OriginFolder's twin: editButton): in the menu folder a tap on it goes on
        // editing; a tap off the field in the title row ends the edit and stores the name
        touch(window, centre(folder.mEditDoneView), 50);
        assertTrue("a tap on Done keeps the field in edit", field.isFocused() && "Work".contentEquals(field.getText()));
        assertEquals("the title shows the typed name", "Work", folder.mTitleTextView.getText().toString());
        touch(window, new float[] {540, centre(field)[1]}, 50);
        FolderInfo info = folder.getFolderInfo();
        Uri table = Uri.parse("content://com.evmerel.launcher2.settings/" + TableManager.getWorkspaceTable().getTableName());
        Wait.until(() -> "Work".equals(stored(launcher, table, info)));
        assertEquals("the folder's info takes the title", "Work", info.getTitle());
        assertEquals("and its row", "Work", stored(launcher, table, info));
    }

    static String stored(Launcher launcher, Uri table, FolderInfo folder) {
        try (Cursor c = launcher.getContentResolver().query(table, new String[] {"title"}, "_id=?",
                new String[] {String.valueOf(folder.getItemId())}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
