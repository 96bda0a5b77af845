/*
 * Pages a list of favourite apps, where each RecyclerView item is one container page holding up to
 * getNumPerContainer favourites. The constructor stamps every item with its page index and
 * computes the page count once from the list size. Binding a page passes its slice of the list and
 * the page position to the FavoriteAppContainer in the inflated layout.
 */
package com.evmerel.launcher2.solnovex.favouriteapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.solnovex.model.FavouriteItem;
import log2.Logger;

import java.util.List;

public class FavouritePagerAdapter extends RecyclerView.Adapter {

    private int containerCount;

    private List<FavouriteItem> items;
    private Context context;

    public FavouritePagerAdapter(Context context, List<FavouriteItem> list) {
        this.context = context;
        items = list;
        // assign each item the index of the container page it lands on
        for (int i = 0; i < items.size(); i++) {
            // Integer division: with 8 per container, items 0 to 7 get page 0 and items 8 to 15
            // get page 1.
            items.get(i).setPageIndex(i / FavoriteTotalLayout.getNumPerContainer());
        }
        // With 8 per container, 17 items give ceil(2.125) = 3 pages, and an empty list gives 0.
        // The count is not updated if the list changes later.
        containerCount = (int) Math.ceil((float)items.size() / FavoriteTotalLayout.getNumPerContainer());
        Logger.log("SolnoVex.FavouritePagerAdapter", "mContainerNum = " + containerCount);
    }

    public int getContainerCount() {
        return containerCount;
    }

    public FavouriteContainerHolder createContainer(ViewGroup parent, int viewType) {
        FavouriteContainerHolder containerHolder;
        View container = LayoutInflater.from(context).inflate(R.layout.favourite_app_container, parent, false);
        containerHolder = new FavouriteContainerHolder(container);
        return containerHolder;
    }

    public void bindContainer(FavouriteContainerHolder holder, int position) {
        if (items == null || items.size() <= 0) {
            return;
        }
        int start =  FavoriteTotalLayout.getNumPerContainer() * position;
        int end = Math.min(items.size(),   FavoriteTotalLayout.getNumPerContainer() + start);

        // Catches a position beyond the last page. When start equals the list size, the check
        // passes and an empty slice is bound.
        if (start > end) {
            return;
        }

        // subList is a view backed by the shared item list, not a copy.
        List<FavouriteItem> list = items.subList(start, end);
        FavoriteAppContainer container = (FavoriteAppContainer)holder.container;
        // The adapter position is passed as the page index, matching the page indexes set in the
        // constructor.
        container.setItems(list, position);
    }

    @Override
    public int getItemCount() {
        return containerCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContainer((FavouriteContainerHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContainer(parent, viewType);
    }


    /**
     * Holds the inflated page root, which bindContainer casts to FavoriteAppContainer.
     */
    static class FavouriteContainerHolder extends RecyclerView.ViewHolder {
        View container;

        public FavouriteContainerHolder(View container) {
            super(container);
            this.container = container;
        }
    }
}
