package com.evmerel.launcher2.solnovex.model;

import app.remote.SolnoVexAppInfo;

/**
 * One app of the favourite-apps pager: the SolnoVex app it shows and the container page
 * (FavouritePagerAdapter) it lands on.
 */
public class FavouriteItem {
    /**
     * May be null; FavoriteAppContainer shows such an item as a visible, empty slot.
     */
    private final SolnoVexAppInfo appInfo;
    /** Page of the pager this item is shown on; -1 until the adapter pages the list. */
    private int pageIndex = -1;

    public FavouriteItem(SolnoVexAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public SolnoVexAppInfo getAppInfo() {
        return appInfo;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        // Any value is accepted; there is no range check.
        this.pageIndex = pageIndex;
    }
}
