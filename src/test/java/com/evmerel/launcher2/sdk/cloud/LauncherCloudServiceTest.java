package com.evmerel.launcher2.sdk.cloud;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.evmerel.cloud.sdk.CloudDataInfo;
import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util3.SpProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The cloud app backs up the launcher's settings and restores them; only the signed cloud app gets in. */
@RunWith(RobolectricTestRunner.class)
public class LauncherCloudServiceTest {
    @Test
    public void aBackedUpSettingComesBackOnRestore() throws Exception {
        LauncherCloudService service = Robolectric.buildService(LauncherCloudService.class).create().get();
        SpProxy.setPrefLockDrag(true);
        CloudDataInfo backup = service.backUpAppData();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), backup.getModuleName());

        SpProxy.setPrefLockDrag(false);
        assertTrue(service.restoreAppData(backup));
        Wait.until(() -> SpProxy.getPrefFlag("pref_lock_drag", false));
        assertTrue(SpProxy.getPrefFlag("pref_lock_drag", false));
    }

    @Test
    public void theCloudPackageWithoutTheCloudsCertificateIsRefused() throws Exception {
        Callers.install("com.evmerel.cloud", 10300);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.evmerel.cloud").signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        Callers.callFrom(10300);
        IBinder binder = Robolectric.buildService(LauncherCloudService.class).create().get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.evmerel.cloud.sdk.BBKCloudInterface");
        try {
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            fail("a cloud package without the cloud's certificate got through");
        } catch (RemoteException e) {
            assertEquals("no permission", e.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
