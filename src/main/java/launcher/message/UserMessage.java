package launcher.message;

import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

/**
 * 用户数据的消息类
 */
public class UserMessage extends LauncherMessage {
    /**
     * 数据项
     */
    public AppInfo item = null;
    /**
     * 消息来源字符串
     */
    public String source = null;
    /**
     * Per-message user handle; null unless setUser is called.
     */
    public UserHandleCompat user;

    /**
     * 消息构造函数
     *
     * @param type 消息的类型
     * @param target 目标
     */
    public UserMessage(int type, LauncherMessage.Target target) {
        super(type, target);
    }

    /**
     * 获取模型来源字符串
     *
     * @return 模型来源字符串
     */
    @Override
    public String getSource() {
        // This reads the subclass field source, which hides LauncherMessage.source, so the parent
        // field stays untouched.
        return source;
    }

    public UserHandleCompat getUser() {
        return user;
    }

    /**
     * 设置数据项
     *
     * @param item 数据项
     */
    public void setItem(AppInfo item) {
        this.item = item;
    }

    /**
     * 设置消息来源字符串
     *
     * @param source 消息来源字符串
     */
    @Override
    public void setSource(String source) {
        // Writes only the subclass field; code reading LauncherMessage.source directly sees a
        // different value.
        this.source = source;
    }

    public void setUser(UserHandleCompat user) {
        this.user = user;
    }
}
