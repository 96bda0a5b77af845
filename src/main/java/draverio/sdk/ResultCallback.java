/*
 * Receives a result code, an optional message and an optional bundle.
 */
package draverio.sdk;

import android.os.Bundle;

public interface ResultCallback {
    void onResult(int code, String msg, Bundle data);
}
