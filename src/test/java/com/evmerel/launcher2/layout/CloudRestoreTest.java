package com.evmerel.launcher2.layout;

import android.Manifest;
import android.content.Intent;

import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import app.layout.LayoutFileParser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud asks for a restore. A class of its own: the receivers are process-wide singletons registered
 * once per application start, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRestoreTest {
    private static boolean receiverRegistered(Class<?> receiver) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> receiver.isInstance(r.broadcastReceiver));
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void aCloudRestoreWithoutItsFileIsReportedFailed() throws Exception {
        Wait.until(() -> receiverRegistered(CloudRestoreManager.class));
        // the cloud app is heard as it holds the permission the receiver asks of its senders
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver
                instanceof CloudRestoreManager && Manifest.permission.WRITE_SECURE_SETTINGS.equals(r.broadcastPermission)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.evmerel.cloud.restore_launcher").setType("text/xml"));
        Wait.until(() -> lastBroadcast().getAction().endsWith("_done"));
        Intent done = lastBroadcast();
        assertEquals("com.evmerel.cloud.restore_launcher_done", done.getAction());
        assertEquals("com.evmerel.cloud", done.getPackage());
        assertFalse(done.getBooleanExtra("isSuccess", true));
    }

    /** The layout file that easyshare hands over keeps its grid when other tags follow the count. */
    @Test
    public void anEasyShareLayoutKeepsItsGridSize() throws Exception {
        File layout = new File(RuntimeEnvironment.getApplication().getFilesDir(), "easyshare_layout.xml");
        try (FileWriter out = new FileWriter(layout)) {
            out.write("<launcher><layoutcount countX=\"5\" countY=\"9\"/><config useNewPhoneLayout=\"false\"/>"
                    + "<sereenorder><screen _id=\"1\" screen_order=\"0\"/></sereenorder></launcher>");
        }
        assertNotNull(new LayoutFileParser().parseLayout(layout.getPath(), true));
        assertArrayEquals(new int[]{5, 9}, CommonUtils.getLayoutSize(RuntimeEnvironment.getApplication()));
    }
}
