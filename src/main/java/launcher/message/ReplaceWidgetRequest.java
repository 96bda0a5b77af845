package launcher.message;

import java.util.ArrayList;

import com.evmerel.launcher2.data.info.ItemInfo2;

/**
 * 替换组件的消息模型
 */
public class ReplaceWidgetRequest extends LauncherMessage {

    /**
     * 数据项列表数据
     */
    public ArrayList<ItemInfo2> items;

    /**
     * 构造函数
     *
     * @param type   消息类型
     * @param target 消息目标
     */
    public ReplaceWidgetRequest(int type, LauncherMessage.Target target) {
        super(type, target);
    }

    /**
     * 获取调用者
     *
     * @return 调用者
     */
    @Override
    public String getCaller() {
        // Only delegates to the parent getter.
        return super.getCaller();
    }

    /**
     * 获取消息类型
     *
     * @return 消息类型
     */
    @Override
    public int getType() {
        // Only delegates to the parent getter.
        return super.getType();
    }

    /**
     * 设置调用者
     *
     * @param caller {@link LauncherMessage#caller}
     */
    @Override
    public void setCaller(String caller) {
        // Writes LauncherMessage.caller, so toString shows this value.
        super.setCaller(caller);
    }

    /**
     * 获取数据项列表数据
     *
     * @return 数据项列表数据
     */
    public ArrayList<ItemInfo2> getItems() {
        return items;
    }

    /**
     * 设置数据项列表数据
     *
     * @param items 数据项列表数据
     */
    public void setItems(ArrayList<ItemInfo2> items) {
        // The list is stored by reference and not copied.
        this.items = items;
    }

    public void setReason(String reason) {
        setCaller(reason);
    }
}
