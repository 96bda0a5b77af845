/*
 * Declares a device-state callback type plus register and unregister methods whose bodies are
 * empty, so no callback is ever invoked.
 */
package android.hardware.devicestate;

import java.util.concurrent.Executor;

public class DeviceStateManager {

    public interface DeviceStateCallback {
        void onStateChanged(int deviceState);
    }

    public void registerCallback(Executor executor, DeviceStateCallback callback) {
    }

    public void unregisterCallback(DeviceStateCallback callback) {
    }
}
