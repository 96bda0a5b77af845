package com.vivo.vipc.common.database.action.base;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.entity.TableEntity;
import com.vivo.vipc.common.database.processor.ActionProcessor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import util2.VipcLog;

/**
 * Base for one insert, update, query or delete against a content provider URI; subclasses supply
 * the builders and the execution.
 */
public abstract class DatabaseAction<DA extends DatabaseAction, DAEBD extends DatabaseAction.EntityBuilderDelegate, Result> {
    /**
     * the default type
     */
    public static final int ACTION_TYPE_UNKNOWN = 0;

    /**
     * insert data to register table
     * attention that this type may be materially different from {@link #ACTION_TYPE_INSERT_NOTIFICATION}
     * even they are insert actions
     */
    public static final int ACTION_TYPE_INSERT_REGISTER = 1001;

    /**
     * insert data to notification table
     * attention that this type may be materially different from {@link #ACTION_TYPE_INSERT_REGISTER},
     * even they are insert actions
     */
    public static final int ACTION_TYPE_INSERT_NOTIFICATION = 1002;

    /**
     * update data in register table
     * attention that this type may be materially different from {@link #ACTION_TYPE_UPDATE_NOTIFICATION},
     * even they are update actions
     */
    public static final int ACTION_TYPE_UPDATE_REGISTER = 2001;

    /**
     * update data in notification table
     * attention that this type may be materially different from {@link #ACTION_TYPE_UPDATE_REGISTER},
     * even they are update actions
     */
    public static final int ACTION_TYPE_UPDATE_NOTIFICATION = 2002;

    /**
     * query data in register table
     * attention that this type may be materially different from {@link #ACTION_TYPE_QUERY_NOTIFICATION},
     * even they are query actions
     */
    public static final int ACTION_TYPE_QUERY_REGISTER = 3001;

    /**
     * query data in notification table
     * attention that this type may be materially different from {@link #ACTION_TYPE_QUERY_REGISTER},
     * even they are query actions
     */
    public static final int ACTION_TYPE_QUERY_NOTIFICATION = 3002;

    /**
     * delete data in register table
     * attention that this type may be materially different from {@link #ACTION_TYPE_DELETE_NOTIFICATION},
     * even they are delete actions
     */
    public static final int ACTION_TYPE_DELETE_REGISTER = 4001;

    /**
     * delete data in notification table
     * attention that this type may be materially different from {@link #ACTION_TYPE_DELETE_REGISTER},
     * even they are delete actions
     */
    public static final int ACTION_TYPE_DELETE_NOTIFICATION = 4002;

    private static final String TAG = "DatabaseAction";

    public DatabaseAction(@NonNull Context context, @NonNull Uri uri, int triggeredReason,
                          @Nullable DatabaseActionCallBack databaseActionCallBack) {
        mContext = context;
        mUri = uri;
        mTriggeredReason = triggeredReason;
        mDatabaseActionCallBack = databaseActionCallBack;
    }

    protected int mActionId;
    @NonNull
    protected Context mContext;
    @Nullable
    protected DatabaseActionCallBack mDatabaseActionCallBack;
    protected int mTriggeredReason;
    @NonNull
    protected Uri mUri;
    protected String mOverrideRawWhereClause;
    protected DAEBD mTableEntityBuilder;
    protected DAEBD mExactlyWhereBuilder;
    protected Result mExecuteResult;

    /**
     * join other parent {@link ActionProcessor} execute at the same thread.
     */
    public ActionProcessor after (ActionProcessor parentActionProcessor) {
        VipcLog.debug(TAG, "after: parentActionProcessor=" + parentActionProcessor);
        ActionProcessor actionProcessor;
        if (parentActionProcessor == null) {
            actionProcessor = ActionProcessorWrapper.from(this);
        } else {
            actionProcessor = parentActionProcessor.addAction(this);
        }
        mActionId = actionProcessor.getActionId();
        VipcLog.debug(TAG, "after: done processor=" + actionProcessor);
        return actionProcessor;
    }

    /**
     * the returned result may contain legacy data, so be careful
     */
    public DAEBD beginBuildEntity () {
        if (mTableEntityBuilder == null) {
            mTableEntityBuilder = createBuildEntity();
        }
        mTableEntityBuilder.setInternalModifying(false);
        return mTableEntityBuilder;
    }

    /**
     * the returned result may contain legacy data, so be careful
     */
    public DAEBD beginBuildExactlyWhere () {
        if (mExactlyWhereBuilder == null) {
            mExactlyWhereBuilder = createBuildExactlyWhere();
        }
        mExactlyWhereBuilder.setInternalModifying(true);
        return mExactlyWhereBuilder;
    }

    /**
     * Must go through beginBuildEntity first so the builder exists before the flag is raised.
     */
    public final DAEBD beginInternalBuildEntity() {
        DAEBD builder = beginBuildEntity();
        builder.setInternalModifying(true);
        return builder;
    }

    /**
     * Null when no entity was ever built.
     */
    public ContentValues buildContentValues() {
        return mTableEntityBuilder != null ? mTableEntityBuilder.buildContentValues() : null;
    }

    /**
     * Null when no where clause was ever built.
     */
    public String buildExactlyWhere() {
        return mExactlyWhereBuilder != null ? mExactlyWhereBuilder.buildExactlyWhere() : null;
    }

    /**
     * @return {@code true} if the producer exists
     */
    public boolean checkProducerAndNotify() {
        // On a missing provider the callback gets code 1003, the action id and the trigger reason,
        // and the action should not run.
        if (!VipcDbConstants.checkProducerExist(mContext, mUri)) {
            VipcLog.debug(TAG, "checkProducerAndNotify: provider doesn't exist");
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onProducerUnavailable(
                        1003, mActionId, mTriggeredReason,
                        VipcDbConstants.getProducerPkgNameFromUri(mUri));
            }
            return false;
        }
        return true;
    }

    public abstract DAEBD createBuildEntity();

    public abstract DAEBD createBuildExactlyWhere();

    public abstract Result executeOnCurrentThread(int actionCallbackType);

    public abstract int getType();

    /**
     * Unchecked cast; holds only while DA is the concrete subclass type.
     */
    public DA overrideRawWhereClause(String overrideRawWhereClause) {
        this.mOverrideRawWhereClause = overrideRawWhereClause;
        return (DA) this;
    }

    public DA overrideUri(@NonNull Uri overrideUri) {
        this.mUri = overrideUri;
        return (DA) this;
    }

    /**
     * Drops every reference so the action cannot be used again; mActionId is set to -1 to mark it
     * spent, and both builders are recycled too.
     */
    public void recycle() {
        VipcLog.debug(TAG, "dispose:" + this);
        if (mContext != null) {
            mContext = null;
        }
        if (mUri != null) {
            mUri = null;
        }
        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack = null;
        }
        mActionId = -1;
        if (mTableEntityBuilder != null) {
            mTableEntityBuilder.recycle();
            mTableEntityBuilder = null;
        }
        if (mExactlyWhereBuilder != null) {
            mExactlyWhereBuilder.recycle();
            mExactlyWhereBuilder = null;
        }
        if (mOverrideRawWhereClause != null) {
            mOverrideRawWhereClause = null;
        }
        if(mExecuteResult != null){
            mExecuteResult = null;
        }
    }

    @Override
    public String toString() {
        return "DatabaseAction{" +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                "}";
    }

    @IntDef({ACTION_TYPE_INSERT_REGISTER, ACTION_TYPE_INSERT_NOTIFICATION, ACTION_TYPE_UPDATE_REGISTER, ACTION_TYPE_UPDATE_NOTIFICATION, ACTION_TYPE_QUERY_REGISTER, ACTION_TYPE_QUERY_NOTIFICATION, ACTION_TYPE_DELETE_REGISTER, ACTION_TYPE_DELETE_NOTIFICATION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DatabaseActionType {
    }

    /**
     * Wraps a table builder for one action and tracks whether SDK-owned fields may be changed; the
     * end methods reset that flag and hand back the owning action for chaining.
     */
    public static class EntityBuilderDelegate<DO extends DatabaseAction, TB extends TableEntity.Builder> {
        @NonNull
        protected TB mBuilder;
        @NonNull
        Context mContext;
        @NonNull
        private DO mOwner;
        protected boolean isInternalModifying = false;

        /**
         * Copies the owner's context at creation, so a later owner recycle does not clear it here.
         */
        public EntityBuilderDelegate(DO owner) {
            mContext = owner.mContext;
            mOwner = owner;
        }

        /**
         * Both build methods need mBuilder set by a subclass, and fail after recycle.
         */
        public ContentValues buildContentValues() {
            return mBuilder.buildContentValues(mContext);
        }

        public String buildExactlyWhere() {
            return mBuilder.buildExactlyWhere(mContext);
        }

        /**
         * must be checked before any modifying.
         */
        public void checkInternalModifying() {
            if (!isInternalModifying()) {
                throw new UnsupportedOperationException("this action is disallowed, because upper layer should not modify any filed occupied by SDK, try other fields are not occupied by SDK");
            }
        }

        public DO endBuildEntity() {
            isInternalModifying = false;
            return mOwner;
        }

        public DO endBuildExactlyWhere() {
            isInternalModifying = false;
            return mOwner;
        }

        public boolean isEncryptNeeded(String column) {
            return mBuilder.isEncryptNeeded(column);
        }

        public boolean isInternalModifying() {
            return isInternalModifying;
        }

        /**
         * mContext is kept, only owner and builder are dropped.
         */
        public void recycle() {
            if (mOwner != null) {
                mOwner = null;
            }
            if (mBuilder != null) {
                mBuilder = null;
            }
        }

        public void setInternalModifying(boolean internalModifying) {
            isInternalModifying = internalModifying;
        }

        @Override
        public String toString() {
            return "EntityBuilderDelegate{" +
                    ", mBuilder=" + mBuilder +
                    "}";
        }
    }
}
