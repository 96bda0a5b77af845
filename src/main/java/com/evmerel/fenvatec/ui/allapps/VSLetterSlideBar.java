/*
 * A vertical alphabet index. An inner Letter view draws a list of strings in evenly spaced rows
 * and maps a touch Y to a row index, and two Bar views act as a highlight that cross-fades from
 * row to row. The outer FrameLayout inflates one Letter and two Bars and registers both Bars with
 * Letter, so each Letter draw sizes and places them. It handles every touch itself: it asks Letter
 * for the row and bar offset, moves the hidden Bar there, swaps the bar roles in animateBar, moves
 * an external preview TextView, and reports start, move and end to a SlideListener. setVisibility
 * replaces the requested visibility according to the launcher's drawer state.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmerel.launcher2.AttrResources;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.changed.state.ChangeStateManager;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.ui.quadetix.tablayout.VSTabLayout;
import com.evmerel.fenvatec.util.input.InputMethodUtils;
import com.evmerel.fenvatec.util.log.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Letter slide bar
 */
public class VSLetterSlideBar extends FrameLayout {

    private Letter letter;

    /**
     * The bar currently shown; animateBar swaps it with nextBar, so either Bar instance can hold
     * either role.
     */
    private Bar currentBar;
    /**
     * The hidden bar, which animateBar moves to the new row and fades in before the two references
     * are swapped.
     */
    private Bar nextBar;
    /**
     * -1 means no row is selected; reset and resetIndex set it to 0, and ACTION_UP or
     * ACTION_CANCEL outside every row can set it back to -1.
     */
    private int selectedIndex = -1;
    /**
     * Holds the running cross-fade, if any; animateBar cancels it before starting another, so at
     * most one runs at a time.
     */
    private ValueAnimator animator;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private SlideListener slideListener;
    private TextView letterTextView;


    /**
     * Callback through which Letter pushes a bar size and start margin to each Bar during its
     * draw.
     */
    private interface BarLayoutListener {
        void layout(int width, int height, int horizontalLeftMargin);
    }

    /**
     * Every position passed here is an index into the alphabet list given to setAlphabet.
     */
    public interface SlideListener {
        void onSlideStart(View view, int position);

        void onSlideMove(View view, int position, MotionEvent event);

        void onSlideEnd(View view, int position);
    }

    public VSLetterSlideBar(Context context) {
        this(context, null);
    }

    public VSLetterSlideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSLetterSlideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {

        // The inflated layout must contain a Letter with id letter_slide and Bars with ids
        // current_bar and next_bar, or the casts and later calls fail.
        final View view = LayoutInflater.from(context).inflate(R.layout.virtual_system_all_app_letter_slider_bar, this, true);

        letter = (Letter) view.findViewById(R.id.letter_slide);
        currentBar = (Bar) view.findViewById(R.id.current_bar);
        nextBar = (Bar) view.findViewById(R.id.next_bar);

        // Both bars are registered, so both get the same square size and margin and only their
        // translationY differs.
        letter.addShadowListener(currentBar);
        letter.addShadowListener(nextBar);
    }

    /**
     * Animate the bar translateY and alpha
     *
     * @param animate   whether animate or not
     * @param y         the offset of bar on Y axis
     */
    private void animateBar(boolean animate, int y) {

        // If the old animation is still running, Android sends onAnimationCancel and then
        // onAnimationEnd, so its pending swap still completes before the new move starts.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (currentBar == null || nextBar == null) {
            return;
        }

        // Only the hidden bar moves; the visible one stays on the old row until the fade or swap
        // hides it.
        nextBar.setTranslationY(y);

        if (animate) {
            // The animated value runs from 0 to 1: the current bar fades out as the next bar fades
            // in.
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (float) animation.getAnimatedValue();
                    currentBar.setAlpha(1 - v);
                    nextBar.setAlpha(v);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Hides nextBar at the start so it does not show at full alpha on its new row
                    // before the first frame.
                    nextBar.setAlpha(0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Commits the fade and swaps the references, so currentBar always names the
                    // visible bar and the next call moves the one that is now hidden.
                    nextBar.setAlpha(1f);
                    currentBar.setAlpha(0f);
                    Bar tmp = currentBar;
                    currentBar = nextBar;
                    nextBar = tmp;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    currentBar.setAlpha(1f);
                    nextBar.setAlpha(0f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setInterpolator(interpolator);
            animator.setDuration(100);
            animator.start();
        } else {
            // The instant path, used on ACTION_MOVE, does the same swap with no fade, so fast
            // drags never wait on an animation.
            nextBar.setAlpha(1f);
            currentBar.setAlpha(0f);
            Bar tmp = currentBar;
            currentBar = nextBar;
            nextBar = tmp;
        }
    }

    public void reset() {
        // Snaps back to the first row with no animation; with an empty alphabet getLetterY returns
        // -1 and the bar goes to -1.
        selectedIndex = 0;
        currentBar.setTranslationY(letter.getLetterY(selectedIndex));
        currentBar.setAlpha(1.0f);
        letter.setAlpha(1.0f);
        nextBar.setAlpha(0.0f);

        invalidate();
    }

    /**
     * Move the letter right text on Y axis
     * @param moveY the offset in Y axis
     */
    public void moveLetterText(float moveY){
        // The preview TextView must first be set through setLetterTextView; until then this does
        // nothing.
        if (letterTextView == null || currentBar == null) {
            return;
        }
        int[] location = new int[2];
        getLocationInWindow(location);
        // Turns the local touch Y into window coordinates and centres the preview on the finger;
        // for example moveY 200, preview height 40 and window top 300 give 200 - 20 + 300 = 480.
        float y = moveY - letterTextView.getHeight() / 2 + location[1];
        // With a bottom margin active, a Y that would push the preview into that margin is ignored
        // and the preview keeps its last position; for example screen height 2000, margin 100 and
        // height 40 reject any y of 1860 or more.
        if(ChangeStateManager.getInstance().hasBottomMargin()){
            int bottomMargin = ChangeStateManager.getInstance().getBottomMargin();
            if(y >= (FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight() -
                    bottomMargin - letterTextView.getHeight())){
                return;
            }
        }
        letterTextView.setTranslationY(y);
        // Brings the preview above its siblings so the bar's parent does not cover it.
        letterTextView.bringToFront();
    }

    public void updateBarTranslation(){
        // Re-syncs the visible bar after Letter's row geometry changes; a selectedIndex of -1 is
        // clamped to row 0 inside getLetterY.
        if(currentBar != null && letter != null){
            currentBar.setTranslationY(letter.getLetterY(selectedIndex));
        }
    }

    public void resetIndex() {
        // Unlike reset, this leaves every alpha as it is and moves only the visible bar.
        this.selectedIndex = 0;
        updateBarTranslation();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // result[0] is -1 when the touch is above the first row or past the last one, and
        // result[1] is then 0.
        int[] result = letter.getLetterIndexAndY(ev);
        int index = result[0];
        int translationY = result[1];

        // A fully transparent bar returns false, so the touch is not consumed here.
        if (getAlpha() == 0f) {
            return false;
        }

        Logger.debug("LetterSlideBar", "MotionEvent.action =" + ev.getAction()
                + ", point " + ev.getY() + ", index " + index + ";oldIndex " + selectedIndex + "; translationY "
                + translationY);

        // Kept so each case can tell whether the finger has reached a different row.
        int oldIndex = selectedIndex;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press on a new row fades the bar over; a press outside the rows leaves the
                // highlight where it was.
                if (index != oldIndex && index != -1) {
                    selectedIndex = index;
                    animateBar(true, translationY);
                }
                // The preview moves and onSlideStart fires only when a listener is set and the
                // press landed on a row.
                if (selectedIndex != -1 && index != -1) {
                    if (slideListener != null) {
                        moveLetterText(ev.getY());
                        slideListener.onSlideStart(this, selectedIndex);
                    }
                }
                // Hides the soft keyboard using this view's window token on every press.
                InputMethodUtils.getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
                break;
            case MotionEvent.ACTION_MOVE:
                // The preview follows the finger only while the alphabet is non-empty and the
                // touch maps to a row; index -1 fails the index >= 0 check.
                if(letter != null && letter.letters != null
                        && letter.letters.size() > 0 && index >= 0 && index <= letter.letters.size()){
                    moveLetterText(ev.getY());
                }
                // A move changes the bar and calls onSlideMove only when the row changes, so the
                // listener sees each row once each time the finger enters it.
                if (index != oldIndex && index != -1) {
                    selectedIndex = index;
                    animateBar(false, translationY);
                    if (slideListener != null) {
                        slideListener.onSlideMove(this, selectedIndex, ev);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Stores the raw index, so a release outside the rows passes -1 to onSlideEnd and
                // makes the next press on any row count as a change.
                selectedIndex = index;
                if (slideListener != null) {
                    slideListener.onSlideEnd(this, selectedIndex);
                }
                break;
            default:
                break;
        }

        // super.dispatchTouchEvent is never called, so the child Letter and Bars never get touch
        // events; every event is consumed here.
        return true;
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        // Returning true tells the framework this view applies alpha itself, so there is no
        // offscreen alpha pass; setAlpha pushes the value to the children instead.
        return true;
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Only letter and currentBar get the value; nextBar keeps its cross-fade alpha, which
        // stays hidden.
        letter.setAlpha(alpha);
        currentBar.setAlpha(alpha);
    }

    public void setAlphabet(List<String> letters) {
        if (letter != null) {
            // A null list is ignored inside Letter, which keeps the previous alphabet.
            letter.setAlphabet(letters);
        }
    }

    public void setLetterTextView(TextView textView) {
        this.letterTextView = textView;
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Outside drawer style the bar is always INVISIBLE, whatever is requested; a requested
        // GONE can also be turned into VISIBLE or INVISIBLE below.
        if(FenvaTecLauncherEnvironmentManager.getInstance().isDrawerStyle()){
            FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
            if(launcher == null){
                super.setVisibility(visibility);
                return;
            }

            // Multi-window mode always hides the bar.
            if(launcher.isInMultiWindowMode()){
                super.setVisibility(INVISIBLE);
                return;
            }

            // Without a drawer tab layout the visibility is left unchanged
            if (launcher.getDrawerContainer() == null
                    || launcher.getDrawerContainer().getTabLayout() == null) {
                return;
            }
            final VSTabLayout drawerTab = launcher.getDrawerContainer()
                    .getTabLayout();
            final SortChangeAdapter sortChangeAdapter = launcher.getDrawerContainer()
                    .getSortChangeAdapter();
            // On the first tab the bar is forced VISIBLE in the menu all-apps state, and in the
            // all-apps state only when the sort adapter reports sort type 0; any other state keeps
            // the requested value.
            if(drawerTab.getCurrentPos() == 0){
                if(launcher.isMenuAllAppsState()){
                    super.setVisibility(VISIBLE);
                    return;
                }else if(launcher.isAllAppsState()){
                    if (sortChangeAdapter != null){
                        // A null adapter or any sort type other than 0 falls through to the
                        // INVISIBLE at the end.
                        if(sortChangeAdapter.getSortType() == 0){
                            super.setVisibility(VISIBLE);
                            return;
                        }
                    }
                }else{
                    super.setVisibility(visibility);
                    return;
                }
            }else if(drawerTab.getCurrentPos() == 1){
                // the second tab always hides the bar
            }else{
                super.setVisibility(visibility);
                return;
            }
        }
        // Reached outside drawer style, on the second tab, or in the all-apps state without sort
        // type 0.
        super.setVisibility(INVISIBLE);
    }

    /**
     * Letter shadow view
     */
    public static class Bar extends View implements BarLayoutListener {

        public Bar(Context context) {
            this(context, null);
        }

        public Bar(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public Bar(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initBackground(context);
        }

        public Bar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            initBackground(context);
        }

        private void initBackground(Context context) {
            // The drawable is the bar's whole look; onDraw adds nothing beyond View's own drawing.
            setBackground(context.getDrawable(R.drawable.letter_slide_bar));
        }

        @Override
        public void layout(int width, int height, int horizontalLeftMargin) {

            // Called from Letter.onDraw; the layout params must be FrameLayout.LayoutParams, and
            // setLayoutParams requests a new layout pass.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.width = width;
            params.height = height;
            params.setMarginStart(horizontalLeftMargin);
            setLayoutParams(params);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
    }

    /**
     * 字母view
     */
    public static class Letter extends View {

        private Paint paint = new Paint();
        private int color = Color.BLACK;
        /**
         * Text size in pixels, from styleable index 0, defaulting to 12dp.
         */
        private int textSize;
        private float charWidth;
        /**
         * Full line height from font metrics, truncated to whole pixels; it sets the measured row
         * height and the bar offset in getLetterY.
         */
        private float fontHeight;
        /**
         * Y of the first row's top: a dimension resource plus top padding, recomputed in onLayout
         * and onDraw.
         */
        private float startY;
        /**
         * Row pitch; onMeasure sets it to font height plus 2dp, and onLayout and onDraw then
         * replace it with the fitted value.
         */
        private float letterHeight;
        /**
         * Horizontal centre for the text, shifted 2dp toward the start.
         */
        private float letterX;
        private List<String> letters = new ArrayList<String>();

        private float itemWidth;
        private float itemHeight;
        private float scale = 1.0f;
        /**
         * Bar side length of 14dp; it also sets how far getLetterY lifts the bar above a row
         * centre.
         */
        private float barWidth;
        private List<BarLayoutListener> shadowListeners;

        /**
         * Returns the desired size limited by the parent: AT_MOST caps it (500 under a 400 limit
         * gives 400), EXACTLY takes the spec size, and UNSPECIFIED keeps the desired size.
         */
        private int resolveMeasuredSize(int measureSpec, int size) {
            final int specMode = MeasureSpec.getMode(measureSpec);
            final int specSize = MeasureSpec.getSize(measureSpec);
            switch (specMode) {
                case MeasureSpec.AT_MOST:
                    size = Math.min(size, specSize);
                    break;
                case MeasureSpec.EXACTLY:
                    size = specSize;
                    break;
                default:
                    break;
            }
            return size;
        }

        public Letter(Context context) {
            this(context, null);
        }

        public Letter(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public Letter(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initAttrs(context, attrs);
        }

        public Letter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            initAttrs(context, attrs);
        }

        private void initAttrs(Context context, AttributeSet attrs) {

            final TypedArray array = context.obtainStyledAttributes(attrs,
                    AttrResources.LinearPagedViewStyleable.LetterSlideBar);
            // Styleable index 0 is the text size and index 1 the colour, in the order of the
            // LetterSlideBar styleable array.
            textSize = array.getDimensionPixelSize(0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
            Logger.info("LetterSlideBar", "textSize = " + textSize);
            color = array.getColor(1,
                    getResources().getColor(R.color.allapp_indexer_letter_color));
            array.recycle();
            barWidth = dp(14);

            //初始化画笔
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setColor(color);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // charWidth is the width of "#", used as the column width in onMeasure.
            fontHeight = (int) (fontMetrics.bottom - fontMetrics.top);
            charWidth = (int) (paint.measureText("#"));
        }

        private float dp(int dp) {
            float density = getResources().getDisplayMetrics().density;
            // Adds 0.5 so a later int cast rounds; for example 14dp at density 3 gives 42.5, and
            // barWidth keeps that fraction until onDraw truncates it to 42.
            return dp * density + 0.5f;
        }

        /**
         * 获取字母Y轴位置
         */
        public int getLetterY(int i) {

            // A negative index is clamped to row 0; an index at or past the end returns -1, so an
            // empty alphabet always gives -1.
            if (i < 0) {
                i = 0;
            } else if (i >= letters.size()) {
                return -1;
            }

            // Row centre; for example letterHeight 48, startY 30 and i = 2 give 96 + 30 + 24 =
            // 150.
            int y = (int) (letterHeight * i + startY + letterHeight / 2);
            Logger.debug("LetterSlideBar", "currentLetterHeight:" + letterHeight + ",startY" + startY);
            // Lifts the bar by 0.7 times the larger of barWidth and fontHeight; with 42.5 and 44
            // the example gives 150 - 30.8, which is 119.
            return (int) (y - Math.max(barWidth, fontHeight) * 0.7f);
        }

        public void addShadowListener(BarLayoutListener shadowListener) {
            // The list is created on first use; null listeners are skipped, but adding the same
            // listener twice lays it out twice.
            if (shadowListeners == null) {
                shadowListeners = new ArrayList<BarLayoutListener>(2);
            }
            if (shadowListener != null) {
                shadowListeners.add(shadowListener);
            }
        }

        public int[] getLetterIndexAndY(MotionEvent event) {

            int[] result = new int[2];
            // Y relative to the first row's top; a touch at or above startY leaves the index at
            // -1.
            final float y = event.getY() - startY;
            final int length = letters.size();
            int index = -1;
            int position = -1;

            int offsetY = 0;

            if (y > 0) {
                // Truncating division picks the row; for example startY 30, letterHeight 48 and a
                // touch at 130 give 100 / 48 = 2. A row past the last one keeps -1 and offset 0.
                index = (int) (y / letterHeight);
                if (index < length) {
                    position = index;
                    offsetY = getLetterY(position);
                } else {
                    Logger.debug("LetterSlideBar", "index " + index + ", it scroll range not in letters");
                }
            }
            result[0] = position;
            result[1] = offsetY;
            return result;
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);

            try {
                // Calls Paint's declared updatePaint method by reflection and then reapplies the
                // typeface, alignment, anti-aliasing, size and colour. Any failure is logged and
                // the paint is left unchanged. fontHeight and charWidth are not recomputed.
                Method updatePaint = Paint.class.getDeclaredMethod("updatePaint");
                updatePaint.setAccessible(true);
                updatePaint.invoke(paint);

                paint.setTypeface(Typeface.DEFAULT);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setAntiAlias(true);
                paint.setTextSize(textSize);
                paint.setColor(color);

            } catch (Exception e) {
                Logger.error("LetterSlideBar", "onConfigurationChanged e: ", e);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {

            super.onDraw(canvas);

            final int length = letters.size();
            // With an empty alphabet nothing is drawn and the bars are not laid out.
            if (length == 0) {
                return;
            }
            // Same geometry as onLayout; the two must stay identical, or the drawn rows and the
            // touch mapping disagree.
            startY = getResources().getDimension(R.dimen.back_all_apps_thumbselector_padding_top);

            final int width = getWidth();
            final int height = getHeight();
            final int paddingTop = getPaddingTop();
            final int paddingBottom = getPaddingBottom();
            startY += paddingTop;
            final int contentheight = height - paddingTop - paddingBottom;
            // Integer division first; up to 30 letters then take a 16dp row (48 at density 3),
            // shrunk back to the even split if they do not fit. For example 27 letters in 400 px
            // give 400 / 27 = 14, while in 1500 px 48 * 27 = 1296 fits, so 48 stays.
            letterHeight = contentheight / length;
            if (length <= 30) {
                letterHeight = (int) dp(16);
            }

            if (letterHeight * length > contentheight) {
                letterHeight = contentheight / length;
            }
            letterX = width / 2f - dp(2);

            // 绘制字母,使之居中,上下左右都居中
            for (int i = 0; i < length; i++) {
                // The row's vertical middle is used as the text baseline, and CENTER alignment
                // centres each string on letterX.
                float y = letterHeight * i + startY + letterHeight / 2;
                canvas.drawText(letters.get(i), letterX, y, paint);
            }
            // Centres the bar in the width and then shifts it 2dp toward the start; for example
            // width 60, bar 42.5 and density 3 give 8.75 - 6.5, which is 2.
            int left = (int) (Math.max(0f, (width - barWidth) / 2f) - dp(2));

            if (shadowListeners != null) {
                // The direction comes from the default locale, not from this view's layout
                // direction; in RTL the start margin becomes half of letterX plus 2dp.
                boolean isRTL = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                        == View.LAYOUT_DIRECTION_RTL;
                if (isRTL) {
                    left = (int) (letterX / 2 + dp(2));
                }
                // The same value is passed for width and height, so each bar is a square of
                // barWidth.
                int l = (int) barWidth;
                Logger.debug("LetterSlideBar", "shadowX " + left + ", barWidth " + l + ", lettex " + letterX);
                for (BarLayoutListener listener : shadowListeners) {
                    listener.layout(l, l, left);
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Computes startY and letterHeight as onDraw does, so getLetterY and
            // getLetterIndexAndY work before the first draw.
            int length = letters.size();
            if (length == 0) {
                return;
            }
            startY = getResources().getDimension(R.dimen.back_all_apps_thumbselector_padding_top);

            final int width = getWidth();
            final int height = getHeight();
            final int paddingTop = getPaddingTop();
            final int paddingBottom = getPaddingBottom();
            startY += paddingTop;
            final int contentheight = height - paddingTop - paddingBottom;
            letterHeight = contentheight / length;
            if (length <= 30) {
                letterHeight = (int) dp(16);
            }

            if (letterHeight * length > contentheight) {
                letterHeight = contentheight / length;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            //计算view宽高
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The desired width is the padding plus the "#" width plus 2dp, and the desired height
            // is the padding plus one font row plus 2dp for each letter.
            itemWidth = (int) dp(2);
            itemHeight = (int) dp(2);

            float textItemHeight = fontHeight + itemHeight;
            letterHeight = textItemHeight;
            float textItemWidth = charWidth + itemWidth;
            float width = getPaddingLeft() + textItemWidth + getPaddingRight();
            float height = getPaddingTop() + textItemHeight * letters.size()
                    + getPaddingBottom();

            int w = (int) width;
            int h = (int) height;

            setMeasuredDimension(
                    resolveMeasuredSize(widthMeasureSpec, w),
                    resolveMeasuredSize(heightMeasureSpec, h));
        }

        public void setAlphabet(List<String> letters) {
            // Copies into its own list, so later changes to the caller's list do not reach the
            // view; requestLayout remeasures the height, and postInvalidate can be called from any
            // thread.
            if (letters != null) {
                this.letters.clear();
                this.letters.addAll(letters);

                requestLayout();
                postInvalidate();
            }
        }
    }
}
