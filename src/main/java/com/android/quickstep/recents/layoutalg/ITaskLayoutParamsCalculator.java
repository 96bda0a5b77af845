/*
 * Layout-params calculator contract: calculate turns a TaskLayoutState, screen rect and layout
 * bounds into TaskLayoutParams, and the nested Factory builds a calculator for a TaskLayoutState.
 */
package com.android.quickstep.recents.layoutalg;

import android.graphics.Rect;

/**
 * 布局参数计算接口
 */
public interface ITaskLayoutParamsCalculator {
    float PORTRAIT_HORIZONTAL_MULTI_WINDOW_TASK_SCALE = 0.55f;
    float LANDSCAPE_HORIZONTAL_MULTI_WINDOW_TASK_SCALE = 0.58f;
    float PORTRAIT_HORIZONTAL_TASK_SCALE = 0.61f;
    float PORTRAIT_VERTICAL_TASK_SCALE = 0.58f;
    int KEY_MASK = 0x68;

    TaskLayoutParams calculate(TaskLayoutState layoutState, Rect screenRect, Rect layoutBounds);

    interface Factory {
        ITaskLayoutParamsCalculator create(TaskLayoutState taskSize);
    }
}
