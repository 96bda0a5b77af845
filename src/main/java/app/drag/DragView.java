/*
 * Draws a snapshot bitmap of a dragged item as a floating view inside the DragLayer and keeps it
 * under the finger by setting its translation to the touch point minus a registration point. The
 * main constructor copies the bitmap, works out the registration point and the end scale, and
 * builds a pickup AnimatorSet that showWithData adds to the layer and starts one frame later.
 * Multi-item drags stack several views, and mIndex sets each one's move delay, shrink and offset.
 * Decorators for badges, folder filters, overlay counts, morph buttons and previews are created
 * lazily and painted over the bitmap in onDraw. release cancels the animation, recycles the bitmap
 * and detaches the folder, overlay and morph-button decorators.
 */
package app.drag;

import app.grid.CellLayout2;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.FloatArrayEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.android.launcher3.R;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.iconprocess.FancyDrawableManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayoutPreview;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.PopupAnimRunnable;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.AllWidgetIcon;
import com.evmerel.launcher2.ui.icon.BadgeIcon;
import com.evmerel.launcher2.ui.icon.ComponentIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import app.anim.IconDrawables;
import app.anim.IconPressAnim;
import anim2.AnimatorCallbackAdapter;
import anim2.AnimatorHelper;
import app.badge.NotificationBadgeSwitchManager;
import app.deform.DeformIconStyleManager;
import app.grid.BadgeRenderer;
import app.grid.CellAndSpan;
import app.grid.RegionPointUtil;
import app.launcher.MoveToRunnable;
import app.launcher.MultiPickManager;
import app.launcher.layout.LayoutMetrics;
import app.layout.metrics.ViewDescriptionManager;
import app.suggest.SuggestAnimManager;
import app.suggest.widget.SugWidgetRefreshControl;
import app.theme.ThemeUtils;
import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;
import app.util3.FolderIconUtilities;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;
import drawerview.DrawerViewUtils;
import app.animation2.ListenerSet;
import app.animation2.PropertyValues;
import app.widget.AppWidgetPressAnimHelper;
import icon.ColorUtils;
import log2.Logger;

import java.util.Arrays;

public class DragView extends View {
    /**
     * Stack limit for multi-drag: a view whose index is greater than sMaxStackCount - 1 fades to
     * zero alpha during its pickup animation. With the default 5, views at index 5 and above
     * disappear, while indexes 0 to 4 stay visible.
     */
    public static int sMaxStackCount = 5;

    public ValueAnimator mFilterAnimator;     // 用于颜色动画的 Animator
    /**
     * This array is also the reuse target of the FloatArrayEvaluator in animateFilterTo, so while
     * a colour animation runs it always holds the current interpolated matrix. It is null until
     * the first animateFilterTo call.
     */
    public float[] mColorMatrix;              // 颜色矩阵，用于设置颜色滤镜



    /**
     * Shared controller instance; when the pickup animation ends without cancelAnimation having
     * run, showWithData calls cancelDriver on it.
     */
    public final DragController mController;
    public final DragLayer mDragLayer;

    /**
     * Private copy of the caller's bitmap, made in the constructor. onMeasure and the layout
     * params in addToLayout and showWithData take the view size from it, and release recycles it,
     * so it must not be drawn after release.
     */
    public Bitmap mBitmap;
    public Paint mPaint;
    public Rect mDragRegion = null;
    /**
     * When set, onDraw shifts the bitmap sideways on the first frame only and then clears this
     * flag; the main constructor also moves the pivot to (0, 0) for this case.
     */
    public boolean mIsFromFolderPreview;
    /**
     * Set by the first onDraw and never cleared; isDrawn exposes it.
     */
    public boolean mDrawn = false;
    /**
     * Set by cancelAnimation and never cleared in this class. Once set, moveTo stops starting
     * animated moves and the pickup end listener skips cancelDriver.
     */
    public boolean mCancelled = false;
    /**
     * True while a translation animation started by animateMoveTo or by the multi-drag constructor
     * path is running; the TRANSLATION_X end listener clears it. moveTo reads it to choose between
     * a delayed jump and another animated move.
     */
    public boolean mMoving = false;
    public long mDragItemContainer;
    /**
     * Position in a multi-drag stack, 0 being the front view. It sets the follow delay in moveTo
     * (15 ms per step), the shrink and offset in the constructor, and whether the view schedules
     * the overlay count.
     */
    public int mIndex;
    public final float mInitialScale;
    public float mIconScaleFactor = 1.0f;
    /**
     * Ratio of the pressed icon drawable's width to the icon's intrinsic width, or 1 when there is
     * no press drawable. It sizes the morph button and sets the inset of the preview cross-fade.
     */
    public float mMorphScale;
    public int mOriginMorphState;

    public boolean mIsMultiAllAppsToHome = false;
    public ItemIcon.ItemIconTranslator mFolderBgAnim;
    public ItemIcon.ItemIconTranslator mFolderAnim;
    public BadgeIcon mPreviewAnim;
    /**
     * Scale the pickup animation ends at; getEndScale falls back to the current scaleX while this
     * is zero or negative.
     */
    public float mEndScale;

    /**
     * Zero means unset; getDrawableWidth and getDrawableHeight then return the view's own size.
     */
    public int mDrawableWidth;
    public int mDrawableHeight;

    public Point mVisualizeOffset = null;

    public Drawable mPreviewDrawable;

    public View mOriginView;
    public ItemDragListener mDragSource;
    public ItemIcon.BadgeDrawer mBadgeAnim;

    public BadgeIcon mMorphBtnIcon;
    /**
     * Cubic-bezier easing shared by every scale animation built in the constructor.
     */
    public static final PathInterpolator sInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f,
            1.0f);
    /**
     * Pixel offset from the origin_folder_drag_offset dimension, added to both coordinates of the
     * morph button position in showMorphBtn.
     */
    public int mDragOffset;
    public int mTouchX;
    public int mTouchY;
    /**
     * mShowX and mShowY are written only by setShowPosition and are the translation showWithData
     * applies to a multi-drag view; they are separate from mShowPositionX and mShowPositionY.
     */
    public int mShowX;
    public int mShowY;
    /**
     * Shared by every drag view. When not 1, the pickup value animator blends alpha linearly from
     * 1 to this value, so with 0.6 the alpha at the halfway point is 0.5 * 1 + 0.5 * 0.6 = 0.8.
     */
    public static float sDragAlpha = 1.0f;

    /**
     * Point inside this view that sits under the finger: translation is always the touch position
     * minus this point, as in applyTouchPosition and placeAt.
     */
    public final int mRegistrationX;
    public final int mRegistrationY;
    /**
     * Copy of the pressed icon drawable's bounds taken in the main constructor; it stays null for
     * origins without a press drawable.
     */
    public Rect mBitmapBounds;

    /**
     * True only when all four of bits 0 to 3 are set. For example, flags 0b0111 return false, and
     * addStateFlag(8) makes the same view return true.
     */
    public boolean hasAllStateFlags() {
        // 低四位状态全部设置
        return (mStateFlags & 0xf) == 0xf;
    }

    /**
     * Bitwise OR, so adding a flag that is already present changes nothing; nothing in this class
     * clears a flag.
     */
    public void addStateFlag(int flag) {
        mStateFlags |= flag;
    }

    /**
     * A single drag jumps straight to the touch point. In a multi-drag the front view also jumps,
     * while views behind it lag by 15 ms per index (index 3 waits 45 ms), either through a posted
     * MoveToRunnable when no move animation is running or through another animated move when one
     * is.
     */
    public void moveTo(int x, int y) {
        mTouchX = x;
        mTouchY = y;
        if (!mMultiDrag) {
            applyTouchPosition();
        } else {
            // Same 15 ms-per-index lag as the posted runnable; for index 0 it is 0, so the front
            // view's animated moves start at once.
            final long delay = mIndex == 0 ? 0 : 15 * mIndex;
            if (!mMoving) {
                if (mIndex == 0) {
                    applyTouchPosition();
                } else {
                    postDelayed(new MoveToRunnable(this, x, y), 15 * mIndex);
                }
            } else if (!mCancelled) {
                // animateMoveTo takes a target translation, not a touch point, so the registration
                // point is subtracted here first.
                animateMoveTo(x - mRegistrationX, y - mRegistrationY, delay);
            }
        }
    }

    /**
     * Animates both translation axes to the target with the same start delay. mMoving is set here
     * and cleared only by the end listener on TRANSLATION_X, so the Y animation's end does not
     * affect it.
     */
    public final void animateMoveTo(final int toX, final int toY, final long delay) {
        mMoving = true;
        DrawerViewUtils.animate(this).to(View.TRANSLATION_X, toX)
                .delay(delay).to(View.TRANSLATION_Y, toY)
                .delay(delay).setOnStart(View.TRANSLATION_X, new ListenerSet.StartListener() {
            @Override
            public void onEvent(Object obj) {
                if (Logger.isLoggable) {
                    Logger.debug(TAG, "dragView:onStart:moveByAnimation:getTranslationX():" + getTranslationX() + ":toX:" + toX + ":" + hashCode());
                }
            }
        }).setOnEnd(View.TRANSLATION_X, new ListenerSet.EndListener() {
            @Override
            public void onUpdate(Object obj) {
                mMoving = false;
                if (Logger.isLoggable) {
                    Logger.debug(TAG, "dragView:onEnd:moveByAnimation:getTranslationX():" + getTranslationX() + ":toX:" + toX + ":" + hashCode());
                }
            }
        }).start();
    }

    /**
     * mCancelled is set before the AnimatorSet is cancelled because cancelling an AnimatorSet also
     * fires onAnimationEnd, and the end listener added in showWithData must then see the flag and
     * skip cancelDriver.
     */
    public void cancelAnimation() {
        mCancelled = true;
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
        // Stops the translation animations started through DrawerViewUtils, such as those of
        // animateMoveTo and the multi-drag entry slide.
        DrawerViewUtils.stop(this);
        if (Logger.isLoggable) {
            Logger.debug(TAG, "dragView:onUpdate:cancelAnimation:getTranslationX():" + getTranslationX());
        }
    }

    /**
     * Same arithmetic as applyTouchPosition, but the touch fields are left as they were: placing
     * at (500, 800) with registration (40, 60) gives translation (460, 740).
     */
    public void placeAt(int x, int y) {
        setTranslationX(x - mRegistrationX);
        setTranslationY(y - mRegistrationY);
    }

    /**
     * Returns early when the environment says this morph icon must be skipped. The badge object
     * and its drawable are chosen on the first call only, so later calls keep that drawable, while
     * the offsets are recomputed on every call before the badge is shown with animation and the
     * show is reported.
     */
    public void showMorphBtn(final float scale, MorphItemIcon morphIcon, OriginFolderIcon
            originFolderIcon) {
        if (morphIcon != null) {
            boolean b = LauncherEnvironmentManager.getInstance().shouldSkipMorph(morphIcon
                    .getInfo());
            if (b) {
                return;
            }
        }
        if (null == mMorphBtnIcon) {
            mMorphBtnIcon = new BadgeIcon(this, false) {
                @Override
                public void drawProgress(Canvas canvas, float t) {
                    Drawable drawable = getBadgeDrawable();
                    if (drawable == null) return;
                    // The button box is the badge drawable's intrinsic size times the scale passed
                    // to showMorphBtn, normally mMorphScale.
                    int scaleWidth = (int) (drawable.getIntrinsicWidth() * scale);
                    int scaleHeight = (int) (drawable.getIntrinsicHeight() * scale);
                    canvas.save();
                    drawable.setAlpha((int) (t * 255));
                    // Spans come from the origin view's info and are 0 when the origin is none of
                    // the four types getDragViewSpanX checks.
                    int x = DragView.this.getDragViewSpanX();
                    int y = DragView.this.getDragViewSpanY();
                    final Launcher launcher = Launcher.getInstance();
                    boolean isTabletMode = false;
                    if (launcher != null) {
                        isTabletMode = launcher.isTabletLayout(null);
                    }
                    boolean isAnimDisabled = LauncherEnvironmentManager.getInstance()
                            .isAnimDisabled();
                    boolean isPadMode = LauncherEnvironmentManager.getInstance().isPadMode();
                    int offsetX = LauncherConfig.getInstance().getOffsetX(isTabletMode);
                    int offsetY = LauncherConfig.getInstance().getOffsetY(isTabletMode,
                            isAnimDisabled);
                    int cellWidth;
                    int cellHeight;
                    int gapX;
                    int gapY;
                    // A tablet layout that is not in pad mode uses the landscape cell metrics;
                    // every other case uses the metrics of the current layout type.
                    if (isTabletMode && !isPadMode) {
                        cellWidth = LauncherEnvironmentManager.getInstance().getLandscapeCellWidth();
                        cellHeight = LauncherEnvironmentManager.getInstance().getLandscapeCellHeight();
                        gapX = LauncherEnvironmentManager.getInstance().getLandscapeGapX();
                        gapY = LauncherEnvironmentManager.getInstance().getLandscapeGapY();
                    } else {
                        int layoutType = LayoutMetrics.currentLayoutType();
                        cellWidth = LauncherEnvironmentManager.getInstance().getCellWidthForLayout(layoutType);
                        cellHeight = LauncherEnvironmentManager.getInstance().getCellHeightForLayout(layoutType);
                        gapX = LauncherEnvironmentManager.getInstance().getGapXForLayout(layoutType);
                        gapY = LauncherEnvironmentManager.getInstance().getGapYForLayout(layoutType);
                    }
                    // This is the span size in pixels: every cell, plus a gap between cells.
                    // For example, x = 2, cellWidth 100 and gapX 10 give 200 + 10 = 210. A 1x1
                    // item gives one cellWidth.
                    int spanWidth = cellWidth * x + gapX * (x - 1);
                    int spanHeight = cellHeight * y + gapY * (y - 1);
                    // dx and dy are the drawn size at progress t; l and t2 centre that size inside
                    // the full scaled box.
                    int dx = (int) (scaleWidth * t);
                    int dy = (int) (scaleHeight * t);
                    int l = (scaleWidth - dx) / 2;
                    int t2 = (scaleHeight - dy) / 2;
                    int baseOffset = LauncherConfig.getInstance().getOffsetBase();
                    // Puts the button near the bottom-right of the span: with spanWidth 210,
                    // intrinsic width 30, offsetX 12, base offset 4 and mDragOffset 6, tx is 210 -
                    // 30 - 12 + 4 + 6 = 178.
                    int tx = spanWidth - drawable.getIntrinsicWidth() - offsetX + baseOffset + mDragOffset;
                    int ty = spanHeight - drawable.getIntrinsicHeight() - offsetY + baseOffset + mDragOffset;
                    View originView = DragView.this.getOriginView();
                    float off_x = 0.0f;
                    float off_y = 0.0f;
                    float offset = 1.0f;
                    // For an ItemIcon the button is shifted by half the size difference between
                    // this view and the origin view, and offset becomes the pressed scale when the
                    // press drawable exists or the origin is not a FolderIcon.
                    if (originView instanceof ItemIcon) {
                        ItemIcon icon = (ItemIcon) originView;
                        off_x = (DragView.this.getMeasuredWidth() - originView.getMeasuredWidth()) * 0.5f;
                        off_y = (DragView.this.getMeasuredHeight() - originView.getMeasuredHeight()) * 0.5f;
                        if (icon.getIconPressAnim() != null && (icon.getIconPressAnim().getDrawable() != null
                                || (DragView.this.getOriginView() != null && !(DragView.this.getOriginView() instanceof FolderIcon)))) {
                            offset = icon.getIconPressAnim().getPressedScale();
                        }
                    } else if (originView instanceof OriginFolderIcon) {
                        off_x = (DragView.this.getMeasuredWidth() - originView.getMeasuredWidth()) * 0.5f;
                        off_y = (DragView.this.getMeasuredHeight() - originView.getMeasuredHeight()) * 0.5f;
                        // Clamps so the scaled box stays inside the span: spanWidth 210,
                        // scaleWidth 40 and tx 180 give 220 > 210, so tx becomes 170.
                        if (tx + scaleWidth > spanWidth) {
                            tx = spanWidth - scaleWidth;
                        }
                        if (ty + scaleHeight > spanHeight) {
                            ty = spanHeight - scaleHeight;
                        }
                    }
                    float pivotX = DragView.this.getPivotX() / DragView.this.getMeasuredWidth() * DragView.this.getMeasuredWidth();
                    float pivotY = DragView.this.getPivotY() / DragView.this.getMeasuredHeight() * DragView.this.getMeasuredHeight();
                    float tx2 = tx + off_x;
                    float ty2 = ty + off_y;
                    // Outside menu state the position is pulled toward the pivot by the pressed
                    // scale. With pivotX 100, tx2 180 and offset 0.9, x becomes 100 + 80 * 0.9 =
                    // 172; the Y line is the same formula written as an increment.
                    if (null != Launcher.getInstance() && !Launcher.getInstance().isMenuState()) {
                        tx2 = pivotX + (tx2 - pivotX) * offset;
                        ty2 += (pivotY - ty2) * (1.0f - offset);
                    }
                    canvas.translate(tx2, ty2);
                    // Clipping to the full scaled box keeps the partly grown drawable from
                    // painting outside the button area.
                    canvas.clipRect(new Rect(0, 0, scaleWidth, scaleHeight));
                    drawable.setBounds(l, t2, dx + l, dy + t2);
                    drawable.draw(canvas);
                    canvas.restore();
                }
            };
            // The active badge drawable is used when the presenter allows a round-space morph for
            // the current cell span, the normal one otherwise. The folder variants call mutate so
            // that the alpha set while drawing does not change other users of the same resource
            // drawable.
            if (morphIcon != null) {
                if (morphIcon.getPresenter().canRoundSpaceMorph(morphIcon.getCellAndSpan())) {
                    mMorphBtnIcon.setBadgeDrawables(MorphItemIcon.getActiveMorphBtnDrawable(),
                            null);
                } else {
                    mMorphBtnIcon.setBadgeDrawables(MorphItemIcon.getNormalMorphBtnDrawable(),
                            null);
                }
            } else if (originFolderIcon != null) {
                if (originFolderIcon.getPresenter().canRoundSpaceMorph(originFolderIcon
                        .getCellAndSpan())) {
                    mMorphBtnIcon.setBadgeDrawables(getResources().getDrawable(R.drawable
                            .morph_badge_drawable_blue, null).mutate(), null);
                } else {
                    mMorphBtnIcon.setBadgeDrawables(getResources().getDrawable(R.drawable
                            .morph_badge_drawable_normal, null).mutate(), null);
                }
            }
        }
        // Offsets for the badge come from the pressed drawable's right and bottom edges for a
        // morph icon, and from the folder icon drawable's intrinsic size for an origin folder.
        if (morphIcon != null) {
            if (morphIcon.getIconPressAnim() != null && morphIcon.getIconPressAnim().getDrawable
                    () != null) {
                Drawable drawable = morphIcon.getIconPressAnim().getDrawable();
                if (drawable != null) {
                    Logger.debug(TAG, "showMorphBtn originFolderIcon != null drawable.getBounds().right)" +
                            " =" + drawable.getBounds().right);
                    mMorphBtnIcon.setOffsetX(drawable.getBounds().right);
                    mMorphBtnIcon.setOffsetY(drawable.getBounds().bottom);
                }
            }
        } else if (originFolderIcon != null) {
            Logger.debug(TAG, "showMorphBtn originFolderIcon != null originFolderIcon" +
                    ".getIconDrawable().getIntrinsicWidth() =" + originFolderIcon.getIconDrawable
                    ().getIntrinsicWidth());
            mMorphBtnIcon.setOffsetX(originFolderIcon.getIconDrawable().getIntrinsicWidth());
            mMorphBtnIcon.setOffsetY(originFolderIcon.getIconDrawable().getIntrinsicHeight());
        }
        // Shows the button with animation, then records the show for whichever of the two icons
        // was passed; with both null nothing is recorded.
        mMorphBtnIcon.showOrHideBadge(true, true);
        if (morphIcon != null) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).updateMorphRecord
                    (morphIcon, true, true, "dragView: " + mMorphBtnIcon);
        } else if (originFolderIcon != null) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).updateFolderMorphRecord
                    (originFolderIcon.getTitle(), true, true, "dragView: " + mMorphBtnIcon);
        }
    }

    /**
     * Only acts for an ItemIcon whose presenter info and package name are present. The badge
     * appears only when count is positive, the global badge switch is on and the package allows
     * badges; the drawer is created once, while its drawable and count are replaced on every call.
     */
    public void showPreviewBadge(int count, boolean isShow) {
        if (!(mOriginView instanceof ItemIcon)) return;
        final ItemIcon icon = (ItemIcon) mOriginView;
        if (icon.getPresenter().getInfo() == null) {
            return;
        }
        if (icon.getPresenter().getInfo().getPackageName3() == null) {
            return;
        }
        // Item type 31 is passed to the badge switch lookup as the link-item flag.
        boolean isLinkItem = icon.getItemType() == 31;
        if (count > 0 && NotificationBadgeSwitchManager.isAllBadgeShown() && (icon.getPresenter().getInfo().getPackageName3() == null
                || NotificationBadgeSwitchManager.getInstance().isShowBadge(icon.getPresenter().getInfo().getPackageName3(), isLinkItem))) {
            if (null != icon.getIconPressAnim() && icon.getIconPressAnim().getDrawable() != null) {
                icon.getIconPressAnim().getDrawable().getBounds().width();
                icon.getIcon().getIntrinsicWidth();
            }
            // Created once and reused, so repeated calls only swap the count and drawable.
            if (mBadgeAnim == null) {
                mBadgeAnim = new ItemIcon.BadgeDrawer(this, false);
            }
            mBadgeAnim.setNotificationNum(count);
            boolean isInFolder = LauncherUtilities.findParentOfType(getOriginView(),
                    FolderPagedView.class) != null;
            boolean isInOriginFolder = LauncherUtilities.findParentOfType(getOriginView(),
                    OriginFolderPagedView.class) != null;
            boolean isInHotSeat = false;
            if (null != icon.getInfo()) {
                isInHotSeat = icon.getInfo().getOrderIndex() == -101L;
            }
            // Inside a folder page the badge is sized with getLauncherIndexLimit instead of the
            // current layout type; an item whose order index is -101 is drawn with the hotseat
            // flag.
            Drawable badge = BadgeRenderer.createBadgeDrawable(count, getContext(),
                    (isInFolder || isInOriginFolder) ? LauncherUtilities.getLauncherIndexLimit() :
                            LayoutMetrics.currentLayoutType(), isInHotSeat, false, -1, false);
            mBadgeAnim.setBadgeDrawables(badge, null);
            mBadgeAnim.setAnimDuration(220);
            mBadgeAnim.onBadgeVisibilityChanged(isInFolder);
            mBadgeAnim.showOrHideBadge(true, isShow);
        }
    }

    /**
     * Does nothing when layout is disabled or the launcher is not in menu state. The translator
     * and its drawable are built on the first call; later calls only update the duration and show
     * it again, passing delay as the second argument of showOrHideBadge.
     */
    public void showPreviewFilter(boolean delay, int duration) {
        if (LauncherEnvironmentManager.getInstance().isLayoutDisabled()) {
            return;
        }
        if (!Launcher.getInstance().isMenuState()) {
            return;
        }
        if (mFolderBgAnim == null) {
            mFolderBgAnim = new ItemIcon.ItemIconTranslator(this, false);
            FolderPagedView folderPagedView = LauncherUtilities.findParentOfType(
                    getOriginView(), FolderPagedView.class);
            Drawable drawable = null;
            // Filter resource by case: layout type 4 outside a folder page uses the 5_3 drawable,
            // layout type 6 the 6_5 one, and everything else the 5_4 one.
            if (folderPagedView == null && LayoutMetrics.currentLayoutType() == 4) {
                drawable = getResources().getDrawable(R.drawable
                        .ic_launcher_folderadd_filter_5_3, null).mutate();
            } else if (LayoutMetrics.currentLayoutType() == 6) {
                drawable = getResources().getDrawable(R.drawable
                        .ic_launcher_folderadd_filter_6_5, null).mutate();
            } else {
                drawable = getResources().getDrawable(R.drawable
                        .ic_launcher_folderadd_filter_5_4, null).mutate();
            }

            mFolderBgAnim.setBadgeDrawables(drawable, null);
            // The flag passed here is whether the origin view sits inside a FolderPagedView.
            mFolderBgAnim.onBadgeVisibilityChanged(folderPagedView != null);
            mFolderBgAnim.setAnimation(250, BadgeIcon.EASE);
        }
        mFolderBgAnim.setAnimDuration(duration);
        mFolderBgAnim.showOrHideBadge(true, delay);
    }

    /**
     * The overlay translator reports itself invisible in every state through isVisibleInState. The
     * count is drawn into the badge only when the translator is created, so later calls with
     * another count reuse the first drawable and only change duration and visibility.
     */
    public void showOverlayIcon(int count, boolean isShow, int delay) {
        if (mOverlayAnim == null) {
            mOverlayAnim = new ItemIcon.ItemIconTranslator(this, false) {
                @Override
                public boolean isVisibleInState() {
                    return false;
                }
            };
            FolderPagedView folderPagedView = LauncherUtilities.findParentOfType(
                    getOriginView(), FolderPagedView.class);
            mOverlayAnim.onBadgeVisibilityChanged(folderPagedView != null);
            mOverlayAnim.setBadgeDrawables(BadgeRenderer.createLegacyBadgeDrawable(count, getContext(), true,
                    folderPagedView != null ? LauncherUtilities.getLauncherIndexLimit() :
                            LayoutMetrics.currentLayoutType()), null);

        }
        mOverlayAnim.setAnimDuration(delay);
        mOverlayAnim.showOrHideBadge(true, isShow);
    }

    /**
     * 拖动item显示iconfolder
     */
    public void showFolderIcon(boolean isShow, int delay) {
        // Same guards as showPreviewFilter: no layout-disabled mode and menu state only.
        if (LauncherEnvironmentManager.getInstance().isLayoutDisabled()) {
            return;
        }
        if (!Launcher.getInstance().isMenuState()) {
            return;
        }
        if (mFolderAnim == null) {
            mFolderAnim = new ItemIcon.ItemIconTranslator(this, false);
            FolderPagedView folderPagedView = LauncherUtilities.findParentOfType(
                    getOriginView(), FolderPagedView.class);
            // getAltIcon receives true when the origin view is outside a folder page.
            Drawable drawable = IconDrawables.getAltIcon(folderPagedView == null);
            mFolderAnim.onBadgeVisibilityChanged(folderPagedView != null);
            mFolderAnim.setBadgeDrawables(drawable, null);

        }
        mFolderAnim.setAnimDuration(delay);
        mFolderAnim.showOrHideBadge(true, isShow);
    }

    /**
     * Delegates to the main constructor with index 0, no drag source, no touch or location arrays
     * and no origin view. With a null source isOverFlowContainer is false and multi-drag is off,
     * so the null arrays are never read and the single-drag pickup animation is built.
     */
    public DragView(Launcher launcher, Bitmap bitmap, int registrationX, int registrationY,
                    float initialScale, float finalScaleDps) {
        this(launcher, bitmap, registrationX, registrationY, initialScale, finalScaleDps, 0, null, null, null,
                false, false, null);
    }

    /**
     * Delegates to the pivot constructor with registration (0, 0), end scale 0, index 0, no source
     * and no multi-drag, then sets Z to 0 so only the elevation from the dimension resource lifts
     * the view.
     */
    public DragView(Launcher launcher, Bitmap bitmap, float initialScale, float pivotX, float pivotY) {
        this(launcher, bitmap, 0, 0, initialScale, pivotX, pivotY, 0f, 0,null,false);
        setZ(0.0f);
    }

    /**
     * Construct the drag view.
     * <p>
     * The registration point is the point inside our view that the touch events should
     * be centered upon.
     *
     * @param launcher    A Launcher reference.
     * @param bitmap      The bitmap that we're dragging around.
     * @param registrationX The x coordinate of the registration point.
     * @param registrationY The y coordinate of the registration point.
     */
    public DragView(Launcher launcher, Bitmap bitmap, int registrationX, int registrationY,
                    float initialScale, float pivotX, float pivotY, float endScale, int index, ItemDragListener dragSource, boolean isMultiDrag) {
        // This constructor builds no AnimatorSet and no decorators; it only copies the bitmap,
        // sets pivot, scale, registration point and elevation, and measures the view.
        super(launcher);
        mIndex = index;
        mDragSource = dragSource;
        mDragLayer = launcher.getDragLayer();
        mMultiDrag = isMultiDrag;
        mController = DragController.getInstance();
        // Set the pivot point for the scale animation.
        // This is the point from which the view will scale.
        if (pivotX >= 0 && pivotY >= 0) {
            // Negative pivot values leave the view's default pivot in place.
            setPivotX(pivotX);
            setPivotY(pivotY);
        }

        // Set the initial scale to avoid any jumps
        setScaleX(initialScale);
        setScaleY(initialScale);

        // Create a copy of the Bitmap while we're at it
        mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The drag region starts as the whole bitmap.
        setDragRegion(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        mRegistrationX = registrationX;
        mRegistrationY = registrationY;
        mInitialScale = initialScale;

        // Measuring with UNSPECIFIED specs lets onMeasure size the view to the bitmap before it is
        // ever laid out.
        final int ms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(ms, ms);

        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // Outline blur size in pixels; the main constructor also passes it to the overflow offset
        // calculation.
        mBlurSizeOutline = getResources().getDimensionPixelSize(R.dimen.blur_size_medium_outline);

        setElevation(getResources().getDimension(R.dimen.drag_elevation));
    }

    /**
     * 根据原始视图构建拖拽视图，并准备显示动画。
     */
    @SuppressLint("NewApi")
    public DragView(Launcher launcher, Bitmap bitmap, int registrationX, int registrationY, float initialScale, float finalScaleDps, int index,
                    ItemDragListener dragSource, int[] touchXY, int[] loc, boolean isMultiDrag,
                    boolean isFromFolderPreview, final View originView) {
        // The main constructor copies the bitmap, works out the registration point on the overflow
        // or the normal path, and then builds but does not start mAnimatorSet: the multi-drag
        // branch stacks and slides views, the single-drag branch chooses an end scale from the
        // origin view's type. showWithData starts the set.
        super(launcher);
        mIsFromFolderPreview = isFromFolderPreview;
        mIndex = index;
        mDragSource = dragSource;
        mDragLayer = launcher.getDragLayer();
        mMultiDrag = isMultiDrag;
        mController = DragController.getInstance();
        mOriginView = originView;
        // Scale that grows the bitmap width by finalScaleDps pixels: width 100 with finalScaleDps
        // 20 gives 1.2. Only the multi-drag branch uses it.
        final float endScale = (bitmap.getWidth() + finalScaleDps) / bitmap.getWidth();
        // Set the initial scale to avoid any jumps
        setScaleX(initialScale);
        setScaleY(initialScale);

        // For a morph icon the current cell span kind is kept as the origin morph state.
        final boolean isMorphIcon = originView instanceof MorphItemIcon;
        if (isMorphIcon) {
            int kind = ((MorphItemIcon) originView).getCellAndSpan().getKind();
            mOriginMorphState = kind;
            Logger.debug(TAG, "mOriginMorphState:" + mOriginMorphState);
        }

        // Create a copy of the Bitmap while we're at it
        mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Copies the pressed drawable's bounds so getBitmapBounds reports where the icon was drawn
        // while pressed.
        if (originView instanceof ItemIcon) {
            ItemIcon detailIcon = ((ItemIcon) originView);
            IconPressAnim iconPressAnim = detailIcon.getIconPressAnim();
            if (iconPressAnim != null && iconPressAnim.getDrawable() != null) {
                Drawable drawable = iconPressAnim.getDrawable();
                mBitmapBounds = new Rect();
                mBitmapBounds.set(drawable.getBounds());
            }
        }
        Logger.debug(TAG, "dragViewTitle:" + (mOriginView instanceof ItemIcon ?
                ((ItemIcon) mOriginView).getTitle() : mOriginView instanceof LauncherAppWidgetHostView ?
                ((LauncherAppWidgetHostView) mOriginView).getTitle() : mOriginView instanceof LauncherActivityViewContainer ?
                ((LauncherActivityViewContainer) mOriginView).getTitle() : "nu-ll") + ",mBitmap size:" + mBitmap.getWidth() + "," + mBitmap.getHeight()
                + ",isFromFolderPreview:" + isFromFolderPreview + ",registrationX:" + registrationX + ",registrationY:" + registrationY + ",initialScale:" +
                initialScale + "\n finalScaleDps:" + finalScaleDps + ",scale:" + endScale + ",index:" + index + ",touchXY:" + Arrays.toString(touchXY) +
                ",loc:" + Arrays.toString(loc));

        setDragRegion(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

        // Folder-preview drags pivot at the top-left corner, so scaling grows the view right and
        // down.
        if (isFromFolderPreview) {
            // 从文件夹内拖出的DragView，缩放时不需要中心缩放
            setPivotX(0);
            setPivotY(0);
        }
        boolean isAnimDisabled = LauncherEnvironmentManager.getInstance()
                .isAnimDisabled();

        mBlurSizeOutline = getResources().getDimensionPixelSize(R.dimen.blur_size_medium_outline);
        // Overflow path: the show position is the overflow content's centre minus half the bitmap,
        // then adjusted, and the registration point is taken from the touch point relative to that
        // position. Touch (500, 800) with start (460, 760) gives registration (40, 40).
        if (isOverFlowContainer()) {
            int[] location = new int[2];
            getContentOrigin(location);
            int startX = location[0] - mBitmap.getWidth() / 2;
            int startY = location[1] - mBitmap.getHeight() / 2;
            int translationY = 0;
            // Deform-style lift: zero deform style applies it to ItemIcons, any other style to
            // layout-adapter widgets only.
            if (null != Launcher.getInstance()) {
                //获取桌面图标下离默认Y轴的平移量。
                if (DeformIconStyleManager.getInstance().isDeformStyleZero()
                        && mOriginView instanceof ItemIcon) {
                    translationY = DeformIconStyleManager.getInstance().computeTranslateX(LayoutMetrics.currentLayoutType(),
                            ThemeUtils.getIconRadiusSetting(),
                            Launcher.getInstance().isTabletLayout(null), isAnimDisabled);
                } else if (!DeformIconStyleManager.getInstance().isDeformStyleZero()
                        && mOriginView instanceof LauncherAppWidgetHostView) {
                    LauncherAppWidgetHostView widget = (LauncherAppWidgetHostView) mOriginView;
                    if (widget.widgetPresenter != null
                            && widget.widgetPresenter.isLayoutAdapter()) {
                        translationY = DeformIconStyleManager.getInstance().computeTranslateX(LayoutMetrics.currentLayoutType(),
                                ThemeUtils.getIconRadiusSetting(),
                                Launcher.getInstance().isTabletLayout(null), isAnimDisabled);
                    }
                }
            }
            // The morph type picks the per-shape offsets that computeOffsets returns for the
            // overflow position.
            int morphType = getMorphState(mOriginView);
            Logger.debug("Launcher.Drag", "DragView show. centerX:" + startX + ",centerY:" + startY + ",overFlowPosition:" + Arrays
                    .toString(location) + ",translationY:" + translationY + ",morphState:" + morphType);
            // Dividing by 1.0f makes the division float before scaling by initialScale: a lift of
            // 12 px at scale 0.9 gives 10.8, rounded to 11.
            int translateY = Math.round(translationY / 1.0f * initialScale);
            float[] flodTranslate = ViewDescriptionManager.getInstance().getOverflow().computeOffsets(morphType, mBlurSizeOutline);
            startX += flodTranslate[0];
            startY = (int) (startY - translateY + flodTranslate[1]);
            Logger.debug("Launcher.Drag", "DragView show. translationY:" + translateY + ",mBlurSizeOutline:" + mBlurSizeOutline + ",translation:" + Arrays
                    .toString(flodTranslate) + ",centerX:" + startX + ",centerY:" + startY);
            // Stored through setShowPositionX and setShowPositionY; showWithData reads mShowX and
            // mShowY instead.
            setShowPositionX(startX);
            setShowPositionY(startY);
            mRegistrationX = touchXY[0] - startX;
            mRegistrationY = touchXY[1] - startY;
        } else {
            // Normal path: X registration comes straight from the caller, and Y is raised by the
            // scaled lift for layout-adapter widgets in a non-zero deform style. registrationY 80
            // with a lift of 10 at scale 1.0 gives 70.
            mRegistrationX = registrationX;
            int translationY = 0, translateY = 0;
            if (!DeformIconStyleManager.getInstance().isDeformStyleZero() && null != Launcher
                    .getInstance() && mOriginView instanceof LauncherAppWidgetHostView) {
                //Widget气泡需要平移
                LauncherAppWidgetHostView widget = (LauncherAppWidgetHostView) mOriginView;
                if (widget.widgetPresenter != null && widget.widgetPresenter.isLayoutAdapter()) {
                    int currentLayoutType = LayoutMetrics.currentLayoutType();
                    translationY = DeformIconStyleManager.getInstance().computeTranslateX
                            (currentLayoutType, ThemeUtils.getIconRadiusSetting(),
                                    Launcher.getInstance().isTabletLayout(null), isAnimDisabled);
                }
            }
            translateY = Math.round(translationY / 1.0f * initialScale);
            mRegistrationY = registrationY - translateY;
        }

        mInitialScale = initialScale;

        // Measured again after the registration point is known, as in the other constructor, so
        // the view has the bitmap size before it is added.
        final int ms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(ms, ms);

        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        setElevation(getResources().getDimension(R.dimen.drag_elevation));
        // Read here for the morph button position used in showMorphBtn.
        mDragOffset = getResources().getDimensionPixelSize(R.dimen.origin_folder_drag_offset);
        // Created here and filled by one of the two branches below; showWithData adds its listener
        // and starts it on the next frame.
        mAnimatorSet = new AnimatorSet();

        ValueAnimator animValue = AnimatorHelper.createAnimator(0f, 1f);
        // Morph icons and all-apps icons get a notification badge prepared from their stored
        // count, but only for single drags and with isShow false.
        boolean isAddBadge = mOriginView instanceof MorphItemIcon
                || mOriginView instanceof AllAppIcon;
        if (isAddBadge && !isMultiDrag) {
            showPreviewBadge(((ItemIcon) mOriginView).getPresenter().getInfo().getAttribute().getNotificationNum(), false);
        }
        // Multi-drag: the folder background filter appears at once and is hidden when the value
        // animator finishes, each view shrinks by an index-based amount, and every view slides
        // from its own location to a point offset from the touch.
        if (isMultiDrag) {
            showPreviewFilter(false, 200);
            animValue.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onAnimationFinished(Animator animation) {
                    hideFolderBg(true);
                }
            });
            // Per frame: blends alpha toward sDragAlpha, fades views beyond the stack limit to 0,
            // and cancels itself once the view has been detached.
            animValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @SuppressLint("NewApi")
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float valueF = (float) animation.getAnimatedValue();
                    if (sDragAlpha != 1.0f) {
                        float alpha = (1 - valueF) * 1f + valueF * sDragAlpha;
                        setAlpha(alpha);
                    }
                    if (index > getMaxStackCount() - 1) {
                        setAlpha(1 - valueF);
                    }
                    if (getParent() == null) {
                        animation.cancel();
                    }
                }
            });
            // 主要控制缩放效果
            float scaleX = initialScale - 0.3f;
            // Default first-phase scale is 0.3 below the initial scale; the front view from a
            // Workspace dips only 0.1.
            float scaleY = initialScale - 0.3f;
            float deltaX = 0;
            float deltaY = 0;
            if (mIndex == 0) {
                if (dragSource instanceof Workspace) {
                    scaleX = initialScale - 0.1f;
                    scaleY = initialScale - 0.1f;
                }
            } else {
                //其他拖动项，缩小倍率，前景标签平移位置偏右下角。
                scaleX = Math.max(0.5f, 1.0f - mIndex * 0.1f) * endScale;
                // Views behind the front shrink by 10% per index, but never below half of
                // endScale: index 2 with endScale 1.2 gives 0.8 * 1.2 = 0.96, and index 6 gives
                // 0.5 * 1.2 = 0.6.
                scaleY = Math.max(0.5f, 1.0f - mIndex * 0.1f) * endScale;
                float offsetX = 0f;
                float offsetY = 0f;
                if (isMorphIcon) {
                    final MorphItemIcon morphIcon = (MorphItemIcon) originView;
                    Logger.debug(TAG, "dragView:onUpdate:init:spanX is 1,spanY is 1.");
                    boolean isTabletMode = (null != Launcher.getInstance()) && Launcher.getInstance().isTabletLayout(null);
                    offsetY = LauncherConfig.getInstance().getMorphOffsetY(isTabletMode, isAnimDisabled);
                    offsetX = LauncherConfig.getInstance().getMorphOffsetX();
                }
                // Shift applied to the slide target so the shrunk view lines up with the front
                // one: 10% per index of half the view size, less the morph offsets, times
                // endScale, so index 2 with endScale 1.2 shifts by 0.24 of that amount.
                deltaX = (getWidth() * 0.5f - offsetX) * endScale * mIndex * 0.1f;
                deltaY = (getHeight() * 0.5f - offsetY) * endScale * mIndex * 0.1f;
            }
            // Only the front view shows the overlay with the multi-pick count, 100 ms later on the
            // launcher's handler.
            if (index == 0) {
                Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showOverlayIcon(MultiPickManager.getInstance().getCount(), true, 200);
                    }
                }, 100);
            }
            // These per-animator durations do not last: setDuration(300) on the set below applies
            // 300 ms to every child.
            ObjectAnimator animScaleX1 = ObjectAnimator.ofFloat(this, "scaleX", initialScale, scaleX);
            ObjectAnimator animScaleX2 = ObjectAnimator.ofFloat(this, "scaleX", scaleX, endScale);
            animScaleX1.setDuration(100);
            animScaleX1.setInterpolator(sInterpolator);
            animScaleX2.setDuration(100);
            animScaleX2.setInterpolator(sInterpolator);

            ObjectAnimator animScaleY1 = ObjectAnimator.ofFloat(this, "scaleY", initialScale, scaleY);
            ObjectAnimator animScaleY2 = ObjectAnimator.ofFloat(this, "scaleY", scaleY, endScale);

            animScaleY1.setDuration(200);
            animScaleY1.setInterpolator(sInterpolator);
            animScaleY2.setDuration(200);
            animScaleY2.setInterpolator(sInterpolator);
            mEndScale = endScale;
            animValue.setDuration(200);
            // The front view scales to the dip and then, after it, rises to endScale while the
            // value animator runs; the other views play only the dip with the value animator and
            // so stay at their reduced scale.
            if (index == 0) {
                mAnimatorSet.play(animScaleX1).with(animScaleY1)
                        .before(animScaleX2).before(animScaleY2)
                        .before(animValue);
            } else {
                mAnimatorSet.play(animScaleX1).with(animScaleY1).with(animValue);
            }
            mAnimatorSet.setDuration(300);
            // Marks the entry slide as a move so moveTo keeps animating until the TRANSLATION_X
            // end listener clears the flag.
            mMoving = true;
            int paddingFoTranslationX = getResources().getDimensionPixelSize(R.dimen.drag_padding_for_translation_x);
            // Sideways stack offset in units of the padding dimension, growing by smaller steps:
            // index 1 gives 5, 2 gives 9, 3 gives 12, 4 gives 14 and 5 gives 15.
            float offsetStart = (-0.5f * mIndex * mIndex + 5.5f * mIndex) * paddingFoTranslationX;
            // Target translation is the touch point less the stack offset, the registration point
            // and the shrink shift.
            float toX = touchXY[0] - offsetStart - registrationX - deltaX;
            float toY = touchXY[1] - mIndex * 0 - registrationY - deltaY;
            // Expanding toX shows that startX reduces to loc[0] and startY to loc[1], so each view
            // starts at the on-screen location it was picked up from.
            float startX = registrationX - (touchXY[0] - offsetStart - loc[0] - deltaX) + toX;
            float startY = registrationY - (touchXY[1] - mIndex * 0 - loc[1] - deltaY) + toY;
            // Slides both axes over 300 ms; the X end listener clears mMoving.
            DrawerViewUtils.animate(this).duration(300)
                    .fromTo(View.TRANSLATION_X, startX, toX, null)
                    .fromTo(View.TRANSLATION_Y, startY, toY, null)
                    .setOnPause(View.TRANSLATION_X, new ListenerSet.PauseListener() {
                        @Override
                        public void onResult(Object obj, PropertyValues properties) {
                            boolean isEngBuild = Logger.isEngBuild;
                        }
                    }).setOnStart(View.TRANSLATION_X, new ListenerSet.StartListener() {
                @Override
                public void onEvent(Object obj) {
                    if (Logger.isLoggable) Logger.debug(TAG, "dragView:onStart:init:getTranslationX():" + getTranslationX());

                }
            }).setOnEnd(View.TRANSLATION_X, new ListenerSet.EndListener() {
                @Override
                public void onUpdate(Object obj) {
                    mMoving = false;
                    boolean isEngBuild = Logger.isEngBuild;
                }
            }).start();

        } else {
            // Single-drag value listener: same alpha blend toward sDragAlpha and self-cancel after
            // detach, with no stack fade.
            animValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @SuppressLint("NewApi")
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float valueF = (float) animation.getAnimatedValue();
                    if (sDragAlpha != 1.0f) {
                        float alpha = (1 - valueF) * 1f + valueF * sDragAlpha;
                        setAlpha(alpha);
                    }

                    if (getParent() == null) {
                        animation.cancel();
                    }
                }
            });
            // Default end scale is 0.1 above the start scale; the branches below replace it for
            // specific origin types.
            float startScale = initialScale;
            float finalEndScale = startScale;
            finalEndScale += 0.1f;
            Logger.debug(TAG, "construct startScale:" + startScale + ",endScale:" + finalEndScale);
            float endScale2 = finalEndScale;
            boolean isOriginFolder = false;
            boolean isFolderIcon = false;
            if (originView instanceof OriginFolderIcon) {
                isOriginFolder = true;
            }
            float tintLevel = 0f;
            if (originView instanceof FolderIcon) {
                isFolderIcon = true;
            } else if (originView instanceof CellLayoutPreview) {
                // A cell layout preview grows by 0.2 instead.
                endScale2 = initialScale + 0.2f;
            } else if (originView instanceof ItemIcon) {
                ItemIcon detailIcon = (ItemIcon) originView;
                IconPressAnim iconPressAnim = detailIcon.getIconPressAnim();
                if (iconPressAnim != null && iconPressAnim.getDrawable() != null) {
                    final float iconPreviewSize = detailIcon.getIcon().getIntrinsicWidth();
                    int pressIconPreviewSize = iconPressAnim.getDrawable().getBounds().width();
                    final float iconScale = 1.0f;

                    // Start 1.0 with pressed scale 0.9 gives 1.1 as the unadjusted end; times the
                    // icon size ratio, for example 120 / 108, calculateIconScale returns about
                    // 1.22 outside the all-apps container.
                    endScale2 = calculateIconScale(startScale, startScale * (1f - iconPressAnim
                            .getPressedScale() + iconScale), iconPreviewSize / pressIconPreviewSize);
                    Drawable endDrawable = detailIcon.getCompoundDrawables()[1];

                    if (Logger.isLoggable) {
                        Logger.debug(TAG, "dragViewScaleInitScale::intrinsicWidth:" + iconPreviewSize + ":width:" + pressIconPreviewSize + ":compoundDrawable bounds width:" + endDrawable.getBounds().width() + ":compoundDrawable bounds height:" + endDrawable.getBounds().height() + ":compoundDrawableWidth:" + endDrawable.getIntrinsicWidth() + ":compoundDrawableHeight:" + endDrawable.getIntrinsicHeight());
                    }
                    // The paint starts with the press tint so the snapshot matches the pressed
                    // icon; the scale update listener below fades this tint to zero.
                    tintLevel = iconPressAnim.getTintLevel();
                    int filterColor = IconPressAnim.withAlpha(tintLevel, 0);
                    PorterDuffColorFilter filter = new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
                    mPaint.setColorFilter(filter);
                }
                if (iconPressAnim != null) {
                    iconPressAnim.updateProgress();
                    // Stores half the bitmap height minus the press animation's centre Y on the
                    // press animation.
                    iconPressAnim.setLayoutIndex(mBitmap.getHeight() / 2 - iconPressAnim
                            .getCenterY());
                }
                // A morph icon records its pressed-to-intrinsic width ratio and shows the morph
                // button when its presenter supports morphing.
                if (detailIcon instanceof MorphItemIcon) {
                    if (iconPressAnim != null && iconPressAnim.getDrawable() != null) {
                        mMorphScale = (float) iconPressAnim.getDrawable().getBounds().width() /
                                detailIcon.getIcon().getIntrinsicWidth();
                    } else {
                        mMorphScale = 1f;
                    }
                    boolean isMorphEnabled = ((MorphItemIcon) detailIcon).getPresenter()
                            .isSupportMorph();
                    if (isMorphEnabled) {
                        showMorphBtn(mMorphScale, (MorphItemIcon) detailIcon, null);
                    }
                }
            }
            final float initialTint = tintLevel;
            ObjectAnimator animScaleX;
            ObjectAnimator animScaleY;
            // Normal scaling applies when the origin is not a folder, an origin folder or an
            // AllWidgetIcon, and the launcher is not in menu-hand state (a cell layout preview
            // scales normally even then); all other cases go to the else branch.
            if (!isOriginFolder && !isFolderIcon && !(originView instanceof AllWidgetIcon) &&
                    (null == Launcher.getInstance() || !Launcher.getInstance().isMenuHandState() ||
                            originView instanceof CellLayoutPreview)) {
                if (originView instanceof LauncherAppWidgetHostView || originView instanceof LauncherActivityViewContainer) {
                    AppWidgetPressAnimHelper mPressAnimHelper = null;
                    if (originView instanceof LauncherAppWidgetHostView) {
                        mPressAnimHelper = ((LauncherAppWidgetHostView) originView).getPressAnimHelper();
                    } else if (originView instanceof LauncherActivityViewContainer) {
                        mPressAnimHelper = ((LauncherActivityViewContainer) originView).getPressAnimHelper();
                    }
                    // For a suggestion widget with a non-suggestion item on record, the highlight
                    // animation runs and mBitmap is redrawn from the origin view with
                    // DragPreviewProvider.
                    if (originView instanceof LauncherAppWidgetHostView && ((LauncherAppWidgetHostView) originView).isSuggestionWidget()
                            && SugWidgetRefreshControl.getInstance().getNotSuggestionItem() != null) {
                        ItemInfo2 sourceItemInfo = SugWidgetRefreshControl.getInstance().getNotSuggestionItem();
                        LauncherAppWidgetInfo suggestionItemInfo = ((LauncherAppWidgetHostView) originView).getInfo();
                        if (sourceItemInfo != null && suggestionItemInfo != null) {
                            if (sourceItemInfo.getItemIcon() != null) sourceItemInfo.getItemIcon().applyUpStateAnim();
                            SuggestAnimManager.getInstance().showHighLightAnim(suggestionItemInfo, sourceItemInfo, true);
                            Canvas canvas = new Canvas();
                            //重新更新拖拽镜像图片。
                            DragPreviewProvider dragPreviewProvider = new DragPreviewProvider(mOriginView, false);
                            mBitmap = dragPreviewProvider.createDragBitmap(canvas, false);
                            invalidate();
                        }
                    }
                    // Widgets grow by 0.2 by default; with a press helper the end is 2 minus its
                    // size scale (0.95 gives 1.05, independent of initialScale), and from the
                    // overflow view it is fixed at 1.2.
                    float endScale3 = initialScale + 0.2f;
                    if (mPressAnimHelper != null) {
                        float scale = mPressAnimHelper.getScaleForSize();
                        endScale3 = 1f - scale + 1f;
                    }
                    if (mDragSource instanceof OverFlowContainerIconView) {
                        endScale3 = 1.2f;
                    }
                    animScaleX = ObjectAnimator.ofFloat(this, "scaleX", initialScale, endScale3);
                    animScaleY = ObjectAnimator.ofFloat(this, "scaleY", initialScale, endScale3);
                    mEndScale = endScale3;
                    Logger.debug(TAG, "dragViewScale:init:2:startScale:" + initialScale + ":endScale:" + mEndScale);
                } else {
                    // Icon path: the overflow rule may replace the computed end scale with 1.1
                    // before both axes animate to it.
                    endScale2 = adjustOverFlowScale(endScale2);
                    animScaleX = ObjectAnimator.ofFloat(this, "scaleX", startScale, endScale2);
                    animScaleY = ObjectAnimator.ofFloat(this, "scaleY", startScale, endScale2);
                    mEndScale = endScale2;
                    Logger.debug(TAG, "dragViewScale:init:3:startScale:" + initialScale + ":endScale:" + mEndScale);
                    // At the end the pressed drawable gets back the icon's intrinsic bounds,
                    // undoing the pressed size.
                    animScaleX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (originView instanceof ItemIcon && !(originView instanceof FolderIcon)) {
                                ItemIcon icon = (ItemIcon) originView;
                                if (icon.getIconPressAnim() != null && icon.getIconPressAnim().getDrawable() != null) {
                                    // 恢复按下图标的原始边界
                                    icon.getIconPressAnim().getDrawable().setBounds(0, 0,
                                            icon.getIcon().getIntrinsicWidth(), icon.getIcon().getIntrinsicHeight());
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }
                    });
                    animScaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @SuppressLint("PerformanceDetector")
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Tint fades linearly with the animation fraction: an initial tint of
                            // 0.3 is 0.15 at the halfway point. The same colour goes to the
                            // pressed drawable and to the paint used for the snapshot.
                            if (originView instanceof ItemIcon && !(originView instanceof FolderIcon)) {
                                ItemIcon icon = (ItemIcon) originView;
                                if (icon.getIconPressAnim() != null && icon.getIconPressAnim().getDrawable() != null) {
                                    Drawable pressDrawable = icon.getIconPressAnim().getDrawable();
                                    // 按压着色随动画逐渐消失
                                    int color = IconPressAnim.withAlpha(initialTint + (0f - initialTint) * animation.getAnimatedFraction(), 0);
                                    pressDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                                    PorterDuffColorFilter paintFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                                    mPaint.setColorFilter(paintFilter);
                                    invalidate();
                                }
                            }
                        }
                    });
                }
            } else {
                // Folder icons end at (2 - presetScale) * initialScale, for example (2 - 0.9) *
                // 1.0 = 1.1; origin folders keep start + 0.1; both then pass through the overflow
                // rule. Widgets only fetch their press helper here.
                AppWidgetPressAnimHelper mPressAnimHelper = null;
                if (isFolderIcon) {
                    float endScale3 = (1f - ((FolderIcon) originView).getIconPressAnim()
                            .getPresetScale() + 1f) * initialScale;
                    finalEndScale = adjustOverFlowScale(endScale3);
                } else if (isOriginFolder) {
                    finalEndScale = adjustOverFlowScale(finalEndScale);
                } else if (originView instanceof LauncherAppWidgetHostView) {
                    LauncherAppWidgetHostView widget = (LauncherAppWidgetHostView) originView;
                    mPressAnimHelper = widget.getPressAnimHelper();
                } else if (originView instanceof LauncherActivityViewContainer) {
                    LauncherActivityViewContainer widget = (LauncherActivityViewContainer) originView;
                    mPressAnimHelper = widget.getPressAnimHelper();
                }
                // Folder icons are handled through the MorphItemIcon type here, with mMorphScale
                // fixed at 1.
                if (isFolderIcon) {
                    MorphItemIcon morphIcon = (MorphItemIcon) originView;
                    mMorphScale = 1f;
                    boolean isMorphEnabled = morphIcon.getPresenter().isSupportMorph();
                    if (isMorphEnabled) {
                        showMorphBtn(mMorphScale, morphIcon, null);
                    }
                }
                // An origin folder shows the morph button only when a round-space morph is allowed
                // for its current span.
                if (isOriginFolder) {
                    mMorphScale = 1f;
                    OriginFolderIcon morphIcon = (OriginFolderIcon) originView;
                    boolean isMorphEnabled = morphIcon.getPresenter().canRoundSpaceMorph(morphIcon.getCellAndSpan());
                    if (isMorphEnabled) {
                        showMorphBtn(mMorphScale, null, morphIcon);
                    }

                }

                // Widgets with a press helper scale straight to the workspace scale times (2 -
                // size scale): 0.8 * (2 - 0.95) = 0.84.
                if (mPressAnimHelper != null && launcher.getWorkspace() != null &&
                        launcher.getWorkspace().getPresenter() != null) {
                    float scale = mPressAnimHelper.getScaleForSize();
                    float scaleFactor = launcher.getWorkspace().getPresenter().getWorkspaceScale();
                    finalEndScale = scaleFactor * (1f - scale + 1f);
                    animScaleX = ObjectAnimator.ofFloat(this, "scaleX", initialScale, finalEndScale);
                    animScaleY = ObjectAnimator.ofFloat(this, "scaleY", initialScale, finalEndScale);
                } else {
                    // Three keyframes: a 0.1 dip below the start scale, then up to the final
                    // scale.
                    animScaleX = ObjectAnimator.ofFloat(this, "scaleX", startScale, startScale - 0.1f, finalEndScale);
                    animScaleY = ObjectAnimator.ofFloat(this, "scaleY", startScale, startScale - 0.1f, finalEndScale);
                }
                mEndScale = finalEndScale;
                Logger.debug(TAG, "dragViewScale:init:1:startScale:" + initialScale + ":endScale:" + mEndScale);
            }
            animScaleX.setInterpolator(sInterpolator);
            animScaleY.setInterpolator(sInterpolator);
            // Value, X and Y animations run together for 400 ms.
            mAnimatorSet.playTogether(animValue, animScaleX, animScaleY);
            mAnimatorSet.setDuration(400);
        }
        // Folder icon animation offsets in pixels, read from dimension resources.
        if (getResources() != null) {
            mOffsetX = getResources().getDimensionPixelOffset(R.dimen.FolderIconAnimOffsetX);
            mOffsetY = getResources().getDimensionPixelOffset(R.dimen.FolderIconAnimOffsetY);
        }
    }

    public void setIntrinsicIconScaleFactor(float scale) {
        mIconScaleFactor = scale;
    }

    public void setMultiAllAppsToHome(boolean isMulti) {
        mIsMultiAllAppsToHome = isMulti;
    }

    /**
     * From the all-apps container, a non-AllAppIcon origin keeps endScale unchanged and an
     * AllAppIcon with a start scale other than 1 gets iconScale * 1.1 (1.2 gives 1.32), ignoring
     * endScale. Every other case returns endScale * iconScale.
     */
    public final float calculateIconScale(float startScale, float endScale, float iconScale) {
        Logger.debug(TAG, "calculateIconScale startScale:" + startScale + ",endScale:" + endScale + ",iconScale:" + iconScale + ",mDragSource:" + mDragSource + ",mOriginView:" + mOriginView);
        if (mDragSource instanceof AllAppsContainerView) {
            if (!(mOriginView instanceof AllAppIcon)) return endScale;
            if (startScale != 1.0f) {
                return (iconScale * 1.1f);
            }
        }
        return endScale * iconScale;
    }

    /**
     * Forces 1.1 only when the drag comes from the overflow view and the icon or origin folder has
     * item container -107; any other input is returned unchanged.
     */
    public final float adjustOverFlowScale(float endScale) {
        Logger.debug(TAG, "reCalculateOverFlowScale endScale:" + endScale + ",mDragSource:" + mDragSource + ",mOriginView:" + mOriginView);
        // OverFlow特殊处理
        if (mDragSource instanceof OverFlowContainerIconView) {
            if (mOriginView instanceof ItemIcon) {
                ItemIcon detailIcon = (ItemIcon) mOriginView;
                if (detailIcon.getItemContainer() == -107L) {
                    endScale = 1.1f;
                }
            } else if (mOriginView instanceof OriginFolderIcon) {
                OriginFolderIcon originFolderIcon = (OriginFolderIcon) mOriginView;
                if (originFolderIcon.getItemContainer() == -107L) {
                    endScale = 1.1f;
                }
            }
        }
        return endScale;
    }

    /**
     * Defaults to 3. A morph icon with a span returns its kind, and a component icon with info
     * returns 4 when wider than tall and 5 otherwise, a square span included.
     */
    public final int getMorphState(View dragView) {
        int morphState = 3;
        if (dragView instanceof MorphItemIcon) {
            MorphItemIcon icon = (MorphItemIcon) dragView;
            if (icon.getCellAndSpan() != null) {
                morphState = icon.getCellAndSpan().getKind();
            }
        } else if (dragView instanceof ComponentIcon) {
            ItemInfo2 info = ((ComponentIcon) dragView).getInfo();
            if (info != null) {
                if (info.getSpanX() > info.getSpanY()) {
                    morphState = 4;
                } else {
                    morphState = 5;
                }
            }
        }
        return morphState;
    }

    /**
     * Converts the overflow icon content's top-left corner into DragLayer coordinates, then moves
     * it to the content's centre: origin (300, 500) with content 80 x 60 gives (340, 530). The
     * returned value is the scale reported by the conversion.
     */
    public float getContentOrigin(int[] location) {
        location[0] = 0;
        location[1] = 0;
        View dragView = Launcher.getInstance().getOverflowIcon().getContent();
        float scale = RegionPointUtil.toAncestorCoordinates(dragView, Launcher.getInstance().getDragLayer(), location);
        location[0] = Math.round(location[0] + dragView.getWidth() / 2);
        location[1] = Math.round(location[1] + dragView.getHeight() / 2);
        return scale;
    }

    /**
     * 外部方式调用拖动开始动画
     *
     * @param touchX           X
     * @param touchY           Y
     * @param onAnimatorEnd    回调
     * @param previewDuration  时长
     */
    public void animateToPosition(int touchX, int touchY, Runnable onAnimatorEnd, int previewDuration) {
        // mTouchOffset is the top-left translation for the given touch; the same array is reused
        // on every call and handed to the DragLayer.
        mTouchOffset[0] = touchX - mRegistrationX;
        mTouchOffset[1] = touchY - mRegistrationY;
        float initialScale = mInitialScale;

        // A widget's own initial scale replaces mInitialScale when positive, an activity
        // container's when not null.
        if (mOriginView instanceof LauncherAppWidgetHostView) {
            if (((LauncherAppWidgetHostView) mOriginView).getInitScale() > 0f) {
                initialScale = ((LauncherAppWidgetHostView) mOriginView).getInitScale();
            }
        } else if (mOriginView instanceof LauncherActivityViewContainer) {
            if (((LauncherActivityViewContainer) mOriginView).getInitScale() != null) {
                initialScale = ((LauncherActivityViewContainer) mOriginView).getInitScale();
            }
        }
        mDragLayer.animateViewIntoPositionAt(this, mTouchOffset, 1f, initialScale, initialScale, 0, onAnimatorEnd, previewDuration);
    }

    /**
     * Stops translation animations first. An attached view is removed and fully released; a
     * detached view only hides and detaches its morph button, keeping its bitmap and its other
     * decorators.
     */
    public void removeFromParent() {
        Logger.debug("Launcher.Drag", "remove dragView :" + this + "; mMorphBtnIcon= " + mMorphBtnIcon);
        DrawerViewUtils.stop(this);
        if (getParent() != null) {
            mDragLayer.removeView(this);
            release();
        } else {
            Logger.debug("Launcher.Drag", "remove dragView, parent is null.");
            if (mMorphBtnIcon != null) {
                hideMorphBtn("remove");
                mMorphBtnIcon.detach();
                mMorphBtnIcon = null;
            }
        }
    }

    public final void release() {

        // Nulling the set makes the posted start in showWithData do nothing if release runs before
        // that frame.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        // Recycling is guarded, and every decorator is nulled after detach, so a second release
        // finds everything already cleared.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            Logger.debug("Launcher.DragView", "onDestroy -> mBitmap recycled");
        }
        if (null != mFolderAnim) {
            mFolderAnim.detach();
            mFolderAnim = null;
        }
        if (null != mOverlayAnim) {
            mOverlayAnim.detach();
            mOverlayAnim= null;
        }
        if (null != mFolderBgAnim) {
            mFolderBgAnim.detach();
            mFolderBgAnim = null;
        }
        if (mMorphBtnIcon != null) {
            hideMorphBtn("onDestroy");
            mMorphBtnIcon.detach();
            mMorphBtnIcon = null;
        }
        // Show position resets to (0, 0); mShowX and mShowY are left as they were.
        setShowPositionX(0);
        setShowPositionY(0);
    }

    /**
     * Adds the view at the bitmap size with a custom position and uses x and y as the translation
     * directly, without subtracting the registration point.
     */
    public void addToLayout(int x, int y) {
        mDragLayer.addView(this);
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
        lp.width = mBitmap.getWidth();
        lp.height = mBitmap.getHeight();
        lp.customPosition = true;
        setLayoutParams(lp);
        setTranslationX(x);
        setTranslationY(y);
    }

    /**
     * Adds the view sized to the bitmap, places it (at mShowX and mShowY for multi-drag, at the
     * touch point less registration otherwise), hooks the pickup set and starts it on the next
     * frame. Each call adds one more listener to the same set.
     */
    public void showWithData(int x, int y, final PopupAnimRunnable runnable) {
        mDragLayer.addView(this);
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
        lp.width = mBitmap.getWidth();
        lp.height = mBitmap.getHeight();
        lp.customPosition = true;
        setLayoutParams(lp);
        mTouchX = x;
        mTouchY = y;
        Logger.debug("Launcher.Drag", "DragView show. mIsMultiDrag:" + mMultiDrag + ", mLastTouchXY(" +
                mTouchX + "," + mTouchY + "):lp.width:" + lp.width + ":lp.height:" + lp.height+ ",mShowX:" + mShowX + ",mShowY:" +  mShowY);
        if (mMultiDrag) {
            setTranslationX(mShowX);
            setTranslationY(mShowY);
        } else {
            int[] location = new int[2];
            float scale = RegionPointUtil.toAncestorCoordinates(this,
                    Launcher.getInstance().getDragLayer(), location);
            Logger.debug("Launcher.Drag", "DragView show. mRegistrationXY" +  "(" + mRegistrationX + "," + mRegistrationY + "),getTranslationX():" + getTranslationX() +
                    ",translationX:" + (mTouchX - mRegistrationX) + ",getTranslationY():" + getTranslationY() + ",translationY:" + (mTouchY - mRegistrationY)
                    + ",outPos:" + Arrays.toString(location) + ",scale:" + scale);
            applyTouchPosition();
        }
        // On start the runnable is told the drag animation is done and runs at once only if its
        // data is already finished. On end the view snaps to the latest touch position, and
        // cancelDriver runs only when cancelAnimation has not been called.
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                Logger.debug(TAG, "onAnimationCancel... mIndex=" + mIndex);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.debug(TAG, "onAnimationEnd... mIndex=" + mIndex);
                applyTouchPosition();
                if (!mCancelled) {
                    mController.cancelDriver();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.debug(TAG, "onAnimationStart... mIndex=" + mIndex);
                if (runnable != null) {
                    runnable.setDragAnimFinished(true);
                    Logger.debug(TAG, "show ::: onAnimationStart data ready :"
                            + runnable.isDataFinished());
                    if (runnable.isDataFinished()) {
                        runnable.run();
                    }
                }
            }
        });
        // Starting on the next frame lets the view be attached and laid out first; the null check
        // covers a release in between.
        post(new Runnable() {
            @Override
            public void run() {
                if (mAnimatorSet != null) {
                    mAnimatorSet.start();
                }
            }
        });
    }

    /**
     * Touch (500, 800) with registration (40, 60) gives translation (460, 740).
     */
    public final void applyTouchPosition() {
        setTranslationX(mTouchX - mRegistrationX);
        setTranslationY(mTouchY - mRegistrationY);
    }

    /**
     * Ignores the parent's specs: the view is always exactly the bitmap size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    /**
     * The bitmap is drawn first, then each decorator in turn, so the overlay is lowest and the
     * morph button ends up on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        mDrawn = true;
        if (mIsFromFolderPreview) {
            // First frame of a folder-preview drag: the bitmap is shifted right by half the
            // difference between screen width and cell width, after which the flag clears.
            canvas.drawBitmap(mBitmap, (LauncherEnvironmentManager.getInstance().getScreenWidth() - LauncherEnvironmentManager.getInstance().getCellWidth()) / 2f, 0.0f, mPaint);
            mIsFromFolderPreview = false;
        } else {
            canvas.drawBitmap(mBitmap, 0.0f, 0.0f, mPaint);
        }
        if (mOverlayAnim != null) {
            mOverlayAnim.draw(canvas);
        }
        if (mFolderBgAnim != null) {
            mFolderBgAnim.draw(canvas);
        }
        if (mFolderAnim != null) {
            mFolderAnim.draw(canvas);
        }
        if (mPreviewAnim != null) {
            mPreviewAnim.draw(canvas);
        }
        if (null != mBadgeAnim) {
            mBadgeAnim.draw(canvas);
        }
        if (null != mMorphBtnIcon) {
            mMorphBtnIcon.draw(canvas);
        }
    }

    /**
     * Hides the button with animation but keeps the object; only release or removeFromParent
     * detach it. The hide is reported for morph icons only.
     */
    public void hideMorphBtn(String from) {
        if (null == mMorphBtnIcon) {
            Logger.debug(TAG, "hideMorphBth= "+ mMorphBtnIcon);
            return;
        }
        mMorphBtnIcon.showOrHideBadge(false, true);
        if (mOriginView instanceof MorphItemIcon) {
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).updateMorphRecord
                    ((MorphItemIcon) mOriginView, false, true, from + ": " + mMorphBtnIcon);
        }
    }

    /**
     * Does nothing when the filter was never shown.
     */
    public void hideFolderBg(boolean animation) {
        if (null == mFolderBgAnim) {
            return;
        }
        mFolderBgAnim.showOrHideBadge(false, animation);
    }

    public void hideOverlay(boolean animation) {
        if (null == mOverlayAnim) {
            return;
        }
        mOverlayAnim.showOrHideBadge(false, animation);
    }

    public void hideFolder(boolean animation) {
        if (null == mFolderAnim) {
            return;
        }
        mFolderAnim.showOrHideBadge(false, animation);
    }

    /**
     * Cross-fades from the snapshot to mPreviewDrawable: the shared paint alpha falls as 255 * (1
     * - t) while the preview rises as 255 * t. The badge is created once, so the isContentRect
     * value and the drawable from the first call stay in use.
     */
    public final void startPreviewAnim(final boolean isContentRect) {
        if (mPreviewAnim == null) {
            mPreviewAnim = new BadgeIcon(this, false) {
                @Override
                public void drawProgress(Canvas canvas, float t) {
                    Drawable drawable = getBadgeDrawable();
                    if (drawable == null) return;
                    canvas.save();
                    // mPaint also draws the bitmap in onDraw before this decorator, so the alpha
                    // set here fades the snapshot on the next frame.
                    mPaint.setAlpha((int) (255f * (1 - t)));
                    drawable.setAlpha((int) (255f * t));
                    // Inset that matches the morph scale plus 4 px: a 200 px bitmap with
                    // mMorphScale 0.8 gives 20 + 4 = 24 px per side.
                    int insetW = (int) (mBitmap.getWidth() * (1 - mMorphScale) / 2) + 4;
                    int insetH = (int) (mBitmap.getHeight() * (1 - mMorphScale) / 2) + 4;
                    Rect bound = new Rect(0, 0, DragView.this.getWidth(), DragView.this.getHeight());
                    // Content mode centres the preview at its intrinsic size; the other mode fills
                    // the inset view rectangle and clips to it.
                    if (isContentRect) {
                        bound.left = (mBitmap.getWidth() - mPreviewDrawable.getIntrinsicWidth()) / 2;
                        bound.top = (mBitmap.getHeight() - mPreviewDrawable.getIntrinsicHeight())
                                / 2;
                        bound.right = bound.left + mPreviewDrawable.getIntrinsicWidth();
                        bound.bottom = bound.top + mPreviewDrawable.getIntrinsicHeight();
                    } else {
                        bound.inset(insetW, insetH);
                        canvas.clipRect(bound);
                    }
                    drawable.setBounds(bound);
                    drawable.draw(canvas);
                    canvas.restore();
                }
            };
            mPreviewAnim.setBadgeDrawables(mPreviewDrawable, null);
        }
        mPreviewAnim.showOrHideBadge(true, true);

    }

    /**
     * Sets the position that showWithData uses for multi-drag views.
     */
    public void setShowPosition(int x, int y) {
        mShowX = x;
        mShowY = y;
    }

    public boolean isNeedChangeSize() {
        return mNeedChangeSize;
    }

    public void setNeedChangeSize(boolean needChangeSize) {
        mNeedChangeSize = needChangeSize;
    }

    /**
     * Whether this view belongs to a multi-item drag; chosen in the constructor and read by moveTo
     * and showWithData.
     */
    public boolean mMultiDrag;
    /**
     * Pickup animation built by the main constructor; null for the pivot constructor and after
     * release.
     */
    public AnimatorSet mAnimatorSet;
    public ItemIcon.ItemIconTranslator mOverlayAnim;
    /**
     * Written by the overflow constructor path and by release, and only read back through the
     * getters.
     */
    public int mShowPositionX;
    public int mShowPositionY;
    public boolean mNeedChangeSize = false;
    /**
     * Tri-state flag: null until setIconAnim is called.
     */
    public Boolean mIconAnim = null;
    public int mStateFlags = 0;

    public boolean isDrawn() {
        return mDrawn;
    }
    private static final String TAG = "Launcher.DragView";
    public int mOffsetX = 0;
    public int mOffsetY = 0;
    /**
     * Outline blur size in pixels from the dimension resource, set by both full constructors.
     */
    public final int mBlurSizeOutline;

    public final int[] mTouchOffset = new int[2];

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Rect getBitmapBounds() {
        return mBitmapBounds;
    }

    public int getBlurSizeOutline() {
        return mBlurSizeOutline;
    }

    public long getDragItemContainer() {
        return mDragItemContainer;
    }

    public Rect getDragRegion() {
        return mDragRegion;
    }

    public int getDragRegionHeight() {
        return mDragRegion.height();
    }

    public int getDragRegionLeft() {
        return mDragRegion.left;
    }

    public int getDragRegionTop() {
        return mDragRegion.top;
    }

    public int getDragRegionWidth() {
        return mDragRegion.width();
    }

    public ItemDragListener getDragSource() {
        return mDragSource;
    }

    /**
     * Returns 0 when there is no origin view or its type is not one of the four checked;
     * showMorphBtn multiplies cell sizes by this value.
     */
    public int getDragViewSpanX() {
        int spanX = 0;
        if (null != mOriginView) {
            if (mOriginView instanceof OriginFolderIcon) {
                spanX = ((OriginFolderIcon) mOriginView).getPresenter().getInfo().getSpanX();
            } else if (mOriginView instanceof ItemIcon) {
                spanX = ((ItemIcon) mOriginView).getPresenter().getInfo().getSpanX();
            } else if (mOriginView instanceof LauncherActivityViewContainer) {
                spanX = ((LauncherActivityViewContainer) mOriginView).getPresenter().getInfo().getSpanX();
            } else if (mOriginView instanceof LauncherAppWidgetHostView) {
                spanX = ((LauncherAppWidgetHostView) mOriginView).getPresenter().getInfo().getSpanX();
            }
        }
        return spanX;
    }

    public int getDragViewSpanY() {
        int spanY = 0;
        if (null != mOriginView) {
            if (mOriginView instanceof OriginFolderIcon) {
                spanY = ((OriginFolderIcon) mOriginView).getPresenter().getInfo().getSpanY();
            } else if (mOriginView instanceof ItemIcon) {
                spanY = ((ItemIcon) mOriginView).getPresenter().getInfo().getSpanY();
            } else if (mOriginView instanceof LauncherActivityViewContainer) {
                spanY = ((LauncherActivityViewContainer) mOriginView).getPresenter().getInfo().getSpanY();
            } else if (mOriginView instanceof LauncherAppWidgetHostView) {
                spanY = ((LauncherAppWidgetHostView) mOriginView).getPresenter().getInfo().getSpanY();
            }
        }
        return spanY;
    }

    public Point getDragVisualizeOffset() {
        return mVisualizeOffset;
    }

    /**
     * Falls back to the view's laid-out size while no positive drawable size has been set.
     */
    public int getDrawableHeight() {
        return mDrawableHeight <= 0 ? getHeight() : mDrawableHeight;
    }

    public int getDrawableWidth() {
        return mDrawableWidth <= 0 ? getWidth() : mDrawableWidth;
    }

    /**
     * Falls back to the current scaleX until a positive end scale has been recorded.
     */
    public float getEndScale() {
        return mEndScale <= 0 ? getScaleX() : mEndScale;
    }

    public Boolean getIconAnim() {
        return mIconAnim;
    }

    public int getIndex() {
        return mIndex;
    }

    public float getIntrinsicIconScaleFactor() {
        return mIconScaleFactor;
    }

    public boolean getMultiAllAppsToHome() {
        return mIsMultiAllAppsToHome;
    }

    public View getOriginView() {
        return mOriginView;
    }

    public int getShowPositionX() {
        return mShowPositionX;
    }

    public int getShowPositionY() {
        return mShowPositionY;
    }

    /**
     * Invalidates after every alpha change so the per-frame alpha updates of the pickup animation
     * are drawn.
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        invalidate();
    }

    /**
     * True only for drags from the overflow view: icons and origin folders compare their item
     * container with -107, widgets and activity containers compare their info order index with
     * -107 and return false when they have no info.
     */
    public final boolean isOverFlowContainer() {
        boolean result = false;
        if (mDragSource instanceof OverFlowContainerIconView) {
            if (mOriginView instanceof ItemIcon) {
                ItemIcon detailIcon = (ItemIcon) mOriginView;
                result = (detailIcon.getItemContainer() == -107L);
            } else if (mOriginView instanceof OriginFolderIcon) {
                OriginFolderIcon originFolderIcon = (OriginFolderIcon) mOriginView;
                result = (originFolderIcon.getItemContainer() == -107L);
            } else if (mOriginView instanceof LauncherAppWidgetHostView) {
                LauncherAppWidgetHostView widget = (LauncherAppWidgetHostView) mOriginView;
                if (widget.getInfo() != null) {
                    result = widget.getInfo().getOrderIndex() == -107L;
                }
            } else if (mOriginView instanceof LauncherActivityViewContainer) {
                LauncherActivityViewContainer container = (LauncherActivityViewContainer) mOriginView;
                if (container.getInfo() != null) {
                    result = container.getInfo().getOrderIndex() == -107L;
                }
            }
        }
        return result;
    }

    //---颜色动画
    /**
     * 设置新的背景颜色对应的颜色矩阵，使用 Animator 来实现平滑的颜色过渡
     */
    @SuppressLint("NewApi")
    public final void animateFilterTo(float[] newColorMatrix) {
        // The first animation starts from the identity matrix.
        if (mColorMatrix == null) {
            mColorMatrix = new ColorMatrix().getArray();
        }
        // The old values are copied because the evaluator writes every frame into mColorMatrix
        // itself; without the copy the start value would change under the running animation.
        float[] oldColorMatrix = Arrays.copyOf(mColorMatrix, mColorMatrix.length);
        if (mFilterAnimator != null) {
            // Cancelling first keeps two animators from writing to the same array; the new one
            // starts from wherever the old one stopped.
            mFilterAnimator.cancel(); // 取消之前的动画
        }
        mFilterAnimator = ValueAnimator.ofObject(new FloatArrayEvaluator(mColorMatrix),
                oldColorMatrix, newColorMatrix);
        mFilterAnimator.setDuration(120); // 颜色过渡动画的持续时间
        // A ColorMatrixColorFilter keeps its own copy of the matrix values, so a new filter is
        // built each frame from the interpolated array before redrawing.
        mFilterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @SuppressLint("PerformanceDetector")
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 更新 Paint 的 ColorFilter 并使 View 重新绘制
                mPaint.setColorFilter(new ColorMatrixColorFilter(mColorMatrix));
                invalidate();
            }
        });
        mFilterAnimator.start();
        Logger.debug("Launcher.DragView", "animateFilterTo start");
    }

    /**
     * The paint holds a single colour filter, so this replaces any press tint set in the
     * constructor. A non-transparent colour animates over 120 ms to a grey-then-tint matrix;
     * transparent clears the filter at once when no matrix exists yet, and otherwise animates back
     * to identity.
     */
    public void setColor(int color) {
        if (mPaint == null) {
            mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        }
        if (color != Color.TRANSPARENT) {
            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(0f);

            ColorMatrix tintMatrix = new ColorMatrix();
            ColorUtils.applyTint(color, tintMatrix);
            // postConcat applies the tint after the desaturation, so the icon turns grey first and
            // is then tinted with the colour.
            saturationMatrix.postConcat(tintMatrix);

            // 使用颜色矩阵设置背景颜色过渡动画
            animateFilterTo(saturationMatrix.getArray());
        } else if (mColorMatrix == null) {
            // 如果颜色设置为透明并且没有当前颜色矩阵，直接设置 ColorFilter 为 null
            mPaint.setColorFilter(null);
            invalidate();
        } else {
            // 如果颜色设置为透明并且当前有颜色矩阵，进行颜色过渡到空矩阵
            animateFilterTo(new ColorMatrix().getArray());
        }
    }


    public void setDragItemContainer(long dragItemContainer) {
        mDragItemContainer = dragItemContainer;
    }

    public void setDragRegion(Rect r) {
        mDragRegion = r;
    }

    public void setDragVisualizeOffset(Point p) {
        mVisualizeOffset = p;
    }

    public void setIconAnim(Boolean isAnim) {
        mIconAnim = isAnim;
    }

    /**
     * Builds mPreviewDrawable for the morph target and starts the cross-fade. A folder target gets
     * a coloured folder icon, rebuilt for the current morph state and scaled, and is shown
     * centred; any other target gets a default icon drawable made from the morph drawable and is
     * shown inset.
     */
    public void setMorphIconAnim(MorphItemIcon morphIcon) {
        final CellLayout2 cellAndSpan = morphIcon.getCellAndSpan();
        int morphState = cellAndSpan.getKind();
        boolean isAnimDisabled = LauncherEnvironmentManager.getInstance().isAnimDisabled();
        boolean isContentRect = false;
        if (morphIcon.getPresenter().getMorphItemIcon2() instanceof FolderIcon) {
            isContentRect = true;
            FolderIcon folderIcon = (FolderIcon) morphIcon.getPresenter().getMorphItemIcon2();
            FolderInfo info = (FolderInfo) folderIcon.getInfo();
            CopyableBitmapDrawable copyCell = new CopyableBitmapDrawable(getResources(), FolderIconUtilities.getExploreFolderIconWithColor(
                    info.getFolder().getFolderIcon().getCellAndSpan(), info.getFolder().getFolderIcon().getFolderColorIndex(),
                    ThemeUtils.getIconRadiusSetting(), ThemeUtils.getCurrentThemeStyle(), LayoutMetrics.currentLayoutType(),
                    ThemeUtils.getIconSizeSetting(), info.getFolder().getFolderIcon().getTitle(), info.getOrderIndex(),isAnimDisabled));

            // The manager's result must be a BitmapDrawable; any other drawable type throws a
            // ClassCastException here.
            Bitmap tempBitmap = ((BitmapDrawable) FancyDrawableManager.getInstance()
                    .getNewFolderIconDrawable(morphIcon.getPresenter().getInfo(), copyCell,
                            ThemeUtils.getIconRadiusSetting(), ThemeUtils.getCurrentThemeStyle(), ThemeUtils.getIconSizeSetting(),
                            morphState, isAnimDisabled)).getBitmap();

            Bitmap copyFolder = FolderIconUtilities.createScaleBitmapDefault(tempBitmap,
                    morphState, ThemeUtils.getIconRadiusSetting(), ThemeUtils.getCurrentThemeStyle(),
                    ThemeUtils.getIconSizeSetting(), info.getOrderIndex(), isAnimDisabled);

            // When scaling fails, mPreviewDrawable keeps whatever it held before.
            if (copyFolder != null) {
                mPreviewDrawable = new CopyableBitmapDrawable(getResources(), copyFolder);
            }
        } else {
            Bitmap drawable = BitmapUtils.drawableToBitmap(morphIcon.getPresenter().getMorphDrawable(cellAndSpan));
            Drawable copyBitmap;
            // Component names are passed to the icon factory only when theme icons are in use and
            // the icon has a component name; otherwise both are null.
            if (ThemeUtils.shouldUseThemeIcons()) {
                if (morphIcon.getComponentName() != null) {
                    copyBitmap = DeformIconStyleManager.getInstance().createDefaultIconDrawable(
                            new BitmapDrawable(getResources(), drawable), morphState,
                            morphIcon.getComponentName().getPackageName(),
                            morphIcon.getComponentName().getClassName(),
                            morphIcon.getInfo());
                } else {
                    copyBitmap = DeformIconStyleManager.getInstance().createDefaultIconDrawable(
                            new BitmapDrawable(getResources(), drawable), morphState, null, null,
                            morphIcon.getInfo());
                }
            } else {
                copyBitmap = DeformIconStyleManager.getInstance().createDefaultIconDrawable(
                        new BitmapDrawable(getResources(), drawable), morphState, null, null,
                        morphIcon.getInfo());
            }
            mPreviewDrawable = copyBitmap;
        }
        startPreviewAnim(isContentRect);
    }

    /**
     * Snapshots the origin folder icon at its measured size as the preview and shows it centred;
     * if the snapshot is null the previous preview drawable stays.
     */
    public void setOriginFolderIconAnim(OriginFolderIcon icon) {
        Logger.debug("Launcher.DragView", "setOriginFolderIconAnim");
        int width = icon.getMeasuredWidth();
        int height = icon.getMeasuredHeight();
        Bitmap viewBitmap = LauncherUtilities.getViewBitmap(icon, width, height);
        if (viewBitmap != null) {
            mPreviewDrawable = new CopyableBitmapDrawable(getResources(), viewBitmap);
        }
        startPreviewAnim(true);
    }

    public void setShowPositionX(int showX) {
        mShowPositionX = showX;
    }

    public void setShowPositionY(int showY) {
        mShowPositionY = showY;
    }

    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
    }

    public static int getMaxStackCount() {
        return sMaxStackCount;
    }

    @Override
    public void setOnDragListener(OnDragListener listener) {
        super.setOnDragListener(listener);
    }

    // ------------------------------------------------------------------ names the callers use

    /** A drop animation of the given length is running; the drag view must not be moved. */
    public boolean dropAnimating;
    public int dropAnimationDuration;
    /** Last drag event marked on this view, for the drag logs. */
    public String lastEvent;

    /**
     * Starting a drop animation cancels any running pickup or move animation, which also sets
     * mCancelled; passing false does not clear that flag.
     */
    public void setDropAnimating(boolean animating, int duration) {
        dropAnimating = animating;
        dropAnimationDuration = duration;
        if (animating) {
            cancelAnimation();
        }
    }

    /**
     * Keeps the event name for the drag logs and logs it with the stack index.
     */
    public void markEvent(String event) {
        lastEvent = event;
        Logger.debug(TAG, "markEvent " + event + " index:" + getIndex());
    }

    /**
     * Alias of showWithData.
     */
    public void show(int x, int y, PopupAnimRunnable runnable) {
        showWithData(x, y, runnable);
    }

    /**
     * Alias of removeFromParent.
     */
    public void remove() {
        removeFromParent();
    }

    /**
     * Alias of release; the view stays attached to its parent.
     */
    public void reset() {
        release();
    }

    /** Puts the registration point at (x, y). */
    public void setDragPosition(int x, int y) {
        placeAt(x, y);
    }

    /**
     * Same as setDragPosition: both call placeAt.
     */
    public void setPosition(int x, int y) {
        placeAt(x, y);
    }
}
