/*
 * Collects field values for a notification table entity and builds a where clause from them. On
 * top of the exact-match clause from the inherited delegate, it adds prefix matching on
 * module_path and inclusive range conditions on created, updated and expired times. Each setter
 * returns this so calls chain: entity setters write into mBuilder, created by the constructor,
 * while range bounds, the fuzzy flag and the persist flag live in this class's own fields.
 * buildExactlyWhere starts from the base clause and appends each active condition with AND.
 * endBuildExactlyWhere clears from mBuilder the single values that a fuzzy path or time range
 * replaces, then hands back to the base class.
 */
package com.vivo.vipc.common.database.action.untils;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vipc.common.database.action.base.DatabaseAction;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;

/**
 * DA is the action type that endBuildExactlyWhere returns, so a chain of setters can end on a
 * database action rather than on this delegate.
 */
public class NotificationEntityBuilderDelegate<DA extends DatabaseAction>
        extends DatabaseAction.EntityBuilderDelegate<DA, NotificationTableEntity.Builder> {
    /**
     * Second copy of the path given to setModulePath, kept apart because endBuildExactlyWhere may
     * null the builder's copy; only the LIKE clause and toString read it.
     */
    private String mModulePath = null;
    // 当开启为true时，将会使用modulePath筛选
    private boolean mIsModulePathFuzzyMode;
    /**
     * -1 marks each bound below as unset: every range helper skips a -1 bound, and
     * endBuildExactlyWhere tests against -1, so -1 itself can never serve as a real limit.
     */
    private long mMinCreatedTime = -1L;
    private long mMaxCreatedTime = -1L;
    private long mMinUpdatedTime = -1L;
    private long mMaxUpdatedTime = -1L;
    private long mMinExpiredTime = -1L;
    private long mMaxExpiredTime = -1L;
    /**
     * When true, rows whose expired_time is -2 pass the expired-time range; when false they are
     * excluded from it. It changes nothing unless at least one expired-time bound is set.
     */
    private boolean mIncludePersistNotification = false;

    /**********************************************
     * public method
     **********************************************/
    public NotificationEntityBuilderDelegate(DA databaseAction) {
        super(databaseAction);
        // Every entity setter below writes into this builder, so it must exist before any chained
        // call.
        mBuilder = NotificationTableEntity.staticNewBuilder();
    }

    /**********************************************
     * override method
     **********************************************/

    @Override
    public void recycle() {
        // Defers wholly to the base class; the range, fuzzy and persist fields declared in this
        // class are not reset here.
        super.recycle();
    }

    /**
     * Entity setters like this one only forward to mBuilder; what they contribute to the where
     * clause is decided by the base class's buildExactlyWhere.
     */
    public NotificationEntityBuilderDelegate<DA> setBlobData(byte[] blob){
        mBuilder.setBlob(blob);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setCreatedTime(long createdTime) {
        mBuilder.setCreatedTime(createdTime);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setDeepLink(String deepLink) {
        mBuilder.setDeepLink(deepLink);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setExpiredTime(long expiredTime) {
        mBuilder.setExpiredTime(expiredTime);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setId(long id) {
        mBuilder.setId(id);
        return this;
    }

    /**
     * Only read by buildExactlyWhere, where it picks which pair of expired-time helpers runs.
     */
    public NotificationEntityBuilderDelegate<DA> setIncludePersistNotification(boolean includePersistNotification) {
        mIncludePersistNotification = includePersistNotification;
        return this;
    }

    /**
     * Only acts in buildExactlyWhere and endBuildExactlyWhere, and needs a non-empty path from
     * setModulePath, or no LIKE clause is added.
     */
    public NotificationEntityBuilderDelegate<DA> setIsModulePathFuzzyMode(boolean isModulePathFuzzyMode) {
        mIsModulePathFuzzyMode = isModulePathFuzzyMode;
        return this;
    }

    /**
     * Range setters only store the bound here; the exact time in mBuilder stays until
     * endBuildExactlyWhere resets it to -1 because a bound is set.
     */
    public NotificationEntityBuilderDelegate<DA> setMaxCreatedTime(long maxCreatedTime) {
        mMaxCreatedTime = maxCreatedTime;
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setMaxExpiredTime(long maxExpiredTime) {
        mMaxExpiredTime = maxExpiredTime;
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setMaxUpdatedTime(long maxUpdatedTime) {
        mMaxUpdatedTime = maxUpdatedTime;
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setMinCreatedTime(long minCreatedTime) {
        mMinCreatedTime = minCreatedTime;
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setMinExpiredTime(long minExpiredTime) {
        mMinExpiredTime = minExpiredTime;
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setMinUpdatedTime(long minUpdatedTime) {
        mMinUpdatedTime = minUpdatedTime;
        return this;
    }

    /**
     * Writes the path both to the builder and to mModulePath, so the value survives for the LIKE
     * clause after endBuildExactlyWhere nulls the builder's copy in fuzzy mode.
     */
    public NotificationEntityBuilderDelegate<DA> setModulePath(String modulePath) {
        mBuilder.setModulePath(modulePath);
        mModulePath = modulePath;
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setNotificationId(String notificationId){
        mBuilder.setNotificationId(notificationId);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setNuwaJsonContent(String nuwaJsonContent){
        mBuilder.setNuwaJsonContent(nuwaJsonContent);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setPriority(int priority) {
        mBuilder.setPriority(priority);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setProducerPkgName(String producerPkgName) {
        mBuilder.setProducerPkgName(producerPkgName);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedInt0(long reservedInt0) {
        mBuilder.setReservedInt0(reservedInt0);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedInt1(long reservedInt1) {
        mBuilder.setReservedInt1(reservedInt1);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedInt2(long reservedInt2) {
        mBuilder.setReservedInt2(reservedInt2);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedInt3(long reservedInt3) {
        // From reservedInt3 and reservedText3 onward, setters first call the inherited
        // checkInternalModifying; reservedInt0 to 2 and reservedText0 to 2 skip it, so moving a
        // setter between these groups changes its guard.
        checkInternalModifying();
        mBuilder.setReservedInt3(reservedInt3);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedInt4(long reservedInt4) {
        checkInternalModifying();
        mBuilder.setReservedInt4(reservedInt4);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText0(String reservedText0) {
        mBuilder.setReservedText0(reservedText0);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText1(String reservedText1) {
        mBuilder.setReservedText1(reservedText1);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText2(String reservedText2) {
        mBuilder.setReservedText2(reservedText2);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText3(String reservedText3) {
        checkInternalModifying();
        mBuilder.setReservedText3(reservedText3);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText4(String reservedText4) {
        checkInternalModifying();
        mBuilder.setReservedText4(reservedText4);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText5(String reservedText5) {
        checkInternalModifying();
        mBuilder.setReservedText5(reservedText5);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText6(String reservedText6) {
        checkInternalModifying();
        mBuilder.setReservedText6(reservedText6);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText7(String reservedText7) {
        checkInternalModifying();
        mBuilder.setReservedText7(reservedText7);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText8(String reservedText8) {
        checkInternalModifying();
        mBuilder.setReservedText8(reservedText8);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText9(String reservedText9) {
        checkInternalModifying();
        mBuilder.setReservedText9(reservedText9);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText10(String reservedText10) {
        checkInternalModifying();
        mBuilder.setReservedText10(reservedText10);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText11(String reservedText11) {
        checkInternalModifying();
        mBuilder.setReservedText11(reservedText11);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText12(String reservedText12) {
        checkInternalModifying();
        mBuilder.setReservedText12(reservedText12);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText13(String reservedText13) {
        checkInternalModifying();
        mBuilder.setReservedText13(reservedText13);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText14(String reservedText14) {
        checkInternalModifying();
        mBuilder.setReservedText14(reservedText14);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText15(String reservedText15) {
        checkInternalModifying();
        mBuilder.setReservedText15(reservedText15);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText16(String reservedText16) {
        checkInternalModifying();
        mBuilder.setReservedText16(reservedText16);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText17(String reservedText17) {
        checkInternalModifying();
        mBuilder.setReservedText17(reservedText17);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText18(String reservedText18) {
        checkInternalModifying();
        mBuilder.setReservedText18(reservedText18);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setReservedText19(String reservedText19) {
        checkInternalModifying();
        mBuilder.setReservedText19(reservedText19);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setType(int type) {
        mBuilder.setType(type);
        return this;
    }

    public NotificationEntityBuilderDelegate<DA> setUpdatedTime(long updatedTime) {
        mBuilder.setUpdatedTime(updatedTime);
        return this;
    }

    @Override
    public String buildExactlyWhere() {
        // The base clause comes first, so its exact-field conditions lead and every condition
        // added here is joined after them with AND.
        StringBuilder stringBuilder = new StringBuilder(super.buildExactlyWhere());
        // 构建modulePath模糊匹配条件
        if (mIsModulePathFuzzyMode) {
            // Prefix match: a path of a/b matches every module_path that starts with a/b; nothing
            // is added when mModulePath is null or empty.
            appendTextLike(stringBuilder, "module_path", mModulePath);
        }
        // Both bounds are inclusive despite the helper names: min 100 and max 200 on an empty base
        // give created_time>='100' AND created_time<='200'.
        appendLongLargerThan(stringBuilder, "created_time", mMinCreatedTime);
        appendLongLessThan(stringBuilder, "created_time", mMaxCreatedTime);
        appendLongLargerThan(stringBuilder, "updated_time", mMinUpdatedTime);
        appendLongLessThan(stringBuilder, "updated_time", mMaxUpdatedTime);
        // 永久数据
        boolean includePersistNotification =
                mIncludePersistNotification;
        long minExpiredTime = mMinExpiredTime;
        // With min 50, max 200 and the flag set this appends (expired_time>='50' OR
        // expired_time='-2') AND (expired_time<='200' OR expired_time='-2'), so -2 rows pass both
        // bounds; with the flag clear each bound instead adds AND expired_time<>'-2'. If both
        // bounds are -1, nothing is appended and -2 rows are neither added nor removed.
        if (includePersistNotification) {
            appendLongLargerThanOrEquals(stringBuilder, "expired_time",
                    minExpiredTime,
                    -2L);
            appendLongLessThanOrEquals(stringBuilder, "expired_time",
                    mMaxExpiredTime,
                    -2L);
        } else {
            appendLongLargerThanAndUnEquals(stringBuilder, "expired_time",
                    minExpiredTime,
                    -2L);
            appendLongLessThanAndUnEquals(stringBuilder, "expired_time",
                    mMaxExpiredTime,
                    -2L);
        }
        return stringBuilder.toString();
    }

    @Override
    public DA endBuildExactlyWhere() {
        // In fuzzy mode the builder's exact path is dropped, leaving the path only in mModulePath
        // for the LIKE clause.
        if (mIsModulePathFuzzyMode) {
            mBuilder.setModulePath(null);
        }
        // 当createdTime为范围时，将会使用created_time筛选
        if (mMinCreatedTime != -1 || mMaxCreatedTime != -1) {
            // -1L is the same unset marker the range fields use; the exact created time is cleared
            // as soon as either bound is set.
            mBuilder.setCreatedTime(-1L);
        }
        // 当updatedTime为范围时，将会使用updated_time筛选
        if (mMinUpdatedTime != -1 || mMaxUpdatedTime != -1) {
            mBuilder.setUpdatedTime(-1L);
        }
        // 当expiredTime为范围时，将会使用expired_time筛选
        if (mMinExpiredTime != -1 || mMaxExpiredTime != -1) {
            mBuilder.setExpiredTime(-1L);
        }
        // The base class runs last, after the builder has been adjusted, and supplies the returned
        // action.
        return super.endBuildExactlyWhere();
    }

    @Override
    public String toString() {
        return "NotificationEntityBuilderDelegate{" +
                "mModulePath='" + mModulePath + '\'' +
                ", mMinCreatedTime=" + mMinCreatedTime +
                ", mMaxCreatedTime=" + mMaxCreatedTime +
                ", mMinUpdatedTime=" + mMinUpdatedTime +
                ", mMaxUpdatedTime=" + mMaxUpdatedTime +
                ", mMinExpiredTime=" + mMinExpiredTime +
                ", mMaxExpiredTime=" + mMaxExpiredTime +
                ", mIncludePersistNotification=" + mIncludePersistNotification +
                ", mBuilder=" + mBuilder +
                '}';
    }

    /**
     * Appends columnName>='value', inclusive and written as a quoted literal, prefixed with AND
     * when the builder already holds a condition; a -1 value adds nothing.
     */
    private void appendLongLargerThan(StringBuilder stringBuilder, String columnName, long compareValue) {
        if (compareValue != -1L) {
            stringBuilder.append(stringBuilder.length() > 0
                    ? new StringBuilder().append(" AND ").append(columnName).append(">='").append(compareValue).append("'").toString()
                    : new StringBuilder().append(columnName).append(">='").append(compareValue).append("'").toString());
        }
    }

    /**
     * Appends (column>='value' AND column<>'excluded'), so rows equal to the excluded value fail
     * even when they meet the bound; skipped when value is -1.
     */
    private void appendLongLargerThanAndUnEquals(@NonNull StringBuilder stringBuilder, @NonNull String columnName,
                                                        long compareValue, long unEqualsValue) {
        if (compareValue != -1L) {
            stringBuilder.append(stringBuilder.length() > 0
                    ? new StringBuilder().append(" AND ").append("(")
                    .append(columnName).append(">='").append(compareValue).append("' ")
                    .append("AND ").append(columnName).append("<>'").append(unEqualsValue).append("'")
                    .append(")")
                    .toString()
                    : new StringBuilder().append("(")
                    .append(columnName).append(">='").append(compareValue).append("' ")
                    .append("AND ").append(columnName).append("<>'").append(unEqualsValue).append("'")
                    .append(")")
                    .toString());
        }
    }

    /**
     * Appends (column>='value' OR column='extra'), letting rows equal to the extra value pass
     * whatever the bound; skipped when value is -1.
     */
    private void appendLongLargerThanOrEquals(@NonNull StringBuilder stringBuilder, @NonNull String columnName,
                                                     long compareValue, long equalsValue) {
        if (compareValue != -1L) {
            stringBuilder.append(stringBuilder.length() > 0
                    ? new StringBuilder().append(" AND ").append("(")
                    .append(columnName).append(">='").append(compareValue).append("' ")
                    .append("OR ").append(columnName).append("='").append(equalsValue).append("'")
                    .append(")")
                    .toString()
                    : new StringBuilder().append("(")
                    .append(columnName).append(">='").append(compareValue).append("' ")
                    .append("OR ").append(columnName).append("='").append(equalsValue).append("'")
                    .append(")")
                    .toString());
        }
    }

    /**
     * Upper-bound twin of appendLongLargerThan: column<='value', inclusive, AND-joined after
     * existing text, skipped for -1.
     */
    private void appendLongLessThan(StringBuilder stringBuilder, String columnName, long compareValue) {
        if (compareValue != -1L) {
            stringBuilder.append(stringBuilder.length() > 0
                    ? new StringBuilder().append(" AND ").append(columnName).append("<='").append(compareValue).append("'").toString()
                    : new StringBuilder().append(columnName).append("<='").append(compareValue).append("'").toString());
        }
    }

    /**
     * Upper-bound twin of appendLongLargerThanAndUnEquals: (column<='value' AND
     * column<>'excluded'), skipped for -1.
     */
    private void appendLongLessThanAndUnEquals(@NonNull StringBuilder stringBuilder, @NonNull String columnName,
                                                      long compareValue, long unEqualsValue) {
        if (compareValue != -1L) {
            stringBuilder.append(stringBuilder.length() > 0
                    ? new StringBuilder().append(" AND ").append("(")
                    .append(columnName).append("<='").append(compareValue).append("' ")
                    .append("AND ").append(columnName).append("<>'").append(unEqualsValue).append("'")
                    .append(")")
                    .toString()
                    : new StringBuilder().append("(")
                    .append(columnName).append("<='").append(compareValue).append("' ")
                    .append("AND ").append(columnName).append("<>'").append(unEqualsValue).append("'")
                    .append(")")
                    .toString());
        }
    }

    /**
     * Upper-bound twin of appendLongLargerThanOrEquals: (column<='value' OR column='extra'),
     * skipped for -1.
     */
    private void appendLongLessThanOrEquals(@NonNull StringBuilder stringBuilder, @NonNull String columnName,
                                                   long compareValue, long equalsValue) {
        if (compareValue != -1L) {
            stringBuilder.append(stringBuilder.length() > 0
                    ? new StringBuilder().append(" AND ").append("(")
                    .append(columnName).append("<='").append(compareValue).append("' ")
                    .append("OR ").append(columnName).append("='").append(equalsValue).append("'")
                    .append(")")
                    .toString()
                    : new StringBuilder().append("(")
                    .append(columnName).append("<='").append(compareValue).append("' ")
                    .append("OR ").append(columnName).append("='").append(equalsValue).append("'")
                    .append(")")
                    .toString());
        }
    }

    /**
     * Adds a prefix LIKE: data plus a trailing % goes through DatabaseUtils.sqlEscapeString, which
     * wraps it in single quotes and doubles any quote inside; for ab it yields module_path LIKE
     * 'ab%'. Null or empty data adds nothing.
     */
    private void appendTextLike(@NonNull StringBuilder stringBuilder, @NonNull String columnName, String data) {
        if (!(TextUtils.isEmpty(data))) {
            stringBuilder.append(stringBuilder.length() > 0
                    ? new StringBuilder().append("AND ").append(columnName).append(" LIKE ").append(DatabaseUtils.sqlEscapeString(data + "%")).toString()
                    : new StringBuilder().append(columnName).append(" LIKE ").append(DatabaseUtils.sqlEscapeString(data + "%")).toString());
        }
    }

    /**
     * Appends column='escaped value', joined with AND after an existing condition; null or empty
     * data is skipped entirely.
     */
    public final void appendWhereString(@NonNull StringBuilder stringBuilder, @NonNull String columnName, String data) {
        if (!(TextUtils.isEmpty(data))) {
            stringBuilder.append(stringBuilder.length() > 0 ? " AND " + columnName : columnName).append("=").append(DatabaseUtils.sqlEscapeString(data));
        }
    }
}
