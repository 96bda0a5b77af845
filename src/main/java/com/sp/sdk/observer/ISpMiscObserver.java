package com.sp.sdk.observer;

import android.os.Bundle;
import android.os.IInterface;

/**
 * Told by the super-power service about miscellaneous events, by key with a result bundle.
 */
public interface ISpMiscObserver extends IInterface {

    void onMiscCallBack(String key, Bundle resultData);
}
