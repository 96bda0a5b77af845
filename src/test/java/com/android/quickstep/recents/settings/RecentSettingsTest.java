package com.android.quickstep.recents.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.SearchIndexablesContract;
import android.view.View;
import android.widget.TextView;

import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.provider.BlurAppContentProvider;
import com.android.quickstep.vivo.recents.settings.RecentOptsListHelper;
import com.evmerel.launcher2.DragIconToFolderTest;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Start;
import com.torviria.widget.components.switches.VMoveBoolButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The recents privacy switches a finger taps are stored (and the apps' ones published), apps switched on in
 * the lock settings are kept in recents, and the system's settings search finds the recents settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentSettingsTest {
    static void show(Activity activity) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 2340);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void privacySwitchIsStored() throws Exception {
        RecentPrivacySettingsActivity activity = Robolectric.buildActivity(RecentPrivacySettingsActivity.class).setup().get();
        show(activity);
        VMoveBoolButton privacy = activity.getListView().getChildAt(2).findViewById(R.id.cb);
        boolean was = privacy.isChecked();
        tap(activity, privacy);
        assertEquals(!was, activity.getSharedPreferences("privacy_settings", 0).getBoolean("recent_privacy_setting", was));
    }

    /** Tapped privacy switches of two apps are stored and published; a tap on one of them again takes it out. */
    @Test
    public void tappedAppPrivacySwitchesAreStoredAndPublished() throws Exception {
        Start.installApps();
        ActivityController<RecentPrivacySettingsActivity> screen = Robolectric.buildActivity(RecentPrivacySettingsActivity.class).setup();
        show(screen.get());
        tap(screen.get(), "Browser");
        tap(screen.get(), "Calendar");
        screen.pause().resume(); // the screen stores its choices when it leaves the foreground
        show(screen.get());
        Set<String> both = Set.of("com.android.browser", "com.android.calendar");
        assertEquals(List.of(both, both), privacyApps());
        tap(screen.get(), "Calendar");
        screen.pause();
        assertEquals(List.of(Set.of("com.android.browser"), Set.of("com.android.browser")), privacyApps());
    }

    @Test
    public void lockingAnAppKeepsItInRecents() throws Exception {
        Start.installApps();
        RecentLockSettingsActivity activity = Robolectric.buildActivity(RecentLockSettingsActivity.class).setup().get();
        show(activity);
        List<String> speedUp = WhiteListHelper.getInstance(activity).getSpeedUpWhiteList();
        tap(activity, "Email");
        tap(activity, "Calculator");
        assertTrue(speedUp.toString(), speedUp.containsAll(List.of("com.android.email", "com.android.calculator2")));
        tap(activity, "Email");
        assertFalse(speedUp.toString(), speedUp.contains("com.android.email"));
        assertTrue(speedUp.contains("com.android.calculator2"));
    }

    /** Two apps installed at once while the lock settings are open both join its list. */
    @Test
    public void appsInstalledTogetherBothJoinTheLockList() throws Exception {
        RecentLockSettingsActivity activity = Robolectric.buildActivity(RecentLockSettingsActivity.class).setup().get();
        show(activity);
        Start.installApps();
        RecentOptsListHelper helper = ReflectionHelpers.getField(activity, "mRecentOptsListHelper");
        // the main user's receiver, as the system delivers each install to it (the host would hand it to the
        // clone user's receiver as well)
        BroadcastReceiver mainUser = ReflectionHelpers.getField(helper, "mReceiver");
        for (String pkg : List.of("com.android.email", "com.android.calculator2")) {
            mainUser.onReceive(activity, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", pkg, null)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> listed = new HashSet<>();
        for (RecentOptsContentInfo info : helper.mContentInfos) {
            listed.add(info.getAppPkg());
        }
        assertTrue(listed.toString(), listed.containsAll(List.of("com.android.email", "com.android.calculator2")));
    }

    /** A finger's tap at the centre of the switch in the row titled label. */
    private static void tap(Activity activity, String label) throws InterruptedException {
        View row = DragIconToFolderTest.find(activity.getWindow().getDecorView(), TextView.class, label);
        while (row.findViewById(R.id.cb) == null) {
            row = (View) row.getParent();
        }
        tap(activity, row.findViewById(R.id.cb));
    }

    /** A finger's tap at the view's centre, handed to the activity's window. */
    public static void tap(Activity activity, View v) throws InterruptedException {
        DragIconToFolderTest.touch(activity.getWindow().getDecorView(), DragIconToFolderTest.centre(v), 50);
    }

    /**
     * Which of Browser and Calendar are stored in upslide_self_privacy_apps, as the program reads them back, and which
     * /all_info publishes as rows of type 101.
     */
    private static List<Set<String>> privacyApps() {
        Set<String> stored = new HashSet<>(WhiteListHelper.getInstance(RuntimeEnvironment.getApplication()).getSelfPrivacyPkgnamesFromSharedPrefs());
        Set<String> published = new HashSet<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse(BlurAppContentProvider.BLUR_APP_URI_PREFIX + BlurAppContentProvider.ALL_INFO), null, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getInt(1) == 101) {
                    published.add(c.getString(0));
                }
            }
        }
        stored.retainAll(Set.of("com.android.browser", "com.android.calendar"));
        published.retainAll(Set.of("com.android.browser", "com.android.calendar"));
        return List.of(stored, published);
    }

    @Test
    public void settingsSearchFindsTheRecentsSettings() {
        String search = "content://com.evmerel.launcher2.recents.search/";
        try (Cursor raw = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse(search + SearchIndexablesContract.INDEXABLES_RAW_PATH), null, null, null, null);
             Cursor xml = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse(search + SearchIndexablesContract.INDEXABLES_XML_RES_PATH), null, null, null, null)) {
            assertEquals(3, raw.getCount());
            assertTrue(xml.moveToFirst());
            assertEquals(R.xml.vivo_recent_overview_settings_preference, xml.getInt(1));
        }
    }
}
