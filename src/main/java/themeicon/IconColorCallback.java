/*
 * Base class for icon color change callbacks; subclasses implement onIconColorChanged.
 */
package themeicon;

import vivo.app.themeicon.IIconColorChangeCallback;

public abstract class IconColorCallback extends IIconColorChangeCallback.Stub{
    public IconColorCallback() {
    }

}
