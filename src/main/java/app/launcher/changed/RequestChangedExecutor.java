/*
 * Runs tasks on one static background HandlerThread, which is started at maximum priority when the
 * class loads. The singleton keeps no state of its own. post, postDelayed and removeCallbacks pass
 * straight to the shared Handler, so tasks from every caller run one at a time on that thread.
 */
package app.launcher.changed;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 处理变化请求执行器
 *
 */
public final class RequestChangedExecutor {
    private static final HandlerThread thread = new HandlerThread("RequestChanged");
    private static final Handler handler;

    static {
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        // getLooper waits until the started thread has prepared its looper, so the handler is
        // ready before any method can be called.
        handler = new Handler(thread.getLooper());
    }

    private static volatile RequestChangedExecutor instance;

    /**
     * 获取实例
     *
     * @return 返回单例实例
     */
    public static RequestChangedExecutor getInstance() {
        if (instance == null) {
            synchronized (RequestChangedExecutor.class) {
                if (instance == null) {
                    instance = new RequestChangedExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * 运行任务
     *
     * @param task 请求任务
     * @return true-成功
     */
    public boolean post(Runnable task) {
        return handler.post(task);
    }

    /**
     * 延时运行任务
     *
     * @param task 任务
     * @param delayMillis 延时时间
     * @return true-成功
     */
    public boolean postDelayed(Runnable task, long delayMillis) {
        return handler.postDelayed(task, delayMillis);
    }

    /**
     * 移除任务
     *
     * @param task 任务
     */
    public void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }

}
