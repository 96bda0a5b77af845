/*
 * Checks an upload's inputs, sends it as an UploadRequest, and maps the JSON reply onto one
 * UploadCallback outcome.
 */
package upload;

import com.vivo.vcodecommon.RuleUtil;

import http.Callback2;

import org.json.JSONObject;

public class UploadClient {

    public static void uploadFile(String moduleId, String eid, byte[] data, String fileName,
            final UploadCallback callback) {
        // With a null callback nobody can receive the result, so nothing is sent.
        if (callback == null) {
            return;
        }
        // Invalid input fails synchronously on the caller's thread with code 6, before any request
        // is made.
        if (!RuleUtil.isLegalModuleId(moduleId) || data == null
                || !RuleUtil.isLegalFileSize(data.length)) {
            callback.onUploadError(6);
            return;
        }

        new UploadRequest(moduleId, eid, data, fileName, new Callback2<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                // A null reply reports -1, and a reply whose data field is missing or not a legal
                // uri reports 1; only a legal uri reaches onUploadSuccess.
                if (result == null) {
                    callback.onUploadError(-1);
                } else {
                    String uri = result.optString("data");
                    if (RuleUtil.isLegalFileUri(uri)) {
                        callback.onUploadSuccess(uri);
                    } else {
                        callback.onUploadError(1);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onUploadError(errorCode);
            }
        }).send();
    }
}
