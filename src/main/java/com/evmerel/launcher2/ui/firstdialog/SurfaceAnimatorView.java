/*
 * Animates a loading indicator on its own drawing thread: a fixed white ring plus a filled dot
 * that first fades in and then circles the ring's center. surfaceCreated() starts a thread running
 * runDrawLoop(), which calls drawFrame() about every 16 ms until surfaceDestroyed() sets stopped
 * and joins the thread. Each drawFrame() advances fillAlpha or rotation by one step and redraws
 * the whole surface. setState() can preset both alphas and switch to rotating without the fade.
 */
package com.evmerel.launcher2.ui.firstdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.LinearInterpolator;

import com.android.quickstep.recents.utils.RecentsUtils;

import log2.Logger;

/**
 * 渐入进度
 */
public class SurfaceAnimatorView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "SurfaceAnimatorView";

	/**
	 * Used for frameIntervalMs: 1000L / 60 is integer division, so frames are spaced 16 ms apart,
	 * about 62 per second.
	 */
	public final int fps = 60;

	public Paint fillPaint;

	public Paint strokePaint;

	public float rotation = 30;

	// 中心角度增量
	public final float rotationStep;

	// 透明度增量
	public final float alphaStep = 12.762762f;

	// 360度
	public float fullAngle = 360;

	// 大圆环半径
	public float outerRadius;

	public float radius;

	public float strokeWidth;

	public int fillAlpha = 0;

	public int ringAlpha = 255;

	// 是否只旋转
	public boolean rotateOnly = false;

	public LinearInterpolator interpolator = new LinearInterpolator();

	public SurfaceHolder holder;

	public Canvas canvas;

	// 每帧间隔
	public final long frameIntervalMs = 1000L / fps;

	/**
	 * This is volatile because the surface callbacks write it on the UI thread while the drawing
	 * thread reads it.
	 */
	public volatile boolean stopped = false;

	public Thread thread;

	public final Runnable drawRunnable = this::runDrawLoop;

	public SurfaceAnimatorView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		float time = 140.22f;
		// 360 / 140.22 is about 2.567 degrees per frame, so one full turn takes about 140 frames,
		// roughly 2.2 s at 16 ms a frame.
		rotationStep = fullAngle / time;

		initView();
	}

	private void runDrawLoop() {
		while (!stopped) {
			long start = System.currentTimeMillis();
			drawFrame();
			long elapsed = System.currentTimeMillis() - start;
			// When a frame takes 16 ms or longer, sleepTime is zero or negative and the next frame
			// starts at once. An interrupt during sleep is logged and the loop goes on; it exits
			// only when stopped is set.
			long sleepTime = frameIntervalMs - elapsed;
			if (sleepTime > 0) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					Logger.errorWithThrowable(TAG, "", e);
				}
			}
		}
	}

	private float getCx() {
		return getWidth() * 0.5f;
	}

	private float getCy() {
		return outerRadius + RecentsUtils.dpToPx(getContext(),18) + radius;
	}

	public final void drawFrame() {
		canvas = holder.lockHardwareCanvas();
		if (canvas == null) {
			// Without a canvas the frame is skipped before any alpha or rotation change, so the
			// animation resumes where it left off.
			return;
		}

		if (!rotateOnly) {
			if (fillAlpha < 255) {
				// fillAlpha is an int, so the compound assignment truncates and adds 12 per frame:
				// 0, 12, 24 and so on. After 21 frames it reaches 252; the 22nd frame gives 264,
				// which is clamped to 255 below, and rotation starts on the following frame.
				fillAlpha += alphaStep;
			} else {
				rotation += rotationStep;
			}
			if (fillAlpha >= 255) {
				fillAlpha = 255;
			}
		} else {
			rotation += rotationStep;
		}
		// Clearing with SRC mode replaces every pixel with transparent, so the previous frame does
		// not show through the translucent surface.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
		strokePaint.setColor(Color.argb(ringAlpha, 255, 255, 255));
		canvas.drawCircle(getCx(), getCy(), outerRadius - strokeWidth / 2f - RecentsUtils.dpToPx(getContext(),1), strokePaint);
		// The rotation is applied after the ring is drawn, so only the dot turns.
		canvas.rotate(rotation, getCx(), getCy());
		fillPaint.setColor(Color.argb(fillAlpha, 255, 255, 255));
		canvas.drawCircle(getCx(), radius + RecentsUtils.dpToPx(getContext(),3), radius, fillPaint);
		holder.unlockCanvasAndPost(canvas);
	}

	public final void initView() {
		setFocusable(false);
		setFocusableInTouchMode(false);
		if (holder == null) {
			holder = getHolder();
			// Registering the callback ties the drawing thread's start and stop to the surface's
			// lifetime.
			holder.addCallback(this);
		}
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		strokeWidth = getResources().getDimension(2131166458);
		radius = getResources().getDimension(2131166461);
		outerRadius = getResources().getDimension(2131166457);
		initPaints();
	}

	public final void initPaints() {
		fillPaint = new Paint();
		strokePaint = new Paint();

		fillPaint.setColor(Color.argb(fillAlpha, 255, 255, 255));
		strokePaint.setColor(Color.WHITE);

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setAntiAlias(true);

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
	}

	public void setState(int speed, boolean rotateOnly) {
		// 是否只旋转
		this.rotateOnly = rotateOnly;

		// One value sets both the ring alpha and the dot's starting alpha. With rotateOnly false
		// and a value below 255, the dot fades in again from that value.
		this.ringAlpha = speed;
		fillAlpha = speed;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		Logger.debug(TAG, "surfaceCreated");
		stopped = false;
		thread = new Thread(drawRunnable);
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
		Logger.debug(TAG, "surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Logger.debug(TAG, "surfaceDestroyed");
		stopped = true;
		try {
			// Waiting for the thread keeps it from locking the canvas after the surface is gone.
			thread.join();
		} catch (InterruptedException e) {
			Logger.errorWithThrowable(TAG, "", e);
		}
	}
}
