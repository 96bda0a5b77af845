/*
 * CellPresenter for a CellGridView that adds nothing to its parent's behavior.
 */
package app.workspace;

import android.content.Context;

import app.launcher.contract.CellGridView;

public class OriginFolderCellPresenter extends CellPresenter {
    public OriginFolderCellPresenter(Context contxt, CellGridView container) {
        super(contxt, container);
    }
}
