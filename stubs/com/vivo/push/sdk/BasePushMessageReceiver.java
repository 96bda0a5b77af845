/*
 * Stand-in for com.vivo.push.sdk.BasePushMessageReceiver, the receiver base of the device maker's
 * push SDK (served by no registry; names kept as the obfuscated SDK has them). The real base
 * decodes the broadcasts of the maker's push service app and calls the hooks below. Without that
 * app there is no push channel (see push.PushManager), so no broadcast carries a push message and
 * the hooks are never reached from onReceive; subclasses still get the hooks' base behaviour.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import ba.b_2;
import ba.c_2;
import ba.d_2;

public abstract class BasePushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "BasePushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Push messages only come from the push service app, which this build has no channel to.
        Log.d(TAG, "onReceive without push channel: " + (intent == null ? null : intent.getAction()));
    }

    /** A transparent (pass-through) message arrived. */
    public void j(Context context, d_2 message) {
        Log.d(TAG, "onTransmissionMessage " + message);
    }

    /** A notification was clicked. */
    public void c(Context context, c_2 message) {
        Log.d(TAG, "onNotificationMessageClicked " + message);
    }

    /** A notification arrived; the result says whether the app shows it itself. */
    public b_2 q(Context context, c_2 message) {
        return new b_2(null, false);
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
