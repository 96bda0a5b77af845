/*
 * A full-screen, transparent loading dialog that lets touches pass through to the windows beneath
 * it. show() first removes any fragment already registered under the same tag, then calls
 * showAllowingStateLoss(). That method sets the DialogFragment's own shown flags by reflection and
 * adds the fragment with commitNowAllowingStateLoss(), so showing does not throw after the host
 * has saved its state. The same layout id is set as the dialog content in onCreateDialog() and
 * inflated in onCreateView().
 */
package com.evmerel.launcher2.ui.firstdialog;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import app.nightmode.NightModeHelper;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import dialog.VDialog;
import dialog.DialogBuilder;

import java.lang.reflect.Field;

import log2.Logger;

public class FirstLoadingDialogFragment extends DialogFragment {
	private static final String TAG = "FirstLoadingDialogFragment";

	@Override
	public VDialog onCreateDialog(Bundle savedInstanceState) {
		DialogBuilder dialogBuilder = new DialogBuilder(getContext(), -2);
		VDialog dialog = dialogBuilder.create();

		// If the builder returns null, the window setup is skipped and null is returned.
		if (dialog != null) {
			LauncherEnvironmentManager.getInstance().getScreenHeight();
			if (getResources() != null) {
				int tRotation = getResources().getConfiguration().orientation;
				if (tRotation == Configuration.ORIENTATION_LANDSCAPE) {
					LauncherEnvironmentManager.getInstance().getScreenWidth();
				}
			}
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(2131558547);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// With these three flags the window takes no focus and receives no touches, so input
			// reaches whatever lies behind the overlay while it is shown.
			lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			lp.windowAnimations = 2131952969;
			// MATCH_PARENT in both directions, with the transparent background set above, makes
			// the window cover the whole screen without hiding it.
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.gravity = 17;
			dialogWindow.setAttributes(lp);
		}

		return dialog;
	}

	public void showAllowingStateLoss(FragmentManager manager, String tag) {
		// Mark the dialog as shown through reflection so that it can be added while state loss is allowed
		try {
			Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
			mDismissedField.setAccessible(true);
			mDismissedField.set(this, false);
			Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
			mShownByMeField.setAccessible(true);
			mShownByMeField.set(this, true);
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "showAllowingStateLoss e :", e);
		}

		// This runs in its own try block, so a reflection failure above is only logged and the
		// fragment is still added.
		try {
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			// The add is executed synchronously, and unlike commit() it does not throw when the
			// FragmentManager has already saved its state.
			ft.commitNowAllowingStateLoss();
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "showAllowingStateLoss e :", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(2131558547, container, false);
		NightModeHelper.resetNightMode(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(TAG, "LoadingDialogFragment onResume");
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		Logger.error(TAG, "show");
		final FragmentTransaction ft = manager.beginTransaction();
		Fragment prev = manager.findFragmentByTag(tag);
		if (prev != null) {
			Logger.debug(TAG, "DetailsDialog show, fragment is exist!" + prev);
			// The old instance is removed synchronously first, so a second fragment under the same
			// tag is never left in the manager.
			ft.remove(prev).commitNowAllowingStateLoss();
		}
		showAllowingStateLoss(manager, tag);
	}
}
