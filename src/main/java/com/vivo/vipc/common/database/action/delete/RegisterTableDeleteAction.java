/*
 * Removes this app's own registration rows of one source type, optionally narrowed to a module
 * path, using the base delete flow. The package name is taken from the action's context rather
 * than passed in, so only the calling package's rows are targeted. The constructor fixes the where
 * clause through a register builder delegate. after() adds type and package to the uri before
 * processing, and executeOnCurrentThread reports the result through onUnregisterModuleDone.
 */
package com.vivo.vipc.common.database.action.delete;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.action.untils.RegisterEntityBuilderDelegate;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.utils.BuildInfo;

public final class RegisterTableDeleteAction extends DeleteAction<RegisterTableDeleteAction, RegisterEntityBuilderDelegate<RegisterTableDeleteAction>> {

    private static final String TAG = RegisterTableDeleteAction.class.getSimpleName();

    private final int mType;
    private final String mPkgName;
    private final String mModulePath;

    public RegisterTableDeleteAction(@NonNull Context context, @NonNull Uri uri, int actionId, @Nullable DatabaseActionCallBack databaseActionCallBack,
                                     int type, @Nullable String modulePath, boolean isModulePathFuzzyMode) {
        super(context, uri, actionId, databaseActionCallBack);
        mType = type;
        // mContext is set by the super constructor, so the package name can be read only after
        // that call.
        mPkgName = BuildInfo.getPackageName(mContext);
        mModulePath = modulePath;

        // The where clause is fixed here from the final fields; the fuzzy flag lives only in the
        // delegate.
        beginBuildExactlyWhere()
                .setType(mType)
                .setPkgName(mPkgName)
                .setModulePath(mModulePath)
                .setIsModulePathFuzzyMode(isModulePathFuzzyMode)
                .endBuildExactlyWhere();
    }

    public static RegisterTableDeleteAction create(@NonNull Context context, @NonNull Uri uri, int actionId, @Nullable DatabaseActionCallBack databaseActionCallBack,
                                                   int type, @Nullable String modulePath, boolean isModulePathFuzzyMode) {
        return new RegisterTableDeleteAction(context, uri, actionId, databaseActionCallBack, type, modulePath, isModulePathFuzzyMode);
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableDeleteAction> createBuildExactlyWhere() {
        return new RegisterEntityBuilderDelegate<>(this);
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableDeleteAction> beginBuildExactlyWhere() {
        return super.beginBuildExactlyWhere();
    }

    @Override
    public ActionProcessor after(ActionProcessor actionProcessor) {
        mUri = mUri.buildUpon()
                .appendQueryParameter("arg_source_type", String.valueOf(mType))
                .appendQueryParameter("arg_pkg_name", mPkgName)
                .build();
        return super.after(actionProcessor);
    }

    @Override
    public Integer executeOnCurrentThread(int reason) {
        // The callback runs whether or not the delete succeeded, and passes the same type, package
        // and module path that built the where clause.
        super.executeOnCurrentThread(reason);
        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack.onUnregisterModuleDone(mActionId, mTriggeredReason, mType, mPkgName, mModulePath, mExecuteResult);
        }

        return mExecuteResult;
    }

    @Override
    public int getType() {
        return 4001;
    }

    @Override
    public String toString() {
        return "RegisterTableDeleteAction{" +
                "mType=" + mType +
                ", mPkgName='" + mPkgName + '\'' +
                ", mModulePath='" + mModulePath + '\'' +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}
