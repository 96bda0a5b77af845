package com.vivo.vipc.producer.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 34: an app registers its module on the launcher's VIPC data bus and the launcher lists it. */
@RunWith(RobolectricTestRunner.class)
public class VipcProviderTest {
    @Test
    public void aRegisteredModuleIsListedAndAnnounced() {
        // The provider is registered under the authority the URIs below use.
        Robolectric.setupContentProvider(VipcProvider.class, "com.evmerel.launcher2.vipc");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The source type and package are given both as query parameters and as column values.
        Uri register = Uri.parse("content://com.evmerel.launcher2.vipc/register").buildUpon()
                .appendQueryParameter("arg_source_type", "1").appendQueryParameter("arg_pkg_name", "com.vivo.assistant").build();
        ContentValues values = new ContentValues();
        values.put("source_type", 1);
        values.put("pkg_name", "com.vivo.assistant");
        values.put("module_path", "com.vivo.assistant/card");

        Uri row = resolver.insert(register, values);
        assertNotNull(row);
        // The change notice uses the inserted row's URI or one beneath it, so observers of that
        // row hear it.
        assertTrue(org.robolectric.Shadows.shadowOf(resolver).getNotifiedUris().stream()
                .anyMatch(n -> n.uri.toString().startsWith(row.toString())));
        try (Cursor c = resolver.query(Uri.parse("content://com.evmerel.launcher2.vipc/register"),
                new String[]{"pkg_name", "module_path"}, null, null, null)) {
            // Exactly one row: each test starts with an empty provider.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Index 1 is module_path, following the projection's order.
            assertEquals("com.vivo.assistant/card", c.getString(1));
        }
    }
}
