/*
 * Holds the shared constants for reaching the service: the name it is registered under, its
 * interface token, and the first binder transaction code of each manager's block of codes.
 */
package com.sp.sdk;

import android.os.IBinder;

public interface IISpServiceManager {

	// version of sps service manager implementation
    public static final String VERSION = "1.0";
    public static final String SERVICE_NAME = "sps_rms";
    public static final String DESCRIPTOR = "com.vivo.common.SpServer";

    /**
     * first transaction code of each manager's range
     */
    public static final int TRANSACTION_FIRST_SERVER = IBinder.FIRST_CALL_TRANSACTION;
    /**
     * The blocks start 1000 codes apart from the first user call code, so each manager owns 1000
     * codes; since FIRST_CALL_TRANSACTION is 1, the process manager block starts at 2001 and the
     * AMS block at 3001.
     */
    public static final int TRANSACTION_FIRST_OTHER = TRANSACTION_FIRST_SERVER + 1000;
    public static final int TRANSACTION_FIRST_PROCESS_MANAGER = TRANSACTION_FIRST_SERVER + 2000;
    public static final int TRANSACTION_FIRST_AMS_MANAGER = TRANSACTION_FIRST_SERVER + 3000;
    public static final int TRANSACTION_FIRST_PMS_MANAGER = TRANSACTION_FIRST_SERVER + 4000;
    public static final int TRANSACTION_FIRST_SYSTEM_STATE_MANAGER = TRANSACTION_FIRST_SERVER + 5000;
    public static final int TRANSACTION_FIRST_SPEED_UP_MANAGER = TRANSACTION_FIRST_SERVER + 6000;
    public static final int TRANSACTION_FIRST_PROCESS_PROTECT_MANAGER = TRANSACTION_FIRST_SERVER + 7000;
    public static final int TRANSACTION_FIRST_SCENE_MANAGER = TRANSACTION_FIRST_SERVER + 8000;
    public static final int TRANSACTION_FIRST_PERF_DATA_MANAGER = TRANSACTION_FIRST_SERVER + 9000;

}
