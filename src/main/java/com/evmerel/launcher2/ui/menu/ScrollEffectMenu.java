/*
 * Builds the scroll-effect tab of the launcher menu: a TabSpec whose content is a LinearPagedView
 * of MenuItemView tiles, one tile per ScrollEffectManager item. The tab content is created lazily.
 * populateMenu fills it from a copy of the manager's list, reversed for right-to-left layouts, so
 * child index i shows items.get(i). A click hands the item to ScrollEffectManager.selectEffect,
 * updates every tile's selected look through highlightSelected and notifies the MenuPresenter.
 * scrollToSelected and refreshSelection depend on populateMenu having set items and selectedItem.
 */
package com.evmerel.launcher2.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.launcher.accessibility.TalkBackManager;
import app.layout.metrics.ViewDescriptionManager;
import app.util3.DensityUtils;
import app.util3.LauncherUtilities;
import app.workspace.MenuPresenter;

public class ScrollEffectMenu implements MenuComponent, LinearPagedView.ItemClickListener {
    public MenuPresenter presenter;
    public LinearPagedView pagedView;
    public MenuItemView selectedItem;
    public List<ScrollEffectManager.EffectItem> items;
    /**
     * Created when the menu object is constructed, which loads the item list and the saved
     * selection.
     */
    public ScrollEffectManager effectManager = new ScrollEffectManager();
    public Resources resources;

    public TabHost.TabSpec createTabSpec(final TabHost tabHost) {
        TabHost.TabSpec spec = tabHost.newTabSpec("scrool_effect");
        TextView tabIndicator = (TextView) LayoutInflater.from(tabHost.getContext()).inflate(R.layout.menu_tab_label, null);
        tabIndicator.setText(R.string.menu_tab_scroll_effects);
        spec.setIndicator(tabIndicator);
        // The factory runs when the tab content is first needed, so pagedView and the tiles exist
        // only after that.
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                pagedView = (LinearPagedView) LayoutInflater.from(tabHost.getContext()).inflate(R.layout.linearpagedview, null);
                // Edge gaps are given in dp and converted to pixels for the current display.
                pagedView.setPageEdgeGaps(DensityUtils.dpToPx(tabHost.getContext(), 30), DensityUtils.dpToPx(tabHost.getContext(), 42));
                ScrollEffectMenu.this.populateMenu();
                return pagedView;
            }
        });
        // The cast requires the tab host passed in to be a MenuTabHost.
        presenter = (MenuPresenter) ((MenuTabHost) tabHost).getPresenter();
        resources = LauncherApplication.getInstance().getResources();

        return spec;
    }

    public final void populateMenu() {
        // Returns without changes until the tab content exists, or when the manager has no items.
        // Otherwise all old tiles are removed before rebuilding, so repeated calls do not stack
        // tiles.
        if (pagedView == null) {
            return;
        }
        if (effectManager.getItems().isEmpty()) {
            return;
        }
        pagedView.removeAllViews();
        // The copy holds the same EffectItem objects as the manager, so selection flags set here
        // also change the manager's items. Only the order of the copy is reversed for RTL.
        items = new ArrayList<>(effectManager.getItems());
        if (LauncherUtilities.isRtl()) {
            Collections.reverse(items);
        }
        for (ScrollEffectManager.EffectItem item: items) {
            MenuItemView menuItemView = (MenuItemView) LayoutInflater.from(pagedView.getContext()).inflate(R.layout.menu_menuitemview, null);
            menuItemView.setTitle(item.title);
            menuItemView.setSelected(item.isSelected());
            menuItemView.animateAlpha(false, false);
            if (LauncherUtilities.supportsStateDescription()) {
                menuItemView.setStateDescription("");
            }
            if (item.isSelected()) {
                // The tile of the saved selection is remembered for scrollToSelected and for the
                // next click.
                selectedItem = menuItemView;
                menuItemView.setAlphaBySelect(true);
                menuItemView.setContentDescription(LauncherUtilities.concatToString(item.title));
            } else {
                menuItemView.setAlphaBySelect(false);
                menuItemView.setContentDescription(LauncherUtilities.concatToString(item.title));
            }
            // The tag links each tile back to its EffectItem for clicks, refreshSelection and
            // scrollToSelected.
            menuItemView.setTag(item);
            menuItemView.getContentView().setScaleType(ImageView.ScaleType.CENTER);
            adjustItemLayout(menuItemView, pagedView.getContext());
            menuItemView.getContentView().setImageResource(item.iconRes);
            menuItemView.setTitleColor(item.isSelected());
            TalkBackManager.setCheckableDelegate(menuItemView, resources.getString(R.string.talk_menu), resources.getString(R.string.talk_cancel_select), item.isSelected(), true);
            pagedView.addView(menuItemView);
        }
        pagedView.setItemsClickListener(this);

        // Posting defers scrollToSelected to a later turn of the view's message queue instead of
        // running it while tiles are still being added.
        pagedView.post(new Runnable() {
            @Override
            public void run() {
                ScrollEffectMenu.this.scrollToSelected();
            }
        });
    }

    public final void adjustItemLayout(MenuItemView menuItemView, Context context) {
        // The title's top margin is always set from a dimension. The flag, icon and background
        // views are shifted down by the search bar height only when the environment asks for it,
        // and refreshAll is called before that height is read.
        View titleView = menuItemView.getTitleView();
        RelativeLayout.LayoutParams titleViewLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        titleViewLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.menu_item_view_title_top_mian);
        titleView.setLayoutParams(titleViewLayoutParams);

        if (!LauncherEnvironmentManager.getInstance().shouldAdjustMenuItemMargin()) {
            return;
        }

        ViewDescriptionManager viewDescriptionManager = ViewDescriptionManager.getInstance();
        viewDescriptionManager.refreshAll();
        int menuItemContentTopMargin = viewDescriptionManager.getSearchBar().getHeight();

        View selectFlagView = menuItemView.getCurrentScrollEffectFlag();
        RelativeLayout.LayoutParams selectFlagViewLayoutParams = (RelativeLayout.LayoutParams) selectFlagView.getLayoutParams();
        selectFlagViewLayoutParams.topMargin = menuItemContentTopMargin;
        selectFlagView.setLayoutParams(selectFlagViewLayoutParams);

        View contentView = menuItemView.getContentView();
        RelativeLayout.LayoutParams contentViewLayoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        contentViewLayoutParams.topMargin = menuItemContentTopMargin;
        contentView.setLayoutParams(contentViewLayoutParams);

        View bgView = menuItemView.getBgView();
        RelativeLayout.LayoutParams bgViewLayoutParams = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
        bgViewLayoutParams.topMargin = menuItemContentTopMargin;
        bgView.setLayoutParams(bgViewLayoutParams);
    }

    /**
     * click event
     * @param view the view
     */
    @Override
    public void onItemClick(View view) {
        // Moves the current-effect flag from the previous tile to the clicked one before the
        // manager decides whether to apply the choice now or later. highlightSelected then marks
        // the clicked effect in the list even when the manager has parked it.
        if (this.selectedItem != null) {
            this.selectedItem.setCurrentScrollEffectFlag(false);
        }
        this.selectedItem = (MenuItemView) view;
        this.selectedItem.setCurrentScrollEffectFlag(true);
        ScrollEffectManager.EffectItem item = (ScrollEffectManager.EffectItem) view.getTag();

        effectManager.selectEffect(item);
        highlightSelected(item.effectId);

        // Reports one user event per click, whatever the manager did with the choice.
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithUser("009|001|01|097", false);

        // The presenter is told last, after the new tile has been stored in selectedItem.
        presenter.onItemViewClick(selectedItem);
    }

    @Override
    public void onItemLongClick(View view) {
    }

    public void highlightSelected(int effectId) {
        // Walks items and pagedView children by the same index, which lines up because
        // populateMenu added tiles in items order. A missing child is skipped, but its item's flag
        // is still updated. Matching is by effectId, so only items whose id equals the argument
        // end up selected.
        List<ScrollEffectManager.EffectItem> itemList = items;
        int itemCount = itemList.size();
        for (int i = 0; i < itemCount; i++) {
            ScrollEffectManager.EffectItem item = itemList.get(i);
            boolean isNewlySelected = effectId == item.effectId;
            item.setSelected(isNewlySelected);
            MenuItemView menuItemView = (MenuItemView) this.pagedView.getChildAt(i);
            if (menuItemView != null) {
                menuItemView.getContentView().setImageResource(item.iconRes);
                menuItemView.setTitleColor(isNewlySelected);
                if (item.isSelected()) {
                    menuItemView.setSelected(true);
                    menuItemView.setContentDescription(LauncherUtilities.concatToString(item.title));
                } else {
                    menuItemView.setSelected(false);
                    menuItemView.setContentDescription(LauncherUtilities.concatToString(item.title));
                }
                TalkBackManager.setCheckableDelegate(menuItemView, resources.getString(R.string.talk_menu_selcted), resources.getString(R.string.talk_cancel_select), isNewlySelected, true);
            }
        }
    }

    public void refreshSelection() {
        // Re-derives selectedItem from the items' selected flags and fades each tile to its
        // selected or unselected alpha. It then applies that tile's effect through applyEffect
        // without storing it. If no item is flagged, the previous selectedItem is kept and its
        // effect is applied. Every index below items.size() needs a child in pagedView, as
        // populateMenu provides.
        if (this.selectedItem != null) {
            this.selectedItem.animateAlpha(false, false);
        }
        int count = this.items.size();
        int i = 0;
        while (i < count) {
            ScrollEffectManager.EffectItem item = this.items.get(i);
            MenuItemView menuItemView = (MenuItemView) this.pagedView.getChildAt(i);
            if (!item.isSelected()) {
                menuItemView.animateAlpha(false, false);
            } else {
                menuItemView.animateAlpha(true, false);
                this.selectedItem = menuItemView;
            }
            i++;
        }
        if (this.selectedItem != null) {
            ScrollEffectManager.EffectItem item2 = (ScrollEffectManager.EffectItem) this.selectedItem.getTag();
            this.effectManager.applyEffect(item2);
        }
    }

    public void scrollToSelected() {
        // Moves accessibility focus to the selected tile, then turns its sortOrder into a page
        // index by integer division by the per-page count. In RTL the index is mirrored from the
        // end. With 4 items per page and 3 pages, sortOrder 9 gives page 2, or 3 - 2 - 1 = 0 in
        // RTL.
        if (this.pagedView != null && this.selectedItem != null) {
            ScrollEffectManager.EffectItem item = (ScrollEffectManager.EffectItem) this.selectedItem.getTag();
            TalkBackManager.postFocusAndRun(selectedItem, TalkBackManager.DELAY_SHORT_MS, null);

            if (item != null) {
                if (LauncherUtilities.isRtl()) {
                    this.pagedView.setCurrentPage(this.pagedView.getPageCount() - item.sortOrder / this.pagedView.getPerPageItemCount() - 1);
                } else {
                    this.pagedView.setCurrentPage(item.sortOrder / this.pagedView.getPerPageItemCount());
                }
            }
        }
    }

    public LinearPagedView getPagedView() {
        // Null until the tab content has been created.
        return pagedView;
    }
}
