/*
 * Inserts one notification row for a producer's module and reports the result through
 * onInsertNotificationDone. The constructor fills the entity through the builder delegate. after()
 * adds the module path to the target URI. executeOnCurrentThread runs the base insert and then
 * reports the producer, module, notification id and resulting Uri. The encryption type is stored
 * in the entity's reserved int 2 slot.
 */
package com.vivo.vipc.common.database.action.insert;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.action.untils.NotificationEntityBuilderDelegate;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.processor.ActionProcessor;

public final class NotificationTableInsertAction extends InsertAction<NotificationTableInsertAction, NotificationEntityBuilderDelegate<NotificationTableInsertAction>> {

    private static final String TAG = "NotificationTableInsertAction";

    /**
     * These identity fields are kept only for the completion callback and for toString.
     */
    private final String mProducerPkgName;
    private final String mModulePath;
    private final String mNotificationId;
    private final int mEncryptType;

    public NotificationTableInsertAction(@NonNull Context context,
                                         @NonNull Uri uri,
                                         int type,
                                         @Nullable DatabaseActionCallBack callback,
                                         @NonNull String producerPkgName,
                                         @NonNull String modulePath,
                                         @NonNull String notificationId,
                                         @NonNull String nuwaJsonContent,
                                         @Nullable String deepLink,
                                         int priority,
                                         long expiredTime,
                                         int encryptType) {
        super(context, uri, type, callback);

        mProducerPkgName = producerPkgName;
        mModulePath = modulePath;
        mNotificationId = notificationId;
        mEncryptType = encryptType;
        // The created and updated times come from two separate System.currentTimeMillis() calls,
        // so they can differ by a millisecond.
        beginInternalBuildEntity()
                .setProducerPkgName(producerPkgName)
                .setModulePath(modulePath)
                .setNotificationId(notificationId)
                .setNuwaJsonContent(nuwaJsonContent)
                .setDeepLink(deepLink)
                .setPriority(priority)
                .setCreatedTime(System.currentTimeMillis())
                .setUpdatedTime(System.currentTimeMillis())
                .setExpiredTime(expiredTime)
                .setReservedInt2(encryptType)
                .endBuildEntity();
    }

    /**
     * Static factory that passes every argument unchanged to the constructor.
     */
    public static NotificationTableInsertAction create(@NonNull Context context,
                                                       @NonNull Uri uri,
                                                       int type,
                                                       @Nullable DatabaseActionCallBack callback,
                                                       @NonNull String producerPkgName,
                                                       @NonNull String modulePath,
                                                       @NonNull String notificationId,
                                                       @NonNull String nuwaJsonContent,
                                                       @Nullable String deepLink,
                                                       int priority,
                                                       long expiredTime,
                                                       int encryptType) {
        return new NotificationTableInsertAction(context, uri, type, callback, producerPkgName, modulePath, notificationId, nuwaJsonContent, deepLink, priority, expiredTime, encryptType);
    }


    @Override
    public ActionProcessor after(ActionProcessor actionSessionQueueProcessor) {
        mUri = mUri.buildUpon().appendQueryParameter("arg_module_path", mModulePath).build();
        return super.after(actionSessionQueueProcessor);
    }

    @Override
    public Uri executeOnCurrentThread(int source) {
        // The base return value is ignored in favour of mExecuteResult, which the base sets. The
        // callback fires even when the insert was skipped or failed. In that case it receives
        // whatever mExecuteResult holds, after any error callback the base already made.
        super.executeOnCurrentThread(source);
        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack.onInsertNotificationDone(mActionId, mTriggeredReason, mProducerPkgName, mModulePath, mNotificationId, mExecuteResult);
        }
        return mExecuteResult;
    }

    @Override
    public int getType() {
        // Distinguishes this action from the register insert's 1001 and the base's 0.
        return 1002;
    }


    @Override
    public NotificationEntityBuilderDelegate<NotificationTableInsertAction> createBuildEntity() {
        // Binds the delegate to this action so that its setters can return the action for
        // chaining.
        return new NotificationEntityBuilderDelegate<>(this);
    }

    @Override
    public String toString() {
        return "NotificationTableInsertAction{" +
                "mProducerPkgName='" + mProducerPkgName + '\'' +
                ", mEncryptType=" + mEncryptType +
                ", mModulePath='" + mModulePath + '\'' +
                ", mNotificationId='" + mNotificationId + '\'' +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableInsertAction> beginBuildEntity() {
        // Delegates to the base with no change.
        return super.beginBuildEntity();
    }
}
