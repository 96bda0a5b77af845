/*
 * Queries registration rows through a content provider and reports them to an optional callback.
 * The constructor stores type, package and module path and passes them, with the fuzzy flag, into
 * a where-clause builder delegate. executeOnCurrentThread then runs the shared query in
 * QueryAction, which turns each row into a RegisterTableEntity, and hands the result list to
 * onGetModulesDone.
 */
package com.vivo.vipc.common.database.action.query;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.action.untils.ProjectionMap;
import com.vivo.vipc.common.database.action.untils.RegisterEntityBuilderDelegate;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.common.database.tables.RegisterTable;

import java.util.ArrayList;

/**
 * 查询注册表操作:
 * 如果modulePathFuzzyMode为true,那么对于modulePath使用模糊匹配方式,反之使用=匹配
 */
public final class RegisterTableQueryAction extends QueryAction<RegisterTableQueryAction,
        RegisterEntityBuilderDelegate<RegisterTableQueryAction>,
        RegisterTableEntity> {
    private static final String TAG = "RegisterTableQueryAction";
    /**
     * These fields are kept only for toString and the completion callback; the filter itself is
     * held by the builder delegate.
     */
    private final int mType;
    private final String mPkgName;
    private final String mModulePath;

    public RegisterTableQueryAction(@NonNull Context context, @NonNull Uri uri, int actionId,
                                    @Nullable DatabaseActionCallBack databaseActionCallBack,
                                    int type, @NonNull String pkgName, @NonNull String modulePath,
                                    boolean isModulePathFuzzyMode) {
        super(context, uri, actionId, databaseActionCallBack);
        mType = type;
        mPkgName = pkgName;
        mModulePath = modulePath;

        // The where clause is fixed at construction, and the fuzzy flag goes to the delegate here,
        // which decides how the module path is matched.
        beginBuildExactlyWhere()
                .setType(type)
                .setPkgName(pkgName)
                .setModulePath(modulePath)
                .setIsModulePathFuzzyMode(isModulePathFuzzyMode)
                .endBuildExactlyWhere();
    }

    public static RegisterTableQueryAction create(@NonNull Context context, @NonNull Uri uri, int actionId,
                                                  @Nullable DatabaseActionCallBack databaseActionCallBack,
                                                  int type, @NonNull String pkgName, @NonNull String modulePath,
                                                  boolean isModulePathFuzzyMode) {
        return new RegisterTableQueryAction(context, uri, actionId, databaseActionCallBack, type,
                pkgName, modulePath, isModulePathFuzzyMode);
    }

    @Override
    public String getDefaultLimit() {
        // With a null limit and sort order, the URI gets no query_limit parameter and no sort
        // order is sent unless the setters supply one, so the provider decides the row order.
        return null;
    }

    @Override
    public ProjectionMap getDefaultProjectMap(int version) {
        // Unlike the notification query, this one uses the same column set for every schema
        // version.
        return RegisterTable.FULL_PROJECTION;
    }

    @Override
    public String getDefaultSortOrder() {
        return null;
    }

    @Override
    public int getType() {
        return 3001;
    }

    @Override
    public RegisterTableEntity parseEntity(@NonNull Cursor cursor) {
        return new RegisterTableEntity(mContext, cursor);
    }

    @Override
    public String toString() {
        return "RegisterTableQueryAction{" +
                "mType=" + mType +
                ", mPkgName='" + mPkgName + '\'' +
                ", mModulePath='" + mModulePath + '\'' +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableQueryAction> beginBuildExactlyWhere() {
        // Narrows the return type so the constructor chain reaches register-specific setters such
        // as setType; createBuildExactlyWhere supplies a delegate of this type.
        return (RegisterEntityBuilderDelegate<RegisterTableQueryAction>)super.beginBuildExactlyWhere();
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableQueryAction> createBuildExactlyWhere() {
        return new RegisterEntityBuilderDelegate<>(this);
    }

    @Override
    public ArrayList<RegisterTableEntity> executeOnCurrentThread(int version) {
        // The list returned by the base is mExecuteResult itself, so it is not reassigned.
        super.executeOnCurrentThread(version);

        // This is called even after a failure or a missing provider, in which case the list may be
        // empty or hold only the rows parsed before the error.
        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack.onGetModulesDone(mActionId, mTriggeredReason, mType, mPkgName, mModulePath, mExecuteResult);
        }
        return mExecuteResult;
    }
}
