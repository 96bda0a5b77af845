/*
 * Titled launcher item with a settable title and a FolderEditor presenter.
 */
package app.launcher.contract;

import app.anim.DirectionTable;
import app.uninstall2.PresenterView;

public interface WorkspaceScreenView extends TitledView, LauncherItem, PresenterView<FolderEditor>, DirectionTable {
    void setTitle(String title);
}
