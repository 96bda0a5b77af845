/*
 * Stand-in for vivo.app.themeicon.SystemFilletListener, a listener of the device maker's theme
 * icon service (in its framework; served by no registry): told when the system's corner
 * rounding (fillet) level changes.
 */
package vivo.app.themeicon;

public interface SystemFilletListener {

    void onSystemFilletChanged(int valueSide, int directionCorner);
}
