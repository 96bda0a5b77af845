/*
 * Stand-in for com.vivo.common.BbkTitleView, the device maker's title bar widget (in its
 * framework; served by no registry): a left button, a centered title with an optional second
 * line, two icon buttons and a right button, over an optional divider line. Built from the
 * platform's own widgets.
 */
package com.vivo.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BbkTitleView extends RelativeLayout {

    /** Icons of the left button. */
    public static final int TITLE_BTN_BACK = 1;
    public static final int TITLE_BTN_CREATE = 2;
    public static final int TITLE_BTN_NEW = 3;
    public static final int TITLE_BTN_NORMAL = 4;

    /** View ids of the two icon buttons on the right. */
    public static final int RIGHT_ICON_FIRST = 0x0001ff52;
    public static final int RIGHT_ICON_SEC = 0x0001ff53;

    private static final int TITLE_HEIGHT_DP = 56;

    private final Button mLeftButton;
    private final Button mRightButton;
    private final TextView mCenterView;
    private final TextView mCenterSubView;
    private final ImageView mIconFirst;
    private final ImageView mIconSecond;
    private final View mDivider;

    public BbkTitleView(Context context) {
        this(context, null);
    }

    public BbkTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(dp(TITLE_HEIGHT_DP));

        mLeftButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        mLeftButton.setId(View.generateViewId());
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(TITLE_HEIGHT_DP));
        leftLp.addRule(ALIGN_PARENT_START);
        leftLp.addRule(CENTER_VERTICAL);
        addView(mLeftButton, leftLp);
        mLeftButton.setVisibility(GONE);

        mRightButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        mRightButton.setId(View.generateViewId());
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(TITLE_HEIGHT_DP));
        rightLp.addRule(ALIGN_PARENT_END);
        rightLp.addRule(CENTER_VERTICAL);
        addView(mRightButton, rightLp);
        mRightButton.setVisibility(GONE);

        mIconFirst = new ImageView(context);
        mIconFirst.setId(RIGHT_ICON_FIRST);
        LayoutParams firstLp = new LayoutParams(dp(48), dp(48));
        firstLp.addRule(START_OF, mRightButton.getId());
        firstLp.addRule(CENTER_VERTICAL);
        addView(mIconFirst, firstLp);
        mIconFirst.setVisibility(GONE);

        mIconSecond = new ImageView(context);
        mIconSecond.setId(RIGHT_ICON_SEC);
        LayoutParams secondLp = new LayoutParams(dp(48), dp(48));
        secondLp.addRule(START_OF, RIGHT_ICON_FIRST);
        secondLp.addRule(CENTER_VERTICAL);
        addView(mIconSecond, secondLp);
        mIconSecond.setVisibility(GONE);

        LinearLayout center = new LinearLayout(context);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER);
        mCenterView = new TextView(context);
        mCenterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mCenterView.setSingleLine();
        center.addView(mCenterView);
        mCenterSubView = new TextView(context);
        mCenterSubView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mCenterSubView.setSingleLine();
        mCenterSubView.setVisibility(GONE);
        center.addView(mCenterSubView);
        LayoutParams centerLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        centerLp.addRule(CENTER_IN_PARENT);
        addView(center, centerLp);

        mDivider = new View(context);
        mDivider.setBackgroundColor(Color.argb(0x1f, 0, 0, 0));
        LayoutParams dividerLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(mDivider, dividerLp);
        mDivider.setVisibility(GONE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public Button getLeftButton() {
        return mLeftButton;
    }

    public Button getRightButton() {
        return mRightButton;
    }

    public TextView getCenterView() {
        return mCenterView;
    }

    public void setCenterText(CharSequence text) {
        mCenterView.setText(text);
    }

    public void setCenterSubText(CharSequence text) {
        mCenterSubView.setText(text);
    }

    public void setCenterSubViewVisible(boolean visible) {
        mCenterSubView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Sets the left button's icon, one of the TITLE_BTN_ values.
     */
    public void setLeftButtonIcon(int icon) {
        int drawableRes;
        switch (icon) {
            case TITLE_BTN_BACK:
                drawableRes = android.R.drawable.ic_menu_revert;
                break;
            case TITLE_BTN_CREATE:
                drawableRes = android.R.drawable.ic_menu_add;
                break;
            case TITLE_BTN_NEW:
                drawableRes = android.R.drawable.ic_menu_edit;
                break;
            default:
                drawableRes = 0;
                break;
        }
        mLeftButton.setText(null);
        mLeftButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public void setLeftButtonText(CharSequence text) {
        mLeftButton.setText(text);
    }

    public void setRightButtonText(CharSequence text) {
        mRightButton.setText(text);
    }

    public void showLeftButton() {
        mLeftButton.setVisibility(VISIBLE);
    }

    public void showRightButton() {
        mRightButton.setVisibility(VISIBLE);
    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setRightButtonClickListener(OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    /**
     * Sets the click listener of the icon button with the given id (RIGHT_ICON_FIRST or
     * RIGHT_ICON_SEC).
     */
    public void setIconViewOnClickListner(int iconId, OnClickListener listener) {
        View icon = findViewById(iconId);
        if (icon != null) {
            icon.setOnClickListener(listener);
        }
    }

    /**
     * Listener for taps on the title bar itself.
     */
    public void setOnTitleClickListener(OnClickListener listener) {
        mCenterView.setOnClickListener(listener);
        setOnClickListener(listener);
    }

    public void showDivider(boolean show) {
        mDivider.setVisibility(show ? VISIBLE : GONE);
    }
}
