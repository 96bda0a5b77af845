/*
 * Scrolls a preference list to the entry named by the launching intent's
 * ":settings:fragment_args_key" extra and highlights it. It returns quietly when the fragment,
 * activity, extras or key is missing, or when the list adapter is not a PreferenceGroupAdapter.
 * Any exception is logged instead of propagated.
 */
package com.evmerel.launcher2.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;

import androidx.preference.PreferenceGroupAdapter;

import com.torviria.widget.recyclerview.VRecyclerView;

import log2.Logger;

/**
 * 高亮某一项preference的controller
 */
public class HighlightPreferenceController {
    private static final String TAG = "HighLightTablePreferenceController";

    @SuppressLint("RestrictedApi")
    public void  highlightPreference(BasePreferenceFragment preferenceFragment) {
        if (preferenceFragment == null || preferenceFragment.getActivity() == null) {
            return;
        }
        try {
            Intent intent = preferenceFragment.getActivity().getIntent();
            // An intent with no extras cannot carry the key, so the lookup stops here.
            if (intent == null || intent.getExtras() == null) {
                return;
            }
            String key = intent.getStringExtra(":settings:fragment_args_key");
            Logger.debug(TAG, "highlightPreference key =" + key);
            if (TextUtils.isEmpty(key)) {
                return;
            }
            // The cast throws if the list is not a VRecyclerView. The catch below absorbs that and
            // only logs it.
            VRecyclerView vRecyclerView = (VRecyclerView) preferenceFragment.getListView();
            if (vRecyclerView != null && vRecyclerView.getAdapter() instanceof PreferenceGroupAdapter) {
                PreferenceGroupAdapter preferenceGroupAdapter
                        = (PreferenceGroupAdapter) vRecyclerView.getAdapter();
                // A linear scan in which the first preference whose key matches wins. Its adapter
                // index is used directly as the list position for scrolling and highlighting.
                for (int i = 0; i < preferenceGroupAdapter.getItemCount(); i++) {
                    if (preferenceGroupAdapter.getItem(i) != null
                            && TextUtils.equals(key, preferenceGroupAdapter.getItem(i).getKey())) {
                        Logger.debug(TAG, "highlightPreference i =" + i);
                        vRecyclerView.smoothScrollToPosition(i);
                        vRecyclerView.highlightItemDelayed(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.debugWithThrowable(TAG, "highlightPreference error", e);
        }
    }

}
