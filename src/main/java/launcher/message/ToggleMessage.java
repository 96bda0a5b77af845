package launcher.message;

/**
 * 切换行为的消息模型
 */
public class ToggleMessage extends LauncherMessage {
    /**
     * 构造函数
     *
     * @param type   消息的类型
     * @param target 消息所请求的目标
     */
    public ToggleMessage(int type, LauncherMessage.Target target) {
        // Carries only type and target.
        super(type, target);
    }
}
