/*
 * Singleton that refreshes launcher icon titles and states for multi-window mode. refreshAllIcons
 * and refreshIconsVisibility walk the items in the launcher model, updating icon state for every
 * icon except AllAppIcon and hiding or showing titles. updateIconWindowMode decides for a single
 * icon whether its title is hidden or animated in.
 */
package multiwindow;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.icon.AllAppIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import log2.Logger;
import app.launcher.LauncherModel;

public final class MultiWindowManager {
    public static volatile MultiWindowManager instance = null;

    public static MultiWindowManager getInstance() {
        if (instance == null) {
            synchronized (MultiWindowManager.class) {
                if (instance == null) {
                    instance = new MultiWindowManager();
                    Logger.debug("Launcher.MultiWindowManager", "mMultiWindowManager is " + instance.hashCode());
                }
            }
        }
        return instance;
    }

    public void refreshAllIcons() {
        // Passed as false to hideTitleAlpha while the launcher is missing or the workspace is
        // still loading.
        boolean isLayoutDone = true;
        if (Launcher.getInstance() == null || Launcher.getInstance().isWorkspaceLoading()) {
            isLayoutDone = false;
        }
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        int count = model.getAllItems().size();
        for (int i = 0; i < count; i++) {
            ItemInfo2 item = (ItemInfo2) model.getAllItems().get(i);
            // Only items with a negative screen id are touched here; refreshIconsVisibility has no
            // such filter.
            if (item != null && item.getLocation().getScreenId() < 0) {
                ItemIcon icon = item.getItemIcon();
                if (icon != null) {
                    if (!(icon instanceof AllAppIcon)) {
                        icon.updateIconState();
                    }
                    icon.hideTitleAlpha(isLayoutDone, "MultiWindowManager");
                }
            }
        }
    }

    public void updateIconWindowMode(ItemIcon icon, boolean withAnim, String reason) {
        if (icon == null || Launcher.getInstance() == null) {
            Logger.error("Launcher.MultiWindowManager", "icon or launcher is null");
        } else if (icon.getPresenter() == null || icon.getPresenter().getInfo() == null) {
            Logger.error("Launcher.MultiWindowManager", "present or info is null ");
            icon.animateTitleAlpha(withAnim, "MultiWindowManager");
        } else {
            ItemInfo2 iconInfo = icon.getPresenter().getInfo();
            String str = "Launcher.MultiWindowManager";
            Logger.debug(str, "caller:" + reason + ",isInMultiWindowMode:" + Launcher.getInstance().isInMultiWindowMode() + ",container:" + iconInfo.getOrderIndex());
            // In multi-window mode a negative order index hides the title at once, without
            // animation; otherwise the title animates in unless the order index is -101.
            if (!Launcher.getInstance().isInMultiWindowMode() || iconInfo.getOrderIndex() >= 0) {
                if (iconInfo.getOrderIndex() != -101) {
                    icon.animateTitleAlpha(withAnim, "MultiWindowManager");
                }
            } else {
                icon.hideTitleAlpha(false, "MultiWindowManager");
            }
        }
    }

    public void refreshIconsVisibility() {
        LauncherModel model = LauncherModel.getInstance(LauncherApplication.getInstance());
        int count = model.getAllItems().size();
        for (int i = 0; i < count; i++) {
            ItemInfo2 item = (ItemInfo2) model.getAllItems().get(i);
            if (item != null) {
                long container = item.getOrderIndex();
                ItemIcon icon = item.getItemIcon();
                // Items with order index -101 are skipped; all others get an animated title. The
                // item count is read once before the loop.
                if (icon != null && container != -101) {
                    icon.animateTitleAlpha(true, "MultiWindowManager");
                    if (!(icon instanceof AllAppIcon)) {
                        icon.updateIconState();
                    }
                }
            }
        }
    }
}
