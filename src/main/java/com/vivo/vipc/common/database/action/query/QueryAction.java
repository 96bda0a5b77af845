/*
 * Runs a read-only query against a content provider and turns every returned row into a table
 * entity. Subclasses supply the row parser, the default projection, sort order and limit, and a
 * where clause through the inherited builder; the setters here override those defaults per action.
 * executeOnCurrentThread checks the producer, builds the query URI, acquires an unstable provider
 * client, appends parsed rows to mExecuteResult and maps failures onto the callback, closing the
 * cursor and releasing the client in the finally block.
 */
package com.vivo.vipc.common.database.action.query;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.DeadObjectException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.action.base.DatabaseAction;
import com.vivo.vipc.common.database.action.untils.ProjectionMap;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.entity.TableEntity;

import java.util.ArrayList;

import util2.VipcLog;

/**
 * 查询数据库数据相关操作
 */
public abstract class QueryAction<QA extends QueryAction, AEBD extends DatabaseAction.EntityBuilderDelegate, TE extends TableEntity>
        extends DatabaseAction<QA, AEBD, ArrayList<TE>> {
    private static final String TAG = "QueryAction";
    protected String mSortOrder;
    protected String mLimit;
    protected ProjectionMap mProjectionMap;

    public QueryAction(Context context, Uri uri, int actionId, @Nullable DatabaseActionCallBack databaseActionCallBack) {
        super(context, uri, actionId, databaseActionCallBack);
        // Starting with an empty list means subclasses and callers get a non-null result even when
        // the query is skipped or fails.
        mExecuteResult = new ArrayList<>();
    }

    /**
     * Query操作不需要创建实体，不使用，防止误用
     */
    @Override
    public final AEBD createBuildEntity() {
        // A query reads rows and builds no entity for writing, so any call here fails at once
        // instead of returning something unusable.
        throw new UnsupportedOperationException("query action doesn't need entity");
    }


    public abstract TE parseEntity(@NonNull Cursor cursor);

    @SuppressLint("WrongConstant")
    @Override
    public int getType() {
        // Placeholder type code; both subclasses shown override it with their own fixed codes.
        return 0;
    }

    /**
     * A null or empty limit counts as unset, and getDefaultLimit is used instead. The cast to QA
     * keeps the subclass type for chained calls.
     */
    public QA setLimit(String limit) {
        this.mLimit=limit;
        return (QA)this;
    }

    /**
     * A null map falls back to getDefaultProjectMap for the schema version passed at execution.
     */
    public QA setProjectionMap(ProjectionMap mProjectionMap) {
        this.mProjectionMap = mProjectionMap;
        return (QA)this;
    }

    public QA setSortOrder(String sortOrder) {
        this.mSortOrder = sortOrder;
        return (QA)this;
    }

    @Override
    public String toString() {
        return "QueryAction{"
                + ", mUri=" + mUri
                + ", mActionId=" + mActionId
                + '}';
    }

    @Override
    public ArrayList<TE> executeOnCurrentThread(int version) {
        VipcLog.debug(TAG, "executeOnCurrentThread:" + this);
        // When the producer check fails, the list is returned unchanged (normally empty), and the
        // subclass still runs its completion callback.
        if (!checkProducerAndNotify()) {
            VipcLog.debug(TAG, "executeOnCurrentThread: provider doesn't exist");
            return mExecuteResult;
        }
        Cursor cursor = null;
        ContentProviderClient contentProviderClient = null;
        try {
            String limit = TextUtils.isEmpty(mLimit) ? getDefaultLimit() : mLimit;
            Uri queryUri = mUri;
            if (!TextUtils.isEmpty(limit)) {
                queryUri = queryUri.buildUpon().appendQueryParameter("query_limit", limit).build();
            }
            VipcLog.debug(TAG, "executeOnCurrentThread: queryUri=" + queryUri);

            // The client is acquired for mUri without the limit parameter.
            // acquireUnstableContentProviderClient returns null when no provider matches, and the
            // resulting NullPointerException lands in the generic Exception branch.
            contentProviderClient = mContext.getContentResolver().acquireUnstableContentProviderClient(mUri);
            // An explicit raw where clause takes priority over the builder's clause; no selection
            // arguments are passed, so values must already be inside the clause text.
            cursor = contentProviderClient.query(queryUri,
                    mProjectionMap != null ? mProjectionMap.getColumnNames()
                            : getDefaultProjectMap(version).getColumnNames(),
                    TextUtils.isEmpty(mOverrideRawWhereClause) ? buildExactlyWhere() : mOverrideRawWhereClause,
                    null, TextUtils.isEmpty(mSortOrder) ? getDefaultSortOrder() : mSortOrder);
            // moveToFirst guards against an empty cursor. Rows are appended to the existing list,
            // which this method never clears, so a second run on the same action adds to the
            // earlier results.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mExecuteResult.add(parseEntity(cursor));
                } while (cursor.moveToNext());
            }
        } catch (DeadObjectException e) {
            // A dead provider process and an argument rejected by the provider are both reported
            // as the producer being unavailable, with the package taken from the URI; rows parsed
            // before the failure stay in the list.
            VipcLog.error(TAG, "executeOnCurrentThread: DeadObjectException=" + e);
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onProducerUnavailable(1003,
                        mActionId, mTriggeredReason, VipcDbConstants.getProducerPkgNameFromUri(mUri));
            }
        } catch (IllegalArgumentException e) {
            VipcLog.error(TAG, "executeOnCurrentThread: illegalArgumentException=" + e);
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onProducerUnavailable(1003,
                        mActionId, mTriggeredReason, VipcDbConstants.getProducerPkgNameFromUri(mUri));
            }
        } catch (Exception e) {
            // Any other exception becomes a database error carrying the exception;
            // UnsatisfiedLinkError is the only Error caught, and it is passed in the second slot
            // instead.
            VipcLog.error(TAG, "executeOnCurrentThread: exception=" + e);
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, e, null);
            }
        } catch (UnsatisfiedLinkError e) {
            VipcLog.error(TAG, "executeOnCurrentThread: error=" + e);
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, null, e);
            }
        } finally {
            // Cleanup runs on every path; a failing release is only logged, so it cannot replace
            // the result already collected.
            if (cursor != null) {
                cursor.close();
            }
            if (contentProviderClient != null) {
                try {
                    contentProviderClient.release();
                } catch (Exception e) {
                    VipcLog.error(TAG, "executeOnCurrentThread: closeUnstableContentProvider:" + e);
                }
            }
        }
        VipcLog.debug(TAG, "executeOnCurrentThread: result=" + mExecuteResult);
        return mExecuteResult;
    }

    public abstract String getDefaultSortOrder();

    public abstract ProjectionMap getDefaultProjectMap(int version);

    public abstract String getDefaultLimit();
}
