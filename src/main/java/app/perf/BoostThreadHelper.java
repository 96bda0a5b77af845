/*
 * Raises the priority of launcher threads on some devices by sending a command string to a system
 * daemon service, and finds the render thread id through reflection. takeBoostRunnable and
 * executeBoost hand out the shared boost task at most once per process by latching bit 2 in
 * boostFlags. The task then submits the command on a background executor. resolveRenderThreadTid
 * caches its result in renderThreadTid and gives up after three counted attempts.
 */
package app.perf;

import android.os.Process;
import android.os.ServiceManager;
import android.view.View;
import android.view.ViewRootImpl;

import com.android.launcher3.util.LogUtils;
import com.android.systemui.shared.system.BackgroundExecutor;
import com.vivo.services.daemon.VivoDmServiceProxy;

import sysutil.SystemPropertiesUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public class BoostThreadHelper {
    /**
     * Both flags compare the same system property, so at most one of them is true; a missing
     * property reads as unknown and leaves both false.
     */
    public static final boolean isQcomSolution = "QCOM".equals(SystemPropertiesUtils.get("ro.vivo.product.solution", "unknown"));
    public static final boolean isMtkSolution = "MTK".equals(SystemPropertiesUtils.get("ro.vivo.product.solution", "unknown"));
    public static final boolean isQcomFlag = isQcomSolution;
    public static final boolean isMtkFlag = isMtkSolution;
    public static int boostFlags = 0;
    /**
     * Zero means not yet resolved, and resolveRenderThreadTid stops trying once it is nonzero.
     */
    public static int renderThreadTid = 0;
    public static int lookupAttempts = 0;
    public static Runnable boostRunnable = new Runnable() {
        @Override
        public void run() {
            // The id is taken on the thread that runs this task, so the boost targets the
            // executor's thread, not the thread that called executeBoost.
            String pid = String.valueOf(Process.myTid());
            // The command is a fixed opaque prefix ending in '?', then the thread id and ' 1 4';
            // for thread 1234 the tail reads '?1234 1 4'.
            String arg = "dQFDoBRdrMhRrWlbZ9jKMzRiW0sSqlQl/yc3xgi0cXhX7reeyQNN752ZHGdTGpEH3estAx/CL2H5XcwjOj66mzQfF5WrsLRo9bZcXNs53liTzmczQVKvYnciHXxeBVSvdoowHsjG59WsBpJZNbBlFvtD4sPSgRcYzQW7QBLlvmdPezocfeFI261KFOj0JiMU3LWOzuZ4mFKORf6liP5H9hD6+021Y8TVQ0y/tnGO1bApv3QzRYWC4iVyzVf9NwZiXjQ1vakMCXZcUDudol0eBExsMktwZWEocb+Pvig8hl2EuexqGiN/OBT/yCAFP/uuI0/BGFJozA+AqN13QqIJRQ==?"
                    + pid + " " + 1 + " 4";
            LogUtils.d("BoostThreadHelper", "boost RSC_SVP:" + Process.myTid());
            // The daemon call itself runs on a background executor, so the boosted thread does not
            // wait on it.
            BackgroundExecutor.get().submit(() -> {
                runShell(arg);
            });
        }
    };

    public static void runShell(String arg) {
        runShellCommand(arg);
    }

    public static void executeBoost(Executor executor, int flags) {
        Runnable runnable = takeBoostRunnable(flags);
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

    // Hands out the boost task only the first time bit 2 is requested
    public static Runnable takeBoostRunnable(int flags) {
        // Returns null when the request lacks bit 2 or the bit is already latched: with flags 3
        // the first call yields the task and any later call yields null.
        if ((flags & 2) == 0 || (boostFlags & 2) != 0) {
            return null;
        }
        int i = boostFlags;
        boostFlags = i | 2;
        return boostRunnable;
    }

    public static Object getDeclaredFieldValue(Object obj, String name, boolean isSuper) {
        try {
            // isSuper looks exactly one class up; any lookup or access failure is logged and
            // becomes null.
            Field field = isSuper ? obj.getClass().getSuperclass().getDeclaredField(name)
                    : obj.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            LogUtils.d("BoostThreadHelper", "getDeclaredFieldValue :" + name, e);
            return null;
        }
    }

    public static Object getDeclaredMethodResult(Object obj, String methodName, long arg, boolean isSuper) {
        try {
            Method method = isSuper ? obj.getClass().getSuperclass().getDeclaredMethod(methodName, Long.TYPE)
                    : obj.getClass().getDeclaredMethod(methodName, Long.TYPE);
            method.setAccessible(true);
            return method.invoke(obj, arg);
        } catch (Exception e) {
            LogUtils.d("BoostThreadHelper", "getDeclaredMethod :" + methodName, e);
            return null;
        }
    }

    public static int getRenderThreadTid() {
        return renderThreadTid;
    }

    // Reads the render thread id through reflection on the view root's threaded renderer
    public static void resolveRenderThreadTid(View view) {
        // Attempts are counted only after a ViewRootImpl exists, so calls with a detached view do
        // not use up the three tries.
        if (renderThreadTid != 0 || lookupAttempts >= 3) {
            return;
        }
        if (view == null) {
            return;
        }
        ViewRootImpl viewRootImpl = view.getViewRootImpl();
        if (viewRootImpl == null) {
            return;
        }
        lookupAttempts++;
        Object attachObj = getDeclaredFieldValue(viewRootImpl, "mAttachInfo", false);
        if (attachObj == null) {
            return;
        }
        Object rendererObj = getDeclaredFieldValue(attachObj, "mThreadedRenderer", false);
        if (rendererObj == null) {
            return;
        }
        Object proxyObj = getDeclaredFieldValue(rendererObj, "mNativeProxy", true);
        if (proxyObj == null) {
            return;
        }
        // The native proxy value, read from the renderer's superclass, is passed as the long
        // argument to that superclass's tid getter.
        Object tidObj = getDeclaredMethodResult(rendererObj, "nGetRenderThreadTid", ((Long) proxyObj).longValue(), true);
        if (tidObj == null) {
            return;
        }
        renderThreadTid = ((Integer) tidObj).intValue();
        LogUtils.d("BoostThreadHelper", "mRenderThreadTid:" + renderThreadTid);
    }


    public static void runShellCommand(String cmd) {
        // Problems are only logged, either when the service is missing or when the call throws;
        // the command result is logged, not returned.
        VivoDmServiceProxy daemon = VivoDmServiceProxy.asInterface(ServiceManager.getService("vivo_daemon.service"));
        if (daemon != null) {
            try {
                String asyncResult = daemon.runShell(cmd);
                LogUtils.i("BoostThreadHelper", "run shell sync cmd sucess, result " + asyncResult);
            } catch (Exception e) {
                LogUtils.e("BoostThreadHelper", "run shell cmd failed!", e);
            }
        } else {
            LogUtils.e("BoostThreadHelper", "Cannot connect to the vivo_daemon.service");
        }
    }
}
