/*
 * Concrete LiveData that keeps its payload as a plain Object, holding a byte[], String, JSONObject
 * or NuwaJsonContent depending on which setData overload ran last. It also carries the metadata
 * stored with a row: row id, cmd, schema, layout path, producer package, timestamps, fetch info,
 * version and error details. The getDataAs methods convert between payload types on demand, throw
 * RuntimeException when no conversion exists, and return null for a null payload. Fields are
 * protected so LiveDataUtil in the same package can fill them from, and write them to, the
 * notification table.
 */
package com.vivo.vipc.internal.livedata;

import android.text.TextUtils;

import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.producer.api.NuwaJsonContent;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalLiveData extends LiveData {
    protected Object data;
    protected int errorCode;
    /**
     * Row id of the stored record; null until copied from a stored row or from another record.
     */
    protected Long _id = null;
    protected String nuwaLayoutPath;
    protected long updateTime = -1;
    protected String packageName;
    protected int cmd;
    protected String errorMsg;
    protected String schema;
    private long expiredTime;
    protected String fetchFromPkgName;
    protected long fetchId = 0;
    protected int version;

    @Override
    public byte[] getDataAsBlob() {
        if (data == null) {
            return null;
        }

        // Only a byte[] payload converts; a String or JSON payload throws instead of being
        // encoded.
        if (!(data instanceof byte[])) {
            throw new RuntimeException("can't convert,err type = " + data.getClass());
        }
        return (byte[]) data;
    }

    @Override
    public NuwaJsonContent getDataAsNuwaJsonContent() {
        if (data == null) {
            return null;
        }
        if (data instanceof NuwaJsonContent) {
            return (NuwaJsonContent) data;
        }
        // Other payloads go through getDataAsJSONObject, so a JSONObject is wrapped and a String
        // is parsed first (bad JSON throws). A byte[] payload makes that call throw.
        JSONObject obj = getDataAsJSONObject();
        if (obj == null) {
            throw new RuntimeException("can't convert,err type = " + data.getClass());
        }
        return NuwaJsonContent.staticFrom(obj);
    }

    @Override
    public String getDataAsString() {
        if (data == null) {
            return null;
        }
        // A NuwaJsonContent is serialized through its JSON object form; a byte[] payload throws.
        String res;
        if (data instanceof String) {
            res = (String) data;
        } else if (data instanceof NuwaJsonContent) {
            try {
                res = ((NuwaJsonContent) data).toJsonObj().toString();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (data instanceof JSONObject) {
            res = ((JSONObject) data).toString();
        } else {
            throw new RuntimeException("can't convert,err type = " + data.getClass());
        }
        return res;
    }


    @Override
    public JSONObject getDataAsJSONObject() {
        if (data == null) {
            return null;
        }
        // A NuwaJsonContent payload is not converted back here and falls through to the throw, as
        // does byte[].
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        } else if (data instanceof String) {
            try {
            return new JSONObject((String) data);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("can't convert,err type = " + data.getClass());
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMsg;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public String getNuwaLayoutPath() {
        return nuwaLayoutPath;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getSchema() {
        return schema;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    /**
     * Copies payload, status and stored metadata; cmd, expiredTime and fetchFromPkgName are not
     * copied and keep their defaults. The payload reference is shared, not cloned.
     */
    public InternalLiveData(InternalLiveData liveData) {
        this.mStatus = liveData.mStatus;
        this.data = liveData.data;
        this.errorCode = liveData.errorCode;
        this._id = liveData._id;
        this.nuwaLayoutPath = liveData.nuwaLayoutPath;
        this.schema = liveData.schema;
        this.packageName = liveData.packageName;
        this.updateTime = liveData.updateTime;
        this.fetchId = liveData.fetchId;
        this.version = liveData.version;
        this.errorMsg = liveData.errorMsg;
    }

    public InternalLiveData(Object data, int errorCode, String errorMsg) {
        this.data = data;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public InternalLiveData(Object data, int errorCode, String errMsg, Exception exception) {
        this.data = data;
        this.errorCode = errorCode;
        // Puts the exception's toString after the message: errMsg "timeout" gives "timeout", a
        // newline, then the exception text. A null or empty errMsg gives just the exception text.
        this.errorMsg = (TextUtils.isEmpty(errMsg) ? "" : (errMsg + "\n")) + exception;
    }

    /**
     * Each setData overload replaces the payload and returns this for chaining; the last call
     * decides which conversions later succeed.
     */
    @Override
    public InternalLiveData setData(JSONObject data) {
        this.data = data;
        return this;
    }

    @Override
    public InternalLiveData setData(NuwaJsonContent data) {
        this.data = data;
        return this;
    }

    @Override
    public InternalLiveData setData(byte[] data) {
        this.data = data;
        return this;
    }

    @Override
    public InternalLiveData setData(String data) {
        this.data = data;
        return this;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }


    @Override
    public String toString() {
        return "LiveData{" +
                "_id=" + _id +
                ", data=" + data +
                ", nuwaLayoutPath='" + nuwaLayoutPath + '\'' +
                ", errorCode=" + errorCode +
                ", errorMsg=" + errorMsg +
                ", schema='" + schema + '\'' +
                ", status='" + getStatus() +"', " +
                "packageName='" + packageName + '\'' +
                ", updateTime=" + updateTime +
                ", cmd=" + cmd +
                ", expiredTime=" + expiredTime +
                ", fetchFromPkgName='" + fetchFromPkgName + '\'' +
                ", fetchId=" + fetchId +
                ", version=" + version +
                '}';
    }
}
