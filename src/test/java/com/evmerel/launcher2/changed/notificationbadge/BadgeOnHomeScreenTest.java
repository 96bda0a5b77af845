package com.evmerel.launcher2.changed.notificationbadge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A badge count the badge service sets through the provider shows on the app's icon on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class BadgeOnHomeScreenTest {
    private static final ComponentName MMS = new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList");

    @Test
    public void badgeSetByAbeShowsOnTheIcon() throws Exception {
        Callers.install("com.vivo.abe", 10400);
        Callers.installLauncherApp(MMS, 10401);
        // The system keeps each app's badge switch; the user has it on for the app.
        ProviderInfo systemUi = new ProviderInfo();
        systemUi.authority = "com.android.systemui.desktopiconprovider";
        Robolectric.buildContentProvider(BadgeSwitches.class).create(systemUi);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        View home = launcher.findViewById(R.id.drag_layer);
        Wait.until(() -> icon(home) != null && !LauncherEnvironmentManager.getInstance().isLoading());
        MorphItemIcon icon = icon(home);
        assertNotNull(icon);

        NotificationBadgeProvider provider = Robolectric.setupContentProvider(NotificationBadgeProvider.class,
                "com.evmerel.launcher2.notificationbadge");
        shadowOf(provider).setCallingPackage("com.vivo.abe");
        Bundle extras = new Bundle();
        extras.putString("package", MMS.getPackageName());
        extras.putBoolean("clearbadge", false);
        extras.putInt("badgenumber", 5);
        provider.call("change_badge", null, extras);

        Wait.until(() -> icon.notificationBadge != null && icon.notificationBadge.getNotificationNum() == 5);
        assertNotNull(icon.notificationBadge);
        assertEquals(5, icon.notificationBadge.getNotificationNum());
    }

    /** SystemUI's table of the apps' badge switches, as the device has it. */
    public static class BadgeSwitches extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{"uid", "pkg", "isOn"});
            rows.addRow(new Object[]{10401, MMS.getPackageName(), "true"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The home screen's icon of the app, once the loader has bound it. */
    private static MorphItemIcon icon(View v) {
        if (v instanceof MorphItemIcon && ((MorphItemIcon) v).getPresenter() != null
                && ((MorphItemIcon) v).getPresenter().getInfo() != null
                && MMS.getPackageName().equals(((MorphItemIcon) v).getPresenter().getInfo().getPackageName())) {
            return (MorphItemIcon) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MorphItemIcon found = icon(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
