package com.evmerel.launcher2.ui.icon;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.TextView;
import anim.AnimatorCallbackAdapter;
import anim.DeviceUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppShortcutInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.oblalin.view.OblaLinView;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.IconTitleManager;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import contract.ItemPresenter;
import app.launcher.contract.WorkspaceScreenView;
import app.drag.DragController;
import drag.DragObject;
import app.drag.InfoItemView;
import app.anim.FakeAnimDrawer;
import app.anim.IconPressAnim;
import effect.MorphStateHolder;
import app.grid.BadgeRenderer;
import app.grid.CheckLongPressHelper;
import app.grid.DelayedTask;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.layout.metrics.ScaleConfig;
import app.layout.metrics.ViewDescriptionManager;
import app.workspace.AppIconPresenter;
import app.util3.BitmapUtils;
import app.util3.LauncherUtilities;
import app.util3.TraceHelper;

/**
 * Base text view for launcher grid items; it combines touch handling, badges, dynamic icon
 * refresh, title fade and item background drawing.
 */
public abstract class ItemIcon extends TextView implements WorkspaceScreenView, View.OnClickListener {
    private static final String TAG = "Launcher.ItemIcon";
    /**
     * Pixel distance from the down point, on either axis, beyond which a held move is no longer
     * treated as a press in place.
     */
    private static final int DRAG_MAX_OFFSET = 60;
    private static final long DURATION_FADE_TO_GRID = 250L;
    public static int sCachedState = -1;
    /**
     * Shared by every icon. Mode SRC_ATOP tints only the pixels the icon already covers, so
     * transparent corners stay transparent.
     */
    public static ColorFilter sPressedColorFilter = new PorterDuffColorFilter(-1996488704, PorterDuff.Mode.SRC_ATOP);
    public static ColorFilter sDimColorFilter = new PorterDuffColorFilter(1862270976, PorterDuff.Mode.SRC_ATOP);
    public ValueAnimator progressAnimator;
    public ValueAnimator alphaAnimator;
    public int itemlayoutWidth;
    public ItemPresenter presenter;
    public Drawable iconDrawable;
    public float touchDownX;
    public float touchDownY;
    public long touchDownTime;
    public int iconType = 0;
    public MorphStateHolder morphStateHolder = null;
    public boolean dimmed = false;
    public boolean highlighted = false;
    public boolean compactBadge = false;
    public BadgeDrawer notificationBadge = null;
    public IconPressAnim pressAnim = null;
    public IconBadge stateBadge = null;
    public IconBadge tempActivateBadge = null;
    public IconBadge extraBadge = null;
    public DeviceUtils dragController = null;
    public FakeAnimDrawer fakeAnimDrawer = null;
    public ItemIconTranslator activateBadge = null;
    public ItemIconTranslator hoverTranslator = null;
    /**
     * Start value of the next progress animation; -1 until something else sets it.
     */
    public int badgeRadius2 = -1;
    /**
     * A value of 150 blocks every later animToProgress call, even a forced one.
     */
    public int lastIconState = -1;
    public boolean animateProgressEnabled = true;
    public int iconState = -1;
    public boolean progressAnimating = false;
    public boolean showNotification = false;
    public boolean titleHiding = false;
    public PathInterpolator scaleInterpolator = new PathInterpolator(0.25F, 0.1F, 0.2F, 1.0F);
    public PathInterpolator alphaInterpolator = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
    public boolean isRefreshing = false;
    public int animationState = 0;
    public String dynamicUpdateToken;
    public Point touchPoint;
    public Paint backgroundPaint;
    public int iconPadding;
    public boolean exploreTitleShow;
    public int titleAlpha;
    public ValueAnimator.AnimatorUpdateListener progressUpdateListener;
    public float iconScale;
    public int iconWidth;
    public int iconHeight;
    public float titleScale;
    public View.OnLongClickListener longClickListener;
    public int mTextAlpha;
    public boolean pendingDynamic;
    public AnimatorCallbackAdapter colorAnimatorListener;
    public Runnable pendingRunnable;
    public Runnable clickRunnable;
    public CheckLongPressHelper gridManager;
    public DelayedTask alarmHelper;

    /**
     * Drops only the callbacks posted with dynamicUpdateToken, so other work queued on the same
     * handler is kept. This does nothing while the view has no handler.
     */
    public void cancelDynamicUpdate() {
        final Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacksAndMessages(dynamicUpdateToken);
        }
    }

    /**
     * A bitmap drawable keeps its own bitmap and is resized only under the icon style checks
     * below. Any other drawable is converted to a bitmap and is never resized.
     */
    public void setItemIcon(Drawable drawable, boolean isFakeFolder, ItemInfo2 info) {
        Bitmap localbitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable iconbitmapdrawable = (BitmapDrawable) drawable;
            localbitmap = iconbitmapdrawable.getBitmap();
            // Component icons are never resized here.
            if (LauncherEnvironmentManager.getInstance().isIconStyleEnabled() && !(this instanceof ComponentIcon)) {
                // In reserved mode only folder and shortcut icons are resized. They must sit in a
                // container with a negative id outside the excluded ids, have a presenter, not be
                // app shortcuts, and have icon animation off. Outside reserved mode every bitmap
                // is resized.
                if (LauncherEnvironmentManager.getInstance().isReserved()) {
                    if ((this instanceof FolderIcon || this instanceof ShortcutIcon)
                            && !IconManager.getInstance().getIconAnim()
                            && getItemContainer() < 0L
                            && getItemContainer() != -100L
                            && getPresenter() != null
                            && !(getPresenter().getInfo() instanceof AppShortcutInfo)
                            && getItemContainer() != -101L
                            && getItemContainer() != -107L
                            && getItemContainer() != -120L
                            && getItemContainer() != -121L) {
                        TraceHelper.instance.beginTraceWithResult("setItemIcon_" + getTitle());
                        localbitmap = LauncherUtilities.changeAppIconSize(localbitmap);
                        TraceHelper.instance.endTraceInstance();
                    }
                } else {
                    localbitmap = LauncherUtilities.changeAppIconSize(localbitmap);
                }
            }
        } else {
            localbitmap = BitmapUtils.drawableToBitmap(drawable);
        }
        // A failed conversion or resize leaves the current icon unchanged.
        if (localbitmap == null) {
            Logger.warn(TAG, getText() + " setIcon failed!");
            return;
        }

        // The morph path is taken only when both conditions hold. Otherwise the regular bitmap
        // setter also receives the info.
        if (isFakeFolder && this instanceof MorphItemIcon) {
            setMorphIconBitmap(localbitmap, isFakeFolder);
        } else {
            setIconBitmap(localbitmap, info);
        }
    }

    public void hideTempActivateFlag(boolean needAnim) {
        if (tempActivateBadge != null) {
            Logger.d(TAG, "hideTempActivateFlag");
            tempActivateBadge.showOrHideBadge(false, needAnim);
        }
        // A leading space in the title is removed along with the badge. Trim also strips trailing
        // whitespace.
        String title = getText().toString();
        if (title.startsWith(" ")) {
            title = title.trim();
            setText(title);
        }

    }

    public void setActivateBadgeForAnim() {
        if (activateBadge != null) {
            activateBadge.setForAnim(true);
        }
    }

    /**
     * getPresenter() and its info must not be null here, because the log line reads the screen id
     * before anything else runs.
     */
    public void hideTitleAlphaAnim(boolean needAnim, final String caller) {
        Logger.d(TAG, "hideTitleAlphaAnim animated:" + needAnim + ",title:" + getTitle() + ",caller:" + caller + ",screenId:" + getPresenter().getInfo().getScreenId());
        // This is always true, so only the delete mode check below gates the per-frame title alpha
        // scaling.
        boolean needFade = true;
        titleHiding = true;
        if (needAnim) {
            // A title shown by explore mode fades from full alpha. Otherwise the fade starts from
            // half of mTextAlpha.
            float startAlpha = exploreTitleShow ? 1f : 0.5f;
            setTextColor(getTextColors().withAlpha((int) (mTextAlpha * startAlpha)));
            ValueAnimator animator = ValueAnimator.ofFloat(startAlpha, 0f);
            // The fade progress counts up from 0 to the start alpha. For example, with a start of
            // 0.5 and a current value of 0.2, the progress is 0.3.
            final float finalStartAlpha = startAlpha;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator openOrCloseAnimation) {
                    float value = (Float) openOrCloseAnimation.getAnimatedValue();
                    if (needFade && isDeleteMode(ItemIcon.this)) {
                        setTitleAlpha(ItemIcon.this, (int) (getTitleAlpha(ItemIcon.this) * value));
                    }
                    // Each frame is scaled from getMaxAlpha rather than the start alpha. The first
                    // frame can therefore jump above the colour set on the line above.
                    setTextColor(getTextColors().withAlpha((int) (getMaxAlpha(ItemIcon.this) * value)));
                    getTitleDrawer(ItemIcon.this).setFadeProgress(finalStartAlpha - value);
                }
            });
            animator.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onAnimationFinished(Animator animation) {
                    // On a normal end the title ends fully transparent and the delete and dropping
                    // flags are cleared. On cancel only the drawer is told, and these flags stay
                    // set.
                    if (needFade) {
                        setTitleAlpha(ItemIcon.this, 0);
                    }
                    setTextColor(getTextColors().withAlpha(0));
                    setDeleteMode(ItemIcon.this, false);
                    setDropping(ItemIcon.this, false);
                    getTitleDrawer(ItemIcon.this).onFadeEnd();
                }

                @Override
                public void onAnimationCanceled(Animator animation) {
                    getTitleDrawer(ItemIcon.this).onFadeCancel();
                }
            });
            animator.setInterpolator(LauncherUtilities.defaultInterpolator);
            animator.setDuration(DURATION_FADE_TO_GRID);
            animator.start();
            if (exploreTitleShow) {
                applyIconScaleAnim(false, true);
            }
        } else {
            if (exploreTitleShow) {
                titleAlpha = 0;
            }
            if (exploreTitleShow) {
                applyIconScaleAnim(false, false);
            }
            setTextColor(getTextColors().withAlpha(0));
            titleHiding = false;
            exploreTitleShow = false;
        }
        setShadowLayer(0, 0, 0, getResources().getColor(R.color.shadow_black));
    }

    public void drawOverlay(Canvas canvas) {
    }

    public void setShowNotification(boolean val, String caller) {
        Logger.d(TAG, "setShowNotification show: " + val + ", caller:" + caller);
        showNotification = val;
    }

    /**
     * The view is detached before the workspace loaded flag is reset, and the callback runs last.
     */
    public final void animEndWhenRemoveSelf(ViewGroup parentView, Runnable animEnd) {
        Logger.d(TAG, "animEndWhenRemoveSelf animEnd:" + animEnd);
        if (parentView != null) {
            parentView.removeView(ItemIcon.this);
        }
        Launcher launcher = Launcher.getInstance();
        // The workspace presenter is marked unloaded only when the launcher is not ready for icons
        // and not in multi window.
        if (launcher != null && !launcher.isReadyForIcons() && !launcher.isInMultiWindow()
                && launcher.getWorkspace() != null) {
            Workspace workspace = launcher.getWorkspace();
            if (workspace.getPresenter() != null) {
                workspace.getPresenter().setLoaded(false);
            }
        }
        if (animEnd != null) {
            animEnd.run();
        }
    }

    public void hideUnPickedHandBadge() {
        Logger.d(TAG, "hideUnPickedHandBadge");
        if (hoverTranslator != null) {
            hoverTranslator.setProgress2(-1.0f);
        }
    }

    public void updateDynamicIcon() {
        // No update is queued when animations are disabled or the icon is not dynamic.
        if (!LauncherEnvironmentManager.getInstance().getAnimationSettings().isEnabled() || !isDynamicIcon()) {
            return;
        }
        long delayTime = 0;
        postDynamicUpdate(delayTime);
    }

    public void updateTitleAlpha() {
        Launcher launcher = Launcher.getInstance();
        boolean needUpdateAlpha = LauncherEnvironmentManager.getInstance().isReserved();
        // In explore state or reserved mode, the title follows exploreTitleShow unless animations
        // are disabled. When animations are disabled it falls back to mTextAlpha like the normal
        // path.
        if (launcher != null && launcher.isExploreState() || needUpdateAlpha) {
            if (getPresenter() == null || getPresenter().getInfo() == null) {
                return;
            }
            if (!LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
                if (exploreTitleShow) {
                    setTextColor(getTextColors());
                } else {
                    setTextColor(getTextColors().withAlpha(0));
                }
            } else {
                setTextColor(getTextColors().withAlpha(mTextAlpha));
            }
        } else {
            this.setTextColor(getTextColors().withAlpha(mTextAlpha));
        }
    }

    @Override
    public void setSize(int type, int drawShowSizeType) {
        // The progress is applied before the visibility call for the matching badge. Other type
        // values only set the progress.
        setProgressByType(type, drawShowSizeType);
        // type 0: unpicked hand badge, 1: activate badge, 2: notification badge
        if (type == 0) {
            if (hoverTranslator != null) {
                setInvisible(true);
                hoverTranslator.setAlwaysShow(true);
            }
        } else if (type == 1) {
            if (activateBadge != null) {
                setVisible(true);
                activateBadge.setAlwaysShow(true);
            }
        } else if (type == 2) {
            if (notificationBadge != null) {
                setEnabled2(true);
                notificationBadge.setAlwaysShow(true);
            }
        }
    }

    @Override
    public boolean isFolderItem() {
        return presenter.isFolderItem();
    }

    public void setDynamicType(int type) {
        setDynamicIconType(type, false);
    }

    public void setDynamicIconType(int type, boolean isDragAnimation) {
        if (!isDynamicIcon()) {
            return;
        }
        Logger.d(TAG, "currentDynamicIconChangedType " + animationState + "; type " + type + ", isRefreshing =" + isRefreshing + ",Parent:" + getItemContainer());
        // State 6 can only be left through type 7. Any other request is dropped without changing
        // animationState.
        if (animationState == 6 && type != 7) {
            Logger.d(TAG, "need manual open before");
            return;
        }
        animationState = type;
        // animationState is already updated even when the refresh is refused here.
        if (!canRefreshDynamic()) {
            return;
        }
        // No new update is posted while a refresh is running. The stored state is picked up later.
        if (!isRefreshing) {
            long delayMillis = 0;
            postDynamicUpdateDelay(delayMillis, isDragAnimation);
        }
    }

    public void setDynamicDrawables(Drawable iconDrawable, Drawable badgeDrawable) {
        // Each call replaces the previous instance.
        dragController = new DeviceUtils();
        dragController.attach(this, iconDrawable, badgeDrawable);
    }

    @Override
    public void setVisible(boolean visible) {
        if (activateBadge == null) {
            return;
        }
        activateBadge.showOrHideBadge(false, visible);
    }

    /**
     * The press is marked only when the touch falls in the handled area. Every event is still
     * passed to the TextView, and the method always consumes it, except for a null event.
     */
    public final boolean handleTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownTime = System.currentTimeMillis();
                alarmHelper.reset();
                // The long press delay is at least 850 ms even when the system timeout is shorter.
                alarmHelper.schedule(Math.max(850, ViewConfiguration.getLongPressTimeout()));
                if (handleTouch(event)) {
                    setIconPressed(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // After 400 ms, a finger held within DRAG_MAX_OFFSET cancels the pending task and
                // dismisses through the presenter. A larger move leaves the task running.
                if (System.currentTimeMillis() - touchDownTime > 400) {
                    final float x = event.getX();
                    final float y = event.getY();
                    final int deltaX = (int) Math.abs(x - touchDownX);
                    final int deltaY = (int) Math.abs(y - touchDownY);
                    if (deltaX > DRAG_MAX_OFFSET || deltaY > DRAG_MAX_OFFSET) {
                        // Do nothing.
                    } else {
                        Logger.d(TAG, "onTouchEvent icon long click event.");
                        alarmHelper.reset();
                        presenter.dismiss();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                alarmHelper.reset();
                gridManager.cancelLongPress();
                setIconPressed(false);
                break;

            case MotionEvent.ACTION_UP:
                // touchPoint must be created before any up event arrives, because it is written in
                // place here.
                touchPoint.set((int) event.getX(), (int) event.getY());
                long upTime = System.currentTimeMillis();
                boolean isInClickArea = handleTouch(event);
                boolean allowClickEvent = isRemovable();
                Logger.d(TAG, "hookTouchEventForQuadeTix isInClickArea " + isInClickArea + ";allowClickEvent " + allowClickEvent);
                // A click needs the release at least 10 ms before the long press delay. For
                // example, 850 ms gives a cutoff of 840 ms. A touchDownTime of -1 means no valid
                // down was seen. The release must also fall in the click area and the item must be
                // removable.
                if (touchDownTime != -1 && (upTime - touchDownTime <= Math.max(850, ViewConfiguration.getLongPressTimeout()) - 10) && isInClickArea && allowClickEvent) {
                    onIconClicked();
                }
                setIconPressed(false);
                alarmHelper.reset();
                gridManager.cancelLongPress();
                setIconPressed(false);
                break;

            default:
                break;
        }
        super.onTouchEvent(event);
        return true;
    }

    public final void postDynamicUpdate(long delayMillis) {
        postDynamicUpdateDelay(delayMillis, false);
    }

    @SuppressLint("NewApi")
    public void animToProgress(long duration, int state, boolean force) {
        iconState = state;
        // The request is skipped when the state is unchanged and not forced. It is always skipped
        // once the last state is 150. iconState is recorded even when skipped.
        if (lastIconState == state && !force || lastIconState == 150) {
            return;
        }
        if (!animateProgressEnabled) {
            return;
        }
        // The animator is reused. Cancel comes first so the running animation does not also land
        // its end value after the new range is set.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator.setIntValues(badgeRadius2, state);
        } else {
            progressAnimator = ValueAnimator.ofInt(badgeRadius2, state);
            progressAnimator.addUpdateListener(progressUpdateListener);
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // On end the final value becomes the drop index and the pickable flag is
                    // cleared. This also runs after cancel, because onAnimationEnd follows
                    // onAnimationCancel.
                    if (animation instanceof ValueAnimator) {
                        Integer value = (Integer) ((ValueAnimator) animation).getAnimatedValue();
                        setDropIndex(ItemIcon.this, value);
                    }
                    Logger.d(TAG, "animToProgress end ");
                    setPickable(ItemIcon.this, false);
                }
            });
        }
        progressAnimator.setDuration(duration);
        progressAnimating = true;
        progressAnimator.start();
    }

    public final void postDynamicUpdateDelay(long delayMillis, boolean isDragAnimation) {
        // Outside the global drawer process, updates are dropped while the launcher is missing or
        // the workspace is loading, unless the update comes from a drag animation.
        if (!LauncherApplication.isQuadeTixProcess() && (Launcher.getInstance() == null || Launcher.getInstance().isWorkspaceLoading()) && !isDragAnimation) {
            Logger.d(TAG, "postDynamicUpdateDelay post dynamic update return.");
            return;
        }
        final Handler handler = getHandler();
        if (handler != null) {
            // Only one update is pending per view. A repost replaces the previous one and restarts
            // its delay.
            handler.removeCallbacksAndMessages(dynamicUpdateToken);
            handler.postDelayed(pendingRunnable, dynamicUpdateToken, delayMillis);
        }
    }

    public void refreshTextSize() {
        Looper looper = Looper.getMainLooper();
        if (looper == null) {
            return;
        }

        // Text size is applied directly only on the main thread. Other threads post
        // refreshIconState to the launcher handler rather than updateTextSize, and do nothing if
        // no launcher handler exists.
        if (looper.isCurrentThread()) {
            updateTextSize();
        } else {
            Launcher launcher = Launcher.getInstance();
            if (launcher != null && launcher.getHandler() != null) {
                launcher.getHandler().post(this::refreshIconState);
            }
        }
    }

    /**
     * This is true only in the all apps state, for an app presenter whose info is not ready, in
     * layout mode 2.
     */
    public boolean canHandleClick() {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && Launcher.getInstance().isAllAppsState2()) {
            ItemPresenter currentPresenter = presenter;
            if (currentPresenter instanceof AppIconPresenter && currentPresenter.getInfo() != null
                    && !presenter.getInfo().isReady() && LauncherEnvironmentManager.getInstance().getLayoutMode() == 2) {
                return true;
            }
        }
        return false;
    }

    public void drawItemBackground(Canvas canvas, float scale) {
        ItemInfo2 info = getPresenter().getInfo();
        //针对分组控件
        if (info instanceof ComponentGroupInfo) {
            ItemInfo2 groupInfo = (ComponentGroupInfo) info;
            int spanx = groupInfo.getSpanX();
            int spany = groupInfo.getSpanY();
            ScaleConfig sc = ViewDescriptionManager.getInstance().title;
            // The background spans every cell plus the steps between them. For example, with a
            // span of 2 by 1, a cell width of 100 and a step of 110, the width is 210.
            int width = (int) (sc.getCellWidth() + (spanx - 1) * sc.getStepX());
            int height = (int) (sc.getCellHeight() + (spany - 1) * sc.getStepY());
            backgroundPaint.setStyle(Paint.Style.FILL);
            boolean needGroupDraw = false;
            if (DragController.getInstance().getDragObject() != null && DragController.getInstance().getDragObject().getDragView() != null
                    && DragController.getInstance().isDragging()
                    && DragController.getInstance().getDragObject().getDragView().getItemView() == this) {
                //如果是拖拽过程中的icon、即picked状态的icon，将绘制背景
                needGroupDraw = true;
            } else if (groupInfo.isPicked()) {
                needGroupDraw = true;
            } else if (info.getItemView() instanceof ComponentIcon) {
                //合并中的分组图标也绘制拖拽背景
                ComponentIcon componentIcon = (ComponentIcon) info.getItemView();
                needGroupDraw = componentIcon.getComponentIconMerging();
            }

            // The move colour is used only when the group needs it and the layout is not custom.
            // Otherwise the normal colour is used at alpha 178.
            if (needGroupDraw && !LauncherEnvironmentManager.getInstance().isCustomLayout()) {
                backgroundPaint.setColor(getResources().getColor(R.color.view_move_background_color, null));
            } else {
                backgroundPaint.setColor(getResources().getColor(R.color.normal_background_color, null));
                backgroundPaint.setAlpha(178);
            }
            // The radius and size are divided by scale so they keep their on-screen size under the
            // canvas scale. A scale of zero is not guarded.
            float radius = 6.0F / scale;
            canvas.drawRoundRect(0, 0, (int) (width / scale), (int) (height / scale),
                    radius, radius, backgroundPaint);
        } else {
            ScaleConfig sc = ViewDescriptionManager.getInstance().title;
            int spanx = info.getSpanX();
            int spany = info.getSpanY();
            int width = (int) (sc.getCellWidth() + (spanx - 1) * sc.getStepX());
            int height = (int) (sc.getCellHeight() + (spany - 1) * sc.getStepY());
            boolean needDraw = true;
            boolean needDrawNormal = false;
            DragController dragController = DragController.getInstance();
            DragObject dragObject = dragController.getDragObject();
            InfoItemView infoItemView = null;
            if (dragObject != null) {
                InfoItemView[] infoItemViews = dragObject.getDragViews();
                infoItemView = dragObject.getDragView();
                int itemNumInObject = dragObject.getDragViewCount();
                // A drag that comes from a folder page lets the open folder's own icon show as
                // picked.
                needDrawNormal = dragObject.getSource() instanceof FolderPagedView;
                // Other dragged items hide their background while dragging
                for (int i = 0; i < itemNumInObject; i++) {
                    // The lead dragged view is excluded, so it keeps its background.
                    if (infoItemViews[i].getItemView() == this
                            && infoItemViews[i].getItemView() != dragObject.getDragView().getItemView()) {
                        needDraw = !dragController.isDragging();
                    }
                }
            }
            backgroundPaint.setStyle(Paint.Style.FILL);
            boolean needDrawPicked = false;
            // Picked is shown in four cases. The item is marked picked outside a drag. The item is
            // the folder being dragged from. The item is a lit morph icon showing its own info.
            // The item is the lead drag view.
            if ((!dragController.isDragging() && info.isPicked())
                    || (dragController.isDragging() && (info instanceof FolderInfo) && needDrawNormal
                    && ((FolderPagedView) dragObject.getSource()).getFolderInfo() == info)
                    || (info.getItemView() instanceof MorphItemIcon
                    && info.getItemView() == this
                    && ((MorphItemIcon) info.getItemView()).getMorphIconNeedLight())
                    || (dragObject != null && dragObject.getDragView() != null && dragController.isDragging() && infoItemView.getItemView() == this)) {
                needDrawPicked = true;
            }
            if (needDrawPicked && !LauncherEnvironmentManager.getInstance().isCustomLayout()) {
                backgroundPaint.setColor(getResources().getColor(R.color.view_move_background_color, null));
            } else {
                backgroundPaint.setColor(getResources().getColor(R.color.normal_background_color, null));
                backgroundPaint.setAlpha(178);
            }
            if (needDraw) {
                float radius = 6.0F / scale;
                canvas.drawRoundRect(0, 0, width / scale, height / scale,
                        radius, radius, backgroundPaint);
            }
        }
    }

    public final void updateTextSize() {
        // The hidden container wins over the category layout, which wins over the all apps scale.
        // Every size is in pixels.
        if (isInHiddenContainer()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.icon_title_text_size_classify_hidden_area));
        } else if (LayoutMetrics.currentLayoutType() == 4 && getInfo() != null && getInfo().getCategoryId() >= 0L) {
            int fontSize = LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.icon_title_text_size_classify);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, IconTitleManager.getInstance().scaleDimension(fontSize));
        } else if (this instanceof AllAppIcon) {
            // All apps titles are drawn slightly larger than the shared title size.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, IconTitleManager.getInstance().getTitleTextSize() * 1.1066844F);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, IconTitleManager.getInstance().getTitleTextSize());
        }
    }

    @Override
    public void setEnabled2(boolean enabled) {
        // The badge flag and redraw change only when a badge exists. The enabled argument decides
        // only whether the hide is animated.
        final CharSequence title = presenter != null && presenter.getInfo() != null ? presenter.getInfo().getTitle() : null;
        if (notificationBadge != null) {
            notificationBadge.showOrHideBadge(false, enabled);
            setShowNotification(false, title + " hideNotificationBadge");
            invalidate();
        }
    }

    public void showNotificationBadge(int count, boolean animate) {
        if (notificationBadge == null) {
            // The drawer is created once and reused. Each call rebuilds the badge drawables for
            // the current count.
            notificationBadge = new BadgeDrawer(this, false);
        }
        notificationBadge.setNotificationNum(count);
        FolderPagedView folderPagedView = LauncherUtilities.findParentOfType(this, FolderPagedView.class);
        boolean isFolder = folderPagedView != null;
        // Inside a folder page the badge is sized by the launcher index limit instead of the
        // layout type.
        int type = isFolder ? LauncherUtilities.getLauncherIndexLimit() : LayoutMetrics.currentLayoutType();
        notificationBadge.setBadgeDrawables(BadgeRenderer.createBadgeDrawable(count, getContext(), type, false, compactBadge, getParentMorphState(), isSpecialContainer()), null);
        notificationBadge.setAnimDuration(220);
        notificationBadge.showOrHideBadge(true, animate);
        setShowNotification(true, "showNotificationBadge");
    }

    public void clearMorphState() {
        morphStateHolder.clear();
    }

    public final boolean isNeedRefreshDynamic(final long curVisibility, final long curScreenId, final long nowScreenId, final long id) {
        // This cast would throw if the parent were not a ViewGroup. A null parent gives a null
        // grandparent, which never refreshes.
        View parent = (ViewGroup) getParent();
        ViewGroup grandParent;
        if (parent != null) {
            grandParent = (ViewGroup) parent.getParent();
        } else {
            grandParent = null;
        }
        boolean isOriginFolderClickIcon = this instanceof OriginFolderClickIcon;
        boolean needRefresh = true;
        // An origin folder click icon in animation state 1 always refreshes. In any other state
        // its folder must still be on the screen with the given id.
        if (isOriginFolderClickIcon) {
            if (animationState != 1) {
                OriginFolderClickIcon icon = (OriginFolderClickIcon) this;
                if (icon.getOriginFolderIcon() == null || icon.getOriginFolderIcon().getInfo() == null
                        || icon.getOriginFolderIcon().getInfo().getScreenId() != id) {
                    needRefresh = false;
                }
            }
        } else if (grandParent == null || !(grandParent instanceof HotseatCellLayout) && !(grandParent instanceof OriginFolderIcon)
                && (!(grandParent instanceof CellLayout) && !(grandParent instanceof OblaLinView) && !isInSpecialContainer()
                ? !isInHiddenContainer()
                : animationState != 1 && curScreenId != id)) {
            // Outside hotseat and origin folders, only icons on the target screen are refreshed
            needRefresh = false;
        }

        Logger.d(TAG, "isNeedRefreshDynamic canRefreshInCellLayout"
                + " parent=" + parent + ", grandParent =" + grandParent
                + "instanceof = " + isOriginFolderClickIcon + ", needRefresh =" + needRefresh
                + ", currentWorkspaceScreenId =" + curScreenId + ", screenId =" + id);
        return needRefresh;
    }

    @Override
    public void setInvisible(boolean visible) {
        if (hoverTranslator == null) {
            return;
        }
        hoverTranslator.showOrHideBadge(false, visible);
    }
}
