/*
 * Reacts to a broadcast whose "pkgList" extra lists package names, and checks each package's
 * widgets on a background executor.
 */
package com.evmerel.launcher2.widgetdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.uninstall2.AppExecutors;
import log2.Logger;

public class WidgetDownloadBroadcastReceiver extends BroadcastReceiver {

    public  void onReceive(Context context, Intent intent) {
        try {
            // A missing intent, missing extras or missing extra ends the call quietly.
            if (intent == null || intent.getExtras() == null) {
                return;
            }
            String pkgListStr = intent.getExtras().getString("pkgList");
            Logger.debug("ModuleProviderBroadcastReceiver", pkgListStr);
            if (pkgListStr != null) {
                // The comma-separated list is split, e.g. "a,b," into "a" and "b", because split
                // drops trailing empty strings.
                final String[] packages = pkgListStr.split(",");
                if (packages.length > 0) {
                    // The try block covers only parsing and scheduling. The loop runs later on the
                    // executor thread, outside it.
                    AppExecutors.execute(new Runnable() {
                        @Override
                        public void run() {
                            for (String pkgName: packages) {
                                WidgetPackageManager.getInstance().checkWidgetsOfPackageNow(pkgName);
                            }
                        }
                    });
                    Logger.debug("ModuleProviderBroadcastReceiver", "com.evmerel.appstore.action.DOWNLOAD_MODULE SUCCESS");
                }
            }
        } catch (Exception e) {
            Logger.error("ModuleProviderBroadcastReceiver","com.evmerel.appstore.action.DOWNLOAD_MODULE e:" + e);
        }
    }
}
