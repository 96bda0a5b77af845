/*
 * Stand-in for vivo.app.themeicon.IconColorListener, a listener of the device maker's theme
 * icon service (in its framework; served by no registry): told when the themed icon colors
 * change.
 */
package vivo.app.themeicon;

public interface IconColorListener {

    void onIconColorChanged(int simpleMode, int backColor, int foreColor, int mainColor,
            boolean isBackColorBright, boolean isMonoStyle);
}
