/*
 * Shows the shortcut permission screen: the activity hides the window title, inflates the
 * permission layout, then finds the permission fragment declared in that layout and passes it the
 * toolbar from the same layout to set up.
 */
package com.evmerel.launcher2.installshortcut;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.shortcutchanged.shortcutpermission.ShortcutPermissionFragment;
import com.torviria.widget.toolbar.VToolbar;

public class PurviewActivity extends Activity {
    public ShortcutPermissionFragment fragment;

    static {
        // Turns on vector drawables from resources for the whole process once, when the class
        // loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public final void initFragment() {
        fragment = (ShortcutPermissionFragment) getFragmentManager()
                .findFragmentById(R.id.shortcut_permission_fragment);
        VToolbar toolbar = findViewById(R.id.shortcut_permission_toolbar);
        fragment.initToolbar(toolbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this stays
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shortcut_permission);
        initFragment();
    }
}
