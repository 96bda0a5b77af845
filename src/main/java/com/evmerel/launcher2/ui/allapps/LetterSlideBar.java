/*
 * Draws a vertical column of index letters beside the app drawer and turns touches on it into
 * slide callbacks. The inner Letter view measures and draws the letter list, maps a touch's y to a
 * letter index and a bar offset, and on each draw pushes a size and start margin to the two Bar
 * views registered as its layout listeners. The outer view routes every touch through
 * Letter.getTouchIndex, keeps selectedIndex, moves a floating letter TextView to follow the
 * finger, and cross-fades or swaps the two highlight bars so the visible one sits on the chosen
 * letter. The floating text and the callbacks only work after setLetterTextView and
 * setSlideListener are called; while either is unset, its part is skipped.
 */
package com.evmerel.launcher2.ui.allapps;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.quickstep.utils.FontSizeLimitUtils;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.launcher.config.NavBarManager;
import log2.Logger;
import app.nightmode.NightModeHelper;
import app.launcher.settings.ScreenScaler;
import sysutil.SystemServices;
import app.drawer.DrawerMenuSortAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LetterSlideBar extends FrameLayout {
    private static final String TAG = "LetterSlideBar";

    /**
     * Inflated child that draws the alphabet and resolves touch positions; both bars register with
     * it in initView so it can size them.
     */
    public Letter letters;
    /**
     * Highlight bar currently shown; it and inactiveBar swap roles each time switchBars completes,
     * so neither field stays bound to one view.
     */
    public Bar activeBar;
    public Bar inactiveBar;
    /**
     * Index of the highlighted letter, -1 before any touch; ACTION_UP and ACTION_CANCEL store the
     * raw touch index, which may be -1.
     */
    public int selectedIndex = -1;
    /**
     * Floating label moved by updateLetterTextPosition; while null, that method does nothing.
     */
    public TextView letterTextView;

    public SlideListener slideListener;
    /**
     * Running cross-fade, cancelled and cleared at the start of every switchBars call so only one
     * fade runs at a time.
     */
    public ValueAnimator barAnimator;
    public Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public LetterSlideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterSlideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    /**
     * Inflates the layout into this view and registers both bars as layout listeners of the letter
     * view, so each Letter.onDraw resizes them; the layout must hold views with ids letter, bar
     * and selected_bar of the cast types.
     */
    public final void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.drawer_letter_slide_bar, this, true);
        letters = (Letter) root.findViewById(R.id.letter);
        activeBar = (Bar) root.findViewById(R.id.bar);
        inactiveBar = (Bar) root.findViewById(R.id.selected_bar);
        letters.addLayoutListener(activeBar);
        letters.addLayoutListener(inactiveBar);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Slot 0 holds the touched letter, or -1 off the letters; slot 1 holds the bar translation
        // for that letter, or 0 when there is none.
        int index[] = letters.getTouchIndex(event);
        int newIndex = index[0];
        int offsetY = index[1];
        // While the drawer is in its all-apps menu and this bar is fully transparent, touches are
        // refused so they reach the views behind it.
        if (!LauncherApplication.isQuadeTixProcess() && Launcher.getInstance() != null
                && Launcher.getInstance().isMenuAllApps() && getAlpha() == 0) {
            Logger.debug(TAG, "getAlpha() == 0");
            //Letter slide bar has not displayed.
            return false;
        }
        Logger.debug(TAG, "MotionEvent.action =" + event.getAction() + ", point " + event.getY() + ", index " + newIndex
                + ";oldIndex " + selectedIndex + "; translationY " + offsetY);
        final int oldIndex = selectedIndex;
        final int action = event.getAction();
        // Each branch compares against oldIndex, captured before any change, so moving within the
        // same letter triggers no bar switch and no move callback.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Pressing onto a new letter fades the bars over 100 ms, whereas a move onto a new
                // letter swaps them at once.
                if (newIndex != oldIndex && newIndex != -1) {
                    selectedIndex = newIndex;
                    switchBars(true, offsetY);
                }
                // onSlideStart fires on every press over a letter once an index is held, even if
                // the letter is unchanged.
                if (selectedIndex != -1 && newIndex != -1 && slideListener != null) {
                    updateLetterTextPosition(event.getY());
                    slideListener.onSlideStart(this, selectedIndex);
                }
                // Any touch on the bar closes the soft keyboard.
                SystemServices.getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
                break;
            case MotionEvent.ACTION_MOVE:
                // The floating label follows the finger on every move over a letter, even when the
                // index does not change.
                if (letters != null && letters.letters != null && letters.letters.size() > 0
                        && (newIndex >= 0 && newIndex <= letters.letters.size())) {
                    updateLetterTextPosition(event.getY());
                }

                if (newIndex != oldIndex && newIndex != -1) {
                    selectedIndex = newIndex;
                    switchBars(false, offsetY);
                    if (slideListener != null) {
                        slideListener.onSlideMove(this, selectedIndex, event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A lift outside the letters leaves selectedIndex at -1, and onSlideEnd receives
                // -1.
                selectedIndex = newIndex;
                if (slideListener != null) {
                    slideListener.onSlideEnd(this, selectedIndex);
                }
                break;
        }
        // All events that pass the alpha check are consumed, including those off the letters, so
        // child views never receive them.
        return true;
    }

    /**
     * Receives the bar size and start margin computed in Letter.onDraw; width and height are
     * passed the same value.
     */
    public interface BarLayoutListener {
        void setLayout(int width, int height, int margin);
    }

    /**
     * Moves the visible bar onto selectedIndex; for an index past the end of the list,
     * computeTranslationY returns -1 and that becomes the translation.
     */
    public void updateBarPosition() {
        if (activeBar != null && letters != null) {
            activeBar.setTranslationY(letters.computeTranslationY(selectedIndex));
        }
    }

    public void updateLetterTextPosition(float y) {
        if (letterTextView != null && activeBar != null) {
            int[] positionInWindow = new int[2];
            getLocationInWindow(positionInWindow);
            // Window y of the label's top: touch y minus half the label height (integer division)
            // plus this view's top in the window. For example, y 300, a label 60 tall and a view
            // top of 200 give 300 - 30 + 200 = 470.
            final float barPosY = y - letterTextView.getHeight() / 2 + positionInWindow[1];
            // With the navigation keys on, a position that would put the label within its own
            // height of the nav bar is dropped, and the label stays where it was.
            if (NavBarManager.getInstance().isNavKeyOn()) {
                final int bottomNavBarHeight = NavBarManager.getInstance().getNavKeyHeight();
                if (barPosY >= LauncherEnvironmentManager.getInstance().getScreenHeight()
                    - bottomNavBarHeight - letterTextView.getHeight()) {
                    return;
                }
            }
            letterTextView.setTranslationY(barPosY);
            letterTextView.bringToFront();
        }
    }

    /**
     * Moves the hidden bar to offsetY and then makes it the visible one. With immediate true the
     * two bars fade over 100 ms and the fields swap only when the fade ends; otherwise the alphas
     * flip and the fields swap at once.
     */
    @SuppressLint("NewApi")
    public final void switchBars(boolean immediate, int offsetY) {
        // Cancelling a running fade calls its cancel handler and then its end handler, so the
        // earlier swap completes before this switch begins.
        if (barAnimator != null) {
            barAnimator.cancel();
            barAnimator = null;
        }
        if (activeBar == null || inactiveBar == null) {
            return;
        }
        // The hidden bar is placed before it is shown, so it never appears over its old letter.
        inactiveBar.setTranslationY(offsetY);
        if (immediate) {
            barAnimator = ValueAnimator.ofFloat(0, 1);
            barAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // value runs from 0 to 1, fading the current bar out while the new one fades
                    // in.
                    float value = (float) animation.getAnimatedValue();
                    activeBar.setAlpha(1.0f - value);
                    inactiveBar.setAlpha(value);
                }
            });
            barAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The incoming bar is hidden at the start, so the fade begins from zero.
                    inactiveBar.setAlpha(0);
                    Logger.debug(TAG, "mBarAnim start");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The alphas are pinned to their final values before the fields swap, so
                    // activeBar names the bar now shown.
                    inactiveBar.setAlpha(1);
                    activeBar.setAlpha(0);
                    //Swap active bar and inactive bar
                    Bar swapbar = activeBar;
                    activeBar = inactiveBar;
                    inactiveBar = swapbar;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // The fields have not swapped yet at this point, so this restores the old bar;
                    // the end handler that follows then completes the swap.
                    activeBar.setAlpha(1);
                    inactiveBar.setAlpha(0);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            barAnimator.setInterpolator(interpolator);
            barAnimator.setDuration(100);
            barAnimator.start();
        } else {
            // Without animation the bars swap roles immediately.
            inactiveBar.setAlpha(1);
            activeBar.setAlpha(0);
            Bar swapbar = activeBar;
            activeBar = inactiveBar;
            inactiveBar = swapbar;
        }
    }

    /**
     * Puts the highlight back on the first letter and makes the letters and the visible bar fully
     * opaque; needs initView to have set all three child fields.
     */
    public void resetView() {
        selectedIndex = 0;
        activeBar.setTranslationY(letters.computeTranslationY(selectedIndex));
        activeBar.setAlpha(1f);
        letters.setAlpha(1f);
        inactiveBar.setAlpha(0f);
        invalidate();
    }

    /**
     * Selects the first letter and moves the bar there without changing any alpha.
     */
    public void resetIndex() {
        selectedIndex = 0;
        updateBarPosition();
    }

    public void refreshColor() {
        letters.refreshColor();
    }

    /**
     * Returning true tells the framework this view applies alpha itself; setAlpha below passes the
     * value on to the children.
     */
    @Override
    public boolean onSetAlpha(int alpha) {
        return true;
    }

    /**
     * Gives the letters and the visible bar the same alpha; the hidden bar is left as it is, so it
     * stays out of sight.
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        letters.setAlpha(alpha);
        activeBar.setAlpha(alpha);
    }

    public void setAlphabet(List<String> alphabets) {
        if (letters != null) {
            letters.setAlphabet(alphabets);
        }
    }

    public void setLetterTextView(TextView letterTextView) {
        this.letterTextView = letterTextView;
    }

    public void setSlideListener(SlideListener l) {
        slideListener = l;
    }

    /**
     * Replaces the requested visibility based on launcher state. The bar is hidden when the letter
     * bar is disabled, in multi-window mode, or on the second drawer tab. On the first tab it
     * shows in the all-apps menu, and in the all-apps state only when the sort adapter reports
     * status 0. The request passes through unchanged when there is no launcher, on other tabs, or
     * in other states.
     */
    @Override
    public void setVisibility(int visibility) {
        if (!LauncherEnvironmentManager.getInstance().isLetterBarEnabled()) {
            super.setVisibility(View.INVISIBLE);
            return;
        }

        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            super.setVisibility(visibility);
            return;
        }
        final boolean isInMultiWindowMode = launcher.isInMultiWindowMode();
        if (isInMultiWindowMode) {
            super.setVisibility(View.INVISIBLE);
        } else if (launcher.getDrawerContainer() != null) {
            final int tabLayoutPosition = launcher.getDrawerContainer().getTabLayoutPosition();
            if (tabLayoutPosition == -1) {
                return;
            }
            DrawerMenuSortAdapter mMenuSortAdapter = launcher.getDrawerContainer().getSortChangeAdapter();
            switch (tabLayoutPosition) {
                case 0:
                    if (launcher.isMenuAllApps()) {
                        super.setVisibility(View.VISIBLE);
                    } else if (launcher.isAllAppsState()) {
                        final boolean visible = mMenuSortAdapter != null
                                && mMenuSortAdapter.getSortStatus() == 0;
                        if (visible) {
                            super.setVisibility(View.VISIBLE);
                        } else {
                            super.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        super.setVisibility(visibility);
                    }
                    break;
                case 1:
                    super.setVisibility(View.INVISIBLE);
                    break;
                default:
                    super.setVisibility(visibility);
                    break;
            }
        }
    }

    /**
     * Callbacks from dispatchTouchEvent: start on a press over a letter, move on each change of
     * letter, and end on release or cancel with the final index, which may be -1.
     */
    public interface SlideListener {
        void onSlideStart(View view, int index);

        void onSlideMove(View view, int index, MotionEvent event);

        void onSlideEnd(View view, int index);
    }

    /**
     * Highlight behind the selected letter, drawn only through its shadow background drawable;
     * Letter sizes and places it through setLayout.
     */
    public static class Bar extends View implements BarLayoutListener {
        public Bar(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public Bar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setBarBackground(context);
        }

        public final void setBarBackground(Context context) {
            Drawable barBackground = context.getDrawable(R.drawable.letter_scrollbar_shadow);
            setBackground(barBackground);
        }

        /**
         * Writes new params only when size or start margin has changed, because Letter.onDraw
         * calls this on every draw and setLayoutParams requests a new layout; the parent must be a
         * FrameLayout.
         */
        @Override
        public void setLayout(int width, int height, int margin) {
            ViewGroup.LayoutParams params = getLayoutParams();
            FrameLayout.LayoutParams barLayoutParams = (FrameLayout.LayoutParams) params;
            if ((barLayoutParams.width != width) || (barLayoutParams.height != height)
                    || (barLayoutParams.getMarginStart() != margin)) {
                barLayoutParams.width = width;
                barLayoutParams.height = height;
                barLayoutParams.setMarginStart(margin);
                setLayoutParams(barLayoutParams);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
    }

    /**
     * Draws the letter list in a column and maps y positions to letters; letterHeight and startY,
     * recomputed in onLayout and onDraw, are the shared geometry used by drawing,
     * computeTranslationY and getTouchIndex.
     */
    public static class Letter extends View {
        public int textSize;
        public int textColor = Color.BLACK;
        public int alternateTextColor;
        public Paint paint = new Paint();
        public List<String> letters = new ArrayList<String>();
        public List<BarLayoutListener> layoutListeners;

        public float letterHeight;
        public float barWidth;

        public float startY;
        /**
         * Height of one text line taken from the paint's font metrics, truncated to whole pixels.
         */
        public float fontHeight;
        public float fontScale = 1.0f;
        public float hashWidth;
        public float textX;
        /**
         * Static, so all Letter instances share the gap last set by any onMeasure.
         */
        public static float savedGap;
        public static float gap;

        public Letter(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public Letter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            initPaint(context, attrs);
        }

        /**
         * Reads text size and colour from the LetterSlideBar styleable, with 12 dp as the fallback
         * size, and caps the size for large system font levels. On tablets the size is then
         * multiplied by ScreenScaler's fixed scale and the bar is 42 px. The fontHeight and
         * hashWidth measured at the end feed onMeasure.
         */
        public final void initPaint(Context context, AttributeSet attrs) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LetterSlideBar);
            int prectextSize = a.getDimensionPixelSize(R.styleable.LetterSlideBar_android_textSize,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
                            .getDisplayMetrics()));
            Logger.debug(TAG, "pretextSize = " + prectextSize);
            // Current font levels above this one are capped to the system scale of this level.
            final int fontLevel = 6;
            textSize = getLimitedTextSize(context, fontLevel, prectextSize);
            Logger.debug(TAG, "new textSize = " + textSize);
            textColor = a.getColor(R.styleable.LetterSlideBar_android_textColor,
                    getResources().getColor(R.color.all_apps_scroller_text_color));
            alternateTextColor = getResources().getColor(R.color.all_apps_scroller_text_alternate_color);

            // The TypedArray goes back to its pool here and must not be read afterwards.
            a.recycle();

            barWidth = dpToPx(14);
            if (ScreenScaler.getInstance().isTablet()) {
                fontScale = ScreenScaler.getInstance().getFixedScale(true);
                textSize = (int) (textSize * fontScale);
                barWidth = 42;
            }

            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            if (NightModeHelper.isNightMode()) {
                paint.setColor(alternateTextColor);
            } else {
                paint.setColor(textColor);
            }
            Paint.FontMetrics metrics = paint.getFontMetrics();
            fontHeight = (int) (metrics.bottom - metrics.top);
            hashWidth = (int) paint.measureText("#");
        }

        /**
         * When the current system font level exceeds level and lies within the table, divides out
         * the current font scale and applies the table scale for level. For example, 36 px at font
         * scale 1.5 with a table entry of 1.2 gives 36 / 1.5 * 1.2 = 28.8, rounded up to 29.
         * Otherwise the size is kept; if a lookup throws, limitSize stays 0 and the method returns
         * 0.
         */
        public static int getLimitedTextSize(Context context, int level, int oldTextSize) {
            float limitSize = 0;
            try {
                int currentFontLevel = FontSizeLimitUtils.getCurFontLevel(context);
                float[] sysLevel = FontSizeLimitUtils.getSysLevel();
                if (level > 0 && currentFontLevel > level && currentFontLevel > 0
                        && currentFontLevel <= sysLevel.length) {
                    limitSize = oldTextSize / context.getResources().getConfiguration().fontScale
                            * sysLevel[level - 1];
                    Logger.debug(TAG, "currentFontLevel: " + currentFontLevel + " limitSize: " + limitSize);
                } else {
                    limitSize = oldTextSize;
                }
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "resetFontsizeIfneeded error: ", e);
            }
            int result = (int) Math.ceil(limitSize);
            return result;
        }

        /**
         * Calls Paint's hidden updatePaint through reflection, then reapplies typeface, alignment,
         * antialiasing and size; if the reflection throws, the error is logged and none of these
         * settings are reapplied.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            try {
                Method method = Paint.class.getDeclaredMethod("updatePaint");
                method.setAccessible(true);
                method.invoke(paint);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setAntiAlias(true);
                paint.setTextSize(textSize);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "onConfigurationChanged e: ", e);
            }
        }

        /**
         * Chooses the night or day colour and redraws; call this after the night-mode state
         * changes.
         */
        public void refreshColor() {
            if (paint == null) {
                return;
            }

            if (NightModeHelper.isNightMode()) {
                paint.setColor(alternateTextColor);
            } else {
                paint.setColor(textColor);
            }
            invalidate();
        }

        /**
         * Copies the entries, so later changes to the caller's list do not show; the layout
         * request updates the measured height, and postInvalidate schedules a redraw.
         */
        public void setAlphabet(List<String> letterList) {
            if (letterList != null) {
                letters.clear();
                letters.addAll(letterList);
                requestLayout();
                postInvalidate();
            }
        }

        /**
         * AT_MOST caps the preferred size at the given size, EXACTLY takes the given size, and any
         * other mode keeps the preferred size; for example, preferred 500 under AT_MOST 400 gives
         * 400.
         */
        public final int resolveMeasuredSize(int measureSpec, int preferred) {
            int result = 0;
            final int mode = MeasureSpec.getMode(measureSpec);
            final int size = MeasureSpec.getSize(measureSpec);

            switch (mode) {
                case MeasureSpec.AT_MOST:
                    result = Math.min(preferred, size);
                    break;
                case MeasureSpec.EXACTLY:
                    result = size;
                    break;
                case MeasureSpec.UNSPECIFIED:
                default:
                    result = preferred;
                    break;
            }
            return result;
        }

        /**
         * Adding 0.5 rounds to nearest for callers that cast to int: at density 2.75, 14 dp gives
         * 39.0 and 2 dp gives 6.0.
         */
        public final float dpToPx(int dp) {
            float density = getResources().getDisplayMetrics().density;
            return (float) (density * dp + 0.5f);
        }

        /**
         * Asks for the width of "#" plus the gap, and for one line height plus gap per letter,
         * both plus padding; for example, 27 letters with fontHeight 40 and gap 6 ask for 27 * 46
         * = 1242 px of height.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            gap = (int) dpToPx(2);
            if (ScreenScaler.getInstance().isTablet()) {
                gap = 6;
            }
            savedGap = gap;
            // The letterHeight set here is replaced by onLayout once the view is laid out.
            letterHeight = fontHeight + gap;
            int width = (int) (hashWidth + gap + getPaddingLeft() + getPaddingRight());
            int height = (int) (letters.size() * (fontHeight + gap) + getPaddingTop() + getPaddingBottom());
            width = resolveMeasuredSize(widthMeasureSpec, width);
            height = resolveMeasuredSize(heightMeasureSpec, height);

            setMeasuredDimension(width, height);
        }

        /**
         * Recomputes startY and letterHeight for the laid-out size. With up to 30 letters each
         * slot gets a fixed 16 dp (48 px on tablets); more letters share the padded height evenly;
         * either way the slots shrink if they would not fit. For example, at density 2.75 slots
         * are 44 px, and 27 * 44 = 1188 exceeds a realHeight of 1000, so letterHeight becomes 1000
         * / 27 = 37 by integer division.
         */
        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            final int lettersize = letters.size();
            // With no letters the earlier geometry is kept.
            if (lettersize == 0) {
                return;
            }
            int height = getHeight();

            startY = getResources().getDimension(R.dimen.letter_scroll_bar_margin_top);
            if (ScreenScaler.getInstance().isTablet()) {
                startY = 21;
            }
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            startY += paddingTop;

            int realHeight = height - paddingBottom - paddingTop;
            if (lettersize <= 30) {
                letterHeight = (int) dpToPx(16);
                if (ScreenScaler.getInstance().isTablet()) {
                    letterHeight = 48;
                }
            } else {
                letterHeight = realHeight / lettersize;
            }
            if (letterHeight * lettersize > realHeight) {
                letterHeight = realHeight / lettersize;
            }
        }

        /**
         * Repeats the layout geometry so drawing matches the current letter count, draws each
         * letter in its slot, and then passes the bar size and start margin to the listeners.
         */
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            final int lettersize = letters.size();
            if (lettersize == 0) {
                return;
            }
            int width = getWidth();
            int height = getHeight();

            startY = getResources().getDimension(R.dimen.letter_scroll_bar_margin_top);
            if (ScreenScaler.getInstance().isTablet()) {
                startY = 21;
            }
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            startY += paddingTop;

            int realHeight = height - paddingBottom - paddingTop;
            if (lettersize <= 30) {
                letterHeight = (int) dpToPx(16);
                if (ScreenScaler.getInstance().isTablet()) {
                    letterHeight = 48;
                }
            } else {
                letterHeight = realHeight / lettersize;
            }
            if (letterHeight * lettersize > realHeight) {
                letterHeight = realHeight / lettersize;
            }

            // Text is centred 2 dp left of the view's middle, since the paint aligns text to
            // CENTER.
            textX = width / 2.0f - dpToPx(2);
            for (int i = 0; i < lettersize; i++) {
                String letter = letters.get(i);
                // The baseline sits at the middle of slot i: with letterHeight 37 and startY 50,
                // letter 3 is drawn at 111 + 50 + 18.5 = 179.5.
                float y = i * letterHeight + startY + letterHeight / 2.0f;
                canvas.drawText(letter, textX, y, paint);
            }

            // update the layout of the bars
            int shadowX = (int) (Math.max(0, ((width - barWidth) / 2)) - dpToPx(2));
            // shadowX places the bar 2 dp left of the centred position, never starting from a
            // negative offset; the bars are resized only when listeners exist.
            if (layoutListeners == null) {
                return;
            }

            // For right-to-left locales the start margin comes from textX instead of the centring
            // formula.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                    == View.LAYOUT_DIRECTION_RTL) {
                shadowX = (int) (textX / 2.0f + dpToPx(2));
            }
            int barWidthMargin = (int) barWidth;
            Logger.debug(TAG, "shadowX " + shadowX + ", barWidth " + barWidthMargin + ", lettex " + textX);
            // Each bar is square, barWidth on a side.
            for (BarLayoutListener l : layoutListeners) {
                l.setLayout(barWidthMargin, barWidthMargin, shadowX);
            }
        }

        /**
         * Creates the list on first use; null listeners are ignored and duplicates are kept.
         */
        public void addLayoutListener(BarLayoutListener l) {
            if (layoutListeners == null) {
                layoutListeners = new ArrayList<>(2);
            }
            if (l != null) {
                layoutListeners.add(l);
            }
        }

        /**
         * Returns the bar's top: the slot centre minus 0.7 of the larger of barWidth and
         * fontHeight. Negative indexes clamp to 0, and indexes past the end return -1. For
         * example, index 2, letterHeight 44, startY 50, barWidth 39 and fontHeight 40 give 160 -
         * 28 = 132.
         */
        public int computeTranslationY(int selectedIndex) {
            if (selectedIndex < 0) {
                selectedIndex = 0;
            } else if (selectedIndex >= letters.size()) {
                return -1;
            }
            float translationY = (int) (selectedIndex * letterHeight + startY + letterHeight
                    / 2.0f) - (Math.max(barWidth, fontHeight)) * 0.7f;
            Logger.debug(TAG, "currentLetterHeight:" + letterHeight + ",startY"
                    + startY
                    + ", translationY =" + translationY + ", currentShadowWidth =" + barWidth
                    + ", fontHeight =" + fontHeight);
            return (int) translationY;
        }

        /**
         * Divides the touch's distance below startY by letterHeight; a touch above startY or past
         * the last letter gives index -1 and offset 0. For example, y 200, startY 50 and
         * letterHeight 44 give 150 / 44, which truncates to index 3.
         */
        public int[] getTouchIndex(MotionEvent event) {
            int newIndex = -1;
            int offsetY = 0;
            int result[] = new int[2];
            float y = event.getY() - startY;
            int lettersize = letters.size();
            if (y > 0) {
                // Before measurement letterHeight is 0, so the float division yields infinity; its
                // int cast fails the size check and the index stays -1.
                int index = (int) (y / letterHeight);
                if (index < lettersize) {
                    newIndex = index;
                    offsetY = computeTranslationY(newIndex);
                } else {
                    Logger.debug(TAG, "index " + index + ", it scroll range not in letters");
                }
            }
            result[0] = newIndex;
            result[1] = offsetY;
            return result;
        }

    }
}
