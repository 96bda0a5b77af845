/*
 * Helpers that move work between threads. They run a Runnable on the main thread, either inline or
 * posted through MAIN_EXECUTOR. They can also bounce work off the animation looper onto main.
 * Finally, they can run a Callable on a given LooperExecutor and block the caller until its result
 * arrives or a timeout passes.
 */
package com.android.quickstep.utils;

import android.os.Looper;
import android.view.VivoAsyncAnimBoost;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.LooperExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class VivoAsyncAnimBoostUtils {
    private static final String TAG = "VivoAsyncAnimBoostUtils";

    // 在主线程运行
    public static void runningInMainLooper(Runnable onRun) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onRun.run();
        } else {
            Executors.MAIN_EXECUTOR.execute(onRun);
        }
    }

    // 若当前在动画线程，则转到主线程执行
    public static void runningOnMainLooperIfInAnimLooper(Runnable onRun) {
        // Only the animation looper is redirected. Any other thread, background threads included,
        // runs the Runnable inline.
        if (Looper.myLooper() == VivoAsyncAnimBoost.getInstance().getAnimLooper()) {
            Executors.MAIN_EXECUTOR.execute(onRun);
        } else {
            onRun.run();
        }
    }

    public static <V> V runningOnOtherLooperAndWaitItResult(LooperExecutor lopperRun,
            Callable<V> onRun, long timeOut, TimeUnit timeUnit) {
        // Wrapping the Callable in a FutureTask lets the calling thread block on get() for the
        // value computed on the other looper.
        FutureTask<V> futureTask = new FutureTask<V>(onRun);
        lopperRun.execute(futureTask);

        try {
            return futureTask.get(timeOut, timeUnit);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // Interruption, an exception thrown by the Callable, and timeout are all logged and
            // fall through to null. A null result therefore cannot be told apart from a Callable
            // that returned null.
            LogUtils.e(TAG, "runningOnOtherLooperAndWaitItResult：" + e.getMessage());
        }
        return null;
    }
}
