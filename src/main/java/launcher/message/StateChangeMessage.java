package launcher.message;

import app.launcher.contract.LauncherPanel;

import com.evmerel.launcher2.Launcher;

/**
 * 状态值更改的消息模型
 */
public class StateChangeMessage extends LauncherMessage {
    /**
     * 之前的状态
     */
    public Launcher.LauncherState fromState = Launcher.LauncherState.WORKSPACE;

    /**
     * 之后的状态
     */
    public Launcher.LauncherState toState;

    /**
     * 状态面板
     */
    public LauncherPanel panel;

    /**
     * 是否更改
     */
    public boolean changed;

    /**
     * 是否已通知
     */
    public boolean notified = false;

    /**
     * 标志是否启用
     */
    public boolean enabledFlag = true;

    /**
     * 状态改变消息的消息模型
     *
     * @param from  状态改变之前值
     * @param to    状态改变之后值
     * @param panel 状态面板
     */
    public StateChangeMessage(Launcher.LauncherState from, Launcher.LauncherState to, LauncherPanel panel) {
        // Always type 40 and target ALL; the constructor arguments cannot change either.
        super(40, Target.ALL);
        this.fromState = from;
        this.toState = to;
        // panel may be null; no check is made here.
        this.panel = panel;
        // Fixed caller tag for every state change message.
        this.caller = "stateChange";
    }

    /**
     * 获取面板信息
     *
     * @return 面板信息
     */
    public LauncherPanel getPanel() {
        return panel;
    }

    /**
     * 返回改变之前的状态
     *
     * @return 改变之前的状态
     */
    public Launcher.LauncherState getFromState() {
        return fromState;
    }

    /**
     * 是否状态发生改变
     *
     * @return true is change, false otherwise
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * 返回改变之后的状态
     *
     * @return 改变之后的状态
     */
    public Launcher.LauncherState getToState() {
        return toState;
    }

    /**
     * 是否启用
     *
     * @return true if enabled, false otherwise
     */
    public boolean isEnabledFlag() {
        return enabledFlag;
    }

    /**
     * 是否通告
     *
     * @return true is notify false otherwise
     */
    public boolean isNotified() {
        return notified;
    }

    /**
     * 设置通知状态
     *
     * @param notified boolean
     */
    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    /**
     * 设置是否发生变化
     *
     * @param changed boolean
     */
    public void setChanged(boolean changed) {
        // changed defaults to false until it is set.
        this.changed = changed;
    }

    /** The folder opened by this change starts with its title in edit mode. */
    public boolean showEditTitle = false;

    public boolean isShowEditTitle() {
        return showEditTitle;
    }

    public void setShowEditTitle(boolean showEditTitle) {
        this.showEditTitle = showEditTitle;
    }

    public void setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    /**
     * The state before the change (the from state).
     */
    public Launcher.LauncherState getOldState() {
        return fromState;
    }

    public Launcher.LauncherState getPreviousState() {
        return fromState;
    }

    /**
     * The state after the change (the to state).
     */
    public Launcher.LauncherState getNewState() {
        return toState;
    }

    public Launcher.LauncherState getState() {
        return toState;
    }

    public Launcher.LauncherState getCurrentState() {
        return toState;
    }

    /**
     * The panel (folder) the change concerns.
     */
    public LauncherPanel getTargetFolder() {
        return panel;
    }

    /**
     * The enabled flag carries the launcher's immediate-change flag, so the folder closes with its
     * animation only when the change is not immediate.
     */
    public boolean isAnimCloseFolder() {
        return !enabledFlag;
    }
}
