package com.sp.sdk.ams;

import android.os.Bundle;
import com.sp.sdk.IISpServiceManager;
import com.sp.sdk.observer.ISpActivityObserver;
import com.sp.sdk.observer.ISpMiscObserver;

/**
 * The activity part of the super-power service (codes 3001..3008): activity and misc observers,
 * monkey-test state, game scene and named bundles.
 */
public interface ISpAms extends IISpServiceManager {

    boolean registerActivityObserver(String name, ISpActivityObserver observer);

    /**
     * The observer alone identifies what to remove; the name given at registration is not needed.
     */
    boolean unregisterActivityObserver(ISpActivityObserver observer);

    boolean isMonkeyTesting();

    void setGameSecen(String name, String secene, int uid, int action, int powermode);

    boolean setBundle(String name, Bundle extra);

    Bundle getBundle(String name);

    boolean registerMiscObserver(String name, ISpMiscObserver observer);

    boolean unregisterMiscObserver(ISpMiscObserver observer);
}
