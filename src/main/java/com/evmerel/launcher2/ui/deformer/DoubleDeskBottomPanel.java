/*
 * Bottom panel of the desktop-style chooser, where the user picks one of two styles with a pair of
 * DoubleDeskRadioButton views and then confirms or goes back. onFinishInflate routes clicks on
 * four of its controls to onClick. onClick records the pick in selectedStyle, fades in the confirm
 * button, checks the clicked radio button and runs a deselect animation on the other one.
 * Confirming passes selectedStyle to DesktopStyleManager and then to saveDeskStyle, which hides
 * the chooser and stores the choice while the shared DesktopSwitchState count is below 2. Going
 * back calls DeformTransitionHelper.switchPanels with the container's DoubleDesktopPanel and
 * bottom panel, and shows the other deform panels again.
 */
package com.evmerel.launcher2.ui.deformer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.Utilities;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.style.DesktopStyleManager;
import com.evmerel.launcher2.util.PreferenceHelper;
import log2.Logger;
import com.vivo.vivowidget.AnimButton;

public class DoubleDeskBottomPanel extends DeformPanel implements View.OnClickListener {
    private ImageView backButton;
    private TextView deskFinishText;
    private AnimButton chooseFinishButton;
    private DoubleDeskRadioButton classicRadioButton;
    private DoubleDeskRadioButton exploreRadioButton;
    private View defaultContentView;
    /**
     * Cubic-bezier easing that shapes how the bottom drawable's bounds shrink in
     * animateRadioButton.
     */
    private static PathInterpolator easeInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);
    /**
     * Easing shared by the alpha, text-color and confirm-button fade animations.
     */
    private static PathInterpolator easeInOutInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1.0f);
    /**
     * Used only by the back button to switch panels.
     */
    private DeformTransitionHelper panelTransition = new DeformTransitionHelper();
    /**
     * Holds the last deselect animation, so onClick can end it early and animateRadioButton can
     * refuse to start a second one while it runs.
     */
    private AnimatorSet radioAnimatorSet = null;
    /**
     * Holds the last fade, so fadeInView ignores calls made while one is still running.
     */
    private ObjectAnimator fadeAnimator = null;
    private int selectedStyle = 0; // 0: classic, 1: explore

    /**
     * Launcher-wide preference store, taken from the application context rather than the view's
     * context; saveDeskStyle writes the chosen style into it.
     */
    private final SharedPreferences preferences;

    public DoubleDeskBottomPanel(Context context) {
        super(context);
        preferences = PreferenceHelper.getPreferences(LauncherApplication.getAppContext());
    }

    public DoubleDeskBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferences = PreferenceHelper.getPreferences(LauncherApplication.getAppContext());
    }

    /**
     * Converts dip to pixels with the launcher's display density, rounding half up by adding 0.5
     * before the int cast: 10.5 dip at density 3 gives 31.5 + 0.5 = 32 px. It reads the density
     * through Launcher.getLauncher(), so it needs that instance to exist.
     */
    public static int dipToPx(float dip) {
        DisplayMetrics dm = Launcher.getLauncher().getResources().getDisplayMetrics();
        int px = (int) (dip * dm.density + 0.5f);
        return px;
    }

    /**
     * Fades the given view from alpha 0 to 1 over 300 ms; a call made while the previous fade
     * still runs is ignored rather than restarted.
     */
    private void fadeInView(final View view) {
        if (null != fadeAnimator && fadeAnimator.isRunning()) {
            return;
        }
        fadeAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        fadeAnimator.setDuration(300);
        fadeAnimator.setInterpolator(easeInOutInterpolator);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Visibility is switched on as the fade starts at alpha 0, so the view appears
                // from transparent instead of at full alpha.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once the fade completes the finish text is hidden, so only the faded-in view
                // stays visible.
                deskFinishText.setVisibility(View.INVISIBLE);
                view.setVisibility(View.VISIBLE);
            }
        });
        fadeAnimator.start();
    }

    /**
     * Plays the deselect effect on a radio button. For 300 ms its bottom drawable shrinks toward
     * its centre and fades out, its top drawable fades out, and its text color goes from
     * 0xFF6285FF to 0x66000000; the button is unchecked only when the set ends. This is the
     * reverse of DoubleDeskRadioButton's own select animation, which restores the bounds and alpha
     * when the button is checked again.
     */
    private void animateRadioButton(final DoubleDeskRadioButton radioButton) {
        if (null != radioAnimatorSet && radioAnimatorSet.isRunning()) {
            return;
        }
        radioAnimatorSet = new AnimatorSet();
        ValueAnimator mainAnimator = ValueAnimator.ofFloat(0, 1f);
        mainAnimator.setDuration(300);
        mainAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = animation.getAnimatedFraction();
                float vaule = easeInterpolator.getInterpolation(ratio);
                // Sizes are in dip: with a bottom drawable 42 wide and an eased value of 0.5, left
                // = 42 * 0.5 / 2 = 10.5 and right = 42 * (1 - 0.25) = 31.5. At value 1 both edges
                // reach 21, so the drawable collapses to its centre point; the height follows the
                // same formula.
                float left = radioButton.getBottomDrawableWidth() * vaule / 2;
                float right = radioButton.getBottomDrawableWidth() * (1 - vaule / 2);
                float top = radioButton.getBottomDrawableHeight() * vaule / 2;
                float bottom = radioButton.getBottomDrawableHeight() * (1 - vaule / 2);
                // Each edge is converted to pixels only after the arithmetic, so each edge is
                // rounded once.
                radioButton.getDrawableBottom().setBounds(dipToPx(left), dipToPx(top),
                        dipToPx(right), dipToPx(bottom));
            }
        });
        ObjectAnimator subAnimatorB = ObjectAnimator.ofInt(radioButton.getDrawableBottom(),
                "alpha", 0xff, 0);
        subAnimatorB.setInterpolator(easeInOutInterpolator);
        subAnimatorB.setDuration(300);
        ValueAnimator subAnimatorT = ObjectAnimator.ofInt(radioButton.getDrawableTop(), "alpha",
                0xff, 0);
        subAnimatorT.setInterpolator(easeInOutInterpolator);
        subAnimatorT.setDuration(300);
        ValueAnimator subAnimatorText = ObjectAnimator.ofInt(radioButton, "textColor",
                0xFF6285FF, 0x66000000);
        // ArgbEvaluator blends each color channel separately; without it the two ints would be
        // interpolated as plain numbers and pass through unrelated colors.
        subAnimatorText.setEvaluator(new ArgbEvaluator());
        subAnimatorText.setInterpolator(easeInOutInterpolator);
        subAnimatorText.setDuration(300);
        // All four animators start together with the same 300 ms duration, so the set ends when
        // all of them do.
        radioAnimatorSet.play(mainAnimator).with(subAnimatorB).with(subAnimatorT).with
                (subAnimatorText);
        radioAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Unchecking waits for the end so the fade stays visible;
                // DoubleDeskRadioButton.setChecked then sets the unchecked text color directly.
                // Ending the set early from onClick also lands here.
                radioButton.setChecked(false);
            }
        });
        radioAnimatorSet.start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Controls are looked up in the separately inflated layout, not among this view's own
        // children; deskFinishText gets no click listener.
        backButton = (ImageView) getDefaultContentView()
                .findViewById(R.id.ic_desk_layout_back);
        deskFinishText = (TextView) getDefaultContentView()
                .findViewById(R.id.desk_choose_finish);
        chooseFinishButton = (AnimButton) getDefaultContentView()
                .findViewById(R.id.desk_choose_finish_selected);
        classicRadioButton = (DoubleDeskRadioButton) getDefaultContentView()
                .findViewById(R.id.double_desk_classic);
        exploreRadioButton = (DoubleDeskRadioButton) getDefaultContentView()
                .findViewById(R.id.double_desk_explore);
        chooseFinishButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        classicRadioButton.setOnClickListener(this);
        exploreRadioButton.setOnClickListener(this);
    }

    @Override
    protected View getContentView() {
        return getDefaultContentView();
    }

    @Override
    protected View getDefaultContentView() {
        // Inflates the chooser layout without a parent on the first call and returns the same
        // instance afterwards, so onFinishInflate, getContentView and the getters all share one
        // view tree.
        if (defaultContentView == null) {
            defaultContentView = (inflate(context, R.layout.double_desk_new_style_choose,
                    null));
        }
        return defaultContentView;
    }

    /**
     * Save new desk style
     *
     * @param style the desk style to be saved
     */
    public void saveDeskStyle(int style) {
        // Feedback comes before the null checks, so it fires even when nothing is hidden or
        // stored.
        Utilities.performHapticFeedbackForLauncher(Launcher.getLauncher());
        if (Launcher.getLauncher().getDeformerContainerView() == null
                || Launcher.getLauncher().getDeformerContainerView().getDesktopWelcomeTitle() == null
                || Launcher.getLauncher().getDeformerContainerView().getDoubleDeskBottomPanel() == null) {
            return;
        }
        Launcher.getLauncher().getDeformerContainerView().getDesktopWelcomeTitle().setVisibility(View.INVISIBLE);
        Launcher.getLauncher().getDeformerContainerView().getDoubleDeskBottomPanel().setVisibility(View.INVISIBLE);
        // The shared count caps the saves. From 0, a first confirm stores the style and makes it
        // 1, and a second makes it 2. Any confirm after that hides the chooser but writes no
        // preference and leaves the switch state alone.
        if (DesktopSwitchState.getInstance().getSwitchCount() < 2) {
            DesktopSwitchState.getInstance().setSwitchCount(DesktopSwitchState.getInstance().getSwitchCount() + 1);
            preferences.edit().putInt("name_desktop_style_2", style).apply();
            DesktopSwitchState.getInstance().setSwitchState(1);
        }
    }

    public TextView getDeskFinish() {
        return deskFinishText;
    }

    public AnimButton getDeskChooseFinish() {
        return chooseFinishButton;
    }

    public DoubleDeskRadioButton getClassicRadioButton() {
        return classicRadioButton;
    }

    public DoubleDeskRadioButton getExploreRadioButton() {
        return exploreRadioButton;
    }

    @Override
    public void onClick(View v) {
        Launcher launcher = Launcher.getLauncher();
        // Without the launcher no container or panel can be reached, so the click is only logged.
        if (null == launcher) {
            Logger.log("Launcher.DoubleDeskBottomPanel", "onClick launcher == null");
            return;
        }
        DeformerContainerView deformerContainerView = launcher.getDeformerContainerView();
        // A deselect still running is ended first, so it cannot uncheck the style picked now.
        if (null != radioAnimatorSet && radioAnimatorSet.isRunning()) {
            radioAnimatorSet.end();
        }
        switch (v.getId()) {
            case R.id.double_desk_classic:
                Utilities.performHapticFeedbackForLauncher(Launcher.getLauncher());
                selectedStyle = 0;
                // The confirm button fades in only while it is not visible; later picks just keep
                // it clickable.
                if (chooseFinishButton.getVisibility() != View.VISIBLE) {
                    fadeInView(chooseFinishButton);
                }
                chooseFinishButton.setClickable(true);
                // The clicked button is checked first so its own select animation starts. Then the
                // other one, if still checked, gets the deselect animation, which unchecks it when
                // it ends.
                classicRadioButton.setChecked(true);
                if (exploreRadioButton.isChecked()) {
                    animateRadioButton(exploreRadioButton);
                }
                break;
            case R.id.double_desk_explore:
                Utilities.performHapticFeedbackForLauncher(Launcher.getLauncher());
                selectedStyle = 1;
                if (chooseFinishButton.getVisibility() != View.VISIBLE) {
                    fadeInView(chooseFinishButton);
                }
                chooseFinishButton.setClickable(true);
                exploreRadioButton.setChecked(true);
                // Mirror of the classic case with the two buttons swapped.
                if (classicRadioButton.isChecked()) {
                    animateRadioButton(classicRadioButton);
                }
                break;
            case R.id.ic_desk_layout_back:
                if (null != deformerContainerView.getBackground()) {
                    deformerContainerView.setBackground(null);
                }
                Utilities.performHapticFeedbackForLauncher(Launcher.getLauncher());
                // If any panel or the title is missing, the back click stops after the haptic
                // feedback without switching panels.
                if (deformerContainerView == null
                        || deformerContainerView.getWallPaperDeformPanel() == null
                        || deformerContainerView.getIconStyleDeformPanel() == null
                        || deformerContainerView.getDoubleDesktopPanel() == null
                        || deformerContainerView.getDesktopWelcomeTitle() == null) {
                    break;
                }
                panelTransition.switchPanels(Launcher.getLauncher().getDeformerContainerView().getDoubleDesktopPanel(),
                        deformerContainerView.getDoubleDeskBottomPanel());
                deformerContainerView.getWallPaperDeformPanel().setVisibility(View.VISIBLE);
                deformerContainerView.getIconStyleDeformPanel().setVisibility(View.VISIBLE);
                deformerContainerView.getDoubleDesktopPanel().setVisibility(View.VISIBLE);
                deformerContainerView.getDesktopWelcomeTitle().setVisibility(View.INVISIBLE);
                break;
            case R.id.desk_choose_finish_selected:
                if (null != deformerContainerView.getBackground()) {
                    deformerContainerView.setBackground(null);
                }
                // The style is applied through DesktopStyleManager before saveDeskStyle, which
                // hides this panel and may also store the same value.
                DesktopStyleManager.getInstance(getContext()).applyDesktopStyle(selectedStyle);
                saveDeskStyle(selectedStyle);
            default:
                break;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        updateView();
    }

}
