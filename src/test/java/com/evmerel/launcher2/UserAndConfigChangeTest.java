package com.evmerel.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.evmerel.launcher2.cts.CtsUserManager;
import com.evmerel.launcher2.custom.UserSwitchedReceiver;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.scene.SceneHomeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

import profile.UserProfileRepository;

/**
 * Users, policy and configuration changes, as the system broadcasts them to the receivers the
 * application registers: a user switch is noted, a new work profile is read, a new locale restarts the
 * process, and another launcher's kill request (sent with the permission) makes the running home
 * screen stop listening and force-stop itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserAndConfigChangeTest {
    @Test
    public void userProfileLocaleAndKillBroadcasts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemBroadcasts.awaitRegistered(UserSwitchedReceiver.class);
        UserSwitchedReceiver.userSwitched = Boolean.FALSE;
        app.sendBroadcast(new Intent(Intent.ACTION_USER_SWITCHED));
        SystemBroadcasts.drain();
        assertTrue(UserSwitchedReceiver.isUserSwitched());

        UserHandle work = UserHandle.of(10);
        shadowOf(app.getSystemService(UserManager.class)).addUserProfile(work);
        app.sendBroadcast(new Intent(Intent.ACTION_MANAGED_PROFILE_ADDED));
        UserProfileRepository profiles = UserProfileRepository.getInstance(app);
        SystemBroadcasts.until(() -> profiles.profiles != null
                && profiles.profiles.contains(UserHandleCompat.fromUserHandle(work)));
        // The work profile is the CTS user while it exists, and no longer once it is removed.
        UserManager users = app.getSystemService(UserManager.class);
        shadowOf(users).setSupportsMultipleUsers(true);
        CtsUserManager.getInstance().updateCtsUser("test");
        assertEquals(UserHandleCompat.fromUserHandle(work), CtsUserManager.getInstance().getCtsUser());
        users.removeUser(work);
        app.sendBroadcast(new Intent(Intent.ACTION_MANAGED_PROFILE_REMOVED));
        SystemBroadcasts.until(() -> !profiles.profiles.contains(UserHandleCompat.fromUserHandle(work)));
        CtsUserManager.getInstance().updateCtsUser("test");
        assertNull(CtsUserManager.getInstance().getCtsUser());
        shadowOf(users).setSupportsMultipleUsers(false);

        ShadowProcess.clearKilledProcesses();
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        SystemBroadcasts.drain();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        SystemBroadcasts.awaitRegistered(SceneHomeManager.class);
        Robolectric.buildActivity(Launcher.class).setup();
        SystemBroadcasts.drain();
        Intent kill = new Intent("com.evmerel.launcher.action.KILL_EXCESS_LAUNCHER")
                .putExtra("com.evmerel.launcher.CURRENT_LAUNCHER_PACKAGE", "com.evmerel.scene.launcher.theme");
        // Only senders holding the permission are heard (the host does not check senders, so the registration is checked).
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof SceneHomeManager) {
                assertEquals("com.evmerel.launcher.permission.KILL_EXCESS_LAUNCHER", w.broadcastPermission);
            }
        }
        app.sendBroadcast(kill, "com.evmerel.launcher.permission.KILL_EXCESS_LAUNCHER");
        SystemBroadcasts.drain();
        assertFalse(SystemBroadcasts.isRegistered(SceneHomeManager.class));
    }
}
