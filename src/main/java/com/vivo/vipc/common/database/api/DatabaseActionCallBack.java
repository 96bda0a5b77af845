package com.vivo.vipc.common.database.api;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;

import java.util.ArrayList;

/**
 * Told when a database action of the data bus finishes: modules registered, unregistered, read or
 * updated; notifications inserted, updated, read or deleted; a producer app coming or going; and
 * database errors. Called on the worker thread that ran the action.
 */
public interface DatabaseActionCallBack {

    /**
     * Every callback carries the actionId of the action that finished, so results can be matched
     * to requests; pkgName is never null, modulePath may be.
     */
    void onRegisterModuleDone(int actionId, int triggeredReason, int type, @NonNull String pkgName, @Nullable String modulePath, Uri resultUri);

    /**
     * rowDeleted is a row count; 0 means no row matched.
     */
    void onUnregisterModuleDone(int actionId, int triggeredReason, int type, @NonNull String pkgName, @Nullable String modulePath, int rowDeleted);

    /**
     * entities holds the rows the query read.
     */
    void onGetModulesDone(int actionId, int triggeredReason, int type, @NonNull String pkgName, @Nullable String modulePath, ArrayList<RegisterTableEntity> entities);

    void onUpdateModuleDone(int actionId, int triggeredReason, int type, @NonNull String pkgName, @Nullable String modulePath, int rowUpdated);

    /**
     * Unavailable carries an action id and reason; available carries only the source and the
     * package.
     */
    void onProducerUnavailable(int source, int actionId, int triggeredReason, @NonNull String producerPkgName);

    void onProducerAvailable(int source, @NonNull String producerPkgName);

    /**
     * Either the exception or the error may be null, so check both.
     */
    void onDatabaseError(int actionId, int triggeredReason, @Nullable Exception e, @Nullable Error err);

    void onInsertNotificationDone(int actionId, int triggeredReason, @NonNull String pkgName, @NonNull String modulePath, @NonNull String notifyName, Uri resultUri);

    /**
     * notifyName is nullable here, unlike insert where it is required.
     */
    void onUpdateNotificationDone(int actionId, int triggeredReason, @NonNull String pkgName, @NonNull String modulePath, @Nullable String notifyName, int rowUpdated);

    void onGetNotificationsDone(int actionId, int triggeredReason, @NonNull String pkgName, @Nullable String modulePath, @Nullable String notifyName, ArrayList<NotificationTableEntity> entities);

    void onDeleteNotificationDone(int actionId, int triggeredReason, @NonNull String pkgName, @Nullable String modulePath, @Nullable String notifyName, int rowDeleted);
}
