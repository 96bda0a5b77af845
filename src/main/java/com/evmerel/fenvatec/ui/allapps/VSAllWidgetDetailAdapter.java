/*
 * Shows widget provider details in a RecyclerView grid whose column count is fixed at
 * construction. Preview sizes come from the shared widget size config, or from dimension resources
 * when there is none. Binding applies the preview, with a different setting for three columns, and
 * fills the label and description. It hides the text block when both are empty and sizes the
 * detail view from the widget's row span. It shows a recommend badge only for providers ranked as
 * type 1. Unlike VSAllNewWidgetDetailAdapter, it uses the caller's list directly and accepts a
 * null list.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.ui.config.WidgetConfigManager;
import com.evmerel.fenvatec.ui.config.WidgetSizeConfig;
import com.evmerel.fenvatec.ui.menu.WidgetPreviewScaler;
import com.evmerel.fenvatec.ui.widget.WidgetItemTag;
import com.evmerel.fenvatec.ui.widgetsize.WidgetSizeCalculator;
import com.evmerel.fenvatec.util.WidgetRankUtil;
import com.evmerel.fenvatec.util.log.Logger;

import java.util.List;

public class VSAllWidgetDetailAdapter extends RecyclerView.Adapter {

    private List<AppWidgetProviderInfo> items = null;
    private Context context = null;
    /**
     * The default of 2 is always replaced by the constructor argument. It is read only to check
     * for a three-column layout.
     */
    private int columnCount = 2;
    private int previewWidth;
    private int previewHeight;
    private int previewWidthNew;
    private int previewHeightNew;
    private int previewOffsetNew;


    public VSAllWidgetDetailAdapter(Context context, List<AppWidgetProviderInfo> items, int columnCount) {
        this.context = context;
        // Keeps the caller's list rather than a copy, so edits to it appear on the next count or
        // bind once the adapter is notified.
        this.items = items;
        this.columnCount = columnCount;
        // Config values take priority; the dimen resources are read only when no WidgetSizeConfig
        // is available.
        WidgetSizeConfig config = WidgetConfigManager.getInstance().getWidgetSizeConfig();
        if (config != null) {
            previewWidth = config.getPreviewWidth();
            previewHeight = config.getPreviewHeight();
            previewWidthNew = config.getPreviewWidthNew();
            previewHeightNew = config.getPreviewHeightNew();
            previewOffsetNew = config.getPreviewOffsetNew();
        } else {
            Resources resources = context.getResources();
            previewWidth = resources.getDimensionPixelOffset(R.dimen.all_widget_detail_preview_width);
            previewHeight = resources.getDimensionPixelOffset(R.dimen.all_widget_detail_preview_height);

            previewWidthNew = resources.getDimensionPixelOffset(R.dimen.all_widget_detail_preview_width_new);
            previewHeightNew = resources.getDimensionPixelOffset(R.dimen.all_widget_detail_preview_height_new);
            previewOffsetNew = resources.getDimensionPixelOffset(R.dimen.all_widget_detail_preview_offset_new);
        }
    }

    public DetailViewHolder createDetailViewHolder(ViewGroup parent, int viewType) {
        DetailViewHolder viewHolder;
        // Inflated with no parent, so root layout attributes from the XML are not applied; parent
        // and viewType are not used.
        VSWidgetDetailItemView vsWidgetDetailItemView = (VSWidgetDetailItemView) LayoutInflater.from(context).inflate(R.layout.widget_detail_item_view, null);
        viewHolder = new DetailViewHolder(vsWidgetDetailItemView);
        return viewHolder;
    }

    public void bindDetailViewHolder(DetailViewHolder holder, int position) {
        // items is non-null whenever a bind happens, because getItemCount reports 0 for a null
        // list.
        AppWidgetProviderInfo providerInfo = items.get(position);
        if (providerInfo != null) {
            Logger.log("Launcher.AllWidgetDetailAdapter", "onBindViewHolder position =" + position + ":" + providerInfo + ":minWidth:" + providerInfo.minWidth + ":minHeight:" + providerInfo.minHeight);
            WidgetPreviewScaler scaler = new WidgetPreviewScaler(new int[]{previewWidth, previewHeight});
            WidgetItemTag tag = new WidgetItemTag(providerInfo, null, null);

            // The flag is true only when the grid has three columns; 0.7 is passed where the
            // new-widget adapter passes 1.0.
            scaler.applyPreview(providerInfo, holder.view.getContentView(), (columnCount == 3), 0.7f);

            String label = VSAllWidgetRecyclerAdapterOS2.getWidgetLabel(providerInfo);
            if (TextUtils.isEmpty(label)) {
                holder.view.getTextWidgetDetailTitleName().setVisibility(View.GONE);
            } else {
                holder.view.getTextWidgetDetailTitleName().setVisibility(View.VISIBLE);
            }
            // setText runs even when the title is hidden, clearing text left from a previous
            // binding of this recycled holder.
            holder.view.getTextWidgetDetailTitleName().setText(label);
            holder.view.getTextWidgetDetailDescription().setAlpha(0.4f);
            String description = VSAllWidgetRecyclerAdapterOS2.getWidgetDescription(providerInfo);
            if (TextUtils.isEmpty(description)) {
                holder.view.getTextWidgetDetailDescription().setVisibility(View.GONE);
            } else {
                holder.view.getTextWidgetDetailDescription().setVisibility(View.VISIBLE);
            }
            holder.view.getTextWidgetDetailDescription().setText(description);
            // Must follow both visibility updates above: the text block is hidden only when label
            // and description are both GONE.
            if (holder.view.getTextWidgetDetailTitleName().getVisibility() == View.GONE  && holder.view.getTextWidgetDetailDescription().getVisibility() == View.GONE) {
                holder.view.getLinearTitle().setVisibility(View.GONE);
            } else {
                holder.view.getLinearTitle().setVisibility(View.VISIBLE);
            }
            int[] size = WidgetSizeCalculator.getWidgetSpan(providerInfo);
            holder.view.getTitleView().setVisibility(View.GONE);
            RelativeLayout.LayoutParams dlp = (RelativeLayout.LayoutParams) holder.view.getDetailView().getLayoutParams();
            // The row span is raised to at least 2. With previewHeightNew 100 and previewOffsetNew
            // 20, a span of 1 gives 220 and a span of 4 gives 420.
            int widgetHeight = size[1] >= 2 ? size[1] : 2;
            dlp.height = previewHeightNew * widgetHeight
                    + previewOffsetNew;
            dlp.width = previewWidthNew;
            // -1 is RelativeLayout.TRUE, so the detail view is centered in its parent.
            dlp.addRule( RelativeLayout.CENTER_IN_PARENT, -1 );
            // holder.view is the same object as itemView, since the holder passes it to super; the
            // params were changed in place, so relayout is needed.
            holder.view.requestLayout();

            holder.view.setTag( tag ) ;
            // Set on every bind, so a recycled holder never keeps a badge from a previously ranked
            // widget.
            holder.view.getTextRecommend().setVisibility(WidgetRankUtil.getRankType(providerInfo) == 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        int size = 0;
        if (items != null) {
            size = items.size();
        }
        Logger.log("Launcher.AllWidgetDetailAdapter", "getItemCount size =" + size);
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDetailViewHolder((DetailViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDetailViewHolder(parent, viewType);
    }

    /**
     * Keeps the item view typed as VSWidgetDetailItemView so bind code can reach its child
     * accessors directly.
     */
    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        VSWidgetDetailItemDescription description = null;
        VSWidgetDetailItemView view = null;

        public DetailViewHolder(VSWidgetDetailItemView view) {
            super(view);
            this.view = view;
        }


    }
}
