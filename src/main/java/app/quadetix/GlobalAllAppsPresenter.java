package app.quadetix;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evmerel.quadetix.GlobalAllAppContainer;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;

import java.util.ArrayList;
import java.util.List;

public class GlobalAllAppsPresenter extends AllAppsPresenter {
    /**
     * Passes the context and container to AllAppsPresenter.
     */
    public GlobalAllAppsPresenter(Context context, GlobalAllAppContainer container) {
        super(context, container);
    }

    /**
     * The global drawer lists the apps QuadeTixManager loaded, not the main process's model.
     */
    @NonNull
    @Override
    public List<AppInfo> collectAppInfos() {
        return new ArrayList<>(QuadeTixManager.getInstance().getAllAppsList().getItems());
    }
}
