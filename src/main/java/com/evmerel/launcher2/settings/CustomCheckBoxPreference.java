/*
 * Checkbox preference whose row can be hidden while it stays in the list. setVisibleAndChecked
 * records the visibility, sets the checked state and enables the preference only when visible, and
 * onBindViewHolder applies the recorded visibility to the row on every bind.
 */
package com.evmerel.launcher2.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import log2.Logger;

public class CustomCheckBoxPreference extends CheckBoxPreference {
    /**
     * Read only in onBindViewHolder, so a change shows once the row binds again.
     */
    public boolean visible = true;

    public CustomCheckBoxPreference(Context context) {
        super(context);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVisibleAndChecked(boolean v, boolean isCheck) {
        Logger.d("CustomCheckBoxPreference", "setVisible visible =" + v + ", isCheck =" + isCheck);
        this.visible = v;
        this.setChecked(isCheck);
        this.setEnabled(v);
    }

    /**
     * Sets the text shown under the title, as setSummary does.
     */
    public void setSummaryEx(String summary) {
        setSummary(summary);
    }

    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View itemview = holder.itemView;
        // The row background is cleared on every bind, whatever the visibility.
        itemview.setBackground(null);
        if (this.visible) {
            itemview.setVisibility(View.VISIBLE);
        } else {
            itemview.setVisibility(View.GONE);
        }

        Logger.d("CustomCheckBoxPreference", "onBindView isVisible =" + this.visible);
    }
}
