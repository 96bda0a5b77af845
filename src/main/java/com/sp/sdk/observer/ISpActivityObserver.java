package com.sp.sdk.observer;

import android.os.IInterface;
import com.sp.sdk.proc.SpProcessRecord;

/**
 * Told by the super-power service when an activity starts, with its process and the host process.
 */
public interface ISpActivityObserver extends IInterface {

    void onActivityStart(int eventType, SpProcessRecord spProcRec, String pkg, String processName, int pid, SpProcessRecord hostProcRec, int flags, boolean inPip);
}
