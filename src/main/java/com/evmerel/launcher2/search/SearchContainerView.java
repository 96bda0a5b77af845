/*
 * Drives a pull-down search panel over the launcher: a drag moves the search box in from above, a
 * release, back key or cancel tap animates it fully open or closed, and typed text goes to a
 * SearchFragment. The integer state holds the lifecycle: 0 hidden, 1 dragging or opening, 2 fully
 * shown, 3 closing. translateAnim runs on each drag step, onDragEnd then calls showOrHideAnimAuto,
 * and the animation end settles state, visibility, keyboard and blur. In blur style a wallpaper
 * image view fades in; otherwise the panel's own ColorDrawable darkens while the workspace, page
 * indicator and hotseat fade out. setLauncher and setBlurView must be called before any drag,
 * because the drag and animation paths use both without null checks.
 */
package com.evmerel.launcher2.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.blur.BlurController;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.gesture.GestureEvent;
import com.evmerel.launcher2.loadglobalsearch.SearchContainer;
import com.evmerel.launcher2.search.util.SearchUtils;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.indicator.SliderIndicator;
import com.evmerel.launcher2.util.LauncherSettingsUtil;
import com.evmerel.launcher2.util.SearchShowHelper;
import com.evmerel.launcher2.util.handler.MainHandler;
import log2.Logger;

public class SearchContainerView extends LinearLayout implements SearchContainer, SearchFragment.OnSearchActionListener {
    /**
     * Read once in the static initializer at the end of the class; it selects blur mode or dim
     * mode for every instance.
     */
    private static final boolean isBlurStyle;
    private Launcher launcher = null;
    private MainHandler mainHandler = new MainHandler();
    private View searchBox = null;
    private SearchFragment searchFragment = null;
    private TextView cancelButton = null;
    private EditText editText = null;
    private ImageView clearButton = null;
    /**
     * Set by onRestoreInstanceState so that the next text change is handled as restored text,
     * which resets the search instead of running it.
     */
    private boolean restoring = false;
    private int statusBarColor = -1;
    private int statusBarBgColor = -328966;
    /**
     * Color of the fully shown overlay; its alpha byte is scaled by drag progress to get the
     * current dim color.
     */
    private int maxDimColor;
    /**
     * Last alpha given to blurView, from 0 when hidden to 1 when shown; setBlurProgress skips a
     * repeated value.
     */
    private float blurProgress = 0f;
    private int blendColor = 0;
    /**
     * Together with blendColor, the last values applied by setBlend; -1 means nothing applied yet.
     * An animation that starts from -1 interpolates through negative values, which setBlend
     * ignores until they reach the 0..1 range.
     */
    private float blendProgress = -1.0f;
    private View promptView;
    private View searchButton;
    /**
     * Search box height in pixels; translationY -boxHeight is the hidden position and 0 the shown
     * one.
     */
    private int boxHeight = -1;
    private ColorDrawable background;
    /**
     * Translation above which the panel counts as open for the keyboard and for release;
     * recomputed in onFinishInflate.
     */
    private int hideThreshold = -50 ;
    private final double flingThreshold;
    /**
     * 0 hidden, 1 dragging or animating open, 2 fully shown, 3 animating closed.
     */
    private int state;
    private final static String TAG = "SearchContainerView";
    private ValueAnimator animator = null;
    /**
     * Changes only when a keyboard runnable actually runs, not when it is posted.
     */
    private boolean softInputShown = false;
    /**
     * Last formatted query seen by the text watcher, used to drop text events that change nothing.
     */
    private String keyword = "";
    private BlurController blurController = new BlurController();
    /**
     * Guards startBlur so drag steps and animation starts do not restart a running blur.
     */
    private boolean blurRunning = false;
    private ImageView blurView = null;


    public SearchContainerView(Context context) {
        this(context, null);
    }

    public SearchContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Loads colors from resources. In dim style it also creates the background drawable that
     * setBlend recolors; in blur style background stays null and maxDimColor is a fixed value.
     */
    public SearchContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.flingThreshold = 0.00707432045256786;
        this.state = 0;
        // Below API 21 statusBarBgColor keeps its field default.
        if (Build.VERSION.SDK_INT >= 21) {
            this.statusBarBgColor = context.getResources().getColor(R.color.search_status_bar_bg_color);
        }
        if (!isBlurStyle) {
            this.maxDimColor = context.getResources().getColor(R.color.search_bg_dim_style_color);
            this.background = new ColorDrawable() {
                @Override
                public void setAlpha(int alpha) {
                    super.setAlpha(alpha);
                }

                @Override
                public void setColor(int color) {
                    super.setColor(color);
                }
            };
        } else {
            this.maxDimColor = -2030043136;
        }

        if (Logger.DEBUG) {
            Logger.debug(TAG, "isBlurStyle = " + isBlurStyle + "; mMaxDimColorValue = " + this.maxDimColor);
        }

    }

    /**
     * Unsigned shift, so an opaque color gives 255 instead of a negative number.
     */
    private static int alphaOf(int color) {
        return color >>> 24;
    }

    /**
     * Replaces the top byte with alpha and keeps the low 24 color bits: alpha 0x80 with 0xFF112233
     * gives 0x80112233.
     */
    private static int withAlpha(int alpha, int color) {
        return alpha << 24 | color & 16777215;
    }

    /**
     * The progress is used directly as blurView alpha; an unchanged value returns early so the
     * view is not invalidated again.
     */
    private void setBlurProgress(float progress) {
        if (blurProgress == progress) {
            return;
        }
        if (Logger.DEBUG)
            Logger.debug(TAG,"blurFilter-->will blur Filter persent = " + progress);
        blurProgress = progress;

        if (blurView != null) {
            blurView.setAlpha(progress);
            blurView.invalidate();
        }
    }

    /**
     * Picks the controller's parameter set from the device feature profile, first match winning,
     * and passes the delay through; blurRunning is set first so callers do not start it twice.
     */
    private void startBlur(int delay) {
        blurRunning = true;

        if (LauncherEnvironmentManager.getInstance().getFeatureConfig().hasBlurProfileFast()) {
            blurController.start(delay, 1794, 7681, 525, 781, 7168);
        } else if (LauncherEnvironmentManager.getInstance().getFeatureConfig().hasBlurProfileScaled()) {
            blurController.start(delay, 1086324736, 1, 1082130432, 1800, 1090519040, 2);
        } else if (LauncherEnvironmentManager.getInstance().getFeatureConfig().hasBlurProfileScaledLite()) {
            blurController.start(delay, 1086324736, 1, 1082138624, 3, 1082138880, 2);
        } else {
            blurController.start(delay, 529);
        }

    }

    /**
     * Called when an animation ends or is cancelled, so the next drag or animation start restarts
     * the blur.
     */
    private void stopBlur() {
        blurRunning = false;
        blurController.stop();
    }

    @Override
    public void translateAnim(float downY) {
        if (Logger.DEBUG) {
            Logger.debug(TAG, "translateAnim: " + downY + " mState: " + this.state);
        }

        // Blur starts on the first drag step and runs until an animation ends or is cancelled.
        if (!blurRunning)
            startBlur(500);

        // Only hidden (0) and dragging (1) react; steps while fully shown (2) or closing (3)
        // change nothing.
        switch (this.state) {
            // The first step moves to dragging and falls through so this event already moves the
            // box.
            case 0:
                this.state = 1;
            case 1:
                int blendColor = this.maxDimColor;
                float targetTy;
                targetTy = downY - this.boxHeight;
                float ty = searchBox.getTranslationY();
                // the box follows the finger by at most a tenth of its height per step
                int diff = this.boxHeight / 10;
                if ((double)(targetTy - ty) > (double)diff) {
                    ty += (float) diff;
                } else if ((double)(ty - targetTy) > (double)((float)diff)) {
                    ty -= (float) diff;
                } else {
                    ty = targetTy;
                }

                float blend = 0.0F;
                float persent = 1.0F;
                // The box never goes below its shown position; there progress stays 1 and blend 0.
                if (ty > 0.0F) {
                    ty = 0.0F;
                } else {
                    persent = (Math.abs(this.boxHeight) - Math.abs(ty)) / Math.abs(this.boxHeight);
                    // In dim style the workspace alpha is the inverse of progress, so the home
                    // screen fades as the box comes in.
                    if (!isBlurStyle) {
                        blend = 1.0F - persent;
                    }

                    blendColor = withAlpha((int) (alphaOf(this.maxDimColor) * persent), this.maxDimColor);
                }

                changeStatusBarColor();
                searchBox.setTranslationY(ty);
                if (isBlurStyle) {
                    setBlurProgress(persent);
                } else {
                    setBlend(blend, blendColor);
                }

                // blurView is made visible in both styles; only the closing path hides it again.
                if (blurView.getVisibility() != View.VISIBLE) {
                    blurView.setVisibility(View.VISIBLE);
                }
                if (SearchContainerView.this.getVisibility() != VISIBLE) {
                    SearchContainerView.this.setVisibility(VISIBLE);
                }
                // With hideThreshold -120, a box at -100 asks for the keyboard and one at -150
                // asks to hide it.
                boolean isShow = ty > (float) hideThreshold;
                toggleInputMethod(isShow);
                // Each drag step empties the query and results, so the panel opens with an empty
                // field.
                if (this.searchFragment != null && this.editText != null) {
                    searchFragment.clearSearch();
                    editText.setText("");
                }

            default:
                break;
        }
    }

    /**
     * Does nothing unless online search is enabled. An empty keyword hides the results fragment
     * and the clear button, otherwise both are shown; the fragment receives the keyword in either
     * case.
     */
    private void refreshSearch() {
        if (!LauncherSettingsUtil.isOnlineSearchEnabled()) {
            return;
        }
        promptView.setVisibility(GONE);
        if (SearchUtils.isEmptyKeyword(keyword)) {
            launcher.getFragmentManager().beginTransaction().hide(searchFragment).commitAllowingStateLoss();
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            launcher.getFragmentManager().beginTransaction().show(searchFragment).commitAllowingStateLoss();
            clearButton.setVisibility(VISIBLE);
        }
        searchFragment.search(keyword);
    }

    @Override
    public void onDragEnd(GestureEvent p) {
        if (this.state != 0) {
            float y = this.searchBox.getTranslationY();
            boolean isShow;
            // stay open when the box is low enough or the fling speed is high enough
            isShow = y >= hideThreshold || p.getVelocityY() / SearchContainerView.this.getResources().getDisplayMetrics().ydpi > 0.00707432045256786D;
            showOrHideAnimAuto(true, isShow);
        }
    }

    @Override
    public void onLauncherResume(Boolean animated, boolean isShow) {
        editText.addTextChangedListener(textWatcher);
        if (isShow) {
            if (!animated) {
                showOrHideAnimAuto(false, false);
            } else if (!SearchUtils.isEmptyKeyword(keyword)) {
                searchFragment.search(keyword.trim());
            }
        }
    }

    @Override
    public void showOrHideAnimAuto(final boolean animated, final boolean isShow) {
        if (Logger.DEBUG) {
            Logger.debug(TAG, "showOrHideAnimAuto-->animted = " + animated + "; isShow = " + isShow + "; mState = " + this.state);
        }
        if (this.animator != null) {
            if (Logger.DEBUG) {
                Logger.debug(TAG, "showOrHideAnimAuto-->cancel anim");
            }
            this.animator.cancel();
            this.animator = null;
        }
        final int height = boxHeight;
        final float startY = searchBox.getTranslationY();
        final float targetY = isShow ? 0.0F : -((float)height);
        // Start alpha comes from the last applied blend color, so a reversed animation continues
        // from where the drag or earlier animation stopped.
        final int blendAlpha = alphaOf(this.blendColor);
        final int targetAlpha = isShow ? alphaOf(this.maxDimColor) : 0;
        final float startProgress = blendProgress;
        final float targetProgress = isShow ? 0.0f : 1.0f;
        if (!isShow) {
            state = 3;
        } else {
            state = 1;
            SearchShowHelper.onSearchShow(getContext());
            blurView.setAlpha(1.0f);
        }
        if (Logger.DEBUG) {
            Logger.debug(TAG, "showOrHideAnimAuto-->mState = " + this.state);
        }
        // The launcher is told the target visibility before the animation runs, not when it ends.
        launcher.onSearchVisibilityChanged(isShow);
        if (animated) {
            animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    // Linear interpolation over the eased fraction: startY -180, targetY 0 and
                    // fraction 0.5 give -90.
                    float ty = startY + (targetY - startY) * progress;
                    int alpha = (int) ((float) blendAlpha + (float) (targetAlpha - blendAlpha) * progress);
                    if (isBlurStyle) {
                        // Blur alpha follows position, not the fraction: ty -90 with boxHeight 200
                        // gives 0.55.
                        float persent = (Math.abs(boxHeight) - Math.abs(ty)) / Math.abs(boxHeight);
                        setBlurProgress(persent);
                    } else {
                        setBlend(startProgress + (targetProgress - startProgress) * progress, SearchContainerView.withAlpha(alpha, maxDimColor));

                    }
                    searchBox.setTranslationY(ty);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                // Android also calls onAnimationEnd after a cancel; this flag makes that call skip
                // the final state changes so the replacing animation owns them.
                private boolean cancelled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    cancelled = true;
                    stopBlur();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Closing clears the query up front so results vanish while the box slides
                    // away.
                    if (!isShow) {
                        resetSearch(true);
                    }

                    if (!blurRunning)
                        startBlur(500);

                    // Keyboard is toggled at both start and end; toggleInputMethod ignores a
                    // request matching softInputShown.
                    toggleInputMethod(isShow);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (cancelled) {
                        return;
                    }
                    // Snaps to the exact target in case the last frame stopped short of it.
                    SearchContainerView.this.searchBox.setTranslationY(targetY);
                    if (!isBlurStyle) {
                        setBlend(targetProgress, SearchContainerView.withAlpha(targetAlpha, SearchContainerView.this.maxDimColor));
                        // Releases the hardware layers that setBlend enabled during the fade.
                        disableLayers();
                    }
                    if (Logger.DEBUG) {
                        Logger.debug(TAG, "showOrHideAnimAuto-->isShow = " + isShow + "/n/n");
                    }
                    // Full close: hides both views, resets blendColor and blendProgress to their
                    // unset values so the next show starts fresh, clears the search and returns to
                    // state 0.
                    if (!isShow) {
                        blurView.setVisibility(GONE);
                        SearchContainerView.this.setVisibility(8);

                        if (isBlurStyle && blurView != null) {
                            blurView.setAlpha(0);
                        }

                        blendColor = 0;
                        blendProgress = -1.0F;
                        resetSearch(true);
                        state = 0;
                        searchFragment.onSearchHidden();
                        SearchContainerView.this.updateStatusBarColor();
                        LauncherWallpaperManager.getInstance().updateStatusBarColor(Launcher.getLauncher(), "onMovingEnd");
                    } else {
                        state = 2;
                        SearchContainerView.this.changeStatusBarColor();
                        LauncherWallpaperManager.getInstance().changeStatusBarColor(Launcher.getLauncher(), -16777216, false, "onMovingEnd");
                    }
                    toggleInputMethod(isShow);
                    stopBlur();

                    if (Logger.DEBUG) {
                        Logger.debug(TAG, "showOrHideAnimAuto-->mState = " + SearchContainerView.this.state + "/n/n");
                    }
                }
            });
            // 300 ms for a full-height trip (for example -200 to 0 with boxHeight 200), 200 ms for
            // partial trips such as finishing a drag.
            animator.setDuration(Math.abs(targetY - startY) == boxHeight ? 300L : 200L);
            animator.setInterpolator(new DecelerateInterpolator(1.1F));
            animator.start();
        } else {
            // Without animation the end state is applied directly; closing here does not call
            // searchFragment.onSearchHidden or hide blurView.
            searchBox.setTranslationY(targetY);
            if (!isBlurStyle) {
                setBlend(targetProgress, SearchContainerView.withAlpha(targetAlpha, maxDimColor));
                disableLayers();
            }

            if (!isShow) {
                SearchContainerView.this.setVisibility(8);
                resetSearch(true);
                state = 0;
                toggleInputMethod(false);

                if (isBlurStyle && blurView != null) {
                    blurView.setAlpha(0);
                }

                blendColor = 0;
                blendProgress = -1.0F;
                updateStatusBarColor();
            } else {
                state = 2;
                if (isBlurStyle && blurView != null) {
                    blurView.setAlpha(1.0f);
                }
                toggleInputMethod(true);
                changeStatusBarColor();
            }

            if (Logger.DEBUG) {
                Logger.debug(TAG, "showOrHideAnimAuto-->mState = " + this.state);
            }
        }
    }

    @Override
    public boolean isFullyShown() {
        // True only after an opening animation or instant show has completed, not during a drag.
        return this.state == 2;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String current = s.toString();
            // The first change after a restore only resets the search and clears the flag.
            if (restoring) {
                restoring = false;
                resetSearch(true);
                return;
            }

            current= SearchUtils.formatKeyword(current);
            // Events whose formatted text equals the stored keyword are dropped.
            if (keyword.equals(current)) return;

            keyword = current;
            // While dragging, typing is not allowed; emptying the field fires this watcher again.
            if (state == 1) {
                editText.setText("");
                return;
            }
            // With online search off, only the prompt and clear button follow whether the keyword
            // is empty; the prompt's search button turns online search on.
            if (!LauncherSettingsUtil.isOnlineSearchEnabled()) {
                if (SearchUtils.isEmptyKeyword(keyword)) {
                    promptView.setVisibility(GONE);
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    promptView.setVisibility(VISIBLE);
                    clearButton.setVisibility(VISIBLE);
                }
            } else if (keyword.isEmpty()) {
                // resetSearch(false) leaves the field alone, so no further text event is fired.
                resetSearch(false);
            } else {
                refreshSearch();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Shared by the container, cancel button, clear button and prompt search button; the container
     * itself and cancel only close the panel when it is fully shown.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (((v instanceof SearchContainerView) || v == cancelButton) && state == 2) {
                showOrHideAnimAuto(true, false);
            } else if (v == clearButton) {
                resetSearch(true);
            } else if (v == searchButton) {
                LauncherSettingsUtil.enableOnlineSearch();
                refreshSearch();
            }

        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // actionId 3 is EditorInfo.IME_ACTION_SEARCH; returning false keeps the default editor
            // handling.
            if (actionId == 3) {
                InputMethodManager imm = (InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
            return false;
        }
    };

    /**
     * needClear false is used when the field is already empty, so setText does not fire the
     * watcher again; keyword is emptied either way.
     */
    private void resetSearch(boolean needClear){
        clearButton.setVisibility(View.INVISIBLE);
        launcher.getFragmentManager().beginTransaction().hide(searchFragment).commitAllowingStateLoss();
        clearButton.setVisibility(View.INVISIBLE);
        searchFragment.clearSearch();
        if(needClear){
            editText.setText("");
        }
        keyword = "";
        promptView.setVisibility(GONE);
    }

    /**
     * Posts to the main handler instead of acting at once; since softInputShown changes only when
     * the runnable runs, two calls before it runs can both post.
     */
    private void toggleInputMethod(final boolean show) {
        if (show) {
            if (!this.softInputShown) {
                this.mainHandler.post(showKeyboardRunnable);
            } else if (Logger.DEBUG) {
                Logger.debug(TAG, "show softInput , but has been shown.");
            }
        } else if (this.softInputShown) {
            this.mainHandler.post(hideKeyboardRunnable);
        } else if (Logger.DEBUG) {
            Logger.debug(TAG, "hide softInput , but has been hided.");
        }
    }

    @Override
    public void onLauncherPause() {
        this.editText.removeTextChangedListener(this.textWatcher);
        this.mainHandler.removeCallbacks(showKeyboardRunnable);
        this.mainHandler.post(hideKeyboardRunnable);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back key (code 4) release (action 1) while fully shown closes the panel, but only when
        // the results fragment is not visible; the event is still passed on.
        if (event.getKeyCode() == 4 && event.getAction() == 1 && this.state == 2 && !this.searchFragment.isVisible()) {
            this.showOrHideAnimAuto(true, false);
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public void changeStatusBarColor() {
        boolean tryChange = !isBlurStyle && this.statusBarColor == -1;
        if (tryChange) {
            int sdkInt = Build.VERSION.SDK_INT;
        }

    }

    @Override
    public android.view.ViewGroup.LayoutParams getLayoutParams() {
        return super.getLayoutParams();
    }

    @Override
    public int getState() {
        if (Logger.DEBUG) {
            Logger.debug(TAG, "getState-->mState = " + this.state);
        }

        return this.state;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Resources res = this.getContext().getResources();
        LinearLayout editBox = (LinearLayout) this.findViewById(R.id.search_edit_box);
        // API 21 and above get separate drawables and colors for the box, buttons and hint.
        editBox.setBackgroundResource(Build.VERSION.SDK_INT >= 21 ? R.drawable.search_edit_box_bg_5_0 : R.drawable.search_edit_box_bg);
        ImageView searchImgBtn = (ImageView) this.findViewById(R.id.search_img_btn);
        searchImgBtn.setImageResource(Build.VERSION.SDK_INT >= 21 ? R.drawable.search_btn_5_0 : R.drawable.search_btn);
        this.searchBox = this.findViewById(R.id.search_box);
        this.searchBox.setBackgroundColor(res.getColor(Build.VERSION.SDK_INT >= 21 ? R.color.search_box_bg_5_0 : R.color.search_box_bg));
        this.cancelButton = (TextView) this.findViewById(R.id.search_cancel_btn);
        this.cancelButton.setTextColor(res.getColorStateList(Build.VERSION.SDK_INT >= 21 ? R.color.search_cancel_text_color_5_0 : R.color.search_cancel_text_color));
        this.cancelButton.setOnClickListener(this.clickListener);
        this.editText = (EditText) this.findViewById(R.id.search_edit_text);
        this.editText.setHintTextColor(res.getColor(Build.VERSION.SDK_INT >= 21 ? R.color.search_edit_hint_text_color_5_0 : R.color.search_edit_hint_text_color));
        this.editText.setOnEditorActionListener(this.editorActionListener);
        this.clearButton = (ImageView) this.findViewById(R.id.search_edit_clear_btn);
        this.clearButton.setImageResource(Build.VERSION.SDK_INT >= 21 ? R.drawable.search_edit_text_clear_btn_5_0 : R.drawable.search_edit_text_clear_btn);
        this.clearButton.setOnClickListener(this.clickListener);
        this.boxHeight = res.getDimensionPixelSize(R.dimen.search_box_height);
        // Before first layout the measured height is 0, so the field is measured unconstrained
        // (spec 0 is UNSPECIFIED) with the container made visible briefly and its visibility
        // restored.
        int editTextHeight = this.editText.getMeasuredHeight();
        if (editTextHeight <= 0) {
            int visibility = this.getVisibility();
            this.setVisibility(VISIBLE);
            this.editText.measure(0, 0);
            editTextHeight = this.editText.getMeasuredHeight();
            this.setVisibility(visibility);
        }

        int edgePadding = this.searchBox.getPaddingBottom();
        // Example: boxHeight 200, field 60, bottom padding 20 gives hideThreshold -120, the offset
        // at which the text field starts to come into view.
        this.hideThreshold = -(this.boxHeight - editTextHeight - edgePadding);
        this.setOnClickListener(this.clickListener);
        if (!isBlurStyle) {
            this.setBackgroundDrawable(this.background);
        }

        Activity activity = (Activity) this.getContext();
        this.searchFragment = (SearchFragment) activity.getFragmentManager().findFragmentById(R.id.search_fragment);
        // Results stay hidden until refreshSearch finds a non-empty keyword.
        activity.getFragmentManager().beginTransaction().hide(this.searchFragment).commitAllowingStateLoss();
        this.searchFragment.setActionListener(this);
        this.promptView = findViewById(R.id.search_prompt);
        this.searchButton = this.promptView.findViewById(R.id.search);
        this.searchButton.setOnClickListener(this.clickListener);
        // Starts fully above its shown position, matching state 0.
        this.searchBox.setTranslationY((float) (-this.boxHeight));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Consumed by the text watcher on the next change.
        this.restoring = true;
    }

    /**
     * Applies only values in 0..1, so the -1 marker and negative interpolation steps are skipped,
     * and returns early on a repeat. The same value becomes the alpha of workspace, page indicator
     * and hotseat, with hardware layers enabled first; disableLayers runs when an animation
     * settles.
     */
    private void setBlend(float blend, int color) {
        if (blend >= 0.0F && blend <= 1.0F) {
            if (this.blendProgress == blend) {
                return;
            }

            this.blendProgress = blend;
            this.blendColor = color;
            this.background.setColor(color);
            this.enableLayers();
            Workspace workspace = this.launcher.getWorkspace();
            SliderIndicator indicator = this.launcher.getPageIndicator();
            View hotseat = this.launcher.getHotseat();
            workspace.setAlpha(blend);
            indicator.setAlpha(blend);
            hotseat.setAlpha(blend);
        }
    }

    /**
     * Checks the current layer type, so the repeated calls from each drag step change nothing once
     * layers are on.
     */
    private void enableLayers() {
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        SliderIndicator indicator = launcher.getPageIndicator();
        View hotseat = launcher.getHotseat();
        if (workspace != null && workspace.getLayerType() != View.LAYER_TYPE_HARDWARE) {
            workspace.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        if (indicator != null && indicator.getLayerType() != View.LAYER_TYPE_HARDWARE) {
            indicator.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        if (hotseat != null && hotseat.getLayerType() != View.LAYER_TYPE_HARDWARE) {
            hotseat.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Sets LAYER_TYPE_NONE on each view that exists, whatever its current type.
     */
    private void disableLayers() {
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        SliderIndicator indicator = launcher.getPageIndicator();
        View hotseat = launcher.getHotseat();
        if (workspace != null) {
            workspace.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        if (indicator != null) {
            indicator.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        if (hotseat != null) {
            hotseat.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    @Override
    public void setBlurView(ImageView blurView) {
        this.blurView = blurView;
        LauncherWallpaperManager wm = LauncherWallpaperManager.getInstance();
        Drawable d = wm.getDrawableIfAllowed(false);
        if (d != null && blurView != null) {
            wm.applyWallpaperToView(blurView, d, false);
        }
    }

    @Override
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    public void updateStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (statusBarColor == -1) {
                statusBarColor = getContext().getResources().getColor(R.color.launcher_status_bar_bg_color);
            }
            statusBarColor = -1;
        }

    }

    @Override
    public void onAction() {
        showOrHideAnimAuto(true, false);
    }

    /**
     * Focuses the field before asking for the keyboard, because the input method shows for the
     * focused view.
     */
    Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            if (Logger.DEBUG) {
                Logger.debug(TAG, "toggleInputMethod -> show the Keyboard.");
            }
            if (launcher == null) {
                if (Logger.DEBUG)
                    Logger.debug(TAG, "mLauncher is null.");

                return;
            }
            InputMethodManager imm = (InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
            softInputShown = true;
            if (Logger.DEBUG)
                Logger.debug(TAG, "toggleInputMethod -> show the Keyboard.Done");

        }
    };

    /**
     * Hides the keyboard for the field's window and clears softInputShown.
     */
    Runnable hideKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            if (Logger.DEBUG) {
                Logger.debug(TAG, "toggleInputMethod -> hide the Keyboard.");
            }
            if (launcher == null) {
                if (Logger.DEBUG)
                    Logger.debug(TAG, "mLauncher is null.");

                return;
            }

            InputMethodManager imm = (InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            softInputShown = false;
            if (Logger.DEBUG)
                Logger.debug(TAG, "toggleInputMethod -> hide the Keyboard.Done");
        }
    };

    static {
        // Runs once when the class loads, so later changes to the feature config do not affect
        // this flag.
        isBlurStyle = LauncherEnvironmentManager.getInstance().getFeatureConfig().isBlurStyle();
    }
}
