/*
 * A launcher app icon that can show a small morph button in its bottom-right corner and picks its
 * face from the morph drawable its MorphIconPresenter builds for the current cell span. Icon loads
 * go through setMorphItemIcon, loadMorphItemIcon or onDropPreview: each calls initMorph, asks the
 * presenter for a morph drawable, and passes it with the plain drawable to applyIconDrawable,
 * which picks the final image by order index and the icon-animation flags. showMorphBtn and
 * hideMorphBtn drive a lazily created BadgeIcon drawn in onDraw. onMeasure computes the button
 * rectangles that onTouchEvent hit-tests. Static button drawables are shared by every instance.
 */
package com.evmerel.launcher2.exploredesktop.ui.icon;

import app.launcher.contract.FolderEditor;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Trace;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.loading.LauncherLoadManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.TipsManager;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.AppIcon;
import com.evmerel.launcher2.ui.icon.BadgeIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;

import app.grid.BadgeRenderer;
import app.grid.CellLayout2;
import app.grid.Region2;

import app.launcher.LauncherModel;
import app.launcher.layout.LayoutMetrics;
import app.launcher.settings.ScreenScaler;
import launcher.transition.LauncherTransitionController;
import app.theme.ThemeUtils;
import app.badge.NotificationBadgeSwitchManager;
import app.clone.CloneAppManager;
import app.collection.VersionedSparseArray;
import app.morph.MorphController;
import app.uninstall2.AppExecutors;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;
import app.workspace.MorphIconPresenter;
import workspace.WorkspacePresenter;
import calendar.icon.DynamicClockIcon;
import calendar.icon.DynamicIconBase;
import dispatch.ReportParam;
import launcher.appflag.AppActivateFlagManager;
import log2.Logger;

import java.util.HashMap;

public class MorphItemIcon extends AppIcon {
    private static final String TAG = "Launcher.AppIcon";
    /**
     * Badge that draws the morph button; created on the first showMorphBtn call and reused, so it
     * stays null until then.
     */
    public BadgeIcon morphBtnIcon;
    /**
     * Button bounds from onMeasure, grown on every side by morphBtnShrinkOffset.
     */
    public Rect morphBtnRect = new Rect();
    public Rect morphBtnClickRect = new Rect();
    /**
     * Hit rectangle whose left and top move by the difference between scaled and unscaled size
     * when the recents scale applies; see onMeasure.
     */
    public Rect morphBtnClickRectWithShrinkOffset = new Rect();
    /**
     * True while the button counts as visible for touch handling; onDraw clears it whenever the
     * button is not drawn, so presses are ignored then.
     */
    public boolean morphBtnShown;
    /**
     * Visibility as set by showMorphBtn and hideMorphBtn only; isMorphBtnShow reads this, not
     * morphBtnShown.
     */
    public boolean morphBtnShowing;
    public int morphBtnMargin;
    public int morphBtnShrinkOffset;
    public AsyncTask<Void, Void, String> bitmapTask;
    public boolean morphBtnPressed;
    /**
     * Set outside this class; openFolderOnClick and onClickMorphBtn read it to tell a button click
     * from a plain icon click.
     */
    public boolean clickOnMorphBtn = false;
    /**
     * When true the button is drawn with alpha 1, nearly invisible, instead of its show-progress
     * alpha.
     */
    public boolean shouldHideBeforeDragEnd = false;
    public int[] tmpPosition = new int[2];
    /**
     * Refreshed from LauncherConfig on each button draw and added to both translate offsets.
     */
    public int morphButtonGap = 0;
    /**
     * Static, so one mutated drawable is shared by every MorphItemIcon; its alpha is reset on each
     * drawProgress call.
     */
    public static Drawable activeMorphBtnDrawable = null;
    public static Drawable normalMorphBtnDrawable = null;

    public MorphItemIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loaded once per process; mutate() keeps the alpha changes made while drawing the button
        // off other users of the same resource.
        if (activeMorphBtnDrawable == null) {
            activeMorphBtnDrawable = getResources().getDrawable(R.drawable.badge_morph, null).mutate();
        }

        if (normalMorphBtnDrawable == null) {
            normalMorphBtnDrawable = getResources().getDrawable(R.drawable.badge_morph_shadow, null).mutate();
        }
        Resources res = context.getResources();
        morphBtnMargin = res.getDimensionPixelSize(R.dimen.morph_button_margin);
        morphBtnShrinkOffset = res.getDimensionPixelSize(R.dimen.morph_button_shrink_offset);
    }

    @Override
    public CellLayout2 getCellAndSpan() {
        // Returns null when the presenter has no morph info or the info has no location; callers
        // that call getKind on the result need a located item.
        ItemInfo2 info = getPresenter().getMorphItemInfo2();
        if (info != null && info.getLocation() != null) {
            ItemLocation location = info.getLocation();
            return new CellLayout2(location.getCellX(), location.getCellY(),
                    location.getSpanX(), location.getSpanY());
        }
        Logger.d(TAG, "getCellAndSpan return null");
        return null;
    }

    public boolean getIsMorphBtnShow() {
        return morphBtnShown;
    }

    public Rect getMorphBtnClickRect() {
        return morphBtnClickRect;
    }

    public Rect getMorphBtnClickRectWithShrinkOffset() {
        return this.morphBtnClickRectWithShrinkOffset;
    }

    public Rect getMorphBtnRect() {
        return morphBtnRect;
    }

    public int getMorphButtonGap() {
        return this.morphButtonGap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The badge draws only when morphing is supported and showMorphBtn has marked it shown.
        // Otherwise morphBtnShown is cleared, which turns off the button press in onTouchEvent.
        if (getPresenter().isSupportMorph() && isMorphBtnShow()) {
            if (morphBtnIcon != null) {
                morphBtnIcon.draw(canvas);
            }
        } else {
            morphBtnShown = false;
        }
    }

    @Override
    public void onMeasure(int ws, int hs) {
        super.onMeasure(ws, hs);
        // Size comes from the active drawable even when the normal one is displayed, so both are
        // expected to share dimensions.
        Drawable morphBtnDrawable = activeMorphBtnDrawable;
        int btnWidth = morphBtnDrawable.getIntrinsicWidth();
        int btnHeight = morphBtnDrawable.getIntrinsicHeight();
        int bottomPadding = LauncherConfig.getInstance().getBottomPadding();
        int rightPadding = LauncherConfig.getInstance().getRightPadding();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int scaledWidth;
        int scaledHeight;

        Launcher launcher = Launcher.getInstance();
        WorkspacePresenter recentsModel;
        // In the two menu states the recents presenter scale shrinks the view, so the paddings and
        // the measured size used for the scaled hit box are multiplied by it.
        if (launcher != null && (launcher.getState() == Launcher.LauncherState.MENU
                || launcher.getState() == Launcher.LauncherState.MENU_ALL_APPS)
                && (recentsModel = launcher.getRecentsModel()) != null) {
            float scale = recentsModel.getScale();
            scaledWidth = (int) (width * scale);
            scaledHeight = (int) (height * scale);
            bottomPadding = (int) (bottomPadding * scale);
            rightPadding = (int) (rightPadding * scale);
        } else {
            scaledWidth = width;
            scaledHeight = height;
        }
        // Example without scale: width 200, height 220, rightPadding 20, bottomPadding 30, button
        // 48x48, margin 4 gives left 136, top 146, right 184, bottom 194. With shrink offset 6
        // both rects become (130, 140, 190, 200).
        int left = width - rightPadding - btnWidth + morphBtnMargin;
        int top = height - bottomPadding - btnHeight + morphBtnMargin;
        int right = btnWidth + left;
        int bottom = btnHeight + top;
        morphBtnRect.set(left - morphBtnShrinkOffset, top - morphBtnShrinkOffset, right
                + morphBtnShrinkOffset, bottom + morphBtnShrinkOffset);
        morphBtnClickRect.set(left - morphBtnShrinkOffset, top - morphBtnShrinkOffset, right
                + morphBtnShrinkOffset, bottom + morphBtnShrinkOffset);
        // Example with scale 0.8 and the sizes above: paddings become 16 and 24, so left 140 and
        // top 152. Scaled size 160x176 gives (140-200+160-6, 152-220+176-6, 194, 206) = (94, 102,
        // 194, 206).
        morphBtnClickRectWithShrinkOffset.set(left - width + scaledWidth - morphBtnShrinkOffset,
                top - height + scaledHeight - morphBtnShrinkOffset, right + morphBtnShrinkOffset,
                bottom + morphBtnShrinkOffset);
    }

    public static Drawable getActiveMorphBtnDrawable() {
        return activeMorphBtnDrawable;
    }

    public static Drawable getNormalMorphBtnDrawable() {
        return normalMorphBtnDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the morph animation plays every touch is consumed, so neither the button nor the
        // icon reacts.
        if (getPresenter().isPlayingMorphAnim()) {
            Logger.d(TAG, "onTouchEvent isPlayingMorphAnim == true");
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down inside the button area claims the gesture only if the button is currently
                // shown.
                if (morphBtnClickRect.contains((int) event.getX(), (int) event.getY()) &&  morphBtnShown) {
                    morphBtnPressed = true;
                    return true;
                }
                // a down outside the button falls through to the up check; a cancelled press is
                // cleared below
            case MotionEvent.ACTION_UP:
                if (morphBtnPressed && morphBtnShown) {
                    // Because forceAnim is false, this reports the click but starts the animation
                    // only when clickOnMorphBtn is already set.
                    onClickMorphBtn("MorphItemIcon ACTION_UP",false);
                    morphBtnPressed = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Drops a pending button press so a later up does not fire onClickMorphBtn.
                morphBtnPressed = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    public void setDrawableWithAlpha(Drawable drawable, int newState) {
        // Requires a located morph item, since getKind is called on the result. The style is set
        // up before the dynamic drawable is requested, and the "D_" tag keys clone badges for this
        // path.
        CellLayout2 cellLayout2 = getCellAndSpan();
        getPresenter().initMorphWithStyle(newState);
        Drawable morphDrawable = getPresenter().getDynamicMorphDrawable(cellLayout2, newState);
        applyIconDrawable(drawable, getPresenter().getInfo(), morphDrawable, cellLayout2.getKind(), false, "D_");
    }

    public void onDropPreview(final ItemInfo2 info, final ItemAttribute itemAttribute, final Drawable drawable) {
        Logger.d(TAG, "setDynamicIconUI title:" + getTitle());
        final CellLayout2 cellAndSpan = getCellAndSpan();
        // A package listed in the icon status map forces the presenter to rebuild its drawable
        // before initMorph runs.
        final String statusKey = getComponentName().getPackageName() + ".icon.status";
        HashMap<String, Integer> iconStatusMap = LauncherEnvironmentManager.getInstance().getIconStatusMap();
        if (iconStatusMap != null && iconStatusMap.containsKey(statusKey)) {
            getPresenter().setNeedReloadDrawable(true);
        }
        getPresenter().initMorph();
        // The morph drawable is built on the calling thread; binding, title and drawable are
        // applied later on the launcher handler. Without a handler nothing is applied.
        final Drawable morphDrawable = getPresenter().getMorphDrawable(cellAndSpan);
        if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
            Launcher.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Trace.traceBegin(8L, "setDynamicIconUI_morph_" + MorphItemIcon.this.getTitle());
                    // bindInfo runs first so the attribute title set next replaces whatever title
                    // binding applied.
                    MorphItemIcon.this.bindInfo(itemAttribute);
                    if (itemAttribute != null && !TextUtils.isEmpty(info.getAttribute().getTitle())) {
                        MorphItemIcon.this.setTitle(info.getAttribute().getTitle().toString());
                    }
                    // The activate flag shows only for activatable items whose order index is not
                    // -101 and only when isAnimDisabled is true; any other case hides it.
                    if (AppActivateFlagManager.getInstance().isActivatable(info)
                            && info.getOrderIndex() != -101L
                            && LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                        MorphItemIcon.this.showActivateFlag();
                    } else {
                        MorphItemIcon.this.hideActivateFlag();
                    }
                    MorphItemIcon.this.applyIconDrawable(drawable, MorphItemIcon.this.getPresenter().getInfo(), morphDrawable,
                            cellAndSpan.getKind(), false, "S_");
                    // Items with order index -107 keep their current icon size.
                    if (MorphItemIcon.this.getInfo() != null && MorphItemIcon.this.getInfo().getOrderIndex() != -107L) {
                        MorphItemIcon.this.refreshIconSize();
                    }
                    Trace.traceEnd(8L);
                }
            });
        }
    }

    public void setFolderDrawable(Drawable drawable, ItemInfo2 itemInfo) {
        // The item info is not used; folders take the same path as any other icon load.
        setMorphItemIcon(drawable, false, false);
    }

    public void updateLayoutAndIcon(Drawable drawable, Region2 cellRegion) {
        ViewGroup.LayoutParams params = getLayoutParams();
        CellLayout.LayoutParams layoutParams;
        if (!(params instanceof CellLayout.LayoutParams)) {
            // A region's start fields are its cell and its end fields its spans.
            layoutParams = new CellLayout.LayoutParams(cellRegion.startX,
                    cellRegion.startY, cellRegion.endX, cellRegion.endY);
        } else {
            layoutParams = ((CellLayout.LayoutParams) params);
            layoutParams.setCellX(cellRegion.startX);
            layoutParams.setCellY(cellRegion.startY);
            layoutParams.setCellHSpan(cellRegion.endX);
            layoutParams.setCellVSpan(cellRegion.endY);
        }
        setLayoutParams(layoutParams);
        // Layout params are updated even in this case; only the drawable change is skipped.
        if (LauncherEnvironmentManager.getInstance().isReserved()
                && getPresenter().getInfo().isHidden()) {
            Logger.d(TAG, "no need to updateIcon on safemode");
            return;
        }
        super.setIconDrawable(drawable, (ItemInfo2) null);
    }

    public void openFolderOnClick() {
        // onClickMorphBtn is called before the flag is cleared because it only starts the
        // animation while clickOnMorphBtn is true. A button click where canRoundSpaceMorph fails
        // does nothing except clear the flag.
        if (clickOnMorphBtn) {
            boolean canRoundSpaceMorph = getPresenter().canRoundSpaceMorph(getCellAndSpan());
            if (canRoundSpaceMorph) {
                onClickMorphBtn("onClick", false);
            }
            clickOnMorphBtn = false;
        } else {
            performOpen();
        }
    }

    /**
     * Uses the current theme icon size and the environment animation flag; computeOffset takes
     * both from the caller.
     */
    public static int[] computeDefaultOffset(int width, int[] out, long container) {
        return computeMorphBtnOffset(width, out, container, ThemeUtils.getIconSize(),
                LauncherEnvironmentManager.getInstance().isAnimDisabled());
    }

    public static int[] computeOffset(int width, int[] out, long container, int iconTheme,
                                      boolean animDisabled) {
        return computeMorphBtnOffset(width, out, container, iconTheme, animDisabled);
    }

    private void resolveAndSetIcon(Drawable drawable, boolean isAnim) {
        Object object = null;
        // A CopyableBitmapDrawable is copied against the application context before loading; if no
        // copy is made, the given drawable is used as is.
        if (drawable instanceof CopyableBitmapDrawable && LauncherApplication.getInstance() != null) {
            object = ((CopyableBitmapDrawable) drawable).copyWithContext(LauncherApplication.getInstance());
        }

        if (object != null) {
            loadMorphItemIcon((Drawable) object, isAnim);
        } else {
            loadMorphItemIcon(drawable, isAnim);
        }
    }

    public final void loadMorphItemIcon(Drawable icon, boolean isAnim) {
        // Requires a located morph item. After the icon is applied, this item counts down the
        // primary loader latch when that loader is tracking it, so the loader can tell when all
        // first-load icons are done.
        CellLayout2 cellLayout2 = getCellAndSpan();
        LauncherLoadManager instance = LauncherLoadManager.getInstance(LauncherApplication.getInstance());
        LauncherLoadManager.DrawLatch primaryLoader = instance.getPrimaryLoader();
        // With no primary loader the logged count is 0 and no countdown happens.
        long count = primaryLoader != null ? primaryLoader.getLeftCount() : 0L;
        Logger.d(TAG, "setMorphItemIcon icon getAppDrawable loadCount:" + count
                + ",cellAndSpan:" + cellLayout2.getKind() + ",title:" + getTitle());
        TraceHelper.INSTANCE.beginTraceWithResult("MorphItemIcon setIcon loadCount:" + count + ',' + getTitle());
        String packageName;
        // Without a component the key becomes ".icon.status", which is simply looked up like any
        // other.
        if (getComponentName() != null) {
            packageName = getComponentName().getPackageName();
        } else {
            packageName = "";
        }
        String statusKey = packageName + ".icon.status";
        HashMap<String, Integer> statusMap = LauncherEnvironmentManager.getInstance().getIconStatusMap();
        if (statusMap != null && statusMap.containsKey(statusKey)) {
            Logger.d(TAG, "setMorphItemIcon icon getAppDrawable list containsKey:" + getTitle());
            getPresenter().setNeedReloadDrawable(true);
        }
        getPresenter().initMorph();
        Drawable morphDrawable = getPresenter().getMorphDrawable(cellLayout2);

        applyIconDrawable(icon, getPresenter().getInfo(), morphDrawable, cellLayout2.getKind(), isAnim, "S_");

        TraceHelper.INSTANCE.endTraceInstance();

        if (primaryLoader != null && primaryLoader.contains(getInfo())) {
            primaryLoader.countDown(getInfo());
            Logger.d(TAG, "countDownLatch count:" + primaryLoader.getLeftCount()
                    + ", icon:" + getTitle());
        }
        if (getInfo() != null && getInfo().getOrderIndex() != -107L) {
            refreshIconSize();
        }
    }

    /**
     * Returns out, filled with X and Y badge offsets: the configured offsets minus a minimum
     * position that both axes share, except in the -101 container case.
     */
    public static int[] computeMorphBtnOffset(int width, int[] out, long container,
                                                   int size, boolean hasAnim) {

        int layoutType = LayoutMetrics.currentLayoutType();
        Context context;
        if (Launcher.getInstance() != null) {
            context = Launcher.getInstance();
        } else {
            context = LauncherApplication.getInstance();
        }

        BadgeRenderer.formatBadgeCount(width);
        int btnOffsetX = LauncherConfig.getInstance().getBtnOffsetX(size, layoutType,
                container >= 0, hasAnim);
        int btnOffsetY = LauncherConfig.getInstance().getBtnOffsetY(size, layoutType,
                container >= 0, hasAnim);

        float minPosValueX;
        if (LauncherEnvironmentManager.getInstance().isTabletMode()) {
            minPosValueX = context.getResources().getDimension(R.dimen.badge_min_pos_x_pad);
        } else if (container < 0 && layoutType != 1 && layoutType != 5) {
            minPosValueX = context.getResources().getDimension(R.dimen.badge_min_pos_x_folder);
        } else {
            minPosValueX = context.getResources().getDimension(R.dimen.badge_min_pos_x_global_normal);
        }

        float minPosValueY = btnOffsetY;
        // The X minimum is capped by the Y offset. Example: btnOffsetX 20, btnOffsetY 12, minimum
        // 16 gives minimum 12 for both axes outside layout switching, so out is (8, 0).
        if (minPosValueY < minPosValueX) {
            minPosValueX = minPosValueY;
        }

        // In bottom layout mode (the layout switch and its bottom panel), Y is capped by the bottom-mode dimension and X takes the same
        // value. Otherwise Y takes the X minimum. Either way both axes end up with one shared
        // minimum.
        if (Launcher.getInstance() != null && Launcher.getInstance().isLayoutSwitching()) {
            float bottomMinPosValue;
            if (LauncherEnvironmentManager.getInstance().isTabletMode()) {
                bottomMinPosValue = context.getResources().getDimension(R.dimen.badge_min_pos_x_pad);
            } else if (container < 0 && layoutType != 1 && layoutType != 5) {
                bottomMinPosValue = context.getResources().getDimension(R.dimen.badge_min_pos_x_bottom_folder);
            } else {
                bottomMinPosValue = context.getResources().getDimension(R.dimen.badge_min_pos_x_global_normal);
            }
            // Takes the smaller value. Example: Y 12 against bottom minimum 10 gives 10 for both
            // axes, so offsets 20 and 12 become (10, 2).
            if (!(minPosValueY < bottomMinPosValue)) {
                minPosValueY = bottomMinPosValue;
            }
            minPosValueX = minPosValueY;
        } else {
            minPosValueY = minPosValueX;
        }

        // Container -101 overrides the Y offset from fixed dimensions. With theme icons the X
        // offset and X minimum keep their earlier values; without them both offsets are halved
        // differences and both minimums reset.
        if (container == -101L) {
            if (ThemeUtils.shouldUseThemeIcons()) {
                btnOffsetY = (int) (context.getResources().getDimension(R.dimen.app_shortcut_dragimg_size)
                        - context.getResources().getDimension(R.dimen.theme_hotsheat_icon_height));
                minPosValueY = context.getResources().getDimension(R.dimen.badge_min_pos_x_global_normal);
            } else {
                btnOffsetX = (int) (context.getResources().getDimension(R.dimen.app_shortcut_dragimg_size)
                        - context.getResources().getDimension(R.dimen.app_icon_size)) / 2;
                btnOffsetY = (int) (context.getResources().getDimension(R.dimen.app_shortcut_dragimg_size)
                        - context.getResources().getDimension(R.dimen.theme_hotsheat_icon_height)) / 2;
                minPosValueY = context.getResources().getDimension(R.dimen.badge_min_pos_x_global_normal);
                minPosValueX = context.getResources().getDimension(R.dimen.badge_min_pos_x_global_normal);
            }
        }
        // Results are truncated to int, so a fractional dimension drops toward zero.
        int finalBtnOffsetY = (int) (btnOffsetY - minPosValueY);
        out[0] = (int) (btnOffsetX - minPosValueX);
        out[1] = finalBtnOffsetY;

        return out;
    }

    public void setMorphItemIcon(Drawable drawable, boolean isAnim, boolean useRawDrawable) {
        TraceHelper.INSTANCE.beginTraceWithResult(" MorphItemIcon:" + getTitle());
        Logger.d(TAG, "setMorphItemIcon icon------->" + getTitle());
        // Folder icons set their drawable at once with no morph drawable.
        if (this instanceof FolderIcon) {
            super.setIconDrawable(drawable, (ItemInfo2) null);
        } else if (!useRawDrawable
                && (iconStyleChangeAnim == null || iconStyleChangeAnim.isStopped())) {
            AppExecutors.execute(() -> resolveAndSetIcon(drawable, isAnim));
        } else {
            loadMorphItemIcon(drawable, isAnim);
        }
        TraceHelper.INSTANCE.endTraceInstance();
    }


    public final void applyIconDrawable(Drawable drawable, ItemInfo2 itemInfo, Drawable drawable2,
                                   int kind, boolean isAnim, String tag) {
        int currentThemeStyle = ThemeUtils.getCurrentThemeStyle();
        // Hidden items get a gray morph drawable. The branches below gray only the -101 bitmap
        // themselves and do not change the plain drawable.
        if (drawable2 != null && itemInfo.isHidden()) {
            drawable2 = BitmapUtils.toGrayCustomDrawable(drawable2);
        }
        // Order index -101 always takes this first branch, even while an icon animation flag is
        // set.
        if (!IconManager.getInstance().getIconAnim() && !IconManager.getInstance().getFolderIconAnim()
                && !IconManager.getInstance().getOverFlowIconAnim() || itemInfo.getOrderIndex() == -101L) {
            // For -100 and for order indexes of 0 or more, the morph drawable wins; without one
            // the app's package icon is loaded by setExploreWorkspaceIcon, and the drawable passed
            // in is not shown.
            if (itemInfo.getOrderIndex() == -100L) {
                if (drawable2 != null) {
                    super.setIconDrawable(drawable2, isAnim, null);
                } else {
                    setExploreWorkspaceIcon(kind, drawable, isAnim);
                }
            } else {
                long type = itemInfo.getOrderIndex();
                if (type == -101L) {
                    if (itemInfo.getComponent2() != null) {
                        Bitmap exploreHotSeatIcon;
                        // Item types 31 and 41 ask IconManager for the variant chosen by the true
                        // flag.
                        if (itemInfo.getType() == 31 || itemInfo.getType() == 41) {
                            exploreHotSeatIcon = IconManager.getInstance().getExploreHotseatIcon(itemInfo, true, currentThemeStyle);
                        } else {
                            exploreHotSeatIcon = IconManager.getInstance().getExploreHotseatIcon(itemInfo, false, currentThemeStyle);
                        }
                        if (exploreHotSeatIcon != null) {
                            Drawable bitmapDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), exploreHotSeatIcon);
                            if (itemInfo.isHidden()) {
                                bitmapDrawable = BitmapUtils.toGrayCustomDrawable(bitmapDrawable);
                            }
                            super.setIconDrawable(bitmapDrawable, isAnim, null);
                        } else {
                            Logger.d(TAG, "getAppDrawable,CONTAINER_HOTSEAT. bitmap is null.");
                            super.setIconDrawable(drawable, isAnim, null);
                        }
                    } else {
                        super.setIconDrawable(drawable, isAnim, null);
                    }
                } else if (itemInfo.getOrderIndex() == -107L && drawable2 != null) {
                    showBitmapIcon(BitmapUtils.drawableToBitmap(drawable2), isAnim);
                } else if (itemInfo.getOrderIndex() >= 0L) {
                    if (drawable2 != null) {
                        super.setIconDrawable(drawable2, isAnim, null);
                    } else {
                        setExploreWorkspaceIcon(kind, drawable, isAnim);
                    }
                } else {
                    super.setIconDrawable(drawable, isAnim, null);
                }
            }
        } else {
            // While any icon animation flag is on, the morph drawable is drawn as a bitmap; a
            // missing drawable or a failed conversion falls back to setExploreWorkspaceIcon.
            if (drawable2 != null) {
                Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable2);
                if (bitmap == null) {
                    Logger.d(TAG, "getIconAnim, bitmap is null.");
                    setExploreWorkspaceIcon(kind, drawable, isAnim);
                } else {
                    // For item types 31 and 41, except kind 3, the bitmap is badged by
                    // CloneAppManager under a key made of tag plus package, so "S_" and "D_" loads
                    // stay apart.
                    if (kind != 3 && getPresenter().getInfo() != null &&
                            (getPresenter().getInfo().getType() == 31 ||
                                    getPresenter().getInfo().getType() == 41)) {
                        String packageName3 = tag + itemInfo.getPackageName3();
                        bitmap = CloneAppManager.getInstance().badgeCloneIconWithKey(Launcher.getInstance(), bitmap, kind, currentThemeStyle, packageName3);
                    }
                    showBitmapIcon(bitmap, isAnim);
                }
            } else {
                setExploreWorkspaceIcon(kind, drawable, isAnim);
            }
        }
    }

    public void doAsyncBitmapTask(final ItemInfo2 itemInfo, final ItemAttribute itemAttribute, final boolean isDynamicIcon
            , final Drawable iconDrawable, final boolean isMorphButtonIcon) {
        // The task is stored in bitmapTask. initMorph runs on the AsyncTask pool thread and
        // applyIconUpdate on the main thread in onPostExecute, where an exception is logged
        // instead of thrown.
        bitmapTask = new AsyncTask<Void, Void, String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public String doInBackground(Void... voidArr) {
                getPresenter().initMorph();
                return null;
            }

            @Override
            public void onPostExecute(String str) {
                try {
                    applyIconUpdate(itemInfo,itemAttribute,isDynamicIcon,iconDrawable,isMorphButtonIcon);
                } catch (Exception e) {
                    Logger.w(TAG, "onPostExecute updateIcon failed: ", e);
                }
                if (itemAttribute != null) {
                    Logger.d(TAG, "doAsyncBitmapTask updateIcon title " + itemAttribute.getTitle());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setExploreIcon(Drawable drawable) {
        super.setIconDrawable(drawable, (ItemInfo2) null);
    }

    public void setShouldHideBeforeDragEnd(boolean shouldHideBeforeDragEnd) {
        // Invalidating the badge makes the next draw use the new alpha rule.
        this.shouldHideBeforeDragEnd = shouldHideBeforeDragEnd;
        if (this.morphBtnIcon != null) {
            this.morphBtnIcon.invalidateBadge();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void showMorphBtn(boolean isAnim, String caller) {
        Logger.d(TAG, "showMorphBtn, caller= " + caller + ", isAnim =" + isAnim);
        if (!getPresenter().isSupportMorph()) {
            Logger.d(TAG, "not supportMorph");
            return;
        } else if (MorphController.getInstance().getMorphItemIcon() != this) {
            return;
        } else {
            shouldHideBeforeDragEnd = false;
            LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
            // Morph config is refreshed and reset before the badge is set up.
            env.refreshMorphConfig();
            env.resetMorphConfig();
            if (morphBtnIcon == null) {
                BadgeIcon badgeIcon = new BadgeIcon(this, false) {
                    @Override
                    public void drawProgress(Canvas canvas, float showProgress) {
                        Drawable drawable = getBadgeDrawable();
                        if (drawable == null) {
                            return;
                        }
                        int scrollX = MorphItemIcon.this.getScrollX();
                        int scrollY = MorphItemIcon.this.getScrollY();
                        int intrinsicWidth = drawable.getIntrinsicWidth();
                        int intrinsicHeight = drawable.getIntrinsicHeight();
                        // A drawable with no intrinsic size draws nothing.
                        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
                            return;
                        }
                        canvas.save();
                        if (MorphItemIcon.this.shouldHideBeforeDragEnd) {
                            drawable.setAlpha(1);
                        } else {
                            drawable.setAlpha((int) (255.0f * showProgress));
                        }
                        boolean overlayVisible = false;
                        if (Launcher.getInstance() != null && Launcher.getInstance().getCustomLayoutContainer() != null) {
                            overlayVisible = Launcher.getInstance().getCustomLayoutContainer().isOverlayVisible();
                        }
                        boolean isAnim = LauncherEnvironmentManager.getInstance().isAnimDisabled();
                        int morphOffsetX = LauncherConfig.getInstance().getMorphOffsetX(overlayVisible);
                        int morphOffsetY = LauncherConfig.getInstance().getMorphOffsetY(overlayVisible, isAnim);
                        int spanGapX;
                        int spanGapY;
                        int spanStepX;
                        int spanStepY;
                        if (overlayVisible) {
                            spanGapX = LauncherEnvironmentManager.getInstance().getSpanGapX();
                            spanGapY = LauncherEnvironmentManager.getInstance().getSpanGapY();
                            spanStepX = LauncherEnvironmentManager.getInstance().getSpanStepX();
                            spanStepY = LauncherEnvironmentManager.getInstance().getSpanStepY();
                        } else {
                            int currentLayoutType = LayoutMetrics.currentLayoutType();
                            spanGapX = LauncherEnvironmentManager.getInstance().getLayoutGapX(currentLayoutType);
                            spanGapY = LauncherEnvironmentManager.getInstance().getLayoutGapY(currentLayoutType);
                            spanStepX = LauncherEnvironmentManager.getInstance().getLayoutStepX(currentLayoutType);
                            spanStepY = LauncherEnvironmentManager.getInstance().getLayoutStepY(currentLayoutType);
                        }
                        // The button grows from its center. Example: intrinsic 48 at progress 0.5
                        // gives i5 24 and i7 12, so the bounds are (12, 12, 36, 36) inside the
                        // 48x48 clip, with alpha 127.
                        int i5 = (int) (intrinsicWidth * showProgress);
                        int i6 = (int) (intrinsicHeight * showProgress);
                        int i7 = (intrinsicWidth - i5) / 2;
                        int i8 = (intrinsicHeight - i6) / 2;
                        ItemInfo2 info = MorphItemIcon.this.getPresenter().getInfo();
                        int spanX = info.getSpanX();
                        int spanY = info.getSpanY();
                        MorphItemIcon.this.morphButtonGap = LauncherConfig.getInstance().getButtonGapValue();
                        // The clip origin sits at the bottom-right of the item's full span.
                        // Example: step 100, gap 20, spanX 2 gives 100*2 + 20*1 = 220, minus the
                        // button width and offset, plus margin, gap and scroll.
                        canvas.translate(
                                scrollX + MorphItemIcon.this.morphBtnMargin
                                        + ((spanStepX * spanX) + (spanGapX * (spanX - 1))) - intrinsicWidth - morphOffsetX
                                        + MorphItemIcon.this.morphButtonGap,
                                scrollY + MorphItemIcon.this.morphBtnMargin
                                        + ((spanStepY * spanY) + (spanGapY * (spanY - 1))) - intrinsicHeight - morphOffsetY
                                        + MorphItemIcon.this.morphButtonGap);
                        canvas.clipRect(new Rect(0, 0, intrinsicWidth, intrinsicHeight));
                        drawable.setBounds(i7, i8, i7 + i5, i8 + i6);
                        drawable.draw(canvas);
                        canvas.restore();
                    }
                };
                morphBtnIcon = badgeIcon;
                // Created once; the drawable swap below runs on every show.
                badgeIcon.setAnimDuration(250);
            }
            CellLayout2 cellLayout2 = getCellAndSpan();
            boolean canSupportMorph = getPresenter().canRoundSpaceMorph(cellLayout2);
            // The active drawable marks that canRoundSpaceMorph allows morphing for the current
            // span; the normal drawable is used otherwise.
            if (canSupportMorph) {
                morphBtnIcon.setBadgeDrawables(activeMorphBtnDrawable, null);
            } else {
                morphBtnIcon.setBadgeDrawables(normalMorphBtnDrawable, null);
            }
            morphBtnIcon.showOrHideBadge(true, isAnim);
            // Both flags are set together here and cleared together in hideMorphBtn.
            morphBtnShown = true;
            morphBtnShowing = true;
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).updateMorphRecord(
                    this, true, false, caller + ": " + this);
        }
    }

    public void hideMorphBtn(boolean isAnim, String str) {
        Logger.d(TAG, "hideMorphBth, isAnim: " + isAnim + "; caller= " + str);
        // Without a badge there is nothing to hide, so the flags and tips stay as they are.
        if (this.morphBtnIcon == null) {
            Logger.d(TAG, "hideMorphBth, mMorphBtnIcon == null");
            return;
        }
        this.morphBtnIcon.showOrHideBadge(false, isAnim);
        this.morphBtnShown = false;
        this.morphBtnShowing = false;
        // Hiding the button turns the icon and title tips back on for the current launcher state.
        TipsManager.getInstance().showIconAndTitleTips(true, Launcher.getInstance().getState(), "hideMorphBth");
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).updateMorphRecord(
                this, false, false, str + ": " + this);
    }

    public boolean isMorphBtnShow() {
        if (this.morphBtnIcon == null) {
            Logger.d(TAG, "isMorphBtnShow: mMorphItemIcon == null ");
            return false;
        }
        return this.morphBtnShowing;
    }

    public boolean getMorphIconNeedLight() {
        // True when morphing is possible for this span and a drag is pending or this icon is the
        // one being morphed, or a morph animation is playing, or All Apps is visible and this icon
        // is the controller's current icon.
        if ((getPresenter().canRoundSpaceMorph(getCellAndSpan())
                        && (getPresenter().isDragPending()
                            || (MorphController.getInstance().isMorphing()
                                && MorphController.getInstance().getMorphItemIcon() == this)))
                || getPresenter().isPlayingMorphAnim()
                || (Launcher.getInstance() != null
                        && Launcher.getInstance().isAllAppsVisible()
                        && MorphController.getInstance().getMorphItemIcon() == this)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isStaticIcon() {
        // Static only for the calendar component whose dynamic clock icon has an explore icon for
        // this span kind.
        int kind = getCellAndSpan().getKind();
        ComponentName calendarComponent = DynamicIconBase.calendarComponent;
        DynamicClockIcon clockIcon = DynamicClockIcon.getInstance(calendarComponent);
        return calendarComponent.equals(getComponentName()) && clockIcon.hasExploreIcon(kind);
    }

    public void onClickMorphBtn(String caller, boolean forceAnim) {
        Logger.d(TAG, "onClickMorphBtn, caller: " + caller + ", clickOnMorphBtn: " + clickOnMorphBtn);
        // The click is reported on every call, even when no animation starts.
        reportMorphClick();
        // A click on the morph button (not on the app itself) starts the animation.
        if (clickOnMorphBtn || forceAnim) {
            this.getPresenter().startMorphAnimation();
        }
    }

    /** Shows bitmap as the icon, through the same drawable path the other branches use. */
    private void showBitmapIcon(Bitmap bitmap, boolean isAnim) {
        if (bitmap == null) {
            return;
        }
        super.setIconDrawable(new BitmapDrawable(getResources(), bitmap), isAnim, null);
    }

    /**
     * Moves the presenter's morph item to the given cell and span; the view's layout params are
     * not changed here.
     */
    public void setPresenterCellAndSpan(CellLayout2 cellAndSpan) {
        this.getPresenter().moveMorphTo(cellAndSpan);
    }
    @Override
    public void showNotificationBadge(int count, boolean isAnim) {
        // The badge drawer is created once and reused.
        if (notificationBadge == null) {
            notificationBadge = new ItemIcon.BadgeDrawer(this, false);
        }
        notificationBadge.setNotificationNum(count);
        FolderPagedView folderPagedView = LauncherUtilities.findParentOfType(this, FolderPagedView.class);
        OriginFolderPagedView originFolderPagedView = LauncherUtilities.findParentOfType(this, OriginFolderPagedView.class);
        // Inside either folder paged view the launcher index limit picks the badge style;
        // elsewhere the current layout type does.
        int layoutIndex = (folderPagedView != null || originFolderPagedView != null) ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType();
        Drawable badgeDrawable = BadgeRenderer.createBadgeDrawable(count, getContext(), layoutIndex, false, compactBadge, getParentMorphState(), isSpecialContainer());
        notificationBadge.setBadgeDrawables(badgeDrawable, null);
        notificationBadge.setAnimDuration(220);
        notificationBadge.showOrHideBadge(true, isAnim);
        setShowNotification(true, "showNotificationBadge");
    }

    @Override
    public void showNotificationBadge2(final int num, final boolean isAnim) {
        // In the menu state nothing changes unless this is the QuadeTix process.
        if (!LauncherApplication.isQuadeTixProcess()
                && Launcher.getInstance() != null && Launcher.getInstance().isMenuState2()) {
            return;
        }
        // A zero or negative count stores the count on an existing badge and disables the badge
        // display through setEnabled2.
        if (num <= 0) {
            if (notificationBadge != null) {
                notificationBadge.setNotificationNum(num);
            }
            setEnabled2(false);
            return;
        }
        final boolean isFolder = presenter != null
                && getItemType() == 31;
        FolderEditor folderEditor = presenter;
        if (folderEditor != null && folderEditor.getInfo() != null) {
            presenter.getInfo().getTitle();
        }
        Logger.d(TAG, "showNotificationBadgeAlphaAnim notificationNum = " + num);
        final ComponentName componentName = getComponentName();
        // The badge is also turned off when badges are globally off or switched off for this
        // package, with folders told apart by item type 31.
        if (num <= 0 || !NotificationBadgeSwitchManager.isAllBadgeShown() || (componentName != null && !NotificationBadgeSwitchManager.getInstance()
                .isShowBadge(componentName.getPackageName(), isFolder))) {
            setEnabled2(false);
            return;
        }
        int delay = 0;
        // After an interrupted app launch, while the icon's top drawable is still fully
        // transparent, the badge waits 700 ms.
        if (LauncherTransitionController.getInstance().isAppLaunchInterrupted()
                && getCompoundDrawables()[1] != null
                && getCompoundDrawables()[1].getAlpha() == 0) {
            delay = 700;
        }
        // Without a launcher handler the badge is not shown, even when no delay is needed.
        if (Launcher.getInstance() == null || Launcher.getInstance().getHandler() == null) {
            return;
        }
        if (delay <= 0) {
            showNotificationBadge(num, isAnim);
        } else {
            Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MorphItemIcon.this.showNotificationBadge(num, isAnim);
                }
            }, delay);
        }
    }

    public final void reportMorphClick() {
        ItemInfo2 info = getInfo();
        String itemPackageName = info != null ? info.getPackageName3() : "";
        String conName = presenter != null ? presenter.getTitle() : "";
        int screenIndex = -1;
        String folderName = "";
        Workspace workspace;
        if (Launcher.getInstance() != null) {
            workspace = Launcher.getInstance().getWorkspace();
        } else {
            workspace = null;
        }
        int site;
        if (workspace != null && info != null) {
            // screen_no is reported as index + 1, so an unknown screen (-1) is sent as 0.
            screenIndex = workspace.getScreenIndex(info.getScreenId());
        }
        if (info instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) info;
            conName = folderInfo.getTitle();
        }
        long container = getItemContainer();
        // Items in a container with id 0 or more report site 2 and take the screen and folder name
        // from the container in the item cache; folder_name is null when that container is not a
        // FolderInfo. Other items report site 1 with an empty folder name.
        if (container >= 0) {
            site = 2;
            VersionedSparseArray<ItemInfo2> rawItemCache = LauncherModel.getInstance(
                    LauncherApplication.getInstance()).getItemCache();

            ItemInfo2 containerInfo = null;
            if (rawItemCache != null) {
                containerInfo = rawItemCache.get(container);
            }
            if (containerInfo instanceof FolderInfo && Launcher.getInstance() != null
                    && Launcher.getInstance().getWorkspace() != null) {
                screenIndex = Launcher.getInstance().getWorkspace().getScreenIndex(
                        containerInfo.getScreenId());
                folderName = ((FolderInfo) containerInfo).getTitle();
            } else {
                folderName = null;
            }
        } else {
            site = 1;
        }
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent(
                "030|001|01|097",
                ReportParam.of("app_package", itemPackageName),
                ReportParam.of("con_name", conName),
                ReportParam.ofInt("screen_no", screenIndex + 1),
                ReportParam.ofInt("site", site),
                ReportParam.of("folder_name", folderName));
    }
    public final void setExploreWorkspaceIcon(int kind, Drawable drawable, boolean isAnim) {
        try {
            String packageName3 = getPresenter().getInfo().getPackageName3();
            // The app's own package icon is loaded; the drawable passed in is not shown on this
            // path.
            Drawable srcDrawable = LauncherApplication.getInstance().getPackageManager().getApplicationIcon(packageName3);
            Bitmap bitmap = BitmapUtils.drawableToBitmap(srcDrawable);
            Logger.d(TAG, "setExploreWorkspaceIcon. srcDrawable: "
                    + srcDrawable + ", bitmap: " + bitmap);
            if (kind != 3 && getPresenter().getInfo() != null
                    && (getPresenter().getInfo().getType() == 31
                    || getPresenter().getInfo().getType() == 41)) {
                bitmap = CloneAppManager.getInstance().badgeCloneIcon(Launcher.getInstance(),
                        bitmap, kind);
            }
            // On tablets, a scale below 1 shrinks a bitmap wider and taller than desiredIconSize
            // (96 % 120 == 96), and a scale above 1 enlarges a bitmap smaller in both sizes.
            // Either way the result is desiredIconSize square.
            if (ScreenScaler.getInstance().isTablet() && bitmap != null) {
                float fixedScale = ScreenScaler.getInstance().getFixedScale(true);
                int desiredIconSize = LauncherEnvironmentManager.getInstance().getDesiredIconSize();
                if (fixedScale - 1.0f < 0.0f && desiredIconSize % bitmap.getHeight() == desiredIconSize
                        && desiredIconSize % bitmap.getWidth() == desiredIconSize) {
                    bitmap = BitmapUtils.resizeBitmap(bitmap, desiredIconSize, desiredIconSize);
                } else if (fixedScale - 1.0f > 0.0f && bitmap.getHeight() < desiredIconSize
                        && bitmap.getWidth() < desiredIconSize) {
                    bitmap = BitmapUtils.resizeBitmap(bitmap, desiredIconSize, desiredIconSize);
                }
            }
            super.setIconDrawable(new CopyableBitmapDrawable(
                    LauncherApplication.getInstance().getResources(), bitmap), isAnim, null);
        } catch (Exception e) {
            Logger.e(TAG, "getAppDrawable, exception: ", e);
        }
    }
    @Override
    public MorphIconPresenter getPresenter() {
        // The cast holds only if the presenter is a MorphIconPresenter; any other presenter throws
        // ClassCastException.
        return (MorphIconPresenter) presenter;
    }
}
