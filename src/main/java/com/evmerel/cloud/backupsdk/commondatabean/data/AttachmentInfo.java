package com.evmerel.cloud.backupsdk.commondatabean.data;

import android.text.TextUtils;

import com.evmerel.cloud.backupsdk.interfaces.IJson;
import com.evmerel.cloud.backupsdk.utils.JsonParserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备份附件信息：附件在本机的路径、恢复时下载到的路径和附件的md5
 */
public class AttachmentInfo implements IJson<AttachmentInfo> {
    /**
     * The local file path is the only field checkValid looks at; the download path and md5 may be
     * null or empty.
     */
    private String mAttachmentAbsPath;
    private String mDownloadAttachmentAbsPath;
    private String mAttachmentMd5;

    /**
     * JSON keys match the field names.
     */
    private static final String ATTACHMENT_ABS_PATH = "mAttachmentAbsPath";
    private static final String DOWNLOAD_ATTACHMENT_ABS_PATH = "mDownloadAttachmentAbsPath";
    private static final String ATTACHMENT_MD5 = "mAttachmentMd5";

    public AttachmentInfo() {
    }

    public AttachmentInfo(String attachmentAbsPath) {
        this.mAttachmentAbsPath = attachmentAbsPath;
    }

    /**
     * An attachment is usable only with a path.
     */
    public boolean checkValid() {
        // Null and the empty string both fail.
        return !TextUtils.isEmpty(mAttachmentAbsPath);
    }

    public String getAttachmentAbsPath() {
        return mAttachmentAbsPath;
    }

    public String getDownloadAttachmentAbsPath() {
        return mDownloadAttachmentAbsPath;
    }

    public String getAttachmentMd5() {
        return mAttachmentMd5;
    }

    /**
     * Only the md5 has a setter; the download path is set only by toData.
     */
    public void setAttachmentMd5(String attachmentMd5) {
        this.mAttachmentMd5 = attachmentMd5;
    }

    @Override
    public JSONObject toJsonObj() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // org.json drops a key whose value is null, so a null field is left out of the JSON
        // instead of being written as null.
        jsonObject.put(ATTACHMENT_ABS_PATH, mAttachmentAbsPath);
        jsonObject.put(DOWNLOAD_ATTACHMENT_ABS_PATH, mDownloadAttachmentAbsPath);
        jsonObject.put(ATTACHMENT_MD5, mAttachmentMd5);
        return jsonObject;
    }

    @Override
    public AttachmentInfo toData(JSONObject jsonObject) throws JSONException {
        // A null object leaves every field as it was and still returns this, so calls can be
        // chained.
        if (jsonObject == null) {
            return this;
        }
        // All three fields are overwritten, so a reused instance keeps nothing from before.
        mAttachmentAbsPath = JsonParserUtil.getString(ATTACHMENT_ABS_PATH, jsonObject);
        mDownloadAttachmentAbsPath = JsonParserUtil.getString(DOWNLOAD_ATTACHMENT_ABS_PATH, jsonObject);
        mAttachmentMd5 = JsonParserUtil.getString(ATTACHMENT_MD5, jsonObject);
        return this;
    }
}
