package com.sp.sdk.protect;

import com.sp.sdk.IISpServiceManager;
import com.sp.sdk.SpCallerRecord;
import java.util.List;

/**
 * The protect part of the super-power service (codes 7001..7003): the caller's protected processes.
 */
public interface ISpProtectManager extends IISpServiceManager {

    /**
     * Both list calls take the caller record with the list; removeAllProtect takes only the
     * caller.
     */
    boolean addProtectList(SpCallerRecord caller, List<SpProtectRecord> protectList);

    boolean removeProtectList(SpCallerRecord caller, List<SpProtectRecord> protectList);

    boolean removeAllProtect(SpCallerRecord caller);
}
