/*
 * Key for a task made of its id, user, windowing mode and item info; equals and hashCode use the
 * same four fields.
 */
package app.launcher.accessibility;

import com.evmerel.launcher2.data.info.ItemInfo2;

import java.util.Objects;

public class TaskItemKey {
    public int taskId;
    public int userId;
    public int windowingMode;
    public ItemInfo2 itemInfo;

    public TaskItemKey() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, and a null itemInfo equals only another null. The fields
        // are mutable, so changing a key after it is stored in a hashed collection can hide it.
        if (o != null && getClass() == o.getClass()) {
            TaskItemKey that = (TaskItemKey) o;
            return this.taskId == that.taskId && this.userId == that.userId
                    && this.windowingMode == that.windowingMode
                    && Objects.equals(this.itemInfo, that.itemInfo);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.taskId, this.userId, this.itemInfo, this.windowingMode);
    }
}
