package com.evmerel.launcher2.smartshowicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Process;
import android.os.UserHandle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import app.workspace.table.TableManager;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.changed.swichchanged.InteractSwichManager;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.function.IntSupplier;

/** Apps toggle their own icons through the broadcasts the application registers at start. */
@RunWith(RobolectricTestRunner.class)
public class SmartShowIconTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void smartShowBroadcastStoresTheShownActivity() throws Exception {
        ComponentName home = new ComponentName("com.vivo.vhome", "com.vivo.vhome.MainActivity");
        install(home);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        View workspace = launcher.findViewById(R.id.workspace);
        Wait.forLoadEnd(launcher); // the load places the installed app's icon
        Wait.until(() -> icons(workspace, home) == 1 && rows(home) == 1);
        assertEquals(1, icons(workspace, home));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS); // a system app's
        // vhome hides its icon, then shows its activity again
        Settings.Secure.putInt(app.getContentResolver(), "com_vivo_vhome_show", 0);
        app.sendBroadcast(new Intent("launcher.action.SMART_SHOW_ICON_SHOW").putExtra("packageName", home.getPackageName()));
        Wait.until(() -> icons(workspace, home) == 0 && rows(home) == 0);
        assertEquals(0, icons(workspace, home));
        assertEquals(0, rows(home));
        Settings.Secure.putInt(app.getContentResolver(), "com_vivo_vhome_show", 1);
        app.sendBroadcast(new Intent("launcher.action.SMART_SHOW_ICON_SHOW")
                .putExtra("packageName", home.getPackageName()).putExtra("activityName", home.getClassName()));
        assertEquals(1, await(() -> Settings.Secure.getInt(app.getContentResolver(), "com_vivo_vhome_mainactivity_show", -1)));
        Wait.until(() -> icons(workspace, home) == 1 && rows(home) == 1);
        assertEquals(1, icons(workspace, home));
        assertEquals(1, rows(home));
    }

    @Test
    public void interactSwitchOffThenOnRemovesAndRestoresTheUpSlideIcon() throws Exception {
        ComponentName interaction = new ComponentName("com.vivo.upslide", "com.vivo.interaction.minscreen.activity.InteractionActivity");
        install(interaction);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        View workspace = launcher.findViewById(R.id.workspace);
        Wait.forLoadEnd(launcher); // the load places the installed app's icon
        Wait.until(() -> icons(workspace, interaction) == 1 && rows(interaction) == 1);
        assertEquals(1, icons(workspace, interaction));
        // the up-slide app is heard as it holds the permission the receiver asks of its senders
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver
                instanceof InteractSwichManager && Manifest.permission.WRITE_SECURE_SETTINGS.equals(r.broadcastPermission)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        for (int on : new int[] {0, 1}) { // the up-slide app turns its interaction off, then on again
            app.sendBroadcast(new Intent("launcher.action.CHANGE_INTERACT_SWITCH").putExtra("packageName", interaction.getPackageName())
                    .putExtra("className", interaction.getClassName()).putExtra("switch_value", on));
            Wait.until(() -> icons(workspace, interaction) == on && rows(interaction) == on);
            assertEquals(on, icons(workspace, interaction));
            assertEquals(on, rows(interaction));
        }
    }

    /** The icons of the activity on the home screen's pages. */
    static int icons(View v, ComponentName cn) {
        int n = v instanceof ItemIcon && ((ItemIcon) v).getInfo() != null && cn.equals(((ItemIcon) v).getInfo().getComponent2()) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += icons(((ViewGroup) v).getChildAt(i), cn);
        }
        return n;
    }

    /** The rows of the home screen's table that place the activity on a page. */
    static int rows(ComponentName cn) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TableManager.getCurrentWorkspaceTable().getUri(),
                null, "intent=? AND container=-100", new String[] {cn.flattenToString()}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void walletBroadcastShowsTheWalletByDefault() throws Exception {
        app.sendBroadcast(new Intent("launcher.action.WALLET_ICON_SHOW")); // from an app without the system's permission: refused
        assertEquals(0, await(() -> Settings.Secure.getInt(app.getContentResolver(), "wallet_icon_show_default", 0)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS); // the wallet's
        app.sendBroadcast(new Intent("launcher.action.WALLET_ICON_SHOW"));
        assertEquals(1, await(() -> Settings.Secure.getInt(app.getContentResolver(), "wallet_icon_show_default", 0)));
    }

    /** Installs an app with one launcher activity, as the package manager lists it to home screens. */
    static void install(ComponentName cn) {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = cn.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = cn.getPackageName();
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        activity.applicationInfo = info.applicationInfo;
        activity.exported = true;
        Object internal = ReflectionHelpers.callConstructor(LauncherActivityInfoInternal.class,
                ClassParameter.from(ActivityInfo.class, activity),
                ClassParameter.from(IncrementalStatesInfo.class, null),
                ClassParameter.from(UserHandle.class, Process.myUserHandle()));
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(),
                ReflectionHelpers.callConstructor(LauncherActivityInfo.class, ClassParameter.from(Context.class, app),
                        ClassParameter.from(LauncherActivityInfoInternal.class, internal)));
    }

    /** Lets the app's worker threads run until the value appears (or 5 s pass) and returns it. */
    static int await(IntSupplier value) throws InterruptedException {
        for (int i = 0; i < 100 && value.getAsInt() <= 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return value.getAsInt();
    }
}
