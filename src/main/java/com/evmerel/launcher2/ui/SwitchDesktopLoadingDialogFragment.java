/*
 * Shows a full-screen, transparent, non-interactive loading overlay with a Lottie animation while
 * the desktop switches. show() removes any fragment already registered under the same tag, then
 * showAllowingStateLoss() adds this one and commits at once, even after state has been saved.
 * onViewCreated() looks up the animation and content views, positions the content from the screen
 * height and starts playback. dismiss() removes the fragment and stops the animation that
 * onViewCreated() stored in loadingAnimation.
 */
package com.evmerel.launcher2.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Trace;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.android.launcher3.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.lang.reflect.Field;

import dialog.VDialog;
import dialog.DialogBuilder;
import log2.Logger;
import app.launcher.config.NavBarManager;
import app.perf.PerformanceManager;

public class SwitchDesktopLoadingDialogFragment extends DialogFragment {
    private static final String TAG = "SwitchDesktopLoadingDialogFragment";

    public LottieAnimationView loadingAnimation;
    public LinearLayout contentLayout;

    @Override
    public VDialog onCreateDialog(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateDialog");
        VDialog dialog = new DialogBuilder(this.getContext(), -2).create();
        if (dialog != null) {
            Window win = dialog.getWindow();
            if (win != null) {
                dialog.setContentView(R.layout.switch_load_dialog_layout);
                win.setWindowAnimations(R.style.Animation_Dialog);
                // The alpha of this color is zero, so only what the layout itself draws is
                // visible.
                win.setBackgroundDrawable(new ColorDrawable(0x00ffffff));

                win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                WindowManager.LayoutParams lp = win.getAttributes();

                int uiOption =
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                // This assignment replaces every flag the window had rather than adding to them.
                // Together these flags stop the window from taking focus or receiving touches, so
                // input reaches the windows behind the overlay.
                lp.flags = uiOption;

                win.setAttributes(lp);
            }
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Logger.error(TAG, "show");
        FragmentTransaction ft = manager.beginTransaction();
        // An earlier instance under the same tag is removed so a stale overlay is not left behind.
        // This removal commits asynchronously, while the add in showAllowingStateLoss commits
        // immediately.
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            Logger.d(TAG, "DetailsDialog show, fragment is exist!" + prev);
            ft.remove(prev).commitAllowingStateLoss();
        }
        showAllowingStateLoss(manager, tag);
        // Beginning and ending at once records a zero-length marker in the system trace at the
        // moment of showing.
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "show switch load");
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Show the dialog, adding the newly created DialogFragment to the given
     * FragmentManager.  This can be used in place of show(FragmentManager, String)
     * to ensure the dialog is shown even if the manager's state has been saved.
     *
     * @param manager The FragmentManager this fragment will be added to.
     * @param tag The tag for this fragment, as per FragmentTransaction.add.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // The two private DialogFragment flags are set by reflection before the add, so the
        // fragment reads as not dismissed and shown by this call. If either lookup or set throws,
        // the exception is only logged and nothing is added, so no overlay appears.
        try {
            Field dismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            dismissedField.setAccessible(true);
            dismissedField.set(this, false);
            Field shownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMeField.setAccessible(true);
            shownByMeField.set(this, true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitNowAllowingStateLoss();
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "showAllowingStateLoss exception e : ", e);
        }
    }

    @Override
    public void dismiss() {
        // State loss is allowed so dismissal still works after the activity has saved its state.
        dismissAllowingStateLoss();
        // stop loading
        if (loadingAnimation != null) {
            // This undoes the hardware mode chosen in onViewCreated and stops playback. The field
            // is then cleared so a repeated dismiss skips this block.
            loadingAnimation.setRenderMode(RenderMode.SOFTWARE);
            loadingAnimation.cancelAnimation();
            loadingAnimation = null;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "dismiss switch load");
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "onActivityCreated");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.switch_load_dialog_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // start loading
        Logger.d(TAG, "onViewCreated");
        loadingAnimation = view.findViewById(R.id.switch_desktop_loading_animation);
        contentLayout = view.findViewById(R.id.switch_desktop_load);
        // The full display height is the screen height plus the navigation bar height.
        int ss_height = LauncherEnvironmentManager.getInstance().getScreenHeight() + NavBarManager.getInstance().getNavHeight();

        FrameLayout.LayoutParams conParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        // The content sits at 42% of the full height, less the status bar and 189 px. For example,
        // 2300 + 100 = 2400, 2400 * 0.42 = 1008, and 1008 - 80 - 189 = 739. The cast truncates
        // before the subtractions, and the content's parent must be a FrameLayout or the params
        // cast throws.
        conParams.topMargin = (int) (ss_height * 0.42) - LauncherEnvironmentManager.getInstance().getStatusBarHeight()
                - 189;
        contentLayout.setLayoutParams(conParams);
        // Lottie loads this animation by name from the app's assets.
        loadingAnimation.setAnimation("data2.json");
        loadingAnimation.playAnimation();
        PerformanceManager.getInstance().requirePerf(4000, "switchDesktop");
        // Hardware rendering is chosen after playback starts, and dismiss() switches it back to
        // software.
        loadingAnimation.setRenderMode(RenderMode.HARDWARE);
    }
}
