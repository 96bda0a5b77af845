/*
 * Hosts one activity-backed widget cell on the launcher. The container holds a live
 * LauncherActivityView inside a LauncherActivityViewParent, a ProgressImageView that shows the
 * info's preview bitmap, a title TextView, and badge overlays that it paints itself in
 * dispatchDraw. Touch events go first through dispatchTouchEvent, which tracks the moved flag.
 * onInterceptTouchEvent then decides whether the hosted view or this container gets the gesture,
 * and onTouchEvent starts a drag through itemCallbacks.onStart or reports a tap through onStop.
 * The lifeState field, set from outside, decides when the live view replaces the preview image.
 * The removal paths delete the item, detach and release the view, and free the app widget id on a
 * background executor.
 */
package com.evmerel.launcher2.bubblet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.quickstep.VivoLauncherHelper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.bubblet.ActivityViewManager.WidgetLifecycleEvent;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.LauncherAppWidgetViewInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetProviderInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.allapps.AllWidgetContainerView;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.BadgeIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.util.graphics.ProgressImageView;

import app.launcher.accessibility.TalkBackManager;
import app.anim.IconDrawables;
import anim2.AnimatorCallbackAdapter;
import app.uninstall2.AppExecutors;
import app.uninstall2.PresenterView;
import app.launcher.contract.EditModeListener;
import app.launcher.contract.ItemCallbacks;
import app.launcher.contract.TitledView;
import app.deform.DeformIconStyleManager;
import app.drag.DragController;
import app.drag.DragObject;
import app.drag.InfoItemView;
import launcher.event.WidgetEventControl;
import app.grid.CheckLongPressHelper;
import app.grid.DelayedTask;
import iconstyle.VivoAnimationUtils;
import app.launcher.layout.LayoutMetrics;
import log2.Logger;
import app.launcher.DataWorkerThread;
import app.launcher.MultiPickManager;
import app.layout.metrics.ScaleConfig;
import app.layout.metrics.ViewDescriptionManager;
import app.workspace.AllAppsContainerPresenter;
import app.workspace.CellPresenter;
import app.workspace.ProgressImageViewPresenter;
import workspace.WorkspacePresenter;
import app.ringtone.RingtonePlayer;
import app.launcher.style.PelsaLiaManager;
import app.theme.ThemeUtils;
import app.toast.ToastUtil;
import app.util3.CopyableBitmapDrawable;
import app.util3.FolderIconUtilities;
import app.util3.LauncherConfig;
import app.util3.LauncherUtilities;
import app.widget.AppWidgetBitmapUtil;
import app.widget.AppWidgetPressAnimHelper;
import app.widget.WidgetActiveShareManager;

/**
 * Acts as a presenter-driven item view: getInfo always goes through the ItemCallbacks presenter.
 * Until setPresenter has been called, most methods that need the info return early or do nothing.
 */
public class LauncherActivityViewContainer extends RelativeLayout implements TitledView,
	PresenterView<ItemCallbacks>, Launcher.ActivityLifecycleListener,
	LauncherActivityView.LauncherActivityViewListener, View.OnTouchListener, EditModeListener {
	private static final String TAG = "LauncherActivityViewContainer";

    /**
     * Curve and per-phase length used by showActivityViewAnim. The set's duration is applied to
     * both fade phases, and they run one after the other, so the whole cross-fade takes 2 × 1500 =
     * 3000 ms.
     */
    public PathInterpolator interpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public long animDuration = 1500L;
    /**
     * Holds the cross-fade from showActivityViewAnim. It is replaced on every call, and
     * isCellAnimRunning and resetCellAnim read it.
     */
    public AnimatorSet showAnim;

    /**
     * Looked up in onFinishInflate. Many methods below dereference activityView, parentView,
     * defaultImageView and titleView directly, so they must not be called before inflation has
     * finished.
     */
    public LauncherActivityView activityView = null;
    public TextView titleView = null;
    /**
     * Either 0 or 1, as set by refreshTitleStyle. updateTitleStyle reads it to pick the title
     * colour and shadow for items whose info container is negative.
     */
    public int titleBgStyle = 0;
    public ProgressImageView defaultImageView;
    public ImageView maskImage;
    public LauncherActivityViewParent parentView;
    /**
     * Both badges are created lazily: unpickedBadge by ensureUnPickedBadge and pickedBadge by
     * showPickedIcon. dispatchDraw paints them over the children. In every badge-flag switch in
     * this class, flag 0 means unpickedBadge and flag 1 means pickedBadge.
     */
    public BadgeIcon unpickedBadge = null, pickedBadge = null;
    /**
     * Refreshed from the theme on each refreshIconPreview call. The preview badge's drawProgress
     * reads it to size its expansion and vertical offset.
     */
    public int iconRadius;
    public ImageView contentImage = null;
    /**
     * Shared by drawSelectionBackground, which sets the style and colour, and sometimes the alpha,
     * on every call before drawing.
     */
    public Paint paint = new Paint();

    public int paddingX = 0;
    public int paddingY = 0;
    public Context context;

    public ItemCallbacks itemCallbacks;

    /**
     * Unscaled size of parentView, recorded by updateBounds next to the scaled rectangle kept in
     * tmpRect.
     */
    public float measuredWidth, measuredHeight;
    /**
     * Scale of parentView saved by showTitleAlphaAnim before the title appears. hideTitleAlphaAnim
     * animates back to it, so the default of 1.0 applies if hide runs without an earlier show.
     */
    public float widgetScaleX = 1.0f, widgetScaleY = 1.0f;
    /**
     * Platform touch slop in pixels. dispatchTouchEvent compares against it to set moved, and
     * onInterceptTouchEvent to cancel a pending long press.
     */
    public int touchSlop;

    public AppWidgetPressAnimHelper pressAnimHelper;
    /**
     * Reset on every ACTION_DOWN in dispatchTouchEvent and set once the finger passes touchSlop on
     * either axis. On ACTION_UP, onTouchEvent skips the onStop tap while it is set.
     */
    public boolean moved = false;
    /**
     * Down and latest move positions seen by dispatchTouchEvent, in this view's coordinates. They
     * are kept apart from lastMotionX/Y, which the intercept and touch handlers write.
     */
    public float downX;
    public float downY;
    public float moveX;
    public float moveY;

    /**
     * Built by refreshIconPreview. dispatchDraw paints it under the children, unlike the pick
     * badges, which are painted on top.
     */
    public BadgeIcon previewBadge;
	/**
	 * Rectangle of parentView in drag layer coordinates, written by updateBounds. It is scaled by
	 * the descendant scale and shifted by parentView's padding.
	 */
	public Rect tmpRect = new Rect();
    public Float initScale; // 初始缩放比例
    /**
     * Current title alpha while a show or hide animation runs. It ends at 1 after a show and 0
     * after a hide.
     */
    public float titleAlpha = 0;
    /**
     * Gates the animated title paths and applyScaleIfHidden. hideTitleAlphaAnim clears it when it
     * finishes.
     */
    public boolean exploreTitleShow = false;

    public LauncherActivityViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherActivityViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // timeoutListener is an instance field initialiser, so it is already assigned when this
        // body runs after super(). The delayed task can fire onStart as soon as a touch schedules
        // it.
        delayedTask = new DelayedTask();
        delayedTask.mListener = timeoutListener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = context;
        Resources res = getResources();
        // Resources can only be missing in unusual hosts such as tools. In that case both paddings
        // stay 0.
        if (res != null) {
            paddingX = res.getDimensionPixelOffset(R.dimen.icon_preview_padding_horizontal);
            paddingY = res.getDimensionPixelOffset(R.dimen.icon_preview_padding_vertical);
        }
        // The press animation helper gets this container as its target. onInterceptTouchEvent,
        // dispatchTouchEvent, onWindowVisibilityChanged and the long-click listener drive it.
        pressAnimHelper = new AppWidgetPressAnimHelper(this);
    }

    @Override
	public LauncherActivityViewInfo getInfo() {
		// Returns null until a presenter is set. The presenter's info is cast without a type
		// check, so callers must only bind presenters that carry a LauncherActivityViewInfo.
		return getPresenter() != null ? (LauncherActivityViewInfo)getPresenter().getInfo() : null;
    }

    @Override
    public ItemCallbacks getPresenter() {
        return itemCallbacks;
    }

    @Override
    public void setPresenter(ItemCallbacks delegate) {
        itemCallbacks = delegate;
    }

    /**
     * A non-empty title on the bound info always wins over the argument. For example,
     * setTitle("A") with an info title of "B" shows "B". A null argument with no info title leaves
     * the text unchanged.
     */
    public void setTitle(String title) {
        if (getInfo() != null && !TextUtils.isEmpty(getInfo().getTitle())) {
            title = getInfo().getTitle().toString();
        }

        if (titleView != null && title != null) {
            setText(title);
        }
    }

    @Override
    public String getTitle() {
        // Never returns null: the result is an empty string when the title view or its text is
        // missing.
        return (titleView != null && titleView.getText() != null) ? titleView.getText().toString() : "";
    }

    public void setTitleAlpha(boolean select) {
        // Shows the title only when animations are disabled and select is true. Every other
        // combination hides it, so with animations on, the title stays hidden here and appears
        // only through showTitleAlphaAnim.
        if (LauncherEnvironmentManager.getInstance().isAnimDisabled() && select) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setAlpha(1.0f);
        } else {
            titleView.setVisibility(View.GONE);
            titleView.setAlpha(0.0f);
        }
    }

    public void setTitleBgStyle(int titleBgStyle) {
        this.titleBgStyle = titleBgStyle;
    }

    public void refreshTitleStyle() {
        // A white wallpaper background selects style 1. updateTitleStyle is then called at once,
        // so the new colours apply without waiting for another refresh.
        if (LauncherWallpaperManager.getInstance().isWhiteBackgroundState()) {
            setTitleBgStyle(1);
        } else {
            setTitleBgStyle(0);
        }
        // updateTitleStyle takes its colours from titleBgStyle and the info's container, not from
        // this -1 argument.
        updateTitleStyle(-1);
    }

    public void setExploreTitleShow(boolean exploreTitleShow) {
        this.exploreTitleShow = exploreTitleShow;
    }

    private void setText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }


    /**
     * Returning true takes the rest of the gesture away from the children, so this container's
     * onTouchEvent handles it. Returning false lets the hosted live view receive the touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.e(TAG, "onInterceptTouchEvent launcher is null , return false ");
            return false;
        }

        // While the tips frame animation is running, every event is intercepted so the hosted view
        // cannot react during it.
        if (VivoAnimationUtils.getInstance().isTipsFrameAnimRunning()) {
            Logger.i(TAG, "onInterceptTouchEvent TipsFrameAnim, return true ");
            return true;
        }

        // Long-press tracking happens here only outside drag state. During a drag, onTouchEvent's
        // delayedTask handles long presses.
        if (!launcher.isInDragState()) {
            // A fresh down clears any long-press check still pending from an earlier gesture
            // before a new one is posted below.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                longPressHelper.cancelLongPress();
                Logger.d(TAG, "onInterceptTouchEvent isInDragState = " + launcher.isInDragState());
            }

            // Once the long-press callback has run, the rest of this gesture is intercepted, so
            // the hosted view does not also see it as a tap.
            if (longPressHelper.mHasPerformedLongPress) {
                longPressHelper.cancelLongPress();
                return true;
            }
            final int action = ev.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                // Starts the press animation, records the point and time that the slop checks here
                // and in onTouchEvent compare against, and posts the long-press check.
                case MotionEvent.ACTION_DOWN: {
                    if (!launcher.isInDragState()) {
                        pressAnimHelper.onPressDown();
                    }
                    lastMotionX = ev.getX();
                    lastMotionY = ev.getY();
                    lastTouchTime = System.currentTimeMillis();
                    Logger.d(TAG, "onInterceptTouchEvent mLastMotionX= " + lastMotionX + "; mLastMotionY="
                            + lastMotionY);
                    longPressHelper.postCheckForLongPress();
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    final float x = ev.getX();
                    final float y = ev.getY();
                    // Each axis is compared separately against touchSlop. With a slop of 8, a move
                    // from (100, 100) to (105, 110) gives yDiff 10 > 8 and cancels. This calls the
                    // overridden cancelLongPress, which also cancels delayedTask.
                    final int xDiff = (int) Math.abs(x - lastMotionX);
                    final int yDiff = (int) Math.abs(y - lastMotionY);
                    final int xPaddedSlop = touchSlop;
                    final int yPaddedSlop = touchSlop;
                    if (xDiff > xPaddedSlop || yDiff > yPaddedSlop) {
                        cancelLongPress();
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                    longPressHelper.cancelLongPress();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    longPressHelper.cancelLongPress();
                    break;
            }
        }

        // Outside drag and edit mode, the children keep the gesture if the launcher is not in menu
        // state, or if the last down fell inside the top-left 50 × 50 px corner. The exception is
        // when the container sits under an AllWidgetContainerView. A menu-state touch elsewhere,
        // and any touch while dragging or editing, is intercepted.
        if (!launcher.isInDragState() && !launcher.isInEditMode()) {
            if (Launcher.getInstance() == null || !Launcher.getInstance().isMenuState() || ((lastMotionX < 50 && lastMotionY < 50))) {
                // Reaches the fifth ancestor, or the third when the direct parent is a DragLayer,
                // and tests it for AllWidgetContainerView. The depth therefore depends on how
                // deeply the widget list nests this view.
                ViewParent parent = getParent();
                if (parent != null && !(parent instanceof DragLayer)) {
                    parent = parent.getParent().getParent();
                }
                if (parent != null) {
                    parent = parent.getParent();
                }
                if (parent != null) {
                    parent = parent.getParent();
                }
                if (parent instanceof AllWidgetContainerView) {
                    return true;
                }
                return false;
            }
        } else {
            return true;
        }

        return true;
    }

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if(view instanceof ImageView){
			// Lifting a finger from any ImageView with this listener removes the widget; the
			// touch is consumed.
			if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
				removeAppWidget(true);
			}
			return true;
		}else{
			// Views other than ImageView do not consume the event, so their normal handling
			// continues.
			return false;
		}
	}

    public void showContentImage() {
        // Shown only in menu state with an unlocked layout and a running launcher. dispatchDraw
        // also makes contentImage visible on every draw, whatever the state.
        if (LauncherEnvironmentManager.getInstance().isLayoutLocked()) {
            return;
        }

        if (Launcher.getInstance() == null) {
            Logger.d(TAG, "launcher is null");
            return;
        }

        if (!Launcher.getInstance().isMenuState()) {
            return;
        }

        if (contentImage == null) {
            return;
        }
        contentImage.setVisibility(View.VISIBLE);
    }

    public void showCurrentInfoImage() {
        LauncherActivityViewInfo currentInfo = getInfo();
        // Puts the preview bitmap on top by hiding parentView through alpha only. Its visibility
        // and layout stay unchanged, so the live view keeps its place.
        if (defaultImageView == null || currentInfo == null) {
            return;
        }
        Bitmap bitmap = currentInfo.getPreviewBitmap();
        defaultImageView.setImageBitmap(bitmap);
        defaultImageView.setVisibility(View.VISIBLE);
        defaultImageView.setAlpha(1.0f);
        if (parentView != null) {
            parentView.setAlpha(0.0f);
        }
    }

    @Override
    public void setEnabled2(boolean enabled) {
    }

    @Override
    public void setTitleSelected(boolean selected) {
        // Hides the unpicked badge. The selected argument only chooses whether the hide animates,
        // matching the setVisible(visible, animate) use elsewhere.
        if (unpickedBadge == null) {
            return;
        }
        unpickedBadge.setVisible(false, selected);
    }

    @Override
    public void setColor(int color) {
        // The colour argument is treated as a badge flag: 1 for picked, 0 for unpicked. For
        // example, setColor(1) on an item not in MultiPickManager's picked list sets the picked
        // badge's alpha but shows nothing. Other values only log.
        Logger.d(TAG, "showBadgeIconForFolderAnim: title = " + getTitle() + ",badgeFlag = " + color);

        setBadgeAlpha(color, 400);
        showBadgeFor(color, true);
    }

    private void setPickedBadge(boolean circle) {
        // The picked badge uses IconDrawables' main icon and the unpicked badge its alternative
        // icon. The circle flag comes from the folder-ancestor test in the callers.
        Drawable inner = IconDrawables.getIcon(circle);
        pickedBadge.setIcon(inner, null);
    }

    private void setUnPickedBadge(boolean circle) {
        Drawable outer = IconDrawables.getAltIcon(circle);
        unpickedBadge.setIcon(outer, null);
    }

    /**
     * Applies alpha only to the badge the flag names, and only if that badge already exists.
     * Unknown flags are ignored.
     */
    public void setBadgeAlpha(int badgeFlag, int alpha) {
        switch (badgeFlag) {
            case 1:
                if (pickedBadge != null) {
                    pickedBadge.setAlpha(alpha);
                }
                break;
            case 0:
                if (unpickedBadge != null) {
                    unpickedBadge.setAlpha(alpha);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void clearSelection() {
        // With no unpicked badge yet, it is only created here, not shown. Otherwise both badge
        // icons are applied again with the current shape flag, so the icons follow a move into or
        // out of a folder.
        if (unpickedBadge == null) {
            ensureUnPickedBadge();
        } else {
            // The flag is true when no FolderPagedView is found among this view's ancestors. That
            // value is passed as the circle argument.
            boolean isFolder = (FolderPagedView) LauncherUtilities.findParentOfType(
                    LauncherActivityViewContainer.this, FolderPagedView.class) == null;
            setUnPickedBadge(isFolder);
            if (pickedBadge != null) {
                setPickedBadge(isFolder);
            }
        }
    }


    @Override
    public void setVisible(boolean visible) {
        if (pickedBadge == null) {
            return;
        }
        // Hides the picked badge. The visible argument only decides whether the hide animates.
        pickedBadge.setVisible(false, visible);
    }

    @Override
    public void setIndex(int index) {
        // The index is treated as a badge flag, with 400 as the alpha.
        setSize(index, 400);
    }

    @Override
    public void setSize(int badgeFlag, int size) {
        // size is used as the alpha for the badge that badgeFlag names. For flag 1, the picked
        // badge is hidden with animation and marked active. For flag 0, the view is marked
        // selected and the unpicked badge marked active. clearBadgeAnim later uses the active mark
        // to show the badge again.
        setBadgeAlpha(badgeFlag, size);
        switch (badgeFlag) {
            case 1:
                if (pickedBadge != null) {
                    setVisible(true);
                    pickedBadge.setActive(true);
                }
                break;
            case 0:
                if (unpickedBadge != null) {
                    setSelected(true);
                    unpickedBadge.setActive(true);
                }
                break;
            default:
                break;
        }
    }

    public void showPickedIcon(boolean animate) {
        // Same guards as showUnPickedBadge: nothing happens with a locked layout, no launcher, or
        // outside menu state. The badge is not created in those cases.
        if (LauncherEnvironmentManager.getInstance().isLayoutLocked()) {
            return;
        }

        if (Launcher.getInstance() == null) {
            Logger.d(TAG, "launcher is null");
            return;
        }

        if (!Launcher.getInstance().isMenuState()) {
            return;
        }

        if (pickedBadge == null) {
            // Created once with clipping turned off and a 250 ms EASE scale animation. Later calls
            // only toggle its visibility.
            pickedBadge = new ItemIcon.ItemIconTranslator(this, false) {
                public boolean isClipEnabled() {
                    return false;
                }
            };
            boolean isFolder = (FolderPagedView) LauncherUtilities.findParentOfType(
                    LauncherActivityViewContainer.this, FolderPagedView.class) == null;
            setPickedBadge(isFolder);
            pickedBadge.setScaleAnimation(250, BadgeIcon.EASE);
        }

        pickedBadge.setVisible(true, animate);
    }

    public final void ensureUnPickedBadge() {
        if (unpickedBadge == null) {
            // While a progress value other than -1 is set and the launcher is in MENU_HAND, the
            // badge draws its progress instead of its icon. It uses a 350 ms EASE_OUT scale
            // animation.
            unpickedBadge = new ItemIcon.ItemIconTranslator(this, false) {
                @Override
                public void draw(Canvas c) {
                    if (getProgress() != -1.0f && LauncherActivityViewContainer.this.isMenuHandState()) {
                        drawProgress(c, getProgress());
                    } else {
                        super.draw(c);
                    }
                }
            };
            boolean isFolder = (FolderPagedView) LauncherUtilities.findParentOfType(
                    LauncherActivityViewContainer.this, FolderPagedView.class) == null;
            setUnPickedBadge(isFolder);
            unpickedBadge.setScaleAnimation(350, BadgeIcon.EASE_OUT);
        }
    }

    /**
     * True only for the MENU_HAND state. A missing launcher counts as false.
     */
    public boolean isMenuHandState() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return false;
        }
        Launcher.LauncherState launcherState = launcher.getLauncherState();
        switch (launcherState) {
            case MENU_HAND:
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows the picked badge (the item was added to the multi-pick list).
     */
    public void showPickState(boolean animate) {
        showPickedIcon(animate);
    }

    /**
     * Hides the picked badge, leaving the unpicked one as it is.
     */
    public void hidePickState(boolean animate) {
        if (pickedBadge != null) {
            pickedBadge.setVisible(false, animate);
        }
    }

    /**
     * Drops the pick: the picked badge is hidden and the view's normal look restored.
     */
    public void cancelPickState(boolean animate) {
        hidePickState(animate);
        restorePickStyle(animate);
    }

    /**
     * Brings the view back to full opacity after it was dimmed while picked or dragged.
     */
    public void restorePickStyle(boolean animate) {
        if (animate) {
            // animate() fades from the current alpha to 1 over 250 ms. Without animation, the
            // alpha jumps to 1 at once.
            animate().alpha(1.0f).setDuration(250L).start();
        } else {
            setAlpha(1.0f);
        }
    }

    /**
     * Entering the edit menu shows the unpicked badge, so the item can be picked.
     */
    public void enterMenuState(boolean animate) {
        showUnPickedBadge(animate);
    }

    /**
     * Leaving the edit menu hides the unpicked badge.
     */
    public void exitMenuState(boolean animate) {
        if (unpickedBadge != null) {
            unpickedBadge.setVisible(false, animate);
        }
    }

    /**
     * In the hand (batch move) state the unpicked badge draws its progress, so it is created if
     * needed and the view is redrawn.
     */
    public void enterHandState() {
        ensureUnPickedBadge();
        invalidate();
    }

    public void showUnPickedBadge(boolean animate) {
        if (LauncherEnvironmentManager.getInstance().isLayoutLocked()) {
            return;
        }

        if (Launcher.getInstance() == null) {
            Logger.d(TAG, "launcher is null");
            return;
        }

        if (!Launcher.getInstance().isMenuState()) {
            return;
        }

        // The badge is reset on every show, not only when it is first created, and then made
        // visible.
        ensureUnPickedBadge();
        unpickedBadge.reset();
        unpickedBadge.setVisible(true, animate);
    }

    @Override
    public void cancelLongPress() {
        // Clears all three long-press sources: the platform's pending check, longPressHelper's
        // posted check, and the drag-state delayedTask. None of them can then call
        // itemCallbacks.onStart once the finger has moved.
        super.cancelLongPress();
        longPressHelper.cancelLongPress();
        delayedTask.cancel();
    }

    public void updateIconPreview(boolean animate) {
        if (previewBadge == null) {
            return;
        }

        // The second update argument carries the animate choice; the other two stay fixed.
        if (animate) {
            previewBadge.update(false, true, true);
        } else {
            previewBadge.update(false, false, true);
        }
    }

    public boolean hasIconPreview() {
        if (previewBadge == null) {
            return false;
        }
        // False when no preview badge has been built yet; otherwise it reflects whether the badge
        // is shown.
        return previewBadge.isShown();
    }

    public void refreshIconPreview(boolean animate) {
        // The radius is refreshed before the badge is built or reused, because drawProgress reads
        // this field on each draw.
        iconRadius = ThemeUtils.getIconRadius();

        int width = getWidth();
        int height = getHeight();
        Bitmap preview = null;
        // A preview is built only for an info whose container is -100. Any other container, or a
        // null preview, returns before the badge is touched, so an earlier preview stays as it
        // was.
        if (getPresenter() != null && getPresenter().getInfo() != null && getPresenter().getInfo().getContainer() == -100L) {
            // Twice the configured left widget padding is taken off both sides. For example,
            // padding 8 on a 200 × 200 view gives a 184 × 184 preview.
            int inset = (int) (LauncherConfig.getInstance().getWidgetPaddingLeft() * 2.0f);
            preview = FolderIconUtilities.createFolderPreview(
                     0, width - inset, height - inset);
        }
        if (preview == null) {
            return;
        }
        CopyableBitmapDrawable previewDrawable = new CopyableBitmapDrawable(getResources(), preview);

        if (previewBadge == null) {
            // The anonymous badge captures the local width and height from the call that first
            // created it. Later refreshes reuse this badge, so it keeps centring on the size from
            // that first call.
            previewBadge = new BadgeIcon(this, false) {
                @Override
                public void drawProgress(Canvas c, float value) {
                    Drawable outerIcon = getBadgeDrawable();
                    if (outerIcon == null) {
                        return;
                    }
                    int iw = outerIcon.getIntrinsicWidth();
                    int ih = outerIcon.getIntrinsicHeight();
                    // The badge grows by expansion × 2 × value on each axis, rounded to the
                    // nearest pixel. For example, intrinsic width 100, expansion 4 and value 0.5
                    // give 100 + 4 + 0.5, which truncates to 104 px. It is centred in the
                    // container and moved down by the global Y offset.
                    float expanse = FolderIconUtilities.getPreviewExpansion(iconRadius) * 2.0f * value;
                    int uw = (int) (iw + expanse + 0.5f);
                    int uh = (int) (ih + expanse + 0.5f);
					int offsetY = DeformIconStyleManager.getInstance().getGlobalTranslateY(LayoutMetrics.getLayoutStyle(), 0, iconRadius);
                    c.save();
                    // A value of exactly 0 draws fully transparent. Any other value draws fully
                    // opaque, so the fade is only in size.
                    outerIcon.setAlpha(value == 0 ? 0 : 255);
                    c.translate((width - uw) / 2f, (height - uh) / 2f + offsetY);
                    c.clipRect(new Rect(0, 0, uw, uh));
                    outerIcon.setBounds(0, 0, uw, uh);
                    outerIcon.draw(c);
                    c.restore();
                }
            };
        }
        previewBadge.setIcon(previewDrawable, null);
        if (animate) {
            previewBadge.setVisible(true, true);
        } else {
            previewBadge.setVisible(true, false);
        }
    }

    public boolean isBackStage() {
        // PAUSED, STOPPED and DESTROYED count as background states. CREATED, RESUMED and
        // SHOW_WIDGET do not.
        boolean isBackStage = lifeState == WidgetLifecycleEvent.PAUSED
                || lifeState == WidgetLifecycleEvent.STOPPED || lifeState == WidgetLifecycleEvent.DESTROYED;
        Logger.d(TAG, "isBackStage " + isBackStage + "; " + lifeState);
        return isBackStage;
    }

    /**
     * The hosted activity paused too often in a short time: its last frame is shown as a still
     * image and the live view is hidden until the widget is opened again.
     */
    public void onWidgetPauseThrottled() {
        LauncherActivityViewInfo currentInfo = getInfo();
        if (defaultImageView == null || currentInfo == null) {
            return;
        }
        Bitmap bitmap = currentInfo.getPreviewBitmap();
        defaultImageView.setImageBitmap(bitmap);
        defaultImageView.setVisibility(View.VISIBLE);
        defaultImageView.setAlpha(1.0f);
        if (activityView != null) {
            // Unlike showCurrentInfoImage, this hides the live view itself and leaves parentView's
            // alpha as it is.
            activityView.setVisibility(INVISIBLE);
        }
    }

    public void showWidgetLocalPreview() {
        Logger.d(TAG, "showWidgetLocalPreview");
        LauncherActivityViewInfo currentInfo = getInfo();
        if (defaultImageView == null || currentInfo == null) {
            return;
        }
        Bitmap bitmap = currentInfo.getPreviewBitmap();
        defaultImageView.setImageBitmap(bitmap);
        defaultImageView.setVisibility(View.VISIBLE);
        defaultImageView.setAlpha(1.0f);
        // The progress presenter is attached once, keyed by the info's package name. Later calls
        // reuse it.
        if (defaultImageView.getPresenter() == null) {
            defaultImageView.setPresenter(new ProgressImageViewPresenter(
                    currentInfo.getPackageName(), defaultImageView));
        }
        if (parentView != null) {
            parentView.setAlpha(0.0f);
        }
        if (activityView != null) {
            activityView.setVisibility(INVISIBLE);
        }
        if (titleView != null) {
            // The title switches to the download text. A later setTitle still prefers the info's
            // own title when that one is not empty.
            setText(context.getString(R.string.widget_in_download));
        }
    }

    public void showWidgetView() {
        if (parentView != null) {
            parentView.setVisibility(View.VISIBLE);
            parentView.setAlpha(1.0f);
			if(getInfo() != null){
				// Only an app widget id of -1001 together with a LauncherAppWidgetProviderInfo
				// provider passes false. Every other case, including a missing info, passes true.
				if((((LauncherActivityViewInfo) getInfo()).getAppWidgetId() == -1001)
						&& (((LauncherActivityViewInfo) getInfo()).getProviderInfo() instanceof LauncherAppWidgetProviderInfo)) {
					parentView.updateActivityAndImageViewVisible(false);
				}else{
					parentView.updateActivityAndImageViewVisible(true);
				}
			}else{
				parentView.updateActivityAndImageViewVisible(true);
			}
        }
    }

    @Override
    public void hideTitle() {
        // Despite its name, this settles both badges. Each gets alpha 250 and, if setSize marked
        // it active, is shown again without animation and unmarked.
        clearBadgeAnim(unpickedBadge, 0);
        clearBadgeAnim(pickedBadge, 1);
    }

    public final void clearBadgeAnim(BadgeIcon badgeIcon, int badgeFlag) {
        if (badgeIcon != null) {
            badgeIcon.setAlpha(250);
            if (badgeIcon.isActive()) {
                showBadgeFor(badgeFlag, false);
                badgeIcon.setActive(false);
            }
        }
    }

    public final void showBadgeFor(int badgeFlag, boolean animate) {
        switch (badgeFlag) {
            case 1:
                // The picked badge is shown only for items in MultiPickManager's picked list. This
                // path needs a presenter with an info.
                if(!MultiPickManager.getInstance().getPickedItems().contains(getPresenter().getInfo())) {
                    return;
                }
                showPickedIcon(animate);
                break;
            case 0:
                showUnPickedBadge(animate);
                break;
            default:
                break;
        }
    }

    public void setFolderClosing(long duration) {
        if (activityView != null) {
            // The live view is told, for the given duration, not to release its surface while the
            // folder closes.
            activityView.setNotReleaseSurface(true, duration);
        }
    }

    public void setFolderOpening(long duration) {
        Logger.d(TAG, "setFolderOpening  " + activityView.isActivated() + "; " + lifeState);
        // If the live view is not activated and the widget is in a background state or still
        // CREATED, the preview and the live view are both forced visible at full alpha. Otherwise
        // parentView decides through updateActivityAndImageViewVisible(true). That path needs a
        // non-null parentView.
        if (parentView != null && activityView != null
                && !activityView.isActivated() && (isBackStage() || lifeState == WidgetLifecycleEvent.CREATED)) {
            defaultImageView.setAlpha(1.0f);
            defaultImageView.setVisibility(View.VISIBLE);
            activityView.setAlpha(1.0f);
            activityView.setVisibility(View.VISIBLE);
            parentView.setAlpha(1.0f);
            return;
        }
        parentView.updateActivityAndImageViewVisible(true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Launcher.getInstance() != null) {
            // Registering while attached lets onActivityResumed reach this container.
            // onDetachedFromWindow removes it, so a detached container stops receiving lifecycle
            // callbacks.
            Launcher.getInstance().addActivityLifecycleListener(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Launcher.getInstance() != null) {
            Launcher.getInstance().removeActivityListener(this);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Every view is cast from a fixed layout id, so the inflated layout must contain all of
        // them with matching types.
        maskImage = (ImageView) findViewById(R.id.bubble_mask_iv);
        parentView = (LauncherActivityViewParent) findViewById(R.id.bubble_fl);
        activityView = (LauncherActivityView) findViewById(R.id.bubble);
        activityView.setOnLauncherActivityViewListener(this);
        defaultImageView = (ProgressImageView) findViewById(R.id.default_iv);
        // The preview starts opaque and parentView transparent, so the preview image shows until a
        // show animation or lifecycle update brings the live view in.
        defaultImageView.setAlpha(1.0f);
        parentView.setAlpha(0.0f);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PelsaLiaManager.getInstance().getTitleTextSize(false, titleView, false));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title starts with the same rule setTitleAlpha uses for a selected item. It is
        // visible only when animations are disabled.
        if (LauncherEnvironmentManager.getInstance().isAnimDisabled()) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setAlpha(1.0f);
        } else {
            titleView.setVisibility(View.GONE);
            titleView.setAlpha(0.0f);
        }

        contentImage = (ImageView) findViewById(R.id.content_image);
        contentImage.setContentDescription(
                context.getString(R.string.accessibility_shortcuts)
                        + context.getString(R.string.text_badge_share_card));
        // contentImage and maskImage start transparent even though contentImage is set visible on
        // draw. Their alpha must be raised elsewhere for them to appear.
        contentImage.setAlpha(0.0f);

        maskImage.setAlpha(0.0f);
    }

    public double computeMinScale(int width, int height) {
        // Each axis gives (side × scale − margin) / (side × scale) × scale. For example, width
        // 300, scaleX 1 and margin 20 give 280 / 300 ≈ 0.933. The smaller of the two axis values
        // is returned, so the bitmap keeps its aspect ratio.
        double minScaleX = (double) computeRatio(getWidth() * getScaleX(), width) * getScaleX();
        double minScaleY = (double) computeRatio(getHeight() * getScaleY(), height) * getScaleY();
        return (minScaleY > minScaleX) ? minScaleX : minScaleY;
    }

    public double computeRatio(float view, int box) {
        float margin = LauncherUtilities.getWidgetMargin();
        // The division is in float: a zero-size view gives negative infinity, or NaN when the
        // margin is also 0, rather than an exception.
        return (view - margin) / view;
    }

    /**
     * animateRemove uses the scale and fade curves with longAnimDuration. Each of the two
     * durations is 250 ms.
     */
    public static PathInterpolator scaleInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    public static PathInterpolator fadeInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    public static PathInterpolator scaleInterpolatorAlt = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    public static PathInterpolator fadeInterpolatorAlt = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    public static long longAnimDuration = 250;
    public static long shortAnimDuration = 250;

    /**
     * 移除Cell View接口
     *
     * @param animate           boolean
     *
     */
    public void removeAppWidget(final boolean animate) {
		// Delegates with extraAnim set, so the screens are refreshed after removal.
		removeWidgetView(animate, true);
    }

    public final void removeWidgetView(final boolean animate, final boolean extraAnim) {
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }

        final ItemInfo2 info = getInfo();
        if (info == null) {
            return;
        }

        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer != null) {
            // The drag layer is locked at the start. It is unlocked only inside the background
            // task below, which runs only when the app widget id is above -1.
            dragLayer.lockScreen(true, 500, "removeAppWidget");
        }
        // The item data is deleted before the screen lookup. If no CellLayout matches the screen
        // id, the data is gone but this view stays attached.
        info.deleteItem(launcher);
        CellLayout layout = launcher.getWorkspace().getScreenWithId(info.getLocation().getScreenId());
        if (layout == null) {
            Logger.d(TAG, "remove App Widget , but layout is null !");
            return;
        }

        layout.removeView(this);
        Logger.d(TAG, "removeAppWidget " + activityView);
        if (activityView != null) {
            activityView.release();
        }

        // Screens are refreshed only outside the menu workspace and outside a drag, so an ongoing
        // drag or menu layout is not rearranged under the user.
        if (launcher.getWorkspace() != null && launcher.getWorkspace().getState() != WorkspacePresenter.WorkspaceState
                .MENU_WORKSPACE && !launcher.isInDragState()) {
            launcher.getWorkspace().getPresenter().refreshScreens(false);
        }

        int hostId = info.getAttribute().getAppWidgetId();
        // Ids of 0 and above are freed from the app widget host. Negative ids skip both the delete
        // and the unlock.
        if (hostId > -1) {
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    if (Logger.DEBUG) {
                        Logger.d(TAG, "Delete app widget id in host : " + hostId);
                    }
                    // The launcher is read again on the background thread because it may be gone
                    // by the time the task runs.
                    final Launcher launcher = Launcher.getInstance();
                    if (launcher == null) {
                        Logger.d(TAG, "launcher is null, so return !");
                        return;
                    }
                    if (launcher.getAppWidgetHost() != null) {
                        launcher.getAppWidgetHost().deleteAppWidgetId(hostId);
                    }
                    launcher.getDragLayer().lockScreen(false, -1, "end removeAppWidget");
                }
            });
        }

        // The delete sound and the TalkBack announcement follow every removal that reached this
        // point, whether or not an id was freed.
        RingtonePlayer.getInstance().playDeleteSound(LauncherApplication.getInstance());
        String accessibilityTipString = getResources().getString(R.string.widget_removed);
        TalkBackManager.getInstance().sendAnnouncement(accessibilityTipString);
    }


    public void removeViewFromCellLayout(boolean isAnim) {
        Logger.d(TAG, "removeViewFromCellLayout " + isAnim);
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }

        // The info is taken from the live view rather than the presenter. The CellLayout is found
        // among this view's ancestors instead of by screen id.
        final ItemInfo2 info = activityView.getInfo();
        if (info == null) {
            return;
        }

        final CellLayout layout = LauncherUtilities.findParentOfType(LauncherActivityViewContainer.this, CellLayout.class);
        if (layout == null) {
            Logger.d(TAG, "removeActivityViewContainer , but layout is null !");
            return;
        }

        info.deleteItem(launcher);
        // With animation, detaching, release and the BubbleConfig notification happen in
        // animateRemove's end listener. The deletion of the item data has already happened here.
        if (isAnim) {
            animateRemove(LauncherActivityViewContainer.this, layout, null, true);
        } else {
            layout.removeView(LauncherActivityViewContainer.this);
            if (activityView != null) {
                activityView.release();
            }

            // Without animation, screens are refreshed only for container -100, outside the menu
            // workspace and outside a drag.
            if (info.getLocation().getContainer() == -100L
                    && launcher.getWorkspace() != null
                    && launcher.getWorkspace().getState() != WorkspacePresenter.WorkspaceState.MENU_WORKSPACE
                    && !launcher.isInDragState()) {
                launcher.getWorkspace().getPresenter().refreshScreens(false);
            }
            // The info must be a LauncherActivityViewInfo for this cast.
            BubbleConfig.getInstance().onItemRemoved((LauncherActivityViewInfo)info);
        }

        int hostId = info.getAttribute().getAppWidgetId();
        if (hostId > -1) {
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    if (Logger.DEBUG) {
                        Logger.d(TAG, "Delete app widget id in host : " + hostId);
                    }
                    final Launcher launcher = Launcher.getInstance();
                    if (launcher == null) {
                        Logger.d(TAG, "launcher is null, so return !");
                        return;
                    }
                    if (launcher.getAppWidgetHost() != null) {
                        launcher.getAppWidgetHost().deleteAppWidgetId(hostId);
                    }
                    launcher.getDragLayer().lockScreen(false, -1, "end removeAppWidget");
                }
            });
        }

        RingtonePlayer.getInstance().playDeleteSound(context);
        String accessibilityTipString = getResources().getString(R.string.widget_removed);
        TalkBackManager.getInstance().sendAnnouncement(accessibilityTipString);
    }

    /**
     * 移除Cell View接口
     * @param animate boolean
     * @param toRun Runnable
     * @param extraAnim bool
     * @return void
     */
    public void removeAppWidgetWithAnim(final boolean animate, final Runnable toRun, final
    boolean extraAnim) {
        // toRun runs after the view is gone: at once on the non-animated path, or at the end of
        // the remove animation. extraAnim controls the screen refresh on both paths.
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }

        final ItemInfo2 info = getInfo();
        if (info == null) {
            Logger.d(TAG, "LauncherActivityViewInfo is null ");
            return;
        }

        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer != null) {
            dragLayer.lockScreen(true, 500, "removeAppWidget");
        }
        // As in removeWidgetView, the data is deleted before the layout lookup. A missing screen
        // returns with the view still attached and toRun never called.
        info.deleteItem(launcher);
        CellLayout layout = launcher.getWorkspace().getScreenWithId(info.getLocation().getScreenId());
        if (layout == null) {
            Logger.d(TAG, "remove App Widget , but layout is null !");
            return;
        }

        Logger.d(TAG, "remove App Widget , isAnim " + animate);
        if (animate) {
            animateRemove(LauncherActivityViewContainer.this, layout, toRun, extraAnim);
        } else {
            layout.removeView(LauncherActivityViewContainer.this);
            if (activityView != null) {
                activityView.release();
            }

            if (extraAnim && launcher.getWorkspace() != null && launcher.getWorkspace().getState() != WorkspacePresenter.WorkspaceState
                    .MENU_WORKSPACE && !launcher.isInDragState()) {
                launcher.getWorkspace().getPresenter().refreshScreens(false);
            }
            if (toRun != null) {
                toRun.run();
            }
        }

        int hostId = info.getAttribute().getAppWidgetId();
        if (hostId > -1) {
            AppExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    if (Logger.DEBUG) {
                        Logger.d(TAG, "Delete app widget id in host : " + hostId);
                    }
                    final Launcher launcher = Launcher.getInstance();
                    if (launcher == null) {
                        Logger.d(TAG, "launcher is null, so return !");
                        return;
                    }
                    if (launcher.getAppWidgetHost() != null) {
                        launcher.getAppWidgetHost().deleteAppWidgetId(hostId);
                    }
                    launcher.getDragLayer().lockScreen(false, -1, "end removeAppWidget");
                }
            });
        }

        RingtonePlayer.getInstance().playDeleteSound(context);
        String accessibilityTipString = getResources().getString(R.string.widget_removed);
        TalkBackManager.getInstance().sendAnnouncement(accessibilityTipString);
    }

    public final void animateRemove(final LauncherActivityViewContainer container, final CellLayout
            layout, final Runnable toRun, final boolean extraAnim) {
        // Scale on both axes and alpha go from 1 to 0 together over 250 ms. Callers pass this
        // container as container, so the animated view and the removed view are the same.
        AnimatorSet mAnim = new AnimatorSet();
        Animator mXAnim = ObjectAnimator.ofFloat(LauncherActivityViewContainer.this, "scaleX", 1f,
                0);
        Animator mYAnim = ObjectAnimator.ofFloat(LauncherActivityViewContainer.this, "scaleY", 1f,
                0);
        Animator mAlphaAnim = ObjectAnimator.ofFloat(LauncherActivityViewContainer.this,
                "Alpha", 1f, 0);
		mXAnim.setInterpolator(scaleInterpolator);
		mYAnim.setInterpolator(scaleInterpolator);
		mAlphaAnim.setInterpolator(fadeInterpolator);
		mAnim.setDuration(longAnimDuration);

        mAnim.setTarget(container);
        mAnim.play(mXAnim).with(mYAnim).with(mAlphaAnim);

        mAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is detached only when the animation ends. Until then it stays in the
                // layout and keeps drawing.
                if (layout != null) {
                    layout.removeView(container);
                    if (activityView != null) {
                        activityView.release();
                    }

                    // With auto reorder enabled, the layout is asked to close the gap left by the
                    // removed cell.
                    if (LauncherEnvironmentManager.getInstance().isAutoReorderEnabled() && layout.getPresenter() instanceof CellPresenter) {
                        ((CellPresenter)layout.getPresenter()).requestReorder(true);
                    }

                    // After detaching, the container drops its own children and drawing cache.
                    final ViewGroup finalParent = container;
                    if (finalParent != null) {
                        finalParent.removeAllViews();
                        container.destroyDrawingCache();
                    }
                }
                if (extraAnim) {
                    Launcher launcher = Launcher.getInstance();
                    if (launcher != null && launcher.getWorkspace() != null) {
                        if (launcher.getWorkspace().getState() != WorkspacePresenter.WorkspaceState.MENU_WORKSPACE
                                && !launcher.isInDragState()) {
                            launcher.getWorkspace().getPresenter().refreshScreens(false);
                        }
                    }
                }
                if (container != null) {
                    // The presenter is still bound, so getInfo still returns the removed item when
                    // BubbleConfig is notified.
                    BubbleConfig.getInstance().onItemRemoved(container.getInfo());
                }
                if (toRun != null) {
                    toRun.run();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                Logger.d(TAG, "animset onAnimationStart");
            }
        });
        mAnim.start();
    }

    public LauncherActivityView getLauncherActivityView() {
        return activityView;
    }

    public LauncherActivityViewParent getLauncherActivityViewParent() {
        return parentView;
    }

    public ProgressImageView getDefaultIv() {
        return defaultImageView;
    }

    public AppWidgetPressAnimHelper getPressAnimHelper() {
        return pressAnimHelper;
    }

    public void refreshVirtual() {
        // The live view rebuilds its virtual display, using the preview image view.
        if (activityView != null) {
            activityView.reCreateVirtual(defaultImageView);
        }
    }

    public boolean isWidgetNotInstalled() {
        LauncherActivityViewInfo info = getInfo();
        if (info != null) {
            Logger.v(TAG, "isWidgetNotInstalled " + info.getAppWidgetId());
            // True only for an app widget id of -1001. A missing info gives false.
            return info.getAppWidgetId() == -1001;
        }
        return false;
    }

    /**
     * 获取Cell图标接口
     * @param fromDrag boolean
     * @return Bitmap
     */
    public Bitmap buildDragBitmap(boolean fromDrag) {
        // For id -1001 the drag bitmap is parentView's current drawing, captured and scaled by
        // computeMinScale.
        if (isWidgetNotInstalled()) {
            return parentView != null ? captureViewBitmap(parentView, parentView.getWidth(),
                    parentView.getHeight()) : null;
        }

        LauncherActivityViewParent launcherActivityViewParent = getLauncherActivityViewParent();
        int count;
        // Otherwise the first entry in parentView's info list whose id equals the presenter's item
        // id is used. An empty list or no match returns null.
        if (launcherActivityViewParent != null && (count =
                launcherActivityViewParent.getLauncherAppWidgetViewInfoList().size()) > 0) {
            for (int i = 0; i < count; i++) {
                LauncherAppWidgetViewInfo launcherAppWidgetViewInfo =
                        (LauncherAppWidgetViewInfo) launcherActivityViewParent.getLauncherAppWidgetViewInfoList().get(i);
                if (Launcher.getInstance() != null && getPresenter() != null
                        && getPresenter().getInfo() != null) {
                    if (getPresenter().getInfo().getItemId() == launcherAppWidgetViewInfo.getId()) {
                        launcherAppWidgetViewInfo.getScreenIndex();
                        launcherAppWidgetViewInfo.getContainerId();
                        launcherAppWidgetViewInfo.getSpanX();
                        launcherAppWidgetViewInfo.getSpanY();
                        launcherAppWidgetViewInfo.getWidth();
                        launcherAppWidgetViewInfo.getHeight();
                        launcherAppWidgetViewInfo.getCellX();
                        launcherAppWidgetViewInfo.getAlpha();
                        launcherAppWidgetViewInfo.getScale();

                        Bitmap bitmap = null;
                        TextureView textureView = launcherActivityViewParent.getActivityView();
                        if (textureView == null) {
                            Logger.d(TAG, "activityView is null,so return. ");
                            return null;
                        }
                        // TextureView.getBitmap copies the live frame and returns null when no
                        // surface texture is available. AppWidgetBitmapUtil then fits the frame to
                        // the matched entry.
                        bitmap = textureView.getBitmap();
                        return AppWidgetBitmapUtil.createBitmapForInfo(getContext(), bitmap, launcherAppWidgetViewInfo);
                    }
                }
            }
        }
        return null;
    }

    public Bitmap createWidgetAnimBySizeStyle(int spanX, int spanY, boolean force) {
        LauncherActivityViewParent launcherActivityViewParent = parentView;
        if (launcherActivityViewParent != null) {
            // parentView recomputes its size-style entries for the new spans first, so the lookup
            // below sees the entries for spanX × spanY.
            launcherActivityViewParent.setWidgetParameterBySizeStyle(spanX, spanY, force);
            if (parentView.getWidgetViewInfoBySizeStyleList().size() > 0) {
                for (int i = 0; i < parentView.getWidgetViewInfoBySizeStyleList().size(); i++) {
                    LauncherAppWidgetViewInfo launcherAppWidgetViewInfo =
                            (LauncherAppWidgetViewInfo) parentView.getWidgetViewInfoBySizeStyleList().get(i);
                    if (Launcher.getInstance() != null && getPresenter() != null && getPresenter().getInfo() != null
                            && getPresenter().getInfo().getItemId() == launcherAppWidgetViewInfo.getId()) {
                        launcherAppWidgetViewInfo.getScreenIndex();
                        launcherAppWidgetViewInfo.getContainerId();
                        launcherAppWidgetViewInfo.getSpanX();
                        launcherAppWidgetViewInfo.getSpanY();
                        launcherAppWidgetViewInfo.getWidth();
                        launcherAppWidgetViewInfo.getHeight();
                        launcherAppWidgetViewInfo.getCellX();
                        launcherAppWidgetViewInfo.getAlpha();
                        launcherAppWidgetViewInfo.getScale();
                        Logger.d(TAG, "createWidgetAnimBySizeStyle launcherAppWidgetViewInfo.isVisible() ="
                                + launcherAppWidgetViewInfo.isVisible());
                        // Uses the stored preview for the target spanY instead of the live frame.
                        // Infos that are not LauncherActivityViewInfo fall back to their plain
                        // preview bitmap.
                        Bitmap bitmap = getPresenter().getInfo() instanceof LauncherActivityViewInfo
                                ? ((LauncherActivityViewInfo) getPresenter().getInfo()).getSizeStylePreview(spanY)
                                : getPresenter().getInfo().getPreviewBitmap();
                        return AppWidgetBitmapUtil.createBitmapForInfo(getContext(), bitmap, launcherAppWidgetViewInfo);
                    }
                }
            }
        }
        return null;
    }

    public Bitmap getBitmap() {
        // Reads the live view's current frame, and needs the live view to be inflated.
        return activityView.getBitmap();
    }

    @Override
    public void onEditModeChanged(boolean editing) {
        // Forwarded to the presenter, which must be set before edit mode changes.
        itemCallbacks.onEditModeChanged(editing);
    }

    /**
     * Shared by onInterceptTouchEvent and onTouchEvent, which both write them on ACTION_DOWN.
     */
    public long lastTouchTime;
    public float lastMotionX;
    public float lastMotionY;
    /**
     * During drag state, a down schedules this task for 100 ms. When it fires, timeoutListener
     * starts the drag unless a move, up or cancel cancelled it first.
     */
    public DelayedTask delayedTask;

    /**
     * Always consumes the event. Outside drag state, a down posts a long-press check. In drag
     * state, a down arms delayedTask, and a move more than 100 ms after the down that stays within
     * 60 px starts the drag at once. For example, down at (10, 10) and a move at 150 ms to (50,
     * 40) give diffs of 40 and 30, which start the drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.e(TAG, "onTouchEvent launcher is null , return false ");
            return false;
        }

        boolean isInDragState = Launcher.getInstance().isInDragState();
        // The drag layer's presenter is cast to AllAppsContainerPresenter without a check, so this
        // handler assumes that presenter type.
        AllAppsContainerPresenter presenter = (AllAppsContainerPresenter) Launcher.getInstance().getDragLayer().getPresenter();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = event.getX();
                lastMotionY = event.getY();
                lastTouchTime = System.currentTimeMillis();
                if (isInDragState) {
                    delayedTask.cancel();
                    delayedTask.schedule(100L);
                } else {
                    longPressHelper.postCheckForLongPress();
                }
                // Long presses here come from longPressHelper and delayedTask, not from the
                // platform's long-click handling.
                setLongClickable(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if ((System.currentTimeMillis() - lastTouchTime) > 100 && (isInDragState)) {
                    int distanceX = (int) event.getX();
                    int distanceY = (int) event.getY();
                    final int xDiff = (int) Math.abs(distanceX - lastMotionX);
                    final int yDiff = (int) Math.abs(distanceY - lastMotionY);
                    if (xDiff <= 60 && yDiff <= 60) {
                        Logger.d(TAG, "onTouchEvent LongClick...");
                        // The move path cancels delayedTask before calling onStart, so the timer
                        // and the move cannot both start the same drag.
                        delayedTask.cancel();
                        // For live views that support sliding, the parent may intercept again once
                        // the drag starts.
                        if(activityView.isSupportSlide()){
                           View parent=(View)getParent();
                            if(parent instanceof ViewGroup){
                                ((ViewGroup) parent).requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        itemCallbacks.onStart();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                delayedTask.cancel();
                longPressHelper.cancelLongPress();
                // On a locked layout, lifting the finger ends any multi-drag that is still
                // flagged.
                if (LauncherEnvironmentManager.getInstance().isLayoutLocked()
                        && presenter.isMultiDragging()) {
                    presenter.setMultiDragging(false);
                }
                // In workspace or folder state, an up without movement counts as a tap and calls
                // onStop. On a locked layout, a toast is shown instead of the tap.
                if ((launcher.isWorkspaceState() || launcher.isInFolderState()) && itemCallbacks != null) {
                    if (!LauncherEnvironmentManager.getInstance().isLayoutLocked()) {
                        if (!moved) {
                            itemCallbacks.onStop();
                        }
                    } else {
                        ToastUtil.showToast(launcher, R.string.exit_mulit_seletcted_no_support);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                delayedTask.cancel();
                longPressHelper.cancelLongPress();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != View.VISIBLE) {
            // When the window becomes hidden, the press animation is reset so the cell does not
            // stay in its pressed look.
            pressAnimHelper.reset();
        }
    }


    public void updateTitleStyle(int color) {
        if (titleView == null) {
            return;
        }
        // Items whose info container is 0 or more use the normal title colour with a zero-radius
        // shadow. For the rest, style 0 gives the normal colour with a 12 px top shadow, and style
        // 1 gives the top text colour with a zero-radius shadow.
        if (getInfo() != null && getInfo().getContainer() >= 0) {
            titleView.setTextColor(LauncherApplication.getContext().getResources().getColor(R.color.title_text_color));
            setTitleShadow(0, 0, 0, LauncherApplication.getContext().getResources().getColor(R.color.bubble_appwidget_title_shadow));
        } else {
            if (titleBgStyle == 0) {
                titleView.setTextColor(LauncherApplication.getContext().getResources().getColor(R.color.title_text_color));
            } else {
                titleView.setTextColor(LauncherApplication.getContext().getResources().getColor(R.color.title_top_text_color));
            }

            if (titleBgStyle == 0) {
                setTitleShadow(12, 0, 0, LauncherApplication.getContext().getResources().getColor(R.color.title_top_shadow));
            } else {
                setTitleShadow(0, 0, 0, LauncherApplication.getContext().getResources().getColor(R.color.bubble_appwidget_title_shadow));
            }
        }
    }

    public final void setTitleShadow(float pd, float ox, float oy, int color) {
        if (titleView != null) {
            // TextView removes the shadow layer when the radius is 0, so calls with pd 0 turn the
            // shadow off.
            titleView.setShadowLayer(pd, ox, oy, color);
        }
    }

    /**
     * The top margin comes from dimens chosen by spanY when the layout style is 4. The folder set
     * also covers spanY 4 and above, while outside folders a spanY of 4 or more keeps the margin
     * the params already had. Other styles use one margin. Without a launcher, the margin is set
     * to 0 and the text size is left alone.
     */
    public void updateTitleSize(ItemInfo2 info) {
        if (info == null || !(info instanceof LauncherActivityViewInfo)) {
            return;
        }

        LauncherActivityViewInfo activityInfo = (LauncherActivityViewInfo) info;
        boolean isInFolder = (FolderPagedView) LauncherUtilities.findParentOfType(LauncherActivityViewContainer.this, FolderPagedView.class)
                != null;
        int spanY = activityInfo.getSpanY();
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        if (Launcher.getInstance() != null) {
            if (LayoutMetrics.getLayoutStyle() == 4) {
                if (isInFolder) {
                    if (spanY == 1) {
                        titleParams.topMargin = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top_1_folder);
                    } else if (spanY == 2) {
                        titleParams.topMargin = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top_2_folder);
                    } else if (spanY == 3) {
                        titleParams.topMargin = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top_3_folder);
                    } else if (spanY >= 4) {
                        titleParams.topMargin = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top_4_folder);
                    }
                } else {
                    if (spanY == 1) {
                        titleParams.topMargin = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top_1);
                    } else if (spanY == 2) {
                        titleParams.topMargin = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top_2);
                    } else if (spanY == 3) {
                        titleParams.topMargin = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top_3);
                    }
                }
            } else {
                titleParams.topMargin = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top);

            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PelsaLiaManager.getInstance().getTitleTextSize(false, titleView, isInFolder));
        } else {
            titleParams.topMargin = 0;
        }

        titleView.setLayoutParams(titleParams);
    }

    public void updateTitleMargin(boolean anim, float scaleParameter) {
        if (getInfo() == null) {
            return;
        }
        int spanY = getInfo().getSpanY();
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        if (Launcher.getInstance() != null) {
            if (anim) {
                if (LayoutMetrics.getLayoutStyle() == 4) {
                    // The scale passed in is divided by the current widget scale when that is
                    // positive. For example, 0.9 / 0.9 gives 1.0, and spanY 2 with a dimen of 30
                    // then gives (30 − 6) × 1.0 = 24 px.
                    if (getLauncherActivityViewParent().getCurrentWidgetScale() > 0) {
                        scaleParameter /= getLauncherActivityViewParent().getCurrentWidgetScale();
                    }

                    if (spanY == 1) {
                        titleParams.topMargin = (int) (Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top_1) * scaleParameter);
                    } else if (spanY == 2) {
                        titleParams.topMargin = (int) ((Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top_2) - 6) * scaleParameter);
                    } else if (spanY >= 3) {
                        titleParams.topMargin = (int) ((Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top_3) - 7) * scaleParameter);
                    }
                } else {
                    titleParams.topMargin = (int) (Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top) * scaleParameter);
                }
            } else {
                // The non-animated path matches updateTitleSize outside folders: spanY 4 or more
                // keeps the existing margin.
                if (LayoutMetrics.getLayoutStyle() == 4) {
                    if (spanY == 1) {
                        titleParams.topMargin = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top_1);
                    } else if (spanY == 2) {
                        titleParams.topMargin = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top_2);
                    } else if (spanY == 3) {
                        titleParams.topMargin = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top_3);
                    }
                } else {
                    titleParams.topMargin = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_margin_top);
                }
            }
        } else {
            titleParams.topMargin = 0;
        }
        titleView.setLayoutParams(titleParams);
    }

    public void resetTitleMargin() {
        // Sets the unscaled margins for the current spanY.
        updateTitleMargin(false, 1.0f);
    }

    public Bitmap captureWidgetBitmap(Bitmap srcBmp, View srcView, int width, int height) {
        // Without a launcher or its resources, srcBmp is returned unchanged. A RuntimeException
        // while drawing, such as from a recycled bitmap, returns null.
        if (Launcher.getInstance() == null || Launcher.getInstance().getResources() == null) {
            return srcBmp;
        }
        Logger.d(TAG, "getViewBitmap width " + width + "; height " + height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int originWidgetTop = LauncherConfig.getInstance().getWidgetPaddingTop();
        int originWidgetLeft = LauncherConfig.getInstance().getWidgetPaddingLeft();
        int originWidgetBottom = LauncherConfig.getInstance().getWidgetPaddingBottom();

        Paint paint = new Paint();
        Launcher.getInstance().getResources();
        int srcBmpHeight = srcBmp.getHeight();
        int srcBmpWidth = srcBmp.getWidth();
        int resBackgroundPaddingLeft = LauncherConfig.getInstance().getBackgroundPaddingLeft(srcBmp, false);
        int resBackgroundPaddingTop = LauncherConfig.getInstance().getBackgroundPaddingTop(srcBmp);
        int resBackgroundPaddingBottom = LauncherConfig.getInstance().getBackgroundPaddingBottom(srcBmp);
        // 从小部件背景信息移除掉小部件背景图中的非小部件信息部分
        Rect srcBackgroundRect = new Rect(resBackgroundPaddingLeft, resBackgroundPaddingTop, srcBmpWidth - resBackgroundPaddingLeft, srcBmpHeight - resBackgroundPaddingBottom);

        // 合成后的小部件空间信息的矩形区域
        Rect dstBackgroundRect = new Rect(originWidgetLeft, originWidgetTop - 0, (width - originWidgetLeft), height - originWidgetBottom);
        Logger.d(TAG, "srcRect: " + srcBackgroundRect + ", dstRect: " + dstBackgroundRect);

        // 首先绘制初始化的小部件背景信息
        canvas.drawBitmap(srcBmp, srcBackgroundRect, dstBackgroundRect, paint);
        // 叠加之前的小部件效果
        try {
            srcView.draw(canvas);
        } catch (RuntimeException e) {
            Logger.w(TAG, "the bitmap has been recycled:", e);
            return null;
        }

        if (bitmap != null) {
            // The composed bitmap is scaled by computeMinScale and the full-size copy is recycled,
            // so only the scaled bitmap is returned.
            double scale = computeMinScale(width, height);
            Bitmap destBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((double) width
                    * scale), (int) ((double) height * scale), false);
            bitmap.recycle();
            return destBitmap;
        }

        return bitmap;
    }

    public Bitmap captureViewBitmap(View view, int width, int height) {
        Logger.d(TAG, "getViewBitmap width " + width + ";height " + height);
        // Same capture as captureWidgetBitmap, without the background: the view is drawn at width
        // × height and then scaled by computeMinScale.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        try {
            view.draw(canvas);
        } catch (RuntimeException e) {
            Logger.w(TAG, "the bitmap has been recycled:", e);
            return null;
        }

        if (bitmap != null) {
            double scale = computeMinScale(width, height);
            Bitmap destBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((double) width * scale), (int)
                    ((double) height * scale), false);
            bitmap.recycle();
            return destBitmap;
        }
        return bitmap;
    }

    /**
     * Draw selection background on screen.
     */
    public void drawSelectionBackground(Canvas canvas, float cellScale) {
        ItemInfo2 info = getInfo();
        // The background size grows with the spans: base + (span − 1) × step. For example, spanX 2
        // with base 100 and step 80 gives 180. The info must not be null.
        int width = info.getSpanX();
        int height = info.getSpanY();
        ScaleConfig titleConfig = ViewDescriptionManager.getInstance().title;
        width = (int) (titleConfig.getBaseWidth() + (width - 1) * titleConfig.getStepX());
        height = (int) (titleConfig.getBaseHeight() + (height - 1) * titleConfig.getStepY());
        boolean drawBg = true;
        paint.setStyle(Paint.Style.FILL);
        DragController dragController =  DragController.getInstance();
        DragObject dragObject = dragController.getDragObject();
        if (dragObject != null) {
            // 先判断该视图有没有被拖拽
            InfoItemView[] dragItemViews = dragObject.getDragItems();
            int len = dragObject.getDragItemCount();
            // If this view is one of the dragged items but not the primary one, the background is
            // skipped during a multi-drag.
            for (int i = 0; i < len; i++) {
                if (dragItemViews[i].getItemView() == this) {
                    if (dragItemViews[i].getItemView() != dragObject.getPrimaryItem().getItemView()) {
                        drawBg = !dragController.isMultiDrag();
                    }
                }
            }
        }

        // The primary item of a multi-drag, or a selected item, uses the normal select colour.
        // Others use the plain select colour at alpha (int)(255 × 0.7) = 178.
        if ((dragObject != null && dragObject.getPrimaryItem() != null && dragController.isMultiDrag() && dragObject.getPrimaryItem().getItemView() == this)
                || info.isSelected()) {
            paint.setColor(getResources().getColor(R.color.cell_select_bg_color_normal, null));
        } else {
            paint.setColor(getResources().getColor(R.color.cell_select_bg_color, null));
            paint.setAlpha((int) (255 * 0.7));
        }

        if (drawBg) {
            // The corner radius and size are divided by cellScale, so they come out at 6 px and
            // the intended size once the canvas is scaled by cellScale.
            float r = 6.0f / cellScale;
            canvas.drawRoundRect(0, 0, (int) (width / cellScale), (int) (height / cellScale), r, r, paint);
        }
    }

	@Override
	public void dispatchDraw(Canvas canvas) {
		// The preview badge is painted under the children, and the pick badges over them, so the
		// badges stay visible above the live view.
		if(previewBadge != null){
			previewBadge.draw(canvas);
		}
		super.dispatchDraw(canvas);
		if (unpickedBadge != null) {
			unpickedBadge.draw(canvas);
		}
		if (pickedBadge != null) {
			pickedBadge.draw(canvas);
		}

		// Sets contentImage visible on every draw pass, whatever the menu state.
		if (contentImage != null) {
			contentImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The title scale is applied again after every layout pass, because a layout can reset
		// parentView's size.
		applyScaleIfHidden();
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		// Sees every event before interception, so moved and the tap bookkeeping stay correct even
		// when the hosted view handles the gesture.
		Logger.d(TAG, "dispatchTouchEvent " + ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            moved = false;
            // Each down clears moved and reports the touch for the bound info.
            WidgetEventControl.getInstance().onWidgetTouched(getInfo());
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {

            if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (LauncherEnvironmentManager.getInstance().isTipsEnabled()) {
                    VivoAnimationUtils.getInstance().setTipsTarget(this);
                    VivoAnimationUtils.getInstance().setTipsPending(true);
                }
            }

            // Both up and cancel end the press animation and send a widget click report. Only an
            // up without movement sets the recents-wait flag.
            pressAnimHelper.onPressUp();

            if (ev.getAction() == MotionEvent.ACTION_UP && !moved) {
                VivoLauncherHelper.INSTANCE.get(getContext()).setOpenAppWaitingRecentsAnim(true);
            }
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportWidgetClick(getInfo(), "-1");
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            moveX = ev.getX();
            moveY = ev.getY();

            if (Math.abs(moveX - downX) > touchSlop || Math.abs(moveY -
                    downY) > touchSlop) {
                moved = true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setBindWidgetInfo(ItemInfo2 itemInfo) {
        // parentView must be inflated, since it receives the bound info directly.
        parentView.setBindWidgetInfo(itemInfo);
    }

    public DelayedTask.TimeoutListener timeoutListener = new DelayedTask.TimeoutListener() {

        // Runs when delayedTask's 100 ms drag-state timer expires without being cancelled.
        @Override
        public void onTimeout(DelayedTask delayedTask) {
            Logger.d(TAG, "mOnAlarmListener-onAlarm LongClick...");
            itemCallbacks.onStart();
        }
    };

    public OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // A long press starts the drag only outside edit mode, with no state animation and no
            // page moving. It always returns true, so the platform treats the long click as
            // handled.
            if (Launcher.getInstance() != null && !Launcher.getInstance().isInEditMode()
                    && !Launcher.getInstance().isStateAnimating()
                    && !(Launcher.getInstance().getWorkspace() != null && Launcher.getInstance().getWorkspace().isPageMoving())) {
                Logger.d(TAG, "mOnLongClickListener-onLongClick");
                itemCallbacks.onStart();

                pressAnimHelper.reset();
            }
            return true;
        }
    };

    /**
     * Declared after longClickListener, so that field is already set when this initialiser runs
     * and the helper gets a non-null listener.
     */
    public CheckLongPressHelper longPressHelper = new CheckLongPressHelper(this, longClickListener);

    @Override
    public void onReady() {
        Logger.d(TAG, "defaultImageView:onLauncherActivityViewTaskCreated::" + getInfo());
        // The live view becomes visible as soon as its task is ready. parentView swaps visibility
        // only in SHOW_WIDGET or RESUMED, while otherwise the preview keeps covering it.
        activityView.setVisibility(View.VISIBLE);

        if (lifeState == WidgetLifecycleEvent.SHOW_WIDGET || lifeState == WidgetLifecycleEvent.RESUMED) {
            if (parentView != null) {
                parentView.updateActivityAndImageViewVisible(true);
            }
        }
    }

    @Override
    public void onTaskRemoved2() {
        Logger.d(TAG, "defaultImageView:onLauncherActivityViewTaskRemoved::" + getInfo());
        // A pending removeRunnable is dropped and the preview takes over from the live view once
        // the task is gone.
        removeCallbacks(removeRunnable);
        activityView.setVisibility(View.INVISIBLE);
        defaultImageView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onTaskRunning2() {
        Logger.d(TAG, "defaultImageView:onLauncherActivityViewTaskRunning::" + getInfo());
    }

    public Runnable removeRunnable;

    public Runnable cancelRunnable;

    /**
     * Starts as CREATED. setWidgetLifeState updates it, and isBackStage, onReady, setFolderOpening
     * and isResumed read it.
     */
    public WidgetLifecycleEvent lifeState = WidgetLifecycleEvent.CREATED;

    /**
     * Reused by getWidgetLocation, so each call overwrites the rectangle an earlier caller still
     * holds.
     */
    public Rect widgetRect = new Rect();

    public void setWidgetLifeState(WidgetLifecycleEvent lifeState) {
        Logger.d(TAG, "setWidgetLifeState " + lifeState + "; " + this.lifeState);
        this.lifeState = lifeState;
        // The visibility switch for RESUMED runs 100 ms later. Each RESUMED call posts its own
        // runnable, and none of them is cancelled.
        if (lifeState == WidgetLifecycleEvent.RESUMED && parentView != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    parentView.updateActivityAndImageViewVisible(true);
                }
            }, 100);
        }
    }

    @Override
    public void onActivityResumed() {
        Logger.d(TAG, "defaultImageView:onActivityResumed::" + activityView.isTaskRunning() + ":" + getInfo());
        if (activityView.isTaskRunning()) {
            DataWorkerThread.getInstance().removeCallbacks(cancelRunnable);
            activityView.setVisibility(View.VISIBLE);
            defaultImageView.setVisibility(View.INVISIBLE);
        } else {
            activityView.restartOpen(defaultImageView);
        }
    }

    @Override
    public void onActivityStarted() {
    }

    @Override
    public void onActivityStopped() {
    }

    @Override
    public void onActivityAttachedToWindow() {
    }

    @Override
    public void onActivityDetachedFromWindow() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onActivityPaused() {
    }

    public void updateBounds() {
        View parentView = this.parentView;
        Launcher launcher = Launcher.getInstance();
        // Needs the launcher, its drag layer and parentView. Without any of them, tmpRect and the
        // measured sizes keep their last values.
        if (launcher == null || launcher.getDragLayer() == null || parentView == null) {
            return;
        }
        // The right and bottom edges come from the measured size times the descendant scale. For
        // example, left 100, padding 10, scale 0.5 and width 400 give left 110 and right 310.
        float scale = launcher.getDragLayer().getDescendantRectRelativeToSelf(parentView, tmpRect);
        tmpRect.left += parentView.getPaddingLeft();
        tmpRect.top += parentView.getPaddingTop();
        tmpRect.right = (int) (tmpRect.left + scale * parentView.getMeasuredWidth());
        tmpRect.bottom = (int) (tmpRect.top + scale * parentView.getMeasuredHeight());
        measuredWidth = parentView.getMeasuredWidth();
        measuredHeight = parentView.getMeasuredHeight();
    }

    public final void setPreviewScale(float scales[]) {
        float fullWidth = tmpRect.width();
        float fullHeight = tmpRect.height();
        // Only parentView is scaled, and the title stays at its own size. The full width and
        // height read above do not affect the result.
        parentView.setScaleX(scales[0]);
        parentView.setScaleY(scales[1]);
    }

    // 叠加当前小部件自适应的缩放比例
    public final void applyScaleIfHidden() {
        float[] scales = LauncherUtilities.getCellScaleOfItem(activityView.getInfo());
        scales[0] *= this.parentView.getCurrentWidgetScale();
        scales[1] *= this.parentView.getCurrentWidgetScale();
        // Applied only while the explore title is shown and not animating, so a layout pass does
        // not override the scale the title animation is driving.
        if (exploreTitleShow && !parentView.isTitleShowAnimating()) {
            setPreviewScale(scales);
        }
    }

    public void setInitScale(Float scale) {
        initScale = scale;
    }

    public Float getInitScale() {
        return initScale;
    }

    public Bitmap getWidgetBitmap() {
        // parentView supplies the widget bitmap; it is not read from the live view's frame.
        return parentView.getWidgetBitmap(false);
    }

    public Bitmap getWidgetBitmapForTransitionAnimation() {
        Bitmap srcBmp = getWidgetBitmap();
        // The widget bitmap becomes the background, with this container drawn over it, at this
        // container's size.
        Bitmap bitmap = captureWidgetBitmap(srcBmp, this, getWidth(), getHeight());
        return bitmap;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * 计算Widget位置,Rect是相对于Window的
     * @return Rect
     */
    public Rect getWidgetLocation() {
        int[] p = new int[2];
        // Coordinates are in the window, with the size unscaled by any view transform.
        getLocationInWindow(p);
        widgetRect.left = p[0];
        widgetRect.top = p[1];
        widgetRect.right = getWidth() + p[0];
        widgetRect.bottom = getHeight() + p[1];

        Logger.d(TAG, "getWidgetLocation " + widgetRect + "; " + getTitle());
        return widgetRect;
    }

    public void setAnimWidgetActive(final boolean active, final int value1, final int value2) {
        ItemInfo2 info = getInfo();
        // Only LauncherActivityViewInfo items are forwarded. The package's active flag is set
        // before VirtualDisplayManager is told.
        if (!(info instanceof LauncherActivityViewInfo)) {
            Logger.d(TAG, "setAnimWidgetActive error, " + getInfo());
            return;
        }

        if (getInfo() != null) {
            String pkg = ((LauncherActivityViewInfo) getInfo()).getPackageName() ;
            WidgetActiveShareManager.getInstance(getContext()).setWidgetAppActive(pkg, active);
        }
        VirtualDisplayManager.getInstance().setAnimWidgetActive(getInfo(), active, value1, value2);
    }

    public void showActivityViewAnim(boolean animate) {
        // An earlier animation is cancelled and dropped first. Two cross-fades never run together.
        if (showAnim != null) {
            if (showAnim.isRunning()) {
                showAnim.cancel();
            }
            showAnim = null;
            Logger.d(TAG, "showActivityViewAnim showAnim reset null");
        }
        showAnim = new AnimatorSet();
        if (defaultImageView == null) {
            Logger.d(TAG, "showActivityViewAnim defaultIv is null, so return");
            return;
        }
        // Without animation, the preview and parentView are set opaque at once, while the live
        // view's own state is left alone.
        if (!animate) {
            defaultImageView.setAlpha(1.0f);
            defaultImageView.setVisibility(View.VISIBLE);
            parentView.setAlpha(1.0f);
            return;
        }
        // Items whose info container is above 0 skip the fade: the preview, live view and
        // parentView are all shown at full alpha.
        if (getInfo() != null && getInfo().getContainer() > 0L) {
            defaultImageView.setAlpha(1.0f);
            defaultImageView.setVisibility(View.VISIBLE);
            activityView.setAlpha(1.0f);
            activityView.setVisibility(View.VISIBLE);
            parentView.setAlpha(1.0f);
            return;
        }
        PathInterpolator showInterpolator = interpolator;
        long duration = animDuration;
        Logger.d(TAG, "showActivityViewAnim duration " + duration);
        // Phase one dims the preview from 1 to 0.4.
        ValueAnimator fadeOutAnim = ValueAnimator.ofFloat(1.0f, 0.4f);
        fadeOutAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                defaultImageView.setAlpha(alpha);
            }
        });
        fadeOutAnim.setDuration(duration);
        fadeOutAnim.setInterpolator(showInterpolator);
        // Phase two raises parentView from 0.4 to 1. It does so only while the task is running, so
        // a task that is not running leaves parentView at the alpha 0 set at start, until the end
        // listener makes it opaque.
        ValueAnimator fadeInAnim = ValueAnimator.ofFloat(0.4f, 1.0f);
        fadeInAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                if (activityView != null && activityView.isTaskRunning()) {
                    parentView.setAlpha(alpha);
                }
            }
        });
        fadeInAnim.setDuration(duration);
        fadeInAnim.setInterpolator(showInterpolator);
        showAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At the end the preview is hidden at alpha 0.4 and parentView is made opaque,
                // whether or not the task came up.
                defaultImageView.setAlpha(0.4f);
                defaultImageView.setVisibility(View.INVISIBLE);
                parentView.setAlpha(1.0f);
                Logger.d(TAG, "showActivityViewAnim end");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                defaultImageView.setAlpha(1.0f);
                defaultImageView.setVisibility(View.VISIBLE);
                parentView.setAlpha(0.0f);
                Logger.d(TAG, "showActivityViewAnim start");
            }
        });
        showAnim.setDuration(duration);
        // The fade-in starts only after the fade-out ends.
        showAnim.play(fadeInAnim).after(fadeOutAnim);
        showAnim.start();
    }

    public void showTitleAlphaAnim(boolean exploreStart) {
        updateBounds();
        // The current parentView scale is saved, and the end scale is the cell scale times the
        // current widget scale.
        float scaleStartX = parentView.getScaleX();
        float scaleStartY = parentView.getScaleY();
        widgetScaleX = scaleStartX;
        widgetScaleY = scaleStartY;
        float[] cellScales = LauncherUtilities.getCellScaleOfItem(activityView.getInfo());
        float scaleEndX = cellScales[0] * parentView.getCurrentWidgetScale();
        float scaleEndY = cellScales[1] * parentView.getCurrentWidgetScale();

        final float scaleStartX_final = scaleStartX;
        final float scaleEndX_final = scaleEndX;
        final float scaleStartY_final = scaleStartY;
        final float scaleEndY_final = scaleEndY;
        final float[] endScales = {scaleEndX_final, scaleEndY_final};
        Logger.d(TAG, "showTitleAlphaAnim animated:" + exploreStart
                + ",title:" + getTitle()
                + ",scaleStartX:" + scaleStartX_final + ",scaleEndX:" + scaleEndX_final
                + ",scaleStartY:" + scaleStartY_final + ",scaleEndY:" + scaleEndY_final);
        // Animates only when exploreStart and exploreTitleShow are both true. Otherwise the end
        // state is applied at once.
        if (exploreStart && exploreTitleShow) {
            titleAlpha = 0f;
            ValueAnimator widgetTitleAlphaAnim = ValueAnimator.ofFloat(0, 1);
            widgetTitleAlphaAnim.addUpdateListener(new AnimatorCallbackAdapter() {
                @Override
                public void onUpdate(ValueAnimator animation) {
                    float alpha = ((Float) (animation.getAnimatedValue())).floatValue();
                    titleAlpha = alpha;
                    titleView.setAlpha(titleAlpha);
                    // The scale follows the title alpha on a straight line. For example, a start
                    // of 1.0, an end of 0.8 and alpha 0.5 give 0.9.
                    float scaleX = scaleStartX_final + (scaleEndX_final - scaleStartX_final) * alpha;
                    float scaleY = scaleStartY_final + (scaleEndY_final - scaleStartY_final) * alpha;
                    float scales[] = {scaleX, scaleY};
                    setPreviewScale(scales);
                }
            });
            widgetTitleAlphaAnim.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onEnd(Animator animation) {
                    titleAlpha = 1;
                    titleView.setAlpha(titleAlpha);
                    setPreviewScale(endScales);
                    parentView.setTitleShowAnimating(false);
                }

                @Override
                public void onStart(Animator animation) {
                    super.onStart(animation);
                    parentView.setTitleShowAnimating(true);
                    RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)
                            titleView.getLayoutParams();
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setAlpha(0f);
                    // The title margin is computed once, for the end Y scale, when the animation
                    // starts.
                    updateTitleMargin(true, scaleEndY_final);
                }
            });
            widgetTitleAlphaAnim.setInterpolator(LauncherUtilities.defaultInterpolator);
            widgetTitleAlphaAnim.setDuration(250L);
            widgetTitleAlphaAnim.start();
        } else {
            updateTitleMargin(true, scaleEndY);
            titleView.setVisibility(View.VISIBLE);
            titleView.setAlpha(1);
            setPreviewScale(endScales);
            parentView.setTitleShowAnimating(false);
        }
    }

    public void hideTitleAlphaAnim(boolean exploreStart) {
        // Runs in reverse of showTitleAlphaAnim: from the cell scale back to the saved
        // widgetScaleX/Y.
        float[] cellScales = LauncherUtilities.getCellScaleOfItem(activityView.getInfo());
        float scaleStartX = cellScales[0] * parentView.getCurrentWidgetScale();
        float scaleStartY = cellScales[1] * parentView.getCurrentWidgetScale();
        float scaleEndX = widgetScaleX;
        float scaleEndY = widgetScaleY;
        final float scaleStartX_final = scaleStartX;
        final float scaleEndX_final = scaleEndX;
        final float scaleStartY_final = scaleStartY;
        final float scaleEndY_final = scaleEndY;
        final float[] endScales = {scaleEndX_final, scaleEndY_final};
        Logger.d(TAG, "hideTitleAlphaAnim animated:" + exploreStart
                + ",title:" + getTitle()
                + ",isNeedAdaptSize:" + parentView.isNeedAdaptSize()
                + ",scaleStartX:" + scaleStartX_final + ",scaleStartY:" + scaleStartY_final
                + ",scaleEndX:" + scaleEndX_final + ",scaleEndY:" + scaleEndY_final);
        if (exploreStart && exploreTitleShow) {
            ValueAnimator widgetTitleAlphaAnim = ValueAnimator.ofFloat(1, 0);
            widgetTitleAlphaAnim.addUpdateListener(new ValueAnimator
                    .AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = ((Float) (animation.getAnimatedValue())).floatValue();
                    titleAlpha = alpha;
                    titleView.setAlpha(titleAlpha);
                    // Progress is 1 − alpha. For example, alpha 0.25 has moved 75% of the way to
                    // the saved scale.
                    float scaleX = scaleStartX_final + (scaleEndX_final - scaleStartX_final) * (1 - alpha);
                    float scaleY = scaleStartY_final + (scaleEndY_final - scaleStartY_final) * (1 - alpha);
                    float scales[] = {scaleX, scaleY};
                    setPreviewScale(scales);

                }
            });
            widgetTitleAlphaAnim.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onEnd(Animator animation) {
                    titleAlpha = 0;
                    exploreTitleShow = false;
                    titleView.setAlpha(titleAlpha);
                    setPreviewScale(endScales);
                    // Once the title is gone, parentView adapts the widget size when it reports
                    // that it needs to.
                    if (parentView.isNeedAdaptSize()) {
                        parentView.adapterWidgetSize();
                    }
                }
            });
            widgetTitleAlphaAnim.setInterpolator(LauncherUtilities.defaultInterpolator);
            widgetTitleAlphaAnim.setDuration(250L);
            widgetTitleAlphaAnim.start();
        } else {
            titleView.setAlpha(0);
            setPreviewScale(endScales);
            exploreTitleShow = false;
            if (parentView.isNeedAdaptSize()) {
                parentView.adapterWidgetSize();
            }
        }

    }
    /** The widget's activity is in the resumed state. */
    public boolean isResumed() {
        return lifeState == WidgetLifecycleEvent.RESUMED;
    }

    /** A resumed container applies the resumed state again, which reveals the live view. */
    public void setResumed(boolean resumed) {
        if (resumed) {
            // Goes through setWidgetLifeState, which switches the live view visible 100 ms later.
            // false does nothing.
            setWidgetLifeState(WidgetLifecycleEvent.RESUMED);
        }
    }

    /** Shows the live activity again, as on an activity resume. */
    public void refreshActivity() {
        onActivityResumed();
    }

    /** Before binding, the bound info's preview image stands in until the activity runs. */
    public void prepareBind() {
        showCurrentInfoImage();
    }

    /** A reused container drops its selection, pick badge and pending long press. */
    public void prepareForReuse() {
        // The selection and pick badge are cleared before the pending long press, so a reused view
        // starts with no badge state and no pending drag.
        clearSelection();
        hidePickState(false);
        cancelLongPress();
    }

    /** The title size follows the bound info, when there is one. */
    public void prepareLayout() {
        LauncherActivityViewInfo info = getInfo();
        if (info != null) {
            updateTitleSize(info);
        }
    }

    /** Shows the bound info's preview image and refreshes the icon preview. */
    public void refreshDisplay() {
        showCurrentInfoImage();
        // The icon preview refreshes only for infos whose container is -100. Other items just show
        // the preview image.
        refreshIconPreview(false);
    }

    /** The show animation of the activity view is running. */
    public boolean isCellAnimRunning() {
        // False once resetCellAnim has dropped the animation, and also when no animation was ever
        // started.
        return showAnim != null && showAnim.isRunning();
    }

    /** Stops the show animation, at its end when end is set. */
    public void resetCellAnim(boolean end) {
        if (showAnim != null) {
            if (end) {
                // end() jumps to the final state through the end listener, while cancel() stops
                // where it is. Both then drop the reference.
                showAnim.end();
            } else {
                showAnim.cancel();
            }
            showAnim = null;
        }
    }

    /** The cell layout animates this container when it lays it out again. */
    public boolean animateOnLayout = false;

    public void setAnimateOnLayout(boolean animate) {
        animateOnLayout = animate;
    }
}
