package com.evmerel.launcher2.changed.shortcutchanged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.launcher.LauncherModel;
import app.launcher.changed.ChangedManager;
import app.util3.SpProxy;
import app.workspace.table.TableManager;

import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.shortcutchanged.shortcutpermission.ShortcutPermissionActivity;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.installshortcut.PurviewActivity;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.widget.AddWidgetTest;

import dialog.VDialog;
import launcher.shortcut.ShortcutAuthority;
import com.evmerel.launcher2.ui.widget.DeleteShortcutActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Pinned shortcuts, as the system asks the home screen to confirm them. */
@RunWith(RobolectricTestRunner.class)
public class PinnedShortcutTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private static final ComponentName SETTINGS = new ComponentName("com.android.settings", "com.android.settings.Settings");

    /** The system's side of a pin request: records the options the launcher accepts it with. */
    static class SystemPinRequest extends IPinItemRequest.Stub {
        final BlockingQueue<Bundle> accepted = new ArrayBlockingQueue<>(1);
        final ShortcutInfo shortcut;
        SystemPinRequest(ShortcutInfo shortcut) { this.shortcut = shortcut; }
        @Override public boolean isValid() { return true; }
        @Override public boolean accept(Bundle options) { return accepted.offer(options); }
        @Override public ShortcutInfo getShortcutInfo() { return shortcut; }
        @Override public AppWidgetProviderInfo getAppWidgetProviderInfo() { return null; }
        @Override public Bundle getExtras() { return null; }
    }

    @Test
    @Config(shadows = ShadowPinnedShortcutQuery.class)
    public void pinRequestFromASystemAppIsAcceptedWithoutAskingAndLandsOnTheHomeScreen() throws Exception {
        Callers.installLauncherApp(SETTINGS, 10300);
        installApp(SETTINGS, ApplicationInfo.FLAG_SYSTEM);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        await(() -> !ChangedManager.getInstance(app).isDisabled());
        SystemPinRequest request = new SystemPinRequest(shortcut(SETTINGS, "wifi", "Wi-Fi"));
        Activity activity = confirm(request);
        await(() -> !request.accepted.isEmpty());
        assertTrue(request.accepted.poll().containsKey("Wi-Fi"));
        assertTrue(activity.isFinishing());

        View workspace = launcher.findViewById(R.id.workspace);
        await(() -> shown(workspace, "Wi-Fi"));
        assertTrue(shown(workspace, "Wi-Fi"));
        await(() -> rows("Wi-Fi") == 1);
        assertEquals(1, rows("Wi-Fi"));
    }

    /** Whether an icon with the title is on the home screen's pages. */
    private static boolean shown(View v, String title) {
        boolean found = v instanceof ItemIcon && title.contentEquals(((ItemIcon) v).getText());
        for (int i = 0; !found && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = shown(((ViewGroup) v).getChildAt(i), title);
        }
        return found;
    }

    /** The rows of the home screen's table with the title, placed on a page. */
    private int rows(String title) {
        try (Cursor c = app.getContentResolver().query(TableManager.getCurrentWorkspaceTable().getUri(), null,
                "title=? AND container=-100 AND cellX>=0", new String[] {title}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void pinRequestFromAnAppWithoutShortcutPermissionIsRefused() throws Exception {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        installApp(notes, 0);
        SystemPinRequest request = new SystemPinRequest(shortcut(notes, "new", "New note"));
        Activity activity = confirm(request);
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertNull(request.accepted.poll(500, TimeUnit.MILLISECONDS));
    }

    /** A shortcut that the app owning the activity publishes, with its icon. */
    private ShortcutInfo shortcut(ComponentName activity, String id, String label) {
        Context owner = new ContextWrapper(app) {
            @Override public String getPackageName() { return activity.getPackageName(); }
        };
        return new ShortcutInfo.Builder(owner, id).setShortLabel(label).setLongLabel(label).setActivity(activity)
                .setIcon(Icon.createWithBitmap(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)))
                .setIntent(new Intent(Intent.ACTION_VIEW).setComponent(activity)).build();
    }

    /** Starts the confirm activity as the system does for a pin request. */
    private static Activity confirm(SystemPinRequest request) {
        Intent intent = new Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT)
                .putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, new LauncherApps.PinItemRequest(request, 1));
        return Robolectric.buildActivity(ConfirmActivity.class, intent).setup().get();
    }

    @Test
    @Config(shadows = ShadowPinnedShortcutQuery.class)
    public void deleteRequestRemovesTheMatchingDesktopShortcutAndRecordsIt() throws Exception {
        Callers.installLauncherApp(SETTINGS, 10300);
        installApp(SETTINGS, ApplicationInfo.FLAG_SYSTEM);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        await(() -> !ChangedManager.getInstance(app).isDisabled());
        // Settings pins two shortcuts, as the system asks the home screen to, then renames one
        for (String[] pinned : new String[][] {{"wifi", "Wi-Fi"}, {"bt", "Bluetooth"}}) {
            confirm(new SystemPinRequest(shortcut(SETTINGS, pinned[0], pinned[1])));
            await(() -> rows(pinned[1]) == 1);
        }
        shadowOf(app.getSystemService(LauncherApps.class)).addDynamicShortcut(shortcut(SETTINGS, "bt", "Bluetooth devices"));
        await(() -> rows("Bluetooth devices") == 1);
        View workspace = launcher.findViewById(R.id.workspace);
        await(() -> shown(workspace, "Wi-Fi"));

        // then asks to delete its Wi-Fi shortcut and one the home screen never had
        ArrayList<Intent> requests = new ArrayList<>();
        for (String id : new String[] {"wifi", "gone"}) {
            requests.add(new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                    new Intent(Intent.ACTION_MAIN).setComponent(SETTINGS).putExtra("shortcut_id", id)));
        }
        Activity activity = Robolectric.buildActivity(DeleteShortcutActivity.class,
                new Intent().putParcelableArrayListExtra("shortcut_intent_list", requests)).setup().get();
        await(() -> activity.isFinishing() && rows("Wi-Fi") == 0 && !shown(workspace, "Wi-Fi"));
        assertTrue(activity.isFinishing());
        assertFalse(shown(workspace, "Wi-Fi"));
        assertEquals(0, rows("Wi-Fi"));
        assertEquals(1, rows("Bluetooth devices"));
        ArrayList<String> listed = new ArrayList<>();
        for (ShortcutItemInfo info : LauncherModel.getInstance(app).desktopShortcuts.getItems()) {
            listed.add(String.valueOf(info.getTitle()));
            assertTrue(info.getItemIcon().isAttachedToWindow()); // still on its page
        }
        assertEquals(Collections.singletonList("Bluetooth devices"), listed);
        JSONObject record = new JSONArray(SpProxy.getDeleteShortcutAppInfo()).getJSONObject(0);
        assertEquals("[\"com.android.settings\"]", record.getJSONArray("pkg_name").toString());
    }

    @Test
    public void permissionScreensShowTheShortcutPermissionList() throws Exception {
        Callers.installLauncherApp(SETTINGS, 10001);
        AddWidgetTest.start();
        PurviewActivity purview = Robolectric.buildActivity(PurviewActivity.class).setup().get();
        ListView list = purview.fragment.listView;
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        View root = purview.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340); // lays the rows out
        assertEquals(1, ((TextView) list.getChildAt(1).findViewById(R.id.status)).getLineCount()); // one line tall
        purview.fragment.listView.setPinnedHeaderView(null); // the pinned header is taken away
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        root.draw(new Canvas(Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888))); // the list draws without it
        list.getChildAt(1).performClick(); // the Settings row opens its permission choices
        VDialog choices = (VDialog) ShadowDialog.getLatestDialog();
        choices.controller.listView.performItemClick(null, 2, 2); // forbid
        choices.dismiss(); // closing the choices saves the one picked
        await(() -> storedPermission() == ShortcutAuthority.addOverrideBit(1));
        assertEquals(ShortcutAuthority.addOverrideBit(1), storedPermission());
        ShortcutPermissionActivity legacy = Robolectric.buildActivity(ShortcutPermissionActivity.class).setup().get();
        assertNotNull(legacy.fragment);
    }

    /** The shortcut permission stored in Settings' row. */
    private int storedPermission() {
        try (Cursor c = app.getContentResolver().query(LauncherEnvironmentManager.getInstance().getContentUri(),
                new String[] {"shortcutPermission"}, "intent LIKE ?", new String[] {"com.android.settings/%"}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Installs an app with one launcher activity. */
    private void installApp(ComponentName cn, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = cn.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = cn.getPackageName();
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        activity.applicationInfo = info.applicationInfo;
        activity.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    /** Lets the main looper and the app's worker threads run until the condition holds (at most 5 s). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
