/*
 * Shows a folder as an icon tile in a launcher cell and keeps its face, preview overlay, badge and
 * content description in step with the bound FolderInfo. setFolder must come before
 * bindDataAndRefresh, because binding links the folder back to this icon and builds the preview
 * drawer and preview icon that drawOverlay, the refresh methods and the center getters then read.
 * A drop runs from onDropItem through animateItemToFolder: the item is added to the folder model
 * first, and then animateDropToFolder works out start and end rectangles and hands the motion to
 * the drag layer. acceptDrop simulates where every dragged item would land before a multi-item
 * drop is allowed. A click or short tap passes a chain of guards and then moves the launcher into
 * a folder state that carries this icon's folder.
 */
package com.evmerel.fenvatec.ui.folder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.FenvaTecLauncher.LauncherState;
import com.evmerel.fenvatec.changed.notificationbadge.BadgeManager;
import com.evmerel.fenvatec.data.config.IconAnimConfig;
import com.evmerel.fenvatec.data.info.AllWidgetInfo;
import com.evmerel.fenvatec.data.info.AppInfo;
import com.evmerel.fenvatec.data.info.BindOptions;
import com.evmerel.fenvatec.data.info.CellInfo;
import com.evmerel.fenvatec.data.info.ComponentInfo;
import com.evmerel.fenvatec.data.info.DownloadInfo;
import com.evmerel.fenvatec.data.info.FolderInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.LauncherAppWidgetInfo;
import com.evmerel.fenvatec.data.list.DataList;
import com.evmerel.fenvatec.editmode.EditModeManager;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.exploredesktop.ui.icon.VSMorphItemIcon;
import com.evmerel.fenvatec.exploredesktop.ui.manager.ExploreDesktopManager;
import com.evmerel.fenvatec.iconProcess.IconProcessManager;
import com.evmerel.fenvatec.icontitle.IconTitleManager;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.speech.SpeechAnnouncer;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.dragndrop.DragView;
import com.evmerel.fenvatec.ui.icon.BadgeDrawer;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.ui.presenter.AppItemData;
import com.evmerel.fenvatec.ui.presenter.CellPresenter;
import com.evmerel.fenvatec.ui.presenter.DragToFolderAnim;
import com.evmerel.fenvatec.ui.presenter.ItemPresenter;
import com.evmerel.fenvatec.ui.util.Alarm;
import com.evmerel.fenvatec.ui.util.BadgeFactory;
import com.evmerel.fenvatec.ui.util.CellAndSpan;
import com.evmerel.fenvatec.ui.util.CellPosition;
import com.evmerel.fenvatec.ui.util.ComponentIconFactory;
import com.evmerel.fenvatec.ui.util.GridOccupancy;
import com.evmerel.fenvatec.ui.util.anim.AnimationCallback;
import com.evmerel.fenvatec.ui.widget.VSLauncherAppWidgetHostView;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.LayoutUtils;
import com.evmerel.fenvatec.util.display.DisplayUtils;
import com.evmerel.fenvatec.util.log.Logger;
import com.evmerel.fenvatec.util.toast.ToastUtils;
import com.vivo.animation.core.ValueAnimation;

import java.util.Iterator;

/**
 * Reports itself as having no children, and keeps the last drawable it was given so that
 * getIconDrawable returns it ahead of the base class's value.
 */
public class VSFolderIcon extends VSMorphItemIcon {

    /**
     * Row and column counts given to every preview icon this class builds. acceptDrop builds its
     * own 4x4 grid and does not read these constants, so changing them leaves its placement check
     * unchanged.
     */
    public static final int previewRows = 4;
    public static final int previewColumns = 4;
    private final Alarm openAlarm = new Alarm(); // 文件夹打开的Alarm
    private FolderInfo folderInfo;
    private FolderPreviewDrawer folderPreview;
    private Context context;
    /**
     * Read once from dimension resources in the constructor and truncated to int. The plain pair
     * sizes FolderPreviewIcon instances and the explore pair sizes ExploreFolderPreviewIcon
     * instances.
     */
    private int previewWidth, previewHeight;
    private int explorePreviewWidth, explorePreviewHeight;
    /**
     * A value of -1 means no press is being timed. ACTION_DOWN sets it, and ACTION_UP and
     * ACTION_CANCEL put it back to -1.
     */
    private long pressTime = -1; // 按下的时间
    /**
     * Filled by isNeedRefreshDynamicClock. getClickLocation returns this same array, so a holder
     * of it sees later updates.
     */
    private int[] clickLocation = new int[2];
    /**
     * Alpha of the center pixel of the last non-empty bitmap passed to setIcon(Bitmap), in the
     * range 0 to 1.
     */
    private float folderBgPixelAlpha = 0f;
    /**
     * Last drawable passed to setIcon(Drawable) or setIconAndLayout. getIconDrawable prefers it
     * over the base class's drawable.
     */
    protected Drawable iconDrawable = null;
    private VSFolder folder;
    /**
     * Kept so that a second updateFolderColor call can cancel a color fade that is still running
     * before it starts its own.
     */
    ValueAnimator colorAnimator = null;
    /**
     * One-shot listener. finishOpenFolder fires it with a null alarm and then clears it.
     */
    Alarm.AlarmListener onOpenCallback;
    private boolean warmingNoFolderSpace;
    /**
     * Rebuilt by bindDataAndRefresh and getFolderCurrentPreview. The two center getters
     * dereference it, so one of those methods must have run first.
     */
    private FolderPreviewIcon previewIcon;

    public VSFolderIcon(Context context) {
        this(context, null);
    }

    /**
     * setWillNotDraw(false) keeps Android from skipping this view's own draw pass. The preview
     * sizes are read here once and are not refreshed when resources change later.
     */
    public VSFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        Resources resources = context.getResources();
        this.previewWidth = (int) resources.getDimension(R.dimen.folder_preview_icon_width);
        this.previewHeight = (int) resources.getDimension(R.dimen.folder_preview_icon_height);
        this.explorePreviewWidth = (int) resources.getDimension(R.dimen.explore_folder_preview_icon_width);
        this.explorePreviewHeight = (int) resources.getDimension(R.dimen.explore_folder_preview_icon_height);
    }

    /**
     * Puts back full visibility and alpha, whatever hid or faded the icon before. onDropItem calls
     * this last, so the icon is shown once a drop has been handled.
     */
    private void ensureVisible() {
        Logger.debug("Launcher.FolderIcon", "checkFolderIconVisible visible : " + getVisibility() + ", alpha: " + getAlpha());
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        if (getAlpha() != 1f) {
            setAlpha(1f);
        }
    }

    /**
     * Draws the background at its own intrinsic size into a new ARGB bitmap. It then clips to a
     * rectangle from LayoutUtils and draws icon2 at an offset from LayoutUtils. Both the clip and
     * the offset depend on the scale, on icon2's width, on the span of the folder icon found
     * through onAddInfo, and on rank.
     */
    private Drawable composeFolderPreview(Drawable background, Bitmap icon2, FolderInfo onAddInfo, int rank) {
        Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(), background.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        background.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        background.draw(canvas);
        // The scale is the longer side of the background. For a 200x180 background it is 200.
        float scale = Math.max(background.getIntrinsicWidth(), background.getIntrinsicHeight());
        Rect clip = LayoutUtils.getPreviewClipRect(scale, icon2.getWidth(),
                onAddInfo.getFolder().getFolderIcon().getCellAndSpan(), rank);
        // The right and bottom values from LayoutUtils are treated as distances from the far edges
        // and turned into coordinates. With a width of 200 and clip.right of 20, the clip ends at
        // x = 180.
        clip.right = background.getIntrinsicWidth() - clip.right;
        clip.bottom = background.getIntrinsicHeight() - clip.bottom;
        canvas.clipRect(clip);
        Point point = LayoutUtils.getPreviewOffset(scale, icon2.getWidth(), onAddInfo.getFolder().getFolderIcon().getCellAndSpan(), rank);
        canvas.drawBitmap(icon2, (float) point.x, (float) point.y, paint);
        return new com.evmerel.launcher2.util.BitmapIconDrawable(onAddInfo.getView().getResources(), bitmap);
    }

    /**
     * Works only when onAddInfo's view is a VSFolderIcon, and returns null in every other case. It
     * takes that icon's left preview, scales it by this icon's cell scale, resizes it to the icon
     * size for the cell type, and composes it over the given background.
     */
    private Drawable getOldFolderIconDrawable(ItemInfo onAddInfo, Drawable background) {
        if (onAddInfo != null && (onAddInfo.getView() instanceof VSFolderIcon)) {
            VSFolderIcon mFolderIcon = (VSFolderIcon) onAddInfo.getView();
            FolderPreviewIcon folderPreviewIcon = mFolderIcon.getLeftFolderIconDrawable();
            // The cell type comes from this icon's span, not from the span of onAddInfo's view.
            int cellType = getCellAndSpan().getCellType();
            float inScale = LayoutUtils.getCellScale(cellType, DisplayUtils.getIconSize(),
                    LayoutSwitchHelper.getLayoutType());
            Bitmap bmp = LayoutUtils.scaleBitmapTo(folderPreviewIcon.getDrawable(), inScale);
            int density = DisplayUtils.getDensityDpi();
            // For container id -101 the density first goes through DisplayUtils.adjustDensityDpi,
            // which changes the size the preview is fitted to.
            if (onAddInfo.getContainer() == -101L) {
                density = DisplayUtils.adjustDensityDpi(density);
            }
            Bitmap out = LayoutUtils.scaleBitmapToSize(bmp,
                    LayoutUtils.getIconSizeForCell(cellType,
                            DisplayUtils.getIconSize(), density));
            // composeFolderPreview needs a positive background size to create its bitmap, so a
            // missing scaled bitmap or an empty background only logs and falls through to null.
            if (out != null && background != null && background.getIntrinsicWidth() > 0 && background.getIntrinsicHeight() > 0) {
                return composeFolderPreview(background, out,
                        (FolderInfo) onAddInfo, DisplayUtils.getIconSize());
            } else {
                Logger.log("Launcher.FolderIcon", AppConstants.LEVEL,
                        "getOldFolderIconDrawable folder previw icon is null "
                                + mFolderIcon.getTitle());
            }
        }
        return null;
    }

    /**
     * Moves animView from its current place toward this icon's first cell and lets the drag layer
     * run the animation. The drag layer drives the scale from the view's current value to
     * endScale, and updateCb turns each scale value into a translation and, when an alpha
     * interpolator is given, an alpha. Nothing happens when animView is null.
     */
    private void animateDropToFolder(ItemInfo item, final View animView, final Rect finalRect,
                                     final float scaleRelativeToDragLayer, final Interpolator positionInterpolator, final Interpolator alphaInterpolator,
                                     int duration, Runnable onCompleteRunnable, final boolean refreshPreview) {
        if (animView == null) {
            return;
        }
        final FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        final FenvaTecDragLayer dragLayer = launcher.getDragLayer();
        // Set the final location
        final Rect from = new Rect();
        // Built only so that its cell type can be checked below.
        CellAndSpan dragItemCell = new CellAndSpan(item.getCellX(), item.getCellY(), item.getSpanX(), item.getSpanY());
        ItemInfo mInfo = getPresenter().getInfo();
        CellAndSpan cellAndSpan2 = getPresenter().getCellAndSpan();
        // The folder's span comes from the presenter's CellAndSpan when there is one, and
        // otherwise from the presenter's info.
        final CellAndSpan cellAndSpanFolder = new CellAndSpan(getCellX(), getCellY(), cellAndSpan2 != null ? cellAndSpan2.spanX : mInfo.getSpanX(), cellAndSpan2 != null ? cellAndSpan2.spanY : mInfo.getSpanY());
        final FolderInfo folderInfo = getFolder().getFolderInfo();

        // When the dropped item is the folder's first item and a destination rect is given,
        // animate straight into that rect.
        if (folderInfo != null && folderInfo.getContents().size() > 0
                && folderInfo.getContents().get(0) == item && finalRect != null) {
            // The view's scale is multiplied by this icon's scale inside the drag layer. Its size
            // then matches the icon in drag-layer coordinates before finalRect is used as the
            // start rectangle.
            float animViewScaleX = animView.getScaleX();
            // In order to calculate the scaled rect location correctly, we need to
            // set the animView's pivot to (0, 0)
            float childScale = dragLayer.getDescendantCoord(this, new int[2]);
            animView.setPivotX(0);
            animView.setPivotY(0);
            animView.setScaleX(animViewScaleX * childScale);
            animView.setScaleY(animView.getScaleY() * childScale);
            from.set(finalRect);
            Logger.debug("Launcher.FolderIcon", "onDrop: animate: folder cellAndSpanFolder: " + cellAndSpanFolder);

            // Unless the dropped item's cell type is 3, the folder's target span is cut to 1x1.
            // The explore manager is told first, and the presenter then tries to place the folder
            // at the preview scale over the given duration.
            if (dragItemCell.getCellType() != 3) {
                cellAndSpanFolder.spanX = 1;
                cellAndSpanFolder.spanY = 1;
                float cellScale = LayoutUtils.getPreviewScale(DisplayUtils.getIconSize());
                ExploreDesktopManager.getInstance().notifyFolderPreparing(getPresenter().getCurrentInfo());
                boolean findCell = getPresenter().tryPlaceAt(cellAndSpanFolder, duration, cellScale);
                if (!findCell && (folderInfo.getSpanX() > 2 || folderInfo.getSpanY() > 2)) { // 如果包含两个文件的文件夹仍然放不下，只好把这两个文件存储在文件夹1x1
                    CellInfo newCellInfo = folderInfo.getLayoutConfig().copy();
                    newCellInfo.setSpan(1, 1);
                    folderInfo.updateCellInfo(context, newCellInfo);
                }
            }
        } else {
            // We are animating a view that is moving to the folder.
            // In order to calculate the correct final location, we need to
            // set the animViews pivot point to 0, so that the view visually represents
            // his top left corner.
            float rotation = animView.getPivotX();
            float rotation2 = animView.getPivotY();
            animView.setPivotX(0);
            animView.setPivotY(0);
            dragLayer.getRectInDragLayer(animView, from);
            // The original pivot is put back right after measuring. The pivot fraction and initial
            // pivot read further down must be the view's own pivot, not the temporary (0, 0).
            animView.setPivotX(rotation);
            animView.setPivotY(rotation2);
        }

        // Without a given rect, the destination is this icon's location in the drag layer.
        final Rect to;
        if (finalRect == null) {
            to = new Rect();
            final int[] p = new int[2];
            float b = dragLayer.getDescendantCoord(this, p);

            // The width and height are the measured size times this icon's scale in the drag
            // layer. For example, a measured width of 200 at scale 0.5 gives a rectangle 100 wide.
            to.set(p[0], p[1], (int) (p[0] + getMeasuredWidth() * b),
                    (int) (p[1] + getMeasuredHeight() * b));

        } else {
            to = new Rect(finalRect);
        }
        // Shrink the destination to a single cell of the folder
        to.set(to.left, to.top, to.left + (to.right - to.left) / mInfo.getSpanX(),
                to.top + (to.bottom - to.top) / mInfo.getSpanY());
        // After the shrink to one cell, the rectangle is collapsed to its center point. For
        // (0,0,200,200) with a 2x2 span: (0,0,100,100), then the center (50,50), then a zero-size
        // rectangle at (50,50). Because its width is then 0, endScale below is always 0 whenever
        // from has a width.
        int centerX = to.left + (to.right - to.left) / 2;
        int centerY = to.top + (to.bottom - to.top) / 2;
        to.set(centerX, centerY, centerX, centerY);

        final float startScale = animView.getScaleX();
        final float endScale = (float) (to.right - to.left) / (from.right - from.left);

        // Animate the position of animView
        // load initial translation and pivot points
        final int fromX = (int) (animView.getTranslationX() + 0.5f);
        // Both translations are rounded by adding 0.5 before truncating. A translation of 12.6
        // starts as 13, which holds for values that are not negative.
        final int fromY = (int) (animView.getTranslationY() + 0.5f);
        // The pivot is expressed as a fraction of the measured size, so the same relative point
        // can be found in both rectangles. The increment is how far that point moves. With
        // from.left 100 and width 80 at fraction 0.5, the start point is 140; a target point at 50
        // gives incrementX = -90.
        final float pivotXP = animView.getPivotX() / animView.getMeasuredWidth();
        final float pivotYP = animView.getPivotY() / animView.getMeasuredHeight();
        final float initPivotX = animView.getPivotX();
        final float initPivotY = animView.getPivotY();
        final int incrementX = (int) ((to.left + ((to.right - to.left) * pivotXP))
                - (from.left + ((from.right - from.left) * pivotXP)));
        final int incrementY = (int) ((to.top + ((to.bottom - to.top) * pivotYP))
                - (from.top + ((from.bottom - from.top) * pivotYP)));

        ValueAnimation.UpdateListener updateCb = new ValueAnimation.UpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimation animation, float value, float fraction) {
                // Derive the progress from the animated scale value
                fraction = Math.min(1.0f, (value - startScale) / (endScale - startScale));
                // Worked case: with startScale 1 and endScale 0, a scale value of 0.25 gives a
                // fraction of (0.25 - 1) / (0 - 1) = 0.75. Alpha uses this fraction before any
                // position interpolation. Without an alpha interpolator, alpha is never touched.
                float alpha2 = alphaInterpolator == null ? fraction : alphaInterpolator.getInterpolation(fraction);
                if (positionInterpolator != null) {
                    fraction = positionInterpolator.getInterpolation(fraction);
                }
                // The pivot is reset on every frame, so the translation stays tied to the initial
                // pivot even if something else changes it while the animation runs.
                animView.setPivotX(initPivotX);
                animView.setPivotY(initPivotY);
                animView.setTranslationX((float) fromX + (incrementX * fraction));
                animView.setTranslationY((float) fromY + (incrementY * fraction));
                if (alphaInterpolator != null) {
                    animView.setAlpha(1.0f * alpha2);
                }
            }

        };
        // Built only when refreshPreview is true. It refreshes the preview with the field
        // this.folderInfo, not with the local folderInfo taken from the folder above. In
        // multi-screen mode it then refreshes the items of every workspace page whose presenter is
        // a CellPresenter.
        Runnable onCompleteRunnable2 = refreshPreview ? new Runnable() {
            @Override
            public void run() {
                folderPreview.refresh(false, VSFolderIcon.this.folderInfo);
                if (FenvaTecLauncherEnvironmentManager.getInstance().isMultiScreenEnabled()) {
                    if (launcher == null || launcher.getWorkspace() == null) {
                        return;
                    }
                    for (int i = 0, pageCount = launcher.getWorkspace().getPageCount(); i < pageCount; i++) {
                        VSCellLayout cellLayout = (VSCellLayout) launcher.getWorkspace().getChildAt(i);
                        if (cellLayout != null && cellLayout.getPresenter() instanceof CellPresenter) {
                            ((CellPresenter) cellLayout.getPresenter()).refreshItems();
                        }
                    }
                }
            }
        } : null;
        // The drag layer animation starts only when the start rectangle has a positive width,
        // because endScale was divided by that width. Both completion runnables and the folder are
        // passed on to the drag layer.
        if (from.width() > 0) {
            dragLayer.animateDropIntoFolder(animView, startScale, endScale, updateCb,
                    onCompleteRunnable, onCompleteRunnable2, 0, folder);
        }
        // In layout type 4, widget items update their own fields and the host view's title margin
        // after the drop is handed off.
        if (LayoutSwitchHelper.getLayoutType() == 4) {
            if (item instanceof LauncherAppWidgetInfo) {
                ((LauncherAppWidgetInfo) item).applyToItem(item);
            }
            if (item instanceof AllWidgetInfo) {
                VSLauncherAppWidgetHostView hostView = ((AllWidgetInfo) item).getHostView();
                if (hostView != null) {
                    hostView.updateTitleMargin(item);
                }
            }
        }
    }

    /**
     * Allowlist of nine item types that may go into a folder. tryScheduleOpen and acceptDrop both
     * refuse any other type.
     */
    private boolean isFolderItemType(ItemInfo info) {
        int itemType = info.getItemType();
        return itemType == 30 ||
                itemType == 31 ||
                itemType == 32 ||
                itemType == 20 ||
                itemType == 50 ||
                itemType == 36 ||
                itemType == 41 ||
                itemType == 40 ||
                itemType == 42;
    }

    private Rect getToAddIconPreviewRect() {
        return null;
    }

    /**
     * When the open alarm fires, the folder finishes opening without closeAll and the drag-over
     * look is restored, in that order.
     */
    Alarm.AlarmListener openAlarmListener = new Alarm.AlarmListener() {

        @Override
        public void onAlarm(Alarm alarm) {
            finishOpenFolder(false);
            restoreDragOverState(true);
        }

    };

    /**
     * The listener is installed again on every call. An 800 ms delay is set only for download,
     * app, widget and component infos; for any other info the alarm keeps whatever delay it
     * already had.
     */
    private void setOpenAlarm(ItemInfo info) {
        openAlarm.setListener(openAlarmListener);
        if (info instanceof DownloadInfo
                || info instanceof AppInfo
                || info instanceof AllWidgetInfo
                || info instanceof LauncherAppWidgetInfo
                || info instanceof ComponentInfo) {
            openAlarm.setDelay(800L);
        }
    }

    /**
     * index picks a page: 0 first, 1 current, 2 next, 3 last. getInfoRankByIndex turns it into a
     * page rank. setIndex receives that rank and setRank receives the selector as given. An
     * explore-sized preview is used when either icon-animation flag is on.
     */
    public Drawable createPreviewDrawable(int index, boolean isSpecial, boolean forceReload) {
        int rank = getInfoRankByIndex(index);
        Logger.debug("Launcher.FolderIcon",
                "refresh folderIcon createFolderPreview 1" + " whichPage:" + index + ",needBg:" + isSpecial + ",forceReload:" + forceReload + ",index:" + rank
                        + ",getIconAnim():" + IconAnimConfig.getInstance().isIconAnim()
                        + ",getHotseatIconAnim():" + IconAnimConfig.getInstance().isHotseatIconAnim()
                        + ",folder title:" + (folderInfo != null ? folderInfo.getTitle() : "nu-ll"));
        FolderPreviewIcon preview;
        if (IconAnimConfig.getInstance().isIconAnim() || IconAnimConfig.getInstance().isHotseatIconAnim()) {
            preview = new ExploreFolderPreviewIcon(LauncherApplication.getInstance(), folderInfo,
                    previewRows, previewColumns, explorePreviewWidth, explorePreviewHeight);
        } else {
            if (IconAnimConfig.getInstance().isHotseatIconAnim()) {
                preview = new FolderPreviewIcon(LauncherApplication.getInstance(), folderInfo,
                        previewRows, previewColumns, previewWidth, previewHeight);
            } else {
                // With both animation flags off, containers -100 and -101 get the explore-sized
                // preview and every other container gets the standard size.
                if (folderInfo != null && (folderInfo.getContainer() == -100L || folderInfo.getContainer() == -101L)) {
                    preview = new ExploreFolderPreviewIcon(LauncherApplication.getInstance(), folderInfo,
                            previewRows, previewColumns, explorePreviewWidth, explorePreviewHeight);
                } else {
                    preview = new FolderPreviewIcon(LauncherApplication.getInstance(), folderInfo,
                            previewRows, previewColumns, previewWidth, previewHeight);
                }
            }
        }
        preview.setFolderInfo(folderInfo);
        preview.setIndex(rank);
        preview.setRank(index);
        // Without a bound folder the preview comes back unrefreshed.
        if (this.folderInfo != null) {
            preview.refresh(isSpecial, forceReload, this.folderInfo);
        }
        return preview;
    }

    /**
     * Returns null for a null item. Otherwise it delegates to folderInfo.addItem, so a folder must
     * already be bound, and refreshes the title of the item's view. The value returned is whatever
     * addItem returned.
     */
    public ItemInfo addItemToFolder(ItemInfo itemInfo, boolean isFull, boolean addToRealView, boolean delayAnim) {
        if (itemInfo == null) {
            com.evmerel.launcher2.util.log.Logger.error("Launcher.FolderIcon", "item is null return null");
            return null;
        }
        ItemInfo addedInfo = this.folderInfo.addItem(itemInfo, addToRealView, delayAnim);
        IconTitleManager.getInstance().refreshTitle(itemInfo.getView(), true, "FolderIcon-addItem");
        return addedInfo;
    }

    /**
     * Stores the new color in a copy of the bind options first, so the model changes even if the
     * fade is later cancelled. Then it fades the icon over 150 ms, building a new folder bitmap
     * every frame from the interpolated background color and title color. oldColor and newColor
     * are color resource ids, resolved through getColor.
     */
    public void updateFolderColor(int oldColor, int newColor) {
        Logger.debug("Launcher.FolderIcon",
                "updateFolderColor oldColor =" + oldColor + ",newColor =" + newColor);
        BindOptions bindOptions = getPresenter().getFolderInfo().getBindOptions().copy();
        bindOptions.setColor(newColor);
        getPresenter().getFolderInfo().updateBindOptions(context, null, bindOptions);
        if (this.colorAnimator != null) {
            this.colorAnimator.cancel();
            this.colorAnimator = null;
        }
        int oldTitleColor;
        int newTitleColor;
        boolean isNeedTitleRefresh = true;
        // These compare resource ids, not ARGB values. Leaving the folder_color_80f7f7f7 color
        // fades the title from the e6000000 title color to ffffff; entering it fades the other
        // way. Any other pair keeps ffffff at both ends, and isNeedTitleRefresh is then only
        // logged.
        if (oldColor == R.color.folder_color_80f7f7f7) {
            oldTitleColor = R.color.folder_title_color_e6000000;
            newTitleColor = R.color.folder_title_color_ffffff;
        } else if (newColor == R.color.folder_color_80f7f7f7) {
            newTitleColor = R.color.folder_title_color_e6000000;
            oldTitleColor = R.color.folder_title_color_ffffff;
        } else {
            isNeedTitleRefresh = false;
            newTitleColor = R.color.folder_title_color_ffffff;
            oldTitleColor = R.color.folder_title_color_ffffff;
        }
        Logger.debug("Launcher.FolderIcon", "updateFolderColor isNeedTitleRefresh =" + isNeedTitleRefresh);
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        ArgbEvaluator argbEvaluatorTitle = new ArgbEvaluator();
        this.colorAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        final int finalOldTitleColor = oldTitleColor;
        final int finalNewTitleColor = newTitleColor;
        AnimationCallback listener = new AnimationCallback() {
            // Holds the bitmap built most recently; each callback replaces it.
            Bitmap bitmap = null;

            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                float interpolateValue = (float) animation.getAnimatedValue();
                int color = (int) argbEvaluator.evaluate(interpolateValue, LauncherApplication.getInstance().getColor(oldColor), LauncherApplication.getInstance().getColor(newColor));
                int colorTitle = (int) argbEvaluatorTitle.evaluate(interpolateValue, LauncherApplication.getInstance().getColor(finalOldTitleColor), LauncherApplication.getInstance().getColor(finalNewTitleColor));
                bitmap = LayoutUtils.createFolderBitmapWithTitleColor(getCellAndSpan(), color,
                        DisplayUtils.getIconSize(), DisplayUtils.getDensityDpi(), colorTitle, getTitle(), LayoutSwitchHelper.getLayoutType(), DisplayUtils.getTextSize(), getItemContainer());
                com.evmerel.launcher2.util.BitmapIconDrawable drawable = new com.evmerel.launcher2.util.BitmapIconDrawable(getResources(), bitmap);
                setIcon(drawable);
            }

            @Override
            public void onLauncherAnimationStart(Animator animation) {
                super.onLauncherAnimationStart(animation);
                // The start and end frames use createFolderBitmap with no title color argument, so
                // only the frames in between draw the interpolated title color.
                bitmap = LayoutUtils.createFolderBitmap(getCellAndSpan(), oldColor, DisplayUtils.getIconSize(), DisplayUtils.getDensityDpi(), LayoutSwitchHelper.getLayoutType(), DisplayUtils.getTextSize(), getTitle(), getItemContainer());
                com.evmerel.launcher2.util.BitmapIconDrawable drawable = new com.evmerel.launcher2.util.BitmapIconDrawable(getResources(), bitmap);
                setIcon(drawable);
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                super.onLauncherAnimationEnd(animation);
                bitmap = LayoutUtils.createFolderBitmap(getCellAndSpan(), newColor, DisplayUtils.getIconSize(), DisplayUtils.getDensityDpi(), LayoutSwitchHelper.getLayoutType(), DisplayUtils.getTextSize(), getTitle(), getItemContainer());
                Logger.debug("Launcher.FolderIcon", "onLauncherAnimationEnd bitmap =" + bitmap.getWidth() + ", bitmap.getHeight()" + bitmap.getHeight());
                com.evmerel.launcher2.util.BitmapIconDrawable drawable = new com.evmerel.launcher2.util.BitmapIconDrawable(getResources(), bitmap);
                setIcon(drawable);
            }

            @Override
            public void onLauncherAnimationCancel(Animator animation) {
                super.onLauncherAnimationCancel(animation);
            }

        };
        // One callback object serves as both the update listener and the lifecycle listener.
        this.colorAnimator.addUpdateListener(listener);
        this.colorAnimator.addListener(listener);
        this.colorAnimator.setDuration(150);
        this.colorAnimator.start();
    }

    /**
     * After the badge changes, the accessibility description is rebuilt so that it reads out the
     * current notification count.
     */
    @Override
    public void showNotificationBadgeAlphaAnim(int badgeNum, boolean needAnim) {
        super.showNotificationBadgeAlphaAnim(badgeNum, needAnim);
        ensureUnPickedBadge();
    }

    /**
     * When destInfo and animBitmap are both present, a fresh DragView built from the bitmap and
     * placed at finalRect's top-left stands in for dragView; finalRect must then be non-null.
     * destInfo is animated first, then each source item with its own view. srcView needs at least
     * as many entries as srcInfos.
     */
    public void performCreateAnimation(final Bitmap animBitmap, View dragView, ItemInfo destInfo, DragObject d,
                                       ItemInfo[] srcInfos, final DragView[] srcView, Rect finalRect,
                                       float scaleRelativeToDragLayer, Runnable onCompletionRunnable) {
        View animTargetView = dragView;
        if (destInfo != null && animBitmap != null) {
            // Animate a new drag view built from the bitmap, placed at the target location.
            final DragView animView = new DragView(FenvaTecLauncher.getInstance(),
                    animBitmap, dragView.getScaleX(), 0, 0);
            animView.setPosition(finalRect.left, finalRect.top);
            animTargetView = animView;
        }
        final View animTarget = animTargetView;

        animateItemIntoFolder(destInfo, animTarget, finalRect, scaleRelativeToDragLayer, 0,
                onCompletionRunnable, false, d.isMultiDrag);

        // During a multi-drag, d.dragIndex advances once for each source item. Only the last
        // source asks for a preview refresh on completion, so the preview is rebuilt once.
        for (int i = 0; i < srcInfos.length; i++) {
            if (d.isMultiDrag) {
                d.dragIndex++;
            }
            // Animate the item into the folder
            animateItemIntoFolder(srcInfos[i], srcView[i], finalRect, scaleRelativeToDragLayer, 1,
                    onCompletionRunnable, (i == srcInfos.length - 1), d.isMultiDrag);
        }

        // Once every animation has been started, the face is rebuilt and the badge is counted
        // again from the folder's contents.
        BindOptions info = folderInfo.getBindOptions();
        setIcon(createIconDrawable(info));

        Logger.debug("Launcher.FolderIcon",
                "performCreateAnimation folder notification : " + info.getNotificationNum());
        refreshBadge();

    }

    /**
     * Draws the preview drawer over the icon, if one exists yet.
     */
    @Override
    public void drawOverlay(Canvas canvas) {
        if (folderPreview != null) {
            folderPreview.draw(canvas);
        }
    }

    /**
     * The drawable is cached before the base call so that getIconDrawable returns it.
     */
    @Override
    public void setIconAndLayout(Drawable drawable, CellPosition position) {
        iconDrawable = drawable;
        super.setIconAndLayout(drawable, position);
    }

    /**
     * Binds without animating the preview icon.
     */
    public void bindData(FolderInfo folderInfo, boolean forceReload) {
        bindDataAndRefresh(folderInfo, forceReload, false);
    }

    /**
     * folderInfo must be non-null because its title is read at once, and setFolder must already
     * have run. The face comes from createFolderBitmap when an icon-animation flag is on or the
     * container is -100, -101 or -107, and from createIconDrawable otherwise.
     */
    public void bindDataAndRefresh(FolderInfo folderInfo, boolean forceReload, boolean isRunAnim) {
        Logger.debug("Launcher.FolderIcon", "bindData info title: " + folderInfo.getTitle() + ",info:" + folderInfo);
        this.folderInfo = folderInfo;
        setTitle(this.folderInfo.getTitle());
        setTag(folderInfo);
        folder.setFolderIcon(this);
        folder.bindInfo(this.folderInfo);
        boolean z = true;
        CellAndSpan cellAndSpan = getCellAndSpan();
        Drawable bitmapDrawable;
        if (IconAnimConfig.getInstance().isIconAnim() || IconAnimConfig.getInstance().isHotseatIconAnim()) {
            Logger.debug("Launcher.FolderIcon", "bindData mIconAnim is true. ");
            Bitmap bitmap = LayoutUtils.createFolderBitmap(cellAndSpan,
                    getFolderColor(), DisplayUtils.getIconSize(), DisplayUtils.getDensityDpi(),
                    LayoutSwitchHelper.getLayoutType(), DisplayUtils.getTextSize(),
                    getTitle(), folderInfo.getContainer());
            bitmapDrawable = new com.evmerel.launcher2.util.BitmapIconDrawable(getResources(), bitmap);
        } else if (folderInfo.getContainer() == -100L || folderInfo.getContainer() == -101L || folderInfo.getContainer() == -107L) {
            Bitmap bitmap = LayoutUtils.createFolderBitmap(cellAndSpan,
                    getFolderColor(), DisplayUtils.getIconSize(), DisplayUtils.getDensityDpi(),
                    LayoutSwitchHelper.getLayoutType(), DisplayUtils.getTextSize(),
                    getTitle(), folderInfo.getContainer());
            bitmapDrawable = new com.evmerel.launcher2.util.BitmapIconDrawable(getResources(), bitmap);
            Logger.debug("Launcher.FolderIcon", "bindData info.getContainer():. " + folderInfo.getContainer() + ":width:" + (bitmap != null ? bitmap.getWidth() : 0));

        } else {
            bitmapDrawable = createIconDrawable(folderInfo.getBindOptions());
        }
        setIcon(bitmapDrawable);

        // Explore preview classes are chosen when an animation flag is on, when the folder is
        // special, or when the container is -107; otherwise plain ones are used.
        if (!IconAnimConfig.getInstance().isIconAnim() && !IconAnimConfig.getInstance().isHotseatIconAnim() && !IconAnimConfig.getInstance().isHotseatIconAnim() && (folderInfo == null || !folderInfo.isSpecialFolder())) {
            z = false;
        }
        boolean buildBitmap = z;
        if (folderInfo.getContainer() == -107L) {
            buildBitmap = true;
        }
        // The drawer and the preview icon are built again on every call. Only on a rebind, where
        // one already existed, is the drawer marked for refresh and reload and the preview icon
        // refreshed with isRunAnim; the first bind skips those steps.
        if (folderPreview == null) {
            if (buildBitmap) {
                this.folderPreview = new ExploreFolderPreviewDrawer(context, this);
            } else {
                this.folderPreview = new FolderPreviewDrawer(context, this);
            }
        } else {
            if (buildBitmap) {
                this.folderPreview = new ExploreFolderPreviewDrawer(context, this);
            } else {
                this.folderPreview = new FolderPreviewDrawer(context, this);
            }
            this.folderPreview.setRefreshPending(true);
            this.folderPreview.setReloadPending(true);
        }
        if (previewIcon == null) {
            if (buildBitmap) {
                this.previewIcon = new ExploreFolderPreviewIcon(LauncherApplication.getInstance(), folderInfo,
                        previewRows, previewColumns, explorePreviewWidth, explorePreviewHeight);
            } else {
                this.previewIcon = new FolderPreviewIcon(LauncherApplication.getInstance(), folderInfo,
                        previewRows, previewColumns, previewWidth, previewHeight);
            }
        } else {
            if (buildBitmap) {
                this.previewIcon = new ExploreFolderPreviewIcon(LauncherApplication.getInstance(), folderInfo,
                        previewRows, previewColumns, explorePreviewWidth, explorePreviewHeight);
            } else {
                this.previewIcon = new FolderPreviewIcon(LauncherApplication.getInstance(), folderInfo,
                        previewRows, previewColumns, previewWidth, previewHeight);
            }
            this.previewIcon.refresh(false, true, isRunAnim, folderInfo);
        }
        Logger.debug("Launcher.FolderIcon", "bind data info num is : " + folderInfo.getBindOptions().getNotificationNum());
        refreshBadge();
    }

    /**
     * The item is added to the folder model, with addToRealView set, before any animation starts,
     * so the model already holds it while it flies. The returned info, if there is one, is
     * animated in place of the argument, and an AppItemData state is cleared first. b becomes the
     * refreshPreview flag.
     */
    public void animateItemToFolder(final ItemInfo item, final View animView, final Rect finalRect,
                                    final float scaleRelativeToDragLayer, final int index,
                                    final Interpolator positionInterpolator, final Interpolator alphaInterpolator, final int duration,
                                    Runnable onCompleteRunnable, final boolean b, final boolean isDelayAnim) {
        ItemInfo addInfo = addItemToFolder(item, true, true, isDelayAnim);
        ItemInfo targetInfo = addInfo == null ? item : addInfo;
        if (targetInfo != null && targetInfo.getData() instanceof AppItemData) {
            ((AppItemData) targetInfo.getData()).clearState();
        }
        animateDropToFolder(targetInfo, animView, finalRect, scaleRelativeToDragLayer,
                positionInterpolator, alphaInterpolator, duration, onCompleteRunnable, b);
    }

    /**
     * Same as animateItemToFolder with a fixed 350 ms and no position or alpha interpolator.
     */
    public void animateItemIntoFolder(ItemInfo item, View animView,
                                      final Rect finalRect, final float scaleRelativeToDragLayer, final int index,
                                      Runnable onCompleteRunnable, final boolean b, final boolean isDelayAnim) {
        animateItemToFolder(item, animView, finalRect, scaleRelativeToDragLayer, index,
                null, null, 350, onCompleteRunnable, b, isDelayAnim);
    }

    /**
     * Handles a drop with the default timing, with the badge refresh flag set.
     */
    public void onDropAnimated(DragObject d) {
        onDropAnimated(d, true);
    }

    /**
     * needAnim starts as isNeedRefreshBadge, is narrowed by d.shouldAnimate() for multi-drags, and
     * is passed on as the preview refresh flag. The folder is registered as a listener on its
     * folder info before the item is added.
     */
    public void onDropItem(DragObject d, final Interpolator positionInterpolator,
                           final Interpolator alphaInterpolator, final int animDuration, boolean isNeedRefreshBadge) {
        final ItemInfo item = d.getDragInfo();
        folder.getPresenter().clearDragState();
        boolean needAnim = isNeedRefreshBadge;
        if (d.isMultiDrag && needAnim) {
            needAnim = d.shouldAnimate();
        }
        FolderInfo folderInfo = folder.getFolderInfo();
        if (null != folderInfo) {
            Logger.debug("Launcher.FolderIcon",
                    "current folder info : " + folderInfo);
            folderInfo.addListener(folder);
        }
        // A download with enabled drop options is marked as a pending drop and always uses the
        // default 350 ms path, so the given interpolators and duration are ignored for it.
        if (d.getDropOptions() != null && d.getDropOptions().enabled && item instanceof DownloadInfo) {
            DownloadInfo downloadInfo = (DownloadInfo) item;
            downloadInfo.setPendingDrop(true);
            animateItemIntoFolder(downloadInfo, d.getDragView(),
                    null, 1, this.folderInfo.contents.size(),
                    d.getPostDropAction(), needAnim, d.isMultiDrag);
        } else if (item != null) {
            animateItemToFolder(item, d.getDragView(),
                    null, 1, this.folderInfo.contents.size(), positionInterpolator,
                    alphaInterpolator, animDuration, d.getPostDropAction(), needAnim, d.isMultiDrag);
        }
        BindOptions bindOptions = this.folderInfo.getBindOptions();
        Logger.debug("Launcher.FolderInfo.NotificationNumChange", "onDrop itemViewAttributeMessage: " + bindOptions);

        if (item != null) {
            final VSItemIcon itemView = item.getView();
            if (itemView != null) {
                itemView.setTitle(item.getLabel().toString());
            }
            if (item.isDownloading() && itemView != null) {
                // The check is repeated inside the posted runnable because the download may have
                // finished by the time it runs.
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (item.isDownloading() && itemView != null) {
                            Logger.debug("Launcher.FolderIcon",
                                    "onDrop setTitle" + ((DownloadInfo) item).getDisplayTitle());
                            itemView.updateDownloadIcon(((DownloadInfo) item), item.getBindOptions());
                            itemView.setTitle(((DownloadInfo) item).getDisplayTitle());
                        }
                    }
                });
            }
        }

        // The face and the badge are rebuilt after the add, so they count the new item.
        Drawable iconDrawable = createIconDrawable(bindOptions);
        setIcon(iconDrawable);
        Logger.debug("Launcher.FolderIcon", "onDrop notification num : " + bindOptions.getNotificationNum());
        refreshBadge();
        Logger.debug("Launcher.FolderIcon", "FolderIcon contents size : " + this.folderInfo.contents.size());
        // When the content count is a multiple of 9 (9, 18, and also 0), the drawer is refreshed
        // for the next page (selector 2) and the last page (selector 3).
        if (this.folderInfo.contents.size() % 9 == 0) {
            folderPreview.refreshFolder(folder, this.getInfoRankByIndex(2), 2, this.getInfoRankByIndex(3), 3, true, false, this.folderInfo);
        }
        ensureVisible();
    }

    /**
     * Uses the default 350 ms duration and no interpolators.
     */
    public void onDropAnimated(DragObject d, boolean isNeedRefreshBadge) {
        onDropItem(d, null, null, 350, isNeedRefreshBadge);
    }

    /**
     * Must be called before bindData, which passes this icon back to the folder.
     */
    public void setFolder(VSFolder folder) {
        this.folder = folder;
    }

    /**
     * Does nothing until a drawer exists.
     */
    public void refreshPreviewWithIndex(boolean needBg, int whichPage, int foldModel, int animTime) {
        if (folderPreview != null) {
            Logger.debug("Launcher.FolderIcon", "refresh folderIcon refreshPreview 2");
            folderPreview.refreshPreviewAt(false, this.folderInfo, needBg, whichPage, foldModel, animTime);
        }
    }

    /**
     * Chooses which preview pages to refresh from the launcher state change. isNeedAnim is true
     * only when the folder sits on the same screen as the dragged item; with no dragged item the
     * screen id used is -1.
     */
    public void notifyPreviewChanged(boolean isSpecialFolder, LauncherState oldState, LauncherState newState, ItemInfo dragItemInfo) {
        long mDragItemScreenId = dragItemInfo != null ? dragItemInfo.getScreenId() : -1;
        Logger.debug("Launcher.FolderIcon", "notifyPreviewChanged, oldState: " + oldState + ", newState = " + newState
                + ",mInfo:" + folderInfo.getTitle() + ",mFolderInfo screenId:" + folderInfo.getScreenId() + ",dragItemScreenId:" + mDragItemScreenId
                + ",dragItemInfo:" + (dragItemInfo != null ? dragItemInfo.getLabel() : "nu-ll")
                + ",dragItemInfo container:" + (dragItemInfo != null ? dragItemInfo.getContainer() : "nu-ll")
                + ",mFolder.isOpen():" + folder.isDragInProgress());
        boolean isNeedAnim = folderInfo.getScreenId() == mDragItemScreenId;
        switch (newState) {
            case WORKSPACE:
            case MENU:
            case ALL_APPS:
            case USER_FOLDER:
            case MENU_FOLDER:
                // Drag and Drop from drag to final screen.
                if (oldState != LauncherState.DRAG && oldState != LauncherState.MENU_DRAG
                        && oldState != LauncherState.MENU_FOLDER_DRAG && oldState != LauncherState.USER_FOLDER_DRAG) {
                    // Just open or close
                    if (oldState == LauncherState.USER_FOLDER || oldState == LauncherState.MENU_FOLDER) {
                        // Leaving a folder state without a drag refreshes the current page (1) and
                        // the first page (0).
                        folderPreview.refreshFolder(folder, this.getInfoRankByIndex(1), 1, this.getInfoRankByIndex(0), 0, true, isSpecialFolder, this.folderInfo);
                    }
                } else { // Move and drop then open
                    // Going from a drag state to a non-drag state refreshes the last page (3).
                    folderPreview.refreshFolder(folder, this.getInfoRankByIndex(3), 3, 0, 0, true, isSpecialFolder, this.folderInfo);
                }
                break;
            case DRAG:
            case MENU_DRAG:
            case USER_FOLDER_DRAG:
            case MENU_FOLDER_DRAG:
                // From anywhere to drag.
                if (oldState == LauncherState.WORKSPACE || oldState == LauncherState.MENU
                        || oldState == LauncherState.MENU_FOLDER || oldState == LauncherState.USER_FOLDER || oldState == LauncherState.ALL_APPS) {
                    // On entering a drag from a non-drag state, the folder is made ready for the
                    // dragged item. If its last non-empty page has room and the final page is
                    // screen -201, that page is removed. If there is no room, the final page is
                    // not -201 and the page count is below the limit, a page is added.
                    VSFolderPagedView folderPagedView = this.getFolder().getFolderPagedView();
                    VSCellLayout lastScreen = folderPagedView.getLastScreenExcludeEmpty();
                    VSCellLayout finalScreen = folderPagedView.getLastScreen();
                    if (lastScreen != null && finalScreen != null && dragItemInfo != null) {
                        boolean findCell = lastScreen.hasVacantCell(new int[2], dragItemInfo.getSpanX(), dragItemInfo.getSpanY());
                        long screenId = finalScreen.getScreenId();
                        if (findCell) {
                            if (screenId == -201L) {
                                folderPagedView.removeEmptyScreen();
                            }
                        } else if (screenId != -201L && folderPagedView.getChildCount() < FenvaTecLauncherEnvironmentManager.getInstance().getMaxScreenCount(true)) {
                            folderPagedView.addNewScreen();
                        }
                        Logger.debug("Launcher.FolderIcon", "notifyPreviewChanged animTo : " +
                                ", findCell: " + findCell + ", title: " + getTitle() +
                                ", getScreenId: " + (finalScreen != null ? finalScreen.getScreenId() : -1) +
                                ", getChildCount: " + folderPagedView.getChildCount());
                    }
                    // This refresh animates only when the folder shares the dragged item's screen.
                    folderPreview.refreshFolder(folder, 0, 0, this.getInfoRankByIndex(3), 3, isNeedAnim, isSpecialFolder, this.folderInfo);
                } else if (folder.isDragInProgress()) { // Already drag then drop and then drag again.
                    // Moving between drag states while a folder drag is in progress refreshes the
                    // current page for both preview slots.
                    if (oldState == LauncherState.USER_FOLDER_DRAG || oldState == LauncherState.MENU_FOLDER_DRAG) {
                        folderPreview.refreshFolder(folder, this.getInfoRankByIndex(1), 1, this.getInfoRankByIndex(1), 1, true, isSpecialFolder, this.folderInfo);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchPresenterTouch(MotionEvent ev) {
        return super.dispatchPresenterTouch(ev);
    }


    /**
     * A FolderInfo equal to the bound one returns false and changes nothing. A different
     * FolderInfo rebinds without animation. A contained item rebuilds the face. Every path except
     * the equal-folder case refreshes the preview and returns true. When info is not a FolderInfo,
     * a folder must already be bound.
     */
    @Override
    public boolean isAcceptingInfo(ItemInfo info, BindOptions options) {
        Logger.debug("Launcher.FolderIcon",
                "updateIcon info : " + info);
        if (info instanceof FolderInfo) {
            if (info.equals(this.folderInfo)) {
                return false;
            }
            bindData((FolderInfo) info, false);
        } else if (folderInfo.getContents().contains(info)) {
            Drawable iconDrawable = createIconDrawable(options);
            setIcon(iconDrawable);
        }
        folderPreview.refresh(false, this.folderInfo);
        return true;
    }

    /**
     * Returns true only for an allowed item type while the folder's paged view is not idle. The
     * picked badge is shown in that case, and the open alarm is set up only if the folder is not
     * already open.
     */
    public boolean tryScheduleOpen(ItemInfo info, boolean isFolderOpen) {
        if (isFolderItemType(info)) {
            if (!folder.isPagedViewIdle()) {
                showPickedBadgeAndOpen(true);
                if (!isFolderOpen) {
                    setOpenAlarm(info);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Simulates the whole drop before accepting it. Every item must be an allowed type and pass
     * DragCellSpan.canPlace. The items are then placed one after another from the last non-empty
     * folder page onward. If every page is empty, or the scan finds no folder page at all, the
     * drop is refused.
     */
    public boolean acceptDrop(DragItem[] items) {
        for (DragItem dragItem : items) {
            if (!isFolderItemType(dragItem.getInfo())) {
                return false;
            }
        }
        VSFolder folder = getFolder();
        if (folder == null) {
            return false;
        }
        VSFolderPagedView foldPV = folder.getFolderPagedView();
        int lastPageNotEmptyIndex = foldPV.getChildCount() - 1;
        GridOccupancy occupancyHelper = null;

        VSCellLayout lastPageNotEmptyScreen = null;
        for (; lastPageNotEmptyIndex >= 0; --lastPageNotEmptyIndex) {
            VSCellLayout screen = foldPV.getScreenAt(lastPageNotEmptyIndex);
            if (!screen.isEmpty()) {
                lastPageNotEmptyScreen = screen;
                break;
            }
        }
        if (lastPageNotEmptyScreen == null) {
            return false;
        }

        int[] vacantCells = new int[2];
        boolean found;
        for (DragItem dragItem : items) {
            ItemInfo itemInfo = dragItem.getInfo();
            DragToFolderAnim.DragCellSpan itemCellSpan = new DragToFolderAnim.DragCellSpan(itemInfo.getPrevCellX(), itemInfo.
                    getPrevCellY(), itemInfo.getSpanX(), itemInfo.getSpanY());
            if (!itemCellSpan.canPlace(true, false).isValid()) {
                return false;
            }
            // One 4x4 occupancy grid is built lazily from the items already on the page and shared
            // by all dragged items, so each placement sees the cells taken by the items before it.
            if (occupancyHelper == null) {
                // One 4x4 grid is seeded from the contents of the current page and shared by all
                // dragged items.
                occupancyHelper = new GridOccupancy(4, 4);
                for (ItemInfo content : folderInfo.contents) {
                    if (content != null && content.getScreenId() == lastPageNotEmptyScreen.getScreenId()) {
                        occupancyHelper.markOccupied(content.getCellX(), content.getCellY(), content.getSpanX(), content.getSpanY(), true);
                    }
                }
            }
            found = occupancyHelper.findVacantCell(vacantCells, itemCellSpan.getSpanX(), itemCellSpan.getSpanY());
            Logger.debug("Launcher.FolderIcon", "folderIcon acceptDrop : "
                    + found + ", lastPageNotEmptyIndex: " + lastPageNotEmptyIndex);
            if (!found) {
                // Worked case: with a limit of 3 pages and the last non-empty page at index 1
                // full, the first item that does not fit moves to index 2. A later item that does
                // not fit there finds 2 >= 3 - 1, shows the toast and refuses the drop.
                if (lastPageNotEmptyIndex >= FenvaTecLauncherEnvironmentManager.getInstance().getMaxScreenCount(true) - 1) {
                    setWarmingNoFolderSpace(true);
                    return false;
                }
                lastPageNotEmptyIndex++;
                occupancyHelper.reset();
                // On a fresh page the grid is emptied and the item is placed at the origin.
                vacantCells[0] = 0;
                vacantCells[1] = 0;
            }
            occupancyHelper.markOccupied(vacantCells[0], vacantCells[1],
                    itemCellSpan.getSpanX(), itemCellSpan.getSpanY(), true);
        }
        return true;
    }

    /**
     * Builds the folder face from the bound folder at the global icon size, using the launcher
     * instance's resources.
     */
    public Drawable createIconDrawable(BindOptions options) {
        Context context = FenvaTecLauncher.getInstance();
        Bitmap folderIcon = ComponentIconFactory.createFolderIcon(this.folderInfo, DisplayUtils.getIconSize());
        com.evmerel.launcher2.util.BitmapIconDrawable bitmapDrawable = new com.evmerel.launcher2.util.BitmapIconDrawable(context.getResources(), folderIcon);
        return bitmapDrawable;
    }

    /**
     * animate is passed through as the isFull argument; the item is added without addToRealView or
     * a delayed animation.
     */
    public void addItemDelayed(ItemInfo item, boolean animate) {
        addItemToFolder(item, animate, false, false);
    }


    /**
     * Turns a selector into a page rank: 0 first, 1 current, 2 next, 3 last, and anything else
     * first. Ranks are recalculated first so they match the current pages. With no last screen the
     * result is 0.
     */
    public int getInfoRankByIndex(int index) {
        VSFolderPagedView pagedView = getFolder().getFolderPagedView();
        VSCellLayout mCurrentLayout = pagedView.getCurrentFolderCellLayout();
        VSCellLayout mLastLayout = pagedView.getLastScreen();
        int needRank = 0;
        if (mLastLayout != null) {
            pagedView.recalculateScreenRanks();
            int mLastRank = pagedView.getLastScreen().getScreenRank();
            switch (index) {
                case 0: // first rank
                    needRank = 0;
                    break;
                case 1: // current rank
                    if (mCurrentLayout != null) {
                        needRank = mCurrentLayout.getScreenRank();
                    }
                    break;
                case 2: // next rank
                    if (mCurrentLayout != null) {
                        needRank = mCurrentLayout.getScreenRank();
                    }
                    // Worked case: a current rank of 2 with a last rank of 2 gives 3, which is
                    // clamped to 2. With no current layout, the next page works out to rank 1
                    // before clamping.
                    needRank = needRank + 1;
                    if (needRank > mLastRank) { // clamp to the last page
                        needRank = mLastRank;
                    }
                    break;
                case 3: // last rank
                    needRank = mLastRank;
                    break;
                default: // first rank
                    needRank = 0;
                    break;
            }
            Logger.debug("Launcher.FolderIcon",
                    "getInfoRankByIndex current =" + (mCurrentLayout != null ? mCurrentLayout.getScreenRank() : -1) + ",last =" + mLastRank + ",whichPage:" + index + ",final rank:" + needRank);
        }
        return needRank;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }


    /**
     * Reloads the preview only when asked; the badge is always recounted.
     */
    public void refreshIcon(boolean isReloadBg) {
        if (isReloadBg) {
            refreshPreview();
        }
        refreshBadge();
    }

    /**
     * Recounts the badge from the contents and shows it without animation.
     */
    public void refreshBadge() {
        showNotificationBadge(false);
    }

    public void refreshPreview() {
        if (folderPreview != null) {
            Logger.debug("Launcher.FolderIcon", "refresh folderIcon refreshPreview 1");
            folderPreview.refresh(false, this.folderInfo);
        }
    }

    /**
     * After the badge is hidden, the accessibility description is rebuilt so it no longer reads
     * out a count.
     */
    @Override
    public void hideNotificationBadge(boolean needAnim) {
        super.hideNotificationBadge(needAnim);
        ensureUnPickedBadge();
    }

    /**
     * Always reports no children, so callers walking children through these methods see an empty
     * view.
     */
    @Override
    public View getChildAt(int index) {
        return null;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    /**
     * Returns the live array, not a copy.
     */
    public int[] getClickLocation() {
        return clickLocation;
    }

    public Drawable getExploreNoWorkspaceFolderBackground() {
        Context context = FenvaTecLauncher.getInstance();

        Bitmap exploreFolderBackground = ComponentIconFactory.createExploreFolderBackground();
        com.evmerel.launcher2.util.BitmapIconDrawable bitmapIconDrawable = new com.evmerel.launcher2.util.BitmapIconDrawable(context.getResources(), exploreFolderBackground);
        return bitmapIconDrawable;
    }

    public int getExplorePreviewIconWidth() {
        return explorePreviewWidth;
    }

    public VSFolder getFolder() {
        return folder;
    }

    public float getFolderBgPixelAlpha() {
        return folderBgPixelAlpha;
    }

    /**
     * Read from the presenter's folder info. It is the same kind of value that updateFolderColor
     * stores and passes to createFolderBitmap.
     */
    public int getFolderColor() {
        return getPresenter().getFolderInfo().getBindOptions().getColor();
    }

    /**
     * Refreshes the drawer, then builds a new preview icon for the next page (selector 2), using
     * the explore class for special folders. The returned drawable, however, comes from
     * getFolderIconDrawable, which reads the drawer's left preview rather than this preview icon.
     */
    public Drawable getFolderCurrentPreview() {
        refreshPreview();
        if (folderInfo != null && folderInfo.isSpecialFolder()) {
            this.previewIcon = new ExploreFolderPreviewIcon(LauncherApplication.getInstance(), folderInfo,
                    previewRows, previewColumns, explorePreviewWidth, explorePreviewHeight);
        } else {
            this.previewIcon = new FolderPreviewIcon(LauncherApplication.getInstance(), folderInfo,
                    previewRows, previewColumns, previewWidth, previewHeight);
        }
        this.previewIcon.setFolderInfo(folderInfo);
        this.previewIcon.setIndex(getInfoRankByIndex(2));
        this.previewIcon.setRank(2);
        if (this.folderInfo != null) {
            this.previewIcon.refresh(true, this.folderInfo);
        }

        return getFolderIconDrawable();
    }

    /**
     * Returns null when there is no left preview, no usable icon drawable, or no composed
     * drawable. Otherwise it re-renders the composed bitmap at the edit-mode icon size and title
     * gap for this folder view's cell type.
     */
    public Drawable getFolderIconDrawable() {
        FolderPreviewIcon bottomFolderPreview = getLeftFolderIconDrawable();
        if (null == bottomFolderPreview) {
            return null;
        }
        Drawable bottomPreviewIcon = getIconDrawable();
        if (bottomPreviewIcon == null || bottomPreviewIcon.getIntrinsicWidth() <= 0 || bottomPreviewIcon.getIntrinsicHeight() <= 0) {
            return null;
        }
        Drawable drawable = getOldFolderIconDrawable(folderInfo, bottomPreviewIcon);
        if (drawable == null) {
            return null;
        }
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        Bitmap bitmap2 = LayoutUtils.createFolderIconBitmap(bitmap, ((VSFolderIcon)
                        folderInfo.getView()).getCellAndSpan().getCellType(),
                EditModeManager.getInstance().getIconWidth(), EditModeManager
                        .getInstance().getIconHeight(), EditModeManager.getInstance()
                        .getTitleGap(), (int) folderInfo.getContainer());
        return new com.evmerel.launcher2.util.BitmapIconDrawable(getResources(), bitmap2);
    }


    public FolderPreviewDrawer getFolderPreviewIcon() {
        return folderPreview;
    }

    @Override
    public Drawable getIconDrawable() {
        if (iconDrawable != null) {
            return iconDrawable;
        }
        return super.getIconDrawable();
    }

    /**
     * The drawer's left preview is cast to FolderPreviewIcon; null when there is no drawer.
     */
    public FolderPreviewIcon getLeftFolderIconDrawable() {
        if (folderPreview != null) {
            return (FolderPreviewIcon) folderPreview.getLeftPreview();
        }
        return null;
    }

    public Bitmap getPreviewActualIcon() {
        if (folderPreview != null && folderPreview.getLeftPreview() != null) {
            return ((FolderPreviewIcon) folderPreview.getLeftPreview()).getBitmap();
        }
        return null;
    }

    /**
     * Needs previewIcon to have been built by bindDataAndRefresh or getFolderCurrentPreview.
     */
    public float getPreviewCenterHeightBetweenTwoItem() {
        return previewIcon.getCenterHeight();
    }

    public float getPreviewCenterWidthBetweenTwoItem() {
        return previewIcon.getCenterWidth();
    }

    public Drawable getPreviewDrawable() {
        if (folderPreview != null) {
            return folderPreview.getDrawable();
        }
        return null;
    }

    public FolderPreviewIcon getPreviewIcon() {
        return previewIcon;
    }

    public int getPreviewIconHeight() {
        return previewHeight;
    }

    public int getPreviewIconWidth() {
        return previewWidth;
    }

    /**
     * Returns a single space, not an empty string, when the presenter or its info is missing. Any
     * other info type fails the cast.
     */
    @Override
    public String getTitle() {
        if (presenter != null && presenter.getInfo() != null) {
            FolderInfo info = (FolderInfo) presenter.getInfo();
            return info.getTitle();
        }
        return " ";
    }

    /**
     * Refreshes the drawer with its first argument set to true, as opposed to the false used by
     * refreshPreview.
     */
    public void resetBadgeIcon() {
        if (folderPreview != null) {
            Logger.debug("Launcher.FolderIcon", "refreshPreviewForMorphAnim");
            folderPreview.refresh(true, this.folderInfo);
        }
    }

    /**
     * Reloads the drawer's content, where refreshPreview only refreshes it.
     */
    public void initTitleColor() {
        if (folderPreview != null) {
            Logger.debug("Launcher.FolderIcon", "refresh folderIcon refreshReloadPreview 1");
            folderPreview.reload(false, this.folderInfo);
        }
    }

    public void refreshReloadAndBadge(boolean needReloadBg) {
        if (needReloadBg) {
            this.initTitleColor();
        }
        this.refreshBadge();
    }

    /**
     * Registers the folder as a listener on the bound folder info again.
     */
    public void cancelProgressAnim() {
        if (folderInfo != null) {
            folderInfo.addListener(folder);
        }
    }

    /**
     * Only DownloadInfo entries add to the count, and each one counts only when its notifications
     * are not hidden and BadgeManager allows its package. Item type 31 is passed on as the clone
     * flag. For example, entries with 3 and 2 notifications, where the second is hidden, give a
     * badge of 3.
     */
    public void showNotificationBadge(boolean isNeedUpdate) {
        Logger.debug("Launcher.FolderIcon", "showNotificationBadgeByInfoContent");
        if (folderInfo == null) {
            return;
        }
        DataList<ItemInfo> contents = this.folderInfo.contents;
        int num = 0;
        for (int i = 0; i < contents.size(); i++) {
            ItemInfo info = contents.get(i);
            if (info instanceof DownloadInfo) {
                boolean isCloneApp = info.getItemType() == 31;
                BadgeManager badgeManager = BadgeManager.getInstance();
                boolean isShowBadge = badgeManager.shouldShow(info.getPackageName(), isCloneApp);
                boolean isHideNotif = info.getBindOptions().isNotifHidden();
                Logger.debug("Launcher.FolderIcon", "showNotificationBadgeByInfoContent isCloneApp :" + isCloneApp + ", isShowBadge:" + isShowBadge + ", isHideNotif:" + isHideNotif);
                if (!isHideNotif && isShowBadge) {
                    num += info.getBindOptions().getNotificationNum();
                }
            }
        }
        showNotificationBadgeAlphaAnim(num, isNeedUpdate);
        Logger.debug("Launcher.FolderIcon", "showNotificationBadgeByInfoContent num : " + num);
    }

    /**
     * A fallback click opens the folder without animation.
     */
    @Override
    public void onFallbackClick() {
        onFolderIconClick(false);
    }

    /**
     * The title is drawn into the bitmap only when isGestureTitle is true; otherwise a null title
     * is passed.
     */
    public void refreshFolderIconTitle(boolean isGestureTitle) {
        if (folderInfo == null) {
            return;
        }
        String title = getTitle();
        Logger.debug("Launcher.FolderIcon", "refresh folderIcon refreshFolderIconTitle:" + title);
        Bitmap bitmap = LayoutUtils.createFolderBitmap(getCellAndSpan(), getFolderColor(),
                DisplayUtils.getIconSize(), DisplayUtils.getDensityDpi(), LayoutSwitchHelper.getLayoutType(),
                DisplayUtils.getTextSize(), isGestureTitle ? title : null, getItemContainer());
        com.evmerel.launcher2.util.BitmapIconDrawable dd = new com.evmerel.launcher2.util.BitmapIconDrawable(getResources(), bitmap);
        setIcon(dd);
    }

    /**
     * Ignores the click while icons are being processed, the presenter is interacting, the
     * workspace is moving, a folder open animation runs, or the launcher is switching layout or in
     * menu settings.
     */
    public void onFolderIconClick(boolean isAnim) {
        Logger.debug("Launcher.FolderIcon", "handFolderIconClickEvent");
        if (IconProcessManager.getInstance().isBusy() || getPresenter().isInteracting()) {
            Logger.debug("Launcher.FolderIcon", "handFolderIconClickEvent: return" + getPresenter().isInteracting());
            return;
        }
        final FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null) {
            if (launcher.getWorkspace() != null && launcher.getWorkspace().isMoving()) {
                Logger.debug("Launcher.FolderIcon", "handFolderIconClickEvent workspace is moving, return");
                return;
            }
            if (launcher.getOpenFolder() != null && launcher.getOpenFolder().isOpenAnimRunning()) {
                Logger.debug("Launcher.FolderIcon", "folder anim is running");
                return;
            }
            if (launcher.isLayoutSwitchState()) {
                return;
            }
            if (launcher.isMenuSettingState()) {
                Logger.debug("Launcher.FolderIcon", "handFolderIconClickEvent launcher.isMenuSettingState");
                return;
            }
            // Remove items whose container is not this folder
            DataList<ItemInfo> errorItemInfos = null;
            // Contents whose container is not this folder's id are removed from the folder, and
            // the click then stops without opening.
            if (folderInfo != null) {
                Iterator<ItemInfo> iterator = folderInfo.contents.iterator();
                while (iterator.hasNext()) {
                    ItemInfo info = iterator.next();
                    if (info != null && info.getContainer() != folderInfo.getId()) {
                        if (errorItemInfos == null) {
                            errorItemInfos = new DataList<>();
                        }
                        folderInfo.removeItem(info, true, true);
                        errorItemInfos.add(info);
                    }
                }
            }
            if (errorItemInfos != null && errorItemInfos.size() > 0) {
                Logger.debug("Launcher.FolderIcon", "error item in folder, dismiss." + errorItemInfos.get(0));
                return;
            }

            // When the folder's paged view holds no items, the remaining contents are
            // force-removed and cleared, and the folder is replaced by its final item instead of
            // being opened.
            if (folder.getFolderPagedView().getPresenter().getItemCount() <= 0) {
                Logger.debug("Launcher.FolderIcon", "Only one item in folder, dismiss.");
                if (folderInfo != null) {
                    DataList<ItemInfo> contents = folderInfo.contents;
                    for (int i = 0; i < contents.size(); i++) {
                        ItemInfo info = contents.get(i);
                        info.forceRemove(getContext());
                        Logger.debug("Launcher.FolderIcon", "Only one item in folder,  forceRemove = " + info);
                    }
                    folderInfo.contents.clear();
                }
                folder.replaceFolderWithFinalItemAnimated(true);
                return;
            }

            // If a different folder is open while the small window shows, that folder's close
            // animation is cancelled before the state change.
            if (launcher.getOpenFolder() != null) {
                if (folder != launcher.getOpenFolder() && launcher.isSmallWindowShown()) {
                    Logger.debug("Launcher.FolderIcon", "handFolderIconClickEvent cancelFolderCloseAnim");
                    launcher.getOpenFolder().cancelCloseAnimIfRunning();
                }
            }
            // MENU opens as MENU_FOLDER, MENU_DRAG as MENU_FOLDER_DRAG, WORKSPACE as USER_FOLDER
            // and DRAG as USER_FOLDER_DRAG. Any other state falls back to WORKSPACE.
            LauncherState state = launcher.getState();
            LauncherState nextState = LauncherState.WORKSPACE;
            switch (state) {
                case MENU: {
                    nextState = LauncherState.MENU_FOLDER;
                    break;
                }
                case MENU_DRAG: {
                    nextState = LauncherState.MENU_FOLDER_DRAG;
                    break;
                }
                case WORKSPACE: {
                    nextState = LauncherState.USER_FOLDER;
                    break;
                }
                case DRAG: {
                    nextState = LauncherState.USER_FOLDER_DRAG;
                    break;
                }
                case MENU_ALL_APPS: {
                    // 开启文件夹时，即从全部应用go到了菜单和文件夹状态
                    launcher.setState(LauncherState.MENU, null, false, isAnim, 0, false);
                    // From MENU_ALL_APPS the launcher first moves to MENU with no folder, and only
                    // then opens MENU_FOLDER.
                    nextState = LauncherState.MENU_FOLDER;
                    break;
                }
            }
            launcher.setState(nextState, this.folder, false, isAnim, 0, false);

            VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDesktopAppIconEvent(folder.getFolderInfo());
        }
    }

    /**
     * Fills clickLocation with this icon's position relative to the drag layer, or with its screen
     * location when there is no drag layer. App folders use the screen center instead; a 1080x2400
     * screen gives (540, 1200).
     */
    public void isNeedRefreshDynamicClock() {
        if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getDragLayer() != null) {
            FenvaTecLauncher.getInstance().getDragLayer().getCoordRelativeToSelf(this, clickLocation);
        } else {
            getLocationOnScreen(clickLocation);
        }
        if (getFolder().getFolderInfo().isAppFolder()) {
            clickLocation[0] = FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth() / 2;
            clickLocation[1] = FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight() / 2;
        }
    }

    /**
     * Does nothing unless the folder and its presenter exist. The open callback gets a null alarm
     * and is cleared, so it runs at most once for each registration.
     */
    public void finishOpenFolder(boolean closeAll) {
        if (folder != null && folder.getPresenter() != null) {
            folder.getPresenter().finishOpen(closeAll);
            if (onOpenCallback != null) {
                onOpenCallback.onAlarm(null);
                onOpenCallback = null;
            }
        }
    }

    /**
     * The drag-over look is restored before the pending alarm is cancelled.
     */
    public void cancelOpenAlarm() {
        restoreDragOverState(true);
        openAlarm.cancelAlarm();
    }

    /**
     * Hides the title, scales the icon from 0 to 1 over 450 ms when needRefresh is set and 250 ms
     * otherwise, and only then fades the title in over 250 ms, because the set plays scale before
     * text. The preview is refreshed when the scale ends, if asked.
     */
    public void playScaleAndFadeAnimation(boolean needRefresh) {
        setTextColor(getTextColors().withAlpha(0));
        AnimatorSet set = new AnimatorSet();
        PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
        float initialScale = 0.0f;
        float finalScale = 1.0f;
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(initialScale, finalScale);
        scaleAnimator.setDuration(needRefresh ? 450 : 250);
        scaleAnimator.setInterpolator(interpolator);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float interpolateValue = (float) animation.getAnimatedValue();
                setScaleX(interpolateValue);
                setScaleY(interpolateValue);
            }
        });
        scaleAnimator.addListener(new AnimationCallback() {
            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                if (needRefresh) {
                    VSFolderIcon.this.refreshPreview();
                }
            }
        });
        AnimationCallback textColorCallback = new AnimationCallback() {
            @Override
            public void onLauncherAnimationStart(Animator animation) {
                setTextColor(getTextColors().withAlpha(0));
            }

            @Override
            public void onLauncherAnimationUpdate(ValueAnimator animation) {
                float va = (float) animation.getAnimatedValue();
                // Worked case: at a value of 0.5 the title alpha is (int)(255 * 0.5) = 127.
                setTextColor(getTextColors().withAlpha((int) (255 * va)));
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                setTextColor(getTextColors().withAlpha(255));
            }

        };

        ValueAnimator textAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        textAnimator.addUpdateListener(textColorCallback);
        textAnimator.addListener(textColorCallback);

        textAnimator.setDuration(250);
        textAnimator.setInterpolator(interpolator);

        set.play(scaleAnimator).before(textAnimator);
        set.start();
    }

    /**
     * Needs a bound folder. When the notification count is above zero, the badge description with
     * the count replaces the plain folder description.
     */
    public void ensureUnPickedBadge() {
        String mAccessibilityName = String.format(getContext().getString(R.string.speech_folder_item_content_description), folderInfo.getTitle());
        if (folderInfo.getBindOptions().getNotificationNum() > 0) {
            mAccessibilityName = String.format(getContext().getString(R.string.speech_folder_item_badge_content_description), folderInfo.getTitle(), folderInfo.getBindOptions().getNotificationNum());
        }
        setContentDescription(mAccessibilityName);
    }

    /**
     * Skipped while badges are suppressed or the launcher is not in a menu state. The offset badge
     * is created once and reused, and its drawable is rebuilt from the folder's picked count on
     * each call.
     */
    @Override
    public void showSelectedBadge(boolean animated) {
        if (FenvaTecLauncherEnvironmentManager.getInstance().isBadgeSuppressed()) {
            return;
        }
        if (!FenvaTecLauncher.getInstance().isAnyMenuState()) {
            return;
        }
        FenvaTecLauncherEnvironmentManager manager = FenvaTecLauncherEnvironmentManager.getInstance();
        int countX = manager.getCellCountX();
        int countY = manager.getCellCountY();
        int num = folderInfo.getPickedCount();
        Logger.debug("Launcher.FolderIcon",
                "showPickedBadge title:" + getTitle() + ",countX:" + countX + ",countY:" + countY + ",animated:" + animated + ",pickedCount:" + num);
        if (selectedBadge == null) {
            selectedBadge = new VSItemIcon.OffsetBadge(this, false) {
            };
            selectedBadge.setOffset(BadgeDrawer.OFFSET_X, BadgeDrawer.OFFSET_Y);
        }
        Drawable d = BadgeFactory.createBadgeDrawable(num, getContext(), false, true);
        selectedBadge.setBadgeDrawable(d, null);
        selectedBadge.showBadge(true, animated);
    }

    /**
     * Acts only while the speech announcer is enabled; ordinary taps are handled in onTouchEvent.
     */
    @Override
    public void onClick(View v) {
        if (SpeechAnnouncer.getInstance().isEnabled()) {
            onFallbackClick();
        }
    }

    /**
     * The base result is returned unchanged. The presenter is taken from the drag layer and cast
     * to ItemPresenter, which needs a launcher instance.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        int action = event.getActionMasked();
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher == null) {
            return result;
        }
        ItemPresenter presenter = (ItemPresenter) launcher.getDragLayer().getPresenter();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                if (dispatchPresenterTouch(event)) {
                    setIconPressed(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                long eventTime = System.currentTimeMillis();
                // A tap counts only when ACTION_UP comes within 840 ms of ACTION_DOWN and the
                // presenter takes the event. For example, a press held for 900 ms opens nothing.
                if (pressTime != -1 && (eventTime - pressTime <= 840L)
                        && dispatchPresenterTouch(event)) {
                    if (isInDesktopOrFolder()) { // 处于desktop或者folder
                        // With badges suppressed and the presenter locked, the tap only unlocks
                        // the presenter instead of opening the folder.
                        if (FenvaTecLauncherEnvironmentManager.getInstance().isBadgeSuppressed() && presenter.isLocked()) {
                            presenter.setLocked(false);
                        } else {
                            onFallbackClick();
                        }
                    }
                }
                // Whether or not the tap counted, the pressed look, the press time and any
                // presenter lock are all reset on release.
                setIconPressed(false);
                pressTime = -1;
                if (presenter.isLocked()) {
                    presenter.setLocked(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressTime = -1;
                setIconPressed(false);
                break;
        }
        return result;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * A null or zero-size bitmap is ignored and the current icon is kept.
     */
    @Override
    public void setIcon(Bitmap icon) {
        if (icon != null && icon.getWidth() != 0 && icon.getHeight() != 0) {
            int pixel = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
            int alpha = pixel & 0xff000000;
            // The mask is needed because the shift keeps the sign. For a center pixel of
            // 0x80FFFFFF, the alpha bits 0x80000000 shifted right by 24 give 0xFFFFFF80, masking
            // leaves 128, and 128 / 255 is about 0.502.
            folderBgPixelAlpha = ((alpha >> 24) & 0xff) / 255f;
            super.setIcon(icon);
        } else {
            Logger.debug("Launcher.FolderIcon", "setIcon return null.");
        }
    }

    /**
     * The drawable is cached before the base call so that getIconDrawable returns it.
     */
    @Override
    public void setIcon(Drawable drawable) {
        iconDrawable = drawable;
        super.setIcon(drawable);
    }

    /**
     * Replaces any earlier callback; finishOpenFolder fires it once.
     */
    public void setOnOpenCallbackListener(Alarm.AlarmListener openCallback) {
        this.onOpenCallback = openCallback;
    }

    /**
     * A call with true shows the toast and sets the flag straight back to false, so every later
     * call with true shows the toast again and a call with false does nothing.
     */
    public void setWarmingNoFolderSpace(boolean warming) {
        if (warmingNoFolderSpace != warming) {
            warmingNoFolderSpace = warming;
            if (warming) {
                ToastUtils.show(context, R.string.folder_space_not_enough);
                warmingNoFolderSpace = false;
            }
        }
    }

}
