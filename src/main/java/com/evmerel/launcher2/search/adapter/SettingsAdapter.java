package com.evmerel.launcher2.search.adapter;

import android.content.Context;
import android.content.Intent;

import com.evmerel.launcher2.search.model.SettingItem;

import java.util.ArrayList;

/**
 * Settings screens whose title matches the keyword (from SettingsSearchLoader); a row opens the
 * screen.
 */
public class SettingsAdapter extends CollapsibleAdapter<SettingItem> {

    public SettingsAdapter(Context context) {
        super(context);
    }

    /** Shows the screens found for keyword; null empties the section. */
    public void setResults(ArrayList<SettingItem> results, String keyword) {
        setKeyword(keyword);
        setItems(results);
    }

    @Override
    protected CharSequence getTitle(SettingItem item) {
        return item.title;
    }

    @Override
    protected CharSequence getSummary(SettingItem item) {
        // A settings row has no second line; only the title is shown.
        return null;
    }

    @Override
    protected Intent getIntent(SettingItem item) {
        // Hands out a copy, so a caller that adds flags or extras before starting it leaves the
        // item's intent unchanged.
        return item.intent == null ? null : new Intent(item.intent);
    }
}
