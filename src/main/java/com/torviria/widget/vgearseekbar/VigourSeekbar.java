/*
 * Implements an abstract seek bar whose track grows taller while touched and which can show a
 * percentage popup above the thumb. The constructor sets a thumb, from global-theme resources if
 * they resolve and otherwise from recoloured built-in vectors. It then loads sizes and animators,
 * builds the track drawable the same way, and inflates the popup. Touches go through onTouchEvent:
 * a press near the thumb starts the strengthen animation, a horizontal move past the touch slop
 * starts a drag, a vertical move hands the gesture back to the parent, and up or cancel starts the
 * shrink animation. Progress writes go through setProgressWithListener or setProgressAndUpdate,
 * which re-place the thumb and refresh the gesture-exclusion rects. Colours come from public
 * setters, system-colour callbacks or the theme main colour, and refreshDrawables re-applies
 * whichever has priority.
 */
package com.torviria.widget.vgearseekbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import seekbar.SeekBarDrawables;

/**
 * <p>
 * 齿轮进度组件的抽象基类，不可直接实例化使用。
 *
 */
public abstract class VigourSeekbar extends VBaseSeekbar {
	/**
	 * Key passed with each thumb vector to SeekBarDrawables.setVectorFillColor whenever the thumb
	 * is recoloured.
	 */
	protected static final String SEEKBAR_THUMB_ROM13_5 = "SEEKBAR_THUMB_ROM13_5";
	private boolean followSystemFillet;// seekbar气泡圆角是否跟随系统
	protected int thumbHeight;// thumb高度
	/**
	 * Subtracted from the left padding when the hotspot and exclusion rect are placed, and added
	 * to the mask width in drawToastMask.
	 */
	private int thumbOffset;// thumb偏移
	private Drawable thumb;// thumb
	protected Context context;
	/**
	 * Kept so refreshDrawables can re-apply a thumb given through setThumb; setThumbColors clears
	 * customThumbSet so that colours win instead.
	 */
	protected Drawable customThumb;
	protected boolean customThumbSet = false;
	protected Drawable customProgressDrawable;
	protected boolean customProgressSet = false;

	protected boolean globalThemeApplied;// 是否应用了全局主题
	/**
	 * When non-null under a global theme, both size animations are skipped and the colour setters
	 * re-apply this drawable instead of recolouring.
	 */
	protected StateListDrawable globalThumb;//全局主题的Thumb
	protected LayerDrawable globalProgressDrawable;//全局主题的进度条

	/**
	 * Rects supplied by callers through setSystemGestureExclusionRects, merged with the thumb rect
	 * on every thumb layout.
	 */
	protected List<Rect> systemExclusionRects = Collections.emptyList();
	/**
	 * Reused on every layout: the list is cleared and the single thumbRect instance is added back,
	 * so it never grows.
	 */
	protected final List<Rect> thumbExclusionRects = new ArrayList();
	protected final Rect thumbRect = new Rect();

	/**
	 * Animated between minHeight and maxHeight; updateThumbBounds uses it for the track bounds and
	 * drawToastMask for the mask height.
	 */
	protected int currentHeight;//组件当前高度
	protected int maxHeight;//组件最大高度
	protected int minHeight;//组件最小高度
	/**
	 * Derived in updateBitmaps, e.g. max 20 and min 4 give mid 12 and third 16.
	 */
	protected int midHeight;//最大高度与最小高度的中间值
	protected int thirdTrackHeight;//介于中间高度与最大高度之间的高度
	protected Bitmap maxHeightBitmap;
	protected Bitmap midHeightBitmap;
	/**
	 * Also overwritten by createMaskBitmap on every frame while the track is expanded, which
	 * recycles the previous bitmap.
	 */
	protected Bitmap maskBitmap;
	/**
	 * Pixel offset of the thumb from the start of the track, scale times available width rounded;
	 * onTouchEvent compares the down position against it.
	 */
	private int thumbPosition;//拖动按钮的位置
	protected int orientation;//竖屏or横屏标记
	protected PathInterpolator strengthenInterpolator;//加强动画差值器
	protected PathInterpolator shrinkInterpolator;//恢复动画差值器
	protected PathInterpolator translateInterpolator;//进度变化的差值器
	protected ValueAnimator strengthenAnimator;//加强动画
	protected ValueAnimator shrinkAnimator;//恢复动画
	/**
	 * Replaced with a new animator on each animated tap in updateProgressFromTouch.
	 */
	private ValueAnimator translateAnimator;//点击时的进度变化动画
	protected int strengthenTime;//加强动画时间
	protected int shrinkTime;//恢复动画时间
	protected int translateTime;//移动动画时间
	protected Paint paint;//绘制遮罩
	/**
	 * When true, a tap away from the thumb moves the progress through translateAnimator rather
	 * than jumping.
	 */
	private boolean animateTouch = true;//点击是否需要进度动画
	/**
	 * Captured when shrinking starts so the shrink runs from wherever the strengthen animation had
	 * reached.
	 */
	protected int startHeight;//进入恢复动画时初始高度
	private int startThumbHeight;//进入恢复动画时thumb初始高度
	protected boolean roundedCorners = true;//遮罩位图是否带圆角
	protected int thumbExclusionMaxSize;//排除区域的最大尺寸

	/*toast*/
	protected PopupWindow toastPopup = null;
	protected View toastView = null;
	/**
	 * Gates updateToastPosition; while false the popup is never shown or moved.
	 */
	protected boolean toastEnabled = false;//显示气泡开关
	/**
	 * Set by setToastContent, and true only when the popup's text view exists.
	 */
	private boolean toastVisible = false;//气泡内容是否可显示
	/**
	 * With auto-dismiss on, each show or update reschedules dismissToastTask to run this many
	 * milliseconds later.
	 */
	protected boolean autoDismissToast = true;//是否自动消失气泡
	private long toastDismissDelay = 700;//消失延时时间
	protected int toastOffsetY = 0;//气泡Y轴的偏移
	protected int toastColor;//气泡的颜色
	private int toastColorId;//气泡颜色资源id
	protected boolean toastColorOverridden = false;//气泡颜色是否被更改
	/**
	 * Created on the constructing thread; popup show, update and delayed dismiss are all posted
	 * through it.
	 */
	protected Handler handler = new Handler();
	protected DismissToastTask dismissToastTask = new DismissToastTask();
	/**
	 * Set by setThumbColors so refreshDrawables keeps using the stored colours rather than the
	 * theme colour.
	 */
	protected boolean thumbColorOverridden = false;// thumb颜色是否发生改变
	@ColorInt
	protected int enabledThumbColor;
	@ColorInt
	protected int disabledThumbColor;
	private TextView toastTextView;// 显示内容view的textview

	protected int touchSlop;//触发拖拽的最小距离
	/**
	 * -10000 means no live touch x; updateToastPosition then anchors the popup from the progress
	 * value instead.
	 */
	protected float touchX = -10000;//触摸点X坐标
	/**
	 * Set once a vertical move passes the slop; the following up or cancel clears it and returns
	 * false without changing progress.
	 */
	protected boolean scrolling = false;
	protected float downX; //down事件时触摸点X坐标
	private float downY; // down事件时触摸点Y坐标
	/**
	 * True from the start of the strengthen animation until shrink begins; while true a vertical
	 * move does not release the gesture to the parent.
	 */
	protected boolean animating = false;
	protected boolean dragging;
	protected boolean touchActive;
	/**
	 * progressOffset is added to the 0..1 fraction and progressValueOffset to the result in
	 * progress units, both only when the touch lies inside the track.
	 */
	protected float progressOffset = 0f;
	protected float progressValueOffset;//触摸换算出的进度值的附加量

	protected boolean systemColorEnabled = false;//是否支持跟随系统颜色配置

	private boolean allowDispatchTouchEvent = false;//为 true 时 dispatchTouchEvent 不处理父布局的拦截
	/**
	 * Set to true in the constructor; with an RTL layout it mirrors touch mapping, thumb
	 * placement, mask position and popup anchoring.
	 */
	private boolean mirrorForRtl = false;

	/**
	 * While disabled the track alpha becomes (int)(255 * 0.5) = 127; a value of 1 or more leaves
	 * the alpha untouched.
	 */
	private float disabledAlpha = 0.5f;

	/**
	 * Change applied per key press; onKeyDown negates it for decrease keys and again in RTL.
	 */
	private int keyStep = 1;//按键事件每次改变的进度值步长

	protected VigourSeekbarChangeListener seekBarChangeListener;

	public VigourSeekbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VigourSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr,R.style.Widget_TorviRia_SeekBar);
	}

	/**
	 * The thumb must be set before initSizesAndAnimators, which reads its intrinsic height. The
	 * track drawable is built afterwards because the global layer drawable takes the minHeight
	 * that call resolves.
	 */
	public VigourSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		globalThemeApplied = VGlobalThemeUtils.isApplyGlobalTheme(context);
		VReflectionUtils.setNightMode(this, 0);
		this.context = context;
		if (globalThemeApplied) {
			int normalId = VGlobalThemeUtils.getGlobalIdentifier(context,
					"vigour_seek_thumb_normal_light", "drawable", "vivo");
			int pressedId = VGlobalThemeUtils.getGlobalIdentifier(context,
					"vigour_seek_thumb_pressed_light", "drawable", "vivo");
			int selectedId = VGlobalThemeUtils.getGlobalIdentifier(context,
					"vigour_seek_thumb_selected_light", "drawable", "vivo");
			// Returns null when the theme resources don't resolve, which sends control to the
			// built-in fallback below.
			globalThumb = SeekBarDrawables.createStateDrawable(
					VResUtils.getDrawable(context, normalId),
					VResUtils.getDrawable(context, normalId),
					VResUtils.getDrawable(context, selectedId));
			if (globalThumb != null) {
				setThumbInternal(globalThumb);
			}
		}
		// Also covers a global theme that lacks the thumb resources, so a thumb is set on both
		// paths.
		if (!globalThemeApplied || globalThumb == null) {// 不能应用动态主题或未找到主题的资源，就用默认的
			final Drawable ic_seekbar_circle_normal_enable = SeekBarDrawables.setVectorFillColor(
					this.context,R.drawable.torviria_seekbar_thumb_normal_light_enable_rom13_5, SEEKBAR_THUMB_ROM13_5,
					getResources().getColor(R.color.torviria_seekbar_track_gradient_endColor_rom13_5));
			final Drawable ic_seekbar_circle_normal_disable = SeekBarDrawables.setVectorFillColor(
					this.context,R.drawable.torviria_seekbar_thumb_normal_light_disable_rom13_5, SEEKBAR_THUMB_ROM13_5,
					getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5));
			setThumbInternal(SeekBarDrawables.createStateListDrawable(context, ic_seekbar_circle_normal_enable,ic_seekbar_circle_normal_disable));
		}
		//初始化参数
		mirrorForRtl = true;
		setThumbOffset(context.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_thumbOffset));
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		// Upper bound for the square gesture-exclusion rect built around the thumb.
		thumbExclusionMaxSize = getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_exclusion_max_size);
		initSizesAndAnimators();

		//设置进度条样式
		if (globalThemeApplied) {// 应用全局主题的情况
			int backgroundId = VGlobalThemeUtils.getGlobalIdentifier(context,
					"vigour_progress_horizontal_background_bg_light", "drawable", "vivo");
			int progressId = VGlobalThemeUtils.getGlobalIdentifier(context,
					"vigour_progress_horizontal_progress_bg_light", "drawable", "vivo");
			int secondaryId = VGlobalThemeUtils.getGlobalIdentifier(context,
					"vigour_progress_horizontal_secondery_bg_light", "drawable", "vivo");
			globalProgressDrawable = SeekBarDrawables.createSeekBarLayerDrawable(context,
					VResUtils.getDrawable(context, backgroundId),
					VResUtils.getDrawable(context, progressId),
					VResUtils.getDrawable(context, secondaryId), minHeight);
			if (globalProgressDrawable != null) {
				setProgressDrawableInternal(globalProgressDrawable);
			}
		}
		// The built-in gear drawable takes the background, main and secondary colours from
		// resources.
		if (!globalThemeApplied || globalProgressDrawable == null) {
			setProgressDrawableInternal(
					SeekBarDrawables.createSeekBarGearDrawable(context,
							context.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5),//背景色
							context.getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5), //主色
							context.getResources().getColor(R.color.torviria_seekbar_progress_horizontal_second_color_rom13_5) //次色
					));
		}
		// Runs last; the popup uses globalThemeApplied, which is already set by this point.
		initToast();
	}

	/**
	 * Keeps a positive maxHeight or minHeight that a setter stored earlier and loads the dimension
	 * resources otherwise. The track starts collapsed at minHeight, and the minimum width is set
	 * to that height.
	 */
	protected void initSizesAndAnimators() {
		Configuration cf = getResources().getConfiguration();
		orientation = cf.orientation;//获取当前是竖屏还是横屏
		if (maxHeight <= 0) {//动画的最大目标高度
			maxHeight = context.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_maxHeight);
		}
		//初始化最小高度
		currentHeight = minHeight > 0?minHeight:context.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_minHeight);
		minHeight = currentHeight;
		setMinWidth(currentHeight);
		// Software layer so the DST_IN mask in drawToastMask composites against this view's own
		// pixels.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		strengthenInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R.anim.torviria_seekbar_strengthen_interpolator_rom13_5);
		shrinkInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R.anim.torviria_seekbar_shrink_interpolator_rom13_5);
		translateInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R.anim.torviria_seekbar_translate_interpolar_rom14_0);
		strengthenTime = context.getResources().getInteger(R.integer.vigour_seekbar_shrengthen_time);
		shrinkTime = context.getResources().getInteger(R.integer.vigour_seekbar_shrink_time);
		translateTime = context.getResources().getInteger(R.integer.torviria_seekbar_translate_time);
		strengthenAnimator = ValueAnimator.ofFloat(0, 1);
		shrinkAnimator = ValueAnimator.ofFloat(0, 1);
		// Requires a thumb to be set already; this is the starting size that both animations
		// interpolate from.
		thumbHeight = thumb.getIntrinsicHeight();
		strengthenAnimator.setInterpolator(strengthenInterpolator);
		strengthenAnimator.setDuration(strengthenTime);
		shrinkAnimator.setInterpolator(shrinkInterpolator);
		shrinkAnimator.setDuration(shrinkTime);
		// Placeholder; each animated tap replaces it with an animator from the current to the
		// target progress.
		translateAnimator = ValueAnimator.ofFloat(0, 100);
		translateAnimator.setInterpolator(translateInterpolator);
		translateAnimator.setDuration(translateTime);

		// Shared paint: createSolidBitmap and createMaskBitmap set its colour, and drawToastMask
		// resets it and sets a transfer mode.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Builds the popup once per view. Later colour and radius changes only restyle toastTextView
	 * and toastView.
	 */
	protected void initToast() {
		followSystemFillet = VThemeIconUtils.getFollowSystemFillet();

		toastView = LayoutInflater.from(context).inflate(R.layout.torviria_layout_seekbar_toast_rom14_0, null);
		toastPopup = new PopupWindow(toastView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		toastPopup.setAnimationStyle(R.style.Widget_TorviRia_SeekBar_PopupAnimation);
		toastTextView = toastView.findViewById(R.id.torviria_toast_textview);
		VReflectionUtils.setNightMode(toastTextView, 0);
		if (VRomVersionUtils.getMergedRomVersion(context) >= 14.0f) {
			VTextWeightUtils.setTextWeight60(toastTextView);
		}
		final float density = context.getResources().getDisplayMetrics().density;
		// Fixed gap between track centre and popup, e.g. density 3 gives (int)(13 * 3) = 39 px.
		toastOffsetY = (int) (13.0f * density);
		toastColorId = VGlobalThemeUtils.getGlobalIdentifier(context,
				R.color.torviria_vseekbar_toast_color_rom14_0, globalThemeApplied,
				"torviria_vseekbar_toast_color_rom14_0", "color", "vivo");
		// The global toast colour is applied as a filter on the existing background only when the
		// theme resource id resolved.
		if (globalThemeApplied && toastColorId > 0) {
			if (toastTextView != null && toastTextView.getBackground() != null) {
				toastTextView.getBackground().setColorFilter(new PorterDuffColorFilter(VResUtils.getColor(context, toastColorId), PorterDuff.Mode.SRC_ATOP));
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent eventvent) {
		if (allowDispatchTouchEvent){
			return super.dispatchTouchEvent(eventvent);
		}else {
			switch (eventvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
			}
			return super.dispatchTouchEvent(eventvent);
		}
	}

	/**
	 * 为 true 时 dispatchTouchEvent 不再处理父布局的拦截
	 * @param allowDispatchTouchEvent
	 */
	public void setAllowDispatchTouchEvent(boolean allowDispatchTouchEvent) {
		this.allowDispatchTouchEvent = allowDispatchTouchEvent;
	}

	@Override
	public void drawableHotspotChanged(float x, float y) {
		super.drawableHotspotChanged(x, y);
		if (thumb != null) {
			thumb.setHotspot(x, y);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		final Drawable progressDrawable = getProgressDrawable();
		// Skipped when disabledAlpha is 1 or more, leaving any alpha a caller set on the drawable.
		if (progressDrawable != null && disabledAlpha < 1.0f) {
			progressDrawable.setAlpha(isEnabled() ? 255 : (int) (255 * disabledAlpha));
		}
		final Drawable thumbDrawable = thumb;
		// The thumb is not the view background, so its state has to be pushed here for enabled or
		// pressed images to change.
		if (thumbDrawable != null && thumbDrawable.isStateful()) {
			final int[] state = getDrawableState();
			if (thumbDrawable.setState(state)) {
				invalidateDrawable(thumbDrawable);
			}
		}
	}

	@Override
	protected boolean verifyDrawable(@NonNull Drawable who) {
		// The thumb gets this view as its callback, and without this check its invalidate requests
		// would be ignored.
		return who == thumb || super.verifyDrawable(who);
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Hiding the view also hides the popup, which is a separate window and would otherwise
		// stay on screen.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			dismissToast();
		}
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		// Records whether the latest accessibility event was a focus event.
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
			accessibilityScrolling = true;
		} else {
			accessibilityScrolling = false;
		}
	}

	@Override
	public boolean performAccessibilityAction(int action, Bundle arguments) {
		// Actions the parent class handles take precedence; the rest is scroll forward or backward
		// only.
		if (super.performAccessibilityAction(action, arguments)) {
			return true;
		}
		if (!isEnabled()) {
			return false;
		}
		// At either end the scroll is refused, which matches the actions withheld in
		// onInitializeAccessibilityNodeInfo.
		if (getProgress() <= getMinCompat() && action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
			return false;
		}
		if (getProgress() >= getMax() && action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
			return false;
		}
		if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD || action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
			if (!canScrollByKey()) {
				return false;
			}
			// Step is a twentieth of the range, at least 1: range 100 gives 5, and range 10 gives
			// round(0.5) = 1.
			int increment = Math.max(1, Math.round((float) (getMax() - getMinCompat()) / 20));
			if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
				increment = -increment;
			}
			if (setProgressWithListener(getProgress() + increment, true, true,false)) {
				onKeyProgressChanged();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		// Scroll actions are offered only where progress can still move; the removals drop any
		// that the parent class added at an end.
		if (isEnabled()) {
			final int progress = getProgress();
			if (progress > getMinCompat()) {
				info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
			}
			if (progress < getMax()) {
				info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
			}
			if (progress >= getMax()) {
				info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
			}
			if (progress <= getMinCompat()) {
				info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isEnabled()) {
			// Starts at the positive key step; left and minus negate it, and right, equals and
			// plus keep it.
			int progress = keyStep;
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_MINUS:
					progress = -progress;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_EQUALS:
				case KeyEvent.KEYCODE_PLUS:
					break;
				default:
					return super.onKeyDown(keyCode, event);
			}
			// In RTL the track runs right to left, so the left arrow raises the progress.
			if (isLayoutRtl() ) {
				progress = -progress;
			}
			// setProgressWithListener returns true on every call, so a handled key is consumed and
			// onKeyProgressChanged runs.
			if (setProgressWithListener(getProgress() + progress, true, true,false)) {
				onKeyProgressChanged();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean isLayoutRtl() {
		return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * Height is the taller of the thumb and the track's intrinsic height clamped to the min/max
	 * height limits, e.g. thumb 24 and track 4 give 24 plus padding. Width is the track's
	 * intrinsic width clamped to the width limits.
	 */
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getCurrentDrawableCompat();
		final Drawable thumb = this.thumb;
		int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
		int dw = 0;
		int dh = 0;
		if (d != null) {
			dw = Math.max(getMinWidthCompat(), Math.min(getMaxWidthCompat(), d.getIntrinsicWidth()));
			dh = Math.max(thumbHeight, Math.max(getMinHeightCompat(), Math.min(getMaxHeightCompat(), d.getIntrinsicHeight())));
		}
		dw += getPaddingLeft() + getPaddingRight();
		dh += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(View.resolveSizeAndState(dw, widthMeasureSpec, 0),View.resolveSizeAndState(dh, heightMeasureSpec, 0));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		// New size means the track and thumb bounds and the cached bitmaps, which span the track
		// width, must be rebuilt.
		super.onSizeChanged(w, h, oldW, oldH);
		updateThumbBounds(w, h);
		updateBitmaps();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event ) {
		if (!isEnabled()) {
			return false;
		}
		final int action = event.getAction();
		switch (action) {
			// A press within thumbHeight pixels of the thumb starts expanding at once, before any
			// drag.
			case MotionEvent.ACTION_DOWN: {
				touchActive = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				final int width = getWidth() - getPaddingLeft() - getPaddingRight();
				downX = event.getX();
				downY = event.getY();
				// In RTL the thumb sits at paddingRight + width - thumbPosition from the left,
				// e.g. width 300, padding 10 and position 100 put it at x 210.
				if(isLayoutRtl() &&  mirrorForRtl) {
					if (Math.abs(downX - getPaddingRight() - width + thumbPosition) <= thumbHeight) {
						startStrengthenAnimation();
						updateToastPosition(-1, -1);
					}
				}else{
					if (Math.abs(downX - getPaddingLeft() - thumbPosition) <= thumbHeight) {
						startStrengthenAnimation();
						updateToastPosition(-1, -1);
					}
				}
				break;
			}

			case MotionEvent.ACTION_MOVE:
				getParent().requestDisallowInterceptTouchEvent(true);

				// Once a drag has started, every move updates progress and the popup regardless of
				// direction.
				if (dragging) {//之前是拖动就一直走的拖动流逻辑
					touchX = event.getX();
					updateProgressFromTouch(event, false);
					updateToastPosition(-1, -1);
				} else {
					final float x = event.getX();
					final float y = event.getY();
					// A vertical move past the slop, or above the top edge, gives the gesture back
					// to the parent unless the thumb was pressed and is animating.
					if (Math.abs(y - downY) > touchSlop || y < 0) {// 触发滚动
						if (!animating) {// 动画状态不拿走事件
							getParent().requestDisallowInterceptTouchEvent(false);
							scrolling = true;
							return false;
						}
					}
					// A horizontal move past the slop starts expanding if needed and begins the
					// drag, which also makes the first progress update.
					if (!scrolling && Math.abs(x - downX) > touchSlop) {
						if (!animating) {// 未在动画中则开始加强动画
							startStrengthenAnimation();
						}
						updateToastPosition(-1, -1);
						beginTouchDrag(event);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				touchX = -10000;
				touchActive = false;
				getParent().requestDisallowInterceptTouchEvent(true);
				if (scrolling) {
					scrolling = false;
					return false;
				}
				// A finished drag commits the final position and reports the end of tracking.
				if (dragging) {
					updateProgressFromTouch(event, false);
					dragging = false;
					notifyStopTrackingTouch();
					setPressed(false);
				} else {
					// A tap with no drag reports start tracking and then moves progress. Away from
					// the thumb it animates, and the animator's end callback reports the stop. On
					// the thumb it jumps, and the stop is reported here.
					dragging = true;
					notifyStartTrackingTouch();
					updateProgressFromTouch(event, !animating);
					dragging = false;
					if (animating) {
						notifyStopTrackingTouch();
					}
				}
				// Both up paths and cancel collapse the track and refresh the popup position.
				startShrinkAnimation();
				updateToastPosition(-1, -1);
				invalidate();
				break;

			case MotionEvent.ACTION_CANCEL:
				touchX = -10000;
				touchActive = false;
				getParent().requestDisallowInterceptTouchEvent(true);
				if (scrolling) {
					scrolling = false;
					return false;
				} else if (dragging) {
					dragging = false;
					notifyStopTrackingTouch();
					setPressed(false);
				}

				startShrinkAnimation();
				updateToastPosition(-1, -1);
				invalidate();
				break;
		}
		return true;
	}

	/**
	 * Invalidates the thumb bounds before pressing takes effect, since they can lie in the padding
	 * outside the progress area.
	 */
	private void beginTouchDrag(MotionEvent event) {
		setPressed(true);
		if (thumb != null) {// This may be within the padding region.
			invalidate(thumb.getBounds());
		}
		dragging = true;
		notifyStartTrackingTouch();
		updateProgressFromTouch(event, false);
		disallowParentIntercept();
	}

	private void disallowParentIntercept() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	protected void startShrinkAnimation() {
		animating = false;
		// A global-theme thumb is never expanded, so there is nothing to shrink.
		final boolean customThumbEnabled = globalThemeApplied && globalThumb != null;
		if (!customThumbEnabled) {
			strengthenAnimator.cancel();
			startHeight = currentHeight;
			startThumbHeight = thumbHeight;
			shrinkAnimator = ValueAnimator.ofFloat(0, 1);
			// Duration scales with how far the track is expanded, e.g. 300 ms, min 4, max 20 and
			// current 12 give 300 * 8 / 16 = 150 ms in integer maths.
			shrinkAnimator.setDuration(shrinkTime * (currentHeight - minHeight) / (maxHeight - minHeight));
			shrinkAnimator.start();
			shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					float mRulerValue = (Float) animator.getAnimatedValue();
					// Height and thumb size move linearly from the captured start values back to
					// minHeight and the thumb's intrinsic height.
					currentHeight = (int) (startHeight + (minHeight - startHeight) * mRulerValue);
					thumbHeight = (int) (startThumbHeight + (thumb.getIntrinsicHeight() - startThumbHeight) * mRulerValue);
					updateThumbBounds(getWidth(), getHeight());
				}
			});
		}
	}

	protected void startStrengthenAnimation() {
		// Set even when the animation is skipped, so touch handling still treats the thumb as
		// pressed.
		animating = true;
		final boolean customThumbEnabled = globalThemeApplied && globalThumb != null;
		if (customThumbEnabled) {
			return;// 全局主题的thumb不做动画
		}
		strengthenAnimator.start();
		strengthenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float mRulerValue = (Float) animator.getAnimatedValue();
				// The track grows from minHeight to maxHeight and the thumb from its intrinsic
				// height to maxHeight; each frame re-lays out track and thumb.
				currentHeight = (int) (minHeight + (maxHeight - minHeight) * mRulerValue);
				thumbHeight = (int) (thumb.getIntrinsicHeight() + (maxHeight - thumb.getIntrinsicHeight()) * mRulerValue);
				updateThumbBounds(getWidth(), getHeight());
			}
		});
	}

	/**
	 * thumb变化需要更新大小
	 */
	private void updateThumbBounds(final int width, final int height) {
		// Centres track and thumb vertically on whichever is taller, e.g. available 48, thumb 24
		// and track 4 give thumb top 12 and track top 12 + 10 = 22.
		final int availableHeight = height - getPaddingTop() - getPaddingBottom();
		final Drawable threeDrawable = getCurrentDrawableCompat();
		final Drawable thumbDrawable = thumb;
		final int thumbIntrinsicHeight = thumbDrawable == null ? 0 : thumbDrawable.getIntrinsicHeight();
		final int currentHeight = this.currentHeight;
		final int drawableTop;
		final int thumbTop;
		if (thumbIntrinsicHeight > currentHeight) {
			thumbTop = (availableHeight - thumbIntrinsicHeight) / 2;
			drawableTop = thumbTop + ((thumbIntrinsicHeight - currentHeight) / 2);
		} else {
			drawableTop = (availableHeight - currentHeight) / 2;
			thumbTop = drawableTop + ((currentHeight - thumbIntrinsicHeight) / 2);
		}
		if (threeDrawable != null) {
			// Track bounds are relative to the left padding and span the width between the
			// paddings.
			threeDrawable.setBounds(0, drawableTop, width - getPaddingRight() - getPaddingLeft(), drawableTop + currentHeight);
		}
		if (thumbDrawable != null) {
			// Passes the top for the intrinsic thumb height; layoutThumb then centres the animated
			// thumbHeight within it.
			layoutThumb(width, thumbDrawable, getScale(), thumbTop);
		}
	}

	/**
	 * The second argument selects the tap path: when true and animateTouch is set, progress
	 * animates toward the touch; otherwise it is written at once.
	 */
	protected void updateProgressFromTouch(MotionEvent event, boolean fromUser) {
		float dProgress = 1;//进度改变量 0~1
		float dResultProgress = 0;
		final int width = getWidth() - getPaddingLeft() - getPaddingRight();
		final float x = event.getX();
		final float y = event.getY();
		// Outside the track the fraction clamps to 0 or 1 and no offsets are added; in RTL the
		// fraction runs from the right.
		if (isLayoutRtl() && mirrorForRtl) {
			if (x > getWidth() - getPaddingLeft()) {
				dProgress = 0;
			} else if (x < getPaddingLeft()) {
				dProgress = 1;
			} else {
				dResultProgress = progressValueOffset;
				dProgress = (width - x + getPaddingLeft()) / width + progressOffset ;
			}
		} else {
			if (x < getPaddingLeft()) {
				dProgress = 0;
			} else if (x > getWidth() - getPaddingRight()) {
				dProgress = 1;
			} else {
				dResultProgress = progressValueOffset;
				// LTR example: padding 10, track width 200, x 60 give (60 - 10) / 200 = 0.25, so
				// range 0..100 maps to 25 before offsets.
				dProgress = (x - getPaddingLeft()) / width + progressOffset;
			}
		}
		dResultProgress  += (dProgress * (getMax() - getMinCompat()) + getMinCompat());
		setBackgroundHotspot(x, y);
		if(fromUser){
			if(animateTouch){
				float startValue = getProgress();
				float endValue = dResultProgress;
				translateAnimator = ValueAnimator.ofFloat(startValue, endValue);
				final float endValueFloat = endValue;
				// Frames move the progress without calling the listener and keep the popup text on
				// the target value while its anchor follows.
				translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float animValue = (Float) animation.getAnimatedValue();
						setProgressAndUpdate(Math.round(animValue),false);
						updateToastPosition(Math.round(endValueFloat), Math.round(animValue));
					}
				});
				translateAnimator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}
					@Override
					public void onAnimationEnd(Animator animation) {
						// End and cancel both commit the rounded target with the callback forced,
						// so the listener hears the final value even if a frame already reached
						// it.
						setProgressWithListener(Math.round(endValueFloat),true, false,true);
						notifyStopTrackingTouch();
					}
					@Override
					public void onAnimationCancel(Animator animation) {
						setProgressWithListener(Math.round(endValueFloat),true, false,true);
						notifyStopTrackingTouch();
					}
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
				updateToastPosition(Math.round(endValue), Math.round(startValue));
				if(translateAnimator != null){
					translateAnimator.start();
				}
			}else{
				// Without animation the tap commits at once and tracking stops here.
				setProgressWithListener(Math.round(dResultProgress),true, false,false);
				notifyStopTrackingTouch();
			}
		}else{
			// Drag path: every move commits the value, and stop tracking is reported by the up or
			// cancel handler.
			setProgressWithListener(Math.round(dResultProgress),true, false,false);
		}
	}

	private float getScale() {
		final int min = getMinCompat();
		final int max = getMax() - min;
		// Returns the progress as a fraction of the range, or 0 when the range is empty, e.g. min
		// 0, max 100, progress 25 give 0.25.
		return max > 0 ? (float) (getProgress() - min) / max : 0;
	}


	private void setBackgroundHotspot(float x, float y) {
		final Drawable background = getBackground();
		if (background != null ) {
			background.setHotspot(x, y);
		}
	}


	/**
	 * Hook run after a key or accessibility step changes progress; empty here.
	 */
	protected void onKeyProgressChanged() {
	}

	public void notifyStartTrackingTouch() {
		if (seekBarChangeListener != null) {
			seekBarChangeListener.onStartTrackingTouch(this);
		}
	}

	public void notifyStopTrackingTouch() {
		if (seekBarChangeListener != null) {
			seekBarChangeListener.onStopTrackingTouch(this);
		}
	}

	/**
	 * Needs a laid-out width and a positive height. Each bitmap spans the track width and is
	 * rebuilt on every size change.
	 */
	void updateBitmaps() {
		final int drawableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		final int maxHeight = this.maxHeight;
		final int minHeight = this.minHeight;
		if (drawableWidth > 0 && currentHeight > 0) {
			midHeight = (maxHeight + minHeight) / 2;
			this.thirdTrackHeight = (maxHeight + midHeight) / 2;
			if (maxHeight > 0) {
				maxHeightBitmap = createSolidBitmap(drawableWidth, maxHeight);
			}
			if (midHeight > 0) {
				midHeightBitmap = createSolidBitmap(drawableWidth, midHeight);
			}
			if (thirdTrackHeight > 0) {
				maskBitmap = createSolidBitmap(drawableWidth, thirdTrackHeight);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final int newOrientation = newConfig.orientation;
		// An orientation change drops the max-height bitmap and records the new orientation.
		if (orientation != newOrientation) {
			maxHeightBitmap = null;
			orientation = newOrientation;
		}
		// Colours are re-read on configuration change, and the thumb is re-placed for the current
		// size.
		registerSystemColorListener();
		updateThumbBounds(getWidth(),getHeight());
	}

	private void registerSystemColorListener() {
		// The helper calls back with the variant that matches the system colour mode; the
		// default-colour case restores the priority order in refreshDrawables.
		VThemeIconUtils.setSystemColorOS4(getContext(), systemColorEnabled, new VThemeIconUtils.ISystemColorRom14() {
			@Override
			public void setSystemColorByDayModeRom14(int[] systemColor) {
				setSeekbarSystemColorByDayModeRom14(systemColor);
			}

			@Override
			public void setSystemColorNightModeRom14(int[] systemColor) {
				setSeekbarSystemColorNightModeRom14(systemColor);
			}

			@Override
			public void setSystemColorRom13AndLess(float systemColor) {
				setSeekbarSystemColorRom13AndLess(systemColor);
			}

			@Override
			public void setViewDefaultColor() {
				refreshDrawables();
			}
		});
	}

	/**
	 * Hides an auto-dismissing popup unless a finger is still down; the next update posts it
	 * again.
	 */
	public class DismissToastTask implements Runnable {
		@Override
		public void run() {
			if(toastPopup.isShowing() && autoDismissToast){
				if(!touchActive){
					toastPopup.dismiss();
				}
			}
		}
	}


	@Override
	public void setProgressDrawable(Drawable d) {
		// Clears customProgressColorSet so refreshDrawables reaches the custom drawable branch and
		// keeps this drawable.
		customProgressColorSet = false;
		customProgressSet = true;
		customProgressDrawable = d;
		setProgressDrawableInternal(d);
	}

	/**
	 * Sets a track without the custom bookkeeping; used for theme and system-colour drawables.
	 */
	private void setProgressDrawableInternal(Drawable drawable) {
		super.setProgressDrawable(drawable);
	}

	public void setThumb(Drawable thumb) {
		// Marks the thumb as custom so refreshDrawables re-applies it; a null thumb makes
		// thumbHeight 0.
		customThumbSet = true;
		customThumb = thumb;
		if (customThumb != null) {
			thumbHeight = customThumb.getIntrinsicHeight();
		} else {
			thumbHeight = 0;
		}
		setThumbInternal(thumb);
	}

	/**
	 * The old thumb loses its callback. A size change requests layout, and replacing an existing
	 * thumb re-places the new one and copies the current drawable state. The first call in the
	 * constructor finds no thumb and skips all of that.
	 */
	private void setThumbInternal(Drawable thumb) {
		boolean needUpdate;
		if (this.thumb != null && thumb != this.thumb) {
			this.thumb.setCallback(null);
			needUpdate = true;
		} else {
			needUpdate = false;
		}
		if (thumb != null) {
			thumb.setCallback(this);
			if (canResolveLayoutDirection()) {
				thumb.setLayoutDirection(getLayoutDirection());
			}
			if (needUpdate && (thumb.getIntrinsicWidth() != this.thumb.getIntrinsicWidth() || thumb.getIntrinsicHeight() != this.thumb.getIntrinsicHeight())) {
				requestLayout();
			}
		}
		this.thumb = thumb;
		invalidate();
		if (needUpdate) {
			updateThumbBounds(getWidth(), getHeight());
			if (thumb != null && thumb.isStateful()) {
				final int[] state = getDrawableState();
				thumb.setState(state);
			}
		}
	}

	/**
	 * Returns the drawable used to render the thumb of this seekbar.
	 *
	 * @return The drawable used to render the thumb of this seekbar.null if no
	 *         thumb is set.
	 */
	public Drawable getThumb() {
		return thumb;
	}


	public int getThumbOffset() {
		return thumbOffset;
	}

	/**
	 * Sets the thumb offset that allows the thumb to extend out of the range of
	 * the track.
	 */
	public void setThumbOffset(int thumbOffset) {
		// Takes effect on the next thumb layout and mask draw; invalidate alone does not move the
		// thumb.
		this.thumbOffset = thumbOffset;
		invalidate();
	}

	/**
	 * 设置thumb在可用与不可用状态下的颜色。
	 */
	public void setThumbColors(@ColorInt int enabledColor, @ColorInt int disabledColor) {
		// Colours are stored first so refreshDrawables can re-apply them later even if they are
		// not applied now.
		customThumbSet = false;
		thumbColorOverridden = true;
		enabledThumbColor = enabledColor;
		disabledThumbColor = disabledColor;
		final boolean systemColorModeEnable = VThemeIconUtils.isSystemColorModeEnable();
		final int currentColor = VThemeIconUtils.getSystemPrimaryColor();
		// When system colours are followed and a primary colour exists (-1 means none), the system
		// colour wins and nothing is applied now.
		if (systemColorEnabled && systemColorModeEnable && currentColor != -1) {
			return;
		}
		applyThumbColors(enabledColor, disabledColor);
	}

	public void setToastColor(@ColorInt int toastColor) {
		// Stored as an override so refreshDrawables keeps it; it is held back while a system
		// primary colour applies.
		toastColorOverridden = true;
		this.toastColor = toastColor;
		final boolean systemColorModeEnable = VThemeIconUtils.isSystemColorModeEnable();
		final int currentColor = VThemeIconUtils.getSystemPrimaryColor();
		if (systemColorEnabled && systemColorModeEnable && currentColor != -1) {
			return;
		}
		setToastBackground(toastColor, false);
	}

	public void setToastTextColor(@ColorInt int toastTextColor) {
		// A value of -1 is ignored.
		if (toastTextView != null && toastTextColor != -1) {
			toastTextView.setTextColor(toastTextColor);
		}
	}

	/**
	 * 自定义的进度条颜色。
	 */
	@ColorInt
	private int progressBackgroundColor;
	@ColorInt
	private int progressPrimaryColor;
	@ColorInt
	private int progressSecondaryColor;
	private boolean customProgressColorSet = false;

	/**
	 * 是否收到了辅助功能焦点事件。
	 */
	private boolean accessibilityScrolling = false;

	/**
	 * Key and accessibility steps need a determinate, enabled bar.
	 */
	private boolean canScrollByKey() {
		return !isIndeterminate() && isEnabled();
	}

	/**
	 * Layout the thumb at the fixed location defined by scale
	 *
	 */
	private void layoutThumb(int width, Drawable thumb, float scale, int topBound) {
		// The thumb is square, with the animated height as its width.
		int thumbWidth = thumbHeight;
		final int available = width - getPaddingLeft() - getPaddingRight();
		final int adjustThumbLeft = getPaddingLeft() - thumbOffset;
		// e.g. scale 0.25 over 200 px gives (int)(50 + 0.5) = 50.
		thumbPosition = (int) (scale * available + 0.5f);
		final int top;
		final int bottom;
		// Integer.MIN_VALUE keeps the old vertical bounds; the progress setters use it because
		// only the x position changes.
		if (topBound == Integer.MIN_VALUE) {
			final Rect oldBounds = thumb.getBounds();
			top = oldBounds.top;
			bottom = oldBounds.bottom;
		} else {
			// Centres the animated thumb on the intrinsic one, e.g. intrinsic 24 and animated 36
			// give top = topBound - 6.
			top = topBound + (thumb.getIntrinsicHeight() - thumbHeight) / 2;
			bottom = top + thumbHeight;
		}

		final int left = (isLayoutRtl() && mirrorForRtl) ? available - thumbPosition : thumbPosition;
		final int right = left + thumbWidth;

		final Drawable background = getBackground();
		if (background != null) {
			// Thumb bounds are relative to the padding, so the background hotspot is shifted by
			// left padding minus thumbOffset and by top padding.
			final int offsetX = adjustThumbLeft;
			final int offsetY = 0 + getPaddingTop();
			background.setHotspotBounds(left + offsetX, top + offsetY,right + offsetX, bottom + offsetY);
		}

		thumb.setBounds(left, top, right, bottom);
		updateGestureExclusionRects();
	}

	@Override
	public void jumpDrawablesToCurrentState() {
		super.jumpDrawablesToCurrentState();
		if (thumb != null ) {
			thumb.jumpToCurrentState();
		}
	}

	@Override
	public void setSystemGestureExclusionRects(@NonNull List<Rect> rects) {
		// Stores the caller's rects so they survive every later thumb layout.
		systemExclusionRects = rects;
		updateGestureExclusionRects();
	}

	/**
	 * Without a thumb only the caller's rects are used.
	 */
	private void updateGestureExclusionRects() {
		if (thumb == null) {
			super.setSystemGestureExclusionRects(systemExclusionRects);
			return;
		}
		thumbExclusionRects.clear();
		thumb.copyBounds(thumbRect);
		// positive thumbOffset pulls thumb beyond end-paddings
		thumbRect.offset(getPaddingStart() - thumbOffset, getPaddingTop());
		// Size is the smaller of the view height and the max, e.g. a 24 px thumb grown to 48 gains
		// 12 px on each side.
		expandRectToSize(thumbRect, Math.min(getHeight(), thumbExclusionMaxSize));
		thumbExclusionRects.add(thumbRect);
		thumbExclusionRects.addAll(systemExclusionRects);
		super.setSystemGestureExclusionRects(thumbExclusionRects);
	}

	private void expandRectToSize(Rect rect, int size) {
		// Only grows the rect; an odd delta puts the extra pixel at top or left, e.g. delta 5
		// gives top -3 and bottom +2.
		int heightDelta = size - rect.height();
		if (heightDelta > 0) {
			rect.top -= (heightDelta + 1) / 2;
			rect.bottom += heightDelta / 2;
		}
		int widthDelta = size - rect.width();
		if (widthDelta > 0) {
			rect.left -= (widthDelta + 1) / 2;
			rect.right += widthDelta / 2;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Losing window focus hides the popup.
		if (!hasWindowFocus) {
			dismissToast();
		}
	}

	public void dismissToast() {
		// Cancels a pending auto-dismiss before hiding, so no stale task fires after a later show.
		if (autoDismissToast && handler != null && dismissToastTask != null) {
			handler.removeCallbacks(dismissToastTask);
		}
		if (toastPopup != null && toastPopup.isShowing()) {
			toastPopup.dismiss();
		}
	}


	@Override
	protected synchronized void onDraw(Canvas canvas) {
		VReflectionUtils.setCanvasNightMode(canvas, 0);
		// Track first, then the rounding mask over it, then the thumb, so the mask never clips the
		// thumb.
		super.onDraw(canvas);
		drawToastEffect(canvas);
		drawThumb(canvas);
	}
	protected void drawToastEffect(Canvas canvas){
		drawToastMask(canvas);
	}

	protected void drawThumb(Canvas canvas) {
		if (thumb != null ) {
			final int count = canvas.save();
			// Translate the padding. For the x, we need to allow the thumb to
			// draw in its extra space
			canvas.translate(getPaddingLeft() - thumbHeight / 2, getPaddingTop());
			thumb.draw(canvas);
			canvas.restoreToCount(count);
		}
	}

	protected Bitmap createSolidBitmap(int drawableWidth, int drawableHeight){
		final Bitmap bitmap = Bitmap.createBitmap(context.getResources().getDisplayMetrics(),
				drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
		final Canvas bitmapCanvas = new Canvas(bitmap);
		VReflectionUtils.setCanvasNightMode(bitmapCanvas, 0);
		paint.setColor(0xFFFF0000);
		// Corner radius is half the height when rounded, e.g. height 20 gives radius 10, so the
		// ends are semicircles.
		bitmapCanvas.drawRoundRect(0, 0, drawableWidth, drawableHeight,roundedCorners?drawableHeight / 2:0, roundedCorners?drawableHeight / 2:0, paint);
		return bitmap;
	}

	protected Bitmap createMaskBitmap(int drawableWidth, int drawableHeight) {
		if(maskBitmap != null){
			maskBitmap.recycle();
		}
		maskBitmap = Bitmap.createBitmap(context.getResources().getDisplayMetrics(),
				drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
		final Canvas bitmapCanvas = new Canvas(maskBitmap);
		VReflectionUtils.setCanvasNightMode(bitmapCanvas, 0);
		paint.setColor(0xFFFFFFFF);
		bitmapCanvas.drawRoundRect(0, 0, drawableWidth, drawableHeight,roundedCorners?drawableHeight / 2:0, roundedCorners?drawableHeight / 2:0, paint);
		return maskBitmap;
	}

	/*动画，气泡,位置*/
	public void drawToastMask(Canvas canvas) {
		// Mask width is the track width plus thumbOffset.
		final int ewidth = getWidth() - getPaddingLeft() - getPaddingRight() + thumbOffset;
		// Drawn only while the track is taller than minHeight, i.e. during or after expansion.
		if(minHeight > 0 &&  currentHeight > minHeight
				&& ewidth > 0 ){
			int thumbPos = ewidth;//progress fill width
			final int drawableWidth = thumbPos;
			final int drawableHeight = currentHeight;
			maskBitmap = createMaskBitmap(drawableWidth, drawableHeight);
			// Fallback top centres the track; the track's own bounds top is used when a track
			// drawable exists.
			int drawableTop = (getHeight() - currentHeight - 1) / 2;//progress bg top
			if (getCurrentDrawableCompat() != null) {
				drawableTop = getCurrentDrawableCompat().getBounds().top;
			}
			final Canvas clipCanvas = canvas;
			final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			clipCanvas.setDrawFilter(drawFilter);
			paint.reset();
			paint.setAntiAlias(true);
			// DST_IN keeps the existing pixels only where the mask is opaque, which rounds the
			// ends of the expanded track.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			if (isLayoutRtl() && mirrorForRtl) {
				// In RTL the mask starts thumbOffset further left so its extra width lies at the
				// left end.
				clipCanvas.drawBitmap(maskBitmap, (getPaddingLeft() - thumbOffset), drawableTop, paint);
			} else {
				clipCanvas.drawBitmap(maskBitmap, getPaddingLeft(), drawableTop, paint);
			}
			// Cleared because the paint is shared with the bitmap builders.
			paint.setXfermode(null);
		}
	}

	public void showToast(final int animTargetX, int progress, int animInitialX) {
		// The popup text shows animInitialX when it is non-negative and the progress otherwise.
		setToastContent(animInitialX >= 0 ? animInitialX : progress);
		final int[] position = new int[2];
		measureToastPosition(position, animTargetX);
		if (toastVisible) {
			if (!isToastShowing()) {
				// Shown on a later message-loop turn with the enter animation; the auto-dismiss
				// timer restarts on every call.
				handler.post(new Runnable() {
					@Override
					public void run() {
						toastPopup.showAsDropDown(VigourSeekbar.this,
								position[0], position[1]);
						if (toastView != null) {
							Animation enter = AnimationUtils.loadAnimation(
									context,
									R.anim.torviria_seekbar_popup_view_show_rom14_0);
							toastView.startAnimation(enter);
						}
					}
				});
			}
			if (autoDismissToast) {
				handler.removeCallbacks(dismissToastTask);
				handler.postDelayed(dismissToastTask, toastDismissDelay);
			}
		} else {
			dismissToastIfNeeded();
		}
	}

	private void setToastContent(final int progress) {
		toastVisible = false;
		if (toastTextView != null) {
			// Integer percentage of max, e.g. 30 of max 60 gives "50".
			toastTextView.setText("" + progress * 100 / getMax());
			toastVisible = true;
		}
	}

	private void dismissToastIfNeeded() {
		// Only a non-auto-dismissing popup is hidden here; an auto-dismissing one waits for its
		// timer.
		if (toastPopup.isShowing() && !autoDismissToast) {
			toastPopup.dismiss();
		}
	}

	private boolean isToastShowing() {
		return toastPopup != null && toastPopup.isShowing();
	}

	/**
	 * Measure the position of PopupWindow of toast, save in 'position'
	 */
	private void measureToastPosition(final int[] position, final int animTargetX) {
		// The content is measured unconstrained so its size is known before the popup is placed.
		toastView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// position[0] x offset, toast centered on the anchor
		position[0] = animTargetX - toastView.getMeasuredWidth() / 2;
		// position[1] y offset, above the seekbar
		position[1] = -getHeight() / 2 - toastOffsetY - toastView.getMeasuredHeight();
	}

	@Override
	public CharSequence getAccessibilityClassName() {
		// Reported as a standard seek bar so accessibility services treat it as one.
		return SeekBar.class.getName();
	}

	/**
	 * Callers pass the target and starting values; -1 means use the current progress. Tap example
	 * from 20 to 80: the anchor is at 20's position while the text already shows 80, and each
	 * animation frame moves the anchor with the animated value.
	 */
	private void updateToastPosition(int animTarget, int animInitialX) {
		if (!toastEnabled) {
			return;
		}
		if (animInitialX < 0) {
			animInitialX = getProgress();
		}
		final int width = getWidth();
		final int available = width - getPaddingLeft() - getPaddingRight();
		final float scale = (float) (animInitialX - getMinCompat()) / (getMax() - getMinCompat());
		int anchorPos;
		// During a drag the anchor follows the finger clamped to the track; otherwise it follows
		// the value's scale across the track.
		if (dragging && touchX != -10000) {
			if (touchX <= getPaddingLeft()) {
				touchX = getPaddingLeft();
			}
			if (touchX >= width - getPaddingRight()) {
				touchX = width - getPaddingRight();
			}
			// In RTL the anchor is the touch x minus the view width, a non-positive offset.
			anchorPos = isLayoutRtl() && mirrorForRtl ? -width + (int) touchX
					: (int) touchX;
		} else {
			anchorPos = isLayoutRtl() && mirrorForRtl ?
					-(int) (available * scale) - getPaddingRight()
					: (int) (available * scale) + getPaddingLeft();
		}
		if (!isToastShowing()) {
			showToast(anchorPos, animInitialX, animTarget);
		} else {
			updateToastWhenShowing(anchorPos, animInitialX, animTarget);
		}
	}

	/**
	 * Same content and position rules as showToast, but the existing popup is moved in place.
	 */
	private void updateToastWhenShowing(final int start, int initialX, int firstX) {
		setToastContent(firstX >= 0 ? firstX : initialX);
		// calc animate content, update popupwindow
		final int[] position = new int[2];
		measureToastPosition(position, start);
		if (toastVisible) {
			if (isToastShowing()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						toastPopup.update(VigourSeekbar.this, position[0], position[1], -1, -1);
					}
				});
				if (autoDismissToast) {
					handler.removeCallbacks(dismissToastTask);
					handler.postDelayed(dismissToastTask, toastDismissDelay);
				}
			}
		} else {
			dismissToastIfNeeded();
		}
	}

	/**
	 * Day mode takes the thumb, track and popup colours from fixed entries of the system colour
	 * array.
	 */
	private void setSeekbarSystemColorByDayModeRom14(int[] systemColor) {
		int seekbarColor = systemColor[2];
		applyThumbColors(seekbarColor, seekbarColor);
		final int progressBgColor = systemColor[11];
		applyProgressColors(progressBgColor, systemColor[2]);
		setToastBackground(systemColor[2], false);
	}

	/**
	 * Night mode reads different entries and passes the black-colour check, which makes
	 * setToastBackground switch the popup text to black.
	 */
	private void setSeekbarSystemColorNightModeRom14(int[] systemColor) {
		int seekbarColor = systemColor[1];
		applyThumbColors(seekbarColor, seekbarColor);
		int progressBgColor = systemColor[7];
		applyProgressColors(progressBgColor, seekbarColor);

		setToastBackground(seekbarColor, VThemeIconUtils.isBlackSystemColor(systemColor));
	}

	private void setSeekbarSystemColorRom13AndLess(float systemRomVersion) {
		int systemColor = VThemeIconUtils.getSystemPrimaryColor();
		// -1 means no system primary colour, so current colours are kept.
		if (systemColor == -1) {
			return;
		}
		applyThumbColors(systemColor, systemColor);

		int progressBgColor = context.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5);
		applyProgressColors(progressBgColor, systemColor);
		setToastBackground(systemColor, false);
	}

	private void applyThumbColors(@ColorInt int enabledColor, @ColorInt int disabledColor) {
		// A global-theme thumb overrides any colour request.
		if (globalThemeApplied && globalThumb != null) {
			setThumbInternal(globalThumb);
			return;
		}
		final Drawable enabledDrawable = SeekBarDrawables.setVectorFillColor(context,
				R.drawable.torviria_seekbar_thumb_normal_light_enable_rom13_5,
				SEEKBAR_THUMB_ROM13_5, enabledColor);
		final Drawable disabledDrawable = SeekBarDrawables.setVectorFillColor(context,
				R.drawable.torviria_seekbar_thumb_normal_light_disable_rom13_5,
				SEEKBAR_THUMB_ROM13_5, disabledColor);
		setThumbInternal(SeekBarDrawables.createStateListDrawable(context, enabledDrawable, disabledDrawable));
	}

	private void applyProgressColors(int bgColor, int primaryColor) {
		if (globalThemeApplied && globalProgressDrawable != null) {
			setProgressDrawableInternal(globalProgressDrawable);
			return;
		}
		// Secondary progress is the primary colour at 46% alpha.
		final int secondaryColor = SeekBarDrawables.withAlpha(primaryColor, 0.46f);
		setProgressDrawableInternal(SeekBarDrawables.createGearDrawable(context, bgColor, primaryColor, secondaryColor,minHeight));
	}

	/**
	 * Used per animation frame: updates value and thumb without notifying the listener and without
	 * invalidating.
	 */
	private boolean setProgressAndUpdate(int progress, boolean animate) {
		super.setProgress(progress,animate);
		if (getThumb() != null) {
			layoutThumb(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
		}
		return true;
	}

	protected boolean setProgressSimple(int progress, boolean fromUser, boolean animate) {
		return setProgressWithListener(progress, fromUser, animate,false);
	}

	/**
	 * The comparison uses the value read back after the parent class stores it, so a write that
	 * lands on the current value reports nothing unless callbackEvenIfSame is true. The method
	 * returns true on every call.
	 */
	protected boolean setProgressWithListener(int progress, boolean fromUser, boolean animate,boolean callbackEvenIfSame) {
		final int oldProgress = getProgress();
		super.setProgress(progress,animate );
		progress = getProgress();
		if (seekBarChangeListener != null && (progress != oldProgress || callbackEvenIfSame)) {
			seekBarChangeListener.onProgressChanged(this, progress, fromUser);
		}
		if (getThumb() != null) {
			layoutThumb(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
		}
		invalidate();
		return true;
	}


	/** Applies the style again: the thumb, track and toast colours for the current settings. */
	public void updateVigourStyle() {
		refreshDrawables();
		invalidate();
	}

	/**
	 * Track priority: global theme, stored progress colours, custom drawable, then theme main
	 * colour. Thumb priority: stored colours, custom thumb, then theme colour. A theme colour of 0
	 * leaves the current drawable in place.
	 */
	private void refreshDrawables() {
		if (globalThemeApplied && globalProgressDrawable != null) {
			setProgressDrawableInternal(globalProgressDrawable);
		} else if (customProgressColorSet) {
			setProgressDrawableInternal(SeekBarDrawables.createGearDrawable(context, progressBackgroundColor,
					progressPrimaryColor, progressSecondaryColor, minHeight));
		} else if (customProgressSet && customProgressDrawable != null) {
			setProgressDrawableInternal(customProgressDrawable);
		} else {
			int currentColor = VThemeIconUtils.getThemeMainColor(context);
			if (currentColor != 0) {
				int seekbarBg = context.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5);
				int secondColor = context.getResources().getColor(R.color.torviria_seekbar_progress_horizontal_second_color_rom13_5);
				setProgressDrawableInternal(SeekBarDrawables.createGearDrawable(context, seekbarBg, currentColor, secondColor, minHeight));
			}
		}
		if (thumbColorOverridden) {
			applyThumbColors(enabledThumbColor, disabledThumbColor);
		} else if (customThumbSet && customThumb != null) {
			setThumbInternal(customThumb);
		} else {
			int currentColor = VThemeIconUtils.getThemeMainColor(context);
			if (currentColor != 0) {
				applyThumbColors(currentColor, currentColor);
			}
		}
		if (toastColorOverridden) {
			setToastBackground(toastColor, false);
		} else {
			int currentColor = VThemeIconUtils.getThemeMainColor(context);
			if (currentColor != 0) {
				setToastBackground(currentColor, false);
			}
		}
	}

	private void applyToastRadius() {
		// Level 1 is used when not following the system, which reaches the default branch and
		// gives 8 dp.
		if (!followSystemFillet) {
			setToastRadius(1);
		} else {
			final int filletValue = VThemeIconUtils.getSystemFilletLevel();
			setToastRadius(filletValue);
		}
	}

	private void setToastRadius(int radiusLevel) {
		if (toastTextView != null && toastView != null) {
			// Levels 0, 2 and 3 map to 3, 11 and 15 dp corners; every other level gets 8 dp.
			switch (radiusLevel) {
				case 0:
					setViewRoundRadius(toastView, VResUtils.dp2Px(3));
					break;
				case 2:
					setViewRoundRadius(toastView, VResUtils.dp2Px(11));
					break;
				case 3:
					setViewRoundRadius(toastView, VResUtils.dp2Px(15));
					break;
				default:
					setViewRoundRadius(toastView, VResUtils.dp2Px(8));
					break;
			}
		}
	}

	private void setViewRoundRadius(View view, float radius) {
		if (view != null) {
			// Rounds the popup by clipping it to an outline, so the background itself can stay
			// square.
			view.setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
				}
			});
			view.setClipToOutline(true);
		}
	}

	private void setToastBackground(int color, boolean isPadding) {
		if (toastTextView != null) {
			// Square background; the corners come from applyToastRadius clipping toastView.
			final GradientDrawable bg = new GradientDrawable();
			// 设置shape类型，默认是rectangle，这里对应值为0
			bg.setShape(GradientDrawable.RECTANGLE);
			bg.setCornerRadius(VResUtils.dp2Px(0));// 设置圆角半径
			// 设置背景色
			if (globalThemeApplied && toastColorId > 0) {
				bg.setColor(VResUtils.getColor(context, toastColorId));
				toastTextView.setBackground(bg);
			} else {
				bg.setColor(color);
				toastTextView.setBackground(bg);
				if (isPadding) {
					toastTextView.setTextColor(Color.parseColor("#000000"));
				}
			}
			applyToastRadius();
		}
	}

	public void setFollowRadius(boolean isFollowSystemRadius) {
		followSystemFillet = isFollowSystemRadius;
		applyToastRadius();
	}

	@Override
	public void setMinHeight(int barHeight) {
		// Also resets the current height to the new minimum; bounds and bitmaps change on the next
		// relayout or size change.
		minHeight = barHeight;
		currentHeight = barHeight;
	}

	@Override
	public void setMaxHeight(int barHeight) {
		// Becomes the height the strengthen animation expands to.
		this.maxHeight = barHeight;
	}

	public void setToastListener(VProgressSeekbarCompat.ToastListener  adaptation) {
		// 空实现
	}


	@Override
	protected void onDetachedFromWindow() {
		// Pending dismiss tasks are removed and the popup is hidden before detaching, so no popup
		// outlives the view's attachment.
		if (autoDismissToast) {
			handler.removeCallbacks(dismissToastTask);
		}
		if (toastPopup != null && toastPopup.isShowing()) {
			toastPopup.dismiss();
		}
		super.onDetachedFromWindow();
	}

	// Listener
	public interface VigourSeekbarChangeListener {
		void onStartTrackingTouch(VigourSeekbar seekbar);
		void onProgressChanged(VigourSeekbar seekbar, int progress, boolean fromUser);
		void onStopTrackingTouch(VigourSeekbar seekbar);
	}
	public void setOnSeekBarChangeListener(VigourSeekbarChangeListener l) {
		// Holds a single listener; a new one replaces the old.
		seekBarChangeListener = l;
	}
}
