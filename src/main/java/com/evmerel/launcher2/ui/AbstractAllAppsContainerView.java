package com.evmerel.launcher2.ui;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.allapps.AllAppScrollView;
import com.evmerel.launcher2.ui.allapps.AllAppViewGroup;
import com.evmerel.launcher2.ui.allapps.AllAppsRecyclerView;
import com.evmerel.launcher2.ui.allapps.DrawerSortChangeImageView;
import com.evmerel.launcher2.ui.allapps.LetterSlideBar;
import com.evmerel.launcher2.ui.allapps.RegularAllAppsList;
import com.evmerel.launcher2.ui.allapps.SearchBox;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;
import com.torviria.widget.popup.VListPopupWindow;

import java.util.ArrayList;

import app.drag.DragObject;
import app.drag.InfoItemView;
import app.drag.ItemDragListener;
import app.drawer.DrawerMenuSortAdapter;
import app.launcher.contract.DragHandler;
import app.uninstall2.PresenterView;
import app.util3.SpProxy;
import log2.Logger;

/**
 * Base of the all-apps pages: the drawer's AllAppsContainerView and the global drawer's
 * GlobalAllAppContainer. It holds the page's views (search box, app list, classification list,
 * letter bar and sort button), wires the letter bar and the sort menu to the list, and gives the
 * presenters their getters.
 * The layout inflated into it names its children search_box, all_apps_recycle_layout,
 * classification_ll, all_app_scroll_view and all_apps_recycler_view; the letter bar, letter
 * bubble, shadow and sort views are handed in by the drawer or found by the subclass.
 */
public abstract class AbstractAllAppsContainerView extends FrameLayout
        implements PresenterView<DragHandler>, Launcher.ActivityLifecycleListener, View.OnClickListener,
        ItemDragListener {
    private static final String TAG = "AbstractAllAppsContainerView";

    public AllAppsPresenter presenter;
    public SearchBox searchBox;
    public AllAppsRecyclerView recyclerView;
    public AllAppScrollView scrollView;
    public LinearLayout classificationLl;
    public AllAppViewGroup allAppViewGroup;
    public LetterSlideBar letterSlideBar;
    public TextView letterTextView;
    public FrameLayout shadowBgView;
    public DrawerSortChangeImageView sortChangeImage;
    public VListPopupWindow sortPopupWindow;
    public DrawerMenuSortAdapter sortChangeListener;
    public View sortIconContainer;
    public View sortIconView;
    /**
     * Sort of the list: 0 by letter (the only one with the letter bar), 1 and 2 the other orders.
     */
    public int mSortChangeChoice;
    /**
     * The order before the last pick from the sort menu.
     */
    public int mPreSortChangeChoice;
    public int sortChangeState;
    /**
     * Set while a pick in the sort menu is being applied, so visibility updates leave the letter bar
     * alone.
     */
    public boolean clickSortChange = false;

    public AbstractAllAppsContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractAllAppsContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        searchBox = findViewById(R.id.search_box);
        allAppViewGroup = findViewById(R.id.all_apps_recycle_layout);
        classificationLl = findViewById(R.id.classification_ll);
        scrollView = findViewById(R.id.all_app_scroll_view);
        recyclerView = findViewById(R.id.all_apps_recycler_view);
        if (recyclerView != null) {
            // The window does not treat the list as a container to shrink when the keyboard opens.
            recyclerView.setScrollContainer(false);
            // A pool of this list's own, not shared with any other list.
            RecyclerView.RecycledViewPool recycledViews = new RecyclerView.RecycledViewPool();
            // Keeps up to 15 spare app icons (view type 1) in this list's own pool.
            recycledViews.setMaxRecycledViews(1, 15);
            recyclerView.setRecycledViewPool(recycledViews);
        }
    }

    // ------------------------------------------------------------ what the subclasses draw

    /**
     * Removes the highlight views that showSlideIcons put over a letter's icons.
     */
    public abstract void onShadowHidden();

    /**
     * Puts highlight views over the icons of the letter the finger is on.
     */
    public abstract void showSlideIcons(ArrayList<ItemIcon> items);

    public abstract void postDelayedRunnable(Runnable runnable, long delay);

    /**
     * Shows the letter bar or the sort button after a search gave searchResultCount results.
     */
    public abstract void updateSlideState(boolean show, int searchResultCount);

    @Override
    public abstract void setPresenter(DragHandler presenter);

    @Override
    public DragHandler getPresenter() {
        return presenter;
    }

    // ------------------------------------------------------------ views

    public LinearLayout getClassificationLl() {
        return classificationLl;
    }

    public AllAppScrollView getScrollView() {
        return scrollView;
    }

    public AllAppsRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public LetterSlideBar getLetterSlideBar() {
        return letterSlideBar;
    }

    public AllAppViewGroup getAllAppViewGroup() {
        return allAppViewGroup;
    }

    public SearchBox getSearchBox() {
        return searchBox;
    }

    /**
     * The same view as getAllAppViewGroup.
     */
    public View getAllAppBlurView() {
        return allAppViewGroup;
    }

    public int getLetterSlideBarWidth() {
        // 0 until the drawer hands in a letter bar.
        return letterSlideBar != null ? letterSlideBar.getWidth() : 0;
    }

    /**
     * Views that sit in the list before the first app; app positions are shifted by this count.
     */
    public int getHeaderCount() {
        // Subclasses with header views override this; here app positions are unshifted.
        return 0;
    }

    public void setItemViewCacheSize(int size) {
        if (recyclerView != null) {
            recyclerView.setItemViewCacheSize(size);
        }
    }

    // ------------------------------------------------------------ letter bar

    /**
     * Wires the letter bar to the letter bubble and the list: sliding over a letter scrolls the list
     * to the first app of that letter, shows the letter in the bubble and highlights the letter's
     * icons; lifting the finger hides the bubble and the highlight.
     */
    public void initLetterSlideBar() {
        Logger.d(TAG, "initLetterSlideBar: " + letterSlideBar);
        // The drawer hands the letter bar in, so a call before that does nothing and must be
        // repeated once it is set.
        if (letterSlideBar == null) {
            return;
        }
        letterSlideBar.setLetterTextView(letterTextView);
        letterSlideBar.setSlideListener(new LetterSlideBar.SlideListener() {
            @Override
            public void onSlideStart(View view, int index) {
                scrollToSection(index);
            }

            @Override
            public void onSlideMove(View view, int index, MotionEvent event) {
                // Moving scrolls like the start does, and also keeps the bubble at the finger's
                // height.
                scrollToSection(index);
                letterSlideBar.updateLetterTextPosition(event.getY());
            }

            @Override
            public void onSlideEnd(View view, int index) {
                // Lifting the finger leaves the list where the slide put it.
                if (letterTextView != null) {
                    letterTextView.setVisibility(INVISIBLE);
                }
                onShadowHidden();
            }
        });
    }

    /**
     * Index 0 is the top of the list; every other index is a letter whose apps the presenter knows.
     */
    public final void scrollToSection(int index) {
        // Without a presenter or a list nothing happens, not even the bubble.
        if (presenter == null || recyclerView == null) {
            return;
        }
        // Index 0 looks up no apps: the list goes to the top and nothing is highlighted.
        if (index == 0) {
            recyclerView.scrollToPosition(0);
        } else {
            ArrayList<RegularAllAppsList.AdapterItem> items = presenter.getAdapterItemAtPosition(index);
            if (items != null && !items.isEmpty()) {
                recyclerView.scrollToPosition(items.get(0).position);
                ArrayList<ItemIcon> icons = new ArrayList<>();
                // Only items that have a laid-out view get a highlight; the others are skipped.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                for (RegularAllAppsList.AdapterItem item : items) {
                    View itemView = layoutManager != null ? layoutManager.findViewByPosition(item.position) : null;
                    if (itemView instanceof ItemIcon) {
                        icons.add((ItemIcon) itemView);
                    }
                }
                // Called whenever the letter has items, even if none of them had a view to
                // collect.
                showSlideIcons(icons);
            }
        }
        // A null label hides the bubble.
        refreshLetterTextView(presenter.getSectionLabel(index));
    }

    public void refreshLetterTextView(String letter) {
        if (letterTextView == null) {
            return;
        }
        if (letter == null) {
            letterTextView.setVisibility(INVISIBLE);
        } else {
            letterTextView.setText(letter);
            letterTextView.setVisibility(VISIBLE);
        }
    }

    public void refreshLetterTextView() {
        if (letterTextView != null) {
            // This overload only raises the bubble above its siblings.
            letterTextView.bringToFront();
        }
    }

    public void updateLetterSlideBarAlpha(float alpha) {
        // Only order 0 shows the bar, so the alpha applies only then.
        if (letterSlideBar != null && mSortChangeChoice == 0) {
            letterSlideBar.setAlpha(alpha);
        }
    }

    public void resetSlideState() {
        if (letterSlideBar != null) {
            letterSlideBar.resetView();
        }
        if (letterTextView != null) {
            letterTextView.setVisibility(INVISIBLE);
        }
        onShadowHidden();
    }

    /**
     * Back to the unfiltered list with the letter bar at its start.
     */
    public void resetSearchAndSlideBar() {
        if (searchBox != null) {
            searchBox.clearQuery();
            searchBox.switchToNormal();
        }
        resetSlideState();
    }

    // ------------------------------------------------------------ sort menu

    /**
     * The sort button opens the sort menu; a pick closes the menu, stores the list's order and has
     * the presenter rebuild the list in that order.
     */
    public void initSortChangeListener() {
        // Both the button and the menu must be handed in first; otherwise no listener is set.
        if (sortChangeImage == null || sortPopupWindow == null) {
            return;
        }
        sortChangeImage.setOnClickListener(v -> {
            if (sortChangeListener != null) {
                // The menu opens with the current order marked.
                sortChangeListener.setSortStatus(mSortChangeChoice);
            }
            sortPopupWindow.show();
        });
        sortPopupWindow.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // The menu closes even when the pick is refused below. A refused pick changes neither
            // the order nor the stored sort.
            sortPopupWindow.dismiss();
            // sort modes 1 and 2 need the AI engine privacy switch; a missing setting reads as on
            if ((position == 1 || position == 2) && Settings.Secure.getInt(getContext().getContentResolver(),
                    "vivo_aie_privacy_switch", 1) != 1) {
                Toast.makeText(getContext(), R.string.ai_enging_privacy_switch_off, Toast.LENGTH_SHORT).show();
                return;
            }
            // Set only after the privacy check, and cleared at the end of the same handler, so it
            // is true only during the calls in between.
            clickSortChange = true;
            // The old order is kept before being overwritten.
            mPreSortChangeChoice = mSortChangeChoice;
            mSortChangeChoice = position;
            if (sortChangeListener != null) {
                sortChangeListener.setSortStatus(position);
            }
            updateSortIconBackground();
            // The mode is stored before the presenter rebuilds the list, which reads it.
            SpProxy.setDrawerAppsSort(position);
            if (presenter != null) {
                presenter.endDrag();
            }
            clickSortChange = false;
        });
    }

    /**
     * The sort button shows the current order, and the letter bar is only there for order 0.
     */
    public void updateSortIconBackground() {
        if (letterSlideBar != null) {
            // INVISIBLE keeps the bar's width in the layout for the other orders.
            letterSlideBar.setVisibility(mSortChangeChoice == 0 ? VISIBLE : INVISIBLE);
        }
        if (sortChangeImage != null) {
            sortChangeImage.invalidate();
        }
    }

    public void updateSortIconAlpha(float alpha) {
        if (sortChangeImage != null) {
            sortChangeImage.setAlpha(alpha);
        }
    }

    public void setSortChangeChoiceWhenInitialed(int choice) {
        // Sets the order without storing it or touching the bar; updateSortIconBackground shows
        // it.
        mSortChangeChoice = choice;
    }

    // ------------------------------------------------------------ content

    public void refreshContent() {
        if (presenter != null && presenter.getGridAdapter() != null) {
            // The whole adapter is redrawn, not single items.
            presenter.getGridAdapter().notifyDataSetChanged();
        }
    }

    public void refreshView() {
        refreshContent();
        requestLayout();
    }

    public void refreshLayout() {
        if (letterSlideBar != null) {
            letterSlideBar.updateBarPosition();
        }
        requestLayout();
    }

    public void updateLayout() {
        refreshLayout();
    }

    public void adapterLayout() {
        refreshLayout();
    }

    public void updateViewState() {
        updateSortIconBackground();
    }

    public void clearSearchBox() {
        if (searchBox != null) {
            searchBox.clearQuery();
        }
    }

    public void onAllAppsReady() {
        refreshContent();
    }

    /**
     * Closes the page: the menu and the highlight go, and the list goes back to its top.
     */
    public void close(boolean animate) {
        if (sortPopupWindow != null) {
            sortPopupWindow.dismiss();
        }
        resetSlideState();
        if (recyclerView != null) {
            if (animate) {
                // Animated closes scroll smoothly; otherwise the list jumps to the top.
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
        if (scrollView != null) {
            // The classification scroll view goes back to its top as well.
            scrollView.scrollTo(0, 0);
        }
    }

    public void onOpenStart() {
        // The page is made visible first, then the letter bar follows the current order.
        setVisibility(VISIBLE);
        updateSortIconBackground();
    }

    public void onCloseEnd() {
        close(false);
    }

    // ------------------------------------------------------------ drags and data

    public void updateItem(DragObject dragObject, boolean local) {
        // These five forward to the presenter under other names (updateItem to onDragBegin,
        // bindItemState to onDragFinished, onItemChanged to onDragStart, onItemAdded to onDragEnd,
        // onInfoUpdated to onItemAdded). With no presenter nothing happens.
        if (presenter != null) {
            presenter.onDragBegin(dragObject, local);
        }
    }

    public void bindItemState(DragObject dragObject, boolean local) {
        if (presenter != null) {
            presenter.onDragFinished(dragObject, local);
        }
    }

    public void onItemChanged(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragStart(dragObject);
        }
    }

    public void onItemAdded(DragObject dragObject) {
        if (presenter != null) {
            presenter.onDragEnd(dragObject);
        }
    }

    public void onInfoUpdated(InfoItemView infoItemView) {
        if (presenter != null) {
            presenter.onItemAdded(infoItemView);
        }
    }

    public boolean hasItem(InfoItemView infoItemView) {
        // Without a presenter nothing is accepted.
        return presenter != null && presenter.accept(infoItemView);
    }

    public void onDataChanged(ArrayList<ItemInfo2> items) {
        // Redraws the whole adapter, whichever items changed.
        refreshContent();
    }

    // The drawer page is the drag source of its icons; each call goes to the presenter as above.

    @Override
    public void onDragBegin(DragObject object, boolean isInteractive) {
        updateItem(object, isInteractive);
    }

    @Override
    public void onDragFinished(DragObject object, boolean flung) {
        bindItemState(object, flung);
    }

    @Override
    public boolean accept(InfoItemView itemInfo) {
        return hasItem(itemInfo);
    }

    @Override
    public void onItemAdded(InfoItemView itemInfo) {
        onInfoUpdated(itemInfo);
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> items) {
        onDataChanged(items);
    }

    /**
     * Drags change nothing on the page itself; the drawer page overrides this.
     */
    public void setDragMode(boolean isDragMode) {
    }

    public void onAllAppShown() {
        setVisibility(VISIBLE);
        // Made fully opaque as well as visible.
        setAlpha(1f);
    }

    public void onAllAppClosed() {
        // Clears the search and letter state, then jumps to the top without animation.
        resetSearchAndSlideBar();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void updateLayoutMargins() {
        if (letterSlideBar != null) {
            letterSlideBar.updateBarPosition();
        }
    }

    /**
     * Fraction of the screen height taken off the content in multi-window mode.
     */
    public float getInMultiWindowScale() {
        // For example, on a 2400 px tall screen this takes 360 px off the content.
        return 0.15f;
    }

    // ------------------------------------------------------------ activity lifecycle

    @Override
    public void onActivityAttachedToWindow() {
    }

    @Override
    public void onActivityDestroy() {
        // A popup still showing when the activity goes would outlive its window.
        if (sortPopupWindow != null) {
            sortPopupWindow.dismiss();
        }
    }

    @Override
    public void onActivityDetachedFromWindow() {
    }

    @Override
    public void onActivityPaused() {
        // Pausing closes the menu, so it does not remain open when the activity returns.
        if (sortPopupWindow != null) {
            sortPopupWindow.dismiss();
        }
    }

    @Override
    public void onActivityResumed() {
    }

    @Override
    public void onActivityStarted() {
    }

    @Override
    public void onActivityStopped() {
    }

    @Override
    public void onClick(View v) {
        // Unlike the button's listener from initSortChangeListener, this does not mark the current
        // order first.
        if (v == sortChangeImage && sortPopupWindow != null) {
            sortPopupWindow.show();
        }
    }
}
