package app.layout2;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import java.util.ArrayList;

import app.suggest.widget.SugWidgetRefreshControl;

/**
 * ItemUpdateNotifier
 */
public class ItemUpdateNotifier implements ChangeListener {

    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance publish a
     * fully built object.
     */
    public static volatile ItemUpdateNotifier instance;

    public static ItemUpdateNotifier getInstance() {
        if (ItemUpdateNotifier.instance == null) {
            synchronized (ItemUpdateNotifier.class) {
                if (ItemUpdateNotifier.instance == null) {
                    ItemUpdateNotifier.instance = new ItemUpdateNotifier();
                }
            }
        }
        return ItemUpdateNotifier.instance;
    }

    /**
     * notify app Changed
     * @param pkgName package Name
     * @param userHandle User Handle
     * @param isBatchAdd is Batch Add
     */
    public void notifyAppChanged(String pkgName, UserHandleCompat userHandle,boolean isBatchAdd){
        // Forwards a single package change for one user to the suggestion widget refresh control.
        SugWidgetRefreshControl.getInstance().appChangeRequestRefresh(pkgName, userHandle, isBatchAdd);
    }

    /**
     * notify Items Changed
     * @param itemInfos item Infos
     * @param hasApp hasApp
     */
    public void notifyItemsChanged(ArrayList<ItemInfo2> itemInfos, boolean hasApp) {
        // Batch form: one refresh request for many items instead of one per item.
        SugWidgetRefreshControl.getInstance().batchAppChangeRequestRefresh(itemInfos, hasApp);
    }
}
