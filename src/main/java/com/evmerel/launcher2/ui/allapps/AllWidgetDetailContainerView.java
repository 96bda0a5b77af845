/*
 * Hosts a widget detail pager, an inner list and two buttons, and hands drag, layout, theme,
 * launcher-state and item-added events on to an AllWidgetDetailPresenter. onFinishInflate finds
 * the child views, sets how they scroll and points both buttons at one add action. That action
 * finds the view holder for the pager's current page and passes its item view to the presenter.
 * updateLayout sets the inner list's bottom margin from the multi-window and navigation bar state,
 * then asks for a new layout. setPresenter must run before any drag callback or button click,
 * because those paths use the presenter without a null check.
 */
package com.evmerel.launcher2.ui.allapps;

import app.drag.DragObject;
import app.drag.InfoItemView;
import app.launcher.config.NavBarManager;
import app.launcher.contract.LauncherView;
import app.uninstall2.PresenterView;
import app.util3.LauncherUtilities;
import app.util3.TypefaceHelper;
import app.workspace.AllWidgetDetailPresenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.torviria.widget.button.VButton;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import log2.Logger;

import java.util.ArrayList;

import launcher.message.LayoutEvent;
import launcher.message.ThemeStyle;

public class AllWidgetDetailContainerView extends FrameLayout implements PresenterView, LauncherView {
    public ViewPager2 viewPager;
    public RecyclerView recyclerView;
    public VButton firstButton;
    public VButton secondButton;
    public AllWidgetDetailPresenter presenter;
    /**
     * Set from the screen height in onFinishInflate.
     */
    public int displayType;

    public AllWidgetDetailContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllWidgetDetailContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both buttons run the same add action.
     */
    private void onPrimaryClick(View view) {
        onAddComponentClick();
    }

    private void onSecondaryClick(View view) {
        onAddComponentClick();
    }

    @Override
    public void onDragBegin(DragObject dragObject, boolean dragWholeOut) {
        presenter.onDragBegin(dragObject, dragWholeOut);
    }

    /**
     * Needs the current page to be bound: ViewPager2 keeps its pages in an internal RecyclerView,
     * so a page that is not laid out yet has no holder and the click is only logged. The click is
     * also dropped when the pager's adapter is not a WidgetDetailAdapter.
     */
    public final void onAddComponentClick() {
        // ViewPager2's first child is its internal RecyclerView, and its adapter positions match
        // the pager's item indexes.
        RecyclerView innerRecyclerView = (RecyclerView) viewPager.getChildAt(0);
        RecyclerView.ViewHolder holder = innerRecyclerView.findViewHolderForAdapterPosition(viewPager.getCurrentItem());
        if (holder == null) {
            Logger.error("AllWidgetDetailContainerView", "onAddCompClick click invalid viewHolder! ");
            return;
        }

        RecyclerView.Adapter adapter = viewPager.getAdapter();
        if (!(adapter instanceof WidgetDetailAdapter)) {
            Logger.error("AllWidgetDetailContainerView", "onAddCompClick click invalid adapter! "
                    + (adapter == null ? "null" : adapter.getClass().getSimpleName()));
            return;
        }

        presenter.handleAddItemClick(holder.itemView);
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        presenter.onDragStart(dragObject);
    }

    @Override
    public boolean accept(InfoItemView gxItemView) {
        return presenter.accept(gxItemView);
    }

    /**
     * Chooses the bottom margin in this order: in multi-window mode the nav height is used only
     * when feature flag J is on, and 0 otherwise; with the nav bar on it is 20 px; otherwise it is
     * the nav key height.
     */
    public void updateBottomMargin() {
        MarginLayoutParams layoutParams = (MarginLayoutParams) recyclerView.getLayoutParams();
        int bottomMargin;
        NavBarManager navBarManager = NavBarManager.getInstance();
        if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindowMode()) {
            bottomMargin = LauncherUtilities.isFeatureFlagJ() ? navBarManager.getNavHeight() : 0;
        } else if (navBarManager.isNavBarOn()) {
            bottomMargin = 20;
        } else {
            bottomMargin = navBarManager.getNavKeyHeight();
        }
        // The layout params are set again only when the margin changes. For example, with the nav
        // bar on and a margin of 0, the first call sets 20 and a repeat call does nothing.
        if (layoutParams.bottomMargin != bottomMargin) {
            layoutParams.bottomMargin = bottomMargin;
            recyclerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Called after the screen size or the drawer's configuration changed: the list keeps its
     * margin above the navigation bar.
     */
    public void updateLayout() {
        // The list is null until inflation finishes, so the margin is skipped on early calls.
        if (recyclerView != null) {
            updateBottomMargin();
        }
        requestLayout();
    }

    public void adapterLayout() {
        updateLayout();
    }

    @Override
    public void onLayoutEvent(LayoutEvent event) {
        // Events that arrive before a presenter is set are dropped.
        if (presenter != null) {
            presenter.onLayoutEvent(event);
        }
    }

    @Override
    public void onThemeStyleChanged(ThemeStyle themeStyle) {
        if (presenter != null) {
            presenter.onThemeStyleChanged(themeStyle);
        }
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState state) {
        if (presenter != null) {
            presenter.onLauncherStateChanged(oldState, state);
        }
    }

    /**
     * A container, not an item: nothing is attached to it.
     */
    @Override
    public void onAttachView(View view) {
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> list) {

    }

    @Override
    public void onItemAdded(InfoItemView gxItemView) {
        if (presenter != null) {
            presenter.onItemAdded(gxItemView);
        }
    }

    /**
     * A container has no item info or item view of its own, so both getters return null.
     */
    @Override
    public ItemInfo2 getInfo() {
        return null;
    }

    @Override
    public View getItemView() {
        return null;
    }

    /**
     * Casts twice, to LauncherView and then to AllWidgetDetailPresenter, so an object of any other
     * type throws ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        setPresenter((LauncherView) presenter);
    }

    @Override
    public LauncherView getPresenter() {
        return presenter;
    }

    public void setPresenter(LauncherView presenter) {
        this.presenter = (AllWidgetDetailPresenter) presenter;
    }

    /**
     * Returns the pager, not the inner RecyclerView.
     */
    public ViewPager2 getRecycleView() {
        return viewPager;
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        presenter.onDragEnd(dragObject);
    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean dragWholeOut) {
        presenter.onDragFinished(dragObject, dragWholeOut);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();


        displayType = LauncherEnvironmentManager.getInstance().getScreenHeight();
        this.viewPager = findViewById(R.id.recycle_view);
        this.recyclerView = findViewById(R.id.recycle_view_inner);

        // The outer layout allows top over-scroll, while the inner list draws no over-scroll
        // effect of its own and is not a scroll container.
        NestedScrollLayout scrollLayout = findViewById(R.id.widget_detail_scroll_layout);
        scrollLayout.setTopOverScrollEnable(true);
        recyclerView.setScrollContainer(false);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);


        this.firstButton = findViewById(R.id.first_button);
        this.secondButton = findViewById(R.id.second_button);

        // Both button labels get the same typeface from TypefaceHelper.
        firstButton.getButtonTextView().setTypeface(TypefaceHelper.getTypeface(80, 0));
        secondButton.getButtonTextView().setTypeface(TypefaceHelper.getTypeface(80, 0));

        firstButton.setOnClickListener((view) -> onPrimaryClick(view));
        secondButton.setOnClickListener((view) -> onSecondaryClick(view));
    }
}
