package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.core.VCodeThreadPool;

import java.util.HashSet;

/**
 * Receives network type changes from the single NetworkReceiver. Callbacks run on a thread-pool
 * thread, not on the broadcast thread.
 */
public interface ConnectivityListener {

    /**
     * Called back by the callback, communicated to the listener as a Bundle.
     *
     * @param bundle Holds the new network type under "network_type".
     */
    void onNetworkChanged(@NonNull Bundle bundle);

    /**
     * Network broadcast receiver.
     */
    class NetworkReceiver extends BroadcastReceiver {
        public static final String TAG = RuleUtil.genTag(NetworkReceiver.class);
        /**
         * Created eagerly when the class loads. The constructor reads the network type, so
         * TrackerConfigImpl must already hold a context.
         */
        public static final NetworkReceiver INSTANCE = new NetworkReceiver();
        // Store the listener of the current network change.
        public final HashSet<ConnectivityListener> listeners = new HashSet<>();
        // The current network type.
        public int networkType;
        // Register the network callback flag.
        public boolean registered;

        private NetworkReceiver() {
            TrackerConfigImpl trackerConfig = TrackerConfigImpl.getInstance();
            NetworkUtils.updateNetWorkType(trackerConfig.getContext());
            // Seeded with the current type, so the first broadcast only notifies listeners if the
            // type really changed.
            networkType = NetworkUtils.getNetWorkType();
        }

        public static NetworkReceiver getInstance() {
            return INSTANCE;
        }

        /**
         * Register a network state change listener.
         */
        public boolean addListener(ConnectivityListener listener) {
            // Adding, removing and receiver registration happen under the lock of the listener
            // set. The system receiver is registered once, when the first listener is newly added.
            synchronized (listeners) {
                boolean newAdded = listeners.add(listener);
                if (newAdded && !registered) {
                    // Register a network state change listener.
                    registerReceiver();
                }
                return newAdded;
            }
        }

        public final void registerReceiver() {
            registered = true;
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.setPriority(1000);
            if (Build.VERSION.SDK_INT > 33) {
                // Above API 33 the receiver is registered with an explicit export flag.
                TrackerConfigImpl.getInstance().getContext()
                    .registerReceiver(this, intentFilter,
                            Context.RECEIVER_EXPORTED);
            } else {
                TrackerConfigImpl.getInstance().getContext()
                        .registerReceiver(this, intentFilter);
            }
        }

        /**
         * Unregister the network state change listener.
         */
        public boolean removeListener(ConnectivityListener listener) {
            synchronized (listeners) {
                boolean removed = listeners.remove(listener);
                // The system receiver is dropped when the last listener leaves. The next add
                // registers it again.
                if (removed && listeners.isEmpty()) {
                    // Unregister the network state change listener.
                    unregisterReceiver();
                }
                return removed;
            }
        }

        public final void unregisterReceiver() {
            TrackerConfigImpl.getInstance().getContext().unregisterReceiver(this);
            registered = false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // ConnectivityManager.CONNECTIVITY_ACTION activation broadcast.
            NetworkUtils.updateNetWorkType(TrackerConfigImpl.getInstance().getContext());
            final int currentNetworkType = NetworkUtils.getNetWorkType();
            // Broadcasts that leave the type unchanged are ignored, so listeners only see
            // transitions.
            if (currentNetworkType == networkType) {
                return;
            }
            // Updated before dispatch, so the next broadcast is compared against this type.
            networkType = currentNetworkType;
            LogUtil.i(TAG, "on connectivity changed " + currentNetworkType);
            // Send the network change to each listener in the thread pool.
            VCodeThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    // All listeners get the same Bundle instance, with the type under
                    // "network_type".
                    Bundle bundle = new Bundle(1);
                    bundle.putInt("network_type", currentNetworkType);
                    // Listeners are called while the set's lock is held, so add and remove calls
                    // from other threads wait until dispatch ends. A listener must not add or
                    // remove listeners inside onNetworkChanged, because that changes the set
                    // during iteration.
                    synchronized (listeners) {
                        for (ConnectivityListener listener : listeners) {
                            listener.onNetworkChanged(bundle);
                        }
                    }
                }
            });
        }
    }
}
