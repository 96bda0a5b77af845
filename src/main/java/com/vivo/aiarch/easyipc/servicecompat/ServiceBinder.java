package com.vivo.aiarch.easyipc.servicecompat;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Process;

import androidx.annotation.NonNull;

import com.vivo.aiarch.easyipc.log.EasyIpcLog;

/**
 * Binds the remote IpcService for the current user, the connection callbacks running on the
 * handler's thread. When the platform's bindServiceAsUser cannot be reached the plain bindService
 * is used, whose callbacks run on the main thread.
 */
public class ServiceBinder {

    private ServiceBinder() {
    }

    public static boolean bindService(@NonNull Context context, @NonNull Intent intent,
                                      @NonNull ServiceConnection conn, int flags, @NonNull Handler handler) {
        // Binds as the user of the calling process.
        if (ServiceConnectCompat24.getInstance().bindServiceAsUser(context, intent, conn, flags, handler,
                Process.myUserHandle())) {
            return true;
        }
        EasyIpcLog.warn("bindServiceAsUser failed, bind on main thread: " + intent);
        try {
            // The fallback ignores the handler. A SecurityException counts as a failed bind and
            // returns false.
            return context.bindService(intent, conn, flags);
        } catch (SecurityException e) {
            EasyIpcLog.error("bindService error", e);
            return false;
        }
    }
}
