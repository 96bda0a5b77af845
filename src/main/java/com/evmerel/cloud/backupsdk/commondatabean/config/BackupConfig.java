/*
 * Holds the list of per-module backup configurations and converts it to and from a JSON object
 * whose single key is mSubModuleList. addModuleConfig creates the list lazily and drops duplicates
 * by module id, while setSubModuleInfoList replaces the list with no check. toJsonObj writes each
 * non-null entry through SubModuleBackupConfig.toJsonObj, and toData rebuilds entries through
 * SubModuleBackupConfig.toData, so both directions rely on that class's key names.
 */
package com.evmerel.cloud.backupsdk.commondatabean.config;

import com.evmerel.cloud.backupsdk.interfaces.IJson;
import com.evmerel.cloud.backupsdk.utils.CollectionUtils;
import com.evmerel.cloud.backupsdk.utils.JsonParserUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupConfig implements IJson<BackupConfig> {
    private List<SubModuleBackupConfig> mSubModuleBackupConfigList;

    private static final String SUB_MODULE_LIST = "mSubModuleList";

    /**
     * Returns true only when CollectionUtils reports the list as non-empty; the entries' own
     * checkValid is not consulted.
     */
    private boolean checkConfigValid() {
        return !(CollectionUtils.isEmpty(mSubModuleBackupConfigList));
    }

    /**
     * 添加子功能备份/恢复配置，已存在相同模块id时忽略
     */
    public void addModuleConfig(SubModuleBackupConfig subModuleBackupConfig) {
        if (mSubModuleBackupConfigList == null) {
            mSubModuleBackupConfigList = new ArrayList<>();
        }
        // Duplicates are detected by module id alone, so the first config added for an id wins and
        // a later one with different fields is dropped without notice.
        boolean isExistSameModuleId = false;
        for (SubModuleBackupConfig moduleBackupConfig : mSubModuleBackupConfigList) {
            if (subModuleBackupConfig.getModuleId() == moduleBackupConfig.getModuleId()) {
                isExistSameModuleId = true;
                break;
            }
        }
        if (!isExistSameModuleId) {
            mSubModuleBackupConfigList.add(subModuleBackupConfig);
        }
    }

    public List<SubModuleBackupConfig> getSubModuleInfoList() {
        return mSubModuleBackupConfigList;
    }

    public void setSubModuleInfoList(List<SubModuleBackupConfig> subModuleInfoList) {
        this.mSubModuleBackupConfigList = subModuleInfoList;
    }

    @Override
    public JSONObject toJsonObj() throws JSONException {
        JSONObject rootJsonObj = new JSONObject();
        // An empty or absent list writes no key at all, so the result is an empty object rather
        // than one holding an empty array.
        if (!CollectionUtils.isEmpty(mSubModuleBackupConfigList)) {
            JSONArray subModuleList = new JSONArray();
            for (SubModuleBackupConfig subModuleBackupConfig : mSubModuleBackupConfigList) {
                // Null entries, which setSubModuleInfoList can bring in, are skipped instead of
                // written.
                if (subModuleBackupConfig == null) {
                    continue;
                }
                subModuleList.put(subModuleBackupConfig.toJsonObj());
            }
            rootJsonObj.put(SUB_MODULE_LIST, subModuleList);
        }
        return rootJsonObj;
    }

    @Override
    public BackupConfig toData(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return this;
        }
        JSONArray subModuleInfoJsonArray = JsonParserUtil.getJSONArray(SUB_MODULE_LIST, jsonObject);
        final int count = subModuleInfoJsonArray == null ? 0 : subModuleInfoJsonArray.length();
        // A missing or empty array leaves the current list as it was, so parsing into a reused
        // instance keeps its old entries; otherwise the list is replaced, not appended to.
        if (count > 0) {
            mSubModuleBackupConfigList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // getJSONObject throws JSONException when an element is not an object, and that
                // aborts the whole parse.
                mSubModuleBackupConfigList.add(new SubModuleBackupConfig().toData(subModuleInfoJsonArray.getJSONObject(i)));
            }
        }
        return this;
    }
}
