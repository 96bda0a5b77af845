/*
 * A full-screen loading dialog fragment that can be shown and dismissed even after the activity
 * has saved its state. show first removes any fragment already under the same tag. It then calls
 * showWithoutStateCheck, which sets DialogFragment's private shown flags and adds this fragment
 * with an immediate commit that allows state loss. onCreateDialog makes the window untitled, full
 * size and centred, and onCreateView inflates the same layout and records it with
 * BitmapMemoryUtil. dismissLoadingDialog finds the fragment by tag and dismisses it while the
 * activity is alive.
 */
package com.evmerel.fenvatec.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.FenvaTecLauncher;
import com.evmerel.fenvatec.memory.BitmapMemoryUtil;
import com.evmerel.fenvatec.util.log.Logger;

import java.lang.reflect.Field;

public class VSLoadingDialogFragment extends DialogFragment {
    /**
     * Returns true only when a dialog exists and is showing, so it is false before onCreateDialog
     * has run.
     */
    public boolean isDialogShowing() {
        String str;
        if (getDialog() == null) {
            str = "getDialog is null";
        } else {
            Logger.d("LoadingDialogFragment", "getDialog :" + getDialog());
            str = "getDialog show:" + getDialog().isShowing();
        }
        Logger.d("LoadingDialogFragment", str);
        return getDialog() != null && getDialog().isShowing();
    }

    public void show(FragmentManager manager, String tag) {
        Logger.i("LoadingDialogFragment", "show");
        // This transaction is used only when an old fragment exists.
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            Logger.d("LoadingDialogFragment", "DetailsDialog show, fragment is exist!" + prev);
            // Removal is executed at once, so the tag is free before this instance is added under
            // it and findFragmentByTag then finds only the new one.
            ft.remove(prev).commitNowAllowingStateLoss();
        }
        showWithoutStateCheck(manager, tag);
    }

    // Sets DialogFragment's private show state by reflection, then commits allowing state loss.
    public void showWithoutStateCheck(FragmentManager manager, String tag) {
        try {
            // Setting mDismissed false and mShownByMe true matches what DialogFragment.show sets
            // before its own commit, which this method replaces with one that skips the state
            // check.
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);
        } catch (Exception e) {
            Logger.e("LoadingDialogFragment", "showAllowingStateLoss e : ", e);
        }
        // Runs even when the reflection above failed; a failing add or commit is logged, not
        // thrown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add((Fragment) this, tag);
            ft.commitNowAllowingStateLoss();
        } catch (Exception e2) {
            Logger.e("LoadingDialogFragment", "showAllowingStateLoss e : ", e2);
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager.getInstance().getScreenHeight();
            if (getResources() != null && getResources().getConfiguration().orientation == 2) {
                com.evmerel.fenvatec.environment.FenvaTecLauncherEnvironmentManager.getInstance().getScreenWidth();
            }
            // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
            dialog.requestWindowFeature(1);
            dialog.setContentView(R.layout.common_loading_dialog);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(17170445);
            WindowManager.LayoutParams wl = window.getAttributes();
            // Assignment, not OR, replaces every existing flag: 56 = 8 + 16 + 32, that is
            // FLAG_NOT_FOCUSABLE, FLAG_NOT_TOUCHABLE and FLAG_NOT_TOUCH_MODAL.
            wl.flags = 56;
            // -1 is MATCH_PARENT for both sizes, and gravity 17 is CENTER.
            wl.width = -1;
            wl.height = -1;
            wl.gravity = 17;
            window.setAttributes(wl);
        }
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View loadingDialog = inflater.inflate(R.layout.common_loading_dialog, container, false);
        BitmapMemoryUtil.recordView(loadingDialog);
        return loadingDialog;
    }

    /**
     * Does nothing for a null activity, for a fragment missing under the tag or of another type,
     * or for a destroyed activity; dismissal allows state loss so it can run after
     * onSaveInstanceState.
     */
    public static void dismissLoadingDialog(FenvaTecLauncher activity, String tag) {
        if (activity != null && activity.getFragmentManager() != null) {
            Fragment dialog = activity.getFragmentManager().findFragmentByTag(tag);
            if ((dialog instanceof VSLoadingDialogFragment) && !activity.isDestroyed()) {
                ((VSLoadingDialogFragment) dialog).dismissAllowingStateLoss();
            }
        }
    }
}
