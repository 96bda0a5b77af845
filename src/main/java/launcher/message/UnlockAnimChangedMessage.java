package launcher.message;

/**
 * 解锁动画变化消息
 */
public class UnlockAnimChangedMessage extends LauncherMessage {

    /**
     * 消息构造函数
     *
     * @param type   消息类型
     * @param target 消息接收目标
     */
    public UnlockAnimChangedMessage(int type, LauncherMessage.Target target) {
        super(type, target);
    }
}
