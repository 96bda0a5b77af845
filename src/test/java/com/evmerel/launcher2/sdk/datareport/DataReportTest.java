package com.evmerel.launcher2.sdk.datareport;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Wait;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ConfigImmediate;
import com.vivo.vcodeimpl.core.HandlerScheduler;
import com.vivo.vcodeimpl.db.trace.TraceDbManager;

import app.singledb.SingleEventDbHelper;
import app.tracker.report.SingleEventReporter;
import app.tracker.report.SingleEventUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import trace.TraceEventStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The usage report hears unlock and midnight; the VCode tracker keeps the launcher's events for upload. */
@RunWith(RobolectricTestRunner.class)
public class DataReportTest {
    /** The event ids in the tracker's store of single events of the launcher's module. */
    private static String storedEvents() {
        Application app = RuntimeEnvironment.getApplication();
        if (!app.getDatabasePath("VCodeSingleEvent.db").exists()) {
            return "";
        }
        StringBuilder ids = new StringBuilder();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("VCodeSingleEvent.db").getPath(), null, 0);
             Cursor c = db.rawQuery("SELECT event_id FROM single_event_097", null)) {
            while (c.moveToNext()) {
                ids.append(c.getString(0)).append(' ');
            }
        } catch (RuntimeException noTableYet) {
            return "";
        }
        return ids.toString();
    }

    @Test
    public void unlockAndMidnightReachTheReportAndEventsAreKeptForUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Launcher.class).setup();
        Wait.forStartUp();
        for (String action : new String[] {Intent.ACTION_USER_PRESENT, "com.evmerel.launcher.MIDNIGHT"}) {
            assertTrue(action, shadowOf(app).getReceiversForIntent(new Intent(action)).stream()
                    .anyMatch(r -> r instanceof VivoDataReportHelper));
            app.sendBroadcast(new Intent(action));
        }
        // A switch of the settings screen is reported under the id the screen gives it.
        VCodeDataReport.getInstance(app).reportSettingChange("004|007|01|097", "1", 0, "", 0);
        Wait.until(() -> storedEvents().contains("004|007|01|097"));
        assertTrue(storedEvents(), storedEvents().contains("004|007|01|097"));
        assertTrue(HandlerScheduler.getInstance().hasMessages("VCodeScheduler", 3, 0, null));
        // A delayed upload pass that sends nothing leaves the stored trace events for a later pass.
        VCodeDataReport.getInstance(app).sendTrace("004|011|01|097", new HashMap<>());
        Wait.until(() -> TraceDbManager.getInstance().getCount("097") > 0);
        int stored = TraceDbManager.getInstance().getCount("097");
        assertTrue("stored " + stored, stored > 0);
        TraceEventStore.getInstance().upload("097", false);
        assertEquals(stored, TraceDbManager.getInstance().getCount("097"));
        // A stored batch holding an event set to go without delay starts the upload check, as one stored event does:
        // the upload pass takes the skip-once mark of the module.
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig("097");
        config.getModule().setTriggerUpSize(1);
        config.setEventConfigs(Collections.singletonList(new ModuleConfig.EventConfig("004|011|01|097")));
        config.setEventConfigs(Collections.singletonList(new ModuleConfig.EventConfig("004|007|01|097")));
        assertEquals(null, config.getEventConfig("004|011|01|097")); // a reload keeps no event it no longer lists
        SingleEventReporter.reportingModules.put("097", true);
        SingleEventReporter.getInstance().insertEvents(Collections.singletonList(
                SingleEventUtil.buildRecord(new SingleEvent("097", "004|007|01|097", 0, 0, new HashMap<>()))));
        assertEquals(false, SingleEventReporter.reportingModules.get("097"));
        // With the immediate-config switch on, its three receivers hear only senders holding the permission.
        ShadowSystemProperties.override("com.vivo.vcode.imme", "yes");
        ConfigImmediate.getInstance().registerImmeReceivers(app);
        assertEquals(3, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver.getClass().getEnclosingClass()
                == ConfigImmediate.class && Manifest.permission.WRITE_SECURE_SETTINGS.equals(r.broadcastPermission)).count());
    }

    @Test
    public void theStoreOfTheLastReleaseGetsTheColumnItLacksOnUpgrade() {
        // The store of single events as version 7 left it: its tables lack the te column that version 8 adds.
        Application app = RuntimeEnvironment.getApplication();
        new TrackerConfigImpl(app);
        SingleEventDbHelper helper = new SingleEventDbHelper();
        File file = app.getDatabasePath(helper.getDatabaseName());
        file.getParentFile().mkdirs();
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            old.execSQL("CREATE TABLE single_event_097 (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_json TEXT, no TEXT,"
                    + " ms TEXT, event_id TEXT, net_limit INTEGER, event_time LONG, size LONG, rid TEXT, deleted INTEGER,"
                    + " versionInfo TEXT, delay_time INTEGER DEFAULT 0, st LONG DEFAULT 0)");
            old.setVersion(7);
        }
        ContentValues event = new ContentValues();
        event.put("event_id", "004|007|01|097");
        event.put("te", 0);
        assertNotEquals(-1, helper.getWritableDatabase().insert("single_event_097", null, event));
        helper.close();
    }
}
