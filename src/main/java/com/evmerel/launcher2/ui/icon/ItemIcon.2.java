package com.evmerel.launcher2.ui.icon;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.TextView;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppShortcutInfo;
import com.evmerel.launcher2.data.info.DefaultHotseatInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.IconTitleManager;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.vivo.imageprocess.ImageProcessEngine;

import app.badge.NotificationBadgeSwitchManager;
import coloranim.AnimatorCallbackAdapter;
import app.launcher.contract.FolderEditor;
import app.launcher.contract.WorkspaceScreenView;
import app.deform.DeformIconStyleManager;
import app.grid.CellLayout2;
import app.anim.IconPressAnim;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.launcher.settings.ScreenScaler;
import app.theme.ThemeUtils;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.FolderIconUtilities;
import app.util3.LauncherUtilities;

public abstract class ItemIcon extends TextView implements WorkspaceScreenView, View.OnClickListener {
    public Drawable iconDrawable;
    public boolean titleColorApplied;
    public TextPaint titlePaint;
    public boolean visible = true;

    public int titleBgStyle = 0;
    public int badgeSize;
    public BadgeDrawer notificationBadge = null;
    public MorphBadgeDrawer badgeView = null;
    public BadgeIcon animationHelper = null;
    public BadgeIcon activateAnim = null;
    public IconPressAnim iconAnimator = null;

    public ItemIconTranslator activateBadge = null;
    public ItemIconTranslator hoverTranslator = null;

    public int badgeCount;
    public int allAppIconMaskPadding;
    public int dockMargin;
    public boolean isLongPressed;
    public int sourceIndex;
    public int mTextAlpha;
    public boolean dirty = false;
    public boolean hasPendingUpdate;
    public long animStartTime;
    public static final PathInterpolator easeInterpolator = new PathInterpolator(0.4f, 0.13f, 0.2f, 1.0f);
    public PathInterpolator accelerateInterpolator = new PathInterpolator(0.25f, 0.1f, 0.2f, 1.0f);
    public static ColorFilter dimColorFilter = new PorterDuffColorFilter(-1996488704, PorterDuff.Mode.SRC_ATOP);
    public static ColorFilter highlightColorFilter = new PorterDuffColorFilter(1862270976, PorterDuff.Mode.SRC_ATOP);

    public int[] screenLocation;
    public int[] tempLocation;
    public ValueAnimator.AnimatorUpdateListener alphaUpdateListener;

    public AnimatorCallbackAdapter colorAnimatorListener;

    public FolderEditor presenter;

    public Runnable pendingAction;
    public boolean animating;

    // Dimension offset chosen by layout mode and the current title scale index.
    public final int getTitleMargin(int gapMode) {
        int index = IconTitleManager.getInstance().getScaleIndex();
        if (gapMode == 6) {
            if (index == 0) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165526);
            } else if (index == 2 || index == 3) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165528);
            } else if (index == 5) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165512);
            } else if (index == 6) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165513);
            } else {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165529);
            }
        } else if (gapMode == 4) {
            if (index == 0 || index == 1) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165526);
            } else if (index == 6) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165529);
            } else {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165528);
            }

        } else {
            if (index == 0) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165526);
            } else if (index == 2 || index == 3) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165528);
            } else if (index == 6) {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165513);
            } else {
                return LauncherApplication.getInstance().getResources().getDimensionPixelOffset(2131165529);
            }
        }
    }

    /**
     * Does nothing without a notification badge; otherwise the morph badge is created once and
     * then copies the count and listener on each call.
     */
    public final void initBadgeView(int duration) {
        if (notificationBadge == null) {
            return;
        }

        if (badgeView == null) {
            badgeView = new MorphBadgeDrawer(this, true);
        }
        badgeView.setNotificationNum(notificationBadge.getNotificationNum());
        badgeView.setBadgeListener(notificationBadge.badgeDrawable);
        badgeView.setAnimDuration(duration);
        badgeView.applyBadgeState(true, true);
    }

    public void setIconBitmap(Bitmap iconBitmap, ItemInfo2 info) {
        setIconBitmapAnimated(iconBitmap, false);
    }

    /**
     * Hides the activation badge with the given duration and strips leading spaces that were
     * prepended to the title.
     */
    public void applyTitleState(int sizeMode) {
        BadgeIcon anim = activateAnim;
        if (anim != null) {
            anim.setAnimDuration(sizeMode);
            activateAnim.showOrHideBadge(false, true);
        }
        String title = getText().toString();
        if (title.startsWith(" ")) {
            setText(title.trim());
        }
    }

    @Override
    public void onRemoved() {
        BadgeIcon anim = activateAnim;
        if (anim != null) {
            anim.showOrHideBadge(false, false);
            activateAnim = null;
        }
        String tag = getText().toString();
        if (tag.startsWith(" ")) {
            setText(tag.trim());
        }
    }

    public final void onChangeToVisible() {
        final ItemInfo2 info = this.getInfo();
        final Activity activity = Launcher.getInstance();
        // Only new default-settings items are refreshed, and the refresh is posted to the UI
        // thread because this may be called from elsewhere.
        if (activity != null && info != null && info.isDefaultSettings() && info.isNew()) {
            Logger.d("Launcher.ItemIcon", "onChangeToVisible and update dialer or mms icon");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The new flag is cleared before canAcceptDrop so a repeated visibility change
                    // does not run it again.
                    info.setNewlyAdded(false);
                    canAcceptDrop(info, info.getAttribute());
                }
            });
        }

    }

    public void hideCompositeFolderAnim(boolean icon) {
        Logger.d("Launcher.ItemIcon", "showCompositeFolderAnim: itemIcon:hide " + icon + ":this:" + this);
        // The badge appearance is left untouched when there is no animation helper.
        if (null == animationHelper) {
            return;
        }
        applyBadgeAppearance(false, icon);

        if (icon) {
            animationHelper.applyShowOrHide(false, true, true);
        } else {
            animationHelper.applyShowOrHide(false, false, true);
        }
    }

    public void onIconClicked() {
    }

    public void setEnabledTagged(boolean tag, String isCleanable) {
        setEnabled2(tag);
    }

    public void setIconDrawableDefault(Drawable icon, ItemInfo2 info) {
        setIconDrawable(icon, false, info);
    }

    public void updateBadgeVisibility(int duration) {
        // In menu state outside the global drawer process the badge is always hidden, whatever the
        // notification count.
        if (!LauncherApplication.isQuadeTixProcess() && Launcher.getInstance() != null
                && (Launcher.getInstance().isMenuState2())) {
            if (badgeView != null) {
                badgeView.applyShowOrHide(false, false, false);
            }
            return;
        }
        // Item type 31 with a presenter counts as an all-app icon for the per-package badge
        // switch.
        boolean isAllAppIcon = presenter != null && (getItemType() == 31);
        ComponentName componentName = getComponentName();
        // notificationBadge is dereferenced without a null check, so this method requires it to be
        // set before it is called.
        if (notificationBadge.getNotificationNum() > 0 && NotificationBadgeSwitchManager.isAllBadgeShown()) {
            if (componentName != null) {
                boolean isShowBadge = NotificationBadgeSwitchManager.getInstance().isShowBadge(componentName.getPackageName(), isAllAppIcon);
                if (isShowBadge) {
                    // The view is disabled while a badge is shown; a badge with no component name
                    // is shown without consulting the per-package switch.
                    setEnabled2(false);
                    showBadge(duration);
                } else if (badgeView != null) {
                    badgeView.applyShowOrHide(false, false, false);
                }
            } else {
                setEnabled2(false);
                showBadge(duration);
            }
        } else if (badgeView != null) {
            badgeView.applyShowOrHide(false, false, false);
        }
    }

    public void setIconDrawableSized(Drawable drawable, int theme, int blur, int animate, boolean updateTheme) {
        Bitmap iconBitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable icon = (BitmapDrawable) drawable;
            iconBitmap = icon.getBitmap();
            // Round-icon resizing never applies to ComponentIcon; non-bitmap drawables are only
            // converted, never resized here.
            if (LauncherEnvironmentManager.getInstance().isRoundIconEnabled() && !(this instanceof ComponentIcon)) {
                if (LauncherEnvironmentManager.getInstance().isReserved()) {
                    if (this instanceof FolderIcon || this instanceof ShortcutIcon) {
                        // In the reserved environment, folders and shortcuts are resized only in
                        // negative containers other than -100 and -101, when icon animation is off
                        // and the presenter's info is not an AppShortcutInfo.
                        if (!IconManager.getInstance().getIconAnim() && getItemContainer() < 0 && getItemContainer() != -100 && getPresenter() != null && !(getPresenter().getInfo() instanceof AppShortcutInfo) && getItemContainer() != -101) {
                            iconBitmap = LauncherUtilities.changeAppIconSize(iconBitmap);
                        }
                    }
                } else {
                    iconBitmap = LauncherUtilities.changeAppIconSize(iconBitmap);
                }
            }
        } else {
            iconBitmap = BitmapUtils.drawableToBitmap(drawable);
        }

        // Both the conversion and the resize may give no bitmap; the icon is then left unchanged
        // rather than replaced with an empty drawable.
        if (iconBitmap == null) {
            Logger.w("Launcher.ItemIcon", getText() + " setIcon failed!");
            return;
        }

        setIconWithSize(iconBitmap, theme, blur, animate, updateTheme);
    }

    public void setIconWithSize(Bitmap iconBitmap, int theme, int blur, int animate, boolean updateTheme) {
        int layoutIndex;
        long container;
        // An invisible icon skips the update; default-settings items are marked newly added so a
        // later onChangeToVisible runs canAcceptDrop for them.
        if (!visible) {
            Logger.w("Launcher.ItemIcon", "setIcon icon drawable is invisible " + getTitle());
            if (getInfo() != null && getInfo().isDefaultSettings()) {
                getInfo().setNewlyAdded(true);
            }
            return;
        }
        layoutIndex = LauncherEnvironmentManager.getInstance().getLayoutIndex();
        container = getItemContainer();
        int defaultPadding = getDefaultIconSize();

        if (this instanceof AllWidgetIcon) {
            setCompoundDrawablePadding(badgeSize);
        }

        if (this instanceof AllAppIcon) {
            // AllAppIcon only gets its padding adjusted; its bitmap goes to updateIcon unscaled.
            setCompoundDrawablePadding(dockMargin - defaultPadding);
        } else if (iconBitmap != null) {
            boolean isTablet = ScreenScaler.getInstance().isTablet();
            boolean isMorphItemIcon = this instanceof MorphItemIcon;
            // Non-morph icons always use kind 3.
            int iconType = isMorphItemIcon ? getCellAndSpan().getKind() : 3;
            if (isTablet) {
                float tabletScale = ScreenScaler.getInstance().getFixedScale(true);
                int bitmapWidth = iconBitmap.getWidth();
                int bitmapHeight = iconBitmap.getHeight();
                if (presenter != null && DeformIconStyleManager.getInstance().needRedrawExploreIcon(presenter.getInfo())) {
                    iconBitmap = DeformIconStyleManager.getInstance().createItemIconBitmap(iconBitmap,
                            this, container >= 0 ?
                                    LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(), theme);
                }
                int maxBitmapWidth = LauncherEnvironmentManager.getInstance().getIconPixelSize();
                Logger.d("Launcher.ItemIcon", "getItemContainer: " + container + " ,getItemType: " + getItemType() + " , " + (bitmapWidth < maxBitmapWidth) + " , getTitle: " + getTitle());
                if ((container == -100 || container >= 0) && getItemType() == 40) {
                    // Upscale factor for undersized bitmaps; with an icon size of 144 and a bitmap
                    // width of 96 it is 1.5. It is computed before the size checks but used only
                    // when both sides are smaller.
                    float scale = (float) (maxBitmapWidth * 1.0 / bitmapWidth);
                    maxBitmapWidth = LauncherEnvironmentManager.getInstance().getIconPixelSize();
                    // maxBitmapWidth % w == maxBitmapWidth holds only when w > maxBitmapWidth, so
                    // this branch resizes down to the icon pixel size only for bitmaps larger than
                    // it in both dimensions and only when the tablet scale is below 1.
                    if (tabletScale - 1.0F < 0.0F && maxBitmapWidth % bitmapWidth == maxBitmapWidth && maxBitmapWidth % bitmapHeight == maxBitmapWidth) {
                        iconBitmap = BitmapUtils.resizeBitmap(iconBitmap,
                                LauncherEnvironmentManager.getInstance().getIconPixelSize(),
                                LauncherEnvironmentManager.getInstance().getIconPixelSize());
                    } else if (bitmapWidth < maxBitmapWidth && bitmapHeight < maxBitmapWidth) {
                        iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, scale);
                    }
                } else if (container == -101) {
                    if (getItemType() == 40) {
                        iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, tabletScale);
                    }
                } else {
                    iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, LayoutMetrics.scaleFor(layoutIndex));
                }
            } else if (container == -101 && !(this instanceof FolderIcon)) {
                int iconStyle;
                if (getInfo() instanceof DefaultHotseatInfo) {
                    // Default hotseat entries force style 1 over the caller's animate value and
                    // theme remapping.
                    animate = 1;
                    iconStyle = 1;
                } else {
                    iconStyle = ThemeUtils.remapIconStyleForEnv(blur);
                }
                // Corners are drawn here only when theme icons are off or there is no component,
                // so themed icons keep their own shape.
                if (!ThemeUtils.shouldUseThemeIcons() || getComponentName() == null) {
                    iconBitmap = DeformIconStyleManager.getInstance().createBitmapWithCorners(iconBitmap,
                            iconType, 2, false, false, 5,
                            animate, iconStyle, null, null, false, false, 0,
                            getPresenter() != null ? getPresenter().getInfo() : null);
                }
            } else if ((!isMorphItemIcon || (this instanceof FolderIcon)) && !(this instanceof ComponentIcon)) {
                if (!(this instanceof FolderIcon)) {
                    if (getInfo() instanceof ShortcutItemInfo && getComponentName() != null) {
                        boolean isComponentIcon = this instanceof ComponentIcon;
                        boolean isUseThemeIcon = isComponentIcon && ThemeUtils.shouldUseThemeIcons();
                        iconBitmap = DeformIconStyleManager.getInstance().createScaledIcon(iconBitmap, iconType,
                                theme, false, true, container >= 0 ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(),
                                animate, blur, getComponentName().getPackageName(),
                                getComponentName().getClassName(), isUseThemeIcon, false, 0, getInfo(), updateTheme);
                    } else {
                        iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, LayoutMetrics.scaleFor(layoutIndex));
                    }
                    // Items in a hidden container are scaled a second time after the normal
                    // scaling.
                    if (isInHiddenContainer()) {
                        iconBitmap = scaleOverFlowIconAndTitle(iconBitmap, iconType);
                    }
                } else if (container == -101) {
                    iconBitmap = FolderIconUtilities.createScaleBitmapCanvas(iconBitmap);
                } else {
                    FolderIcon folderIcon = (FolderIcon) this;
                    CellLayout2 folderCellAndSpan = folderIcon.getCellAndSpan();
                    iconBitmap = FolderIconUtilities.createScaleBitmapDefault(iconBitmap, folderCellAndSpan.getKind(),
                            theme, blur, animate, container, updateTheme);
                    if (isInHiddenContainer()) {
                        iconBitmap = scaleOverFlowIconAndTitle(iconBitmap, iconType);
                    }
                }
            } else {
                iconBitmap = DeformIconStyleManager.getInstance().createItemIconBitmapWithSize(
                        iconBitmap, this, container >= 0 ?
                                LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(), theme, blur, animate);
                if (isInHiddenContainer()) {
                    iconBitmap = scaleOverFlowIconAndTitle(iconBitmap, iconType);
                }
            }
        } else {
            // A null bitmap is only logged; a drawable is still built from it and passed to
            // updateIcon.
            Logger.e("Launcher.ItemIcon", "setIcon icon is null, title : " + getTitle());
        }
        CopyableBitmapDrawable iconDrawable = new CopyableBitmapDrawable(getResources(), iconBitmap);
        updateIcon(iconDrawable, false, null);
    }

    public void setIconBitmapAnimated(Bitmap iconBitmap, boolean gapMode) {
        int layoutIndex;
        long container;
        // Same visibility guard as setIconWithSize: the update is dropped and default-settings
        // items are flagged as new.
        if (!visible) {
            Logger.w("Launcher.ItemIcon", "setIcon icon drawable is invisible " + getTitle());
            if (getInfo() != null && getInfo().isDefaultSettings()) {
                getInfo().setNewlyAdded(true);
            }
            return;
        }
        layoutIndex = LauncherEnvironmentManager.getInstance().getLayoutIndex();
        container = getItemContainer();
        // The return value is discarded here, unlike setIconWithSize, which uses it for AllAppIcon
        // padding.
        getDefaultIconSize();

        if (this instanceof AllWidgetIcon) {
            setCompoundDrawablePadding(badgeSize);
        }


        if (iconBitmap != null) {
            boolean isTablet = ScreenScaler.getInstance().isTablet();
            boolean isMorphItemIcon = this instanceof MorphItemIcon;
            int iconType = isMorphItemIcon ? getCellAndSpan().getKind() : 3;
            // The radius setting serves as the blur argument for the tablet and morph paths, but
            // the hotseat path overwrites it.
            int defaultBlur = ThemeUtils.getIconRadiusSetting();
            if (isTablet) {
                float tabletScale = ScreenScaler.getInstance().getFixedScale(true);
                int bitmapWidth = iconBitmap.getWidth();
                int bitmapHeight = iconBitmap.getHeight();
                if (presenter != null && DeformIconStyleManager.getInstance().needRedrawExploreIcon(presenter.getInfo())) {
                    iconBitmap = DeformIconStyleManager.getInstance().createItemIconBitmap(iconBitmap,
                            this, container >= 0 ? LauncherUtilities.getLauncherIndexLimit() :
                                    LayoutMetrics.currentLayoutType(),
                            defaultBlur);
                }
                int maxBitmapWidth = LauncherEnvironmentManager.getInstance().getIconPixelSize();
                Logger.d("Launcher.ItemIcon", "getItemContainer: " + container + " ,getItemType: " + getItemType() + " , " + (bitmapWidth < maxBitmapWidth) + " , getTitle: " + getTitle());
                if ((container == -100 || container >= 0) && getItemType() == 40) {
                    // Upscale factor for undersized bitmaps; an icon size of 144 over a width of
                    // 96 gives 1.5. It is applied only if both sides are smaller than the icon
                    // size.
                    float scale = (float) (maxBitmapWidth * 1.0 / bitmapWidth);
                    maxBitmapWidth = LauncherEnvironmentManager.getInstance().getIconPixelSize();
                    // maxBitmapWidth % w == maxBitmapWidth holds only when w > maxBitmapWidth, so
                    // this resizes down only for bitmaps larger than the icon size in both
                    // dimensions while the tablet scale is below 1.
                    if (tabletScale - 1.0F < 0.0F && maxBitmapWidth % bitmapWidth == maxBitmapWidth && maxBitmapWidth % bitmapHeight == maxBitmapWidth) {
                        iconBitmap = BitmapUtils.resizeBitmap(iconBitmap,
                                LauncherEnvironmentManager.getInstance().getIconPixelSize(),
                                LauncherEnvironmentManager.getInstance().getIconPixelSize());
                    } else if (bitmapWidth < maxBitmapWidth && bitmapHeight < maxBitmapWidth) {
                        iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, scale);
                    }
                } else if (container == -101) {
                    if (getItemType() == 40) {
                        iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, tabletScale);
                    }
                } else {
                    iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, LayoutMetrics.scaleFor(layoutIndex));
                }
            } else if (container == -101 && !(this instanceof FolderIcon)) {
                int scale = ThemeUtils.getIconSizeSetting();
                int themeStyle = ThemeUtils.getCurrentThemeStyle();
                // Default hotseat entries force both blur and scale to 1, ignoring the theme
                // settings.
                if (getInfo() instanceof DefaultHotseatInfo) {
                    defaultBlur = 1;
                    scale = 1;
                } else {
                    defaultBlur = ThemeUtils.remapIconStyleForEnv(themeStyle);
                }
                // Unlike setIconWithSize, folder or settings items and items with no info also get
                // drawn corners even when theme icons are enabled.
                if (!ThemeUtils.shouldUseThemeIcons() || getComponentName() == null || getInfo() == null || getInfo().isFolderOrSettings()) {
                    iconBitmap = DeformIconStyleManager.getInstance().createBitmapWithCorners(iconBitmap,
                            iconType, 2, false, false, 5,
                            scale, defaultBlur, null, null, false, false, 0,
                            getPresenter() != null ? getPresenter().getInfo() : null);
                }
            } else if ((!isMorphItemIcon || (this instanceof FolderIcon)) && !(this instanceof ComponentIcon)) {
                if (!(this instanceof FolderIcon)) {
                    if (getInfo() instanceof ShortcutItemInfo && getComponentName() != null) {
                        boolean isComponentIcon = this instanceof ComponentIcon;
                        boolean isUseThemeIcon = isComponentIcon && ThemeUtils.shouldUseThemeIcons();
                        iconBitmap = DeformIconStyleManager.getInstance().createScaledIcon(iconBitmap, iconType,
                                defaultBlur, false, true, container >= 0 ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(),
                                ThemeUtils.getIconSizeSetting(), ThemeUtils.getCurrentThemeStyle(), getComponentName().getPackageName(),
                                getComponentName().getClassName(), isUseThemeIcon, false, 0, getInfo(),
                                LauncherEnvironmentManager.getInstance().isAnimDisabled());
                    } else {
                        iconBitmap = BitmapUtils.scaleBitmap(iconBitmap, LayoutMetrics.scaleFor(layoutIndex));
                    }
                    if (isInHiddenContainer()) {
                        iconBitmap = scaleOverFlowIconAndTitle(iconBitmap, iconType);
                    }
                } else if (container == -101) {
                    iconBitmap = FolderIconUtilities.createScaleBitmapCanvas(iconBitmap);
                } else {
                    FolderIcon folderIcon = (FolderIcon) this;
                    CellLayout2 folderCellAndSpan = folderIcon.getCellAndSpan();
                    iconBitmap = FolderIconUtilities.createScaleBitmapDefault(iconBitmap, folderCellAndSpan.getKind(), ThemeUtils.getIconRadiusSetting(),
                            ThemeUtils.getCurrentThemeStyle(), ThemeUtils.getIconSizeSetting(), container, LauncherEnvironmentManager.getInstance().isAnimDisabled());
                    if (isInHiddenContainer()) {
                        iconBitmap = scaleOverFlowIconAndTitle(iconBitmap, iconType);
                    }
                }
            } else {
                iconBitmap = DeformIconStyleManager.getInstance().createItemIconBitmap(iconBitmap, this,
                        container >= 0 ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType(), defaultBlur);
                if (isInHiddenContainer()) {
                    iconBitmap = scaleOverFlowIconAndTitle(iconBitmap, iconType);
                }
            }
        } else {
            // A null bitmap is only logged; updateIcon still gets a drawable wrapping it.
            Logger.e("Launcher.ItemIcon", "setIcon icon is null, title : " + getTitle());
        }
        CopyableBitmapDrawable iconDrawable = new CopyableBitmapDrawable(getResources(), iconBitmap);
        updateIcon(iconDrawable, gapMode, null);
    }

    public void refreshTitleBackground() {
        if (LauncherWallpaperManager.getInstance().isWhiteBackgroundState()) {
            setTitleBgStyle(1);
        } else {
            setTitleBgStyle(0);
        }
        applyTitleColorAndShadow(-1);
    }

    // Picks the title text colour and shadow from the wallpaper analysis results.
    public void applyTitleColorAndShadow(int onLayoutChange) {
        // The view is marked dirty on every call; titleColorApplied is set only when no update is
        // pending.
        dirty = true;
        if (!hasPendingUpdate) {
            titleColorApplied = true;
        }
        ImageProcessEngine.CalLauncherTitleOutParam param = LauncherWallpaperManager.getInstance().getTitleParam();
        ImageProcessEngine.CalMultiBlock2HistOutParam histParam = LauncherWallpaperManager.getInstance().getWorkspaceHistParam();
        boolean isLiveWallpaper = LauncherWallpaperManager.getInstance().isLiveWallpaperMode();
        boolean isLargeDevice = LauncherEnvironmentManager.getInstance().isLargeScreen();
        float titleThreshold1 = isLargeDevice ? 0.025f : 0.015f;
        float titleThreshold2 = isLargeDevice ? 0.025f : 0.015f;
        float titleThreshold3 = isLargeDevice ? 0.05f : 0.032f;
        float offsetRatio = isLargeDevice ? 0.4f : 0.25f;
        float offsetRatioLight = isLargeDevice ? 0.5f : 0.3f;
        float shadowSize = isLargeDevice ? 7.0f : 4.0f;
        float shadowSizeLight = isLargeDevice ? 2.5f : 1.3f;
        float density = getResources().getDisplayMetrics().density;
        Launcher launcher = Launcher.getInstance();
        // Items with a non-negative order index always use the fixed light colour with no shadow,
        // whatever the wallpaper.
        if (getInfo() != null && getInfo().getOrderIndex() >= 0) {
            sourceIndex = LauncherApplication.getContext().getResources().getColor(2131100060);
            LauncherUtilities.animateTitleColor(this, getCurrentTextColor(), sourceIndex, colorAnimatorListener, hasPendingUpdate);
            setShadowLayer(0.0f, 0.0f, 0.0f,
                    LauncherApplication.getContext().getResources().getColor(2131100063));
        } else if (!isLiveWallpaper && param.titleStyle == 0 && launcher != null && launcher.getState() != Launcher.State.LAYOUT_SWITCH) {
            // A dark title is chosen when the first histogram band does not exceed the second by
            // more than the threshold and the theme allows black titles.
            if (!(histParam.hist1Percent > histParam.hist2Percent + titleThreshold2)
                    && (ThemeUtils.isKnownThemeVersion() || ThemeUtils.isTitleColorBlack())) {
                sourceIndex = LauncherApplication.getContext().getResources().getColor(2131100062);
            } else {
                sourceIndex = LauncherApplication.getContext().getResources().getColor(2131100061);
            }
            LauncherUtilities.animateTitleColor(this, getCurrentTextColor(), sourceIndex, colorAnimatorListener, hasPendingUpdate);
            setShadowLayer(0.0f, 0.0f, 0.0f,
                    LauncherApplication.getContext().getResources().getColor(2131100063));
        } else if (!isLiveWallpaper && (param.titleStyle == 1 || param.titleStyle == 2)) {
            sourceIndex = LauncherApplication.getContext().getResources().getColor(2131100060);
            LauncherUtilities.animateTitleColor(this, getCurrentTextColor(), sourceIndex, colorAnimatorListener, hasPendingUpdate);
            // A light shadow is used when either band passes its threshold; otherwise the larger,
            // stronger shadow.
            if (histParam.hist2Percent > titleThreshold1 || histParam.hist1Percent > titleThreshold3) {
                setShadowLayer(shadowSizeLight * density,
                        0.0f, offsetRatioLight, LauncherApplication.getContext().getResources().getColor(2131100068));
            } else {
                setShadowLayer(shadowSize * density,
                        0.0f, offsetRatio, LauncherApplication.getContext().getResources().getColor(2131100064));
            }
        } else if (titleBgStyle != 0 && (Launcher.getInstance() == null || Launcher.getInstance().getState() != Launcher.State.LAYOUT_SWITCH)) {
            if (ThemeUtils.isKnownThemeVersion() || ThemeUtils.isTitleColorBlack()) {
                sourceIndex = LauncherApplication.getContext().getResources().getColor(2131100062);
            } else {
                sourceIndex = LauncherApplication.getContext().getResources().getColor(2131100061);
            }
            LauncherUtilities.animateTitleColor(this, getCurrentTextColor(), sourceIndex, colorAnimatorListener, hasPendingUpdate);
            setShadowLayer(0.0f, 0.0f, 0.0f,
                    LauncherApplication.getContext().getResources().getColor(2131100063));
        } else {
            sourceIndex = LauncherApplication.getContext().getResources().getColor(2131100060);
            LauncherUtilities.animateTitleColor(this, getCurrentTextColor(), sourceIndex, colorAnimatorListener, hasPendingUpdate);
            setShadowLayer(shadowSizeLight * density,
                    0.0f, offsetRatioLight, LauncherApplication.getContext().getResources().getColor(2131100068));
        }
        mTextAlpha = Color.alpha(sourceIndex);
        // A colour with zero alpha would make the title invisible, so zero is treated as fully
        // opaque (255) instead; any other alpha, e.g. 0x80 = 128, is kept as is.
        mTextAlpha = (mTextAlpha == 0) ? 255 : mTextAlpha;
        // The title colour is pushed at once unless an update is pending while animations are
        // enabled; during a layout switch it is always pushed so the new layout never shows stale
        // colours.
        if (!hasPendingUpdate || !LauncherEnvironmentManager.getInstance().isAnimDisabled()
                || (launcher != null && launcher.getState() == Launcher.State.LAYOUT_SWITCH)) {
            refreshTitleColor();
        }
    }

    @Override
    public void finishAllBadgeAnimations() {
        // The three badge helpers are finished with indices 0, 1 and 2, in that order.
        finishBadgeAnimation(hoverTranslator, 0);
        finishBadgeAnimation(activateBadge, 1);
        finishBadgeAnimation(notificationBadge, 2);
    }

}
