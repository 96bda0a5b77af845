/*
 * Declares one callback reporting whether a mode change succeeded, with an orientation.
 */
package app.callback;

public interface ModeChangeListener {

    void onModeChanged(boolean isSuccess, int orientaion);

}
