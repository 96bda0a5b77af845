package com.evmerel.launcher2.search.loader;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;

import com.evmerel.launcher2.search.util.SearchUtils;

import log2.Logger;

/**
 * Runs the search page's loaders, one per id (the search type). Restarting an id abandons the
 * running load, so only the newest keyword's result is delivered; results are delivered only
 * while the search page is active.
 */
public class SearchLoaderManager {

    /** Creates the loader of an id and receives its results. */
    public interface LoaderCallbacks<D> {
        Loader<D> createLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    /**
     * Static: one switch for every manager.
     */
    private static volatile boolean sActive = false;

    private final String tag;
    private final boolean debug;
    private final SparseArray<LoaderInfo<?>> loaders = new SparseArray<>();

    /** tag names the owner in the log; the loaders take their own context; debug logs each start and dropped result. */
    public SearchLoaderManager(String tag, Context context, boolean debug) {
        this.tag = tag;
        this.debug = debug;
    }

    /** Whether finished loads reach their callbacks. */
    public static void setActive(boolean active) {
        sActive = active;
    }

    /** Starts a new load for id with a loader from callbacks, abandoning the one running for it. */
    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        LoaderInfo<?> old = loaders.get(id);
        if (old != null) {
            // Removed from the map before it is abandoned, so a late result from the old loader
            // also fails the loaders.get(id) check.
            loaders.remove(id);
            old.abandon();
        }
        // The old loader is gone even when none replaces it; id then has no loader.
        Loader<D> loader = callbacks.createLoader(id, args);
        if (loader == null) {
            if (debug) {
                Logger.debug(tag, "no loader for id " + id);
            }
            return null;
        }
        LoaderInfo<D> info = new LoaderInfo<>(id, loader, callbacks);
        loaders.put(id, info);
        // Registered before startLoading, because a caching loader delivers its cached result
        // inside startLoading.
        loader.registerListener(id, info);
        if (debug) {
            Logger.debug(tag, "start loader " + id + " " + loader);
        }
        loader.startLoading();
        return loader;
    }

    /** Stops and drops the loader of id; its callbacks hear onLoaderReset when it had delivered. */
    public void destroyLoader(int id) {
        LoaderInfo<?> info = loaders.get(id);
        if (info != null) {
            loaders.remove(id);
            info.destroy();
        }
    }

    /**
     * Binds a loader to its id and callbacks; once dead, through abandon or destroy, every result
     * it gets is dropped.
     */
    private final class LoaderInfo<D> implements Loader.OnLoadCompleteListener<D> {
        final int id;
        final Loader<D> loader;
        final LoaderCallbacks<D> callbacks;
        boolean delivered;
        boolean dead;

        LoaderInfo(int id, Loader<D> loader, LoaderCallbacks<D> callbacks) {
            this.id = id;
            this.loader = loader;
            this.callbacks = callbacks;
        }

        @Override
        public void onLoadComplete(Loader<D> l, D data) {
            // A result is unwanted when this info is dead, a newer loader holds the id, or the
            // page is inactive.
            if (dead || loaders.get(id) != this || !sActive) {
                if (debug) {
                    Logger.debug(tag, "drop result of loader " + id);
                }
                // A cursor nobody receives is closed here.
                if (data instanceof Cursor) {
                    SearchUtils.closeQuietly((Cursor) data);
                }
                return;
            }
            // Recorded so that destroy tells the callbacks to let go of the data.
            delivered = true;
            callbacks.onLoadFinished(l, data);
        }

        /** A newer load replaces this one: its result is no longer wanted. */
        void abandon() {
            dead = true;
            // The callbacks are not told; they keep the old data until the new load's result
            // replaces it.
            loader.unregisterListener(this);
            loader.cancelLoad();
            // A reset makes a caching loader drop its cached result.
            loader.reset();
        }

        void destroy() {
            dead = true;
            loader.unregisterListener(this);
            // The callbacks let go of the data before the loader releases it.
            if (delivered) {
                callbacks.onLoaderReset(loader);
            }
            loader.reset();
        }
    }
}
