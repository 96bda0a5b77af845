package editor;

import android.view.View;

import java.lang.ref.WeakReference;

import log2.Logger;

/**
 * Keeps whether the desktop was changed by an edit (an item moved into a folder, for example)
 * since the state was last cleared, and the view of the item changed last.
 */
public final class ItemEditorHolder {
    private static final String TAG = "Launcher.ItemEditorHolder";
    private static final ItemEditorHolder INSTANCE = new ItemEditorHolder();

    private boolean desktopChanged;
    /**
     * Starts empty, so getLastChangedView is null before any change.
     */
    private WeakReference<View> lastChangedView = new WeakReference<>(null);

    private ItemEditorHolder() {
    }

    public static ItemEditorHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Records a change of the desktop.
     *
     * @param itemView the view of the item that changed, may be null
     * @param changed  whether the desktop is now changed
     * @param caller   who reports the change, for the log
     */
    public synchronized void setDesktopChanged(View itemView, boolean changed, String caller) {
        Logger.d(TAG, "setDesktopChanged " + changed + " from " + caller);
        desktopChanged = changed;
        // The view is kept only while the desktop is changed, so clearing also drops it. It is
        // held weakly, so a collected view reads as null.
        lastChangedView = new WeakReference<>(changed ? itemView : null);
    }

    public synchronized boolean isDesktopChanged() {
        return desktopChanged;
    }

    /** The view of the item changed last, or null when none is kept. */
    public synchronized View getLastChangedView() {
        return lastChangedView.get();
    }
}
