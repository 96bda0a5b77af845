/*
 * Hosts the deform menu: a full-screen overlay holding the icon-style, wallpaper and
 * double-desktop panels, their blur backdrops and the style-close dialogs. `open()` refreshes
 * every panel, shows the blurs, positions the panel container, runs a two-phase slide-in, queues
 * the style-close dialogs and reports an event. `close()` and `dismissWelcomeAndClose()` take a
 * step back through shown popups or the bottom panel before sliding the boards out.
 * `hideImmediately()` skips the slide-out. Touches are intercepted while a double-desktop popup is
 * showing, and any touch that reaches this view closes the menu on release. Shown dialogs are kept
 * in a list so that closing can dismiss them together.
 */
package com.evmerel.launcher2.ui.deformer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import app.launcher.config.NavBarManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import app.collection.VersionedList;
import app.launcher.LauncherModel;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.popup.UseSkillGuidePopup;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.sdk.datareport.VivoDataReportHelper;
import com.evmerel.launcher2.style.DesktopStyleManager;
import anim2.AnimatorCallbackAdapter;
import com.evmerel.launcher2.ui.blur.TranslateBlurView;
import com.evmerel.launcher2.ui.contract.deform.DeformPresenter;
import com.evmerel.launcher2.ui.contract.deform.DeformView;
import com.evmerel.launcher2.ui.presenter.WallPaperDeformPresenter;
import com.evmerel.launcher2.util.device.DeviceUtil;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeformerContainerView extends FrameLayout implements DeformView {
    private IconStyleDeformPanel iconStylePanel;
    private WallPaperDeformPanel wallPaperPanel;
    private DoubleDeskBottomPanel doubleDeskBottomPanel;
    private DoubleDesktopPanel doubleDesktopPanel;
    private RelativeLayout desktopWelcomeTitle;
    private RelativeLayout doubleDeskRemove;
    private ImageView floatingBoard;
    private FrameLayout panelContainer;
    private FrameLayout othersBoard;
    /**
     * True while a skill-guide request is pending. It is consumed only once, when the open
     * animation finishes, where it triggers the guide popup and is reset to false.
     */
    private boolean skillGuideLocate;
    private TranslateBlurView wallPaperBlurView;
    private TranslateBlurView iconStyleBlurView;
    private TranslateBlurView doubleDesktopBlurView;
    /**
     * Set by callers through `setFromEntranceMenu()`. It is reset to false only at the end of a
     * `close()` call that actually hides the menu.
     */
    private boolean fromEntranceMenu = false;
    private DeformTransitionHelper transitionHelper = new DeformTransitionHelper();
    private ImageView containerBlurView = null;
    /**
     * Reused for each child's hit rectangle in `isTouchInDeformPanel()`, so no new `Rect` is
     * allocated on every touch-down.
     */
    private Rect hitRect = new Rect();
    /**
     * Holds the second (slide-down) phase of the close animation. `playCloseAnimation()` uses it
     * to skip a repeat start, and `hideImmediately()` uses it to end that phase before forcing the
     * hidden state.
     */
    private ValueAnimator runningAnimator = null;
    /**
     * Decided once per gesture on `ACTION_DOWN`. The same value is then returned for the rest of
     * that gesture's events.
     */
    private boolean touchIntercepted = false;
    /**
     * Every dialog built by `showStyleCloseDialog()` is added here. Negative-button handlers
     * remove their own dialog, and `dismissDialogs()` dismisses all of them and empties the list.
     */
    private List<DialogInterface> dialogs = new ArrayList<>();
    private DeformPresenter presenter;
    /**
     * Set true in `open()` before the slide-in starts. Set false either at the end of the close
     * animation or directly in `hideImmediately()`.
     */
    private boolean deformShown;

    /**
     * Cubic-bezier curves, given as `PathInterpolator`(x1, y1, x2, y2) control points. They are
     * shared by all instances: open overshoot, settle back, slide-out and the short lift that
     * precedes it.
     */
    private static final PathInterpolator openInterpolator = new PathInterpolator(0.2f, 0.7f, 0.6f, 1f);
    private static final PathInterpolator settleInterpolator = new PathInterpolator(0.19f, 0f, 0.33f, 1f);
    private static final PathInterpolator hideInterpolator = new PathInterpolator(0.4f, 0f, 0.88f, 0.41f);
    private static final PathInterpolator slideInterpolator = new PathInterpolator(0.54f, 0.18f, 0.7f, 1f);

    private static void onWallpaperPositive(LauncherEnvironmentManager manager, DialogInterface dialog, int arg) {
        manager.setWallpaperStyleDeformEnabled(true);
    }

    /**
     * Checks only direct children that are `DeformPanel` instances. Their hit rectangles are in
     * this view's coordinates, which match the `MotionEvent`'s x and y here.
     */
    private boolean isTouchInDeformPanel(MotionEvent event){
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if(v instanceof DeformPanel){
                v.getHitRect(hitRect);
                if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void onIconStylePositive(LauncherEnvironmentManager manager, DialogInterface dialog, int arg) {
        manager.setIconStyleDeformEnabled(true);
    }

    /**
     * Declining turns the icon-style deform off and drops the dialog from the tracked list. The
     * positive handler only enables the feature and leaves the dialog in the list until
     * `dismissDialogs()` runs.
     */
    private void onIconStyleNegative(LauncherEnvironmentManager manager, DialogInterface dialog, int arg) {
        manager.setIconStyleDeformEnabled(false);
        removeDialog(dialog);
    }

    private void onWallpaperNegative(LauncherEnvironmentManager manager, DialogInterface dialog, int arg) {
        manager.setWallpaperStyleDeformEnabled(false);
        removeDialog(dialog);
    }

    /**
     * Gives the wallpaper panel its own presenter. The container's own presenter is assigned
     * separately through `setPresenter()`.
     */
    private void initPanelPresenter() {
        WallPaperDeformPresenter deformPresenter = new WallPaperDeformPresenter(getContext(), wallPaperPanel);
        wallPaperPanel.setPresenter(deformPresenter);
    }

    private void closeAnimated() {
        close(true);
    }

    private static void showWallpaperStyleDialog(DeformerContainerView deformer) {
        deformer.showStyleCloseDialog("pref_deform_wallpaper_style");
    }

    /**
     * Chains the two style-close dialogs with 300 ms delays on the launcher handler. If the
     * icon-style tip has not been shown, its dialog comes first, and its dismiss listener queues
     * the wallpaper dialog when that tip is also unshown. Otherwise only the wallpaper dialog is
     * queued. Nothing is scheduled when no `Launcher` instance exists.
     */
    private void scheduleStyleDialogs() {
        LauncherEnvironmentManager manager = LauncherEnvironmentManager.getInstance();
        if (Launcher.getLauncher() == null){
            return ;
        }
        DeformerContainerView deformer = Launcher.getLauncher().getDeformerContainerView();
        if(!manager.isIconStyleCloseTipShown()){
            Launcher.getLauncher().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked when the delayed task runs, not when it is posted.
                    if(deformer != null) {
                        showStyleCloseDialog("pref_deform_icon_style").setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!manager.isWallpaperStyleCloseTipShown()) {
                                    Launcher.getLauncher().getHandler().postDelayed(() -> showWallpaperStyleDialog(deformer), 300L);
                                }
                            }
                        });
                    }
                }
            }, 300L);
        }else if (!manager.isWallpaperStyleCloseTipShown()) {
            Launcher.getLauncher().getHandler().postDelayed(() -> showWallpaperStyleDialog(deformer), 300L);
        }
    }

    private void playOpenAnimation() {
        // Start offset for the slide-in: the icon panel's measured height plus its bottom padding.
        // This depends on the panel having been measured; an unmeasured panel gives 0 and the
        // boards start in place.
        final int offset = iconStylePanel.getPaddingBottom() + iconStylePanel.getMeasuredHeight();
        ValueAnimator openAnimator = ValueAnimator.ofFloat(0f, 1f);
        openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Moves the three boards from `offset` to 36 px above rest. For example, with
                // `offset` = 400 and fraction 0.5, translationY = 400*0.5 - 36*0.5 = 182. At
                // fraction 1 it is -36.
                float i = animation.getAnimatedFraction();
                othersBoard.setTranslationY(offset * (1.0f - i) - 36.0f * i);
                doubleDesktopPanel.setTranslationY(offset * (1.0f - i) - 36.0f * i);
                doubleDesktopBlurView.setTranslationY(offset * (1.0f - i) - 36.0f * i);
            }
        });
        openAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationFinished(Animator animation) {
                // The skill-guide popup is anchored on the second-desktop item only after the
                // slide-in completes, so it anchors to the item at its final place rather than
                // mid-slide.
                if (skillGuideLocate) {
                    final DesktopItem desktopItem = doubleDesktopPanel.getSwitchDesktopTwo();
                    final String showText = getResources().getString(R.string.open_explore_desktop);
                    final int verticalOffset = getResources().getDimensionPixelSize(R.dimen.use_skill_guide_popup_explore_top_offset);
                    if (Launcher.getLauncher() != null) {
                        UseSkillGuidePopup popup = UseSkillGuidePopup.inflate(Launcher.getLauncher(), null).setText(showText).setAnchor(desktopItem).setVerticalOffset(verticalOffset);
                        Launcher.getLauncher().setSkillGuidePopup(popup);
                        popup.show();
                        // The guide was asked for by the skill-guide locate; it is shown now.
                        if (Launcher.getLauncher().getLaunchHelper() != null) {
                            Launcher.getLauncher().getLaunchHelper().skillGuideLocate = false;
                        }
                    } else {
                        Logger.e("Launcher.DeformerContainerView", "Launcher.getLauncher()==null");
                    }
                    // Cleared even when the launcher is missing, so a failed attempt is not
                    // retried on the next open.
                    skillGuideLocate = false;
                }
            }
        });
        openAnimator.setDuration(250);
        openAnimator.setInterpolator(openInterpolator);

        ValueAnimator settleAnimator = ValueAnimator.ofFloat(0f, 1f);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Settles the boards from -36 back to 0; at fraction 0.5 translationY is -18.
                // Together with the first phase, this gives a small overshoot before coming to
                // rest.
                float i = animation.getAnimatedFraction();
                othersBoard.setTranslationY(-36.0f * (1.0f - i));
                doubleDesktopPanel.setTranslationY(-36.0f * (1.0f - i));
                doubleDesktopBlurView.setTranslationY(-36.0f * (1.0f - i));
            }
        });
        settleAnimator.setInterpolator(settleInterpolator);
        settleAnimator.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        // The `AnimatorSet` runs the 250 ms overshoot and then the 300 ms settle, about 550 ms in
        // total.
        animatorSet.play(openAnimator).before(settleAnimator);
        animatorSet.start();
    }

    private void hideImmediately() {
        // Ending the slide-out first stops its update listener from overwriting the translations
        // set below.
        if (runningAnimator != null && runningAnimator.isRunning()) {
            runningAnimator.end();
        }
        // Twice the wallpaper panel's measured height, so the boards sit below the point where the
        // animated close leaves them.
        int hiddenOffset = wallPaperPanel.getMeasuredHeight() * 2;
        othersBoard.setTranslationY(hiddenOffset);
        doubleDesktopPanel.setTranslationY(hiddenOffset);
        doubleDesktopBlurView.setTranslationY(hiddenOffset);
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }
        // Mirrors the close animation's end state, except that the wallpaper panel's resources are
        // not released here.
        wallPaperBlurView.hideBlur();
        iconStyleBlurView.hideBlur();
        doubleDesktopBlurView.hideBlur();
        deformShown = false;
    }

    private void playCloseAnimation() {
        // Only the second phase is tracked in `runningAnimator`. A close requested while that
        // phase runs is ignored.
        boolean playing = runningAnimator != null && runningAnimator.isRunning();
        if (playing) {
            return;
        }
        // The boards end at this offset, one wallpaper-panel height down.
        final int offset = wallPaperPanel.getMeasuredHeight();
        ValueAnimator minusStartAnim = ValueAnimator.ofFloat(0f, 1f);
        minusStartAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Phase one lifts the boards from 0 to -60 px over 180 ms.
                float i = animation.getAnimatedFraction();
                othersBoard.setTranslationY(-60.0f * i);
                doubleDesktopPanel.setTranslationY(-60.0f * i);
                doubleDesktopBlurView.setTranslationY(-60.0f * i);
            }
        });
        minusStartAnim.setInterpolator(slideInterpolator);
        minusStartAnim.setDuration(180);
        runningAnimator = ValueAnimator.ofFloat(0f, 1f);
        runningAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Phase two moves the boards from -60 down to `offset`. For example, with `offset`
                // = 500 and fraction 0.5, translationY = 250 - 30 = 220.
                float i = animation.getAnimatedFraction();
                othersBoard.setTranslationY(offset * i - 60.0f * (1.0f - i));
                doubleDesktopPanel.setTranslationY(offset * i - 60.0f * (1.0f - i));
                doubleDesktopBlurView.setTranslationY(offset * i - 60.0f * (1.0f - i));
            }
        });
        runningAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationFinished(Animator animation) {
                // The hidden state is applied only after the slide finishes: the view goes `GONE`,
                // the three blurs are hidden, the wallpaper panel's resources are released and
                // `deformShown` becomes false.
                if (getVisibility() == VISIBLE) {
                    setVisibility(GONE);
                }
                Trace.traceBegin(8L, "hide deform blur");
                Trace.traceEnd(8L);
                wallPaperBlurView.hideBlur();
                iconStyleBlurView.hideBlur();
                doubleDesktopBlurView.hideBlur();
                wallPaperPanel.releaseResources();
                deformShown = false;
            }
        });
        runningAnimator.setInterpolator(hideInterpolator);
        runningAnimator.setDuration(210);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(minusStartAnim).before(runningAnimator);
        animatorSet.start();
    }

    /**
     * Returns true if at least one non-null dialog was dismissed. The list is cleared whether or
     * not any were found.
     */
    private boolean dismissDialogs() {
        boolean dismissed = false;
        if (dialogs != null) {
            for (DialogInterface dlg : dialogs) {
                if (dlg != null) {
                    dlg.dismiss();
                    dismissed = true;
                }
            }
            dialogs.clear();
        }
        return dismissed;
    }

    public DeformerContainerView(Context context) {
        this(context, null);
    }

    public DeformerContainerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Builds a dialog for one of two preference keys, each with its own title, message and
     * enable/disable handlers. Any other key falls through the switch and still shows and tracks a
     * dialog with no title, message or buttons. The dialog is cancelable and closes on an outside
     * tap. It is returned so that callers can attach a dismiss listener.
     */
    public AlertDialog showStyleCloseDialog(String key) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final LauncherEnvironmentManager manager = LauncherEnvironmentManager.getInstance();
        switch (key) {
            case "pref_deform_wallpaper_style":
                builder.setTitle(R.string.deform_wallpaper_style_close_title);
                builder.setMessage(R.string.deform_wallpaper_style_close_tips);
                builder.setNegativeButton(R.string.settings_dlg_btn_disable, (dialog, arg) -> DeformerContainerView.this.onWallpaperNegative(manager, dialog, arg));
                builder.setPositiveButton(R.string.deform_style_positive, (dialog, arg) -> DeformerContainerView.onWallpaperPositive(manager, dialog, arg));
                break;
            case "pref_deform_icon_style":
                builder.setTitle(R.string.deform_icon_style_close_title);
                builder.setMessage(R.string.deform_icon_style_close_tips);
                builder.setNegativeButton(R.string.settings_dlg_btn_disable, (dialog, arg) -> DeformerContainerView.this.onIconStyleNegative(manager, dialog, arg));
                builder.setPositiveButton(R.string.deform_style_positive, (dialog, arg) -> DeformerContainerView.onIconStylePositive(manager, dialog, arg));
                break;
        }
        AlertDialog dlg = builder.show();
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        dialogs.add(dlg);
        dlg.show();
        return dlg;
    }

    /**
     * Places the panel container vertically by setting its top margin. Nothing is done when no
     * `Launcher` exists.
     */
    public void updatePanelContainerMargin() {
        if (Launcher.getLauncher() == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)panelContainer.getLayoutParams();
        int topPlace = LauncherEnvironmentManager.getInstance().getScreenHeight();
        int margin;
        int bottomMarginKey = 0;
        if (LauncherEnvironmentManager.getInstance().isDeskBMode()) {
            margin = getResources().getDimensionPixelSize(R.dimen.deform_to_bottom_deskB);
            bottomMarginKey = getResources().getDimensionPixelSize(R.dimen.deform_to_bottom_key_deskB);
        } else {
            margin = getResources().getDimensionPixelSize(R.dimen.deform_to_bottom_deskA);
            bottomMarginKey = getResources().getDimensionPixelSize(R.dimen.deform_to_bottom_key_deskA);
        }
        int deformHeight = getResources().getDimensionPixelSize(R.dimen.deformer_behavior_wallpaper_board_height);
        int deformTopMargin = getResources().getDimensionPixelSize(R.dimen.deformer_launcher_new_style_margin_top);
        int radio = 1;
        // Full-screen case. For example, screen 2400, bottom gap 100, board height 600 and top gap
        // 80 give topMargin = 2400 - 100 - 600 - 80 = 1620. The nav-key variant also subtracts the
        // nav bar height and uses the key-specific bottom gap.
        int topMargin = topPlace - margin - deformHeight - deformTopMargin;
        int topMarginKey = (topPlace - NavBarManager.getInstance().getNavHeight() - bottomMarginKey - deformHeight - deformTopMargin);
        if (!Launcher.getLauncher().isInMultiWindowMode()) {
            if (NavBarManager.getInstance().isNavKeyOn()) {
                params.topMargin = (topMarginKey);
            } else {
                params.topMargin = topMargin;
            }
        } else {
            int taskBarHeight = getResources().getDimensionPixelSize(R.dimen.inminimized_task_height);
            int dividerHeight = getResources().getDimensionPixelSize(R.dimen.inminimized_divider_height);
            if (!NavBarManager.getInstance().isNavKeyOn()) {
                radio = 0;
            }
            float ratio = radio != 0 ? 0.577f : 0.61f;
            params.topMargin = (int) ((topPlace - NavBarManager.getInstance().getNavHeight()) * ratio) - LauncherEnvironmentManager.getInstance().getStatusBarHeight() - taskBarHeight - dividerHeight;
        }

        Logger.d("Launcher.DeformerContainerView", "height:" + (topPlace - NavBarManager.getInstance().getNavHeight()));
        panelContainer.setLayoutParams(params);
    }

    public void removeDialog(DialogInterface dialogInterface) {
        dialogs.remove(dialogInterface);
    }

    /**
     * Closes one layer at a time. Tracked dialogs are always dismissed first. If a double-desktop
     * popup was showing, only that popup is dismissed. If the bottom panel is visible, it
     * transitions back to the double-desktop panel. Only when neither applies is the menu hidden,
     * animated or immediately, and the entrance-menu flag reset.
     */
    public void close(boolean actionMenuAnimation) {
        Logger.d("Launcher.DeformerContainerView", "deformContainer close: withAnim = " + actionMenuAnimation, new Throwable());
        // Resets the launcher root's first child to `IMPORTANT_FOR_ACCESSIBILITY_AUTO`. This
        // undoes the hiding of its subtree that `open()` applies.
        if (!(Launcher.getLauncher() == null || Launcher.getLauncher().getRootContainer() == null || Launcher.getLauncher().getRootContainer().getChildCount() <= 0)) {
            ViewCompat.setImportantForAccessibility(Launcher.getLauncher().getRootContainer().getChildAt(0), 0);
        }
        dismissDialogs();
        boolean anyPopupDismissed = doubleDesktopPanel.isAnyPopupShowing();
        if (anyPopupDismissed) {
            doubleDesktopPanel.dismissPopups();
            return;
        }
        boolean anyBottomPopupDismissed = doubleDeskBottomPanel != null && doubleDeskBottomPanel.getVisibility() == VISIBLE;
        if(anyBottomPopupDismissed){
            transitionHelper.backToDoubleDesktopPanel(doubleDesktopPanel, doubleDeskBottomPanel);
            return;
        }
        if (actionMenuAnimation) {
            playCloseAnimation();
        } else {
            hideImmediately();
        }
        setFromEntranceMenu(false);
    }

    /**
     * `bringToFront()` keeps the overlay above its siblings. The style manager is reloaded before
     * the panels refresh, so the panels read the current style.
     */
    public void open() {
        Logger.d("Launcher.DeformerContainerView", "deformContainer open");
        bringToFront();
        DesktopStyleManager.getInstance(Launcher.getLauncher()).reload();
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        iconStylePanel.refreshPanel();
        wallPaperPanel.refreshPanel();
        doubleDesktopPanel.refreshPanel();
        doubleDeskBottomPanel.refreshPanel();
        wallPaperBlurView.showBlur();
        wallPaperBlurView.setClarity(0.5f);
        iconStyleBlurView.showBlur();
        iconStyleBlurView.setClarity(0.5f);
        doubleDesktopBlurView.showBlur();
        doubleDesktopBlurView.setClarity(0.5f);
        Trace.traceBegin(8, "show deform blur");
        Trace.traceEnd(8);
        // Every open starts from the main panels. The bottom chooser and the welcome title are
        // hidden, and the three main boards are shown.
        doubleDeskBottomPanel.setVisibility(INVISIBLE);
        desktopWelcomeTitle.setVisibility(INVISIBLE);
        othersBoard.setVisibility(VISIBLE);
        iconStylePanel.setVisibility(VISIBLE);
        wallPaperPanel.setVisibility(VISIBLE);
        doubleDesktopPanel.setVisibility(VISIBLE);
        // The wide button layout for the icon panel is used only on wide-screen devices outside
        // `deskB` mode.
        if (LauncherEnvironmentManager.getInstance().isDeskBMode() || !DeviceUtil.isWideScreenDevice()) {
            iconStylePanel.updateButtonsLayout(false);
        } else {
            iconStylePanel.updateButtonsLayout(true);
        }

        if (!(Launcher.getLauncher() == null || doubleDesktopPanel.getSwitchFirstDesktopPicture() == null)) {
            if (doubleDesktopPanel.getSwitchTwoDesktopPicture() != null) {
                // When the current desktop is 1, the second picture shows the selected drawable
                // and the first shows normal. In every other case the selection is reversed.
                if (DesktopSwitchState.getInstance().getCurrentDesktop() == 1) {
                    doubleDesktopPanel.getSwitchFirstDesktopPicture().setImageDrawable(Launcher.getLauncher().getDrawable(R.drawable.desk_system_classic_normal));
                    doubleDesktopPanel.getSwitchTwoDesktopPicture().setImageDrawable(Launcher.getLauncher().getDrawable(R.drawable.desk_system_origin_selected));
                } else {
                    doubleDesktopPanel.getSwitchFirstDesktopPicture().setImageDrawable(Launcher.getLauncher().getDrawable(R.drawable.desk_system_classic_selected));
                    doubleDesktopPanel.getSwitchTwoDesktopPicture().setImageDrawable(Launcher.getLauncher().getDrawable(R.drawable.desk_system_origin_normal));
                }

            }
        }
        // `deformShown` is set true before the slide-in, so it already reads true while the open
        // animation runs.
        deformShown = true;
        updatePanelContainerMargin();
        playOpenAnimation();
        scheduleStyleDialogs();
        // `IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS` hides the launcher root's first child
        // and its whole subtree from accessibility services while the menu is open.
        if (!(Launcher.getLauncher() == null || Launcher.getLauncher().getRootContainer() == null
                || Launcher.getLauncher().getRootContainer().getChildCount() <= 0)) {
            ViewCompat.setImportantForAccessibility(Launcher.getLauncher().getRootContainer().getChildAt(0), 4);
        }
        Map<String, String> mParamsMap = new HashMap<>();
        VersionedList<ItemInfo2> allItemList = LauncherModel.getInstance(LauncherApplication.getInstance()).getAllItems();
        String uniquePkgName = "com.evmerel.launcher2/com.evmerel.launcher2.DeformerActivity";
        int uniquePkgInt = 0;
        // Scans every model item without stopping early. The flag becomes 1 if any item's
        // flattened component name equals `uniquePkgName`.
        for(int i = 0; i < allItemList.size(); i++){
            ItemInfo2 item = allItemList.get(i);
            if(item.getComponentName() != null && uniquePkgName.equals(item.getComponentName().flattenToString())) {
                uniquePkgInt = 1;
            }
        }
        // A matching item reports "0" and no match reports "1", so the value is the inverse of the
        // flag.
        mParamsMap.put("is_separate", uniquePkgInt != 0 ? String.valueOf(0) : String.valueOf(1));
        // The menu-list value depends only on which content view the wallpaper panel is currently
        // showing: either of the two listed views gives one value, any other view gives the other.
        String menuList = wallPaperPanel.getContentView() == wallPaperPanel.getDefaultContentView() || wallPaperPanel.getContentView() == wallPaperPanel.getNormalContentView() ? "123" : "234";
        mParamsMap.put("menu_list", menuList);
        // The same event and parameters are sent through both data-report helpers.
        VivoDataReportHelper.getInstance(LauncherApplication.getInstance()).reportMappedEvent("026|001|02|097", false, mParamsMap);
        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportMappedEvent("026|001|02|097", false, mParamsMap);
    }

    /**
     * Unlike `close()`, this does not dismiss the tracked dialogs and does not stop at an open
     * popup. It hides the welcome title if visible, dismisses any popup and always starts the
     * slide-out.
     */
    public void dismissWelcomeAndClose() {
        boolean dismissWelcomeTitle = desktopWelcomeTitle != null && desktopWelcomeTitle.getVisibility() == VISIBLE;
        if (dismissWelcomeTitle) {
            // 菜单收起的时候关闭guide
            transitionHelper.showWelcomeTitle(false, desktopWelcomeTitle);
        }
        boolean anyPopupDismissed = doubleDesktopPanel.isAnyPopupShowing();
        if(anyPopupDismissed) {
            doubleDesktopPanel.dismissPopups();
        }
        playCloseAnimation();
    }

    public boolean isDeformShown() {
        return deformShown;
    }

    public boolean isFromEntranceMenu() {
        return fromEntranceMenu;
    }

    /**
     * Only releases the wallpaper panel's resources. The panel is refreshed again on the next
     * `open()`.
     */
    public void refreshWallPaperPanel() {
        if (wallPaperPanel != null) {
            wallPaperPanel.releaseResources();
        }
    }

    public ImageView getContainerBlurView(){
        return this.containerBlurView;
    }

    public RelativeLayout getDesktopWelcomeTitle() {
        return desktopWelcomeTitle;
    }

    public DoubleDeskBottomPanel getDoubleDeskBottomPanel() {
        return doubleDeskBottomPanel;
    }

    public DoubleDesktopPanel getDoubleDesktopPanel() {
        return doubleDesktopPanel;
    }

    public ImageView getFloatingBoard() {
        return floatingBoard;
    }

    public IconStyleDeformPanel getIconStyleDeformPanel() {
        return iconStylePanel;
    }

    public FrameLayout getOthersBoard() {
        return othersBoard;
    }

    @Override
    public DeformPresenter getPresenter() {
        return presenter;
    }

    public WallPaperDeformPanel getWallPaperDeformPanel() {
        return wallPaperPanel;
    }

    /**
     * Binds every child view by ID, so the inflated layout must contain all of them or later calls
     * will fail on null. Auxiliary views start `INVISIBLE`. `updatePanelContainerMargin()` does
     * nothing here if the launcher does not exist yet.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconStylePanel = (IconStyleDeformPanel) findViewById(R.id.deform_icon_style_panel);
        wallPaperPanel = (WallPaperDeformPanel) findViewById(R.id.deform_wallpaper_panel);
        doubleDesktopPanel = (DoubleDesktopPanel) findViewById(R.id.deform_double_desktop);
        doubleDeskBottomPanel = (DoubleDeskBottomPanel) findViewById(R.id.deformer_launcher_new_style_choose);
        desktopWelcomeTitle = (RelativeLayout) findViewById(R.id.double_desk_welcome_title);
        doubleDeskRemove = (RelativeLayout) findViewById(R.id.double_desk_remove);
        floatingBoard = (ImageView) findViewById(R.id.fl_board);
        othersBoard = (FrameLayout) findViewById(R.id.others_board);
        containerBlurView = (ImageView)findViewById(R.id.deform_container_blur);
        wallPaperBlurView = (TranslateBlurView)findViewById(R.id.deform_wallpaper_panel_blur_view);
        iconStyleBlurView = (TranslateBlurView)findViewById(R.id.deform_icon_style_panel_blur_view);
        doubleDesktopBlurView = (TranslateBlurView)findViewById(R.id.deform_double_desktop_panel_blur_view);
        panelContainer = (FrameLayout) findViewById(R.id.panel_container);
        containerBlurView.setVisibility(INVISIBLE);
        desktopWelcomeTitle.setVisibility(INVISIBLE);
        doubleDeskRemove.setVisibility(INVISIBLE);
        floatingBoard.setVisibility(INVISIBLE);
        updatePanelContainerMargin();
        initPanelPresenter();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN){
            // Each new gesture starts out not intercepted. If the bottom panel and welcome title
            // are both visible, the touch-down only hides the title. An open popup makes this view
            // take the whole gesture. A touch-down inside a deform panel is left to the children.
            touchIntercepted = false;
            if((doubleDeskBottomPanel != null && doubleDeskBottomPanel.getVisibility() == VISIBLE) && desktopWelcomeTitle != null && desktopWelcomeTitle.getVisibility() == VISIBLE){
                // 按下时关闭guide
                transitionHelper.showWelcomeTitle(false, desktopWelcomeTitle);
            }else if (doubleDesktopPanel.isAnyPopupShowing()) {
                touchIntercepted = true;
            } else if (isTouchInDeformPanel(event)) {
                touchIntercepted = false;
            }
        }
        // When true, the gesture goes to `onTouchEvent()`. Its `ACTION_UP` then calls `close()`,
        // which in the popup case only dismisses the popups.
        return touchIntercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                closeAnimated();
                break;
        }
        return true;
    }

    public void setFromEntranceMenu(boolean fromEntranceMenu) {
        this.fromEntranceMenu = fromEntranceMenu;
    }

    /**
     * Popups are dismissed only for `INVISIBLE`; passing `GONE` or `VISIBLE` just changes the
     * visibility.
     */
    public void setInvisible(int visibility) {
        setVisibility(visibility);
        if (doubleDesktopPanel != null && visibility == INVISIBLE) {
            doubleDesktopPanel.dismissPopups();
        }
    }

    public void setPresenter(DeformPresenter deformPresenter) {
        this.presenter = deformPresenter;
    }

    /**
     * Casts without checking the type, so any object that is not a `DeformPresenter` throws
     * `ClassCastException`.
     */
    @Override
    public void setPresenter(Object object) {
        setPresenter((DeformPresenter) object);
    }

    public void setSkillGuideLocate(boolean locate) {
        skillGuideLocate = locate;
    }
}
