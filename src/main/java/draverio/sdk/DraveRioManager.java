/*
 * Public entry point of the SDK, reached through the SdkHolder singleton. Each method after init
 * returns SdkDelegate's state unless that state is 3002 (initialized). The event and priority
 * methods then return 3005 when their rate limiter trips, validate under a class lock, send
 * through ServiceBridge and return the service's int reply. Permission codes fetched from the
 * service are cached in PermissionCache, which those checks consult.
 */
package draverio.sdk;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;

import app.limit.FixedCapacityBuffer;
import constants.StatusIndexes;

public class DraveRioManager {
    public final ConfigLimiter configLimiter = new ConfigLimiter();
    public final LowPriorityLimiter lowLimiter = new LowPriorityLimiter();
    public final FixedCapacityBuffer metrics = new FixedCapacityBuffer();
    public final RequestLimiter requestLimiter = new RequestLimiter();
    public final ProcessPriorityLimiter processPriorityLimiter = new ProcessPriorityLimiter();
    public final ThreadPriorityLimiter threadPriorityLimiter = new ThreadPriorityLimiter();
    public final ResourceLimiter resourceLimiter = new ResourceLimiter();
    public final ReportLimiter reportLimiter = new ReportLimiter();
    public final CallbackRegistry callbackRegistry = new CallbackRegistry();
    public final EventLimiter eventLimiter = new EventLimiter();

    public DraveRioManager() {
    }

    /**
     * Returns the instance created when SdkHolder is first loaded.
     */
    public static DraveRioManager getInstance() {
        return SdkHolder.INSTANCE;
    }

    /**
     * With no handler given, init runs on the shared DraveRioSDKThread worker, the same looper
     * ResultBinder posts callbacks to; the work is posted, so this returns before init completes.
     */
    public void init(Application application, Handler handler, ResultCallback callback) {
        SdkDelegate sdkDelegate = SdkDelegate.getInstance();
        if (handler == null) {
            // Double-checked creation; INSTANCE is volatile, so other threads see a fully built
            // holder.
            if (WorkerHandlerHolder.INSTANCE == null) {
                synchronized (WorkerHandlerHolder.class) {
                    if (WorkerHandlerHolder.INSTANCE == null) {
                        WorkerHandlerHolder.INSTANCE = new WorkerHandlerHolder();
                    }
                }
            }
            handler = WorkerHandlerHolder.INSTANCE.handler;
        }
        sdkDelegate.init(application, handler, callback);
    }

    public int checkPermission(int code) {
        SdkDelegate.getInstance();
        int state = SdkDelegate.state.get();
        // Returns 3001 before init, 3000 during it and 3003 after a failed init, so callers can
        // tell these apart from permission codes.
        if (state != 3002) {
            return state;
        }
        if (!StatusIndexes.table.contains(code)) {
            return -2;
        }
        // The lock is held across the binder call, so concurrent lookups and
        // PermissionCache.getPermissionCode wait for it.
        synchronized (PermissionCache.class) {
            SparseIntArray permissionCodes = PermissionCache.permissionCodes;
            int permissionCode = permissionCodes.get(code);
            if (permissionCode == 0) {
                // not cached yet, ask the service
                permissionCode = ServiceBridge.getInstance().sendRequest(code, 1, new Bundle());
                // Only replies of 1 or more are cached, so a -2 from a failed transaction is asked
                // again on the next call.
                if (permissionCode >= 1) {
                    permissionCodes.put(code, permissionCode);
                }
            }
            return permissionCode;
        }
    }

    /**
     * Same cache-then-service lookup as checkPermission, but without the StatusIndexes.table
     * check, so any code is sent.
     */
    public int queryPermission(int code) {
        SdkDelegate.getInstance();
        int state = SdkDelegate.state.get();
        if (state != 3002) {
            return state;
        }
        synchronized (PermissionCache.class) {
            SparseIntArray permissionCodes = PermissionCache.permissionCodes;
            int permissionCode = permissionCodes.get(code);
            if (permissionCode == 0) {
                permissionCode = ServiceBridge.getInstance().sendRequest(code, 1, new Bundle());
                if (permissionCode >= 1) {
                    permissionCodes.put(code, permissionCode);
                }
            }
            return permissionCode;
        }
    }

    public int reportEvent(int eventId, boolean begin, Bundle bundle, Bundle will) {
        SdkDelegate.getInstance();
        int state = SdkDelegate.state.get();
        if (state != 3002) {
            return state;
        }
        // The call is counted before validation, so rejected calls still use up the one-second
        // allowance.
        int limitCode = eventLimiter.tryAcquire();
        if (limitCode != 0) {
            return limitCode;
        }
        synchronized (EventLimiter.class) {
            // A begin event that carries data must also carry its will bundle; with no data, an
            // empty will is made below.
            if (begin && bundle != null && will == null) {
                String msg = StringUtils.concat("will is null!!!eventId:", eventId);
                Log.w(LogUtils.tag("EventManager"), msg);
                return -2;
            }
            if (eventId < 2000 || eventId > 2999) {
                String msg = StringUtils.concat("eventId err:", eventId);
                Log.w(LogUtils.tag("EventManager"), msg);
                return -2;
            }
            // Event ids lie outside 1000 to 1999, so an id not cached by checkPermission reads as
            // 1; e.g. an unchecked eventId 2005 returns 1, No permission.
            int permissionCode = PermissionCache.getPermissionCode(eventId);
            if (permissionCode <= 1) {
                String msg = StringUtils.concat("reportEvent failed!!!permissionCode:", permissionCode);
                Log.w(LogUtils.tag("EventManager"), msg);
                return 1;
            }
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (will == null) {
                will = new Bundle();
            }
            // The will bundle gets isWill true plus sdkVersion and appVersion; sendRequest then
            // stamps the outer bundle with isWill false and pkgName.
            SdkInfoUtils.fillBundle(will, true);
            bundle.putBundle("will", will);
            bundle.putBoolean("begin", begin);
            return ServiceBridge.getInstance().sendRequest(eventId, 2, bundle);
        }
    }

    /**
     * Range and level checks live in ProcessPriorityLimiter.validateProcessPriority; only a 0
     * result sends the request to StatusIndexes.value3.
     */
    public int setProcessPriority(int timeout, int level) {
        SdkDelegate.getInstance();
        int state = SdkDelegate.state.get();
        if (state != 3002) {
            return state;
        }
        int limitCode = processPriorityLimiter.tryAcquire();
        if (limitCode != 0) {
            return limitCode;
        }
        ProcessPriorityLimiter limiter = processPriorityLimiter;
        synchronized (ProcessPriorityLimiter.class) {
            int result = limiter.validateProcessPriority(timeout, level);
            if (result == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("timeout", timeout);
                bundle.putInt("level", level);
                result = ServiceBridge.getInstance().sendRequest(StatusIndexes.value3, 2, bundle);
            }
            return result;
        }
    }

    public int setThreadPriority(int timeout, int tid, int level, int type) {
        SdkDelegate.getInstance();
        int state = SdkDelegate.state.get();
        if (state != 3002) {
            return state;
        }
        int limitCode = threadPriorityLimiter.tryAcquire();
        if (limitCode != 0) {
            return limitCode;
        }
        // Shares the ProcessPriorityLimiter.class lock, so thread and process priority requests
        // run one at a time.
        synchronized (ProcessPriorityLimiter.class) {
            int result = ThreadPriorityLimiter.validateThreadPriority(timeout, tid, level, type);
            if (result == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("timeout", timeout);
                bundle.putInt("tid", tid);
                bundle.putInt("level", level);
                // the type is only sent for level 7
                bundle.putInt("type", level != 7 ? 0 : type);
                result = ServiceBridge.getInstance().sendRequest(StatusIndexes.value4, 2, bundle);
            }
            return result;
        }
    }

}
