/*
 * Feeds a RecyclerView a list whose first row is a description view and whose remaining rows are
 * widget previews, one per entry in widgets. Position 0 maps to the description type and position
 * n to widgets.get(n - 1). getItemCount adds one for the description, so a null or empty list
 * still shows that row. Each view holder sets only the field matching the view it was built with,
 * leaving the other null.
 */
package com.evmerel.launcher2.ui.allapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.WidgetInfo2;

import log2.Logger;

import java.util.List;

public class MoreWidgetDetailAdapter extends RecyclerView.Adapter<MoreWidgetDetailAdapter.DetailViewHolder> {
    private static final String TAG = "Launcher.MoreWidgetDetailAdapter";
    private static final int ITEM_TYPE_DESCRIPTION = 0;
    private static final int ITEM_TYPE_PREVIEW = 1;
    public Context context;
    public List<WidgetInfo2> widgets;

    public MoreWidgetDetailAdapter(Context context, List<WidgetInfo2> widgets) {
        this.context = context;
        this.widgets = widgets;
    }


    /**
     * The description row is inflated without a parent, so its XML root layout params are dropped;
     * preview rows are inflated against the parent without being attached.
     */
    @Override
    @NonNull
    public MoreWidgetDetailAdapter.DetailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        DetailViewHolder detailViewHolder = null;
        switch (viewType) {
            case ITEM_TYPE_DESCRIPTION:
                WidgetDetailItemDescription view =
                        (WidgetDetailItemDescription) LayoutInflater.from(context)
                                .inflate(R.layout.drawer_more_widget_detail_item_desc, null);
                detailViewHolder = new DetailViewHolder(view);
                break;
            case ITEM_TYPE_PREVIEW:
                Logger.debug(TAG, "onCreateViewHolder_ITEM_TYPE_PREVIEW");
                AllWidgetItemView buttonItemView = (AllWidgetItemView)LayoutInflater.from(context)
                        .inflate(R.layout.drawer_widget_of_one_line, viewGroup, false);
                detailViewHolder = new DetailViewHolder(buttonItemView);
                break;
        }
        return detailViewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull DetailViewHolder detailViewHolder, int position) {
        Logger.debug(TAG, "onBindViewHolder position =" + position);
        // The first item is the description, the rest are widgets.
        if (position < 1) {
            detailViewHolder.descriptionView.setDescriptionText(null);
        } else {
            // The index shifts by one to skip the description row, so position 1 binds
            // widgets.get(0).
            detailViewHolder.widgetView.bindWidget(widgets.get(position - 1),
                    3, null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The first position is the description, all others are widgets.
        return position < 1 ? ITEM_TYPE_DESCRIPTION : ITEM_TYPE_PREVIEW;
    }

    @Override
    public int getItemCount() {
        // One description row followed by one row per widget.
        return (widgets != null ? widgets.size() : 0) + 1;
    }

    /**
     * onBindViewHolder relies on getItemViewType having built this holder with the matching view,
     * because the other field is null.
     */
    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        public WidgetDetailItemDescription descriptionView;
        public AllWidgetItemView widgetView;
        public DetailViewHolder(WidgetDetailItemDescription view) {
            super(view);
            descriptionView = view;
        }

        public DetailViewHolder(AllWidgetItemView view) {
            super(view);
            widgetView = view;
        }
    }

}
