/*
 * An activity that shows the icon size settings layout under a title bar, whose back button closes
 * the screen.
 */
package com.evmerel.launcher2.settings.iconsize;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.evmerel.launcher2.R;
import com.vivo.common.BbkTitleView;

/**
 * 图标尺寸偏好设置页
 */
public class LauncherSettingsIconSizePreference extends PreferenceActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_settings_icon_size);

        // The title view comes from the layout set above, so setContentView must run first.
        BbkTitleView bbkTitleView = (BbkTitleView)findViewById(R.id.settings_title);
        bbkTitleView.setCenterText(getString(R.string.icon_size_setting));
        bbkTitleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        bbkTitleView.showLeftButton();
        bbkTitleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes this activity, and it does not save any value itself.
                LauncherSettingsIconSizePreference.this.finish();
            }
        });
    }
}
