package com.evmerel.launcher2.ui.icon;

import app.anim.IconPressAnim;
import launcher.appflag.AppActivateFlagManager;
import app.badge.NotificationBadgeSwitchManager;
import callback.AnimatorCallbackAdapter;
import app.launcher.contract.FolderEditor;
import contract.FolderInterface;
import app.launcher.contract.WorkspaceScreenView;
import app.deform.DeformIconStyleManager;
import app.folder.FolderIconDrawable;
import app.quadetix.QuadeTixManager;
import iconstyle.IconStyleChangeAnim;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.layout.metrics.OverflowViewDescription;
import app.layout.metrics.ViewDescriptionManager;
import outoftime.OutOfTimeAppManager;
import app.launcher.style.PelsaLiaManager;
import app.theme.ThemeUtils;
import app.util3.BitmapUtils;
import app.util3.LauncherConfig;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.quickstep.VivoLauncherHelper;
import com.evmerel.quadetix.QuadeTixContainerView;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.ui.IconTitleManager;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;

public abstract class ItemIcon extends TextView implements WorkspaceScreenView, View.OnClickListener {
    public static int defaultIndex = -1;
    public static int defaultStyleId = -1;

    public static ColorFilter dimColorFilter = new PorterDuffColorFilter(0x89000000,
            PorterDuff.Mode.SRC_ATOP);
    public int titleBgStyle = 0;

    public boolean pressed = false;
    public boolean upState = false;
    public boolean dimmed = false;
    public BadgeDrawer notificationBadge = null;
    public BadgeIcon animationHelper = null;
    public BadgeIcon activateAnim = null;

    public IconStyleChangeAnim iconStyleChangeAnim = null;
    public int iconStyleChangeAnimId = 0;
    public Drawable iconDrawable;
    public boolean flagged = false;
    public boolean isDeleting = false;

    public IconPressAnim iconAnimator = null;
    public Path clipPath = new Path();
    public int badgeRadius = -1;
    public int badgeRadius2 = -1;
    public boolean iconVisible = true;
    public boolean isDimmed;
    public FolderEditor presenter;
    public boolean isAnimatingIn = false;
    public boolean titleRefreshPending = false;
    public int animationState = 0;

    public boolean isLongPressed;

    public boolean isDragingForComponent;


    public AnimatorCallbackAdapter colorAnimatorListener;
    public ValueAnimator dragAnimator;

    public boolean exploreTitleShow;
    public int titleAlphaStart;
    public int iconSpacing;
    public boolean exploreTitleNeedRefresh;
    public TextPaint titlePaint;
    public Rect originBounds;
    public int badgeCount;
    public int allAppIconMaskPadding;


    public float normalScale;



    public boolean dynamicIconEnabled;

    public boolean refreshCausedByOutOfTime;

    public Runnable pendingRunnable;

    /**
     * 绘制文件夹的预览图背景
     * Draw folder preview background
     */
    public final Bitmap drawFolderPreview(Bitmap originIconBitmap) {
        FolderIconDrawable folderIconDrawable = ((FolderIcon) this).getLeftFolderIconDrawable();
        Logger.d("Launcher.ItemIcon", "drawFolderPreview folderIconDrawable: " + folderIconDrawable);
        if (folderIconDrawable != null) {
            // Only the FolderIcon cast is valid here; other subclasses throw ClassCastException.
            // The result has the original size, with the folder preview drawn over it at the
            // configured padding offsets.
            Bitmap iconBitmap = Bitmap.createBitmap(originIconBitmap.getWidth(), originIconBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            int translationY = 0;
            LauncherConfig launcherConfig = LauncherConfig.getInstance();
            if (Launcher.getInstance() != null &&
                    DeformIconStyleManager.getInstance().isDeformStyleZero()) {
                translationY = DeformIconStyleManager.getInstance().
                        getDeformTranslateX(LayoutMetrics.currentLayoutType(),
                                ThemeUtils.getIconRadiusSetting());
            }

            int padding = launcherConfig.getFolderPreviewPadding();
            int topPadding = launcherConfig.getFolderPreviewTopPadding();
            Logger.d("Launcher.ItemIcon", "drawFolderPreview translationY:" + translationY + ",padding:" + padding
                    + ",topPadding:" + topPadding);
            Canvas canvas = new Canvas();
            canvas.setBitmap(iconBitmap);
            canvas.save();
            canvas.drawBitmap(originIconBitmap, 0, 0, null);
            canvas.drawBitmap(folderIconDrawable.getIconBitmap(), padding, topPadding, null);
            canvas.restore();
            return iconBitmap;
        }
        // Without a left preview drawable the input bitmap is returned as is, not a copy.
        return originIconBitmap;
    }

    /**
     * 判断全局抽屉时钟图标是否需要刷新
     * Whether need to refresh the clock icon in global drawer
     */
    public final boolean needsQuadeTixClockRefresh() {
        // state 6: the global drawer was closed manually
        if (animationState == 6) {
            Logger.d("Launcher.ItemIcon", "isNeedRefreshQuadeTixDynamicClock TYPE_MANUAL_CLOSED");
            return false;
        }
        // Throws if the presenter is null, although the returned info is not used.
        presenter.getInfo();
        if (animationState == 4) {
            if (!(this instanceof AllAppIcon)) {
                return false;
            }
        } else if (animationState == 5) {
            if (!(this instanceof AllAppIcon)) {
                return false;
            }
        } else {
            QuadeTixContainerView drawerContainerView = QuadeTixManager.getInstance().getContainerView();
            if (drawerContainerView == null) {
                return false;
            }
            View drawerView = drawerContainerView.getDrawerContainerView();
            if (drawerView == null || drawerView.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * 处理抬起的动画
     * Handle the up state animation
     */
    public void applyUpStateAnim() {
        // Without an animator nothing changes, not even the pressed or upState flags.
        if (this.iconAnimator == null) {
            return;
        }
        this.pressed = false;
        this.upState = true;

        if (this.iconDrawable != null) {
            // normalScale of 1.0 restores full alpha 255; smaller scales dim the drawable
            // proportionally.
            this.iconDrawable.setAlpha((int) (255 * normalScale));
        }

        if (isDynamicIcon()) {
            iconAnimator.refreshIconState();
        } else {
            iconAnimator.setDrawable(this.iconDrawable);
        }
        iconAnimator.startDown();
        iconAnimator.setUpRunning(true);
        iconAnimator.resetState();
    }

    /**
     * 获取默认大小的icon大小
     * Get the default icon size
     */
    public int getDefaultIconSize() {
        int value = ThemeUtils.getIconRadiusSetting();
        return measureIconSize(value);
    }


    /**
     * 设置外部显示的Title, 如果过长需要截断
     * Set external display title, truncated if too long
     */
    public void setActivateText(String text) {
        setEllipsizedText(text, false);
    }

    /**
     * 设置是否允许点击响应
     * Set whether allowed to click response
     *
     * @param isAllowClickEvent true:允许 false:不允许
     */
    @Override
    public void setAllowClickEvent(boolean isAllowClickEvent) {
        if (presenter != null) {
            presenter.setAllowClickEvent(isAllowClickEvent);
        }
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (alpha == 0 && getPresenter() != null && getPresenter().getInfo() != null) {
            Logger.dNoNC("Launcher.ItemIcon", "setAlpha title=" + getPresenter().getInfo().getTitle() + ", set alpha 0");
        }
    }

    @Override
    public void setCompoundDrawablePadding(final int pad) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            return;
        }

        if (mainLooper.isCurrentThread()) {
            // Skips the super call when the padding is unchanged, avoiding a needless relayout.
            if (getCompoundDrawablePadding() != pad) {
                super.setCompoundDrawablePadding(pad);
            }
        } else {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Handler workspaceHandler = launcher.getHandler();
                if (workspaceHandler != null) {
                    workspaceHandler.post(() -> applyDrawablePadding(pad));
                }
            }
        }
    }

    public void setCompoundDrawables(Drawable drawable) {
        Looper loop = Looper.getMainLooper();
        if (loop == null) {
            return;
        }
        if (loop.isCurrentThread()) {
            setCompoundDrawables(null, drawable, null, null);
        } else {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                Handler handler = launcher.getHandler();
                if (handler != null) {
                    handler.post(() -> setIconDrawableOnly(drawable));
                }
            }
        }
    }

    @Override
    public void setError(CharSequence error, Drawable drawable) {
        super.setError(error, drawable);
    }

    public void setExploreIcon(Drawable icon) {
    }

    /**
     * 设置explore图标的文本大小
     * Set explore icon's title text size
     */
    public void setExploreTitlePaintSize(float textSize) {
        titlePaint.setTextSize(textSize);
    }

    /**
     * 设置explore图标的title显示
     * Set whether the explore title is shown
     */
    public void setExploreTitleShow(boolean show) {
        // Showing or hiding the title clears the pending refresh flag.
        exploreTitleShow = show;
        exploreTitleNeedRefresh = false;
    }

    public void setHideNotificationBadgeIconAnimStart(boolean go) {
        flagged = go;
    }

    public void setIconPressed(boolean iconPressed) {
        VivoLauncherHelper.INSTANCE.get(LauncherApplication.getInstance()).setPressedItemIcon(this);
        // While the mood cube is showing, or when there is no top drawable, the press is ignored
        // entirely and pressed is not updated.
        if (Launcher.getInstance() != null) {
            if (PelsaLiaManager.getInstance().isPelsaLiaShowing()) {
                return;
            }
            // Index 1 of the compound drawables is the top drawable, which holds the icon.
            if (getCompoundDrawables()[1] == null) {
                Logger.d("Launcher.ItemIcon", "setIconPressed。 getCompoundDrawables()[1] is null. " + getTitle());
                return;
            }
            final long containerId = getItemContainer();
            // Only non-negative container ids are folder items. A press on an item of the
            // currently tracked folder is ignored while that folder is closed.
            if (containerId >= 0) {
                // ignore presses on icons inside a folder that is not open
                FolderInterface openedFolder = Launcher.getInstance().getCustomLayoutContainer2();
                if (openedFolder != null && openedFolder.getFolderInfo() != null
                        && openedFolder.getFolderInfo().getId() == containerId && !openedFolder.isOpen()) {
                    Logger.d("Launcher.ItemIcon", "setIconPressed return ,because pressed itemicon in closed folder," +
                            " icon title : " + getTitle());
                    return;
                }
            }
        }

        // Repeated calls with the same state are ignored, but the fields are updated before the
        // early returns below. A folder icon or a hidden icon records the state without animating.
        if (iconPressed != pressed) {
            pressed = iconPressed;
            if (iconDrawable != null) {
                if (this instanceof FolderIcon) {
                    return;
                }
                if (!iconVisible) {
                    return;
                }
                boolean isFolder = false;
                if (getPresenter() != null && getPresenter().getInfo() != null) {
                    isFolder = getPresenter().getInfo().isFolderTypeInfo();
                }
                // The badge follows the press only when the item has pending notifications and
                // badges are enabled for its package. Item type 31 is passed as a separate flag.
                if (notificationBadge != null
                        && getPresenter() != null
                        && getPresenter().getInfo().getAttribute().getNotificationCount() > 0) {

                    boolean isCCL = getItemType() == 31;
                    String pkg = getPresenter().getInfo().getPackageName3();
                    if (NotificationBadgeSwitchManager.isAllBadgeShown()
                            && pkg != null
                            && NotificationBadgeSwitchManager.getInstance().isShowBadge(pkg, isCCL)) {
                        notificationBadge.onIconPressedChanged(pressed);
                    }
                }

                if (pressed) {
                    setOriginBounds(iconDrawable);
                    if (iconVisible) {
                        if (!isFolder) {
                            if (isDynamicIcon()) {
                                iconAnimator.refreshIconState();
                            } else {
                                iconAnimator.setDrawable(iconDrawable);
                            }
                            iconAnimator.startDown();
                            iconAnimator.resetState();
                        }
                    }
                } else {
                    // On release the drawable alpha is restored from normalScale; e.g. normalScale
                    // 1.0 gives 255. The up animation runs only when upState was set.
                    iconDrawable.setAlpha((int) (255 * normalScale));
                    if (upState) {
                        if (!isFolder) {
                            if (isDynamicIcon()) {
                                iconAnimator.refreshIconState();
                            } else {
                                iconAnimator.setDrawable(iconDrawable);
                            }
                            iconAnimator.startDown();
                            iconAnimator.setUpRunning(true);
                            iconAnimator.resetState();
                        }
                    }
                }
            }
        }
    }


    public void setIconStyleChangeAnim(IconStyleChangeAnim iconStyleChangeAnim) {
        this.iconStyleChangeAnim = iconStyleChangeAnim;
    }

    public void setIconStyleChangeAnimId(int iconStyleChangeAnimId) {
        this.iconStyleChangeAnimId = iconStyleChangeAnimId;
    }

    /**
     * 设置是否正在被拖拽
     * Set whether the component is being dragged
     */
    public void setIsDragingForComponent(boolean isDragingForComponent) {
        this.isDragingForComponent = isDragingForComponent;
        // Starting a drag cancels any running drag animation.
        if (isDragingForComponent && dragAnimator != null) {
            dragAnimator.cancel();
        }
    }

    public void setIsInOriginFolder(boolean isInOriginFolder) {
        dimmed = isInOriginFolder;
    }


    public void setIsUpState(boolean isup) {
        upState = isup;
    }

    /**
     * 设置图标Drawable的透明度
     * Set the alpha of the icon drawable
     */
    public void setItemIconDrawableAlpha(int alpha) {
        Logger.i("Launcher.ItemIcon", getTitle() + " setItemIconDrawableAlpha alpha:" + alpha
                + ", view's alpha: " + getAlpha()
                + ", visibility: " + getVisibility());
        if (alpha == 0) {
            Logger.wNoNC("Launcher.ItemIcon", "setItemIconDrawableAlpha alpha 0");
        }
        if (getCompoundDrawables()[1] != null) {
            getCompoundDrawables()[1].setAlpha(alpha);
            Drawable.Callback callback = getCompoundDrawables()[1].getCallback();
            // callback is this
            if (callback == this) {
                 getCompoundDrawables()[1].invalidateSelf();
            } else {
                Logger.d("Launcher.ItemIcon", " setItemIconDrawableAlpha title=" + getTitle() + ", compoundDrawables[1]"
                        + " callback:" + callback + ", this:" + this);
                invalidateDrawable(getCompoundDrawables()[1]);
            }
        } else {
            Logger.e("Launcher.ItemIcon", "setItemIconDrawableAlpha title=" + getTitle() + ", compoundDrawables[1] is null.");
        }

        // Alpha 0 marks the icon invisible only when there is a top drawable, and hides the badge
        // without animation.
        if (alpha == 0) {
            Logger.d("Launcher.ItemIcon", "setItemIconDrawableAlpha title=" + getTitle() + ", alpha is 0");
            if (getCompoundDrawables()[1] != null) {
                iconVisible = false;
            }
            if (animationHelper != null) {
                animationHelper.showOrHideBadge(false, false);
            }
        } else {
            // onIconBecameVisible runs only on a transition from invisible to visible, not on
            // every non-zero alpha.
            if (!iconVisible) {
                onIconBecameVisible();
            }
            iconVisible = true;
        }
    }

    public void setNeedTitleAlphaAnim(boolean isLongPressed) {
        this.isLongPressed = isLongPressed;
    }

    public void setOriginBounds(Drawable drawable) {
        originBounds.set(drawable.getBounds());
    }

    /**
     * 设置动画进度并计算裁剪半径
     * Set the animation progress and the clip radius
     */
    public void setProgress(int percent) {
        // The raw percent is kept in badgeRadius2 even when badgeRadius cannot be derived yet.
        badgeRadius2 = percent;
        if (defaultStyleId != -1 && defaultIndex != -1) {
            // Scales the span between the two static style values by the percent; e.g.
            // defaultStyleId 40, defaultIndex 10, percent 50 gives (40 - 10) * 50 / 100 = 15. The
            // value is left unchanged while either static is still -1. Integer division truncates
            // toward zero.
            badgeRadius = (defaultStyleId - defaultIndex) * percent / 100;
        }
    }

    /**
     * 设置图标刷新是否由过期状态变化引起
     * Set whether the icon refresh is caused by the out-of-time state change
     */
    public void setRefreshCauseByOutOfTimeChanged(boolean refresh) {
        this.refreshCausedByOutOfTime = refresh;
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        super.setShadowLayer(radius, dx, dy, color);
    }

    public void setShowNotificationBadgeIconAnimStart(boolean go) {
        this.isDeleting = go;
    }

    @Override
    public void setTag(final int key, final Object tag) {
        // ItemInfo2 tags are also registered with the presenter, which must be non-null at this
        // point.
        if ((tag != null) && (tag instanceof ItemInfo2)) {
            presenter.addInfo((ItemInfo2) tag);
        }
        super.setTag(key, tag);
    }

    @Override
    public void setTextColor(int color) {
        // Icons in a hidden container keep their color but with zero alpha, so the title is laid
        // out yet not seen.
        if (isInHiddenContainer()) {
            ColorStateList list = ColorStateList.valueOf(color);
            if (list != null) {
                list = list.withAlpha(0);
                setTextColor(list);
            } else {
                super.setTextColor(color);
            }
        } else {
            super.setTextColor(color);
        }
    }

    public void setTextColorIconSaizeAnim(ColorStateList colors) {
        // Container -101 is treated as hidden and gets a transparent title here too.
        boolean hiddenWorkspace = getItemContainer() == -101L;
        if (hiddenWorkspace && colors != null) {
            colors = colors.withAlpha(0);
        }
        super.setTextColor(colors);
    }

    @Override
    public void setTitle(String title) {
        if (isOnWorkspace()) {
            LayoutMetrics.applyTitleStyle(this);
        } else {
            LayoutMetrics.applyTextStyle(this);
        }
        refreshTextSize();
        // These three order indexes show no title at all and skip the title color refresh.
        if (presenter != null && presenter.getInfo() != null &&
                (presenter.getInfo().getOrderIndex() == -101L
                        || presenter.getInfo().getOrderIndex() == -107L
                        || presenter.getInfo().getOrderIndex() == -120L
                )) {
            setText("");
            return;
        } else if (presenter != null && presenter.getInfo() != null &&
                OutOfTimeAppManager.getInstance().containsOutOfTimeApp(getPresenter().getInfo().getPackageName3())
                && !(this instanceof OriginFolderClickIcon)) {
            if (AppActivateFlagManager.getInstance().isActivatable(presenter.getInfo())) {
                applyActivateTitle();
            } else {
                setText(OutOfTimeAppManager.getInstance().getEllipsizedLabel(getTitle()));
            }
            return;
        } else if (presenter != null && presenter.getInfo() != null
                && AppActivateFlagManager.getInstance().isActivatable(presenter.getInfo())) {
            setActivateText(title);
            // The activate animation offset follows the new text position, so it must be read
            // after the text is set.
            Point p = getTextPoint();
            if (activateAnim != null && p != null) {
                activateAnim.setOffsetX(p.x);
                activateAnim.setOffsetY(p.y);
                activateAnim.invalidateBadge();
            }
        } else {
            setText(title);
        }
        // The title color is refreshed only for the activatable and plain branches.
        refreshTitleColor();
    }


    public void setTitleBgStyle(int style) {
        titleBgStyle = style;
    }


    public void setTitleColor(int color) {
        applyTitleColor();
    }


    public void setUseRealTitleColor(boolean value) {
        // isDimmed is set only when value is true and the icon is in a hidden container or is a
        // FolderIcon.
        isDimmed = value && (isInHiddenContainer() || this instanceof FolderIcon);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != 0 && getPresenter() != null && getPresenter().getInfo() != null) {
            Logger.dNoNC("Launcher.ItemIcon", "setVisibility title=" + getPresenter().getInfo().getTitle() + ", set visibility inVisibility");
        }
    }

    public boolean isStaticIcon() {
        return false;
    }

    public final Bitmap scaleOverFlowIconAndTitle(Bitmap bitmap, int rowType) {
        ViewDescriptionManager manager = ViewDescriptionManager.getInstance();
        OverflowViewDescription overFlowDescription = manager.getOverflow();
        // Folder icons get the preview composited before scaling. Component icons pick row type 4
        // when wider than tall and 5 otherwise, overriding the caller's value.
        if (this instanceof FolderIcon) {
            bitmap = drawFolderPreview(bitmap);
        } else if (this instanceof ComponentIcon) {
            ItemInfo2 info = getInfo();
            if (info != null) {
                if (info.getSpanX() > info.getSpanY()) {
                    rowType = 4;
                } else {
                    rowType = 5;
                }
            }
        }
        if (Launcher.getInstance() != null) {
            OverFlowContainerIconView overflowView = Launcher.getInstance().getOverflowIcon();
            if (overflowView != null) {
                // The overflow view receives the bitmap before scaling.
                overflowView.setItemIconPreviewBmp(bitmap);
            }
        }
        float scale = overFlowDescription.computeOverflowIconScale(getPresenter().getInfo(), bitmap, rowType);
        bitmap = BitmapUtils.scaleBitmap(bitmap, scale);
        int padding = overFlowDescription.resolveOverflowPadding(rowType, getCompoundDrawablePadding());
        setCompoundDrawablePadding(padding);
        Logger.d("Launcher.ItemIcon", "scaleOverFlowIconAndTitle done title : " + getTitle() + ",icon size:" + bitmap.getWidth()
                + "," + bitmap.getHeight() + ",itemIcon size:" + getWidth() + "," + getHeight() + ",overFlowPadding:" + padding);
        return bitmap;
    }

    /**
     * 初始化icon大小
     * Initialize the icon size
     */
    public int refreshIconSize() {
        refreshTextSize();
        int value = ThemeUtils.getIconRadiusSetting();
        return measureIconSize(value);
    }

    public final void drawCircleClippedIcon(Canvas canvas, Drawable clipDrawable, ColorFilter colorFilter) {
        int save = canvas.save();
        clipPath.reset();
        int translationY = 0;
        if (Launcher.getInstance() != null && DeformIconStyleManager.getInstance().isDeformStyleZero()) {
            translationY = DeformIconStyleManager.getInstance()
                    .getDeformTranslateX(LayoutMetrics.currentLayoutType(), ThemeUtils.getIconRadiusSetting());
        }
        // The deform offset is scaled by the overflow icon scale and truncated back to int by the
        // compound assignment.
        translationY *= ViewDescriptionManager.getInstance().getOverflow().getIconScale();
        // The canvas is translated first, so the circle centre below is in drawable-local
        // coordinates plus the top padding.
        canvas.translate(getIconToDrawablePaddingLeft() + getScrollX(), getPaddingTop() + getScrollY());
        float x = clipDrawable.getIntrinsicWidth() / 2f;
        float y = clipDrawable.getIntrinsicHeight() / 2f + getPaddingTop();
        // The circle is centred on the drawable's intrinsic centre, shifted down by the scaled
        // deform offset, with radius badgeRadius. While badgeRadius is still -1 the circle is not
        // a usable clip.
        clipPath.addCircle(x, y + translationY, badgeRadius, Path.Direction.CCW);
        canvas.clipPath(clipPath);
        clipDrawable.setColorFilter(colorFilter);
        clipDrawable.draw(canvas);
        // Restores to the saved count so the translate and clip never leak into later drawing,
        // even if drawing the drawable saved more layers.
        canvas.restoreToCount(save);
    }


    public boolean isShowNotificationBadgeAnimStart() {
        return isDeleting;
    }

    /**
     * 更新图标与标题的间距
     * Update the padding between icon and title
     */
    public int updateCompoundDrawablePadding2() {
        int totalPadding;
        // In layout type 4 with a non-negative order index, the drawable padding is what remains
        // of the lazy title padding after the icon area height and title offset, while the full
        // lazy padding is returned as the total.
        if (LayoutMetrics.currentLayoutType() == 4
                && getInfo() != null && getInfo().getOrderIndex() >= 0) {
            int lazyIconTitlePadding = IconTitleManager.getInstance().getLazyIconTitlePadding();
            int contentPadding = lazyIconTitlePadding - LauncherConfig.getInstance().
                    getIconAreaHeight(true, true)
                    - computeTitleOffset(LauncherUtilities.getLauncherIndexLimit());
            setCompoundDrawablePadding(contentPadding);
            totalPadding = lazyIconTitlePadding;
        } else {
            totalPadding = updateCompoundDrawablePadding();
        }
        return totalPadding;
    }

    public boolean isInPressedState() {
        return isAnimatingIn;
    }

    /**
     * 设置TextView文本，超出长度时缩略显示
     * Set the TextView text, ellipsized when beyond the length
     */
    public void setEllipsizedText(CharSequence text, boolean increaseCompoundPadding) {
        if (text == null) {
            return;
        }
        try {
            TextPaint paint = getPaint();
            if (paint == null) {
                paint = titlePaint;
            }
            int textPadding;
            int textWidth;
            ComponentName componentName = getComponentName();
            // This specific activity always gets its text unmodified, whatever its width.
            if (componentName != null && LauncherSpecialConstants.isStkUnicomActivity(componentName.getPackageName(), componentName.getClassName())) {
                setText(text);
                return;
            }
            Resources res = LauncherApplication.getInstance().getResources();
            LauncherEnvironmentManager manager = LauncherEnvironmentManager.getInstance();
            boolean isReplaced = getInfo() != null && getInfo().getOrderIndex() >= 0;
            final int layoutType = LayoutMetrics.currentLayoutType();
            textPadding = res.getDimensionPixelSize(2131169202);
            if (LauncherEnvironmentManager.getInstance().useAlternateIconWidth()) {
                textWidth = manager.getAlternateIconWidth();
            } else {
                textWidth = manager.getIconWidth();
            }
            // Items with a negative order index measure against the full cell width. AllAppIcon
            // then overrides both cases.
            if (!isReplaced) {
                textWidth = manager.getCellWidth();
            }
            if (this instanceof AllAppIcon) {
                textWidth = LauncherEnvironmentManager.getInstance().getAllAppsIconWidth();
            }
            // The text fits when the available width exceeds the measured text plus 2.5 paddings;
            // e.g. width 200, text 150, padding 10 gives 200 - (150 + 25) = 25 > 0, so it is set
            // unchanged.
            if (textWidth - (paint.measureText(String.valueOf(text)) + textPadding * 2.5) > 0) {
                // In layout type 4, replaced items get one leading space when they fit.
                if (isReplaced && layoutType == 4) {
                    setText(" " + text);
                    return;
                }
                setText(text);
                return;
            }

            // With increaseCompoundPadding the text is kept whole behind two spaces and is not
            // ellipsized.
            if (increaseCompoundPadding) {
                setText("  ");
                append(text);
            } else if (text instanceof String) {
                if (((String) text).startsWith(" ") || ((String) text).endsWith(" ")) {
                    text = ((String) text).trim();
                }

                // In RTL the width is reduced by 10 and by the width of two spaces, and never
                // exceeds the text's own width, before ellipsizing at the end. Two spaces are then
                // appended on the trailing side.
                if (LauncherUtilities.isRtl()) {
                    textWidth -= 10;
                    setText(TextUtils.ellipsize(text, paint,
                            Math.min(textWidth, paint.measureText((String) text)) - paint.measureText("  "),
                            TextUtils.TruncateAt.END)
                            .toString()
                            + "  ");
                } else {
                    setText("  " + text);
                }
            }
        } catch (Exception e) {
            Logger.d("Launcher.ItemIcon", "setActivateText exception " + e);
        }
    }
}
