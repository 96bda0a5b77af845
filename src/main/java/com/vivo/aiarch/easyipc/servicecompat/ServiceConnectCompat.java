package com.vivo.aiarch.easyipc.servicecompat;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.UserHandle;

import androidx.annotation.NonNull;

/**
 * Binds a service with its connection callbacks delivered on the given handler.
 */
interface ServiceConnectCompat {

    /**
     * Returns false when the bind could not be made, and ServiceBinder then falls back to the
     * plain bindService.
     */
    boolean bindServiceAsUser(@NonNull Context context, @NonNull Intent intent, @NonNull ServiceConnection conn,
                              int flags, @NonNull Handler handler, @NonNull UserHandle userHandle);
}
