/*
 * Callback that PropertyAnimator.checkCompletion hands the animated target once every value list
 * reports done.
 */
package animation;

public interface EndListener<T> {
    void onEnd(T target);
}
