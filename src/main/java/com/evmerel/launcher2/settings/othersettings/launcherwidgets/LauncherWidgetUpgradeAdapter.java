/*
 * Binds the widget list held by WidgetsModel into RecyclerView rows of
 * LauncherWidgetUpgradeItemView, each with its own upgrade button. The list is fetched once in the
 * constructor and read on every count and bind. Changes made to that list object therefore show
 * after a notify call.
 */
package com.evmerel.launcher2.settings.othersettings.launcherwidgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.AppInfoItem;
import com.evmerel.launcher2.foldernamerecommend.NetworkStateListener;
import com.evmerel.launcher2.ui.widget.LauncherWidgetUpgradeItemView;
import com.torviria.widget.button.VButton;

import java.util.List;

import widget2.WidgetsModel;

public class LauncherWidgetUpgradeAdapter extends RecyclerView.Adapter<LauncherWidgetUpgradeAdapter.WidgetViewHolder> {
    public List<AppInfoItem> widgets;
    public Context mContext;
    public LayoutInflater inflater;


    public LauncherWidgetUpgradeAdapter(@NonNull Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        widgets = WidgetsModel.getInstance().getWidgetList();
    }

    /**
     * Item ids are just positions, so an item's id changes when items move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root must be a LauncherWidgetUpgradeItemView, or this cast fails.
        LauncherWidgetUpgradeItemView itemView = (LauncherWidgetUpgradeItemView) inflater.inflate(R.layout.launcher_widget_upgrade_item_view, parent, false);
        VButton applyBtn = itemView.findViewById(R.id.item_button);
        // The listener is attached once per created view and calls handleButtonClick on that same
        // view with 1, where the screen's header button passes 0. Without a network it only shows
        // a toast.
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(NetworkStateListener.getInstance().getCurrentNetworkType() == NetworkStateListener.NetworkType.NETWORK_NONE)) {
                    itemView.handleButtonClick(mContext, 1);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.network_status_none), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return new WidgetViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        // The position must be within the list size reported by getItemCount.
        AppInfoItem appInfoItem = widgets.get(position);
        holder.widgetView.bindData(appInfoItem);
    }

    @Override
    public int getItemCount() {
        return widgets.size();
    }

    public static class WidgetViewHolder extends RecyclerView.ViewHolder {
        public LauncherWidgetUpgradeItemView widgetView;

        public WidgetViewHolder(@NonNull LauncherWidgetUpgradeItemView itemView) {
            super(itemView);
            widgetView = itemView;
        }
    }
}
