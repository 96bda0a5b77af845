/*
 * Maps one database row to an entity and back. The Cursor constructor reads the _id column through
 * getCursorLong, and subclasses read their own columns with the other getCursor helpers;
 * getCursorString decrypts any field that isEncryptNeeded flags. The nested Builder goes the other
 * way. It turns its fields into ContentValues for writes, or into an AND-joined where clause, and
 * skips any field still equal to its invalid marker. Flagged string fields are encrypted with
 * CipherHolder on the way out. Entities compare and hash by mId alone.
 */
package com.vivo.vipc.common.database.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vipc.internal.crypt.CipherHolder;

import java.util.Objects;

/**
 * 数据库表对应的Entity类，存储从Cursor里面取得的值。提供了Builder类来简化构造，并定义了更新的触发URI
 */
public abstract class TableEntity<TB extends TableEntity.Builder> {
    /**
     * Row id read from the _id column. It is -1 when the cursor is null or closed, or when the
     * column is missing or SQL NULL.
     */
    public final long mId;

    public abstract Uri getUpdateUri();

    public abstract TB newBuilder();

    /**
     * @see #getCursorString(Context, Cursor, String)
     */
    public abstract boolean isEncryptNeeded(String fieldName);

    /**
     * Reads only _id here; the context is not used at this level.
     */
    public TableEntity(@NonNull Context context, @NonNull Cursor cursor) {
        mId = getCursorLong(cursor, "_id");
    }

    public TableEntity(Builder builder) {
        this.mId = builder.mId;
    }

    /**
     * Returns -1 instead of throwing when the cursor is null or closed, when the column is missing
     * (getColumnIndex gives -1), or when the value is SQL NULL. So -1 doubles as the no-value
     * marker, which Builder.putLong and appendWhereLong treat as unset.
     */
    public long getCursorLong(@NonNull Cursor cursor, @NonNull String fieldName) {
        long value = -1;
        if (null != cursor && !cursor.isClosed()) {
            int index = cursor.getColumnIndex(fieldName);
            if (-1 != index && !cursor.isNull(index)) {
                value = cursor.getLong(index);
            }
        }
        return value;
    }

    /**
     * Same fallback rules as getCursorLong, with -1 as the no-value result.
     */
    public int getCursorInt(@NonNull Cursor cursor, @NonNull String fieldName) {
        int value = -1;
        if (null != cursor && !cursor.isClosed()) {
            int index = cursor.getColumnIndex(fieldName);
            if (-1 != index && !cursor.isNull(index)) {
                value = cursor.getInt(index);
            }
        }
        return value;
    }

    /**
     * Returns null for a null or closed cursor, a missing column or SQL NULL. Otherwise the raw
     * text goes through CipherHolder.decrypt when isEncryptNeeded(fieldName) is true, so callers
     * get plain text for encrypted columns.
     */
    public String getCursorString(@NonNull Context context, @NonNull Cursor cursor, @NonNull String fieldName) {
        String value = null;
        if (null != cursor && !cursor.isClosed()) {
            int index = cursor.getColumnIndex(fieldName);
            if (-1 != index && !cursor.isNull(index)) {
                value = cursor.getString(index);
                if (isEncryptNeeded(fieldName)) {
                    value = CipherHolder.decrypt(context, value);
                }
            }
        }
        return value;
    }

    /**
     * Blob columns are returned as read, with no decryption even if isEncryptNeeded flags the
     * field.
     */
    public byte[] getCursorBytes(@NonNull Context context, @NonNull Cursor cursor, @NonNull String fieldName) {
        byte[] value = null;
        if (null != cursor && !cursor.isClosed()) {
            int index = cursor.getColumnIndex(fieldName);
            if (-1 != index && !cursor.isNull(index)) { // 使用blob读取
                value = cursor.getBlob(index);
            }
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Any two TableEntity instances with the same mId are equal, even across subclasses. Two
        // entities that both lack an id (-1) are also equal.
        if (this == o) return true;
        if (!(o instanceof TableEntity)) return false;

        TableEntity<?> tableEntity = (TableEntity<?>) o;
        return mId == tableEntity.mId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId);
    }

    @Override
    public String toString() {
        return "TableEntity{" +
                "mId=" + mId +
                '}';
    }

    /**
     * 抽象的构造类
     */
    public static abstract class Builder<B extends Builder, T extends TableEntity> {
        /**
         * -1 means unset, and both buildContentValues and buildExactlyWhere leave _id out while it
         * holds this value.
         */
        protected long mId = -1;

        public abstract T build();

        /**
         * An unset builder yields an empty ContentValues; overrides that call super get _id only
         * when it was set.
         */
        public ContentValues buildContentValues(@NonNull Context context) {
            ContentValues contentValues = new ContentValues();
            putLong(contentValues, "_id", mId, -1);
            return contentValues;
        }

        /**
         * 只append当前的where语句，使用了AND连接符
         * @param whereBuilder 已经有了前置的where语句
         */
        public void buildExactlyWhere(@NonNull Context context, @NonNull StringBuilder whereBuilder) {
            // With mId 5 and an empty builder this writes _id='5'. Conditions appended after it
            // are then prefixed with " AND ".
            appendWhereLong(whereBuilder, "_id", mId, -1);
        }

        /**
         * Starts from an empty StringBuilder, so the first condition gets no AND prefix. Returns
         * an empty string when every field is unset.
         */
        public final String buildExactlyWhere(@NonNull Context context) {
            StringBuilder builder = new StringBuilder();
            buildExactlyWhere(context, builder);
            return builder.toString();
        }

        /**
         * Unchecked cast back to the subclass type B so setter calls can be chained.
         */
        public B setId(long id) {
            this.mId = id;
            return (B) this;
        }

        public abstract boolean isEncryptNeeded(String fieldName);

        /**
         * Writes the value only when it differs from invalidValue, which is how an unset field is
         * kept out of the ContentValues.
         */
        public final void putInt(ContentValues contentValues, @NonNull String key, int value, int invalidValue) {
            if (value != invalidValue) {
                contentValues.put(key, value);
            }
        }

        public final void putLong(ContentValues contentValues, @NonNull String key, long value, long invalidValue) {
            if (value != invalidValue) {
                contentValues.put(key, value);
            }
        }

        /**
         * TextUtils.equals treats two nulls as equal, so a null invalidValue skips a null value.
         * Flagged keys are encrypted before being stored, which pairs with the decryption in
         * getCursorString.
         */
        public final void putString(@NonNull Context context, ContentValues contentValues, @NonNull String key, String value, String invalidValue) {
            if (!TextUtils.equals(value, invalidValue)) {
                if (isEncryptNeeded(key)) {
                    value = CipherHolder.encrypt(context, value);
                }
                contentValues.put(key, value);
            }
        }

        /**
         * Only a null array is skipped; blobs are never encrypted.
         */
        public final void putBlob(@NonNull Context context, ContentValues contentValues, @NonNull String key, byte[] value) {
            if (null != value) {
                contentValues.put(key, value);
            }
        }

        /**
         * The number is written inside quotes. For key age and value 3 after an existing
         * condition, this appends AND age='3'.
         */
        public final void appendWhereInt(@NonNull StringBuilder whereBuilder, @NonNull String key, int value, int invalidValue) {
            if (value != invalidValue) {
                whereBuilder.append(whereBuilder.length() > 0 ? " AND " + key : key).append("='").append(value).append("'");
            }
        }

        public final void appendWhereLong(@NonNull StringBuilder whereBuilder, @NonNull String key, long value, long invalidValue) {
            if (value != invalidValue) {
                whereBuilder.append(whereBuilder.length() > 0 ? " AND " + key : key).append("='").append(value).append("'");
            }
        }

        /**
         * The value is encrypted first so it compares against the stored ciphertext, then single
         * quotes are doubled: O'Neil becomes name='O''Neil'. A null value that differs from
         * invalidValue is written as the text null inside the quotes.
         */
        public final void appendWhereString(@NonNull Context context, @NonNull StringBuilder whereBuilder, @NonNull String key, String value, String invalidValue) {
            if (!TextUtils.equals(value, invalidValue)) {
                if (isEncryptNeeded(key)) {
                    value = CipherHolder.encrypt(context, value);
                }
                // 转义单引号，避免拼接进where语句时被注入
                String escapedValue = value == null ? null : value.replace("'", "''");
                whereBuilder.append(whereBuilder.length() > 0 ? " AND " + key : key).append("='").append(escapedValue).append("'");
            }
        }

        @Override
        public String toString() {
            return "Builder{" +
                    "mId=" + mId +
                    '}';
        }
    }
}
