package launcher.message;

/**
 * 导航栏/配置变化请求消息
 */
public class RequestMessage extends LauncherMessage {

    /**
     * 方向、屏幕尺寸或UI模式是否变化
     */
    public boolean configChanged;

    /**
     * 消息构造函数
     *
     * @param type   消息类型
     * @param target 消息接收目标
     */
    public RequestMessage(int type, LauncherMessage.Target target) {
        super(type, target);
    }

    /**
     * 设置配置是否变化
     *
     * @param configChanged 方向、屏幕尺寸或UI模式变化时为true
     */
    public void setConfigChanged(boolean configChanged) {
        this.configChanged = configChanged;
    }

    /**
     * Icons only need updating when the configuration itself changed; a plain nav bar change
     * keeps them.
     *
     * @return true when the icons can stay as they are
     */
    public boolean isNotUpdateIcon() {
        return !configChanged;
    }
}
