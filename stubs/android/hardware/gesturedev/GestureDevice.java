/*
 * Stand-in for android.hardware.gesturedev.GestureDevice, the gesture camera device of the
 * Qualcomm Snapdragon gesture framework (served by no registry). The hardware is not rebuilt:
 * the device count comes from the system property that framework sets ("persist.gesture.
 * devices", 0 when absent), and an opened device keeps its parameters and listeners but reports
 * no gestures.
 */
package android.hardware.gesturedev;

import android.os.SystemProperties;
import android.util.Log;

public class GestureDevice {

    private static final String TAG = "GestureDevice";

    public interface GestureListener {
        void onGestureResult(GestureResult[] results, GestureDevice device);
    }

    public interface ErrorCallback {
        void onError(int error, GestureDevice device);
    }

    private final int mId;
    private GestureParameters mParameters = new GestureParameters();
    private GestureListener mListener;
    private ErrorCallback mErrorCallback;
    private boolean mStarted;

    private GestureDevice(int id) {
        mId = id;
    }

    public static int getNumberOfGestureDevices() {
        return SystemProperties.getInt("persist.gesture.devices", 0);
    }

    /**
     * Opens the device with the id; null when there is no such device.
     */
    public static GestureDevice open(int id) {
        if (id < 0 || id >= getNumberOfGestureDevices()) {
            return null;
        }
        return new GestureDevice(id);
    }

    public static void close(GestureDevice device) {
        if (device != null) {
            device.stopGesture();
            device.mListener = null;
            device.mErrorCallback = null;
        }
    }

    public GestureParameters getParameters() {
        return mParameters;
    }

    public void setParameters(GestureParameters params) {
        mParameters = params;
        Log.d(TAG, "device " + mId + " parameters: " + params.flatten());
    }

    /**
     * Registers (true) or unregisters (false) the gesture listener.
     */
    public void registerGestureListener(GestureListener listener, boolean register) {
        mListener = register ? listener : null;
    }

    public void registerErrorCallback(ErrorCallback callback, boolean register) {
        mErrorCallback = register ? callback : null;
    }

    public void startGesture() {
        mStarted = true;
    }

    public void stopGesture() {
        mStarted = false;
    }
}
