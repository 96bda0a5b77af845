package com.evmerel.launcher2.ui.icon;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.TextView;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SuggestIcon;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.originfolder.ContainerForIconInFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPreview;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import launcher.transition.LauncherTransitionController;
import app.anim.IconWobbleAnim;

import app.launcher.contract.FolderEditor;
import app.launcher.contract.WorkspaceScreenView;
import app.drag.DragView;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.launcher.settings.ScreenScaler;
import app.theme.ThemeUtils;
import app.workspace.AppIconPresenter;

public abstract class ItemIcon extends TextView implements WorkspaceScreenView, View.OnClickListener {
    public boolean scaleIcon = true;

    public static ColorFilter highlightColorFilter = new PorterDuffColorFilter(-1996488704, PorterDuff.Mode.SRC_ATOP);
    public static ColorFilter dimColorFilter = new PorterDuffColorFilter(1862270976, PorterDuff.Mode.SRC_ATOP);
    public static final PathInterpolator easeInterpolator = new PathInterpolator(0.4f, 0.13f, 0.2f, 1f);
    public FolderEditor presenter;
    public boolean enabled = true;

    public Drawable iconDrawable;
    public int titleAlpha;
    public long touchDownTime;
    public float touchDownY;
    public boolean animating;

    public int[] dragOffset;

    public int allAppIconMaskPadding;
    public int badgeCount = 0;
    public IconWobbleAnim wobbleAnim = null;
    public BadgeDrawer badgeInfo = null;
    public boolean dimmed = false;

    public MorphBadgeDrawer badgeView = null;

    public BadgeIcon activateAnim = null;
    public ItemIconTranslator activateBadge = null;

    public ItemIconTranslator hoverTranslator = null;

    // 遮罩图标
    public Path clipPath = new Path();
    public int badgeRadius = -1;
    public int badgeRadius2 = -1;
    public int dropIndex = -1;

    public int iconState = -1;
    public boolean forceInvalidate = false;
    public boolean visibleFlag = true;
    public boolean dirty = false;

    public ValueAnimator progressAnimator;
    public ValueAnimator alphaAnimator;

    public PathInterpolator accelerateInterpolator = new PathInterpolator(0.25f, 0.1f, 0.2f, 1f);
    public PathInterpolator decelerateInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    public int layoutState;
    public ValueAnimator.AnimatorUpdateListener progressUpdateListener;
    public boolean pendingRefresh;
    public Runnable pendingRunnable;
    public Runnable finishRunnable;
    public int drawState;

    public static class ItemIconTranslator extends BadgeDrawer {
        public int leftOffset = 0;
        public int topOffset = 0;

        public ItemIconTranslator(View mainView, boolean forAnim) {
            super(mainView, forAnim);
            // Unlike BadgeDrawer, a zero or negative notification count does not stop drawing
            // here.
            drawWhenHidden = false;
        }

        @Override
        public boolean isMenuState() {
            return false;
        }

        @Override
        public boolean translateBadgeCanvas(Canvas canvas, float x, float y) {
            // 只有桌面上的图标在该布局下才偏移角标
            boolean translate = true;
            // Only in layout type 4 can translate become false. It becomes false for items whose
            // container is -100; views with no info keep translate true.
            if (LayoutMetrics.getLayoutType() == 4) {
                if (mainView instanceof ItemIcon) {
                    ItemIcon itemIcon = (ItemIcon) mainView;
                    translate = itemIcon.getInfo() == null || itemIcon.getInfo().getContainer() != -100L;
                } else if (mainView instanceof LauncherAppWidgetHostView) {
                    LauncherAppWidgetHostView itemIcon = (LauncherAppWidgetHostView) mainView;
                    translate = itemIcon.getInfo() == null || itemIcon.getInfo().getContainer() != -100L;
                } else if (mainView instanceof LauncherActivityViewContainer) {
                    LauncherActivityViewContainer itemIcon = (LauncherActivityViewContainer) mainView;
                    translate = itemIcon.getInfo() == null || itemIcon.getInfo().getContainer() != -100L;
                } else if (mainView instanceof DragView) {
                    View view = ((DragView) mainView).getOriginView();
                    // -999 marks an origin view with no container. Only -100 turns translation
                    // off, so any other origin keeps translate true.
                    long info = -999;
                    if (view instanceof ItemIcon) {
                        info = ((ItemIcon) view).getInfo() != null ? ((ItemIcon) view).getInfo().getContainer() : -999;
                    } else if (view instanceof LauncherAppWidgetHostView) {
                        info = ((LauncherAppWidgetHostView) view).getInfo() != null ? ((LauncherAppWidgetHostView) view).getInfo().getContainer() : -999;
                    } else if (view instanceof LauncherActivityViewContainer) {
                        info = ((LauncherActivityViewContainer) view).getInfo() != null ? ((LauncherActivityViewContainer) view).getInfo().getContainer() : -999;
                    }
                    translate = info != -100L;
                }
            }
            // AllAppIcon always shifts left and down by leftOffset. topOffset is never used for
            // it.
            if (mainView instanceof AllAppIcon) {
                x = -leftOffset + x;
                y = leftOffset + y;
            } else {
                // Other views move right by leftOffset and up by topOffset only when translate is
                // false.
                if (!translate) {
                    x += leftOffset;
                }
                if (!translate) {
                    y -= topOffset;
                }
            }

            // Returning true tells drawProgress that the canvas is already translated, so it skips
            // its own translate.
            canvas.translate(x, y);
            return true;
        }
    }

    /**
     * @description 提供图标的角标信息
     */
    public static class MorphBadgeDrawer extends BadgeDrawer {
        public MorphBadgeDrawer(View mainView, boolean forAnim) {
            super(mainView, forAnim);
        }

        @Override
        public boolean isMenuState() {
            return false;
        }

        public void setBadgeListener(BadgeIcon.BadgeDrawable listener) {
            this.badgeDrawable = listener;
        }

        /**
         * Must call updateItemContainer first, because both offset computations read
         * itemContainer.
         */
        public void refreshLayout(boolean forAnim, boolean translate) {
            updateItemContainer();

            //获取AppIcon实例
            AllAppIcon allAppIcon = null;
            if (mainView instanceof AllAppIcon) {
                allAppIcon = (AllAppIcon) mainView;
            } else if (mainView instanceof DragView && (((DragView) mainView).getOriginView()) instanceof AllAppIcon) {
                allAppIcon = (AllAppIcon) ((DragView) mainView).getOriginView();
            }
            if (allAppIcon != null) {
                if (allAppIcon.getPresenter() instanceof AppIconPresenter) {
                    // A presenter of type AppIconPresenter keeps no vertical badge offset.
                    badgeSize[0] = mainView.getResources().getDimensionPixelSize(2131165386);
                    badgeSize[1] = 0;
                } else {
                    badgeSize[0] = mainView.getResources().getDimensionPixelSize(2131165385);
                    badgeSize[1] = mainView.getResources().getDimensionPixelSize(2131165387);
                }
            } else {
                // When translate is true the default offset is used; otherwise the offset depends
                // on the theme icon size and whether the radius value is 1.
                if (translate) {
                    MorphItemIcon.computeDefaultOffset(notificationNum, badgeSize, itemContainer);
                } else {
                    MorphItemIcon.computeOffset(notificationNum, badgeSize, itemContainer, ThemeUtils.getIconSizeValue(), ThemeUtils.getIconRadiusValue() == 1);
                }
            }
            // Applies the recomputed badgeSize without waiting for the next show or hide call.
            super.applyShowOrHide(forAnim, true, true);
        }
    }

    /**
     * @description 提供图标的角标信息
     */
    public static class BadgeDrawer extends BadgeIcon {
        public int notificationNum;
        public long itemContainer;
        public ItemIcon itemIcon;
        public float offsetX2;
        public float offsetY2;

        public final float density = ScreenScaler.getInstance().getFixedScale(true);
        public final int[] badgeSize = new int[2];
        public boolean drawWhenHidden = true;

        public BadgeDrawer(View mainView, boolean forAnim) {
            super(mainView, forAnim);
        }

        @Override
        public void showOrHideBadge(boolean forAnim, boolean immediately) {
            // Must run before choosing badgeSize, because the default offset depends on
            // itemContainer.
            updateItemContainer();
            //获取AppIcon实例
            AllAppIcon allAppIcon = null;
            ContainerForIconInFolder containerForIconInFolder = null;
            SuggestIcon suggestItemView = null;
            OriginFolderClickIcon originFolderClickIcon = null;
            OriginFolderPreview originFolderPreview = null;

            if (mainView instanceof AllAppIcon) {
                allAppIcon = (AllAppIcon) mainView;
            } else if (mainView instanceof DragView && (((DragView) mainView).getOriginView()) instanceof AllAppIcon) {
                allAppIcon = (AllAppIcon) ((DragView) mainView).getOriginView();
            } else if (mainView instanceof OriginFolderIcon) {
                // 原生文件夹图标使用默认偏移
            } else if (mainView instanceof OriginFolderClickIcon) {
                originFolderClickIcon = (OriginFolderClickIcon) mainView;
            } else if (mainView instanceof OriginFolderPreview) {
                originFolderPreview = (OriginFolderPreview) mainView;
            } else if (mainView instanceof ContainerForIconInFolder) {
                containerForIconInFolder = (ContainerForIconInFolder) mainView;
            } else if (mainView instanceof SuggestIcon) {
                suggestItemView = (SuggestIcon) mainView;
            }
            if (allAppIcon != null) {
                // Screen model 2 keeps no vertical offset. In other models, a drag copy of an
                // AllAppIcon uses its own vertical dimension.
                if (LauncherEnvironmentManager.getInstance().getScreenModel() == 2) {
                    badgeSize[0] = mainView.getResources().getDimensionPixelSize(2131165386);
                    badgeSize[1] = 0;
                } else {
                    badgeSize[0] = mainView.getResources().getDimensionPixelSize(2131165385);
                    if ((mainView instanceof DragView) && (((DragView) mainView).getOriginView()) instanceof AllAppIcon) {
                        badgeSize[1] = mainView.getResources().getDimensionPixelSize(2131166314);
                    } else {
                        badgeSize[1] = mainView.getResources().getDimensionPixelSize(2131165387);
                    }
                }
            } else if (originFolderClickIcon != null || originFolderPreview != null || containerForIconInFolder != null) {
                badgeSize[0] = 0;
                badgeSize[1] = 0;
            } else if (suggestItemView != null) {
                badgeSize[0] = 0;
                badgeSize[1] = 0;
            } else {
                MorphItemIcon.computeDefaultOffset(notificationNum, badgeSize, itemContainer);
            }
            super.showOrHideBadge(forAnim, immediately);
        }

        public long getItemContainer2() {
            return itemContainer;
        }

        public int getNotificationNum() {
            return notificationNum;
        }

        public int[] getBadgeSize() {
            return badgeSize;
        }

        public boolean drawCustomBadge(Canvas canvas, Drawable badgeIcon, float progress) {
            return false;
        }

        public boolean isMenuState() {
            Launcher launcher = Launcher.getInstance();
            boolean flag = false;
            if (launcher != null) {
                Launcher.LauncherState state = launcher.getState();
                if ((state == Launcher.LauncherState.MENU) || (state == Launcher.LauncherState.MENU_DRAG) || (state == Launcher.LauncherState.MENU_FOLDER) || (state == Launcher.LauncherState.MENU_FOLDER_DRAG) || (state == Launcher.LauncherState.MENU_ALL_APPS) || (state == Launcher.LauncherState.MENU_ALL_APPS_DRAG)) {
                    flag = true;
                }
            }
            return flag;
        }

        public boolean translateBadgeCanvas(Canvas canvas, float destX, float destY) {
            return false;
        }

        /**
         * Only overwrites itemIcon for ItemIcon views. A DragView whose widget has no info keeps
         * the previous itemContainer. Views of unknown type get -999.
         */
        public void updateItemContainer() {
            if (mainView instanceof ItemIcon) {
                itemContainer = ((ItemIcon) mainView).getItemContainer();
                itemIcon = (ItemIcon) mainView;
            } else if (mainView instanceof DragView) {
                View view = ((DragView) mainView).getOriginView();
                if (view instanceof ItemIcon) {
                    itemContainer = ((ItemIcon) view).getItemContainer();
                    itemIcon = ((ItemIcon) view);
                } else if (view instanceof LauncherAppWidgetHostView) {
                    if (((LauncherAppWidgetHostView) view).getInfo() != null) {
                        itemContainer = ((LauncherAppWidgetHostView) view).getInfo().getContainer();
                    }
                }

            } else if (mainView instanceof OriginFolderIcon) {
                itemContainer = ((OriginFolderIcon) mainView).getItemContainer();
            } else {
                itemContainer = -999;
            }
        }

        public void onBadgeVisibilityChanged(boolean visibilityFlag) {

        }

        public void setNotificationNum(int num) {
            notificationNum = num;
        }

        @Override
        public void drawProgress(Canvas canvas, float progress) {
            // 该容器中的图标不绘制角标
            if (itemContainer == -107L) {
                return;
            }
            // With drawWhenHidden set, a count of zero or less draws nothing. ItemIconTranslator
            // clears that flag so it still draws.
            if (getNotificationNum() <= 0 && drawWhenHidden) {
                if (itemIcon != null) {
                    Logger.debug("Launcher.ItemIcon", "doDraw itemInfo: " + itemIcon.getInfo());
                }
                return;
            }
            Drawable badgeIcon = getBadgeDrawable();
            boolean visibility = isVisibleInState();
            if (badgeIcon == null) {
                Logger.debug("Launcher.ItemIcon", "badgeIcon onDraw return 4 : ");
                return;
            }

            Launcher launcher = Launcher.getInstance();
            if (launcher == null) {
                Logger.debug("Launcher.ItemIcon", "doDraw : launcher is null");
                return;
            }
            Launcher.LauncherState state = launcher.getState();
            Launcher.LauncherState state2 = launcher.getLastState();
            boolean state2Visibility = ((state2 == Launcher.LauncherState.WORKSPACE) || (state2 == Launcher.LauncherState.USER_FOLDER)) && forAnim;
            // In menu states the badge is drawn only while animating out of the workspace or a
            // user folder.
            if (!(!isMenuState() || state2Visibility)) {
                return;
            }
            final int scrollX = mainView.getScrollX();
            final int scrollY = mainView.getScrollY();
            int drawableWidth = badgeIcon.getIntrinsicWidth();
            int drawableHeight = badgeIcon.getIntrinsicHeight();
            // A drawable with no intrinsic size would give an empty clip, so drawing stops here.
            if (drawableWidth <= 0 || drawableHeight <= 0) {
                Logger.debug("Launcher.ItemIcon", "badgeIcon onDraw return 6 : ");
                return;
            }
            // Matched by the restore at the end. Every early return above comes before this save,
            // so save and restore stay balanced.
            canvas.save();
            if (!drawCustomBadge(canvas, badgeIcon, progress)) {
                if (!pressed) {
                    // Progress from 0 to 1 is mapped to alpha 0 to 255. A pressed badge keeps its
                    // current alpha.
                    badgeIcon.setAlpha((int) (255 * progress));
                }
            }
            final ItemIcon itemIcon = (mainView instanceof ItemIcon) ? (ItemIcon) mainView : null;
            final OriginFolderIcon originFolderIcon = (itemIcon == null && mainView instanceof OriginFolderIcon) ? (OriginFolderIcon) mainView : null;
            float badgeScale = 1F;
            int notificationNumLeftMargin = 0;
            float iconScale;
            boolean scale;

            if (itemIcon != null) {
                iconScale = LauncherTransitionController.getInstance().getIconScale();
                scale = !itemIcon.getIconPressAnim().isRunning();
                if (!scale) {
                    iconScale = progress;
                }
                // Delete mode takes the scale from the icon's scale animation and overrides the
                // press or transition scale.
                if (isDeleteMode(this.itemIcon)) {
                    iconScale = itemIcon.getIconScaleAnim().getCurrentScale();
                }
                // Only on screens with a fixed scale below 1 does a count above the icon's maximum
                // get the extra left margin.
                if (density - 1.0f < 0 && notificationNum > itemIcon.getNotificationNumMax()) {
                    notificationNumLeftMargin = itemIcon.getNotificationNumLeftMargin();
                }
            } else {
                iconScale = progress;
                scale = false;
            }

            // A pressed badge always follows the badge's own progress, whichever icon type it
            // belongs to.
            if (pressed) {
                iconScale = getProgress();
            }
            if (originFolderIcon != null && originFolderIcon.getExploreTitleShow()) {
                iconScale = originFolderIcon.getOriginFolderScaleAnim().getCurrentScale();
            }

            float transX = 0;
            float transY = 0;
            if (mainView instanceof DragView) {
                View originView = ((DragView) mainView).getOriginView();
                if (originView instanceof ItemIcon) {
                    ItemIcon originIcon = (ItemIcon) originView;
                    // A drag view can be bigger than its source icon, so the badge is shifted by
                    // half the size difference to stay over the icon.
                    transX = (mainView.getMeasuredWidth() - originView.getMeasuredWidth()) / 2F;
                    transY = (mainView.getMeasuredHeight() - originView.getMeasuredHeight()) / 2F;
                    if (originIcon.getIconPressAnim() != null && (state == Launcher.LauncherState.DRAG || state == Launcher.LauncherState.USER_FOLDER_DRAG || state == Launcher.LauncherState.WORKSPACE || state == Launcher.LauncherState.USER_FOLDER || state == Launcher.LauncherState.ALL_APPS_DRAG)) {
                        badgeScale = originIcon.getIconPressAnim().getScale();
                    }
                }
            } else if ((mainView instanceof FolderIcon || mainView instanceof OriginFolderIcon) && itemContainer == -101L
                    && Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null) {
                Hotseat hotseat = Launcher.getInstance().getHotseat();
                if (hotseat.getContent() != null) {
                    float hotseatItemScale = hotseat.getContent().getItemScale();
                    float hotseatFolderItemScale = hotseat.getContent().getItemFolderScale();
                    // Both hotseat scales must be positive before dividing. Otherwise badgeScale
                    // stays 1 and visibility stays unchanged.
                    if (hotseatItemScale > 0 && hotseatFolderItemScale > 0) {
                        // Folder icons in the hotseat container (-101) scale the badge by item
                        // scale over folder scale, and turn visibility off so the bounds below
                        // follow the scaled width and height.
                        badgeScale = hotseatItemScale / hotseatFolderItemScale;
                        visibility = false;
                    }
                }
            }

            // Dividing by the measured size and then multiplying by it again gives back the pivot
            // itself. A view with zero measured width or height gives 0/0, which is NaN, and that
            // NaN reaches the badge position.
            float cx = mainView.getPivotX() / (mainView.getMeasuredWidth()) * (mainView.getMeasuredWidth());
            float cy = mainView.getPivotY() / (mainView.getMeasuredHeight()) * (mainView.getMeasuredHeight());

            // A pressedScale of zero makes this Infinity. It is only applied inside the pressed &&
            // pressedScale > 0 branch below.
            float offsetScale1 = 1 / pressedScale;

            if (pressed && pressedScale > 0) {
                drawableWidth = (int) (drawableWidth * offsetScale1);
                if (ThemeUtils.getIconRadiusSetting() == 2) {
                    drawableHeight = (int) (drawableHeight * offsetScale1);
                } else {
                    // With any radius setting other than 2, the height grows by an extra 0.1025
                    // over the inverse press scale. Example: pressedScale 0.9 gives 1.111 +
                    // 0.1025, about 1.214.
                    drawableHeight = (int) (drawableHeight * (offsetScale1 + 0.1025F));
                }
            }

            //x坐标
            float badgeX;
            // The badge is anchored to the top right: view width minus the badge width and the
            // horizontal offset. With radius setting 2, the offset fades out as pressedProgress
            // goes to 1.
            if (pressed) {
                if (ThemeUtils.getIconRadiusSetting() == 2) {
                    badgeX = mainView.getMeasuredWidth() - transX - drawableWidth - notificationNumLeftMargin - badgeSize[0] * (1f - pressedProgress);
                } else {
                    badgeX = mainView.getMeasuredWidth() - transX - drawableWidth - notificationNumLeftMargin - badgeSize[0] - 3f;
                }
            } else {
                badgeX = mainView.getMeasuredWidth() - transX - drawableWidth - badgeSize[0] - notificationNumLeftMargin;
            }
            //y坐标
            float badgeY;
            if (pressed) {
                if (ThemeUtils.getIconRadiusSetting() == 2) {
                    badgeY = mainView.getPaddingTop() + transY + badgeSize[1] * (1f - pressedProgress);
                } else {
                    badgeY = mainView.getPaddingTop() + transY + badgeSize[1];
                }
            } else {
                badgeY = mainView.getPaddingTop() + transY + badgeSize[1];
            }
            offsetX2 = badgeSize[0];
            offsetY2 = badgeSize[1];
            // When scale is true, X scales about the pivot by iconScale, but Y moves by (1 -
            // iconScale) of its distance to the pivot, which is the same result written the other
            // way round. Example: cx=60, badgeX=100, iconScale=0.9 gives 60+40*0.9=96.
            if (scale) {
                // 相对于缩放中心点的坐标
                float getScaleCenterX = badgeX - cx;
                // 缩放之后的坐标
                float getScaleLeft = getScaleCenterX * iconScale;
                // 再重置原来的坐标
                badgeX = getScaleLeft + cx;
                float getScaleCenterY = cy - badgeY;
                float getScaleTop = getScaleCenterY * (1f - iconScale);
                badgeY = badgeY + getScaleTop;
            } else if (!visibility) {
                if (pressed) {
                    badgeX = badgeX + (1f - iconScale) * drawableWidth;
                } else {
                    badgeX = badgeX + (1f - iconScale) * drawableWidth / 2;
                    badgeY = badgeY + (1f - iconScale) * drawableHeight / 2;
                }
            }
            // 按拖拽或底栏缩放比例围绕中心点重新定位，并加上滚动偏移
            float destX = cx + (badgeX - cx) * badgeScale + scrollX;
            float destY = badgeY + (cy - badgeY) * (1f - badgeScale) + scrollY;
            if (itemContainer == -101L && ((mainView instanceof ItemIcon) || (mainView instanceof OriginFolderIcon))) {
                float itemScale;
                Hotseat hotseat;
                boolean is47Large;
                if (Launcher.getInstance() != null && Launcher.getInstance().getHotseat() != null
                        && (hotseat = Launcher.getInstance().getHotseat()) != null) {
                    itemScale = hotseat.getItemScale();
                    is47Large = hotseat.is47Large();
                } else {
                    itemScale = 1.0f;
                    is47Large = false;
                }
                float viewScaleX = mainView.getScaleX();
                if ((mainView instanceof FolderIcon) || (mainView instanceof OriginFolderIcon)) {
                    // 文件夹图标
                    float offsetScale4 = HotseatCellLayout.getFolderTo47LargeScale();
                    // A folder-to-large scale of zero is skipped so that viewScaleX is never
                    // divided by it.
                    if (is47Large && offsetScale4 != 0) {
                        itemScale = viewScaleX / offsetScale4;
                        if (ThemeUtils.shouldUseThemeIcons()) {
                            itemScale *= HotseatCellLayout.getThirdIconToLargeScale();
                        }
                    }
                } else {
                    //当前是单应用图标
                    if ((!(viewScaleX < itemScale) && !(viewScaleX > 1)) || is47Large) {
                        itemScale = viewScaleX;
                    }
                }
                // Enlarges the badge by 1/itemScale so it keeps its size while the hotseat shrinks
                // the icon, and moves it left by the extra width so its right edge stays put.
                // Example: itemScale 0.8 and width 40 give 1.25, a 10 px shift and a width of 50.
                // An itemScale of zero would make this Infinity.
                float inverseScale = 1 / itemScale;
                float scale2 = (inverseScale - 1) * drawableWidth * badgeScale;
                destX = destX - scale2;
                //计算缩放后的角标图标宽高
                drawableWidth = (int) (drawableWidth * inverseScale);
                drawableHeight = (int) (drawableHeight * inverseScale);
            }

            //计算缩放后的角标绘制宽高
            int width = (int) (drawableWidth * badgeScale * iconScale);
            int height = (int) (drawableHeight * badgeScale * iconScale);

            // Subclasses can translate the canvas themselves. The default returns false, so the
            // plain translate is used.
            if (!translateBadgeCanvas(canvas, destX, destY)) {
                canvas.translate(destX, destY);
            }
            Rect rect = new Rect(0, 0, drawableWidth, drawableHeight);

            // The clip uses the unscaled drawable size, so a scaled-up badge is cut off at that
            // box.
            canvas.clipRect(rect);
            if (visibility) {
                // Visible badges are drawn 1 px inside the clip on every side. Hidden or scaled
                // badges use the scaled width and height starting at the origin.
                badgeIcon.setBounds(1, 1, drawableWidth - 1, drawableHeight - 1);
            } else {
                badgeIcon.setBounds(0, 0, width, height);
            }
            badgeIcon.draw(canvas);
            canvas.restore();
        }

        @Override
        public void draw(Canvas canvas) {
            // A progress of -1 means there is no progress value, so the base drawing is used. It
            // is also used outside the menu hand state.
            if (getProgress() != -1 && ItemIcon.isMenuHandState()) {
                drawProgress(canvas, getProgress());
            } else {
                super.draw(canvas);
            }
        }
    }

}
