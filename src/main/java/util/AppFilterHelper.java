package util;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.hideapps.HideAppsManager;

import android.text.TextUtils;

import app.collection.VersionedList;

/**
 * Filters applied to the items the loader binds: the apps the user hid stay out, and so do items
 * that name no package.
 */
public class AppFilterHelper {

    /** Reads the hidden apps before the loader reads the system apps. */
    public static void init() {
        HideAppsManager.getInstance().loadHideApps();
    }

    public static void filterHiddenItems(VersionedList<ItemInfo2> items) {
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo2 item = items.get(i);
            if (item != null && HideAppsManager.getInstance().isHideApp(item.getPackageName(), item.getItemType(),
                    "filterHiddenItems")) {
                items.removeAt(i);
            }
        }
    }

    public static void filterInvalidItems(VersionedList<ItemInfo2> items) {
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo2 item = items.get(i);
            if (item == null || TextUtils.isEmpty(item.getPackageName())) {
                items.removeAt(i);
            }
        }
    }
}
