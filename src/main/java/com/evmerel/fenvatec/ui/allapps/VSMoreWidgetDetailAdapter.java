/*
 * Lists a header description row followed by one regular widget row per entry of the supplied
 * list. Position 0 is type 0 and shows the header; position p≥1 is type 1 and shows entry p-1. A
 * null list counts as empty, giving just the header. The list is kept by reference, so changes to
 * it show up after a notify.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.data.info.WidgetEntry;
import com.evmerel.fenvatec.util.LogHelper;

import java.util.List;

public class VSMoreWidgetDetailAdapter extends RecyclerView.Adapter {
    private static final String TAG = "Launcher.MoreWidgetDetailAdapter";
    private Context context = null;
    private List<WidgetEntry> moreWidgets;

    public VSMoreWidgetDetailAdapter(Context c, List<WidgetEntry> widgets) {
        context = c;
        moreWidgets = widgets;
    }

    public DetailViewHolder createDetailViewHolder(ViewGroup parent, int viewType) {
        DetailViewHolder holder = null;
        switch (viewType) {
            case 0:
                // Inflated with a null root, so the layout's root layout_ attributes are not
                // applied and RecyclerView supplies default layout params.
                VSWidgetDetailItemDescription vsDetailItemDescription = (VSWidgetDetailItemDescription) LayoutInflater.from(context).inflate(R.layout.more_widget_head_description, null);
                holder = new DetailViewHolder(vsDetailItemDescription);
                break;
            case 1:
                LogHelper.AppLog.debug(TAG, "onCreateViewHolder_ITEM_TYPE_PREVIEW");
                VSAllWidgetItemView previewWidgetItem = (VSAllWidgetItemView) LayoutInflater.from(context).inflate(R.layout.all_widget_item, parent, false);
                holder = new DetailViewHolder(previewWidgetItem);
                break;
            default:
                break;
        }
        return holder;
    }

    public void bindDetailViewHolder(DetailViewHolder holder, int position) {
        LogHelper.AppLog.debug(TAG, "onBindViewHolder position =" + position);
        if (position < 1) {
            // The header text is reset to null on every bind.
            holder.descriptionItem.setDescriptionText(null);
        } else {
            // Offset by one for the header; bound with preview type 3 and no tip listener, so
            // these rows raise no tip requests.
            holder.previewItem.bindWidget(moreWidgets.get(position - 1), 3, null);
        }
    }

    @Override
    public int getItemCount() {
        int previewSize = 0;
        if (moreWidgets != null) {
            previewSize = moreWidgets.size();
        }
        LogHelper.AppLog.debug(TAG, "more widgets size: " + previewSize);
        return 1 + previewSize;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header.
        if (position < 1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindDetailViewHolder((DetailViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDetailViewHolder(parent, viewType);
    }

    /**
     * Holds whichever of the two views its constructor received; the other field stays null, so a
     * holder must be bound only at positions of its own type.
     */
    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        VSWidgetDetailItemDescription descriptionItem;
        VSAllWidgetItemView previewItem;

        public DetailViewHolder(VSAllWidgetItemView view) {
            super(view);
            previewItem = view;
        }

        public DetailViewHolder(VSWidgetDetailItemDescription view) {
            super(view);
            descriptionItem = view;
        }
    }
}
