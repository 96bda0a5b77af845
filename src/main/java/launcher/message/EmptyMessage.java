package launcher.message;

/**
 * 空消息模型
 */
public class EmptyMessage extends LauncherMessage {

    /**
     * EmptyMessage消息
     *
     * @param type   消息类型
     * @param target 消息接收目标
     */
    public EmptyMessage(int type, LauncherMessage.Target target) {
        // Carries only type and target.
        super(type, target);
    }
}
