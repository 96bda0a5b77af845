/*
 * A deprecated screen that hosts a ShortcutPermissionFragment under a toolbar. onCreate removes
 * the window title and inflates the layout. initViews then looks up the fragment and toolbar in
 * that layout, sets the toolbar title, and wires two clicks: the title scrolls the fragment to the
 * top and the navigation button finishes the activity.
 */
package com.evmerel.launcher2.changed.shortcutchanged.shortcutpermission;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.evmerel.launcher2.R;
import com.torviria.widget.toolbar.VToolbar;

@Deprecated
public class ShortcutPermissionActivity extends Activity {
    public ShortcutPermissionFragment fragment;
    public VToolbar toolbar;

    public ShortcutPermissionActivity() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        // requestWindowFeature must run before any content is added, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.activity_shortcut_permission);
        initViews();
    }

    public final void initViews() {
        // The fragment and toolbar come from the inflated layout, so initViews must run after
        // setContentView. The fragment may be null, which the title listener checks before
        // scrolling.
        fragment = (ShortcutPermissionFragment) getFragmentManager().findFragmentById(R.id.shortcut_changed_fragment);
        toolbar = findViewById(R.id.toolbar);
        final String titleName = getString(R.string.shortcut_changed_permission_title_name);
        toolbar.setTitle(titleName);
        toolbar.D(false);
        toolbar.C(2, 16.0F);
        toolbar.setLeftButtonEnable(true);
        toolbar.setNavigationIcon(3859);
        toolbar.setOnTitleClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    fragment.scrollToTop();
                }
            }
        });
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
