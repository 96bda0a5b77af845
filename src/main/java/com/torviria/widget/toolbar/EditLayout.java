/*
 * Builds and lays out a toolbar row for edit mode: a start button, an end button and a centered
 * title, all created in code as text views. The constructor hides the view, reads resources,
 * creates the children, then colors them and sets up accessibility, so the context and
 * applyGlobalTheme fields must be set first. onLayout measures and places the children itself: the
 * buttons get equal widths at both edges, swapped in right-to-left layouts, and the title fills
 * the gap between them. onDraw can draw a thin line under the title, gated by two flags and
 * colored by the line fields that the setters change. The saved button color lists let
 * refreshButtonTextColors undo temporary color changes.
 */
package com.torviria.widget.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.torviria.core.utils.VDisplayUtils;
import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;

import java.util.Objects;

public class EditLayout extends ViewGroup {

    public TextView leftButton;
    public TextView rightButton;
    public TextView centerTitle;
    /**
     * Starts from a boolean resource; the title underline is drawn only while both this and
     * centerTitleLineEnabled are true.
     */
    public boolean secondTitleHorLineVisible;
    /**
     * No method in this class sets this, so the underline stays off unless outside code writes
     * this public field.
     */
    public boolean centerTitleLineEnabled = false;
    public Paint horizontalLinePaint;
    /**
     * Underline color; its own alpha is replaced by horLineAlpha when drawing.
     */
    public int secondTitleHorLineColor;
    /**
     * Current underline alpha, 0–255, derived from horLineMaxAlpha times a fraction.
     */
    public int horLineAlpha;
    /**
     * Alpha of the base color passed to setSecondTitleHorLineBaseColor; it stays 0 until that
     * call, so scaled alphas are 0 before it.
     */
    public int horLineMaxAlpha;
    public int horLineHeight;
    public Context context;
    /**
     * Resolved color resource for the title; 0 means none was found, which refreshCenterTitleColor
     * checks.
     */
    public int centerTitleTextColorRes = 0;
    /**
     * Chooses between the global-resource color lookup and the theme-color lookup in
     * applyThemeTextColors.
     */
    public boolean applyGlobalTheme;
    /**
     * Saved color lists that refreshButtonTextColors reapplies; the setters change them only when
     * their save flag is true.
     */
    public ColorStateList leftButtonTextColors, rightButtonTextColors;

    /**
     * The fields are assigned before initAttributes because createChildViews and
     * applyThemeTextColors read this.context and applyGlobalTheme.
     */
    public EditLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, boolean applyGlobalTheme) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.applyGlobalTheme = applyGlobalTheme;
        this.context = context;
        initLayoutParams();
        initAttributes(context, attrs);
    }

    /**
     * Uses no default style resource and takes the global-theme flag from the context.
     */
    @SuppressLint("CustomViewStyleable")
    public EditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0, VGlobalThemeUtils.isApplyGlobalTheme(context));
    }

    public EditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: the children must exist before applyThemeTextColors and initAccessibility
     * dereference them.
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        boolean z = getResources().getBoolean(R.bool.torviria_vtoolbar_drawInEdit_rom13_5);
        secondTitleHorLineVisible = z;

        horLineHeight = context.getResources().getDimensionPixelOffset(R.dimen.torviria_vtoolbar_horizontal_line_height_rom13_5);

        horizontalLinePaint = new Paint();
        horizontalLinePaint.setDither(true);
        horizontalLinePaint.setAntiAlias(true);
        // A ViewGroup skips onDraw by default; without this the title underline would never be
        // drawn.
        setWillNotDraw(false);
        setId(NO_ID);
        // Reads attributes through the same style attribute the title view is built with, so the
        // color matches that style; a missing color yields 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VActionMenuItemView, R.attr.vToolBarEditCenterTitleStyle, 0);
        centerTitleTextColorRes = a.getResourceId(R.styleable.VActionMenuItemView_android_textColor, 0);
        // The id is passed to getGlobalIdentifier with the global-theme flag and a name, type and
        // package, and the result replaces it.
        centerTitleTextColorRes = VGlobalThemeUtils.getGlobalIdentifier(context, centerTitleTextColorRes, applyGlobalTheme, "window_Title_Color_light", "color", "vivo");
        a.recycle();

        createChildViews();
        applyThemeTextColors();
        initAccessibility();
    }

    /**
     * The row itself takes focus while the title cannot be focused or clicked. Both buttons report
     * the Button class to accessibility services, so screen readers announce them as buttons even
     * though they are text views.
     */
    public final void initAccessibility() {
        setFocusable(true);
        centerTitle.setFocusable(false);
        centerTitle.setClickable(false);
        leftButton.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });
        rightButton.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });
    }

    /**
     * The title gets the resolved color resource. The buttons get one base color: with the global
     * theme it comes from a named global resource, otherwise from the theme main color, overridden
     * by a named theme color. Each button gets its own state list built from that color and stored
     * in a field. The method then sets text weight, press animation and the locale-based
     * ellipsize.
     */
    public final void applyThemeTextColors() {
        VLogUtils.i("EditLayout", "ensureFinishedInflate: ");

        int color = VResUtils.getColor(context, centerTitleTextColorRes);
        VViewUtils.setTextColor(centerTitle, color);
        int themeMainColor;
        if (applyGlobalTheme) {
            themeMainColor = VGlobalThemeUtils.getGlobalIdentifier(context, centerTitleTextColorRes,
                    true, "title_btn_text_defualt_normal_light");
            themeMainColor = VResUtils.getColor(context, themeMainColor);
        } else {
            themeMainColor = VThemeIconUtils.getThemeMainColor(context);
            themeMainColor = VThemeIconUtils.getThemeColor(context, "torviria.toolbar.edit_button_text_color", themeMainColor);
        }
        leftButtonTextColors = VViewUtils.generateStateListColorsByColor(themeMainColor);
        rightButtonTextColors = VViewUtils.generateStateListColorsByColor(themeMainColor);
        VViewUtils.setTextColor(leftButton, leftButtonTextColors);
        VViewUtils.setTextColor(rightButton, rightButtonTextColors);
        VTextWeightUtils.setTextWeight75(leftButton);
        VTextWeightUtils.setTextWeight75(centerTitle);
        VTextWeightUtils.setTextWeight75(rightButton);
        VViewUtils.setClickAnimByTouchListener(leftButton);
        VViewUtils.setClickAnimByTouchListener(rightButton);

        updateCenterTitleEllipsize();
    }

    /**
     * Children are added in the order title, start button, end button, which fixes their child
     * indexes. The title's minimum width reuses the button's minimum touch width, and
     * measureButtons subtracts it from the space shared by the buttons.
     */
    public final void createChildViews() {
        int startPadding = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_edit_start_padding_rom13_5);
        int centerMargin = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_edit_center_margin_startend_rom13_5);
        int widthButtonMin = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_text_touch_area_min_width_rom13_5);
        int heightButtonMin = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_touch_area_min_height_rom13_5);
        int widthCenterMin = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtoolbar_text_touch_area_min_width_rom13_5);
        LayoutParams lp;
        centerTitle = new AppCompatTextView(context, null, R.attr.vToolBarEditCenterTitleStyle);
        centerTitle.setId(R.id.torviria_vtoolbar_edit_center_title_rom14_0);
        centerTitle.setGravity(Gravity.CENTER);
        centerTitle.setMaxLines(VResUtils.getInteger(context, R.integer.torviria_vtoolbar_title_maxlines_rom13_5));
        centerTitle.setEllipsize(TextUtils.TruncateAt.END);
        centerTitle.setMinWidth(widthCenterMin);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(centerTitle, lp);

        leftButton = new AppCompatTextView(context, null, R.attr.vToolBarEditButtonStyle);
        leftButton.setId(R.id.torviria_vtoolbar_edit_left_button_rom14_0);
        leftButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Equal start and end padding, so the text sits inside a wider touch area on both sides.
        leftButton.setPadding(startPadding, 0, startPadding, 0);
        leftButton.setMaxLines(2);
        leftButton.setEllipsize(TextUtils.TruncateAt.END);
        leftButton.setMinHeight(heightButtonMin);
        leftButton.setMinWidth(widthButtonMin);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(leftButton, lp);

        rightButton = new AppCompatTextView(context, null, R.attr.vToolBarEditButtonStyle);
        rightButton.setId(R.id.torviria_vtoolbar_edit_right_button_rom14_0);
        rightButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        rightButton.setPadding(startPadding, 0, startPadding, 0);
        rightButton.setMaxLines(2);
        rightButton.setEllipsize(TextUtils.TruncateAt.END);
        rightButton.setMinHeight(heightButtonMin);
        rightButton.setMinWidth(widthButtonMin);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(rightButton, lp);
    }

    /**
     * Starts hidden and fills its parent, so a caller must make it visible for it to show.
     */
    public final void initLayoutParams() {
        setVisibility(GONE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * The locale may have changed, so the title's ellipsize choice is checked again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateCenterTitleEllipsize();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSecondTitleHorLine(canvas);
    }

    /**
     * Draws only when the text fits on one line: maxLines is at most 1, or the text's measured
     * width is no wider than the title view. The line is centered under the text. With title left
     * 100, view width 300 and text width 200, it runs from x 150 to 350; its top is the title
     * bottom minus the font's bottom metric, and its thickness is horLineHeight.
     */
    public final void drawSecondTitleHorLine(Canvas canvas) {
        if (secondTitleHorLineVisible && centerTitleLineEnabled) {
            int maxLines = centerTitle.getMaxLines();
            int measuredWidth = centerTitle.getMeasuredWidth();
            String string = Objects.toString(centerTitle.getText(), "");
            float textWidth = centerTitle.getPaint().measureText(string, 0, string.length());
            if (maxLines <= 1 || textWidth <= measuredWidth) {
                Paint.FontMetrics fontMetrics = centerTitle.getPaint().getFontMetrics();
                float l = (int) (centerTitle.getLeft() + (measuredWidth - textWidth) / 2);
                float top = (int) (centerTitle.getBottom() - fontMetrics.bottom);
                float right = (int) (l + textWidth);
                float bottom = (int) (top + horLineHeight);
                horizontalLinePaint.setColor(secondTitleHorLineColor);
                // setColor also sets alpha, so the scaled alpha must be applied after it.
                horizontalLinePaint.setAlpha(horLineAlpha);
                VReflectionUtils.setCanvasNightMode(canvas, View.SCROLL_AXIS_NONE);
                canvas.drawRect(l, top, right, bottom, horizontalLinePaint);
            }
        }
    }

    public TextView getLeftButton() {
        return leftButton;
    }

    public TextView getRightButton() {
        return rightButton;
    }

    public TextView getCenterTitle() {
        return centerTitle;
    }

    /**
     * Always uses the theme-color path, whatever applyGlobalTheme says, and overwrites the saved
     * lists.
     */
    public void resetTextColorsByTheme() {
        int color = VThemeIconUtils.getThemeMainColor(context);
        color = VThemeIconUtils.getThemeColor(context, "torviria.toolbar.edit_button_text_color", color);
        leftButtonTextColors = VViewUtils.generateStateListColorsByColor(color);
        rightButtonTextColors = VViewUtils.generateStateListColorsByColor(color);
        VViewUtils.setTextColor(leftButton, leftButtonTextColors);
        VViewUtils.setTextColor(rightButton, rightButtonTextColors);
    }

    /**
     * Both setters skip the redraw when the value is unchanged.
     */
    public void setSecondTitleHorLineVisibility(boolean visibility) {
        if(secondTitleHorLineVisible==visibility){
            return;
        }
        this.secondTitleHorLineVisible = visibility;
        invalidate();
    }

    public void setSecondTitleHorLineColor(int color) {
        if(secondTitleHorLineColor==color){
            return;
        }
        secondTitleHorLineColor = color;
        invalidate();
    }

    /**
     * Resets the current and maximum alpha to the color's alpha without redrawing, so the change
     * shows on the next draw. Call it before setSecondTitleHorLineAlpha, because the maximum alpha
     * is 0 until then.
     */
    public void setSecondTitleHorLineBaseColor(int color) {
        secondTitleHorLineColor = color;
        horLineMaxAlpha = horLineAlpha = Color.alpha(color);
    }

    /**
     * Fractions outside 0–1 are ignored. The alpha is scaled from the maximum: max 200 at 0.5
     * gives 100, and max 255 at 0.3 gives round(76.5) = 77.
     */
    public void setSecondTitleHorLineAlpha(float alpha) {
        if(alpha<0f || alpha>1f){
            return;
        }
        int newHorLineAlpha = Math.round(horLineMaxAlpha * alpha);
        if(horLineAlpha==newHorLineAlpha){
            return;
        }
        horLineAlpha = newHorLineAlpha;
        invalidate();
    }

    /**
     * Reapplies the saved lists, which undoes any color set with save false or through
     * setTwoButtonsTextColorStateList.
     */
    public void refreshButtonTextColors() {
        VViewUtils.setTextColor(leftButton, leftButtonTextColors);
        VViewUtils.setTextColor(rightButton, rightButtonTextColors);
    }

    /**
     * Skipped when no title color resource was resolved.
     */
    public void refreshCenterTitleColor() {
        if(VResUtils.isAvailableResId(centerTitleTextColorRes)){
            centerTitle.setTextColor(VResUtils.getColor(context, centerTitleTextColorRes));
        }
    }

    public void setCenterTitleText(CharSequence charSequence) {
        centerTitle.setText(charSequence);
    }

    public void setCenterTitleTextColor(int color) {
        centerTitle.setTextColor(color);
    }

    public void setCenterTitleTextAppearance(int mCenterTitleTextAppearance) {
        centerTitle.setTextAppearance(context, mCenterTitleTextAppearance);
    }

    public void setCenterTitleContentDescription(String mCenterTitleContentDescription) {
        centerTitle.setContentDescription(mCenterTitleContentDescription);
    }

    public void setLeftButtonText(CharSequence leftButtonText) {
        leftButton.setText(leftButtonText);
    }

    public void setLeftButtonContentDescription(String mLeftButtonContentDescription) {
        leftButton.setContentDescription(mLeftButtonContentDescription);
    }

    public void setLeftButtonClickListener(OnClickListener leftButtonClickListener) {
        leftButton.setOnClickListener(leftButtonClickListener);
    }

    public void setLeftButtonVisibility(int mLeftButtonVisibility) {
        leftButton.setVisibility(mLeftButtonVisibility);
    }

    public void setLeftButtonEnable(boolean isEnabled) {
        leftButton.setEnabled(isEnabled);
    }

    public void setLeftButtonAlpha(float alpha) {
        leftButton.setAlpha(alpha);
    }

    /**
     * With save true, the list becomes the one refreshButtonTextColors restores; with save false
     * the change is temporary.
     */
    public void setLeftButtonTextColorList(ColorStateList colorList,boolean save) {
        leftButton.setTextColor(colorList);
        if(save){
            leftButtonTextColors = colorList;
        }
    }

    /**
     * The single-color variant never saves its list.
     */
    public void setLeftButtonTextColor(int color) {
        ColorStateList colorList = VViewUtils.generateStateListColorsByColor(color);
        setLeftButtonTextColorList(colorList,false);
    }

    public void setLeftButtonTextAppearance(int leftButtonTextAppearance) {
        leftButton.setTextAppearance(context, leftButtonTextAppearance);
    }

    public void setLeftButtonBackground(int mLeftButtonBg) {
        leftButton.setBackgroundResource(mLeftButtonBg);
    }

    public void setRightButtonVisibility(int mRightButtonVisibility) {
        rightButton.setVisibility(mRightButtonVisibility);
    }

    public void setRightButtonAlpha(float mRightButtonAlpha) {
        rightButton.setAlpha(mRightButtonAlpha);
    }

    public void setRightButtonEnable(boolean isEnabled) {
        rightButton.setEnabled(isEnabled);
    }

    public void setRightButtonTextAppearance(int rightButtonTextAppearance) {
        rightButton.setTextAppearance(context, rightButtonTextAppearance);
    }

    public void setRightButtonTextColor(int color) {
        ColorStateList colorList = VViewUtils.generateStateListColorsByColor(color);
        setRightButtonTextColorList(colorList,false);
    }

    public void setRightButtonTextColorList(ColorStateList mRightButtonTextColor,boolean save) {
        rightButton.setTextColor(mRightButtonTextColor);
        if(save){
            rightButtonTextColors = mRightButtonTextColor;
        }
    }

    /**
     * Each of these passes the view and the level to the font-size limiting utility.
     */
    public void setFontScaleLevel_LeftButton(int mFontScaleLevel) {
        VFontSizeLimitUtils.resetFontsizeIfneeded(context, leftButton, mFontScaleLevel);
    }

    public void setFontScaleLevel_RightButton(int mFontScaleLevel) {
        VFontSizeLimitUtils.resetFontsizeIfneeded(context, rightButton, mFontScaleLevel);
    }

    public void setFontScaleLevel_CenterButton(int mFontScaleLevel) {
        VFontSizeLimitUtils.resetFontsizeIfneeded(context, centerTitle, mFontScaleLevel);
    }

    public void setRightButtonText(CharSequence rightButtonText) {
        rightButton.setText(rightButtonText);
    }

    public void setRightButtonContentDescription(String mRightButtonContentDescription) {
        rightButton.setContentDescription(mRightButtonContentDescription);
    }

    public void setRightButtonClickListener(OnClickListener rightButtonClickListener) {
        rightButton.setOnClickListener(rightButtonClickListener);
    }

    public void setMaxEms(int maxEms) {
        centerTitle.setMaxEms(maxEms);
    }

    public CharSequence getCenterTitleViewText() {
        return centerTitle.getText();
    }

    public CharSequence getLeftButtonText() {
        return leftButton.getText();
    }

    public CharSequence getRightButtonText() {
        return rightButton.getText();
    }

    /**
     * Values of zero or below are ignored, so the title keeps its current line limit.
     */
    public void setMaxLines(int mMaxLines) {
        if (mMaxLines > 0) {
            centerTitle.setMaxLines(mMaxLines);
        }
    }

    /**
     * Colors both buttons without saving, so a later refreshButtonTextColors reverts it.
     */
    public void setTwoButtonsTextColorStateList(int textColor) {
        ColorStateList colorList = VViewUtils.generateStateListColorsByColor(textColor);
        VViewUtils.setTextColor(leftButton, colorList);
        VViewUtils.setTextColor(rightButton, colorList);
    }

    /**
     * Simplified Chinese truncates at the end; every other language truncates in the middle.
     */
    public final void updateCenterTitleEllipsize() {
        if (VResUtils.isLanguageChinaSimple(context)) {
            centerTitle.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            centerTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
    }

    /**
     * onMeasure leaves the children unmeasured, so this method measures them. The buttons are
     * measured first and placed at the edges. The title is then measured to the remaining width
     * and placed between the start button's width and r minus the end button's width.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getWidth();
        final int height = getHeight();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        int startMargin = 0;
        int endMargin = 0;
        l = paddingLeft;
        r = width - paddingRight;

        int rightRealWidth = width - paddingLeft - paddingRight;
        int centerRealHeight = height - paddingTop - paddingBottom;
        measureButtons(rightRealWidth, centerRealHeight);

        //摆放按钮
        boolean rtl = VDisplayUtils.isRtl(context);
        // In right-to-left layouts the right button goes at the start edge and the left button at
        // the end edge.
        startMargin = layoutLeftView(rtl ? rightButton : leftButton, l, r, height);
        endMargin = layoutRightView(rtl ? leftButton : rightButton, l, r, height);
        measureCenterTitle(rightRealWidth, centerRealHeight);
        //摆放中间视图
        layoutCenterTitle(centerTitle, startMargin, r - endMargin, height);
    }

    /**
     * Each button is capped at half of the width left after the title's minimum. Because its
     * layout width is WRAP_CONTENT, the cap becomes an at-most limit. The narrower button is then
     * measured again at exactly the wider one's width, so the title stays centered. Example: width
     * 1000 and a title minimum of 200 give a 400 cap; widths of 180 and 240 lead the start button
     * to be remeasured at 240.
     */
    public final void measureButtons(int rightRealWidth, int centerRealHeight) {
        int realButtonWidth = (rightRealWidth - centerTitle.getMinWidth()) / 2;
        LayoutParams lp = leftButton.getLayoutParams();
        final int childWidthSpec = getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(realButtonWidth, MeasureSpec.EXACTLY), 0, lp.width);
        final int childHeightSpec = getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(centerRealHeight, MeasureSpec.EXACTLY), 0, lp.height);
        leftButton.measure(childWidthSpec, childHeightSpec);
        rightButton.measure(childWidthSpec, childHeightSpec);
        int leftButtonWidth = leftButton.getMeasuredWidth();
        int rightButtonWidth = rightButton.getMeasuredWidth();
        if (leftButtonWidth > rightButtonWidth) {
            lp = rightButton.getLayoutParams();
            final int childWidthSpec1 = getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(leftButtonWidth, MeasureSpec.EXACTLY), 0, leftButtonWidth);
            final int childHeightSpec1 = getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(centerRealHeight, MeasureSpec.EXACTLY), 0, lp.height);
            rightButton.measure(childWidthSpec1, childHeightSpec1);
        } else if (leftButtonWidth < rightButtonWidth) {
            lp = leftButton.getLayoutParams();
            final int childWidthSpec2 = getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(rightButtonWidth, MeasureSpec.EXACTLY), 0, rightButtonWidth);
            final int childHeightSpec2 = getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(centerRealHeight, MeasureSpec.EXACTLY), 0, lp.height);
            leftButton.measure(childWidthSpec2, childHeightSpec2);
        }
    }

    /**
     * Only sizes this view; the children are measured in onLayout.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Centers vertically in the full height, padding included, and returns the width the title
     * starts after.
     */
    public final int layoutLeftView(TextView tvLeftButton, int l, int r, int height) {
        int buttonHeight = tvLeftButton.getMeasuredHeight();
        int buttonWidth = tvLeftButton.getMeasuredWidth();
        int buttonTop = (height - buttonHeight) / 2;
        tvLeftButton.layout(l, buttonTop, l + buttonWidth, buttonTop + buttonHeight);
        return buttonWidth;
    }

    /**
     * Mirrors layoutLeftView, keeping the button's right edge at r.
     */
    public final int layoutRightView(TextView tvRightButton, int l, int r, int height) {
        int buttonHeight = tvRightButton.getMeasuredHeight();
        int buttonWidth = tvRightButton.getMeasuredWidth();
        int buttonTop = (height - buttonHeight) / 2;
        tvRightButton.layout(r - buttonWidth, buttonTop, r, buttonTop + buttonHeight);
        return buttonWidth;
    }

    /**
     * The argument width is replaced by the view width minus both button widths, with no padding
     * subtracted, and the title is measured to exactly that. Example: 1000 − 240 − 240 = 520.
     */
    public final void measureCenterTitle(int rightRealWidth, int centerRealHeight) {
        rightRealWidth = getWidth() - leftButton.getMeasuredWidth() - rightButton.getMeasuredWidth();
        LayoutParams lp = centerTitle.getLayoutParams();
        final int childWidthSpec = getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(rightRealWidth, MeasureSpec.EXACTLY), 0, rightRealWidth);
        final int childHeightSpec = getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(centerRealHeight, MeasureSpec.EXACTLY), 0, lp.height);
        centerTitle.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Clamps the measured width down to the gap between the buttons and up to the title's minimum
     * width, then places the title at l, centered vertically.
     */
    public final void layoutCenterTitle(TextView tvCenterTitle, int l, int r, int height) {
        int centerTitleWidth = centerTitle.getMeasuredWidth();
        int centerTitleHeight = centerTitle.getMeasuredHeight();
        int centerTitleTop = (height - centerTitleHeight) / 2;
        int minWidth = centerTitle.getMinWidth();
        int availableWidth = getWidth() - leftButton.getMeasuredWidth() - rightButton.getMeasuredWidth();
        if (centerTitleWidth > availableWidth) {
            centerTitleWidth = availableWidth;
        } else if (centerTitleWidth < minWidth) {
            centerTitleWidth = minWidth;
        }
        centerTitle.layout(l, centerTitleTop, l + centerTitleWidth, centerTitleTop + centerTitleHeight);
    }
}
