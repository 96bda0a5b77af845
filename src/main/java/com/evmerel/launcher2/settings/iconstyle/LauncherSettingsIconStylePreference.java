/*
 * An activity for the round-corner icon style setting, built on BasePreferenceActivity. It sets
 * its layout and a title bar whose back button finishes the screen.
 */
package com.evmerel.launcher2.settings.iconstyle;

import android.os.Bundle;
import android.view.View;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.settings.BasePreferenceActivity;
import com.vivo.common.BbkTitleView;

/**
 * 设置页面：圆角样式
 */

public class LauncherSettingsIconStylePreference extends BasePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_settings_icon_style);

        // The lookup depends on the layout set just before it, which provides the settings_title
        // view.
        BbkTitleView bbkTitleView = (BbkTitleView)findViewById(R.id.settings_title);
        bbkTitleView.setCenterText(getString(R.string.icon_style_round_corner_setting));
        bbkTitleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        bbkTitleView.showLeftButton();
        bbkTitleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only closes the activity, and it does not change any setting
                // itself.
                LauncherSettingsIconStylePreference.this.finish();
            }
        });
    }
}
