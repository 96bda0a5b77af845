/*
 * Shows the page position either as a row of dots (analog mode) or as text such as "3/10" (digital
 * mode), and picks the mode by comparing the page count with the limit from getMaxIndicatorCount.
 * setTotalLevel is the main entry point: it moves the old count into lastTotalLevel, chooses the
 * mode, runs a state-specific helper that may start a 500 ms fade, keeps the dot views equal in
 * number to the page count, and then calls setCurrentLevel to light the current dot or rewrite the
 * text. switchIndicator drives progress-based cross-fades between the modes when a menu is entered
 * or left, and sets the enterMenu flag that the setTotalLevel helpers read. updateIndicator blends
 * dot alphas, or moves the fold-screen highlight, while a scroll is between two pages. Child views
 * are found in onFinishInflate, so every view field is null until inflation has finished.
 */
package com.evmerel.fenvatec.ui.indicator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.DeviceUtils;
import com.evmerel.launcher2.util.LocaleUtils;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.data.info.FolderInfo;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.ui.dragndrop.DragManager;
import com.evmerel.fenvatec.ui.folder.VSFolder;
import com.evmerel.fenvatec.util.DeviceUtils2;
import com.evmerel.fenvatec.util.LogUtils2;

import java.text.NumberFormat;

public class VSCountIndicator extends RelativeLayout {
    /**
     * Used only by updateIndicator, which passes it to DeviceUtils.getIndicatorAlpha to shape the
     * dot alpha while scrolling.
     */
    private static final PathInterpolator easeInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    /**
     * Shared by both 500 ms animators; each frame's linear fraction is remapped through it before
     * it drives text alpha and translation.
     */
    private static final PathInterpolator animInterpolator = new PathInterpolator(0.4f, 0.007f, 0.2f, 1.0f);
    /**
     * Kept to create new dot ImageViews and to read resources and the first configured locale.
     */
    private Context context;
    /**
     * Holds one ImageView per page. setTotalLevel adds or removes children until their number
     * equals totalLevel, in text mode as well as in dot mode.
     */
    private LinearLayout analogIndicatorContainer;
    private TextView digitalIndicator;
    /**
     * Every dot view gets this drawable; its intrinsic width becomes perIndicatorWidth once, in
     * initViews.
     */
    private Drawable normalDrawable;
    /**
     * Text fade for workspace indicators; folder indicators use folderIndicatorAnimator. Each is
     * cancelled before a new one is built, so at most one of each kind runs.
     */
    private ValueAnimator indicatorAnimator;
    private ValueAnimator folderIndicatorAnimator;
    /**
     * Zero-based index of the page shown, kept inside 0..totalLevel - 1 by setCurrentLevel.
     */
    private int currentLevel;
    private int totalLevel;
    /**
     * Text sizes in dp: every setTextSize call here passes unit 1, which is
     * TypedValue.COMPLEX_UNIT_DIP. Progress-driven code blends between the two, so progress 0.5
     * gives 11.
     */
    private int minTextSize = 10;
    private int maxTextSize = 12;
    /**
     * The page count before the latest change in setTotalLevel. Most transitions are detected by
     * lastTotalLevel and totalLevel straddling the limit, that is max + 1 to max or max to max +
     * 1.
     */
    private int lastTotalLevel = 0;
    private boolean pressed;
    private int previousLevel;
    /**
     * True while dots are the active mode; setCurrentLevel rewrites the text only when this is
     * false.
     */
    private boolean usingAnalogIndicator;

    /**
     * Computed as perIndicatorWidth times totalLevel in setTotalLevel rather than measured, so it
     * stays 0 until the page count first changes.
     */
    private int analogContainerWidth = 0;
    /**
     * Base alpha of the mirafen dot. initViews replaces the default with the view's own alpha, and
     * fades multiply it by the progress.
     */
    private float normalAlpha = 0.4f;
    private ImageView mirafenIndicator = null;
    private ImageView fakeIndicator = null;
    /**
     * Highlight used only on fold screens outside folders; updateIndicatorAlphas and
     * updateIndicator move it with setTranslationX and change its width.
     */
    private VSFoldScreenIndicator foldScreenIndicator;
    /**
     * Width of one dot in pixels; all dot and mirafen translations are counted in multiples of it.
     */
    private int perIndicatorWidth = 0;
    /**
     * Value 1 marks an indicator inside a folder, as tested by isInFolder; any other value means
     * workspace.
     */
    private int indicatorType = 0;
    /**
     * Root translation captured when a menu transition begins; applyIndicatorProgress unwinds it
     * from full at progress 0 to nothing at progress 1.
     */
    private float savedTranslationX = 0.0f;

    // Largest page count still shown as dots; above it the digital indicator is used.
    private int getMaxIndicatorCount(String tag) {
        // Fold screens allow 10 dots. Folders, a missing Launcher instance or non-compact mode
        // allow 9, and compact mode on the workspace allows 5. For example, a compact workspace
        // with 6 pages exceeds 5 and shows text.
        FenvaTecLauncherEnvironmentManager environmentManager = FenvaTecLauncherEnvironmentManager.getInstance();
        return environmentManager.isFoldScreen() ? 10 :
                (isInFolder() || Launcher.getInstance() == null || !Launcher.getInstance().isCompactIndicatorMode()) ?
                    9
                    : 5;
    }

    /**
     * Only stores the context; the child views do not exist yet and are looked up in
     * onFinishInflate.
     */
    public VSCountIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Folder counterpart of updateAnalogIndicator. Without a launcher instance both states default
     * to WORKSPACE, so the USER_FOLDER test fails and nothing happens.
     */
    private void updateFolderAnalogIndicator(int maxAnalogCount) {
        FenvaTecLauncher.LauncherState2 launcherState = FenvaTecLauncher.LauncherState2.WORKSPACE;
        FenvaTecLauncher.LauncherState2 previousState = FenvaTecLauncher.LauncherState2.WORKSPACE;
        if (FenvaTecLauncher.getInstance() != null) {
            launcherState = FenvaTecLauncher.getInstance().getState();
            previousState = FenvaTecLauncher.getInstance().getPreviousState();
        }
        LogUtils2.Logger.debug("Launcher.CountIndicator", "updateFolderAnalogIndicator state:" + launcherState + ",oldState:" + previousState);
        // Matches a folder dropping from one page above the limit to the limit (for example 10 to
        // 9) after a folder drag, while no menu switch is in progress. Cancelling the running text
        // fade also delivers onAnimationEnd from the platform ValueAnimator, so the end handler's
        // final state is still applied.
        boolean folderAnalogNormal = !this.enterMenu && this.totalLevel == maxAnalogCount && this.lastTotalLevel == maxAnalogCount + 1 &&
                launcherState == FenvaTecLauncher.LauncherState2.USER_FOLDER && previousState == FenvaTecLauncher.LauncherState2.USER_FOLDER_DRAG;
        if (folderAnalogNormal) {
            cancelFolderAnimator();
        }
    }


    /**
     * Called with indicatorGap equal to the absolute difference between the child count and
     * totalLevel. Growing from 3 dots to 5 gives a gap of 2: one dot is added at alpha 0.3
     * followed by updateVisibility, then a last dot at alpha 0. With a gap of 1 only the
     * transparent dot is added and updateVisibility is not called.
     */
    private void updateIndicatorsOnLevelChanged(int currentIndicatorCount, int indicatorGap) {
        LogUtils2.Logger.debug("Launcher.CountIndicator", "updateIndicatorsOnLevelChanged currentIndicatorCount:" + currentIndicatorCount + ",gap:" + indicatorGap +
                ",mTotalLevel:" + this.totalLevel);
        boolean folderAnimNormal = this.totalLevel > currentIndicatorCount;
        if (folderAnimNormal) {
            for (int i = 0; i < indicatorGap; i++) {
                if (i == indicatorGap - 1) {
                    addAnalogIndicatorView(true);
                } else {
                    addAnalogIndicatorView(false);
                    updateVisibility();
                }
            }
        } else {
            LogUtils2.Logger.debug("Launcher.CountIndicator", "remove views gap = " + indicatorGap);
            // Shrinking removes the trailing children: 5 dots cut to a total of 3 calls
            // removeViews(3, 2). The visibility refresh that follows is skipped while a menu
            // folder is closing.
            this.analogIndicatorContainer.removeViews(this.analogIndicatorContainer.getChildCount() - indicatorGap, indicatorGap);
            if (!isMenuFolderClosing()) {
                updateVisibility();
            }
        }
        LogUtils2.Logger.debug("Launcher.CountIndicator", "updateIndicatorsOnLevelChanged done indicatorCount:" + this.analogIndicatorContainer.getChildCount());
    }


    /**
     * Most visibility changes in this class go through here so that each one is logged together
     * with the target view.
     */
    private void setIndicatorVisibility(View view, int visibility) {
        LogUtils2.Logger.debug("Launcher.CountIndicator", "setIndicatorVisibility view=" + view + " visibility=" + visibility);
        view.setVisibility(visibility);
    }


    /**
     * Any menu state gets the small text size, a background and fixed menu dimensions; otherwise
     * the text uses the larger size, loses its background and wraps its height. The root's own
     * parameters are set again unchanged, which requests a new layout pass.
     */
    private void updateLayoutParams(FenvaTecLauncher launcher) {
        ViewGroup.LayoutParams rootLayoutParams = getLayoutParams();
        ViewGroup.LayoutParams digitalIndicatorLayout = this.digitalIndicator.getLayoutParams();
        if (launcher.isAnyMenuState() && getResources() != null) {
            this.digitalIndicator.setTextSize(1, this.minTextSize);
            this.digitalIndicator.setBackgroundResource(R.drawable.digital_indicator_for_menu_background);
            digitalIndicatorLayout.width = getResources().getDimensionPixelSize(R.dimen.indicator_text_width_menu);
            digitalIndicatorLayout.height = getResources().getDimensionPixelSize(R.dimen.indicator_text_height_menu);
        } else if (getResources() != null) {
            this.digitalIndicator.setTextSize(1, this.maxTextSize);
            this.digitalIndicator.setBackground(null);
            digitalIndicatorLayout.width = getResources().getDimensionPixelSize(R.dimen.indicator_text_width);
            digitalIndicatorLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        this.digitalIndicator.setLayoutParams(digitalIndicatorLayout);
        setLayoutParams(rootLayoutParams);
    }

    /**
     * Fades the text in over 500 ms while applyIndicatorProgress slides the root from
     * savedTranslationX back to zero. The start handler anchors the text after the fake_indicator
     * view and hides the mirafen dot, the dots and the fold highlight, so only the text shows
     * during the fade.
     */
    private void animateIndicatorChange(final boolean showFake) {
        LogUtils2.Logger.debug("Launcher.CountIndicator", "indicatorChange needShowFake:" + showFake);
        cancelIndicatorAnimator();
        this.indicatorAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.indicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Both the text alpha and the translation use the same remapped value, so they
                // stay in step frame by frame.
                float progress = indicatorAnimator.getAnimatedFraction();
                float interpolatedProgress = animInterpolator.getInterpolation(progress);
                applyIndicatorProgress(interpolatedProgress, true);
                digitalIndicator.setAlpha(interpolatedProgress);
            }
        });
        this.indicatorAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils2.Logger.debug("Launcher.CountIndicator", "indicatorChange onAnimationStart show fake and digital");
                RelativeLayout.LayoutParams digitalLayoutParams = (RelativeLayout.LayoutParams) digitalIndicator.getLayoutParams();
                digitalLayoutParams.removeRule(17);
                digitalLayoutParams.addRule(17, R.id.fake_indicator);
                setIndicatorVisibility(mirafenIndicator, View.GONE);
                digitalIndicator.setAlpha(0.0f);
                setIndicatorVisibility(digitalIndicator, View.VISIBLE);
                setIndicatorVisibility(foldScreenIndicator, View.GONE);
                setIndicatorVisibility(analogIndicatorContainer, View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.Logger.debug("Launcher.CountIndicator", "indicatorChange onAnimationEnd show fake and digital");
                // Progress 1 is applied again at the end because the platform ValueAnimator also
                // calls onAnimationEnd after a cancel, and the last update frame may not have
                // reached 1.
                applyIndicatorProgress(1.0f, true);
                setIndicatorVisibility(digitalIndicator, View.VISIBLE);
                setIndicatorVisibility(mirafenIndicator, View.GONE);
                setIndicatorVisibility(foldScreenIndicator, View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        this.indicatorAnimator.setDuration(500);
        this.indicatorAnimator.start();
    }

    private void setAnalogIndicatorTranslation(boolean animTypeForward, float progress) {
        // The count includes the mirafen indicator as index 0, so with 4 dots totalCount is 5 and
        // middleIndex is 2.0; the mirafen dot moves right by 2 widths at full progress and the
        // dots are pulled toward the middle.
        int totalCount = this.analogIndicatorContainer.getChildCount() + 1;
        float middleIndex = (totalCount - 1) / 2.0f;
        float alphaProgress = animTypeForward ? progress : 1.0f - progress;
        for (int index = 0; index < totalCount; index++) {
            if (index == 0) {
                // The mirafen dot goes the opposite way to the dots after it so that all of them
                // gather at the middle position.
                this.mirafenIndicator.setTranslationX(alphaProgress * middleIndex * this.perIndicatorWidth);
            } else {
                // Dots move toward the middle by their distance from it. With 4 dots and
                // middleIndex 2.0 at full progress, child index 1 moves right by one width, index
                // 2 stays, and index 4 moves left by two widths. Backward mode inverts the
                // progress, so the dots spread out as progress rises.
                View childView = this.analogIndicatorContainer.getChildAt(index - 1);
                childView.setTranslationX((middleIndex - index) * alphaProgress * this.perIndicatorWidth);
            }
        }
    }

    /**
     * True only for a folder indicator whose launcher is now in USER_FOLDER and was last in
     * WORKSPACE; needCheckVisibility uses it.
     */
    private boolean isFolderToWorkspaceState(FenvaTecLauncher.LauncherState2 currentState,
                                             FenvaTecLauncher.LauncherState2 previousState) {
        boolean isCurrentFolder = currentState == FenvaTecLauncher.LauncherState2.USER_FOLDER;
        boolean isPreviousWorkspace = previousState == FenvaTecLauncher.LauncherState2.WORKSPACE;
        return isInFolder() && isCurrentFolder && isPreviousWorkspace;
    }

    /**
     * Text-side switch for folder indicators, called from switchIndicator with isMenuDrag set to
     * the menu-entry flag. The one caller passes false for showAsAnalog, so the mirafen dot ends
     * up hidden here.
     */
    private void updateDigitalSwitchAnim(float progress, boolean showAsAnalog, boolean isMenuDrag) {
        // A mirafen dot not yet measured gets the width of one dot, so the layout has space for
        // it.
        if (this.mirafenIndicator.getWidth() == 0) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) this.mirafenIndicator.getLayoutParams();
            layoutParams.width = this.perIndicatorWidth;
            this.mirafenIndicator.setLayoutParams(layoutParams);
        }
        if (progress == 0.0f) {
            this.digitalIndicator.setTextSize(1, this.minTextSize);
        } else if (progress == 1.0f) {
            this.digitalIndicator.setTextSize(1, this.maxTextSize);
        }
        this.mirafenIndicator.setTranslationX(0.0f);
        setIndicatorVisibility(this.mirafenIndicator, showAsAnalog ? View.VISIBLE : View.GONE);
        this.mirafenIndicator.setAlpha(this.normalAlpha * progress);
        setIndicatorVisibility(this.analogIndicatorContainer, View.GONE);
        setIndicatorVisibility(this.foldScreenIndicator, View.GONE);
        RelativeLayout.LayoutParams digitalLayoutParams = (LayoutParams) this.digitalIndicator.getLayoutParams();
        digitalLayoutParams.addRule(17, this.mirafenIndicator.getId());
        if (isMenuDrag) {
            // Entering a menu shrinks the text as progress rises while its background fades in.
            // Progress 0.25 gives 12 - 2 * 0.25 = 11.5 and background alpha 63.
            this.digitalIndicator.setTextSize(1, this.maxTextSize - (this.maxTextSize - this.minTextSize) * progress);
            if (this.digitalIndicator.getBackground() != null) {
                this.digitalIndicator.getBackground().setAlpha((int) (255.0f * progress));
            }
        } else {
            // Leaving a menu does the reverse: progress 0.25 gives 10 + 2 * 0.25 = 10.5 and
            // background alpha 191.
            this.digitalIndicator.setTextSize(1, ((this.maxTextSize - this.minTextSize) * progress) + this.minTextSize);
            if (this.digitalIndicator.getBackground() != null) {
                this.digitalIndicator.getBackground().setAlpha((int) (255.0f * (1.0f - progress)));
            }
        }
        this.digitalIndicator.setLayoutParams(digitalLayoutParams);
    }

    /**
     * Each new dot is appended at the end of the row and centred; an empty dot starts fully
     * transparent instead of at the 0.3 idle alpha.
     */
    private void addAnalogIndicatorView(boolean isEmpty) {
        ImageView indicatorView = new ImageView(context);
        indicatorView.setImageDrawable(normalDrawable);
        indicatorView.setAlpha(isEmpty ? 0.0f : 0.3f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        this.analogIndicatorContainer.addView(indicatorView, layoutParams);
    }

    /**
     * True for a folder indicator whose launcher moved from MENU into MENU_FOLDER.
     */
    private boolean isMenuFolderExitState(FenvaTecLauncher.LauncherState2 currentState,
                                          FenvaTecLauncher.LauncherState2 previousState) {
        boolean isCurrentMenuFolder = currentState == FenvaTecLauncher.LauncherState2.MENU_FOLDER;
        boolean isPreviousMenu = previousState == FenvaTecLauncher.LauncherState2.MENU;
        return isInFolder() && isCurrentMenuFolder && isPreviousMenu;
    }

    /**
     * Workspace case of a page count dropping from one above the limit to the limit right after
     * DRAG, for example 6 to 5 in compact mode. Cancelling the text fade stops its update
     * callbacks from moving the root and the text.
     */
    private void updateAnalogIndicator(int maxAnalogCount) {
        FenvaTecLauncher.LauncherState2 launcherState = FenvaTecLauncher.LauncherState2.WORKSPACE;
        FenvaTecLauncher.LauncherState2 previousState = FenvaTecLauncher.LauncherState2.WORKSPACE;
        if (FenvaTecLauncher.getInstance() != null) {
            launcherState = FenvaTecLauncher.getInstance().getState();
            previousState = FenvaTecLauncher.getInstance().getPreviousState();
        }
        LogUtils2.Logger.debug("Launcher.CountIndicator", "updateAnalogIndicator state:" + launcherState + ",oldState:" + previousState);
        boolean analogNormal = !this.enterMenu && this.totalLevel == maxAnalogCount && this.lastTotalLevel == maxAnalogCount + 1 &&
                launcherState == FenvaTecLauncher.LauncherState2.WORKSPACE && previousState == FenvaTecLauncher.LauncherState2.DRAG;
        if (analogNormal) {
            cancelIndicatorAnimator();
        }
    }

    /**
     * True for a folder indicator whose launcher moved from MENU_DRAG into MENU_FOLDER_DRAG.
     */
    private boolean isMenuFolderDragTransition(FenvaTecLauncher.LauncherState2 currentState,
                                               FenvaTecLauncher.LauncherState2 previousState) {
        boolean isCurrentMenuFolderDrag = currentState == FenvaTecLauncher.LauncherState2.MENU_FOLDER_DRAG;
        boolean isPreviousMenuDrag = previousState == FenvaTecLauncher.LauncherState2.MENU_DRAG;
        return isInFolder() && isCurrentMenuFolderDrag && isPreviousMenuDrag;
    }

    /**
     * Workspace text-mode handler. Only a rise from exactly the limit to one above it animates;
     * larger jumps or other states leave the view as it is.
     */
    private void updateDigitalIndicator(int maxAnalogCount) {
        FenvaTecLauncher.LauncherState2 launcherState = FenvaTecLauncher.LauncherState2.WORKSPACE;
        FenvaTecLauncher.LauncherState2 previousState = FenvaTecLauncher.LauncherState2.WORKSPACE;
        if (FenvaTecLauncher.getInstance() != null) {
            launcherState = FenvaTecLauncher.getInstance().getState();
            previousState = FenvaTecLauncher.getInstance().getPreviousState();
        }
        boolean isMenuDrag = launcherState == FenvaTecLauncher.LauncherState2.MENU_DRAG;
        boolean isMenu = launcherState == FenvaTecLauncher.LauncherState2.MENU;
        boolean isDrag = launcherState == FenvaTecLauncher.LauncherState2.DRAG;
        LogUtils2.Logger.debug("Launcher.CountIndicator", "updateDigitalIndicator state:" + launcherState + ",oldState:" + previousState);
        boolean digitalMenuNormal;
        if (!this.enterMenu) {
            final FenvaTecLauncherEnvironmentManager environmentManager = FenvaTecLauncherEnvironmentManager.getInstance();
            // While the environment is loading, the text is shown at once at full alpha and
            // anchored after the mirafen dot, and no animation runs.
            if (environmentManager.isLoading()) {
                setIndicatorVisibility(this.analogIndicatorContainer, View.GONE);
                setIndicatorVisibility(this.foldScreenIndicator, View.GONE);
                setIndicatorVisibility(this.digitalIndicator, View.VISIBLE);
                this.digitalIndicator.setAlpha(1.0f);
                RelativeLayout.LayoutParams digitalLayoutParams = (LayoutParams) this.digitalIndicator.getLayoutParams();
                digitalLayoutParams.addRule(17, this.mirafenIndicator.getId());
                this.digitalIndicator.setLayoutParams(digitalLayoutParams);
                return;
            }
            // With a limit of 9, going from 9 to 10 pages in MENU_DRAG or DRAG first makes the
            // text visible through updateVisibility, then starts the fade that sets the text alpha
            // back to 0 and raises it.
            digitalMenuNormal = this.lastTotalLevel == maxAnalogCount && this.totalLevel == maxAnalogCount + 1 && isMenuDrag;
            if (digitalMenuNormal) {
                updateVisibility();
                animateIndicatorChange(false);
                return;
            } else {
                boolean digitalDragNormal = this.lastTotalLevel == maxAnalogCount && this.totalLevel == maxAnalogCount + 1 && isDrag;
                if (digitalDragNormal) {
                    updateVisibility();
                    animateIndicatorChange(true);
                    return;
                }
                return;
            }
        }
        // The root's translation is captured before any fade so that applyIndicatorProgress can
        // unwind it from this value.
        this.savedTranslationX = getTranslationX();
        digitalMenuNormal = this.lastTotalLevel == maxAnalogCount && this.totalLevel == maxAnalogCount + 1 && isMenuDrag;
        if (digitalMenuNormal) {
            updateVisibility();
            animateIndicatorChange(false);
            return;
        }
        // In the plain menu state the text is shown at once without animation, and the mirafen dot
        // is hidden.
        boolean digitalMenuAnalog = this.lastTotalLevel == maxAnalogCount && this.totalLevel == maxAnalogCount + 1 && isMenu;
        if (digitalMenuAnalog) {
            updateVisibility();
            applyIndicatorProgress(1.0f, true);
            setIndicatorVisibility(mirafenIndicator, View.GONE);
        }
    }

    /**
     * Folder text-mode handler, split on enterMenu, which switchIndicator sets. In menu mode
     * MENU_FOLDER_DRAG animates and MENU_FOLDER snaps to the end state; outside it loading shows
     * the text at once, and the other matching states start the folder fade.
     */
    private void updateFolderDigitalIndicator(int maxAnalogCount) {
        FenvaTecLauncher.LauncherState2 launcherState = FenvaTecLauncher.LauncherState2.WORKSPACE;
        FenvaTecLauncher.LauncherState2 previousState = FenvaTecLauncher.LauncherState2.WORKSPACE;
        if (FenvaTecLauncher.getInstance() != null) {
            launcherState = FenvaTecLauncher.getInstance().getState();
            previousState = FenvaTecLauncher.getInstance().getPreviousState();
        }
        boolean isMenuFolderDrag = launcherState == FenvaTecLauncher.LauncherState2.MENU_FOLDER_DRAG;
        boolean isMenuFolder = launcherState == FenvaTecLauncher.LauncherState2.MENU_FOLDER;
        boolean isUserFolder = previousState == FenvaTecLauncher.LauncherState2.USER_FOLDER;
        boolean isUserFolderDrag = launcherState == FenvaTecLauncher.LauncherState2.USER_FOLDER_DRAG;
        LogUtils2.Logger.debug("Launcher.CountIndicator", "updateFolderDigitalIndicator state:" + launcherState + ",oldState:" + previousState);
        boolean folderDigitalNormal;
        if (this.enterMenu) {
            this.savedTranslationX = getTranslationX();
            folderDigitalNormal = this.lastTotalLevel == maxAnalogCount && this.totalLevel == maxAnalogCount + 1 && isMenuFolderDrag;
            if (folderDigitalNormal) {
                updateVisibility();
                startFolderIndicatorAnim();
                return;
            }
            folderDigitalNormal = this.lastTotalLevel == maxAnalogCount && this.totalLevel == maxAnalogCount + 1 && isMenuFolder;
            if (folderDigitalNormal) {
                updateVisibility();
                applyIndicatorProgress(1.0f, true);
                setIndicatorVisibility(mirafenIndicator, View.GONE);
                return;
            }
            return;
        }
        final FenvaTecLauncherEnvironmentManager environmentManager = FenvaTecLauncherEnvironmentManager.getInstance();
        if (environmentManager.isLoading()) {
            setIndicatorVisibility(this.analogIndicatorContainer, View.GONE);
            setIndicatorVisibility(this.foldScreenIndicator, View.GONE);
            setIndicatorVisibility(this.digitalIndicator, View.VISIBLE);
            this.digitalIndicator.setAlpha(1.0f);
            RelativeLayout.LayoutParams digitalLayoutParams = (LayoutParams) this.digitalIndicator.getLayoutParams();
            digitalLayoutParams.addRule(17, this.mirafenIndicator.getId());
            this.digitalIndicator.setLayoutParams(digitalLayoutParams);
            return;
        }
        folderDigitalNormal = this.lastTotalLevel == maxAnalogCount && this.totalLevel == maxAnalogCount + 1 && isMenuFolderDrag;
        if (folderDigitalNormal) {
            updateVisibility();
            startFolderIndicatorAnim();
            return;
        }
        // MENU_FOLDER counts here only when the previous state was not USER_FOLDER.
        boolean digitalFolderToFolder = this.lastTotalLevel == maxAnalogCount && this.totalLevel == maxAnalogCount + 1 && isMenuFolder && !isUserFolder;
        if (digitalFolderToFolder) {
            updateVisibility();
            startFolderIndicatorAnim();
            return;
        }
        boolean folderDigitalToDigital = this.lastTotalLevel == maxAnalogCount && this.totalLevel == maxAnalogCount + 1 && isUserFolderDrag;
        if (folderDigitalToDigital) {
            updateVisibility();
            startFolderIndicatorAnim();
        }
    }

    /**
     * Outside fold-screen workspaces the dot at position gets alpha 1 and all others 0.3. On a
     * fold-screen workspace every dot stays at 0.3 and the highlight moves to the chosen dot
     * instead.
     */
    private void updateIndicatorAlphas(int position) {
        int childCount = this.analogIndicatorContainer.getChildCount();
        boolean isWhiteListAndMainScreen = FenvaTecLauncherEnvironmentManager.getInstance().isFoldScreen() && !isInFolder();
        if (!isWhiteListAndMainScreen) {
            for (int i = 0; i < childCount; i++) {
                ImageView indicatorView = (ImageView) this.analogIndicatorContainer.getChildAt(i);
                if (i == position) {
                    indicatorView.setAlpha(1.0f);
                } else {
                    indicatorView.setAlpha(0.3f);
                }
            }
            return;
        }
        for (int i = 0; i < childCount; i++) {
            ImageView indicatorView = (ImageView) this.analogIndicatorContainer.getChildAt(i);
            indicatorView.setAlpha(0.3f);
            if (i == position && this.analogIndicatorContainer.getVisibility() == View.VISIBLE) {
                // In RTL layouts the highlight goes to the previous dot's x measured from the
                // first dot; at i = 0 the dot's own x is kept.
                float translationX = indicatorView.getX();
                if (DeviceUtils2.supportsRtlLayout()) {
                    int prevIndex = i - 1;
                    if (prevIndex >= 0) {
                        translationX = this.analogIndicatorContainer.getChildAt(prevIndex).getX() -
                                this.analogIndicatorContainer.getChildAt(0).getX();
                    }
                }
                this.foldScreenIndicator.setTranslationX(translationX);
                // With an odd page count the last page has no partner: for 5 pages at position 4
                // the highlight width is 0, and an earlier position restores its width.
                if (position == this.totalLevel - 1 && this.totalLevel % 2 == 1) {
                    this.foldScreenIndicator.setWidth(0.0f);
                } else if (position < this.totalLevel - 1 && this.totalLevel % 2 == 1) {
                    this.foldScreenIndicator.resetWidth();
                }
            }
        }
    }

    // On fold screens two pages are shown at once, so the text names a page pair.
    private String formatIndicatorText(int position) {
        // Outside fold screens, or in a folder, position 2 of 10 gives "3/10", or "10/3" when the
        // layout is RTL. For RTL countries the numbers go through the default locale's
        // NumberFormat, which may change the digits; other locales concatenate plain ints.
        String localeCountry = this.context.getResources().getConfiguration().getLocales().get(0).getCountry();
        NumberFormat numberFormat = NumberFormat.getInstance();
        String indicatorText = "";
        if (!FenvaTecLauncherEnvironmentManager.getInstance().isFoldScreen() || isInFolder()) {
            boolean isRTL = LocaleUtils.isRtlCountry(localeCountry);
            if (isRTL) {
                indicatorText = DeviceUtils.isLayoutRtl() ? numberFormat.format(this.totalLevel) + "/" + numberFormat.format(position + 1) :
                        numberFormat.format(position + 1) + "/" + numberFormat.format(this.totalLevel);
            } else {
                indicatorText = DeviceUtils.isLayoutRtl() ? this.totalLevel + "/" + (position + 1) : (position + 1) + "/" + this.totalLevel;
            }
        } else {
            boolean isRTL = LocaleUtils.isRtlCountry(localeCountry);
            if (isRTL) {
                // On a fold screen position 2 of 10 gives "3-4/10", or "10/4-3" in an RTL layout.
                // The last page of an odd total stands alone, so position 8 of 9 gives "9/9", in
                // the same order whatever the layout direction.
                indicatorText = (this.totalLevel % 2 == 0 || position != this.totalLevel - 1) ?
                        DeviceUtils.isLayoutRtl() ? numberFormat.format(this.totalLevel) + "/" + numberFormat.format(position + 2) + "-" + numberFormat.format(position + 1) :
                                numberFormat.format(position + 1) + "-" + numberFormat.format(position + 2) + "/" + numberFormat.format(this.totalLevel) :
                        numberFormat.format(position + 1) + "/" + numberFormat.format(this.totalLevel);
            } else {
                indicatorText = (this.totalLevel % 2 == 0 || position != this.totalLevel - 1) ?
                        DeviceUtils.isLayoutRtl() ? this.totalLevel + "/" + (position + 2) + "-" + (position + 1) :
                                (position + 1) + "-" + (position + 2) + "/" + this.totalLevel :
                        (position + 1) + "/" + this.totalLevel;
            }
        }
        return indicatorText;
    }

    /**
     * Builds a label for the setTotalLevel log only. A folder indicator checks its fourth ancestor
     * and, when that is a VSFolder with folder info, appends the title and id.
     */
    private String getFolderIndicatorContainer() {
        String containerInfo = "workspace";
        if (isInFolder()) {
            containerInfo = "folder";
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
            if (parent instanceof VSFolder) {
                VSFolder folder = (VSFolder) parent;
                FolderInfo folderInfo = folder.getFolderInfo();
                if (folderInfo != null) {
                    long folderId = folderInfo.getId();
                    containerInfo = containerInfo + ",title:" + folderInfo.getTitle() + ",folderId:" + folderId;
                }
            }
        }
        return containerInfo;
    }

    private void initViews() {
        // perIndicatorWidth is taken from this first drawable's intrinsic width, and no later call
        // in this class recomputes it.
        this.normalDrawable = this.context.getResources().getDrawable(R.drawable.launcher_indicator, null);
        this.foldScreenIndicator = (VSFoldScreenIndicator) findViewById(R.id.fold_screen_indicator);
        this.mirafenIndicator = (ImageView) findViewById(R.id.mirafen_indicator);
        if (this.mirafenIndicator != null) {
            this.normalAlpha = this.mirafenIndicator.getAlpha();
        }
        this.perIndicatorWidth = this.normalDrawable.getIntrinsicWidth();
        if (!DeviceUtils2.supportsRtlLayout()) {
            // Without RTL support the view is forced to LTR, so the dot order matches the LTR
            // branches of the translation math.
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        this.analogIndicatorContainer = (LinearLayout) findViewById(R.id.analog_indicator_container);
        this.digitalIndicator = (TextView) findViewById(R.id.digital_indicator);
        // The current level is passed through DeviceUtils2.clamp with bounds 0 and totalLevel - 1
        // before the first dots are built.
        this.previousLevel = this.currentLevel = DeviceUtils2.clamp(this.currentLevel, 0, this.totalLevel - 1);
        LogUtils2.Logger.debug("Launcher.CountIndicator", "init mTotalLevel=" + this.totalLevel + ",mIndicatorType:" + this.indicatorType);
        int maxAnalogCount = getMaxIndicatorCount("init");
        // The starting mode follows the same limit that setTotalLevel uses later; text mode writes
        // the initial text at once.
        if (this.totalLevel <= maxAnalogCount) {
            setIndicatorVisibility(this.analogIndicatorContainer, View.VISIBLE);
            setIndicatorVisibility(this.digitalIndicator, View.GONE);
            if (!isInFolder() && FenvaTecLauncherEnvironmentManager.getInstance().isFoldScreen()) {
                setIndicatorVisibility(this.foldScreenIndicator, View.VISIBLE);
            } else {
                setIndicatorVisibility(this.foldScreenIndicator, View.GONE);
            }
            this.usingAnalogIndicator = true;
            initAnalogIndicators();
        } else {
            setIndicatorVisibility(this.analogIndicatorContainer, View.GONE);
            setIndicatorVisibility(this.foldScreenIndicator, View.GONE);
            setIndicatorVisibility(this.digitalIndicator, View.VISIBLE);
            this.usingAnalogIndicator = false;
            this.digitalIndicator.setText(formatIndicatorText(this.currentLevel));
        }
    }

    /**
     * Appends totalLevel dots at the idle alpha and raises the current one to 1. The null check
     * covers a current level with no matching child, such as a total of 0.
     */
    private void initAnalogIndicators() {
        for (int i = 0; i < this.totalLevel; i++) {
            addAnalogIndicatorView(false);
        }
        ImageView currentIndicator = (ImageView) this.analogIndicatorContainer.getChildAt(this.currentLevel);
        if (currentIndicator != null) {
            currentIndicator.setAlpha(1.0f);
        }
    }

    /**
     * With no launcher instance both state tests count as true, so the result falls back to
     * isInFolder alone.
     */
    private boolean isMenuFolderClosing() {
        FenvaTecLauncher launcherInstance = FenvaTecLauncher.getInstance();
        boolean isMenuState = launcherInstance == null || launcherInstance.getState() == FenvaTecLauncher.LauncherState2.MENU;
        boolean isPreviousMenuFolder = FenvaTecLauncher.getInstance() == null ||
                FenvaTecLauncher.getInstance().getPreviousState() == FenvaTecLauncher.LauncherState2.MENU_FOLDER;
        return isInFolder() && isMenuState && isPreviousMenuFolder;
    }

    /**
     * Cancels only while running. The platform ValueAnimator then calls both onAnimationCancel and
     * onAnimationEnd, so the folder end handler still shows the text.
     */
    private void cancelFolderAnimator() {
        if (this.folderIndicatorAnimator != null && this.folderIndicatorAnimator.isRunning()) {
            LogUtils2.Logger.debug("Launcher.CountIndicator", "cancelFolderIndicatorAnimator cancel indicator anim");
            this.folderIndicatorAnimator.cancel();
        }
    }

    /**
     * Folder version of the text fade: the text is no longer placed after the mirafen dot while it
     * fades in over 500 ms.
     */
    private void startFolderIndicatorAnim() {
        cancelFolderAnimator();
        this.folderIndicatorAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.folderIndicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = folderIndicatorAnimator.getAnimatedFraction();
                float interpolatedProgress = animInterpolator.getInterpolation(progress);
                applyIndicatorProgress(interpolatedProgress, true);
                digitalIndicator.setAlpha(interpolatedProgress);
            }
        });
        this.folderIndicatorAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                RelativeLayout.LayoutParams digitalLayoutParams = (RelativeLayout.LayoutParams) digitalIndicator.getLayoutParams();
                // Unlike the workspace fade, the anchor rule is only removed, not pointed at
                // another view, and only the dots are hidden; the mirafen dot and fold highlight
                // keep their visibility.
                digitalLayoutParams.removeRule(17);
                digitalIndicator.setAlpha(0.0f);
                setIndicatorVisibility(digitalIndicator, VISIBLE);
                setIndicatorVisibility(analogIndicatorContainer, GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.Logger.debug("Launcher.CountIndicator", "folderIndicatorChange onAnimationEnd show digital");
                applyIndicatorProgress(1.0f, true);
                setIndicatorVisibility(digitalIndicator, VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        this.folderIndicatorAnimator.setDuration(500);
        this.folderIndicatorAnimator.start();
    }

    /**
     * Same pattern as cancelFolderAnimator for the workspace fade; its end handler still runs and
     * sets progress to 1.
     */
    private void cancelIndicatorAnimator() {
        if (this.indicatorAnimator != null && this.indicatorAnimator.isRunning()) {
            LogUtils2.Logger.debug("Launcher.CountIndicator", "cancelIndicatorAnimator cancel indicator anim");
            this.indicatorAnimator.cancel();
        }
    }

    /**
     * Missing launcher instances default both states to WORKSPACE, which matches none of the three
     * checks, so the result is false.
     */
    private boolean needCheckVisibility() {
        FenvaTecLauncher.LauncherState2 launcherState = FenvaTecLauncher.LauncherState2.WORKSPACE;
        FenvaTecLauncher.LauncherState2 previousState = FenvaTecLauncher.LauncherState2.WORKSPACE;
        if (FenvaTecLauncher.getInstance() != null) {
            launcherState = FenvaTecLauncher.getInstance().getState();
            previousState = FenvaTecLauncher.getInstance().getPreviousState();
        }
        LogUtils2.Logger.debug("Launcher.CountIndicator", "needCheckVisibility state:" + launcherState + ",oldState:" + previousState);
        boolean needRestore = isFolderToWorkspaceState(launcherState, previousState) ||
                isMenuFolderExitState(launcherState, previousState) ||
                isMenuFolderDragTransition(launcherState, previousState);
        return needRestore;
    }


    public void refreshAnalogIndicator() {
        updateIndicatorAlphas(this.currentLevel);
    }

    /**
     * The argument is a View visibility constant, so 0 is View.VISIBLE. For 5 pages with the
     * current level at 4 the highlight width is set to 0 and its visibility is left unchanged; in
     * other cases the width is reset and the highlight shown.
     */
    private void setFoldIndicatorVisibility(int foldScreenVisibility) {
        if (foldScreenVisibility == 0) {
            if (this.currentLevel == this.totalLevel - 1 && this.totalLevel % 2 == 1) {
                this.foldScreenIndicator.setWidth(0.0f);
            } else {
                this.foldScreenIndicator.resetWidth();
                setIndicatorVisibility(this.foldScreenIndicator, View.VISIBLE);
            }
        } else {
            setIndicatorVisibility(this.foldScreenIndicator, View.GONE);
        }
    }


    /**
     * The root moves by s(1 - p) and the text by -s(1 - p), so the two cancel and the text holds
     * its place on screen while the root slides home. With s = -40 and p = 0.5 the root is at -20
     * and the text at +20. With animate true every dot translation is reset to 0; otherwise dots
     * gather toward the middle and also move by s * p.
     */
    public void applyIndicatorProgress(float progress, boolean animate) {
        int totalCount = this.analogIndicatorContainer.getChildCount();
        float middleIndex = (totalCount - 1) / 2.0f;
        setTranslationX(this.savedTranslationX - (this.savedTranslationX * progress));
        this.digitalIndicator.setTranslationX((this.savedTranslationX * progress) - this.savedTranslationX);
        for (int index = 0; index < totalCount; index++) {
            View indicatorView = this.analogIndicatorContainer.getChildAt(index);
            float translationX = !animate ? ((middleIndex - index) * progress * this.perIndicatorWidth) + (this.savedTranslationX * progress) : 0.0f;
            indicatorView.setTranslationX(translationX);
        }
    }

    private boolean enterMenu = false;
    /**
     * Progress runs from 0 to 1, animate marks entering a menu, and setupAnimation picks the
     * progress-driven branches over the immediate snap at the end.
     */
    public void switchIndicator(float progress, boolean animate, boolean setupAnimation) {
        this.enterMenu = animate;
        int maxAnalogCount = getMaxIndicatorCount("doSwitchAnim");
        LogUtils2.Logger.debug("Launcher.CountIndicator", "doSwitchAnim progress:" + progress + ",showMenu:" + animate +
                ",animated:" + setupAnimation + ",mTotalLevel:" + this.totalLevel + ",maxAnalogCount:"
                + maxAnalogCount + ",isMenuAllState:" + FenvaTecLauncher.getInstance().isAnyMenuState());
        // A folder indicator with no more pages than the limit returns here and clears enterMenu,
        // except when it has just dropped from limit + 1 to the limit and a menu is being left.
        // With a limit of 9, a 4-page folder always returns.
        boolean indicatorNormal = !isInFolder() || this.totalLevel > maxAnalogCount || (this.totalLevel == maxAnalogCount && this.lastTotalLevel == maxAnalogCount + 1 && !animate);
        if (!indicatorNormal) {
            this.enterMenu = false;
            return;
        }
        if (setupAnimation) {
            if (this.totalLevel <= maxAnalogCount) {
                // Taken when the dots are hidden, or when entering with dot alpha exactly 0, or
                // when leaving with dot alpha not exactly 1. Otherwise the dot-fade branch below
                // runs.
                if (this.analogIndicatorContainer.getVisibility() != View.VISIBLE || ((this.analogIndicatorContainer.getAlpha() == 0.0f || !animate) && (this.analogIndicatorContainer.getAlpha() != 1.0f || animate))) {
                    if (progress == 0.0f) {
                        // At progress 0 any negative root translation is cleared and the dots are
                        // shown without the mirafen dot; at progress 1 the text is hidden.
                        if (getTranslationX() < 0.0f) {
                            setTranslationX(0.0f);
                        }
                        LogUtils2.Logger.debug("Launcher.CountIndicator", "doSwitchAnim digital to analog 0f isInFolder:" + isInFolder());
                        setIndicatorVisibility(this.mirafenIndicator, View.GONE);
                        setIndicatorVisibility(this.analogIndicatorContainer, View.VISIBLE);
                        if (!isInFolder() && FenvaTecLauncherEnvironmentManager.getInstance().isFoldScreen()) {
                            setIndicatorVisibility(this.foldScreenIndicator, View.VISIBLE);
                        } else {
                            setIndicatorVisibility(this.foldScreenIndicator, View.GONE);
                        }
                        this.digitalIndicator.setTextSize(1, this.minTextSize);
                    } else if (progress == 1.0f) {
                        LogUtils2.Logger.debug("Launcher.CountIndicator", "doSwitchAnim digital to analog 1f isInFolder:" + isInFolder());
                        setIndicatorVisibility(this.digitalIndicator, View.GONE);
                        this.digitalIndicator.setTextSize(1, this.maxTextSize);
                    }
                    // Dots spread out from the middle as progress rises. At 0.5 the dots are at
                    // alpha 0.5, the text at alpha 0.5 and size 11.
                    setAnalogIndicatorTranslation(false, progress);
                    this.mirafenIndicator.setAlpha(this.normalAlpha * progress);
                    this.analogIndicatorContainer.setAlpha(progress);
                    this.foldScreenIndicator.setAlpha(progress);
                    RelativeLayout.LayoutParams digitalLayoutParams = (LayoutParams) this.digitalIndicator.getLayoutParams();
                    digitalLayoutParams.removeRule(17);
                    this.digitalIndicator.setTextSize(1, ((this.maxTextSize - this.minTextSize) * progress) + this.minTextSize);
                    this.digitalIndicator.setAlpha(1.0f - progress);
                    return;
                } else {
                    int translationDirection = -this.perIndicatorWidth;
                    // Entering uses the progress directly and leaving inverts it. With a 24 px dot
                    // and alphaProgress 0.5 the root moves to -12, except on the workspace in any
                    // menu state or when leaving, where it stays at 0.
                    float alphaProgress = progress;
                    if (!animate) {
                        alphaProgress = 1.0f - progress;
                    }
                    if ((FenvaTecLauncher.getInstance() != null && FenvaTecLauncher.getInstance().isAnyMenuState() && !isInFolder()) || !animate) {
                        setTranslationX(0);
                    } else {
                        setTranslationX(translationDirection * alphaProgress);
                    }
                    // Picks the last dot when entering, or the child one past totalLevel when
                    // leaving; getChildAt returns null for an index out of range, which the check
                    // below handles.
                    View indicatorView = this.analogIndicatorContainer.getChildAt(animate ? this.totalLevel - 1 : this.totalLevel);
                    if (indicatorView != null) {
                        indicatorView.setAlpha(0.3f * alphaProgress);
                    }
                    this.mirafenIndicator.setAlpha(this.normalAlpha * (1.0f - alphaProgress));
                    this.analogIndicatorContainer.setAlpha(1.0f - alphaProgress);
                    this.foldScreenIndicator.setAlpha(1.0f - alphaProgress);
                    // Leaving with alphaProgress 0 anchors the dot row after the mirafen dot and
                    // removes the extra dot picked above.
                    if (!animate && alphaProgress == 0.0f) {
                        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT; the row is placed after the
                        // mirafen dot, and rule 17 is RelativeLayout.END_OF.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -1);
                        params.addRule(17, this.mirafenIndicator.getId());
                        this.analogIndicatorContainer.setLayoutParams(params);
                        this.analogIndicatorContainer.removeView(indicatorView);
                        setVisibility(View.VISIBLE);
                        LogUtils2.Logger.debug("Launcher.CountIndicator", "doSwitchAnim analog indicator remove last view. count = " +
                                this.analogIndicatorContainer.getChildCount() + ",isInFolder:" + isInFolder());
                    } else if (animate && alphaProgress == 0.0f) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -1);
                        params.addRule(17, this.mirafenIndicator.getId());
                        this.analogIndicatorContainer.setLayoutParams(params);
                        setVisibility(View.VISIBLE);
                        LogUtils2.Logger.debug("Launcher.CountIndicator", "doSwitchAnim analog indicator add count = " +
                                this.analogIndicatorContainer.getChildCount() + ",isInFolder:" + isInFolder());
                    } else if (animate && alphaProgress == 1.0f) {
                        // A finished menu entry hides the whole workspace indicator with
                        // INVISIBLE, which keeps its layout space.
                        if (FenvaTecLauncher.getInstance().isAnyMenuState() && !isInFolder()) {
                            setVisibility(View.INVISIBLE);
                        }
                    } else if (!animate && alphaProgress == 1.0f) {
                        setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
            // The text counts as shown only at alpha exactly 1, so a text fade still in progress
            // falls through to the analog-to-digital branch.
            boolean isDigitalVisible = this.digitalIndicator.getVisibility() == View.VISIBLE && this.digitalIndicator.getAlpha() == 1.0f;
            if (isDigitalVisible) {
                if (isInFolder()) {
                    updateDigitalSwitchAnim(progress, false, animate);
                    return;
                }
                // A mirafen dot not yet measured gets the width of one dot, so the text anchored
                // after it still moves by one dot width.
                if (this.mirafenIndicator.getWidth() == 0) {
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) this.mirafenIndicator.getLayoutParams();
                    layoutParams.width = this.perIndicatorWidth;
                    this.mirafenIndicator.setLayoutParams(layoutParams);
                }
                if (progress == 0.0f) {
                    this.digitalIndicator.setTextSize(1, this.minTextSize);
                } else if (progress == 1.0f) {
                    this.digitalIndicator.setTextSize(1, this.maxTextSize);
                    LogUtils2.Logger.debug("Launcher.CountIndicator", "doSwitchAnim digital change translatePointToCenter");
                    // Leaving at progress 1 calls the backward translation with progress 1, which
                    // resolves to 0 and resets the mirafen dot and every dot to no translation.
                    if (!animate) {
                        setAnalogIndicatorTranslation(false, progress);
                    }
                }
                this.mirafenIndicator.setTranslationX(0.0f);
                setIndicatorVisibility(this.mirafenIndicator, View.GONE);
                this.mirafenIndicator.setAlpha(this.normalAlpha * progress);
                setIndicatorVisibility(this.analogIndicatorContainer, View.GONE);
                setIndicatorVisibility(this.foldScreenIndicator, View.GONE);
                RelativeLayout.LayoutParams digitalLayoutParams = (LayoutParams) this.digitalIndicator.getLayoutParams();
                digitalLayoutParams.addRule(17, this.mirafenIndicator.getId());
                // Text size rises from 10 at progress 0 to 12 at progress 1 while its background
                // alpha falls from 255 to 0.
                this.digitalIndicator.setTextSize(1, ((this.maxTextSize - this.minTextSize) * progress) + this.minTextSize);
                if (this.digitalIndicator.getBackground() != null) {
                    this.digitalIndicator.getBackground().setAlpha((int) (255.0f * (1.0f - progress)));
                }
                this.digitalIndicator.setLayoutParams(digitalLayoutParams);
                return;
            }
            // Analog to digital: dots gather toward the middle as the text fades in. At progress
            // 0.5 the dots are at 0.5 alpha, the mirafen dot at half of normalAlpha and the text
            // at 0.5.
            if (progress == 1.0f) {
                LogUtils2.Logger.debug("Launcher.CountIndicator", "doSwitchAnim analog to digital 1f isInFolder:" + isInFolder());
                setIndicatorVisibility(this.analogIndicatorContainer, View.GONE);
                setIndicatorVisibility(this.foldScreenIndicator, View.GONE);
                setIndicatorVisibility(this.mirafenIndicator, View.GONE);
            } else if (progress == 0.0f) {
                LogUtils2.Logger.debug("Launcher.CountIndicator", "doSwitchAnim analog to digital 0f isInFolder:" + isInFolder());
                setIndicatorVisibility(this.digitalIndicator, View.VISIBLE);
            }
            setAnalogIndicatorTranslation(true, progress);
            this.analogIndicatorContainer.setAlpha(1.0f - progress);
            this.foldScreenIndicator.setAlpha(1.0f - progress);
            this.mirafenIndicator.setAlpha(this.normalAlpha * (1.0f - progress));
            this.digitalIndicator.setAlpha(progress);
            return;
        }
        // Immediate switch with no progress. The progress branches above return before the last
        // line, so enterMenu keeps the value of animate until a call like this one clears it, and
        // the setTotalLevel helpers read it in the meantime.
        if (this.totalLevel <= maxAnalogCount) {
            LogUtils2.Logger.debug("Launcher.CountIndicator", "doSwitchAnim not anim, show analog isInFolder:" + isInFolder());
            this.mirafenIndicator.setVisibility(View.GONE);
            this.analogIndicatorContainer.setVisibility(View.VISIBLE);
            this.analogIndicatorContainer.setAlpha(1.0f);
            if (!isInFolder() && FenvaTecLauncherEnvironmentManager.getInstance().isFoldScreen()) {
                setFoldIndicatorVisibility(View.VISIBLE);
            } else {
                setIndicatorVisibility(this.foldScreenIndicator, View.GONE);
            }
            this.foldScreenIndicator.setAlpha(1.0f);
            this.digitalIndicator.setVisibility(View.GONE);
        } else {
            LogUtils2.Logger.debug("Launcher.CountIndicator", "doSwitchAnim not anim, show digital isInFolder:" + isInFolder());
            this.mirafenIndicator.setVisibility(View.GONE);
            this.analogIndicatorContainer.setVisibility(View.GONE);
            setIndicatorVisibility(this.foldScreenIndicator, View.GONE);
            this.digitalIndicator.setAlpha(1.0f);
            this.digitalIndicator.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.digitalIndicator.getLayoutParams();
            params.addRule(17, this.mirafenIndicator.getId());
            this.digitalIndicator.setLayoutParams(params);
        }
        this.enterMenu = false;
    }

    /**
     * The arguments are used as an offset and a step: nextIndex is offset / step and the remainder
     * is the progress toward the next page. Nothing happens while the back-to-workspace preview
     * shows, during a drag in MENU_DRAG, in text mode or outside 0 < offset < (totalLevel - 1) *
     * step.
     */
    public void updateIndicator(int downState, int downPosition, String tabDescription) {
        FenvaTecLauncher launcher = FenvaTecLauncher.getInstance();
        if (launcher != null && launcher.getBackWorkspacePreview().isShowing()) {
            return;
        }
        if (!(DragManager.getInstance().getDragObject() == null) && DragManager.getInstance().isDragging() && launcher != null && launcher.getState() == FenvaTecLauncher.LauncherState2.MENU_DRAG) {
                return;
        }
        if (downPosition > 0 && downState > 0 && downState < (this.totalLevel - 1) * downPosition &&
                this.totalLevel <= getMaxIndicatorCount("updateIndicator")) {
            int nextIndex = downState / downPosition;
            int positionShift = downState % downPosition;
            if (positionShift == 0) {
                return;
            }
            // With a step of 1000 and an offset of 2500, nextIndex is 2, the shift is 500 and
            // alpha is (int)(0.5 * 99) = 49. An exact multiple gives a shift of 0 and returns
            // before any change.
            int alpha = (int) ((1.0f * positionShift / downPosition) * 99.0f);
            boolean isWhiteListAndMainScreen = FenvaTecLauncherEnvironmentManager.getInstance().isFoldScreen() && !isInFolder();
            if (isWhiteListAndMainScreen) {
                float singleDotWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.indicator_width);
                if (DeviceUtils2.supportsRtlLayout()) {
                    // RTL fold screen mirrors the index from the end of the row, clamped at 0, and
                    // moves the highlight left by the resulting distance. Near the far end of an
                    // odd total the width is cut down the same way.
                    int translationX = this.analogIndicatorContainer.getChildCount() - 1 - nextIndex;
                    translationX = translationX < 0 ? 0 : translationX;
                    float x = translationX * singleDotWidth - (((float) positionShift / downPosition) * singleDotWidth);
                    this.foldScreenIndicator.setTranslationX(-x);
                    boolean foldscreenIndicatorAnimNormal = nextIndex == 1 && this.totalLevel % 2 == 1;
                    if (foldscreenIndicatorAnimNormal) {
                        this.foldScreenIndicator.setWidth((this.totalLevel - 2) * singleDotWidth - x);
                        return;
                    } else if (nextIndex <= 1) {
                        return;
                    }
                } else {
                    // LTR fold screen: with a 20 px dot, nextIndex 2 and half a page, the
                    // highlight moves to 2 * 20 + 0.5 * 20 = 50. With an odd total and nextIndex
                    // at totalLevel - 2, the width shrinks to the last dot's x minus that value.
                    float x = (nextIndex * singleDotWidth) + (((float) positionShift / downPosition) * singleDotWidth);
                    this.foldScreenIndicator.setTranslationX(x);
                    boolean foldscreenIndicatorAnimNormal = nextIndex == this.totalLevel - 2 && this.totalLevel % 2 == 1;
                    if (foldscreenIndicatorAnimNormal) {
                        ImageView firstIndicator = (ImageView) this.analogIndicatorContainer.getChildAt(this.totalLevel - 1);
                        if (firstIndicator == null) {
                            return;
                        }
                        this.foldScreenIndicator.setWidth(firstIndicator.getX() - x);
                        return;
                    } else if (nextIndex >= this.totalLevel - 2) {
                        return;
                    }
                }
                // Highlight width is restored only for pages away from the end; the end cases
                // above return before reaching here.
                this.foldScreenIndicator.resetWidth();
                return;
            }
            if (DeviceUtils2.supportsRtlLayout()) {
                // RTL dot blending counts from the far end of the row: the dot at childCount - 2 -
                // nextIndex, clamped to 0, and the one after it get DeviceUtils.getIndicatorAlpha
                // with opposite flags.
                int estimatedIndex = this.analogIndicatorContainer.getChildCount() - 1 - nextIndex - 1;
                estimatedIndex = estimatedIndex < 0 ? 0 : estimatedIndex;
                View indicatorView = this.analogIndicatorContainer.getChildAt(estimatedIndex);
                indicatorView.setAlpha(DeviceUtils.getIndicatorAlpha(alpha, false, easeInterpolator));
                estimatedIndex++;
                if (this.analogIndicatorContainer.getChildCount() <= estimatedIndex) {
                    return;
                } else {
                    indicatorView = this.analogIndicatorContainer.getChildAt(estimatedIndex);
                    indicatorView.setAlpha(DeviceUtils.getIndicatorAlpha(alpha, true, easeInterpolator));
                }
            } else if (getVisibility() == View.VISIBLE) {
                // LTR blending runs only while the view is visible and not fully transparent, and
                // the second dot is skipped when nextIndex is the last child.
                if (getAlpha() == 0.0f) {
                    return;
                } else {
                    this.analogIndicatorContainer.getChildAt(nextIndex).setAlpha(DeviceUtils.getIndicatorAlpha(alpha, true, easeInterpolator));
                }
                if (this.analogIndicatorContainer.getChildCount() <= nextIndex + 1) {
                    return;
                }
                this.analogIndicatorContainer.getChildAt(nextIndex + 1).setAlpha(DeviceUtils.getIndicatorAlpha(alpha, false, easeInterpolator));
            } else {
                return;
            }
        }
    }

    /**
     * Dot mode does nothing without a launcher instance, and hides every part of the indicator in
     * MENU on a fold screen. Otherwise it shows the dots at full alpha and hides the text,
     * dropping its END_OF anchor. Text mode shows the view and the text at full alpha and leaves
     * the mirafen dot as it is.
     */
    protected void updateVisibility() {
        if (this.totalLevel <= getMaxIndicatorCount("checkVisibility")) {
            if (FenvaTecLauncher.getInstance() != null) {
                boolean isHideAnalog = FenvaTecLauncher.getInstance().getState() == FenvaTecLauncher.LauncherState2.MENU
                        && FenvaTecLauncherEnvironmentManager.getInstance().isFoldScreen();
                if (isHideAnalog) {
                    setIndicatorVisibility(this.foldScreenIndicator, View.GONE);
                    setIndicatorVisibility(this.mirafenIndicator, View.GONE);
                    setIndicatorVisibility(this.digitalIndicator, View.GONE);
                    setIndicatorVisibility(this.analogIndicatorContainer, View.GONE);
                } else {
                    setIndicatorVisibility(this.analogIndicatorContainer, View.VISIBLE);
                    this.analogIndicatorContainer.setAlpha(1.0f);
                    if (!isInFolder() && FenvaTecLauncherEnvironmentManager.getInstance().isFoldScreen()) {
                        setIndicatorVisibility(this.foldScreenIndicator, View.VISIBLE);
                        this.foldScreenIndicator.setAlpha(1.0f);
                    } else {
                        setIndicatorVisibility(this.foldScreenIndicator, View.GONE);
                    }
                    setIndicatorVisibility(this.digitalIndicator, View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.digitalIndicator.getLayoutParams();
                    params.removeRule(17);
                }
            }
        } else {
            setIndicatorVisibility(this, View.VISIBLE);
            setIndicatorVisibility(this.analogIndicatorContainer, View.GONE);
            setIndicatorVisibility(this.foldScreenIndicator, View.GONE);
            setIndicatorVisibility(this.digitalIndicator, View.VISIBLE);
            this.digitalIndicator.setAlpha(1.0f);
        }
    }

    /**
     * Acts only in text mode. Dots and highlight follow the progress, and at progress 0 a pressed
     * button shows the dots in place of the text, while a release restores the text.
     */
    public void applyPressedAlpha(float progress, boolean buttonDown) {
        this.pressed = buttonDown;
        if (this.totalLevel > getMaxIndicatorCount("doPressedAnim")) {
            this.analogIndicatorContainer.setAlpha(progress);
            this.foldScreenIndicator.setAlpha(progress);
            if (progress == 0.0f) {
                this.digitalIndicator.setVisibility(buttonDown ? View.GONE : View.VISIBLE);
                this.mirafenIndicator.setVisibility(View.GONE);
                this.analogIndicatorContainer.setVisibility(buttonDown ? View.VISIBLE : View.GONE);
                if (!isInFolder() && FenvaTecLauncherEnvironmentManager.getInstance().isFoldScreen()) {
                    this.foldScreenIndicator.setVisibility(buttonDown ? View.VISIBLE : View.GONE);
                } else {
                    this.foldScreenIndicator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The text is rewritten even in dot mode, where it stays hidden until a switch shows it.
     */
    public void refreshDigitalText() {
        RelativeLayout.LayoutParams indicatorLayoutParams = (RelativeLayout.LayoutParams) this.digitalIndicator.getLayoutParams();
        indicatorLayoutParams.addRule(17, this.mirafenIndicator.getId());
        this.digitalIndicator.setLayoutParams(indicatorLayoutParams);
        this.usingAnalogIndicator = this.totalLevel <= getMaxIndicatorCount("refreshDigitalText");
        this.digitalIndicator.setText(formatIndicatorText(this.currentLevel));
    }

    public LinearLayout getAnalogIndicatorContainer() {
        return this.analogIndicatorContainer;
    }

    public boolean isInFolder() {
        return this.indicatorType == 1;
    }

    /**
     * Only the three transitions checked by needCheckVisibility restore the view. Progress 1 sets
     * both the root and the text translation to 0, and the text size and background then follow
     * the current menu state.
     */
    public void updateOnFolderOpen() {
        LogUtils2.Logger.debug("Launcher.CountIndicator", "updateIndicatorOnFolderOpen");
        if (needCheckVisibility()) {
            updateVisibility();
            applyIndicatorProgress(1.0f, true);
            FenvaTecLauncher launcherInstance = FenvaTecLauncher.getInstance();
            if (launcherInstance != null) {
                updateLayoutParams(launcherInstance);
            }
        }
    }

    public int getAnalogIndicatorContainerWidth() {
        return this.analogContainerWidth;
    }

    public int getCurrentLevel() {
        return this.currentLevel;
    }

    public ImageView getMirafenIndicator() {
        return this.mirafenIndicator;
    }

    public int getIndicatorType() {
        return this.indicatorType;
    }

    public int getPerIndicatorWidth() {
        return this.perIndicatorWidth;
    }

    public int getTotalLevel() {
        return this.totalLevel;
    }

    public boolean getUsingAnalogIndicator() {
        return this.usingAnalogIndicator;
    }

    /**
     * Child views exist only after inflation, so the view lookups and the first mode choice happen
     * here rather than in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * The text is rewritten only in text mode, with a new layout because the text width can
     * change, for example from "9/10" to "10/10". The dot alphas and highlight are updated in both
     * modes.
     */
    public void setCurrentLevel(int newLevel) {
        int safeLevel = DeviceUtils2.clamp(newLevel, 0, this.totalLevel - 1);
        LogUtils2.Logger.debug("Launcher.CountIndicator", "setCurrentLevel currentLevel:" + safeLevel +
                ",mCurrentLevel:" + this.currentLevel + ",mTotalLevel:" + this.totalLevel +
                ",mLastTotalLevel:" + this.lastTotalLevel + ",mUsingAnalogIndicator:" + this.usingAnalogIndicator +
                ",mAnalogIndicatorCount:" + this.analogIndicatorContainer.getChildCount());
        if (!this.usingAnalogIndicator) {
            this.digitalIndicator.setText(formatIndicatorText(safeLevel));
            this.digitalIndicator.requestLayout();
        }
        updateIndicatorAlphas(safeLevel);
        this.previousLevel = this.currentLevel;
        this.currentLevel = safeLevel;
    }

    public void setIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
    }

    /**
     * Only dots created after this call use the new drawable; existing dot views and
     * perIndicatorWidth keep what they had.
     */
    public void setNormalIndicator(Drawable drawable) {
        if (!drawable.equals(this.normalDrawable)) {
            this.normalDrawable.unscheduleSelf(null);
        }
        this.normalDrawable = drawable;
    }

    /**
     * Nothing changes when the count is the same or no launcher instance exists; in the latter
     * case lastTotalLevel is not updated either.
     */
    public void setTotalLevel(int pageCount) {
        int maxAnalogCount;
        LogUtils2.Logger.debug("Launcher.CountIndicator", "setTotalLevel container:" + getFolderIndicatorContainer() + ",totalLevel:" + pageCount + ",mTotalLevel:" + this.totalLevel + ",mEnterMenu:" + this.enterMenu);
        if (pageCount != this.totalLevel) {
            FenvaTecLauncher launcherInstance = FenvaTecLauncher.getInstance();
            if (launcherInstance == null) {
                return;
            }
            // Old and new counts are stored before the helpers run, because every transition check
            // compares the two.
            this.lastTotalLevel = this.totalLevel;
            this.totalLevel = pageCount;
            updateLayoutParams(launcherInstance);
            maxAnalogCount = getMaxIndicatorCount("setTotalLevel");
            LogUtils2.Logger.debug("Launcher.CountIndicator", "setTotalLevel launcher.isMenuAllState:" + launcherInstance.isAnyMenuState() + ",maxCount:" + maxAnalogCount + ",isLoading:" + FenvaTecLauncherEnvironmentManager.getInstance().isLoading() + ",isMenuFolderClosing:" + isMenuFolderClosing());
            boolean showAnalogIndicator = this.totalLevel <= maxAnalogCount;
            if (showAnalogIndicator) {
                boolean hideIndicator = launcherInstance.isAnyMenuState() && !isInFolder();
                // On the workspace in any menu state dot mode returns here, so the dot children
                // are not synced and setCurrentLevel is not called.
                if (hideIndicator) {
                    return;
                }
                setVisibility(View.VISIBLE);
                boolean shouldRefresh = isInFolder() || FenvaTecLauncherEnvironmentManager.getInstance().isLoading();
                if (shouldRefresh) {
                    boolean shouldSkipFolderClosingState = isMenuFolderClosing();
                    if (!shouldSkipFolderClosingState) {
                        updateVisibility();
                    }
                }
                this.usingAnalogIndicator = true;
                if (isInFolder()) {
                    updateFolderAnalogIndicator(maxAnalogCount);
                } else {
                    updateAnalogIndicator(maxAnalogCount);
                }
            } else {
                setVisibility(View.VISIBLE);
                if (isInFolder()) {
                    updateFolderDigitalIndicator(maxAnalogCount);
                } else {
                    updateDigitalIndicator(maxAnalogCount);
                }
                this.usingAnalogIndicator = false;
            }
            int currentIndicatorCount = this.analogIndicatorContainer.getChildCount();
            LogUtils2.Logger.debug("Launcher.CountIndicator", "setTotalLevel currentIndicatorCount:" + currentIndicatorCount);
            // Dot children are kept equal to the page count in both modes. In compact mode, going
            // from 5 to 6 pages switches to text, and the gap of 1 still adds a transparent sixth
            // dot.
            int indicatorGap = Math.abs(currentIndicatorCount - this.totalLevel);
            if (indicatorGap != 0) {
                updateIndicatorsOnLevelChanged(currentIndicatorCount, indicatorGap);
            } else {
                // With no child change, a drop from limit + 1 to the limit outside a menu switch
                // still restores dot visibility.
                boolean noMenuFolderClosingState = this.totalLevel == maxAnalogCount && this.lastTotalLevel == maxAnalogCount + 1 && !this.enterMenu;
                if (noMenuFolderClosingState) {
                    updateVisibility();
                }
            }
            // For example, 5 pages with 24 px dots give 120.
            this.analogContainerWidth = this.perIndicatorWidth * this.totalLevel;
            // Passing the old level again re-clamps it to the new range: on page 7 of 8, dropping
            // to 6 pages moves it to 5.
            setCurrentLevel(this.currentLevel);
        }
    }

}
