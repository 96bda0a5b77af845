package com.evmerel.launcher2.data.provider;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.evmerel.launcher2.Callers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.crypto.SettingsProviderCall;
import app.workspace.table.TableManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The favourites provider's URI rules, its settings calls and its first filling from the default workspace. */
@RunWith(RobolectricTestRunner.class)
public class LauncherProviderRulesTest {
    @org.junit.After
    public void letStartUpFinish() throws InterruptedException {
        com.evmerel.launcher2.Wait.forStartUp();
    }

    private static final String BASE = "content://" + LauncherProvider.AUTHORITY + "/";
    private ContentResolver resolver;

    @Before
    public void installSomeOfTheDefaultWorkspaceApps() {
        // The default workspace also names com.android.BBKClock, which this device does not have.
        Callers.installLauncherApp(new ComponentName("com.android.dialer", "com.android.dialer.TwelveKeyDialer"), 10101);
        Callers.installLauncherApp(new ComponentName("com.android.settings", "com.android.settings.Settings"), 10102);
        Callers.installLauncherApp(new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator"), 10103);
        // Created after the installs, so its first filling sees which default apps exist.
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherProvider.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private List<String> intents(String path) {
        List<String> intents = new ArrayList<>();
        try (Cursor c = resolver.query(Uri.parse(BASE + path), new String[] {"intent"}, null, null, null)) {
            while (c.moveToNext()) {
                intents.add(c.getString(0));
            }
        }
        return intents;
    }

    @Test
    public void firstCreationPlacesOnlyTheInstalledAppsOfTheDefaultWorkspace() {
        List<String> placed = intents(TableManager.getCurrentWorkspaceTable().getTableName());
        assertTrue(placed.toString(), placed.contains("com.android.settings/com.android.settings.Settings"));
        for (String intent : placed) {
            // Null intents are let through, and only an intent naming BBKClock fails.
            assertFalse(intent, intent != null && intent.contains("BBKClock"));
        }
    }

    @Test
    public void thePathFavoritesReachesTheAttributeTable() {
        List<String> favorites = intents("favorites");
        // "favorites" reaches the drawer table and returns its rows in the same order.
        assertEquals(intents(TableManager.getDrawerTable().getTableName()), favorites);
        // Rows in this table hold the intent in URI form, with the component shortened.
        assertTrue(favorites.toString(), favorites.toString().contains("component=com.android.calculator2/.Calculator;"));
    }

    @Test
    public void aRowUriWithAWhereClauseIsRefused() {
        try {
            // A row URI already picks its row by id, so an added WHERE clause is refused.
            resolver.query(Uri.parse(BASE + "favorites/7"), null, "title=?", new String[] {"Phone"}, null);
            fail("a row URI with a WHERE clause was accepted");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void anUnknownUriShapeIsRefused() {
        try {
            // Only the table and table/id shapes are known. A third segment is refused.
            resolver.delete(Uri.parse(BASE + "favorites/7/extra"), null, null);
            fail("a three-segment URI was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void newScreenIdsAreHandedOutAboveTheLargestInUse() {
        // Each call hands out a new id.
        long first = SettingsProviderCall.callSettings(resolver, "generate_new_screen_id").getLong(LauncherProvider.KEY_VALUE);
        long second = SettingsProviderCall.callSettings(resolver, "generate_new_screen_id").getLong(LauncherProvider.KEY_VALUE);
        // Every _id in this table must lie below the first id handed out.
        String screens = TableManager.getCurrentHotseatTable().getTableName();
        try (Cursor c = resolver.query(Uri.parse(BASE + screens), new String[] {"_id"}, null, null, null)) {
            while (c.moveToNext()) {
                assertTrue(first + " not above screen " + c.getLong(0), first > c.getLong(0));
            }
        }
        // Consecutive calls differ by exactly 1, for example 5 and then 6.
        assertEquals(first + 1, second);
    }
}
