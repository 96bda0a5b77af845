/*
 * Forwards storage media removed, eject, mounted and unmounted broadcasts to a Handler. Each
 * received intent becomes the obj of a message with what 0, handled on that handler's thread.
 * register and unregister use the context given to the constructor, and Android's
 * unregisterReceiver throws if this receiver is not registered.
 */
package com.evmerel.launcher2.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

public class SearchingReceiver extends BroadcastReceiver {
    private Context context;
    private Handler handler;
    private IntentFilter filter;

    public SearchingReceiver(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_REMOVED");
        filter.addAction("android.intent.action.MEDIA_EJECT");
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        // media broadcasts carry the volume as a file: URI; a filter without the scheme never matches them
        filter.addDataScheme("file");
    }

    public void register() {
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Message msg = handler.obtainMessage(0);
        msg.obj = intent;
        handler.sendMessage(msg);
    }
}
