package overlay;

/**
 * Callback for Mirafen scroll progress and the begin and end of the gesture.
 */
public interface OverlayCallback {
    void onProgress(float f, boolean z);

    void onScrollBegin();

    void onScrollEnd();
}
