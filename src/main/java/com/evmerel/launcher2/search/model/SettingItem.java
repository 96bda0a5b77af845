package com.evmerel.launcher2.search.model;

import android.content.Intent;

/**
 * A settings screen found by the settings search: its title and the intent that opens it.
 */
public class SettingItem {
    public final CharSequence title;
    /**
     * An explicit ACTION_MAIN intent for the screen's activity; SettingsAdapter hands out copies
     * of it.
     */
    public final Intent intent;

    public SettingItem(CharSequence title, Intent intent) {
        this.title = title;
        this.intent = intent;
    }
}
