package com.sp.sdk.speedup;

import android.os.Bundle;
import com.sp.sdk.IISpServiceManager;
import com.sp.sdk.SpCallerRecord;

/**
 * The speed-up part of the super-power service (codes 6001..6004): speed-up requests, evaluation and
 * removing tasks.
 */
public interface ISpSpeedUpManager extends IISpServiceManager {

    void speedUp(SpeedUpRequestRecord record);

    long evaluate(SpCallerRecord caller, String type, Bundle extra);

    boolean removeTask(SpCallerRecord caller, int pid, String pkgName, int reason);

    /**
     * Works by uid and package rather than pid, and returns an int array where removeTask returns
     * a boolean.
     */
    int[] removeTaskForApp(SpCallerRecord caller, int uid, String pkgName);
}
