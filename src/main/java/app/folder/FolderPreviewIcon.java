/*
 * Keeps a badge-style preview over a folder icon, built from the drawable that the icon's
 * createFolderPreview returns, and redraws it when the folder's contents change. The constructor
 * runs initPreview once. Later calls keep the same BadgeIcon and only swap in a fresh drawable,
 * and the no-argument form consumes the rebind flag so that one forced reload follows a rebind.
 * refreshPreview, refreshPreviewPartial and refreshReloadPreview each hand the work to a matching
 * FolderIconDrawable refresh call when the badge drawable has that type, then refresh the overflow
 * title and invalidate the icon. Items stored by addAnimPreviewItem wait in previewItems for
 * refreshPreviewWithAnim, whose finish callback clears them.
 */
package app.folder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;

import app.grid.CellLayout2;
import app.launcher.layout.LayoutMetrics;
import app.launcher.settings.ScreenScaler;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.icon.BadgeIcon;
import app.util3.FolderIconUtilities;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import log2.Logger;

public class FolderPreviewIcon {
    private static final String TAG = "FolderPreviewIcon";
    /**
     * Icon the preview belongs to; it supplies the preview drawable, and its scroll offsets,
     * measured width and container feed drawProgress.
     */
    public FolderIcon folderIcon;
    /**
     * Set by the constructor's initPreview call and then reused; the refresh methods dereference
     * it without a check, while drawPreview tests it for null.
     */
    public BadgeIcon previewIcon = null;
    /**
     * Items waiting for an animated refresh, keyed by screen and cell origin, so a second item at
     * the same spot replaces the first; emptied by the finish callback in refreshPreviewWithAnim.
     */
    public ArrayMap<String,ItemInfo2> previewItems = new ArrayMap<>();
    /** Set when the folder icon was bound again, so the next initPreview() reloads. */
    private boolean rebind;

    /**
     * Builds the preview at once without forcing a reload, so previewIcon exists before any
     * refresh or draw call.
     */
    public FolderPreviewIcon(Context context, FolderIcon folderIcon) {
        this.folderIcon = folderIcon ;
        initPreview(false);
    }

    /**
     * Returns the live map itself, so whatever a caller clears or adds changes this icon's pending
     * items.
     */
    public static ArrayMap getPreviewItems(FolderPreviewIcon folderPreviewIcon) {
        return folderPreviewIcon.previewItems;
    }

    /**
     * The key comes from the item's screen id and the cell layout's startX and startY, so items
     * are tracked by where they sit rather than by which object they are.
     */
    public void addAnimPreviewItem(CellLayout2 cellLayout, ItemInfo2 itemInfo2) {
        String key = FolderIconUtilities.buildCacheKey(itemInfo2.getScreenId(), cellLayout.startX, cellLayout.startY);
        Logger.debug(TAG,"addAnimPreviewItems locationKey:"+key+",title:"+itemInfo2.getTitle());
        previewItems.put(key, itemInfo2);
    }

    /**
     * getPreviewX and getPreviewY both return the one badge drawable; the icon has a single
     * preview, not one per axis.
     */
    public Drawable getPreviewX() {
        return previewIcon.getBadgeDrawable();
    }

    public Drawable getPreviewY() {
        return previewIcon.getBadgeDrawable();
    }

    /** Marks the preview to be reloaded by the next initPreview(), after the icon was rebound. */
    public void setRebind(boolean rebind) {
        this.rebind = rebind;
    }

    /** Creates or refreshes the preview, reloading it once if a rebind was marked. */
    public void initPreview() {
        boolean forceReload = rebind;
        // The flag is read and cleared before reloading, so only the first initPreview after
        // setRebind(true) forces a reload.
        rebind = false;
        initPreview(forceReload);
    }

    /**
     * Creates the BadgeIcon on the first call only; every call then fetches a new preview drawable
     * from the folder icon, sets the animation duration to 300 and shows the badge.
     */
    public void initPreview(boolean forceReload){
        if (previewIcon == null ){
            previewIcon=new BadgeIcon(folderIcon,false,true){
                    @Override
                    public void drawProgress(Canvas canvas, float progress) {
                        // Draws the preview shifted sideways by an amount that shrinks as progress
                        // goes from 0 to 1, with a clip that hides the shifted part, so the image
                        // slides into place; nothing is drawn while the badge drawable is null.
                        FolderIconDrawable previewDrawable= (FolderIconDrawable) getBadgeDrawable();
                        if (previewDrawable != null) {
                            // The view's scroll offsets join the translation so the preview stays
                            // aligned with the scrolled icon content.
                            int y = folderIcon.getScrollY();
                            int x = folderIcon.getScrollX();
                            int viewWidth = folderIcon.getMeasuredWidth();
                            int realSize = LauncherEnvironmentManager.getInstance().getIconSize();
                            // On tablets, an icon in container -101 uses the hotseat icon size;
                            // every other case keeps the normal icon size.
                            if (ScreenScaler.getInstance().isTablet()){
                                if (folderIcon.getItemContainer() == -101){
                                    realSize = LauncherEnvironmentManager.getInstance().getHotseatIconSize();
                                }
                            }
                            float scaleValue = LayoutMetrics.scaleFor(LauncherEnvironmentManager.getInstance().getIconScaleType());
                            // width sets the clip window and is the drawable's snap total width
                            // times the scale for the current icon scale type, while realSize sets
                            // the drawable's bounds.
                            int width = (int) (previewDrawable.getSnapTotalWidth() * scaleValue);

                            // Left margin that centres a realSize-wide image in the view; a
                            // 140-wide view and a 100 icon give (140 - 100) / 2 = 20.
                            int imgWidth = (viewWidth - realSize) / 2;
                            // Shift still to cover; with realSize 100 and progress 0.25 it is
                            // (int)(100 * 0.75) = 75, and at progress 1 it is 0, so the image sits
                            // in place.
                            int top = (int) (realSize*(1-progress));
                            // In RTL the canvas moves right by top and the clip's right edge moves
                            // left by the same amount, so on screen the window's right edge stays
                            // fixed while the image slides in from the right.
                            if (LauncherUtilities.isRtl()) {
                                canvas.save();
                                canvas.translate(getOffsetX()+x+top, getOffsetY()+y);
                                canvas.clipRect(new Rect((viewWidth - width) / 2, 0, viewWidth - (viewWidth - width) / 2 - top, realSize));
                                previewDrawable.setBounds(imgWidth, 0, imgWidth + realSize, realSize);
                                previewDrawable.draw(canvas);
                                canvas.restore();
                            } else {
                                // In LTR the canvas moves left by top and the clip's left edge
                                // moves right by the same amount, so the window's left edge stays
                                // fixed on screen; top 75 leaves the visible part 75 short of
                                // width. save and restore keep the translation and clip off later
                                // drawing.
                                canvas.save();
                                canvas.translate(getOffsetX()+x-top, getOffsetY()+y);
                                canvas.clipRect(new Rect((viewWidth - width) / 2+top, 0, (viewWidth - width) / 2+ width, realSize));
                                previewDrawable.setBounds(imgWidth, 0, imgWidth + realSize, realSize);
                                previewDrawable.draw(canvas);
                                canvas.restore();
                            }
                        }
                    }
                };
        }
        // forceReload is passed through so a marked rebind rebuilds the preview content; the new
        // drawable replaces the old one even when the BadgeIcon is reused.
        Drawable previewDrawable = folderIcon.createFolderPreview(0,false, forceReload, 0);
        previewIcon.setBadgeDrawables(previewDrawable, null);
        previewIcon.setAnimDuration(300);
        // Shows the badge without resetting its animation and marks a FolderIconDrawable as shown,
        // which refreshPreviewWithAnim checks before handing over its finish callback.
        applyPreviewState(previewIcon,true,false);
    }

    public void drawPreview(Canvas canvas){
       // Draws nothing while previewIcon is null.
       if(previewIcon != null) previewIcon.draw(canvas);
    }

    /**
     * Refreshes the preview for one changed item through refreshFolderIconPreview and leaves other
     * drawable types untouched, then runs the overflow refresh and invalidate; the whole step is
     * wrapped in a trace named after the item title.
     */
    public void refreshPreview(boolean mItemsInvalid,ItemInfo2 itemInfo){
        Logger.debug(TAG, "refresh folderIcon refreshPreview previewIcon 1 forceReload:" + mItemsInvalid + ",title:" + itemInfo.getTitle()
                + ",mIcon.getItemContainer():" + folderIcon.getItemContainer());
        TraceHelper.beginTrace("refreshPreview-" + itemInfo.getTitle());
        Drawable previewDrawable = previewIcon.getBadgeDrawable();
        if (previewDrawable instanceof FolderIconDrawable){
            FolderIconDrawable mPlaceDrawable = (FolderIconDrawable) previewDrawable;
            mPlaceDrawable.refreshFolderIconPreview(false,mItemsInvalid, itemInfo);
        }
        refreshOverflowPreview();
        folderIcon.invalidate();
        TraceHelper.endTrace();
    }

    /**
     * Same order of steps as refreshPreview, but through refreshFolderIconFull, passing the from,
     * to, expand direction, icon loading and smart sort arguments through unchanged; no trace is
     * recorded.
     */
    public void refreshPreviewPartial(boolean mItemsInvalid, ItemInfo2 itemInfo, boolean needLoadIcons, int mFrom, int mTo, int mExpandDirection, boolean isSmartSorted) {
        Logger.debug(TAG, "refresh folderIcon refreshPreview previewIcon 2");
        Drawable previewDrawable = previewIcon.getBadgeDrawable();
        if (previewDrawable instanceof FolderIconDrawable){
            FolderIconDrawable mPlaceDrawable = (FolderIconDrawable) previewDrawable;
            mPlaceDrawable.refreshFolderIconFull(false,mItemsInvalid, itemInfo,needLoadIcons,mFrom,mTo,mExpandDirection,isSmartSorted);
        }
        refreshOverflowPreview();
        folderIcon.invalidate();
    }

    /**
     * Starts an animated refresh; unlike the other refresh methods it neither refreshes the
     * overflow title nor invalidates here, leaving the redraw to the finish callback.
     */
    public void refreshPreviewWithAnim(boolean isFloderOpen, ItemInfo2 itemInfo) {
        Logger.debug(TAG,"refreshPreviewWithAnim forceReload:" + isFloderOpen + ",title:" + itemInfo.getTitle()+",mIcon.getItemContainer():"+folderIcon.getItemContainer());
        // Runs when the animation finishes: tells the icon its drop animation is done, redraws it
        // and empties previewItems so the next batch starts from an empty map.
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG,"refreshPreviewWithAnim anim done invalidate and clear");
                folderIcon.notifyDropAnimDone();
                folderIcon.invalidate();
                getPreviewItems(FolderPreviewIcon.this).clear();
            }
        };
        if (previewIcon.getBadgeDrawable() instanceof FolderIconDrawable){
            FolderIconDrawable mplaceDrawable = (FolderIconDrawable) previewIcon.getBadgeDrawable();
            Logger.debug(TAG,"refreshPreviewWithAnim mLeftPreview show:"+mplaceDrawable.isShownPreview());
            // the finish callback and the pending items are only passed while the preview is shown
            if (mplaceDrawable.isShownPreview()){
                mplaceDrawable.refreshFolderIconAnimated(false,isFloderOpen, itemInfo,callback,previewItems);
            }else {
                // With the preview hidden no callback is passed, so on this path previewItems is
                // not cleared and notifyDropAnimDone is not called from here.
                mplaceDrawable.refreshFolderIconAnimated(false,isFloderOpen, itemInfo, null,null);
            }
        }
    }

    /**
     * Like refreshPreview but through refreshFolderIconDraw, whose third argument is true here,
     * and without a trace.
     */
    public void refreshReloadPreview(boolean mItemsInvalid,ItemInfo2 itemInfo){
        Logger.debug(TAG,"refresh folderIcon refreshReloadPreview previewIcon 3");
        Drawable drawable = previewIcon.getBadgeDrawable();
        if (drawable instanceof FolderIconDrawable){
            FolderIconDrawable mPlaceDrawable = (FolderIconDrawable) drawable;
            mPlaceDrawable.refreshFolderIconDraw(false,mItemsInvalid,true, itemInfo);
        }
        refreshOverflowPreview();
        folderIcon.invalidate();
    }

    /**
     * Keeps the badge's visibility and the FolderIconDrawable's shown flag in step; other drawable
     * types only get the visibility change.
     */
    public  void applyPreviewState(BadgeIcon badgeIcon,boolean showBgDrawable,boolean resetAnimWhenShowBadge) {
        badgeIcon.showOrHideBadge(showBgDrawable,resetAnimWhenShowBadge);
        if (badgeIcon.getBadgeDrawable() instanceof FolderIconDrawable){
            ((FolderIconDrawable)badgeIcon.getBadgeDrawable()).setShownPreview(showBgDrawable);
        }
    }

    /**
     * Called at the end of each non-animated refresh; does nothing unless the icon sits in
     * container -107.
     */
    public void refreshOverflowPreview(){
        // icons in the overflow container (-107) refresh their preview directly
        if (folderIcon.getItemContainer() == -107L) {
            Logger.debug(TAG, "updateOverFlowPreview refresh folderIcon + preview directly");
            folderIcon.refreshFolderIconTitle(true);
        }
    }

}
