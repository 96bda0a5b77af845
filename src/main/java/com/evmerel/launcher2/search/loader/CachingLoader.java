package com.evmerel.launcher2.search.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * A loader that keeps its last result: started again, it hands that result back and loads only
 * when it has none or its content changed; a reset drops it. A subclass may hold results back
 * while its search is cleared ({@link #deliversNow()}).
 */
public abstract class CachingLoader<D> extends AsyncTaskLoader<D> {
    private D result;

    protected CachingLoader(Context context) {
        super(context);
    }

    /** Whether a result may be delivered now; a result that may not is dropped. */
    protected boolean deliversNow() {
        return true;
    }

    @Override
    public void deliverResult(D data) {
        // A refused result is neither cached nor delivered; the previous result stays.
        if (!deliversNow()) {
            return;
        }
        result = data;
        // Cached even while stopped, so the next start hands it back without loading.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            // Goes through deliverResult again, so deliversNow is checked once more.
            deliverResult(result);
        }
        // On a content change it loads again even though the cached result was just shown; the new
        // one replaces it.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        // Dropped after the load is cancelled, so the next start loads anew.
        result = null;
    }
}
