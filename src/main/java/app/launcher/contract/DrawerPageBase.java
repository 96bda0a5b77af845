/*
 * Drawer page contract that joins PageLayoutBase sizing and space lookup with launcher callbacks.
 * Item views are created from ItemInfo2 records, then bound, added and looked up.
 */
package app.launcher.contract;

import android.view.View;

import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;

import java.util.ArrayList;

public interface DrawerPageBase extends PageLayoutBase, LauncherListener, LauncherCallbacks {

    View addPageItem(ItemInfo2 info, AppInfo appInfo, boolean isNew, boolean hasBorder);

    void addViews(ArrayList<View> list, int align, boolean expand);

    View createPageView(ItemInfo2 info, boolean hasBorder);

    View findView(ItemInfo2 info, boolean recursive);

    int getColumnCount();

    boolean isOccupied(int index);

    void bindPageView(View child, ItemInfo2 info);

    void setSpan(int spanX, int spanY);

    void clearViews();
}
