/*
 * Behaves exactly as the drawer icon presenter, including setting mFromDrawer, with no overrides.
 */
package app.workspace;

import android.content.Context;

import com.evmerel.launcher2.ui.icon.ItemIcon;

public class AppIconPresenter extends AllAppIconPresenter {
    public AppIconPresenter(Context context, ItemIcon itemIcon) {
        super(context,itemIcon);
    }
}
