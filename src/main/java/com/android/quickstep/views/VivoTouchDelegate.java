package com.android.quickstep.views;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.android.launcher3.util.DefaultDisplay;
import com.android.launcher3.util.LogUtils;

/**
 * Sends touches inside mBounds to a menu view drawn rotated by 90 degrees. Coordinates are turned
 * into the menu's own space first.
 */
public class VivoTouchDelegate {
    private static final String TAG = "VivoTouchDelegate";
    private Rect mBounds;
    private VivoTaskMenuView mDelegateView;
    private int mRotation;
    private boolean mDelegateTargeted;

    public VivoTouchDelegate(@NonNull Rect bounds, @NonNull VivoTaskMenuView delegateView) {
        this.mBounds = bounds;
        this.mDelegateView = delegateView;
        // The rotation is taken once, at construction. A later display rotation needs a new
        // delegate.
        this.mRotation = DefaultDisplay.INSTANCE.get(delegateView.getContext()).getInfo().rotation;
    }

    public Rect getBounds() {
        return mBounds;
    }

    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        boolean handled = false;
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean touchContains = mBounds.contains(x, y);
            mDelegateTargeted = touchContains;
            LogUtils.d(TAG, String.format("ACTION_DOWN, x=%s, y=%s, bounds=%s, rotation=%s",
                    x, y, mBounds, mRotation));
        }
        // Events inside the bounds are sent on, as is the rest of a gesture whose DOWN was inside
        // them, so the delegate always receives its UP or CANCEL.
        if (mDelegateTargeted || mBounds.contains(x, y)) {
            float locX;
            float locY;
            boolean seascapeRotation = mRotation == Surface.ROTATION_270;
            // At ROTATION_270, the distance up from the bottom becomes x. For example, with bounds
            // bottom 500 and y 450, locX is 50. Every other rotation is treated as the opposite
            // quarter turn.
            if (seascapeRotation) {
                locX = mBounds.bottom - y;
                locY = x - mBounds.left;
            } else {
                locX = y - mBounds.top;
                locY = mBounds.right - x;
            }

            // This changes the caller's event in place, so the original coordinates are lost to
            // the caller.
            motionEvent.setLocation(locX, locY);
            handled = mDelegateView.dispatchTouchEvent(motionEvent);
            LogUtils.d(TAG, "sendToDelegate dispatchTouchEvent handled: " + handled + ", locX=" + locX + ", locY=" + locY
                    + ", w=" + mDelegateView.getWidth() + ", h=" + mDelegateView.getHeight());
        }
        int action = motionEvent.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDelegateTargeted = false;
        }
        return handled;
    }

    public boolean shouldDelegate(@NonNull MotionEvent motionEvent) {
        // A null mBounds counts as not delegating. onTouchEvent itself has no such check. The rest
        // of a gesture whose DOWN was inside the bounds is delegated too.
        return mBounds != null && (mDelegateTargeted
                || mBounds.contains((int) motionEvent.getX(), (int) motionEvent.getY()));
    }
}
