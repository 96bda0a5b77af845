/*
 * Callbacks invoked by the helpers: JoviVersionHelper calls onVersionChanged and JoviStateHelper
 * calls onStateChanged.
 */
package app.jovi;

import listener.Listener;

public interface LegacyListener extends Listener {

    void onStart();

    void onStop();

    void onVersionChanged();

    void onCode(int code);

    void onStateChanged();
}
