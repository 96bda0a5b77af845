package app.syletia.session;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import image.ImageContext;
import log3.Logger;
import model.RequestInfo;

/**
 * The session of the component registry: holds the scene, account, request, token and device id
 * of the current assistant session and tracks its lifecycle.
 */
public final class SyleTiaManager implements SyleTiaSession {

    private static final String TAG = "SyleTiaManager";

    /** Lifecycle states, in the order a session passes through them. */
    public static final int STATE_NONE = 0;
    public static final int STATE_CREATED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_DESTROYED = 4;

    private final ImageContext imageContext;

    private String scene;
    private String account;
    private RequestInfo request;
    private String token;
    private String deviceId;
    /**
     * Starts at STATE_NONE. Each lifecycle method sets its state whatever the current one is, so
     * calls out of order are not refused.
     */
    private int state = STATE_NONE;

    /**
     * getContext() and getPackageName() dereference imageContext, so it must not be null.
     */
    public SyleTiaManager(ImageContext imageContext) {
        this.imageContext = imageContext;
    }

    public Context getContext() {
        return imageContext.getContext();
    }

    @Override
    public synchronized void setScene(String scene) {
        this.scene = scene;
    }

    @Override
    public synchronized String getScene() {
        return scene;
    }

    @Override
    public String getPackageName() {
        return imageContext.getPackageName();
    }

    /**
     * Returns the name of the first account of the given account type (the package name of the
     * account's authenticator), or null when there is none or it cannot be read.
     */
    @Override
    public String queryAccount(Context context, String packageName) {
        // Null context or empty package name returns null without asking AccountManager.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            // Only the first account of the type is used. Reading accounts can throw
            // SecurityException, which is logged and turned into null.
            Account[] accounts = AccountManager.get(context).getAccountsByType(packageName);
            return accounts.length > 0 ? accounts[0].name : null;
        } catch (SecurityException e) {
            Logger.error(TAG, "queryAccount failed: " + e);
            return null;
        }
    }

    @Override
    public synchronized void setAccount(String account) {
        this.account = account;
    }

    @Override
    public synchronized String getAccount() {
        return account;
    }

    @Override
    public synchronized void setRequest(RequestInfo request) {
        this.request = request;
    }

    @Override
    public synchronized RequestInfo getRequest() {
        return request;
    }

    @Override
    public synchronized void setToken(String token) {
        this.token = token;
    }

    @Override
    public synchronized String getToken() {
        return token;
    }

    @Override
    public synchronized void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public synchronized String getDeviceId() {
        return deviceId;
    }

    @Override
    public synchronized void onCreate() {
        state = STATE_CREATED;
    }

    @Override
    public synchronized void onStart() {
        state = STATE_STARTED;
    }

    @Override
    public synchronized void onStop() {
        state = STATE_STOPPED;
    }

    @Override
    public synchronized void onDestroy() {
        state = STATE_DESTROYED;
        // The state change and the release happen under the same lock, so synchronized readers
        // never see STATE_DESTROYED while the token or account is still set.
        release();
    }

    /** Drops the session's request and credentials; the scene and state are kept. */
    @Override
    public synchronized void release() {
        // The device id is kept as well.
        request = null;
        token = null;
        account = null;
    }

    @Override
    public synchronized void onError(String error) {
        Logger.error(TAG, "session error: " + error);
    }

    public synchronized int getState() {
        return state;
    }
}
