/*
 * Binds the provider's app items to all-app icon views in a four-column vertical grid. Each new
 * view holder gets its own icon presenter. On bind, the item's DownloadInfo and the icon are
 * linked both ways, the title and badges are refreshed, and the item's index becomes the
 * presenter's position. The layout manager is created once here and handed to the container; it
 * uses a custom smooth scroller and logs layout exceptions instead of throwing them. Binding can
 * be switched off, which leaves recycled views showing their previous content.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.ui.AllAppsProvider;
import com.evmerel.fenvatec.ui.contract.ItemIconContract;
import com.evmerel.fenvatec.ui.icon.VSAllAppIcon;
import com.evmerel.fenvatec.ui.presenter.AllAppIconPresenter;
import com.evmerel.fenvatec.util.log.LogUtils2;

public class VSAllAppsGridAdapter extends RecyclerView.Adapter {
    final int columnCount = 2;
    private boolean paused = false;

    private Context context;
    private AllAppsProvider appsProvider;
    private LayoutInflater inflater;
    private RecyclerView.LayoutManager layoutManager;
    private boolean bindEnabled = true;


    public VSAllAppsGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        layoutManager = new AppsGridLayoutManager(this.context);
    }

    public static class AppsGridLayoutManager extends GridLayoutManager {
        public AppsGridLayoutManager(Context c) {
            super(c, 4, RecyclerView.VERTICAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Speed of 25 ms per inch. Example: at 420 dpi this is about 0.06 ms per
                    // pixel, so a 1000 px scroll takes about 60 ms.
                    final float speedPerPixel = 25F / displayMetrics.densityDpi;
                    LogUtils2.debug("AllAppsGridAdapter", "speedPerPixel " + speedPerPixel);

                    return speedPerPixel;

                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // Any exception during layout is logged and swallowed, so it does not reach the
                // caller.
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                LogUtils2.error("AllAppsGridAdapter", "crash in recylerview : ", e);
            }
        }
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateAppViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so every holder comes from onCreateAppViewHolder.
        return 1;
    }

    public AppViewHolder onCreateAppViewHolder(ViewGroup viewGroup, int viewType) {
        LogUtils2.debug("AllAppsGridAdapter", "onCreateViewHolder");
        VSAllAppIcon icon =
                (VSAllAppIcon) inflater.inflate(R.layout.all_app_icon, viewGroup, false);
        AllAppIconPresenter presenter = new AllAppIconPresenter(LauncherApplication.getInstance(),
                icon);
        icon.setPresenter(presenter);

        AppViewHolder viewHolder = new AppViewHolder(icon);

        return viewHolder;
    }

    public void setCheckable(boolean checkable) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always succeeds, because every holder is created by onCreateAppViewHolder.
        bindAppViewHolder((AppViewHolder) holder, position);
    }

    public void setDataSource(AllAppsProvider p) {
        appsProvider = p;
    }

    public void bindAppViewHolder(AppViewHolder vh, final int position) {
        if (!isBindEnabled()) {
            return;
        }

        // Requires a data source set by setDataSource and a position inside its list. Each element
        // must be an AllAppsList.AppItem, or the cast fails.
        DownloadInfo info = ((AllAppsList.AppItem) appsProvider.getAppItems().get(position)).info;
        LogUtils2.debug("AllAppsGridAdapter", "onBindViewHolder position=" + position + ", title=" + info.getTitle());
        info.markBound(true);
        ItemIconContract.IconPresenter pp = vh.icon.getPresenter();
        // Logs the item this recycled holder showed before, when its presenter still holds one.
        if (pp != null && pp instanceof AllAppIconPresenter && pp.getInfo() != null) {
            LogUtils2.debug("AllAppsGridAdapter", "onBindViewHolder original bind item:"
                    + pp.getInfo().toDebugString());
        }
        vh.icon.updateTitleBgFromWallpaper();
        vh.icon.setTitle(info.getTitle());
        vh.icon.showUnPickedBadge(false);

        // The badge is set either way, so a recycled view does not keep the previous item's
        // selected state.
        if (info.isSelectedMode()) {
            vh.icon.showSelectedBadge(false);
        } else {
            vh.icon.hideSelectedBadge(false);
        }

        // The info keeps the presenter and the icon. The presenter gets the info and the item's
        // own index as its position.
        info.attachPresenter(vh.icon.getPresenter());
        vh.icon.getPresenter().bindInfo(info, false);
        vh.icon.isAcceptingInfo((ItemInfo) info, info.getIndex());
        vh.icon.getPresenter().setPosition(info.getIndex());

        AllAppIconPresenter p = (AllAppIconPresenter) vh.icon.getPresenter();
        info.setIcon(vh.icon);
        // The adapter position is stored separately from the item index passed to setPosition
        // above.
        p.position = position;

        // In the menu all-apps state, the temporary-activation flag and notification badges are
        // hidden.
        if ((FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isMenuAllAppsState())) {
            vh.icon.hideTempActivateFlag(false);
            vh.icon.hideNotificationBadge(false);
        }

        // A recycled icon that is not VISIBLE is made visible again on bind.
        if (vh.icon.getVisibility() != View.VISIBLE) {
            LogUtils2.debug("AllAppsGridAdapter", "visible " + vh.icon.getVisibility());
            vh.icon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero when no provider or list is set, so the grid stays empty until
        // setDataSource supplies items.
        int counts = 0;
        if (appsProvider != null && appsProvider.getAppItems() != null) {
            counts += appsProvider.getAppItems().size();
        }

        LogUtils2.debug("AllAppsGridAdapter", "adapter items counts: " + counts);
        return counts;
    }

    public void setBindEnabled(boolean bindEnabled) {
        this.bindEnabled = bindEnabled;
    }

    public boolean isBindEnabled() {
        return bindEnabled;
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        boolean selected = true;
        VSAllAppIcon icon;

        public AppViewHolder(VSAllAppIcon icon) {
            super(icon);
            this.icon = icon;
        }
    }
}
