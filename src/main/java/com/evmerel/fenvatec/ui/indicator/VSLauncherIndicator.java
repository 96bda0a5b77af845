/*
 * A page cell for a home-screen indicator: it holds a CellContainer for a page's cell layout and
 * shows one ImageView child, dimmed to 0.3 alpha unless setCurrently marks it as the current page.
 * A press turns into a drag in two ways. An Alarm is set with longPressTimeout on ACTION_DOWN, and
 * its listener starts the drag. Or an ACTION_MOVE that comes after that delay and stays within 60
 * px of the down point starts it at once. Both paths call startDrag, which sets dragging and
 * notifies the DragListener; only setDragging clears it again.
 */
package com.evmerel.fenvatec.ui.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.ui.CellContainer;
import com.evmerel.fenvatec.ui.VSCellLayout;
import com.evmerel.fenvatec.ui.alarm.Alarm;
import com.evmerel.fenvatec.ui.presenter.DragHelper;
import com.evmerel.fenvatec.ui.presenter.Presentable;

/**
 * 桌面页指示器自定义控件
 */

public class VSLauncherIndicator extends ViewGroup implements Presentable {

    /**
     * Cancelled on down, up and cancel, and on the drag started by a move, so that a stale alarm
     * does not fire later.
     */
    private Alarm alarm;
    /**
     * True for the current page; it sets the indicator's alpha and decides whether onDraw paints
     * the preview background.
     */
    private boolean currently;
    private CellContainer container;
    /**
     * Passed to setAlarm, and compared in milliseconds by the ACTION_MOVE check.
     */
    private int longPressTimeout;
    private Drawable previewBackground;
    private DragHelper.Presenter presenter;

    /**
     * The down time and position are recorded in onInterceptTouchEvent, so they are set even when
     * a child ends up handling the touch.
     */
    private long downTime;
    private float downX;
    private float downY;
    private boolean dragging;

    private Drawable indicatorDrawable;
    private Drawable activeDrawable;
    private ImageView indicator;

    public VSLauncherIndicator(Context context) {
        this(context, null);
    }

    public VSLauncherIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSLauncherIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        longPressTimeout = 100;
        downTime = 0;
        downX = 0;
        downY = 0;
        dragging = false;
        // A ViewGroup skips onDraw by default; without this line the preview background would
        // never be painted.
        setWillNotDraw(false);

        previewBackground = context.getResources().getDrawable(R.drawable.homescreen_preview_bg_currently, null);

        container = new CellContainer(context);

        indicatorDrawable = context.getResources().getDrawable(R.drawable.launcher_indicator, null);
        activeDrawable = context.getResources().getDrawable(R.drawable.launcher_count_indicator_active, null);

        indicator = new ImageView(context);
        indicator.setImageDrawable(indicatorDrawable);
        indicator.setAlpha(0.3f);
        indicator.setScaleType(ImageView.ScaleType.CENTER);

        // alarmListener is a field initializer, so it has already run when this line is reached;
        // Java runs field initializers after super() and before the rest of the constructor body.
        alarm = new Alarm();
        alarm.setOnAlarmListener(alarmListener);

        addView(indicator);
    }

    public void resetContainer() {
        container.reset();
    }

    public void startDrag() {
        setDragging(true);
        if (dragListener != null) {
            dragListener.onDragStart(this);
        }
    }

    public VSCellLayout getCellLayout() {
        return container.getCellLayout();
    }

    public CellContainer getContainer() {
        return container;
    }

    public ImageView getIndicator() {
        return indicator;
    }

    @Override
    public DragHelper.Presenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The preview is painted only for the current page, and only when the view also has a
        // background of its own; it is stretched to the full view bounds.
        if (currently && previewBackground != null && getBackground() != null) {
            previewBackground.setBounds(0, 0, getWidth(), getHeight());
            previewBackground.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records the down point without intercepting, because the return value still comes from
        // super.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            alarm.cancelAlarm();
            downX = ev.getX();
            downY = ev.getY();
            downTime = System.currentTimeMillis();
            setLongClickable(false);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child fills the area inside the padding, so the single ImageView covers the
            // whole cell.
            getChildAt(i).layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Each spec size is used whatever its mode. Example: width 200 with 10 px padding on each
        // side measures the child at exactly 180.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                alarm.cancelAlarm();
                alarm.setAlarm(longPressTimeout);
                break;
            case MotionEvent.ACTION_UP:
                alarm.cancelAlarm();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a move 150 ms after the down point, 20 px away, starts the drag at
                // once. A move 70 px away neither starts a drag nor cancels the alarm.
                if (System.currentTimeMillis() - downTime > longPressTimeout) {
                    float currentX = event.getX();
                    float currentY = event.getY();
                    // The int cast truncates, so a distance of 59.9 px still counts as under 60.
                    if (((int) Math.abs(currentX - downX)) < 60 && ((int) Math.abs(currentY - downY)) < 60 && !dragging) {
                        alarm.cancelAlarm();
                        startDrag();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                alarm.cancelAlarm();
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setCellLayout(VSCellLayout cellLayout) {
        container.setCellLayout(cellLayout);
    }

    public void setCurrently(boolean currently2) {
        // Acts only when the state changes, which avoids a needless alpha update and redraw.
        if (currently != currently2) {
            currently = currently2;

            indicator.setAlpha(currently ? 1.0f : 0.3f);

            invalidate();
        }
    }

    public void setDragListener(DragListener dragListener2) {
        dragListener = dragListener2;
    }

    public void setDragging(boolean z) {
        dragging = z;
    }

    public void setPresenter(DragHelper.Presenter presenter2) {
        presenter = presenter2;
    }

    @Override
    public void setPresenter(Object presenter) {
        // Throws ClassCastException for any object that is not a DragHelper.Presenter.
        setPresenter((DragHelper.Presenter) presenter);
    }

    Alarm.AlarmListener alarmListener = new Alarm.AlarmListener() {
        @Override
        public void onAlarm(Alarm alarm) {
            // Guards against a second onDragStart when the move path has already started the drag.
            if (!dragging) {
                startDrag();
            }
        }
    };

    private DragListener dragListener;

    public interface DragListener {
        void onDragStart(VSLauncherIndicator vSLauncherIndicator);
    }
}
