/*
 * Draws a small white stroked circle that orbits a fixed pivot point. Its angle in degrees is held
 * in progress and changed through setProgress(), which invalidates the view so it redraws.
 * onFinishInflate() reads the stroke width, radius and vertical offset from dimension resources
 * and then creates the paint. For that reason the view must be inflated from XML before it draws.
 */
package com.evmerel.launcher2.ui.firstdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.quickstep.recents.utils.RecentsUtils;

/**
 * <p>首次加载的旋转进度View</p>
 */
public class FirstLoadingView extends View {
	public Paint paint;
	public float strokeWidth;
	public float radius;
	public float progress = 30f;
	public float offsetY;

	public final void initPaint() {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
	}

	private float getCx() {
		return getWidth() * 0.5f;
	}

	private float getCy() {
		return RecentsUtils.dpToPx(getContext(),129) + offsetY;
	}

	public float getProgress() {
		return progress;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rotating the canvas about (width / 2, 129dp + offsetY) carries the circle drawn next
		// along an arc around that pivot. With the default progress of 30, the circle starts 30
		// degrees clockwise from where it sits at zero rotation.
		canvas.rotate(progress, getCx(), getCy());
		canvas.drawCircle(getCx(), RecentsUtils.dpToPx(getContext(),121) - radius, radius, paint);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		strokeWidth = getResources().getDimension(2131166458);
		radius = getResources().getDimension(2131166461);
		offsetY = getResources().getDimension(2131166457);
		initPaint();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public FirstLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FirstLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
