package com.sp.sdk.observer;

import android.os.IInterface;
import com.sp.sdk.proc.SpNativeProcessRecord;

/**
 * Told by the super-power service when a native process starts or dies.
 */
public interface ISpNativeProcessObserver extends IInterface {

    void onNativeProcessStart(SpNativeProcessRecord record);

    void onNativeProcessDied(SpNativeProcessRecord record);
}
