package launcher.message;

/**
 * 通用的行为指令方法模型
 */
public class ActionMessage extends LauncherMessage {

    /**
     * 消息构造函数
     *
     * @param type   消息类型
     * @param target 消息指向目标
     */
    public ActionMessage(int type, LauncherMessage.Target target) {
        // Carries only type and target.
        super(type, target);
    }

}
