package launcher.message;

import java.util.ArrayList;

import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;

/**
 * 数据项集合消息
 */
public class ItemCollectionMessage extends LauncherMessage {

    /**
     * 组件/应用集合列表
     */
    public ArrayList<ComponentGroupInfo> groups = new ArrayList<>();

    /**
     * 是否可见
     */
    public boolean visible = true;

    /**
     * 是否强制替换组件图标
     */
    public boolean forceUpdate = false;

    /**
     * 构造函数
     *
     * @param type   消息类型
     * @param target 目标
     */
    public ItemCollectionMessage(int type, LauncherMessage.Target target) {
        super(type, target);
    }

    /**
     * 获取应用集合列表
     *
     * @return 应用集合列表
     */
    public ArrayList<ComponentGroupInfo> getGroups() {
        // Never null, since the list is created at construction, but it may be empty.
        return groups;
    }

    /**
     * 是否可见
     *
     * @return true if visible, false otherwise
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * 设置可见状态
     *
     * @param v 可见状态
     */
    public void setVisible(boolean v) {
        visible = v;
    }

    /**
     * 添加文件列表
     *
     * @param groups ArrayList<ComponentGroupInfo>
     */
    public void addGroups(ArrayList<ComponentGroupInfo> groups) {
        // A null argument is ignored. The groups are appended, never replacing earlier ones.
        if (groups != null) {
            this.groups.addAll(groups);
        }
    }

    /**
     * The change handler collects the component groups of a package as items; the groups among
     * them are added.
     */
    public void setComponentItems(ArrayList<ItemInfo2> items) {
        if (items == null) {
            return;
        }
        for (ItemInfo2 item : items) {
            if (item instanceof ComponentGroupInfo) {
                groups.add((ComponentGroupInfo) item);
            }
        }
    }

    public ArrayList<ComponentGroupInfo> getComponentGroups() {
        return groups;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * A forced update replaces the component icons.
     */
    public boolean shouldReplace() {
        return forceUpdate;
    }
}
