/*
 * Compares two snapshots of widget lists for DiffUtil. The constructor copies both lists into new
 * ArrayLists, so later changes to the caller's lists do not affect a diff in progress. Items are
 * matched by layout type alone, and their contents are compared with equals.
 */
package com.evmerel.launcher2.ui.allapps;

import androidx.recyclerview.widget.DiffUtil;

import com.evmerel.launcher2.data.info.WidgetInfo2;

import java.util.ArrayList;
import java.util.List;

public class AllWidgetDiffCallback extends DiffUtil.Callback {
    public List<WidgetInfo2> oldList;
    public List<WidgetInfo2> newList;

    /**
     * Callback used in DiffUtil while calculating the difference between two lists.
     *
     * @param oldList The old list of widgets.
     * @param newList The new list of widgets.
     */
    public AllWidgetDiffCallback(List<WidgetInfo2> oldList,
            List<WidgetInfo2> newList) {
        // The clear calls run on new, empty lists; a null argument makes addAll throw.
        this.oldList = new ArrayList<>();
        this.newList = new ArrayList<>();
        this.oldList.clear();
        this.newList.clear();
        this.oldList.addAll(oldList);
        this.newList.addAll(newList);
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    /**
     * Any two non-null entries with the same layout type count as the same item, whatever else
     * differs, and DiffUtil then asks areContentsTheSame to decide whether the item changed. An
     * out-of-range position or a null entry counts as a different item.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        if (oldItemPosition >= oldList.size()) return false;
        if (newItemPosition >= newList.size()) return false;
        WidgetInfo2 oldItem = oldList.get(oldItemPosition);
        WidgetInfo2 newItem = newList.get(newItemPosition);
        if (oldItem == null || newItem == null) return false;
        if (oldItem.getLayoutType() != newItem.getLayoutType()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        if (oldItemPosition >= oldList.size()) return false;
        if (newItemPosition >= newList.size()) return false;
        WidgetInfo2 oldItem = oldList.get(oldItemPosition);
        // Contents match only when WidgetInfo2.equals says the two entries are equal.
        return oldItem.equals(newList.get(newItemPosition));
    }
}
