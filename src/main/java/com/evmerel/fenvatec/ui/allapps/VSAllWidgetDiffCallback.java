/*
 * Compares two snapshots of widget entries for DiffUtil. Both lists are copied into the callback's
 * own lists at construction, so later edits to the sources do not affect the diff. Items count as
 * the same when their item ids match, and their contents count as the same when equals holds.
 */
package com.evmerel.fenvatec.ui.allapps;

import androidx.recyclerview.widget.DiffUtil;

import com.evmerel.fenvatec.data.info.WidgetEntry;

import java.util.ArrayList;
import java.util.List;

public class VSAllWidgetDiffCallback extends DiffUtil.Callback {

    List<WidgetEntry> oldList = new ArrayList<>();
    List<WidgetEntry> newList = new ArrayList<>();

    public VSAllWidgetDiffCallback(List<WidgetEntry> oldList, List<WidgetEntry> newList) {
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

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Positions past either list end are treated as different rather than throwing.
        if (oldItemPosition >= oldList.size()) {
            return false;
        }
        if (newItemPosition >= newList.size()) {
            return false;
        }
        WidgetEntry oldItem = oldList.get(oldItemPosition);
        WidgetEntry newItem = newList.get(newItemPosition);

        // Matching ids let DiffUtil treat an entry as moved or changed instead of removed and
        // inserted.
        return oldItem.getItemId() == newItem.getItemId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Same bounds guard as areItemsTheSame.
        if (oldItemPosition >= oldList.size()) {
            return false;
        }
        if (newItemPosition >= newList.size()) {
            return false;
        }
        WidgetEntry oldItem = oldList.get(oldItemPosition);
        WidgetEntry newItem = newList.get(newItemPosition);
        // Relies on WidgetEntry.equals to decide whether a matched item needs rebinding.
        return oldItem.equals(newItem);
    }

}
