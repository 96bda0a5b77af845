/*
 * A full-screen loading dialog fragment with a looping Lottie animation, shown while the desktop
 * switches. show removes any fragment under the same tag. It then calls showWithoutStateCheck,
 * which sets DialogFragment's private shown flags and adds this fragment with an immediate commit
 * that allows state loss. onViewCreated positions the loading view from screen metrics, starts the
 * animation and sets a 4000 timeout on OverlayController. dismiss always allows state loss and
 * releases the animation. show and dismiss each also mark an empty trace section.
 */
package com.evmerel.fenvatec.ui;

import android.app.Dialog;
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

import com.airbnb.lottie.LottieAnimationView;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.changed.state.ChangeStateManager;
import com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager;
import com.evmerel.fenvatec.overlay.OverlayController;
import com.evmerel.fenvatec.util.log.Logger;

import java.lang.reflect.Field;

public class VSSwitchDesktopLoadingDialogFragment extends DialogFragment {
    private LottieAnimationView loadingAnimation;
    private LinearLayout loadingView;

    public void show(FragmentManager manager, String tag) {
        Logger.i("SwitchDesktopLoadingDialogFragment", "show");
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            Logger.d("SwitchDesktopLoadingDialogFragment", "DetailsDialog show, fragment is exist!" + prev);
            // This removal is only scheduled, while the add in showWithoutStateCheck is executed
            // at once.
            ft.remove(prev).commitAllowingStateLoss();
        }
        showWithoutStateCheck(manager, tag);
        // Begin is followed straight by end, so the section marks a point in a trace and times no
        // work.
        Trace.traceBegin(8, "show switch load");
        Trace.traceEnd(8);
    }

    // Sets DialogFragment's private show state by reflection, then commits allowing state loss.
    public void showWithoutStateCheck(FragmentManager manager, String tag) {
        try {
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
            // Reflection and the add share one try here, so a failed field lookup also skips the
            // add and the fragment is not shown.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add((Fragment) this, tag);
            ft.commitNowAllowingStateLoss();
        } catch (Exception e) {
            Logger.e("SwitchDesktopLoadingDialogFragment", "showAllowingStateLoss exception", e);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d("SwitchDesktopLoadingDialogFragment", "onActivityCreated");
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.d("SwitchDesktopLoadingDialogFragment", "onCreateDialog");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                dialog.setContentView(R.layout.switch_loading_dialog);
                window.setWindowAnimations(R.style.animate_switch_dialog);
                // 16777215 is 0x00FFFFFF, whose alpha byte is zero, so the window background draws
                // nothing.
                window.setBackgroundDrawable(new ColorDrawable(16777215));
                // -1 is MATCH_PARENT, making the window fill the screen.
                window.setLayout(-1, -1);
                WindowManager.LayoutParams wl = window.getAttributes();
                // Assigning replaces every existing window flag with the same three not-focusable
                // and not-touchable flags as VSLoadingDialogFragment.
                wl.flags = 56;
                window.setAttributes(wl);
            }
        }
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.switch_loading_dialog, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d("SwitchDesktopLoadingDialogFragment", "onViewCreated");
        this.loadingAnimation = (LottieAnimationView) view.findViewById(R.id.loading_progress_bar);
        this.loadingView = (LinearLayout) view.findViewById(R.id.loading_view);
        // Places the loading view at 42% of the full height (screen plus navigation bar), measured
        // below the status bar, then 189 px higher. For example, (2400 + 100) * 0.42 = 1050, minus
        // an 80 status bar gives 970, so topMargin becomes 781. This assumes loading_view sits in
        // a FrameLayout.
        int topMargin = ((int) (((double) (FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight() + ChangeStateManager.getInstance().getNavigationBarHeight())) * 0.42d)) - FenvaTecLauncherEnvironmentManager.getInstance().getStatusBarHeight();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.loadingView.getLayoutParams();
        layoutParams.topMargin = topMargin - 189;
        this.loadingView.setLayoutParams(layoutParams);
        // The string form of setAnimation loads the named file from the app's assets.
        this.loadingAnimation.setAnimation("data2.json");
        this.loadingAnimation.c();
        this.loadingAnimation.b(true);
        OverlayController.getInstance().setLoadingTimeout(4000);
    }

    /**
     * The animation field is nulled after release, so a second dismiss only repeats the dismissal
     * request.
     */
    public void dismiss() {
        dismissAllowingStateLoss();
        if (this.loadingAnimation != null) {
            this.loadingAnimation.b(false);
            this.loadingAnimation.g();
            this.loadingAnimation = null;
        }
        Trace.traceBegin(8, "dismiss switch load");
        Trace.traceEnd(8);
    }

    public void onDestroyView() {
        super.onDestroyView();
        Logger.d("SwitchDesktopLoadingDialogFragment", "onDestroyView");
    }
}
