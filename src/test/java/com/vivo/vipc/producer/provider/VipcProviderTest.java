package com.vivo.vipc.producer.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.ipc.client.ConfigWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An app registers its module on the launcher's VIPC data bus and the launcher lists it. */
@RunWith(RobolectricTestRunner.class)
public class VipcProviderTest {
    @Test
    public void aRegisteredModuleIsListedAndAnnounced() {
        Robolectric.setupContentProvider(VipcProvider.class, "com.evmerel.launcher2.vipc");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri register = Uri.parse("content://com.evmerel.launcher2.vipc/register").buildUpon()
                .appendQueryParameter("arg_source_type", "1").appendQueryParameter("arg_pkg_name", "com.vivo.assistant").build();
        ContentValues values = new ContentValues();
        values.put("source_type", 1);
        values.put("pkg_name", "com.vivo.assistant");
        values.put("module_path", "com.vivo.assistant/card");

        Uri row = resolver.insert(register, values);
        assertNotNull(row);
        assertTrue(org.robolectric.Shadows.shadowOf(resolver).getNotifiedUris().stream()
                .anyMatch(n -> n.uri.toString().startsWith(row.toString())));
        try (Cursor c = resolver.query(Uri.parse("content://com.evmerel.launcher2.vipc/register"),
                new String[]{"pkg_name", "module_path"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("com.vivo.assistant/card", c.getString(1));
        }
    }

    @Test
    public void aCardAddressedByIdIsUpdatedAndDeletedAloneUnderTheCallersSelection() {
        Robolectric.setupContentProvider(VipcProvider.class, "com.evmerel.launcher2.vipc");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri notifications = Uri.parse("content://com.evmerel.launcher2.vipc/notification");
        ContentValues card = new ContentValues();
        card.put("producer_pkg_name", "com.vivo.assistant");
        card.put("module_path", "com.vivo.assistant/weather");
        Uri weather = resolver.insert(notifications, card);
        card.put("module_path", "com.vivo.assistant/steps");
        resolver.insert(notifications, card);

        ContentValues seen = new ContentValues();
        seen.put("priority", 5);
        assertEquals(1, resolver.update(weather, seen, "producer_pkg_name=?", new String[]{"com.vivo.assistant"}));
        assertEquals(1, resolver.delete(weather, "producer_pkg_name=? OR producer_pkg_name=?",
                new String[]{"com.vivo.assistant", "com.example.notes"}));
        try (Cursor c = resolver.query(notifications, null, "module_path=?", new String[]{"com.vivo.assistant/steps"}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void aBundlePutOnTheBusByAnotherAppIsTakenBackUnderExtra() {
        ConfigWrapper.initBus(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(VipcProvider.class, "com.evmerel.launcher2.vipc");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri bus = Uri.parse("content://com.evmerel.launcher2.vipc/memory");
        for (String storage : new String[]{"memory", "mmkv"}) {
            Bundle entry = new Bundle();
            entry.putString("authority", "com.evmerel.launcher2.vipc");
            entry.putString("schema", "card");
            entry.putString("key", "request");
            Bundle request = new Bundle();
            request.putString("action", "refresh");
            entry.putParcelable("extra", request);
            assertTrue(resolver.call(bus, "putComplex", storage, entry).getBoolean("result"));
            entry.remove("extra");
            Bundle taken = resolver.call(bus, "takeComplex", storage, entry).getParcelable("extra");
            assertEquals(storage, "refresh", taken == null ? null : taken.getString("action"));
        }
    }
}
