/*
 * Serves a fixed list of prebuilt guide views as ViewPager pages. Each page is the list entry at
 * its position, added to the pager container when created and removed when destroyed. The view
 * itself is returned as the page key.
 */
package com.evmerel.fenvatec.guide;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 新手引导viewpager适配器
 */
public class VSNoviceGuidePagerAdapter extends PagerAdapter {

    private List<VSNoviceGuideBaseView> guideViews;

    public VSNoviceGuidePagerAdapter(List<VSNoviceGuideBaseView> guideViews) {
        this.guideViews = guideViews;
    }

    @Override
    public int getCount() {
        return guideViews == null ? 0 : guideViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works because instantiateItem returns the page view itself as its
        // key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = guideViews.get(position);
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by position rather than through the passed object; both name the same view
        // because instantiateItem returned that list entry.
        container.removeView(guideViews.get(position));
    }
}
