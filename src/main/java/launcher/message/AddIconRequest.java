package launcher.message;

import app.collection.VersionedList;

import com.evmerel.launcher2.data.info.ItemInfo2;

/**
 * 添加图标的消息模型
 */
public class AddIconRequest extends LauncherMessage {

    /**
     * 列表数据项
     */
    public VersionedList<ItemInfo2> items;

    /**
     * 消息构造函数
     *
     * @param type   消息的类型
     * @param target 消息的目标组件
     */
    public AddIconRequest(int type, LauncherMessage.Target target) {
        super(type, target);
    }


    /**
     * 获取数据项列表
     *
     * @return 数据项列表
     */
    public VersionedList<ItemInfo2> getItems() {
        // Returns the stored reference, so null until setItems is called.
        return items;
    }

    /**
     * 设置数据项列表
     *
     * @param items 数据项列表
     */
    public void setItems(VersionedList<ItemInfo2> items) {
        // The list is stored by reference and not copied.
        this.items = items;
    }

    public VersionedList<ItemInfo2> getItemList() {
        return items;
    }
}
