/*
 * Builds the IconInfo snapshot that an icon transition starts from: it finds the on-screen view
 * for an item, measures where its icon image sits in drag-layer coordinates, renders that image to
 * a bitmap, and gathers the badge and corner-radius data. getIconInfo runs the steps in order:
 * getOriginalIcon (with a fallback lookup by item id), getLocationBoundsForView,
 * getOriginIconDrawableScale, getOriginIconRectF (which calls the abstract
 * getOriginIconRectFDetail), getNotificationBadgeInfo, getIcon and getIconRadius. getIcon sets
 * mIsDynamicClockIcon, and getIconInfo copies that flag only after getIcon has run. getIcon crops
 * with the padding fields, and getIconInfo then passes them to IconControllerUtils.setIconPadding.
 */
package com.android.quickstep.transition.iconcontroller.normalIconInfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.UiThread;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.transition.iconcontroller.IIconInfoHelper;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.transition.iconcontroller.IconInfo;
import com.android.quickstep.transition.iconcontroller.IconSpace;
import com.android.quickstep.transition.iconcontroller.IconType;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.ShortcutServiceIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SuggestIcon;
import com.evmerel.launcher2.oblalin.view.NewSuggestIcon;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import app.suggest.util.CopilotViews;
import app.deform.DeformIconStyleManager;
import calendar.icon.DynamicClockIcon;
import calendar.icon.DynamicIconBase;
import app.grid.CellLayout2;
import icon.IconProcessUtil;
import log2.Logger;
import app.launcher.settings.ScreenScaler;
import app.servicecard.ServiceItemInfo;
import app.copilot.ShortcutServiceInfo;
import app.theme.ThemeUtils;
import launcher.transition.LauncherTransitionController;
import app.util3.BitmapUtils;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;

/**
 * Subclasses provide getOriginIconRectFDetail, which places the start rect for their kind of icon,
 * and they can override isSquareIcon for the clock path.
 */
abstract class BaseNormalIconInfoHelper implements IIconInfoHelper {
    private static final String TAG = "BaseNormalIconInfoHelper";
    /**
     * The constructor replaces these defaults. The fallback view lookup in getIconInfo uses them.
     */
    protected IconSpace mCurrentIconSpace = IconSpace.WORKSPACE_ICON;
    protected IconType mCurrentIconType = IconType.IRREGULAR_ICON;
    /**
     * Amounts in pixels that getIcon crops from the rendered bitmap. mIconLeftPadding is passed
     * for both the left and the right side, and no separate right padding exists.
     */
    protected float mIconLeftPadding;
    protected float mIconTopPadding;
    protected float mIconBottomPadding;

    /**
     * Holds the result of the latest getIconInfo call. Each call replaces it with a new instance.
     */
    protected IconInfo mIconInfo;
    /**
     * getIcon resets this flag on every call and sets it only when the clock branch renders the
     * bitmap.
     */
    protected boolean mIsDynamicClockIcon = false;

    protected final float IRREGULAR_EXPAND_OFFSET = 10.0f;


    public BaseNormalIconInfoHelper(IconSpace iconSpace, IconType iconType) {
        mCurrentIconSpace = iconSpace;
        mCurrentIconType = iconType;
    }

    @Override
    public IconInfo getIconInfo(ItemInfo2 itemInfo) {

        // If the item has no view, or its view is detached, the block below looks up a replacement
        // view by item id in the current space and type.
        View originalIcon = getOriginalIcon(itemInfo);
        if (originalIcon == null || !originalIcon.isAttachedToWindow()) {
            StringBuilder sb = new StringBuilder();
            sb.append(originalIcon == null ? "originalIcon is null " : "isAttachedToWindow = false ");
            if (itemInfo != null) {
                long itemId = itemInfo.getItemId();
                View view = IconControllerUtils.findTargetViewByItemId(mCurrentIconSpace,
                        mCurrentIconType, itemId);
                if (view != null) {
                    if (view instanceof ItemIcon) {
                        ItemIcon itemIcon = (ItemIcon) view;
                        // The presenter is linked back to the item only when the found icon's
                        // presenter holds this same ItemInfo instance. The == test means a view
                        // that is bound to another item is never linked.
                        if (itemIcon.getPresenter() != null &&
                                itemIcon.getPresenter().getInfo() == itemInfo) {
                            sb.append(", Adjust presenter in ItemInfo");
                            itemInfo.setPreviewView(itemIcon.getPresenter());
                        } else {
                            sb.append(", itemInfo is different");
                        }
                    } else {
                        sb.append(", originalIcon is not ItemIcon");
                    }
                    // The view found by id replaces the original even when it is not an ItemIcon.
                    // getIcon then finds no icon drawable for such views.
                    originalIcon = view;
                } else {
                    sb.append(",findTargetViewById is null");
                }

            }
            // This warning is logged on every fallback, including the case where a replacement
            // view was found.
            Logger.warn(TAG, "getIconInfo " + sb.toString()
                    + ", itemInfo = :" + itemInfo);
        }

        mIconInfo = new IconInfo();
        RectF originIconRectF = new RectF();
        // If originalIcon is still null, this call only logs, and originIconRectF stays all zeros.
        getLocationBoundsForView(originalIcon, originIconRectF);

        float originIconDrawableScale = getOriginIconDrawableScale(originalIcon);
        mIconInfo.originIconDrawableScale = originIconDrawableScale;
        // bounds can be null. That happens when the view is detached or when the measured left
        // edge is at or below zero.
        mIconInfo.bounds = getOriginIconRectF(originIconRectF, itemInfo, originalIcon,
                originIconDrawableScale);

        // This can return null when the item's icon has no badge drawer, so callers of IconInfo
        // must handle a null badge info.
        mIconInfo.notificationBadgeInfo = getNotificationBadgeInfo(itemInfo, originIconRectF, mIconInfo);

        // getIcon has to run before isDynamicClockIcon is copied two lines below, because getIcon
        // is what sets the flag.
        mIconInfo.content = getIcon(originalIcon, itemInfo);
        mIconInfo.radius = getIconRadius(itemInfo, originalIcon);
        mIconInfo.isDynamicClockIcon = mIsDynamicClockIcon;
        IconControllerUtils.setIconPadding(mIconLeftPadding, mIconTopPadding, mIconBottomPadding);
        return mIconInfo;
    }

    /**
     * Makes the icon bitmap in three stages: it picks a source (dynamic clock, whole-view render,
     * drawable over background, or plain drawable), rescales it to the view's effective scale, and
     * then crops it by the padding fields. It returns null when either argument is null.
     */
    @UiThread
    public Bitmap getIcon(View originalIcon, ItemInfo2 itemInfo) {
        // The reset comes before the null check, so a stale true from an earlier call never
        // survives an early return.
        mIsDynamicClockIcon = false;
        if (originalIcon == null || itemInfo == null) {
            return null;
        }

        // 获取图标
        Bitmap icon;
        Drawable originalDrawable = null;
        // Clock components take the dynamic path unless the item is a shortcut-service or service
        // item. A null drawable is passed here, and getDynamicBitmap reads the view's drawable
        // itself.
        if (DynamicIconBase.CLOCK_COMPONENT.equals(itemInfo.getComponent2()) &&
                !(itemInfo instanceof ShortcutServiceInfo) && !(itemInfo instanceof ServiceItemInfo)) {
            icon = getDynamicBitmap(originalIcon, itemInfo, originalDrawable,
                    null);
            mIsDynamicClockIcon = true;
        } else {
            if (itemInfo instanceof ServiceItemInfo) {
                // Service items are captured by drawing the whole view into an ARGB_8888 bitmap of
                // the view's current size.
                int width = originalIcon.getWidth();
                int height = originalIcon.getHeight();
                icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(icon);
                originalIcon.draw(canvas);
                // Detaching the bitmap ends the canvas's hold on it before the bitmap is returned.
                canvas.setBitmap(null);
            } else {
                mIsDynamicClockIcon = false;
                // The top compound drawable, index 1, is the icon image. Views that are not an
                // ItemIcon yield no drawable.
                Drawable iconDrawable = originalIcon instanceof ItemIcon
                        ? ((ItemIcon) originalIcon).getCompoundDrawables()[1] : null;
                // For a shortcut-service item at order index -121, the icon drawable is drawn over
                // a recolored copy of the background. The cast below requires the view to be a
                // ShortcutServiceIcon whenever its background is a GradientDrawable.
                if ((itemInfo instanceof ShortcutServiceInfo) && (itemInfo.getOrderIndex() == -121)) {
                    Drawable background = originalIcon.getBackground();
                    if (background instanceof GradientDrawable) {
                        // mutate() followed by newDrawable() gives a separate copy, so setting the
                        // color and the full alpha does not change the drawable on screen.
                        background = background.mutate().getConstantState().newDrawable();
                        ((GradientDrawable) background).setColor(((ShortcutServiceIcon) originalIcon).getBackColorForOpenCloseAnim());
                        background.setAlpha(255);
                    } else {
                        // A background that is not a GradientDrawable is dropped, and only the
                        // icon drawable is overlaid.
                        background = null;
                    }

                    if (iconDrawable != null) {
                        iconDrawable = iconDrawable.mutate().getConstantState().newDrawable();
                        iconDrawable.setAlpha(255);
                    }
                    icon = IconProcessUtil.overlayDrawables(iconDrawable, background);
                    originalDrawable = iconDrawable;
                } else {
                    // A non-ItemIcon view leaves originalDrawable null here, and the icon comes
                    // from drawableToBitmap(null).
                    originalDrawable = iconDrawable != null ? iconDrawable.mutate() : null;
                    icon = IconProcessUtil.drawableToBitmap(originalDrawable);
                }
                if (originalDrawable != null) {
                    Logger.debug(TAG, "getIcon originalDrawable alpha:" + originalDrawable.getAlpha()
                            + ":getIntrinsicWidth:" + originalDrawable.getIntrinsicWidth()
                            + ":getIntrinsicHeight:" + originalDrawable.getIntrinsicHeight()
                            + ":getWidth:" + originalIcon.getWidth()
                            + ":getHeight:" + originalIcon.getHeight()
                            + ":getScaleX:" + originalIcon.getScaleX());
                } else {
                    Logger.debug(TAG, "getIcon originalDrawable is null");
                }
            }
        }

        // 缩放
        float itemIconScale = originalIcon.getScaleX();
        boolean isItemIcon = originalIcon instanceof ItemIcon;
        // For icons in a special container, the drag layer's accumulated scale replaces the view's
        // own scaleX, so scaling applied by parents is counted.
        if (isItemIcon && ((ItemIcon) originalIcon).isInSpecialContainer() && Launcher.getInstance() != null
                && Launcher.getInstance().getDragLayer() != null) {
            itemIconScale = Launcher.getInstance().getDragLayer().getScaleForView(originalIcon, new int[2]);
        }
        // Scales within 0.00001 of 1 skip resizing. For a special container, a 120-pixel bitmap at
        // scale 0.9 becomes round(108) plus offset [0]. With an offset of 4, that gives 112 for
        // both width and height.
        if (Math.abs(itemIconScale - 1) > 0.00001f) {
            if (isItemIcon && ((ItemIcon) originalIcon).isInSpecialContainer() && icon != null) {
                int destWidth = Math.round(icon.getWidth() * itemIconScale);
                int destHeight = Math.round(icon.getHeight() * itemIconScale);
                float[] copilotIconOffsets = CopilotViews.getCopilotIconOffsets();
                // The sum is cast to int before Math.round, so a fractional offset is truncated,
                // not rounded.
                destWidth = Math.round((int)((float) destWidth + copilotIconOffsets[0]));
                destHeight = Math.round((int)((float) destHeight + copilotIconOffsets[0]));
                icon = LauncherUtilities.scaleBitmap(icon, destWidth, destHeight);
            } else {
                icon = BitmapUtils.scaleBitmap(icon, itemIconScale);
            }
        }

        // 裁剪
        if (isItemIcon && ((ItemIcon) originalIcon).isInSpecialContainer()) {
            // Special containers crop with paddings rounded to whole pixels. Other views crop with
            // float paddings.
            icon = IconControllerUtils.cropBitmap(icon, Math.round(mIconLeftPadding),
                    Math.round(mIconLeftPadding), Math.round(mIconTopPadding),
                    Math.round(mIconBottomPadding));
        } else {
            icon = IconControllerUtils.cropBitmapByFloat(icon, mIconLeftPadding, mIconLeftPadding,
                    mIconTopPadding, mIconBottomPadding);
        }

        return icon;
    }

    /**
     * Returns the ItemIcon that the item references, or null for a null item. This is the first
     * choice of view in getIconInfo.
     */
    public View getOriginalIcon(ItemInfo2 itemInfo) {
        ItemIcon icon = itemInfo != null ? itemInfo.getItemIcon() : null;
        Logger.debug(TAG, "getOriginalIcon icon=" + icon + ", itemInfo=" + itemInfo);
        return icon;
    }

    /**
     * Renders the dynamic clock face through the shared DynamicClockIcon instance. srcBitmap is
     * returned unchanged only when the MorphItemIcon branch finds no cell layout.
     */
    @UiThread
    private Bitmap getDynamicBitmap(View originView, ItemInfo2 itemInfo,
                                   Drawable originalDrawable, Bitmap srcBitmap) {
        Bitmap bitmap = srcBitmap;
        DynamicClockIcon dynamicClockIcon =
                DynamicClockIcon.getInstance(DynamicIconBase.CLOCK_COMPONENT);

        // When the view has a top compound drawable, its mutated form replaces the passed-in
        // drawable. Otherwise the argument is kept.
        Drawable clockDrawable = originView instanceof ItemIcon
                ? ((ItemIcon) originView).getCompoundDrawables()[1] : null;
        if (clockDrawable != null) {
            originalDrawable = clockDrawable.mutate();
        }
        // Order indices -100, -120, -121, -101 and every non-negative index use the cell layout's
        // kind, but only for MorphItemIcon views. Everything else falls to the else branch.
        if ((itemInfo.getOrderIndex() == -100
                || itemInfo.getOrderIndex() == -120
                || itemInfo.getOrderIndex() == -121
                || itemInfo.getOrderIndex() >= 0
                || itemInfo.getOrderIndex() == -101)
                && originView instanceof MorphItemIcon) {
            MorphItemIcon morphItemIcon = (MorphItemIcon) originView;
            CellLayout2 cellLayout2 = morphItemIcon.getCellAndSpan();
            if (originalDrawable != null) {
                Logger.debug(TAG, "getIconResult originalDrawable alpha:"
                        + originalDrawable.getAlpha());
            } else {
                Logger.debug(TAG, "getIconResult originalDrawable is null");
            }
            if (cellLayout2 != null) {
                // The casts to BitmapDrawable here and below need the drawable to be a
                // BitmapDrawable or null, or a ClassCastException is thrown.
                bitmap = dynamicClockIcon.createClockBitmap((BitmapDrawable) originalDrawable,
                        true, cellLayout2.getKind(), itemInfo.getOrderIndex(),
                        false, null, false, true, itemInfo, isSquareIcon());
            }
        } else {
            Drawable mutateDrawable = originalDrawable;
            // All-apps icons use createClockBitmap with kind 3 and a non-square shape. Any other
            // icon goes through createIconBitmap.
            if (itemInfo.getItemIcon() instanceof AllAppIcon) {
                bitmap = dynamicClockIcon.createClockBitmap((BitmapDrawable) mutateDrawable,
                        true, 3, itemInfo.getOrderIndex(), false,
                        null, false, true, itemInfo, false);
            } else {
                bitmap = dynamicClockIcon.createIconBitmap((BitmapDrawable) mutateDrawable,
                        false, Integer.MIN_VALUE, itemInfo.getOrderIndex(), itemInfo);
            }
        }

        return bitmap;
    }

    /**
     * Works out the corner radius step by step, with each later rule overriding the earlier ones.
     * Unless big icons apply, it returns 0. It also returns 0 when either argument is null.
     */
    public float getIconRadius(ItemInfo2 itemInfo, View originalIcon) {
        float radius = 0;
        if (originalIcon == null || itemInfo == null) {
            return radius;
        }
        radius = LauncherUtilities.getDefaultTitleHeight();
        if (!IconControllerUtils.isExploreFolderIcon(itemInfo)) {
            // Non-folder icons have the deform style's titleWidth subtracted from the default
            // title height.
            radius -= DeformIconStyleManager.getInstance().titleWidth;
        }
        if (IconControllerUtils.isExploreFolderIcon(itemInfo) && ThemeUtils.isOriginOsStyleTwo()) {
            radius = LauncherUtilities.getCellHeightByRatio(1, ThemeUtils.getIconRadiusSetting());
        }
        // Hotseat icons (not explore folders, and not in style three) use the hotseat scale times
        // the hotseat content's item scale. The large scale is used when the icon size setting is
        // 1.
        if (IconControllerUtils.isHotseatIcon(itemInfo) && !ThemeUtils.isOriginStyleThree() &&
                !IconControllerUtils.isExploreFolderIcon(itemInfo) && (Launcher.getInstance() != null) &&
                (Launcher.getInstance().getHotseat() != null) && (Launcher.getInstance().getHotseat().getContent() != null)) {
            if (ThemeUtils.getIconSizeSetting() == 1) {
                radius = LauncherConfig.getInstance().getHotseatLargeScale() * Launcher.getInstance().getHotseat().getContent().getItemScale();
            } else {
                radius = LauncherConfig.getInstance().getHotseatScale() * Launcher.getInstance().getHotseat().getContent().getItemScale();
            }
        }

        // In all-apps state, the fixed 37 overrides every earlier rule.
        if (Launcher.getInstance() != null && Launcher.getInstance().isAllAppsState()) {
            radius = 37.0F;
        }

        // && binds tighter than ||, so the radius survives when the known theme version has big
        // icons enabled, or when the view itself is a big item icon.
        if (ThemeUtils.isKnownThemeVersion()
                && LauncherEnvironmentManager.getInstance().getCurrentConfig().isBigIconEnabled()
                || IconControllerUtils.isBigItemIcon(originalIcon)) {
            return radius;
        } else {
            return 0;
        }
    }

    /**
     * Writes into outRect the icon image's bounds in drag-layer coordinates. getScaleForRect fills
     * rect with the view's bounds and returns the accumulated parent scale. A null view leaves
     * outRect untouched.
     */
    public void getLocationBoundsForView(View view, RectF outRect) {
        if (view == null) {
            Logger.error(TAG, "getLocationBoundsForView params is Illegal originalIcon:" + view);
            return;
        }

        Rect rect = new Rect(0, 0, 0, 0);
        Launcher launcher = Launcher.getInstance();
        float parentScale = 1.0F;
        if (launcher == null || launcher.getDragLayer() == null) {
            parentScale = 1.0F;
        } else {
            parentScale = launcher.getDragLayer().getScaleForRect(view, rect);
            Logger.debug(TAG, "parentScale:" + parentScale);
            // When the icon is scaled and the launcher is not in all-apps state 2, any running
            // animation of the enclosing CellLayout is cancelled and the view is measured again,
            // so the bounds match the settled layout. If the cancel fails, it is logged and the
            // first measurement is kept.
            if (parentScale != 1.0F) {
                boolean isAllAppsState2 = launcher.isAllAppsState2();
                if (!isAllAppsState2) {
                    ViewParent viewParent = view.getParent();
                    while (viewParent != null && !(viewParent instanceof CellLayout)) {
                        viewParent = viewParent.getParent();
                    }
                    if (viewParent instanceof CellLayout) {
                        CellLayout cellLayout = (CellLayout) viewParent;
                        if (cellLayout.isAnimationRunning()) {
                            try {
                                cellLayout.cancelAnimation();
                                parentScale = launcher.getDragLayer().getScaleForRect(view, rect);
                                Logger.debug(TAG, "endStateChangedAnim parentScale:" + parentScale);
                            } catch (Exception e) {
                                Logger.debug(TAG, e.toString());
                            }
                        }
                    }

                }
            }
        }


        float sLeft = rect.left;
        float sTop = rect.top;
        float sRight = rect.right;
        float sBottom = rect.bottom;

        float leftStable = sLeft;
        float topStable = sTop;
        float rightStable = sRight;
        float bottomStable = sBottom;
        float iconPadding = LauncherEnvironmentManager.getInstance().getIconPadding();
        // For an ItemIcon, the origin moves in by the drawable's left padding and the top padding,
        // both scaled. For example, with rect.left 100, a padding of 20, a scale of 0.5 and an
        // iconPadding of 144, left becomes 110 and right becomes 182.
        if (view instanceof ItemIcon) {
            ItemIcon iconView = (ItemIcon) view;
            leftStable += iconView.getIconToDrawablePaddingLeft() * parentScale;
            topStable += view.getPaddingTop() * parentScale;
            Drawable iconIie = iconView.getCompoundDrawables()[1];
            // The drawable's intrinsic size is used only on unscaled or tablet screens. Otherwise
            // the image is treated as a square iconPadding wide.
            if (ScreenScaler.getInstance().isUnscaled() || ScreenScaler.getInstance().isTablet()) {
                if (iconIie != null) {
                    rightStable = leftStable + iconIie.getIntrinsicWidth() * parentScale;
                    bottomStable = topStable + iconIie.getIntrinsicHeight() * parentScale;
                } else {
                    rightStable = leftStable + iconPadding * parentScale;
                    bottomStable = topStable + iconPadding * parentScale;
                }
            } else {
                rightStable = leftStable + iconPadding * parentScale;
                bottomStable = topStable + iconPadding * parentScale;
            }
        } else if (view instanceof OriginFolderIcon) {
            // Folder icons use the whole view size only on unscaled screens. Otherwise they use
            // the iconPadding square.
            if (ScreenScaler.getInstance().isUnscaled()) {
                rightStable = leftStable + view.getWidth() * parentScale;
                bottomStable = topStable + view.getHeight() * parentScale;
            } else {
                rightStable = leftStable + iconPadding * parentScale;
                bottomStable = topStable + iconPadding * parentScale;
            }
        } else {
            // For other views, the view's padding is removed without parent scaling.
            leftStable += view.getPaddingLeft();
            topStable += view.getPaddingTop();
            rightStable -= view.getPaddingRight();
            bottomStable -= view.getPaddingBottom();
        }

        float[] boundsPoint = new float[]{leftStable, topStable, rightStable, bottomStable};
        // min and max put the edges back in order when padding has flipped them, so outRect is
        // never inverted.
        outRect.set(Math.min(boundsPoint[0], boundsPoint[2]), Math.min(boundsPoint[1], boundsPoint[3]),
                Math.max(boundsPoint[0], boundsPoint[2]), Math.max(boundsPoint[1], boundsPoint[3]));
        Logger.debug(TAG, "getLocationBoundsForView outRect:" + outRect);
    }

    /**
     * 获取itemIcon缩放
     */
    private float getOriginIconDrawableScale(View originalIcon) {
        // Returns the workspace scale for an ItemIcon that has a top drawable. Suggest,
        // shortcut-service and NewSuggest views are forced to 1, as are null views and all other
        // views.
        if (originalIcon == null) {
            Logger.error(TAG, "getOriginIconRectF params is Illegal originalIcon:" + originalIcon);
            return 1;
        }
        float scale = 1.0f;

        if (originalIcon instanceof ItemIcon && ((ItemIcon) originalIcon).getCompoundDrawables()[1] != null) {
            scale = LauncherTransitionController.getInstance().getWorkspaceScale();
        }
        if (originalIcon instanceof SuggestIcon || originalIcon instanceof ShortcutServiceIcon
                || originalIcon instanceof NewSuggestIcon) {
            scale = 1;
        }
        return scale;
    }

    /**
     * Turns the measured bounds into the transition's start rect. It returns the input unchanged
     * for a null view, and null for a detached view or a rect whose left edge is at or below zero,
     * so an icon at x = 0 counts as invalid.
     */
    public RectF getOriginIconRectF(RectF rect, ItemInfo2 itemInfo, View originalIcon, float scale) {
        if (originalIcon == null) {
            Logger.error(TAG, "getOriginIconRectF params is Illegal originalIcon:" + originalIcon
                    + " itemInfo:" + itemInfo);
            return rect;
        }

        boolean isAttached = originalIcon.isAttachedToWindow();
        if (!isAttached) {
            Logger.error(TAG, "getOriginIconRectF isAttachedToWindow: " + isAttached);
            return null;
        }
        if (rect == null || rect.left <= 0) {
            Logger.warn(TAG, "getOriginIconRectF iconLocation is illegal:" + rect);
            return null;
        }
        RectF startRect = new RectF(rect);
        if (!rect.isEmpty() && itemInfo != null) {
            // The subclass gets the copy as its first argument and the measured bounds as
            // iconLocation. Its return value is ignored, so only in-place changes to startRect
            // take effect.
            getOriginIconRectFDetail(startRect, rect, itemInfo, originalIcon);
            // The rect is scaled about its center. At a scale of 0.8, a 100-pixel width loses 0.2
            // × 100 × 0.5 = 10 on each side and ends at 80. A scale above 1 makes the padding
            // negative and enlarges the rect.
            if (Math.abs(scale - 1) > 0.0001f) {
                Logger.debug(TAG, "drawableScale: " + scale);
                float padding = 1 - scale;
                float widthScalePadding = padding * startRect.width() * 0.5f;
                float heightScalePadding = padding * startRect.height() * 0.5f;
                Logger.debug(TAG, "getStartRectF 333 drawableScale widget:" + scale
                        + ", widthScalePadding:" + widthScalePadding + ", heightScalePadding:" + heightScalePadding);
                startRect.set(startRect.left + widthScalePadding, startRect.top + heightScalePadding,
                        startRect.right - widthScalePadding, startRect.bottom - heightScalePadding);
            }
        }

        Logger.debug(TAG, "startRect: " + startRect);
        return startRect;
    }

    /**
     * Subclass hook that adjusts the start rect in place for its icon kind. See the call in
     * getOriginIconRectF.
     */
    public abstract RectF getOriginIconRectFDetail(RectF rect, RectF iconLocation, ItemInfo2 itemInfo, View originalIcon);

    /**
     * Returns an empty badge info when any input is missing, null when the icon has no badge
     * drawer, and a badge bitmap only when notificationNum is positive.
     */
    public IconInfo.NotificationBadgeInfo getNotificationBadgeInfo(ItemInfo2 itemInfo, RectF originIconRectF,
                                                 IconInfo iconInfo) {
        IconInfo.NotificationBadgeInfo badgeInfo = new IconInfo.NotificationBadgeInfo();
        if (iconInfo == null || itemInfo == null || itemInfo.getItemIcon() == null) {
            return badgeInfo;
        }
        ItemIcon itemIcon = itemInfo.getItemIcon();
        if (itemIcon == null) {
            LogUtils.i(TAG, "itemIcon == null");
            return null;
        }
        ItemIcon.BadgeDrawer badgeView = itemIcon.getNotificationBadgeIcon();
        if (badgeView == null) {
            Logger.info2(TAG, "notificationBadgeView == null");
            return null;
        }
        // 根据通知数目设置气泡
        int num = itemInfo.getAttribute().notificationNum;
        float scaleX = itemIcon.getScaleX();
        float scaleY = itemIcon.getScaleY();
        if (num > 0) {
            Bitmap notificationBadge;
            Drawable badgeDrawable = badgeView.getBadgeDrawable();
            // At order index -121, the drag-layer scale is used for both axes. The bitmap is the
            // intrinsic size × scale, rounded, plus offset [2], so a 30-pixel badge at 0.8 gives
            // 24 plus the offset. Offset [3] is added to both margins before scaling.
            if (itemInfo.getOrderIndex() == -121 &&
                    (Launcher.getInstance() != null) && (Launcher.getInstance().getDragLayer() != null) && badgeDrawable != null) {
                scaleX = Launcher.getInstance().getDragLayer().getScaleForView(itemIcon, new int[2]);
                int intrinsicWidth = badgeDrawable.getIntrinsicWidth();
                int nativeHeight = badgeDrawable.getIntrinsicHeight();
                float[] copilotIconOffsets = CopilotViews.getCopilotIconOffsets();
                float copilotOffsetX = copilotIconOffsets[2];
                float copilotBadgeOffsetY = copilotIconOffsets[3];
                notificationBadge = BitmapUtils.drawableToBitmapSized(badgeDrawable,
                        (int)((float)Math.round(intrinsicWidth * scaleX) + copilotOffsetX),
                        (int)((float)Math.round(nativeHeight * scaleX) + copilotOffsetX));
                badgeInfo.notificationBadge = notificationBadge;
                badgeInfo.badgeRightMarginItemIconRight = (badgeView.offsetX2 + copilotBadgeOffsetY) * scaleX;
                badgeInfo.badgeTopMarginItemIconTop = (badgeView.offsetY2 + copilotBadgeOffsetY) * scaleX;
                if (badgeInfo.notificationBadge != null) {
                    badgeInfo.badgeWidth = badgeInfo.notificationBadge.getWidth();
                    badgeInfo.badgeHeight = badgeInfo.notificationBadge.getHeight();
                }

            } else {
                // Other badges keep the drawable's native size. Their margins are scaled by the
                // icon's own X and Y scales separately.
                notificationBadge = IconProcessUtil.drawableToBitmap(badgeDrawable);
                badgeInfo.notificationBadge = notificationBadge;
                badgeInfo.badgeRightMarginItemIconRight = badgeView.offsetX2 * scaleX;
                badgeInfo.badgeTopMarginItemIconTop = badgeView.offsetY2 * scaleY;
                if (badgeInfo.notificationBadge != null) {
                    badgeInfo.badgeWidth = badgeInfo.notificationBadge.getWidth() * 1.0f;
                    badgeInfo.badgeHeight = badgeInfo.notificationBadge.getHeight() * 1.0f;
                }
            }
        } else {
            // With no notifications, the info is still returned, but with a null badge bitmap.
            badgeInfo.notificationBadge = null;
        }
        LogUtils.i(TAG, "getNotificationBadgeInfo badgeInfo:" + badgeInfo + ",  getScaleX:" + scaleX);
        return badgeInfo;
    }

    /**
     * Passed to createClockBitmap in the MorphItemIcon clock path. Here it is always false.
     */
    public boolean isSquareIcon() {
        return false;
    }
}
