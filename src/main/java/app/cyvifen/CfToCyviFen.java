package app.cyvifen;

import android.os.Bundle;

/**
 * Payload a Request2 carries to its service: the values of the request, keyed by name.
 */
public final class CfToCyviFen {

    private final Bundle mValues;

    public CfToCyviFen(Bundle values) {
        // Copied so later changes to the caller's bundle do not reach a queued request.
        this.mValues = values == null ? new Bundle() : new Bundle(values);
    }

    /** Returns the payload values; never null. */
    public Bundle getValues() {
        // The held bundle itself, so changes made through it reach the payload.
        return mValues;
    }
}
