/*
 * Draws a launcher page indicator as a RelativeLayout that holds a row of dot images, a
 * "current/total" text view, a mirafen image and a fake image, and switches between dots and text
 * as the page count crosses getMaxCount(). onFinishInflate runs initIndicator, which looks up the
 * child views and loads the dot drawables from the wallpaper parameters. After that, callers push
 * state in: setIndicatorType picks the drawables, setTotalLevel picks the form and adds or removes
 * dots, setCurrentLevel marks the selected page, and updateIndicator crossfades dots while
 * scrolling. doSwitchAnim and doPressedAnimation take a 0-to-1 distance and blend between forms.
 * Most decisions also read the launcher's current and previous state through
 * Launcher.getInstance(), so identical counts can lead to different animations.
 */
package com.evmerel.launcher2.ui.indicator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.drag.DragController;
import app.nightmode.NightModeHelper;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.IconTitleManager;
import com.evmerel.launcher2.ui.folder.Folder;
import com.vivo.imageprocess.ImageProcessEngine;

import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;

import log2.Logger;

import java.text.NumberFormat;

import anim2.AnimatorCallbackAdapter;

/**
 * Page indicator that shows one dot per page while the page count is at most getMaxCount(), and a
 * "current/total" text once it is larger. A separate mirafen dot can sit before the dots, and a
 * fake copy of it stands in while the view switches between the two forms. Most of the switching
 * is driven by the launcher's current and previous state.
 */
public class CountIndicator extends RelativeLayout {
    /**
     * Log tag for every Logger call in this class.
     */
    private static final String TAG = "Launcher.CountIndicator";

    /**
     * Text sizes are in dip because every setTextSize call passes COMPLEX_UNIT_DIP.
     * mFolderTextSize is the menu-side size and mWorkspaceTextSize the workspace-side size that
     * doSwitchAnim blends between.
     */
    public int mMinFolderTextSize = 10;
    /**
     * Overwritten by loadIndicatorResources with 13 for large icons or 12 otherwise.
     */
    public int mAnalogIndicatorSize = 12;
    public int mFolderTextSize = 10;
    public int mWorkspaceTextSize = 12;
    /**
     * Filled from getTranslationX() just before a menu-side switch to text. setAnalogTranslation
     * places the view at this offset when distance is 0 and brings it back to 0 when distance is
     * 1.
     */
    public float mMenuTranslationX = 0.0f;
    /**
     * Set by doSwitchAnim to the direction of the switch, true toward the menu, and cleared again
     * on its early return and on its non-animated path. updateAnalogIndicator,
     * updateDigitalIndicator and setTotalLevel branch on it.
     */
    public boolean mEnterMenu = false;

    /**
     * Values for mIndicatorType. The default 0 stands for the workspace indicator. isInFolder
     * accepts both 1 and 2, and only 3 counts as widget detail.
     */
    public static final int FOLDER_INDICATOR = 1;
    public static final int USERFOLDER_INDICATOR = 2;
    public static final int WIDGET_INDICATOR = 3;

    public int mIndicatorType = 0;

    /**
     * Each make or play method cancels its running animator before building a new one, so at most
     * one instance of each runs at a time.
     */
    public ValueAnimator mFolderIndicatorAnimator;
    public ValueAnimator mAnalogTranslationAnimator;
    public ValueAnimator mNewAnalogDotAlphaAnimator;
    public ValueAnimator mIndicatorAnimator;
    public AnimatorSet mDragAnimatorSet;

    public Context mContext = null;

    /**
     * mTotalLevel is the page count and mLastTotalLevel the count before the latest change in
     * setTotalLevel. Many checks look for the step between maxCount and maxCount + 1 in either
     * direction.
     */
    public int mTotalLevel;
    public int mLastTotalLevel = 0;
    /**
     * Zero-based selected page and the one selected before it. setCurrentLevel clamps the new
     * value to 0..mTotalLevel-1 before storing it.
     */
    public int mLastLevel;
    public int mCurrentLevel;

    /**
     * True while the dots are the active form. setCurrentLevel rewrites the text only when this is
     * false.
     */
    public boolean mUsingAnalogIndicator;

    /**
     * Looked up in initIndicator. Most methods dereference these two views without a null check,
     * so they must not run before initIndicator has found them.
     */
    public LinearLayout mAnalogContainer;
    public TextView mDigitalText;
    /**
     * Full-opacity reference for the mirafen view. Each mirafen fade is a fraction of this value,
     * not of 1.
     */
    public float mMirafenAlpha = 1.0f;
    public ImageView mMirafenIndicator = null;
    //Fake the indicator when revert to workspace after drop
    public ImageView mFakeIndicator = null;

    /**
     * Kept equal to mPerIndicatorWidth * mTotalLevel whenever the dot count is reconciled. For
     * example, 6 dots of 20 px give 120.
     */
    public int mAnalogContainerWidth = 0;
    /**
     * Read from the same hi_board_view_width dimension that addAnalogIndicator uses for each dot's
     * layout width, so every shift by this amount moves one dot slot.
     */
    public int mPerIndicatorWidth = 0;
    public boolean mIsPressed;

    /**
     * mNormalIndicator is the drawable for each newly added dot, and mWidgetIndicator replaces it
     * for widget detail in night mode. mSavedIndicator holds the normal drawable while
     * refreshAnalogDrawables swaps in a temporary one.
     */
    public Drawable mNormalIndicator;
    public Drawable mWidgetIndicator;
    public Drawable mSavedIndicator;

    /**
     * DEFAULT and EASE use the same control points. FADE is used for the 500 ms dot-to-text
     * switches.
     */
    public static final PathInterpolator DEFAULT_INTERPOLATOR = new PathInterpolator(0.33f, 0, 0.67f, 1f);
    public static final PathInterpolator EASE_INTERPOLATOR = new PathInterpolator(0.33f, 0, 0.67f, 1f);
    public static final PathInterpolator FADE_INTERPOLATOR = new PathInterpolator(0.4f, 0.007f, 0.2f, 1f);

    public CountIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Builds a label for the setTotalLevel log. For folder types it walks four parents up from
     * this view, and if that ancestor is a Folder with info it adds the title and item id.
     * Otherwise the label is just "folder", or "workspace" for other types.
     */
    private String getFolderIndicatorContainer() {
        if (isInFolder()) {
            FolderInfo info = null;
            ViewParent parent = getParent();
            if (parent != null) {
                parent = parent.getParent();
            }
            if (parent != null) {
                parent = parent.getParent();
            }
            if (parent != null) {
                parent = parent.getParent();
            }
            if (parent instanceof Folder) {
                info = ((Folder) parent).getFolderInfo();
                if (info != null) {
                    long folderId = info.getItemId();
                    return "folder,title:" + info.getTitle() + ",folderId:" + folderId;
                }
            }
            return "folder";
        }
        return "workspace";
    }

    public boolean isInFolder() {
        return (mIndicatorType == FOLDER_INDICATOR || mIndicatorType == USERFOLDER_INDICATOR);
    }

    /**
     * Unlike isInFolder, this accepts USERFOLDER_INDICATOR only.
     */
    public boolean isIndicatorTypeFolder() {
        return mIndicatorType == USERFOLDER_INDICATOR;
    }

    public boolean isWidgetDetail() {
        return mIndicatorType == WIDGET_INDICATOR;
    }

    /**
     * True when the current state is USER_FOLDER and the previous one was WORKSPACE, that is,
     * right after a user folder opened from the workspace.
     */
    public final boolean isUserFolderToWorkspace(Launcher.LauncherState nowLauncherState, Launcher.LauncherState oldLauncherState) {
        return isInFolder() && nowLauncherState == Launcher.LauncherState.USER_FOLDER
                && oldLauncherState == Launcher.LauncherState.WORKSPACE;
    }

    /**
     * True when a folder drag in the menu has just started, with MENU_FOLDER_DRAG following
     * MENU_DRAG.
     */
    public final boolean isFolderMenuDrag(Launcher.LauncherState nowLauncherState, Launcher.LauncherState oldLauncherState) {
        return isInFolder() && nowLauncherState == Launcher.LauncherState.MENU_FOLDER_DRAG
                && oldLauncherState == Launcher.LauncherState.MENU_DRAG;
    }

    /**
     * With no launcher instance both state checks count as true, so any folder-type indicator then
     * reports that it is closing. With a launcher, it needs the current state MENU and the
     * previous state MENU_FOLDER.
     */
    public final boolean isMenuFolderClosing() {
        boolean isMenuState = Launcher.getInstance() == null
                || (Launcher.getInstance() != null && Launcher.getInstance().getState() == Launcher.LauncherState.MENU);
        boolean isMenuFolderState = Launcher.getInstance() == null
                || (Launcher.getInstance() != null && Launcher.getInstance().getLastState() == Launcher.LauncherState.MENU_FOLDER);
        return isInFolder() && isMenuState && isMenuFolderState;
    }

    /**
     * True right after a folder opens from the menu, with MENU_FOLDER following MENU.
     */
    public final boolean isMenuFolderToMenu(Launcher.LauncherState nowLauncherState, Launcher.LauncherState oldLauncherState) {
        return isInFolder() && nowLauncherState == Launcher.LauncherState.MENU_FOLDER
                && oldLauncherState == Launcher.LauncherState.MENU;
    }

    /**
     * The states default to WORKSPACE when there is no launcher, and none of the three checks
     * accepts WORKSPACE as the current state, so the result is then false.
     */
    public final boolean needCheckVisibility() {
        Launcher.LauncherState launcherState = Launcher.LauncherState.WORKSPACE;
        Launcher.LauncherState oldLauncherState = Launcher.LauncherState.WORKSPACE;
        if (Launcher.getInstance() != null) {
            launcherState = Launcher.getInstance().getState();
            oldLauncherState = Launcher.getInstance().getLastState();
        }

        Logger.d(TAG, "needCheckVisibility state:" + launcherState + ",oldState:" + oldLauncherState);
        return isUserFolderToWorkspace(launcherState, oldLauncherState)
                || isMenuFolderToMenu(launcherState, oldLauncherState)
                || isFolderMenuDrag(launcherState, oldLauncherState);
    }

    /**
     * True for a folder indicator whose count moves between 0 and 1 in either direction.
     * shouldPlayAnalogAnimation refuses to animate in that case.
     */
    public final boolean isTotalLevelCrossing() {
        return (isInFolder() && mTotalLevel == 1 && mLastTotalLevel == 0)
                || (isInFolder() && mTotalLevel == 0 && mLastTotalLevel == 1);

    }

    /**
     * Chooses the dot and fake-mirafen drawables from the wallpaper title style and its histogram.
     * mAnalogContainer is still null on the first call from initIndicator, so the
     * resetAnalogIndicators call at the end does nothing then.
     */
    public void loadIndicatorResources() {
        // Both image views may be absent from the layout, which is why each use in this method is
        // null-checked.
        mMirafenIndicator = (ImageView) findViewById(R.id.mirafen_indicator);
        mFakeIndicator =  findViewById(R.id.fake_indicator);
        Drawable fakeIndicator = null;
        // Title style 0 chooses dark or light drawables from the histogram. Any other style always
        // uses the black set.
        int style = LauncherWallpaperManager.getInstance().getTitleParam().titleStyle;
        ImageProcessEngine.CalMultiBlock2HistOutParam currentIndicatorParam = LauncherWallpaperManager.getInstance().getIndicatorHistParam();

        float scale = getResources().getDisplayMetrics().density;
        boolean isLargeIcon = LauncherEnvironmentManager.getInstance().isLargeIcon();
        mAnalogIndicatorSize = isLargeIcon ? 13 : 12;
        // The first histogram share has to beat the second by this margin to pick dark. For
        // example, 0.40 against 0.38 with 0.03 compares 0.40 > 0.41, which is false, so light is
        // chosen.
        float threshold = isLargeIcon ? 0.047f : 0.03f;

        if (style == 0) {
            if (currentIndicatorParam.hist1Percent > (currentIndicatorParam.hist2Percent + threshold)) {
                mNormalIndicator = LauncherApplication.getInstance().getResources()
                        .getDrawable(isLargeIcon ? R.drawable.icon_page_dark_large : R.drawable.icon_page_dark, null);
                fakeIndicator = LauncherApplication.getInstance().getResources()
                        .getDrawable(isLargeIcon ? R.drawable.icon_mirafen_fake_dark_large : R.drawable.icon_mirafen_fake_dark, null);
            } else {
                mNormalIndicator = LauncherApplication.getInstance().getResources()
                        .getDrawable(isLargeIcon ? R.drawable.icon_page_light_large : R.drawable.icon_page_light, null);
                fakeIndicator = LauncherApplication.getInstance().getResources()
                        .getDrawable(isLargeIcon ? R.drawable.icon_mirafen_fake_light_large : R.drawable.icon_mirafen_fake_light, null);
            }
        } else {
            mNormalIndicator = LauncherApplication.getInstance().getResources()
                    .getDrawable(isLargeIcon ? R.drawable.icon_page_black_large : R.drawable.icon_page_black, null);
            fakeIndicator = LauncherApplication.getInstance().getResources()
                    .getDrawable(isLargeIcon ? R.drawable.icon_mirafen_fake_black_large : R.drawable.icon_mirafen_fake_black, null);
        }

        mPerIndicatorWidth = LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.hi_board_view_width);
        if (mMirafenIndicator != null) {
            mMirafenIndicator.setImageDrawable(fakeIndicator);
            // The alpha found on the mirafen view here becomes the full-opacity reference. Every
            // later mirafen fade multiplies by it.
            mMirafenAlpha = mMirafenIndicator.getAlpha();
        }

        if (mFakeIndicator != null) {
            mFakeIndicator.setImageDrawable(fakeIndicator);
        }
        resetAnalogIndicators();
    }

    /**
     * Acts only for workspace-type indicators in night mode. With isWallpaper it rebuilds the dots
     * with the black drawable and then puts the saved drawable back, so only dots that exist now
     * get black, and dots added later use the normal drawable. Without isWallpaper it simply
     * rebuilds with the current drawable.
     */
    public void refreshAnalogDrawables(boolean isWallpaper) {
        if (isInFolder() || isWidgetDetail() || !NightModeHelper.isNightMode()) {
            return;
        }

        boolean isLargeIcon = LauncherEnvironmentManager.getInstance().isLargeIcon();
        mSavedIndicator = mNormalIndicator;
        if (isWallpaper) {
            mNormalIndicator = LauncherApplication.getInstance().getResources()
                    .getDrawable(isLargeIcon ? R.drawable.icon_page_black_large : R.drawable.icon_page_black, null);
        }

        resetAnalogIndicators();

        mNormalIndicator = mSavedIndicator;
    }

    /**
     * Rebuilds the row from scratch with mTotalLevel dots at idle alpha, then raises the current
     * page's dot to 1. If mCurrentLevel is outside the row, getChildAt returns null and no dot is
     * highlighted. A total of 0 leaves the row empty.
     */
    public final void resetAnalogIndicators() {
        if (mAnalogContainer == null) {
            return;
        }
        mAnalogContainer.removeAllViews();
        for (int i = 0; i < mTotalLevel; i++) {
            addAnalogIndicator(false);
        }
        ImageView indicator = (ImageView) mAnalogContainer.getChildAt(mCurrentLevel);
        if (indicator != null) {
            indicator.setAlpha(1.0f);
        }
    }

    /**
     * Appends one dot at the end of the row. With isAnalogTranslation true it starts fully
     * transparent so the new-dot fade can bring it in. Otherwise it gets the idle alpha, 0.5, or 1
     * for widget detail. Every dot gets the same centered slot size.
     */
    public final void addAnalogIndicator(boolean isAnalogTranslation) {
        ImageView page = new ImageView(mContext);
        if (NightModeHelper.isNightMode() && isWidgetDetail()) {
            page.setImageDrawable(mWidgetIndicator);
        } else {
            page.setImageDrawable(mNormalIndicator);
        }
        if (isAnalogTranslation) {
            page.setAlpha(0f);
        } else {
            if (isWidgetDetail()) {
                page.setAlpha(1f);
            } else {
                page.setAlpha(0.5f);
            }
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.hi_board_view_width),
                getResources().getDimensionPixelSize(R.dimen.hi_board_view_height));
        lp.gravity = Gravity.CENTER;
        mAnalogContainer.addView(page, lp);
    }

    public LinearLayout getAnalogContainerLayout() {
        return mAnalogContainer;
    }

    /**
     * Null-tolerant visibility setter. The mirafen and fake views may be missing from the layout.
     */
    public final void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public final void cancelFolderIndicatorAnimator() {
        if (mFolderIndicatorAnimator != null && mFolderIndicatorAnimator.isRunning()) {
            Logger.d(TAG, "cancelFolderIndicatorAnimator cancel indicator anim");
            mFolderIndicatorAnimator.cancel();
        }
    }

    public final void cancelIndicatorAnimator() {
        if (mIndicatorAnimator != null && mIndicatorAnimator.isRunning()) {
            Logger.d(TAG, "cancelIndicatorAnimator cancel indicator anim");
            mIndicatorAnimator.cancel();
        }
    }

    /**
     * Reapplies images and alphas to the existing dots so that, for example, widget dots pick up
     * night-mode drawables after a configuration change. This needs mAnalogContainer to be set
     * already.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateIndicatorImages(mCurrentLevel);
    }

    /**
     * The child views exist only once inflation is done, so the lookups in initIndicator run here.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initIndicator();
    }

    /**
     * The form follows the count against the current maximum. For example, on the workspace the
     * maximum is 9, so 9 pages show dots and 10 show text. The END_OF rule is dropped from the
     * text's existing params object without calling setLayoutParams, so it takes effect at the
     * next layout pass.
     */
    public final void updateIndicatorVisibility() {
        if (mTotalLevel <= getMaxCount("checkVisibility")) {
            setViewVisibility(mAnalogContainer, VISIBLE);
            mAnalogContainer.setAlpha(1.0f);
            setViewVisibility(mDigitalText, GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDigitalText.getLayoutParams();
            lp.removeRule(RelativeLayout.END_OF);
        } else {
            setViewVisibility(mAnalogContainer, GONE);
            setViewVisibility(mDigitalText, VISIBLE);
            mDigitalText.setAlpha(1.0f);
        }
    }

    /**
     * Animates a dot being added or removed during a drag. A press-down is the move from WORKSPACE
     * to DRAG, or from USER_FOLDER to USER_FOLDER_DRAG in a folder. The number of dots to change
     * is taken from the row size against mTotalLevel, not from the argument.
     */
    public final void doAnalogIndicatorLevelChangedAnimation(int difference) {
        int maxCount = getMaxCount("doAnalogIndicatorLevelChangedAnimation");
        Launcher.LauncherState launcherState = Launcher.LauncherState.WORKSPACE;
        Launcher.LauncherState oldLauncherState = Launcher.LauncherState.WORKSPACE;
        if (Launcher.getInstance() != null) {
            launcherState = Launcher.getInstance().getState();
            oldLauncherState = Launcher.getInstance().getLastState();
        }
        boolean isPressDown = false;
        if (isInFolder()) {
            isPressDown = launcherState == Launcher.LauncherState.USER_FOLDER_DRAG
                    && oldLauncherState == Launcher.LauncherState.USER_FOLDER;
        } else {
            isPressDown = launcherState == Launcher.LauncherState.DRAG
                    && oldLauncherState == Launcher.LauncherState.WORKSPACE;
        }
        Logger.d(TAG, "doAnalogIndicatorLevelChangedAnimation maxCount:" + maxCount
                + ",mTotalLevel:" + mTotalLevel + ",isPressDown:" + isPressDown + ",mMirafenIndicatorWidth:" + mPerIndicatorWidth);
        // Stops any half-finished sequence first, so the new animators start from a settled row
        // instead of overlapping the old ones.
        if (mDragAnimatorSet != null && mDragAnimatorSet.isRunning()) {
            Logger.d(TAG, "doAnalogIndicatorLevelChangedAnimation cancel mDragAnimatorSet");
            mDragAnimatorSet.cancel();
        }
        if (mAnalogTranslationAnimator != null && mAnalogTranslationAnimator.isRunning()) {
            Logger.d(TAG, "doAnalogIndicatorLevelChangedAnimation cancel mAnalogTranslationAnimator");
            mAnalogTranslationAnimator.cancel();
        }
        if (mNewAnalogDotAlphaAnimator != null && mNewAnalogDotAlphaAnimator.isRunning()) {
            Logger.d(TAG, "doAnalogIndicatorLevelChangedAnimation cancel mNewAnalogDotAlphaAnimator");
            mNewAnalogDotAlphaAnimator.cancel();
        }

        // Both animators must exist before the set is built. The translation animator's end
        // callback is what actually adds or removes the dots.
        makeTranslationAnimator(isPressDown, Math.abs(mAnalogContainer.getChildCount() - mTotalLevel));
        makeAlphaAnimator(isPressDown);
        mDragAnimatorSet = new AnimatorSet();
        // On press-down the row first slides and gains a hidden dot, then that dot fades in. On
        // release the last dot fades out first, then the slide ends and the dot is removed.
        if (isPressDown) {
            mDragAnimatorSet.play(mNewAnalogDotAlphaAnimator).after(mAnalogTranslationAnimator);
        } else {
            mDragAnimatorSet.play(mAnalogTranslationAnimator).after(mNewAnalogDotAlphaAnimator);
        }
        mDragAnimatorSet.start();
    }

    /**
     * When wrap is requested the width argument is ignored and the params are always reapplied. A
     * fixed width is applied only when it differs, which avoids needless relayouts.
     */
    public final void setLayoutWidth(boolean isWrapContent, int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (isWrapContent) {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(lp);
        } else if (lp.width != width) {
            lp.width = width;
            setLayoutParams(lp);
        }
    }

    /**
     * Moves the whole view from mMenuTranslationX at distance 0 to 0 at distance 1, and gives the
     * text the opposite offset so its on-screen position does not change. For example, with
     * mMenuTranslationX -30 and distance 0, the view sits at -30 and the text at +30. With
     * isFullTrans each dot is reset to 0, and every caller in this class passes true.
     */
    public void setAnalogTranslation(float distance, boolean isFullTrans) {
        int indicatorCount = mAnalogContainer.getChildCount();
        float mid = (indicatorCount - 1) / 2f;
        float offset = mMenuTranslationX - mMenuTranslationX * distance;
        setTranslationX(offset);
        offset = mMenuTranslationX * distance - mMenuTranslationX;
        mDigitalText.setTranslationX(offset);
        for (int i = 0; i < indicatorCount; i++) {
            if (!isFullTrans) {
                // Each dot moves toward the row's middle. For example, with 3 dots, mid 1, width
                // 20 and distance 1, the offsets are +20, 0 and -20, each plus mMenuTranslationX.
                offset = (mid - i) * distance * mPerIndicatorWidth + mMenuTranslationX * distance;
                mAnalogContainer.getChildAt(i).setTranslationX(offset);
            } else {
                mAnalogContainer.getChildAt(i).setTranslationX(0);
            }
        }
    }

    /**
     * Builds the animator but does not start it, because doAnalogIndicatorLevelChangedAnimation
     * puts it into a set. The fade runs 0 to 0.5 on press-down and 0.5 to 0 on release, over 100
     * ms.
     */
    public final void makeAlphaAnimator(boolean isPressDown) {
        mNewAnalogDotAlphaAnimator = ValueAnimator.ofFloat(0, 1.0f);
        final float startAlpha = isPressDown ? 0 : 0.5f;
        final float endAlpha = isPressDown ? 0.5f : 0;
        AnimatorCallbackAdapter animatorAdapter = new AnimatorCallbackAdapter("indicator-new-dot") {
            public View mNewDot;
            @Override
            public void onLauncherAnimationStart(Animator animation) {
                int indicatorCount = mAnalogContainer.getChildCount();
                Logger.d(TAG, "makeAlphaAnimator onLauncherAnimationStart analogCount:" + indicatorCount);
                // The target is the last child at the moment the animation starts. On press-down
                // that is the dot just added by the translation animator's end callback.
                mNewDot = mAnalogContainer.getChildAt(indicatorCount - 1);
                if (mNewDot != null) {
                    // This reassertion matters: updateIndicatorsAndLevel has just run
                    // setCurrentLevel, which sets the new dot to 0.5 or 1, and this puts it back
                    // to the start alpha before the fade.
                    mNewDot.setAlpha(startAlpha);
                }
            }

            @Override
            public void onLauncherAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = valueAnimator.getAnimatedFraction();
                // Linear blend over the interpolated fraction. For example, on press-down at
                // fraction 0.5 the alpha is 0 + 0.5 * 0.5 = 0.25.
                float distance = startAlpha + progress * (endAlpha - startAlpha);
                if (mNewDot != null) {
                    mNewDot.setAlpha(distance);
                }
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                if (mNewDot != null) {
                    mNewDot.setAlpha(endAlpha);
                }
            }

            @Override
            public void onLauncherAnimationCancel(Animator animation) {
            }
        };

        mNewAnalogDotAlphaAnimator.addUpdateListener(animatorAdapter);
        mNewAnalogDotAlphaAnimator.addListener(animatorAdapter);
        mNewAnalogDotAlphaAnimator.setInterpolator(DEFAULT_INTERPOLATOR);
        mNewAnalogDotAlphaAnimator.setDuration(100);
    }

    /**
     * Slides the whole view by half a dot width over 200 ms. newIndicator is the number of dots to
     * add or remove once the slide ends.
     */
    public final void makeTranslationAnimator(boolean isPressDown, final int newIndicator) {
        int currentIndicatorCount = mAnalogContainer.getChildCount();
        // Read before any setTranslationX call below, so both ends of the slide are relative to
        // where the view was before this method ran.
        float currentTranslation = getTranslationX();
        int translationX = mPerIndicatorWidth / 2;
        float translationStart = isPressDown ? translationX + currentTranslation
                : currentTranslation;
        float translationEnd = isPressDown ? currentTranslation
                : translationX + currentTranslation;
        int currentWidth = getMeasuredWidth();
        Logger.d(TAG, "makeTranslationAnimator translationX:" + translationX + ",currentTranslation:"
                + currentTranslation + ",translationStart:" + translationStart
                + ",translationEnd:" + translationEnd + ",analogCount:" + currentIndicatorCount
                + ",isPressDown:" + isPressDown + ",currentWidth:" + currentWidth);
        // On press-down the view is widened by one dot slot so the row has room for the new dot,
        // and is moved by half a slot right away. On release it snaps back to 0 before the slide
        // starts.
        if (isPressDown) {
            setLayoutWidth(false, currentWidth + mPerIndicatorWidth);
            setTranslationX(translationX);
        } else {
            setTranslationX(0);
        }
        mAnalogTranslationAnimator = ValueAnimator.ofFloat(0, 1.0f);
        final float startX = translationStart;
        final float endX = translationEnd;
        AnimatorCallbackAdapter animatorAdapter = new AnimatorCallbackAdapter("indicator-level") {
            @Override
            public void onLauncherAnimationStart(Animator animation) {

            }

            @Override
            public void onLauncherAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = valueAnimator.getAnimatedFraction();
                // For example, with a width of 20 and current translation 0, a press-down slides
                // from 10 to 0 and a release from 0 to 10. The last frame always lands on 0 rather
                // than on the end value.
                float distance = startX + progress * (endX - startX);
                if (progress == 1.0f) {
                    CountIndicator.this.setTranslationX(0);
                } else {
                    CountIndicator.this.setTranslationX(distance);
                }
            }

            @Override
            public void onLauncherAnimationEnd(Animator animation) {
                Logger.d(TAG, "makeTranslationAnimator onLauncherAnimationEnd");
                // Changes the dot count only after the slide, then clears the offset and goes back
                // to wrap-content width, undoing the widening from press-down.
                updateIndicatorsAndLevel(newIndicator);
                CountIndicator.this.setTranslationX(0);
                setLayoutWidth(true, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onLauncherAnimationCancel(Animator animation) {
            }
        };
        mAnalogTranslationAnimator.addUpdateListener(animatorAdapter);
        mAnalogTranslationAnimator.addListener(animatorAdapter);
        mAnalogTranslationAnimator.setInterpolator(DEFAULT_INTERPOLATOR);
        mAnalogTranslationAnimator.setDuration(200);
    }

    /**
     * Grows or shrinks the row by newCount dots toward mTotalLevel. When growing, every dot except
     * the last is added at idle alpha and rechecks visibility each time, and the last one is added
     * transparent for the fade. For example, 4 dots with mTotalLevel 5 and newCount 1 add a single
     * transparent dot, and visibility is not rechecked.
     */
    public final void updateIndicatorsCount(int newCount) {
        int currentIndicatorCount = mAnalogContainer.getChildCount();
        Logger.d(TAG, "updateIndicatorsCount currentIndicatorCount:" + currentIndicatorCount
                + ",gap:" + newCount + ",mTotalLevel:" + mTotalLevel);
        if (mTotalLevel == currentIndicatorCount) {
            return;
        } else if (mTotalLevel > currentIndicatorCount) {
            for (int i = 0; i < newCount; i++) {
                if (i == newCount - 1) {
                    addAnalogIndicator(true);
                } else {
                    addAnalogIndicator(false);
                    updateIndicatorVisibility();
                }
            }
        } else {
            // Removes the trailing newCount dots, but only when that range fits inside the row and
            // the count is not negative.
            if (currentIndicatorCount - newCount >= 0 && newCount >= 0) {
                mAnalogContainer.removeViews(currentIndicatorCount - newCount, newCount);
            }
            // While a menu folder is closing, the form is left as it is.
            if (!isMenuFolderClosing()) {
                updateIndicatorVisibility();
            }
        }
        Logger.d(TAG, "updateIndicatorsCount done indicatorCount:" + mAnalogContainer.getChildCount());
    }

    /**
     * After the count changes, the row width is recomputed and the current page is selected again.
     * This clamps the page to the new total and restores the idle and selected alphas.
     */
    public final void updateIndicatorsAndLevel(int newIndicator) {
        updateIndicatorsCount(newIndicator);
        mAnalogContainerWidth = mPerIndicatorWidth * mTotalLevel;
        setCurrentLevel(mCurrentLevel);
    }

    /**
     * Same add and remove pattern as updateIndicatorsCount, but it has no early return when the
     * counts already match and no range check before removeViews, so delta must not exceed the row
     * size when shrinking.
     */
    public final void updateIndicatorsOnLevelChanged(int delta) {
        int currentIndicatorCount = mAnalogContainer.getChildCount();
        Logger.d(TAG, "updateIndicatorsOnLevelChanged currentIndicatorCount:"
                + currentIndicatorCount + ",gap:" + delta + ",mTotalLevel:" + mTotalLevel);
        if (mTotalLevel > currentIndicatorCount) {
            for (int i = 0; i < delta; i++) {
                if (i == delta - 1) {
                    addAnalogIndicator(true);
                } else {
                    addAnalogIndicator(false);
                    updateIndicatorVisibility();
                }
            }
        } else {
            mAnalogContainer.removeViews(mAnalogContainer.getChildCount() - delta, delta);
            if (!isMenuFolderClosing()) {
                updateIndicatorVisibility();
            }
        }
        Logger.d(TAG, "updateIndicatorsOnLevelChanged done indicatorCount:" + mAnalogContainer.getChildCount());
    }

    /**
     * On the animated path, the count and level are updated later by the translation animator's
     * end callback. On the direct path they change here and now.
     */
    public final void updateIndicatorsByDelta(int delta) {
        if (shouldPlayAnalogAnimation()) {
            doAnalogIndicatorLevelChangedAnimation(delta);
        } else {
            updateIndicatorsOnLevelChanged(delta);
            mAnalogContainerWidth =  mPerIndicatorWidth * mTotalLevel;
            setCurrentLevel(mCurrentLevel);
        }
    }

    public int getAnalogIndicatorContainerWidth() {
        return mAnalogContainerWidth;
    }

    public int getCurrentLevel() {
        return mCurrentLevel;
    }

    public ImageView getMirafenIndicator() {
        return mMirafenIndicator;
    }

    public int getIndicatorType() {
        return mIndicatorType;
    }

    public int getPerIndicatorWidth() {
        return mPerIndicatorWidth;
    }

    public int getTotalLevel() {
        return mTotalLevel;
    }

    public boolean getUsingAnalogIndicator() {
        return mUsingAnalogIndicator;
    }

    /**
     * For widget detail, every dot gets alpha 1 and its image marks selection, chosen in the order
     * menu style, then night mode, then default. For other types only the alpha changes: 1 for the
     * selected dot and 0.5 for the others. A newLevel outside the row leaves every dot idle.
     */
    public final void updateIndicatorImages(int newLevel) {
        int indicatorCount = mAnalogContainer.getChildCount();
        for (int index = 0; index < indicatorCount; index++) {
            ImageView view = (ImageView) mAnalogContainer.getChildAt(index);
            // Called on each child before the null check below.
            NightModeHelper.resetNightMode(view);
            if (view != null) {
                if (index == newLevel) {
                    if (isWidgetDetail()) {
                        if (LauncherEnvironmentManager.getInstance().isMenuStyleEnabled()) {
                            view.setImageResource(R.drawable.widget_indicator_select_aa);
                        } else if (NightModeHelper.isNightMode()) {
                            view.setImageResource(R.drawable.widget_indicator_select_night);
                        } else {
                            view.setImageResource(R.drawable.widget_indicator_select);
                        }
                        view.setAlpha(1f);
                    } else {
                        view.setAlpha(1f);
                    }
                } else {
                    if (isWidgetDetail()) {
                        if (LauncherEnvironmentManager.getInstance().isMenuStyleEnabled()) {
                            view.setImageResource(R.drawable.widget_indicator_aa);
                        } else if (NightModeHelper.isNightMode()) {
                            view.setImageResource(R.drawable.widget_indicator_night);
                        } else {
                            view.setImageResource(R.drawable.widget_indicator);
                        }
                        view.setAlpha(1f);
                    } else {
                        view.setAlpha(0.5f);
                    }
                }
            }
        }
    }

    /**
     * Only changes the drawable for dots added later. Existing dots keep their images until the
     * row is rebuilt. Workspace type 0 keeps whatever loadIndicatorResources chose.
     */
    public void setIndicatorType(int type) {
        mIndicatorType = type;
        if (isWidgetDetail()) {
            mNormalIndicator = mContext.getResources().getDrawable(R.drawable.widget_indicator, null);
            mWidgetIndicator = mContext.getResources().getDrawable(R.drawable.widget_indicator_night, null);
        } else if (isInFolder()) {
            mNormalIndicator = LauncherApplication.getInstance().getResources()
                    .getDrawable(LauncherEnvironmentManager.getInstance().isLargeIcon() ?
                        R.drawable.icon_page_black_large : R.drawable.icon_page_black, null);
        }
    }

    /**
     * Both the argument and the current drawable must be non-null, because both are dereferenced.
     * The old drawable is unscheduled only when it is not equal to the new one.
     */
    public void setNormalIndicator(Drawable normalIndicator) {
        if (!normalIndicator.equals(mNormalIndicator)) {
            mNormalIndicator.unscheduleSelf(null);
        }
        mNormalIndicator = normalIndicator;
    }

    /**
     * In the menu, folder text keeps mFolderTextSize while workspace text uses the scaled size,
     * and both get the gray-based background. Outside the menu the workspace size is used and the
     * background is removed.
     */
    public final void updateDigitalTextStyle(Launcher launcher) {
        if (launcher != null && launcher.isMenuState() && getResources() != null) {
            if (isInFolder()) {
                mDigitalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFolderTextSize);
                mDigitalText.setMinWidth(getResources().getDimensionPixelSize(R.dimen.min_indicator_width_folder));
            } else {
                mDigitalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, IconTitleManager.getInstance().scaleFontSize(mFolderTextSize));
                mDigitalText.setMinWidth(getResources().getDimensionPixelSize(R.dimen.min_indicator_width_all_apps));
            }
            updateDigitalBackground();
        } else if (getResources() != null) {
            mDigitalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mWorkspaceTextSize);
            mDigitalText.setBackground(null);
            mDigitalText.setMinWidth(getResources().getDimensionPixelSize(R.dimen.min_indicator_width));
        }
    }

    /**
     * Acts only right after a folder opens from the workspace or the menu, or a menu folder drag
     * starts. It then sets the form for the current count, resets dot offsets and restyles the
     * text.
     */
    public void updateIndicatorOnFolderOpen() {
        Logger.d(TAG, "updateIndicatorOnFolderOpen");
        if (needCheckVisibility()) {
            updateIndicatorVisibility();
            setAnalogTranslation(1.0f, true);
            Launcher launcher = Launcher.getInstance();
            if (launcher != null) {
                updateDigitalTextStyle(launcher);
            }
        }
    }

    /**
     * Animates only when the dots will remain and the previous count was not maxCount + 1, because
     * that step is handled by the form switch instead. For example, with max 9, a change from 10
     * to 9 returns false.
     */
    public final boolean shouldPlayAnalogAnimation() {
        Launcher.LauncherState launcherState = Launcher.LauncherState.WORKSPACE;
        Launcher.LauncherState oldLauncherState = Launcher.LauncherState.WORKSPACE;
        if (Launcher.getInstance() != null) {
            launcherState = Launcher.getInstance().getState();
            oldLauncherState = Launcher.getInstance().getLastState();
        }
        int maxLevel = getMaxCount("shouldDoAnim");
        Logger.d(TAG, "shouldDoAnim state:" + launcherState + ",oldState:" + oldLauncherState
                + ",isInFolder:" + isInFolder() + ",maxCount:" + maxLevel + ",mTotalLevel:" + mTotalLevel
                + ",mLastTotalLevel:" + mLastTotalLevel);
        if (!isInFolder() && mTotalLevel <= maxLevel && mLastTotalLevel != maxLevel + 1) {
            // Workspace: a drag just started or just ended.
            return launcherState == Launcher.LauncherState.DRAG && oldLauncherState == Launcher.LauncherState.WORKSPACE
                    || launcherState == Launcher.LauncherState.WORKSPACE && oldLauncherState == Launcher.LauncherState.DRAG;
        }

        if (isInFolder() && mTotalLevel <= maxLevel && mLastTotalLevel != maxLevel + 1) {
            // Folder: the user-folder drag started or ended, unless the count moved between 0 and
            // 1.
            return launcherState == Launcher.LauncherState.USER_FOLDER_DRAG && oldLauncherState == Launcher.LauncherState.USER_FOLDER
                    ? !isTotalLevelCrossing() : (launcherState == Launcher.LauncherState.USER_FOLDER && oldLauncherState == Launcher.LauncherState.USER_FOLDER_DRAG
                    ? !isTotalLevelCrossing() : false);
        }
        return false;
    }

    /**
     * Only the text form is shown or hidden here. While the dots are showing this only logs.
     */
    public void showIndicatorIfNeeded(boolean show) {
        if (mTotalLevel <= getMaxCount("showCountIndicatorIfNeeded")) {
            Logger.d(TAG, "showCountIndicatorIfNeeded no need show indicator on menu less than 5");
        } else {
            setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Crossfades the two dots on either side of the scroll position. It does nothing during a
     * multi-item preview, a menu drag, exactly on a page edge, at or beyond the last page, or in
     * the text form.
     */
    public void updateIndicator(int scrollX, int pageWidth, String fromPage) {
        Launcher launcher = Launcher.getInstance();
        if (launcher != null && launcher.getWorkspacePreview().hasMultipleItems()) {
            return;
        }
        if (DragController.getInstance().getDragObject() != null && DragController.getInstance().isDragging()
                && launcher != null && launcher.getState() == Launcher.LauncherState.MENU_DRAG) {
            return;
        }

        if (pageWidth <= 0 || scrollX <= 0 || scrollX >= (mTotalLevel - 1) * pageWidth) {
            return;
        }
        if (mTotalLevel > getMaxCount("updateIndicator")) {
            return;
        }
        // For example, with pageWidth 1000 and scrollX 2300, screen is 2, scrollPos 300, r 0.3 and
        // alpha 29. r stays below 1, so alpha ranges from 0 to 98.
        int screen = scrollX / pageWidth;
        int scrollPos = (scrollX % pageWidth);
        if (scrollPos == 0) {
            return;
        }
        float r = scrollPos * 1.0f / pageWidth;
        final int alpha = (int) (r * 99);
        // We want to support RTL devices in this case by
        // inverting the indices of the indicators.
        if (LauncherUtilities.isRtl()) {
            // Indices are mirrored for RTL and clamped at 0. For example, with 5 dots and screen
            // 2, index is 5 - 1 - 2 - 1 = 1, so dots 1 and 2 crossfade.
            int index = mAnalogContainer.getChildCount() - 1 - screen - 1;
            index = index < 0 ? 0 : index;
            if (mAnalogContainer.getChildAt(index) != null) {
                mAnalogContainer.getChildAt(index).setAlpha(LauncherUtilities.interpolateScale(alpha,
                        false, EASE_INTERPOLATOR));
            }
            if (mAnalogContainer.getChildCount() > index + 1
                    && mAnalogContainer.getChildAt(index + 1) != null) {
                mAnalogContainer.getChildAt(index + 1).setAlpha(LauncherUtilities.interpolateScale(alpha,
                        true, EASE_INTERPOLATOR));
            }
        } else {
            // The LTR pair is touched only while the indicator is visible and not fully
            // transparent. The current dot gets the true flag and the next dot the false flag.
            if (getVisibility() == VISIBLE && getAlpha() != 0) {
                if (mAnalogContainer.getChildAt(screen) != null) {
                    mAnalogContainer.getChildAt(screen).setAlpha(LauncherUtilities.interpolateScale(alpha,
                            true, EASE_INTERPOLATOR));
                }
                if (mAnalogContainer.getChildCount() > screen + 1
                        && mAnalogContainer.getChildAt(screen + 1) != null) {
                    mAnalogContainer.getChildAt(screen + 1).setAlpha(LauncherUtilities.interpolateScale(alpha,
                            false, EASE_INTERPOLATOR));
                }
            }
        }
    }

    /**
     * Rebuilds the text background from the dock gray value: 190 and up is light, 140 to 189 light
     * gray, 70 to 139 gray, and below 70 dark. For example, 150 picks the light-gray colors. A
     * stroke is added only in night mode. The resource must be a shape, since it is cast to
     * GradientDrawable.
     */
    public void updateDigitalBackground() {
        if (mDigitalText != null) {
            int gray = LauncherWallpaperManager.getInstance().getDockGrayParam().grayValue;
            GradientDrawable mBackgroundGradient = (GradientDrawable) LauncherApplication.getInstance()
                    .getResources().getDrawable(R.drawable.bg_workspace_indicator, null);
            boolean isNight = NightModeHelper.isNightMode();
            int bgColor;
            int strokeColor;
            if (gray >= 190) {
                bgColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        isNight ? R.color.night_indicator_light : R.color.workspace_indicator_bg_light);
                strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        R.color.workspace_bg_night_indicator_light);
            } else if (gray >= 140) {
                bgColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        isNight ? R.color.night_indicator_lightgray : R.color.workspace_indicator_bg_lightgray);
                strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        R.color.workspace_bg_night_indicator_lightgray);
            } else if (gray < 140 && gray >= 70) {
                bgColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        isNight ? R.color.night_indicator_gray : R.color.workspace_indicator_bg_gray);
                strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        R.color.workspace_bg_night_indicator_gray);
            } else {
                bgColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        isNight ? R.color.night_indicator_dark : R.color.workspace_indicator_bg_dark);
                strokeColor = ContextCompat.getColor(LauncherApplication.getInstance(),
                        R.color.workspace_bg_night_indicator_dark);
            }
            if (isNight) {
                mBackgroundGradient.setStroke(
                        LauncherApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.card_stroke_width),
                        strokeColor);
            }
            mBackgroundGradient.setColor(bgColor);
            mDigitalText.setBackground(mBackgroundGradient);
        }
    }

    /**
     * distance runs from 0 to 1. With dots, the mirafen dot fades out and the view shifts half a
     * dot, to the left in LTR or to the right in RTL, but only when title animation is enabled and
     * this is a workspace indicator. With text, only the dots' alpha follows distance, and
     * visibility changes happen only at exactly 0.
     */
    public void doPressedAnimation(float distance, boolean inAnimation) {
        mIsPressed = inAnimation;
        boolean shouldAnimMirafen = LauncherEnvironmentManager.getInstance().isTitleAnimationEnabled()
                && !isInFolder() && !isWidgetDetail();
        int maxLevel = getMaxCount("doPressedAnim");
        // mMirafenIndicator must exist on the dots path when shouldAnimMirafen holds, and always
        // on the text path, because neither checks for null.
        if (mTotalLevel <= maxLevel) {
            if (shouldAnimMirafen) {
                mMirafenIndicator.setAlpha((1 - distance) * mMirafenAlpha);
                // For example, with a dot width of 20 and distance 0.5 in LTR, the view moves 0.5
                // * -10 = -5, and the mirafen view is at half of mMirafenAlpha.
                float translationEnd = LauncherUtilities.isRtl() ? mPerIndicatorWidth / 2.0f
                        : -mPerIndicatorWidth / 2.0f;
                setTranslationX(distance * translationEnd);
            }
        } else {
            // In the text form, distance fades the dots in. At exactly 0, a press shows the dots
            // and hides the text, and a release does the reverse. The mirafen view comes back on
            // release only when shouldAnimMirafen holds, and never in a folder.
            mAnalogContainer.setAlpha(distance);
            if (distance == 0) {
                mDigitalText.setVisibility(inAnimation ? GONE : VISIBLE);
                if (isInFolder()) {
                    mMirafenIndicator.setVisibility(GONE);
                } else {
                    mMirafenIndicator.setVisibility(!inAnimation && shouldAnimMirafen ? VISIBLE : GONE);
                }
                mAnalogContainer.setVisibility(inAnimation ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Blends between the workspace and menu forms. animToAllApps gives the direction, true toward
     * the menu. forceAnim false jumps straight to the final form for the current count.
     */
    public void doSwitchAnim(float distance, boolean animToAllApps, boolean forceAnim) {
        mEnterMenu = animToAllApps;
        int maxLevel = getMaxCount("doSwitchAnim");
        boolean shouldAnimMirafen = LauncherEnvironmentManager.getInstance().isTitleAnimationEnabled()
                && !isInFolder() && !isWidgetDetail();
        float targetSize = isInFolder() ? mFolderTextSize :
                IconTitleManager.getInstance().scaleFontSize(mFolderTextSize);

        // Folder dots never animate here. The one exception is a count that just dropped from
        // maxCount + 1 to maxCount while leaving the menu. For example, with max 9, a folder going
        // from 10 to 9 with animToAllApps false continues.
        if ((isInFolder() && mTotalLevel <= maxLevel)
                && !(mTotalLevel == maxLevel && mLastTotalLevel == maxLevel + 1 && !animToAllApps)) {
            mEnterMenu = false;
            return;
        }

        if (forceAnim) {
            if (mTotalLevel <= maxLevel) {
                // Takes the dot path when the dots are visible and, going toward the menu, not
                // fully transparent, or, leaving it, fully opaque.
                if (mAnalogContainer.getVisibility() == VISIBLE
                        && ((mAnalogContainer.getAlpha() != 0 && animToAllApps)
                        || (mAnalogContainer.getAlpha() == 1.0f && !animToAllApps))) {
                    final float widthScale = -mPerIndicatorWidth;
                    // realDistance is 1 on the menu side in both directions. Entering the menu
                    // targets the last dot. Leaving targets index mTotalLevel, which exists only
                    // if the row still holds one more dot than the count.
                    final int newIndicatorPosition = animToAllApps ? mTotalLevel - 1 : mTotalLevel;
                    float realDistance = animToAllApps ? distance : 1f - distance;
                    // The view shifts left by up to one dot width only while entering from a
                    // non-menu state. For example, a width of 20 at realDistance 0.5 gives -10. In
                    // every other case it stays at 0.
                    if (Launcher.getInstance() != null && Launcher.getInstance().isMenuState() && !isInFolder()
                            || !animToAllApps) {
                        setTranslationX(0);
                    } else {
                        setTranslationX(widthScale * realDistance);
                    }
                    View newIndicator = mAnalogContainer.getChildAt(newIndicatorPosition);
                    // The target dot fades toward 0.5 as the mirafen view and the whole row fade
                    // toward 0.
                    float newAlpha = 0.5f * realDistance;
                    if (newIndicator != null) {
                        newIndicator.setAlpha(newAlpha);
                    }
                    mMirafenIndicator.setAlpha((1f - realDistance) * mMirafenAlpha);
                    mAnalogContainer.setAlpha(1f - realDistance);
                    // On leaving the menu, the last dot is removed once the fade finishes. The
                    // dots are then anchored after the mirafen dot again.
                    if (!animToAllApps && realDistance == 0) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.END_OF, mMirafenIndicator.getId());
                        mAnalogContainer.setLayoutParams(params);
                        mAnalogContainer.removeView(newIndicator);
                        setViewVisibility(mFakeIndicator, GONE);
                        setVisibility(VISIBLE);
                        Logger.d(TAG, "doSwitchAnim analog indicator remove last view. count = " + mAnalogContainer.getChildCount()
                                + ",isInFolder:" + isInFolder());
                    } else if (animToAllApps && realDistance == 0) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.END_OF, mMirafenIndicator.getId());
                        mAnalogContainer.setLayoutParams(params);
                        setVisibility(VISIBLE);
                        Logger.d(TAG, "doSwitchAnim analog indicator add count = " + mAnalogContainer.getChildCount()
                                + ",isInFolder:" + isInFolder());
                    } else if (animToAllApps && realDistance == 1.0f) {
                        if (Launcher.getInstance() != null && Launcher.getInstance().isMenuState() && !isInFolder()) {
                            setVisibility(INVISIBLE);
                        }
                    } else if (!animToAllApps && realDistance == 1) {
                        setVisibility(VISIBLE);
                    }
                } else {
                    // The text is showing and gives way to dots as distance goes from 0 to 1. At 0
                    // the dots and mirafen are made visible at the start of the blend, and at 1
                    // the text is hidden and gets its workspace size back.
                    if (distance == 0f) {
                        if (getTranslationX() < 0) {
                            setTranslationX(0);
                        }
                        Logger.d(TAG, "doSwitchAnim digital to analog 0f isInFolder:" + isInFolder());
                        setViewVisibility(mMirafenIndicator, shouldAnimMirafen ? VISIBLE : GONE);
                        setViewVisibility(mAnalogContainer, VISIBLE);
                        setViewVisibility(mFakeIndicator, GONE);
                        mDigitalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, targetSize);
                    } else if (distance == 1.0f) {
                        Logger.d(TAG, "doSwitchAnim digital to analog 1f isInFolder:" + isInFolder());
                        setViewVisibility(mDigitalText, GONE);
                        mDigitalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mWorkspaceTextSize);
                    }
                    // The dots spread out from the middle as distance rises, while the text
                    // shrinks and fades. For example, with sizes 10 and 12 at distance 0.5, the
                    // text size is 11.
                    setAnalogProgress(false, distance);
                    mMirafenIndicator.setAlpha(distance * mMirafenAlpha);
                    mAnalogContainer.setAlpha(distance);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDigitalText.getLayoutParams();
                    params.removeRule(RelativeLayout.END_OF);
                    mDigitalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, targetSize + (mWorkspaceTextSize - targetSize) * distance);
                    mDigitalText.setAlpha(1.0f - distance);
                }
            } else {
                // The text stays the form on both sides. Only its size, background alpha and the
                // mirafen fade change. For example, entering the menu at distance 0.5 sets the
                // background alpha to 127.
                if (mDigitalText.getVisibility() == VISIBLE && mDigitalText.getAlpha() == 1.0f) {
                    // Entering the menu: at 0 the text is set up with the menu width and
                    // background, and at 1 the menu style is applied in full.
                    if (animToAllApps) {
                        if (distance == 0f) {
                            Logger.d(TAG, "doSwitchAnim digital change, mirafen indicator visible isInFolder:" + isInFolder());
                            mDigitalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mWorkspaceTextSize);
                            if (isInFolder()) {
                                mDigitalText.setMinWidth(getResources().getDimensionPixelSize(R.dimen.min_indicator_width_folder));
                            } else {
                                mDigitalText.setMinWidth(getResources().getDimensionPixelSize(R.dimen.min_indicator_width_all_apps));
                            }
                            updateDigitalBackground();
                            setViewVisibility(mAnalogContainer, GONE);
                            setViewVisibility(mFakeIndicator, GONE);
                        } else if (distance == 1.0f) {
                            Logger.d(TAG, "doSwitchAnim digital change, mirafen indicator invisible isInFolder:" + isInFolder());
                            updateDigitalTextStyle(Launcher.getInstance());
                            setViewVisibility(mAnalogContainer, GONE);
                            setViewVisibility(mFakeIndicator, GONE);
                        }
                        // For example, with workspace size 12 and target 10 at distance 0.25, the
                        // size is 11.5 and the background alpha is 63.
                        mDigitalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mWorkspaceTextSize - (mWorkspaceTextSize - targetSize) * distance);
                        if (mDigitalText.getBackground() != null) {
                            mDigitalText.getBackground().setAlpha((int) (255 * distance));
                        }
                        if (shouldAnimMirafen) {
                            if (distance == 0) {
                                setViewVisibility(mMirafenIndicator, VISIBLE);
                            } else if (distance == 1) {
                                setViewVisibility(mMirafenIndicator, INVISIBLE);
                            }
                            mMirafenIndicator.setAlpha((1 - distance) * mMirafenAlpha);
                        } else {
                            setViewVisibility(mMirafenIndicator, GONE);
                        }
                    } else {
                        // Leaving the menu: the text grows back to the workspace size and its
                        // background fades out, so at distance 0.5 the alpha is 127.
                        if (distance == 0f) {
                            mDigitalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, targetSize);
                            setViewVisibility(mAnalogContainer, GONE);
                            setViewVisibility(mFakeIndicator, GONE);
                        } else if (distance == 1.0f) {
                            updateDigitalTextStyle(Launcher.getInstance());
                            Logger.d(TAG, "doSwitchAnim digital change translatePointToCenter");
                            if (!isInFolder()) {
                                setAnalogProgress(false, distance);
                            }
                            setViewVisibility(mAnalogContainer, GONE);
                            setViewVisibility(mFakeIndicator, GONE);
                        }
                        mDigitalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                                targetSize + (mWorkspaceTextSize - targetSize) * distance);
                        if (mDigitalText.getBackground() != null) {
                            mDigitalText.getBackground().setAlpha((int) ((1 - distance) * 255));
                        }

                        if (shouldAnimMirafen) {
                            // A mirafen dot that was never laid out is given one dot width first,
                            // so the text can be anchored after it.
                            if (mMirafenIndicator.getWidth() == 0) {
                                RelativeLayout.LayoutParams wlp = (RelativeLayout.LayoutParams) mMirafenIndicator.getLayoutParams();
                                wlp.width = mPerIndicatorWidth;
                                mMirafenIndicator.setLayoutParams(wlp);
                            }
                            mMirafenIndicator.setTranslationX(0);
                            setViewVisibility(mMirafenIndicator, VISIBLE);
                            mMirafenIndicator.setAlpha(distance * mMirafenAlpha);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDigitalText.getLayoutParams();
                            params.addRule(RelativeLayout.END_OF, mMirafenIndicator.getId());
                            mDigitalText.setLayoutParams(params);
                        } else {
                            setViewVisibility(mMirafenIndicator, GONE);
                        }
                    }
                } else {
                    //Using analog indicator exchange to digital indicator.
                    if (distance == 1.0f) {
                        Logger.d(TAG, "doSwitchAnim analog to digital 1f isInFolder:" + isInFolder());
                        setViewVisibility(mAnalogContainer, GONE);
                        setViewVisibility(mMirafenIndicator, GONE);
                    } else if (distance == 0f) {
                        Logger.d(TAG, "doSwitchAnim analog to digital 0f isInFolder:" + isInFolder());
                        setViewVisibility(mDigitalText, VISIBLE);
                    }
                    // Dots to text: the dots gather toward the middle and fade out together with
                    // the mirafen view while the text fades in. At 1 the dots and mirafen are
                    // removed from layout.
                    setAnalogProgress(true, distance);
                    mAnalogContainer.setAlpha(1f - distance);
                    mMirafenIndicator.setAlpha((1f - distance) * mMirafenAlpha);
                    mDigitalText.setAlpha(distance);
                }
            }
        } else {
            // No animation: the final form for the current count is set at once, with the text
            // anchored after the mirafen view.
            if (mTotalLevel <= maxLevel) {
                Logger.d(TAG, "doSwitchAnim not anim, show analog isInFolder:" + isInFolder());
                mMirafenIndicator.setVisibility(shouldAnimMirafen ? VISIBLE : GONE);
                mAnalogContainer.setVisibility(VISIBLE);
                mAnalogContainer.setAlpha(1.0f);
                setViewVisibility(mFakeIndicator, GONE);
                mDigitalText.setVisibility(GONE);
            } else {
                Logger.d(TAG, "doSwitchAnim not anim, show digital isInFolder:" + isInFolder());
                mMirafenIndicator.setVisibility(shouldAnimMirafen ? VISIBLE : GONE);
                mAnalogContainer.setVisibility(GONE);
                setViewVisibility(mFakeIndicator, GONE);
                mDigitalText.setAlpha(1.0f);
                mDigitalText.setVisibility(VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDigitalText.getLayoutParams();
                params.addRule(RelativeLayout.END_OF, mMirafenIndicator.getId());
                mDigitalText.setLayoutParams(params);
            }
            mEnterMenu = false;
        }
        // After leaving the menu, the mirafen dot follows the title-animation setting, whatever
        // the branch above did.
        if (!animToAllApps) {
            setMirafenVisible(shouldAnimMirafen);
        }
    }

    /**
     * Treats the mirafen dot as position 0 in front of the container's children, and moves each
     * one toward the middle. For example, with 4 dots there are 5 positions and mid is 2. At full
     * distance the mirafen dot moves +2 widths and the last dot moves -2. analogToDigital false
     * reverses distance, so 0 means gathered and 1 means spread.
     */
    public final void setAnalogProgress(boolean analogToDigital, float distance) {
        // The mirafen view takes part in the count, so mMirafenIndicator must exist whenever this
        // runs.
        int indicatorCount = mAnalogContainer.getChildCount() + 1;
        float mid = (indicatorCount - 1) / 2f;
        float offset;
        if (!analogToDigital) {
            distance = 1 - distance;
        }
        for (int i = 0; i < indicatorCount; i++) {
            if (i == 0) {
                // Index 0 is the mirafen indicator.
                offset =  distance * mid * mPerIndicatorWidth;
                mMirafenIndicator.setTranslationX(offset);
            } else {
                //How much distance recorded position apart from center
                offset = (mid - i) * distance * mPerIndicatorWidth;
                mAnalogContainer.getChildAt(i - 1).setTranslationX(offset);
            }
        }
    }

    /**
     * For example, level 7 with 5 pages is stored as 4. The text is rewritten only while the text
     * form is active, but the dot images are refreshed in either form.
     */
    public void setCurrentLevel(int level) {
        int currentLevel = LauncherUtilities.clampInt(level, 0, mTotalLevel - 1);
        Logger.d(TAG, "setCurrentLevel currentLevel:" + currentLevel + ",mCurrentLevel:"
                + mCurrentLevel + ",mTotalLevel:" + mTotalLevel + ",mLastTotalLevel:" + mLastTotalLevel
                + ",mUsingAnalogIndicator:" + mUsingAnalogIndicator
                + ",mAnalogIndicatorCount:" + mAnalogContainer.getChildCount());
        if (!mUsingAnalogIndicator) {
            mDigitalText.setText(getLevelText(currentLevel));
            mDigitalText.requestLayout();
        }
        updateIndicatorImages(currentLevel);

        mLastLevel = mCurrentLevel;
        mCurrentLevel = currentLevel;
    }

    /**
     * Shows the page 1-based, with the order reversed for RTL. For example, page index 2 of 12
     * becomes "3/12", or "12/3" in RTL. For the listed countries the numbers go through
     * NumberFormat for the default locale, and for all others they are plain integer
     * concatenation.
     */
    public final String getLevelText(int currentLevel) {
        String country = mContext.getResources().getConfiguration().locale.getCountry();
        NumberFormat numberFormat = NumberFormat.getInstance();

        if (LauncherSpecialConstants.isCountryCode(country)) {
            if (LauncherUtilities.isRtl()) {
                return numberFormat.format(mTotalLevel) + "/" + numberFormat.format(currentLevel + 1);
            }
            return numberFormat.format(currentLevel + 1) + "/" + numberFormat.format(mTotalLevel);
        } else {
            if (LauncherUtilities.isRtl()) {
                return mTotalLevel + "/" + (currentLevel + 1);
            }
            return (currentLevel + 1) + "/" + mTotalLevel;
        }
    }

    /**
     * 15 for widget detail; 9 for folders, when there is no launcher, or outside the menu; 5 for
     * the workspace indicator while the launcher is in the menu. The argument does not change the
     * result.
     */
    public final int getMaxCount(String methodName) {
        if (isWidgetDetail()) {
            return 15;
        }
        if (isInFolder() || Launcher.getInstance() == null || !Launcher.getInstance().isMenuState()) {
            return 9;
        } else {
            return 5;
        }
    }

    /**
     * After a drop back to the workspace that shrank the count from maxCount + 1 to maxCount, this
     * drops the fake dot, stops the switch animation and restores the mirafen dot.
     */
    public final void updateAnalogIndicator(int maxCount) {
        Launcher.LauncherState launcherState = Launcher.LauncherState.WORKSPACE;
        Launcher.LauncherState oldLauncherState = Launcher.LauncherState.WORKSPACE;
        if (Launcher.getInstance() != null) {
            launcherState = Launcher.getInstance().getState();
            oldLauncherState = Launcher.getInstance().getLastState();
        }
        Logger.d(TAG, "updateAnalogIndicator state:" + launcherState + ",oldState:" + oldLauncherState);

        // Applies only outside a menu switch and only right after a workspace drag ended.
        if (!mEnterMenu && mTotalLevel == maxCount && mLastTotalLevel == maxCount + 1
                && launcherState == Launcher.LauncherState.WORKSPACE
                && oldLauncherState == Launcher.LauncherState.DRAG) {
            setViewVisibility(mFakeIndicator, GONE);
            cancelIndicatorAnimator();
            setMirafenVisible(
                    LauncherEnvironmentManager.getInstance().isTitleAnimationEnabled()
                            && !isWidgetDetail() ? true : false);
        }
    }

    /**
     * When a user-folder drag ends with the count back at maxCount, the folder switch animator
     * still running from the step up is stopped.
     */
    public final void updateFolderAnalogIndicator(int maxCount) {
        Launcher.LauncherState launcherState = Launcher.LauncherState.WORKSPACE;
        Launcher.LauncherState oldLauncherState = Launcher.LauncherState.WORKSPACE;
        if (Launcher.getInstance() != null) {
            launcherState = Launcher.getInstance().getState();
            oldLauncherState = Launcher.getInstance().getLastState();
        }
        Logger.d(TAG, "updateFolderAnalogIndicator state:" + launcherState + ",oldState:" + oldLauncherState);

        if (!mEnterMenu && mTotalLevel == maxCount && mLastTotalLevel == maxCount + 1
                && launcherState == Launcher.LauncherState.USER_FOLDER
                && oldLauncherState == Launcher.LauncherState.USER_FOLDER_DRAG) {
            cancelFolderIndicatorAnimator();
        }
    }

    /**
     * Handles the count growing from maxCount to maxCount + 1, where the dots give way to text. In
     * the menu, a menu drag animates and a plain menu state switches at once. While loading, the
     * text is shown directly, anchored after the mirafen dot. On the workspace, the fake dot is
     * shown for DRAG, or when title animation is enabled for WORKSPACE.
     */
    public final void updateDigitalIndicator(int maxCount) {
        Launcher.LauncherState launcherState = Launcher.LauncherState.WORKSPACE;
        Launcher.LauncherState oldLauncherState = Launcher.LauncherState.WORKSPACE;
        if (Launcher.getInstance() != null) {
            launcherState = Launcher.getInstance().getState();
            oldLauncherState = Launcher.getInstance().getLastState();
        }
        boolean shouldShowMirafen = false;

        boolean isMenuDrag = (launcherState == Launcher.LauncherState.MENU_DRAG);
        boolean isMenu = (launcherState == Launcher.LauncherState.MENU);
        boolean isDrag = (launcherState == Launcher.LauncherState.DRAG);

        Logger.d(TAG, "updateDigitalIndicator state:" + launcherState + ",oldState:" + oldLauncherState
                + ", mEnterMenu =" + mEnterMenu + ", isMenu =" + isMenu
                + ", isMenuDrag =" + isMenuDrag + ", isDrag =" + isDrag
                + ", mTotalLevel =" + mTotalLevel
                + ", mLastTotalLevel =" + mLastTotalLevel
                + ", maxCount =" + maxCount);
        if (mEnterMenu) {
            // Stores the current offset so that setAnalogTranslation can animate from it back to
            // 0.
            mMenuTranslationX = getTranslationX();
            // shouldShowMirafen is never set to true, so menu drags always switch without the fake
            // dot.
            if (mLastTotalLevel == maxCount && mTotalLevel == maxCount + 1 && isMenuDrag) {
                updateIndicatorVisibility();
                playIndicatorChangeAnim(shouldShowMirafen);
            } else if (mLastTotalLevel == maxCount && mTotalLevel == maxCount + 1 && isMenu) {
                updateIndicatorVisibility();
                setAnalogTranslation(1.0f, true);
                setViewVisibility(mMirafenIndicator, GONE);
            }
        } else if (LauncherEnvironmentManager.getInstance().isLoading()) {
            // While loading, the text is shown without animation.
            setViewVisibility(mAnalogContainer, GONE);
            setViewVisibility(mDigitalText, VISIBLE);
            mDigitalText.setAlpha(1.0f);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDigitalText.getLayoutParams();
            params.addRule(RelativeLayout.END_OF, mMirafenIndicator.getId());
            mDigitalText.setLayoutParams(params);
        } else {
            if (mLastTotalLevel == maxCount && mTotalLevel == maxCount + 1 && isMenuDrag) {
                updateIndicatorVisibility();
                playIndicatorChangeAnim(shouldShowMirafen);
            } else if (mLastTotalLevel == maxCount && mTotalLevel == maxCount + 1 && isDrag) {
                updateIndicatorVisibility();
                playIndicatorChangeAnim(true);
            } else if (mLastTotalLevel == maxCount && mTotalLevel == maxCount + 1 && !isInFolder()
                    && launcherState == Launcher.LauncherState.WORKSPACE) {
                updateIndicatorVisibility();
                playIndicatorChangeAnim(LauncherEnvironmentManager.getInstance().isTitleAnimationEnabled());
            }
        }
    }

    public final void updateFolderDigitalIndicator(int maxCount) {
        Launcher.LauncherState launcherState = Launcher.LauncherState.WORKSPACE;
        Launcher.LauncherState oldLauncherState = Launcher.LauncherState.WORKSPACE;
        if (Launcher.getInstance() != null) {
            launcherState = Launcher.getInstance().getState();
            oldLauncherState = Launcher.getInstance().getLastState();
        }

        // isUserFolder tests the previous state while the other three test the current one. In
        // MENU_FOLDER the switch is skipped when the folder came from USER_FOLDER.
        boolean isMenuFolderDrag = (launcherState == Launcher.LauncherState.MENU_FOLDER_DRAG);
        boolean isMenuFolder = (launcherState == Launcher.LauncherState.MENU_FOLDER);
        boolean isUserFolder = (oldLauncherState == Launcher.LauncherState.USER_FOLDER);
        boolean isUserFolderDrag = (launcherState == Launcher.LauncherState.USER_FOLDER_DRAG);

        Logger.d(TAG, "updateFolderDigitalIndicator state:" + launcherState + ",oldState:" + oldLauncherState);
        if (mEnterMenu) {
            mMenuTranslationX = getTranslationX();
            if (mLastTotalLevel == maxCount && mTotalLevel == maxCount + 1 && isMenuFolderDrag) {
                updateIndicatorVisibility();
                playFolderIndicatorChange();
            } else if (mLastTotalLevel == maxCount && mTotalLevel == maxCount + 1 && isMenuFolder) {
                updateIndicatorVisibility();
                setAnalogTranslation(1.0f, true);
                setViewVisibility(mMirafenIndicator, GONE);
            }
        } else if (LauncherEnvironmentManager.getInstance().isLoading()) {
            setViewVisibility(mAnalogContainer, GONE);
            setViewVisibility(mDigitalText, VISIBLE);
            mDigitalText.setAlpha(1.0f);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDigitalText.getLayoutParams();
            params.addRule(RelativeLayout.END_OF, mMirafenIndicator.getId());
            mDigitalText.setLayoutParams(params);
        } else {
            if (mLastTotalLevel == maxCount && mTotalLevel == maxCount + 1 && isMenuFolderDrag) {
                updateIndicatorVisibility();
                playFolderIndicatorChange();
            } else if (mLastTotalLevel == maxCount && mTotalLevel == maxCount + 1 && isMenuFolder) {
                if (!isUserFolder) {
                    updateIndicatorVisibility();
                    playFolderIndicatorChange();
                }
            } else if (mLastTotalLevel == maxCount && mTotalLevel == maxCount + 1 && isUserFolderDrag) {
                updateIndicatorVisibility();
                playFolderIndicatorChange();
            }
        }
    }

    /**
     * Changes visibility only when it differs, then asks the dots to lay out again, since they may
     * be anchored after the mirafen dot.
     */
    public void setMirafenVisible(boolean isMirafenShow) {
        if (isMirafenShow) {
            if (mMirafenIndicator != null && mMirafenIndicator.getVisibility() != VISIBLE) {
                setViewVisibility(mMirafenIndicator, VISIBLE);
            }
        } else {
            if (mMirafenIndicator != null && mMirafenIndicator.getVisibility() != GONE) {
                setViewVisibility(mMirafenIndicator, GONE);
            }

        }
        if (mAnalogContainer != null) {
            mAnalogContainer.requestLayout();
        }
    }

    /**
     * Main entry for a new page count. It returns early when the count is unchanged or there is no
     * launcher, and in that last case mTotalLevel is not updated. The previous count is saved
     * first, because every form and animation check below compares the two.
     */
    public void setTotalLevel(int totalLevel) {
        Logger.d(TAG, "setTotalLevel container:" + getFolderIndicatorContainer()
                + ",totalLevel:" + totalLevel + ",mTotalLevel:" + mTotalLevel
                + ",mLastTotalLevel:" + mLastTotalLevel + ",mEnterMenu:" + mEnterMenu
                + " isInWidgetDetail: " + isWidgetDetail());

        if (totalLevel == mTotalLevel) {
            return;
        }

        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        mLastTotalLevel = mTotalLevel;
        mTotalLevel = totalLevel;
        updateDigitalTextStyle(launcher);

        int maxCount = getMaxCount("setTotalLevel");
        Logger.d(TAG, "setTotalLevel launcher.isMenuAllState:" + launcher.isMenuState()
                + ",maxCount:" + maxCount + ",isLoading:" + LauncherEnvironmentManager.getInstance().isLoading()
                + ",isMenuFolderClosing:" + isMenuFolderClosing() + ",isInWidgetDetail：" + isWidgetDetail());
        if (mTotalLevel <= maxCount) {
            // The workspace indicator in the menu leaves its dots alone here. doSwitchAnim handles
            // them.
            if (launcher.isMenuState() && !isInFolder() && !isWidgetDetail()) {
                return;
            }
            setVisibility(VISIBLE);
            if ((isInFolder() || LauncherEnvironmentManager.getInstance().isLoading()) && !isMenuFolderClosing()) {
                updateIndicatorVisibility();
            }
            mUsingAnalogIndicator = true;
            // The mirafen view shows only for the workspace indicator with title animation
            // enabled.
            boolean showMirafen = LauncherEnvironmentManager.getInstance().isTitleAnimationEnabled()
                    && !isInFolder() && !isWidgetDetail() ? true : false;
            setMirafenVisible(showMirafen);
            if (isInFolder()) {
                updateFolderAnalogIndicator(maxCount);
            } else {
                updateAnalogIndicator(maxCount);
            }
        } else {
            setVisibility(VISIBLE);
            if (isInFolder()) {
                updateFolderDigitalIndicator(maxCount);
            } else {
                updateDigitalIndicator(maxCount);
            }
            mUsingAnalogIndicator = false;
        }

        // Brings the row size in line with the new count. For example, 8 dots with a new total of
        // 9 on the workspace give a difference of 1, which either animates (during a drag) or adds
        // one transparent dot directly.
        int currentIndicatorCount = mAnalogContainer.getChildCount();
        Logger.d(TAG, "setTotalLevel currentIndicatorCount:" + currentIndicatorCount);
        int difference = Math.abs(currentIndicatorCount - totalLevel);
        if (difference != 0) {
            updateIndicatorsByDelta(difference);
        } else if (mTotalLevel == maxCount && mLastTotalLevel == maxCount + 1 && !mEnterMenu) {
            updateIndicatorVisibility();
            mAnalogContainerWidth = mPerIndicatorWidth * mTotalLevel;
            setCurrentLevel(mCurrentLevel);
        }
    }

    /**
     * Switches dots to text over 500 ms. At the start the text is anchored after the fake image,
     * which is shown only when isShowFake is true, and the mirafen view and dots are hidden. Each
     * frame then fades the text in and moves the view from mMenuTranslationX back to 0.
     */
    public final void playIndicatorChangeAnim(final boolean isShowFake) {
        Logger.d(TAG, "indicatorChange needShowFake:" + isShowFake);
        cancelIndicatorAnimator();

        mIndicatorAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mIndicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = mIndicatorAnimator.getAnimatedFraction();
                float interpolation = FADE_INTERPOLATOR.getInterpolation(progress);
                setAnalogTranslation(interpolation, true);
                if (mDigitalText != null) {
                    mDigitalText.setAlpha(interpolation);
                }
            }
        });
        mIndicatorAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.d(TAG, "indicatorChange onAnimationStart show fake and digital");
                setViewVisibility(mFakeIndicator, isShowFake ? VISIBLE :  GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDigitalText.getLayoutParams();
                params.removeRule(RelativeLayout.END_OF);
                // Changes the text's existing params without setLayoutParams, so the new anchor
                // applies at the next layout pass.
                params.addRule(RelativeLayout.END_OF, R.id.fake_indicator);
                setViewVisibility(mMirafenIndicator, View.GONE);
                if (mDigitalText != null) {
                    mDigitalText.setAlpha(0.0f);
                }
                setViewVisibility(mDigitalText, VISIBLE);
                setViewVisibility(mAnalogContainer, GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.d(TAG, "indicatorChange onAnimationEnd show fake and digital");
                setAnalogTranslation(1.0f, true);
                setViewVisibility(mDigitalText, VISIBLE);
                setViewVisibility(mMirafenIndicator, View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mIndicatorAnimator.setDuration(500);
        mIndicatorAnimator.start();
    }

    /**
     * Folder version of the switch, without the fake or mirafen views. The text's END_OF rule is
     * removed instead of pointing it at the fake image, and it then fades in over 500 ms.
     */
    public final void playFolderIndicatorChange() {
        cancelFolderIndicatorAnimator();

        mFolderIndicatorAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mFolderIndicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = mFolderIndicatorAnimator.getAnimatedFraction();
                float interpolation = FADE_INTERPOLATOR.getInterpolation(progress);
                setAnalogTranslation(interpolation, true);
                if (mDigitalText != null) {
                    mDigitalText.setAlpha(interpolation);
                }
            }
        });
        mFolderIndicatorAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.d(TAG, "mFolderIndicatorChangedAnimator start");
                if (mDigitalText != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDigitalText.getLayoutParams();
                    params.removeRule(RelativeLayout.END_OF);
                    mDigitalText.setAlpha(0.0f);
                    setViewVisibility(mDigitalText, VISIBLE);
                }
                setViewVisibility(mAnalogContainer, GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.d(TAG, "folderIndicatorChange onAnimationEnd show digital");
                setAnalogTranslation(1.0f, true);
                setViewVisibility(mDigitalText, VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mFolderIndicatorAnimator.setDuration(500);
        mFolderIndicatorAnimator.start();
    }

    /**
     * Resources are loaded before the container is looked up, so their rebuild step does nothing
     * here, and the requestLayout in setMirafenVisible is skipped for the same reason. Non-RTL
     * devices are forced to LTR layout. The form is then chosen from mTotalLevel, which is still 0
     * on the first inflate, so that inflate shows an empty dot row.
     */
    public void initIndicator() {
        loadIndicatorResources();
        if (!LauncherUtilities.isRtl()) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
        setMirafenVisible(false);
        mAnalogContainer = (LinearLayout) findViewById(R.id.analog_container);
        mDigitalText = (TextView) findViewById(R.id.digital_text);

        //current, index start from zero
        mCurrentLevel = LauncherUtilities.clampInt(mCurrentLevel, 0, mTotalLevel - 1);
        mLastLevel = mCurrentLevel;

        Logger.d(TAG, "init mTotalLevel=" + mTotalLevel + ",mIndicatorType:" + mIndicatorType);
        if (mTotalLevel <= getMaxCount("init")) {
            setViewVisibility(mAnalogContainer, VISIBLE);
            setViewVisibility(mDigitalText, GONE);
            mUsingAnalogIndicator = true;

            resetAnalogIndicators();
        } else {
            setViewVisibility(mAnalogContainer, GONE);
            setViewVisibility(mDigitalText, VISIBLE);
            mUsingAnalogIndicator = false;
            mDigitalText.setText(getLevelText(mCurrentLevel));
        }
    }
}
