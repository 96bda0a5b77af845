/*
 * Eases animation time along the curve x(1+d)/(x+d), pinned at 0 and 1; with damping 1, input 0.5
 * gives about 0.667.
 */
package app.animation;

import android.animation.TimeInterpolator;

public class DampedInterpolator implements TimeInterpolator {

    public float damping;

    public DampedInterpolator(float damping) {
        this.damping = damping;
    }

    @Override
    public float getInterpolation(float input) {
        return (1f - (damping / (input + damping))) /
                (1f - (damping) / (1f + damping));
    }
}
