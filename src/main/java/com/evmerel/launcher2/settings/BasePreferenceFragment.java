/*
 * Preference fragment that takes its toolbar from a BasePreferenceActivity host and ties the
 * list's scrolling to it. onCreateView keeps the default preference view unless a subclass returns
 * a nonzero layout resource and the host is a BasePreferenceActivity, in which case it inflates a
 * toolbar layout and takes the toolbar from it. onActivityCreated then takes the activity's
 * toolbar and, when both a toolbar and a list exist, shows the title divider once the list is
 * scrolled and scrolls back to the top on a title tap. onAttach records the screen density and
 * onDetach writes it back if it has changed.
 */
package com.evmerel.launcher2.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.R;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.common.animation.HoldingLayout;

import java.util.Map;

public class BasePreferenceFragment extends PreferenceFragmentCompat {
    private static final String TAG = "Launcher.BasePreferenceFragment";
    private VToolbar mVToolbar;
    private HoldingLayout mHoldingLayout;
    private Map<String, Object> mSubViewMaps;
    /**
     * Density captured on attach; -1 means none was read, and onDetach then skips the restore.
     */
    private int mDefaultDpi = -1;

    private BasePreferenceActivity getBasePreferenceActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BasePreferenceActivity) {
            return (BasePreferenceActivity) activity;
        }
        return null;
    }

    /**
     * 0 keeps the default preference view; a subclass returning nonzero gets the toolbar layout
     * from onCreateView when hosted by BasePreferenceActivity.
     */
    public int getLayoutResource() {
        return 0;
    }

    public VToolbar getVToolbar() {
        return mVToolbar;
    }

    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BasePreferenceActivity activity = getBasePreferenceActivity();
        if (activity != null) {
            // Replaces any toolbar found in onCreateView, even with null when the activity has
            // none set.
            mVToolbar = activity.getVToolbar();
        }
        final RecyclerView listView = getListView();
        if (getVToolbar() != null && listView != null) {
            listView.setPadding(0, 0, 0, 0);
            // 2 is View.OVER_SCROLL_NEVER.
            listView.setOverScrollMode(2);
            listView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    LinearLayoutManager linearLayoutManager = listView.getLayoutManager() instanceof LinearLayoutManager ? (LinearLayoutManager) listView.getLayoutManager() : null;
                    if (linearLayoutManager == null) {
                        return;
                    }
                    // Example: at the top, item 0 is fully visible, so the divider hides; once it
                    // scrolls partly off, position 1 or higher is returned and the divider shows.
                    // With no fully visible item the call returns -1 and the divider hides.
                    if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                        BasePreferenceFragment.this.getVToolbar().setTitleDividerVisibility(true);
                    } else {
                        BasePreferenceFragment.this.getVToolbar().setTitleDividerVisibility(false);
                    }
                }
            });
            getVToolbar().setOnTitleClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listView.smoothScrollToPosition(0);
                }
            });
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (getResources().getConfiguration() != null) {
            mDefaultDpi = getResources().getConfiguration().densityDpi;
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onDetach() {
        super.onDetach();
        Configuration config = getResources().getConfiguration();
        // Example: attached at 480 dpi with the configuration now at 420, the 480 is written back
        // into the configuration object and applied with updateConfiguration.
        if (config != null && mDefaultDpi != -1 && mDefaultDpi != config.densityDpi) {
            config.densityDpi = mDefaultDpi;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutResource() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            // Without a BasePreferenceActivity host the nonzero layout is ignored.
            BasePreferenceActivity activity = getBasePreferenceActivity();
            if (activity != null) {
                View view = inflater.inflate(R.layout.simple_v_toolbar_main, container, false);
                mVToolbar = view.findViewById(R.id.main_toolbar);
                return view;
            } else {
                return super.onCreateView(inflater, container, savedInstanceState);
            }
        }
    }
}
