/*
 * Shows the icon style settings layout under a title bar that has the icon shape title centered
 * and a back button that closes this activity.
 */
package com.evmerel.launcher2.settings.iconstyle;

import android.os.Bundle;
import android.view.View;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.settings.BasePreferenceActivity;
import com.vivo.common.BbkTitleView;

public class LauncherSettingsIconTypePreference extends BasePreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_settings_icon_style);
        BbkTitleView bbkTitleView = (BbkTitleView) findViewById(R.id.settings_title);
        bbkTitleView.setCenterText(getString(R.string.icon_type_shape));
        bbkTitleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        bbkTitleView.showLeftButton();
        // The left title button calls finish, so only this screen closes.
        bbkTitleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
