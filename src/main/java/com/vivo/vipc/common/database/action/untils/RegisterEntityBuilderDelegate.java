/*
 * Collects field values for a register table entity and, in fuzzy mode, extends the inherited
 * exact-match clause with a prefix LIKE on module_path. Setters return this for chaining and write
 * into mBuilder, which the constructor creates; the module path is also kept in mModulePath.
 * endBuildExactlyWhere removes the exact path from the builder in fuzzy mode before the base class
 * finishes.
 */
package com.vivo.vipc.common.database.action.untils;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vipc.common.database.action.base.DatabaseAction;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;

public class RegisterEntityBuilderDelegate<DA extends DatabaseAction>
        extends DatabaseAction.EntityBuilderDelegate<DA, RegisterTableEntity.Builder> {
    /**
     * Kept apart from the builder because endBuildExactlyWhere may null the builder's path; read
     * by the LIKE clause and toString.
     */
    private String mModulePath = null;
    // 当开启为true时，将会使用modulePath筛选
    private boolean mIsModulePathFuzzyMode;

    /**********************************************
     * public method
     **********************************************/
    public RegisterEntityBuilderDelegate(DA registerEntityDatabaseAction) {
        super(registerEntityDatabaseAction);
        // Every setter below writes into this builder, so it must exist before any chained call.
        mBuilder = RegisterTableEntity.staticNewBuilder();
    }

    public RegisterEntityBuilderDelegate<DA> setId(long id) {
        mBuilder.setId(id);
        return this;
    }

    /**
     * Only acts in buildExactlyWhere and endBuildExactlyWhere, and needs a non-empty path from
     * setModulePath, or no LIKE clause is added.
     */
    public RegisterEntityBuilderDelegate<DA> setIsModulePathFuzzyMode(boolean isModulePathFuzzyMode) {
        mIsModulePathFuzzyMode = isModulePathFuzzyMode;
        return this;
    }

    /**
     * Writes the path to both places so it survives for the LIKE clause after the builder's copy
     * is nulled.
     */
    public RegisterEntityBuilderDelegate<DA> setModulePath(String modulePath) {
        mBuilder.setModulePath(modulePath);
        mModulePath = modulePath;
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setNuwaLayoutPath(String nuwaLayoutPath) {
        mBuilder.setNuwaLayoutPath(nuwaLayoutPath);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setPkgName(String pkgName) {
        mBuilder.setPkgName(pkgName);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setReservedInt0(long reservedInt0) {
        mBuilder.setReservedInt0(reservedInt0);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setReservedInt1(long reservedInt1) {
        mBuilder.setReservedInt1(reservedInt1);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setReservedInt2(long reservedInt2) {
        mBuilder.setReservedInt2(reservedInt2);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setReservedInt3(long reservedInt3) {
        // Setters from reservedInt3 and from reservedText2 onward first call the inherited
        // checkInternalModifying; reservedInt0 to 2 and reservedText0 to 1 do not, a split that
        // differs from the notification delegate.
        checkInternalModifying();
        mBuilder.setReservedInt3(reservedInt3);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setReservedInt4(long reservedInt4) {
        checkInternalModifying();
        mBuilder.setReservedInt4(reservedInt4);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setReservedText0(String reservedText0) {
        mBuilder.setReservedText0(reservedText0);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setReservedText1(String reservedText1) {
        mBuilder.setReservedText1(reservedText1);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setReservedText2(String reservedText2) {
        checkInternalModifying();
        mBuilder.setReservedText2(reservedText2);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setReservedText3(String reservedText3) {
        checkInternalModifying();
        mBuilder.setReservedText3(reservedText3);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setReservedText4(String reservedText4) {
        checkInternalModifying();
        mBuilder.setReservedText4(reservedText4);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setReservedText5(String reservedText5) {
        checkInternalModifying();
        mBuilder.setReservedText5(reservedText5);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setReservedText6(String reservedText6) {
        checkInternalModifying();
        mBuilder.setReservedText6(reservedText6);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setReservedText7(String reservedText7) {
        checkInternalModifying();
        mBuilder.setReservedText7(reservedText7);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setReservedText8(String reservedText8) {
        checkInternalModifying();
        mBuilder.setReservedText8(reservedText8);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setReservedText9(String reservedText9) {
        checkInternalModifying();
        mBuilder.setReservedText9(reservedText9);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setSdkVersion(String sdkVersion) {
        mBuilder.setSdkVersion(sdkVersion);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setType(int type) {
        mBuilder.setType(type);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setVersionCode(long versionCode) {
        mBuilder.setVersionCode(versionCode);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setVersionName(String versionName) {
        mBuilder.setVersionName(versionName);
        return this;
    }

    public RegisterEntityBuilderDelegate<DA> setWakeUpFlag(int wakeUpFlag) {
        mBuilder.setWakeUpFlag(wakeUpFlag);
        return this;
    }

    @Override
    public String buildExactlyWhere() {
        // The base clause comes first; with fuzzy mode on, path com/x and an empty base, the
        // result is module_path LIKE 'com/x%'. Without fuzzy mode the base clause is returned
        // unchanged.
        StringBuilder stringBuilder = new StringBuilder(super.buildExactlyWhere());
        // 构建modulePath模糊匹配条件
        if (mIsModulePathFuzzyMode) {
            appendTextLike(stringBuilder, "module_path", mModulePath);
        }
        return stringBuilder.toString();
    }

    @Override
    public DA endBuildExactlyWhere() {
        if (mIsModulePathFuzzyMode) {
            // In fuzzy mode the builder's exact path is dropped, leaving the path only in
            // mModulePath for the LIKE clause.
            mBuilder.setModulePath(null);
        }
        // The base class runs after the builder has been adjusted and supplies the returned
        // action.
        return super.endBuildExactlyWhere();
    }

    @Override
    public String toString() {
        return "RegisterEntityBuilderDelegate{" +
                "mModulePath='" + mModulePath + '\'' +
                ", mIsModulePathFuzzyMode=" + mIsModulePathFuzzyMode +
                ", mBuilder=" + mBuilder +
                '}';
    }

    /**
     * Builds the prefix LIKE: data plus % is quoted and escaped by DatabaseUtils.sqlEscapeString,
     * so ab becomes module_path LIKE 'ab%'; null or empty data adds nothing.
     */
    private void appendTextLike(@NonNull StringBuilder stringBuilder, @NonNull String columnName, String data) {
        if (!(TextUtils.isEmpty(data))) {
            stringBuilder.append(stringBuilder.length() > 0
                    ? new StringBuilder().append("AND ").append(columnName).append(" LIKE ").append(DatabaseUtils.sqlEscapeString(data + "%")).toString()
                    : new StringBuilder().append(columnName).append(" LIKE ").append(DatabaseUtils.sqlEscapeString(data + "%")).toString());
        }
    }
}
