package com.evmerel.launcher2.changed.notificationbadge;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;

import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import profile.UserProfileRepository;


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

    /** A device's UserManager, which names its clone user. */
    public static class CloneUserManager extends UserManager {
        public CloneUserManager(Context context, UserManager users) {
            super(context, ReflectionHelpers.getField(users, "mService"));
        }

        public int getDoubleAppUserId() {
            return 11;
        }
    }

    /** The badge count the launcher has stored for the app's icon of this item type (30, its clone's 31). */
    private static int storedBadge(int itemType) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                LauncherEnvironmentManager.getInstance().getContentUri(), new String[]{"notificationNum"},
                "intent=? AND itemType=?", new String[]{MMS.flattenToString(), String.valueOf(itemType)}, null)) {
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
        Wait.until(() -> storedBadge(30) == 5);
        assertEquals(5, storedBadge(30));
    }

    @Test
    public void abesBadgeForTheCloneAppGoesToTheClonesIcon() throws Exception {
        installMms();
        // the device has a clone user 11, and the clone of the app an icon of its own
        Application app = RuntimeEnvironment.getApplication();
        UserManager users = app.getSystemService(UserManager.class);
        shadowOf(users).addProfile(0, 11, "clone", 0);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.USER_SERVICE,
                new CloneUserManager(app, users));
        ContentValues row = new ContentValues();
        row.put("intent", MMS.flattenToString());
        row.put("itemType", 31);
        row.put("profileId", UserProfileRepository.getInstance(app).getSerialNumber(UserHandleCompat.fromUserHandle(UserHandle.of(11))));
        app.getContentResolver().insert(LauncherEnvironmentManager.getInstance().getContentUri(), row);
        Bundle extras = new Bundle();
        extras.putString("package", MMS.getPackageName());
        extras.putBoolean("clearbadge", false);
        extras.putInt("badgenumber", 7);
        extras.putInt("userId", 11);

        callAs("com.vivo.abe", extras);
        Wait.until(() -> storedBadge(31) == 7);
        assertEquals(7, storedBadge(31));
        assertEquals(0, storedBadge(30));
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
        Wait.until(() -> storedBadge(30) == 3);
        assertEquals(3, storedBadge(30));
    }
}
