package androidx.recyclerview.widget;

/**
 * A snap helper that pages with its own spring interpolator; the page container reads the
 * interpolator's current velocity to continue the motion when the user lets go.
 */
public interface IVivoHelper {
    /** The velocity of the running page animation, 0 when none runs. */
    float getVPInterpolatorVel();
}
