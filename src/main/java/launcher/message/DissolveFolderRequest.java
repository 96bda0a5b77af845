package launcher.message;

import app.collection.VersionedList;

import com.evmerel.launcher2.data.info.ItemInfo2;

/**
 * 解散文件夹的消息模型
 */
public class DissolveFolderRequest extends LauncherMessage {
    /**
     * 数据项
     */
    public VersionedList<ItemInfo2> items;


    /**
     * 数据项
     */
    public VersionedList<ItemInfo2> extraItems;

    /**
     * 消息构造函数
     *
     * @param type   消息的类型
     * @param target 消息的目标
     */
    public DissolveFolderRequest(int type, LauncherMessage.Target target) {
        super(type, target);
    }


    /**
     * 获取数据项列表
     *
     * @return 数据项列表
     */
    public VersionedList<ItemInfo2> getExtraItems() {
        // null until setItems is called.
        return extraItems;
    }

    /**
     * 获取数据项列表
     *
     * @return 数据项列表
     */
    public VersionedList<ItemInfo2> getItems() {
        return items;
    }

    /**
     * 设置数据项列表
     *
     * @param items      数据项列表
     * @param extraItems 额外数据项列表
     */
    public void setItems(VersionedList<ItemInfo2> items, VersionedList<ItemInfo2> extraItems) {
        // Both lists are replaced together; passing null clears either one.
        this.items = items;
        this.extraItems = extraItems;
    }
}
