/*
 * Builds and places the Recents bottom action buttons: a portrait container holding a layout-mode
 * button and a clean button side by side, plus two separate landscape buttons for the same two
 * actions. All three are added to the RecentsView and placed by translation in relayout();
 * getActionLayoutMode() decides which set show(), dismiss() and getAnimation() fade in or out.
 * Touches animate the alpha of a pressed layer in each button's background, and clicks are
 * forwarded to mActionListener. The layout-mode icons are synced from preferences in show() and
 * cross-faded in onLayoutModeChanged().
 */
package com.android.quickstep.recents.actions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.launcher3.R;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.utils.RecentsPreferences;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.utils.TaskCornerRadius;
import com.android.quickstep.views.Interpolators;
import com.android.quickstep.views.RecentsView;

import log2.Logger;

import app.launcher.accessibility.AccessibilityUtils;
import app.launcher.accessibility.TalkBackManager;

public class CombinedRecentsBottomActions extends BaseRecentsBottomActions implements View.OnTouchListener {

  private static final String TAG = "CombinedBottomActions";
  private static final boolean DEBUG = false;
  private static final int ACTION_LAYOUT_MODE_UNKOWN = -1;
  private static final int ACTION_LAYOUT_MODE_PORT = 0;
  private static final int ACTION_LAYOUT_MODE_LAND = 1;
  /**
   * Gap in dp kept above the bottom edge when navigation uses gestures; relayout() uses it in
   * place of the nav bar height.
   */
  private static final int BOTTOM_SIZE_GESTURE = 35;
  /**
   * Extra dp added on top of the navigation bar height when navigation is not gesture based.
   */
  private static final int BOTTOM_SIZE_NAV = 14;
  /**
   * Distance in dp between a landscape button and the screen edge it sits against.
   */
  private static final int LAND_BOTTOM_SIZE = 14;
  /**
   * Distance in dp from the screen centre line to the near edge of each landscape button.
   */
  private static final int LAND_ACTION_GAP_SIZE = 114;

  /**
   * Importance value saved when the task menu opens, restored when it closes.
   */
  private int mImportantForAccessibility;
  private static final PathInterpolator INTERPOLATOR_SHOW_ALPHA =  new PathInterpolator(0.25f, 0.45f, .30f, 1f);
  private static final long ANIM_DURATION_DOWN = 200;
  private static final long ANIM_DURATION_UP = 250;

  /**
   * Press and release overlay animators; each touch event cancels both before starting a new one,
   * so at most one runs at a time.
   */
  private ValueAnimator mDownValueAnimator;
  private ValueAnimator mUpValueAnimator;

  /**
   * Current show/hide animation; cleared by its own end listener, and cancelled before any new one
   * is created.
   */
  private Animator mAnimator;

  private View mPortActionsContainer;
  private View mPortLayoutModeContainer;
  private View mLandLayoutModeContainer;
  private View mLandCleanContainer;
  private View mPortCleanContainer;

  /**
   * Reused scratch copy of the RecentsView layout state, so relayout() can change it without
   * touching the shared state.
   */
  private TaskLayoutState mTempLayoutState = new TaskLayoutState();

  /**
   * Starts at -1 so the first show() always applies the corner radius to the backgrounds.
   */
  private float mCornerRadius = -1.0f;

  public CombinedRecentsBottomActions(RecentsView recentsView) {
    super(recentsView);
    // Inflated with recentsView as root but not attached, so its layout params come from the
    // parent and the FrameLayout.LayoutParams cast below works once it is added.
    mPortActionsContainer = LayoutInflater.from(mContext).inflate(
        R.layout.port_actions_layout, recentsView, false);
    mPortLayoutModeContainer = mPortActionsContainer.findViewById(R.id.layout_mode_container);
    mPortCleanContainer = mPortActionsContainer.findViewById(R.id.clean_container);
    mPortGridModeImg = mPortLayoutModeContainer.findViewById(R.id.layout_mode_grid_img);
    mPortPageModeImg = mPortLayoutModeContainer.findViewById(R.id.layout_mode_page_img);

    // Both landscape buttons use the same layout; here the sub image is made visible to hold the
    // page-mode icon over the grid-mode icon so the two can be cross-faded by alpha.
    mLandLayoutModeContainer = LayoutInflater.from(mContext).inflate(
        R.layout.land_action_button, recentsView, false);
    mLandGridModeImg = mLandLayoutModeContainer.findViewById(R.id.action_image);
    mLandGridModeImg.setImageResource(R.drawable.ic_tile_grid_mode);
    mLandPageModeImg = mLandLayoutModeContainer.findViewById(R.id.action_sub_image);
    mLandPageModeImg.setImageResource(R.drawable.ic_tile_page_mode);
    mLandPageModeImg.setVisibility(View.VISIBLE);

    mLandCleanContainer = LayoutInflater.from(mContext).inflate(
        R.layout.land_action_button, recentsView, false);
    mCleanImg = mLandCleanContainer.findViewById(R.id.action_image);
    mCleanImg.setImageResource(R.drawable.ic_clean);

    // Gravity is set to top-left so the absolute translations computed in relayout() are measured
    // from the parent's top-left corner.
    mRecentsView.addView(mPortActionsContainer);
    ((FrameLayout.LayoutParams) mPortActionsContainer.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT;

    mRecentsView.addView(mLandLayoutModeContainer);
    ((FrameLayout.LayoutParams) mLandLayoutModeContainer.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT;

    mRecentsView.addView(mLandCleanContainer);
    ((FrameLayout.LayoutParams) mLandCleanContainer.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT;

    // The layout-mode buttons report ACTION_LAYOUT_MODE_PORT (0) and the clean buttons
    // ACTION_LAYOUT_MODE_LAND (1) to the listener, in both orientations.
    mPortLayoutModeContainer.setOnClickListener(v -> {
      onActionClick(ACTION_LAYOUT_MODE_PORT);
    });
    // The same touch listener drives the pressed overlay for every container; onTouch() returns
    // false, so the click listener still fires.
    mPortLayoutModeContainer.setOnTouchListener(this);

    mPortCleanContainer.setOnClickListener(v -> {
      onActionClick(ACTION_LAYOUT_MODE_LAND);
    });
    mPortCleanContainer.setOnTouchListener(this);

    mLandLayoutModeContainer.setOnClickListener(v -> {
      onActionClick(ACTION_LAYOUT_MODE_PORT);
    });
    mLandLayoutModeContainer.setOnTouchListener(this);

    mLandCleanContainer.setOnClickListener(v -> {
      onActionClick(ACTION_LAYOUT_MODE_LAND);
    });
    mLandCleanContainer.setOnTouchListener(this);

    mPortGridModeImg.setContentDescription(
        mContext.getString(R.string.speech_grid_layout_description));
    mPortPageModeImg.setContentDescription(
        mContext.getString(R.string.speech_page_layout_description));
    mLandGridModeImg.setContentDescription(
        mContext.getString(R.string.speech_grid_layout_description));
    mLandPageModeImg.setContentDescription(
        mContext.getString(R.string.speech_page_layout_description));

    AccessibilityUtils.announceSwitch(mPortLayoutModeContainer);
    AccessibilityUtils.announceSwitch(mLandLayoutModeContainer);

    mPortCleanContainer.setContentDescription(
        mContext.getString(R.string.speech_clean_tasks_description));
    mLandCleanContainer.setContentDescription(
        mContext.getString(R.string.speech_clean_tasks_description));
  }

  /**
   * Animator.cancel() also runs the end listener, so the cancelled animation still sets its final
   * visibilities and clears mAnimator.
   */
  private void cancelAnimation() {
    if (mAnimator != null && mAnimator.isRunning()) {
      mAnimator.cancel();
    }
  }

  /**
   * Corner radii are given as four x/y pairs in the order top-left, top-right, bottom-right,
   * bottom-left. The portrait layout-mode half rounds only its left corners and the clean half
   * only its right corners, so the two form one pill; both landscape buttons are rounded on all
   * four corners.
   */
  private void changeActionDrawableRadius(float rounded) {
    Drawable background = mPortLayoutModeContainer.getBackground();
    if (background instanceof LayerDrawable) {
      LayerDrawable layerDrawable = (LayerDrawable) background;
      int count = layerDrawable.getNumberOfLayers();
      for (int i = 0; i < count;i ++) {
        Drawable drawable = layerDrawable.getDrawable(i);
        if (drawable instanceof GradientDrawable) {
          GradientDrawable gradientDrawable = (GradientDrawable)drawable;
          gradientDrawable.setCornerRadii(new float[]{rounded, rounded, 0, 0, 0, 0, rounded, rounded});
        }
      }
    }
    setTileGridStyle(rounded, mLandLayoutModeContainer);

    background = mPortCleanContainer.getBackground();
    if (background instanceof LayerDrawable) {
      LayerDrawable layerDrawable = (LayerDrawable) background;
      int count = layerDrawable.getNumberOfLayers();
      for (int i = 0; i < count;i ++) {
        Drawable drawable = layerDrawable.getDrawable(i);
        if (drawable instanceof GradientDrawable) {
          GradientDrawable gradientDrawable = (GradientDrawable)drawable;
          gradientDrawable.setCornerRadii(new float[]{0, 0, rounded, rounded, rounded, rounded, 0, 0});
        }
      }
    }
    setTileGridStyle(rounded, mLandCleanContainer);
  }

  /**
   * Returns an unstarted int animator that writes each frame's value into layer 1 of the
   * container's background and into mCurrentLayoutActionAlpha. If the background is not a
   * LayerDrawable, no listener is attached and the animator changes nothing. Example: a press runs
   * 0 to 255 over 200 ms; if release comes at 128, the release animator runs 128 to 0 over 250 ms,
   * so the overlay never jumps.
   */
  private ValueAnimator createBlurAnimator(
      View viewContainer,
      long duration,
      int from,
      int to) {
    ValueAnimator animator = ValueAnimator.ofInt(from, to);
    animator.setDuration(duration);
    animator.setInterpolator(INTERPOLATOR_SHOW_ALPHA);
    Drawable background = viewContainer.getBackground();

    if (background instanceof LayerDrawable) {
      LayerDrawable layerDrawable = (LayerDrawable) background;
      Drawable drawableLayer = layerDrawable.getDrawable(1);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          // This one field is shared by all four containers, so a new press or release starts from
          // the last value written by any of them.
          mCurrentLayoutActionAlpha = (int) animation.getAnimatedValue();
          drawableLayer.setAlpha(mCurrentLayoutActionAlpha);
        }
      });
    }
    return animator;
  }

  /**
   * Portrait actions are used only when the activity is portrait and the task layout is
   * horizontal; every other combination uses the landscape buttons.
   */
  private int getActionLayoutMode() {
    TaskLayoutState taskLayoutState = mRecentsView.getTaskLayoutState();
    mRecentsView.getLayoutAlgorithm();
    if (taskLayoutState.isActivityPortrait() && taskLayoutState.isLayoutHorizontal()) {
      return ACTION_LAYOUT_MODE_PORT;
    } else {
      return ACTION_LAYOUT_MODE_LAND;
    }
  }

  /**
   * Cancels any running show/hide first so two animations never fight over the same alpha, then
   * stores the new one in mAnimator so a later cancel can reach it. Duration is 300 ms to show and
   * 150 ms to hide.
   */
  private Animator getActionsAnimation(boolean isShow, boolean isPort) {
    cancelAnimation();
    if (isPort) {
      mAnimator = getPortActionsAnimation(isShow);
    } else {
      mAnimator = getLandActionsAnimation(isShow);
    }
    mAnimator.setDuration(isShow ? 300 : 150);
    return mAnimator;
  }

  private Animator getLandActionsAnimation(boolean isShow) {
    if (isShow) {
      // The portrait container is hidden but its alpha is reset to 1, so a later non-animated show
      // does not leave it transparent.
      mPortActionsContainer.setAlpha(1.0f);
      mPortActionsContainer.setVisibility(View.INVISIBLE);

      mLandLayoutModeContainer.setVisibility(View.VISIBLE);
      // Landscape buttons are made visible at alpha 0 before the fade starts, so they do not flash
      // at full opacity on the first frame.
      mLandLayoutModeContainer.setAlpha(0.0f);
      mLandCleanContainer.setVisibility(View.VISIBLE);
      mLandCleanContainer.setAlpha(0.0f);
    }
    AnimatorSet set = new AnimatorSet();
    set.play(ObjectAnimator.ofFloat(mLandLayoutModeContainer, View.ALPHA,
        isShow ? 0.0f : 1.0f, isShow ? 1.0f : 0.0f));
    set.play(ObjectAnimator.ofFloat(mLandCleanContainer, View.ALPHA,
        isShow ? 0.0f : 1.0f, isShow ? 1.0f : 0.0f));
    set.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        Logger.debug(TAG, "animatorSet start");
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // After a hide the buttons stay at alpha 0 but are also set INVISIBLE, so they take no
        // touches.
        mLandLayoutModeContainer.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mLandCleanContainer.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mPortActionsContainer.setVisibility(View.INVISIBLE);
        mAnimator = null;
      }
    });
    return set;
  }

  private Animator getPortActionsAnimation(boolean isShow) {
    if (isShow) {
      // Mirror of the landscape setup: the portrait container starts at alpha 0, while the
      // landscape buttons are hidden and reset to alpha 1.
      mPortActionsContainer.setAlpha(0.0f);
      mPortActionsContainer.setVisibility(View.VISIBLE);

      mLandLayoutModeContainer.setVisibility(View.INVISIBLE);
      mLandLayoutModeContainer.setAlpha(1.0f);
      mLandCleanContainer.setVisibility(View.INVISIBLE);
      mLandCleanContainer.setAlpha(1.0f);
    }
    Animator animator = ObjectAnimator.ofFloat(mPortActionsContainer, View.ALPHA,
        isShow ? 0.0f : 1.0f, isShow ? 1.0f : 0.0f);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        Logger.debug(TAG, "animator start");
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        mPortActionsContainer.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mLandLayoutModeContainer.setVisibility(View.INVISIBLE);
        mLandCleanContainer.setVisibility(View.INVISIBLE);
        mAnimator = null;
      }
    });
    return animator;
  }

  private int mCurrentLayoutActionAlpha = 0;

  /**
   * Resets the pressed overlay (layer 1) to fully transparent, so a press left unreleased earlier
   * does not stay highlighted on the next show.
   */
  private void initViewContainerAlpha(View viewContainer) {
    Drawable background = viewContainer.getBackground();
    if (background instanceof LayerDrawable) {
      LayerDrawable layerDrawable = (LayerDrawable) background;
      Drawable drawable = layerDrawable.getDrawable(1);
      mCurrentLayoutActionAlpha = 0;
      drawable.setAlpha(mCurrentLayoutActionAlpha);
    }
  }

  private void onActionClick(int type) {
    if (mActionListener != null) {
      mActionListener.onActionTrigger(type);
    }
  }

  private ImageView mPortPageModeImg;
  private ImageView mPortGridModeImg;
  private ImageView mLandPageModeImg;
  private ImageView mLandGridModeImg;
  private ImageView mCleanImg;

  /**
   * Alpha is forced back to 1 because an earlier or cancelled fade may have left a container at 0;
   * visibility alone then decides what is seen.
   */
  private void setActionsVisibility(boolean isShow, boolean isPort) {
      mLandLayoutModeContainer.setVisibility(isShow && !isPort ? View.VISIBLE : View.INVISIBLE);
      mLandLayoutModeContainer.setAlpha(1.0f);
      mLandCleanContainer.setVisibility(isShow && !isPort ? View.VISIBLE : View.INVISIBLE);
      mLandCleanContainer.setAlpha(1.0f);
      mPortActionsContainer.setVisibility(isShow && isPort ? View.VISIBLE : View.INVISIBLE);
      mPortActionsContainer.setAlpha(1.0f);
  }

  private void setActionsVisibilityWithAnim(boolean isShow, boolean isAnim) {
    int actionMode = getActionLayoutMode();
    if (actionMode == ACTION_LAYOUT_MODE_UNKOWN) {
      mPortActionsContainer.setVisibility(View.INVISIBLE);
      mLandLayoutModeContainer.setVisibility(View.INVISIBLE);
      mLandCleanContainer.setVisibility(View.INVISIBLE);
    } else {
      if (isAnim) {
        mAnimator = getActionsAnimation(isShow, actionMode == ACTION_LAYOUT_MODE_PORT);
        // The same duration getActionsAnimation() already set: 300 ms to show, 150 ms to hide.
        mAnimator.setDuration(isShow ? 300 : 150);
        mAnimator.start();
      } else {
        setActionsVisibility(isShow, actionMode == ACTION_LAYOUT_MODE_PORT);
      }
    }
  }

  private void setTileGridStyle(float rounded, View container) {
    Drawable background;
    background = container.getBackground();
    if (background instanceof LayerDrawable) {
      LayerDrawable layerDrawable = (LayerDrawable) background;
      int count = layerDrawable.getNumberOfLayers();
      for (int i = 0; i < count;i ++) {
        Drawable drawable = layerDrawable.getDrawable(i);
        if (drawable instanceof GradientDrawable) {
          GradientDrawable gradientDrawable = (GradientDrawable)drawable;
          gradientDrawable.setCornerRadii(new float[]{rounded, rounded, rounded, rounded, rounded, rounded, rounded, rounded});
        }
      }
    }
  }

  /**
   * Uses the stored preference, not the live layout state: 0 shows the grid-mode icon and hides
   * the page-mode icon, any other value does the opposite, on both the portrait and landscape
   * buttons.
   */
  private void updateLayoutModeImage() {
    mRecentsView.getTaskLayoutState();
    int layoutMode = RecentsPreferences.getInstance(mContext).getLayoutMode();
    if (layoutMode == 0) {
      mPortPageModeImg.setAlpha(0.0f);
      mPortGridModeImg.setAlpha(1.0f);

      mLandPageModeImg.setAlpha(0.0f);
      mLandGridModeImg.setAlpha(1.0f);
    } else {
      mPortPageModeImg.setAlpha(1.0f);
      mPortGridModeImg.setAlpha(0.0f);

      mLandPageModeImg.setAlpha(1.0f);
      mLandGridModeImg.setAlpha(0.0f);
    }
  }

  @Override
  public void dismiss(boolean isAnim) {
    cancelAnimation();
    setActionsVisibilityWithAnim(false, isAnim);
  }

  @Override
  public Animator getAnimation(boolean isShow) {
    int actionMode = getActionLayoutMode();
    if (actionMode == ACTION_LAYOUT_MODE_UNKOWN) {
      return ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(100);
    }
    return getActionsAnimation(isShow, actionMode == ACTION_LAYOUT_MODE_PORT);
  }

  @Override
  public void onLayoutModeChanged() {
    TaskLayoutState layoutState = mRecentsView.getTaskLayoutState();
    View layoutModeChangeImg = null;
    View modeChangeImg = null;
    int actionLayoutMode = getActionLayoutMode();
    if (actionLayoutMode == ACTION_LAYOUT_MODE_PORT) {
      layoutModeChangeImg = mPortPageModeImg;
      modeChangeImg = mPortGridModeImg;
    } else if (actionLayoutMode == ACTION_LAYOUT_MODE_LAND) {
      layoutModeChangeImg = mLandPageModeImg;
      modeChangeImg = mLandGridModeImg;
    }

    if (modeChangeImg == null || layoutModeChangeImg == null) {
      return;
    }
    int layoutMode = layoutState.getLayoutMode();
    if (layoutMode == 0) {
      layoutModeChangeImg.animate().alpha(0.0f).setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
          .setDuration(150).start();
      modeChangeImg.animate().alpha(1.0f).setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
          .setDuration(150).setStartDelay(100).start();
      Logger.debug(TAG, "LAYOUT_MODE_PAGE animate start");
    } else {
      if (layoutMode != 4) {
        LogUtils.e(TAG, "unknown layout mode: " + layoutState.getLayoutMode());
      }
      layoutModeChangeImg.animate().alpha(1.0f).setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
          .setDuration(150).setStartDelay(100).start();
      modeChangeImg.animate().alpha(0.0f).setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
          .setDuration(150).start();
      Logger.debug(TAG, "LAYOUT_MODE_GRID animate start");
    }
  }

  @Override
  public void onTaskMenuShowOrHide(boolean isShow) {
    // A Z of -1 places the landscape buttons below siblings at the default Z of 0, so the task
    // menu draws over them; closing the menu restores 0.
    mLandLayoutModeContainer.setTranslationZ(isShow ? -1 : 0);
    mLandCleanContainer.setTranslationZ(isShow ? -1 : 0);
    if (TalkBackManager.getInstance().isEnabled()) {
      int important = View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS;
      if (isShow) {
        // The importance is read from the landscape layout-mode button only and then applied to
        // all three containers.
        mImportantForAccessibility = mLandLayoutModeContainer.getImportantForAccessibility();
      } else {
        // If the saved value was itself NO_HIDE_DESCENDANTS, AUTO is restored instead so the
        // buttons do not stay hidden from TalkBack after the menu closes.
        important = mImportantForAccessibility == View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO : mImportantForAccessibility;
      }
      setActionsImportantForAccessibility(important);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Both animators are cancelled because a new press can arrive while the release fade is
        // still running; cancel() leaves mCurrentLayoutActionAlpha at the last frame's value.
        if (mDownValueAnimator != null && mDownValueAnimator.isStarted()) {
          mDownValueAnimator.cancel();
        }
        if (mUpValueAnimator != null && mUpValueAnimator.isStarted()) {
          mUpValueAnimator.cancel();
        }
        mDownValueAnimator = createBlurAnimator(v, ANIM_DURATION_DOWN, mCurrentLayoutActionAlpha, 0xff);
          mDownValueAnimator.start();
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        if (mDownValueAnimator != null && mDownValueAnimator.isStarted()) {
          mDownValueAnimator.cancel();
        }
        if (mUpValueAnimator != null && mUpValueAnimator.isStarted()) {
          mUpValueAnimator.cancel();
        }
        // ACTION_CANCEL is handled like ACTION_UP, so a touch that slides off the button still
        // fades the overlay out.
        mUpValueAnimator = createBlurAnimator(v, ANIM_DURATION_UP, mCurrentLayoutActionAlpha, 0);
        mUpValueAnimator.start();
        break;
      default:
        break;
    }
    return false;
  }

  @Override
  public void relayout() {
    RecentsView view = mRecentsView;
    TaskLayoutState taskLayoutState = view.getTaskLayoutState();
    mTempLayoutState.copy(taskLayoutState);
    // Page layout is turned off only on the copy, so the check and positions always use the
    // non-page state.
    mTempLayoutState.setLayoutPage(false);
    ITaskStackLayoutAlgorithm layoutAlgorithm = view.getLayoutAlgorithm();
    if (!layoutAlgorithm.isInitialized(mTempLayoutState)) {
      return;
    }

    if (layoutAlgorithm.getTaskLayoutParams(mTempLayoutState) == null) {
      LogUtils.d(TAG, "relayoutBottomActions no params for state: " + mTempLayoutState);
      return;
    }

    int recentsViewWidth = view.getMeasuredWidth();
    int recentsViewHeight = view.getMeasuredHeight();
    if (recentsViewWidth <= 0 || recentsViewHeight <= 0) {
      return;
    }
    int portContainerSize = mPortActionsContainer.getMeasuredWidth();
    // This is the container's measured height, used to keep it above the bottom margin.
    int actionWidth = mPortActionsContainer.getMeasuredHeight();
    // Centres the container horizontally. Example: a width of 1080 and a container 400 wide give
    // portX 340.
    int portX = (int) (recentsViewWidth * 0.5f - portContainerSize * 0.5f);
    int bottomSize;
    SysUINavigationMode navigationMode =
        SysUINavigationMode.INSTANCE.get(mContext);
    boolean hasGesture = navigationMode.getMode().hasGestures;
    if (hasGesture) {
      bottomSize = RecentsUtils.dpToPx(mContext, BOTTOM_SIZE_GESTURE);
    } else {
      bottomSize = RecentsUtils.getNavBarSize(mContext);
      bottomSize += RecentsUtils.dpToPx(mContext, BOTTOM_SIZE_NAV);
    }
    // Example: a height of 2400, a container 150 high and a gesture margin of 105 px give portY
    // 2145.
    int portY = recentsViewHeight - actionWidth - bottomSize;
    mPortActionsContainer.setTranslationX(portX);
    mPortActionsContainer.setTranslationY(portY);

    int landViewWidth = mLandCleanContainer.getMeasuredWidth();
    int landViewHeight = mLandCleanContainer.getMeasuredHeight();
    int r = 0;

    int layoutSecondX = 0;
    int layoutFirstX = 0;
    int layoutFirstY = 0;
    int layoutSecondY = 0;
    boolean isActivityPort = mTempLayoutState.isActivityPortrait();
    boolean isHorizontal = mTempLayoutState.isLayoutHorizontal();
    int displayRotation = mTempLayoutState.getDisplayRotation();
    int landBottomSpace = RecentsUtils.dpToPx(mContext, LAND_BOTTOM_SIZE);
    int gapSize = RecentsUtils.dpToPx(mContext, LAND_ACTION_GAP_SIZE);
    if (isActivityPort) {
      if (isHorizontal) {
        // The port actions are used here; the land actions stay at the origin.
      } else {
        // Surface rotations are 0 to 3, so ROTATION_90 (1) gives 90 degrees and ROTATION_270 (3)
        // gives 270.
        r = displayRotation * 90;
        if (displayRotation == Surface.ROTATION_90) {
          // Rotation turns about the view's centre, so the rotated button is landViewHeight wide
          // on screen; adding h/2 - w/2 puts its visible left edge exactly landBottomSpace from
          // the left edge.
          layoutFirstX = (int) (landBottomSpace + landViewHeight * 0.5f - landViewWidth * 0.5f);
          // The rotated button is landViewWidth tall on screen, so its centre is placed gap + w/2
          // above the middle and its visible bottom edge lands gap above the middle; the second
          // button mirrors this below, leaving 2 x gap between them.
          layoutFirstY = (int) (recentsViewHeight * 0.5f - gapSize - landViewWidth * 0.5f - landViewHeight * 0.5f);
          layoutSecondX = layoutFirstX;
          layoutSecondY = (int) (recentsViewHeight * 0.5f + gapSize + landViewWidth * 0.5f - landViewHeight * 0.5f);
        } else {
          // Any rotation other than 90 puts both buttons against the right edge, with the first
          // one below the middle and the second one above it.
          layoutFirstX = (int) (recentsViewWidth - landBottomSpace - landViewHeight * 0.5f - landViewWidth * 0.5f);
          layoutFirstY = (int) (recentsViewHeight * 0.5f + gapSize + landViewWidth * 0.5f - landViewHeight * 0.5f);
          layoutSecondX = layoutFirstX;
          layoutSecondY = (int) (recentsViewHeight * 0.5f - gapSize - landViewWidth * 0.5f - landViewHeight * 0.5f);
        }
      }
    } else {
      // Landscape activity: the first button's right edge sits gap left of centre, the second's
      // left edge gap right of centre, both landBottomSpace above the bottom. Example: width 2400,
      // gap 342 and button width 150 give x values 708 and 1542.
      layoutFirstX = (int) (recentsViewWidth * 0.5f - gapSize - landViewWidth);
      layoutFirstY = recentsViewHeight - landBottomSpace - landViewHeight;
      layoutSecondX = (int) (recentsViewWidth * 0.5f + gapSize);
      layoutSecondY = layoutFirstY;
    }
    // In RTL the two positions are swapped, so the clean button takes the first slot and the
    // layout-mode button the second.
    if (mTempLayoutState.isRtl()) {
      mLandLayoutModeContainer.setTranslationX(layoutSecondX);
      mLandLayoutModeContainer.setTranslationY(layoutSecondY);
      mLandCleanContainer.setTranslationX(layoutFirstX);
      mLandCleanContainer.setTranslationY(layoutFirstY);
    } else {
      mLandLayoutModeContainer.setTranslationX(layoutFirstX);
      mLandLayoutModeContainer.setTranslationY(layoutFirstY);
      mLandCleanContainer.setTranslationX(layoutSecondX);
      mLandCleanContainer.setTranslationY(layoutSecondY);
    }
    // Rotation is applied in every case, so r of 0 undoes an earlier rotation when the layout
    // returns to a non-rotated mode.
    mLandCleanContainer.setRotation(r);
    mLandLayoutModeContainer.setRotation(r);
  }

  @Override
  public void setActionsImportantForAccessibility(int important) {
    LogUtils.d(TAG, "setActionsImportantForAccessibility, " + important);
    mLandLayoutModeContainer.setImportantForAccessibility(important);
    mLandCleanContainer.setImportantForAccessibility(important);
    mPortActionsContainer.setImportantForAccessibility(important);
  }

  @Override
  public void show(boolean isAnim) {
    float portRadius = TaskCornerRadius.get(mContext, 2);
    TaskCornerRadius.get(mContext, 3);
    float rounded = portRadius;

    // Backgrounds are rewritten only when the radius changes, since each call walks every layer of
    // all four backgrounds.
    if (mCornerRadius != rounded) {
      mCornerRadius = rounded;
      changeActionDrawableRadius(rounded);
    }
    // Clears any pressed highlight on all four containers, then cancels any running show/hide and
    // syncs the icons before starting the new show.
    initViewContainerAlpha(mPortLayoutModeContainer);
    initViewContainerAlpha(mPortCleanContainer);
    initViewContainerAlpha(mLandLayoutModeContainer);
    initViewContainerAlpha(mLandCleanContainer);
    cancelAnimation();
    updateLayoutModeImage();
    setActionsVisibilityWithAnim(true, isAnim);
  }
}
