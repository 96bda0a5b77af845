package com.evmerel.launcher2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's bindService as a device answers it: a service that no installed app declares is not bound (false,
 * and no connection), where Robolectric would connect every intent with a null binder. An unbind of a null
 * connection is refused with IllegalArgumentException, as on a device, where Robolectric would post its disconnect.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowBindOnlyInstalled extends ShadowContextImpl {
    /**
     * A service counts only if the package manager resolves it, that is, only if it was added with
     * an intent filter that matches.
     */
    private static boolean installed(Intent intent) {
        return RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) != null;
    }

    @Override
    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        // The && short-circuits, so an unresolved intent returns false before super and no
        // connection is ever posted.
        return installed(intent) && super.bindService(intent, conn, flags);
    }

    @Override
    @Implementation
    protected boolean bindService(Intent intent, int flags, java.util.concurrent.Executor executor,
            ServiceConnection conn) {
        return installed(intent) && super.bindService(intent, flags, executor, conn);
    }

    @Override
    @Implementation
    protected boolean bindServiceAsUser(Intent intent, ServiceConnection conn, int flags, android.os.UserHandle user) {
        return installed(intent) && super.bindServiceAsUser(intent, conn, flags, user);
    }

    @Override
    @Implementation
    protected void unbindService(ServiceConnection conn) {
        // This check comes before super, so a null connection throws instead of posting a
        // disconnect.
        if (conn == null) {
            throw new IllegalArgumentException("connection is null");
        }
        super.unbindService(conn);
    }
}
