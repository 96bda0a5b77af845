package launcher.message;

import java.util.HashMap;
import java.util.Map;

import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;

/**
 * Map数据的消息模型
 */
public class HashMessage extends LauncherMessage {

    /**
     * 是否处于完成状态
     */
    public boolean complete = false;

    /**
     * Map数据项
     */
    public HashMap<ItemAttribute, ItemInfo2> items;

    /**
     * 是否处于所有应用状态
     */
    public boolean allApps = false;

    /**
     * 下载图标替换为安装完成的图标时是否播放动画
     */
    public boolean showAnimation = false;

    /**
     * 构造函数
     *
     * @param type   消息类型
     * @param target 消息发送目标
     */
    public HashMessage(int type, LauncherMessage.Target target) {
        super(type, target);
        // allApps is derived from the target once here; it has no setter.
        if (target == Target.ALLAPPS) {
            allApps = true;
        }
    }

    /**
     * 获取Map数据项
     *
     * @return Map数据项
     */
    public HashMap<ItemAttribute, ItemInfo2> getItems() {
        return items;
    }

    /**
     * 是否处于完成数据数据加载状态
     *
     * @return ture or false
     */
    public boolean isComplete() {
        return complete;
    }

    /**
     * 是否处于所有应用状态
     *
     * @return ture or false
     */
    public boolean isAllApps() {
        return allApps;
    }

    /**
     * 设置数据是否加载完成状态
     *
     * @param complete 是否加载完成
     */
    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * 设置Map数据项
     *
     * @param items 数据项
     */
    public void setItems(HashMap<ItemAttribute, ItemInfo2> items) {
        // A new map is built on every call, so entries from earlier calls are dropped.
        this.items = new HashMap<>();
        // A null argument throws NullPointerException. The copy is shallow: keys and values are
        // shared with the caller's map.
        for (Map.Entry<ItemAttribute, ItemInfo2> entry : items.entrySet()) {
            ItemAttribute itemAttribute = entry.getKey();
            ItemInfo2 item = entry.getValue();
            this.items.put(itemAttribute, item);
        }
    }

    public void setItemMap(HashMap<ItemAttribute, ItemInfo2> items) {
        setItems(items);
    }

    public HashMap<ItemAttribute, ItemInfo2> getItemMap() {
        return items;
    }

    public HashMap<ItemAttribute, ItemInfo2> getAttrInfos() {
        return items;
    }

    public boolean isUpdateAllApp() {
        return allApps;
    }

    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }

    /**
     * True when a downloaded icon is replaced by the installed app with the animation.
     */
    public boolean isDownloadReplace() {
        return showAnimation;
    }

    /**
     * The hotseat's name for the same flag: the install animation plays and the update waits.
     */
    public boolean isFirstTimeBind() {
        return showAnimation;
    }
}
