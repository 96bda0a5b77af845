/*
 * Parcelable bundle of one module's backup data: identity fields, a string key-value map, a list
 * of FileInfo entries and three free-form extras. Values put into the map are kept as their
 * toString text. getKeyValueData and setKeyValueData turn the map into and back from a single
 * string joined with two separator markers, while parceling writes the map as a count followed by
 * key and value pairs.
 */
package com.evmerel.cloud.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudDataInfo implements Parcelable {
    public static final Creator<CloudDataInfo> CREATOR = new Creator<CloudDataInfo>() {
        public CloudDataInfo createFromParcel(Parcel source) {
            return new CloudDataInfo(source);
        }

        public CloudDataInfo[] newArray(int size) {
            return new CloudDataInfo[size];
        }
    };
    /**
     * Separates entries in the flattened key-value string.
     */
    private static final String DATA_SPlIT_CHAR = "@BB@";
    /**
     * Separates a key from its value within one entry.
     */
    private static final String KEY_VALUE_SPLIT = "@::@";
    private String mDataId;
    private List<FileInfo> mFileInfos = new ArrayList<>();
    private String mExtra1;
    private String mExtra2;
    private String mExtra3;
    private Map<String, String> mKeyValues = new HashMap<>();
    private String mModuleName;
    private int mVersion;
    private String mVersionName;

    public CloudDataInfo() {
    }

    private String getMapKeyValues(Map<String, String> mapKeyValues) {
        String values = "";
        if (mapKeyValues != null && mapKeyValues.size() > 0) {
            StringBuilder value = new StringBuilder();
            for (Map.Entry<String, String> entry : mapKeyValues.entrySet()) {
                value.append(entry.getKey()).append(KEY_VALUE_SPLIT).append(entry.getValue()).append(DATA_SPlIT_CHAR);
            }
            if (value.length() > 0) {
                values = value.substring(0, value.length() - DATA_SPlIT_CHAR.length());
            }
        }
        return values;
    }

    private void setMapKeyValues(String stringKeyValues) {
        this.mKeyValues.clear();
        if (!TextUtils.isEmpty(stringKeyValues)) {
            String[] keyValues = stringKeyValues.split(DATA_SPlIT_CHAR);
            if (keyValues != null && keyValues.length > 0) {
                for (String stringOne : keyValues) {
                    if (stringOne.contains(KEY_VALUE_SPLIT)) {
                        String[] temp = stringOne.split(KEY_VALUE_SPLIT);
                        if (temp != null && temp.length > 1) {
                            this.mKeyValues.put(temp[0], temp[1]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Null entries are skipped, so the file list holds no null added here.
     */
    public void addFileInfo(FileInfo fileInfo) {
        if (fileInfo != null) {
            this.mFileInfos.add(fileInfo);
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns the stored String, or null when the key is absent.
     */
    public Object get(String key) {
        return this.mKeyValues.get(key);
    }

    public String getDataId() {
        return this.mDataId;
    }

    public String getExtra1() {
        return this.mExtra1;
    }

    public String getExtra2() {
        return this.mExtra2;
    }

    public String getExtra3() {
        return this.mExtra3;
    }

    /**
     * Returns the live list rather than a copy; BBKCloudService writes size and MD5 into these
     * entries.
     */
    public List<FileInfo> getFileInfos() {
        return this.mFileInfos;
    }

    /**
     * Built fresh from the map on each call; BBKCloudService treats an empty result as no
     * key-value data.
     */
    public String getKeyValueData() {
        return getMapKeyValues(this.mKeyValues);
    }

    public String getModuleName() {
        return this.mModuleName;
    }

    public int getVersion() {
        return this.mVersion;
    }

    public String getVersionName() {
        return this.mVersionName;
    }

    /**
     * Stores v.toString(), so get returns text rather than the original object; a null v throws
     * NullPointerException.
     */
    public void put(String key, Object v) {
        this.mKeyValues.put(key, v.toString());
    }

    public void setDataId(String dataId) {
        this.mDataId = dataId;
    }

    public void setExtra1(String ext) {
        this.mExtra1 = ext;
    }

    public void setExtra2(String ext) {
        this.mExtra2 = ext;
    }

    public void setExtra3(String ext) {
        this.mExtra3 = ext;
    }

    /**
     * Existing entries are cleared before parsing, so this replaces the map rather than merging
     * into it.
     */
    public void setKeyValueData(String stringKeyValues) {
        setMapKeyValues(stringKeyValues);
    }

    public void setModuleName(String moduleName) {
        this.mModuleName = moduleName;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    public String toString() {
        return "CloudDataInfo{mDataId='" + this.mDataId + '\'' + ", mModuleName='" + this.mModuleName + '\'' + ", mVersion=" + this.mVersion + ", mVersionName='" + this.mVersionName + '\'' + ", mKeyValues=" + this.mKeyValues + ", mFileInfos=" + this.mFileInfos + ", mExtra1='" + this.mExtra1 + '\'' + ", mExtra2='" + this.mExtra2 + '\'' + ", mExtra3='" + this.mExtra3 + '\'' + '}';
    }

    /**
     * Wire order: dataId, moduleName, version, versionName, map size, then key and value per
     * entry, the file list, and the three extras. The Parcel constructor reads the same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mDataId);
        dest.writeString(this.mModuleName);
        dest.writeInt(this.mVersion);
        dest.writeString(this.mVersionName);
        dest.writeInt(this.mKeyValues.size());
        for (Map.Entry<String, String> entry : this.mKeyValues.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeTypedList(this.mFileInfos);
        dest.writeString(this.mExtra1);
        dest.writeString(this.mExtra2);
        dest.writeString(this.mExtra3);
    }

    public CloudDataInfo(Parcel in) {
        this.mDataId = in.readString();
        this.mModuleName = in.readString();
        this.mVersion = in.readInt();
        this.mVersionName = in.readString();
        // The count says how many key and value pairs follow, and it also sizes the new map.
        int keySize = in.readInt();
        this.mKeyValues = new HashMap<>(keySize);
        for (int i = 0; i < keySize; i++) {
            this.mKeyValues.put(in.readString(), in.readString());
        }
        // FileInfo.CREATOR rebuilds each entry from its own parceled fields.
        this.mFileInfos = in.createTypedArrayList(FileInfo.CREATOR);
        this.mExtra1 = in.readString();
        this.mExtra2 = in.readString();
        this.mExtra3 = in.readString();
    }
}
