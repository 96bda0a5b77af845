/*
 * Shows the desk deformer's wallpaper panel and swaps its body between cached layouts by the
 * current wallpaper's kind. The layouts are a behavior, energy or stone step view; a volume or
 * screen view; a virtual step view; an unsupported view; and a normal style grid. onFinishInflate
 * inflates and binds the behavior, normal, volume-or-screen and virtual layouts up front.
 * refreshPanel then asks the DeformPresenter for data, fills texts and starts the wallpaper's
 * behavior AnimationDrawable in the matching view. Seek bar hot positions and grid selections go
 * to the presenter, and the presenter reports initial progress back through presenterListener.
 * setPresenter must run before any of these paths, since getPresenter hands back the field
 * unchecked.
 */
package com.evmerel.launcher2.ui.deformer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.launcher3.Utilities;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.style.DesktopStyleManager;
import com.evmerel.launcher2.ui.presenter.DeformPresenter;
import log2.Logger;

public class WallPaperDeformPanel extends DeformPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SignSeekBar.HotPosListener, SignSeekBarVirtual.OnHotPosSelectedListener, DeformGridAdapter.DeformGridAdapterListener {
    private static final String TAG = "Launcher.WallPaperDeformPanel";
    /**
     * Style preview scales: grid items squeeze from normalScale to the squeeze values on expand
     * and spring back on collapse, so 1.0 to 0.91 is a 9% shrink on both axes.
     */
    private static float normalScale = 1.0f;
    private static float squeezeScaleX = 0.91f;
    private static float squeezeScaleY = 0.91f;
    /**
     * Durations in milliseconds; collapseDuration is scaled by how far the last expand got, see
     * playCollapseAnimation.
     */
    private static int collapseDuration = 250;
    private static int expandDuration = 200;
    private static PathInterpolator collapseInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    private static PathInterpolator expandInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    private View behaviorContentView;
    private View behaviorThumbVirtualView;
    private View behaviorThumbView;
    private RelativeLayout dailyHalfLayout;
    private TextView dailyStepTarget;
    private View defaultContentView;
    private DeformGridView gridView;
    private RelativeLayout virtualHalfLayout;
    private SignSeekBarVirtual signSeekBarVirtual;
    private AnimatorSet collapseAnimator;
    private Context context;
    private float cornerRadius;
    private AnimatorSet expandAnimator;
    private ImageView styleMaskView;
    private RelativeLayout backgroundLayout;
    private RelativeLayout volumeHalfLayout;
    private ImageView energyView;
    private ScrollTextSwitcher scrollTextSwitcher;
    private SignSeekBar signSeekBar;
    private ImageView volumeShowView;
    private TextView volumeText;
    private TextView volumeTitle;
    private ImageView virtualShowView;
    private View volumeOrScreenContentView;
    private RelativeLayout volumeJumpLayout;
    private RelativeLayout virtualJumpLayout;
    private TextView screenInteractText;
    private View virtualStepContentView;
    private View normalContentView;
    /**
     * Package-like name of the current wallpaper with any ".LiveWallpaperService" part removed by
     * refreshPanel; onClick uses it both as the package and as the prefix of the settings activity
     * class.
     */
    public String currentWallpaperName = "";
    /**
     * Written by onProgressChanged and not read in the code shown.
     */
    private int selectedProgress = -1;
    /**
     * Last animated scale and mask alpha reached by the expand animation, used as start values of
     * the collapse animation; they stay 0 until an expand animation has produced an update.
     */
    private float currentScaleX;
    private float currentScaleY;
    private AnimationDrawable animationDrawable;
    /**
     * Time of the last accepted click from SystemClock.elapsedRealtime; 0 means no click accepted
     * yet.
     */
    private long lastClickTime = 0;
    /**
     * Mask alpha range: the expand fades the mask from startAlpha to endAlpha and the collapse
     * fades it back to startAlpha.
     */
    private float startAlpha = 0;
    private float endAlpha = 1.0f;
    private float currentAlpha = 0;
    private TextView stepTotalText;
    private DeformGridAdapter gridAdapter;
    private TextView styleText;
    private TextView targetText;
    private TextView targetTextRtl;
    private DeformPresenter presenter;

    /**
     * Only stops a running drawable, so calling it on an already stopped animation is harmless.
     */
    private void stopDrawable(AnimationDrawable drawable) {
        if (drawable.isRunning()) {
            drawable.stop();
        }
    }

    public WallPaperDeformPanel(Context context) {
        super(context);
    }

    /**
     * Clips the panel and its children to a rounded rectangle using the deformer double-desk
     * corner dimension.
     */
    public WallPaperDeformPanel(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        cornerRadius = getResources().getDimension(R.dimen.deformer_launcher_double_desk_corner);
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(final View view, final Outline outline) {
                // Reads the view's current width and height on each outline request, so the
                // rounded clip follows later size changes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                    cornerRadius);
            }
        });
    }

    /**
     * Lazily inflates the style-grid layout once without a parent and returns the same instance
     * afterwards, which the identity checks in refreshPanel and updateTextViews depend on.
     */
    public View getNormalContentView() {
        if (normalContentView == null) {
            normalContentView = inflate(context, R.layout.deform_wallpaper_layout, null);
        }
        return normalContentView;
    }

    /**
     * Squeezes the selected grid item's Lottie preview and its mask from 1.0 to 0.91 while fading
     * the mask in, over 200 ms with the shared path interpolator.
     */
    private void playExpandAnimation(final View view) {
        final LottieAnimationView styleView = (LottieAnimationView) view.findViewById(R.id.deform_wallpaper_style_iv);
        styleMaskView = view.findViewById(R.id.deform_wallpaper_style_iv_mask);
        // Cancelling the previous expand stops two sets from driving the same properties and the
        // tracked current values at once.
        if (expandAnimator != null) {
            expandAnimator.cancel();
        }
        final ObjectAnimator styleXanimator = ObjectAnimator.ofFloat(styleView, "scaleX",
            normalScale, squeezeScaleX);
        final ObjectAnimator styleYanimator = ObjectAnimator.ofFloat(styleView, "scaleY",
            normalScale, squeezeScaleY);
        final ObjectAnimator maskScaleXanimator = ObjectAnimator.ofFloat(styleMaskView, "scaleX",
            normalScale, squeezeScaleX);
        final ObjectAnimator maskScaleYanimator = ObjectAnimator.ofFloat(styleMaskView, "scaleY",
            normalScale, squeezeScaleY);
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(styleMaskView, "alpha",
            startAlpha, endAlpha);
        expandAnimator = new AnimatorSet();
        expandAnimator.setDuration(expandDuration);
        expandAnimator.setInterpolator(expandInterpolator);
        expandAnimator.playTogether(styleXanimator, styleYanimator, maskScaleXanimator, maskScaleYanimator, alphaAnimator);
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                // The mask is made visible when the set starts, so it is shown while its alpha
                // rises from startAlpha.
                styleMaskView.setVisibility(View.VISIBLE);
            }
        });
        // Remember the reached values so the collapse animation can start from them
        styleXanimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                currentScaleX = (float) animation.getAnimatedValue();
            }
        });
        styleYanimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                currentScaleY = (float) animation.getAnimatedValue();
            }
        });
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                currentAlpha = (float) animation.getAnimatedValue();
            }
        });
        expandAnimator.start();
    }

    /**
     * Starts an activity by explicit package and class from the Launcher instance, after the click
     * debounce; a null Launcher or a failed start only skips or logs, nothing is rethrown.
     */
    private void launchWallpaperActivity(final String packageName, final String className) {
        if (!checkClickInterval()) {
            return;
        }
        final Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            Intent intent = new Intent();
            intent.setFlags(268435456);
            intent.setClassName(packageName, className);
            intent.putExtra("requester", "desk_deformer");
            intent.putExtra("preview_id", 1);
            try {
                launcher.startActivity(intent);
            } catch (Exception e) {
                Logger.e(TAG, "changeWallpaper", e);
            }
        }
    }

    // Ignores clicks that come within 800 ms of the previous accepted one
    private boolean checkClickInterval() {
        final long clickTime = SystemClock.elapsedRealtime();
        if (clickTime - lastClickTime < 800) {
            return false;
        }
        lastClickTime = clickTime;
        return true;
    }

    /**
     * Asks the environment feature config; the result picks the plain or blurred half-layout
     * background in updateBackgrounds.
     */
    private boolean isBlurUnsupported() {
        return !LauncherEnvironmentManager.getInstance().getFeatureConfig().isBlurSupported();
    }

    /**
     * Reverses the expand on a deselected item, animating scale from the last reached values back
     * to 1.0 and mask alpha back to startAlpha.
     */
    private void playCollapseAnimation(final View view) {
        final LottieAnimationView styleView = (LottieAnimationView) view.findViewById(R.id.deform_wallpaper_style_iv);
        styleMaskView = view.findViewById(R.id.deform_wallpaper_style_iv_mask);
        final ObjectAnimator styleXanimator = ObjectAnimator.ofFloat(styleView, "scaleX",
            currentScaleX, normalScale);
        final ObjectAnimator styleYanimator = ObjectAnimator.ofFloat(styleView, "scaleY",
            currentScaleY, normalScale);
        final ObjectAnimator maskScaleXanimator = ObjectAnimator.ofFloat(styleMaskView, "scaleX",
            currentScaleX, normalScale);
        final ObjectAnimator maskScaleYanimator = ObjectAnimator.ofFloat(styleMaskView, "scaleY",
            currentScaleY, normalScale);
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(styleMaskView, "alpha",
            currentAlpha, startAlpha);
        collapseAnimator = new AnimatorSet();
        // Scales the duration by how far the expand got: a full squeeze (0.91) gives 250 * 0.91 /
        // 0.91 = 250 ms, a scale of 0.95 gives about 261 ms.
        collapseAnimator.setDuration((long) (collapseDuration * currentScaleX / squeezeScaleX));
        collapseAnimator.setInterpolator(collapseInterpolator);
        collapseAnimator.playTogether(styleXanimator, styleYanimator, maskScaleXanimator, maskScaleYanimator, alphaAnimator);
        collapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                styleMaskView.setVisibility(View.VISIBLE);
            }
        });
        collapseAnimator.start();
    }

    /**
     * Each content getter below inflates its layout once and caches it, so getContentView always
     * returns the same object for the same kind.
     */
    public View getVirtualStepContentView() {
        if (virtualStepContentView == null) {
            virtualStepContentView = inflate(context, R.layout.deform_behavior_normal_iqoo, null);
        }
        return virtualStepContentView;
    }

    public View getVolumeOrScreenContentView() {
        if (volumeOrScreenContentView == null) {
            volumeOrScreenContentView = inflate(context, R.layout.deform_behavior_volume, null);
        }
        return volumeOrScreenContentView;
    }

    @Override
    protected View getDefaultContentView() {
        if (defaultContentView == null) {
            defaultContentView = inflate(context, R.layout.deform_wallpaper_unsupport, null);
        }
        return defaultContentView;
    }

    private View getBehaviorContentView() {
        if (behaviorContentView == null) {
            behaviorContentView = inflate(context, R.layout.deform_behavior_wallpaper, null);
        }
        return behaviorContentView;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Only stores the value; the presenter is updated from onHotPosReached.
        selectedProgress = progress;
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; touch start and stop need no work here.
     */
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

    }

    /**
     * Sends the reached position to the presenter by wallpaper kind: virtual step is checked
     * first, then energy, and any other kind, including behavior and stone, goes to
     * updateStepProgress.
     */
    @Override
    public void onHotPosReached(final int progress) {
        if (DeformInterpolators.isVirtualStepWallpaper(context)) {
            getPresenter().updateVirtualProgress(progress);
        } else if (DeformInterpolators.isEnergyWallpaper(context)) {
            getPresenter().updateEnergyProgress(progress);
        } else {
            getPresenter().updateStepProgress(progress);
        }
    }

    /**
     * Plays the squeeze on the tapped item before telling the presenter which style position was
     * chosen.
     */
    @Override
    public void onGridItemSelected(final View view, final int position) {
        playExpandAnimation(view);
        getPresenter().selectStyle(position);
    }

    @Override
    public void refreshPanel() {
        super.refreshPanel();
        getPresenter().loadData();
        if (getContentView() == normalContentView) {
            // The adapter is created once and reused across refreshes; only its data and the grid
            // binding are redone.
            if (gridAdapter == null) {
                gridAdapter = new DeformGridAdapter(getContext());
                gridAdapter.setListener(this);
            }
            gridAdapter.setData(getPresenter().getStyles());
            gridView.setAdapter(gridAdapter);
            // The restoring flag is set only around loadCurrentStyle, so the presenter can tell
            // restoring the saved style apart from a user selection.
            getPresenter().setRestoring(true);
            getPresenter().loadCurrentStyle();
            getPresenter().setRestoring(false);
        }
        updateTextViews();
        currentWallpaperName = DesktopStyleManager.getInstance(context).getCurrentWallpaperName();
        // Example: "a.b.LiveWallpaperService" becomes "a.b"; names without that suffix are kept as
        // they are.
        if (currentWallpaperName != null && currentWallpaperName
            .contains(".LiveWallpaperService")) {
            currentWallpaperName = currentWallpaperName
                .replace(".LiveWallpaperService", "");
        }
        Logger.debug(TAG, "mCurrentWallpaperName: " + currentWallpaperName);
        updateWallpaperDrawable();
    }

    /**
     * Picks texts and progress loading by which cached layout getContentView returns; the normal
     * and unsupported layouts both fall through to showDefaultContent.
     */
    private void updateTextViews() {
        if (getContentView() == behaviorContentView) {
            setBackground(null);
            // Energy wallpapers get the full-target total text and load energy progress, stone
            // wallpapers the stone text, and all other behavior wallpapers the open step-total
            // text.
            if (DeformInterpolators.isEnergyWallpaper(context)) {
                stepTotalText.setText(R.string.behavior_wallpaper_target_total_full);
                getPresenter().loadEnergyProgress();
            } else if (DeformInterpolators.isStoneWallpaper(context)) {
                getPresenter().loadStepProgress();
                stepTotalText.setText(R.string.behavior_wallpaper_stone);
            } else {
                getPresenter().loadStepProgress();
                stepTotalText.setText(R.string.behavior_wallpaper_step_total_open);
            }
        } else if (getContentView() == volumeOrScreenContentView) {
            setBackground(null);
            if (DeformInterpolators.isVolumeWallpaper(context)) {
                volumeTitle.setText(R.string.behavior_wallpaper_volume_title);
                volumeText.setText(R.string.behavior_wallpaper_volume_textview);
            } else if (DeformInterpolators.isScreenWallpaper(context)) {
                volumeTitle.setText(R.string.behavior_wallpaper_screen_title);
                volumeText.setText(R.string.behavior_wallpaper_screen_textview);
            }
        } else if (getContentView() == virtualStepContentView) {
            getPresenter().loadVirtualProgress();
            setBackground(null);
        } else {
            showDefaultContent();
        }
    }

    /**
     * Fetches the current behavior animation and places it in the view for the wallpaper kind,
     * then starts it; nothing starts when the animation or any of the checked views is null.
     */
    private void updateWallpaperDrawable() {
        animationDrawable = DesktopStyleManager.getInstance(context).getBehaviorAnimation(context);
        // Half-layout backgrounds are refreshed before the null check, so the blur choice applies
        // even when no animation is available.
        updateBackgrounds();
        if (animationDrawable != null && energyView != null && backgroundLayout != null && volumeShowView != null) {
            if (DeformInterpolators.isEnergyWallpaper(context)) {
                backgroundLayout.setBackground(
                    getResources().getDrawable(R.drawable.deform_behaviorwallper_background));
                energyView.setBackground(animationDrawable);
            } else if (DeformInterpolators.isVolumeWallpaper(context) || DeformInterpolators.isScreenWallpaper(context)) {
                volumeShowView.setBackground(animationDrawable);
            } else if (DeformInterpolators.isVirtualStepWallpaper(context)) {
                virtualShowView.setBackground(animationDrawable);
            } else {
                // For the remaining behavior kinds the animation plays on the whole background
                // layout, and the energy view is cleared so no other drawable stays on it.
                energyView.setBackground(null);
                backgroundLayout.setBackground(animationDrawable);
            }

            animationDrawable.start();
        }
    }

    @Override
    public void onHotPosSelected(final int index) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTextSwitcher.setShowText(index);
            }
        }, 300);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Resources resources = getResources();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) targetTextRtl.getLayoutParams();
                // Index 3 puts the RTL target text at zero left margin; every other index shifts
                // it left by the target text width.
                params.leftMargin = (index == 3) ? 0 : -resources.getDimensionPixelSize(R.dimen.deform_target_text_width);
                targetTextRtl.requestLayout();

            }
        }, 350);
    }

    @Override
    public void onGridItemDeselected(final View view, final int position) {
        playCollapseAnimation(view);
    }

    /**
     * Gives the daily, volume and virtual half layouts the same step background, the plain one
     * when blur is unsupported and the blurred one otherwise; it does nothing until all three are
     * bound.
     */
    public void updateBackgrounds() {
        if (dailyHalfLayout != null && volumeHalfLayout != null && virtualHalfLayout != null) {
            int backgroundResId = isBlurUnsupported() ?
                    R.drawable.defom_steps_background :
                    R.drawable.defom_steps_background_blur;
            dailyHalfLayout.setBackground(getResources().getDrawable(backgroundResId));
            volumeHalfLayout.setBackground(getResources().getDrawable(backgroundResId));
            virtualHalfLayout.setBackground(getResources().getDrawable(backgroundResId));
        }
    }

    /**
     * Removes the behavior animation from each of the three display views that is bound, so the
     * drawable is no longer held by them.
     */
    private void clearBackgrounds() {
        if (energyView != null) {
            energyView.setBackground(null);
        }
        if (volumeShowView != null) {
            volumeShowView.setBackground(null);
        }
        if (virtualShowView != null) {
            virtualShowView.setBackground(null);
        }
    }

    /**
     * Stores the state in the presenter at once and posts the grid selection refresh to the
     * Launcher's handler; without a Launcher instance the selection is not refreshed.
     */
    public void applyStateAndRefresh(final int state) {
        getPresenter().setCurrentState(state);
        if (Launcher.getLauncher() != null) {
            Launcher.getLauncher().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (gridAdapter != null) {
                        gridAdapter.updateSelection(gridView);
                    }
                }
            });
        }
    }

    public void updateTargetTextVisibility() {
        Resources resources = getResources();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollTextSwitcher.getLayoutParams();

        if (resources != null) {
            if (Utilities.isRtl(resources)) {
                params.leftMargin = resources.getDimensionPixelSize(R.dimen.deform_target_zero_text_margin_left);
                targetTextRtl.setVisibility(View.VISIBLE);
                targetText.setVisibility(View.GONE);
            } else {
                targetTextRtl.setVisibility(View.GONE);
                targetText.setVisibility(View.VISIBLE);
            }
            scrollTextSwitcher.requestLayout();
        }
    }

    /**
     * Tears down in order: detaches the adapter from the grid, clears grid children, releases the
     * presenter, removes drawables from views and stops the animation.
     */
    public void releaseResources() {
        if (gridAdapter != null) {
            gridAdapter.detach(gridView);
        }
        if (gridView != null) {
            gridView.removeAllViews();
        }
        if (presenter != null) {
            presenter.release();
        }
        clearBackgrounds();
        if (animationDrawable != null) {
            stopDrawable(animationDrawable);
            // Dropping the reference lets the next updateWallpaperDrawable fetch a new animation.
            animationDrawable = null;
        }
    }

    public View getBehaviorThumb() {
        return behaviorThumbView;
    }

    public View getBehaviorThumbVirtual() {
        return behaviorThumbVirtualView;
    }

    @Override
    protected View getContentView() {
        if (DeformInterpolators.isBehaviorWallpaper(context) || DeformInterpolators.isEnergyWallpaper(context) || DeformInterpolators.isStoneWallpaper(context)) {
            return getBehaviorContentView();
        }
        if (DeformInterpolators.isVolumeWallpaper(context) || DeformInterpolators.isScreenWallpaper(context)) {
            return getVolumeOrScreenContentView();
        }
        if (DeformInterpolators.isVirtualStepWallpaper(context)) {
            return getVirtualStepContentView();
        }
        if (!DeformInterpolators.isStyleSupported()) {
            return getDefaultContentView();
        }
        return getNormalContentView();
    }

    public View getPhysicalView() {
        return energyView;
    }

    public DeformPresenter getPresenter() {
        return presenter;
    }

    public View getVirtualView() {
        return virtualShowView;
    }

    public View getVolumeScreenView() {
        return volumeShowView;
    }

    // Opens the behavior settings of the current live wallpaper
    @Override
    public void onClick(final View v) {
        String className = currentWallpaperName + ".settings.BehaviorSettingsActivity";
        launchWallpaperActivity(currentWallpaperName, className);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds views from each cached layout, which inflates those layouts here even when only
        // one will be shown.
        signSeekBar = (SignSeekBar) getBehaviorContentView()
            .findViewById(R.id.deform_wallpaper_sign_seek_bar);
        scrollTextSwitcher = getBehaviorContentView().findViewById(R.id.deformer_text_switcher);
        targetTextRtl = (TextView) getBehaviorContentView().findViewById(R.id.deform_wallpaper_target_tv_rtl);
        targetText = getBehaviorContentView().findViewById(R.id.deform_wallpaper_target_tv);
        dailyStepTarget = getBehaviorContentView()
            .findViewById(R.id.daily_step_target);
        behaviorThumbView = getBehaviorContentView().findViewById(R.id.wallpaper_thumb_fake);
        dailyHalfLayout = getBehaviorContentView().findViewById(R.id.daily_half_layout);
        stepTotalText = getBehaviorContentView()
            .findViewById(R.id.step_total_textview);
        backgroundLayout = getBehaviorContentView().findViewById(R.id.deform_background_animation);
        energyView = getBehaviorContentView().findViewById(R.id.behavior_energy_view);
        styleText = getNormalContentView().findViewById(R.id.wallpaper_style_textview);
        gridView = getNormalContentView().findViewById(R.id.deform_style_grid);
        volumeJumpLayout = getVolumeOrScreenContentView()
            .findViewById(R.id.volume_behavior_jump);
        volumeShowView = getVolumeOrScreenContentView()
            .findViewById(R.id.volume_behavior_show);
        volumeTitle = getVolumeOrScreenContentView()
            .findViewById(R.id.wallpaper_volume_title);
        volumeText = getVolumeOrScreenContentView()
            .findViewById(R.id.wallpaper_volume_text);
        volumeHalfLayout = getVolumeOrScreenContentView()
            .findViewById(R.id.volume_half_layout);
        virtualJumpLayout = getVirtualStepContentView()
            .findViewById(R.id.virtual_behavior_jump);
        screenInteractText = getVirtualStepContentView()
            .findViewById(R.id.screen_interact_textview);
        virtualShowView = getVirtualStepContentView()
            .findViewById(R.id.virtual_behavior_show);
        virtualHalfLayout = getVirtualStepContentView()
            .findViewById(R.id.virtual_behavior_half);
        behaviorThumbVirtualView = getVirtualStepContentView().findViewById(R.id.wallpaper_thumb_fake_virtual);
        signSeekBarVirtual = getVirtualStepContentView().findViewById(R.id.sign_seek_bar_virtual);
        // The panel listens to both seek bars: the virtual one only for hot position selection,
        // the behavior one also for progress changes.
        signSeekBarVirtual.setOnHotPosSelectedListener(this);
        updateBackgrounds();
        // Four labels for the scroll text switcher; onHotPosSelected and the presenter listener
        // choose among them by index.
        scrollTextSwitcher.setShowTextArray(new String[]{"4", "6", "8", "10"});
        signSeekBar.setOnSeekBarChangeListener(this);
        signSeekBar.setOnHotPosSelectedListener(this);
        backgroundLayout.setOnClickListener(this);
        volumeJumpLayout.setOnClickListener(this);
        virtualJumpLayout.setOnClickListener(this);

        // One medium sans-serif typeface is shared by the main titles and labels across the
        // layouts.
        Typeface normalTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        styleText.setTypeface(normalTypeface);
        dailyStepTarget.setTypeface(normalTypeface);
        volumeTitle.setTypeface(normalTypeface);
        volumeText.setTypeface(normalTypeface);
        screenInteractText.setTypeface(normalTypeface);
        updateTargetTextVisibility();
    }

    /**
     * Same as applyStateAndRefresh but refreshes the grid selection right away on the calling
     * thread.
     */
    public void setCurrentState(int currentState) {
        getPresenter().setCurrentState(currentState);
        if (gridAdapter != null) {
            gridAdapter.updateSelection(gridView);
        }
    }

    /**
     * Receives the initial progress from the presenter and applies it to whichever layout is
     * active; behavior and virtual layouts are handled, and any other layout ignores the call.
     */
    private DeformPresenter.PresenterListener presenterListener = new DeformPresenter.PresenterListener() {
        @Override
        public void onInitialProgressChanged(int indexToFront) {
            if (getContentView() == behaviorContentView) {
                if (signSeekBar != null) {
                    signSeekBar.setInitialProgress(indexToFront);
                }
                if (scrollTextSwitcher != null) {
                    scrollTextSwitcher.setOriginText(indexToFront);
                }
                Resources resources = getResources();
                if (targetTextRtl !=null) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) targetTextRtl.getLayoutParams();
                    // An index of 10000 puts the RTL target text at zero margin; any other value
                    // shifts it left by the target text width.
                    params.leftMargin = (indexToFront == 10000) ? 0 : -resources.getDimensionPixelSize(R.dimen.deform_target_text_width);
                    targetTextRtl.requestLayout();
                }
            } else if (getContentView() == virtualStepContentView) {
                if (signSeekBar != null) {
                    signSeekBarVirtual.setInitialProgress(indexToFront);
                }
            }
        }
    };

    /**
     * Registers the panel's listener on the new presenter, so initial progress reaches the seek
     * bars; it must be called before refreshPanel or any seek bar or grid callback uses
     * getPresenter.
     */
    public void setPresenter(DeformPresenter presenter) {
        this.presenter = presenter;
        this.presenter.setPresenterListener(this.presenterListener);
    }
}
