package com.android.quickstep.recents.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.SearchIndexablesContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.quickstep.WhiteListHelper;
import com.evmerel.launcher2.R;
import com.torviria.widget.components.switches.VMoveBoolButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Job 20: the recents privacy switch is stored, an app switched on in the lock settings is kept in recents, and the
 * system's settings search finds the recents settings.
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
        privacy.performClick();
        assertEquals(!was, activity.getSharedPreferences("privacy_settings", 0).getBoolean("recent_privacy_setting", was));
    }

    @Test
    public void lockingAnAppKeepsItInRecents() throws Exception {
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.CameraActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);

        RecentLockSettingsActivity activity = Robolectric.buildActivity(RecentLockSettingsActivity.class).setup().get();
        show(activity);
        RecyclerView list = activity.findViewById(R.id.recycler);
        VMoveBoolButton lock = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null && camera.getPackageName().contentEquals(title.getText())) {
                lock = list.getChildAt(i).findViewById(R.id.cb);
            }
        }
        lock.performClick();
        assertTrue(WhiteListHelper.getInstance(activity).getSpeedUpWhiteList().contains("com.android.camera"));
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
