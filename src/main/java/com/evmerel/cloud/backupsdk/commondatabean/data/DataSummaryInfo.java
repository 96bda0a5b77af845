package com.evmerel.cloud.backupsdk.commondatabean.data;

import com.evmerel.cloud.backupsdk.interfaces.IJson;
import com.evmerel.cloud.backupsdk.utils.JsonParserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块备份数据概要：模块id、条数、大小、是否有附件和兼容信息
 */
public class DataSummaryInfo implements IJson<DataSummaryInfo> {
    private int mModuleId;
    private boolean mHasAttachment;
    private long mDataCount;
    private long mDataSize;
    /**
     * Null when none was set or the JSON had no compat object.
     */
    private DataCompatInfo mDataCompatInfo;

    private static final String MODULE_ID = "mModuleId";
    private static final String HAS_ATTACHMENT = "mHasAttachment";
    private static final String DATA_COUNT = "mDataCount";
    private static final String DATA_SIZE = "mDataSize";
    private static final String DATA_COMPAT_INFO = "mDataCompatInfo";

    /**
     * A summary is usable only with a positive module id and no negative count or size.
     */
    public boolean checkValid() {
        // A count or size of 0 passes. A module id of 0 fails, and 0 is both the default and the
        // JSON fallback, so a summary without an id is never valid.
        return mModuleId > 0 && mDataCount >= 0 && mDataSize >= 0;
    }

    public int getModuleId() {
        return mModuleId;
    }

    public boolean hasAttachment() {
        return mHasAttachment;
    }

    public long getDataCount() {
        return mDataCount;
    }

    public long getDataSize() {
        return mDataSize;
    }

    public DataCompatInfo getDataCompatInfo() {
        return mDataCompatInfo;
    }

    /**
     * Like DataCompatInfo.Builder, build returns the instance the setters keep writing to.
     */
    public static class Builder {
        private final DataSummaryInfo mDataSummaryInfo = new DataSummaryInfo();

        public DataSummaryInfo build() {
            return mDataSummaryInfo;
        }

        public Builder setModuleId(int moduleId) {
            mDataSummaryInfo.mModuleId = moduleId;
            return this;
        }

        public Builder setHasAttachment(boolean hasAttachment) {
            mDataSummaryInfo.mHasAttachment = hasAttachment;
            return this;
        }

        public Builder setDataCount(long dataCount) {
            mDataSummaryInfo.mDataCount = dataCount;
            return this;
        }

        public Builder setDataSize(long dataSize) {
            mDataSummaryInfo.mDataSize = dataSize;
            return this;
        }

        public Builder setDataCompatInfo(DataCompatInfo dataCompatInfo) {
            mDataSummaryInfo.mDataCompatInfo = dataCompatInfo;
            return this;
        }
    }

    @Override
    public JSONObject toJsonObj() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(MODULE_ID, mModuleId);
        jsonObject.put(HAS_ATTACHMENT, mHasAttachment);
        jsonObject.put(DATA_COUNT, mDataCount);
        jsonObject.put(DATA_SIZE, mDataSize);
        // A null compat info is left out of the JSON, and toData maps the missing key back to
        // null.
        if (mDataCompatInfo != null) {
            jsonObject.put(DATA_COMPAT_INFO, mDataCompatInfo.toJsonObj());
        }
        return jsonObject;
    }

    @Override
    public DataSummaryInfo toData(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return this;
        }
        mModuleId = JsonParserUtil.getInt(MODULE_ID, jsonObject, 0);
        // A missing flag is read as false.
        Boolean hasAttachment = JsonParserUtil.getBoolean(HAS_ATTACHMENT, jsonObject);
        mHasAttachment = hasAttachment != null && hasAttachment;
        mDataCount = JsonParserUtil.getLong(DATA_COUNT, jsonObject, 0L);
        mDataSize = JsonParserUtil.getLong(DATA_SIZE, jsonObject, 0L);
        JSONObject compat = JsonParserUtil.getObject(DATA_COMPAT_INFO, jsonObject);
        // The nested object becomes a new DataCompatInfo. Without it the field is reset to null,
        // so no earlier value is kept.
        mDataCompatInfo = compat == null ? null : new DataCompatInfo().toData(compat);
        return this;
    }
}
