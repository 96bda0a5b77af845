/*
 * Inflates a fixed layout into this RelativeLayout and keeps its title, tip, count and container
 * views in fields. Its setters switch between a count display and a tip display, write the count,
 * and recolor the views for blur, night or day appearance. initViews runs from the constructor, so
 * the fields are filled before any setter can be called. Each setter first checks that the views
 * it needs were found, and does nothing if any is missing.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.util3.TypefaceHelper;

public class AllAppGroupButton extends RelativeLayout {
    public TextView titleView;
    public TextView tipView;
    public TextView countView;
    public RelativeLayout containerLayout;

    public AllAppGroupButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppGroupButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * inflate is called with this as the root and attachToRoot true, so the layout's views become
     * children of this button. That is why the findViewById calls below can find them on this
     * view.
     */
    public final void initViews(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.layout_all_app_classifical_button, this, true);
        containerLayout = (RelativeLayout)findViewById(R.id.classifical_group_button_top_part);
        titleView = (TextView)findViewById((R.id.classifical_group_button_title));
        tipView = (TextView)findViewById(R.id.all_apps_classify_tip);
        countView = (TextView)findViewById(R.id.classifical_group_button_count_title);
    }

   // countMode true,titleView &countView is visible, tipView is gone.
    public void setCountMode(boolean countMode) {

        // Returns without changing anything when any of the three text views was not found in the
        // inflated layout.
        if (null == tipView || null == titleView || null == countView) return;
        if (countMode) {
            titleView.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
        } else {
            // INVISIBLE, rather than GONE, keeps the title and count taking up layout space while
            // they are hidden. In count mode the tip is GONE instead and frees its space.
            titleView.setVisibility(View.INVISIBLE);
            countView.setVisibility(View.INVISIBLE);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    public void setItemNub(int num) {
        if (null != countView) {
            // The typeface is rebuilt from these two fixed arguments on every call before the
            // number is written. For example, num 12 shows the text "12".
            int variationValue = 70;
            int weight = 0;
            countView.setTypeface(TypefaceHelper.getVariationTypeface(variationValue, weight));
            countView.setText(String.valueOf(num));
        }
    }

    public void setNightMode(boolean nightMode) {
        if (null == tipView || null == titleView || null == countView || null == containerLayout) return;
        // When the blur drawer is supported, nightMode is ignored: all three texts get the title
        // color and the container gets the plain tip background. Without blur, nightMode chooses
        // between the night colors and background and the day ones.
        if (LauncherEnvironmentManager.getInstance().isSupportBlurWorkSpaceDrawer()) {
            titleView.setTextColor(getResources().getColor(R.color.classifical_group_button_title_text_color, null));
            tipView.setTextColor(getResources().getColor(R.color.classifical_group_button_title_text_color, null));
            countView.setTextColor(getResources().getColor(R.color.classifical_group_button_title_text_color, null));
            containerLayout.setBackgroundResource(R.drawable.all_apps_classify_tip_bg);
        } else {
            if (nightMode) {
                titleView.setTextColor(getResources().getColor(R.color.classifical_group_button_title_text_color_night, null));
                tipView.setTextColor(getResources().getColor(R.color.classifical_group_button_title_text_color_night, null));
                countView.setTextColor(getResources().getColor(R.color.classifical_group_button_title_text_color_night, null));
                containerLayout.setBackgroundResource(R.drawable.all_apps_classify_tip_bg_night);
            } else {
                titleView.setTextColor(getResources().getColor(R.color.classifical_group_button_text_color, null));
                tipView.setTextColor(getResources().getColor(R.color.classifical_group_button_text_color, null));
                countView.setTextColor(getResources().getColor(R.color.classifical_group_button_text_color, null));
                containerLayout.setBackgroundResource(R.drawable.all_apps_classify_tip_bg_blur);
            }
        }
    }
}
