/*
 * Reads mobile status values published by a system service through shared memory and uses them as
 * event parameters. start checks a switch in the aiengine package's metadata; only when it is 1
 * does it register a handler on "statusThread" and post message 1 after one second. Message 1 runs
 * bindAie, which looks up the "vcode" service by reflection, takes its shared-memory holder and
 * reposts itself with growing delays on failure. A DeathListener clears the binding and reposts
 * message 1 so that binding starts again. The static eventTransfer and sharedMemory fields are
 * shared by all instances; bindService, getStatusMap and binderDied use them only while holding
 * LOCK.
 */
package status;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.ArrayMap;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.HandlerScheduler;
import com.vivo.vcodetransfer.EventTransferNative;
import com.vivo.vcodetransfer.IEventTransfer;
import com.vivo.vcodetransfer.ashmemholder.ASharedMemoryHolderCompat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AieStatusBinder {

    public static final String TAG = RuleUtil.genTag(AieStatusBinder.class);
    /**
     * Serializes the binder thread running binderDied, the status thread running bindService, and
     * callers of getStatusMap.
     */
    public static final Object LOCK = new Object();
    /**
     * Non-null once the remote interface is obtained, which lets bindService skip the lookup.
     * binderDied sets it back to null.
     */
    public static IEventTransfer eventTransfer = null;
    public static ASharedMemoryHolderCompat sharedMemory;


    /**
     * Counts consecutive failed binds. It sets the retry delay in bindAie and is reset to 0 on
     * success.
     */
    public final AtomicInteger retryCount = new AtomicInteger(0);

    public AieStatusBinder() {
    }

    /**
     * 读取aiengine的状态服务开关，返回-1表示不支持
     *
     * @param context 上下文
     * @return 状态服务开关
     */
    public static int readStatusSwitch(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("com.vivo.aiengine", PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // Bundle.getInt returns 0 when the key is absent, so an installed package without
                // the entry reads as 0, not -1. Only the value 1 makes start bind.
                return appInfo.metaData.getInt("system_status_service_switch");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "aie not support mobile status");
        }
        return -1;
    }

    public final class DeathListener implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            // 此方法执行在单独的binder线程中
            LogUtil.i(TAG, "binderDied");
            // The null check lets a later death notification skip the release once an earlier one
            // has cleared the fields; the reschedule below still runs for each notification.
            synchronized (LOCK) {
                if (eventTransfer != null) {
                    sharedMemory.release();
                    setEventTransfer(null);
                    setSharedMemory(null);
                }
            }
            // 尝试重新获取binder
            AieStatusBinder.scheduleStatusTask(AieStatusBinder.this, 1, 1000);
        }
    }


    /**
     * Returns null when the event has no config or lists no status keys. Otherwise it returns one
     * entry per listed key: "-100" when the status map lacks that key, and "-101" for every key
     * when no map could be read (not bound, no data, or failed deserialization). Example: keys [a,
     * b] with status map {a=1} give {a=1, b=-100}.
     */
    public Map<String, String> getEventParams(String moduleId, String eventId) {
        ModuleConfig.EventConfig eventObject = ConfigManager.getInstance().getEventConfig(moduleId, eventId);
        if (eventObject == null) {
            return null;
        }
        List<String> mobileStatusList = eventObject.getMobileStatusList();
        if (mobileStatusList == null || mobileStatusList.size() == 0) {
            return null;
        }
        Map<String, String> statusMap = getStatusMap();
        Map<String, String> resultMap = new ArrayMap<>();
        for (String key : mobileStatusList) {
            String value;
            if (statusMap != null) {
                value = statusMap.get(key);
                if (value == null) {
                    value = "-100";
                }
            } else {
                value = "-101";
            }
            resultMap.put(key, value);
        }
        return resultMap;
    }

    /**
     * Delivers what to the handler that registerHandler installs under "statusThread"; there, only
     * what 1 acts, by calling bindAie.
     */
    public final void postStatusTask(int what, long delayMillis) {
        HandlerScheduler.getInstance().sendWhatDelayedCommon("statusThread", what, delayMillis);
    }

    /**
     * INSTANCE is created when this holder class is first initialized, i.e. on the first
     * getInstance call, and the JVM's class-initialization rules build it only once. The public
     * constructor still allows other instances.
     */
    public static class InstanceHolder {
        public static final AieStatusBinder INSTANCE = new AieStatusBinder();

        public static AieStatusBinder get() {
            return INSTANCE;
        }
    }

    public final void bindAie() {
        LogUtil.d(TAG, "try to bind aie. mRetryCount:" + retryCount.get());
        synchronized (LOCK) {
            if (bindService()) {
                retryCount.set(0);
                LogUtil.d(TAG, "bind aie success!");
                // Drops any retry still queued, such as one posted by a death notification, so it
                // does not bind again and link another DeathListener.
                HandlerScheduler.getInstance().removeMessagesWhat("statusThread", 1);
            } else {
                LogUtil.d(TAG, "bind aie fail!");
                // 重试机制
                if (retryCount.get() <= 3) {
                    // Delays grow with the count: counts 0 to 3 become 1 to 4, giving 3 s, 6 s, 9
                    // s and 12 s. After that the count stays at 4 and every further retry waits 30
                    // minutes until a bind succeeds.
                    postStatusTask(1, retryCount.incrementAndGet() * 3000L);
                } else {
                    postStatusTask(1, 30 * 60 * 1000L);
                }
            }
        }
    }

    /**
     * Returns true only when a remote interface and its shared-memory holder are both present and
     * a DeathListener is linked. If asInterface succeeds but the shared memory is null,
     * eventTransfer is kept, so the next retry skips the ServiceManager lookup.
     */
    public final boolean bindService() {
        LogUtil.i(TAG, "dobind.");
        synchronized (LOCK) {
            try {
                if (eventTransfer == null) {
                    IBinder binder;
                    try {
                        Class serviceManagerClass = Class.forName("android.os.ServiceManager");
                        Method getService = serviceManagerClass.getDeclaredMethod("checkService", String.class);
                        // ServiceManager is reached by reflection because it is not part of the
                        // public SDK; checkService returns null when no service is registered
                        // under that name, which is handled just below.
                        binder = (IBinder) getService.invoke(null, "vcode");
                    } catch (Exception e) {
                        LogUtil.e(TAG, "getService error.");
                        return false;
                    }
                    if (binder == null) {
                        LogUtil.e(TAG, "getService error.");
                        return false;
                    }

                    eventTransfer = EventTransferNative.asInterface(binder);
                    if (eventTransfer == null) {
                        return false;
                    }

                }

                // Fetched on every successful call, including when eventTransfer was kept from an
                // earlier attempt.
                sharedMemory = eventTransfer.getASharedMemoryHolderCompat();
                if (sharedMemory == null) {
                    return false;
                }

                IEventTransfer service = eventTransfer;
                // Each success links a new DeathListener. Its binderDied releases the shared
                // memory, clears both fields and posts message 1 after one second.
                service.asBinder().linkToDeath(new DeathListener(), 0);
                return true;
            } catch (RemoteException e) {
                LogUtil.e(TAG, "get AShm error. " + e.getMessage());
            } catch (Exception e) {
                LogUtil.e(TAG, "get AShm unexcepted error. " + e.getMessage());
            }
            return false;
        }
    }


    /**
     * Holding LOCK keeps binderDied from releasing the shared memory during a read. Returns null
     * when not bound, when the memory holds no data, or when deserialization fails or yields null.
     */
    public final Map<String, String> getStatusMap() {
        synchronized (LOCK) {
            if (eventTransfer != null && sharedMemory != null) {
                ObjectInputStream ois = null;
                Map<String, String> result = null;

                try {
                    Object obj;
                    try {
                        byte[] byteArray = sharedMemory.getAshMemData();
                        if (byteArray == null) {
                            return null;
                        }
                        // resolveClass accepts only String and java.util classes by name, then
                        // also requires the resolved class to be String or a Map implementation. A
                        // HashMap of strings passes, java.util.ArrayList fails the second check,
                        // and java.lang.Integer fails the first.
                        ois = new ObjectInputStream(new ByteArrayInputStream(byteArray)) {
                            @Override
                            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                String name = desc.getName();
                                if (!String.class.getName().equals(name) && !name.startsWith("java.util.")) {
                                    throw new InvalidClassException(name, "unexpected class in status data");
                                }
                                Class<?> clazz = super.resolveClass(desc);
                                if (clazz != String.class && !Map.class.isAssignableFrom(clazz)) {
                                    throw new InvalidClassException(name, "unexpected class in status data");
                                }
                                return clazz;
                            }
                        };
                        obj = ois.readObject();
                        if (obj != null) {
                            result = (Map) obj;
                        }
                    } catch (IOException | ClassNotFoundException e) {
                        LogUtil.e(TAG, "getStatus error");
                    } catch (Exception e) {
                        LogUtil.e(TAG, "getStatus error");
                    }

                    return result;
                } finally {
                    // Closes the stream whether reading succeeded, threw, or returned early.
                    IoUtil.closeQuietly(ois);
                }
            }
            return null;
        }
    }


    /**
     * A switch of -1 (package missing) or 0 (key absent or off) only logs. The handler is
     * registered before message 1 is posted so that the message has a receiver.
     */
    public void start() {
        if (readStatusSwitch(TrackerConfigImpl.getInstance().getContext()) == 1) {
            registerHandler();
            postStatusTask(1, 1000);
        } else {
            LogUtil.e(TAG, "failed! aie not support mobile status");
        }
    }

    public final void registerHandler() {
        // The callback returns true for every message but acts only on what 1.
        HandlerScheduler.getInstance().ensureHandler("statusThread", 1, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg != null) {
                    if (msg.what == 1) {
                        AieStatusBinder.retryBind(AieStatusBinder.this);
                    }
                }
                return true;
            }
        });
    }

    /**
     * These static accessors read and assign the shared fields without taking LOCK themselves;
     * binderDied calls the two setters while it holds LOCK.
     */
    public static IEventTransfer setEventTransfer(IEventTransfer eventTransfer) {
        return AieStatusBinder.eventTransfer = eventTransfer;
    }

    public static ASharedMemoryHolderCompat setSharedMemory(ASharedMemoryHolderCompat sharedMemory) {
        return AieStatusBinder.sharedMemory = sharedMemory;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Static bridge used by the handler callback to run bindAie on the given instance.
     */
    public static void retryBind(AieStatusBinder binder) {
        binder.bindAie();
    }

    /**
     * Static bridge that lets DeathListener post a delayed status message through the outer
     * instance.
     */
    public static void scheduleStatusTask(AieStatusBinder binder, int what, long delay) {
        binder.postStatusTask(what, delay);
    }

    public static Object getLock() {
        return LOCK;
    }

    public static IEventTransfer getEventTransfer() {
        return eventTransfer;
    }

    public static ASharedMemoryHolderCompat getSharedMemory() {
        return sharedMemory;
    }

    public static AieStatusBinder getInstance() {
        return AieStatusBinder.InstanceHolder.get();
    }
}
