/*
 * Stand-in for a class of the device maker's push SDK (obfuscated, package ba): the answer of a
 * receiver to an arrived notification, the intent to open and whether the app handles it itself.
 */
package ba;

import android.content.Intent;

public class NotificationArrivedResult {
    private final Intent intent;
    private final boolean handledByApp;

    public NotificationArrivedResult(Intent intent, boolean handledByApp) {
        this.intent = intent;
        this.handledByApp = handledByApp;
    }

    public Intent a() {
        return intent;
    }

    public boolean b() {
        return handledByApp;
    }
}
