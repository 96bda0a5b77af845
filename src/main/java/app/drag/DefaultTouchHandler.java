/*
 * Plain drag touch handling that uses TouchHandler's dispatch unchanged.
 */
package app.drag;

/**
 * 默认的{@link TouchHandler}实现，其行为为普通拖放的触摸行为。
 */
public class DefaultTouchHandler extends TouchHandler {
    public DefaultTouchHandler(Callback callback) {
        super(callback);
    }

}
