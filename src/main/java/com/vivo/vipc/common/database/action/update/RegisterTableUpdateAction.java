/*
 * Updates the calling app's own registration row in the register table through a content provider.
 * The constructor takes the package name from the context and fixes a where condition on type,
 * package name and module path. after() adds the type and the package name as URI query parameters
 * before chaining. Execution by the base update ends with a callback carrying the row count and
 * those three values. It fills no entity values itself.
 */
package com.vivo.vipc.common.database.action.update;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.action.untils.RegisterEntityBuilderDelegate;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.utils.BuildInfo;

/**
 * 更新注册表注册内容
 */
public final class RegisterTableUpdateAction extends UpdateAction<RegisterTableUpdateAction, RegisterEntityBuilderDelegate<RegisterTableUpdateAction>> {

    private static final String TAG = "RegisterTableUpdateAction";

    /**
     * Stored so that after() can send it as arg_source_type and the callback can report it.
     */
    private final int mType;
    private final String mPkgName;
    private final String mModulePath;

    public RegisterTableUpdateAction(@NonNull Context context, @NonNull Uri uri, int triggeredReason,
            @Nullable DatabaseActionCallBack databaseActionCallBack, int type, @NonNull String modulePath) {
        super(context, uri, triggeredReason, databaseActionCallBack);
        mType = type;
        // The package comes from the running app's context rather than a parameter, so the where
        // condition targets the caller's own registrations.
        mPkgName = BuildInfo.getPackageName(mContext);
        mModulePath = modulePath;

        beginBuildExactlyWhere()
                .setType(type)
                .setPkgName(mPkgName)
                .setModulePath(modulePath)
                .endBuildExactlyWhere();
    }

    public static RegisterTableUpdateAction create(@NonNull Context context, @NonNull Uri uri, int triggeredReason,
            @Nullable DatabaseActionCallBack databaseActionCallBack, int type, @NonNull String modulePath) {
        return new RegisterTableUpdateAction(context, uri, triggeredReason, databaseActionCallBack, type, modulePath);
    }

    @Override
    public int getType() {
        // 2001 tells this action kind apart from the notification update, which returns 2002.
        return 2001;
    }

    @Override
    public ActionProcessor after(ActionProcessor nextActionProcessor) {
        // String.valueOf turns the int type into query text, for example type 3 gives
        // arg_source_type=3; each call to after() appends these parameters again.
        mUri = mUri.buildUpon()
                .appendQueryParameter("arg_source_type", String.valueOf(mType))
                .appendQueryParameter("arg_pkg_name", mPkgName)
                .build();
        return super.after(nextActionProcessor);
    }

    @Override
    public Integer executeOnCurrentThread(int triggeredReason) {
        // The base method sets mExecuteResult to the row count, or leaves it at 0 on any skipped
        // or failed path, before the callback reports it with the type, package and module path.
        super.executeOnCurrentThread(triggeredReason);
        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack.onUpdateModuleDone(mActionId, mTriggeredReason,
                    mType, mPkgName, mModulePath, mExecuteResult);
        }
        return mExecuteResult;
    }

    @Override
    public String toString() {
        return "RegisterTableUpdateAction{" +
                "mType=" + mType +
                ", mPkgName='" + mPkgName + '\'' +
                ", mModulePath='" + mModulePath + '\'' +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableUpdateAction> beginBuildEntity() {
        return (RegisterEntityBuilderDelegate<RegisterTableUpdateAction>) super.beginBuildEntity();
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableUpdateAction> beginBuildExactlyWhere() {
        return (RegisterEntityBuilderDelegate<RegisterTableUpdateAction>) super.beginBuildExactlyWhere();
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableUpdateAction> createBuildEntity() {
        // Entity and where builders come from separate calls, so each gets its own delegate bound
        // to this action.
        return new RegisterEntityBuilderDelegate<>(this);
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableUpdateAction> createBuildExactlyWhere() {
        return new RegisterEntityBuilderDelegate<>(this);
    }
}
