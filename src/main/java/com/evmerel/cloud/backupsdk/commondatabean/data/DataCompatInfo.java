package com.evmerel.cloud.backupsdk.commondatabean.data;

import com.evmerel.cloud.backupsdk.interfaces.IJson;
import com.evmerel.cloud.backupsdk.utils.JsonParserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据兼容信息：备份数据的解析版本，以及恢复时要求的最低解析版本
 */
public class DataCompatInfo implements IJson<DataCompatInfo> {
    /**
     * Both versions stay 0 unless set through the Builder or read from JSON.
     */
    private int mResolveVersion;
    private int mMinRsvVerWhenRestore;

    private static final String RESOLVE_VERSION = "mResolveVersion";
    private static final String MIN_RSV_VER_WHEN_RESTORE = "mMinRsvVerWhenRestore";

    public int getResolveVersion() {
        return mResolveVersion;
    }

    public int getMinRsvVerWhenRestore() {
        return mMinRsvVerWhenRestore;
    }

    /**
     * The Builder fills one instance and build returns that same instance, so setters called after
     * build still change the built object.
     */
    public static class Builder {
        private final DataCompatInfo mDataCompatInfo = new DataCompatInfo();

        public DataCompatInfo build() {
            return mDataCompatInfo;
        }

        public Builder setResolveVersion(int resolveVersion) {
            mDataCompatInfo.mResolveVersion = resolveVersion;
            return this;
        }

        public Builder setMinRsvVerWhenRestore(int minRsvVerWhenRestore) {
            mDataCompatInfo.mMinRsvVerWhenRestore = minRsvVerWhenRestore;
            return this;
        }
    }

    @Override
    public JSONObject toJsonObj() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(RESOLVE_VERSION, mResolveVersion);
        jsonObject.put(MIN_RSV_VER_WHEN_RESTORE, mMinRsvVerWhenRestore);
        return jsonObject;
    }

    @Override
    public DataCompatInfo toData(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return this;
        }
        // An absent key is read with the fallback 0 passed here, the same value a never-set field
        // has.
        mResolveVersion = JsonParserUtil.getInt(RESOLVE_VERSION, jsonObject, 0);
        mMinRsvVerWhenRestore = JsonParserUtil.getInt(MIN_RSV_VER_WHEN_RESTORE, jsonObject, 0);
        return this;
    }
}
