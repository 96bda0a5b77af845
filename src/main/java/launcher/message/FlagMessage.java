package launcher.message;

/**
 * 标志位消息类
 */
public class FlagMessage extends LauncherMessage {

    /**
     * 消息开启状态
     */
    public boolean state;

    /**
     * 消息构造函数
     *
     * @param type   消息类型
     * @param target 消息接收目标
     */
    public FlagMessage(int type, LauncherMessage.Target target) {
        super(type, target);
    }

    /**
     * get state
     *
     * @return state
     */
    public boolean isState() {
        // state defaults to false until setState is called.
        return state;
    }


    /**
     * 设置状态
     *
     * @param state 状态
     */
    public void setState(boolean state) {
        this.state = state;
    }
}
