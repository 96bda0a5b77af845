/*
 * Stand-in for vivo.app.epm.ExceptionPolicyManager, the client of the device maker's exception
 * and performance monitoring service (in its framework; served by no registry). That service is
 * not rebuilt: each event is written to the log under its id.
 */
package vivo.app.epm;

import android.content.ContentValues;
import android.util.Log;

public class ExceptionPolicyManager {

    private static final String TAG = "ExceptionPolicyManager";

    private static final ExceptionPolicyManager sInstance = new ExceptionPolicyManager();

    public static ExceptionPolicyManager getInstance() {
        return sInstance;
    }

    /**
     * Reports an event (for example 2001, a dropped-frames event) that happened at the time.
     */
    public void reportEvent(int eventId, long time, ContentValues values) {
        Log.i(TAG, "reportEvent, id = " + eventId + ", time = " + time + ", " + values);
    }

    /**
     * Records an event for the service's statistics.
     */
    public void recordEvent(int eventId, long time, ContentValues values) {
        Log.i(TAG, "recordEvent, id = " + eventId + ", time = " + time + ", " + values);
    }
}
