/*
 * Describes one module's backup settings and serializes them to a flat JSON object whose keys are
 * the field names. Values come in through the setters, through the nested Builder, which writes
 * into a single instance that build returns, or through toData reading an object made by
 * toJsonObj. checkValid reports whether the required fields are filled. The module id can only be
 * set through the Builder or toData, because its setter is private.
 */
package com.evmerel.cloud.backupsdk.commondatabean.config;

import android.text.TextUtils;

import com.evmerel.cloud.backupsdk.interfaces.IJson;
import com.evmerel.cloud.backupsdk.utils.JsonParserUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子功能模块备份配置
 */
public class SubModuleBackupConfig implements IJson<SubModuleBackupConfig> {
    /**
     * 必须配置，子模块定义，详见模块id定义
     */
    private int mModuleId;

    /**
     * 子模块名称
     */
    private String mModuleName;

    /**
     * 子模块描述
     */
    private String mModuleDes;

    /**
     * 设置是否支持备份
     */
    private int mSupportCode;

    /**
     * 指定模块的包名
     */
    private String mPkgName;

    //执行备份的对应模块最小版本号，>=此值
    private int mMinWholeVersion;

    //业务类型，必填
    private String mBizTag;

    //备份超时时间
    private long mBackupTimeout;

    //申请的拒绝权限，如存储、通讯录等，传入对应的权限常量
    private String[] mDeniedPermissions;

    /**
     * Each key string equals its field's name; the restore config uses the same spellings for the
     * fields the two classes share.
     */
    private static final String MODULE_ID = "mModuleId";
    private static final String MODULE_NAME = "mModuleName";
    private static final String MODULE_DES = "mModuleDes";
    private static final String SUPPORT_CODE = "mSupportCode";
    private static final String PKG_NAME = "mPkgName";
    private static final String MIN_WHOLE_VERSION = "mMinWholeVersion";
    private static final String BIZ_TAG = "mBizTag";
    private static final String BACKUP_TIMEOUT = "mBackupTimeout";
    private static final String DENIED_PERMISSIONS = "mDeniedPermissions";


    /**
     * This setter is private, so outside toData the id can only be set through
     * Builder.setModuleId.
     */
    private void setModuleId(int mModuleId) {
        this.mModuleId = mModuleId;
    }

    /**
     * Requires a positive id, a non-zero support code (SUPPORT or any negative refusal code
     * passes), and a non-empty package name, module name and biz tag. Description, version,
     * timeout and permissions are not checked. Example: id 3, support code -1004 and all three
     * strings set gives true; the same config with id 0 gives false.
     */
    public boolean checkValid() {
        return mModuleId > 0 && mSupportCode != 0 && !TextUtils.isEmpty(mPkgName) &&
                !TextUtils.isEmpty(mModuleName) && !TextUtils.isEmpty(mBizTag);
    }

    public long getBackupTimeout() {
        return mBackupTimeout;
    }

    public String getBizTag() {
        return mBizTag;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this config.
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

    public String getPkgName() {
        return mPkgName;
    }

    public int getSupportCode() {
        return mSupportCode;
    }

    public void setBackupTimeout(long backupTimeout) {
        this.mBackupTimeout = backupTimeout;
    }

    public void setBizTag(String mBizTag) {
        this.mBizTag = mBizTag;
    }

    public void setDeniedPermissions(String[] mDeniedPermissions) {
        this.mDeniedPermissions = mDeniedPermissions;
    }

    public void setMinWholeVersion(int minWholeVersion) {
        this.mMinWholeVersion = minWholeVersion;
    }

    public void setModuleDes(String moduleDes) {
        this.mModuleDes = moduleDes;
    }

    public void setModuleName(String moduleName) {
        this.mModuleName = moduleName;
    }

    public void setPkgName(String mPkgName) {
        this.mPkgName = mPkgName;
    }

    public void setSupportCode(int mSupportCode) {
        this.mSupportCode = mSupportCode;
    }

    public static class Builder {
        /**
         * The Builder creates its one instance up front, and build returns that same object every
         * time. Setters called after build still change the returned config, and two calls to
         * build give the same object.
         */
        private final SubModuleBackupConfig mSubModuleBackupConfig = new SubModuleBackupConfig();

        public SubModuleBackupConfig build() {
            return mSubModuleBackupConfig;
        }

        public Builder setBackupTimeout(long backupTimeout) {
            mSubModuleBackupConfig.setBackupTimeout(backupTimeout);
            return this;
        }

        public Builder setBizTag(String BizTag) {
            mSubModuleBackupConfig.setBizTag(BizTag);
            return this;
        }

        public Builder setDeniedPermissions(String[] deniedPermissions) {
            mSubModuleBackupConfig.setDeniedPermissions(deniedPermissions);
            return this;
        }

        public Builder setMinWholeVersion(int minWholeVersion) {
            mSubModuleBackupConfig.setMinWholeVersion(minWholeVersion);
            return this;
        }

        public Builder setModuleDes(String moduleDes) {
            mSubModuleBackupConfig.setModuleDes(moduleDes);
            return this;
        }

        public Builder setModuleId(int moduleId) {
            mSubModuleBackupConfig.setModuleId(moduleId);
            return this;
        }

        public Builder setModuleName(String moduleName) {
            mSubModuleBackupConfig.setModuleName(moduleName);
            return this;
        }

        public Builder setPkgName(String pkgName) {
            mSubModuleBackupConfig.setPkgName(pkgName);
            return this;
        }

        public Builder setSupportCode(int supportCode) {
            mSubModuleBackupConfig.setSupportCode(supportCode);
            return this;
        }

    }

    @Override
    public JSONObject toJsonObj() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(MODULE_ID, mModuleId);
        // With org.json, putting a null value removes the key, so null string fields are absent
        // from the output rather than written as JSON null.
        jsonObject.put(MODULE_NAME, mModuleName);
        jsonObject.put(MODULE_DES, mModuleDes);
        jsonObject.put(SUPPORT_CODE, mSupportCode);
        jsonObject.put(PKG_NAME, mPkgName);
        jsonObject.put(MIN_WHOLE_VERSION, mMinWholeVersion);
        jsonObject.put(BIZ_TAG, mBizTag);
        jsonObject.put(BACKUP_TIMEOUT, mBackupTimeout);
        // A null or empty array writes no key. Null or empty strings are dropped, so an array
        // holding only blanks writes an empty array.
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
    public SubModuleBackupConfig toData(JSONObject jsonObject) throws JSONException {
        // A null input leaves every field unchanged and returns this instance, like the non-null
        // path, so callers can always use the return value.
        if (jsonObject == null) {
            return this;
        }
        // Missing int and long keys fall back to 0; a 0 id or support code then makes checkValid
        // return false.
        mModuleId = JsonParserUtil.getInt(MODULE_ID, jsonObject, 0);
        mModuleName = JsonParserUtil.getString(MODULE_NAME, jsonObject);
        mModuleDes = JsonParserUtil.getString(MODULE_DES, jsonObject);
        mSupportCode = JsonParserUtil.getInt(SUPPORT_CODE, jsonObject, 0);
        mPkgName = JsonParserUtil.getString(PKG_NAME, jsonObject);
        mMinWholeVersion = JsonParserUtil.getInt(MIN_WHOLE_VERSION, jsonObject, 0);
        mBizTag = JsonParserUtil.getString(BIZ_TAG, jsonObject);
        mBackupTimeout = JsonParserUtil.getLong(BACKUP_TIMEOUT, jsonObject, 0L);
        JSONArray deniedPermissionsJsonArray = JsonParserUtil.getJSONArray(DENIED_PERMISSIONS, jsonObject);
        final int count = deniedPermissionsJsonArray == null ? 0 : deniedPermissionsJsonArray.length();
        // A missing or empty array leaves any earlier permissions in place, unlike the scalar
        // fields above, which are overwritten on every non-null call.
        if (count > 0) {
            mDeniedPermissions = new String[count];
            for (int i = 0; i < count; i++) {
                // Unlike toJsonObj, no blank filtering happens here, so strings are stored exactly
                // as read.
                mDeniedPermissions[i] = deniedPermissionsJsonArray.getString(i);
            }
        }
        return this;
    }
}
