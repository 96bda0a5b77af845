package com.evmerel.launcher2.ui.icon;

import app.launcher.accessibility.TalkBackManager;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Trace;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.TextView;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SuggestIcon;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.IconTitleManager;
import com.evmerel.launcher2.ui.Workspace;
import app.launcher.contract.FolderEditor;
import app.launcher.contract.WorkspaceScreenView;
import drag.AnimatorCallbackAdapter;
import drag.DragController;
import calendar.icon.DynamicCalendarIcon;
import calendar.icon.DynamicClockIcon;
import calendar.icon.DynamicIconBase;
import dynamicicon.DynamicWeekIcon;
import app.grid.CellLayout2;
import app.grid.CheckLongPressHelper;
import app.grid.DelayedTask;
import app.grid.GridSpec;
import iconeffect.AppShortcutItem;
import app.anim.FakeAnimDrawer;
import app.anim.IconPressAnim;
import app.anim.IconScaleAnim;
import app.iconmask.IconMaskData;
import iconstyle.IconStyleChangeAnim;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import outoftime.OutOfTimeAppManager;
import app.launcher.style.PelsaLiaManager;
import launcher.transition.LauncherTransitionController;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherConfig;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

public abstract class ItemIcon extends TextView implements WorkspaceScreenView, View.OnClickListener {
    // 未按下时图标使用的颜色滤镜
    public static ColorFilter pressedColorFilter =
            new PorterDuffColorFilter(-1996488704, PorterDuff.Mode.SRC_ATOP);
    public static ColorFilter dimFilter =
            new PorterDuffColorFilter(-1191182336, PorterDuff.Mode.SRC_ATOP);
    public static ColorFilter highlightFilter = new PorterDuffColorFilter(1862270976, PorterDuff.Mode.SRC_ATOP);
    public static final PathInterpolator fadeInterpolator = new PathInterpolator(0.4f,0.13f,0.2f,1.f);// 动画插值器
    public Bitmap cachedBitmap;//图标的位图
    public DrawFilter drawFilter;
    public int iconPadding;
    public int titleLeftMargin;
    public long animStartTime;
    public FolderEditor presenter;
    public Drawable originalDrawable;
    public float touchDownX;
    public float touchDownY;
    public long touchDownTime;
    public boolean enabled = true;
    public int badgeCount = 0;
    public AppShortcutItem badgeInfo = null;
    public boolean pressed = false;
    public boolean upState = false;
    public boolean iconPressed = false;
    public boolean longPressed = false;
    public BadgeDrawer notificationBadge = null;
    public FakeAnimDrawer dynamicIconHelper = null;
    public BadgeIcon animationHelper = null;
    public BadgeIcon activateAnim = null;
    public BadgeIcon dynamicBadge = null;
    public IconStyleChangeAnim iconStyleChangeAnim = null;// 改变样式
    public int iconStyleChangeAnimId = 0;
    public DragController dragController = null;
    public IconPressAnim iconAnimator = null;// 图标动画
    public ItemIconTranslator activateBadge = null;
    public ItemIconTranslator hoverTranslator = null;
    public int badgeRadius = -1;
    public int iconState = -1;
    public boolean foregroundEnabled = true;// 前景可见
    public PathInterpolator decelerateInterpolator = new PathInterpolator(0.25f,0.1f,0.25f,1.f);// 差值器
    public int animationState = 0;// 动画状态位 0是默认状态
    public Point touchPoint; // 存储抬起时的触摸位置
    public ValueAnimator dragAnimator;
    public int mTextAlpha;
    public boolean exploreTitleShow;
    public int allAppIconMaskPadding;
    public boolean animating;
    public int[] dragOffset;
    public float dragDuration;
    public int iconSize;
    public boolean quickClickFlag;
    public AnimatorCallbackAdapter colorAnimatorListener;
    public Runnable pendingRunnable;
    public Runnable pendingAction;
    public CheckLongPressHelper gridManager;
    public DelayedTask alarmHelper;
    public int titleBgStyle;
    public TextPaint titlePaint;
    public IconScaleAnim iconScaleAnim;

    @Override
    public void onDraw(Canvas canvas) {
        // iconStyleChangeAnimId goes up by one on every frame drawn while the style animation
        // runs. Each frame therefore registers this icon under a new order id.
        if (iconStyleChangeAnim != null && !iconStyleChangeAnim.isStopped()) {
            iconStyleChangeAnim.addIconOrder(this, iconStyleChangeAnimId);
            iconStyleChangeAnim.onDraw(this, canvas);
            iconStyleChangeAnimId ++;
        }
        if (dragController != null && !dragController.isEnded()) {
            dragController.draw(canvas);
        }

        if (animationHelper != null && this.foregroundEnabled) {
            animationHelper.draw(canvas);
        }
        // Folder-preview icons use their own draw path and return early. The press animator,
        // foreground, dynamic helper and badges drawn further down never run for them.
        if (isFolderPreviewType()) {
            Drawable iconDrawable = getCompoundDrawables()[1];
            if (iconDrawable == null) {
                return;
            }
            ColorFilter filter = null;
            // When the view is not pressed, the drawable gets pressedColorFilter. When it is
            // pressed, the drawable gets dimFilter and highlightFilter is passed to the clipped
            // draw. The drawable keeps this filter after the frame, so every frame must set one of
            // the two.
            if (!isPressed()) {
                iconDrawable.setColorFilter(pressedColorFilter);
            } else {
                filter = highlightFilter;
                iconDrawable.setColorFilter(dimFilter);
            }
            super.onDraw(canvas);

            // badgeRadius stays at -1 until it is set, and while it is -1 no clipped icon is
            // drawn. The clipped draw is also skipped while exploreTitleShow is true.
            if (badgeRadius != -1) {
                boolean shouldDraw = !exploreTitleShow;
                if (shouldDraw) {
                    boolean inHiddenContainer = isInHiddenContainer();
                    if (inHiddenContainer) {
                        drawCircleClippedIcon(canvas, iconDrawable, filter);
                    } else {
                        drawClippedIconWithOffset(canvas, iconDrawable, filter);
                    }
                }
            }

            if (hoverTranslator != null) {
                hoverTranslator.draw(canvas);
            }

            if (activateBadge != null) {
                activateBadge.draw(canvas);
            }

            // iconScaleAnim must be non-null here. The folder-preview path and the normal path
            // both call it without a null check.
            if (!iconScaleAnim.isReady()) {
                iconScaleAnim.drawAnim(canvas);
            } else if(exploreTitleShow){
                iconScaleAnim.drawIfPending(canvas);
            }

            return;
        }

        // A recycled bitmap is only logged here, not replaced. Drawing goes on, so any crash from
        // it surfaces later in super.onDraw, where it is caught.
        if (originalDrawable != null && originalDrawable instanceof BitmapDrawable
                && ((BitmapDrawable) originalDrawable).getBitmap() != null
                && ((BitmapDrawable) originalDrawable).getBitmap().isRecycled()) {
            String title = "xx";
            if (getPresenter() != null && getPresenter().getInfo() != null) {
                title = getPresenter().getInfo().getTitle().toString();
            }
            Logger.error("Launcher.ItemIcon", "onDraw error! bitmap has been recycled." + title);
        }

        boolean whiteDrawable = false;
        if (getPresenter() != null && getPresenter().getInfo() != null) {
            whiteDrawable = getPresenter().getInfo().isFolderTypeInfo();
        }
        boolean isMCActivity = presenter != null && presenter.getInfo() != null
                && LauncherSpecialConstants.pelsaLiaActivity.getPackageName()
                    .equals(presenter.getInfo().getPackageName3());
        // Press animation frames are drawn only outside every menu state. They are also skipped
        // for folder-type items, and for the mood-cube activity while the mood cube is showing,
        // unless the icon is a ComponentIcon. In all those cases, as long as a launcher instance
        // exists, the static pressed frame is drawn instead.
        if (Launcher.getInstance() != null
                && Launcher.getInstance().getState() != Launcher.LauncherState.MENU
                && Launcher.getInstance().getState() != Launcher.LauncherState.MENU_DRAG
                && Launcher.getInstance().getState() != Launcher.LauncherState.MENU_FOLDER
                && Launcher.getInstance().getState() != Launcher.LauncherState.MENU_FOLDER_DRAG
                && Launcher.getInstance().getState() != Launcher.LauncherState.MENU_HAND
                && Launcher.getInstance().getState() != Launcher.LauncherState.MENU_ALL_APPS
                && Launcher.getInstance().getState() != Launcher.LauncherState.MENU_ALL_APPS_DRAG
                && !(PelsaLiaManager.getInstance().isPelsaLiaShowing() && isMCActivity && !(this instanceof ComponentIcon))
                && !whiteDrawable) {
            if (!iconAnimator.isReady()) {
                boolean isAnimatorRunning = LauncherTransitionController.getInstance().isAnyAnimRunning();
                // Trace sections are opened only while a transition animation runs. The same flag
                // is read once and reused for traceEnd, so begin and end always pair up within
                // this frame.
                if (isAnimatorRunning) {
                    Trace.traceBegin(8L, "iconPress_" +
                            (getComponentName() != null ? getComponentName().getPackageName() : "nu-ll"));
                }

                iconAnimator.updateTint(pressed);
                iconAnimator.drawFrame(canvas, pressed);

                if (isAnimatorRunning) {
                    Trace.traceEnd(8L);
                }
            }
        } else if (Launcher.getInstance() != null) {

            iconAnimator.drawPressed(canvas);
        }

        if (Launcher.getInstance() != null) {
            Launcher.LauncherState state = Launcher.getInstance().getState();
            // In the MENU, MENU_ALL_APPS and MENU_FOLDER states, a pressed clock-timer icon has
            // its press cleared and its original drawable put back. This stops the pressed look
            // from staying in menu mode. It needs originalDrawable to be non-null.
            if (state == Launcher.LauncherState.MENU
                    || state == Launcher.LauncherState.MENU_ALL_APPS
                    || state == Launcher.LauncherState.MENU_FOLDER) {
                if (iconAnimator.isPressed() && getComponentName() != null
                        && LauncherSpecialConstants.clockTimerActivity
                            .getPackageName().equals(getComponentName().getPackageName())
                        && originalDrawable != null) {
                    iconAnimator.setPressed(false);
                    setCompoundDrawables(null, originalDrawable, null, null);
                }
            }
        }

        // Exceptions from TextView drawing are caught and logged with the title, so the overlays
        // below are still drawn in the same frame.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            String title = "";
            if (getPresenter() != null && getPresenter().getInfo() != null) {
                title = getPresenter().getInfo().getTitle().toString();
            }
            Logger.errorWithThrowable("Launcher.ItemIcon", "Exception title = " + title,  e);
        }

        if (!iconScaleAnim.isReady()) {
            iconScaleAnim.drawAnim(canvas);
        } else if(exploreTitleShow){
            iconScaleAnim.drawIfPending(canvas);
        }

        if (foregroundEnabled) {
            // The foreground is hidden while an icon-style change animation runs, because that
            // animation already drew the icon at the top of onDraw.
            if (iconStyleChangeAnim == null || iconStyleChangeAnim.isStopped()) {
                drawForeground(canvas);
            }
        }

        if(dynamicIconHelper != null){
            dynamicIconHelper.onDraw(canvas);
        }

        if(notificationBadge != null && getPresenter() != null && getPresenter().getInfo() != null) {
            // getAttribute() on the item info is dereferenced without a check, so every info that
            // reaches this line must carry an attribute.
            notificationBadge.setBadgeOffsets(getPresenter().getInfo().getAttribute().getX(), dragOffset);
            // The badge x offset shrinks by a dimension when the icon sits two levels below a
            // CellLayout. This happens on every frame, after setBadgeOffsets has reset the base
            // offset.
            if(getParent() != null && getParent().getParent() instanceof CellLayout){
                notificationBadge.setOffsetX(notificationBadge.getOffsetX() - getResources().getDimensionPixelSize(2131166825));
            }
            notificationBadge.draw(canvas);
        }

        if(dynamicBadge != null){
            dynamicBadge.draw(canvas);
        }

        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        if (activateAnim != null && !launcher.isInMultiWindow()) {
            // 未设置偏移量时，使用标题位置作为偏移量
            if (activateAnim.getOffsetX() == -1 || activateAnim.getOffsetY() == -1) {
                Point point = getTextPoint();
                if (point != null) {
                    activateAnim.setOffsetX(point.x);
                    activateAnim.setOffsetY(point.y);
                }
            }
            activateAnim.draw(canvas);
        }
        if (hoverTranslator != null) {
            hoverTranslator.draw(canvas);
        }

        if (activateBadge != null) {
            activateBadge.draw(canvas);
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            String oldDes = "";
            if (!TextUtils.isEmpty(getContentDescription())) {
                oldDes = getContentDescription().toString();
            }
            // getInfo() is used without a null check, so hover-enter assumes the icon has item
            // info.
            if (OutOfTimeAppManager.getInstance().containsOutOfTimeApp(getInfo().getPackageName3())) {
                TalkBackManager.setSelectableDelegate(this,
                        getResources().getString(2131887362),
                        getResources().getString(2131887361),
                        getResources().getString(2131887343),
                        false);
            } else if (isDynamicClockIcon()) {
                DynamicClockIcon.getInstance(DynamicIconBase.appContext).updateContentDescription(this);
            } else if (isDynamicCalendarIcon()) {
                DynamicCalendarIcon.getInstance().updateContentDescription(this);
            } else if(isDynamicWeekIcon()){
                DynamicWeekIcon.getInstance(getContext()).updateContentDescription(this);
            } else {
                // Suggest icons are recognised by an order index of -107L. The suggest prefix is
                // added to the content description only once, because the startsWith check keeps
                // repeated hover events from stacking it.
                if (presenter != null
                        && presenter.getInfo().getOrderIndex() == -107L) {
                    String desSuggest = getResources().getString(2131887366);
                    if (!oldDes.startsWith(desSuggest)) {
                        oldDes = desSuggest + oldDes;
                        setContentDescription(oldDes);
                    }
                    TalkBackManager.setSelectedDelegate(this,
                            getResources().getString(2131887363),
                            getResources().getString(2131887365) + getTitle(),
                            false);
                }
            }
        }
        return super.onHoverEvent(event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In the global drawer process, touches go to handleTouchEvent and bypass all launcher
        // logic below.
        if (LauncherApplication.isQuadeTixProcess()) {
            return handleTouchEvent(event);
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.error("Launcher.ItemIcon", "onTouchEvent launcher is null, so return false");
            return false;
        }
        // Custom long press uses alarmHelper with a 400 ms delay. Otherwise the standard
        // long-press check is posted. The move-slop cancel only applies to the standard path, so a
        // custom long press still fires after large moves.
        final boolean isCustomLongPress = launcher.isCustomLongPress();
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownTime = System.currentTimeMillis();
                alarmHelper.reset();
                if (isCustomLongPress) {
                    alarmHelper.schedule(400L);
                } else {
                    gridManager.postCheckForLongPress();
                }
                Logger.debug("Launcher.ItemIcon", "ItemIcon#onTouchEvent ACTION_DOWN customLongPress:"
                        + isCustomLongPress + ",title:" + getTitle());
                if (presenter != null) {
                    presenter.updateInfo(false, getTouchDownItemInfo());
                    presenter.hideFolder();
                }
                // Long-click is turned off on down, so only the helpers above can trigger
                // long-press handling.
                setLongClickable(false);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Logger.debug("Launcher.ItemIcon", "ItemIcon#onTouchEvent: ACTION_CANCEL...ACTION_UP title:"
                        + getTitle() + ",action:" + event.getActionMasked());
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // touchPoint must already exist: it is set on ACTION_UP only, never on
                    // ACTION_CANCEL.
                    touchPoint.set((int) event.getX(), (int) event.getY());
                }
                onTouchDownTimeout(event.getActionMasked());
                alarmHelper.reset();
                gridManager.cancelLongPress();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isCustomLongPress) {
                    final float x = event.getX();
                    final float y = event.getY();
                    final int deltaX = (int) Math.abs(x - touchDownX);
                    final int deltaY = (int) Math.abs(y - touchDownY);
                    // The slop is 60 px on either axis, checked separately. For example, a move of
                    // 61 px in x and 0 in y cancels the long press and clears the pressed state.
                    boolean xMoved = deltaX > 60;
                    boolean yMoved = deltaY > 60;
                    if (xMoved || yMoved) {
                        gridManager.cancelLongPress();
                        setIsUpState(true);
                        setIconPressed(false);
                    }
                }
                super.onTouchEvent(event);
                return true;
        }
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        if (presenter == null) {
            Logger.debug("Launcher.ItemIcon", "mPresenter is null, return false \uff01");
            return false;
        }

        return presenter.handleTouch(event);
    }

    public boolean isInSpecialContainer() {
        return getItemContainer() == -120L;
    }

    public void clearAndRedraw() {
        // dragController must be non-null before this is called.
        dragController.reset();
        invalidate();
    }

    @Override
    public boolean performClick() {
        // With TalkBack on, clicks bypass TextView's click handling and return true, as long as a
        // launcher exists. In menu state, a pending animating flag swallows exactly one click and
        // clears itself. Otherwise the presenter refreshes, but only outside launcher mode.
        if (TalkBackManager.getInstance().isEnabled()) {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                if (launcher.isMenuState() && presenter != null) {
                    if (!LauncherEnvironmentManager.getInstance().isLauncherMode()) {
                        Logger.debug("Launcher.ItemIcon", "performClick mExecuteOnPicked:" + animating);
                        if (animating) {
                            animating = false;
                        } else {
                            presenter.refresh();
                        }
                    }
                } else if (isInHiddenContainer()) {
                    launcher.getOverflowIcon().hideFolder();
                } else {
                    onIconClicked();
                }
                return true;
            }
        }
        return super.performClick();
    }

    /**
     * This draws only for MorphItemIcon views whose compound top drawable is a BitmapDrawable and
     * whose info and cell span are present. Any other drawable type makes the cast fail.
     */
    public final void drawMorphIcon(Canvas canvas) {
        DynamicClockIcon wrapper = DynamicClockIcon.getInstance(DynamicIconBase.appContext);
        BitmapDrawable drawable = (BitmapDrawable)getCompoundDrawables()[1];
        float scale;
        if (iconScaleAnim != null) {
            scale = iconScaleAnim.getScale();
        } else {
            scale = 1.0f;
        }
        if (drawable != null) {
            Rect rect = drawable.getBounds();
            if (this instanceof MorphItemIcon) {
                MorphItemIcon morphItemIcon = (MorphItemIcon) this;
                ItemInfo2 info = morphItemIcon.getInfo();
                if (info != null) {
                    CellLayout2 cellLayout2 = morphItemIcon.getCellAndSpan();
                    if (cellLayout2 != null) {
                        IconMaskData cacheEntry = getIconCacheEntry(GridSpec.from(info.getSpanX(), info.getSpanY()));
                        // The no-mask padding is half the difference between bottom and top mask
                        // padding. For example, bottom 20 and top 8 gives (20 - 8) / 2 = 6. It is
                        // 0 when no cache entry exists.
                        int paddingNoMaskValue = cacheEntry != null ?
                                ((int) cacheEntry.mPaddingBottom - (int) cacheEntry.mPaddingTop) / 2 : 0;
                        // The clock bitmap is built once and cached. Later frames reuse it even if
                        // scale or info change, until cachedBitmap is cleared.
                        if (cachedBitmap == null) {
                            cachedBitmap = wrapper.createIconWithClock(drawable,
                                    rect, true, cellLayout2.getKind(), scale, info,
                                    info.getOrderIndex(),
                                    paddingNoMaskValue);
                        }

                        Drawable bitmapDrawable = new BitmapDrawable(LauncherApplication.getInstance().getResources(), cachedBitmap);
                        // These offsets centre the scaled bitmap. For example, with width 100 and
                        // scale 0.9, dx = (1 - 0.9) * 100 * 0.5 = 5, so the 90 px image starts 5
                        // px in.
                        float dx = (1.0f - scale) * cachedBitmap.getWidth() * 0.5f;
                        float dy = (1.0f - scale) * cachedBitmap.getHeight() * 0.5f;
                        if (drawFilter == null) {
                            drawFilter =
                                    new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                        }

                        int offsetX = (int)dx + getIconToDrawablePaddingLeft() + getScrollX();
                        int offsetY = (int)dy + getPaddingTop() + getScrollY();
                        // Save and restore keep the draw filter from leaking into the rest of the
                        // view's drawing.
                        canvas.save();
                        canvas.setDrawFilter(drawFilter);
                        bitmapDrawable.setBounds(offsetX, offsetY,
                                (int)(cachedBitmap.getWidth() * scale) + offsetX,
                                (int)(cachedBitmap.getHeight() * scale) + offsetY);
                        bitmapDrawable.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        }
    }

    /**
     * Finish the badge animation and reset its always-show state.
     */
    public final void finishBadgeAnimation(BadgeIcon badgeIcon, int flag) {
        if(badgeIcon != null){
            badgeIcon.setAnimDuration(250);
            // The badge state is reset only for always-show badges. The 250 ms duration is set
            // either way.
            if(badgeIcon.isAlwaysShow()) {
                handleBadgeState(flag, false);
                badgeIcon.setAlwaysShow(false);
            }
        }
    }


    /**
     * Judge whether current icon is on workspace.
     */
    public final boolean isOnWorkspace(){
        // The icon counts as on the workspace when the container is -100L or any non-negative id,
        // or when it is a ComponentIcon, whatever its container.
        return getItemContainer() == -100L || getItemContainer() >= 0L || this instanceof ComponentIcon;
    }

    /**
     * @see AllAppIcon
     */
    public Drawable getMaskedIconDrawable() {
        DynamicClockIcon wrapper = DynamicClockIcon.getInstance(DynamicIconBase.appContext);
        Drawable drawable = originalDrawable;
        Drawable retDrawable = null;
        float scale = getRealToMaskScale();
        if (drawable != null) {
            Rect rect = drawable.getBounds();
            if (this instanceof MorphItemIcon ||
                    this instanceof AllAppIcon) {
                ItemInfo2 info = null;
                // The kind defaults to 3 for AllAppIcon. MorphItemIcon reads the kind from
                // getCellAndSpan without a null check.
                int kind = 3;
                if (this instanceof MorphItemIcon) {
                    MorphItemIcon morphItemIcon = (MorphItemIcon) this;
                    CellLayout2 cellLayout2 = morphItemIcon.getCellAndSpan();
                    info = morphItemIcon.getInfo();
                    kind = cellLayout2.getKind();
                } else if (this instanceof AllAppIcon) {
                    info = getInfo();
                }

                if (info != null) {
                    IconMaskData cacheEntry = getIconCacheEntry(GridSpec.from(info.getSpanX(), info.getSpanY()));
                    int paddingNoMaskValue = cacheEntry != null ?
                            ((int) cacheEntry.mPaddingBottom - (int) cacheEntry.mPaddingTop) / 2 : 0;
                    // originalDrawable is cast to BitmapDrawable, so this path needs a
                    // bitmap-backed original drawable.
                    Bitmap modifyBitmap = wrapper.createIconWithClock((BitmapDrawable)drawable,
                            rect, true, kind, scale, info,
                            info.getOrderIndex(), paddingNoMaskValue);
                    Drawable bitmapDrawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), modifyBitmap);
                    if (drawFilter == null) {
                        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    }

                    // The drawable is drawn into a new offscreen bitmap of the same size at the
                    // padding and scroll offsets. The drawable itself, with those bounds, is what
                    // gets returned. The method returns null when the drawable, the info or the
                    // icon type does not fit.
                    Canvas canvas = new Canvas();
                    canvas.setBitmap(Bitmap.createBitmap(modifyBitmap.getWidth()*1, modifyBitmap.getHeight()*1,
                            Bitmap.Config.ARGB_8888));
                    int offsetX = getIconToDrawablePaddingLeft() + 0 + getScrollX();
                    int offsetY = 0 + getPaddingTop() + getScrollY();
                    canvas.save();
                    canvas.setDrawFilter(drawFilter);
                    bitmapDrawable.setBounds(offsetX, offsetY,
                            modifyBitmap.getWidth() + offsetX,
                            modifyBitmap.getHeight() + offsetY);
                    bitmapDrawable.draw(canvas);
                    canvas.restore();
                    retDrawable = bitmapDrawable;
                }
            }
        }

        return retDrawable;
    }

    /*
     * Decide whether the dynamic clock of this icon needs to be refreshed,
     * according to the animation state, the launcher state and the screen the icon is on.
     * */
    public final boolean isNeedRefreshDynamicClock() {
        // State 6 never refreshes, and this check takes priority over every other one.
        if (animationState == 6) {
            Logger.debug("Launcher.ItemIcon", "isNeedRefreshDynamicClock TYPE_MANUAL_CLOSED");
            return false;
        }

        ItemInfo2 info = presenter != null ? presenter.getInfo() : null;
        if (info == null) {
            return false;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return false;
        }
        Workspace workspace = launcher.getWorkspace();
        long folderId = info.getScreenId();
        if (this instanceof OriginFolderClickIcon) {
            // An origin-folder click icon uses its origin folder's screen, and a suggest icon uses
            // the screen of its enclosing CellLayout, or -1 if there is none.
            folderId = ((OriginFolderClickIcon) this).getOriginFolderIcon().getInfo().getScreenId();
        }
        if (this instanceof SuggestIcon) {
            CellLayout cellLayout = LauncherUtilities.findParentOfType(this, CellLayout.class);
            folderId = cellLayout != null ? cellLayout.getScreenId() : -1L;
        }
        // Long.MIN_VALUE marks screen ids as unknown when there is no workspace. A current screen
        // with no layout uses -1.
        long leftScreenId = Long.MIN_VALUE;
        long screenId = Long.MIN_VALUE;
        long rightScreenId = Long.MIN_VALUE;
        if (workspace != null) {
            CellLayout layout = workspace.getCurrentScreen();
            screenId = layout != null ? layout.getScreenId() : -1L;
            int screenIndex = workspace.getScreenIndex(screenId);
            leftScreenId = workspace.getScreenIdAt(screenIndex - 1);
            rightScreenId = workspace.getScreenIdAt(screenIndex + 1);
        }

        // 翻页动画过程中的刷新判断
        if (animationState == 4) {
            if (this instanceof AllAppIcon) {
                return true;
            }

            return isNeedRefreshDynamic(leftScreenId, screenId, rightScreenId, folderId);
        } else if (animationState == 5) {
            if (this instanceof AllAppIcon) {
                return true;
            }
            return isNeedRefreshDynamic(leftScreenId, screenId, rightScreenId, folderId);
        }

        // 根据当前launcher状态判断图标能否刷新
        Launcher.LauncherState currentState = launcher.getState();
        boolean isAllAppIcon = this instanceof AllAppIcon;
        Logger.debug("Launcher.ItemIcon", "isNeedRefreshDynamic Clock type currentState" + currentState + ", isAllAppIcon =" + isAllAppIcon);
        boolean needRefresh = false;

        // In drag, menu and folder states only non-drawer icons refresh. Menu all-apps and setting
        // states refresh every icon. States that are not listed return false.
        switch (currentState) {
            case DRAG:
            case MENU:
            case USER_FOLDER:
            case LAYOUT_SWITCH:
            case MENU_DRAG:
            case MENU_FOLDER:
            case MENU_HAND:
            case MENU_FOLDER_DRAG:
            case USER_FOLDER_DRAG:
                return !isAllAppIcon;

            case WORKSPACE:
                needRefresh = !isAllAppIcon && isNeedRefreshDynamic(leftScreenId, screenId, rightScreenId, folderId);
                // On the workspace, drawer icons refresh only while the drawer container reports
                // that it is open.
                if (isAllAppIcon && (launcher.getDrawerContainer() != null && launcher.getDrawerContainer().isDrawerOpen())) {
                    needRefresh = true;
                }
                return needRefresh;

            case ALL_APPS:
                // In ALL_APPS with a locked drawer, every icon refreshes. Otherwise only drawer
                // icons do.
                return (launcher.getDrawerContainer() != null && launcher.getDrawerContainer().isDrawerLocked()) ? true : isAllAppIcon;
            case ALL_APPS_DRAG:
                return isAllAppIcon || isNeedRefreshDynamic(leftScreenId, screenId, rightScreenId, folderId);

            case MENU_ALL_APPS:
            case MENU_ALL_APPS_DRAG:
            case MENU_SETTING:
                return true;
        }
        return false;
    }

    /**
     * This drops the badge and animation helpers only. dynamicBadge, hoverTranslator and
     * activateBadge are kept.
     */
    public final void resetBadgeIcon(){
        Logger.debug("Launcher.ItemIcon", "resetBadgeIcon");
        if (activateAnim != null) {
            activateAnim = null;
        }

        if (animationHelper != null) {
            animationHelper = null;
        }

        if (notificationBadge != null) {
            notificationBadge = null;
        }

        if (dynamicIconHelper != null) {
            dynamicIconHelper = null;
        }
    }

    // Set the compound drawable padding from the title padding and return the title padding.
    public final int updateCompoundDrawablePadding() {
        // Icons with an order index of 0 or more count as sorted, and this changes the title
        // margin taken off.
        boolean isSortedIcon = getInfo() != null && getInfo().getOrderIndex() >= 0L;
        int titlePadding = IconTitleManager.getInstance().getIconTitlePadding();
        // The drawable padding is the title padding minus the config title margin and the
        // layout-specific title margin. For example, 20 - 4 - 6 = 10 px.
        setCompoundDrawablePadding(titlePadding
                - LauncherConfig.getInstance().getTitleMarginWithFlag(isSortedIcon, true)
                - getTitleMargin(LayoutMetrics.currentLayoutType()));

        return titlePadding;
    }

}
