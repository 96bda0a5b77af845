/*
 * Registers the calling app's module through a content provider insert and reports the outcome
 * through onRegisterModuleDone. The constructor fills the entity with the package name and version
 * read via BuildInfo from the context, plus the module path, layout path, wake-up flag, a fixed
 * SDK version string and the encryption type in reserved int 2. after() adds the source type and
 * package name as query parameters. Execution then runs the base insert.
 */
package com.vivo.vipc.common.database.action.insert;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.vipc.common.database.action.untils.RegisterEntityBuilderDelegate;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.utils.BuildInfo;

public final class RegisterTableInsertAction extends InsertAction<RegisterTableInsertAction, RegisterEntityBuilderDelegate<RegisterTableInsertAction>> {

    private static final String TAG = "RegisterTableInsertAction";

    /**
     * mType holds the source type the caller passes in. It is separate from the operation type
     * handed to the superclass.
     */
    private final int mType;
    private final String mPkgName;
    private final String mModulePath;
    private final int mEncryptType;

    public RegisterTableInsertAction(@NonNull Context context,
                                     @NonNull Uri uri,
                                     int type,
                                     @Nullable DatabaseActionCallBack callback,
                                     int sourceType,
                                     @NonNull String modulePath,
                                     @NonNull String layoutPath,
                                     int wakeUpFlag,
                                     int encryptType) {
        super(context, uri, type, callback);
        mType = sourceType;
        // The package name comes from the context, not from an argument, so the row always names
        // the app that owns this context.
        mPkgName = BuildInfo.getPackageName(mContext);
        mModulePath = modulePath;
        mEncryptType = encryptType;
        beginInternalBuildEntity()
                .setType(mType)
                .setPkgName(mPkgName)
                .setVersionCode(BuildInfo.getPackageVersionCode(mContext))
                .setVersionName(BuildInfo.getPackageVersionName(mContext))
                .setModulePath(modulePath)
                .setWakeUpFlag(1)
                .setNuwaLayoutPath(layoutPath)
                .setWakeUpFlag(wakeUpFlag)
                .setSdkVersion("3.0.3.0")
                .setReservedInt2(encryptType)
                .endBuildEntity();

    }

    /**
     * Static factory; operationType becomes the superclass type, and sourceType becomes the row's
     * type.
     */
    public static RegisterTableInsertAction create(@NonNull Context context,
                                                   @NonNull Uri uri,
                                                   int operationType,
                                                   @Nullable DatabaseActionCallBack callback,
                                                   int sourceType,
                                                   @NonNull String modulePath,
                                                   @Nullable String layoutPath,
                                                   int wakeUpFlag,
                                                   int encryptType) {
        return new RegisterTableInsertAction(context, uri, operationType, callback, sourceType, modulePath, layoutPath, wakeUpFlag, encryptType);
    }

    @Override
    public ActionProcessor after(ActionProcessor actionSessionQueueProcessor) {
        mUri = mUri.buildUpon()
                .appendQueryParameter("arg_source_type", String.valueOf(mType))
                .appendQueryParameter("arg_pkg_name", mPkgName)
                .build();
        return super.after(actionSessionQueueProcessor);
    }

    @Override
    public Uri executeOnCurrentThread(int source) {
        // mExecuteResult is reported even when the base skipped the insert or caught a failure, so
        // the callback may receive a stale or null Uri.
        super.executeOnCurrentThread(source);
        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack.onRegisterModuleDone(mActionId, mTriggeredReason, mType, mPkgName, mModulePath, mExecuteResult);
        }
        return mExecuteResult;
    }

    @Override
    public int getType() {
        // Distinguishes this action from the notification insert's 1002 and the base's 0.
        return 1001;
    }


    @Override
    public RegisterEntityBuilderDelegate<RegisterTableInsertAction> createBuildEntity() {
        // Binds the delegate to this action so that its setters chain back to it.
        return new RegisterEntityBuilderDelegate<>(this);
    }

    @Override
    public String toString() {
        return "RegisterTableInsertAction{" +
                "mType=" + mType +
                "mEncryptType=" + mEncryptType +
                ", mPkgName='" + mPkgName + '\'' +
                ", mModulePath='" + mModulePath + '\'' +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableInsertAction> beginBuildEntity() {
        // Delegates to the base with no change.
        return super.beginBuildEntity();
    }
}
