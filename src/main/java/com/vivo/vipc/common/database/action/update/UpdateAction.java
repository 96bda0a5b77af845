/*
 * Base for update actions that send content values to a provider URI and return the number of
 * changed rows. Subclasses supply the entity builder and the where condition.
 * executeOnCurrentThread checks the producer, builds the values and acquires an unstable client
 * for mUri. It uses a raw override clause when one is non-empty, otherwise buildExactlyWhere, and
 * releases the client in finally. The result starts at 0 and changes only when a provider update
 * returns. Failures are logged and passed to the callback as producer-unavailable or database
 * errors.
 */
package com.vivo.vipc.common.database.action.update;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.DeadObjectException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.action.base.DatabaseAction;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.constants.VipcDbConstants;

import util2.VipcLog;

public abstract class UpdateAction<UA extends UpdateAction, AEBD extends DatabaseAction.EntityBuilderDelegate>
        extends DatabaseAction<UA, AEBD, Integer> {

    private static final String TAG = "UpdateAction";

    public UpdateAction(Context context, Uri uri, int triggeredReason, @Nullable DatabaseActionCallBack databaseActionCallBack) {
        super(context, uri, triggeredReason, databaseActionCallBack);
        // 0 is the result reported when the producer check fails, the values are empty or an
        // exception is caught.
        mExecuteResult = 0;
    }

    @Override
    @SuppressLint("WrongConstant")
    public int getType() {
        // Both subclasses in this package override this with their own action code.
        return 0;
    }

    @Override
    public Integer executeOnCurrentThread(int triggeredReason) {
        ContentProviderClient contentProviderClient = null;

        VipcLog.debug(TAG, "executeOnCurrentThread:" + this);
        // A false result ends the action before any provider client is acquired, returning 0.
        if (!checkProducerAndNotify()) {
            VipcLog.debug(TAG, "executeOnCurrentThread: provider doesn't exist");
            return mExecuteResult;
        }

        try {
            ContentValues values = buildContentValues();
            // Null or empty values skip the provider call, since an update needs at least one
            // column to set.
            if (values != null && values.size() != 0) {
                // An unstable client lets the provider's process die without taking this process
                // down; that death surfaces as the DeadObjectException handled below.
                contentProviderClient = mContext.getContentResolver().acquireUnstableContentProviderClient(mUri);
                // A non-empty raw override replaces the subclass condition entirely, including the
                // notification _id rule; selection args are null, so the clause must carry its
                // values inline.
                String whereClause = TextUtils.isEmpty(mOverrideRawWhereClause) ? buildExactlyWhere() : mOverrideRawWhereClause;
                mExecuteResult = contentProviderClient.update(mUri, values, whereClause, null);
                return mExecuteResult;

            } else {
                VipcLog.debug(TAG, "executeOnCurrentThread: values is invalid");
                return mExecuteResult;

            }
        } catch (DeadObjectException deadObjectException) {
            // A dead provider and an illegal argument are both reported as producer unavailable,
            // with code 1003 and the producer package taken from the URI.
            VipcLog.error(TAG, "executeOnCurrentThread: DeadObjectException=" + deadObjectException);
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onProducerUnavailable(1003,
                        mActionId, mTriggeredReason, VipcDbConstants.getProducerPkgNameFromUri(mUri));
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            VipcLog.error(TAG, "executeOnCurrentThread: illegalArgumentException=" + illegalArgumentException);
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onProducerUnavailable(1003,
                        mActionId, mTriggeredReason, VipcDbConstants.getProducerPkgNameFromUri(mUri));
            }
        } catch (Exception exception) {
            // Any other exception, and an UnsatisfiedLinkError, go to onDatabaseError with
            // whichever throwable applies and null in the other slot.
            VipcLog.error(TAG, "executeOnCurrentThread: exception=" + exception);
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, exception, null);
            }
        } catch (UnsatisfiedLinkError error) {
            VipcLog.error(TAG, "executeOnCurrentThread: error=" + error);
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, null, error);
            }
        } finally {
            if (contentProviderClient != null) {
                try {
                    // Releasing in finally frees the client on every path after acquisition; a
                    // failing release is only logged, so it cannot replace the result.
                    contentProviderClient.release();
                } catch (Exception exception) {
                    VipcLog.error(TAG, "executeOnCurrentThread: closeUnstableContentProvider:" + exception);
                }
            }
        }
        // Reached only after a caught failure, returning whatever mExecuteResult held, which is 0
        // for a fresh action.
        return mExecuteResult;
    }

    @Override
    public String toString() {
        return "UpdateAction{" +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}
