/*
 * Holds one AllAppIcon as both the item view and a typed icon field, so the adapter binds it
 * without casting itemView.
 */
package com.evmerel.launcher2.ui.presenter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.ui.icon.AllAppIcon;

public class AllAppsViewHolder extends RecyclerView.ViewHolder {

    public AllAppIcon icon;

    public AllAppsViewHolder(@NonNull AllAppIcon itemView) {
        super(itemView);
        this.icon = itemView;
    }
}
