/*
 * Adapts the full consumer callback interface to simpler hooks. Each notification event is logged
 * with all its arguments and then forwarded to an overload that keeps only the producer package
 * name and either the entities or the row id. The simple hooks have empty bodies, so a subclass
 * overrides just the ones it needs and every other event is a logged no-op. The TAG is also handed
 * to the database callback base class.
 */
package com.vivo.vipc.consumer.api;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.api.DatabaseActionCallBackBase;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;

import java.util.ArrayList;

import util2.VipcLog;

public class ConsumerCallbackBase extends DatabaseActionCallBackBase implements ConsumerCallback {

    private static final String TAG = "ConsumerCallbackBase";

    public ConsumerCallbackBase() {
        super(TAG);
    }

    @Override
    @MainThread
    public void onNewNotification(int actionId, @NonNull String producerPkgName, @NonNull String modulePath, @Nullable String notificationId, @NonNull ArrayList<NotificationTableEntity> entities) {
        VipcLog.debug(TAG, "onNewNotification: " +
            "actionId=" + actionId +
            ",producerPkgName=" + producerPkgName +
            ",modulePath=" + modulePath +
            ",notificationId=" + notificationId +
            ",entities=" + entities);
        // actionId, modulePath and notificationId are dropped here; a subclass that needs them
        // must override this five-argument method instead.
        onNewNotification(producerPkgName, entities);
    }

    @Override
    public void onNotificationRemoved(int actionId, @NonNull String producerPkgName, @Nullable String modulePath, long id) {
        VipcLog.debug(TAG, "onNotificationRemoved: " +
            "actionId=" + actionId +
            ",producerPkgName=" + producerPkgName +
            ",modulePath=" + modulePath +
            ",id=" + id);
        // Only the producer name and the removed row id reach the short hook.
        onNotificationRemoved(producerPkgName, id);
    }

    /**
     * Empty default hook for new entities from one producer; override it in a subclass.
     */
    @MainThread
    public void onNewNotification(@NonNull String producerPkgName, @NonNull ArrayList<NotificationTableEntity> entities) {

    }

    /**
     * Empty default hook for a removed row id; override it in a subclass.
     */
    @MainThread
    public void onNotificationRemoved(@NonNull String producerPkgName, long id) {

    }

    @Override
    @MainThread
    public void onNotificationUpdated(int actionId, @NonNull String producerPkgName, @Nullable String modulePath, @Nullable String notificationId, @NonNull ArrayList<NotificationTableEntity> entities) {
        VipcLog.debug(TAG, "onNotificationUpdated: " +
            "actionId=" + actionId +
            ",producerPkgName=" + producerPkgName +
            ",modulePath=" + modulePath +
            ",notificationId=" + notificationId +
            ",entities=" + entities);
        // Forwards only the producer name and the updated entities.
        onNotificationUpdated(producerPkgName, entities);
    }

    @MainThread
    public void onNotificationUpdated(@NonNull String producerPkgName, @NonNull ArrayList<NotificationTableEntity> entities) {

    }

}
