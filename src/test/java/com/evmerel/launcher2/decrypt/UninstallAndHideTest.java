package com.evmerel.launcher2.decrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.UserManager;
import android.view.View;
import android.widget.TextView;

import com.evmerel.launcher2.DragIconToFolderTest;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.custom.PolicyStateChangeReceiver;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderIcon;

import dialog.VDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The privacy-decrypt notice and the device-policy state that keeps apps from being uninstalled. */
@RunWith(RobolectricTestRunner.class)
public class UninstallAndHideTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The system Settings' decrypt provider, as the receiver reaches it. */
    public static class DecryptProvider extends ContentProvider {
        static final BlockingQueue<ContentValues> inserted = new ArrayBlockingQueue<>(4);
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return Uri.withAppendedPath(uri, "1");
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void decryptBroadcastTellsSettingsWhichAppAsks() throws Exception {
        Robolectric.setupContentProvider(DecryptProvider.class, "com.android.settings.privacy.decrypt");
        app.sendBroadcast(new Intent("com.android.settings.privacy.decrypt"));
        shadowOf(Looper.getMainLooper()).idle();
        ContentValues values = DecryptProvider.inserted.poll(5, TimeUnit.SECONDS);
        assertEquals("com.evmerel.launcher2", values.getAsString("packageName"));
        assertEquals(2, (int) values.getAsInteger("position"));
    }

    @Test
    public void policyChangeBlocksUninstallWhenTheUserMayNotUninstall() {
        PolicyStateChangeReceiver receiver = PolicyStateChangeReceiver.getInstance();
        receiver.register(app); // as the application does on a customised (EMM) device
        shadowOf(app.getSystemService(UserManager.class))
                .setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_UNINSTALL_APPS, true);
        app.sendBroadcast(new Intent("android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(receiver.isUninstallDisabled());
    }

    @Test
    public void theHomeScreenListensForTheEmmPolicyTypeChange() throws Exception {
        Robolectric.buildActivity(com.evmerel.launcher2.Launcher.class).setup();
        com.evmerel.launcher2.Wait.forStartUp(); // the launcher registers the receiver on its heavy worker
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("vivo.app.action.VIVO_EMM_CUSTOM_TYPE_CHANGED")));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void draggingAnAppOntoTheUninstallTargetAsksThePlatformToDeleteItButNotASystemApp() throws Exception {
        com.evmerel.launcher2.Start.installApps();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.android.gallery3d")
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM; // Gallery came with the system
        Launcher launcher = DragIconToFolderTest.startHome();
        View dragLayer = launcher.findViewById(R.id.drag_layer);
        View workspace = launcher.findViewById(R.id.workspace);
        // Notes, in the closed Tools folder, uninstalled as the platform tells the home screen: the folder's pages,
        // which opening it shows, hold no Notes
        shadowOf(app.getPackageManager()).removePackage("com.android.notes");
        shadowOf(launcher.getSystemService(LauncherApps.class)).notifyPackageRemoved("com.android.notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.notes")));
        Folder tools = ((FolderIcon) DragIconToFolderTest.find(workspace, FolderIcon.class, "Tools")).getFolder();
        com.evmerel.launcher2.Wait.until(() -> tools.getFolderInfo().getContents().size() == 2);
        assertEquals(2, tools.getFolderInfo().getContents().size());
        assertEquals(null, DragIconToFolderTest.find(tools, TextView.class, "Notes"));
        DragIconToFolderTest.touch(dragLayer, new float[] {540, 1400}, 1000); // a long press on the empty page: edit menu
        for (String label : new String[] {"Gallery", "Settings", "Calendar", "Gallery"}) {
            float[] at = DragIconToFolderTest.centre(DragIconToFolderTest.find(workspace, TextView.class, label));
            DragIconToFolderTest.touch(dragLayer, at, 100); // a tap picks the app, and the bottom bar shows
            DragIconToFolderTest.longPressDrag(dragLayer, at,
                    DragIconToFolderTest.centre(launcher.findViewById(R.id.uninstall_target_bar)));
            if (!label.equals("Gallery")) { // the confirm button, tapped through the dialog's window
                VDialog ask = (VDialog) ShadowDialog.getLatestDialog();
                DragIconToFolderTest.touch(ask.getWindow().getDecorView(),
                        DragIconToFolderTest.centre(ask.getButton(DialogInterface.BUTTON_POSITIVE)), 50);
            }
        }
        assertEquals(2, ShadowDialog.getShownDialogs().size()); // only Settings and Calendar ask to be uninstalled
        // the PackageManager.deletePackage requests, as the host's package manager records them
        Map<String, ?> deleteRequests = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "pendingDeleteCallbacks");
        com.evmerel.launcher2.Wait.until(() -> deleteRequests.size() == 2);
        assertEquals(Set.of("com.android.settings", "com.android.calendar"), deleteRequests.keySet());
        // after the refused drop the next drag of a page app lands in the cell it is dropped on
        View gallery = DragIconToFolderTest.find(workspace, TextView.class, "Gallery");
        float[] to = DragIconToFolderTest.toCell((CellLayout) gallery.getParent().getParent(), gallery, 2, 2, 0);
        to[1] += 100; // into the lower half of the cell: the drag centre lies up to 166 px above the finger
        DragIconToFolderTest.longPressDrag(dragLayer, DragIconToFolderTest.centre(gallery), to);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) DragIconToFolderTest.find(workspace, TextView.class, "Gallery").getLayoutParams();
        assertEquals("2,2", lp.cellX + "," + lp.cellY);
    }
}
