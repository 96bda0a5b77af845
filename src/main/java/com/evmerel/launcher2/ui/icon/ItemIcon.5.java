package com.evmerel.launcher2.ui.icon;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;
import anim.AppShortcutItem;
import app.anim.FakeAnimDrawer;
import app.anim.IconPressAnim;
import app.anim.IconScaleAnim;
import app.anim.IconScaleAnimator;
import animation.AnimatorCallbackAdapter;
import animation.ItemAnimation;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.IconTitleManager;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import app.launcher.contract.FolderEditor;
import app.launcher.contract.WorkspaceScreenView;
import app.deform.DeformIconStyleManager;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.launcher.LauncherModel;
import app.theme.ThemeUtils;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;

public abstract class ItemIcon extends TextView implements WorkspaceScreenView, View.OnClickListener {
    private static final String TAG = "Launcher.ItemIcon";
    public static int defaultStyleId = -1;
    public static ColorFilter pressedColorFilter = new PorterDuffColorFilter(0x89000000, PorterDuff.Mode.SRC_ATOP);
    public static final PathInterpolator fadeInterpolator = new PathInterpolator(0.4f, 0.13f, 0.2f, 1f);
    public ValueAnimator alphaAnimator;
    public FolderEditor presenter;
    public Drawable iconDrawable;
    public boolean animateProgressEnabled = true;
    public int titleBgStyle = 0;
    public FakeAnimDrawer dynamicIconHelper = null;
    public boolean dragging = false;
    public boolean mOfficial = false;
    public boolean dimmed = false;
    public BadgeDrawer notificationBadge = null;
    public AppShortcutItem badgeInfo = null;
    public BadgeIcon animationHelper = null;
    public BadgeIcon dynamicBadge = null;
    public BadgeIcon cornerBadge = null;
    public int iconStyleChangeAnimId = 0;
    public ItemAnimation itemAnimation = null;
    public IconPressAnim iconAnimator = null;
    public ItemIconTranslator hoverTranslator = null;
    public ItemIconTranslator activateBadge = null;
    public Path clipPath = new Path();
    public int badgeRadius = -1;
    public int badgeRadius2 = -1;
    public boolean enabled = true;
    public boolean forceInvalidate = false;
    public boolean titleVisible = true;
    public boolean titleAlphaAnimRunning = false;
    public boolean dirty = false;
    public boolean iconAnimRunning;
    public boolean isDragingForComponent;
    public ValueAnimator dragAnimator;
    public boolean exploreTitleShow;
    public int titleAlpha;
    public boolean resetDirtyOnInvalidate;
    public Runnable pendingRunnable;
    public TextPaint titlePaint;
    public IconScaleAnim iconScaleAnim;
    public IconScaleAnimator badgeDrawer;

    public int[] getIconPressAnimOffset() {
        if (iconAnimator.getDrawable() == null) {
            return new int[]{0, 0};
        }

        // The offset is measured from the right edge horizontally and the top edge vertically,
        // between the original bounds and the press-animation drawable's current bounds. It is {0,
        // 0} when there is no drawable.
        int animOffsetLeft = getOriginBounds().right - iconAnimator.getDrawable().getBounds().right;
        int animOffsetTop = getOriginBounds().top - iconAnimator.getDrawable().getBounds().top;
        int[] animOffset = new int[2];
        animOffset[0] = animOffsetLeft;
        animOffset[1] = animOffsetTop;
        return animOffset;
    }

    public IconScaleAnim getIconScaleAnim() {
        return iconScaleAnim;
    }

    public int getIconStyleChangeAnimId() {
        return this.iconStyleChangeAnimId;
    }

    public int getIconToDrawablePaddingLeft() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable topDrawable = drawables[1];
        if (topDrawable != null) {
            int iconWidth = topDrawable.getIntrinsicWidth();
            // This centres the top compound drawable horizontally. A 200 px wide view with a 120
            // px icon gives a 40 px offset.
            int iconOffsetLeft = (getWidth() - iconWidth) / 2;
            return iconOffsetLeft;
        } else {
            return getPaddingLeft();
        }
    }

    @Override
    public ItemInfo2 getInfo() {
        return getPresenter() != null ? getPresenter().getInfo() : null;
    }

    public boolean getIsIconAnimRunning() {
        return this.iconAnimRunning;
    }

    @Override
    public long getItemContainer() {
        if (presenter != null) {
            return presenter.getItemContainer();
        }
        // Returns -1 when there is no presenter. Note that getItemType has no such guard.
        return -1L;
    }

    @Override
    public int getItemType() {
        return presenter.getItemType();
    }

    public Rect getLocation() {
        Rect location = new Rect();
        float scale = Launcher.getInstance().getDragLayer().getLocationInDragLayer(this, location);
        int left = location.left + getIconToDrawablePaddingLeft();
        int top = location.top + getPaddingTop();
        // This assumes a top compound drawable is set, since index 1 is the top slot.
        int right = left + getCompoundDrawables()[1].getIntrinsicWidth();
        int bottom = top + getCompoundDrawables()[1].getIntrinsicHeight();
        location.left = left;
        location.top = top;
        location.right = right;
        location.bottom = bottom;
        Logger.d(TAG, "scale:" + scale + "location:" + location);
        return location;
    }

    public BadgeDrawer getNotificationBadgeIcon() {
        return this.notificationBadge;
    }

    public int getNotificationBadgeLocationX() {
        if (notificationBadge != null) {
            return notificationBadge.getLocationX();
        }
        return 0;
    }

    public int getNotificationBadgeLocationY() {
        if (notificationBadge != null) {
            return notificationBadge.getLocationY();
        }
        return 0;
    }

    public int getNotificationNumLeftMargin() {
        return 8;
    }

    public int getNotificationNumMax() {
        return 9999;
    }

    public Rect getOriginBounds() {
        return originBounds;
    }

    /**
     * Returns 3 when the item's folder or its origin-folder icon cannot be found.
     */
    public int getParentMorphState() {
        long orderIndex = getInfo().getOrderIndex();
        FolderInfo folderInfo = LauncherModel.getInstance(LauncherApplication.getInstance())
                .findFolderById(orderIndex);
        if (folderInfo != null && folderInfo.getOriginFolder() != null) {
            OriginFolderIcon originFolderIcon = folderInfo.getOriginFolder().getOriginFolderIcon();
            if (originFolderIcon != null) {
                return originFolderIcon.getCellAndSpan().getMorphState();
            }
        }
        // 3 is the fallback morph state.
        return 3;
    }

    public float getRealToMaskScale() {
        return 1.0f;
    }

    public int getRank() {
        if (getInfo() != null && getInfo().getAttribute() != null) {
            return getInfo().getAttribute().getRank();
        }

        return 0;
    }

    /**
     * Returns null for an empty title. Otherwise it gives the title's start point within the
     * cell's span, adjusted for RTL and clamped to at least 0.
     */
    public Point getTextPoint() {
        if (TextUtils.isEmpty(this.getText())) {
            return null;
        }
        int iconWidth;
        int iconHeight;
        int allAppOffsetY = 0;
        int textOffestX = 0;
        Resources resources = LauncherApplication.getInstance().getResources();

        TextPaint textPaint = this.getPaint();
        if (textPaint == null) {
            textPaint = this.titlePaint;
        }

        int itemSpanX = this.getInfo().getSpanX();
        int itemSpanY = this.getInfo().getSpanY();

        int textOffestL = 0;
        if (IconTitleManager.getInstance().getScaleIndex() != 6
                && IconTitleManager.getInstance().getScaleIndex() != 5) {
            textOffestL = -resources.getDimensionPixelSize(R.dimen.workspace_icon_text_offest);
        } else {
            textOffestL = -resources.getDimensionPixelSize(R.dimen.workspace_icon_text_offest_max);
        }
        if (LauncherUtilities.isRtl()) {
            textOffestL = -textOffestL;
        }
        iconWidth = LauncherEnvironmentManager.getInstance().getCellWidth() * itemSpanX;
        iconHeight = LauncherEnvironmentManager.getInstance().getCellHeight() * itemSpanY;

        if (this instanceof AllAppIcon) {
            iconWidth = LauncherEnvironmentManager.getInstance().getAllAppCellWidth() * itemSpanX;
            iconHeight = LauncherEnvironmentManager.getInstance().getAllAppCellHeight() * itemSpanY;
        } else if(this.getInfo().getOrderIndex()>= 0 && LayoutMetrics.currentLayoutType() == 4) {
            iconWidth = resources.getDimensionPixelSize(R.dimen.icon_width_4_col) * itemSpanX;
            iconHeight = resources.getDimensionPixelSize(R.dimen.cell_height_4_col) * itemSpanY;
        }

        // A 10 px margin keeps the ellipsized title narrower than the cell. The X position centres
        // the ellipsized text.
        float textLimit = iconWidth - 10;
        float textWidth = Math.min(textLimit, textPaint.measureText(this.getText().toString()));

        String title = this.getText().toString();
        int textXPos = (int) ((iconWidth - textPaint.measureText(TextUtils.ellipsize(title, textPaint, textWidth, TextUtils.TruncateAt.END)
                .toString())) / 2.0f);

        title = this.getText().toString().trim();
        double titlePadding = iconWidth - (this.titlePaint.measureText(title)
                + resources.getDimensionPixelSize(R.dimen.workspace_icon_title_bg_padding_RTL) * 2.5);
        // A title that overflows and has two leading spaces is shifted by a space width. The shift
        // is to the left in landscape and to the right otherwise.
        if (titlePadding < 0 && this.getText().toString().startsWith("  ")) {
            textXPos = (int) (LauncherEnvironmentManager.getInstance().isLandscape() ? (textXPos - textPaint.measureText(" "))
                    : (textXPos + textPaint.measureText("  ")));
        }
        textXPos = textXPos - 3 * resources.getDimensionPixelSize(R.dimen.workspace_icon_title_bg_padding_RTL)
                / 2;

        int textYPos = (int) (this.getTotalPaddingTop() + this.getTextSize() / 2.0f);
        // With no top padding, Y is measured from the cell bottom: cell height minus text height
        // plus the bottom padding for the orientation.
        if (this.getTotalPaddingTop() <= 0) {
            if (LauncherEnvironmentManager.getInstance().isLandscape()) {
                allAppOffsetY = resources.getDimensionPixelSize(R.dimen.cell_padding_bottom_4_col);
            } else {
                allAppOffsetY = resources.getDimensionPixelSize(R.dimen.all_app_icon_padding_bottom);
            }

            textYPos = (int) (iconHeight - LauncherConfig.getInstance().getIconTextHeight()
                    + allAppOffsetY + this.getTextSize() / 2.0f);
        }

        // Under RTL, the X position is mirrored across the icon width, and is then capped so it
        // never exceeds the view width minus the title padding.
        if (LauncherUtilities.isRtl()) {
            textXPos = iconWidth - textXPos - resources.getDimensionPixelSize(R.dimen.workspace_icon_title_bg_padding_RTL);

        }
        textXPos += textOffestL;

        if (textXPos < 0) {
            textXPos = 0;
        }
        if (LauncherUtilities.isRtl() && textXPos > getWidth() - resources.getDimensionPixelSize(R.dimen.workspace_icon_title_bg_padding_RTL)) {
          textXPos = getWidth() - resources.getDimensionPixelSize(R.dimen.workspace_icon_title_bg_padding_RTL);
        }
      textOffestX =  textXPos;
        return new Point(textOffestX, textYPos);
    }

    @Override
    public String getTitle() {
        return presenter != null ? presenter.getTitle() : " ";
    }

    public int getTitleBgStyle() {
        return this.titleBgStyle;
    }

    public ItemInfo2 getTouchDownItemInfo() {
        return this.getInfo();
    }

    public boolean isInSpecialContainer() {
        long container = this.getItemContainer();
        // -121 marks the special container. isInHiddenContainer uses -107 the same way.
        return container == -121L;
    }

    public void showTitleFadeIn() {
        String str = TAG;
        StringBuilder sb = new StringBuilder();
        sb.append("showTitleAlphaAnim ");
        sb.append("getTitle()");
        sb.append(this.getTitle());
        sb.append("getComponentName().getPackageName()");
        sb.append(this.getComponentName() == null ? "" : this.getComponentName().getPackageName());
        Logger.d(str, sb.toString());
        this.titleAlphaAnimRunning = true;
        this.setTextColor(this.getTextColors().withAlpha(0));
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(fadeInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float anim = (float) ((float) animation.getAnimatedValue());
                ItemIcon.this.setTextColor(ItemIcon.this.getTextColors().withAlpha((int) (anim * ItemIcon.getMaxAlpha(ItemIcon.this))));
            }
        });
        animator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimEnd(Animator animation) {
                ItemIcon.this.setTextColor(ItemIcon.this.getTextColors().withAlpha(ItemIcon.getMaxAlpha(ItemIcon.this)));
                ItemIcon.setDropping(ItemIcon.this, false);
            }
        });
        animator.setDuration(250);
        animator.start();
    }

    public boolean isTitleAnimating() {
        return this.dimmed;
    }

    public Rect originBounds;

    public void animateTitleAlpha(boolean showAnim, String sourceInfo) {
        // During a component drag the title is left as it is, and the running flag is not set.
        if (isDragingForComponent) {
            Logger.d(TAG, "showTitleAlphaAnim return");
            return;
        }
        this.titleAlphaAnimRunning = true;
        if (showAnim) {
            if (this.exploreTitleShow) {
                this.titleAlpha = 0;
            }
            setTextColor(this.getTextColors().withAlpha(0));

            // A normal fade-in starts at half opacity. Only an explore-title show starts from 0.
            dragAnimator = ValueAnimator.ofFloat(this.exploreTitleShow ? 0.0f : 0.5F, 1.0F);
            dragAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float anim = (float) animation.getAnimatedValue();
                    // In delete mode, a separate title alpha also tracks the fraction, from 0 up
                    // to 255.
                    if (ItemIcon.isDeleteMode(ItemIcon.this)) {
                        ItemIcon.setTitleAlpha(ItemIcon.this, (int) (255.0f * anim));
                    }
                    ItemIcon.this.setTextColor(ItemIcon.this.getTextColors()
                            .withAlpha((int) (ItemIcon.getMaxAlpha(ItemIcon.this) * anim)));
                    ItemIcon.getTitleDrawer(ItemIcon.this).setInputFraction(anim);
                }
            });
            dragAnimator.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onAnimEnd(Animator animation) {
                    setNeedTitleAlphaAnim(false);
                    if (ItemIcon.isDeleteMode(ItemIcon.this)) {
                        ItemIcon.setTitleAlpha(ItemIcon.this, 255);
                    }
                    ItemIcon.this.setTextColor(ItemIcon.this.getTextColors().withAlpha(ItemIcon.getMaxAlpha(ItemIcon.this)));
                    ItemIcon.setDropping(ItemIcon.this, false);
                    getTitleDrawer(ItemIcon.this).requestStop();
                }

                @Override
                public void onAnimStart(Animator animation) {
                    getTitleDrawer(ItemIcon.this).cancelStop();
                    setNeedTitleAlphaAnim(true);
                }
            });
            dragAnimator.setInterpolator(LauncherUtilities.DEFAULT_INTERPOLATOR);
            dragAnimator.setDuration(250);
            dragAnimator.start();
            if (this.exploreTitleShow) {
                applyIconScaleAnim(true, true);
            }
        } else {
            if (this.exploreTitleShow) {
                this.titleAlpha = 255;
            }
            if (this.exploreTitleShow) {
                applyIconScaleAnim(true, false);
            }
            setTextColor(this.getTextColors().withAlpha(mTextAlpha));
            this.titleAlphaAnimRunning = false;
        }
        Rect location = iconScaleAnim != null ? iconScaleAnim.getBounds() : null;
        Logger.d(TAG, "showTitleAlphaAnim animated:" + showAnim + ",title:" + getTitle() + ",caller:" + sourceInfo + ",screenId:" + getPresenter().getInfo().getScreenId() + ":location:" + location);
    }

    public int mTextAlpha;

    /**
     * For folder-preview icons, invalidation is filtered. A redraw only goes through while a
     * badge, hover or helper animation still needs drawing, while the title fade is running, or
     * while the icon is marked dirty or forced. Otherwise the call is dropped to avoid needless
     * repaints.
     */
    @Override
    public void invalidate() {
        if (!isFolderPreviewType()) {
            super.invalidate();
        } else {
            if (activateBadge != null && activateBadge.isNeedDraw()) {
                super.invalidate();
                return;
            }
            if (hoverTranslator != null && hoverTranslator.isNeedDraw()) {
                super.invalidate();
                return;
            }
            if (animationHelper != null && animationHelper.isNeedDraw()) {
                super.invalidate();
                return;
            }
            if (titleAlphaAnimRunning) {
                super.invalidate();
                return;
            }
            // The dirty flag is cleared only when resetDirtyOnInvalidate is set. Otherwise it
            // keeps every later invalidate passing through until something else clears it.
            if (dirty) {
                super.invalidate();
                if (resetDirtyOnInvalidate) {
                    dirty = false;
                }
                return;
            }
            if (!forceInvalidate) {
                return;
            }
            super.invalidate();
        }
    }

    /**
     * The drawable is drawn twice. The first pass covers the whole icon with the given filter. The
     * second pass draws it unfiltered inside a circle of badgeRadius, so only the area outside the
     * circle keeps the filter tint.
     */
    public void drawClippedIcon(Canvas canvas, Drawable drawable, ColorFilter filter) {
        drawable.setColorFilter(filter);
        drawable.draw(canvas);
        int saveCount = canvas.save();
        clipPath.reset();
        int layoutType = LayoutMetrics.currentLayoutType();
        int iconRadius = ThemeUtils.getIconRadiusSetting();
        int offsetX = 0;
        if (Launcher.getInstance() != null) {
            // Dock items (container -101) use layout type 5 and radius 2 for the deform offset.
            // Items with a non-negative container use the launcher index limit instead.
            if (getItemContainer() == -101L) {
                layoutType = 5;
                iconRadius = 2;
            } else if (getItemContainer() >= 0) {
                layoutType = LauncherUtilities.getLauncherIndexLimit();
            }
            offsetX = DeformIconStyleManager.getInstance().getDeformTranslateX(layoutType, iconRadius);
        }
        float centerX = drawable.getIntrinsicWidth() / 2.0f;
        // Without theme icons, the vertical offset equals the horizontal deform offset, so the
        // circle moves diagonally with the deformed shape.
        int offsetY = offsetX;
        if (ThemeUtils.shouldUseThemeIcons()) {
            offsetY = DeformIconStyleManager.getInstance().getGlobalTranslateY(layoutType, offsetX, iconRadius);
        }
        float centerY = getPaddingTop()
                + drawable.getIntrinsicHeight() / 2.0f + offsetY;
        clipPath.addCircle(centerX,
                centerY, badgeRadius, Path.Direction.CCW);
        // The clip is undone by restoreToCount below, so it never leaks into drawing done after
        // this method returns.
        canvas.clipPath(clipPath);
        drawable.setColorFilter(null);
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public void showBadgeAnim(boolean on) {
        // Folder icons and Dock items never show this badge. Others show it only when drag is
        // unlocked and the launcher is in its normal state.
        if (this instanceof FolderIcon) {

        } else if (getItemContainer() == -101L) {

        } else if (!(this.isSpecialContainer() || this.isInSpecialContainer())) {
            if (!LauncherEnvironmentManager.getInstance().isLockDrag()) {
                if (!(Launcher.getInstance().isInNormalState())) {
                    return;
                }
                this.initBadgeIcon();
                this.activateBadge.updateBadgeLayout();
                this.activateBadge.showOrHideBadge(true, on);
            }
        }
    }

    /**
     * If a fade is already running, the new fade starts from its current value, so restarting
     * mid-fade never jumps back to transparent.
     */
    public void animateIconAlphaIn() {
        float fromAlpha = 0;
        // 判断动画是否正在运行，并获取当前值
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            fromAlpha = (float) alphaAnimator.getAnimatedValue();
            alphaAnimator.cancel();
        }

        // 初始化动画
        alphaAnimator = ValueAnimator.ofFloat(fromAlpha, 1.0f);
        alphaAnimator.setDuration(250);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimEnd(Animator animation) {
                super.onAnimEnd(animation);
                // 整体渐变，是1.0f
                ItemIcon.this.setAlpha(1.0f);
                ItemIcon.this.setItemIconDrawableAlpha(255);
            }

            @Override
            public void onAnimUpdate(ValueAnimator animation) {
                if (animation == null ||
                        animation.getAnimatedValue() == null) {
                    return;
                }
                Float value = (Float) animation.getAnimatedValue();
                int valueAlpha = (int) (255 * value);
                // 整体渐变
                ItemIcon.this.setAlpha(value);
                // The view's alpha is set as a fraction, while the drawable alpha is an int
                // clamped to 0..255. For example, a value of 0.5 gives 127.
                ItemIcon.this.setItemIconDrawableAlpha(Math.max(0, Math.min(255, valueAlpha)));
            }
        });
        alphaAnimator.start();
    }

    /**
     * 分身的时候，起始点需要动态获取
     *
     * @param fromScreen 分身前的screen
     * @param toScreen 分身后的screen
     * @param toX 分身后的x
     * @param toY 分身后的y
     */
    public void startCloneAnimator(int fromScreen, int toScreen, int toX, int toY) {
        ItemInfo2 info = presenter.getInfo();
        if (info != null) {
            long container = info.getOrderIndex();
            int fromX = info.getAttributeType();
            int fromY = info.getPriority();
            // Dock 中的图标按最后一行的下一行计算
            animateCloneMove(fromScreen, toScreen, fromX,
                    container == -101L ? LauncherEnvironmentManager.getInstance().getRowCount() + 1 : fromY,
                    toX, toY, LauncherEnvironmentManager.getInstance().getColumnCount(),
                    LauncherEnvironmentManager.getInstance().getRowCount() + 1);
        } else {
            Logger.d(TAG, "startCloneAnimator: itemInfo==null");
        }
    }

    /**
     * 初始化角标
     */
    public final void initBadgeIcon() {
        if (activateBadge == null) {
            activateBadge = new ItemIconTranslator(this, false) {
                @Override
                public void draw(Canvas canvas) {
                    if (this.getProgress() != -1.0f && ItemIcon.isMenuHandState()) {
                        drawProgress(canvas, this.getProgress());
                    } else {
                        super.draw(canvas);
                    }
                }
            };
            // Icons inside a folder page are marked as pick-able. All others are not.
            this.setUnPickBadge((FolderPagedView) LauncherUtilities.findParentOfType(((View) ItemIcon.this), FolderPagedView.class) == null);
            this.activateBadge.setAnimation(350, BadgeIcon.BADGE_INTERPOLATOR);
        }
    }

    /**
     * 图标分身时的倾斜动画
     *
     * @param fromScreen 分身前的screen
     * @param toScreen   分身后的screen
     * @param fromX      图标在原来屏幕内的x
     * @param fromY      图标在原来屏幕内的y
     * @param toX        图标分身后放置在新屏幕的x
     * @param toY        图标分身后放置在新屏幕的y
     * @param maxXLine   横向最大格数
     * @param maxYLine   纵向最大格数
     */
    public void animateCloneMove(int fromScreen, int toScreen, int fromX, int fromY, int toX, int toY, int maxXLine, int maxYLine) {
        // Both offsets are measured in cells, and the larger grid dimension bounds them. With a
        // 4-column grid and the Dock counted as row rowCount + 1, the cap on the X distance is
        // maxXLine.
        int maxLine = Math.max(maxXLine, maxYLine);
        // 平移X坐标的距离 = 平移后的绝对X坐标 - 平移前的绝对X坐标 + 当前图标的屏幕累计偏移量
        int distanceX = (toX - fromX) + (fromScreen - toScreen) * maxXLine;
        // x轴距离限制在 maxXLine 以内
        if (distanceX > maxXLine) {
            distanceX = maxXLine;
        } else if (distanceX < -maxXLine) {
            distanceX = -maxXLine;
        }
        // y轴位移距离
        int distanceY = toY - fromY;
        // 为了消除x轴和y轴不同的百分配效果，故使用相同的距离参照物
        int distance = Math.max(Math.abs(distanceX), Math.abs(distanceY));

        // A zero distance would make the percentages divide by zero. In that case the icon is left
        // untilted and the inputs are only logged.
        if (distance == 0) {
            Logger.d(TAG, "startCloneAnimator: " + getTitle() + " fromScreen=" + fromScreen
                    + " toScreen=" + toScreen
                    + " fromX=" + fromX
                    + " fromY=" + fromY
                    + " toX=" + toX
                    + " toY=" + toY
                    + " maxXLine=" + maxXLine
                    + " maxYLine=" + maxYLine);
            return;
        }

        // x，y在x、y轴方向的动画百分比
        float percentX = distanceX / (float) distance;
        float percentY = distanceY / (float) distance;

        // The value runs from 0 to 2, which is two half-periods of a sine. The first half (value
        // <= 1) is doubled to amplitude 2 and swings one way. The second half, with amplitude 1,
        // swings back the other way, so the icon overshoots and then settles at 0 rotation.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 2f);
        animator.setDuration(450);
        animator.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimUpdate(ValueAnimator animation) {
                super.onAnimUpdate(animation);
                // The icon can lose its info while the animator is still running. Those frames are
                // skipped instead of rotating a view whose item is gone.
                if (ItemIcon.this.getPresenter().getInfo() == null) {
                    return;
                }
                float value = (float) animation.getAnimatedValue();
                float sin;
                if (value <= 1f) {
                    sin = 2 * (float) Math.sin(value * Math.PI);
                } else {
                    sin = (float) Math.sin(value * Math.PI);
                }
                // The tilt peaks at 25 * 2 = 50 degrees on the dominant axis. X rotation is
                // negated so that a downward move (positive distanceY) tips the top of the icon
                // away.
                ItemIcon.this.setRotationY(25 * percentX * sin);
                ItemIcon.this.setRotationX(-25 * percentY * sin);
            }
        });
        animator.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelDynamicUpdates();
    }

    public void resetBadgeState() {
        if (activateBadge != null) {
            activateBadge.setForAnim(false);
        }
        if (hoverTranslator != null) {
            hoverTranslator.setForAnim(false);
        }
    }

    public void releaseIcon() {
        cancelAnimator();
        enabled = false;
    }

    /**
     * A non-dynamic update is redrawn right away. Dynamic updates rely on their own animation to
     * redraw.
     */
    public final void applyBadgeAppearance(boolean animate, boolean isDynamic) {
        this.badgeDrawer.setPressed(isDynamic);
        this.badgeDrawer.setAnimating(animate);
        this.badgeDrawer.setDrawable(iconDrawable);
        this.badgeDrawer.updateBounds();
        this.badgeDrawer.reset();
        if (!isDynamic) {
            this.invalidate();
        }
    }

    /**
     * The first argument sets the from-down flag and the second sets the animating flag. An
     * explicit invalidate happens only when the second argument is false.
     */
    public final void applyIconScaleAnim(boolean animating, boolean fromDown) {
        this.iconScaleAnim.setAnimating(fromDown);
        this.iconScaleAnim.setFromDown(animating);
        this.iconScaleAnim.setDrawable(this.iconDrawable);
        this.iconScaleAnim.prepareIcon();
        this.iconScaleAnim.reset();
        if (!fromDown) {
            this.invalidate();
        }
    }

    /**
     * This method draws only the clipped circle. Unlike drawClippedIcon, it first translates the
     * canvas to the icon's top-left, including the scroll offset. Dock items get no deform offset
     * here.
     */
    public final void drawClippedIconWithOffset(Canvas canvas, Drawable drawable, ColorFilter filter) {
        int saveCount = canvas.save();

        clipPath.reset();
        int layoutType = LayoutMetrics.currentLayoutType();
        int iconRadius = ThemeUtils.getIconRadiusSetting();
        Launcher launcher = Launcher.getInstance();
        int offsetX = 0;
        if (launcher != null && getItemContainer() != -101L) {
            if (getItemContainer() >= 0) {
                layoutType = LauncherUtilities.getLauncherIndexLimit();
            }
            offsetX = DeformIconStyleManager.getInstance().getDeformTranslateX(layoutType, iconRadius);
        }
        canvas.translate(getIconToDrawablePaddingLeft() + getScrollX(), getPaddingTop() + getScrollY());

        float centerX = drawable.getIntrinsicWidth() / 2.0f;
        int offsetY = offsetX;
        if (ThemeUtils.shouldUseThemeIcons()) {
            offsetY = DeformIconStyleManager.getInstance().getGlobalTranslateY(layoutType, offsetX, iconRadius);
        }
        // The top padding is already applied by the translate above and is added again here, so
        // the circle's centre sits one extra paddingTop lower.
        float centerY = getPaddingTop()
                + drawable.getIntrinsicHeight() / 2.0f + offsetY;
        clipPath.addCircle(centerX, centerY, badgeRadius, Path.Direction.CCW);
        canvas.clipPath(clipPath);
        drawable.setColorFilter(filter);
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public final boolean isInHiddenContainer() {
        long container = getItemContainer();
        return container == -107L;
    }

    public void startInstallAnim() {
        Logger.d(TAG, "startInstallAnim ");
        animToProgress(1000, 150, false);
    }
}
