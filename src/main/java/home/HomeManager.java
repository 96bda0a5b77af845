package home;

import android.content.Context;

import java.util.ArrayList;

import app.workspace2.ItemInfo2;
import codes.LayoutInfo;
import log2.Logger;

/**
 * Holds the home layout of the simple-mode table (table style 2). A layout restored from the
 * cloud or brought over by a device transfer is applied here; the location table then builds the
 * simple home screen from its items instead of the OEM defaults.
 */
public class HomeManager {
    private static final String TAG = "HomeManager";

    private final Context context;
    private final Object lock = new Object();
    private final ArrayList<ItemInfo2> locationItems = new ArrayList<>();

    public HomeManager(Context context) {
        // Keeps the application context so no activity is held; the given context is used only
        // when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @return true once a layout with at least one item was applied
     */
    public boolean hasLocationConfig() {
        synchronized (lock) {
            return !locationItems.isEmpty();
        }
    }

    /**
     * @return a copy of the applied items, empty when none was applied
     */
    public ArrayList<ItemInfo2> getLocationItems() {
        synchronized (lock) {
            // Returns a copy, so callers can iterate it without the lock and without seeing later
            // changes.
            return new ArrayList<>(locationItems);
        }
    }

    /**
     * Replaces the held items with the favourites of the layout; a null layout is ignored.
     */
    public void applyLayoutInfo(LayoutInfo layoutInfo) {
        if (layoutInfo == null) {
            return;
        }
        // Favourites are read before the lock is taken, so the lock covers only the list swap.
        ArrayList<ItemInfo2> favorites = layoutInfo.getFavorites();
        synchronized (lock) {
            // The old items are cleared even when favourites is null, so such a layout leaves no
            // items and hasLocationConfig returns false.
            locationItems.clear();
            if (favorites != null) {
                locationItems.addAll(favorites);
            }
        }
        Logger.debug(TAG, "applyLayoutInfo: " + locationItems.size() + " items, package "
                + context.getPackageName());
    }

    public void applyLayout(LayoutInfo layoutInfo) {
        applyLayoutInfo(layoutInfo);
    }
}
