/*
 * Stand-in for com.android.systemui.shared.system.InputChannelCompat from the platform's recents
 * library (served by no registry): receives the input events of an input channel in batches, one
 * batch per frame.
 */
package com.android.systemui.shared.system;

import android.os.Looper;
import android.view.BatchedInputEventReceiver;
import android.view.Choreographer;
import android.view.InputChannel;
import android.view.InputEvent;

public class InputChannelCompat {

    /**
     * Hears each input event the channel delivers.
     */
    public interface InputEventListener {
        void onInputEvent(InputEvent ev);
    }

    /**
     * Reads an input channel on a looper and hands each event to the listener; the event is
     * reported handled.
     */
    public static class InputEventReceiver {

        private final BatchedInputEventReceiver mReceiver;

        public InputEventReceiver(InputChannel inputChannel, Looper looper,
                Choreographer choreographer, final InputEventListener listener) {
            mReceiver = new BatchedInputEventReceiver(inputChannel, looper, choreographer) {
                @Override
                public void onInputEvent(InputEvent event) {
                    listener.onInputEvent(event);
                    finishInputEvent(event, true);
                }
            };
        }

        /**
         * Stops reading; the channel is closed.
         */
        public void dispose() {
            mReceiver.dispose();
        }
    }
}
