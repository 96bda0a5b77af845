/*
 * MorphIconPresenter for a single item icon that also keeps an integer position, zero until
 * setPosition is called, and exposes its icon through getIcon2; bindInfo only defers to the
 * parent.
 */
package app.workspace;

import android.content.Context;

import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.ui.icon.ItemIcon;

public class IconItemPresenter extends MorphIconPresenter {

    public int position = 0;

    public IconItemPresenter(final Context context, ItemIcon itemView) {
        super(context, itemView);
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void bindInfo(ItemAttribute info) {
        super.bindInfo(info);
    }

    public ItemIcon getIcon2() {
        return mItemIcon;
    }

    public void setPosition(int pos) {
        position = pos;
    }
}
