/*
 * A settings row whose icon shows which of the two desktop layouts is current. On each bind it
 * clears the row background and picks one of two icons from DoubleDesktopManager's current index.
 */
package com.evmerel.launcher2.settings.officialtheme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.launcher3.R;

import app.deform.DoubleDesktopManager;

import log2.Logger;

public class ThemeEntrancePreference extends Preference {
    public static final String TAG = "ThemeEntrancePreference";


    public ThemeEntrancePreference(Context context) {
        this(context, null);
    }

    public ThemeEntrancePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeEntrancePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ThemeEntrancePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.preference_theme);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View v = holder.itemView;
        v.setBackground(null);// 移除该preference的背景
        ImageView icon = v.findViewById(R.id.item_theme_icon);
        int index = DoubleDesktopManager.getInstance().getCurrentDesktopIndex();
        switch (index) {
            case 0:
                icon.setImageResource(R.drawable.vivo_default_entrance_icon);
                break;
            case 1:
                icon.setImageResource(R.drawable.vivo_default_origin_entrance_icon);
                break;
            default:
                Logger.e(TAG, "desktopIndex exception");
                break;
        }
    }
}
