package com.evmerel.launcher2.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

/**
 * A category that can be named in preference XML and can hide the list dividers around it.
 */
public class LauncherPreferenceCategory extends PreferenceCategory {
    /**
     * Whether the list draws its dividers above and below this category.
     */
    public boolean dividerVisible = true;

    public LauncherPreferenceCategory(Context context) {
        super(context);
    }

    public LauncherPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows or hides the list dividers around this category; it takes effect on the next bind.
     */
    public void setDividerVisibility(boolean visible) {
        if (dividerVisible != visible) {
            dividerVisible = visible;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.setDividerAllowedAbove(dividerVisible);
        holder.setDividerAllowedBelow(dividerVisible);
    }

}
