/*
 * Stand-in for push.PushManager, the entry of the device maker's push SDK (its client talks to
 * the maker's push service app; served by no registry). It keeps the SDK's calls: init with a
 * PushConfig, register with a result listener, a status listener. Without the push service app
 * on the device there is no push channel, so register answers CODE_SERVICE_MISSING; with it, the
 * registration is only recorded here, as the real client hands it to that app.
 */
package push;

import android.content.Context;
import android.content.pm.PackageManager;

import pushbase.PushException;

public final class PushManager {
    /** Registration succeeded. */
    public static final int CODE_SUCCESS = 0;
    /** init was not called before register. */
    public static final int CODE_NOT_INITIALIZED = 1;
    /** The push service app is not on the device. */
    public static final int CODE_SERVICE_MISSING = 2;
    /** Status sent to the status listener once registration is recorded. */
    public static final int STATUS_REGISTERED = 1;
    /** The device maker's push service app. */
    private static final String PUSH_SERVICE_PACKAGE = "com.vivo.pushservice";

    /** Told the result code of a register call. */
    public interface RegisterListener {
        void onResult(int code);
    }

    /** Told the push channel's status changes. */
    public interface StatusListener {
        void onStatus(int status);
    }

    private static volatile PushManager sInstance;

    private final Context context;
    private PushConfig config;
    private StatusListener statusListener;
    private boolean registered;

    private PushManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PushManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PushManager.class) {
                if (sInstance == null) {
                    sInstance = new PushManager(context);
                }
            }
        }
        return sInstance;
    }

    public synchronized void init(PushConfig config) throws PushException {
        if (config == null) {
            throw new PushException("push config is null");
        }
        this.config = config;
    }

    public synchronized void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    /** Registers the app with the push channel; listener gets the result code. */
    public void register(RegisterListener listener) {
        int code;
        StatusListener status;
        synchronized (this) {
            if (config == null) {
                code = CODE_NOT_INITIALIZED;
            } else if (!isServiceInstalled()) {
                code = CODE_SERVICE_MISSING;
            } else {
                registered = true;
                code = CODE_SUCCESS;
            }
            status = statusListener;
        }
        if (code == CODE_SUCCESS && status != null) {
            status.onStatus(STATUS_REGISTERED);
        }
        if (listener != null) {
            listener.onResult(code);
        }
    }

    public synchronized boolean isRegistered() {
        return registered;
    }

    private boolean isServiceInstalled() {
        try {
            context.getPackageManager().getPackageInfo(PUSH_SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
