/*
 * Singleton that shrinks or restores launcher views. applyScaleToWorkspace scales every widget
 * host view to 0.6, and applyScaleToItems scales icons of items with a negative screen id to 0.7.
 * Both return the views to 1.0 when their flag is false.
 */
package multiwindow;

import android.view.View;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;

import app.collection.VersionedList;
import log2.Logger;
import app.launcher.LauncherModel;

public final class LandscapeMultiWindowManager {
    private static final String TAG = "Launcher.LandscapeMultiWindowManager";
    public static volatile LandscapeMultiWindowManager instance = null;

    public static LandscapeMultiWindowManager getInstance() {
        if (instance == null) {
            synchronized (LandscapeMultiWindowManager.class) {
                if (instance == null) {
                    instance = new LandscapeMultiWindowManager();
                    Logger.debug(TAG, "mMultiWindowManager is " + instance.hashCode());
                }
            }
        }
        return instance;
    }

    /**
     * The launcher argument only gates the call; widgets come from the model bound to
     * Launcher.getInstance(), and entries without a host view are skipped.
     */
    public void applyScaleToWorkspace(Launcher launcher, boolean shouldScale) {
        if (launcher != null) {
            float scale = shouldScale ? 0.6f : 1.0f;
            VersionedList<LauncherAppWidgetInfo> widgetList = LauncherModel.getInstance(Launcher.getInstance()).getWidgetsList();
            for (int i = 0; i < widgetList.size(); i++) {
                LauncherAppWidgetInfo widgetInfo = widgetList.get(i);
                if (widgetInfo != null) {
                    View view = widgetInfo.getHostView();
                    if (view != null) {
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                }
            }
        }
    }

    public void applyScaleToItems(Launcher launcher, boolean isInMultiWindow) {
        if (launcher != null) {
            float scale = isInMultiWindow ? 0.7f : 1.0f;
            LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
            // The item count is read once, while each iteration fetches the list again.
            int count = model.getAllItems().size();
            for (int i = 0; i < count; i++) {
                ItemInfo2 infoItem = (ItemInfo2) model.getAllItems().get(i);
                // Only items with a negative screen id are scaled, and those with order index -101
                // are skipped.
                if (infoItem != null && infoItem.getLocation().getScreenId() < 0 && infoItem.getOrderIndex() != -101) {
                    View itemIcon = infoItem.getItemIcon();
                    if (itemIcon != null) {
                        // A pivot at the icon centre keeps it centred while scaling; integer
                        // division rounds down, e.g. width 145 gives pivot 72.
                        itemIcon.setPivotX(itemIcon.getWidth() / 2);
                        itemIcon.setPivotY(itemIcon.getHeight() / 2);
                        itemIcon.setScaleX(scale);
                        itemIcon.setScaleY(scale);
                    }
                }
            }
        }
    }
}
