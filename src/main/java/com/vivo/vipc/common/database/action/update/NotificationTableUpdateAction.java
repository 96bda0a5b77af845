/*
 * Builds and runs an update of one notification row through a content provider. The constructor
 * stamps the entity with an updated time and fixes a where condition on producer package, module
 * path and notification id. after() tags the URI with the module path before chaining.
 * buildExactlyWhere switches to a row-id match when the URI carries a numeric _id parameter. The
 * base update does the work, and then the callback receives the row count along with the three
 * identifying values.
 */
package com.vivo.vipc.common.database.action.update;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.action.untils.NotificationEntityBuilderDelegate;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.processor.ActionProcessor;

/**
 * 更新VIPC 通知
 */
public final class NotificationTableUpdateAction extends UpdateAction<NotificationTableUpdateAction, NotificationEntityBuilderDelegate<NotificationTableUpdateAction>> {

    private static final String TAG = "NotificationTableUpdateAction";

    /**
     * Kept so the completion callback and toString can report which notification was targeted; the
     * module path also feeds the URI query in after().
     */
    private final String mProducerPkgName;
    private final String mModulePath;
    private final String mNotificationId;

    public NotificationTableUpdateAction(@NonNull Context context, @NonNull Uri uri, int triggeredReason,
            @Nullable DatabaseActionCallBack databaseActionCallBack, @NonNull String producerPkgName,
            @NonNull String modulePath, @NonNull String notificationId) {
        super(context, uri, triggeredReason, databaseActionCallBack);
        mProducerPkgName = producerPkgName;
        mModulePath = modulePath;
        mNotificationId = notificationId;

        ((NotificationEntityBuilderDelegate<NotificationTableUpdateAction>) beginInternalBuildEntity())
                .setUpdatedTime(System.currentTimeMillis())
                .endBuildEntity();

        // The updated time above is read when the action is built, not when it runs; the where
        // builder below matches producer package, module path and notification id together.
        beginBuildExactlyWhere()
                .setProducerPkgName(producerPkgName)
                .setModulePath(modulePath)
                .setNotificationId(notificationId)
                .endBuildExactlyWhere();
    }

    public static NotificationTableUpdateAction create(@NonNull Context context, @NonNull Uri uri, int triggeredReason,
            @Nullable DatabaseActionCallBack databaseActionCallBack, @NonNull String producerPkgName,
            @NonNull String modulePath, @NonNull String notificationId) {
        return new NotificationTableUpdateAction(context, uri, triggeredReason, databaseActionCallBack, producerPkgName,
                modulePath, notificationId);
    }

    @Override
    public int getType() {
        // 2002 tells this action kind apart from the register update, which returns 2001.
        return 2002;
    }

    @Override
    public ActionProcessor after(ActionProcessor nextActionProcessor) {
        // appendQueryParameter adds rather than replaces, so each call to after() appends another
        // arg_module_path; the chained processor then sees the tagged URI.
        mUri = mUri.buildUpon()
                .appendQueryParameter("arg_module_path", mModulePath)
                .build();
        return super.after(nextActionProcessor);
    }

    @Override
    public String buildExactlyWhere() {
        // An _id parameter takes precedence over the three-field condition: for example _id=" 42"
        // trims to 42 and yields "_id = 42", while a missing, empty or non-numeric value falls
        // back to super. The base executor only calls this when no raw override clause is set.
        String id = mUri.getQueryParameter("_id");
        if (!TextUtils.isEmpty(id)) {
            Long rowId = parseRowId(id);
            if (rowId != null) {
                // Building the clause from a parsed Long means only a number, never the raw
                // parameter text, reaches the SQL.
                return "_id = " + rowId;
            }
        }
        return super.buildExactlyWhere();
    }

    @Nullable
    private static Long parseRowId(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public Integer executeOnCurrentThread(int triggeredReason) {
        // The base method leaves the changed-row count in mExecuteResult, or 0 when nothing ran or
        // an error was caught; the callback and return both report that value.
        super.executeOnCurrentThread(triggeredReason);
        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack.onUpdateNotificationDone(mActionId, mTriggeredReason,
                    mProducerPkgName, mModulePath, mNotificationId, mExecuteResult);
        }
        return mExecuteResult;
    }

    @Override
    public String toString() {
        return "NotificationTableUpdateAction{" +
                "mProducerPkgName='" + mProducerPkgName + '\'' +
                ", mModulePath='" + mModulePath + '\'' +
                ", mNotificationId='" + mNotificationId + '\'' +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableUpdateAction> beginBuildEntity() {
        return (NotificationEntityBuilderDelegate<NotificationTableUpdateAction>) super.beginBuildEntity();
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableUpdateAction> beginBuildExactlyWhere() {
        return (NotificationEntityBuilderDelegate<NotificationTableUpdateAction>) super.beginBuildExactlyWhere();
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableUpdateAction> createBuildEntity() {
        // Each call builds a fresh delegate bound to this action, so the entity builder and the
        // where builder are separate objects.
        return new NotificationEntityBuilderDelegate<>(this);
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableUpdateAction> createBuildExactlyWhere() {
        return new NotificationEntityBuilderDelegate<>(this);
    }
}
