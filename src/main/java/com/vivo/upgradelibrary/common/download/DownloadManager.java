/*
 * Process-wide registry of download tasks keyed by an id; the shown callers pass the task's
 * package name. It starts tasks on DownloadExecutor and resubmits tasks that are waiting to retry.
 * Every map access is synchronized on the instance, because ArrayMap is not thread-safe. addTask
 * registers and submits a task, resumeTask resubmits one when the network returns, and the success
 * and failure runnables call removeTask. cancelTask and isTaskCancelled only set or read a flag on
 * the registered task; neither removes it.
 */
package com.vivo.upgradelibrary.common.download;

import android.util.ArrayMap;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.manager.ModuleBridge;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;

import java.util.Map;

public final class DownloadManager {
    /**
     * Holds one task per id; a later addTask with the same id is dropped unless the existing task
     * is waiting to retry.
     */
    private Map<String, BaseDownloadTask> taskMap = new ArrayMap<>();

    public static DownloadManager getInstance() {
        return DownloadManager.InstanceHolder.get();
    }

    private DownloadManager() {
    }

    /**
     * Returns true only when a task is registered under taskId. It sets that task's cancelled flag
     * and leaves the task in the map.
     */
    public final boolean cancelTask(String taskId) {
        synchronized (this){
            if (this.taskMap != null && this.taskMap.size() > 0) {
                BaseDownloadTask task = this.taskMap.get(taskId);
                if (task != null) {
                    task.setCancelled(true);
                    return true;
                }

                return false;
            } else {
                return false;
            }
        }

    }

    /**
     * Reads the cancelled flag of DownloadTask entries only; other BaseDownloadTask types and
     * unknown ids report false.
     */
    public final boolean isTaskCancelled(String taskId) {
        synchronized (this){
            if (this.taskMap != null && this.taskMap.size() > 0) {
                BaseDownloadTask task = this.taskMap.get(taskId);
                if (task != null && task instanceof DownloadTask) {
                    return ((DownloadTask) task).isCancelled();
                }

                return false;
            } else {
                return false;
            }
        }

    }

    /**
     * Null tasks are ignored. If an entry already exists for taskId, the new task replaces it only
     * when the existing one is a DownloadTask with a retry scheduled, and that old task's
     * cancelled flag is cleared first. Any other existing entry makes the call return without
     * adding.
     */
    public final synchronized void addTask(String taskId, BaseDownloadTask task) {
        if (task == null) {
            return;
        }
        if (this.taskMap != null && this.taskMap.size() > 0) {
            BaseDownloadTask existingTask = this.taskMap.get(taskId);
            if (existingTask != null) {
                // 仅当已有任务在等待重试时才替换
                checkExisting:
                {
                    if (existingTask instanceof DownloadTask) {
                        if (((DownloadTask) existingTask).isRetryScheduled()) {
                            existingTask.setCancelled(false);
                            break checkExisting;
                        }
                        return;
                    }

                    return;
                }
            }
        }

        // waitingForNetwork records whether the network was connected at add time; resumeTask
        // later refuses non-Wi-Fi resumes for tasks where it is true.
        if (task instanceof DownloadTask) {
            boolean networkState = NetworkUtils.isNetworkConnected(ModuleBridge.getInstance().getContext());
            ((DownloadTask) task).setWaitingForNetwork(networkState);
        }

        this.taskMap.put(taskId, task);
        // notifyStarted runs on the caller's thread, with the lock held, before the task is handed
        // to the executor.
        task.notifyStarted();
        DownloadExecutor.submit(task);
    }

    public final boolean hasTasks() {
        synchronized (this){
            return this.taskMap != null && this.taskMap.size() > 0;
        }

    }

    /**
     * Resubmits the same task object, which stays in the map. This happens only when the task is a
     * DownloadTask with a retry scheduled and is not cancelled. Example: a task added while
     * connected has waitingForNetwork true, so a mobile callback (isOnWifi false) skips it and
     * only a Wi-Fi callback resumes it.
     */
    public final synchronized void resumeTask(String taskId, boolean isOnWifi) {
        if (this.taskMap != null && this.taskMap.size() > 0) {
            BaseDownloadTask task = this.taskMap.get(taskId);
            if (task instanceof DownloadTask && ((DownloadTask) task).isRetryScheduled()) {
                if (((DownloadTask) task).isCancelled()) {
                    return;
                }

                if (((DownloadTask) task).isWaitingForNetwork() && !isOnWifi) {
                    return;
                }

                LogUtils.log("DownloadManager", "execute continue download task!");
                task.notifyStarted();
                DownloadExecutor.submit(task);
            } else {
                LogUtils.log("DownloadManager", "download task is not waiting to retry");
            }

        }
    }

    public final synchronized void removeTask(String taskId) {
        if (this.taskMap != null && this.taskMap.size() > 0) {
            this.taskMap.remove(taskId);
        }

    }

    /**
     * Holds the single instance, created when this holder class is first initialized.
     */
    public static final class InstanceHolder {
        private static DownloadManager instance = new DownloadManager();

        public static DownloadManager get() {
            return instance;
        }
    }
}
