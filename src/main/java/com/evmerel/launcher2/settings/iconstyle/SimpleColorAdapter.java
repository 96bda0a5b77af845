/*
 * Feeds a list of wallpaper style choices with one description header. Adapter position 0 is the
 * header and position p maps to items[p - 1], so getItemCount is items.size() + 1, and every index
 * given to listeners or labels is an item index. Selection lives in each item's opened flag:
 * setSelectedPosition sets it and onBindViewHolder reads it, while taps only report through
 * OnItemSelectListener. While the data service is busy, item 0 is drawn dimmed and taps on it may
 * be refused with a toast.
 */
package com.evmerel.launcher2.settings.iconstyle;

import android.content.Context;
import android.graphics.drawable.VectorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.launcher2.R;

import java.util.List;

import app.launcher.accessibility.TalkBackManager;
import app.launcher.style.PelsaLiaManager;
import app.nightmode.NightModeHelper;
import app.util3.LauncherUtilities;
import app.wallpaper.WallpaperColorAbsorbManager;
import app.style.WallpaperStyleItem;

public class SimpleColorAdapter extends RecyclerView.Adapter<SimpleColorAdapter.ItemViewHolder> {
    public Context context;
    public List<WallpaperStyleItem> items;
    public OnItemSelectListener listener;
    /**
     * One drawable shared by every bound check icon; it is tinted with themeColor on each bind.
     */
    public VectorDrawable checkDrawable;
    /**
     * Holds an item index, not an adapter position; only setSelectedPosition changes it.
     */
    public int selectedPosition = 0;
    /**
     * Read once in the constructor, so this adapter does not pick up later system color changes.
     */
    public int themeColor;

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param items   数据列表
     */
    public SimpleColorAdapter(Context context, List<WallpaperStyleItem> items) {
        this.context = context;
        this.items = items;
        themeColor = WallpaperColorAbsorbManager.getSystemColorForMode();
        checkDrawable = (VectorDrawable) AppCompatResources.getDrawable(context, R.drawable.ic_check_default);
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Marks only the item at this index as opened, clears the rest and then rebinds every row. An
     * index outside 0..size-1 leaves none opened; for example, with 6 items an index of 6 clears
     * all.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setOpened(selectedPosition == i);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, the header, gets type 0.
        if (position < 1) {
            return 0;
        }
        return 1;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewHolder itemViewHolder = null;
        View view;
        switch (viewType) {
            case 0:
                // The header layout's root must be a SimpleColorItemDescription, both for this
                // cast and for the header ViewHolder constructor.
                SimpleColorItemDescription desView = (SimpleColorItemDescription) LayoutInflater.from(context)
                        .inflate(R.layout.layout_simple_color_des_item, parent, false);
                itemViewHolder = new ItemViewHolder(desView);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.layout_simple_color_item, parent, false);
                itemViewHolder = new ItemViewHolder(view);


                break;
        }

        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            holder.description.setDescriptionText(null);

            ViewGroup.LayoutParams layoutParams = holder.label.getLayoutParams();
            // More than six items switch the header label to the _simple width dimension; the same
            // threshold sizes the item rows below.
            if (items.size() > 6) {
                layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.icon_style_simple_des_item_w_simple);
            } else {
                layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.icon_style_simple_des_item_w);
            }
            holder.label.setLayoutParams(layoutParams);
        } else {
            // Skips past the header: adapter position 3 binds items[2].
            int index = position - 1;
            WallpaperStyleItem item = items.get(index);
            holder.iconView.setImageDrawable(item.getIcon());
            NightModeHelper.disableNightMode(holder.iconView);
            boolean isSelected = item.isOpened();
            holder.checkIcon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

            // Adapter position 1 is item 0, the item refused while the data service is busy. Alpha
            // is set back to 1 otherwise because holders are recycled.
            if (position == 1 && LauncherUtilities.isDataServiceBusy()) {
                // 服务忙时第一项显示为置灰
                holder.iconView.setAlpha(0.3f);
                holder.checkIcon.setAlpha(0.3f);
            } else {
                holder.iconView.setAlpha(1f);
                holder.checkIcon.setAlpha(1f);
            }

            ViewGroup.LayoutParams layoutParams = holder.itemContainer.getLayoutParams();
            if (items.size() > 6) {
                layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.icon_style_simple_item_w_h_simple);
                layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.icon_style_simple_item_w_h_simple);
            } else {
                layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.icon_style_simple_item_w_h);
                layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.icon_style_simple_item_w_h);
            }

            // Every holder shows this same drawable instance, tinted with the one themeColor.
            checkDrawable.setTint(themeColor);
            holder.checkIcon.setImageDrawable(checkDrawable);
            holder.itemContainer.setLayoutParams(layoutParams);
            bindDescription(holder.itemContainer, isSelected, index);
        }
    }

    /**
     * Both branches set the same content description from getItemLabel. They differ only in the
     * TalkBack checkable state and in passing the switch_off string when the item is unchecked.
     */
    public final void bindDescription(View itemContainer, boolean checked, int index) {
        if (checked) {
            itemContainer.setContentDescription(getItemLabel(index));
            TalkBackManager.setCheckableDelegate(itemContainer, context.getString(R.string.icon_style_clock), null, true, true);
        } else {
            itemContainer.setContentDescription(getItemLabel(index));
            TalkBackManager.setCheckableDelegate(itemContainer, context.getString(R.string.icon_style_clock), context.getString(R.string.switch_off),
                    false, true);
        }
    }


    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    /**
     * Header holders fill only description and label, and item holders fill only the container,
     * icon and check views, so each field is null in the other kind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemContainer;
        public ImageView iconView;
        public ImageView checkIcon;
        public TextView label;
        public SimpleColorItemDescription description;

        public ItemViewHolder(@NonNull SimpleColorItemDescription itemView) {
            super(itemView);
            this.description = itemView;
            label = description.findViewById(R.id.label);
        }

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.item_container);
            checkIcon = itemView.findViewById(R.id.ic_selected);
            iconView = itemView.findViewById(R.id.sc_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = getAdapterPosition() - 1; // 减去头部描述项
                    // While busy, item 0 is refused unless the current icon style is 1 or 3, in
                    // which case the tap does nothing at all; other items are reported as usual.
                    if (LauncherUtilities.isDataServiceBusy()) {
                        if (index == 0) {
                            if (PelsaLiaManager.getInstance().getIconStyle() != 1 && PelsaLiaManager.getInstance().getIconStyle() != 3) {
                                setItemState(v, false, false);
                                Toast.makeText(context, context.getString(R.string.wallpaper_settings_generating_tips), Toast.LENGTH_SHORT).show();
                            }
                        } else if (listener != null) {
                            // The third argument is always false for taps.
                            listener.onItemSelected(v, index, false);
                            TalkBackManager.getInstance().sendAnnouncement(LauncherUtilities.concatToString(context.getString(R.string.have_chosen), getItemLabel(index)));
                        }
                    } else if (listener != null) {
                        listener.onItemSelected(v, index, false);
                        TalkBackManager.getInstance().sendAnnouncement(LauncherUtilities.concatToString(context.getString(R.string.have_chosen), getItemLabel(index)));
                    }

                }
            });
        }
    }

    /**
     * 更新子ITEM选中状态
     */
    public final void setItemState(View v, boolean invisible, boolean visible) {
        ImageView icon = v.findViewById(R.id.sc_icon);
        ImageView checkIcon = v.findViewById(R.id.ic_selected);

        // With invisible true, the icon is fully opaque and the check mark follows visible. With
        // invisible false, the icon drops to 0.3 alpha and the check is hidden whatever visible
        // says, as in the busy-refusal call with (false, false).
        if (invisible) {
            icon.setAlpha(1f);
            if (visible) {
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                checkIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            icon.setAlpha(0.3f);
            checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Indices 0 and 1 get fixed labels; any other index formats icon_style_clock_simple with index
     * + 1, so index 4 yields the string for 5.
     */
    public final String getItemLabel(int index) {
        String label = context.getString(R.string.icon_style_clock_simple, index + 1);
        if (index == 0) {
            label = context.getString(R.string.icon_special_label);
        } else if (index == 1) {
            label = context.getString(R.string.icon_new_label);
        }

        return label;
    }

    /**
     * position is the item index with the header already subtracted.
     */
    public interface OnItemSelectListener {
        void onItemSelected(View v, int position, boolean isFromCpsPS);
    }
}
