package launcher.message;

import app.collection.VersionedList;

import com.evmerel.launcher2.data.info.ItemInfo2;

/**
 * 启动器元素列表的消息模型
 */
public class DataListMessage extends LauncherMessage {

    /**
     * 是否要刷新状态
     */
    public boolean notifyChanged;

    /**
     * 列表数据项
     */
    public VersionedList<ItemInfo2> items;

    /**
     * 消息构造函数
     *
     * @param type   消息类型
     * @param target 消息目标
     */
    public DataListMessage(int type, LauncherMessage.Target target) {
        super(type, target);
    }

    /**
     * 获取列表数据项
     *
     * @return 列表数据项
     */
    public VersionedList<ItemInfo2> getItems() {
        // null until setItems is called.
        return items;
    }

    /**
     * 是否需要更新状态
     *
     * @return true if so, false otherwise
     */
    public boolean isNotifyChanged() {
        return notifyChanged;
    }

    /**
     * 设置列表数据项
     *
     * @param items VersionedList<ItemInfo2>
     */
    public void setItems(VersionedList<ItemInfo2> items) {
        this.items = items;
    }

    /**
     * 设置notifyChanged状态
     *
     * @param notifyChanged boolean
     */
    public void setNotifyChanged(boolean notifyChanged) {
        // Plain flag; this class does not act on it.
        this.notifyChanged = notifyChanged;
    }
}
