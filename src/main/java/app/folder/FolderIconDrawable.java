/*
 * Renders a folder's icon as a Drawable. It reads the child views of one folder page, turns each
 * into a positioned preview drawable, paints those into a scaled preview bitmap, and composites
 * that over the folder's colored background into iconBitmap. Per-child SnapItem snapshots, keyed
 * by child index, let buildSnapDrawable return false when nothing relevant changed, and callers
 * composite only when it returns true. For animated refreshes, shouldClearSnaps is set false so
 * previewItems survive the rebuild and setAnimViews can scale matching items in as DragViews
 * before clearing them. draw() shows a pre-refresh snapshot while the folder icon reports a drop
 * animation, and the composite otherwise.
 */
package app.folder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import anim2.AnimatorCallbackAdapter;
import app.drag.DragController;
import app.drag.DragView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import app.grid.CellLayout2;
import app.grid.IconFactory;
import app.launcher.MultiPickManager;
import app.launcher.layout.LayoutMetrics;
import app.launcher.settings.ScreenScaler;
import app.nightmode.NightModeHelper;
import app.deform.DeformIconStyleManager;
import app.preview.PreviewItemSize;
import app.theme.ThemeUtils;
import app.util3.BitmapUtils;
import app.util3.CommonUtils2;
import app.util3.CopyableBitmapDrawable;
import app.util3.FolderIconUtilities;
import app.util3.LauncherConfig;
import app.util3.TraceHelper;

import calendar.icon.DynamicIconBase;
import log2.Logger;
import outoftime.OutOfTimeAppManager;

import java.util.ArrayList;

/**
 * Render inputs and outputs live in public fields shared by the refresh methods. buildSnapDrawable
 * fills previewItems, snapItems, iconBitmap and the half-size previews.
 * drawFolderIconWithPreviewAndTitle then replaces iconBitmap with the final composite. Nothing
 * here is synchronized, and every rebuild overwrites these fields in place.
 */
public class FolderIconDrawable extends Drawable {

    /**
     * Cubic Bezier easing with control points (0.25, 0.1) and (0.25, 1).
     * createPreviewScaleAnimator applies it to the 250 ms scale-in, so the animated fraction, and
     * with it the DragView scale, rises quickly at first and settles slowly.
     */
    public static final PathInterpolator INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    private static final String TAG = "Launcher.FolderIconDrawable";
    /**
     * Snapshot cell size stored on every preview item and compared in isSameAs. On tablets the
     * constructor multiplies it by the fixed scale, so a change in that scale makes every cached
     * snapshot mismatch on the next build.
     */
    public int baseWidth = 0;
    public int baseHeight = 0;
    /**
     * Size of the canvas the previews are painted into. createPreviewBitmap and drawSnapsToBitmap
     * recompute it and then overwrite it with that size times the preview scale, so after a build
     * it holds the scaled size rather than the canvas size.
     */
    public int snapTotalWidth = 0;
    public int snapTotalHeight = 0;
    /**
     * Last value passed to setAlpha, starting at 255. draw() forwards it to overlayDrawable,
     * because that path does not paint through drawPaint.
     */
    public int alpha;
    /**
     * Set from iconBitmap in animateFolderIconRefresh before the rebuild replaces iconBitmap.
     * draw() shows it while the folder icon reports a drop animation, and recyclePreviewBitmap
     * frees it once the scale animation ends.
     */
    public Bitmap previewBitmap; // 预览图
    /**
     * Written only when layoutType is 0, as a half-size version of the preview canvas.
     * releasePreviewBitmaps drops it after builds for any other layout type.
     */
    public Bitmap previewActualBitmap; // 预览小图带抠图
    /**
     * Written by drawSnapsToBitmap only when some item used a clipped drawable and layoutType is
     * 0. getActualPreviewBitmap returns it instead of previewActualBitmap in that case.
     */
    public Bitmap previewNoClipActualBitmap; // 预览小图不抠图
    /**
     * Pixel size of the bitmap returned by createPreviewBitmap after it has been scaled to the
     * actual preview width. Only that method writes these two fields.
     */
    public int previewWidth;
    public int previewHeight;

    /**
     * Index of the folder page whose children feed the preview. getFolderChildViews passes it to
     * getCellLayout and returns an empty list when it is at or past the paged view's child count.
     */
    public int startIndex = 0;
    public int extraOffset = 0;
    /**
     * 0 keeps the half-size preview bitmaps and allows the unclipped copy. Any other value makes
     * buildSnapDrawable release them after each build. getLayoutTypeName turns 0 and 1 into labels
     * for logs.
     */
    public int layoutType = -1; //布局类型
    public Context context;

    public FolderInfo folderInfo = null;
    public Drawable overlayDrawable;
    public Bitmap iconBitmap;
    /**
     * Preview records from the latest build, keyed 0..n-1 in build order. buildSnapDrawable clears
     * them at its end unless shouldClearSnaps is false, in which case setAnimViews reads them and
     * then clears them.
     */
    public LongSparseArray<PreviewItemDrawable> previewItems;
    /**
     * Change-detection snapshots keyed by the child's index in the page container, so they line up
     * with the next call's child loop. A missing key means the child at that index is new.
     */
    public LongSparseArray<SnapItem> snapItems;
    /**
     * Kept so draw() can reapply it to overlayDrawable. drawPaint receives the same filter for the
     * plain-bitmap path.
     */
    public ColorFilter colorFilter;
    /**
     * iconPaint is used only when drawing the preview onto the folder background. drawPaint
     * carries the alpha and color filter for draw().
     */
    public final Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    public final Paint drawPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * Selects the draw() path. With false, iconBitmap is drawn at its own size at the bounds'
     * top-left. With true, overlayDrawable is stretched to the bounds.
     */
    public boolean useOverlay;
    /**
     * These four record the values last passed into buildSnapDrawable, before any early return.
     * They are read back through the getters, mainly for logging in getFolderChildViews.
     */
    public int iconSize;
    public int iconStyle;
    public int iconShape;
    public boolean showIconTitle;
    /**
     * Gates two things: the pre-refresh snapshot in animateFolderIconRefresh, and whether
     * setAnimViews animates any item at all.
     */
    public boolean isShownPreview;
    /**
     * Read only in getFolderChildViews, where it yields a rank that is logged. The page actually
     * read comes from startIndex.
     */
    public int whichPage;
    /**
     * Ratio of the preview's actual size to the canvas width, set in createPreviewBitmap. For
     * example, 120 over a 300 px canvas gives 0.4. Values outside 0..1 are only logged.
     */
    public float originFactor;
    /**
     * Fixed tablet scale applied once to the base sizes in the constructor. It stays 1.0 on other
     * devices.
     */
    public float scale = 1.0f;
    /**
     * Reset at the start of each createPreviewBitmap pass and set when any visible item draws its
     * clipped drawable. It enables the unclipped half-size copy and steers getActualPreviewBitmap.
     */
    public boolean hasClipPreview = false;
    /**
     * Recreated on every setAnimViews call, after a still-running set is cancelled, and filled by
     * preparePreviewScaleAnimation through play().
     */
    public AnimatorSet previewAnimatorSet;
    /**
     * True in normal builds. animateFolderIconRefresh sets it false, so buildSnapDrawable skips
     * the comparison loop, always rebuilds, and keeps previewItems for setAnimViews. It is set
     * back to true afterwards.
     */
    public boolean shouldClearSnaps = true;

    /**
     * setFolderInfo runs before the base sizes are stored, and it resets the info's contents. On
     * tablets, `*=` on an int truncates the scaled value. For example, a baseWidth of 101 with
     * scale 1.5 gives 151.5, stored as 151.
     */
    public FolderIconDrawable(Context context,FolderInfo folderInfo, int previewWidth, int previewHeight, int baseWidth, int baseHeight) {
        previewItems = new LongSparseArray<>();
        snapItems = new LongSparseArray<>();
        this.context = context;
        setFolderInfo(folderInfo);
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        alpha = 255;
        if(ScreenScaler.getInstance().isTablet()) {
            scale = ScreenScaler.getInstance().getFixedScale(true);
            this.baseWidth *= scale;
            this.baseHeight *= scale;
        }
    }

    public void setUseOverlay(boolean useOverlay) {
        this.useOverlay = useOverlay;
    }

    /**
     * Every call, including the one from the constructor, resets the given info's contents. A null
     * info is stored without a reset, and getFolderChildViews then returns null.
     */
    public void setFolderInfo(final FolderInfo folderInfo) {
        this.folderInfo = folderInfo;

        if (this.folderInfo != null) {
            this.folderInfo.resetContents();
        }
    }

    public void setIconShape(int iconShape) {
        this.iconShape = iconShape;
    }

    public void setShowIconTitle(boolean showIconTitle) {
        this.showIconTitle = showIconTitle;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setIconStyle(int iconStyle) {
        this.iconStyle = iconStyle;
    }

    public void setShownPreview(boolean shownPreview) {
        isShownPreview = shownPreview;
    }

    public boolean isShownPreview() {
        return isShownPreview;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * The caller string appears only in the log line, to trace who moved the page index.
     */
    public void setStartIndex(int startIndex, String str) {
        Logger.d(TAG, "setStartIndex index = " + startIndex + ",caller = " + str);
        this.startIndex = startIndex;
    }

    public void setWhichPage(int whichPage, String str) {
        this.whichPage = whichPage;
        Logger.d(TAG, "setWhichPage whichPage:" + whichPage + ",caller:" + str);
    }

    /**
     * Rebuilds without invalidating, so the caller decides when the host view redraws.
     */
    public final void refreshFolderIconQuiet(boolean useSystemPreviewIcon, boolean needReload, ItemInfo2 itemInfo) {
        rebuildFolderIcon(useSystemPreviewIcon, needReload, false, itemInfo);
    }

    /**
     * Reads the current theme settings on each call and passes them positionally.
     * getIconRadiusSetting fills sizeStyle, getIconSizeSetting fills the iconRadiusStyle slot, and
     * the environment's anim-disabled flag fills the show-title slot. itemInfo must be non-null
     * and a FolderInfo, because of the getTitle call and the cast. Compositing runs only when
     * buildSnapDrawable reports a rebuild and produced a bitmap, so an unchanged folder keeps its
     * previous composite.
     */
    public final void rebuildFolderIcon(boolean useSystemPreviewIcon, boolean needReload, boolean forceRebuild, ItemInfo2 itemInfo) {
        int sizeStyle = ThemeUtils.getIconRadiusSetting();
        int iconStyle = ThemeUtils.getCurrentThemeStyle();
        boolean envUnifiedIsOpen = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        TraceHelper.beginTrace("buildFolderIcon-"+itemInfo.getTitle());
        if (buildSnapDrawable(needReload, forceRebuild, sizeStyle, iconStyle, ThemeUtils.getIconSizeSetting(), envUnifiedIsOpen) && iconBitmap != null) {
            drawFolderIconWithPreviewAndTitle((FolderInfo) itemInfo, sizeStyle, iconStyle, useSystemPreviewIcon, envUnifiedIsOpen);
            // endTrace runs on both branches so that the beginTrace above is always balanced.
            TraceHelper.endTrace();
        } else {
            TraceHelper.endTrace();
        }
    }

    /**
     * Applies the same gate as rebuildFolderIcon, but with style values supplied by the caller and
     * without tracing. The same isShowTitle value is used for the build and for the composite.
     */
    public final void drawFolderIconIfReady(boolean useSystemPreviewIcon, boolean needReload, boolean forceRebuild, ItemInfo2 itemInfo, boolean usePreviewRoundIcon, int sizeStyle, int iconStyle, int iconRadiusStyle, boolean isShowTitle) {
        if (buildSnapDrawable(needReload, forceRebuild, sizeStyle, iconStyle, iconRadiusStyle, isShowTitle) && iconBitmap != null) {
            drawFolderIconWithPreviewAndTitle((FolderInfo) itemInfo, sizeStyle, iconStyle, useSystemPreviewIcon, isShowTitle);
        }
    }

    /**
     * Never forces a rebuild (the reload slot is false), and always draws the folder background
     * under the preview (needDrawBg is true).
     */
    public final void rebuildFolderPreview(boolean needReload, ItemInfo2 itemInfo) {
        int sizeStyle = ThemeUtils.getIconRadiusSetting();
        int iconStyle = ThemeUtils.getCurrentThemeStyle();
        int iconRadiusStyle = ThemeUtils.getIconSizeSetting();
        boolean envUnifiedIsOpen = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        if (buildSnapDrawable(needReload, false, sizeStyle, iconStyle, iconRadiusStyle, envUnifiedIsOpen) && iconBitmap != null) {
            drawFolderIconWithPreviewAndTitle((FolderInfo) itemInfo, sizeStyle, iconStyle, true, envUnifiedIsOpen);
        }
    }

    /**
     * Animated refresh. It keeps a snapshot of the current icon for draw(), rebuilds with
     * previewItems retained, composites, and then lets setAnimViews scale in the items whose
     * locations appear in itemInfoArrayMap. The snapshot release, invalidateSelf and the caller's
     * runnable run from setAnimViews' completion callback on success, or immediately on the else
     * branch.
     */
    public final void animateFolderIconRefresh(boolean useSystemPreviewIcon, boolean needReload, ItemInfo2 itemInfo, Runnable runnable, ArrayMap<String, ItemInfo2> itemInfoArrayMap) {
        int sizeStyle = ThemeUtils.getIconRadiusSetting();
        int iconStyle = ThemeUtils.getCurrentThemeStyle();
        boolean envUnifiedIsOpen = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        if (isShownPreview && iconBitmap != null) {
            // Taken before buildSnapDrawable replaces iconBitmap, so draw() can keep showing the
            // pre-refresh look while the folder icon reports a drop animation.
            previewBitmap = Bitmap.createBitmap(iconBitmap);
        }
        // Must be set before the build. That makes buildSnapDrawable skip change detection and
        // leave previewItems populated for setAnimViews.
        shouldClearSnaps = false;
        if (buildSnapDrawable(needReload, false, sizeStyle, iconStyle, ThemeUtils.getIconSizeSetting(), envUnifiedIsOpen) && iconBitmap != null) {
            drawFolderIconWithPreviewAndTitle((FolderInfo) itemInfo, sizeStyle, iconStyle, useSystemPreviewIcon, envUnifiedIsOpen);
            // The callback runs once, after every scaled preview has finished. If nothing
            // animates, it runs immediately.
            setAnimViews(itemInfoArrayMap, () -> {
                recyclePreviewBitmap();
                invalidateSelf();
                if (runnable != null) {
                    runnable.run();
                }
            });
        } else {
            // Nothing is animated on this branch, so it does the cleanup setAnimViews would
            // otherwise do: it releases the snapshot, redraws, runs the caller's runnable,
            // restores the flag and drops the retained previews.
            recyclePreviewBitmap();
            invalidateSelf();
            if (runnable != null) {
                runnable.run();
            }
            shouldClearSnaps = true;
            previewItems.clear();
        }
    }

    /**
     * Recycles the bitmap and nulls the field, so draw() stops using the bitmap and a second call
     * does nothing.
     */
    public void recyclePreviewBitmap() {
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }

    /**
     * Runs the quiet rebuild and then always invalidates, even when the rebuild was skipped
     * because nothing changed.
     */
    public void refreshFolderIconPreview(boolean useSystemPreviewIcon, boolean needReload, ItemInfo2 itemInfo) {
        refreshFolderIconQuiet(useSystemPreviewIcon, needReload, itemInfo);
        invalidateSelf();
    }

    /**
     * Passes false for forceRebuild, so only snapshot differences trigger a rebuild. It
     * invalidates in every case.
     */
    public void refreshFolderIconFull(boolean useSystemPreviewIcon, boolean needReload, ItemInfo2 itemInfo, boolean usePreviewRoundIcon, int sizeStyle, int iconStyle, int iconRadiusStyle, boolean isShowTitle) {
        drawFolderIconIfReady(useSystemPreviewIcon, needReload, false, itemInfo, usePreviewRoundIcon, sizeStyle, iconStyle, iconRadiusStyle, isShowTitle);
        invalidateSelf();
    }

    /**
     * forceRebuild reaches buildSnapDrawable's reload slot, so true rebuilds every preview even
     * when all snapshots match.
     */
    public void refreshFolderIconDraw(boolean useSystemPreviewIcon, boolean needReload, boolean forceRebuild, ItemInfo2 itemInfo) {
        Logger.d(TAG, "refresh folderIcon drawable 3");
        rebuildFolderIcon(useSystemPreviewIcon, needReload, forceRebuild, itemInfo);
        invalidateSelf();
    }

    /**
     * Its first argument goes to rebuildFolderPreview's needReload, so true forces the previews to
     * be rebuilt.
     */
    public void refreshFolderIconDrawable(boolean useSystemPreviewIcon, ItemInfo2 itemInfo) {
        Logger.d(TAG, "refresh folderIcon drawable 1");
        rebuildFolderPreview(useSystemPreviewIcon, itemInfo);
        invalidateSelf();
    }

    /**
     * Does not invalidate directly. animateFolderIconRefresh invalidates from its completion
     * callback or its else branch.
     */
    public void refreshFolderIconAnimated(boolean useSystemPreviewIcon, boolean needReload, ItemInfo2 itemInfo, Runnable runnable, ArrayMap<String, ItemInfo2> itemInfoArrayMap) {
        animateFolderIconRefresh(useSystemPreviewIcon, needReload, itemInfo, runnable, itemInfoArrayMap);
    }

    /**
     * Creates one scaling DragView per preview item whose location key is in arrayMap. Each view
     * is placed in screen coordinates derived from the folder icon's click location, and all of
     * them play together. runnable goes to the set's end listener when at least one item
     * qualifies, and otherwise runs at once.
     */
    public final void setAnimViews(ArrayMap<String, ItemInfo2> arrayMap, Runnable runnable) {
        if (folderInfo == null || folderInfo.getFolder() == null || folderInfo.getFolder().getFolderIcon() == null) {
            Logger.d(TAG, "setAnimViews  getFolder getFolderIcon is null.");
            return;
        }
        int sizeStyle = ThemeUtils.getIconRadiusSetting();
        boolean envUnifiedIsOpen = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        FolderIcon folderIcon = folderInfo.getFolder().getFolderIcon();
        CellLayout2 morphCellAndSpan = folderIcon.getCellAndSpan();
        int morphState = morphCellAndSpan.getKind();
        float previewScale = FolderIconUtilities.getPreviewScale(morphState, sizeStyle, LayoutMetrics.currentLayoutType(), envUnifiedIsOpen);
        // The click location is refreshed first so the DragViews start from where the icon sits
        // now.
        folderIcon.updateClickLocation();
        int[] clickLoc = folderIcon.getClickLocation();
        Drawable previewMaskDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), IconFactory.createFolderBitmap(folderIcon.getInfo(), sizeStyle));
        float folderIconScale = FolderIconUtilities.getFolderIconScale(folderIcon);
        // Horizontal inset that centres the preview mask inside the folder mask. For container
        // -101 the cell gap height is used in place of the mask width. For example, a 200 px mask,
        // a 160 px preview mask and folderIconScale 1.1 give (40 / 2) * 1.1 = 22.
        float offsetX = (((folderIcon.getItemContainer() == -101 ? LauncherEnvironmentManager.getInstance().getCellGapHeight() : FolderIconUtilities.getCurrentMaskBitmap(morphState, sizeStyle, envUnifiedIsOpen).getWidth()) - previewMaskDrawable.getIntrinsicWidth()) / 2.0f)*folderIconScale;
        // 不在底栏时使用固定的上边距，否则与横向偏移一致
        float offsetY = folderIcon.getItemContainer() != -101 ? LauncherConfig.getInstance().getFolderPreviewTopOffset() * folderIconScale : offsetX;
        // Starts from the icon's on-screen position plus the centring inset, before the preview's
        // own offset inside the icon is added.
        float startX = clickLoc[0] + offsetX;
        float startY = clickLoc[1] + offsetY;
        Drawable iconCopy = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), FolderIconUtilities.getExploreFolderIconWithColor(morphCellAndSpan, folderIcon.getFolderColorIndex(), sizeStyle, ThemeUtils.getCurrentThemeStyle(), LayoutMetrics.currentLayoutType(), ThemeUtils.getIconSizeSetting(), folderIcon.getTitle(), folderIcon.getItemContainer(), envUnifiedIsOpen));
        int count = previewItems.size();
        float currentActualSize = FolderIconUtilities.getFolderIconPreviewActualSize(morphState, sizeStyle, LayoutMetrics.currentLayoutType(), envUnifiedIsOpen);
        Point previewPos = FolderIconUtilities.getFolderIconPreviewPosition(iconCopy.getIntrinsicWidth(), iconCopy.getIntrinsicHeight(), currentActualSize, currentActualSize, folderIcon.getCellAndSpan(), sizeStyle, envUnifiedIsOpen);
        // previewPos is in unscaled icon coordinates, so it is scaled by the icon scale and then
        // by the folder icon's view scale. For example, x 30 with 0.9 and 1.1 adds 27 * 1.1 = 29.7
        // to startX.
        float previewIconScale = (FolderIconUtilities.getIconScale(morphState, iconSize, iconStyle));
        float startX2 = previewIconScale * previewPos.x;
        float startY2 = previewIconScale * previewPos.y;
        startX += startX2 * folderIconScale;
        startY += startY2 * folderIconScale;
        startY += 0 * folderIconScale;
        Logger.d(TAG, "setAnimViews isShownPreview:" + isShownPreview + ",layoutType:" + getLayoutTypeName() + ",mOriginFactor:" + originFactor + ",folderIconScale:" + folderIconScale + ",count:" + count + ",previewSize:" + currentActualSize + ", mOriginPreviewHeight =" + previewHeight);
        // A still-running set is cancelled before the field is replaced, so two sets never play at
        // once.
        if (previewAnimatorSet != null && previewAnimatorSet.isRunning()) {
            Logger.d(TAG, "setAnimViews cancel mPreviewAnimatorSet");
            previewAnimatorSet.cancel();
        }
        previewAnimatorSet = new AnimatorSet();
        boolean isFirstAnimView = false;
        boolean doAnim = false;
        // previewItems keys are 0..n-1 from buildSnapDrawable, so get(index) reaches every entry.
        // Only items whose screen/cell key appears in arrayMap, that are preview-visible, and only
        // while isShownPreview is true, get an animator.
        for (int index = 0; index < count; index++) {
            PreviewItemDrawable previewData = previewItems.get(index);
            if (previewData == null) {
                Logger.info(TAG, "setAnimViews,preview is null");
            } else {
                String location = FolderIconUtilities.buildCacheKey(previewData.getScreenId(), previewData.getCellX(), previewData.getCellY());
                if (arrayMap != null && arrayMap.containsKey(location) && previewData.isPreviewVisible() && isShownPreview) {
                    ItemInfo2 itemInfo = arrayMap.get(location);
                    Rect bounds = previewData.getDrawBounds();
                    Rect scaleBounds = new Rect();
                    // Bounds are in canvas pixels and are mapped to screen pixels by the preview
                    // scale and the folder icon scale. For example, (40,40,100,100) with 0.5 and
                    // 1.2 becomes (24,24,60,60) after rounding.
                    scaleBounds.set(Math.round((bounds.left * previewScale)*folderIconScale), Math.round((bounds.top * previewScale)*folderIconScale), Math.round((bounds.right * previewScale)*folderIconScale), Math.round((bounds.bottom * previewScale)*folderIconScale));
                    Logger.d(TAG, "setAnimViews doAnim location:" + location + ",isFirstAnimView:" + isFirstAnimView + ",info:" + (itemInfo != null ? itemInfo.getTitle() : "nu-ll") + ",bigRect:" + bounds + ",scaleRect:" + scaleBounds);
                    if (!isFirstAnimView) {
                        isFirstAnimView = true;
                        preparePreviewScaleAnimation(previewScale, folderIconScale, scaleBounds, previewData, startX, startY, true);
                    } else {
                        preparePreviewScaleAnimation(previewScale, folderIconScale, scaleBounds, previewData, startX, startY, false);
                    }
                    doAnim = true;
                }
            }
        }
        if (doAnim) {
            doAllScalePreviewAnimation(runnable);
        } else if (runnable != null) {
            runnable.run();
        }
        // Runs however many items animated. The DragViews already hold their own scaled bitmaps,
        // so dropping the preview records does not affect animations in flight.
        shouldClearSnaps = true;
        previewItems.clear();
    }

    /**
     * Returns a per-axis pixel nudge of -1, 0 or 1 that is added to a DragView's start position.
     * It stays {0,0} when there is no Launcher instance, when the folder icon or its cell span is
     * missing, and outside MENU state. Non-zero values come only in MENU state with layout type 5
     * or 4. For example, layout 4, neither large-screen nor fold, morph state 4 and cellY 1 give
     * {1,1}, while cellY 2 gives {1,0}.
     */
    public final int[] computePreviewOffset(int cellX, int cellY) {
        int[] result = new int[2];
        if (Launcher.getInstance() == null) {
            return result;
        }
        if (folderInfo != null && folderInfo.getFolder() != null && folderInfo.getFolder().getFolderIcon() != null && folderInfo.getFolder().getFolderIcon().getCellAndSpan() != null) {
            int morphState = folderInfo.getFolder().getFolderIcon().getCellAndSpan().getKind();
            if (Launcher.getInstance().getState() == Launcher.LauncherState.MENU) {
                // On a large screen, layout type 5 nudges only for morph state 3, per axis when
                // the cell index is 1. Otherwise every cell gets x + 1.
                if (LayoutMetrics.currentLayoutType() == 5) {
                    if (LauncherEnvironmentManager.getInstance().isLargeScreenLayout()) {
                        if (morphState == 3) {
                            if (cellX == 1) {
                                result[0] = 1;
                            }
                            if (cellY == 1) {
                                result[1] = 1;
                            }
                        }
                    } else {
                        result[0] = 1;
                    }
                } else if (LayoutMetrics.currentLayoutType() == 4) {
                    // On a large screen, morph state 6 moves x left by one only in column 3, and
                    // moves y down in every row except row 3.
                    if (LauncherEnvironmentManager.getInstance().isLargeScreenLayout()) {
                        if (morphState == 3 || morphState == 4 || morphState == 5) {
                            result[1] = 1;
                        } else if (morphState == 6) {
                            if (cellX == 3) {
                                result[0] = -1;
                            }
                            if (cellY != 3) {
                                result[1] = 1;
                            }
                        }
                    } else if (LauncherEnvironmentManager.getInstance().isFoldLayout()) {
                        if (morphState == 3) {
                            if (cellY == 0) {
                                result[1] = 1;
                            }
                        } else if (morphState == 4) {
                            if (cellX > 0) {
                                result[0] = 1;
                            }
                            if (cellY > 0) {
                                result[1] = 1;
                            }
                        } else if (morphState == 5) {
                            result[1] = 1;
                        }
                    } else {
                        if (morphState == 3) {
                            result[1] = 1;
                        } else if (morphState == 4) {
                            if (cellY < 2) {
                                result[0] = 1;
                                result[1] = 1;
                            } else {
                                result[0] = 1;
                            }
                        } else if (morphState == 5 || morphState == 6) {
                            result[1] = 1;
                        }
                    }
                } else {
                    if (!LauncherEnvironmentManager.getInstance().isLargeScreenLayout()) {
                        LauncherEnvironmentManager.getInstance().isFoldLayout();
                    }
                }
            } else if (LayoutMetrics.currentLayoutType() == 5) {
                if (!LauncherEnvironmentManager.getInstance().isLargeScreenLayout()) {
                    LauncherEnvironmentManager.getInstance().isFoldLayout();
                }
            } else if (LayoutMetrics.currentLayoutType() == 4) {
                if (!LauncherEnvironmentManager.getInstance().isLargeScreenLayout()) {
                    LauncherEnvironmentManager.getInstance().isFoldLayout();
                }
            } else {
                if (!LauncherEnvironmentManager.getInstance().isLargeScreenLayout()) {
                    LauncherEnvironmentManager.getInstance().isFoldLayout();
                }
            }
        }
        return result;
    }

    /**
     * Renders the item's clipped drawable when it is marked for clipping, and its full drawable
     * otherwise. The result is scaled by the combined preview and icon scale, wrapped in a
     * DragView at the computed screen spot, and the DragView's scale animator is added to
     * previewAnimatorSet. When no bitmap is produced, the method returns without adding an
     * animator for that item.
     */
    public final void preparePreviewScaleAnimation(float previewScale, float folderIconScale, Rect rect, PreviewItemDrawable previewItemDrawable, float startX, float startY, boolean isFirst) {
        Bitmap bitmap = null;
        if (previewItemDrawable.isNeedClip()) {
            bitmap = BitmapUtils.drawableToScaledBitmap(previewItemDrawable.getClipPreviewDrawable(), previewScale * folderIconScale);
        } else {
            bitmap = BitmapUtils.drawableToScaledBitmap(previewItemDrawable.getPreviewDrawable(), previewScale * folderIconScale);
        }
        if (bitmap == null) {
            Logger.info(TAG, "preparePreviewScaleAnimation,the bitmp is null,just return.");
            return;
        }
        // Position truncated to whole pixels before the nudge. For example, rect.left 24 plus
        // startX 105.7 gives 129.7, which becomes 129, and a nudge of 1 makes it 130.
        float dragX = (float) (((int) ((float) rect.left + startX)));
        float dragY = (float) (((int) ((float) rect.top + startY)));
        int[] computePreviewOffset = computePreviewOffset(previewItemDrawable.getCellX(), previewItemDrawable.getCellY());
        dragX += (float) computePreviewOffset[0];
        dragY += (float) computePreviewOffset[1];
        // The zero offsets and resetPivot are set before addToLayout places the view at the
        // computed spot, so scaling grows it from its pivot.
        DragView dragView = new DragView(Launcher.getInstance(), bitmap, 0.0f, 0.0f, 0.0f);
        dragView.resetPivot();
        dragView.addToLayout((int) dragX, (int) dragY);
        previewAnimatorSet.play(createPreviewScaleAnimator(dragView, isFirst, previewItemDrawable));
    }

    /**
     * Builds a 0 to 1 ValueAnimator whose update callback scales the DragView. startScale is 0
     * whether or not the view is first, so the scale equals the eased fraction. For example, an
     * animated fraction of 0.6 gives scale 0.6.
     */
    public final ValueAnimator createPreviewScaleAnimator(DragView dragView, final boolean isFirst, final PreviewItemDrawable previewItemDrawable) {
        ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        dragView.resetPivot();
        final float startScale = isFirst ? 0.0f : 0.0f;
        AnimatorCallbackAdapter scaleListener = new AnimatorCallbackAdapter("preview-dragview-scale") {
            @Override
            public void onUpdate(ValueAnimator valueAnimator) {
                // getAnimatedFraction returns the interpolated fraction, so INTERPOLATOR shapes
                // the scale curve directly.
                float value = startScale + (1.0f - startScale) * valueAnimator.getAnimatedFraction();
                dragView.setScaleX(value);
                dragView.setScaleY(value);
            }

            @Override
            public void onEnd(Animator animator) {
                // On end the view is hidden, its scale reset to 1, it is removed from its parent,
                // and its hardware layer is dropped, so nothing of the preview is left over once
                // the real icon shows.
                dragView.setVisibility(View.GONE);
                dragView.setScaleX(1.0f);
                dragView.setScaleY(1.0f);

                dragView.removeFromParent();
                dragView.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onStart(Animator animator) {
                // A hardware layer is used only while the scale animates and is released in onEnd.
                dragView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        };
        ofFloat.addUpdateListener(scaleListener);
        ofFloat.addListener(scaleListener);
        ofFloat.setDuration(250L);
        ofFloat.setInterpolator(INTERPOLATOR);
        return ofFloat;
    }

    /**
     * Starts previewAnimatorSet with one shared listener. Every animator was added by play() with
     * no ordering, so all of them start together and the total duration is 250 ms. Touches on the
     * drag layer are blocked for that duration, and runnable runs in onEnd.
     */
    public final void doAllScalePreviewAnimation(final Runnable runnable) {
        AnimatorCallbackAdapter allLis = new AnimatorCallbackAdapter("preview-scale-animSet") {
            @Override
            public void onEnd(Animator animator) {
                Logger.d(TAG, "doAllScalePreviewAnimation animEnd runnable:" + runnable);
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onStart(Animator animator) {
                Logger.d(TAG, "doAllScalePreviewAnimation animStart totalDuration:" + animator.getTotalDuration());
                Launcher.getInstance().getDragLayer().setTouchBlocked(true, (int) animator.getTotalDuration(), "allScalePreviewAnimation");
            }
        };
        previewAnimatorSet.addListener(allLis);
        previewAnimatorSet.start();
    }

    /**
     * False when any link from the info to its folder icon is missing. Otherwise it reports
     * whether the folder icon's drop animation is running.
     */
    public boolean isFolderIconShowingPreview() {
        if (folderInfo != null && folderInfo.getFolder() != null && folderInfo.getFolder().getFolderIcon() != null) {
            return folderInfo.getFolder().getFolderIcon().isDropItemAnimating();
        }
        return false;
    }

    /**
     * Picks the bitmap that change detection hashes. Types 30 and 31 shown in an ItemIcon with a
     * BitmapDrawable use the bitmap on screen, and every other item uses getBitmap2. The preview
     * image itself comes from getFolderIconPreviewByItemInfo, not from this bitmap.
     */
    public final Bitmap getPreviewItemBitmap(ItemInfo2 itemInfo, View view) {
        Bitmap itemBitmap = itemInfo.getBitmap2();
        if (view instanceof ItemIcon) {
            if (itemInfo.getType() == 30 || itemInfo.getType() == 31) {
                Drawable itemIcon = ((ItemIcon) view).getIcon();
                if (itemIcon instanceof BitmapDrawable) {
                    itemBitmap = ((BitmapDrawable) itemIcon).getBitmap();
                }
            }
        }
        return itemBitmap;
    }

    /**
     * Hides picked items during a drag. The exception is MENU_DRAG while the dragged item is this
     * same folder, by item id, where they stay visible. For example, in DRAG state a picked item
     * gives true, and in MENU_DRAG while this folder is dragged it gives false.
     */
    public final boolean shouldHideDuringDrag(boolean inUpdatePreview, Launcher.LauncherState launcherState) {
        boolean shouldHideDuringDrag = inUpdatePreview;
        if (shouldHideDuringDrag && launcherState == Launcher.LauncherState.MENU_DRAG &&
                DragController.getInstance().getDragInfo() != null &&
                DragController.getInstance().getDragInfo() instanceof FolderInfo &&
                folderInfo != null && folderInfo.getItemId() == DragController.getInstance().getDragInfo().getItemId()) {
            shouldHideDuringDrag = false;
        }
        return shouldHideDuringDrag;
    }

    /**
     * Forces a full rebuild, because the reload slot is true and every snapshot counts as changed,
     * and returns iconBitmap, which at this point is the bare preview without background. It also
     * leaves iconBitmap and overlayDrawable holding that bare preview until the next composite. It
     * returns null when the folder or its icon is missing.
     */
    public Bitmap getFolderPreviewBitmap(int sizeStyle, int iconStyle, int iconRadiusStyle, boolean useSystemPreviewIcon, boolean isShowTitle) {
        if (folderInfo != null && folderInfo.getFolder() != null && folderInfo.getFolder().getFolderIcon() != null) {
            ItemIcon folderIcon = folderInfo.getFolder().getFolderIcon();
            if (folderIcon != null) {
                buildSnapDrawable(true, true, sizeStyle, folderIcon.getInfo() != null && folderIcon.getInfo().getOrderIndex() == -101L ? ThemeUtils.remapIconStyleForEnv(iconStyle) : iconStyle, iconRadiusStyle, isShowTitle);
                return iconBitmap;
            }
        }
        Logger.d(TAG, "mFolderInfo getFolder() getFolderIcon() is null");
        return null;
    }

    /**
     * Returns false when the folder data is missing or when every snapshot still matches, and
     * leaves the previous output untouched in those cases. Otherwise it rebuilds previewItems and
     * snapItems, paints iconBitmap and overlayDrawable, and returns true, even if painting
     * produced no bitmap. The second parameter forces a rebuild.
     */
    public final boolean buildSnapDrawable(boolean useSystemPreviewIcon, boolean needReload, int sizeStyle, int iconStyle, int iconRadiusStyle, boolean isShowTitle) {
        if (Logger.isLoggable) {
            Logger.assertTrue(folderInfo != null);
            Logger.assertTrue(baseWidth > 0 && baseHeight > 0);
        }
        // Stored before any early return, so the getters reflect the latest request even when
        // nothing is rebuilt.
        setIconSize(sizeStyle);
        setIconStyle(iconStyle);
        setIconShape(iconRadiusStyle);
        setShowIconTitle(isShowTitle);

        boolean inUpdatePreview = false;
        LongSparseArray<PreviewItemDrawable> tempPreviewItems = new LongSparseArray<>();
        ArrayList<View> children = getFolderChildViews();
        // With no children, it returns false only when there are no snapshots and an icon already
        // exists. tempPreviewItems is always empty at this point. Otherwise the snapshots are
        // dropped and painting proceeds with previewItems as they stand. For example, removing a
        // folder's last app leaves one stale snapshot and yields a freshly painted, empty preview.
        if (children == null || children.isEmpty()) {
            Logger.info(TAG, hashCode() + ":buildSnapDrawable children == null && children.isEmpty()");
            if (snapItems.size() == 0 && tempPreviewItems.size() == 0 && iconBitmap != null) {
                Logger.warn(TAG, hashCode() + ":buildSnapDrawable mSnaps empty return false");
                return false;
            }
            snapItems.clear();

        } else {
            int workspaceCellX = LauncherEnvironmentManager.getInstance().getWorkspaceCellCountX();
            int workspaceCellY = LauncherEnvironmentManager.getInstance().getWorkspaceCellCountY();
            int childCount = children.size();
            if (folderInfo.getFolder() == null || folderInfo.getFolder().getFolderIcon() == null) {
                Logger.info(TAG, "buildSnapDrawable getFolder or getFolderIcon == null");
                return false;
            }
            CellLayout2 morphCellAndSpan = folderInfo.getFolder().getFolderIcon().getCellAndSpan();
            if (morphCellAndSpan == null) {
                Logger.info(TAG, "buildSnapDrawable morphCellAndSpan == null");
                return false;
            }

            // Stops at the first child that differs from its snapshot. A null snapshot at that
            // index, a forced reload, or the calendar component also count as differences, so the
            // calendar preview is rebuilt on every call.
            if (shouldClearSnaps) {
                for (int i = 0; i < childCount; i++) {
                    View child = children.get(i);
                    ItemInfo2 itemInfo = CellLayout.getItemInfo(child);
                    if (itemInfo == null) {
                        continue;
                    }
                    SnapItem previewItemDrawable = snapItems.get(i);
                    boolean needReCheckChildren = false;
                    int visibility = child.getVisibility();
                    boolean shouldHide = false;
                    if (Launcher.getInstance() != null) {
                        Launcher.LauncherState launcherState = Launcher.getInstance().getState();
                        if (launcherState == Launcher.LauncherState.DRAG
                                || launcherState == Launcher.LauncherState.MENU_DRAG
                                || launcherState == Launcher.LauncherState.USER_FOLDER_DRAG
                                || launcherState == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                            shouldHide = shouldHideDuringDrag(MultiPickManager.getInstance().isPicked(itemInfo), launcherState);
                        }
                    }
                    Logger.d(TAG, hashCode() + ":buildSnapDrawable-->mSnaps = visibility:" + visibility + ",shouldHide: " + shouldHide + ",infoTitle:" + itemInfo.getTitle() + ",screenId:" + itemInfo.getLocation().getScreenId() + ",span:" + itemInfo.getSpanX() + "," + itemInfo.getSpanY() + ",cell:" + itemInfo.getAttributeType() + "," + itemInfo.getPriority() + ",component:" + itemInfo.getComponent2() + ",morphCellAndSpan.getMorphState():" + morphCellAndSpan.getKind() + ",sizeStyle:" + sizeStyle + ", isShowTitle =" + isShowTitle + ", LauncherEnvironmentManager.getInstance().getShowFolderTitle(isShowTitle) =" + LauncherEnvironmentManager.getInstance().getShowFolderTitle(isShowTitle) + ", previewItemDrawableData != null  =" + (previewItemDrawable != null) + ", previewItemDrawableData.mShowFolderTitle =" + (previewItemDrawable != null && previewItemDrawable.folderTitleShown));

                    Bitmap previewItemBitmap = getPreviewItemBitmap(itemInfo, child);
                    // Every input that shapes a preview is compared: cell placement, spans, sizes,
                    // styles, visibility, hide state, both title flags and the item bitmap's hash.
                    // cellX and cellY come from getAttributeType and getPriority, matching how the
                    // records are filled further down.
                    if (previewItemDrawable == null ||
                            !previewItemDrawable.isSameAs(itemInfo.getLocation().getScreenId(), itemInfo.getComponent2(), baseWidth, baseHeight, morphCellAndSpan.getKind(), itemInfo.getSpanX(), itemInfo.getSpanY(), itemInfo.getAttributeType(), itemInfo.getPriority(), workspaceCellX, workspaceCellY, sizeStyle, iconStyle, iconRadiusStyle, visibility, shouldHide, LauncherEnvironmentManager.getInstance().getShowFolderTitle(isShowTitle), previewItemBitmap == null ? null : previewItemBitmap.hashCode(), isShowTitle) || needReload || DynamicIconBase.CALENDAR_COMPONENT.equals(itemInfo.getComponent2())) {
                        needReCheckChildren = true;
                    }

                    if (needReCheckChildren) {
                        inUpdatePreview = true;
                        break;
                    }
                }
            }

            // With shouldClearSnaps false the comparison above was skipped, so the rebuild is
            // forced here.
            if (!shouldClearSnaps) {
                inUpdatePreview = true;
            }

            // Catches children removed from the end of the page, which the per-index loop cannot
            // see. For example, four snapshots and three matching children still trigger a
            // rebuild.
            if (snapItems.size() > childCount) {
                inUpdatePreview = true;
            }
            Logger.d(TAG, hashCode() + ":buildSnapDrawable, needReload:" + inUpdatePreview + ",mSnapsData.size() =" + snapItems.size() + ",tempSnaps:" + tempPreviewItems.size() + ",mLayoutTye:" + getLayoutTypeName() + ",mShouldClearSnaps:" + shouldClearSnaps);
            // Returning here keeps iconBitmap, overlayDrawable and both caches as they were.
            if (!inUpdatePreview) {
                return false;
            }
            TraceHelper.beginTrace("buildSnapData");
            // Both caches are emptied before rebuilding, so a child whose ItemInfo2 is null ends up
            // with no entry at its index and is not drawn.
            snapItems.clear();
            previewItems.clear();

            if (inUpdatePreview) {
                for (int i = 0; i < childCount; i++) {
                    View child = children.get(i);
                    ItemInfo2 itemInfo = CellLayout.getItemInfo(child);
                    if (itemInfo == null) {
                        continue;
                    }
                    int visibility = child.getVisibility();
                    boolean shouldHide = false;
                    if (Launcher.getInstance() != null) {
                        Launcher.LauncherState launcherState = Launcher.getInstance().getState();
                        if (launcherState == Launcher.LauncherState.DRAG
                                || launcherState == Launcher.LauncherState.MENU_DRAG
                                || launcherState == Launcher.LauncherState.USER_FOLDER_DRAG
                                || launcherState == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                            shouldHide = shouldHideDuringDrag(MultiPickManager.getInstance().isPicked(itemInfo), launcherState);
                        }
                    }

                    Bitmap previewItemBitmap = getPreviewItemBitmap(itemInfo, child);
                    TraceHelper.instance.beginTraceWithResult("makeAppPreviewIcon_" + itemInfo.getTitle());
                    // Each child's preview image is built from its item info, taking into account
                    // whether the app is flagged out of time. Its visibility and hide state are
                    // recorded on the record, not baked into the image.
                    Bitmap bitmap = FolderIconUtilities.getFolderIconPreviewByItemInfo(itemInfo, sizeStyle, iconStyle, iconRadiusStyle, OutOfTimeAppManager.getInstance().isAppOutOfTime(itemInfo.getPackageName3(), itemInfo.isSystemDisplayType()), "Launcher.FolderIconDrawable");
                    TraceHelper.instance.endTraceInstance();

                    PreviewItemDrawable previewItemDrawable = new PreviewItemDrawable();
                    previewItemDrawable.setScreenId(itemInfo.getLocation().getScreenId());
                    previewItemDrawable.setTitle(itemInfo.getTitle());
                    previewItemDrawable.setSnapWidth(baseWidth);
                    previewItemDrawable.setSnapHeight(baseHeight);
                    previewItemDrawable.setMorphState(morphCellAndSpan.getKind());
                    previewItemDrawable.setCellX(itemInfo.getAttributeType());
                    previewItemDrawable.setCellY(itemInfo.getPriority());
                    previewItemDrawable.setSpanX(itemInfo.getSpanX());
                    previewItemDrawable.setSpanY(itemInfo.getSpanY());


                    // Decides whether this item is clipped and with which spans, and writes both
                    // onto the record. The spans are read back just below.
                    FolderIconUtilities.checkAndSetClip(morphCellAndSpan.getKind(),previewItemDrawable, sizeStyle, isShowTitle);

                    Drawable previewDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
                    // The full-span rect bounds the unclipped drawable. For clipped items the rect
                    // is recomputed from the clip spans and bounds the clipped drawable instead,
                    // so drawBounds is the clipped rect for clipped items and the full rect
                    // otherwise.
                    Rect previewRect = getPreviewRect(new CellLayout2(itemInfo.getAttributeType(), itemInfo.getPriority(), itemInfo.getSpanX(), itemInfo.getSpanY()), sizeStyle, iconStyle, LayoutMetrics.currentLayoutType(), iconRadiusStyle, itemInfo);
                    previewDrawable.setBounds(previewRect);


                    if (previewItemDrawable.isNeedClip()) {
                        previewItemDrawable.setClipPreviewDrawable(FolderIconUtilities.getClipFolderIconDrawable(bitmap, previewItemDrawable.getClipSpanX(), previewItemDrawable.getClipSpanY(), sizeStyle, iconStyle, LayoutMetrics.currentLayoutType(), iconRadiusStyle));


                    previewRect = getPreviewRect(new CellLayout2(itemInfo.getAttributeType(), itemInfo.getPriority(), previewItemDrawable.getClipSpanX(), previewItemDrawable.getClipSpanY()), sizeStyle, iconStyle, LayoutMetrics.currentLayoutType(), iconRadiusStyle, itemInfo);
                    previewItemDrawable.getClipPreviewDrawable().setBounds(previewRect);
                }
                    previewItemDrawable.setDrawBounds(previewRect);
                    // Offsets are derived from the item's full spans, not from the clip spans.
                    previewItemDrawable.setClipOffsets(getPreviewOffsets(new CellLayout2(itemInfo.getAttributeType(), itemInfo.getPriority(), itemInfo.getSpanX(), itemInfo.getSpanY()), sizeStyle, LayoutMetrics.currentLayoutType()));
                    previewItemDrawable.setComponentName(itemInfo.getComponent2());
                    previewItemDrawable.setWorkspaceCellX(workspaceCellX);
                    previewItemDrawable.setWorkspaceCellY(workspaceCellY);

                    previewItemDrawable.setItemBitmap(previewItemBitmap);
                    previewItemDrawable.setPreviewDrawable(previewDrawable);
                    previewItemDrawable.setSizeStyle(sizeStyle);
                    previewItemDrawable.setIconStyle(iconStyle);
                    previewItemDrawable.setRadiusStyle(iconRadiusStyle);
                    previewItemDrawable.setVisibility(visibility);
                    previewItemDrawable.setShouldHide(shouldHide);
                    previewItemDrawable.setShowFolderTitle(LauncherEnvironmentManager.getInstance().getShowFolderTitle(isShowTitle));
                    previewItemDrawable.setShowTitle(isShowTitle);
                    // Keyed by child index, so children skipped for a null ItemInfo2 leave gaps in
                    // the keys.
                    tempPreviewItems.append(i, previewItemDrawable);
                }
            }

            // previewItems are re-keyed by position in tempPreviewItems; snapItems keep the
            // child index so the comparison on the next call lines up.
            for (int i = 0; i < tempPreviewItems.size(); i++) {
                previewItems.append(i, tempPreviewItems.valueAt(i));
                if (!(tempPreviewItems.valueAt(i) == null)) {
                    snapItems.append(tempPreviewItems.keyAt(i), new SnapItem(tempPreviewItems.valueAt(i)));
                }
            }
            TraceHelper.endTrace();
        }

        // The canvas is detached once the preview is painted, and the later drawSnapsToBitmap call
        // attaches its own bitmap to it.
        Canvas canvas = new Canvas();
        iconBitmap = createPreviewBitmap(previewItems, sizeStyle, iconStyle, iconRadiusStyle, isShowTitle, canvas, "buildSnapDrawable");
        canvas.setBitmap(null);

        // The unclipped copy needs previewItems still populated, which is why this runs before
        // they are cleared below.
        if (hasClipPreview && layoutType == 0) {
            drawSnapsToBitmap(previewItems, sizeStyle, isShowTitle, canvas);
        }
        // Only layout type 0 keeps the half-size bitmaps, and they are recycled here for every
        // other type.
        if (layoutType != 0) {
            releasePreviewBitmaps();
        }
        // overlayDrawable wraps the bare preview for now. drawFolderIconWithPreviewAndTitle
        // replaces both it and iconBitmap with the composite.
        if (iconBitmap != null) {
            Resources resources = LauncherApplication.getInstance().getResources();
            overlayDrawable = new CopyableBitmapDrawable(resources, iconBitmap);
        }
        if (shouldClearSnaps) {
            previewItems.clear();
        }
        // Returns true even when createPreviewBitmap gave null, so callers also check iconBitmap
        // before compositing.
        return true;
    }

    /**
     * Recycles and nulls both half-size bitmaps. Fields that are already null are skipped.
     */
    public void releasePreviewBitmaps() {
        if (previewActualBitmap != null) {
            previewActualBitmap.recycle();
            previewActualBitmap = null;
            Logger.d(TAG, "releasePreviewBitmap -> mPreviewActualBitmap recycled add set null");
        }
        if (previewNoClipActualBitmap != null) {
            previewNoClipActualBitmap.recycle();
            previewNoClipActualBitmap = null;
            Logger.d(TAG, "releasePreviewBitmap -> mPreviewNoClipActualBitmap recycled add set null");
        }
    }

    /**
     * Paints the full, unclipped drawable of each visible, non-hidden item onto a canvas sized
     * like createPreviewBitmap's, then stores a half-size version in previewNoClipActualBitmap. It
     * returns early on an empty list, a missing folder icon, or a zero canvas width.
     */
    public final void drawSnapsToBitmap(LongSparseArray<PreviewItemDrawable> drawableList, int sizeStyle, boolean isShowTitle, Canvas canvas) {
        if (drawableList.size() <= 0) {
            Logger.d(TAG, "drawableToBitmap drawableList size is 0");
            return;
        }
        if (folderInfo == null || folderInfo.getFolder() == null || folderInfo.getFolder().getFolderIcon() == null) {
            Logger.d(TAG, "mFolderInfo  getFolder getFolderIcon is null.");
            return;
        }
        CellLayout2 morphCellAndSpan = folderInfo.getFolder().getFolderIcon().getCellAndSpan();
        int currentLayout = LayoutMetrics.currentLayoutType();
        float previewScale = FolderIconUtilities.getPreviewScale(morphCellAndSpan.getKind(), sizeStyle, currentLayout, isShowTitle);
        snapTotalWidth = (int) DeformIconStyleManager.getInstance().getIconXOffset(sizeStyle, isShowTitle, FolderIcon.PREVIEW_COUNT_Y);
        // The canvas is square except on 1080x2520 screens, where its height comes from the Y
        // offset. For example, a width of 300 gives a 300 x 300 canvas.
        snapTotalHeight = ScreenScaler.getInstance().isScreen1080x2520() ? (int) DeformIconStyleManager.getInstance().getIconYOffset(sizeStyle, isShowTitle, FolderIcon.PREVIEW_COUNT_Y) : snapTotalWidth;
        Bitmap.Config configRGB4444 = Bitmap.Config.ARGB_4444;
        Logger.info(TAG, "drawableToBitmap mSnapTotalWidth =" + snapTotalWidth + ",mSnapTotalHeight =" + snapTotalHeight + ",factor:" + previewScale + ", drawableList.size() =" + drawableList.size());
        if (snapTotalWidth == 0) {
            Logger.info(TAG, "drawableToBitmap mSnapTotalWidth == 0");
            return;
        }
        // ARGB_4444 uses two bytes per pixel, half of ARGB_8888, at the cost of colour depth.
        Bitmap bitmap = Bitmap.createBitmap(snapTotalWidth, snapTotalHeight, configRGB4444);
        if (canvas == null) {
            canvas = new Canvas();
        }
        canvas.setBitmap(bitmap);
        for (int i = 0; i < drawableList.size(); i++) {
            PreviewItemDrawable folderPreviewItemDrawable = drawableList.get(i);
            if (folderPreviewItemDrawable == null || folderPreviewItemDrawable.getVisibility() != View.VISIBLE || folderPreviewItemDrawable.shouldHide()) {
                continue;
            }
            Drawable drawable = folderPreviewItemDrawable.getPreviewDrawable();
            if (drawable != null) {
                drawable.draw(canvas);
            } else {
                Logger.d(TAG, "drawableToBitmap drawable == null folderPreviewItemDrawable.getItemComponentName() =" + folderPreviewItemDrawable.getComponentName());
            }
        }
        // Stores the scaled size. For example, 300 with a preview scale of 0.4 gives 120.
        snapTotalWidth = Math.round(snapTotalWidth * previewScale);
        snapTotalHeight = Math.round(snapTotalHeight * previewScale);
        previewNoClipActualBitmap = FolderIconUtilities.scaleBitmap(bitmap, 0.5f);
    }

    /**
     * Paints each visible, non-hidden item onto a snapTotalWidth-sized canvas, using its clipped
     * drawable where clipping applies, and scales the result to the preview's actual width. It
     * also updates snapTotal sizes, previewActualBitmap (layout 0 only), originFactor and
     * previewWidth/Height. It returns null when the folder or its icon is missing, or when the
     * canvas width is 0.
     */
    public final Bitmap createPreviewBitmap(LongSparseArray<PreviewItemDrawable> drawableList, int sizeStyle, int iconStyle, int iconRadiusStyle, boolean isShowTitle, Canvas canvas, String tag) {
        if (folderInfo == null || folderInfo.getFolder() == null) {
            return null;
        }
        MorphItemIcon morphItemIcon = folderInfo.getFolder().getFolderIcon();
        if (morphItemIcon == null) {
            return null;
        }
        CellLayout2 morphCellAndSpan = morphItemIcon.getCellAndSpan();
        int currentLayout = LayoutMetrics.currentLayoutType();
        float previewScale = FolderIconUtilities.getPreviewScale(morphCellAndSpan.getKind(), sizeStyle, currentLayout, isShowTitle);
        snapTotalWidth = (int) DeformIconStyleManager.getInstance().getIconXOffset(sizeStyle, isShowTitle, FolderIcon.PREVIEW_COUNT_Y);
        snapTotalHeight = ScreenScaler.getInstance().isScreen1080x2520() ? (int) DeformIconStyleManager.getInstance().getIconYOffset(sizeStyle, isShowTitle, FolderIcon.PREVIEW_COUNT_Y) : snapTotalWidth;
        int previewActualSize = FolderIconUtilities.getFolderIconPreviewActualSize(morphCellAndSpan.getKind(), sizeStyle, currentLayout, isShowTitle);
        Bitmap.Config configRGB4444 = Bitmap.Config.ARGB_4444;
        Logger.d(TAG, "drawableToBitmap mSnapTotalWidth =" + snapTotalWidth + ",mSnapTotalHeight =" + snapTotalHeight + tag + ",factor:" + previewScale + ", drawableList.size() =" + drawableList.size() + ", sizeStyle =" + sizeStyle + ", LauncherEnvironmentManager.getInstance().getWidthGap() =" + LauncherEnvironmentManager.getInstance().getPageMarginStart() + ", LauncherEnvironmentManager.getInstance().getHeightGap() =" + LauncherEnvironmentManager.getInstance().getHeightGap() + ", previewActualSize =" + previewActualSize + ", isShowTitle =" + isShowTitle);
        if (snapTotalWidth == 0) {
            Logger.info(TAG, "drawableToBitmap mSnapTotalWidth == 0");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(snapTotalWidth, snapTotalHeight, configRGB4444);
        if (canvas == null) {
            canvas = new Canvas();
        }
        canvas.setBitmap(bitmap);
        hasClipPreview = false;
        for (int i = 0; i < drawableList.size(); i++) {
            // previewItems keys are 0..n-1, so get(i) visits every record in order. Later records
            // draw over earlier ones where they overlap.
            PreviewItemDrawable folderPreviewItemDrawable = drawableList.get(i);
            if (folderPreviewItemDrawable == null || folderPreviewItemDrawable.getVisibility() != View.VISIBLE || folderPreviewItemDrawable.shouldHide()) {
                continue;
            }
            Drawable drawable = null;
            if (folderPreviewItemDrawable.isNeedClip()) {
                drawable = folderPreviewItemDrawable.getClipPreviewDrawable();
                hasClipPreview = true;
            }
            // Falls back to the full drawable when a clipped item has no clipped drawable.
            drawable = drawable == null ? folderPreviewItemDrawable.getPreviewDrawable() : drawable;
            if (drawable != null) {
                drawable.draw(canvas);
            } else {
                Logger.d(TAG, "drawableToBitmap drawable == null folderPreviewItemDrawable.getItemComponentName() =" + folderPreviewItemDrawable.getComponentName());
            }
        }
        snapTotalWidth = Math.round(snapTotalWidth * previewScale);
        snapTotalHeight = Math.round(snapTotalHeight * previewScale);
        if (layoutType == 0) {
            // The half-size copy is taken from the full canvas before the scale-down below.
            previewActualBitmap = FolderIconUtilities.scaleBitmap(bitmap, 0.5f);
        }
        // For example, an actual size of 120 on a 300 px canvas gives 0.4. Values outside 0..1 are
        // only logged.
        originFactor = previewActualSize / ((float) bitmap.getWidth());
        if (originFactor > 1 || originFactor < 0) {
            Logger.d(TAG, "drawableToBitmap error for  " + originFactor + ";previewActualSize " + previewActualSize);
        }
        // The returned bitmap is the one scaled to the actual preview width, and
        // previewWidth/Height are read from it.
        bitmap = FolderIconUtilities.scaleBitmapToWidth(bitmap, previewActualSize);
        previewWidth = bitmap.getWidth();
        previewHeight = bitmap.getHeight();
        return bitmap;
    }

    /**
     * Draws the folder background (when needDrawBg is set) and, clipped to the area around the
     * title rect, the current iconBitmap at its preview position. The result is scaled by the icon
     * scale and becomes the new iconBitmap and overlayDrawable. iconBitmap must hold the bare
     * preview from a build that returned true, because it is read as the preview and then
     * replaced.
     */
    public void drawFolderIconWithPreviewAndTitle(FolderInfo folder, int sizeStyle, int iconStyle, boolean needDrawBg, boolean isShowTitle) {
        if (folder == null || folder.getFolder() == null || folder.getFolder().getFolderIcon() == null) {
            Logger.d(TAG, "itemInfo  getFolder getFolderIcon is null.");
            return;
        }
        // Folders with order index -101 use the environment-remapped icon style for their
        // background.
        if (folder.getOrderIndex() == -101) {
            iconStyle = ThemeUtils.remapIconStyleForEnv(iconStyle);
        }
        CellLayout2 morphCellAndSpan = folder.getFolder().getFolderIcon().getCellAndSpan();
        Logger.d(TAG, "drawFolderIconWithPreviewAndTitle morphCellAndSpan =" + morphCellAndSpan);
        Drawable exploreFolderIconWithColor = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), FolderIconUtilities.getExploreFolderIconWithColor(morphCellAndSpan, folder.getFolder().getFolderIcon().getFolderColorIndex(), sizeStyle, iconStyle, LayoutMetrics.currentLayoutType(), ThemeUtils.getIconSizeSetting(), folder.getFolder().getFolderIcon().getTitle(), folder.getOrderIndex(), isShowTitle));
        Bitmap createBitmap = Bitmap.createBitmap(exploreFolderIconWithColor.getIntrinsicWidth(), exploreFolderIconWithColor.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        // Night mode is turned off on the canvas before anything is drawn on it.
        NightModeHelper.disableNightMode(canvas);
        canvas.setBitmap(createBitmap);
        exploreFolderIconWithColor.setBounds(0, 0, exploreFolderIconWithColor.getIntrinsicWidth(), exploreFolderIconWithColor.getIntrinsicHeight());
        // With needDrawBg false the preview sits on a transparent background of the same size.
        if (needDrawBg) {
            exploreFolderIconWithColor.draw(canvas);
        }
        Rect folderTitleRect = FolderIconUtilities.getFolderTitleRect(morphCellAndSpan, sizeStyle, LayoutMetrics.currentLayoutType(), isShowTitle);
        boolean showFolderTitle = LauncherEnvironmentManager.getInstance().getShowFolderTitle(isShowTitle);
        String buildPreviewKey = DeformIconStyleManager.getInstance().buildPreviewKey(morphCellAndSpan.getKind(), sizeStyle, LayoutMetrics.currentLayoutType(), isShowTitle, showFolderTitle);
        Logger.d(TAG, "drawFolderIconWithPreviewAndTitle rect= " + folderTitleRect + ", name =" + buildPreviewKey);
        // right and bottom arrive as distances from the far edges and become coordinates here, and
        // then every side grows by titleWidth. For example, on a 200 x 200 icon, (20,20,20,40)
        // with titleWidth 4 becomes (16,16,184,164).
        folderTitleRect.right = exploreFolderIconWithColor.getIntrinsicWidth() - folderTitleRect.right;
        folderTitleRect.bottom = exploreFolderIconWithColor.getIntrinsicHeight() - folderTitleRect.bottom;
        folderTitleRect.left -= DeformIconStyleManager.getInstance().titleWidth;
        folderTitleRect.top -= DeformIconStyleManager.getInstance().titleWidth;
        folderTitleRect.right += DeformIconStyleManager.getInstance().titleWidth;
        folderTitleRect.bottom += DeformIconStyleManager.getInstance().titleWidth;
        canvas.clipRect(folderTitleRect);
        Point folderIconPreviewPosition = FolderIconUtilities.getFolderIconPreviewPosition(exploreFolderIconWithColor.getIntrinsicWidth(), exploreFolderIconWithColor.getIntrinsicHeight(), (float) iconBitmap.getWidth(), iconBitmap.getHeight(), morphCellAndSpan, sizeStyle, isShowTitle);
        canvas.drawBitmap(iconBitmap, (float) folderIconPreviewPosition.x, (float) folderIconPreviewPosition.y, this.iconPaint);
        Logger.d(TAG, "drawFolderIconWithPreviewAndTitle = ,mBitmap.getWidth():" + iconBitmap.getWidth() + ",mBitmap.getHeight():" + iconBitmap.getHeight() + ",folderIcon.getWidth():" + createBitmap.getWidth() + ",folderIcon.getHeight():" + createBitmap.getHeight() + ",folderBg.getWidth():" + exploreFolderIconWithColor.getIntrinsicWidth() + ",folderBg.getHeight():" + exploreFolderIconWithColor.getIntrinsicHeight() + ",pointPreview.x:" + folderIconPreviewPosition.x + ",pointPreview.y:" + folderIconPreviewPosition.y + ",rect:" + folderTitleRect);
        // The composite replaces the bare preview, and overlayDrawable is rebuilt from the scaled
        // result so both draw() paths match.
        iconBitmap = createBitmap;
        TraceHelper.beginTrace("createScaleBitmap-"+folder.getTitle());
        iconBitmap = FolderIconUtilities.scaleBitmap(iconBitmap, (float) (FolderIconUtilities.getIconScale(morphCellAndSpan.getKind(), sizeStyle, iconStyle)));
        TraceHelper.endTrace();

        this.overlayDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), iconBitmap);
    }

    /**
     * Uses fixed morph state 3, and the (int) cast truncates before the value is returned as a
     * float. For example, scale 0.45 on a 210 px mask gives 94.5, returned as 94.0.
     * getPreviewWidth works the same way on the mask width.
     */
    public float getPreviewHeight() {
        int sizeStyle = ThemeUtils.getIconRadiusSetting();
        boolean envUnifiedIsOpen = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        return (int) (FolderIconUtilities.getPreviewScale(3, sizeStyle, LayoutMetrics.currentLayoutType(), envUnifiedIsOpen) * FolderIconUtilities.getCurrentMaskBitmap(3, sizeStyle, envUnifiedIsOpen).getHeight());
    }

    public float getPreviewWidth() {
        int sizeStyle = ThemeUtils.getIconRadiusSetting();
        boolean envUnifiedIsOpen = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        return (int) (FolderIconUtilities.getPreviewScale(3, sizeStyle, LayoutMetrics.currentLayoutType(), envUnifiedIsOpen) * FolderIconUtilities.getCurrentMaskBitmap(3, sizeStyle, envUnifiedIsOpen).getWidth());
    }

    public int getIconShape2() {
        return iconShape;
    }

    public boolean isShowIconTitle() {
        return showIconTitle;
    }

    public int getIconSize2() {
        return iconSize;
    }

    public int getIconStyle2() {
        return iconStyle;
    }

    public int getSnapTotalHeight() {
        return snapTotalHeight;
    }

    public int getSnapTotalWidth() {
        return snapTotalWidth;
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    public Bitmap getPreviewActualBitmap() {
        return previewActualBitmap;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    /**
     * When a clipped preview was drawn, returns the unclipped half-size copy. Otherwise returns
     * the plain half-size copy. Either may be null outside layout type 0.
     */
    public Bitmap getActualPreviewBitmap() {
        if (hasClipPreview) {
            return previewNoClipActualBitmap;
        }
        return previewActualBitmap;
    }

    @Override
    public String toString() {
        return "FolderIconDrawable{}:alpha:" + alpha + ":hash:" + hashCode() + ":itemSize:" + previewItems.size();
    }

    /**
     * Sets the alpha on drawPaint for the bitmap path and keeps it for the overlay path, then
     * triggers a redraw.
     */
    @Override
    public void setAlpha(int i) {
        alpha = i;
        drawPaint.setAlpha(i);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawPaint.setColorFilter(colorFilter);
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    /**
     * -3 is PixelFormat.TRANSLUCENT, since the icon has transparent areas.
     */
    @Override
    public int getOpacity() {
        return -3;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }

    /**
     * A live pre-refresh snapshot wins while the folder icon reports a drop animation. Otherwise
     * exactly one of iconBitmap and overlayDrawable is drawn, selected by useOverlay.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (isFolderIconShowingPreview() && previewBitmap != null && !previewBitmap.isRecycled()) {
            canvas.drawBitmap(previewBitmap, bounds.left, bounds.top, drawPaint);
            return;
        }
        if (iconBitmap != null && !useOverlay) {
            canvas.drawBitmap(iconBitmap, bounds.left, bounds.top, drawPaint);
        }
        // Bounds, alpha and color filter are reapplied on every draw, because the overlay drawable
        // is replaced on each rebuild.
        if (overlayDrawable != null && useOverlay) {
            overlayDrawable.setBounds(bounds);
            overlayDrawable.setAlpha(this.alpha);
            overlayDrawable.setColorFilter(this.colorFilter);
            overlayDrawable.draw(canvas);
        }
    }

    /**
     * Names the layout type for log lines only. Values other than 0 and 1 are labelled
     * unknown_page.
     */
    public String getLayoutTypeName() {
        if (layoutType == 0) {
            return "left_page";
        } else if (layoutType == 1) {
            return "right_page";
        }
        return "unknown_page";
    }

    /**
     * Returns the child views of page startIndex, in container order, and that order defines the
     * indices used as snapItems keys. It returns null when the info, its folder or the folder's
     * paged view or icon is missing, and an empty list when startIndex is past the page count.
     */
    public final ArrayList<View> getFolderChildViews() {
        if (folderInfo == null) {
            return null;
        }
        Folder folder = folderInfo.getFolder();
        if (folder == null) {
            StringBuilder tmpStr = new StringBuilder("folder is null,");
            ItemIcon itemIcon = folderInfo.getItemIcon();
            // When the info has lost its folder, the folder is recovered through the info's item
            // icon, when that icon is a FolderIcon.
            if (itemIcon != null && itemIcon instanceof FolderIcon) {
                folder = ((FolderIcon) itemIcon).getFolder();
                tmpStr.append("Obtain ItemIcon from ItemInfo, folder is " + folder);
            } else {
                tmpStr.append("itemicon is null or is not FolderIcon, ");
            }
            if (folder == null) {
                Logger.d(TAG, tmpStr.append(" regain folder is null").toString());
                return null;
            } else {
                // The recovered folder is attached to the info only when it points back at this
                // same FolderInfo instance. Otherwise it is used for this call alone.
                if (folder.getFolderInfo() == folderInfo) {
                    tmpStr.append(" set setFolder");
                    folderInfo.setFolder(folder);
                } else {
                    tmpStr.append(" mFolderInfo is not the info in folder");
                }
                Logger.d(TAG, tmpStr.toString());
            }
        }
        FolderPagedView localFolderContent = folder.getFolderPagedView();
        if (localFolderContent != null && folder.getFolderIcon() != null) {
            // infoRank is computed only for the log line below.
            int infoRank = folder.getFolderIcon().getInfoRankByIndex(whichPage);
            int currentRank = getStartIndex();
            Logger.d(TAG, "getSnapInfos layoutType:" + getLayoutTypeName() + ",mIsShownPreview:" + isShownPreview + ",folderTitle: " + folderInfo.getTitle() + ",currentRankByPage:" + infoRank + ",currentRank:" + currentRank + ",mWhichPage:" + whichPage + ",childCount:" + localFolderContent.getChildCount() + ",pageCount:" + localFolderContent.getPageCount() + ",this =" + this + ", getIconSize() =" + getIconSize2() + ", getIconStyle() =" + getIconStyle2() + ", getIconShape() =" + getIconShape2() + ", getIconShowTitle() =" + isShowIconTitle());
            ArrayList<View> ints = new ArrayList<>();
            if (currentRank >= localFolderContent.getChildCount()) {
                return ints;
            }
            CellLayout cellLayout = localFolderContent.getCellLayout(currentRank);
            if (cellLayout != null) {
                ViewGroup groupView = cellLayout.getShortcutAndWidgetContainer();
                for (int i = 0; i < groupView.getChildCount(); i++) {
                    ints.add(groupView.getChildAt(i));
                }
            }
            if (Logger.isLoggable) {
                Logger.d(TAG, "getSnapInfos-->mStartIndex = " + startIndex + ";size = " + ints.size());
            }
            return ints;
        }
        return null;
    }

    /**
     * Both offsets scale the item's start cell by getPreviewOffsetY. For example, startX 2 and
     * startY 1 with a value of 30 give {60, 30}.
     */
    public int[] getPreviewOffsets(CellLayout2 morphCellAndSpan, int sizeStyle, int layoutType) {
        int[] offsets = new int[2];
        int sizeIndex = DeformIconStyleManager.getInstance().getSizeIndex(sizeStyle);
        int defaultLayoutType = DeformIconStyleManager.getInstance().getDefaultLayoutType();
        boolean showTitle = DeformIconStyleManager.getInstance().isShowTitle(LauncherEnvironmentManager.getInstance().isAnimDisabled());
        offsets[0] = (int) ((float) morphCellAndSpan.startX * FolderIconUtilities.getPreviewOffsetY(sizeIndex, defaultLayoutType, showTitle));
        offsets[1] = (int) ((float) morphCellAndSpan.startY * FolderIconUtilities.getPreviewOffsetY(sizeIndex, defaultLayoutType, showTitle));
        return offsets;
    }

    /**
     * Places an item's preview in canvas pixels. The origin is the start cell times (cell size
     * plus gap), minus the preview padding. For example, padding 10, startX 1, cell width 50 and
     * gap 8 give x = -10 + 50 + 8 = 48. The size comes from the configured PreviewItemSize for the
     * span, and falls back to one cell when none is configured.
     */
    public Rect getPreviewRect(CellLayout2 morphCellAndSpan, int sizeStyle, int iconStyle, int layoutType, int iconRadiusStyle,ItemInfo2 info) {
        Rect rect = new Rect();

        int sizeIndex = DeformIconStyleManager.getInstance().getSizeIndex(sizeStyle);
        int defaultLayoutType = DeformIconStyleManager.getInstance().getDefaultLayoutType();
        boolean showTitle = DeformIconStyleManager.getInstance().isShowTitle(LauncherEnvironmentManager.getInstance().isAnimDisabled());
        float paddingLeft = LauncherConfig.getInstance().getPreviewPaddingLeft(sizeIndex, defaultLayoutType, false, showTitle);
        float paddingTop = LauncherConfig.getInstance().getPreviewPaddingTop(sizeIndex, defaultLayoutType, false, showTitle);
        int widthGap = LauncherEnvironmentManager.getInstance().getLayoutWidthGap(defaultLayoutType);
        int heightGap = LauncherEnvironmentManager.getInstance().getLayoutHeightGap(defaultLayoutType);
        int previewOffsetX = (int) (-paddingLeft + morphCellAndSpan.startX * FolderIconUtilities.getPreviewOffsetY(sizeIndex, defaultLayoutType, showTitle) + morphCellAndSpan.startX * widthGap);
        int previewOffsetY = (int) (-paddingTop + morphCellAndSpan.startY * FolderIconUtilities.getPreviewOffsetX(sizeIndex, defaultLayoutType, showTitle) + morphCellAndSpan.startY * heightGap);

        float previewItemWidth = FolderIconUtilities.getPreviewOffsetY(sizeIndex, defaultLayoutType, showTitle);
        float previewItemHeight = FolderIconUtilities.getPreviewOffsetX(sizeIndex, defaultLayoutType, showTitle);

        PreviewItemSize itemSize = LauncherConfig.getInstance().getPreviewItemSize(morphCellAndSpan.endX, morphCellAndSpan.endY, sizeIndex, iconStyle, defaultLayoutType, iconRadiusStyle, showTitle);
        if(itemSize != null){
            previewItemWidth = itemSize.getWidth();
            previewItemHeight = itemSize.getHeight();

        }else{
            // Without a configured size, only 4x4 items are widened. For example, 4 * 50 + 3 * 8 =
            // 224 px. Every other span keeps the single-cell size.
            if(info.getSpanX() == 4 && info.getSpanY() == 4){
                previewItemWidth = previewItemWidth * info.getSpanX() + widthGap * (info.getSpanX() - 1);
                previewItemHeight = previewItemHeight * info.getSpanY() + heightGap * (info.getSpanY() - 1);
            }
        }

        // The far edges are truncated toward zero when the float size is added.
        rect.set(previewOffsetX, previewOffsetY, (int) (previewOffsetX + previewItemWidth), (int) (previewOffsetY + previewItemHeight));
        return rect;
    }

    /**
     * Per-child render record built by buildSnapDrawable. It holds the drawables and bounds that
     * the painting methods draw, plus the comparison fields that SnapItem copies for change
     * detection. It is an inner class, so each instance belongs to one FolderIconDrawable.
     */
    public class PreviewItemDrawable {
        public long screenId;
        public ComponentName componentName;
        public Bitmap itemBitmap;
        public Drawable previewDrawable;
        public Drawable clipPreviewDrawable;
        public int snapWidth;
        public int snapHeight;
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;
        public int workspaceCellX;
        public int workspaceCellY;
        public int morphState;
        public int visibility = View.VISIBLE; // 默认时可视的
        public boolean shouldHide = false;
        public boolean isNeedClip;
        /**
         * setAnimViews animates only items where this is true. It defaults to true.
         */
        public boolean previewVisible = true;
        /**
         * Canvas-space rect of what gets drawn: the clipped rect for clipped items and the full
         * rect otherwise. setAnimViews scales it to screen pixels.
         */
        public Rect drawBounds;
        public int clipSpanX;
        public int clipSpanY;
        public int sizeStyle;
        public int iconStyle;
        public int radiusStyle;
        public CharSequence title;
        public int[] clipOffsets;
        public boolean showTitle;
        public boolean showFolderTitle;

        public void setTitle(CharSequence title) {
            this.title = title;
        }

        public void setPreviewDrawable(Drawable previewDrawable) {
            this.previewDrawable = previewDrawable;
        }

        public void setDrawBounds(Rect drawBounds) {
            this.drawBounds = drawBounds;
        }

        public void setPreviewVisible(boolean previewVisible) {

            this.previewVisible = previewVisible;
        }

        public void setMorphState(int morphState) {
            this.morphState = morphState;
        }

        public void setRadiusStyle(int radiusStyle) {
            this.radiusStyle = radiusStyle;
        }

        public void setClipOffsets(int[] clipOffsets) {
            this.clipOffsets = clipOffsets;
        }

        public void setClipSpanX(int clipSpanX) {
            this.clipSpanX = clipSpanX;
        }

        public void setClipSpanY(int clipSpanY) {
            this.clipSpanY = clipSpanY;
        }

        public void setSizeStyle(int sizeStyle) {
            this.sizeStyle = sizeStyle;
        }

        public void setComponentName(ComponentName itemComponentName) {
            this.componentName = itemComponentName;
        }

        public void setItemBitmap(Bitmap itemBitmap) {
            this.itemBitmap = itemBitmap;
        }

        public void setSnapWidth(int snapWidth) {
            this.snapWidth = snapWidth;
        }

        public void setSnapHeight(int snapHeight) {
            this.snapHeight = snapHeight;
        }

        public void setCellX(int cellX) {
            this.cellX = cellX;
        }

        public void setCellY(int cellY) {
            this.cellY = cellY;
        }

        public void setSpanX(int spanX) {
            this.spanX = spanX;
        }

        public void setSpanY(int spanY) {
            this.spanY = spanY;
        }

        public void setWorkspaceCellX(int workspaceCellX) {
            this.workspaceCellX = workspaceCellX;
        }

        public void setWorkspaceCellY(int workspaceCellY) {
            this.workspaceCellY = workspaceCellY;
        }



        public void setShowFolderTitle(boolean showFolderTitle) {
            this.showFolderTitle = showFolderTitle;
        }

        public void setIconStyle(int iconStyle) {
            this.iconStyle = iconStyle;
        }

        public void setScreenId(long screenId) {
            this.screenId = screenId;
        }

        public void setVisibility(int visibility) {
            this.visibility = visibility;
        }

        public void setShouldHide(boolean shouldHide) {
            this.shouldHide = shouldHide;
        }

        public void setNeedClip(boolean needClip) {
            isNeedClip = needClip;
        }

        public void setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
        }

        public int getCellX() {
            return cellX;
        }

        public int getCellY() {
            return cellY;
        }

        public Drawable getClipPreviewDrawable() {
            return clipPreviewDrawable;
        }

        public void setClipPreviewDrawable(Drawable clipDrawable) {
            this.clipPreviewDrawable = clipDrawable;
        }

        public int getClipSpanX() {
            return clipSpanX;
        }

        public int getClipSpanY() {
            return clipSpanY;
        }

        public ComponentName getComponentName() {
            return componentName;
        }

        public Drawable getPreviewDrawable() {
            return previewDrawable;
        }

        public Rect getDrawBounds() {
            return drawBounds;
        }

        public long getScreenId() {
            return screenId;
        }

        public int getSpanX() {
            return spanX;
        }

        public int getSpanY() {
            return spanY;
        }

        public int getVisibility() {
            return visibility;
        }

        public boolean isNeedClip() {
            return isNeedClip;
        }

        public boolean shouldHide() {
            return shouldHide;
        }

        public boolean isPreviewVisible() {

            return previewVisible;
        }

        @Override
        public String toString() {
            return "FolderPreviewItemDrawable{" +
                    "screenId=" + screenId +
                    ", itemComponentName=" + componentName +
                    ", itemBitmap=" + itemBitmap +
                    ", previewItemDrawable=" + previewDrawable +
                    ", clipPreviewItemDrawable=" + clipPreviewDrawable +
                    ", snapWidth=" + snapWidth +
                    ", snapHeight=" + snapHeight +
                    ", cellX=" + cellX +
                    ", cellY=" + cellY +
                    ", spanX=" + spanX +
                    ", spanY=" + spanY +
                    ", workspaceCellX=" + workspaceCellX +
                    ", workspaceCellY=" + workspaceCellY +
                    ", sizeStyle=" + sizeStyle +
                    ", iconStyle=" + iconStyle +
                    ", radiusStyle=" + radiusStyle +
                    ", visiblity=" + visibility +
                    ", shouldHide=" + shouldHide +
                    ", isNeedClip=" + isNeedClip +
                    ", clipSpanX=" + clipSpanX +
                    ", clipSpanY=" + clipSpanY +
                    '}';
        }
    }

    /**
     * Snapshot of one record without bitmaps or drawables, kept in snapItems for the next build's
     * comparison. The item bitmap is reduced to its hash code.
     */
    public class SnapItem {

        public long screenId;
        public ComponentName componentName;
        public int itemBitmapHashCode;
        public int snapWidth;
        public int snapHeight;
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;
        public int workspaceCellX;
        public int workspaceCellY;
        public int morphState;
        public int visibility = View.VISIBLE; // 默认时可视的
        public boolean shouldHide = false;
        public boolean isNeedClip;
        public int sizeStyle;
        public int iconStyle;
        public int radiusStyle;
        public int clipSpanX;
        public int clipSpanY;
        public boolean clipEnabled = true;
        public boolean showTitle;
        public boolean folderTitleShown;

        /**
         * Copies the comparison fields from a record. itemBitmapHashCode stays 0 when the record
         * has no bitmap.
         */
        public SnapItem(PreviewItemDrawable previewItemDrawable) {
            setScreenId(previewItemDrawable.screenId);
            setComponentName(previewItemDrawable.componentName);
            setSnapWidth(previewItemDrawable.snapWidth);
            setSnapHeight(previewItemDrawable.snapHeight);
            setMorphState(previewItemDrawable.morphState);
            setSpanX(previewItemDrawable.spanX);
            setSpanY(previewItemDrawable.spanY);
            setWorkspaceCellX(previewItemDrawable.workspaceCellX);
            setWorkspaceCellY(previewItemDrawable.workspaceCellY);
            setCellX(previewItemDrawable.cellX);
            setCellY(previewItemDrawable.cellY);
            setSizeStyle(previewItemDrawable.sizeStyle);
            setIconStyle(previewItemDrawable.iconStyle);
            setRadiusStyle(previewItemDrawable.radiusStyle);
            setVisibility(previewItemDrawable.visibility);
            setShouldHide(previewItemDrawable.shouldHide);
            showTitle = previewItemDrawable.showTitle;
            folderTitleShown = previewItemDrawable.showFolderTitle;
            if (previewItemDrawable.itemBitmap != null) {
                itemBitmapHashCode = previewItemDrawable.itemBitmap.hashCode();
            }
            clipSpanX = previewItemDrawable.clipSpanX;
            clipSpanY = previewItemDrawable.clipSpanY;
        }


        public void setComponentName(ComponentName itemComponentName) {
            this.componentName = itemComponentName;
        }

        public void setSnapWidth(int snapWidth) {
            this.snapWidth = snapWidth;
        }

        public void setSnapHeight(int snapHeight) {
            this.snapHeight = snapHeight;
        }

        public void setCellX(int cellX) {
            this.cellX = cellX;
        }

        public void setCellY(int cellY) {
            this.cellY = cellY;
        }

        public void setSpanX(int spanX) {
            this.spanX = spanX;
        }

        public void setSpanY(int spanY) {
            this.spanY = spanY;
        }

        public void setMorphState(int morphState) {
            this.morphState = morphState;
        }

        public void setWorkspaceCellX(int workspaceCellX) {
            this.workspaceCellX = workspaceCellX;
        }

        public void setWorkspaceCellY(int workspaceCellY) {
            this.workspaceCellY = workspaceCellY;
        }

        public void setSizeStyle(int sizeStyle) {
            this.sizeStyle = sizeStyle;
        }

        public void setScreenId(long screenId) {
            this.screenId = screenId;
        }

        public void setVisibility(int visibility) {
            this.visibility = visibility;
        }

        public void setShouldHide(boolean shouldHide) {
            this.shouldHide = shouldHide;
        }

        public void setRadiusStyle(int radiusStyle) {
            this.radiusStyle = radiusStyle;
        }

        public void setIconStyle(int iconStyle) {
            this.iconStyle = iconStyle;
        }

        @Override
        public String toString() {
            return "FolderPreviewItemDrawable{" +
                    "screenId=" + screenId +
                    ", itemComponentName=" + componentName +
                    ", itemBitmapHashCode=" + itemBitmapHashCode +
                    ", snapWidth=" + snapWidth +
                    ", snapHeight=" + snapHeight +
                    ", cellX=" + cellX +
                    ", cellY=" + cellY +
                    ", spanX=" + spanX +
                    ", spanY=" + spanY +
                    ", workspaceCellX=" + workspaceCellX +
                    ", workspaceCellY=" + workspaceCellY +
                    ", sizeStyle=" + sizeStyle +
                    ", iconStyle=" + iconStyle +
                    ", radiusStyle=" + radiusStyle +
                    ", visiblity=" + visibility +
                    ", shouldHide=" + shouldHide +
                    ", isNeedClip=" + isNeedClip +
                    ", clipSpanX=" + clipSpanX +
                    ", clipSpanY=" + clipSpanY +
                    '}';
        }

        /**
         * Returns false on the first differing field, and logs only a few of the mismatches.
         * showTitle is compared with folderTitleShown, and isShowTitle with this.showTitle.
         */
        public boolean isSameAs(long screenId, ComponentName itemComponentName, int snapWidth, int snapHeight, int morphState, int spanX, int spanY, int cellX, int cellY, int workspaceCellX, int workspaceCellY, int sizeStyle, int iconStyle, int radiusStyle, int visibility, boolean shouldHide, boolean showTitle, Integer itemBitmapHashCode, boolean isShowTitle) {
            if (this.screenId != screenId) {
                return false;
            }
            if (!CommonUtils2.equalsNullable(itemComponentName, componentName)) {
                Logger.d(TAG, "isEqual componentName =" + itemComponentName + ", itemComponentName =" + componentName);
                return false;
            }
            if (this.snapWidth != snapWidth) {
                return false;
            }
            if (this.snapHeight != snapHeight) {
                return false;
            }
            if (this.morphState != morphState) {
                return false;
            }
            if (this.spanX != spanX) {
                return false;
            }
            if (this.spanY != spanY) {
                return false;
            }
            if (this.workspaceCellX != workspaceCellX) {
                return false;
            }
            if (this.workspaceCellY != workspaceCellY) {
                return false;
            }
            if (this.cellX != cellX) {
                return false;
            }
            if (this.cellY != cellY) {
                return false;
            }
            if (this.sizeStyle != sizeStyle) {
                return false;
            }
            if (this.iconStyle != iconStyle) {
                return false;
            }
            if (this.radiusStyle != radiusStyle) {
                return false;
            }
            if (this.visibility != visibility) {
                Logger.d(TAG, "isEqual this.visiblity =" + this.visibility + ", visiblity =" + visibility);
                return false;
            }
            if (this.shouldHide != shouldHide) {
                Logger.d(TAG, "isEqual this.shouldHide =" + this.shouldHide + ", shouldHide =" + shouldHide);
                return false;
            }
            if (this.folderTitleShown != showTitle) {
                return false;
            }
            if (this.showTitle != isShowTitle) {
                return false;
            }
            // A null hash always counts as changed, so an item without a bitmap is rebuilt on
            // every call. The Integer is unboxed for the compare, so equal values match, for
            // example 12345 against 12345.
            if (itemBitmapHashCode == null || this.itemBitmapHashCode != itemBitmapHashCode) {
                Logger.d(TAG, "isEqual itemBitmap =" + this.itemBitmapHashCode + ", bitmap =" + itemBitmapHashCode);
                return false;
            }
            return true;
        }
    }


}
