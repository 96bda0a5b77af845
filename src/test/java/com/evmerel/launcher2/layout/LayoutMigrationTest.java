package com.evmerel.launcher2.layout;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;

import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import app.workspace.table.TableManager;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 29: easyshare hands the launcher the old phone's layout. */
@RunWith(RobolectricTestRunner.class)
public class LayoutMigrationTest {
    private static final ComponentName MMS = new ComponentName("com.android.mms", "com.android.mms.ui.ConversationList");

    private static boolean receiverRegistered(Class<?> receiver) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> receiver.isInstance(r.broadcastReceiver));
    }

    /** The cell of the app on the workspace's pages (container -100), or null when it is not there. */
    private static int[] workspaceCell() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                TableManager.getCurrentWorkspaceTable().getUri(), new String[]{"cellX", "cellY"},
                "intent=? AND container=?", new String[]{MMS.flattenToString(), "-100"}, null)) {
            return c != null && c.moveToFirst() ? new int[]{c.getInt(0), c.getInt(1)} : null;
        }
    }

    @Test
    public void easyShareLayoutReplacesTheWorkspace() throws Exception {
        Callers.installLauncherApp(MMS, 10500);
        Wait.until(() -> receiverRegistered(LayoutMergeManager.class));
        File layout = new File(RuntimeEnvironment.getApplication().getFilesDir(), "easyshare_layout.xml");
        try (FileWriter out = new FileWriter(layout)) {
            out.write("<launcher><favorite _id=\"11\" title=\"Messages\" itemType=\"30\" intent=\"" + MMS.flattenToString()
                    + "\" screen=\"1\" container=\"-100\" x=\"2\" y=\"3\" spanX=\"1\" spanY=\"1\"/></launcher>");
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.LOAD_FAVORITES_FROM_EASY_SHARE")
                .setType("text/xml").putExtra("desktop_file_path", layout.getPath()));
        Wait.until(() -> { int[] cell = workspaceCell(); return cell != null && cell[0] == 2; });
        assertArrayEquals(new int[]{2, 3}, workspaceCell());
    }
}
