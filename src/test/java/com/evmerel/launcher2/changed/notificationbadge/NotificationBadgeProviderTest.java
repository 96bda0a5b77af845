package com.evmerel.launcher2.changed.notificationbadge;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The badge service (com.vivo.abe) sets an app's badge through the provider; the launcher stores it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBadgeProviderTest {
    private static final ComponentName MMS = new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList");

    private static Bundle callAs(String callerPackage, Bundle extras) {
        NotificationBadgeProvider provider = Robolectric.setupContentProvider(NotificationBadgeProvider.class,
                "com.evmerel.launcher2.notificationbadge");
        shadowOf(provider).setCallingPackage(callerPackage);
        return provider.call("change_badge", null, extras);
    }

    /** Installs the app with the row the launcher's loader stores for it. */
    private static void installMms() {
        Callers.install("com.vivo.abe", 10400);
        Callers.installLauncherApp(MMS, 10401);
        ContentValues row = new ContentValues();
        row.put("intent", MMS.flattenToString());
        row.put("itemType", 30);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherEnvironmentManager.getInstance().getContentUri(), row);
    }

    /** The badge count the launcher has stored for the app. */
    private static int storedBadge() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                LauncherEnvironmentManager.getInstance().getContentUri(),
                new String[]{"notificationNum"}, "intent=?", new String[]{MMS.flattenToString()}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void abeSetsABadgeThatTheLauncherStores() throws Exception {
        installMms();
        Bundle extras = new Bundle();
        extras.putString("package", MMS.getPackageName());
        extras.putBoolean("clearbadge", false);
        extras.putInt("badgenumber", 5);

        assertEquals(2006, callAs("com.android.dialer", extras).getInt("result"));
        // 2005 only says the app's own badge switch (kept by the system) is off; the count is stored anyway.
        assertEquals(2005, callAs("com.vivo.abe", extras).getInt("result"));
        Wait.until(() -> storedBadge() == 5);
        assertEquals(5, storedBadge());
    }

    @Test
    public void abesBroadcastSetsTheBadgeToo() throws Exception {
        installMms();
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof NotificationBadgeManager));
        // The sender holds the permission the launcher's receiver asks of it, as abe does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.vivo.abe.permission.launcher.notification.num");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("abe.action.CHANGE_APPLICATION_NOTIFICATION_NUM")
                .putExtra("package", MMS.getPackageName()).putExtra("class", MMS.getClassName()).putExtra("badgenumber", 3));
        Wait.until(() -> storedBadge() == 3);
        assertEquals(3, storedBadge());
    }
}
