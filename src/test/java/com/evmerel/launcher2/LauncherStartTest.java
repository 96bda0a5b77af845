package com.evmerel.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.folder.FolderIconDrawable;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.settings.LauncherSettingsPreference;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.menu.FunctionUnitView;

import app.workspace.table.TableManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.Set;

/**
 * The home activity starts as Android starts it, behind the manifest's application; the loader fills its
 * pages and hotseat with the icons of the installed apps that the default workspace places there. It starts as on a
 * device's first boot, from the setup wizard, whose loading window goes once the desktop is loaded. A tap on an icon
 * starts its app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {
    /** The number of icons under the view whose title is the label. */
    private static int icons(View v, String label) {
        int n = v instanceof ItemIcon && label.contentEquals(((TextView) v).getText()) ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += icons(((ViewGroup) v).getChildAt(i), label);
            }
        }
        return n;
    }

    @Test
    public void startsBehindTheApplicationAndShowsTheInstalledAppsOnTheHomeScreen() throws Exception {
        Start.installApps();
        Start.installApps(new String[] {"com.example.weather", "com.example.weather.Main", "Weather"},
                new String[] {"com.example.maps", "com.example.maps.Main", "Maps"});
        Launcher launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).putExtra("intent_from_setupwizard", true)).setup().get();
        Start.settle();

        assertSame(RuntimeEnvironment.getApplication(), LauncherApplication.getInstance());
        Workspace workspace = launcher.findViewById(R.id.workspace);
        Wait.until(() -> icons(workspace, "Weather") == 1 && icons(workspace, "Maps") == 1);
        assertTrue(icons(workspace, "Settings") == 1 && icons(workspace, "Gallery") == 1);
        assertTrue(icons(workspace, "Weather") == 1 && icons(workspace, "Maps") == 1);
        Hotseat hotseat = launcher.findViewById(R.id.hotseat);
        assertTrue(hotseat.getContent().getShortcutAndWidgetContainer().getChildCount() >= 3);
        // the default "Tools" folder holds every app the default workspace puts in it: in its info, in the database,
        // on its pages, and its tile's preview is drawn
        launcher.getWindow().getDecorView().invalidate(); // the first drawn frame lets the loader bind the folder
        assertTrue("the start's load ends", Wait.forLoadEnd(launcher));
        Wait.until(() -> !Launcher.getDataHolder(launcher).isShowing());
        assertFalse(Launcher.getDataHolder(launcher).isShowing());
        FolderIcon tools = (FolderIcon) DragIconToFolderTest.find(workspace, FolderIcon.class, "Tools");
        FolderInfo folder = tools.getFolder().getFolderInfo();
        Set<String> apps = Set.of("Calculator", "Files", "Notes");
        assertEquals(apps, DragIconToFolderTest.titles(folder));
        // the rows the default workspace wrote get their titles when the app first updates them, after the load
        Wait.until(() -> apps.equals(DragIconToFolderTest.stored(launcher, folder)));
        assertEquals(apps, DragIconToFolderTest.stored(launcher, folder));
        assertTrue("binding the loaded folder inserts none of its rows again", ShadowLog.getLogsForTag("SQLiteDatabase").isEmpty());
        assertTrue(icons(tools.getFolder().getFolderPagedView(), "Files") == 1 && icons(tools.getFolder().getFolderPagedView(), "Notes") == 1);
        // the tile is drawn at the folder icon's own size, with its apps' small icons in it
        assertTrue(((FolderIconDrawable) tools.getFolderPreviewIcon().getPreviewX()).getIconBitmap().getWidth() * 2 > tools.getWidth());

        // at rest no drop bar shows; the first tap on a page icon and on a hotseat icon, as the window delivers it,
        // starts that app
        assertFalse(launcher.findViewById(R.id.drop_target_bar).isShown() || launcher.findViewById(R.id.shake_target_bar).isShown());
        assertEquals("com.android.settings", tap(launcher, workspace, "Settings"));
        assertEquals("com.android.mms", tap(launcher, hotseat, "Messages"));

        // an app installed after the start, as LauncherApps tells the home screen of it
        Start.installApps(new String[] {"com.example.radio", "com.example.radio.Main", "Radio"});
        shadowOf(launcher.getSystemService(LauncherApps.class)).notifyPackageAdded("com.example.radio");
        Wait.until(() -> icons(workspace, "Radio") == 1 && rows("com.example.radio/com.example.radio.Main") == 1);
        assertEquals(1, icons(workspace, "Radio"));
        assertEquals(1, rows("com.example.radio/com.example.radio.Main"));

        // a long press on the page's lowest free cell opens the edit menu, each of whose units shows its title and
        // image; its Settings opens the launcher's settings and its up-slide unit the interaction screen, which
        // closes the menu; the lowest free cell then takes a long press again
        CellLayout page = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        int[] cell = new int[2];
        int[] at = new int[2];
        page.getLocationInWindow(at);
        int row = page.getCellCountY();
        do {
            page.cellToPoint(page.getCellCountX() - 1, --row, cell);
        } while (at[1] + cell[1] + page.getCellHeight() / 2 >= hotseat.getTop()); // the lowest row the hotseat leaves free
        float[] lowest = {at[0] + cell[0] + page.getCellWidth() / 2f, at[1] + cell[1] + page.getCellHeight() / 2f};
        DragIconToFolderTest.touch(launcher.getWindow().getDecorView(), lowest, 1000);
        assertTrue(launcher.isMenuState());
        for (int id : new int[] {R.id.menu_root_container_widget_unit_view, R.id.menu_root_container_personalise_unit_view,
                R.id.menu_root_container_upslide_unit_view, R.id.menu_root_container_setting_unit_view}) {
            FunctionUnitView unit = launcher.findViewById(id);
            assertTrue(unit.isShown() && unit.titleView.getText().length() > 0 && unit.titleView.getGlobalVisibleRect(new Rect()));
            assertTrue(unit.functionImage.getDrawable() != null && unit.functionImage.getGlobalVisibleRect(new Rect()));
        }
        assertEquals(LauncherSettingsPreference.class.getName(),
                started(launcher, ((FunctionUnitView) launcher.findViewById(R.id.menu_root_container_setting_unit_view)).titleView).getClassName());
        assertEquals("com.vivo.interaction.minscreen.activity.InteractionActivity",
                started(launcher, ((FunctionUnitView) launcher.findViewById(R.id.menu_root_container_upslide_unit_view)).titleView).getClassName());
        assertFalse(launcher.isMenuState());
        DragIconToFolderTest.touch(launcher.getWindow().getDecorView(), lowest, 1000);
        assertTrue("the lowest free cell takes the long press after the menu closed", launcher.isMenuState());
    }

    /** The item's icon under the view. */
    static ItemIcon icon(View v, String title) {
        if (v instanceof ItemIcon && ((ItemIcon) v).getInfo() != null && title.contentEquals(((ItemIcon) v).getInfo().getTitle())) {
            return (ItemIcon) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ItemIcon found = icon(((ViewGroup) v).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the item's icon under the view as the window delivers a finger's tap; the package it starts, or null. */
    public static String tap(Launcher launcher, View v, String title) throws InterruptedException {
        ComponentName started = started(launcher, icon(v, title));
        return started == null ? null : started.getPackageName();
    }

    /** Taps the view as the window delivers a finger's tap; the component of the activity it starts, or null. */
    private static ComponentName started(Launcher launcher, View v) throws InterruptedException {
        DragIconToFolderTest.touch(launcher.getWindow().getDecorView(), DragIconToFolderTest.centre(v), 50);
        Wait.until(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        return started == null ? null : started.getComponent();
    }

    /** The rows of the home screen's table for the component. */
    private static int rows(String component) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                TableManager.getCurrentWorkspaceTable().getUri(), null, "intent=?", new String[] {component}, null)) {
            return c.getCount();
        }
    }
}
