/*
 * Describes one module's restore settings and converts them to and from a flat JSON object. It
 * mirrors the backup config but adds a restore timeout and has no package name or biz tag. Fields
 * are filled through public setters, the nested Builder or toData, and toJsonObj writes them back
 * under the same keys. There is no validity check in this class, and the module id setter is
 * public here.
 */
package com.evmerel.cloud.backupsdk.commondatabean.config;

import android.text.TextUtils;

import com.evmerel.cloud.backupsdk.interfaces.IJson;
import com.evmerel.cloud.backupsdk.utils.JsonParserUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubModuleRestoreConfig implements IJson<SubModuleRestoreConfig> {
    // 必须配置，子模块定义，子模块定义详见模块id定义
    private int mModuleId;

    // 子模块名称
    private String mModuleName;

    // 子模块描述
    private String mModuleDes;

    // 设置是否支持恢复
    private int mSupportCode;

    // 执行恢复的对应模块最小版本号，>=此值
    private int mMinWholeVersion;

    // 恢复超时时间
    private long mRestoreTimeout;

    //申请的拒绝权限，如存储、通讯录等，传入对应的权限常量
    private String[] mDeniedPermissions;

    /**
     * Each key equals its field's name; the shared keys are spelled as in SubModuleBackupConfig,
     * while the timeout key is specific to restore.
     */
    private static final String MODULE_ID = "mModuleId";
    private static final String MODULE_NAME = "mModuleName";
    private static final String MODULE_DES = "mModuleDes";
    private static final String SUPPORT_CODE = "mSupportCode";
    private static final String MIN_WHOLE_VERSION = "mMinWholeVersion";
    private static final String RESTORE_TIMEOUT = "mRestoreTimeout";
    private static final String DENIED_PERMISSIONS = "mDeniedPermissions";

    /**
     * Returns the stored array itself, not a copy, so changes to its elements reach this config.
     */
    public String[] getDeniedPermissions() {
        return mDeniedPermissions;
    }

    public int getMinWholeVersion() {
        return mMinWholeVersion;
    }

    public String getModuleDes() {
        return mModuleDes;
    }

    public int getModuleId() {
        return mModuleId;
    }

    public String getModuleName() {
        return mModuleName;
    }

    public long getRestoreTimeout() {
        return mRestoreTimeout;
    }

    public int getSupportCode() {
        return mSupportCode;
    }

    public void setDeniedPermissions(String[] mDeniedPermissions) {
        this.mDeniedPermissions = mDeniedPermissions;
    }

    public void setMinWholeVersion(int mMinWholeVersion) {
        this.mMinWholeVersion = mMinWholeVersion;
    }

    public void setModuleDes(String mModuleDes) {
        this.mModuleDes = mModuleDes;
    }

    public void setModuleId(int mModuleId) {
        this.mModuleId = mModuleId;
    }

    public void setModuleName(String mModuleName) {
        this.mModuleName = mModuleName;
    }

    public void setRestoreTimeout(long mRestoreTimeout) {
        this.mRestoreTimeout = mRestoreTimeout;
    }

    public void setSupportCode(int mSupportCode) {
        this.mSupportCode = mSupportCode;
    }

    public static class Builder {
        /**
         * One instance is created per Builder and build returns it every time, so edits made after
         * build still affect the returned config.
         */
        private final SubModuleRestoreConfig mSubModuleRestoreConfig = new SubModuleRestoreConfig();

        public SubModuleRestoreConfig build() {
            return mSubModuleRestoreConfig;
        }

        public Builder setDeniedPermissions(String[] deniedPermissions) {
            mSubModuleRestoreConfig.setDeniedPermissions(deniedPermissions);
            return this;
        }

        public Builder setMinWholeVersion(int minWholeVersion) {
            mSubModuleRestoreConfig.setMinWholeVersion(minWholeVersion);
            return this;
        }

        public Builder setModuleDes(String moduleDes) {
            mSubModuleRestoreConfig.setModuleDes(moduleDes);
            return this;
        }

        public Builder setModuleId(int moduleId) {
            mSubModuleRestoreConfig.setModuleId(moduleId);
            return this;
        }

        public Builder setModuleName(String moduleName) {
            mSubModuleRestoreConfig.setModuleName(moduleName);
            return this;
        }

        public Builder setRestoreTimeout(long restoreTimeout) {
            mSubModuleRestoreConfig.setRestoreTimeout(restoreTimeout);
            return this;
        }

        public Builder setSupportCode(int supportCode) {
            mSubModuleRestoreConfig.setSupportCode(supportCode);
            return this;
        }
    }

    @Override
    public JSONObject toJsonObj() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(MODULE_ID, mModuleId);
        // org.json removes a key when given a null value, so null name or description fields are
        // left out of the output.
        jsonObject.put(MODULE_NAME, mModuleName);
        jsonObject.put(MODULE_DES, mModuleDes);
        jsonObject.put(SUPPORT_CODE, mSupportCode);
        jsonObject.put(MIN_WHOLE_VERSION, mMinWholeVersion);
        jsonObject.put(RESTORE_TIMEOUT, mRestoreTimeout);
        // Permissions are written only when the array is non-empty, and null or empty entries are
        // filtered out. Example: {"a", "", null} is written as ["a"].
        if (mDeniedPermissions != null && mDeniedPermissions.length > 0) {
            JSONArray deniedPermissionsJsonArray = new JSONArray();
            for (String s : mDeniedPermissions) {
                if (!TextUtils.isEmpty(s)) {
                    deniedPermissionsJsonArray.put(s);
                }
            }
            jsonObject.put(DENIED_PERMISSIONS, deniedPermissionsJsonArray);
        }
        return jsonObject;
    }

    @Override
    public SubModuleRestoreConfig toData(JSONObject jsonObject) throws JSONException {
        // A null object changes nothing and returns this unchanged instance.
        if (jsonObject == null) {
            return this;
        }
        // Absent numeric keys default to 0 for the id, support code, version and timeout.
        mModuleId = JsonParserUtil.getInt(MODULE_ID, jsonObject, 0);
        mModuleName = JsonParserUtil.getString(MODULE_NAME, jsonObject);
        mModuleDes = JsonParserUtil.getString(MODULE_DES, jsonObject);
        mSupportCode = JsonParserUtil.getInt(SUPPORT_CODE, jsonObject, 0);
        mMinWholeVersion = JsonParserUtil.getInt(MIN_WHOLE_VERSION, jsonObject, 0);
        mRestoreTimeout = JsonParserUtil.getLong(RESTORE_TIMEOUT, jsonObject, 0L);
        JSONArray deniedPermissionsJsonArray = JsonParserUtil.getJSONArray(DENIED_PERMISSIONS, jsonObject);
        final int count = deniedPermissionsJsonArray == null ? 0 : deniedPermissionsJsonArray.length();
        // A missing or empty array keeps whatever permissions were already set instead of clearing
        // them.
        if (count > 0) {
            mDeniedPermissions = new String[count];
            for (int i = 0; i < count; i++) {
                // Entries are copied as read, without the blank filtering that toJsonObj applies,
                // so the array length equals the JSON array length.
                mDeniedPermissions[i] = deniedPermissionsJsonArray.getString(i);
            }
        }
        return this;
    }
}
