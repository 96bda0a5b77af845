/*
 * Maps one row of the register table to an immutable Java object and back. Rows come in through
 * the Cursor constructor, which reads each column by name. Rows go out through the nested Builder,
 * which turns its fields into ContentValues for writes and into an exact-match WHERE clause for
 * queries. newBuilder copies an entity, id included, into a Builder so it can be changed and
 * rebuilt, while staticNewBuilder starts from defaults. The entity and the Builder each decide per
 * column whether a value is encrypted, by the same rule: reserved_int2 equal to 2 switches it off,
 * otherwise RegisterTable.ENCRYPT_COLUMNS decides.
 */
package com.vivo.vipc.common.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vipc.common.database.tables.RegisterTable;

import java.util.Objects;

import util2.VipcLog;

/**
 * All column fields are final and are set once, either from a Builder or from a Cursor. To change
 * a value, call newBuilder, set the new value and build again. The class is final, so the
 * instanceof check in equals only ever matches this exact type.
 */
public final class RegisterTableEntity extends TableEntity<RegisterTableEntity.Builder> {

    /**
     * Held in the source_type column; an entity built from a Builder whose type was never set
     * carries -1.
     */
    public final int mType;
    public final String mPkgName;

    /**
     * Held in version_code; -1 when built without a call to setVersionCode.
     */
    public final long mVersionCode;
    public final String mVersionName;

    public final String mModulePath;

    /**
     * Held in nuwa_layout_file_path. Unlike the other strings, toString leaves it out unless
     * VipcLog.debugEnabled is true.
     */
    public final String mNuwaLayoutPath;

    /**
     * Held in wake_up_flag. Its builder default is 0L, not the -1 used by the other numeric
     * fields, and the write and where code pass 0L to match.
     */
    public final long mWakeUpFlag;

    public final String mSdkVersion;

    /**
     * The ten reserved_txt0 to reserved_txt9 columns, read, written and compared exactly like the
     * named string columns, with null as their builder default.
     */
    public final String mReservedText0;
    public final String mReservedText1;
    public final String mReservedText2;
    public final String mReservedText3;
    public final String mReservedText4;
    public final String mReservedText5;
    public final String mReservedText6;
    public final String mReservedText7;
    public final String mReservedText8;
    public final String mReservedText9;

    /**
     * The five reserved_int0 to reserved_int4 columns, each defaulting to -1 in the builder.
     * reserved_int2 also steers encryption: the value 2 disables it for this record.
     */
    public final long mReservedInt0;
    public final long mReservedInt1;
    public final long mReservedInt2;
    public final long mReservedInt3;
    public final long mReservedInt4;

    /**
     * Only reachable through Builder.build. Copies each of the 23 column fields from the builder;
     * the base constructor receives the builder for whatever it holds.
     */
    private RegisterTableEntity(Builder builder) {
        super(builder);
        mType = builder.mType;
        mPkgName = builder.mPkgName;
        mVersionCode = builder.mVersionCode;
        mVersionName = builder.mVersionName;
        mModulePath = builder.mModulePath;
        mNuwaLayoutPath = builder.mNuwaLayoutPath;
        mWakeUpFlag = builder.mWakeUpFlag;
        mSdkVersion = builder.mSdkVersion;

        mReservedInt0 = builder.mReservedInt0;
        mReservedInt1 = builder.mReservedInt1;
        mReservedInt2 = builder.mReservedInt2;
        mReservedInt3 = builder.mReservedInt3;
        mReservedInt4 = builder.mReservedInt4;

        mReservedText0 = builder.mReservedText0;
        mReservedText1 = builder.mReservedText1;
        mReservedText2 = builder.mReservedText2;
        mReservedText3 = builder.mReservedText3;
        mReservedText4 = builder.mReservedText4;
        mReservedText5 = builder.mReservedText5;
        mReservedText6 = builder.mReservedText6;
        mReservedText7 = builder.mReservedText7;
        mReservedText8 = builder.mReservedText8;
        mReservedText9 = builder.mReservedText9;
    }

    /**
     * Copies mId along with all 23 column fields, so the returned builder starts as an exact copy
     * of this row. staticNewBuilder, by contrast, starts from the defaults and carries no id.
     */
    @Override
    public RegisterTableEntity.Builder newBuilder() {
        RegisterTableEntity.Builder builder = new RegisterTableEntity.Builder();
        builder.mId = mId;
        builder.mType = mType;
        builder.mPkgName = mPkgName;
        builder.mVersionCode = mVersionCode;
        builder.mVersionName = mVersionName;
        builder.mModulePath = mModulePath;
        builder.mNuwaLayoutPath = mNuwaLayoutPath;
        builder.mWakeUpFlag = mWakeUpFlag;
        builder.mSdkVersion = mSdkVersion;

        builder.mReservedInt0 = mReservedInt0;
        builder.mReservedInt1 = mReservedInt1;
        builder.mReservedInt2 = mReservedInt2;
        builder.mReservedInt3 = mReservedInt3;
        builder.mReservedInt4 = mReservedInt4;

        builder.mReservedText0 = mReservedText0;
        builder.mReservedText1 = mReservedText1;
        builder.mReservedText2 = mReservedText2;
        builder.mReservedText3 = mReservedText3;
        builder.mReservedText4 = mReservedText4;
        builder.mReservedText5 = mReservedText5;
        builder.mReservedText6 = mReservedText6;
        builder.mReservedText7 = mReservedText7;
        builder.mReservedText8 = mReservedText8;
        builder.mReservedText9 = mReservedText9;
        return builder;
    }

    /**
     * Returns false for a null or empty column name, then false for every column when
     * mReservedInt2 is 2, and otherwise reports membership in RegisterTable.ENCRYPT_COLUMNS.
     * Example: with mReservedInt2 = -1, "pkg_name" yields true only if ENCRYPT_COLUMNS contains
     * it; with mReservedInt2 = 2 it yields false. Builder.isEncryptNeeded holds the same rule, and
     * both copies must stay identical so a record is treated alike through the entity and its
     * builder.
     */
    @Override
    public boolean isEncryptNeeded(String columnName) {
        if (TextUtils.isEmpty(columnName)) {
            return false;
        }
        // reserved_int2 == 2 turns encryption off for this record
        if (mReservedInt2 == 2L) {
            return false;
        }
        return RegisterTable.ENCRYPT_COLUMNS.contains(columnName);
    }

    /**
     * Fills each of the 23 column fields by column name from the cursor's current row. The caller
     * must have positioned the cursor on a row first. String columns are read through the
     * context-taking helper, numeric columns through the plain ones.
     */
    public RegisterTableEntity(@NonNull Context context, @NonNull Cursor cursor) {
        super(context, cursor);
        // reserved_int2 is assigned before any string column because isEncryptNeeded reads it.
        // Until this line the final field still holds Java's default 0, so moving it below the
        // string reads would change what isEncryptNeeded reports while those reads run.
        mReservedInt2 = getCursorLong(cursor, "reserved_int2");
        mType = getCursorInt(cursor, "source_type");
        mPkgName = getCursorString(context, cursor, "pkg_name");
        mVersionCode = getCursorLong(cursor, "version_code");
        mVersionName = getCursorString(context, cursor, "version_name");
        mModulePath = getCursorString(context, cursor, "module_path");
        mNuwaLayoutPath = getCursorString(context, cursor, "nuwa_layout_file_path");
        mWakeUpFlag = getCursorLong(cursor, "wake_up_flag");
        mSdkVersion = getCursorString(context, cursor, "sdk_version");
        mReservedInt0 = getCursorLong(cursor, "reserved_int0");
        mReservedInt1 = getCursorLong(cursor, "reserved_int1");
        mReservedInt3 = getCursorLong(cursor, "reserved_int3");
        mReservedInt4 = getCursorLong(cursor, "reserved_int4");

        mReservedText0 = getCursorString(context, cursor, "reserved_txt0");
        mReservedText1 = getCursorString(context, cursor, "reserved_txt1");
        mReservedText2 = getCursorString(context, cursor, "reserved_txt2");
        mReservedText3 = getCursorString(context, cursor, "reserved_txt3");
        mReservedText4 = getCursorString(context, cursor, "reserved_txt4");
        mReservedText5 = getCursorString(context, cursor, "reserved_txt5");
        mReservedText6 = getCursorString(context, cursor, "reserved_txt6");
        mReservedText7 = getCursorString(context, cursor, "reserved_txt7");
        mReservedText8 = getCursorString(context, cursor, "reserved_txt8");
        mReservedText9 = getCursorString(context, cursor, "reserved_txt9");
    }

    /**
     * With an id, the id is appended as one extra path segment. Example: mId = 42 gives the table
     * Uri plus "/42". When mId is -1 the bare table Uri is returned.
     */
    @Override
    public Uri getUpdateUri() {
        if (mId != -1L) {
            return RegisterTable.getTableUri().buildUpon().appendPath(String.valueOf(mId)).build();
        }
        return RegisterTable.getTableUri();
    }

    /**
     * Checks identity, then type, then the base fields via super.equals, and only then compares
     * the 23 column fields. Strings go through Objects.equals, so two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof RegisterTableEntity))
            return false;
        if (!super.equals(o))
            return false;

        RegisterTableEntity entity = (RegisterTableEntity) o;
        // Covers exactly the fields that hashCode hashes. Adding a column means adding it here and
        // in hashCode, or equal entities could hash differently.
        return mType == entity.mType
                && mVersionCode == entity.mVersionCode
                && mWakeUpFlag == entity.mWakeUpFlag
                && mReservedInt0 == entity.mReservedInt0
                && mReservedInt1 == entity.mReservedInt1
                && mReservedInt2 == entity.mReservedInt2
                && mReservedInt3 == entity.mReservedInt3
                && mReservedInt4 == entity.mReservedInt4
                && Objects.equals(mPkgName, entity.mPkgName)
                && Objects.equals(mVersionName, entity.mVersionName)
                && Objects.equals(mModulePath, entity.mModulePath)
                && Objects.equals(mNuwaLayoutPath, entity.mNuwaLayoutPath)
                && Objects.equals(mSdkVersion, entity.mSdkVersion)
                && Objects.equals(mReservedText0, entity.mReservedText0)
                && Objects.equals(mReservedText1, entity.mReservedText1)
                && Objects.equals(mReservedText2, entity.mReservedText2)
                && Objects.equals(mReservedText3, entity.mReservedText3)
                && Objects.equals(mReservedText4, entity.mReservedText4)
                && Objects.equals(mReservedText5, entity.mReservedText5)
                && Objects.equals(mReservedText6, entity.mReservedText6)
                && Objects.equals(mReservedText7, entity.mReservedText7)
                && Objects.equals(mReservedText8, entity.mReservedText8)
                && Objects.equals(mReservedText9, entity.mReservedText9);
    }

    /**
     * Hashes super.hashCode together with the same 23 fields that equals compares, keeping
     * hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                super.hashCode(),
                mType,
                mPkgName,
                mVersionCode,
                mVersionName,
                mModulePath,
                mNuwaLayoutPath,
                mWakeUpFlag,
                mSdkVersion,
                mReservedInt0,
                mReservedInt1,
                mReservedInt2,
                mReservedInt3,
                mReservedInt4,
                mReservedText0,
                mReservedText1,
                mReservedText2,
                mReservedText3,
                mReservedText4,
                mReservedText5,
                mReservedText6,
                mReservedText7,
                mReservedText8,
                mReservedText9);
    }

    /**
     * Lists the fields in a fixed order and ends with mId. Null strings print as null inside the
     * quotes.
     */
    @Override
    public String toString() {
        StringBuilder output = new StringBuilder("RegisterTableEntity{");
        output.append("mType=").append(mType)
                .append(", mPkgName='").append(mPkgName).append('\'')
                .append(", mVersionCode=").append(mVersionCode)
                .append(", mVersionName='").append(mVersionName).append('\'')
                .append(", mModulePath='").append(mModulePath).append('\'');

        // the layout path is only printed when debug output is enabled
        if (VipcLog.debugEnabled) {
            output.append(", mNuwaLayoutPath='").append(mNuwaLayoutPath).append('\'');
        }

        output.append(", mWakeUpFlag=").append(mWakeUpFlag)
                .append(", mSdkVersion='").append(mSdkVersion).append('\'')
                .append(", mReservedInt0=").append(mReservedInt0)
                .append(", mReservedInt1=").append(mReservedInt1)
                .append(", mReservedInt2=").append(mReservedInt2)
                .append(", mReservedInt3=").append(mReservedInt3)
                .append(", mReservedInt4=").append(mReservedInt4)
                .append(", mReservedText0='").append(mReservedText0).append('\'')
                .append(", mReservedText1='").append(mReservedText1).append('\'')
                .append(", mReservedText2='").append(mReservedText2).append('\'')
                .append(", mReservedText3='").append(mReservedText3).append('\'')
                .append(", mReservedText4='").append(mReservedText4).append('\'')
                .append(", mReservedText5='").append(mReservedText5).append('\'')
                .append(", mReservedText6='").append(mReservedText6).append('\'')
                .append(", mReservedText7='").append(mReservedText7).append('\'')
                .append(", mReservedText8='").append(mReservedText8).append('\'')
                .append(", mReservedText9='").append(mReservedText9).append('\'')
                .append(", mId=").append(mId).append('}');

        return output.toString();
    }

    /**
     * Returns a builder holding only the defaults: -1 for numeric fields, 0 for the wake-up flag
     * and null for strings. The Builder constructor is private, so this method and newBuilder are
     * the only ways to obtain one.
     */
    public static Builder staticNewBuilder() {
        return new Builder();
    }

    /**
     * Mutable counterpart of the entity. Every setter returns this, so calls can be chained before
     * build. It also serializes itself for the content layer through buildContentValues and
     * buildExactlyWhere.
     */
    public static final class Builder extends TableEntity.Builder<RegisterTableEntity.Builder, RegisterTableEntity> {
        /**
         * The initial value of each field here matches the final argument passed for that column
         * in buildContentValues and buildExactlyWhere. Change both together.
         */
        private int mType = -1;
        private String mPkgName;
        private long mVersionCode = -1L;
        private String mVersionName;
        private String mModulePath;
        private String mNuwaLayoutPath;
        /**
         * The one numeric default that is 0L instead of -1.
         */
        private long mWakeUpFlag = 0L;

        private String mSdkVersion;
        private long mReservedInt0 = -1L;
        private long mReservedInt1 = -1L;
        private long mReservedInt2 = -1L;
        private long mReservedInt3 = -1L;
        private long mReservedInt4 = -1L;

        private String mReservedText0;
        private String mReservedText1;
        private String mReservedText2;
        private String mReservedText3;
        private String mReservedText4;
        private String mReservedText5;
        private String mReservedText6;
        private String mReservedText7;
        private String mReservedText8;
        private String mReservedText9;

        /**
         * Private so that builders come only from staticNewBuilder or newBuilder.
         */
        private Builder() {
            super();
        }

        /**
         * Same rule as RegisterTableEntity.isEncryptNeeded, read from the builder's own
         * mReservedInt2. Calling setReservedInt2(2) therefore changes the answer for every column,
         * not just for reserved_int2.
         */
        @Override
        public boolean isEncryptNeeded(String columnName) {
            if (TextUtils.isEmpty(columnName)) {
                return false;
            }
            // reserved_int2 == 2 turns encryption off for this record
            if (mReservedInt2 == 2L) {
                return false;
            }

            return RegisterTable.ENCRYPT_COLUMNS.contains(columnName);
        }

        /**
         * Starts from the base class's values and adds the 23 column fields. Strings go through
         * the context-taking helper; ints and longs do not. Each call passes the field's builder
         * default as its last argument.
         */
        @Override
        public ContentValues buildContentValues(@NonNull Context context) {
            ContentValues values = super.buildContentValues(context);
            putInt(values, "source_type", mType, -1);
            putString(context, values, "pkg_name", mPkgName, null);
            putLong(values, "version_code", mVersionCode, -1L);
            putString(context, values, "version_name", mVersionName, null);
            putString(context, values, "module_path", mModulePath, null);
            putString(context, values, "nuwa_layout_file_path", mNuwaLayoutPath, null);
            // Passes 0L rather than -1L because the wake-up flag field starts at 0.
            putLong(values, "wake_up_flag", mWakeUpFlag, 0L);
            putLong(values, "reserved_int0", mReservedInt0, -1L);
            putLong(values, "reserved_int1", mReservedInt1, -1L);
            putLong(values, "reserved_int2", mReservedInt2, -1L);
            putLong(values, "reserved_int3", mReservedInt3, -1L);
            putLong(values, "reserved_int4", mReservedInt4, -1L);
            // sdk_version is added after the reserved integers here, but the column order in
            // ContentValues has no effect.
            putString(context, values, "sdk_version", mSdkVersion, null);

            putString(context, values, "reserved_txt0", mReservedText0, null);
            putString(context, values, "reserved_txt1", mReservedText1, null);
            putString(context, values, "reserved_txt2", mReservedText2, null);
            putString(context, values, "reserved_txt3", mReservedText3, null);
            putString(context, values, "reserved_txt4", mReservedText4, null);
            putString(context, values, "reserved_txt5", mReservedText5, null);
            putString(context, values, "reserved_txt6", mReservedText6, null);
            putString(context, values, "reserved_txt7", mReservedText7, null);
            putString(context, values, "reserved_txt8", mReservedText8, null);
            putString(context, values, "reserved_txt9", mReservedText9, null);
            return values;
        }

        /**
         * Appends a condition per column after whatever the base class wrote into the shared
         * StringBuilder. The column list matches buildContentValues, with the same default
         * arguments, so a column added to one should be added to the other. Like the writes,
         * string conditions get the context.
         */
        @Override
        public void buildExactlyWhere(@NonNull Context context, @NonNull StringBuilder where) {
            super.buildExactlyWhere(context, where);
            appendWhereInt(where, "source_type", mType, -1);
            appendWhereString(context, where, "pkg_name", mPkgName, null);
            appendWhereLong(where, "version_code", mVersionCode, -1L);
            appendWhereString(context, where, "version_name", mVersionName, null);
            appendWhereString(context, where, "module_path", mModulePath, null);
            appendWhereString(context, where, "nuwa_layout_file_path", mNuwaLayoutPath, null);
            appendWhereLong(where, "wake_up_flag", mWakeUpFlag, 0L);
            appendWhereLong(where, "reserved_int0", mReservedInt0, -1L);
            appendWhereLong(where, "reserved_int1", mReservedInt1, -1L);
            appendWhereLong(where, "reserved_int2", mReservedInt2, -1L);
            appendWhereLong(where, "reserved_int3", mReservedInt3, -1L);
            appendWhereLong(where, "reserved_int4", mReservedInt4, -1L);
            appendWhereString(context, where, "sdk_version", mSdkVersion, null);

            appendWhereString(context, where, "reserved_txt0", mReservedText0, null);
            appendWhereString(context, where, "reserved_txt1", mReservedText1, null);
            appendWhereString(context, where, "reserved_txt2", mReservedText2, null);
            appendWhereString(context, where, "reserved_txt3", mReservedText3, null);
            appendWhereString(context, where, "reserved_txt4", mReservedText4, null);
            appendWhereString(context, where, "reserved_txt5", mReservedText5, null);
            appendWhereString(context, where, "reserved_txt6", mReservedText6, null);
            appendWhereString(context, where, "reserved_txt7", mReservedText7, null);
            appendWhereString(context, where, "reserved_txt8", mReservedText8, null);
            appendWhereString(context, where, "reserved_txt9", mReservedText9, null);
        }

        /**
         * Written to source_type; -1 is the builder default.
         */
        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public Builder setPkgName(String pkgName) {
            mPkgName = pkgName;
            return this;
        }

        public Builder setVersionCode(long versionCode) {
            mVersionCode = versionCode;
            return this;
        }

        public Builder setVersionName(String versionName) {
            mVersionName = versionName;
            return this;
        }

        public Builder setModulePath(String modulePath) {
            mModulePath = modulePath;
            return this;
        }

        public Builder setNuwaLayoutPath(String nuwaLayoutPath) {
            mNuwaLayoutPath = nuwaLayoutPath;
            return this;
        }

        /**
         * Takes an int although the field is a long, so the int is widened. Example: 5 is stored
         * as 5L and -1 as -1L. Values beyond the int range cannot be set through this method.
         */
        public Builder setWakeUpFlag(int wakeUpFlag) {
            mWakeUpFlag = wakeUpFlag;
            return this;
        }

        public Builder setReservedInt0(long reservedInt0) {
            mReservedInt0 = reservedInt0;
            return this;
        }

        public Builder setReservedInt1(long reservedInt1) {
            mReservedInt1 = reservedInt1;
            return this;
        }

        /**
         * Setting this to 2 makes isEncryptNeeded return false for every column, on this builder
         * and on any entity built from it.
         */
        public Builder setReservedInt2(long reservedInt2) {
            mReservedInt2 = reservedInt2;
            return this;
        }

        public Builder setReservedInt3(long reservedInt3) {
            mReservedInt3 = reservedInt3;
            return this;
        }

        public Builder setReservedInt4(long reservedInt4) {
            mReservedInt4 = reservedInt4;
            return this;
        }

        public Builder setReservedText0(String reservedText0) {
            mReservedText0 = reservedText0;
            return this;
        }

        public Builder setReservedText1(String reservedText1) {
            mReservedText1 = reservedText1;
            return this;
        }

        public Builder setReservedText2(String reservedText2) {
            mReservedText2 = reservedText2;
            return this;
        }

        public Builder setReservedText3(String reservedText3) {
            mReservedText3 = reservedText3;
            return this;
        }

        public Builder setReservedText4(String reservedText4) {
            mReservedText4 = reservedText4;
            return this;
        }

        public Builder setReservedText5(String reservedText5) {
            mReservedText5 = reservedText5;
            return this;
        }

        public Builder setReservedText6(String reservedText6) {
            mReservedText6 = reservedText6;
            return this;
        }

        public Builder setReservedText7(String reservedText7) {
            mReservedText7 = reservedText7;
            return this;
        }

        public Builder setReservedText8(String reservedText8) {
            mReservedText8 = reservedText8;
            return this;
        }

        public Builder setReservedText9(String reservedText9) {
            mReservedText9 = reservedText9;
            return this;
        }

        /**
         * Written to sdk_version through the context-taking string helper.
         */
        public Builder setSdkVersion(String sdkVersion) {
            mSdkVersion = sdkVersion;
            return this;
        }

        /**
         * Hands this builder to the private entity constructor, which copies each field. The
         * fields are primitives or Strings, so later setter calls on this builder do not alter an
         * entity already built.
         */
        @Override
        public RegisterTableEntity build() {
            return new RegisterTableEntity(this);
        }

        /**
         * Formats the builder's fields the same way the entity's toString does, ending with mId.
         */
        @Override
        public String toString() {
            StringBuilder output = new StringBuilder("Builder{");
            output.append("mType=").append(mType)
                    .append(", mPkgName='").append(mPkgName).append('\'')
                    .append(", mVersionCode=").append(mVersionCode)
                    .append(", mVersionName='").append(mVersionName).append('\'')
                    .append(", mModulePath='").append(mModulePath).append('\'');

            // the layout path is only printed when debug output is enabled
            if (VipcLog.debugEnabled) {
                output.append(", mNuwaLayoutPath='").append(mNuwaLayoutPath).append('\'');
            }

            output.append(", mWakeUpFlag=").append(mWakeUpFlag)
                    .append(", mSdkVersion='").append(mSdkVersion).append('\'')
                    .append(", mReservedInt0=").append(mReservedInt0)
                    .append(", mReservedInt1=").append(mReservedInt1)
                    .append(", mReservedInt2=").append(mReservedInt2)
                    .append(", mReservedInt3=").append(mReservedInt3)
                    .append(", mReservedInt4=").append(mReservedInt4)
                    .append(", mReservedText0='").append(mReservedText0).append('\'')
                    .append(", mReservedText1='").append(mReservedText1).append('\'')
                    .append(", mReservedText2='").append(mReservedText2).append('\'')
                    .append(", mReservedText3='").append(mReservedText3).append('\'')
                    .append(", mId=").append(mId).append('}');

            return output.toString();
        }
    }
}
