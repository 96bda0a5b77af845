package com.vivo.vipc.consumer.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;

import java.util.ArrayList;

/**
 * A consumer's listener: the database callbacks plus a producer's notifications arriving, being
 * updated and being removed.
 */
public interface ConsumerCallback extends DatabaseActionCallBack {

    /**
     * entities is never null; notificationId may be.
     */
    void onNewNotification(int actionId, @NonNull String producerPkgName, @NonNull String modulePath,
            @Nullable String notificationId, @NonNull ArrayList<NotificationTableEntity> entities);

    /**
     * Removal passes only the row id, with no entities.
     */
    void onNotificationRemoved(int actionId, @NonNull String producerPkgName, @Nullable String modulePath, long id);

    /**
     * Takes the same arguments as onNewNotification.
     */
    void onNotificationUpdated(int actionId, @NonNull String producerPkgName, @Nullable String modulePath,
            @Nullable String notificationId, @NonNull ArrayList<NotificationTableEntity> entities);
}
