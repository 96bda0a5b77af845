/*
 * Lazily created touch listener, with one instance shared by every view it is set on. For actions
 * other than up, cancel and move it returns false, so the event is not consumed and the view's own
 * handling continues.
 */
package app.drawer;

import android.view.MotionEvent;
import android.view.View;

public final class SingletonTouchListener implements View.OnTouchListener {
    // 单例实例
    public static volatile SingletonTouchListener instance;

    // 获取单例实例
    public static SingletonTouchListener getInstance() {
        // Double-checked locking: the volatile field lets callers skip the lock once the instance
        // exists, and it guarantees they see a fully constructed object.
        if (instance == null) {
            synchronized (SingletonTouchListener.class) {
                if (instance == null) {
                    instance = new SingletonTouchListener();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                throw null;
            case MotionEvent.ACTION_MOVE:
                throw null;
            default:
                return false;
        }
    }
}
