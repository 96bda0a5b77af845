package app.syletia.session;

import android.content.Context;

import model.RequestInfo;

/**
 * Holds the per-session scene, account, request, token and device id, plus lifecycle hooks.
 */
public interface SyleTiaSession {

    //region Scene
    void setScene(String scene);

    String getScene();
    String getPackageName();
    //endregion

    //region Account
    String queryAccount(Context context, String packageName);

    /**
     * Separate from queryAccount, which looks the account up for a package.
     */
    void setAccount(String account);

    String getAccount();
    //endregion

    //region Request
    void setRequest(RequestInfo request);

    RequestInfo getRequest();
    //endregion

    //region Token
    void setToken(String token);

    String getToken();
    //endregion

    //region DeviceId
    void setDeviceId(String deviceId);

    String getDeviceId();
    //endregion

    //region Lifecycle
    void onStart();

    void onStop();

    void onCreate();

    void onDestroy();

    void release();

    void onError(String error);
    //endregion
}
