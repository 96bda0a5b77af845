/*
 * Backs a list of sort options, one row per position up to itemCount, where positions 0, 1 and 2
 * get an icon, a title and accessibility text. The row whose position equals sortStatus is drawn
 * as selected and is tinted with the wallpaper-derived system colour when one is available. The
 * other rows follow night mode. setSortStatus stores the new selection and calls
 * notifyDataSetChanged, so the list rebinds every row through getView, where row height and the
 * header or footer spacer depend on whether the row is first, last or in between.
 */
package app.drawer;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.nightmode.NightModeHelper;
import app.wallpaper.WallpaperColorAbsorbManager;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;

import log2.Logger;

public class DrawerMenuSortAdapter extends BaseAdapter {
    public Context context;
    /**
     * Row count reported by getCount; getView also uses it to decide which position gets the
     * footer spacer.
     */
    public int itemCount;
    /**
     * Position of the selected row; it starts at 0, so the first row is drawn selected until
     * setSortStatus changes it.
     */
    public int sortStatus = 0;

    public DrawerMenuSortAdapter(Context context, int itemCount) {
        this.context = context;
        this.itemCount = itemCount;
    }

    public int getSortStatus() {
        return sortStatus;
    }

    /**
     * With a null context the call returns before storing the value or refreshing, so the
     * selection stays as it was.
     */
    public void setSortStatus(int sortStatus) {
        if (context == null) {
            return;
        }
        this.sortStatus = sortStatus;
        Logger.info("DrawerMenuSortAdapter", "setSortStatus status:" + sortStatus);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Items carry no data; the position itself serves as both item and id, and getView derives
        // everything from it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row once and caches its child views in a ViewHolder tag, so recycled rows
        // skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_menu_sort_list, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.drawer_menu_sort_title);
            holder.icon = convertView.findViewById(R.id.drawer_menu_sort_image);
            holder.headerView = convertView.findViewById(R.id.drawer_sort_list_view_header);
            holder.footerView = convertView.findViewById(R.id.drawer_sort_list_view_foot_view);
            holder.contentView = convertView.findViewById(R.id.drawer_sort_content_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position == sortStatus) {
            // A value of -1 is treated as no system colour: the icon keeps its own colours and the
            // title falls back to the active colour resource.
            int mode = WallpaperColorAbsorbManager.getSystemColorForMode();
            if (position == 0) {
                holder.icon.setImageResource(2131231614);
                if (mode != -1) {
                    // Takes the drawable that setImageResource just placed in the view, tints it
                    // with the system colour and sets it back on the view.
                    Drawable tintDrawable = holder.icon.getDrawable();
                    tintDrawable.setTint(mode);
                    holder.icon.setImageDrawable(tintDrawable);
                }
                holder.title.setText(context.getString(R.string.drawer_menu_sort_name));
                // The selected row's content description is the default_search_title string
                // followed by the option name, whereas unselected rows use the option name alone.
                holder.title.setContentDescription(context.getString(R.string.default_search_title) + context.getString(R.string.drawer_menu_sort_name));
            } else if (position == 1) {
                holder.icon.setImageResource(2131231617);
                if (mode != -1) {
                    Drawable tintDrawable = holder.icon.getDrawable();
                    tintDrawable.setTint(mode);
                    holder.icon.setImageDrawable(tintDrawable);
                }
                holder.title.setText(context.getString(R.string.drawer_menu_sort_name_letter));
                holder.title.setContentDescription(context.getString(R.string.default_search_title) + context.getString(R.string.drawer_menu_sort_name_letter));
            } else if (position == 2) {
                holder.icon.setImageResource(2131231611);
                if (mode != -1) {
                    Drawable tintDrawable = holder.icon.getDrawable();
                    tintDrawable.setTint(mode);
                    holder.icon.setImageDrawable(tintDrawable);
                }
                holder.title.setText(context.getString(R.string.drawer_menu_sort_frequent));
                holder.title.setContentDescription(context.getString(R.string.default_search_title) + context.getString(R.string.drawer_menu_sort_frequent));
            }
            if (mode != -1) {
                holder.title.setTextColor(mode);
            } else {
                holder.title.setTextColor(context.getColor(R.color.drawer_menu_sort_title_color_active));
            }
        } else {
            // Unselected rows choose the dark or light icon and title colour from NightModeHelper
            // on every bind, so a night mode change shows after the next rebind.
            if (position == 0) {
                holder.icon.setImageResource(NightModeHelper.isNightMode() ?  R.drawable.sort_alphabetical_dark  : R.drawable.sort_alphabetical_light);
                holder.title.setText(context.getString(R.string.drawer_menu_sort_name));
                holder.title.setContentDescription(context.getString(R.string.drawer_menu_sort_name));
            } else if (position == 1) {
                holder.icon.setImageResource(NightModeHelper.isNightMode() ? R.drawable.sort_letter_dark :  R.drawable.sort_letter_light);
                holder.title.setText(context.getString(R.string.drawer_menu_sort_name_letter));
                holder.title.setContentDescription(context.getString(R.string.drawer_menu_sort_name_letter));
            } else if (position == 2) {
                holder.icon.setImageResource(NightModeHelper.isNightMode() ? R.drawable.sort_frequency_dark :   R.drawable.sort_frequency_light);
                holder.title.setText(context.getString(R.string.drawer_menu_sort_frequent));
                holder.title.setContentDescription(context.getString(R.string.drawer_menu_sort_frequent));
            }
            if (NightModeHelper.isNightMode()) {
                holder.title.setTextColor(context.getColor(R.color.drawer_menu_sort_title_color_night_mode));
            } else {
                holder.title.setTextColor(context.getColor(R.color.drawer_menu_sort_title_color));
            }
        }
        // Spacing with itemCount 3: position 0 shows the header and gets base height plus top
        // margin, position 2 shows the footer and gets base height plus bottom margin, and
        // position 1 gets the base height only. With itemCount 1 the single row takes this first
        // branch, so it shows the header and no footer.
        if (position == 0) {
            holder.footerView.setVisibility(View.GONE);
            holder.headerView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = holder.contentView.getLayoutParams();
            params.height = context.getResources().getDimensionPixelSize(R.dimen.drawer_sort_content_view_height)
                    + context.getResources().getDimensionPixelSize(R.dimen.drawer_menu_sort_top_margin);
            holder.contentView.setLayoutParams(params);
        } else if (position == itemCount - 1) {
            holder.footerView.setVisibility(View.VISIBLE);
            holder.headerView.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = holder.contentView.getLayoutParams();
            params.height = context.getResources().getDimensionPixelSize(R.dimen.drawer_sort_content_view_height)
                    + context.getResources().getDimensionPixelSize(R.dimen.drawer_menu_sort_bottom_margin);
            holder.contentView.setLayoutParams(params);
        } else {
            holder.footerView.setVisibility(View.GONE);
            holder.headerView.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = holder.contentView.getLayoutParams();
            params.height = context.getResources().getDimensionPixelSize(R.dimen.drawer_sort_content_view_height);
            holder.contentView.setLayoutParams(params);
        }
        // The background colour and press-state animator are set on every bind, whether the row
        // was newly inflated or recycled.
        holder.contentView.setBackgroundColor(LauncherApplication.getInstance().getColor(R.color.sort_button_long_bg));
        holder.contentView.setStateListAnimator(AnimatorInflater.loadStateListAnimator(LauncherApplication.getInstance(), R.animator.drawer_menu_sort_adapter_button_state_anim));
        return convertView;
    }

    /**
     * Cache of one row's child views, stored as the row's tag.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView title;
        public View footerView;
        public View headerView;
        public View contentView;

        public ViewHolder() {

        }
    }
}
