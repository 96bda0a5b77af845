/*
 * A dismissible dialog fragment with a fixed title, a fixed message and one positive button that
 * closes it. Callers use show, which first removes any fragment already registered under the same
 * tag and then hands off to showAllowingStateLoss. That method sets the base class's shown flags
 * by reflection and commits the add at once, allowing state loss, so it can run after state has
 * been saved.
 */
package com.evmerel.launcher2.ui.widget;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evmerel.launcher2.R;

import log2.Logger;

import java.lang.reflect.Field;

import dialog.VDialog;
import dialog.DialogBuilder;

public class WidgetCommonDialog extends DialogFragment {
    @Override
    public VDialog onCreateDialog(Bundle savedInstanceState) {
        final DialogBuilder builder = new DialogBuilder(getContext(), -1);
        builder.setTitle(R.string.widget_resize_dynamic).setMessage(R.string.core_app_useless_desc)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                }).setCancelable(true);
        return builder.create();
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        try {
            // Sets the same private DialogFragment fields that the platform's show method sets,
            // because this path skips that method. If a field cannot be found or set, the error is
            // logged and the add below still runs.
            Field DISMISSED = DialogFragment.class.getDeclaredField("mDismissed");
            DISMISSED.setAccessible(true);
            DISMISSED.set(this, false);

            Field SHOWNBYME = DialogFragment.class.getDeclaredField("mShownByMe");
            SHOWNBYME.setAccessible(true);
            SHOWNBYME.set(this, true);
        } catch (Exception e) {
            Logger.errorWithThrowable("WidgetCommonDialog", "showAllowingStateLoss e : ", e);
        }
        try {
            // commitNowAllowingStateLoss runs synchronously, so the fragment is attached before
            // this method returns. Any exception is logged rather than passed on to the caller.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitNowAllowingStateLoss();
        } catch (Exception e) {
            Logger.errorWithThrowable("WidgetCommonDialog", "showAllowingStateLoss e : ", e);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // The old fragment's removal is committed on its own, right away, before the new add. That
        // way the add does not stack a second dialog on one already held under this tag.
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev).commitNowAllowingStateLoss();
        }
        showAllowingStateLoss(manager, tag);
    }
}
