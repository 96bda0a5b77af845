/*
 * Deletes rows through the content provider at mUri and returns the deleted-row count as an
 * Integer. Subclasses build the where clause and supply a type code. executeOnCurrentThread runs
 * only when checkProducerAndNotify passes. It then acquires an unstable provider client, runs the
 * delete and releases the client. Failures do not propagate: they are logged and reported through
 * the optional callback, either as producer unavailable (code 1003) or as a database error.
 */
package com.vivo.vipc.common.database.action.delete;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.DeadObjectException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.action.base.DatabaseAction;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.constants.VipcDbConstants;

import util2.VipcLog;

public abstract class DeleteAction<DA extends DeleteAction, AEBD extends DatabaseAction.EntityBuilderDelegate> extends DatabaseAction<DA, AEBD, Integer> {

    private static final String TAG = DeleteAction.class.getSimpleName();

    public DeleteAction(Context context, Uri uri, int actionId, @Nullable DatabaseActionCallBack databaseActionCallBack) {
        super(context, uri, actionId, databaseActionCallBack);
        // Zero is what a fresh action returns when the producer check fails or the delete throws
        // before assigning a count.
        mExecuteResult = 0;
    }

    @Override
    public final AEBD createBuildEntity() {
        // A delete selects rows only through its where clause, so no entity is built and calling
        // this always throws.
        throw new UnsupportedOperationException("delete action doesn't need entity");
    }

    @SuppressLint("WrongConstant")
    @Override
    public int getType() {
        // Subclasses return their own codes, 4002 for notification rows and 4001 for register
        // rows.
        return 0;
    }

    @Override
    public Integer executeOnCurrentThread(int reason) {
        VipcLog.debug(TAG, "executeOnCurrentThread:" + this);
        if (checkProducerAndNotify()) {
            ContentProviderClient client = null;

            try {
                // With an unstable client, a provider process that dies during the call surfaces
                // here as DeadObjectException instead of taking this process down. If no provider
                // matches, a null client makes the delete throw NullPointerException, which the
                // generic Exception branch reports as a database error.
                client = mContext.getContentResolver().acquireUnstableContentProviderClient(mUri);
                //如果外面有独立拼接where从句则优先使用，否则使用当前类内置的where从句
                mExecuteResult = client.delete(mUri, TextUtils.isEmpty(mOverrideRawWhereClause) ? buildExactlyWhere() : mOverrideRawWhereClause, null);
            } catch (DeadObjectException e) {
                VipcLog.error(TAG, "executeOnCurrentThread: DeadObjectException=" + e);
                if (mDatabaseActionCallBack != null) {
                    // The provider died mid-call, so the producer is reported unavailable, using
                    // the package name parsed from the uri.
                    mDatabaseActionCallBack.onProducerUnavailable(1003, mActionId, mTriggeredReason, VipcDbConstants.getProducerPkgNameFromUri(mUri));
                }
            } catch (IllegalArgumentException e) {
                // The resolver throws this for a uri it cannot resolve, which is treated the same
                // as a dead producer.
                VipcLog.error(TAG, "executeOnCurrentThread: illegalArgumentException=" + e);
                if (mDatabaseActionCallBack != null) {
                    mDatabaseActionCallBack.onProducerUnavailable(1003, mActionId, mTriggeredReason, VipcDbConstants.getProducerPkgNameFromUri(mUri));
                }
            } catch (Exception exception) {
                VipcLog.error(TAG, "executeOnCurrentThread: exception=" + exception);
                if (mDatabaseActionCallBack != null) {
                    mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, exception, null);
                }
            } catch (UnsatisfiedLinkError e) {
                VipcLog.error(TAG, "executeOnCurrentThread: error=" + e);
                if (mDatabaseActionCallBack != null) {
                    mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, null, e);
                }
            } finally {
                // Release has its own try so a failure while releasing is only logged and cannot
                // replace the result or escape the method.
                try {
                    if (client != null) {
                        client.release();
                    }
                } catch (Exception e) {
                    VipcLog.error(TAG, "executeOnCurrentThread: closeUnstableContentProvider:" + e);
                }
            }

            VipcLog.debug(TAG, "executeOnCurrentThread: result=" + mExecuteResult);
        } else {
            VipcLog.debug(TAG, "executeOnCurrentThread: provider doesn't exist");
        }

        return mExecuteResult;
    }

    @Override
    public String toString() {
        return "DeleteAction{" +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}
