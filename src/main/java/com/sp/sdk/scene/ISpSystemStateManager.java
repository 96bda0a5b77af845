package com.sp.sdk.scene;

import com.sp.sdk.IISpServiceManager;
import com.sp.sdk.SpSystemStateManager;
import com.sp.sdk.scene.observer.ISpSystemStateObserver;
import java.util.List;

/**
 * The system-state part of the super-power service (codes 5001..5003): state observers and the
 * current value of a state.
 */
public interface ISpSystemStateManager extends IISpServiceManager {

    boolean registerSystemStateObserver(String name, ISpSystemStateObserver observer, List<SpSystemStateManager.SystemStateRecord> mList);

    /**
     * Unregistering takes a record list as well, unlike the process observers, which are dropped
     * by observer alone.
     */
    boolean unregisterSystemStateObserver(ISpSystemStateObserver observer, List<SpSystemStateManager.SystemStateRecord> mList);

    int getSystemState(String name, int state);
}
