/*
 * A dismissible tip card that inflates a fixed layout into itself. It fills the title, content,
 * close icon, background and button orientation from XML attributes, and callers can change each
 * part later through setters that check for null. Construction first reads the attributes into
 * public fields and then applies them to the inflated views, so the fields hold the starting
 * values. addButton creates at most two text buttons in the container, and each time the card
 * becomes visible its corner radius and button colors are recomputed. animateOut fades and shrinks
 * the card while sliding a view the caller passes in upward by the card's height.
 */
package com.torviria.widget.tipscard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.button.VButton;

/**
 * 该类是用以展示提示卡片
 */
public class TipsCard extends FrameLayout {

    /**
     * Kept from construction and used to resolve resources and colors and to create buttons.
     */
    public final Context context;

    // 全局组件
    public RelativeLayout wrapLayout;
    public ImageView closeView;
    public TextView titleView;
    public TextView contentView;
    public LinearLayout containerView;

    public VButton primaryButton;    // 主按钮
    public VButton secondaryButton;  // 次按钮

    // 结构参数
    public int cardBackgroundRes;
    /**
     * Color fields hold ARGB values, not resource ids.
     */
    public int titleTextColor;
    public int contentTextColor;
    /**
     * Only readAttributes assigns this field, and it is null when the attribute is absent.
     * updateContentLayout reads it to decide where the content goes.
     */
    public String titleText;
    /**
     * Holds the last text given to either setContentText overload. addButton reapplies it.
     */
    public String contentText;
    /**
     * Pixel value computed by updateCornerRadius; it is not read from attributes.
     */
    public int cornerRadius;
    /**
     * Both text sizes are in pixels because readAttributes reads them with getDimensionPixelSize.
     */
    public int titleTextSize;
    public int contentTextSize;
    public int closeButtonRes;
    /**
     * Holds a LinearLayout orientation value. bindButton reads it to choose button margins, and
     * setOrientation does not update it.
     */
    public int buttonOrientation;

    // 控制变量
    public int buttonCount;

    // 按钮布局顺序索引
    public final int firstIndex = 0;
    public final int secondIndex = 1;

    // 自定义颜色参数
    public int primaryButtonColor;
    /**
     * A value of 0 on either color means unset, so onVisibilityChanged uses the default instead. A
     * color whose int value is 0 therefore cannot be chosen.
     */
    public int secondaryButtonColor;

    /**
     * With no attributes, every part takes its default resource.
     */
    public TipsCard(Context context) {
        this(context, null);
    }

    public TipsCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * readAttributes must run before initViews, because initViews pushes the fields it fills into
     * the views.
     */
    public TipsCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 读取自定义属性
     */
    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TipsCard);
        // Colors are read as plain ints and fall back to the library colors when the attribute is
        // absent.
        titleTextColor = array.getInt(R.styleable.TipsCard_titleTextColor,
                ContextCompat.getColor(context, R.color.help_guide_horizontal_title_color));
        contentTextColor = array.getInt(R.styleable.TipsCard_contentTextColor,
                ContextCompat.getColor(context, R.color.help_guide_horizontal_content_color));
        cardBackgroundRes = array.getResourceId(R.styleable.TipsCard_cardBackgroundRes, R.drawable.tips_card_help_guide_bg);
        titleTextSize = array.getDimensionPixelSize(R.styleable.TipsCard_titleTextSize,
                context.getResources().getDimensionPixelSize(R.dimen.help_guide_horizontal_title_textsize));
        contentTextSize = array.getDimensionPixelSize(R.styleable.TipsCard_contentTextSize,
                context.getResources().getDimensionPixelSize(R.dimen.help_guide_horizontal_content_textsize));
        // Text attributes yield null when unset. For the title, setTitleText then hides the view.
        titleText = array.getString(R.styleable.TipsCard_titleText);
        contentText = array.getString(R.styleable.TipsCard_contentText);
        buttonOrientation = array.getInt(R.styleable.TipsCard_buttonOrientation, LinearLayout.HORIZONTAL);
        // Read with getResourceId; without the attribute the default close drawable id is used.
        closeButtonRes = array.getResourceId(R.styleable.TipsCard_closeButton, R.drawable.tips_card_help_guide_close);
        // Recycled only after every value has been copied into fields.
        array.recycle();
    }

    /**
     * 初始化视图
     */
    public final void initViews(Context context) {
        // Inflating with this card as root attaches the layout to the card and returns the card,
        // so the lookups below search inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.torviria_help_guide_horizontal, this);
        wrapLayout = view.findViewById(R.id.rl_wrap);
        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);
        VTextWeightUtils.setTextWeight65(titleView);
        VTextWeightUtils.setTextWeight60(contentView);
        closeView = view.findViewById(R.id.iv_close);
        try {
            // The label comes from the platform's own string. If it is missing, getIdentifier
            // yields 0 and getString throws; the exception is caught and the icon is left without
            // a description.
            CharSequence closeContentDescription = getContext().getString(getContext().getResources().getIdentifier("close_button_text", "string", "android"));
            closeView.setContentDescription(closeContentDescription);
        } catch (Exception ignore) {
        }
        containerView = view.findViewById(R.id.ll_container);
        // Applies the attribute values through the public setters, so startup and later changes
        // take the same path. Because contentText is a String, the String overload of
        // setContentText runs here, which also calls updateContentLayout.
        setTitleText(titleText);
        setTitleTextColor(titleTextColor);
        setTitleTextSizeAndUnit(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        setContentText(contentText);
        setContentTextColor(contentTextColor);
        setContentTextSizeAndUnit(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        setOrientation(buttonOrientation);
        setCardBackgroundRes(cardBackgroundRes);
        // Passing null leaves no click listener, so a listener has to be attached afterwards with
        // setCloseButtonClick or setCloseButton.
        setCloseButton(closeButtonRes, null);
    }

    /**
     * 统一创建按钮(learnmore)
     */
    public final VButton bindButton(VButton btn, String text, final OnClickListener listener) {
        if (btn != null) {
            btn.setText(text);
            btn.setOnClickListener(listener);
        } else {
            btn = new VButton(context);
            TextView buttonTextView = btn.getButtonTextView();
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.help_guide_learn_more_size));
            VTextWeightUtils.setTextWeight75(buttonTextView);
            btn.setAnimType(2);
            btn.setDrawType(1);
            btn.setTextColor(ContextCompat.getColor(context, R.color.help_guide_learn_more_color));
            int padding = context.getResources().getDimensionPixelSize(R.dimen.help_guide_padding);
            // Padding goes on the top and end only; the start and bottom padding are 0.
            btn.setPaddingRelative(0, padding, padding, 0);
            btn.setText(text);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (buttonOrientation == LinearLayout.HORIZONTAL) {
                // Subtracting the end padding keeps the visible gap equal to
                // help_guide_know_marginend. For example, a 20 px dimension with 8 px padding
                // gives a 12 px margin, and 12 plus 8 restores 20.
                params.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.help_guide_know_marginend) - padding);
            } else {
                params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.help_guide_know_marginbottom);
            }
            btn.setLayoutParams(params);
            btn.setOnClickListener(listener);
            // Without a container, the button is still built and returned but never shown.
            if (containerView != null) {
                containerView.addView(btn);
                containerView.setVisibility(VISIBLE);
            }
        }
        // 设置无障碍语义校准
        ViewCompat.setAccessibilityDelegate(btn, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Accessibility services are told the view is a clickable Button. Each call
                // installs a new delegate in place of the previous one.
                info.setClassName(Button.class.getName());
                info.setClickable(true);
            }
        });
        return btn;
    }

    /**
     * 标题为空时让内容位于关闭按钮之前
     */
    public final void updateContentLayout() {
        // This reads the titleText field, which setTitleText does not change, so a title set later
        // does not affect this decision. The START_OF rule and the margin are only added here,
        // never removed.
        if (TextUtils.isEmpty(titleText) && contentView != null) {
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            contentParams.addRule(RelativeLayout.START_OF, R.id.iv_close);
            contentParams.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.help_guide_content_marginend));
            contentView.setLayoutParams(contentParams);
        }
    }

    /**
     * 设置卡片背景资源
     */
    public void setCardBackgroundRes(int cardBackgroundRes) {
        // Does nothing before inflation, while the wrapper is null. The background goes on the
        // inner wrapper, which is where updateCornerRadius looks for it.
        if (wrapLayout != null) {
            wrapLayout.setBackgroundResource(cardBackgroundRes);
        }
    }

    /**
     * 设置关闭按钮点击事件
     */
    public void setCloseButtonClick(OnClickListener listener) {
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }
    }

    /**
     * 设置关闭按钮结构参数
     */
    public void setCloseButton(int resId, OnClickListener listener) {
        if (closeView != null) {
            // Replaces both the icon and the listener; a null listener drops the current one.
            closeView.setImageResource(resId);
            closeView.setOnClickListener(listener);
        }
    }

    /**
     * 设置标题文本
     *
     * @param text 文本内容
     */
    public void setTitleText(@Nullable String text) {
        if (titleView == null) {
            return;
        }
        // An empty or null title is set to GONE so it takes no space. The text is assigned in
        // either case.
        if (TextUtils.isEmpty(text)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
        }
        titleView.setText(text);
    }

    /**
     * 设置标题文本颜色
     *
     * @param color 颜色值
     */
    public void setTitleTextColor(@ColorInt int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * 设置内容文本
     *
     * @param resId 资源id
     */
    public void setContentText(@StringRes int resId) {
        if (contentView == null)
            return;
        // Stores the resolved string so that a later addButton reapplies this text. An unknown id
        // makes getString throw.
        contentText = getResources().getString(resId);
        updateContentLayout();
        contentView.setText(contentText);
    }

    /**
     * 设置内容文本
     *
     * @param text 文本内容
     */
    public void setContentText(@Nullable String text) {
        if (contentView == null)
            return;
        contentText = text;
        updateContentLayout();
        contentView.setText(contentText);
    }

    /**
     * 设置内容文本颜色
     *
     * @param color 颜色值
     */
    public void setContentTextColor(@ColorInt int color) {
        if (contentView != null) {
            contentView.setTextColor(color);
        }
    }

    /**
     * 添加按钮
     *
     * @param text     文本内容
     * @param listener 点击监听
     */
    public void addButton(@NonNull String text, final OnClickListener listener) {
        // The count is never decreased. After two calls, each further call rebinds the secondary
        // button's text and listener; no third button is added.
        buttonCount = buttonCount + 1;
        // Reapplies the current content text, which runs updateContentLayout again.
        setContentText(contentText);
        // The first call binds the primary button; later calls bind the secondary button.
        if (buttonCount == 1) {
            primaryButton = bindButton(primaryButton, text, listener);
        } else {
            secondaryButton = bindButton(secondaryButton, text, listener);
        }
    }

    /**
     * 设置布局方向
     *
     * @param vertical 方向
     */
    public void setOrientation(int vertical) {
        // Changes only the container. The buttonOrientation field keeps its attribute value, so
        // buttons created afterwards still get the margins for that value.
        if (containerView != null) {
            containerView.setOrientation(vertical);
        }
    }

    /**
     * 退出动画
     */
    public void animateOut(View secondaryAdj, Animator.AnimatorListener listener) {
        // All four animators start together, so the exit lasts 350 ms overall, and the card is
        // fully faded after 150 ms.
        AnimatorSet animatorSet = new AnimatorSet();

        // 第一段动画：0-150ms, alpha 1->0, Interpolator: 0.15 0.22 0.57 1
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        alphaAnimator.setInterpolator(PathInterpolatorCompat.create(0.15f, 0.22f, 0.57f, 1f));
        alphaAnimator.setDuration(150);

        // 第二段动画：0-350ms, scale 1->0.9, Interpolator: 0.25 0.1 0.25 1
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.9f);
        scaleXAnimator.setInterpolator(PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f));
        scaleXAnimator.setDuration(350);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.9f);
        scaleYAnimator.setInterpolator(PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f));
        scaleYAnimator.setDuration(350);

        // 第三段动画：translationY， 0->-measuredHeight
        ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(secondaryAdj, "translationY", 0f, -(float) getMeasuredHeight());
        translateYAnimator.setInterpolator(PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f));
        translateYAnimator.setDuration(350);

        // 设置多动画同时执行
        animatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator, translateYAnimator);
        animatorSet.start();
        animatorSet.addListener(listener);
    }

    /**
     * 设置标题文本大小
     */
    public void setTitleTextSizeAndUnit(int unit, float size) {
        if (titleView != null) {
            titleView.setTextSize(unit, size);
        }
    }

    /**
     * 设置内容文本大小
     */
    public void setContentTextSizeAndUnit(int unit, float size) {
        if (contentView != null) {
            contentView.setTextSize(unit, size);
        }
    }

    /**
     * 根据系统圆角等级更新卡片圆角大小
     */
    public final void updateCornerRadius() {
        // Maps the system fillet level to a radius converted to pixels: 0 gives 4 dp, 2 gives 17
        // dp, 3 gives 24 dp, and 1 or any other value gives 12 dp.
        switch (VThemeIconUtils.getSystemFilletLevel()) {
            case 0:
                cornerRadius = VPixelUtils.dp2Px(4);
                break;
            case 2:
                cornerRadius = VPixelUtils.dp2Px(17);
                break;
            case 3:
                cornerRadius = VPixelUtils.dp2Px(24);
                break;
            case 1:
            default:
                cornerRadius = VPixelUtils.dp2Px(12);
        }
        // Only a GradientDrawable background can take a radius; any other background keeps its own
        // shape. The same drawable is then set back on the wrapper.
        if (wrapLayout != null && wrapLayout.getBackground() instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) wrapLayout.getBackground();
            if (drawable != null) {
                drawable.setCornerRadius(cornerRadius);
                wrapLayout.setBackground(drawable);
            }
        }
        // Redraws the card so the new radius shows.
        invalidate();
    }

    /**
     * view可见状态发生变化回调
     */
    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Runs each time this view or an ancestor becomes VISIBLE, so a changed fillet level and
        // new custom colors take effect when the card is shown again.
        if (visibility == VISIBLE) {
            updateCornerRadius();
            // 自定义颜色优先，次按钮未设置时沿用主按钮所用颜色
            int btnTextColor = ContextCompat.getColor(context, R.color.help_guide_learn_more_color);
            // btnTextColor changes only inside this branch. If primaryButtonColor is red and
            // secondaryButtonColor is 0, both buttons turn red. If there is no primary button, the
            // secondary uses the learn-more color even when primaryButtonColor is set.
            if (primaryButton != null) {
                if (primaryButtonColor != 0) {
                    btnTextColor = primaryButtonColor;
                }
                primaryButton.setTextColor(btnTextColor);
            }
            if (secondaryButton != null) {
                secondaryButton.setTextColor(secondaryButtonColor != 0 ? secondaryButtonColor :
                        btnTextColor);
            }
        }
    }

    /**
     * 设置容器内容距离布局边界值
     *
     * @param start  开始距离
     * @param top    上方距离
     * @param end    终止距离
     * @param bottom 底部距离
     */
    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        // Padding is applied to the inner wrapper, not to the card itself. Calls made before
        // inflation, while the wrapper is null, are dropped.
        if (wrapLayout != null) {
            wrapLayout.setPaddingRelative(start, top, end, bottom);
        }
    }

    /**
     * Unlike the String overload, this neither shows nor hides the view, so a title hidden for
     * empty text stays GONE.
     */
    public void setTitleText(@StringRes int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    /**
     * The one-argument TextView setTextSize uses scaled pixels, unlike the pixel sizes applied at
     * startup.
     */
    public void setTitleTextSize(float size) {
        if (titleView != null) {
            titleView.setTextSize(size);
        }
    }

    /**
     * Also uses scaled pixels, like setTitleTextSize.
     */
    public void setContentTextSize(float size) {
        if (contentView != null) {
            contentView.setTextSize(size);
        }
    }

    /**
     * Returns the inner view itself. Changes made through it bypass the fields above.
     */
    public LinearLayout getContainerView() {
        return containerView;
    }

    public TextView getContentView() {
        return contentView;
    }

    public TextView getTitleView() {
        return titleView;
    }
}
