/*
 * Hosts the integrated-widgets settings screen. It inflates a layout that holds an
 * InternalWidgetPreferenceFragment and registers itself as that fragment's load listener. A
 * progress bar and text stay visible until the fragment calls hideLoading after building its list.
 * On stop it empties the fragment's widget list, so the fragment's next onResume scans again
 * instead of rebuilding from cached entries.
 */
package com.evmerel.launcher2.settings.othersettings.internalwidgets;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.settings.BasePreferenceActivity;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.toolbar.VToolbar;

public class InternalWidgetActivity extends BasePreferenceActivity implements InternalWidgetPreferenceFragment.WidgetLoadListener {
    public VProgressBar progressBar;
    public TextView loadingText;
    public InternalWidgetPreferenceFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_preference_appwidget_activity);

        progressBar = findViewById(R.id.loading);
        loadingText = findViewById(R.id.progress_text);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is declared in the layout, so it exists right after setContentView; if the
        // layout lacks that id the cast yields null and setListener fails.
        fragment = (InternalWidgetPreferenceFragment) fragmentManager.findFragmentById(R.id.widget_preference_fragment);
        fragment.setListener(this);

        // The loading indicators start visible, and only hideLoading removes them.
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);

        VToolbar vToolbar = findViewById(R.id.toolbar);
        setVToolbar(vToolbar);
        showVToolBackButton();
        setTitle(getString(R.string.more_settings_intergrate_widgets));
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (fragment != null) {
            fragment.clearWidgets();
        }
    }
}
