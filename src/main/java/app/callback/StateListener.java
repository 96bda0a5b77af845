/*
 * Declares callbacks for show, hide and visibility changes with a type code.
 */
package app.callback;

public interface StateListener {

    void onShow();

    void onHide();

    void onVisibilityChanged(boolean isVisibility, int visibilityType);
}
