/*
 * Presents the app drawer. Launcher messages go through canHandle and handleItem, and most
 * handlers change LauncherModel's all-app items and then call endDrag, which hands a copy of the
 * model list to mDataManager. The rebuilt items, section offsets and mode come back through
 * onAdapterItemsUpdated. That method shows them either in one flat AllAppsGridAdapter grid (also
 * used for search) or as per-section groups inflated into the classification layout. Groups with
 * more than eight apps fold to eight icons; openGroup and closeGroupAnimated grow or shrink a
 * group by whole rows of four, fade the extra icons and scroll the outer ScrollView. The drag
 * callbacks start a drag or a popup from a drawer icon and put the drawer back afterwards.
 */
package com.evmerel.launcher2.ui.presenter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.os.Trace;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.accessibility.TalkBackManager;
import anim2.AnimatorCallbackAdapter;
import app.launcher.changed.ChangedManager;
import app.clone.CloneAppManager;
import app.collection.VersionedList;
import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;
import allapps.controller.AllAppSuggestionsManager;
import allapps.controller.AppLibraryViewController;
import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragState;
import app.drag.InfoItemView;
import app.drawer.SingletonTouchListener;
import calendar.icon.DynamicIconBase;
import app.grid.IconFactory;
import app.grid.ViewUtils;
import app.iconcache.IconCache;
import app.uninstall2.PresenterView;
import com.android.launcher3.util.LogUtils;
import launcher.message.AddIconRequest;
import launcher.message.AppListMessage;
import launcher.message.HashMessage;
import launcher.message.LauncherMessage;
import launcher.message.RequestMessage;
import launcher.message.StateChangeMessage;
import launcher.message.ThemeStyle;
import launcher.message.UserMessage;
import app.launcher.LauncherModel;
import app.launcher.MultiPickManager;
import app.nightmode.NightModeHelper;
import app.lormera.LauncherAppRequest;
import app.workspace.AllAppIconPresenter;
import app.workspace.IconPresenter;
import app.workspace.MenuPresenter;
import compat.reflection.UserUtils;
import dispatch.ReportParam;
import app.toast.ToastUtil;
import app.util3.ComponentUserKey;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.LocaleIndexer;

import com.android.launcher3.R;
import com.android.quickstep.utils.FontSizeLimitUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.popup.AbstractFloatingView;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.AbstractAllAppsContainerView;
import com.evmerel.launcher2.ui.AllAppsBasePresenter;
import com.evmerel.launcher2.ui.PopupAnimRunnable;
import com.evmerel.launcher2.ui.allapps.AllAppGroupButton;
import com.evmerel.launcher2.ui.allapps.AllAppGroupRelLayout;
import com.evmerel.launcher2.ui.allapps.AllAppSuggestionsView;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.allapps.AllAppsGridAdapter;
import com.evmerel.launcher2.ui.allapps.AllAppsRecyclerView;
import com.evmerel.launcher2.ui.allapps.DrawerContainerView;
import com.evmerel.launcher2.ui.allapps.FakeLayout;
import com.evmerel.launcher2.ui.allapps.RegularAllAppsList;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.AppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps its list state in public fields that views and helpers read directly. mAdapterItems,
 * mSectionPositions, mAllSections and mIndexLabels must stay in step, because
 * getAdapterItemAtPosition and findItemPosition index across them.
 */
public class AllAppsPresenter extends AllAppsBasePresenter {

    /**
     * The context given at construction; resources, inflation and model lookups all go through it.
     */
    public Context mContext;
    /**
     * The drawer view that owns the flat grid, the classification layout, the scroll view and the
     * letter slide bar.
     */
    public AbstractAllAppsContainerView mAllAppsView;
    public SingletonTouchListener mHelper;
    /**
     * Set true once the launcher state becomes ALL_APPS or ALL_APPS_DRAG. While it is still false,
     * the bind message makes the drawer visible and schedules its alpha reset.
     */
    public boolean mHasShowed = false;
    /**
     * Written from each onAdapterItemsUpdated and passed back to every setApps call, so a rebuild
     * that starts during a search stays a search.
     */
    public boolean isSearchMode = false;

    /**
     * Whether dragging the drawer container itself (to close it) is allowed; the search box turns
     * it off while a query's results can scroll, so the two gestures do not compete.
     */
    public boolean containerDragEnabled = true;

    /**
     * Read back through isContainerDragEnabled; nothing else in this class changes the flag.
     */
    public void setContainerDragEnabled(boolean enabled) {
        containerDragEnabled = enabled;
    }

    public boolean isContainerDragEnabled() {
        return containerDragEnabled;
    }

    /** The app list is taller than its view and can scroll. */
    public boolean isContentScrollable() {
        // With no view or no grid yet, the list is treated as not scrollable.
        if (mAllAppsView == null || mAllAppsView.getRecyclerView() == null) {
            return false;
        }
        // Direction 1 tests scrolling down and -1 tests scrolling up, so true means at least one
        // more row lies outside the viewport.
        return mAllAppsView.getRecyclerView().canScrollVertically(1)
                || mAllAppsView.getRecyclerView().canScrollVertically(-1);
    }

    /** Position of the item in the flat app grid, or -1 (see findItemPosition). */
    public int getItemIndex(ItemInfo2 info) {
        // The result already includes the drawer's header count, because findItemPosition adds it.
        return findItemPosition(info);
    }

    /** The icon corner radius changed: every bound app icon is drawn again. */
    public void handleAppIconRoundUpdate(Context context) {
        // Only the flat grid adapter is rebound; group views in the classification layout are left
        // as they are.
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
    }

    /** The drawer shows search results rather than the full app list. */
    public boolean getSearchResult() {
        return isSearchMode;
    }
    /**
     * The last item list accepted by updateAdapterItems. It is cleared and refilled in place
     * rather than replaced, so the list returned by getAdapterItems stays the same object.
     */
    public List<RegularAllAppsList.AdapterItem> mAdapterItems = new ArrayList<>();
    /**
     * Maps a section index (a position in mAllSections) to the adapter position where that section
     * starts. It is replaced only in the grid branches of onAdapterItemsUpdated.
     */
    public Map<Integer, Integer> mSectionPositions = new HashMap<>();
    /**
     * The flat-grid adapter. It is created even when no mDataManager could be built, and it owns
     * the layout manager whose state mCacheState saves.
     */
    public AllAppsGridAdapter mGridAdapter;
    /**
     * Every section label used to find a section's index: "#" first, then the locale buckets
     * except the first and last.
     */
    public List<String> mAllSections = new ArrayList<>(30);
    /**
     * The labels shown on the letter slide bar. At construction it holds at most 30 labels;
     * onAppsUpdated replaces them with the sections that are currently present.
     */
    public List<String> mIndexLabels = new ArrayList<>(30);
    /**
     * Starts true, is cleared by release, and is set again by the next updateAdapterItems.
     */
    public boolean mHasOnceInit = true;
    /**
     * Set by message handlers after they change the model, and cleared once the grouped layout has
     * been rebuilt or recolored.
     */
    public boolean isNeedsUpdate = false;
    /**
     * Time of the last accepted group click, used for the 300 ms debounce in onGroupClicked.
     * Starting at -1 lets the first click through.
     */
    public long mLastClickTime = -1;
    /**
     * True while a closing group below-to-above scroll is running for a group being opened.
     * openGroup then skips its own scrolling so the two animations do not both move the
     * ScrollView.
     */
    public boolean isGroupAnimating = false;
    /**
     * Grid layout-manager state saved just before a rebuild. onAdapterItemsUpdated restores it
     * after a full rebind and then sets it back to null.
     */
    public Parcelable mCacheState;
    /**
     * Null when LocaleIndexer returns no bucket labels. setDragMode, endDrag, refreshIfChanged and
     * release check for that.
     */
    public RegularAllAppsList mDataManager;

    public AllAppsPresenter(Context context, AbstractAllAppsContainerView allAppsView) {
        super(context, allAppsView);

        mContext = context;
        mAllAppsView = allAppsView;
        // Locale buckets drive both the section list and the letter bar. When this list is null,
        // no sections or data manager are built.
        List<String> sections = LocaleIndexer.getInstance().getBucketLabels();
        if (sections != null) {
            List<String> labels = new ArrayList<>(sections.size() - 1);
            mAllSections = labels;
            // "#" is always section 0 in both lists and in the section map, whatever the locale
            // returns.
            labels.add("#");
            mIndexLabels.add("#");
            Map<Integer, String> sectionMap = new LinkedHashMap<>();
            sectionMap.put(0, "#");
            // Skips the first and last bucket. With 28 buckets, i runs from 1 to 26, so 26 labels
            // follow "#".
            for (int i = 1, len2 = sections.size(); i < len2 - 1; i++) {
                String label = sections.get(i);
                mAllSections.add(label);
                // Only buckets with i below 30 reach the index labels and the section map, so the
                // slide bar starts with at most 30 entries ("#" plus i = 1 to 29). mAllSections
                // still keeps every bucket.
                if (i < 30) {
                    mIndexLabels.add(label);
                    sectionMap.put(i, label);
                }
            }
            // The data manager receives the full section list but the capped map, then reports
            // back to this presenter through the callback.
            mDataManager = new RegularAllAppsList(mAllSections, sectionMap);
            mDataManager.setCallback(this);
        }
        mGridAdapter = new AllAppsGridAdapter(context);
        // The adapter keeps a reference back to this presenter.
        mGridAdapter.setAllAppsView(this);
        mHelper = SingletonTouchListener.getInstance();
    }

    @Override
    public void onDragFinished(DragObject info, boolean success) {
    }

    /**
     * Rebuilds the list like endDrag, but through setAppsWithDelay with the given delay, keeping
     * the current search mode.
     */
    @Override
    public void setDragMode(int delay) {
        LogUtils.d("AllAppsPresenter", "delayHandleAppsUpdate");
        if (mDataManager != null) {
            // Passes a fresh copy of the model list, so later model changes do not alter the list
            // the data manager is working on.
            mDataManager.setAppsWithDelay(collectAppInfos(), isSearchMode, false, delay);
        }
    }

    /**
     * Passing true makes updateBackground also refresh icon colors in each group when the grouped
     * style is in use.
     */
    @Override
    public void startDrag() {
        if (mAllAppsView != null) {
            updateBackground(mAllAppsView.getClassificationLl(), true);
        }
    }

    /**
     * Folds every open group without animation and without scrolling.
     */
    @Override
    public void onPresenterReset() {
        closeAllGroups(false, null);
        LogUtils.d("AllAppsPresenter", "AllAppViews close, current state: "
                + ((Launcher.getInstance() != null) ? Launcher.getInstance().getState() : "launcher is null"));
    }

    /**
     * The drawer became visible under lock-drag: the list is rebuilt from the model so it shows
     * the current items.
     */
    public void onVisibleChanged() {
        endDrag();
    }

    /**
     * The common rebuild path: most message handlers and onVisibleChanged end here. The result
     * arrives later in onAdapterItemsUpdated, not as a return value.
     */
    @Override
    public void endDrag() {
        LogUtils.d("AllAppsPresenter", "handleAppsUpdate");
        if (mDataManager != null) {
            mDataManager.setApps(collectAppInfos(), isSearchMode, false);
        }
    }

    @Override
    public void onDataChanged() {
        // Only INVISIBLE skips clearing; a VISIBLE or GONE drawer has its search box cleared.
        if (mAllAppsView.getVisibility() != View.INVISIBLE) {
            mAllAppsView.clearSearchBox();
        }
    }

    @Override
    public void onAppsUpdated(List<String> sectionSets) {
        // A null list leaves both the labels and the slide bar unchanged. Otherwise both are
        // replaced with the same list. mAllSections is not touched, so getAdapterItemAtPosition
        // still maps each new label back to its full-list index.
        if (sectionSets != null) {
            mIndexLabels.clear();
            mIndexLabels.addAll(sectionSets);
            if (mAllAppsView != null && mAllAppsView.getLetterSlideBar() != null) {
                mAllAppsView.getLetterSlideBar().setAlphabet(sectionSets);
            }
        }
    }

    /**
     * Starts a drag from a drawer item. DragController builds the drag object, and beginDragShared
     * then decides between the popup path, the disabled-drag toast and a plain drag.
     */
    @Override
    public void onItemAdded(InfoItemView drag) {
        if (drag == null) {
            LogUtils.e("Launcher.Drag", "all app view startDrag with DragItem is null.");
            return;
        }
        LogUtils.d("Launcher.Drag", "son all app view perStartDrag.");
        // The state is marked as dragging before the controller sees it, and beginDragShared may
        // attach a pre-drag listener to it.
        DragState dragState = new DragState();
        dragState.isDragging = true;
        DragObject dragObject;
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "AllApps_preStartDrag");
        dragObject = DragController.getInstance().startDragFromItem(mAllAppsView, drag, dragState);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        // A null drag object means the controller did not start the drag, so no popup or drag
        // begins.
        if (dragObject != null) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "AllApps_beginDragShared");
            beginDragShared(dragObject, drag, dragState);
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    @Override
    public void beginDragShared(DragObject dragObject, InfoItemView dragItem, DragState dragState) {
        if (dragObject != null && dragItem != null) {
            LogUtils.d("Launcher.Drag", "AllAppView beginDragShared.");
            View itemView = dragItem.getItemView();
            // Popup path: not in edit mode, not the menu all-apps state, and the item view is a
            // PresenterView but not a FolderIcon. The popup opens first, and its pre-drag
            // condition is stored on dragState.
            if (Launcher.getInstance() != null && !Launcher.getInstance().isInEditMode()
                    && !Launcher.getInstance().isMenuAllApps() && itemView instanceof PresenterView
                    && !(itemView instanceof FolderIcon)) {
                PopupAnimRunnable popupListener = new PopupAnimRunnable();
                PopupContainerWithArrow container = PopupContainerWithArrow.showForIcon((PresenterView) itemView,
                        dragItem.getInfo(), null, true, popupListener);
                if (container != null) {
                    dragState.listener = container.createPreDragCondition();
                }
                // The popup still shows when drag is disabled in the drawer; only the drag is
                // skipped.
                if (!LauncherEnvironmentManager.getInstance().isDragDisabledInAllApps()) {
                    DragController.getInstance().startDrag(dragObject, popupListener);
                }
            } else if (LauncherEnvironmentManager.getInstance().isDragDisabledInAllApps()) {
                if (Launcher.getInstance() != null) {
                    MenuPresenter presenter = (MenuPresenter) Launcher.getInstance().getMenuContainer().getPresenter();
                    if (!presenter.isToastShown()) {
                        Context context = mContext;
                        ToastUtil.showToastIfAllowed(context, context.getResources().getString(2131886882), true);
                    }
                    // The flag is set even when the toast was not shown, so a later attempt also
                    // stays silent.
                    presenter.setToastShown(true);
                }
            } else {
                // All other cases start a plain drag with no popup listener.
                DragController.getInstance().startDrag(dragObject, null);
            }
            // Returning here keeps the null-argument warning below for calls that arrive without a
            // drag object or item.
            return;
        }
        LogUtils.w("Launcher.Drag", "AllAppView beginDragShared,but dragObject or dragLayout is null");
    }

    /**
     * Runs when a drop completes. A failed drop forbids dropping on the object; the drawer is then
     * shown again, the drawer container is hidden, and the dragged icon is restored.
     */
    @Override
    public void onDragBegin(DragObject info, boolean success) {
        LogUtils.d("Launcher.Drag", info + " onDropCompleted success: " + success);
        if (!success) {
            info.setAllowDrop(false);
        }
        // Makes the grid visible and restores its alpha 10 ms later; in the menu all-apps state it
        // only re-marks picked items.
        showAllAppsView(10L);
        hideDrawerView();
        restoreAfterDrag(info);
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        if (dragObject == null) {
            LogUtils.w("Launcher.Drag", "AllAppView onDragStart,but dragObject is null");
            return;
        }
        LogUtils.d("Launcher.Drag", "onDragStart--AllAppView--");
        InfoItemView dragItem = dragObject.getCurrentDragItem();
        LogUtils.d("AllAppsPresenter", "DragObject from allAppIcon: " + dragObject.getDragState().isDragging);
        // Acts only when this drawer view is the drag source and an item is being dragged; drags
        // from elsewhere are ignored.
        if (dragObject.getCurrentDragSource() == mAllAppsView && dragItem != null) {
            Launcher launcher = Launcher.getInstance();
            if (launcher == null) {
                return;
            }
            if (launcher.getDrawerContainer() == null) {
                return;
            }
            DrawerContainerView drawerContainer = launcher.getDrawerContainer();
            // In the menu all-apps state the drawer stays open in drag mode: the indicator hides,
            // the cancel bar shows and the shake bar hides. restoreAfterDrag reverses these. In
            // any other state the drawer closes.
            if (launcher.isMenuAllApps()) {
                drawerContainer.enterDragMode();
                drawerContainer.hideIndicator();
                if (launcher.getCancelOpenTargetBar() != null) {
                    launcher.getCancelOpenTargetBar().onDragStarted(dragObject, true);
                }
                if (launcher.getShakeDropTargetBar() != null) {
                    launcher.getShakeDropTargetBar().hide(false);
                }
            } else {
                drawerContainer.closeDrawer(true, true, true);
            }
        }
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        if (dragObject != null) {
            InfoItemView dragItem = dragObject.getCurrentDragItem();
            // Only the special component's icon is handled. Its icon is put back as the top
            // compound drawable, and the view is made visible again.
            if (dragItem != null && dragItem.getInfo() != null && dragItem.getItemView() != null
                    && LauncherSpecialConstants.SPECIAL_COMPONENT.getPackageName()
                    .equals(dragItem.getInfo().getPackageName())) {
                ItemIcon itemView = (ItemIcon) dragItem.getItemView();
                itemView.setCompoundDrawables(null, itemView.getIcon(), null, null);
                itemView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showAllAppsView(long animDuration) {
        // The menu all-apps state keeps the drawer as it is and only re-marks every item still
        // held by MultiPickManager as picked.
        if (Launcher.getInstance() != null && Launcher.getInstance().isMenuAllApps()) {
            for (ItemInfo2 item : MultiPickManager.getInstance().copyItems()) {
                if (item.getItemIcon() != null) {
                    item.getItemIcon().setPickedMark(true);
                }
            }

            return;
        }
        mAllAppsView.setVisibility(View.VISIBLE);
        mGridAdapter.notifyDataSetChanged();
        // Alpha is restored after the delay rather than at once, so the rebind above can run
        // before the drawer is fully drawn.
        mAllAppsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAllAppsView.setAlpha(1.0f);
            }
        }, animDuration);
    }

    /**
     * Dispatches messages by their numeric type. It returns true only from the clone-add branch
     * after its type check, the useless-app branch, the add-icon branch, and the results of
     * updateItemsInAllApp and deleteIcons; every other branch returns false.
     */
    @Override
    public boolean handleItem(LauncherMessage operation) {
        switch (operation.getType()) {
            // The log calls this message BIND_ALLAPPS. The list is always rebuilt; the first-show
            // visibility handling runs only while mHasShowed is false.
            case 3: {
                LogUtils.d("AllAppsPresenter", "receive Request.BIND_ALLAPPS......mHasShowed:" + mHasShowed);
                if (mAllAppsView instanceof AllAppsContainerView) {
                    final Launcher launcher = Launcher.getInstance();
                    final AllAppsContainerView view = (AllAppsContainerView) mAllAppsView;
                    if (view != null && launcher != null) {
                        endDrag();
                        if (!mHasShowed) {
                            view.setVisibility(View.VISIBLE);
                            // One second later the alpha is set to 1 unless the launcher is then
                            // in ALL_APPS or ALL_APPS_DRAG.
                            launcher.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.d("AllAppsPresenter", "mHasShowed: " + mHasShowed);
                                    if (launcher.getState() != Launcher.LauncherState.ALL_APPS
                                            && launcher.getState() != Launcher.LauncherState.ALL_APPS_DRAG) {
                                        view.setAlpha(1);
                                    }
                                }
                            }, 1000);
                        }
                    }
                }
                return false;
            }
            // Resets search and the slide bar, redraws the sort icon, asks the launcher to apply
            // night mode, then rebuilds the list.
            case 47: {
                if (mAllAppsView != null) {
                    mAllAppsView.resetSearchAndSlideBar();
                    mAllAppsView.updateSortIconBackground();
                }
                if (Launcher.getInstance() != null) {
                    Launcher.getInstance().notifyNightModeChanged();
                }
                isNeedsUpdate = true;
                endDrag();
                return false;
            }
            // The log calls this ADD_CLONE_ICON. It needs a UserMessage for the package and the
            // clone's user.
            case 29: {
                if (!(operation instanceof UserMessage)) {
                    LogUtils.e("AllAppsPresenter", "operation type disMatch request type, operation is "
                            + "ADD_CLONE_ICON, while request is: " + operation);
                    return false;
                }
                UserMessage addRequest = (UserMessage) operation;
                String pkg = addRequest.getSource();
                UserHandleCompat user = addRequest.getUser();
                LogUtils.d("AllAppsPresenter", "ADD_CLONE_ICON allapp : packageName : " + pkg);
                // 1.如果原生分身应用列表已经存在，则直接返回
                AppInfo cloneAppInfo = LauncherModel.getInstance(mContext).findCloneApp(pkg, true);
                // After the type check, every exit returns true, so the message counts as handled
                // even when no clone entry is added.
                if (cloneAppInfo != null) {
                    LogUtils.w("AllAppsPresenter", "handleCloneAppAdd package name is " + pkg + ", already exists."
                            + "So return.");
                    return true;
                }
                // 2.获取主应用信息
                AppInfo mainAppInfo = LauncherModel.getInstance(mContext).findMainApp(pkg, true);
                if (mainAppInfo == null) {
                    LogUtils.e("AllAppsPresenter", "handleCloneAppAdd package name is " + pkg + ", can not find main appInfo."
                            + "So return.");
                    return true;
                }
                // 3.基于主应用信息，创建分身应用信息
                AppInfo cloneInfo = mainAppInfo.createCloneInfoBasic(mContext, user);
                if (cloneInfo == null) {
                    LogUtils.e("AllAppsPresenter", "handleCloneAppAdd package name is " + pkg + ", make clone app failed."
                            + "So return.");
                    return true;
                }
                // The clone joins the model, and the grid's scroll position is saved so the
                // rebuild can restore it.
                LauncherModel.getInstance(mContext).addAllAppItem(cloneInfo);
                mCacheState = mGridAdapter.getLayoutManager().onSaveInstanceState();
                isNeedsUpdate = true;
                endDrag();
                return true;
            }
            // With removeUseless set, every drawer entry of the package for that user is deleted
            // and its current activities are requested again. Without it, nothing happens, but
            // true is still returned.
            case 30: {
                if (!(operation instanceof AppListMessage)) {
                    LogUtils.e("AllAppsPresenter", "operation type disMatch request type, operation is "
                            + "DELETE_ICON, while request is: " + operation);
                    return false;
                }
                AppListMessage deleteRequest = (AppListMessage) operation;
                boolean removeUseless = deleteRequest.isRemoveUseless();
                if (removeUseless) {
                    String pkg = deleteRequest.getSource();
                    UserHandleCompat user = deleteRequest.getUser();
                    removeUselessApp(pkg, user);
                }
                return true;
            }
            // Adds the request's items to the model and rebuilds. Scroll state is saved first, or
            // set to null when the grid has no layout manager.
            case 21: {
                LogUtils.d("AllAppsPresenter", "Allapp add icon");
                if (!(operation instanceof AddIconRequest)) {
                    return false;
                }
                mCacheState = mGridAdapter.getLayoutManager() == null ? null : mGridAdapter.getLayoutManager().onSaveInstanceState();
                AddIconRequest addIconRequest = (AddIconRequest) operation;
                VersionedList<ItemInfo2> allApps = addIconRequest.getItems();
                // Each item is cast to AppInfo; titles are refreshed only when the environment
                // allows it.
                for (int i = 0, len = allApps.size(); i < len; i++) {
                    LauncherModel.getInstance(LauncherApplication.getInstance()).addAllAppItem((AppInfo) allApps.get(i));
                    if (LauncherEnvironmentManager.getInstance().isIconTitleRefreshEnabled()) {
                        IconFactory.refreshIconTitle((AppInfo) allApps.get(i));
                    }
                }
                isNeedsUpdate = true;
                endDrag();
                return true;
            }
            // The log calls this UPDATE_ICON. It is applied only when the request is marked as an
            // all-app update, and it updates bound icons in place without calling endDrag.
            case 22: {
                LogUtils.d("AllAppsPresenter", "Allapp update icon.");
                if (!(operation instanceof HashMessage)) {
                    LogUtils.e("AllAppsPresenter", "operation type disMatch request type, operation is "
                            + "UPDATE_ICON, while request is: " + operation);
                    return false;
                }
                HashMessage updateRequest = (HashMessage) operation;
                LogUtils.d("AllAppsPresenter", "updateRequest.isIsUpdateAllApp :: " + updateRequest.isUpdateAllApp());
                if (!updateRequest.isUpdateAllApp()) {
                    LogUtils.w("AllAppsPresenter", "isIsUpdateAllApp false, return.");
                    return false;
                }
                HashMap<ItemAttribute, ItemInfo2> updataHashMap = updateRequest.getItemMap();
                isNeedsUpdate = true;
                return updateItemsInAllApp(updataHashMap);
            }
            // The log calls this DELETE_ICON. The request's list is passed to deleteIcons, which
            // removes the deleted entries from that list.
            case 23: {
                if (!(operation instanceof AppListMessage)) {
                    LogUtils.e("AllAppsPresenter", "operation type disMatch request type, operation is "
                            + "DELETE_ICON, while request is: " + operation);
                    return false;
                }
                AppListMessage deleteRequest = (AppListMessage) operation;
                ArrayList<ItemInfo2> deleteInfo = deleteRequest.getItemList();
                LogUtils.d("AllAppsPresenter", "DELETE_ICON deleteRequest anim: " + deleteRequest.isAnimate()
                        + ", caller : " + deleteRequest.getCaller());
                return deleteIcons(deleteInfo, deleteRequest.isAnimate());
            }
            // A state change is handled only when it arrives as a StateChangeMessage.
            case 40: {
                if (operation instanceof StateChangeMessage) {
                    StateChangeMessage request = (StateChangeMessage) operation;
                    handleAllAppsViewStateChange(request.getState(), request.getOldState());
                } else {
                    LogUtils.e("AllAppsPresenter", "operation type disMatch request type, operation is "
                            + "CHANGE_STATE, while request is: " + operation);
                }
                return false;
            }
            // Without a RequestMessage the list is fully rebuilt. With one, it is rebuilt through
            // handleNavBarUpdate using the request's icon flag. The view's content is refreshed in
            // both cases.
            case 41: {
                if (!(operation instanceof RequestMessage)) {
                    endDrag();
                } else {
                    boolean notUpdateIcon = ((RequestMessage) operation).isNotUpdateIcon();
                    handleNavBarUpdate(notUpdateIcon);
                }
                mAllAppsView.refreshContent();
                return false;
            }
            // Forwards the theme change, which notifyChildWallpaperChanged only logs.
            case 42: {
                if (!(operation instanceof ThemeStyle)) {
                    return false;
                }
                ThemeStyle mWallpaperChange = (ThemeStyle) operation;
                notifyChildWallpaperChanged(mWallpaperChange);
                return false;
            }
            default:
                return false;
        }
    }

    /** The drawer's items of the package for the user. */
    private ArrayList<ItemInfo2> getAllAppItemsForPackage(String pkg, UserHandleCompat user) {
        // A null pkg matches nothing and a null user matches every user, so removeUselessApp with
        // no user collects the package's entries for all users.
        ArrayList<ItemInfo2> items = new ArrayList<>();
        VersionedList<AppInfo> apps = LauncherModel.getInstance(LauncherApplication.getInstance()).getAllAppItems();
        for (int i = 0; i < apps.size(); i++) {
            AppInfo app = apps.get(i);
            if (app != null && pkg != null && pkg.equals(app.getPackageName3())
                    && (user == null || user.equals(app.getUserHandle()))) {
                items.add(app);
            }
        }
        return items;
    }

    /**
     * Deletes the package's drawer entries without animation, then asks ChangedManager to add
     * entries for the activities LauncherApps lists now, so only live activities remain. Returns
     * deleteIcons' result.
     */
    private boolean removeUselessApp(String pkg, UserHandleCompat user) {
        LogUtils.d("AllAppsPresenter", "checkAppUseless pkg:" + pkg + ", user : " + user);
        // 1.删除无效应用信息
        ArrayList<ItemInfo2> items = getAllAppItemsForPackage(pkg, user);
        boolean delete = deleteIcons(items, false);
        // 2.添加缺失项
        LauncherAppRequest request = new LauncherAppRequest(1);
        request.setPackageName(pkg);
        request.setUser(user);
        List<LauncherActivityInfo> list = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance()).getActivityList(pkg, user);
        // When the package has no launchable activities for that user, nothing is re-added and the
        // entries stay deleted.
        if (list != null && !list.isEmpty()) {
            LogUtils.d("AllAppsPresenter", "checkAppUseless activityInfos size : " + list.size());
            for (LauncherActivityInfo info : list) {
                request.addActivity(info);
            }
            LogUtils.d("AllAppsPresenter", "checkAppUseless will add miss icon by check.");
            ChangedManager.getInstance(LauncherApplication.getInstance()).handleChangedRequest(request);
        }

        return delete;
    }

    /**
     * Removes drawer entries of types 30 and 31 from the model and from the given list. It returns
     * true when the list ends empty, and also for null or empty input. For example, with three
     * items where one is an unavailable AppInfo and two are type 30, the list ends with one item
     * and the result is false.
     */
    private boolean deleteIcons(ArrayList<ItemInfo2> items, boolean isAnimate) {
        LogUtils.d("AllAppsPresenter", "deleteIcons...");
        if (items == null || items.isEmpty()) {
            LogUtils.e("AllAppsPresenter", "delete icons with an empty data");
            return true;
        }
        Iterator<ItemInfo2> itemsItr = items.iterator();
        ItemInfo2 info;
        boolean dataUpdated = false;
        while (itemsItr.hasNext()) {
            info = itemsItr.next();
            // Unavailable apps are skipped and left in the list, so they make the result false.
            if (info instanceof AppInfo && (!((AppInfo) info).isAvailable())) {
                LogUtils.d("AllAppsPresenter", "deleteIcons... continue! deleteInfo=" + info.toString());
                continue;
            }

            int itemType = info.getType();
            LogUtils.d("AllAppsPresenter", "deleteIcons... title:" + info.getTitle() + ", itemType:" + itemType);
            if (itemType == 30 || itemType == 31) {
                LogUtils.d("AllAppsPresenter", "deleteIcons");
                LauncherModel.getInstance(mContext).deleteItemsFromAllApps(info);
                // Removing through the iterator changes the caller's list, which is how the result
                // reports what was deleted.
                itemsItr.remove();
                dataUpdated = true;
            }
        }
        LogUtils.d("AllAppsPresenter", "deleteIcons end");
        // Rebuilds only when something left the model, saving the scroll state first so it can be
        // restored.
        if (dataUpdated) {
            isNeedsUpdate = true;
            mCacheState = mGridAdapter.getLayoutManager() == null ? null : mGridAdapter.getLayoutManager().onSaveInstanceState();
            endDrag();
        }
        return items.isEmpty();
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> items) {
    }

    /**
     * Applies the drawer side of a launcher state change; notifyStateChanged then informs the
     * icons.
     */
    private void handleStateChange(Launcher.LauncherState state, Launcher.LauncherState oldState) {
        switch (state) {
            case WORKSPACE: {
                LogUtils.d("AllAppsPresenter", "handleLauncherStateChanged mAllAppsView.close(true)");
                // The drawer container closes only when leaving ALL_APPS or MENU_ALL_APPS with
                // drawer mode on.
                if (oldState == Launcher.LauncherState.ALL_APPS || oldState == Launcher.LauncherState.MENU_ALL_APPS) {
                    final DrawerContainerView drawerContainer = Launcher.getInstance().getDrawerContainer();
                    if (drawerContainer != null && LauncherEnvironmentManager.getInstance().isDrawerModeEnabled()) {
                        drawerContainer.closeDrawer(true, true);
                    }
                }
                break;
            }
            case ALL_APPS: {
                mHasShowed = true;
                // Popups opened on the workspace are closed when the drawer opens from it.
                if (oldState == Launcher.LauncherState.WORKSPACE) {
                    AbstractFloatingView topView = AbstractFloatingView.getTopOpenView();
                    if (topView != null && topView.isOpen()) {
                        topView.close(true);
                    }
                }
                // Returning from ALL_APPS_DRAG keeps the list as it was during the drag, with no
                // refresh.
                if (oldState == Launcher.LauncherState.ALL_APPS_DRAG) {
                    return;
                }
                // Rebuilds only when the shown item count differs from the data manager's.
                refreshIfChanged();
                break;
            }
            case ALL_APPS_DRAG: {
                mHasShowed = true;
                break;
            }
            case MENU_ALL_APPS: {
                refreshIfChanged();
                break;
            }
            case LAYOUT_SWITCH: {
                // A layout switch hides a visible drawer container.
                DrawerContainerView drawerContainer = Launcher.getInstance().getDrawerContainer();
                if (drawerContainer != null && drawerContainer.getVisibility() == View.VISIBLE) {
                    drawerContainer.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void handleAllAppsViewStateChange(Launcher.LauncherState state, Launcher.LauncherState oldState) {
        LogUtils.d("AllAppsPresenter", "handleAllAppsViewStateChange state: " + state + " oldState: " + oldState);
        // Repeated reports of the same state do nothing, so neither the drawer nor the icons react
        // twice.
        if (state == oldState) {
            return;
        }
        handleStateChange(state, oldState);
        notifyStateChanged(state, oldState);
    }

    /**
     * Passes dynamic type 3 and both states, so each bound drawer icon and the suggestions get a
     * state callback.
     */
    private void notifyStateChanged(Launcher.LauncherState state, Launcher.LauncherState oldState) {
        LogUtils.d("AllAppsPresenter", "notifyChildStateChanged: notifyDataSetChanged");
        notifyClockIconChanged(3, state, oldState);
    }

    @Override
    public void notifyDynamicClockIconChanged(int dynamicType) {
        // With null states, icons only get the new dynamic type and no state callback.
        notifyClockIconChanged(dynamicType, null, null);
    }

    @Override
    public AllAppsGridAdapter getGridAdapter() {
        return mGridAdapter;
    }

    @Override
    public void notifyChildWallpaperChanged(final ThemeStyle themeChange) {
        LogUtils.d("AllAppsPresenter", "notifyChildWallpaperChanged...");
    }

    /**
     * Reads mDataManager directly, so it expects the data manager to exist.
     */
    public List<RegularAllAppsList.AppGroup> getClassifiedItems() {
        return mDataManager.getClassificationGroups();
    }

    /**
     * Rebuilds the grouped view: the suggestions view first, then one inflated group per
     * classification group, each with its own four-column grid.
     */
    public final void addGroupViews(LinearLayout layout) {
        layout.removeAllViews();
        List<RegularAllAppsList.AppGroup> adapterItemGroups = getClassifiedItems();
        // Loops over a copy of the group list, so the loop sees a fixed snapshot of the groups.
        List<RegularAllAppsList.AppGroup> allAdapterItems = new ArrayList<>(adapterItemGroups);
        int adaptermItemSize = allAdapterItems.size();
        LogUtils.d("AllAppsPresenter", "addGroupView--->start adapterItemSize:" + adaptermItemSize);
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "addGroupView_" + adaptermItemSize);
        // When a suggestions view is available it becomes the layout's first child, which
        // openGroupForItem allows for in its index offset.
        addSuggestionsView(layout);
        for (int i = 0; i < allAdapterItems.size(); i++) {
            RegularAllAppsList.AppGroup group = allAdapterItems.get(i);
            final List<RegularAllAppsList.AdapterItem> adapterItems = group.getApps();
            // A group without an app list ends the whole build; groups already added stay, and
            // later ones are not added.
            if (adapterItems == null) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                return;
            }
            final AllAppGroupRelLayout groupLayout = (AllAppGroupRelLayout) LayoutInflater.from(mContext)
                    .inflate(R.layout.group_layout, layout, false);
            final RecyclerView recyclerView = groupLayout.findViewById(R.id.app_recyclerview);
            final FakeLayout fakeLayout = groupLayout.findViewById(R.id.fake_layout);
            TextView groupTitle = groupLayout.findViewById(R.id.app_slide_section_title);
            final AllAppGroupButton adapterButton = groupLayout.findViewById(R.id.app_group_button);
            String accessTitle;
            // Groups with more than eight apps fold to two rows of four and get the expand button
            // and the "unfold" hint.
            if (adapterItems.size() > 8) {
                adapterButton.setVisibility(View.VISIBLE);
                accessTitle = mContext.getString(R.string.accessibility_short_desc_of_unfold);
            } else {
                adapterButton.setVisibility(View.GONE);
                accessTitle = "";
            }
            View edgeEffect = (RelativeLayout) groupLayout.findViewById(R.id.app_edge_view);
            final String section = group.getSectionName();
            groupTitle.setText(LauncherUtilities.getTitleString(section));
            // Sets the folded height: the small height for four or fewer apps, otherwise the
            // normal height.
            updateGroupHeight(adapterItems, groupLayout);
            adapterButton.setItemNub(adapterItems.size());
            if (edgeEffect != null) {
                edgeEffect.setContentDescription(LauncherUtilities.getTitleString(section) +
                        mContext.getResources().getQuantityString(R.plurals.application_quantity, adapterItems.size(), adapterItems.size()) + accessTitle);
            }
            // Four fixed columns with vertical scrolling turned off, so the group's height decides
            // what shows and the outer ScrollView does the scrolling.
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            final AllAppsClassificationAdapter classficationAdapter = new AllAppsClassificationAdapter(mContext);
            classficationAdapter.setAllItems(adapterItems);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(classficationAdapter);
            recyclerView.setAccessibilityDelegate(new View.AccessibilityDelegate());
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            if (animator != null) {
                // Item removal inside a group animates for 300 ms.
                animator.setRemoveDuration(300L);
            }
            classficationAdapter.notifyDataSetChanged();
            // When the group adapter finishes binding, the placeholder layout fades out.
            classficationAdapter.setBindCompleteListener(() -> animateFadeOutLayout(fakeLayout));
            // Groups of eight or fewer cannot toggle, so the edge view gets no click and TalkBack
            // reports no action.
            if (adapterItems.size() <= 8) {
                edgeEffect.setOnClickListener(null);
                TalkBackManager.setClickDelegate(edgeEffect, null, null, true);
            } else {
                TalkBackManager.setClickDelegate(edgeEffect, null, mContext.getString(R.string.group_expand_or_shrink), false);
                edgeEffect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onGroupClicked(groupLayout, recyclerView, fakeLayout, adapterButton, adapterItems);
                        // The description is rebuilt after the toggle, so it announces the action
                        // now available ("shrink" while open, "unfold" while folded).
                        v.setContentDescription(LauncherUtilities.getTitleString(section) +
                                mContext.getResources().getQuantityString(R.plurals.application_quantity, adapterItems.size(), adapterItems.size()) +
                                (groupLayout.isOpen() ? mContext.getString(R.string.accessibility_short_desc_of_shrink)
                                        : mContext.getString(R.string.accessibility_short_desc_of_unfold)));
                    }
                });
            }
            // Every group after the first gets the group margin on top; the suggestions view is
            // not counted by i.
            if (i > 0) {
                ViewGroup.LayoutParams lp = groupLayout.getLayoutParams();
                ((LinearLayout.LayoutParams) lp).topMargin = (int) (groupLayout.getResources().getDimension(R.dimen.group_view_margin));
            }
            layout.addView(groupLayout);
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        LogUtils.d("AllAppsPresenter", "addGroupView--->end");
    }

    public final void addSuggestionsView(LinearLayout shortcutLl) {
        // Takes the shared suggestions view from its manager and adds it only when one is
        // returned.
        AllAppSuggestionsView view = AllAppSuggestionsManager.getInstance().takeAllAppSuggestionsView(true, "showSuggestionsView");
        if (view != null) {
            shortcutLl.addView(view);
        }
    }

    /**
     * Toggles one group. Closing clears its placeholders; opening first fills placeholders and
     * folds every other open group.
     */
    public final void onGroupClicked(AllAppGroupRelLayout groupView, RecyclerView recyclerView, FakeLayout fakeLayout,
                                     AllAppGroupButton adapterButton,
                                     List<RegularAllAppsList.AdapterItem> adaptermItems) {
        long currentTimeMillis = System.currentTimeMillis();
        // Debounces clicks. If a click is accepted at 1000 ms and another comes at 1200 ms, the
        // second returns because 200 < 300. A rejected click does not move mLastClickTime, so a
        // click at 1310 ms passes.
        if (Math.abs(currentTimeMillis - mLastClickTime) < 300L) {
            LogUtils.d("AllAppsPresenter", "click too much , so return");
            return;
        }
        mLastClickTime = currentTimeMillis;
        // Needs laid-out children, since opening measures the first child's height.
        if (recyclerView == null || recyclerView.getChildCount() == 0) {
            return;
        }
        if (adaptermItems == null) {
            return;
        }
        if (adaptermItems.size() <= 8) {
            return;
        }
        View text = groupView.findViewById(R.id.app_slide_section_title);
        String groupName = null;
        if (text instanceof TextView) {
            TextView labelView = (TextView) text;
            if (labelView.getText() != null) {
                groupName = labelView.getText().toString();
            }
        }
        // The open group folds: its placeholders are removed, the button and TalkBack are updated,
        // and the close runs animated with no second group to scroll for.
        if (groupView.isOpen()) {
            if (fakeLayout != null) {
                fakeLayout.removeAllViews();
            }
            // Called before the close, so it receives the open state being left.
            setGroupButtonFold(adapterButton, groupView.isOpen());
            String description = groupName + mContext.getString(R.string.speech_fold_description);
            TalkBackManager.getInstance().sendAnnouncement(description);
            closeGroup(groupView, recyclerView, true);
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|31|1|3386",
                    ReportParam.of("is_fold", 0),
                    ReportParam.of("name", groupName)
            );

        } else {
            // The placeholders must exist before the other groups close and this one opens.
            // closeAllGroups skips this group because it is not yet open, and passes it on so the
            // closing groups can scroll toward it.
            fillFakeLayout(fakeLayout, recyclerView, adaptermItems);
            closeAllGroups(true, groupView);
            setGroupButtonFold(adapterButton, groupView.isOpen());
            String description = groupName + mContext.getString(R.string.speech_unfold_description);
            TalkBackManager.getInstance().sendAnnouncement(description);
            openGroup(groupView, recyclerView, adaptermItems, true);
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|31|1|3386",
                    ReportParam.of("is_fold", 1),
                    ReportParam.of("name", groupName)
            );

        }
    }

    /**
     * Resets a group to its folded height from its item count; a null view or list leaves it as it
     * is.
     */
    public final void updateGroupHeight(List<RegularAllAppsList.AdapterItem> adaptermItems, AllAppGroupRelLayout currentView) {
        if (currentView == null) {
            return;
        }
        if (adaptermItems == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = currentView.getLayoutParams();
        boolean isSmallGroup = adaptermItems.size() <= 4;
        int height = getGroupHeight(isSmallGroup);
        layoutParams.height = height;
        currentView.setLayoutParams(layoutParams);
    }

    /**
     * Large font levels add extra height. For example, at font level 5 the normal height plus the
     * expand dimension is returned; at level 4 or below it is unchanged.
     */
    public final int getGroupHeight(boolean isSmallGroup) {
        int height = (int) (mContext.getResources().getDimension(R.dimen.app_group_view_height));
        if (isSmallGroup) {
            height = (int) (mContext.getResources().getDimension(R.dimen.app_group_view_height_small));
        }
        if (FontSizeLimitUtils.getCurFontLevel(mContext) > 4) {
            height = height + mContext.getResources().getDimensionPixelSize(R.dimen.app_group_view_height_expand);
        }
        return height;
    }

    /**
     * Screen-space top of the drawer's view group, or 0 without one. The open and close animations
     * measure scroll distances from it.
     */
    public final int getAllAppsTop() {
        if (mAllAppsView.getAllAppViewGroup() != null) {
            Rect rect = new Rect();
            mAllAppsView.getAllAppViewGroup().getGlobalVisibleRect(rect);
            return rect.top;
        }
        return 0;
    }

    @NonNull
    public List<AppInfo> collectAppInfos() {
        List<AppInfo> appInfos = new ArrayList<>();
        VersionedList<AppInfo> allAppViewItemList = LauncherModel.getInstance(LauncherApplication.getInstance()).getAllAppViewItemList();
        int size = allAppViewItemList.size();
        for (int i = 0; i < size; i++) {
            appInfos.add(allAppViewItemList.get(i));
        }
        LogUtils.d("AllAppsPresenter", "handleAppsUpdate isInSearchModel " + isSearchMode);
        return appInfos;
    }

    /**
     * Same as filterApps; both send the query to the data manager.
     */
    public void refilterApps(String query) {
        mDataManager.search(query);
    }

    /**
     * Redraws every drawer icon after the corner radius changes, then rebuilds the list with the
     * caller's flag as the icon flag, then refreshes the suggestions icons.
     */
    public void handleIconRoundUpdate(Context context, boolean isSpeechDiasble) {
        LogUtils.d("AllAppsPresenter", "handleAppIconRoundUpdate");
        VersionedList<AppInfo> allAppViewItemList = LauncherModel.getInstance(context).getAllAppViewItemList();
        LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(context);
        // Walks the model list from its last item to its first.
        for (int i = allAppViewItemList.size() - 1; i >= 0; i--) {
            AppInfo appInfo = allAppViewItemList.get(i);
            refreshAppIcon(appInfo, context, launcherAppsCompat);
        }
        handleIconUpdate(isSpeechDiasble);
        //刷新智能推荐
        AllAppSuggestionsManager.getInstance().updateIconFromIconManager("handleAppIconRoundUpdate");
    }

    /**
     * Gets a new bitmap for one app and writes it into the model; with no bitmap the model is left
     * as it is.
     */
    public final void refreshAppIcon(AppInfo appInfo, Context context, LauncherAppsCompat2 launcherAppsCompat) {
        if (appInfo == null) {
            return;
        }
        Bitmap iconBitmap = null;
        // Dynamic icons draw their own bitmap, falling back to the package's default icon when
        // they cannot.
        if (DynamicIconBase.isDynamicIcon(appInfo.getComponent2())) {
            DynamicIconBase dynamicIconBase = DynamicIconBase.createFor(appInfo.getComponent2(), context);
            if (dynamicIconBase != null) {
                iconBitmap = dynamicIconBase.getIconBitmap(context);
            }
            if (iconBitmap == null) {
                iconBitmap = IconManager.getInstance().getAppDefaultIcon(appInfo.getPackageName());
            }
        } else {
            // Type 31 entries are resolved under the clone user, and every other type under the
            // current user.
            UserHandleCompat userHandle = (appInfo.getType() == 31)
                    ? UserHandleCompat.fromUserHandle(UserUtils.getUserHandle(CloneAppManager.getInstance().getCloneUserId(context)))
                    : UserHandleCompat.getMyUser();
            LauncherActivityWrapper info =
                    launcherAppsCompat.getLauncherActivityInfo(appInfo.getAttribute().getComponentName(), userHandle);
            // The icon cache is refreshed for the activity before IconManager is asked for the
            // bitmap. An activity that cannot be resolved gives no bitmap.
            if (info != null) {
                IconCache.getInstance().updateActivityIcon(info.getActivityInfo());
                iconBitmap = IconManager.getInstance().getBitmap(appInfo);
            }
        }
        if (iconBitmap != null) {
            // The bitmap goes on the attribute returned by clone(), which is then passed to
            // updateAttributeInModel, rather than on the current attribute.
            ItemAttribute newAttribute = appInfo.getAttribute().clone();
            newAttribute.setIconBitmap(iconBitmap);
            appInfo.updateAttributeInModel(context, newAttribute);
        }
    }

    /**
     * Rebuilds with the given icon flag; onAdapterItemsUpdated receives that flag as
     * notUpdateAppIcon.
     */
    public void handleIconUpdate(boolean notUpdateIcon) {
        LogUtils.d("AllAppsPresenter", "handleAppsUpdate isIconUpdate");
        mDataManager.setApps(collectAppInfos(), isSearchMode, notUpdateIcon);
    }

    public void handleNavBarUpdate(boolean notUpdateIcon) {
        LogUtils.d("AllAppsPresenter", "handleAppsUpdateOnNavBarChanged notUpdateIcon:" + notUpdateIcon);
        // Rebuilds through setAppsInternal with no delay, passing the caller's icon flag.
        mDataManager.setAppsInternal(collectAppInfos(), isSearchMode, false, 0L, notUpdateIcon);
    }

    @Override
    public void refreshIfEmpty() {
        // Rebuilds only when no items are shown yet.
        if (mAdapterItems == null || mAdapterItems.size() == 0) {
            endDrag();
        }
    }

    /**
     * Casts child i to FakeLayout; closeAllGroups calls it only for indexes whose child is a
     * FakeLayout.
     */
    public final void clearGroupFakeLayout(AllAppGroupRelLayout rootGroupLayout, int i) {
        FakeLayout fakeLayout = (FakeLayout) rootGroupLayout.getChildAt(i);
        if (fakeLayout != null) {
            fakeLayout.removeAllViews();
        }
    }

    @Override
    public List<String> getSectionIndexLabels() {
        return mIndexLabels;
    }

    @Override
    public String getSectionLabel(int position) {
        // A position past the end of the labels gives null.
        if (mIndexLabels != null && position < mIndexLabels.size()) {
            return mIndexLabels.get(position);
        } else {
            return null;
        }
    }

    @Override
    public boolean canHandle(LauncherMessage operation) {
        // Broadcast messages are accepted only in drawer mode; messages aimed at the drawer are
        // always accepted.
        if (operation.target == LauncherMessage.Target.ALL && LauncherEnvironmentManager.getInstance().isDrawerModeEnabled()) {
            return true;
        }
        if (operation.target == LauncherMessage.Target.ALLAPPS) {
            return true;
        }
        return false;
    }

    /**
     * Receives rebuilt items from the data manager. It shows them in the grouped layout when
     * grouping applies and no search is running, otherwise in the flat grid. The grid is updated
     * by range removal, a full rebind, or attaching the adapter the first time.
     */
    @Override
    public void onAdapterItemsUpdated(boolean isSearchResult, List<RegularAllAppsList.AdapterItem> adapterItems,
                                      Map<Integer, Integer> sectionPositions, boolean groupStatus, boolean notUpdateAppIcon) {
        // The search mode is recorded even when the items are null, so the next rebuild passes it
        // on.
        this.isSearchMode = isSearchResult;
        if (adapterItems == null) {
            LogUtils.e("AllAppsPresenter", "onUpdateAdapterItem adapterItems is null return");
            return;
        }
        LogUtils.d("AllAppsPresenter", "onUpdateAdapterItem isSearchResult:" + isSearchResult + ",adapterItems "
                + adapterItems.size() + ",isGroupStatus:" + groupStatus + ",notUpdateAppIcon:" + notUpdateAppIcon);
        mAllAppsView.updateSlideState(isSearchResult, adapterItems.size());
        Launcher launcher = Launcher.getInstance();
        // Under the app library controller, grouping is always turned off.
        if (launcher != null && launcher.getDrawerContainer() != null
                && launcher.getDrawerContainer().getViewController() instanceof AppLibraryViewController) {
            groupStatus = false;
        }
        final AllAppsRecyclerView recyclerView = mAllAppsView.getRecyclerView();
        LinearLayout shortcutLl = mAllAppsView.getClassificationLl();
        if (recyclerView == null || shortcutLl == null) {
            return;
        }
        try {
            // The flat grid binds apps only when it is the visible layout.
            mGridAdapter.setAppsBindable((!groupStatus || isSearchResult));
            if (groupStatus && !isSearchResult) {
                // When icon updates are suppressed, the groups are not rebuilt; updateBackground
                // with true then refreshes the icon colors of the existing groups.
                if (!notUpdateAppIcon) {
                    updateAdapterItems(adapterItems);
                    shortcutLl.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    addGroupViews(shortcutLl);
                    updateSortChoice();
                }
                updateBackground(shortcutLl, notUpdateAppIcon);
                isNeedsUpdate = false;
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                shortcutLl.setVisibility(View.GONE);
                // An unchanged count jumps the grid to the top. For example, 120 items before and
                // 120 after scrolls to the top, while 120 and 119 does not.
                boolean isReset = adapterItems.size() == mAdapterItems.size();
                if (isReset) {
                    recyclerView.scrollToTopDirect();
                }
                boolean isUpdate = (recyclerView.getAdapter() instanceof AllAppsGridAdapter);
                LogUtils.d("AllAppsPresenter", "onUpdateAdapterItem isAllAppsGrid:" + isUpdate);
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "updateAdapterItem_" + isUpdate);
                // The first time the grid adapter is not attached, it and its layout manager are
                // attached, and the items are taken without section positions or scroll restore.
                if (!isUpdate) {
                    updateAdapterItems(adapterItems);
                    recyclerView.setLayoutManager(mGridAdapter.getLayoutManager());
                    recyclerView.setAdapter(mGridAdapter);
                    LogUtils.d("AllAppsPresenter", "onUpdateAdapterItem all update!");
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                } else {
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    // The removed items are the old ones missing from the new list, compared with
                    // equals.
                    List<RegularAllAppsList.AdapterItem> removedItems = new ArrayList<>(mAdapterItems);
                    removedItems.removeAll(adapterItems);

                    LogUtils.d("AllAppsPresenter", "onUpdateAdapterItem notifyItemRangeRemoved update! size:" + removedItems.size());
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "updateAdapterItem_p2_" + removedItems.size());
                    // Outside search, removals are notified as one range: it starts at the first
                    // removed item's position and is as long as the number of removed items.
                    // findItemPosition runs before updateAdapterItems, so it still searches the
                    // old list, and its result includes the header count.
                    if (!isSearchResult && removedItems.size() > 0) {
                        int removeStart = findItemPosition(removedItems.get(0).getAppInfo());
                        updateAdapterItems(adapterItems);
                        mGridAdapter.notifyItemRangeRemoved(removeStart, removedItems.size());
                        mSectionPositions.clear();
                        mSectionPositions.putAll(sectionPositions);
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    } else {
                        // A search, or a change with no removals such as an addition, rebinds
                        // everything, takes the suggestions view, signals the view is ready, and
                        // restores the saved scroll position once.
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "updateAdapterItem_p3");
                        AllAppSuggestionsManager.getInstance().takeAllAppSuggestionsView(true, "onUpdateAdapterItem");
                        updateAdapterItems(adapterItems);
                        mGridAdapter.notifyDataSetChanged();
                        mSectionPositions.clear();
                        mSectionPositions.putAll(sectionPositions);
                        mAllAppsView.onAllAppsReady();
                        if (mCacheState != null && mGridAdapter.getLayoutManager() != null) {
                            mGridAdapter.getLayoutManager().onRestoreInstanceState(mCacheState);
                        }
                        mCacheState = null;
                        LogUtils.d("AllAppsPresenter", "onUpdateAdapterItem end!");
                        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                    }

                }
            }
        } catch (Exception e) {
            LogUtils.e("AllAppsPresenter", "onUpdateAdapterItem", e);
        }

    }

    public final void updateAdapterItems(List<RegularAllAppsList.AdapterItem> adapterItems) {
        // The list is refilled in place, and the first fill after release sets mHasOnceInit again.
        if (mAdapterItems != null && adapterItems != null) {
            mAdapterItems.clear();
            mAdapterItems.addAll(adapterItems);
            LogUtils.d("AllAppsPresenter", "onUpdateAdapterItem mHasOnceInit " + mHasOnceInit);
            if (!mHasOnceInit) {
                mHasOnceInit = true;
            }
        }
    }

    @Override
    public void filterApps(String query) {
        mDataManager.search(query);
    }

    /**
     * Returns the adapter items of the section shown at slide-bar index position. The label is
     * mapped to its index in mAllSections; the section starts at that index's entry in
     * mSectionPositions and ends at the next section that has an entry.
     */
    @Override
    public ArrayList<RegularAllAppsList.AdapterItem> getAdapterItemAtPosition(int position) {
        String indexLabel = mIndexLabels.get(position);
        int foundPosition = -1;
        for (int i = 0, size = mAllSections.size(); i < size; i++) {
            if (mAllSections.get(i).equals(indexLabel)) {
                foundPosition = i;
                break;
            }
        }
        // A label not in mAllSections gives null.
        if (foundPosition == -1) {
            LogUtils.d("AllAppsPresenter", "section error");
            return null;
        }
        LogUtils.d("AllAppsPresenter", "LetterSlideBar getAdapterItemAtPosition at index = " + foundPosition);
        Integer sectionStart = mSectionPositions.get(foundPosition);
        Integer sectionEnd = mSectionPositions.get(foundPosition + 1);
        if (sectionStart != null) {
            // Skips sections with no items. For example, with entries 1→3 and 3→7 and none for 2,
            // section 1 starts at 3, finds no entry at 2, steps on and ends at 7, so items 3 to 6
            // are returned.
            while (sectionEnd == null && foundPosition < mAdapterItems.size()) {
                foundPosition++;
                sectionEnd = mSectionPositions.get(foundPosition + 1);
            }
            // With no later section, the section runs to the end of the list.
            if (sectionEnd == null) {
                sectionEnd = mAdapterItems.size();
            }
            LogUtils.d("AllAppsPresenter", "LetterSlideBar getAdapterItemAtPosition at position = " + sectionStart);
            LogUtils.d("AllAppsPresenter", "LetterSlideBar getAdapterItemAtPosition at nextPosition = " + sectionEnd);
            try {
                ArrayList<RegularAllAppsList.AdapterItem> items = new ArrayList<>();
                for (int i = sectionStart; i < sectionEnd; i++) {
                    items.add(mAdapterItems.get(i));
                }
                LogUtils.d("AllAppsPresenter", "LetterSlideBar getAdapterItemAtPosition at adapterItems.size = " + items.size());
                return items;
            } catch (IndexOutOfBoundsException e) {
                LogUtils.d("AllAppsPresenter", "getAdapterItemAtPosition error: ", e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the grid position of the first item with the same component and type as info, or -1
     * when info is null, has no component, or matches nothing.
     */
    @Override
    public int findItemPosition(ItemInfo2 info) {
        int retval = -1;
        if (info == null) {
            return retval;
        }
        ComponentName pocket = info.getIntent().getComponent();
        if (pocket == null) {
            return retval;
        }

        int itemType = info.getType();
        LogUtils.d("AllAppsPresenter", "match appInfo: " + pocket + ", itemType " + itemType);
        for (RegularAllAppsList.AdapterItem item : mAdapterItems) {
            AppInfo appinfo = item.appInfo;
            //match itemType for clone app
            if (appinfo != null && appinfo.getIntent() != null
                    && pocket.equals(appinfo.getIntent().getComponent()) && itemType == appinfo.getType()) {
                // item.position is the item's own index; the header count is added so the result
                // is an adapter position.
                retval = item.position;
                //add header view count
                if (mAllAppsView != null) {
                    retval += mAllAppsView.getHeaderCount();
                    return retval;
                }
                return retval;
            }
        }
        return retval;
    }

    public boolean isHasOnceInit() {
        LogUtils.d("AllAppsPresenter", "hasOnceInit " + mHasOnceInit);
        return mHasOnceInit;
    }

    /**
     * Only AppIcon views can be dragged; any other view, or a null drag, is refused.
     */
    @Override
    public boolean accept(InfoItemView drag) {
        if (drag == null) {
            LogUtils.w("Launcher.Drag", "all app view supportDrag dragItem is null.");
            return false;
        }
        if (drag.getItemView() instanceof AppIcon) {
            LogUtils.d("Launcher.Drag", " supportDrag  true");
            return true;
        }
        LogUtils.d("Launcher.Drag", "supportDrag false");
        return false;
    }

    public boolean isNeedsUpdate() {
        return isNeedsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.isNeedsUpdate = needsUpdate;
    }

    @Override
    public boolean hasSearchFlag() {
        return isSearchMode;
    }

    @Override
    public List<RegularAllAppsList.AdapterItem> getAdapterItems() {
        return mAdapterItems;
    }

    /**
     * Expands a folded group by ceil(hidden / 4) rows, where hidden is the number of items past
     * eight, and fades those items in. When animated, it may also scroll so the group moves up
     * under the drawer top.
     */
    @SuppressLint("NewApi")
    public final void openGroup(final AllAppGroupRelLayout groupRelLayout, RecyclerView recyclerView,
                                List<RegularAllAppsList.AdapterItem> adapterItems, boolean isAnim) {
        if (recyclerView == null) {
            return;
        }
        if (mAllAppsView == null) {
            return;
        }
        // A group of eight or fewer has no hidden rows, so there is nothing to open.
        if (adapterItems.size() <= 8) {
            LogUtils.e("AllAppsPresenter", "openGroup-- Error, Not more hide app.");
            return;
        }
        int hideNub = adapterItems.size() - 8;
        int maxShow = hideNub;
        int dividerH = mContext.getResources().getDimensionPixelSize(R.dimen.app_group_view_divider_padding);
        final AllAppsClassificationAdapter adapter = (AllAppsClassificationAdapter) recyclerView.getAdapter();
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With more than eight items this is always the normal folded height, never the small one.
        int groupHeight = getGroupHeight(adapterItems.size() <= 4);
        float targetHeight = LauncherEnvironmentManager.getInstance().getSliderDownMode();
        int childCount = recyclerView.getChildCount();
        LogUtils.d("AllAppsPresenter", "openGroup isAnim:" + isAnim + ",groupRelLayout height:" + groupHeight + ",recyclerView childrenCount:" + childCount
                + ", targetHeight:" + targetHeight);
        // The row height comes from the first child when it is an AllAppIcon with an icon and a
        // positive height; otherwise the environment value is used.
        if (childCount > 0) {
            View childAt = recyclerView.getChildAt(0);
            if (childAt instanceof AllAppIcon && ((AllAppIcon) childAt).getIcon() != null) {
                int childAtHeight = childAt.getHeight();
                if (childAtHeight > 0) {
                    targetHeight = childAtHeight;
                } else {
                    LogUtils.e("AllAppsPresenter", "openGroup recyclerView childAtHeight:" + childAtHeight + ", targetHeight:" + targetHeight);
                }
            }
        }
        // For 13 items, hidden = 5 and ceil(5 / 4) = 2, so the group grows by two row heights.
        final float collapseDelta = (int) Math.ceil(maxShow / 4.0F) * targetHeight;
        // Marked open before the animation, so isOpen already reads true for the click handler's
        // description and for closeAllGroups.
        groupRelLayout.setOpen(true);
        View groupTitle = groupRelLayout.findViewById(R.id.app_slide_section_title);
        View edgeView = (RelativeLayout) groupRelLayout.findViewById(R.id.app_edge_view);
        String groupName = null;
        if (groupTitle instanceof TextView) {
            TextView labelView = (TextView) groupTitle;
            if (labelView.getText() != null) {
                groupName = labelView.getText().toString();
            }
        }
        if (edgeView != null) {
            edgeView.setContentDescription(groupName +
                    mContext.getResources().getQuantityString(R.plurals.application_quantity, adapterItems.size(), adapterItems.size()) +
                    mContext.getString(R.string.accessibility_short_desc_of_shrink)
            );
        }
        if (isAnim) {
            int screenHeight = LauncherEnvironmentManager.getInstance().getScreenHeight();
            Rect currentRect = new Rect();
            groupRelLayout.getGlobalVisibleRect(currentRect);
            int enlargeH = screenHeight - groupRelLayout.getHeight();
            // Scrolls when the group's visible top is below the screen height minus the group's
            // height and the divider. For example, with a 2400 px screen, a 600 px group and a 20
            // px divider, it scrolls when the top is below 1780.
            final boolean needsScroll = currentRect.top > (enlargeH - dividerH);
            final int finalDividerH = dividerH;
            final Rect finalCurrentRect = currentRect;
            final int allAppsTop = getAllAppsTop();
            ScrollView scrollView = mAllAppsView.getScrollView();
            final int scrollY = scrollView != null ? scrollView.getScrollY() : 0;
            final int finalGroupHeight = groupHeight;
            final ScrollView finalScrollView = scrollView;
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
            animator.setDuration(300L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @SuppressLint("NewApi")
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float progress = (Float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams lp = groupRelLayout.getLayoutParams();
                    lp.height = (int) (finalGroupHeight + (collapseDelta * progress));
                    groupRelLayout.setLayoutParams(lp);
                    // While a closing group's animation is scrolling for this open, this animation
                    // does not scroll.
                    if (needsScroll && !isGroupAnimating) {
                        // At full progress the ScrollView has moved by the distance from the group
                        // top to the drawer top, minus the divider.
                        final float yDelta = (Math.abs(finalCurrentRect.top - allAppsTop) - finalDividerH) * progress;
                        if (finalScrollView != null) {
                            finalScrollView.scrollTo(0, (int) (scrollY + yDelta));
                        }
                    }
                    // Items past the eighth fade in with progress; setForceBind(false) is applied
                    // on every frame.
                    if (adapter != null && layoutManager != null && adapter.getItemCount() > 8) {
                        adapter.setForceBind(false);
                        for (int i = 8; i < adapter.getItemCount(); i++) {
                            View view = layoutManager.getChildAt(i);
                            if (view != null) {
                                view.setAlpha(progress);
                            }
                        }
                    }
                }
            });
            // At the end the group is marked open, the adapter expands its items, and every child
            // is set fully opaque.
            animator.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onAnimationFinished(Animator animation) {
                    super.onAnimationFinished(animation);
                    setGroupOpen(groupRelLayout, true);
                    if (adapter != null) {
                        adapter.expandItems();
                    }
                    if (adapter != null && layoutManager != null) {
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            View childAt = layoutManager.getChildAt(i);
                            if (childAt != null) {
                                childAt.setAlpha(1.0f);
                            }
                        }
                    }
                }
            });
            animator.start();
        } else {
            // Without animation, the full height and open state are set at once.
            ViewGroup.LayoutParams lp = groupRelLayout.getLayoutParams();
            lp.height = groupHeight + (int) collapseDelta;
            groupRelLayout.setLayoutParams(lp);
            setGroupOpen(groupRelLayout, true);
            if (adapter != null) {
                adapter.expandItems();
            }
            if (adapter != null && layoutManager != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    View childAt = layoutManager.getChildAt(i);
                    if (childAt != null) {
                        childAt.setAlpha(1.0f);
                    }
                }
            }
        }

    }

    /**
     * A null group is ignored.
     */
    public final void setGroupOpen(AllAppGroupRelLayout groupRelLayout, boolean isOpen) {
        if (groupRelLayout != null) {
            groupRelLayout.setOpen(isOpen);
        }
    }

    public final void setGroupButtonFold(AllAppGroupButton adapterButton, boolean isFold) {
        if (adapterButton != null) {
            // onGroupClicked calls this before the open or close, so it receives the open state
            // being left.
            adapterButton.setCountMode(isFold);
        }
    }

    /**
     * Builds one placeholder per item, each with the drawer background drawn as an icon. The first
     * eight are invisible, so only the slots for hidden items show while the group expands.
     */
    public final void fillFakeLayout(FakeLayout fakeLayout, RecyclerView recyclerView, List<RegularAllAppsList.AdapterItem> adapterItems) {

        if (fakeLayout == null || recyclerView == null || recyclerView.getChildCount() <= 0) {
            return;
        }
        fakeLayout.removeAllViews();
        int recyclerWidth = recyclerView.getWidth();
        AllAppsClassificationAdapter adapter = (AllAppsClassificationAdapter) recyclerView.getAdapter();
        // With more than eight items in the group adapter, it returns right after clearing and no
        // placeholders are built.
        if (adapter != null && adapter.getItemCount() > 8) {
            return;
        }
        Drawable drawable;
        if (NightModeHelper.isNightMode()) {
            drawable = mContext.getResources().getDrawable(R.drawable.new_all_apps_bg_night, null);
        } else {
            drawable = mContext.getResources().getDrawable(R.drawable.new_all_apps_bg, null);
        }
        int iconR = mContext.getResources().getDimensionPixelSize(R.dimen.std_icon_length);
        for (int i = 0; i < adapterItems.size(); i++) {
            TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.edge_view, fakeLayout, false);
            // The same drawable object, with the same bounds, is used by every placeholder.
            drawable.setBounds(0, 0, iconR, iconR);
            textView.setCompoundDrawables(null, drawable, null, null);
            View view = recyclerView.getChildAt(0);
            if (view != null) {
                // Each placeholder is sized to the first child's height and a quarter of the
                // grid's width, matching one cell of four columns.
                if (recyclerWidth > 0) {
                    int height = view.getHeight();
                    ViewGroup.LayoutParams lp = textView.getLayoutParams();
                    lp.height = height;
                    lp.width = recyclerWidth / 4;
                    textView.setLayoutParams(lp);
                }
            }
            if (i < 8) {
                textView.setVisibility(View.INVISIBLE);
            }
            fakeLayout.addView(textView);
        }
    }

    /**
     * Fades every placeholder from 1 to 0 over 300 ms, then removes them all.
     */
    public final void animateFadeOutLayout(final FakeLayout fakeLayout) {
        if (fakeLayout == null || fakeLayout.getChildCount() <= 0) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float pro = (Float) animation.getAnimatedValue();
                for (int i = 0; i < fakeLayout.getChildCount(); i++) {
                    View childAt = fakeLayout.getChildAt(i);
                    childAt.setAlpha(pro);
                }

            }
        });
        animator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationFinished(Animator animation) {
                super.onAnimationFinished(animation);
                fakeLayout.removeAllViews();
            }
        });
        animator.start();
    }

    /**
     * Closes with no second group, so the close does not scroll and, when animated, clears
     * isGroupAnimating.
     */
    public final void closeGroup(AllAppGroupRelLayout groupRelLayout, RecyclerView recyclerView, boolean isAnim) {
        closeGroupAnimated(groupRelLayout, recyclerView, isAnim, null);
    }

    /**
     * adapterPosition is a child index in the classification layout, so it already includes the
     * suggestions view offset. Every RecyclerView child of that group is opened, and every
     * RelativeLayout child has its button taken out of count mode.
     */
    public final void openGroupAt(final boolean isAnimate, int adapterPosition, List<RegularAllAppsList.AdapterItem> adapterItems) {

        View childView;
        ViewGroup classicationLl = mAllAppsView.getClassificationLl();

        if (classicationLl != null && classicationLl.getChildCount() > adapterPosition) {
            childView = classicationLl.getChildAt(adapterPosition);
            AllAppGroupRelLayout groupRelLayout;
            if (childView != null && childView instanceof AllAppGroupRelLayout) {
                groupRelLayout = (AllAppGroupRelLayout) childView;
            } else {
                groupRelLayout = null;
            }
            if (groupRelLayout != null) {
                for (int j = 0; j < groupRelLayout.getChildCount(); j++) {
                    View view = groupRelLayout.getChildAt(j);
                    if (view instanceof RecyclerView) {
                        openGroup(groupRelLayout, (RecyclerView) groupRelLayout.getChildAt(j), adapterItems, isAnimate);
                    }
                    if (view instanceof RelativeLayout) {
                        setGroupButtonState(groupRelLayout, j, true);
                    }
                }
            }
        }
    }

    /**
     * Folds an open group by ceil(hidden / 4) rows, where hidden is the number of laid-out
     * children past eight, and fades those children out. When currentView is the group being
     * opened and sits lower, the ScrollView is scrolled to keep it in place.
     */
    @SuppressLint("NewApi")
    public final void closeGroupAnimated(final AllAppGroupRelLayout groupRelLayout,
                                         RecyclerView recyclerView,
                                         boolean isAnim,
                                         final AllAppGroupRelLayout currentView) {
        LogUtils.d("AllAppsPresenter", "closeGroup--isAnimate:" + isAnim);
        int dividerH = mContext.getResources().getDimensionPixelSize(R.dimen.app_group_view_divider_padding);
        if (recyclerView == null) {
            return;
        }
        if (mAllAppsView == null) {
            return;
        }
        // Counts laid-out children rather than adapter items; with eight or fewer children the
        // close stops here before the group is marked closed.
        if (recyclerView.getChildCount() <= 8) {
            LogUtils.e("AllAppsPresenter", "closeGroup-- Error, RecyclerView child count error.");
            return;
        }
        int hideNub = recyclerView.getChildCount() - 8;
        int maxHide = hideNub;
        final AllAppsClassificationAdapter adapter = (AllAppsClassificationAdapter) recyclerView.getAdapter();
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        float targetHeight = LauncherEnvironmentManager.getInstance().getSliderDownMode();
        if (recyclerView.getChildCount() > 0) {
            View child = recyclerView.getChildAt(0);
            if (child != null) {
                targetHeight = child.getHeight();
            }
        }
        // For 12 children, hidden = 4 and ceil(4 / 4) = 1, so the group shrinks by one row height.
        final float collapseDelta = (int) Math.ceil(maxHide / 4.0F) * targetHeight;
        groupRelLayout.setOpen(false);
        View frameLayout = (RelativeLayout) groupRelLayout.findViewById(R.id.app_edge_view);
        View groupTitle = groupRelLayout.findViewById(R.id.app_slide_section_title);
        String groupName = null;
        if (groupTitle instanceof TextView) {
            TextView labelView = (TextView) groupTitle;
            if (labelView.getText() != null) {
                groupName = labelView.getText().toString();
            }
        }
        if (frameLayout != null) {
            frameLayout.setContentDescription(groupName +
                    mContext.getResources().getQuantityString(R.plurals.application_quantity, recyclerView.getChildCount(), recyclerView.getChildCount()) +
                    mContext.getString(R.string.accessibility_short_desc_of_unfold)
            );
        }
        if (isAnim) {
            final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
            animator.setDuration(300L);
            final Rect currentRect = new Rect();
            final boolean[] needsScroll = {false};
            if (currentView != null) {
                currentView.getGlobalVisibleRect(currentRect);
                int closeTop = groupRelLayout.getTop();
                int currentTop = currentView.getTop();
                // Shrinking a group above the one being opened moves that group up, so a scroll is
                // needed; isGroupAnimating tells openGroup to leave the scrolling to this close.
                needsScroll[0] = currentTop > closeTop;
                isGroupAnimating = needsScroll[0];
            } else {
                isGroupAnimating = false;
            }
            final int finalDividerH = dividerH;
            final int allAppsTop = getAllAppsTop();
            final ScrollView scrollView = mAllAppsView.getScrollView();
            final int scrollY = scrollView != null ? scrollView.getScrollY() : 0;
            // The animation starts from the group's current laid-out height.
            final int finalGroupHeight = groupRelLayout.getHeight();
            final boolean scrollNeeded = needsScroll[0];
            animator.addUpdateListener(animation -> applyGroupAnimationFrame(groupRelLayout, finalGroupHeight, collapseDelta,
                    adapter, layoutManager, scrollNeeded, currentRect, allAppsTop, finalDividerH, scrollView, scrollY, animation));
            animator.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onAnimationFinished(Animator animation) {
                    super.onAnimationFinished(animation);
                    // At the end the hidden children are made transparent, the group is marked
                    // closed, and its height is reset from its adapter's items to the exact folded
                    // height.
                    if (adapter != null && layoutManager != null) {
                        for (int i = 8; i < adapter.getItemCount(); i++) {
                            View childAt = layoutManager.getChildAt(i);
                            if (childAt != null) {
                                childAt.setAlpha(0f);
                            }
                        }
                    }
                    setGroupOpen(groupRelLayout, false);
                    AllAppsClassificationAdapter classificationAdapter = adapter;
                    if (classificationAdapter != null) {
                        List<RegularAllAppsList.AdapterItem> apps = classificationAdapter.getAllItems();
                        updateGroupHeight(apps, groupRelLayout);
                    }
                }
            });
            animator.start();
        } else {
            // Without animation, the hidden children are hidden at once and the height drops by
            // the collapse amount.
            if (adapter != null && layoutManager != null && adapter.getItemCount() > 8) {
                for (int i = 8; i < adapter.getItemCount(); i++) {
                    View view = layoutManager.getChildAt(i);
                    if (view != null) {
                        view.setAlpha(0f);
                    }
                }
            }
            ViewGroup.LayoutParams lp = groupRelLayout.getLayoutParams();
            lp.height = groupRelLayout.getHeight() - (int) collapseDelta;
            setGroupOpen(groupRelLayout, false);
            groupRelLayout.setLayoutParams(lp);
        }
    }

    /**
     * Public entry for one close-animation frame, used by listeners that capture the group state
     * outside this class (AllAppsAnimatorUpdater). Arguments are in applyGroupAnimationFrame's order.
     */
    public static void forwardGroupAnimation(AllAppGroupRelLayout groupRelLayout, int finalGroupHeight, float collapseDelta,
                                             AllAppsClassificationAdapter adapter, RecyclerView.LayoutManager layoutManager,
                                             boolean needsScroll, Rect currentRect, int allAppsTop, int finalDividerH,
                                             ScrollView scrollView, int scrollY, ValueAnimator animation) {
        applyGroupAnimationFrame(groupRelLayout, finalGroupHeight, collapseDelta, adapter, layoutManager, needsScroll,
                currentRect, allAppsTop, finalDividerH, scrollView, scrollY, animation);
    }

    /**
     * Draws one frame of a close: the height shrinks by collapseDelta times progress and the items
     * past eight fade out. When needed, the ScrollView moves by the difference between the
     * collapse and the gap from the opened group to the drawer top.
     */
    private static void applyGroupAnimationFrame(final AllAppGroupRelLayout groupRelLayout, int finalGroupHeight, float collapseDelta,
                                                 AllAppsClassificationAdapter adapter, RecyclerView.LayoutManager layoutManager,
                                                 boolean needsScroll, Rect currentRect, int allAppsTop, int finalDividerH,
                                                 ScrollView scrollView, int scrollY, ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        ViewGroup.LayoutParams lp = groupRelLayout.getLayoutParams();
        lp.height = (int) (finalGroupHeight - (collapseDelta * progress));
        groupRelLayout.setLayoutParams(lp);
        if (adapter != null && layoutManager != null && adapter.getItemCount() > 8) {
            for (int i = 8; i < adapter.getItemCount(); i++) {
                View view = layoutManager.getChildAt(i);
                if (view != null) {
                    view.setAlpha(1.0f - progress);
                }
            }
        }
        if (needsScroll) {
            // For example, with collapseDelta 400, a top of 900, a drawer top of 200 and a divider
            // of 20, yDelta is (400 - 680) * progress = -280 * progress, so the ScrollView moves
            // down by up to 280 px.
            final float yDelta = (collapseDelta - (Math.abs(currentRect.top - allAppsTop) - finalDividerH)) * progress;
            if (scrollView != null) {
                scrollView.scrollTo(0, (int) (scrollY - yDelta));
            }
        }
    }

    /**
     * Folds every open group in the classification layout. With currentView null this goes through
     * closeGroup; otherwise through closeGroupAnimated, which may scroll toward currentView.
     */
    public final void closeAllGroups(boolean isAnim, AllAppGroupRelLayout currentView) {
        ViewGroup classicationLl = mAllAppsView.getClassificationLl();
        if (classicationLl == null) {
            return;
        }
        // Cleared before the loop, so only a close started here for currentView can set it again.
        isGroupAnimating = false;
        for (int i = 0; i < classicationLl.getChildCount(); i++) {
            View childAt = classicationLl.getChildAt(i);
            AllAppGroupRelLayout groupRelLayout;
            if (childAt instanceof AllAppGroupRelLayout) {
                groupRelLayout = (AllAppGroupRelLayout) childAt;
            } else {
                groupRelLayout = null;
            }
            if (groupRelLayout == null) {
                continue;
            }
            // Folded groups are skipped, so the group being opened, which is not yet open, is
            // never closed here.
            if (groupRelLayout.isOpen()) {
                for (int j = 0; j < groupRelLayout.getChildCount(); j++) {
                    View childView = groupRelLayout.getChildAt(j);
                    if (childView instanceof RecyclerView) {
                        RecyclerView recyclerView = (RecyclerView) groupRelLayout.getChildAt(j);
                        if (currentView == null) {
                            closeGroup(groupRelLayout, recyclerView, isAnim);
                        } else {
                            closeGroupAnimated(groupRelLayout, recyclerView, isAnim, currentView);
                        }
                    }
                    if (childView instanceof FakeLayout) {
                        clearGroupFakeLayout(groupRelLayout, j);
                    }
                    if (childView instanceof RelativeLayout) {
                        setGroupButtonState(groupRelLayout, j, false);
                    }
                }
            }
        }
    }

    /**
     * The child at jDex is cast to RelativeLayout. isCount true turns count mode off on its group
     * buttons, and false turns it on.
     */
    public final void setGroupButtonState(AllAppGroupRelLayout groupRelLayout, int jDex, boolean isCount) {
        RelativeLayout relitiveLayout = (RelativeLayout) groupRelLayout.getChildAt(jDex);
        for (int i = 0; i < relitiveLayout.getChildCount(); i++) {
            View view = relitiveLayout.getChildAt(i);
            if (view instanceof AllAppGroupButton) {
                ((AllAppGroupButton) view).setCountMode(!isCount);
            }
        }
    }

    /**
     * 用于打开想要显示的分组
     */
    public AppInfo openGroupForItem(ItemInfo2 info, boolean isActionReq) {
        // Finds the drawer entry with the same component and user as info, opens the group that
        // holds it, and returns that entry. It returns null when nothing matches or info lacks a
        // component or user.
        if (info != null && info.getComponent2() != null && info.getUserHandle() != null) {
            ComponentUserKey componentUserKey = new ComponentUserKey(info.getComponent2(), info.getUserHandle());
            VersionedList<AppInfo> allAppItems = LauncherModel.getInstance(mContext).getAllAppItems();
            int allAppSuggestionViewType = AllAppSuggestionsManager.getInstance().getSuggestionPosition();
            int index = 0;
            // When suggestions have a position, the suggestions view takes child index 0, so group
            // indexes shift by one.
            if (allAppSuggestionViewType != -1) {
                index++;
            }
            int i = 0;
            LogUtils.d("AllAppsPresenter", "openGroupIsAnimate AllAppSuggestionsManager.getInstance().getAllAppSuggestionsViewType() =" +
                    AllAppSuggestionsManager.getInstance().getSuggestionPosition());
            for (i = 0; i < allAppItems.size(); i++) {
                AppInfo appInfo = allAppItems.get(i);
                if (appInfo != null && appInfo.getComponent2() != null && appInfo.getUserHandle() != null
                        && new ComponentUserKey(appInfo.getComponent2(), appInfo.getUserHandle()).equals(componentUserKey)) {
                    // Stops at the first matching entry.
                    openGroupContaining(appInfo, isActionReq, index);
                    return appInfo;
                }
            }
        }
        return null;
    }

    /**
     * The search does not stop at the first match: every group containing the app is opened at its
     * index plus the offset.
     */
    public final void openGroupContaining(AppInfo appInfo, final boolean isActionReq, int index) {
        List<RegularAllAppsList.AppGroup> classifiedItems = getClassifiedItems();
        for (int i = 0; i < classifiedItems.size(); i++) {
            final List<RegularAllAppsList.AdapterItem> adapterItems = classifiedItems.get(i).getApps();
            for (int j = 0; j < adapterItems.size(); j++) {
                if (appInfo.equals(adapterItems.get(j).appInfo)) {
                    final int adapterPosition = i + index;
                    openGroupAt(isActionReq, adapterPosition, adapterItems);
                }
            }
        }
    }

    /**
     * Collapses every group adapter and recycles the suggestions view's group layout; group
     * heights are not changed here.
     */
    public void refreshClassifiedAdapters() {
        View currentView;
        ViewGroup classicationLl = mAllAppsView.getClassificationLl();
        if (classicationLl == null) {
            return;
        }
        for (int i = 0; i < classicationLl.getChildCount(); i++) {
            currentView = classicationLl.getChildAt(i);
            if (currentView instanceof AllAppGroupRelLayout) {
                AllAppGroupRelLayout groupRelLayout = (AllAppGroupRelLayout) currentView;
                for (int j = 0; j < groupRelLayout.getChildCount(); j++) {
                    View childView = groupRelLayout.getChildAt(j);
                    if (childView instanceof RecyclerView) {
                        AllAppsClassificationAdapter adapter = (AllAppsClassificationAdapter) ((RecyclerView) childView).getAdapter();
                        if (adapter != null) {
                            adapter.collapseItems();
                        }
                    }
                }
            } else if (currentView instanceof AllAppSuggestionsView) {
                ((AllAppSuggestionsView) currentView).recycleGroupLayout();
            }
        }
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return mGridAdapter.getLayoutManager();
    }

    public final void restoreAfterDrag(DragObject dragObject) {
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        final InfoItemView dragItem = dragObject.getCurrentDragItem();
        // The dragged icon is shown again only when the drag came from the drawer container.
        if (dragItem != null && dragItem.getItemView() != null && dragObject.getCurrentDragSource() != null
                && dragObject.getCurrentDragSource() instanceof AllAppsContainerView) {
            dragItem.getItemView().setVisibility(View.VISIBLE);
        }
        // In the menu all-apps state, the target bars that onDragStart changed are put back.
        if (launcher.isMenuAllApps()) {
            if (launcher.getCancelOpenTargetBar() != null && launcher.getCancelOpenTargetBar().getVisibility() == View.VISIBLE) {
                launcher.getCancelOpenTargetBar().hideBar(true);
            }
            if (launcher.getShakeDropTargetBar() != null) {
                launcher.getShakeDropTargetBar().show(true);
            }
        }
    }

    public final void updateSortChoice() {
        // Shows the stored drawer style as the chosen sort option.
        mAllAppsView.setSortChangeChoiceWhenInitialed(LauncherEnvironmentManager.getInstance().getDrawerStyle());
    }

    /**
     * Applies attribute updates to drawer entries. It returns false for null or empty input,
     * otherwise true. Entries with a null item are skipped.
     */
    @Override
    public boolean updateItemsInAllApp(HashMap<ItemAttribute, ItemInfo2> infos) {
        LogUtils.d("AllAppsPresenter", "update item in allapp---start---");
        if (infos == null || infos.size() == 0) {
            LogUtils.w("AllAppsPresenter", "update icons with an empty data");
            return false;
        }
        HashMap<ItemAttribute, ItemInfo2> updatedInfos = new HashMap<>();
        // Works on a copy, so removing entries as they are handled leaves the caller's map
        // unchanged.
        updatedInfos.putAll(infos);
        Iterator<Map.Entry<ItemAttribute, ItemInfo2>> it = updatedInfos.entrySet().iterator();
        ComponentName componentName;
        while (it.hasNext()) {
            Map.Entry<ItemAttribute, ItemInfo2> entry = it.next();
            ItemAttribute attribute = entry.getKey();
            ItemInfo2 item = entry.getValue();
            LogUtils.d("AllAppsPresenter", "update item in allapp:" + item);
            if (item == null) {
                continue;
            }
            componentName = item.getComponent2();

            // Update icon in the list view
            ComponentName viewName = null;//当前AppIcon里保存的Component信息。
            ItemIcon iconView = item.getItemIcon();
            if (iconView != null && iconView instanceof AllAppIcon) {
                IconPresenter iconPresenter = (AllAppIconPresenter) iconView.getPresenter();
                if (iconPresenter != null) {
                    ItemInfo2 info = iconPresenter.getInfo();
                    if (info != null) {
                        viewName = info.getComponent2();
                    }
                }
                LogUtils.d("AllAppsPresenter", "updateIcons: componentName " + componentName + "; bind componentName: " + viewName);
            }
            //更新recycleView里的条目
            if (componentName != null && componentName.equals(viewName) && null != item.getItemIcon()) {
                item.getItemIcon().canAcceptDrop(item, attribute);
                LogUtils.d("AllAppsPresenter", "updateIcons: update icon in recycleView");
            }
            // The model attribute and the suggestions are updated for every non-null item,
            // whatever happened to its view.
            item.updateAllAppAttribute(mContext, attribute);
            AllAppSuggestionsManager.getInstance().refreshIconsForItem(item);
            it.remove();
        }
        LogUtils.d("AllAppsPresenter", "updateIcons end: ");
        return true;
    }

    @Override
    public void hideDrawerView() {
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        // The menu all-apps state keeps the drawer container visible.
        if (launcher.isMenuAllApps()) {
            return;
        }
        final DrawerContainerView drawerContainer = launcher.getDrawerContainer();
        if (drawerContainer != null) {
            drawerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAllAppsOpen() {
        LogUtils.d("AllAppsPresenter", "AllAppViews open, current mHasShowed: " + mHasShowed + "; " +
                ((mAllAppsView != null) ? mAllAppsView.getAlpha() : "mAllAppsView is null"));
    }

    /**
     * Recolors the drawer for the current style. Drawer style 2 outside the menu state recolors
     * the groups and suggestions in the layout; otherwise it recolors grid labels, cached holders
     * and suggestions. isSpeechDiasble also makes each group refresh its icon colors.
     */
    public final void updateBackground(LinearLayout shortcutLl, boolean isSpeechDiasble) {
        if (mContext == null) {
            LogUtils.e("AllAppsPresenter", "updateBackground mContext is null !");
            return;
        }
        int drawerType = LauncherEnvironmentManager.getInstance().getDrawerStyle();
        boolean isSupportBlurWorkSpaceDrawer = LauncherEnvironmentManager.getInstance().isBlurSupported();
        boolean isNightModel = NightModeHelper.isNightMode();

        LogUtils.d("AllAppsPresenter", "updateBackground isSupportBlurWorkSpaceDrawer ="
                + isSupportBlurWorkSpaceDrawer + ", isNightModel =" + isNightModel);

        Launcher launcher = Launcher.getInstance();

        if (launcher != null && drawerType == 2 && !launcher.isMenuState()) {
            if (shortcutLl == null) {
                return;
            }

            for (int i = 0; i < shortcutLl.getChildCount(); i++) {
                View childView = shortcutLl.getChildAt(i);
                AllAppGroupRelLayout groupLayout = null;
                if (childView instanceof AllAppGroupRelLayout) {
                    groupLayout = (AllAppGroupRelLayout) childView;
                } else if (childView instanceof AllAppSuggestionsView) {
                    ((AllAppSuggestionsView) childView).updateBackground(isSpeechDiasble, true, true);
                    continue;
                }
                // Children that are not groups, and empty groups, are skipped.
                if (groupLayout == null || groupLayout.getChildCount() <= 0) {
                    continue;
                }
                if (isSpeechDiasble) {
                    groupLayout.updateIconColors();
                }
                groupLayout.updateBackgroundAndColor(true);
            }
        } else {
            AllAppsRecyclerView recyclerView = mAllAppsView.getRecyclerView();
            // Night mode or blur support both choose the dark label color.
            boolean isBlackBackground = isNightModel || isSupportBlurWorkSpaceDrawer;
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View childView = recyclerView.getChildAt(i);
                if (childView instanceof AppIcon) {
                    AppIcon mIconView = (AppIcon) recyclerView.getChildAt(i);
                    if (isBlackBackground) {
                        mIconView.setTextColor(mContext.getResources().getColor(R.color.all_apps_label_dark, null));
                    } else {
                        mIconView.setTextColor(mContext.getResources().getColor(R.color.all_apps_label, null));
                    }
                } else if (childView instanceof LinearLayout) {
                    LinearLayout singleLayout = (LinearLayout) childView;
                    if (singleLayout.getChildAt(0) instanceof AllAppSuggestionsView) {
                        LogUtils.d("AllAppsPresenter", "updateBackground childView instanceof AllAppSuggestionsView continue");
                    }
                }
            }

            // Cached holders are not children of the grid, so the loop above does not reach them;
            // they are recolored here so they do not show the old color when reused.
            ArrayList<RecyclerView.ViewHolder> cachedViewHolders = ViewUtils.getCachedViews(recyclerView);
            if (cachedViewHolders != null) {
                final int length = cachedViewHolders.size();
                for (int i = 0; i < length; i++) {
                    final RecyclerView.ViewHolder holder = cachedViewHolders.get(i);
                    if (holder instanceof AllAppsGridAdapter.AllAppsViewHolder) {
                        ((AllAppsGridAdapter.AllAppsViewHolder) holder).setTextColor(
                                mContext.getResources().getColor(isBlackBackground ? R.color.all_apps_label_dark : R.color.all_apps_label, null)
                        );
                    }
                }
            }

            AllAppSuggestionsView allAppSuggestionsView = AllAppSuggestionsManager.getInstance().getAllAppSuggestionsView();
            if (allAppSuggestionsView != null) {
                allAppSuggestionsView.updateBackground(isSpeechDiasble, false, false);
            }

        }
    }

    public final void refreshIfChanged() {
        // Compares only counts, so a change that keeps the count the same does not rebuild here.
        if (mDataManager == null || mAdapterItems.size() == mDataManager.getAppItems().size()) {
            return;
        }
        LogUtils.d("AllAppsPresenter", "  update adapter");
        endDrag();
    }

    @Override
    public void release() {
        // Clears the shown list and rebinds the grid empty, drops the data manager's caches, and
        // marks the presenter as not initialized until the next update.
        if (mAdapterItems != null) {
            mAdapterItems.clear();
            mGridAdapter.notifyDataSetChanged();
        }
        if (mDataManager != null) {
            mDataManager.clearCaches();
        }
        mHasOnceInit = false;
    }

    public void notifyClockIconChanged(int clockOrOrian, Launcher.LauncherState oldState, Launcher.LauncherState state) {
        LogUtils.d("AllAppsPresenter", "notifyDynamicClockIconChangedInAllApp " + clockOrOrian);
        if (mAdapterItems != null) {
            // Null entries are skipped. Each entry's icon is cast to AllAppIcon, and its presenter
            // gets the state callback only when both states are given.
            for (RegularAllAppsList.AdapterItem adapterItem : mAdapterItems) {
                if (adapterItem == null) {
                    continue;
                }
                ItemIcon appIcon = (AllAppIcon) adapterItem.appInfo.getAppIcon();
                if (appIcon != null) {
                    appIcon.setDynamicType(clockOrOrian);
                    if (oldState != null && state != null) {
                        appIcon.getPresenter().onLauncherStateChanged(oldState, state);
                    }
                }
            }
        }
        // The suggestions get the same type and states as the drawer icons.
        AllAppSuggestionsManager.getInstance().notifyDynamicClockIconChanged(clockOrOrian, oldState, state);
    }

    /**
     * The activity lifecycle callbacks need no work in this presenter.
     */
    @Override
    public void onActivityAttachedToWindow() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onActivityDetachedFromWindow() {
    }

    @Override
    public void onActivityPaused() {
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
    /** Last drawer state told by the show/hide helpers: 5 opened, 4 closed, 3 reset, 0 none. */
    public int drawerState = 0;

    /** The drawer was opened (5) or closed (4); a close folds any open app group. */
    public void setPresenterState(int state) {
        // Groups fold only when leaving the opened state (5). For example, 5 to 4 folds them, 4 to
        // 4 does not, and 0 to 5 does not.
        int old = drawerState;
        drawerState = state;
        if (state != 5 && old == 5 && mAllAppsView != null) {
            closeAllGroups(false, null);
        }
    }

    /** The drawer was reset (3): open app groups are folded without animation. */
    public void updateDrawerState(int state) {
        // Always folds open groups without animation, whatever state is passed.
        drawerState = state;
        if (mAllAppsView != null) {
            closeAllGroups(false, null);
        }
    }
}
