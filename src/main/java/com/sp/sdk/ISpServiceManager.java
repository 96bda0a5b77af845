/*
 * Combines every manager interface it extends into one binder interface, so a single service
 * object serves all of them; its only addition is getApiVersion, which uses the first code of the
 * server block.
 */
package com.sp.sdk;

import android.os.IInterface;

import com.sp.sdk.ams.ISpAms;
import com.sp.sdk.perfdata.ISpPerfDataManager;
import com.sp.sdk.proc.ISpProcessManager;
import com.sp.sdk.protect.ISpProtectManager;
import com.sp.sdk.scene.ISpSceneEventManager;
import com.sp.sdk.scene.ISpSystemStateManager;
import com.sp.sdk.speedup.ISpSpeedUpManager;

public interface ISpServiceManager extends IInterface,
	ISpProcessManager,ISpAms,
	ISpSceneEventManager,ISpSystemStateManager,
	ISpProtectManager,ISpSpeedUpManager,
	ISpPerfDataManager{
	

    public static final int TRANSACTION_getApiVersion = IISpServiceManager.TRANSACTION_FIRST_SERVER + 0;

    /**
     * get the sps api version
     */
    int getApiVersion();

}
