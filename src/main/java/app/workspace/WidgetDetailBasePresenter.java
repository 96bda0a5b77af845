package app.workspace;

import android.content.Context;

import app.launcher.contract.CellGridView;

/**
 * Adds no behaviour; it only passes the context and grid container up to CellPresenter.
 */
public class WidgetDetailBasePresenter extends CellPresenter {
    public WidgetDetailBasePresenter(Context contxt, CellGridView container) {
        super(contxt, container);
    }
}
