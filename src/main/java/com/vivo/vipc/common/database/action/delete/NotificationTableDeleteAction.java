/*
 * Deletes notification rows for one producer package, optionally narrowed by module path and
 * notification id, using the base delete flow. The constructor fixes the where clause once through
 * a notification builder delegate. after() adds the module path to the uri as a query parameter
 * before handing the action to the processor. executeOnCurrentThread then runs the base delete and
 * reports the row count through onDeleteNotificationDone.
 */
package com.vivo.vipc.common.database.action.delete;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.action.untils.NotificationEntityBuilderDelegate;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.processor.ActionProcessor;

public final class NotificationTableDeleteAction extends DeleteAction<NotificationTableDeleteAction, NotificationEntityBuilderDelegate<NotificationTableDeleteAction>> {

    private static final String TAG = NotificationTableDeleteAction.class.getSimpleName();

    /**
     * These final fields feed both the where clause and the completion callback, so both always
     * describe the same target.
     */
    private final String mProducerPkgName;
    private final String mModulePath;
    private final String mNotificationId;

    public NotificationTableDeleteAction(@NonNull Context context, @NonNull Uri uri, int actionId, @Nullable DatabaseActionCallBack databaseActionCallBack,
                                         @NonNull String producerPkgName, @Nullable String modulePath, @Nullable String notificationId,
                                         boolean isModulePathFuzzyMode) {
        super(context, uri, actionId, databaseActionCallBack);
        mProducerPkgName = producerPkgName;
        mModulePath = modulePath;
        mNotificationId = notificationId;

        // The where clause is built here and never rebuilt. The fuzzy flag goes only to the
        // delegate and is not kept in a field, so toString does not show it.
        beginBuildExactlyWhere()
                .setProducerPkgName(mProducerPkgName)
                .setModulePath(mModulePath)
                .setNotificationId(mNotificationId)
                .setIsModulePathFuzzyMode(isModulePathFuzzyMode)
                .endBuildExactlyWhere();
    }

    /**
     * Unlike the constructor, the factory marks modulePath as non-null, then forwards every
     * argument unchanged.
     */
    public static NotificationTableDeleteAction create(@NonNull Context context, @NonNull Uri uri, int actionId, @Nullable DatabaseActionCallBack databaseActionCallBack,
                                                       @NonNull String producerPkgName, @NonNull String modulePath, @Nullable String notificationId,
                                                       boolean isModulePathFuzzyMode) {
        return new NotificationTableDeleteAction(context, uri, actionId, databaseActionCallBack, producerPkgName, modulePath, notificationId, isModulePathFuzzyMode);
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableDeleteAction> createBuildExactlyWhere() {
        return new NotificationEntityBuilderDelegate<>(this);
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableDeleteAction> beginBuildExactlyWhere() {
        // Only delegates to super, binding the returned builder to this class so the chained
        // setters in the constructor compile without casts.
        return super.beginBuildExactlyWhere();
    }

    @Override
    public ActionProcessor after(ActionProcessor actionProcessor) {
        // mUri is reassigned, so the delete, the callback's producer lookup and toString all see
        // the uri with arg_module_path added.
        mUri = mUri.buildUpon()
                .appendQueryParameter("arg_module_path", mModulePath)
                .build();
        return super.after(actionProcessor);
    }

    @Override
    public Integer executeOnCurrentThread(int reason) {
        // The base result is also stored in mExecuteResult. The callback fires even when the
        // delete was skipped or failed, and then carries the unchanged count, which is 0 on a
        // fresh action.
        super.executeOnCurrentThread(reason);
        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack.onDeleteNotificationDone(mActionId, mTriggeredReason, mProducerPkgName, mModulePath, mNotificationId, mExecuteResult);
        }

        return mExecuteResult;
    }

    @Override
    public int getType() {
        return 4002;
    }

    @Override
    public String toString() {
        return "NotificationTableDeleteAction{" +
                "mProducerPkgName='" + mProducerPkgName + '\'' +
                ", mModulePath='" + mModulePath + '\'' +
                ", mNotificationId='" + mNotificationId + '\'' +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}
