/*
 * Stand-in for the event reporter of the bundled security-key SDK (seckeysdk), whose obfuscated
 * library gives it a name unrelated to what it does. The real reporter
 * sends each cipher event (mode, status, event id, error code) to the maker's statistics
 * service, which is not part of this program; here each event is written to the log, and only
 * while the SDK's event switch (SDKCipherConfig.isOpenDarkPoint) is on.
 */
package qa;

import android.content.Context;
import android.util.Log;

import com.vivo.seckeysdk.utils.SDKCipherConfig;

public final class EventReporter {
    private static final String TAG = "SecurityKey";

    /** Status of a successful operation; 99 marks a failure. */
    public static final int STATUS_SUCCESS = 1;

    private EventReporter() {
    }

    /** One event: the cipher mode, the status (1 success, 99 failure), the event id and the error code. */
    public static void report(Context context, int mode, int status, int eventId, int errorCode) {
        if (!SDKCipherConfig.isOpenDarkPoint()) {
            return;
        }
        Log.i(TAG, describe(context, mode, status, eventId, errorCode));
    }

    /** An event about the given data; only its length is written, never the data itself. */
    public static void reportData(Context context, int mode, int status, int eventId, int errorCode, byte[] data) {
        if (!SDKCipherConfig.isOpenDarkPoint()) {
            return;
        }
        Log.i(TAG, describe(context, mode, status, eventId, errorCode) + ", dataLen=" + (data == null ? 0 : data.length));
    }

    /** An event with a short message (the caller cuts raw input down before passing it). */
    public static void reportMessage(Context context, int mode, int status, int eventId, int errorCode, String message) {
        if (!SDKCipherConfig.isOpenDarkPoint()) {
            return;
        }
        Log.i(TAG, describe(context, mode, status, eventId, errorCode) + ", msg=" + message);
    }

    private static String describe(Context context, int mode, int status, int eventId, int errorCode) {
        String pkg = context == null ? "" : context.getPackageName();
        return "event " + eventId + (status == STATUS_SUCCESS ? " ok" : " failed") + ", mode=" + mode
                + ", errorCode=" + errorCode + ", pkg=" + pkg;
    }
}
