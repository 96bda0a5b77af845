package com.evmerel.launcher2.ui.icon;

import android.content.ComponentName;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.AppShortcutInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.WidgetInfo3;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SuggestIcon;
import com.evmerel.launcher2.ui.IconTitleManager;
import com.evmerel.launcher2.ui.folder.FolderIcon;

import app.anim.IconPressAnim;
import app.anim.IconScaleAnim;
import app.clone.CloneAppManager;
import app.launcher.contract.FolderEditor;
import app.launcher.contract.WorkspaceScreenView;
import app.launcher.debug.LoadTimeRecord;
import app.deform.DeformIconStyleManager;
import calendar.icon.DynamicClockIcon;
import calendar.icon.DynamicIconBase;
import app.grid.GridSpec;
import icon.IconProcessUtil;
import app.iconcache.BitmapCache;
import app.iconmask.IconMaskData;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.layout.metrics.ViewDescriptionManager;
import app.nightmode.NightModeHelper;
import outoftime.OutOfTimeAppManager;
import app.launcher.settings.ScreenScaler;
import support.IconAttachment;
import app.theme.ThemeUtils;
import app.util3.BitmapUtils;
import app.util3.ComponentUserKey;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherUtilities;

/**
 * Base view for a launcher item: a TextView whose top compound drawable is the icon and whose text
 * is the title. Subclasses decide container-specific behaviour through the type checks used below.
 */
public abstract class ItemIcon extends TextView
        implements WorkspaceScreenView,
        View.OnClickListener {
    /**
     * Shared by every instance because it is static; it starts at -1 until some caller assigns it.
     */
    public static int sDefaultState = -1;
    // Dark translucent overlay filter
    public static ColorFilter sDimColorFilter = new PorterDuffColorFilter(-1996488704, PorterDuff.Mode.SRC_ATOP);
    /**
     * Cubic bezier with control points (0.4, 0.13) and (0.2, 1); it starts slowly and settles
     * gently at the end.
     */
    public static final PathInterpolator fadeInterpolator = new PathInterpolator(0.4f, 0.13f, 0.2f, 1f);
    public boolean isDimmed;
    public boolean isLongPressed;
    public int allAppIconMaskPadding;
    public long animStartTime;
    public FolderEditor presenter;
    public Drawable iconDrawable;
    public BadgeDrawer notificationBadge = null;
    public BadgeIcon animationHelper = null;
    public IconPressAnim iconAnimator = null;
    public ItemIconTranslator activateBadge = null;
    public ItemIconTranslator hoverTranslator = null;
    /**
     * Last download progress seen by updateDownloadProgress. It starts at -1 so that the first
     * reported value always counts as a change.
     */
    public int dropIndex = -1;
    public boolean forceInvalidate = false;
    public boolean alwaysInvalidate = false;
    public boolean dirty = false;
    /**
     * Both durations are in milliseconds. drawDynamicIcon resets shortDuration to 1000 or 60000 on
     * every pass, and longDuration becomes the delay before the next clock refresh.
     */
    public long shortDuration = 1000L;
    public long longDuration = 1000L;
    public boolean isClockRefreshScheduled = false;
    public int animationState = 0;
    public int hoverIndex;
    public int draggedIndex;
    public boolean iconAnimRunning;
    public boolean exploreTitleShow;
    public boolean hasPendingRefresh;
    public int iconLayoutWidth;
    public int mNarrowPadding;
    public View.OnLongClickListener longClickListener;
    public int mTextAlpha;
    public boolean clearDirtyAfterInvalidate;
    public IconAttachment iconAttachment;
    public TextPaint titlePaint;
    public IconScaleAnim iconScaleAnim;

    /**
     * Sets the gap between icon and title and returns the drawable height picked for iconSizeType
     * (0, 1 or anything else). Layout type 6 and 1080x2520 screens return early and skip this
     * calculation.
     */
    public int measureIconSize(int iconSizeType) {
        int padding;
        int drawableHeight;
        if (LayoutMetrics.currentLayoutType() == 6) {
            return updateCompoundDrawablePadding();
        }
        if (ScreenScaler.getInstance().isScreen1080x2520()) {
            return updateCompoundDrawablePaddingScaled();
        }
        Logger.debug("Launcher.ItemIcon",
                "iconSizeType: " + LauncherEnvironmentManager.getInstance().getIconSizeType());
        int layoutType = LayoutMetrics.currentLayoutType();
        int scaleType = IconTitleManager.getInstance().getScaleIndex();
        // An item with a non-negative order index, or layout type 5, uses the first table of
        // dimensions. Layout type 4 uses the second, and every other layout uses the third.
        if ((this.getInfo() != null && this.getInfo().getOrderIndex() >= 0L) || layoutType == 5) {
            if (iconSizeType == 0) {
                drawableHeight = getResources().getDimensionPixelSize(2131167176);
                padding = this.mNarrowPadding;
            } else if (iconSizeType == 1) {
                drawableHeight = getResources().getDimensionPixelSize(2131167175);
                padding = this.iconLayoutWidth;
            } else {
                drawableHeight = getResources().getDimensionPixelSize(2131167174);
                padding = this.iconLayoutWidth;
            }
        } else if (layoutType == 4) {
            if (iconSizeType == 0) {
                drawableHeight = getResources().getDimensionPixelSize(2131167179);
                padding = this.mNarrowPadding;
            } else if (iconSizeType == 1) {
                drawableHeight = getResources().getDimensionPixelSize(2131167178);
                padding = this.iconLayoutWidth;
            } else {
                drawableHeight = getResources().getDimensionPixelSize(2131167177);
                padding = this.iconLayoutWidth;
            }
        } else {
            if (iconSizeType == 0) {
                drawableHeight = getResources().getDimensionPixelSize(2131167173);
                padding = this.mNarrowPadding;
            } else if (iconSizeType == 1) {
                drawableHeight = getResources().getDimensionPixelSize(2131167172);
                padding = this.iconLayoutWidth;
            } else {
                drawableHeight = getResources().getDimensionPixelSize(2131167171);
                padding = this.iconLayoutWidth;
            }
        }
        // Example: a padding of 120 px, a drawable height of 96 px and a mini change of 2 give 120
        // - 96 + 2 = 26 px. If padding is smaller than the drawable height, the result can be
        // negative.
        int drawablePadding = (padding - drawableHeight) + getMiniChange();
        int dp6 = IconTitleManager.getInstance().getIconTitlePadding();
        // The title padding is only overridden for items with a non-negative order index outside
        // layout 5. Everything else keeps the default from IconTitleManager.
        if (layoutType != 5 && getInfo() != null && this.getInfo().getOrderIndex() >= 0) {
            boolean isSerise_Y = LauncherUtilities.isSeriesY();
            if (isSerise_Y && scaleType == 4 && iconSizeType == 2) {
                dp6 = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.icon_title_padding_new_1);
            } else {
                if (iconSizeType == 2) {
                    if (scaleType == 5) {
                        dp6 = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.icon_title_padding_new_1);
                    } else if (scaleType == 6) {
                        dp6 = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.icon_title_padding_new_3);
                    } else {
                        dp6 = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.icon_title_padding_new);
                    }
                } else {
                    if (iconSizeType == 1 && scaleType == 6) {
                        dp6 = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.icon_title_padding_new_1);
                    } else {
                        dp6 = LauncherApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.icon_title_padding_new);
                    }
                }
            }
        }
        // The title padding is added on top of the icon gap, so the final spacing is both values
        // together.
        setCompoundDrawablePadding(drawablePadding + dp6);
        return drawableHeight;
    }

    /**
     * Only types 0, 1 and 2 map to an animator, and any other type is ignored. A null animator is
     * also skipped without error.
     */
    public void setProgressByType(int changedType, int duration) {
        switch (changedType) {
            case 0:
                if (this.hoverTranslator != null) {
                    this.hoverTranslator.setAnimDuration(duration);
                }
                break;
            case 1:
                if (this.activateBadge != null) {
                    this.activateBadge.setAnimDuration(duration);
                }
                break;
            case 2:
                if (this.notificationBadge != null) {
                    this.notificationBadge.setAnimDuration(duration);
                }
                break;
        }
    }

    public void onItemInfoChanged(AppInfo appInfo, ItemAttribute itemAttribute) {
        this.updateDownloadProgress(appInfo);
    }

    /**
     * The 400 ms duration is applied before the badge state changes, so the change animates with
     * it.
     */
    @Override
    public void setColor(int colorType) {
        setProgressByType(colorType, 400);
        handleBadgeState(colorType, true);
    }

    /**
     * With no presenter attached, the item is treated as not removable.
     */
    @Override
    public boolean isRemovable() {
        if (this.presenter != null) {
            return this.presenter.isRemovable();
        } else {
            return false;
        }
    }

    public void onBindInfo(ItemInfo2 itemInfo2, ItemAttribute itemAttribute) {
    }

    @Override
    public void bindInfo(ItemAttribute itemAttribute) {
        if (this.presenter != null) {
            this.presenter.bindInfo(itemAttribute);
        }
    }

    /**
     * Returns null and leaves the current compound drawables unchanged when there is no masked
     * drawable.
     */
    public Drawable applyIconDrawable() {
        Drawable resultDrawable = getMaskedIconDrawable();
        if (resultDrawable != null) {
            setCompoundDrawables(null, resultDrawable, null, null);
            return resultDrawable;
        } else {
            return null;
        }
    }

    /**
     * Draws the dynamic icon if this icon has one.
     * @param canvas the canvas to draw on
     */
    public final void drawIcon(Canvas canvas) {
        if (isDynamicIcon()) {
            boolean pausePosted = false;
            drawDynamicIcon(canvas, pausePosted);
        }
    }

    /**
     * draw clock dynamic icon immediately and schedule the next refresh
     * @param canvas the canvas to draw on
     * @param pausePosted true to skip scheduling the next refresh
     */
    public final void drawDynamicIcon(Canvas canvas, boolean pausePosted) {
        // Cleared at the start of every pass, and set again only after a refresh has actually been
        // scheduled.
        isClockRefreshScheduled = false;
        int layoutType = LayoutMetrics.currentLayoutType();
        int currentIconRadius = ThemeUtils.getIconRadiusSetting();
        boolean needRefreshDynamic = LauncherApplication.isQuadeTixProcess()
                ? needsQuadeTixClockRefresh() : isNeedRefreshDynamicClock();
        boolean isInFolder = (this instanceof OriginFolderClickIcon);
        // Animation state 6 forces one more draw even when no refresh is due. The same state also
        // stops the next refresh from being scheduled further down.
        if (needRefreshDynamic || animationState == 6) {
            DynamicClockIcon calendarDynamicIcon = DynamicClockIcon
                    .getInstance(DynamicIconBase.DEFAULT_COMPONENT);
            // This cast assumes the top compound drawable is a BitmapDrawable; any other drawable
            // type throws ClassCastException.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getCompoundDrawables()[1];
            long timeWasted = 0L;
            if (this instanceof FolderIcon) {
                timeWasted = System.currentTimeMillis() - animStartTime;
                FolderIcon folderIcon = (FolderIcon) this;
                folderIcon.refreshPreview();
            } else if (bitmapDrawable != null && !exploreTitleShow) {
                // While the press animation is running, the intrinsic size is used instead of the
                // bounds, because the bounds may be changing during the animation.
                if (iconAnimator != null && !iconAnimator.isReady()) {
                    iconAnimRunning = true;
                }
                int iconWidth = iconAnimRunning
                        ? bitmapDrawable.getIntrinsicWidth() : bitmapDrawable.getBounds().width();
                int iconHeight = iconAnimRunning
                        ? bitmapDrawable.getIntrinsicHeight() : bitmapDrawable.getBounds().height();
                int drawableLeft = getIconToDrawablePaddingLeft();
                int drawableTop = getPaddingTop();
                // Without a presenter, the method returns before drawing or scheduling anything,
                // and the clock stops refreshing.
                if (getPresenter() == null) { return; }
                ItemInfo2 wsItemInfo = getPresenter().getInfo();
                int maskTop = 0;
                IconMaskData iconCacheEntry = this.getIconCacheEntry(
                        GridSpec.createFromIndex(wsItemInfo.getSpanX(), wsItemInfo.getSpanY()));
                if (iconCacheEntry != null) {
                    int bottompadding = (int) iconCacheEntry.mPaddingBottom;
                    int toppadding = (int) iconCacheEntry.mPaddingTop;
                    // Half the difference between the bottom and top mask padding moves the centre
                    // upward. For example, a bottom of 20 and a top of 8 give a shift of 6 px.
                    maskTop = (bottompadding - toppadding) / 2;
                }
                int offset = this instanceof SuggestIcon ? 0 : maskTop;
                // The translation points at the centre of the icon, not its top-left corner, and
                // includes the view's scroll offset.
                int halfWidth = iconWidth / 2;
                int halfHeight = iconHeight / 2;
                int drawableX = halfWidth + drawableLeft;
                int drawableY = halfHeight + drawableTop - offset;
                int translateX = drawableX + this.getScrollX();
                int translateY = drawableY + this.getScrollY();
                timeWasted = System.currentTimeMillis() - animStartTime;
                int alpha = bitmapDrawable.getAlpha();
                // The draw call can rewrite these two values, and they are copied back into the
                // fields right after drawing.
                int[] previousTypes = {this.hoverIndex, this.draggedIndex};
                // The morph icon path applies only to containers -100, -101, -120, -121, or any
                // container id of 0 or above.
                if ((this instanceof MorphItemIcon) && (this.getItemContainer() == -100L
                        || this.getItemContainer() == -101L
                        || this.getItemContainer() == -120L
                        || this.getItemContainer() == -121L
                        || this.getItemContainer() >= 0L)) {
                    int cellIndex = ((MorphItemIcon) this).getCellAndSpan().getCellIndex();
                    calendarDynamicIcon.setGestureMode(false);
                    calendarDynamicIcon.drawExploreClockSimple(bitmapDrawable, canvas, translateX, translateY, alpha, previousTypes, this.getRealToMaskScale(), cellIndex, this.getItemContainer());
                } else if (isInHiddenContainer()) {
                    // Hidden-container icons that are not morph icons fall back to cell index 3.
                    int cellIndex = 3;
                    if (this instanceof MorphItemIcon) {
                        cellIndex = ((MorphItemIcon) this).getCellAndSpan().getCellIndex();
                    }
                    calendarDynamicIcon.setGestureMode(true);
                    calendarDynamicIcon.drawExploreClockSimple(bitmapDrawable, canvas, translateX, translateY, alpha, previousTypes, ViewDescriptionManager.getInstance().getOverflow().getMaskScale(), cellIndex, this.getItemContainer());
                } else {
                    calendarDynamicIcon.setGestureMode(false);
                    float realToMaskScale = this.getRealToMaskScale();
                    // Example: a mask padding of 10 moves the centre by 5 in x and by 10 + 5 = 15
                    // in y, before the deform offset is subtracted.
                    translateX += this.allAppIconMaskPadding >> 1;
                    translateY += this.allAppIconMaskPadding + (this.allAppIconMaskPadding >> 1);
                    translateY -= DeformIconStyleManager.getInstance().getDeformTranslateX(layoutType, currentIconRadius);
                    calendarDynamicIcon.updateExploreClock(bitmapDrawable, canvas, translateX, translateY,
                            alpha, previousTypes, realToMaskScale, 3, true, this.getItemContainer(), false,
                            null, false);
                }
                this.hoverIndex = previousTypes[0];
                this.draggedIndex = previousTypes[1];
                // The running flag is cleared only once the press animator is absent or ready.
                if (this.iconAnimator == null || this.iconAnimator.isReady()) {
                    iconAnimRunning = false;
                }
                // Releases the clock bitmap after every draw.
                releaseClockBitmap();
            } else {
                if (this.exploreTitleShow) {
                    drawMorphIcon(canvas);
                }
            }
            boolean clockSwitch = LauncherEnvironmentManager.getInstance().getClockSettings().isDynamicClockEnabled();
            boolean iconIsCurrentDynamic = this.isStaticIcon();
            // Per-second refresh is used only when the dynamic clock is enabled, the icon is
            // static, and it is outside the hidden container. Folder icons and all other cases
            // refresh once per minute.
            if (clockSwitch && iconIsCurrentDynamic && !this.isInHiddenContainer()) {
                shortDuration = 1000L;
                if (isInFolder) {
                    shortDuration = 60000L;
                }
            } else {
                shortDuration = 60000L;
            }
            // timeWasted is the time since the previous pass. If a pass arrives late by between a
            // third of a period and a full period, the delay is halved. Smaller or larger lateness
            // resets the delay to shortDuration.
            if (timeWasted - shortDuration < shortDuration / 3) {
                longDuration = shortDuration;
            } else if (timeWasted - shortDuration < shortDuration) {
                longDuration /= 2L;
            } else {
                longDuration = shortDuration;
            }
            // The timestamp is recorded before the stop check, so a later restart measures its
            // delay from this pass.
            animStartTime = System.currentTimeMillis();
            isClockRefreshScheduled = true;
            if (animationState == 6 || pausePosted) {
                Logger.debug("Launcher.ItemIcon", "need to stop refresh clock, currentDynamicIconChangedType " + animationState);
                isClockRefreshScheduled = false;
                return;
            }
            // Align per-second refreshes to the next whole second
            long deltaTime = animStartTime % 1000L;
            // Example: at a time ending in 250 ms, the next refresh is posted after 1000 - 250 =
            // 750 ms, which lands it on the next whole second.
            if (longDuration == 1000L && deltaTime != 0L) {
                postDynamicUpdate(longDuration - deltaTime);
            } else {
                postDynamicUpdate(longDuration);
            }
            Logger.debug("Launcher.ItemIcon",
                    "dynamicClockUpdate mMinClockRefreshThreshold =" + this.longDuration
                            + ", mLastClockTime= " + animStartTime);
        }
    }

    /**
     * update Download Progress
     * @param appInfo the app whose download progress is shown
     * @return true if the progress changed
     */
    public final boolean updateDownloadProgress(AppInfo appInfo) {
        boolean isUpdateDownloadProgress = false;
        int progress = appInfo.getExtraIndex();
        Logger.debug("Launcher.ItemIcon", "isUpdateDownloadProgress progress: " + progress + ", mPreProgress: " + this.dropIndex);
        if (this.dropIndex != progress) {
            isUpdateDownloadProgress = true;
            if (progress != 150) {
                animToProgress(200L, progress, false);
            }
        } else {
            super.invalidate();
        }

        return isUpdateDownloadProgress;
    }

    /**
     * Sets the icon bounds, applies dimming and caching rules, and then installs the icon. A null
     * icon is still passed to setCompoundDrawables.
     */
    public void updateIcon(Drawable icon, boolean noUpdate, ItemInfo2 itemInfo) {
        if (icon != null && !isInHiddenContainer()) {
            LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
            if (getPresenter() != null && getPresenter().getInfo() != null) {
                Logger.debug("Launcher.ItemIcon", "updateIcon title=" + this.getPresenter().getInfo().getTitle());
            }
            Logger.debug("Launcher.ItemIcon", "isOriginalDensity " + ScreenScaler.getInstance().isUnscaled()
                            + ",width:" + icon.getIntrinsicWidth() + ",height:" + icon.getIntrinsicHeight()
                            + ",size:" + environmentManager.getMaxIconSize() + ",isBuildinTheme:"
                            + ThemeUtils.isKnownThemeVersion() + " , getMorphIconSizeDefault "
                            + environmentManager.getMorphIconSizeDefault());
            float scale = ScreenScaler.getInstance().getFixedScale(true);
            // A drawable with no intrinsic size gets square bounds of the maximum icon size,
            // except for component and widget icons.
            if ((icon.getIntrinsicWidth() != 0 && icon.getIntrinsicHeight() != 0) || (this instanceof ComponentIcon) || (this instanceof AllWidgetIcon)) {
                // Oversized drawables under an unknown theme are redrawn into a square bitmap of
                // the maximum size. Component, widget, morph and shortcut icons are exempt from
                // this.
                if (!ThemeUtils.isKnownThemeVersion() && (icon.getIntrinsicWidth() > environmentManager.getMaxIconSize() || icon.getIntrinsicHeight() > environmentManager.getMaxIconSize())
                        && !(this instanceof ComponentIcon) && !(this instanceof AllWidgetIcon)
                        && !(this instanceof MorphItemIcon) && !(this instanceof ShortcutIcon)) {
                    int mIconSize = environmentManager.getMaxIconSize();
                    Bitmap bitmap = BitmapUtils.drawableToBitmapSized(icon, mIconSize, mIconSize);
                    icon = new CopyableBitmapDrawable(getResources(), bitmap);
                    icon.setBounds(0, 0, mIconSize, mIconSize);
                } else {
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                }
            } else {
                icon.setBounds(0, 0, environmentManager.getMaxIconSize(), environmentManager.getMaxIconSize());
            }

            if (getPresenter() != null && getPresenter().getInfo() != null
                    && OutOfTimeAppManager.getInstance().containsOutOfTimeApp(getPresenter().getInfo().getPackageName3())) {
                // Order index -120 is never dimmed, even when the package is in the out-of-time
                // list.
                if (getPresenter().getInfo().getOrderIndex() != -120L) {
                    Drawable drawable = IconProcessUtil.createDimmedDrawable(getContext(), icon);
                    // The dimmed result replaces the icon only when it is a BitmapDrawable;
                    // otherwise the original icon is kept.
                    if (drawable instanceof BitmapDrawable) {
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        icon = drawable;
                    }
                } else {
                    Logger.debug("Launcher.ItemIcon",
                            "updateIcon sug widget icon and out of time icon, packageName:"
                                    + getPresenter().getInfo().getPackageName3());
                }
            }

            boolean isMorphIconStyle = this instanceof MorphItemIcon;
            if (isMorphIconStyle) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            } else if (this instanceof AllWidgetIcon) {
                WidgetInfo3 widgetInfo3 = (WidgetInfo3) this.getPresenter().getInfo();
                // Example: 2 by 2 spans with 100 px cells give 200 by 200. Each side is capped at
                // the drawable's own size, and a scale below 1 then shrinks the result further.
                int width = widgetInfo3.getSpanX() * environmentManager.getWidgetCellWidth();
                int height = widgetInfo3.getSpanY() * environmentManager.getWidgetCellHeight();
                Logger.debug("Launcher.ItemIcon", "updateIcon AllWidgetIcon width = " + width
                        + ", height=" + height + ", icon.getIntrinsicWidth()=" + icon.getIntrinsicWidth()
                        + ", icon.getIntrinsicHeight()=" + icon.getIntrinsicHeight());
                width = Math.min(width, icon.getIntrinsicWidth());
                height = Math.min(height, icon.getIntrinsicHeight());
                if (scale - 1.0f < 0.0f) {
                    width = (int) (width * scale);
                    height = (int) (height * scale);
                }
                icon.setBounds(0, 0, width, height);
            }

            if (getPresenter() != null) {
                ItemInfo2 info = getPresenter().getInfo();
                boolean isCallCallogIcon = false;
                if (info.getType() == 30 || info.getType() == 31) {
                    isCallCallogIcon = true;
                }
                ComponentName componentName = info.getAttribute().getComponentName();
                // The bitmap is cached only for types 30 and 31 drawn as morph icons at cell index
                // 3 of container -100, when the cache is enabled, outside the global drawer
                // process, and never for the clock package.
                if (componentName != null && isCallCallogIcon && isMorphIconStyle && BitmapCache.getInstance().isCacheEnabled() && !LauncherApplication.isQuadeTixProcess()) {
                    int cellIndex = ((MorphItemIcon) this).getCellAndSpan().getCellIndex();
                    if (this.getItemContainer() == -100L && cellIndex == 3
                            && !DynamicIconBase.isClockPackage(info.getAttribute().getComponentName()) && icon instanceof CopyableBitmapDrawable) {
                        // Type 31 is keyed by the clone user handle, so its cached bitmap is kept
                        // separate from the main user's entry.
                        UserHandleCompat userCompat = info.getType() == 31
                                ? CloneAppManager.getInstance().getCloneUserHandle()
                                : info.getAttribute().getUser();
                        ComponentUserKey cacheKey = new ComponentUserKey(info.getAttribute().getComponentName(), userCompat);
                        Bitmap updateBitmap = ((CopyableBitmapDrawable) icon).getBitmap();
                        BitmapCache.getInstance().put(cacheKey, updateBitmap);
                    }
                }
            }
            this.iconDrawable = icon;
            refreshTitleDrawer();
        } else if (icon != null && isInHiddenContainer()) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            this.iconDrawable = icon;
        }
        setCompoundDrawables(icon);
    }

    @Override
    public FolderEditor getPresenter() {
        return this.presenter;
    }

    @Override
    public void setPresenter(FolderEditor presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTextColor(ColorStateList color) {
        // Several branches hide the title by setting its alpha to 0 rather than removing it. When
        // canHandleClick is true, the text colour is left unchanged.
        if (this instanceof OriginFolderClickIcon) {
            super.setTextColor(color.withAlpha(0));
            Logger.debug("Launcher.ItemIcon", "hide title by OriginFolderClickIcon");
            return;
        } else if (this instanceof ShortcutIcon && ((ShortcutIcon) this).getHideTitleByMergeRemindAnim()) {
            super.setTextColor(color);
            Logger.debug("Launcher.ItemIcon", "hide title by Merge Anim");
            return;
        } else if (this.canHandleClick()) {
            return;
        }
        boolean isSpecialView = this.isSpecialContainer() || this.isInSpecialContainer();
        if (isSpecialView) {
            super.setTextColor(this.getTextColors().withAlpha(0));
            setShadowLayer(0, 0, 0, Color.BLACK);
            return;
        }
        ItemInfo2 itemInfo2 = this.getPresenter() != null ? this.getPresenter().getInfo() : null;
        // This branch covers items with no info, containers -100 and -101, hidden items, items
        // with a non-negative order index, and app shortcuts. Each of these returns after an
        // invalidate.
        if (itemInfo2 == null || itemInfo2.getOrderIndex() == -100L
                || itemInfo2.getOrderIndex() == -101L
                || this.isInHiddenContainer() || itemInfo2.getOrderIndex() >= 0 || itemInfo2 instanceof AppShortcutInfo) {
            ColorStateList mTitleColor = this.getTextColors();
            if (!LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                if (mTitleColor != null) {
                    // With animations enabled, the title stays transparent unless exploreTitleShow
                    // is set.
                    super.setTextColor(!this.exploreTitleShow ? mTitleColor.withAlpha(0) : color);
                } else {
                    super.setTextColor(!this.exploreTitleShow ? color.withAlpha(0) : color);
                }
                setShadowLayer(0, 0, 0, getResources().getColor(R.color.icon_title_shadow_color));
            } else if (!this.isInHiddenContainer() && this.getItemContainer() != -101L) {
                if (isDimmed || isLongPressed) {
                    super.setTextColor(color);
                } else {
                    super.setTextColor(color.withAlpha(this.mTextAlpha));
                }
            } else {
                super.setTextColor(color.withAlpha(0));
            }
            this.invalidate();
            return;
        }
        // In day mode, an all-apps title that is not set to opaque is drawn at alpha 153 out of
        // 255, which is 60 percent.
        if (this instanceof AllAppIcon) {
            boolean isTitleOpaque = LauncherEnvironmentManager.getInstance().isTitleOpaque();
            if (isTitleOpaque) {
                super.setTextColor(color.withAlpha(255));
            } else {
                if (NightModeHelper.isNightMode()) {
                    super.setTextColor(color.withAlpha(255));
                } else {
                    super.setTextColor(color.withAlpha(153));
                }
            }
        } else {
            super.setTextColor(color);
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // A top drawable that is not fully opaque is only logged, never corrected.
        if (top != null && top.getAlpha() < 255) {
            Logger.error("Launcher.ItemIcon", "setCompoundDrawables error!! title=" + this.getTitle() + ", alpha=" + top.getAlpha());
        } else if (this.getTitle() != null && top == null) {
            Logger.debug("Launcher.ItemIcon", "setCompoundDrawables top is null. title=" + this.getTitle());
        }
        if (this.presenter != null) {
            ItemInfo2 itemInfo2 = this.presenter.getInfo();
            // For type 32, the progress region is rebuilt from the new top drawable every time it
            // changes.
            if (itemInfo2 != null && itemInfo2.getType() == 32) {
                Bitmap clonedIcon = IconProcessUtil.drawableToBitmap(top);
                setProgressRegion(clonedIcon);
            }
        }
        // The first-screen load time is recorded while the loading type is 1.
        if (LoadTimeRecord.loadingType == 1) {
            LoadTimeRecord.finishFirstScreen(System.currentTimeMillis(), "ItemIcon setCompoundDrawables");
        }
    }

    /**
     * Non-preview icons always invalidate. Folder preview icons redraw only when an animator needs
     * drawing or a dirty or force flag is set. The dirty flag is cleared only when
     * clearDirtyAfterInvalidate is true.
     */
    @Override
    public void invalidate(int l, int t, int r, int b) {
        if (!isFolderPreviewType()) {
            super.invalidate(l, t, r, b);
        } else if (this.hoverTranslator != null && this.hoverTranslator.isNeedDraw()) {
            super.invalidate(l, t, r, b);
        } else if (this.activateBadge != null && this.activateBadge.isNeedDraw()) {
            super.invalidate(l, t, r, b);
        } else if (this.animationHelper != null && this.animationHelper.isNeedDraw()) {
            super.invalidate(l, t, r, b);
        } else if (this.alwaysInvalidate) {
            super.invalidate(l, t, r, b);
        } else if (this.dirty) {
            super.invalidate(l, t, r, b);
            if (this.clearDirtyAfterInvalidate) {
                this.dirty = false;
            }
        } else if (this.forceInvalidate) {
            super.invalidate(l, t, r, b);
        }
    }

    @Override
    public abstract int getChildCount();
}
