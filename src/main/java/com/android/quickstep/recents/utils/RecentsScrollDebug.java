/*
 * Records recent scroll steps of a TaskStackView and draws them as a bar chart on that view's
 * canvas. Scroll-change callbacks append one delta per change to a bounded list. drawScrollPos
 * plots each delta as a point with a vertical line from a shared baseline, oldest on the left.
 */
package com.android.quickstep.recents.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.android.quickstep.views.TaskStackView;
import com.android.quickstep.views.TaskStackViewScroller;

import java.util.LinkedList;

/**
 * 绘制recents滚动相关的调试信息
 **/
public class RecentsScrollDebug implements TaskStackViewScroller.OnTaskStackScrollChangedListener {

    private TaskStackView mView;
    private Paint mPointPaint;
    private Paint mLinePaint;
    /**
     * Holds scroll deltas, newest last, and never keeps more than MAX_SIZE entries.
     */
    private LinkedList<Integer> mPosList = new LinkedList<>();
    private static final int MAX_SIZE = 160; // 个点
    private static final int MAX_HEIGHT = 100;

    public RecentsScrollDebug(TaskStackView view) {
        mView = view;
        // Clears the will-not-draw flag so the view's drawing pass is not skipped, which the chart
        // needs in order to appear.
        mView.setWillNotDraw(false);
        mPointPaint = new Paint();
        mPointPaint.setColor(Color.RED);
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.BLUE);
    }

    @Override
    public void onTaskStackScrollChanged(int fromScrollPos, int toScrollPos) {
        // Only the step is kept, not the absolute position. For example, a move from 400 to 430
        // stores 30.
        int pos = toScrollPos - fromScrollPos;
        mPosList.add(pos);
        if (mPosList.size() > MAX_SIZE) {
            // Drops the oldest delta once a 161st arrives, so the chart scrolls left.
            mPosList.removeFirst();
        }
    }

    /**
     * Expects measured sizes, so it returns nothing useful before measure. Example: for a view
     * 1080 by 2000, the spacing is 1080/160 = 6.75 px and the baseline is 1000 + 100 = 1100. A
     * delta of 30 at index 2 is drawn at (13.5, 1130) with a line up from y 1100.
     */
    public void drawScrollPos(Canvas canvas) {
        int width = mView.getMeasuredWidth();
        int height = mView.getMeasuredHeight();
        float 横坐标间距 = (width - 0) * 1.0f / MAX_SIZE;
        float y基准 = 0 + height / 2 + MAX_HEIGHT;
        int index = 0;
        int size = mPosList.size();
        for (int i = 0; i < size; i++) {
            float x = index * 横坐标间距 + 0;
            int pos = mPosList.get(i);
            float y = pos * 1.0f + y基准;
            canvas.drawPoint(x, y, mPointPaint);
            canvas.drawLine(x, y基准, x, y, mLinePaint);
            index++;
        }
    }
}
