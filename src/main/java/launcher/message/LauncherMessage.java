package launcher.message;

import androidx.annotation.NonNull;

/**
 * 消息通用类
 */
public class LauncherMessage {

    /**
     * 调用者
     */
    public String caller;

    /**
     * 类型
     */
    public int type = -1;

    /**
     * 目标
     */
    public Target target = Target.NONE;

    /**
     * 消息来源
     */
    public String source;

    /**
     * 标签
     */
    public String tag;

    /**
     * 是否启用
     */
    public boolean enabled = true;

    /**
     * 消息构造函数
     *
     * @param type   消息类型
     * @param target 消息接收目标
     */
    public LauncherMessage(int type, Target target) {
        // The field defaults type -1 and target NONE are replaced by these arguments.
        this.type = type;
        this.target = target;
    }

    /**
     * @return the caller
     */
    public String getCaller() {
        return caller;
    }

    /**
     * set caller
     *
     * @param caller string
     */
    public void setCaller(String caller) {
        this.caller = caller;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * set source
     *
     * @param source string
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * set tag
     *
     * @param tag string
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * @return the enabled
     */
    /**
     * 设置是否启用
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The package a message is about travels as its source.
     */
    public String getPackageName() {
        return getSource();
    }

    public void setPackageName(String packageName) {
        setSource(packageName);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @NonNull
    @Override
    public String toString() {
        // Only caller, type and target appear here; source, tag and enabled are left out.
        return "caller_" + caller + ",type_" + type + ",target_" + target;
    }

    /**
     * 消息接收目标
     */
    public enum Target {
        NONE,
        ALL,
        WORKSPACE,
        FOLDER,
        HOTSEAT,
        MENU,
        WORKSPACEPREVIEW,
        SLIDERINDICATOR,
        CUSTOMLAYOUTCONTAINER,
        ALLAPPS,
        THUMBNAIL,
        BOTTOMBAR,
        ALL_WIDGETS,
        OVERFLOW
    }
}
