/*
 * Custom View that paints a floating icon bitmap clipped to a rounded rectangle, plus an optional
 * badge bitmap, at positions taken from transition info. The expected order is show, which stores
 * the bitmaps and makes the view visible, then repeated update calls, which store the latest info,
 * set the view alpha and invalidate so onDraw repaints. hide makes the view GONE and drops the
 * icon bitmap. Both show and update log a message and return without changing state when called on
 * the VivoAsyncAnimBoost animation looper.
 */
package com.android.quickstep.transition.floatingicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.View;
import android.view.VivoAsyncAnimBoost;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.Constants;
import com.android.quickstep.transition.icontransition.FloatingIconTransitionInfo;
import com.android.quickstep.transition.notifbadgetransition.NotificationBadgeTransitionInfo;

public class VivoFloatingIconView extends View implements IFloatingIcon {

    private static final String TAG = "VivoFloatingIconView";
    private Paint mContentPaint;
    private Paint mBadgePaint;

    /**
     * Reused on every draw and reset first, so no Path is allocated per frame.
     */
    private Path mClipPath = new Path();

    private FloatingIconTransitionInfo mFloatingIconTransitionInfo;
    private NotificationBadgeTransitionInfo mBadgeTransInfo;

    /**
     * Scratch rectangle for the clip area, overwritten on each draw.
     */
    public RectF mTempRect = new RectF();

    /* Paint for the debug overlay text */
    final Paint mDebugPaint = new Paint();

    private Bitmap mContent;
    private Bitmap mNotificationBadge;
    /**
     * Source rectangle covering the whole badge bitmap, rebuilt by show.
     */
    private Rect mContentBadgeBounds;

    /**
     * This constructor creates the paints; the single-argument one delegates to it.
     */
    public VivoFloatingIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContentPaint = new Paint();
        mContentPaint.setAntiAlias(true);
        mBadgePaint = new Paint();
        mBadgePaint.setAntiAlias(true);
        // Debug styling is applied only when the floating icon debug switch is on; otherwise the
        // paint keeps its defaults.
        if (Constants.SUPPORT_FLOATING_ICON_DEBUG) {
            mDebugPaint.setColor(Color.GREEN);
            mDebugPaint.setStrokeWidth(0.75f);
            mDebugPaint.setTextSize(18f);
            mDebugPaint.setStyle(Paint.Style.STROKE);
            mDebugPaint.setAntiAlias(true);
        }
    }

    public VivoFloatingIconView(Context context) {
        this(context, null);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
        // The badge bitmap and transition info are kept, so onDraw can still paint the badge if
        // the view is made visible again.
        mContent = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The icon is painted only once show has supplied a bitmap and update has supplied info
        // with source bounds.
        if (mContent != null && mFloatingIconTransitionInfo != null
                && mFloatingIconTransitionInfo.sourceBounds != null) {
            canvas.save();

            mClipPath.reset();
            // The clip area is the target bounds shrunk by the insets; for example, left 100 and
            // right 200 with insets of 10 give 110 to 190.
            mTempRect.left = mFloatingIconTransitionInfo.bounds.left + mFloatingIconTransitionInfo.insets.left;
            mTempRect.right = mFloatingIconTransitionInfo.bounds.right - mFloatingIconTransitionInfo.insets.right;
            mTempRect.top = mFloatingIconTransitionInfo.bounds.top + mFloatingIconTransitionInfo.insets.top;
            mTempRect.bottom = mFloatingIconTransitionInfo.bounds.bottom - mFloatingIconTransitionInfo.insets.bottom;

            mClipPath.addRoundRect(mTempRect, mFloatingIconTransitionInfo.radius, mFloatingIconTransitionInfo.radius, Path.Direction.CW);

            canvas.clipPath(mClipPath);

            // The sourceBounds region of the bitmap is scaled into the full bounds, and then the
            // inset, rounded clip trims the edges.
            canvas.drawBitmap(mContent, mFloatingIconTransitionInfo.sourceBounds, mFloatingIconTransitionInfo.bounds, mContentPaint);

            if (Constants.SUPPORT_FLOATING_ICON_DEBUG) {
                canvas.drawText("Launcher IconView", mTempRect.left + 20f, mTempRect.top + 20f, mDebugPaint);
            }
            // Restoring here removes the clip, so the badge drawn below is not cut by the rounded
            // rectangle.
            canvas.restore();
        }

        // The badge is drawn independently of the icon, at its own bounds and alpha.
        if (mBadgeTransInfo != null && mNotificationBadge != null && mBadgeTransInfo.bounds != null) {
            canvas.save();
            mBadgePaint.setAlpha(mBadgeTransInfo.alpha);
            canvas.drawBitmap(mNotificationBadge, mContentBadgeBounds, mBadgeTransInfo.bounds, mBadgePaint);
            canvas.restore();
        }
    }

    @Override
    public void show(Bitmap content, Bitmap badgeContent) {
        LogUtils.i(TAG, "launcher VivoFloatingIconView is show");
        if (Looper.myLooper() == VivoAsyncAnimBoost.getInstance().getAnimLooper()) {
            LogUtils.w(TAG, "AsyncAnimBoostThread is not support VivoFloatingIconView show ");
            return;
        }
        setVisibility(VISIBLE);
        mContent = content;
        mNotificationBadge = badgeContent;
        // A null badge gives an empty 0×0 rectangle; a 48×48 badge gives (0, 0, 48, 48).
        mContentBadgeBounds = new Rect(0, 0, mNotificationBadge == null ? 0 : mNotificationBadge.getWidth(),
                mNotificationBadge == null ? 0 : mNotificationBadge.getHeight());
    }

    @Override
    public void update(FloatingIconTransitionInfo floatingIconTransitionInfo,
                       NotificationBadgeTransitionInfo notificationTransitionInfo) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "VivoFloatingIconView::update");
        if (Looper.myLooper() == VivoAsyncAnimBoost.getInstance().getAnimLooper()) {
            LogUtils.e(TAG, "AsyncAnimBoostThread is not support VivoFloatingIconView invalidate ", new Exception());
            // The trace section is closed before the early return so that begin and end stay
            // paired.
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            return;
        }
        mFloatingIconTransitionInfo = floatingIconTransitionInfo;
        mBadgeTransInfo = notificationTransitionInfo;
        if (mFloatingIconTransitionInfo != null) {
            // The view alpha is 0 when the info alpha is within 0.0001 of 1, and 1 otherwise; for
            // example, 1.0 gives 0 and 0.5 gives 1.
            setAlpha(Math.abs(mFloatingIconTransitionInfo.alpha - 1f) < 0.0001f ? 0 : 1);
        } else {
            setAlpha(1f);
        }
        invalidate();
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }
}
