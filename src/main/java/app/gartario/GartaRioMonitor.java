/*
 * Tracks whether a flip device's cover is open and passes each device-state change on to
 * registered listeners. A lazily created singleton reads the flip capability once. It then
 * registers a DeviceStateManager callback that is delivered on the app context's main executor. If
 * that registration throws, retryRegisterIfNeeded can post another attempt to the Launcher's
 * handler. The callback rewrites mIsFlipOpen and then calls every listener with the new value,
 * while addListener and removeListener move set changes onto the main thread, so these paths read
 * and change the set on that thread.
 */
package app.gartario;

import android.content.Context;
import android.hardware.devicestate.DeviceStateManager;
import android.os.Looper;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.TouchInteractionService;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;

import java.util.HashSet;

import app.compat.DeviceCompatInfo;

public class GartaRioMonitor {
    private static final String TAG = "Launcher.DeviceFoldedStateMonitor";
    /**
     * volatile so that double-checked locking in getInstance hands other threads a fully
     * constructed monitor.
     */
    public static volatile GartaRioMonitor instance;
    /**
     * Starts true and stays true on non-flip devices, since no callback is ever registered for
     * them.
     */
    public boolean mIsFlipOpen = true;
    public Context mContext;
    public boolean mIsFlipDevice;
    public DeviceStateManager mDeviceStateManager;
    /**
     * Set only after registerCallback returns without throwing; it stops registerFlipCallback from
     * registering the callback twice.
     */
    public boolean mRegistered = false;
    public HashSet<GartaRioListener> mListeners = new HashSet<GartaRioListener>();

    public interface GartaRioListener {
        void onStateChanged(boolean isIsFlipOpen);
    }

    public static GartaRioMonitor getInstance() {
        if (instance == null) {
            synchronized (GartaRioMonitor.class) {
                if (instance == null) {
                    instance = new GartaRioMonitor();
                }
            }
        }
        return instance;
    }

    public GartaRioMonitor() {
        mIsFlipOpen = true;
        mDeviceStateManager = new DeviceStateManager();
        mIsFlipDevice = new DeviceCompatInfo().isFlip();
        mContext = LauncherApplication.getInstance();
        registerFlipCallback();
    }

    private void addListenerInternal(GartaRioListener listener) {
        mListeners.add(listener);
    }

    private void removeListenerInternal(GartaRioListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 如果尚未注册折叠监听，则通过Launcher的Handler在主线程重新注册。
     */
    public void retryRegisterIfNeeded() {
        // Non-flip devices still pass this check because mRegistered stays false for them, but the
        // posted registration returns at its first test.
        if (!mRegistered && Launcher.getInstance() != null && Launcher.getInstance().getHandler() != null) {
            Launcher.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    registerFlipCallback();
                }
            });
        }
    }

    public boolean isFolded() {
        // Non-flip devices report unfolded whatever mIsFlipOpen holds.
        return mIsFlipDevice && !mIsFlipOpen;
    }

    public void addListener(GartaRioListener listener) {
        // Off the main thread the add is queued, so the listener may not yet be in the set when
        // this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mListeners.add(listener);
        } else {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> addListenerInternal(listener));
        }
    }

    public void registerFlipCallback() {
        // 1.判断是否为折叠屏设备
        if (!mIsFlipDevice) {
            LogUtils.w(TAG, "addFlipCallback, not flip device");
            return;
        }
        // 2.如果已注册则不注册，确保只注册一次
        if (!mRegistered) {
            try {
                LogUtils.d(TAG, "registerFlipCallback mIsFlipOpen：" + mIsFlipOpen);

                mDeviceStateManager.registerCallback(mContext.getMainExecutor(), mStateCallback);
                mRegistered = true;
            } catch (Exception e) {
                LogUtils.e(TAG, "registerCallback, e = ", e);
            }
        }
    }

    public DeviceStateManager.DeviceStateCallback mStateCallback = new DeviceStateManager.DeviceStateCallback() {
        @Override
        public void onStateChanged(int state) {
            // States 1 and 100 leave the flip open
            boolean newMonitorState = state != 1 && state != 100;
            LogUtils.i(TAG, "onStateChanged, state = " + state + " oldMonitorState:" + mIsFlipOpen + " newMonitorSTate:" + newMonitorState);
            // Whatever it held before, mIsFlipOpen ends up as the negation of newMonitorState. For
            // example, state 1 gives false, so a false value is flipped to true and a true value
            // is kept. State 2 gives true and leaves mIsFlipOpen false.
            if(mIsFlipOpen == newMonitorState){
                mIsFlipOpen=!newMonitorState;
            }
            // Listeners are called on every state callback, even when the value did not change.
            for (GartaRioListener flipListener : mListeners) {
                flipListener.onStateChanged(mIsFlipOpen);
            }
        }
    };

    public void removeListener(GartaRioListener listener) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mListeners.remove(listener);
        } else {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> removeListenerInternal(listener));
        }
    }
}
