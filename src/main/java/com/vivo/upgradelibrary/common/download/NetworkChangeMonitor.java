/*
 * Watches network changes for one NetworkRetryListener, which DownloadTask implements. register
 * picks one of two mechanisms. When SwitchUtils.isDisabled() is true it registers a
 * CONNECTIVITY_CHANGE broadcast receiver, Net21BelowReceiver; otherwise it registers a
 * ConnectivityManager network callback, Net21UpCallback, for a default NetworkRequest. Both inner
 * types call onMobileConnected for a cellular connection and onWifiConnected for Wi-Fi, so one
 * event can trigger both. unregister uses the same SwitchUtils check to decide what to release,
 * then drops the reference so a later register can start again.
 */
package com.vivo.upgradelibrary.common.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.utils.SwitchUtils;

/**
 * @moduleName: 网络状态变更监控
 */
public final class NetworkChangeMonitor {
    /**
     * Receives the mobile and Wi-Fi callbacks; register does nothing while it is null.
     */
    private NetworkRetryListener listener;
    /**
     * 网络监听
     */
    private Net21BelowReceiver receiver;
    /**
     * At most one of receiver and netCallback is non-null, because register creates one only when
     * both are null.
     */
    private Net21UpCallback netCallback;

    /**
     * 网络连接
     */
    private ConnectivityManager connectivityManager;


    /**
     * Implemented by DownloadTask to resume or fail a download when connectivity returns.
     */
    public interface NetworkRetryListener {
        void onMobileConnected();

        void onWifiConnected();
    }

    public NetworkChangeMonitor(NetworkRetryListener listener) {
        this.listener = listener;
    }

    /**
     * Static accessors used by the inner receiver and callback to read and fill the monitor's
     * fields.
     */
    public static ConnectivityManager getConnectivityManager(NetworkChangeMonitor monitor) {
        return monitor.connectivityManager;
    }

    public static NetworkRetryListener getListener(NetworkChangeMonitor monitor) {
        return monitor.listener;
    }

    /**
     * Returns the value it stored so the caller can use it directly.
     */
    public static ConnectivityManager setConnectivityManager(NetworkChangeMonitor monitor,
            ConnectivityManager connectivityManager) {
        monitor.connectivityManager = connectivityManager;
        return connectivityManager;
    }

    /**
     * A null context is ignored. In broadcast mode it unregisters and forgets the receiver. In
     * callback mode it unregisters the callback through ConnectivityManager and forgets it only if
     * that call succeeds; any exception is logged. The final log line runs even when nothing was
     * registered.
     */
    public final void unregister(Context context) {
        if (context == null) {
            return;
        }
        if (SwitchUtils.isDisabled()) {
            Net21BelowReceiver currentReceiver = this.receiver;
            if (currentReceiver != null) {
                context.unregisterReceiver(currentReceiver);
                this.receiver = null;
            }
        } else {
            Net21UpCallback currentCallback = this.netCallback;
            if (currentCallback != null) {
                try {
                    ConnectivityManager manager = (ConnectivityManager) context.
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (manager != null) {
                        manager.unregisterNetworkCallback(currentCallback);
                        this.netCallback = null;
                    }
                } catch (Exception e) {
                    LogUtils.log("NetWorkChangeUtils", "Exception:".concat(String.valueOf(e)), e);
                }
            }
        }

        LogUtils.log("NetWorkChangeUtils", "unregister NetWorkChangeUtils");
    }

    /**
     * Runs only when a context and a listener exist and nothing is registered yet, so calling it
     * again while registered has no effect.
     */
    public final void register(Context context) {
        if (context != null && this.receiver == null && this.netCallback == null && this.listener != null) {
            if (SwitchUtils.isDisabled()) {
                IntentFilter filter = new IntentFilter();
                // The legacy connectivity broadcast action; Net21BelowReceiver filters on the same
                // string.
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                if (this.receiver == null) {
                    this.receiver = new Net21BelowReceiver();
                }

                context.registerReceiver(this.receiver, filter);
                LogUtils.log("NetWorkChangeUtils", "register mNet21Below");
            } else {
                // A request built with the builder's defaults; the callback then sorts events by
                // transport itself.
                NetworkRequest request = (new NetworkRequest.Builder()).build();

                try {
                    ConnectivityManager manager = (ConnectivityManager) context.
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (manager != null) {
                        if (this.netCallback == null) {
                            this.netCallback = new Net21UpCallback();
                        }

                        // Android also calls onAvailable for networks that already match when the
                        // callback is registered, so an existing connection can trigger a retry
                        // right away.
                        manager.registerNetworkCallback(request, this.netCallback);
                        LogUtils.log("NetWorkChangeUtils", "register mNet21Up");
                    }
                } catch (Exception e) {
                    LogUtils.log("NetWorkChangeUtils", "Exception:".concat(String.valueOf(e)), e);
                }
            }

        }
    }

    /**
     * Broadcast-mode handler. On each connectivity change it reads the mobile and Wi-Fi states and
     * calls the listener for each one that is connected, mobile first.
     */
    public final class Net21BelowReceiver extends BroadcastReceiver {
        private Net21BelowReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            LogUtils.log("NetWorkChangeUtils", "net workchange");
            String action = intent.getAction();
            // Any other action delivered to this receiver is ignored.
            if (!"android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                return;
            }
            // Any exception, such as a null ConnectivityManager or NetworkInfo, is logged and the
            // event is dropped.
            try {
                ConnectivityManager manager = (ConnectivityManager) context.
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                // 0: 移动网络, 1: WLAN
                NetworkInfo.State mobileState = manager.getNetworkInfo(0).getState();
                NetworkInfo.State wifiState = manager.getNetworkInfo(1).getState();
                if (NetworkInfo.State.CONNECTED == mobileState) {
                    LogUtils.log("NetWorkChangeUtils", "NetWorkChange21Below: mobile");
                    if (NetworkChangeMonitor.getListener(NetworkChangeMonitor.this) != null) {
                        NetworkChangeMonitor.getListener(NetworkChangeMonitor.this).onMobileConnected();
                    }
                } else {
                    LogUtils.log("NetWorkChangeUtils", "NetWorkChange21Below: change");
                    if (NetworkChangeMonitor.getListener(NetworkChangeMonitor.this) != null) {
                        NetworkChangeMonitor.getListener(NetworkChangeMonitor.this);
                    }
                }

                if (NetworkInfo.State.CONNECTED == wifiState) {
                    LogUtils.log("NetWorkChangeUtils", "NetWorkChange21Below: wifi");
                    if (NetworkChangeMonitor.getListener(NetworkChangeMonitor.this) != null) {
                        NetworkChangeMonitor.getListener(NetworkChangeMonitor.this).onWifiConnected();
                    }
                }
            } catch (Exception e) {
                LogUtils.log("NetWorkChangeUtils", "Exception:".concat(String.valueOf(e)), e);
            }

        }
    }


    /**
     * Callback-mode handler. onAvailable classifies the new network by transport and calls the
     * listener; onLost only logs, so losing a network never triggers a retry.
     */
    public final class Net21UpCallback extends ConnectivityManager.NetworkCallback {
        private Net21UpCallback() {
        }

        @Override
        public final void onAvailable(Network network) {
            super.onAvailable(network);
            LogUtils.log("NetWorkChangeUtils", "NetWorkChange21Up: onAvailable");
            // Uses the module's context, not the one passed to register; without it the event is
            // dropped.
            Context context = ModuleBridge.getInstance().getContext();
            if (context == null) {
                return;
            }
            // Caches the ConnectivityManager on the first event. A failure is logged and leaves it
            // null, so the next event tries again.
            if (NetworkChangeMonitor.getConnectivityManager(NetworkChangeMonitor.this) == null) {
                try {
                    NetworkChangeMonitor.setConnectivityManager(NetworkChangeMonitor.this,
                            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                } catch (Exception e) {
                    String message = "Exception:".concat(String.valueOf(e));
                    LogUtils.log("NetWorkChangeUtils", message, e);
                }
            }

            if (NetworkChangeMonitor.getConnectivityManager(NetworkChangeMonitor.this) == null) {
                LogUtils.log("NetWorkChangeUtils", "get ConnectivityManager failed!!!");
            } else {
                NetworkCapabilities capabilities = NetworkChangeMonitor.
                        getConnectivityManager(NetworkChangeMonitor.this).getNetworkCapabilities(network);
                // getNetworkCapabilities returns null for a network the system no longer knows;
                // the event is then dropped.
                if (capabilities == null) {
                    LogUtils.log("NetWorkChangeUtils", "get networkCapabilities failed!!!");
                } else {
                    // 0: 移动网络, 1: WLAN
                    if (capabilities.hasTransport(0)) {
                        LogUtils.log("NetWorkChangeUtils", "NetWorkChange21Up: mobile");
                        if (NetworkChangeMonitor.getListener(NetworkChangeMonitor.this) != null) {
                            NetworkChangeMonitor.getListener(NetworkChangeMonitor.this).onMobileConnected();
                        }
                    } else {
                        LogUtils.log("NetWorkChangeUtils", "NetWorkChange21Up: change");
                        if (NetworkChangeMonitor.getListener(NetworkChangeMonitor.this) != null) {
                            NetworkChangeMonitor.getListener(NetworkChangeMonitor.this);
                        }
                    }

                    // Checked independently of the cellular branch, so a network reporting both
                    // transports calls both listener methods.
                    if (capabilities.hasTransport(1)) {
                        LogUtils.log("NetWorkChangeUtils", "NetWorkChange21Up: wifi");
                        if (NetworkChangeMonitor.getListener(NetworkChangeMonitor.this) != null) {
                            NetworkChangeMonitor.getListener(NetworkChangeMonitor.this).onWifiConnected();
                        }
                    }

                }
            }
        }

        @Override
        public final void onLost(Network network) {
            super.onLost(network);
            LogUtils.log("NetWorkChangeUtils", "NetWorkChange21Up: onLost");
        }
    }


}
