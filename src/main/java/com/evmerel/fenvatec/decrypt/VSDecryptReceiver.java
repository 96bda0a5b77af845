/*
 * Answers the settings privacy-decrypt broadcast by inserting a row into the settings decrypt
 * provider that carries this app's package name and position 2. The insert is posted to
 * BackgroundExecutor rather than run inside onReceive. The last path segment of the returned URI
 * is then logged.
 */
package com.evmerel.fenvatec.decrypt;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.thread.BackgroundExecutor;

public class VSDecryptReceiver extends BroadcastReceiver  {

    private void notifySettings(Context context, int position) {
        Logger.logDebug("Launcher.PrivacyEncryption", "noticeSettings...");
        ContentValues values = new ContentValues();
        values.put("packageName", context.getPackageName());
        values.put("position", position);
        Uri uri = Uri.parse("content://com.android.settings.privacy.decrypt");
        Uri res = context.getContentResolver().insert(uri, values);
        // A null result means the provider returned no row URI, so the same insert is tried
        // exactly once more. A second null is only logged.
        if (res == null) {
            res = context.getContentResolver().insert(uri, values);
        }
        Logger.logDebug("Launcher.PrivacyEncryption",
                "last path segment: " + (res == null ? null : res.getLastPathSegment()));
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (Logger.DEBUG) {
            Logger.logInfo("Launcher.Receiver", "action = " + action);
        }
        if ("com.android.settings.privacy.decrypt".equals(action)) {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifySettings(context, 2);
                }
            });
        }
    }
}
