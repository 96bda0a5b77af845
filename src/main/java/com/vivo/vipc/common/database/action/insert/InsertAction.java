/*
 * Inserts one row through a content provider and stores the returned row Uri as the action's
 * result. executeOnCurrentThread gates on checkProducerAndNotify, turns the built entity into
 * ContentValues, and inserts them through an unstable provider client for mUri. Failures are not
 * thrown to the caller: each kind of failure is logged and passed to the optional callback.
 * Subclasses supply the entity builder, a type code and their own callbacks. Where-clause methods
 * are closed off, because an insert selects no rows.
 */
package com.vivo.vipc.common.database.action.insert;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.DeadObjectException;

import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.action.base.DatabaseAction;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.constants.VipcDbConstants;

import util2.VipcLog;

/*
Insert;数据库插入操作类
*/
public abstract class InsertAction<IA extends InsertAction, AEBD extends DatabaseAction.EntityBuilderDelegate>
        extends DatabaseAction<IA, AEBD, Uri> {
    private static final String TAG = "InsertAction";

    public InsertAction(Context context, Uri uri, int type, @Nullable DatabaseActionCallBack callback) {
        super(context, uri, type, callback);
    }

    /**
     * When checkProducerAndNotify returns false, no insert is tried and mExecuteResult is returned
     * as it already stands.
     */
    @Override
    public Uri executeOnCurrentThread(int source) {
        VipcLog.debug(TAG, "executeOnCurrentThread:" + this);
        if (checkProducerAndNotify()) {
            ContentProviderClient client = null;
            try {
                ContentValues values = buildContentValues();
                // Null or empty values return early without acquiring a client, so the finally
                // block finds no client to release.
                if (values != null && values.size() != 0) {
                    client = mContext.getContentResolver().acquireUnstableContentProviderClient(mUri);
                    mExecuteResult = client.insert(mUri, values);
                } else {
                    VipcLog.debug(TAG, "executeOnCurrentThread: values is invalid");
                    return mExecuteResult;
                }
            } catch (DeadObjectException e) {
                VipcLog.error(TAG, "executeOnCurrentThread: DeadObjectException=" + e);
                if (mDatabaseActionCallBack != null) {
                    mDatabaseActionCallBack.onProducerUnavailable(1003, mActionId, mTriggeredReason, VipcDbConstants.getProducerPkgNameFromUri(mUri));
                }
            } catch (IllegalArgumentException e) {
                VipcLog.error(TAG, "executeOnCurrentThread: illegalArgumentException=" + e);
                if (mDatabaseActionCallBack != null) {
                    mDatabaseActionCallBack.onProducerUnavailable(1003, mActionId, mTriggeredReason, VipcDbConstants.getProducerPkgNameFromUri(mUri));
                }
            } catch (Exception e) {
                VipcLog.error(TAG, "executeOnCurrentThread: exception=" + e);
                if (mDatabaseActionCallBack != null) {
                    mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, e, null);
                }
            } catch (UnsatisfiedLinkError error) {
                VipcLog.error(TAG, "executeOnCurrentThread: error=" + error);
                if (mDatabaseActionCallBack != null) {
                    mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, null, error);
                }
            } finally {
                // Runs on success and on every caught failure. A failed release is only logged, so
                // it cannot replace the insert's outcome.
                if (client != null) {
                    try {
                        client.release();
                    } catch (Exception e) {
                        VipcLog.error(TAG, "executeOnCurrentThread: closeUnstableContentProvider:" + e);
                    }
                }
            }
            // After any caught failure, mExecuteResult still holds whatever it had before the
            // insert was attempted.
            VipcLog.debug(TAG, "executeOnCurrentThread: result=" + mExecuteResult);
            return mExecuteResult;
        }
        VipcLog.debug(TAG, "executeOnCurrentThread: provider doesn't exist");
        return mExecuteResult;
    }

    @Override
    @SuppressLint("WrongConstant")
    public int getType() {
        return 0;
    }

    @Override
    public String toString() {
        return "InsertAction{" +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }

    /**
     * Declared final so that no subclass can turn where clauses back on for an insert.
     */
    @Override
    public final AEBD createBuildExactlyWhere() {
        throw new UnsupportedOperationException("insert action doesn't need where clause");
    }

    @Override
    public final IA overrideRawWhereClause(String clause) {
        throw new UnsupportedOperationException("insert action doesn't need overrideRawWhereClause clause");
    }
}
