/*
 * Turns a list of launcher items into icon cells for an AdapterView, each showing a square icon
 * and an accessibility description. getView reuses a cell already tagged with the same item and
 * otherwise inflates a fresh one. The icon depends on the item kind: dynamic, morph and
 * shortcut-folder items get theirs from the icon manager, and other items have their own drawable
 * copied into a bitmap. Items with a component then have the icon redrawn by the system icon
 * processor.
 */
package app.uninstall2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;

import app.util3.BitmapUtils;
import app.util3.CopyableBitmapDrawable;

import calendar.icon.DynamicIconBase;

import icon.IconProcessUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class IconAdapter extends BaseAdapter {

    public List<ItemInfo2> items;

    public Context context;
    public int iconSize;


    public IconAdapter(Context context, List<ItemInfo2> items){
        // Copies the list, so later changes to the caller's list are not seen by this adapter.
        this.items = new ArrayList<>(items);
        this.context = context;
        // Icon edge length in pixels, used as both width and height of every icon drawn.
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.screen_app_icon_size);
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
        // Ids are positions, so an item's id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemInfo2 itemInfo = items.get(position);
        // A recycled view is kept only when its tag equals this item; a view holding any other
        // item is not rebound but replaced by a new inflation.
        if(view != null && view.getTag(R.id.tag_item_info) instanceof ItemInfo2 && Objects.equals(view.getTag(R.id.tag_item_info), itemInfo)){
            return view;
        }

        TextView cell = (TextView) LayoutInflater.from(context).inflate(R.layout.screen_item_icon, null);


        // An item that is null or has no icon gets the freshly inflated cell with no text,
        // drawable or tag, so that cell never passes the reuse check above.
        if(itemInfo != null && itemInfo.getItemIcon() !=null) {
            cell.setText(itemInfo.getTitle());

            Drawable drawable;
            if(DynamicIconBase.isDynamicIcon(itemInfo.getComponent2())){
                Bitmap bitmap = IconManager.getInstance().getAppDefaultIcon(itemInfo.getPackageName3());
                drawable = new CopyableBitmapDrawable(LauncherApplication.getInstance().getResources(), bitmap);
            } else {
                if(itemInfo.getItemIcon() instanceof MorphItemIcon || itemInfo.isShortcutFolder()){
                    drawable = IconManager.getInstance().getDrawable(itemInfo, true, "getView");
                }else {
                    Drawable icon = itemInfo.getItemIcon().getIcon();
                    // A fully transparent icon is rebuilt from a new copy of its constant state;
                    // mutate() keeps setAlpha(255) from changing other drawables that share that
                    // state.
                    if(icon.getAlpha() == 0){
                        Drawable constantState = icon.getConstantState().newDrawable();
                        constantState.mutate();
                        constantState.setAlpha(255);
                        drawable = new CopyableBitmapDrawable(context.getResources(), BitmapUtils.drawableToBitmap(constantState));
                    }else {
                        drawable = new CopyableBitmapDrawable(context.getResources(), BitmapUtils.drawableToBitmap(icon));
                    }
                }

            }
            if (itemInfo.getComponent2() != null) {
                Bitmap bitmap = IconProcessUtil.redrawIconBySystem(context, itemInfo.getPackageName3(), itemInfo.getComponent2().getClassName(), drawable, true);
                drawable = new BitmapDrawable(bitmap);
            }
            // Clears the title set earlier, so the cell shows no text and the title survives only
            // as the content description below.
            cell.setText("");

            if (itemInfo.getTitle() != null) {
                cell.setContentDescription(itemInfo.getTitle());
            }

            if (drawable != null) {
                drawable.setBounds(0, 0, iconSize, iconSize);
                cell.setCompoundDrawables(null, drawable, null, null);
            }

            // This tag is what lets the reuse check at the top return this cell the next time the
            // same item is shown.
            cell.setTag(R.id.tag_item_info, itemInfo);
        }

        return cell;
    }


}
