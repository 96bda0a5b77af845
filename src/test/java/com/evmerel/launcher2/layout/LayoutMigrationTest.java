package com.evmerel.launcher2.layout;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.easytransfer.BlurBackupRestoreDataChunk;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Start;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.sdk.easytransfer.ComponentApkBackupRestoreDataChunkFile;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.workspace.table.TableManager;
import launcher.easytransfer.EasyTransferManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** easyshare hands the launcher the old phone's layout. */
@RunWith(RobolectricTestRunner.class)
public class LayoutMigrationTest {
    private static final ComponentName MMS = new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList");
    private static final ComponentName CAMERA = new ComponentName("com.android.camera", "com.android.camera.CameraActivity");
    private static final ComponentName SETTINGS = new ComponentName("com.android.settings", "com.android.settings.Settings");
    private static final ComponentName EMAIL = new ComponentName("com.android.email", "com.android.email.activity.Welcome");

    private static boolean receiverRegistered(Class<?> receiver) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> receiver.isInstance(r.broadcastReceiver));
    }

    /** The cell of the app on the workspace's pages (container -100), or null when it is not there. */
    private static int[] workspaceCell(ComponentName app) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                TableManager.getCurrentWorkspaceTable().getUri(), new String[]{"cellX", "cellY"},
                "intent=? AND container=?", new String[]{app.flattenToString(), "-100"}, null)) {
            return c != null && c.moveToFirst() ? new int[]{c.getInt(0), c.getInt(1)} : null;
        }
    }

    /** Whether an icon of the app is under the view. */
    private static boolean shows(View v, ComponentName app) {
        if (v instanceof ItemIcon && ((ItemIcon) v).getInfo() != null
                && app.equals(((ItemIcon) v).getInfo().getComponentName())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), app)) {
                return true;
            }
        }
        return false;
    }

    /** The number of icons under the view. */
    private static int icons(View v) {
        int n = v instanceof ItemIcon ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += icons(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    private static String favorite(int id, ComponentName app, int x) {
        return "<favorite _id=\"" + id + "\" title=\"" + app.getClassName() + "\" itemType=\"30\" intent=\""
                + app.flattenToString() + "\" screen=\"1\" container=\"-100\" x=\"" + x + "\" y=\"3\" spanX=\"1\" spanY=\"1\"/>";
    }

    @Test
    public void easyShareLayoutReplacesTheWorkspace() throws Exception {
        Start.installApps(); // the README's start: the default workspace's apps on the page and in the hotseat
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        View workspace = launcher.findViewById(R.id.workspace);
        View hotseat = launcher.findViewById(R.id.hotseat);
        // the start ends with the app the default workspace does not name placed on the page
        Wait.until(() -> receiverRegistered(LayoutMergeManager.class) && shows(workspace, EMAIL));
        assertTrue(shows(workspace, SETTINGS) && shows(hotseat, MMS));
        // easyshare is heard as it holds the permission the receiver asks of its senders
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver
                instanceof LayoutMergeManager && Manifest.permission.WRITE_SECURE_SETTINGS.equals(r.broadcastPermission)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        // An intent without a path or a file is ignored.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.LOAD_FAVORITES_FROM_EASY_SHARE")
                .setType("text/xml").putExtra("desktop_file_path", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(EasyTransferManager.getInstance().isRestoring());

        File layout = new File(RuntimeEnvironment.getApplication().getFilesDir(), "easyshare_layout.xml");
        try (FileWriter out = new FileWriter(layout)) {
            out.write("<launcher><sereenorder><screen _id=\"1\" screen_order=\"0\"/></sereenorder>"
                    + favorite(11, MMS, 2) + favorite(12, CAMERA, 3) + "</launcher>");
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.LOAD_FAVORITES_FROM_EASY_SHARE")
                .setType("text/xml").putExtra("desktop_file_path", layout.getPath()));
        Wait.until(() -> shows(workspace, MMS) && shows(workspace, CAMERA));
        assertArrayEquals(new int[]{2, 3}, workspaceCell(MMS));
        assertArrayEquals(new int[]{3, 3}, workspaceCell(CAMERA));
        assertTrue(shows(workspace, MMS) && shows(workspace, CAMERA));
        // only the layout's two apps are on the home screen: the old layout's page and hotseat icons are gone
        assertEquals(2, icons(workspace) + icons(hotseat));
    }

    @Test
    public void easyShareRestoresTheBlurredApps() {
        Start.installApps();
        BlurBackupRestoreDataChunk chunk = new BlurBackupRestoreDataChunk();
        assertTrue(chunk.onInit(RuntimeEnvironment.getApplication(), 5));
        // The old phone's recents privacy data (both switches on, the format byte, the blurred apps), handed over
        // as easyshare's binder does: at the start of its 40960-byte buffer, with the data's length.
        byte[] list = "[com.android.mms, com.android.camera]".getBytes(StandardCharsets.UTF_8);
        byte[] buffer = new byte[40960];
        buffer[0] = 1;
        buffer[1] = 1;
        buffer[2] = 2;
        System.arraycopy(list, 0, buffer, 3, list.length);
        chunk.onWrite(buffer, 0, 3 + list.length);
        assertEquals(Arrays.asList("com.android.mms", "com.android.camera"),
                WhiteListHelper.getInstance(RuntimeEnvironment.getApplication()).getSelfPrivacyPkgnamesFromSharedPrefs());
    }

    @Test
    public void easyShareRestoresTheComponentApkWithoutALauncher() throws Exception {
        Wait.forStartUp();
        ComponentApkBackupRestoreDataChunkFile chunk = new ComponentApkBackupRestoreDataChunkFile();
        assertTrue(chunk.onInit(RuntimeEnvironment.getApplication(), 5));
        chunk.onWrite("apk".getBytes(StandardCharsets.UTF_8), 0, 3);
        chunk.outputStream.close();
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "restore_folder/base0.apk");
        assertEquals("apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }
}
