/*
 * Shows a bottom bar with three grid-layout choices (indexes 0, 1 and 2) and back and apply
 * buttons, and carries out a switch when an option is tapped. An option tap goes from onClick to
 * onLayoutClick. That method checks the new grid fits, resizes every workspace CellLayout,
 * recomputes the spans of items whose order index is -100, and then asks the workspace presenter
 * to refresh. updateLayoutAnimations and setLayoutSwitchTextViewContentDescription both compare
 * the highlighted index with mCurrentType, the layout in use, and the apply button is active only
 * when the two differ. The constructor inflates the content, and onFinishInflate must run before
 * the other methods because it fills every view field they use.
 */
package com.evmerel.launcher2.ui.layoutswitch;

import android.animation.ObjectAnimator;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.launcher.accessibility.TalkBackManager;
import app.grid.RegionPointUtil;
import app.launcher.layout.LayoutSwitchManager;
import log2.Logger;
import app.launcher.LauncherModel;
import app.nightmode.NightModeHelper;
import app.launcher.debug.LoadTimeRecord;
import app.workspace.LayoutSwitchPresenter;
import app.launcher.settings.ScreenScaler;
import sysutil.SystemServices;
import app.util3.AnimConfigProvider;
import app.util3.LauncherUtilities;
import app.util3.TypefaceHelper;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherActivityViewInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.IconTitleManager;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;

import java.util.ArrayList;

public class LayoutSwitchBottomView extends LinearLayout implements View.OnClickListener {
    /**
     * Root inflated in the constructor. All child views are looked up inside it rather than inside
     * this LinearLayout.
     */
    public View mContentView;
    /**
     * Back button, bound to id include_layout_back_view. It is sized and given a background by
     * updateBackground.
     */
    public View mTitleView;
    /**
     * Option for index 1, bound to id rl_fivenine_select. Its spoken label is the layout5X7
     * string.
     */
    public TextView mTextView4x6;
    /**
     * Option for index 2, bound to id rl_fours7_select. It is hidden on 1080x2520 screens.
     */
    public TextView mTextView4x7;
    /**
     * Option for index 0, bound to id rl_fours6_select. Its spoken label is the layout5X9 string.
     */
    public TextView mTextView5x9;
    /**
     * Apply button. updateLayoutAnimations enables it only while the highlighted index differs
     * from mCurrentType.
     */
    public View mViewUse;
    /**
     * Index of the layout in use, written only by updateView. Both the apply button state and its
     * accessibility hint are compared against it.
     */
    public int mCurrentType = 0;
    /**
     * Held for callers of the getter. Nothing in this class calls into it.
     */
    public LayoutSwitchPresenter mLayoutSwitchBottomUiPresenter;
    /**
     * Option view highlighted last, set by updateLayoutAnimations and onLayoutClick. onLayoutClick
     * ignores a tap on this same view, so tapping the current choice again does nothing.
     */
    public View mLastClick = null;
    /**
     * Set true by every option tap, even one that onLayoutClick then ignores. Only setSwitchLayout
     * clears it.
     */
    public boolean mSwitchLayout = false;

    public LayoutSwitchBottomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Picks the alternate layout on 1080x2520 screens. With a null parent, the root's own XML
     * layout attributes are not turned into layout params, so addView gives it this LinearLayout's
     * default params instead. The child fields stay null until onFinishInflate runs.
     */
    public LayoutSwitchBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 特殊屏幕使用另一套布局
        int layout = R.layout.hs_screen_layout_switch;
        if (ScreenScaler.getInstance().isScreen1080x2520()) {
            layout = R.layout.hs_screen_layout_switch_another_count;
        }
        mContentView = SystemServices.getLayoutInflater().inflate(layout, null);
        addView(mContentView);
    }

    /**
     * For each option, sets its spoken label and a checkable delegate that is checked only for
     * newtype. For the checked option the "not selected" text is passed as null. Index 0 is
     * mTextView5x9, 1 is mTextView4x6 and 2 is mTextView4x7.
     */
    private void setLayoutSwitchTextViewContentDescription(int newtype) {
        mTextView5x9.setContentDescription(LauncherUtilities.concatToString(getResources()
                .getString(R.string.layout5X9)));
        TalkBackManager.setCheckableDelegate(mTextView5x9,
                getResources().getString(R.string.talk_back_selected),
                newtype == 0 ? null : getResources().getString(R.string.talk_back_not_selected), newtype == 0, true);
        mTextView4x6.setContentDescription(LauncherUtilities.concatToString(getResources()
                .getString(R.string.layout5X7)));
        TalkBackManager.setCheckableDelegate(mTextView4x6,
                getResources().getString(R.string.talk_back_selected),
                newtype == 1 ? null : getResources().getString(R.string.talk_back_not_selected), newtype == 1, true);
        mTextView4x7.setContentDescription(LauncherUtilities.concatToString(getResources()
                .getString(R.string.layout4X7)));
        TalkBackManager.setCheckableDelegate(mTextView4x7,
                getResources().getString(R.string.talk_back_selected),
                newtype == 2 ? null : getResources().getString(R.string.talk_back_not_selected), newtype == 2, true);
        mViewUse.setContentDescription(getContext().getString(R.string.include_layout_apply_view));
        // The apply button gets the extra click hint only when newtype differs from mCurrentType,
        // which matches when updateLayoutAnimations enables it. For example, with mCurrentType 0,
        // newtype 0 gives no hint and newtype 2 adds it.
        if (newtype != mCurrentType) {
            TalkBackManager.setClickDescription(mViewUse, getResources().getString(R.string.talk_back_selected),
                    getResources().getString(R.string.talk_back_click_for_brackets));
        } else {
            TalkBackManager.setClickDescription(mViewUse, getResources().getString(R.string.talk_back_selected), null);
        }
    }

    /**
     * 更新无障碍信息
     */
    public final void updateContentDescriptions() {
        // Labels the back button with a hint that it exits and opens settings, then labels the
        // options and apply button for mCurrentType.
        mTitleView.setContentDescription(getContext().getString(R.string.include_top_title_view));
        TalkBackManager.setClickDescription(mTitleView, getContext().getString(R.string.talk_back_selected),
                getContext().getString(R.string.talk_back_exit_and_open_settings));
        setLayoutSwitchTextViewContentDescription(mCurrentType);
        // After 200 ms, a hover-enter event is sent to the option matching mCurrentType so
        // accessibility focus lands on it. Nothing is posted if there is no Launcher instance or
        // mCurrentType is outside 0 to 2.
        Launcher launcher = Launcher.getInstance();
        if (launcher != null) {
            if (mCurrentType == 0) {
                launcher.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getFirstLayoutText(LayoutSwitchBottomView.this).sendAccessibilityEvent(
                                AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                }, 200);
            } else if (mCurrentType == 1) {
                launcher.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSecondLayoutText(LayoutSwitchBottomView.this).sendAccessibilityEvent(
                                AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                }, 200);
            } else if (mCurrentType == 2) {
                launcher.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getThirdLayoutText(LayoutSwitchBottomView.this).sendAccessibilityEvent(
                                AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                }, 200);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // The option ids map rl_fours6_select to 0, rl_fivenine_select to 1 and rl_fours7_select
        // to 2. mSwitchLayout is set before onLayoutClick runs, so it stays true even when that
        // method returns early.
        int i = v.getId();
        switch (i) {
            case R.id.rl_fours7_select:
                mSwitchLayout = true;
                onLayoutClick(v, 2);
                break;
            case R.id.rl_fours6_select:
                mSwitchLayout = true;
                onLayoutClick(v, 0);
                break;
            case R.id.rl_fivenine_select:
                mSwitchLayout = true;
                onLayoutClick(v, 1);
                break;
            case R.id.include_layout_back_view:
                // Back hands control to the manager, which cancels the switch and opens settings.
                LayoutSwitchManager.getInstance().cancelAndOpenSettings();
                break;
            case R.id.include_layout_apply_view:
                // Records a load-time start with the current clock before the manager applies the
                // chosen layout.
                LoadTimeRecord.start(System.currentTimeMillis(), 0);
                LayoutSwitchManager.getInstance().onClickApply();
                break;
            default:
                break;
        }
    }

    /**
     * Both branches end in updateLayoutAnimations. The accessibility branch also announces and
     * refreshes the option delegates for currentScreen, which is an option index, not a workspace
     * page.
     */
    public void notifyCurrentScreenChange(boolean isAccessibilityChange, int currentScreen) {
        if (Logger.isLoggable) {
            Logger.d("Launcher.LayoutSwitchBottomView", "notifyCurrentScreenChange");
        }
        if (isAccessibilityChange) {
            String sAuthor = "";
            // Picks the name appended to the slide-screen announcement. For example, currentScreen
            // 2 speaks the talk_back_slide_screen string followed by layout4X7. An index outside 0
            // to 2 appends an empty string.
            switch (currentScreen) {
                case 0:
                    sAuthor = getResources().getString(R.string.layout5X9);
                    break;
                case 1:
                    sAuthor = getResources().getString(R.string.layout5X7);
                    break;
                case 2:
                    sAuthor = getResources().getString(R.string.layout4X7);
                    break;
                default:
                    break;
            }
            TalkBackManager.getInstance().sendAnnouncement(getResources().getString(R.string.talk_back_slide_screen)
                    + sAuthor);
            setLayoutSwitchTextViewContentDescription(currentScreen);
            updateLayoutAnimations(currentScreen);
        } else {
            updateLayoutAnimations(currentScreen);
        }
    }

    /**
     * Maps index 0 to its option view. The delayed runnables in updateContentDescriptions call
     * this and the two accessors below for indexes 1 and 2.
     */
    public static TextView getFirstLayoutText(LayoutSwitchBottomView layoutSwitchBottomView) {
        return layoutSwitchBottomView.mTextView5x9;
    }

    public static TextView getSecondLayoutText(LayoutSwitchBottomView layoutSwitchBottomView) {
        return layoutSwitchBottomView.mTextView4x6;
    }

    public static TextView getThirdLayoutText(LayoutSwitchBottomView layoutSwitchBottomView) {
        return layoutSwitchBottomView.mTextView4x7;
    }

    /**
     * Makes the back and apply buttons a dimSize square and picks their backgrounds. It then fills
     * one GradientDrawable that becomes the background of all three options, so they share fill
     * and stroke.
     */
    public void updateBackground() {
        LinearLayout.LayoutParams srcLayoutParams = (LinearLayout.LayoutParams) mTitleView.getLayoutParams();
        LinearLayout.LayoutParams useLayoutParams = (LinearLayout.LayoutParams) mViewUse.getLayoutParams();
        int dimSize = 0;
        GradientDrawable drawable = (GradientDrawable) LauncherApplication.getInstance().getResources()
                .getDrawable(R.drawable.bg_layout_switch_ripple, null);
        Drawable titleBackground;
        Drawable useBackground;
        int textColor;
        int strokeColor;
        // In night mode the choice depends on the wallpaper title gray value. Above 190 up to 255
        // uses the light set, 141 to 190 the common set, 71 to 140 the darker set, and 70 or below
        // the black set. A value above 255 fails the first test and passes the second, so it gets
        // the common set. For example, grayValue 150 gives the common drawables, gray text and
        // gray stroke.
        if (NightModeHelper.isNightMode()) {
            int grayValue = LauncherWallpaperManager.getInstance().getTitleParam().grayValue;
            dimSize = getContext().getResources().getDimensionPixelSize(R.dimen.layout_switch_icon_size_night_mode);
            if (grayValue > 190 && grayValue <= 255) {
                titleBackground = LauncherApplication.getInstance().getResources()
                        .getDrawable(R.drawable.ic_layout_switch_cancel_ripple_hs_light);
                useBackground = LauncherApplication.getInstance().getResources()
                        .getDrawable(R.drawable.ic_layout_switch_apply_ripple_hs_light);
                textColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        R.color.layout_switch_text_selet_color_night_mode_white);
                strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        R.color.layout_switch_stroke_color_night_mode_white);
            } else if (grayValue > 140) {
                titleBackground = LauncherApplication.getInstance().getResources()
                        .getDrawable(R.drawable.ic_layout_switch_cancel_ripple_hs_common);
                useBackground = LauncherApplication.getInstance().getResources()
                        .getDrawable(R.drawable.ic_layout_switch_apply_ripple_hs_common);
                textColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        R.color.layout_switch_text_selet_color_night_mode_gray);
                strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        R.color.layout_switch_stroke_color_night_mode_gray);
            } else if (grayValue > 70) {
                titleBackground = LauncherApplication.getInstance().getResources()
                        .getDrawable(R.drawable.ic_layout_switch_cancel_ripple_hs_darker);
                useBackground = LauncherApplication.getInstance().getResources()
                        .getDrawable(R.drawable.ic_layout_switch_apply_ripple_hs_darker);
                textColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        R.color.layout_switch_text_selet_color_night_mode_gray);
                strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        R.color.layout_switch_stroke_color_night_mode_black);
            } else {
                titleBackground = LauncherApplication.getInstance().getResources()
                        .getDrawable(R.drawable.ic_layout_switch_cancel_ripple_hs_black);
                useBackground = LauncherApplication.getInstance().getResources()
                        .getDrawable(R.drawable.ic_layout_switch_apply_ripple_hs_black);
                textColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        R.color.layout_switch_text_selet_color_night_mode_black);
                strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        R.color.layout_switch_stroke_color_night_mode_dark);
            }
            // Only night mode sets a stroke, using the dimen_3_0 width and the band's color. In
            // day mode the drawable keeps whatever stroke its resource defines.
            drawable.setStroke(getContext().getResources().getDimensionPixelSize(R.dimen.dimen_3_0),
                    strokeColor);
        } else {
            titleBackground = LauncherApplication.getInstance().getResources()
                    .getDrawable(R.drawable.ic_layout_switch_cancel_ripple_hs);
            useBackground = LauncherApplication.getInstance().getResources()
                    .getDrawable(R.drawable.ic_layout_switch_apply_ripple_hs);
            // Day mode uses its own icon-size dimension and text color, and no stroke color.
            dimSize = getContext().getResources().getDimensionPixelSize(R.dimen.layout_switch_icon_size);
            textColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                    com.evmerel.launcher2.R.color.layout_switch_text_selet_color);
        }
        // The same dimSize is used for width and height of both buttons, and the params are
        // reassigned so the new size takes effect.
        srcLayoutParams.width = dimSize;
        srcLayoutParams.height = dimSize;
        useLayoutParams.width = dimSize;
        useLayoutParams.height = dimSize;
        mTitleView.setLayoutParams(srcLayoutParams);
        mViewUse.setLayoutParams(useLayoutParams);
        mTitleView.setBackground(titleBackground);
        mViewUse.setBackground(useBackground);
        // textColor becomes the fill of the shared option background, not a text color.
        drawable.setColor(textColor);
        // The same drawable instance is set on all three options.
        mTextView5x9.setBackground(drawable);
        mTextView4x6.setBackground(drawable);
        mTextView4x7.setBackground(drawable);
    }

    public LayoutSwitchPresenter getLayoutSwitchBottomUiPresenter() {
        return mLayoutSwitchBottomUiPresenter;
    }

    public boolean getSwitchLayout() {
        return mSwitchLayout;
    }

    /**
     * Refreshes backgrounds first, then highlights the option for type. Over 150 ms, that option
     * fades from its current alpha to 1.0 and the others to 0.4. It gets the large scaled size and
     * typeface argument 65, the others the small size and 55. It is stored in mLastClick. A type
     * outside 0 to 2 changes no option but still updates the apply button.
     */
    public void updateLayoutAnimations(int type) {
        updateBackground();
        // Both sizes are pixel dimensions passed through IconTitleManager.scaleFontSize. They are
        // applied with COMPLEX_UNIT_PX, so setTextSize adds no further scaling.
        int actualLargeTextSize = getContext().getResources().getDimensionPixelSize(
                R.dimen.layout_switch_text_size_large);
        float mActualLargeTextSize = IconTitleManager.getInstance()
                .scaleFontSize(actualLargeTextSize);
        int actualSmallTextSize = getContext().getResources().getDimensionPixelSize(
                R.dimen.layout_switch_text_size_small);
        float mActualSmallTextSize = IconTitleManager.getInstance()
                .scaleFontSize(actualSmallTextSize);
        if (type == 0) {
            ObjectAnimator text5x9Animator = ObjectAnimator.ofFloat(mTextView5x9, "alpha",
                    mTextView5x9.getAlpha(),
                    1.0f);
            text5x9Animator.setDuration(150);
            text5x9Animator.setInterpolator(AnimConfigProvider.getInstance().getDefaultInterpolator());
            text5x9Animator.start();

            ObjectAnimator text4x6Animator = ObjectAnimator.ofFloat(mTextView4x6, "alpha",
                    mTextView4x6.getAlpha(),
                    0.4f);
            text4x6Animator.setDuration(150);
            text4x6Animator.setInterpolator(AnimConfigProvider.getInstance().getDefaultInterpolator());
            text4x6Animator.start();

            ObjectAnimator text4x7Animator = ObjectAnimator.ofFloat(mTextView4x7, "alpha",
                    mTextView4x7.getAlpha(),
                    0.4f);
            text4x7Animator.setDuration(150);
            text4x7Animator.setInterpolator(AnimConfigProvider.getInstance().getDefaultInterpolator());
            text4x7Animator.start();
            Logger.d("Launcher.LayoutSwitchBottomView", " text4x7Animator ");
            mLastClick = mTextView5x9;
            mTextView5x9.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActualLargeTextSize);
            mTextView5x9.setTypeface(TypefaceHelper.getCachedSansTypeface(65));
            mTextView4x6.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActualSmallTextSize);
            mTextView4x6.setTypeface(TypefaceHelper.getCachedSansTypeface(55));
            mTextView4x7.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActualSmallTextSize);
            mTextView4x7.setTypeface(TypefaceHelper.getCachedSansTypeface(55));
        } else if (type == 1) {
            ObjectAnimator text5x9Animator = ObjectAnimator.ofFloat(mTextView5x9, "alpha",
                    mTextView5x9.getAlpha(),
                    0.4f);
            text5x9Animator.setDuration(150);
            text5x9Animator.setInterpolator(AnimConfigProvider.getInstance().getDefaultInterpolator());
            text5x9Animator.start();

            ObjectAnimator text4x7Animator = ObjectAnimator.ofFloat(mTextView4x6, "alpha",
                    mTextView4x6.getAlpha(),
                    1.0f);
            text4x7Animator.setDuration(150);
            text4x7Animator.setInterpolator(AnimConfigProvider.getInstance().getDefaultInterpolator());
            text4x7Animator.start();

            ObjectAnimator text4x4Animator = ObjectAnimator.ofFloat(mTextView4x7, "alpha",
                    mTextView4x7.getAlpha(),
                    0.4f);
            text4x4Animator.setDuration(150);
            text4x4Animator.setInterpolator(AnimConfigProvider.getInstance().getDefaultInterpolator());
            text4x4Animator.start();
            Logger.d("Launcher.LayoutSwitchBottomView", " text5x9Animator ");
            mLastClick = mTextView4x6;
            mTextView4x6.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActualLargeTextSize);
            mTextView4x6.setTypeface(TypefaceHelper.getCachedSansTypeface(65));
            mTextView5x9.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActualSmallTextSize);
            mTextView5x9.setTypeface(TypefaceHelper.getCachedSansTypeface(55));
            mTextView4x7.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActualSmallTextSize);
            mTextView4x7.setTypeface(TypefaceHelper.getCachedSansTypeface(55));
        } else if (type == 2) {
            ObjectAnimator text5x9Animator = ObjectAnimator.ofFloat(mTextView5x9, "alpha",
                    mTextView5x9.getAlpha(),
                    0.4f);
            text5x9Animator.setDuration(150);
            text5x9Animator.setInterpolator(AnimConfigProvider.getInstance().getDefaultInterpolator());
            text5x9Animator.start();

            ObjectAnimator text4x6Animator = ObjectAnimator.ofFloat(mTextView4x6, "alpha",
                    mTextView4x6.getAlpha(),
                    0.4f);
            text4x6Animator.setDuration(150);
            text4x6Animator.setInterpolator(AnimConfigProvider.getInstance().getDefaultInterpolator());
            text4x6Animator.start();

            ObjectAnimator text4x7Animator = ObjectAnimator.ofFloat(mTextView4x7, "alpha",
                    mTextView4x7.getAlpha(),
                    1.0f);
            text4x7Animator.setDuration(150);
            text4x7Animator.setInterpolator(AnimConfigProvider.getInstance().getDefaultInterpolator());
            text4x7Animator.start();
            Logger.d("Launcher.LayoutSwitchBottomView", " text4x6Animator ");
            mLastClick = mTextView4x7;
            mTextView4x7.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActualLargeTextSize);
            mTextView4x7.setTypeface(TypefaceHelper.getCachedSansTypeface(65));
            mTextView5x9.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActualSmallTextSize);
            mTextView5x9.setTypeface(TypefaceHelper.getCachedSansTypeface(55));
            mTextView4x6.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActualSmallTextSize);
            mTextView4x6.setTypeface(TypefaceHelper.getCachedSansTypeface(55));
        }
        // Dims the apply button to 0.4 and disables it when the highlighted index is the layout in
        // use. Otherwise it brings it to 1.0 and enables it. For example, mCurrentType 1 with type
        // 0 enables apply.
        if (type == mCurrentType) {
            ObjectAnimator viewUseAnimator = ObjectAnimator.ofFloat(mViewUse, "alpha", mViewUse.getAlpha(), 0.4f);
            viewUseAnimator.setDuration(150);
            viewUseAnimator.setInterpolator(AnimConfigProvider.getInstance().getDefaultInterpolator());
            viewUseAnimator.start();
            Logger.d("Launcher.LayoutSwitchBottomView", "viewUseAnimator start ");
            mViewUse.setEnabled(false);
        } else {
            ObjectAnimator viewAnimator = ObjectAnimator.ofFloat(mViewUse, "alpha", mViewUse.getAlpha(), 1.0f);
            viewAnimator.setDuration(150);
            viewAnimator.setInterpolator(AnimConfigProvider.getInstance().getDefaultInterpolator());
            viewAnimator.start();
            mViewUse.setEnabled(true);
            Logger.d("Launcher.LayoutSwitchBottomView", "viewAnimator start ");
        }

    }

    /**
     * Maps the string to an index, then shifts it before storing: "5X9" gives 0 and then
     * mCurrentType 1, and "4X6" gives 1 and then 2. "4X7" or any other string gives mCurrentType
     * 0. A null str throws NullPointerException at the string switch.
     */
    public void updateView(String str) {
        Logger.d("Launcher.LayoutSwitchBottomView", "updateView str =" + str);
        int type = -1;
        switch (str) {
            case "5X9":
                type = 0;
                break;
            case "4X6":
                type = 1;
                break;
            case "4X7":
                type = 2;
                break;
            default:
                break;
        }

        switch (type) {
            case 0:
                mCurrentType = 1;
                break;
            case 1:
                mCurrentType = 2;
                break;
            default:
                mCurrentType = 0;
                break;
        }
        // Redraws the highlight for the stored index before refreshing accessibility, so both
        // start from the same mCurrentType.
        updateLayoutAnimations(mCurrentType);
        updateContentDescriptions();
    }

    /**
     * Returns without change when there is no Launcher or workspace, while pages are moving, or
     * when v is already mLastClick.
     */
    public final void onLayoutClick(View v, int mNewType) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.getWorkspace() == null
                || launcher.getWorkspace().isPageMoving()) {
            return;
        }

        if (mLastClick == v) {
            Logger.d("Launcher.LayoutSwitchBottomView", "layoutClickOper mLastClick == v return.");
            return;
        }
        mLastClick = v;
        LayoutSwitchManager layoutSwitchManager = LayoutSwitchManager.getInstance();
        String overflowMoveOutReason = launcher.getResources().getString(R.string.overflow_move_out_toast);
        // The preset entry at mNewType is split on "X" into column and row counts. An entry such
        // as "4X7" would give 4 and 7. A non-numeric part throws NumberFormatException.
        String Count = LayoutSwitchPresenter.presetLayoutSizes[mNewType];
        String[] countXY = Count.split("X");
        int newCountX = Integer.valueOf(countXY[0]);
        int newCountY = Integer.valueOf(countXY[1]);
        Logger.d("Launcher.LayoutSwitchBottomView", "layoutClickOper index =" + mNewType + "newCountX =" + newCountX + ", " +
                "newCountY =" + newCountY);
        // When the manager reports the items cannot fit, a toast is shown and nothing else
        // happens. There is no highlight change, resize or refresh.
        if (!layoutSwitchManager.canFitGrid(newCountX, newCountY)) {
            Toast.makeText(launcher, overflowMoveOutReason, Toast.LENGTH_SHORT).show();
            return;
        }

        // The highlight and announcement happen before the grid is resized.
        notifyCurrentScreenChange(true, mNewType);
        // A zero count falls back to 4 columns or 7 rows. This happens after canFitGrid has
        // already checked the unreplaced values.
        newCountX = newCountX == 0 ? 4 : newCountX;
        newCountY = newCountY == 0 ? 7 : newCountY;
        Logger.d("Launcher.LayoutSwitchBottomView", "layoutClickOper newCountX =" + newCountX + ", " +
                "newCountY =" + newCountY);
        // 更新每一屏的行列数
        Workspace workspace = launcher.getWorkspace();
        // Every workspace child is cast to CellLayout and given the new counts.
        for (int i = 0; i < workspace.getChildCount(); i++) {
            CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
            cellLayout.setCellCounts(newCountX, newCountY);
        }
        ArrayList<ItemInfo2> allAppItemList = LauncherModel.getInstance(LauncherApplication.getInstance())
                .getAllAppItemList();
        for (int i = 0; i < allAppItemList.size(); i++) {
            ItemInfo2 info2 = allAppItemList.get(i);
            // Only items whose order index is -100 are recomputed. The cloned location takes its
            // container, screen and cell from the temp fields of the item's current location.
            if (info2.getOrderIndex() == -100L) {
                ItemLocation location = info2.getLocation().clone();
                ItemLocation outLocation = info2.getLocation();
                location.setContainer(outLocation.getTempContainer());
                location.setScreen(outLocation.getTempScreen());
                location.setCellX(outLocation.getTempCellX());
                location.setCellY(outLocation.getTempCellY());
                ItemInfo2 info3 = null;
                if (info2 instanceof LauncherAppWidgetInfo) {
                    int spanX = info2.getSpanX();
                    int spanY = info2.getSpanY();

                    LauncherAppWidgetInfo widgetInfo3 = (LauncherAppWidgetInfo) info2;
                    AppWidgetProviderInfo providerInfo = widgetInfo3.getProviderInfo();
                    if (providerInfo == null) {
                        providerInfo = SystemServices.getAppWidgetManager()
                                .getAppWidgetInfo(widgetInfo3.getAttribute().getAppWidgetId());
                    }
                    int[] minSpans = RegionPointUtil.getSpanForWidget(Launcher.getInstance(), providerInfo, newCountX, newCountY);
                    // A widget takes the span from getSpanForWidget only when both values are not
                    // -1 and the provider's resize mode is RESIZE_NONE. The result is then capped
                    // by the new grid. For example, a 5x2 widget on a 4-column grid becomes 4x2.
                    if (minSpans[0] != -1 && minSpans[1] != -1
                            && providerInfo.resizeMode == AppWidgetProviderInfo.RESIZE_NONE) {
                        spanX = minSpans[0];
                        spanY = minSpans[1];
                    }
                    spanX = Math.min(spanX, newCountX);
                    spanY = Math.min(spanY, newCountY);
                    //重置大小后需要设置正确的大小
                    location.setSpanX(spanX);
                    location.setSpanY(spanY);

                    //小部件需要重新布局，定义交换大小的信息
                    info3 = new LauncherAppWidgetInfo(widgetInfo3);
                    info3.setSpanX(spanX);
                    info3.setSpanY(spanY);

                    // 更新小部件大小
                    LauncherAppWidgetHostView launcherHostView = widgetInfo3.getHostView();
                    if (launcherHostView != null) {
                        LauncherAppWidgetView appWidgetView = launcherHostView.mAppWidgetView;
                        if (appWidgetView != null) {
                            appWidgetView.setBindWidgetInfo(info3);
                        }
                    }

                } else if (info2 instanceof LauncherActivityViewInfo) {
                    int spanX = info2.getSpanX();
                    int spanY = info2.getSpanY();

                    LauncherActivityViewInfo activityViewInfo = (LauncherActivityViewInfo) info2;
                    AppWidgetProviderInfo providerInfo = activityViewInfo.getAppWidgetProviderInfo();
                    if (providerInfo == null) {
                        providerInfo = SystemServices.getAppWidgetManager()
                                .getAppWidgetInfo(activityViewInfo.getAttribute().getAppWidgetId());
                    }
                    int[] minSpans = RegionPointUtil.getSpanForWidget(Launcher.getInstance(), providerInfo, newCountX, newCountY);
                    // Unlike widgets, an activity view takes the span from getSpanForWidget
                    // whenever both values are not -1, regardless of resize mode.
                    if (minSpans[0] != -1 && minSpans[1] != -1) {
                        spanX = minSpans[0];
                        spanY = minSpans[1];
                    }
                    spanX = Math.min(spanX, newCountX);
                    spanY = Math.min(spanY, newCountY);
                    //重置大小后需要设置正确的大小
                    location.setSpanX(spanX);
                    location.setSpanY(spanY);
                    //小部件需要重新布局，定义交换大小的信息
                    activityViewInfo = new LauncherActivityViewInfo(activityViewInfo);
                    activityViewInfo.setSpanX(spanX);
                    activityViewInfo.setSpanY(spanY);

                    // 更新活動大小
                    CellLayout screenLayout = workspace.getScreenLayout(activityViewInfo.getScreenId());
                    View iteView = screenLayout.getViewAt(activityViewInfo.getAttributeType(), activityViewInfo.getPriority());
                    if (iteView instanceof LauncherActivityViewContainer) {
                        ((LauncherActivityViewContainer) iteView).getLauncherActivityView().bindInfo(activityViewInfo);
                    }
                } else {
                    // Items that are neither widgets nor activity views take their spans straight
                    // from the temp spans.
                    location.setSpanX(location.getTempSpanX());
                    location.setSpanY(location.getTempSpanY());
                }
            }
        }
        // Once all items are processed, stores the counts, asks the workspace presenter to refresh
        // the layout and logs screen indexes.
        layoutSwitchManager.setCurrentCount(newCountX, newCountY);
        launcher.getWorkspace().getPresenter().refreshLayout();
        layoutSwitchManager.logScreenIndexes();
    }

    @Override
    public void onFinishInflate() {
        // Runs only when this view is itself inflated from XML. It binds every field from
        // mContentView and makes this view the click listener for all five controls.
        super.onFinishInflate();
        mTitleView = mContentView.findViewById(R.id.include_layout_back_view);
        mTextView4x6 = mContentView.findViewById(R.id.rl_fivenine_select);
        mTextView4x7 = mContentView.findViewById(R.id.rl_fours7_select);
        mTextView5x9 = mContentView.findViewById(R.id.rl_fours6_select);
        mViewUse = mContentView.findViewById(R.id.include_layout_apply_view);
        mTitleView.setOnClickListener(this);
        mTextView4x6.setOnClickListener(this);
        mTextView5x9.setOnClickListener(this);
        mTextView4x7.setOnClickListener(this);
        mViewUse.setOnClickListener(this);
        // Hides the index 2 option on the same 1080x2520 screens for which the constructor picked
        // the alternate layout.
        if (ScreenScaler.getInstance().isScreen1080x2520()) {
            // 特殊屏幕隐藏4*7选项
            mTextView4x7.setVisibility(View.GONE);
        } else {
            mTextView4x7.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the presenter. This class only returns it through getLayoutSwitchBottomUiPresenter.
     */
    public void setPresenter(LayoutSwitchPresenter presenter) {
        mLayoutSwitchBottomUiPresenter = presenter;
    }

    /**
     * These five views are toggled together.
     */
    public void setPreviewsEnable(boolean isEnable) {
        // Changes only the clickable flag. Alpha and the enabled state that updateLayoutAnimations
        // set on the apply button are left as they are.
        mTextView4x6.setClickable(isEnable);
        mTextView4x7.setClickable(isEnable);
        mTextView5x9.setClickable(isEnable);
        mViewUse.setClickable(isEnable);
        mTitleView.setClickable(isEnable);
    }

    /**
     * The only way to clear the flag that option taps set.
     */
    public void setSwitchLayout(boolean switchLayout) {
        mSwitchLayout = switchLayout;
    }
}
