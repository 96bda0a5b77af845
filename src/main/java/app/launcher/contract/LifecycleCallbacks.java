/*
 * Four parameterless hooks named after the activity lifecycle steps.
 */
package app.launcher.contract;

public interface LifecycleCallbacks {
    /**
     * 执行初始化操作
     */
    void onCreate();

    /**
     * 执行准备启动操作
     */
    void onResume();

    /**
     * 执行暂停操作
     */
    void onPause();

    /**
     * 执行销毁操作
     */
    void onDestroy();
}
