/*
 * Pages a flat list of MaterialColorModel entries through a ViewPager, four per page, and inflates
 * one MaterialColorView for each page. updateColor replaces the list and the tip type.
 * instantiateItem slices the list for its page and hands the slice, tip type, night mode flag and
 * listener to the view, which reports clicks back through the listener. Because getItemPosition
 * always returns POSITION_NONE, notifyDataSetChanged rebuilds every page from the current list.
 */
package com.evmerel.launcher2.settings.commonelements.colorstyle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.evmerel.launcher2.R;

import log2.Logger;

import java.util.ArrayList;
import java.util.List;

public class MaterialColorAdapter extends PagerAdapter {
    private static final String TAG = "MaterialColorAdapter";
    private List<MaterialColorModel> mMaterialColorModels = new ArrayList<MaterialColorModel>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private boolean mIsNightMode;
    private MaterialColorView.MaterialColorLisener mColorLisener;
    /**
     * Set by updateColor, passed to every page view, and returned to the listener on click.
     */
    private int mTipType = 0;

    public MaterialColorAdapter(Context context, MaterialColorView.MaterialColorLisener materialColorLisener, boolean z) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mColorLisener = materialColorLisener;
        mIsNightMode = z;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup viewGroup, int i, @NonNull Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override
    public int getCount() {
        // The page count is size divided by 4, rounded up: 9 models give ceil(2.25) = 3 pages, 8
        // give 2, and an empty list gives 0.
        int ceil = (int) Math.ceil(((double) (mMaterialColorModels.size() * 1.0f)) / ((double) (4 * 1.0f)));
        Logger.debug(TAG, "getCount updateColortotalSize =" + ceil);
        return ceil;
    }

    @Override
    public int getItemPosition(@NonNull Object obj) {
        return POSITION_NONE;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup viewGroup, int i) {
        MaterialColorView materialColorView = (MaterialColorView) mLayoutInflater.inflate(R.layout.material_color_item, viewGroup, false);
        materialColorView.setLisener(mColorLisener);
        int size = mMaterialColorModels.size();
        // Page i covers indices [4i, min(4i+4, size)). With 9 models, page 2 gets subList(8, 9), a
        // single entry, and the view hides its other three slots.
        int i2 = i * 4;
        int i3 = i2 + 4;
        if (i3 > size) {
            i3 = size;
        }
        Logger.debug(TAG, "instantiateItem startIndex =" + i2 + ", endIndex =" + i3 + ", mIsNightMode =" + mIsNightMode);
        materialColorView.updateColor(mTipType, mMaterialColorModels.subList(i2, i3), i, mIsNightMode);
        viewGroup.addView(materialColorView);
        return materialColorView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        return view == obj;
    }

    /**
     * Copies the given entries, so later changes to the caller's list do not reach the pages; null
     * leaves the adapter empty. Pages already built keep showing old data unless
     * isNotifyDataSetChanged is true.
     */
    public void updateColor(int tipType, List<MaterialColorModel> list, boolean isNotifyDataSetChanged) {
        mMaterialColorModels.clear();
        mTipType = tipType;
        if (list != null) {
            mMaterialColorModels.addAll(list);
        }
        Logger.debug(TAG, "updateColor mTipType =" + mTipType + ", isNotifyDataSetChanged =" + isNotifyDataSetChanged);
        if (isNotifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }
}
