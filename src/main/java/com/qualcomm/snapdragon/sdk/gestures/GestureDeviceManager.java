/*
 * Drives a camera-based gesture device for one registered activity and turns its raw results into
 * hand-detection, engagement and swipe callbacks. Lifecycle callbacks post resume and pause
 * messages to a handler on a dedicated "gesture" thread. There, start opens the device through an
 * AsyncTask that retries up to 30 times, and stop closes it and unregisters the receivers. The
 * requested GestureMode is kept in mGestureMode and pushed into the device parameters whenever the
 * device opens or the mode changes. Each engagement or swipe re-arms a 60-second alarm whose
 * broadcast shuts gestures down, and the flags mCancelled and mOpeningDevice decide whether an
 * open still in flight may proceed.
 */
package com.qualcomm.snapdragon.sdk.gestures;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.gesturedev.GestureDevice;
import android.hardware.gesturedev.GestureParameters;
import android.hardware.gesturedev.GestureResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as an Application.ActivityLifecycleCallbacks in init, so it hears every activity's
 * lifecycle but acts only when the activity equals mRegisteredActivity, except for the keyguard
 * check in onActivityResumed, which runs for any activity.
 */
public class GestureDeviceManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Keys for isFeatureSupported; initFeatureList stores the camera-gesture support result under
     * each, and the last three also require the overlay service.
     */
    public static final String FEATURE_GESTUREMODE_ENGAGEMENT_DETECTION = "feature_mode_engagement_detection";
    public static final String FEATURE_GESTUREMODE_ENGAGEMENT_GESTURE = "feature_mode_engagement_gesture";
    public static final String FEATURE_GESTUREMODE_NEAR_AND_ENGAGEMENT_GESTURE = "feature_mode_near_and_engagement_gesture";
    public static final String FEATURE_GESTUREMODE_NEAR_AND_POINTER = "feature_mode_near_and_pointer";
    public static final String FEATURE_GESTUREMODE_NEAR_GESTURE = "feature_mode_near_gesture";
    public static final String FEATURE_GESTUREMODE_POINTER = "feature_mode_pointer";
    public static final String FEATURE_OVERLAY_SERVICE_AVAILABLE = "feature_overlay_service_available";
    public static final String FEATURE_SDK_CAMERA_GESTURES = "feature_sdk_camera_gestures";
    public static final String FEATURE_TOUCH_INJECTION = "feature_touch_injection";
    /**
     * System property read by reflection in isCameraGestureSupported; only the value "true", in
     * any letter case, enables gestures.
     */
    private static final String KEY_QC_SYSTEM_PROP_CAMERA_GESTURES = "ro.qc.sdk.gestures.camera";
    private final String TAG = "GestureManager";
    private Context mAppContext = null;
    private EngagementListener engagementListener = null;
    private HandDetectionListener handDetectionListener = null;
    private SwipeListener swipeListener = null;
    private GestureDevice mGestDevice = null;
    /**
     * Requested mode, OFF until setMode is called; it is read when parameters are built and when
     * icon broadcasts are sent, so it can differ from what getGestureMode reports from the device.
     */
    private GestureMode mGestureMode = GestureMode.OFF;
    private OverlayPreferences mOverlayPrefs = null;
    private GestureDevice.GestureListener mGestListener = null;
    private GestureDevice.ErrorCallback mGestErrorCallback = null;
    private OverlayView mOverlayView = null;
    private OpenAndStartGestureDeviceTask mAsyncTask;
    /**
     * True from the moment startGestureDevice launches an open task until onPostExecute or stop
     * clears it; while it is set, further start requests only log.
     */
    private boolean mOpeningDevice = false;
    /**
     * Guards stopAndCloseGestureDevice against re-entry while it is stopping and closing.
     */
    private boolean mClosingDevice = false;
    /**
     * Remembered so setDefaultParameters applies it to every newly opened device, not just the
     * current one.
     */
    private boolean mEnableTouchInjection = false;
    /**
     * Set by stop and by the request receiver, cleared only by start; openDevice, startDevice,
     * setDefaultParameters and retry all check it, so an open begun before a stop goes no further.
     */
    private boolean mCancelled = false;
    private final String INTENT_GESTURE_DEVICE_REQUEST = "INTENT_GESTURE_DEVICE_REQUEST";
    private final String GESTURE_DEVICE_REQUEST = "GESTURE_DEVICE_REQUEST";
    /**
     * Counts open retries; retry gives up once the count passes MAX_RETRIES, and success or stop
     * resets it to 0.
     */
    private int retries = 0;
    private final int MAX_RETRIES = 30;
    private BroadcastReceiver mBroadcastReceiver = null;
    private IntentFilter mIntentFilter = null;
    private Activity mRegisteredActivity = null;
    private HashMap<String, Boolean> mFeaturesMap = new HashMap<String, Boolean>();
    private int mRotation = 0;
    private OrientationEventListener mOrientationListener;
    private final String autoEN ="Non-touch operation is closed temporarily to save power. It will be open when re-entering.";
    private final String autoCN="隔空操作暂时关闭以省电，重新进入可开启";
    /**
     * Message codes handled by MyHandler on the gesture thread; senders remove pending copies of
     * the auto-stop, mode and resume messages first, so at most one of each waits at a time.
     */
    private static final int MSG_SET_MODE = 99;
    private static final int MSG_ACTIVITY_RESUME = 101;
    private static final int MSG_ACTIVITY_PAUSE = 102;
    private static final int MSG_AUTO_STOP = 200;
    private static final int MSG_SENDBROADCAST_DELAY = 201;
    /**
     * Value of the face-detection setting saved when it was switched off; it is written back only
     * when it was 1.
     */
    private int mInitialFaceState =0;
    private AlarmManager alarmMgr;
    /**
     * Milliseconds after the last engagement or swipe before the auto-stop alarm fires.
     */
    private int mKeepOnTime =60000;
    private PendingIntent mAlarmPendingIntent;
    /**
     * Built by init_runnable_loop_create; posted when the keyguard is showing and removed on
     * pause.
     */
    Runnable keyguardPollRunnable;
    /**
     * Set when gestures are requested to run (resume or keyguard poll) and cleared on pause or
     * auto-stop; it tracks the request, not whether the device is actually open.
     */
    private boolean mGestureRunning = false;
    /**
     * Listens for the auto-stop alarm broadcast; registered on every start and unregistered by
     * stop.
     */
    private BroadcastReceiver mAutoStopReceiver;

    /**
     * Receives batches of results from the device and routes each one by its type code; every
     * result in a batch shares one receive time, which the handlers use for their latency logs.
     */
    public class GestureDeviceListener implements GestureDevice.GestureListener {

        private GestureDeviceListener() {
        }

        @Override
        public void onGestureResult(GestureResult[] results, GestureDevice dev) {
            long gestureReceivedTime = System.currentTimeMillis();
            Log.d(TAG, "results.length = " + results.length);
            for (int i = 0; i < results.length; i++) {
                GestureResult result = results[i];

                // Types other than 201, 202 and 204 are only logged and reach no listener.
                switch (result.type) {

                    case 201: // detection
                        Log.d(TAG, "Received GestureResult.GESTURE_EVENT_RESULT_TYPE_DETECTION event.");
                        handleHandDetectionEvent(result, gestureReceivedTime);
                        break;

                    case 202: // engagement
                        Log.d(TAG, "Received GestureResult.GESTURE_EVENT_RESULT_TYPE_ENGAGEMENT event.");
                        // The boolean passed to each handler flips with the mode: engagement gets
                        // true and swipe gets false in the two engagement-gesture modes, and the
                        // reverse holds in all other modes.
                        if (isEngagementGestureMode())
                            handleEngagementEvent(result, true, gestureReceivedTime);
                        else
                            handleEngagementEvent(result, false, gestureReceivedTime);
                        break;

                    case 204: // swipe
                        Log.d(TAG, "Received GestureResult.GESTURE_EVENT_RESULT_TYPE_SWIPE event.");
                        if (isEngagementGestureMode())
                            handleSwipeEvent(result, false, gestureReceivedTime);
                        else
                            handleSwipeEvent(result, true, gestureReceivedTime);
                        break;

                    default:
                        Log.d(TAG, "Unknown event type " + result.type);
                }
            }
        }
    }

    /**
     * Only logs the error code; the device stays open and no retry or stop follows from this
     * callback.
     */
    public class GestureDeviceErrorCallback implements GestureDevice.ErrorCallback {

        private GestureDeviceErrorCallback() {
        }

        @Override
        public void onError(final int error, GestureDevice gestDevice) {
            Log.d(TAG, "Got gesture device error callback. error= " + error);
        }
    }

    /**
     * Opens, configures and starts the device away from the caller's thread; onPostExecute then
     * chooses between retrying, closing a device that arrived after a stop, or arming auto-stop.
     */
    public class OpenAndStartGestureDeviceTask extends AsyncTask<Void, Void, Void> {

        private OpenAndStartGestureDeviceTask() {
        }

        @Override
        public Void doInBackground(Void... inputParams) {

            try {

                // Skips all work when no device is reported or one is already open, so a repeated
                // task never opens a second device.
                if ((GestureDevice.getNumberOfGestureDevices() > 0) &&
                        (mGestDevice == null)) {

                    // Parameters are applied after open and before startDevice, so gestures start
                    // in the requested mode with the current rotation.
                    openDevice();

                    Log.d(TAG, "GestureDevice open completed.");

                    setDefaultParameters();
                    startDevice();
                }

            } catch (Exception exception) {
                // If open failed, mGestDevice stays null and onPostExecute treats that as a failed
                // attempt and retries.
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            Log.d(TAG, "Gesture device opened: " + (mGestDevice != null));
            // Cleared before retry so that the retry's startGestureDevice can launch a new task
            // instead of logging that an open is already in progress.
            mOpeningDevice = false;
            // Three cases. With no device and no cancel, it retries. A device that opened after
            // stop set mCancelled is closed again. Otherwise, meaning opened, or null after a
            // cancel, the retry count resets and the auto-stop timer is armed.
            if ((mGestDevice == null) && !mCancelled) {
                retry();

            } else if ((mGestDevice != null) && mCancelled) {
                Log.d(TAG, "Fatal error : Started gesture device after stopped");
                stopAndCloseGestureDevice();

            } else {
                retries = 0;
                // Resumes the overlay and then turns it off, so each session begins with the
                // overlay hidden.
                if (mOverlayView != null) {
                    mOverlayView.onResume();
                    mOverlayView.turnOff();
                }
                scheduleAutoStop();
            }
        }
    }

    /**
     * Runs on the "gesture" HandlerThread created in init, so start, stop, mode changes, icon
     * broadcasts and alarm scheduling are serialized on that one thread.
     */
    public class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SENDBROADCAST_DELAY:
                    // turnOnOff picks show (true) or hide (false); sendGestureBroadcast drops a
                    // show while the mode is OFF.
                    Bundle data = msg.getData();
                    boolean turnOnOff = data.getBoolean("turnOnOff");
                    sendGestureBroadcast(turnOnOff);
                    break;
                case MSG_ACTIVITY_PAUSE:
                    // A pause releases the device and the receivers through stop, then disables
                    // orientation tracking if a listener exists.
                    stop();
                    if(mOrientationListener != null)
                        mOrientationListener.disable();
                    break;
                case MSG_SET_MODE:
                    //START - change GESTURE mode
                    try {
                        // With no open device only the icon broadcast goes out; the new mode still
                        // takes effect at the next open through setDefaultParameters.
                        if (mGestDevice != null) {

                            GestureParameters params = mGestDevice.getParameters();
                            params.setGestureMode(getGestureDeviceMode(mGestureMode));
                            setGestureDeviceParameters(params);
                        }

                        //Broadcast to show or hide the gesture icon.
                        if (mGestureMode == GestureMode.OFF) {
                            // Queued as a separate message, so it runs after any messages already
                            // waiting on the handler.
                            Message msg_off = mHandler.obtainMessage(MSG_SENDBROADCAST_DELAY);
                            Bundle data_off = new Bundle();
                            data_off.putBoolean("turnOnOff", false);
                            msg_off.setData(data_off);
                            mHandler.sendMessage(msg_off);

                            Log.d(TAG, "setMode OFF hide icon.");
                        } else {
                            Message msg_on = mHandler.obtainMessage(MSG_SENDBROADCAST_DELAY);
                            Bundle data_on = new Bundle();
                            data_on.putBoolean("turnOnOff", true);
                            msg_on.setData(data_on);
                            mHandler.sendMessage(msg_on);

                            Log.d(TAG, "setMode " + mGestureMode + " show icon.");
                        }
                        //END - change GESTURE mode

                    } catch (Exception e) {
                        Log.e(TAG, "Exception caught in setMode()", e);
                    } catch (NoSuchMethodError e) {
                        // NoSuchMethodError means the platform's gesture classes lack a called
                        // method, so the whole manager is shut down through stop.
                        Log.d(TAG, "setMode() failed. The gesture framework is not compatible or not installed on the system.");
                        stop();
                    }
                    break;

                case MSG_ACTIVITY_RESUME:
                    // Arrives 800 ms after the resume callback; a pause in between removes it, so
                    // a quick resume followed by a pause never opens the device.
                    start();
                    break;

                case MSG_AUTO_STOP:
                    // Only arms the alarm; the actual shutdown happens in mAutoStopReceiver when
                    // the alarm fires.
                    autoStop();
                    Log.d(TAG, "MSG_AUTO_STOP");

                    break;
                default:
                    break;
            }
        }
    }

    MyHandler mHandler;

    /**
     * Maps the requested mode to the device's integer mode code; for example, NEAR_AND_POINTER
     * gives 110, while OFF and any mode without a case give 0. getGestureMode does the reverse
     * mapping, so the two switches must be kept in step.
     */
    private int getGestureDeviceMode(GestureMode gestureMode) {

        int type = 0;

        switch (gestureMode) {

            case NEAR_GESTURE:
                type = 101;
                break;

            case ENGAGEMENT_DETECTION:
                type = 103;
                break;

            case ENGAGEMENT_GESTURE:
                type = 104;
                break;

            case POINTER:
                type = 105;
                break;

            case NEAR_AND_POINTER:
                type = 110;
                break;

            case NEAR_AND_ENGAGEMENT_GESTURE:
                type = 111;
                break;
        }
        return type;
    }

    /**
     * Returns the display rotation as a count of quarter turns; for example, Surface.ROTATION_270
     * gives 3. A failed lookup is printed and yields 0. Only setDefaultParameters calls it, so the
     * device learns the orientation at open time.
     */
    private int getRotation() {
        WindowManager mWindowManager = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
        int mRotation = 0; //ROTATION_0;
        try {

            switch (mWindowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    mRotation = 0; //ROTATION_0;
                    break;
                case Surface.ROTATION_90:
                    mRotation = 1; //ROTATION_90;
                    break;
                case Surface.ROTATION_180:
                    mRotation = 2; //ROTATION_180;
                    break;
                case Surface.ROTATION_270:
                    mRotation = 3; //ROTATION_270;
                    break;
                default:
                    break;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return mRotation;
    }

    /**
     * True for the two modes that include engagement gestures; it decides which flag the
     * engagement and swipe handlers receive.
     */
    private boolean isEngagementGestureMode() {

        return ((mGestureMode == GestureMode.ENGAGEMENT_GESTURE) ||
                (mGestureMode == GestureMode.NEAR_AND_ENGAGEMENT_GESTURE));
    }

    private boolean isPointerMode() {

        return ((mGestureMode == GestureMode.POINTER) ||
                (mGestureMode == GestureMode.NEAR_AND_POINTER));
    }

    /**
     * Builds a HandDetectionEvent from a detection result and hands it to handDetectionListener.
     * The timestamp division turns, for example, 5,000,123,456 into 5,000,123, and latency is the
     * receive time minus that value.
     */
    private void handleHandDetectionEvent(GestureResult result, long receivedTime) {
        if (result == null) { // Nothing to process
            return;
        }

        HandDetectionListener.HandDetectionEvent handEvent = new HandDetectionListener.HandDetectionEvent(result.timestamp / 1000, //storing ms instead of microseconds so it can be human readable
                result.id);

        // At most two points are used, each truncated to int. The first point alone gives a
        // zero-size box; with a second point the coordinates are ordered per axis. For (120,80)
        // and (40,200), this yields x1=40, x2=120, y1=80 and y2=200, giving RectF(40,80,120,200).
        // Any further points are ignored.
        if ((result.location != null) && (result.location.length > 0)) {

            int x1 = 0;
            int y1 = 0;
            int x2 = 0;
            int y2 = 0;

            if (result.location.length > 0) {
                Point a = new Point((int) result.location[ 0 ].x, (int) result.location[ 0 ].y);
                x1 = a.x;
                x2 = a.x;
                y1 = a.y;
                y2 = a.y;

                if (result.location.length > 1) {
                    Point b = new Point((int) result.location[ 1 ].x, (int) result.location[ 1 ].y);
                    if (b.x < a.x) {
                        x1 = b.x;
                        x2 = a.x;
                    } else {
                        x2 = b.x;
                    }
                    if (b.y < a.y) {
                        y1 = b.y;
                        y2 = a.y;
                    } else {
                        y2 = b.y;
                    }
                }
            }
            handEvent.boundingBox = new RectF(x1, y1, x2, y2);
        }

        // Subtypes 301 and 302 set the pose; any other subtype leaves pose unset and is only
        // logged.
        switch (result.subtype) {

            case 301: // left palm
                handEvent.pose = Pose.LEFT_OPEN_PALM;
                break;

            case 302: // right palm
                handEvent.pose = Pose.RIGHT_OPEN_PALM;
                break;

            default:
                Log.d(TAG, "Unknown hand detection engagement subtype: " + result.subtype);
                break;
        }

        handEvent.confidence = result.confidence;

        long latency = receivedTime - handEvent.timestamp;

        // boundingBox is set only when location has points, and pose only for subtypes 301 and
        // 302. This log allows either to be null.
        Log.d(TAG, "HandDetectionEvent:id=" + handEvent.id + ";timestamp=" + handEvent.timestamp
                + ";pose=" + handEvent.pose
                + ";boundBox=" + (handEvent.boundingBox == null ? "null" : handEvent.boundingBox.left + "," + handEvent.boundingBox.top + "," + handEvent.boundingBox.right + "," + handEvent.boundingBox.bottom)
                + ";confidence=" + handEvent.confidence
                + ";latency=" + latency
                );

        // With no listener set, the event is still built and logged but then dropped.
        if (handDetectionListener != null) {
            handDetectionListener.onHandDetected(handEvent);
        }
    }

    /**
     * Turns an engagement result into an EngagementEvent that carries the confidence as
     * engagePercent, notifies engagementListener and re-arms the auto-stop timer, so continued
     * engagement keeps gestures running.
     */
    private void handleEngagementEvent(GestureResult result, boolean toastIt, long receivedTime) {

        if (result == null) { // Nothing to process
            return;
        }

        Log.d(TAG, "Engagement: " + result.confidence + " subtype: " + result.subtype);
        long latency;

        EngagementListener.EngagementEvent engagementEvent =
                new EngagementListener.EngagementEvent(result.timestamp / 1000,   //storing ms instead of microseconds so it can be human readable
                        result.id, result.confidence);
        switch (result.subtype) {

            case 301: // left palm
                engagementEvent.pose = Pose.LEFT_OPEN_PALM;
                break;

            case 302: // right palm
                engagementEvent.pose = Pose.RIGHT_OPEN_PALM;
                break;

            default:
                Log.d(TAG, "Unknown engagement subtype: " + result.subtype);
                break;
        }

        latency = receivedTime - engagementEvent.timestamp;

        Log.d(TAG, "EngagementEvent:id=" + engagementEvent.id +
                ";timestamp=" + engagementEvent.timestamp +
                ";engagePercent=" + engagementEvent.engagePercent +
                ";pose=" + engagementEvent.pose +
                ";latency=" + latency);

        //update event
        if (engagementListener != null) {
            engagementListener.onEngagementChanged(engagementEvent);
        }
        // Runs even without a listener, so engagement alone postpones the auto-stop.
        scheduleAutoStop();
    }

    /**
     * Forwards a swipe result to the SwipeListener method that matches its subtype, then re-arms
     * the auto-stop timer.
     */
    private void handleSwipeEvent(GestureResult result, boolean toastIt, long receivedTime) {

        if (result == null) { // Nothing to process
            return;
        }

        // Returns before any listener call or timer re-arm when the type is not 204.
        if (result.type != 204) { // only swipe results
            return;
        }

        long latency;

        // A non-zero z in the first location marks the swipe FAR; a missing or empty location, or
        // a z of exactly 0.0, keeps it NEAR.
        SwipeListener.SwipeEvent.SwipeType swipeZLocation = SwipeListener.SwipeEvent.SwipeType.NEAR;
        if ((result.location != null) && (result.location.length > 0)) {
            Log.d(TAG, "Z is " + result.location[ 0 ].z);
            if (result.location[ 0 ].z != 0.0)
                swipeZLocation = SwipeListener.SwipeEvent.SwipeType.FAR;
        }
        final SwipeListener.SwipeEvent swipeEvent = new SwipeListener.SwipeEvent(result.timestamp / 1000,   //storing ms instead of microseconds so it can be human readable
                result.id, 0, swipeZLocation);

        switch (result.subtype) {

            case 501: // left
                if (swipeListener != null) {
                    swipeListener.onLeftSwipe(swipeEvent);
                }
                break;

            case 502: // right
                if (swipeListener != null) {
                    swipeListener.onRightSwipe(swipeEvent);
                }
                break;

            case 503: // up
                if (swipeListener != null) {
                    swipeListener.onUpSwipe(swipeEvent);
                }
                break;

            case 504: // down
                if (swipeListener != null) {
                    swipeListener.onDownSwipe(swipeEvent);
                }
                break;

            // An unknown subtype notifies nobody but still re-arms the auto-stop below.
            default:
                Log.d(TAG, "Unknown swipe subtype: " + result.subtype);
                break;
        }

        scheduleAutoStop();

        latency = receivedTime - swipeEvent.timestamp;

        Log.d(TAG, "SwipeEvent:id=" + swipeEvent.id + ";timestamp=" + swipeEvent.timestamp +
                ";swipe=" + result.subtype + ";latency=" + latency);
    }

    /**
     * Replaces any pending auto-stop message with a fresh one, so during a burst of events only
     * one waits on the gesture thread at a time.
     */
    private void scheduleAutoStop() {
        mHandler.removeMessages(MSG_AUTO_STOP);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_AUTO_STOP));
    }


    /**
     * Sets up the manager once: lifecycle registration, overlay, device listeners, the feature map
     * and the gesture handler thread. When camera gestures are unsupported it returns early,
     * leaving mAppContext and mHandler null and no callbacks registered, so lifecycle events never
     * reach the manager.
     */
    private void init(Activity activity) {

        try {
            if (!isCameraGestureSupported()) {
                Log.d(TAG, "init Camera gestures is not supported");
                return;
            }

            Log.d(TAG, "Init GestureDeviceManager");
            mRegisteredActivity = activity;
            mAppContext = (Context) activity;
            activity.getApplication().registerActivityLifecycleCallbacks(this);
            Log.d(TAG, "Activity registered is " + activity.getLocalClassName());
            Log.d(TAG, "Created.");
            mOverlayPrefs = new OverlayPreferences();
            mOverlayView = new OverlayView(activity, mOverlayPrefs);


            mGestListener = new GestureDeviceListener();
            mGestErrorCallback = new GestureDeviceErrorCallback();
            // Must follow the overlay creation, because the overlay-dependent entries query
            // mOverlayView.
            initFeatureList();

            // The thread is started before its looper is read; getLooper waits until the thread is
            // ready.
            HandlerThread handlerThread = new HandlerThread("gesture");
            handlerThread.start();
    
            mHandler = new MyHandler(handlerThread.getLooper());
            init_runnable_loop_create();
        } catch (NoClassDefFoundError error) {
            // The gesture classes are absent from the platform; prefs are dropped and construction
            // completes without a handler.
            Log.d(TAG, "NoClassDefFoundError. GestureDevice may not be installed on the system");
            mOverlayPrefs = null;
            error.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Creates the runnable that waits out a locked screen. While the keyguard is locked it reposts
     * itself every 1500 ms. Once unlocked, if isGestureActivityTop finds one of its listed
     * processes, it forces NEAR_AND_POINTER mode and schedules the resume message 800 ms later. If
     * that check fails, polling simply ends.
     */
    private void init_runnable_loop_create() {
        keyguardPollRunnable = new Runnable() {
            @Override
            public void run() {
                if (isKeyguardShowing()) {
                    mHandler.postDelayed(this, 1500);
                } else {
                    if (isGestureActivityTop()) {
                        Log.d(TAG, "Gesture Open from Runnable !!!");
                        mGestureRunning = true;
                        // This replaces whatever mode the caller had set before the screen was
                        // locked.
                        setMode(GestureMode.NEAR_AND_POINTER);
                        mHandler.removeMessages(MSG_ACTIVITY_RESUME);
                        mHandler.sendEmptyMessageDelayed(MSG_ACTIVITY_RESUME, 800);
                    }
                }
            }
        };
    }

    /**
     * Sets a one-shot ELAPSED_REALTIME alarm mKeepOnTime ms ahead; at an elapsed time of 5,000,000
     * ms it fires at 5,060,000. Setting it again with the same PendingIntent replaces the earlier
     * alarm, which is how each event pushes the deadline back. Before the first start alarmMgr is
     * null and nothing is scheduled.
     */
    private void autoStop() {
        if(alarmMgr==null)
        {
            return;
        }
        Log.d(TAG,"alarmMgr set");
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + mKeepOnTime, mAlarmPendingIntent);

    }

    /**
     * Turns the system face detection setting off while gestures run and restores it afterwards.
     */
    private void ctlBBKFaceDetetion(boolean disableFaceDetection) {
        // Disabling saves the current value first and zeroes the setting only if it was 1.
        // Restoring writes 1 back only when the saved value was 1, so a setting that was already
        // off stays untouched. A restore with no prior disable uses the field's last value, 0 at
        // first.
        if (disableFaceDetection) {
            mInitialFaceState = Settings.System.getInt(mAppContext.getContentResolver(), "bbk_keep_screen_enable_setting", 0);
            if (mInitialFaceState == 1) {
                Settings.System.putInt(mAppContext.getContentResolver(), "bbk_keep_screen_enable_setting", 0);
                Log.d(TAG, "close face detection");
            }
        } else if (mInitialFaceState == 1) {
            Settings.System.putInt(mAppContext.getContentResolver(), "bbk_keep_screen_enable_setting", mInitialFaceState);
            Log.d(TAG, "open face detection");
        }
    }

    /**
     * Reads the system property through reflection and requires "true", ignoring case, then also
     * requires an open device or at least one reported device. Any exception, missing native
     * library or failed class initialization yields false, so callers can treat it as a single
     * gate.
     */
    public boolean isCameraGestureSupported() {

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            String value = (String) (get.invoke(null, KEY_QC_SYSTEM_PROP_CAMERA_GESTURES));
            if (!value.equalsIgnoreCase("true")) {
                Log.d(TAG, "Camera Gestures is not supported");
                return false;
            }
            // An already open device counts as support without querying the device count.
            return (mGestDevice != null) || (GestureDevice.getNumberOfGestureDevices() > 0);

        } catch (NoClassDefFoundError error) {
            error.printStackTrace();

        } catch (Exception exception) {
            exception.printStackTrace();

        } catch (UnsatisfiedLinkError error) {
            Log.d(TAG, "Library may not be installed.");
            error.printStackTrace();

        } catch (ExceptionInInitializerError error) {
            Log.d(TAG, "Library not installed or is not compatible with this version.");
            error.printStackTrace();
        }

        return false;
    }

    /**
     * Computes the support flag once and stores it under every feature key; the three
     * overlay-dependent keys also need isOverlayServiceAvailable. Clearing first means values from
     * an earlier call never survive.
     */
    private void initFeatureList() {

        boolean isCameraGestureSupported = isCameraGestureSupported();

        if (mFeaturesMap == null) {
            mFeaturesMap = new HashMap<String, Boolean>();
        }
        mFeaturesMap.clear();
        mFeaturesMap.put(FEATURE_GESTUREMODE_NEAR_GESTURE, isCameraGestureSupported);
        mFeaturesMap.put(FEATURE_GESTUREMODE_ENGAGEMENT_GESTURE, isCameraGestureSupported); // swipe gestures
        mFeaturesMap.put(FEATURE_GESTUREMODE_POINTER, isCameraGestureSupported);
        mFeaturesMap.put(FEATURE_GESTUREMODE_ENGAGEMENT_DETECTION, isCameraGestureSupported); // hands detection
        mFeaturesMap.put(FEATURE_TOUCH_INJECTION, isCameraGestureSupported);
        mFeaturesMap.put(FEATURE_SDK_CAMERA_GESTURES, isCameraGestureSupported);
        mFeaturesMap.put(FEATURE_OVERLAY_SERVICE_AVAILABLE,
                (isOverlayServiceAvailable() && isCameraGestureSupported));
        mFeaturesMap.put(FEATURE_GESTUREMODE_NEAR_AND_POINTER,
                (isOverlayServiceAvailable() && isCameraGestureSupported));
        mFeaturesMap.put(FEATURE_GESTUREMODE_NEAR_AND_ENGAGEMENT_GESTURE,
                (isOverlayServiceAvailable() && isCameraGestureSupported));
    }

    /**
     * Sleeps 100 ms on the calling thread, then starts another open while the retry budget lasts
     * and no stop is pending. Because retries is post-incremented, calls that see 0 through 29
     * retry, so at most 30 retries happen before success or stop resets the count.
     */
    private void retry() {

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }

        if ((retries++ < MAX_RETRIES) && !mCancelled) {
            Log.d(TAG, "Retrying gesture device, retry :" + retries);
            startGestureDevice();
        }
    }

    /**
     * Detaches the listener and error callback before closing, then clears mGestDevice so the next
     * startGestureDevice opens afresh. On failure the error is printed and mGestDevice keeps its
     * old value.
     */
    private void closeDevice() {
        try {

            if (mGestDevice != null) {
                Log.d(TAG, "closing the device");
                mGestDevice.registerGestureListener(mGestListener, false);
                mGestDevice.registerErrorCallback(mGestErrorCallback, false);
                Log.d(TAG, "GestureDevice.close");
                GestureDevice.close(mGestDevice);
                mGestDevice = null;
            }
        } catch (Exception exception) {
            Log.d(TAG, "Error closing device.");
            exception.printStackTrace();
        }
    }

    /**
     * Opens device 0 and attaches the error callback and listener, unless cancelled or already
     * open. A RuntimeException clears mGestDevice and calls retry. Because mOpeningDevice is still
     * set while the task runs, that retry's start only logs, and the real new attempt comes from
     * onPostExecute.
     */
    private void openDevice() {
        try {
            if (!mCancelled) {
                if ((GestureDevice.getNumberOfGestureDevices() > 0) &&
                        (mGestDevice == null)) {
                    Log.d(TAG, "opening the device");
                    mGestDevice = GestureDevice.open(0);
                    if (mGestDevice != null) {
                        mGestDevice.registerErrorCallback(mGestErrorCallback, true);
                        mGestDevice.registerGestureListener(mGestListener, true);
                    }
                }
            }
        } catch (RuntimeException ex) {
            Log.d(TAG, "Error opening gestureDevice. Device may be busy. " + GestureDevice.getNumberOfGestureDevices() + " available");
            mGestDevice = null;
            retry();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Skipped when cancelled, so if a stop lands between open and start, onPostExecute closes the
     * device that did open.
     */
    private void startDevice() {

        if ((mGestDevice != null) && !mCancelled) {
            Log.d(TAG, "starting the device");
            mGestDevice.startGesture();
            Log.d(TAG, "started the device");
        }
    }


    /**
     * Builds the full parameter set for a newly opened device: the requested mode, the
     * touch-injection flag, the display rotation and a coordinate range covering the activity's
     * display. Cursor type and click mode are written twice; the later values, 1 and 0, are the
     * ones sent.
     */
    private void setDefaultParameters() {
        if (mGestDevice != null) {
            try {

                if (!mCancelled) {
                    Log.d(TAG, "set default params to the device");
                    GestureParameters params = mGestDevice.getParameters();
                    params.setCameraInput(1);
                    params.setGestureMode(getGestureDeviceMode(mGestureMode));
                    params.setGestureSubMode(0);
                    params.setCursorType(0);
                    params.setClickMode(0);
                    
                    params.setCoordinateMode(0);
                    params.setTouchEnabled(mEnableTouchInjection);

                    params.setCursorType(1);
                    params.setClickMode(0);

                    params.setOrientation(getRotation());
                    // The cast holds because init stores the activity itself in mAppContext; for
                    // example, a 1080 by 1920 display gives x 0 to 1080, y 0 to 1920 and a zero z
                    // range.
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((Activity) mAppContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    GestureParameters.CoordinateRange xyRange =
                            new GestureParameters.CoordinateRange(0, metrics.widthPixels, 0, metrics.heightPixels, 0, 0);
                    params.setCoordinateRange(xyRange);
                    Log.e(TAG, "Parameters: " + params.flatten());
                    mGestDevice.setParameters(params); // Set parameters
                }

            } catch (Exception e) {
                Log.d(TAG, "Error setting default device parameters.");
            } catch (NoSuchMethodError e) {
                // stop also sets mCancelled, so when this happens inside the open task,
                // startDevice then does nothing and onPostExecute closes the device.
                Log.d(TAG, "setParameters() failed. The gesture framework is not compatible or not installed on the system.");
                stop();
            }
        }
    }

    /**
     * Takes effect only while a device is open; otherwise the change is dropped here, and callers
     * rely on their stored fields reaching the device through setDefaultParameters on the next
     * open.
     */
    private void setGestureDeviceParameters(GestureParameters params) {
        if (mGestDevice != null) {
            mGestDevice.setParameters(params);
        }
    }

    private void stopDevice() {

        if (mGestDevice != null) {
            mGestDevice.stopGesture();
            Log.d(TAG, "stopped the device");
        }
    }

    /**
     * mClosingDevice keeps a second caller from stopping or closing while a close is in progress;
     * the device is always stopped before it is closed.
     */
    private void stopAndCloseGestureDevice() {
        if ((mGestDevice != null) && !mClosingDevice) {
            Log.d(TAG, "stopAndCloseGestureDevice mGestDevice : "+mGestDevice+" mClosingDevice : "+mClosingDevice);
            mClosingDevice = true;
            stopDevice();
            closeDevice();
            mClosingDevice = false;
        }
    }



    /**
     * Each of these swipe helpers optionally restarts the overlay and then plays the matching
     * swipe animation; without an overlay nothing happens.
     */
    private void showUp(boolean toggleOlay) {

        if (mOverlayView != null) {
            if (toggleOlay) {
                toggleOverlayOffOn();
            }
            mOverlayView.swipeUp();
        }
    }

    private void showDown(boolean toggleOlay) {

        if (mOverlayView != null) {
            if (toggleOlay) {
                toggleOverlayOffOn();
            }
            mOverlayView.swipeDown();
        }
    }

    private void showLeft(boolean toggleOlay) {

        if (mOverlayView != null) {
            if (toggleOlay) {
                toggleOverlayOffOn();
            }
            mOverlayView.swipeLeft();
        }
    }

    private void showRight(boolean toggleOlay) {

        if (mOverlayView != null) {
            if (toggleOlay) {
                toggleOverlayOffOn();
            }
            mOverlayView.swipeRight();
        }
    }

    /**
     * In POINTER mode, an engagement of 100 percent or more ends the session by hiding the
     * overlay; any other value updates the overlay's engagement display.
     */
    private void showEngagement(float engagePercent, boolean toggleOlay) {

        if ((mGestureMode == GestureMode.POINTER) &&
                (engagePercent >= 100)) {
            mOverlayView.turnOff(); // end this session, hide overlay
        } else {
            if (mOverlayView != null) {
                mOverlayView.updateEngagement(engagePercent, toggleOlay);
            }
        }
    }

    /**
     * Turns the overlay off and back on, so an animation starts from the overlay's initial state.
     */
    private void toggleOverlayOffOn() {

        if (mOverlayView != null) {
            mOverlayView.turnOff();
            mOverlayView.turnOn(true);
        }
    }

    /***********************************************************************************************
     * Public API
     **********************************************************************************************/

    /**
     * Constructor to initialize the manager.
     *
     * @param activity The calling activity.
     */
    public GestureDeviceManager(Activity activity) {
        // All setup happens in init; when gestures are unsupported the object is still built but
        // ignores lifecycle events.
        Log.d(TAG, "Creating Gesture Manager...");
        init(activity);
        Log.d(TAG, "Created.");
    }

    /**
     * Constructor to initialize the manager.
     *
     * @param activity The calling activity.
     * @param mode The gesture mode.
     */
    public GestureDeviceManager(Activity activity, GestureMode mode) {

        Log.d(TAG, "Creating Gesture Manager with mode " + mode);
        init(activity);
        // If init stopped early, mHandler is null and setMode only records the mode; otherwise it
        // also queues the mode message.
        setMode(mode);
    }

    /**
     * Runs on the gesture thread for MSG_ACTIVITY_RESUME, and must clear mCancelled first because
     * every step of the open checks it.
     */
    private void start() {

        Log.d(TAG, "Starting Gesture Manager...");
        mCancelled = false;

        // Register
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(GESTURE_DEVICE_REQUEST);
        mIntentFilter.addAction(INTENT_GESTURE_DEVICE_REQUEST);
        // Either request action marks the manager cancelled and closes an open device; it stays
        // stopped until the next start clears mCancelled.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "GESTURE_DEVICE_REQUEST received");
                mCancelled = true;
                mOpeningDevice = false;
                if (mGestDevice != null) { // If device is already open, close it
                    stop();
                }
            }
        };

        mAppContext.registerReceiver(mBroadcastReceiver, mIntentFilter);
        mAppContext.startService(new Intent(INTENT_GESTURE_DEVICE_REQUEST)); // Inform any services
        Log.d(TAG, "Registered broadcast receiver.");

        // The open runs asynchronously, so the device may not be open yet when this returns.
        startGestureDevice();
        if (mOverlayView != null) {
            mOverlayView.onResume();
        }
        // Re-creates the alarm intent and registers a new auto-stop receiver on every start; stop
        // unregisters it again.
        initVivoFeature();
        // Queues the show-icon broadcast, which sendGestureBroadcast suppresses while the mode is
        // OFF.
        Message msg_on = mHandler.obtainMessage(MSG_SENDBROADCAST_DELAY);
        Bundle data_on = new Bundle();
        data_on.putBoolean("turnOnOff", true);
        msg_on.setData(data_on);
        mHandler.sendMessage(msg_on);
        Log.d(TAG, "Started.");
    }

    /**
     * If a device is already open, it only re-arms auto-stop. Otherwise, when gestures are
     * supported and no open is in progress, it sets mOpeningDevice and launches a new open task;
     * onPostExecute or stop later clears the flag.
     */
    private void startGestureDevice() {

        if (mGestDevice != null) {
            Log.d(TAG, "Gesture device is already open.");
            scheduleAutoStop();
            return;
        }

        if (!isCameraGestureSupported()) {
            Log.d(TAG, "Camera gestures is not supported");
            return;
        }
        try {

            if (!mOpeningDevice) {
                mOpeningDevice = true;
                mAsyncTask = new OpenAndStartGestureDeviceTask();
                mAsyncTask.execute();

            } else {
                Log.d(TAG, "Already trying to open device");
            }

        } catch (UnsatisfiedLinkError ex) {
            if (mGestDevice != null) {
                closeDevice();
            }
            ex.printStackTrace();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Stops the gesture manager. Gesture events will stop.
     */
    private void stop() {

        // Sets mCancelled before closing, so an open task still running halts at its next check
        // and onPostExecute closes whatever it managed to open.
        Log.d(TAG, "Stopping Gesture Manager...");
        mCancelled = true;

        stopAndCloseGestureDevice();

        try {
            // Both receivers are unregistered in one try block, and an exception from either is
            // logged as an unregistered receiver.
            if (mBroadcastReceiver != null) {
                mAppContext.unregisterReceiver(mBroadcastReceiver);
            }
            if (mAutoStopReceiver != null) {
                mAppContext.unregisterReceiver(mAutoStopReceiver);
            }
        } catch (Exception ignore) {
            Log.d(TAG, "mBroadcastReceiver not registered.");
        }

        if (mOverlayView != null) {
            mOverlayView.onPause();
        }
        // Resetting these lets the next start launch a fresh open with the full retry budget.
        mOpeningDevice = false;
        retries = 0;

        Message msg_on = mHandler.obtainMessage(MSG_SENDBROADCAST_DELAY);
        Bundle data_on = new Bundle();
        data_on.putBoolean("turnOnOff", false);
        msg_on.setData(data_on);
        mHandler.sendMessage(msg_on);
        Log.d(TAG, "stopp gesture hide icon.");

        Log.d(TAG, "Stopped.");
    }

    /**
     * Sets the preferences for the overlay view.
     *
     * @param prefs Preferences for the overlay view.
     */
    public void setOverlayPreferences(OverlayPreferences prefs) {

        // A null argument is ignored and the previous preferences stay in force.
        if (prefs == null) {
            return;
        }
        mOverlayPrefs = prefs;
        if (mOverlayView != null) {
            mOverlayView.updatePrefs(prefs);
        }
    }

    /**
     * Enables or disables touch injection.
     */
    public void enableTouchInjection(boolean enable) {

        // Recorded first so that devices opened later also use it; an open device is updated
        // immediately as well.
        mEnableTouchInjection = enable;

        Log.d(TAG, "mEnableTouchInjection = " + mEnableTouchInjection);

        try {
            if (mGestDevice != null) {

                GestureParameters params = mGestDevice.getParameters();
                params.setTouchEnabled(mEnableTouchInjection);
                setGestureDeviceParameters(params);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception caught in enableTouchInjection()", e);
        } catch (NoSuchMethodError e) {
            Log.d(TAG, "enableTouchInjection() failed. The gesture framework is not compatible or not installed on the system.");
            stop();
        }
    }

    /**
     * Sets the gesture mode.
     *
     * @param mode mode (e.g., GestureMode.NEAR_GESTURE).
     */
    public void setMode(GestureMode mode) {
        // mode must not be null, because toString is called on it.
        Log.d(TAG, "setMode " + mode.toString());
        // Stored before the message is sent because the handler reads mGestureMode when it runs;
        // removing a pending MSG_SET_MODE makes rapid calls collapse so that the last mode wins.
        mGestureMode = mode;
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SET_MODE);
            mHandler.sendEmptyMessage(MSG_SET_MODE);
        }
        if (mOverlayView != null) {
            mOverlayView.turnOff();
        }
    }

    /**
     * Gets the gesture mode.
     */
    public GestureMode getGestureMode() {
        // Reports the mode the open device holds, not mGestureMode; with no device, or a code it
        // does not recognize, it returns OFF. For example, device code 110 maps back to
        // NEAR_AND_POINTER.
        GestureMode currentMode = GestureMode.OFF;
        if (mGestDevice != null) {
            int gestureDeviceMode = mGestDevice.getParameters().getGestureMode();
            switch (gestureDeviceMode) {
                case 101:
                    currentMode = GestureMode.NEAR_GESTURE;
                    break;
                case 105:
                    currentMode = GestureMode.POINTER;
                    break;
                case 103:
                    currentMode = GestureMode.ENGAGEMENT_DETECTION;
                    break;
                case 104:
                    currentMode = GestureMode.ENGAGEMENT_GESTURE;
                    break;

                case 110:
                    currentMode = GestureMode.NEAR_AND_POINTER;
                    break;

                case 111:
                    currentMode = GestureMode.NEAR_AND_ENGAGEMENT_GESTURE;
                    break;
                default:
                    break;
            }
        }
        return currentMode;
    }

    /**
     * Returns whether gestures are currently running.
     */
    public boolean getRunningState() {
        Log.d(TAG, "Running state : " + mGestureRunning);
        return mGestureRunning;
    }

    /**
     * Unregister the activity.
     */
    public void unRegisterGesture() {
        // After this no lifecycle callbacks arrive, and a null mRegisteredActivity makes the
        // equals checks of any direct call fail.
        if (mRegisteredActivity != null) {
            mRegisteredActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        mRegisteredActivity = null;
    }

    /**
     * Checks to see if a feature is supported.
     *
     * @param sFeature a string representation of one of the FEATURE_* flags.
     */
    public boolean isFeatureSupported(String sFeature) {
        // Returns false for an unknown key or an empty map, and logs every stored entry on each
        // call. The map is filled only in init, so later changes in overlay availability are not
        // reflected.
        boolean bResult = false;
        if ((mFeaturesMap != null) && !(mFeaturesMap.isEmpty())) {
            Boolean featureValue = mFeaturesMap.get(sFeature);
            if (featureValue != null) {
                bResult = featureValue;
            }
            for (Map.Entry<String, Boolean> iter : mFeaturesMap.entrySet()) {
                Log.d(TAG, iter.getKey() + "=" + iter.getValue());
            }
        }
        return bResult;
    }

    /**
     * Set an EngagementListener. This listener will receive events as engagement changes.
     *
     * @param listener Listener for EngagementEvents.
     * @see EngagementListener.EngagementEvent
     */
    public void setEngagementListener(EngagementListener listener) {
        // Replaces any previous listener; null stops engagement callbacks, because the handler
        // checks for null before calling.
        engagementListener = listener;
    }

    /**
     * Set a HandDetectionListener. This listener will receive events as hands are detected
     *
     * @param listener Listener for HandDetectedEvents.
     * @see HandDetectionListener.HandDetectionEvent
     */
    public void setHandDetectionListener(HandDetectionListener listener) {
        handDetectionListener = listener;
    }

    /**
     * Set a SwipeListener. This listener will receive events as swipes occur.
     *
     * @param listener Listener for SwipeEvents.
     * @see SwipeListener.SwipeEvent
     */
    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated : " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed : " + activity);
        // Only the registered activity's destruction unregisters these callbacks and hides the
        // overlay; mRegisteredActivity itself is left set.
        if (activity.equals(mRegisteredActivity)) {
            ((Activity) mAppContext).getApplication().unregisterActivityLifecycleCallbacks(this);
            if (mOverlayView != null) {
                mOverlayView.turnOff();
            }
        }
    }

    /**
     * This is to restart Gesture device
     *
     * @param activity The activity.
     */
    public void reStartGestrue(Activity activity) {

        // Returning here when unsupported also keeps the lifecycle methods below from reaching a
        // null mHandler.
        if (!isCameraGestureSupported()) {
            Log.d(TAG, "reStartGesture() Camera gestures is not supported");
            return;
        }
        Log.d(TAG, "reStartGestrue requested start : " + activity);
        if ((activity == null) || (mGestureMode == GestureMode.OFF)) {
            Log.d(TAG, "activity == null or mGestureMode == GestureMode.OFF");
            return;
        }

        // Pauses, waits 500 ms on the caller's thread, then resumes. The pause message runs stop
        // at once, while start runs 800 ms after the resume call, so the device is off for about
        // 1300 ms. If the keyguard is showing, the resume starts the keyguard poll instead.
        onActivityPaused(activity);

        try {
            Thread.sleep(500);
            onActivityResumed(activity);
        } catch (Exception e) {
            Log.d(TAG, "start gesture ", e);

        }
        Log.d(TAG, "reStartGestrue requested end : " + activity);
    }

    /**
     * @param activity The paused activity.
     */
    @Override
    public void onActivityPaused(Activity activity) {

        Log.d(TAG, "onActivityPaused : " + activity);
        // Only the registered activity is handled; pauses of other activities are only logged.
        if (activity.equals(mRegisteredActivity)) {

             mGestureRunning = false;
            // Dropping a pending resume first means a pause inside the 800 ms resume delay cancels
            // that start altogether.
            mHandler.removeMessages(MSG_ACTIVITY_RESUME);
            mHandler.sendEmptyMessage(MSG_ACTIVITY_PAUSE);
            // Cancels the auto-stop alarm and stops keyguard polling, since stop is about to
            // release the device.
            if((alarmMgr!=null) | (mAlarmPendingIntent!=null))
            {
                alarmMgr.cancel(mAlarmPendingIntent);
            }
            if((mHandler!=null) && (keyguardPollRunnable!=null)){
                mHandler.removeCallbacks(keyguardPollRunnable);
            }
            
        }
    }

    /**
     * @param activity The resumed activity.
     */
    @Override
    public void onActivityResumed(Activity activity) {

        Log.d(TAG, "onActivityResumed : " + activity);
        // Checked before the activity filter, so a locked screen during any activity's resume
        // starts the keyguard poll instead of a start.
        if(isKeyguardShowing()) {
             mHandler.post(keyguardPollRunnable);
              return;
        }     
        if (activity.equals(mRegisteredActivity)) {
             mGestureRunning = true;
           
            // The start is delayed by 800 ms and replaces any earlier pending start, so repeated
            // resumes yield a single start.
            mHandler.removeMessages(MSG_ACTIVITY_RESUME);
            mHandler.sendEmptyMessageDelayed(MSG_ACTIVITY_RESUME, 800);
        }else{
            Log.d(TAG, "Activity is not the registered activity.");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        Log.d(TAG, "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityStarted(Activity activity) {

        Log.d(TAG, "onActivityStarted");
    }

    @Override
    public void onActivityStopped(Activity activity) {

        Log.d(TAG, "onActivityStopped");
        // A stop only hides the overlay; releasing the device is left to the pause path.
        if (activity.equals(mRegisteredActivity)) {
            if (mOverlayView != null) {
                mOverlayView.turnOff();
            }
        }
    }

    /**
     * False until init has created the overlay.
     */
    public boolean isOverlayServiceAvailable() {
        if (mOverlayView != null) {
            return mOverlayView.isOverlayServiceAvailable();
        }
        return false;
    }

    /**
     * Broadcasts the icon show/hide action with a boolean "onoff" extra; a show request is dropped
     * while the mode is OFF, but a hide request is always sent.
     */
    private void sendGestureBroadcast(boolean turnOnOff) {
        Intent intentMessage = new Intent("android.vivo.cameragesture.action.GESTURE_ON_OFF");
        Log.d(TAG, mRegisteredActivity + " mGestureMode = " + mGestureMode);
        if (turnOnOff) {
            if (mGestureMode != GestureMode.OFF) {
                intentMessage.putExtra("onoff", true);
                mAppContext.sendBroadcast(intentMessage);
                Log.d(TAG, "send gesture turn on broadcast for show icon");
            }
        } else {
            intentMessage.putExtra("onoff", false);
            mAppContext.sendBroadcast(intentMessage);
            Log.d(TAG, "send gesture turn off broadcast for hide icon");
        }
    }

    /**
     * Scans the running app process list for either of two hard-coded process names and returns
     * true on the first match, wherever that process sits in the list.
     */
    private boolean isGestureActivityTop() {        

        boolean isTop = false;
        ActivityManager am = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        PackageManager packageManager=mAppContext.getPackageManager();
        int topIndex = appProcesses.size()-1;
        ActivityManager.RunningAppProcessInfo topMost=appProcesses.get(topIndex);
        for (ActivityManager.RunningAppProcessInfo appInfo : appProcesses) {
            if(appInfo.processName.equals("com.android.gallery3d") || appInfo.processName.equals("com.evmerel.launcher2")){
                isTop=true;
                Log.d(TAG, appInfo.processName);
                break;
            }

        }
        return isTop;
    }

    /**
     * Fetches the AlarmManager, builds the PendingIntent for the auto-stop broadcast with request
     * code 0, and registers mAutoStopReceiver for that action. When the alarm fires, the receiver
     * shows a locale-dependent toast unless the mode is OFF. It then clears mGestureRunning, calls
     * stop, disables orientation tracking, cancels the alarm and queues a hide-icon broadcast.
     */
    private void initVivoFeature()
    {
        Log.d(TAG,"initVivoFeature");
        alarmMgr = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("android.intent.cameragesture.autostop");
        mAlarmPendingIntent = PendingIntent.getBroadcast(mAppContext, 0, intent, 0);

          mAutoStopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent2) {
                Log.d(TAG, "receive " + intent2.getAction());
                // If the locale lookup throws, loc keeps this initial value, which does not equal
                // "CN", so the English text is shown.
                String loc="";
                try{
                    loc = ActivityManagerNative.getDefault().getConfiguration().locale.getCountry();
                    Log.d(TAG, "loc ::::: " + loc +" mGestureMode : "+mGestureMode);
                }
                catch(Exception e){
                }

                if(mGestureMode != GestureMode.OFF){
                    if(loc.equals("CN")){
                        Toast.makeText(mAppContext, autoCN, Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(mAppContext, autoEN, Toast.LENGTH_LONG).show();
                    }
                }
                mGestureRunning = false;
                // stop unregisters this receiver itself and already queues a hide-icon message, so
                // the message queued below is a second hide.
                stop();
                if(mOrientationListener != null)
                      mOrientationListener.disable();

                if(alarmMgr != null|mAlarmPendingIntent!=null){
                    alarmMgr.cancel(mAlarmPendingIntent);
                }
                Message msg_on = mHandler.obtainMessage(MSG_SENDBROADCAST_DELAY);
                Bundle data_on = new Bundle();
                data_on.putBoolean("turnOnOff", false);
                msg_on.setData(data_on);
                mHandler.sendMessage(msg_on);
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.cameragesture.autostop");
            mAppContext.registerReceiver(mAutoStopReceiver, intentFilter);
        }

    /**
     * True while the keyguard reports locked; a missing KeyguardManager counts as unlocked.
     */
    private boolean isKeyguardShowing() {
        KeyguardManager mKeyguardManager = (KeyguardManager) mAppContext.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardInLockedMode = false;
        if (mKeyguardManager != null) {
            isKeyguardInLockedMode = mKeyguardManager.isKeyguardLocked();
        }
        Log.d(TAG, "keyguard is show ? " + isKeyguardInLockedMode);
        return isKeyguardInLockedMode;
    }
}
