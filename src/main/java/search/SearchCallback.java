package search;

/**
 * Callback of the global search overlay: the scroll progress of the panel and its state changes.
 */
public interface SearchCallback {
    void onProgress(float progress);

    void onStateChanged(boolean changing, boolean fromOverlay);
}
