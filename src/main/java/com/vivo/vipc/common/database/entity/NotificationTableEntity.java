/*
 * Holds one row of the notification table as an immutable object and converts between that row, a
 * builder and the values a content provider needs. Rows come in through the Cursor constructor,
 * while new or changed rows are put together in the nested Builder, which builds an entity or
 * produces ContentValues and an exact-match WHERE clause over the same columns. newBuilder turns
 * an entity back into a pre-filled builder, so an edit goes entity, newBuilder, setters, then
 * build or buildContentValues. Entity and builder both answer isEncryptNeeded per column from the
 * reserved_int2 flag and NotificationTable.ENCRYPT_COLUMNS, and the Context goes to every string
 * and blob read or write but to no numeric one.
 */
package com.vivo.vipc.common.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vipc.common.database.tables.NotificationTable;

import java.util.ArrayList;
import java.util.Objects;

import util2.VipcLog;

/**
 * 通知数据表字段的数据实体类
 *
 */
public final class NotificationTableEntity extends TableEntity<NotificationTableEntity.Builder> {
    /**
     * Log tag used by parseModules.
     */
    private static final String TAG = "NotificationTableEntity";

    /**
     * Package name of the producer, read from and written to the producer_pkg_name column.
     */
    public final String mProducerPkgName;
    /**
     * URI-shaped string that parseModules splits into an authority and path segments.
     */
    public final String mModulePath;
    public final String mNotificationId;
    /**
     * JSON payload column, which toString prints only when VipcLog.debugEnabled is set.
     */
    public final String mNuwaJsonContent;
    public final String mDeepLink;

    /**
     * The numeric columns below are read without the Context, unlike the strings and the blob.
     */
    public final int mPriority;
    public final int mType;
    public final long mCreatedTime;
    public final long mUpdatedTime;
    public final long mExpiredTime;

    /**
     * Reserved numeric columns, stored as long even though their names say int.
     */
    public final long mReservedInt0;
    public final long mReservedInt1;
    // 预留int2 值为2时表示字段不需要在本层加解密
    public final long mReservedInt2;
    public final long mReservedInt3;
    public final long mReservedInt4;

    /**
     * Twenty reserved text columns, reserved_txt0 to reserved_txt19, each handled exactly like the
     * named string columns.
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
    public final String mReservedText10;
    public final String mReservedText11;
    public final String mReservedText12;
    public final String mReservedText13;
    public final String mReservedText14;
    public final String mReservedText15;
    public final String mReservedText16;
    public final String mReservedText17;
    public final String mReservedText18;
    public final String mReservedText19;

    /**
     * Raw bytes of the blob_data column; excluded from equals, hashCode and both toString methods.
     */
    public final byte[] mBlobData;

    /**
     * Returns an empty builder whose fields hold their initial values, unlike newBuilder, which
     * copies an existing entity.
     */
    public static Builder staticNewBuilder() {
        return new Builder();
    }

    /**
     * Reads every column of the row the cursor currently points at, so the cursor must already be
     * positioned on a valid row.
     */
    public NotificationTableEntity(@NonNull final Context context, @NonNull Cursor cursor) {
        // The superclass handles the columns it owns, including the id that getUpdateUri and
        // equals use.
        super(context, cursor);
        // reserved_int2 is read before any string column. If the string readers consult
        // isEncryptNeeded for this entity, they then see the stored flag and not the field's
        // default of 0.
        this.mReservedInt2 = getCursorLong(cursor, "reserved_int2");
        // String columns pass the Context to getCursorString; the int and long columns below do
        // not.
        this.mProducerPkgName = getCursorString(context, cursor, "producer_pkg_name");
        this.mModulePath = getCursorString(context, cursor, "module_path");
        this.mNotificationId = getCursorString(context, cursor, "notification_id");
        this.mNuwaJsonContent = getCursorString(context, cursor, "nuwa_json_content");
        this.mDeepLink = getCursorString(context, cursor, "deep_link");
        this.mPriority = getCursorInt(cursor, "priority");
        this.mType = getCursorInt(cursor, "type");
        this.mCreatedTime = getCursorLong(cursor, "created_time");
        this.mUpdatedTime = getCursorLong(cursor, "updated_time");
        this.mExpiredTime = getCursorLong(cursor, "expired_time");
        this.mReservedInt0 = getCursorLong(cursor, "reserved_int0");
        this.mReservedInt1 = getCursorLong(cursor, "reserved_int1");
        this.mReservedInt3 = getCursorLong(cursor, "reserved_int3");
        this.mReservedInt4 = getCursorLong(cursor, "reserved_int4");
        this.mReservedText0 = getCursorString(context, cursor, "reserved_txt0");
        this.mReservedText1 = getCursorString(context, cursor, "reserved_txt1");
        this.mReservedText2 = getCursorString(context, cursor, "reserved_txt2");
        this.mReservedText3 = getCursorString(context, cursor, "reserved_txt3");
        this.mReservedText4 = getCursorString(context, cursor, "reserved_txt4");
        this.mReservedText5 = getCursorString(context, cursor, "reserved_txt5");
        this.mReservedText6 = getCursorString(context, cursor, "reserved_txt6");
        this.mReservedText7 =  getCursorString(context, cursor, "reserved_txt7");
        this.mReservedText8 =  getCursorString(context, cursor, "reserved_txt8");
        this.mReservedText9 =  getCursorString(context, cursor, "reserved_txt9");
        this.mReservedText10 = getCursorString(context, cursor, "reserved_txt10");
        this.mReservedText11 = getCursorString(context, cursor, "reserved_txt11");
        this.mReservedText12 = getCursorString(context, cursor, "reserved_txt12");
        this.mReservedText13 = getCursorString(context, cursor, "reserved_txt13");
        this.mReservedText14 = getCursorString(context, cursor, "reserved_txt14");
        this.mReservedText15 = getCursorString(context, cursor, "reserved_txt15");
        this.mReservedText16 = getCursorString(context, cursor, "reserved_txt16");
        this.mReservedText17 = getCursorString(context, cursor, "reserved_txt17");
        this.mReservedText18 = getCursorString(context, cursor, "reserved_txt18");
        this.mReservedText19 = getCursorString(context, cursor, "reserved_txt19");
        // The blob reader also receives the Context, as the string readers do.
        this.mBlobData = getCursorBytes(context, cursor, "blob_data");
    }

    /**
     * Targets a single row when the entity has an id and the whole table otherwise. For example,
     * mId 42 gives the table URI with the path segment "42" appended, while mId -1 gives the bare
     * table URI.
     */
    @Override
    public Uri getUpdateUri() {
        if (mId != -1) {
            return NotificationTable.getTableUri().buildUpon().appendPath(String.valueOf(mId)).build();
        }
        return NotificationTable.getTableUri();
    }

    /**
     * Decides per column whether the column falls in the encrypted set for this row.
     */
    @Override
    public boolean isEncryptNeeded(String columnName) {
        // A null or empty column name can never match, so it is answered false before the flag is
        // checked.
        if (TextUtils.isEmpty(columnName)) {
            return false;
        }
        if (mReservedInt2 == 2) { // 标记不需要加解密
            return false;
        }
        // Otherwise only columns listed in NotificationTable.ENCRYPT_COLUMNS count as encrypted.
        return NotificationTable.ENCRYPT_COLUMNS.contains(columnName);
    }

    /**
     * Copies every field, including the superclass id, into a fresh builder so that changing a few
     * setters and calling buildContentValues or build keeps the other columns. The blob is copied
     * by reference, so the entity and the builder share one byte array.
     */
    @Override
    public Builder newBuilder() {
        final Builder builder = new Builder();
        builder.mId = this.mId;
        builder.mProducerPkgName = this.mProducerPkgName;
        builder.mModulePath = this.mModulePath;
        builder.mNotificationId = this.mNotificationId;
        builder.mNuwaJsonContent = this.mNuwaJsonContent;
        builder.mDeepLink = this.mDeepLink;
        builder.mPriority = this.mPriority;
        builder.mType = this.mType;
        builder.mCreatedTime = this.mCreatedTime;
        builder.mUpdatedTime = this.mUpdatedTime;
        builder.mExpiredTime = this.mExpiredTime;
        builder.mReservedInt0 = this.mReservedInt0;
        builder.mReservedInt1 = this.mReservedInt1;
        builder.mReservedInt2 = this.mReservedInt2;
        builder.mReservedInt3 = this.mReservedInt3;
        builder.mReservedInt4 = this.mReservedInt4;
        builder.mReservedText0 = this.mReservedText0;
        builder.mReservedText1 = this.mReservedText1;
        builder.mReservedText2 = this.mReservedText2;
        builder.mReservedText3 = this.mReservedText3;
        builder.mReservedText4 = this.mReservedText4;
        builder.mReservedText5 = this.mReservedText5;
        builder.mReservedText6 = this.mReservedText6;
        builder.mReservedText7 = this.mReservedText7;
        builder.mReservedText8 = this.mReservedText8;
        builder.mReservedText9 = this.mReservedText9;
        builder.mReservedText10 = this.mReservedText10;
        builder.mReservedText11 = this.mReservedText11;
        builder.mReservedText12 = this.mReservedText12;
        builder.mReservedText13 = this.mReservedText13;
        builder.mReservedText14 = this.mReservedText14;
        builder.mReservedText15 = this.mReservedText15;
        builder.mReservedText16 = this.mReservedText16;
        builder.mReservedText17 = this.mReservedText17;
        builder.mReservedText18 = this.mReservedText18;
        builder.mReservedText19 = this.mReservedText19;
        builder.mBlobData = this.mBlobData;
        return builder;
    }

    /**
     * 解析 mModulePath：返回其 authority 及各路径段
     */
    public ArrayList<String> parseModules() {
        ArrayList<String> modules = new ArrayList<>();
        VipcLog.debugIfEnabled(TAG, "parseModules: mModulePath=" + mModulePath);
        // TextUtils.isEmpty covers both null and "", so Uri.parse is never handed a null string.
        if (!TextUtils.isEmpty(mModulePath)) {
            Uri parseUri = Uri.parse(mModulePath);
            if (parseUri != null) {
                // The authority always comes first so callers can treat index 0 as the top-level
                // module.
                modules.add(parseUri.getAuthority());
                // getPathSegments drops empty segments, so repeated slashes add no blank entries.
                modules.addAll(parseUri.getPathSegments());
            }
        }
        VipcLog.debug(TAG, "parseModules: modules=" + modules);
        return modules;
    }

    /**
     * Prints only reserved_txt0 of the reserved texts and never the blob. The JSON content is
     * added last, and only when debug logging is enabled.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NotificationTableEntity{");
        sb.append("mPkgName='").append(mProducerPkgName).append('\'');
        sb.append(", mModulePath='").append(mModulePath).append('\'');
        sb.append(", mNotificationId='").append(mNotificationId).append('\'');
        sb.append(", mDeepLink='").append(mDeepLink).append('\'');
        sb.append(", mPriority=").append(mPriority);
        sb.append(", mType=").append(mType);
        sb.append(", mCreatedTime=").append(mCreatedTime);
        sb.append(", mUpdatedTime=").append(mUpdatedTime);
        sb.append(", mExpiredTime=").append(mExpiredTime);
        sb.append(", mReservedInt0=").append(mReservedInt0);
        sb.append(", mReservedInt1=").append(mReservedInt1);
        sb.append(", mReservedInt2=").append(mReservedInt2);
        sb.append(", mReservedInt3=").append(mReservedInt3);
        sb.append(", mReservedInt4=").append(mReservedInt4);
        sb.append(", mReservedText0='").append(mReservedText0).append('\'');
        sb.append(", mId=").append(mId);
        if (VipcLog.debugEnabled) {
            sb.append(", mNuwaJsonContent='").append(mNuwaJsonContent).append('\'');
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Two entities are equal when the superclass fields match and every column except blob_data
     * matches. Strings are compared with Objects.equals, so two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificationTableEntity)) return false;
        // Delegates the superclass's own fields, such as the id, so rows with different ids are
        // never equal even if all columns match.
        if (!super.equals(o)) return false;
        final NotificationTableEntity entity = (NotificationTableEntity) o;
        return mPriority == entity.mPriority
                && mType == entity.mType
                && mCreatedTime == entity.mCreatedTime
                && mUpdatedTime == entity.mUpdatedTime
                && mExpiredTime == entity.mExpiredTime
                && mReservedInt0 == entity.mReservedInt0
                && mReservedInt1 == entity.mReservedInt1
                && mReservedInt2 == entity.mReservedInt2
                && mReservedInt3 == entity.mReservedInt3
                && mReservedInt4 == entity.mReservedInt4
                && Objects.equals(mProducerPkgName, entity.mProducerPkgName)
                && Objects.equals(mModulePath, entity.mModulePath)
                && Objects.equals(mNotificationId, entity.mNotificationId)
                && Objects.equals(mNuwaJsonContent, entity.mNuwaJsonContent)
                && Objects.equals(mDeepLink, entity.mDeepLink)
                && Objects.equals(mReservedText0, entity.mReservedText0)
                && Objects.equals(mReservedText1, entity.mReservedText1)
                && Objects.equals(mReservedText2, entity.mReservedText2)
                && Objects.equals(mReservedText3, entity.mReservedText3)
                && Objects.equals(mReservedText4, entity.mReservedText4)
                && Objects.equals(mReservedText5, entity.mReservedText5)
                && Objects.equals(mReservedText6, entity.mReservedText6)
                && Objects.equals(mReservedText7, entity.mReservedText7)
                && Objects.equals(mReservedText8, entity.mReservedText8)
                && Objects.equals(mReservedText9, entity.mReservedText9)
                && Objects.equals(mReservedText10, entity.mReservedText10)
                && Objects.equals(mReservedText11, entity.mReservedText11)
                && Objects.equals(mReservedText12, entity.mReservedText12)
                && Objects.equals(mReservedText13, entity.mReservedText13)
                && Objects.equals(mReservedText14, entity.mReservedText14)
                && Objects.equals(mReservedText15, entity.mReservedText15)
                && Objects.equals(mReservedText16, entity.mReservedText16)
                && Objects.equals(mReservedText17, entity.mReservedText17)
                && Objects.equals(mReservedText18, entity.mReservedText18)
                && Objects.equals(mReservedText19, entity.mReservedText19);
    }

    /**
     * Hashes the same fields that equals compares, blob excluded, so equal entities get equal
     * hashes. The order differs from equals (type before priority), which does not matter for
     * correctness.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(),
                mProducerPkgName,
                mModulePath,
                mNotificationId,
                mNuwaJsonContent,
                mDeepLink,
                mType,
                mPriority,
                mCreatedTime,
                mUpdatedTime,
                mExpiredTime,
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
                mReservedText9,
                mReservedText10,
                mReservedText11,
                mReservedText12,
                mReservedText13,
                mReservedText14,
                mReservedText15,
                mReservedText16,
                mReservedText17,
                mReservedText18,
                mReservedText19);
    }

    /**
     * Used only by Builder.build and copies the builder's current values one to one. Because
     * assignment copies references, the entity's blob is the same array the builder holds.
     */
    private NotificationTableEntity(Builder builder) {
        super(builder);
        this.mProducerPkgName = builder.mProducerPkgName;
        this.mModulePath = builder.mModulePath;
        this.mNotificationId = builder.mNotificationId;
        this.mNuwaJsonContent = builder.mNuwaJsonContent;
        this.mDeepLink = builder.mDeepLink;
        this.mPriority = builder.mPriority;
        this.mType = builder.mType;
        this.mCreatedTime = builder.mCreatedTime;
        this.mUpdatedTime = builder.mUpdatedTime;
        this.mExpiredTime = builder.mExpiredTime;
        this.mReservedInt0 = builder.mReservedInt0;
        this.mReservedInt1 = builder.mReservedInt1;
        this.mReservedInt2 = builder.mReservedInt2;
        this.mReservedInt3 = builder.mReservedInt3;
        this.mReservedInt4 = builder.mReservedInt4;
        this.mReservedText0 = builder.mReservedText0;
        this.mReservedText1 = builder.mReservedText1;
        this.mReservedText2 = builder.mReservedText2;
        this.mReservedText3 = builder.mReservedText3;
        this.mReservedText4 = builder.mReservedText4;
        this.mReservedText5 = builder.mReservedText5;
        this.mReservedText6 = builder.mReservedText6;
        this.mReservedText7 = builder.mReservedText7;
        this.mReservedText8 = builder.mReservedText8;
        this.mReservedText9 = builder.mReservedText9;
        this.mReservedText10 = builder.mReservedText10;
        this.mReservedText11 = builder.mReservedText11;
        this.mReservedText12 = builder.mReservedText12;
        this.mReservedText13 = builder.mReservedText13;
        this.mReservedText14 = builder.mReservedText14;
        this.mReservedText15 = builder.mReservedText15;
        this.mReservedText16 = builder.mReservedText16;
        this.mReservedText17 = builder.mReservedText17;
        this.mReservedText18 = builder.mReservedText18;
        this.mReservedText19 = builder.mReservedText19;
        this.mBlobData = builder.mBlobData;
    }

    /**
     * Mutable counterpart of the entity, used for inserts, updates and exact-match queries.
     * Numeric fields start at -1 and type and priority at 0, so a builder from staticNewBuilder
     * differs from one from newBuilder until its setters are called.
     */
    public static final class Builder extends TableEntity.Builder<Builder, NotificationTableEntity> {
        private String mProducerPkgName;
        private String mModulePath;
        private String mNotificationId;
        private String mNuwaJsonContent;
        private String mDeepLink;
        /**
         * Unlike the other fields, mType is public, so it can be set directly as well as through
         * setType.
         */
        public  int mType = 0;
        private int mPriority = 0;
        private long mCreatedTime = -1L;
        private long mUpdatedTime = -1L;
        private long mExpiredTime = -1L;
        private long mReservedInt0 = -1L;
        private long mReservedInt1 = -1L;
        /**
         * Starts at -1, so a fresh builder is never in the "no encryption" state; only
         * setReservedInt2(2) or copying an entity whose flag is 2 puts it there.
         */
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
        private String mReservedText10;
        private String mReservedText11;
        private String mReservedText12;
        private String mReservedText13;
        private String mReservedText14;
        private String mReservedText15;
        private String mReservedText16;
        private String mReservedText17;
        private String mReservedText18;
        private String mReservedText19;
        private byte[] mBlobData;

        /**
         * Same decision as the entity's isEncryptNeeded, but it reads the builder's own flag. A
         * value changed with setReservedInt2 takes effect immediately, before build is called.
         */
        @Override
        public boolean isEncryptNeeded(String columnName) {
            if (TextUtils.isEmpty(columnName)) {
                return false;
            }
            // Checked after the empty-name test, so an empty column name is false whatever the
            // flag is.
            if (mReservedInt2 == 2) { // 标记不需要加解密
                return false;
            }
            return NotificationTable.ENCRYPT_COLUMNS.contains(columnName);
        }

        /**
         * Appends the superclass conditions first, then one condition per column of this table.
         * Each call passes the field's initial value as its last argument (null for strings, 0 for
         * type, -1 for longs). Setting a field to that same value therefore looks exactly like
         * never setting it to these calls.
         */
        @Override
        public void buildExactlyWhere(@NonNull Context context, @NonNull StringBuilder whereStringBuilder) {
            super.buildExactlyWhere(context, whereStringBuilder);
            // String conditions receive the Context, as string writes and reads do.
            appendWhereString(context, whereStringBuilder, "producer_pkg_name", mProducerPkgName, null);
            appendWhereString(context, whereStringBuilder, "module_path", mModulePath, null);
            appendWhereString(context, whereStringBuilder, "notification_id", mNotificationId, null);
            appendWhereString(context, whereStringBuilder, "nuwa_json_content", mNuwaJsonContent, null);
            appendWhereString(context, whereStringBuilder, "deep_link", mDeepLink, null);
            // Type uses 0 as its initial value, matching the field's declaration, not -1 like the
            // long columns.
            appendWhereInt(whereStringBuilder, "type", mType, 0);
            appendWhereLong(whereStringBuilder, "created_time", mCreatedTime, -1);
            appendWhereLong(whereStringBuilder, "updated_time", mUpdatedTime, -1);
            appendWhereLong(whereStringBuilder, "expired_time", mExpiredTime, -1);
            appendWhereLong(whereStringBuilder, "reserved_int0", mReservedInt0, -1);
            appendWhereLong(whereStringBuilder, "reserved_int1", mReservedInt1, -1);
            appendWhereLong(whereStringBuilder, "reserved_int2", mReservedInt2, -1);
            appendWhereLong(whereStringBuilder, "reserved_int3", mReservedInt3, -1);
            appendWhereLong(whereStringBuilder, "reserved_int4", mReservedInt4, -1);
            appendWhereString(context, whereStringBuilder, "reserved_txt0", mReservedText0, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt1", mReservedText1, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt2", mReservedText2, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt3", mReservedText3, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt4", mReservedText4, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt5", mReservedText5, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt6", mReservedText6, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt7", mReservedText7, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt8", mReservedText8, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt9", mReservedText9, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt10", mReservedText10, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt11", mReservedText11, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt12", mReservedText12, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt13", mReservedText13, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt14", mReservedText14, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt15", mReservedText15, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt16", mReservedText16, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt17", mReservedText17, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt18", mReservedText18, null);
            appendWhereString(context, whereStringBuilder, "reserved_txt19", mReservedText19, null);
        }

        /**
         * Starts from the superclass's ContentValues and adds this table's columns on top, so base
         * columns are filled in before the table-specific ones.
         */
        @Override
        public ContentValues buildContentValues(@NonNull Context context) {
            ContentValues builder = super.buildContentValues(context);
            putString(context, builder, "producer_pkg_name", mProducerPkgName, null);
            putString(context, builder, "module_path", mModulePath, null);
            putString(context, builder, "notification_id", mNotificationId, null);
            putString(context, builder, "nuwa_json_content", mNuwaJsonContent, null);
            putString(context, builder, "deep_link", mDeepLink, null);
            // Priority is passed -1 as its last argument, while the builder field starts at 0. An
            // unchanged priority is therefore passed as 0 and not as that -1.
            putInt(builder, "priority", mPriority, -1);
            // Type passes 0 as its last argument, the same as the field's initial value.
            putInt(builder, "type", mType, 0);
            putLong(builder, "created_time", mCreatedTime, -1);
            putLong(builder, "updated_time", mUpdatedTime, -1);
            putLong(builder, "expired_time", mExpiredTime, -1);
            putLong(builder, "reserved_int0", mReservedInt0, -1);
            putLong(builder, "reserved_int1", mReservedInt1, -1);
            putLong(builder, "reserved_int2", mReservedInt2, -1);
            putLong(builder, "reserved_int3", mReservedInt3, -1);
            putLong(builder, "reserved_int4", mReservedInt4, -1);
            putString(context, builder, "reserved_txt0", mReservedText0, null);
            putString(context, builder, "reserved_txt1", mReservedText1, null);
            putString(context, builder, "reserved_txt2", mReservedText2, null);
            putString(context, builder, "reserved_txt3", mReservedText3, null);
            putString(context, builder, "reserved_txt4", mReservedText4, null);
            putString(context, builder, "reserved_txt5", mReservedText5, null);
            putString(context, builder, "reserved_txt6", mReservedText6, null);
            putString(context, builder, "reserved_txt7", mReservedText7, null);
            putString(context, builder, "reserved_txt8", mReservedText8, null);
            putString(context, builder, "reserved_txt9", mReservedText9, null);
            putString(context, builder, "reserved_txt10", mReservedText10, null);
            putString(context, builder, "reserved_txt11", mReservedText11, null);
            putString(context, builder, "reserved_txt12", mReservedText12, null);
            putString(context, builder, "reserved_txt13", mReservedText13, null);
            putString(context, builder, "reserved_txt14", mReservedText14, null);
            putString(context, builder, "reserved_txt15", mReservedText15, null);
            putString(context, builder, "reserved_txt16", mReservedText16, null);
            putString(context, builder, "reserved_txt17", mReservedText17, null);
            putString(context, builder, "reserved_txt18", mReservedText18, null);
            putString(context, builder, "reserved_txt19", mReservedText19, null);
            // The blob takes no default argument and receives the Context, like the string
            // columns.
            putBlob(context, builder, "blob_data", mBlobData);
            return builder;
        }

        @Override
        public NotificationTableEntity build() {
            return new NotificationTableEntity(this);
        }

        /**
         * The setters assign the value unchecked and return this, so calls can be chained. Passing
         * null for a string sets it back to its initial value.
         */
        public Builder setProducerPkgName(String pkgName) {
            this.mProducerPkgName = pkgName;
            return this;
        }

        public Builder setModulePath(String modulePath) {
            this.mModulePath = modulePath;
            return this;
        }

        public Builder setNotificationId(String notificationId) {
            this.mNotificationId = notificationId;
            return this;
        }

        public Builder setNuwaJsonContent(String nuwaJsonContent) {
            this.mNuwaJsonContent = nuwaJsonContent;
            return this;
        }

        public Builder setDeepLink(String deepLink) {
            this.mDeepLink = deepLink;
            return this;
        }

        /**
         * Same effect as assigning the public mType field directly.
         */
        public Builder setType(int type) {
            this.mType = type;
            return this;
        }

        /**
         * Stored as given. buildContentValues writes the value, while buildExactlyWhere adds no
         * priority condition.
         */
        public Builder setPriority(int priority) {
            this.mPriority = priority;
            return this;
        }

        public Builder setCreatedTime(long createdTime) {
            this.mCreatedTime = createdTime;
            return this;
        }

        public Builder setUpdatedTime(long updatedTime) {
            this.mUpdatedTime = updatedTime;
            return this;
        }

        public Builder setExpiredTime(long expiredTime) {
            this.mExpiredTime = expiredTime;
            return this;
        }

        public Builder setReservedInt0(long reservedInt0) {
            this.mReservedInt0 = reservedInt0;
            return this;
        }

        public Builder setReservedInt1(long reservedInt1) {
            this.mReservedInt1 = reservedInt1;
            return this;
        }

        /**
         * Passing 2 makes both this builder and the entities it builds answer false from
         * isEncryptNeeded for every column.
         */
        public Builder setReservedInt2(long reservedInt2) {
            this.mReservedInt2 = reservedInt2;
            return this;
        }

        public Builder setReservedInt3(long reservedInt3) {
            this.mReservedInt3 = reservedInt3;
            return this;
        }

        public Builder setReservedInt4(long reservedInt4) {
            this.mReservedInt4 = reservedInt4;
            return this;
        }

        public Builder setReservedText0(String reservedText0) {
            this.mReservedText0 = reservedText0;
            return this;
        }

        public Builder setReservedText1(String reservedText1) {
            this.mReservedText1 = reservedText1;
            return this;
        }

        public Builder setReservedText2(String reservedText2) {
            this.mReservedText2 = reservedText2;
            return this;
        }

        public Builder setReservedText3(String reservedText3) {
            this.mReservedText3 = reservedText3;
            return this;
        }

        public Builder setReservedText4(String reservedText4) {
            this.mReservedText4 = reservedText4;
            return this;
        }

        public Builder setReservedText5(String reservedText5) {
            this.mReservedText5 = reservedText5;
            return this;
        }

        public Builder setReservedText6(String reservedText6) {
            this.mReservedText6 = reservedText6;
            return this;
        }

        public Builder setReservedText7(String reservedText7) {
            this.mReservedText7 = reservedText7;
            return this;
        }

        public Builder setReservedText8(String reservedText8) {
            this.mReservedText8 = reservedText8;
            return this;
        }

        public Builder setReservedText9(String reservedText9) {
            this.mReservedText9 = reservedText9;
            return this;
        }

        public Builder setReservedText10(String reservedText10) {
            this.mReservedText10 = reservedText10;
            return this;
        }

        public Builder setReservedText11(String reservedText11) {
            this.mReservedText11 = reservedText11;
            return this;
        }

        public Builder setReservedText12(String reservedText12) {
            this.mReservedText12 = reservedText12;
            return this;
        }

        public Builder setReservedText13(String reservedText13) {
            this.mReservedText13 = reservedText13;
            return this;
        }

        public Builder setReservedText14(String reservedText14) {
            this.mReservedText14 = reservedText14;
            return this;
        }

        public Builder setReservedText15(String reservedText15) {
            this.mReservedText15 = reservedText15;
            return this;
        }

        public Builder setReservedText16(String reservedText16) {
            this.mReservedText16 = reservedText16;
            return this;
        }

        public Builder setReservedText17(String reservedText17) {
            this.mReservedText17 = reservedText17;
            return this;
        }

        public Builder setReservedText18(String reservedText18) {
            this.mReservedText18 = reservedText18;
            return this;
        }

        public Builder setReservedText19(String reservedText19) {
            this.mReservedText19 = reservedText19;
            return this;
        }

        /**
         * Stores the array reference as given, without copying it. Later changes to the caller's
         * array show up in buildContentValues and in entities built afterwards.
         */
        public Builder setBlob(byte[] blobData) {
            this.mBlobData = blobData;
            return this;
        }

        /**
         * Unlike the entity's toString, this prints all twenty reserved texts. The JSON content is
         * still shown only when debug logging is enabled, and the blob never is.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Builder{");
            sb.append("mPkgName='").append(mProducerPkgName).append('\'');
            sb.append(", mModulePath='").append(mModulePath).append('\'');
            sb.append(", mNotificationId='").append(mNotificationId).append('\'');
            sb.append(", mDeepLink='").append(mDeepLink).append('\'');
            sb.append(", mPriority=").append(mPriority);
            sb.append(", mType=").append(mType);
            sb.append(", mCreatedTime=").append(mCreatedTime);
            sb.append(", mUpdatedTime=").append(mUpdatedTime);
            sb.append(", mExpiredTime=").append(mExpiredTime);
            sb.append(", mReservedInt0=").append(mReservedInt0);
            sb.append(", mReservedInt1=").append(mReservedInt1);
            sb.append(", mReservedInt2=").append(mReservedInt2);
            sb.append(", mReservedInt3=").append(mReservedInt3);
            sb.append(", mReservedInt4=").append(mReservedInt4);
            sb.append(", mReservedText0='").append(mReservedText0).append('\'');
            sb.append(", mReservedText1='").append(mReservedText1).append('\'');
            sb.append(", mReservedText2='").append(mReservedText2).append('\'');
            sb.append(", mReservedText3='").append(mReservedText3).append('\'');
            sb.append(", mReservedText4='").append(mReservedText4).append('\'');
            sb.append(", mReservedText5='").append(mReservedText5).append('\'');
            sb.append(", mReservedText6='").append(mReservedText6).append('\'');
            sb.append(", mReservedText7='").append(mReservedText7).append('\'');
            sb.append(", mReservedText8='").append(mReservedText8).append('\'');
            sb.append(", mReservedText9='").append(mReservedText9).append('\'');
            sb.append(", mReservedText10='").append(mReservedText10).append('\'');
            sb.append(", mReservedText11='").append(mReservedText11).append('\'');
            sb.append(", mReservedText12='").append(mReservedText12).append('\'');
            sb.append(", mReservedText13='").append(mReservedText13).append('\'');
            sb.append(", mReservedText14='").append(mReservedText14).append('\'');
            sb.append(", mReservedText15='").append(mReservedText15).append('\'');
            sb.append(", mReservedText16='").append(mReservedText16).append('\'');
            sb.append(", mReservedText17='").append(mReservedText17).append('\'');
            sb.append(", mReservedText18='").append(mReservedText18).append('\'');
            sb.append(", mReservedText19='").append(mReservedText19).append('\'');
            sb.append(", mId=").append(mId);
            if (VipcLog.debugEnabled) {
                sb.append(", mNuwaJsonContent='").append(mNuwaJsonContent).append('\'');
            }
            sb.append('}');
            return sb.toString();
        }
    }
}
