/*
 * A tile that selects one of two desktops, index 0 or 1, from the deformer panel. A touch-down
 * shrinks the shared preview picture for this tile's desktop, and a touch-up scales it back. The
 * end of that scale-back calls performClick, which reaches onClick through the listener registered
 * in onFinishInflate. onClick records the choice in DesktopSwitchState, resets the bottom panel
 * controls and reports the tap. If the chosen desktop differs from the current one, it also
 * refreshes desk state, plays a blurred screenshot transition and applies the style change. The
 * preview pictures and panels are looked up lazily from the launcher's deformer container by
 * getDesktopViews, which the touch, click and animation paths call first.
 */
package com.evmerel.launcher2.ui.deformer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.Utilities;
import com.android.quickstep.vivo.recents.utils.BlurManager;
import com.android.systemui.shared.system.SurfaceControlCompat;
import com.evmerel.launcher2.Launcher;
import app.deform.DoubleDesktopManager;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.sdk.datareport.VivoDataReportHelper;
import com.evmerel.launcher2.state.DeskStateManager;
import com.evmerel.launcher2.style.DesktopStyleManager;
import com.evmerel.launcher2.ui.ExploreUpSlideTip;
import anim2.AnimatorCallbackAdapter;
import com.evmerel.launcher2.util.CommonUtils;
import com.evmerel.launcher2.util.PreferenceHelper;
import log2.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener, and every branch keys on desktopIndex being exactly 0 or 1.
 */
public class DesktopItem extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "DesktopItem";

    /**
     * Resting scale for the preview: a press animates from this value down to the 0.85 press
     * scales, and release and cancel return to it.
     */
    private static float DESKTOP_ACTION_SCALE = 1.0f;

    private static float DESKTOP_PRESS_SCALE_X = 0.85f;

    private static float DESKTOP_PRESS_SCALE_Y = 0.85f;

    private static int RELEASE_SCALE_DURATION = 250;

    /**
     * Length in milliseconds of the press scale-down from 1.0 to 0.85.
     */
    private static int PRESS_SCALE_DURATION = 200;

    /**
     * Press and release use the same cubic Bezier control points; the cancel path in onTouchEvent
     * reuses this release curve.
     */
    private static PathInterpolator RELEASE_INTERPOLATOR =
            new PathInterpolator(0.25f, 0.45f, 0.30f, 1.00f);

    private static PathInterpolator PRESS_INTERPOLATOR =
            new PathInterpolator(0.25f, 0.45f, 0.30f, 1.00f);


    /**
     * Preview for desktop 0 and, below, for desktop 1; both are taken from DoubleDesktopPanel, so
     * the two tiles share the same picture views, and both stay null until getDesktopViews finds
     * the panel.
     */
    private ImageView firstDesktopPicture;
    private ImageView secondDesktopPicture;
    /**
     * Picture animated by the latest press or release; it keeps its previous value when the
     * picture for desktopIndex is still null.
     */
    private ImageView currentPicture;

    /**
     * -1 until setDesktopIndex runs; with -1 no picture is chosen and onClick changes no desktop.
     */
    private int desktopIndex = -1;
    private int defaultIndex = 0;

    private AnimatorSet releaseAnimator;

    private AnimatorSet pressAnimator;

    private boolean pendingFlag = false;
    private boolean enabledFlag = true;

    private PopupWindow removePopup = null;

    private TextView removePopupText;
    private View removePopupView;
    private int iconSpacing;
    private int iconPadding;
    private int iconMargin;
    private Context context;
    private DeskPopupView popupHelper = null;

    /**
     * Last scale values emitted by the press animation. Release starts from them, so a press
     * lifted at 0.92 scales back 0.92 to 1.0 instead of jumping to 0.85 first.
     */
    private float currentScaleX;
    private float currentScaleY;

    private DeformTransitionHelper dragState = new DeformTransitionHelper();

    private boolean showPopup = false;

    /**
     * Container and panels cached by getDesktopViews; onClick uses the bottom panel to reset its
     * radio buttons and finish controls.
     */
    private DeformerContainerView container = null;

    private DoubleDesktopPanel doubleDesktopPanel = null;

    private DoubleDeskBottomPanel doubleDeskBottomPanel = null;

    /**
     * Tile views of both desktops as handed out by the panel, cached together with the pictures.
     */
    private DesktopItem switchDesktopFirst = null;
    private DesktopItem switchDesktopTwo = null;

    private final SharedPreferences sharedPreferences;

    private ExploreUpSlideTip exploreSlideTip;

    private int unusedIndex = 0;
    /**
     * Style id applied and saved when tile 1 is tapped while the switch state is not 2; onClick
     * sets it to 1.
     */
    private int changedStyle = 0;

    /**
     * Code-only constructor: it inflates no popup and reads no attributes, so the icon dimensions
     * stay 0 and the popup views stay null.
     */
    public DesktopItem(Context context) {
        super(context);

        this.context = context;
        sharedPreferences = PreferenceHelper.getPreferences(LauncherApplication.getInstance());
    }

    /**
     * Constructor used for XML inflation; the popup layout is inflated without a parent, so it is
     * not attached to this tile.
     */
    public DesktopItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        sharedPreferences = PreferenceHelper.getPreferences(LauncherApplication.getInstance());

        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        removePopupView = layoutInflater.inflate(R.layout.double_desk_remove_popup, null);

        removePopupText = (TextView) removePopupView.findViewById(R.id.double_desk_remove_popup_text);

        // The values 6, 12 and 4 are pixel fallbacks used when an attribute is unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DesktopItem);

        iconSpacing = a.getDimensionPixelSize(R.styleable.DesktopItem_deskIconSpacing, 6);
        iconPadding = a.getDimensionPixelSize(R.styleable.DesktopItem_deskIconPadding, 12);
        iconMargin = a.getDimensionPixelSize(R.styleable.DesktopItem_deskIconMargin, 4);

        // Recycling returns the shared TypedArray, so it must come after all three dimension
        // reads.
        a.recycle();
    }

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // No action is taken on long click; the event is only consumed.
            if ((DesktopSwitchState.getInstance().getState() == 1) &&
                    (desktopIndex == 1)) {
            }
            return true;
        }

    };

    /**
     * Covers the screen with a raw screenshot, puts a blurred copy with a color layer on the
     * launcher background view at alpha 0, then hides the deformer, workspace, indicator and
     * overlay beneath that cover. It fades the background in over 350 ms and removes the
     * screenshot at the end.
     */
    private void showBlurTransition() {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {

            // The status bar height is added so the capture spans the whole display, for example
            // 2340 + 80 = 2420 pixels high.
            int height = LauncherEnvironmentManager.getInstance().getScreenHeight()
                    + LauncherEnvironmentManager.getInstance().getStatusBarHeight();
            int width = LauncherEnvironmentManager.getInstance().getScreenWidth();
            Bitmap screenShotBitmap = SurfaceControlCompat.screenshot(width, height);
            // Blurred version of the same screenshot, later shown through the background view.
            Bitmap bitmapMainUi = BlurManager.getLauncherBlur(getContext(),
                    width, height, screenShotBitmap);

            ImageView screenView = new ImageView(context);
            screenView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            screenView.setImageBitmap(screenShotBitmap);
            screenView.setScaleType(ImageView.ScaleType.FIT_XY);

            if (launcher.getRootContainer() != null) {
                // Removing first keeps addView from being called on a view that is already a child
                // here; adding appends the view as the top child.
                if (launcher.getRootContainer().indexOfChild(screenView) >= 0) {
                    launcher.getRootContainer().removeView(screenView);
                }
                launcher.getRootContainer().addView(screenView);
            }


            final ImageView backgroundView = launcher.getBackgroundView() instanceof ImageView
                    ? (ImageView) launcher.getBackgroundView() : null;

            if (backgroundView != null) {

                // The blurred bitmap becomes the background, and the ColorDrawable, drawn as the
                // image, lies on top of it.
                Drawable bitmapBD = new BitmapDrawable(getResources(), bitmapMainUi);

                backgroundView.setBackground(bitmapBD);
                ColorDrawable colorbd = new ColorDrawable(0xbf000000);
                backgroundView.setImageDrawable(colorbd);
                backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
                backgroundView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                if (launcher.getRootContainer() != null) {
                    // Re-adding the background view places it after the screenshot added above, so
                    // it draws over the screenshot as its alpha rises.
                    if (launcher.getRootContainer().indexOfChild(backgroundView) >= 0) {
                        launcher.getRootContainer().removeView(backgroundView);
                    }

                    launcher.getRootContainer().addView(backgroundView);
                }
                // Starting at alpha 0 leaves the screenshot visible until the fade begins.
                backgroundView.setAlpha(0);
            }

            // These views are closed or hidden while the screenshot covers them, so the change is
            // not seen until the background fades in.
            launcher.getDeformerContainerView().close(false);
            launcher.getWorkspaceView().setVisibility(INVISIBLE);
            launcher.getPageIndicator().setVisibility(INVISIBLE);
            launcher.getOverlayView().setVisibility(INVISIBLE);

            final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The fraction runs 0 to 1 and is used directly as alpha; for example, at half
                    // time it is the switch interpolator's value at 0.5.
                    float progressRate = animation.getAnimatedFraction();
                    if (backgroundView != null) {
                        backgroundView.setAlpha(progressRate);
                    }
                }
            });

            animator.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onAnimationFinished(Animator animation) {
                    // The screenshot is removed only when the animator finishes, after the
                    // background has reached full alpha.
                    launcher.getRootContainer().removeView(screenView);
                }
            });
            animator.setInterpolator(DesktopSwitchState.switchInterpolator);
            animator.setDuration(350);

            // The fade is posted 20 ms later on the launcher handler instead of starting inline,
            // leaving time for the added views to be laid out and drawn first.
            Launcher.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animator.start();
                }
            }, 20);
        }
    }

    /**
     * Shrinks this tile's preview from 1.0 to 0.85 on both axes over 200 ms and stores each
     * frame's scale for the release animation.
     */
    private void playPressAnimation() {
        getDesktopViews();

        if (desktopIndex == 0) {
            if (firstDesktopPicture != null) {
                currentPicture = firstDesktopPicture;
            }
        } else if (desktopIndex == 1) {
            if (secondDesktopPicture != null) {
                currentPicture = secondDesktopPicture;
            }
        }

        // Cancelling an earlier press keeps two sets from driving the same scale properties at
        // once.
        if (pressAnimator != null) {
            pressAnimator.cancel();
        }

        final ObjectAnimator scaleXAnim = ObjectAnimator
                .ofFloat(currentPicture, "scaleX", DESKTOP_ACTION_SCALE, DESKTOP_PRESS_SCALE_X);
        final ObjectAnimator scaleYAnim = ObjectAnimator
                .ofFloat(currentPicture, "scaleY", DESKTOP_ACTION_SCALE, DESKTOP_PRESS_SCALE_Y);

        pressAnimator = new AnimatorSet();
        pressAnimator.setDuration(PRESS_SCALE_DURATION);
        pressAnimator.setInterpolator(PRESS_INTERPOLATOR);

        pressAnimator.playTogether(scaleXAnim, scaleYAnim);
        // Each axis records its own current value, so release can continue from wherever the press
        // stopped.
        scaleXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                currentScaleX = (float) animation.getAnimatedValue();
            }

        });

        scaleYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                currentScaleY = (float) animation.getAnimatedValue();
            }

        });

        pressAnimator.start();
    }

    /**
     * Scales the preview back to 1.0 in 100 ms from the last press values. At its start it plays
     * haptic feedback and shows the selected artwork; at its end it fires the click.
     */
    private void playReleaseAnimation() {

        getDesktopViews();

        if (desktopIndex == 0) {
            if (firstDesktopPicture != null) {
                currentPicture = firstDesktopPicture;
            }
        } else if (desktopIndex == 1) {
            if (secondDesktopPicture != null) {
                currentPicture = secondDesktopPicture;
            }
        }

        // Built after the press was cancelled in ACTION_UP, so the stored scales no longer change
        // while they are read here.
        final ObjectAnimator scaleXAnim = ObjectAnimator
                .ofFloat(currentPicture, "scaleX", currentScaleX, DESKTOP_ACTION_SCALE);
        final ObjectAnimator scaleYAnim = ObjectAnimator
                .ofFloat(currentPicture, "scaleY", currentScaleY, DESKTOP_ACTION_SCALE);

        releaseAnimator = new AnimatorSet();
        releaseAnimator.setDuration(100);
        releaseAnimator.setInterpolator(RELEASE_INTERPOLATOR);
        releaseAnimator.play(scaleXAnim).with(scaleYAnim);

        releaseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android calls onAnimationEnd after a cancel as well, so the click fires whenever
                // the release animation stops.
                DesktopItem.this.performClick();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Tile 0 gives the first picture the selected drawable and the second the normal
                // one; tile 1 does the reverse. If the other picture is null, the early return
                // leaves only one picture updated.
                if (desktopIndex == 0) {
                    if (Launcher.getInstance() != null) {
                        Utilities.performHapticFeedbackForLauncher(Launcher.getInstance());
                    }
                    if (firstDesktopPicture != null) {
                        firstDesktopPicture.setImageDrawable(getResources()
                                .getDrawable(
                                        R.drawable.desk_system_classic_selected));
                    }
                    if (secondDesktopPicture == null) {
                        return;
                    }
                    secondDesktopPicture.setImageDrawable(getResources()
                            .getDrawable(R.drawable.desk_system_origin_normal));
                } else if (desktopIndex == 1) {
                    if (Launcher.getInstance() != null) {
                        Utilities.performHapticFeedbackForLauncher(Launcher.getInstance());
                    }
                    if (secondDesktopPicture != null) {
                        secondDesktopPicture.setImageDrawable(getResources()
                                .getDrawable(R.drawable.desk_system_origin_selected));
                    }
                    if (firstDesktopPicture == null) {
                        return;
                    }
                    firstDesktopPicture.setImageDrawable(getResources()
                            .getDrawable(R.drawable.desk_system_classic_normal));
                }
            }

        });

        releaseAnimator.start();
    }

    public boolean isShowPopup() {
        return showPopup;
    }

    /**
     * Sets the pictures to show whichever desktop DesktopSwitchState reports as current, whichever
     * tile calls this. For example, with current desktop 1, tile 0 is not selected, so the second
     * picture gets origin_selected and the first gets classic_normal. The pictures come only from
     * an earlier getDesktopViews call; while they are null, nothing changes.
     */
    public void refreshSelection() {
        boolean isSelected;
        if (desktopIndex == DesktopSwitchState.getInstance().getCurrentDesktop()) {
            isSelected = true;
        } else {
            isSelected = false;
        }
        Logger.debug(TAG, "reset  isSelected " + isSelected + ";" + "mDesktopIndex " + desktopIndex);

        // A non-selected tile marks the other tile's picture as selected, which gives the same
        // images the selected tile would set.
        if (desktopIndex == 0) {
            if (isSelected) {
                if (firstDesktopPicture != null) {
                    firstDesktopPicture.setImageDrawable(getResources()
                            .getDrawable(R.drawable.desk_system_classic_selected));
                }
                if (secondDesktopPicture == null) {
                    return;
                }
                secondDesktopPicture.setImageDrawable(getResources()
                        .getDrawable(R.drawable.desk_system_origin_normal));
            } else {
                if (secondDesktopPicture != null) {
                    secondDesktopPicture.setImageDrawable(getResources()
                            .getDrawable(R.drawable.desk_system_origin_selected));
                }
                if (firstDesktopPicture == null) {
                    return;
                }
                firstDesktopPicture.setImageDrawable(getResources()
                        .getDrawable(R.drawable.desk_system_classic_normal));
            }
        } else if (desktopIndex == 1) {
            if (isSelected) {
                if (secondDesktopPicture != null) {
                    secondDesktopPicture.setImageDrawable(getResources()
                            .getDrawable(R.drawable.desk_system_origin_selected));
                }
                if (firstDesktopPicture == null) {
                    return;
                }
                firstDesktopPicture.setImageDrawable(getResources()
                        .getDrawable(R.drawable.desk_system_classic_normal));
            } else {
                if (firstDesktopPicture != null) {
                    firstDesktopPicture.setImageDrawable(getResources()
                            .getDrawable(R.drawable.desk_system_classic_selected));
                }
                if (secondDesktopPicture == null) {
                    return;
                }
                secondDesktopPicture.setImageDrawable(getResources()
                        .getDrawable(R.drawable.desk_system_origin_normal));
            }
        }
    }

    public int getDesktopIndex() {
        return desktopIndex;
    }

    /**
     * Lazy lookup keyed on firstDesktopPicture: it repeats on every call until the panel supplies
     * that picture, then becomes a no-op. It reads Launcher.getInstance() without a null check.
     */
    public void getDesktopViews() {
        if (firstDesktopPicture == null) {
            container = Launcher.getInstance().getDeformerContainerView();
            if (container != null) {
                doubleDesktopPanel = container.getDoubleDesktopPanel();
            }
            if (container != null) {
                doubleDeskBottomPanel = container.getDoubleDeskBottomPanel();
            }
            if (doubleDesktopPanel != null) {
                switchDesktopFirst = doubleDesktopPanel.getSwitchDesktopFirst();
                firstDesktopPicture = doubleDesktopPanel.getSwitchFirstDesktopPicture();
                switchDesktopTwo = doubleDesktopPanel.getSwitchDesktopTwo();
                secondDesktopPicture = doubleDesktopPanel.getSwitchTwoDesktopPicture();
            }
        }
    }

    public DeskPopupView getPopupWindow() {
        return popupHelper;
    }

    /**
     * Resets both radio buttons, swaps the finish controls, then moves DesktopSwitchState to this
     * tile's desktop, reporting the tap with an icon_type of 1 or 2.
     */
    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "isClickDeskItem " + DesktopSwitchState.clickState);
        final DesktopSwitchState switchState = DesktopSwitchState.getInstance();
        getDesktopViews();

        doubleDeskBottomPanel.getClassicRadioButton().setChecked(false);
        doubleDeskBottomPanel.getExploreRadioButton().setChecked(false);
        doubleDeskBottomPanel.getDeskChooseFinish().setVisibility(View.INVISIBLE);
        doubleDeskBottomPanel.getDeskFinish().setVisibility(View.VISIBLE);

        // Both values are read before any setCurrentDesktop call. changed compares against this
        // tile's index, so tile 1 in the non-2 branch gives changed true while after stays 0 when
        // the desktop was 0.
        int before = switchState.getCurrentDesktop();
        boolean changed = switchState.getCurrentDesktop() != desktopIndex;
        if (desktopIndex == 0) {
            switchState.setCurrentDesktop(0);
            Map<String, String> itemDataMap = new HashMap<String, String>();
            // Both data-report helpers receive the same event id and map; only icon_type differs
            // between the two tiles.
            itemDataMap.put("icon_type", String.valueOf(1));
            VivoDataReportHelper.getInstance(LauncherApplication.getInstance()).reportMappedTraceEvent(
                    "018|010|101|097", itemDataMap);
            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportMappedTraceEvent(
                    "018|010|101|097", false, itemDataMap);

            // Choosing desktop 0 hides the explore slide tip and stops its animators.
            if (Launcher.getInstance() != null) {
                if (Launcher.getInstance().getExploreSlideTip() != null) {
                    exploreSlideTip = Launcher.getInstance().getExploreSlideTip();
                    exploreSlideTip.setVisibility(View.INVISIBLE);
                    exploreSlideTip.cancelAllAnimators();
                }
            }
        } else if (desktopIndex == 1) {
            // Only in switch state 2 does tile 1 select desktop 1; otherwise desktop 0 is kept and
            // style 1 is applied and saved instead.
            if (switchState.getState() == 2) {
                switchState.setCurrentDesktop(1);
                Map<String, String> itemDataMap = new HashMap<String, String>();
                itemDataMap.put("icon_type", String.valueOf(2));
                VivoDataReportHelper.getInstance(LauncherApplication.getInstance())
                        .reportMappedTraceEvent("018|010|101|097", itemDataMap);
                VCodeDataReport.getInstance(LauncherApplication.getInstance())
                        .reportMappedTraceEvent("018|010|101|097", false, itemDataMap);
            } else {
                switchState.setCurrentDesktop(0);
                // The style is applied only when the launcher, container, bottom panel and welcome
                // title all exist.
                if ((Launcher.getInstance() != null)
                        && (Launcher.getInstance().getDeformerContainerView() != null)
                        && (Launcher.getInstance().getDeformerContainerView().getDoubleDeskBottomPanel() != null)
                        && (Launcher.getInstance().getDeformerContainerView().getDesktopWelcomeTitle() != null)) {
                    changedStyle = 1;
                    // The container background is cleared before the new desk style is applied.
                    Launcher.getInstance().getDeformerContainerView().setBackground(null);
                    DesktopStyleManager.getInstance(getContext()).applyDeskStyle(changedStyle);
                    Launcher.getInstance().getDeformerContainerView().getDoubleDeskBottomPanel()
                            .saveDeskStyle(changedStyle);
                }
            }
        }
        Logger.debug(TAG, "changed " + changed + ";"
                + DesktopSwitchState.changedState + "; " +
                DesktopSwitchState.getInstance().describeDesktop());

        // The remaining steps run only when the desktop differs from this tile's index at tap
        // time.
        if (changed) {
            if ((Launcher.getInstance() != null) && (DoubleDesktopManager.getInstance().getDesktopCount() > 1)) {
                // State is cleared before it is refreshed, and only when more than one desktop
                // exists.
                DeskStateManager.getInstance(context).clearState();
                DeskStateManager.getInstance(context).refreshState();
            }
            int after = switchState.getCurrentDesktop();
            if ((Launcher.getInstance() != null)
                    && (after == 1)) {
                Launcher.getInstance().setLauncherStyleChanged(true);
                // The flag is persisted with apply(), which writes to disk in the background.
                CommonUtils.getDefaultPreferences(
                        LauncherApplication.getInstance()).edit().putBoolean(
                        "change_launcher_style_with_deform", true).apply();
            }
            // The blur transition hides the deformer and workspace before the style manager
            // receives the before and after desktops.
            showBlurTransition();
            DesktopStyleManager.getInstance(getContext()).applyStyleChange(before, after);
        }
    }

    /**
     * Registering this tile as its own click listener lets performClick at the end of the release
     * animation reach onClick.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(this);
    }

    /**
     * Touch handling replaces the default click detection: every gesture is consumed, and the
     * click is fired only from the end of the release animation, so the scale-down and scale-back
     * play before onClick runs. ACTION_CANCEL only scales the preview back, so a cancelled
     * gesture does not end in performClick.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                playPressAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // The press is cancelled first so its update listeners stop changing currentScaleX and
            // currentScaleY before the release animation reads them.
            case MotionEvent.ACTION_UP :
                if (pressAnimator != null) {
                    pressAnimator.cancel();
                }
                playReleaseAnimation();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (pressAnimator != null && pressAnimator.isRunning()) {
                    pressAnimator.cancel();
                }
                // currentPicture is null until a press or release has chosen a picture, so a
                // cancel before that animates nothing.
                if (currentPicture != null) {
                    currentPicture.animate().scaleX(DESKTOP_ACTION_SCALE).scaleY(DESKTOP_ACTION_SCALE)
                            .setInterpolator(RELEASE_INTERPOLATOR).setDuration(100).start();
                }
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Only 0 and 1 lead to any picture, state or style change in the methods above.
     */
    public void setDesktopIndex(int index) {
        this.desktopIndex = index;
    }

    /**
     * The flag is only stored here and returned by isShowPopup.
     */
    public void setShowPopup(boolean showPopup) {
        this.showPopup = showPopup;
    }
}
