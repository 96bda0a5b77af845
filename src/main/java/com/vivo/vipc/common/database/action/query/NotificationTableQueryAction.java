/*
 * Queries notification rows through a content provider and reports them to an optional callback.
 * The constructor stores the producer package, module path and notification id, and passes them
 * with the fuzzy flag into a where-clause builder delegate. buildExactlyWhere drops that clause
 * when the URI ends in a positive numeric id. after() tags the URI with the module path.
 * executeOnCurrentThread runs the shared query in QueryAction and then hands the collected
 * entities to onGetNotificationsDone.
 */
package com.vivo.vipc.common.database.action.query;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.action.untils.NotificationEntityBuilderDelegate;
import com.vivo.vipc.common.database.action.untils.ProjectionMap;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.database.tables.NotificationTable;

import java.util.ArrayList;

/**
 * 查询通知表操作
 */
public final class NotificationTableQueryAction extends QueryAction<NotificationTableQueryAction,
        NotificationEntityBuilderDelegate<NotificationTableQueryAction>,
        NotificationTableEntity> {
    private static final String TAG = "NotificationTableQueryAction";
    /**
     * These fields do not build the filter; that comes from the builder chain. They are echoed in
     * toString and the completion callback, and the module path is also added to the URI in
     * after().
     */
    private final String mProducerPkgName;
    private final String mModulePath;
    private final String mNotificationId;

    public NotificationTableQueryAction(@NonNull Context context, @NonNull Uri uri, int actionId,
                                        @Nullable DatabaseActionCallBack databaseActionCallBack,
                                        @NonNull String producerPkgName, @Nullable String modulePath,
                                        @Nullable String notificationId, boolean isModulePathFuzzyMode) {
        super(context, uri, actionId, databaseActionCallBack);
        mProducerPkgName = producerPkgName;
        mModulePath = modulePath;
        mNotificationId = notificationId;

        // The delegate gets these values before any query runs, so the selection reflects the
        // construction-time arguments; null module path or notification id are passed through as
        // given.
        beginBuildExactlyWhere()
                .setProducerPkgName(producerPkgName)
                .setModulePath(modulePath)
                .setNotificationId(notificationId)
                .setIsModulePathFuzzyMode(isModulePathFuzzyMode)
                .endBuildExactlyWhere();
    }

    public static NotificationTableQueryAction create(@NonNull Context context, @NonNull Uri uri, int actionId,
                                                      @Nullable DatabaseActionCallBack databaseActionCallBack,
                                                      @NonNull String producerPkgName, @Nullable String modulePath,
                                                      @Nullable String notificationId, boolean isModulePathFuzzyMode) {
        return new NotificationTableQueryAction(context, uri, actionId, databaseActionCallBack, producerPkgName,
                modulePath, notificationId, isModulePathFuzzyMode);
    }

    /**
     * Long.parseLong throws NumberFormatException for a null or non-numeric segment, so a URI
     * without a numeric tail yields -1; for example ".../42" gives 42 and ".../all" gives -1.
     */
    private static long getIdFromUri(Uri uri) {
        try {
            return Long.parseLong(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public ActionProcessor after(ActionProcessor actionProcessor) {
        // The module path reaches the provider as the arg_module_path query parameter; only the
        // query part changes, so getIdFromUri still sees the same last path segment.
        mUri = mUri.buildUpon().appendQueryParameter("arg_module_path", mModulePath).build();
        return super.after(actionProcessor);
    }

    @Override
    public String buildExactlyWhere() {
        // Only ids above zero count: a URI ending in 42 queries with no selection, while -1 from a
        // parse failure or a literal 0 falls back to the builder's clause.
        long id = getIdFromUri(mUri);
        if (id > 0) {
            return null;
        }
        return super.buildExactlyWhere();
    }

    @Override
    public String getDefaultLimit() {
        // Null means executeOnCurrentThread adds no query_limit parameter unless setLimit supplied
        // one.
        return null;
    }

    @Override
    public ProjectionMap getDefaultProjectMap(int version) {
        // Schema version 3 and above selects the current column set; older providers get
        // FULL_PROJECTION_OLD. The version is the argument given to executeOnCurrentThread.
        return version >= 3 ? NotificationTable.FULL_PROJECTION : NotificationTable.FULL_PROJECTION_OLD;
    }

    @Override
    public String getDefaultSortOrder() {
        // expired_time has no direction, so SQL sorts it ascending; ties go by priority ascending,
        // then by newest updated_time. Used only when setSortOrder left the order empty.
        return "expired_time,priority ASC,updated_time DESC";
    }

    @Override
    public int getType() {
        return 3002;
    }

    @Override
    public NotificationTableEntity parseEntity(@NonNull Cursor cursor) {
        return new NotificationTableEntity(mContext, cursor);
    }

    @Override
    public String toString() {
        return "NotificationTableQueryAction{mProducerPkgName='" + mProducerPkgName + '\''
                + ", mModulePath='" + mModulePath + '\''
                + ", mNotificationId='" + mNotificationId + '\''
                + ", mUri=" + mUri
                + ", mActionId=" + mActionId
                + '}';
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableQueryAction> beginBuildExactlyWhere() {
        // Narrows the return type so the constructor chain can call the notification-specific
        // setters; createBuildExactlyWhere below produces a delegate of this type.
        return (NotificationEntityBuilderDelegate<NotificationTableQueryAction>)super.beginBuildExactlyWhere();
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableQueryAction> createBuildExactlyWhere() {
        return new NotificationEntityBuilderDelegate<>(this);
    }

    @Override
    public ArrayList<NotificationTableEntity> executeOnCurrentThread(int version) {
        // The base call fills mExecuteResult and returns that same list, so nothing is reassigned
        // here.
        super.executeOnCurrentThread(version);

        // The callback runs whether the query succeeded, failed or found no provider, so receivers
        // may get an empty list after an error was already reported through another callback
        // method.
        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack.onGetNotificationsDone(mActionId, mTriggeredReason,
                    mProducerPkgName, mModulePath, mNotificationId, mExecuteResult);
        }
        return mExecuteResult;
    }
}
