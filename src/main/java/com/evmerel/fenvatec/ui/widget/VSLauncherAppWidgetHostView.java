/*
 * Hosts one app widget in the launcher as a RelativeLayout holding a VSLauncherAppWidgetView, a
 * preview image for widgets that are not installed, a title TextView, a fading background image
 * and an edit-mode delete button. Touches pass through dispatchTouchEvent (slop tracking and the
 * end of the press animation), then onInterceptTouchEvent (long-press timing and gating by drag
 * and menu state), then onTouchEvent (taps, and long press while dragging through an Alarm); these
 * paths lead to the WidgetPresenter created in initView. Selection badges, a background badge and
 * an optional deformer are drawn over or instead of the children. Removal detaches the item, takes
 * the view out of its VSCellLayout with or without animation, and frees the app widget id on a
 * background executor. onFinishInflate must run before the title, tag, preview or capture methods
 * are used, because it creates widgetView and looks up titleView.
 */
package com.evmerel.fenvatec.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.quadetix.DrawerViewUtils;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.BitmapIconDrawable;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.badge.BadgeContract.BadgeListener;
import com.evmerel.fenvatec.changed.wallpaperchanged.VSLauncherWallpaperManager;
import com.evmerel.fenvatec.data.AppDataManager2;
import com.evmerel.fenvatec.data.info.AllWidgetInfo;
import com.evmerel.fenvatec.data.info.ItemInfo;
import com.evmerel.fenvatec.data.info.WidgetViewInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.iconProcess.IconProcessManager;
import com.evmerel.fenvatec.sdk.datareport.VSVCodeDataReport;
import com.evmerel.fenvatec.speech.SpeechAnnouncer;
import com.evmerel.fenvatec.ui.DeviceTitleConfig;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.FenvaTecDragLayer;
import com.evmerel.fenvatec.ui.allapps.VSAllWidgetCellLayout;
import com.evmerel.fenvatec.ui.allapps.VSAllWidgetContainerView;
import com.evmerel.fenvatec.ui.config.ConfigManager;
import com.evmerel.fenvatec.ui.config.DeviceProfile2;
import com.evmerel.fenvatec.ui.contract.PresenterHost2;
import com.evmerel.fenvatec.ui.contract.TitleContract.TitleListener;
import com.evmerel.fenvatec.ui.contract.WidgetContract.WidgetPresenter;
import com.evmerel.fenvatec.ui.deformer.DeformerManager;
import com.evmerel.fenvatec.ui.deformer.IconStyleAnimator;
import com.evmerel.fenvatec.ui.dragndrop.DragItem;
import com.evmerel.fenvatec.ui.dragndrop.DragManager;
import com.evmerel.fenvatec.ui.dragndrop.DragObject;
import com.evmerel.fenvatec.ui.dragndrop.DragSource;
import com.evmerel.fenvatec.ui.folder.VSFolderPagedView;
import com.evmerel.fenvatec.ui.helper.Alarm;
import com.evmerel.fenvatec.ui.helper.LongPressHelper;
import com.evmerel.fenvatec.ui.helper.anim.AnimationCallback;
import com.evmerel.fenvatec.ui.icon.BadgeDrawer;
import com.evmerel.fenvatec.ui.icon.IconAnimHelper;
import com.evmerel.fenvatec.ui.icon.VSItemIcon;
import com.evmerel.fenvatec.ui.layoutswitch.LayoutSwitchHelper;
import com.evmerel.fenvatec.ui.menu.MenuManager;
import com.evmerel.fenvatec.ui.presenter.CellPresenter;
import com.evmerel.fenvatec.ui.presenter.DragToFolderAnim;
import com.evmerel.fenvatec.ui.presenter.ImageAnimPresenter;
import com.evmerel.fenvatec.ui.presenter.ItemPresenter;
import com.evmerel.fenvatec.ui.presenter.LauncherAppWidgetPresenter;
import com.evmerel.fenvatec.util.AppConstants;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LayoutUtils2;
import com.evmerel.fenvatec.util.LogUtils2;
import com.evmerel.fenvatec.util.SystemPropertyUtils;
import com.evmerel.fenvatec.util.display.DisplayUtils;
import com.evmerel.fenvatec.util.executor.BackgroundExecutor2;
import com.evmerel.fenvatec.util.graphics.ColorUtils;
import com.evmerel.fenvatec.util.graphics.VSProgressImageView;
import com.evmerel.fenvatec.util.toast.ToastUtils;
import com.evmerel.fenvatec.widgethost.WidgetHostManager;
import com.vivo.common.widget.BBKAnimWidgetBase;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Acts as the click listener for itself and its title, receives badge and title callbacks, and
 * serves as the host for a WidgetPresenter that it creates and forwards state to.
 */
public class VSLauncherAppWidgetHostView
		extends RelativeLayout 
		implements View.OnClickListener, 
					BadgeListener,
					PresenterHost2, 
					TitleListener {

	/**
	 * Shared curves and durations are public, static and not final, so code outside this class can
	 * read them or reassign them for every instance.
	 */
	public static PathInterpolator EASE_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
	public static PathInterpolator EASE_IN_OUT_INTERPOLATOR = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
	public static PathInterpolator SCALE_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
	public static PathInterpolator ALPHA_INTERPOLATOR = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
	/**
	 * Duration of the shrink-and-fade AnimatorSet used by animateRemoveWidget.
	 */
	public static long REMOVE_ANIM_DURATION = 250L;
	public static long DEFAULT_ANIM_DURATION = 250L;

	private Context context;
	private IconAnimHelper iconHelper = null;
	private ResizeFrame resizeFrame = null;
	/**
	 * Set through setResizing; while true, onLayout leaves the resize frame active even when the
	 * layout changes.
	 */
	private boolean resizing = false;
	/**
	 * Set by markNeedAnimInit; while true, hierarchyListener runs setAnimViewsInit on each child
	 * added afterwards. This class assigns true here and false only at construction.
	 */
	private boolean needAnimInit = false;
	private FrameLayout previewLayout;
	public VSLauncherAppWidgetView widgetView;
	private Rect touchRect = new Rect();
	private ImageView backgroundImage;
	private Paint paint = new Paint();
	private ImageView deleteButton;
	private ValueAnimator deleteBtnAnimator = null;
	private ValueAnimator deleteBtnFadeAnimator = null;

	private TextView titleView;
	private TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Cleared by hideContent and set by showContent; drawTitle draws an empty string while it is
	 * false.
	 */
	private boolean contentVisible = true;

	private BadgeDrawer unPickedBadge = null;
	private BadgeDrawer pickedBadge = null;
	
	private int workspaceTextColor;
	private float titleDescent = 0.0f;

	private AnimatorSet widgetShowAnimator;
	private ImageAnimPresenter previewPresenter;
	public VSProgressImageView imageView;

	/**
	 * Title alpha driven by the show and hide title animators, and reset to 0 by resetTitleAlpha.
	 */
	private float titleAlpha = 0f;
	/**
	 * Set through setExploreTitleShow and cleared when the title is hidden; the title animations
	 * and applyExploreTitleScale only change the widget scale while it is true.
	 */
	private boolean exploreTitleShow = false;
	private boolean titleAlphaReset = true;
	private int titleBottom = 0;
	private int titleShadowStart = 0;
	private int titleShadowBottom = 0;
	private int titleBgStyle = 0;
	private WidgetPresenter presenter;
	private int touchSlop;
	private boolean whiteTitleEnabled = false;
	private PressAnimHelper pressAnimHelper;
	private LongPressHelper longPressHelper;
	private Alarm alarmTimer;
	private float titleShadowPaddingBottom;
	private int circleGapMenu4x7 = 0;
	private int circleGapMenu5x9 = 0;
	private IconStyleAnimator deformer;
	/**
	 * Separate from contentVisible: this one follows setWidgetContentVisibility and is read back
	 * by getContentVisibility.
	 */
	private boolean contentVisibility = true;
	/**
	 * Widget scaleX captured when showTitleWithAnim starts; hideTitleWithAnim scales back to this
	 * value.
	 */
	private float titleScaleStart = 1;
	/**
	 * Unscaled size of widgetView recorded by updateWidgetLayoutRect; applyWidgetScale uses the
	 * height.
	 */
	private float measuredWidth;
	private float measuredHeight;
	/**
	 * Down position is shared by dispatchTouchEvent, onInterceptTouchEvent and onTouchEvent, so
	 * each of them overwrites it on DOWN and measures movement against it.
	 */
	private float downX;
	private float downY;
	private long downTime;
	private boolean touchMoved = false;

	/**
	 * Runs for each child added to this layout: starts animated widget views if an init is
	 * pending, then raises the delete button so a newly added child (such as widgetView in
	 * onFinishInflate) cannot cover it.
	 */
	private ViewGroup.OnHierarchyChangeListener hierarchyListener = new ViewGroup.OnHierarchyChangeListener() {
		@Override
		public void onChildViewAdded(View parent, View child) {
			if (needAnimInit) {
				setAnimViewsInit(child);
			}
			if (deleteButton != null) {
				deleteButton.bringToFront();
			}
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}
	};

	/**
	 * Given to LongPressHelper. It is ignored in menu-setting, layout-switch and landscape
	 * multi-window states, and it returns true in all cases so the framework treats the long click
	 * as consumed.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			if (!FenvaTecLauncher.getInstance().isMenuSettingState() && !FenvaTecLauncher.getInstance().isLayoutSwitchState() && !FenvaTecLauncher.getInstance().isLandscapeMultiWindow()) {
				LogUtils2.Logger.debug("LauncherAppWidgetHostView", "mOnLongClickListener-onLongClick");
				presenter.onLongPress();
				pressAnimHelper.cancelPressAnim();
			}
			return true;
		}
	};

	protected Rect widgetRect = new Rect();
	private PathInterpolator widgetInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
	private long widgetAnimDuration = 150;
	private boolean previewAnimEnabled = false;
	private Rect widgetLocation = new Rect();
	/**
	 * Fires when the 100 ms alarm started on DOWN during a drag runs out, turning a held touch
	 * into a long press without LongPressHelper.
	 */
	Alarm.AlarmListener alarmListener = new Alarm.AlarmListener() {
		@Override
		public void onAlarm(Alarm alarm) {
			LogUtils2.Logger.debug("LauncherAppWidgetHostView", "mOnAlarmListener-onAlarm LongClick...");
			presenter.onLongPress();
		}
	};

	public VSLauncherAppWidgetHostView(Context context) {
		this(context, null);
	}

	public VSLauncherAppWidgetHostView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VSLauncherAppWidgetHostView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	/**
	 * Every constructor ends here, and initView runs during construction, before any children are
	 * inflated.
	 */
	public VSLauncherAppWidgetHostView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	/**
	 * Scales widgetView to the given factor and shifts it up by half of the height it loses.
	 * Example: widgetRect 400 high, measuredHeight 400, scale 0.9 gives 360, so the offset is (400
	 * - 360) * 0.5 = 20 and the view moves up 20 px; with a centre pivot this puts its top edge
	 * back where it was. The int cast truncates fractional offsets toward zero. widgetRect and
	 * measuredHeight must already be set by updateWidgetLayoutRect.
	 */
	private void applyWidgetScale(float scale) {
		float widgetH = measuredHeight * scale;
		widgetRect.width();
		float bottomOffset = (widgetRect.height() - widgetH) * 0.5f;
		int translationY = (int) bottomOffset;

		widgetView.setTranslationY(-translationY);
		widgetView.setScaleX(scale);
		widgetView.setScaleY(scale);
	}

	/**
	 * Type 0 shows the unpicked badge and type 1 shows the picked badge, but type 1 only while
	 * this item's info is still in AppDataManager2's item list; other types do nothing. The second
	 * argument reaches the show methods as their animated flag, so this method never hides a
	 * badge.
	 */
	private void setBadgeState(int badgeType, boolean visible) {
		if (badgeType == 0) {
			showUnPickedBadge(visible);
		} else if (badgeType == 1) {
			if (AppDataManager2.getInstance().getItems().contains(getPresenter().getInfo())) {
				showPickedBadge(visible);
			} else {
				return;
			}
		}
	}

	/**
	 * Resets the badge to the default duration and, if it is visible, hides it with animation and
	 * disables it; a null or hidden badge only has its duration reset.
	 */
	private void updateBadgeMotion(BadgeDrawer badge, int badgeType) {
		if (badge != null) {
			badge.setAnimDuration(BadgeDrawer.DEFAULT_DURATION);
			if (badge.isBadgeVisible()) {
				if (badgeType == 0) {
					hideUnPickedBadge(true);
				} else if (badgeType == 1) {
					hidePickedBadge(true);
				}
				badge.setEnabled(false);
			}
		}
	}
	
	/**
	 * The three animators are built on this view, but set.setTarget moves them all onto hostView,
	 * so the view that scales to 0 and fades out is hostView. The end listener then removes
	 * hostView from the layout, clears its children and drawing cache, optionally refreshes the
	 * workspace, and runs the callback last, so callers see the view already gone.
	 */
	private void animateRemoveWidget(VSLauncherAppWidgetHostView hostView, VSCellLayout layout, Runnable callback, boolean refresh) {
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", new float[] { 1.0f, 0.0f });
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", new float[] { 1.0f, 0.0f });
		ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "Alpha", new float[] { 1.0f, 0.0f });

		scaleX.setInterpolator(EASE_INTERPOLATOR);
		scaleY.setInterpolator(EASE_INTERPOLATOR);
		alpha.setInterpolator(EASE_IN_OUT_INTERPOLATOR);

		set.setDuration(REMOVE_ANIM_DURATION);
		set.setTarget(hostView);
		set.play(scaleX).with(scaleY).with(alpha);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (layout != null) {
					layout.removeView(hostView);
					// When widgets are removed automatically, the owning cell layout is refreshed
					// at once, so the cells the widget held are recomputed.
					if (FenvaTecLauncherEnvironmentManager.getInstance().isWidgetAutoRemove() && layout.getPresenter() instanceof CellPresenter) {
						((CellPresenter) layout.getPresenter()).refreshCellLayout(true);
					}

					if (hostView != null) {
						hostView.removeAllViews();
						hostView.destroyDrawingCache();
					}
				}

				if (refresh) {
					FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
					// The workspace refresh is skipped in the menu-workspace state and during any
					// drag, when the layout is being managed elsewhere.
					if (launcher != null && launcher.getWorkspace() != null && launcher.getWorkspace().getState() != DragToFolderAnim.State.MENU_WORKSPACE && !launcher.isAnyDragState()) {
						launcher.getWorkspace().getPresenter().refreshLayout(false);
					}
				}

				if (callback != null) {
					callback.run();
				}

			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
		set.start();
	}

	/**
	 * Called from onLayout to apply the title-mode scale again after each layout pass, but not
	 * while a show-title animation is driving the scale. The tag must be an AllWidgetInfo; the
	 * cast throws for any other non-null tag.
	 */
	private void applyExploreTitleScale() {
		AllWidgetInfo itemInfo = (AllWidgetInfo) getTag();
		if (itemInfo == null) {
			return;
		}

		float scale = DeviceUtils2.getDensityScale() * widgetView.getLauncherAppWidgetHostViewScale();
		if (exploreTitleShow && !widgetView.isTitleShowAnimating()) {
			applyWidgetScale(scale);
		}
	}

	/**
	 * Capture with scaling turned on; see captureViewBitmap for the variant that lets the caller
	 * choose.
	 */
	public Bitmap captureView(View view, int width, int height) {
		return this.captureViewBitmap(view, width, height, true);
	}

	public Bitmap captureViewBitmap(View view, int width, int height, boolean scaled) {
		return this.widgetView.getViewBitmap(view, width, height, scaled);
	}

	/**
	 * Lays widgetView out for the given layout type first, then looks for the size-style entry
	 * whose widget id equals this item's id. That entry gives the scale, colour, offset, radius
	 * and style, and the offset goes on x for horizontal entries and on y otherwise. The live view
	 * is captured unless the entry is still loading or this is the music widget; in those cases
	 * the item's icon bitmap is used. Returns null when no entry matches or widgetView is null.
	 */
	public Bitmap createWidgetAnimBitmap(boolean animated, int layoutType) {
		if (widgetView != null) {
			widgetView.applyWidgetLayoutParams(0, 0, 0, 0, layoutType, LayoutSwitchHelper.getLayoutType());
			if (widgetView.getWidgetViewInfoBySizeStyleList().size() > 0) {
				for (int i = 0; i < widgetView.getWidgetViewInfoBySizeStyleList().size(); i++) {
					WidgetViewInfo launcherAppWidgetViewInfo = (WidgetViewInfo) widgetView.getWidgetViewInfoBySizeStyleList().get(i);
					if (FenvaTecLauncher.getInstance() != null && getPresenter() != null && getPresenter().getInfo() != null
							&& getPresenter().getInfo().getId() == launcherAppWidgetViewInfo.getWidgetId()) {
						boolean horizontal = launcherAppWidgetViewInfo.isHorizontal();
						float scale = launcherAppWidgetViewInfo.getScale();
						// Bounds are reset and recomputed before the geometry is read, so the
						// values match the layout just applied.
						launcherAppWidgetViewInfo.resetBounds();
						launcherAppWidgetViewInfo.updateBounds();
						int color = launcherAppWidgetViewInfo.getColor();
						int offset = launcherAppWidgetViewInfo.getOffset();
						float radius = launcherAppWidgetViewInfo.getRadius();
						int style = launcherAppWidgetViewInfo.getStyle();
						LogUtils2.Logger.debug("LauncherAppWidgetHostView",
								"createWidgetAnim launcherAppWidgetViewInfo.isIsLoading() =" + launcherAppWidgetViewInfo.isLoading());
						Bitmap widgetBitmap;
						if (!launcherAppWidgetViewInfo.isLoading() && !this.isMusicWidget()) {
							widgetBitmap = this.captureViewBitmap(this.widgetView, this.widgetView.getWidth(), this.widgetView.getHeight(), false);
						} else {
							widgetBitmap = getPresenter().getInfo().getIconBitmap();
						}

						return WidgetBitmapUtils.createWidgetBitmap(this.getContext(), widgetBitmap, scale, scale, horizontal ? offset : 0,
								horizontal ? 0 : offset, 0, color, radius, radius, style, true);
					}
				}
			}
		}

		LogUtils2.Logger.debug("LauncherAppWidgetHostView",
				"createWidgetAnim widgetBitmap =null");
		return null;
	}

	/**
	 * Builds a snapshot of contentView together with its rectangle in this view's coordinates.
	 * Returns null for a null view, a zero or negative size, a capture that throws, or a null
	 * bitmap. Example: a view found at (12, 30) inside this host with a 200x100 bitmap gives the
	 * region (12, 30, 212, 130).
	 */
	public ContentViewAttr buildContentViewAttr(View contentView) {
		if (contentView == null) {
			LogUtils2.Logger.debug("LauncherAppWidgetHostView",
					"getContentViewAttr contentView is null, so return");
			return null;
		} else {
			int width = contentView.getWidth();
			int height = contentView.getHeight();
			if (width > 0 && height > 0) {
				Bitmap bitmap = null;

				try {
					bitmap = this.captureViewBitmap(contentView, width, height, false);
				} catch (Exception ex) {
					LogUtils2.Logger.warn("LauncherAppWidgetHostView", "getContentViewAttr exception.");
					return null;
				}

				if (bitmap == null) {
					LogUtils2.Logger.debug("LauncherAppWidgetHostView", "getContentViewAttr, bitmap is null");
					return null;
				} else {
					ContentViewAttr contentViewAttr = new ContentViewAttr();
					contentViewAttr.bitmap = bitmap;
					int[] location = new int[2];
					DrawerViewUtils.getLocationInAncestor(this, contentView, location);
					contentViewAttr.region = new Rect();
					contentViewAttr.region.left = location[0];
					contentViewAttr.region.top = location[1];
					contentViewAttr.region.right = contentViewAttr.region.left + contentViewAttr.bitmap.getWidth();
					contentViewAttr.region.bottom = contentViewAttr.region.top + contentViewAttr.bitmap.getHeight();
					LogUtils2.Logger.debug("LauncherAppWidgetHostView", "getContentViewAttr region " + contentViewAttr.region);
					return contentViewAttr;
				}
			} else {
				LogUtils2.Logger.debug("LauncherAppWidgetHostView",
						"getContentViewAttr width < 0 or height < 0, so return");
				return null;
			}
		}
	}

	/**
	 * Uses postInvalidate, so it may be called off the UI thread; drawTitle then draws an empty
	 * string.
	 */
	public void hideContent() {
		if (this.contentVisible) {
			this.contentVisible = false;
			this.postInvalidate();
		}
	}

	@Override
	public void playBadgeAnim(int badgeType) {
		this.setBadgeAnimDuration(badgeType, 400);
		if (badgeType != 0) {
			if (badgeType == 1) {
				if (this.pickedBadge == null) {
					return;
				}

				this.hidePickedBadge(true);
				this.pickedBadge.setEnabled(true);
			}
		} else {
			if (this.unPickedBadge == null) {
				return;
			}

			this.hideUnPickedBadge(true);
			this.unPickedBadge.setEnabled(true);
		}
	}

	/**
	 * Types 0 and 1 pick the unpicked and picked badge; a badge that was never created is skipped
	 * without error.
	 */
	public void setBadgeAnimDuration(int badgeType, int duration) {
		if (badgeType != 0) {
			if (badgeType == 1) {
				if (this.pickedBadge == null) {
					return;
				}
				this.pickedBadge.setAnimDuration(duration);
			}
		} else {
			if (this.unPickedBadge == null) {
				return;
			}
			this.unPickedBadge.setAnimDuration(duration);
		}
	}

	/**
	 * Sets up everything that does not come from the layout XML. The presenter, press helper and
	 * long-press helper are created first because the listeners and touch paths call them. The
	 * background image and then the delete button are added at once, before any inflated children,
	 * and both start transparent and INVISIBLE.
	 */
	public void initView(Context context) {
		setClipChildren(false);
		setClipToPadding(false);
		this.context = context;
		this.setPresenter((WidgetPresenter) (this.presenter = new LauncherAppWidgetPresenter(this, this.context)));
		this.pressAnimHelper = new PressAnimHelper(this);
		this.longPressHelper = new LongPressHelper(this, this.longClickListener);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.iconHelper = new IconAnimHelper(this);
		this.setWillNotDraw(false);
		this.alarmTimer = new Alarm();
		this.alarmTimer.setOnAlarmListener(this.alarmListener);
		this.setOnHierarchyChangeListener(this.hierarchyListener);
		// Dimensions are read from the launcher instance's resources, not this view's. This
		// requires FenvaTecLauncher.getInstance() to be non-null at construction.
		Resources resources = FenvaTecLauncher.getInstance().getResources();
		Drawable drawable = this.getResources().getDrawable(R.drawable.ic_desktop_plugin_bg, null);
		this.backgroundImage = new ImageView(context);
		this.backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
		this.backgroundImage.setImageDrawable(drawable);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
		layoutParams.topMargin = 0;
		layoutParams.bottomMargin = 0;
		layoutParams.leftMargin = 0;
		layoutParams.rightMargin = 0;
		// 51 is Gravity.TOP | Gravity.LEFT, anchoring the full-size background at the top left.
		layoutParams.gravity = 51;
		this.addView(this.backgroundImage, layoutParams);
		this.backgroundImage.setAlpha(0.0f);
		this.backgroundImage.setVisibility(4);
		// Added after the background so it lies above it; hierarchyListener keeps it on top as
		// more children arrive.
		this.initDeleteButton(context);
		this.setOnClickListener(this);
		this.initTextPaint();
		this.workspaceTextColor = context.getColor(R.color.workspace_icon_text_color);
		// Needs workspaceTextColor, which is read on the line above.
		this.checkLightBackground();
		this.titleShadowPaddingBottom = resources.getDimension(R.dimen.widget_title_shadow_padding_bottom);
	}

	/**
	 * Draws the title from the tag's AllWidgetInfo straight onto the canvas, centred over the
	 * widget's span of cells, with its baseline placed so descenders end 2 px above the bottom of
	 * the span. Example: cellWidth 200, spanX 2 gives a 400 px area; a 500 px title is limited to
	 * min(400 - 40, 500) = 360, ellipsized at the end, and drawn at x = (400 - 360) / 2 = 20.
	 */
	public void drawTitle(Canvas canvas) {
		AllWidgetInfo itemInfo = (AllWidgetInfo) this.getTag();
		if (itemInfo == null) {
			return;
		}

		String title = (String) itemInfo.getTitle();
		int spanX = itemInfo.getSpanX();
		int spanY = itemInfo.getSpanY();
		LogUtils2.Logger.debug("LauncherAppWidgetHostView",
				"title = " + title + ",spanX = " + spanX + ",spanY = " + spanY);

		FenvaTecLauncherEnvironmentManager envManager = FenvaTecLauncherEnvironmentManager.getInstance();
		int cellWidth = envManager.getCellWidth();
		int cellHeight = envManager.getCellHeight();
		float titleTextWidth = this.titlePaint.measureText(title);
		int titleAreaWidth = cellWidth * spanX;
		float desiredWidth = Math.min(titleAreaWidth - 40, titleTextWidth);
		CharSequence ellipsized = TextUtils.ellipsize(title, this.titlePaint, desiredWidth, TextUtils.TruncateAt.END);
		float titleY = cellHeight * spanY - this.titleDescent - 2f;
		float titleX = (titleAreaWidth - desiredWidth) / 2f;
		canvas.drawText(this.contentVisible ? (String) ellipsized : "", titleX, titleY, this.titlePaint);
	}

	/**
	 * Fills a rounded rectangle the size of the widget's span: the base size plus one cell step
	 * for each extra cell. Example: base 150, step 170, spanX 2 gives 150 + 170 = 320 px, divided
	 * by scale because the canvas is scaled. Only a view that is a non-primary item of the drag,
	 * while dragging is in progress, skips the fill.
	 */
	public void drawDropHighlight(Canvas canvas, float scale) {
		AllWidgetInfo info = (AllWidgetInfo) this.getTag();
		int spanX = info.getSpanX();
		int spanY = info.getSpanY();
		DeviceProfile2 profile = ConfigManager.getInstance().deviceProfile;
		float baseWidth = profile.getWidgetBaseWidth();
		boolean drawHighlight = true;
		int highlightWidth = (int) (baseWidth + (float) (spanX - 1) * profile.getCellStepX());
		int highlightHeight = (int) (profile.getWidgetBaseHeight() + (float) (spanY - 1) * profile.getCellStepY());
		this.paint.setStyle(Paint.Style.FILL);
		DragManager dragManager = DragManager.getInstance();
		DragObject dragObject = dragManager.getDragObject();
		if (dragObject != null) {
			DragItem[] dragItems = dragObject.getDragItems();
			int itemCount = dragObject.getDragItemCount();
			drawHighlight = true;
			for (int i = 0; i < itemCount; ++i) {
				if (dragItems[i].getItemView() == this && dragItems[i].getItemView() != dragObject.getPrimaryItem().getItemView()) {
					drawHighlight = !dragManager.isDragging();
				}
			}
		}

		// The primary dragged view, or an item in its disabled state, gets the pressed colour at
		// alpha 229; others get the handle colour at alpha 127. setAlpha after setColor replaces
		// the colour's own alpha.
		if (((dragObject != null) && (dragObject.getPrimaryItem() != null) && dragManager.isDragging() && (dragObject.getPrimaryItem().getItemView() == this)) || info.isDisabledState()) {
			this.paint.setColor(this.getResources().getColor(R.color.drop_target_button_text_color_pressed, (Resources.Theme) null));
			this.paint.setAlpha(229);
		} else {
			this.paint.setColor(this.getResources().getColor(R.color.tab_menu_handle_text_color, (Resources.Theme) null));
			this.paint.setAlpha(127);
		}

		if (drawHighlight) {
			float radius = 6.0f / scale;
			canvas.drawRoundRect(0.0f, 0.0f, (int) (highlightWidth / scale), (int) (highlightHeight / scale), radius, radius, this.paint);
		}
	}

	/**
	 * Only AllWidgetInfo items change the margin; any other ItemInfo leaves the title as it is.
	 */
	public void updateTitleMargin(ItemInfo itemInfo) {
		if (itemInfo instanceof AllWidgetInfo) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.titleView.getLayoutParams();
			layoutParams.bottomMargin = DeviceTitleConfig.getInstance().getBottomMargin();
			this.titleView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void setActive(boolean active) {
		this.presenter.setActive(active);
	}

	/**
	 * Reached from resetTitleStyle and from both title-show paths; the bottom margin comes from
	 * DeviceTitleConfig.
	 */
	public void updateTitleMarginFor(boolean show, float scale) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.titleView.getLayoutParams();
		layoutParams.bottomMargin = DeviceTitleConfig.getInstance().getBottomMargin();
		this.titleView.setLayoutParams(layoutParams);
	}

	/**
	 * Resumes or pauses the widget's animated content. The app widget host must allow the motion,
	 * otherwise nothing happens. The active state is stored per package, each legacy animated view
	 * gets onActive or onInactive, and each newer animated view receives event 10 or 11 with the
	 * motion and direction in a Bundle. Motion 0 also marks the views for an init pass when they
	 * are added. Nothing happens when the launcher or its host is null.
	 */
	public void setAnimWidgetActive(boolean active, int motion, int direction) {
		if (LogUtils2.Logger.debugEnabled) {
			LogUtils2.Logger.debug("LauncherAppWidgetHostView",
					"setAnimWidgetActive:" + active + " ,motion=" + this.motionName(motion) + " ,direction=" + direction + " ,widget is "
							+ (this.widgetView.getAppWidgetInfo() == null ? (Object) Integer.valueOf(this.widgetView.getAppWidgetId()) : (Object) this.widgetView.getAppWidgetInfo().label));
		}

		if ((FenvaTecLauncher.getInstance() != null) && (FenvaTecLauncher.getInstance().getAppWidgetHost() != null)) {
			if (!FenvaTecLauncher.getInstance().getAppWidgetHost().checkAnimAllowed(active, motion)) {
				if (LogUtils2.Logger.debugEnabled) {
					LogUtils2.Logger.info("LauncherAppWidgetHostView", "disallow\uff1a " + this.widgetView.getAppWidgetInfo());
				}
				return;
			}

			if (this.getInfo() != null) {
				AllWidgetInfo itemInfo = (AllWidgetInfo) this.getInfo();
				if (itemInfo != null) {
					String packageName = itemInfo.getPackageName();
					WidgetStateStore.getInstance(this.context).setAnimActive(packageName, active);
				}
			}

			// The currentTimeMillis calls around each callback discard their results and have no
			// effect on the outcome.
			for (BBKAnimWidgetBase animWidget : this.widgetView.getAnimWidgetViews()) {
				System.currentTimeMillis();
				if (active) {
					animWidget.onActive(motion, direction);
				} else {
					animWidget.onInactive(motion);
				}
				System.currentTimeMillis();
			}

			List<View> newAnimViews = this.widgetView.getNewAnimViews();
			Bundle bundle = new Bundle();
			bundle.putInt("direction", direction);
			bundle.putInt("motion", motion);
			if (this.getInfo() != null) {
				for (View view : newAnimViews) {
					WidgetAnimManager.getInstance().dispatchAnimEvent(this.getInfo().getPackageName(), view,
							active ? 10 : 11, bundle);
				}
			}

			if (motion == 0) {
				this.markNeedAnimInit();
			}
		}
	}

	/**
	 * Cancels a running show animator, then returns if the delete button is not VISIBLE (0).
	 * Otherwise it disables the button, hides the resize frame (8 is GONE), and fades the button
	 * and the background from 1 to 0 over duration, or hides them at once. When edit mode is
	 * locked the non-animated path is taken.
	 */
	public void hideDeleteButton(boolean animated, long duration) {
		if (FenvaTecLauncherEnvironmentManager.getInstance().isEditModeLocked()) {
			animated = false;
		}

		if (this.deleteBtnAnimator != null && this.deleteBtnAnimator.isRunning()) {
			this.deleteBtnAnimator.cancel();
		}

		if (this.deleteButton.getVisibility() != 0) {
			return;
		}

		this.deleteButton.setEnabled(false);
		if (this.resizeFrame != null) {
			this.resizeFrame.setVisibility(8);
		}

		if (animated) {
			// The animator runs from 0 to 1 and the listener applies 1 - value, so both views fade
			// from opaque to transparent.
			this.deleteBtnFadeAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
			this.deleteBtnFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					float value = (Float) animator.getAnimatedValue();
					if (VSLauncherAppWidgetHostView.this.backgroundImage != null) {
						VSLauncherAppWidgetHostView.this.backgroundImage.setAlpha(1.0f - value);
					}

					if (VSLauncherAppWidgetHostView.this.deleteButton != null) {
						VSLauncherAppWidgetHostView.this.deleteButton.setAlpha(1.0f - value);
					}

				}
			});
			this.deleteBtnFadeAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationCancel(Animator animator) {
				}

				// Visibility becomes INVISIBLE only when the fade ends; until then the views stay
				// in layout at falling alpha.
				@Override
				public void onAnimationEnd(Animator animator) {
					if (VSLauncherAppWidgetHostView.this.deleteButton != null) {
						VSLauncherAppWidgetHostView.this.deleteButton.setVisibility(4);
					}

					if (VSLauncherAppWidgetHostView.this.backgroundImage != null) {
						VSLauncherAppWidgetHostView.this.backgroundImage.setVisibility(4);
					}
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}

				@Override
				public void onAnimationStart(Animator animator) {
				}
			});
			this.deleteBtnFadeAnimator.setDuration(duration);
			this.deleteBtnFadeAnimator.start();
		} else {
			this.deleteButton.setVisibility(4);
			this.backgroundImage.setVisibility(4);
			this.backgroundImage.setAlpha(0.0f);
			this.deleteButton.setAlpha(0.0f);
		}
	}

	/**
	 * Removal with no callback and a workspace refresh.
	 */
	public void removeWidget(boolean animated, boolean report) {
		this.removeWidgetWithCallback(animated, report, null, true);
	}

	/**
	 * Order matters: the tagged info is detached from the launcher first, the resize frame is
	 * taken off the parent layout, and then hostView is removed with or without animation. The
	 * callback runs once the view is gone: synchronously in the plain path, at animation end
	 * otherwise. The id release, removal notice and spoken announcement run right after the
	 * removal starts, without waiting for the animation. It returns early without effect if the
	 * launcher or the tag is null.
	 */
	public void removeWidgetWithCallback(boolean animated, boolean report, final Runnable callback, boolean refresh) {
		FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
		if (launcher == null) {
			return;
		}

		final AllWidgetInfo widgetInfo = (AllWidgetInfo) this.getTag();
		if (widgetInfo == null) {
			return;
		}

		if (report) {
			VSVCodeDataReport.getInstance(LauncherApplication.getInstance()).reportTitledEvent("010|002|01|097", widgetInfo.getTitle(), 4);
		}

		FenvaTecDragLayer dragLayer = launcher.getDragLayer();
		if (dragLayer != null) {
			// The drag layer is locked before removal starts; the unlock call in this method is in
			// the background task below, which is scheduled only for ids above -1.
			dragLayer.lockScreen(true, 500, "removeAppWidget");
		}

		// Acts on the host view stored in the info, which may not be this instance, while
		// resizeFrame comes from this instance.
		final VSLauncherAppWidgetHostView hostView = widgetInfo.getHostView();
		if (hostView == null) {
			if (LogUtils2.Logger.debugEnabled) {
				LogUtils2.Logger.warn("LauncherAppWidgetHostView",
						"remove app widget , but host view is null!");
			}

			return;
		}

		widgetInfo.detachFrom(launcher);
		// parentView may be null; the resize-frame removal and both removal paths check it.
		final VSCellLayout parentView = DeviceUtils2.findParentOfType(hostView, VSCellLayout.class);
		if (parentView == null) {
			LogUtils2.Logger.debug("LauncherAppWidgetHostView", "remove App Widget , but layout is null !");
		}

		if (this.resizeFrame != null && parentView != null) {
			parentView.removeResizeFrame(this.resizeFrame);
		}

		if (animated) {
			this.animateRemoveWidget(hostView, parentView, callback, refresh);
		} else {
			if (parentView != null) {
				parentView.removeView(hostView);
			}
			if (refresh && launcher.getWorkspace() != null && launcher.getWorkspace().getState() != DragToFolderAnim.State.MENU_WORKSPACE && !launcher.isAnyDragState()) {
				launcher.getWorkspace().getPresenter().refreshLayout(false);
			}

			if (callback != null) {
				callback.run();
			}

		}

		// Only non-negative ids are released from the host, and that release runs on
		// BackgroundExecutor2, off the UI thread.
		final int appWidgetId = widgetInfo.getAppWidgetInfo().getAppWidgetId();
		if (appWidgetId > -1) {
			BackgroundExecutor2.execute(new Runnable() {
				@Override
				public void run() {
					if (LogUtils2.Logger.debugEnabled) {
						LogUtils2.Logger.debug("LauncherAppWidgetHostView",
								"Delete app widget id in host : " + appWidgetId);
					}

					// The launcher is looked up again because it may have gone away by the time
					// the task runs.
					FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
					if (launcher == null) {
						LogUtils2.Logger.debug("LauncherAppWidgetHostView", "launcher is null, so return !");
					} else {
						if (launcher.getAppWidgetHost() != null) {
							launcher.getAppWidgetHost().removeAppWidgetId(appWidgetId);
						}

						launcher.getDragLayer().lockScreen(false, -1, "end removeAppWidget");
					}
				}
			});
		}

		WidgetHostManager.getInstance().onWidgetRemoved(this.context);
		// The localized template receives the widget title as its format argument; getTitle must
		// not be null here.
		String announcement = String.format(this.getResources().getString(R.string.speech_deleted_appwidget), widgetInfo.getTitle().toString());
		SpeechAnnouncer.getInstance().announce(announcement);
	}

	/**
	 * Counterpart of hideContent; postInvalidate lets drawTitle draw the real title again.
	 */
	public void showContent() {
		if (!this.contentVisible) {
			this.contentVisible = true;
			this.postInvalidate();
		}
	}

	@Override
	public void showBadgeForFolder(int badgeType) {
		LogUtils2.Logger.debug("LauncherAppWidgetHostView",
				"showBadgeIconForFolderAnim: title = " + this.getTitle() + ",badgeFlag = " + badgeType);
		this.setBadgeAnimDuration(badgeType, 400);
		this.setBadgeState(badgeType, true);
	}

	/**
	 * The button's size comes from the widget remove-button dimensions, and it is placed at the
	 * top left (gravity 51). It starts at alpha 0 and INVISIBLE; its spoken label joins two
	 * strings with no separator.
	 */
	public void initDeleteButton(Context context) {
		Resources resources = context.getResources();
		int width = resources.getDimensionPixelSize(R.dimen.remove_btn_size_for_widget_width);
		int height = resources.getDimensionPixelSize(R.dimen.remove_btn_size_for_widget_height);

		this.deleteButton = new ImageView(this.getContext());
		this.deleteButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		this.deleteButton.setImageResource(R.drawable.ic_edit_widgt_delete);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		layoutParams.gravity = 51;
		this.addView(this.deleteButton, layoutParams);
		this.deleteButton.setAlpha(0.0F);
		this.deleteButton.setContentDescription(context.getString(R.string.speech_remove) + context.getString(R.string.speech_widget));
		this.deleteButton.setVisibility(4);
	}

	@Override
	public void setPresenterVisible(boolean visible) {
		this.presenter.setVisible(visible);
	}

	/**
	 * titleDescent is read from the font metrics after the text size is set, because drawTitle
	 * places the baseline with it; this is the only method that computes it.
	 */
	public void initTextPaint() {
		this.titlePaint.setColor(Color.WHITE);
		int textSize = FenvaTecLauncherEnvironmentManager.getInstance().getTitleTextSize();
		this.titlePaint.setTextSize(textSize);
		this.titleDescent = this.titlePaint.getFontMetrics().descent;

		Resources resources = this.getResources();
		this.titleBottom = (int) resources.getDimension(R.dimen.explore_icon_title_bottom);
		this.titleShadowStart = (int) resources.getDimension(R.dimen.explore_icon_title_shadow_padding_start);
		this.titleShadowBottom = (int) resources.getDimension(R.dimen.explore_icon_title_shadow_padding_bottom);
	}

	@Override
	public void refreshTitleSize(int size) {
		titleView.setTextSize(0, DeviceTitleConfig.getInstance().getTitleTextSize());
		resetTitleStyle();
	}

	/**
	 * Shown only in a menu state with edit mode unlocked. The badge is created on first use and
	 * reset before each show, so a new show starts from a clean state.
	 */
	public void showUnPickedBadge(boolean animated) {
		if (FenvaTecLauncherEnvironmentManager.getInstance().isEditModeLocked()) {
			return;
		} else if (!FenvaTecLauncher.getInstance().isAnyMenuState()) {
			return;
		} else {
			this.initUnPickedBadge();
			this.unPickedBadge.reset();
			this.unPickedBadge.setShown(true, animated);
		}
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		this.longPressHelper.cancel();
		this.alarmTimer.cancel();
	}

	/**
	 * Background style is 1 for a light wallpaper and 0 otherwise. The colour argument is -1 when
	 * the wallpaper has no colour, and otherwise 1 for light and 0 for dark.
	 */
	public void updateTitleStyle() {
		setTitleBgStyle(VSLauncherWallpaperManager.getInstance().isLightWallpaper() ? 1 : 0);
		updateTitleColor(VSLauncherWallpaperManager.getInstance().hasWallpaperColor()
				? VSLauncherWallpaperManager.getInstance().isLightWallpaper() ? 1 : 0 : -1);
	}

	/**
	 * The text colour depends only on titleBgStyle. Example: style 0 with wallpaperStyle 0 or -1
	 * gets the default colour and the 12 px white-shadow branch; style 1 gets the black-style
	 * colour and the 1 px shadow whatever the wallpaper.
	 */
	public void updateTitleColor(int wallpaperStyle) {
		if (this.titleView == null) {
			return;
		}

		int textColorId = this.titleBgStyle == 0 ? R.color.icon_title_color : R.color.icon_title_color_black_style;
		this.titleView.setTextColor(getContext().getResources().getColor(textColorId));
		// a white shadow is only used for the default style on a light or unknown wallpaper
		if ((wallpaperStyle != -1 && wallpaperStyle != 0) || this.titleBgStyle != 0) {
			this.titleView.setShadowLayer(1.0f, 0.0f, 0.0f, getContext().getResources().getColor(R.color.icon_title_shadow_color));
		} else {
			this.titleView.setShadowLayer(12.0f, 0.0f, 0.0f, getContext().getResources().getColor(R.color.icon_title_shadow_white_color));
		}
	}

	/**
	 * Same gating as showUnPickedBadge. The badge is built once with its offset turned off, and
	 * the larger checkbox is used outside folders when the layout type is 4. The drawable is
	 * mutated so alpha changes during the animation do not reach other users of the same resource.
	 */
	public void showPickedBadge(boolean animated) {
		if (FenvaTecLauncherEnvironmentManager.getInstance().isEditModeLocked()) {
			return;
		} else if (!FenvaTecLauncher.getInstance().isAnyMenuState()) {
			return;
		} else {
			if (this.pickedBadge == null) {
				this.pickedBadge = new VSItemIcon.OffsetBadge(this, false) {
					@Override
					public boolean isOffsetEnabled() {
						return false;
					}
				};
				Drawable drawable;
				if ((VSFolderPagedView) DeviceUtils2.findParentOfType(this, VSFolderPagedView.class) == null && LayoutSwitchHelper.getLayoutType() == 4) {
					drawable = this.getResources().getDrawable(R.drawable.ic_checkbox_deskedit_selected_5x9, (Resources.Theme) null);
				} else {
					drawable = this.getResources().getDrawable(R.drawable.ic_checkbox_deskedit_selected, (Resources.Theme) null);
				}

				pickedBadge.setDrawables(drawable.mutate(), null);
				pickedBadge.setAnimParams(BadgeDrawer.DEFAULT_DURATION, BadgeDrawer.SELECT_CURVE);
			}

			this.pickedBadge.setShown(true, animated);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (this.deformer != null && !this.deformer.isFinished()) {
			this.deformer.draw(canvas);
		} else {
			super.dispatchDraw(canvas);
			if (this.unPickedBadge != null) {
				this.unPickedBadge.draw(canvas);
			}

			if (this.pickedBadge != null) {
				this.pickedBadge.draw(canvas);
			}

			if (this.deleteButton != null) {
				this.deleteButton.setVisibility(0);
			}

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == 1) {
			View childAt = this.getChildAt(0);
			if (childAt != null) {
				Rect rect = new Rect();
				childAt.getHitRect(rect);
				if (rect.contains((int) event.getX(), (int) event.getY()) && FenvaTecLauncher.getInstance() != null) {
					FenvaTecLauncher.getInstance().getLauncherManager().setTouchEnabled(false);
				}
			}

			this.pressAnimHelper.endPressAnim();
		}

		if (event.getAction() == 3) {
			this.pressAnimHelper.endPressAnim();
		}

		// touchMoved is reset on DOWN and set on a MOVE beyond the touch slop.
		// onTouchEvent uses it to suppress taps in menu mode.
		if (event.getAction() == 0) {
			touchMoved = false;
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == 2) {
			if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
				touchMoved = true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Used only to make log messages readable; codes without a name, such as 5, are printed as
	 * numbers.
	 */
	public String motionName(int motion) {
		switch (motion) {
			case 0: {
				return "MOTION_INIT";
			}
			case 1: {
				return "MOTION_SCREEN_UNLOCK";
			}
			case 2: {
				return "MOTION_SCROLL_STOP";
			}
			case 3: {
				return "MOTION_SORT_STOP";
			}
			case 4: {
				return "MOTION_WINDOW_RESUME";
			}
			case 6: {
				return "MOTION_SCROLL_START";
			}
			case 7: {
				return "MOTION_SORT_START";
			}
			case 8: {
				return "MOTION_WINDOW_PAUSE";
			}
			case 9: {
				return "MOTION_SCREEN_LOCK";
			}
			default: {
				return "" + motion;
			}
		}
	}

	/**
	 * Clears whiteTitleEnabled when ColorUtils reports a luminance under 180 for the workspace
	 * text colour; higher values leave the flag unchanged.
	 */
	public void checkLightBackground() {
		float luminance = ColorUtils.getLuminance(this.workspaceTextColor);
		if (luminance < 180.0f) {
			whiteTitleEnabled = false;
		}
	}

	/**
	 * Same as removeWidget with reporting turned on, which logs a titled data-report event before
	 * removal.
	 */
	public void removeWidgetWithReport(boolean animated) {
		this.removeWidget(animated, true);
	}

	/**
	 * Builds the unpicked badge once. In menu hand mode, with a progress value other than -1, it
	 * draws directly at that progress instead of the base drawing. The larger checkbox is used
	 * outside folders when the layout type is 4, and the badge animates over 350 ms.
	 */
	public void initUnPickedBadge() {
		if (this.unPickedBadge == null) {
			this.unPickedBadge = new VSItemIcon.OffsetBadge(this, false) {
				@Override
				public void draw(Canvas canvas) {
					if (this.getProgressValue() != -1.0F && VSLauncherAppWidgetHostView.this.isMenuHandMode()) {
						this.drawBadge(canvas, this.getProgressValue());
					} else {
						super.draw(canvas);
					}
				}
			};
			Drawable drawable;
			if ((VSFolderPagedView) DeviceUtils2.findParentOfType(this, VSFolderPagedView.class) == null && LayoutSwitchHelper.getLayoutType() == 4) {
				// These drawables come from the application's resources, not from this view's,
				// unlike the picked badge's.
				drawable = LauncherApplication.getInstance().getResources().getDrawable(R.drawable.ic_checkbox_deskedit_normal_5x9, (Resources.Theme) null);
			} else {
				drawable = LauncherApplication.getInstance().getResources().getDrawable(R.drawable.ic_checkbox_deskedit_normal, (Resources.Theme) null);
			}

			this.unPickedBadge.setDrawables(drawable.mutate(), null);
			this.unPickedBadge.setAnimParams(350, BadgeDrawer.ANIM_CURVE);
		}
	}

	@Override
	public void hideUnPickedBadge(boolean animated) {
		if (this.unPickedBadge == null) {
			LogUtils2.Logger.debug("LauncherAppWidgetHostView", "hideUnPickedBadge: mUnPickedBadge == null");
		} else {
			this.unPickedBadge.setShown(false, animated);
		}
	}

	@Override
	public void onContentVisibilityChanged(boolean visible) {
	}

	/**
	 * True only when a launcher exists and its state is MENU_HAND; the unpicked badge's draw
	 * override reads it.
	 */
	public boolean isMenuHandMode() {
		FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
		boolean handMode;
		if (launcher == null) {
			handMode = false;
		} else {
			FenvaTecLauncher.LauncherState state = launcher.getState();
			switch (state) {
				case MENU_HAND:
					handMode = true;
					break;
				default:
					handMode = false;
			}
		}

		return handMode;
	}

	/**
	 * Returns the legacy animated views of widgetView as they stand, or null when widgetView has
	 * not been created.
	 */
	public List<BBKAnimWidgetBase> getAnimWidgetBases() {
		if (this.widgetView == null) {
			LogUtils2.Logger.debug("LauncherAppWidgetHostView",
					"getAnimWidgetBases error,  mLauncherAppWidgetView is null");
			return null;
		} else {
			List<BBKAnimWidgetBase> list = this.widgetView.getAnimWidgetViews();
			LogUtils2.Logger.debug("LauncherAppWidgetHostView",
					"AnimViews size " + (list != null ? (Object) Integer.valueOf(list.size()) : "null"));
			return list;
		}
	}

	public Bitmap getBitmapWithPickColor() {
		return this.widgetView != null ? this.widgetView.getBitmapWithPickColor() : null;
	}

	/**
	 * Obtains the widget's inner content view through reflection and snapshots it with
	 * buildContentViewAttr; null if either step fails.
	 */
	public ContentViewAttr getContentViewAttr() {
		View contentView = this.getReflectedContentView();
		if (contentView == null) {
			LogUtils2.Logger.debug("LauncherAppWidgetHostView",
					"getContentViewAttr contentView is null, so return");
			return null;
		} else {
			return this.buildContentViewAttr(contentView);
		}
	}

	public boolean getContentVisibility() {
		return this.contentVisibility;
	}

	/**
	 * Maps touchRect's top-left corner from this view up to the first VSCellLayout ancestor. At
	 * each level it removes scroll, applies the view's transform matrix, and adds its left (plus
	 * 10 px) and top. Example: a host at left 100, top 50 with no scroll, no transform and an
	 * empty touchRect gives (110, 50). The size is the delete button's current size, or the
	 * dimension resources when there is no button, multiplied by the accumulated scaleX.
	 */
	public Rect getDeleteBtnRectInCellLayout() {
		float[] touches = new float[] { 0.0f, 0.0f };
		float scaleX = this.getScaleX() * 1.0f;

		touches[0] += this.touchRect.left;
		touches[1] += this.touchRect.top;

		for (ViewParent parent = this; parent != null && !(parent instanceof VSCellLayout); parent = ((View) parent).getParent()) {
			View view = (View) parent;
			touches[0] -= view.getScrollX();
			touches[1] -= view.getScrollY();
			view.getMatrix().mapPoints(touches);
			scaleX *= view.getScaleX();
			touches[0] += view.getLeft() + 10f;
			touches[1] += view.getTop();
		}

		Rect rect = new Rect();
		rect.left = Math.round(touches[0]);
		rect.top = Math.round(touches[1]);
		Resources resources = this.context.getResources();
		int width = resources.getDimensionPixelSize(R.dimen.remove_btn_size_for_widget_width);
		int height = resources.getDimensionPixelSize(R.dimen.remove_btn_size_for_widget_height);
		if (this.deleteButton == null) {
			rect.right = (int) ((float) rect.left + (float) width * scaleX);
			rect.bottom = (int) ((float) rect.top + (float) height * scaleX);
		} else {
			rect.right = (int) ((float) rect.left + (float) this.deleteButton.getWidth() * scaleX);
			rect.bottom = (int) ((float) rect.top + (float) this.deleteButton.getHeight() * scaleX);
		}
		return rect;
	}

	/**
	 * Returns the newer animated views of widgetView, or null when widgetView has not been
	 * created; the log text names the legacy list.
	 */
	public List<View> getIVivoWidgetBase() {
		if (this.widgetView == null) {
			LogUtils2.Logger.debug("LauncherAppWidgetHostView",
					"getAnimWidgetBases error,  mLauncherAppWidgetView is null");
			return null;
		} else {
			List<View> list = this.widgetView.getNewAnimViews();
			LogUtils2.Logger.debug("LauncherAppWidgetHostView",
					"AnimViews size " + (list != null ? (Object) Integer.valueOf(list.size()) : "null"));
			return list;
		}
	}

	public VSProgressImageView getImageView() {
		return this.imageView;
	}

	/**
	 * The info comes from the presenter, not from the view tag, although both are normally set to
	 * the same item.
	 */
	public ItemInfo getInfo() {
		if (this.getPresenter() != null) {
			return this.getPresenter().getInfo();
		} else {
			return null;
		}
	}

	public float getLauncherAppWidgetHostViewScale() {
		return this.widgetView.getLauncherAppWidgetHostViewScale();
	}

	public VSLauncherAppWidgetView getLauncherAppWidgetView() {
		return this.widgetView;
	}

	@Override
	public WidgetPresenter getPresenter() {
		return this.presenter;
	}

	public PressAnimHelper getPressAnimHelper() {
		return this.pressAnimHelper;
	}

	/**
	 * Snapshots the reflected content view at its current size with scaling on; null if reflection
	 * found no view.
	 */
	public Bitmap getRemoteContentBitmap() {
		View contentView = this.getReflectedContentView();
		if (contentView == null) {
			LogUtils2.Logger.info("LauncherAppWidgetHostView", "getRemoteContentBitmap contentView is null");
			return null;
		} else {
			return this.captureView(contentView, contentView.getWidth(), contentView.getHeight());
		}
	}

	public ResizeFrame getResizeFrame() {
		return this.resizeFrame;
	}

	/**
	 * Returns an empty string when there is no info; a null title becomes the text "null" through
	 * String.valueOf.
	 */
	@Override
	public String getTitle() {
		ItemInfo info = this.getInfo();
		return info != null ? String.valueOf(info.getTitle()) : "";
	}

	public TextView getTitleView() {
		return this.titleView;
	}

	public Bitmap getWidgetBitmap() {
		return this.widgetView.getWidgetBitmap();
	}

	/**
	 * Fills and returns the shared widgetLocation field in window coordinates, so the Rect a
	 * caller holds changes on the next call.
	 */
	public Rect getWidgetLocation() {
		int[] location = new int[2];
		this.getLocationInWindow(location);
		this.widgetLocation.left = location[0];
		this.widgetLocation.top = location[1];
		this.widgetLocation.right = this.getWidth() + location[0];
		this.widgetLocation.bottom = this.getHeight() + location[1];
		LogUtils2.Logger.debug("LauncherAppWidgetHostView",
				"getWidgetLocation " + this.widgetLocation + "; " + this.getTitle());
		return this.widgetLocation;
	}

	public void onHiddenCallbackInternal() {
	}

	@Override
	public void hidePickedBadge(boolean animated) {
		if (this.pickedBadge == null) {
			return;
		} else {
			this.pickedBadge.setShown(false, animated);
		}
	}

	/**
	 * Shows the button only in a menu state with edit mode unlocked, and without animation.
	 */
	public void showDeleteButtonIfNeeded() {
		if (FenvaTecLauncherEnvironmentManager.getInstance().isEditModeLocked()) {
			return;
		} else if (!FenvaTecLauncher.getInstance().isAnyMenuState()) {
			return;
		} else if (this.deleteButton == null) {
			return;
		} else {
			this.deleteButton.setVisibility(0);
		}
	}

	/**
	 * Fades the title in while scaling widgetView from its current scale to density scale times
	 * host scale over 250 ms. widgetRect is refreshed first because applyWidgetScale reads it.
	 * Example: start 1.0, end 0.9, at animated value 0.5 the scale is 1.0 + (0.9 - 1.0) * 0.5 =
	 * 0.95. Without animation, or when exploreTitleShow is off, the end state is applied at once.
	 */
	public void showTitleWithAnim(boolean animated) {
		AllWidgetInfo itemInfo = (AllWidgetInfo) this.getTag();
		if (itemInfo == null) {
			return;
		}

		this.updateWidgetLayoutRect();
		final float scaleStart = this.widgetView.getScaleX();
		this.titleScaleStart = scaleStart;
		final float scaleEnd = DeviceUtils2.getDensityScale() * this.widgetView.getLauncherAppWidgetHostViewScale();
		LogUtils2.Logger.debug("LauncherAppWidgetHostView",
				"showTitleAlphaAnim animated:" + animated + ",title:" + itemInfo.getTitle() + ",scaleStart:" + scaleStart + ",scaleEnd:" + scaleEnd);
		if (animated && exploreTitleShow) {
			this.titleAlpha = 0f;
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			valueAnimator.addUpdateListener(new AnimationCallback() {
				@Override
				public void onUpdate(ValueAnimator animator) {
					float value = (Float) animator.getAnimatedValue();
					VSLauncherAppWidgetHostView.this.titleAlpha = value;
					VSLauncherAppWidgetHostView.this.titleView.setAlpha(VSLauncherAppWidgetHostView.this.titleAlpha);
					float scale = scaleStart + (scaleEnd - scaleStart) * value;
					VSLauncherAppWidgetHostView.this.applyWidgetScale(scale);
				}
			});
			valueAnimator.addListener(new AnimationCallback() {
				@Override
				public void onStart(Animator animation) {
					// The animating flag on widgetView makes applyExploreTitleScale leave the
					// scale to this animator during layouts.
					VSLauncherAppWidgetHostView.this.widgetView.setTitleShowAnimating(true);
					VSLauncherAppWidgetHostView.this.updateTitleMarginFor(true, scaleEnd);
					VSLauncherAppWidgetHostView.this.titleView.setVisibility(0);
					VSLauncherAppWidgetHostView.this.titleView.setAlpha(0.0F);
				}

				@Override
				public void onEnd(Animator animation) {
					VSLauncherAppWidgetHostView.this.titleAlpha = 1.0F;
					VSLauncherAppWidgetHostView.this.titleView.setAlpha(VSLauncherAppWidgetHostView.this.titleAlpha);
					VSLauncherAppWidgetHostView.this.applyWidgetScale(scaleEnd);
					VSLauncherAppWidgetHostView.this.widgetView.setTitleShowAnimating(false);
				}
			});
			valueAnimator.setInterpolator(DeviceUtils2.TITLE_INTERPOLATOR);
			valueAnimator.setDuration(250);
			valueAnimator.start();
		} else {
			this.updateTitleMarginFor(true, scaleEnd);
			this.titleView.setVisibility(0);
			this.titleView.setAlpha(1.0F);
			this.applyWidgetScale(scaleEnd);
			this.widgetView.setTitleShowAnimating(false);
		}
	}

	public void hideDeleteButtonNow() {
		this.hideDeleteButton(false, 0L);
	}

	/**
	 * Reverses showTitleWithAnim: fades the title out and scales from the title-mode scale back to
	 * titleScaleStart over 250 ms. At the end it clears exploreTitleShow and calls adaptWidgetSize
	 * if widgetView asks for it. Example: from 0.9 back to 1.0, at value 0.25 the scale is 0.9 +
	 * 0.1 * 0.75 = 0.975. Nothing happens when the tag is null.
	 */
	public void hideTitleWithAnim(boolean animated) {
		final AllWidgetInfo itemInfo = (AllWidgetInfo) this.getTag();
		if (itemInfo != null) {
			LogUtils2.Logger.debug("LauncherAppWidgetHostView",
					new StringBuilder().append("hideTitleAlphaAnim animated:").append(animated).append(",title:").append((Object) itemInfo.getTitle()).append(",packageName:").append(itemInfo.getComponent() == null ? "nu-ll" : itemInfo.getComponent().getPackageName()).toString());
			final float scaleStart = DeviceUtils2.getDensityScale() * this.widgetView.getLauncherAppWidgetHostViewScale();
			final float scaleEnd = this.titleScaleStart;
			LogUtils2.Logger.debug("LauncherAppWidgetHostView",
					"hideTitleAlphaAnim animated:" + animated + ",title:" + itemInfo.getTitle() + ",isNeedAdaptSize:" + this.widgetView.isNeedAdaptSize() + ",scaleStart:" + scaleStart + ",scaleEnd:" + scaleEnd);
			if (animated && exploreTitleShow) {
				final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						float value = (Float) animator.getAnimatedValue();
						VSLauncherAppWidgetHostView view = VSLauncherAppWidgetHostView.this;
						view.titleAlpha = (int) (view.titleAlpha * value);
						VSLauncherAppWidgetHostView.this.titleView.setAlpha(VSLauncherAppWidgetHostView.this.titleAlpha);
						float scale = scaleStart + (scaleEnd - scaleStart) * (1.0f - value);
						VSLauncherAppWidgetHostView.this.applyWidgetScale(scale);
					}
				});
				valueAnimator.addListener(new AnimationCallback() {
					@Override
					public void onEnd(Animator animation) {
						VSLauncherAppWidgetHostView.this.titleAlpha = 0.0F;
						VSLauncherAppWidgetHostView.this.exploreTitleShow = false;
						VSLauncherAppWidgetHostView.this.titleView.setAlpha(VSLauncherAppWidgetHostView.this.titleAlpha);
						VSLauncherAppWidgetHostView.this.applyWidgetScale(scaleEnd);
						if (VSLauncherAppWidgetHostView.this.widgetView.isNeedAdaptSize()) {
							VSLauncherAppWidgetHostView.this.widgetView.adaptWidgetSize(0, 0, 0, 0);
						}

					}

				});
				valueAnimator.setInterpolator(DeviceUtils2.TITLE_INTERPOLATOR);
				valueAnimator.setDuration(250);
				valueAnimator.start();
			} else {
				titleView.setAlpha(0.0F);
				applyWidgetScale(scaleEnd);
				exploreTitleShow = false;
				if (widgetView.isNeedAdaptSize()) {
					widgetView.adaptWidgetSize(0, 0, 0, 0);
				}

			}
		}
	}

	/**
	 * For a widget that is not installed, captures the preview layout instead (null if that layout
	 * is missing). Otherwise it works like createWidgetAnimBitmap but searches
	 * getLauncherAppWidgetViewInfoList, does not reset bounds or apply layout params, and always
	 * captures the live view.
	 */
	public Bitmap captureAnimBitmap(boolean animated) {
		boolean notInstalled = this.isWidgetNotInstalled();
		Bitmap bitmap = null;
		if (notInstalled) {
			return this.previewLayout != null ? this.captureView(this.previewLayout, this.previewLayout.getWidth(), this.previewLayout.getHeight()) : bitmap;
		}
		if ((this.widgetView != null) && (this.widgetView.getLauncherAppWidgetViewInfoList().size() > 0)) {
			for (int i = 0; i < this.widgetView.getLauncherAppWidgetViewInfoList().size(); i++) {
				WidgetViewInfo viewInfo = (WidgetViewInfo) this.widgetView.getLauncherAppWidgetViewInfoList().get(i);
				if ((FenvaTecLauncher.getInstance() != null) && (this.getPresenter() != null) && (this.getPresenter().getInfo() != null)
						&& (this.getPresenter().getInfo().getId() == viewInfo.getWidgetId())) {
					boolean horizontal = viewInfo.isHorizontal();
					float scale = viewInfo.getScale();
					int color = viewInfo.getColor();
					int offset = viewInfo.getOffset();
					float radius = viewInfo.getRadius();
					int style = viewInfo.getStyle();
					Bitmap widgetBitmap = this.captureViewBitmap(this.widgetView, this.widgetView.getWidth(), this.widgetView.getHeight(), false);
					return WidgetBitmapUtils.createWidgetBitmap(this.getContext(), widgetBitmap, scale, scale, horizontal ? offset : 0, horizontal ? 0 : offset, 0, color, radius, radius, style, true);
				}
			}
		}

		return null;
	}

	public void markNeedAnimInit() {
		this.needAnimInit = true;
	}

	/**
	 * A widget that is not installed yields the preview layout's snapshot; otherwise widgetView is
	 * captured without scaling.
	 */
	public Bitmap captureWidgetBitmap(boolean animated) {
		if (this.isWidgetNotInstalled()) {
			return this.previewLayout == null ? null : this.captureView(this.previewLayout, this.previewLayout.getWidth(), this.previewLayout.getHeight());
		}
		return this.captureViewBitmap(this.widgetView, this.widgetView.getWidth(), this.widgetView.getHeight(), false);
	}

	@Override
	public void onRefreshBadges() {
		this.updateBadgeMotion(this.unPickedBadge, 0);
		this.updateBadgeMotion(this.pickedBadge, 1);
	}

	/**
	 * Takes widgetView's rectangle in drag-layer coordinates, insets its top-left by the view's
	 * padding, and sizes it as measured size times the returned scale. Example: left 40 with
	 * padding 8 gives 48, and a measured width of 300 at scale 0.5 gives right = 48 + 150 = 198.
	 * Nothing changes when the launcher, drag layer or widgetView is missing.
	 */
	public void updateWidgetLayoutRect() {
		View view = this.widgetView;
		if (FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getDragLayer() != null && view != null) {
			float scale = FenvaTecLauncher.getInstance().getDragLayer().getDescendantRect(view, this.widgetRect);
			this.widgetRect.left += view.getPaddingLeft();
			this.widgetRect.top += view.getPaddingTop();
			this.widgetRect.right = (int) ((float) this.widgetRect.left + (float) view.getMeasuredWidth() * scale);
			this.widgetRect.bottom = (int) ((float) this.widgetRect.top + (float) view.getMeasuredHeight() * scale);
			this.measuredWidth = view.getMeasuredWidth();
			this.measuredHeight = view.getMeasuredHeight();
		}
	}

	/**
	 * Set to the density dpi by showBackgroundBadge and read by the background badge's drawBadge
	 * to compute its growth.
	 */
	private int previewPadding;
	private BadgeDrawer backgroundBadge;

	/**
	 * Builds a cropped bitmap the size of this view minus twice the cell padding and shows it as a
	 * badge behind the widget. Only desktop items get a bitmap, so for any other container, or a
	 * null crop, the method returns and leaves any existing badge unchanged. width and height are
	 * captured when the badge is first built, so later size changes are not seen by its drawing.
	 */
	public void showBackgroundBadge(boolean animated) {
		this.previewPadding = DisplayUtils.getDensityDpi();
		final int width = this.getWidth();
		final int height = this.getHeight();
		Bitmap bitmap = null;
		// only items placed on the desktop container get a cropped background
		if (this.getPresenter() != null && this.getPresenter().getInfo() != null && this.getPresenter().getInfo().getContainer() == -100L) {
			int padding = (int) (LayoutUtils2.computeCellPadding(DisplayUtils.getDensityDpi(), LayoutSwitchHelper.getLayoutType()) * 2.0F);
			bitmap = LayoutUtils2.cropBitmap(0, width - padding, height - padding);
		}

		if (bitmap == null) {
			return;
		} else {
			BitmapIconDrawable bitmapIconDrawable = new BitmapIconDrawable(this.getResources(), bitmap);
			if (this.backgroundBadge == null) {
				this.backgroundBadge = new BadgeDrawer(this, false) {
					@Override
					public void drawBadge(Canvas canvas, float progress) {
						Drawable drawable = this.getDrawable();
						if (drawable == null) {
							return;
						} else {
							int intrinsicWidth = drawable.getIntrinsicWidth();
							int intrinsicHeight = drawable.getIntrinsicHeight();
							// The drawable grows by 2 * scaleDensity(previewPadding) * progress.
							// Example: an intrinsic width of 100 and a growth of 20 at progress 1
							// draws 120 px wide, translated by (width - 120) / 2 and clipped to
							// that size. It is fully transparent at progress 0 and opaque at any
							// other progress.
							float expand = LayoutUtils2.scaleDensity(VSLauncherAppWidgetHostView.this.previewPadding) * 2.0F * progress;
							int drawWidth = (int) (intrinsicWidth + expand + 0.5F);
							int drawHeight = (int) (intrinsicHeight + expand + 0.5F);
							int margin = DeformerManager.getInstance().getMargin(LayoutSwitchHelper.getLayoutType(), VSLauncherAppWidgetHostView.this.previewPadding);
							canvas.save();
							drawable.setAlpha(progress == 0.0F ? 0 : 255);
							canvas.translate((width - drawWidth) / 2.0F, (height - drawHeight) / 2.0F + margin);
							canvas.clipRect(new Rect(0, 0, drawWidth, drawHeight));
							drawable.setBounds(0, 0, drawWidth, drawHeight);
							drawable.draw(canvas);
							canvas.restore();
						}
					}
				};
			}

			this.backgroundBadge.setDrawables(bitmapIconDrawable, null);
			BadgeDrawer badge = this.backgroundBadge;
			if (animated) {
				badge.setShown(true, true);
			} else {
				badge.setShown(true, false);
			}
		}
	}

	/**
	 * Marks the title alpha as reset and schedules a redraw; postInvalidate allows calls from any
	 * thread.
	 */
	public void resetTitleAlpha() {
		this.titleAlphaReset = true;
		this.titleAlpha = 0.0f;
		this.postInvalidate();
	}

	/**
	 * Does nothing before the first showBackgroundBadge; otherwise hides the badge, animated or
	 * not, with the third flag set.
	 */
	public void hideBackgroundBadge(boolean animated) {
		if (this.backgroundBadge == null) {
			return;
		} else {
			if (animated) {
				this.backgroundBadge.setShownWithAnim(false, true, true);
			} else {
				this.backgroundBadge.setShownWithAnim(false, false, true);
			}
		}
	}

	/**
	 * True only when the presenter's info has a component name that AppConstants.isSuperXApp
	 * accepts; onInterceptTouchEvent uses it to turn on fling on DOWN.
	 */
	public boolean isSuperX() {
		if ((getPresenter().getInfo() != null) && (getPresenter().getInfo().getComponentName() != null)) {
			return AppConstants.isSuperXApp(getPresenter().getInfo().getComponentName());
		}
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getPresenter() instanceof LauncherAppWidgetPresenter) {
					AllWidgetInfo info = (AllWidgetInfo) getPresenter().getInfo();
					info.refreshFromContext(getContext());
				}
			}
		}, 100);
		if (this.previewPresenter != null) {
			this.previewPresenter.onAttached();
		}
	}

	@Override
	public void onClick(View view) {
		if (!(view instanceof ImageView)) {
			if (view instanceof VSLauncherAppWidgetHostView) {
				if (FenvaTecLauncher.getInstance().getState() == FenvaTecLauncher.LauncherState.ALL_APPS) {
					ToastUtils.show(getContext(), R.string.all_widget_click_toast);
				}
			} else if (view.getId() == R.id.widget_title && widgetView != null && getInfo() != null) {
				for (View animView : widgetView.getNewAnimViews()) {
					Bundle b = new Bundle();
					b.putString("operator", "onClick");
					WidgetAnimManager.getInstance().dispatchClickEvent(getInfo().getPackageName(), animView, 50, b);
				}
			}

		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (this.previewPresenter != null) {
			this.previewPresenter.onDetached();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ViewParent parent = this.getParent();
		if (parent != null && parent.getParent() instanceof VSAllWidgetCellLayout) {
			this.drawTitle(canvas);
		}

		if (this.backgroundBadge != null) {
			this.backgroundBadge.draw(canvas);
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.previewLayout = (FrameLayout) this.findViewById(R.id.app_widget_view_layout);
		this.imageView = (VSProgressImageView) this.previewLayout.findViewById(R.id.app_widget_preview);
		this.widgetView = new VSLauncherAppWidgetView(this.getContext());
		this.widgetView.setId(View.generateViewId());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
		layoutParams.addRule(13, -1);
		this.addView(this.widgetView, layoutParams);
		this.titleView = (TextView) this.findViewById(R.id.widget_title);
		this.resetTitleStyle();
		this.titleView.setTextSize(0, (float) DeviceTitleConfig.getInstance().getTitleTextSize());
		this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
		this.titleView.setMaxLines(1);
		this.titleView.setEllipsize(TextUtils.TruncateAt.END);
		if (DisplayUtils.getDensityDpi() == 0) {
			this.titleView.setVisibility(0);
			this.titleView.setAlpha(1.0F);
		} else {
			this.titleView.setVisibility(4);
			this.titleView.setAlpha(0.0F);
		}
		Resources resources = this.getResources();
		if (resources != null) {
			circleGapMenu4x7 = resources.getDimensionPixelOffset(R.dimen.circle_gap_menu_4X7);
			circleGapMenu5x9 = resources.getDimensionPixelOffset(R.dimen.circle_gap_menu_5X9);
		}
		this.titleView.setOnClickListener(this::onClick);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motion) {
		FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
		if (launcher == null) {
			LogUtils2.Logger.warn("LauncherAppWidgetHostView",
					"onInterceptTouchEvent launcher is null , return false ");
			return false;
		}
		if (IconProcessManager.getInstance().isProcessing()) {
			return true;
		}
		LogUtils2.Logger.debug("LauncherAppWidgetHostView",
				"onInterceptTouchEvent isInDragState = " + launcher.isAnyDragState());
		if (!launcher.isAnyDragState()) {
			// A new DOWN clears the long-press state left from the previous gesture before the
			// check below.
			if (motion.getAction() == 0) {
				longPressHelper.cancel();
			}
			// Once a long press has fired, the rest of the gesture is taken from the child and the
			// helper is reset.
			if (longPressHelper.hasLongPressed()) {
				longPressHelper.cancel();
				return true;
			}
			switch (motion.getAction() & 0xFF) {
				case 0:
					boolean superX = isSuperX();
					LogUtils2.Logger.debug("LauncherAppWidgetHostView",
							"isSuperX:" + superX);
					if (superX && FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().getDragLayer() != null && FenvaTecLauncher.getInstance().getDragLayer().getGestureDetector() != null) {
						FenvaTecLauncher.getInstance().getDragLayer().getGestureDetector().setFlingEnabled(true);
					}

					if (!launcher.isAnyDragState()) {
						pressAnimHelper.startPressAnim();
					}
					downX = motion.getX();
					downY = motion.getY();
					downTime = System.currentTimeMillis();

					LogUtils2.Logger.debug("LauncherAppWidgetHostView",
							"onInterceptTouchEvent postCheckForLongPress");

					longPressHelper.start();
					break;
				case 1:
					longPressHelper.cancel();
					break;
				case 2:
					float x = motion.getX();
					float y = motion.getY();
					int xDiff = (int) Math.abs(x - downX);
					int yDiff = (int) Math.abs(y - downY);
					int slop = touchSlop;
					// Movement beyond the touch slop on either axis ends long-press detection for
					// this gesture.
					if ((xDiff > slop) || (yDiff > slop)) {
						cancelLongPress();
					}
					break;
				case 3:
					longPressHelper.cancel();
					break;
			}
		}
		if (!launcher.isAnyDragState() && !launcher.isLayoutSwitchState() && !launcher.isMenuSettingState() && !launcher.isAnyMenuState()) {
			ViewParent parent = getParent();
			// The parent chain is climbed two levels more when the direct parent is not a
			// DragSource, then up to two more levels, to test for the all-widgets container.
			if ((parent != null) && !(parent instanceof DragSource)) {
				parent = parent.getParent().getParent();
			}
			if (parent != null) {
				parent = parent.getParent();
			}
			if (parent != null) {
				parent = parent.getParent();
			}
			if (parent instanceof VSAllWidgetContainerView) {
				return true;
			}
			// A pending icon is queued only for an installed widget (id not -1001) with a
			// component that MenuManager supports.
			if ((motion.getAction() == 1) && (FenvaTecLauncherEnvironmentManager.getInstance().isWidgetPickEnabled())) {
				AllWidgetInfo info = (AllWidgetInfo) getTag();
				// -1001 marks a widget whose provider is not installed
				if ((info != null) && (info.getComponent() != null) && (info.getWidgetId() != -1001) && (MenuManager.getInstance().isSupported(info.getComponent()))) {
					IconProcessManager.getInstance().addPendingIcon(this);
					IconProcessManager.getInstance().setPending(true);
				}
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if ((changed) && (this.resizeFrame != null) && (!this.resizing)) {
			this.resizeFrame.setActive(false);
		}
		applyExploreTitleScale();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
		if (launcher == null) {
			LogUtils2.Logger.warn("LauncherAppWidgetHostView",
					"onTouchEvent launcher is null , return false ");
			return false;
		}
		boolean dragging = FenvaTecLauncher.getInstance().isAnyDragState();
		int x = (int) event.getX();
		int y = (int) event.getY();
		FenvaTecDragLayer layer = FenvaTecLauncher.getInstance().getDragLayer();
		ItemPresenter presenter1 = (ItemPresenter) layer.getPresenter();
		switch (event.getActionMasked()) {
			case 0:
				this.downX = event.getX();
				this.downY = event.getY();
				this.downTime = System.currentTimeMillis();
				if (dragging) {
					this.alarmTimer.cancel();
					this.alarmTimer.start(100L);
				} else {
					this.longPressHelper.start();
				}
				setLongClickable(false);
				break;
			case 1:
				this.alarmTimer.cancel();
				longPressHelper.cancel();
				// With edit mode locked, lifting the finger clears the lock on the drag layer's
				// presenter.
				if ((FenvaTecLauncherEnvironmentManager.getInstance().isEditModeLocked()) && (presenter1.isLocked())) {
					presenter1.setLocked(false);
				}
				if (((launcher.isMenuState()) || (launcher.isMenuAllAppsState())) && this.presenter != null) {
					// A tap counts only if edit mode is unlocked and no MOVE beyond the touch slop arrived since DOWN.
					// Otherwise, in menu state, the locked-drag tip is shown.
					if (!FenvaTecLauncherEnvironmentManager.getInstance().isEditModeLocked() && !touchMoved) {
						this.presenter.onTouchUp();
					} else {
						ToastUtils.show(launcher, launcher.getResources().getString(R.string.lock_drag_tips));
					}
				}
				break;
			case 2:
				if (System.currentTimeMillis() - this.downTime > 100 && dragging) {
					int xDiff = (int) Math.abs(x - this.downX);
					int yDiff = (int) Math.abs(y - this.downY);
					if (!(xDiff > 60) && !(yDiff > 60)) {
						LogUtils2.Logger.debug("LauncherAppWidgetHostView",
								"onTouchEvent LongClick...");
						alarmTimer.cancel();
						presenter.onLongPress();
					}
				}
				break;
			case 3:
				alarmTimer.cancel();
				longPressHelper.cancel();
				break;
		}
		super.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility != 0) {
			pressAnimHelper.cancelPressAnim();
		}
	}

	// reads the framework's private content view of the hosted widget
	public View getReflectedContentView() {
		// Reads the private field mView from widgetView, which must be an AppWidgetHostView for
		// field.get to work. The three reflection exceptions listed are logged and turned into a
		// null result.
		Class<?> hostViewClass;
		Field field;
		View contentView;
		try {
			hostViewClass = Class.forName("android.appwidget.AppWidgetHostView");
			field = hostViewClass.getDeclaredField("mView");
			field.setAccessible(true);
			contentView = (View) field.get(this.widgetView);
		} catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
			LogUtils2.Logger.debug("LauncherAppWidgetHostView",
					"ReflectRemoteContentView error, ", e);
			contentView = null;
		}
		return contentView;
	}

	/**
	 * Matches the presenter info's package name against one fixed package; createWidgetAnimBitmap
	 * uses the icon bitmap instead of a live capture for it.
	 */
	public boolean isMusicWidget() {
		if (getPresenter() == null) {
			return false;
		}
		if (getPresenter().getInfo() == null) {
			return false;
		}
		return "com.vivo.musicwidgetmix".equals(getPresenter().getInfo().getPackageName());
	}

	/**
	 * Puts the title margin back through updateTitleMarginFor; refreshTitleSize and
	 * onFinishInflate call it.
	 */
	public void resetTitleStyle() {
		updateTitleMarginFor(false, 1.0F);
	}

	/**
	 * False until showBackgroundBadge has built the badge; after that it reflects the badge's
	 * showing state.
	 */
	public boolean isBadgeShowing() {
		if (this.backgroundBadge == null) {
			return false;
		} else {
			return this.backgroundBadge.isShowing();
		}
	}

	@Override
	public void setAlpha(float alpha) {
		AllWidgetInfo itemInfo = (AllWidgetInfo) this.getTag();
		LogUtils2.Logger.info("LauncherAppWidgetHostView",
				"title:" + String.valueOf(itemInfo != null ? itemInfo.getTitle() : "") + ", setAlpha:" + alpha
						+ ", view's alpha: " + this.getAlpha() + ", visibility: " + this.getVisibility());
		super.setAlpha(alpha);
	}

	/**
	 * Walks the subtree depth first, children before the view itself. A legacy animated view gets
	 * onActive with motion 0 (MOTION_INIT) and direction -1, and its duration is logged. Other
	 * views get event 10 with the same motion and direction, but only when WidgetAnimManager says
	 * the view for this package needs it.
	 */
	public void setAnimViewsInit(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int numChild = group.getChildCount();

			for (int i = 0; i < numChild; ++i) {
				setAnimViewsInit(group.getChildAt(i));
			}
		}

		if (view instanceof BBKAnimWidgetBase) {
			long startTime = System.currentTimeMillis();
			((BBKAnimWidgetBase) view).onActive(0, -1);
			long endTime = System.currentTimeMillis();
			if (LogUtils2.Logger.debugEnabled) {
				LogUtils2.Logger.debug("LauncherAppWidgetHostView",
						"widget " + String.valueOf(view.getClass()) + " init takes " + (endTime - startTime) + " ms ");
			}
		} else if ((getInfo() != null) && (WidgetAnimManager.getInstance()
				.shouldInit(getInfo().getPackageName(), view))) {
			Bundle bundle = new Bundle();
			bundle.putInt("direction", -1);
			bundle.putInt("motion", 0);
			WidgetAnimManager.getInstance().dispatchAnimEvent(getInfo().getPackageName(), view, 10, bundle);
		}

	}

	/**
	 * Also clears titleAlphaReset, undoing the mark left by resetTitleAlpha.
	 */
	public void setExploreTitleShow(boolean show) {
		exploreTitleShow = show;
		titleAlphaReset = false;
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
	}

	public void setPresenter(WidgetPresenter widgetPresenter) {
		presenter = widgetPresenter;
	}

	/**
	 * Entry point from the host interface; the argument is cast, so anything other than a
	 * WidgetPresenter throws ClassCastException.
	 */
	@Override
	public void setPresenter(Object presenter) {
		setPresenter((WidgetPresenter) presenter);
	}

	public void setResizeFrame(ResizeFrame resizeFrame) {
		this.resizeFrame = resizeFrame;
	}

	public void setResizing(boolean flag) {
		resizing = flag;
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		if (tag instanceof AllWidgetInfo) {
			AllWidgetInfo info = (AllWidgetInfo) tag;
			this.setContentDescription(info.getTitle());
			this.widgetView.setTag(tag);
		}
	}

	/**
	 * A null title is shown as empty text; the call has no effect before titleView is found in
	 * onFinishInflate.
	 */
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			if (title == null) {
				title = "";
			}
			titleView.setText(title);
		}
	}

	/**
	 * Shows the title only when the density dpi reads 0 and show is true; in all other cases it is
	 * GONE, not INVISIBLE as set in onFinishInflate.
	 */
	public void setTitleAlpha(boolean show) {
		if (DisplayUtils.getDensityDpi() == 0 && show) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setAlpha(1.0F);
		} else {
			titleView.setVisibility(View.GONE);
			titleView.setAlpha(0.0F);
		}
	}

	public void setTitleBgStyle(int style) {
		titleBgStyle = style;
	}

	/**
	 * Changes only direct children that are not ImageViews, so the background image and delete
	 * button added in initView keep their own visibility.
	 */
	public void setWidgetContentVisibility(boolean visibility) {
		contentVisibility = visibility;

		for (int i = 0; i < getChildCount(); i++) {
			if (!(getChildAt(i) instanceof ImageView)) {
				View childView = getChildAt(i);
				if (visibility) {
					childView.setVisibility(View.VISIBLE);
				} else {
					childView.setVisibility(View.INVISIBLE);
				}

			}
		}

	}

	/**
	 * Shows the item's icon bitmap in the preview and hides widgetView by alpha; does nothing
	 * unless previewAnimEnabled is set.
	 */
	public void showPreviewBitmap() {
		if (!previewAnimEnabled) {
			return;
		}

		if (imageView != null) {
			if (getPresenter() != null && getPresenter().getInfo() != null) {
				AllWidgetInfo info = (AllWidgetInfo) getPresenter().getInfo();
				imageView.setImageBitmap(info.getIconBitmap());
				imageView.setVisibility(View.VISIBLE);
				imageView.setAlpha(1.0f);
				if (widgetView != null) {
					widgetView.setAlpha(0.0f);
				}

			}
		}
	}

	/**
	 * Replaces any earlier show animation, then plays two steps in sequence: the preview fades
	 * from 1 to 0.4, then widgetView fades from 0.4 to 1. The duration comes from a system
	 * property, 150 ms by default, and AnimatorSet.setDuration applies it to both steps. The start
	 * listener forces the starting alphas, and the end listener hides the preview and leaves the
	 * widget opaque.
	 */
	public void playWidgetShowAnim() {
		if (!previewAnimEnabled) {
			return;
		}

		if (widgetShowAnimator != null) {
			if (widgetShowAnimator.isRunning()) {
				widgetShowAnimator.cancel();
			}

			widgetShowAnimator = null;
			LogUtils2.Logger.debug("LauncherAppWidgetHostView", "showWidgetAnim showAnim reset null");
		}

		widgetShowAnimator = new AnimatorSet();
		if (imageView == null) {
			LogUtils2.Logger.debug("LauncherAppWidgetHostView", "showWidgetAnim mImageView is null, so return");
			return;
		}

		PathInterpolator interpolator = this.widgetInterpolator;
		long duration = SystemPropertyUtils.getInt("persist.vivo.support.widget", (int) this.widgetAnimDuration);
		LogUtils2.Logger.debug("LauncherAppWidgetHostView", "showWidgetAnim duration " + duration);
		ValueAnimator previewFadeOut = ValueAnimator.ofFloat(new float[]{1.0F, 0.4F});
		previewFadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float value = (Float) animator.getAnimatedValue();
				VSLauncherAppWidgetHostView.this.imageView.setAlpha(value);
			}
		});
		previewFadeOut.setDuration(duration);
		previewFadeOut.setInterpolator(interpolator);
		ValueAnimator widgetFadeIn = ValueAnimator.ofFloat(new float[]{0.4F, 1.0F});
		widgetFadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float value = (Float) animator.getAnimatedValue();
				VSLauncherAppWidgetHostView.this.widgetView.setAlpha(value);
			}
		});
		widgetFadeIn.setDuration(duration);
		widgetFadeIn.setInterpolator(interpolator);
		this.widgetShowAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				VSLauncherAppWidgetHostView.this.imageView.setAlpha(0.4F);
				VSLauncherAppWidgetHostView.this.imageView.setVisibility(View.INVISIBLE);
				VSLauncherAppWidgetHostView.this.widgetView.setAlpha(1.0F);
				LogUtils2.Logger.debug("LauncherAppWidgetHostView", "showWidgetAnim end");
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				VSLauncherAppWidgetHostView.this.imageView.setAlpha(1.0F);
				VSLauncherAppWidgetHostView.this.imageView.setVisibility(View.VISIBLE);
				VSLauncherAppWidgetHostView.this.widgetView.setAlpha(0.0F);
				LogUtils2.Logger.debug("LauncherAppWidgetHostView", "showWidgetAnim start");
			}
		});
		AnimatorSet showAnimator = this.widgetShowAnimator;
		showAnimator.setDuration(duration);
		showAnimator.play(widgetFadeIn).after(previewFadeOut);
		showAnimator.start();
	}

	/**
	 * Shows the item's icon as a preview with its own ImageAnimPresenter and hides widgetView.
	 * When the grandparent is a VSCellLayout, the preview is sized to span times cell size and the
	 * title reads as not installed. Example: spanX 2 with a 180 px cell width gives 360 px. If the
	 * cell size is still 0, the sizes from getCellWidthHeightBeforeMeasure are used instead.
	 */
	public void showNotInstalledPreview() {
		LogUtils2.Logger.debug("LauncherAppWidgetHostView", "showWidgetLocalPreview");
		AllWidgetInfo info = (AllWidgetInfo) this.getPresenter().getInfo();
		if (this.imageView == null) {
			return;
		}

		if (info == null) {
			return;
		}

		this.imageView.setImageBitmap(info.getIconBitmap());
		this.imageView.setVisibility(View.VISIBLE);
		this.imageView.setAlpha(1.0F);
		this.previewPresenter = new ImageAnimPresenter(info.getPackageName(), this.imageView);
		this.imageView.setPresenter(this.previewPresenter);

		if (this.previewLayout != null) {
			this.previewLayout.setAlpha(1.0F);
		}

		if (this.widgetView != null) {
			this.widgetView.setVisibility(View.INVISIBLE);
		}

		if ((this.getParent() == null) || !(this.getParent().getParent() instanceof VSCellLayout)) {
			return;
		}

		VSCellLayout parentLayout = (VSCellLayout) this.getParent().getParent();
		if ((parentLayout.getCellWidth() != 0) && (parentLayout.getCellHeight() != 0)) {
			this.imageView.getLayoutParams().width = info.getSpanX() * parentLayout.getCellWidth();
			this.imageView.getLayoutParams().height = info.getSpanY() * parentLayout.getCellHeight();
		} else {
			int[] cells = parentLayout.getCellWidthHeightBeforeMeasure();
			this.imageView.getLayoutParams().width = info.getSpanX() * cells[0];
			this.imageView.getLayoutParams().height = info.getSpanY() * cells[1];
		}

		this.titleView.setText(this.context.getString(R.string.not_installed));
		this.titleView.setAlpha(1.0F);
		this.titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * Decides only by widget id -1001; a missing info counts as installed.
	 */
	public boolean isWidgetNotInstalled() {
		AllWidgetInfo info = (AllWidgetInfo) this.getPresenter().getInfo();
		if (info != null) {
			LogUtils2.Logger.verbose("LauncherAppWidgetHostView", "isWidgetNotInstalled " + info.getWidgetId());
			if (info.getWidgetId() == -1001) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Undoes the preview state: widgetView visible and opaque, preview image INVISIBLE (4).
	 */
	public void showWidgetView() {
		if (this.widgetView != null) {
			this.widgetView.setVisibility(0);
			this.widgetView.setAlpha(1.0F);
		}

		if (this.imageView != null) {
			this.imageView.setVisibility(4);
		}

	}

	/**
	 * Result of buildContentViewAttr: the content snapshot and its rectangle in this host's
	 * coordinates, with the same size as the bitmap.
	 */
	public static class ContentViewAttr {
		public Bitmap bitmap;
		public Rect region;

	}
}
