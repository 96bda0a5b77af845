/*
 * Runs the all-apps drawer view: connects a presenter to the recycler view, search box, letter
 * slide bar and sort controls, and passes most drag callbacks straight to that presenter. The
 * screen size read at inflation feeds updateLayoutParams, which sets margins and padding as
 * fractions of the screen. Snap requests, either to an icon in the scroll view or to an adapter
 * position in the recycler view, notify a SnapListener 500 ms after their completion callback, but
 * only if a listener is set and the pending flag is still raised. Highlighted icons are bitmap
 * copies added to the launcher's drag layer and removed again by onScrollEnd.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.android.launcher3.util.LogUtils;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.ui.VSAbstractAllAppsContainerView;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;
import com.evmerel.fenvatec.ui.contract.AllAppsContract;
import com.evmerel.fenvatec.ui.dragndrop.DragIconBitmap;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.dragndrop.DragView;
import com.evmerel.fenvatec.ui.icon.VSAllAppIcon;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.ui.presenter.AllAppsPresenter;
import com.evmerel.fenvatec.ui.presenter.DragLayerPresenter;
import com.evmerel.fenvatec.util.input.InputMethodUtils;
import com.evmerel.fenvatec.util.log.LogUtils2;

import java.util.ArrayList;

public class VSAllAppsContainerView extends VSAbstractAllAppsContainerView {
    /**
     * Cleared by clearSlideListener. Both snap paths check it again inside the delayed runnable,
     * so clearing it during the 500 ms window stops the notification.
     */
    protected SnapListener snapListener;
    /**
     * Set in onFinishInflate. Landscape multi-window swaps width and height; other multi-window
     * modes reduce the height by getInMultiWindowScale.
     */
    protected int screenHeight;
    protected int screenWidth;
    /**
     * Drag views currently shown as highlight overlays; created on first use by showHighlightIcons
     * and emptied by onScrollEnd.
     */
    private ArrayList<DragView> highlightedIcons;

    public VSAllAppsContainerView(Context context) {
        super(context, null);
    }

    public VSAllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public VSAllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void saveSortModeAndPause() {
        // The presenter is paused before the current sort mode is copied into savedSortMode.
        presenter.pause();
        savedSortMode = sortMode;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        screenHeight = FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight();
        screenWidth = FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth();
        // Landscape multi-window takes the environment's width as height and its height as width.
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isLandscapeMultiWindow()) {
            screenHeight = FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth();
            screenWidth = FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight();
        } else if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isInMultiWindowMode()) {
            // Example: with a screen height of 2000 and a scale of 0.15, the height becomes 2000 -
            // 300 = 1700.
            screenHeight = FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight()
                    - (int) (FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight()
                    * getInMultiWindowScale());
        }
    }


    /**
     * Sets the letter bar, the recycler view and this container back to LAYER_TYPE_NONE, which
     * drops any hardware or software layer; called when the drawer is closed.
     */
    private void initLetterSlideBarFade() {
        letterSlideBar.setLayerType(View.LAYER_TYPE_NONE, layerPaint);
        recyclerView.setLayerType(View.LAYER_TYPE_NONE, layerPaint);
        setLayerType(View.LAYER_TYPE_NONE, layerPaint);
    }

    @Override
    public void onBecomeVisible() {
        presenter.onBecomeVisible();
    }

    /**
     * Each step is null-guarded, so this can run before a presenter or recycler view has been
     * attached.
     */
    public void onEmptySection() {
        if (presenter != null && presenter instanceof AllAppsPresenter) {
            ((AllAppsPresenter) presenter).releaseResources();
        }
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().a();
        }
        LogUtils2.debug("AllAppsContainerView", "release");
    }

    @Override
    public void onDragItemRemoved(DragObject obj) {
        presenter.onDragItemRemoved(obj);
    }

    @Override
    public void onDragItemAdded(DragObject dragObject, boolean showOutline) {
        presenter.onDragItemAdded(dragObject, showOutline);
    }

    @Override
    public void onDragItemUpdated(DragObject dragObject, boolean showOutline) {
        presenter.onDragItemUpdated(dragObject, showOutline);
    }

    @Override
    public void onAppListChanged(ArrayList<ItemInfo> appInfo) {
    }

    @Override
    public void onDragItemEnd(DragObject dragObject) {
        presenter.onDragItemEnd(dragObject);
    }

    /**
     * Fraction of screen height taken off screenHeight in non-landscape multi-window mode; see
     * onFinishInflate.
     */
    @Override
    public float getInMultiWindowScale() {
        return 0.15F;
    }

    @Override
    public boolean onDragTargetCheck(DragItem dragItem) {
        return presenter.onDragTargetCheck(dragItem);
    }

    @Override
    public void setLetterViewOpen(boolean open, boolean isInMultiWindowMode) {
        // Example: open outside multi-window shows the empty-search view and makes the letter bar
        // INVISIBLE (it keeps its space). Not open makes the empty view GONE and the bar VISIBLE,
        // before the overrides below apply.
        int emptyTargetVisibility = (open && !isInMultiWindowMode) ? View.VISIBLE : View.GONE;
        int letterTargetVisibility = (open && !isInMultiWindowMode) ? View.INVISIBLE : View.VISIBLE;
        if (FenvaTecLauncher.getInstance() != null) {
            // Launcher multi-window mode hides the bar whatever open flag was passed in.
            if (FenvaTecLauncher.getInstance().isMultiWindowMode()) {
                letterTargetVisibility = View.INVISIBLE;
            }
        }
        // The visibility is compared first, so setVisibility is called only when the value
        // changes.
        if (searchEmptyView != null && searchEmptyView.getVisibility() != emptyTargetVisibility) {
            searchEmptyView.setVisibility(emptyTargetVisibility);
        }
        // Sort modes 1 and 2 always hide the bar; only mode 0 can show it, the same rule
        // setLetterSlideBarVisible uses.
        if (sortMode == 1 || sortMode == 2) {
            letterTargetVisibility = View.INVISIBLE;
        }
        if (letterSlideBar != null && letterSlideBar.getVisibility() != letterTargetVisibility) {
            // While clickSortChange is set, the bar's visibility is left as it is.
            if(!clickSortChange) {
                letterSlideBar.setVisibility(letterTargetVisibility);
            }
        }

        // The environment setting is checked last: a disabled letter bar ends up INVISIBLE even if
        // an earlier step made it visible.
        if (!FenvaTecLauncherEnvironmentManager.getInstance().isLetterBarEnabled()) {
            letterSlideBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void handleEndAfterAllAppClosed() {
        // Returns the drawer to its starting state after closing: clears and collapses the search,
        // hides the keyboard, notifies the presenter, scrolls both lists back to the top, drops
        // layers, dismisses the sort popup and restores the sort button's alpha.
        LogUtils2.debug("AllAppsContainerView", "handleEndAfterAllAppClosed");

        searchBox.clearQuery();
        searchBox.collapse();
        InputMethodUtils.getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
        if (presenter != null) {
            presenter.onAllAppsHidden();
        }
        recyclerView.setTranslationY(0);
        recyclerView.resetScroll();
        initLetterSlideBarFade();
        if (sortPopupWindow != null) {
            sortPopupWindow.dismiss();
        }
        if (sortChangeView != null) {
            sortChangeView.setAlpha(1f);
        }
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onScrollEnd() {
        // Each overlay is removed from whichever parent holds it, the drag layer or a
        // RelativeLayout. Overlays with any other parent, or no parent, are dropped from the list
        // without being removed from a view.
        if (highlightedIcons != null && highlightedIcons.size() > 0) {
            for (int i = 0; i < highlightedIcons.size(); i++) {
                DragView dragView = highlightedIcons.get(i);
                if (dragView != null && dragView.getParent() != null && dragView.getParent() instanceof FenvaTecDragLayer) {
                    ((FenvaTecDragLayer) dragView.getParent()).removeView(dragView);
                } else if (dragView != null && dragView.getParent() != null && dragView.getParent() instanceof RelativeLayout) {
                    ((RelativeLayout) dragView.getParent()).removeView(dragView);
                }
            }
            highlightedIcons.clear();
        }
    }

    @Override
    public void onDragEnter(DragItem dragItem) {
        presenter.onDragEnter(dragItem);
    }

    @Override
    public void clearSlideListener() {
        // Because the delayed snap runnables check the listener again, clearing it also cancels
        // any notification still pending.
        snapListener = null;
    }

    public void setSnapListener(SnapListener listener) {
        snapListener = listener;
    }

    @Override
    public void showHighlightIcons(ArrayList<VSItemIcon> itemIcons) {
        LogUtils2.debug("AllAppsContainerView", "LetterSlideBar itemView showHightIcon  ");
        // A null or empty list does nothing and leaves any existing highlights in place.
        if (itemIcons != null && itemIcons.size() > 0) {
            if (highlightedIcons == null) {
                highlightedIcons = new ArrayList<>();
            }
            // Clears the overlays from any earlier call before adding new ones.
            onScrollEnd();
            // The same Canvas is reused to render each icon's bitmap in the loop.
            Canvas canvas = new Canvas();
            for (int index = 0; index < itemIcons.size(); index++) {
                DragIconBitmap iconBitmap = new DragIconBitmap(itemIcons.get(index));
                Bitmap bitmap = iconBitmap.createBitmap(canvas);
                DragView dragView = new DragView(FenvaTecLauncher.getInstance(), bitmap, 1.0F, 0f, 0f);
                int[] location = new int[2];
                // Gets the icon's coordinates inside the drag layer, so the copy is placed at the
                // icon's on-screen location.
                FenvaTecLauncher.getInstance().getDragLayer().getDescendantCoord(itemIcons.get(index), location);
                dragView.setPosition(location[0], location[1]);
                FenvaTecLauncher.getInstance().getDragLayer().addView(dragView);
                highlightedIcons.add(dragView);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A hidden or fully transparent container returns false, so it takes no touches and the
        // event goes elsewhere.
        if (getVisibility() == View.VISIBLE && !(getAlpha() <= 0.0F)) {
            if (FenvaTecLauncher.getInstance() != null) {
                boolean blockWhileDragging = FenvaTecLauncherEnvironmentManager.getInstance().isBlockTouchWhileDragging();
                boolean dragging = ((DragLayerPresenter) FenvaTecLauncher.getInstance().getDragLayer().getPresenter()).isDragging();
                // When the environment blocks touches during a drag and a drag is in progress,
                // events are refused before any child sees them.
                if (blockWhileDragging && dragging) {
                    return false;
                }
            }
            boolean consumed = super.dispatchTouchEvent(event);
            LogUtils2.debug("AllAppsContainerView",
                    "dispatchTouchEvent consumed " + consumed);
            // While all apps is the active state, every touch counts as consumed
            FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
            if (launcher != null && launcher.getState() == FenvaTecLauncher.State.ALL_APPS) {
                // Children have already received the event; only the return value is forced, so
                // parents treat the gesture as handled.
                consumed = true;
            }
            LogUtils2.debug("AllAppsContainerView",
                    "dispatchTouchEvent consumed " + consumed);
            return consumed;
        }
        return false;
    }


    @Override
    public void hideImmForSearch() {
        InputMethodManager service = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing if the service or the search box is missing; it uses the search box's
        // window token, not this view's.
        if (service != null && searchBox != null) {
            LogUtils.d("AllAppsContainerView", "hideImmForAllAppsSearchView");
            service.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }
    }

    @Override
    public void setDragMode(boolean dragMode) {
    }

    @Override
    public void onDragStart() {
        presenter.onDragStart();
    }

    @Override
    public VSLetterSlideBar getLetterSlideBar() {
        return letterSlideBar;
    }

    @Override
    public void onLayoutReset() {
    }

    @Override
    public void resetSearchBox() {
        searchBox.reset();
    }

    /**
     * Stores the sort button, popup and listener. The click listener is wired only when sorting is
     * supported; otherwise the button is INVISIBLE but still takes layout space. sortChangeView
     * must be non-null, because its visibility is set in both branches.
     */
    public void setDrawerSortViews(VSDrawerSortChangeImageView sortChangeView,
                                   ListPopupWindow sortPopupWindow, SortChangeAdapter listener, boolean isSupportSort) {
        this.sortChangeView = sortChangeView;
        this.sortPopupWindow = sortPopupWindow;
        this.sortListener = listener;
        if (isSupportSort) {
            this.sortChangeView.setVisibility(VISIBLE);
            setupSortChangeListener();
        } else {
            this.sortChangeView.setVisibility(INVISIBLE);
        }

    }

    /**
     * Shows the bar only when it is supported and the sort mode is 0, the same rule
     * setLetterViewOpen uses. setupLetterSlideBar runs in both cases, and letterSlideBar must be
     * non-null.
     */
    public void setLetterSlideBarVisible(VSLetterSlideBar letterSlideBar,
                                         boolean isSupportLetterBar) {
        this.letterSlideBar = letterSlideBar;
        if (isSupportLetterBar && sortMode == 0) {
            this.letterSlideBar.setVisibility(VISIBLE);
        } else {
            this.letterSlideBar.setVisibility(INVISIBLE);
        }
        setupLetterSlideBar();
    }

    /**
     * The scroll view runs this callback right after the smooth scroll starts, so the listener
     * fires about 500 ms after the scroll begins. If there is no launcher, no notification is
     * scheduled.
     */
    public void snapToIcon(VSAllAppIcon icon) {
        if (icon == null) {
            LogUtils2.debug("AllAppsContainerView", "snapToItem allAppIcon is null!");
            return;
        }
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        scrollView.snapToIcon(icon, new Runnable() {
            @Override
            public void run() {
                if ((snapListener != null) && (launcher != null) && (scrollView.snapping)) {
                    // Lowering the flag means only the first callback for a snap schedules a
                    // notification.
                    scrollView.snapping = false;
                    launcher.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (snapListener != null) {
                                LogUtils2.debug("AllAppsContainerView", "snapToItem");
                                snapListener.onSnapComplete();
                            }
                        }
                    }, 500L);
                }
            }
        });
    }

    @Override
    public void updateLayoutParams() {
        // The letter bar's translation is updated only while the launcher is in the all-apps
        // state.
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isAllAppsState()
                && letterSlideBar != null) {
            letterSlideBar.updateBarTranslation();
        }
        // The casts here require the search box, the app group and the empty view to sit in
        // FrameLayouts; any other parent type throws ClassCastException.
        FrameLayout.LayoutParams searchBoxlp = (FrameLayout.LayoutParams) searchBox.getLayoutParams();
        // Example with screenHeight 2000 and screenWidth 1000: the search box gets a top margin of
        // 25 and side padding of 66, the app group a top margin of 143, and the empty view a
        // bottom margin and top padding of 50.
        searchBoxlp.topMargin = (int) (screenHeight * 0.012626262F);
        searchBox.setLayoutParams(searchBoxlp);

        int padding = (int) (screenWidth * 0.06666667F);
        searchBox.setPadding(padding, searchBox.getPaddingTop(), padding, searchBox.getPaddingBottom());

        FrameLayout.LayoutParams lpAllAppViewGroup = (FrameLayout.LayoutParams) allAppViewGroup.getLayoutParams();
        // When the search box is hidden or gone, the app group starts at the top with no margin.
        lpAllAppViewGroup.topMargin = searchBox.getVisibility() == View.VISIBLE ? (int) (screenHeight *
                0.071969695F) : 0;
        allAppViewGroup.setLayoutParams(lpAllAppViewGroup);
        FrameLayout.LayoutParams engineLp = (FrameLayout.LayoutParams) searchEmptyView.getLayoutParams();
        engineLp.bottomMargin = (int) (screenHeight * 0.025f);
        searchEmptyView.setLayoutParams(engineLp);
        searchEmptyView.setPadding(searchEmptyView.getPaddingLeft(), (int) (screenHeight * 0.025f), searchEmptyView.getPaddingRight(), searchEmptyView.getPaddingBottom());
    }

    @Override
    public View getAllAppBlurView() {
        return null;
    }

    @Override
    public void onPageRefresh() {
        presenter.onPageRefresh();
    }

    @Override
    public void onDragDrop() {
        presenter.onDragDrop();
    }

    @Override
    public void onDragCancel() {
        presenter.onDragCancel();
    }

    public int getDrawerCurrentState() {
        return allAppsState;
    }

    @Override
    public void onDragLayoutChanged() {
        presenter.onDragLayoutChanged();
    }

    @Override
    public void onDragExit() {
        presenter.onDragExit();
    }

    @Override
    public void onAppInfoChanged(DownloadInfo downloadInfo) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        // Scrolls the recycler view to the presenter's position for this item. Like snapToIcon, it
        // notifies the listener 500 ms after the callback if snapPending is still set, and clears
        // the flag so only one notification is scheduled.
        int posi = presenter.getPositionOf(downloadInfo);
        LogUtils2.debug("AllAppsContainerView", "snapToItem position = " + posi);
        recyclerView.scrollToPositionThen(posi, new Runnable() {
            @Override
            public void run() {
                if ((snapListener != null) && (launcher != null) && (recyclerView.snapPending)) {
                    recyclerView.snapPending = false;
                    launcher.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (snapListener != null) {
                                LogUtils2.debug("AllAppsContainerView", "snapToItem");
                                snapListener.onSnapComplete();
                            }
                        }
                    }, 500L);
                }
            }
        });
    }

    @Override
    protected void runDelayed(final Runnable action, long delay) {
        if (FenvaTecLauncher.getInstance() != null) {
            Handler handler = FenvaTecLauncher.getInstance().getHandler();
            if (handler != null) {
                // Removing the same runnable before posting means repeated calls restart the delay
                // instead of queuing copies. With no launcher or handler, the action is dropped
                // without running.
                handler.removeCallbacks(action);
                handler.postDelayed(action, delay);
            }
        }
    }

    @Override
    public void setPresenter(AllAppsContract.AllAppsPresenterBase p) {
        // Needs an AllAppsPresenter: any other implementation of the base contract throws
        // ClassCastException here. The recycler view, search box and letter bar must already be
        // inflated, because they are used without null checks.
        presenter = (AllAppsPresenter) p;
        recyclerView.setAdapter(presenter.getAdapter());
        recyclerView.setLayoutManager(presenter.getLayoutManager());
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.c(0L);
        itemAnimator.b(0L);
        itemAnimator.a(300L);
        itemAnimator.d(0L);

        recyclerView.setItemAnimator(itemAnimator);

        searchBox.setPresenter(presenter);

        // The letter bar takes its alphabet from the presenter, so it is set again each time a
        // presenter is attached.
        letterSlideBar.setAlphabet(presenter.getAlphabet());
    }

    @Override
    public void show2() {
        // Full visibility and opacity are forced before the presenter is shown, so the visibility
        // and alpha check in dispatchTouchEvent passes.
        setVisibility(View.VISIBLE);
        setAlpha(1.0f);
        if (presenter != null) {
            presenter.show();
        }
    }

    @Override
    public int getLetterSlideBarWidth() {
        // Returns 0 when no letter bar is attached.
        return letterSlideBar != null ? letterSlideBar.getWidth() : 0;
    }

    @Override
    public AllAppsContract.AllAppsPresenterBase getPresenter() {
        return presenter;
    }

    public void resetLayerTypes() {
        // Only a GONE search box is made visible; an INVISIBLE one is left as it is.
        if (searchBox != null && searchBox.getVisibility() == View.GONE) {
            searchBox.setVisibility(View.VISIBLE);
        }
    }

    public void setDrawerCurrentState(int allAppsState){
        this.allAppsState = allAppsState;
    }

    public void setLetterTextView(TextView letterTextView) {
        this.letterTextView = letterTextView;
        if (this.letterTextView != null) {
            // Moved to the front so it draws above its siblings in its parent.
            this.letterTextView.bringToFront();
        }
    }

    public void setShadowBg(FrameLayout shadowBg) {
        this.shadowBg = shadowBg;
    }

    /**
     * Called about 500 ms after a snap started by snapToIcon or onAppInfoChanged, if it is still
     * registered at that time.
     */
    public interface SnapListener {
        void onSnapComplete();
    }
}
