/*
 * Stand-in for com.vivo.push.sdk.BasePushMessageReceiver, the receiver base of the device maker's
 * push SDK (served by no registry; names kept as the obfuscated SDK has them). The maker's push
 * service app sends a received message to the app's receiver, and this base hands it on to the
 * hooks below: a pass-through message (extra "message") to j, a notification (extras "title",
 * "content" and the sender's custom "skip_content") to q when it arrives and to c when it is
 * clicked (extra "clicked"). The extras are this stand-in's own, chosen from what the hooks read.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import ba.NotificationArrivedResult;
import ba.UPSNotificationMessage;
import ba.UnvarnishedMessage;

public abstract class BasePushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "BasePushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("message")) {
            UnvarnishedMessage message = new UnvarnishedMessage();
            message.a(intent.getStringExtra("message"));
            j(context, message);
        } else if (intent.hasExtra("skip_content") || intent.hasExtra("content")) {
            UPSNotificationMessage message = new UPSNotificationMessage();
            message.a(intent.getStringExtra("title"));
            message.b(intent.getStringExtra("content"));
            message.e(intent.getStringExtra("skip_content"));
            if (intent.getBooleanExtra("clicked", false)) {
                c(context, message);
            } else {
                q(context, message);
            }
        } else {
            Log.d(TAG, "onReceive without a push message: " + intent.getAction());
        }
    }

    /** A transparent (pass-through) message arrived. */
    public void j(Context context, UnvarnishedMessage message) {
        Log.d(TAG, "onTransmissionMessage " + message);
    }

    /** A notification was clicked. */
    public void c(Context context, UPSNotificationMessage message) {
        Log.d(TAG, "onNotificationMessageClicked " + message);
    }

    /** A notification arrived; the result says whether the app shows it itself. */
    public NotificationArrivedResult q(Context context, UPSNotificationMessage message) {
        return new NotificationArrivedResult(null, false);
    }

    /** Whether the receiver takes messages while the app is in the foreground. */
    public boolean e(Context context) {
        return true;
    }

    /** Result of turning push on. */
    public void f(Context context, int code, String msg) {
        Log.d(TAG, "onPushOn code=" + code);
    }

    /** Result of turning push off. */
    public void g(Context context, int code, String msg) {
        Log.d(TAG, "onPushOff code=" + code);
    }

    /** The registration id was delivered. */
    public void d(Context context, String regId) {
        Log.d(TAG, "onReceiveRegId");
    }

    /** Result of setting aliases. */
    public void b(Context context, int code, List<String> success, List<String> failed, String msg) {
        Log.d(TAG, "onSetAlias code=" + code);
    }

    /** Result of binding an alias. */
    public void p(Context context, int code, String msg) {
        Log.d(TAG, "onBind code=" + code);
    }

    /** Result of deleting aliases. */
    public void a(Context context, int code, List<String> success, List<String> failed, String msg) {
        Log.d(TAG, "onDelAlias code=" + code);
    }

    /** The topic list was delivered. */
    public void l(Context context, int code, List<String> topics, String msg) {
        Log.d(TAG, "onListTags code=" + code);
    }

    /** Result of setting topics. */
    public void n(Context context, int code, List<String> success, List<String> failed, String msg) {
        Log.d(TAG, "onSetTags code=" + code);
    }

    /** Result of deleting topics. */
    public void o(Context context, int code, List<String> success, List<String> failed, String msg) {
        Log.d(TAG, "onDelTags code=" + code);
    }
}
