/*
 * Stand-in for com.android.systemui.shared.system.InputConsumerController from the platform's
 * recents library (served by no registry): the window manager's input consumer that takes the
 * touches during a recents animation, read on the main thread and handed to a listener.
 */
package com.android.systemui.shared.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.BatchedInputEventReceiver;
import android.view.Choreographer;
import android.view.Display;
import android.view.IWindowManager;
import android.view.InputChannel;
import android.view.InputEvent;
import android.view.WindowManagerGlobal;

public class InputConsumerController {

    private static final String TAG = "InputConsumerController";

    /** The window manager's name of the recents animation's input consumer. */
    private static final String INPUT_CONSUMER_RECENTS_ANIMATION =
            "recents_animation_input_consumer";

    /**
     * Hears the consumed input events; true marks an event handled.
     */
    public interface InputListener {
        boolean onInputEvent(InputEvent ev);
    }

    private final class InputEventReceiver extends BatchedInputEventReceiver {

        InputEventReceiver(InputChannel inputChannel, Looper looper,
                Choreographer choreographer) {
            super(inputChannel, looper, choreographer);
        }

        @Override
        public void onInputEvent(InputEvent event) {
            boolean handled = true;
            try {
                if (mListener != null) {
                    handled = mListener.onInputEvent(event);
                }
            } finally {
                finishInputEvent(event, handled);
            }
        }
    }

    private final IWindowManager mWindowManager;
    private final IBinder mToken;
    private final String mName;

    private InputEventReceiver mInputEventReceiver;
    private InputListener mListener;

    public InputConsumerController(IWindowManager windowManager, String name) {
        mWindowManager = windowManager;
        mToken = new Binder();
        mName = name;
    }

    /**
     * The controller of the recents animation's input consumer; it is registered at once.
     */
    public static InputConsumerController getRecentsAnimationInputConsumer() {
        InputConsumerController controller = new InputConsumerController(
                WindowManagerGlobal.getWindowManagerService(), INPUT_CONSUMER_RECENTS_ANIMATION);
        controller.registerInputConsumer();
        return controller;
    }

    public void setInputListener(InputListener listener) {
        mListener = listener;
    }

    public InputListener getInputListener() {
        return mListener;
    }

    /**
     * Creates the window manager's input consumer and starts reading it.
     */
    public void registerInputConsumer() {
        if (mInputEventReceiver == null) {
            final InputChannel inputChannel = new InputChannel();
            try {
                // The consumer is destroyed first, in case one of this name is left over.
                mWindowManager.destroyInputConsumer(mToken, Display.DEFAULT_DISPLAY);
                mWindowManager.createInputConsumer(mToken, mName, Display.DEFAULT_DISPLAY,
                        inputChannel);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to create input consumer", e);
            }
            mInputEventReceiver = new InputEventReceiver(inputChannel, Looper.getMainLooper(),
                    Choreographer.getInstance());
        }
    }
}
