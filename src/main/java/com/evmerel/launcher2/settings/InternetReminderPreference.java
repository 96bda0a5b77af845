/*
 * Shows the internet reminder as a settings row: it inflates a fixed layout and, on every bind,
 * fills in the reminder text and its color.
 */
package com.evmerel.launcher2.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.ui.InternetReminderView;

public class InternetReminderPreference extends Preference {
    public InternetReminderPreference(Context context) {
        this(context, null);
    }

    public InternetReminderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.widget_internet_reminder_layout);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;

        // Only an InternetReminderView root is filled and made visible; getText keeps any styled
        // spans from the string resource.
        if (view instanceof InternetReminderView) {
            InternetReminderView internetReminderView = (InternetReminderView) view;
            internetReminderView.setSpannedString(getContext().getText(R.string.internet_reminder));
            internetReminderView.setReminderTextColor(getContext().getColor(R.color.widget_settings_internet_reminder_text));
            view.setVisibility(View.VISIBLE);
        }
    }
}
