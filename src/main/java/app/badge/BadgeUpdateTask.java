package app.badge;

import com.evmerel.launcher2.changed.notificationbadge.NotificationBadgeItem;

import java.util.ArrayList;
import java.util.List;

import app.launcher.changed.AppChangedHandleQueue;

/**
 * A request of the app-changed queue that carries changed notification badges to
 * NotificationBadgeChangedHandler. The notification type says what changed: 1 the counts, 2 the
 * notification switch of packages, 3 a full refresh.
 */
public class BadgeUpdateTask implements AppChangedHandleQueue.ChangedRequest {
    /** The handler type of NotificationBadgeChangedHandler, which takes these requests. */
    public static final int REQUEST_TYPE = 3;

    public final int notificationType;
    public final ArrayList<NotificationBadgeItem> changedList = new ArrayList<NotificationBadgeItem>();

    public BadgeUpdateTask(int notificationType) {
        this.notificationType = notificationType;
    }

    public int getNotificationType() {
        return notificationType;
    }

    /**
     * Returns the held list itself, so changes through it alter the request.
     */
    public ArrayList<NotificationBadgeItem> getChangedList() {
        return changedList;
    }

    /** Replaces the carried badges with the given ones. */
    public void setBadgeItems(List<NotificationBadgeItem> items) {
        // The items are copied, so later changes to the caller's list do not reach the queued
        // request. Null leaves the list empty.
        changedList.clear();
        if (items != null) {
            changedList.addAll(items);
        }
    }

    @Override
    public int getRequestType() {
        return REQUEST_TYPE;
    }

    /** The queue appends every request anyway, so badge updates are never merged. */
    @Override
    public boolean tryMerge(ArrayList<AppChangedHandleQueue.ChangedRequest> queue) {
        return false;
    }

    @Override
    public String toString() {
        return "BadgeUpdateTask[type=" + notificationType + ", items=" + changedList.size() + "]";
    }
}
