package launcher.message;

/**
 * 刷新的消息模型
 */
public class RefreshMessage extends LauncherMessage {

    /**
     * 刷新消息类型
     *
     * @param type   消息类型
     * @param target 消息的接受目标
     */
    public RefreshMessage(int type, LauncherMessage.Target target) {
        // Carries only type and target.
        super(type, target);
    }
}
