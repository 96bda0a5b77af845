/*
 * Holds one compatibility verdict and renders it as a JSON string: a support flag, a code, a data
 * state, optional permissions and an opaque extra. Callers fill it through the setters, and toJson
 * only reads the fields.
 */
package app.compat;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import log2.Logger;

public class CompatResult implements Serializable {
    public static final int CODE_DEFAULT = 0;
    public static final int CODE_DISABLE_VERSION_COMPAT_OLD = -1;
    public static final int CODE_DISABLE_VERSION_COMPAT_NEW = -2;

    public static final int CODE_DISABLE_DATA_COMPAT_OLD = 4;
    public static final int CODE_DISABLE_DATA_COMPAT_NEW = -8;

    public static final int CODE_DISABLE_DEVICE_COMPAT_OLD = -16;
    public static final int CODE_DISABLE_DEVICE_COMPAT_NEW = -32;

    public static final int CODE_ENABLED = 1;

    public static final int SUPPORT_DISABLE= 0;
    public static final int SUPPORT_ENABLED= 1;

    private int mCode;
    private int mData;
    private String[] mPermissions;
    /**
     * Support defaults to enabled, so a result whose setSupport is never called reports 1 in its
     * JSON.
     */
    private int mSupport = SUPPORT_ENABLED;
    private Object mExtra;

    /**
     * Intended values for mData; setData accepts any int, so nothing limits the data field to
     * these three.
     */
    public static final int DATA_OTHERS = -1;
    public static final int DATA_EMPTY = 0;
    public static final int DATA_CONTAINS = 1;

    public int getCode() {
        return mCode;
    }

    public int getData() {
        return mData;
    }

    public Object getExtra() {
        return mExtra;
    }

    public void setExtra(Object extra) {
        mExtra = extra;
    }

    public String[] getPermissions() {
        return mPermissions;
    }

    public int getSupport() {
        return mSupport;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public void setData(int data) {
        mData = data;
    }

    public void setPermissions(String[] permissions) {
        mPermissions = permissions;
    }

    public void setSupport(int support) {
        mSupport = support;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("support", mSupport);
            jsonObject.put("code", mCode);
            jsonObject.put("data", mData);
            // The permissions key is written only when the array holds at least one entry; null
            // and empty arrays both leave it out.
            if (mPermissions != null && mPermissions.length>0) {
                JSONArray jsonArray = new JSONArray();
                for (String item : mPermissions) {
                    jsonArray.put(item);
                }
                jsonObject.put("permissions", jsonArray);
            }
            // org.json removes the key when the value is null, so an unset extra produces no
            // "extra" field at all.
            jsonObject.put("extra", mExtra);
        } catch (JSONException e) {
            Logger.errorWithThrowable("CompatResult", "json exception", e);
        }
        return jsonObject.toString();
    }
}
