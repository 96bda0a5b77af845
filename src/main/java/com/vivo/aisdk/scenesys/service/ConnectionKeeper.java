/*
 * Keeps a bound connection to the server service for its owning SceneServiceConnection: callers
 * state the wish to be bound with requestBind or requestUnbind, and a message handler on a shared
 * static thread turns that wish into bindService and unbindService calls on the owner. Connect
 * attempts are deduplicated through MSG_CONNECT, and failures or disconnects go through
 * MSG_RETRY_CONNECT, which spaces attempts by the RETRY_DELAYS table. serverAvailable tracks
 * whether the server component is installed, updated by package added and removed events, and both
 * connect and unbind messages are skipped while it is false. init must run before any check that
 * needs the context.
 */
package com.vivo.aisdk.scenesys.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.aisdk.service.PackageManager;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.PackageUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectionKeeper implements Handler.Callback, PackageManager.IPackageListener {

    private static final int MSG_RETRY_CONNECT = 1;

    private static final int MSG_CONNECT = 2;

    private static final int MSG_UNBIND = 3;

    private static final String TAG = "ConnectionKeeper";

    /**
     * Delays in milliseconds, from 200 ms up to 5 * 60 * 1000 = 300000 ms; retryIndex walks
     * through them and wraps to the start only when a retry message finds it past the end.
     */
    private static final int[] RETRY_DELAYS
            = {200, 500, 1000, 1500, 2000, 5000, 8000, 10000, 30 * 1000, 5 * 60 * 1000};

    /**
     * Static, so all keepers in the process share this one looper thread, started when the class
     * loads.
     */
    private static HandlerThread thread = new HandlerThread("ConnectThread");

    private static Handler handler;

    static {
        thread.start();
    }

    /**
     * Fixed 100 ms wait before the first retry after a disconnect or after the server reappears.
     */
    private static final int DELAY_MS = 100;

    private Context context;
    /**
     * 下一次重连间隔在 RETRY_DELAYS 中的下标
     */
    private volatile int retryIndex = 0;

    private AtomicBoolean connected = new AtomicBoolean(false);

    private AtomicBoolean serverAvailable = new AtomicBoolean(false);

    /**
     * The caller's wish to be bound; connect and retry messages read it when they run, so a later
     * requestUnbind stops pending attempts from binding.
     */
    private AtomicBoolean bindRequested = new AtomicBoolean(false);

    private AtomicBoolean connecting = new AtomicBoolean(false);

    final private Object lock = new Object();

    private SceneServiceConnection owner;

    public ConnectionKeeper(SceneServiceConnection owner) {
        this.owner = owner;
        handler = new Handler(thread.getLooper(), this);
    }

    private boolean isConnected() {
        return connected.get();
    }

    private synchronized boolean isBindRequested() {
        return bindRequested.get();
    }

    /**
     * Re-reads whether the server component is installed; when it turns from unavailable to
     * available while a bind is wanted, a retry is queued after DELAY_MS so the connection comes
     * back without another caller.
     */
    private void checkServerExists() {
        boolean componentExist = PackageUtils.isComponentExists(context,
                owner.getServiceAction(), owner.getServerPackage());

        LogUtils.d(TAG, "checkServerExit " + componentExist);

        if (componentExist) {
            if (!isServerAvailable() && isBindRequested()) {
                serverAvailable.set(true);
                handler.sendEmptyMessageDelayed(MSG_RETRY_CONNECT, DELAY_MS);
            }

            serverAvailable.set(true);
        } else {
            serverAvailable.set(false);
        }
    }

    /**
     * Dropping all queued messages stops pending connects and retries, and resetting retryIndex
     * makes the next failure start again at 200 ms.
     */
    public void onConnected() {
        connected.set(true);
        handler.removeCallbacksAndMessages(null);
        synchronized (lock) {
            retryIndex = 0;
        }
    }

    /**
     * Called both on an unexpected disconnect and after an explicit unbind; a retry is queued only
     * if the server is still installed and a bind is still wanted, so after requestUnbind nothing
     * reconnects.
     */
    public void onDisconnected() {
        connected.set(false);

        checkServerExists();

        if (isServerAvailable() && isBindRequested()) {
            handler.sendEmptyMessageDelayed(MSG_RETRY_CONNECT, DELAY_MS);
        }
    }

    /**
     * Returns whether a bind is wanted and, if so, queues an immediate connect, which MSG_CONNECT
     * ignores when already connected.
     */
    public boolean reconnectIfBindRequested() {
        if (isBindRequested()) {
            // 确保服务端连接恢复
            scheduleConnect(0);

            return true;
        }
        return false;
    }

    /**
     * Also detaches from package events, so server reinstalls are no longer noticed after release.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        PackageManager.getInstance().removePackageListener(this);
    }

    public boolean isServerAvailable() {
        return serverAvailable.get();
    }

    /**
     * Synchronized with requestUnbind so the flag change and the connected check happen together;
     * when already connected nothing is queued.
     */
    public synchronized void requestBind() {
        LogUtils.d(TAG, "bindService");

        bindRequested.set(true);

        if (isConnected()) {
            LogUtils.d(TAG, "is connected, return");
            return;
        }

        scheduleConnect(0);
    }

    public synchronized void requestUnbind() {
        LogUtils.d(TAG, "unbindService");

        bindRequested.set(false);

        if (!isConnected()) {
            LogUtils.d(TAG, "is not connected, return");
            return;
        }

        // avoid in the case of connection and unbinding at the same time
        // remove all and post one disconnect task
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_UNBIND);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            // Example: after failures at index 0 and 1, this message schedules connects 200 ms and
            // then 500 ms later; once the 300000 ms entry has been used, retryIndex equals 10 and
            // MSG_CONNECT stops queuing retries until a disconnect, a reappearing server or a
            // successful connect restarts them.
            case MSG_RETRY_CONNECT: {
                LogUtils.d("ConnectionKeeper", "retry conn ");
                synchronized (lock) {

                    if (retryIndex >= RETRY_DELAYS.length) {
                        retryIndex = 0;
                    }

                    long delay = RETRY_DELAYS[retryIndex];

                    LogUtils.d("ConnectionKeeper", "waitTime = " + delay);

                    retryIndex++;

                    // make sure status is correct when retry happens
                    if (isBindRequested()) {
                        // A positive delay makes scheduleConnect replace any queued connect, so
                        // only the newest retry time stays pending.
                        scheduleConnect(delay);
                    }
                }
            }
            break;

            case MSG_CONNECT: {
                if (!isServerAvailable()) {
                    LogUtils.i(TAG, "server app not exist : " + owner.getServerPackage()
                            + ", " + owner.getServiceAction());
                    break;
                }
                // check if bind is requested
                if (!isBindRequested()) {
                    break;
                }

                if (isConnected()) {
                    // if is already connected, then return
                    break;
                }

                if (connecting.get()) {
                    break;
                }

                connecting.set(true);
                int bindRet = owner.bindService();
                LogUtils.i("ConnectionKeeper", "try connection, res = " + bindRet);

                // 安全异常时不再请求绑定
                if (-7 == bindRet) {
                    bindRequested.set(false);
                }

                // Every negative result, such as -4 from the 200 ms bind throttle, -2 when
                // bindService returns false or -3 on other exceptions, leads to one retry message;
                // -7 does not, because the flag was just cleared.
                if (bindRet < 0) {
                    if (retryIndex < RETRY_DELAYS.length && isBindRequested()) {
                        handler.sendEmptyMessage(MSG_RETRY_CONNECT);
                    }
                }
                connecting.set(false);
            }
            break;

            case MSG_UNBIND: {
                if (!isServerAvailable()) {
                    LogUtils.i(TAG, "server app not exist : " + owner.getServerPackage()
                            + owner.getServiceAction());
                    break;
                }
                // Re-checked because requestBind may have run after requestUnbind queued this
                // message; the binding is then kept.
                if (isBindRequested()) {
                    break;
                }

                if (!isConnected()) {
                    break;
                }

                // 执行到这里，表明「需要解绑」
                // 注意：首先调用解绑，由于解绑后会调用 onDisconnected
                // 进而触发 checkServerExists，因此此处注意顺序
                LogUtils.d(TAG, "try unbind service");
                owner.unbindService();
            }
            break;
            default:
                break;
        }
        // Returning false lets Handler also run its own handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }

    @Override
    public void onPackageAdded(String packageName) {
        LogUtils.d(TAG, "onPackageAdded " + packageName);

        // Only the owner's server package matters; a reinstall re-checks availability, which can
        // trigger a reconnect, and refreshes the stored server version.
        if (TextUtils.equals(owner.getServerPackage(), packageName)) {
            checkServerExists();
            owner.updateServerVersion();
        }
    }

    @Override
    public void onPackageRemoved(String packageName) {
        LogUtils.d(TAG, "onPackageRemoved " + packageName);
        if (TextUtils.equals(owner.getServerPackage(), packageName)) {
            // Only the flag changes; queued messages stay, but MSG_CONNECT and MSG_UNBIND skip
            // their work while it is false.
            serverAvailable.set(false);
        }
    }

    /**
     * A zero delay queues a connect only when none is pending, so repeated requestBind calls
     * collapse into one attempt; a positive delay replaces the pending one.
     */
    private void scheduleConnect(long delayMills) {
        if (delayMills > 0) {
            // remove request with previously delay time, and send a new current request
            if (handler.hasMessages(MSG_CONNECT)) {
                handler.removeMessages(MSG_CONNECT);
            }

            handler.sendEmptyMessageDelayed(MSG_CONNECT, delayMills);
        } else {
            // we already have a request will be send soon
            if (!handler.hasMessages(MSG_CONNECT)) {
                handler.sendEmptyMessage(MSG_CONNECT);
            }
        }
    }

    /**
     * Must be called before package events or disconnects arrive, since checkServerExists passes
     * this context on.
     */
    public void init(Context context) {
        if (context == null) {
            throw new NullPointerException("can not init with null context");
        }

        this.context = context;

        if (!PackageUtils.isComponentExists(context,
                owner.getServiceAction(), owner.getServerPackage())) {
            serverAvailable.set(false);
        } else {
            serverAvailable.set(true);
        }

        PackageManager.getInstance().addPackageListener(this);
    }
}
