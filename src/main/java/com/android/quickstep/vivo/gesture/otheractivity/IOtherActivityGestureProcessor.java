package com.android.quickstep.vivo.gesture.otheractivity;

import android.app.ActivityManager;
import android.graphics.RectF;

import com.android.quickstep.vivo.gesture.GestureEndTarget;
import com.android.quickstep.vivo.gesture.GestureSwipeDirection;

/**
 * 应用界面手势处理接口。
 */
public interface IOtherActivityGestureProcessor {
    /**
     * 手势开始时回调。
     * @param swipeDirection 确定滑动方向
     */
    void onGestureStarted(GestureSwipeDirection swipeDirection);

    /**
     * 手势结束时回调。
     * @param gestureEndTarget 手势结束需要前往的目标状态
     * @param x 手势结束时记录的x像素坐标
     * @param y 手势结束时记录的y像素坐标
     * @param velocityX 当前手势的x速度
     * @param velocityY 当前手势的y速度
     */
    void onGestureEnded(GestureEndTarget gestureEndTarget, float x, float y, float velocityX, float velocityY);

    /**
     * 手势按下时调用。
     * @param isTouch 是否为触摸
     * @param downInNavBar true 若此时按下位于导航手势区域
     * @param downInRecentsItem true 若此时按下时位于桌面或者多任务卡片的手势区域
     * @param taskInfo 顶部运行任务的信息
     * @param listener 获取桌面区域回调
     * @param recentsAnimationCallback 最近任务动画状态回调
     */
    void onMotionDown(boolean isTouch, boolean downInNavBar,
                      boolean downInRecentsItem, ActivityManager.RunningTaskInfo taskInfo,
                      HomeStackBoundsListener listener, RecentsAnimationCallback recentsAnimationCallback);

    /**
     * 手势暂停状态变化时回调。
     */
    void onMotionPauseChanged(boolean isTouch);

    /**
     * 轻触时回调。
     */
    void onMotionTap();

    /**
     * 更新当前应用界面的位置和区域。
     * @param bounds 应用窗口区域
     * @param area 落点区域
     */
    void updateCurrentAppBounds(RectF bounds, GestureArea area);

    /**
     * 最近任务视图动画执行时，状态变化回调。
     */
    interface RecentsAnimationCallback {

        /**
         * 当到达桌面时回调。
         */
        default void onRecentsAnimationToHome() {
        }

        /**
         * 返回应用时回调。
         */
        default void onRecentsAnimationToApp() {
        }

        /**
         * 最近任务视图动画开始时回调。
         */
        default void onRecentsAnimationStarted() {
        }

        /**
         * 最近任务视图取消时回调。
         */
        default void onRecentsAnimationCancelled() {
        }
    }

    /**
     * 桌面区域回调。
     */
    interface HomeStackBoundsListener {
        /**
         * 获取桌面区域。
         * @param homeStackBounds 桌面区域
         */
        void onHomeStackBounds(RectF homeStackBounds);
    }
}
