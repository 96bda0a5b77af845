package launcher.message;

/**
 * 可执行的消息模型
 */
public class RunnableMessage extends LauncherMessage {


    /**
     * 是否紧急状态
     */
    public boolean urgent;

    /**
     * 优先级
     */
    public int priority;

    /**
     * 要执行的任务
     */
    public Runnable task;

    /**
     * 构造函数
     *
     * @param type   消息类型
     * @param target 消息接收目标
     */
    public RunnableMessage(int type, LauncherMessage.Target target) {
        super(type, target);
    }

    /**
     * get task
     *
     * @return runnable
     */
    public Runnable getTask() {
        // null until setTask is called; this class never runs the task itself.
        return task;
    }


    /**
     * get priority
     *
     * @return priority
     */
    public int getPriority() {
        // priority defaults to 0; how it is ordered is decided by whoever reads it.
        return priority;
    }

    /**
     * check urgent
     *
     * @return true is urgent otherwise not urgent
     */
    public boolean isUrgent() {
        return urgent;
    }

    /**
     * set task
     *
     * @param task runnable
     */
    public void setTask(Runnable task) {
        this.task = task;
    }

    /**
     * set urgent
     *
     * @param urgent true or false
     */
    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }


    /**
     * set priority
     *
     * @param priority int
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    // The names the senders and receivers use.

    public void setRunnable(Runnable task) {
        setTask(task);
    }

    public Runnable getRunnable() {
        return task;
    }

    public void setSender(String sender) {
        setCaller(sender);
    }

    /**
     * The sender's priority is the kind of change the receiver applies.
     */
    public int getChangeType() {
        return priority;
    }

    /**
     * A message that may not be cancelled is urgent.
     */
    public void setCancelable(boolean cancelable) {
        this.urgent = !cancelable;
    }

    /**
     * The tip is shown even when it would be skipped, for urgent messages.
     */
    public boolean isForceShowTip() {
        return urgent;
    }
}
