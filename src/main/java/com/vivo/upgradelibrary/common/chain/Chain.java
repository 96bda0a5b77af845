/*
 * Runs an ordered list of handlers on its own worker thread and posts at most one result per run
 * back to the main looper. execute calls prepare and then starts the thread. run copies the
 * current upgrade flags into UpdateHandler.counter and moves the listener adapter and exit
 * callback into thread-locals, so setListenerAdapter has to be called before execute. dispatch is
 * meant for the worker thread: it reads the adapter from its thread-local and clears running
 * before posting. cancel only clears the flag, so runChain implementations must poll isRunning to
 * stop.
 */
package com.vivo.upgradelibrary.common.chain;

import android.os.Handler;
import android.os.Looper;

import com.vivo.upgradelibrary.common.chain.app.UpgradeCheckCallbackAdapter;
import com.vivo.upgradelibrary.common.intercept.check.ChainHandler;
import com.vivo.upgradelibrary.common.intercept.check.ChainTask;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.manager.UpgradeFlags;
import com.vivo.upgradelibrary.common.net.UpdateHandler;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class Chain<T> extends Thread {
    private Handler mainHandler;
    private UpgradeCheckCallbackAdapter listenerAdapter;
    /**
     * Per-thread copy of the adapter, filled in run; dispatch called from any other thread finds
     * null here and posts nothing.
     */
    private ThreadLocal<UpgradeCheckCallbackAdapter> threadLocal;
    private ThreadLocal<OnExitApplicationCallback> threadExitTask;
    private OnExitApplicationCallback exitCallback;
    protected ChainTask<T> queryListener;
    protected List<ChainHandler<T>> handlers = new ArrayList<>();
    protected String pkgName;
    protected volatile boolean running = false;
    /**
     * Stays -1 until run starts, so a chain that was never started reports -1.
     */
    private long threadId;

    public Chain(String pkg, ChainTask<T> listener) {
        threadExitTask = new ThreadLocal<OnExitApplicationCallback>();
        threadLocal = new ThreadLocal<UpgradeCheckCallbackAdapter>();
        mainHandler = new Handler(Looper.getMainLooper());
        threadId = -1;
        this.pkgName = pkg;
        this.queryListener = listener;
    }

    public final void addHandler(ChainHandler<T> handler) {
        handlers.add(handler);
    }

    public final void execute() {
        prepare();
        start();
    }

    public final long getThreadId() {
        return threadId;
    }

    public final boolean isRunning() {
        return running;
    }

    public final void cancel() {
        running = false;
    }

    @Override
    public void run() {
        // 在当前线程中缓存flags和回调
        threadId = Thread.currentThread().getId();
        // The flags are snapshotted once per run; later changes to UpgradeFlags do not affect
        // dispatch or request parameters on this thread.
        UpdateHandler.counter.set(UpgradeFlags.getFlags());
        threadLocal.set(listenerAdapter);
        threadExitTask.set(exitCallback);
        // The instance fields are cleared once their values live in the thread-locals, so the
        // worker thread is the only holder of the callbacks from here on.
        listenerAdapter = null;
        exitCallback = null;
        // running becomes true only here, after the thread-locals are set; it is cleared again by
        // cancel, by a posted dispatch, or when runChain returns.
        running = true;
        runChain();
        if (queryListener != null) {
            queryListener.stop();
        }
        running = false;
    }

    public final void setListenerAdapter(UpgradeCheckCallbackAdapter listener) {
        listenerAdapter = listener;
    }

    /**
     * 发送结果，在主线程回调
     *
     * @param code state
     * @param info AppUpdateInfo
     * @param flag 回调类型标志
     */
    public final void dispatch(int code, AppUpdateInfo info, int flag) {
        // 当前flags不含4时，不处理flag为4的回调
        boolean isIntercept = UpgradeFlags.containsFlags(UpdateHandler.counter.get(), 4);
        if (!isIntercept && flag == 4) {
            return;
        }
        UpgradeCheckCallbackAdapter adapter = threadLocal.get();
        if (running && mainHandler != null && adapter != null) {
            // Clearing running before posting makes the first qualifying dispatch the only one
            // delivered and also stops the handler loop at its next check.
            running = false;
            mainHandler.post(new ChainCallbackTask(this, info, adapter, code, flag));
        }
    }

    public abstract void runChain();

    /**
     * 执行前的预处理
     */
    public abstract void prepare();
}
