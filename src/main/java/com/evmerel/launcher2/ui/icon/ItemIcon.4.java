package com.evmerel.launcher2.ui.icon;

import app.launcher.contract.FolderEditor;
import app.launcher.contract.WorkspaceScreenView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.TextView;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SquareIcon;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.folder.FolderPagedView;

import app.anim.FakeAnimDrawer;
import app.anim.IconPressAnim;
import app.anim.IconWobbleAnim;
import animation.AnimationController;
import launcher.appflag.AppActivateFlagManager;
import app.badge.NotificationBadgeSwitchManager;
import app.deform.DeformIconStyleManager;
import calendar.icon.DynamicClockIcon;
import calendar.icon.DynamicIconBase;
import app.grid.CellLayout2;
import grid.GridManager;
import iconstyle.IconStyleChangeAnim;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.launcher.MultiPickManager;
import outoftime.OutOfTimeAppManager;
import app.launcher.settings.ScreenScaler;
import support.AnimatorCallbackAdapter;
import support.DeviceUtils;
import app.theme.ThemeUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.FolderIconUtilities;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

/**
 * Base view for launcher item icons: a TextView that layers badges, activation flags and
 * press/wobble animations over its compound drawable and forwards state changes to mPresenter.
 */
public abstract class ItemIcon extends TextView implements WorkspaceScreenView, View.OnClickListener {

    public FolderEditor mPresenter;
    public boolean mEnabled = true;

    public Drawable mIconDrawable;

    public ValueAnimator mAnimator;

    public boolean mExploreTitleShow = false;
    public int mState = 0;
    public int mTitleBgStyle;
    public int mShowTitleAlpha;
    public int mIconPadding;

    public IconWobbleAnim mIconWobbleAnim = null;
    public boolean mPressed = false;
    public boolean mFlagI = false;
    public boolean mDragSelf = false;
    public boolean mDimmed = false;
    public View.OnLongClickListener mOnLongClickListener;

    public boolean mFlagged;
    public boolean mFlagB1;
    public int mBadgeCount;
    public boolean mHasPendingUpdate;
    public Bitmap mDynamicClockBitmap;

    public boolean mFlagD0 = false;
    public boolean mFlagD1;
    public Runnable mPendingAction;
    public AnimatorCallbackAdapter mAnimatorCallbackAdapter;

    public boolean mFlagT = false;
    public float mNormalScale;
    public DrawFilter mDrawFilter;
    public PathInterpolator mAccelerateInterpolator = new PathInterpolator(0.25F, 0.1F, 0.2F, 1.0F);
    public long mTimeInterval = 1000L;
    public long mAnimLongDuration = 1000L;
    public int mAllAppIconMaskPadding;
    public final int mFixedF0;

    public float mTouchDownX;
    public float mTouchDownY;
    public long mTouchDownTime;
    public long mLastClickTime;

    public GridManager mGridManager;
    public AppUpgradeBadgeDrawer mNotificationBadge = null;
    public AppUpgradeMorphBadgeDrawer mNotificationBadge2 = null;
    public FakeAnimDrawer mIconFakeAnimDrawer = null;
    public BadgeIcon mCellAnim = null;
    public BadgeIcon mActiveFlag = null;
    public BadgeIcon mClockCalendarBadge = null;
    public IconStyleChangeAnim mIconStyleChangeAnim = null;
    public int mIconStyleChangeAnimId = 0;
    public DeviceUtils mDragController = null;
    public IconPressAnim mIconPressAnim = null;
    public ItemIconTranslator mAlertMark = null;
    public ItemIconTranslator mBadgeView = null;

    public Path mPath = new Path();

    public int mShowedBadgeNum = -1;
    public int mShownBadgeNum2 = -1;
    public int iconState = -1;

    public int mTitleAlpha;
    public int[] mDragOffset;

    /**
     * Shared by every icon; SRC_ATOP tints only the opaque pixels of the icon, so transparent
     * corners stay transparent when dimmed.
     */
    public static ColorFilter dimColorFilter = new PorterDuffColorFilter(0x89000000,
            PorterDuff.Mode.SRC_ATOP);

    public static int defaultIndex = -1;

    public final void releaseClockBitmap() {
        if ((mDynamicClockBitmap != null) && (!mDynamicClockBitmap.isRecycled())) {
            mDynamicClockBitmap.recycle();
            mDynamicClockBitmap = null;
            Logger.d("Launcher.ItemIcon", "releaseClockBitmap -> mDynamicClockBitmap recycled add set null");
        }
        if (mDrawFilter != null) {
            mDrawFilter = null;
        }
    }

    public final void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    public boolean isCellAnimRunning() {
        if (mCellAnim == null) {
            return false;
        }
        return mCellAnim.isRunning();
    }

    public boolean isFolderPreviewType() {
        return ((mPresenter != null) && (mPresenter.getItemType() == 32));
    }

    public void refreshGrid() {
        mGridManager.cancelLongPress();
    }

    @SuppressLint("NewApi")
    public void removeWithAnimation(final boolean confirm, final Runnable onRemovedAction) {
        Logger.d("Launcher.ItemIcon", "removeSelfAnimation");
        clearMorphState();
        // The parent is captured before the animation starts, because the finish callback needs it
        // after the view may have been detached.
        final ViewGroup parent = (ViewGroup) getParent();
        // Only a visible icon with confirm set shrinks away; otherwise it is removed at once and
        // onRemovedAction runs synchronously.
        if (confirm && isShown()) {
            // Pivot at the centre so the scale-down collapses toward the middle of the icon rather
            // than its top-left corner.
            setPivotX(getWidth() / 2.0f);
            setPivotY(getHeight() / 2.0f);
            ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
            anim.setDuration(250L);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator anim) {
                    float progress = anim.getAnimatedFraction();
                    PathInterpolator interpolator = getStandardInterpolator();
                    progress = interpolator.getInterpolation(progress);
                    // Scale goes from 1 to 0 along the interpolated progress, e.g. progress 0.5
                    // gives scale 0.5.
                    setScaleX(1.0f - 1.0f * progress);
                    setScaleY(1.0f - 1.0f * progress);
                }
            });
            AnimatorCallbackAdapter listener = new AnimatorCallbackAdapter() {
                @Override
                public void onAnimationFinished(Animator animation) {
                    // mDragSelf guards the finish callback so the icon is handed to
                    // dropIconInGroup at most once, even if the animator reports finishing more
                    // than once.
                    if (!mDragSelf) {
                        mDragSelf = true;
                        dropIconInGroup(ItemIcon.this, parent, onRemovedAction);
                    }
                }
            };
            anim.addListener(listener);
            anim.start();
        } else {
            if (parent != null) {
                parent.removeView(this);
            }
            if (onRemovedAction != null) {
                onRemovedAction.run();
            }
        }
    }

    public void showActivateAnim(int duration) {
        ComponentName cn = getComponentName();
        if ((cn != null) && LauncherSpecialConstants.isSpecialActivity(cn.getPackageName(),
                cn.getClassName())) {
            return;
        }
        if (canHandleClick()) {
            return;
        }
        if(isInHiddenContainer()){
            return;
        }
        // Only items whose attribute count is exactly 1 or 2 get the activation flag; any other
        // count leaves the icon unchanged.
        int attributeCount = mPresenter.getInfo().getAttributeCount();
        if (attributeCount != 1 && attributeCount != 2) {
            return;
        }

        if (!AppActivateFlagManager.getInstance().isActivatable(mPresenter.getInfo())) {
            return;
        }

        if (mActiveFlag == null) {
            final float scaleX = ScreenScaler.getInstance().getFixedScale(false);
            (mActiveFlag = new BadgeIcon(this, false) {
                @Override
                public void drawFrame(Canvas canvas, float animValue) {
                    Drawable badge = getBadgeDrawable();
                    if (badge == null) {
                        return;
                    }
                    final int fixTop = 0;
                    final int fixScrollX = ItemIcon.this.getScrollX();
                    final int scrollY = ItemIcon.this.getScrollY();

                    int w = badge.getIntrinsicWidth();
                    int h = badge.getIntrinsicHeight();
                    boolean isTable = ScreenScaler.getInstance().isTablet();
                    // On tablets the intrinsic badge size is multiplied by the fixed scale read
                    // once when the flag is created, not on each frame.
                    if (isTable) {
                        w = (int) (w * scaleX);
                        h = (int) (h * scaleX);
                    }

                    // The badge grows from its centre: with w = 40 and animValue 0.5, vw = 20 and
                    // l = 10. Height uses vw too, so the drawn badge is always square.
                    final int vw = (int) (w * animValue);
                    final int l = (w - vw) / 2;
                    final int t = (h - vw) / 2;

                    canvas.save();
                    canvas.translate(fixScrollX + getOffsetX(), scrollY + getOffsetY());
                    canvas.clipRect(new Rect(0, fixTop, w, h));
                    badge.setBounds(l, t + fixTop, l + vw, t + fixTop + vw);
                    badge.draw(canvas);
                    canvas.restore();
                }
            }).setBadgeDrawables(AppActivateFlagManager.getInstance().getDefaultIcon(), null);
        }
        // Offsets of -1 are passed on every call, so a reused flag drops any offset set earlier.
        mActiveFlag.setOffsetX(-1);
        mActiveFlag.setOffsetY(-1);
        mActiveFlag.setAnimDuration(duration);
        mActiveFlag.showOrHideBadge(true, true);
        // An out-of-time app gets an ellipsized title and returns early, so setActivateText is
        // skipped for it; OriginFolderClickIcon is excluded and always takes the activate text.
        if (mPresenter != null && mPresenter.getInfo() != null
                && OutOfTimeAppManager.getInstance().containsOutOfTimeApp(mPresenter.getInfo().getPackageName3())
                && !(this instanceof OriginFolderClickIcon)) {
            //显示省略号
            CharSequence lab = OutOfTimeAppManager.getInstance()
                    .getEllipsizedLabel(getTitle());
            setEllipsizedText(lab, true);
            return;
        }
        setActivateText(getText().toString());
    }

    public CellLayout2 getCellAndSpan() {
        return null;
    }

    public boolean isSystemType() {

        ItemInfo2 info = mPresenter != null ? mPresenter.getInfo() : null;
        return (info != null && DynamicIconBase.SYSTEM_COMPONENT.equals(info.getComponent2()));
    }

    public boolean isDraggable() {
        return mExploreTitleShow;
    }

    public boolean isTypeD() {
        ItemInfo2 info = mPresenter != null ? mPresenter.getInfo() : null;
        return (info != null && DynamicIconBase.TYPE_D_COMPONENT.equals(info.getComponent2()));
    }

    public boolean isTypeE() {
        ItemInfo2 info = mPresenter != null ? mPresenter.getInfo() : null;
        return (info != null && DynamicIconBase.TYPE_E_COMPONENT.equals(info.getComponent2()));
    }

    public void restoreNotificationBadge() {
        if (mNotificationBadge == null) {
            return;
        }
        if (mNotificationBadge.getNotificationNum() > 0) {
            mNotificationBadge.showOrHideBadge(true, false);
        }
        if (mNotificationBadge2 == null) {
            return;
        }
        mNotificationBadge2.applyShowOrHide(false, false, false);
    }

    // Treats an up action as a click once the press lasted at least 100 ms.
    public final void handleTouchUp(int action) {
        // Action 1 is MotionEvent.ACTION_UP; a press shorter than 100 ms is ignored, so a quick
        // tap does not perform the item click here.
        if (action == 1 && System.currentTimeMillis() - mTouchDownTime >= 100L) {
            if (mPresenter != null) {
                mPresenter.performItemClick(false, getTouchDownItemInfo());
            }
        }
    }

    /**
     * State 1 shows the pick badge only for items in the multi-pick copy list, 2 shows the
     * notification count, 0 runs the badge animation and 4 behaves like a drag start; other values
     * do nothing.
     */
    public final void handleBadgeState(int state, boolean anim) {
        switch (state) {
            case 1:
                // Unlike case 2, this path does not null-check the presenter.
                if (MultiPickManager.getInstance().copyItems().contains(getPresenter().getInfo()))
                    showFolderBadge(anim);
                break;
            case 2:
                if (getPresenter() != null
                        && getPresenter().getInfo() != null
                        && getPresenter().getInfo().getAttribute() != null) {
                    showNotificationBadge2(getPresenter().getInfo().getAttribute()
                            .getNotificationNum(), true);
                }
                break;
            case 0:
                showBadgeAnim(anim);
                break;
            case 4:
                onDragStart();
                break;
            default:
                break;
        }
    }

    public void updateCellIcon(boolean anim) {
        ItemInfo2 info = getPresenter().getInfo();
        if (info == null) {
            return;
        }
        CellLayout2 cellLayout2;
        int colorType = 0;
        if (this instanceof FolderIcon) {
            FolderIcon folderIcon = (FolderIcon) this;
            cellLayout2 = folderIcon.getCellAndSpan();
            colorType = folderIcon.getFolderColorIndex();
        } else if (this instanceof MorphItemIcon) {
            cellLayout2 = ((MorphItemIcon) this).getCellAndSpan();
        } else if (this instanceof ComponentIcon) {
            cellLayout2 = new CellLayout2(0, 0, info.getSpanX(), info.getSpanY());
        } else {
            cellLayout2 = new CellLayout2(info.getAttributeType(), info.getPriority(), info.getSpanX(), info.getSpanY());
        }
        // mBadgeCount is reused here to hold the icon radius setting passed to the folder bitmap
        // builder.
        mBadgeCount = ThemeUtils.getIconRadiusSetting();
        int cornerStyle = ThemeUtils.getCurrentThemeStyle();
        int layoutType = LayoutMetrics.currentLayoutType();
        // For items whose order index is -101, the corner style is remapped; non-folder icons are
        // also forced to radius 2 and layout type 5.
        if (info.getOrderIndex() == -101L) {
            cornerStyle = ThemeUtils.remapIconStyleForEnv(cornerStyle);
            if (!(this instanceof FolderIcon)) {
                mBadgeCount = 2;
                layoutType = 5;
            }
        }
        Bitmap bitmap = FolderIconUtilities.getExploreFolderIconDefault(cellLayout2, colorType, mBadgeCount, cornerStyle, layoutType, ThemeUtils.getIconSizeSetting(),null, getItemContainer());
        CopyableBitmapDrawable folderDrawable = new CopyableBitmapDrawable(this.getResources(), bitmap);
        if (mCellAnim == null) {
            mCellAnim = new BadgeIcon(this, false) {
                @Override
                public void drawFrame(Canvas canvas, float animValue) {
                    Drawable badge = getBadgeDrawable();
                    if (badge == null)
                        return;
                    final Drawable drawableTop = ItemIcon.this.getCompoundDrawables()[1];
                    // For item type 10 the top compound drawable is visible only at animValue 0
                    // and hidden otherwise, so it never shows together with the cell badge.
                    if (drawableTop != null && drawableTop.getBounds() != null && ItemIcon.this.getItemType() == 10) {
                        drawableTop.setAlpha(animValue == 0.0f ? 0xFF : 0x00);
                    }
                    final int fixTop = 0;
                    final int fixScrollX = ItemIcon.this.getScrollX();
                    final int scrollY = ItemIcon.this.getScrollY();
                    final int w = badge.getIntrinsicWidth();
                    final int h = badge.getIntrinsicHeight();
                    final int iw = ItemIcon.this.getWidth();
                    final int ih = ItemIcon.this.getHeight();
                    final float p1 = FolderIconUtilities.getFolderIconPadding(getDefaultTextColor(ItemIcon.this))
                            * 2.0f * animValue;
                    // The badge grows by twice the folder padding as animValue goes from 0 to 1;
                    // e.g. padding 6 at animValue 0.5 adds 6 px to each side length.
                    final int vw = (int) (w + p1);
                    final int vh = (int) (h + p1);
                    // l and t centre the enlarged badge over the icon, with t also shifted by the
                    // deform offset when the container is not -101.
                    final int l = (int) ((iw - vw) / 2);
                    int calendarStyleOffsetY = ItemIcon.this.getItemContainer() != -101L ? DeformIconStyleManager.getInstance()
                        .getDeformTranslateX(LayoutMetrics.currentLayoutType(),
                                getDefaultTextColor(ItemIcon.this)) : 0;
                    final int t = ItemIcon.this.getPaddingTop() - fixTop - (vh - ih) / 2+calendarStyleOffsetY;
                    canvas.save();
                    // The badge is fully hidden at animValue 0 and fully opaque at any other
                    // value; there is no partial fade.
                    badge.setAlpha(animValue == 0.0f ? 0 : 0xFF);
                    canvas.translate(fixScrollX + getOffsetX() + l, scrollY + getOffsetY() + t);
                    canvas.clipRect(new Rect(0, fixTop, vw, vh));
                    badge.setBounds(0, 0 + fixTop, vw, vh);
                    badge.draw(canvas);
                    canvas.restore();

                    getBadgeDrawer(ItemIcon.this).setProgress(animValue);
                    getBadgeDrawer(ItemIcon.this).drawBadge(canvas);
                }
            };

        }
        // The appearance is applied before the new drawable is set, and the same BadgeIcon is
        // reused across calls; only its drawable is replaced.
        applyBadgeAppearance(true, anim);
        mCellAnim.setBadgeDrawables(folderDrawable, null);
        if (anim) {
            mCellAnim.showOrHideBadge(true, true);
        } else {
            mCellAnim.showOrHideBadge(true, false);
        }
    }

    @Override
    public void onParentMovingStateChanged(boolean start) {
        if (mPresenter == null) {
            Logger.d("Launcher.ItemIcon","onParentMovingStateChanged mPresenter is null");
            return;
        }
        mPresenter.setSelected(start);
    }

    @Override
    public void onDragStart() {
        ComponentName cn = getComponentName();
        if ((cn != null) && LauncherSpecialConstants.isSpecialActivity(cn.getPackageName(),
                cn.getClassName())) {
            return;
        }
        if (canHandleClick()) {
            return;
        }
        if(isInHiddenContainer()){
            return;
        }
        // Unlike showActivateAnim, square icons never get the activation flag on drag start, and
        // the flag is shown without animation.
        if (this instanceof SquareIcon) {
            return;
        }

        if (mActiveFlag == null) {
            final float scaleX = ScreenScaler.getInstance().getFixedScale(false);
            (mActiveFlag = new BadgeIcon(this, false) {
                @Override
                public void drawFrame(Canvas canvas, float animValue) {
                    Drawable badge = getBadgeDrawable();
                    if (badge == null) {
                        return;
                    }
                    final int fixTop = 0;
                    final int fixScrollX = ItemIcon.this.getScrollX();
                    final int scrollY = ItemIcon.this.getScrollY();

                    int w = badge.getIntrinsicWidth();
                    int h = badge.getIntrinsicHeight();
                    boolean isTable = ScreenScaler.getInstance().isTablet();
                    if (isTable) {
                        w = (int) (w * scaleX);
                        h = (int) (h * scaleX);
                    }

                    final int vw = (int) (w * animValue);
                    final int l = (w - vw) / 2;
                    final int t = (h - vw) / 2;

                    canvas.save();
                    canvas.translate(fixScrollX + getOffsetX(), scrollY + getOffsetY());
                    canvas.clipRect(new Rect(0, fixTop, w, h));
                    badge.setBounds(l, t + fixTop, l + vw, t + fixTop + vw);
                    badge.draw(canvas);
                    canvas.restore();
                }

            }).setBadgeDrawables(AppActivateFlagManager.getInstance().getDefaultIcon(), null);
        }
        mActiveFlag.setOffsetX(-1);
        mActiveFlag.setOffsetY(-1);
        mActiveFlag.showOrHideBadge(true, false);
        if (mPresenter != null && mPresenter.getInfo() != null
                && OutOfTimeAppManager.getInstance().containsOutOfTimeApp(mPresenter.getInfo().getPackageName3())
                && !(this instanceof OriginFolderClickIcon)) {
            //显示省略号
            CharSequence lab = OutOfTimeAppManager.getInstance()
                    .getEllipsizedLabel(getTitle());
            setEllipsizedText(lab, true);
            return;
        }
        setActivateText(getText().toString());
    }

    public void resetActiveFlag() {
        Logger.d("Launcher.ItemIcon", "resetActiveFlag");
        if (mActiveFlag != null) {
            mActiveFlag.setOffsetX(-1);
            mActiveFlag.setOffsetY(-1);
        }
    }

    public void showPackageBadge(String packageName, boolean anim, final int count,
            final int offsetY, ItemInfo2 itemInfo, boolean isPlay, ShortcutAndWidgetContainer sawc) {
        if (mIconFakeAnimDrawer == null) {
            mIconFakeAnimDrawer = new FakeAnimDrawer(this, true) {
                @Override
                public void drawFrame(Canvas canvas, float progress) {
                    // The fake-animation drawer is created once and keeps the packageName from its
                    // first call; later calls reuse it, so frames draw only while the icon still
                    // belongs to that first package.
                    if (packageName.equals(ItemIcon.this.getComponentName().getPackageName())) {
                        Drawable badge = getDynamicDrawable(progress, packageName);
                        if (badge == null) {
                            return;
                        }

                        final int fixScrollX = ItemIcon.this.getScrollX();
                        final int scrollY = ItemIcon.this.getScrollY();

                        final int vw = badge.getIntrinsicWidth();
                        final int vh = badge.getIntrinsicHeight();

                        canvas.save();
                        badge.setAlpha(0xFF);

                        canvas.translate(fixScrollX + ItemIcon.this.getIconToDrawablePaddingLeft(), scrollY
                                + ItemIcon.this.getPaddingTop());

                        canvas.clipRect(new Rect(0, 0, vw, vh));
                        badge.setBounds(0, 0, vw, vh);
                        badge.draw(canvas);
                        canvas.restore();
                    }
                }
            };
        }
        mIconFakeAnimDrawer.setOverlayDrawable(FakeAnimDrawer.createFakeDrawable());
        mIconFakeAnimDrawer.startAnimation(this, isPlay, anim, offsetY, count, itemInfo, sawc);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Dynamic drawing happens only while no style-change animation is running, the type-E
        // dynamic icon is enabled and the press animation is ready.
        boolean dynamicIconEnable = DynamicClockIcon.getInstance(DynamicIconBase.TYPE_E_COMPONENT)
                .isDynamicEnabled();
        if (mIconStyleChangeAnim == null || mIconStyleChangeAnim.isStopped()) {
            if (dynamicIconEnable) {
                if (mIconPressAnim.isReady()) {
                    if (LauncherApplication.isQuadeTixProcess()) {
                        drawIcon(canvas);
                    } else {
                        if (isTypeE()) {
                            // A type-E icon is drawn in its stopped form while there is no
                            // Launcher instance or the workspace is still loading.
                            if (Launcher.getInstance() == null
                                    || Launcher.getInstance().isWorkspaceLoading()) {
                                Logger.d("Launcher.ItemIcon", "dispatchDraw launcher is on stop ");
                                drawDynamicIcon(canvas, true);
                            } else {
                                drawDynamicIcon(canvas, false);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Outside the global drawer process, a handled ACTION_UP also clears the menu helper's
        // touching flag; the event always reaches super afterwards.
        if (!LauncherApplication.isQuadeTixProcess()) {
            if (handleTouch(event)) {
                if (event.getAction() == MotionEvent.ACTION_UP && Launcher.getInstance() != null) {
                    Launcher.getInstance().getMenuHelper().setTouching(false);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onVisibleCenterStateChanged(boolean state) {
        if (mPresenter == null) {
            Logger.d("Launcher.ItemIcon","onVisibleCenterStateChanged mPresenter is null");
            return;
        }
        mPresenter.setDragging(state);
        mHasPendingUpdate = state;
    }

    public void resetAlpha() {
        setAlpha(1.0f);
        setItemIconDrawableAlpha(255);
    }

    public void showNotificationBadge2(int num, boolean anim) {
        // No notification badge is shown in menu state (outside the global drawer) or during a
        // launcher transition.
        if (!LauncherApplication.isQuadeTixProcess() && Launcher.getInstance() != null
                && Launcher.getInstance().isMenuState2()) {
            return;
        }
        if (Launcher.getInstance() != null && Launcher.getInstance().isInTransition()) {
            return;
        }
        int delay = 0;
        // Item type 31 marks a clone app, which has its own per-package badge switch.
        boolean isCloneApp = mPresenter != null && getItemType() == 31;
        CharSequence title = mPresenter != null && mPresenter.getInfo() != null
                ? mPresenter.getInfo().getTitle() : null;
        Logger.debugIf("Launcher.ItemIcon", LauncherSpecialConstants.DEBUG_BADGE,
                "showNotificationBadgeAlphaAnim notificationNum = " + num + ",  isAnim = " + anim
                + ", isCloneApp = " + isCloneApp + ", title :" + title + ", allBadge : "
                + NotificationBadgeSwitchManager.isAllBadgeShown());
        ComponentName cn = getComponentName();
        if (num > 0 && NotificationBadgeSwitchManager.isAllBadgeShown()
                && (cn == null || NotificationBadgeSwitchManager.getInstance()
                        .isShowBadge(cn.getPackageName(), isCloneApp))) {
            // Delay the badge while the icon drawable is still hidden by a running animation
            if (AnimationController.getInstance().isRunning() && getCompoundDrawables()[1] != null
                    && getCompoundDrawables()[1].getAlpha() == 0) {
                delay = 700;
            }
            // Without a Launcher handler the badge is neither shown nor hidden; the method still
            // returns here.
            if (Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
                if (delay <= 0) {
                    applyNotificationBadge(num, anim);
                } else {
                    Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ItemIcon.this.applyNotificationBadge(num, anim);
                        }
                    }, delay);
                }
            }
            return;
        }
        // When the badge should not show, the count is still stored so it can be restored later,
        // and the badge is hidden.
        if (mNotificationBadge != null) {
            mNotificationBadge.setNotificationNum(num);
        }
        setNotificationBadgeShown(false);
    }

    public void clearPressedState() {
        if ((isPressed()) || mPressed) {
            mPressed = false;
            Logger.d("Launcher.ItemIcon","clear pressed state.");
            // Alpha is restored to mNormalScale times full opacity, e.g. 0.8 gives 204.
            mIconDrawable.setAlpha((int) (255 * mNormalScale));
            applyUpStateAnim();
        }
    }


    public void refreshNotificationBadge(int num) {
        if (!LauncherApplication.isQuadeTixProcess() && Launcher.getInstance() != null &&
                Launcher.getInstance().isMenuState2()) {
            if (mNotificationBadge2 != null) {
                mNotificationBadge2.applyShowOrHide(false, false, false);
            }
            return;
        }

        boolean isCloneApp = mPresenter != null && getItemType() == 31 ? true : false;
        ComponentName cn = getComponentName();
        // mNotificationBadge is read without a null check, so it must exist before this is called
        // outside menu state.
        if (mNotificationBadge.getNotificationNum() > 0 &&
                NotificationBadgeSwitchManager.isAllBadgeShown() &&
                (cn == null || NotificationBadgeSwitchManager.getInstance().
                        isShowBadge(cn.getPackageName(), isCloneApp))) {
            animateBadgeCount(num);
        } else {
            if (mNotificationBadge2 != null) {
                mNotificationBadge2.applyShowOrHide(false, false, false);
            }
        }
    }

    public boolean isFlagged() {
        return mFlagged;
    }


    public void showFolderBadge(boolean enter) {
        if (Launcher.getInstance() == null) return;
        if (LauncherEnvironmentManager.getInstance().isRestrictedMode())return;
        if (!Launcher.getInstance().isMenuState()) return;
        // The pick mark is built once; whether it is drawn as the picked badge depends on whether
        // the icon sat inside a FolderPagedView at that time.
        if (mAlertMark == null) {
            mAlertMark = new ItemIconTranslator(this, false) {
                @Override
                public boolean isVisibleInState() {
                    return false;
                }
            };
            FolderPagedView parent = (FolderPagedView) LauncherUtilities.findParentOfType(this, FolderPagedView.class);
            setPickedBadge(parent == null);
            mAlertMark.setAnimation(250, BadgeIcon.EASE);
        }
        mAlertMark.showOrHideBadge(true, enter);
    }

    public int getAllAppIconMaskPadding() {
        return mAllAppIconMaskPadding;
    }

    @Override
    public int getCellX() {
        // mPresenter must be set; unlike getComponentName, this does not guard against null.
        return mPresenter.getCellX();
    }

    @Override
    public int getCellY() {
        return mPresenter.getCellY();
    }

    @Override
    public ComponentName getComponentName() {
        return mPresenter != null ? mPresenter.getComponentName() : null;
    }

    public Drawable getIcon() {
        return mIconDrawable;
    }

    public Drawable getIconDrawable() {
        return mIconDrawable;
    }

    public IconPressAnim getIconPressAnim() {
        return mIconPressAnim;
    }
}
