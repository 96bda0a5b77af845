package launcher.message;

import app.collection.VersionedList;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ScreenInfo;

/**
 * 组件消息模型
 */
public class WidgetMessage extends LauncherMessage {

    /**
     * 列表数据项
     */
    public VersionedList<ItemInfo2> items;

    /**
     * 桌面分屏列表
     */
    public VersionedList<ScreenInfo> screens;

    /**
     * 是否绑定
     */
    public boolean bound;

    /**
     * 是否刷新
     */
    public boolean refreshed;

    /**
     * 是否更新
     */
    public boolean updating = false;

    /**
     * 监听器
     */
    public WidgetMessage.VirtualDisplayListener listener;

    /**
     * 修改标识
     */
    public boolean dirty;

    /**
     * 绑定的跟踪名
     */
    public String traceName;

    /**
     * 是否为首屏之外的屏幕的绑定
     */
    public boolean otherScreen;

    /**
     * 是否为首屏绑定
     */
    public boolean firstScreenBind;

    /**
     * 是否由文件夹模式切换引起
     */
    public boolean folderSwitch;

    /**
     * 绑定优先标志
     */
    public boolean flag;

    /**
     * WidgetMessage 构造函数
     *
     * @param type 消息类型
     * @param target 消息目标
     */
    public WidgetMessage(int type, LauncherMessage.Target target) {
        super(type, target);
    }

    /**
     * 获取消息监听器
     *
     * @return 实现消息返回接口的监听器
     */
    public WidgetMessage.VirtualDisplayListener getListener() {
        return listener;
    }

    /**
     * 获取屏幕列表
     *
     * @return 获取屏幕列表
     */
    public VersionedList<ScreenInfo> getScreens() {
        return screens;
    }

    /**
     * 获取资源列表
     *
     * @return 数据项列表
     */
    public VersionedList<ItemInfo2> getItems() {
        return items;
    }

    /**
     * 是否刷新
     *
     * @return bool
     */
    public boolean isRefreshed() {
        return refreshed;
    }

    /**
     * 是否绑定
     *
     * @return bool
     */
    public boolean isBound() {
        return bound;
    }

    /**
     * 是否处于更新状态
     *
     * @return bool
     */
    public boolean isUpdating() {
        return updating;
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    public void setListener(WidgetMessage.VirtualDisplayListener listener) {
        // Stored only; the receiver that binds the screens calls it.
        this.listener = listener;
    }

    /**
     * 设置数据
     *
     * @param s 屏幕数据
     * @param l 数据项数据
     */
    public void setData(VersionedList<ScreenInfo> s, VersionedList<ItemInfo2> l) {
        this.screens = s;
        this.items = l;
        // The two-argument form always resets updating to false, so callers that need updating set
        // must use the three-argument form.
        this.updating = false;
    }

    /**
     * 设置数据
     *
     * @param s 屏幕数据
     * @param l 数据项数据
     * @param updating 是否处于更新状态
     */
    public void setData(VersionedList<ScreenInfo> s, VersionedList<ItemInfo2> l, boolean updating) {
        // The delegate resets updating first, and the next line then applies the given value.
        setData(s, l);
        this.updating = updating;
    }

    /**
     * 设置是否刷新
     *
     * @param refresh 是否刷新
     */
    public void setRefreshed(boolean refresh) {
        this.refreshed = refresh;
    }

    /**
     * 设置是否绑定
     *
     * @param bind 是否绑定
     */
    public void setBound(boolean bind) {
        this.bound = bind;
    }

    /**
     * 设置是否修改
     *
     * @param dirty 是否修改状态
     */
    public void setDirty(boolean dirty) {
        // dirty has no getter in this class; it is set here and read through the field.
        this.dirty = dirty;
    }

    /**
     * 监听器
     */
    public interface VirtualDisplayListener {
        /**
         * 屏幕绑定完成的回调
         * @param animate 绑定的屏幕是否以动画显示
         */
        public void onBindScreenFinish(boolean animate);
    }

    // The names the loader and the change handlers set the data and flags under.

    public void setItems(VersionedList<ScreenInfo> s, VersionedList<ItemInfo2> l) {
        setData(s, l);
    }

    public void setItems(VersionedList<ScreenInfo> s, VersionedList<ItemInfo2> l, boolean updating) {
        setData(s, l, updating);
    }

    public void setPayload(VersionedList<ScreenInfo> s, VersionedList<ItemInfo2> l) {
        setData(s, l);
    }

    public void setTraceName(String traceName) {
        this.traceName = traceName;
    }

    public void setOtherScreen(boolean otherScreen) {
        this.otherScreen = otherScreen;
    }

    public void setFirstScreenBind(boolean firstScreenBind) {
        this.firstScreenBind = firstScreenBind;
    }

    public void setFolderSwitch(boolean folderSwitch) {
        this.folderSwitch = folderSwitch;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setCallerTag(String caller) {
        setCaller(caller);
    }

    public void setDebugTag(String tag) {
        setTag(tag);
    }

    public void setNeedRefresh(boolean refresh) {
        setRefreshed(refresh);
    }
}
