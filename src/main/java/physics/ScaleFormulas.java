/*
 * Stateless helpers: one scales intensity by twice magnitude's square root, one returns its input.
 */
package physics;

public class ScaleFormulas {
    public static double scaleBySqrt(double someIntensity, double magnitude) {
        return someIntensity * (2.0 * Math.sqrt(magnitude));
    }

    public static double identity(double raw) {
        return raw;
    }
}
