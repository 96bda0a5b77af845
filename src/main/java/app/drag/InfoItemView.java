package app.drag;

import android.view.View;

import com.evmerel.launcher2.data.info.ItemInfo2;

/**
 * A view that shows an item info.
 */
public interface InfoItemView {
    /**
     * Links the given view to this item.
     */
    void onAttachView(View view);

    View getItemView();

    ItemInfo2 getInfo();
}
