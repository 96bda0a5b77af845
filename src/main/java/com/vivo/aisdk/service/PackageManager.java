/*
 * Process-wide singleton that relays package install and removal broadcasts to registered
 * listeners. init creates the listener list and registers the receiver using the context from
 * SdkGlobalHolder. Until init runs, addPackageListener silently ignores every call. The receiver
 * looks up the singleton on each broadcast and passes the package name to every non-null listener.
 * release empties the list and unregisters the receiver.
 */
package com.vivo.aisdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.aisdk.SdkGlobalHolder;

import java.util.ArrayList;
import java.util.List;

public class PackageManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * built instance.
     */
    private static volatile PackageManager sInstance;
    private List<IPackageListener> mListeners;
    private PackageReceiver mPackageReceiver;

    public static PackageManager getInstance() {
        if (sInstance == null) {
            synchronized (PackageManager.class) {
                if (sInstance == null) {
                    sInstance = new PackageManager();
                }
            }
        }
        return sInstance;
    }

    private PackageManager() {
    }

    private List<IPackageListener> getListeners() {
        return mListeners;
    }

    public void addPackageListener(IPackageListener listener) {
        if (mListeners == null) {
            return;
        }
        // A listener already in the list is not added twice, so it receives each broadcast once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void init() {
        // Each call starts a new empty list, so listeners added before a repeated init are
        // dropped.
        mListeners = new ArrayList<IPackageListener>();
        mPackageReceiver = new PackageReceiver();//监听安装包广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, and the filter must list that scheme or these
        // intents will not match.
        filter.addDataScheme("package");
        SdkGlobalHolder.getInstance().getContext().registerReceiver(mPackageReceiver, filter);
    }

    public void release() {
        if (mListeners != null) {
            mListeners.clear();
        }
        if (mPackageReceiver != null) {
            // The receiver is set to null afterwards, so a second release skips the unregister
            // call.
            SdkGlobalHolder.getInstance().getContext().unregisterReceiver(mPackageReceiver);
            mPackageReceiver = null;
        }
    }

    public void removePackageListener(IPackageListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    public interface IPackageListener {

        void onPackageAdded(String packageName);

        void onPackageRemoved(String packageName);
    }

    public static class PackageReceiver extends BroadcastReceiver {
        private PackageReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Uri uri = intent.getData();
            // For a URI such as package:com.example.app the scheme-specific part is
            // com.example.app; a broadcast with no data or no package name is ignored.
            if (uri == null || TextUtils.isEmpty(uri.getSchemeSpecificPart())) {
                return;
            }

            String action = intent.getAction();
            String packageName = intent.getData().getSchemeSpecificPart();

            if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, action)) {
                List<IPackageListener> listeners = PackageManager.getInstance().getListeners();
                if (listeners == null || listeners.size() == 0) {
                    return;
                }
                for (IPackageListener listener : listeners) {
                    if (listener != null) {
                        listener.onPackageAdded(packageName);
                    }
                }
            } else if (TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, action)) {
                List<IPackageListener> listeners = PackageManager.getInstance().getListeners();
                if (listeners == null || listeners.size() == 0) {
                    return;
                }
                for (IPackageListener listener : listeners) {
                    if (listener != null) {
                        listener.onPackageRemoved(packageName);
                    }
                }
            }
        }
    }
}
