/*
 * Shows widget provider details in a RecyclerView, one card per provider. The constructor copies
 * the given providers and reads preview sizes from the shared widget size config, falling back to
 * dimension resources when there is none. For each card, binding applies the preview to the
 * content view and fills the label and description. It hides the text block when both are empty,
 * hides the recommend badge and title view, and sizes the detail view from the widget's row span.
 * Each card also receives a WidgetItemTag built from its provider.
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
import com.evmerel.fenvatec.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class VSAllNewWidgetDetailAdapter extends RecyclerView.Adapter {

    private final String logTag = "Launcher.AllNewWidgetDetailAdapter";
    private Context context = null;
    /**
     * The adapter's own list: the constructor adds the caller's entries into it, so later changes
     * to the caller's list are not seen here.
     */
    private List<AppWidgetProviderInfo> itemInfos = new ArrayList<>();
    private int previewWidth;
    private int previewHeight;
    private int previewWidthNew;
    private int previewHeightNew;
    private int previewOffsetNew;

    public VSAllNewWidgetDetailAdapter(Context context, List<AppWidgetProviderInfo> items) {
        this.context = context;
        itemInfos.clear();
        itemInfos.addAll(items);
        Logger.log(logTag, "construct mItemInfoList = " + itemInfos.size());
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

    public NewWidgetDetailViewHolder createDetailViewHolder(ViewGroup parent, int viewType) {
        NewWidgetDetailViewHolder viewHolder;
        // Inflated with no parent, so root layout attributes from the XML are not applied; parent
        // and viewType are not used.
        VSWidgetDetailItemView itemView = (VSWidgetDetailItemView) LayoutInflater.from(context).inflate(R.layout.widget_detail_item_view, null);
        viewHolder = new NewWidgetDetailViewHolder(itemView);
        return viewHolder;
    }

    public void bindDetailViewHolder(NewWidgetDetailViewHolder holder, int position) {
        Logger.log(logTag, "onBindViewHolder position =" + position);
        AppWidgetProviderInfo providerInfo = itemInfos.get(position);
        // A null entry only logs and leaves the holder showing whatever it was last bound to.
        if (providerInfo != null) {
            Logger.log(logTag, "onBindViewHolder providerInfo label = " + providerInfo.label);

            // A new scaler is built on each bind, using the older preview width and height. The
            // false flag and 1.0 differ from VSAllWidgetDetailAdapter, which passes columnCount ==
            // 3 and 0.7.
            WidgetPreviewScaler scaler = new WidgetPreviewScaler(new int[]{previewWidth, previewHeight});
            WidgetItemTag tag = new WidgetItemTag(providerInfo, null, null);

            scaler.applyPreview(providerInfo, holder.view.getContentView(), false, 1.0f);

            String label = VSAllWidgetRecyclerAdapterOS2.getWidgetLabel(providerInfo);
            // An empty or null label hides the title. setText still runs so a recycled holder does
            // not keep the previous widget's text.
            if (TextUtils.isEmpty(label)) {
                holder.view.getTextWidgetDetailTitleName().setVisibility(View.GONE);
            } else {
                holder.view.getTextWidgetDetailTitleName().setVisibility(View.VISIBLE);
            }
            holder.view.getTextWidgetDetailTitleName().setText(label);
            holder.view.getTextWidgetDetailDescription().setAlpha(0.4f);
            String description = VSAllWidgetRecyclerAdapterOS2.getWidgetDescription(providerInfo);
            if (TextUtils.isEmpty(description)) {
                holder.view.getTextWidgetDetailDescription().setVisibility(View.GONE);
            } else {
                holder.view.getTextWidgetDetailDescription().setVisibility(View.VISIBLE);
            }
            holder.view.getTextWidgetDetailDescription().setText(description);
            // Must run after both visibility updates above: the whole title block is hidden only
            // when label and description are both GONE.
            if (holder.view.getTextWidgetDetailTitleName().getVisibility() == View.GONE  && holder.view.getTextWidgetDetailDescription().getVisibility() == View.GONE) {
                holder.view.getLinearTitle().setVisibility(View.GONE);
            } else {
                holder.view.getLinearTitle().setVisibility(View.VISIBLE);
            }
            // The recommend badge and title view are hidden for every item in this adapter,
            // whereas VSAllWidgetDetailAdapter shows the badge for rank type 1.
            holder.view.getTextRecommend().setVisibility(View.GONE);
            holder.view.getTitleView().setVisibility(View.GONE);
            int[] size = WidgetSizeCalculator.getWidgetSpan(providerInfo);
            RelativeLayout.LayoutParams dlp = (RelativeLayout.LayoutParams) holder.view.getDetailView().getLayoutParams();
            // The row span is raised to at least 2. With previewHeightNew 100 and previewOffsetNew
            // 20, a span of 1 or 2 gives 220 and a span of 3 gives 320.
            int widgetHeight = size[1] >= 2 ? size[1] : 2;
            dlp.height = previewHeightNew * widgetHeight
                    + previewOffsetNew;
            dlp.width = previewWidthNew;
            // -1 is RelativeLayout.TRUE, so the detail view is centered in its parent.
            dlp.addRule( RelativeLayout.CENTER_IN_PARENT, -1 );
            // The layout params were changed in place, so a layout pass is requested for the new
            // size to take effect.
            holder.itemView.requestLayout();

            // Later code can get the provider for a card through this tag.
            holder.itemView.setTag( tag ) ;
        } else {
            Logger.log(logTag, "onBindViewHolder providerInfo == null");
        }

    }

    @Override
    public int getItemCount() {
        int size = itemInfos.size();
        // Logs on every call, and RecyclerView calls this often.
        Logger.log(logTag, "getItemCount = " +size);
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDetailViewHolder((NewWidgetDetailViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDetailViewHolder(parent, viewType);
    }

    /**
     * Keeps the item view typed as VSWidgetDetailItemView so the bind code can reach its child
     * accessors without casting.
     */
    public static class NewWidgetDetailViewHolder extends RecyclerView.ViewHolder{
        VSWidgetDetailItemDescription description = null;
        VSWidgetDetailItemView view = null;

        public NewWidgetDetailViewHolder(VSWidgetDetailItemView view) {
            super(view);
            this.view = view;
        }

    }

}
