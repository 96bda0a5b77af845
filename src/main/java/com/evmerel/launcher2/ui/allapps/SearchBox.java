/*
 * Implements the all-apps search bar as a LinearLayout that wraps an edit field, a clear icon, a
 * voice icon and a cancel label, and draws an underline beneath them. Every text change updates
 * the mirrored query, shows or hides the clear icon, toggles container dragging and asks the
 * presenter to filter apps. Focus or a click moves the bar into search mode and shows the
 * keyboard; cancel, back on an empty query or losing focus with an empty query moves it back. The
 * shared line coordinates are set once in the first layout pass, moved by value animators and read
 * in onDraw.
 */
package com.evmerel.launcher2.ui.allapps;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.launcher.accessibility.TalkBackManager;
import anim2.AnimatorCallbackAdapter;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.presenter.AllAppsPresenter;
import dispatch.ReportParam;
import log2.Logger;
import app.nightmode.NightModeHelper;
import sysutil.SystemServices;
import app.util3.LauncherUtilities;
import app.util3.TypefaceHelper;

import java.util.regex.Pattern;

/**
 * The bar receives its own text-watcher, editor-action and back-key callbacks, which
 * onFinishInflate registers on the input field.
 */
public class SearchBox extends LinearLayout implements TextWatcher, TextView.OnEditorActionListener, ExtendedEditText.BackKeyListener {

    public Context hostContext;
    public ExtendedEditText searchInput;
    public ImageView clearButton;
    public ImageView voiceButton;
    public TextView cancelView;
    public AllAppsPresenter presenter;
    public SearchListener searchListener;
    /**
     * Set to 1 by clearQuery after it empties the field, and to 0 by every text change; clearQuery
     * uses it to skip redundant clears.
     */
    public int queryState = 1;
    /**
     * Result count read by the accessibility announcement sent when the keyboard's search action
     * fires.
     */
    public int searchResultCount = 0;
    /**
     * Copy of the field's untrimmed text, refreshed in afterTextChanged.
     */
    public String query = "";
    /**
     * Guards the enter and exit animations so each runs only once per change of mode.
     */
    public boolean searchMode = false;
    public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int TRANSPARNET_COLOR = Color.parseColor("#0F000000");
    public final int TRANSPARNET_WHITE_COLOR = Color.parseColor("#59FFFFFF");
    public final int COLOR_WHITE = Color.parseColor("#FFFFFF");
    public final int GRAY_TEXTCOLOR = Color.parseColor("#505050");
    public final int DARKCOLOR = Color.parseColor("#1E1E1E");
    public final int LIGHT_GRAY = Color.parseColor("#D1D1D1");
    public int leftLineColor = TRANSPARNET_COLOR;
    public int rightLineColor = TRANSPARNET_COLOR;
    /**
     * Zero means a fully transparent colour, so the segment between the clear icon and the cancel
     * label is not visible.
     */
    public int middleLineColor = 0;
    /**
     * The -1 values mark coordinates that updateLayoutBounds has not yet computed; each is filled
     * only once, on the first layout pass.
     */
    public float leftLineStartX = -1;
    public float rightLineEndX = -1;
    public float iconStartX = -1;
    public float cancelStartX = -1;
    public float leftLineEndX = -1;
    public float rightLineStartX = -1;
    /**
     * Given in dp and converted in place to pixels by initDensity during construction.
     */
    public int strokeWidth = 5;
    public float lineY = -1;
    /**
     * Group 1 takes all text after the leading whitespace, and because it is greedy any trailing
     * whitespace stays in the group.
     */
    public static final Pattern WHITESPACE_PATTERN = Pattern
            .compile("^[\\s|\\p{javaSpaceChar}]*(.*)[\\s|\\p{javaSpaceChar}]*$");

    /**
     * 动画效果start
     */
    public int duration = 500;
    public PathInterpolator interpolator = new PathInterpolator(0.28f, 0.4f, 0f, 1f);
    /**
     * Drives the underline from collapsed (0) to split open (1) when entering search mode.
     */
    public ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            updateLinesProgress(value);
        }
    };

    public int alphaDuration = 250;
    public PathInterpolator alphaInterpolator = new PathInterpolator(0.28f, 0.4f, 0.2f, 1f);
    /**
     * Maps the animated value straight onto the cancel label's alpha; used both to fade it in and
     * to fade it out.
     */
    public ValueAnimator.AnimatorUpdateListener alphaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            setCancelAlpha(value);
        }
    };
    public int disappearDuration = 300;
    public PathInterpolator disappearInterpolator = new PathInterpolator(0.18f, 0.15f, 0.36f, 0.95f);
    /**
     * Collapses the underline when leaving search mode, from 1 back to 0, using the same formula
     * as updateLinesProgress.
     */
    public ValueAnimator.AnimatorUpdateListener disappearUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            leftLineEndX = rightLineEndX - (rightLineEndX - iconStartX) * value;
            rightLineStartX = rightLineEndX - (rightLineEndX - cancelStartX) * value;
            invalidate();
        }
    };
    public int disappearQueryDuration = 500;
    public PathInterpolator disappearQueryInterpolator = new PathInterpolator(0.28f, 0.4f, 0.2f, 1f);
    /**
     * Second collapse listener. It writes the same line end points as the one above, but its
     * animator runs with a longer duration and a different curve.
     */
    public ValueAnimator.AnimatorUpdateListener disappearQueryUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            leftLineEndX = rightLineEndX - (rightLineEndX - iconStartX) * value;
            rightLineStartX = rightLineEndX - (rightLineEndX - cancelStartX) * value;
            invalidate();
        }
    };
    public int fadeDuration = 150;
    public PathInterpolator fadeInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    /**
     * Only the end callback does anything: after the fade the cancel label and clear icon are
     * removed from layout.
     */
    public Animator.AnimatorListener fadeListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            cancelView.setVisibility(GONE);
            clearButton.setVisibility(GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * 动画效果end
     */
    @SuppressWarnings("unused")
    public SearchBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.hostContext = context;
        // A ViewGroup skips onDraw by default; clearing this flag lets the underline be drawn.
        setWillNotDraw(false);
        // Converts strokeWidth to pixels once, so it must run only once per instance.
        initDensity();
    }

    @SuppressWarnings("unused")
    public SearchBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.hostContext = context;
        setWillNotDraw(false);
        initDensity();
    }

    /**
     * 一些情况下需要去掉输入搜索词开头的空白字符后再做逻辑判断,如搜索
     *
     * @param query 需要去除空白字符的搜索词
     * @return 去掉开头空白字符的搜索词
     */
    public static String trimQuery(final CharSequence query) {
        if (query == null) {
            return null;
        }
        // Returns the captured remainder. For example "  ab " becomes "ab ", so only the leading
        // whitespace is removed.
        return WHITESPACE_PATTERN.matcher(query).replaceAll("$1");
    }

    /**
     * Interpolates the two inner end points from rightLineEndX (value 0) toward the icon and
     * cancel positions (value 1). For example, with rightLineEndX 1000, iconStartX 600,
     * cancelStartX 850 and value 0.5, leftLineEndX becomes 800 and rightLineStartX becomes 925.
     */
    public final void updateLinesProgress(float value) {
        leftLineEndX = rightLineEndX - (rightLineEndX - iconStartX) * value;
        rightLineStartX = rightLineEndX - (rightLineEndX - cancelStartX) * value;
        invalidate();
    }

    public final void setCancelAlpha(float value) {
        cancelView.setAlpha(value);
    }

    /**
     * Picks one of three palettes for the text, icons and underline, then redraws. Each child is
     * null-checked, so this can run before inflation has found them.
     */
    public void updateSearchBoxColor() {
        Resources r = getResources();
        boolean isWorkspaceDrawerMode = LauncherEnvironmentManager.getInstance().isWorkspaceDrawerMode();
        Logger.debug("AllApps.Search", "updateSearchBoxColor "
                + " workSpaceDrawer =" + isWorkspaceDrawerMode);
        // Workspace drawer mode is tested first, so it wins over night mode when both apply.
        if (isWorkspaceDrawerMode) {
            if (searchInput != null) {
                searchInput.setHintTextColor(r.getColor(2131100876));
                searchInput.setTextColor(r.getColor(2131100874));
            }
            if (clearButton != null) {
                clearButton.setImageDrawable(r.getDrawable(2131232548));
            }
            if (cancelView != null) {
                cancelView.setTextColor(r.getColor(2131101104));
            }
            if (voiceButton != null) {
                voiceButton.setImageDrawable(r.getDrawable(2131232553));
            }

            leftLineColor = TRANSPARNET_WHITE_COLOR;
            rightLineColor = COLOR_WHITE;
        } else if (NightModeHelper.isNightMode()) {
            if (searchInput != null) {
                searchInput.setHintTextColor(r.getColor(2131100877));
                searchInput.setTextColor(r.getColor(2131100878));

            }
            if (clearButton != null) {
                clearButton.setImageDrawable(r.getDrawable(2131232549));
            }
            if (cancelView != null) {
                cancelView.setTextColor(r.getColor(2131100894));
            }
            if (voiceButton != null) {
                voiceButton.setImageDrawable(r.getDrawable(2131232554));
            }

            leftLineColor = DARKCOLOR;
            rightLineColor = LIGHT_GRAY;
        } else {
            if (searchInput != null) {
                searchInput.setHintTextColor(r.getColor(2131100875));
                searchInput.setTextColor(r.getColor(2131100873));
            }
            if (clearButton != null) {
                clearButton.setImageDrawable(r.getDrawable(2131232550));
            }
            if (cancelView != null) {
                cancelView.setTextColor(r.getColor(2131100873));
            }
            if (voiceButton != null) {
                voiceButton.setImageDrawable(r.getDrawable(2131232555));
            }

            leftLineColor = TRANSPARNET_COLOR;
            rightLineColor = GRAY_TEXTCOLOR;
        }
        invalidate();
    }

    @Override
    public boolean onBackKey() {
        final String s = trimQuery(searchInput.getEditableText().toString());
        if (s == null || s.isEmpty()) {
            clearQuery();
            switchToNormal();
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        query = s.toString();
        // The clear icon is shown only while the untrimmed query is non-empty, so whitespace alone
        // still shows it.
        int vis = query.isEmpty() ? GONE : VISIBLE;
        if (clearButton != null) {
            // Views must be touched on the main thread; from other threads the change is posted
            // through the cancel label's message queue.
            if (LauncherUtilities.isMainThread()) {
                clearButton.setVisibility(vis);
            } else {
                final int finalVis = vis;
                cancelView.post(new Runnable() {
                    @Override
                    public void run() {
                        clearButton.setVisibility(finalVis);
                    }
                });
            }
        }
        if (searchListener != null) {
            searchListener.onQueryChanged(query);
        }
        if (presenter != null) {
            // An empty query re-enables container dragging unless the content can scroll. A
            // non-empty query disables dragging only when the content can scroll.
            if (vis == GONE) {
                if (!presenter.isContentScrollable()) {
                    presenter.setContainerDragEnabled(true);
                }
            } else if (presenter.isContentScrollable()) {
                presenter.setContainerDragEnabled(false);
            }
            presenter.filterApps(query);
        }
        // Any edit marks the query as not cleared; clearQuery resets this to 1 after its own
        // setText.
        queryState = 0;
        Logger.debug("AllApps.Search", "afterTextChanged");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onDraw(Canvas canvas) {
        linePaint.setColor(leftLineColor);
        linePaint.setStrokeWidth(strokeWidth);
        canvas.drawLine(leftLineStartX, lineY, leftLineEndX, lineY, linePaint);
        linePaint.setColor(middleLineColor);
        canvas.drawLine(leftLineEndX, lineY, rightLineStartX, lineY, linePaint);
        linePaint.setColor(rightLineColor);
        canvas.drawLine(rightLineStartX, lineY, rightLineEndX, lineY, linePaint);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Logger.debug("AllApps.Search", "onEditorAction");
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The resource string is used as a format pattern that receives the current result
            // count.
            String result = String.format(getResources().getString(2131887510), searchResultCount);
            TalkBackManager.getInstance().sendAnnouncement(result);
            hideKeyboard();
        }
        // Returns false, so the event is not reported as consumed.
        return false;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        searchInput = (ExtendedEditText) findViewById(R.id.search_input);
        clearButton = (ImageView) findViewById(R.id.allapps_search_clear);
        voiceButton = (ImageView) findViewById(R.id.allapps_search_voice_input);
        cancelView = (TextView) findViewById(R.id.allapps_search_cancel);

        // The cancel label starts transparent and unclickable; switchToSearchMode makes it
        // clickable and fades it in.
        cancelView.setTypeface(TypefaceHelper.getTypeface(70, 0));
        cancelView.setClickable(false);
        // Colours are applied only after the child views are found, because updateSearchBoxColor
        // skips any child that is still null.
        updateSearchBoxColor();
        Resources res = LauncherApplication.getInstance().getResources();
        String clear = res.getString(2131887419);
        clearButton.setContentDescription(clear);
        TalkBackManager.setDelegate(clearButton, getResources().getString(2131887458),
                res.getString(2131887421), false);
        cancelView.setContentDescription(cancelView.getText() + getResources().getString(2131887458));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the field, which runs afterTextChanged and refilters, then notifies the
                // listener; search mode is left on.
                clearQuery();
                if (searchListener != null) {
                    searchListener.onClearClick();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearQuery();
                switchToNormal();
            }
        });
        cancelView.setAlpha(0);
        Logger.debug("AllApps.Search", "mSearchInput: " + searchInput);
        searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug("AllApps.Search", "onFinishInflate hasFocus =" + hasFocus);
                // Gaining focus enters search mode and reports a click event. Losing focus leaves
                // search mode only when the query is empty, so typed text keeps the results on
                // screen.
                if (hasFocus) {
                    switchToSearchMode();
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|31|3|10",
                            ReportParam.create("click", ""));
                } else if ((query == null) || "".equals(query)) {
                    switchToNormal();
                }

            }
        });
        searchInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking an already focused field produces no focus change, so the click path
                // enters search mode as well.
                switchToSearchMode();
                Logger.debug("AllApps.Search", "setOnClickListener mSearchBoxClickLisener =" + searchListener);
                if (searchListener != null) {
                    searchListener.onSearchBoxClick();
                }
            }
        });
        searchInput.setOnBackKeyListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        TalkBackManager.setClickAndLongClickDelegate(searchInput,
                getResources().getString(2131887313),
                getResources().getString(2131887387),
                getResources().getString(2131887388), false);
        // Leaves the field unfocusable at startup, so the keyboard does not appear until focus or
        // a click enables it again.
        hideKeyboard();
        LauncherApplication.isQuadeTixProcess();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after every layout, but updateLayoutBounds fills each coordinate only while it is
        // still -1.
        updateLayoutBounds();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Uses the system display density and rounds to the nearest pixel. For example, 5 dp at
     * density 3.0 gives 15.5, which truncates to 15.
     */
    public final int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    public void hideKeyboard() {
        // The field is made unfocusable before requestFocus, so that call cannot give focus back
        // to it.
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
        searchInput.requestFocus();
        InputMethodManager imm = SystemServices.getInputMethodManager();
        if (imm == null || searchInput == null) {
            return;
        }
        boolean isActive = imm.isActive(searchInput);
        Logger.debug("AllApps.Search", "hidenInput isActive =" + isActive);
        // The keyboard is hidden and the cursor cleared only when the input method reports this
        // field as active.
        if (isActive) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            searchInput.setCursorVisible(false);
        }
    }

    /**
     * Coordinates follow the layout direction. In LTR the left segment runs to the right edge of
     * the clear icon and the right segment begins at the cancel label, each shifted by the start
     * padding; RTL mirrors these.
     */
    public final void updateLayoutBounds() {
        int layoutDir = getLayoutDirection();
        boolean isRtl = layoutDir == LAYOUT_DIRECTION_RTL;
        if (leftLineStartX == -1) {
            leftLineStartX = isRtl ? getPaddingEnd() : getPaddingStart();
        }
        if (rightLineEndX == -1) {
            rightLineEndX = getRight() - (isRtl ? getPaddingStart() : getPaddingEnd());
        }
        if (iconStartX == -1) {
            iconStartX = isRtl ? clearButton.getLeft() - getPaddingStart() : clearButton.getRight() + getPaddingStart();
        }
        if (cancelStartX == -1) {
            cancelStartX = isRtl ? cancelView.getRight() - getPaddingStart() : cancelView.getLeft() + getPaddingStart();
            // Collapses both inner end points onto the line's end, so at rest the whole line is
            // drawn in the left colour.
            rightLineStartX = leftLineEndX = rightLineEndX;
        }
        if (lineY == -1) {
            // The line sits 3 dp above the bottom edge. This block also runs only on the first
            // layout, which is where both buttons start hidden.
            lineY = getHeight() - dpToPx(3);
            //初始状态隐藏按钮
            clearButton.setVisibility(GONE);
            cancelView.setVisibility(GONE);
        }
    }

    public void setPresenter(AllAppsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Stores the single listener that receives the box-click, query-change and clear-click
     * callbacks.
     */
    public void setSearchOnLisener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Stored only for the announcement made when the keyboard's search action fires.
     */
    public void setSearchResult(int count) {
        this.searchResultCount = count;
    }

    public final void initDensity() {
        strokeWidth = dpToPx(strokeWidth);
    }

    /**
     * Callbacks for the owner: a click on the box, every text change, and a tap on the clear icon.
     */
    public interface SearchListener {
        void onSearchBoxClick();

        void onQueryChanged(String query);

        void onClearClick();
    }

    public boolean isQueryEmpty() {
        return TextUtils.isEmpty(searchInput.getText());
    }


    /**
     * 若当前处于搜索界面,刷新当前结果
     */
    public void refreshSearchResult() {
        // Filters again when the trimmed text is non-empty or the presenter reports a search
        // state. The presenter must already be set, since it is used without a null check.
        final String s = trimQuery(searchInput.getEditableText().toString());
        if (!TextUtils.isEmpty(s) || presenter.getSearchResult()) {
            if (presenter.getSearchResult()) {
                Logger.debug("AllApps.Search",
                        "onAppUpdated AllAppsPresenter isInSearchModel true, "
                                + "search query:" + s);
            }
            presenter.filterApps(s);
        }
    }

    public void clearQuery() {
        String s = trimQuery(searchInput.getEditableText().toString());
        // Skips the work when the bar is already cleared and the trimmed text is empty. Off the
        // main thread the reset is posted to this view.
        if (queryState != 1 || !TextUtils.isEmpty(s)) {
            if (LauncherUtilities.isMainThread()) {
                // setText triggers afterTextChanged, which sets queryState to 0, so queryState has
                // to be set to 1 after this call.
                searchInput.setText("");
                queryState = 1;
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        searchInput.setText("");
                        queryState = 1;
                    }
                });
            }
        }
    }

    public void showKeyboard() {
        // Restores focusability that hideKeyboard removed before asking for focus and showing the
        // soft input.
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        InputMethodManager imm = SystemServices.getInputMethodManager();
        if (imm == null || searchInput == null) {
            return;
        }
        Logger.debug("AllApps.Search", "showInput isActive =" + imm.isActive(searchInput));
        imm.showSoftInput(searchInput, 0);
        searchInput.setCursorVisible(true);
    }

    @SuppressLint("NewApi")
    public final void switchToSearchMode() {
        Logger.debug("AllApps.Search", "switchToSearchMode mIsSearchMode =" + searchMode);
        // The keyboard is shown on every call, even when already in search mode; only the
        // animation is skipped.
        showKeyboard();
        if (searchMode) {
            return;
        }
        searchMode = true;
        // INVISIBLE keeps the clear icon's layout space while it is hidden, so the cancel label's
        // position does not shift.
        clearButton.setVisibility(INVISIBLE);
        cancelView.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(updateListener);
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1f);
        alphaAnimator.setDuration(alphaDuration);
        alphaAnimator.setInterpolator(alphaInterpolator);
        alphaAnimator.addUpdateListener(alphaUpdateListener);
        // Opens the underline over 500 ms while the cancel label fades in over 250 ms.
        set.playTogether(animator, alphaAnimator);
        set.start();
        Logger.debug("AllApps.Search", "switchToSearchMode anim start");
        cancelView.setClickable(true);
    }

    @SuppressLint("NewApi")
    public void switchToNormal() {
        if (!searchMode) {
            return;
        }
        searchMode = false;
        // The clear icon is removed at once instead of waiting for the fade listener to hide it.
        if (clearButton.getVisibility() == VISIBLE) {
            clearButton.setVisibility(GONE);
        }
        AnimatorSet set = new AnimatorSet();
        ValueAnimator disappearSearchAnimator = ValueAnimator.ofFloat(1f, 0);
        disappearSearchAnimator.setDuration(disappearDuration);
        disappearSearchAnimator.setInterpolator(disappearInterpolator);
        disappearSearchAnimator.addUpdateListener(disappearUpdateListener);
        ValueAnimator disappearQueryAnimator = ValueAnimator.ofFloat(1f, 0);
        disappearQueryAnimator.setDuration(disappearQueryDuration);
        disappearQueryAnimator.setInterpolator(disappearQueryInterpolator);
        disappearQueryAnimator.addUpdateListener(disappearQueryUpdateListener);
        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(1f, 0);
        fadeAnimator.setDuration(fadeDuration);
        fadeAnimator.setInterpolator(fadeInterpolator);
        fadeAnimator.addUpdateListener(alphaUpdateListener);
        fadeAnimator.addListener(fadeListener);
        // Runs three animators together: two line collapses of 300 ms and 500 ms, which both write
        // the same end points, and a 150 ms fade of the cancel label.
        set.playTogether(disappearSearchAnimator, disappearQueryAnimator, fadeAnimator);
        // Dragging of the container is re-enabled through the adapter's finish callback, after the
        // exit animation.
        set.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationFinished(Animator animation) {
                if (presenter != null) {
                    presenter.setContainerDragEnabled(true);
                }
            }
        });
        set.start();
        Logger.debug("AllApps.Search", "switchToNormal anim start");

        hideKeyboard();
        cancelView.setClickable(false);
    }

    /**
     * Checks the cached query, not the field's trimmed text, so a query of only whitespace keeps
     * search mode.
     */
    public void resetIfEmpty() {
        if (query == null || query.equals("")) {
            clearQuery();
            switchToNormal();
        }
    }
}
