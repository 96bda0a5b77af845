/*
 * Holds extra per-task state for recents: a task affinity string and a set of boolean properties
 * packed as bits into one int. Each getter tests its bit through getFlag, and each setter changes
 * its bit through setFlag. The blur, mirroring and locked setters also notify the registered
 * properties callback, but only when the value actually changes.
 */
package com.android.quickstep.recents.model;

import com.android.systemui.shared.recents.model.Task;

public class TaskExt {

    public String taskAffinity;

    /**
     * Each flag owns one bit of the packed int, so no two masks overlap: last is bit 0, blur 1,
     * locked 2, mirroring 3, multi 4, hybrid 5, virtual 6, first-load 7, multi-display 8, flip 9
     * and flip-only 10.
     */
    private static final int FLAG_BLUR_TASK_MASK = 1 << 1;
    private static final int FLAG_MIRRORING_MASK = 1 << 3;
    private static final int FLAG_LAST_TASK_MASK = 1;
    private static final int FLAG_LOCKED_MASK = 1 << 2;
    private static final int FLAG_FIRST_LOAD_TASK_MASK = 1 << 7;
    private static final int FLAG_MULTI_TASK_MASK = 1 << 4;
    private static final int FLAG_HYBRID_TASK_MASK = 1 << 5;
    private static final int FLAG_FLIP_TASK_MASK = 1 << 9;
    private static final int FLAG_FLIP_ONLY_TASK_MASK = 1 << 10;
    private static final int FLAG_MULTI_DISPLAY_TASK_MASK = 1 << 8;
    private static final int FLAG_VIRTUAL_TASK_MASK = 1 << 6;

    /**
     * Packed flag bits; this starts at 0, so every flag reads false until it is set.
     */
    private int mVivoFlags;

    private boolean getFlag(int mask) {
        // True when any bit of the mask is set; for example, flags 0b1010 with mask 1 << 3 give
        // 0b1000, which is greater than 0.
        return (mVivoFlags & mask) > 0;
    }

    private void setFlag(int mask, boolean enable) {
        // Setting ORs the mask in and clearing ANDs with its complement, leaving all other bits
        // untouched; for example, clearing 1 << 1 from 0b1010 yields 0b1000.
        if (enable) {
            mVivoFlags |= mask;
        } else {
            mVivoFlags &= ~mask;
        }
    }

    /**
     * Copies the affinity and the whole flag word from other, but keeps this instance's own
     * callback.
     */
    public void copy(TaskExt other) {
        taskAffinity = other.taskAffinity;

        mVivoFlags = other.mVivoFlags;
    }

    public boolean isBlurTask() {
        return getFlag(FLAG_BLUR_TASK_MASK);
    }

    public boolean isFlipOnlyTask() {
        return getFlag(FLAG_FLIP_ONLY_TASK_MASK);
    }

    public boolean isFlipTask() {
        return getFlag(FLAG_FLIP_TASK_MASK);
    }

    public boolean isHybridTask() {
        return getFlag(FLAG_HYBRID_TASK_MASK);
    }

    public boolean isLastTask() {
        return getFlag(FLAG_LAST_TASK_MASK);
    }

    public boolean isMirroring() {
        return getFlag(FLAG_MIRRORING_MASK);
    }

    public boolean isMultiDisplayTask() {
        return getFlag(FLAG_MULTI_DISPLAY_TASK_MASK);
    }

    public boolean isMultiTask() {
        return getFlag(FLAG_MULTI_TASK_MASK);
    }

    public boolean isVirtualTask() {
        return getFlag(FLAG_VIRTUAL_TASK_MASK);
    }

    public boolean isVivoLocked() {
        return getFlag(FLAG_LOCKED_MASK);
    }

    public void setIsBlurTask(boolean isBlurTask) {
        // Returning early when the value is unchanged keeps the callback from firing on repeated
        // identical calls.
        if (isBlurTask() == isBlurTask) {
            return;
        }

        setFlag(FLAG_BLUR_TASK_MASK, isBlurTask);

        // Reading the field into a local makes the null check and the call use the same callback.
        Task.VivoPropertiesCallback callback = mVivoPropertiesCallback;
        if (callback != null) {
            callback.onBlurThumbnailChange(isBlurTask);
        }
    }

    public void setIsFirstLoadTask(boolean isFirstLoadTask) {
        setFlag(FLAG_FIRST_LOAD_TASK_MASK, isFirstLoadTask);
    }

    public void setIsFlipOnlyTask(boolean isFlipOnlyTask) {
        setFlag(FLAG_FLIP_ONLY_TASK_MASK, isFlipOnlyTask);
    }

    public void setIsFlipTask(boolean isFlipTask) {
        setFlag(FLAG_FLIP_TASK_MASK, isFlipTask);
    }

    public void setIsHybridTask(boolean isHybridTask) {
        setFlag(FLAG_HYBRID_TASK_MASK, isHybridTask);
    }

    public void setIsLastTask(boolean isLastTask) {
        // Marking a task as last also sets or clears the first-load bit to the same value, so here
        // the two bits move together.
        setFlag(FLAG_LAST_TASK_MASK, isLastTask);
        setIsFirstLoadTask(isLastTask);
    }

    public void setIsMirroring(boolean isMirroring) {
        // Same change-only guard as the blur setter; a real change is then reported through
        // onMiracastChange.
        if (isMirroring() == isMirroring) {
            return;
        }

        setFlag(FLAG_MIRRORING_MASK, isMirroring);

        Task.VivoPropertiesCallback callback = mVivoPropertiesCallback;
        if (callback != null) {
            callback.onMiracastChange(isMirroring);
        }
    }

    public void setIsMultiDisplayTask(boolean isMultiDisplayTask) {
        setFlag(FLAG_MULTI_DISPLAY_TASK_MASK, isMultiDisplayTask);
    }

    public void setIsMultiTask(boolean isMultiTask) {
        setFlag(FLAG_MULTI_TASK_MASK, isMultiTask);
    }

    public void setIsVirtualTask(boolean isVirtualTask) {
        setFlag(FLAG_VIRTUAL_TASK_MASK, isVirtualTask);
    }

    public void setIsVivoLocked(boolean isVivoLocked) {
        // Same change-only guard; a real change of the locked bit is reported through
        // onLockedChange.
        if (isVivoLocked() == isVivoLocked) {
            return;
        }

        setFlag(FLAG_LOCKED_MASK, isVivoLocked);

        Task.VivoPropertiesCallback callback = mVivoPropertiesCallback;
        if (callback != null) {
            callback.onLockedChange(isVivoLocked);
        }
    }

    private Task.VivoPropertiesCallback mVivoPropertiesCallback;
    /**
     * Replaces any earlier callback; passing null stops notifications from the blur, mirroring and
     * locked setters.
     */
    public void setVivoPropertiesCallback(Task.VivoPropertiesCallback callback) {
        this.mVivoPropertiesCallback = callback;
    }

    @Override
    public String toString() {
        // Produces a string such as {taskAffinity='a', flag: BLUR LOCKED}. It names only the set
        // flags among blur, last, locked, mirror, multi, hybrid, flip, flip-only and
        // multi-display, always in that fixed order.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("taskAffinity" + '=');
        sb.append('\'');
        sb.append(this.taskAffinity);
        sb.append('\'');
        sb.append(", flag:");
        if (isBlurTask()) {
            sb.append(" BLUR");
        }
        if (isLastTask()) {
            sb.append(" LAST");
        }
        if (isVivoLocked()) {
            sb.append(" LOCKED");
        }
        if (isMirroring()) {
            sb.append(" MIRROR");
        }
        if (isMultiTask()) {
            sb.append(" MULTI");
        }
        if (isHybridTask()) {
            sb.append(" HYBRID");
        }
        if (isFlipTask()) {
            sb.append(" FP");
        }
        if (isFlipOnlyTask()) {
            sb.append(" FPO");
        }
        if (isMultiDisplayTask()) {
            sb.append(" MD");
        }
        sb.append('}');
        return sb.toString();
    }
}
