/*
 * Drawer page contract built on PageLayoutView instead of PageLayoutBase. Its create, add and bind
 * methods take a screenType and a hotseat-origin flag.
 */
package app.launcher.contract;

import android.view.View;

import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;

import java.util.ArrayList;

public interface DrawerPageView extends PageLayoutView, LauncherListener {

    View createView(ItemInfo2 itemInfo, int screenType, boolean isFromHotseat);
    
    View findView(ItemInfo2 itemInfo, boolean isFind);

    int getColumnCount();
    
    void addViews(ArrayList<View> itemViews, int page, boolean removeAll);
    
    void placeView(View itemView, boolean isCreateOrOpen, boolean removeAll);
    
    View addItemView(ItemInfo2 itemInfo, AppInfo appInfo, int screenType, boolean isFromHotseat, boolean isOpenFolder);

    void setSpan(int spanX, int spanY);

    void clearViews();
    
    void bindView(View itemView, ItemInfo2 itemInfo, int screenType);

    /**
     * Takes a single cell position index rather than x and y coordinates.
     */
    boolean isOccupied(int cellPos);

    int getRowCount();
}
