/*
 * Sends fetch requests to a remote content provider at authority serviceName + ".vipc" and hands
 * each reply to that call's GetListener. It also passes change notifications on to the registered
 * ChangedListeners. fetchLiveData creates a LiveDataFetcher, records it in fetchers under lock and
 * sends the request through ContentProviderClient.update. When the provider accepts the request,
 * the fetcher's timeout is armed and the reply arrives later through postFetchResult and
 * dispatchResult, which match it by fetchId. Failures become InternalLiveData with negative codes
 * and are posted the same way. A non-null context means the consumer is live, and dispose clears
 * it.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.utils.BuildInfo;
import com.vivo.vipc.consumer.api.ConsumerManager;
import com.vivo.vipc.livedata.LiveData;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util2.VipcLog;
import executor.TaskExecutor;

/**
 * 消费者拉取数据的具体逻辑
 */
public class BaseLiveDataConsumer {
    /**
     * Checked by addListener, fetchLiveData and postFetchResult; dispose sets it to null.
     */
    public Context context;
    public final String authority;
    public final String bizId;
    /**
     * Guarded by lock; dispose sets it to null, and notifyListeners checks for that.
     */
    public List<LiveData.ChangedListener> listeners = new ArrayList<>();
    public final Object lock = new Object();
    public final String providerPackage;
    public final String localPackageName;
    /**
     * Fetches sent but not yet answered, guarded by lock; dispatchResult removes an entry when a
     * result with its fetchId is dispatched.
     */
    public List<LiveDataFetcher> fetchers = new ArrayList<>();

    public BaseLiveDataConsumer(String bizId, Context context, String serviceName) {
        this.context = context;
        // For example, serviceName "a.svc" gives authority "a.svc.vipc", and providerPackage keeps
        // "a.svc".
        this.authority = serviceName + ".vipc";
        this.bizId = bizId;
        this.providerPackage = serviceName;
        this.localPackageName = BuildInfo.getPackageName(context);
    }

    public void addListener(LiveData.ChangedListener listener) {
        if (context == null) {
            throw new RuntimeException("LiveDataConsumer is dispose");
        }
        synchronized (lock) {
            // A listener added twice is kept once, so it receives one onChanged per notification.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public final void reportTooHeavyFetch() {
        int size = fetchers.size();
        // Reports only when more than 1000 fetches are awaiting a result; ConsumerManager may
        // return null, in which case nothing is reported.
        if (size > 1000) {
            ConsumerManager cm = ConsumerManager.getInstance(null);
            if (cm != null) {
                cm.getConsumerExceptionHandler().tooHeavyFetch(size);
            }
        }
    }

    public void dispose() {
        if (context != null) {
            // Unregisters from LiveDataManager while context is still set; a second dispose skips
            // this step.
            LiveDataManager.getInstance().removeListener(this);
            context = null;
        }

        LiveData.ChangedListener[] listeners;
        synchronized (lock) {
            // Copies the listeners under lock so that close() runs outside the lock.
            listeners = this.listeners.toArray(new LiveData.ChangedListener[this.listeners.size()]);
        }
        if (listeners != null) {
            for (LiveData.ChangedListener listener : listeners) {
                if (listener instanceof Closeable) {
                    Closeable closeable = (Closeable) listener;
                    try {
                        closeable.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        this.listeners = null;
        this.fetchers = null;
    }

    /**
     * 拉取数据
     * @param cmd 命令码
     * @param params 请求参数，约定为ContentValues
     * @param timeoutMillis 等待结果的超时时长
     * @param listener 需要一个回调，进行耗时操作返回结果
     */
    public void fetchLiveData(int cmd, ContentValues params, long timeoutMillis, LiveData.GetListener listener) {
        if (context == null) { //没有监听过或者已经dispose过了
            throw new RuntimeException("LiveDataConsumer is despose");
        }
        if (listener == null) {
            throw new NullPointerException("listener can not be null!");
        }
        // Each fetcher takes a new fetchId from a process-wide counter, and the provider echoes
        // that id back with its reply.
        LiveDataFetcher fetcher = new LiveDataFetcher(this, getBizId(), cmd, timeoutMillis, listener);
        boolean isTargetAlive = VipcDbConstants.checkProviderExist(context, authority);
        fetcher.onBegin2();
        // When the provider is missing, the fetcher is never added to fetchers, and the -2 result
        // goes straight to fetcher.onGet on TaskExecutor, so the caller is never answered on its
        // own thread.
        if (!isTargetAlive) {
            String error = "can't not find target VipcProvider: " + authority;
            InternalLiveData result = new InternalLiveData(null, -2, error);
            VipcLog.info("BaseLiveDataConsumer", error);
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    fetcher.onGet(false, result);
                }
            });
            return;
        }
        // Registered before sending, so that even a reply that arrives immediately can be matched
        // by fetchId.
        synchronized (lock) {
            fetchers.add(fetcher);
        }
        reportTooHeavyFetch();
        Uri uri = Uri.parse("content://" + authority + "/fetchlive_data").buildUpon()
                .appendQueryParameter("bizId", getBizId())
                .appendQueryParameter("cmd", "" + cmd)
                .appendQueryParameter("fromPkgName", localPackageName)
                .appendQueryParameter("fetchId", "" + fetcher.fetchId)
                .build();
        ContentValues cv = params == null ? new ContentValues() : params;
        InternalLiveData result = null;
        ContentProviderClient tmpClient = null;
        try {
            // An unstable client lets a death of the provider's process surface here as
            // DeadObjectException instead of ending this process.
            tmpClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            VipcLog.warn("BaseLiveDataConsumer", "dofetch: client=" + tmpClient);
            if (tmpClient != null) {
                int ret = tmpClient.update(uri, cv, null, null);
                VipcLog.warn("BaseLiveDataConsumer", "dofetch: ret=" + ret);
                // A positive count means the producer accepted the request; the answer comes
                // later, so only the timeout is armed and the fetcher stays in fetchers.
                if (ret > 0) {
                    fetcher.startTimeout2();
                    return;
                }
            }
            // Reached when no client was obtained or update returned 0 or less.
            result = new InternalLiveData(null, -5, "find liveDataProducer error");
        } catch (IllegalArgumentException e) {
            // Only an "Unknown URI" message maps to -4; any other IllegalArgumentException leaves
            // result null and ends as -2.
            if (e.getMessage().startsWith("Unknown URI")) {
                String error = "VipcProvider: " + authority + " has not launch yet!";
                result = new InternalLiveData(null, -4, error);
            }
        } catch (DeadObjectException e) {
            VipcLog.warn("BaseLiveDataConsumer", "dofetch: DeadObjectException=" + e);
            String error = "VipcProvider: " + authority + " has not launch yet!";
            result = new InternalLiveData(null, -4, error);
        } catch (UnsatisfiedLinkError e) {
            VipcLog.error("BaseLiveDataConsumer", "dofetch: error=" + e);
        } catch (RemoteException e) { //接收一个远程异常，代表远端进程有问题
            VipcLog.error("BaseLiveDataConsumer", "dofetch: error=" + e);
            String error = "VipcProvider: " + authority + " has not launch yet!";
            result = new InternalLiveData(null, -4, error);
        } catch (Exception e) {
            VipcLog.warn("BaseLiveDataConsumer", "dofetch: exception=" + e.getMessage(), e);
        } finally {
            // Runs on every path, including the early return after a successful update.
            if (tmpClient != null) {
                try {
                    tmpClient.release();
                } catch (Exception e) {
                    VipcLog.error("BaseLiveDataConsumer", "dofetch: closeUnstableContentProvider:" + e);
                }
            }
        }
        // Codes used: -2 for a missing provider or an unclassified failure, -4 when the provider
        // is not running or the remote call failed, -5 for no client or a rejected update.
        if (result == null) {
            result = new InternalLiveData(null, -2, "request fetch  fail");
        }
        // Stamped so that dispatchResult finds and removes the fetcher added above.
        result.fetchId = fetcher.fetchId;
        result.cmd = cmd;
        postFetchResult(result);
    }


    public String getProviderPackage() {
        return providerPackage;
    }

    public String getBizId() {
        return bizId;
    }

    /**
     * Finds the fetcher by fetchId under lock, removes it, and calls it outside the lock. If a
     * timeout result was already dispatched for that id, a late real reply finds no fetcher and is
     * dropped.
     */
    public void dispatchResult(@NonNull InternalLiveData data) {
        int cmd = data.getCmd();
        long fetchId = data.fetchId;
        LiveDataFetcher fetcher = null;
        synchronized (lock) {
            for (LiveDataFetcher f : fetchers) {
                if (f.fetchId == fetchId) {
                    fetcher = f;
                }
            }
            if (fetcher != null) {
                fetchers.remove(fetcher);
            }
        }
        data.setCmd(cmd);
        // Tags the result with this consumer's bizId before passing it to the caller.
        data.schema = getBizId();
        if (fetcher != null) {
            fetcher.onGet(data.isSuccess(), data);
        }
    }

    //监听都通知，判断是否为自己所需的结果处理逻辑应该由消费者处理
    public void notifyListeners(InternalLiveData result) {
        LiveData.ChangedListener[] listeners = null;
        synchronized (lock) {
            if (this.listeners != null) {
                listeners = this.listeners.toArray(new LiveData.ChangedListener[this.listeners.size()]);
            }
        }

        if (listeners != null) {
            for (LiveData.ChangedListener listener : listeners) {
                // A result whose schema differs from bizId reaches no listener; TextUtils.equals
                // treats two nulls as equal.
                if (!TextUtils.equals(result.getSchema(), getBizId())) {
                    continue;
                }
                listener.onChanged(result.getCmd(), result);
            }
        }
    }

    public void removeListener(LiveData.ChangedListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    public void postFetchResult(InternalLiveData result) {
        // context is checked both here and again inside the posted task, so a dispose between
        // posting and running drops the result.
        if (context == null) {
            return;
        }
        VipcLog.debug("BaseLiveDataConsumer", "sendFetchLiveDataByLocal : cmd = " + result.cmd + " , id = " + result._id);
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                dispatchResult(result);
            }
        });
    }
}
