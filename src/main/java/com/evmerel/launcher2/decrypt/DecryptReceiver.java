/*
 * Handles the settings privacy-decrypt action. Off the main thread, it inserts this app's package
 * name and a position into the settings decrypt content provider. If the first insert returns
 * null, it retries once, and the resulting URI is only logged.
 */
package com.evmerel.launcher2.decrypt;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import tracker2.BackgroundExecutor;
import log2.Logger;

public class DecryptReceiver extends BroadcastReceiver{

    /**
     * The position passed from onReceive is always 2.
     */
    private void noticeSettings(Context context, int position) {
        Logger.info("Launcher.PrivacyEncryption", "noticeSettings...");
        ContentValues values = new ContentValues();
        String packageName = context.getPackageName();
        values.put("packageName", packageName);
        values.put("position", position);
        Uri where = Uri.parse("content://com.android.settings.privacy.decrypt");
        Uri c = context.getContentResolver().insert(where, values);
        // A null result means no row URI came back. One retry follows, and its result is kept
        // either way.
        if (null == c) {
            c = context.getContentResolver().insert(where, values);
        }
        Logger.info("Launcher.PrivacyEncryption",
                "last path segment: " + (c == null ? null : c.getLastPathSegment()));
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (Logger.DEBUG) {
            Logger.debug("Launcher.Receiver", "action = " + action);
        }
        if ("com.android.settings.privacy.decrypt".equals(action)) {
            // A content-resolver insert may block, so it runs on the background executor and
            // onReceive returns immediately.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    noticeSettings(context, 2);
                }
            });
        }
    }
}
