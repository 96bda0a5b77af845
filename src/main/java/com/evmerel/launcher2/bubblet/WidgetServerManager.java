/*
 * Connects the launcher to widget-hosting client processes in both directions. Clients use the
 * WidgetServerStub binder to register a per-package IComponentEventProcessCallback and to report
 * window and lifecycle events, which the stub forwards to VirtualDisplayManager. The launcher in
 * turn pushes touch events, activation commands and color changes out through those callbacks. The
 * callbacks map and the touch queue are changed only on one HandlerThread, driven either by
 * messages (what 0 registers, 1 enqueues a touch, 2 drains one touch, 3 sends an activation
 * command) or by posted Runnables. Callbacks are keyed by package name, so a later registration
 * for the same package replaces the earlier one.
 */
package com.evmerel.launcher2.bubblet;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evmerel.launcher2.event.WidgetColorParams;

import launcher.event.IComponentEventProcessCallback;
import launcher.event.IWidgetServer;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 气泡和Launcher通信方式
 */
public final class WidgetServerManager {
    private static final String TAG = "LauncherWidgetServerManager";

    /**
     * Kept volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    public volatile static WidgetServerManager sInstance;
    /**
     * A single worker thread whose looper backs handler. Messages and Runnables posted to it run
     * one at a time, in the order they were sent.
     */
    public HandlerThread handlerThread = new HandlerThread("event_process_thread");
    public Handler handler;
    /**
     * Created once in startHandler and handed out through getServerStub.
     */
    public IWidgetServer serverStub;

    /**
     * Holds only events that passed WidgetEvent.isValid, and each what=2 message removes one of
     * them.
     */
    public Queue<WidgetEvent> eventQueue = new LinkedBlockingDeque<>();
    //缓存在此
    public Map<String, IComponentEventProcessCallback> callbacks = new HashMap<>();

    /**
     * Starting the handler here means handler and serverStub are already non-null when getInstance
     * returns.
     */
    public WidgetServerManager() {
        startHandler();
    }

    public static WidgetServerManager getInstance() {
        if (sInstance == null) {
            synchronized (WidgetServerManager.class) {
                if (sInstance == null) {
                    sInstance = new WidgetServerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 注册回调
     *
     * @param packageName 包名
     * @param callback 回调
     */
    public final void registerCallback(String packageName, IComponentEventProcessCallback callback) {
        // The registration is wrapped and sent as a message rather than written to callbacks here,
        // so the map is only changed on the handler thread. A null package or callback is dropped
        // there by isValid.
        CallbackRegistration registration = new CallbackRegistration();
        registration.callback = callback;
        registration.packageName = packageName;

        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = registration;
        handler.sendMessage(message);
    }

    /**
     * dispatch touch event
     *
     * @param widgetId    widgetId
     * @param motionEvent event
     * @param callback    callback
     */
    public final void dispatchTouchEvent(
            ComponentName componentName, int widgetId, MotionEvent motionEvent,
            IComponentEventProcessCallback callback) {
        // Case 2 passes the map lookup straight in, so a package with no registered callback ends
        // here and its event is dropped quietly.
        if (callback == null) {
            return;
        }

        if (componentName == null || motionEvent == null) {
            return;
        }

        try {
            Logger.debug(TAG, "dispatchTouchEvent widgetId " + widgetId + ";event " + motionEvent);
            // Catching here matters: an exception reaching handleMessage would skip case 2's
            // rescheduling, and events still queued would wait until a later enqueue restarts the
            // drain.
            callback.dispatchTouchEvent(componentName, widgetId, motionEvent);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "dispatchTouchEvent error", e);
        }
    }

    /**
     * dispatch widget active state
     *
     * @param callback      callback
     * @param componentName componentName
     * @param widgetIds     widgetIds
     */
    public final void dispatchWidgetActive(
            ComponentName componentName, int[] widgetIds, boolean active, int motionType,
            int direction, IComponentEventProcessCallback callback) {
        if (callback == null) {
            return;
        }

        // Case 3 already skips empty id lists; this check covers other callers.
        if (componentName == null || widgetIds == null || widgetIds.length <= 0) {
            return;
        }
        Logger.info2(TAG, "dispatchWidgetActive " + componentName + ";widgetIds " + widgetIds.length);
        try {
            callback.notifyWidgetState(componentName, widgetIds, active, motionType, direction);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "dispatchWidgetActive error", e);
        }
    }


    /**
     * Runs on the caller's thread, not the handler. It returns the list from the callback
     * registered for the widget's package, or null when no callback is registered or the remote
     * call throws.
     */
    public List<String> getDeepShortcutData(ComponentName widgetComponent, int widgetId, ComponentName shortcutComponent) {
        Logger.debug(TAG, "widgetCallbacks " + callbacks);
        if (callbacks == null) {
            return null;
        }

        // widgetComponent must be non-null; a null here throws outside the try block.
        IComponentEventProcessCallback processCallback = callbacks.get(widgetComponent.getPackageName());
        Logger.debug(TAG, "processCallback " + processCallback);
        if (processCallback != null) {
            try {
                List<String> data = processCallback.getCallbackList(widgetComponent, widgetId, shortcutComponent);
                return data;
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "getDeepShortcutData error", e);
            }
        }

        return null;
    }

    public IWidgetServer getServerStub() {
        return serverStub;
    }

    /**
     * Binder stub handed to clients, whose incoming calls run on binder threads. addCallback
     * therefore goes through registerCallback to reach the handler, while the other methods call
     * VirtualDisplayManager's singleton directly.
     */
    public class WidgetServerStub extends IWidgetServer.Stub {
        public WidgetServerStub() {
        }

        @Override
        public void addCallback(String packageName, IComponentEventProcessCallback callback) throws
                RemoteException {
            Logger.debug(TAG, "add callback " + packageName + "; " + callback + "; " + Thread
                    .currentThread().getName());
            // Null arguments are ignored here, before anything is sent to the handler.
            if (packageName != null && callback != null) {
                registerCallback(packageName, callback);
            }
        }

        @Override
        public boolean requestBindAppWidgetIdIfAllowed(int userId, ComponentName provider, int widgetId, ComponentName shortcutComponentName) throws
                RemoteException {
            Logger.debug(TAG, "requestBindAppWidgetIdIfAllowed server " + widgetId);
            // The VirtualDisplayManager result is returned to the remote caller unchanged.
            return VirtualDisplayManager.getInstance().requestBindAppWidgetId(
                    userId, provider, widgetId, shortcutComponentName);
        }

        @Override
        public void bindWidgetOptions(
                int userId, ComponentName provider, Bundle options) throws
                RemoteException {
            VirtualDisplayManager.getInstance().bindWidgetOptions(userId, provider, options);
        }

        @Override
        public void updateWidgetSize(int widgetId, int color, ComponentName componentName, Bundle bundle)
                throws RemoteException {
            VirtualDisplayManager.getInstance().updateWidgetSize(widgetId, color, componentName, bundle);
        }

        @Override
        public void requestCloseWindow(ComponentName widgetComponent, int widgetId, ComponentName shortcutComponent, Bundle bundle) throws RemoteException {
            Logger.debug(TAG, "requestCloseWindow " + widgetComponent);
            VirtualDisplayManager.getInstance().requestCloseWindow(widgetComponent, widgetId, shortcutComponent, bundle);
        }

        @Override
        public void requestShowWindow(ComponentName widgetComponent, int widgetId, ComponentName shortcutComponent, Bundle bundle) throws RemoteException {
            Logger.debug(TAG, "requestShowWindow " + widgetComponent);
            VirtualDisplayManager.getInstance().requestShowWindow(widgetComponent, widgetId, shortcutComponent, bundle);
        }

        @Override
        public void onStarted(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException {
            // Each lifecycle method below maps one-to-one onto the VirtualDisplayManager.EventType
            // constant named after it, passing its three arguments through unchanged.
            VirtualDisplayManager.getInstance().dispatchEvent(VirtualDisplayManager.EventType.STARTED, componentName, widgetId, shortcutComponent);
        }

        @Override
        public void onResumed(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException {
            VirtualDisplayManager.getInstance().dispatchEvent(VirtualDisplayManager.EventType.RESUMED, componentName, widgetId, shortcutComponent);
        }

        @Override
        public void onPaused(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException {
            VirtualDisplayManager.getInstance().dispatchEvent(VirtualDisplayManager.EventType.PAUSED, componentName, widgetId, shortcutComponent);
        }

        @Override
        public void onStopped(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException {
            VirtualDisplayManager.getInstance().dispatchEvent(VirtualDisplayManager.EventType.STOPPED, componentName, widgetId, shortcutComponent);
        }

        @Override
        public void onNewIntent(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException {
            VirtualDisplayManager.getInstance().dispatchEvent(VirtualDisplayManager.EventType.NEW_INTENT, componentName, widgetId, shortcutComponent);
        }

        @Override
        public void onCreated(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException {
            VirtualDisplayManager.getInstance().dispatchEvent(VirtualDisplayManager.EventType.CREATED, componentName, widgetId, shortcutComponent);
        }

        @Override
        public void onDestroyed(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException {
            VirtualDisplayManager.getInstance().dispatchEvent(VirtualDisplayManager.EventType.DESTROYED, componentName, widgetId, shortcutComponent);
        }

        @Override
        public void onShowWidget(ComponentName componentName, int widgetId, ComponentName shortcutComponent) throws RemoteException {
            VirtualDisplayManager.getInstance().dispatchEvent(VirtualDisplayManager.EventType.SHOW_WIDGET, componentName, widgetId, shortcutComponent);
        }
    }

    public final void startHandler() {
        // start must come before getLooper, which blocks until the thread's looper is ready.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any exception while handling a message is logged and swallowed, so the worker's
                // looper keeps running.
                try {
                    switch (msg.what) {
                        case 0:
                            // 注册
                            final Object obj = msg.obj;
                            if (obj instanceof CallbackRegistration) {
                                CallbackRegistration registration = (CallbackRegistration) obj;
                                if (registration.isValid()) {
                                    // put replaces any earlier callback registered for the same
                                    // package.
                                    callbacks.put(registration.packageName, registration.callback);
                                }
                            }
                            break;
                        case 1:
                            // 入队
                            boolean isEmpty = eventQueue.isEmpty();
                            boolean success = false;
                            Object object = msg.obj;
                            if (object instanceof WidgetEvent) {
                                WidgetEvent event = (WidgetEvent) object;
                                if (event != null && event.isValid()) {
                                    success = eventQueue.add(event);
                                }
                            }

                            if (isEmpty && success) {
                                sendEmptyMessage(2);
                            }
                            break;
                        case 2:
                            // 发送消息
                            WidgetEvent event = eventQueue.poll();
                            Logger.debug(TAG, "send event " + event + "; " + callbacks.size());
                            if (event != null && event.isValid()) {
                                // componentName is non-null here because isValid was checked both
                                // at enqueue and just above.
                                IComponentEventProcessCallback callback = callbacks.get(event
                                        .componentName.getPackageName());
                                dispatchTouchEvent(event.componentName, event.widgetId,
                                        event.motionEvent, callback);
                                if (!eventQueue.isEmpty()) {
                                    sendEmptyMessage(2);
                                }
                            }
                            break;
                        case 3:
                            // 向Widget发消息
                            Object obj1 = msg.obj;
                            // Commands reach this case only through sendWidgetCommand, which lets
                            // through valid commands whose commandType is 1.
                            if (obj1 instanceof WidgetCommand) {
                                WidgetCommand command = (WidgetCommand) obj1;
                                HashMap<ComponentName, ArrayList<Integer>> componentWidgets = command.componentWidgets;
                                if (componentWidgets != null) {
                                    for (Map.Entry<ComponentName, ArrayList<Integer>> entry : componentWidgets.entrySet()) {
                                        ComponentName name = entry.getKey();
                                        ArrayList<Integer> widgetIds = entry.getValue();
                                        // A null id list counts as empty, and its component is
                                        // skipped.
                                        int size = widgetIds == null ? 0 : widgetIds.size();
                                        if (size > 0) {
                                            IComponentEventProcessCallback callback = callbacks.get(
                                                    name.getPackageName());
                                            // Unboxes the ids, so [3, 7] becomes {3, 7}. A null
                                            // element throws on unboxing; the outer catch then
                                            // logs it and the remaining entries are not sent.
                                            int[] ids = new int[size];
                                            for (int i = 0; i < size; i++) {
                                                ids[i] = widgetIds.get(i);
                                            }
                                            // isValid guarantees non-null extras. A missing key
                                            // falls back to active false and motion and direction
                                            // -1.
                                            boolean active = command.extras.getBoolean("active", false);
                                            int motionType = command.extras.getInt("motion", -1);
                                            int direction = command.extras.getInt("direction", -1);
                                            dispatchWidgetActive(name, ids, active, motionType, direction, callback);
                                        }
                                    }
                                }

                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Logger.errorWithThrowable(TAG, "initParams error ", e);
                }
            }
        };
        // The stub is created after the handler, so addCallback can always send its message.
        serverStub = new WidgetServerStub();
    }

    /**
     * Posts the color update to the handler thread. The package lookup runs there, after any
     * registration messages sent before this call.
     */
    public void onWidgetColorChange(ComponentName componentName, final WidgetColorParams params) {
        // 变色通知
        Logger.debug(TAG, "onWidgetColorChange " + callbacks);
        if (callbacks == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                IComponentEventProcessCallback callback = callbacks.get(componentName.getPackageName());
                Logger.debug(TAG, "onWidgetColorChange " + callback);
                if (callback != null) {
                    try {
                        callback.updateWidgetColor(params);
                    } catch (Exception e) {
                        // A failure here is logged only at debug level.
                        Logger.debugWithThrowable(TAG, "onWidgetColorChange", e);
                    }
                }
            }
        });

    }

    /**
     * Unlike sendWidgetCommand, this accepts any commandType and forwards it with the ids and the
     * whole extras Bundle to onComponentEvent. Validity is checked on the handler thread, so a
     * null or invalid command is dropped there.
     */
    public void pushWidgetCommand(final WidgetCommand command) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (command == null || !command.isValid()) {
                    return;
                }

                if (callbacks == null) {
                    return;
                }

                // componentWidgets is non-null here because isValid passed above.
                for (Map.Entry<ComponentName, ArrayList<Integer>> entry : command.componentWidgets.entrySet()) {
                    ComponentName name = entry.getKey();
                    ArrayList<Integer> widgetIds = entry.getValue();
                    int size = widgetIds == null ? 0 : widgetIds.size();
                    if (size > 0) {
                        IComponentEventProcessCallback callback = callbacks.get(name.getPackageName());
                        int[] ids = new int[size];
                        for (int i = 0; i < size; i++) {
                            ids[i] = widgetIds.get(i);
                        }
                        Logger.debug(TAG, "pushWidgetCommand " + callback);
                        // Components whose package has no callback are skipped. Each remote
                        // exception is caught per entry, so the remaining components still receive
                        // the command.
                        if (callback != null) {
                            try {
                                callback.onComponentEvent(command.commandType, name, ids, command.extras);
                            } catch (Exception e) {
                                Logger.errorWithThrowable(TAG, "pushWidgetCommand error ", e);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only valid commands with commandType 1 take the what=3 path; any other command returns here
     * without effect.
     */
    public void sendWidgetCommand(final WidgetCommand command) {
        if (command == null || !command.isValid() || !command.isCommandActive()) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = 3;
        message.obj = command;
        handler.sendMessage(message);
    }

    /**
     * Validation waits until case 1, where an event with a null component or motion event is
     * dropped and no drain is scheduled.
     */
    public void enqueueTouchEvent(
            ComponentName componentName, int widgetId, MotionEvent event) {
        // 生成消息
        WidgetEvent widgetEvent = new WidgetEvent();
        widgetEvent.componentName = componentName;
        widgetEvent.motionEvent = event;
        widgetEvent.widgetId = widgetId;

        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = widgetEvent;
        handler.sendMessage(message);
    }


    public void onDestroy() {

    }

    /**
     * One queued touch. isValid requires both componentName and motionEvent.
     */
    public static class WidgetEvent {
        public ComponentName componentName;
        public MotionEvent motionEvent;
        public KeyEvent keyEvent;
        public int widgetId;

        public boolean isValid() {
            return motionEvent != null && componentName != null;
        }

        @Override
        public String toString() {
            return "componentName " + componentName + ";motionEvent " + motionEvent + ";keyEvent "
                    + keyEvent;
        }
    }

    /**
     * Payload of a what=0 message. isValid requires both fields.
     */
    public static class CallbackRegistration {
        public IComponentEventProcessCallback callback;
        public String packageName;

        public boolean isValid() {
            return packageName != null && callback != null;
        }

        @Override
        public String toString() {
            return "packageName " + packageName + ";callback " + callback;
        }
    }

    /**
     * Maps each component to its widget ids. sendWidgetCommand rejects any commandType other than
     * 1, including the default -1.
     */
    public static class WidgetCommand {
        public HashMap<ComponentName, ArrayList<Integer>> componentWidgets;
        public int commandType = -1;
        public Bundle extras;

        public boolean isCommandActive() {
            return commandType == 1;
        }

        public boolean isValid() {
            // Requires a non-empty map and non-null extras. A single entry's id list may still be
            // null or empty, and both consumers skip it.
            return componentWidgets != null && componentWidgets.size() > 0 && extras != null;
        }

        @Override
        public String toString() {
            return "componentName " + componentWidgets + ";commandType " + commandType + ";value " + extras;
        }
    }
}
