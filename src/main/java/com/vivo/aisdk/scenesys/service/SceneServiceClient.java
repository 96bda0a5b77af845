/*
 * Acts as the client side of a remote scene service. It keeps a local record of event observers
 * and pull-up events, forwards sync and async API requests through SceneSysConnection, and
 * receives results and event notifications back through the SceneClientStub callbacks. Each async
 * request gets a serial from putCallback so that onJsonResult2 can find and remove the matching
 * request when its result arrives. Requests made while the connection is kept but its callback is
 * not ready go to a pending queue instead. When the connection reports ready, the pending queue is
 * flushed, then after a short random delay on a private HandlerThread every stored observer and
 * pull-up event is registered again; onNotReady schedules a reattach the same way.
 */
package com.vivo.aisdk.scenesys.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.ArrayMap;
import android.util.SparseArray;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.datatrack.DataTrackParams;
import com.vivo.aisdk.datatrack.DataTrackerHelper;
import com.vivo.aisdk.scenesys.base.Event;
import com.vivo.aisdk.scenesys.base.SceneEventObserver;
import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.request.ApiRequestBase;
import com.vivo.aisdk.scenesys.utils.SceneHelper;
import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneServiceClient implements Handler.Callback, SceneClientStub.SceneClientCallback {
    private static final String TAG = "SceneServiceClient";
    /**
     * Message codes handled by handleMessage on the pending thread.
     */
    private static final int MSG_RESTORE_REGISTRATIONS = 1;
    private static final int MSG_RECONNECT = 2;
    private static SceneServiceClient INSTANCE = null;
    private HandlerThread mPendingThread;
    /**
     * Next serial handed out by putCallback; it is read and incremented only under mRequestsLock,
     * so each stored async request gets its own key in mApiRequests.
     */
    private int mSerial = 0;
    private final Object mRequestsLock = new Object();
    private final Object mObserversLock = new Object();
    private Handler mHandler;
    /**
     * Async requests waiting for a result, keyed by serial: filled by putCallback, emptied one
     * entry at a time by popCallback and wholly by release.
     */
    private SparseArray<ApiRequestBase> mApiRequests;
    private SceneSysConnection mConnection;
    private PendingRequestQueue mPendingList;

    /**
     * For each event id, the observers and the data string each one registered with, kept locally
     * so they can be replayed after a reconnect; guarded by mObserversLock.
     */
    private final SparseArray<Map<SceneEventObserver, String>> mAllObservers;
    /**
     * Events registered for pull-up, replayed on reconnect; the list object itself serves as the
     * lock.
     */
    private final List<Integer> mRegisterPullUpEvents;

    private boolean isValidApiType(String apiType) {
        return true;
    }

    /**
     * Lazily creates the single client; the constructor starts a HandlerThread, so the first call
     * pays that cost.
     */
    public static SceneServiceClient getInstance() {
        if (INSTANCE == null) {
            synchronized (SceneServiceClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SceneServiceClient();
                }
            }
        }
        return INSTANCE;
    }

    public void registerConnListener(SceneIpcConnListener l) {
        if(l != null) {
            mConnection.addListener(l);
        }
    }

    public void unregisterConnListener(SceneIpcConnListener l) {
        if(l != null) {
            mConnection.removeListener(l);
        }
    }

    /**
     * Marks the callback not ready and drops queued and in-flight requests; a result that arrives
     * later finds no entry in popCallback and is only logged. Observer and pull-up records are
     * kept.
     */
    public void release() {
        mConnection.markNotReady();
        mPendingList.clear();
        mApiRequests.clear();
    }

    private SceneServiceClient() {
        // The thread must be started before getLooper is used; the same thread also drives
        // PendingRequestQueue.
        mPendingThread = new HandlerThread("PendingThread");
        mPendingThread.start();
        mHandler = new Handler(mPendingThread.getLooper(), this);
        mConnection = new SceneSysConnection( this);
        mPendingList = new PendingRequestQueue(this, mPendingThread);
        mApiRequests = new SparseArray<>();
        mAllObservers = new SparseArray<>();
        mRegisterPullUpEvents = new ArrayList<>();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RESTORE_REGISTRATIONS:
                // If the callback dropped again during the delay, nothing is replayed here; the
                // next onReady schedules another restore.
                if (!mConnection.isCallbackConnected()) {
                    return true;
                }
                synchronized (mObserversLock) {
                    for (int i = 0; i < mAllObservers.size(); i++) {
                        int event = mAllObservers.keyAt(i);
                        Map<SceneEventObserver, String> observers = mAllObservers.get(event);
                        if (observers == null) {
                            continue;
                        }
                        Iterator<SceneEventObserver> iterator = observers.keySet().iterator();
                        while (iterator.hasNext()) {
                            SceneEventObserver observer = iterator.next();
                            // The remote side knows an observer only by this hash, which is the
                            // value onNotify2 later compares with the incoming serial.
                            int serial = SceneHelper.observerHash(observer);
                            LogUtils.d(TAG, "register event " + event + ", serial = " + serial);
                            mConnection.register(event, serial, observers.get(observer));
                        }
                    }
                }
                synchronized (mRegisterPullUpEvents) {
                    for (Integer event : mRegisterPullUpEvents) {
                        LogUtils.d(TAG, "registerPullUp event " + event);
                        // The second argument 1 registers; unregisterPullUp passes 0 for the same
                        // call.
                        mConnection.registerPullUp(event, 1);
                    }
                }
                break;
            case MSG_RECONNECT:
                // Reattach only when the service is available but its callback is not ready, which
                // sends callbackStub to the service again.
                if (mConnection.isServiceAvailable() && !mConnection.isCallbackConnected()) {
                    mConnection.reattachService();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void init(Context applicationContext) {
        LogUtils.d(TAG, "init scene service");
        mConnection.init(applicationContext);
        mConnection.requestBind();
    }

    /**
     * If the service is unavailable this returns before the list is touched, so the event stays
     * recorded and is replayed at the next restore.
     */
    public void unregisterPullUp(int event) {
        LogUtils.d(TAG, "unregisterPullUp");
        if (!mConnection.isServiceAvailable()) {
            LogUtils.i(TAG, "server not exist! can not unregister");
            return;
        }
        mConnection.registerPullUp(event, 0);
        synchronized (mRegisterPullUpEvents) {
            mRegisterPullUpEvents.remove(Integer.valueOf(event));
        }
    }

    /**
     * Returns 80004 without recording when the service is unavailable. Otherwise the event is
     * recorded before the remote call, so if the binder is not yet bound (80003 from the
     * connection) the restore on onReady replays it, and the caller sees 0.
     */
    public int registerPullUp(int event) {
        if (!mConnection.isServiceAvailable()) {
            LogUtils.i(TAG, "server not exist! can not register");
            return 80004;
        }
        synchronized (mRegisterPullUpEvents) {
            mRegisterPullUpEvents.add(event);
        }
        int result = mConnection.registerPullUp(event, 1);
        LogUtils.d(TAG, "registerPullUp " + event + " res = " + result);
        if (result == 80003) {
            LogUtils.i(TAG, "server not connected! delay");
            return 0;
        }
        return result;
    }

    /**
     * Lookup and removal happen under one lock, so each serial's request is handed out at most
     * once.
     */
    private ApiRequestBase popCallback(int serial) {
        LogUtils.d(TAG, "getCallbackBySerial  serial = " + serial);
        ApiRequestBase callback;
        synchronized (mRequestsLock) {
            callback = mApiRequests.get(serial);
            mApiRequests.remove(serial);
        }
        return callback;
    }

    @Deprecated
    public void unregisterEvent(Event event, SceneEventObserver observer) {
        unregisterEvent(event.getEventId(), observer);
    }

    public ApiResponse requestByCode(int aiApiType, int code, String data) {
        return syncRequestByCode(aiApiType, String.valueOf(code), data);
    }

    private ApiResponse createResponse(int code, String apiType, String jstr) {
        ApiResponse response = new ApiResponse();
        response.setCode(code);
        response.setApiType(apiType);
        response.setMsg(jstr);
        return response;
    }

    /**
     * Returns the serial the request was stored under; for example, with mSerial at 5 the request
     * goes in slot 5 and mSerial becomes 6.
     */
    private int putCallback(ApiRequestBase requestCallback) {
        LogUtils.d(TAG, "increaseSerial ");
        synchronized (mRequestsLock) {
            int cur = mSerial;
            mSerial++;
            mApiRequests.put(cur, requestCallback);
            return cur;
        }
    }

    @Override
    public void onNotReady() {
        LogUtils.d(TAG, "onServiceNotReady ");
        // The reattach runs after a delay drawn from SceneHelper.randomInt(200), through
        // MSG_RECONNECT.
        long delayed = SceneHelper.randomInt(200);
        mHandler.sendEmptyMessageDelayed(MSG_RECONNECT, delayed);
    }

    /**
     * The observer is stored locally before any remote call, so it is registered now if the
     * callback is ready, or later by the restore step if not. Returns 80001 for a null observer
     * and 80004 when the service is unavailable; each outcome is tracked as API type 5102.
     */
    public int registerEvent(int event, String data, SceneEventObserver callback) {
        DataTrackParams.ApiRequestTrackEventParams trackParams = new DataTrackParams.ApiRequestTrackEventParams();
        trackRequestStart(5102, String.valueOf(event), trackParams);
        LogUtils.d(TAG, "register event = " + event);
        if (callback == null) {
            trackRequestEnd(80001, trackParams);
            LogUtils.i("registerEvent callback SHOULD NOT BE NULL!");
            return 80001;
        }
        if (!mConnection.isServiceAvailable()) {
            trackRequestEnd(80004, trackParams);
            LogUtils.i(TAG, "server not exist! can not register");
            return 80004;
        }
        synchronized (mObserversLock) {
            Map<SceneEventObserver, String> observers = mAllObservers.get(event);
            if (observers == null) {
                observers = new ArrayMap<>();
            }
            // Keys are observers, so registering the same observer again for an event only
            // replaces its data string.
            observers.put(callback, data);
            mAllObservers.put(event, observers);
        }
        if (!mConnection.isCallbackConnected()) {
            // registered remotely once the service is ready
            trackRequestEnd(0, trackParams);
            return 0;
        }
        // The observer's hash doubles as its serial, so notifications meant for it carry this
        // value.
        int serial = SceneHelper.observerHash(callback);
        int code = mConnection.register(event, serial, data);
        trackRequestEnd(code, trackParams);
        return code;
    }

    @Deprecated
    public int registerEvent(Event event, SceneEventObserver callback) {
        return registerEvent(event.getEventId(), event.getDataJson(), callback);
    }

    /**
     * Removes the observer from every event's map, matching by equals and taking the first match
     * per event. The remote unregister happens only where the callback is connected; otherwise
     * only the local record changes, and the restore step will no longer replay it.
     */
    public void unregisterAllEvents(SceneEventObserver callback) {
        if (callback == null) {
            return;
        }
        LogUtils.d(TAG, "unregisterAllEvents");
        synchronized (mObserversLock) {
            for (int i = 0; i < mAllObservers.size(); i++) {
                int event = mAllObservers.keyAt(i);
                Map<SceneEventObserver, String> observers = mAllObservers.get(event);
                if (observers == null) {
                    continue;
                }
                SceneEventObserver key = null;
                Iterator<SceneEventObserver> iterator = observers.keySet().iterator();
                while (iterator.hasNext()) {
                    SceneEventObserver observer = iterator.next();
                    if (callback.equals(observer)) {
                        key = observer;
                        if (mConnection.isCallbackConnected()) {
                            int serial = SceneHelper.observerHash(key);
                            LogUtils.d(TAG, "register event " + event + ", serial = " + serial);
                            mConnection.unregister(event, serial);
                        }
                        break;
                    }
                }
                if (key != null) {
                    observers.remove(key);
                }
                mAllObservers.put(event, observers);
            }
        }
    }

    /**
     * The local removal always happens; the remote unregister is sent only when the service is
     * available and its callback connected.
     */
    public void unregisterEvent(int event, SceneEventObserver callback) {
        LogUtils.d(TAG, "unregister event = " + event);
        Map<SceneEventObserver, String> observers;
        synchronized (mObserversLock) {
            observers = mAllObservers.get(event);
            if (observers == null || observers.size() == 0) {
                LogUtils.i(TAG, "not register before");
                return;
            }

            observers.remove(callback);
            if (mConnection.isServiceAvailable() && mConnection.isCallbackConnected()) {
                int serial = SceneHelper.observerHash(callback);
                mConnection.unregister(event, serial);
            }


            // An emptied entry is stored as null; the loops here and onNotify2 skip null maps.
            if (observers.size() == 0) {
                observers = null;
            }

            mAllObservers.put(event, observers);
        }
    }

    public ApiResponse syncRequestByCode(int aiApiType, String code, String data) {
        // The request key is built by SceneHelper.buildKey from the numeric type and the code
        // string, then sent as a plain sync request.
        String apiType = SceneHelper.buildKey(true, aiApiType, code);
        return syncRequest(apiType, data);
    }

    /**
     * Blocking call tracked as API type 5100. When the binder is gone inside the connection, the
     * connection returns null, which is passed straight back to the caller and tracked as 80102.
     */
    public ApiResponse syncRequest(String apiType, String data) {
        LogUtils.d(TAG, "syncRequest apiType = " + apiType + ", data = " + data);
        DataTrackParams.ApiRequestTrackEventParams trackParams = new DataTrackParams.ApiRequestTrackEventParams();
        trackRequestStart(5100, apiType, trackParams);
        if (!mConnection.isServiceAvailable()) {
            trackRequestEnd(80004, trackParams);
            LogUtils.i(TAG, "syncRequest mConnection is not ServerExist");
            return SceneHelper.createApiResponse(apiType, 80004, "Server not ready!");
        }
        ApiResponse response = mConnection.syncRequest(apiType, data);
        trackRequestEnd(response == null ? 80102 : response.getCode(), trackParams);
        return response;
    }

    /**
     * dispatchRequest writes the outcome code into response. Any code other than 200 or the queued
     * code 2 is also delivered at once to the request's onResponse, so the caller sees a failure
     * both as the return value and through the callback.
     */
    public int asyncRequest(final ApiRequestBase requestCallback) {
        ApiResponse response = new ApiResponse();
        dispatchRequest(requestCallback, response);
        final int code = response.getCode();
        LogUtils.d(TAG, "asyncRequest code = " + code + ", apiType = "
                + (requestCallback == null ? null : requestCallback.getApiType()));
        if (code != 200 && code != 2 && requestCallback != null) {
            // 走失败回调
            requestCallback.onResponse(response);
        }

        return code;
    }

    /**
     * Checks run in order (null request, api type, service availability, cancellation, callback
     * readiness), and the first one that fails sets the code and message and stops.
     */
    private void dispatchRequest(final ApiRequestBase requestObserver, final ApiResponse response) {
        if (requestObserver == null) {
            response.setCode(80001);
            response.setMsg("params error: request null");
            return;
        }

        String apiType = requestObserver.getApiType();
        response.setApiType(apiType);
        if (!isValidApiType(apiType)) {
            response.setCode(80001);
            response.setMsg("params error: apiType isValid");
            return;
        }

        //service not ready
        if (!mConnection.isServiceAvailable()) {
            response.setCode(80004);
            response.setMsg("remote service not support");
            return;
        }
        if (requestObserver.isCancel()) {
            response.setCode(80006);
            response.setMsg("request has cancel");
            return;
        }

        if (!mConnection.isCallbackConnected()) {
            // Queued only while the connection is kept; PendingRequestQueue replays it from
            // onReady. Otherwise the caller gets 80003 at once.
            if(mConnection.isKeptConnected()) {
                mPendingList.addPending(requestObserver);
                response.setCode(2);
                response.setMsg("request pendingList");
            } else {
                response.setCode(80003);
                response.setMsg("remote service not connected, action=" + mConnection.serviceAction);
            }
            return;
        }


        // The request is stored before the remote call, so a result that arrives quickly already
        // finds its callback under this serial.
        int serial = putCallback(requestObserver);

        String inData = requestObserver.getData();
        LogUtils.d(TAG, "doAsyncRequest apiType = " + apiType + ", data = " + inData);
        int code = mConnection.asyncRequest(apiType, inData, serial);
        // ApiResponse.handleResponseCode turns the remote call's int result into the response's
        // code and message.
        ApiResponse.handleResponseCode(code, response);
    }

    @Override
    public void onJsonResult2(String result, int serial) {
        // The request is removed before the cancel check, so a cancelled request is dropped for
        // good and gets no callback.
        ApiRequestBase callback = popCallback(serial);
        LogUtils.d(TAG, "onJsonResult " + result + ", serial = " + serial);
        if (callback != null) {
            if (callback.isCancel()) {
                LogUtils.d(TAG, "callback is cancel!! RETURN");
                return;
            }

            ApiResponse response = new ApiResponse(result);
            // A result whose parsed apiType is null reaches the callback as a null response.
            if (response.getApiType() == null) {
                LogUtils.i("server response result is null");
                response = null;
            }
            callback.onResponse(response);
        } else {
            LogUtils.d(TAG, "callback is null!");
        }
    }

    @Override
    public void onNotify2(final int event, final int serial, final String data) {
        LogUtils.d(TAG, "onNotifyEvent " + event + ", serial = " + serial + ", data = " + data);
        synchronized (mObserversLock) {
            Map<SceneEventObserver, String> observers = mAllObservers.get(event);
            if (observers == null || observers.size() == 0) {
                LogUtils.d(TAG, "event " + event + " has no observers");
                return;
            }
            JSONObject dataJson = null;
            if (data != null) {
                try {
                    dataJson = new JSONObject(data);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "onNotify parse json error " + e.getMessage());
                }
                if (dataJson == null) {
                    return;
                }
            }
            for (final SceneEventObserver o : observers.keySet()) {
                if (serial == SceneHelper.observerHash(o)) {
                    // Copied to a final local so the Runnable can capture it.
                    final JSONObject json = dataJson;
                    SdkGlobalHolder.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            o.onNotify(event, json);
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    public void onReady() {
        LogUtils.d(TAG, "onServiceReady ");
        // Pending requests are flushed first; the registration restore follows after a random
        // delay through MSG_RESTORE_REGISTRATIONS.
        mPendingList.flushPending();
        long delayed = SceneHelper.randomInt(200);
        mHandler.sendEmptyMessageDelayed(MSG_RESTORE_REGISTRATIONS, delayed);
    }

    /**
     * Fills the shared tracking object with the start time, the data code and the numeric API type
     * that the caller passes (5100 or 5102 here).
     */
    public void trackRequestStart(int apiType, String dataApiCode, DataTrackParams.ApiRequestTrackEventParams trackParams) {
        if (trackParams == null) {
            LogUtils.d(TAG, "setTrackParamsStart trackParams == null");
            return;
        }
        trackParams.setStartTime(System.currentTimeMillis());
        trackParams.setDataApiCode(dataApiCode);
        trackParams.setApiType(apiType);
    }

    public void trackRequestEnd(int code, DataTrackParams.ApiRequestTrackEventParams trackParams) {
        if (trackParams == null) {
            LogUtils.d(TAG, "setTrackParamsEnd trackParams == null");
            return;
        }
        // Only codes other than 200 are recorded as an error code; then the end time is set and
        // the parameters are reported through DataTrackerHelper.
        if (code != 200) {
            trackParams.setErrorCode(code);
        }
        trackParams.setEndTime(System.currentTimeMillis());
        DataTrackerHelper.trackApiRequestEvent(trackParams.getMapParams());
    }
}
