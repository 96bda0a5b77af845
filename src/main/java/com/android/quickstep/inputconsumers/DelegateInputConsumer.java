package com.android.quickstep.inputconsumers;

import android.view.MotionEvent;

import com.android.systemui.shared.system.InputMonitorCompat;

/**
 * A consumer that wraps another one and passes it the gesture until it decides to take the gesture
 * for itself.
 */
public abstract class DelegateInputConsumer implements InputConsumer {

    // The gesture still goes to the delegate; this consumer only watches it.
    protected static final int STATE_INACTIVE = 0;
    // This consumer has taken the gesture; the delegate gets no more events.
    protected static final int STATE_ACTIVE = 1;
    // The delegate keeps the gesture to its end.
    protected static final int STATE_DELEGATE_ACTIVE = 2;

    protected final InputConsumer mDelegate;
    protected final InputMonitorCompat mInputMonitor;

    protected int mState;

    public DelegateInputConsumer(InputConsumer delegate, InputMonitorCompat inputMonitor) {
        mDelegate = delegate;
        mInputMonitor = inputMonitor;
        mState = STATE_INACTIVE;
    }

    @Override
    public boolean allowInterceptByParent() {
        // Once active, the parent may not take the gesture, even if the delegate would allow it.
        return mDelegate.allowInterceptByParent() && mState != STATE_ACTIVE;
    }

    @Override
    public void setInputProducer(IInputProducer inputProducer) {
        // Only the delegate gets the producer; this class keeps none.
        mDelegate.setInputProducer(inputProducer);
    }

    /**
     * Takes the gesture: the delegate sees it cancelled and the other windows stop receiving it.
     */
    protected void setActive(MotionEvent ev) {
        mState = STATE_ACTIVE;
        // Without a monitor the state still changes and the delegate is still cancelled, but other
        // windows keep receiving the touches.
        if (mInputMonitor != null) {
            mInputMonitor.pilferPointers();
        }

        // A copy keeps the caller's event unchanged; it is recycled once the delegate returns, so
        // the delegate must not hold on to it.
        MotionEvent cancelEvent = MotionEvent.obtain(ev);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
        mDelegate.onMotionEvent(cancelEvent);
        cancelEvent.recycle();
    }
}
