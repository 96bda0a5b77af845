/*
 * Shows color swatches in a RecyclerView. Position 0 is the default entry, position 1 the
 * wallpaper entry, and later positions draw their first color as a filled circle. A click, when
 * the adapter is enabled, updates the selection flags, notifies the listener and announces the
 * choice for TalkBack. Binding sets the check mark, swatch size, dimming and accessibility text
 * from each model's selected and enable flags.
 */
package com.evmerel.launcher2.settings.commonelements;

import static com.evmerel.launcher2.settings.commonelements.CommonElementsSetting.DEFAULT_INDEX;
import static com.evmerel.launcher2.settings.commonelements.CommonElementsSetting.SECOND_INDEX;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.color.CommonElementsColorModel;
import app.launcher.accessibility.TalkBackManager;
import app.util3.LauncherUtilities;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.ui.CircleImageView;

import java.util.List;

import log2.Logger;

public class SystemColorAdapter extends RecyclerView.Adapter<SystemColorAdapter.ColorViewHolder> {

    private static final String TAG = "SystemColorAdapter";

    public Context context;

    public ColorSelectListener listener;

    public List<CommonElementsColorModel> colors;

    /**
     * Starts false, so setEnabled(true) is needed before any click selects. While false, every
     * entry is drawn at 30% alpha.
     */
    public boolean enabled;

    public interface ColorSelectListener{
        void onColorSelected(int position);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView colorView;

        public ImageView checkView;

        public RelativeLayout container;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_item);
            checkView = itemView.findViewById(R.id.color_item_select);
            container = itemView.findViewById(R.id.color_item_container);
            colorView.setOnClickListener(view -> onItemClick(view));
        }

        /**
         * Guards run in order: adapter disabled, stale position, already selected, then disabled
         * default entry. Only the last gives the user feedback, a toast.
         */
        private void onItemClick(View view){
            if (!enabled){
                Logger.d(TAG,"not support set color");
                return;
            }
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION){
                Logger.e(TAG,"position == -1");
                return;
            }
            CommonElementsColorModel item = colors.get(position);
            if (item.isSelected()){
                Logger.d(TAG,"this item selected");
                return;
            }
            if (position == DEFAULT_INDEX && !item.isEnable()){
                Toast.makeText(context,context.getString(R.string.default_color_toast),Toast.LENGTH_SHORT).show();
                return;
            }
            // Flags are updated before the listener runs, so it sees the new selection. The spoken
            // announcement only happens when a listener is set.
            selectPosition(position);
            if (listener != null){
                listener.onColorSelected(position);

                TalkBackManager.getInstance().sendAnnouncement(LauncherUtilities.concatToString(context.getString(R.string.pelsalia_select), ",", getDescription(position)));
            }
        }

    }

    public SystemColorAdapter(Context context, List<CommonElementsColorModel> colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is drawn.
        return colors != null ? colors.size() : 0;
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Clears every other flag, so at most one item stays selected, then rebinds the whole list. An
     * out-of-range position, e.g. -1, clears every selection. A null list is not handled.
     */
    public void selectPosition(int position) {
        for (int i = 0; i < colors.size(); i++) {
            CommonElementsColorModel item = colors.get(i);
            item.setSelected((i == position));
        }
        notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        CommonElementsColorModel item = colors.get(position);
        // The drawable is cleared for color entries because holders are recycled; one that showed
        // position 0 would otherwise keep the default image over the circle color.
        if (position == DEFAULT_INDEX) {
            holder.colorView.setImageResource(R.drawable.default_color);
        } else if (position == SECOND_INDEX) {
            holder.colorView.setImageResource(R.drawable.preview_wallpaper_color);
        } else {
            holder.colorView.setImageDrawable(null);
            holder.colorView.setCircleBackgroundColor(item.getFirstColor());
        }

        boolean selected = item.isSelected();
        holder.checkView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        ViewGroup.LayoutParams params = holder.container.getLayoutParams();
        // More than 6 entries use the v-size swatch, otherwise the m-size; for example, 7 colors
        // all get the v size.
        if (colors.size() > 6){
            params.height = context.getResources().getDimensionPixelSize(R.dimen.common_material_colorwheel_color_v_px);
            params.width = context.getResources().getDimensionPixelSize(R.dimen.common_material_colorwheel_color_v_px);
        }else{
            params.height = context.getResources().getDimensionPixelSize(R.dimen.common_material_colorwheel_color_m_px);
            params.width = context.getResources().getDimensionPixelSize(R.dimen.common_material_colorwheel_color_m_px);
        }
        holder.container.setLayoutParams(params);

        // A disabled default entry stays dimmed even while the adapter is enabled; every other
        // entry follows the enabled flag.
        if (position == DEFAULT_INDEX && !colors.get(DEFAULT_INDEX).isEnable()) {
            holder.colorView.setAlpha(0.3f);
            holder.checkView.setAlpha(0.3f);
        } else {
            holder.colorView.setAlpha(enabled ? 1.0f : 0.3f);
            holder.checkView.setAlpha(enabled ? 1.0f : 0.3f);
        }

        // Selected entries prefix the page name and take the radio role; unselected ones add a
        // click-to-select hint.
        if (selected){
            holder.container.setContentDescription(LauncherUtilities.concatToString(context.getString(R.string.pelsalia_common_elements), getDescription(position)));
            TalkBackManager.setRoleDescription(holder.container, context.getString(R.string.accessibility_role_radio));
        }else{
            holder.container.setContentDescription(getDescription(position));
            TalkBackManager.setClickDescription(holder.container, context.getString(R.string.accessibility_role_radio), context.getString(R.string.pelsalia_click_to_select));
        }
    }

    /**
     * Position 0 and 1 have fixed names; others pass position + 1 to the format, so position 2 is
     * named with 3.
     */
    public final String getDescription(int position){
        String desc;
        if (position == 0) {
            desc = context.getString(R.string.color_default_name);
        } else if (position == 1) {
            desc = context.getString(R.string.color_wallpaper_name);
        } else {
            desc = String.format(context.getString(R.string.color_shop_name), (position + 1));
        }
        return desc;
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's layout attributes; onBindViewHolder sets
        // the container size on every bind.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_elements_color_item,null);
        return new ColorViewHolder(view);
    }

    /**
     * Only guards a null or empty list; a non-empty list still needs position in range.
     */
    public CommonElementsColorModel getItem(int position){
        if (colors != null && colors.size() > 0){
            return colors.get(position);
        }
        return null;
    }

    public CommonElementsColorModel getSelectedItem(){
        if (colors != null && colors.size() > 0){
            for (int i = 0; i < colors.size(); i++) {
                CommonElementsColorModel item = colors.get(i);
                if (item.isSelected()) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first selected index, or DEFAULT_INDEX when nothing is selected or the list is
     * empty, so both cases look the same to callers.
     */
    public int getSelectedPosition() {
        int select = DEFAULT_INDEX;
        if (colors != null && colors.size() > 0) {
            for (int i = 0; i < colors.size(); i++) {
                CommonElementsColorModel item = colors.get(i);
                if (item.isSelected()) {
                    select = i;
                    break;
                }
            }
        }
        return select;
    }

    /**
     * Changes the default entry's enable flag, not its selection. When false, the entry is dimmed
     * and clicks show a toast. The list must hold at least one item.
     */
    public void setDefaultSelected(boolean defaultSelected) {
        colors.get(DEFAULT_INDEX).setEnable(defaultSelected);
    }

}
