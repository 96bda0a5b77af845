/*
 * A ViewPager adapter that pages over an already built list of guide views. Each page's key object
 * is the view itself.
 */
package com.evmerel.launcher2.guide;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class NoviceGuidePagerAdapter extends PagerAdapter {
    public List<NoviceGuideBaseView> views;

    public NoviceGuidePagerAdapter(List<NoviceGuideBaseView> views) {
        this.views = views;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The list's own view objects are attached, so each page can be a child of only one
        // container at a time.
        View view = this.views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up by position, not taken from the passed object; both refer to the
        // same view.
        container.removeView(this.views.get(position));
    }

    @Override
    public int getCount() {
        List<NoviceGuideBaseView> list = this.views;
        // A null list yields zero pages.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o2) {
        return view == o2;
    }
}
