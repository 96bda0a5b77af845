/*
 * Zoom listener with a zoomed-flag setter and in and out callbacks.
 */
package app.launcher.contract;

import com.evmerel.launcher2.LauncherListener;

public interface ZoomListener extends LauncherListener {
    void setZoomed(boolean zoomed);

    void onZoomIn();

    void onZoomOut();
}
