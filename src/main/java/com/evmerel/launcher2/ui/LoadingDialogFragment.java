/*
 * A full-screen, transparent loading dialog shown as a fragment of the launcher activity. show
 * removes any fragment already held under the same tag and then calls showAllowingStateLoss, which
 * sets DialogFragment's private shown flags by reflection and adds the fragment with a commit that
 * tolerates saved state. The dialog window takes neither focus nor touches, so input passes
 * through to the launcher underneath. dismissByTag and onDestroy dismiss the instances found in
 * the launcher's fragment manager, skipping the dismissal once the activity is destroyed.
 */
package com.evmerel.launcher2.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import app.nightmode.NightModeHelper;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import dialog.VDialog;
import dialog.DialogBuilder;

import java.lang.reflect.Field;
import java.util.List;

import log2.Logger;

public class LoadingDialogFragment extends DialogFragment {

    /**
     * according to tag and launcher to dismiss loading dialog
     *
     * @param launcher launcher whose fragment manager is searched
     * @param tag      tag
     */
    public static void dismissByTag(Launcher launcher, String tag) {
        if (launcher != null && launcher.getFragmentManager() != null) {
            Fragment loadingFragmentWithMyTag =
                    launcher.getFragmentManager().findFragmentByTag(tag);
            if (loadingFragmentWithMyTag instanceof LoadingDialogFragment) {
                // dismissAllowingStateLoss is used because the launcher may already have saved its
                // state; a destroyed launcher is left untouched.
                if (!launcher.isDestroyed()) {
                    ((LoadingDialogFragment) loadingFragmentWithMyTag).dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * whether the loading dialog show or not
     *
     * @return true : showing false : not showing
     */
    public boolean isDialogShowing() {
        if (getDialog() == null) {
            Logger.d("LoadingDialogFragment",
                    "getDialog is null");

        } else {
            Logger.d("LoadingDialogFragment",
                    "getDialog :" + getDialog());
            Logger.d("LoadingDialogFragment",
                    "getDialog show:" + getDialog().isShowing());
        }
        // A dialog that exists but is currently hidden counts as not showing.
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public VDialog onCreateDialog(Bundle savedInstanceState) {
        VDialog dialog = new DialogBuilder(getContext(),
                -2).build();
        // When the builder yields no dialog, null is returned before any window setup.
        if (dialog == null) {
            return dialog;
        }

        LauncherEnvironmentManager.getInstance().getScreenHeight();
        if (getResources() != null && getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            LauncherEnvironmentManager.getInstance().getScreenWidth();
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(2131558490);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Assigning the flags replaces whatever flags the window had; together they keep the
        // dialog from taking focus or touches, so taps reach the window beneath while the loading
        // view covers the screen.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        // MATCH_PARENT in both directions on a transparent background makes the dialog cover the
        // whole screen without a visible frame.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;

        dialogWindow.setAttributes(lp);

        return dialog;
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // mark the fragment as shown the way DialogFragment.show() does
        try {
            // These are the private fields DialogFragment.show sets, so a later dismiss treats
            // this fragment as shown; if they cannot be set, the error is logged and the fragment
            // is still added below.
            Field dismissed = DialogFragment.class.
                    getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);

            Field shownByMe = DialogFragment.class.
                    getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(this, true);

        } catch (Exception e) {
            Logger.errorWithThrowable("LoadingDialogFragment",
                    "showAllowingStateLoss e : ", e);
        }
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // Commits synchronously, so findFragmentByTag sees the fragment right after this call,
            // and does not throw when the activity has already saved its state.
            ft.commitNowAllowingStateLoss();
        } catch (Exception e) {
            Logger.errorWithThrowable("LoadingDialogFragment",
                    "showAllowingStateLoss e : ",
                    e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the same layout resource that onCreateDialog sets as the dialog's content view.
        View view = inflater.inflate(2131558490, container, false);
        NightModeHelper.resetNightMode(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Destroying any one loading fragment dismisses every LoadingDialogFragment held by the
        // launcher, this one included, before the framework teardown in super.onDestroy.
        Activity currentActivity = Launcher.getInstance();
        if (currentActivity != null && currentActivity.getFragmentManager() != null) {
            final List<android.app.Fragment> fragments =
                    currentActivity.getFragmentManager().getFragments();
            if (fragments != null) {
                for (android.app.Fragment fragment : fragments) {
                    if (fragment instanceof LoadingDialogFragment) {
                        LoadingDialogFragment loadingDialogFragment =
                                ((LoadingDialogFragment) fragment);
                        if (!currentActivity.isDestroyed()) {
                            loadingDialogFragment.dismissAllowingStateLoss();
                        }
                    }
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Logger.e("LoadingDialogFragment", "show");
        FragmentTransaction ft = manager.beginTransaction();
        Fragment preLoadingDialogFragment = manager.findFragmentByTag(tag);
        // An earlier fragment under the same tag is removed synchronously first, so the new
        // instance does not stack on top of it.
        if (preLoadingDialogFragment != null) {
            Logger.d("LoadingDialogFragment",
                    "DetailsDialog show, fragment is exist!" + preLoadingDialogFragment);
            ft.remove(preLoadingDialogFragment);
            ft.commitNowAllowingStateLoss();
        }

        showAllowingStateLoss(manager, tag);
    }
}
