package com.evmerel.cloud.backupsdk.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import launcher.backup.BackupRestoreHandlerImpl;
import launcher.backup.QuickstepBackupDataManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

    /** The cloud app binds the backup service; a caller not signed with the cloud's certificate is refused. */
    @Test
    public void refusesACallerWithoutTheCloudSignature() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The caller here is this package, signed with a certificate of its own.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        IBinder binder = Robolectric.buildService(BackupService.class).create().get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.evmerel.cloud.backupsdk.aidls.BackupAidlFromServer");
        data.writeInt(0);
        data.writeStrongBinder(null);
        try {
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            fail("a caller without the cloud's signature got through");
        } catch (RemoteException e) {
            assertTrue(e.getMessage().contains("signature is invalid"));
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** A backup that stopped after its first chunk leaves the next backup whole, sent from its first byte. */
    @Test
    public void aNewBackupSendsAllItsBytesAfterOneThatStopped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackupRestoreHandlerImpl handler = new BackupRestoreHandlerImpl(context);
        int module = QuickstepBackupDataManager.getInstance(context).getModuleId();
        handler.onGetSummaryForBackup(module, summary -> { });
        byte[] chunk = new byte[8];
        handler.onInitBackup(module, code -> { });
        handler.onBackup(module, chunk);
        handler.onInitBackup(module, code -> { });
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        for (int n = handler.onBackup(module, chunk); n > 0; n = handler.onBackup(module, chunk)) {
            sent.write(chunk, 0, n);
        }
        assertArrayEquals(QuickstepBackupDataManager.getInstance(context).getBackupDataBytes(), sent.toByteArray());
    }
}
