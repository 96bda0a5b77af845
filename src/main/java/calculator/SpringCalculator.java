package calculator;

/**
 * Converts spring settings between the physical form (stiffness, damping ratio) and the
 * Origami/Rebound form (tension, friction) that the pager's spring interpolator takes.
 */
public class SpringCalculator {

    /**
     * Rebound tension for a stiffness, inverting stiffness = (tension - 30) * 3.62 + 194.
     */
    public static double stiffnessToTension(double stiffness) {
        // For example, stiffness 1500 gives (1500 - 194) / 3.62 + 30 ≈ 390.8.
        return (stiffness - 194.0) / 3.62 + 30.0;
    }

    /**
     * Rebound friction for a damping ratio at the given stiffness: the physical damping
     * 2 * ratio * sqrt(stiffness), converted with friction = (origami - 8) * 3 + 25 inverted.
     */
    public static double dampingRatioToFriction(double dampingRatio, double stiffness) {
        // For example, damping ratio 1 at stiffness 400 gives damping 2 * 1 * 20 = 40, and
        // friction (40 - 25) / 3 + 8 = 13.
        double damping = 2.0 * dampingRatio * Math.sqrt(stiffness);
        return (damping - 25.0) / 3.0 + 8.0;
    }
}
