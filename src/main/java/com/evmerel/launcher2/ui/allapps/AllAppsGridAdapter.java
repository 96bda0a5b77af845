/*
 * Adapter for a four-column vertical grid of app icons, optionally preceded by one full-width
 * suggestions row when AllAppSuggestionsManager reports that the suggestion view is showing.
 * getItemCount, getItemViewType and onBindViewHolder all read that same flag, so adapter positions
 * are shifted by one against the presenter's item list while the row is shown. The app list comes
 * from the AllAppsPresenter set through setAllAppsView, which must be set before app rows are
 * bound. Binding an app icon reads launcher-wide state (process, all-apps state, pendingState,
 * menu states, theme, night mode) to choose between asynchronous and synchronous icon loading,
 * badges, text colour and accessibility delegates.
 */
package com.evmerel.launcher2.ui.allapps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;
import com.evmerel.launcher2.ui.icon.AllAppIcon;

import allapps.controller.AllAppSuggestionsManager;
import allapps.controller.AppLibraryViewController;
import allapps.controller.BaseDrawerController;

import app.launcher.accessibility.TalkBackManager;
import app.quadetix.GlobalAppIconPresenter;
import app.nightmode.NightModeHelper;
import app.workspace.AllAppIconPresenter;
import app.workspace.IconPresenter;
import app.util3.TraceHelper;
import log2.Logger;

public class AllAppsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AllAppsGridAdapter";
    public LayoutInflater inflater;
    public AppsGridLayoutManager layoutManager;
    public AllAppsPresenter allAppsView;
    public Context context;
    public GridSpanSizer spanSizer;
    public boolean hideSuggestions = false;
    /**
     * When false, onBindViewHolder returns early for app holders and leaves them with whatever
     * they last showed; the suggestion row is still bound.
     */
    public boolean appsBindable = true;
    /**
     * Any nonzero value makes shouldUseSimpleLayout return true outside the QuadeTix process, so
     * icons are loaded through updateIconAsync.
     */
    public int pendingState = 0;
    /**
     * The suggestion row (view type 0) takes all 4 spans of the grid so it fills a row on its own;
     * every app icon takes 1 span. Span index caching lets GridLayoutManager reuse computed
     * indexes instead of recomputing them on each layout.
     */
    public class GridSpanSizer extends GridLayoutManager.SpanSizeLookup {
        public GridSpanSizer() {
            super();
            setSpanIndexCacheEnabled(true);
        }

        @Override
        public int getSpanSize(int position) {
            // With suggestions showing, position 0 spans 4, so positions 1 to 4 form the first row
            // of icons and position 5 starts the next.
            int spanSize = 1;
            switch (getItemViewType(position)) {
                //查询建议页面填满per row
                case 0:
                    spanSize = 4;
                    break;
                default:
                    break;
            }
            return spanSize;
        }
    }

    /**
     * The span lookup is attached here because its full-row size of 4 must match the 4 columns of
     * AppsGridLayoutManager.
     */
    public AllAppsGridAdapter(Context c) {
        context = c;
        inflater = LayoutInflater.from(c);
        layoutManager = new AppsGridLayoutManager(context);
        spanSizer = new GridSpanSizer();
        layoutManager.setSpanSizeLookup(spanSizer);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public boolean getAppsBindable() {
        return appsBindable;
    }

    /**
     * Fixed at 4 columns, vertical, not reversed. Any exception thrown during a layout pass is
     * logged and swallowed rather than propagated.
     */
    public static class AppsGridLayoutManager extends GridLayoutManager {
        public AppsGridLayoutManager(Context context) {
            super(context, 4, RecyclerView.VERTICAL, false);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "crash in recylerview : ", e);
            }
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           int position) {
            // calculateSpeedPerPixel returns milliseconds per pixel, so 25 divided by densityDpi
            // means about 25 ms per inch of travel; at 480 dpi that is about 0.052 ms per pixel,
            // so a 1000 px scroll runs for about 52 ms.
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(
                    recyclerView.getContext()) {
                @Override
                public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    float speedPerPixel = 25f / displayMetrics.densityDpi;
                    Logger.debug(TAG, "speedPerPixel " + speedPerPixel);
                    return speedPerPixel;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    public static class AllAppsViewHolder extends RecyclerView.ViewHolder {
        public AllAppIcon icon;
        public boolean enabled = true;

        public AllAppsViewHolder(@NonNull AllAppIcon itemView) {
            super(itemView);
            icon = itemView;
        }

        public void setTextColor(int color) {
            if (icon != null) {
                icon.setTextColor(color);
            }
        }
    }

    public static class AllAppsSuggestionViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;

        public AllAppsSuggestionViewHolder(@NonNull LinearLayout itemView) {
            super(itemView);
            container = itemView;
        }

        /**
         * Static accessor for the holder's container, used when the suggestion row is bound.
         */
        public static LinearLayout getContainer(AllAppsSuggestionViewHolder viewHolder) {
            return viewHolder.container;
        }
    }

    public void setAllAppsView(AllAppsPresenter appView) {
        allAppsView = appView;
    }

    public void setHideSuggestions(boolean hide) {
    }

    public void setPendingState(int state) {
        pendingState = state;
    }

    public void setAppsBindable(boolean bindable) {
        appsBindable = bindable;
    }

    @Override
    public int getItemCount() {
        // The suggestion row counts as one item: 20 apps with suggestions showing gives 21, and
        // with no presenter or no item list the count is just 0 or 1.
        int count = AllAppSuggestionsManager.getInstance().isSuggestionViewShowing() ? 1 : 0;
        if (allAppsView != null && allAppsView.getAdapterItems() != null) {
            count += allAppsView.getAdapterItems().size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only while suggestions show, is type 0; this must agree with
        // getItemCount and the one-position offset in onBindViewHolder.
        if (AllAppSuggestionsManager.getInstance().isSuggestionViewShowing() && position == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * True outside the QuadeTix process when pendingState is nonzero or the launcher is not in the
     * all-apps state. False in the QuadeTix process or when no Launcher instance exists.
     */
    public final boolean shouldUseSimpleLayout() {
        if (!LauncherApplication.isQuadeTixProcess()) {
            if (pendingState != 0) {
                return true;
            }
            if (Launcher.getInstance() != null) {
                return !Launcher.getInstance().isAllAppsState();
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 @SuppressLint("RecyclerView") int pos) {
        int viewType = getItemViewType(pos);
        // The suggestion view belongs to the manager and is taken from it on each bind; the
        // container is cleared first so it holds just that one child. If no view is available, the
        // container is left as it was.
        if (viewType == 0 && holder instanceof AllAppsSuggestionViewHolder) {
            AllAppsSuggestionViewHolder allAppSuggestionsHolder = (AllAppsSuggestionViewHolder) holder;
            AllAppSuggestionsView view = AllAppSuggestionsManager.getInstance().takeAllAppSuggestionsView(false, "onBindViewHolder");
            if (view != null) {
                AllAppSuggestionsManager.getInstance().refreshView(false);
                AllAppsSuggestionViewHolder.getContainer(allAppSuggestionsHolder).removeAllViews();
                AllAppsSuggestionViewHolder.getContainer(allAppSuggestionsHolder).addView(view);
            } else {
                Logger.warn(TAG, "onBindViewHolder allAppSuggestionsView == null !!!");
            }
        } else {
            // A holder that does not match the view type for this position is left unbound.
            if (!(holder instanceof AllAppsViewHolder)) {
                Logger.debug(TAG, "onBindViewHolder ! AllAppsViewHolder return!");
                return;
            }

            if (!getAppsBindable()) {
                Logger.debug(TAG, "onBindViewHolder apps return！");
                return;
            }

            // Converts the adapter position to an index in the presenter's list: with suggestions
            // showing, pos 5 becomes index 4. Row, column and the presenter position below all use
            // this index.
            int position = pos;
            if (AllAppSuggestionsManager.getInstance().isSuggestionViewShowing()) {
                position = pos - 1;
            }
            AllAppsViewHolder allAppsHolder = (AllAppsViewHolder) holder;
            // Each entry in the presenter's list must be a RegularAllAppsList.AdapterItem, or this
            // cast throws.
            AppInfo appInfo = ((RegularAllAppsList.AdapterItem) allAppsView.getAdapterItems().get(position)).appInfo;
            Logger.debug(TAG, "onBindViewHolder-apps position:" + position + ",title:" + appInfo.getTitle());
            appInfo.setAvailable(true);
            // The trace starts after the early returns, so each trace begun here reaches the
            // endTraceInstance call at the end of this branch.
            TraceHelper.instance.beginTrace("onBindViewHolder_" + appInfo.getTitle());
            allAppsHolder.icon.refreshStyle();
            allAppsHolder.icon.setTitle(appInfo.getTitle());
            if (!LauncherApplication.isQuadeTixProcess()) {
                updateIconState(allAppsHolder.icon);
                // Picked apps show the folder badge; the others hide it.
                if (!appInfo.isPicked()) {
                    allAppsHolder.icon.hideFolderBadge(false);
                } else {
                    allAppsHolder.icon.showFolderBadge(false);
                }
            }

            // Undoes the 0.9036 scale applied in onCreateViewHolder, so bound icons draw at full
            // size.
            if (!LauncherApplication.isQuadeTixProcess()) {
                allAppsHolder.icon.setScaleX(1.0f);
                allAppsHolder.icon.setScaleY(1.0f);
            }

            // Links the app and the icon presenter both ways; the presenter is bound first with
            // the app info and bound again with the attribute after the icon image is updated.
            appInfo.setItemView(allAppsHolder.icon.getPresenter());
            allAppsHolder.icon.getPresenter().bindInfo(appInfo, false);
            // Without an attribute the long-click tag is cleared so a recycled icon does not keep
            // the previous app's component name.
            ItemAttribute itemAttr = appInfo.getAttribute();
            if (itemAttr != null) {
                allAppsHolder.icon.setTag(R.id.tag_long_click_list_data_support, itemAttr.getComponentName());
            } else {
                allAppsHolder.icon.setTag(R.id.tag_long_click_list_data_support, null);
                Logger.debug(TAG, "  itemAttr null  ");
            }

            // Outside the all-apps state, or while a state change is pending, the icon image loads
            // asynchronously; otherwise it is set synchronously.
            if (shouldUseSimpleLayout()) {
                allAppsHolder.icon.updateIconAsync(appInfo, appInfo.getAttribute(), false);
            } else {
                allAppsHolder.icon.updateIcon(appInfo, appInfo.getAttribute(), false);
            }

            allAppsHolder.icon.getPresenter().bindInfo(appInfo.getAttribute());

            IconPresenter allAppIconPresenter = (AllAppIconPresenter) allAppsHolder.icon.getPresenter();
            appInfo.setAppIcon(allAppsHolder.icon);
            // Stores the index without the suggestion offset.
            allAppIconPresenter.mPosition = position;
            // A changed theme uses the same text colour as night mode; only the default daytime
            // case uses the other colour.
            if (LauncherEnvironmentManager.getInstance().isThemeChanged()) {
                allAppsHolder.icon.setTextColor(allAppsHolder.icon.getResources().getColor(2131099951, null));
            } else {
                if (NightModeHelper.isNightMode()) {
                    allAppsHolder.icon.setTextColor(allAppsHolder.icon.getResources().getColor(2131099951, null));
                } else {
                    allAppsHolder.icon.setTextColor(allAppsHolder.icon.getResources().getColor(2131099950, null));
                }
            }

            // In the menu all-apps or hand state the temporary-activation flag and extra badge are
            // hidden.
            if (!LauncherApplication.isQuadeTixProcess()) {
                if (Launcher.getInstance() != null && (Launcher.getInstance().isMenuAllApps() || Launcher.getInstance().isMenuHandState())) {
                    allAppsHolder.icon.hideTempActivateFlag(false);
                    allAppsHolder.icon.hideExtraBadge(false);
                }
            }
            // Recycled icons may have been hidden elsewhere, so visibility is restored on every
            // bind.
            if (allAppsHolder.icon.getVisibility() != View.VISIBLE) {
                Logger.debug(TAG, "onBindViewHolder apps visible " + allAppsHolder.icon.getVisibility());
                allAppsHolder.icon.setVisibility(View.VISIBLE);
            }
            // Grid coordinates for accessibility come from the 4-column layout: index 9 gives row
            // 2, column 1.
            int rowIdx = position / 4;
            int colIdx = position % 4;
            // In the menu states each icon gets a grid-item delegate whose flag and description
            // depend on whether it is picked; otherwise it gets a selected-state delegate.
            if (Launcher.getInstance() != null && (Launcher.getInstance().isMenuAllApps() || Launcher.getInstance().isMenuHandState())) {
                if (appInfo.isPicked()) {
                    TalkBackManager.setGridItemDelegate(allAppsHolder.icon, context.getString(2131887285), context.getString(2131887502), true, true, rowIdx, colIdx);
                } else {
                    TalkBackManager.setGridItemDelegate(allAppsHolder.icon, context.getString(2131887417), context.getString(2131887502), true, false, rowIdx, colIdx);
                }
            } else {
                TalkBackManager.setSelectedDelegate(allAppsHolder.icon, context.getString(2131887342), context.getString(2131887343), false);
            }

            TraceHelper.instance.endTraceInstance();
        }

    }

    /**
     * The badge animation shows only when the drawer controller is an AppLibraryViewController
     * whose app container is not scrolled; any other controller hides it, and a missing launcher
     * or drawer container leaves the icon untouched.
     */
    public final void updateIconState(AllAppIcon allAppIcon) {
        if(Launcher.getInstance() == null || Launcher.getInstance().getDrawerContainer() == null) {
            return;
        }

        BaseDrawerController viewController = Launcher.getInstance().getDrawerContainer().getViewController();
        if(viewController instanceof AppLibraryViewController) {
            AppLibraryViewController appLibraryViewController = (AppLibraryViewController) viewController;
            if(appLibraryViewController.isAppContainerScrolled()) {
                allAppIcon.hideBadgeAnim(false);
            } else {
                allAppIcon.showBadgeAnim(false);
            }
        } else {
            allAppIcon.hideBadgeAnim(false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        Logger.debug(TAG, "onCreateViewHolder");
        // 查询建议页面
        if (viewType == 0) {
            LinearLayout containerHead = new LinearLayout(parent.getContext());
            return new AllAppsSuggestionViewHolder(containerHead);
        }

        // 应用view
        AllAppIcon item = (AllAppIcon) inflater.inflate(
                2131558448, parent, false);
        AllAppIconPresenter presenter;
        if (LauncherApplication.isQuadeTixProcess()) {
            presenter = new GlobalAppIconPresenter(LauncherApplication.getInstance(), item);
        } else {
            presenter = new AllAppIconPresenter(LauncherApplication.getInstance(), item);
            // This reduced scale is replaced by 1.0 when the holder is bound outside the QuadeTix
            // process.
            item.setScaleX(0.9036f);
            item.setScaleY(0.9036f);
        }

        item.setPresenter(presenter);
        TraceHelper.instance.endTraceInstance();
        return new AllAppsViewHolder(item);
    }
}
