/*
 * Fans each task event out to every registered SingleTaskListener, and each of them filters by its
 * own task id. Success and failure end a task, so after forwarding either one every listener
 * registered for that id is removed, while start and progress keep them. The CopyOnWriteArrayList
 * iterates over a snapshot, so a listener can be added while an event is being delivered.
 */
package com.evmerel.cloud.sdk.listener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dispatch task events to listeners.
 */
public class TaskListenerDispatcher implements BBKCloudOperations {
    private CopyOnWriteArrayList<SingleTaskListener> mListeners =
            new CopyOnWriteArrayList<SingleTaskListener>();

    public void addListener(SingleTaskListener listener) {
        SingleTaskListener oldListener = null;
        // Duplicates are found by identity, so the same object is added only once, but two
        // listener objects for the same id can both be registered.
        oldListener = findListener(listener);
        if (oldListener != null) {
            return;
        }
        mListeners.add(listener);
    }

    private SingleTaskListener findListener(SingleTaskListener listener) {
        SingleTaskListener oldListener = null;
        if (listener == null) {
            return oldListener;
        }

        for (int i = 0; i < mListeners.size(); i++) {
            SingleTaskListener tmpListener = mListeners.get(i);
            if (tmpListener == listener) {
                oldListener = tmpListener;
                break;
            }
        }
        return oldListener;
    }

    @Override
    public void onStart(int id) {
        for (SingleTaskListener listener : mListeners) {
            listener.onStart(id);
        }
    }

    @Override
    public void onSuccess(int id) {
        for (SingleTaskListener listener : mListeners) {
            listener.onSuccess(id);
        }

        removeListenersById(id);
    }

    public void removeListenersById(int id) {
        // Removal is index-based on the live list; i is stepped back after each removal so the
        // element shifted into slot i is checked too.
        for (int i = 0; i < mListeners.size(); i++) {
            if (mListeners.get(i).getTaskId() == id) {
                mListeners.remove(i);
                i--;
            }
        }
    }

    @Override
    public void onProgress(int id, int progress) {
        for (SingleTaskListener listener : mListeners) {
            listener.onProgress(id, progress);
        }
    }

    @Override
    public void onFailure(int id, int errorCode, String errorMsg) {
        for (SingleTaskListener listener : mListeners) {
            listener.onFailure(id, errorCode, errorMsg);
        }
        removeListenersById(id);
    }
}
