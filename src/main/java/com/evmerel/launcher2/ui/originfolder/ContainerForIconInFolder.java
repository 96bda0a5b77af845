/*
 * Lays out the small icons drawn inside a folder icon. Items fill a grid of full cells, and items
 * past the grid go into a nested preview block anchored at the bottom-right cell. The grid
 * geometry is copied from an OriginFolderParams that loadOriginFolderParams or setupGrid fetch
 * from DeformIconStyleManager; both also push the big and small icon counts to the
 * FolderPagingHelper as a page range. Icons are added by rank through addSingleItemIcon and
 * addIconView, which attach layout params holding a mapped position. measureChild has each params
 * compute its pixel rect, and onLayout only places children at those stored values. While
 * morphAnimRunning is set, child sizes are frozen, positions are shifted by morphAnimStartRect,
 * and the preview is neither inflated nor re-added.
 */
package com.evmerel.launcher2.ui.originfolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.collection.LongSparseArray;
import androidx.core.view.ViewCompat;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import app.launcher.accessibility.TalkBackManager;
import app.collection.VersionedList;
import app.deform.DeformIconStyleManager;
import app.uninstall2.AppExecutors;
import app.folder2.FolderPagingHelper;
import folder.OriginFolderParams;
import app.grid.IconFactory;
import app.grid.ViewUtils;
import app.iconcache.IconCache;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.theme.ThemeUtils;
import app.util3.BitmapUtils;
import app.util3.LauncherUtilities;
import app.workspace.IconItemPresenter;
import app.workspace.OriginFolderPresenter;

public class ContainerForIconInFolder extends ViewGroup {

    private static final String TAG = "ContainerForIconInFolder";

    /**
     * When true, measureChild leaves each child's size as it was and shifts its position by
     * morphAnimStartRect, and inflateOriginFolderPreview and addPreviewContainer return at once.
     */
    public boolean morphAnimRunning = false;

    /**
     * Receives the big and small icon counts as a page range each time new params are taken over
     * with a presenter set.
     */
    public FolderPagingHelper presenter;

    /**
     * 普通图标个数
     */
    public int bigIconMaxNumber;
    /**
     * 预览图标个数
     */
    public int smallIconMaxNumber;
    /**
     * 文件夹图标宽度
     */
    public int width;
    /**
     * 文件夹图标高度
     */
    public int height;
    // 列间隙
    public int widthGap = 0;
    /**
     * 行间隙
     */
    public int heightGap = 0;
    /**
     * Grid geometry in pixels, copied by setOriginFolderParams and handed to every child's layout
     * params in measureChild; these values stay zero or false until params are loaded.
     */
    public int paddingLeft;
    public int paddingTop;
    public int rows;
    public int columns;
    public int cellWidth;
    public int cellHeight;
    public boolean smallIconLayout;
    public Context context;
    public OriginFolderIcon originFolderIcon;
    /**
     * Bounds read by outlineProvider for the clip outline; setRoundRect stores them before
     * installing the provider.
     */
    public Rect roundRect;
    public Drawable backgroundIconDrawable;
    /**
     * Origin added to every child's x and y while morphAnimRunning is true; setMorphAnimStartRect
     * also makes it the clip rect.
     */
    public Rect morphAnimStartRect;

    public OriginFolderParams getOriginFolderParams() {
        return originFolderParams;
    }

    /**
     * Null until loadOriginFolderParams or setupGrid finds a style. While null, added icons keep
     * their raw rank as position and their current visibility, and addPreviewContainer stops after
     * refreshing the preview.
     */
    public OriginFolderParams originFolderParams;

    public int getMaxBigIconNumber() {
        return bigIconMaxNumber;
    }

    public ContainerForIconInFolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContainerForIconInFolder(final Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Enabling a custom drawing order makes the framework call getChildDrawingOrder. A click on
     * the container itself is passed to the folder icon with the argument "1" when one is set.
     */
    public ContainerForIconInFolder(final Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setChildrenDrawingOrderEnabled(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (originFolderIcon != null) {
                    originFolderIcon.onClickFolder("1");
                }
            }
        });
    }

    public void setPresenter(FolderPagingHelper presenter) {
        this.presenter = presenter;
    }

    /**
     * Nested view holding the overflow icons; inflateOriginFolderPreview creates it and clearIcons
     * sets it back to null.
     */
    public OriginFolderPreview originFolderPreview;

    /**
     * Prefers the folder-specific bitmap from IconCache and falls back to the themed item drawable
     * converted to a bitmap. It then has the icon view rebuild its image with the current radius,
     * theme style, icon size and animation setting. Items without an OriginFolderClickIcon view
     * only cost the lookup. Being static, it reads no container state, which lets resetIconLayouts
     * pass it to later work.
     */
    public static void refreshIconBitmap(ItemInfo2 itemInfo) {
        Bitmap iltBitmap = IconCache.getInstance().getOriginFolderIcon(itemInfo);
        if (iltBitmap == null) {
            iltBitmap = BitmapUtils.drawableToBitmap(IconCache.getInstance().getItemDrawableWithTheme(itemInfo, true));
        }
        //创建图标
        if (itemInfo.getIconView() != null && itemInfo.getIconView() instanceof OriginFolderClickIcon) {
            OriginFolderClickIcon clickIcon = (OriginFolderClickIcon) itemInfo.getIconView();
            clickIcon.createIconBitmap(iltBitmap, ThemeUtils.getIconRadiusSetting(),
                    ThemeUtils.getCurrentThemeStyle(), ThemeUtils.getIconSizeSetting(),
                    LauncherEnvironmentManager.getInstance().isAnimDisabled());
        }
    }

    /**
     * Copies each geometry field so later layout reads plain fields. The params object is also
     * kept for position mapping, visibility checks and the offset used in dispatchDraw.
     */
    private void setOriginFolderParams(OriginFolderParams originFolderParams) {
        this.originFolderParams = originFolderParams;
        width = originFolderParams.width;
        height = originFolderParams.height;
        cellWidth = originFolderParams.cellWidth;
        cellHeight = originFolderParams.cellHeight;
        columns = originFolderParams.columns;
        rows = originFolderParams.rows;
        widthGap = originFolderParams.widthGap;
        heightGap = originFolderParams.heightGap;
        paddingTop = originFolderParams.paddingTop;
        paddingLeft = originFolderParams.paddingLeft;
        bigIconMaxNumber = originFolderParams.bigIconMaxNumber;
        smallIconMaxNumber = originFolderParams.smallIconMaxNumber;
        smallIconLayout = originFolderParams.smallIconLayout;
    }

    /**
     * Looks entries up by the keys 0 through size() minus one and passes each result to
     * addSingleItemIcon, which ignores null items and items without attributes.
     */
    public void addIcons(LongSparseArray<ItemInfo2> folderIcons) {
        for (int i = 0; i < folderIcons.size(); i++) {
            ItemInfo2 info = folderIcons.get(i);
            addSingleItemIcon(info);
        }
    }

    /**
     * A view can have only one parent, so the icon is detached from any previous one before
     * addView. Alpha is forced back to 1.
     */
    public void addIconView(View iconView, int position, boolean isInPreview) {
        if (iconView.getParent() != null) {
            ViewGroup originParent = (ViewGroup) iconView.getParent();
            originParent.removeView(iconView);
        }
        iconView.setAlpha(1f);
        // Without params the rank is used as is. With params, it is mapped through getIndexOffset,
        // and the view becomes GONE when isVisibleIndex rejects it, which also makes onLayout skip
        // it.
        int gap = position;
        if (originFolderParams != null) {
            boolean isVisible = originFolderParams.isVisibleIndex(position);
            int visibility = isVisible ? View.VISIBLE : View.GONE;
            gap = originFolderParams.getIndexOffset(position);
            iconView.setVisibility(visibility);
        }
        // Icons are never big items here; only the preview block is added with isBigIcon true.
        ContainerInFolderLayoutParams lp = new ContainerForIconInFolder.LayoutParams(
                gap, false, isInPreview);
        addView(iconView, lp);
        if (iconView instanceof OriginFolderClickIcon) {
            // Only icons whose mapped position lies in the folder preview range are exposed to
            // accessibility services; originFolderIcon must be set for click icons to reach this
            // call.
            boolean accessible = originFolderIcon.isInPreviewRange(gap);
            if (accessible) {
                iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }
    }

    /**
     * Reuses the icon view of the item's preview presenter when that presenter's position is not
     * 0. Otherwise it builds a fresh icon through IconFactory with animation, label, badge and
     * long click turned off. Either way, the view is marked as inside the folder and added at the
     * item's rank. For click icons, an OriginFolderPresenter on the folder is then told that the
     * layout changed. Null items, items without attributes and failed creation add nothing.
     */
    public void addSingleItemIcon(ItemInfo2 itemInfo) {
        if (null == itemInfo || null == itemInfo.getAttribute()) {
            return;
        }
        View iconView;
        final boolean isPreviewItem;
        if (itemInfo.getPreviewView() != null) {
            isPreviewItem = ((IconItemPresenter) itemInfo.getPreviewView()).getPosition() != 0;
        } else {
            isPreviewItem = false;
        }
        if (isPreviewItem) {
            iconView = ((IconItemPresenter) itemInfo.getPreviewView()).getItemIcon();
            Logger.d(TAG, "addSingleItemIcon by reUse: " + itemInfo);
            // A reused view still attached elsewhere is removed and an error logged, so the later
            // addView does not find it with a parent.
            if (iconView.getParent() != null) {
                ViewGroup originParent = (ViewGroup) iconView.getParent();
                originParent.removeView(iconView);
                Logger.e(TAG, "error preview itemicon has parent :" + originParent);
            }
        } else {
            iconView = IconFactory.createOriginFolderItemIcon(originFolderIcon, itemInfo);
            Logger.d(TAG, "addSingleItemIcon by create: " + itemInfo);
            if (iconView == null) {
                Logger.e(TAG, "error : return");
                return;
            }
            ItemIcon itemIcon = (ItemIcon) iconView;
            itemIcon.setAnimatingIn(false);
            itemIcon.setLabelVisible(false);
            if (iconView instanceof OriginFolderClickIcon) {
                OriginFolderClickIcon clickIcon = ((OriginFolderClickIcon) iconView);
                clickIcon.setBadgeAllowed(false);
            }
            iconView.setLongClickable(false);
        }
        ((ItemIcon) iconView).setIsInOriginFolder(true);

        // The preview flag is judged from the item before its rank is mapped, and it travels in
        // the layout params to computeLayout.
        boolean isInPreview = originFolderIcon != null && originFolderIcon.isItemInPreviewRange(itemInfo);
        addIconView(iconView, itemInfo.getAttribute().getRank(), isInPreview);
        if (iconView instanceof OriginFolderClickIcon) {
            if (originFolderIcon.getOriginFolder() != null
                    && originFolderIcon.getOriginFolder().getPresenter() instanceof OriginFolderPresenter) {
                OriginFolderPresenter presenter
                        = (OriginFolderPresenter) originFolderIcon.getOriginFolder().getPresenter();
                presenter.notifyObserversOfLayout();
            }
        }
    }

    // children are drawn in reverse order
    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        // Reverses the child list, so the child at index 0 is drawn last and appears on top; with
        // 3 children, draw step 0 uses child 2.
        return childCount - i - 1;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The preview's badge is drawn after all children so it sits above them, and only while
        // the preview is visible and the folder icon's span type is not 3.
        if (null != originFolderPreview && VISIBLE == originFolderPreview.getVisibility()) {
            if (getOriginFolderIcon().getCellAndSpan().getSpanType() == 3) {
                return;
            }
            canvas.save();
            float dragOffsetY = originFolderParams.getOffset().y;
            // Shifts left by the grid's left padding and down by the params' offset y before
            // drawing the badge; save and restore keep the shift from reaching later drawing.
            // originFolderParams must be loaded on this path.
            canvas.translate(-originFolderParams.paddingLeft, dragOffsetY);
            if (originFolderPreview.getNotificationBadgeIcon() != null) {
                originFolderPreview.getNotificationBadgeIcon().draw(canvas);
            }
            canvas.restore();
        }
    }

    /**
     * Expects inflateOriginFolderPreview to have run first, because that step creates the preview
     * or detaches the current one so addView here does not find it attached. The preview is shown
     * only outside the small-icon layout and when the folder holds more items than the big cells,
     * e.g. 5 items with bigIconMaxNumber 4.
     */
    public void addPreviewContainer() {
        if (morphAnimRunning) {
            return;
        }
        // The preview is refreshed even when params are missing and nothing is added.
        originFolderPreview.updatePreview();
        if (originFolderParams == null) {
            Logger.d(TAG, "tryAddContainerForPreviewInFolder mOriginFolderParams is null");
            return;
        }
        int previewPos = originFolderParams.getPreviewPosition();
        FolderInfo fi = (FolderInfo) originFolderIcon.getInfo();
        if (!smallIconLayout && fi.getContents().size() > bigIconMaxNumber) {
            originFolderPreview.setVisibility(VISIBLE);
        } else {
            originFolderPreview.setVisibility(GONE);
        }
        // Added as a big item at the params' preview position, so computeLayout gives it one full
        // grid cell.
        ContainerInFolderLayoutParams lp = new ContainerForIconInFolder.LayoutParams(
                previewPos, true, false);
        addView(originFolderPreview, lp);
    }

    /**
     * Inflates the preview once, using this container only for layout params, and links it back
     * here. Later calls detach the existing preview so addPreviewContainer can add it again. Both
     * paths end by refreshing its contents.
     */
    public void inflateOriginFolderPreview() {
        if (morphAnimRunning) {
            return;
        }
        if (originFolderPreview == null) {
            originFolderPreview = (OriginFolderPreview) LayoutInflater.from(LauncherApplication.getContext())
                    .inflate(2131558690, this, false);
            originFolderPreview.setContainerForIconInFolder(this);
        } else {
            removeView(originFolderPreview);
        }
        originFolderPreview.updatePreview();
    }

    /**
     * Positions and sizes are computed inside measureChild, so a failure for one child is logged
     * and the rest are still measured. The container takes the sizes of the incoming specs
     * whatever their mode.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            try {
                measureChild(child);
            } catch (Exception e) {
                Logger.e(TAG, "add view error ", e);
            }
        }
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(selfWidth, selfHeight);
    }

    /**
     * Places visible children at the x and y their params got during measure, with the params'
     * width and height; GONE children take no slot.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            ContainerInFolderLayoutParams lp = (ContainerForIconInFolder.LayoutParams) childView.getLayoutParams();
            int x = lp.getX();
            int y = lp.getY();
            childView.layout(x, y, x + lp.width, y + lp.height);
        }

    }

    /**
     * Returns where the icon at an overall index would sit. When the folder icon is not of the
     * preview type, one big cell is given up for the preview block, so bigIconMaxNumber 4 leaves
     * indexes 0 to 2 in the grid. The next smallIconMaxNumber indexes map into the preview block
     * at the bottom-right cell. Anything beyond is pinned to the third column and third row in the
     * small-icon layout, or otherwise to the last preview slot.
     */
    public Point getPositionOfIndex(int index) {
        Point point = new Point();
        int maxSmallPosition = bigIconMaxNumber;
        if (originFolderIcon != null && !originFolderIcon.isFolderPreviewType()) {
            maxSmallPosition = maxSmallPosition - 1;
        }
        if (index < maxSmallPosition) {
            int x = columns;
            int deltaX = cellWidth + widthGap;
            // With 2 columns, index 2 gives column 0 and row 1, so left is paddingLeft and top is
            // one cell height plus gap plus paddingTop.
            int left = index % x * deltaX + paddingLeft;
            int deltaY = cellHeight + heightGap;
            int top = index / x * deltaY + paddingTop;
            point.x = left;
            point.y = top;
        } else if (index < maxSmallPosition + smallIconMaxNumber) {
            int left = (columns - 1) * (cellWidth + widthGap) + paddingLeft;
            int top = (rows - 1) * (cellHeight + heightGap) + paddingTop;
            // Preview slots are counted from 0 at the first index past the grid;
            // originFolderPreview must exist here.
            Point np = originFolderPreview.getContainerForPreviewInFolder().computeChildPosition(index - maxSmallPosition);
            int x = left + np.x;
            int y = top + np.y;
            point.x = x;
            point.y = y;
        } else {
            if (smallIconLayout) {
                int deltaX = cellWidth + widthGap;
                int left = deltaX * 2 + paddingLeft;
                int deltaY = cellHeight + heightGap;
                int top = deltaY * 2 + paddingTop;
                point.x = left;
                point.y = top;

            } else {
                int left = (columns - 1) * (cellWidth + widthGap) + paddingLeft;
                int top = (rows - 1) * (cellHeight + heightGap) + paddingTop;
                Point np = originFolderPreview.getContainerForPreviewInFolder().computeChildPosition(smallIconMaxNumber - 1);
                int x = left + np.x;
                int y = top + np.y;
                point.x = x;
                point.y = y;
            }
        }
        Logger.d(TAG, "point: " + point);
        return point;
    }

    /**
     * 分页图标位于预览
     *
     * @param position index
     * @return Point
     */
    public Point getCellPoint(int position, boolean isPreview) {
        Point point = new Point();
        // Without params the result is the origin (0, 0).
        if (originFolderParams != null) {
            point = originFolderParams.computePoint(position, isPreview);
        }
        Logger.d(TAG, "point: " + point);
        return point;
    }


    /**
     * 获取图标在文件夹当前能显示的数量（包括图标正常显示区域和预览窗口区域的图标数量）
     *
     * @return 图标数量
     */
    public int getVisibleIconNumber() {
        // Same split as getPositionOfIndex: bigIconMaxNumber 4 and smallIconMaxNumber 4 give 3
        // plus 4, which is 7, for a non-preview folder icon, and 8 otherwise.
        int maxSmallPosition = bigIconMaxNumber;
        if (originFolderIcon != null && !originFolderIcon.isFolderPreviewType()) {
            maxSmallPosition = maxSmallPosition - 1;
        }
        return maxSmallPosition + smallIconMaxNumber;
    }

    /**
     * Measures every child again against the current grid, after the cell geometry changed.
     */
    public void updateCellSize() {
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i));
        }
    }

    /**
     * Skips children without layout params. Otherwise the params compute their own cell position
     * and size from the current grid, the morph offset is added when an animation runs, and the
     * child is measured at exactly that size.
     */
    public void measureChild(View child) {
        ContainerForIconInFolder.LayoutParams lp = (ContainerForIconInFolder.LayoutParams) child.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.computeLayout(
                columns,
                rows,
                cellWidth,
                cellHeight,
                widthGap,
                heightGap,
                paddingTop,
                paddingLeft,
                morphAnimRunning,
                originFolderPreview,
                smallIconLayout
        );
        if (morphAnimRunning) {
            // need to offset by morphAnimStartRect to do animation , update first layout position for before morph;
            lp.offsetByRect(morphAnimStartRect);
        }
        int childWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * Params type that onLayout and measureChild cast every child's params to.
     */
    public static class LayoutParams extends ContainerInFolderLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int gap, boolean isBigIcon, boolean isInPreview) {
            super(gap, isBigIcon, isInPreview);
        }
    }

    /**
     * Rebinds the items' existing icon views in place. Bitmaps are rebuilt later, through the
     * owning folder's preview load or on the app executor, while translation, preview flag,
     * position and visibility are reset right away. Keys 0 through size() minus one are looked up
     * and null results skipped.
     */
    public void resetIconLayouts(LongSparseArray<ItemInfo2> folderIcons) {
        for (int i = 0; i < folderIcons.size(); i++) {
            ItemInfo2 info = folderIcons.get(i);
            if (info == null) {
                continue;
            }
            // The load is kept by the folder when there is one, so closing the folder drops it.
            FolderInfo owner = originFolderIcon != null && originFolderIcon.getInfo() instanceof FolderInfo
                    ? (FolderInfo) originFolderIcon.getInfo() : null;
            if (owner != null) {
                owner.loadPreview(() -> refreshIconBitmap(info));
            } else {
                AppExecutors.execute(() -> {
                    refreshIconBitmap(info);
                });
            }
            if (info.getIconView() == null || !(info.getIconView() instanceof OriginFolderClickIcon)) {
                continue;
            }
            OriginFolderClickIcon iconView = ((OriginFolderClickIcon) info.getIconView());
            iconView.setTranslationX(0);
            iconView.setTranslationY(0);
            ContainerForIconInFolder.LayoutParams layoutParams = (ContainerForIconInFolder.LayoutParams) iconView.getLayoutParams();
            // The position stays unchanged when no params are loaded; reassigning the params makes
            // the view request a new layout.
            layoutParams.isInPreview = originFolderIcon != null && originFolderIcon.isItemInPreviewRange(info);
            int gap = info.getAttribute().getRank();
            if (originFolderParams != null) {
                boolean isVisible = originFolderParams.isVisibleIndex(gap);
                int visibility = isVisible ? View.VISIBLE : View.GONE;
                gap = originFolderParams.getIndexOffset(gap);
                iconView.setVisibility(visibility);
                layoutParams.position = gap;
            }
            iconView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Before every child is removed, click icons drop their item's preview link unless their
     * presenter's position is 1. The preview block is emptied and forgotten, so the next
     * inflateOriginFolderPreview inflates a new one.
     */
    public void clearIcons() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof OriginFolderClickIcon) {
                IconItemPresenter presenter = (IconItemPresenter) ((OriginFolderClickIcon) child).getPresenter();
                ItemInfo2 info = presenter.getInfo();
                if (presenter.getPosition() != 1) {
                    info.clearPreview();
                }
            } else if (child instanceof OriginFolderPreview) {
                OriginFolderPreview view = (OriginFolderPreview) child;
                view.removeAllViews();
                originFolderPreview = null;
            }
        }
        removeAllViews();
    }

    /**
     * Synchronous single-item form of the bitmap refresh plus the layout reset done by
     * resetIconLayouts; it also sets scale back to 1.
     */
    public void updateIcon(ItemInfo2 itemView) {
        if (itemView == null) {
            return;
        }
        Bitmap iltBitmap = IconCache.getInstance().getOriginFolderIcon(itemView);
        if (iltBitmap == null) {
            iltBitmap = BitmapUtils.drawableToBitmap(IconCache.getInstance().getItemDrawableWithTheme(itemView, true));
        }
        //创建图标
        if (itemView.getIconView() != null && itemView.getIconView() instanceof OriginFolderClickIcon) {
            OriginFolderClickIcon clickIcon = (OriginFolderClickIcon) itemView.getIconView();
            clickIcon.createIconBitmap(iltBitmap, ThemeUtils.getIconRadiusSetting(),
                    ThemeUtils.getCurrentThemeStyle(), ThemeUtils.getIconSizeSetting(),
                    LauncherEnvironmentManager.getInstance().isAnimDisabled());
        }
        if (itemView.getIconView() == null || !(itemView.getIconView() instanceof OriginFolderClickIcon)) {
            return;
        }
        OriginFolderClickIcon iconView = ((OriginFolderClickIcon) itemView.getIconView());
        iconView.setTranslationX(0);
        iconView.setTranslationY(0);
        iconView.setScaleX(1f);
        iconView.setScaleY(1f);
        ContainerForIconInFolder.LayoutParams layoutParams = (ContainerForIconInFolder.LayoutParams) iconView.getLayoutParams();
        layoutParams.isInPreview = originFolderIcon != null && originFolderIcon.isItemInPreviewRange(itemView);
        int gap = itemView.getAttribute().getRank();
        if (originFolderParams != null) {
            boolean isVisible = originFolderParams.isVisibleIndex(gap);
            int visibility = isVisible ? View.VISIBLE : View.GONE;
            gap = originFolderParams.getIndexOffset(gap);
            iconView.setVisibility(visibility);
            layoutParams.position = gap;
        }
        iconView.setLayoutParams(layoutParams);

    }

    /**
     * Rebuilds bitmaps only, on the calling thread, leaving layout params untouched; null entries
     * are skipped.
     */
    public void refreshIconBitmaps(VersionedList<ItemInfo2> folderIcons) {
        for (int i = 0; i < folderIcons.size(); i++) {
            ItemInfo2 itemView = folderIcons.get(i);
            if (itemView == null) {
                continue;
            }
            Bitmap iltBitmap = IconCache.getInstance().getOriginFolderIcon(itemView);
            if (iltBitmap == null) {
                iltBitmap = BitmapUtils.drawableToBitmap(IconCache.getInstance().getItemDrawableWithTheme(itemView, true));
            }
            //创建图标
            if (itemView.getIconView() != null && itemView.getIconView() instanceof OriginFolderClickIcon) {
                OriginFolderClickIcon clickIcon = (OriginFolderClickIcon) itemView.getIconView();
                clickIcon.createIconBitmap(iltBitmap, ThemeUtils.getIconRadiusSetting(),
                        ThemeUtils.getCurrentThemeStyle(), ThemeUtils.getIconSizeSetting(),
                        LauncherEnvironmentManager.getInstance().isAnimDisabled());
            }
        }
    }

    // clips this container to a rounded rect
    public void setRoundRect(Rect rect) {
        roundRect = rect;
        ViewUtils.updateOutlineProvider(ContainerForIconInFolder.this, outlineProvider);
        setClipToOutline(true);
    }

    /**
     * Rounds roundRect with a corner radius equal to the cell padding for the current icon size,
     * layout type and theme style. An icon size of 0 is treated as 1 before the lookup.
     */
    public final ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            int iconSize = ThemeUtils.getIconSizeSetting();
            iconSize = iconSize == 0 ? 1 : iconSize;
            float padding =
                    LauncherUtilities.getCellPaddingByType(iconSize, LayoutMetrics.currentLayoutType(), ThemeUtils.getCurrentThemeStyle());
            outline.setRoundRect(roundRect.left, roundRect.top,
                    roundRect.right, roundRect.bottom, padding);
        }
    };

    /**
     * Asks the deform style manager for params matching the size and counts. When it returns none,
     * the previous geometry stays and only a log line is written. When params are found, presenter
     * must already be set, since it is called directly to receive the page range.
     */
    public void loadOriginFolderParams(int bigIconMaxNumber, int width, int height, boolean isFolderPreview, int smallIconMaxNumber) {
        OriginFolderParams originFolderParams = null;
        if (DeformIconStyleManager.getInstance() != null) {
            originFolderParams = DeformIconStyleManager.getInstance().getFolderIconStyle(
                    width, height, isFolderPreview, bigIconMaxNumber, smallIconMaxNumber);
        }
        if (originFolderParams != null) {
            setOriginFolderParams(originFolderParams);
            ContainerForIconInFolder.this.presenter.setPageRange(originFolderParams.bigIconMaxNumber,
                    originFolderParams.smallIconMaxNumber);
        } else {
            Logger.i(TAG, "originFolderParams is null");
        }
        Logger.d(TAG, "mWidth: " + this.width
                + " ,mHeight: " + this.height
                + " ,mCellWidth:" + cellWidth
                + " ,mCellHeight: " + cellHeight
                + " ,mPaddingLeft: " + paddingLeft
                + " ,mPaddingTop: " + paddingTop
                + " ,mWidthGap: " + widthGap
                + " ,mHeightGap: " + heightGap
                + " ,mBigIconMaxNumber: " + this.bigIconMaxNumber
                + " ,mSmallIconMaxNumber: " + this.smallIconMaxNumber);
    }

    /**
     * Loads the icon grid for a folder icon of the given morph state from the deform style table
     * and takes over its geometry and page range, as loadOriginFolderParams does.
     */
    public void setupGrid(int morphState, int iconSize, boolean showTitle, int iconShape) {
        OriginFolderParams params = null;
        if (DeformIconStyleManager.getInstance() != null) {
            params = DeformIconStyleManager.getInstance().getFolderIconStyle(
                    LayoutMetrics.currentLayoutType(), iconSize, showTitle, morphState, iconShape);
        }
        // Unlike loadOriginFolderParams, a missing style returns before anything changes, and the
        // presenter is optional.
        if (params == null) {
            Logger.i(TAG, "setupGrid: no folder icon style for morph state " + morphState);
            return;
        }
        setOriginFolderParams(params);
        if (presenter != null) {
            presenter.setPageRange(params.bigIconMaxNumber, params.smallIconMaxNumber);
        }
    }

    public void setBackgroundIconDrawable(Drawable backgroundIconDrawable) {
        this.backgroundIconDrawable = backgroundIconDrawable;
        ContainerForIconInFolder.this.setBackground(backgroundIconDrawable);
    }

    public OriginFolderIcon getOriginFolderIcon() {
        return originFolderIcon;
    }

    public void setOriginFolderIcon(OriginFolderIcon originFolderIcon) {
        this.originFolderIcon = originFolderIcon;
    }

    public Rect getRoundRect() {
        return roundRect;
    }

    public FolderPagingHelper getPresenter() {
        return presenter;
    }

    public void setOriginFolderPreview(OriginFolderPreview originFolderPreview) {
        this.originFolderPreview = originFolderPreview;
    }

    public Drawable getBackgroundIconDrawable() {
        return backgroundIconDrawable;
    }

    /**
     * Applies the same alpha to every child, the preview included, and lets click icons recheck
     * their own alpha afterwards.
     */
    public void setChildAlpha(float alpha) {
        int childCount = ContainerForIconInFolder.this.getChildCount();
        View item;
        for (int i = 0; i < childCount; i++) {
            item = ContainerForIconInFolder.this.getChildAt(i);
            if (item != null) {
                item.setAlpha(alpha);
                if (item instanceof OriginFolderClickIcon) {
                    ((OriginFolderClickIcon) item).checkIconAlpha();
                }
            }
        }
    }

    /**
     * Removing and re-adding moves the preview to the last child index while keeping its layout
     * params; without a preview, only a log line is written.
     */
    public void bringPreviewToFront() {
        if (originFolderPreview != null) {
            ContainerForIconInFolder.this.removeView(originFolderPreview);
            ContainerForIconInFolder.this.addView(originFolderPreview);
        } else {
            Logger.d(TAG, " error mOriginFolderPreview == null");
        }
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    /**
     * The same rect both offsets child positions during the morph and becomes the clip outline.
     */
    public void setMorphAnimStartRect(Rect rect) {
        Logger.d(TAG, "rect: " + rect);
        morphAnimStartRect = rect;
        setRoundRect(rect);
    }

    /**
     * Only sets the flag; children pick it up the next time they are measured.
     */
    public void setMorphAnimRunning(boolean runningFlag) {
        morphAnimRunning = runningFlag;
    }

    /**
     * While TalkBack is on, the small-icon layout hides this container and all its icons from
     * accessibility and consumes every hover event, so children receive none. The other layout
     * switches back to automatic importance. With TalkBack off, nothing is changed.
     */
    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        if (smallIconLayout && TalkBackManager.getInstance().isEnabled()) {
            ViewCompat.setImportantForAccessibility(
                this, IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            return true;
        } else if (!smallIconLayout && TalkBackManager.getInstance().isEnabled()) {
            ViewCompat.setImportantForAccessibility(this, IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
        return super.onInterceptHoverEvent(event);
    }

    public OriginFolderPreview getOriginFolderPreview() {
        return originFolderPreview;
    }
}
