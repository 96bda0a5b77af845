package screenshot;

import android.graphics.Bitmap;

/**
 * Keeps the last snapshot bitmap of the launcher; released (recycled) when the launcher is destroyed.
 */
public class SnapshotManager {
    private static final SnapshotManager INSTANCE = new SnapshotManager();

    public static SnapshotManager getInstance() {
        return INSTANCE;
    }

    private Bitmap snapshot;

    public synchronized void setSnapshot(Bitmap bitmap) {
        // The previous bitmap is not recycled here; only release() recycles.
        snapshot = bitmap;
    }

    public synchronized Bitmap getSnapshot() {
        return snapshot;
    }

    public synchronized void release() {
        // A bitmap already recycled is left alone; getSnapshot returns null afterwards.
        if (snapshot != null && !snapshot.isRecycled()) {
            snapshot.recycle();
        }
        snapshot = null;
    }
}
