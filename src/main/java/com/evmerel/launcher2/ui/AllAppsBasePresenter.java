package com.evmerel.launcher2.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.allapps.AllAppsGridAdapter;
import com.evmerel.launcher2.ui.allapps.RegularAllAppsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.drag.DragObject;
import app.drag.DragState;
import app.drag.InfoItemView;
import app.launcher.base.ResponsibilityItem;
import app.launcher.contract.DragHandler;
import launcher.message.LayoutEvent;
import launcher.message.ThemeStyle;
import log2.Logger;

/**
 * Base of the all-apps page presenters. It sits in the launcher's message chain, is the page's
 * drag handler and the app list's data callback, and turns the launcher's state, theme and layout
 * events into the page presenter's own calls.
 */
public abstract class AllAppsBasePresenter extends ResponsibilityItem
        implements DragHandler, RegularAllAppsList.AdapterCallback {
    private static final String TAG = "AllAppsBasePresenter";

    public final Context baseContext;
    public final AbstractAllAppsContainerView baseView;

    /**
     * Keeps the context and page view for the subclass; neither is checked for null here.
     */
    public AllAppsBasePresenter(Context context, AbstractAllAppsContainerView allAppsView) {
        this.baseContext = context;
        this.baseView = allAppsView;
    }

    /**
     * The page follows the launcher's state: opening, closing and dragging of the drawer.
     */
    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState state) {
        // The abstract hook takes the new state first and the old one second, the reverse of this
        // callback's order.
        handleAllAppsViewStateChange(state, oldState);
    }

    @Override
    public void onThemeStyleChanged(ThemeStyle themeStyle) {
        notifyChildWallpaperChanged(themeStyle);
    }

    /**
     * A new screen size or grid: the page lays itself out again.
     */
    @Override
    public void onLayoutEvent(LayoutEvent event) {
        Logger.d(TAG, "onLayoutEvent " + event);
        // baseView may be null, and then layout events are ignored.
        if (baseView != null) {
            baseView.refreshLayout();
        }
    }

    /**
     * Called with the new state first and the previous state second.
     */
    public abstract void handleAllAppsViewStateChange(Launcher.LauncherState state, Launcher.LauncherState oldState);

    /**
     * Called on every theme style change, so the page can restyle its children for the new
     * wallpaper.
     */
    public abstract void notifyChildWallpaperChanged(ThemeStyle themeStyle);

    public abstract void notifyDynamicClockIconChanged(int dynamicType);

    public abstract void onPresenterReset();

    public abstract void beginDragShared(DragObject dragObject, InfoItemView dragItem, DragState dragState);

    public abstract AllAppsGridAdapter getGridAdapter();

    public abstract RecyclerView.LayoutManager getLayoutManager();

    public abstract void refreshIfEmpty();

    public abstract List<String> getSectionIndexLabels();

    public abstract String getSectionLabel(int position);

    public abstract ArrayList<RegularAllAppsList.AdapterItem> getAdapterItemAtPosition(int position);

    public abstract List<RegularAllAppsList.AdapterItem> getAdapterItems();

    public abstract int findItemPosition(ItemInfo2 info);

    public abstract void filterApps(String query);

    public abstract boolean hasSearchFlag();

    public abstract boolean updateItemsInAllApp(HashMap<ItemAttribute, ItemInfo2> infos);

    public abstract void hideDrawerView();

    public abstract void onAllAppsOpen();

    /**
     * Called when the page goes away; the subclass lets go of what it holds.
     */
    public abstract void release();
}
