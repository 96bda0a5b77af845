/*
 * Holds the data and the bound views for one row of a drop-down menu. Callers build an item
 * through the chained setters, each of which returns the same instance. Later, bindViews attaches
 * the row's widgets and position and notifies the ItemListener so it can style them. Two items
 * count as equal when their title and left icon match, so hash-based collections treat items that
 * differ only in flags, tag or views as the same item.
 */
package dropdown;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

public class DropDownItem {
    public Drawable leftIcon; // 选项左边的ico
    public boolean showDot; // 是否显示Dot
    public boolean showDivider; // 是否显示分割线
    public String title; // 选项标题
    public boolean itemEnable = true; // item是否可用
    public Object tag;
    public ItemListener listener;
    public boolean itemSelected = false;
    /**
     * Filled by bindViews together with the other view fields below; stays null until the item has
     * been bound to a row, which toString reports as a null check.
     */
    public ImageView menuLeftIconView;
    public View dotView;
    public View dividerView;
    public TextView titleView;
    /**
     * Row position handed to bindViews; holds -1 until the item is bound.
     */
    public int itemPos = -1;

    public DropDownItem() {}

    public DropDownItem(String title) {
        this.title = title;
    }

    public DropDownItem setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
     * NullPointerException; setShowDivider behaves the same way.
     */
    public DropDownItem setShowDot(Boolean showDot) {
        this.showDot = showDot;
        return this;
    }

    public DropDownItem setShowDivider(Boolean showDivider) {
        this.showDivider = showDivider;
        return this;
    }

    public DropDownItem setLeftIcon(Drawable icon) {
        this.leftIcon = icon;
        return this;
    }

    public DropDownItem setItemEnable(boolean enable) {
        this.itemEnable = enable;
        return this;
    }

    public DropDownItem setListener(ItemListener listener) {
        this.listener = listener;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowDot() {
        return showDot;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public Drawable getLeftIcon() {
        return leftIcon;
    }

    public View getDividerView() {
        return dividerView;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DropDownItem)) return false;
        DropDownItem
                 that = (DropDownItem) o;
        // Compares only title and leftIcon, the same pair hashCode hashes, so equal items always
        // produce equal hash codes.
        return Objects.equals(getTitle(), that.getTitle()) && Objects.equals(getLeftIcon(), that.getLeftIcon());
    }

    /**
     * Stores every view and the position before calling the listener, so onItemBound already sees
     * the fields set; without a listener the call only records them.
     */
    public void bindViews(ImageView menuLeftIconView, TextView titleView, View dotView, View dividerView, int itemPos) {
        this.menuLeftIconView = menuLeftIconView;
        this.titleView = titleView;
        this.dotView = dotView;
        this.dividerView = dividerView;
        this.itemPos = itemPos;
        if (listener!=null) {
            listener.onItemBound(this);
        }
    }

    public boolean isItemEnable() {
        return itemEnable;
    }

    public boolean isItemSelected() {
        return itemSelected;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTitle(), getLeftIcon());
    }

    @Override
    public String toString() {
        // Prints tag and menuLeftIconView only as null checks rather than printing the objects
        // themselves.
        return "VDropDownListItem{" +
                "itemTag.isNull = " + (tag == null) +
                ", title='" + title + '\'' +
                ", leftIcon=" + leftIcon +
                ", showDot=" + showDot +
                ", showDivider=" + showDivider +
                ", itemEnable=" + itemEnable +
                ", itemSelected=" + itemSelected +
                ", menuLefticon.isNull=" + (menuLeftIconView == null) +
                ", itemPos=" + itemPos +
                '}';
    }

    public interface ItemListener {
        void onItemBound(DropDownItem item);
    }
}
