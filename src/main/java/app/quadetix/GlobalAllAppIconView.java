package app.quadetix;

import android.content.Context;

import com.evmerel.quadetix.GlobalAllAppContainer;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;

public class GlobalAllAppIconView extends AllAppsPresenter {
    /**
     * Adds no behaviour; it only passes the context and container to AllAppsPresenter.
     */
    public GlobalAllAppIconView(Context context, GlobalAllAppContainer container) {
        super(context, container);
    }
}
