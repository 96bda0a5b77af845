/*
 * Opens overview through the overview proxy once a gesture travels far enough along the axis set
 * by the rotation. ACTION_DOWN records the raw start point and re-arms the toggle. Until overview
 * is toggled, each move feeds the pause detector and tests the distance. Release or cancel clears
 * the detector, and the pause listener only records that a pause happened.
 */
package com.android.quickstep.vivo;

import android.content.Context;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.Surface;

import com.android.quickstep.inputconsumers.InputConsumer;
import com.android.quickstep.utils.MotionPauseDetector;
import com.android.systemui.shared.recents.IOverviewProxy;

public class RecentsInputConsumer implements InputConsumer {

    /**
     * At density 2.75 the move must exceed 55 px.
     */
    private static final int MIN_DISTANCE_DP = 20;
    private Context mContext;
    private IOverviewProxy.Stub mOverviewProxy;
    private MotionPauseDetector mMotionPauseDetector;
    private float mDownY;
    private float mDownX;
    private boolean mToggledRecents;
    private float mDensity;
    private int mRotation;
    private boolean mHasPaused;

    /**
     * The rotation passed in stays fixed for this consumer's lifetime.
     */
    public RecentsInputConsumer(Context context, int rotation,
            IOverviewProxy.Stub overviewProxy) {
        mContext = context;
        mOverviewProxy = overviewProxy;
        mDensity = context.getResources().getDisplayMetrics().density;
        mRotation = rotation;
        mMotionPauseDetector = new MotionPauseDetector(mContext);
        mMotionPauseDetector.setOnMotionPauseListener(isPaused -> {
            if (isPaused) {
                mHasPaused = true;
            }
        });
    }

    @Override
    public int getType() {
        return 2048;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mToggledRecents = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once toggled, the rest of the moves are ignored, so the proxy is called at most
                // once per gesture.
                if (mToggledRecents) {
                    return;
                }
                mMotionPauseDetector.addPosition(ev.getY(), ev.getEventTime());
                // Only rotation 0 measures Y travel; every other rotation, including 180, measures
                // X travel.
                if (mRotation == Surface.ROTATION_0 ?
                            Math.abs(ev.getRawY() - mDownY) > mDensity * MIN_DISTANCE_DP : //竖屏
                            Math.abs(ev.getRawX() - mDownX) > mDensity * MIN_DISTANCE_DP) { //其他方向
                    mToggledRecents = true;
                    try {
                        mOverviewProxy.onOverviewToggle();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mMotionPauseDetector.clear();
                break;
        }
    }
}
