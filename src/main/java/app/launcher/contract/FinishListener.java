package app.launcher.contract;

/**
 * 监听文件夹动画执行完成
 */
public interface FinishListener {

    /**
     * Called once the folder animation has finished.
     */
    void onFinish();
}
