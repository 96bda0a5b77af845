/*
 * Control-center gesture area. The base class detects the swipe and calls performFunction, which
 * asks UpSlideServiceManager to play the gesture bar animation for this key area. Unless this
 * area's gesture is disabled, every motion event is also forwarded with mDirection to
 * SystemUIServiceManager.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.view.MotionEvent;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SystemUIServiceManager;

import launcher.upslide.UpSlideServiceManager;

public class ControlCenterInputConsumer extends CommonInputConsumer {

    private static final String TAG = "ControlCenterInputConsumer";
    private SystemUIServiceManager mSystemUIServiceManager;

    public ControlCenterInputConsumer(Context context, int keyIndex, int direction){
        super(context,keyIndex,direction);
        mSystemUIServiceManager = SystemUIServiceManager.INSTANCE.get(mContext);
    }

    @Override
    public int getType(){
        return 32768;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        super.onMotionEvent(ev);

        // This check only gates the forwarding; the base class has already handled the event.
        if (isDisabled()) {
            return;
        }

        if (mSystemUIServiceManager != null) {
            mSystemUIServiceManager.onMotionEvent(ev, mDirection);
        }
    }

    @Override
    public void performFunction() {
        LogUtils.i(TAG, "performFunction");
        UpSlideServiceManager.getInstance().triggerGestureBarAnimation("control_center", mKeyAreaIndex);
    }
}
