package com.evmerel.launcher2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.SearchIndexablesContract;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.DragIconToFolderTest;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.search.settingssearch.BBKLauncher2SearchIndexablesProvider;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderIcon;

import app.drag.DragController;
import app.launcher.LauncherModel;
import app.util3.SpProxy;
import compat.reflection.PreferenceFragmentReflection;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The launcher settings list their sub-screens, open them, store their switches and are searchable. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherSettingsTest {
    public static PreferenceFragmentCompat open(Class<? extends FragmentActivity> screen) {
        FragmentActivity activity = Robolectric.buildActivity(screen).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragmentCompat) {
                return (PreferenceFragmentCompat) f;
            }
        }
        throw new AssertionError("no preference fragment in " + screen.getSimpleName());
    }

    @Test
    public void topLevelListsAndOpensSubScreensAndStoresSwitches() {
        PreferenceFragmentCompat top = open(LauncherSettingsPreference.class);
        for (String key : new String[]{"pref_folder_settings", "pref_hotseat_settings", "pref_launcher_widget_settings", "pref_other_settings"}) {
            assertNotNull(key, top.findPreference(key));
        }
        assertNotNull(PreferenceFragmentReflection.getListView(top)); // the list the hover description is set on
        top.findPreference("pref_hotseat_settings").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.evmerel.launcher2.action.LAUNCHER_HOTSEAT_SETTINGS_ACTIVITY",
                shadowOf(top.requireActivity()).getNextStartedActivity().getAction());

        CheckBoxPreference autoAlign = top.findPreference("pref_auto_align");
        boolean before = SpProxy.isPrefAutoAlign();
        autoAlign.performClick();
        assertEquals(!before, SpProxy.isPrefAutoAlign());

        CheckBoxPreference alignIcon = open(LauncherWidgetPreference.class).findPreference("pref_widget_auto_align_icon");
        boolean was = alignIcon.isChecked();
        alignIcon.performClick();
        assertEquals(!was, SpProxy.isPrefWidgetAlignIcon(was));
    }

    @Test
    public void lockedDesktopRefusesADragAndFoldersSetTo4x4OpenAs4x4() throws Exception {
        Callers.installLauncherApp(new ComponentName("com.android.settings", "com.android.settings.Settings"), 10101);
        Callers.installLauncherApp(new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator"), 10102);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true).get();
        launcher.getWindow().getDecorView().invalidate(); // the first drawn frame lets the loader finish
        Wait.until(() -> !LauncherEnvironmentManager.getInstance().isLoading() && launcher.getWorkspace().getChildCount() > 0);

        // Lock drag on: a long press on the Settings icon starts no drag.
        open(LauncherSettingsPreference.class).findPreference("pref_lock_drag").performClick();
        View icon = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getShortcutAndWidgetContainer().getChildAt(0);
        int[] xy = new int[2];
        icon.getLocationInWindow(xy);
        long t = SystemClock.uptimeMillis();
        launcher.findViewById(R.id.drag_layer).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                xy[0] + icon.getWidth() / 2f, xy[1] + icon.getHeight() / 3f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // long press
        assertFalse(DragController.getInstance().isDragging());

        // Folders 4x4, applied: the reload binds the page's icons once and its folders open with 4x4 pages, each app once.
        CellLayout desktop = (CellLayout) launcher.getWorkspace().getChildAt(0);
        int icons = desktop.getShortcutAndWidgetContainer().getChildCount();
        View folderMode = open(LauncherFolderPreference.class).requireActivity().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        DragIconToFolderTest.touch(folderMode, DragIconToFolderTest.centre(folderMode.findViewById(R.id.layout_four_four)), 100); // taps 4x4
        DragIconToFolderTest.touch(folderMode, DragIconToFolderTest.centre(folderMode.findViewById(R.id.folder_settings_confirm)), 100);
        shadowOf(Looper.getMainLooper()).idle();
        Wait.until(() -> !LauncherEnvironmentManager.getInstance().isLoading());
        assertEquals(icons, desktop.getShortcutAndWidgetContainer().getChildCount());
        FolderInfo tools = LauncherModel.getInstance(launcher).getFolderMap().valueAt(0);
        ((FolderIcon) tools.getItemIcon()).openFolderOnClick();
        Wait.until(launcher::isUserFolderOpen);
        CellLayout page = (CellLayout) ((Folder) launcher.getCustomLayoutContainer2()).getFolderPagedView().getChildAt(0);
        assertEquals(4, page.getCellCountX());
        assertEquals(4, page.getCellCountY());
        assertEquals("each app shows once", tools.getContents().size(), page.getShortcutAndWidgetContainer().getChildCount());
        Wait.until(() -> ((Folder) launcher.getCustomLayoutContainer2()).isShown()); // the folder opens on the drag layer
        launcher.onBackPressed(); // Back, as the system hands it to the home screen, closes the folder
        Wait.until(() -> !launcher.isUserFolderOpen());
        assertFalse(launcher.isUserFolderOpen());
    }

    @Test
    public void systemSettingsSearchFindsTheScreens() {
        Robolectric.setupContentProvider(BBKLauncher2SearchIndexablesProvider.class);
        Uri xml = Uri.parse("content://com.evmerel.launcher2.search/" + SearchIndexablesContract.INDEXABLES_XML_RES_PATH);
        boolean top = false;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(xml, null, null, null, null)) {
            assertTrue(c.getCount() > 0);
            while (c.moveToNext()) {
                top |= LauncherSettingsPreference.class.getName().equals(c.getString(2));
                assertFalse(c.getInt(1) == 0);
            }
        }
        assertTrue(top);
        Uri raw = Uri.parse("content://com.evmerel.launcher2.search/" + SearchIndexablesContract.INDEXABLES_RAW_PATH);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(raw, null, null, null, null)) {
            assertTrue(c.getCount() > 0);
        }
    }
}
