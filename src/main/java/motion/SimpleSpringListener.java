package motion;

/**
 * A SpringListener to extend when only some of the callbacks are of interest; the others do
 * nothing.
 */
public class SimpleSpringListener implements SpringListener {
    /**
     * Every callback is empty, so a subclass overrides only the ones it needs.
     */
    @Override
    public void onSpringUpdate(SpringAnimator spring) {
    }

    @Override
    public void onSpringAtRest(SpringAnimator spring) {
    }

    @Override
    public void onSpringActivate(SpringAnimator spring) {
    }

    @Override
    public void onSpringEndStateChange(SpringAnimator spring) {
    }
}
