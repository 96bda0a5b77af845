package com.sp.sdk.observer;

import android.os.IInterface;
import com.sp.sdk.proc.SpPackageRecord;
import com.sp.sdk.proc.SpProcessRecord;

/**
 * Told by the super-power service when a process starts, comes to the foreground, becomes visible
 * or dies, and when a package dies.
 */
public interface ISpProcessObserver extends IInterface {

    void onProcessStart(SpProcessRecord procInfo);

    /**
     * Called once per process, as are the three calls above.
     */
    void onProcessDied(SpProcessRecord procInfo);

    void onForeground(SpProcessRecord procInfo);

    void onProcessVisible(SpProcessRecord procInfo);

    /**
     * Carries a package record rather than a process record, so it is told per package, not per
     * process.
     */
    void onPackageDied(SpPackageRecord record);
}
