/*
 * Keeps an ordered chain of ResponsibilityItem handlers and delivers LauncherMessage requests to
 * its head, from where each item passes them along its next links. The items list and those links
 * are kept in step: addItem links the old tail to the newcomer, and removeItem relinks the
 * neighbours before dropping an item. Requests are usually wrapped in a runnable and posted to a
 * main-thread Handler, so they run later on that thread. The head is looked up only when the
 * runnable executes.
 */
package app.launcher.base;

import android.os.Handler;
import android.os.Looper;

import app.workspace.OriginFolderPresenter;
import app.workspace.FolderPresenter;
import launcher.message.LauncherMessage;
import log2.Logger;

import java.util.ArrayList;

public final class ResponsibilityChainManager {
    /**
     * Volatile so the double-checked lazy creation in getInstance publishes a fully built object
     * to other threads.
     */
    public static volatile ResponsibilityChainManager instance;
    /**
     * List order is chain order: addItem and removeItem keep each item's next pointing at the item
     * after it in this list.
     */
    public ArrayList<ResponsibilityItem> items = new ArrayList();
    /**
     * Bound to the main looper, so posted requests run on the main thread whatever thread sends
     * them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static ResponsibilityChainManager getInstance() {
        if (instance == null) {
            synchronized (ResponsibilityChainManager.class) {
                if (instance == null) {
                    instance = new ResponsibilityChainManager();
                }
            }
        }
        return instance;
    }

    public boolean addItem(ResponsibilityItem responsibilityItem) {
        if (responsibilityItem == null) {
            return false;
        }
        Logger.debug("Launcher.ResponsibilityChainManager", "addResponsibilityItem: " + responsibilityItem);
        // The first item needs no linking; it becomes the head that requests start from.
        if (this.items.isEmpty()) {
            this.items.add(responsibilityItem);
            return true;
        } else if (this.items.contains(responsibilityItem)) {
            Logger.warn("Launcher.ResponsibilityChainManager", "exist, not add again");
            return false;
        } else {
            // Appends at the tail: the current last item now forwards to the new one.
            this.items.get(this.items.size() - 1).setNext(responsibilityItem);
            this.items.add(responsibilityItem);
            return true;
        }
    }

    public Handler getHandler() {
        return this.handler;
    }

    public void clear() {
        this.items.clear();
    }

    public void removeFirstKindItems() {
        // Walks backwards so removing an item does not shift the indices still to be visited.
        for (int i = this.items.size() - 1; i >= 0; i--) {
            ResponsibilityItem responsibilityItem = (ResponsibilityItem) this.items.get(i);
            if (responsibilityItem instanceof FolderPresenter) {
                removeItem(responsibilityItem);
            }
        }
    }

    public void removeSecondKindItems() {
        // Same backward walk as above, but for OriginFolderPresenter items.
        for (int i = this.items.size() - 1; i >= 0; i--) {
            ResponsibilityItem responsibilityItem = (ResponsibilityItem) this.items.get(i);
            if (responsibilityItem instanceof OriginFolderPresenter) {
                removeItem(responsibilityItem);
            }
        }
    }

    public boolean removeItem(ResponsibilityItem responsibilityItem) {
        int size;
        Logger.debug("Launcher.ResponsibilityChainManager", "removeResponsibilityItem: " + responsibilityItem);
        if (responsibilityItem == null || !this.items.contains(responsibilityItem)) {
            return false;
        }
        size = this.items.size();
        int indexOf = this.items.indexOf(responsibilityItem);
        // Removing the head drops it from the list and clears its next link; the former
        // second item becomes the new start of dispatch.
        if (indexOf == 0) {
            responsibilityItem.setNext(null);
            this.items.remove(responsibilityItem);
            return true;
        } else if (indexOf == size - 1) {
            this.items.remove(responsibilityItem);
            ArrayList arrayList = this.items;
            ((ResponsibilityItem) arrayList.get(arrayList.size() - 1)).setNext((ResponsibilityItem) null);
            return true;
        } else {
            // Link the previous item to the removed item's successor
            this.items.get(indexOf - 1).setNext(responsibilityItem.getNext());
            // Clearing the removed item's link means it can no longer forward requests into the
            // chain.
            responsibilityItem.setNext(null);
            this.items.remove(responsibilityItem);
            return true;
        }
    }

    public void sendRequest(LauncherMessage launcherMessage) {
        sendRequestOrRun(launcherMessage, false);
    }

    /**
     * The name other parts send a request under; the same as sendRequest.
     */
    public void dispatch(LauncherMessage launcherMessage) {
        sendRequest(launcherMessage);
    }

    /**
     * Takes a presenter whose view is being torn down (a dissolved folder) out of the chain.
     */
    public boolean destroy(ResponsibilityItem responsibilityItem) {
        return removeItem(responsibilityItem);
    }

    public void sendRequestOrRun(LauncherMessage launcherMessage, boolean runNow) {
        dispatchRequest(launcherMessage, runNow, false);
    }

    /**
     * runNow runs the delivery synchronously on the caller's thread; otherwise atFront posts it
     * ahead of pending messages, and the default posts it at the end of the queue.
     */
    public void dispatchRequest(final LauncherMessage request, boolean runNow, boolean atFront) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, so a chain emptied after posting silently drops
                // the request.
                if (request == null || items.isEmpty()) {
                    Logger.debug("Launcher.ResponsibilityChainManager", "sendRequest return.");
                    return;
                }
                Logger.debug("Launcher.ResponsibilityChainManager", "sendRequest first item: " + items.get(0) + ",request:" + request.toString());
                ((ResponsibilityItem) items.get(0)).receiveRequest(request);
            }
        };
        if (runNow) {
            runnable.run();
        } else if (atFront) {
            this.handler.postAtFrontOfQueue(runnable);
        } else {
            this.handler.post(runnable);
        }
    }

    public void sendRequestAtFront(LauncherMessage launcherMessage) {
        dispatchRequest(launcherMessage, false, true);
    }

    /**
     * Same delivery as dispatchRequest, run no sooner than delayMillis after posting; the int is
     * widened to long for postDelayed.
     */
    public void sendRequestDelayed(final LauncherMessage request, int delayMillis) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (request == null || items.isEmpty()) {
                    Logger.debug("Launcher.ResponsibilityChainManager", "sendRequestDelay return.");
                    return;
                }
                Logger.debug("Launcher.ResponsibilityChainManager", "sendRequestDelay get 0 item: " + items.get(0));
                ((ResponsibilityItem) items.get(0)).receiveRequest(request);
            }
        };
        this.handler.postDelayed(runnable, (long) delayMillis);
    }
}
