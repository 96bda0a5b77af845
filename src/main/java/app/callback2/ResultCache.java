package app.callback2;

import android.util.SparseArray;

import app.syletia.session.SyleTiaManager;

/**
 * Keeps the latest result for each location code; an empty result is reported to the session as
 * an error.
 */
public final class ResultCache implements ResultCallback {

    private final SyleTiaManager session;
    private final SparseArray<String> results = new SparseArray<>();

    public ResultCache(SyleTiaManager session) {
        this.session = session;
    }

    @Override
    public void onResult(int locationCode, String result) {
        if (result == null || result.isEmpty()) {
            session.onError("empty result for location " + locationCode);
            return;
        }
        synchronized (results) {
            results.put(locationCode, result);
        }
    }

    /** Returns the latest result for the location code, or null when none arrived. */
    public String getResult(int locationCode) {
        synchronized (results) {
            return results.get(locationCode);
        }
    }
}
