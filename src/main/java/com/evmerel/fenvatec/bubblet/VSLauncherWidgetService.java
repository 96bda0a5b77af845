/*
 * A bound service that hands out the binder from WidgetServiceProvider to clients binding with the
 * expected action and refuses all other intents by returning null. The "package" extra is only
 * logged. The other lifecycle callbacks defer to Service and at most log.
 */
package com.evmerel.fenvatec.bubblet;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.evmerel.fenvatec.util.LogUtils2;

public final class VSLauncherWidgetService extends Service {

    private final String packageExtraKey = "package";

    private final String serviceAction = "vivo.intent.component.server.action";

    @Override
    public IBinder onBind(Intent intent) {
         // A null intent or any other action gets a null binder, so that client receives no
         // interface.
         if (intent == null || !serviceAction.equals(intent.getAction())) {
             return null;
         }

          Bundle bundle = intent.getExtras();
          if (bundle != null) {
                // The package name is read only for the log and does not affect which binder is
                // returned.
                String widgetPkg = bundle.getString(packageExtraKey);
                if (widgetPkg != null) {
                 LogUtils2.Logger.log("LauncherWidgetService", "onBind widget pkg "
                          + widgetPkg);
                        }
                }

          // The binder comes from the provider singleton, not from anything specific to this
          // intent.
          return (IBinder) WidgetServiceProvider.getInstance().getBinder();
         }
    
        
    
        @Override
         public void onCreate() {
             super.onCreate();
            LogUtils2.Logger.log("LauncherWidgetService",  "widget service onCreate");
         }
    
         @Override
         public void onDestroy() {
             super.onDestroy();
            LogUtils2.Logger.log("LauncherWidgetService",  "widget service onDestroy");
         }
    
         @Override
         public void onLowMemory() {
             super.onLowMemory();
         }
    
         @Override
         public void onRebind(Intent intent) {
             super.onRebind(intent);
         }
    
         @Override
         public int onStartCommand(Intent intent, int flags, int startId) {
             // Keeps Service's default restart behaviour; this service does no work on start.
             return super.onStartCommand(intent, flags, startId);     
         }
    
         @Override
         public boolean onUnbind(Intent intent) {
               LogUtils2.Logger.log("LauncherWidgetService", "onUnbind ");
             return super.onUnbind(intent);
         }
    
}
