/*
 * Shows the app drawer's grid and the controls around it, and passes grid, drag and lifecycle
 * events on to a presenter that owns the data. setPresenter connects the presenter's adapter and
 * layout manager to the recycler view and must run before any method that calls the presenter
 * without a null check. When the drawer opens, prepareOpen moves the stored sort choice to the
 * previous slot and reads a fresh one; prepareOpenApp, onAllAppShown and updateSlideState then set
 * the sort icon, letter slide bar visibility and network prompts from that choice, while
 * onAllAppClosed resets search, scroll and popups. updateLayoutMargins places the grid below the
 * search box and an optional internet reminder banner, and dispatchTouchEvent decides on each move
 * whether the parent may take the gesture.
 */
package com.evmerel.launcher2.ui.allapps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;

import allapps.controller.AppLibraryViewController;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragPreviewProvider;
import app.drag.DragView;
import app.drag.InfoItemView;

import app.drawer.DrawerMenuSortAdapter;

import app.launcher.MultiPickManager;

import app.launcher.contract.DragHandler;

import app.launcher.util.LightThread;

import app.nightmode.NightModeHelper;

import app.uninstall2.AppExecutors;

import app.workspace.AllAppsContainerPresenter;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.AbstractAllAppsContainerView;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.InternetReminderView;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;
import com.torviria.widget.popup.VListPopupWindow;

import dispatch.ReportParam;

import foldername.FolderNameManager;

import java.util.ArrayList;

import app.util3.LauncherUtilities;

import log2.Logger;

import sysutil.SystemServices;

/**
 * All-apps container view.
 */
public class AllAppsContainerView extends AbstractAllAppsContainerView {

    /**
     * Floating copies of highlighted icons that showSlideIcons adds to the drag layer and
     * onShadowHidden removes again; it stays null until showSlideIcons first receives a non-empty
     * list.
     */
    public ArrayList<DragView> highlightIcons = null;
    /**
     * Called 500 ms after a snap or scroll to an item has settled; setSnapListener and
     * setSlideListener set it, clearSnapListener sets it to null.
     */
    public SnapListener snapListener;
    /**
     * Filled from the screen size in onFinishInflate, with the two values swapped in landscape;
     * contentWidth sets the search box's side padding in updateLayoutMargins.
     */
    public int contentHeight;
    public int contentWidth;
    /**
     * Down raw x.
     */
    public int downRawX;
    /**
     * Down raw y.
     */
    public int downRawY;
    /**
     * Touch slop.
     */
    public int touchSlop;

    /**
     * Set if has search content.
     */
    public boolean hasSearchContent = false;

    /**
     * Looked up by id in onFinishInflate and may stay null, so every method that uses it checks
     * for null first.
     */
    public InternetReminderView internetReminderView = null;

    public AllAppsContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int def) {
        super(context, attrs, def);
    }

    public AllAppsContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onDataChanged(ArrayList<ItemInfo2> items) {
    }

    @Override
    public DragHandler getPresenter() {
        return presenter;
    }

    /**
     * The cast means any DragHandler that is not an AllAppsPresenter throws ClassCastException
     * here. The item animator makes add, remove and change instant and animates only moves, over
     * 300 ms. This class sets the slide bar alphabet only here, from the presenter's section
     * labels at the time of the call.
     */
    @Override
    public void setPresenter(DragHandler presenter) {
        this.presenter = (com.evmerel.launcher2.ui.presenter.AllAppsPresenter) presenter;
        recyclerView.setAdapter(this.presenter.getGridAdapter());
        recyclerView.setLayoutManager(this.presenter.getLayoutManager());
        DefaultItemAnimator localDefaultItemAnimator = new DefaultItemAnimator();
        localDefaultItemAnimator.setRemoveDuration(0);
        localDefaultItemAnimator.setAddDuration(0);
        localDefaultItemAnimator.setMoveDuration(300);
        localDefaultItemAnimator.setChangeDuration(0);
        recyclerView.setItemAnimator(localDefaultItemAnimator);
        searchBox.setPresenter(this.presenter);
        letterSlideBar.setAlphabet(this.presenter.getSectionIndexLabels());
    }

    /**
     * Starts a drag on the presenter through onDragBegin; bindItemState, onItemChanged and
     * onItemAdded likewise forward to onDragFinished, onDragStart and onDragEnd.
     */
    @Override
    public void updateItem(DragObject dragObject, boolean local) {
        this.presenter.onDragBegin(dragObject, local);
    }

    @Override
    public void clearSearchBox() {
        searchBox.refreshSearchResult();
    }

    @Override
    public void bindItemState(DragObject dragObject, boolean local) {
        this.presenter.onDragFinished(dragObject, local);
    }

    /**
     * Takes each highlight view out of its parent, which is handled only when that parent is a
     * DragLayer or a RelativeLayout. Views under any other parent stay attached but are still
     * dropped from the list, so it is empty afterwards.
     */
    @Override
    public void onShadowHidden() {
        if (null != highlightIcons && highlightIcons.size() > 0) {
            for (int i = 0; i < highlightIcons.size(); i++) {
                View view = highlightIcons.get(i);
                if (null != view && view.getParent() != null
                        && view.getParent() instanceof DragLayer) {
                    ((DragLayer) view.getParent()).removeView(view);
                } else if (null != view && view.getParent() != null
                        && view.getParent() instanceof RelativeLayout) {
                    ((RelativeLayout) view.getParent()).removeView(view);
                }
            }
            highlightIcons.clear();
        }
    }

    /**
     * When the launcher asks for a delayed reset, the query text is kept, but the search box
     * always returns to its normal mode.
     */
    @Override
    public void onAllAppClosed() {
        boolean shouldDelayReset = false;
        if (Launcher.getInstance() != null && Launcher.getInstance().getShouldDelayReset()) {
            shouldDelayReset = true;
        }
        Logger.d("AllAppsContainerView", "handleEndAfterAllAppClosed shouldDelayReset：" + shouldDelayReset);
        resetSlideState();
        if (!shouldDelayReset) {
            searchBox.clearQuery();
        }
        searchBox.switchToNormal();
        // Hiding the keyboard is posted to LightThread, so it runs later on that thread and reads
        // this view's window token at that point.
        LightThread.getInstance().post(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                SystemServices.getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
            }
        });
        if (null != presenter) {
            presenter.onPresenterReset();
        }

        // Clears any vertical offset and jumps the list back to the top without animation, so the
        // drawer reopens at its start.
        recyclerView.setTranslationY(0);
        recyclerView.scrollToTopDirect();
        if (null != sortPopupWindow) {
            sortPopupWindow.dismiss();
        }
        if (null != sortChangeImage) {
            sortChangeImage.setAlpha(1);
        }
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onItemChanged(DragObject dragObject) {
        this.presenter.onDragStart(dragObject);
    }

    @Override
    public void onAllAppsReady() {
    }

    /**
     * Visibility and alpha must be restored here because dispatchTouchEvent drops every touch
     * while the view is hidden or fully transparent.
     */
    @Override
    public void onAllAppShown() {
        setVisibility(View.VISIBLE);
        setAlpha(1);
        if (null != presenter) {
            presenter.onAllAppsOpen();
        }
        // The network dialog appears only for sort choice 2, only if the classification drawer has
        // not been flagged as shown, and only while network use is not allowed.
        if (LauncherEnvironmentManager.getInstance().getSortChangeChoice() == 2) {
            boolean isFirstEnter = LauncherEnvironmentManager.getInstance()
                    .isHasFirstShowClassificationDrawer();
            Logger.d("AllAppsContainerView", "isFirstEnterClassificationDrawer= " + isFirstEnter
                    + "; isUserAllowInternetWork= "
                    + LauncherEnvironmentManager.getInstance().isUserAllowInternetWork());
            if (!isFirstEnter && !LauncherEnvironmentManager.getInstance().isUserAllowInternetWork()) {
                final Runnable reloadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        FolderNameManager.getInstance().queryItemClassification(4);
                    }
                };
                Runnable positiveAction = new Runnable() {
                    @Override
                    public void run() {
                        AllAppsContainerView.this.updateLayoutMargins();
                    }
                };
                // The flag is set before the dialog is shown, so the dialog comes up at most once
                // even if the user dismisses it. Confirming runs updateLayoutMargins;
                // reloadRunnable asks FolderNameManager to query the classification with argument
                // 4.
                LauncherEnvironmentManager.getInstance().setHasFirstShowClassificationDrawer(true);
                LauncherUtilities.showAllowNetworkDialog(getContext(), true, reloadRunnable, positiveAction);
            }
        }
    }

    @Override
    public void onInfoUpdated(InfoItemView infoItemView) {
        presenter.onItemAdded(infoItemView);
    }

    /**
     * A null or empty list returns early and leaves the current highlights in place. Otherwise the
     * old highlights are cleared, and each icon is captured into a bitmap through one shared
     * Canvas and added as a DragView at the icon's position in the drag layer. Every item must be
     * an AllAppIcon because of the cast below, and Launcher.getInstance() must not be null.
     */
    @Override
    public void showSlideIcons(ArrayList<ItemIcon> items) {
        Logger.d("AllAppsContainerView", "LetterSlideBar itemView showHightIcon  ");
        if (null == items || items.size() <= 0) {
            return;
        }
        if (highlightIcons == null) {
            highlightIcons = new ArrayList<>();
        }
        onShadowHidden();
        final Canvas canvas = new Canvas();
        for (int i = 0; i < items.size(); i++) {
            DragPreviewProvider previewProvider = new DragPreviewProvider(
                    items.get(i));
            Bitmap dragBitmap = previewProvider.captureViewBitmap(canvas);
            final DragView localDragView = new DragView(Launcher.getInstance(),
                    dragBitmap, 1f, 0, 0);
            int[] indices = new int[2];
            Launcher
                    .getInstance()
                    .getDragLayer()
                    .computeLocationInLayerWithScale(items.get(i), indices);
            localDragView.addToLayout(indices[0], indices[1]);
            if (!((AllAppIcon) items.get(i)).getUseBitmapCache()) {
                // Icons that do not use the bitmap cache get a copy shrunk to 0.9036 of the
                // captured size.
                localDragView.setScaleX(0.9036f);
                localDragView.setScaleY(0.9036f);
            }
            highlightIcons.add(localDragView);
        }
    }

    /**
     * Check is has searchBox content.
     *
     * @param str
     *            String, the search text
     */
    public void checkSearchBoxHasContent(String str) {
        // Cleared first, so every path that does not reach the AppLibraryViewController branch
        // leaves the flag false.
        hasSearchContent = false;
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            final DrawerContainerView localDrawerContainerView = launcher.getDrawerContainer();
            Logger.d("AllAppsContainerView",
                    "checkAppLibraryViewControllerSearchBoxHasContent"
                            + "  localDrawerContainerView =" + localDrawerContainerView);
            if (localDrawerContainerView != null
                    && localDrawerContainerView.getViewController() instanceof AppLibraryViewController) {
                // Clears the multi-pick selection on every query change while the app library
                // controller is active, including when the query becomes empty.
                MultiPickManager.getInstance().clearPickedItems(false);
                Logger.d("AllAppsContainerView",
                        "checkAppLibraryViewControllerSearchBoxHasContent"
                                + " localDrawerContainerView" + " end str = " + str);
                hasSearchContent = !TextUtils.isEmpty(str);
                return;
            }
        }
    }

    @Override
    public View getAllAppBlurView() {
        return null;
    }

    public boolean isPresenterReady() {
        // Returns true only when the presenter is an AllAppsPresenter that reports it has finished
        // its first initialisation; a null presenter gives false.
        if (presenter != null && presenter instanceof com.evmerel.launcher2.ui.presenter.AllAppsPresenter) {
            return ((com.evmerel.launcher2.ui.presenter.AllAppsPresenter) presenter).isHasOnceInit();
        }
        return false;
    }

    /**
     * Runs on the calling thread and hides the keyboard through the search box's window token,
     * unlike the posted hide in onAllAppClosed.
     */
    @SuppressLint("NewApi")
    public void hideImeForSearch() {
        InputMethodManager localInputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (localInputMethodManager != null && searchBox != null) {
            LogUtils.d("AllAppsContainerView", "hideImmForAllAppsSearchView");
            localInputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }
    }

    public void resetSearchBox() {
        searchBox.hideKeyboard();
    }

    @Override
    public int getLetterSlideBarWidth() {
        // Returns 0 when no slide bar has been set; a bar that has not been laid out also reports
        // a width of 0.
        if (letterSlideBar != null) {
            return letterSlideBar.getWidth();
        }
        return 0;
    }

    public void hideSearchBox() {
        searchBox.clearQuery();
    }

    public boolean isInternetReminderShowing() {
        // Returns false when the layout has no reminder view.
        if (internetReminderView == null) {
            Logger.w("AllAppsContainerView", "updateInternetReminderView is null");
            return false;
        } else {
            return internetReminderView.isShow();
        }
    }

    @Override
    public boolean hasItem(InfoItemView infoItemView) {
        return this.presenter.accept(infoItemView);
    }

    /** Moves accessibility focus to the list item at the adapter position, once it is laid out. */
    public void setFocusByPosition(int position) {
        if (recyclerView == null) {
            return;
        }
        // This returns null when the position is not laid out at the moment of the call; nothing
        // is focused then and no retry is scheduled.
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.performAccessibilityAction(
                    android.view.accessibility.AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        }
    }

    public boolean isSearchBoxNotEmpty() {
        return searchBox != null && !searchBox.isQueryEmpty();
    }

    /**
     * Ignores all touches while hidden or transparent, and also while the drawer waits for an
     * animation during a drag; the drag layer's presenter must be an AllAppsContainerPresenter for
     * the cast.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getVisibility() != View.VISIBLE || getAlpha() <= 0) {
            return false;
        }
        if (Launcher.getInstance() != null) {
            boolean drawerWaitForAnim =
                    LauncherEnvironmentManager.getInstance().isDrawerWaitForAnim();
            boolean isDragging =
                    ((AllAppsContainerPresenter)
                            Launcher.getInstance().getDragLayer().getPresenter()).isDragging();
            if (drawerWaitForAnim && isDragging) {
                return false;
            }
        }
        // super runs first so children see the event; the result is then overridden to true in
        // ALL_APPS state, so the gesture stays with this view even when no child took it.
        boolean consumed = super.dispatchTouchEvent(ev);
        Launcher launcher = Launcher.getInstance();

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                || ev.getActionMasked() == MotionEvent.ACTION_UP) {
            Logger.d("AllAppsContainerView",
                    "dispatchTouchEvent consumed:" + consumed + ","
                            + "launcherState:" + (launcher != null ? launcher.getState() : "null"));
        }
        if (launcher != null && launcher.getState() == Launcher.LauncherState.ALL_APPS) {
            consumed = true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                // On ViewGroup, this call also goes up to the parent, so at the start of every
                // gesture the parent is asked not to intercept.
                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int movedDeltaX = (int) ev.getRawX();
                int movedDeltaY = (int) ev.getRawY();
                int offsetX = movedDeltaX - downRawX;
                int offsetY = movedDeltaY - downRawY;
                // Example with touchSlop 8 and a down at (100, 500): a move to (130, 510) gives 30
                // − 8 = 22 > 10, so the parent may intercept the horizontal swipe; a move to (110,
                // 520) gives 2 > 20, false, so the gesture stays here.
                if (Math.abs(offsetX) - touchSlop > Math.abs(offsetY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if (Launcher.getInstance() != null
                        && Launcher.getInstance().isInDragState()) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger ends any drag still in progress before interception is
                // released.
                if (DragController.getInstance().isDragging()) {
                    DragController.getInstance().endDrag();
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return consumed;
    }

    /**
     * Get the flag if has search content.
     *
     * @return boolean, true has, false has not
     */
    public boolean hasSearchContentFlag() {
        return hasSearchContent;
    }

    /**
     * Search box side padding is 1/15 of contentWidth, for example 1080 × 0.0667 = 72 px on each
     * side. The three layout params must be FrameLayout, LinearLayout and RelativeLayout params
     * for the casts to succeed.
     */
    @Override
    public void updateLayoutMargins() {
        final Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.isAllAppsState() && letterSlideBar != null) {
            letterSlideBar.updateBarPosition();
        }
        int margin = (int) (contentWidth * 0.06666667F);
        int paddingTop = searchBox.getPaddingTop();
        int paddingBottom = searchBox.getPaddingBottom();
        searchBox.setPadding(margin, paddingTop, margin, paddingBottom);
        FrameLayout.LayoutParams scrollParams =
                (FrameLayout.LayoutParams) allAppViewGroup.getLayoutParams();
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();

        int topMargin = 0;
        int bottomMargin = 0;
        // When the search box is visible, the grid container starts below it. If the box has not
        // been laid out yet, its height is measured unconstrained so the margin is not 0.
        if (searchBox.getVisibility() == VISIBLE) {
            topMargin = searchBox.getHeight();
            if (topMargin == 0) {
                searchBox.measure(0, 0);
                topMargin = searchBox.getMeasuredHeight();
            }
            // This value is applied below as the recycler view's top margin, not as a bottom
            // margin.
            bottomMargin = RecentsUtils.dpToPx(getContext(), 25);
        }

        int scrollMargin = RecentsUtils.dpToPx(getContext(), 26.0F);
        int choice = LauncherEnvironmentManager.getInstance().getSortChangeChoice();
        boolean isMenuState =
                Launcher.getInstance() != null
                        && Launcher.getInstance().getState() == Launcher.LauncherState.MENU_ALL_APPS;
        Logger.d("AllAppsContainerView", "choice= " + choice + "; isUserAllowInternetWork= "
                + LauncherEnvironmentManager.getInstance().isUserAllowInternetWork()
                + "; isHasFirstShowClassificationDrawer= "
                + LauncherEnvironmentManager.getInstance().isHasFirstShowClassificationDrawer()
                + ", fontSize: " + launcher.getCurrentScale()
                + ": isMenuState= " + isMenuState);

        // The reminder is shown only outside the menu state, with network use not allowed, the
        // classification drawer already shown, sort choice 2 and the reminder flag on. Otherwise
        // an existing reminder is set to GONE and only the base margins apply.
        if (!isMenuState && !LauncherEnvironmentManager.getInstance().isUserAllowInternetWork()
                && LauncherEnvironmentManager.getInstance().isHasFirstShowClassificationDrawer()
                && choice == 2
                && internetReminderView != null && internetReminderView.isShow()) {
            internetReminderView.setVisibility(VISIBLE);
            updateReminderTextColor();
            // Make sure Reminder View is always below Search View.
            ViewGroup.LayoutParams floatViewParams = internetReminderView.getLayoutParams();
            if (floatViewParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams reminderParams = (FrameLayout.LayoutParams) floatViewParams;
                // Sits 16 dp below the search box, so the reminder is always placed under it.
                reminderParams.topMargin = topMargin +
                        RecentsUtils.dpToPx(getContext(), 16.0F);
                reminderParams.bottomMargin = 0;
                internetReminderView.setLayoutParams(reminderParams);
            }
            float height = internetReminderView.getHeight();
            if (height == 0) {
                height = internetReminderView.getViewHeight();
            }
            // Half the reminder height is added to all three margins. At density 3, with a 150 px
            // search box and a 120 px reminder: grid top 150 + 60 = 210, recycler 75 + 60 = 135,
            // scroll view 78 + 60 = 138.
            height /= 2;
            topMargin += height;
            bottomMargin += height;
            scrollMargin += height;
        } else if (internetReminderView != null) {
            internetReminderView.setVisibility(GONE);
        }
        // Each params object is reassigned only when its value changed, so an unchanged margin
        // does not request a new layout.
        if (scrollParams.topMargin != topMargin) {
            scrollParams.topMargin = topMargin;
            allAppViewGroup.setLayoutParams(scrollParams);
        }
        if (mParams.topMargin != bottomMargin) {
            mParams.topMargin = bottomMargin;
            recyclerView.setLayoutParams(mParams);
        }

        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (marginParams.topMargin != scrollMargin) {
            marginParams.topMargin = scrollMargin;
            scrollView.setLayoutParams(marginParams);
        }
    }

    /**
     * Call before opening. The presenter refreshes if it is empty, then the stored choice moves to
     * mPreSortChangeChoice and a fresh one is read. If that throws, the choice is read again only
     * when the launcher has callbacks.
     */
    public void prepareOpen() {
        if (presenter != null) {
            presenter.refreshIfEmpty();
        }
        try {
            mPreSortChangeChoice = mSortChangeChoice;
            mSortChangeChoice = LauncherEnvironmentManager.getInstance().getSortChangeChoice();
            LogUtils.d("AllAppsContainerView", "prepareOpen mPreSortChangeChoice:"
                    + mPreSortChangeChoice + ",mSortChangeChoice:" + mSortChangeChoice);
        } catch (Exception e) {
            LogUtils.e("AllAppsContainerView", "prepareOpen Exception:", e);
            if (Launcher.getInstance() != null && Launcher.getInstance().getSomeCallbacks() != null) {
                mSortChangeChoice = LauncherEnvironmentManager.getInstance().getSortChangeChoice();
            }
        }
    }

    @Override
    public void onItemAdded(DragObject dragObject) {
        presenter.onDragEnd(dragObject);
    }

    /**
     * The bar is visible only when the caller allows it and the sort choice is 0. In every other
     * case it is INVISIBLE, so it keeps its space in the layout.
     */
    public void setLetterSlideBar(LetterSlideBar letterSlideBar, boolean shouldShowLetterSilderBar) {
        this.letterSlideBar = letterSlideBar;
        if (shouldShowLetterSilderBar) {
            if (mSortChangeChoice == 0) {
                this.letterSlideBar.setVisibility(VISIBLE);
            } else {
                this.letterSlideBar.setVisibility(INVISIBLE);
            }
        } else {
            this.letterSlideBar.setVisibility(INVISIBLE);
        }
        initLetterSlideBar();
    }

    public void setSortChangeView(DrawerSortChangeImageView sortChangeImageView,
           VListPopupWindow sortWindow, DrawerMenuSortAdapter changeListener, boolean shouldShowSortChange) {
        sortChangeImage = sortChangeImageView;
        sortPopupWindow = sortWindow;
        sortChangeListener = changeListener;
        // The click listener is set up only when the sort icon is shown.
        if (shouldShowSortChange) {
            sortChangeImage.setVisibility(VISIBLE);
            initSortChangeListener();
        } else {
            sortChangeImage.setVisibility(INVISIBLE);
        }
    }

    /**
     * Used in onFinishInflate for multi-window height: 2400 − (int)(2400 × 0.15) = 2040.
     */
    @Override
    public float getInMultiWindowScale() {
        return 0.15f;
    }

    public void showSearchBox() {
        if (searchBox != null && searchBox.getVisibility() == GONE) {
            searchBox.setVisibility(VISIBLE);
        }
    }

    public void clearSearchFocus() {
        if (null != searchBox) {
            searchBox.resetIfEmpty();
        }
    }

    @Override
    public void postDelayedRunnable(Runnable runnable, long delay) {
        Launcher launcherTmp = Launcher.getInstance();
        if (launcherTmp == null) {
            return;
        }
        Handler uiHandlerTmp = launcherTmp.getHandler();
        if (uiHandlerTmp == null) {
            return;
        }
        // Any pending copy of the same runnable is removed first, so posting it again restarts the
        // delay instead of running it twice. If there is no launcher or handler, the runnable is
        // dropped silently.
        uiHandlerTmp.removeCallbacks(runnable);
        uiHandlerTmp.postDelayed(runnable, delay);
    }

    public void prepareOpenApp() {
        // Does nothing when the app drawer is disabled, and sends no reports in that case.
        if (!LauncherEnvironmentManager.getInstance().isAppDrawerEnabled()) {
            return;
        }
        DrawerContainerView drawerContainerView;
        if (Launcher.getInstance() != null) {
            drawerContainerView = Launcher.getInstance().getDrawerContainer();
            if (drawerContainerView != null) {
                drawerContainerView.setFrom(1);
                VCodeDataReport.getInstance(
                        LauncherApplication.getInstance()).reportPageSwitch();
            }
        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance())
                .reportDesktopList("027|002|02|097", 1);
        VCodeDataReport.getInstance(LauncherApplication.getInstance())
                .reportEvent("097|31|2|7", new ReportParam[] {ReportParam.of("exposure",
                String.valueOf(1))});
        // In multi-window mode the slide bar is hidden even for choice 0.
        int letterSlideBarVisibility = View.VISIBLE;

        final Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.isInMultiWindow()) {
            letterSlideBarVisibility = View.INVISIBLE;
        }
        searchBox.updateSearchBoxColor();
        updateSortIconBackground();
        boolean isTabletMode = LauncherEnvironmentManager.getInstance().isTabletMode();
        // Each of the sort choices 0, 1 and 2 has two icon resources, and the first is used in
        // night mode or tablet mode. Only choice 0 shows the slide bar and resets it. Any other
        // value leaves the icon and the bar unchanged.
        if (sortChangeImage != null && letterSlideBar != null) {
            if (mSortChangeChoice == 0) {
                sortChangeImage.setImageResource(NightModeHelper.isNightMode() || isTabletMode
                                ? 2131231597
                                : 2131231596
                );
                if (letterSlideBar != null) {
                    letterSlideBar.setVisibility(letterSlideBarVisibility);
                    letterSlideBar.resetView();
                }
            } else if (mSortChangeChoice == 1) {
                sortChangeImage.setImageResource(NightModeHelper.isNightMode() || isTabletMode
                                ? 2131231608
                                : 2131231607
                );
                if (letterSlideBar != null) {
                    letterSlideBar.setVisibility(View.INVISIBLE);
                }
            } else if (mSortChangeChoice == 2) {
                sortChangeImage.setImageResource(NightModeHelper.isNightMode() || isTabletMode
                                ? 2131231595
                                : 2131231594
                );
                if (letterSlideBar != null) {
                    letterSlideBar.setVisibility(View.INVISIBLE);
                }
            }
        }
        Logger.d("AllAppsContainerView", "prepareOpenApp mPreSortChangeChoice:"
                + mPreSortChangeChoice + ",mSortChangeChoice:" + mSortChangeChoice);
        // Lets the sort menu adapter mark the current choice.
        if (sortChangeListener != null) {
            sortChangeListener.setSortStatus(mSortChangeChoice);
        }

    }

    public void setInternetReminderShow(boolean show) {
        if (internetReminderView == null) {
            Logger.w("AllAppsContainerView", "updateInternetReminderView is null");
        } else {
            internetReminderView.setShow(show);
            // Margins are recomputed because the reminder flag decides whether updateLayoutMargins
            // reserves space for the banner.
            updateLayoutMargins();
        }
    }

    @Override
    public void setSortChangeChoiceWhenInitialed(int son) {
        LogUtils.d("AllAppsContainerView", "setSortChangeChoiceWhenInitialed son sortChoice:" + son);
        // Only stores the choice; icons and the slide bar pick it up later in prepareOpenApp or
        // updateSlideState.
        mSortChangeChoice = son;
    }

    public void release() {
        if (presenter != null && presenter instanceof com.evmerel.launcher2.ui.presenter.AllAppsPresenter) {
            ((com.evmerel.launcher2.ui.presenter.AllAppsPresenter) presenter).release();
        }
        // Empties the recycled view pool and pending work so views do not stay held after release.
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
            recyclerView.clearPending();
        }
        LinearLayout linearLayout = getClassificationLl();
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }
        Logger.d("AllAppsContainerView", "release");
    }

    /**
     * Example: in tablet mode with 0 results and choice 0, the bar is INVISIBLE and the sort icon
     * VISIBLE; on a phone with 5 results and choice 0, the bar is VISIBLE and the sort icon GONE.
     */
    @Override
    public void updateSlideState(boolean isTabletMode, int searchResultCount) {
        int letterSlideBarVisibility = View.VISIBLE;
        int sortIconVisibility;
        if (isTabletMode && searchResultCount <= 0) {
            letterSlideBarVisibility = View.INVISIBLE;
            sortIconVisibility = View.VISIBLE;
        } else {
            sortIconVisibility = View.GONE;
        }
        if (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindow()) {
            letterSlideBarVisibility = View.INVISIBLE;
        }
        // The sort icon's animated background starts only when its container changes to VISIBLE;
        // sortIconView's background must be an AnimatedVectorDrawable.
        if (sortIconContainer != null && sortIconContainer.getVisibility() != sortIconVisibility) {
            sortIconContainer.setVisibility(sortIconVisibility);
            if (sortIconVisibility == View.VISIBLE) {
                AnimatedVectorDrawable avd = (AnimatedVectorDrawable) sortIconView.getBackground();
                if (avd != null) {
                    avd.start();
                }
            }
        }

        if (mSortChangeChoice == 1
                || mSortChangeChoice == 2) {
            letterSlideBarVisibility = View.INVISIBLE;
        }
        if (null != letterSlideBar && letterSlideBar.getVisibility() != letterSlideBarVisibility) {
            // While clickSortChange is set, the slide bar keeps its current visibility even if the
            // computed value differs.
            if (!clickSortChange) {
                letterSlideBar.setVisibility(letterSlideBarVisibility);
            }
        }
        // A disabled drawer hides the bar no matter what was computed above.
        if (!LauncherEnvironmentManager.getInstance().isAppDrawerEnabled()) {
            letterSlideBar.setVisibility(View.INVISIBLE);
        }
        searchBox.setSearchResult(searchResultCount);
    }

    public void clearSnapListener() {
        this.snapListener = null;
    }

    /** The listener hears when the next snap or scroll to an item has settled. */
    public void setSlideListener(AllAppsSlideListener listener) {
        // Adapts the slide listener to a SnapListener through a method reference; passing null
        // clears the listener.
        this.snapListener = listener == null ? null : listener::onAllAppsSlideCompleted;
    }

    public void setSnapListener(SnapListener snapListener) {
        this.snapListener = snapListener;
    }

    @Override
    public LetterSlideBar getLetterSlideBar() {
        return letterSlideBar;
    }

    @Override
    public void setDragMode(boolean isDragMode) {
    }

    public void setDrawerCurrentState(int currentState) {
        sortChangeState = currentState;
    }

    public int getDrawerCurrentState() {
        return sortChangeState;
    }

    public void setLetterTextView(TextView textView) {
        letterTextView = textView;
        if (textView != null) {
            // Moves the letter text view to the top of its parent's drawing order so it draws
            // above its siblings.
            textView.bringToFront();
        }
    }

    public void setShadowBg(FrameLayout bgShadow) {
        shadowBgView = bgShadow;
    }

    public void snapToItemInfo(AppInfo itemInfo) {
        final Launcher launcher = Launcher.getInstance();
        // The position comes from the presenter and is logged but not checked before the snap.
        int position = presenter.findItemPosition(itemInfo);
        Logger.d("AllAppsContainerView", "snapToItem position = " + position);
        recyclerView.snapToPosition(position, new Runnable() {
            @Override
            public void run() {
                // Fires only if the recycler is still marked as snapping, and resets that mark, so
                // the listener runs once per snap. The launcher is the one captured when the call
                // was made.
                if (snapListener != null && launcher != null && recyclerView.snapping) {
                    recyclerView.snapping = false;
                    launcher.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the listener may have been cleared during the
                            // 500 ms delay.
                            if (snapListener != null) {
                                Logger.d("AllAppsContainerView", "snapToItem");
                                snapListener.onSnapFinished();
                            }
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * The same flow as snapToItemInfo, but it scrolls the scroll view to an icon and uses its
     * scrolling mark; a null icon is logged and ignored.
     */
    public void snapToAllAppIcon(AllAppIcon allAppIcon) {
        if (null == allAppIcon) {
            Logger.d("AllAppsContainerView", "snapToItem allAppIcon is null!");
            return;
        }
        final Launcher launcher = Launcher.getInstance();
        scrollView.scrollToIcon(allAppIcon, new Runnable() {
            @Override
            public void run() {
                if (snapListener != null && launcher != null && scrollView.scrolling) {
                    scrollView.scrolling = false;
                    launcher.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (snapListener != null) {
                                Logger.d("AllAppsContainerView", "snapToItem");
                                snapListener.onSnapFinished();
                            }
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Each lifecycle callback here is passed straight to the presenter, so a presenter must
     * already be set.
     */
    @Override
    public void onActivityPaused() {
        presenter.onActivityPaused();
    }

    @Override
    public void onActivityResumed() {
        presenter.onActivityResumed();
    }

    @Override
    public void onActivityStarted() {
        presenter.onActivityStarted();
    }

    @Override
    public void onActivityStopped() {
        presenter.onActivityStopped();
    }

    @Override
    public void onActivityDestroy() {
        presenter.onActivityDestroy();
    }

    @Override
    public void onActivityAttachedToWindow() {
        presenter.onActivityAttachedToWindow();
    }

    @Override
    public void onActivityDetachedFromWindow() {
        presenter.onActivityDetachedFromWindow();
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // A tap on the search box or on its clear button opens the app library controller in full,
        // and the clear button also shows the keyboard. Query changes update hasSearchContent.
        searchBox.setSearchOnLisener(new SearchBox.SearchListener() {
                @Override
                public void onSearchBoxClick() {
                    final Launcher launcher = Launcher.getInstance();
                    if (launcher != null) {
                        final DrawerContainerView localDrawerContainerView = launcher.getDrawerContainer();
                        Logger.d("AllAppsContainerView",
                                "onFinishInflate onClick localDrawerContainerView ="
                                        + localDrawerContainerView);
                        if (localDrawerContainerView != null
                                && localDrawerContainerView.getViewController() instanceof AppLibraryViewController) {
                            Logger.d("AllAppsContainerView",
                                    "onFinishInflate onClick localDrawerContainerView end");
                            ((AppLibraryViewController) localDrawerContainerView
                                    .getViewController()).openFull();
                        }
                    }
                }

                @Override
                public void onClearClick() {
                    final Launcher launcher = Launcher.getInstance();
                    if (launcher != null) {
                        final DrawerContainerView localDrawerContainerView = launcher.getDrawerContainer();
                        Logger.d("AllAppsContainerView",
                                "onFinishInflate onClearBtnClick localDrawerContainerView ="
                                        + localDrawerContainerView);
                        if (localDrawerContainerView != null
                                && localDrawerContainerView.getViewController() instanceof AppLibraryViewController) {
                            Logger.d("AllAppsContainerView",
                                    "onFinishInflate onClearBtnClick localDrawerContainerView end");
                            ((AppLibraryViewController) localDrawerContainerView
                                    .getViewController()).openFull();
                            searchBox.showKeyboard();
                        }
                    }
                }

                @Override
                public void onQueryChanged(String str) {
                    checkSearchBoxHasContent(str);
                }
            });
        contentHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
        contentWidth = LauncherEnvironmentManager.getInstance().getScreenWidth();
        // Landscape swaps width and height. Multi-window mode, outside landscape, reduces the
        // height by the 0.15 factor.
        if (null != Launcher.getInstance() && Launcher.getInstance().isLandscape()) {
            contentHeight = LauncherEnvironmentManager.getInstance().getScreenWidth();
            contentWidth = LauncherEnvironmentManager.getInstance().getScreenHeight();
        } else if (null != Launcher.getInstance() && Launcher.getInstance().isInMultiWindowMode()) {
            contentHeight = LauncherEnvironmentManager.getInstance().getScreenHeight()
                    - (int) (LauncherEnvironmentManager.getInstance().getScreenHeight() * getInMultiWindowScale());
        }
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        internetReminderView = (InternetReminderView) findViewById(R.id.allapp_internet_reminder);
        if (internetReminderView != null) {
            // Runs the classification query on AppExecutors off the UI thread, and posts
            // updateLayoutMargins to the launcher's handler so the margins are updated on that
            // handler's thread.
            final Runnable reloadRunnable = new Runnable() {
                @Override
                public void run() {
                    AppExecutors.execute(new Runnable() {
                        @Override
                        public void run() {
                            FolderNameManager.getInstance().queryItemClassification(4);
                        }
                    });
                    Launcher launcher = Launcher.getInstance();
                    if (launcher != null && launcher.getHandler() != null) {
                        launcher.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                updateLayoutMargins();
                            }
                        });
                    }
                }
            };
            internetReminderView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LauncherUtilities.showAllowNetworkDialog(getContext(), false, reloadRunnable, null);
                }
            });
            //Update text resource id for drawer internet reminder text
            internetReminderView.setSpannedString(getContext().getResources().getText(2131887022));
            internetReminderView.setReminderTextColor(Color.WHITE);
        }
    }

    /**
     * White is used for theme mode 0 in tablet mode, or whenever the background is dark; otherwise
     * a colour resource is used.
     */
    public void updateReminderTextColor() {
        if (internetReminderView != null) {
            if (LauncherEnvironmentManager.getInstance().getThemeMode() == 0) {
                if (LauncherEnvironmentManager.getInstance().isTabletMode()) {
                    internetReminderView.setReminderTextColor(Color.WHITE);
                } else {
                    if (LauncherEnvironmentManager.getInstance().isDarkBackground()) {
                        internetReminderView.setReminderTextColor(Color.WHITE);
                    } else {
                        internetReminderView.setReminderTextColor(getContext()
                                .getColor(2131100079));
                    }
                }
            } else {
                if (LauncherEnvironmentManager.getInstance().isDarkBackground()) {
                    internetReminderView.setReminderTextColor(Color.WHITE);
                } else {
                    internetReminderView.setReminderTextColor(getContext()
                            .getColor(2131100079));
                }
            }
        }
    }

    /**
     * The single callback used by snapToItemInfo and snapToAllAppIcon after a snap or scroll has
     * settled.
     */
    public interface SnapListener {
        void onSnapFinished();
    }

    /** Told when a slide of the drawer to a located app has settled (see setSlideListener). */
    public interface AllAppsSlideListener {
        void onAllAppsSlideCompleted();
    }
}
