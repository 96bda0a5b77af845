package com.evmerel.launcher2.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

/**
 * Adds no behaviour; it exists so the class can be named in preference XML with the two inflation
 * constructors.
 */
public class LauncherPreferenceCategory extends PreferenceCategory {

    public LauncherPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
