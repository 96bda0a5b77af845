/*
 * Hosts prebuilt page views in a RecyclerView, each inside a container inflated per page. The
 * constructor requires non-null view and title lists of equal size and copies both. At most two
 * pages are shown, whatever the list size.
 */
package com.evmerel.launcher2.ui.allapps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DrawerViewPagerAdapter extends RecyclerView.Adapter<DrawerViewPagerAdapter.PageViewHolder> {

    public List<View> views = new ArrayList<>();
    public List<String> titles = new ArrayList<>();

    public DrawerViewPagerAdapter(List<View> viewList, List<String> titleList) {
        if (viewList == null || titleList == null || viewList.size() != titleList.size()) {
            throw new IllegalArgumentException("error argument when construct DrawerViewPagerAdapter !");
        }
        views.clear();
        views.addAll(viewList);
        titles.clear();
        titles.addAll(titleList);

    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {


        // The inflated root must be a FrameLayout. A page view still attached elsewhere is
        // detached first, because a View may have only one parent and addView would otherwise
        // throw.
        FrameLayout frameLayout = (FrameLayout) holder.itemView;
        ViewParent parent = views.get(position).getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(views.get(position));
        }
        frameLayout.addView(views.get(position));


    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131558530, parent, false));
    }

    @Override
    public int getItemCount() {
        // Example: three views give a count of 2, so the third view is never bound.
        return Math.min(2, views.size());
    }

    public static class PageViewHolder extends RecyclerView.ViewHolder {

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

}
