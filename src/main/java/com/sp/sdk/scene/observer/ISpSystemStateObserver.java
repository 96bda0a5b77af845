package com.sp.sdk.scene.observer;

import android.os.Bundle;
import android.os.IInterface;

/**
 * Told by the super-power service when a system state changes (major and minor state, extras).
 */
public interface ISpSystemStateObserver extends IInterface {

    /**
     * The extra bundle carries detail beyond the two state numbers.
     */
    void onNotify(int major, int minor, Bundle extra);
}
