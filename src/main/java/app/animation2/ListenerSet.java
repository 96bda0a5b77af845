package app.animation2;

import animutil.AnimLog;

/**
 * Holds one listener of each kind plus an int state. Setters return this so calls can be chained.
 * Field names differ from their types: updateListener holds an EndListener and valueListener holds
 * an UpdateListener.
 */
public class ListenerSet {

    /**
     * Starts at 0, which setState also accepts.
     */
    public int state = 0;

    public EndListener updateListener = null;

    public PauseListener resultListener = null;

    public UpdateListener valueListener = null;

    public StartListener eventListener = null;

    /**
     * Told when the animation is interrupted or canceled before its end.
     */
    public InterruptListener cancelListener = null;

    /**
     * Index of the frame the animation last drew, set by the updater each frame.
     */
    public int frame = 0;

    /**
     * 获取执行状态
     *
     * @return 执行状态
     */
    public int getState() {
        return state;
    }

    public UpdateListener getValueListener() {
        return valueListener;
    }

    public StartListener getEventListener() {
        return eventListener;
    }

    public EndListener getUpdateListener() {
        return updateListener;
    }

    /**
     * Always null, because setMarker never stores the marker.
     */
    public Marker getMarker() {
        return null;
    }

    /**
     * 获取结果监听器
     *
     * @return 结果监听器
     */
    public PauseListener getResultListener() {
        return resultListener;
    }

    /**
     * 设置数值更新监听器
     *
     * @param listener 监听器
     */
    public ListenerSet setValueListener(final UpdateListener listener) {
        valueListener = listener;
        return this;
    }

    /**
     * 设置事件回调监听器
     *
     * @param listener 监听器
     */
    public ListenerSet setEventListener(final StartListener listener) {
        eventListener = listener;
        return this;
    }

    public ListenerSet setUpdateListener(final EndListener listener) {
        updateListener = listener;
        return this;
    }

    /**
     * 设置状态
     *
     * @param state 状态
     */
    public void setState(final int state) {
        // 只接受 -1 到 3 以及 -100，其余值记录错误日志
        if (state >= -1 && state <= 3 || state == -100) {
            this.state = state;
        } else {
            // A rejected value leaves the previous state in place. For example, setState(4) keeps
            // the current state.
            AnimLog.error("PropertyState", "Wrong state!");
        }
    }

    /**
     * 标识不会被保存，直接返回自身
     *
     * @param marker 标识
     */
    public ListenerSet setMarker(final Marker marker) {
        return this;
    }

    /**
     * 设置结果监听器
     *
     * @param listener 结果监听器
     */
    public ListenerSet setResultListener(final PauseListener listener) {
        resultListener = listener;
        return this;
    }

    /** Same as setEventListener: the listener told when the animation starts. */
    public ListenerSet setStartListener(final StartListener listener) {
        return setEventListener(listener);
    }

    /** Same as setUpdateListener: the listener told when the animation ends. */
    public ListenerSet setEndListener(final EndListener listener) {
        return setUpdateListener(listener);
    }

    /** Same as setResultListener: the listener told on every frame with the current values. */
    public ListenerSet setPauseListener(final PauseListener listener) {
        return setResultListener(listener);
    }

    public ListenerSet setCancelListener(final InterruptListener listener) {
        cancelListener = listener;
        return this;
    }

    public InterruptListener getCancelListener() {
        return cancelListener;
    }

    /**
     * Marks the set canceled with state -1, the value an updater reports when it has no set.
     */
    public void cancel() {
        setState(-1);
    }

    public void setFrame(final int frame) {
        this.frame = frame;
    }

    public int getFrame() {
        return frame;
    }

    public interface InterruptListener<T> {
        void onInterrupted(T target);
    }

    public interface Marker<T> {

    }

    public interface UpdateListener<T> {
        void onValue(T value);
    }

    public interface StartListener<T> {
        void onEvent(T event);
    }

    public interface EndListener<T> {
        void onUpdate(T context);
    }

    public interface PauseListener<T> {
        void onResult(T result, PropertyValues values);
    }
}
