/*
 * Lays out the icons of an open folder as pages of cellCountX by cellCountY cells, where an item's
 * rank gives its page (rank / itemsPerPage) and its cell (the remainder split into column and
 * row). addViews is the central relayout: it empties every page, walks the views in rank order,
 * reuses existing pages or appends new ones, and can write changed cells and ranks back to each
 * item's info. Insertions go through insertPlaceholder, which opens a gap, and addViewForRank,
 * which fills it. Removals go through placeView, which gathers shrink animations and shifted
 * target cells in the shared animatorSet and cellPositions until the last removal of a batch
 * starts them. setSpan reorders icons live and records unfinished slide animations in
 * pendingAnimations, so clearViews can finish them at once.
 */
package app.workspace;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.ArrayMap;
import android.view.View;
import android.view.animation.PathInterpolator;

import anim2.AnimatorCallbackAdapter;
import app.collection.VersionedList;
import app.drag.DragView;
import app.grid.IconFactory;
import app.grid.RegionPointUtil;
import app.launcher.layout.LayoutMetrics;
import app.launcher.contract.DrawerPageView;
import app.launcher.contract.FolderContentView;
import app.util3.LauncherUtilities;
import launcher.message.LayoutEvent;
import launcher.message.ThemeStyle;
import log2.Logger;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.PagedView;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderCellLayout;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OriginFolderPagedViewPresenter implements DrawerPageView {
    private static final String TAG = "Launcher.OriginFolderPagedViewPresenter";
    /**
     * Cubic Bezier easing curve shared by animateToCell and scaleAnimate; it maps each animator's
     * linear fraction to eased progress.
     */
    public static final PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);
    /**
     * Many methods cast this to OriginFolderPagedView or PagedView, so any other FolderContentView
     * would fail with a ClassCastException there.
     */
    public FolderContentView pagedView;
    public Context context;
    public int cellCountX;
    public int cellCountY;
    /**
     * Starts false; in setSpan it flips the direction in which icons slide off a cell.
     */
    public boolean rtl = false;
    /**
     * Views with a slide started by setSpan, each mapped to the end action that rebinds it at its
     * new rank; the action removes its own entry, and clearViews cancels and runs what is left.
     */
    public ArrayMap<View, Runnable> pendingAnimations = new ArrayMap<>();
    /**
     * Holds the shrink animations of one batch of removals plus the moves that follow them; the
     * last removal of a batch starts it and then swaps in a fresh set.
     */
    public AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Target cell as [x, y] for each icon that must shift after a removal. A later removal in the
     * same batch reads the stored target instead of the icon's current cell, so shifts add up: in
     * a 3-wide grid, an icon at (2,0) with two removals before it goes to (1,0) and then to (0,0).
     */
    public HashMap<ItemIcon, List<Integer>> cellPositions = new HashMap<>();
    /**
     * Builder from the first play() of a batch: later shrinks join it with with() so all shrinks
     * run together, and moves are added with before() so they start once the shrinks finish. Null
     * means no batch is in progress.
     */
    public AnimatorSet.Builder currentBuilder;
    public int itemsPerPage;
    public int itemCount;

    /**
     * Grid size is read once here, so itemsPerPage and the rank arithmetic in every method use the
     * counts that held at construction.
     */
    public OriginFolderPagedViewPresenter(Context context, FolderContentView pagedView) {
        this.context = context;
        this.pagedView = pagedView;
        cellCountX = LauncherEnvironmentManager.getInstance().getFolderCellCountX();
        cellCountY = LauncherEnvironmentManager.getInstance().getFolderCellCountY();
        itemsPerPage = cellCountX * cellCountY;
    }

    /**
     * Builds, but does not start, a 350 ms animator that slides the icon from its current pixel
     * position to the cell (newX, newY) on the current page; the caller must start it or add it to
     * a set. Returns null for a null icon.
     */
    public final ValueAnimator animateToCell(int newX, int newY, ItemIcon icon) {
        if (icon == null) {
            return null;
        }
        final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(350);
        final CellLayout.LayoutParams layoutParams = (CellLayout.LayoutParams) icon.getLayoutParams();
        ShortcutAndWidgetContainer wrapCellLayout =
                pagedView.getCurrentFolderCellLayout().getShortcutsAndWidgets();
        final int oldX = layoutParams.getX();
        final int oldY = layoutParams.getY();
        // The container's setup() computes a pixel position from the temp cell while temp coords
        // are on; both flags are switched back right after, so only the computed x and y remain.
        layoutParams.setUseTmpCoords(true);
        layoutParams.isLockedToGrid = true;
        layoutParams.setTmpCellX(newX);
        layoutParams.setTmpCellY(newY);
        wrapCellLayout.setup(layoutParams);
        layoutParams.setUseTmpCoords(false);
        layoutParams.isLockedToGrid = false;
        // After setup() the params hold the pixel position of the target cell; the old position
        // was captured before, so both ends of the slide are known.
        final int newXY = layoutParams.getX();
        final int newYXY = layoutParams.getY();
        Logger.debug(TAG, "old and new xy = " + oldX + " " + oldY + " " + newXY + " " + newYXY);
        AnimatorCallbackAdapter animatorListener =
                new AnimatorCallbackAdapter("animateToNewCell") {
                    @Override
                    public void onUpdate(ValueAnimator animation) {
                        // Linear blend of old and new pixel positions along the eased curve: old x
                        // 0, new x 200 and eased progress 0.5 give x 100.
                        final float percent =
                                interpolator.getInterpolation(animation.getAnimatedFraction());
                        layoutParams.setX((int) ((1 - percent) * oldX
                                + percent * newXY));
                        layoutParams.setY((int) ((1 - percent) * oldY
                                + percent * newYXY));
                        icon.requestLayout();
                    }

                    @Override
                    public void onEnd(Animator animation) {
                        // Snaps to the exact target, because the int casts during updates can stop
                        // a pixel short.
                        layoutParams.setX(newXY);
                        layoutParams.setY(newYXY);
                        icon.requestLayout();
                    }
                };
        anim.addListener(animatorListener);
        anim.addUpdateListener(animatorListener);
        return anim;
    }

    /**
     * Appends a new empty page to the paged view, with its own cell presenter, cell layout type 5,
     * the folder grid size, and no accessibility focus of its own; addViews calls it when the
     * reused pages run out.
     */
    public OriginFolderCellLayout addCellLayout() {
        OriginFolderCellLayout originCellLayout = new OriginFolderCellLayout(context);
        OriginFolderCellPresenter presenter =
                new OriginFolderCellPresenter(LauncherApplication.getInstance(), originCellLayout);
        originCellLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        originCellLayout.setPresenter(presenter);
        originCellLayout.setCellLayoutType(5);
        originCellLayout.setCellCounts(cellCountX, cellCountY);
        ((OriginFolderPagedView) pagedView).addView(originCellLayout);
        return originCellLayout;
    }

    /**
     * 删除文件夹内应用时，应用加载起来的缩放动画
     *
     * @param targetView                   view
     * @param operationFromFolderEditWindow 是否从文件夹编辑状态切出来的
     * @return ValueAnimator
     */
    public final ValueAnimator scaleAnimate(final View targetView, final boolean operationFromFolderEditWindow) {
        Logger.debug(TAG, "scaleAnimate： " + targetView + ", operationFromFolderEditWindow: "
                + operationFromFolderEditWindow);
        if (targetView == null) {
            return null;
        }
        // Pivots at the centre so the icon shrinks toward its middle rather than toward a corner.
        targetView.setPivotX(targetView.getWidth() / 2.0f);
        targetView.setPivotY(targetView.getHeight() / 2.0f);
        final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(350);
        AnimatorCallbackAdapter animatorListener =
                new AnimatorCallbackAdapter("scaleAnimate") {
                    @Override
                    public void onUpdate(ValueAnimator animation) {
                        final float percent =
                                interpolator.getInterpolation(animation.getAnimatedFraction());
                        // Scale falls from 1 to 0 as the eased progress goes from 0 to 1.
                        targetView.setScaleX(1.0f - percent * (1 - 0));
                        targetView.setScaleY(1.0f - percent * (1 - 0));
                    }

                    @Override
                    public void onEnd(Animator animation) {
                        // Once shrunk, the view is handed to the paged view's addContentView; its
                        // item is deleted from storage only when the removal did not come from the
                        // folder edit window.
                        pagedView.addContentView(targetView);
                        if (targetView instanceof ItemIcon) {
                            ItemInfo2 info = ((ItemIcon) targetView).getPresenter().getInfo();
                            if (!operationFromFolderEditWindow) {
                                info.deleteItem(context);
                            }
                        }
                    }
                };
        anim.addUpdateListener(animatorListener);
        anim.addListener(animatorListener);
        return anim;
    }

    /**
     * Stores the count that caps findSpace and reapplies the grid size to each page, from the last
     * page to the first.
     */
    public final void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        int count = pagedView.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            OriginFolderCellLayout cellLayout = getCellLayout(i);
            cellLayout.setCellCounts(cellCountX, cellCountY);
        }
    }

    @Override
    public void placeView(View view, boolean operationFromFolderEditWindow,
                          final boolean isLastOfJointDelete) {
        // Only ItemIcon views take part; any other view is ignored.
        if (view instanceof ItemIcon) {
            Logger.debug(TAG, "arrangeChildren： operationFromFolderEditWindow: "
                    + operationFromFolderEditWindow
                    + ", isLastOfJointDelete: " + isLastOfJointDelete
                    + ", title: " + ((ItemIcon) view).getTitle());
            CellLayout originFolderCellLayout = pagedView.getCurrentFolderCellLayout();
            if (originFolderCellLayout == null) {
                Logger.error(TAG, "originFolderCellLayout null");
                return;
            }
            int childCount =
                    originFolderCellLayout.getShortcutAndWidgetContainer().getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child =
                        originFolderCellLayout.getShortcutAndWidgetContainer().getChildAt(i);
                if (child == view) {
                    break;
                }
                if (i == childCount - 1) {
                    Logger.debug(TAG, " arrangeChildren, index: " + i);
                }
            }

            // The first shrink of a batch anchors currentBuilder through play(); each later one
            // joins with with(), so all shrinks run together.
            ValueAnimator scaleAnimator = scaleAnimate(view, operationFromFolderEditWindow);
            if (currentBuilder == null) {
                currentBuilder = animatorSet.play(scaleAnimator);
            } else {
                currentBuilder = currentBuilder.with(scaleAnimator);
            }
            // Rank within the page from the icon's cell: cell (1,2) in a 4-column grid gives 1 +
            // 2*4 = 9.
            final int rank = ((ItemIcon) view).getCellX() + ((ItemIcon) view).getCellY() *
                    cellCountX;
            // The removed icon drops any target cell recorded by an earlier removal in the batch.
            cellPositions.remove(view);
            ItemIcon itemIcon = null;
            int lastX = 0;
            int lastY = 0;
            // Every icon after the removed one moves one cell back
            for (int i = rank + 1; i < childCount; i++) {
                View child = originFolderCellLayout.getShortcutAndWidgetContainer().getChildAt(i);
                if (child instanceof ItemIcon) {
                    itemIcon = (ItemIcon) child;
                    // Starts from the target stored by an earlier removal when there is one, so
                    // several removals shift the same icon more than one cell.
                    if (cellPositions.containsKey(itemIcon)) {
                        lastX = cellPositions.get(itemIcon).get(0);
                        lastY = cellPositions.get(itemIcon).get(1);
                    } else {
                        lastX = itemIcon.getCellX();
                        lastY = itemIcon.getCellY();
                        List<Integer> item = new ArrayList<>();
                        item.add(lastX);
                        item.add(lastY);
                    }
                }

                // One rank back, wrapping to the end of the previous row: (0,1) in a 4-column grid
                // is rank 4, and 3 gives (3,0).
                int newRank = (lastX + lastY * cellCountX) - 1;
                int newX = newRank % cellCountX;
                int newY = newRank / cellCountX;
                if (itemIcon != null) {
                    Logger.debug(TAG, "info old index = " + itemIcon.getTitle() + " " + lastX + " " + lastY);
                    Logger.debug(TAG, "info new index = " + itemIcon.getTitle() + " " + newX + " " + newY);
                }
                List<Integer> item = new ArrayList<>();
                item.add(newX);
                item.add(newY);
                cellPositions.put(itemIcon, item);
            }
            // Each call adds such a listener to the same set, but only a listener made with
            // isLastOfJointDelete true does anything when the set ends.
            AnimatorCallbackAdapter adapter = new AnimatorCallbackAdapter() {

                @Override
                public long getDuration() {
                    return 700;
                }

                @Override
                public void onEnd(Animator animation) {
                    // After the last removal, the folder's items are refreshed and its icon
                    // rebound. The shared batch state is then reset so the next removal starts a
                    // fresh set.
                    if (isLastOfJointDelete) {
                        if (((OriginFolderPagedView) pagedView).getOriginFolder() != null) {
                            if (((OriginFolderPagedView) pagedView).getOriginFolder().getPresenter() != null) {
                                ((OriginFolderPagedView) pagedView).getOriginFolder().getPresenter().refreshItems(true);
                            }

                            if (((OriginFolderPagedView) pagedView).getOriginFolder().getOriginFolderIcon() != null) {
                                ((OriginFolderPagedView) pagedView).getOriginFolder().getOriginFolderIcon()
                                        .bind(((OriginFolderPagedView) pagedView).getOriginFolder().getFolderInfo());
                            }
                        }
                        cellPositions.clear();
                        currentBuilder = null;
                        animatorSet = new AnimatorSet();
                        // getColumnCount refreshes the items and returns how many remain. With one
                        // or none left, the folder is replaced by its final item, and an open
                        // folder's launcher state falls back to the matching non-folder state: a
                        // folder drag becomes a plain drag, and a folder view becomes the
                        // workspace or the menu. Other states are passed on unchanged.
                        if (getColumnCount() <= 1) {
                            OriginFolder originFolder = ((OriginFolderPagedView) pagedView).getOriginFolder();
                            originFolder.replaceFolderWithFinalItem(operationFromFolderEditWindow);
                            if (originFolder.isOpen()) {
                                Launcher launcher = Launcher.getInstance();
                                if (launcher != null) {
                                    Launcher.LauncherState laucherState = launcher.getState();
                                    Launcher.LauncherState targetState = laucherState;
                                    if (laucherState == Launcher.LauncherState.USER_FOLDER_DRAG) {
                                        targetState = Launcher.LauncherState.DRAG;
                                    } else if (laucherState == Launcher.LauncherState.USER_FOLDER) {
                                        targetState = Launcher.LauncherState.WORKSPACE;
                                    } else if (laucherState == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                                        targetState = Launcher.LauncherState.MENU_DRAG;
                                    } else if (laucherState == Launcher.LauncherState.MENU_FOLDER) {
                                        targetState = Launcher.LauncherState.MENU;
                                    }
                                    launcher.changeState(targetState, originFolder);
                                }
                            }
                        }
                        // Redraws the folder icon's preview so it matches the remaining items.
                        if (((OriginFolderPagedView) pagedView).getOriginFolder() != null && ((OriginFolderPagedView) pagedView).getOriginFolder().getOriginFolderIcon() != null) {
                            ((OriginFolderPagedView) pagedView).getOriginFolder().getOriginFolderIcon().refreshPreview();
                            Logger.debug("OriginFolderIcon", "refresh originFolderIcon after remove");
                        }
                    }
                }
            };
            animatorSet.addListener(adapter);
            // Only the last removal of a batch adds the moves. Each icon with a recorded target
            // gets an animateToCell queued after the shrinks, and the whole set then starts.
            if (isLastOfJointDelete) {
                Iterator<ItemIcon> it = cellPositions.keySet().iterator();
                while (it.hasNext()) {
                    ItemIcon targetItemIcon = it.next();
                    if (cellPositions.containsKey(targetItemIcon)) {
                        ValueAnimator animator = animateToCell(cellPositions.get(targetItemIcon).get(0),
                                cellPositions.get(targetItemIcon).get(1),
                                targetItemIcon);
                        currentBuilder.before(animator);
                    }
                }
                animatorSet.start();
            }
        }
    }

    @Override
    public void onLauncherStateChanged(Launcher.LauncherState oldState, Launcher.LauncherState newState) {
        // Forwards the state change to the presenter of each page.
        int count = pagedView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = pagedView.getChildAt(i);
            if (child instanceof OriginFolderCellLayout) {
                ((OriginFolderCellLayout) child).getPresenter().onLauncherStateChanged(oldState, newState);
            }
        }
    }

    @Override
    public void onThemeStyleChanged(ThemeStyle themeStyle) {
        // Forwards the theme change to the presenter of each page.
        int count = pagedView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = pagedView.getChildAt(i);
            if (child instanceof OriginFolderCellLayout) {
                ((OriginFolderCellLayout) child).getPresenter().onThemeStyleChanged(themeStyle);
            }
        }
    }

    @Override
    public View createView(ItemInfo2 info, int rank, boolean fast) {
        // Same as addItemView with no incoming app and no restore: a gap is opened at rank and the
        // new icon is placed in it.
        return addItemView(info, null, rank, fast, false);
    }

    @Override
    public boolean isFull() {
        return rtl;
    }

    @Override
    public int findSpace(int x, int y, int[] result) {
        // Works on the page being scrolled to, which may not be the page on screen yet.
        int pageIndex = ((PagedView) pagedView).getNextPage();
        CellLayout page = getCellLayout(pageIndex);
        if (page == null) {
            Logger.error(TAG, "findNearestArea origin page is null!! pageIndex="
                    + pageIndex);
            return -1;
        }

        // Writes the nearest free cell for a 1x1 item into result[0] (column) and result[1] (row).
        page.calculateDrop(x, y, 1, 1, 1, 1, false, result, null);
        // Absolute rank capped at the last item: page 1, 9 per page, 3 columns and cell (2,1) give
        // 9 + 3 + 2 = 14, which becomes 11 when itemCount is 12.
        int rank = Math.min(itemCount - 1, pageIndex * itemsPerPage + result[1] * cellCountX + result[0]);
        return rank;
    }

    @Override
    public OriginFolderCellLayout getCellLayout(int index) {
        return (OriginFolderCellLayout) pagedView.getChildAt(index);
    }

    @Override
    public int getRowCount() {
        ArrayList<View> items = new ArrayList<>(((OriginFolderPagedView) pagedView).getOriginFolder().getPresenter().getItemViews());
        int rank = items.size();
        insertPlaceholder(items, rank);
        return rank;
    }

    @Override
    public int getDesiredHeight() {
        // Size of the first page plus the top padding; 0 while there are no pages.
        return pagedView.getChildCount() > 0 ? getCellLayout(0).getDesiredHeight() + pagedView.getPaddingTop() : 0;
    }

    @Override
    public int getDesiredWidth() {
        // Size of the first page plus the left padding; 0 while there are no pages.
        return pagedView.getChildCount() > 0 ? getCellLayout(0).getDesiredWidth() + pagedView.getPaddingLeft() : 0;
    }

    @Override
    public boolean isOccupied(int index) {
        // True when the rank falls on the page being scrolled to: with 9 per page, index 10 is on
        // page 1.
        return index / itemsPerPage == ((OriginFolderPagedView) pagedView).getNextPage();
    }

    @Override
    public View findView(ItemInfo2 info, boolean fast) {
        // Builds a new icon only for AppInfo or ShortcutItemInfo, and returns null for any other
        // info. The layout params take the cell and span stored in the item's location.
        View view = null;
        if (info instanceof AppInfo) {
            view = IconFactory.createAppIcon((AppInfo) info, fast, null);
        } else if (info instanceof ShortcutItemInfo) {
            view = IconFactory.createShortcutIcon((ShortcutItemInfo) info, fast, null);
        }
        if (info != null && view != null) {
            ItemLocation location = info.getLocation();
            view.setLayoutParams(new CellLayout.LayoutParams(location.getCellX(), location.getCellY(),
                    location.getSpanX(), location.getSpanY()));
        }
        return view;
    }

    @Override
    public View addItemView(ItemInfo2 info, AppInfo appInfo, int rank, boolean fast, boolean isRestoreAction) {
        View view = null;
        // A restore in layout type 5 reuses the icon the info already holds and makes it visible;
        // otherwise a new icon is built.
        if(isRestoreAction && LayoutMetrics.currentLayoutType() == 5 ){
            view = info.getItemIcon();
            if (view == null){
                view = findView(info, fast);
            }
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }else{
            view = findView(info, fast);
        }

        ArrayList<View> items = new ArrayList<>(((OriginFolderPagedView) pagedView).getOriginFolder().getPresenter().getItemViews());
        // Clamps the rank to the number of item views, so a rank past the end appends.
        if (rank > items.size()) {
            rank = items.size();
        }
        // Outside a restore, insertPlaceholder relays out every view with an empty slot at rank,
        // and addViewForRank then fills that slot; a restore places the view without opening a
        // gap.
        if (!isRestoreAction) {
            insertPlaceholder(items, rank);
        }
        addViewForRank(view, info, appInfo, rank);
        return view;
    }

    @Override
    public void addViews(ArrayList<View> items, int count, boolean saveValues) {
        // Shows the folder's indicator, when there is one, before the relayout.
        OriginFolder originFolder = ((OriginFolderPagedView) pagedView).getOriginFolder();
        View indicator = originFolder != null ? originFolder.getIndicator() : null;
        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
        }

        // Every page is emptied but kept, so pages are reused in order before any new page is
        // made.
        ArrayList<CellLayout> layouts = new ArrayList<>();
        for (int i = 0; i < pagedView.getChildCount(); i++) {
            OriginFolderCellLayout oldCell = (OriginFolderCellLayout) pagedView.getChildAt(i);
            oldCell.removeAllViews();
            layouts.add(oldCell);
        }

        setItemCount(count);
        int rank = 0;
        CellLayout cellLayout = null;
        Iterator<CellLayout> i = layouts.iterator();
        int index = 0;
        // count may exceed items.size(): missing or null entries leave an empty cell, but they
        // still use up a rank and a cell.
        for (int j = 0; j < count; j++) {
            View v = null;
            if (items.size() > j) {
                v = items.get(j);
            }
            // A page change happens at the first slot and every itemsPerPage slots, where index
            // restarts at 0.
            if (cellLayout == null || index >= itemsPerPage) {
                if (i.hasNext()) {
                    cellLayout = i.next();
                } else if (j < count - 1 || count % (3 * 3) != 0) {
                    cellLayout = addCellLayout();
                }
                index = 0;
            }
            if (v != null) {
                // Cell from the index within the page: index 5 in a 3-column grid gives (2,1).
                int x = index % cellCountX;
                int y = index / cellCountX;
                if (v instanceof ItemIcon) {
                    ItemIcon icon = (ItemIcon) v;
                    ItemInfo2 info = icon.getPresenter().getInfo();
                    ItemLocation location = info.getLocation();
                    ItemAttribute attribute = info.getAttribute();
                    Logger.debug(TAG, "arrangeChildren info title : " + info.getTitle());
                    // Info objects are changed only when the cell or rank differs. Clones are
                    // edited so the stored location and attribute stay as they were until
                    // updateLocationAndAttribute, and that update runs only with saveValues set.
                    if (location.getCellX() != x || location.getCellY() != y || attribute.getRank() != rank) {
                        location = location.clone();
                        location.setCellX(x);
                        location.setCellY(y);
                        attribute = attribute.clone();
                        attribute.setRank(rank);
                        Logger.debug(TAG, "arrangeChildren newX = " + x + ",  newY = " + y + ",  rank = " + rank +
                                ",  saveChanges = " + saveValues);
                        if (saveValues) {
                            // Folder items keep screen 0 when saved, since their page comes from
                            // the rank.
                            location.setScreen(0);
                            info.updateLocationAndAttribute(context, location, attribute);
                        }
                    }
                    CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y, 1, 1);
                    lp.setCellX(x);
                    lp.setCellY(y);
                    cellLayout.addViewToCell(v, -1, lp, true);
                    if (info.getItemView() instanceof IconPresenter) {
                        ((IconPresenter) info.getItemView()).setDragging(true);
                    }
                    icon.updateIconState();
                }
            }
            rank++;
            index++;
        }
        // Pages that were not needed for this count are removed.
        for (; i.hasNext(); ) {
            ((OriginFolderPagedView) pagedView).removeView((View) i.next());
        }
    }

    public void addViewForRank(View child, ItemInfo2 info, AppInfo appInfo, int rank) {
        if (child == null || info == null) {
            Logger.error(TAG, "addViewForRank view or info is null");
            return;
        }
        // rank splits into page and in-page index: with 9 per page and 3 columns, rank 13 gives
        // page 1 and index 4, which is cell (1,1).
        int x = rank % itemsPerPage;
        int page = rank / itemsPerPage;
        ItemAttribute attribute = info.getAttribute().clone();
        attribute.setRank(rank);
        ItemLocation location = info.getLocation().clone();
        location.setCellX(x % cellCountX);
        location.setCellY(x / cellCountX);
        // The item's container becomes this folder's item id, which ties the item to the folder in
        // storage.
        location.setContainer(((OriginFolderPagedView) pagedView).getOriginFolder().getFolderInfo().getItemId());
        location.setScreen(0);
        // A non-null appInfo marks an item arriving from elsewhere: it is also added to storage,
        // gets the dragging flag, and can get the clone fly-in below.
        if (appInfo != null) {
            info.updateLocationAndAttribute(context, location, attribute);
            info.addItem(context);
        } else {
            info.updateLocationAndAttribute(context, location, attribute);
        }
        if (info instanceof AppInfo) {
            AppInfo targetAppInfo = (AppInfo) info;
            // An available AppInfo is added to storage once, and the flag is then cleared so a
            // later call does not add it again.
            if (targetAppInfo.isAvailable()) {
                info.addItem(context);
                targetAppInfo.setAvailable(false);
            }
        }
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        lp.setCellX(x % cellCountX);
        lp.setCellY(x / cellCountX);
        OriginFolderCellLayout targetLayout = getCellLayout(page);
        if (targetLayout != null) {
            targetLayout.addViewToCell(child, -1, lp, true);
        }
        if (child instanceof ItemIcon) {
            ItemIcon icon = (ItemIcon) child;
            // Brings the icon into the folder state from the launcher's current state before it is
            // bound.
            icon.getPresenter().onLauncherStateChanged(Launcher.getInstance().getState(),
                    Launcher.LauncherState.USER_FOLDER);
            icon.bindInfo(info.getAttribute());
            if (appInfo != null) {
                icon.getPresenter().setDragging(true);
            }
        }
        // The fly-in runs only for an incoming app while the folder is open and the workspace is
        // not loading.
        if (appInfo != null && Launcher.getInstance() != null
                && !Launcher.getInstance().isWorkspaceLoading()
                && ((OriginFolderPagedView) pagedView).getOriginFolder() != null
                && ((OriginFolderPagedView) pagedView).getOriginFolder().isOpen()) {
            int startPage = ((OriginFolderPagedView) pagedView).getNextPage();
            int duration = 350;
            // When the item lands on another page, the view snaps there and the fly-in lasts 400
            // ms instead of 350 to match.
            if (startPage != page) {
                duration = 400;
                ((OriginFolderPagedView) pagedView).snapToPageWithDuration(page, duration);
            }
            addCloneAnimation(child, info, appInfo,
                    startPage, page, location, duration, ((OriginFolderPagedView) pagedView));
        }
    }

    @Override
    public void bindView(View view, ItemInfo2 info, int rank) {
        // Places an existing view at rank without a storage add or a fly-in; setSpan uses it to
        // rebind moved icons.
        addViewForRank(view, info, null, rank);
    }

    // Leaves an empty cell at the given index and lays all views out again
    public void insertPlaceholder(ArrayList<View> list, int index) {
        // Changes the list the caller passed in, and relays out without saving, so stored ranks
        // stay as they were.
        list.add(index, null);
        addViews(list, list.size(), false);
    }

    public final void addCloneAnimation(final View child, final ItemInfo2 info, final AppInfo appInfo,
                                   int startPage, int endPage,
                                   ItemLocation location, int duration,
                                   final OriginFolderPagedView originFolderPagedView) {
        // Flies a bitmap copy of the new icon from the app's view on the start page to its cell on
        // the end page, while the real view stays hidden until the flight ends.
        Logger.debug(TAG, "addCloneAnimation, " + appInfo);
        // Returns at once with no app, and no animation runs.
        if (appInfo == null) {
            return;
        }
        if (appInfo.getItemIcon() != null) {
            appInfo.getItemIcon().animateCloneMove(startPage, endPage,
                    appInfo.getAttributeType(), appInfo.getPriority(),
                    location.getCellX(), location.getCellY(), cellCountX, cellCountX);
        }
        // Captured at the standard icon size. When no bitmap can be made, the method returns while
        // the child is still visible.
        final Bitmap bitmap = LauncherUtilities.captureViewBitmap(child,
                LauncherEnvironmentManager.getInstance().getIconWidth(),
                LauncherEnvironmentManager.getInstance().getIconHeight());
        if (bitmap == null) {
            Logger.warn(TAG, "addCloneAnimation final bitmap is null");
            return;
        }
        child.setVisibility(View.INVISIBLE);
        final DragView dragView = new DragView(Launcher.getInstance(), bitmap, 0, 0, 1.0f, 0.0f);
        CellLayout cellLayout = originFolderPagedView.getCellLayout(startPage);
        // The flight starts from the app's view on the start page, looked up by attribute type and
        // priority. When no view is found there, the child is shown again and nothing flies.
        View view = cellLayout.getViewAt(appInfo.getAttributeType(), appInfo.getPriority());
        if (view == null) {
            child.setVisibility(View.VISIBLE);
            Logger.warn(TAG, "mainAppView is null");
            return;
        }
        Rect viewRect = new Rect();
        RegionPointUtil.getViewRectInParent(view, Launcher.getInstance().getDragLayer(), viewRect);
        int[] finalPos = new int[2];
        float[] scaleXY = new float[2];
        int[] coordinates = new int[]{location.getCellX(), location.getCellY()};
        // Fills finalPos with the landing point and scaleXY with the end scale for the target cell
        // on the end page.
        RegionPointUtil.computeWidgetAnimationTarget(finalPos, scaleXY, dragView,
                originFolderPagedView.getCellLayout(endPage),
                info, coordinates, false);
        Runnable resetAlphaRunnable = new Runnable() {
            @Override
            public void run() {
                if (appInfo.getItemIcon() != null) {
                    appInfo.getItemIcon().setAlpha(1.0f);
                }
            }
        };
        // When the flight ends, the hidden child is shown, the bitmap copy is removed, and the
        // source icon's alpha goes back to 1.
        Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                if (child != null) {
                    child.setVisibility(View.VISIBLE);
                }
                dragView.removeFromParent();
                if (resetAlphaRunnable != null) {
                    resetAlphaRunnable.run();
                }
            }
        };
        dragView.showWithData(viewRect.left, viewRect.top, null);
        // Moves the copy across the drag layer from the source view's corner to finalPos, scaling
        // to scaleXY, and runs finishRunnable at the end.
        Launcher.getInstance().getDragLayer().animateView(dragView,
                viewRect.left, viewRect.top, finalPos[0], finalPos[1],
                1.0f, 1.0f, 1.0f, scaleXY[0], scaleXY[1], finishRunnable,
                2, duration, originFolderPagedView);
    }

    @Override
    public void onLayoutEvent(LayoutEvent event) {
        // Forwards the layout event to the presenter of each page.
        int count = pagedView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = pagedView.getChildAt(i);
            if (child instanceof OriginFolderCellLayout) {
                ((OriginFolderCellLayout) child).getPresenter().onLayoutEvent(event);
            }
        }
    }

    @Override
    public int getColumnCount() {
        // Returns 0 when there is no folder or presenter. Otherwise the items are refreshed and
        // the count of item views is returned.
        if (((OriginFolderPagedView) pagedView).getOriginFolder() == null ||
                ((OriginFolderPagedView) pagedView).getOriginFolder().getPresenter() == null) {
            Logger.debug(TAG, "origin folder is null or preseneter is null.");
            return 0;
        }
        ((OriginFolderPagedView) pagedView).getOriginFolder().getPresenter().refreshItems(true);
        return ((OriginFolderPagedView) pagedView).getOriginFolder().getPresenter().getItemViews().size();
    }

    @Override
    public void setSpan(int start, int end) {
        // Finishes any slides still running from an earlier call, so their views are rebound
        // before new moves are planned.
        clearViews();
        int nextPage = ((OriginFolderPagedView) pagedView).getNextPage();
        int endPage = end / itemsPerPage;
        int endItemRank = end % itemsPerPage;
        // Only logs this case; the method still goes on.
        if (endPage != nextPage) {
            Logger.error(TAG, "Cannot animate when the target cell is invisible");
        }
        int startItemRank = start % itemsPerPage;
        int startPage = start / itemsPerPage;
        if (end == start) {
            return;
        }
        int direction = end > start ? 1 : -1;
        int scanStart = -1;
        int scanEnd = -1;
        // When the item moves across pages, the ranks from start to the boundary of the visible
        // page are scanned first. Each view found there is moved one rank toward start, and the
        // in-page shift then begins at the page's first cell (going forward) or last cell (going
        // back).
        if (end > start) {
            if (startPage < nextPage) {
                scanStart = start;
                scanEnd = nextPage * itemsPerPage;
                startItemRank = 0;
            }
        } else {
            if (startPage > nextPage) {
                scanStart = start;
                scanEnd = (nextPage + 1) * itemsPerPage - 1;
                startItemRank = itemsPerPage - 1;
            }
        }

        // Items coming from other pages are moved straight to the previous rank
        for (int i = scanStart; i != scanEnd; ) {
            int nextRank = i + direction;
            int currentPage = nextRank / itemsPerPage;
            int rank = nextRank % itemsPerPage;
            int currentX = rank % cellCountX;
            int currentY = rank / cellCountX;
            CellLayout cellLayout = getCellLayout(currentPage);
            // A missing page is skipped, and the scan moves on to the next rank.
            if (cellLayout == null) {
                Logger.error(TAG, "realTimeReorder page is null.");
                i = nextRank;
                continue;
            }
            final View child = cellLayout.getViewAt(currentX, currentY);
            if (child instanceof ItemIcon) {
                // Views on pages off screen are rebound at once with no animation.
                if (nextPage != currentPage) {
                    cellLayout.removeView(child);
                    bindView(child, ((ItemIcon) child).getPresenter().getInfo(), i);
                } else {
                    // Views on the visible page slide one cell width out of the page and are then
                    // rebound at rank i. The end action restores the translation so the rebound
                    // view sits in its cell.
                    final float startX = child.getTranslationX();
                    final int rankToUse = i;
                    Runnable endAction = new Runnable() {
                        @Override
                        public void run() {
                            pendingAnimations.remove(child);
                            child.setTranslationX(startX);
                            if (child.getParent() != null &&
                                    child.getParent().getParent() instanceof CellLayout) {
                                ((CellLayout) child.getParent().getParent()).removeView(child);
                            }
                            bindView(child, ((ItemIcon) child).getPresenter().getInfo(), rankToUse);
                        }
                    };
                    // Going forward in left-to-right order the slide is to the left by the view's
                    // width; rtl or a backward move flips it.
                    child.animate()
                            .translationXBy((direction > 0 ^ rtl) ? -child.getWidth() : child.getWidth())
                            .setDuration(230)
                            .setStartDelay(0)
                            .withEndAction(endAction);
                    pendingAnimations.put(child, endAction);
                }
            }
            i = nextRank;
        }
        // When the in-page span is empty or points the wrong way, nothing on the visible page
        // needs to shift.
        if ((endItemRank - startItemRank) * direction <= 0) {
            return;
        }

        int delay = 0;
        float delayStep = 30;
        CellLayout cellLayout = getCellLayout(nextPage);
        cellLayout.setUseTempCords(false);
        // Each view between the two in-page ranks moves one cell toward start, each with a delay
        // that grows by less every time: 0, 30, 57, 81, 102 ms as delayStep shrinks by a tenth.
        for (int i = startItemRank; i != endItemRank; ) {
            int newRank = i + direction;
            View child =
                    cellLayout.getViewAt(newRank % cellCountX, newRank / cellCountX);
            if (child != null) {
                cellLayout.layoutView(child, i % cellCountX, i / cellCountX, 230,
                        delay, true, true);
            }
            i = newRank;
            delay += (int) (delayStep);
            delayStep *= 0.9f;

        }
    }

    @Override
    public VersionedList<ItemInfo2> filterItems(VersionedList<ItemInfo2> items) {
        ((OriginFolderPagedView) pagedView).removeAllViews();
        ArrayList<View> result = new ArrayList<>();
        VersionedList<ItemInfo2> filteredItems = new VersionedList<>();
        // While the loader runs with icon reload on, fresh icons are built instead of reusing the
        // ones the items hold.
        boolean fastLoading =
                LauncherLoadManager.getInstance(LauncherApplication.getInstance()).isLoaderTaskRunning() &&
                        LauncherEnvironmentManager.getInstance().isIconReloadEnabled();
        int size = items.size();
        for (int index = 0; index < size; index++) {
            ItemInfo2 itemInfo2 = items.get(index);
            View child = itemInfo2.getItemIcon();
            if (child == null || fastLoading) {
                child = findView(itemInfo2, false);
            } else {
                // A reused icon gets new layout params from its stored location and span, so cells
                // left over from earlier layouts do not carry over.
                ItemLocation location = itemInfo2.getLocation();
                child.setLayoutParams(new CellLayout.LayoutParams(location.getCellX(),
                        location.getCellY(), location.getSpanX(), location.getSpanY()));
            }
            if (child != null) {
                child.setVisibility(View.VISIBLE);
                result.add(child);
            }
        }
        addViews(result, result.size(), true);
        return filteredItems;
    }

    @Override
    public void clearViews() {
        // Works on a copy because each end action removes its own entry from pendingAnimations.
        // withEndAction does not fire on cancel, so each action is run here directly to rebind its
        // view at once.
        if (!pendingAnimations.isEmpty()) {
            for (Map.Entry<View, Runnable> entry :
                    new ArrayMap<>(pendingAnimations).entrySet()) {
                entry.getKey().animate().cancel();
                entry.getValue().run();
            }
        }
    }
}
