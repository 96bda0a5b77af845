package app.workspace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.icon.AppIcon;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.icon.ShortcutIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import app.drag.DragObject;
import app.grid.GridOccupancy;
import app.grid.Region2;
import app.grid.RegionPointUtil;
import app.launcher.compat.LauncherAppsCompat2;
import app.launcher.contract.CellGridView;
import app.launcher.contract.ScreenLayoutOps;
import app.layout2.LayoutObserver;
import app.suggest.util.OblaLinUtils;
import app.theme.ThemeUtils;
import anim2.TipsFrameAnim;
import iconstyle.AnimConfig;
import iconstyle.IconAnimationUtils;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherSpecialConstants;
import log2.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

/**
 * Presenter for one screen's cell grid. It finds free areas, moves items and runs the tips icon
 * frame animation. occupied holds the grid state used for drops.
 */
public class CellPresenter implements ScreenLayoutOps {
    public CellGridView cellLayout;
    public Context context;
    public ShortcutAndWidgetContainer cellGrid;
    public boolean hasPendingLayout;
    public boolean itemPlacementDirty;
    public boolean animateOnLayout;
    public AnimationDrawable animationDrawable;
    public GridOccupancy occupancy;
    public GridOccupancy occupied;
    public boolean isAnimating = false;
    public ArrayList<View> dragViews = new ArrayList<>();
    public ImageView dragIcon;
    public boolean hasHighlight = false;
    public final Stack<Rect> rectPool = new Stack<>();
    public final int[] cellXY;
    public final int[] cellBuffer;
    public boolean[][] blockedCells;

    @Override
    public int[] findNearestArea(int targetX, int targetY, int spanX, int spanY,
                                 int minSpanX, int minSpanY, boolean ignoreOccupied, int[] result, int[] actualSize) {
        initRectPool();
        int cellCountX = this.cellLayout.getCellCountX();
        int cellCountY = this.cellLayout.getCellCountY();
        int cellWidth = this.cellLayout.getCellWidth();
        int cellHeight = this.cellLayout.getCellHeight();
        int widthGap = this.cellLayout.getWidthGap();
        int heightGap = this.cellLayout.getHeightGap();
        // The target point is taken as the centre of a minSpanX by minSpanY block, so it is
        // shifted back by half the extra span to give the centre of its top-left cell. That point
        // is what each 1x1 cell centre is measured against below. Example: cellWidth 100, widthGap
        // 20 and minSpanX 3 give a shift of (120 * 2) / 2 = 240 px.
        int targetCenterX = targetX - (((cellWidth + widthGap) * (minSpanX - 1)) / 2);
        int targetCenterY = targetY - (((cellHeight + heightGap) * (minSpanY - 1)) / 2);
        double hv = Double.MAX_VALUE;
        double minDistance = hv;
        int[] bestXY = result != null ? result : new int[2];
        Rect bestRect = new Rect(-1, -1, -1, -1);
        Stack<Rect> validRegions = new Stack<>();

        // Non-positive spans, or a minimum span smaller than the requested span, return the
        // caller's array untouched rather than -1,-1. The rect pool was already refilled above.
        if (spanX <= 0 || spanY <= 0 || minSpanX <= 0 || minSpanY <= 0 || minSpanX < spanX || minSpanY < spanY) {
            return bestXY;
        }

        // The loop bounds keep the whole spanX by spanY block inside the grid.
        for (int y = 0; y < cellCountY - (spanY - 1); y++) {
            for (int x = 0; x < cellCountX - (spanX - 1); x++) {
                int spanRight = -1;
                int spanTop = -1;
                // With ignoreOccupied true, any start cell whose block touches an occupied cell is
                // skipped. With it false, occupancy is not checked here.
                if (ignoreOccupied) {
                    boolean fail = false;
                    done:
                    for (int i = 0; i < spanX; i++) {
                        for (int j = 0; j < spanY; j++) {
                            if ((this.occupied != null) && (this.occupied.isOccupied(x + i, y + j))) {
                                fail = true;
                                break done;
                            }
                        }
                    }
                    if (fail) {
                        continue;
                    }
                    spanRight = spanX;
                    spanTop = spanY;
                    boolean[] stop = {spanX >= minSpanX, spanY >= minSpanY};
                    boolean reduceHorizontal = true;
                    // Grows the free block one column, then one row, in turn. Each axis stops when
                    // it reaches its minSpan, hits the grid edge or hits an occupied cell. An axis
                    // that already meets its minSpan starts out stopped.
                    while (stop[0] == false || stop[1] == false) {
                        if (reduceHorizontal && !stop[0]) {
                            for (int j = 0; j < spanTop; j++) {
                                // The column index x + spanRight is the one about to be added, so
                                // anything past cellCountX - 1 lies off the grid.
                                if (x + spanRight > (cellCountX - 1) ||
                                        ((this.occupied != null) && (this.occupied.isOccupied(x + spanRight, y + j)))) {
                                    stop[0] = true;
                                    break;
                                }
                            }
                            if (!stop[0]) {
                                spanRight++;
                            }
                        } else if (!stop[1]) {
                            for (int i = 0; i < spanRight; i++) {
                                if (y + spanTop > (cellCountY - 1) ||
                                        ((this.occupied != null) && (this.occupied.isOccupied(x + i, y + spanTop)))) {
                                    stop[1] = true;
                                    break;
                                }
                            }
                            if (!stop[1]) {
                                spanTop++;
                            }
                        }
                        stop[0] = stop[0] || spanRight >= minSpanX;
                        stop[1] = stop[1] || spanTop >= minSpanY;
                        reduceHorizontal = !reduceHorizontal;
                    }
                }
                RegionPointUtil.getCellCenterPoint((CellLayout) this.cellLayout, x, y, 1, 1, cellXY);
                // Every candidate takes one Rect from the pool. Once the pool is empty, this row
                // is abandoned and later rows find it empty too, so the scan ends early.
                if (!this.rectPool.empty()) {
                    Rect boundRect = this.rectPool.pop();
                    boundRect.set(x, y, x + spanRight, y + spanTop);
                    boolean boundInFlag = false;
                    for (Rect r : validRegions) {
                        if (r.contains(boundRect)) {
                            boundInFlag = true;
                            break;
                        }
                    }
                    validRegions.push(boundRect);
                    double bestDistance = Math.hypot(cellXY[0] - targetCenterX, cellXY[1] - targetCenterY);
                    // A candidate that lies inside an earlier candidate cannot win on distance
                    // alone. A candidate that contains the current best replaces it whatever its
                    // distance.
                    if ((bestDistance < minDistance && !boundInFlag) || boundRect.contains(bestRect)) {
                        minDistance = bestDistance;
                        bestXY[0] = x;
                        bestXY[1] = y;
                        if (actualSize != null) {
                            actualSize[0] = spanRight;
                            actualSize[1] = spanTop;
                        }
                        bestRect.set(boundRect);
                    }
                } else {
                    break;
                }
            }
        }
        // If minDistance never moved from its start value, no candidate was taken, and the result
        // is reported as -1,-1.
        if (minDistance == hv) {
            bestXY[0] = -1;
            bestXY[1] = -1;
        }
        // Every Rect pushed onto validRegions goes back to the pool here. A return path that
        // skipped this would slowly drain the pool.
        restorePushedRects(validRegions);
        return bestXY;
    }

    public boolean isTipsAnimating() {
        return hasHighlight;
    }

    /**
     * Marks the tips frame as finished in global settings and in the environment state, then gives
     * every tips icon its drawable from IconManager. Only children below childCount are visited.
     */
    public final void restoreTipsIcons(int childCount) {
        Settings.Global.putInt(LauncherApplication.getInstance().getContentResolver(),
                "old_project_update_rom12_tips_frame", 1);
        LauncherEnvironmentManager.getInstance().setTipsFrameState(1);
        for (int i = 0; i < childCount; i++) {
            View itemIcon = this.cellGrid.getChildAt(i);
            if (itemIcon instanceof ItemIcon) {
                ItemIcon itemIcon2 = (ItemIcon) itemIcon;
                if (itemIcon2.getComponentName() != null && itemIcon2.getPresenter() != null && "com.vivo.Tips".equals(itemIcon2.getComponentName().getPackageName())) {
                    itemIcon2.setIcon(IconManager.getInstance().getDrawable(itemIcon2.getPresenter().getInfo()), null);
                }
            }
        }
    }

    @Override
    public void setIsCurrentPaged(boolean isCurrent) {
        // Children are told about the page change only when the flag actually changes.
        if (this.animateOnLayout != isCurrent) {
            this.animateOnLayout = isCurrent;
            int childCount = this.cellGrid.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = this.cellGrid.getChildAt(i);
                if (child instanceof ItemIcon) {
                    ((ItemIcon) child).setInCurrentPage(this.animateOnLayout);
                } else if (child instanceof LauncherAppWidgetHostView) {
                    ((LauncherAppWidgetHostView) child).setInCurrentPage(this.animateOnLayout);
                }
            }
        }
    }

    @Override
    public void setItemPlacementDirty(boolean dirty) {
        this.itemPlacementDirty = dirty;
    }

    public final CellLayout getCurrentScreenLayout() {
        if (Launcher.getInstance() != null && Launcher.getInstance().getWorkspace() != null) {
            return Launcher.getInstance().getWorkspace().getCurrentScreen();
        }
        return null;
    }

    public void stopTipsAnimation() {
        if (animationDrawable != null) {
            animationDrawable.selectDrawable(86);
            animationDrawable.stop();
        }
        hasHighlight = false;
        if (dragIcon != null) {
            dragIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public GridOccupancy getDropState() {
        return this.occupied;
    }

    /**
     * The x match is checked before the y match, so 2 wins when both match. With no drag info the
     * result is 0.
     */
    public final int getCellDirection(int cellX, int cellY) {
        DragObject dragObject = DragObject.getInstance();
        com.evmerel.launcher2.data.info.ItemInfo2 info2 = dragObject.getDragInfo();
        if (info2 != null) {
            if (cellX == info2.getAttributeType()) {
                return 2;
            }
            if (cellY == info2.getPriority()) {
                return 1;
            }
        }
        return 0;
    }

    @SuppressLint("PerformanceDetector")
    public void startTipsAnimation() {
        // Every early exit below calls restoreTipsIcons, so a failed setup always leaves the tips
        // icons showing their normal drawable.
        int childCount = this.cellGrid.getChildCount();
        List<LauncherActivityInfo> activityList = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance()).getActivityList("com.vivo.Tips", UserHandleCompat.getMyUser());
        if (activityList != null && !activityList.isEmpty()) {
            for (LauncherActivityInfo launcherActivityInfo : activityList) {
                if (launcherActivityInfo == null || launcherActivityInfo.getComponentName() == null || !"com.vivo.Tips".equals(launcherActivityInfo.getComponentName().getPackageName())) {
                    Logger.debug("Launcher.CellLayoutPresenter", "tipsFrameAnim.info or ComponentName is null.");
                    restoreTipsIcons(childCount);
                    return;
                }
                IconManager.getInstance().updateIconDrawable(launcherActivityInfo);
            }
            int i;
            try {
                String str = (String) AnimConfig.getInstance().getFrameNumMap().get("com.vivo.Tips");
                Logger.debug("Launcher.CellLayoutPresenter", "tipsFrameAnim.whiteBackground is null. s: " + str);
                i = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                Logger.errorWithThrowable("Launcher.CellLayoutPresenter", "tipsFrameAnim:", e);
                restoreTipsIcons(childCount);
                return;
            }
            Bitmap loadWhiteBackground = TipsFrameAnim.loadWhiteBackground();
            if (loadWhiteBackground == null) {
                restoreTipsIcons(childCount);
                return;
            } else if (TipsFrameAnim.loadBeforeUpdateIcon() == null) {
                Logger.debug("Launcher.CellLayoutPresenter", "tipsFrameAnim.whiteBackground is null.");
                restoreTipsIcons(childCount);
                return;
            } else {
                String str2 = ThemeUtils.getAnimIconPath() + "com.vivo.Tips";
                // The theme's animation folder is used when present; otherwise the fixed system
                // folder is used. Frame 0 is decoded first as a probe and also sets the overlay
                // size.
                if (!new File(str2).exists()) {
                    str2 = "/oem/etc/theme/icons/anim/com.vivo.Tips";
                }
                Bitmap decodeFileScaled = BitmapUtils.decodeFileScaled(str2 + "/0.png", "CellPreTipsAnim");
                Logger.debug("Launcher.CellLayoutPresenter", "tipsFrameAnim.tipsBitmapPath: " + str2 + ", tipsBitmap: " + decodeFileScaled);
                if (decodeFileScaled == null) {
                    Logger.debug("Launcher.CellLayoutPresenter", "tipsFrameAnim.tipsBitmap is null.");
                    restoreTipsIcons(childCount);
                    return;
                }
                this.dragIcon = new ImageView(LauncherApplication.getInstance());
                float[] exploreFolderIconScale = TipsFrameAnim.getExploreFolderIconScale();
                if (exploreFolderIconScale == null) {
                    restoreTipsIcons(childCount);
                    return;
                }
                int[] iArr = new int[2];
                Resources resources = Launcher.getInstance().getResources();
                Bitmap beforeUpdateIcon = TipsFrameAnim.loadBeforeUpdateIcon();
                Logger.debug("Launcher.CellLayoutPresenter", "tipsFrameAnim.oldTipsBitmap: " + beforeUpdateIcon);
                // This is final so the delayed runnable can animate from the same old drawable.
                final Drawable oldTipsDrawable = new CopyableBitmapDrawable(Launcher.getInstance().getResources(), beforeUpdateIcon);
                for (int i2 = 0; i2 < childCount; i2++) {
                    View childAt = this.cellGrid.getChildAt(i2);
                    if (childAt instanceof ItemIcon) {
                        ItemIcon itemIcon = (ItemIcon) childAt;
                        if (itemIcon.getComponentName() != null && "com.vivo.Tips".equals(itemIcon.getComponentName().getPackageName())) {
                            this.hasHighlight = true;
                            itemIcon.setIconBitmap(loadWhiteBackground, null);
                            itemIcon.getLocationInWindow(iArr);
                            int i3 = iArr[0];
                            int i4 = iArr[1];
                            int x0 = LauncherEnvironmentManager.getInstance().getIconSize() / 2;
                            int intrinsicHeight2 = oldTipsDrawable.getIntrinsicHeight() / 2;
                            // The overlay is frame 0 scaled per axis and centred on the icon.
                            // Example: icon x 100 and icon size 144 give a centre of 172; a 200 px
                            // frame at scale 0.5 is 100 wide, so its left edge is 122.
                            int width = (int) (((float) decodeFileScaled.getWidth()) * exploreFolderIconScale[0]);
                            int height = (int) (((float) decodeFileScaled.getHeight()) * exploreFolderIconScale[1]);
                            // Frame is centered on the icon's horizontal center and its drawable's vertical center
                            float f = (float) (i3 + x0);
                            int width2 = (int) (f - ((float) decodeFileScaled.getWidth()) * exploreFolderIconScale[0] / 2.0f);
                            float f2 = (float) (i4 + intrinsicHeight2);
                            int height2 = (int) (f2 - ((float) decodeFileScaled.getHeight()) * exploreFolderIconScale[1] / 2.0f);
                            int width3 = (int) (f - ((float) decodeFileScaled.getWidth()) * exploreFolderIconScale[0] / 2.0f + ((float) decodeFileScaled.getWidth()) * exploreFolderIconScale[0]);
                            int height3 = (int) (f2 - ((float) decodeFileScaled.getHeight()) * exploreFolderIconScale[1] / 2.0f + ((float) decodeFileScaled.getHeight()) * exploreFolderIconScale[1]);
                            // There is only one dragIcon. With several matching icons it is
                            // repositioned for each one, so only the last placement stays.
                            IconAnimationUtils.getInstance().animViews.add(this.dragIcon);
                            this.dragIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(width, height);
                            marginLayoutParams.setMargins(width2, height2, width3, height3);
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(marginLayoutParams);
                            AnimationDrawable animationDrawable2 = new AnimationDrawable();
                            this.dragIcon.setBackground(null);
                            float translationX = itemIcon.getTranslationX();
                            this.dragIcon.setTranslationX(translationX);
                            // Frames that fail to decode are skipped, so the drawable can hold
                            // fewer than i frames.
                            for (int i5 = 0; i5 < i; i5++) {
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append("/");
                                sb2.append(String.valueOf(i5));
                                sb2.append(".png");
                                Bitmap decodeFileScaled2 = BitmapUtils.decodeFileScaled(str2 + sb2, "CellPreTipsAnim_2");
                                if (decodeFileScaled2 != null) {
                                    // AnimationDrawable takes the frame duration in milliseconds,
                                    // so each frame shows for 33 ms.
                                    animationDrawable2.addFrame(new CopyableBitmapDrawable(resources, decodeFileScaled2), 33);
                                }
                            }
                            animationDrawable2.setOneShot(true);
                            this.dragIcon.setImageDrawable(animationDrawable2);
                            animationDrawable2.start();
                            this.dragIcon.setAlpha(1.0f);
                            this.dragIcon.setVisibility(View.VISIBLE);
                            if (!(Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null)) {
                                // The view is detached first so that addView never receives a view
                                // that is already a child of the drag layer.
                                if (Launcher.getInstance().getDragLayer().indexOfChild(this.dragIcon) >= 0) {
                                    Launcher.getInstance().getDragLayer().removeView(this.dragIcon);
                                }
                                Launcher.getInstance().getDragLayer().addView(this.dragIcon, layoutParams);
                            }
                        }
                    }
                }
                final int i7 = childCount;
                // The restore runs after i frames of 33 ms each, for example 30 frames wait 990
                // ms. The delay counts configured frames, not the frames actually added.
                int i8 = i * 33;
                if (Launcher.getInstance() != null) {
                    // Once all frames have played, restore the real icon with a change animation
                    Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CellPresenter.setPreviewShown(CellPresenter.this, false);
                            for (int i = 0; i < i7; i++) {
                                View childAt = cellGrid.getChildAt(i);
                                if (childAt instanceof ItemIcon) {
                                    ItemIcon itemIcon = (ItemIcon) childAt;
                                    // Only the first matching icon within the captured child count
                                    // is restored, because the loop returns after it.
                                    if (itemIcon.getComponentName() != null && itemIcon.getPresenter() != null && "com.vivo.Tips".equals(itemIcon.getComponentName().getPackageName())) {
                                        itemIcon.setIcon(LauncherApplication.getInstance().getDrawable(2131231960), null);
                                        Drawable drawable = IconManager.getInstance().getDrawable(itemIcon.getPresenter().getInfo());
                                        IconAnimationUtils.getInstance().startIconChangeAnim(cellGrid, oldTipsDrawable, drawable, IconAnimationUtils.getInstance().animViews);
                                        return;
                                    }
                                }
                            }
                        }
                    }, (long) i8);
                }
            }
        } else {
            Logger.debug("Launcher.CellLayoutPresenter", "activityInfos is null");
            restoreTipsIcons(childCount);
        }
    }

    /**
     * Returns three sets keyed by LayoutObserver types. Folders add their preview click-icon infos
     * to the app set and themselves to the folder set. Suggest or copilot widgets go into both the
     * app set and the widget set. Component groups add their children to the app set.
     */
    public HashMap<String, HashSet> getItemInfosInCellLayout() {
        HashSet hashSet = new HashSet();
        HashSet hashSet2 = new HashSet();
        HashSet hashSet3 = new HashSet();
        HashMap<String, HashSet> hashMap = new HashMap<>();
        for (int i = 0; i < this.cellGrid.getChildCount(); i++) {
            View childAt = this.cellGrid.getChildAt(i);
            if (childAt instanceof AppIcon) {
                hashSet.add(((AppIcon) childAt).getInfo());
            } else if (childAt instanceof ShortcutIcon) {
                hashSet.add(((ShortcutIcon) childAt).getInfo());
            } else if (childAt instanceof LauncherAppWidgetHostView) {
                com.evmerel.launcher2.data.info.WidgetInfo3 info = ((LauncherAppWidgetHostView) childAt).getInfo();
                hashSet.add(info);
                if (OblaLinUtils.isSuggestOrCopilot(info)) {
                    hashSet3.add(info);
                }
            } else if (childAt instanceof OriginFolderIcon) {
                OriginFolderIcon originFolderIcon = (OriginFolderIcon) childAt;
                com.evmerel.launcher2.data.info.ItemInfo2 info2 = originFolderIcon.getInfo();
                hashSet.addAll(originFolderIcon.getPreViewOriginFolderClickIconInfos());
                if (info2 instanceof com.evmerel.launcher2.data.info.FolderInfo) {
                    hashSet2.add((com.evmerel.launcher2.data.info.FolderInfo) info2);
                }
            } else if (childAt instanceof ComponentIcon) {
                com.evmerel.launcher2.data.info.ItemInfo2 info3 = ((ComponentIcon) childAt).getInfo();
                if (info3 instanceof com.evmerel.launcher2.data.info.ComponentGroupInfo) {
                    hashSet.addAll(((com.evmerel.launcher2.data.info.ComponentGroupInfo) info3).getChildren());
                }
            }
        }
        hashMap.put(LayoutObserver.TYPE_FOLDER, hashSet2);
        hashMap.put(LayoutObserver.TYPE_SUG_WIDGET, hashSet3);
        hashMap.put(LayoutObserver.TYPE_APP, hashSet);
        Logger.debug("Launcher.CellLayoutPresenter", "getItemInfoInCellLayout app size= " + hashSet.size() + "; folder size = " + hashSet2.size() + "; subWidget size= " + hashSet3.size());
        return hashMap;
    }

    /**
     * Only one cell is marked at the target and one cleared at the old start, so this fits 1x1
     * regions. The region's start is updated after the grid.
     */
    public final void moveCellInfo(GridOccupancy occupied, int[] toXY, Region2 from) {
        occupied.markCell(toXY[0], toXY[1], true);
        occupied.markCell(from.startX, from.startY, false);
        from.startX = toXY[0];
        from.startY = toXY[1];
    }

    public final boolean attemptPushInDirectionForHotseat(ArrayList<View> intersectingViews, Rect occupied, int[] direction, View dragView, ArrangeState solution) {
        Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness, "attemptPushInDirectionForHotseat:");
        if (pushViewsAsideSimple(intersectingViews, occupied, direction, dragView, solution)) {
            Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness, "attemptPushInDirectionForHotseat main direction success");
            return true;
        }
        // The direction array is reversed in place and stays reversed after the second attempt,
        // whether it succeeds or not.
        direction[0] = direction[0] * -1;
        direction[1] = direction[1] * -1;
        if (pushViewsAsideSimple(intersectingViews, occupied, direction, dragView, solution)) {
            Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness, "attemptPushInDirectionForHotseat alternative direction success");
            return true;
        }
        return false;
    }

    @Override
    public boolean isCellFree(int cellXY, int[] blockGrid) {
        // The cellXY argument is not used; only blockGrid and blockedCells decide the result.
        return findFirstOccupiedCell(blockGrid, this.blockedCells);
    }

    /**
     * The result list is reused when given and cleared first. When virtualResult is given,
     * multi-cell children are marked in it and left out of the list.
     */
    public ArrayList<View> getSortedChildren(ArrayList<View> result, final boolean isLandscape, GridOccupancy virtualResult) {
        int childCount = this.cellGrid.getChildCount();
        if (result == null) {
            result = new ArrayList<>(childCount);
        } else {
            result.clear();
        }
        for (int i = 0; i < childCount; i++) {
            View child = this.cellGrid.getChildAt(i);
            boolean addToList = true;
            if (virtualResult != null) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                // Multi-cell items are only marked as occupied, not listed
                if (lp.cellHSpan > 1 || lp.cellVSpan > 1) {
                    virtualResult.markCells(lp.getCellX(), lp.getCellY(), lp.cellHSpan, lp.cellVSpan, true);
                    addToList = false;
                }
            }
            if (addToList) {
                result.add(child);
            }
        }
        final int countX = this.cellLayout.getCellCountX();
        final int countY = this.cellLayout.getCellCountY();
        Collections.sort(result, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                CellLayout.LayoutParams alp = (CellLayout.LayoutParams) a.getLayoutParams();
                CellLayout.LayoutParams blp = (CellLayout.LayoutParams) b.getLayoutParams();
                // Children are sorted by x + y * stride. Landscape uses the tmp cells and countX
                // as the stride; portrait uses the real cells and countY. Example: stride 4 and
                // cell (1,2) give a key of 9.
                int reverseA = (isLandscape ? alp.getTmpCellX() : alp.getCellX())
                        + ((isLandscape ? alp.getTmpCellY() : alp.getCellY()) * (isLandscape ? countX : countY));
                int reverseB = (isLandscape ? blp.getTmpCellX() : blp.getCellX())
                        + ((isLandscape ? blp.getTmpCellY() : blp.getCellY()) * (isLandscape ? countX : countY));
                return reverseA - reverseB;
            }
        });
        return result;
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        if (occupied == null) {
            Logger.error("Launcher.CellLayoutPresenter", "onDragEnter mOccupied is null, return.");
            return;
        }
        Logger.debug("Launcher.Drag", "onDragEnter...screenId:" + getScreenId() + ", rank:" + getItemInfo().getRank());
        Logger.debug("Launcher.Drag", "onDragEnter...availableCellsCount:" + occupied.countVacantCells() + ", dragItemCount:" + dragObject.getDragItemCount());
    }

    @Override
    public boolean findSpotForItems(int pixelX, int pixelY, int minSpanX, int minSpanY, List<View> cells, int[] cellXY) {
        // Occupied cells are not skipped in this search, so the spot found may overlap existing
        // views.
        int[] targetPos = findNearestArea(pixelX, pixelY, minSpanX, minSpanY, minSpanX, minSpanY, false, cellXY, null);
        collectOverlappingViews(targetPos[0], targetPos[1], minSpanX, minSpanY, cells, null);
        // The return value comes from this.dragViews, not from the cells list passed in.
        return !this.dragViews.isEmpty();
    }

    public final void moveViewToNearestSpot(View child, int[] newCellXY, GridOccupancy occupied, ArrangeState solution, boolean alreadyReplan) {
        if (solution == null) {
            return;
        }
        Region2 region2 = solution.positions.get(child);
        if (region2 == null) {
            return;
        }
        int originalX = newCellXY[0];
        int originalY = newCellXY[1];
        int gridWidth = this.cellLayout.getCellCountX();
        int gridHeight = this.cellLayout.getCellCountY();
        boolean cellPlaced = true;
        int startY = originalY;
        // Cells are scanned row by row from newCellXY. On the start row, columns before originalX
        // are skipped unless alreadyReplan is set.
        for (int i = startY; i < gridHeight; i++) {
            for (int j = 0; j < gridWidth; j++) {
                if ((i != startY || j >= originalX || alreadyReplan) && !occupied.isOccupied(j, i)) {
                    // newCellXY is overwritten with each vacant cell visited until one is rejected
                    // for lack of room. After that it keeps that cell, which can differ from where
                    // the region lands.
                    if (cellPlaced) {
                        newCellXY[0] = j;
                        newCellXY[1] = i;
                    }
                    // Region2 endX and endY are used as span sizes here, not end coordinates. A
                    // 1x1 item takes the first vacant cell, even when replanning.
                    if (region2.endX == 1 && region2.endY == 1) {
                        if (region2.startX != j || region2.startY != i) {
                            this.isAnimating = true;
                        }
                        region2.startX = j;
                        region2.startY = i;
                        occupied.markCells(j, i, 1, 1, true);
                        return;
                    } else if (j + region2.endX <= gridWidth && i + region2.endY <= gridHeight && occupied.isRegionVacant(j, i, region2.endX, region2.endY)) {
                        if (!alreadyReplan) {
                            if (region2.startX != j || region2.startY != i) {
                                this.isAnimating = true;
                            }
                            region2.startX = j;
                            region2.startY = i;
                            occupied.markCells(j, i, region2.endX, region2.endY, true);
                            return;
                        } else if (region2.startX == j && region2.startY == i) {
                            region2.startX = j;
                            region2.startY = i;
                            occupied.markCells(j, i, region2.endX, region2.endY, true);
                            return;
                        }
                        // When replanning, only the view's current cell is accepted
                        continue;
                    }
                    cellPlaced = false;
                }
            }
        }
        Logger.error("Launcher.CellLayoutPresenter", "Didn't find position for view : cellXY=(" + region2.startX + ", " + region2.startY + "), spanXY=(" + region2.endX + ", " + region2.endY + "), " + child);
        // No spot was found, so the region keeps its old start and isAnimating is cleared.
        this.isAnimating = false;
    }
}
