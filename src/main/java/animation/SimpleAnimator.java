/*
 * Concrete chainable animator: clone copies start as new SimpleAnimator instances on the same
 * target, and setStartDelay keeps this type for chaining.
 */
package animation;

/**
 * 简单的Animator
 */

public class SimpleAnimator<T> extends SequenceAnimator<T> {

    public SimpleAnimator(T target) {
        super(target);
    }

    public SimpleAnimator(T target, EndListener endListener) {
        super(target, endListener);
    }

    @Override
    public PropertyAnimator<T> createCopy() {
        return new SimpleAnimator<>(target);
    }

    @Override
    public SimpleAnimator<T> setStartDelay(long startDelay) {
        super.setStartDelay(startDelay);
        return this;
    }

}
