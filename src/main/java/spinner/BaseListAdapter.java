/*
 * Supplies the rows of a popup list. Each row's text comes from a TextFormatter applied to the
 * item at that position. The row layout is chosen by position, so the first and last rows get
 * extra top or bottom padding. The setters only store styling and selection state, which getView
 * reads while it builds a row, so a change shows on rows built afterward. checkMode picks the
 * coloring: 0 and 1 use a normal text color, and 2 marks the row at selectedIndex with a tick and
 * the tint color. Each getView call inflates a new row and holder.
 */
package spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import drawable.ItemBackgroundDrawable;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.widget.spinner.R;

import java.util.List;

/**
 * 列表Popwindow适配器
 *
 */
public class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Raw list; its size is the row count, and each entry is passed unchanged to the converter.
     */
    public final List items;  //数据源
    public final TextFormatter converter;
    /**
     * Only 0, 1 and 2 change row coloring in getView; any other value leaves textColor on every
     * row with no tick handling.
     */
    public int checkMode = 0; //默认无选中状态
    /**
     * Defaults to 0, so with checkMode 2 and no setSelectedIndex call the first row is ticked.
     */
    public int selectedIndex; //选中项
    /**
     * Applied to every row first, but later overridden: it stays only when checkMode is outside 0
     * to 2, or on the selected row in mode 2 when tintColor is 0.
     */
    public int textColor;
    /**
     * Zero means no tint: the tick keeps its resource colors and the selected row's text keeps
     * textColor.
     */
    public int tintColor;
    /**
     * Zero means the color resource is used instead, so fully transparent black cannot be chosen
     * as an explicit color.
     */
    public int normalTextColor = 0;
    /**
     * Optional; when set it needs an entry for every position, because getView reads it by row
     * index.
     */
    public List<String> descriptions;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Passed to each row background's setup.
     */
    public boolean rippleEnabled = true;

    public BaseListAdapter(Context context, List items, int textColor, TextFormatter converter) {
        this.context = context;
        this.converter = converter;
        this.textColor = textColor;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public BaseListAdapter(Context context, List items, List<String> descriptions, int textColor, TextFormatter converter) {
        this.context = context;
        this.converter = converter;
        this.textColor = textColor;
        this.items = items;
        this.descriptions = descriptions;
        this.inflater = LayoutInflater.from(context);
    }

    //没有选中样式的item颜色
    public void setNormalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
    }

    public void setCheckMode(int checkMode) {
        this.checkMode = checkMode;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 设置选中item的颜色
     * @param tintColor
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 第一个item有透明的paddingTop，中间的item不需要padding，最后一个item有paddingBottom，只有一个item时上下都有
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 to 3).
        return 4;
    }

    //将第一个和最后一个设为特殊的type，以设置top，bottom的透明padding，其他的没有
    @Override
    public int getItemViewType(int position) {
        // Example: with 3 items, positions 0, 1 and 2 get types 0, 1 and 2; with 2 items they get
        // 0 and 2; a single item gets 3.
        if (position == 0) {
            if (getCount() == 1) {
                return 3;
            }
            return 0;
        }
        else if (position == getCount() - 1) {
            return 2;
        }
        return 1;
    }

    //0用于top的padding，1没有padding，2用于bottom的padding，3用于top和bottom都有
    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        // The type decides which padded layout is inflated, so the padding follows the row's place
        // in the list.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                convertView = inflater.inflate(R.layout.torviria_spinner_item_top_padding_rom13_0, null);
                break;
            case 2:
                convertView = inflater.inflate(R.layout.torviria_spinner_item_bottom_padding_rom13_0, null);
                break;
            case 3:
                convertView = inflater.inflate(R.layout.torviria_spinner_item_top_bottom_padding_rom13_0, null);
                break;
            case 1:
            default:
                convertView = inflater.inflate(R.layout.torviria_spinner_item_no_padding_rom13_0, null);
                break;
        }
        ViewHolder holder = new ViewHolder();
        holder.textView = convertView.findViewById(R.id.list_popup_item);
        holder.iconView = convertView.findViewById(R.id.list_popup_item_tick);
        holder.rootView = convertView;
        convertView.setTag(holder);

        // The converter is called without type checks, so it must accept whatever the raw items
        // list holds.
        holder.textView.setText(converter.convert(getItem(position)));

        VTextWeightUtils.setTextWeight60(holder.textView);;
        // The size is in scaled pixels, the unit that TextView.setTextSize(float) uses.
        holder.textView.setTextSize(15);
        if(descriptions!=null){
            holder.textView.setContentDescription(descriptions.get(position));
        }
        holder.textView.setTextColor(textColor);

        // Each row gets its own new background drawable, built from the selector color.
        ItemBackgroundDrawable itemBackgroundDrawable = new ItemBackgroundDrawable(context, VResUtils.getColor(context, R.color.torviria_vspinner_item_background_selector_color_rom13_0));
        itemBackgroundDrawable.setup(context, rippleEnabled);
        holder.rootView.setBackground(itemBackgroundDrawable);
        if (checkMode == 0 || checkMode == 1) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.torviria_vspinner_item_normal_text_color_rom13_0));
            // A nonzero normalTextColor replaces the resource color that was just set.
            if (normalTextColor != 0) {
                holder.textView.setTextColor(normalTextColor);
            }
        } else if (checkMode == 2) {
            if (selectedIndex == position) {
                // The vector can come back null; that case, and the untinted case, fall back to
                // setting the tick resource directly.
                VectorDrawableCompat drawableCompat = VectorDrawableCompat.create(context.getResources(), R.drawable.torviria_vspinner_tick_rom13_0, null);
                if (drawableCompat != null && tintColor != 0) {
                    drawableCompat.setTint(tintColor);
                    holder.iconView.setBackground(drawableCompat);
                }else {
                    holder.iconView.setBackgroundResource(R.drawable.torviria_vspinner_tick_rom13_0);
                }
                if (tintColor != 0) {
                    holder.textView.setTextColor(tintColor);
                }
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the tick's space, so unselected text stays
                // aligned with the selected row.
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.textView.setTextColor(context.getResources().getColor(R.color.torviria_vspinner_item_normal_text_color_rom13_0));
                if (normalTextColor != 0) {
                    holder.textView.setTextColor(normalTextColor);
                }
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        public ImageView iconView;
        public TextView textView;
        public View rootView;
    }
}
