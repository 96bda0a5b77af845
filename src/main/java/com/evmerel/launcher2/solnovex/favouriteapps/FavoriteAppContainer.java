package com.evmerel.launcher2.solnovex.favouriteapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evmerel.launcher2.solnovex.model.FavouriteItem;

import java.util.List;

import app.remote.SolnoVexAppInfo;
import log2.Logger;

/**
 * One page of the favourite-apps pager: a row of up to FavoriteTotalLayout.getNumPerContainer()
 * FavoriteApp entries, each bound to the SolnoVex app it shows so a late icon reaches it.
 */
public class FavoriteAppContainer extends LinearLayout {
    private static final String TAG = "SolnoVex.FavoriteAppContainer";
    /** Page of the pager this container shows. */
    private int page = -1;

    public FavoriteAppContainer(Context context) {
        this(context, null);
    }

    public FavoriteAppContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteAppContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /** Shows the items of the given page, one equally wide entry each; extra entries are hidden. */
    public void setItems(List<FavouriteItem> items, int page) {
        this.page = page;
        int count = items == null ? 0 : items.size();
        Logger.d(TAG, "setItems page=" + page + ", count=" + count);
        // At least getNumPerContainer() slots, so a short page keeps the same slot widths. For
        // example, 2 items on a 4-slot page give 4 children, the last 2 invisible. Children are
        // never removed, so the count only grows.
        int slots = Math.max(count, FavoriteTotalLayout.getNumPerContainer());
        while (getChildCount() < slots) {
            FavoriteApp app = new FavoriteApp(getContext());
            app.setGravity(Gravity.CENTER_HORIZONTAL);
            app.setSingleLine(true);
            addView(app, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        for (int i = 0; i < getChildCount(); i++) {
            FavoriteApp view = (FavoriteApp) getChildAt(i);
            if (i >= count) {
                // A slot past the items is cleared and made INVISIBLE, keeping its share of the
                // row.
                view.setText(null);
                view.setIcon(null, false);
                view.setVisibility(INVISIBLE);
                continue;
            }
            SolnoVexAppInfo info = items.get(i).getAppInfo();
            view.setVisibility(VISIBLE);
            // An item without app info still takes a visible, empty slot.
            if (info == null) {
                view.setText(null);
                view.setIcon(null, false);
                continue;
            }
            view.setText(info.getTitle());
            view.setIcon(info.getIconDrawable(), false);
            // Binds the entry to the app, so an icon that downloads later can reach it.
            info.setFavoriteApp(view);
        }
    }
}
