package com.android.quickstep.provider;

import android.database.Cursor;
import android.net.Uri;

import com.android.quickstep.WhiteListHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The system reads the recents privacy switches and blurred apps the user chose. */
@RunWith(RobolectricTestRunner.class)
public class BlurAppContentProviderTest {
    @Test
    public void theSystemReadsTheSwitchesAndTheBlurredApps() {
        Robolectric.setupContentProvider(BlurAppContentProvider.class, "com.evmerel.launcher2.recents.blurapp");
        // What the recents privacy settings screen stores.
        WhiteListHelper helper = WhiteListHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.updateRecentsSettings(false, true);
        helper.saveSelfPrivacyPkgnames(new ArrayList<>(Arrays.asList("com.android.mms", "com.android.email")));

        List<String> rows = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.evmerel.launcher2.recents.blurapp/all_info"), null, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndexOrThrow("packageName")) + "/" + c.getInt(c.getColumnIndexOrThrow("type")));
            }
        }
        assertEquals(Arrays.asList("true/103", "false/102", "com.android.mms/101", "com.android.email/101"),
                rows.subList(0, 4));
    }
}
