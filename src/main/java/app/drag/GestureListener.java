package app.drag;

import android.view.MotionEvent;

public interface GestureListener {
    /**
     * 通知手势是否可以滚动
     *
     * @param x 横向滚动幅度
     * @param y 纵向滚动幅度
     */
    boolean canScroll(float x, float y);

    /**
     * 通知手势需要滚动指定幅度
     */
    void onScrollBy(float distanceX, float distanceY);

    /**
     * 通知手势Touch Move
     */
    void onTouchMove(MotionEvent event, float dx, float dy);

    /**
     * 通知手势甩出
     */
    void onTouchFling(float velocityX, float velocityY, int dx, int dy);
}
