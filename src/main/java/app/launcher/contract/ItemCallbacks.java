/*
 * Item listener that adds start and stop hooks to edit-mode and launcher callbacks.
 */
package app.launcher.contract;

import com.evmerel.launcher2.LauncherListener;

import app.drag.InfoItemView;

public interface ItemCallbacks extends EditModeListener, LauncherListener, InfoItemView {

    void onStart();

    void onStop();
}
