package launcher.message;

/**
 * 布局的事件模型
 */
public class LayoutEvent extends LauncherMessage {

    /**
     * 布局是否重新加载
     */
    public boolean refreshed = false;

    /**
     * animate
     */
    public boolean animate = false;

    /**
     * 消息构造函数
     *
     * @param type   消息类型
     * @param target 消息接收目标
     */
    public LayoutEvent(int type, LauncherMessage.Target target) {
        super(type, target);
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
     * Whether refreshed
     *
     * @return Whether refreshed
     */
    public boolean isRefreshed() {
        return refreshed;
    }

    /**
     * 设置是否刷新
     *
     * @param refreshed {@link #refreshed}
     */
    public void setRefreshed(boolean refreshed) {
        // animate has no accessor and is used through the field.
        this.refreshed = refreshed;
    }

    /*
     * The settings' layout lock (event 51) travels in this one flag: the sender sets it as locked,
     * and the presenters read it as active, started or hidden (labels hidden, edit and menu state
     * left while locked, entered again once unlocked).
     */
    public void setLocked(boolean locked) {
        setRefreshed(locked);
    }

    public boolean isActive() {
        return refreshed;
    }

    public boolean isStarted() {
        return refreshed;
    }

    public boolean isHidden() {
        return refreshed;
    }
}
