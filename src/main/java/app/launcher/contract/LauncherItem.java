package app.launcher.contract;

import android.content.ComponentName;
import android.view.MotionEvent;

import com.evmerel.launcher2.data.info.ItemAttribute;

/**
 * Contract for a single launcher cell item, folder or not, placed by cell column and row.
 */
public interface LauncherItem {

    boolean isFolderItem();

    /**
     * 所属数据架构
     * @return container
     */
    long getItemContainer();

    /**
     * 获取组件名称
     * @return componentName，组件名称
     */
    ComponentName getComponentName();

    /**
     * 获取title
     * @return title
     */
    String getTitle();

    /**
     * 配置数据源
     * @param info 数据源
     */
    void bindInfo(ItemAttribute info);

    /**
     * Called when a drag of this item begins; setDragging reports the ongoing drag state.
     */
    void onDragStart();

    void setDragging(boolean dragging);

    boolean handleTouch(MotionEvent ev);

    /**
     * 设置是否允许点击事件
     * @param allow 是否允许
     */
    void setAllowClickEvent(boolean allow);

    int getItemType();

    void setSelected(boolean isSelected);

    /**
     * Column of the item in its grid; getCellY gives the row.
     */
    int getCellX();

    int getCellY();

    /**
     * 是否可删除
     */
    boolean isRemovable();

    /**
     * 是否锁定
     */
    boolean isLocked();

    void onRemoved();
}
