/*
 * A card in the widget detail list that binds its child views after inflation, colours them for
 * the light-text, night or day style, and handles its own touches. A press that starts on the
 * preview image arms a long-press check. Moving more than 60 px or cancelling clears that check. A
 * completed long press is forwarded to the presenter fetched from the launcher's drawer at
 * construction. Lifting without a long press performs a click, may show a rate-limited toast when
 * the finger is over the preview, and in the all-apps state reports a click for the widget held in
 * the view's tag.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import app.workspace.AllWidgetDetailPresenter;

import app.grid.CheckLongPressHelper;

import app.widget.PendingAddWidgetInfo;

import app.util3.TypefaceHelper;

import app.nightmode.NightModeHelper;

import app.toast.ToastUtil;

import log2.Logger;

public class WidgetDetailItemView extends RelativeLayout {
    private static final String TAG = "Launcher.WidgetDetailItemView";

    /**
     * Shared by every instance and applied only to the detail title in onFinishInflate.
     */
    public static Typeface boldTypeface = TypefaceHelper.getMonsterTypeface("'wght' 750");

    public TextView titleView;

    public TextView textLight;

    public TextView textDark;

    public ImageView contentView;

    public ImageView contentViewFake;

    public View splitView;

    // 二级页面背景:泛型卡片整个布局(也即背景)
    public RelativeLayout layoutContainer;

    public LinearLayout linearTitle;

    // 二级页面背景:泛型卡片标题
    public TextView textWidgetDetailTitleName;

    // 二级页面背景:泛型卡片描述
    public TextView textWidgetDetailDescription;

    // 二级页面背景:添加按钮
    public TextView textRecommend;

    // 自适应深色模式
    public LinearLayout layoutColorMode;

    public TextView textViewAdaptedDarkMode;

    /**
     * Stays -1 until the first ACTION_DOWN. ACTION_MOVE measures how far the finger has drifted
     * from this point, in view-local pixels.
     */
    public int downX = -1;

    public int downY = -1;

    /**
     * Holds the elapsedRealtime of the last toast shown. Starting at 0 lets the first toast
     * through.
     */
    public long lastToastTime = 0L;

    public CheckLongPressHelper pressHandler;//长按

    /**
     * Returns true, so the long click is consumed even when there is no presenter to notify.
     */
    public OnLongClickListener longClickListener = new OnLongClickListener() {//长按监听事件
        @Override
        public boolean onLongClick(View view) {

            if (detailPresenter != null) {
                Logger.d(TAG, "onLongClick");
                detailPresenter.onItemLongClick(view);
            }
            return true;
        }
    };

    /**
     * Stays null if no launcher instance or drawer container existed at construction. Long presses
     * are then consumed but have no effect.
     */
    public AllWidgetDetailPresenter detailPresenter;//添加小工具 presenter回调监听

    public WidgetDetailItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetDetailItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Created in the constructor, before inflation, so the long-press listener is attached
        // before any touch can arrive.
        this.pressHandler = new CheckLongPressHelper(this, this.longClickListener);

        Launcher l = Launcher.getInstance();
        DrawerContainerView drawerContainerView = null;
        if (l != null) {
            drawerContainerView = l.getDrawerContainer();
        }
        if (drawerContainerView != null) {
            this.detailPresenter = (AllWidgetDetailPresenter) drawerContainerView
                    .getDetailContainerView().getPresenter();//添加小工具 presenter回调监听
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes false, so after a configuration change the add button returns to its
        // not-yet-added style whatever it showed before.
        updateTheme(false);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        linearTitle = (LinearLayout) findViewById(R.id.layout_detail_title);

        textWidgetDetailTitleName = (TextView) findViewById(R.id.text_detail_title);
        textWidgetDetailTitleName.setTypeface(boldTypeface);

        textWidgetDetailDescription = (TextView) findViewById(R.id.detail_desc);
        textWidgetDetailDescription.setTypeface(TypefaceHelper.getTypeface(50, 0));

        textRecommend = (TextView) findViewById(R.id.text_detail_recommend);

        layoutContainer = (RelativeLayout) findViewById(R.id.container);

        contentView = (ImageView) findViewById(R.id.iv);
        contentViewFake = (ImageView) findViewById(R.id.iv_fake);

        titleView = (TextView) findViewById(R.id.title);

        textLight = (TextView) findViewById(R.id.text_weight_light);
        textLight.setTypeface(TypefaceHelper.getTypeface(80, 0));

        textDark = (TextView) findViewById(R.id.text_weight_dark);
        textDark.setTypeface(TypefaceHelper.getTypeface(80, 0));

        splitView = findViewById(R.id.split);

        layoutColorMode = (LinearLayout) findViewById(R.id.color_mode_layout);
        textViewAdaptedDarkMode = (TextView) findViewById(R.id.text_adapted_dark_mode);

        // Runs after every lookup so the theme reaches the bound views. updateTheme null-checks
        // each view, so it also tolerates ids missing from the layout.
        updateTheme(false);

        textLight.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        textDark.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        contentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        // The card itself is skipped by accessibility. The title row is announced as one node
        // while its title, description and button texts are excluded. The light and dark labels
        // and the preview image stay individually focusable.
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        linearTitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        textWidgetDetailTitleName.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        textWidgetDetailDescription.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        textRecommend.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Launcher launcher = Launcher.getInstance();
        // Returning false here refuses the whole gesture: after a refused ACTION_DOWN, Android
        // delivers no further events of that gesture to this view.
        if (launcher == null) {
            Logger.w(TAG, "onTouchEvent launcher is null , return false ");
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: //当捏合的第一根手指落下时，执行一次。
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                // Clears any check left from an earlier gesture first. A new check is armed only
                // when the press starts inside the preview image, tested in screen coordinates.
                this.pressHandler.cancelLongPress();
                if (isMotionInView(contentView, ev)) {
                    this.pressHandler.postCheckForLongPress();
                }
                break;
            case MotionEvent.ACTION_UP: //  当捏手指抬起时，执行一次。

                // The click path runs only if no long press fired during this gesture.
                if (!this.pressHandler.isLongPressPerformed()) { //点击了  执行 点击事件
                    this.pressHandler.cancelLongPress(); // 长按逻辑取消
                    this.performClick();//onclick

                    // Uses the exclusive bounds test, unlike isMotionInView, so a release exactly
                    // on the preview's edge shows no toast.
                    if (isPointInView(ev.getRawX(), ev.getRawY(), contentView)) {
                        showDragWidgetToast();//添加二级界面相关 提示消息
                    }
                    if (Launcher.getInstance() != null
                            && Launcher.getInstance().getState() == Launcher.LauncherState.ALL_APPS) {
                        // The tag must be null or a PendingAddWidgetInfo; any other tag type makes
                        // this cast throw.
                        PendingAddWidgetInfo widgetInfo = (PendingAddWidgetInfo) this.getTag();
                        if (widgetInfo != null) {
                            LauncherAppWidgetInfo widgetInfo3 = new LauncherAppWidgetInfo();
                            widgetInfo3.applyFrom(widgetInfo3, widgetInfo);
                            VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDesktopAppClick(widgetInfo3);
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE: // 当捏合的任何一根手指移动时，执行。

                // Example: down at (100,100) and a move to (170,120) gives deltaX 70, which is
                // over 60 and cancels the check. A move to (150,150) gives 50 and 50 and keeps it
                // armed.
                int deltaX = Math.abs(x - downX);
                int deltaY = Math.abs(y - downY);
                boolean xMoved = deltaX > 60;
                boolean yMoved = deltaY > 60;
                if (xMoved || yMoved) {  //移动超过指定长度长按事件不满足
                    this.pressHandler.cancelLongPress();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                this.pressHandler.cancelLongPress();
                break;
            default:
                break;
        }
        // The superclass still sees every event, and returning true keeps the rest of the gesture
        // coming here.
        super.onTouchEvent(ev);

        return true;
    }

    /**
     * Inclusive bounds in screen coordinates. Example: a view at screen x 200 that is 100 wide
     * accepts raw x 200 through 300 and rejects 301.
     */
    public final boolean isMotionInView(View view, MotionEvent ev) {
        int[] resultLocation = new int[2];
        view.getLocationOnScreen(resultLocation);
        int iconViewHintX = resultLocation[0];
        int iconViewHintY = resultLocation[1];
        if (ev.getRawX() < iconViewHintX || ev.getRawX() > iconViewHintX + view.getWidth()
                || ev.getRawY() < iconViewHintY
                || ev.getRawY() > iconViewHintY + view.getHeight()
        ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Exclusive bounds. For the same view at x 200 and 100 wide, x 200 and 300 are outside and 201
     * is inside.
     */
    public static boolean isPointInView(float ex, float ey, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        if (ex > left && ex < right && ey > top && ey < bottom) {
            return true;
        }
        return false;
    }

    public final void showDragWidgetToast() {
        Logger.d(TAG, "toastDragWidgetInfo");
        long currentTime = SystemClock.elapsedRealtime();
        // Rate limit of 2000 ms. With a toast at 1000 ms, a tap at 2500 ms is suppressed (1500 is
        // not over 2000), while one at 3001 ms shows. Suppressed taps do not move lastToastTime,
        // so they do not extend the window.
        if (currentTime - lastToastTime > 2000L) {//防止快速多次点击多次弹
            // Shows the drag hint only when a GlobalWidgets instance exists and reports it has
            // been resumed. Otherwise it shows the update message.
            if (GlobalWidgets.getInstance() != null &&
                    GlobalWidgets.getInstance().hasBeenResumed() ) {
                ToastUtil.showToast(getContext(),
                        R.string.rightscreen_add_drag_widget_toast);
            } else {
                ToastUtil.showToast(getContext(),
                        R.string.rightscreen_add_drag_update_toast);
            }
            lastToastTime = currentTime;
        }
    }

    public void setContentBitmap(Bitmap bitmap) {
        contentView.setImageBitmap(bitmap);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The light-text style takes priority: it sets white text and the white button, ignores
     * isAlreadyAdd, and returns early. Otherwise night or day mode picks the colour and drawable
     * resources, and isAlreadyAdd switches the button to its "no" drawable.
     */
    public void updateTheme(boolean isAlreadyAdd) {
        NightModeHelper.resetNightMode(textRecommend);
        if (LauncherEnvironmentManager.getInstance().isLightTextStyle()) {
            if (NightModeHelper.isNightMode()) {
                if (layoutContainer != null) {
                    layoutContainer.setBackground(
                            getResources().getDrawable(R.drawable.widget_detail_background_bg_night));
                }
            } else {
                if (layoutContainer != null) {
                    layoutContainer.setBackground(
                            getResources().getDrawable(R.drawable.widget_detail_background_bg));
                }
            }
            if (textWidgetDetailTitleName != null) {
                textWidgetDetailTitleName.setTextColor(Color.WHITE);
            }
            if (titleView != null) {
                titleView.setTextColor(Color.WHITE);
            }
            if (textRecommend != null) {
                textRecommend.setTextColor(Color.WHITE);
                textRecommend.setBackground(
                        getResources().getDrawable(R.drawable.widget_detail_button_white));
            }
            if (textWidgetDetailDescription != null) {
                textWidgetDetailDescription.setTextColor(Color.WHITE);
            }
            return;
        }

        if (NightModeHelper.isNightMode()) {
            if (textWidgetDetailTitleName != null) {
                textWidgetDetailTitleName.setTextColor(getResources().getColor(
                        R.color.text_color_title_night));
            }

            if (layoutContainer != null) {
                layoutContainer.setBackground(
                        getResources().getDrawable(R.drawable.widget_detail_background_night));
            }


            if (titleView != null) {
                titleView.setTextColor(getResources().getColor(
                        R.color.text_color_dark_night));
            }
            if (textRecommend != null) {
                if (isAlreadyAdd) {
                    // Colour 0 is fully transparent ARGB, so the button label is invisible on the
                    // "no" background.
                    textRecommend.setTextColor(0);
                    textRecommend.setBackground(
                            getResources().getDrawable(R.drawable.widget_detail_button_night_no));
                } else {
                    textRecommend.setTextColor(getResources().getColor(
                            R.color.text_color_button_night));
                    textRecommend.setBackground(
                            getResources().getDrawable(R.drawable.widget_detail_button_night));
                }
            }
            if (textWidgetDetailDescription != null) {
                textWidgetDetailDescription.setTextColor(getResources().getColor(
                        R.color.text_color_desc_night));
            }
        } else {
            if (textWidgetDetailTitleName != null) {
                textWidgetDetailTitleName.setTextColor(getResources().getColor(
                        R.color.text_color_title_white));
            }

            if (layoutContainer != null) {
                layoutContainer.setBackground(
                        getResources().getDrawable(R.drawable.widget_detail_background));
            }
            if (titleView != null) {
                titleView.setTextColor(getResources().getColor(
                        R.color.text_color_dark_white));
            }
            if (textRecommend != null) {
                if (isAlreadyAdd) {
                    // As in night mode, a transparent label sits over the day "no" drawable once
                    // the widget is already added.
                    textRecommend.setTextColor(0);
                    textRecommend.setBackground(
                            getResources().getDrawable(R.drawable.widget_detail_button_no));
                } else {
                    textRecommend.setTextColor(getResources().getColor(
                            R.color.text_color_title_white));
                    textRecommend.setBackground(
                            getResources().getDrawable(R.drawable.widget_detail_button));
                }
            }
            if (textWidgetDetailDescription != null) {
                textWidgetDetailDescription.setTextColor(getResources().getColor(
                        R.color.text_color_desc_white));
            }
        }
    }

    public ImageView getContentView() {
        return contentView;
    }

    public ImageView getContentViewFake() {
        return contentViewFake;
    }

    public LinearLayout getLayoutColorMode() {
        return layoutColorMode;
    }

    public TextView getTextViewAdaptedDarkMode() {
        return textViewAdaptedDarkMode;
    }

    public TextView getTextLight() {
        return textLight;
    }

    public TextView getTextDark() {
        return textDark;
    }

    public View getSplitView() {
        return splitView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public LinearLayout getLinearTitle() {
        return linearTitle;
    }

    public TextView getTextWidgetDetailTitleName() {
        return textWidgetDetailTitleName;
    }

    public TextView getTextWidgetDetailDescription() {
        return textWidgetDetailDescription;
    }

    public TextView getTextRecommend() {
        return textRecommend;
    }

}
