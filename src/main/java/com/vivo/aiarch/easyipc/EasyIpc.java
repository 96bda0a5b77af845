/*
 * Static entry point of the IPC library: it keeps the Application given to init, sets up logging
 * and the stat reporter, and forwards connection, listener, interceptor and timeout calls to the
 * IpcChannel, ServiceInterceptorManager and ObjectFactoryManager singletons. getService validates
 * the requested interface, binds to the remote process's service, sends one probe invocation, and
 * on success wraps the interface in a dynamic proxy whose calls go through IpcInvocationHandler.
 * Every overload without a service class uses IpcService.IpcService0. init must run first:
 * getApplication and the factory register overloads throw otherwise.
 */
package com.vivo.aiarch.easyipc;

import android.annotation.SuppressLint;
import android.app.Application;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.aiarch.easyipc.core.channel.IpcChannel;
import com.vivo.aiarch.easyipc.core.channel.IpcInvocationHandler;
import com.vivo.aiarch.easyipc.core.channel.IpcListener;
import com.vivo.aiarch.easyipc.core.channel.IpcService;
import com.vivo.aiarch.easyipc.core.entity.IpcResponse;
import com.vivo.aiarch.easyipc.core.method.MethodInfo;
import com.vivo.aiarch.easyipc.core.sender.IpcSender;
import com.vivo.aiarch.easyipc.core.sender.IpcSenderFactory;
import com.vivo.aiarch.easyipc.exception.EasyIpcException;
import com.vivo.aiarch.easyipc.log.EasyIpcLog;
import com.vivo.aiarch.easyipc.manager.ClassObjectFactory;
import com.vivo.aiarch.easyipc.manager.ObjectFactoryManager;
import com.vivo.aiarch.easyipc.manager.ProxyRegistry;
import com.vivo.aiarch.easyipc.manager.ServiceInterceptorManager;
import com.vivo.aiarch.easyipc.manager.ServiceValidator;
import com.vivo.aiarch.easyipc.report.StatReporter;

import java.lang.reflect.Proxy;

public class EasyIpc {

    /**
     * Held in bytes, 64 KB by default; setAshmemThreshold takes kilobytes and multiplies by 1024,
     * so 16 becomes 16384.
     */
    private static int ASHMEM_THRESHOLD = 64 * 1024;

    @SuppressLint("StaticFieldLeak")
    private static Application sApplication;

    public static boolean addIpcListener(@NonNull String processName, @NonNull IpcListener listener) {
        return addIpcListener(processName, IpcService.IpcService0.class, listener);
    }

    /**
     * 添加远程Service的拦截器
     *
     * @param interceptor 拦截器
     */
    public static void addServiceInterceptor(@NonNull IServiceInterceptor interceptor) {
        ServiceInterceptorManager.getInstance().addInterceptor(interceptor);
    }

    /**
     * Guard for calls that need init; throws IllegalStateException rather than handing out or
     * using a null Application.
     */
    private static void checkInitialize() {
        if (sApplication == null) {
            throw new IllegalStateException("easyipc has not been initialized.");
        }
    }

    /**
     * 主动断开链接
     */
    public static void disconnect(@NonNull String processName) {
        disconnect(processName, IpcService.IpcService0.class);
    }

    public static void disconnectWithCount(@NonNull String processName,
                                           @NonNull Class<? extends IpcService> serviceClz) {
        // Goes through IpcChannel.release, whereas disconnect goes through forceUnbind; this
        // variant has no default service class.
        IpcChannel.getInstance().release(processName, serviceClz);
    }

    /**
     * 请确保在EasyIpc.init()调用之后，再调用此方法
     */
    public static Application getApplication() {
        checkInitialize();
        return sApplication;
    }

    public static int getAshmemThreshold() {
        return ASHMEM_THRESHOLD;
    }

    /**
     * 获取log开关
     */
    public static boolean getLogSwitch() {
        return EasyIpcLog.isEnabled();
    }

    /**
     * 获取log优先级，参考android.util.Log提供的log优先级
     */
    public static int getPriority() {
        return EasyIpcLog.getPriority();
    }

    private static <T> T getProxy(@NonNull String processName,
                                  @NonNull Class<? extends IpcService> serviceClz,
                                  @NonNull MethodInfo methodInfo) {
        // Unchecked cast; the interface class comes from methodInfo, which getService built from
        // the requested class.
        Class<T> classType = (Class<T>) methodInfo.getInterfaceClass();
        // The proxy lives in the interface's own class loader and implements only that interface;
        // each call on it goes to an IpcInvocationHandler bound to this process name, service
        // class and method info.
        Object proxy = Proxy.newProxyInstance(classType.getClassLoader(),
                new Class<?>[]{classType},
                new IpcInvocationHandler(processName, serviceClz, methodInfo));
        // Recorded in ProxyRegistry keyed by process name, service class and the method info id.
        ProxyRegistry.getInstance().register(processName, serviceClz, proxy, methodInfo.getId());
        return (T) proxy;
    }

    /**
     * 获取stub代理
     *
     * @param processName 远程进程名字
     * @param clazz       远程方法所属类型
     * @param <T>         类型参数
     * @return stub代理
     */
    @Nullable
    public static <T> T getService(@NonNull String processName, @NonNull Class<T> clazz) {
        return getService(processName, clazz, IpcService.IpcService0.class);
    }

    /**
     * 获取log tag组成部分
     */
    public static String getTag() {
        return EasyIpcLog.getTag();
    }

    /**
     * @param context Application context
     */
    public static void init(Application context) {
        init(context, true);
    }

    private static void initEasyIpcLog() {
        // Runs on every successful init and resets logging to off, the tag to the bracketed
        // package name plus _EasyIpc (package a.b gives [a.b_EasyIpc]) and the priority to
        // VERBOSE, so setLogSwitch, setLogTag or setLogPriority calls made before init are
        // overwritten.
        setLogSwitch(false);
        setLogTag("[" + sApplication.getPackageName() + "_" + "EasyIpc" + "]");
        setLogPriority(Log.VERBOSE);
    }

    private static void initVCode(Application context, boolean debug) {
        StatReporter.init(context, debug);
    }

    /**
     * 进程间通信是否连接
     */
    public static boolean isConnected(@NonNull String processName) {
        return isConnected(processName, IpcService.IpcService0.class);
    }

    public static void register(@NonNull Class clazz) {
        // Builds a ClassObjectFactory for the class first; the two-argument overload then throws
        // if init has not run.
        register(clazz, new ClassObjectFactory(clazz));
    }

    public static boolean removeIpcListener(@NonNull String processName, @NonNull IpcListener listener) {
        return removeIpcListener(processName, IpcService.IpcService0.class, listener);
    }

    /**
     * 移除远程Service的拦截器
     *
     * @param interceptor 拦截器
     */
    public static void removeServiceInterceptor(@NonNull IServiceInterceptor interceptor) {
        ServiceInterceptorManager.getInstance().removeInterceptor(interceptor);
    }

    /**
     * ashmem门槛设置，单位：KB
     */
    public static void setAshmemThreshold(@IntRange(from = 0, to = 512) int threshold) {
        // @IntRange is only checked by lint, so any int is stored scaled as given; 512 gives
        // 524288 bytes.
        ASHMEM_THRESHOLD = threshold * 1024;
    }

    public static void setAutoRepeatConnectRule(boolean isRepeatConnect, int repeatTimes) {
        final IpcChannel ipcChannel = IpcChannel.getInstance();
        // Both values go to IpcChannel without any check here.
        ipcChannel.setRepeatConnect(isRepeatConnect, repeatTimes);
    }

    /**
     * 设置本进程连接的远程服务超时时间
     *
     * @param timeout 超时时间, 不能小于0
     */
    public static void setConnectTimeout(long timeout) {
        // Zero is accepted; only negative values are rejected, with a warning and the current
        // timeout left unchanged.
        if (timeout < 0) {
            EasyIpcLog.warn("Error operation : Connect timeout should not be negative");
            return;
        }
        IpcChannel.getInstance().setConnectTimeout(timeout);
    }

    /**
     * 设置log优先级，优先级参考{@link android.util.Log#VERBOSE}等
     */
    public static void setLogPriority(int priority) {
        EasyIpcLog.setPriority(priority);
    }

    /**
     * 设置log开关，默认log开关关闭
     */
    public static void setLogSwitch(boolean enable) {
        EasyIpcLog.setEnabled(enable);
    }

    /**
     * 设置log tag
     */
    public static void setLogTag(@NonNull String tag) {
        EasyIpcLog.setTag(tag);
    }

    public static boolean addIpcListener(@NonNull String processName,
                                         @NonNull Class<? extends IpcService> serviceClz,
                                         @NonNull IpcListener listener) {
        return IpcChannel.getInstance().addListener(processName, serviceClz, listener);
    }

    public static void disconnect(@NonNull String processName,
                                  @NonNull Class<? extends IpcService> serviceClz) {
        IpcChannel.getInstance().forceUnbind(processName, serviceClz);
    }

    /**
     * 获取stub 代理
     *
     * @param processName 远程进程名字
     * @param clazz       远程方法所属类型
     * @param serviceClz  Service子类，如{@link IpcService.IpcService0}
     * @param <T>         代理类型
     */
    @Nullable
    public static <T> T getService(@NonNull String processName, @NonNull Class<T> clazz,
                                   @NonNull Class<? extends IpcService> serviceClz) {

        // ensure interface is what we want
        ServiceValidator.validate(clazz);

        // A false bind ends the call with null, so callers must handle a null service.
        if (!IpcChannel.getInstance().bind(processName, serviceClz)) {
            EasyIpcLog.warn("Service Unavailable: " +
                    "You have not connected the serviceClz or the connection is not completed.");
            return null;
        }

        // Reads sApplication without checkInitialize, so init must have run. The method info
        // carries the requested interface and this app's package name.
        MethodInfo methodInfo = new MethodInfo(clazz, sApplication.getPackageName(), 0);
        IpcSender sender = IpcSenderFactory.create(processName, serviceClz, 0, methodInfo);
        EasyIpcLog.debug("step10:getService.sender = " + sender);

        try {
            // Probe call with no receiver and no arguments, sent before any proxy exists; its
            // response decides whether a proxy is handed out.
            IpcResponse response = sender.invoke(null, (Object[]) null);
            EasyIpcLog.debug("step18:getService:response = " + response + ", sender = " + sender + ", object = " + methodInfo);
            // A null response counts as success. On success the method info is set to state 1 and
            // turned into a proxy; an unsuccessful response logs its message and code and returns
            // null.
            if (response == null || response.isSuccess()) {
                methodInfo.setState(1);
                return getProxy(processName, serviceClz, methodInfo);
            }
            EasyIpcLog.warn("Error message: " + response.getMessage()
                    + ", error code = " + response.getCode());
            return null;
        } catch (EasyIpcException e) {
            EasyIpcLog.error("EasyIpcException：e =", e);
        }

        return null;
    }

    /**
     * @param context Application context
     * @param debug   passed on to the vcode reporter
     */
    public static void init(Application context, boolean debug) {
        // The first call with a non-null Application wins; later calls return at once, so a
        // different Application or debug flag is ignored. A null context only logs a warning and
        // leaves the library uninitialized, so a later init can still succeed.
        if (sApplication != null) {
            return;
        } else if (context == null) {
            EasyIpcLog.warn("EasyIpc init, but get null context");
            return;
        } else {
            sApplication = context;
        }

        // sApplication must be set before this call because initEasyIpcLog builds the log tag from
        // its package name.
        initEasyIpcLog();
        initVCode(context, debug);
    }

    public static boolean isConnected(@NonNull String processName,
                                      @NonNull Class<? extends IpcService> serviceClz) {
        return IpcChannel.getInstance().isServiceAlive(processName, serviceClz);
    }

    public static <T> void register(@NonNull Class<T> clzType, @NonNull IObjectFactory<T> factory) {
        checkInitialize();
        ObjectFactoryManager.getInstance().register(clzType, factory, true);
    }

    public static boolean removeIpcListener(@NonNull String processName,
                                            @NonNull Class<? extends IpcService> serviceClz,
                                            @NonNull IpcListener listener) {
        return IpcChannel.getInstance().removeListener(processName, serviceClz, listener);
    }
}
