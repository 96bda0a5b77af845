/*
 * Base activity for settings screens that can route its title and back navigation through a
 * toolbar supplied by setVToolbar. Until a toolbar is set, setTitle falls back to the platform
 * title and showVToolBackButton does nothing, so the toolbar must be set before either is called.
 * The toolbar's back action runs the launcher's configuration-change callbacks, finishes the
 * activity and plays the platform close transition.
 */
package com.evmerel.launcher2.settings;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.torviria.widget.toolbar.VToolbar;

import app.launcher.accessibility.TalkBackManager;
import app.util3.LauncherUtilities;

public class BasePreferenceActivity extends FragmentActivity {
    private static final String TAG = "Launcher.BasePreferenceActivity";
    private static final int DEFAULT_TITLE_TEXT_SIZE = 16;
    protected VToolbar mVToolbar;

    public VToolbar getVToolbar() {
        return mVToolbar;
    }

    /**
     * With a toolbar the platform title is not set at all; TalkBack gets the title joined to the
     * settings label with a comma, plus fixed navigation descriptions.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (mVToolbar != null) {
            mVToolbar.setTitle(title);
            mVToolbar.D(false);
            mVToolbar.C(2, DEFAULT_TITLE_TEXT_SIZE);
            mVToolbar.setTitleContentDescription(
                    LauncherUtilities.concatToString(title, ",", getString(R.string.bbk_settings)));
            mVToolbar.setNavigationContentDescription(
                    LauncherUtilities.concatToString(getString(2131887277)));
            mVToolbar.setNavigationAccessibilityDelegate(TalkBackManager.createDelegate(
                    getString(2131887458), getString(2131887449)));
        } else {
            super.setTitle(title);
        }
    }

    public void setVToolbar(VToolbar toolbar) {
        mVToolbar = toolbar;
    }

    public void showVToolBackButton() {
        if (mVToolbar != null) {
            mVToolbar.setNavigationIcon(3859);
            // Resolved from the platform package when the button is set up; getIdentifier yields 0
            // if a name is absent.
            final int enterAnim = getResources().getIdentifier("activity_close_enter", "anim", "android");
            final int exitAnim = getResources().getIdentifier("activity_close_exit", "anim", "android");
            mVToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (Launcher.getInstance() != null && Launcher.getInstance().configListener() != null) {
                        Launcher.getInstance().configListener().runConfigChangeCallbacks();
                    }
                    finish();
                    overridePendingTransition(enterAnim, exitAnim);
                }
            });
        }
    }

}
