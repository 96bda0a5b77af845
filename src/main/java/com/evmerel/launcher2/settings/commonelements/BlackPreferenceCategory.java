/*
 * Restyles a preference category header each time it is bound. After the base binding, it clears
 * the item background and, only when the root item view is itself a TextView, sets a 16sp size, a
 * cached sans typeface requested with 60, and a near-black color.
 */
package com.evmerel.launcher2.settings.commonelements;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import app.util3.TypefaceHelper;

public class BlackPreferenceCategory extends PreferenceCategory {


    public BlackPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BlackPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BlackPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlackPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View view = holder.itemView;
        // 移除背景
        view.setBackground(null);
        // Clearing the background happens for any view type, but text styling needs the whole item
        // view to be a TextView; a title nested inside a container keeps the base styling.
        if (view instanceof TextView){
            TextView textView = (TextView) view;
            textView.setTextSize(16f);
            textView.setTypeface(TypefaceHelper.getCachedSansTypeface(60));
            textView.setTextColor(Color.parseColor("#1A1A1A"));
        }

    }



}
