package com.vivo.aiarch.easyipc.session;

import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.aiarch.easyipc.core.channel.IpcChannel;
import com.vivo.aiarch.easyipc.core.channel.IpcService;
import com.vivo.aiarch.easyipc.log.EasyIpcLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the bound remote services: every 30 seconds each one is pinged, and one whose binder died
 * without a disconnect callback is unbound so the next call binds it again. IpcChannel stops the
 * monitor when no service stays bound.
 */
public class ServiceMonitor {

    /**
     * 30 s between checks.
     */
    private static final long CHECK_INTERVAL_MS = 30 * 1000;

    private static final ServiceMonitor INSTANCE = new ServiceMonitor();

    /**
     * Keyed "process/service class name", so a service is watched only once.
     */
    private final Map<String, Class<? extends IpcService>> mWatched = new HashMap<>();
    private Handler mHandler;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            Map<String, Class<? extends IpcService>> watched;
            synchronized (ServiceMonitor.this) {
                // A copy is taken under the lock, so isServiceAlive and forceUnbind run without
                // holding it.
                watched = new HashMap<>(mWatched);
            }
            IpcChannel channel = IpcChannel.getInstance();
            for (Map.Entry<String, Class<? extends IpcService>> e : watched.entrySet()) {
                // Cut at the last '/', so a process name that itself contains '/' is still
                // recovered whole.
                String processName = e.getKey().substring(0, e.getKey().lastIndexOf('/'));
                if (!channel.isServiceAlive(processName, e.getValue())) {
                    EasyIpcLog.warn("ServiceMonitor: " + e.getKey() + " is dead");
                    synchronized (ServiceMonitor.this) {
                        mWatched.remove(e.getKey());
                    }
                    channel.forceUnbind(processName, e.getValue());
                }
            }
            synchronized (ServiceMonitor.this) {
                // Posts the next check only while something is still watched and stop has not run.
                // An empty map ends the loop until the next watch.
                if (mHandler != null && !mWatched.isEmpty()) {
                    mHandler.postDelayed(this, CHECK_INTERVAL_MS);
                }
            }
        }
    };

    public static ServiceMonitor getInstance() {
        return INSTANCE;
    }

    private ServiceMonitor() {
    }

    public synchronized void watch(String processName, Class<? extends IpcService> serviceClz) {
        // A new check is posted only when the map was empty. Otherwise one is already pending and
        // a second chain would start.
        boolean idle = mWatched.isEmpty();
        mWatched.put(processName + "/" + serviceClz.getName(), serviceClz);
        if (mHandler == null) {
            // The thread is created on first use, and again after stop has quit it.
            HandlerThread thread = new HandlerThread("EasyIpcMonitor");
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }
        if (idle) {
            mHandler.removeCallbacks(mCheck);
            mHandler.postDelayed(mCheck, CHECK_INTERVAL_MS);
        }
    }

    public synchronized void stop() {
        mWatched.clear();
        if (mHandler != null) {
            mHandler.removeCallbacks(mCheck);
            // Pending checks were removed above; with mHandler null a running check does not post
            // again.
            mHandler.getLooper().quitSafely();
            mHandler = null;
        }
    }
}
