/*
 * Holds one menu entry's icon, title and sort order in public mutable fields, with getters,
 * equality over all three fields and a readable string form.
 */
package ac;

import android.graphics.drawable.Drawable;

public class MenuViewItem {
    public Drawable icon;
    public String title;
    public int order;

    public MenuViewItem(Drawable icon, String title, int order) {
        this.icon = icon;
        this.title = title;
        this.order = order;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getOrder() {
        return this.order;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        MenuViewItem that = (MenuViewItem) obj;
        // Order is compared first, then icon and title through their own equals; a null icon or
        // title on this object throws NullPointerException instead of returning false.
        return order == that.order && icon.equals(that.icon) && title.equals(that.title);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MenuView").append("{icon=").append(this.icon)
                .append(", title='").append(this.title).append('\'')
                .append(", order=").append(this.order).append("}");
        return sb.toString();
    }
}
