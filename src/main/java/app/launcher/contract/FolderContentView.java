/*
 * Folder content page driven by a DrawerPageView presenter; it accepts content views and exposes
 * its current OriginFolderCellLayout.
 */
package app.launcher.contract;

import android.view.View;

import com.evmerel.launcher2.ui.originfolder.OriginFolderCellLayout;

import app.uninstall2.PresenterView;

public interface FolderContentView extends PageLayoutView, PresenterView<DrawerPageView> {

    void addContentView(View view);

    OriginFolderCellLayout getCurrentFolderCellLayout();
}
