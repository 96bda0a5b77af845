/*
 * Preference row for the PelsaLia entry that inflates preference_mood_cube. Its clicks are handled
 * by LauncherOtherSettingsFragment, which registers itself as the click listener.
 */
package com.evmerel.launcher2.settings.othersettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.evmerel.launcher2.R;

import app.util3.LauncherUtilities;

/**
 * Row preference for the PelsaLia entry. It uses its own layout and picks the icon by OS level at
 * every bind.
 */
public class PelsaLiaSettingPreference extends Preference {
    /**
     * Reassigned on every bind, so it points to the icon view of the row bound most recently.
     */
    public ImageView iconView;
    public Context context;

    public PelsaLiaSettingPreference(Context context) {
        this(context, null);
    }

    public PelsaLiaSettingPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PelsaLiaSettingPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The shorter constructors chain here with null attributes and zero styles, so every
     * construction path sets the same layout.
     */
    public PelsaLiaSettingPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setLayoutResource(R.layout.preference_mood_cube);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View itemView = holder.itemView;
        // Cleared on every bind, which removes any background from the layout or from a recycled
        // view.
        itemView.setBackground(null);
        iconView = itemView.findViewById(R.id.pelsalia_icon);
        // Checked on each bind rather than cached: Android 14 or later gets pelsalia_icon_ohos,
        // and earlier versions get pelsalia_icon.
        boolean isAndroid14 = LauncherUtilities.FeatureSupport.isAndroid14OrLater();
        iconView.setImageResource(isAndroid14 ? R.drawable.pelsalia_icon_ohos : R.drawable.pelsalia_icon);


    }
}
