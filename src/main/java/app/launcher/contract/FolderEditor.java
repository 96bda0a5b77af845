/*
 * Folder-like launcher item built around one ItemInfo2 record. It shows and hides itself, takes
 * info through update, add and bind calls, and can be reset, refreshed or dismissed.
 */
package app.launcher.contract;

import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.data.info.ItemInfo2;

import app.drag.InfoItemView;

public interface FolderEditor extends LauncherItem, LauncherListener, InfoItemView {

    void showFolder(boolean useAnimation, ItemInfo2 info);

    void hideFolder();

    void updateInfo(boolean force, ItemInfo2 info);

    void setCoordinates(int[] coordinates);

    void refresh();

    /**
     * Redeclares the inherited getInfo with ItemInfo2 as its return type.
     */
    @Override
    ItemInfo2 getInfo();

    void resetState();

    void addInfo(ItemInfo2 info);

    void bindInfo(ItemInfo2 info, boolean useAnimation);

    void dismiss();

    void setSpan(int span, boolean useAnimation);
}
