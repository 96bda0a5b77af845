/*
 * Hosts the search settings screen: a title bar whose back button finishes the activity, and a
 * settings fragment found in the inflated layout under R.id.member_view. Every exit through finish
 * plays the same closing animation pair.
 */
package com.evmerel.launcher2.search.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.util.view.ListViewHelper;
import com.vivo.common.BbkTitleView;

public class SearchSettings extends Activity {
    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so that this exit uses this animation pair instead of
        // the default one.
        overridePendingTransition(R.anim.vigour_activity_close_enter, R.anim.vigour_activity_close_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_settings);
        BbkTitleView titleView = (BbkTitleView) findViewById(R.id.bbktitle);
        titleView.setCenterText(getString(R.string.global_search_settings_title));
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.showLeftButton();
        titleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Looked up after setContentView, so the fragment from the inflated layout can be found;
        // the title listener below keeps this reference.
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.member_view);
        // Tapping the title scrolls the settings list back to the top
        titleView.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setSelection(0) jumps straight to the first row without a scroll animation.
                ListViewHelper.getListView(fragment).setSelection(0);
            }
        });
    }
}
