/*
 * Builds the search bar above the widget list: an input field, a clear button, a cancel text, and
 * an underline drawn by onDraw in three colored segments. Tapping the field makes it focusable,
 * shows the keyboard and animates into search mode, where a transparent gap opens in the underline
 * between the clear-button edge and the cancel-text edge while the cancel text fades in. Cancel,
 * the back key or losing focus with empty text reverse this with a second animation set. Typed
 * text flows through afterTextChanged to the presenter, which either scrolls to matches or resets
 * the list. State is shared through mIsSearchMode, mInputState, mIsReported and the line
 * coordinates, which initLinePositions fills on first layout and the animation listeners then
 * move.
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
import log2.Logger;
import app.workspace.AllWidgetsPresenter;
import dispatch.ReportParam;
import sysutil.SystemServices;
import app.nightmode.NightModeHelper;
import app.util3.TypefaceHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Description: 搜索栏布局</p>
 */
public class SearchWidgetsBox extends LinearLayout implements ExtendedEditText.BackKeyListener,
        TextWatcher, TextView.OnEditorActionListener {

    private static final String TAG = "AllWidgets.Search";

    /**
     * replaceAll keeps only group 1, dropping the run of leading space characters matched by the
     * first class; trimText applies it.
     */
    public static final Pattern TRIM_PATTERN =
            Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*)[\\s|\\p{javaSpaceChar}]*$");
    /**
     * 1 while the field counts as cleared, 0 once non-empty trimmed text has been typed;
     * clearSearchInput reads it to skip a redundant setText("").
     */
    public int mInputState = 1;
    /**
     * Last count passed to setSearchResult, announced when the keyboard search action fires.
     */
    public int mResultCount = 0;
    public AllWidgetsPresenter mPresenter;
    public Context mContext;
    public OnSearchListener mOnSearchListener;
    public ExtendedEditText mSearchInput;
    public ImageView mClearButton;
    public TextView mCancelText;
    public ImageView mSearchIcon;

    public boolean mIsSearchMode = false;
    /**
     * Set once non-empty trimmed text is typed; reportPendingSearch reads it and resets it to
     * false.
     */
    public boolean mIsReported = false;

    /**
     * Raw, untrimmed field text, refreshed on every afterTextChanged.
     */
    public String mSearchText = "";
    //画笔
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 颜色值
    public final int TRANSLUCENT_LIGHT_LINE_COLOR = Color.parseColor("#0F000000");
    public final int TRANSLUCENT_GRAY_LINE_COLOR = Color.parseColor("#505050");
    public final int DEEP_BLACK_COLOR = Color.parseColor("#1E1E1E");
    public final int LIGHT_GRAY_COLOR = Color.parseColor("#D1D1D1");
    public final int LIGHT_COLOR = Color.parseColor("#59FFFFFF");
    public final int WHITE_COLOR = Color.parseColor("#FFFFFF");

    // 当前颜色
    public int mLeftLineColor = TRANSLUCENT_LIGHT_LINE_COLOR;
    /**
     * Set per theme by updateColors; the center stays transparent, so the search-mode gap shows as
     * empty space.
     */
    public int mRightLineColor = TRANSLUCENT_LIGHT_LINE_COLOR;
    public int mCenterLineColor = Color.TRANSPARENT;  // 初始时中段透明（用于隐藏）

    // 端点坐标
    public float mLineStartX = -1;
    /**
     * -1 means not yet measured; initLinePositions fills each value only while it is still -1.
     */
    public float mLineEndX = -1;
    public float mClearEdgeX = -1;
    public float mCancelEdgeX = -1;

    // 当前端点坐标
    public float mCurrentStartX = -1;
    /**
     * Moving ends of the transparent middle segment; when both equal mLineEndX the gap is closed.
     */
    public float mCurrentEndX = -1;

    // 线条参数
    public int mStrokeWidth = 5;
    /**
     * Vertical position of the line, set on first layout to 3dp above the bottom.
     */
    public float mLineY = -1;

    // 搜索模式切换动画参数
    public int mSearchModeDuration = 500;
    public PathInterpolator mSearchModeInterpolator = new PathInterpolator(0.28f, 0.4f, 0.0f, 1.0f);

    /**
     * Drives the gap open as progress runs from 0 to 1, through updateLinePositions.
     */
    public ValueAnimator.AnimatorUpdateListener mSearchModeLineListener = new ValueAnimator.AnimatorUpdateListener() {
        @SuppressLint("NewApi")
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float progress = (float) animation.getAnimatedValue();
            updateLinePositions(progress);
        }
    };

    // 取消按钮透明度动画参数
    public int mCancelAlphaDuration = 250;
    public PathInterpolator mCancelAlphaInterpolator = new PathInterpolator(0.28f, 0.4f, 0.2f, 1.0f);
    /**
     * Shared by the fade-in (0 to 1) on entry and the fade-out (1 to 0) on exit.
     */
    public ValueAnimator.AnimatorUpdateListener mCancelAlphaListener = new ValueAnimator.AnimatorUpdateListener() {
        @SuppressLint("NewApi")
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            setCancelAlpha(value);
        }
    };

    // 退出搜索模式线条动画参数
    public int mExitLineDuration = 300;
    public PathInterpolator mExitLineInterpolator = new PathInterpolator(0.18f, 0.15f, 0.36f, 0.95f);
    /**
     * Same formula as updateLinePositions with progress running from 1 to 0, so the gap shrinks
     * back into the right end; with mLineEndX 1000 and mClearEdgeX 700, progress 0.5 puts
     * mCurrentStartX at 850.
     */
    public ValueAnimator.AnimatorUpdateListener mExitLineListener = new ValueAnimator.AnimatorUpdateListener() {
        @SuppressLint("NewApi")
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float progress = (float) animation.getAnimatedValue();

            // 线条端点随进度收回到右端
            mCurrentStartX = mLineEndX - (mLineEndX - mClearEdgeX) * progress;
            mCurrentEndX = mLineEndX - (mLineEndX - mCancelEdgeX) * progress;

            invalidate();
        }
    };

    // 退出搜索模式输入框动画参数
    public int mExitTextDuration = 500;
    public PathInterpolator mExitTextInterpolator = new PathInterpolator(0.28f, 0.4f, 0.2f, 1.0f);
    /**
     * Writes the same two fields with a 500 ms duration and its own curve; it runs alongside
     * mExitLineListener, so each frame shows whichever update ran last.
     */
    public ValueAnimator.AnimatorUpdateListener mExitTextListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float progress = (float) animation.getAnimatedValue();

            // 线条端点随进度收回到右端
            mCurrentStartX = mLineEndX - (mLineEndX - mClearEdgeX) * progress;
            mCurrentEndX = mLineEndX - (mLineEndX - mCancelEdgeX) * progress;

            invalidate();
        }
    };

    public int mExitFadeDuration = 150; // 淡出时长
    public PathInterpolator mExitFadeInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    /**
     * Assigned in the instance initializer below and attached only to the exit fade.
     */
    public Animator.AnimatorListener mExitFadeListener;

    {
        mExitFadeListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE once the fade finishes, so the transparent cancel text and clear button
                // take no clicks or space.
                mCancelText.setVisibility(View.GONE);
                mClearButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
    }

    public SearchWidgetsBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // ViewGroups skip onDraw by default; this enables the underline drawing.
        setWillNotDraw(false);
        // Converts the 5dp default stroke to pixels once per construction.
        initStrokeWidth();
    }

    public SearchWidgetsBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setWillNotDraw(false);
        initStrokeWidth();
    }

    /**
     * Returns null for null input; otherwise a string with leading space characters removed.
     */
    public static String trimText(CharSequence text) {
        if (text == null) {
            return null;
        } else {
            Matcher foundTrim = TRIM_PATTERN.matcher(text);
            return foundTrim.replaceAll("$1");
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // All four children must exist in the inflated layout, since later code dereferences them
        // directly.
        mSearchInput = findViewById(2131362834);
        mClearButton = findViewById(2131362832);
        mSearchIcon = findViewById(2131362839);
        mCancelText = findViewById(2131362831);
        mCancelText.setTypeface(TypefaceHelper.getTypeface(70, 0));
        // Cancel stays unclickable until switchToSearchMode enables it.
        mCancelText.setClickable(false);
        // Called after the lookups so the theme colors reach the child views, not just the line.
        updateColors();
        Resources res = LauncherApplication.getInstance().getResources();

        String inputContentDescription = res.getString(R.string.at_searchbar_clearall);
        mClearButton.setContentDescription(inputContentDescription);
        String cancel = getResources().getString(R.string.at_edit_items_cancel);
        TalkBackManager.setDelegate(mClearButton, cancel, res.getString(R.string.at_allapps_search_input), false);

        mCancelText.setContentDescription(mCancelText.getText() + getResources().getString(R.string.at_edit_items_cancel));
        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchInput();
                if (mOnSearchListener != null) {
                    mOnSearchListener.onClearClicked();
                }
            }
        });

        mCancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // reportPendingSearch must run before switchToNormalMode, because it only reports
                // while mIsSearchMode is still true.
                mPresenter.refreshWidgetContainer();
                reportPendingSearch();
                clearSearchInput();
                switchToNormalMode();
            }
        });
        // Starts fully transparent; the entry animation raises the alpha to 1.
        mCancelText.setAlpha(0f);
        Logger.debug(TAG, "mSearchInput: " + mSearchInput);
        mSearchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    VCodeDataReport.getInstance(LauncherApplication.getInstance())
                            .reportEvent("097|31|3|10", ReportParam.of("click", ""));
                } else {
                    // Uses the raw text, so whitespace-only input keeps search mode when focus is
                    // lost.
                    if (mSearchText == null || "".equals(mSearchText)) {
                        switchToNormalMode();
                    }
                }
            }
        });
        // Clicks still arrive while the field is unfocusable, so this is how search mode is
        // entered.
        mSearchInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToSearchMode();
                Logger.debug(TAG, "setOnClickListener mSearchWidgetsBoxClickLisener =" + mOnSearchListener);
                if (mOnSearchListener != null) {
                    mOnSearchListener.onSearchBoxClicked();
                }
            }
        });
        mSearchInput.setOnBackKeyListener(this);
        mSearchInput.addTextChangedListener(this);
        mSearchInput.setOnEditorActionListener(this);
        String click_search = getResources().getString(R.string.at_allapps_click_search);
        String edit_input_text = getResources().getString(R.string.at_edit_input_text);
        String search = getResources().getString(R.string.at_search);
        TalkBackManager.setClickAndLongClickDelegate(mSearchInput, click_search, edit_input_text, search, false);
        // Starts unfocusable with the keyboard hidden, so the first tap goes to the click
        // listener.
        hideInput();

        LauncherApplication.isQuadeTixProcess();
    }

    //随着动画推进更新线的位置
    public final void updateLinePositions(float progress) {
        // With mLineEndX 1000, mClearEdgeX 700 and mCancelEdgeX 850: progress 0 gives 1000 and
        // 1000 (gap closed), 0.5 gives 850 and 925, and 1 gives 700 and 850.
        mCurrentStartX = mLineEndX - (mLineEndX - mClearEdgeX) * progress;
        mCurrentEndX = mLineEndX - (mLineEndX - mCancelEdgeX) * progress;

        invalidate();
    }

    public void updateColors() {
        Resources resources = getResources();
        // The workspace-drawer theme takes priority over night mode, which takes priority over the
        // default theme.
        boolean isWorkspaceDrawer = LauncherEnvironmentManager.getInstance().isWorkspaceDrawer();
        Logger.debug(TAG, "updateSearchBoxColor  workSpaceDrawer =" + isWorkspaceDrawer);
        if (isWorkspaceDrawer) {
            if (mSearchInput != null) {
                mSearchInput.setHintTextColor(resources.getColor(R.color.allwidgets_searchbox_hint_text_color_workspacedrawer));
                mSearchInput.setTextColor(resources.getColor(R.color.allwidgets_searchbox_text_color_workspacedrawer));
            }
            if (mClearButton != null) {
                mClearButton.setImageDrawable(resources.getDrawable(R.drawable.allwidgets_searchbox_clearbutton_workspacedrawer));
            }
            if (mCancelText != null) {
                mCancelText.setTextColor(resources.getColor(R.color.allwidgets_search_cancel_text_white));
            }
            if (mSearchIcon != null) {
                mSearchIcon.setImageDrawable(resources.getDrawable(R.drawable.allwidgets_search_icon_white));
            }
            mLeftLineColor = LIGHT_COLOR;
            mRightLineColor = WHITE_COLOR;
        } else if (NightModeHelper.isNightMode()) {
            if (mSearchInput != null) {
                mSearchInput.setHintTextColor(resources.getColor(R.color.allwidgets_searchbox_hint_text_color_nightmode));
                mSearchInput.setTextColor(resources.getColor(R.color.allwidgets_searchbox_text_color_nightmode));
            }
            if (mClearButton != null) {
                mClearButton.setImageDrawable(resources.getDrawable(R.drawable.allwidgets_searchbox_clearbutton_nightmode));
            }
            if (mCancelText != null) {
                mCancelText.setTextColor(resources.getColor(R.color.allwidgets_searchbox_cancel_text_color_nightmode));
            }
            if (mSearchIcon != null) {
                mSearchIcon.setImageDrawable(resources.getDrawable(R.drawable.allwidgets_search_icon_night));
            }
            mLeftLineColor = DEEP_BLACK_COLOR;
            mRightLineColor = LIGHT_GRAY_COLOR;
        } else {
            if (mSearchInput != null) {
                mSearchInput.setHintTextColor(resources.getColor(R.color.allwidgets_searchbox_hint_text_color));
                mSearchInput.setTextColor(resources.getColor(R.color.allwidgets_searchbox_text_color));
            }
            if (mClearButton != null) {
                mClearButton.setImageDrawable(resources.getDrawable(R.drawable.allwidgets_searchbox_clearbutton));
            }
            if (mCancelText != null) {
                mCancelText.setTextColor(resources.getColor(R.color.allwidgets_searchbox_text_color));
            }
            if (mSearchIcon != null) {
                mSearchIcon.setImageDrawable(resources.getDrawable(R.drawable.allwidgets_search_icon));
            }
            mLeftLineColor = TRANSLUCENT_LIGHT_LINE_COLOR;
            mRightLineColor = TRANSLUCENT_GRAY_LINE_COLOR;
        }

        // Redraws so onDraw picks up the new line colors.
        invalidate();
    }

    @Override
    public boolean onBackKey() {
        // Trimmed, so whitespace-only input counts as empty and leaves search mode; with real text
        // the back key changes nothing here.
        String inputStr = trimText(mSearchInput.getEditableText().toString());
        if (inputStr == null || inputStr.isEmpty()) {
            clearSearchInput();
            switchToNormalMode();
        }

        // Returns false in every case.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clear-button visibility follows the raw text, so whitespace alone still shows the
        // button.
        mSearchText = s.toString();
        if (mSearchText.isEmpty()) {
            if (mClearButton != null) {
                mClearButton.setVisibility(View.GONE);
            }
        } else {
            if (mClearButton != null) {
                mClearButton.setVisibility(View.VISIBLE);
            }
        }
        // Whitespace-only text resets the widget list just as empty text does.
        if (trimText(mSearchText).isEmpty()) {
            if (mPresenter != null && !mPresenter.isSearchShowing()) {
                mPresenter.setContainerEnabled(true);
            }
            mPresenter.resetWidgetList();
        } else {
            if (mPresenter != null) {
                if (mPresenter.isSearchShowing()) {
                    mPresenter.setContainerEnabled(false);
                }
                // Scrolls using the raw text, then marks the input as non-empty and the search as
                // reported.
                mPresenter.scrollToPackage(mSearchText);
            }
            mInputState = 0;
            mIsReported = true;
        }
    }

    public void reportPendingSearch() {

        // Records a zero-result entry with placeholder fields only when search mode was entered
        // and nothing was typed; the flag is reset either way.
        if (mIsReported == false && mIsSearchMode) {
            VCodeDataReport.getInstance(getContext()).reportWidgetResult("0", "null","null", "null","null");
        }
        mIsReported = false;
    }

    public void setPresenter(AllWidgetsPresenter allWidgetsPresenter) {
        mPresenter = allWidgetsPresenter;
    }

    public void setInputText(String text) {
        if (mSearchInput != null) {
            mSearchInput.setText(text);
            // Puts the cursor after the new text.
            mSearchInput.setSelection(text.length());
        }
    }

    public void setSearchResult(int resultCount) {
        mResultCount = resultCount;
    }

    /**
     * Draw search line.
     */
    @Override
    public void onDraw(Canvas canvas) {

        // 绘制左侧线条段
        mPaint.setColor(mLeftLineColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        // Draws the left segment from the line start to mCurrentStartX, the transparent middle to
        // mCurrentEndX, and the right segment to the line end; with the gap closed, the middle and
        // right segments have zero length.
        canvas.drawLine(mLineStartX, mLineY, mCurrentStartX, mLineY, mPaint);

        // 绘制中间线条段
        mPaint.setColor(mCenterLineColor);
        canvas.drawLine(mCurrentStartX, mLineY, mCurrentEndX, mLineY, mPaint);

        // 绘制右侧线条段
        mPaint.setColor(mRightLineColor);
        canvas.drawLine(mCurrentEndX, mLineY, mLineEndX, mLineY, mPaint);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout, but each coordinate is set only on the first one.
        initLinePositions();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 处理软键盘的搜索按钮点击事件
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //执行搜索
            TalkBackManager.getInstance().sendAnnouncement(String.format(getResources().getString(R.string.at_allapps_search_input_success), mResultCount));
            hideInput();
        }
        return false;
    }

    public final int dpToPx(int dp) {
        // Adds 0.5 and truncates to round; 3dp at density 2.75 gives 8.25 + 0.5 = 8.75, which
        // becomes 8. Uses the system display metrics.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public void blockInputFocus() {
        mSearchInput.setFocusable(false);
        mSearchInput.setFocusableInTouchMode(false);
        mSearchInput.requestFocus();
    }

    public void hideInput() {
        blockInputFocus();
        InputMethodManager imm = SystemServices.getInputMethodManager();
        if (imm != null && mSearchInput != null) {
            // The keyboard is hidden and the cursor removed only when the input method is active
            // for this field.
            boolean isActive = imm.isActive(mSearchInput);
            Logger.debug(TAG, "hidenInput isActive =" + isActive);
            if (isActive) {
                imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
                mSearchInput.setCursorVisible(false);
            }
        }
    }

    /**
     * 初始化端点坐标（根据实际布局和渐变的关键点确定）
     */
    public final void initLinePositions() {
        // In RTL the edges mirror: the clear edge uses the clear button's left side and the cancel
        // edge uses the cancel text's right side. Later size changes keep the first values.
        boolean isRTL = (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        if (mLineStartX == -1) {
            mLineStartX = isRTL ? getPaddingEnd() : getPaddingStart();
        }
        if (mLineEndX == -1) {
            mLineEndX = getRight() - (isRTL ? getPaddingStart() : getPaddingEnd());
        }
        if (mClearEdgeX == -1) {
            mClearEdgeX = isRTL ? mClearButton.getLeft() - getPaddingStart() : mClearButton.getRight() + getPaddingStart();
        }
        if (mCancelEdgeX == -1) {
            mCancelEdgeX = isRTL ? mCancelText.getRight() - getPaddingStart() : mCancelText.getLeft() + getPaddingStart();
            // Done with the first cancel-edge measurement so the line starts with the gap closed.
            mCurrentStartX = mLineEndX;
            mCurrentEndX = mLineEndX;
        }

        if (mLineY == -1) {
            mLineY = getHeight() - dpToPx(3);
            // Clear and cancel are hidden on first layout, after their positions have been read.
            mClearButton.setVisibility(GONE);
            mCancelText.setVisibility(GONE);
        }
    }

    public final void initStrokeWidth() {
        // Converts the dp default to pixels; at density 3, 5 becomes 15.
        mStrokeWidth = dpToPx(mStrokeWidth);
    }

    /**
     * 清空搜索内容
     */
    public void clearSearchInput() {
        String inputStr = trimText(mSearchInput.getEditableText().toString());
        // Nothing to clear; returning skips setText(""), which would fire afterTextChanged and
        // reset the list again.
        if (mInputState == 1) {
            if (TextUtils.isEmpty(inputStr)) {
                return;
            }
        }
        // Fires afterTextChanged with empty text, which hides the clear button and resets the
        // widget list.
        mSearchInput.setText("");
        mInputState = 1;
    }

    public void enableInputFocus() {
        mSearchInput.setFocusable(true);
        mSearchInput.setFocusableInTouchMode(true);
        mSearchInput.requestFocus();
    }

    /**
     * 显示软键盘
     */
    public void showInput() {
        enableInputFocus();
        InputMethodManager imm = SystemServices.getInputMethodManager();
        if (imm != null && mSearchInput != null) {
            boolean isActive = imm.isActive(mSearchInput);
            Logger.debug(TAG, "showInput isActive =" + isActive);
            // Shows the keyboard whether or not the input method is active; isActive is only
            // logged.
            imm.showSoftInput(mSearchInput, 0);
            mSearchInput.setCursorVisible(true);
        }
    }

    /**
     * 退出搜索模式，恢复到默认状态
     */
    public void switchToNormalMode() {
        // Repeated calls outside search mode do nothing, so the exit animation runs once per
        // entry.
        if (!mIsSearchMode) {
            return;
        }

        mIsSearchMode = false;

        //隐藏清除按钮
        if (mClearButton.getVisibility() == View.VISIBLE) {
            // The clear button vanishes at once; the cancel text fades out over 150 ms.
            mClearButton.setVisibility(GONE);
        }
        AnimatorSet cancelAndLineAnimation = new AnimatorSet();
        //线条缩短
        ValueAnimator lineFadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        lineFadeAnimator.setDuration(mExitLineDuration);
        lineFadeAnimator.setInterpolator(mExitLineInterpolator);
        lineFadeAnimator.addUpdateListener(mExitLineListener);

        //输入框向右收缩
        ValueAnimator widthAnimator = ValueAnimator.ofFloat(1f, 0f);
        widthAnimator.setDuration(mExitTextDuration);
        widthAnimator.setInterpolator(mExitTextInterpolator);
        widthAnimator.addUpdateListener(mExitTextListener);

        //取消按钮快速淡出
        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeAnimator.setDuration(mExitFadeDuration);
        fadeAnimator.setInterpolator(mExitFadeInterpolator);
        fadeAnimator.addUpdateListener(mCancelAlphaListener);
        fadeAnimator.addListener(mExitFadeListener);

        // The set ends with its longest child at 500 ms, while mExitFadeListener hides the views
        // at 150 ms.
        cancelAndLineAnimation.playTogether(lineFadeAnimator, widthAnimator, fadeAnimator);
        cancelAndLineAnimation.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationFinished(Animator animation) {
                if (mPresenter != null) {
                    // The widget container is re-enabled only once the whole exit animation has
                    // finished.
                    mPresenter.setContainerEnabled(true);
                }
            }
        });
        cancelAndLineAnimation.start();
        Logger.debug(TAG, "switchToNormal anim start");
        hideInput();
        // Cancel can no longer be clicked once search mode ends.
        mCancelText.setClickable(false);
    }

    public void resetIfEmpty() {
        // Public entry point that exits search mode only when the raw text is empty.
        if (mSearchText == null || mSearchText.equals("")) {
            clearSearchInput();
            switchToNormalMode();
        }
    }

    /**
     * 切换到搜索模式
     */
    public void switchToSearchMode() {
        Logger.debug(TAG, "switchToSearchMode mIsSearchMode =" + mIsSearchMode);
        // Runs before the guard, so tapping while already searching still refocuses the field and
        // reshows the keyboard.
        showInput();
        if (mIsSearchMode) {
            return;
        }

        mIsSearchMode = true;
        // Kept invisible until afterTextChanged sees text and makes it visible.
        mClearButton.setVisibility(INVISIBLE);

        mCancelText.setVisibility(VISIBLE);

        // 创建线条动画集合
        AnimatorSet lineAnimatorSet = new AnimatorSet();

        // 线条推进动画（0 到 1 的进度）
        ValueAnimator lineAnimator = ValueAnimator.ofFloat(0f, 1f);
        lineAnimator.setDuration(mSearchModeDuration);
        lineAnimator.setInterpolator(mSearchModeInterpolator);
        lineAnimator.addUpdateListener(mSearchModeLineListener);


        // 取消按钮透明度动画：从 0→1
        ValueAnimator cancelAlphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        cancelAlphaAnimator.setDuration(mCancelAlphaDuration);
        cancelAlphaAnimator.setInterpolator(mCancelAlphaInterpolator);
        cancelAlphaAnimator.addUpdateListener(mCancelAlphaListener);

        // 同时播放线条推进和取消按钮透明度动画
        lineAnimatorSet.playTogether(lineAnimator, cancelAlphaAnimator);
        // The gap opens over 500 ms while the cancel text fades in over the first 250 ms.
        lineAnimatorSet.start();

        Logger.debug(TAG, "switchToSearchMode anim start");
        mCancelText.setClickable(true);
    }

    public final void setCancelAlpha(float value) {
        mCancelText.setAlpha(value);
    }

    //设置监听器
    public void setSearchOnLisener(OnSearchListener onSearchListener) {
        // Used for clear-button and search-box click callbacks.
        mOnSearchListener = onSearchListener;
    }

    //搜索栏相关用户点击监听器接口
    public interface OnSearchListener {

        //清除按钮点击回调
        void onClearClicked();

        //搜索栏点击回调
        void onSearchBoxClicked();
    }
}
