/*
 * A single preference row that shows a recommendation view with one item; tapping it starts the
 * icon style settings activity through an implicit action intent. Each constructor sets the same
 * layout, and onBindViewHolder fills the recommendation view on every bind, registering this
 * preference as its click callback.
 */
package com.evmerel.launcher2.settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.evmerel.launcher2.R;
import com.torviria.widget.recommend.RecommendClickInfo;
import com.torviria.widget.recommend.VRecommendView;
import log2.Logger;

/**
 * A preference row that hosts a VRecommendView; a click on its single item opens the icon style
 * settings screen through the item click callback.
 */
public class LauncherSettingRecommendPreference extends Preference implements
        VRecommendView.OnRecommendItemClickListener {

    public LauncherSettingRecommendPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Every constructor sets this layout, so the row has the view that initRecommendView looks
        // up, however it is created.
        setLayoutResource(2131558583);
    }

    public LauncherSettingRecommendPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(2131558583);
    }

    public LauncherSettingRecommendPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(2131558583);
    }

    public LauncherSettingRecommendPreference(Context context) {
        super(context);
        setLayoutResource(2131558583);
    }

    @Override
    public void onItemClick(RecommendClickInfo info) {
        // A null click info is ignored.
        if (info != null) {
            // Any exception from starting the activity, such as no activity handling the action,
            // is caught and logged instead of crashing the settings screen.
            try {
                Logger.d("LauncherSettingRecommendPreference", "recommendClickCallback clickId:" + info.getClickId());
                Intent intent = new Intent("com.evmerel.launcher2.action.ICON_STYLE_SETTINGS_ACTIVITY");
                getContext().startActivity(intent);
            } catch (Exception e) {
                Logger.e("LauncherSettingRecommendPreference", "recommendClickCallback Exception:" + e);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        // Removes the item background, so the row draws no list-item background of its own.
        view.setBackground(null);
        initRecommendView(view);
    }

    /**
     * Runs on every bind, so the title, item and callback are set again each time the row is
     * recycled.
     */
    public final void initRecommendView(View viewHolder) {
        VRecommendView mRecommendView = viewHolder.findViewById(R.id.et_recommend_view);
        mRecommendView.setVisibility(View.VISIBLE);
        mRecommendView.setRecommendItemClickCallback(this);
        mRecommendView.setRecommendTitle(getContext().getResources().
                getString(2131886838));

        RecommendClickInfo recommendClickInfo = new RecommendClickInfo();
        recommendClickInfo.setTitle(getContext().getResources().getString(2131886836));
        // Click id 1 is the only item, and onItemClick logs it without checking it.
        recommendClickInfo.setClickId(1);
        mRecommendView.setRecommendItems(recommendClickInfo);
        // Marks the row itself as not important for accessibility.
        viewHolder.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
}
